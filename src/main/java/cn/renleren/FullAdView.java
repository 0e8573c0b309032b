package cn.renleren;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

public class FullAdView extends RelativeLayout{
	
	public static final int SetFull = 10;
	public static final int SetNoFull = 20;
	
	
	boolean hasCloseButton = false;
	ImageButton imageButton;
	
	AdView adView;
	Activity activity;
	
	Dialog dialog;
	
	boolean isScreenFull;
	
	Context context;
	
	View userView;
	
	Runnable r = new Runnable() {
		
		@Override
		public void run() {
			handler.obtainMessage(1).sendToTarget();
			
		}
	};
	
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			
			if(msg.what == 1){
				activity.setContentView(userView);
				removeCallbacks(r);
				
			}
			else if(msg.what == SetFull){
				activity.getWindow().setFlags(
						WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}else if(msg.what == SetNoFull){
				activity.getWindow().clearFlags(
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
				
			}
			
		}
		
	};

	public FullAdView(Context context) {
		super(context);
	this.context = context;
	adView = new AdView(context,this);
	
	activity = (Activity) context;
	pushSubView();
	
	while(activity.getParent() != null ) {
		activity = activity.getParent();
	}
	dialog = new AlertDialog.Builder(activity).create();
	isScreenFull = isFull();
	adView.finish();
	}
	
	public FullAdView(Context context,View view) {
		this(context);
		userView = view;
	}
	

	public FullAdView(Context context, AttributeSet attrs) {
		this(context);
	}

	
	public void show(){
		
		if(adView.havaInternet()){
			if(!isScreenFull){
				  handler.obtainMessage(FullAdView.SetFull).sendToTarget();
			}
			 if(dialog == null){
				 dialog = new AlertDialog.Builder(context).create();
				 dialog.show();
				 dialog.setContentView(this);
			 }else{
				 adView.finish();
				 adView.connect();
				 setVisibility(View.VISIBLE);
				 dialog.show();
				 dialog.setContentView(this);
			 }
			 
								
		}
		
	}
	
	public void addCloseButton() {
		
		if (!hasCloseButton) {
			Drawable drawable = LoadAssetsFile.readImageFromAssets(context,
					"uue/of_splash_close.png");
			if (imageButton == null) {
				imageButton = new ImageButton(context);
			}
			imageButton.setBackgroundDrawable(drawable);
			imageButton.setAdjustViewBounds(true);
			imageButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					setVisibility(View.GONE);
					if(userView != null){					
						handler.obtainMessage(1).sendToTarget();
					}	
					if(dialog != null){
						dialog.dismiss();
					}
					adView.finish();
					if(!isScreenFull){
						 handler.obtainMessage(FullAdView.SetNoFull).sendToTarget();
					}
				}
			});
			LayoutParams rl = new LayoutParams(70, 70);
			rl.addRule(ALIGN_PARENT_RIGHT);
			rl.addRule(ALIGN_LEFT);
			addView(imageButton, rl);
			hasCloseButton = true;
			if(userView != null){	
				handler.postDelayed(r, 7000);
			}
		}
	}
	
	
	public void pushSubView(){
		removeAllViews();
		LayoutParams rl = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rl.addRule(ALIGN_PARENT_RIGHT);
		rl.addRule(CENTER_IN_PARENT);
		addView(adView, rl);
	}
	
	public void close() {
		setVisibility(View.GONE);
		if(userView != null){					
			handler.obtainMessage(1).sendToTarget();
		}	
		if(dialog != null){
			dialog.dismiss();
		}
		adView.finish();
		if(!isScreenFull){
			 handler.obtainMessage(FullAdView.SetNoFull).sendToTarget();
		}
		}
	


	public static int ScreenOrient(Activity activity) {

		int orientation = activity.getRequestedOrientation();
		// neither landscape nor portrait requested: decide by display size
		if (orientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
				&& orientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			WindowManager windowManager = activity.getWindowManager();
			Display display = windowManager.getDefaultDisplay();
			int width = display.getWidth();
			int height = display.getHeight();
			if (width < height) {
				orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			} else {
				orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			}
		}
		return orientation;
	}
	
	
	
	public boolean isFull(){
        int flagNum= activity.getWindow().getAttributes().flags;
        if ((flagNum & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0){
            return true;
        }else{
            return false;
        }
    }
	
	
}
