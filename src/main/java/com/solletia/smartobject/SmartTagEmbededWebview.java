/*
 * Shows an embedded HTML page from the local embedded folder inside an annotation view. The
 * constructor builds the URL, turns on JavaScript, disables cache and zoom, allows media to play
 * without a gesture, and loads the page. The start, stop, onResume and onPause methods call
 * WebView's onResume/onPause by reflection. Touches are also passed to the current page's document
 * view, and any link the page follows opens in an external activity instead.
 */
package com.solletia.smartobject;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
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

import com.solletia.common.DocumentView;
import com.solletia.common.Page;
import com.solletia.common.PageManager;
import com.solletia.common.PdfViewerActivity;
import com.solletia.common.TapzinHelper;
import com.solletia.common.UiHelper;
import com.solletia.constants.C;
import com.solletia.utils.FileUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SmartTagEmbededWebview extends AnnotView {
	private PdfViewerActivity base;
	private CellTypeWebView webView;
	private WebSettings set;

	private String uri = "";
	private String layer_type = "";

	/**
	 * Set to true by onReceivedError and reset by start, stop and stopPlay.
	 */
	public boolean bLoadingError = false;
	private boolean bLoadUrl = false;
	
	private MyWebChromeClient myWebChromeClient;
	
	public SmartTagEmbededWebview(Context context, AnnotInfo annot) {
		super(context, annot);

		base = (PdfViewerActivity) context;
		webView = new CellTypeWebView(base);

		SmartTagInfo tag = (SmartTagInfo) annot.value;

		// For other tag types uri stays empty, so only the embedded base URL remains.
		if (tag.type == C.SMART_TAG_EMBEDEDHTML) {
			uri = TapzinHelper.checkEmpty(tag.mapTag.get("name"));
		}

		// The page sits in a folder named after its file, so "intro.html" becomes base +
		// "intro/intro.html"; a name with no dot, or one starting with a dot, gets no subfolder.
		int iPos = uri.lastIndexOf(".");
		String sSubPath = "";
		if(iPos > 0){
			sSubPath = uri.substring(0, iPos);
			if(sSubPath.length() > 0)
				sSubPath += "/";
		}
		
		uri = FileUtil.getEmbededUrl() + sSubPath + uri;
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

		set = webView.getSettings();
		
		myWebChromeClient = new MyWebChromeClient();
		
		webView.setBackgroundColor(0x00000000);
		webView.setWebViewClient(new MyWebClient());
		webView.setWebChromeClient(myWebChromeClient);
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		
		// setLayerType exists from API 11 onward, hence the check for SDK_INT > 10.
		if (Build.VERSION.SDK_INT > 10)
			webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);	// software rendering

		set.setJavaScriptEnabled(true);
		set.setJavaScriptCanOpenWindowsAutomatically(true);
		set.setBuiltInZoomControls(false);
		set.setSupportZoom(false);
		set.setCacheMode(WebSettings.LOAD_NO_CACHE);
		set.setAllowFileAccess(true);
		set.setUseWideViewPort(true);
		set.setLoadWithOverviewMode(true);
	    
	    // setMediaPlaybackRequiresUserGesture exists from API 17 onward.
	    if(Build.VERSION.SDK_INT>16) {
	      webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
	    }
	    
		addView(webView, params);

		if (bLoadUrl == false && uri != null && uri.length() > 0) {
			webView.loadUrl(uri);
		}
	}

	/**
	 * Scales the annotation's edges by aspectRatio and measures y upward from targetRect.bottom.
	 * For example, with ratio 2, left 10, top 50, right 60, bottom 80 and a target bottom of 1000,
	 * the size is 100x60 and y is 1000 - 100 - 60 = 840.
	 */
	@Override
	public void setLayout(float aspectRatio, RectF targetRect) {
		float fHeight = ((float) bottom * aspectRatio) - ((float) top * aspectRatio);
		float fWidth = ((float) right * aspectRatio)
				- ((float) left * aspectRatio);

		float btnX = targetRect.left + ((float) left * aspectRatio);
		float btnY = targetRect.bottom - ((float) top * aspectRatio) - fHeight;

		layout((int) btnX, (int) btnY, (int) (btnX + fWidth), (int) (btnY + fHeight));

		if (webView != null)
			webView.layout(0, 0, (int) fWidth, (int) fHeight);
		
		myWebChromeClient.onHideCustomView();
	}

	@Override
	public void start() {
		bLoadingError = false;
		
		// Reloads the page so it starts fresh, then resumes the WebView.
		webView.reload();
		
		callHiddenWebViewMedthod("onResume");
	}

	@Override
	public void stop() {
		bLoadingError = false;
		
		callHiddenWebViewMedthod("onPause");
	}

	@Override
	public void stopPlay() {
		bLoadingError = false;
		// Makes the WebView visible again after onReceivedError has hidden it.
		webView.setVisibility(View.VISIBLE);
		
		callHiddenWebViewMedthod("onPause");
	}

	@Override
	public void destroy() {
		removeAllViews();
		myWebChromeClient = null;
		
		if (webView != null)
			webView.destroy();
		webView = null;
		annot = null;
	}

	@Override
	public void commitZoom() {

	}

	@Override
	public void onResume() {
		callHiddenWebViewMedthod("onResume");
	}

	@Override
	public void onPause() {
		callHiddenWebViewMedthod("onPause");
	}

	private class CellTypeWebView extends WebView {

		public CellTypeWebView(Context context) {
			super(context);

			mGestureDetector = new GestureDetector(base, simpleGestureListener);
		}

		public CellTypeWebView(Context context, AttributeSet attributeSet) {
			super(context, attributeSet);

		}

		public CellTypeWebView(Context context, AttributeSet attributeSet,
				int defStyle) {
			super(context, attributeSet, defStyle);

		}

		@Override
		protected void onDraw(Canvas canvas) {

			super.onDraw(canvas);
		}

		public boolean bDoubleTap = false;

		GestureDetector.SimpleOnGestureListener simpleGestureListener = new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				bDoubleTap = true;
				return false;
			}

		};
		private GestureDetector mGestureDetector;

		/**
		 * Every event also reaches the current page's view, and the flipper too at zoom level 1,
		 * so swipes can still turn pages. A double tap is kept from the WebView itself.
		 */
		@Override
		public boolean onTouchEvent(MotionEvent event) {


			boolean result = false;

			Page page = PageManager.getCurrentPage();

			DocumentView view = page.getView(); 

			if (view != null) {
				// 부모 뷰로 터치이벤트 넘기기
				float zoom = view.getZoom();

				if (zoom == C.ZOOM_LEVEL_1)
					base.flipper.onTouchEvent(event);

				view.onTouchEvent(event);
			}

			mGestureDetector.onTouchEvent(event);

			if (bDoubleTap) {
				bDoubleTap = false;
			} else {
				result = super.onTouchEvent(event);
			}

			return result;
		}
	}

	private class MyWebClient extends WebViewClient {

		/**
		 * Every navigation is handed to an external ACTION_VIEW activity; returning true keeps the
		 * WebView on its page, and a missing handler is ignored.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (!UiHelper.isEmpty(url)) {
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				try {
					base.startActivity(i);
				} catch (ActivityNotFoundException e) {
				}
			}

			return true;
		}
		
		
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {        	  
            // Any SSL error cancels the load.
            handler.cancel();   
        }
        

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // After each load, starts the page's first video element by script.
            view.loadUrl("javascript:(function() { document.getElementsByTagName('video')[0].play(); })()");
        }
        
        @Override
        public void onReceivedError(WebView view, int errorCode,
        		String description, String failingUrl) {

        	super.onReceivedError(view, errorCode, description, failingUrl);
        	bLoadingError = true;
        	webView.setVisibility(View.GONE);
        	
        }
	}

	/**
	 * Looks up a public no-argument WebView method by name and invokes it, ignoring any lookup or
	 * invocation failure; it does nothing once destroy() has cleared webView.
	 */
	private void callHiddenWebViewMedthod(String name) {
		if (webView != null) {
			try {
				Method method = WebView.class.getMethod(name);
				method.invoke(webView);
			} catch (NoSuchMethodException e) {
			} catch (IllegalAccessException e) {
			} catch (InvocationTargetException e) {
			}
		}
	}
	
	private class MyWebChromeClient extends WebChromeClient{

        /**
         * Reports the custom view as hidden right away, so full-screen requests from the page are
         * dismissed.
         */
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
        	super.onShowCustomView(view, callback);
 
        	callback.onCustomViewHidden();
        }
	}
}
