/*
 * Shows the detail screen for the one book passed in the launch intent, keeping that BookInfo in
 * newBook. Once connected, it fetches the book's contents text and preview list with request
 * "0404". It then loads the cover and preview images from local files, or downloads them first,
 * and shows one download or view button. The download flow runs from requestPdfKey to billing or
 * request "0501", then to receiveTOS0501. From there it goes either straight to completeDownload
 * or through DownloadActivity and onActivityResult. completeDownload records the book in the local
 * BOOKCASE table and sends "0502". Every server reply, download result and decoded image comes
 * back through the single Handler built in initHandler. The flags bDownloadProcess, bUserCancel
 * and bStepTOS0404 stop repeated requests.
 */
package com.solletia.tapzinp;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.billing.BillingService;
import com.android.billing.Consts;
import com.android.billing.PurchaseObserver;
import com.android.billing.ResponseHandler;
import com.google.analytics.tracking.android.EasyTracker;
import com.solletia.common.BaseActivity;
import com.solletia.common.PdfViewerActivity;
import com.solletia.common.TapzinHelper;
import com.solletia.common.UiHelper;
import com.solletia.constants.C;
import com.solletia.constants.Log;
import com.solletia.data.BookInfo;
import com.solletia.data.DownloadBnrInfo;
import com.solletia.data.ImageCoverInfo;
import com.solletia.data.ImageTaskInfo;
import com.solletia.data.JSONBean;
import com.solletia.data.ParcelableBookInfo;
import com.solletia.data.PreviewInfo;
import com.solletia.data.TOSData;
import com.solletia.data.TapzinDB;
import com.solletia.http.TapzinReceiver;
import com.solletia.menu.TapzinNoticeActivity;
import com.solletia.utils.FileUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Unqualified fields such as sGCMType, sInitWebLink, bDestroy, bReceiver, orientation, iInitPAGE,
 * bInitOpen and retryTOS are inherited, since this class declares none of them. The scroll
 * listener callbacks are left empty.
 */
@SuppressLint("NewApi")
public class BookDetailActivity extends BaseActivity implements AbsListView.OnScrollListener {

	/**
	 * These ids travel as msg.arg2 of download results and as the idNo of image tasks, so the
	 * handler can tell cover, preview and PDF results apart.
	 */
	private static int ID_NEW_MAGAZINE	= 1;
	private static int ID_PREVIEW		= 2;
	private static int ID_PDF			= 6;
	
	/**
	 * Used as the log tag, as the key for UiHelper.addActivity and removeActivity, and as the last
	 * argument of every JSONBean built here.
	 */
	private final String TAG = "BookDetailActivity";
	private final String TAGF = "FAVORITE";

	private Button btnNetwork;
	private Button btnClose;
	private TextView txtTitle;
	private TextView txtHoName;
	private TextView txtContents;
	private TextView labelContents;
	/**
	 * Of btnDownload, btnUpdate, btnDownloading and btnView, invalidateDownButton and
	 * displayContinueButton leave at most one visible.
	 */
	private Button btnDownload;
	private Button btnUpdate;
	private Button btnDownloading;
	private Button btnView;
	
	/**
	 * Made visible only when UiHelper.getDownButtonStatus returns 5.
	 */
	private Button btnPurchase;
	
	private ImageView imgCover;
	private HorizontalScrollView hscrollPreview;
	private LinearLayout layoutPreview;
	
	/**
	 * Each preview ImageView carries its local small-image path as the tagSPath tag, so
	 * setBitmapDrawable can match a decoded image back to its view.
	 */
	private ArrayList<ImageView> arrPreview;
	/**
	 * Built once, from the first "0404" reply that has previews. It stays null until then, and
	 * receiveTOS0404 relies on that to avoid adding the views twice.
	 */
	private ArrayList<PreviewInfo> arrPreviewInfo;
	
	/**
	 * Receives every server reply, download result, progress value and decoded image. It must
	 * exist before anything calls downloadFile or addLoadingImage.
	 */
	public Handler handler;
	private IntentFilter filter;
	private TapzinReceiver receiver;

	private purchaseObserver purchaseObserver;
	/**
	 * Set by requestBilling and compared with the product id in onRequestPurchaseResponse. Only a
	 * matching purchase reply sends "0901".
	 */
	private String ITEM_STOREKEY = "";
	/**
	 * mgz_id, book_id and store_key keep the ids of the purchase in progress, for "0901". Both the
	 * error and the success reply to "0901" clear them to empty strings.
	 */
	private String mgz_id;
	private String book_id;
	private String store_key;

	private String sServiceCd = "";
	private String sCategoryCd = "";
	/**
	 * Set to newBook just before "0501" is sent. completeDownload uses it to send "0502" and to
	 * compare against the BOOKID from the launch extras.
	 */
	private BookInfo downBookInfo = null;
	/**
	 * Ensures that a 204 reply with an invalid session triggers the re-login request at most once
	 * for the life of this activity.
	 */
	private boolean bRequestTempTOS0201 = false;
	/**
	 * Set when the first "0404" reply arrives, so later network changes redraw the screen instead
	 * of fetching again.
	 */
	private boolean bStepTOS0404 = false;
	public Paint paintBg = null;
	/**
	 * The book shown. It stays null when the intent has no KEY.BOOKINFO extra, and then
	 * invalidateNewBook and requestTOS0404 do nothing.
	 */
	private BookInfo newBook = null;
	
	private final String CONNECTIVITY_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";
	
	/**
	 * Set in onPause and consumed in onResume, so the analytics view is sent again only when the
	 * user returns to the screen, not on the first resume.
	 */
	private boolean bRefresh = false;
	private boolean bError = false;
	/**
	 * True from requestPdfKey until a reply ends the step. While it is set, the download, update
	 * and continue buttons ignore clicks.
	 */
	private boolean bDownloadProcess = false;
	/**
	 * Set when DownloadActivity returns suspended or cancelled. While it is set, invalidateNewBook
	 * shows the continue button instead of the status-based one. Only onCreate clears it.
	 */
	private boolean bUserCancel = false;
	private Dialog mDialog;

	/**
	 * Keys are local file paths, and values are a BookInfo (cover) or a PreviewInfo.
	 * requestImageLoading walks this map when the network comes back.
	 */
	private HashMap<String, Object> hashLoadingImage = new HashMap<String, Object>();
	/**
	 * requestBilling records nothing unless this is true.
	 */
	private boolean billingEnable = false;
	
	/**
	 * Initialises the application only when both helpers report uninitialised, for example after
	 * the process was restarted straight into this screen. The Application must be a TapzinApps,
	 * or the cast throws.
	 */
	private void checkAppInit() {
		if(TapzinHelper.bInit == false && UiHelper.bInit == false) {
			bError = true;
			Application app = getApplication();
			((TapzinApps)app).initTapzin(this);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		
		// The window feature must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Both layouts must define every id looked up in initComponents, because each findViewById
		// result is used without a null check.
		if(UiHelper.isTablet(this)) {
			setContentView(R.layout.book_detail_tablet);
		}
		else {
			setContentView(R.layout.book_detail);			
		}
		
		// Runs before UiHelper.initTracker and the TOSData loads below, which depend on the
		// initialised helpers.
		checkAppInit();
		
		UiHelper.initTracker(this);
		UiHelper.addActivity(TAG);
		
		bUserCancel = false;
		
		Intent intent = getIntent();

		if(intent.hasExtra("KEY.SERVICE_CD")) {
			sServiceCd = intent.getStringExtra("KEY.SERVICE_CD");
		}

		if(intent.hasExtra("KEY.CATEGORY_CD")) {
			sCategoryCd = intent.getStringExtra("KEY.CATEGORY_CD");
		}
		
		if(intent.hasExtra("KEY.BOOKINFO")) {
			ParcelableBookInfo parcelBook = intent.getParcelableExtra("KEY.BOOKINFO");
			if(parcelBook != null) {
				newBook = parcelBook.getBookInfo();
			}
		}
		
		// Extras for opening a particular issue and page, or a link, straight from the launch
		// intent. INIT_PAGENO defaults to -1 when absent.
		sGCMType = UiHelper.checkEmpty(intent.getStringExtra("getbtn"));
		sInitWebLink = UiHelper.checkEmpty(intent.getStringExtra("KEY.URL"));
		sInitMGZID = UiHelper.checkEmpty(intent.getStringExtra("MGZID"));
		sInitBOOKID = UiHelper.checkEmpty(intent.getStringExtra("BOOKID"));
		iInitPAGE = intent.getIntExtra("INIT_PAGENO", -1);
		sBrowserType = UiHelper.checkEmpty(intent.getStringExtra("BNR_W_TY"));

		// The bookcase and bookmark caches are loaded only when empty, so opening several detail
		// screens reuses what is already in memory.
		if(TOSData.sizeBookCase() == 0) {
			TOSData.loadBookCase();
		}
		
		if(TOSData.sizeBookMark() == 0) {
			TOSData.loadBookMark();
		}
		
		// Must come before invalidateNewBook and the other FileUtil path helpers build book and
		// preview paths.
		FileUtil.setAppFileDir(this);
		
		paintBg = new Paint();
		paintBg.setFlags(Paint.ANTI_ALIAS_FLAG);
		
		// Order matters: the views must exist before initHandler, and the handler must exist
		// before purchaseObserver takes it and before onResume starts image loading.
		initComponents();
		initHandler();

		purchaseObserver = new purchaseObserver(handler);
		ResponseHandler.register(purchaseObserver);
	}
	
	/**
	 * Builds the analytics view name from a string resource followed by "name(id)/issue(bookid)".
	 * For example, MGZNM "A", MGZID "10", MGZHONM "B" and BOOKID "7" give prefix + "A(10)/B(7)".
	 * Every exception is swallowed, so analytics cannot break the screen.
	 */
	private void trackThis() {
		try {
			if(UiHelper.tracker != null && newBook != null) {
				String name = getResources().getString(R.string.GOOGLE_ANALYTICS_TAPZIN_DETAILVIEW);
				
				name += newBook.MGZNM + "(" + newBook.MGZID + ")" + "/";
				name += newBook.MGZHONM + "(" + newBook.BOOKID + ")";
				
				EasyTracker.getInstance().activityStart(this);
				UiHelper.tracker.sendView(name);
			}
		}
		catch(NullPointerException e) {
			
		}
		catch(Exception e) {
			
		}
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onBackPressed() {
		// Runs first, so bDestroy is already set and any message still queued for the handler is
		// dropped while the activity closes.
		exitActivity();

		super.onBackPressed();
		finish();
	}
	
	/**
	 * Shows the billing error layout with a single OK button that tears the activity down and
	 * finishes it. It is used for a failed "0901" reply and for an unavailable in-app item.
	 */
	private void AlertBuild() {
		LinearLayout layoutMessage = (LinearLayout)View.inflate(this, R.layout.billing_error_message, null);
		
		AlertDialog.Builder Dialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
		.setView(layoutMessage)
		.setPositiveButton(getResources().getString(R.string.LABEL_DLG_OK),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						exitActivity();
						finish();
					}
				});
		Dialog.show();
	}
	
	/**
	 * Setting bDestroy makes the handler ignore every later message. Clearing bShowPdf lets the
	 * next showPdf call open the viewer.
	 */
	public void exitActivity() {
		bDestroy = true;
		
		TapzinHelper.bShowPdf = false;
		paintBg = null;

		clearBitmapDrawable();
		UiHelper.removeActivity(TAG);
	}
	
	/**
	 * Recycles the cover bitmap only when the background is a BitmapDrawable. The border resource
	 * set in initComponents is another drawable type, so the cast throws, and the exception is
	 * logged and ignored. The background is detached before recycling so the view never draws a
	 * recycled bitmap.
	 */
	@SuppressLint("NewApi")
	public void clearBitmapDrawable() {
		try {
			
			if(imgCover != null) {
				BitmapDrawable obj = (BitmapDrawable)imgCover.getBackground();
				if(obj != null) {
					Bitmap bmp = obj.getBitmap();
					if(bmp != null) {
						imgCover.setBackgroundDrawable(null);
						bmp.recycle();
					}
				}
			}
				
		}
		catch(ClassCastException e) {
			Log.e(TAG, " classCastException e:" + e.getLocalizedMessage());
		}
		catch(Exception e) {
			Log.e(TAG, " Exception e:" + e.getLocalizedMessage());
		}
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		
		// Only the portrait case is set here. onResume and onConfigurationChanged set both
		// orientations.
		int iWidth = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
		int iHeight = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
		
		if(iHeight>iWidth) {
			orientation = Configuration.ORIENTATION_PORTRAIT;
		}
		
		super.onWindowFocusChanged(hasFocus);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		orientation = newConfig.orientation;
	}
	
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Re-reads the launch extras for an intent delivered to this running instance.
		// sBrowserType is not re-read here and keeps its value from onCreate.
		sGCMType = UiHelper.checkEmpty(intent.getStringExtra("getbtn"));
		sInitWebLink = UiHelper.checkEmpty(intent.getStringExtra("KEY.URL"));
		sInitUCTGID = UiHelper.checkEmpty(intent.getStringExtra("si"));
		sInitCTGID = UiHelper.checkEmpty(intent.getStringExtra("CTGCD"));
		sInitMGZID = UiHelper.checkEmpty(intent.getStringExtra("MGZID"));
		sInitBOOKID = UiHelper.checkEmpty(intent.getStringExtra("BOOKID"));

		iInitPAGE = intent.getIntExtra("INIT_PAGENO", -1);

		// "TAP_NOTI" opens the notice screen, passing the URL when there is one, then clears the
		// link so it is not used again. "VIEW" opens the link in a browser.
		if(sGCMType.equals("TAP_NOTI") == true) {
			Intent intentNoti = new Intent(this, TapzinNoticeActivity.class);
			
			if(!UiHelper.isEmpty(sInitWebLink)) {
				intentNoti.putExtra("KEY.URL", sInitWebLink);
			}
			startActivity(intentNoti);
			sInitWebLink = "";
		}
		else if(sGCMType.equals("VIEW") == true) {
			if(!UiHelper.isEmpty(sInitWebLink)) {
				openBrowser(sInitWebLink, sBrowserType);
			}
		}
	}

	@Override
	public void onResume() {
		Log.d(TAG, "onResume");
		super.onResume();

		// Clearing the flag on every resume lets showPdf launch the viewer again after the user
		// comes back.
		TapzinHelper.bShowPdf = false;
		
		if(bRefresh) {
			bRefresh = false;
			
			trackThis();
		}
		
		DisplayMetrics metrics = new DisplayMetrics();
		getWindow().getWindowManager().getDefaultDisplay().getMetrics(metrics);

		// The device size is fixed to short side by long side, whatever the rotation, while the
		// screen size follows the current rotation. For example, 1920x1080 in landscape gives
		// device 1080x1920 and screen 1920x1080, which is landscape.
		iDeviceWidth = Math.min(metrics.widthPixels, metrics.heightPixels);
		iDeviceHeight = Math.max(metrics.widthPixels, metrics.heightPixels);
		
		iScreenWidth = metrics.widthPixels;
		iScreenHeight = metrics.heightPixels;
		
		if(iScreenWidth>iScreenHeight) {
			orientation = Configuration.ORIENTATION_LANDSCAPE;
		}
		else {
			orientation = Configuration.ORIENTATION_PORTRAIT;
		}
		
		// Redraws the text, buttons and cover on every resume, so the button state reflects any
		// download finished in another screen.
		invalidateNewBook();
	}
	
	@Override
	public void onChangeStatusNetwork(boolean bConnected) {
		UiHelper.addDebug("    ", "", TAG + "[ onChangeStatusNetwork  { bConnected=" + bConnected);

		// A lost connection still counts as connected when the network state is NETWORKSTATE_BT,
		// and no disconnect message is shown in that case.
		bReceiver = bConnected;

		if(bConnected == false) {
			if(getNetworkState() == C.NETWORKSTATE_BT) {
				bReceiver = true;
			}
			else {
				setNetworkMsg(true, getResources().getString(R.string.MSG_NETWORK_DISCONN));
			}
		}
		else {
			setNetworkMsg(false, "");
		}
		
		// Runs whether the network came up or went down: with no connection it only redraws from
		// the data already in newBook.
		requestData();
		
		if(bConnected == true) {
			requestImageLoading();
		}
	}

	/**
	 * For each pending image: if the file is already on disk, it is queued for decoding (the cover
	 * as a crop, a preview as a full cover). If not, it is downloaded again, and the download
	 * result in the handler queues the decode. Every task is named "BookDetail_" plus the current
	 * book's MGZID.
	 */
	private void requestImageLoading() {
		if(hashLoadingImage == null || hashLoadingImage.size() == 0) return;
		
		BookInfo book = null;
		PreviewInfo preview = null;
		
		Iterator<String> iterator = hashLoadingImage.keySet().iterator();
		while(iterator.hasNext()) {
			String sLocalPath = iterator.next();
			if(sLocalPath != null) {
				Object obj = hashLoadingImage.get(sLocalPath);
				if(obj != null) {
					boolean bExist = FileUtil.exist(sLocalPath);
					if(bExist) {
						if(obj instanceof BookInfo) {
							book = (BookInfo)obj;

							String sName = "BookDetail_" + newBook.MGZID;
							
							String sPath = FileUtil.getBookPath(book.MGZID, book.BOOKID);
							String sFile = FileUtil.getFileNameFromURL(book.SPATH);
							String sCoverPath = sPath + sFile;
							
							ImageTaskInfo taskInfo = 
									new ImageTaskInfo(sCoverPath, handler, sName, ImageTaskInfo.TYPE_CROP_COVER, ID_NEW_MAGAZINE);

							UiHelper.addLoadingImage(this, handler, sName, taskInfo);
						}
						else if(obj instanceof PreviewInfo) {
							preview = (PreviewInfo)obj;
							String sName = "BookDetail_" + newBook.MGZID;
							
							ImageTaskInfo taskInfo = 
									new ImageTaskInfo(preview.sLocalSImage, handler, sName, ImageTaskInfo.TYPE_FULL_COVER, ID_PREVIEW);

							UiHelper.addLoadingImage(this, handler, sName, taskInfo);
						}
					}
					else {
						if(obj instanceof BookInfo) {
							book = (BookInfo)obj;
							downloadFile(handler, book.SPATH, book.MGZID, book.BOOKID, ID_NEW_MAGAZINE);
						}
						else if(obj instanceof PreviewInfo) {
							preview = (PreviewInfo)obj;
							downloadFile(handler, preview.S_PRE_IMG_PATH, sLocalPath, ID_PREVIEW);
						}	
					}
				}
			}
		}
	}
	
	// 데이터 요청
	private void requestData() {
		// Fetches the book detail only once, only when connected and only when there is a book. In
		// every other case it just redraws from newBook.
		if(bReceiver == true && bStepTOS0404 == false && newBook != null) {
			requestTOS0404();
		}
		else {
			invalidateNewBook();
		}
	}

	@Override 
	protected void onStart() {
		super.onStart();
		
		// Registered again here because onStop unregisters it. The activity therefore receives
		// purchase callbacks only while it is visible.
		ResponseHandler.register(purchaseObserver);
		
		// A new receiver is created on every start and released and nulled in onStop, so exactly
		// one stays registered while the activity is visible.
		receiver = new TapzinReceiver(this);
		filter = new IntentFilter();
		filter.addAction(CONNECTIVITY_CHANGE);
		registerReceiver(receiver, filter);
	}
	
	@Override 
	protected void onPause() {
		super.onPause();
		
		hideSpinner();
		
		bRefresh = true;
	}

	@Override 
	protected void onStop() {
		super.onStop();
		
		ResponseHandler.unregister(purchaseObserver);
		
		if(receiver != null) {
			// The receiver is detached from this activity before it is unregistered, so it stops
			// calling back into the activity.
			receiver.destroyActivity();
			unregisterReceiver(receiver);
			receiver = null;
		}
		
		Log.d(TAG, "onStop");
	}
	
	@Override 
	protected void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "onDestroy");
	}
	
	@Override 
	protected void onCancelSpinner() {
		// When the user cancels the spinner, the PDF flag is cleared so the view button works
		// again.
		TapzinHelper.bShowPdf = false;
	}
	
	@SuppressLint("HandlerLeak")
	private void initHandler() {
		handler = new Handler() {
			public void handleMessage(Message msg) {
				
				if(bDestroy == false) {
					if(msg.what == C.RET_CMD) {
						JSONBean bean = (JSONBean)msg.obj;
						
						if(bean != null) {
							if(msg.arg1 == 1) {
								String sErrMsg = UiHelper.checkEmpty(bean.xMsg);
								
								hideWaitPgd();
								
								Log.e(TAG, "" + bean.xTos + "] CMD_ERROR sErrMsg=" + sErrMsg);
								Log.e(TAG, "" + bean.xTos + "] CMD_ERROR=" + bean.xStatus);
									
								// Status 500, 900, 901 or ERROR means the server failed. TIMEOUT
								// gets its own message. Both set bServerError and alert the user.
								if(bean.xStatus.equals("500") == true || bean.xStatus.equals("900") == true || 
										bean.xStatus.equals("901") == true || bean.xStatus.equals("ERROR") == true) {
									
									bServerError = true;
									String sMsg = getResources().getString(R.string.MSG_NETWORK_SERVER_DISCONN);
									alert(sMsg);
								}
								else if(bean.xStatus.equals("TIMEOUT") == true) {
									bServerError = true;
									String sMsg = getResources().getString(R.string.MSG_NETWORK_TIMEOUT);
									alert(sMsg);
								}
								else if(bean.xStatus.equals("204") == true && UiHelper.iLoginType == C.USER_INVALID_SESSION) {
									if(bRequestTempTOS0201 == false) {
										requestTOS0201(handler, UiHelper.sEmail, UiHelper.sPasswd, bean.xTos, bean);
									}
									
									bRequestTempTOS0201 = true;
								}
								
								// A failed "0901" clears the pending purchase ids and shows the
								// billing error dialog, which ends the activity.
								if(bean.xTos.equals("0901") == true) {
									mgz_id = "";
									book_id = "";
									store_key = "";
									
									AlertBuild();
								}
								
								// Every error reply ends the current download step, so the
								// download buttons accept clicks again.
								bDownloadProcess = false;
							}
							else {
								if(bean.xTos.equals("0201") == true) {
									// After a successful re-login, the request that failed with
									// the expired session is sent again, if one was remembered.
									UiHelper.isLogin = true;
									if(!UiHelper.isEmpty(retryTOS) && retryBean != null)  {
										retryTOS(handler);
									}
								}
								else if(bean.xTos.equals("0404") == true) {
									receiveTOS0404(bean);
								}
								else if(bean.xTos.equals("0501") == true) {
									receiveTOS0501(bean);
								}
								else if(bean.xTos.equals("0502") == true) {
								}
								else if(bean.xTos.equals("0901") == true) {
									// A successful "0901" clears the pending purchase ids, marks
									// the book as bought and calls requestPdfKey, which takes the
									// "0501" branch for a bought book.
									mgz_id = "";
									book_id = "";
									store_key = "";
									
									String sMgzId = bean.hashIn.get("M_ID");
									String sBookId = bean.hashIn.get("B_ID");
									
									newBook.IS_BOUGHT = "Y";
									requestPdfKey();
								}
							}
						}
					}
					else if(msg.what == C.RET_DOWNLOAD) {
						
						if(msg.arg1 == C.DOWNLOAD_SUCCESS) {
							String sRet = (String)msg.obj;
							if(sRet != null) {
								int type = msg.arg2;
								// A PDF result closes the progress dialog and records the file.
								// Cover and preview results close the spinner and queue the image
								// for decoding.
								if(type == ID_PDF) {
									hideProgress();
									completeDownload(sRet);
								}
								else {
									hideSpinner();
									
									
									if(type == ID_NEW_MAGAZINE) {
										// For a cover download, obj holds the BOOKID. It is
										// decoded only if it still matches the book on screen.
										String sBookId = sRet;
										
										if(newBook != null && sBookId.equals(newBook.BOOKID)) {
											String sPath = FileUtil.getBookPath(newBook.MGZID, newBook.BOOKID);
											String sFile = FileUtil.getFileNameFromURL(newBook.SPATH);
											String sCoverPath = sPath + sFile;
											
											String sTaskName = "BookDetail_" + newBook.MGZID;
											
											ImageTaskInfo taskInfo = 
													new ImageTaskInfo(sCoverPath, handler, sTaskName, ImageTaskInfo.TYPE_CROP_COVER, ID_NEW_MAGAZINE);

											UiHelper.addLoadingImage(BookDetailActivity.this, handler, sTaskName, taskInfo);
										}
									}
									else if(type == ID_PREVIEW) {
										// For a preview download, obj holds the local path of the
										// saved file, which is also the path stored in the preview
										// view's tag.
										String sCoverPath = sRet;
										
										String sTaskName = "BookDetail_" + newBook.MGZID;
										
										ImageTaskInfo taskInfo = 
												new ImageTaskInfo(sCoverPath, handler, sTaskName, ImageTaskInfo.TYPE_CROP_COVER, ID_PREVIEW);

										UiHelper.addLoadingImage(BookDetailActivity.this, handler, sTaskName, taskInfo);
									}
								}
							}
						}
						else {
							String sUrl = (String)msg.obj;
							// On failure, obj holds the URL, and its extension is the text after
							// the last dot, in lower case. For example, ".../b.PDF" gives "pdf",
							// which marks the PDF as partial and alerts. Cover and preview
							// failures only close the spinner.
							String extention = sUrl.substring(sUrl.lastIndexOf(".")+1, sUrl.length());
							extention = extention.toLowerCase();
							if(extention.equals("pdf") == true) {
								hideProgress();

								suspendDownload(sUrl);
								alert(getResources().getString(R.string.MSG_PDF_DOWNLOAD_FAIL));
							}
							else {
								hideSpinner();
							}
						}
					}
					else if(msg.what == C.RET_DOWNLOADING) {
						int percent = msg.arg1;
						// Progress is reported on a scale of 100.
						setProgress(100, percent);
					}
					else if(msg.what == C.RET_IMAGE_TASK) {
						// Cover results set the cover background. Preview results go to
						// setBitmapDrawable, which finds the view by its path tag.
						ImageCoverInfo retObj = (ImageCoverInfo)msg.obj;
						BitmapDrawable drawable = retObj.drawable;
						
						if(retObj != null) {
							if(retObj.idNo == ID_NEW_MAGAZINE) {
								if(drawable != null) {
									imgCover.setBackgroundDrawable(drawable);
								} 
							}	
							else if(retObj.idNo == ID_PREVIEW) {
								setBitmapDrawable(arrPreview, retObj, drawable);
							}
						}
					}
				}
			}
		};
	}
	
	/**
	 * Opens the download screen only when the app reports it is not already on top, so the screen
	 * is never stacked twice. The banner extras come from the downBnrInfo that receiveTOS0501 set.
	 */
	private void showDownloadAcitivity() {
		Application app = getApplication();
		boolean bDownTop = ((TapzinApps)app).isTopDownload();
		if(bDownTop == false) {
			String sMgzTitle = newBook.MGZNM + " " + newBook.MGZHONM;
			
			Intent intent = new Intent(this, DownloadActivity.class);
			intent.putExtra("MGZID", newBook.MGZID);
			intent.putExtra("MGZNM", newBook.MGZNM);
			intent.putExtra("MGZHONM", newBook.MGZHONM);
			intent.putExtra("BOOKID", newBook.BOOKID);
			
			intent.putExtra("KEY.PDFPATH", newBook.PDFPATH);
			intent.putExtra("KEY.TITLE", sMgzTitle);
			
			intent.putExtra("DWN_BNR_TYP", newBook.downBnrInfo.sType);
			intent.putExtra("DWN_BNR_ID", newBook.downBnrInfo.sId);
			intent.putExtra("DWN_BNR_NAME", newBook.downBnrInfo.sName);
			intent.putExtra("DWN_BNR_URL", newBook.downBnrInfo.sUrl);
			intent.putExtra("DWN_BNR_URL_H", newBook.downBnrInfo.sUrlH);
			intent.putExtra("DWN_BNR_VID_URL", newBook.downBnrInfo.sUrlVideo);
			intent.putExtra("DWN_BNR_W_URL", newBook.downBnrInfo.sLinkUrl);
			intent.putExtra("DWN_BNR_W_TY", newBook.downBnrInfo.sBrowserType);
			
			// The two flags are distinct bits, so adding them gives the same value as OR-ing them.
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP + Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(intent, C.ACTION_DOWNLOAD);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if(requestCode == C.ACTION_DOWNLOAD) {
			if(resultCode == RESULT_OK) {
				// A missing result extra counts as DOWNLOAD_SUSPEND. With RESULT_OK, data is read
				// without a null check, so the download screen must always return an intent.
				int iDownResult = data.getIntExtra("KEY.DOWN.RESULT", C.DOWNLOAD_SUSPEND);
				if(iDownResult == C.DOWNLOAD_SUCCESS) {
					String sPdfLocalPath = data.getStringExtra("PDFPATH");
					completeDownload(sPdfLocalPath);
				}
				else if(iDownResult == C.DOWNLOAD_SUCCESS_VIEW) {
					// 다운로드 완료후 열기
					String sPdfLocalPath = data.getStringExtra("PDFPATH");
					completeDownload(sPdfLocalPath);
					
					showPdf();
				}
				else if(iDownResult == C.DOWNLOAD_SUSPEND) {
					// A suspended download marks the PDF as partial, and bUserCancel keeps the
					// continue button showing on later redraws.
					bUserCancel = true;
					newBook.bExistPdf = false;
					newBook.bExistTmp = true;

					Log.d(TAG, "[DOWNLOAD_SUSPEND] bUserCancel :" + bUserCancel);
				}
				else {
					// 중단
					String sPdfUrl = data.getStringExtra("PDFPATH");
					suspendDownload(sPdfUrl);
				}
			}
			else if(resultCode == RESULT_CANCELED) {
				// 중단
				Log.d(TAG, "=== 다운로드 중 back key로 취소한 경우 호출..");
				// Leaving the download screen with back is treated like a suspend, and the
				// continue button is shown at once.
				bUserCancel = true;
				newBook.bExistPdf = false;
				newBook.bExistTmp = true;
				
				displayContinueButton();
			}
		}
	}
	
	private void initComponents() {
		btnNetwork = (Button)findViewById(R.id.btnNetwork);
		btnClose = (Button)findViewById(R.id.btnClose);
		btnClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { 
				onBackPressed();
			}
		});
		txtTitle = (TextView)findViewById(R.id.txtTitle);
		txtHoName = (TextView)findViewById(R.id.txtHoName);
		txtContents = (TextView)findViewById(R.id.txtContents);
		labelContents = (TextView)findViewById(R.id.labelContents);
		btnDownload = (Button)findViewById(R.id.btnDownload);
		btnDownload.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				if (!bDownloadProcess) {
					// On 3G or LTE, the download starts without asking only if the app has stored
					// an earlier approval. Otherwise the mobile-data dialog asks first.
					if(getNetworkState() == C.NETWORKSTATE_3G || getNetworkState() == C.NETWORKSTATE_LTE) {
						
						boolean isPriorApproval = false;
						try
						{
							isPriorApproval = (((TapzinApps)getApplication()).getDownloadInfo());
						}catch (NullPointerException e){
							Log.e(TAG, " isPriorApproval NullPoint error: " + e.getLocalizedMessage());
						}catch (Exception e){
							Log.e(TAG, " isPriorApproval Exception error: " + e.getLocalizedMessage());							
						}
						
						Log.d(TAG,"getLTE MESSAGE isPriorApproval : " + isPriorApproval);
						
						if (isPriorApproval ) requestPdfKey();
						else {
							displayAlertDialog(false);
						}
					} 
					else {
						requestPdfKey();
					}
				}
			}
		});
		
		btnUpdate = (Button)findViewById(R.id.btnUpdate);
		btnUpdate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				if (!bDownloadProcess) {
					// Unlike the download button, the update button always asks on 3G or LTE and
					// never checks the stored approval.
					if(getNetworkState() == C.NETWORKSTATE_3G || getNetworkState() == C.NETWORKSTATE_LTE) {
						displayAlertDialog(false);
					} 
					else {
						requestPdfKey();
					}
				}
			}
		});
		
		btnDownloading = (Button)findViewById(R.id.btnDownloading);
		btnDownloading.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The continue button always asks with the continue wording before resuming.
				if (!bDownloadProcess) {
					displayAlertDialog(true);
				}
			}
		});
		btnView = (Button)findViewById(R.id.btnView);
		btnView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showPdf();
			}
		});

        btnPurchase = (Button)findViewById(R.id.btnPurchase);
		btnPurchase.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
		        requestBilling(newBook.MGZID, newBook.BOOKID, newBook.STORE_KEY);
			}
		});		
		imgCover = (ImageView)findViewById(R.id.imgCover);
		// The border background is skipped only on API 16 (JELLY_BEAN). Every other version gets
		// it.
		if(Build.VERSION.SDK_INT != Build.VERSION_CODES.JELLY_BEAN) {
			imgCover.setBackgroundResource(R.drawable.layout_border);
		}
		
		hscrollPreview = (HorizontalScrollView)findViewById(R.id.hscrollPreview);
		layoutPreview = (LinearLayout)findViewById(R.id.layoutPreview);
	}
	
	// Custom Dialog
	private void displayAlertDialog(final boolean isContinue) {
		
		// When isContinue is true, the dialog asks to resume the partial download. Otherwise it
		// warns about large downloads over mobile data. Yes dismisses the dialog and calls
		// requestPdfKey, and No only dismisses it.
		mDialog = new Dialog(this, R.style.FullHeightDialog);
		mDialog.setContentView(R.layout.dialog_custom);
		mDialog.setCancelable(true);
		mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));	

		TextView mTitle = (TextView) mDialog.findViewById(R.id.dialogtitle);
		TextView mInfo = (TextView) mDialog.findViewById(R.id.dialogtext);
		// Set TextView
		if(isContinue){
			// Title
			mTitle.setText(getResources().getString(R.string.LABEL_FILEDOWNLOAD));
			// Message
			String sMsg = null;
			// For KR and JP the quoted title comes before the message. Other languages put it
			// after and add "?". For example, MGZNM "M" and MGZHONM "1" give "\"M 1\"" + message,
			// or message + "\"M 1\"?".
			if (UiHelper.sLang.equals("KR") || UiHelper.sLang.equals("JP"))
				sMsg = "\""+newBook.MGZNM + " " + newBook.MGZHONM+"\""+getResources().getString(R.string.MSG_CONTINUE);
			else
				sMsg = getResources().getString(R.string.MSG_CONTINUE) + "\""+ newBook.MGZNM + " " + newBook.MGZHONM + "\"?";
			mInfo.setText(sMsg);
		}
		else{
			// Title			
			mTitle.setText(getResources().getString(R.string.LABEL_BIGDATA_DOWNLOAD));
			// Message
			String sMsg = getResources().getString(R.string.NetWorkState3GDownMsg);
			mInfo.setText(sMsg);	
		}	

		Button btn_YES = (Button)mDialog.findViewById(R.id.bmessageDialogYes);
		btn_YES.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mDialog.dismiss();
				requestPdfKey();

				if(!isContinue){
					// remember the user's consent to download over mobile data
					((TapzinApps)getApplication()).saveDownloadInfo();
				}
			}
		});

		Button btn_NO = (Button)mDialog.findViewById(R.id.bmessageDialogNo);
		btn_NO.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});

		mDialog.show();
	
}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
    	// Returning true with no items added means no menu is shown, and any selection is consumed
    	// without action.
    	return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		return true;
	}
	
	/**
	 * Shows only the continue button. btnPurchase is not touched here.
	 */
	private void displayContinueButton() {
		btnDownload.setVisibility(View.GONE);
		btnDownloading.setVisibility(View.VISIBLE);
		btnView.setVisibility(View.GONE);
		btnUpdate.setVisibility(View.GONE);
	}
	
	private void invalidateDownButton() {
		// Status 1 shows download, 2 continue, 3 view, 4 update and 5 purchase. Any other value
		// leaves the four download buttons hidden.
		int nStatus = UiHelper.getDownButtonStatus(newBook);
	
		btnDownload.setVisibility(View.GONE);
		btnDownloading.setVisibility(View.GONE);
		btnView.setVisibility(View.GONE);
		btnUpdate.setVisibility(View.GONE);
		
		switch(nStatus) {
		case 1:
			btnDownload.setVisibility(View.VISIBLE);
			break;
		case 2:
			btnDownloading.setVisibility(View.VISIBLE);
			break;
		case 3:
			btnView.setVisibility(View.VISIBLE);
			break;
		case 4:
			btnUpdate.setVisibility(View.VISIBLE);
			break;
		case 5:
			btnPurchase.setVisibility(View.VISIBLE);
			break;
		}
	}
	
	private void invalidateNewBook() {
		if(newBook != null) {
			txtHoName.setText(newBook.MGZHONM);
			txtContents.setText(newBook.INDEX);
			txtContents.requestFocus();
			
			Log.d(TAG,"== invalidateDownButton 1 bUserCancel: " +bUserCancel);
			// A download the user suspended overrides the status helper until the activity is
			// recreated.
			if(bUserCancel) {
				displayContinueButton();
			}
			else {
				invalidateDownButton();
			}
			
			String sPath = FileUtil.getBookPath(newBook.MGZID, newBook.BOOKID);
			String sFile = FileUtil.getFileNameFromURL(newBook.SPATH);
			String sCoverPath = sPath + sFile;
			boolean bExist = FileUtil.exist(sCoverPath);
			// A cover already on disk is decoded as a full cover. Otherwise it is downloaded, and
			// the download result in the handler queues it as a cropped cover.
			if(bExist) {
				String sName = "BookDetail_" + newBook.MGZID;
				ImageTaskInfo taskInfo = 
						new ImageTaskInfo(sCoverPath, handler, sName, ImageTaskInfo.TYPE_FULL_COVER, ID_NEW_MAGAZINE);

				UiHelper.addLoadingImage(BookDetailActivity.this, handler, sName, taskInfo);
			}
			else {
				downloadFile(handler, newBook.SPATH, newBook.MGZID, newBook.BOOKID, ID_NEW_MAGAZINE);
			}
		}
	}
	
	/**
	 * Sets the decoded drawable on every preview view whose path tag equals the result's cover
	 * path, so duplicate paths all get the image. It returns false on every path, and its caller
	 * ignores the result.
	 */
	private boolean setBitmapDrawable(ArrayList<ImageView> arrImageView, ImageCoverInfo info, BitmapDrawable drawable) {
		if(arrImageView == null || arrImageView.size() == 0) return false;
		
		ImageView view = null;
		String sLocalPath = "";

		int iCnt = arrImageView.size();
		for(int i=0; i<iCnt; i++) {
			view = arrImageView.get(i);

			sLocalPath = (String)view.getTag(R.id.tagSPath);
			
			if(sLocalPath.equals(info.sCoverPath)) {
				view.setBackgroundDrawable(drawable);
				view.invalidate();
			}
		}
		
		return false;
	}
	
	/**
	 * Inflates one preview thumbnail, starts loading its small image, and adds it to the
	 * horizontal strip. A right margin is added only when bMargin is true.
	 */
	private void createPreviewObject(boolean bMargin, PreviewInfo info, final int index) {
		if(layoutPreview == null) layoutPreview = (LinearLayout)findViewById(R.id.layoutPreview);
		if(arrPreview == null) arrPreview = new ArrayList<ImageView>();
		
		LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		View convertView = inflater.inflate(R.layout.book_detail_preview_item, null);
		
		ImageView imgView = (ImageView)convertView.findViewById(R.id.imgCover);
		imgView.setOnClickListener(new View.OnClickListener() {
												@Override
												public void onClick(View view) {
													
													// Tapping a thumbnail opens PreviewActivity with
													// every non-empty large-image URL and this
													// thumbnail's index in arrPreviewInfo as the first
													// page.
													int iCnt = 0;
													if(arrPreviewInfo != null) {
														iCnt = arrPreviewInfo.size();
													}
													
													PreviewInfo info = null;
													ArrayList<String> arrPath = new ArrayList<String>();
													for(int i=0; i<iCnt; i++) {
														info = arrPreviewInfo.get(i);
														if(UiHelper.isEmpty(info.L_PRE_IMG_PATH) == false) {
															arrPath.add(info.L_PRE_IMG_PATH);	
														}
													}
													
													Intent intent = new Intent(BookDetailActivity.this, PreviewActivity.class);
													intent.putExtra("MGZID", newBook.MGZID);
													intent.putExtra("MGZNM", newBook.MGZNM);
													intent.putExtra("MGZHONM", newBook.MGZHONM);
													intent.putExtra("BOOKID", newBook.BOOKID);
													intent.putExtra("KEY.PREVIEW.PATH", arrPath);
													intent.putExtra("INIT_PAGENO", index);
													
													startActivity(intent);
												}
											}
										);
		
		if(Build.VERSION.SDK_INT != Build.VERSION_CODES.JELLY_BEAN) {
			imgView.setBackgroundResource(R.drawable.layout_border);
		}
		
		String sLocalPath = FileUtil.getPreviewPath(newBook.MGZID);
		// A small image already on disk is decoded directly. Otherwise it is downloaded into the
		// book's preview folder, and the RET_DOWNLOAD message later queues the decode.
		boolean bExist = FileUtil.exist(info.sLocalSImage);
		if(bExist) {
			// Loading
			String sName = "BookDetail_" + newBook.MGZID;
			ImageTaskInfo taskInfo = 
					new ImageTaskInfo(info.sLocalSImage, handler, sName, ImageTaskInfo.TYPE_CROP_COVER, ID_PREVIEW);

			UiHelper.addLoadingImage(BookDetailActivity.this, handler, sName, taskInfo);
		}
		else {
			// Request Download
			downloadFile(handler, info.S_PRE_IMG_PATH, sLocalPath, ID_PREVIEW);
		}
		
		// The tag must match the path the image result reports, or setBitmapDrawable will not find
		// this view.
		imgView.setTag(R.id.tagSPath, info.sLocalSImage);
		arrPreview.add(imgView);
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		if(bMargin) {
			int iGap10 = getResources().getDimensionPixelSize(R.dimen.m_gap10);
			params.setMargins(0, 0, iGap10, 0);
		}
		
		layoutPreview.addView(convertView, params);
	}
	
	public void showPdf() {
		
		// If the flag is already set, this call only clears it and opens nothing.
		if(TapzinHelper.bShowPdf) {
			TapzinHelper.bShowPdf = false;
		}
		else {
			
			String sFileName = FileUtil.getFileNameFromURL(newBook.PDFPATH);
			String sBookPath = FileUtil.getBookPath(newBook.MGZID, newBook.BOOKID);
			
			boolean bExist = FileUtil.exist(sBookPath + sFileName);
			// Checks for the PDF at the book folder plus the file name from PDFPATH, the same path
			// completeDownload expects.
			if(bExist == false) {
				String sMsg = getResources().getString(R.string.MSG_NOT_OPEN);
				alert(sMsg);
			}
			else {
				if(TapzinHelper.bShowPdf == false) {
					// The flag is set before launching the viewer, and this activity finishes
					// right after so the viewer replaces it.
					TapzinHelper.bShowPdf = true;

					Intent intent = new Intent(this, PdfViewerActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("V_TYPE", newBook.V_TYPE);
					intent.putExtra("MGZID", newBook.MGZID);
					intent.putExtra("MGZNM", newBook.MGZNM);
					intent.putExtra("MGZHONM", newBook.MGZHONM);
					intent.putExtra("BOOKID", newBook.BOOKID);
					intent.putExtra("PDFNAME", sFileName);
					intent.putExtra("PDFKEY", newBook.PDFKEY);
					intent.putExtra("PDFURLPATH", newBook.SPATH);
					
					startActivity(intent);
					
					finish();
				}
			}
		}
	}
	
	public void requestBilling(String MGZID, String BOOKID, String STOREKEY) {
		// Records the pending purchase only when billing is enabled and the store key is
		// non-empty. The product id is a fixed prefix followed by the store key; a key of "42"
		// ends the id with "42".
		if(billingEnable) {
			if(UiHelper.isEmpty(STOREKEY) == false) {
				mgz_id = MGZID;
				book_id = BOOKID;
				store_key = STOREKEY;
				
				ITEM_STOREKEY = "com.tapzin.1.1." + STOREKEY;
			}
		}
	}

	public void requestPdfKey() {
		
		// Sets the guard first, so repeated taps do nothing. A paid book that is not bought goes
		// to billing. Otherwise "0501" is sent, but only if PDFPATH is non-empty, and downBookInfo
		// remembers the book for completeDownload.
		if(!bDownloadProcess) {
			bDownloadProcess = true;
			if(newBook.FREEYN.equalsIgnoreCase("N") && newBook.IS_BOUGHT.equalsIgnoreCase("N")) {
		        requestBilling(newBook.MGZID, newBook.BOOKID, newBook.STORE_KEY);
			}
			else {
				if(newBook.PDFPATH.length() != 0) {
					downBookInfo = newBook;
					requestTOS0501(newBook.MGZID, newBook.BOOKID);
				}
			}
		}
	}
	
	public void suspendDownload(String sUrl) {
		if(newBook != null) {
			// The PDF is marked partial only when the failed URL is this book's PDF. The continue
			// button is shown whenever there is a book.
			if(newBook.PDFPATH != null && newBook.PDFPATH.equals(sUrl) == true) {
				newBook.bExistPdf = false;
				newBook.bExistTmp = true;
			}

			displayContinueButton();
		}
	}
	
	// 완료 후
	public void completeDownload(String sLocalFullPath) {
		
		if(newBook != null) {
			String sLocalFile = FileUtil.getFileNameFromURL(sLocalFullPath);
			String sFile = FileUtil.getFileNameFromURL(newBook.PDFPATH);
			if(sFile.equals(sLocalFile) == true) {
				newBook.bExistPdf = true;
				newBook.bExistTmp = false;
				
				String sBookPath = FileUtil.getBookPath(newBook.MGZID, newBook.BOOKID);
				String sSImgFile = FileUtil.getFileNameFromURL(newBook.SPATH);
				
				Log.e("DB", "insert sLocalPath=" + sLocalFullPath + "/ SImagePath=" + newBook.SPATH + "/ BImagePath=" + newBook.BPATH);
				
				boolean bExist = TOSData.existBookCase(newBook.MGZID, newBook.BOOKID);
				TapzinDB db = null;
				Cursor cur = null;
				// The row is inserted only when the book is in neither the cached bookcase nor the
				// BOOKCASE table for this user's email. It holds today's date, the local PDF path,
				// the cover path, the PDF key and the view type. DB errors are logged, and the
				// cursor and database are always closed.
				if(!bExist) {
					try {
						db = UiHelper.getDB();
						db.open();
						
						cur = db.select("BOOKCASE", newBook.BOOKID, UiHelper.sEmail);
						if(cur == null || cur.getCount() == 0) {		
							db.insert(newBook.MGZID, newBook.MGZNM, newBook.MGZHONM, newBook.BOOKID, newBook.PUBYM, TOSData.getToday(), sLocalFullPath, sBookPath + sSImgFile, UiHelper.sEmail, newBook.PDFKEY, newBook.V_TYPE);
						}
					}
					catch(Exception e) {
						Log.e(TAG, "DB completeDownload error: " + e.getLocalizedMessage());
					}
					finally {
						if(cur != null) {
							cur.close();
						}
						
						if(db != null) {
							db.close();
						}
					}
				}
			}

			// The cache is reloaded, and the buttons redrawn, even when the file names did not
			// match.
			TOSData.loadBookCase();
			

			//버튼 처리 
			Log.d(TAG, "== invalidateDownButton 3");
			invalidateDownButton();
			
			boolean bEqualInitFile = false;
			
			// Sends "0502" with the download key from "0501" and checks whether this book is the
			// one named in the launch extras.
			if(newBook != null && downBookInfo != null) {
				requestTOS0502(downBookInfo.BOOKID, downBookInfo.DKEY, downBookInfo.MGZHONM);
				
				if(downBookInfo.BOOKID.equals(sInitBOOKID) == true) {
					bEqualInitFile = true;
				}
			}
			
			// If the launch extras asked for this book and it has not been opened yet, it is
			// opened once at the requested page, and bInitOpen stops a second open.
			if(sInitMGZID.length() > 0 && sInitBOOKID.length() > 0 && bInitOpen == false) {
				if(bEqualInitFile == true) {
					bInitOpen = true;
					
					showMyDocPdf(sInitMGZID, sInitBOOKID, iInitPAGE, sInitWebLink, sBrowserType);
				}
			}
		}
	}
	
	private void requestTOS0404() {
	
		if(newBook != null) {
			String sXHead = UiHelper.getXHeader(this);
			// Every request uses the header from UiHelper, version "2.0", its code and TAG. The
			// reply comes back to the handler as a RET_CMD message.
			JSONBean bean = new JSONBean(sXHead, "2.0", "0404", TAG);
			
			bean.addParam("M_ID", newBook.MGZID);
			bean.addParam("B_ID", newBook.BOOKID);
			
			UiHelper.getJSONWebService().request(bean, handler);		
	
			// The wait dialog is hidden again by receiveTOS0404, or by the handler's error branch.
			showWaitPgd();
		}
	}
	
	private void receiveTOS0404(JSONBean bean) {
		// Set first, so even a reply with no previews stops later network changes from fetching
		// again.
		bStepTOS0404 = true;
		
		JSONObject obj = UiHelper.getJSONObject(bean.jsonResult);
		
		String sBookId = UiHelper.getJSONString(obj, "B_ID");
		String sIndex = UiHelper.getJSONString(obj, "B_INDEX");
		
		JSONArray arrPrev = UiHelper.getJSONArray(obj, "PREVIEWS");

		newBook.INDEX = sIndex;
		
		// An empty B_INDEX hides both the label and the contents text.
		if(UiHelper.isEmpty(newBook.INDEX)) {
			labelContents.setVisibility(View.GONE);
			txtContents.setVisibility(View.GONE);
		}
		else {
			labelContents.setVisibility(View.VISIBLE);
			txtContents.setVisibility(View.VISIBLE);
			txtContents.setText(newBook.INDEX);
			txtContents.requestFocus();
		}
	
		// Previews are built only from the first reply that has a PREVIEWS array. If the array is
		// empty, the strip is hidden and arrPreviewInfo stays null.
		if(arrPrev != null && arrPreviewInfo == null) {
			int iCnt = 0; 
			
			if(arrPrev == null) {
				iCnt = 0;
			}
			else {
				iCnt = arrPrev.length();
			}
			
			if(iCnt > 0) {
				arrPreviewInfo = new ArrayList<PreviewInfo>();
				hscrollPreview.setVisibility(View.VISIBLE);
			}
			else {
				hscrollPreview.setVisibility(View.GONE);
			}
			
			for(int i=0; i<iCnt; i++) {
				obj = UiHelper.getJSONObject(arrPrev, i);
				if(obj != null) {
					String sSURL = UiHelper.getJSONString(obj, "S_PRE_IMG_PATH");
					String sLURL = UiHelper.getJSONString(obj, "L_PRE_IMG_PATH");
					
					String sLocalPath = FileUtil.getPreviewPath(newBook.MGZID);
					// Each local path is the book's preview folder plus the file name taken from
					// the URL, for both the small and the large image.
					String sLocalSPre = sLocalPath + FileUtil.getFileNameFromURL(sSURL);
					String sLocalLPre = sLocalPath + FileUtil.getFileNameFromURL(sLURL);
					
					PreviewInfo preview = new PreviewInfo(sSURL, sLURL, sLocalSPre, sLocalLPre);
					arrPreviewInfo.add(preview);
					
					// no right margin after the last preview
					if(i != iCnt - 1) {
						createPreviewObject(true, preview, i);
					}
					else {
						createPreviewObject(false, preview, i);
					}
				}
			}
		}

		hideWaitPgd();
		
		// Sends the analytics view for this book once its detail has arrived.
		trackThis();
	}
	
	/**
	 * Sent after a purchase response, with the ids and store key that requestBilling remembered.
	 * The handler clears them when the reply arrives.
	 */
	private void requestTOS0901(String sMgzId, String sBookId, String storeKey) {
		String sXHead = UiHelper.getXHeader(this);
		JSONBean bean = new JSONBean(sXHead, "2.0", "0901", TAG);
		
		bean.addParam("M_ID", sMgzId);
		bean.addParam("B_ID", sBookId);
		bean.addParam("STORE_KEY", storeKey);
		UiHelper.getJSONWebService().request(bean, handler);
	}
	
	/**
	 * The reply is handled by receiveTOS0501, which reads the download keys and paths from it.
	 */
	private void requestTOS0501(String sMgzId, String sBookId) {
		String sXHead = UiHelper.getXHeader(this);
		JSONBean bean = new JSONBean(sXHead, "2.0", "0501", TAG);
		
		bean.addParam("M_ID", sMgzId);
		bean.addParam("B_ID", sBookId);
		UiHelper.getJSONWebService().request(bean, handler);
	}
	
	/**
	 * Sent once a download is recorded. The ids come from newBook, not from the arguments, and a
	 * "download" analytics event labelled "name_id" and "issue_bookid" is sent with it.
	 */
	private void requestTOS0502(String sBookId, String sDKey, String sHoName) {
		String sXHead = UiHelper.getXHeader(this);
		JSONBean bean = new JSONBean(sXHead, "2.0", "0502", TAG);
		
		bean.addParam("M_ID", newBook.MGZID);
		bean.addParam("B_ID", newBook.BOOKID);
		bean.addParam("DKEY", sDKey);
		UiHelper.getJSONWebService().request(bean, handler);
		
		UiHelper.trackEvent(this, "download", newBook.MGZNM + "_" + newBook.MGZID, newBook.MGZHONM + "_" + sBookId, 1);
	}
	
	private void receiveTOS0501(JSONBean bean) {
	
		JSONObject obj = UiHelper.getJSONObject(bean.jsonResult);
		
		// Reads the ids from the request's own parameters and the download key, PDF key, PDF and
		// zip paths and banner fields from the reply. All of them are stored on newBook before
		// anything else checks them.
		String sMgzId = bean.hashIn.get("M_ID");
		String sBookId = bean.hashIn.get("B_ID");
		String sDKey = UiHelper.getJSONString(obj, "DKEY");
		String sPdfKey = UiHelper.getJSONString(obj, "RES_K");
		
		String sPDFPath = UiHelper.getJSONString(obj, "RES");
		String sZipPath = UiHelper.getJSONString(obj, "RES_ZIP");
		
		// download BNR
		String DWD_BNR_ID 		= UiHelper.getJSONString(obj, "DWN_BNR_ID");
		String DWN_BNR_TYP 		= UiHelper.getJSONString(obj, "DWN_BNR_TYP");
		String DWN_BNR_NAME 	= UiHelper.getJSONString(obj, "DWN_BNR_NAME");
		String DWN_BNR_URL 		= UiHelper.getJSONString(obj, "DWN_BNR_URL");
		String DWN_BNR_URL_H 	= UiHelper.getJSONString(obj, "DWN_BNR_URL_H");
		String DWN_BNR_VID_URL 	= UiHelper.getJSONString(obj, "DWN_BNR_VID_URL");
		String DWN_BNR_W_URL 	= UiHelper.getJSONString(obj, "DWN_BNR_W_URL");
		String DWN_BNR_W_TY 	= UiHelper.getJSONString(obj, "DWN_BNR_W_TY");
		DownloadBnrInfo bnrInfo = new DownloadBnrInfo(DWN_BNR_TYP, DWD_BNR_ID, DWN_BNR_NAME, DWN_BNR_URL, DWN_BNR_URL_H, DWN_BNR_VID_URL, 
														DWN_BNR_W_URL, DWN_BNR_W_TY);
		newBook.setDownBnrInfo(bnrInfo);
		boolean bEqualInitFile = false;
		
		newBook.setPdfInfo(sPDFPath, sPdfKey, sDKey, sZipPath);
		
		String sPath = FileUtil.getBookPath(newBook.MGZID, newBook.BOOKID);
		String sFile = FileUtil.getFileNameFromURL(newBook.PDFPATH);
		boolean bExistFile = FileUtil.exist(sPath + sFile);
		
		// A match with the BOOKID from the launch extras sets bInitDownload, unless there is no
		// network.
		if(newBook.BOOKID.equals(sInitBOOKID) == true) {
			bEqualInitFile = true;
		}
		
		hideSpinner();
		
		// With no network only an alert is shown. Otherwise a PDF already on disk is recorded at
		// once, and a missing one opens the download screen. Either way the download step ends.
		if(getNetworkState() == C.NETWORKSTATE_NO) {
			alertNetworkError(false);
		}
		else {
		
			if(bEqualInitFile) {
				bInitDownload = true;
			}
			
			if(bExistFile) {
				// 다운로드 완료
				String sLocalPath = FileUtil.getBookPath(sMgzId, sBookId);
				String sFileName = FileUtil.getFileNameFromURL(sPDFPath);
				
				completeDownload(sLocalPath + sFileName);

				bDownloadProcess = false;
			}
			else {
				showDownloadAcitivity();
				
				bDownloadProcess = false;
			}
		}
	}

	/**
	 * bShow controls the network message bar's visibility, and the text is set in both cases.
	 */
	public void setNetworkMsg(boolean bShow, String sMsg) {
		if(btnNetwork != null) {
			btnNetwork.setText(sMsg);
			if(bShow) {
				btnNetwork.setVisibility(View.VISIBLE);
			}
			else {
				btnNetwork.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Forwards billing callbacks for this activity. It is created in onCreate with the activity's
	 * handler and is registered with ResponseHandler only between onStart and onStop.
	 */
	private class purchaseObserver extends PurchaseObserver {
		public purchaseObserver(Handler handler) {
			super(BookDetailActivity.this, handler);
		}

		@Override
		public void onBillingSupported(boolean supported, String type) {
			// A null type is treated the same as "inapp". Support is only logged.
			if(type == null || type.equals("inapp")) {
				if(supported) {
					Log.i(TAG, "### restoreTransactions");
				}
			}
		}

		@Override
		public void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId, int quantity, long purchaseTime, String developerPayload) {
			// Purchase state changes are only logged. The server step is started from
			// onRequestPurchaseResponse instead.
			switch(purchaseState) {
				case PURCHASED:
					Log.i(TAG, "PurchaseStateChange Billing PURCHASED : " + itemId);
					break;
				case CANCELED:
					Log.i(TAG, "PurchaseStateChange Billing CANCELED");
					break;
				case REFUNDED:
					Log.i(TAG, "PurchaseStateChange Billing REFUNDED");
					break;
				default:
					Log.i(TAG, "PurchaseStateChange Billing Something else");
					break;
			}		
		}

		@Override
		public void onRequestPurchaseResponse(BillingService.RequestPurchase request, Consts.ResponseCode responseCode) {
			// A successful reply for the pending product, and also a RESULT_ERROR reply, both send
			// "0901" with the remembered ids. An unavailable item ends the download step and shows
			// the billing error dialog. A user cancel does nothing.
			if(responseCode == Consts.ResponseCode.RESULT_OK) {
				if(request.mProductId.equals(ITEM_STOREKEY)) {
					
					requestTOS0901(mgz_id, book_id, store_key);
				} 
			} 
			else if(responseCode == Consts.ResponseCode.RESULT_ITEM_UNAVAILABLE) {
				// Item is not available for purchase
				bDownloadProcess = false;

				AlertBuild();
				
			} 
			else if(responseCode == Consts.ResponseCode.RESULT_ERROR) {
				requestTOS0901(mgz_id, book_id, store_key);
			}
			else if(responseCode == Consts.ResponseCode.RESULT_USER_CANCELED) {
			}
		}

		@Override
		public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request, Consts.ResponseCode responseCode) {
		}
	}
}
