/*
 * Provides a form for submitting a post, with content, email and tag fields. The button's handler
 * checks the content length, sends all three values through QiushiFaBiao.fabiao and shows a toast
 * with the outcome.
 */
package com.daldevio.caoegg.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.daldevio.caoegg.R;
import com.daldevio.caoegg.gather.QiushiFaBiao;

public class FaBiaoActivity extends Activity{
	private EditText fb_neilong;
	private EditText fb_email;
	private EditText fb_biaoqian;
	private Button fb_sumbit;
	String TAG = "jack";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fabiao);	
		init();
		submit();
	}
	
	private void init(){
		fb_sumbit = (Button)findViewById(R.id.fb_sumbit);
		fb_neilong = (EditText)findViewById(R.id.fb_neilong);
		fb_email = (EditText)findViewById(R.id.fb_email);
		fb_biaoqian = (EditText)findViewById(R.id.fb_biaoqian);		
	}
	
	private void submit(){
		fb_sumbit.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				String neilong = fb_neilong.getText().toString();
				String email = fb_email.getText().toString();
				String biaoqian = fb_biaoqian.getText().toString();
				Log.d(TAG, "neilong="+neilong);
				Log.d(TAG, "email="+email);
				Log.d(TAG, "biaoqian="+biaoqian);
				// Content must have at least 6 characters. Shorter input only shows a toast and
				// sends nothing.
				if(neilong != null && neilong.length() >= 6){
					// Runs on the UI thread, so the click handler waits until fabiao returns. A
					// return of 200 counts as success and any other code as failure.
					int code = QiushiFaBiao.fabiao(neilong, email, biaoqian);
					if(code == 200){
						Toast.makeText(FaBiaoActivity.this, "糗事发表成功！您的人品 +1，接下来的日子，您将生活得更加幸福快乐。", Toast.LENGTH_LONG).show();
						// On success the content and tag fields are cleared, but the email is kept
						// for the next post.
						fb_neilong.setText("");
						fb_biaoqian.setText("");
					}else{
						Toast.makeText(FaBiaoActivity.this, "火星出差中...稍后再来。。。", Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(FaBiaoActivity.this, "客官，多写几个字吧~", Toast.LENGTH_SHORT).show();
				}
			}			
		});
	}
}
