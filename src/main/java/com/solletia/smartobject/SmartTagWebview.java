/*
 * Embeds a WebView inside a page annotation. The constructor reads the tag's URL and layer type
 * from the SmartTagInfo and configures the view. setLayout places the view over the page in scaled
 * coordinates. start and startPlay load the URL at most once per instance and resume the WebView,
 * stop and stopPlay pause it, and destroy releases it; pausing and resuming go through a
 * reflective call to WebView's onPause or onResume. Tapped links are never followed inside the
 * view, and a load error hides the WebView and sets bLoadingError.
 */
package com.solletia.smartobject;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.solletia.common.PdfViewerActivity;
import com.solletia.common.TapzinHelper;
import com.solletia.constants.C;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

@SuppressLint("NewApi")
public class SmartTagWebview extends AnnotView{

	private WebView webView;
	private String uri = "";
	private PdfViewerActivity base;
	private WebSettings set;
	private MyWebChromeClient myWebChromeClient;
	/**
	 * Set by onReceivedError; start, stop, startPlay and stopPlay all reset it to false.
	 */
	public boolean bLoadingError = false;
	/**
	 * Guards loadUrl, so repeated start or startPlay calls load the page only the first time.
	 */
	private boolean bLoadUrl = false;
	/**
	 * "video" selects a black background and the default layer; any other value, including empty,
	 * gives a transparent, software-layered view.
	 */
	private String layer_type = "";

	public SmartTagWebview(Context context, AnnotInfo annot) {
		super(context, annot);
		// The context must be a PdfViewerActivity, or the cast throws; its startActivity is used
		// for tapped links.
		base = (PdfViewerActivity)context;
		
		webView = new CellTypeWebView(base);

		// Build WebView
		SmartTagInfo tag = (SmartTagInfo)annot.value;
		// Only SMART_TAG_WEBVIEW tags supply a URL; for any other type uri stays empty and nothing
		// is ever loaded.
		if(tag.type == C.SMART_TAG_WEBVIEW){
			uri = TapzinHelper.checkEmpty(tag.mapTag.get("name"));
			layer_type = TapzinHelper.checkEmpty(tag.mapTag.get("layer_type"));
		}

		// WebView Set
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		
		set = webView.getSettings();	 
		myWebChromeClient = new MyWebChromeClient();
		webView.setBackgroundColor(Color.TRANSPARENT); // clear ...
		
		// 비디오 - 검정 모드로
		if(layer_type.equals("video")){
			webView.setBackgroundColor(Color.BLACK);
		}
		webView.setWebViewClient(new MyWebClient());
		webView.setWebChromeClient(myWebChromeClient);		
		webView.setVerticalScrollBarEnabled(false);		
		webView.setHorizontalScrollBarEnabled(false);

		// setLayerType exists only from API 11, hence the version check.
		if (Build.VERSION.SDK_INT > 10) {
			// 비디오일 경우 기본 레이어, 그 외에는 소프트웨어 레이어 사용
			if(layer_type.equals("video")){
				webView.setLayerType(View.LAYER_TYPE_NONE, null);
			}
			else {
				webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}
		}

		set.setJavaScriptEnabled(true);
		set.setJavaScriptCanOpenWindowsAutomatically(true);		
		set.setSaveFormData(true);
		set.setCacheMode(WebSettings.LOAD_NO_CACHE);		
		set.setAllowFileAccess(true);		
		// File access stays on, but from API 16 scripts in file: pages may not read other files or
		// other origins.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			set.setAllowFileAccessFromFileURLs(false);
			set.setAllowUniversalAccessFromFileURLs(false);
		}

		set.setUseWideViewPort(true);
		set.setLoadWithOverviewMode(true);

		// Lets the autoplay script in onPageFinished start video without a user tap on API 17 and
		// above.
		if (Build.VERSION.SDK_INT > 16) {
			webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
		}

		if (webView != null) {
			webView.requestFocus();
			webView.postInvalidate();
		} 
		
		this.addView(webView, params);
	}
	
	/**
	 * Maps the annotation's page rectangle, whose y values grow upward from the page bottom, to
	 * view pixels. It scales the rectangle by aspectRatio and offsets it from targetRect's left
	 * and bottom. Example: aspectRatio 2, left 10, right 60, top 100, bottom 150, targetRect left
	 * 0 and bottom 1000. Width and height are both 100, btnX is 20 and btnY is 1000 - 200 - 100 =
	 * 700, so the bounds are (20,700,120,800).
	 */
	@Override
	public void setLayout(float aspectRatio, RectF targetRect){
		float fHeight = (this.bottom * aspectRatio)  - (this.top * aspectRatio);
		float fWidth = (this.right * aspectRatio) - (this.left * aspectRatio);
		
		float btnX = targetRect.left + (this.left * aspectRatio); 
		float btnY = targetRect.bottom - (this.top * aspectRatio) - fHeight;

		this.layout((int)btnX, (int)btnY , (int)(btnX+fWidth), (int)(btnY+fHeight));
		
		if (webView != null) {
			// The child WebView fills this container, starting from its own origin.
			webView.layout(0,0,(int)fWidth, (int)fHeight);
		}
		
		myWebChromeClient.onHideCustomView();
	}
	
	/**
	 * Clears the error flag and loads uri only on the first call with a non-empty uri. It then
	 * refocuses, redraws and resumes the WebView, the same as startPlay.
	 */
	@Override
	public void start() {
		bLoadingError = false;
		if (bLoadUrl == false && uri != null && uri.length() > 0) {
			bLoadUrl = true;
			webView.loadUrl(uri);
		}

		if (webView != null) {
			webView.requestFocus();
			webView.postInvalidate();
		}
		this.callHiddenWebViewMedthod("onResume");
	}

	/**
	 * Pauses the WebView through the reflective onPause; the page stays loaded and bLoadUrl stays
	 * true, so the next start only resumes it.
	 */
	@Override
	public void stop() {
		bLoadingError = false;	
		this.callHiddenWebViewMedthod("onPause");
	}

	@Override
	public void startPlay() {
		bLoadingError = false;
		if (bLoadUrl == false && uri != null && uri.length() > 0) {
			bLoadUrl = true;
			webView.loadUrl(uri);
		}

		if (webView != null) {
			webView.requestFocus();
			webView.postInvalidate();
		}
		this.callHiddenWebViewMedthod("onResume");
	}

	@Override
	public void stopPlay() {
		bLoadingError = false;
		this.callHiddenWebViewMedthod("onPause");
	}

	/**
	 * Detaches the WebView before destroying it and then drops the references; afterwards the null
	 * checks turn the pause and resume helpers into no-ops.
	 */
	public void destroy(){
		removeAllViews();
		if (webView != null)
			webView.destroy();
		webView = null; 		
		myWebChromeClient = null;

		annot = null;
	}

	public void commitZoom(){}
	
	public void onResume(){
		if (webView != null) {
			webView.requestFocus();
			webView.postInvalidate();
		}
		this.callHiddenWebViewMedthod("onResume");	
	}
	
	public void onPause(){
		this.callHiddenWebViewMedthod("onPause");
	}
	
    /**
     * Looks up a public no-argument WebView method by name and invokes it; if the lookup or the
     * call fails, the exception is discarded and nothing happens.
     */
    private void callHiddenWebViewMedthod(String name) {
        if (webView != null) {
            try {
                Method method = WebView.class.getMethod(name);
                method.invoke(webView);
            } catch (SecurityException e) {
            } catch (NoSuchMethodException e) {
            } catch (IllegalAccessException e) {
            } catch (IllegalArgumentException e) {
            } catch (InvocationTargetException e) {
            }
        }
    }

	private class MyWebClient extends WebViewClient {		

		/**
		 * Every link is consumed by returning true, so nothing navigates inside the annotation.
		 * http and https URLs open in an external viewer. Store, mail, sms and tel links go to
		 * their handler if one exists, and all other schemes are dropped.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url.startsWith("http")) {
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				base.startActivity(i);
			} else if (url.startsWith("market://details?id=")
					|| url.startsWith("mailto:") || url.startsWith("sms:")
					|| url.startsWith("tel:")) 
			{
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				try {
					base.startActivity(intent);
				} catch (ActivityNotFoundException e) {
				}
			}
			return true;
		}		 

		@Override
		public void onReceivedSslError(WebView view,
				SslErrorHandler handler, SslError error) {
			handler.cancel(); // SSL 인증오류시 로딩 중단
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

			if (webView != null) {
				webView.requestFocus();
				webView.postInvalidate();
			}	    	 

			// javascript 
			if (webView != null) {
				// Tries to start the first video element each time a page finishes; on a page with
				// no video the script simply fails inside the page.
				webView.loadUrl("javascript:(function() { document.getElementsByTagName('video')[0].play(); })()"); // autoplay
			}
		}
		
	    public void onReceivedError(WebView view, int errorCode, 
	                String description, String failingUrl) {
	    		super.onReceivedError(view, errorCode, description, failingUrl);
	    		// Hides the WebView so a failed page shows nothing; the public flag records the
	    		// failure until the next start or stop.
	    		bLoadingError = true;
	    		
	    		if (webView != null) {
	    			webView.setVisibility(View.GONE);
	    		} 
	    }
	}

	private class MyWebChromeClient extends WebChromeClient {
		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			super.onShowCustomView(view, callback);
			// Reports the custom view as hidden at once, so a page's fullscreen request ends
			// immediately.
			callback.onCustomViewHidden();
		}
	}
	
	/**
	 * WebView subclass built by the constructor through its single-argument form, the only form
	 * that creates a GestureDetector.
	 */
	private class CellTypeWebView extends WebView {
		public boolean bDoubleTap = false;
		GestureDetector.SimpleOnGestureListener simpleGestureListener = new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				bDoubleTap = true;
				return false;
			}
		};

		public CellTypeWebView(Context context) {
			super(context);

			mGestureDetector = new GestureDetector(base, simpleGestureListener);
		}

		public CellTypeWebView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public CellTypeWebView(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			return super.onTouchEvent(event);
		}

		private GestureDetector mGestureDetector;
	}
}
