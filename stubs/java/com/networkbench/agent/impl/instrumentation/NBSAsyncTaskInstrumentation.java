// Stand-in for the networkbench APM agent's AsyncTask wrapper (no registry serves it): it runs
// the task on the executor given; the timing is not recorded.
package com.networkbench.agent.impl.instrumentation;

import android.os.AsyncTask;

import java.util.concurrent.Executor;

public class NBSAsyncTaskInstrumentation {

	@SafeVarargs
	public static <Params, Progress, Result> AsyncTask<Params, Progress, Result> executeOnExecutor(
			AsyncTask<Params, Progress, Result> task, Executor executor, Params... params) {
		return task.executeOnExecutor(executor, params);
	}
}
