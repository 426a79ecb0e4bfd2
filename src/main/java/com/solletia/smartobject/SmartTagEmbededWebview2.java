/*
 * Shows a local embedded HTML page in a WebView placed over its annotation's rectangle on the PDF
 * page, sized by the current zoom. The constructor builds the page URL from the tag's "name"
 * value. setLayout positions the view and, on its first call only, builds the WebView without
 * loading the page. commitZoom rebuilds the WebView at the current zoom and, 1.5 seconds later,
 * calls start, which rebuilds it again and loads the page. Each WebView starts hidden, is shown
 * when the chrome client reports 100% progress, and is hidden again when a load error is reported.
 */
package com.solletia.smartobject;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.solletia.common.PdfViewerActivity;
import com.solletia.common.TapzinHelper;
import com.solletia.constants.C;
import com.solletia.constants.Log;
import com.solletia.utils.FileUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SmartTagEmbededWebview2 extends AnnotView{

	private final static String TAG = "SmartTagEmbededWebview2";
	
	/**
	 * The constructor casts its context to this activity, so the view can only be created from a
	 * PdfViewerActivity.
	 */
	private PdfViewerActivity base;
	
	private CellTypeWebView webView;
    private LinearLayout.LayoutParams params;
    private MyWebChromeClient myWebChromeClient;
    private MyWebClient myWebClient;

    /**
     * Starts empty and ends as the embedded base URL, an optional sub folder and the file name
     * from the tag.
     */
    private String uri = "";
    
    /**
     * The zoomed size from the last setLayout; createWebView lays the new WebView out to it only
     * when both values are positive.
     */
    public float fWebWidth;
    public float fWebHeight;

    /**
     * Set by onReceivedError and cleared again by start, stop and stopPlay.
     */
    public boolean bLoadingError = false;
    
    public SmartTagEmbededWebview2(Context context, AnnotInfo annot) {
		super(context, annot);
		base = (PdfViewerActivity)context;
		
		base.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, 
				WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED); 
		
		// annot.value must be a SmartTagInfo; for any other tag type no name is read and only the
		// base URL prefix is used.
		SmartTagInfo tagInfo = (SmartTagInfo)annot.value;
		if (tagInfo.type == C.SMART_TAG_EMBEDEDHTML)	//embeddedhtml
		{
			uri = TapzinHelper.checkEmpty(tagInfo.mapTag.get("name"));
		}

		// Example: name "intro.html" gives iPos 5 and sub path "intro/", so uri becomes base +
		// "intro/intro.html"; a name with no dot, or one starting with a dot, gets no sub folder.
		int iPos = uri.lastIndexOf(".");
		String sSubPath = "";
		if (iPos > 0)
		{
			sSubPath = uri.substring(0, iPos);
			if (sSubPath.length() > 0)
				sSubPath = sSubPath + "/";
		}
		uri = FileUtil.getEmbededUrl() + sSubPath + uri;

		Log.e(TAG, "kestrel SmartTagEmbededWebview2  uri:" + uri);
	}
	
    /**
     * 확대 되거나 축소 된 크기로 WEBVIEW를 다시 생성한다.
     */
    private void createWebView() {

	    Log.e(TAG, "~~~~~~~~~~~~~~~~ SmartTagEmbededWebView2.java createWebView ~~~~~~~~~~~~~~~~~~~~");

        // Hides and destroys the previous WebView before building a new one, so the view holds one
        // WebView at a time.
        if (getChildCount() > 0 && webView != null) {

	        webView.setVisibility(View.INVISIBLE);
            webView.freeMemory();
            webView.destroy();
            webView = null;
            removeAllViews();
        }

        // The layout params and both clients are made once and reused by every rebuild.
        if (params == null) {
            params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        }
        if (myWebChromeClient == null) {
            this.myWebChromeClient = new MyWebChromeClient();
        }
        if (myWebClient == null) {
            this.myWebClient = new MyWebClient();
        }

        CellTypeWebView mWebView = new CellTypeWebView(base);

        WebSettings mWebViewSet  =
                mWebView.getSettings();
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        mWebView.setWebViewClient(myWebClient);
        mWebView.setWebChromeClient(myWebChromeClient);
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        if( android.os.Build.VERSION.SDK_INT > 10) {
            mWebView.setLayerType(
                    View.LAYER_TYPE_SOFTWARE, null);
            mWebViewSet.
                    setRenderPriority( WebSettings.RenderPriority.HIGH);
        }

        mWebViewSet.
                setJavaScriptEnabled(true);
        mWebViewSet.
                setBuiltInZoomControls(false);
        mWebViewSet.
                setSupportZoom(false);
        mWebViewSet.setCacheMode(
                WebSettings.LOAD_NO_CACHE);
        mWebViewSet.setAllowFileAccess(true);
        mWebViewSet.
                setUseWideViewPort(true);
        mWebViewSet.
                setLoadWithOverviewMode(true);
        mWebViewSet.setLoadsImagesAutomatically(true);

        // A private "database" directory of the app is used as the WebView's database path.
        String databasePath = base.getDir(
                "database",Context.MODE_PRIVATE
        ).getPath();

        mWebViewSet.
                setJavaScriptCanOpenWindowsAutomatically( true);
        mWebViewSet.setDatabaseEnabled(true);
        mWebViewSet.setDomStorageEnabled(true);
        mWebViewSet.setDatabasePath(databasePath);
        
        // The scale follows the global zoom and is clamped below at 1; for example, zoom 2.0 gives
        // 2.0 × 0.99625 = 1.9925 and an initial scale of 199, and zoom 0.5 gives 100.
        float fScale= 0.99625f;

        float fZoom = TapzinHelper.fZoom * fScale;
        if (fZoom < 1.0f)
            fZoom = 1.0f;
        mWebView.setInitialScale((int) ( 100 * fZoom));
        // Kept hidden until onProgressChanged reports 100%.
        mWebView.setVisibility(View.INVISIBLE);

        webView =  mWebView;

        if (android.os.Build.VERSION.SDK_INT > 16) {
            webView.getSettings().
                    setMediaPlaybackRequiresUserGesture( false);
        }

		if((fWebWidth > 0) && (fWebHeight > 0))
        	webView.layout(0,0,(int)fWebWidth,(int)fWebHeight);

        if (uri != null && uri.length() > 0) {

	        // The load is posted back to the UI thread, so it runs after createWebView has
	        // returned and added the view; it reads the webView field at that time.
	        new Thread(new Runnable() {
		        @Override
		        public void run() {
			        base.runOnUiThread(new Runnable() {
				        @Override
				        public void run() {
					        webView.loadUrl(uri);
					        webView.setVisibility(View.INVISIBLE);
				        }
			        });

		        }
	        }).start();

        }

        addView(webView, params);
    }

    /**
     * Makes the first setLayout build the WebView without starting the load.
     */
    private boolean bInit = false;

	@Override
	public void setLayout(float fZoom, RectF curRect) {

		// Zoomed size of the annotation; for example, top 100, bottom 300 and zoom 1.5 give a
		// height of 300.
		float fHeight = (bottom * fZoom) - (top * fZoom);
		float fWidth = (right * fZoom) - (left * fZoom);

		float btnX, btnY;
		btnX = curRect.left + (float)(left * fZoom);
		// Annotation y values grow upward from the page bottom, so the view's top ends at
		// curRect.bottom − bottom × zoom; with curRect.bottom 1000 and the numbers above, 1000 −
		// 150 − 300 = 550.
		float prevRigthTopY = curRect.bottom - (float)(top * fZoom);
		btnY = prevRigthTopY - fHeight;
		
		fWebWidth = fWidth;
		fWebHeight = fHeight;
		
		layout((int)btnX, (int)btnY, (int)(btnX + fWidth), (int)(btnY + fHeight));
		
		if (bInit == false) {
			commitZoom(false);
			bInit = true;
		}
		if(webView != null) {
			// At any zoom other than level 1 the WebView is hidden after layout.
			if(TapzinHelper.fZoom != C.ZOOM_LEVEL_1) {
                if(webView != null){
                    webView.setVisibility(View.INVISIBLE);
                }
            }
		}
		// onHideCustomView is called on every layout pass.
		if (myWebChromeClient != null) {
			myWebChromeClient.onHideCustomView();
		}
	}

	@Override
	public void start() {
		// Rebuilding the WebView is what reloads the page.
		bLoadingError = false;
		createWebView();
	}

	@Override
	public void stop() {
		bLoadingError = false;
		// Hides the page and pauses it through the WebView's onPause.
		webView.setVisibility(View.INVISIBLE);
		callHiddenWebViewMedthod("onPause");
	}

	@Override
	public void stopPlay() {
		bLoadingError = false;
		callHiddenWebViewMedthod("onPause");
	}

	@Override
	public void destroy() {
		// Detaches and destroys the WebView and drops the annotation reference.
		removeAllViews();
		if (webView != null) {
			webView.destroy();
		}
		myWebChromeClient = null;
		webView = null;
		annot = null;
	}

	@Override
	public void commitZoom() {
		commitZoom(true);
	}

	/**
	 * Rebuilds at the current zoom; with bVisible true, start runs after 1500 ms and builds a
	 * second WebView, which loads the page.
	 */
	public void commitZoom(boolean bVisible) {

		createWebView();
		
		if (bVisible) {
			webView.postDelayed(new Runnable() {
				@Override
				public void run() {
					// The WebView being null here means destroy ran during the delay, so start is
					// skipped.
					if (webView != null) {
						start();
					}
				}
			}, 1500);
		}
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
     * Calls a public no-argument WebView method by name through reflection; a missing method or a
     * failing call is ignored, and nothing happens when there is no WebView.
     */
    private void callHiddenWebViewMedthod(String name){
        if(webView != null){
            try{
                @SuppressWarnings("rawtypes")
                Class noparams[] = {};
                Method method = WebView.class.getMethod(name, noparams);
                method.invoke(webView);
            }catch(NoSuchMethodException e){
            }catch(IllegalAccessException e){
            }catch(InvocationTargetException e){
            }
        }
    };	

    /**
     * onTouchEvent returns false without calling the WebView's own handling, so the page receives
     * no touch input.
     */
    private class CellTypeWebView extends WebView{
        public boolean bDoubleTap = false;
        GestureDetector.
                SimpleOnGestureListener simpleGestureListener = new GestureDetector.
                SimpleOnGestureListener(){
            @Override
            public boolean onDoubleTap(MotionEvent e) {

                bDoubleTap = true;
                return false;
            }

        };
        private GestureDetector mGestureDetector;

        @Override
        protected void onDraw(Canvas canvas) {

            super.onDraw(canvas);
        }
        
        public CellTypeWebView(Context context) {
		
            super(context);
            // Only this constructor, the one createWebView uses, creates the gesture detector.
            mGestureDetector = new GestureDetector(
                base, simpleGestureListener);
        }
        public CellTypeWebView(Context context, AttributeSet attrs) {
		
            super(context, attrs);
        }
        public CellTypeWebView(Context context, AttributeSet attrs, int defStyle) {
		
            super(context, attrs, defStyle);
        }
        
        @Override
        public boolean onTouchEvent(MotionEvent motionevent) {

            /**
             * 웹뷰 터치를 막는다.
             */
	        return false;
        }


    }
    
    private class MyWebChromeClient extends WebChromeClient {

        @Override
        public void onShowCustomView(View view,
                                     CustomViewCallback callback) {

            super.
                    onShowCustomView(view, callback);
            // The custom (fullscreen) view is reported hidden as soon as it is shown.
            callback.onCustomViewHidden();
        }

        @Override
        public void onExceededDatabaseQuota(String url,
                                            String db_name, long currentQuota, long estimatedSize,
                                            long totalUsedQuota, WebStorage.
                                                    QuotaUpdater quotaUpdater) {

            super.
                    onExceededDatabaseQuota(url, db_name, currentQuota,
                            estimatedSize, totalUsedQuota, quotaUpdater);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress){

            // At 100% the current WebView is shown and resumed through its onResume.
            if (newProgress == 100){

                if(webView != null){

					Log.e("SmartEmbeded", "onProgressChanged 100% " );
                    webView.setVisibility(View.VISIBLE);
                    callHiddenWebViewMedthod("onResume");
                }
            }
        }

    }
    
    private class MyWebClient extends WebViewClient {
        @Override

	    public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Returning true keeps every navigation out of the WebView; URLs starting with "http"
            // are opened through an ACTION_VIEW intent, and all others are dropped.
            if(url.startsWith("http")){

                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                base.
                        startActivity(i);
            }
            return true;
        }

        @Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
        	// Any SSL certificate error cancels the load.
        	handler.
    			cancel();
		}
    	
        @Override
        public void onPageFinished(WebView view, String url) {

            super.
                    onPageFinished(view, url);
            if (webView != null) {
                // After each page finishes, the script tries to play the page's first video
                // element.
                webView.loadUrl("javascript:(function() { document.getElementsByTagName('video')[0].play(); })()");
            }
        }
        
        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
	            String failingUrl) {

	        super.onReceivedError(view, errorCode, description, failingUrl);

	        // Marks the failure and hides the WebView so the failed page is not shown.
	        bLoadingError = true;

	        if (webView != null) {
		        webView.setVisibility(View.INVISIBLE);
	        }

        }
    }
    
}
