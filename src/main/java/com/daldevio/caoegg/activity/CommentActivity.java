/*
 * Shows the comments for the URL given in the "commenturl" extra. onCreate shows a progress dialog
 * and submits a task to a two-thread pool, which fetches the list with Qiushibaike.getCommentList
 * and then messages the handler. The handler, on the main thread, dismisses the dialog and puts
 * the result into the adapter. The pool is shut down in onDestroy.
 */
package com.daldevio.caoegg.activity;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.daldevio.caoegg.Constans;
import com.daldevio.caoegg.R;
import com.daldevio.caoegg.entity.Comment;
import com.daldevio.caoegg.gather.Qiushibaike;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CommentActivity extends ListActivity implements AbsListView.OnScrollListener {	
	private ListView viewBookList;
	
	/**
	 * Reassigned on the worker thread and read by the handler after the message arrives. The
	 * adapter keeps the initial empty list until setCmsData runs.
	 */
	private List<Comment> cmsData = new ArrayList<Comment>();
	private CommentAdapter ccAdapter;
	
	private ProgressDialog dialog;	
	
	private View bottomView;
	
	private String url;
	
	private static int THREADPOOL_SIZE = 2;
	private ExecutorService executorService;  


	private ImageView back;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Called before super.onCreate and setContentView, since window features must be requested
		// before content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(Constans.getCommnetList());
		Intent i = getIntent();
		// Throws NullPointerException if the activity is started without extras.
		url = i.getExtras().getString("commenturl");
		executorService = Executors.newFixedThreadPool(THREADPOOL_SIZE);
	        		
		
		dialog = new ProgressDialog(this); 
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);      
        dialog.setTitle("请稍等");   
        dialog.setMessage("正在读取数据……");       
        executorService.submit(new QiuShiCommentThread());
        // Submitting before the dialog is shown and the adapter is created is still safe, because
        // the handler runs on the main thread and its message waits until onCreate has returned.
        dialog.show();
		
		ccAdapter = new CommentAdapter(this, cmsData);
		viewBookList = (ListView) findViewById(R.id.lstHistoryAccount);  
		viewBookList.setAdapter(ccAdapter);
		viewBookList.setOnScrollListener(this);
		
		back = (ImageView)findViewById(R.id.backcc);
		back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}	
	
	class QiuShiCommentThread implements Runnable {
		@Override
		public void run() {
			Qiushibaike qs = new Qiushibaike();
	        cmsData=qs.getCommentList(url);
			Message msg = handler.obtainMessage();		
			handler.sendMessage(msg);			
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// Sends what=0, which takes the handler's normal branch: the dialog is dismissed and
			// the current list is shown before finishing.
			handler.sendEmptyMessage(0);
			finish();
		}
		return false;
	}
	
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// 5 shows a network-error toast. Any other value dismisses the dialog and refreshes
			// the adapter with cmsData.
			if(msg.what==5){
				dialog.dismiss();
				Toast.makeText(CommentActivity.this, "网络异常...请稍后重试", Toast.LENGTH_SHORT).show();
			}
			else{
				dialog.dismiss();
				ccAdapter.setCmsData(cmsData);
				ccAdapter.notifyDataSetChanged();
			}
		}
	};
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Umeng analytics session tracking, paired with onPause.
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
		// shutdown stops new tasks but does not interrupt a fetch that is already running.
		executorService.shutdown();
	}
			
}
