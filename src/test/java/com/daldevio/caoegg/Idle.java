package com.daldevio.caoegg;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/**
 * Runs the main looper until done says so, for work that the app hands to other threads.
 */
public class Idle {

	public static void until(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(20);
		}
	}

	/**
	 * Until the last dialog shown, such as a list's fetch dialog, is gone.
	 */
	public static void untilNoDialogShows() throws Exception {
		until(new Callable<Boolean>() {
			public Boolean call() {
				Dialog dialog = ShadowDialog.getLatestDialog();
				return dialog == null || !dialog.isShowing();
			}
		});
	}
}
