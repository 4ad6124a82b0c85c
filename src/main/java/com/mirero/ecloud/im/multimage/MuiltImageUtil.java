/*
 * Static helpers for picking and sending several images. They count and collect the selected
 * PictureFolderItem entries in list order, read a file's byte size and turn it into a 原图 label,
 * and shrink a large picture into a new JPEG. compressImageFile returns the path to use next: the
 * written file when it scaled the image, otherwise the original path, or null when external
 * storage is not mounted.
 */
package com.mirero.ecloud.im.multimage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import com.mirero.ecloud.utils.ScalingUtilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class MuiltImageUtil {
	public final static int MAX_SELECT =9;
	private static final String TAG = "MuiltImageUtil";
	/**
	 * Sizes up to 1024 KB show whole kilobytes and larger ones megabytes with two decimals: 512000
	 * bytes gives 原图(500K), 3145728 gives 原图(3.00M), and zero gives just 原图.
	 */
	public static String formatImageSize(long length)
	{
		String formateSize="原图";
		if(length!=0)
		{
			double size=length*1.0/1024D;
			if(size <=1024)
			{
				formateSize=String.format("原图(%.0fK)",size);
			}else{
				size=size/1024;
				formateSize=String.format("原图(%.2fM)",size);
			}
		}
		return formateSize;
		
		
	}
	/**
	 * Returns 0 when the file is missing or reading it throws; otherwise the size comes from the
	 * stream's available() count.
	 */
	public  static long calculateImageSize(String path)
	{

		 File file = new File(path);
		 long fileSize =0;
		 try {
			 if (!file.exists()) { 
				 Log.e(TAG, "图片不存在:"+path);
			 }else
			{
				 
				 InputStream in=new FileInputStream(file);
				 fileSize = in.available();
				 in.close();
			}
	     } catch (Exception e) {
	         e.printStackTrace();
	       
	     }
		return fileSize;
	}
	
	public static int getSelectedCount(List<PictureFolderItem> listData)
	{
		int count=0;
		for(PictureFolderItem pi : listData)
		{
			if(pi.isSelected())
			{
				count++;
			}
		}
		
		return count;
	}
	public static  ArrayList<String> getSelectedPath(List<PictureFolderItem> listData)
	{
		ArrayList<String> list =new ArrayList<String>();
		for(PictureFolderItem pi : listData)
		{
			if(pi.isSelected())
			{
				list.add(pi.getFilePath());
			}
		}
		return list;
	}



	public static String compressImageFile(String picture,String bigfolder,int value){
		String sdStatus = Environment.getExternalStorageState();
        if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
			return null;
        }else{
	        File oringalFile=new File(picture);
	        // Files of 102400 bytes or less are returned unchanged, without any decoding.
	        if(oringalFile.length()>1024*100){
		        BitmapFactory.Options newOpts = new BitmapFactory.Options();
				//开始读入图片，此时把options.inJustDecodeBounds 设回true了
				newOpts.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(picture, newOpts);//此时返回bm为空
				newOpts.inJustDecodeBounds = false;
				int w = newOpts.outWidth;
				int h = newOpts.outHeight;
				// value divides both sides, so a 4000x3000 picture with value 2 gets a 2000x1500
				// target.
				int DESIREDWIDTH = w/value;  //DEsired width
				int DESIREDHEIGHT = h/value;// Desired height

				String strMyImagePath =null;				
				try
				{
					Bitmap unscaledBitmap = ScalingUtilities.decodeFile(picture, DESIREDWIDTH, DESIREDHEIGHT, ScalingUtilities.ScalingLogic.FIT);
					
					// When the bitmap that ScalingUtilities returns fits within 800x800, nothing
					// is written and the original path is returned.
					if( unscaledBitmap.getWidth() <= 800 && unscaledBitmap.getHeight() <= 800 ){
					unscaledBitmap.recycle();
					return picture;
	            }else{
					Bitmap scaledBitmap = ScalingUtilities.createScaledBitmap(unscaledBitmap, DESIREDWIDTH, DESIREDHEIGHT, ScalingUtilities.ScalingLogic.FIT);

					File mFolder;
					mFolder =new File(bigfolder);
					if(!mFolder.exists()){
						mFolder.mkdirs();
					}
					// The output is named by the current milliseconds and written as a JPEG at
					// quality 70 inside bigfolder, which is created if it is absent.
					String s = System.currentTimeMillis()+".jpg";
		        	File f = new File(mFolder.getAbsolutePath(), s);
					try{
		        		FileOutputStream fos = new FileOutputStream(f);
		        		scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 70, fos);
		        		fos.flush();
		        		fos.close();
		        		strMyImagePath = f.getAbsolutePath();
		        	}catch(FileNotFoundException e){
		        		e.printStackTrace();
		        	}catch (Exception e) {
					    e.printStackTrace();
					}
					scaledBitmap.recycle();
					unscaledBitmap.recycle();
	            }
	            
				}catch( Throwable e){
					// Catching Throwable rather than Exception also covers errors such as
					// OutOfMemoryError raised while decoding or scaling.
					e.printStackTrace();
				}
				// Still null when scaling threw or the output file could not be written.
				if(strMyImagePath == null)
				{
				    return picture;
				}
				return strMyImagePath;
	        }else{
	        	return picture;
	        }
        }
	}

}
