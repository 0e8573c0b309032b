/*
 * The start, not a test: `mvn -B test -Dtest=Launch` starts the stand-in site, launches the
 * activity that the manifest names as launcher on the app's host (Robolectric), lets its list load
 * and prints what the screen shows. Surefire's default pattern leaves it out of `mvn -B test`.
 */
package com.daldevio.caoegg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jokesite.JokeSite;

@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void start() throws Exception {
		JokeSite.start();
		Context app = RuntimeEnvironment.getApplication();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity activity = Robolectric.buildActivity(
				Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher)
				.setup().get();
		Idle.untilNoDialogShows();
		ListView list = (ListView) activity.findViewById(R.id.lstHistoryAccount);
		ListAdapter adapter = list.getAdapter();
		System.out.println("== " + activity.getClass().getSimpleName());
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			if (row.findViewById(R.id.author) != null) {
				System.out.println(text(row, R.id.author) + " | " + text(row, R.id.title) + " | "
						+ text(row, R.id.info).replace("\n\r", " / "));
			} else if (row.findViewById(R.id.tv_msg) != null) {
				System.out.println("[" + text(row, R.id.tv_msg) + "]");
			}
		}
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
