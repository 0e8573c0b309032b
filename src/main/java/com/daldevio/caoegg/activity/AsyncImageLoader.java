/*
 * Fetches images by URL and caches them at two levels: an in-memory map of soft references used by
 * loadDrawable, and files under caoegg_cjg on external storage named by Md5Encrypt.md5 of the URL.
 * loadDrawable either returns a cached Drawable at once or starts a thread that calls
 * loadImageFromUrl and hands the result to an ImageCallback through a Handler. The two bitmap
 * loaders share the same disk cache but decode to Bitmap. downLoadPic copies an image into
 * caoegg_pic as a .jpg and reuses the cache file when it is present. When external storage is not
 * mounted, the three loaders stream straight from the network, and downLoadPic does nothing.
 */
package com.daldevio.caoegg.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import com.daldevio.caoegg.util.Md5Encrypt;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AsyncImageLoader {
	/**
	 * Keyed by URL. Soft references let the VM reclaim drawables under memory pressure, so a
	 * present key whose reference has been cleared counts as a miss and is reloaded. Loader
	 * threads write here while callers read.
	 */
	private Map<String, SoftReference<Drawable>> imageCache = new ConcurrentHashMap<String, SoftReference<Drawable>>();
	 
    /**
     * Returns the cached drawable synchronously if it is still alive. Otherwise it returns null
     * and delivers the image later through imageCallback, so callers must handle both paths. The
     * Handler is created here and binds to the calling thread, so that thread needs a Looper.
     */
    public Drawable loadDrawable(final String imageUrl,
    		final ImageView imageView, final ImageCallback imageCallback) {
        if (imageCache.containsKey(imageUrl)) {
            SoftReference<Drawable> softReference = imageCache.get(imageUrl);
            Drawable drawable = softReference.get();
            if (drawable != null) {
                return drawable;
            }
        }
        final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				imageCallback.imageLoaded((Drawable) message.obj, imageView,
						imageUrl);
			}
		};
        new Thread() {
		    public void run() {
		    	// A failed download leaves drawable null, yet it is still cached and passed to the
		    	// callback. The null entry counts as a miss on the next call, which retries the
		    	// download.
		    	Drawable drawable=null;
		    	try {
					drawable= loadImageFromUrl(imageUrl);
				} catch (Exception e) {				
					e.printStackTrace();
				}	
		    	imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
				Message message = handler.obtainMessage(0, drawable);
				handler.sendMessage(message);
		    }
		}.start();
        return null;
    }
    
    
    /**
     * Does network and file I/O on the calling thread, so it belongs off the UI thread. It returns
     * null if the stream cannot be decoded as an image.
     */
    public static Drawable loadImageFromUrl(String url) throws IOException{
		Drawable d=null;
		File cache_dir = new File(Environment.getExternalStorageDirectory()+"/caoegg_cjg/");
		if(!cache_dir.exists()){
			cache_dir.mkdirs();
		}	
		
		// Without mounted storage the image is decoded straight from the network and nothing is
		// cached, so each call downloads it again.
		if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){		
			URL m = new URL(url);
			InputStream i = m.openConnection().getInputStream();
			d = Drawable.createFromStream(i, "src");
			i.close();
			return d;		
		}else{
			File f = new File(Environment.getExternalStorageDirectory()+"/caoegg_cjg/"+Md5Encrypt.md5(url));
			// Only the file's existence counts as a cache hit; its contents are not checked. A
			// download is written to a file of its own and becomes f only once it is whole.
			if(!(f.exists())){					
				URL m = new URL(url);
				InputStream i = m.openConnection().getInputStream();		
					
				DataInputStream in = new DataInputStream(i);				
				// The temp file is created in the cache directory itself, so the rename stays
				// within one directory.
				File part = File.createTempFile(f.getName(), null, cache_dir);
				FileOutputStream out = new FileOutputStream(part);
				try {
					byte[] buffer = new byte[1024];
					int byteread=0;

					while ((byteread = in.read(buffer)) != -1)
					   out.write(buffer, 0, byteread);
					out.close();
					part.renameTo(f);
				} finally {
					in.close();
					out.close();
					// After a successful rename the temp path no longer exists, so this delete
					// only matters when the copy or the rename failed. If renameTo returns false,
					// f is missing and the open below throws FileNotFoundException.
					part.delete();
				}
				FileInputStream fis = new FileInputStream(f);
				d = Drawable.createFromStream(fis, "src");
				fis.close();
			}else{
				Log.i("jack debug", "use cache:"+url);
				FileInputStream fis = new FileInputStream(f);
				d = Drawable.createFromStream(fis, "src");
				fis.close();
			}				
		}
		return d;
	}
   
    
    /**
     * Same cache logic as loadImageFromUrl, but it decodes to a Bitmap with inSampleSize 4, which
     * shrinks each side to a quarter. For example, 800x600 decodes to 200x150, about 1/16 of the
     * pixels. Returns null if BitmapFactory cannot decode the stream.
     */
    public  Bitmap loadImageFromUrl2bm(String url) throws IOException{
   		
   		File cache_dir = new File(Environment.getExternalStorageDirectory()+"/caoegg_cjg/");
   		if(!cache_dir.exists()){
   			cache_dir.mkdirs();
   		}
   		
   		
   		// With no storage, it decodes from the connection without writing a cache file.
   		if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
   			URL m = new URL(url);
   			HttpURLConnection conn = null;
   			conn = (HttpURLConnection) m.openConnection();
   			conn.setDoInput(true);
   			conn.connect();
   			InputStream i = conn.getInputStream();
   			BufferedInputStream buf = new BufferedInputStream(i);
   			
   			BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
            bitmapOptions.inSampleSize = 4;
            Bitmap myBitmap = BitmapFactory.decodeStream(buf,null,bitmapOptions);
   			
   			buf.close();
   			return myBitmap;		
   		}else{
   			File f = new File(Environment.getExternalStorageDirectory()+"/caoegg_cjg/"+Md5Encrypt.md5(url));
   			if(!(f.exists())){					
   				URL m = new URL(url);
   				HttpURLConnection conn = null;
   				conn = (HttpURLConnection) m.openConnection();
   				conn.setDoInput(true);
   				conn.connect();
   				InputStream i = conn.getInputStream();
   					
   				DataInputStream in = new DataInputStream(i);				
   				File part = File.createTempFile(f.getName(), null, cache_dir);
   				FileOutputStream out = new FileOutputStream(part);
   				try {
   					byte[] buffer = new byte[1024];
   					int byteread=0;

   					while ((byteread = in.read(buffer)) != -1)
   					   out.write(buffer, 0, byteread);
   					out.close();
   					part.renameTo(f);
   				} finally {
   					in.close();
   					out.close();
   					part.delete();
   				}
   				
   				// Decodes from the newly written cache file, because the copy has used up the
   				// network stream.
   				FileInputStream fis = new FileInputStream(f);  
   				BufferedInputStream buf = new BufferedInputStream(fis);
   				BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
 	            bitmapOptions.inSampleSize = 4;
 	            Bitmap bitmap = BitmapFactory.decodeStream(buf,null,bitmapOptions);
 	            buf.close();
 	            return bitmap;
   			}else{
   				Log.i("jack debug", "use cache:"+url);
   				FileInputStream fis = new FileInputStream(f);  
   				BufferedInputStream buf = new BufferedInputStream(fis);	
   				BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
	            bitmapOptions.inSampleSize = 4;
	            Bitmap bitmap = BitmapFactory.decodeStream(buf,null,bitmapOptions);
	            buf.close();
	            return bitmap;
   			}				
   		}
   	}
      
    /**
     * Saves the image for the URL as caoegg_pic/<Md5Encrypt.md5(url)>.jpg and returns nothing. It
     * does nothing when storage is unmounted or the .jpg already exists, and throws IOException on
     * any read or write failure.
     */
    public static void downLoadPic(String url) throws IOException{
    	File cache_dir = new File(Environment.getExternalStorageDirectory()+"/caoegg_pic/");
   		if(!cache_dir.exists()){
   			cache_dir.mkdirs();
   		}
   		if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
   		}else{
   			File f = new File(Environment.getExternalStorageDirectory()+"/caoegg_pic/"+Md5Encrypt.md5(url)+".jpg");
   			// Copies the caoegg_cjg cache file if there is one, so an image already loaded is not
   			// downloaded again.
   			if(!(f.exists())){ 					
   				File cache = new File(Environment.getExternalStorageDirectory()+"/caoegg_cjg/"+Md5Encrypt.md5(url));   				
   				if(cache.exists()){
   					Log.i("jack debug", "use cache:"+url);
					FileInputStream fis = new FileInputStream(cache);  
					BufferedInputStream buf = new BufferedInputStream(fis);
					FileOutputStream out = new FileOutputStream(f);				
					
					byte[] buffer = new byte[1024];
					int byteread=0; 
			
					while ((byteread = buf.read(buffer)) != -1) 
					   out.write(buffer, 0, byteread);
					
					buf.close();
					out.close();		    								
 				}else{
 	   				URL m = new URL(url);
 	   				HttpURLConnection conn = null;
 	   				conn = (HttpURLConnection) m.openConnection();
 	   				conn.setDoInput(true);
 	   				conn.connect();
 	   				InputStream i = conn.getInputStream();
 	   					
 	   				DataInputStream in = new DataInputStream(i);				
 	   				// Here the temp file is created in caoegg_pic next to the target .jpg, and the
 	   				// download does not fill the caoegg_cjg cache.
 	   				File part = File.createTempFile(f.getName(), null, cache_dir);
 	   				FileOutputStream out = new FileOutputStream(part);
 	   				try {
 	   					byte[] buffer = new byte[1024];
 	   					int byteread=0;

 	   					while ((byteread = in.read(buffer)) != -1)
 	   					   out.write(buffer, 0, byteread);
 	   					out.close();
 	   					part.renameTo(f);
 	   				} finally {
 	   					in.close();
 	   					out.close();
 	   					part.delete();
 	   				}
 				}   			
   			}
   		}
    }
    
    /**
     * Like loadImageFromUrl2bm, but it decodes at full resolution with no inSampleSize, so a large
     * image costs its full pixel count in memory. It uses the same caoegg_cjg file for a URL.
     */
    public  Bitmap loadImageFromUrl2bm2(String url) throws IOException{
  		
  		File cache_dir = new File(Environment.getExternalStorageDirectory()+"/caoegg_cjg/");
  		if(!cache_dir.exists()){
  			cache_dir.mkdirs();
  		}
      
  		
  		if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
  			URL m = new URL(url);
  			HttpURLConnection conn = null;
  			conn = (HttpURLConnection) m.openConnection();
  			conn.setDoInput(true);
  			conn.connect();
  			InputStream i = conn.getInputStream();
  			BufferedInputStream buf = new BufferedInputStream(i);
  			Bitmap bitmap = BitmapFactory.decodeStream(buf);
  			buf.close();
  			return bitmap;
  		}else{
  			File f = new File(Environment.getExternalStorageDirectory()+"/caoegg_cjg/"+Md5Encrypt.md5(url));
  			if(!(f.exists())){					
  				URL m = new URL(url);
  				HttpURLConnection conn = null;
  				conn = (HttpURLConnection) m.openConnection();
  				conn.setDoInput(true);
  				conn.connect();
  				InputStream i = conn.getInputStream();					  				
  				DataInputStream in = new DataInputStream(i);				
  				File part = File.createTempFile(f.getName(), null, cache_dir);
  				FileOutputStream out = new FileOutputStream(part);
  				try {
  					byte[] buffer = new byte[1024];
  					int byteread=0;

  					while ((byteread = in.read(buffer)) != -1)
  					   out.write(buffer, 0, byteread);
  					out.close();
  					part.renameTo(f);
  				} finally {
  					in.close();
  					out.close();
  					part.delete();
  				}
  				
  				FileInputStream fis = new FileInputStream(f);  
  				BufferedInputStream buf = new BufferedInputStream(fis);	                
  	            Bitmap bitmap = BitmapFactory.decodeStream(buf);
  	            buf.close();
  	            return bitmap;
  			}else{
  				Log.i("jack debug", "use cache:"+url);
  				FileInputStream fis = new FileInputStream(f);  
  				BufferedInputStream buf = new BufferedInputStream(fis);	                
	            Bitmap bitmap = BitmapFactory.decodeStream(buf);
	            buf.close();
	            return bitmap;
  			}				
  		}
  	}
   
    /**
     * Receives the result of an asynchronous loadDrawable on the Handler's thread. imageDrawable
     * is null when loading failed, and imageView and imageUrl are the values that were passed to
     * loadDrawable.
     */
    public interface ImageCallback {
        public void imageLoaded(Drawable imageDrawable, ImageView imageView,
                String imageUrl);
    }
}
