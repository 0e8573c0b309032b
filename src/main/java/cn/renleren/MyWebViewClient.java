package cn.renleren;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Hands a tapped ad link to its AdView.
 */
public class MyWebViewClient extends WebViewClient {

	AdView adView;

	public MyWebViewClient(AdView adView) {
		this.adView = adView;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		adView.down(url);
		return true;
	}
}
