/*
 * Holds app-wide settings and a night-mode flag. Each getter maps that flag to the day or night
 * layout resource for a screen or list row.
 */
package com.daldevio.caoegg;


public class Constans {
	public  static  String TAG="DianDongDemo";
	public static  String AppSec="YOUR_APP_SECRET";
	public static boolean DEBUG = true;
	/**
	 * Every getter below reads this flag on each call, so layouts inflated after a change use the
	 * other theme while views already inflated keep theirs.
	 */
	public static boolean isNight=false;
	
	public static int vlist_day=R.layout.vlist2;
	public static int vlist_night=R.layout.vlist_night;
	public static String mApkDownloadUrl="";
	
	public static int getListFoot(){
		if(isNight)
			return R.layout.list_night_footer;
		else
			return R.layout.list_footer;
	}
	public static int getVlist(){
		if(isNight)
			return vlist_night;
		else
			return vlist_day;
	} 
	
	public static int getLoadMore(){
		if(isNight)
			return R.layout.loadmore_night;
		else
			return R.layout.loadmore;
	}
	public static int getMainList(){
		if(isNight)
			return R.layout.history_account_activity_night;
		else
			return R.layout.history_account_activity;
	}

	public static int getCommnet(){
		if(isNight)
			return R.layout.comment_night;
		else
			return R.layout.comment;
	}
	
	/**
	 * Returns guidanglist in either mode.
	 */
	public static int getGuidang(){
		if(isNight)
			return R.layout.guidanglist;
		else
			return R.layout.guidanglist;
	}
	

	public static int getCommnetList(){
		if(isNight)
			return R.layout.comment_list_night;
		else
			return R.layout.comment_list;
	}
	
}
