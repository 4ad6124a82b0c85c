// Stand-in for xUtils3's org.xutils.http.RequestParams (no registry serves xUtils): the URL, the
// file parts of a multipart body, and the path a download is saved to.
package org.xutils.http;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

public class RequestParams {

	private final String uri;
	private final Map<String, File> fileParams = new LinkedHashMap<String, File>();
	private String saveFilePath;

	public RequestParams(String uri) {
		this.uri = uri;
	}

	public String getUri() {
		return uri;
	}

	public void addBodyParameter(String name, File value) {
		fileParams.put(name, value);
	}

	public Map<String, File> getFileParams() {
		return fileParams;
	}

	/** The body's files are always sent as a multipart form, so there is nothing to switch. */
	public void setMultipart(boolean multipart) {
	}

	public void setSaveFilePath(String saveFilePath) {
		this.saveFilePath = saveFilePath;
	}

	public String getSaveFilePath() {
		return saveFilePath;
	}
}
