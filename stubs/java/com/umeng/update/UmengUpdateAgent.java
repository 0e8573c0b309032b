/*
 * Stand-in for the Umeng update SDK, which no registry serves: the call only writes a log line
 * naming itself. The context may be null.
 */
package com.umeng.update;

import android.content.Context;
import android.util.Log;

public class UmengUpdateAgent {

	public static void update(Context context) {
		Log.i("UmengUpdateAgent", "update " + context);
	}
}
