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
    /**
     * Set by onCreate, which opens the feedback screen itself, so that the onResume right after it
     * does not open it a second time.
     */
    private boolean opened;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.explain_dialog);
        UMFeedbackService.enableNewReplyNotification(this, NotificationType.AlertDialog);
        // The feedback screen is opened here and again on every later resume, so returning to
        // this activity reopens it.
        UMFeedbackService.openUmengFeedbackSDK(this);
        opened = true;
    }
  
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        if (!opened) {
            UMFeedbackService.openUmengFeedbackSDK(this);
        }
        opened = false;
    }

    @Override
    protected void onPause() {
    	super.onPause();
    	MobclickAgent.onPause(this);
    }
}
