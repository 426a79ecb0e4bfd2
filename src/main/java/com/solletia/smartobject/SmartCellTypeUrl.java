/*
 * Shows the web page named by the annotation's "name" tag in a view placed over a PDF page, and
 * runs its lifecycle for the viewer. The first setLayout call records the scaled size and builds a
 * hidden WebView through commitZoom(false) and createWebView. Later zoom commits rebuild the
 * WebView and schedule start, which reloads the page and shows it a second later. stop, stopPlay,
 * onPause and onResume pause or resume the WebView through reflective calls, and destroy tears it
 * down. The inner clients hand links to other activities, cancel loads on SSL errors, play the
 * first video and hide the view when loading fails.
 */
package com.solletia.smartobject;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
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
public class SmartCellTypeUrl extends AnnotView {
	
	/**
	 * Viewer activity cast from the constructor's context; it builds the WebView and its gesture
	 * detector and starts external activities.
	 */
	private PdfViewerActivity base;

	private MyWebChromeClient myWebChromeClient;
	private MyWebClient myWebClient;	
	private WebSettings set;
	private CellTypeWebView webView;
	private LinearLayout.LayoutParams params;


	/**
	 * Page address; createWebView loads it only when it is non-null and non-empty.
	 */
	private String uri = "";
	private String layer_type = "";

	

	/**
	 * Set by the web client when a load fails; start, stop and stopPlay clear it.
	 */
	public boolean bLoadingError = false;
	/**
	 * True once createWebView has started loading uri; reset when the previous WebView is torn
	 * down.
	 */
	private boolean bLoadUrl = false;
	/**
	 * Lets only the first setLayout call build the WebView.
	 */
	private boolean bInit = false;
	   /**
	    * Last size computed by setLayout; createWebView lays a new WebView out to it when both
	    * values are positive.
	    */
	   public float fWebWidth;
	   public float fWebHeight;

	/**
	 * A message whose what is 0 shows and resumes the WebView, the same steps start runs after its
	 * delay.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0 && webView != null) {
				webView.setVisibility(View.VISIBLE);
				callHiddenWebViewMedthod("onResume");
			}
		}
	};
	   
	@SuppressLint("SetJavaScriptEnabled")
	public SmartCellTypeUrl(Context context, AnnotInfo _info) {
		super(context, _info);

		base = (PdfViewerActivity)context;

		// The annotation value must be a SmartTagInfo. The WebView is not built here but on the
		// first setLayout.
		SmartTagInfo obj = (SmartTagInfo) annot.value;
		uri = TapzinHelper.checkEmpty(obj.mapTag.get("name"));	
			
	}
/**
 * Tears down any existing WebView and removes it before building the new one, so the cell holds at
 * most one WebView child. The new view starts hidden and begins loading uri.
 */
private void createWebView() {
		
		if (getChildCount() > 0 && webView != null) {
			webView.setVisibility(View.INVISIBLE);
			webView.freeMemory();
			webView.destroy();
			webView = null;
			removeAllViews();
			
			bLoadUrl = false;
		}
		// The layout params and both clients are created once and reused for every rebuilt
		// WebView.
		if (params == null)
			params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		if (myWebChromeClient == null)
			myWebChromeClient = new MyWebChromeClient();
		if (myWebClient == null)
			myWebClient = new MyWebClient();
		
		CellTypeWebView tempWebView = new CellTypeWebView(base);
		WebSettings tempSet = tempWebView.getSettings();
		tempWebView.setBackgroundColor(Color.TRANSPARENT);
		tempWebView.setWebViewClient(myWebClient);
		tempWebView.setWebChromeClient(myWebChromeClient);
		tempWebView.setVerticalScrollBarEnabled(false);
		tempWebView.setHorizontalScrollBarEnabled(false);
		// setLayerType exists only from API 11, hence the version check.
		if (Build.VERSION.SDK_INT > 10)
			tempWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		tempSet.setJavaScriptEnabled(true);
		tempSet.setJavaScriptCanOpenWindowsAutomatically(true);
		tempSet.setBuiltInZoomControls(false);
		tempSet.setSupportZoom(false);
		// With LOAD_NO_CACHE each reload from start fetches the page from the network.
		tempSet.setCacheMode(WebSettings.LOAD_NO_CACHE);
		tempSet.setAllowFileAccess(true);
		tempSet.setUseWideViewPort(true);
		tempSet.setLoadWithOverviewMode(true);
		tempSet.setLoadsImagesAutomatically(true);

		// Example: fZoom 2.0 gives 2.0 × 0.99625 = 1.9925, so the initial scale is (int)199.25 =
		// 199 percent; fZoom 0.8 gives 0.797, which is raised to 1 and yields 100.
		float fScale = 0.99625f;
	
		float newScale = TapzinHelper.fZoom * fScale;
		
		// the initial scale never goes below 100%
		if(newScale < 1){
			newScale = 1;
		}
		
		tempWebView.setInitialScale((int)(newScale*100));
		tempWebView.setVisibility(View.INVISIBLE);
			this.webView = tempWebView;
			this.set = tempSet;

		
		// setMediaPlaybackRequiresUserGesture exists from API 17; turning it off lets the script
		// injected in onPageFinished start a video without a tap.
		if (Build.VERSION.SDK_INT > 16 ){
			webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
		}
		
		// Before the first setLayout both sizes are 0, so this step is skipped.
		if (this.fWebWidth > 0 && this.fWebHeight > 0 ){
			webView.layout(0, 0, (int)this.fWebWidth, (int)this.fWebHeight);
		}

		// The view stays hidden while the page loads; start or the handler makes it visible.
		if (uri != null && uri.length() > 0)
		{
			bLoadUrl = true;
			webView.loadUrl(uri);
			
			webView.setVisibility(View.INVISIBLE);
		}

		addView(webView, params);
	}


	/**
	 * Positions the cell from its bounds scaled by multiple, with y measured up from rbc.bottom.
	 * Example: top 10, bottom 50, left 20, right 120, multiple 2, rbc.left 0 and rbc.bottom 1000
	 * give height 80, width 200, x 40 and y 1000 − 20 − 80 = 900, so the view spans (40, 900) to
	 * (240, 980).
	 */
	@Override
	public void setLayout(float multiple, RectF rbc) {

		float fHeight = bottom * multiple - top*multiple;
		float fWidth = right * multiple - left* multiple;

		float btnX = rbc.left + left*multiple;
		float btnY = rbc.bottom - top*multiple - fHeight;



		this.fWebWidth = fWidth;
		this.fWebHeight = fHeight;
		
		layout((int)btnX, (int)btnY, (int)(btnX + fWidth), (int)(btnY + fHeight));

		
		// Only the first layout builds the WebView, and it does so without scheduling start; later
		// rebuilds come from commitZoom().
		if (!bInit)
		{
			commitZoom(false);	// create webview 
		bInit = true;
		}
		
		// At any zoom other than ZOOM_LEVEL_1, each layout pass hides the WebView until start
		// shows it again.
		if (webView != null)
		if (TapzinHelper.fZoom != C.ZOOM_LEVEL_1 && webView != null)
			webView.setVisibility(View.INVISIBLE);
		
		// Closes any custom view the chrome client may be showing.
		if (myWebChromeClient != null)
		myWebChromeClient.onHideCustomView();
	}

	/**
	 * Reloads the page while it is hidden, then shows and resumes it 1000 ms later. Does nothing
	 * before the WebView is built.
	 */
	@Override
	public void start() {
		bLoadingError = false;
		
		if (webView != null)
		{
			webView.setVisibility(View.INVISIBLE);
			
			webView.reload();
			// The null check inside the runnable covers destroy running during the delay.
			webView.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (webView != null){
						
						webView.setVisibility(View.VISIBLE);
						
						
						callHiddenWebViewMedthod("onResume");
					}
					
				}
			}, 1000);
			
		}
		
	}

	/**
	 * Hides and pauses the WebView. It reads webView without a null check, so it may be called
	 * only after the first setLayout and before destroy.
	 */
	@Override
	public void stop() {
		bLoadingError = false;
		
		webView.setVisibility(View.INVISIBLE);
		
		callHiddenWebViewMedthod("onPause");
	}

	/**
	 * Pauses playback but leaves the WebView visible.
	 */
	@Override
	public void stopPlay() {
		bLoadingError = false;
		
		callHiddenWebViewMedthod("onPause");
		
	}

	/**
	 * Pauses before destroying the WebView, then clears the references so later reflective calls,
	 * handler messages and delayed runnables find null and do nothing.
	 */
	@Override
	public void destroy() {
		removeAllViews();
		if (webView != null) {
			callHiddenWebViewMedthod("onPause");
			webView.destroy();
		}
		myWebChromeClient = null;
		webView = null;

		this.annot = null;
	}
	
	/**
	 * WebView subclass used by the cell. Only the one-argument constructor, which createWebView
	 * uses, creates the gesture detector.
	 */
	private class CellTypeWebView extends WebView {

		public boolean bDoubleTap = false;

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
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
		}

		/**
		 * Returning false leaves the event unconsumed, so it goes back to the parent views.
		 */
		@Override
	    public boolean onTouchEvent(MotionEvent event) {
			// touches are not handled by the web view
			return false;
	}
		
		/**
		 * Records a double tap in bDoubleTap and returns false, so the event stays unconsumed.
		 */
		GestureDetector.SimpleOnGestureListener simpleGestureListener = new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				bDoubleTap = true;
				return false;
			}
		};

		private GestureDetector mGestureDetector;
		}


	/**
	 * Calls onCustomViewHidden at once, so a fullscreen request is dismissed and the video stays
	 * inside the cell.
	 */
	private class MyWebChromeClient extends WebChromeClient {
		
		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			super.onShowCustomView(view, callback);
			callback.onCustomViewHidden();
		}
	}

	private class MyWebClient extends WebViewClient { 

		/**
		 * Always returns true, so the WebView never navigates away from uri itself. Links starting
		 * with http (https included) open in an external activity. market, mailto, sms and tel
		 * links do the same, and a missing handler for them is ignored. Any other scheme is
		 * dropped.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url.startsWith("http")) { // if link starts with http
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				base.startActivity(i);
			}  else if (url.startsWith("market://details?id=") ||
					url.startsWith("mailto:") ||
					url.startsWith("sms:") ||
					url.startsWith("tel:")){
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				try {
					base.startActivity(intent);
				} catch (ActivityNotFoundException e) {
				}
			}

			return true;
		}

		/**
		 * Cancels the load on any SSL error instead of proceeding.
		 */
		@Override
		public void onReceivedSslError(WebView view,
				SslErrorHandler handler,
				SslError error) {
			handler.cancel();
		}

		/**
		 * Runs after every finished load, including the reloads from start.
		 */
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// start the first video on the page
			String js = "javascript:(function() { document.getElementsByTagName('video')[0].play(); })()";
			view.loadUrl(js);
		}

		/**
		 * Marks the failure and hides the WebView; the next start clears the flag and shows the
		 * WebView after its delay.
		 */
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			bLoadingError = true;
			
			if (webView != null)
			webView.setVisibility(View.INVISIBLE);
		}

	}
	
	
	/**
	 * @method  : commitZoom
	 * @comment : 비율에 맞는 크기의 view와 webview를 생성하여 화면에 보내준다.
	 */

	@Override
	public void commitZoom() {
		commitZoom(true);
	}
	
	/**
	 * Rebuilds the WebView at the current zoom. When bVisible is true, start runs 1500 ms later,
	 * so the page appears about 2500 ms after the commit once start's own 1000 ms delay is added.
	 */
	public void commitZoom(boolean bVisible) {
		createWebView();
		if (bVisible)
		webView.postDelayed(new Runnable() {

			@Override
			public void run() {

				if (webView != null)
					start();
			}
		}, 1500);
	}

	@Override
	public void onResume() {
		callHiddenWebViewMedthod("onResume");
	}

	@Override
	public void onPause() {
		callHiddenWebViewMedthod("onPause");
	}
	
	/**
	 * Invokes the named no-argument WebView method by reflection.
	 */
	private void callHiddenWebViewMedthod(String name){
		// Does nothing when no WebView exists. The checked reflection exceptions are swallowed, so
		// a method missing on the running platform makes the call a no-op.
		if(webView != null){
			
			 try {
			        Method method = WebView.class.getMethod(name);
			        method.invoke(webView);
			    } 
			 	catch (NoSuchMethodException e) { } 
			 	catch (IllegalAccessException e) { } 
			 	catch (InvocationTargetException e) { }
		}
	}


}
