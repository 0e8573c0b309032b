/*
 * Tests the picture loaders against the local JokeSite server with external storage mounted.
 * AsyncImageLoader is checked for three things: its disk cache, seen through its "use cache:" log
 * line; two decoded sizes; and a byte-exact saved copy. Both loaders must leave no cache file
 * after a download that breaks off. SyncImageLoader must hold a load while locked and deliver it
 * after unlock.
 */
package com.daldevio.caoegg.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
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
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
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
		// The loaders write their caches under external storage, so its state is set to mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/**
	 * Counts "use cache:" lines under the "jack debug" tag for PICTURE only; each one is a read
	 * from the disk cache.
	 */
	private static int cacheHits() {
		int n = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("jack debug")) {
			if (item.msg.equals("use cache:" + PICTURE)) {
				n++;
			}
		}
		return n;
	}

	/**
	 * Counts the /proc/self/fd links that resolve to the file, which are the descriptors this
	 * process still holds open on it.
	 */
	private static int openDescriptors(File file) throws IOException {
		int n = 0;
		for (File fd : new File("/proc/self/fd").listFiles()) {
			if (fd.getCanonicalPath().equals(file.getCanonicalPath())) {
				n++;
			}
		}
		return n;
	}

	/**
	 * The address of a picture whose download breaks off halfway, inside its one chunk.
	 */
	private static String brokenPicture() throws Exception {
		InputStream picture = new URL(PICTURE).openStream();
		final byte[] png = picture.readAllBytes();
		picture.close();
		// Port 0 takes any free port; the returned address carries the chosen one.
		final ServerSocket server = new ServerSocket(0, 5, InetAddress.getByName("localhost"));
		new Thread() {
			public void run() {
				try {
					while (true) {
						Socket s = server.accept();
						InputStream request = s.getInputStream();
						// Reads past the request up to the blank line that ends its headers. On a
						// mismatch the count restarts at 1 if the byte is '\r', since it may begin
						// a new "\r\n\r\n", and at 0 otherwise.
						for (int matched = 0; matched < 4;) {
							int c = request.read();
							matched = c == "\r\n\r\n".charAt(matched) ? matched + 1 : c == '\r' ? 1 : 0;
						}
						OutputStream out = s.getOutputStream();
						// The chunk header gives the whole PNG length, but only half the bytes are
						// written before the socket closes. The reader therefore hits end of
						// stream inside the chunk.
						out.write(("HTTP/1.1 200 OK\r\nContent-Type: image/png\r\nTransfer-Encoding: chunked\r\n\r\n"
								+ Integer.toHexString(png.length) + "\r\n").getBytes("US-ASCII"));
						out.write(png, 0, png.length / 2);
						s.close();
					}
				} catch (IOException e) {
				}
			}
		}.start();
		return "http://localhost:" + server.getLocalPort() + "/broken.png";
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
		// pic-3 is drawn at scale 1 + 3 % 4 = 4, giving 160 by 120. The sampled bitmap is a
		// quarter of that on each side, 40 by 30.
		assertEquals(160, full.getWidth());
		assertEquals(120, full.getHeight());
		assertEquals(40, quarter.getWidth());
		assertEquals(30, quarter.getHeight());

		AsyncImageLoader.downLoadPic(PICTURE);
		File saved = new File(Environment.getExternalStorageDirectory() + "/caoegg_pic/" + Md5Encrypt.md5(PICTURE) + ".jpg");
		// The saved .jpg holds the cached bytes unchanged, and the copy leaves no descriptor open
		// on the cache file.
		assertArrayEquals(Files.readAllBytes(cached.toPath()), Files.readAllBytes(saved.toPath()));
		assertEquals(0, openDescriptors(cached));
	}

	@Test
	public void aDownloadThatBreaksOffLeavesNothingInEitherCache() throws Exception {
		String broken = brokenPicture();
		try {
			AsyncImageLoader.loadImageFromUrl(broken);
			fail();
		} catch (IOException e) {
		}
		try {
			SyncImageLoader.loadImageFromUrl(broken);
			fail();
		} catch (IOException e) {
		}
		// Each cache directory must exist and hold no partial file.
		assertEquals(0, new File(Environment.getExternalStorageDirectory() + "/caoegg_cjg/").list().length);
		assertEquals(0, new File(Environment.getExternalStorageDirectory() + "/qiushibaike/").list().length);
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
		// The pause and the main-looper idle give a load every chance to finish and post its
		// result; none may arrive while locked.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, loaded.size());
		loader.unlock();
		Idle.until(new Callable<Boolean>() {
			public Boolean call() {
				return loaded.size() > 0;
			}
		});
		// The listener receives the index given to loadImage, 0.
		assertEquals(Integer.valueOf(0), loaded.get(0));
	}
}
