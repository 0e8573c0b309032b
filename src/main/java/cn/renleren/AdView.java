package cn.renleren;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;

import org.json.JSONException;
import org.json.JSONObject;

public class AdView extends WebView {


	ConnectThread thread;
	public static final int View_Update = 1;
	public static final int View_setSize = 2;
	public static final int View_setFull = 3;

	public static final String Json_ad_show = "ad_width";
	public static final String Json_link = "link";
	public static final String Json_type = "type";
	public static final String Json_notic = "notice_url";
	public static final String Json_js = "html";
	public static final String Json_height = "ad_height";

	int ad_show;
	String link;
	
	
	String notic_url;

	int ad_height = 50;
	String js;
	String type;
	JSONObject jsonObject;

	Context context;

	boolean frist = false;

	AppConnect appConnect;

	boolean isFull = false;
	
	int threadTime = 30;
	

	ImageButton imageButton;

	FullAdView fullAdView;

	
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			if (msg.what == View_Update) {				
				updateWebView();
			} else if (msg.what == View_setSize) {
					setSize(ad_show, ad_height);
			} else if (msg.what == 11) {

			} else if (msg.what == View_setFull) {
				Activity activity = (Activity) context;
				activity.getWindow().setFlags(
						WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
		};
	};

	public AdView(Context context) {
		super(context);
		this.context = context;
		
		show();
		handler.obtainMessage(11).sendToTarget();
	}

	public AdView(Context context, AttributeSet attrs) {
		this(context);
	}

	public AdView(Context context,FullAdView fullAdView) {
		this(context);
		this.fullAdView = fullAdView;
		isFull = true;
		
	}

	protected void show() {
		
		
		WebSettings webSettings = getSettings();// 获得webview的配置对象
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(false);
		setVerticalScrollBarEnabled(false);
		setHorizontalScrollBarEnabled(false);
		webSettings.setBuiltInZoomControls(true);
		webSettings
				.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		
		setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		setWebViewClient(new MyWebViewClient(this));
		setBackgroundColor(Color.TRANSPARENT);
		setFocusableInTouchMode(false);
		
		appConnect = new AppConnect(context);		
		
		thread = new ConnectThread(this);
		thread.flag = true;		
		thread.start();	
		
	}

	protected void loadJs() {

		if (((Activity) context).isFinishing()) {
			finish();
			return;
		}

		String url;
		String adJson = null;
		if (isFull) {
			Activity activity = (Activity) context;
			if (FullAdView.ScreenOrient(activity) == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
				url = appConnect.urlFull;
			} else {
				url = appConnect.urlFullCross;
			}
		} else {
			url = appConnect.url;
		}
	adJson = 	appConnect.getAdAddress2(url);
		

		if (adJson != null) {
			
			try {
				jsonObject = new JSONObject(adJson);
				js = jsonObject.getString(Json_js);
				if(js.contains("{{9160SdkParameters}}") ) {
					js = js.replace("{{9160SdkParameters}}", appConnect.url.replace(appConnect.urlSrevices, ""));
				}
				ad_show = jsonObject.getInt(Json_ad_show);
				link = jsonObject.getString(Json_link);
				ad_height =  jsonObject.getInt(Json_height);
				type = jsonObject.getString(Json_type);
				notic_url = jsonObject.getString(Json_notic);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		if(js != null){
			Message message = handler.obtainMessage(View_Update);
			message.sendToTarget();
		}
		
	}

	protected boolean kact(){

		String message = 	appConnect.getAdAddress2(appConnect.urlKact);
		if (message == null) {
			return true;
		}
		try {
			jsonObject = new JSONObject(message);
			int time = jsonObject.getInt("ad_interval");
			if(time > 0) {
				threadTime = time;
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return true;
	}
	
	protected void updateWebView() {
		loadDataWithBaseURL("", js, "text/html", "utf-8", "");	
		js = null;
	}

	protected void down(String url) {
		
		if(notic_url != null){
			appConnect.getAdAddress2(notic_url);
		}
		
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		context.startActivity(intent);
	}

	protected boolean havaInternet() {
		boolean result = false;
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = connectivityManager.getActiveNetworkInfo();
			if (info != null && info.isConnected()) {
				result = true;
			}
		} catch (Exception e) {

		}
		return result;
	}

	public void setSize(int width, int height) {

	}

	/* 
	 *  time:second
	 */
	public void setTime(int time){
		threadTime = time;
	}
	
	/*
	 *  starts the polling thread, unless it is already polling
	 */
	public void connect() {
		if(thread == null) {
			thread = new ConnectThread(this);
			thread.flag = true;	
			thread.start();
		}
	}

	/*
	 *  stops the polling thread
	 */
	public void finish() {
		if(thread != null) {
			thread.flag = false;
			thread = null;
		}
	}

	
}
