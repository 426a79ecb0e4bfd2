/*
 * Shows one web page in a WebView, taken from the "name" extra, and turns certain navigations into
 * app actions. The WebViewClient decides per URL: an exit scheme closes the screen, a gotapzin
 * scheme opens BookListActivity with the rest of the URL as the magazine id, a Facebook
 * dialog-close URL returns to the first page, and intent-style URLs are handed to another app or
 * to the Play Store. Page start and finish drive a shared progress dialog and the back button's
 * visibility. The hardware back key steps through WebView history before the screen closes.
 */
package com.solletia.tapzinp;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.solletia.common.BaseActivity;

public class FeedActivity extends BaseActivity implements View.OnClickListener {
	public WebView webView;
	public ImageButton BackBtn,CloseBtn;
	/**
	 * URL from the "name" extra, kept so the Facebook close branch can return to it; it is null if
	 * the extra was not supplied.
	 */
	private String FirstUrl;
	
	/**
	 * Non-null only while a dialog is up; show and hide use null as the guard, so at most one
	 * dialog exists at a time.
	 */
	private ProgressDialog dlgProgress;
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_feed);
		
		BackBtn = (ImageButton)findViewById(R.id.web_back);
		CloseBtn = (ImageButton)findViewById(R.id.web_close);
		// Hidden until a finished page leaves history to go back to; onPageFinished toggles it
		// after each load.
		BackBtn.setVisibility(View.GONE);
		BackBtn.setOnClickListener(this);
		CloseBtn.setOnClickListener(this);
		
		webView = (WebView)findViewById(R.id.feed_web);
		
		WebSettings set = webView.getSettings();
		set.setJavaScriptEnabled(true);
		set.setJavaScriptCanOpenWindowsAutomatically(true); 
		set.setBuiltInZoomControls(false);		
		set.setSupportZoom(false);
		// The cache is bypassed, so every load fetches the page from the network.
		set.setCacheMode(WebSettings.LOAD_NO_CACHE);
		set.setAllowFileAccess(false);
		
		// Wide viewport plus overview mode lays the page out at its own width and zooms out to fit
		// the screen.
		set.setUseWideViewPort(true);
		set.setLoadWithOverviewMode(true);

		webView.setWebViewClient(new WebViewClient() {
			public static final String INTENT_PROTOCOL_START = "intent:";
			public static final String INTENT_PROTOCOL_START2 = "sinaweibo:";
			public static final String INTENT_PROTOCOL_INTENT = "#Intent;";
			public static final String INTENT_PROTOCOL_END = ";end;";
			public static final String GOOGLE_PLAY_STORE_PREFIX = "market://details?id=";

			// Only the intent branch that finds "#Intent;" returns true, telling the WebView not
			// to load the URL; every other branch ends by returning false.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String Url) {
				if (Url.startsWith("tapzin://exit")) {	// 뒤로가기
					finish();
				} else if (Url.startsWith("gotapzin://")) {
					finish();
					String MGZID = Url.replace("gotapzin://", "");
					MGZID.trim();
					
					Intent intent = new Intent(FeedActivity.this, BookListActivity.class);
					intent.putExtra("KEY.SERVICE_CD", getResources().getString(R.string.SERVICE_CODE_HOME));
					intent.putExtra("KEY.MGZID", MGZID);
					startActivity(intent);
				} else if (Url.startsWith("https://www.facebook.com/dialog/return/close"))
				{
					// Clearing history before reloading the first page keeps Back from returning
					// to the dialog; without a first URL the screen just closes.
					if(FirstUrl != null && !FirstUrl.equals(""))
						{
							webView.clearHistory();
							webView.loadUrl(FirstUrl);
						}
					else
					{
						finish();
					}
					webView.clearHistory();
				} else if (Url.startsWith(INTENT_PROTOCOL_START) || Url.startsWith(INTENT_PROTOCOL_START2)) {
					System.out.println("~~~~~~ URL = "+Url+" ~~~~~~~~");
							final int customUrlStartIndex = INTENT_PROTOCOL_START.length();
							final int customUrlEndIndex = Url.indexOf(INTENT_PROTOCOL_INTENT);
							// Without the "#Intent;" marker there is nothing to extract, so the
							// WebView is left to load the URL.
							if (customUrlEndIndex < 0) {					        	            
								return false;
							} else {
								System.out.println("~~~~~~ URL1 = "+Url+" ~~~~~~~~");
								final String customUrl = Url.substring(customUrlStartIndex, customUrlEndIndex);
								try {
									System.out.println("~~~~~~ URL2 = "+Url+" ~~~~~~~~");
									Intent customIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(customUrl));
									// BROWSABLE limits matches to activities that accept links
									// opened from a browser.
									customIntent.addCategory(Intent.CATEGORY_BROWSABLE);
									startActivity(customIntent);
								} catch (ActivityNotFoundException e) {
									// No app handles the custom URL: open the package's store page instead
									System.out.println("~~~~~~ URL3 = "+Url+" ~~~~~~~~");
									final int packageStartIndex = Url.indexOf("package=", customUrlEndIndex) + "package=".length();
									final int packageEndIndex = Url.indexOf(';', packageStartIndex);
									final String packageName = Url.substring(packageStartIndex, packageEndIndex < 0 ? Url.length() : packageEndIndex);
									startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(GOOGLE_PLAY_STORE_PREFIX + packageName)));
								}
								return true;
							}	
						} else {
					// Any other URL is loaded into this same WebView, with the progress dialog
					// shown for it.
					webView.loadUrl(Url);
					showWebviewProgress();
				}
				return false;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Sets the body's top margin after every page load; void 0 makes the javascript:
				// URL evaluate to undefined, so the page is not replaced by the assignment's
				// result.
				view.loadUrl("javascript:document.body.style.marginTop=\"11%\"; void 0");
				
				hideWebviewProgress();
				if (webView.canGoBack()) {
					BackBtn.setVisibility(View.VISIBLE);
				} else {
					BackBtn.setVisibility(View.GONE);
				}
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				System.out.println("url = "+url);
				// Every page start raises the dialog, and the null guard in showWebviewProgress
				// stops repeated starts from stacking dialogs.
				showWebviewProgress();
			}
		});

		
		String sName = getIntent().getStringExtra("name");
		FirstUrl = sName;
		webView.loadUrl(sName);
		showWebviewProgress();
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns true only when the key went to WebView history; with no history the screen is
		// finished and false is returned.
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (webView.canGoBack()) {
				webView.goBack();
				result = true;
			} else {
				finish();
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	private void showWebviewProgress() {
		if (dlgProgress == null) {
			dlgProgress = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
			dlgProgress.setMessage(getString(R.string.MSG_WAITING));
			dlgProgress.setCanceledOnTouchOutside(false);
			dlgProgress.show();
	    }
	}
	private void hideWebviewProgress() {		
		if (dlgProgress != null && dlgProgress.isShowing()) {
			dlgProgress.dismiss();
			// Reset to null so the next show creates a fresh dialog.
			dlgProgress = null;
		}		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.web_back:
				if (webView.canGoBack()) {
					webView.goBack();
				}
				break;
				
			case R.id.web_close:
				// Calls onBackPressed directly, which does not pass through the onKeyDown override
				// above, so WebView history is not stepped here.
				onBackPressed();
				break;
		}
	}
}
