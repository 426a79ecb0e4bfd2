/*
 * Shows the feed's main page in an embedded WebView and sends every navigation outside that page's
 * URL prefix to FeedActivity. The prefix is the FEED_MAIN_URL string resource; WebViewClientFeed
 * checks each URL against it both when a load is requested and when a page starts, then stops the
 * WebView and passes the URL in the "name" extra. A ProgressBar is visible while a main-feed page
 * loads. The host can reload the page through onRefresh and consume back presses through
 * goBackWebView.
 */
package com.solletia.tapzinp;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.solletia.common.BaseFragment;
import com.solletia.common.UiHelper;
import com.solletia.constants.Log;

public class FeedFragment extends BaseFragment  {
	
	private final String TAG = "FeedFragment";
	/**
	 * Set in onCreate by casting getActivity(), so the host must be a MainActivity.
	 */
	private MainActivity activity;
	/**
	 * The main feed URL, read in onCreateView and reloaded by onRefresh.
	 */
	private String sName;

	private ProgressBar webProgress;
	private WebView webview;

	private ProgressDialog progress;

	
	static FeedFragment newInstance(int num) {
		FeedFragment f = new FeedFragment();
		return f;
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (MainActivity)getActivity();
		System.out.println("FeedFragment onCreate");
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.activity_webview, container, false);
		
		webProgress = (ProgressBar) v.findViewById(R.id.webProgress);
		webview= (WebView) v.findViewById(R.id.url_webview);
		
		System.out.println("FeedFragment onCreateView");
		sName = getResources().getString(R.string.FEED_MAIN_URL);
		webview.setBackgroundColor(Color.TRANSPARENT);
		// A 1 percent initial scale, with wide viewport and overview mode, starts the page zoomed
		// out to fit the width.
		webview.setInitialScale(1);
		webview.setWebViewClient(new WebViewClientFeed());

		WebSettings set = webview.getSettings();

		set.setJavaScriptEnabled(true);
		set.setJavaScriptCanOpenWindowsAutomatically(true); 
		set.setBuiltInZoomControls(false);		
		set.setSupportZoom(false);
		set.setCacheMode(WebSettings.LOAD_NO_CACHE);
		set.setAllowFileAccess(false);
		
		set.setUseWideViewPort(true);
		set.setLoadWithOverviewMode(true);
		webview.loadUrl(sName);
		
		return v;
	}
	
	@Override
	public void onRefresh()
	{
		// Needs onCreateView to have run, since both webview and sName are set there.
		webview.loadUrl(sName);		
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStart() {
		super.onStart();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean goBackWebView() {
		if (webview.canGoBack()) {
			webview.goBack();
			return true;
		}
		return false;
	}
	
	@Override
	public void onActive() {
		// Any failure here, including a null activity, is only logged.
		try {
			activity.closeSearchView();
		} catch (NullPointerException e) {
			Log.e(TAG, "NullPointerException: " + e.getLocalizedMessage());
		} catch (Exception e) {
			Log.e(TAG, "Exception: " + e.getLocalizedMessage());
		}
	}
	
	// Keeps the feed main page in this fragment and opens every other URL in FeedActivity
	public class WebViewClientFeed extends WebViewClient
	{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// Empty URLs are left for the WebView to handle.
			if (UiHelper.isEmpty(url))
			{
				return false;
			}
			
			// Returning true makes the WebView ignore the exit URL; nothing else is done with it.
			if (url.startsWith("tapzin://exit"))
			{
				return true;
			}
			else if (!url.startsWith(getResources().getString(R.string.FEED_MAIN_URL))) {
				view.stopLoading();
				webProgress.setVisibility(View.GONE);
				Intent intent = new Intent(activity, FeedActivity.class);
				// CLEAR_TOP with SINGLE_TOP reuses a FeedActivity already in the task instead of
				// stacking a new one on top.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				
				intent.putExtra("name", url);
				startActivity(intent);
			}
			else
				return false;
			
			return false;
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			System.out.println("FeedFragment onPageStarted");
			
			webProgress.setVisibility(View.VISIBLE);
			
			// The same prefix check is repeated here because loads started by loadUrl, and some
			// redirects, reach onPageStarted without passing through shouldOverrideUrlLoading.
			if(!url.startsWith(activity.getResources().getString(R.string.FEED_MAIN_URL))){
				view.stopLoading();
				webProgress.setVisibility(View.GONE);
				Intent intent = new Intent(activity, FeedActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				
				intent.putExtra("name", url);
				startActivity(intent);
			}
		}
		
		@Override
		public void onPageFinished(WebView view, String url)
		{
			super.onPageFinished(view, url);
			System.out.println("FeedFragment onPageFinished");
			
			webProgress.setVisibility(View.GONE);
		}
		
	}
}
