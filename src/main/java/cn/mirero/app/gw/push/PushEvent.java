/*
 * One queued step of push handling. It is created through obtainInstance with a fixed type, and
 * its target class, URL, parameters and module name are set afterwards. Of these, type, target and
 * URL have getters.
 */
package cn.mirero.app.gw.push;

import java.util.HashMap;

/**
 * 推送消息分发队列中的一步。type：0 用浏览器打开 url，1 打开 activity getTarget()，
 * 2 显示 fragment getTarget()。params 为推送地址中的参数，modelName 为日志用的模块名。
 */
public class PushEvent {

	private final int type;
	private Class<?> target;
	private HashMap<String, String> params;
	private String url;
	private String modelName;

	private PushEvent(int type) {
		this.type = type;
	}

	public static PushEvent obtainInstance(int type) {
		return new PushEvent(type);
	}

	public int getType() {
		return type;
	}

	public Class<?> getTarget() {
		return target;
	}

	public void setTarget(Class<?> target) {
		this.target = target;
	}

	public void setParams(HashMap<String, String> params) {
		this.params = params;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setModelName(String modelName) {
		this.modelName = modelName;
	}
}
