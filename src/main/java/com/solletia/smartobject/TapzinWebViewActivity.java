package com.solletia.smartobject;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solletia.common.BaseActivity;
import com.solletia.common.TapzinHelper;
import com.solletia.tapzinp.R;

/**
 * 웹페이지 보기 : 주소는 extra "name" 으로 받는다.
 */
public class TapzinWebViewActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tapzin_webview);

		WebView webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith("tapzin://exit")) {
					setResult(RESULT_OK);
					finish();
				} else {
					view.loadUrl(url);
				}
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				showSpinner(getResources().getString(R.string.MSG_WAITING));
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				hideSpinner();
			}
		});
		webView.loadUrl(TapzinHelper.checkEmpty(getIntent().getStringExtra("name")).trim());
	}
}
