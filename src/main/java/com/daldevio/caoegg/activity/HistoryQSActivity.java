/*
 * Reads the date from the starting intent, queries the DatabaseService for the qsbk rows of that
 * date and hands them, with the ListView and the same service, to a ShouCangAdapter. All the work
 * happens once in onCreate.
 */
package com.daldevio.caoegg.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import com.daldevio.caoegg.R;
import com.daldevio.caoegg.entity.Content;
import com.daldevio.caoegg.sql.DatabaseService;

import java.util.List;

/**
 * Lists the qsbk rows of the date passed in the "date" extra.
 */
public class HistoryQSActivity extends Activity {
	private DatabaseService mDatabaseService;
	private ListView viewBookList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.history_list);
		mDatabaseService = new DatabaseService(this);
		// getExtras() is used without a null check, so the activity must be started with an extras
		// bundle that holds "date", as the archive screen does.
		String date = getIntent().getExtras().getString("date");

		viewBookList = (ListView) findViewById(R.id.lstHistoryAccount);
		// The date is bound as a query argument, and the _id order puts the first stored row
		// first, as ScreensTest expects.
		List<Content> contentsData = mDatabaseService.getQueryContentList(
				"select * from qsbk where date = ? order by _id", new String[] { date });
		viewBookList.setAdapter(new ShouCangAdapter(this, viewBookList, contentsData,
				mDatabaseService));
	}
}
