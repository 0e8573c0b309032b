/*
 * Robolectric tests of the today list: fetching and storing the first page, serving later launches
 * from the database, paging from the footer, switching between day and night layouts, deleting
 * rows older than three weeks on the first back press, storing pictures, and the row actions.
 * JokeSite is started before each test, and Constans.isNight is reset after it, since the night
 * switch is static and would carry into the next test. The helpers start the activity and wait out
 * its fetch dialog, render rows, count today's rows and write rows directly.
 */
package com.daldevio.caoegg.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.ClipboardManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.daldevio.caoegg.Constans;
import com.daldevio.caoegg.Idle;
import com.daldevio.caoegg.R;
import com.daldevio.caoegg.entity.MeiZi;
import com.daldevio.caoegg.sql.DatabaseService;
import com.daldevio.caoegg.util.Tools;

import cn.renleren.AdView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

import jokesite.JokeSite;

@RunWith(RobolectricTestRunner.class)
public class TodayQiuShiActivityTest {

	private DatabaseService db;

	@Before
	public void setUp() throws Exception {
		JokeSite.start();
		// Built on the application context, so it reads and writes the same database the activity
		// uses.
		db = new DatabaseService(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		Constans.isNight = false;
	}

	/**
	 * Waits until the fetch dialog is gone, so the first page is in the adapter before a test
	 * looks at it.
	 */
	private TodayQiuShiActivity start() throws Exception {
		final TodayQiuShiActivity activity = Robolectric.buildActivity(TodayQiuShiActivity.class)
				.setup().get();
		Idle.untilNoDialogShows();
		return activity;
	}

	private View row(TodayQiuShiActivity activity, int position) {
		// Renders from the activity's own adapter, which holds only content rows;
		// viewBookList.getAdapter() also counts the footer, which footer() takes as its last item.
		return activity.adapter.getView(position, null, activity.viewBookList);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private long today() {
		// getCount takes a from/to date pair; passing today twice counts only today's qsbk rows.
		return db.getCount(new String[] { Tools.getToday(), Tools.getToday() }, "qsbk");
	}

	/**
	 * Writes one qsbk row for the given date, with title and text derived from the key; a null
	 * picurl marks a row without a picture.
	 */
	private void store(String date, String key, String picurl) {
		ContentValues values = new ContentValues();
		values.put("date", date);
		values.put("title", "title " + key);
		values.put("contents", "text of " + key);
		values.put("picurl", picurl);
		values.put("md5key", key);
		db.insert(values, "qsbk");
	}

	/**
	 * Taps (or long-presses) the footer and waits until it comes back.
	 */
	private void footer(TodayQiuShiActivity activity, boolean longPress) throws Exception {
		// The footer is the last item of the list's full adapter.
		View footer = activity.viewBookList.getAdapter().getView(activity.viewBookList.getAdapter().getCount() - 1,
				null, activity.viewBookList);
		final TextView msg = (TextView) footer.findViewById(R.id.tv_msg);
		if (longPress) {
			msg.performLongClick();
		} else {
			msg.performClick();
		}
		// The message hides at once on the tap and shows again only when loading ends, so waiting
		// for VISIBLE waits out the fetch.
		assertEquals(View.GONE, msg.getVisibility());
		Idle.until(new Callable<Boolean>() {
			public Boolean call() {
				return msg.getVisibility() == View.VISIBLE;
			}
		});
	}

	@Test
	public void listsTheFirstPageAndStoresItThenListsWithoutFetching() throws Exception {
		TodayQiuShiActivity activity = start();
		assertEquals(JokeSite.PAGE_SIZE, activity.adapter.getCount());
		View first = row(activity, 0);
		assertEquals("小明", text(first, R.id.author));
		assertEquals("冷笑话", text(first, R.id.title));
		assertEquals("老师问：为什么鸟会飞？\n\r小明：因为它不会走路难道还跑着去？", text(first, R.id.info));
		// The whole first page must also be stored under today's date.
		assertEquals(JokeSite.PAGE_SIZE, today());

		// After a new joke appears on the site, a fresh launch shows no new dialog and still
		// starts with the same first author, so it lists today's stored rows instead of fetching.
		JokeSite.add("新人", "新", "新的一条");
		int shown = ShadowDialog.getShownDialogs().size();
		TodayQiuShiActivity again = Robolectric.buildActivity(TodayQiuShiActivity.class).setup().get();
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
		assertEquals(JokeSite.PAGE_SIZE, again.adapter.getCount());
		assertEquals("小明", text(row(again, 0), R.id.author));
	}

	@Test
	public void theFooterLoadsTheNextPagesAndComesBackPastTheLast() throws Exception {
		TodayQiuShiActivity activity = start();
		// Each tap adds one page, bringing the list to 20 and then 25; a tap past the last page
		// leaves 25, and only those 25 are stored.
		footer(activity, false);
		assertEquals(20, activity.adapter.getCount());
		footer(activity, false);
		assertEquals(25, activity.adapter.getCount());
		footer(activity, false);
		assertEquals(25, activity.adapter.getCount());
		assertEquals(25, today());
	}

	@Test
	public void aLongPressLoadsTheFollowingPagesAtOnce() throws Exception {
		TodayQiuShiActivity activity = start();
		// A single long press must fetch all the following pages, giving 25 rows at once.
		footer(activity, true);
		assertEquals(25, activity.adapter.getCount());
		assertEquals(25, today());
	}

	@Test
	public void theMenuSwitchesBetweenNightAndDayLayoutsAndTheBannerComesBack() throws Exception {
		ActivityController<TodayQiuShiActivity> controller = Robolectric.buildActivity(TodayQiuShiActivity.class)
				.setup();
		Idle.untilNoDialogShows();
		TodayQiuShiActivity activity = controller.get();
		// The night item sets the root background to 0xFF202020 and keeps the same rows listed.
		shadowOf(activity).clickMenuItem(TodayQiuShiActivity.YEJIAN_ID);
		assertEquals(0xFF202020, background(activity));
		assertEquals(JokeSite.PAGE_SIZE, activity.adapter.getCount());
		// Each pause and resume must leave exactly one banner header, even after two rounds.
		controller.pause().resume();
		assertEquals(1, activity.viewBookList.getHeaderViewsCount());
		assertTrue(activity.viewBookList.getAdapter().getView(0, null, activity.viewBookList) instanceof AdView);
		controller.pause().resume();
		assertEquals(1, activity.viewBookList.getHeaderViewsCount());
		shadowOf(activity).clickMenuItem(TodayQiuShiActivity.RIJIAN_ID);
		assertEquals(0xFFFFFFFF, background(activity));
		assertEquals(JokeSite.PAGE_SIZE, activity.adapter.getCount());
	}

	private int background(TodayQiuShiActivity activity) {
		// The root is the list's parent, and its background must be a plain ColorDrawable.
		View root = (View) activity.findViewById(R.id.lstHistoryAccount).getParent();
		return ((ColorDrawable) root.getBackground()).getColor();
	}

	@Test
	public void theFirstBackPressDeletesRowsOlderThanThreeWeeks() throws Exception {
		// Rows dated exactly 21 days back, far in the past and today: the first back press shows
		// the hint toast, deletes everything from "0000" up to and including the 21-day date,
		// keeps today's row and doesn't finish.
		store(Tools.getLast21Day(), "old", null);
		store("2000-01-01", "older", null);
		store(Tools.getToday(), "new", null);
		TodayQiuShiActivity activity = Robolectric.buildActivity(TodayQiuShiActivity.class).setup().get();
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出草蛋神器", ShadowToast.getTextOfLatestToast());
		assertEquals(0, db.getCount(new String[] { "0000", Tools.getLast21Day() }, "qsbk"));
		assertEquals(1, today());
		assertTrue(!activity.isFinishing());
	}

	@Test
	public void picturesOfTheFirstTwoPagesAreStoredOnce() throws Exception {
		Robolectric.buildActivity(TodayQiuShiActivity.class).setup();
		// Two pages of pictures are expected, so PICTURES_PER_PAGE = 3 would mean 6 rows.
		final int pictures = 2 * JokeSite.PICTURES_PER_PAGE;
		Idle.until(new Callable<Boolean>() {
			public Boolean call() {
				return db.getCountMeizi() >= pictures;
			}
		});
		// The extra pause lets any late duplicate writes land, so the exact count checks that each
		// picture was stored once.
		Thread.sleep(300);
		List<MeiZi> list = db.getMeiZiList("select * from qsbk_meizi", null);
		assertEquals(pictures, list.size());
		for (MeiZi mz : list) {
			assertTrue(mz.getPicurl(), mz.getPicurl().startsWith("http://www.humor-site.example/ooxx/pic-"));
		}
	}

	@Test
	public void rowActionsCopyShareAndOpenThePicture() throws Exception {
		// Three rows: plain text, a served picture, and a picture address ending in lost.png.
		String picurl = "http://www.humor-site.example/ooxx/pic-5.png";
		store(Tools.getToday(), "words", null);
		store(Tools.getToday(), "picture", picurl);
		store(Tools.getToday(), "lost", "http://www.humor-site.example/lost.png");
		TodayQiuShiActivity activity = Robolectric.buildActivity(TodayQiuShiActivity.class).setup().get();

		View words = row(activity, 0);
		// A long press copies the text with the app's suffix, and the share button of a row
		// without a picture logs a text share.
		words.performLongClick();
		ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("text of words  @来自草蛋神器", cm.getText().toString());
		words.findViewById(R.id.view_btn).performClick();
		assertTrue(logged("share text: text of words"));

		View picture = row(activity, 1);
		// A row with a picture logs a picture share, and tapping its image opens ImageActivity
		// with its picurl, text and title.
		picture.findViewById(R.id.view_btn).performClick();
		assertTrue(logged("share picture "));
		picture.findViewById(R.id.img).performClick();
		Intent image = shadowOf(activity).getNextStartedActivity();
		assertEquals(ImageActivity.class.getName(), image.getComponent().getClassName());
		assertEquals(picurl, image.getStringExtra("picurl"));
		assertEquals("text of picture", image.getStringExtra("content"));
		assertEquals("title picture", image.getStringExtra("title"));

		// For the lost.png row, sharing falls back to a chooser around a send intent that carries
		// only the text.
		row(activity, 2).findViewById(R.id.view_btn).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text of lost", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	private static boolean logged(String start) {
		// True when any UMSnsService log line begins with the given text.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UMSnsService")) {
			if (item.msg.startsWith(start)) {
				return true;
			}
		}
		return false;
	}
}
