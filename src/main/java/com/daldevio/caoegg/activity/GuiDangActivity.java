/*
 * Lists archive entries read synchronously from DatabaseService under the key "qsbk", one row per
 * date with its count. Tapping a row opens HistoryQSActivity with that date in the "date" extra. A
 * fixed headad header view sits above the rows.
 */
package com.daldevio.caoegg.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.daldevio.caoegg.Constans;
import com.daldevio.caoegg.R;
import com.daldevio.caoegg.entity.GuiDang;
import com.daldevio.caoegg.sql.DatabaseService;

import java.util.ArrayList;
import java.util.List;

public class GuiDangActivity extends Activity {
	private DatabaseService mDatabaseService;
	private ListView viewBookList;
	
	private List<GuiDang> contentsData = new ArrayList<GuiDang>();
	
	private GuidangAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guidang_list_activity);		
		mDatabaseService = new DatabaseService(this);
		// The header is added before setAdapter, which addHeaderView requires on older platform
		// versions.
		addAdview();
		
		viewBookList = (ListView) findViewById(R.id.lstHistoryAccount);
		// Read on the UI thread in onCreate. The list is loaded once and is not refreshed when the
		// user returns to this screen.
		contentsData=mDatabaseService.getGuiDangList("qsbk");
		adapter = new GuidangAdapter(this,contentsData);
		viewBookList.setAdapter(adapter);
		
	}
	private void addAdview(){
		((ListView) findViewById(R.id.lstHistoryAccount)).addHeaderView(LayoutInflater.from(this)
				.inflate(R.layout.headad, null));
	}
	/**
	 * Works like CommentAdapter but for GuiDang entries. Positions here are adapter positions,
	 * while the ListView's own positions are shifted by one because of the header.
	 */
	class GuidangAdapter extends BaseAdapter{
		private LayoutInflater mInflater;  
		private Context mContext;	
		private String TAG = "jack";
		private List<GuiDang> cmsData ;
		
		public  GuidangAdapter(Context context,List<GuiDang> cm){  
			mContext = context;
			mInflater =  LayoutInflater.from(context);
			cmsData = cm;
		}
		
		@Override
		public int getCount() {	
			return cmsData.size();
		}
		@Override
		public Object getItem(int arg0) {	
			if(arg0 >= getCount()){
				return null;
			}else{
				return cmsData.get(arg0);
			}	
		}
		@Override
		public long getItemId(int arg0) {		
			return arg0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
			// Constans.getGuidang returns the same layout in day and night mode.
			convertView = mInflater.inflate(Constans.getGuidang(),null);
			}
			GuiDang cc = cmsData.get(position);
			// Captured as final so the listener built for this row carries its own date. Each
			// getView replaces the listener, so a recycled view takes the date of its new row.
			final String date = cc.getDate();
			convertView.setTag(position);
		
			TextView date_g = (TextView)convertView.findViewById(R.id.date_g);
			TextView count_g = (TextView)convertView.findViewById(R.id.count_g);
			date_g.setText(date);
			count_g.setText(cc.getCount() + "条糗事  >>");			
			convertView.setClickable(true);
		    convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent=new Intent(mContext,HistoryQSActivity.class);
					Bundle b=new Bundle();
					b.putString("date",date);
					intent.putExtras(b);
					mContext.startActivity(intent);
				}
			});               
			return convertView;
		}
		
		public List<GuiDang> getCmsData() {
			return cmsData;
		}
		public void setCmsData(List<GuiDang> cmsData) {
			this.cmsData = cmsData;
		}
	}
}
