/*
 * Uploads a flight record's selected images and then asks the server to verify them. upload starts
 * an UploadThread, which compresses images it has not seen, gets a token or resume offset for each
 * unfinished one, uploads it through MmtfHttpUtil and then sends a verification request naming
 * every image. Start, success and failure reach MmtfScreen through uploadHanlder, while byte
 * progress is forwarded directly from the HTTP callback. Whatever the outcome, the FlyModel with
 * its per-image tokens and statuses is saved through MmtfDAO. initialize must run before upload
 * because it creates httpUtil.
 */
package com.mirero.ecloud.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.mirero.ecloud.model.FlyModel;
import com.mirero.ecloud.model.ImageModel;
import com.mirero.ecloud.store.MmtfDAO;
import com.mirero.ecloud.ui.MmtfScreen;
import com.mirero.ecloud.utils.FileHelper;
import com.mirero.ecloud.utils.ImageUtil;
import com.mirero.ecloud.utils.MmtfHttpUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MmtfController implements MmtfHttpUtil.MmtfUploadListener{
	
	private Context context;
	private String usercode;
	private MmtfHttpUtil httpUtil;
	private MmtfScreen screen;
	private int userid;
	
	public MmtfController(Context context, MmtfScreen screen){
		this.context = context;
		this.screen = screen;
	}
	
	/**
	 * httpUtil is created only here. If upload runs first, the null httpUtil throws inside run's
	 * try block, and that is reported as an upload failure.
	 */
	public void initialize(int userid, String usercode){
		this.userid = userid;
		this.usercode = usercode;
		httpUtil = new MmtfHttpUtil(this);
	}
	
	/**
	 * Returns at once, because all network and file work runs on a new thread for each call.
	 */
	public void upload(FlyModel flyModel, List<ImageModel> imagesList){
		UploadThread uploadThread = new UploadThread(flyModel, imagesList);
		uploadThread.start();
	}
	
	/**
	 * Built with the no-argument Handler constructor, so it uses the looper of the thread that
	 * creates the controller. Screen calls therefore run there and not on the upload thread. what
	 * 0 carries the file path in obj, what 1 carries total and position in arg1/arg2, and 2 and 3
	 * carry nothing.
	 */
	private Handler uploadHanlder = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0: //开始上传
				String path = (String) msg.obj;
				screen.startUpload(path);
				break;
			case 1: //上传进度
				int total = msg.arg1;
				int pos = msg.arg2;
				screen.onTransferred(total, pos);
				break;
			case 2: //上传成功
				screen.onSuccess();
				break;
			case 3: //上传失败
				screen.onFail();
				break;
			}
		}
	};
	
	/**
	 * Streams the whole file through a DigestInputStream so the MD5 builds up as bytes are read,
	 * and returns it as 32 uppercase hex characters. Returns null only if MD5 is unavailable, and
	 * read errors propagate as IOException. The close calls swallow any exception, so a stream
	 * that never opened does not mask the result.
	 */
	public static String fileMD5(String inputFile) throws IOException {
	    // 缓冲区大小（这个可以抽出一个参数）
	    int bufferSize = 256 * 1024;
	    FileInputStream fileInputStream = null;
	    DigestInputStream digestInputStream = null;
	    try {
	        // 拿到一个MD5转换器（如果想要SHA1参数换一下即可）
	        MessageDigest messageDigest = MessageDigest.getInstance("MD5");
	        fileInputStream = new FileInputStream(inputFile);
	        digestInputStream = new DigestInputStream(fileInputStream, messageDigest);
	        // read的过程中进行MD5处理，直到读完文件
	        byte[] buffer = new byte[bufferSize];
	        while (digestInputStream.read(buffer) > 0) ;
	        // 获取最终的MessageDigest
	        messageDigest = digestInputStream.getMessageDigest();
	        // 拿到结果，也是字节数组，包含16个元素
	        byte[] resultByteArray = messageDigest.digest();
	        // 同样，把字节数组转换成字符串
	        return byteArrayToHex(resultByteArray);
	      } catch (NoSuchAlgorithmException e) {
		        return null;
	      } finally {
	        try {
	            digestInputStream.close();
	        } catch (Exception ignore) {
	        }
	        try {
	            fileInputStream.close();
	        } catch (Exception ignore) {
	        }
	    }
	}
	
	/**
	 * Writes two characters per byte, high nibble first, so the output is twice the input length.
	 */
	private static String byteArrayToHex(byte[] byteArray) {
	    // 首先初始化一个字符数组，用来存放每个16进制字符
	    char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
	    // new一个字符数组，这个就是用来组成结果字符串的（解释一下：一个byte是八位二进制，也就是2位十六进制字符（2的8次方等于16的2次方））
	    char[] resultCharArray = new char[byteArray.length * 2];
	    // 遍历字节数组，通过位运算（位运算效率高），转换成字符放到字符数组中去
	    int index = 0;
	    for (byte b : byteArray) {
	        // The & 0xf is needed because b is sign-extended before the shift: (byte)0xF0 is -16,
	        // and -16 >>> 4 is 0x0FFFFFFF, which masks to 0xF, giving 'F' and then '0'.
	        resultCharArray[index++] = hexDigits[b>>> 4 & 0xf];
	        resultCharArray[index++] = hexDigits[b& 0xf];
	    }
	    // 字符数组组合成字符串返回
	    return new String(resultCharArray);
	}
	
	/**
	 * Progress goes to the screen directly on whatever thread MmtfHttpUtil calls from, not through
	 * uploadHanlder.
	 */
	@Override
	public void onTransferred(long total, long pos) {
		screen.onTransferred(total, pos);
	}

	@Override
	public void onUploadSuccess() {
		
	}

	@Override
	public void onUploadFail() {
		
	}

	private class UploadThread extends Thread{
		private FlyModel flyModel;
		private List<ImageModel> imagesList;
		/**
		 * Image names in list order, filled in by run and sent by verifyimages, so it must be
		 * complete before verification.
		 */
		private JSONArray imageNameArr;
		
		public UploadThread(FlyModel flyModel, List<ImageModel> imagesList){
			this.flyModel = flyModel;
			this.imagesList = imagesList;
		}
		
		@Override
		public void run() {
			boolean isSuccess = false;
			ArrayList<FlyModel.FlyImage> uploadImages = new ArrayList<FlyModel.FlyImage>();
			FlyModel.FlyImage fi = null;
			imageNameArr = new JSONArray();
			// Only entries with item type 0 are uploaded, and all other entries are skipped.
			for(int i=0; i<imagesList.size(); i++){
				ImageModel model = imagesList.get(i);
				if(model.getItemtype() == 0){ //图片
					String srcPath = model.getPath();
					boolean isExist = false;
					// A path can match either an earlier source path or the compressed copy's
					// path. Reusing that FlyImage keeps its token and status, so it can be skipped
					// or resumed rather than compressed and uploaded again.
					for(FlyModel.FlyImage uploadModel : flyModel.getImages()){
						if(uploadModel.getSrcPath().equals(srcPath) || uploadModel.getDestPath().equals(srcPath)){
							fi = uploadModel;
							uploadImages.add(fi);
							isExist = true;
							break;
						}
					}
					if(!isExist){
						fi = flyModel.new FlyImage();
						fi.setSrcPath(srcPath);
						String imageName = flyModel.getUsercode() +"_" +System.currentTimeMillis() +".jpg";
						Bitmap srcBitmap = NBSBitmapFactoryInstrumentation.decodeFile(srcPath);
						// The compressed copy under FileHelper.mmtf_image becomes the destination
						// path, and that file is the one hashed and uploaded.
						String path = ImageUtil.compressImages(srcBitmap, FileHelper.mmtf_image, imageName);
						fi.setDestPath(path);
						fi.setImgName(imageName);
						uploadImages.add(fi);
					}
					imageNameArr.put(fi.getImgName());
				}
			}
			
			// The stored image list is replaced by exactly the images in this selection, so
			// earlier images no longer selected are dropped before saving.
			flyModel.getImages().clear();
			flyModel.getImages().addAll(uploadImages);
			
			try{
				boolean isAllUploadSuccess = true;
				for(FlyModel.FlyImage uploadModel : uploadImages){
					//已有token且状态为完成的，不再上传
					if(TextUtils.isEmpty(uploadModel.getToken()) || uploadModel.getStatus() != 2){
						Message msg = uploadHanlder.obtainMessage(0, uploadModel.getDestPath());
						uploadHanlder.sendMessage(msg);
						String code = sendUploadRequest(uploadModel);
						// The first code other than "10000" stops the loop, and the images after
						// it keep their saved state, so a later upload call resumes from there.
						if(!code.equals("10000")){
							isAllUploadSuccess = false;
							break;
						}else{
							uploadModel.setStatus(2);
						}
					}
				}
				//发送验证请求
				isSuccess = isAllUploadSuccess; //验证结果由verifyimages处理
				if(isAllUploadSuccess){
					verifyimages();
				}
			}catch(Exception e){
				e.printStackTrace();
				isSuccess = false;
			}
			
			if(!isSuccess){
				Message msg = uploadHanlder.obtainMessage(3);
				uploadHanlder.sendMessage(msg);
				flyModel.setStatus(3);
			}
			//保存结果
			MmtfDAO.getInstance().saveMmtf(flyModel);
		}
		
		/**
		 * Resumes only when the image has a token and status 1. getoffset returning -1 means no
		 * resume point, and so does having no token at all, since offset starts at -1. In that
		 * case a new token is requested with the file's length, MD5 and name, and sending starts
		 * from 0. For a 500000-byte file with offset 200000, 300000 bytes are sent starting at
		 * byte 200000.
		 */
		private String sendUploadRequest(FlyModel.FlyImage uploadModel) throws Exception{
			int offset = -1;
			String token = "";
			String filepath = uploadModel.getDestPath();
			File file = new File(filepath);
			//如果有token，直接取断点信息
			if(!TextUtils.isEmpty(uploadModel.getToken()) && uploadModel.getStatus() == 1){
				token = uploadModel.getToken();
				offset = httpUtil.getoffset(context, token);
			}
			//如果断点查询失败(offset = -1)，只需重新申请token
			if(offset == -1){
				String m = fileMD5(filepath);
				JSONObject params = new JSONObject();
				params.put("flightdate", flyModel.getDate());
				params.put("flightno", flyModel.getFlyNum());
				params.put("boardingno", flyModel.getLoginNum());
				params.put("filelength", file.length());
				params.put("filemd5", m);
				params.put("filename", file.getName());
				String res = !(params instanceof JSONObject) ? params.toString() : NBSJSONObjectInstrumentation.toString(params);
				token = httpUtil.getToken(res, context);
				offset = 0;
			}
			//保存token
			uploadModel.setToken(token);
			// Status 1 is stored before sending, so an interrupted transfer is resumed with this
			// token next time.
			uploadModel.setStatus(1);
			//上传图片，context, TotalLength, token, path, offset
			String uploadCode = httpUtil.upload(context, file.length() - offset, token, filepath, offset);
			return uploadCode;
		}
		
		//发送验证请求
		private void verifyimages() throws Exception{
			// Serialized to a JSON string before being sent. An empty reply code counts as
			// failure. "000" sets status 2 and sends success. Any other code is stored as the
			// error code, with status 3 and a failure message.
			JSONObject params = new JSONObject();
			params.put("flightdate", flyModel.getDate());
			params.put("flightno", flyModel.getFlyNum());
			params.put("boardingno", flyModel.getLoginNum());
			params.put("depairport", flyModel.getAirport());
			params.put("opid", flyModel.getUsercode());
			params.put("images", imageNameArr);
			String res = !(params instanceof JSONObject) ? params.toString() : NBSJSONObjectInstrumentation.toString(params);
			String code = httpUtil.verifyimages(res, context);
			if(!TextUtils.isEmpty(code)){
				if(code.equals("000")){
					flyModel.setStatus(2);
					Message msg = uploadHanlder.obtainMessage(2);
					uploadHanlder.sendMessage(msg);
				}else{
					flyModel.setErrcode(code);
					flyModel.setStatus(3);
					Message msg = uploadHanlder.obtainMessage(3);
					uploadHanlder.sendMessage(msg);
				}
			}else{
				flyModel.setStatus(3);
				Message msg = uploadHanlder.obtainMessage(3);
				uploadHanlder.sendMessage(msg);
			}
		}
	}
}
