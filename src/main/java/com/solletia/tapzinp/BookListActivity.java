/*
 * Builds one magazine's detail screen: the newest issue's cover, title, contents and preview
 * strip, a banner carousel, related magazines and a paged grid of back issues, plus favorite,
 * link, share, download, read and purchase controls. Data arrives in steps: requestData sends
 * request 0403 for the issue list, receiveTOS0403 puts the first new entry of page 1 into newBook
 * and the rest into arrBook, and then request 0404 fetches the newest issue's contents and
 * previews. Later 0403 pages are requested when the scroll view reaches its bottom after a touch.
 * Every server reply, file download, progress update and decoded image returns through the single
 * handler built in initHandler, which routes it by msg.what, the request code in xTos and the ID_
 * constants. A download runs requestPdfKey, then 0501, then DownloadActivity, whose result reaches
 * completeDownload, which records the book in the local database and reports 0502.
 */
package com.solletia.tapzinp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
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
import com.kakao.AppActionBuilder;
import com.kakao.AppActionInfoBuilder;
import com.kakao.KakaoLink;
import com.kakao.KakaoParameterException;
import com.kakao.KakaoTalkLinkMessageBuilder;
import com.solletia.common.BannerViewer;
import com.solletia.common.BaseActivity;
import com.solletia.common.ExpandableHeightGridView;
import com.solletia.common.ObservableScrollView;
import com.solletia.common.PageStatusLayout;
import com.solletia.common.PdfViewerActivity;
import com.solletia.common.ScrollViewListener;
import com.solletia.common.TapzinHelper;
import com.solletia.common.UiHelper;
import com.solletia.constants.C;
import com.solletia.constants.Log;
import com.solletia.data.BannerInfo;
import com.solletia.data.BookInfo;
import com.solletia.data.CategoryEntry;
import com.solletia.data.CategoryTab;
import com.solletia.data.DownloadBnrInfo;
import com.solletia.data.ImageCoverInfo;
import com.solletia.data.ImageTaskInfo;
import com.solletia.data.JSONBean;
import com.solletia.data.MagazineInfo;
import com.solletia.data.ParcelableBookInfo;
import com.solletia.data.PreviewInfo;
import com.solletia.data.RelatedMgzInfo;
import com.solletia.data.TOSData;
import com.solletia.data.TapzinDB;
import com.solletia.gcm.TapzinGCMReceiver;
import com.solletia.http.TapzinReceiver;
import com.solletia.menu.LoginIntroActivity;
import com.solletia.menu.TapzinNoticeActivity;
import com.solletia.utils.FileUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * 잡지 목록에 대한 기능을 한다.
 * 메뉴 및 서브메뉴에 연결된 잡지 상세화면을 구성한다.
 */
public class BookListActivity extends BaseActivity implements ScrollViewListener
{
    /**
     * Besides tagging log lines, this string is passed as the caller name in every JSONBean this
     * class builds.
     */
    private final String TAG = "BookListActivity";

    /**
     * Sent as the RC parameter of each 0403 request, so each page of the issue list asks the
     * server for this many rows.
     */
    private final static String REQ_ROW_CNT      = "10";  // 한번에 요청할 항목 갯수
    // 이미지로딩 아이디번호
    private static int ID_NEW_MAGAZINE = 1;
    /**
     * These IDs tag each download and image task, so the RET_DOWNLOAD and RET_IMAGE_TASK branches
     * of the handler know which view group a result belongs to. ID_PDF marks the issue PDF itself,
     * whose success goes to completeDownload instead of image decoding.
     */
    private static int ID_PREVIEW      = 2;
    private static int ID_RELATED_MAGAZINE = 3;
    private static int ID_MAGAZINES    = 4;
    /**
     * Marks the app-link icon download; on success the handler loads the icon file from the
     * magazine folder into appBtn.
     */
    private static int ID_APPICON      = 5;
    private static int ID_PDF          = 6;
    
    /**
     * Grid of back issues; createMagazineObject resets its column count from the current
     * orientation each time it runs.
     */
    private ExpandableHeightGridView  listMagazine;
    private PageStatusLayout layoutPageMark;       // 페이지 이동중 상태 표시를 위한 indicator
    private BannerViewer bannerViewer;

    private LinearLayout layoutBanner;             // 배너 뷰를 붙이는 네이아웃
    private LinearLayout layoutRelatedContents;    // 관련 잡지의 전체 레이아웃
    private LinearLayout layoutRelatedList;        // 관련 잡지 아이콘을 붙이는 네이아웃
    private LinearLayout layoutMagazines;          // 지난호 잡지의 전체 레이아웃
    private LinearLayout layoutPreview;            // 잡지 내용보기 프리뷰 항목을 붙이는 레이아웃
    private LinearLayout layoutShowHide;           // 프리뷰 show/hide 
    
    private HorizontalScrollView hscrollPreview;   // 프리뷰 스크롤 뷰
    private ObservableScrollView scrollView;
    private Button btnNetwork;                     // 네트워크 접속 안될때 상태를 나타냄

    private Button btnDownload;                    // 신규 다운로드 버튼
    private Button btnDownloading;                 // 이어받기 버튼
    private Button btnView;                        // 읽기 버튼
    private Button btnPurchase;                    // 구매 버튼
    private Button btnUpdate;                      // 업데이트 버튼
    private Button btnShowHide;

    /**
     * Created only in initLink when INFO carries both an app URL and an icon path, and stays null
     * otherwise; invalidateLinkBtn reads null as having no app button.
     */
    Button appBtn;
    Button btnFavorite;
    Button btnSNS;
    Button btnLink;
    LinearLayout btnLLink;
    TextView txtFavorite;
    View layoutLinks;
    View layoutShare;
    /**
     * One row per recognized link in INFO. It stays null until initLink finds a link, and its
     * emptiness decides whether the link panel may open and whether the link tab gets the disabled
     * background.
     */
    ArrayList<LinearLayout> arrLinks;

    private TextView txtBoldTitle;
    private TextView txtTitle;                      // 잡지 주제명
    private TextView txtHoName;                     // 호 명칭
    private TextView labelContents;                 // 최신호 목차명
    private TextView txtContents;                   // 최신호 목차

    private ImageView imgCover;                    // 최신호 커버 이미지
    /**
     * Preview thumbnails in creation order; each view carries its local small-image path in tag
     * tagSPath, which setBitmapDrawable compares with each decoded result.
     */
    private ArrayList<ImageView> arrPreview;       // 잡지 내용보기 프리뷰 항목
    
    /**
     * Filled by loadBannerInfo from the 0403 reply and sorted by banner order; initBanner builds
     * the carousel from it only when it is non-null.
     */
    private ArrayList<BannerInfo> arrBanner;

    /**
     * Back-issue grid adapter; refresh sets it to null so that the next createMagazineObject
     * installs a fresh adapter.
     */
    private OldBook_List_Adapter adapter;

    /**
     * Holds the download confirmation dialog so its button listeners can dismiss it.
     */
    private Dialog mDialog;
    private IntentFilter filter;
    private IntentFilter filter2;
    public Handler handler;
    private KakaoLink kakaoLink;
    private KakaoTalkLinkMessageBuilder kakaoTalkLinkMessageBuilder;
    /**
     * Registered with ResponseHandler in onCreate and again in onStart, and unregistered in
     * onStop, so billing callbacks only reach this screen between start and stop.
     */
    private purchaseObserver purchaseObserver;
    private TapzinReceiver receiver;
    private TapzinGCMReceiver receiverGCM;

    /**
     * Full product ID built in requestBilling; onRequestPurchaseResponse sends the 0901
     * confirmation on a RESULT_OK response only when the returned product ID equals this value.
     */
    private String ITEM_STOREKEY    = "";          // inapp type 구매확인용 상품코드

    private String sServiceCd       = "";          // 서브메뉴에서 전달된 서비스 코드
    private String sCategoryCd      = "";          // 서브메뉴에서 전달된 분류 코드
    public String sMgzId            = "";          // 잡지코드, 배너 이미지 저장 디렉토리명으로 사용한다
    private String sMgzName         = "";          // 잡지 명칭
    private String sMemberId        = "";          // 잡지 회원 아이디
    private String sMemberName      = "";          // 잡지 회원 명칭
    private String sMgzDesc         = "";          // 잡지 설명
    /**
     * The book whose PDF key was last requested through requestTOS0501. The handler's PDF download
     * success and failure paths and receiveTOS0501 all fall back on it when the book is not
     * newBook.
     */
    private BookInfo downBookInfo = null;
    /**
     * Set once the first 204 reply triggers a 0201 re-login, so later 204 replies in this activity
     * do not send that request again.
     */
    private boolean bRequestTempTOS0201 = false;
    /**
     * bStepTOS0403 becomes true after the first 0403 reply is parsed and bStepTOS0404 after the
     * 0404 reply; requestData and the handler send 0404 only while the first is set and the second
     * is not. refresh resets both.
     */
    private boolean bStepTOS0403 = false;
    private boolean bStepTOS0404 = false;
    /**
     * bFavorite mirrors the stored favorite state; bTempFavorite is the opposite state that a tap
     * asks the server for, and is used to pick 1301 or 1302.
     */
    boolean bFavorite = false;
    boolean bTempFavorite = false;
    String sIconName = "";
    /**
     * The newest issue. On page 1 of 0403, addBookInfo keeps the first new entry here instead of
     * in arrBook, so arrBook holds back issues only.
     */
    private BookInfo newBook = null;
    /**
     * Filled once per screen by loadRelatedMgzInfo; the handler searches it by book ID when a
     * related cover download finishes.
     */
    private ArrayList<RelatedMgzInfo> arrRelatedMgz;
    /**
     * Null until the first 0404 reply with previews; receiveTOS0404 builds the preview strip only
     * while it is null, so previews are created once.
     */
    private ArrayList<PreviewInfo>    arrPreviewInfo;
    private ArrayList<ImageView>      arrRelatedView     = new ArrayList<ImageView>();  // 관련잡지 뷰
    private ArrayList<ImageView>      arrMagazineView    = new ArrayList<ImageView>();// 지난호 잡지의 뷰
    /**
     * Back issues in the order the server sends them. exitActivity clears it and sets it to null,
     * which is why getBookInfo and addBookInfo check for null before using it.
     */
    public  ArrayList<BookInfo>       arrBook            = new ArrayList<BookInfo>();   // 잡지목록 객체
    /**
     * Local cover paths of arrBook in the same order, rebuilt by invalidateMagazines;
     * createMagazineObject does nothing while this list is empty.
     */
    public  ArrayList<String>         oldBookPathList    = new ArrayList<String>();
    /**
     * Paging state for 0403: iCurrentPageNo is the page number sent as CP and iTotalPageNo the
     * page count from TP. reloadBookList asks for more only while the current page is below the
     * total.
     */
    private int iCurrentPageNo = 1;                       // 추가 이미지 요청시 사용
    private int iTotalPageNo   = 1;                        // 추가 이미지 요청시 사용
    /**
     * Blocks a second PDF key request while one is pending. requestPdfKey sets it; it is cleared
     * when billing takes over, after the 0501 reply is handled, on any error reply, and when the
     * billing item is unavailable.
     */
    private boolean bDownloadProcess = false;
    
    /**
     * Maps a local image path to the BookInfo, PreviewInfo or RelatedMgzInfo it belongs to.
     * setBitmapDrawable sets the value to null once the image is drawn, so requestImageLoading
     * retries only entries that are still non-null.
     */
    private HashMap<String, Object> hashLoadingImage = new HashMap<String, Object>(); // url정보와 매칭하기 위한 임시 객체
    
    private final String CONNECTIVITY_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";
    private String C2DM_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    
    /**
     * True after onCreate and after each onPause, so onResume sends the analytics view and
     * restarts banner rolling once per return to the screen.
     */
    private boolean bRefresh = false;
    /**
     * Set by checkAppInit when the helpers were not initialized; onBackPressed then exits through
     * exitActivity.
     */
    private boolean bError = false;
    private boolean billingEnable = false;
    /**
     * Allows the next page request. receiveTOS0403 sets it only while pages remain and no refresh
     * is running, reloadBookList clears it while a page is in flight, and sendScroll sets it again
     * afterwards.
     */
    private boolean bReload = true;                 // 자동 reload를 위한 리스너
    /**
     * Set by a finger lift on the scroll view and cleared by sendScroll, so each further page
     * needs a fresh touch and not just a scroll event.
     */
    private boolean bTouch  = false;                  //사용자의 touch 반응 감지
    /**
     * Current grid column count from getColumnCnt: 3 or 5 on phones and 4 or 6 on tablets, for
     * portrait and landscape.
     */
    private int iColNum = 1;
    /**
     * Pixel distance from the viewport's bottom to the content's bottom, updated on every scroll.
     * It starts at 1000, so a finger lift before any scroll does not load more.
     */
    private int diff = 1000;
    /**
     * Remote cover URL of newBook, set in invalidateNewBook; it is the image of the KakaoTalk
     * message and is passed to the PDF viewer by showPdf(int).
     */
    private String imageSRCtoKT = "";
    /**
     * API level read in onCreate and compared with JELLY_BEAN when preview thumbnails get their
     * border background.
     */
    private int version = 0;
    /**
     * Set by refresh so that the next 0403 reply is treated as page 1 and does not enable further
     * paging.
     */
    private boolean bReloadOldBook = false;
    
    /**
     * Purchase target recorded by requestBilling and sent with 0901; these three fields are
     * cleared when a 0901 reply arrives, whether it succeeded or failed.
     */
    private String book_id;
    private String mgz_id;
    private String store_key;
    Comparator<BookInfo> comparatorDESC = new Comparator<BookInfo>()
    {
        @Override
        public int compare(BookInfo object1, BookInfo object2)
        {
        	int nResult = 0;

    		//yyyy mm
    		String sDate1 = object1.PUBYM;
    		String sDate2 = object2.PUBYM;

    		int nTemp = sDate1.compareTo(sDate2);
    		if(nTemp < 0)
    			nResult = 1;
    		else if(nTemp > 0)
    			nResult = -1;
        	
        	return nResult;
        }
    };

    /**
     * Sorts banners by ascending iOrder after loadBannerInfo parses them; for example, orders 3,
     * 1, 2 come out as 1, 2, 3, which is the display order the carousel receives.
     */
    Comparator<BannerInfo> comparatorBanner = new Comparator<BannerInfo>()
    {
        @Override
        public int compare(BannerInfo object1, BannerInfo object2)
        {
            int nResult;
            if(object1.iOrder > object2.iOrder)
                nResult = 1;
            else
                nResult = -1;
            return nResult;
        }
    };


    
    /**
     * Re-runs application init when both helper singletons report that they are uninitialized.
     * bError then makes onBackPressed leave through exitActivity.
     */
    private void checkAppInit()
    {
    	if(!TapzinHelper.bInit && !UiHelper.bInit)
    	{
   			bError = true;
			
			TapzinApps applaction = (TapzinApps)getApplication(); 
			applaction.initTapzin(this);
    	}
    }

    /**
     * The order matters: the layout is set first, intent extras fill the magazine and deep-link
     * fields, and initComponents and initHandler run before the purchase observer is created,
     * because the observer needs the handler.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // Tablets get their own layout; both layouts must supply every view ID that initComponents
        // looks up.
        if(UiHelper.isTablet(this))
        	setContentView(R.layout.book_list_tablet);
        else
        	setContentView(R.layout.book_list);
        
        // Runs before any helper is used, so UiHelper and TapzinHelper state is in place for the
        // tracker and activity list calls below.
        checkAppInit();
        
        UiHelper.initTracker(this);
        UiHelper.addActivity("BookListActivity");

        // Makes the first onResume send the analytics view and start the banner rolling.
        bRefresh = true;
        
        Intent intent = getIntent();
        // Magazine ID and name normally come from a submenu or a related-magazine tile; missing
        // extras leave them as empty strings.
        if(intent.hasExtra("KEY.MGZID"))
            sMgzId = intent.getStringExtra("KEY.MGZID");

        if(intent.hasExtra("KEY.MGZNM"))
        	sMgzName = intent.getStringExtra("KEY.MGZNM");
        
        if(intent.hasExtra("KEY.SERVICE_CD"))
            sServiceCd = intent.getStringExtra("KEY.SERVICE_CD");
        
        if(intent.hasExtra("KEY.CATEGORY_CD"))
            sCategoryCd = intent.getStringExtra("KEY.CATEGORY_CD");

        // Deep-link extras from a push or a link. checkAutoDownload and completeDownload later use
        // sInitMGZID, sInitBOOKID and iInitPAGE to open or download that issue once it appears in
        // the list; an INIT_PAGENO of -1 means no page was given.
        sGCMType = UiHelper.checkEmpty(intent.getStringExtra("getbtn"));
		sInitWebLink = UiHelper.checkEmpty(intent.getStringExtra("KEY.URL"));
		sInitMGZID = UiHelper.checkEmpty(intent.getStringExtra("MGZID"));
		sInitBOOKID = UiHelper.checkEmpty(intent.getStringExtra("BOOKID"));
		iInitPAGE = intent.getIntExtra("INIT_PAGENO", -1);
		sBrowserType = UiHelper.checkEmpty(intent.getStringExtra("BNR_W_TY"));
        
        // Bookcase and bookmark data are loaded from storage only when nothing is in memory yet,
        // so returning to this screen does not reload them.
        if(TOSData.sizeBookCase() == 0)
        	 TOSData.loadBookCase();

        if(TOSData.sizeBookMark() == 0)
       	 TOSData.loadBookMark();

        // Sets the file base directory before the first FileUtil path lookup in this activity.
        FileUtil.setAppFileDir(this);
        
        initComponents();
        initHandler();

        // Needs the handler created by initHandler on the line above, because billing callbacks
        // are delivered through it.
        purchaseObserver = new purchaseObserver(handler);
        ResponseHandler.register(purchaseObserver);
        
        try
        {
			// On a KakaoParameterException only a log line is written and the KakaoTalk fields
			// stay unset.
			kakaoLink = KakaoLink.getKakaoLink(getApplicationContext());
			kakaoTalkLinkMessageBuilder = kakaoLink.createKakaoTalkLinkMessageBuilder();
        	
		}
        catch (KakaoParameterException e)
		{
        	Log.e(TAG, " Kakao Create Exeception error!"+e.getLocalizedMessage());
		}
        
        // Stored after initComponents has already run; createPreviewObject reads it later.
        version = Build.VERSION.SDK_INT;
    }

    /**
     * Sends one analytics screen view named from the detail-view prefix string plus "name(id)",
     * for example the prefix followed by "Foo(77)". It skips when there is no tracker or the
     * magazine ID is empty, and swallows any exception so tracking cannot break the screen.
     */
    private void trackThis()
    {
        try
        {
            // Returns here while the magazine ID is empty; receiveTOS0403 calls this method again
            // once a name is known.
            if( UiHelper.tracker == null || UiHelper.isEmpty(sMgzId) )
            {
                return;
            }
            String sName = getResources().getString(R.string.GOOGLE_ANALYTICS_TAPZIN_DETAILVIEW);
            sName	    += this.sMgzName + "(" + this.sMgzId + ")";
            EasyTracker.getInstance().activityStart(this);
            UiHelper.tracker.sendView(sName);
        }
        catch (NullPointerException npe)
        {
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Closes the link and share overlays first. If this is the only tracked activity, or the last
     * one is this screen, it shows a spinner and goes home through menuHome instead of finishing;
     * otherwise it frees resources and finishes.
     */
    @Override
    public void onBackPressed()
    {
    	// Each overlay is hidden with the same back press that continues below.
    	if(layoutLinks != null && layoutLinks.getVisibility() == View.VISIBLE)
    		layoutLinks.setVisibility(View.GONE);
    	
    	if(layoutShare!= null && layoutShare.getVisibility() == View.VISIBLE)
    		layoutShare.setVisibility(View.GONE);

    	// bError is set only by checkAppInit.
    	if(bError)
    	{
    		exitActivity();
    		super.onBackPressed();
    		finish();
    	}

    	// The count comes from UiHelper's activity list, to which onCreate adds this screen and
    	// from which exitActivity removes it.
    	int iActivityCnt = UiHelper.getActivityCount();
    	if(iActivityCnt == 0 || (iActivityCnt == 1 && UiHelper.getCurrentActivity().equalsIgnoreCase("BookListActivity")) )
    	{
    		bDestroy = true;
    		showSpinner(getResources().getString(R.string.MSG_WAITING));
    		menuHome();
    	}
    	else
    	{
    		exitActivity();
    		super.onBackPressed();
    		finish();
    	}
    }
    
    /**
     * Shows the billing error layout in a light dialog; its OK button calls exitActivity, which
     * frees this screen's data but does not call finish.
     */
    private void AlertBuild()
    {
		LinearLayout layoutMessage = (LinearLayout) View.inflate(this, R.layout.billing_error_message, null);
        AlertDialog.Builder Dialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
        	.setView(layoutMessage)
            .setPositiveButton(getResources().getString(R.string.LABEL_DLG_OK), new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
    				exitActivity();
				}
			});
        Dialog.show();
    }

    /**
     * Releases what this screen holds: it unregisters the push receiver, marks the activity
     * destroyed, drops list data, recycles bitmaps shown in the related, back-issue and cover
     * views, removes the banner and this screen's entry in the activity list. Callers call finish
     * right after where they close the screen.
     */
    public void exitActivity()
    {
    	// The push receiver is also removed in onStop; the null check and reset keep it from being
    	// unregistered twice.
    	if(receiverGCM != null)
    	{
    		receiverGCM.destroyActivity();

        	unregisterReceiver(receiverGCM);
        	receiverGCM = null;
    	}
    	
        // With bDestroy set, handleMessage returns at once, so replies that arrive late do not
        // touch views or lists that are being freed.
        bDestroy = true;
        TapzinHelper.bShowPdf = false;
        // 메모리 해제
        if(arrBook != null)
        {
            // Setting arrBook to null is why refresh wraps its clear calls in a
            // NullPointerException catch.
            arrBook.clear();
            arrBook = null;
        }

        if(layoutShare != null)
        	layoutShare = null;
        
        if(layoutLinks != null)
        	layoutLinks = null;

        // Detaching the related tiles before recycling their bitmaps keeps them from staying in
        // the view tree.
        if(layoutRelatedList != null)
        {
            layoutRelatedList.removeAllViews();
            layoutRelatedList = null;
        }

        if(arrRelatedView != null)
        {
            // Views still showing the layout_border resource may not hold a BitmapDrawable; that
            // cast failure is caught and logged per view, so the loop goes on to the next one.
            int iCnt = arrRelatedView.size();
            for(int i = 0; i < iCnt; i++)
            {
              try
              {
                  ImageView view      = arrRelatedView.get(i);
                  BitmapDrawable drawable  = (BitmapDrawable)view.getBackground();
                  if(drawable != null)
                  {
	                  Bitmap bmp = drawable.getBitmap();
	                  if(bmp != null)
	                  {
	                      bmp.recycle();
	                  }
                  }
              }
              catch (ClassCastException e)
              {
              	Log.e(TAG, " classCastException e:"+e.getLocalizedMessage());
              }
              catch (Exception e)
              {
              	Log.e(TAG, " Exception e:"+e.getLocalizedMessage());
              }
            }
        }

        if(arrMagazineView != null)
        {
            int iCnt = arrMagazineView.size();
            for(int i = 0; i < iCnt; i++)
            {
              try
              {
                  ImageView view     = arrMagazineView.get(i);
                  BitmapDrawable drawable = (BitmapDrawable)view.getBackground();
                  if(drawable != null)
                  {
	                  Bitmap bmp = drawable.getBitmap();
                  if(bmp != null)
                  {
                      bmp.recycle();
                  }
                  }
              }
              catch (ClassCastException e)
              {
              	Log.e(TAG, " classCastException e:"+e.getLocalizedMessage());
              }
              catch (Exception e)
              {
              	Log.e(TAG, " Exception e:"+e.getLocalizedMessage());
              }
            }
        }

        // The cover is the only view whose background is set to null before its bitmap is
        // recycled, so it no longer refers to the recycled bitmap.
        if(imgCover != null)
        {
            try
            {
                BitmapDrawable drawable     = (BitmapDrawable)imgCover.getBackground();
                if(drawable != null)
                {
	                Bitmap bmp = drawable.getBitmap();
	                if(bmp != null)
	                {
	                	imgCover.setBackgroundDrawable(null);
	                	bmp.recycle();
	                }
                }
            }
            catch (ClassCastException e)
            {
            	Log.e(TAG, " classCastException e:"+e.getLocalizedMessage());
            }
            catch (Exception e)
            {
            	Log.e(TAG, " Exception e:"+e.getLocalizedMessage());
            }
        }
        
        // The path list is replaced with a new empty list rather than set to null, so
        // createMagazineObject can still read its size.
        if(oldBookPathList != null)
        	oldBookPathList = new ArrayList<String>();
        
        // destroyBanner stops and frees the carousel only when one was built.
        destroyBanner();
        UiHelper.removeActivity("BookListActivity");
        
        // checkMemory is also called on resume and destroy; here it runs after all bitmaps above
        // were recycled.
        checkMemory();
    }

    /**
     * Recomputes screen metrics each time focus changes. iDeviceWidth and iDeviceHeight are the
     * short and long sides whatever the rotation, while iScreenWidth and iScreenHeight follow the
     * current rotation.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
    	DisplayMetrics metrics = new DisplayMetrics();
    	getWindow().getWindowManager().getDefaultDisplay().getMetrics(metrics);
    	// Example: a 1080x1920 screen gives device width 1080 and height 1920 in both
    	// orientations, while the screen width is 1920 in landscape.
    	iDeviceWidth = Math.min(metrics.widthPixels, metrics.heightPixels);
    	iDeviceHeight = Math.max(metrics.widthPixels, metrics.heightPixels);
    	iScreenWidth = metrics.widthPixels;
        iScreenHeight = metrics.heightPixels;
    	// Banner height derives from the short side, so it does not change when the device
    	// rotates.
    	iBannerH = UiHelper.getBannerHeight(iDeviceWidth);
    	// The banner is built here once 0403 has produced banners, because initBanner returns
    	// without building while iBannerH is still 0.
    	if(bStepTOS0403 && arrBanner != null && arrBanner.size() > 0)
    	{
    		initBanner();
    	}
    	
    	// Orientation is taken from the aspect ratio; a square screen counts as portrait.
    	if(iScreenWidth > iScreenHeight)
    	{
    		orientation = Configuration.ORIENTATION_LANDSCAPE;
    	}
        else
        	orientation = Configuration.ORIENTATION_PORTRAIT;
    	
    	// Re-applying the link limit here follows the new orientation, since portrait phones show
    	// fewer link buttons.
    	invalidateLinkBtn();
    	setActionBar(sMgzName);
    	super.onWindowFocusChanged(hasFocus);
    }
    
    /**
     * Repeats the metric refresh done on focus changes and then resets the title, the link buttons
     * and the grid columns for the new orientation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    	orientation = newConfig.orientation;
    	
    	DisplayMetrics metrics = new DisplayMetrics();
    	getWindow().getWindowManager().getDefaultDisplay().getMetrics(metrics);
    	iDeviceWidth = Math.min(metrics.widthPixels, metrics.heightPixels);
    	iDeviceHeight = Math.max(metrics.widthPixels, metrics.heightPixels);
    	iScreenWidth = metrics.widthPixels;
        iScreenHeight = metrics.heightPixels;
    	iBannerH = UiHelper.getBannerHeight(iDeviceWidth);
    	setActionBar(sMgzName);
    	actionBarHelper.setTitle(sMgzName);
    	invalidateLinkBtn();
    	
    	// createMagazineObject sets the grid's column count for the new orientation before it
    	// notifies the adapter.
    	createMagazineObject();
    }
    
    /**
     * Handles a push or link that arrives while this screen is on top. Only the deep-link fields
     * are refreshed, not the magazine ID, so the magazine on screen stays the same.
     */
    @Override
    public void onNewIntent(Intent intent)
    {
    	super.onNewIntent(intent);
    	sGCMType = UiHelper.checkEmpty(intent.getStringExtra("getbtn"));
		sInitWebLink = UiHelper.checkEmpty(intent.getStringExtra("KEY.URL"));
		sInitUCTGID = UiHelper.checkEmpty(intent.getStringExtra("si"));
		sInitCTGID = UiHelper.checkEmpty(intent.getStringExtra("CTGCD"));
		sInitMGZID = UiHelper.checkEmpty(intent.getStringExtra("MGZID"));
		sInitBOOKID = UiHelper.checkEmpty(intent.getStringExtra("BOOKID"));
		iInitPAGE = intent.getIntExtra("INIT_PAGENO", -1);
        
		// TAP_NOTI opens the notice screen, passing the URL when there is one; VIEW with a URL
		// opens it in the browser type kept from onCreate, since sBrowserType is not re-read here.
		if(sGCMType.equals("TAP_NOTI"))
		{
			Intent intentNoti = new Intent(this, TapzinNoticeActivity.class);
			if(!UiHelper.isEmpty(sInitWebLink))
				intentNoti.putExtra("KEY.URL", sInitWebLink);             //pop-up
			startActivity(intentNoti);
            sInitWebLink = "";
		}
		else if(sGCMType.equals("VIEW") && !UiHelper.isEmpty(sInitWebLink))
		{
			openBrowser(sInitWebLink, sBrowserType);
		}
    }
    
    /**
     * Called on a connectivity change. A disconnect whose network type is Bluetooth still counts
     * as connected. requestData runs in every case, and on reconnect the images still pending are
     * retried.
     */
    @Override
    public void onChangeStatusNetwork(boolean bConnected)
    {
    	UiHelper.addDebug("    ", "", "BookListActivity[ onChangeStatusNetwork  { bConnected="+bConnected);
    	bReceiver = bConnected;
		Log.d(TAG, "onChangeStatusNetwork bConnected:"+bConnected);
		
    	// A disconnect shows the network message bar; a reconnect hides it.
    	if(!bConnected)
    	{
    		int nTYPE = getNetworkState();
    	    if(nTYPE == C.NETWORKSTATE_BT)
    	    	bReceiver = true;
    		else
    			setNetworkMsg(true, getResources().getString(R.string.MSG_NETWORK_DISCONN));
    	}
    	else
    		setNetworkMsg(false, "");
    	
    	// requestData with no network falls to its last branch and redraws the newest issue from
    	// memory.
    	requestData();
    	if(bConnected)
    		requestImageLoading();
    }
    
    /**
     * Walks hashLoadingImage. For each entry that is still pending, a file already on disk is
     * queued for decoding and a missing file is downloaded again; the class of the stored value
     * picks the ID constant and the crop type.
     */
    private void requestImageLoading()
    {
        if(  hashLoadingImage != null && hashLoadingImage.size() != 0)
        {
        	boolean bExist = false;
            Iterator<String> iterator = hashLoadingImage.keySet().iterator();
            while(iterator.hasNext())
            {
                // The keys are local paths, the same strings set as the tagSPath tags, so a
                // decoded result can be matched back to its views.
                String sLocalPath = iterator.next();
                
                if(sLocalPath != null)
                {
                	Object value = hashLoadingImage.get(sLocalPath);
                	if(value != null)
                	{
                		// Existence is checked on each pass, so an image whose download finished
                		// while offline is decoded instead of fetched again.
                		bExist = FileUtil.exist(sLocalPath);
                		if( bExist)
                		{
                			if(value instanceof BookInfo)
                			{
                				BookInfo info = (BookInfo)value;
               	            	String sName = "BookList_" + sMgzId;
               	            	String sPath = FileUtil.getBookPath(info.MGZID, info.BOOKID);
               	            	String sFile = FileUtil.getFileNameFromURL(info.SPATH);
               	            	String sCoverPath = sPath + sFile;
               	            	
               	            	// Back-issue and related covers use the crop type and previews use
               	            	// the full type, matching the first request for each.
               	            	ImageTaskInfo task = new ImageTaskInfo(sCoverPath, handler, sName, ImageTaskInfo.TYPE_CROP_COVER, ID_MAGAZINES);
               	            	UiHelper.addLoadingImage(BookListActivity.this, handler, sName, task);
                			}
                			else if(value instanceof PreviewInfo)
                			{
                				PreviewInfo info = (PreviewInfo)value;
                    	        String sName = "BookList_" + sMgzId;
                    	        ImageTaskInfo task = new ImageTaskInfo(info.sLocalSImage, handler, sName, ImageTaskInfo.TYPE_FULL_COVER, ID_PREVIEW);
                    	        UiHelper.addLoadingImage(BookListActivity.this, handler, sName, task);
                			}
                			else if(value instanceof RelatedMgzInfo)
                			{
                				RelatedMgzInfo info = (RelatedMgzInfo)value;
                	        	String sPath = FileUtil.getBookPath(info.M_ID, info.B_ID);
                	        	String sFile = FileUtil.getFileNameFromURL(info.S_IMG_PATH);
                	        	String sCoverPath = sPath + sFile;
                	        	String sName = "BookList_" + sMgzId;
                	        	ImageTaskInfo task = new ImageTaskInfo(sCoverPath, handler, sName, ImageTaskInfo.TYPE_CROP_COVER, ID_RELATED_MAGAZINE);
                	        	UiHelper.addLoadingImage(BookListActivity.this, handler, sName, task);
                			}
                		}
                		else
                		{
                			// A missing file is fetched again with the same ID constant, so the
                			// handler treats the retry like the first download.
                			if(value instanceof BookInfo)
                			{
                				BookInfo info = (BookInfo)value;
                				downloadFile(handler, info.SPATH, info.MGZID, info.BOOKID, ID_MAGAZINES);
                			}
                			else if(value instanceof PreviewInfo)
                			{
                				PreviewInfo info = (PreviewInfo)value;
                				downloadFile(handler, info.S_PRE_IMG_PATH, sLocalPath, ID_PREVIEW);
                			}
                			else if(value instanceof RelatedMgzInfo)
                			{
                				RelatedMgzInfo info = (RelatedMgzInfo)value;
                				downloadFile(handler, info.S_IMG_PATH, info.M_ID, info.B_ID, ID_RELATED_MAGAZINE);
                			}
                		}
                	}
                }
            }
        }
    }
    
    /**
     * Three cases: with a network and an empty list it asks for page 1 of 0403 with direction 0;
     * when 0403 is done but 0404 is not, it asks for 0404; otherwise it redraws the newest issue
     * and hides the wait indicator.
     */
    private void requestData()
    {
    	showWaitPgd();
    	
        // requestTOS0403 returns true only when arrBook already has items and no request is sent;
        // then the screen is redrawn from memory right away.
        if(bReceiver && !bStepTOS0403 && arrBook != null && arrBook.size() == 0)
        {
        	boolean bExistData = requestTOS0403(sMgzId, 0);
        	if(bExistData)
        	{
        		invalidateNewBook();
        		if(bannerViewer != null)
    				bannerViewer.requestImageLoading();

                if(bReceiver && bStepTOS0403 && !bStepTOS0404 && newBook != null)
                {
                	requestTOS0404();
                }
        	}
        }
        else if(bReceiver && bStepTOS0403 && !bStepTOS0404 && newBook != null)
        {
        	// Reached when the list exists but the contents request has not been answered, for
        	// example after a reconnect.
        	requestTOS0404();
        }
        else
        {
        	// Without a network, or with both steps done, only the local view of newBook is
        	// refreshed.
        	invalidateNewBook();
        	hideWaitPgd();
        }
    }
    
	/**
	 * Shows the no-network toast just below the title bar, offset by the title height and a
	 * 10-unit gap.
	 */
	private void displayNetworkNotConnected()
	{
		String sMsg     = getResources().getString(R.string.NetWorkStateNoMsg);
		int iMarginY 	= getResources().getDimensionPixelSize(R.dimen.h_common_title);
		int iMarginX 	= getResources().getDimensionPixelSize(R.dimen.m_gap10);
		((TapzinApps)getApplication()).displayToastUserPosition(this, sMsg, iMarginX, iMarginY);
	}
    
    /**
     * Menu refresh. With no network it shows a toast; if allowRefresh refuses, a delay message is
     * shown. Otherwise it cancels pending web jobs, resets both step flags and the back-issue
     * lists, and asks for page 1 again with direction -1.
     */
    private void refresh()
    {
		// Only the NO network state blocks a refresh; any other type continues to the allowRefresh
		// check.
		if(getNetworkState() == C.NETWORKSTATE_NO)
		{
			displayNetworkNotConnected();
		}
		else
		{
			boolean bAllow = allowRefresh();
			if(!bAllow)
			{
				int iMarginY 	= getResources().getDimensionPixelSize(R.dimen.h_common_title);
				int iMarginX 	= getResources().getDimensionPixelSize(R.dimen.m_gap10);
				String sMsg     = getResources().getString(R.string.MSG_NETWORK_RELOAD_DELAY);
				((TapzinApps)getApplication()).displayToastUserPosition(this, sMsg, iMarginX, iMarginY);
			}
			else
			{
				UiHelper.addDebug("===REFRESH===", "", "====REFRESH-BOOKLIST====");
				// Pending requests are cancelled so that replies to the old page numbers do not
				// mix with the new page 1.
				UiHelper.getJSONWebService().requestCancelJob();
				UiHelper.getJSONWebService().setRun(false);
				lRefreshTime = System.currentTimeMillis();
			
				// With both flags reset, the 0403 reply handler sends 0404 again for the new
				// newBook.
				bStepTOS0403 = false;
				bStepTOS0404 = false;
				
				// The catch covers the case where exitActivity has already set arrBook to null.
				try
				{
					arrBook.clear();
					arrMagazineView.clear();
					oldBookPathList.clear();
				}
				catch (NullPointerException e)
				{}

	            // Makes receiveTOS0403 treat the reply as page 1 and keep paging off until the
	            // next scroll cycle.
	            bReloadOldBook = true;
				// Posted so the adapter reset and the scroll to the top run on a later pass of the
				// UI loop, after the menu handling has returned.
				scrollView.postDelayed(new Runnable() {
					@Override
					public void run()
					{
						adapter = null;
						scrollView.scrollTo(0, 0);
					}
				}, 0L);
				
				// Direction -1 resets the page counter to 1 before the request goes out.
				requestTOS0403(sMgzId, -1);
			}
		}
    }
    
    /**
     * Receivers are registered here and removed in onStop, so connectivity and push broadcasts
     * reach this screen only between start and stop.
     */
    @Override
    protected void onStart()
    {
        super.onStart();
        
        // Registering again in onStart restores billing callbacks after onStop removed them.
        ResponseHandler.register(purchaseObserver);
        
        // TapzinReceiver gets this activity so it can call onChangeStatusNetwork on connectivity
        // broadcasts.
        receiver = new TapzinReceiver(this);
    	
    	filter = new IntentFilter();
    	filter.addAction(CONNECTIVITY_CHANGE);
    	registerReceiver(receiver, filter);
    	
    	
    	// The push receiver is created fresh on each start, because onStop and exitActivity set
    	// the field to null.
    	receiverGCM = new TapzinGCMReceiver(this);
    	filter2 = new IntentFilter();
    	filter2.addAction(C2DM_RECEIVE);
    	registerReceiver(receiverGCM, filter2);
    }
    
    /**
     * Frees memory, clears the PDF guard, and on the first resume after create or pause sends
     * analytics and restarts banner rolling; then it refreshes the metrics and title.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        checkMemory();
        // Clearing the guard here means that returning from the PDF viewer lets the next read tap
        // open a PDF again.
        TapzinHelper.bShowPdf = false;
        
        // bRefresh keeps tracking and banner rolling to one run per resume.
        if(bRefresh)
        {
            bRefresh = false;
            trackThis();
            
            if(bannerViewer != null)
            	bannerViewer.startRolling();
        }
        
       	// Metrics are refreshed on resume as well, because a rotation may have happened while the
       	// screen was in the background.
       	DisplayMetrics metrics = new DisplayMetrics();
    	getWindow().getWindowManager().getDefaultDisplay().getMetrics(metrics);
    	iDeviceWidth = Math.min(metrics.widthPixels, metrics.heightPixels);
    	iDeviceHeight = Math.max(metrics.widthPixels, metrics.heightPixels);
    	iScreenWidth = metrics.widthPixels;
        iScreenHeight = metrics.heightPixels;
    	iBannerH = UiHelper.getBannerHeight(iDeviceWidth);
    	setActionBar(sMgzName);
    }
    
    @Override
    protected void onStop()
    {
        // 결제 응답 및 receiver 해제
        super.onStop();
        
        // Billing responses are no longer delivered once the screen stops; onStart registers the
        // observer again.
        ResponseHandler.unregister(purchaseObserver);
        
        if(receiver != null)
    	{
    		receiver.destroyActivity();

        	unregisterReceiver(receiver);
        	receiver = null;
    	}
    	
    	if(receiverGCM != null)
    	{
    		receiverGCM.destroyActivity();

        	unregisterReceiver(receiverGCM);
        	receiverGCM = null;
    	}
    }
    
    /**
     * Hides the spinner, marks the next resume for re-tracking and stops the banner rolling until
     * onResume.
     */
    @Override
    protected void onPause()
    {
    	super.onPause();
    	//작업 중지
    	hideSpinner();
    	bRefresh = true;
        if(bannerViewer != null)
        	bannerViewer.stopRolling();
    }
    
    /**
     * Only calls checkMemory after the base class destroy; the full release is done by
     * exitActivity on the back and link paths.
     */
    @Override
    protected void onDestroy()
    {
    	super.onDestroy();
    	checkMemory();
    }
    
    /**
     * Cancelling the spinner clears bShowPdf, so the next showPdf call opens the viewer instead of
     * being taken as the toggle that turns the guard off.
     */
    @Override
    protected void onCancelSpinner()
    {
    	TapzinHelper.bShowPdf = false;
    }

    /**
     * One handler receives every async result. RET_CMD carries a JSONBean, RET_DOWNLOAD a path or
     * book ID with the ID constant in arg2, RET_DOWNLOADING a percentage, and RET_IMAGE_TASK a
     * decoded ImageCoverInfo.
     */
    private void initHandler()
    {
        handler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
            	// After exitActivity every message is dropped, since the lists and views it would
            	// touch are already freed.
            	if(bDestroy)
            		return;
            	
                // 서버 통신 후 응답 처리
                if(msg.what == C.RET_CMD)
                {
                    // A null bean is ignored in both the error and the success branch.
                    JSONBean bean = (JSONBean)msg.obj;
                    if(bean == null)
                        return;
                    
                    // arg1 == 1 leads to the status checks below; any other value is routed by the
                    // request code in xTos.
                    if(msg.arg1 == 1)
                    {
                        // Any such reply frees the download guard, so the download buttons respond
                        // again.
                        bDownloadProcess = false;
                        Log.e(TAG, "[getMessage]bean.xStatus : "+bean.xStatus);
                        hideWaitPgd();
                        
                        // Status 500, 900 or 901 and TIMEOUT set bServerError and show an alert
                        // with the matching message.
                        if(bean.xStatus.equals("500") || bean.xStatus.equals("900") || bean.xStatus.equals("901") )
                        {
                        	bServerError = true;
                        	String sMsg = getResources().getString(R.string.MSG_NETWORK_SERVER_DISCONN);
                            alert(sMsg);
                        }
                        else if(bean.xStatus.equals("TIMEOUT"))
                        {
                        	bServerError = true;
                        	String sMsg = getResources().getString(R.string.MSG_NETWORK_TIMEOUT);
                            alert(sMsg);
                        }
                        else if(bean.xStatus.equals("204"))
                        {
                        	Log.e(TAG, "UiHelper.sEmail: "+UiHelper.sEmail);
                        	Log.e(TAG, "bRequestTempTOS0201: "+bRequestTempTOS0201);
                        	// Re-login needs both a stored email and a password; without them a
                        	// 204 reply only clears the guard.
                        	if(!UiHelper.isEmpty(UiHelper.sEmail) && !UiHelper.isEmpty(UiHelper.sPasswd))
                        	{
                        		// The failed bean is handed to requestTOS0201 so the 0201 reply
                        		// can retry the original request.
                        		if(!bRequestTempTOS0201)
                        	        requestTOS0201(handler, UiHelper.sEmail, UiHelper.sPasswd, bean.xTos, bean);
                        		bRequestTempTOS0201 = true;
                        	}
                        }
                        
                        // Checked independently of the status: a failed 0901 purchase confirmation
                        // clears the pending purchase target and shows the billing error dialog.
                        if(bean.xTos.equals("0901"))
                        {
                        	mgz_id = "";
                        	book_id = "";
                        	store_key = "";
                        	AlertBuild();
                        }
                        
                        // A failed favorite change redraws the star from the stored favorite list,
                        // undoing what the tap asked for.
                        if(bean.xTos.equals("1301") || bean.xTos.equals("1302"))
                        {
                        	invalidateFavorite();
                        }
                    }
                    else
                    {
                    	// 0201 is the re-login reply; if a failed request was saved, retryTOS
                    	// sends it again now that the login flag is set.
                    	if(bean.xTos.equals("0201"))
                    	{
                    		UiHelper.isLogin = true;
                    		if(!UiHelper.isEmpty(retryTOS) && retryBean != null)
                    		{
                    	        retryTOS(handler);
                    		}
                    	}
                        else if(bean.xTos.equals("0403"))
                        {
                            // After the list is parsed, 0404 follows for newBook, then
                            // checkAutoDownload handles a pending deep link.
                            receiveTOS0403(bean);
                            if(bStepTOS0403 && !bStepTOS0404 && newBook != null)
                            {
                            	requestTOS0404();
                            }
                            
                            // Runs on every 0403 reply, but bInitOpen and bInitDownload keep the
                            // deep-link action to a single run.
                            checkAutoDownload();       // pdf 존재시 open 또는 다운로드 유도  
                        }
                        else if(bean.xTos.equals("0404"))
                        {
                            // The contents reply ends the loading sequence, so the wait indicator
                            // is hidden here.
                            receiveTOS0404(bean);
                            
                            hideWaitPgd();
                        }
                        else if(bean.xTos.equals("0501"))
                        {
                            // receiveTOS0501 starts DownloadActivity; the wait indicator is hidden
                            // afterwards.
                            receiveTOS0501(bean);
                            
                            hideWaitPgd();
                        }
                        else if(bean.xTos.equals("0502"))
                        {
                            // 서버에 전송한 다운로드 완료 처리 결과 처리
                        	Log.e(TAG, "다운로드 결과 저장 성공");
                        }
                        else if(bean.xTos.equals("1301"))
                        {
                        	Log.d(TAG, "즐겨찾기 등록 성공");
                            // bFavorite is set before receiveTOS1301 stores the favorite locally,
                            // and the star is redrawn from it.
                            bFavorite = true;
                            receiveTOS1301(bean);
                            setFavoriteStatus(bFavorite);
                        }
                        else if(bean.xTos.equals("1302"))
                        {
                            bFavorite = false;
                            receiveTOS1302(bean);
                            setFavoriteStatus(bFavorite);
                        }
                        else if(bean.xTos.equals("0901"))
                        {
                        	mgz_id = "";
                        	book_id = "";
                        	store_key = "";
                        	String M_ID = bean.hashIn.get("M_ID");
                        	String B_ID = bean.hashIn.get("B_ID");
                        	// getBookInfo returns -100 for newBook, an arrBook index, or -1;
                        	// getBookInfo(int) turns that value back into the book.
                        	int pos = getBookInfo(B_ID);
                        	BookInfo info = getBookInfo(pos);
                        	// The book is confirmed only when both the magazine ID and the book ID
                        	// match the request parameters echoed in hashIn.
                        	if(info.MGZID.equals(M_ID) && info.BOOKID.equals(B_ID))
                        	{
                        		info.IS_BOUGHT = "Y";
                        		if(pos >= 0)
                        			arrBook.set(pos, info);
                        		requestPdfKey(info);
                        	}
                        }
                        // Every successful reply clears the saved retry, so a later 0201 does not
                        // resend an old request.
                        setRetryTOS("", null);  //재전송 요청 이력 없앰.
                    }
                }
                else if(msg.what == C.RET_DOWNLOAD)
                {
                    // A successful download carries a string in obj; a failure carries the
                    // requested URL instead.
                    if(msg.arg1 == C.DOWNLOAD_SUCCESS)
                    {
                        // For ID_PDF the string is the saved file path; the cover branches below
                        // compare it with book IDs, and the preview branch uses it as the local
                        // file path.
                        String sRet = (String)msg.obj;
                        if(sRet != null)
                        {
                            int type = msg.arg2;
                            // The PDF result goes to completeDownload with downBookInfo, the book
                            // set by requestTOS0501.
                            if(type == ID_PDF)
                            {
                            	hideProgress();
                                completeDownload(sRet, downBookInfo);
                            }
                            else
                            {
                            	hideSpinner();
                        	
                        		FileUtil.getFileNameFromURL(sRet);
                            
                        		// The icon is read from the magazine folder using the name
                        		// initLink stored in sIconName, and shown only when appBtn exists.
                        		if(type == ID_APPICON)
                        		{
                        			String sMagzinePath = FileUtil.getMagazinePath(sMgzId);
                        			boolean bExist = FileUtil.exist(sMagzinePath + sIconName);
                        			if(bExist)
                        			{
                        				Bitmap bmp = FileUtil.loadCoverImage(sMagzinePath + sIconName);
                        				if(bmp != null && appBtn != null)
                        				{
                        					BitmapDrawable bitmapdraw = new BitmapDrawable(bmp);
                        					appBtn.setBackgroundDrawable(bitmapdraw);
                        					appBtn.setVisibility(View.VISIBLE);
                        				}
                        			}
                        		}
                        		else if(type == ID_NEW_MAGAZINE )
                        		{

                        			// A newest-cover download is decoded only if it still belongs
                        			// to newBook, so a result from before a refresh is dropped.
                        			String sBookId = sRet;
                        			if(newBook != null && sBookId.equals(newBook.BOOKID))
                        			{
	                                    String sPath = FileUtil.getBookPath(newBook.MGZID, newBook.BOOKID);
	                                    String sFile = FileUtil.getFileNameFromURL(newBook.SPATH);
	                                    String sCoverPath = sPath + sFile;

	                        			
	                                    String sTaskName = "BookList_" + newBook.MGZID;
	                                    ImageTaskInfo task = new ImageTaskInfo(sCoverPath, handler, sTaskName, ImageTaskInfo.TYPE_FULL_COVER, ID_NEW_MAGAZINE);
	                                    UiHelper.addLoadingImage(BookListActivity.this, handler, sTaskName, task);
                        			}
                        		}
                        		else if( type == ID_PREVIEW)
                        		{
                        			// Preview results already hold the full local path, so no
                        			// lookup in a list is needed.
                        			String sCoverPath = sRet;
                        			
                                    String sTaskName = "BookList_" + newBook.MGZID;
                                    ImageTaskInfo task = new ImageTaskInfo(sCoverPath, handler, sTaskName, ImageTaskInfo.TYPE_FULL_COVER, ID_PREVIEW);
                                    UiHelper.addLoadingImage(BookListActivity.this, handler, sTaskName, task);
                        		}
                        		else if(type == ID_RELATED_MAGAZINE )
                        		{
                        			// Only the first related entry with that book ID is queued for
                        			// decoding.
                        			String sBookId = sRet;
                        			int iCnt = arrRelatedMgz.size();
                        			for(int i=0; i<iCnt; i++)
                        			{
                        				RelatedMgzInfo info = arrRelatedMgz.get(i);
                        				if(info.B_ID.equals(sBookId))
                        				{
                        		        	String sPath = FileUtil.getBookPath(info.M_ID, info.B_ID);
                        		        	String sFile = FileUtil.getFileNameFromURL(info.S_IMG_PATH);
                        		        	String sCoverPath = sPath + sFile;
                        		        	
                        		        	String sTaskName = "BookList_" + sMgzId;
                        		        	ImageTaskInfo task = new ImageTaskInfo(sCoverPath, handler, sTaskName, ImageTaskInfo.TYPE_CROP_COVER, ID_RELATED_MAGAZINE);
                        		        	UiHelper.addLoadingImage(BookListActivity.this, handler, sTaskName, task);
                        		        	break;
                        				}
                        			}
                        		}
                        		else if(type == ID_MAGAZINES )
                        		{
                        			// The finished back-issue cover is matched by book ID, and its
                        			// local path is rebuilt the same way invalidateMagazines built
                        			// it.
                        			String sBookId = sRet;
                        			int iCnt = arrBook.size();
                        			for(int i=0; i<iCnt; i++)
                        			{
                        				BookInfo info = arrBook.get(i);
                        				if(info.BOOKID.equals(sBookId))
                        				{
                                            String sPath = FileUtil.getBookPath(info.MGZID, info.BOOKID);
                                            String sFile = FileUtil.getFileNameFromURL(info.SPATH);
                                            String sCoverPath = sPath + sFile;
                                            
                                            String sTaskName = "BookList_" + sMgzId;
                                            ImageTaskInfo task = new ImageTaskInfo(sCoverPath, handler, sTaskName, ImageTaskInfo.TYPE_CROP_COVER, ID_MAGAZINES);
                                            UiHelper.addLoadingImage(BookListActivity.this, handler, sTaskName, task);
                                            break;
                        				}
                        	        }
                                }	                        	
                            }
                        }
                    }
                    else
                    {
                        // On failure obj is the requested URL; its extension after the last dot
                        // decides the case, compared in lower case.
                        String sUrl = (String)msg.obj;
                        String extention = sUrl.substring(sUrl.lastIndexOf(".")+1, sUrl.length());
                        extention = extention.toLowerCase();
                        if(extention.equals("pdf"))
                        {
                        	hideProgress();
                            // A failed PDF marks a partial download on the book and, for newBook,
                            // shows the continue button.
                            suspendDownload(sUrl, downBookInfo);
                            
                            String sMsg = getResources().getString(R.string.MSG_PDF_DOWNLOAD_FAIL);
                            alert(sMsg);
                        }
                        else
                        	hideSpinner();
                    }
                }
                else if(msg.what == C.RET_DOWNLOADING)
                {
                    // 백그라운드 작업 처리 중 progress
                    int percent = msg.arg1;
                    // setProgress receives the maximum 100 and the percentage reported by the
                    // download.
                    setProgress(100, percent);
                }
                else if(msg.what == C.RET_IMAGE_TASK)
                {
                    // Results are dispatched by idNo. Related and back-issue bitmaps that have no
                    // view to hold them are recycled at once instead of being kept.
                    ImageCoverInfo retObj = (ImageCoverInfo)msg.obj;
                    
                    BitmapDrawable drawable = retObj != null ? retObj.drawable : null;
                    if( retObj != null)
                    {
                        if(retObj.idNo == ID_NEW_MAGAZINE)
                        {
                            String sFileName = FileUtil.getFileNameFromURL(retObj.sCoverPath);
                            Log.e(TAG, "++++++++++++++ sFileName:"+sFileName);
                            Log.e(TAG, "++++++++++++++ sFileName111:"+(newBook != null ? FileUtil.getFileNameFromURL(newBook.SPATH) : ""));
                            // The decoded cover is applied only if its file name still matches
                            // newBook's cover URL, so a stale decode after a refresh leaves the
                            // cover as it is.
                            if(newBook != null && FileUtil.getFileNameFromURL(newBook.SPATH).equals(sFileName))
                            {
                                imgCover.setBackgroundDrawable(drawable);
                                drawable.getBitmap();
                            }
                        }
                        else if(retObj.idNo == ID_PREVIEW)
                        {
                            // Preview thumbnails are matched by their tagSPath against the decoded
                            // path.
                            setBitmapDrawable(arrPreview, retObj, drawable);
                        }
                        else if(retObj.idNo == ID_RELATED_MAGAZINE)
                        {
                            if(arrRelatedView != null && arrRelatedView.size() > 0 && drawable != null)
                            	setBitmapDrawable(arrRelatedView, retObj, drawable);
                            else if( drawable != null)
                            {
                                Bitmap bmp = drawable.getBitmap();
                                if(bmp != null && !bmp.isRecycled())
                                	bmp.recycle();
                            }
                        }
                        else if(retObj.idNo == ID_MAGAZINES)
                        {
                            if(arrMagazineView != null && arrMagazineView.size() > 0 && drawable != null)
                            	setBitmapDrawable(arrMagazineView, retObj, drawable);
                            else if( drawable != null)
                            {
                                Bitmap bmp = drawable.getBitmap();
                                if(bmp != null && !bmp.isRecycled())
                                	bmp.recycle();
                            }
                        }
                        // Every image result ends by refreshing the back-issue grid so it shows
                        // the newly decoded covers.
                        createMagazineObject();
                    }
                }
            }
        };
    }
    
    /**
     * Starts DownloadActivity with the issue's PDF path and the download banner fields, unless the
     * application reports a download screen already on top. It needs info.downBnrInfo, which
     * receiveTOS0501 sets just before calling.
     */
    private void showDownloadAcitivity(BookInfo info)
    {
    	Log.d(TAG, "showDownloadAcitivity activity check :"+((TapzinApps)getApplication()).isTopDownload());
    	if(!((TapzinApps)getApplication()).isTopDownload())
    	{
	    	// The title shown on the download screen is the magazine name and the issue name
	    	// joined by a space.
	    	String sTitle = info.MGZNM + " " + info.MGZHONM;

	    	Intent intent = new Intent(this, DownloadActivity.class);
	        intent.putExtra("MGZID", info.MGZID);
	        intent.putExtra("MGZNM", info.MGZNM);
	        intent.putExtra("MGZHONM", info.MGZHONM);
	        intent.putExtra("BOOKID",info.BOOKID);
	        intent.putExtra("KEY.PDFPATH", info.PDFPATH);
	        intent.putExtra("KEY.TITLE", sTitle);
	        
			intent.putExtra("DWN_BNR_TYP", info.downBnrInfo.sType);
			intent.putExtra("DWN_BNR_ID", info.downBnrInfo.sId);
			intent.putExtra("DWN_BNR_NAME", info.downBnrInfo.sName);
			intent.putExtra("DWN_BNR_URL", info.downBnrInfo.sUrl);
			intent.putExtra("DWN_BNR_URL_H", info.downBnrInfo.sUrlH);
			intent.putExtra("DWN_BNR_VID_URL", info.downBnrInfo.sUrlVideo);
			intent.putExtra("DWN_BNR_W_URL", info.downBnrInfo.sLinkUrl);
			intent.putExtra("DWN_BNR_W_TY", info.downBnrInfo.sBrowserType);
			
			// SINGLE_TOP with CLEAR_TOP reuses a download screen already in the stack; its result
			// comes back in onActivityResult under ACTION_DOWNLOAD.
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        startActivityForResult(intent, C.ACTION_DOWNLOAD);
    	}
    }
    
    /**
     * Handles the DownloadActivity result. Success records the PDF; success-with-view also opens
     * newBook's PDF; any other code marks the download as suspended. A cancel shows the continue
     * button for newBook.
     */
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
    	super.onActivityResult(requestCode, resultCode, data);
    	
    	Log.e(TAG, "onActivityResult] requestCode="+requestCode+"/ resultCode="+resultCode);
    	
    	if(requestCode == C.ACTION_DOWNLOAD)
    	{
    		if(resultCode == RESULT_OK)
        	{
        		// A result without the extra counts as suspended, so the book is marked as partly
        		// downloaded.
        		int iDownResult = data.getIntExtra("KEY.DOWN.RESULT", C.DOWNLOAD_SUSPEND);
        		String bookid = data.getStringExtra("KEY.BOOKID");
        		// The returned book ID is looked up in newBook and then arrBook; an unknown ID
        		// gives a null book, which completeDownload and suspendDownload skip.
        		int pos = getBookInfo(bookid);
                BookInfo info = getBookInfo(pos);
        		Log.e(TAG, "onActivityResult] DownResult = "+iDownResult);
        		if(iDownResult == C.DOWNLOAD_SUCCESS)
        		{
	        		String sPdfLocalPath = data.getStringExtra("PDFPATH");
	    	    	completeDownload(sPdfLocalPath, info);
        		}
        		else if(iDownResult == C.DOWNLOAD_SUCCESS_VIEW)
        		{
        			String sPdfLocalPath = data.getStringExtra("PDFPATH");
	    	    	completeDownload(sPdfLocalPath, info);
	    	    	// The view variant opens newBook whichever book the download screen returned.
	    	    	showPdf(this.newBook);
        		}
        		else
        		{
        			// On suspend, the PDFPATH extra is the remote URL, which suspendDownload
        			// compares with the book's PDFPATH.
        			String sPdfUrl = data.getStringExtra("PDFPATH");
        			suspendDownload(sPdfUrl, info);
        		}
        	}
        	else if(resultCode == RESULT_CANCELED)
        	{
        		Log.d(TAG, "=== 다운로드 중 back key로 취소한 경우 호출.." );
        		// A back press during the download leaves a partial file, so the continue button
        		// replaces the others.
        		displayContinueButton();
        	}
    	}
    }
    
    /**
     * Returns -100 for newBook, the index in arrBook for a back issue, or -1 when the ID is
     * unknown. Example: with newBook "B10" and arrBook ["B09", "B08"], "B08" gives 1, "B10" gives
     * -100 and "B07" gives -1.
     */
    private int getBookInfo(String bookid)
	{
		// newBook is checked first because it is never stored in arrBook.
		if(newBook != null && newBook.BOOKID.equals(bookid))
		{
			return -100;
		}
		else
		{
			int iCnt = arrBook!=null ? arrBook.size() : 0;
			for(int i=0; i<iCnt; i++)
			{
				BookInfo info = arrBook.get(i);
				if(info.BOOKID.equals(bookid))
					return i;
			}
		}
		return -1;
	}
    
    /**
     * Inverse of the lookup above: any value below -1 gives newBook, while -1 or an index past the
     * end gives null.
     */
    private BookInfo getBookInfo(int pos)
	{
    	BookInfo info = null;
		if(pos != -1)
		{
			if(pos < -1)
				info = newBook;
			else
			{
				int iCnt = arrBook!=null ? arrBook.size() : 0;
				if(pos < iCnt)
				{
					info = arrBook.get(pos);
				}
			}
		}
		return info;
	}
    
    /**
     * Registered favorites show the filled icon with gray text; unregistered ones show the star
     * with red text.
     */
    private void setFavoriteStatus(boolean bReg)
	{
		Resources res = getResources();
        if(bReg)
        {
        	btnFavorite.setBackgroundResource(R.drawable.icon_favorite_reg);
        	txtFavorite.setText(getResources().getString(R.string.LABEL_FAVORIATE_REG));
            txtFavorite.setTextColor(res.getColor(R.color.txt_dark_gray));
        }
        else
        {
        	btnFavorite.setBackgroundResource(R.drawable.icon_star);
        	txtFavorite.setText(getResources().getString(R.string.LABEL_FAVORIATE));
            txtFavorite.setTextColor(res.getColor(R.color.txt_red));
        }
	}

    /**
     * Binds views and listeners. The share and link overlays are inflated and added over the whole
     * content, hidden until toggled. It ends by building the grid adapter, the banner when data
     * exists, and the action bar helper.
     */
    private void initComponents()
    {
        // 네크워크가 정상적이지 않을경우 상태를 나타냄
        btnNetwork     = (Button)findViewById(R.id.btnNetwork);
        
        // One listener serves the paired buttons and their surrounding rows, so a tap on either
        // the icon or its row behaves the same.
        View.OnClickListener clickListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				switch (v.getId())
				{
					// A favorite tap asks the server for the opposite of the current state after a
					// login check; the reply handler then sets bFavorite and the star.
					case R.id.btnLFavorite:
					{
						if(checkLogin())
						{
							bTempFavorite = !bFavorite;
				            if(bTempFavorite)
				            	requestTOS1301();
				            else
				            	requestTOS1302();
				        } 
					}break;

					case R.id.btnFavorite:
					{
						if(checkLogin())
						{
							Log.d(TAG, "btnFavorite bTempFavorite: "+bTempFavorite);
							bTempFavorite = !bFavorite;
				            if(bTempFavorite)
				            	requestTOS1301();
				            else
				            	requestTOS1302();
				        } 
					}break;

					case R.id.btnLSNS:
					case R.id.btnSNS:
					{
						sendKakaoTalkLink();
					}break;
					
					case R.id.btnLLink:
					case R.id.btnLink:
					{
						// The link panel toggles only when initLink has added at least one link.
						if(arrLinks!=null && arrLinks.size()!=0)
						{
							if(layoutLinks.getVisibility() == View.VISIBLE)
								layoutLinks.setVisibility(View.GONE);
							else
								layoutLinks.setVisibility(View.VISIBLE);
						}
					}break;
					
					case R.id.layoutShowHide:
					case R.id.btnShowHide:
					{
						// The preview strip and its toggle icon change together; the selector
						// shows the action the next tap will take.
						if(hscrollPreview != null && hscrollPreview.getVisibility() == View.VISIBLE)
						{
							hscrollPreview.setVisibility(View.GONE);
							btnShowHide.setBackgroundResource(R.drawable.selector_btn_show);
						}
						else
						{
							hscrollPreview.setVisibility(View.VISIBLE);
							btnShowHide.setBackgroundResource(R.drawable.selector_btn_hide);
						}
					}break;
		
					default:
						break;
				}
			}
		};

        // btnFavorite and txtFavorite are found before any reply arrives, since setFavoriteStatus
        // writes to both.
        btnFavorite = (Button)findViewById(R.id.btnFavorite);
        txtFavorite = (TextView)findViewById(R.id.txtFavorite);
        btnFavorite.setOnClickListener(clickListener);
        
        LinearLayout btnLFavorite = (LinearLayout)findViewById(R.id.btnLFavorite);
        btnLFavorite.setOnClickListener(clickListener);
        
        // link
        btnSNS = (Button)findViewById(R.id.btnSNS);
        btnSNS.setOnClickListener(clickListener);
        
        LinearLayout btnLSNS = (LinearLayout)findViewById(R.id.btnLSNS);
        btnLSNS.setOnClickListener(clickListener);

        String sCode = getResources().getString(R.string.SERVICE_CODE_HOME);
        if(sCode.equals("439"))
        {
        	btnLSNS.setVisibility(View.GONE);
        }

        btnLink= (Button)findViewById(R.id.btnLink);
        btnLink.setOnClickListener(clickListener);
        
        btnLLink= (LinearLayout)findViewById(R.id.btnLLink);
        btnLLink.setOnClickListener(clickListener);
        
        // The share overlay is inflated here but not filled; tapping its background hides it
        // again.
        layoutShare = (LinearLayout)getLayoutInflater().inflate(R.layout.book_share, null);
        layoutShare.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				layoutShare.setVisibility(View.GONE);
			}
		});
        
        // The link overlay's rows are added by initLink; tapping outside a row hides the overlay.
        layoutLinks = (LinearLayout)getLayoutInflater().inflate(R.layout.book_links, null);
        layoutLinks.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				layoutLinks.setVisibility(View.GONE);
			}
		});
        // Both overlays start hidden and are added over the whole content with match-parent sizes.
        layoutShare.setVisibility(View.GONE);
        addContentView(layoutShare, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        layoutLinks.setVisibility(View.GONE);
        addContentView(layoutLinks, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));


        // 잡지 대박스 타이틀, 주제명, 호명칭, 목차 타이틀, 목차 명칭
        txtBoldTitle = (TextView)findViewById(R.id.txtBoldTitle);
        txtTitle    = (TextView)findViewById(R.id.txtTitle);
        txtHoName   = (TextView)findViewById(R.id.txtHoName);
        txtContents = (TextView)findViewById(R.id.txtContents);
        labelContents = (TextView)findViewById(R.id.labelContents);

        // 다운로드 버튼, 업데이트 버튼, 이어받기 버튼, 보기 버튼, 구매 버튼
        btnDownload   = (Button)findViewById(R.id.btnDownload);
        // On Wi-Fi and any other non-mobile type the key request starts at once. On 3G or LTE it
        // asks first, unless the user agreed earlier, which getDownloadInfo reports.
        btnDownload.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
                if(!bDownloadProcess)
                {
        	        // The network type is read twice here; only 3G and LTE count as mobile data.
        	        if(getNetworkState() != C.NETWORKSTATE_3G && getNetworkState() != C.NETWORKSTATE_LTE)
        	        {
        	        	requestPdfKey(newBook);
        	        }
        	        else
        	        {
        	        	// A failed read of the stored consent leaves it false, so the mobile-data
        	        	// warning is shown.
        	        	boolean isPriorApproval = false;
        	        	try
        	            {
        				    isPriorApproval = ((TapzinApps) getApplication()).getDownloadInfo();
        	            }
        	        	catch (NullPointerException e)
        	        	{
        	        		Log.e(TAG, " isPriorApproval NullPoint error: " + e.getLocalizedMessage());
        	        	}
        	            catch (Exception e)
        	        	{
        	        		Log.e(TAG, " isPriorApproval Exception error: " + e.getLocalizedMessage());
        	        	}
        	        	
        	        	Log.d(TAG, "getLTE MESSAGE isPriorApproval : " + isPriorApproval);
        	        	if(isPriorApproval)     // 최초 동의함, 다시 묻지 않음 체크시
        	        	{
                			requestPdfKey(newBook);
        	        	}
        	        	else
        	        	{
                			// 모바일 네트워크 사용시 경고 표시
        	        		displayAlertDialog(false);
        	        	}
        	        }
                }
        	}
        });
        
        btnUpdate   = (Button)findViewById(R.id.btnUpdate);
        // Unlike the download button, the update button always warns on mobile data and ignores
        // the stored consent.
        btnUpdate.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
                if(!bDownloadProcess)
                {
                	if(getNetworkState() != C.NETWORKSTATE_3G && getNetworkState() != C.NETWORKSTATE_LTE)
        	        {
        	        	requestPdfKey(newBook);
        	        }
                	else
                	{
                		displayAlertDialog(false);
                	}
        	    }
        	}
        });
        // The continue button always asks before resuming, whatever the network type.
        btnDownloading   = (Button)findViewById(R.id.btnDownloading);
        btnDownloading.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) 
            {
                if(!bDownloadProcess)
                {
                	displayAlertDialog(true);
                }
            }
        });
        // Reads newBook's PDF; showPdf checks the file first and alerts when it is missing.
        btnView     = (Button)findViewById(R.id.btnView);
        btnView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showPdf(newBook);
        	}
        });
        // Hands newBook's IDs and store key to requestBilling.
        btnPurchase = (Button)findViewById(R.id.btnPurchase);
        btnPurchase.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				requestBilling(newBook.MGZID, newBook.BOOKID, newBook.STORE_KEY);
        	}
        });

        // 최신호 커버 이미지
        imgCover = (ImageView)findViewById(R.id.imgCover);
        // Opens BookDetailActivity with a parcelable copy of newBook and the service and category
        // codes this screen received.
        imgCover.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				Intent intent = new Intent(BookListActivity.this, BookDetailActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		        ParcelableBookInfo bookInfo = new ParcelableBookInfo(newBook);
				intent.putExtra("KEY.BOOKINFO", bookInfo);
				intent.putExtra("KEY.SERVICE_CD", sServiceCd);
				intent.putExtra("KEY.CATEGORY_CD", sCategoryCd);
				startActivity(intent);
			}
		});
        
        Log.e(TAG, "+++ version :"+version);
		if(version != Build.VERSION_CODES.JELLY_BEAN)
		{
	        imgCover.setBackgroundResource(R.drawable.layout_border);
		}
        hscrollPreview = (HorizontalScrollView)findViewById(R.id.hscrollPreview);
        layoutPreview  = (LinearLayout)findViewById(R.id.layoutPreview);
        layoutShowHide   = (LinearLayout)findViewById(R.id.layoutShowHide);
        layoutShowHide.setOnClickListener(clickListener);
        btnShowHide   = (Button)findViewById(R.id.btnShowHide);
        btnShowHide.setOnClickListener(clickListener);
        
        // 관련잡지
        layoutRelatedContents = (LinearLayout)findViewById(R.id.layoutRelatedContents);
        layoutRelatedList  = (LinearLayout)findViewById(R.id.layoutRelatedList);
        
        // 지난호 잡지
        layoutMagazines = (LinearLayout)findViewById(R.id.layoutMagazines);
        listMagazine = (ExpandableHeightGridView)findViewById(R.id.listMagazine);
        
        // 관련잡지, 목차 for loading more
        scrollView            = (ObservableScrollView)findViewById(R.id.scrollMain);
        scrollView.setScrollViewListener(this);
        // On a finger lift it marks the touch and, when the content bottom is 1 to 200 px below
        // the viewport, asks for the next page. Example: diff 150 loads; diff 0 is left to
        // onScrollChanged.
        scrollView.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				switch (event.getAction()) 
				{
	            case MotionEvent.ACTION_UP:
	            	bTouch = true;
	            	
        	        if (diff > 0 && diff <= 200)
        	        	reloadBookList();
	                break;
				default:
					break;
				}
				// Returning false lets the scroll view handle the same event, so scrolling still
				// works.
				return false;
			}
		});

        // Uses the orientation field as it stands when the screen is built; createMagazineObject
        // recomputes it later.
        iColNum = getColumnCnt(orientation);
        
        // Expanded mode lets the grid take its full height inside the outer scroll view instead of
        // scrolling on its own.
        listMagazine.setExpanded(true);
        listMagazine.setNumColumns(iColNum);
        // The first adapter is created empty; refresh drops it and createMagazineObject creates a
        // new one.
        adapter = new OldBook_List_Adapter(BookListActivity.this, R.layout.oldbook_list_mgz_item);
        listMagazine.setAdapter(adapter);

        // With no banner data yet this returns at once; receiveTOS0403 calls it again after
        // parsing banners.
        initBanner();
        
        actionBarHelper = createActionBarHelper();
        actionBarHelper.init();
    }

    /* 다운로드 확인 Dialog */
    private void displayAlertDialog(final boolean isContinue) 
    {
    	// Builds a custom confirm dialog. With isContinue it asks to resume newBook's download;
    	// otherwise it warns about large downloads on mobile data. Yes dismisses it and requests
    	// the PDF key.
    	mDialog = new Dialog(this, R.style.FullHeightDialog);
        mDialog.setContentView(R.layout.dialog_custom);
        mDialog.setCancelable(true);
        // A transparent window background lets the custom layout's own shape show.
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
         
        TextView mTitle = (TextView) mDialog.findViewById(R.id.dialogtitle);
        TextView mInfo = (TextView) mDialog.findViewById(R.id.dialogtext);
       
        // The continue text includes the magazine and issue names of newBook.
        if(isContinue)
        {
        	String sMsg = "";
        	mTitle.setText(getResources().getString(R.string.LABEL_FILEDOWNLOAD));
        	 
        	// Korean and Japanese put the quoted title before the message; other languages put the
        	// message first and end with a question mark.
        	if(UiHelper.sLang.equals("KR") || UiHelper.sLang.equals("JP") )
                 sMsg = "\"" + newBook.MGZNM + " " + newBook.MGZHONM +"\""+ getResources().getString(R.string.MSG_CONTINUE);
             else
                 sMsg = getResources().getString(R.string.MSG_CONTINUE) + "\"" + newBook.MGZNM + " " + newBook.MGZHONM +"\"?";
           mInfo.setText(sMsg);
        }
        else
        {
        	mTitle.setText(getResources().getString(R.string.LABEL_BIGDATA_DOWNLOAD));
        	mInfo.setText(getResources().getString(R.string.NetWorkState3GDownMsg));
        }
        
        Button btn_YES = (Button) mDialog.findViewById(R.id.bmessageDialogYes);
        btn_YES.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				mDialog.dismiss();
    			requestPdfKey(newBook);
    			// Only the mobile-data variant saves consent, so later downloads on the download
    			// button skip this warning.
    			if(!isContinue)
    			    ((TapzinApps) getApplication()).saveDownloadInfo();
				
			}
		});
        
        Button btn_NO = (Button) mDialog.findViewById(R.id.bmessageDialogNo);
        btn_NO.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				mDialog.dismiss();
			}
		});
   
        mDialog.show();
    }
    
    /* OPTION Menu */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// One action item; a selection is recognized by its title text, not by an item ID.
		menu.add("REFRESH").setIcon(R.drawable.refresh).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean bRet = false;
		
		// Any other item, including the home button, behaves like back.
		if(item.getTitle().toString().equalsIgnoreCase("REFRESH"))
		{
			Log.e(TAG, "+++ refresh.....");
			refresh();
			bRet = true;
		}
		else
		{
			onBackPressed();
		}
		
		return bRet;
	}
	
	/* 이어받기 버튼이 활성화 되면 다른 버튼은 비활성화 된다*/
	private void displayContinueButton()
	{
		// The status is read only for logging; the continue button is shown and the read, download
		// and update buttons are hidden regardless of it.
		int nStatus = UiHelper.getDownButtonStatus(newBook);
		Log.d(TAG, "== displayContinueButton nStatus: "+nStatus);
		Log.d(TAG, "== displayContinueButton newBook.bExistTmp: "+newBook.bExistTmp);
		
		btnDownload.setVisibility(View.GONE);
        btnDownloading.setVisibility(View.VISIBLE);
        btnView.setVisibility(View.GONE);
        btnUpdate.setVisibility(View.GONE); 
	}
	
    // 다운로드 관련 버튼 표시 상태 변경
    private void invalidateDownButton()
    {
        // Maps UiHelper's status code to one visible button: 1 download, 2 continue, 3 read, 4
        // update, 5 purchase. Other values leave all four reset buttons hidden.
        int nStatus = UiHelper.getDownButtonStatus(newBook);
        Log.d(TAG, "invalidateDownButton  nStatus: "+nStatus);
        btnDownload.setVisibility(View.GONE);
        btnDownloading.setVisibility(View.GONE);
        btnView.setVisibility(View.GONE);
        btnUpdate.setVisibility(View.GONE);

        // btnPurchase is not among the buttons reset above, so once shown it stays visible.
        switch(nStatus)
        {
            case 1 :
            	btnDownload.setVisibility(View.VISIBLE);
                break;
            case 2 :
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
            default :
            	break;
        }
    }

    /**
     * Shows the issue name and the matching button, remembers the cover URL for sharing, then
     * decodes the cover from disk or downloads it. The download result comes back with
     * ID_NEW_MAGAZINE and is decoded then.
     */
    private void invalidateNewBook()
    {
    	if(newBook != null)
    	{
        	txtHoName.setText(newBook.MGZHONM);
    		invalidateDownButton();

	    	String sPath = FileUtil.getBookPath(newBook.MGZID, newBook.BOOKID);
	    	String sFile = FileUtil.getFileNameFromURL(newBook.SPATH);
	    	String sCoverPath = sPath + sFile;
			// The remote URL is kept even when a local copy exists, since sharing needs a URL.
			imageSRCtoKT = newBook.SPATH;
			Log.d(TAG, "=== imageSRCtoKT : "+imageSRCtoKT);
			boolean bExist = FileUtil.exist(sCoverPath);
			if(bExist)
	    	{
	            String sName = "BookList_" + sMgzId;
	            ImageTaskInfo task = new ImageTaskInfo(sCoverPath, handler, sName, ImageTaskInfo.TYPE_FULL_COVER, ID_NEW_MAGAZINE);
	            UiHelper.addLoadingImage(BookListActivity.this, handler, sName, task);
	    	}
	    	else
	    	{
	    		downloadFile(handler, newBook.SPATH, newBook.MGZID, newBook.BOOKID, ID_NEW_MAGAZINE);
	    	}
    	}
    }

    // thumbnail image download
    private void invalidateMagazines()
    {
        // Rebuilds the path list from arrBook and starts each cover load. Every path is registered
        // in hashLoadingImage so that a reconnect can retry it.
        if(arrBook == null || arrBook.size() == 0)
            return;
        // The view list and the path list are cleared together so that they stay in step with
        // arrBook.
        arrMagazineView.clear();
        oldBookPathList.clear();
        if(arrBook != null && arrBook.size() > 0)
        {
        	int iCnt = arrBook.size();
            for(int i = 0; i < iCnt; i++)
            {
                BookInfo info   = arrBook.get(i);
                String sPath = FileUtil.getBookPath(info.MGZID, info.BOOKID);
                String sFile = FileUtil.getFileNameFromURL(info.SPATH);
                String sCoverPath = sPath + sFile;
                
                boolean bExist = FileUtil.exist(sCoverPath);
                // Both branches register the path first; the decode branch and the download branch
                // differ only in which call follows.
                if(bExist)
                {
                	hashLoadingImage.put(sCoverPath, info);
                    String sName = "BookList_" + sMgzId;
                    ImageTaskInfo task = new ImageTaskInfo(sCoverPath, handler, sName, ImageTaskInfo.TYPE_CROP_COVER, ID_MAGAZINES);
                    UiHelper.addLoadingImage(BookListActivity.this, handler, sName, task);
                }
                else
                {
                	hashLoadingImage.put(sCoverPath, info);
                	downloadFile(handler, info.SPATH, info.MGZID, info.BOOKID, ID_MAGAZINES);
                }
                
                // Keeps oldBookPathList index-aligned with arrBook, one path per book.
                oldBookPathList.add(sCoverPath);
            }
            
            int iSize = oldBookPathList.size();
            
            for(int i=0; i < iSize; i++)
            {
            	Log.d(TAG, "===  oldBookPathList["+i+"] : "+oldBookPathList.get(i));
            }
        }
    }
    
    /**
     * Applies the decoded drawable to each view whose tagSPath equals the decoded path, and marks
     * that path done in hashLoadingImage. The return value is always false.
     */
    private boolean setBitmapDrawable(ArrayList<ImageView> arrImageView, ImageCoverInfo info, BitmapDrawable drawable)
    {
        if(arrImageView == null || arrImageView.size() == 0)
            return false;
        int iCnt = arrImageView.size();
        for(int i = 0; i < iCnt; i++)
        {
            ImageView view = arrImageView.get(i);
            // Every view in these lists must carry a tagSPath string, which each create method
            // sets.
            String sLocalPath = (String)view.getTag(R.id.tagSPath);
            if(sLocalPath.equals(info.sCoverPath))
            {
                view.setBackgroundDrawable(drawable);
                view.invalidate();
                
                // A null value, not removal, marks the path as done, so the key stays in the map
                // but is skipped on retry.
                if(hashLoadingImage != null)
                	hashLoadingImage.put(sLocalPath, null);
            }
        }
        return false;
    }

    // preview images 생성
    private void createPreviewObject(boolean bMargin, PreviewInfo info, final int index)
    {
        // Creates one preview thumbnail; a tap on any of them opens PreviewActivity with every
        // large-image URL and the tapped index as the start page. The small image is decoded from
        // disk or downloaded into the magazine's preview folder.
        if(layoutPreview == null)
        	layoutPreview = (LinearLayout)findViewById(R.id.layoutPreview);
    	
        // The list is created lazily on the first preview.
        if(arrPreview == null)
            arrPreview = new ArrayList<ImageView>();
        
        LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.book_list_preview_item, null);
        
        ImageView imgView = (ImageView)view.findViewById(R.id.imgCover);
    	if(version != Build.VERSION_CODES.JELLY_BEAN)
    	{
        	imgView.setBackgroundResource(R.drawable.layout_border);
    	}
        imgView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// The large-image URLs are collected at tap time, so the list reflects whatever
				// arrPreviewInfo holds then; empty URLs are left out.
				int iCnt = arrPreviewInfo != null ? arrPreviewInfo.size() : 0;
				ArrayList<String> arrPath = new ArrayList<String>();
				for(int i=0; i<iCnt; i++)
				{
					PreviewInfo info   = arrPreviewInfo.get(i);
					if(!UiHelper.isEmpty(info.L_PRE_IMG_PATH))
						arrPath.add(info.L_PRE_IMG_PATH);
				}
				
				Intent intent = new Intent(BookListActivity.this, PreviewActivity.class);
				intent.putExtra("MGZID", sMgzId);
				intent.putExtra("MGZNM", sMgzName);
				intent.putExtra("MGZHONM", newBook.MGZHONM);
				intent.putExtra("BOOKID", newBook.BOOKID);
				intent.putExtra("KEY.PREVIEW.PATH", arrPath);
				intent.putExtra("INIT_PAGENO", index);
				startActivity(intent);
			}
		});
        
        String sLocalPath = FileUtil.getPreviewPath(sMgzId);
        
        // The existence check uses the small image's full local path, while the download call gets
        // the preview folder.
        boolean bExist = FileUtil.exist(info.sLocalSImage);
        if(bExist)
        {
        	hashLoadingImage.put(info.sLocalSImage, info);
            String sName = "BookList_" + sMgzId;
            ImageTaskInfo task = new ImageTaskInfo(info.sLocalSImage, handler, sName, ImageTaskInfo.TYPE_FULL_COVER, ID_PREVIEW);
            UiHelper.addLoadingImage(BookListActivity.this, handler, sName, task);
        }
        else
        {
        	hashLoadingImage.put(info.sLocalSImage, info);
        	downloadFile(handler, info.S_PRE_IMG_PATH,sLocalPath, ID_PREVIEW);
        }
        
        // This tag is what setBitmapDrawable compares with the decoded path.
        imgView.setTag(R.id.tagSPath, info.sLocalSImage);
        arrPreview.add(imgView);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        // bMargin adds a 10-unit right gap; receiveTOS0404 passes false only for the last preview.
        if(bMargin)
        {
            int iGap10 = getResources().getDimensionPixelSize(R.dimen.m_gap10);
            params.setMargins(0, 0, iGap10, 0);
        }
        layoutPreview.addView(view, params);
    }
    
    /**
     * Phones get 3 columns in portrait and 5 in landscape; tablets get 4 and 6.
     */
    private int getColumnCnt(int orientation)
    {
    	int iRetNum = 1;
    	boolean bTablet = UiHelper.isTablet(this);
    	
        if(orientation == Configuration.ORIENTATION_PORTRAIT)
        {
        	if(bTablet)
        		iRetNum = 4;
			else
				iRetNum = 3;
        }
        else
        {
			if(bTablet)
				iRetNum = 6;
			else
				iRetNum = 5;
        }
		return iRetNum;
    }

    // 지난호 section, thumbnail image display
    private void createMagazineObject()
    {
    	// Does nothing until both the path list and arrBook have entries. It then sets the grid
    	// columns and installs a new adapter, ends a refresh on page 1, or notifies the adapter of
    	// changed data.
    	if(oldBookPathList.size() == 0 || arrBook.size() == 0)
    		return;
    	
		// The column count is recomputed on each call, so a rotation takes effect on the next
		// image result or configuration change.
		iColNum = getColumnCnt(orientation);
		listMagazine.setNumColumns(iColNum);
		
    	// After refresh set adapter to null, a new adapter is installed and paging is allowed
    	// again.
    	if(adapter == null)
        {
            adapter = new OldBook_List_Adapter(BookListActivity.this, R.layout.oldbook_list_mgz_item);
            listMagazine.setAdapter(adapter);
            bReloadOldBook = false;
            bReload = true;
        }
    	else if(bReloadOldBook && iCurrentPageNo == 1)
    	{
    		// Page 1 of a refresh only clears the refresh flag and allows paging; the adapter is
    		// not notified in this pass.
    		Log.d(TAG, "++++  [oldbook] refresh call..");
    		bReloadOldBook = false;
    		bReload        = true;
    	}
    	else
        {
        	// The usual path: redraw the grid with the current arrBook contents.
        	Log.d(TAG, "++++  [oldbook] adapter noti call...");
        	adapter.notifyDataSetChanged();
        }
    	
    	// The wait indicator is hidden once the grid is updated.
    	hideWaitPgd();
    }
    
    public void createMagazineObject(boolean bMargin, String sLocalFullPath, BookInfo info)
    {

    }

    // related magazine thumbnail image display
    public void createMagazineObject(boolean bMargin, String sLocalFullPath, final RelatedMgzInfo info)
    {
    	// Builds one related-magazine tile. The category code sent on a tap is the first category
    	// of the magazine service tab, or empty when that tab has none.
    	CategoryTab tab = TOSData.get(getResources().getString(R.string.SERVICE_CODE_MAGAZINE));
    	CategoryEntry category = null;
    	if(tab.size() > 0)
    	{
    		category = tab.get(0);
    	}
    	
    	String sCategoryCd = "";
    	if(category != null)
    		sCategoryCd = category.getCode();
    	
        LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.book_list_mgz_item, null);
        
        TextView txtName  = (TextView)view.findViewById(R.id.txtName);
        txtName.setText(info.M_NAME);
        ImageView imgView = (ImageView)view.findViewById(R.id.imgCover);
        
        // Copied into a final local so the click listener can use it.
        final String s = sCategoryCd;
        imgView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// A tap opens a new BookListActivity for the related magazine, then frees and
				// finishes this one.
				Intent intent = new Intent(BookListActivity.this, BookListActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("KEY.MGZNM", info.M_NAME);                   //background loading할때 사용용도
				intent.putExtra("KEY.MGZID", info.M_ID);
				intent.putExtra("KEY.SERVICE_CD", getResources().getString(R.string.SERVICE_CODE_MAGAZINE));
				intent.putExtra("KEY.CATEGORY_CD", s);
				intent.putExtra("KEY.CATEGORY_CD", s);
				startActivity(intent);
				exitActivity();
				finish();
			}
		});
        
        if(Build.VERSION.SDK_INT != Build.VERSION_CODES.JELLY_BEAN)
        {
        	imgView.setBackgroundResource(R.drawable.layout_border);
        }
        // The tag is the local cover path that setBitmapDrawable matches when the cover is
        // decoded.
        imgView.setTag(R.id.tagSPath, sLocalFullPath);
        // The view is tracked so exitActivity can recycle its bitmap.
        arrRelatedView.add(imgView);
        
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        if(bMargin)
        {
            int iGap10 = getResources().getDimensionPixelSize(R.dimen.m_gap10);
            params.setMargins(0, 0, iGap10, 0);
        }
        layoutRelatedList.addView(view, params);
    }
    
    public void showPdf(int position)
    {
        // bShowPdf works as a guard: while it is set, a call only clears it and returns without
        // opening.
        if(TapzinHelper.bShowPdf)
        {
            TapzinHelper.bShowPdf = false;
            return;
        }
        // Opens the back issue at that grid position; the PDF name is taken from its remote PDF
        // path.
        BookInfo info = arrBook.get(position);

        String sFileName = FileUtil.getFileNameFromURL(info.PDFPATH);
        String sBookPath = FileUtil.getBookPath(info.MGZID, info.BOOKID);
        
        // 해당 PDF의 존재 유무 확인
        boolean bExist = FileUtil.exist(sBookPath+sFileName);
        // A missing PDF file shows an alert and leaves the guard cleared.
        if(!bExist)
        {
            String sMsg = getResources().getString(R.string.MSG_NOT_OPEN);
            alert(sMsg);
            return;
        }
        // The guard stays set while the viewer is open; onResume and onCancelSpinner clear it.
        TapzinHelper.bShowPdf = true;
        
        // A spinner titled with the issue name stays up until onPause hides it.
        showSpinner(info.MGZHONM);
        Intent intent = new Intent(this, PdfViewerActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("V_TYPE",info.V_TYPE);
        intent.putExtra("MGZID", info.MGZID);
        intent.putExtra("MGZNM", info.MGZNM);
        intent.putExtra("MGZHONM", info.MGZHONM);
        intent.putExtra("BOOKID", info.BOOKID);
        intent.putExtra("PDFNAME", sFileName);
        intent.putExtra("PDFKEY", info.PDFKEY);
        intent.putExtra("PDFKEY", info.PDFKEY);
        // This variant passes the newest cover URL along to the viewer.
        intent.putExtra("PDFURLPATH", imageSRCtoKT);
        startActivity(intent);
    }
    
    public void showPdf(BookInfo info)
    {
        // Same guard as the position variant: while set, the call only clears it.
        if(TapzinHelper.bShowPdf)
        {
            TapzinHelper.bShowPdf = false;
            return;
        }

        String sFileName = FileUtil.getFileNameFromURL(info.PDFPATH);
        String sBookPath = FileUtil.getBookPath(info.MGZID, info.BOOKID);

        Log.e(TAG, "showPdf] sBookPath="+sBookPath);
        Log.e(TAG, "showPdf] sFileName="+sFileName);
        // 해당 PDF의 존재 유무 확인
        boolean bExist = FileUtil.exist(sBookPath+sFileName);
        if(!bExist)
        {
            String sMsg = getResources().getString(R.string.MSG_NOT_OPEN);
            alert(sMsg);
            return;
        }
        // Unlike the position variant, no spinner is shown and no cover URL is sent.
        TapzinHelper.bShowPdf = true;
        Intent intent = new Intent(this, PdfViewerActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("V_TYPE",info.V_TYPE);
        intent.putExtra("MGZID", info.MGZID);
        intent.putExtra("MGZNM", info.MGZNM);
        intent.putExtra("MGZHONM", info.MGZHONM);
        intent.putExtra("BOOKID", info.BOOKID);
        intent.putExtra("PDFNAME", sFileName);
        intent.putExtra("PDFKEY", info.PDFKEY);
        // The contents text stored by receiveTOS0404 goes to the viewer as KEY.INDEX.
        intent.putExtra("KEY.INDEX", info.INDEX);
        startActivity(intent);
    }
    
    public void requestBilling(String MGZID, String BOOKID, String STOREKEY)
    {
    	// Nothing happens unless billing is enabled and a store key is present.
    	if(billingEnable)
    	{
    		if(!UiHelper.isEmpty(STOREKEY))
    		{
    			mgz_id = MGZID;
    			book_id = BOOKID;
    			store_key = STOREKEY;
    			// The product ID is a fixed prefix plus the store key; for example, key "abc"
    			// gives "com.tapzin.1.1.abc".
    			ITEM_STOREKEY = "com.tapzin.1.1." + STOREKEY;
    		}
    	}
    }
    
    public void requestPdfKey(BookInfo info)
    {
    	// Entry point for every download; a call while another is pending returns without doing
    	// anything.
    	if(!bDownloadProcess)
    		bDownloadProcess = true;
    	else
    		return;
    	
    	// A paid issue that is not bought goes to billing, and the guard is freed at once.
    	if(info.FREEYN.equalsIgnoreCase("N") && info.IS_BOUGHT.equalsIgnoreCase("N"))
    	{
    		requestBilling(info.MGZID, info.BOOKID, info.STORE_KEY);
    		bDownloadProcess = false;
    	}
        else if(info.PDFPATH.length() != 0)
        {
            // A book with a non-empty PDF path goes to 0501, and the guard stays set until its
            // reply is handled.
            requestTOS0501(info);
        }
    }
    
    public void suspendDownload(String sUrl, BookInfo info)
    {
        if(info != null)
        {
            // The book is marked as partly downloaded only when the failed URL is its own PDF
            // path.
            if(info.PDFPATH != null && info.PDFPATH.equals(sUrl))
            {
                info.bExistPdf = false;
                info.bExistTmp = true;

                // The updated book is written back into arrBook; newBook, at -100, is changed in
                // place.
                int pos = getBookInfo(info.BOOKID);
                if(pos >= 0)
                    arrBook.set(pos, info);
            }
            
            Log.d(TAG, "[suspendDownload] newBook.BOOKID:"+newBook.BOOKID);
            Log.d(TAG, "[suspendDownload] info.BOOKID:"+info.BOOKID);
            // The continue button appears only when the failed book is the newest issue shown on
            // top.
            if(newBook.BOOKID.equals(info.BOOKID))
            {
            	Log.d(TAG, "[suspendDownload] 이어받기 버튼 표시");
            	displayContinueButton();
            }
            else
            	Log.d(TAG, "[suspendDownload] 이어받기 버튼 표시 안함......");
        }
    }
    
    public void completeDownload(String sLocalFullPath, BookInfo info)
    {
        // Runs only with both a path and a book; a null from an unknown book ID skips the whole
        // method.
        if(sLocalFullPath != null && info != null)
        {
        	String sLocalFile = FileUtil.getFileNameFromURL(sLocalFullPath);
            String sFile = FileUtil.getFileNameFromURL(info.PDFPATH);
            // The saved file is accepted as this book's PDF only when its file name equals the
            // name in the book's PDF URL.
            if(sFile.equals(sLocalFile))
            {
                info.bExistPdf = true;
                info.bExistTmp = false;
                
                // The change is written back into arrBook when the book is a back issue.
                int pos = getBookInfo(info.BOOKID);
                if(pos >= 0)
                    arrBook.set(pos, info);
                
                String sBookPath = FileUtil.getBookPath(info.MGZID, info.BOOKID);
                String sSImgFile = FileUtil.getFileNameFromURL(info.SPATH);
                
                Log.e("DB", "insert sLocalPath="+sLocalFullPath+"/ SImagePath="+info.SPATH+"/ BImagePath="+info.BPATH);
                // 다운로드 완료, db 에 저장
                TapzinDB db = null;
                Cursor cur = null;
                // The in-memory bookcase is checked first, so the database is opened only for
                // books not recorded yet.
                boolean bExist = TOSData.existBookCase(info.MGZID, info.BOOKID);
                if(!bExist)
                {
	                try
	                {
	                	// The row is inserted only when no BOOKCASE row exists for this book and
	                	// the current email.
	                	db = UiHelper.getDB();
	    		        db.open();
	    		        cur = db.select("BOOKCASE", info.BOOKID, UiHelper.sEmail);
	    		        if(cur == null || cur.getCount() == 0)
	    		        {
		                    db.insert(info.MGZID, info.MGZNM, info.MGZHONM, info.BOOKID, info.PUBYM, TOSData.getToday(), sLocalFullPath, sBookPath + sSImgFile, UiHelper.sEmail, info.PDFKEY, info.V_TYPE);
	    		        }
	    		    }
	                catch (Exception e)
	                {
	                	Log.e(TAG, "DB completeDownload error: "+e.getLocalizedMessage());
	                }
	                finally
	                {
	                	// The cursor and the database are closed in finally, so a failed insert
	                	// does not leave them open.
	                	if(cur != null)cur.close();
	                	if(db != null)db.close();
	                }
    			}
            }

            // Runs even when the file names did not match, so the bookcase and buttons are
            // refreshed either way.
            TOSData.loadBookCase();
            invalidateDownButton();
            
            // bEqualInitFile marks that the finished book is the one a deep link asked for.
            boolean bEqualInitFile = false;
            Log.d(TAG, "[completeDownload] info: "+info);
            if(info != null)
            {
                Log.d(TAG, "[completeDownload] requestTOS0502 call");
            	// 0502 reports the finished download with the DKEY from 0501.
            	requestTOS0502(info.BOOKID, info.DKEY, info.MGZHONM);
            	if(info.BOOKID.equals(sInitBOOKID))
    				bEqualInitFile = true;
            }
            
    		if(sInitMGZID.length() > 0 && sInitBOOKID.length() > 0)
    		{
    			// The deep-linked issue is opened once, at the requested page, after its download
    			// completes.
    			if(!bInitOpen && bEqualInitFile)
    			{
    				bInitOpen = true;
    				showMyDocPdf(sInitMGZID, sInitBOOKID, iInitPAGE, sInitWebLink, sBrowserType);
    			}
    		}
        }
    }


    // 잡지 커버 목록 요청
    private boolean requestTOS0403(String sMgzId, int direction)
    {
    	// Direction greater than 0 advances the page; otherwise the call returns true without a
    	// request when arrBook already has items. Direction -1 then resets to page 1. Example: on
    	// page 2, direction 1 sends CP 3.
    	if(direction > 0)
        	iCurrentPageNo++;
    	else
    		if(arrBook.size() > 0)
    			return true;
    	
    	if(direction == -1)  //refresh
    		iCurrentPageNo = 1;
    	
        String sXHead    = UiHelper.getXHeader(this);
        // The bean carries protocol version "2.0" and request code "0403", which the handler
        // matches in xTos.
        JSONBean bean     = new JSONBean(sXHead, "2.0", "0403", TAG);
        bean.addParam("M_ID", sMgzId);
        bean.addParam("RC", REQ_ROW_CNT);
        // Returns false after each request it sends.
        bean.addParam("CP", String.valueOf(iCurrentPageNo));
        UiHelper.getJSONWebService().request(bean, handler);
        
        Log.e(TAG, "++ iCurrentPageNo:" + iCurrentPageNo);
        UiHelper.addDebug("REQ", "C.TOS0403", "->"+TAG+"/sMgzName="+ sMgzName+"("+sMgzId+")");
        
        return false;
    }
    
    // 최신호의 목차와 미리보기 요청
    private void requestTOS0404()
    {
        // Asks for the contents and previews of newBook; nothing is sent while newBook is null.
        if(newBook != null)
        {
	    	String sXHead = UiHelper.getXHeader(this);
	    	JSONBean bean = new JSONBean(sXHead, "2.0", "0404", TAG);
	    	bean.addParam("M_ID", newBook.MGZID);
	    	bean.addParam("B_ID", newBook.BOOKID);
	    	UiHelper.getJSONWebService().request(bean, handler);
	    	UiHelper.addDebug("REQ", "C.TOS0404", "->"+TAG+"/sMgzName="+ sMgzName+"("+sMgzId+")");
        }
    }

    
    private void receiveTOS0403(JSONBean bean)
    {
        UiHelper.addDebug("--->", "C.TOS0403", "->"+TAG+"/sMgzName="+ this.sMgzName+"("+this.sMgzId+")");

        // Set first so that the handler's follow-up check can send 0404 right after this returns.
        bStepTOS0403 = true;
        JSONObject obj = UiHelper.getJSONObject(bean.jsonResult);

        // The icon name is reset and filled again only if initLink runs for this reply.
        sIconName = "";
        String sCurPageNo = UiHelper.getJSONString(obj, "CP");
        String sTotalPageNo = UiHelper.getJSONString(obj, "TP");
        // TP sets the total page count; an empty value keeps the previous one.
        if(!UiHelper.isEmpty(sTotalPageNo))
            iTotalPageNo = Integer.valueOf(sTotalPageNo);

        // After a refresh the page is forced to 1 whatever CP says.
        if(bReloadOldBook)
        	iCurrentPageNo = 1;
        else if(!UiHelper.isEmpty(sCurPageNo))
        	iCurrentPageNo = Integer.valueOf(sCurPageNo);
        
        Log.e(TAG, " receiveTOS0403  iTotalPageNo: " + iTotalPageNo);
        Log.e(TAG, " receiveTOS0403  iCurrentPageNo: " + iCurrentPageNo);
        // Example: TP 3 with CP 1 allows more pages unless refreshing; with CP 3 paging stops.
        if(iCurrentPageNo < iTotalPageNo)
        {
            if(bReloadOldBook)
                bReload = false;
            else
                bReload = true;
        }
        else
            bReload = false;

        
        // These locals shadow the fields; only the name is copied into the field below.
        String sMgzId       = UiHelper.getJSONString(obj, "M_ID");
        String sMgzName     = UiHelper.getJSONString(obj, "M_NAME");
        sMemberId    = UiHelper.getJSONString(obj, "MEM_ID");
        sMemberName         = UiHelper.getJSONString(obj, "MEM_NAME");
        sMgzDesc            = UiHelper.getJSONString(obj, "M_DESC");

        JSONArray arrBnr    = UiHelper.getJSONArray(obj, "BNR");
        JSONArray arrRel    = UiHelper.getJSONArray(obj, "REL");
        
        boolean bArray = UiHelper.isJSONArray(obj, "INFO");
        boolean bObject = UiHelper.isJSONObject(obj, "INFO");
        
        // The action bar title switches to the name from the server.
        this.sMgzName = sMgzName;
        setActionBar(sMgzName);
        // The first line of the description becomes the bold title, and any remaining text is
        // shown under it.
        txtBoldTitle.setText(parseMgzDesc(sMgzDesc, true));

        String sNormal = parseMgzDesc(sMgzDesc, false);
        
        if(!UiHelper.isEmpty(sNormal))
        {
        	txtTitle.setText(parseMgzDesc(sMgzDesc, false));
        	txtTitle.setVisibility(View.VISIBLE);
        }
        
        // Links are built only once per screen, on the first reply that has them.
        if(arrLinks == null || arrLinks.size() == 0)
        {
        	JSONObject linkInfo = null;
        	// INFO may come as an array, of which only the first object is used, or as a single
        	// object.
        	if(bArray)
	        {
	        	JSONArray arrLinkInfo = UiHelper.getJSONArray(obj, "INFO");
	        	if(arrLinkInfo!=null && arrLinkInfo.length()>0)
	        		linkInfo   = UiHelper.getJSONObject(arrLinkInfo, 0);
	        }
	        else if(bObject)
	        {
	        	linkInfo   = UiHelper.getJSONObject(obj, "INFO");
	        }
        	
        	if(linkInfo != null)
        	{
        		if(layoutLinks != null)
        		{
        			initLink(linkInfo);
        		}
        	}
        }
        
        // 링크가 없으면 링크 버튼을 비활성 배경으로 표시
        if((arrLinks == null || arrLinks.size() == 0) && btnLLink != null)
        {
            // With no links, the link tab gets the disabled background and its padding is set
            // again, since setting a background can replace it.
            Resources res = getResources();
            int iGap10 = res.getDimensionPixelSize(R.dimen.m_gap10);
            int iCommon = res.getDimensionPixelSize(R.dimen.m_common);
            btnLLink.setBackgroundResource(R.drawable.selector_tab_disable);
            btnLLink.setPadding(iCommon, iGap10, iCommon, iGap10);
        }
        // invalidateLinkBtn decides how many of the new links stay visible.
        invalidateLinkBtn();
        
        // Banners and related magazines are parsed only when not yet present, so later pages do
        // not rebuild them.
        if(arrBanner == null || arrBanner.size() == 0)
        	loadBannerInfo(arrBnr);
        
        if(arrRelatedMgz == null || arrRelatedMgz.size() == 0)
        	loadRelatedMgzInfo(arrRel);

        
        // The screen view is sent from here only when no name was known before.
        boolean bTrack = false;
    	if(UiHelper.isEmpty(this.sMgzName))
    	{
    		this.sMgzName = sMgzName;
    		bTrack = true;
    	}
    	if(bTrack)
       		trackThis();
    	
        
        // LT holds the issue entries of this page.
        JSONArray arrList = UiHelper.getJSONArray(obj, "LT");
        int iCnt = arrList == null ? 0 : arrList.length();
        boolean bUpdateContent = false;
        boolean bEmptyNewBook = false;
        // bEmptyNewBook records whether newBook needs drawing after the entries are added.
        if(newBook == null)
        	bEmptyNewBook = true;
        // On page 1, newBook is cleared so that the first new entry becomes the newest issue.
        if(iCurrentPageNo == 1)
        {
        	bEmptyNewBook = true;
        	newBook = null;
        }
        
        // Each entry goes through addBookInfo, which skips book IDs already in arrBook.
        for(int i = 0; i < iCnt; i++)
        {
            JSONObject objCategory = UiHelper.getJSONObject(arrList, i);
            bUpdateContent = addBookInfo(sMgzId, sMgzName, objCategory);
        }
        
        // The back-issue section shows only when at least one back issue exists.
        if(arrBook.size() > 0)
            layoutMagazines.setVisibility(View.VISIBLE);
        else
            layoutMagazines.setVisibility(View.GONE);
        
        // The newest issue is drawn only when it was empty or replaced in this reply.
        if(bEmptyNewBook && newBook != null)
            invalidateNewBook();

        // All back-issue covers are reloaded on every page, because invalidateMagazines rebuilds
        // the paths from the whole arrBook.
        invalidateMagazines();
        // initBanner builds the carousel only once and only when banner data and banner height
        // exist.
        initBanner();
        
        // Reloaded when addBookInfo reports an updated book, whose files it deleted.
        if(bUpdateContent)
        	TOSData.loadBookCase();
            
        // The favorite star is redrawn from the stored favorite list.
        invalidateFavorite();
    }
    
    private void receiveTOS0404(JSONBean bean)
    {
        UiHelper.addDebug("--->", "C.TOS0404", "->"+TAG+"/sMgzName="+ sMgzName+"("+sMgzId+")");

        // Set first so that requestData and the handler stop asking for 0404.
        bStepTOS0404 = true;
        JSONObject obj = UiHelper.getJSONObject(bean.jsonResult);

        // 잡지 목차 내용 가져오기
        String sIndex = UiHelper.getJSONString(obj, "B_INDEX");

        JSONArray arrPrev = UiHelper.getJSONArray(obj, "PREVIEWS");

        // The contents text is stored on newBook so that showPdf can pass it to the viewer.
        newBook.INDEX = sIndex;
        // An empty contents text hides both the label and the text.
        if(UiHelper.isEmpty(newBook.INDEX))
        {
        	labelContents.setVisibility(View.GONE);
      	  	txtContents.setVisibility(View.GONE);
        }
        else
        {
        	labelContents.setVisibility(View.VISIBLE);
      	  	txtContents.setVisibility(View.VISIBLE);
      	  	txtContents.setText(newBook.INDEX);
        }
        
        // 미리보기 이미지 가져오기
        if(arrPrev != null && arrPreviewInfo == null)
        {
            // The strip and its toggle show only when at least one preview exists.
            int iCnt = arrPrev == null ? 0 : arrPrev.length();
            if(iCnt > 0)
            {
            	arrPreviewInfo = new ArrayList<PreviewInfo>();
            	layoutShowHide.setVisibility(View.VISIBLE);
            	hscrollPreview.setVisibility(View.VISIBLE);
            }
            else
            {
            	layoutShowHide.setVisibility(View.GONE);
            	hscrollPreview.setVisibility(View.GONE);
            }
            for(int i = 0; i < iCnt; i++)
            {
                JSONObject objPrev  = UiHelper.getJSONObject(arrPrev, i);
                if(objPrev != null)
                {
                    String sSURL	= UiHelper.getJSONString(objPrev, "S_PRE_IMG_PATH");
                    String sLURL	= UiHelper.getJSONString(objPrev, "L_PRE_IMG_PATH");
                    
					// Local paths are the magazine's preview folder plus each URL's file name.
					String sLocalPath = FileUtil.getPreviewPath(sMgzId);
					String sLocalSPre = sLocalPath + FileUtil.getFileNameFromURL(sSURL);
					String sLocalLPre = sLocalPath + FileUtil.getFileNameFromURL(sLURL);
					
					PreviewInfo preview = new PreviewInfo(sSURL,sLURL,sLocalSPre,sLocalLPre);
					
                    arrPreviewInfo.add(preview);
                    
                    // All previews except the last get a right margin.
                    if(i != iCnt - 1)
                    	createPreviewObject(true, preview, i);
                    else
                    	createPreviewObject(false, preview, i);
                }
            }
        }
        
    }
    
    private void invalidateFavorite()
    {
        // The favorite state is read from TOSData's stored favorites, not from the server.
        bFavorite = TOSData.findFavorite(sMgzId);
        setFavoriteStatus(bFavorite);
    }

    // 배너 초기화
    private void loadBannerInfo(JSONArray arrBnr)
    {
		// Rebuilds arrBanner from BNR; an empty or missing array leaves the current banners
		// untouched.
		int iBnrCnt = arrBnr==null ? 0 : arrBnr.length();
		if(iBnrCnt > 0)
		{
			// The list is reused and cleared, so the banner set is replaced rather than extended.
			if(arrBanner == null)
	    		arrBanner = new ArrayList<BannerInfo>();
			
			arrBanner.clear();

			HashMap<String, String> map = new HashMap<String, String>();
			
			for(int i=0; i<iBnrCnt; i++)
			{
				JSONObject objBnr = UiHelper.getJSONObject(arrBnr, i);
				if(objBnr != null)
				{
		            String sType = UiHelper.getJSONString(objBnr, "BNR_TYP");
		            String sId   = UiHelper.getJSONString(objBnr, "BNR_ID");
		            String sName = UiHelper.getJSONString(objBnr, "BNR_NAME");
		            String sOrder = UiHelper.getJSONString(objBnr, "BNR_ORD");
		            String sUrl;
		            // Extra-high-density tablets take the BNR_URL_H image instead of BNR_URL.
		            if(UiHelper.bXHighTablet)
		            	sUrl   = UiHelper.getJSONString(objBnr, "BNR_URL_H");
		            else
		            	sUrl   = UiHelper.getJSONString(objBnr, "BNR_URL");
		            
		            String sBookUrl = UiHelper.getJSONString(objBnr, "BNR_B_URL");
		            String sWebUrl  = UiHelper.getJSONString(objBnr, "BNR_W_URL");
		            String sBrowserType  = UiHelper.getJSONString(objBnr, "BNR_W_TY");
		            
		            Log.e(TAG, "sMgzName="+sMgzName+"/ i="+i+"] sType="+sType);
		            Log.e(TAG, "sMgzName="+sMgzName+"/ i="+i+"] sUrl="+sUrl);
		            Log.e(TAG, "sMgzName="+sMgzName+"/ i="+i+"] sBookUrl="+sBookUrl);
		            Log.e(TAG, "sMgzName="+sMgzName+"/ i="+i+"] sWebUrl="+sWebUrl);
		            Log.e(TAG, "sMgzName="+sMgzName+"/ i="+i+"] sOrder="+sOrder);
		            
		            // A missing BNR_ORD counts as order 0, which sorts first.
		            int iOrder = 0;
		            if(!UiHelper.isEmpty(sOrder))
		            	iOrder = Integer.valueOf(sOrder);
		            
		            BannerInfo info = new BannerInfo(sType, sId, sName, sUrl, sBookUrl, sWebUrl, sBrowserType, iOrder, "");

		            arrBanner.add(info);
		            
		            // The map from file name to banner ID lists the files the server still sends.
		            String sBannerFile = FileUtil.getFileNameFromURL(sUrl);
		    		map.put(sBannerFile, sId);
				}
			}
			
			// 배너 저장 디렉토리 보관용 id, 서버에서 배너 새로 업데이트시 기존 배너 삭제용
			String sBannerPath = FileUtil.getBannerPath("book", sMgzId);
			// The banner folder and the current file map are passed to removeOldBanner before the
			// map is cleared.
			FileUtil.removeOldBanner(sBannerPath, map);
			map.clear();
			
			// Sorting happens after all banners are added, so initBanner receives them in display
			// order.
			Collections.sort(arrBanner, comparatorBanner);
		}
    }
    
    // related magazine 객체 초기화
    private void loadRelatedMgzInfo(JSONArray arrRel)
    {
		// Builds arrRelatedMgz from REL with one tile per entry, then decodes or downloads each
		// cover; an empty REL hides the section.
		int iCnt = arrRel == null ? 0 : arrRel.length();
    	if(iCnt > 0)
		{
    		if(arrRelatedMgz == null)
        		arrRelatedMgz = new ArrayList<RelatedMgzInfo>();
    		// The list is cleared before refilling, so entries do not pile up.
    		arrRelatedMgz.clear();
    		
    		for(int i = 0; i < iCnt; i++)
    		{
    		    JSONObject objBnr  = UiHelper.getJSONObject(arrRel, i);
    		    if(objBnr != null)
    		    {
    			    	
	    		    String M_ID          = UiHelper.getJSONString(objBnr, "REL_M_ID");
	    		    String M_NAME        = UiHelper.getJSONString(objBnr, "REL_M_NAME");
	    		    String B_ID          = UiHelper.getJSONString(objBnr, "REL_B_ID");
	    		    String B_NAME        = UiHelper.getJSONString(objBnr, "REL_B_NAME");
	    		    String S_IMG_PATH    = UiHelper.getJSONString(objBnr, "REL_S_IMG_PATH");
	    		    
	    		    RelatedMgzInfo info = new RelatedMgzInfo(M_ID, M_NAME, B_ID, B_NAME, S_IMG_PATH);
	    		    arrRelatedMgz.add(info);
    		    }
    		}
    		
    		// Creates the tiles in the same order as the list; every tile except the last gets a
    		// right margin.
    		for(int i = 0; i < iCnt; i++)
    		{
    			RelatedMgzInfo  info = arrRelatedMgz.get(i);
    	        
	        	String sPath = FileUtil.getBookPath(info.M_ID, info.B_ID);
	        	String sFile = FileUtil.getFileNameFromURL(info.S_IMG_PATH);
	        	String sCoverPath = sPath + sFile;
	        	
    			// The tile is created before the cover load starts, so the view with its tag
    			// exists when the decoded result arrives.
    			boolean bExist = FileUtil.exist(sCoverPath);
    			if( i == iCnt - 1)
    				createMagazineObject(false, sCoverPath, info);
    			else
    				createMagazineObject(true, sCoverPath, info);
    			
    			// Both branches register the path in hashLoadingImage so that a reconnect can
    			// retry the cover.
    			if(bExist)
	        	{
	        		hashLoadingImage.put(sCoverPath, info);
		        	String sName = "BookList_" + sMgzId;
		        	ImageTaskInfo task = new ImageTaskInfo(sCoverPath, handler, sName, ImageTaskInfo.TYPE_CROP_COVER, ID_RELATED_MAGAZINE);
		        	UiHelper.addLoadingImage(BookListActivity.this, handler, sName, task);
	        	}
	        	else
	        	{
	        		hashLoadingImage.put(sCoverPath, info);
	        		downloadFile(handler, info.S_IMG_PATH, info.M_ID, info.B_ID, ID_RELATED_MAGAZINE);
	        	}
    		}

    		// The section shows only when REL had entries.
    		layoutRelatedContents.setVisibility(View.VISIBLE);
		}
    	else
    	{
    		layoutRelatedContents.setVisibility(View.GONE);
    	}
    }
    
    private void initShare()
    {
        LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.book_list_link_item, null);
        
        Button btn = (Button)view.findViewById(R.id.btnLink);
        TextView txtName  = (TextView)view.findViewById(R.id.txtLink);

        String sName = getResources().getString(R.string.MSG_KAKAO_LINK);
        int iResId = R.drawable.kakaolink_btn;

        txtName.setText(sName);
        btn.setBackgroundResource(iResId);
        
        btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				layoutShare.setVisibility(View.GONE);
				
				sendKakaoTalkLink();
			}
		});
        
        LinearLayout layoutView = (LinearLayout)layoutShare.findViewById(R.id.layoutLinks);
        layoutView.addView(view);
    }

    // INFO 의 링크 정보로 링크 버튼 초기화
    private void initLink(JSONObject linkInfo)
    {
        // Builds link rows from INFO.LINK. Entries missing a type or URL are skipped; WEB, TW, FB,
        // YT, BL and MT map to a label and icon. Any other type returns from the whole method, so
        // no later rows and no app button are added.
        String sIconPath = UiHelper.getJSONString(linkInfo, "IC_IMG_PATH");
        final String sAppUrl = UiHelper.getJSONString(linkInfo, "APP_URL");
        
        JSONArray arrLink = UiHelper.getJSONArray(linkInfo, "LINK");
        int iLinkCnt = arrLink == null ? 0 : arrLink.length();
        
        // The list is created only when INFO has at least one link.
        if(iLinkCnt > 0 && arrLinks == null)
        	arrLinks = new ArrayList<LinearLayout>();
        
        for(int i = 0; i < iLinkCnt; i++)
        {
            JSONObject objLink = UiHelper.getJSONObject(arrLink, i);
            if(objLink != null)
            {
                String sType = UiHelper.getJSONString(objLink, "LINK_TYPE");
                final String sURL = UiHelper.getJSONString(objLink, "LINK_URL");
                if(UiHelper.isEmpty(sType) || UiHelper.isEmpty(sURL))
                    continue;
                
                LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
                View view = inflater.inflate(R.layout.book_list_link_item, null);
                Button btn = (Button)view.findViewById(R.id.btnLink);
                TextView txtName  = (TextView)view.findViewById(R.id.txtLink);
                ImageView divider  = (ImageView)view.findViewById(R.id.imgDivider);

                String sName = "";
                String sStatName = "";
                int iResId = -1;
                // Type names are compared without regard to case.
                if(sType.equalsIgnoreCase("WEB"))
                {
                	sStatName= "WEB";
                	sName = getResources().getString(R.string.LABEL_WEB);
                	iResId = R.drawable.selector_link_w;
                }
                else if(sType.equalsIgnoreCase("TW"))
                {
                	sStatName = "TW";
                	sName = getResources().getString(R.string.LABEL_TWITTER);
                	iResId = R.drawable.selector_link_t;
                }
                else if(sType.equalsIgnoreCase("FB"))
                {
                	sStatName = "FB";
                	sName = getResources().getString(R.string.LABEL_FACEBOOK);
                	iResId = R.drawable.selector_link_f;
                }
                else if(sType.equalsIgnoreCase("YT"))
                {
                	sStatName = "YT";
                	sName = getResources().getString(R.string.LABEL_YOUTUBE);
                	iResId = R.drawable.selector_link_u;
                }
                else if(sType.equalsIgnoreCase("BL"))
                {
                	sStatName = "BL";
                	sName = getResources().getString(R.string.LABEL_BLOG);
                	iResId = R.drawable.selector_link_b;
                }
                else if(sType.equalsIgnoreCase("MT"))
                {
                	sStatName = "MT";
                	sName = getResources().getString(R.string.LABEL_METODAY);
                	iResId = R.drawable.selector_link_m;
                }
                
                if(iResId < 0 || UiHelper.isEmpty(sStatName))
                	return;
                
                // The row carries its type as tag, and its label carries the URL.
                view.setTag(sType);
                txtName.setText(sName);
                txtName.setTag(sURL);
                btn.setBackgroundResource(iResId);
                // Copied into a final local so the click listener can report the link type to
                // analytics.
                final String s = sStatName;
                btn.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						layoutLinks.setVisibility(View.GONE);
						
						linkBrowser(s, sURL);
					}
				});
                
                // mCnt is the number of final rows without a divider below them.
                int mCnt = 1;
                if("market://details?id=com.solletia.tapzinp".equalsIgnoreCase("onestore"))
                {
                	if(UiHelper.SCurrentMNC.equalsIgnoreCase("SK"))
                		mCnt = 2;
                }
                
                // A divider follows every row but the last; the last also gets one when an app
                // button will follow. Example: 3 links with mCnt 1 give dividers on rows 0 and 1,
                // and on row 2 only if sAppUrl is set.
                if(i < iLinkCnt - mCnt)
                    divider.setVisibility(View.VISIBLE);
                else if(i == (iLinkCnt-mCnt) && !UiHelper.isEmpty(sAppUrl))
                	divider.setVisibility(View.VISIBLE);
                else
                    divider.setVisibility(View.GONE);
                
                LinearLayout layoutView = (LinearLayout)layoutLinks.findViewById(R.id.layoutLinks);
                layoutView.addView(view);
                
                // Each row is kept so that invalidateLinkBtn can limit how many are visible.
                arrLinks.add((LinearLayout)view);
            }
        }
		
		if("market://details?id=com.solletia.tapzinp".equalsIgnoreCase("onestore"))
		{
			if(UiHelper.SCurrentMNC.equalsIgnoreCase("SK"))
				return;
		}
        
        // The app button needs both a launch target and an icon path; it is added after the link
        // rows.
        if(!UiHelper.isEmpty(sAppUrl) && !UiHelper.isEmpty(sIconPath))
        {
            LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.book_list_link_item, null);
            
            // appBtn becomes non-null here, which invalidateLinkBtn reads as having an app button.
            appBtn = (Button)view.findViewById(R.id.btnLink);
            TextView txtName  = (TextView)view.findViewById(R.id.txtLink);
            ImageView divider  = (ImageView)view.findViewById(R.id.imgDivider);
            
            appBtn.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					launch(sAppUrl);
				}
			});
            txtName.setText(getResources().getString(R.string.LABEL_APP));
            divider.setVisibility(View.GONE);
            
            LinearLayout layoutView = (LinearLayout)layoutLinks.findViewById(R.id.layoutLinks);
            layoutView.addView(view);
        }
        
    	String sMagzinePath = FileUtil.getMagazinePath(sMgzId);
    	// The icon file is stored in the magazine folder under the URL's file name, which the
    	// handler's ID_APPICON branch reads back.
    	sIconName = FileUtil.getFileNameFromURL(sIconPath);
    	if(!UiHelper.isEmpty(sIconPath))
    	{
        	boolean bExist = FileUtil.exist(sMagzinePath+sIconName);
        	// An icon already on disk is shown right away; otherwise it is downloaded and shown
        	// when the handler gets ID_APPICON.
        	if(bExist)
        	{
            	Log.e(TAG, "exist file]"+sMagzinePath+sIconName);
            	Bitmap bmp = FileUtil.loadCoverImage(sMagzinePath+sIconName);
            	if(bmp != null && appBtn != null)
            	{
            		BitmapDrawable bitmapdraw = new BitmapDrawable(bmp);
            		appBtn.setBackgroundDrawable(bitmapdraw);
            		appBtn.setVisibility(View.VISIBLE);
            	}
        	}
        	else
        		downloadFile(handler, sIconPath, sMagzinePath, ID_APPICON);
    	}
    }
    
    /**
     * On portrait phones that have an app button, only the first three links show; otherwise all
     * links show. Example: 5 links plus an app button on a portrait phone leave links 0 to 2
     * visible and 3 to 4 hidden.
     */
    private void invalidateLinkBtn()
    {
    	if(arrLinks == null || arrLinks.size() == 0)
    		return;
    		
		// Only whether the app button exists matters here, not whether its icon has loaded.
		boolean bAppIconExist = appBtn!=null ? true : false;
		int iCnt = arrLinks.size();

		int iShowBtnCnt = iCnt;
		if(this.orientation==Configuration.ORIENTATION_PORTRAIT && !UiHelper.isTablet(this))
		{
			if(bAppIconExist && arrLinks.size() > 3)
				iShowBtnCnt = 3;
		}

    	// Every row's visibility is set on each call, so rotating back to landscape shows all of
    	// them again.
    	for(int i=0; i<iCnt; i++)
		{
    		LinearLayout layout = arrLinks.get(i);
    		if(i<iShowBtnCnt)
    		{
    			layout.setVisibility(View.VISIBLE);
    		}
    		else
    		{
    			layout.setVisibility(View.GONE);
    		}
		}
    }

    private boolean checkAutoDownload()
    {
    	// Called after each 0403 reply. For a deep link to a book in the list it opens the PDF if
    	// present or offers to download it; a web-only deep link opens the browser 1.5 seconds
    	// later. Returns true when a book was handled.
    	boolean bAlert = false;
		if(!UiHelper.isEmpty(sInitMGZID) && !UiHelper.isEmpty(sInitBOOKID))
		{
			// The deep-linked book must be newBook or already in arrBook; otherwise nothing
			// happens on this page.
			final int pos = getBookInfo(sInitBOOKID);
	        final BookInfo infoDown = getBookInfo(pos);
	        
	        // bInitOpen and bInitDownload keep the open or the download offer to a single run.
	        if(infoDown != null && !bInitOpen && !bInitDownload)
	        {
	        	if( infoDown.bExistPdf)
	        	{
    				bInitOpen = true;
    				showMyDocPdf(sInitMGZID, sInitBOOKID, iInitPAGE, sInitWebLink, sBrowserType);
	        	}
	        	else
	        	{
	                // The chosen book is copied into a final local for the dialog listeners.
	                final BookInfo info = infoDown;
	                String sTitle = infoDown.MGZNM + "-" + infoDown.MGZHONM;
	                String sMsg = getResources().getString(R.string.MSG_AUTO_DOWNLOAD);

	                AlertDialog.Builder alertDlg = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
	                alertDlg.setTitle(sTitle);
	                alertDlg.setMessage(sMsg);
	                alertDlg.setPositiveButton(getResources().getString(R.string.LABEL_DLG_OK), new DialogInterface.OnClickListener() {
	                    @Override
	                    public void onClick(DialogInterface dialog, int which)
	                    {
	                    	UiHelper.trackEvent(BookListActivity.this, "autodownload", infoDown.MGZNM+"_"+infoDown.MGZID, infoDown.MGZHONM+"_"+infoDown.BOOKID, 5, "ok");
	                		requestPdfKey(info);
	                    }
	                });
	                alertDlg.setNegativeButton(getResources().getString(R.string.LABEL_DLG_CANCEL), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                        	UiHelper.trackEvent(BookListActivity.this, "autodownload", infoDown.MGZNM+"_"+infoDown.MGZID, infoDown.MGZHONM+"_"+infoDown.BOOKID, 5, "cancel");
                        }
	                });
	                // OK records an analytics event and starts the download; cancel only records
	                // the event.
	                alertDlg.show();
	        	}
	        	bAlert = true;
	        }
		}
		else if(!UiHelper.isEmpty(sInitWebLink))
		{
			// The browser opens after a 1500 ms delay posted on the download button's view.
			btnDownload.postDelayed(
			        new Runnable() {
			            @Override
			            public void run() {
			            	openBrowser(sInitWebLink, sBrowserType);
			            }
			        }, 1500L);
		}
		
		return bAlert;
    }

    
	// 구매 완료 처리 요청
	private void requestTOS0901(String sMgzId, String sBookId, String storeKey)
	{
		// Sends the purchase confirmation; a successful 0901 reply marks the book bought and
		// starts its download.
		String sXHead    = UiHelper.getXHeader(this);
        JSONBean bean      = new JSONBean(sXHead, "2.0", "0901", TAG);
        bean.addParam("M_ID", sMgzId);
        bean.addParam("B_ID", sBookId);
        bean.addParam("STORE_KEY", storeKey);
        UiHelper.getJSONWebService().request(bean, handler);
	}
    
    private void requestTOS0501(BookInfo info)
    {
        // pdf 다운로드 정보 요청
        if(info != null)
        {
            // The book is remembered so that the 0501 reply and the download results can find it
            // even when it is not newBook.
            downBookInfo = info;
            String sXHead    = UiHelper.getXHeader(this);
            JSONBean bean     = new JSONBean(sXHead, "2.0", "0501", TAG);
            bean.addParam("M_ID", info.MGZID);
            bean.addParam("B_ID", info.BOOKID);
            UiHelper.getJSONWebService().request(bean, handler);
        }
    }
    
    private void requestTOS0502(String sBookId, String sDKey, String sHoName)
    {
        // Reports a finished download with the DKEY from 0501.
        String sXHead    = UiHelper.getXHeader(this);
        JSONBean bean     = new JSONBean(sXHead, "2.0", "0502", TAG);
        bean.addParam("M_ID", sMgzId);
        bean.addParam("B_ID", sBookId);
        bean.addParam("DKEY", sDKey);
        UiHelper.getJSONWebService().request(bean, handler);
        
        Log.d(TAG, "requestTOS0502] sMgzId="+sMgzId+"/ sBookId="+sBookId+"/ sDKey="+sDKey);
        // Also logs an analytics download event; the issue name only feeds the event label.
        UiHelper.trackEvent(this, "download", sMgzName+"_"+sMgzId, sHoName+"_"+sBookId, 1);
    }
    
    private void requestTOS1301()
    {
		// True when no push token is held. The user is then asked whether to allow alerts before
		// the favorite is registered.
		boolean bExistGCMToken = UiHelper.isEmpty(UiHelper.sGCMToken);
        if(bExistGCMToken)
        {
            AlertDialog.Builder alertDlg = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
            alertDlg.setTitle(getResources().getString(R.string.LABEL_FAVORITE_REG));
            alertDlg.setMessage(getResources().getString(R.string.MSG_ALARM_NOT_REG));
            // Allow starts push registration; receiveTOSC2DM sends this request again afterwards.
            alertDlg.setPositiveButton(getResources().getString(R.string.LABEL_ALLOWED), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                	registGCM();
                }
            });
            // Deny registers the favorite with pushes off and an empty device token.
            alertDlg.setNegativeButton(getResources().getString(R.string.LABEL_NOT_ALLOWED), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                	String sXHead    = UiHelper.getXHeader(BookListActivity.this);
                    JSONBean bean     = new JSONBean(sXHead, "2.0", "1301", TAG);
                    bean.addParam("M_ID", sMgzId);
        		    bean.addParam("PUSH_YN", "N");
        	        bean.addParam("DVC_TOKEN", "");
        	        bean.addParam("PKG_ID", "com.tapzin");
                    UiHelper.getJSONWebService().request(bean, handler);
                }
	        });
        	alertDlg.show();
        }
        else
        {
            // With a token held, the favorite is registered with pushes on and the token attached.
            String sXHead    = UiHelper.getXHeader(this);
            JSONBean bean     = new JSONBean(sXHead, "2.0", "1301", TAG);
            bean.addParam("M_ID", sMgzId);
    	    bean.addParam("PUSH_YN", "Y");
	        bean.addParam("DVC_TOKEN", UiHelper.sGCMToken);
	        bean.addParam("PKG_ID", "com.tapzin");
            UiHelper.getJSONWebService().request(bean, handler);
        }
    }
    
    private void requestTOS1302()
    {
        // Removing a favorite needs only the magazine ID; the reply clears it locally.
        String sXHead   = UiHelper.getXHeader(this);
        JSONBean bean   = new JSONBean(sXHead, "2.0", "1302", TAG);
        bean.addParam("M_ID", sMgzId);
        UiHelper.getJSONWebService().request(bean, handler);
    }
    
    private void receiveTOS1301(JSONBean bean)
    {
		// The favorite is stored locally only when the service, category and member name are known
		// and the magazine is found in that category.
		if(UiHelper.isEmpty(sServiceCd) || UiHelper.isEmpty(sCategoryCd) || UiHelper.isEmpty(sMemberName))
		{
			return;
		}
		else
		{
	    	CategoryTab tab = TOSData.get(sServiceCd);
	    	if(tab != null)
	    	{
		    	CategoryEntry category = tab.get(sCategoryCd);
		    	if(category != null)
		    	{
		    		MagazineInfo info = category.getMagazine(sMgzId);
		    		if(info != null)
		    		{
		    			// PUSH_YN is read from the request parameters echoed in hashIn, so it
		    			// matches what was sent.
		    			String PUSH_YN = bean.hashIn.get("PUSH_YN");
		    			TOSData.addFavorite(sMemberName, PUSH_YN, info);
		    		}
		    	}
	    	}
		}
    }
    
    private void receiveTOS1302(JSONBean bean)
    {
    	// Removes the favorite from the local list; the star is then redrawn by the handler.
    	TOSData.deleteFavorite(sMgzId);
    }

    // 다운로드 관련 처리
    private void receiveTOS0501(JSONBean bean)
    {
        // Fills the target book with the PDF URL, key, DKEY, zip path and download banner, then
        // opens DownloadActivity unless offline.
        JSONObject obj = UiHelper.getJSONObject(bean.jsonResult);
        
        String sBookId = bean.hashIn.get("B_ID");
        
        // The target is chosen by the requested B_ID: newBook first, then downBookInfo.
        BookInfo infoTarget = null;
        if(sBookId.equals(newBook.BOOKID))
        	infoTarget = newBook;
        else if(sBookId.equals(downBookInfo.BOOKID))
        	infoTarget = downBookInfo;
        
        // DKEY comes back in 0502 when the download completes.
        String sDKey    	= UiHelper.getJSONString(obj, "DKEY");          // 다운로드 완료시 서버에 전달
        String sPdfKey  	= UiHelper.getJSONString(obj, "RES_K");         // PDF 키
        String sPDFPath 	= UiHelper.getJSONString(obj, "RES");           // PDF 경로
        String sZipPath 	= UiHelper.getJSONString(obj, "RES_ZIP");
        
        String DWD_BNR_ID 	= UiHelper.getJSONString(obj, "DWN_BNR_ID");
        String DWN_BNR_TYP 	= UiHelper.getJSONString(obj, "DWN_BNR_TYP");
        String DWN_BNR_NAME = UiHelper.getJSONString(obj, "DWN_BNR_NAME");
        String DWN_BNR_URL 	= UiHelper.getJSONString(obj, "DWN_BNR_URL");
        String DWN_BNR_URL_H= UiHelper.getJSONString(obj, "DWN_BNR_URL_H");
        String DWN_BNR_VID_URL= UiHelper.getJSONString(obj, "DWN_BNR_VID_URL");
        String DWN_BNR_W_URL= UiHelper.getJSONString(obj, "DWN_BNR_W_URL");
        String DWN_BNR_W_TY = UiHelper.getJSONString(obj, "DWN_BNR_W_TY");

        // The download banner fields are stored on the book so that showDownloadAcitivity can pass
        // them on.
        DownloadBnrInfo bnrInfo = new DownloadBnrInfo(DWN_BNR_TYP, DWD_BNR_ID, DWN_BNR_NAME, DWN_BNR_URL, DWN_BNR_URL_H, DWN_BNR_VID_URL, DWN_BNR_W_URL, DWN_BNR_W_TY);
        infoTarget.setDownBnrInfo(bnrInfo);
        
        boolean bEqualInitFile = false;
        infoTarget.setPdfInfo(sPDFPath, sPdfKey, sDKey, sZipPath);

        String sPath = FileUtil.getBookPath(infoTarget.MGZID, infoTarget.BOOKID);
    	String sFile = FileUtil.getFileNameFromURL(infoTarget.PDFPATH);
    	
		FileUtil.exist(sPath+sFile);

		// bEqualInitFile marks that this is the deep-linked issue.
		if(infoTarget.BOOKID.equals(sInitBOOKID))
			bEqualInitFile = true;
        
        hideSpinner();
        // With no network an error alert is shown, and the download screen is not opened.
        if(getNetworkState() == C.NETWORKSTATE_NO)
        {
        	alertNetworkError(false);
        }
        else
        {
        	// Marking bInitDownload keeps checkAutoDownload from offering the same download again.
        	if(bEqualInitFile)
        		bInitDownload = true;
        	
	        // The guard is cleared after the download screen is started.
	        showDownloadAcitivity(infoTarget);
	        bDownloadProcess = false;
        }
    }
    
    private boolean addBookInfo(String sMgzId, String sMgzName, JSONObject obj)
    {
        // Adds one issue entry. A book ID already in arrBook is skipped. The first new book goes
        // to newBook while it is empty, and every later one to arrBook. Returns true only for a
        // book flagged for a content update.
        if(arrBook != null)
        {
        	String sBOOKID = UiHelper.getJSONString(obj, "B_ID");
        	
        	// The duplicate check looks only at arrBook, not at newBook.
        	for(BookInfo item : arrBook)
        	{
	    		if(item.BOOKID.equals(sBOOKID))
	    			return false;
        	}

            boolean bUpdate = false;
            String sPdfPath	= UiHelper.getJSONString(obj, "RES");
            String sBOOKNAME	= UiHelper.getJSONString(obj, "B_NAME");
            String sLImgPath	= UiHelper.getJSONString(obj, "L_IMG_PATH");
            String sSImgPath      	= UiHelper.getJSONString(obj, "S_IMG_PATH");
            String sPuYm    = UiHelper.getJSONString(obj, "PU_YM");
            String sDesc        = UiHelper.getJSONString(obj, "B_DESC");
            
            String sFreeYn      = UiHelper.getJSONString(obj, "FREE_YN");
            String sBoughtYn    = UiHelper.getJSONString(obj, "IS_BOUGHT");
            String sOrgPrice	= UiHelper.getJSONString(obj, "ORG_PRICE");
            UiHelper.getJSONString(obj, "DC_YN");
            UiHelper.getJSONString(obj, "DC_PRICE");
            String sStoreKey      = UiHelper.getJSONString(obj, "STORE_KEY");
            String sV_TYPE      = UiHelper.getJSONString(obj, "V_TYPE");
            
            BookInfo info = new BookInfo(sMgzId, sMgzName, sBOOKID, sDesc, sLImgPath, sSImgPath, sPuYm, sBOOKNAME, sFreeYn, sOrgPrice, sBoughtYn, sStoreKey, sPdfPath, sV_TYPE);
            boolean bExistDb = TOSData.existBookCase(info.MGZID, info.BOOKID);
            
            // A book counts as bought when it is free or marked bought; only FREE_YN "N" together
            // with IS_BOUGHT "N" counts as not bought.
            boolean bIsBought = true;
            if(info.FREEYN.equalsIgnoreCase("N") && info.IS_BOUGHT.equalsIgnoreCase("N"))
            	bIsBought = false;
            
            // When BookInfo reports a local PDF, it counts only if the bookcase table has the
            // book, in which case its PDF key is taken from the table.
            if(info.bExistPdf)
            {
            	if(!bExistDb)
            	{
            		info.bExistPdf = false;
            		info.bExistTmp = false;
            	}
            	else
	            {
	            	String sPdfKey = TOSData.getPdfKey(info.MGZID, info.BOOKID);
	            	info.PDFKEY = sPdfKey;
	            }
            	// 유료문서, 무료문서의 구매한 상태만 체크
            	if(!bIsBought)
            	{
            		// A local PDF of an unbought paid issue is not offered for reading.
            		info.bExistPdf = false;
            		info.bExistTmp = false;
            	}
            }
            
            // A book flagged for a content update has its local files, bookmarks and saved page
            // removed, so it downloads again.
            if(info.bUpdateContents)
            {
                bUpdate = true;
               	deleteItem(info.MGZID, info.BOOKID);
               	Log.d(TAG, "+++++++ 잡지 업데이트 관련 체크 info.bUpdateContents :"+info.bUpdateContents);
            }
            
            Log.d(TAG, "+++++++ 잡지 업데이트 관련 체크 newBook:"+newBook);
            // newBook is null at this point only at the start of page 1 or before the first book.
            if(newBook == null)
                newBook = info;
            else
                arrBook.add(info);
            
            Log.e(TAG, "addBookInfo] BOOKID="+info.BOOKID+"/RES="+sPdfPath+"/PUBYM="+info.PUBYM+"/MGZNM="+info.MGZNM+"/MGZHONM="+info.MGZHONM);
            return bUpdate;
        }
        return false;
    }
    
    private void initBanner()
    {
    	// Builds the carousel once: it is skipped when one already exists, when there is no banner
    	// data, or before the banner height is known.
    	if(bannerViewer != null || arrBanner == null)
    	{
    		return;
    	}
    	
    	// The layout is looked up lazily, because this can run before or after initComponents.
    	if(layoutBanner == null)
    		layoutBanner = (LinearLayout)findViewById(R.id.layoutBanner);
    	
    	if(iBannerH == 0)
    	{
    		return;
    	}
    	
		LinearLayout.LayoutParams params;
    	int iBannerW = iDeviceWidth;
		int iBnrCnt = arrBanner.size();

    	BannerInfo info;
		// Every banner gets the magazine's banner folder as its local path.
		for(int i=0; i<iBnrCnt; i++)
		{
	    	info = arrBanner.get(i);
	    	String sLocalPath = FileUtil.getBannerPath("book", sMgzId);
	        info.sLocalPath = sLocalPath;
	        
	        arrBanner.set(i, info);
		}

        // More than two banners use a full-width rolling viewer built from the device sizes; one
        // or two use a view sized by the screen width.
        if(iBnrCnt > 2)
        {
        	bannerViewer = new BannerViewer(this, arrBanner, iDeviceWidth, iDeviceHeight, iBannerW, iBannerH, true, true);
        	params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, iBannerH);
        }
        else
        {
        	bannerViewer = new BannerViewer(this, arrBanner, iBannerW, iBannerW, iBannerW, iBannerH, false, true);
        	params = new LinearLayout.LayoutParams(iScreenWidth, iBannerH);
        }
        
        // Zero margins and zero weight keep the banner at exactly the computed height.
        params.setMargins(0, 0, 0, 0);
        params.weight = 0;
        bannerViewer.setLayoutParams(params);
        bannerViewer.setBackgroundColor(Color.TRANSPARENT);
        layoutBanner.addView(bannerViewer);

        // setPageNoAdapter adds the page dots for the banners just built.
        setPageNoAdapter();
    }

    private void setPageNoAdapter()
    {
    	// Page dots are shown only for two or more banners; with none they are hidden, and with
    	// one their visibility is left as the layout sets it.
    	int iCnt = arrBanner.size();
    	
    	// The dot layout is set up once, and its children are removed on later calls.
    	if(layoutPageMark == null)
    	{
    		layoutPageMark = (PageStatusLayout)findViewById(R.id.layoutPageMark);
    		layoutPageMark.setPadding(0, 0, 0, 0);
    		layoutPageMark.setGravity(Gravity.CENTER);
    	}
    	else
    		layoutPageMark.removeAllViews();
    	
    	if(iCnt == 0)
    		layoutPageMark.setVisibility(View.GONE);
    	else if(iCnt >= 2)
    		layoutPageMark.setVisibility(View.VISIBLE);
    	
    	// The viewer drives the dots only when there are at least two banners.
    	if(iCnt >= 2)
        	bannerViewer.setPageStatusLayout(layoutPageMark);
    }
    
    // 배너 관련 객체 해제
    private void destroyBanner() {
    	// Frees the carousel only when one was built.
    	if(bannerViewer != null)
    		bannerViewer.destroy();
    }
    
    @Override
    public void linkPdf(final String sMGZID, final String sBOOKID, final int iPageNo, final String sWebUrl, String sBrowserType)
    {
        // PDF 링크를 새로 여는 경우
    	if(!UiHelper.isEmpty(sMGZID))
    	{
	    	// A link to another magazine opens its own screen at page iPageNo - 1, then frees and
	    	// finishes this one.
	    	if(!sMgzId.equals(sMGZID))
	    	{
	    		openMagazineActivity(sMGZID, sBOOKID, iPageNo - 1, sWebUrl, sBrowserType);
	    		exitActivity();
	    		finish();
	    	}
	    	else
	    	{
    			if(!UiHelper.isEmpty(sBOOKID))
    			{
	    			// For the same magazine, a book already among the local documents opens
	    			// directly at page iPageNo - 1.
	    			boolean bExistMyDoc = TOSData.existMyDocument(sMGZID, sBOOKID);
	    	    	if(bExistMyDoc)
	    	    	{
	    	    		showMyDocPdf(sMGZID, sBOOKID, iPageNo - 1, sWebUrl, sBrowserType);
	    	    	}
	    	    	else
	    	    	{
	    	    		// Otherwise the book must be in this screen's list for a download to be
	    	    		// offered.
	    	    		int pos = getBookInfo(sBOOKID);
	    	            final BookInfo infoBook = getBookInfo(pos);
	    	    		if(infoBook != null)
	    	    		{
	    			        String sTitle = infoBook.MGZNM + "-" + infoBook.MGZHONM;
	    	                String sMsg = getResources().getString(R.string.MSG_AUTO_DOWNLOAD);
	    	                
	    	                AlertDialog.Builder alertDlg = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
	    	                alertDlg.setTitle(sTitle);
	    	                alertDlg.setMessage(sMsg);
	    	                alertDlg.setPositiveButton(getResources().getString(R.string.LABEL_DLG_OK), new DialogInterface.OnClickListener() {
	    	                    @Override
	    	                    public void onClick(DialogInterface dialog, int which)
	    	                    {
	    	                    	UiHelper.trackEvent(BookListActivity.this, "autodownload", infoBook.MGZNM+"_"+infoBook.MGZID, infoBook.MGZHONM+"_"+infoBook.BOOKID, 5, "ok");
	    	    	            // The deep-link fields are saved so that completeDownload opens
	    	    	            // the book once its download ends; the saved page is iPageNo
	    	    	            // unchanged.
	    	    	            sInitWebLink = sWebUrl;
	    	    	            sInitMGZID = sMGZID;
	    	    	            sInitBOOKID = sBOOKID;
	    	    	            iInitPAGE = iPageNo;
	    	                    
	    	                    // bInitOpen false allows completeDownload to open the book;
	    	                    // bInitDownload true stops checkAutoDownload from asking again.
	    	                    bInitOpen  = false;
	    	                    bInitDownload  = true;
	    	                    
	    	                	requestPdfKey(infoBook);
	    	                }
	    	            });
	    	            alertDlg.setNegativeButton(getResources().getString(R.string.LABEL_DLG_CANCEL), new DialogInterface.OnClickListener() {
	                        @Override
	                        public void onClick(DialogInterface dialog, int which)
	                        {
	                        	UiHelper.trackEvent(BookListActivity.this, "autodownload", infoBook.MGZNM+"_"+infoBook.MGZID, infoBook.MGZHONM+"_"+infoBook.BOOKID, 5, "cancel");
	                        }
	    	                });
	    	            alertDlg.show();
	    	    		}
	    	    	}
    			}
	    	}
    	}
    }
    
    /**
     * Removes a book's embedded-file rows, bookmarks, files and saved page preference. Any failure
     * is logged, and the database is closed in finally.
     */
    public void deleteItem(String sMgzId, String sBookId)
	{
    	Log.d(TAG, "+++++++ 잡지 업데이트 관련 체크 deleteItem] sMgzId="+sMgzId+"/ sBookId="+sBookId);
        TapzinDB db = null;
		try
		{
            db = UiHelper.getDB();
			db.open();
		    db.deleteEmbededFile(sBookId);     // 임베디드 테이블에서 제거
		    
		    TOSData.deleteBookMark(sBookId);     // 북마크 테이블에서 제거
		    FileUtil.deleteMagazine(sMgzId, sBookId);
		    
			// The saved page is kept under the book ID plus "_PAGENO"; for example, "B10" gives
			// "B10_PAGENO".
			String sKey = sBookId + "_PAGENO";

		    if(sKey.length() == 0)
			    return;

		    SharedPreferences pref = getSharedPreferences("TAPZIN_PREF", 0);
			SharedPreferences.Editor edit = pref.edit();
			edit.remove(sKey);    //해당 Preferences 항목을 삭제한다.
			// commit writes the preference change at once.
			edit.commit();
		}
		catch (Exception e)
		{
			Log.e(TAG, "DB deleteItem error: "+e.getLocalizedMessage());
		}
        finally
        {
        	if(db != null)db.close();
        }
	}
    
    /**
     * Logs a link event with the link type, then opens the address with ACTION_VIEW.
     */
    private void linkBrowser(String sType, String address)
    {
    	UiHelper.trackEvent(BookListActivity.this, "linkbutton", sMgzName+"_"+sMgzId, sType, 1);
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(address));
		startActivity(intent);
    }
    
    /**
     * Sends a KakaoTalk message with the magazine name, the recommendation text, newBook's cover
     * URL at 150x200 and an app button whose execute parameter "mi=<id>" names this magazine.
     */
    private void sendKakaoTalkLink()
    {
        try
		{
        	String mInfo = sMgzName + " " + getResources().getString(R.string.MSG_RECOMMEDND) + "\n" + getResources().getString(R.string.MSG_VIEW) + "\n";
        	Log.d(TAG, "== sendKakaoTalkLink: "+sMgzId);
        	Log.d(TAG, "== image path: "+imageSRCtoKT);
       	
			kakaoTalkLinkMessageBuilder
              // 보낼 메시지 입력
              .addText(mInfo)
              .addImage(imageSRCtoKT,
                      150, 200)
              .addAppButton(getResources().getString(R.string.MSG_LINK),
                      new AppActionBuilder()
                              .addActionInfo(AppActionInfoBuilder.createAndroidActionInfoBuilder()
                                      .setExecuteParam("mi="+sMgzId)
                                      .setMarketParam("referrer=kakaotalklink")
                                      .build())
                              .addActionInfo(AppActionInfoBuilder.createiOSActionInfoBuilder()
                                      .setExecuteParam("mi="+sMgzId)
                                      .build())
                              .build());

			kakaoLink.sendMessage(kakaoTalkLinkMessageBuilder.build(), this);
			// A new builder is created after each send, so the next share starts from an empty
			// message.
			kakaoTalkLinkMessageBuilder = kakaoLink.createKakaoTalkLinkMessageBuilder();
		}
		catch (KakaoParameterException e)
		{
			Log.e(TAG, " Kakao sendMessage Exeception error!"+e.getLocalizedMessage());
		}
    }
    
    /**
     * Starts the installed app for the trimmed package name; when it is not installed, the
     * NameNotFoundException branch opens its market page.
     */
    private void launch(String sPkgName)
    {
    	UiHelper.trackEvent(BookListActivity.this, "linkbutton", sMgzName+"_"+sMgzId, "APP", 1);
    	String s = sPkgName.trim();
        try
        {
        	PackageManager pm = getPackageManager();
        	// getPackageInfo throws NameNotFoundException for a missing package, which leads to
        	// the market branch.
        	pm.getPackageInfo(s, PackageManager.GET_META_DATA);
        	Intent intent = pm.getLaunchIntentForPackage(s);
        	startActivity(intent);
        }
        catch (PackageManager.NameNotFoundException e)
        {
        	Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://details?id="+s));
			startActivity(intent);
        }
        
    }
    
    /**
     * Sends the C2DM registration intent to the Google services package; the PendingIntent
     * identifies this app to the service.
     */
    public void registGCM()
    {
        Intent registrationIntent = new Intent("com.google.android.c2dm.intent.REGISTER");
        registrationIntent.putExtra("app", PendingIntent.getBroadcast(this, 0, new Intent(), 0));
        registrationIntent.putExtra("sender", "YOUR_GCM_SENDER_ID");
        registrationIntent.setPackage("com.google.android.gsf");
        startService(registrationIntent);
    }
    
    /**
     * Resends the favorite request; requestTOS1301 reads the push token again.
     */
    public void receiveTOSC2DM(String sTOS)
    {
    	requestTOS1301();
    }
    
    /**
     * Returns the stored-email flag; when it is false, a dialog also offers the login screen, so
     * callers only need to stop.
     */
    private boolean checkLogin()
    {
    	boolean bLogin = ((TapzinApps)getApplication()).getEmailPreferences();
    	if(!bLogin)
    	{
	        AlertDialog.Builder alert = new AlertDialog.Builder(BookListActivity.this, AlertDialog.THEME_HOLO_LIGHT);

	        alert.setTitle(getResources().getString(R.string.LABEL_FAVORIATE));        //Titlebar의 알림메시지가 출력된다.
	        alert.setMessage(getResources().getString(R.string.MSG_FAVORITE_ERR_USER));        //Dialog의 메시지창에 alert가 출력된다.
	        alert.setPositiveButton(getResources().getString(R.string.LABEL_LOGIN_OK), new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog, int which)
			    {
			    	Intent intent = new Intent(getApplication(), LoginIntroActivity.class);
		    	    startActivity(intent);
                }
	        });
	        
	        alert.setNegativeButton(getResources().getString(R.string.LABEL_DLG_CANCEL), new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog, int which)
			    {
			    }
	        });
	        alert.show();
    	}
    	
    	return bLogin;
    }
    
	/**
	 * Splits at the first newline: the text before it is the bold title and the text after it the
	 * normal text. Example: "Title\nBody" gives "Title" and "Body", while "Title" alone gives
	 * "Title" and an empty string.
	 */
	private String parseMgzDesc(String sDesc, boolean bBold)
	{
		String sBold = "";
		String sNormal = "";
		
    	int iPos = sDesc.indexOf("\n");
		if(iPos >= 0)
		{
			sBold = sDesc.substring(0, iPos);
			sNormal = sDesc.substring(iPos+1);
		}
		else
			sBold = sDesc;
    	
		if(bBold)
			return sBold;
		else
			return sNormal;
	}

    // 네트워크 상태 표시용(표시/비표시, 문자열)
    public void setNetworkMsg(boolean bShow, String sMsg)
    {
        // The message is set even when hiding, which clears the old text.
        if(btnNetwork != null)
        {
            btnNetwork.setText(sMsg);
            if(bShow)
            {
                btnNetwork.setVisibility(View.VISIBLE);
            }
            else
            {
                btnNetwork.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Billing callbacks arrive through the handler. OK with the expected product and ERROR both
     * send 0901; item unavailable frees the guard and shows the error; a user cancel does nothing.
     */
    private class purchaseObserver extends PurchaseObserver
    {
		public purchaseObserver(Handler handler)
		{
			super(BookListActivity.this, handler);
		}
		
		/**
		 * Supported in-app billing only writes a log entry.
		 */
		@Override
		public void onBillingSupported(boolean supported, String type)
		{
			if (type == null || type.equals("inapp"))
			{
				if (supported)
				{
					Log.i(TAG, "### restoreTransactions");
				}
			}
		}

		/**
		 * Purchase state changes are only logged; confirmation goes through
		 * onRequestPurchaseResponse.
		 */
		@Override
		public void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId, int quantity, long purchaseTime, String developerPayload)
		{
			switch(purchaseState)
			{
				case PURCHASED :
				{
					Log.i(TAG, "PurchaseStateChange Billing PURCHASED : " + itemId);
				}
				break;
	
				case CANCELED :
				{
					Log.i(TAG, "PurchaseStateChange Billing CANCELED");
				}
				break;
				
				case REFUNDED :
				{
					Log.i(TAG, "PurchaseStateChange Billing REFUNDED");
				}
				break;
				
				default :
				{
					Log.i(TAG, "PurchaseStateChange Billing Something else");
				}
				break;
			}
		}
	        
		@Override
		public void onRequestPurchaseResponse(BillingService.RequestPurchase request, Consts.ResponseCode responseCode)
		{
			// On OK, 0901 is sent only when the product ID equals ITEM_STOREKEY.
			if (responseCode == Consts.ResponseCode.RESULT_OK)
			{
				if(request.mProductId.equals(ITEM_STOREKEY))
					requestTOS0901(mgz_id, book_id, store_key);
			}
			else if(responseCode == Consts.ResponseCode.RESULT_ITEM_UNAVAILABLE)
			{
				// Item unavailable frees the download guard, so the buttons work again.
				bDownloadProcess = false;
				AlertBuild();
			}
			else if (responseCode == Consts.ResponseCode.RESULT_ERROR)
			{
				// ERROR also sends 0901 with the recorded target.
				requestTOS0901(mgz_id, book_id, store_key);
			}
			else if (responseCode == Consts.ResponseCode.RESULT_USER_CANCELED)
			{
			}
		}
		
		/**
		 * Restore responses are ignored.
		 */
		@Override
		public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request, Consts.ResponseCode responseCode)
		{
		}
    }

	/**
	 * diff is the content bottom minus the viewport bottom; 0 means the end is reached. Example:
	 * content bottom 3000, height 800 and scrollY 2200 give 0 and ask for the next page.
	 */
	@Override
	public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy)
	{
		// The last child of the scroll view is the content whose bottom is measured.
		View view = scrollView.getChildAt(scrollView.getChildCount() - 1);
         diff = (view.getBottom() - (scrollView.getHeight() + scrollView.getScrollY()));
         
         Log.d(TAG, "onScrollChanged diff  bReload:"+bReload+" bTouch: "+bTouch);
         Log.d(TAG, "onScrollChanged  diff :" + diff);
         
         if (diff == 0)
         {
        	 Log.d(TAG, " onScrollChanged  reloadBookList call..");
        	 reloadBookList();
         }
	}
	
	/**
	 * Loads one more page only while pages remain and both bReload and bTouch are set. Clearing
	 * bReload first keeps repeated scroll events from sending several requests.
	 */
	private void reloadBookList()
	{
		if(iCurrentPageNo < iTotalPageNo )
     	{
			Log.d(TAG, "reloadBookList bReload:"+bReload+" bTouch: "+bTouch);
         	if (bReload && bTouch)
         	{
         		Log.d(TAG, "[reloadBookList reload data....:]");
     		    bReload = false;

     		    showWaitPgd();
         		// Direction 1 makes requestTOS0403 advance the page number before CP is sent.
         		requestTOS0403(sMgzId, 1);
         		
         		iCurrentPageNo++;
         		sendScroll();
         	}
     	}
	}
    
	/**
	 * After a 10 ms pause on a worker thread, it posts back to the calling thread to scroll to the
	 * bottom, re-arm bReload and reset bTouch, so another finger lift is needed before the next
	 * page.
	 */
	private void sendScroll()
	{
        // The handler is created on the calling thread, so the posted runnable runs there.
        final Handler handler = new Handler();

        new Thread(new Runnable() 
        {
            @Override
            public void run() 
            {
                try
                {
                	Thread.sleep(10L);
                }
				catch (InterruptedException e)
				{
				}

                // Views are touched only inside this posted runnable, not on the worker thread.
                handler.post(new Runnable() 
                {
                    @Override
                    public void run() 
                    {
                        try
                        {
		                    // Scrolling to the bottom keeps the end of the list in view while the
		                    // next page loads.
		                    scrollView.fullScroll(View.FOCUS_DOWN);
		                    bReload = true;
		                    bTouch = false;
                        }catch(IllegalArgumentException e)
                        {}
                        catch (Exception e)
						{
						}
                    }
                });

            }
        }).start();
	}
}
