/*
 * Robolectric tests of the ad views against JokeSite, which is started before each test. loaded()
 * spins the main looper until the WebView has received ad HTML of a given type, and fullScreen()
 * reads the activity's window flag. The tests cover the banner header in the today list and its
 * link handling, the poll thread's lifecycle, the full-screen dialog and its close button, the
 * query string built by AppConnect, and giving the screen back to a user view.
 */
package cn.renleren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;

import com.daldevio.caoegg.Idle;
import com.daldevio.caoegg.R;
import com.daldevio.caoegg.activity.AboutMeActivity;
import com.daldevio.caoegg.activity.TodayQiuShiActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

import jokesite.JokeSite;

@RunWith(RobolectricTestRunner.class)
public class AdViewTest {

	@Before
	public void setUp() throws Exception {
		// The ad pages, the notice counter and the interval the tests compare against all come
		// from this site.
		JokeSite.start();
	}

	private static void loaded(final AdView adView, final String type) throws Exception {
		// The ad arrives from another thread, so this waits until the last loadDataWithBaseURL
		// call carries "<type> ad", e.g. "banner ad"; an empty type accepts any text containing "
		// ad".
		Idle.until(new Callable<Boolean>() {
			public Boolean call() {
				ShadowWebView.LoadDataWithBaseURL data = shadowOf(adView).getLastLoadDataWithBaseURL();
				return data != null && data.data != null && data.data.contains(type + " ad");
			}
		});
	}

	private static boolean fullScreen(Activity activity) {
		// True while FLAG_FULLSCREEN is set on the activity window; the dialog tests use it to see
		// the ad take the whole screen and give it back.
		return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
	}

	@Test
	public void theTodayListShowsTheBannerAndItsLinksGoThroughTheNetwork() throws Exception {
		TodayQiuShiActivity activity = Robolectric.buildActivity(TodayQiuShiActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.lstHistoryAccount);
		// The banner is the list's only header view, so adapter position 0 is the AdView.
		assertEquals(1, list.getHeaderViewsCount());
		AdView adView = (AdView) list.getAdapter().getView(0, null, list);
		loaded(adView, "banner");
		// Besides the type marker, the loaded HTML must contain this label string.
		assertTrue(shadowOf(adView).getLastLoadDataWithBaseURL().data.contains("广告"));

		// After setTime(7) and kact(), threadTime must equal the site's AD_INTERVAL rather than
		// the 7 passed in.
		adView.setTime(7);
		adView.kact();
		assertEquals(JokeSite.AD_INTERVAL, adView.threadTime);

		// A tapped link must be consumed by the WebViewClient (it returns true), raise the site's
		// notice counter by exactly one and start an ACTION_VIEW intent for that same URL.
		int notices = JokeSite.notices;
		String link = JokeSite.AD_SERVICES + "link.php?type=banner";
		assertTrue(shadowOf(adView).getWebViewClient().shouldOverrideUrlLoading(adView, link));
		assertEquals(notices + 1, JokeSite.notices);
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(link, view.getDataString());

		// A second connect() while a thread runs must keep the same ConnectThread; finish() must
		// then clear adView.thread, and the interrupt plus a five-second join check that the
		// thread really ends.
		ConnectThread thread = adView.thread;
		adView.connect();
		assertSame(thread, adView.thread);
		adView.finish();
		thread.interrupt();
		thread.join(5000);
		assertFalse(thread.isAlive());
		assertNull(adView.thread);

		// An address the site doesn't serve must give null.
		assertNull(adView.appConnect.getAdAddress2(JokeSite.AD_SERVICES + "missing.php"));
	}

	@Test
	public void theFullScreenAdShowsInItsDialogAndItsCloseButtonDismissesIt() throws Exception {
		Activity activity = Robolectric.buildActivity(AboutMeActivity.class).setup().get();
		FullAdView full = new FullAdView(activity);
		// The poll that the view starts before it knows that it is full screen lands first.
		loaded(full.adView, "");
		// show() posts its work to the main looper, so the looper is idled before the latest
		// dialog is looked up; its decor view must be the FullAdView's root.
		full.show();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertSame(dialog.getWindow().getDecorView(), full.getRootView());
		assertTrue(fullScreen(activity));
		// Once the window is full screen, a later poll must bring the full-type ad.
		loaded(full.adView, "full");

		// The close button gets a bitmap background and is added directly to the FullAdView;
		// clicking it must dismiss the dialog, clear the fullscreen flag and hide the view.
		full.addCloseButton();
		assertTrue(full.imageButton.getBackground() instanceof BitmapDrawable);
		assertSame(full, full.imageButton.getParent());
		full.imageButton.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertFalse(fullScreen(activity));
		assertEquals(View.GONE, full.getVisibility());
	}

	@Test
	public void theAdAddressCarriesTheMobileNetworkAndEncodedCarrierAndPhone() throws Exception {
		Activity activity = Robolectric.buildActivity(AboutMeActivity.class).setup().get();
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A connected mobile network with type name MOBILE is forced, the type name being set
		// through reflection.
		NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(mobile, "mTypeName", "MOBILE");
		shadowOf(cm).setActiveNetworkInfo(mobile);
		TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setNetworkOperatorName("China Mobile");
		shadowOf(tm).setLine1Number("+86 138 0000");
		// The carrier and phone must appear form-encoded, so spaces become + and a leading +
		// becomes %2B, next to a resolution parameter.
		String url = new AppConnect(activity).url;
		assertTrue(url, url.contains("&carrier=China+Mobile&"));
		assertTrue(url, url.contains("&phone=%2B86+138+0000&"));
		assertTrue(url, url.contains("&resolution="));
	}

	@Test
	public void closingHandsTheScreenBackToTheUserViewAndKeepsItsFullScreen() throws Exception {
		Activity activity = Robolectric.buildActivity(AboutMeActivity.class).setup().get();
		// Here the activity is already full screen and a user view is supplied, so closing must
		// put that view back as the content frame's first child and leave the flag set, unlike the
		// dialog test where it is cleared.
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		View userView = new View(activity);
		FullAdView full = new FullAdView(activity, userView);
		full.show();
		full.addCloseButton();
		full.close();
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		assertSame(userView, content.getChildAt(0));
		assertTrue(fullScreen(activity));
	}
}
