/*
 * Loads images by URL, starting a new thread for each request, and hands results to a listener
 * through a Handler. A lookup checks a soft-reference memory cache keyed by URL first. It then
 * tries a file on external storage named by the URL's md5, and only then the network. Gating flags
 * decide whether a request proceeds. lock() pauses new loads and drops results that arrive while
 * paused. unlock() and restore() wake any waiting threads. Once lock() has cleared firstLoad, only
 * positions inside the setLoadLimit range load until restore() sets firstLoad again.
 */
package com.daldevio.caoegg.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SyncImageLoader {
	
	/**
	 * Monitor that paused worker threads wait on and that unlock() and restore() notify.
	 */
	private Object lock = new Object();

	private boolean mAllowLoad = true;

	/**
	 * While true, every request loads whatever its position; only lock() clears it and only
	 * restore() sets it again.
	 */
	private boolean firstLoad = true;

	/**
	 * Inclusive range of positions that may load once firstLoad is false.
	 */
	private int mStartLoadLimit = 0;
	private int mStopLoadLimit = 0;
	
	/**
	 * new Handler() binds to the Looper of the constructing thread, so the loader must be built on
	 * a thread that has one, and every listener callback runs there.
	 */
	final Handler handler = new Handler();
	
	//设置滑动加载图片的限制
	public void setLoadLimit(int startLoadLimit,int stopLoadLimit){
		// Reversed bounds are ignored and the previous range stays; setLoadLimit(10, 3) changes
		// nothing.
		if(startLoadLimit <= stopLoadLimit){
			mStartLoadLimit = startLoadLimit;
			mStopLoadLimit = stopLoadLimit;
		}
	}

	//恢复加载图片
	public void restore(){
		// Unlike unlock(), it also sets firstLoad, so every pending and future request loads
		// regardless of the limits.
		mAllowLoad = true;
		firstLoad = true;
		synchronized (lock) {
			lock.notifyAll();
		}
	}

	//停止加载图片
	public void lock(){
		// Does not interrupt threads already loading; their results are dropped at delivery
		// because the posted callbacks check mAllowLoad.
		mAllowLoad = false;
		firstLoad = false;
	}
	
	//解锁
	public void unlock(){
		mAllowLoad = true;
		synchronized (lock) {
			lock.notifyAll();
		}
	}
	
	
	/**
	 * Soft references let the garbage collector clear entries under memory pressure; a cleared
	 * entry falls through to the disk cache or the network.
	 */
	private Map<String, SoftReference<Drawable>> imageCache = new ConcurrentHashMap<String, SoftReference<Drawable>>();
	/**
	 * t is the item position, compared with the load limits and passed back to the listener.
	 */
	public void loadImage(final Integer t, final String imageUrl,final OnImageLoadListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 处于lock状态时，不允许加载
				if(!mAllowLoad){
					//线程等待
					synchronized (lock) {
						try {
							// A thread started while locked waits here until unlock() or restore()
							// calls notifyAll; the flag is read again under the lock.
							while (!mAllowLoad) {
								lock.wait();
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
				// For example, after lock(), setLoadLimit(5, 12) and unlock(), a request with t 3
				// ends without any callback, while t 7 loads.
				if(mAllowLoad && firstLoad){
					loadImage(imageUrl, t, listener);
				} else if(mAllowLoad && (t <= mStopLoadLimit) && (t >= mStartLoadLimit)){
					loadImage(imageUrl, t, listener);
				}


			}
		}).start();
	}
	
	/*
	 * 实际加载
	 */
	private void loadImage(final String mImageUrl, final Integer mt,final OnImageLoadListener mListener) {
		// 如果缓存过就会从缓存中取出图像
		if (imageCache.containsKey(mImageUrl)) {
			SoftReference<Drawable> softReference = imageCache.get(mImageUrl);
			// The key can still be present after its Drawable was collected; a null here leads to
			// a reload below.
			final Drawable d = softReference.get();
			if (d != null) {
				handler.post(new Runnable() {
					public void run() {
						if (mAllowLoad) {
							mListener.onImageLoad(mt, d);
						}
					}
				});
				return;
			}
		}
		// 缓存中没有图像，则从网络上取出数据，并将取出的数据缓存到内存中
		try {
			final Drawable d = loadImageFromUrl(mImageUrl);
			// A null Drawable is not cached but is still delivered as onImageLoad(t, null).
			if (d != null) {
				imageCache.put(mImageUrl, new SoftReference<Drawable>(d));
			}
			
			handler.post(new Runnable() {
				public void run() {
					if (mAllowLoad) {
						mListener.onImageLoad(mt, d);
					}
				}
			});
		} catch (IOException e) {
			// Unlike success callbacks, onError is posted whether or not loading is allowed.
			handler.post(new Runnable() {
				public void run() {
					mListener.onError(mt);
				}
			});
			
            e.printStackTrace();
            
		}
	}

	/**
	 * 从url中下载图片，存储卡可用时缓存到存储卡
	 * @param url
	 * @throws IOException
	 */
	public static Drawable loadImageFromUrl(String url) throws IOException {
		// The cache directory is created even when storage is not mounted.
		File dir = new File(Environment.getExternalStorageDirectory()+"/qiushibaike/");
		if(!dir.exists()){
			dir.mkdirs();
		}
		Drawable d = null;
		
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File f = new File(Environment.getExternalStorageDirectory()
					+ "/qiushibaike/" + Md5Encrypt.md5(url));
			if (!f.exists()) {
				URL m = new URL(url);
				InputStream i = m.openConnection().getInputStream();

				DataInputStream in = new DataInputStream(i);
				// Downloads into a temporary file in the same directory and renames it to f when
				// done. An interrupted download leaves only the temporary file, which the finally
				// block deletes, and a file at f is later treated as complete.
				File part = File.createTempFile(f.getName(), null, dir);
				FileOutputStream out = new FileOutputStream(part);
				try {
					byte[] buffer = new byte[1024];
					int byteread = 0;
					while ((byteread = in.read(buffer)) != -1) {
						out.write(buffer, 0, byteread);
					}
					out.close();
					part.renameTo(f);
				} finally {
					in.close();
					out.close();
					part.delete();
				}
				FileInputStream fis = new FileInputStream(f);
				d = Drawable.createFromStream(fis, "src");
				fis.close();
			} else {
				Log.i("jack debug", "use cache:" + url);
				FileInputStream fis = new FileInputStream(f);
				d = Drawable.createFromStream(fis, "src");
				fis.close();
			}
		} else {
			// Without mounted storage, the image is decoded straight from the network and is not
			// cached on disk.
			URL m = new URL(url);
			InputStream i = m.openConnection().getInputStream();
			d = Drawable.createFromStream(i, "src");
			i.close();
		}
		return d;
	}
	
	
	/**
	 * With storage mounted, this only reads the disk cache and returns null for an uncached URL.
	 * Without it, it downloads the image. Any error returns null.
	 */
	public static Bitmap getImageFromUrl(String url) {
		Bitmap bmp = null;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File f = new File(Environment.getExternalStorageDirectory()
					+ "/qiushibaike/" + Md5Encrypt.md5(url));
			if (f.exists()) {
				try {
					FileInputStream fis = new FileInputStream(f);
					bmp = BitmapFactory.decodeStream(fis);
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} else {
			try {
				URL m = new URL(url);
				InputStream i = m.openConnection().getInputStream();
				bmp = BitmapFactory.decodeStream(i);
				i.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return bmp;
	}

	/**
	 * 自定义监听器
	 */
	public interface OnImageLoadListener {
		/**
		 * Runs on the Handler's thread; drawable can be null when decoding produced nothing.
		 */
		public void onImageLoad(Integer t, Drawable drawable);

		public void onError(Integer t);
	}

}
