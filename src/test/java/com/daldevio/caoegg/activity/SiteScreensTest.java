/*
 * Robolectric tests of the screens that talk to JokeSite, which is started before each test:
 * loading the picture screen, numbering comments and shutting the comment screen down, and posting
 * a joke, then reading it back through CaoDanGather. Work done on other threads is awaited with
 * Idle.until, which spins the main looper until a condition holds.
 */
package com.daldevio.caoegg.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.daldevio.caoegg.Idle;
import com.daldevio.caoegg.R;
import com.daldevio.caoegg.entity.Comment;
import com.daldevio.caoegg.entity.Content;
import com.daldevio.caoegg.gather.CaoDanGather;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;

import jokesite.JokeSite;

@RunWith(RobolectricTestRunner.class)
public class SiteScreensTest {

	@Before
	public void setUp() throws Exception {
		JokeSite.start();
	}

	@Test
	public void theImageScreenShowsThePicture() throws Exception {
		// ImageActivity reads only picurl; content and title are the other extras the list screen
		// sends along with it.
		Intent intent = new Intent().putExtra("picurl", "http://www.humor-site.example/ooxx/pic-6.png")
				.putExtra("content", "text").putExtra("title", "title");
		Activity activity = Robolectric.buildActivity(ImageActivity.class, intent).setup().get();
		final View progress = activity.findViewById(R.id.progress_large);
		// The progress bar is hidden inside the load callback, so its GONE state marks that the
		// picture has been set.
		Idle.until(new Callable<Boolean>() {
			public Boolean call() {
				return progress.getVisibility() == View.GONE;
			}
		});
		ImageView zoom = (ImageView) activity.findViewById(R.id.zoomView);
		// The served picture must come out with an intrinsic width of 40 * 3 = 120.
		assertEquals(40 * 3, zoom.getDrawable().getIntrinsicWidth());
	}

	@Test
	public void commentsAreNumberedByFloorAndTheBackImageFinishes() throws Exception {
		Intent intent = new Intent().putExtra("commenturl", "http://www.qiushibaike.com/comments/5");
		ActivityController<CommentActivity> controller = Robolectric.buildActivity(CommentActivity.class, intent).setup();
		Activity activity = controller.get();
		ListView list = (ListView) activity.findViewById(R.id.lstHistoryAccount);
		final ListAdapter adapter = list.getAdapter();
		// The adapter fills only once the comment fetch has finished on another thread.
		Idle.until(new Callable<Boolean>() {
			public Boolean call() {
				return adapter.getCount() > 0;
			}
		});
		assertEquals(2, adapter.getCount());
		// Each name is prefixed with its floor, so list position i shows floor i + 1.
		assertEquals("1楼糗友：北极熊", ((Comment) adapter.getItem(0)).getName());
		assertEquals("我都看到了", ((Comment) adapter.getItem(0)).getContent());
		assertEquals("2楼糗友：企鹅", ((Comment) adapter.getItem(1)).getName());

		// A second page whose second comment has no name must get the anonymous label instead.
		Intent anonymous = new Intent().putExtra("commenturl", "http://www.qiushibaike.com/comments/1");
		final ListAdapter second = ((ListView) Robolectric.buildActivity(CommentActivity.class, anonymous)
				.setup().get().findViewById(R.id.lstHistoryAccount)).getAdapter();
		Idle.until(new Callable<Boolean>() {
			public Boolean call() {
				return second.getCount() > 0;
			}
		});
		assertEquals("2楼匿名糗友", ((Comment) second.getItem(1)).getName());

		activity.findViewById(R.id.backcc).performClick();
		assertTrue(activity.isFinishing());
		// The private executorService is read by reflection, and destroying the activity after the
		// back tap must shut it down.
		ExecutorService pool = ReflectionHelpers.getField(activity, "executorService");
		controller.pause().stop().destroy();
		assertTrue(pool.isShutdown());
	}

	@Test
	public void aPostedJokeReachesTheSiteAndAFailedPostSaysSo() throws Exception {
		Activity activity = Robolectric.buildActivity(FaBiaoActivity.class).setup().get();
		EditText content = (EditText) activity.findViewById(R.id.fb_neilong);
		EditText email = (EditText) activity.findViewById(R.id.fb_email);
		EditText tags = (EditText) activity.findViewById(R.id.fb_biaoqian);
		content.setText("今天遇到一件好笑的事");
		email.setText("poster@mail.example");
		tags.setText("日常");
		// A good post shows the success toast and clears content and tags, but keeps the email for
		// the next post.
		activity.findViewById(R.id.fb_sumbit).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("糗事发表成功"));
		assertEquals("", content.getText().toString());
		assertEquals("", tags.getText().toString());
		assertEquals("poster@mail.example", email.getText().toString());

		// Reading page 1 back puts the new joke first, with its author taken from the email before
		// the @ and its title taken from the tags.
		CaoDanGather gather = new CaoDanGather();
		gather.execute("http://www.jokes.example/?page=1");
		Content first = gather.getContents().get(0);
		assertEquals("今天遇到一件好笑的事", first.getContents());
		assertEquals("poster", first.getAuthor());
		assertEquals("日常", first.getTitle());

		// Whitespace-only content doesn't get the short-text hint; it ends with the failure toast
		// instead.
		content.setText("      ");
		activity.findViewById(R.id.fb_sumbit).performClick();
		assertEquals("火星出差中...稍后再来。。。", ShadowToast.getTextOfLatestToast());
	}
}
