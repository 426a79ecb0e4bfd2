/*
 * Shows the magazines of one category as a grid of covers, with an optional banner strip above it.
 * onCreate checks that app data is loaded and reads the service and category codes from the
 * intent. It then builds a Handler for download results, decoded covers and server replies, sets
 * up the views, and registers a receiver for connectivity and low-storage broadcasts. requestData,
 * called from onChangeStatusNetwork, either uses category data already in TOSData or sends request
 * "0401"; receiveTOS0401 stores that reply. loadCategory then refills arrMagazine and starts cover
 * loading, and decoded covers land in hashImage keyed by cover path. exitActivity tears everything
 * down and recycles the bitmaps.
 */
package com.solletia.tapzinp;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.solletia.common.BannerViewer;
import com.solletia.common.BaseActivity;
import com.solletia.common.PageStatusLayout;
import com.solletia.common.TapzinHelper;
import com.solletia.common.UiHelper;
import com.solletia.constants.C;
import com.solletia.constants.Log;
import com.solletia.data.BannerInfo;
import com.solletia.data.CategoryEntry;
import com.solletia.data.CategoryTab;
import com.solletia.data.ImageCoverInfo;
import com.solletia.data.ImageTaskInfo;
import com.solletia.data.JSONBean;
import com.solletia.data.MagazineInfo;
import com.solletia.data.PreDownloadBnrInfo;
import com.solletia.data.TOSData;
import com.solletia.http.TapzinReceiver;
import com.solletia.menu.TapzinNoticeActivity;
import com.solletia.utils.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class CategoryMgzAllListActivity extends BaseActivity {

	/**
	 * Also sent as the last argument of the request bean built in requestTOS0401.
	 */
	private final String TAG = CategoryMgzAllListActivity.class.getSimpleName();
	/**
	 * True after onCreate and after every onPause, so onResume runs tracking, restarts banner
	 * rolling and reloads on-disk covers once per return to the screen.
	 */
	private boolean bRefresh;
	
	private TapzinReceiver receiver;
	private IntentFilter filter;
	
	private Button btnNetwork;
	
	/**
	 * Path of the last cover queued by loadingCoverImages, or empty if none was queued; the
	 * handler compares decoded results against it to log the end of a loading pass.
	 */
	private String sLastImage = "";
	
	private String sServiceCd = "";
	private String sCategoryCd = "";
	private String sCategoryName = "";
	
	/**
	 * recalculateColumnCnt sets this to 1 only for a phone in portrait, and to 2 in every other
	 * case.
	 */
	public int iColNum = 2;
	private GridView list;
	
	public Handler handler;
	private ArrayList<MagazineInfo> arrMagazine = new ArrayList<MagazineInfo>();
	private CategoryMgz_Adapter adapter;
	/**
	 * Cover path to decoded drawable; becomes null after clearMagazineDrawable(true), so every
	 * user checks it first.
	 */
	public HashMap<String, BitmapDrawable> hashImage = new HashMap<String, BitmapDrawable>();
	
	private ArrayList<BannerInfo> arrBanner; // 전체 기사 배너
	
	// Request More
	private boolean bRequestMore = false;
	
	/**
	 * True once the category list is loaded, from cache or server; requestData branches on it, and
	 * refresh clears it to force a new request.
	 */
	private boolean bStepTOS0401 = false;
	
	private boolean bError = false;
	
	private RelativeLayout layoutBannerContainer;
	private LinearLayout layoutBanner;
	
	private BannerViewer bannerViewer;
	
	private PageStatusLayout layoutPageMark;
	
	private final String CONNECTIVITY_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";
	private final String ACTION_DEVICE_STORAGE_LOW = "android.intent.action.DEVICE_STORAGE_LOW";
	
	
	/**
	 * Two failure cases: neither helper initialised, which starts app initialisation; or
	 * initialised while TOSData holds one entry or fewer. Both set bError.
	 */
	private void checkAppInit(){
		if(!TapzinHelper.bInit && !UiHelper.bInit){
			bError = true;
			((TapzinApps)this.getApplication()).initTapzin(this);
        }
		else if (TOSData.size() <= 1) {
			/* 데이터가 제대로 로딩되지 않은 상태 */
			bError = true;
		}
	}
	
	@Override
    public void onCreate (Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
        setContentView(R.layout.category_mgz_all_list);
        
        checkAppInit();
        // On error the activity leaves before handler, views and receiver exist, so those fields
        // stay null; onDestroy's null check on receiver covers this path.
        if(bError){
        	menuHome();
        	finish();
        }
        else{
			Intent intent = getIntent();
			
			UiHelper.initTracker(this);
			UiHelper.addActivity("CategoryMgzAllListActivity");
			
			bRefresh = true;
			
			sServiceCd  = UiHelper.checkEmpty(intent.getStringExtra("KEY.SERVICE_CD"));
			sCategoryCd = UiHelper.checkEmpty(intent.getStringExtra("KEY.CATEGORY_CD"));
			sInitWebLink = UiHelper.checkEmpty(intent.getStringExtra("KEY.URL"));
			sFrom 		= UiHelper.checkEmpty(intent.getStringExtra("KEY.FROM"));
			
			// Only a service code given: falls back to entry 0 of that service's tab. For example,
			// an intent with KEY.SERVICE_CD alone gets the first category's code and name.
			if(sServiceCd.length() != 0 && sCategoryCd.length() == 0){
				CategoryTab serviceObj = TOSData.get(sServiceCd);
				if(serviceObj != null){
					CategoryEntry categoryDefault = serviceObj.get(0);
					if(categoryDefault != null){
						sCategoryCd = categoryDefault.getCode();
						sCategoryName = categoryDefault.getName();
					}
				}
			}
			
			handler = new Handler(){
				public void handleMessage(Message msg) 
				{	
					// exitActivity sets bDestroy; late messages are dropped because arrMagazine
					// and hashImage may already be null.
					if(bDestroy) return;
					
					// A finished download is handed to loadingImage, which queues decoding unless
					// the cover is already in hashImage.
					if(msg.what == C.RET_DOWNLOAD ){
						if( msg.arg1 == C.DOWNLOAD_SUCCESS){ // LOAD SUCCESS
							MagazineInfo magazineObj = (MagazineInfo) msg.obj;
							if(magazineObj == null) return;
							
							loadingImage(magazineObj);
							
						}//if LOAD SUCCESS
					}
					else if (msg.what == C.RET_IMAGE_TASK){
						// A decoded cover is stored under its path and the grid is redrawn.
						ImageCoverInfo retObj = (ImageCoverInfo)msg.obj;
						
						BitmapDrawable bmp = retObj.drawable;
						if(hashImage != null){
							hashImage.put(retObj.sCoverPath, bmp);
							adapter.notifyDataSetChanged();
							
							if(sLastImage.equals(retObj.sCoverPath)){
								FileUtil.checkTime("----------------> ImageLoading end..");
							}
						}
					}
					else if (msg.what == C.RET_CMD) {
						JSONBean result = (JSONBean) msg.obj;
						if (result == null) return;
						
						// arg1 of 1: spinner hidden and any pending "more" flag cleared. Statuses
						// 500, 900, 901, ERROR and TIMEOUT mark a server error and show an alert.
						// Status 204 with an invalid session re-sends login request 0201 with the
						// stored credentials and the original result.
						if( msg.arg1 == 1 ){
							
							UiHelper.checkEmpty(result.xMsg);
							
							hideSpinner();
							
							if(bRequestMore) 
								bRequestMore = false;
							
							
							if( result.xStatus.equals("500") ||
								result.xStatus.equals("900") ||
								result.xStatus.equals("901") ||
								result.xStatus.equals("ERROR") ){
								
								bServerError = true;
								
								String sMsg = getResources().getString(R.string.MSG_NETWORK_SERVER_DISCONN);
								alert(sMsg);
								
							} else if( result.xStatus.equals("TIMEOUT") ){
								
								bServerError = true;
								String sMsg = getResources().getString(R.string.MSG_NETWORK_TIMEOUT);
								alert(sMsg);
								
							}else if(result.xStatus.equals("204")) {
								
								if(UiHelper.iLoginType == C.USER_INVALID_SESSION){
									requestTOS0201(handler, UiHelper.sEmail, UiHelper.sPasswd, result.xTos, result);
								}	
								
							}
						} else {

							// Any other arg1: setRetryTOS is reset with an empty value, and a
							// reply to request 0401 is parsed into its category.
							setRetryTOS("", null);
							
							if(result.xTos.equals("0401"))
								receiveTOS0401(result);
						}
						
					} 					
					
				} //handleMessage
		    };  //Handler
		    
			initComponents();
			
			receiver = new TapzinReceiver(this);
			
			filter = new IntentFilter();
		    filter.addAction(CONNECTIVITY_CHANGE);
		    filter.addAction(ACTION_DEVICE_STORAGE_LOW);
		     
		    // Registered only on the non-error path; onDestroy unregisters it once and nulls it.
		    registerReceiver(receiver, filter);
		    
			checkMemory();
			
        }
	} 
	
	
	/**
	 * On the first call arrBanner is still null, so initBanner just hides the banner container;
	 * the banner is built later from onWindowFocusChanged or loadCategory.
	 */
	private void initComponents(){
		btnNetwork = (Button)findViewById(R.id.btnNetwork );
		
		actionBarHelper = createActionBarHelper();
		actionBarHelper.init();
		
		layoutBannerContainer = (RelativeLayout)findViewById(R.id.layoutBannerContainer);
		
		initBanner();
	    
	    adapter = new CategoryMgz_Adapter(this, R.layout.category_mgz_all_list_item, arrMagazine);
	    
	    list = (GridView) findViewById(R.id.listMagazine);
	    list.setAdapter(adapter);
	    list.setNumColumns(iColNum);
	    
	    // Magazine Cover Image: Click Event
		list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> av, View v, int position,long id) {
				
				// Ignores taps after exitActivity nulled the list, and positions past its end.
				if(arrMagazine == null || position >= arrMagazine.size() ) return;
				
				
				if(  getNetworkState() == C.NETWORKSTATE_NO) { //네트워크 종료 
					String sMsg = getResources().getString(R.string.NetWorkStateNoMsg);
					((TapzinApps)getApplication()).displayToast(CategoryMgzAllListActivity.this, sMsg, true);
				}else{
					
					MagazineInfo magazineObj = arrMagazine.get(position);
					
					if(magazineObj.BOOKID == null || magazineObj.BOOKID.length() == 0) return ;
					Intent intent = new Intent(CategoryMgzAllListActivity.this, BookListActivity.class);	
	        		intent.putExtra("KEY.MGZNM", magazineObj.MGZNM);// Magazine Name
	                intent.putExtra("KEY.MGZID", magazineObj.MGZID);// Magazine ID
	                // Sends the magazine service code from resources, whereas showBookList sends
	                // this screen's own service and category codes.
	                intent.putExtra("KEY.SERVICE_CD", getResources().getString(R.string.SERVICE_CODE_MAGAZINE));
	                startActivity(intent);
				}
				
			}
		});
		
		
			
	}
	
	
	// 메뉴생성 
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add("SEARCH")
        .setIcon(R.drawable.selector_icon_search)
        .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS|MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		
		menu.add("REFRESH")
        .setIcon(R.drawable.refresh)
        .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);	
		return true;
	}

	/**
	 * Items are told apart by title; REFRESH and SEARCH are the two added in onCreateOptionsMenu,
	 * and any other item acts like back and returns false.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		
		String sMenu = item.getTitle().toString();
		if (sMenu.equalsIgnoreCase("REFRESH")) {
			refresh();
		} else if (sMenu.equalsIgnoreCase("SEARCH")) {
			Toast.makeText(this, "Search", Toast.LENGTH_SHORT).show();
		} else {
			onBackPressed();
			return false;
			}
		
		return true;
	
	}
	
	
	private void displayNetworkNotConnected(){
		String sMsg = getResources().getString(R.string.NetWorkStateNoMsg);
		int iMarginY = getResources().getDimensionPixelSize(R.dimen.h_common_title);
		int iMarginX = getResources().getDimensionPixelSize(R.dimen.m_gap10);
		((TapzinApps)getApplication()).displayToastUserPosition(CategoryMgzAllListActivity.this, sMsg, iMarginX, iMarginY);
	}
	
	//OPTION MENU => REFRESH 
	public void refresh(){
		
		// Offline only shows a toast. When allowRefresh refuses, the delay toast is shown and the
		// steps below still run.
		if(	getNetworkState() == C.NETWORKSTATE_NO) { //네트워크 종료 
			displayNetworkNotConnected();
		}else{
			
			boolean bAllow = allowRefresh();
			if(!bAllow) {
				int iMarginY = getResources().getDimensionPixelSize(R.dimen.h_common_title);
				int iMarginX = getResources().getDimensionPixelSize(R.dimen.m_gap10);
				String sMsg = getResources().getString(R.string.MSG_NETWORK_RELOAD_DELAY);
				((TapzinApps)getApplication()).displayToastUserPosition(CategoryMgzAllListActivity.this, sMsg, iMarginX, iMarginY);
			}
			
			UiHelper.addDebug("===REFRESH===","","====REFRESH-CTG-ALL_LIST====");
			
			// The pending job is cancelled and the service stopped before the new request; passing
			// true to requestTOS0401 skips its cached-data shortcut.
			UiHelper.getJSONWebService().requestCancelJob();
			UiHelper.getJSONWebService().setRun(false);
			
			lRefreshTime = System.currentTimeMillis();
			bStepTOS0401 = false;
			requestTOS0401(sCategoryCd, true);
			
		}
	}
	
	public void onWindowFocusChanged(boolean hasFocus){
		getDeviceSize();

		// Builds the banner only after the list is loaded and banners exist; initBanner returns at
		// once if a viewer already exists.
		if(bStepTOS0401 && arrBanner != null && arrBanner.size() > 0) {
			initBanner();
		}		
	
		// Orientation comes from comparing screen sides: 1280x800 gives landscape, and equal sides
		// give portrait.
		if(iScreenWidth > iScreenHeight) orientation = Configuration.ORIENTATION_LANDSCAPE;
		else							 orientation = Configuration.ORIENTATION_PORTRAIT;
		
		setActionBar(sCategoryName);

		super.onWindowFocusChanged(hasFocus);
	}
	
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		getDeviceSize();
		recalculateColumnCnt();
		
		setActionBar(sCategoryName);
	}
	
	private void recalculateColumnCnt(){
		boolean bTablet = UiHelper.isTablet(this);
		
		if (orientation == Configuration.ORIENTATION_PORTRAIT){
			if(bTablet) iColNum = 2;
			else 		iColNum = 1;
		}else{
			if(bTablet) iColNum = 2;
			else 		iColNum = 2;
		}
		
		if(list != null){
			list.setNumColumns(iColNum);
		}
	}
	
	
	/**
	 * With type "TAP_NOTI" the notice screen opens, taking the URL if one is present. With a URL
	 * and type "VIEW" the browser opens. With a URL and any other type this activity restarts with
	 * NEW_TASK|CLEAR_TOP and the non-empty extras. Without a URL and not TAP_NOTI, nothing
	 * happens.
	 */
	public void onNewIntent(Intent intent){
		
		super.onNewIntent(intent);
		
		sGCMType = UiHelper.checkEmpty(intent.getStringExtra("getbtn"));
        sInitUCTGID = UiHelper.checkEmpty(intent.getStringExtra("KEY.SERVICE_CD"));
        sInitCTGID = UiHelper.checkEmpty(intent.getStringExtra("KEY.CATEGORY_CD"));
        sInitWebLink = UiHelper.checkEmpty(intent.getStringExtra("KEY.URL"));
        
        if(sGCMType.equals("TAP_NOTI")){
        	
        	Intent intentNoti = new Intent(this, TapzinNoticeActivity.class);
        	if (!UiHelper.isEmpty(sInitWebLink))	
				intentNoti.putExtra("KEY.URL", sInitWebLink);
        	startActivity(intentNoti);
        	sInitWebLink="";
        	
    	}else if (!UiHelper.isEmpty(sInitWebLink)) {
			if (sGCMType.equals("VIEW")) {
				openBrowser(sInitWebLink, sBrowserType);
				sInitWebLink = "";
			} else {
				Intent intentS = new Intent(this, CategoryMgzAllListActivity.class);
		        intentS.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		        
		        if( sGCMType.length()    >0) intentS.putExtra("getbtn", sGCMType);
		        if( sInitUCTGID.length() >0) intentS.putExtra("KEY.SERVICE_CD", sInitUCTGID);
		        if( sInitCTGID.length()  >0) intentS.putExtra("KEY.CATEGORY_CD", sInitCTGID);
		        if( sInitWebLink.length()>0) intentS.putExtra("KEY.URL", sInitWebLink);

		        
		        // Torn down first, so this instance's bitmaps are recycled and its handler muted
		        // before the new instance starts.
		        exitActivity();
		        startActivity(intentS);
		        
		        finish();
		        
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		TapzinHelper.bShowPdf = false;
		
		if(bRefresh){
			bRefresh = false;
			
			trackThis();
			
			if(bannerViewer != null) bannerViewer.startRolling();
			
			// false: only covers already on disk are decoded; nothing is downloaded on resume.
			loadingCoverImages(false);
			
		}
	
		getDeviceSize();
	
		// Banner height is derived from the device width that getDeviceSize just updated.
		iBannerH = UiHelper.getBannerHeight(iDeviceWidth);
		
		recalculateColumnCnt();
		setActionBar(sCategoryName);
		
	}
	
	
	/**
	 * First step: requestTOS0401 without refresh. Cached data goes straight to loadCategory;
	 * otherwise the server reply arrives via the handler and receiveTOS0401. checkAdFile runs on
	 * this step either way. Later calls reload covers with downloads and ask the banner viewer to
	 * reload its images.
	 */
	private void requestData(){
		UiHelper.addDebug("    ", "", "CategoryMgzAllListActivity[requestData] bStepTOS0401="+bStepTOS0401);
		
		if(!bStepTOS0401){
			boolean bExistData = requestTOS0401(sCategoryCd, false);
			if(bExistData){
				bStepTOS0401 = true;
				loadCategory(sServiceCd, sCategoryCd);
			}	
			checkAdFile();
		}else{
			
			loadingCoverImages(true);
			
			if(bannerViewer != null) {
				bannerViewer.requestImageLoading();
			}
		}
		
	}
	
	
	public void onChangeStatusNetwork(boolean bConnected) {
		
		UiHelper.addDebug("    ", "", "CategoryMgzAllListActivity[ onChangeStatusNetwork  { bConnected="+bConnected);
		
		bReceiver = bConnected;
		Log.e("NET_RECEIVER", "CategoryMgzAllListActivity:onChangeStatusNetwork  { bConnected="+bConnected);
		
		// Disconnected while the network state reads BT still counts as connected, and no message
		// is shown.
		if (!bConnected) {
			if(getNetworkState() == C.NETWORKSTATE_BT){
				bReceiver = true;
			}else{
				setNetworkMsg( true, getResources().getString(R.string.MSG_NETWORK_DISCONN) );
			}
		} else {
			setNetworkMsg( false, "" );
		}
		
		// Runs on every status change; while bReceiver is false, requestTOS0401 sends nothing.
		requestData();
		
	}
	
	public void onPause() {
		super.onPause();
		
		hideSpinner();
		bRefresh = true;
		if(bannerViewer != null) bannerViewer.stopRolling();
		
	}
	
	public void onDestroy(){
		super.onDestroy();
	
		if(receiver != null) {
			unregisterReceiver(receiver);
			receiver = null;
		}
	}
	
	public void onBackPressed()
	{
		 exitActivity();
		 finish();
	};
	
	
	
	@SuppressLint("NewApi")
	private void checkAdFile(){
		// Builds the set of expected ad files from the pre-download banner list (image from sUrlH,
		// video from sUrl). Every plain file in the ad folder that is not in the set is deleted.
		int iCnt = (TOSData.arrPreDownBnr   == null ? 0 : TOSData.arrPreDownBnr.size());
		String sPath = FileUtil.getAdPath();
		
		HashMap<Integer, String> hashAd = new HashMap<Integer, String>();
		
		Integer index = 0;
		for(int i=0;i<iCnt;i++){
			PreDownloadBnrInfo info = TOSData.arrPreDownBnr.get(i);
			
			String sImgFile = FileUtil.getFileNameFromURL(info.sUrlH);
			String sVideoFile = FileUtil.getFileNameFromURL(info.sUrl);
			
			// Keys advance in pairs: entry 0 uses keys 0 and 1, entry 1 uses 2 and 3. Only
			// containsValue is consulted, so keys just need to be distinct.
			Integer nextIndex = index + 1;
			hashAd.put(index, sPath+sImgFile);
			index = nextIndex + 1;
			hashAd.put(nextIndex, sPath+sVideoFile);
		}
		
		
		File file = new File(sPath);
		if(file == null) return ;
		File[] childFileList = file.listFiles();
		if(childFileList == null) return ;
		
		for(File childFile : childFileList){
		    if(childFile.isDirectory()) continue;
		    else {
		    	
		    	String sName = childFile.getAbsolutePath();

		    	// Matches by exact string against sPath plus file name.
		    	boolean bExist = hashAd.containsValue(sName);
		    	if(!bExist && childFile != null) childFile.delete();
		    }
		}
		
		hashAd.clear();
		
	}
	
	/**
	 * bDestroy is set first so the handler drops later messages; the adapter is detached before
	 * recycling so the grid no longer draws the bitmaps recycled below.
	 */
	public void exitActivity(){
		checkMemory();
		bDestroy = true;
		
		if(list != null) list.setAdapter(null);
		
		if(arrMagazine != null){
			arrMagazine.clear();
			arrMagazine = null;
		}
		
		if(adapter != null){
			adapter.arrMagazine = null;
		}
		
		clearMagazineDrawable(true);
		destroyBanner();
		TapzinHelper.bShowPdf = false;
		checkMemory();
		
		UiHelper.removeActivity("CategoryMgzAllListActivity");
	}
	
	
	/**
	 * initBanner runs before arrBanner is replaced, so it sees the previous banner list.
	 */
	private void loadCategory(String sServiceCode, String sCategoryCode){
		
		initBanner();
		
		sServiceCd = sServiceCode;
		sCategoryCd = sCategoryCode;
		
		arrMagazine.clear();
		
		CategoryTab categoryObj = TOSData.get(sServiceCd);
		// Missing or empty service tab leaves the grid cleared.
		if(categoryObj == null || categoryObj.getCategoryCount() == 0) return;
		
		CategoryEntry entry = categoryObj.get(sCategoryCd);
		
		String sCategoryName = "";
		if(entry != null) {
			sCategoryName = entry.getName();
			this.sCategoryName = sCategoryName;
			// The entry fills arrMagazine in place, and its banners become arrBanner.
			entry.getMagazines(arrMagazine);
			
			arrBanner = entry.getBanners();
		}
			
		setActionBar(sCategoryName);	
		setTitle(sCategoryName);
		
		if(arrMagazine != null && arrMagazine.size() > 0){
			bStepTOS0401 = true;
			int iModCnt = arrMagazine.size()%15;
		}
		
		loadingCoverImages(true);
		
	}
	
	/**
	 * The cover path is the book folder plus the file name of the SPATH URL. Covers already in
	 * hashImage are skipped, covers on disk are queued for decoding under "Category_"+code, and
	 * missing covers are downloaded only when bDownload is true.
	 */
	private void loadingCoverImages(boolean bDownload){
		
		if(arrMagazine == null || arrMagazine.size() == 0) return;
		
		FileUtil.checkTime("--------------loadingCoverImages] start");
		
		String sLastImagePath = "";
		
		for( MagazineInfo info : arrMagazine ) {
			
			String sPath = FileUtil.getBookPath(info.MGZID, info.BOOKID);
			String sFile = FileUtil.getFileNameFromURL(info.SPATH);
			String sCoverPath = sPath + sFile;
			
			if (hashImage != null && hashImage.containsKey(sCoverPath) == false ) {
				
				boolean bExist = FileUtil.exist(sCoverPath);
				if(bExist)
				{
					String sName = "Category_"+sCategoryCd;
					
					ImageTaskInfo task = new ImageTaskInfo(sCoverPath, handler, sName, ImageTaskInfo.TYPE_SMALL_COVER, 0);
					UiHelper.addLoadingImage(this, handler, sName, task);
					
					sLastImagePath = sCoverPath;
				}
				else{
					if(bDownload) downloadFile(handler, info, false, 0);
				}
				
			}
			
		}//for
		
		sLastImage = sLastImagePath;
		FileUtil.checkTime("--------------loadingCoverImages] end");
		
	}
	
	
	
	/**
	 * Recycles every cached bitmap and empties the map; with bDestory true it also nulls the map
	 * and adapter, which the handler and loaders then skip.
	 */
	public void clearMagazineDrawable(boolean bDestory){
		if(hashImage == null) return ;
		
		Iterator<String> iter = hashImage.keySet().iterator();
		while (iter.hasNext()) {

			String sCoverPath = iter.next();
			
			if (sCoverPath != null) {
				BitmapDrawable drawable = hashImage.get(sCoverPath);
				if (drawable != null){
					Bitmap bmpBg = drawable.getBitmap();
					if(bmpBg!=null) bmpBg.recycle();
				}
			}
		}
		
		hashImage.clear();
		if(bDestory){
			hashImage = null;
			adapter = null;
		}
	}
	
	 /**
	 * Returns true if the category already holds magazines and bRefresh is false;
	 * otherwise requests the magazine list of the category from the server.
	 */
	private boolean requestTOS0401(String sCategoryCode, boolean bRefresh){
		
		// False covers three cases: unknown category; offline, where nothing is sent; or a request
		// sent, whose reply comes back through the handler.
		boolean bExistData = false;
		
		// Check Category
		CategoryEntry category = TOSData.getCategoryEntry(sServiceCd, sCategoryCode);
		if(category != null){
			if(!bRefresh && category != null && category.size() > 0)
			{	
				bExistData = true;
			}else{
				
				if(bReceiver){
					showWaitPgd();
					
					String sXHead = UiHelper.getXHeader(this);
		            // The request bean holds the header, version "2.0", request code "0401" and
		            // TAG, plus the category id as CTGRY_ID.
		            JSONBean param = new JSONBean(sXHead, "2.0", "0401", TAG);
		            param.addParam("CTGRY_ID", sCategoryCode);
		            UiHelper.getJSONWebService().request(param, handler);
		            UiHelper.addDebug("REQ", "C.TOS0301","->CategoryMgzAllListActivity/cd="+sCategoryCode);
				}
				
			}
		}
		
		return bExistData;
		
	}
	
	
	/**
	 * The category code comes from the reply, not from this screen's field. The entry is cleared
	 * and flagged complete before its magazines are re-added, then loadCategory switches to that
	 * code; an empty LT leaves an empty grid.
	 */
	private void receiveTOS0401(JSONBean result){
		JSONObject obj =  UiHelper.getJSONObject( result.jsonResult);
		String sCategoryCode = UiHelper.getJSONString(obj, "CTGRY_ID");
		
		// add Magazine
		JSONArray arrLT = UiHelper.getJSONArray(obj, "LT");
		int iCnt = ( arrLT == null ? 0 : arrLT.length());
		
		UiHelper.addDebug("-->", "C.TOS0401","->CategoryMgzAllListActivity/ [cd="+sCategoryCode +"]"+ " cnt="+iCnt);
		
		CategoryEntry category = TOSData.getCategoryEntry(sServiceCd, sCategoryCode);
		category.clear();
		category.bReceiveComplete = true;
		 
		for(int i=0; i<iCnt; i++) {
    		JSONObject objMgz = UiHelper.getJSONObject(arrLT, i);
    		TOSData.addMagazine(sServiceCd, sCategoryCode, objMgz);
    	}
    	
    	FileUtil.checkTime("before] loadCategory");
		loadCategory(sServiceCd, sCategoryCode);
		FileUtil.checkTime("after] loadCategory");
    	
		hideWaitPgd();
		bStepTOS0401 = true;
	}
	
	// Banner
	private void initBanner(){
		
		// Built at most once per viewer; hidden when there are no banners or no category code.
		if(bannerViewer != null) return;
		
		if(layoutBanner == null){
			layoutBanner = (LinearLayout)findViewById(R.id.layoutBanner);
		}

		
		if(arrBanner == null || arrBanner.size() == 0 || UiHelper.isEmpty(sCategoryCd)) {	
			if(layoutBannerContainer != null) layoutBannerContainer.setVisibility(View.GONE);
		} 
			
		else {
			
			layoutBannerContainer.setVisibility(View.VISIBLE);
			
			int iBannerW = iDeviceWidth;
			LinearLayout.LayoutParams params;
			LinearLayout.LayoutParams params2;
			
			int iBnrCnt = arrBanner.size(); 
			for(int i=0;i<iBnrCnt;i++){
				BannerInfo info = arrBanner.get(i);
				
				// Every banner gets the same local folder, derived from "ctg" and the category
				// code.
				String  sLocalPath = FileUtil.getBannerPath("ctg", sCategoryCd);		
		
				info.sLocalPath = sLocalPath;
				arrBanner.set(i, info);
			}
			
			int iInit = 2;
			
			// More than two banners: viewer sized from the full device and MATCH_PARENT width; one
			// or two: width fixed to the screen width.
			if(iBnrCnt > iInit){		
				
				bannerViewer = new BannerViewer(this, arrBanner,
						 iDeviceWidth, iDeviceHeight, iBannerW, iBannerH, true, true );
				
				params =  new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, iBannerH );
			
			}else {
				
				bannerViewer = new BannerViewer(this, arrBanner,
						iBannerW, iBannerW, iBannerW, iBannerH, false, true );
			
				params = new LinearLayout.LayoutParams( iScreenWidth, iBannerH );
				
			}
			
			// The container height is pinned to iBannerH.
			params2 = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, iBannerH );
			params.setMargins(0,0,0,0);
			params.weight = 0;
			bannerViewer.setLayoutParams(params);
			
			bannerViewer.setBackgroundColor( Color.TRANSPARENT );
			
			layoutBanner.addView(bannerViewer);		
			layoutBannerContainer.setLayoutParams(params2);
			
			setPageNoAdapter();	
		}	
		
	}
	
	
	/**
	 * Page marks are cleared on reuse, hidden when there are no banners, and linked to the viewer
	 * only for two or more.
	 */
	private void setPageNoAdapter(){
		int iCnt = arrBanner.size();
		
		if(layoutPageMark == null){
			layoutPageMark = (PageStatusLayout)findViewById(R.id.layoutPageMark);
			layoutPageMark.setPadding(0,0,0,0);
			layoutPageMark.setGravity(Gravity.CENTER);	
		}else{
			layoutPageMark.removeAllViews();
		}
		
		if(iCnt==0) layoutPageMark.setVisibility(View.GONE);
		if(iCnt >= 2) bannerViewer.setPageStatusLayout(layoutPageMark);
		
	}
	
	
	private void destroyBanner(){
		if(bannerViewer != null) bannerViewer.destroy();
	}
	
	
	/**
	 * Open PDF Viewer
	 * @param sMGZID
	 * @param sBOOKID
	 */
	public void linkPdf(String sMGZID, String sBOOKID, int iPageNo, String sWebUrl, String sBrowserType){
	
		// Page numbers become zero-based (page 1 becomes 0). A book the user already holds opens
		// the local PDF; any other book, or an empty book id, opens the magazine screen. An empty
		// magazine id does nothing.
		if(sMGZID.length()>0){
			if(sBOOKID.length()>0){
				boolean bExistMyDoc = TOSData.existMyDocument( sMGZID, sBOOKID );
				if( bExistMyDoc )
					this.showMyDocPdf(sMGZID, sBOOKID, iPageNo-1, sWebUrl, sBrowserType);
				else
					this.openMagazineActivity(sMGZID, sBOOKID, iPageNo-1, sWebUrl, sBrowserType);
			}else{
				this.openMagazineActivity(sMGZID, sBOOKID, iPageNo-1, sWebUrl, sBrowserType);
			}
		}
	}
	
	
    /********************************************************************
	*
	*   GA 
	*
	********************************************************************/ 
    
    private void trackThis(){
	   	// Skipped without a tracker or category code; the view name is the resource prefix plus
	   	// the code, and all exceptions are swallowed so analytics cannot stop onResume.
	   	try
	   	{	       
	       if(UiHelper.tracker != null) {
	    	   
	    	   if(UiHelper.isEmpty(sCategoryCd)) return;
	    	   
	    	   String sTemp = getResources().getString(R.string.GOOGLE_ANALYTICS_TAPZIN_CATEGORY);
	    	   String sName = sTemp + sCategoryCd;
	    	   
	    	   EasyTracker.getInstance().activityStart(this);
	    	   UiHelper.tracker.sendView(sName);
			}
	   	}
	   	catch(NullPointerException e) { }
	   	catch(Exception e) { }
    }
    
    
    /**
     * Same routing as a grid tap, but forwards this screen's service and category codes.
     */
    public void showBookList(MagazineInfo magazineObj){
		
		 if(getNetworkState() == C.NETWORKSTATE_NO) { //네트워크 종료 
        	String sMsg = getResources().getString(R.string.NetWorkStateNoMsg);
			((TapzinApps)getApplication()).displayToast(this, sMsg, true);
			
        }else{
    
	        if(magazineObj.BOOKID == null || magazineObj.BOOKID.length() == 0) return ;
	        
	        Intent intent = new Intent(this, BookListActivity.class);	
	        
      		intent.putExtra("KEY.MGZNM", magazineObj.MGZNM); 			// Magazine Name
            intent.putExtra("KEY.MGZID", magazineObj.MGZID); // Magazine ID
            intent.putExtra("KEY.SERVICE_CD", sServiceCd);
            intent.putExtra("KEY.CATEGORY_CD", sCategoryCd);
          
            startActivity(intent); 
        }
	}
	
	/**
	 * Returns true only when a decode task was queued; false after teardown or when the cover is
	 * already decoded.
	 */
	public boolean loadingImage(MagazineInfo magazineObj){
		
		boolean bLoading = false;
		
		if(arrMagazine == null ) return bLoading;
		if(hashImage == null) return bLoading;
		
		String sPath = FileUtil.getBookPath(magazineObj.MGZID, magazineObj.BOOKID);
		String sFile = FileUtil.getFileNameFromURL(magazineObj.SPATH);
		String sCoverPath = sPath+sFile;
		
		if(hashImage.containsKey(sCoverPath)) return bLoading;
		
		String sName = "Category_"+sCategoryCd;
		
		ImageTaskInfo task = new ImageTaskInfo(sCoverPath, handler, sName, ImageTaskInfo.TYPE_SMALL_COVER, 0);
		UiHelper.addLoadingImage(this, handler, sName, task);
		
		bLoading = true;
		
		return bLoading;
	}
	
	/**
	 * An empty message with bShow false hides the network bar; a missing button is ignored.
	 */
	public void setNetworkMsg(boolean bShow, String sMsg){
		if(btnNetwork != null){
			btnNetwork.setText(sMsg);
			if(bShow) btnNetwork.setVisibility(View.VISIBLE);
			else  	  btnNetwork.setVisibility(View.GONE);	
		}
	}
	
}//class
