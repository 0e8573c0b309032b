/*
 * Shows a title-less screen from the explain_dialog layout, whose back image closes it with
 * finish().
 */
package com.daldevio.caoegg.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.daldevio.caoegg.R;

public class AboutMeActivity extends Activity {
	private ImageView back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or the framework rejects the window feature request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.explain_dialog);
		back = (ImageView)findViewById(R.id.backcc);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
}
