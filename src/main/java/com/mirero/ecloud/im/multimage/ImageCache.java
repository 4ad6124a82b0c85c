/*
 * Keeps decoded bitmaps in memory in one of two LRU caches, chosen once by the constructor:
 * LOAD_BY_ID keys them by Long and LOAD_BY_PATH by String path. Only the chosen cache is created,
 * so the add and get overloads for the other key type do nothing or return null. Each add records
 * its key in a list, which clearCache walks to recycle the bitmaps before evicting them.
 */
package com.mirero.ecloud.im.multimage;

import android.graphics.Bitmap;
import android.util.LruCache;

import java.util.ArrayList;
import java.util.List;

public class ImageCache  {  
	public final static int LOAD_BY_ID=0;
	public final static int LOAD_BY_PATH=1;
	/**需要清除CACHE时候有用*/
    private List<Long> imageIds=new ArrayList<Long>();
    private List<String> imagePaths= new ArrayList<String>();
    private LruCache<Long, Bitmap> idMemoryCache;  
    private LruCache<String, Bitmap> pathMemoryCache; 
    
    public ImageCache(int loadType) {  
        // 获取每个应用程序最大可用内存  
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);  
        // 将最大可用内存的三分之一作为缓存的大小  
        int cacheSize = maxMemory / 3;  
        // Any loadType other than the two constants leaves both caches null, so every add is
        // ignored and every get returns null.
        if(loadType == LOAD_BY_ID)
        {
        	
	        	idMemoryCache = new LruCache<Long, Bitmap>(cacheSize) {
		            @Override  
		            protected int sizeOf(Long key, Bitmap bitmap) {  
		                // 重写此方法来衡量每张图片的大小，默认返回图片数量。  
		                return bitmap.getByteCount() / 1024;  
		            }  
		        };  

        }else if(LOAD_BY_PATH==loadType)
        {

        	pathMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
	            @Override  
	            protected int sizeOf(String key, Bitmap bitmap) {  
	                // 重写此方法来衡量每张图片的大小，默认返回图片数量。  
	                return bitmap.getByteCount() / 1024;  
	            }  
	        }; 
          
        }
    }  

    /** 
     * 往缓存中添加Bitmap 
     *  
     * @param key 
     * @param bitmap 
     */  
    public void addBitmapToMemoryCache(Long key, Bitmap bitmap) {  
        // An existing entry wins: a second bitmap for the same key is dropped and the key list is
        // left unchanged.
        if (getBitmapFromMemCache(key) == null) {  
            if(idMemoryCache!=null)
            {
        		idMemoryCache.put(key, bitmap);  
            	imageIds.add(key);
            }
        }  
    }  
	public void addBitmapToMemoryCache(String path, Bitmap bitmap) 
	{  
	    if (getBitmapFromMemCache(path) == null) {  
	    	if(pathMemoryCache!=null)
	    	{
	    		pathMemoryCache.put(path, bitmap);
	    		imagePaths.add(path);
	    	}	
	            
	    }  
	}  
    /** 
     * 从缓存中获取Bitmap 
     *  
     * @param key 
     * @return 
     */  
   public Bitmap getBitmapFromMemCache(Long key) {  
	   return idMemoryCache!=null?idMemoryCache.get(key):null;  
   }  
   public Bitmap getBitmapFromMemCache(String key) {  
	   return pathMemoryCache!=null?pathMemoryCache.get(key):null;  
   }  
   
   /**
    * Afterwards the id cache is null, so later id-based adds are ignored and gets return null,
    * while the path cache stays usable.
    */
   public void clearCache(){
	   if(idMemoryCache!=null||pathMemoryCache!=null)
	   {
			 Bitmap b=null;
	         for (long imageid:imageIds) {  
	              b = idMemoryCache.remove(imageid);
	              if(b!=null)
	              {
	            	  try{
	            		 if(b.isRecycled()) continue; 
		            	  b.recycle();
	            	  }catch(Exception e){
	            		  e.printStackTrace();
	            	  }
	            	  
	              }
	        }
	        for (String path:imagePaths) {  
	             // Path entries are only recycled here, not removed; the evictAll below empties
	             // the path cache.
	             b = pathMemoryCache.get(path);
	        	if(b!=null&&!b.isRecycled())
	              {
	            	  b.recycle();
	              }
	        }
	        
	     
	       if(idMemoryCache!=null&&idMemoryCache.size()>0){
	    	   idMemoryCache.evictAll();
	       }
	       if(pathMemoryCache!=null){
	    	   pathMemoryCache.evictAll();
	       }
	        idMemoryCache = null;
	   }
	   
   }
   
   
}
