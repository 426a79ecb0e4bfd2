/*
 * Shows a notice web page with a close button in a square popup window sized from the s_notice
 * dimension. The page URL and its design width and height come from the intent extras, and the
 * width sets the initial zoom. Page links open outside the app, while a special exit link closes
 * the popup.
 */
package com.solletia.common;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.solletia.constants.Log;
import com.solletia.tapzinp.R;

public class NoticePopup extends Activity implements View.OnClickListener {
    private static final String TAG = "NoticePopup";

    private Button     btnNoticePopupClose; 
    private WebView    webNotice;
    private String     sNoticeUrl;
    private int        iNoticeWidth;
    private int        iNoticeHeight;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// set content view
		setContentView(R.layout.notice_popup);
		
		// set controls
		this.btnNoticePopupClose = (Button) this.findViewById(R.id.btnNoticeClose);
		this.webNotice = (WebView) this.findViewById(R.id.webNotice);
		
		Intent intent = getIntent();
		this.sNoticeUrl               = intent.getStringExtra("NoticeUrl"); 
		// Width and height default to 500 when the caller omits them; only the width is used, to
		// compute the initial scale.
		this.iNoticeWidth             = intent.getIntExtra("NoticeWidth",500); 
		this.iNoticeHeight            = intent.getIntExtra("NoticeHeight",500); 

		WebSettings set = webNotice.getSettings();
		set.setJavaScriptEnabled(true);
		set.setJavaScriptCanOpenWindowsAutomatically(true);
		set.setBuiltInZoomControls(false);                  //W-Zoom 사용유무
		set.setSupportZoom(false);
		set.setCacheMode(WebSettings.LOAD_NO_CACHE);        //웹뷰 캐시비활성화
		set.setAllowFileAccess(true);
		// Pages loaded from file URLs may not read other files or other origins; these settings
		// exist from API 16 on.
		if(Build.VERSION.SDK_INT >= 16){
			set.setAllowFileAccessFromFileURLs(false);
			set.setAllowUniversalAccessFromFileURLs(false);
		}
		set.setLoadWithOverviewMode(true);
		set.setUseWideViewPort(false);
		

		// 사용자 조작 없이 영상 재생 허용
        if(Build.VERSION.SDK_INT > 16){
                webNotice.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }
	    
        webNotice.setVerticalScrollBarEnabled(false);
        webNotice.setHorizontalScrollBarEnabled(false);
		webNotice.setWebViewClient(new WebViewClientNotice());
	    // Must run after iNoticeWidth is read, since the scale is computed from it.
	    getScale();

	    // show contents
			 webNotice.loadUrl(sNoticeUrl);
				 
		// set listener
		this.btnNoticePopupClose.setOnClickListener(this);
		// The window is forced to a square of s_notice pixels, the same size used to compute the
		// scale.
		int iScreenPopup =  getResources().getDimensionPixelSize(R.dimen.s_notice);
		Window win = this.getWindow();
		win.setLayout(iScreenPopup, iScreenPopup);
	}

    @Override 
    protected void onResume() { 
    	  super.onResume(); 
    	  
  		
  	}
    
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override 
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnNoticeClose:
			finish();
			break;
		}
	}
	
	private class WebViewClientNotice extends WebViewClient {
		public boolean shouldOverrideUrlLoading (WebView view, String url) {
			if (url.startsWith("tapzin://exit")) {
				setResult(Activity.RESULT_OK);
				onBackPressed();
			} else {
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(i);
			}
			
			return true;
		}
		
		public void onPageFinished (WebView view, String url) {
			super.onPageFinished(view, url);
			
		    // Starts the first video element of the page once loading has finished.
		    webNotice.loadUrl("javascript:(function() { document.getElementsByTagName('video')[0].play(); })()");
		}
	}
	
	/**
	 * Scales the page so its design width fills the popup. With s_notice at 400 px and a notice
	 * width of 500, x is 400*100/500 = 80, an 80 percent initial scale.
	 */
	private void getScale() {

		Resources res = getResources();
		// Pixcel단위인 제한크기( S_Notice)를 구해옴.
		int iResS = res.getDimensionPixelSize(R.dimen.s_notice);

		// 제한 크기와  긴급공지 사이즈의 비율을 구해옴.
		int x = iResS * 100 / iNoticeWidth;
		webNotice.setInitialScale(x);
	}
	
	/**
	 * Reapplies the square window size after a rotation or any other configuration change.
	 */
	public void onConfigurationChanged(Configuration newConfig) 
		{
		 
		super.onConfigurationChanged(newConfig); 

		
		int iScreenPopup =  getResources().getDimensionPixelSize(R.dimen.s_notice);
		Window win = this.getWindow();
		win.setLayout(iScreenPopup, iScreenPopup);	
	}
}
