/*
 * Shows one chat image in an ImageSwitcher, either decoded from a file path passed in the intent
 * extras or, when the chat record is only a thumbnail, after downloading the full image. init
 * reads the extras, shows the file, then looks up the ChatContentModel by id, and a thumbnail
 * record starts downloa. The download listener turns its callbacks into PROGRESS, ERROR and
 * COMPLETE messages for ImageDownLoadhandler, which updates the views on the thread that created
 * it. A horizontal swipe wider than half the screen loads a neighbouring image record through
 * reinit, and the title-bar action (call) saves mBitmap to the media store in a background task.
 */
package com.mirero.ecloud;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.mirero.ecloud.component.SuperImageView;
import com.mirero.ecloud.im.activity.ForwardActivity;
import com.mirero.ecloud.model.ChatContentModel;
import com.mirero.ecloud.store.ChatDAO;
import com.mirero.ecloud.utils.FileHelper;
import com.mirero.ecloud.utils.ImageDownload;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * 图片显示界面
 * 
 */
public class ImageViewActivity extends BaseActivity implements ViewSwitcher.ViewFactory,View.OnTouchListener{
	
	public static final String TAG = "ImageViewActivity";

	/**
	 * 向Intent中添加图片来源（File, URL)的key
	 */
	public static String IMAGE_SOURCE_BITMAP = "bitmap";
	public static String IMAGE_SOURCE_FILE = "file";
	public static String IMAGE_SOURCE_URL = "url";
	/**
	 * Keys read from the extras in init: source is the image path, type picks how it is loaded,
	 * _id is the chat record id and tag is the forward flag; init compares the type value with
	 * IMAGE_SOURCE_FILE.
	 */
	public static String IMAGE_SOURCE_SOURCE = "source";
	public static String IMAGE_SOURCE_TYPE = "type";
	public static String IMAGE_SOURCE_ID = "_id";
	public static String IMAGE_SOURCE_TAG = "tag";
	
	/**
	 * 转发标识
	 */
	public static final int FORWARD = 1;
	/**
	 * Defaults to 0; when it equals FORWARD, a finished download sends the path to ForwardActivity
	 * and closes this screen.
	 */
	private int forwardTag = 0;
	
	private String type;
	private String path;
	private ImageSwitcher mZoomView;
	private Bitmap mBitmap = null;
	private String saveTitle = "";
	private ImageDownload imageDownload;
	private ProgressDialog progressDialog;
	private ProgressBar progressBar;
	private ImageDownLoadhandler imageDownLoadhandler;
	/**
	 * Each callback posts a message to imageDownLoadhandler and nothing more; a callback whose id
	 * differs from the current model is dropped, which matters once a swipe has replaced model.
	 */
	private ImageDownload.DownloadListener downloadListener =new ImageDownload.DownloadListener() {
		
		@Override
		public void onTransferred(int transferredBytes, int id) {
			if(model != null && id == model.getId()){
			     // The byte count goes into both arg1 and arg2; the handler reads arg1 and feeds
			     // it to a progress bar whose maximum is 100.
			     Message message = imageDownLoadhandler.obtainMessage(ImageDownLoadhandler.PROGRESS, transferredBytes, transferredBytes);
			     imageDownLoadhandler.sendMessage(message);
			}
			
		}
		
		@Override
		public void onError(int id) {
			if(model != null && id == model.getId()){
				Message message = imageDownLoadhandler.obtainMessage(ImageDownLoadhandler.ERROR);
			    imageDownLoadhandler.sendMessage(message);
			}
			
		}
		
		@Override
		public void onComplete(String path, int id) {
			if(model != null && id == model.getId()){
				// Stores the downloaded path on the chat record before the handler shows the
				// image, so later lookups of this record find the full file.
				chatDao.updateAttachment(String.valueOf(id), path, 0);
	            Message message = imageDownLoadhandler.obtainMessage(ImageDownLoadhandler.COMPLETE,path);
	            imageDownLoadhandler.sendMessage(message);
			}
			
		}
	};
	
	private float downX;
	private int screenWidth;
	private	int  _id;
	private ChatContentModel model;
	private ChatDAO chatDao;
	private String chat_id;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_view);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Half of this width is the swipe threshold in onTouch, e.g. a drag must exceed 540 px on
		// a 1080 px wide screen.
		screenWidth=dm.widthPixels;
		// Must exist before init, because init can start a download or call
		// downloadListener.onComplete directly, and both post to this handler.
		imageDownLoadhandler = new ImageDownLoadhandler(this);
		init();
	}
	
	@Override
	protected void call() {
		super.call();
		saveImage();
	}
	
	private void init() {
		initHeader();
		setTopTitle(R.string.main_label_imageview);
		setTitleRightButtonSrc(R.drawable.title_btn_save_normal);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		forwardTag = bundle.getInt(IMAGE_SOURCE_TAG, 0);
		
		type = bundle.getString(IMAGE_SOURCE_TYPE);
		path = bundle.getString(IMAGE_SOURCE_SOURCE);
		// mZoomView is set up for every source type. reinit and the COMPLETE handler use it.
		mZoomView = (ImageSwitcher)findViewById(R.id.zoomview);
		mZoomView.setFactory(this);
		// Only the file type is decoded here; with any other type the switcher stays empty until a
		// download for the record completes.
		if (type.equals(IMAGE_SOURCE_FILE)) {
			mBitmap = decodeImage(path);
			if (mBitmap != null) {
				mZoomView.setImageDrawable(new BitmapDrawable(mBitmap));
			} else {
				mZoomView.setImageResource(R.drawable.default_image_icon);
			}
			File imgFile = new File(path);
			// A placeholder save name; it is replaced by the attachment name when a chat record is
			// found.
			saveTitle = imgFile.getName();
		}
		progressBar = (ProgressBar) findViewById(R.id.progress_view);
		progressBar.setMax(100);
		chatDao = ChatDAO.getInstance();
		_id = bundle.getInt(IMAGE_SOURCE_ID,0);
		model = chatDao.getChatContentModel(_id);
		// Kept so swipes can look up neighbouring images in the same chat.
		chat_id = model != null ? model.getChatid() : null;
		if(model !=null){
			saveTitle = model.getAttachmentName();
			// A thumbnail record (flag 1) downloads the full image; otherwise a set forward tag
			// treats the current path as a finished download, so the COMPLETE message forwards it.
			if(model.getIsthumbnail() == 1){
				downloa();
			}else{
				if(forwardTag!=0){
					downloadListener.onComplete(path, _id);
				}
			}
		}
	}
	
	/**
	 * Shows the record a swipe returned; when the lookup gave null or the record has no attachment
	 * path, nothing changes, including _id and the shown image.
	 */
	private void reinit(){
		if(model !=null&& model.getAttachment()!=null&&model.getAttachment().length()!=0){
			_id = model.getId();
			chat_id = model.getChatid();
			path = model.getAttachment();
			mBitmap = decodeImage(path);
			if (mBitmap != null) {
				mZoomView.setImageDrawable(new BitmapDrawable(mBitmap));
			} else {
				mZoomView.setImageResource(R.drawable.default_image_icon);
			}
			saveTitle = model.getAttachmentName();
			
			if(model.getIsthumbnail() == 1){
				downloa();
			}
		}
	}
	
	
	/**
	 * Called from call; checks the card and free space before showing a dialog that cannot be
	 * cancelled, then inserts mBitmap into the media store off the main thread.
	 */
	private void saveImage(){
		if(!FileHelper.isSDCardMounted()){
			Toast.makeText(this, R.string.no_insert_sdcard, Toast.LENGTH_SHORT).show();
			return;
		}
		if(FileHelper.getSDFreeSize()<2){
			Toast.makeText(this, R.string.no_enough_space, Toast.LENGTH_SHORT).show();
			return;
		}
		progressDialog = ProgressDialog.show(this, null, getString(R.string.saving_photos), false, false);
		AsyncTask<Void, Void, String> saveTask = new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				ContentResolver cr = ImageViewActivity.this.getContentResolver();
				// Returns the new entry's URL, or null when the insert fails; the scan broadcast
				// is sent only on success.
				String url = MediaStore.Images.Media.insertImage(cr, mBitmap, saveTitle, "");
				if(!TextUtils.isEmpty(url)){
					Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
					intent.setData(Uri.parse(url));
					sendBroadcast(intent);
				}
				return url;
			}
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if(progressDialog!=null && progressDialog.isShowing()){
					progressDialog.dismiss();
				}
				if(!TextUtils.isEmpty(result)){
					Toast.makeText(ImageViewActivity.this, R.string.saved_photos, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(ImageViewActivity.this, R.string.saved_photos_fail, Toast.LENGTH_SHORT).show();
				}
			}
		};
		saveTask.execute();
	}
	
	/**
	 * The thumbnail flag is cleared on the in-memory model only; the database gets the new path in
	 * onComplete. The progress bar stays visible until an ERROR or COMPLETE message hides it.
	 */
	private void downloa(){
		
		if(!FileHelper.isSDCardMounted()){
			Toast.makeText(this, R.string.no_insert_sdcard, Toast.LENGTH_SHORT).show();
			return;
		}
		if(FileHelper.getSDFreeSize()<2){
			Toast.makeText(this, R.string.no_enough_space, Toast.LENGTH_SHORT).show();
			return;
		}
		model.setIsthumbnail(0);
		progressBar.setVisibility(View.VISIBLE);
		imageDownload = new ImageDownload(this);
		imageDownload.downLoadImage(model,downloadListener);
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mBitmap!=null){
			mBitmap.recycle();
		}
	}

	
	/**
	 * Returns null when the file cannot be opened or decoded. Files of 500 KB (512000 bytes) or
	 * more are decoded at half width and height via inSampleSize 2. The result is then shrunk,
	 * keeping its aspect ratio, until both sides are at most 2048: width drops in steps of 10 and
	 * height in steps of 100. Example: a decoded 3000x1500 bitmap (rate 2.0) falls to width 2040
	 * after 96 steps, giving height 1020.
	 */
	private  Bitmap decodeImage(String path){
		Bitmap bm = null;
		final long SIZE = 500 * 1024;
		 
		File file = new File(path);
		long fileSize = file.length();
		FileInputStream fs = null;
		try {
			fs = new FileInputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		BitmapFactory.Options bfOptions = new BitmapFactory.Options();
		bfOptions.inDither = false;
		bfOptions.inPurgeable = true;
		bfOptions.inInputShareable = true;
		bfOptions.inTempStorage = new byte[32 * 1024];
		//根据文件大小进行缩放
		bfOptions.inSampleSize = fileSize >= SIZE ? 2 : 1; 
		
		if (fs != null) {
			try {
				bm = BitmapFactory.decodeFileDescriptor(fs.getFD(), null, bfOptions);
			} catch (IOException e) {
				e.printStackTrace();
				
			}finally{
				if (fs != null) {
					try {
						fs.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		if(bm!=null){
		  int width = bm.getWidth();
		  int height = bm.getHeight();
		  float rate = 1.0f*width/height;
		  while(width > 2048){
			  width = width-10;
			  height = (int) (width*1.0f/rate);
			}
		  while(height > 2048){
			  height = height -100;
			  width = (int) (height * rate);
		  }
		  bm = Bitmap.createScaledBitmap(bm, width, height, true);
		}
		return bm;
	}

	@Override
	protected String getTAG() {
		return TAG;
	}

	@Override
	public View makeView() {
		// Each view the switcher's factory creates gets this activity as touch listener, so swipes
		// are seen on whichever image is showing.
		SuperImageView img = new SuperImageView(this);
		img.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
		img.setLongClickable(true);
		img.setOnTouchListener(this);
		return img;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			downX = event.getX();
			break;
		}

		case MotionEvent.ACTION_UP: {
			float lastX = event.getX();
			// 手指向右滑
			if (lastX - downX > screenWidth/2) {
				// A rightward drag passes false as the last argument and a leftward one passes
				// true; the animations are set before reinit so the change of image uses them.
				model = chatDao.getChatContentModelNextImage(_id,chat_id,ECloudApp.i().getLoginInfo().getUserid(),false);
				mZoomView.setInAnimation(ImageViewActivity.this,R.anim.in_from_left);	
				mZoomView.setOutAnimation(ImageViewActivity.this, R.anim.out_to_right);
				reinit();
			}
			// 手指向左滑
			if (downX - lastX > screenWidth/2) {
				mZoomView.setInAnimation(ImageViewActivity.this,R.anim.in_from_right);						
				mZoomView.setOutAnimation(ImageViewActivity.this, R.anim.out_to_left);
				model = chatDao.getChatContentModelNextImage(_id,chat_id,ECloudApp.i().getLoginInfo().getUserid(),true);
				reinit();
			}
		}
             break;
		}
		// Returning false leaves the event unconsumed, so the image view's own touch handling
		// still runs.
		return false;
	}
	
	/**
	 * Created in onCreate, so messages are handled on the main thread; COMPLETE carries the file
	 * path in obj, PROGRESS the byte count in arg1.
	 */
	private class ImageDownLoadhandler extends Handler {
		private ImageViewActivity imageViewActivity ;
		public ImageDownLoadhandler(ImageViewActivity imageViewActivity){
			this.imageViewActivity = imageViewActivity;
		}
		
		private static final int PROGRESS = 0;
		private static final int ERROR = 1;
		private static final int COMPLETE = 2;
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int transferredBytes = msg.arg1;
			String  path = (String) msg.obj;
			switch (msg.what) {
			case PROGRESS:
				progressBar.setProgress(transferredBytes);
				break;
			case ERROR:
				progressBar.setVisibility(View.GONE);
				Toast.makeText(imageViewActivity, model.getAttachmentName() + getString(R.string.download_fail), Toast.LENGTH_SHORT).show();
				break;
			case COMPLETE:
				progressBar.setVisibility(View.GONE);
				// If decoding fails, the previous image stays on screen.
				imageViewActivity.mBitmap = decodeImage(path);
				if (imageViewActivity.mBitmap != null) {
					imageViewActivity.mZoomView.setImageDrawable(new BitmapDrawable(mBitmap));
				} 
				// Passes content type, path and size to ForwardActivity, then finishes this
				// screen.
				if(forwardTag == FORWARD){
					Intent intent = new Intent(imageViewActivity,ForwardActivity.class);
					intent.putExtra("contentType", model.getContenttype());
					intent.putExtra("value", path);
					intent.putExtra("filesize", model.getAttachmentSize());
					startActivity(intent);
					finish();
				}
				break;
			default:
				break;

			}
		}

	}

}
