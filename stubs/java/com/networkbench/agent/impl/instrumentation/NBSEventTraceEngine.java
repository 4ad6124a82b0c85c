// Stand-in for the networkbench (tingyun) APM agent's event tracer, which no registry serves.
// It only records UI events for the APM console, so every member is a no-op.
package com.networkbench.agent.impl.instrumentation;

import android.view.View;

public class NBSEventTraceEngine {

	public static void onClickEventEnter(View view, Object listener) {
	}

	public static void onClickEventExit() {
	}

	public static void onItemClickEnter(View view, int position, Object listener) {
	}

	public static void onItemClickExit() {
	}

	public static void onPageSelectedEnter(int position, Object listener) {
	}

	public static void onPageSelectedExit() {
	}

	public static void onPostCreateEvent(String name) {
	}

	public static void onPostResumeEvent(String name) {
	}
}
