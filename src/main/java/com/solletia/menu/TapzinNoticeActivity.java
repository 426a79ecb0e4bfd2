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
 * 탭진 공지사항 : KEY.URL 의 공지(푸시, 배너)를 보여주고, 없으면 공지사항 페이지를 보여준다.
 */
public class TapzinNoticeActivity extends BaseActivity {
	private static final String NOTICE_URL = "http://info.reader.example/notice/notice_";

	private WebView webView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tapzin_notice);

		String sUrl = UiHelper.checkEmpty(getIntent().getStringExtra("KEY.URL"));
		if (sUrl.length() == 0) {
			sUrl = NOTICE_URL + UiHelper.sLang + ".html";
		}

		webView = (WebView) findViewById(R.id.webNotice);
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
			webView.loadUrl(sUrl);
		}

		actionBarHelper = createActionBarHelper();
		actionBarHelper.init();
		setTitle(getResources().getString(R.string.TITLE_NOTICE));
		setActionBar(getResources().getString(R.string.TITLE_NOTICE));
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
