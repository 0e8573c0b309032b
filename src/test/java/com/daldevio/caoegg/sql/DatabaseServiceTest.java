/*
 * Exercises DatabaseService on a Robolectric SQLite database: rows go in through insert and come
 * back as Content, MeiZi and GuiDang lists or as counts. The tests pin the rules the service
 * keeps: md5key may not repeat in a table, date bounds are inclusive, delete drops a day and every
 * earlier one, and DBHelper seeds the picture table from meizi.txt and rebuilds it on upgrade.
 */
package com.daldevio.caoegg.sql;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.daldevio.caoegg.entity.Content;
import com.daldevio.caoegg.entity.GuiDang;
import com.daldevio.caoegg.entity.MeiZi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatabaseServiceTest {

	private DatabaseService db;

	@Before
	public void setUp() {
		db = new DatabaseService(RuntimeEnvironment.getApplication());
	}

	/**
	 * Fills the columns the tests read back. Returns the new row id, or -1 when the key repeats,
	 * as refusesARepeatedKey expects.
	 */
	private long insert(String table, String date, String key) {
		ContentValues values = new ContentValues();
		values.put("date", date);
		values.put("title", "title " + key);
		values.put("contents", "text " + key);
		values.put("author", "author " + key);
		values.put("md5key", key);
		values.put("commenturl", "http://www.qiushibaike.com/comments/" + key);
		return db.insert(values, table);
	}

	/**
	 * Orders by _id so rows come back in insert order.
	 */
	private List<Content> day(String table, String date) {
		return db.getQueryContentList("select * from " + table + " where date = ? order by _id",
				new String[] { date });
	}

	@Test
	public void storesReadsAndDeletesRows() {
		insert("qsbk", "2026-12-01", "a");
		insert("qsbk_sc", "2026-12-01", "b");
		List<Content> rows = day("qsbk", "2026-12-01");
		assertEquals(1, rows.size());
		Content c = rows.get(0);
		assertEquals("title a", c.getTitle());
		assertEquals("text a", c.getContents());
		assertEquals("author a", c.getAuthor());
		assertEquals("a", c.getMd5key());
		assertEquals("http://www.qiushibaike.com/comments/a", c.getPinglunurl());

		// qsbk and qsbk_sc are separate tables: the qsbk_sc row shows up only there, and
		// deleteScById removes it by its _id.
		int scId = day("qsbk_sc", "2026-12-01").get(0).getId();
		db.deleteScById(scId);
		assertEquals(0, day("qsbk_sc", "2026-12-01").size());

		List<MeiZi> meizi = db.getMeiZiList("select * from qsbk_meizi order by _id", null);
		assertEquals(db.getCountMeizi(), meizi.size());
		assertEquals("http://www.humor-site.example/ooxx/pic-3.png", meizi.get(0).getPicurl());
	}

	@Test
	public void refusesARepeatedKey() {
		assertEquals(true, insert("qsbk", "2026-12-01", "same") > 0);
		// The same key on another day still gives -1, so uniqueness rests on md5key alone.
		assertEquals(-1, insert("qsbk", "2026-12-02", "same"));
	}

	@Test
	public void deletesOnOrBeforeADayAndCountsAnInclusiveRange() {
		insert("qsbk", "2026-11-30", "1");
		insert("qsbk", "2026-12-01", "2");
		insert("qsbk", "2026-12-02", "3");
		insert("qsbk", "2026-12-03", "4");
		// Dates are ISO text, so the bounds compare as strings; both ends count, giving the 12-01
		// and 12-02 rows.
		assertEquals(2, db.getCount(new String[] { "2026-12-01", "2026-12-02" }, "qsbk"));

		// Removes 11-30 and 12-01, leaving the lower range empty while 12-02 and 12-03 remain.
		db.delete("2026-12-01", "qsbk");
		assertEquals(0, db.getCount(new String[] { "2026-11-30", "2026-12-01" }, "qsbk"));
		assertEquals(2, db.getCount(new String[] { "2026-12-02", "2026-12-03" }, "qsbk"));
	}

	@Test
	public void archivesOneRowPerDateWithItsCount() {
		insert("qsbk", "2026-12-01", "1");
		insert("qsbk", "2026-12-01", "2");
		insert("qsbk", "2026-12-02", "3");
		List<GuiDang> list = db.getGuiDangList("qsbk");
		assertEquals(2, list.size());
		for (GuiDang gd : list) {
			assertEquals(gd.getDate().equals("2026-12-01") ? 2 : 1, gd.getCount());
		}
	}

	@Test
	public void seedsPicturesWithoutTheFirstLineAndReseedsOnUpgrade() {
		DBHelper helper = new DBHelper(RuntimeEnvironment.getApplication());
		// The first line of meizi.txt is not stored, hence the minus one; no stored picurl may
		// start with '#'.
		int seeded = helper.getFromAssets("meizi.txt").size() - 1;
		assertEquals(seeded, db.getCountMeizi());
		assertEquals(0, db.getMeiZiList("select * from qsbk_meizi where picurl like '#%'", null).size());

		insert("qsbk", "2026-12-01", "1");
		ContentValues values = new ContentValues();
		values.put("picurl", "http://www.humor-site.example/ooxx/extra.png");
		values.put("date", "2026-12-01");
		values.put("md5key", "extra");
		db.insert(values, "qsbk_meizi");
		SQLiteDatabase sqlite = helper.getWritableDatabase();
		// Upgrading from 2 to 3 empties qsbk, checked over a range wide enough for any date. It
		// also reseeds the pictures, so the extra row is gone and the count matches the seed
		// again.
		helper.onUpgrade(sqlite, 2, 3);
		assertEquals(0, db.getCount(new String[] { "0000", "9999" }, "qsbk"));
		assertEquals(seeded, db.getCountMeizi());
	}
}
