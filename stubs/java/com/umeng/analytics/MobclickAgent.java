/*
 * Stand-in for the Umeng analytics SDK, which no registry serves: each call only writes a log
 * line naming itself.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {

	private static final String TAG = "MobclickAgent";

	public static void onResume(Context context) {
		Log.i(TAG, "onResume " + context);
	}

	public static void onPause(Context context) {
		Log.i(TAG, "onPause " + context);
	}

	public static void updateOnlineConfig(Context context) {
		Log.i(TAG, "updateOnlineConfig " + context);
	}
}
