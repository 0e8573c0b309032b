/*
 * Checks Qiushibaike and CaoDanGather against the local JokeSite server. execute parses one
 * listing page, and onekeyLoad follows next-page addresses until none remains or five pages are
 * read. Each test starts from the 25 seeded jokes unless it adds more.
 */
package com.daldevio.caoegg.gather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.daldevio.caoegg.entity.Content;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jokesite.JokeSite;

@RunWith(RobolectricTestRunner.class)
public class GatherTest {

	@Before
	public void setUp() throws Exception {
		// Reseeds the joke store on every call, so jokes added by one test are gone in the next.
		JokeSite.start();
	}

	@Test
	public void qiushibaikeReadsItemsAndFollowsItsNextLinksToTheLastPage() {
		Qiushibaike qs = new Qiushibaike();
		qs.execute("http://www.qiushibaike.com/");
		assertEquals(JokeSite.PAGE_SIZE, qs.getContents().size());
		assertEquals("http://www.qiushibaike.com/8hr/page/2", qs.getNextP());
		Content second = qs.getContents().get(1);
		assertEquals("大熊", second.getAuthor());
		assertEquals("http://www.qiushibaike.com/ooxx/pic-2.png", second.getPicurl());
		assertEquals("http://www.qiushibaike.com/comments/2", second.getPinglunurl());
		assertEquals("0", second.getPinglun());

		Qiushibaike all = new Qiushibaike();
		all.onekeyLoad("http://www.qiushibaike.com/");
		// The 25 seeded jokes make pages of 10, 10 and 5; the third has no next link, so getNextP
		// ends null.
		assertEquals(25, all.getContents().size());
		assertNull(all.getNextP());
	}

	@Test
	public void aOneKeyLoadStopsAfterFivePages() {
		// 25 seeded plus 40 added gives 65 jokes over seven pages, so the five-page limit stops
		// the load first.
		for (int i = 0; i < 40; i++) {
			JokeSite.add("a" + i, "c", "joke " + i);
		}
		Qiushibaike qs = new Qiushibaike();
		qs.onekeyLoad("http://www.qiushibaike.com/");
		assertEquals(5 * JokeSite.PAGE_SIZE, qs.getContents().size());
		assertEquals("http://www.qiushibaike.com/8hr/page/6", qs.getNextP());

		CaoDanGather cd = new CaoDanGather();
		// Starting at page 2, the five pages read are 2 to 6, so the next address names page 7 on
		// the other host.
		cd.onekeyLoad("http://www.jokes.example/?page=2");
		assertEquals(5 * JokeSite.PAGE_SIZE, cd.getContents().size());
		assertEquals("http://www.humor-site.example/?page=7", cd.getNextP());
	}

	@Test
	public void theNextListingPageIsTheAddressNumberPlusOne() {
		CaoDanGather cd = new CaoDanGather();
		cd.execute("http://www.jokes.example/?page=12");
		// Page 12 lies past the seeded jokes and is empty, yet the next address still counts on
		// from 12.
		assertEquals(0, cd.getContents().size());
		assertEquals("http://www.humor-site.example/?page=13", cd.getNextP());
	}
}
