/*
 * Adapts a list of Comment objects to list rows. Each row uses the day or night comment layout
 * chosen by Constans and shows the comment text, parsed as HTML, and the author name. The list is
 * held by reference and replaced through setCmsData, after which the caller must call
 * notifyDataSetChanged.
 */
package com.daldevio.caoegg.activity;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daldevio.caoegg.Constans;
import com.daldevio.caoegg.R;
import com.daldevio.caoegg.entity.Comment;

import java.util.List;

public class CommentAdapter extends BaseAdapter {

	private LayoutInflater mInflater;  
	private Context mContext;	
	private String TAG = "jack";
	private List<Comment> cmsData ;
	
	public  CommentAdapter(Context context,List<Comment> cm){  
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
		// Returns null for positions at or past the end. A negative position goes to the list and
		// throws.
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
			// Recycled rows keep the layout they were inflated with, so a night-mode change
			// affects only newly inflated rows.
			convertView = mInflater.inflate(Constans.getCommnet(),null);
		}
		final Comment cc = cmsData.get(position);		
		convertView.setTag(position);
		TextView  sComment = (TextView)convertView.findViewById(R.id.comment_1);	
		TextView  sname = (TextView)convertView.findViewById(R.id.name_1);			
		sComment.setText(Html.fromHtml(cc.getContent()));
		sname.setText(cc.getName());


		return convertView;
	}
	public List<Comment> getCmsData() {
		return cmsData;
	}
	public void setCmsData(List<Comment> cmsData) {
		this.cmsData = cmsData;
	}

 }
