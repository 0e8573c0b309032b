/*
 * Stores the application's base context and a Handler in static fields when the app starts. Two
 * showToast variants, one by resource id and one by text, post a short toast through that handler.
 */
package com.daldevio.caoegg;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

public class BaseApp extends Application {
	
	public static Context context;
	private static Handler handler;

	@Override
	public void onCreate() {
		super.onCreate();

		context = getBaseContext();	
		handler = new Handler();
	}
	
	
	public static void showToast(final int resId){
		   // Posting lets background threads show toasts. The handler stays null until onCreate
		   // has run.
		   handler.post(new Runnable() {
			public void run() {
				Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();		
			}
		});
	
    }
	
	public static void showToast(final String text){
		   handler.post(new Runnable() {
			public void run() {
				Toast.makeText(context, text, Toast.LENGTH_SHORT).show();		
			}
		});
	
    }
 
}
