/*
 * Downloads an update package while a dialog shows its progress, then opens the downloaded file in
 * the system installer. downLoad builds the dialog, starts UpdateService with the URL, target
 * directory and file name as extras, and puts a callback in the service's static field. The
 * callback passes start, progress, finish and error events to a Handler made on the calling
 * thread, which updates the dialog or calls installApk. installApk looks for the file at the same
 * fixed path, clears the advert preferences when isAdvert is set, starts the installer and
 * finishes the activity.
 */
package cn.mirero.app.gw.common.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.mirero.app.gw.OaApplication;
import cn.mirero.app.gw.R;
import cn.mirero.app.gw.view.framework.UpdateService;

import java.io.File;

public class UpdateAPKUtils {
	private static final int MSG_FINISH = 1;
	private static final int MSG_PROCESS = 2;
	private static final int MSG_ERROR = 3;

	private Context context;
	private OaApplication application;
	/**
	 * When true, installApk clears every entry in the application's advert preferences before it
	 * starts the installer.
	 */
	private boolean isAdvert;
	
	public UpdateAPKUtils(Context context,OaApplication application,boolean isAdvert) {
		super();
		this.context = context;
		this.application = application;
		this.isAdvert = isAdvert;
	}
	/**
	 * Returns the dialog as soon as the service is started; the download runs on its own and only
	 * reaches this object through the callback and handler below.
	 */
	@SuppressLint("HandlerLeak")
	public DialogUtilsT downLoad(String url){
		View view = LayoutInflater.from(context).inflate(R.layout.oa_dialog_download, null);
		final TextView textView = (TextView) view.findViewById(R.id.textView);
		final TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
		View line = view.findViewById(R.id.line);
		line.setVisibility(View.GONE);
       	final Button btn_cancel = (Button)view.findViewById(R.id.btn_cancel);
       	// INVISIBLE hides the cancel button but keeps its place in the layout, unlike the GONE
       	// used for the divider.
       	btn_cancel.setVisibility(View.INVISIBLE);
        tv_content.setText(context.getString(R.string.version_new_package_downing));
	   	final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar1);
		
		final DialogUtilsT DownloadDialog = new DialogUtilsT();
   		DownloadDialog.downLoadDialog(context,view,Gravity.CENTER);
		DownloadDialog.setCancelable(true);
		
		// A maximum of 100 matches the whole-percent values that onProcess computes.
		progressBar.setMax(100);
		
		Intent intent = new Intent(context,UpdateService.class);
		intent.putExtra("URL", url);
		// This directory and the file name below must match the ones installApk builds, or
		// installApk finds no file and does nothing.
		String filepath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/WandaOa/update";//下载路径
		intent.putExtra("FILEPATH", filepath);
		intent.putExtra("FILENAME", "WandaOa.apk");
		// A Handler made without a Looper binds to the current thread's Looper, so downLoad must
		// run on a thread that has one; callback events are posted here and handled on that
		// thread.
		final Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch(msg.what){
				case MSG_PROCESS:
					int progress = msg.arg1;
					progressBar.setProgress(progress);
					textView.setText(progress + "%");
					break;
				case MSG_FINISH:
					installApk();
					break;
				case MSG_ERROR:
					DownloadDialog.dismissDialog();
					// msg.obj carries the errMsg string given to onError.
					Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_SHORT)
							.show();
					break;
				}
			}
		};
		// The callback is a static field on the service, so each downLoad call replaces the
		// previous one; it is set before startService so that events from the start of the
		// download have a listener.
		UpdateService.callback = new UpdateService.ProcessCallback() {
			
			// Set by onTaskStart; onProcess divides by it, so the service must report the total
			// length before progress.
			private long totalLength;
			
			@Override
			public void onTaskStart(long totalLength) {
				this.totalLength = totalLength;
				
			}
			
			@Override
			public void onTaskFinish(String filepath) {
				handler.obtainMessage(MSG_FINISH).sendToTarget();
				DownloadDialog.dismissDialog();
			}
			
			@Override
			public void onTaskCanceled() {
				
			}
			
			@Override
			public void onProcess(long process) {
				Message msg = handler.obtainMessage(MSG_PROCESS);
				// The multiply is done in long before the divide, so the percent keeps its
				// precision: 512 bytes of 2048 gives 51200 / 2048 = 25.
				msg.arg1 = (int)(process * 100L / totalLength);
				handler.sendMessage(msg);
				
			}
			
			@Override
			public void onError(String errMsg) {
				handler.obtainMessage(MSG_ERROR, errMsg).sendToTarget();
			}
		};
		
		context.startService(intent);
		
		return DownloadDialog;
	}

	private void installApk() {
		String filepath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/WandaOa/update"; 
		File apkfile = new File(filepath, "WandaOa.apk");
		// If the file is missing, nothing happens, and the dialog has already been dismissed in
		// onTaskFinish.
		if (apkfile.exists()) {
			if(isAdvert){
				application.spAdvert.edit().clear().commit();
				
			}
			
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
					"application/vnd.android.package-archive");
			context.startActivity(i);

			((Activity) context).finish();
		}
	}
	
}
