/*
 * Robolectric tests of screens that need no site: the archive list and day view over rows written
 * straight into the database, the about screen, how often the feedback screen opens its service,
 * the hint for a short post, and BaseApp toasts sent from a worker thread. store() writes the rows
 * the archive test reads, and opened() counts service opens from the log.
 */
package com.daldevio.caoegg.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.daldevio.caoegg.BaseApp;
import com.daldevio.caoegg.R;
import com.daldevio.caoegg.sql.DatabaseService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	/**
	 * Writes one qsbk row whose title and text derive from the key, so key "a" gives "title a" and
	 * "text a"; picurl stays unset.
	 */
	private void store(String date, String key) {
		ContentValues values = new ContentValues();
		values.put("date", date);
		values.put("title", "title " + key);
		values.put("contents", "text " + key);
		values.put("md5key", key);
		new DatabaseService(RuntimeEnvironment.getApplication()).insert(values, "qsbk");
	}

	@Test
	public void archiveListsDatesAndOpensADay() {
		store("2026-12-01", "a");
		store("2026-12-01", "b");
		store("2026-12-02", "c");
		// Three rows spread over two dates must give two archive rows after the header views, one
		// per date.
		GuiDangActivity guidang = Robolectric.buildActivity(GuiDangActivity.class).setup().get();
		ListView list = (ListView) guidang.findViewById(R.id.lstHistoryAccount);
		assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount());
		View row = null;
		// Row order isn't asserted, so the loop picks the 2026-12-01 row by its date text.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
			View v = list.getAdapter().getView(i, null, list);
			if (((TextView) v.findViewById(R.id.date_g)).getText().toString().equals("2026-12-01")) {
				row = v;
			}
		}
		// That date holds two rows, so its count text starts with 2.
		assertEquals("2条糗事  >>", ((TextView) row.findViewById(R.id.count_g)).getText().toString());

		// Clicking the row must start HistoryQSActivity with the date as its "date" extra;
		// building that very intent checks that the day screen lists both rows, with row "a"
		// first.
		row.performClick();
		Intent started = shadowOf(guidang).getNextStartedActivity();
		assertEquals(HistoryQSActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("2026-12-01", started.getStringExtra("date"));
		HistoryQSActivity history = Robolectric.buildActivity(HistoryQSActivity.class, started)
				.setup().get();
		ListView day = (ListView) history.findViewById(R.id.lstHistoryAccount);
		assertEquals(2, day.getAdapter().getCount());
		View first = day.getAdapter().getView(0, null, day);
		assertEquals("text a", ((TextView) first.findViewById(R.id.info)).getText().toString());
	}

	@Test
	public void aboutShowsTheExplanationAndItsBackImageFinishes() {
		Activity about = Robolectric.buildActivity(AboutMeActivity.class).setup().get();
		String explain = about.getString(R.string.explain_context);
		View back = about.findViewById(R.id.backcc);
		// The explanation text is the second child of the back image's parent.
		TextView text = (TextView) ((ViewGroup) back.getParent()).getChildAt(1);
		assertEquals(explain, text.getText().toString());
		back.performClick();
		assertTrue(about.isFinishing());
	}

	@Test
	public void feedbackOpensTheServiceOnceOnCreateAndAgainOnALaterResume() {
		// create() alone must log one open; start and resume add none, and only a resume after a
		// pause opens again, bringing the count to two.
		ActivityController<UMFeedbackActivity> controller = Robolectric.buildActivity(
				UMFeedbackActivity.class).create();
		assertEquals(1, opened());
		controller.start().resume();
		assertEquals(1, opened());
		controller.pause().resume();
		assertEquals(2, opened());
	}

	private int opened() {
		int n = 0;
		// Counts the UMFeedbackService log lines that begin with openUmengFeedbackSDK.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UMFeedbackService")) {
			if (item.msg.startsWith("openUmengFeedbackSDK")) {
				n++;
			}
		}
		return n;
	}

	@Test
	public void postingUnderSixCharactersOnlyHints() {
		Activity fabiao = Robolectric.buildActivity(FaBiaoActivity.class).setup().get();
		((EditText) fabiao.findViewById(R.id.fb_neilong)).setText("短短");
		((Button) fabiao.findViewById(R.id.fb_sumbit)).performClick();
		// Two characters are under the six-character minimum, so submitting only shows the hint
		// toast and leaves the text in place.
		assertEquals("客官，多写几个字吧~", ShadowToast.getTextOfLatestToast());
		assertEquals("短短", ((EditText) fabiao.findViewById(R.id.fb_neilong)).getText().toString());
	}

	@Test
	public void appToastsFromAWorkerThreadShowOnTheMainThread() throws Exception {
		// The toast below goes through BaseApp, so the test first checks that it is the
		// application Robolectric created.
		assertTrue(RuntimeEnvironment.getApplication() instanceof BaseApp);
		Thread worker = new Thread(new Runnable() {
			public void run() {
				BaseApp.showToast("from a worker");
			}
		});
		// The worker has finished before the main looper runs, so the toast appears only after
		// idle(), which shows that showToast hands it to the main thread.
		worker.start();
		worker.join();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("from a worker", ShadowToast.getTextOfLatestToast());
	}
}
