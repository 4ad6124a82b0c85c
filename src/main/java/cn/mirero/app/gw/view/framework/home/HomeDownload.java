/*
 * Downloads a home-screen file through UpdateService and records where it landed under a
 * caller-chosen preferences key. On success the key holds the local path; on error it is cleared.
 * The callback is registered both in the static field and in the map keyed by the local path
 * before the service starts.
 */
package cn.mirero.app.gw.view.framework.home;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;

import cn.mirero.app.gw.view.framework.UpdateService;

public class HomeDownload {

	private Context context;
	private String url;
	private String filename;
	private String cacheKey;
	private SharedPreferences.Editor HomeEditor;
	private String sdfile;

	public HomeDownload(Context context, String url,String cacheKey,SharedPreferences.Editor HomeEditor) {
		// The text after the last "/" becomes the file name, so a URL ending in /res/bg.png saves
		// as bg.png.
		this.filename = url.substring(url.lastIndexOf("/")+1);
		System.out.println(filename);
		this.context = context;
		this.url = url;
		this.cacheKey = cacheKey;
		this.HomeEditor = HomeEditor;
	}

	public void download() {
		Intent intent = new Intent(context, UpdateService.class);
		intent.putExtra("URL", url);
		String filepath = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/WandaOa/Home";
		intent.putExtra("FILEPATH", filepath);
		intent.putExtra("FILENAME", filename);
		
		// The full local path is the value stored on success and the key in
		// UpdateService.callbacks.
		sdfile=filepath+"/"+filename;
		

		// This static callback replaces any one set before it, so the download also keeps it by its file.
		UpdateService.callback = new UpdateService.ProcessCallback() {

			@Override
			public void onTaskStart(long totalLength) {
			}

			@Override
			public void onProcess(long process) {
			}

			@Override
			public void onTaskFinish(String filename) {
				//成功获取 filename 更新缓存
					HomeEditor.putString(cacheKey, sdfile);
					// commit writes synchronously, so the path is readable as soon as this
					// returns.
					HomeEditor.commit();
			}

			@Override
			public void onTaskCanceled() {

			}

			@Override
			public void onError(String error) {
				// Putting null under a SharedPreferences key removes it, so a failed download
				// leaves no stale path behind.
				HomeEditor.putString(cacheKey, null);
				HomeEditor.commit();
						
					
			}
		};
		UpdateService.callbacks.put(sdfile, UpdateService.callback);
		context.startService(intent);
	}
}
