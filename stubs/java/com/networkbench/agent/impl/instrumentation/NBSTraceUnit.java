// Stand-in for the networkbench APM agent's trace unit (no registry serves it): a pure tracing handle that carries nothing.
package com.networkbench.agent.impl.instrumentation;

public class NBSTraceUnit {
}
