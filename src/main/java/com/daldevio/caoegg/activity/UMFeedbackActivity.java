package com.daldevio.caoegg.activity;

import android.app.Activity;
import android.os.Bundle;

import com.daldevio.caoegg.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.NotificationType;
import com.umeng.fb.UMFeedbackService;

/**
 * 
 * 反馈实现
 * 
 * 
 */

public class UMFeedbackActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.explain_dialog);
        UMFeedbackService.enableNewReplyNotification(this, NotificationType.AlertDialog);
        // The feedback screen is opened here and again on every resume, so returning to this
        // activity reopens it.
        UMFeedbackService.openUmengFeedbackSDK(this);
    }
  
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        UMFeedbackService.openUmengFeedbackSDK(this);
    }

    @Override
    protected void onPause() {
    	super.onPause();
    	MobclickAgent.onPause(this);
    }
}
