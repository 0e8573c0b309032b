package com.daldevio.caoegg.activity;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.daldevio.caoegg.R;

/**
 * Shows the picture at the "picurl" extra; the progress bar hides once it arrives.
 */
public class ImageActivity extends Activity {
	private ImageView zoomView;
	private ProgressBar progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_zoom);
		String picurl = getIntent().getExtras().getString("picurl");
		zoomView = (ImageView) findViewById(R.id.zoomView);
		progress = (ProgressBar) findViewById(R.id.progress_large);

		// A new loader has nothing in memory yet, so the picture always comes through the callback.
		new AsyncImageLoader().loadDrawable(picurl, zoomView, new AsyncImageLoader.ImageCallback() {
			public void imageLoaded(Drawable imageDrawable, ImageView imageView, String imageUrl) {
				imageView.setImageDrawable(imageDrawable);
				progress.setVisibility(View.GONE);
			}
		});
	}
}
