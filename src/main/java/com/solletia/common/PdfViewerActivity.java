/*
 * Hosts the paged document reader. onCreate reads the book identifiers, file name and key from the
 * launching intent and builds a PageManager for the resolved file path. It also wires a UI-thread
 * Handler that decoding and thumbnail work post their results to. A FlingAndScrollViewer holding
 * MAX_VIEW DocumentView children shows the pages, while a thumbnail strip, an outline index and
 * the left/right bookmark tags all follow the current page held in PageManager's static state.
 * Double (spread) mode applies only on tablets in landscape, and switching it rebuilds the viewer
 * and the strip. Page and mode are saved to preferences on pause and in exitThis, which tears
 * everything down and finishes.
 */
package com.solletia.common;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.solletia.constants.C;
import com.solletia.constants.Log;
import com.solletia.data.ImageTaskInfo;
import com.solletia.data.TOSData;
import com.solletia.data.TapzinDB;
import com.solletia.http.TapzinReceiver;
import com.solletia.menu.TapzinNoticeActivity;
import com.solletia.tapzinp.BookListActivity;
import com.solletia.tapzinp.R;
import com.solletia.tapzinp.TapzinApps;
import com.solletia.utils.FileUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

public class PdfViewerActivity extends BaseActivity {
	
	private final String TAG = "PdfViewerActivity";
	
	/**
	 * Number of DocumentView children created in initComponents and the view count handed to the
	 * FlingAndScrollViewer.
	 */
	public static int MAX_VIEW = 3;
	public FlingAndScrollViewer flipper;
	/**
	 * Outline entries from the decode service, loaded once on the first onResume; index list
	 * clicks look entries up by row position, so this list and the adapter's data must stay the
	 * same list.
	 */
	private List<OutlineLink> arrOutline;
	/**
	 * True while the title and bookmark bars are meant to be shown; setVisibleActionBar sets it
	 * before its delayed visibility change runs.
	 */
	public boolean bVisibleActionBar = false;
    private RelativeLayout layoutPdfViewer;
	private LinearLayout layoutTitle;
	private LinearLayout layoutThumbnail;
	private	LinearLayout layoutBookMark;
	private ListView list;
	private IndexListAdapter adapter;
	private HorizontalScrollView hScrollView;
	private Button btnBack;
	private Button btnBookmark;
	private Button btnIndex;
	private Button btnThumbnail;
	private Button btnSns;
	private ImageButton btnBookMarkL;
	private ImageButton btnBookMarkR;
	private ImageView btnPrev;
	private ImageView btnNext;
    /**
     * The thumbnail and index drawers are kept apart: opening either one closes the other first.
     */
    public boolean bVisibleThumbnail = false;
    public boolean bVisibleIndex = false;
	/**
	 * bBookmark mirrors the title bookmark button; invalidateTitleBookMark recomputes it as
	 * bBookmarkL or bBookmarkR, while each click handler toggles its own flag before saving.
	 */
	private boolean bBookmark = false;
	private boolean bBookmarkL = false;
	private boolean bBookmarkR = false;
	
	/**
	 * UI-thread handler for spinner, thumbnail and root-name messages; exitThis sets it to null,
	 * and the posting code checks for null before sending.
	 */
	private Handler handler;
	public PageManager pageManager;
	private TextView txtMagazineName;
	private TextView txtHoName;
	public String docName;

	private SlidingDrawer slidingDrawer;
	private SlidingDrawer slidingDrawerIndex;
	
	private Animation aniOpen;
	private Animation aniClose;
    private TapzinReceiver receiver;
	private IntentFilter filter;
	private ProgressDialog dlgSpinner = null;
	/**
	 * Page indices whose thumbnail drawable has been applied by RET_IMAGE_TASK; emptied each time
	 * the strip is rebuilt.
	 */
	private HashMap<Integer, Boolean> arrLoadingThumbnail = new HashMap<Integer, Boolean>();

	/**
	 * Passed unchanged to FileUtil.getThumbmailDrawable when a thumbnail is built; exitThis clears
	 * it.
	 */
	public Paint paintBg = null;
	private String sInPath = "";
    /**
     * Last page-number toast shown when the action bar opens.
     */
    private Toast toastPageNo = null;
    
    /**
     * Held while clearThumbnail walks and empties arrThumbmailView.
     */
    final ReentrantLock lock = new ReentrantLock();

	/**
	 * Set the first time the intent's link is opened by the delayed runnable in initComponents, so
	 * that runnable opens it at most once.
	 */
	private boolean bWebLink = false;

	
	/**
	 * Book identity from the launching intent; sBOOKID keys bookmarks, embedded-file rows, the
	 * last-page preference and the thumbnail task name.
	 */
	public String sMGZID		= "";
	public String sMGZNM		= "";
	public String sMGZHO	 	= "";
	public String sBOOKID		= "";
	public String sMGZURL		= "";
	/**
	 * Page requested through INIT_PAGENO, -1 when absent; a value of 0 or more overrides the saved
	 * last page in onResume.
	 */
	private int initPageNo = -1;
	/**
	 * The first onResume does the one-time outline, thumbnail and root-name setup; later resumes
	 * only restart playback in the document views.
	 */
	private boolean bInit = false;
	private boolean bLandscape = false;
	/**
	 * Replaced in onCreate by the BNR_W_TY extra and passed to openBrowser2 with every link opened
	 * here.
	 */
	private String sBrowserType	= "IN";

	private final String CONNECTIVITY_CHANGE = ConnectivityManager.CONNECTIVITY_ACTION;
	private int currentVolume = 0;
	/**
	 * Cached by checkOrientation and read by changeViewMode to decide whether mode switching is
	 * allowed.
	 */
	private boolean bTablet = false;
	private int orientation = Configuration.ORIENTATION_PORTRAIT;

	/**
	 * Page index to thumbnail ImageView and page index to bookmark marker, both filled by
	 * addThumbnailView; in spread mode both halves of a row get their own page key.
	 */
	private HashMap<Integer, View> arrThumbmailView; 
	private HashMap<Integer, View> arrBookMarkView; 
	/**
	 * Book directory path joined directly with the document file name in initPageManager.
	 */
	String pdfPath = null;

	/**
	 * Horizontal offset last applied to the thumbnail strip by setScrollX.
	 */
	public int ScrollXFloat = 0;
	private AudioManager mAudioManager;
	
	private Button btnPageMode;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		// View type "WI" forces landscape; the orientation request and the title feature are set
		// before setContentView builds the layout.
		String v_type = UiHelper.checkEmpty(intent.getStringExtra("V_TYPE"));
		if(v_type.equalsIgnoreCase("WI")){
			bLandscape = true;
		}
		
		if(bLandscape)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pdf_viewer_main);
		
		// Marks the viewer as showing; onResume clears it again when the document failed to load.
		TapzinHelper.bShowPdf = true;
		// Connectivity broadcasts go to the receiver from here until exitThis unregisters it.
		receiver = new TapzinReceiver(this);
		filter = new IntentFilter();
		filter.addAction(CONNECTIVITY_CHANGE);
		registerReceiver(receiver, filter);	

		// Registered under this name with UiHelper's activity list; exitThis removes the same
		// name.
		UiHelper.addActivity("PdfViewerActivity");

		// The intent's link is opened two seconds after layout by initComponents, so it is read
		// before initComponents runs.
		sInitWebLink = UiHelper.checkEmpty(intent.getStringExtra("KEY.URL"));
		sMGZID = UiHelper.checkEmpty(intent.getStringExtra("MGZID"));
		sMGZNM = UiHelper.checkEmpty(intent.getStringExtra("MGZNM"));
		sMGZHO= UiHelper.checkEmpty(intent.getStringExtra("MGZHONM"));
		sBOOKID	= UiHelper.checkEmpty(intent.getStringExtra("BOOKID"));
		sBrowserType = UiHelper.checkEmpty(intent.getStringExtra("BNR_W_TY"));
		sMGZURL = UiHelper.checkEmpty(intent.getStringExtra("PDFURLPATH"));
		String sPdfKey = UiHelper.checkEmpty(intent.getStringExtra("PDFKEY"));
		initPageNo = intent.getIntExtra("INIT_PAGENO", -1);
		docName = UiHelper.checkEmpty(intent.getStringExtra("PDFNAME"));
		// Any "null" text in the computed book path is replaced with the fixed directory name
		// before it becomes FileUtil's global book path; initPageManager repeats the same steps.
		String mPath= FileUtil.getBookPath(sMGZID, sBOOKID);
		mPath = mPath.replace("null", "com.solletia.tapzinp");
    	FileUtil.setBookPath(mPath);
        FileUtil.setDocName(docName);
        
        // Empties the VideoViewOnce and AdViewOnce preference files each time the viewer is
        // created, so anything they held from an earlier session is dropped.
        getPreferencesVideoOnceClear("VideoViewOnce");
        getPreferencesVideoOnceClear("AdViewOnce");
        
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				int what = 0;
				
				switch ( msg.what ) {
				// msg.obj carries the page index as an Integer; invalidateThumbnail reloads that
				// page's thumbnail.
				case C.RET_CACHE:
					// reload one thumbnail
					int iPageNo = (Integer)msg.obj;
	    			invalidateThumbnail(iPageNo);
					break;
				// Arrives after getRootName finishes: embedded files are registered in the
				// database, and caching starts only if the decode service reports bRootName and
				// CacheService allows it.
				case C.RET_ROOTNAMES:
                    hideSpinner();
                    registEmbeddedFiles();
					if(pageManager.getDecodeService()!=null && pageManager.getDecodeService().bRootName){
						if(CacheService.startCacheYN()){
							pageManager.startCacheThread(false);
						}
					}
                    break;
				case C.RET_SHOWSPINNER:
					showSpinner();
					break;
				case C.RET_HIDESPINNER:
					hideSpinner();
					break;
				// arg1 is the page index and obj the finished drawable; the drawable is applied
				// only when the map is non-empty and holds a view for that page, after which the
				// index list is refreshed.
				case C.RET_IMAGE_TASK:
					// thumbnail drawable is ready
					BitmapDrawable draw = null;
					ImageView imgView = null;
					if(msg!=null){
	    				draw = (BitmapDrawable)msg.obj;
	    			}else
	    				break;
					
	    			if(draw!=null ){
		    			what = msg.arg1;
		    			if(arrThumbmailView!=null){
		    				imgView = (ImageView)arrThumbmailView.get(what);
		    			}
		    			if(arrThumbmailView!=null && arrThumbmailView.size()!=0 ){
		    				if(imgView!=null){
		    					imgView.setBackgroundColor(Color.TRANSPARENT);
		    					imgView.setImageDrawable(draw);
		    					if(arrLoadingThumbnail!=null)
		    						arrLoadingThumbnail.put(what, true);
		    					if(adapter!=null)
		    						adapter.notifyDataSetChanged();
		    					if(list.getVisibility()==View.VISIBLE){
		    						list.invalidate();
		    					}
		    				}
		    				
		    			}
		    		}
					break;
					
				default:
					break;
				}
			}
		};
		

		Log.e(TAG, "initPageManager sMGZID :" + sMGZID + " / sBOOKID :" + sBOOKID + " / docName: " + docName);
		if(pageManager==null)
			initPageManager(this, handler, sMGZID, sBOOKID, docName, sPdfKey);


		// PageManager's statics are used from here on, so this must follow initPageManager; the
		// decode service reports back through the same handler.
		PageManager.getDecodeService().setUiHandler(handler);
		// Bookmarks and the saved page mode are loaded before initComponents, whose buttons and
		// checkOrientation read them.
		PageManager.loadBookMark(sBOOKID);
		PageManager.pageMode = getPageMode();

		mAudioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		
		// Runs after the page manager exists, because the button handlers and the page-mode check
		// read PageManager state.
		initComponents();
		
		// The tracker is set up first because trackThis sends a screen view only when
		// UiHelper.tracker is non-null.
		UiHelper.initTracker(this);
		trackThis();
		
		Log.e(TAG, "sMGZID="+sMGZID+"/ sBOOKID="+sBOOKID);
	}

	@Override
	protected void onStart() {
		super.onStart();
		checkOrientation();
	}
	
	/**
	 * Recomputes bTablet and orientation from the current configuration. Phones and tablets in
	 * portrait are forced to single mode with the toggle hidden, and the toggle's background
	 * always matches the resulting mode. Runs on start, from initComponents on tablets, and 200 ms
	 * after a configuration change.
	 */
	private void checkOrientation(){
		bTablet = UiHelper.isTablet(this); 
		orientation = getResources().getConfiguration().orientation;
		
    	if(bTablet){
			// page mode can only be switched in landscape
			if(orientation==Configuration.ORIENTATION_PORTRAIT){
				btnPageMode.setVisibility(View.GONE);
				PageManager.pageMode = C.PAGE_TYPE_SINGLE;
			}else{
				btnPageMode.setVisibility(View.VISIBLE);
			}
    	}else{
    		btnPageMode.setVisibility(View.GONE);
			PageManager.pageMode = C.PAGE_TYPE_SINGLE;
    	}
    	Log.d(TAG, "[checkOrientation] orientation: " + orientation);

    	if(PageManager.pageMode == C.PAGE_TYPE_SINGLE)
    		btnPageMode.setBackgroundResource(R.drawable.viewer_mode_single);
    	else
    		btnPageMode.setBackgroundResource(R.drawable.viewer_mode_double);
	}
	
	/**
	 * Works only on a tablet in landscape. The spinner is shown and both drawers are closed, then
	 * the mode flips; one second later, on the UI thread, invalidatePageMode relays out the pages
	 * and thumbnails and RET_HIDESPINNER is sent.
	 */
	private void changeViewMode(){
		if(bTablet && orientation == Configuration.ORIENTATION_LANDSCAPE){
	    	if(handler!=null){
	    		Message.obtain(handler).what = C.RET_SHOWSPINNER;
				showSpinner();
	    	}
	    
	    	if(bVisibleIndex)
				setVisibleIndex(false);
			if(bVisibleThumbnail)
				setVisibleThumbnail(false);
    			
			if(PageManager.pageMode == C.PAGE_TYPE_SINGLE){
    			PageManager.pageMode = C.PAGE_TYPE_DOUBLE;
	    	}
			else
				PageManager.pageMode = C.PAGE_TYPE_SINGLE;
    		btnPageMode.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					invalidatePageMode();
	    			
	    			if(handler!=null){
	    				Message msg = Message.obtain(handler);
	    				msg.what = C.RET_HIDESPINNER;
	    				handler.sendMessage(msg);
	    			}
				}
			}
			, 1000);
    	}
	}
	

	@Override
	public void onNewIntent(Intent intent){
		super.onNewIntent(intent);
		// getbtn selects the action: TAP_NOTI opens the notice screen, forwarding the link and
		// then clearing it; VIEW opens the link in the browser with the current browser type. Any
		// other value is ignored.
		sGCMType = UiHelper.checkEmpty(intent.getStringExtra("getbtn"));
		sInitWebLink = UiHelper.checkEmpty(intent.getStringExtra("KEY.URL"));
		if(sGCMType.equals("TAP_NOTI")){
			Intent intentNoti = new Intent(PdfViewerActivity.this, TapzinNoticeActivity.class);
			if(!UiHelper.isEmpty(sInitWebLink))
				intentNoti.putExtra("KEY.URL", sInitWebLink);
			startActivity(intentNoti);
			sInitWebLink = "";
		}else if(sGCMType.equals("VIEW")){
			if(!UiHelper.isEmpty(sInitWebLink))
				openBrowser2(sInitWebLink, sBrowserType);
		}
	}
    
    private void trackThis(){
    	
    	// The screen view is sent only with a tracker and a book id, named as the viewer prefix
    	// plus name(id)/issue(id); the read event and book stat are sent in every case.
    	if(UiHelper.tracker!=null && !UiHelper.isEmpty(sBOOKID)){
	    	String sName = getResources().getString(R.string.GOOGLE_ANALYTICS_TAPZIN_VIEWER);
	    	sName += sMGZNM+"("+sMGZID+")/";
	    	sName += sMGZHO+"("+sBOOKID+")";
	    	EasyTracker.getInstance().activityStart(this);
			UiHelper.tracker.sendView(sName);
    	}
    	
    	UiHelper.trackEvent(this, "read", sMGZNM+"_"+sMGZID ,sMGZHO+"_"+sBOOKID  , 1);
    	UiHelper.addBookStat(this, sMGZID, sBOOKID);
    }
	
    /**
     * Points FileUtil at the book directory and document name, then builds the PageManager. The
     * file path is the book path with the name appended with no separator, so the book path serves
     * as a directory prefix.
     */
    public void initPageManager(Context context, Handler handler, String sMGZID, String sBOOKID,
    		String sPDFNAME, String sPDFKEY){
    	
    	String mPath = FileUtil.getBookPath(sMGZID, sBOOKID);
		mPath = mPath.replace("null", "com.solletia.tapzinp");
    	FileUtil.setBookPath(mPath);
    	FileUtil.setDocName(sPDFNAME);
    	
    	Log.e(TAG, " +++++ initPageManager Path: " + FileUtil.getInternalPath());
    	Log.e(TAG, " +++++ initPageManager sInPath: " + sInPath);
    	Log.e(TAG, " +++++ initPageManager mPath: " + mPath);
		pdfPath = mPath+sPDFNAME;
		Log.e(TAG, " +++++ initPageManager pdfPath: " + pdfPath);
    	pageManager = new PageManager(handler, context.getContentResolver(), pdfPath, sPDFKEY);
        
    }
    
	/**
	 * Finds and wires every control, sizes the title texts, creates the flipper with its document
	 * views, and schedules the intent's link. It must run after the page manager exists.
	 */
	private void initComponents() {

		aniOpen	 = AnimationUtils.loadAnimation(this, R.anim.alpha);
		aniClose = AnimationUtils.loadAnimation(this, R.anim.alpha2);
		
		layoutPdfViewer = (RelativeLayout)findViewById(R.id.layoutPdfViewer);
		layoutTitle	= (LinearLayout) findViewById(R.id.layoutTitleBar);
		
		btnBack	= (Button)findViewById(R.id.btnPdfMainClose);
		btnBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				exitThis();
			}
		});
		
		txtMagazineName = (TextView)findViewById(R.id.txtPdfMagazineName);
		txtMagazineName.setText(sMGZNM);
		txtHoName = (TextView)findViewById(R.id.txtPdfMagazineHo);
		txtHoName.setText(sMGZHO);
		// These locals shadow the fields; orientation here is taken from the display size,
		// landscape when width exceeds height.
		boolean bTablet = UiHelper.isTablet(this); 
		int orientation = Configuration.ORIENTATION_PORTRAIT;
		int iWidth = getWindow().getWindowManager().getDefaultDisplay().getWidth();
		int iHeight = getWindow().getWindowManager().getDefaultDisplay().getHeight();
		int diff = iWidth -iHeight;
		if(diff>0){
			orientation = Configuration.ORIENTATION_LANDSCAPE;
		}
		// Phone in portrait: if the shorter side is 800 px or less the magazine name is hidden,
		// and below 800 the issue name is also hidden while keeping its space. For example,
		// 720x1280 gives min 720, so both are hidden; at exactly 800 the issue name stays.
		if(!bTablet && orientation==Configuration.ORIENTATION_PORTRAIT){
			
			int min = Math.min(iWidth, iHeight);
			if(min<=800){
				txtMagazineName.setVisibility(View.GONE);
				if(min<800)
					txtHoName.setVisibility(View.INVISIBLE);
				else
					txtHoName.setVisibility(View.VISIBLE);
			}else{
				txtMagazineName.setVisibility(View.VISIBLE);
				txtHoName.setVisibility(View.VISIBLE);
			}
		}else{
			txtMagazineName.setVisibility(View.VISIBLE);
			txtHoName.setVisibility(View.VISIBLE);
		}
		btnBookmark	= (Button)findViewById(R.id.btnBookmark);	
		btnBookmark.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// In landscape spread mode the facing page is toggled too, except on the cover,
				// which is shown alone. For example, a current page of 4 updates pages 4 and 5
				// together.
				bBookmark = !bBookmark;
				
        		int pageNo =  PageManager.getCurrentPageNo();
        		
        		setBookMarkData(pageNo, bBookmark);
				if(PageManager.orientation==Configuration.ORIENTATION_LANDSCAPE && PageManager.pageMode == C.PAGE_TYPE_DOUBLE){
					if(pageNo!=0)
						setBookMarkData(pageNo+1, bBookmark);
				}
				
				invalidateBookMark();

			}
		});
		btnIndex = (Button)findViewById(R.id.btnIndex);
		btnIndex.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setVisibleIndex(!bVisibleIndex);
			}
		});
		btnThumbnail = (Button)findViewById(R.id.btnThumbnail);
		btnThumbnail.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setVisibleThumbnail(!bVisibleThumbnail);
			}
		});
		btnSns	= (Button)findViewById(R.id.btnOption);
		btnSns.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// The list is filled with the current view's page indices, then each is added
				// 1-based to the text. For indices 2 and 3 the text becomes "[Name -
				// Issue,3,4page]".
				ArrayList<Integer> arrpageNo = new ArrayList<Integer>();
				saveShareFile(arrpageNo);
				
				String sIntentSubject = getResources().getString(R.string.PDF_SHARE_TITLE)+" [" +sMGZNM+" - "+sMGZHO;
				String sIntentText    = "["+sMGZNM+" - "+sMGZHO;
				
				for (Integer iPageNo : arrpageNo) {
					sIntentSubject += "," + String.valueOf(iPageNo+1) ;
					sIntentText += "," + String.valueOf(iPageNo+1) ;
				}	
				
				sIntentSubject+="page]"+ getResources().getString(R.string.PDF_SHARE);
				sIntentText+="page]";
				

				
				Intent i = new Intent(PdfViewerActivity.this, PdfViewerMenuShare.class);

				i.putExtra("ShareSubject", sIntentSubject);
				i.putExtra("ShareText", sIntentText);
				i.putExtra("ShareMGZNM", sMGZNM);
				i.putExtra("ShareMGZHO", sMGZHO);
				i.putExtra("ShareMGZID", sMGZID);
				i.putExtra("PDFURLPATH", sMGZURL);
				i.putIntegerArrayListExtra("SharePageNo", arrpageNo);

				startActivity(i);

			}
		});

		
		layoutBookMark	= (LinearLayout)findViewById(R.id.layoutBookMark);
		
		btnBookMarkL = (ImageButton) findViewById(R.id.btnBookMarkL);
		btnBookMarkL.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				bBookmarkL = !bBookmarkL;

				// The left tag always maps to the current page.
				int pageNo =  PageManager.getCurrentPageNo() ;
				setBookMarkData(pageNo, bBookmarkL);
				setBookMarkBtn(btnBookMarkL, pageNo);
				invalidateTitleBookMark();
			}
		});

		btnBookMarkR = (ImageButton) findViewById(R.id.btnBookMarkR);
		btnBookMarkR.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				bBookmarkR = !bBookmarkR;

				int pageNo =  PageManager.getCurrentPageNo();
				// In landscape spread mode the right tag belongs to the facing page (current plus
				// one), but on the cover it stays on page 0.
				if(PageManager.pageMode == C.PAGE_TYPE_DOUBLE && PageManager.orientation==Configuration.ORIENTATION_LANDSCAPE){
					if(pageNo!=0)
						pageNo++;
				}
				setBookMarkData(pageNo, bBookmarkR);
				setBookMarkBtn(btnBookMarkR, pageNo);
				invalidateTitleBookMark();
			}
		});
		
		btnPageMode = (Button)findViewById(R.id.btnPageMode);
		btnPageMode.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			
				changeViewMode();
				
			}
		});
		
		btnPrev = (ImageView)findViewById(R.id.btnPrev);
		btnPrev.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Steps back two pages in landscape spread mode and one otherwise; goToPage clamps
				// a negative target, so page 1 in spread mode goes to 0.
				int iCurPage = PageManager.getCurrentPageNo();
				if(PageManager.pageMode == C.PAGE_TYPE_DOUBLE && PageManager.orientation == Configuration.ORIENTATION_LANDSCAPE){			
					if(iCurPage>0)
						goToPage(iCurPage-2, false);
				}else{
					if(iCurPage>0)
						goToPage(iCurPage-1, false);
				}
			}
		});
		btnNext = (ImageView)findViewById(R.id.btnNext);
		btnNext.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {

				int iCurPage = PageManager.getCurrentPageNo();
				if(PageManager.pageMode == C.PAGE_TYPE_DOUBLE && PageManager.orientation == Configuration.ORIENTATION_LANDSCAPE){		
					// Steps forward two in spread mode while at least two pages remain ahead. With
					// 10 pages, page 7 moves to 9, while page 8 does not move.
					if(iCurPage <PageManager.getPageCount()-2)
						goToPage(iCurPage+2, false);
				}else{
					if(iCurPage <PageManager.getPageCount()-1)
						goToPage(iCurPage+1, false);
				}
					
			}
		});
		
		// The mode toggle is hidden on phones and for documents PageManager flags as
		// bLandscapePdf.
		if(!UiHelper.isTablet(this) || PageManager.bLandscapePdf){
			btnPageMode.setVisibility(View.GONE);
		}
		if(UiHelper.isTablet(this))
			checkOrientation();
		
		LinearLayout layout = (LinearLayout)findViewById(R.id.layoutFlingAndScroll);
		// Each DocumentView is created with its slot index, 0 to MAX_VIEW minus 1.
		flipper = new FlingAndScrollViewer(this, MAX_VIEW);

		for (int i = 0; i < MAX_VIEW; i++)
			flipper.addView(new DocumentView(this, i));
		
		layout.addView(flipper);
		// The intent's link opens two seconds after layout, guarded by bWebLink so it opens once.
		layout.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if(!UiHelper.isEmpty(sInitWebLink) && !bWebLink){
					bWebLink = true;
					openBrowser2(sInitWebLink, sBrowserType);
				}
			}
		}, 2000);
		
		hScrollView = (HorizontalScrollView)findViewById(R.id.contentThumbnail);
		layoutThumbnail = (LinearLayout)findViewById(R.id.layoutThumbnail);
		slidingDrawer = (SlidingDrawer)findViewById(R.id.drawerThumbnail);
		
		list = (ListView)findViewById(R.id.listIndex);
		list.setOnItemClickListener(new OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View childView, int position, long id) {
				
				// The outline link text, with "#" removed, is read as a 1-based page number, and a
				// missing link means page 1; the text must parse as an integer.
				OutlineLink info = arrOutline.get(position);
				String sPage = info.getLink();
				if(sPage == null)
					sPage = "1";
				else{
					sPage = sPage.replace("#", "");
				}
		        int pageNo = Integer.valueOf(sPage); 
				goToPage(pageNo-1, true);
			}
		});
		list.setDivider(null);
		
		slidingDrawerIndex = (SlidingDrawer)findViewById(R.id.drawerIndex);
		
		// The bars start visible; the maps are created only when missing, so existing entries
		// survive.
		setVisibleActionBar(true);
		if(arrThumbmailView==null)
			arrThumbmailView = new HashMap<Integer, View>(); 
		if(arrBookMarkView==null)
			arrBookMarkView = new HashMap<Integer, View>(); 
		
		// On API 21 and above the index button is always hidden; onResume may also hide it when
		// there is no outline.
		if(Build.VERSION.SDK_INT >= 21){
			 btnIndex.setVisibility(View.GONE);
		}
	}

	
	/**
	 * Appends the page index of every Page held by the flipper's current DocumentView to the
	 * caller's list, which the share handler then reads. Nothing is added when there is no current
	 * view or it has no pages.
	 */
	private void saveShareFile(ArrayList<Integer> arrpageNo ){
		
		DocumentView view = flipper.getCurrentViewObject();
		if(view!=null){
			if(view.pages!=null){
				for(Page page : view.pages){
					arrpageNo.add(page.index);
					if(page.nodes.cache!=null && page.nodes.cache.holder.bitmap==null)
						continue;

				}
			}
		}
	}
	
	/**
	 * Removes all rows from the strip, then, under the lock, detaches the drawable from each
	 * mapped ImageView. It walks keys 0 to size minus 1, which are the page indices
	 * addThumbnailView stores, and then empties the map.
	 */
	private void clearThumbnail(boolean bRecycle){
		
		int iCnt = 0;
		ImageView imgTh = null;
		BitmapDrawable draw = null;
		
		if(arrThumbmailView!=null){
			
			if(layoutThumbnail!=null){
				layoutThumbnail.removeAllViews();
				layoutThumbnail.postInvalidate();
			}
			lock.lock();
			iCnt = arrThumbmailView.size();
			for(int i=0 ; i <iCnt ; i++){
				imgTh = (ImageView)arrThumbmailView.get(i);
				if(imgTh!=null){
					draw = (BitmapDrawable)imgTh.getDrawable();
					imgTh.setImageDrawable(null);
					imgTh.setBackgroundColor(Color.TRANSPARENT);
				}
			}
			
			arrThumbmailView.clear();
			lock.unlock();	
		}
	}
	
	/**
	 * Recycles every bitmap it finds in the adapter's hashBg map, then clears the map and detaches
	 * it from the adapter.
	 */
	private void clearIndexList(){
		if(adapter!=null){
			HashMap<Integer, BitmapDrawable> hashBg = adapter.hashBg;
			if(hashBg!=null){
				Set sKeys = hashBg.keySet();
				Iterator iter = sKeys.iterator();
				Integer iPageNo = null;
				while(iter.hasNext()){
					iPageNo =  (Integer)iter.next();
					if(iPageNo!=null){
						int pageNo = iPageNo;
						BitmapDrawable draw = hashBg.get(pageNo-1);
						if(draw!=null){
							Bitmap bmpBg = draw.getBitmap();
							if(bmpBg!=null)
								bmpBg.recycle();
						}
					}
				}
				hashBg.clear();
				adapter.hashBg = null;
			}
		}
	}
	
	/**
	 * Rebuilds the strip on the UI thread: it clears old rows and load flags, adds one row per
	 * page in single mode or one per spread in double mode, and queues a load task named
	 * "PdfViewer_" plus the book id only for pages that already have a cache. Finished images
	 * return through RET_IMAGE_TASK.
	 */
	private void initThumbnailView(final int pageMode) {

		checkMemory();
		runOnUiThread ( new Runnable() {

			public void run() {
				
				clearThumbnail(false);
				checkMemory();
				if(arrLoadingThumbnail!=null)
					arrLoadingThumbnail.clear();
				
				int pageCount = PageManager.getPageCount();
				String sName;
				if(pageMode==C.PAGE_TYPE_SINGLE){
					for (int i = 0; i < pageCount; i++)
					{
						createThumbnailObjectS(i);
						if(CacheService.existCache(i)){
		    	    			sName = "PdfViewer_"+sBOOKID;
		    	    			ImageTaskInfo task = null;
		    	    			task = new ImageTaskInfo(i, handler,sName);
				    	    	UiHelper.addLoadingImage(PdfViewerActivity.this, handler, sName, task);
		    	    		}
					}
				}else{
					// one thumbnail row item per spread, starting with the cover alone
					for (int i = -1; i < pageCount; i += 2)
					{
						createThumbnailObjectD(i);
						sName = "PdfViewer_"+sBOOKID;
						ImageTaskInfo task = null;
						if(CacheService.existCache(i)){
							task = new ImageTaskInfo(i, handler,sName);
							UiHelper.addLoadingImage(PdfViewerActivity.this, handler, sName, task);
						}
	    	    		if(CacheService.existCache(i+1)){
	    	    			task = new ImageTaskInfo(i+1, handler,sName);
				    	    UiHelper.addLoadingImage(PdfViewerActivity.this, handler, sName, task);
	    	    		}
					}
				}
			}
		});

	}
	
	/**
	 * Uses only the right half of the thumbnail layout. Page 0 is labelled "Cover" and the others
	 * 1-based; a tap jumps there with a toast.
	 */
	private void createThumbnailObjectS(final int pageNo){

		LayoutInflater vi = (LayoutInflater)PdfViewerActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = vi.inflate(R.layout.thumbnail, null);
		
		ImageView imgViewRight = (ImageView)view.findViewById(R.id.imgThumbnailRight);
		ImageView imgViewLeft = (ImageView)view.findViewById(R.id.imgThumbnailLeft);
		ImageView imgBookmarkL = (ImageView)view.findViewById(R.id.imgBookMarkLeft);
		ImageView imgBookmarkR = (ImageView)view.findViewById(R.id.imgBookMarkRight);
		TextView txtViewRight = (TextView)view.findViewById(R.id.txtPageNoRight);
		TextView txtViewLeft = (TextView)view.findViewById(R.id.txtPageNoLeft);
		txtViewLeft.setVisibility(View.GONE);
		imgViewLeft.setVisibility(View.GONE);
		imgBookmarkL.setVisibility(View.GONE);
		
		if(pageNo==0){
			if(txtViewRight!=null)
				txtViewRight.setText("Cover");
		}else{
			if(txtViewRight!=null)
				txtViewRight.setText(String.valueOf(pageNo+1));
		}

		addThumbnailView(pageNo, imgViewRight, imgBookmarkR);
		
		imgViewRight.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View view) {
				goToPage(pageNo, true);
			}
		});
		
		layoutThumbnail.addView(view);

	}
	
	/**
	 * Returns false when PageManager has no Page for that index.
	 */
	private boolean isBookMark(int pageNo) {
		
		Page page = PageManager.getPage(pageNo);
		
		if(page==null)
			return false;
		else
			return page.bBookMark;
	}

	/**
	 * Builds one spread row. Row -1 shows only the cover, mapped to page 0. Any other row shows
	 * pageNo on the left and pageNo+1 on the right, labelled pageNo+1 and pageNo+2, and hides the
	 * right half when pageNo is the last page.
	 */
	private void createThumbnailObjectD(final int pageNo) {
		
		LayoutInflater vi = (LayoutInflater)PdfViewerActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = vi.inflate(R.layout.thumbnail, null);
		
		ImageView imgViewRight = (ImageView)view.findViewById(R.id.imgThumbnailRight);
		ImageView imgViewLeft = (ImageView)view.findViewById(R.id.imgThumbnailLeft);
		
		ImageView imgBookmarkL = (ImageView)view.findViewById(R.id.imgBookMarkLeft);
		ImageView imgBookmarkR = (ImageView)view.findViewById(R.id.imgBookMarkRight);
		
		TextView txtViewRight = (TextView)view.findViewById(R.id.txtPageNoRight);
		TextView txtViewLeft = (TextView)view.findViewById(R.id.txtPageNoLeft);

		if(pageNo==-1){
			txtViewLeft.setVisibility(View.GONE);
			imgViewLeft.setVisibility(View.GONE);
			imgBookmarkL.setVisibility(View.GONE);
			if(txtViewRight!=null)
				txtViewRight.setText("Cover");
			addThumbnailView(pageNo+1, imgViewRight, imgBookmarkR);
		}else{
			if(txtViewLeft!=null)
				txtViewLeft.setText(String.valueOf(pageNo+1));
			if(txtViewRight!=null)
				txtViewRight.setText(String.valueOf(pageNo+2));
			addThumbnailView(pageNo, imgViewLeft,imgBookmarkL);
	
			int pageCount = PageManager.getPageCount();
			if(pageNo==pageCount-1){
				txtViewRight.setVisibility(View.GONE);
				imgViewRight.setVisibility(View.GONE);
				imgBookmarkR.setVisibility(View.GONE);
			}else
				addThumbnailView(pageNo+1, imgViewRight, imgBookmarkR);
		}
		

		imgViewLeft.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View view) {
				goToPage(pageNo, true);
			}
		});
		

		imgViewRight.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View view) {
				// For the cover row this targets page 0, since pageNo is -1.
				goToPage(pageNo+1, true);
			}
		});
		
		layoutThumbnail.addView(view);
	}
	
	/**
	 * Sets the marker's visibility from the page's bookmark flag, then records the image and
	 * marker under pageNo. Any exception from the puts, such as after exitThis has nulled the
	 * maps, is logged and ignored.
	 */
	private void addThumbnailView(int pageNo, ImageView view, ImageView imgBookMark){

		if(isBookMark(pageNo))
			imgBookMark.setVisibility(View.VISIBLE);
		else
			imgBookMark.setVisibility(View.GONE);
		
		try{
			arrThumbmailView.put(pageNo, view);
			arrBookMarkView.put(pageNo, imgBookMark);
		}catch(NullPointerException e){
			Log.e(TAG, "NullPointerException: " + e.getLocalizedMessage());
		}catch(Exception e){
			Log.e(TAG, "Exception: " + e.getLocalizedMessage());
		}
	}
	
	/**
	 * A negative target becomes 0, and asking for the current page does nothing. Otherwise the
	 * index drawer closes, an optional toast shows the 1-based page, and the flipper moves only
	 * for an index below the page count; showPageButton runs in either case.
	 */
	public void goToPage(int pageNo, boolean bToast){
		Log.e(TAG, "++++++ goToPage called....");
		if(pageNo<0)
			pageNo = 0;
		
		int curpageNo =  PageManager.getCurrentPageNo() ;

		if(curpageNo!=pageNo){

			setVisibleIndex(false);
			if(bToast){
				String sMove = getResources().getString(R.string.PDF_MOVE_TO);
				((TapzinApps)getApplication()).displayToast(this, sMove + String.valueOf(pageNo+1)+" "+getResources().getString(R.string.PDF_PAGE_MOVE), false);
			}
			if(pageNo>=0 && pageNo <PageManager.getPageCount()){
				
				flipper.setInitialPosition(pageNo);
				flipper.changeOrientation(flipper.orientation, flipper.childWidth, flipper.childHeight, C.CHG_PAGE_NO);
				
			}
			showPageButton();
		}
	}
	
	/**
	 * Refreshes the page's bookmark marker and loads its stored bitmap. It builds a drawable
	 * scaled to the thumbnail dimensions with the chosen alignment, recycles the source bitmap,
	 * and posts RET_IMAGE_TASK so the handler applies the drawable. Returns early when no bitmap
	 * is stored or no view is mapped.
	 */
	public void invalidateThumbnail(int pageNo) {
		
		Resources res = getResources();
		int iResW =  res.getDimensionPixelSize(R.dimen.w_thumbnail);
		int iResH =  res.getDimensionPixelSize(R.dimen.h_thumbnail);
		int iAlign = C.ALIGN_CENTER;
		BitmapDrawable drawable = null;
		Bitmap bmp = null;
		if(arrThumbmailView!=null){ 
			ImageView view = (ImageView)arrThumbmailView.get(pageNo);
			ImageView imgBookMark = (ImageView)arrBookMarkView.get(pageNo);
			if(view!=null){
				try{
					addThumbnailView(pageNo, view,imgBookMark);
				}catch(NullPointerException e){
					Log.e(TAG, "NullPointerException: " + e.getLocalizedMessage());
				}catch(Exception e){
					Log.e(TAG, "Exception: " + e.getLocalizedMessage());
				}
				bmp = FileUtil.loadThumbnail(pageNo);
				if(bmp==null) {
					return;
				}else{

					// in dual mode even pages sit on the right half, odd pages on the left
					if(PageManager.pageMode == C.PAGE_TYPE_DOUBLE)
					{
						if(pageNo==0){
							iAlign = C.ALIGN_CENTER;

						}else if(pageNo!=0 && pageNo%2==0){
							iAlign = C.ALIGN_RIGHT;


						}else{
							iAlign = C.ALIGN_LEFT;

						}

						
					}
					
					drawable = FileUtil.getThumbmailDrawable(bmp, iResW, iResH, iAlign, 5, paintBg);
				
					if(bmp!=null){
						bmp.recycle();
					}
					
					if(handler!=null){
						Message msg = Message.obtain(handler);
						msg.what = C.RET_IMAGE_TASK;
						msg.arg1 = pageNo;
						msg.obj = drawable;
						handler.sendMessage(msg);
					}
		    	
				}
				bmp = null;
			}
		}
	}
	
	/**
	 * Refreshes the marker like invalidateThumbnail but queues an asynchronous load task, whose
	 * result arrives through the handler.
	 */
	public void invalidateThumbnail2(int pageNo) {
		
		ImageTaskInfo task = null;
		if(arrThumbmailView!=null){ 
			ImageView view = (ImageView)arrThumbmailView.get(pageNo);
			ImageView imgBookMark = (ImageView)arrBookMarkView.get(pageNo);
			if(view!=null){
				addThumbnailView(pageNo, view, imgBookMark);
				String sName = "PdfViewer_"+sBOOKID;
				task = new ImageTaskInfo(pageNo, handler, sName);
	    	    UiHelper.addLoadingImage(PdfViewerActivity.this, handler, sName, task);
			}
		}
	}


	
	/**
	 * Computes the strip offset that centers the given page's thumbnail, with width w and gap 2 ×
	 * m_gap10. Single mode uses pageNo × (w+gap) − (childWidth − w)/2. For w=100, gap=20,
	 * childWidth=800 and page 10 that is 1200 − 350 = 850. Early pages return 0 and negative
	 * results are clamped to 0.
	 */
	private int getScrollX(int pageNo)
	{
		int iScrollX = 0;
		int iBaseX = 0;
		Log.e(TAG, "+++++ getScroll X : " + pageNo);
				
		if(PageManager.pageMode == C.PAGE_TYPE_SINGLE){
			if((flipper.orientation == Configuration.ORIENTATION_PORTRAIT) && (pageNo <= 3)){
				// first thumbnails are visible without scrolling
			}else if((flipper.orientation == Configuration.ORIENTATION_LANDSCAPE) && (pageNo <= 5)){
				// first thumbnails are visible without scrolling
			}else{
				int layoutWidth = getResources().getDimensionPixelSize(R.dimen.w_thumbnail);
				int layoutGap	= getResources().getDimensionPixelSize(R.dimen.m_gap10) * 2;
				
				iBaseX = pageNo * (layoutWidth + layoutGap);
				iScrollX = iBaseX - ((flipper.childWidth -layoutWidth)/2);
				Log.e(TAG, "++  Sroll X :" + iScrollX);
				if(iScrollX < 0)
					iScrollX = 0;
			}
		}
		else{
			if((flipper.orientation == Configuration.ORIENTATION_PORTRAIT) && (pageNo <= 4)){
				// first thumbnails are visible without scrolling
			}else if((flipper.orientation == Configuration.ORIENTATION_LANDSCAPE) && (pageNo <= 6)){
				// first thumbnails are visible without scrolling
			}else{
				int layoutWidth = getResources().getDimensionPixelSize(R.dimen.w_thumbnail);
				int layoutGap	= getResources().getDimensionPixelSize(R.dimen.m_gap10) * 2;
				
				// Double mode: the cover item is w+gap wide and each spread 2w+gap. In portrait
				// the spread count is ceil(pageNo/2) − 1: for page 7 that is 3, giving 120 + 220×3
				// = 780 and 780 − (800−200)/2 = 480. Landscape uses pageNo/2 spreads instead.
				iBaseX = layoutWidth + layoutGap;
				int iPgNo = 0;
				if(flipper.orientation == Configuration.ORIENTATION_PORTRAIT)
				{
					iPgNo = pageNo/2;	
					iPgNo += pageNo%2;
					iPgNo -= 1;
					iBaseX += (layoutWidth*2 + layoutGap) * iPgNo;
				}
				else{
					iPgNo = pageNo/2;	
					iBaseX += (layoutWidth*2 + layoutGap) * iPgNo;
				}
				
				iScrollX = iBaseX - ((flipper.childWidth -(layoutWidth*2))/2);
				Log.e(TAG, "++  Sroll X :" + iScrollX);
				if(iScrollX < 0)
					iScrollX = 0;
			}
		}
		
		return iScrollX;
	}

    public void setScrollX(int pageNo){
    	Log.e(TAG, " ++++ setScroll pageNo:" + pageNo);
    	int x = getScrollX(pageNo);
    	// Only the horizontal position changes; the current vertical offset is kept.
    	int y = hScrollView.getScrollY();
    	Log.e(TAG, " ++++ setScrollX: " + x +"/ Y: " + y);
    	hScrollView.scrollTo(x, y);
    	ScrollXFloat = x ;
	}
    
    /**
     * Showing starts the fade-in at once, then after 500 ms makes the bars visible, restores the
     * status bar on tablets and shows a "current/total" toast, such as "5/20" for index 4 of 20.
     * Hiding closes both drawers, fades out, sets the bars to GONE after 500 ms and hides
     * navigation on tablets at once.
     */
    public void setVisibleActionBar(boolean bShow) {
    	
    	bVisibleActionBar = bShow;
    	
        if (bVisibleActionBar) {
            layoutTitle.startAnimation(aniOpen);
            layoutBookMark.startAnimation(aniOpen);
            layoutTitle.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					layoutTitle.setVisibility(View.VISIBLE);
		            layoutBookMark.setVisibility(View.VISIBLE);
		            if(UiHelper.isTablet(PdfViewerActivity.this)){
		            	if(Build.VERSION.SDK_INT >= 11){
		        			layoutPdfViewer.setSystemUiVisibility(View.STATUS_BAR_VISIBLE);
		            	}
		            }
		            String sText = String.valueOf(PageManager.getCurrentPageNo() + 1)+"/"+ String.valueOf(PageManager.getPageCount());
		    		
		    		LinearLayout layoutToast = (LinearLayout)getLayoutInflater().inflate(R.layout.toastlayout, null);
		    		TextView txtMsg = (TextView)layoutToast.findViewById(R.id.txtToast);
		    		txtMsg.setText(sText);
		    		toastPageNo = Toast.makeText(PdfViewerActivity.this, sText, Toast.LENGTH_SHORT);
		    		toastPageNo.setView(layoutToast);
		    		toastPageNo.show();
				}
			}
            , 500);
            
        } else {
        	if(bVisibleIndex)
        		setVisibleIndex(!bVisibleIndex);
    		if(bVisibleThumbnail)
    			setVisibleThumbnail(!bVisibleThumbnail);
            layoutTitle.startAnimation(aniClose);
            layoutBookMark.startAnimation(aniClose);
            layoutTitle.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					layoutTitle.setVisibility(View.GONE);
		            layoutBookMark.setVisibility(View.GONE);
				}
			}
            , 500);
            
            if(UiHelper.isTablet(this)){
            	if(Build.VERSION.SDK_INT >= 11){
        			layoutPdfViewer.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            	}
            }
        }
    }

    /**
     * Opening first closes the index drawer; closing plays the fade-out and closes the drawer 500
     * ms later, once the animation has had time to run.
     */
    public void setVisibleThumbnail(boolean bShow) {
        
    	bVisibleThumbnail = bShow;
    	
    	if (bVisibleThumbnail) {
    		
    		if(bVisibleIndex)
        		setVisibleIndex(!bVisibleIndex);

    		slidingDrawer.animateOpen();
            
        } else {
        	slidingDrawer.startAnimation(aniClose);
        	slidingDrawer.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					slidingDrawer.close();
				}
			}
            , 500);
        }
    }
    

   /**
    * Same pattern as the thumbnail drawer: opening closes thumbnails, opens immediately and
    * refreshes the list; closing fades out and closes 500 ms later.
    */
   public void setVisibleIndex(boolean bShow) {
    	
    	bVisibleIndex = bShow;
    	
    	if (bVisibleIndex) {
    		if(bVisibleThumbnail)
    			setVisibleThumbnail(!bVisibleThumbnail);

    		slidingDrawerIndex.open();
    		
    		adapter.notifyDataSetChanged();
            
        } else {
        	slidingDrawerIndex.startAnimation(aniClose);
        	slidingDrawerIndex.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					slidingDrawerIndex.close();
				}
			}
            , 500);
        }
    }

	public void invalidateBookMark(){
		
		Page page = null;
		int pageNo = PageManager.getCurrentPageNo();
		
		// a single page is shown: only the right bookmark tag is used
		if(PageManager.orientation == Configuration.ORIENTATION_PORTRAIT || 
				(PageManager.orientation==Configuration.ORIENTATION_LANDSCAPE && PageManager.pageMode==C.PAGE_TYPE_SINGLE) ||
				(PageManager.orientation==Configuration.ORIENTATION_LANDSCAPE && PageManager.pageMode==C.PAGE_TYPE_DOUBLE && pageNo == 0)){
			page = PageManager.getPage(pageNo);
			
			if(page!=null)
				bBookmarkR = page.bBookMark;
			else
				bBookmarkR = false;
			
			setBookMarkBtn(btnBookMarkR, pageNo);
			
			
			bBookmarkL = false;
			btnBookMarkL.setVisibility(View.GONE);
		}else{
			// Spread view: the left tag shows the current page and the right tag the facing page,
			// current plus one.
			page = PageManager.getPage(pageNo);
			
			if(page!=null)
				bBookmarkL = page.bBookMark;
			else
				bBookmarkL = false;
			
			setBookMarkBtn(btnBookMarkL, pageNo);

			
			page = PageManager.getPage(pageNo+1);
			
			if(page!=null)
				bBookmarkR = page.bBookMark;
			else
				bBookmarkR = false;
				
			setBookMarkBtn(btnBookMarkR, pageNo+1);
		}
		
		// The title button is recomputed last from the two tag flags just set.
		invalidateTitleBookMark();
	}
	
	/**
	 * Saves or removes the bookmark for this book and page through TOSData, then mirrors the flag
	 * into the in-memory Page when one exists.
	 */
	private void setBookMarkData(int pageNo, boolean bBookMark){

		if(bBookMark)
			TOSData.insertBookMark(sBOOKID, pageNo);
		else
			TOSData.deleteBookMark(sBOOKID, pageNo);
		
		Page page = PageManager.getPage(pageNo);
		if(page!=null)
			page.bBookMark = bBookMark;
		
	}
	
	/**
	 * For a page index in range, sets the tag image and the thumbnail marker from the page's flag,
	 * then 500 ms later shows the button and invalidates the bars. An index out of range hides the
	 * button, for example the right tag when the facing page would be the page count.
	 */
	private void setBookMarkBtn(final ImageButton btn, final int pageNo){
		
		ImageView imgBookMark = null;
		
		if(pageNo >= 0 && pageNo < PageManager.getPageCount()){
			imgBookMark = (ImageView)arrBookMarkView.get(pageNo);
			Page page = PageManager.getPage(pageNo);
			if(page.bBookMark){
				btn.setBackgroundResource(R.drawable.bookmark_tag_c);
				if(imgBookMark!=null)
					imgBookMark.setVisibility(View.VISIBLE);
			}else{
				btn.setBackgroundResource(R.drawable.bookmark_tag_off);
				if(imgBookMark!=null)
					imgBookMark.setVisibility(View.GONE);
			}
				
			btn.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					btn.setVisibility(View.VISIBLE);
					btn.invalidate();

					layoutBookMark.invalidate();
					layoutPdfViewer.invalidate();
					layoutTitle.invalidate();
				}
			} , 500);
		}else{
			btn.setVisibility(View.GONE);
		}
			
	}
	
	/**
	 * The title bookmark is on when either tag is on.
	 */
	private void invalidateTitleBookMark(){
		
		if(bBookmarkL || bBookmarkR){
			bBookmark = true;
			btnBookmark.setBackgroundResource(R.drawable.viewer_bookmark_on);
		}else{
			bBookmark = false;
			btnBookmark.setBackgroundResource(R.drawable.viewer_bookmark_off);
		}
		
	}
	
	/**
	 * Bounds the index by the size of the thumbnail map, not the page count, and returns null
	 * outside it.
	 */
	public Drawable getThumbnail(int pageNo){
		
		int iCnt = 0;
		View view = null;
		Drawable drawable = null;
		iCnt = arrThumbmailView.size();
		if(pageNo >= 0 && pageNo < iCnt){
			view = arrThumbmailView.get(pageNo);
			drawable = ((ImageView)view).getDrawable();
		}
		return drawable;
	}
		
	public boolean isVisibleThumbnail() {
		return bVisibleThumbnail;
	}
	
    @Override
    public void onBackPressed() {

        // The super call finishes the activity; exitThis then saves state and releases resources.
        super.onBackPressed();
        exitThis();
    }
 
    @Override
	protected void onResume(){
		
		super.onResume();
    	UiHelper.activityViewer = this;	
		
		// When the page manager could not load the document, an alert is shown and OK leaves the
		// viewer.
		if (!pageManager.bLoadPdf) {
			TapzinHelper.bShowPdf = false;
			// show error popup, leave the viewer on OK
			AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
			builder.setPositiveButton(getResources().getString(R.string.LABEL_DLG_OK), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					exitThis();
				}
			} 
			); 
			AlertDialog dlgAlert = builder.create();
			dlgAlert.setTitle(getResources().getString(R.string.app_name));
			dlgAlert.setMessage(getResources().getString(R.string.MSG_NOT_OPEN));
			dlgAlert.show();
		}

		
		// The saved page is used unless the intent asked for a page of 0 or more, and the result
		// is clamped to at least 0.
		int iLastPage = loadLastPage();
		if(initPageNo>=0)
			iLastPage = initPageNo;
		
		if(iLastPage<0)
			iLastPage = 0;
		
		flipper.setInitialPosition(iLastPage);
	

		// Already-registered embedded files mean root names need not be decoded again, so
		// bRootName is set directly and caching can start below.
		final boolean bExist = isExistEmbededFiles();
		if(!bInit){
			bInit = true;
			
			// outline list
			try{
				arrOutline = PageManager.getDecodeService().getOutline();
				
				if(arrOutline==null || arrOutline.size() == 0)
					btnIndex.setVisibility(View.GONE);
				if(adapter==null && arrOutline!=null){
					adapter = new IndexListAdapter(this, R.layout.pdf_index_list_item, arrOutline);
					list.setAdapter(adapter);
				}
				if(adapter!=null){
					adapter.notifyDataSetChanged();
					list.invalidate();
				}
			}catch(NullPointerException e){
			}catch(Exception e){}
				
			
			// The thumbnails and the root-name request are deferred one second behind the spinner;
			// without stored embedded files, RET_ROOTNAMES later registers them and starts
			// caching.
			showSpinner();
			
			flipper.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					
					initThumbnailView(PageManager.pageMode);
					
					try{
						
						if(!bExist){
							PageManager.getDecodeService().getRootName(handler);
						}else{
							PageManager.getDecodeService().bRootName = true;
						}
						
					}catch(NullPointerException e)
					{
						// do nothing
					} 
					
					hideSpinner();
				}
			}, 1000);
			
			
		}else{// if second time
			
			// On later resumes only media playback in each document view is restarted.
			if(flipper == null)
				return;
			
			int iCnt = flipper.getChildCount();
			
			for(int i=0 ; i <iCnt ; i++){
				DocumentView docView = (DocumentView)flipper.getChildAt(i);
				if(docView!=null){
					docView.startPlay();
				}
			}
		}
		// Caching starts here only for books with stored embedded files; the other path starts it
		// from RET_ROOTNAMES.
		if(bExist){
			if(CacheService.startCacheYN())
				pageManager.startCacheThread(false);
		}
	}
	
	@Override
	protected void onPause(){
		super.onPause();
		
    	// Mode and current page are saved before caching and playback stop.
    	setPageMode(PageManager.pageMode);
		saveCurPage(-1);
		
    	if(pageManager!=null)
    		pageManager.stopCacheThread();
		
		int iCnt = 0;
		DocumentView docView = null;
			
		if(flipper != null){
			iCnt = flipper.getChildCount();
			for(int i=0 ; i <iCnt ; i++){
				docView = (DocumentView)flipper.getChildAt(i);
				if(docView!=null){
					docView.stopPlay();
				}
			}
		}

	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		// Most of exitThis checks its fields for null and clears them, so running it again after
		// onBackPressed skips those steps.
		exitThis();
		
	}
		
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		switch (requestCode){
		// Request 901 returns a magazine id, book id and page in the extras mi, bi and p, and they
		// are forwarded to linkPdf.
		case 901:
			if(resultCode == RESULT_OK){
				String mgzid = data.getStringExtra("mi");
				String bookid = data.getStringExtra("bi");
				int iPageNo = data.getIntExtra("p", -1);
				Log.e("TAPZIN_LINK", "PdfViewerActivity:"+"onActivityResult] mgzid="+mgzid+"/ bookid="+bookid+" / iPageNo="+iPageNo);
				this.linkPdf(mgzid, bookid, iPageNo, "", "");
			}
			break;
		default:
			break;
		}

	}
	
	@Override
	public void linkPdf(String sMGZID, String sBOOKID, int iPageNo, String sWebUrl, String sBrowserType){
		// Returns to the book list, clearing the activities above it and reusing the existing
		// instance, with the target ids and page; this viewer is torn down before the new activity
		// starts.
		Intent intent = new Intent(this, BookListActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("KEY.MGZID", sMGZID);
		intent.putExtra("MGZID", sMGZID);
		intent.putExtra("BOOKID", sBOOKID);
		intent.putExtra("INIT_PAGENO", iPageNo);
		exitThis();
		startActivity(intent);
	}

	private String getLastPagePrefKey(){
		
		// An empty book id yields an empty key, which makes saving and loading the last page a
		// no-op; otherwise the key is the book id plus "_PAGENO".
		return (sBOOKID.length() == 0) ? "" : sBOOKID + "_PAGENO";
	}
	
	private String getPageModePrefKey(){
		
		// One fixed key, so the page mode is a single setting shared by every book.
		return  "_PAGEMode";
	}
	
	/**
	 * A negative pageNo stores the current page instead. Nothing is stored without a book key or
	 * while the current page is negative.
	 */
	private void saveCurPage(int pageNo){
		
		String sKey = getLastPagePrefKey();
		if(sKey.length() == 0)
			return;

		if(PageManager.getCurrentPageNo() < 0)
			return;

		SharedPreferences pref = getSharedPreferences("TAPZIN_PREF", MODE_PRIVATE);
		Editor edit = pref.edit();
		if(pageNo<0)
			edit.putInt(sKey, PageManager.getCurrentPageNo());
		else
			edit.putInt(sKey, pageNo);
		edit.commit();
	}
	
	/**
	 * Returns -1 without a book key and 0 when nothing has been stored yet.
	 */
	private int loadLastPage(){
		
		int iLastPage = -1;
		String sKey = getLastPagePrefKey();
		if(sKey.length() == 0)
			return iLastPage;
		
		SharedPreferences pref = getSharedPreferences("TAPZIN_PREF", MODE_PRIVATE);
		iLastPage = pref.getInt(sKey, 0);

		return iLastPage;
		
	}
	
	/**
	 * Documents flagged bLandscapePdf always get single mode; otherwise the stored mode is
	 * returned, defaulting to single.
	 */
	private int getPageMode(){
		
		int iPageMode = C.PAGE_TYPE_SINGLE;
		if(PageManager.bLandscapePdf)
			return iPageMode;
		String sKey = getPageModePrefKey();
		
		if(sKey.length() == 0){
			iPageMode = -1;
			return iPageMode;
		}
		
		SharedPreferences pref = getSharedPreferences("TAPZIN_PREF", MODE_PRIVATE);
		iPageMode = pref.getInt(sKey, C.PAGE_TYPE_SINGLE);

		return iPageMode;
	}
	
	private void setPageMode(int pageMode){
		
		String sKey = getPageModePrefKey();
		if(sKey.length() == 0)
			return;

		SharedPreferences pref = getSharedPreferences("TAPZIN_PREF", MODE_PRIVATE);
		Editor edit = pref.edit();
		
		edit.putInt(sKey, pageMode);
		edit.commit();
	}
	
	@Override
    public void onWindowFocusChanged(boolean hasFocus) {
		
		Rect rect = new Rect();
		Window win = this.getWindow();
		win.getDecorView().getWindowVisibleDisplayFrame(rect);
        
        super.onWindowFocusChanged(hasFocus);
    }
    
    @Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);


		// The bars are hidden on rotation; the title texts then follow the same size rule as
		// initComponents, using the new orientation.
		if(bVisibleActionBar)
			setVisibleActionBar(!bVisibleActionBar);
		
		int orientation = newConfig.orientation;
		
		int iWidth = getWindow().getWindowManager().getDefaultDisplay().getWidth();
		int iHeight = getWindow().getWindowManager().getDefaultDisplay().getHeight();
		
		boolean bTablet = UiHelper.isTablet(this); 
		if(!bTablet && orientation==Configuration.ORIENTATION_PORTRAIT){
			int min = Math.min(iWidth, iHeight);
			if(min<=800){
				txtMagazineName.setVisibility(View.GONE);
				if(min<800)
					txtHoName.setVisibility(View.INVISIBLE);
				else
					txtHoName.setVisibility(View.VISIBLE);
			}else{
				txtMagazineName.setVisibility(View.VISIBLE);
				txtHoName.setVisibility(View.VISIBLE);
			}
		}else{
			txtMagazineName.setVisibility(View.VISIBLE);
			txtHoName.setVisibility(View.VISIBLE);
		}
		
		btnPrev.clearAnimation();
		btnNext.clearAnimation();
		btnPrev.setBackgroundColor(Color.TRANSPARENT);
		btnNext.setBackgroundColor(Color.TRANSPARENT);
		
		// The mode check runs 200 ms later on a fresh handler rather than right away.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				checkOrientation();
			}
		}, 200);
		
	}
    
 
    /**
     * Teardown order matters: mode and page are saved while PageManager still reports the current
     * page, and the page manager is destroyed only after the views and lists are released. The
     * handler is set to null so later posting code skips its sends. Temp files are deleted and the
     * activity finishes.
     */
    private void exitThis()	{
    	
        if(receiver !=null ){
        	unregisterReceiver(receiver);
        	receiver = null;
        }
		setPageMode(PageManager.pageMode);
		saveCurPage(-1);

		if(flipper != null){
			flipper.destroy();
			flipper = null;
		}
		
		if(arrThumbmailView!=null){
			clearThumbnail(true);
			arrThumbmailView = null;
		}
		

		if(arrBookMarkView!=null){
			arrBookMarkView.clear();
			arrBookMarkView = null;
		}
		// outline
		if(arrOutline!=null){
			clearIndexList();
			arrOutline.clear();
			arrOutline = null;
		}
		
		handler = null;

		if(pageManager!=null){
			pageManager.destroy();
			pageManager = null;
		}
		
        FileUtil.getDeleteTemp();


        paintBg = null;
    	UiHelper.activityViewer = null;
    	UiHelper.removeActivity("PdfViewerActivity");
    	finish();
	}
    
    private void invalidatePageMode(){
		// 준비가 되면 화면 조정
		if(PageManager.pageMode == C.PAGE_TYPE_SINGLE)
			btnPageMode.setBackgroundResource(R.drawable.viewer_mode_single);
		else
			btnPageMode.setBackgroundResource(R.drawable.viewer_mode_double);
		
		// The flipper relays out with CHG_PAGE_MODE and the strip is rebuilt to match the new
		// mode.
		if(flipper!=null){
			flipper.changeOrientation(flipper.orientation, flipper.childWidth, flipper.childHeight, C.CHG_PAGE_MODE);
		}
		initThumbnailView(PageManager.pageMode);

	}
    
    public void showSpinner(){

    	// Each call creates a new dialog and replaces the reference; it can be cancelled with back
    	// but not by touching outside.
    	dlgSpinner = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
    	dlgSpinner.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    	dlgSpinner.setMessage(getResources().getString(R.string.MSG_WAITING));
    	dlgSpinner.setCanceledOnTouchOutside(false);
    	dlgSpinner.setCancelable(true);
    	dlgSpinner.setMax(100);
    	dlgSpinner.show();

    }
    
    @Override
    public void hideSpinner(){
    	
    	// Dismisses and forgets the dialog only while it is showing.
    	if(dlgSpinner!=null){
			if(dlgSpinner.isShowing()){
				dlgSpinner.dismiss();
				dlgSpinner = null;
			}
		}
    }
    
    /**
     * True when the database holds at least one embedded-file row for this book; no database or
     * any exception gives false.
     */
    public boolean isExistEmbededFiles(){

    	int iCnt = 0;
    	Cursor cursor = null;
    	TapzinDB db = null;
		boolean bExist = false;
		
		try{
			
			db = UiHelper.getDB();
			if(db==null)
				return false;
			
			db.open();
			cursor = db.selectEmbededFile(sBOOKID);
			if(cursor!=null){
				iCnt = cursor.getCount();
				cursor.close();
				cursor = null;
			
			}
		}catch(Exception e){}
		finally{
			if(cursor!=null)
				cursor.close();
			if(db!=null)
				db.close();
		}
		if(iCnt!=0)
			bExist = true;
		
		return bExist;
	}
    
    /**
     * Stores each embedded file name reported by the decode service under the book id, so that the
     * next onResume finds rows and skips root-name decoding. It returns early on a missing or
     * empty list or a missing database, and exceptions are swallowed.
     */
    public void registEmbeddedFiles(){
        	
		ArrayList<String> arrEmbededFiles = null;    

        if(pageManager.getDecodeService()!=null){
        	
        	arrEmbededFiles = pageManager.getDecodeService().getEmbeddedFiles();
        }

		if(arrEmbededFiles==null)
			return;
		if(arrEmbededFiles.size()==0)
			return;
		
		TapzinDB db = null;
		try{

    		db = UiHelper.getDB();
			if(db==null)
				return;
    			
			db.open();
			
			for (String embededFile : arrEmbededFiles) 
				db.insertEmbededFile(sBOOKID, embededFile);
			
		}catch(Exception e){}
		finally{
			if(db!=null)
				db.close();
		}
	}
    
    /**
     * Removes every key in the named preference file.
     */
    public void getPreferencesVideoOnceClear(String name){
		
		SharedPreferences pref = getSharedPreferences(name, MODE_PRIVATE);
		Editor edit = pref.edit();
		edit.clear();
		edit.commit();
		
	}


    public void showPageButton(){
    	
    	btnPrev.clearAnimation();
		btnNext.clearAnimation();

    	int iCurPageNo = PageManager.getCurrentPageNo();
		// Prev shows above page 0. Next in single mode shows before the last page; in spread mode
		// it shows only while the page two ahead exists: with 10 pages, 7 shows it and 8 hides it.
		// The int alpha 110 of 255 leaves both partly transparent.
		if(iCurPageNo>0){
			btnPrev.setVisibility(View.VISIBLE);
			btnPrev.setAlpha(110);
			
		}else
			btnPrev.setVisibility(View.GONE);
		
		boolean bDouble =  false;
		if(PageManager.orientation==Configuration.ORIENTATION_LANDSCAPE && PageManager.pageMode == C.PAGE_TYPE_DOUBLE){
			bDouble = true;
		}
		
		if((iCurPageNo <PageManager.getPageCount()-1 && !bDouble ) || (bDouble && iCurPageNo+2 <= PageManager.getPageCount()-1)){
			btnNext.setVisibility(View.VISIBLE);
			btnNext.setAlpha(110);
		}
		else
			btnNext.setVisibility(View.GONE);
			
    }
	
}
