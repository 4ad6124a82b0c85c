/*
 * Lets the page pick photos by camera or from the album, crops each photo square, and returns
 * their file paths; it can also open a preview of given pictures. multipleImage stores limits in
 * Const, registers this plug-in for activity results and shows the picker popup with a fresh
 * camera file path. onActivityResult starts a crop either for the camera photo or for the first
 * album image. handleCrop collects each cropped file, and album images are cropped one after
 * another through the urls queue, with the path list sent only once that queue is empty.
 * myRequestCode records which source started the crop, and handleCrop relies on it to choose the
 * branch.
 */
package cn.mirero.app.gw.common.plugins;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.View;

import cn.mirero.app.gw.Const;
import cn.mirero.app.gw.R;
import cn.mirero.app.gw.common.browser.ShowPicActivity;
import cn.mirero.app.gw.common.crop.Crop;
import cn.mirero.app.gw.common.util.GetPicturePopWindow;

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选取照片
 */
public class PickPhotosPlugin extends CordovaPlugin {

	/**
	 * Both fields are rewritten by getImageUri each time the popup is built, and the camera result
	 * reads photoPath, so only the latest pick's camera path is kept.
	 */
	public static String photoName;// 图片名称
	public static String photoPath = "";// 图片路径

	/**
	 * The field is static and replaced on every execute call, so a crop result answers whichever
	 * page request came last.
	 */
	public static CallbackContext callbackContext;

	/**
	 * Queue of album image paths still to be cropped; its head is the image currently in the crop
	 * screen.
	 */
	private ArrayList<String> urls;
	// 拍照图片路径
	private Uri uri;

	private ArrayList<File> files = new ArrayList<File>(); // 文件列表
	private ArrayList<String> imgUrl = new ArrayList<String>();
	private ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>(); // 位图列表

	/**
	 * Holds 0 when the crop came from the camera and 1 when it came from the album.
	 */
	private int myRequestCode;

	@Override
	public boolean execute(String action,
			final JSONArray args,
			final CallbackContext callbackContext) throws JSONException {
		
		PickPhotosPlugin.callbackContext = callbackContext;
		
		if (action != null) {
			// Unknown actions are ignored but still return true, and they send no callback.
			if (action.equals("multipleImage")) {
				multipleImage(args);
			} else if (action.equals("previewImage")) {
				previewImage(args);
			}
		}

		return true;
	}

	public boolean multipleImage(JSONArray args) {
		System.out.println("--------execute>>>>>>>>>>>" + args);

		if(args != null && args.length() > 0){

			try {
				JSONObject obj = args.getJSONObject(0);
				if (obj != null) {
					// maxSize and quality are read only when maxNumber is present. A non-numeric
					// value throws NumberFormatException, which is caught below, and the fields
					// after it stay unchanged. For example, {"maxNumber":"3","maxSize":"x"} sets
					// picNum to 3 and leaves quality as it was.
					if (obj.has("maxNumber")) {
						String maxInt = obj.getString("maxNumber");
						if(maxInt!= null && !maxInt.equals("")){
							Const.picNum = Integer.parseInt(maxInt);
						}
						String maxSizeStr = obj.optString("maxSize");
						String qualityStr = obj.optString("quality");
						
						if (maxSizeStr != null && !maxSizeStr.equals("")) {
							Const.maxSize = Integer.parseInt(maxSizeStr);
						}
						if (qualityStr != null && !qualityStr.equals("")) {
							Const.quality = Integer.parseInt(qualityStr);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// Shown even when args were missing or unparsable, using the static limits left from
		// earlier calls. The camera, album and crop results come back to this plug-in.
		cordova.setActivityResultCallback(this);
		imgUrl.clear();
		// the popup is created and shown on the main thread
		cordova.getActivity().runOnUiThread(new Runnable() {
			public void run() {
				// getImageUri picks a new timestamped file and updates photoPath, which the camera
				// case reads later.
				GetPicturePopWindow popWindow = new GetPicturePopWindow(
						cordova.getActivity(), getImageUri());
				// The activity's layout must contain a view with id container, because the popup
				// is anchored to it.
				popWindow.showAtLocation(
						(View) cordova.getActivity().findViewById(R.id.container),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});

		return true;
	}

	public boolean previewImage(JSONArray args) {
		Intent intent = new Intent(cordova.getActivity(), ShowPicActivity.class);
		// The argument array's text goes into the "pics" extra unchanged, and no callback is sent.
		intent.putExtra("pics", args instanceof JSONArray ? NBSJSONArrayInstrumentation.toString(args) : args.toString());
		cordova.getActivity().startActivity(intent);
		return true;
	}

	/**
	 * 开始剪切图片
	 */
	private void beginCrop(Uri source) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddhhmmssSSS");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		// The output name is a 17-digit timestamp down to milliseconds plus ".jpg", and this local
		// name shadows the static photoName.
		String photoName = formatter.format(curDate) + ".jpg";
		Uri outputUri = Uri.fromFile(new File(getSDPath(), photoName));
		// The crop activity's result comes back to onActivityResult under Crop.REQUEST_CROP.
		new Crop(source)
				.output(outputUri)
				.asSquare().start(cordova.getActivity());
	}

	/**
	 * 方法描述：SDCard路径
	 */
	public String getSDPath() {
		File sdDir = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory();// 获取根目录
		} else {
			sdDir = cordova.getActivity().getCacheDir();
		}
		// Any failure from isFolderExists is ignored here, and the path is returned anyway.
		isFolderExists(sdDir.toString() + "/CordovaCatch");
		return sdDir.toString() + "/CordovaCatch";
	}

	/**
	 * 方法描述：判断存储卡上的文件夹是否存在
	 */
	boolean isFolderExists(String strFolder) {
		File file = new File(strFolder);

		if (!file.exists()) {
			// mkdir creates only the last path level, so it returns false when the parent is
			// missing.
			if (file.mkdir()) {
				return true;
			} else
				return false;
		}
		return true;
	}

	/**
	 * cropSource is myRequestCode, not the activity result. A null intent does nothing and sends
	 * no callback.
	 */
	private void handleCrop(int cropSource, Intent result) {
		if (result != null) {
			ContentResolver resolver = cordova.getActivity().getContentResolver();

			if (cropSource == 0) {
				Bitmap b = null; // 位图
				File file = null; // 文件对象
				try {
					InputStream input = resolver.openInputStream(Uri
							.parse(Crop.getOutput(result).toString()));
					b = getPicFromBytes(readStream(input), null);
					file = new File(Crop.getOutput(result).getPath());
					files.add(file);
					bitmaps.add(b);
					// Paths reach the page with a "file:" prefix; imgUrl holds the paths of this
					// pick (multipleImage clears it).
					imgUrl.add("file:" + file.getPath());
					JSONArray jsonArray = new JSONArray(imgUrl);
					callbackContext.success(jsonArray);
				} catch (Exception e) {
					e.printStackTrace();
					callbackContext.error(e.toString());
				}
			} else if (cropSource == 1) {
				// Album crop: the image just cropped is removed, and the next crop starts before
				// this result is read.
				urls.remove(0);
				if (urls.size() > 0) {
					File file = new File(urls.get(0));
					Uri uri = Uri.fromFile(file);
					beginCrop(uri);
				}

				Bitmap b = null; // 位图
				File file = null; // 文件对象
				try {
					InputStream input = resolver.openInputStream(Uri
							.parse(Crop.getOutput(result).toString()));
					b = getPicFromBytes(readStream(input), null);
					file = new File(Crop.getOutput(result).getPath());
					files.add(file);
					bitmaps.add(b);
					imgUrl.add("file:" + file.getPath());
					// Success is sent only after the last album image. For example, with three
					// picks the callback fires on the third crop result and carries all three
					// paths.
					if (urls.size() == 0) {
						JSONArray jsonArray = new JSONArray(imgUrl);
						callbackContext.success(jsonArray);
					}
				} catch (Exception e) {
					e.printStackTrace();
					callbackContext.error(e.toString());
				}
			}
		}
	}

	/**
	 * 方法描述：获得Bitmap位图对象
	 * 
	 * @param bytes
	 *            字节数组
	 * @param opts
	 *            工厂设置选项
	 */
	public static Bitmap getPicFromBytes(byte[] bytes,
			BitmapFactory.Options opts) {
		// Returns null for null bytes, and decodeByteArray also returns null when the bytes cannot
		// be decoded.
		if (bytes != null)
			if (opts != null) {
				return NBSBitmapFactoryInstrumentation.decodeByteArray(bytes, 0, bytes.length, opts);
			} else {
				return NBSBitmapFactoryInstrumentation.decodeByteArray(bytes, 0, bytes.length);
			}
		return null;
	}

	/**
	 * 方法描述：将输入流读出至字节数组
	 * 
	 * @param inStream
	 *            输入流
	 * @throws Exception
	 *             流匹配异常
	 */
	public static byte[] readStream(InputStream inStream) throws Exception {
		byte[] buffer = new byte[1024];
		int len = -1;
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		// Reads in 1 KB chunks until end of stream, and it closes the input stream as well as the
		// buffer.
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		byte[] data = outStream.toByteArray();
		outStream.close();
		inStream.close();
		return data;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.e("PickPhotosPlugin------>", "onActivityResult");
		super.onActivityResult(requestCode, resultCode, data);
		// The Android resultCode is checked only in the camera case, which reports an error when
		// no photo was taken.
		switch (requestCode) {

		case GetPicturePopWindow.CAMERA_RESULT: // 拍照
		{
			if (resultCode != Activity.RESULT_OK) {
				callbackContext.error("cancelled");
				break;
			}
			// photoPath still names the file chosen when the popup was built, which is where the
			// camera wrote the photo.
			final Uri imageUri = Uri.fromFile(new File(photoPath));
			beginCrop(imageUri);
			myRequestCode = 0;
		}
			break;

		case GetPicturePopWindow.IMAGE_RESULT: // 相册
		{
			myRequestCode = 1;
			// Cancelling the album leaves myRequestCode at 1 and sends no callback.
			if (data == null) {
				break;
			} else {
				// The album screen returns the chosen paths under "Images"; only the first is
				// cropped here, and handleCrop starts the rest.
				urls = data.getStringArrayListExtra("Images");

				if (urls != null && urls.size() > 0) {
					File file = new File(urls.get(0));
					Uri uri = Uri.fromFile(file);
					beginCrop(uri);
				}
			}
		}
			break;

		case Crop.REQUEST_CROP: { // 裁剪
			handleCrop(myRequestCode, data);
		}
			break;
		default:
			break;
		}
	}
	/**
	 * 方法描述：打开相机与相册获取更改后的图片路径
	 * 
	 * @return 更改后的路径
	 */
	private Uri getImageUri() {
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddhhmmssSSS");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		// Each call makes a new name, so each popup gets its own camera file.
		photoName = formatter.format(curDate) + ".jpg";
		if (sdCardExist) {
			System.out.println("----------sdCardExist>>>>>>>>>>true");
			File directory = Environment.getExternalStorageDirectory();
			// When external storage is mounted, the photo goes into a LeHomeApp folder there,
			// which is created with its parents if missing; otherwise it goes into the app's files
			// directory.
			photoPath = directory.getPath() + "/LeHomeApp/" + photoName;
			File directory1 = new File(directory.getPath() + "/LeHomeApp/");
			if (!directory1.exists()) {
				directory1.mkdirs();
			}
		} else {
			System.out.println("----------sdCardExist>>>>>>>>>>false");
			File directory = cordova.getActivity().getFilesDir();
			photoPath = directory.getPath() + "/" + photoName;
		}
		File file = new File(photoPath);
		// The same Uri is kept in the uri field and handed to the popup for the camera.
		uri = Uri.fromFile(file);
		System.out.println("----------PATH>>>>>>>>>>>>" + uri.getPath());
		return uri;
	}

}
