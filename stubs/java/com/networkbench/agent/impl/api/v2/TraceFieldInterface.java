// Stand-in for the networkbench APM agent's interface through which it hands a trace unit to an
// instrumented class (no registry serves it).
package com.networkbench.agent.impl.api.v2;

import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

public interface TraceFieldInterface {

	void _nbs_setTrace(NBSTraceUnit traceUnit);
}
