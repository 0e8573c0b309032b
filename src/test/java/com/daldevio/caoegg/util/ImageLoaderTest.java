package com.daldevio.caoegg.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;

import com.daldevio.caoegg.Idle;
import com.daldevio.caoegg.activity.AsyncImageLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import jokesite.JokeSite;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {

	private static final String PICTURE = "http://www.humor-site.example/ooxx/pic-3.png";

	@Before
	public void setUp() throws Exception {
		JokeSite.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	private static int cacheHits() {
		int n = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("jack debug")) {
			if (item.msg.equals("use cache:" + PICTURE)) {
				n++;
			}
		}
		return n;
	}

	@Test
	public void asyncLoaderCachesOnDiskSamplesAndCopiesPictures() throws Exception {
		File cached = new File(Environment.getExternalStorageDirectory() + "/caoegg_cjg/" + Md5Encrypt.md5(PICTURE));
		Drawable first = AsyncImageLoader.loadImageFromUrl(PICTURE);
		assertTrue(cached.exists());
		assertEquals(0, cacheHits());
		Drawable second = AsyncImageLoader.loadImageFromUrl(PICTURE);
		assertEquals(1, cacheHits());
		assertEquals(first.getIntrinsicWidth(), second.getIntrinsicWidth());

		AsyncImageLoader loader = new AsyncImageLoader();
		Bitmap quarter = loader.loadImageFromUrl2bm(PICTURE);
		Bitmap full = loader.loadImageFromUrl2bm2(PICTURE);
		assertEquals(160, full.getWidth());
		assertEquals(120, full.getHeight());
		assertEquals(40, quarter.getWidth());
		assertEquals(30, quarter.getHeight());

		AsyncImageLoader.downLoadPic(PICTURE);
		File saved = new File(Environment.getExternalStorageDirectory() + "/caoegg_pic/" + Md5Encrypt.md5(PICTURE) + ".jpg");
		assertArrayEquals(Files.readAllBytes(cached.toPath()), Files.readAllBytes(saved.toPath()));
	}

	@Test
	public void syncLoaderHoldsLoadsWhileLockedAndDeliversOnUnlock() throws Exception {
		SyncImageLoader loader = new SyncImageLoader();
		final List<Integer> loaded = new ArrayList<Integer>();
		loader.lock();
		loader.loadImage(0, PICTURE, new SyncImageLoader.OnImageLoadListener() {
			public void onImageLoad(Integer t, Drawable drawable) {
				loaded.add(t);
			}

			public void onError(Integer t) {
			}
		});
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, loaded.size());
		loader.unlock();
		Idle.until(new Callable<Boolean>() {
			public Boolean call() {
				return loaded.size() > 0;
			}
		});
		assertEquals(Integer.valueOf(0), loaded.get(0));
	}
}
