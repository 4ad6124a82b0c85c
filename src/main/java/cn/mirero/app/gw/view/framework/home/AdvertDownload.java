/*
 * Starts a background download of an advert file through UpdateService and, once it finishes,
 * saves the local file path and the advert's fields into shared preferences. The constructor takes
 * the file name from the URL. download() then builds the service intent, creates the target
 * directory and registers a callback before it starts the service. The callback is stored both in
 * UpdateService's static field and in its map keyed by the local path. Only onTaskFinish does any
 * work; the start, progress, cancel and error callbacks are left empty.
 */
package cn.mirero.app.gw.view.framework.home;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;

import cn.mirero.app.gw.net.bean.home.AdvertBean;
import cn.mirero.app.gw.view.framework.UpdateService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class AdvertDownload {
	
	
	private Context context;
	private String url;
	private String filename;
	private AdvertBean  advertBean;
	private SharedPreferences.Editor advertEdit;
	private static final String TAG = "AdvertDownload";
	
	private String sdfile;

	public AdvertDownload(Context context,String url,AdvertBean  advertBean,SharedPreferences.Editor advertEdit){
		// The file name is the text after the last "/", so a URL ending in /img/ad.jpg gives
		// ad.jpg; with no slash, lastIndexOf returns -1 and the whole URL is used.
		this.filename  = url.substring(url.lastIndexOf("/")+1);
		
		this.context = context;
		this.url = url;
		this.advertBean= advertBean;
		this.advertEdit = advertEdit;
	}
	
	public void download(){
		Intent intent = new Intent(context, UpdateService.class);
		intent.putExtra("URL", url);
		// Adverts go into their own folder under the external storage root, apart from the Home
		// downloads.
		String filepath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/WandaOa/Advert";
		intent.putExtra("FILEPATH", filepath);
		intent.putExtra("FILENAME", filename);
		
		// sdfile is the full local path. It is both the value saved on finish and the key under
		// which the callback is registered.
		sdfile=filepath+"/"+filename;
		
		File path = new File(filepath);
		// The directory is made here, before the service is started with FILEPATH. The result of
		// mkdirs is not checked.
		if(!path.exists()){
			path.mkdirs();
		}
		
		// callback is a static field, so this replaces any callback set by an earlier
		// AdvertDownload or HomeDownload; the download also keeps it by its file.
		UpdateService.callback = new UpdateService.ProcessCallback() {

			@Override
			public void onTaskStart(long totalLength) {

			}

			@Override
			public void onProcess(long process) {

			}

			@Override
			public void onTaskFinish(String filename) {
					// This uses sdfile from this instance, not the filename argument the service
					// passes in.
					advertEdit.putString("advert_sdcard_filepath", sdfile);
					
					advertEdit.putLong("advert_endtime", advertBean.getEndtime());
					advertEdit.putLong("advert_starttime",advertBean.getStarttime());
					advertEdit.putString("advert_info",advertBean.getAdvertinfo());
					advertEdit.putInt("advert_state",advertBean.getState());
					advertEdit.putString("advert_appversion",advertBean.getAppversion());
					advertEdit.putString("advert_title",advertBean.getAdverttitle());
					advertEdit.putString("advert_msg",advertBean.getMsg());
					advertEdit.putString("advert_url", advertBean.getUrl());
					advertEdit.putInt("advert_urltype", advertBean.getUrltype());
					advertEdit.putInt("advert_ifforce", advertBean.getIfforce());
					advertEdit.putInt("advert_ifupdate", advertBean.getIfupdate());
					advertEdit.putInt("advert_ifskip", advertBean.getIfskip());
					advertEdit.putString("advert_image_url",advertBean.getAdvertimageurl());
					advertEdit.putInt("advert_type", advertBean.getType());
					// commit writes all of these keys in one synchronous step, so a reader never
					// sees only some of the advert fields.
					advertEdit.commit();
					
			}
			
			private void copyFile(String filePathTemp, String filePath, String fileName){
				File oldFile = new File(filePathTemp+File.separator+fileName);
				File newFile = new File(filePath+File.separator+fileName);
				
				byte temp[] = new byte[1024];
				int len  = 0;
				if(!newFile.exists()){
					try {
						newFile.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				
				try {
					FileInputStream inputStream = new FileInputStream(oldFile);
					FileOutputStream outputStream = new FileOutputStream(newFile);
					try {
					while((len = inputStream.read(temp)) != -1){
						outputStream.write(temp, 0, len);
					}
				} finally{
					if(outputStream != null){
						outputStream.close();
					}
					if(inputStream != null){
						inputStream.close();
					}
					
					oldFile.delete();
				}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				
				
			}
			
			@Override
			public void onTaskCanceled() {

			}

			@Override
			public void onError(String error) {
			}
		};
		// Two downloads with different local paths keep separate entries, while a second download
		// to the same path replaces the first one's callback.
		UpdateService.callbacks.put(sdfile, UpdateService.callback);
		context.startService(intent);
		
	}
	
}
