package com.solletia.menu;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solletia.common.BaseActivity;
import com.solletia.common.UiHelper;
import com.solletia.tapzinp.R;

/**
 * 자주 묻는 질문(FAQ) 페이지.
 */
public class FAQsActivity extends BaseActivity {
	private static final String FAQ_URL = "http://info.reader.example/faq/faq_";

	private WebView webView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tapzin_faq);

		webView = (WebView) findViewById(R.id.webFAQ);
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

		if (getNetworkState() == 0) {
			alertNetworkError(true);
		} else {
			webView.loadUrl(FAQ_URL + UiHelper.sLang + ".html");
		}

		actionBarHelper = createActionBarHelper();
		actionBarHelper.init();
		setTitle(getResources().getString(R.string.TITLE_FAQ));
		setActionBar(getResources().getString(R.string.TITLE_FAQ));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		onBackPressed();
		return false;
	}
}
