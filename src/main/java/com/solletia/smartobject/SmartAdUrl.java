/*
 * Activity that shows a web address or embedded HTML content in a WebView. It reads intent extras
 * such as "name", "subtype" and "V_TYPE". onCreate fixes the orientation, normalises the address,
 * configures the WebView and loads it. UrlWebview intercepts every navigation: it hands store,
 * mail, SMS, phone and media links to other apps and reloads the rest in place. The bDestroy flag,
 * set on close, back and destroy, stops the WebView callbacks from touching the progress dialog
 * once the activity is leaving. Lifecycle methods pause and resume the WebView through reflection.
 */
package com.solletia.smartobject;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.solletia.common.TapzinHelper;
import com.solletia.common.UiHelper;
import com.solletia.tapzinp.R;
import com.solletia.utils.FileUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SmartAdUrl extends Activity {
	private final Activity activity = this;
	private ProgressDialog dlgProgress;
	private Button btnClose;
	private String sTitle;
	private String sName;
	private String sType;
	private String sWebTitle;
	private WebView webview;
	private int	iType	= 0;
	private boolean bDestroy = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		sTitle	= TapzinHelper.checkEmpty(intent.getStringExtra("title"));
		sName	= TapzinHelper.checkEmpty(intent.getStringExtra("name"));
		sType	= TapzinHelper.checkEmpty(intent.getStringExtra("subtype"));		
		iType	= intent.getIntExtra("type", 0);
		boolean bLandscape = false;
		boolean bPortrait = false;
		// "H" locks landscape and "V" locks portrait, both case-insensitive; any other value,
		// including empty, follows the full sensor.
		String sViewerType = UiHelper.checkEmpty(intent.getStringExtra("V_TYPE"));
		if(sViewerType.equalsIgnoreCase("H")){
			bLandscape = true;
		}
		if(sViewerType.equalsIgnoreCase("V")){
			bPortrait = true;
		}
		if(bLandscape){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		else if(bPortrait){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		else{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
		}

		setContentView(R.layout.ad_url_view);
		sName = sName.trim();
		if (!sName.startsWith("http") && sName.startsWith("www")) {
			sName = "http://" + sName;
		}
		
		webview = (WebView) findViewById(R.id.url_webview);
		btnClose = (Button) findViewById(R.id.url_close_btn);
		btnClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				stopPlay();
				bDestroy = true;
				finish();
			}
		});
		
		WebSettings set = webview.getSettings();
		set.setJavaScriptEnabled(true);
		set.setJavaScriptCanOpenWindowsAutomatically(true);
		set.setBuiltInZoomControls(false);
		set.setSupportZoom(false);
		set.setCacheMode(WebSettings.LOAD_NO_CACHE);
		set.setAllowFileAccess(true);
		set.setUseWideViewPort(true);
		set.setLoadWithOverviewMode(true);
		set.setLoadsImagesAutomatically(true);
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int screenDensity = metrics.densityDpi;
		
		// Only high, medium and low densities set a default zoom; every other density keeps the
		// WebView's default.
		if (screenDensity == DisplayMetrics.DENSITY_HIGH) {
		  set.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		} else if (screenDensity == DisplayMetrics.DENSITY_MEDIUM) {
		  set.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		} else if (screenDensity == DisplayMetrics.DENSITY_LOW) {
		  set.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
		}
		
		// Video content gets a black backdrop instead of the default white.
		if (sType.equals("video")) {
			webview.setBackgroundColor(Color.BLACK);
		}
		
		webview.setWebViewClient(new UrlWebview());
		webview.setWebChromeClient(new UrlWebChromeClient());
		webview.setInitialScale(1);
		
		// The setter exists from API 17; there it lets media start without a user tap, which the
		// autoplay script in onPageFinished relies on.
		if (Build.VERSION.SDK_INT > 16) {
			webview.getSettings().setMediaPlaybackRequiresUserGesture(false);
		}
		
		if (sName.startsWith("http")) {
			webview.loadUrl(sName);
		} else {
			// embedded content lives in a folder named after the file without its extension
			String uri = sName;
			// For example, "promo.html" loads from the embedded URL plus "promo/promo.html". A
			// name with no dot, or whose only dot is its first character, gets no sub-folder.
			int iPos = uri.lastIndexOf(".");
			String sSubPath = "";
			if (iPos > 0) {
				sSubPath = uri.substring(0, iPos);
				if (sSubPath.length() > 0) {
					sSubPath += "/";
				}
			}			
			uri = FileUtil.getEmbededUrl() + sSubPath + uri;
			webview.loadUrl(uri);
		}
		
		webview.requestFocus();
		webview.postInvalidate();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		webview.requestFocus();
		webview.postInvalidate();
		callHiddenWebViewMedthod("onResume");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		callHiddenWebViewMedthod("onPause");
	}

	@Override
	public void onBackPressed() {
		// Set before pausing so page callbacks stop handling the dialog while the activity closes.
		bDestroy = true;
		callHiddenWebViewMedthod("onPause");
		super.onBackPressed();
		finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// The WebView is nulled after destroy() so later reflective calls skip it.
		if (webview != null) {
			webview.setVisibility(View.INVISIBLE);
			webview.freeMemory();
			webview.destroy();
			webview = null;
		}
		
		bDestroy = true;
	}

	private void stopPlay() {
		callHiddenWebViewMedthod("onPause");
	}

	/**
	 * Looks up a public no-argument WebView method by name and invokes it. Lookup and invocation
	 * failures are swallowed, so a missing method simply does nothing.
	 */
	private void callHiddenWebViewMedthod(String name){
	    if(webview != null){
	        try{
	            Method method = WebView.class.getMethod(name);
	            method.invoke(webview);
	        }catch(NoSuchMethodException e) {
	        }catch(IllegalAccessException e) {
	        }catch(InvocationTargetException e) {
	        }
	    }
	}
	
	/**
	 * Only checks bDestroy and returns; progress is not displayed.
	 */
	public class UrlWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
		    if (bDestroy) {
		        return;
		    }
		}
	}
	
	public class UrlWebview extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if(!(UiHelper.isEmpty(url))){
				// These schemes go to the system; if no app can handle one, the exception is
				// swallowed and the page stays as it is.
				if(url.startsWith("market://details?id=") || url.startsWith("mailto:") || url.startsWith("sms:") || url.startsWith("tel:")){
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
					}
				}
				else{
					// indexOf(...) > 0 matches the extension anywhere after the first character,
					// including inside a query string.
					if(url.indexOf(".mp4") > 0){
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW); 
						Uri uri = Uri.parse(url); 
						intent.setDataAndType(uri, "video/mp4");
						startActivity(intent);		
					}
					else if(url.indexOf(".mp3") > 0){
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW); 
						Uri uri = Uri.parse(url); 
						intent.setDataAndType(uri, "audio/*");
						startActivity(intent);		
					}
					else{
						// The exit link reports RESULT_OK to the caller and closes through
						// onBackPressed, which also pauses the WebView.
						if ( url.startsWith("tapzin://exit") ) {
					        setResult(RESULT_OK);
					        SmartAdUrl.this.onBackPressed();
					    } 
						else {
							view.loadUrl(url);
					    }
					}
				}
			}
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
		    if (bDestroy) {
		        return;
		    }
		    
			// Only one dialog exists at a time. It is nulled whenever it is dismissed, so the next
			// page start creates a new one.
			if (dlgProgress == null) {
				dlgProgress = new ProgressDialog(activity, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
				dlgProgress.setMessage(getResources().getString(R.string.MSG_WAITING));
				dlgProgress.setCanceledOnTouchOutside(false);
				dlgProgress.show();
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		    if (bDestroy) {
		        return;
		    }
		    
			// A load error dismisses the dialog; onPageFinished still runs its own check
			// afterwards.
			if (dlgProgress != null && dlgProgress.isShowing()) {
				dlgProgress.dismiss();
				dlgProgress = null;
			}
		}
		
		@Override
		public void onPageFinished(WebView view, String url){
			super.onPageFinished(view, url);
			// The title is recorded even after close; only the dialog handling checks bDestroy.
			sWebTitle = view.getTitle();
            
			if (!bDestroy && dlgProgress != null) {
				if (dlgProgress.isShowing()) {
					dlgProgress.dismiss();
					dlgProgress = null;
				}
			}
			// autoplay the first video on the page
			webview.loadUrl("javascript:(function() { document.getElementsByTagName('video')[0].play(); })()");
		} 
	}
}
