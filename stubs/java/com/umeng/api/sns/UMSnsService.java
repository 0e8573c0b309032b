/*
 * Stand-in for the Umeng SNS share SDK, which no registry serves: each call only writes a log
 * line naming itself and what is shared.
 */
package com.umeng.api.sns;

import android.content.Context;
import android.util.Log;

public class UMSnsService {

	private static final String TAG = "UMSnsService";

	public static void share(Context context, byte[] picture, String text, Object listener) {
		Log.i(TAG, "share picture " + picture.length + " bytes: " + text);
	}

	public static void share(Context context, String text, Object listener) {
		Log.i(TAG, "share text: " + text);
	}
}
