package com.solletia.menu;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solletia.common.BaseActivity;
import com.solletia.common.UiHelper;
import com.solletia.constants.C;
import com.solletia.tapzinp.R;

public class FindPasswdActivity extends BaseActivity {
	private final String TAG = FindPasswdActivity.class.getSimpleName();

	private final String TAPZINID = "Tapzin ID : ";
	private WebView	webView;
	private ProgressDialog	progress;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_find_passwd);

		initComponents();
		return;
	}

	private void initComponents() {
		webView = (WebView) findViewById(R.id.webView);
		webView.setBackgroundColor(Color.TRANSPARENT);
		// Scale 1 is the smallest start scale; with the wide viewport and overview mode set below,
		// the page is laid out to fit the screen width.
		webView.setInitialScale(1);
		webView.setWebViewClient(new WebViewClientPasswd());

		WebSettings set = webView.getSettings();
		set.setJavaScriptEnabled(true);
		set.setJavaScriptCanOpenWindowsAutomatically(true);
		set.setBuiltInZoomControls(false);
		set.setSupportZoom(false);
		// Each visit fetches the page from the network rather than from a cached copy.
		set.setCacheMode(WebSettings.LOAD_NO_CACHE);
		set.setAllowFileAccess(true);
		set.setUseWideViewPort(true);
		set.setLoadWithOverviewMode(true);

		if (Build.VERSION.SDK_INT > 16) {	// allow media to start playing without a user gesture
			webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
		}

		// With no network the page is never loaded, and alertNetworkError(true) is called instead.
		if (getNetworkState() == C.NETWORKSTATE_NO) alertNetworkError(true);
		else {
			// The page language follows UiHelper.sLang as it stands when the screen is created.
			webView.loadUrl("https://www.publisher.example/changePwd_V2.htm?langcd=" + UiHelper.sLang + "&SVC_ID=1");
		}

		actionBarHelper = createActionBarHelper();
		actionBarHelper.init();
		setTitle(getResources().getString(R.string.TITLE_FIND_PASSWD));
		setActionBar(getResources().getString(R.string.TITLE_FIND_PASSWD));

		return;
	}

	@Override
	public void onStart() {
		super.onStart();		
		return;
	}

	@Override
	public void onResume() {
		super.onResume();
		return;
	}

	@Override
	protected void onPause() {
		super.onPause();
		return;
	}

      @Override
        public void onStop() {
              super.onStop();
          
              return;
        }
      
	public void onBackPressed() {
		super.onBackPressed();

		setResult(RESULT_CANCELED);
		exitActivity();

		return;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		return;
	}

	public void exitActivity() {
		finish();

		return;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		item.getTitle().toString();
		// Every options item, including the action bar home button, is handled as a back press.
		onBackPressed();
		return false;
	}

	public class WebViewClientPasswd extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true for every URL keeps navigation out of other apps; an empty URL is
			// dropped, and any other non-exit URL is loaded into this same view.
			if ( !UiHelper.isEmpty(url)) {
				if (url.startsWith("tapzin://exit")) {

					setResult(RESULT_OK);
					onBackPressed();
					
				} else {
					view.loadUrl(url);
				}
			}
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			
			// progress is never set back to null, so the dialog is created and shown only on the
			// first page start; later page starts show none.
			if (progress==null) {
				progress = new ProgressDialog(FindPasswdActivity.this, AlertDialog.THEME_HOLO_LIGHT);
				progress.setMessage(getResources().getString(R.string.MSG_WAITING));
				progress.setCanceledOnTouchOutside(false);
				progress.show();
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Once the first page finishes, the dialog is hidden; later finishes find it already
			// hidden.
			if (progress.isShowing()) progress.dismiss();
			// start the first video on the page
			webView.loadUrl("javascript:(function() { document.getElementsByTagName('video')[0].play(); })()");
		}
	}
}
