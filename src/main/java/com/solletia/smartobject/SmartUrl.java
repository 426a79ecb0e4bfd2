/*
 * Full-screen in-app browser activity. onCreate reads the title, the URL or embedded file name,
 * the layer type, the tag type and the caller name from the launching Intent. It then configures
 * the WebView and loads either the URL or a path under the embedded-content base. UrlWebview keeps
 * ordinary pages in the view, sends store, mail, sms and tel links to other apps, and turns tapzin
 * links into app actions such as opening a book through linkPdf. bDestroy is set whenever the
 * activity closes and keeps page callbacks from showing the progress dialog; pausing and resuming
 * go through a reflective WebView call.
 */
package com.solletia.smartobject;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.solletia.common.BaseActivity;
import com.solletia.common.PdfViewerActivity;
import com.solletia.common.TapzinHelper;
import com.solletia.common.UiHelper;
import com.solletia.constants.C;
import com.solletia.constants.Log;
import com.solletia.menu.TapzinNoticeActivity;
import com.solletia.tapzinp.BookListActivity;
import com.solletia.tapzinp.R;
import com.solletia.utils.FileUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SmartUrl extends BaseActivity {
	private static final String TAG = "SmartUrl";	
	private WebView webview;
	private Button btnBack;
	private Button btnNext;
	private Button btnClose;
	private TextView txtTitle;	
	/**
	 * Tag type from the Intent; C.SMART_TAG_EMBEDEDHTML makes sName a relative file name rather
	 * than a URL.
	 */
	private int iType = 0;
	private String sTitle;
	private String sName;
	private String sType;
	/**
	 * Page title captured in onPageFinished, used by UrlWebChromeClient when no title was passed
	 * in.
	 */
	private String sWebTitle;
	/**
	 * At most one progress dialog exists at a time; it is nulled on dismissal so the next page
	 * start can create a new one.
	 */
	private ProgressDialog dlgProgress;
	/**
	 * Set by the close button, back, linkPdf and onDestroy; once true, onPageStarted and
	 * onReceivedError return early and onPageFinished leaves the dialog untouched.
	 */
	private boolean bDestroy = false;
	private final Activity activity = this;
	/**
	 * "PdfViewerActivity", in any letter case, makes linkPdf return the book target as a result
	 * instead of opening BookListActivity.
	 */
	private String sFrom = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.url_view);
		
		Intent intent = getIntent();
		
		// 파라메타에서 가져온 데이타 세팅
		sTitle = TapzinHelper.checkEmpty(intent.getStringExtra("title"));
		sName = TapzinHelper.checkEmpty(intent.getStringExtra("name"));
		sType = TapzinHelper.checkEmpty(intent.getStringExtra("layer_type"));
		iType = intent.getIntExtra("type", 0);
		sFrom = TapzinHelper.checkEmpty(intent.getStringExtra("KEY.FROM"));
		
		sName = sName.trim();
		if (!sName.startsWith("http") && sName.startsWith("www")) {
			sName = "http://" + sName;
		}

		// ui id 생성
		webview = (WebView) findViewById(R.id.url_webview);
		btnBack = (Button) findViewById(R.id.url_back_btn);
		btnNext = (Button) findViewById(R.id.url_next_btn);
		btnClose = (Button) findViewById(R.id.url_close_btn);
		txtTitle = (TextView) findViewById(R.id.url_text);
		
		// 버튼 이동
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Pausing first stops media on the current page; the button does nothing when
				// there is no history in that direction.
				if (webview != null && webview.canGoBack()) {
					stopPlay();
					webview.goBack();
				}
			}
		});
		
		btnNext.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (webview != null && webview.canGoForward()) {
					stopPlay();
					webview.goForward();
				}
			}
		});
		
		btnClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Marks the activity as closing before finish, so late page callbacks skip the
				// progress dialog.
				stopPlay();
				bDestroy = true;
				finish();
			}
		});
		
		// webview 세팅
		WebSettings set = webview.getSettings();
		set.setBuiltInZoomControls(true); // 줌버튼활성화
		set.setLoadWithOverviewMode(true); // 화면에 맞추기
		set.setAllowContentAccess(true); // HTML5 VIDEO
		set.setAllowFileAccess(true); 
		// File access stays on, but from API 16 scripts in file: pages may not read other files or
		// other origins.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			set.setAllowFileAccessFromFileURLs(false);
			set.setAllowUniversalAccessFromFileURLs(false);
		}
		
		// JAVASCRIPT..
        set.setJavaScriptEnabled(true);
        set.setJavaScriptCanOpenWindowsAutomatically(true);
        
		// Lets the autoplay script in onPageFinished start video without a user tap on API 17 and
		// above.
		if (Build.VERSION.SDK_INT > 16) {
			webview.getSettings().setMediaPlaybackRequiresUserGesture(false);
		}
		
        set.setUseWideViewPort(true);
        set.setLoadWithOverviewMode(true);
		set.setDomStorageEnabled(true);
		
		if (sType.equals("video")) {
			webview.setBackgroundColor(Color.BLACK);
		}		
		
		webview.setWebViewClient(new UrlWebview());
		webview.setWebChromeClient(new MyWebChromeClient());

		// Loads base + name without extension + "/" + name, so childbook/cafedenuit1.html becomes
		// base + childbook/cafedenuit1/childbook/cafedenuit1.html. A name with no dot, or whose
		// only dot is at index 0, gets no subfolder.
		if(iType == C.SMART_TAG_EMBEDEDHTML){
			String uri = sName; 
			int iPos = uri.lastIndexOf(".");
			String sSubPath = ""; // ex (childbook/cafedenuit1.html => childbook/cafedenuit1)
			if(iPos > 0){
				sSubPath = uri.substring(0, iPos);
				if(sSubPath.length() > 0)
					sSubPath += "/";
			}
				
			uri = FileUtil.getEmbededUrl() + sSubPath + uri;
			
			webview.loadUrl(uri);
		}
		else {
			webview.loadUrl(sName);
		}
		
		webview.requestFocus();
		webview.postInvalidate();
	}

	@Override
	protected void onResume() {
		super.onResume();
		webview.requestFocus();
		webview.postInvalidate();
		
		this.callHiddenWebViewMedthod("onResume");
		
		if(webview != null){
			
			// The back and forward buttons are set from the WebView history only here, so they
			// show the history as it was at the last resume.
			if(webview.canGoBack()){
				btnBack.setVisibility(View.VISIBLE);
			}
			else {
				btnBack.setVisibility(View.GONE);
			}
			
			if(webview.canGoForward()){
				btnNext.setVisibility(View.VISIBLE);
			}
			else {
				btnNext.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		this.callHiddenWebViewMedthod("onPause");
	}
	
	/**
	 * Sets bDestroy and pauses media before the default back handling; finish then makes sure the
	 * activity closes.
	 */
	public void onBackPressed() {
		bDestroy = true;
		this.callHiddenWebViewMedthod("onPause");		
		super.onBackPressed();
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy(); 
		bDestroy = true;
	}
	
	public class UrlWebview extends WebViewClient {		
		@Override
	    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
	        handler.cancel(); // Stop loading on SSL certificate errors
	    }

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			
			// Empty URLs are consumed with no action.
			if (UiHelper.isEmpty(url)) {
				return true;
			}
			
			if (url.startsWith("market://details?id=") || url.startsWith("mailto:") 
						|| url.startsWith("sms:") || url.startsWith("tel:")) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
				}
			}
			else if (url.startsWith("tapzin://exit")) {
				// Marks a successful result for the caller, then leaves through onBackPressed so
				// bDestroy and the pause still apply.
				setResult(RESULT_OK); 
				onBackPressed();

			} else if (url.startsWith("tapzin")) {
				Uri uri = Uri.parse(url);
				String host = UiHelper.checkEmpty(uri.getHost());

				if (host.equalsIgnoreCase("book")) {
					String mgzid = UiHelper.checkEmpty(uri.getQueryParameter("mi"));
					String bookid = UiHelper.checkEmpty(uri.getQueryParameter("bi"));
					String page = UiHelper.checkEmpty(uri.getQueryParameter("p"));

					int iPageNo = -1;
					if (page.length() > 0) {
						iPageNo = Integer.valueOf(page);
					}

					linkPdf(mgzid, bookid, iPageNo, "", "");					
				} else if (host.equalsIgnoreCase("alimi")) {
					Intent intent = new Intent(activity, TapzinNoticeActivity.class);
					startActivity(intent);
				} else if (host.equalsIgnoreCase("link")) {
					// Any other tapzin host is consumed with no action.
					packageLink(uri);
				}	
			}
			else {
				// Ordinary web links stay in this view unless their query has tz_target=blank,
				// which opens them in an external viewer instead.
				String sTarget = UiHelper.checkEmpty(Uri.parse(url).getQueryParameter("tz_target"));
				
				if (sTarget.equalsIgnoreCase("blank")){
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					startActivity(intent);
				}
				else {
					Log.d(TAG, "+++== loadURL : " + url);
					view.loadUrl(url);
				}				
			}
			return true;
		}

		/**
		 * Shows a modal waiting dialog on a page start when none is showing; later page starts
		 * reuse the dialog until it is dismissed.
		 */
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			if (bDestroy){
				return;
			}
			
			if (dlgProgress == null) {
				dlgProgress = new ProgressDialog(activity,
						ProgressDialog.THEME_HOLO_LIGHT); 
				dlgProgress.setMessage(getString(R.string.MSG_WAITING));				
				dlgProgress.setCanceledOnTouchOutside(false); 				
				dlgProgress.show();
			}
		}

		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
        	if (bDestroy){
        		return;
        	}
        	
			if(dlgProgress != null && dlgProgress.isShowing()){
				dlgProgress.dismiss();
				dlgProgress = null;
			}
		}

		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			
			// The title is stored even when bDestroy is set, before the dialog check.
			sWebTitle = view.getTitle();
        		
			if(!bDestroy && dlgProgress != null && dlgProgress.isShowing()){
				dlgProgress.dismiss();
				dlgProgress = null;
			}
			
			// Tries to start the first video element; on a page with no video the script simply
			// fails inside the page.
			webview.loadUrl("javascript:(function() { document.getElementsByTagName('video')[0].play(); })()");
		}
	}
	
	/**
	 * Once loading reaches 100, sets the header to the Intent title if one was given, otherwise to
	 * the page title stored in onPageFinished.
	 */
	public class UrlWebChromeClient extends WebChromeClient {

		public void onProgressChanged(WebView view, int newProgress) {
			if (bDestroy){
				return;
			}
        		
			if (newProgress >= 100) {
				if (sTitle.equals("") && sTitle.length() == 0) {
					txtTitle.setText(sWebTitle);
				}
				else {
					txtTitle.setText(sTitle);
				}
			}
		}
	}
	
	/**
	 * Pauses through the reflective onPause; called before history navigation and before leaving.
	 */
	private void stopPlay() {
		this.callHiddenWebViewMedthod("onPause");
	}
	
    /**
     * Invokes a public no-argument WebView method by name; failures of the three caught kinds are
     * ignored and nothing happens.
     */
    private void callHiddenWebViewMedthod(String name) {
        if (webview != null) {
            try {
                Method method = WebView.class.getMethod(name);
                method.invoke(webview);
            } catch (NoSuchMethodException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
        }
    }
    
    /**
     * Launched from PdfViewerActivity, it hands mi, bi and p back as the activity result and
     * closes. Otherwise it opens BookListActivity with the magazine id under two keys, the book id
     * and the start page, then closes this activity.
     */
    @Override 
    public void linkPdf(final String sMGZID, final String sBOOKID, final int iPageNo, String sWebUrl, String sBrowserType) {
    	
		String sCurActivity = UiHelper.getCurrentActivity();

		if(sFrom.equalsIgnoreCase("PdfViewerActivity")){
			Intent intent = new Intent(this, PdfViewerActivity.class);
			intent.putExtra("mi", sMGZID);
			intent.putExtra("bi", sBOOKID);
			intent.putExtra("p", iPageNo);
			setResult(RESULT_OK, intent); 		
			
			stopPlay();
			bDestroy = true;	
			finish();
		}
		else {
			Intent intent = new Intent(this, BookListActivity.class);

			// When UiHelper reports BookListActivity as current, CLEAR_TOP with NEW_TASK is used.
			// Otherwise CLEAR_TOP with SINGLE_TOP is used, which delivers the extras to an
			// existing BookListActivity through onNewIntent instead of recreating it.
			if (sCurActivity.equalsIgnoreCase("BookListActivity")) {
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_NEW_TASK);
			} else {
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			}
			
			intent.putExtra("KEY.SERVICE_CD",getResources().getString(R.string.SERVICE_CODE_MAGAZINE));
			intent.putExtra("KEY.MGZID", sMGZID);
			intent.putExtra("MGZID", sMGZID);
			intent.putExtra("BOOKID", sBOOKID);			
			intent.putExtra("INIT_PAGENO", iPageNo);
			
			stopPlay();
			bDestroy = true;
			finish();
			startActivity(intent);
		}
    }
    
	/**
	 * Replaces JavaScript alert and confirm with themed dialogs; returning true tells the WebView
	 * that the app will complete the JsResult.
	 */
	final class MyWebChromeClient extends WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				final JsResult result) {
			new AlertDialog.Builder(SmartUrl.this,
					ProgressDialog.THEME_HOLO_LIGHT)
					.setTitle(getResources().getString(R.string.NetWorkStateTitle))
					.setMessage(message)
					.setPositiveButton(android.R.string.ok,
							new AlertDialog.OnClickListener() {

								// The alert cannot be cancelled, so OK is the only way to release
								// the waiting script.
								public void onClick(DialogInterface dialog,
										int which) {
									result.confirm();
								}
							})
					.setCancelable(false)
					.create()
					.show();
			return true;
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message,
				final JsResult result) {
			new AlertDialog.Builder(SmartUrl.this,
					ProgressDialog.THEME_HOLO_LIGHT)
					.setTitle(getResources().getString(R.string.NetWorkStateTitle))
					.setMessage(message)
					.setPositiveButton(android.R.string.ok,
							new AlertDialog.OnClickListener() {

								// OK makes the page's confirm() return true and Cancel makes it
								// return false.
								public void onClick(DialogInterface dialog,
										int which) {
									result.confirm();
								}
							})
					.setNegativeButton(android.R.string.cancel,
							new AlertDialog.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {
									result.cancel();
								}
							})
					.create()
					.show();
			return true;
		}
	}
}
