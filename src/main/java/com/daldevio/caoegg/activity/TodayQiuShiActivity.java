/*
 * Shows today's jokes from the local qsbk table in a ListView and fills that table by scraping a
 * paged site on a pool of three threads. On create it reads today's rows; if there are none, it
 * shows a spinner and submits a fetch. Tapping the list footer fetches the next page through
 * QiuShiThread, and a long press runs a bulk load through QiuShiOneKeyThread. Both workers
 * overwrite contentsData and page, then post to handler, which hands the list to the adapter on
 * the main thread and restores the footer. Menu items rebuild the views for day or night layouts,
 * and back must be pressed twice to exit.
 */
package com.daldevio.caoegg.activity;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.daldevio.caoegg.Constans;
import com.daldevio.caoegg.R;
import com.daldevio.caoegg.entity.Content;
import com.daldevio.caoegg.entity.MeiZi;
import com.daldevio.caoegg.gather.CaoDanGather;
import com.daldevio.caoegg.gather.CaoDanMeizi;
import com.daldevio.caoegg.sql.DatabaseService;
import com.daldevio.caoegg.util.Tools;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.NotificationType;
import com.umeng.fb.UMFeedbackService;
import com.umeng.update.UmengUpdateAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 最新糗事
 * 
 */
public class TodayQiuShiActivity extends ListActivity implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	// 日间模式
	public static final int RIJIAN_ID = 875;
	// 夜间模式
	public static final int YEJIAN_ID = 876;

	private ProgressDialog progressDialog;

	// 在返回键退出之前按两次点击返回键的判断//
	private static Boolean isExit = false;
	/**
	 * The static flags are shared by every instance of this activity in the process.
	 */
	private static Boolean hasTask = false;

	private static final int THREADPOOL_SIZE = 3;

	// 定义多线程
	private ExecutorService executorService;

	Timer tExit = new Timer();
	/**
	 * The task ends the two-second exit window and marks itself as having run. A TimerTask can be
	 * scheduled only once, which is why onKeyDown schedules it only while hasTask is still false.
	 */
	TimerTask task = new TimerTask() {
		@Override
		public void run() {
			isExit = false;
			hasTask = true;
		}
	};

	// 数据库操作
	private DatabaseService mDatabaseService;

	private View headadView;

	private LinearLayout list_footer;

	private TextView tv_msg;

	private LinearLayout loading;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Constans.getMainList());

		// 初始化得到数据库操作
		mDatabaseService = new DatabaseService(this);

		// Page fetches run on these three workers; onDestroy shuts the pool down.
		executorService = Executors.newFixedThreadPool(THREADPOOL_SIZE);
		// 初始化数据
		setUpViews();

		// 初始化块动作监听
		setUpListeners();

		addAdview();

		new Thread(new Runnable() {
			public void run() {
				System.out.println("running");
				UmengUpdateAgent.update(getParent());

				MobclickAgent.updateOnlineConfig(TodayQiuShiActivity.this);

			}
		}).start();

		// 抓取前两页美女图片并存入数据库
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Pages 1 and 2 are scraped. An insert that throws is logged and the loop
				// continues with the next picture.
				for (int i = 1; i <= 2; i++) {
					System.out.println("running2");
					CaoDanMeizi cd = new CaoDanMeizi();
					List<MeiZi> mzs = cd
							.execute("http://www.jokes.example/ooxx/page-" + i);
					for (MeiZi cc : mzs) {
						ContentValues insertItem = new ContentValues();
						insertItem.put("picurl", cc.getPicurl());
						insertItem.put("date", Tools.getToday());
						insertItem.put("md5key", cc.getMd5key());
						try {
							mDatabaseService.insert(insertItem, "qsbk_meizi");
						} catch (Exception e) {
							Log.i("jack", "重复的数据:" + e.getMessage());
						}
					}
				}
			}
		}).start();

		// 友盟的反馈
		UMFeedbackService.enableNewReplyNotification(this,
				NotificationType.AlertDialog);
	}

	private void addAdview() {
		// onResume calls this again: a banner is added only to a list that has no header yet, so
		// one start adds one, and the list re-inflated by a day/night switch gets its own.
		if (viewBookList.getHeaderViewsCount() == 0) {
			headadView = LayoutInflater.from(this).inflate(R.layout.headad, null);
			viewBookList.addHeaderView(headadView);
		}
	}

	/**
	 * setUpViews reassigns this on every layout switch, so it always points at the list in the
	 * current content view.
	 */
	ListView viewBookList;

	/**
	 * 初始化控件内容
	 */
	private void setUpViews() {
		viewBookList = (ListView) findViewById(R.id.lstHistoryAccount);
		// list底部加载内容

		list_footer = (LinearLayout) LayoutInflater.from(this).inflate(
				Constans.getListFoot(), null);

		tv_msg = (TextView) list_footer.findViewById(R.id.tv_msg);
		loading = (LinearLayout) list_footer.findViewById(R.id.loading);

		tv_msg = (TextView) list_footer.findViewById(R.id.tv_msg);
		loading = (LinearLayout) list_footer.findViewById(R.id.loading);

		// 将FooterView对象添加到ListView的底部

		viewBookList.addFooterView(list_footer);

		// 第一次加载数据
		// 组装数据
		contentsData = getTodayDataBySql();

		progressDialog = new ProgressDialog(this);
		// When today has no rows, a fetch is submitted and the table is read again straight away;
		// the handler replaces the adapter's list once the worker finishes. contentCount is only
		// updated in the else branch.
		if (contentsData == null || contentsData.size() == 0) {
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setTitle("请稍等");
			progressDialog.setMessage("正在读取数据……");
			executorService.submit(new QiuShiThread());
			progressDialog.show();
			contentsData = getTodayDataBySql();
		} else {
			contentCount = contentsData.size();
		}

		adapter = new ShouCangAdapter(this, viewBookList, contentsData,
				mDatabaseService);

		viewBookList.setAdapter(adapter);
		// change stays true until the first day/night switch. With more than one stored row, the
		// list opens scrolled to position contentCount, near the end of what is already stored,
		// instead of at the top.
		if (contentCount > 1 && change) {
			viewBookList.setSelection(contentCount);
		}

	}

	// 存储这一次的数据大小
	private int contentCount;

	private List<Content> contentsData = new ArrayList<Content>();

	ShouCangAdapter adapter;

	private final String firstPage = "http://www.jokes.example/?page=1";

	private String page = "http://www.jokes.example/?page=1";
	// 往上刷新时的上一页，避免出错后恢复用的东东
	private String prePage = "http://www.jokes.example/?page=1";

	private boolean kuguo = true;

	private boolean change = true;

	/**
	 * 初始化监听器。
	 */
	private void setUpListeners() {
		viewBookList.setOnItemClickListener(this);
		viewBookList.setOnItemLongClickListener(this);
		// 加载更多在这里
		tv_msg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i("jack", "查看更多:" + page);
				executorService.submit(new QiuShiThread());
				tv_msg.setVisibility(View.GONE);
				loading.setVisibility(View.VISIBLE);
			}
		});
		// 一键更新
		tv_msg.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				Log.i("jack", "一键更新:" + page);
				Toast.makeText(TodayQiuShiActivity.this,
						"开启一键更新，阁下的网速要给力哇，不然很慢的哦", Toast.LENGTH_LONG)
						.show();
				executorService.submit(new QiuShiOneKeyThread());
				tv_msg.setVisibility(View.GONE);
				loading.setVisibility(View.VISIBLE);
				return true;
			}
		});

	}

	// 下拉刷新动作完毕
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// what 5 is posted by getData and onekeyload when a fetch throws, and it only shows a
			// toast. Any other message, including the default what 0 from the worker threads,
			// pushes contentsData into the adapter, dismisses the spinner and restores the footer.
			// A failed fetch posts 5 and then the worker's normal message, so the footer is still
			// restored.
			if (msg.what == 5) {
				Toast.makeText(TodayQiuShiActivity.this, "火星出差中。。。地球的朋友们，有什么要捎的东西吗?",
						Toast.LENGTH_SHORT).show();
			} else {
				adapter.setContentsData(contentsData);
				adapter.notifyDataSetChanged();
				if (null != progressDialog) {
					progressDialog.dismiss();
				}
				loading.setVisibility(View.GONE);
				tv_msg.setVisibility(View.VISIBLE);
			}
		}

	};

	// 刷新列表子线程
	class QiuShiThread implements Runnable {
		@Override
		public void run() {
			// The completion message is sent whether or not the refresh succeeded.
			refreshList();
			Message msg = handler.obtainMessage();
			handler.sendMessage(msg);
		}
	};

	// 一键更新子线程
	class QiuShiOneKeyThread implements Runnable {
		@Override
		public void run() {
			onekeyload();
			Message msg = handler.obtainMessage();
			handler.sendMessage(msg);
		}
	};

	/**
	 * A null page means the last fetch found no next page; rolling back to prePage makes the next
	 * tap fetch that page again. Any exception rolls back the same way.
	 */
	private void refreshList() {
		try {
			if (page == null) {
				Toast.makeText(this, "火星出差中...稍后回来哦O(∩_∩)O~",
						Toast.LENGTH_SHORT).show();
				page = prePage;
			} else {
				// 老老实实执行
				contentsData = getData();
			}
		} catch (Exception e) {
			page = prePage;
		}
	}

	/**
	 * 获取数据，从网页抓取后存入数据库，再读出今天的数据。
	 */
	private List<Content> getData() {
		// prePage keeps the page about to be fetched, so a failure can roll back to it.
		if (page != null) {
			prePage = page;
		}
		int insertNum = 0;
		Log.d("dev debug", "query history account");
		try {
			CaoDanGather cg = new CaoDanGather();
			cg.execute(page);

			List<Content> list = cg.getContents();
			for (Content cc : list) {
				ContentValues insertItem = new ContentValues();
				insertItem.put("title", cc.getTitle());
				insertItem.put("contents", cc.getContents());
				insertItem.put("picurl", cc.getPicurl());
				insertItem.put("md5key", cc.getMd5key());
				insertItem.put("date", Tools.getToday());
				insertItem.put("comment", cc.getPinglun());
				insertItem.put("commenturl", cc.getPinglunurl());
				insertItem.put("author", cc.getAuthor());
				try {
					// A positive row index counts as a new row. An insert that throws is logged as
					// a duplicate and not counted.
					long index = mDatabaseService.insert(insertItem, "qsbk");
					if (index > 0) {
						insertNum++;
					}
				} catch (Exception e) {
					Log.i("jack", "重复的数据:" + e.getMessage());
				}
			}

			Log.i("page", "page1:" + page);
			Log.i("page", "insertNum:" + insertNum);

			// If the page had items but none were new and a next page exists, the method recurses
			// on it. For example, if page 1 yields 20 items that are all already stored, insertNum
			// stays 0 and page 2 is fetched; if page 2 adds 3 rows, the recursion stops and
			// today's rows are read.
			page = cg.getNextP();
			// 本页有内容但没有新数据时继续抓下一页；空页说明已到最后一页，停止
			if (insertNum == 0 && page != null && list.size() > 0) {
				Log.i("page", "page2:" + page);
				return getData();
			}
		} catch (Exception e) {
			// On failure page returns to the page that failed, the toast goes through the handler,
			// and today's stored rows are still returned.
			page = prePage;
			// 在子线程中运行，提示交给主线程显示
			handler.sendEmptyMessage(5);
		}
		return getTodayDataBySql();
	}

	// 获取今天的数据
	private List<Content> getTodayDataBySql() {
		// 获取数据库中的内容
		StringBuilder selectBuilder = new StringBuilder();
		// Selects all rows stamped with today's date, ordered by _id.
		selectBuilder.append("select * from ").append("qsbk");
		selectBuilder.append(" where ").append("date").append("= ?");
		selectBuilder.append(" order by ").append("_id");
		return mDatabaseService.getQueryContentList(selectBuilder.toString(),
				new String[] { Tools.getToday() });
	}

	// 插入数据
	private List<Content> insertData(List<Content> queryContentList) {
		// 获取数据库中的内容
		StringBuilder selectBuilder = new StringBuilder();
		selectBuilder.append("select * from ").append("qsbk");
		selectBuilder.append(" where ").append("date").append("= ?");
		selectBuilder.append(" order by ").append("_id");
		// Every gathered item is stamped with today's date and inserted; failures are logged and
		// skipped. The returned list comes from the same query as getTodayDataBySql.
		for (Content cc : queryContentList) {
			ContentValues insertItem = new ContentValues();
			insertItem.put("title", cc.getTitle());
			insertItem.put("contents", cc.getContents());
			insertItem.put("picurl", cc.getPicurl());
			insertItem.put("md5key", cc.getMd5key());
			insertItem.put("date", Tools.getToday());
			insertItem.put("comment", cc.getPinglun());
			insertItem.put("commenturl", cc.getPinglunurl());
			insertItem.put("author", cc.getAuthor());
			try {
				mDatabaseService.insert(insertItem, "qsbk");
			} catch (Exception e) {
				Log.i("jack", "重复的数据:" + e.getMessage());
			}
		}
		return mDatabaseService.getQueryContentList(selectBuilder.toString(),
				new String[] { Tools.getToday() });
	}

	// 进行一键更新
	private void onekeyload() {
		// 一键更新
		try {
			// The bulk load starts at the current page. On success contentsData is replaced and
			// page moves to the gatherer's next page; on an exception both stay unchanged.
			CaoDanGather qs = new CaoDanGather();
			qs.onekeyLoad(page);

			contentsData = insertData(qs.getContents());
			page = qs.getNextP();
		} catch (Exception e) {
			// 在子线程中运行，提示交给主线程显示
			handler.sendEmptyMessage(5);
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The first press removes qsbk records through delete with Tools.getLast21Day(), opens
			// the exit window and shows a toast. A second press while isExit is still true
			// finishes the activity and ends the process with System.exit(0).
			if (!isExit) {
				mDatabaseService.delete(Tools.getLast21Day(), "qsbk");
				isExit = true;
				Toast.makeText(this, "再按一次退出草蛋神器", Toast.LENGTH_SHORT).show();
				if (!hasTask) {
					tExit.schedule(task, 2000);
				}
			} else {

				finish();
				System.exit(0);
			}
		}
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		addAdview();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// shutdown stops new submissions, but an already submitted fetch still runs and may post
		// to handler afterwards.
		executorService.shutdown();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {

		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

	}

	@Override
	public boolean onCreateOptionsMenu(Menu aMenu) {
		super.onCreateOptionsMenu(aMenu);

		aMenu.add(Menu.NONE, RIJIAN_ID, Menu.NONE, "日间模式");
		aMenu.add(Menu.NONE, YEJIAN_ID, Menu.FIRST, "夜间模式");

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem aMenuItem) {

		switch (aMenuItem.getItemId()) {
		// change is set to false so setUpViews does not jump the selection. The footer must be
		// removed from the old ListView while viewBookList still points to it. setUpViews then
		// finds the new list, adds the footer again, rereads today's rows and creates a new
		// adapter, and setUpListeners attaches the footer listeners to the new footer views.
		case RIJIAN_ID:
			Constans.isNight = false;
			change = false;
			setContentView(Constans.getMainList());
			viewBookList.removeFooterView(list_footer);
			setUpViews();
			setUpListeners();
			break;
		// Same rebuild as day mode, with the night flag set so Constans supplies the night
		// layouts.
		case YEJIAN_ID:
			Constans.isNight = true;
			change = false;
			setContentView(Constans.getMainList());
			viewBookList.removeFooterView(list_footer);
			setUpViews();
			setUpListeners();
			break;
		}
		return super.onOptionsItemSelected(aMenuItem);
	}
}
