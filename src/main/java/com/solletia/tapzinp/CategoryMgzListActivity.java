/*
 * Shows the magazines of one category as a grid or a list of cover images, with an optional banner
 * strip above them. The category's magazines come from the shared TOSData cache or from a "0401"
 * request whose reply reaches the Handler built in onCreate. reloadMultiData groups magazines into
 * rows, createMagazineLayout builds views for them, and loadingCoverImages fills those views. Each
 * cover view is registered in hashCoverView under its local file path. Decoded or downloaded
 * images come back through the Handler keyed by that same path, are cached in hashImage and are
 * set on the matching view. Network changes drive requestData, and exitActivity releases the
 * lists, bitmaps and banner before the activity is replaced.
 */
package com.solletia.tapzinp;

import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;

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
import com.solletia.data.MultiMagazineInfo;
import com.solletia.data.PreDownloadBnrInfo;
import com.solletia.data.TOSData;
import com.solletia.http.TapzinReceiver;
import com.solletia.menu.TapzinNoticeActivity;
import com.solletia.smartobject.SmartUrl;
import com.solletia.utils.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class CategoryMgzListActivity extends BaseActivity {
	/**
	 * Tag used for every log line written by this activity.
	 */
	private final String TAG = "CategoryMgzListActivity";
	/**
	 * What value the Handler reads to rebuild the layout after the grid/list toggle; the value is
	 * chosen by this activity, not by C.
	 */
	private final static int CHANGE_VIEW_MODE = 100;
	/**
	 * Download type tags passed to downloadFile and read back from msg.arg2 on C.RET_DOWNLOAD, so
	 * the Handler knows which image a finished download belongs to; ID_BG_ICON replies carry a
	 * book id string, the others a MagazineInfo.
	 */
	private static int ID_BG_COVER = 0;
	private static int ID_BG_ICON = 1;
	private static int ID_NORMAL_COVER = 2;
	
	/**
	 * layoutBanner holds the BannerViewer; layoutMagazines holds one inflated row per
	 * MultiMagazineInfo and is rebuilt from scratch on every layout change.
	 */
	private LinearLayout layoutBanner;
	private LinearLayout layoutSetStyle;
	private LinearLayout layoutMagazines;
	/**
	 * Receives download results, decoded images, server replies and the view-mode switch; it
	 * ignores every message once bDestroy is set.
	 */
	public Handler handler;
	private BannerViewer bannerViewer;
	private PageStatusLayout layoutPageMark;
    private Button btnList;
    private Button btnGrid;
    private TextView txtTitle;
	private Button btnNetwork;
	
	/**
	 * Service and category codes from the launching intent; when only the service code is given,
	 * onCreate fills the category from the service's first entry.
	 */
	private String sServiceCd = "";
	private String sCategoryCd = "";
	private String sCategoryName = "";
	private String sCategorySubName = "";
	
	/**
	 * Covers per normal row and per big-style row; recalculateColumnCnt overwrites both from
	 * orientation, device type and view mode before any layout is built.
	 */
	private int iColNum = 3;
	private int iBColNum = 1;
	
	/**
	 * Flat magazine list for the current category, refilled by loadCategory; set to null by
	 * exitActivity, which the loading methods check for.
	 */
	private ArrayList<MagazineInfo> arrMagazine = new ArrayList<MagazineInfo>();
	
	/**
	 * Rows built from arrMagazine by reloadMultiData; each entry becomes one inflated row view.
	 */
	private ArrayList<MultiMagazineInfo> arrMultiMagazine  = new ArrayList<MultiMagazineInfo>();
	
	private ArrayList<BannerInfo> arrBanner;

	/**
	 * Maps a local image file path to the view that should show it, so images arriving later can
	 * find their target; cleared on every rebuild of the magazine layout.
	 */
	private HashMap<String, View> hashCoverView = new HashMap<String, View>();
	/**
	 * Cache of decoded images keyed by local file path, shared by the Handler, loadingCoverImages,
	 * loadingImage and loadingIcon; it becomes null after clearMagazineDrawable(true), and the
	 * Handler then recycles late arrivals instead of caching them.
	 */
	public HashMap<String, BitmapDrawable> hashImage = new HashMap<String, BitmapDrawable>();
	/**
	 * Set in onCreate and onPause so that onResume runs tracking, banner rolling and cover loading
	 * once per return to the screen.
	 */
	private boolean bRefresh;
	/**
	 * bRequestMore is reset when an error reply arrives.
	 */
	private boolean bRequestMore = false;
	
	/**
	 * True once the current category's magazine data is loaded; requestData then only reloads
	 * images instead of requesting data again, and refresh clears it to force a new request.
	 */
	private boolean bStepTOS0401 = false;
	/**
	 * True for the cover grid, false for the list view; it changes the column counts, the item
	 * layouts and whether big-style items get their own rows.
	 */
	private boolean bGridType = true;
	
	/**
	 * Set by checkAppInit when the app state is not usable; onCreate then goes home and finishes
	 * without building the screen.
	 */
	private boolean bError = false;
	
	private TapzinReceiver receiver;
	private IntentFilter filter;
	
	/**
	 * Actions the TapzinReceiver registered in onCreate listens for; it is unregistered in
	 * onDestroy.
	 */
	private final String CONNECTIVITY_CHANGE = ConnectivityManager.CONNECTIVITY_ACTION;
	private final String ACTION_DEVICE_STORAGE_LOW = Intent.ACTION_DEVICE_STORAGE_LOW;
	
	private MenuItem mSearchItem;
	private Menu menu;
	private SearchView searchView;
	/**
	 * Marks an error when neither helper has been initialised, running only the required part of
	 * initTapzin, or when TOSData holds at most one entry.
	 */
	private void checkAppInit() {
		if(!TapzinHelper.bInit && !UiHelper.bInit){//initTapzin 을 실행하지 않은 경우, requirment 초기설정 필수
			bError = true;
			((TapzinApps) getApplication()).initTapzin(this);//필수만 초기화
		}else if(TOSData.size() <= 1) {
			bError = true;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	setContentView(R.layout.category_mgz_list);
    	checkAppInit();
    	// On error the activity leaves at once; nothing below, including the Handler and the
    	// receiver, is created in that case.
    	if(bError) {
    		menuHome();
    		finish();
    	}else {
    		UiHelper.initTracker(this);
    		UiHelper.addActivity("CategoryMgzListActivity");
    		bRefresh = true;
    		
    		Intent intent = getIntent();
    		// checkEmpty is applied to each extra so the later length and equals checks run on a
    		// string rather than null.
    		this.sServiceCd = UiHelper.checkEmpty(intent.getStringExtra("KEY.SERVICE_CD"));
    		this.sCategoryCd = UiHelper.checkEmpty(intent.getStringExtra("KEY.CATEGORY_CD"));
    		this.sInitWebLink = UiHelper.checkEmpty(intent.getStringExtra("KEY.URL"));
    		this.sFrom = UiHelper.checkEmpty(intent.getStringExtra("KEY.FROM"));
    		// Only a service code was given: fall back to the first category of that service,
    		// taking its name and sub-name as well.
    		if(sServiceCd.length() != 0 && sCategoryCd.length() == 0) {
    			CategoryTab serviceObj = TOSData.get(sServiceCd);
    			if(serviceObj != null) {
    				CategoryEntry categoryDefault = serviceObj.get(0);
    				if(categoryDefault != null) {
    					sCategoryCd = categoryDefault.getCode();
    					this.sCategoryName = categoryDefault.getName();
    					sCategorySubName = categoryDefault.getSubName();
    				}
    			}
    		}
    		
    		this.handler = new Handler() {
    			@Override
    			public void handleMessage(Message msg) {
    				if(!bDestroy) {
	    		        if(msg.what == C.RET_DOWNLOAD) {
		        			// Any download result other than success is dropped.
		        			if(msg.arg1 == C.DOWNLOAD_SUCCESS) {
		        				int iFileType = msg.arg2;
		        				if(msg.obj != null) {
		        					// An icon download is matched back by book id and decoded
		        					// right away; cover downloads carry the MagazineInfo and are
		        					// queued for decoding.
		        					if(iFileType == ID_BG_ICON) {
			        					String sBookId = (String) msg.obj;		        						
			        					loadingIcon(sBookId);
		        					}else {
		        						MagazineInfo info = (MagazineInfo) msg.obj;
		        						loadingImage(info, iFileType);
		        					}
		        				}

		        			}
	    		        }else if(msg.what == C.RET_IMAGE_TASK) {
	    		        	// A decoded image comes back keyed by its local file path; the view
	    		        	// registered under that path, if it is still in the current layout,
	    		        	// gets the drawable.
	    		        	ImageCoverInfo retObj = (ImageCoverInfo) msg.obj;
	    		        	BitmapDrawable drawable = retObj.drawable;
	    		            boolean bFind = false;
	    		            if(hashImage != null) {
	    		            	hashImage.put(retObj.sCoverPath, drawable);
	    		            	View viewCover = hashCoverView.get(retObj.sCoverPath);
	    		            	bFind = true;
	    			            if(viewCover != null) {
	    			            	viewCover.setBackgroundDrawable(drawable);
	    			            	viewCover.invalidate();
	    			            }
	    		            }
	    		            // hashImage is null only after exitActivity; the bitmap then has no
	    		            // owner and is recycled here.
	    		            if(!bFind) {
	    		            	if(drawable != null) {
		    		            	Bitmap bmp = drawable.getBitmap();//bmp 풀어서 해제
		    		            	if(bmp != null && !bmp.isRecycled()) bmp.recycle();
	    		            	}
	    		            }
	    		        }else if(msg.what == C.RET_CMD) {
	    		        	JSONBean bean = (JSONBean) msg.obj;
	    		        	if(bean != null) {
			        			// arg1 == 1 is the failure path: the wait dialog is hidden and
			        			// server, timeout and session statuses each get their own
			        			// handling.
			        			if(msg.arg1 == 1) {
			        				String sMsg = UiHelper.checkEmpty(bean.xMsg);
			        				hideWaitPgd();
			        				if(bRequestMore) bRequestMore = false;
		    		        		if(bean.xStatus.equals("500") || bean.xStatus.equals("900") 
		    		        				|| bean.xStatus.equals("901") || bean.xStatus.equals("ERROR")) {
		    		        			bServerError = true;
		    		        			sMsg = getResources().getString(R.string.MSG_NETWORK_SERVER_DISCONN);
		    		        			setNetworkMsg(true, sMsg);
		    		        		}else if(bean.xStatus.equals("TIMEOUT")) {
		    		        			bServerError = true;
		    		        			sMsg = getResources().getString(R.string.MSG_NETWORK_TIMEOUT);
		    		        			setNetworkMsg(true, sMsg);
		    		        		}else if(bean.xStatus.equals("204")) {
		    		        			// Status "204" with an invalid session triggers a re-login
		    		        			// request that passes along the failed bean.
		    		        			if(UiHelper.iLoginType == C.USER_INVALID_SESSION) {
		    		        				requestTOS0201(handler, UiHelper.sEmail, UiHelper.sPasswd, bean.xTos, bean);
		    		        			}
		    		        		}
			        			}else {
			        				// Any other arg1 is treated as a successful reply; only "0401"
			        				// replies are handled here.
			        				setRetryTOS("", null);
			        				if(bean.xTos.equals("0401")) {
			        					receiveTOS0401(bean);
			        				}
			        			}
	    		        	}
	    		        }else if(msg.what == CHANGE_VIEW_MODE) {
	    		        	changeViewMode();
	    		        	hideWaitPgd();
	    		        }
    				}
    			}
    		};
    		// initComponents must run after the Handler exists, because its click listeners post
    		// to it.
    		initComponents();
    		
    		receiver = new TapzinReceiver(this);
			filter = new IntentFilter();
			filter.addAction(CONNECTIVITY_CHANGE);
			filter.addAction(ACTION_DEVICE_STORAGE_LOW);
			registerReceiver(receiver, filter);
    		// The receiver is registered here and unregistered in onDestroy.
    		checkMemory();
    	}
	}

	private void initComponents() {
		btnNetwork = (Button) findViewById(R.id.btnNetwork);
		
		// The banner is set up before any category data is loaded; with no banners yet, initBanner
		// either returns early or hides the strip.
		this.actionBarHelper = this.createActionBarHelper();
		this.actionBarHelper.init();
		this.initBanner();
		layoutSetStyle = (LinearLayout) findViewById(R.id.layoutSetStyle);
		layoutMagazines = (LinearLayout) findViewById(R.id.layoutMagazines);
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		btnList = (Button) findViewById(R.id.btnList);
		btnList.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The toggle acts only when the mode actually changes, which avoids a needless
				// rebuild.
				if(bGridType) {
					showWaitPgd();
					btnGrid.setBackgroundResource(R.drawable.btn_grid);
			        btnList.setBackgroundResource(R.drawable.btn_list_sel);
					bGridType = false;
					// Posting the rebuild 100 ms later returns control to the UI loop, so the wait
					// indicator can be drawn before the layout is rebuilt on the main thread.
					handler.sendEmptyMessageDelayed(CHANGE_VIEW_MODE, 100);
				}
			}
		});
		btnGrid = (Button) findViewById(R.id.btnGrid);
		btnGrid.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!bGridType) {
					showWaitPgd();
					btnGrid.setBackgroundResource(R.drawable.btn_grid_sel);
			        btnList.setBackgroundResource(R.drawable.btn_list);
					bGridType = true;
					handler.sendEmptyMessageDelayed(CHANGE_VIEW_MODE, 100);
				}
			}
		});
		
		// A link from the launch intent opens 1.5 s after start unless the intent came from a
		// "TAP_NOTI" notification; the link is then cleared so it does not open a second time.
		if(!UiHelper.isEmpty(sInitWebLink) && !sGCMType.equals("TAP_NOTI")) {
			btnGrid.postDelayed(new Runnable() {
				@Override
				public void run() {
					openBrowser(sInitWebLink, sBrowserType);
					sInitWebLink = "";
				}
			}, 1500);
		}
	}

    /**
     * Column counts are recalculated first, because reloadMultiData groups magazines by them.
     */
    private void changeViewMode() {
    	recalculateColumnCnt();
		reloadMultiData();
    	
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu, menu);
        
        // The SearchView action view only exists from Honeycomb on; older devices get the inflated
        // menu without this setup.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {

            SearchManager manager = (SearchManager) this.getSystemService(Context.SEARCH_SERVICE);    

            // SearchView 가져오기
            mSearchItem = menu.findItem(R.id.menu_item_search);
            searchView = (SearchView) mSearchItem.getActionView();
            
            //search 아이콘 위치 이동 
            int searchImgId = getResources().getIdentifier("android:id/search_button", null, null); 

            try{
                ImageView v = (ImageView)searchView.findViewById(searchImgId);
                v.setImageResource(R.drawable.search);	
                v.setPadding(100, 0, 0, 0);
                MenuItem RefreshBtn = menu.findItem(R.id.menu_item_refresh);
                
                // Devices whose model starts with "lg" or "LG" get the small refresh and search
                // icons; all others get the default search icon scaled to 80 %.
                if(android.os.Build.MODEL.startsWith("lg") ||  android.os.Build.MODEL.startsWith("LG") ){
                	RefreshBtn.setIcon(R.drawable.refresh_s);
                	v.setImageResource(R.drawable.search_s);
                }else {
                	 v.setScaleX((float) 0.8);
                   	 v.setScaleY((float) 0.8); 

                }

            } catch(NullPointerException ne) {
                Log.e(TAG, "NullPointerException: " + ne.getLocalizedMessage());
            }
            
            searchView.setFocusable(true);
            searchView.requestFocus();
            searchView.setIconified(true);
            searchView.setQueryHint(getResources().getString(R.string.search_hint));
            // Attaches this activity's searchable configuration from the SearchManager to the
            // view.
            searchView.setSearchableInfo(manager.getSearchableInfo(getComponentName()));
            
            searchView.setOnQueryTextListener(searchListener); 
    	

        }      
       
        // Returns the result of the superclass onPrepareOptionsMenu.
        return super.onPrepareOptionsMenu(menu);
        
    }
    
     
    /**
     * Validates submitted search text and hands it to SearchActivity; typing is not handled.
     */
    SearchView.OnQueryTextListener searchListener = new SearchView.OnQueryTextListener(){
        @Override
        public boolean onQueryTextChange(String newText) {
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String query)
        {
            Log.e(TAG,"+=++  query:" + query);
           
            // The trimmed query must be at least two characters; for example, " a " is rejected
            // with a toast shown below the title bar.
            if( TextUtils.isEmpty(query.trim()) || (query.trim().length() < 2) ){
            	String sMsg = getResources().getString(R.string.search_input_error); 
            	int iMarginY = getResources().getDimensionPixelSize(R.dimen.h_common_title);
            	int iMarginX = getResources().getDimensionPixelSize(R.dimen.m_gap10);

            	((TapzinApps) getApplication()).displayToastUserPosition(CategoryMgzListActivity.this,sMsg,iMarginX ,iMarginY);
               
            }else{
                  
                // The search view is collapsed and emptied before leaving, so it is closed when
                // the user comes back; a failure here is only printed.
                try {

                	searchView.onActionViewCollapsed();    
                	searchView.setQuery("",false);
                	searchView.clearFocus();
                	searchView.setIconified(true);
                	
                }catch(Exception e){
                	e.printStackTrace();
                }
                
                Intent intent = new Intent(CategoryMgzListActivity.this, SearchActivity.class);     
        		// The untrimmed query is passed under "S_WORD".
        		intent.putExtra("S_WORD",query);
        		startActivity(intent);
        	
            }	
            return false;
        }
        
    }; 
    
   
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
			// The search item needs nothing here because its action view handles input; any
			// unknown id, such as the home button, acts like Back and returns false.
			case R.id.menu_item_search:
				break;
			case R.id.menu_item_refresh:
				this.refresh();
				break;
			default:
				this.onBackPressed();
				return false;
		}
		return true;
	}
	private void displayNetworkNotConnected(){
    	
         String	sMsg = getResources().getString(R.string.NetWorkStateNoMsg); 
         int iMarginY = getResources().getDimensionPixelSize(R.dimen.h_common_title);
         int iMarginX = getResources().getDimensionPixelSize(R.dimen.m_gap10);

         ((TapzinApps) getApplication()).displayToastUserPosition(CategoryMgzListActivity.this,sMsg,iMarginX ,iMarginY);
	}
	
	/**
	 * Reloads the category from the server. There is no request when there is no network or when
	 * allowRefresh refuses the repeat; in both cases a toast is shown instead.
	 */
	public void refresh() {
		if (getNetworkState() == C.NETWORKSTATE_NO) {
			displayNetworkNotConnected();
		} else {
			boolean bAllow = this.allowRefresh();
			if(!bAllow) {
				String sMsg = getResources().getString(R.string.MSG_NETWORK_RELOAD_DELAY);
				int iMarginY = getResources().getDimensionPixelSize(R.dimen.h_common_title);
				int iMarginX = getResources().getDimensionPixelSize(R.dimen.m_gap10);
				((TapzinApps) getApplication()).displayToastUserPosition(this, sMsg, iMarginX, iMarginY);
			}else {
				// Pending web-service jobs are cancelled first so an older reply does not
				// overwrite the fresh one; lRefreshTime records this refresh.
				UiHelper.getJSONWebService().requestCancelJob();
				UiHelper.getJSONWebService().setRun(false);
				lRefreshTime = System.currentTimeMillis();
				bStepTOS0401 = false;
				// bRefresh = true bypasses the cached data, so a request is always sent when the
				// receiver reports a connection.
				this.requestTOS0401(this.sCategoryCd, true);
			}
		}
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    	// Re-measures the device and, once the data is loaded and banners exist, creates the
    	// banner, which loadCategory could not do before the banner list was read.
    	this.getDeviceSize();
    	
    	if(bStepTOS0401 && arrBanner != null && arrBanner.size() > 0) {
    		this.initBanner();
    	}
    	setActionBar(sCategoryName);
    	super.onWindowFocusChanged(hasFocus);
    }
    
	/**
	 * Rotation rebuilds the whole magazine layout with the new column counts instead of recreating
	 * the activity.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		getDeviceSize();
		recalculateColumnCnt();
		this.reloadMultiData();
		setActionBar(sCategoryName);
	}

	/**
	 * Sets the column counts per orientation and device: portrait grid 3 normal/1 big on phones
	 * and 4/2 on tablets, landscape 5/2 on phones and 6/3 on tablets. The list view overrides the
	 * normal count to 1 (phone portrait) or 2 (every other case).
	 */
	private void recalculateColumnCnt() {
		boolean bTablet = UiHelper.isTablet(this);
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			if(bTablet) {
				this.iColNum = 4;
				this.iBColNum = 2;
			}else {
				this.iColNum = 3;
				this.iBColNum = 1;
			}
			if(!bGridType) {
				if(bTablet) {
					this.iColNum = 2;
				}else {
					this.iColNum = 1;
				}
			}
		} else {
			if(bTablet) {
				this.iColNum = 6;
				this.iBColNum = 3;
			}else {
				this.iColNum = 5;
				this.iBColNum = 2;
			}
			if(!bGridType) {
				if(bTablet) {
					this.iColNum = 2;
				}else {
					this.iColNum = 2;
				}
			}
		}
	}
	/**
	 * Handles a new intent arriving at a running instance. A "TAP_NOTI" intent opens the notice
	 * screen, a "VIEW" intent with a URL opens the browser, and any other intent with a URL
	 * restarts this activity with the new extras. An intent with no URL and no "TAP_NOTI" type
	 * changes only the stored fields.
	 */
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		sGCMType = UiHelper.checkEmpty(intent.getStringExtra("getbtn"));
		sInitUCTGID = UiHelper.checkEmpty(intent.getStringExtra("KEY.SERVICE_CD"));
		sInitCTGID = UiHelper.checkEmpty(intent.getStringExtra("KEY.CATEGORY_CD"));
		sInitWebLink = UiHelper.checkEmpty(intent.getStringExtra("KEY.URL"));
		if(sGCMType.equals("TAP_NOTI")) {
			Intent intentNoti = new Intent(this, TapzinNoticeActivity.class);        
			if(!UiHelper.isEmpty(sInitWebLink)) intentNoti.putExtra("KEY.URL", sInitWebLink);
		    startActivity(intentNoti); 
		    sInitWebLink = "";
		}else {
			if(!UiHelper.isEmpty(sInitWebLink)) {
				if(sGCMType.equals("VIEW")) {
	    			this.openBrowser(sInitWebLink, sBrowserType);
	    			sInitWebLink = "";
				}else {
					// The restart releases this instance's views, images and banner through
					// exitActivity before launching a fresh one with CLEAR_TOP and finishing.
					Intent intentS = new Intent(this, CategoryMgzListActivity.class);
					intentS.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
					if(sGCMType.length() > 0) intentS.putExtra("getbtn", sGCMType);
					if(sInitUCTGID.length() > 0) intentS.putExtra("KEY.SERVICE_CD",sInitUCTGID);
					if(sInitCTGID.length() > 0) intentS.putExtra("KEY.CATEGORY_CD", sInitCTGID);
					if(sInitWebLink.length() > 0) intentS.putExtra("KEY.URL", sInitWebLink);
					exitActivity();
					startActivity(intentS);
					finish();
				}
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Clears the shared PDF flag whenever this screen becomes visible again.
		TapzinHelper.bShowPdf = false;
		// The block runs on the first resume and after each pause, because onCreate and onPause
		// set bRefresh.
		if(bRefresh) {
			bRefresh = false;
			this.trackThis();
			if(bannerViewer != null) bannerViewer.startRolling();
			this.loadingCoverImages(true);
		}
		
		getDeviceSize();
		// The banner height depends on the freshly measured width; initBanner returns early while
		// it is 0.
		iBannerH = UiHelper.getBannerHeight(iDeviceWidth);
		recalculateColumnCnt();
		setActionBar(sCategoryName);
	}
	
	/**
	 * Loads the category once: cached TOSData entries are shown directly, otherwise a 0401 request
	 * is sent and the reply arrives through the Handler. Later calls only retry the cover and
	 * banner images, so nothing is requested again after a reconnect.
	 */
	private void requestData() {
		UiHelper.addDebug("    ", "", "CategoryMgzListActivity[requestData] bStepTOS0401=" + bStepTOS0401);
		Log.e(TAG, "==>> requestData bStepTOS0401: "+bStepTOS0401);
		if(!bStepTOS0401) {
			boolean bExistData = this.requestTOS0401(this.sCategoryCd, false);
			if(bExistData) {
				bStepTOS0401 = true;//data exist
				this.loadCategory(sServiceCd, sCategoryCd);
			}
			// Runs on the first-load path even when the request is still pending, pruning the
			// advertisement folder.
			checkAdFile();
			Log.e(TAG, "==>> requestData 1");
		}else {
			this.loadingCoverImages(true);
			Log.e(TAG, "==>> requestData 2");
			
			if(bannerViewer != null) bannerViewer.requestImageLoading();
		}
	}
	
	@Override
	public void onChangeStatusNetwork(boolean bConnected) {
		UiHelper.addDebug("    ", "", "CategoryMgzListActivity[ onChangeStatusNetwork  { bConnected=" + bConnected);
		bReceiver = bConnected;
		if(!bConnected) {
			// A Bluetooth connection still counts as connected, so no disconnect message is shown
			// for it.
			if(this.getNetworkState() == C.NETWORKSTATE_BT) {
				bReceiver = true;
			}else {
				setNetworkMsg(true, getResources().getString(R.string.MSG_NETWORK_DISCONN));
			}
		}else {
    		setNetworkMsg(false, "");
    	}
		requestData();
	}
	
	@Override
    public void onPause() {
    	super.onPause();
    	hideSpinner();
    	bRefresh = true;
    	if(bannerViewer != null) bannerViewer.stopRolling();
    }

    @Override
    public void onDestroy() {
    	super.onDestroy();
    	if (receiver != null) {
			receiver.destroyActivity();
			unregisterReceiver(receiver);
			receiver = null;
        }
    }
    
    @Override
	public void onBackPressed() {
    	this.menuHome();
	}
    
    /**
     * Deletes every regular file in the ad folder that is not one of the expected pre-download
     * banner files. Each banner contributes two entries, its image (sUrlH) at an even key and its
     * video (sUrl) at the next key: banner 0 uses keys 0 and 1, banner 1 uses keys 2 and 3. When
     * there are no pre-download banners the map stays empty, so every file in the folder is
     * deleted.
     */
    private void checkAdFile() {
		int iCnt = (TOSData.arrPreDownBnr == null ? 0 : TOSData.arrPreDownBnr.size());
		String sPath = FileUtil.getAdPath();
		HashMap<Integer, String> hashAd = new HashMap<Integer, String>();
		String sImgFile;
		PreDownloadBnrInfo info;
		String sVideoFile;
		Integer index = 0, nextIndex = 0;
		for(int i = 0 ; i < iCnt; i++) {
			info = TOSData.arrPreDownBnr.get(i);
			sImgFile = FileUtil.getFileNameFromURL(info.sUrlH);
			sVideoFile = FileUtil.getFileNameFromURL(info.sUrl);
			nextIndex = index+1;
			hashAd.put(index, sPath + sImgFile);
			index = nextIndex+1; 
			hashAd.put(nextIndex, sPath + sVideoFile);
		}
		
		File file = new File(sPath);
		if(file != null) {
			File[] childFileList = file.listFiles();
			if(childFileList != null) {
				String sName;
				boolean bExist;
				for(File childFile : childFileList) {
					if(!childFile.isDirectory()) {
						// Each absolute path is compared with the folder path plus file name built
						// above; a file is kept only on an exact string match.
						sName = childFile.getAbsolutePath();
						bExist = hashAd.containsValue(sName);
						if(!bExist) {
							if(childFile != null) childFile.delete();
						}
					}
				}
				hashAd.clear();
			}
		}
	}
    /**
     * Releases everything this screen holds before it is replaced. It sets bDestroy so the Handler
     * ignores later messages, then nulls the lists, the view map and the image cache, which the
     * loading methods check for. After this call the instance cannot show magazines again.
     */
    public void exitActivity() {
		checkMemory();
		bDestroy = true;
		if(layoutMagazines != null) layoutMagazines.removeAllViews();
		if(this.arrMagazine != null) {
			arrMagazine.clear();
			arrMagazine=null;
		}
		if(this.arrMultiMagazine != null) {
			arrMultiMagazine.clear();
			arrMultiMagazine=null;
		}
		
		if(this.hashCoverView != null) {
			hashCoverView.clear();
			hashCoverView=null;
		}
		clearMagazineDrawable(true);
		destroyBanner();
		TapzinHelper.bShowPdf = false;
		checkMemory();
		UiHelper.removeActivity("CategoryMgzListActivity");
	}
    /**
     * Rebuilds the screen for the given category from the TOSData cache. It clears and refills
     * arrMagazine from the category entry, reads the banner list, sets the titles and rebuilds the
     * rows. The initBanner call at the top runs before arrBanner is read here, so new banners
     * appear when onWindowFocusChanged calls initBanner.
     */
    private void loadCategory(String sServiceCode, String sCategoryCode) {
    	this.initBanner();
    	sServiceCd = sServiceCode;
		sCategoryCd = sCategoryCode;
    	arrMagazine.clear();
		
		CategoryTab categoryObj = TOSData.get(sServiceCd);
		if(categoryObj != null) {
			// A service with no categories leaves the screen empty; arrMagazine has already been
			// cleared.
			if(categoryObj.getCategoryCount() != 0) {
				CategoryEntry entry = categoryObj.get(sCategoryCd);
				String sCategoryName = "";
				if(entry != null) {
					sCategoryName = entry.getName();
					this.sCategoryName = sCategoryName;
					sCategorySubName = entry.getSubName();
					entry.getMagazines(this.arrMagazine);
					arrBanner = entry.getBanners();
				}
				
				layoutSetStyle.setVisibility(View.VISIBLE);
				setActionBar(sCategoryName);
				this.setTitle(sCategoryName);
				txtTitle.setText(sCategorySubName);
				
				this.reloadMultiData();
				// Only a non-empty result marks the data as loaded; an empty category is therefore
				// requested again on the next requestData.
				if(arrMagazine != null && arrMagazine.size() > 0) {
					bStepTOS0401 = true;
				}
			}
		}
	}
	/**
	 * Groups magazines into rows in two passes. The first pass packs every item except grid-mode
	 * big-style items into rows of iColNum in list order. The second pass, in grid mode only,
	 * gathers the big-style items into rows of iBColNum and inserts those rows between the normal
	 * rows. After that the layout is rebuilt and the covers are loaded.
	 */
	private void reloadMultiData() {
		arrMultiMagazine.clear();
		int i;
		MagazineInfo info;
		MultiMagazineInfo multiInfo;
		boolean bCreate;
		for(i = 0 ; i < arrMagazine.size(); i++ ) {
			info = arrMagazine.get(i);
			// Grid-mode big-style items are skipped here and placed in the second pass.
			if(info.bBigStyle && bGridType); else {
				multiInfo = null;
				bCreate = false;
				if(arrMultiMagazine.size() == 0) {
					bCreate = true;
				}else {
					multiInfo = arrMultiMagazine.get(arrMultiMagazine.size()-1);
					int iMultiSize = multiInfo.arrMagazines.size();
					// The last row is full once it holds iColNum items; for example, with 3
					// columns the fourth normal item starts row two.
					if(iMultiSize == this.iColNum) bCreate = true;
				}
				if(bCreate) {
					boolean bBigStyle = (info.bBigStyle && bGridType ? true : false);
					if(bBigStyle && UiHelper.isEmpty(info.BG_IMG_PATH)) bBigStyle = false;
					multiInfo = new MultiMagazineInfo(bBigStyle);
					multiInfo.add(info);
					arrMultiMagazine.add(multiInfo);
				}else {
					multiInfo.add(info);
					arrMultiMagazine.set(arrMultiMagazine.size()-1, multiInfo);
				}
			}
		}
		
		// Big rows are inserted from position 1, after the first normal row, and every second
		// position after that. Example with normal rows N0,N1,N2 and iBColNum 1: B0 goes to index
		// 1 giving N0,B0,N1,N2, then B1 goes to index 3 giving N0,B0,N1,B1,N2. With no normal rows
		// insertion starts at 0.
		int iRowIdx = (arrMultiMagazine.size() == 0 ? 0 : 1);
		int iCnt = (bGridType ? arrMagazine.size() : 0);
		bCreate = true;
		for(i = 0 ; i < iCnt; i++ ) {
			info = arrMagazine.get(i);
			if(info.bBigStyle) {
				// Past the end of the list a new row is always started and appended, and iRowIdx
				// follows it to the last index.
				if(iRowIdx >= arrMultiMagazine.size()) bCreate = true;
				if(bCreate) {
					multiInfo = new MultiMagazineInfo(info.bBigStyle);
					multiInfo.add(info);
					bCreate = false;
					if(iRowIdx >= arrMultiMagazine.size()) {
						arrMultiMagazine.add(multiInfo);
						iRowIdx = arrMultiMagazine.size()-1;
					}else {
						arrMultiMagazine.add(iRowIdx, multiInfo);
					}
				}else {
					// The big row at iRowIdx is not full yet, so the item joins it.
					multiInfo = arrMultiMagazine.get(iRowIdx);
					multiInfo.add(info);
					arrMultiMagazine.set(iRowIdx, multiInfo);
				}
				// A full big row moves the insertion point two places on, skipping the normal row
				// that now follows it.
				if(multiInfo.arrMagazines.size() == this.iBColNum) {
					iRowIdx = iRowIdx+2;
					bCreate = true;
				}
			}
		}
		createMagazineLayout();
		this.loadingCoverImages(true);
	}
	
	private void createMagazineLayout() {
		if(layoutMagazines != null) {
			layoutMagazines.removeAllViews();
			layoutMagazines.invalidate();
			// Cover views are registered again during row creation, so stale entries are dropped
			// here before the rows are rebuilt.
			if(this.hashCoverView != null) hashCoverView.clear();
			if(arrMultiMagazine == null || arrMultiMagazine.size() == 0) return;
			int iCnt = arrMultiMagazine.size();
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			LinearLayout layoutRow;
			MultiMagazineInfo info;
			LayoutInflater inflater = getLayoutInflater();
			for(int i = 0 ; i < iCnt ; i++) {
				layoutRow = (LinearLayout) inflater.inflate(R.layout.category_mgz_list_row, null);
				info = arrMultiMagazine.get(i);
				createRow(layoutRow, info);
				layoutMagazines.addView(layoutRow, params);
			}
		}
	}

	/**
	 * Builds one row and sizes its items. Big rows in grid mode use iBColNum, all others iColNum.
	 * The last column gets params2 with no right margin, so the spacing is applied only between
	 * items.
	 */
	private void createRow(LinearLayout layoutRow, MultiMagazineInfo info) {
		int iCnt = info.arrMagazines.size();
		int iColCnt = (info.bBigStyle && bGridType) ? this.iBColNum : this.iColNum;
		Resources res = getResources();
		int iGap10 = res.getDimensionPixelSize(R.dimen.m_gap10);
		int iResW = 0;
		LinearLayout.LayoutParams params;
		LinearLayout.LayoutParams params2;
		if(!bGridType) {
			// List mode divides the width minus both side gaps evenly; for example, screen 720,
			// gap 20, 2 columns gives (720-40)/2 = 340 px per item.
			int iNewWidth = (iScreenWidth-iGap10*2)/this.iColNum;
			params = new LinearLayout.LayoutParams(iNewWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
			params2 = new LinearLayout.LayoutParams(iNewWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(0,0,0,0);
			params2.setMargins(0,0,0,0);
		}else {
			if(info.bBigStyle) {
				int w_coverBig = res.getDimensionPixelSize(R.dimen.w_coverBig);
				int h_coverBig = res.getDimensionPixelSize(R.dimen.h_coverBig);
				int iMargin = iGap10*2;
				// Big covers share the width after both side gaps and one gap between each pair.
				// They are capped at w_coverBig and keep its aspect ratio: screen 720, gap 20, 2
				// columns gives margin 60 and width 330, and with a 400×300 cover the height is
				// 330*300/400 = 247, plus one gap.
				if(this.iBColNum > 1) iMargin = iMargin + (iBColNum-1)*iGap10;
				int iNewWidth = (iScreenWidth-iMargin)/this.iBColNum;
				if(iNewWidth > w_coverBig) iNewWidth = w_coverBig;
				int iNewHeight = iNewWidth*h_coverBig/w_coverBig;
				params = new LinearLayout.LayoutParams(iNewWidth, iNewHeight+iGap10);	
				params2 = new LinearLayout.LayoutParams(iNewWidth, iNewHeight+iGap10);
				iResW = iNewWidth;
			}else {
				params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				iResW = res.getDimensionPixelSize(R.dimen.w_coverM);
			}
		}
		MagazineInfo infoMgz;
		LinearLayout mgzView;
		// Width left after the covers and the side gaps, used only in grid mode; for example, 720
		// - 3*200 - 40 = 80.
		int iPadding = iScreenWidth-(iColCnt*iResW)-(iGap10*2);
		
		if(bGridType) {
			// A single column is centred with half the leftover width as left margin. Otherwise
			// the leftover is split into right margins between columns: 80/(3-1) = 40 px after
			// each of the first two covers.
			if(iColCnt == 1) {
				int iMargin = iPadding/2;
				params.setMargins(iMargin, 0, 0, 0);
			}else {
				int iMargin = iPadding/(iColCnt-1);
				params.setMargins(0, 0, iMargin, 0);
			}
		}
		for(int i = 0 ; i < iCnt ; i++) {
			infoMgz = info.arrMagazines.get(i);
			mgzView = (info.bBigStyle && bGridType) ? createSpecialCover(infoMgz) : createNormalCover(infoMgz, i);
			if(i < iColCnt-1) {
				layoutRow.addView(mgzView, params);
			}else {
				layoutRow.addView(mgzView, params2);
			}
		}
	}

	/**
	 * Inflates a big-style cover item with its title, subtitle and description, and opens
	 * showBookList on tap. The background layout is registered under the cover image path. The
	 * icon button is registered under the icon path only when an icon URL exists; that is also the
	 * only case where the button is made visible.
	 */
	public LinearLayout createSpecialCover(final MagazineInfo info) {
		LinearLayout view = (LinearLayout)View.inflate(this, R.layout.category_mgz_b_item, null);
		LinearLayout layoutBg = (LinearLayout) view.findViewById(R.id.layoutBg);
		Button btnIcon = (Button) view.findViewById(R.id.btnIcon);
		TextView txtTitle = (TextView) view.findViewById(R.id.txtTitle);
		TextView txtSubTitle = (TextView) view.findViewById(R.id.txtSubTitle);
		TextView txtInfo = (TextView) view.findViewById(R.id.txtInfo);
		txtTitle.setText(info.BG_TITLE);
		txtSubTitle.setText(info.BG_SUB_TITLE);
		txtInfo.setText(info.BG_DESC);
		layoutBg.setOnClickListener(new LinearLayout.OnClickListener() {
			@Override
			public void onClick(View v) {
				showBookList(info);
			}
		});
		
		String sPath = FileUtil.getBookPath(info.MGZID, info.BOOKID);
		String sFile = FileUtil.getFileNameFromURL(info.BG_IMG_PATH);
		String sIcon = FileUtil.getFileNameFromURL(info.BG_ICON_PATH);
		String sCoverPath = sPath + sFile;
		String sIconPath = sPath + sIcon;
		
		hashCoverView.put(sCoverPath, layoutBg);
		if(!UiHelper.isEmpty(info.BG_ICON_PATH)) {
			btnIcon.setVisibility(View.VISIBLE);
			hashCoverView.put(sIconPath, btnIcon);
		}
		
		return view;
	}
	
	/**
	 * Inflates a normal cover item, using the grid layout or the list layout by mode, and fills
	 * its texts and badges. The cover ImageView is registered under its local image path so a
	 * later image lands on it.
	 */
	public LinearLayout createNormalCover(final MagazineInfo info, int index) {
		LinearLayout view;
		if(bGridType) {
			view = (LinearLayout)View.inflate(this, R.layout.category_mgz_n_item, null);
		}else {
			view = (LinearLayout)View.inflate(this, R.layout.category_mgz_list_item, null);
		}
		ImageView imgCover = (ImageView) view.findViewById(R.id.imgCover);
		ImageView imgEvent = (ImageView) view.findViewById(R.id.imgEvent);
		ImageView imgNew = (ImageView) view.findViewById(R.id.imgNew);
		ImageView dividerV = (ImageView) view.findViewById(R.id.dividerV);
		final TextView txtMgzName = (TextView) view.findViewById(R.id.txtMgzName);
		TextView txtHoName = (TextView) view.findViewById(R.id.txtHoName);
		TextView txtInfo = (TextView) view.findViewById(R.id.txtInfo);
		
		if(dividerV != null) {
			// index is the item's position in its row, so the vertical divider shows only on the
			// first item of a row, and only when there is more than one column.
			if (iColNum == 1 || index % iColNum != 0) {
				dividerV.setVisibility(View.GONE);
			} else {
				dividerV.setVisibility(View.VISIBLE);
			}
		}
		
		int version = android.os.Build.VERSION.SDK_INT;
		// The bordered background is applied on every API level except Jelly Bean (16).
		if(version != Build.VERSION_CODES.JELLY_BEAN) {
			imgCover.setBackgroundResource(R.drawable.layout_border);
		}
		txtMgzName.setText(info.MGZNM);
		txtHoName.setText(info.MGZHONM);
		
		//텍스트뷰 레이아웃이 먼저 그려진 후 호출됨
		txtMgzName.post(new Runnable() {
			@Override
			public void run() {
				// The line count is known only after layout, which is why this runs in a posted
				// Runnable. In grid mode a name of two or more lines gets the fixed height
				// h_textview, or 95 px if that dimension cannot be read.
				int lineCount = txtMgzName.getLineCount();
				if(bGridType){
					int mHeight = 95;
					Log.e(TAG, "lineCount:" + lineCount );
					if(lineCount >= 2){
						try {
							mHeight = getResources().getDimensionPixelSize(R.dimen.h_textview);
						}catch(Exception e){}

						Log.d(TAG,"++= txtMgzName :"+ txtMgzName.getText().toString() +" /mHeight: "+mHeight );
						txtMgzName.setHeight(mHeight);
					}
				}
			}
		});

		if(txtInfo != null) {
			Resources res = getResources();
			// The dimension value is truncated to an int and used as the maximum number of lines;
			// tablets and phones get the same value.
			int iMaxLines = (int) res.getDimension(R.dimen.mgz_info_maxlines);
			
			if(UiHelper.isTablet(this)) {
				txtInfo.setMaxLines(iMaxLines);
			}else {
				txtInfo.setMaxLines(iMaxLines);
			}
			txtInfo.setText(info.M_DESC);
		}
		imgCover.setOnClickListener(new ImageView.OnClickListener() {
			@Override
			public void onClick(View v) {
				showBookList(info);
			}
		});
		view.setOnClickListener(new LinearLayout.OnClickListener() {
			@Override
			public void onClick(View v) {
				showBookList(info);
			}
		});
		
		if(info.EVENTYN.equalsIgnoreCase("Y")){
			imgEvent.setVisibility(View.VISIBLE);
		}else{
			imgEvent.setVisibility(View.GONE);
		}
		
		if(info.bNew) {
			imgNew.setVisibility(View.VISIBLE);
		}else {
			// INVISIBLE rather than GONE keeps the badge's space, so items with and without the
			// badge stay aligned.
			imgNew.setVisibility(View.INVISIBLE);
		}
		
		String sPath = FileUtil.getBookPath(info.MGZID, info.BOOKID);
		String sFile = FileUtil.getFileNameFromURL(info.SPATH);
		String sCoverPath = sPath + sFile;
		hashCoverView.put(sCoverPath, imgCover);
		return view;
	}

	/**
	 * For each magazine it picks the image the current layout shows: the big background and icon
	 * for grid-mode big-style items, the normal cover otherwise. Cached images are set on their
	 * views directly. Files already on disk are queued for decoding, and missing files are
	 * downloaded only when bDownload is true; results return through the Handler.
	 */
	private void loadingCoverImages(boolean bDownload){
		String sPath, sFile, sCoverPath;
		View view;
		BitmapDrawable drawable;
		if(this.arrMagazine == null || arrMagazine.size()==0) return;
		for(MagazineInfo info : arrMagazine) {
			sPath = FileUtil.getBookPath(info.MGZID, info.BOOKID);
			String sIconUrl = "";
			String sUrl;
			if(bGridType && info.bBigStyle) {
				sUrl = info.BG_IMG_PATH;
				sIconUrl = info.BG_ICON_PATH;
			}else {
				sUrl = info.SPATH;
			}
					
			sFile = FileUtil.getFileNameFromURL(sUrl);
			sCoverPath = sPath + sFile;
			
			if(hashImage != null && !hashImage.containsKey(sCoverPath)) {
				boolean bExist = FileUtil.exist(sCoverPath);
				int type = (bGridType && info.bBigStyle ? ImageTaskInfo.TYPE_BG_COVER : ImageTaskInfo.TYPE_CROP_COVER);
				if(bExist) {
					// One loading queue per category, named "Category_" plus the code, so
					// different categories load on separate threads.
					String sName = "Category_"+sCategoryCd;//카테고리 별로 따로 쓰레드 생성
					ImageTaskInfo task = new ImageTaskInfo(sCoverPath, handler, sName, type, 0);
					UiHelper.addLoadingImage(this, handler, sName, task);
				}else {
					if(bDownload) {
						if(bGridType && info.bBigStyle) {
							downloadFile(handler, info, info.bBigStyle, ID_BG_COVER);
						}else {
							downloadFile(handler, info, false, ID_NORMAL_COVER);
						}
					}
				}
			}else {
				drawable = hashImage.get(sCoverPath);
				view = hashCoverView.get(sCoverPath);
				// An item with no view in the current layout, or no cached image, is skipped and
				// the loop moves on to the next magazine, which also skips its icon.
				if(view == null || drawable == null) continue;
				view.setBackgroundDrawable(drawable);
				view.invalidate();
			}
			if(!UiHelper.isEmpty(sIconUrl)) {
				sFile = FileUtil.getFileNameFromURL(sIconUrl);
				sCoverPath = sPath + sFile;
				if(hashImage != null && !hashImage.containsKey(sCoverPath)) {
					boolean bExist = FileUtil.exist(sCoverPath);
					if(bExist) {
						// Icons are decoded directly on the calling thread, not queued.
						Bitmap bmp = FileUtil.loadCoverImage(sCoverPath);
						if(bmp != null) {
							BitmapDrawable bitmapdraw = new BitmapDrawable(bmp);
							hashImage.put(sCoverPath, bitmapdraw);
							view = hashCoverView.get(sCoverPath);
				            if(view != null && bitmapdraw != null) {
				            	view.setBackgroundDrawable(bitmapdraw);
				            	view.invalidate();
				            }
						}
					}else {
						if(bDownload) {
							downloadFile(handler, sIconUrl, info.MGZID, info.BOOKID, ID_BG_ICON);
						}
					}
				}else {
					drawable = hashImage.get(sCoverPath);
					view = hashCoverView.get(sCoverPath);
					if(view != null && drawable!=null) {
						view.setBackgroundDrawable(drawable);
						view.invalidate();
					}
				}
			}
		}
	}

	/**
	 * Recycles every cached bitmap and empties the cache. With bDestory true the map is set to
	 * null, which makes the Handler recycle later arrivals and stops loadingImage and loadingIcon.
	 */
	public void clearMagazineDrawable(boolean bDestory) { 
		if(hashImage != null) {
			Iterator<String> iterator = hashImage.keySet().iterator();
			while (iterator.hasNext()) {
				String sCoverPath = iterator.next();
				if(sCoverPath != null) {
					BitmapDrawable drawable = hashImage.get(sCoverPath);
					if(drawable != null) {
						Bitmap bmpBg = drawable.getBitmap();
						if(bmpBg != null) bmpBg.recycle();
					}
				}
			}
			hashImage.clear();
			if(bDestory) hashImage=null;
		}
	}
	
	/**
	 * Returns true only for a non-refresh call whose category is already cached with entries.
	 * Otherwise, if the receiver reports a connection, it shows the wait dialog and sends a "0401"
	 * request carrying CTGRY_ID, and returns false. An unknown category sends nothing and returns
	 * false.
	 */
	private boolean requestTOS0401(String sCategoryCode, boolean bRefresh) {
		Log.e(TAG, "[category] requestTOS0401....");
		boolean exists = false;
		CategoryEntry category = TOSData.getCategoryEntry(sServiceCd, sCategoryCode);
		if(category != null) {
			if(!bRefresh) {
				if(category != null && category.size() > 0) {
					exists = true;
					return exists;
				}
			}
			
			if(bReceiver) {
				showWaitPgd();
				String sXHead = UiHelper.getXHeader(this);
				JSONBean bean = new JSONBean(sXHead, "2.0", "0401", "CategoryMgzListActivity");
				bean.addParam("CTGRY_ID", sCategoryCode);
				UiHelper.getJSONWebService().request(bean, handler);
				
				UiHelper.addDebug("REQ", "C.TOS0301", "->CategoryMgzListActivity/cd="+sCategoryCode);
			}//status network connected
		}
		return exists;
	}
	
	/**
	 * Replaces the cached entries of the replied category with the "LT" array from the reply,
	 * marks the entry complete and rebuilds the screen from it. A missing array yields an empty
	 * category. The category code is taken from the reply, not from the request.
	 */
	private void receiveTOS0401(JSONBean bean) {
		JSONObject obj = UiHelper.getJSONObject(bean.jsonResult);
		String sCategoryCode = UiHelper.getJSONString(obj, "CTGRY_ID");
		JSONArray arrLT = UiHelper.getJSONArray(obj,"LT");
		int iCnt = (arrLT == null ? 0 : arrLT.length());
		UiHelper.addDebug("--->", "C.TOS0401", "->CategoryMgzListActivity/ ["+"cd="+sCategoryCode+"] cnt="+ iCnt);
		CategoryEntry category = TOSData.getCategoryEntry(sServiceCd, sCategoryCode);
		category.clear();
		category.bReceiveComplete = true;
		for(int i = 0 ; i < iCnt ; i++) {
			JSONObject objMgz = UiHelper.getJSONObject(arrLT, i);
			TOSData.addMagazine(sServiceCd, sCategoryCode, objMgz);
		}
		loadCategory(sServiceCd, sCategoryCode);
		hideWaitPgd();
		
		bStepTOS0401 = true;
	}
	
	/**
	 * Creates the banner viewer only once per instance. It returns early until onResume has set a
	 * non-zero banner height. It hides the strip when there are no banners or no category code;
	 * otherwise it points each banner at the category's local banner folder.
	 */
	private void initBanner() {
		if(bannerViewer == null) {//create default banner layout 
			if(layoutBanner == null) layoutBanner = (LinearLayout) findViewById(R.id.layoutBanner);
			if(iBannerH == 0) return;
			if(arrBanner == null || arrBanner.size() == 0 || UiHelper.isEmpty(sCategoryCd)) {
				hideBanner(true);
			}else {
				hideBanner(false);
				int iBannerW = iDeviceWidth;
				int iBnrCnt = arrBanner.size();
				for(int i = 0 ; i < iBnrCnt ; i++) {
					BannerInfo info = arrBanner.get(i);
					String sLocalPath = FileUtil.getBannerPath("ctg", sCategoryCd);
					
					Log.e(TAG, "[category banner]  info sId: " + info.sId);
					Log.e(TAG, "[category banner]  info sUrl: " + info.sUrl);
					Log.e(TAG, "[category banner]  info sWebUrl: " + info.sWebUrl);
					Log.e(TAG, "[category banner]  sCategoryCd: " + sCategoryCd);
					Log.e(TAG, "[category banner]  sLocalPath: " + sLocalPath);

					info.sLocalPath = sLocalPath;
					arrBanner.set(i, info);
				}
				LinearLayout.LayoutParams params;
				// More than two banners and two or fewer get different size arguments and flags
				// for the viewer, and the layout width is match-parent or the screen width
				// respectively.
				if(iBnrCnt > 2) {
					bannerViewer = new BannerViewer(this, arrBanner, iDeviceWidth, iDeviceHeight, iBannerW, iBannerH, true, true);
					params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, iBannerH);
				}else {
					bannerViewer = new BannerViewer(this, arrBanner, iBannerW, iBannerW, iBannerW, iBannerH, false, true);
					params = new LinearLayout.LayoutParams(iScreenWidth, iBannerH);
				}
				params.setMargins(0,0,0,0);
				params.weight = 0.0f;
				bannerViewer.setLayoutParams(params);
				bannerViewer.setBackgroundColor(Color.TRANSPARENT);
				layoutBanner.addView(bannerViewer);
				setPageNoAdapter();
				hideBanner(false);
			}
		}
	}
	
	/**
	 * The page indicator is created once and emptied on later calls. It is handed to the viewer
	 * only when there are at least two banners.
	 */
	private void setPageNoAdapter() {
		int iCnt = arrBanner.size();
		if(layoutPageMark == null){
			layoutPageMark = (PageStatusLayout) findViewById(R.id.layoutPageMark);
			layoutPageMark.setPadding(0, 0, 0, 0);
			layoutPageMark.setGravity(Gravity.CENTER);
		}else{
			layoutPageMark.removeAllViews();
		}

		if(iCnt == 0){
			layoutPageMark.setVisibility(View.GONE);
		}

		if(iCnt >= 2) {
			bannerViewer.setPageStatusLayout(layoutPageMark);
		}
	}
	
	private void hideBanner(boolean bHide) {
		if(bHide) {
			layoutBanner.setVisibility(View.GONE);
			if(layoutPageMark != null) layoutPageMark.setVisibility(View.GONE);
		}else {
			// Even when asked to show, the strip stays hidden without banners or while the
			// receiver has not reported a connection.
			if(arrBanner == null || arrBanner.size() == 0 || !bReceiver) {
				layoutBanner.setVisibility(View.GONE);
				if(layoutPageMark != null) layoutPageMark.setVisibility(View.GONE);
			}else {
				layoutBanner.setVisibility(View.VISIBLE);
				if(layoutPageMark != null) layoutPageMark.setVisibility(View.VISIBLE);
			}
		}
	}

	private void destroyBanner() {
		if(bannerViewer != null) {
			bannerViewer.destroy();
		}
	}
	/**
	 * Opens a magazine page; the page number is passed on minus one, so page 1 becomes 0. Nothing
	 * happens without a magazine id. With a book id, a copy in the user's own documents is opened
	 * instead of the magazine screen.
	 */
	@Override
	public void linkPdf(String sMGZID, String sBOOKID, int iPageNo, String sWebUrl, String sBrowserType) {
		if(sMGZID.length() > 0) {
			if(sBOOKID.length() > 0) {
				boolean bExistMyDoc = TOSData.existMyDocument(sMGZID, sBOOKID);
				if(bExistMyDoc) {
					showMyDocPdf(sMGZID, sBOOKID, iPageNo-1, sWebUrl, sBrowserType);
				}else {
					this.openMagazineActivity(sMGZID, sBOOKID, iPageNo-1, sWebUrl, sBrowserType);
				}
			}else {
				this.openMagazineActivity(sMGZID, sBOOKID, iPageNo-1, sWebUrl, sBrowserType);
			}
		}
	}
	
	/**
	 * Sends a screen view named by the category resource string plus the category code; it is
	 * skipped when there is no code, and any exception is swallowed.
	 */
	private void trackThis() {
		try {
			if(UiHelper.isEmpty(sCategoryCd)) return;
			if(UiHelper.tracker != null) {
				String sTemp = this.getResources().getString(R.string.GOOGLE_ANALYTICS_TAPZIN_CATEGORY);
				String sName = sTemp + sCategoryCd;
				EasyTracker.getInstance().activityStart(this);
				UiHelper.tracker.sendView(sName);
			}
		}catch(NullPointerException e) {
		}catch(Exception e) {
		}
	}
	
	/**
	 * Handles a tap on a cover. Without a network it only shows a toast. A big-style item with a
	 * web URL opens that URL: an external browser for type "OT", SmartUrl for any other type.
	 * Everything else, including big-style items without a URL, opens the book list if the item
	 * has a book id.
	 */
	public void showBookList(MagazineInfo info) {
		if(getNetworkState() == C.NETWORKSTATE_NO) {
        	String sMsg = getResources().getString(R.string.NetWorkStateNoMsg); 
        	((TapzinApps)getApplication()).displayToast(this, sMsg, true);
        }else {
        	if(info.bBigStyle) {
        		UiHelper.trackEvent(this, "specialcover", info.MGZNM+"_"+info.MGZID, info.BG_W_URL, 1);
        		if(!UiHelper.isEmpty(info.BG_W_URL)) {
        			if(info.BG_W_TY.equalsIgnoreCase("OT")) {//타브라우저
            			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(info.BG_W_URL));
            			startActivity(i);
            		}else {
            			Intent intent = new Intent(this, SmartUrl.class);
            			intent.putExtra("name", info.BG_W_URL);
            			startActivity(intent);
            		}
            		return;
        		}
        	}
        	if(info.BOOKID == null || info.BOOKID.length() == 0) return;
        	Intent intent = new Intent(this, BookListActivity.class);
        	intent.putExtra("KEY.MGZNM", info.MGZNM);
            intent.putExtra("KEY.MGZID", info.MGZID);
            intent.putExtra("KEY.SERVICE_CD", sServiceCd);
            intent.putExtra("KEY.CATEGORY_CD",sCategoryCd);
            startActivity(intent);
        }
    }
	
	/**
	 * Called after a cover download finishes. It queues decoding of the downloaded file unless the
	 * path is already cached, and returns whether a task was queued. After exitActivity it returns
	 * false.
	 */
	public boolean loadingImage(MagazineInfo info, int iFileType) {
		boolean started = false;
		if(arrMagazine == null || hashImage == null) return started;
		int iImageType = (iFileType == ID_NORMAL_COVER? ImageTaskInfo.TYPE_CROP_COVER : ImageTaskInfo.TYPE_BG_COVER);
		String sFile = (iFileType == ID_NORMAL_COVER ? FileUtil.getFileNameFromURL(info.SPATH) : FileUtil.getFileNameFromURL(info.BG_IMG_PATH));
		String sPath = FileUtil.getBookPath(info.MGZID, info.BOOKID);
		String sCoverPath = sPath + sFile;
		String sName = "Category_"+sCategoryCd;//카테고리 별로 따로 쓰레드 생성
		if(!hashImage.containsKey(sCoverPath)) {
			ImageTaskInfo task = new ImageTaskInfo(sCoverPath, handler, sName, iImageType, 0);
			UiHelper.addLoadingImage(this, handler, sName, task);
			started = true;
		}
		return started;
	}
	
	/**
	 * Called after an icon download finishes. It decodes the icon of the first magazine with that
	 * book id on the calling thread, caches it and sets it on the registered button. It returns
	 * true only if a bitmap was decoded.
	 */
	public boolean loadingIcon(String sBookId) {
		boolean loaded = false;
		if(arrMagazine == null || this.hashImage == null || this.hashCoverView == null) return loaded;
		String sPath, sFile, sIconPath;
		BitmapDrawable bitmapdraw;
		for(MagazineInfo info : arrMagazine) {
			if(info.BOOKID.equals(sBookId)) {
				sPath = FileUtil.getBookPath(info.MGZID, info.BOOKID);
				sFile = FileUtil.getFileNameFromURL(info.BG_ICON_PATH);
				sIconPath = sPath + sFile; 
				Bitmap bmp = FileUtil.loadCoverImage(sIconPath);
				if(bmp != null) {
					bitmapdraw = new BitmapDrawable(bmp);
					hashImage.put(sIconPath, bitmapdraw);
					View view = hashCoverView.get(sIconPath);
		            if(view != null) {
		            	view.setBackgroundDrawable(bitmapdraw);
		            }
		            loaded = true;
				}
				break;
			}
		}
		return loaded;
	}
	
	/**
	 * Fits normal covers into the width minus two side gaps, rounding down: 720 px with a 20 px
	 * gap and 200 px covers gives 680/200 = 3.
	 */
	public int getColumnCnt(Context context, int iScreenWidth) {
		Resources res = context.getResources();
		int iResW = res.getDimensionPixelSize(R.dimen.w_coverM);
		int iGap = res.getDimensionPixelSize(R.dimen.m_gap10)*2;
		int iCoverArea = iScreenWidth-iGap;
		int iColNum = iCoverArea/iResW;
		return iColNum;
	}
	/**
	 * Same calculation as getColumnCnt, also using the normal cover width w_coverM.
	 */
	public int getBColumnCnt(Context context, int iScreenWidth) {
		Resources res = context.getResources();
		int iResW = res.getDimensionPixelSize(R.dimen.w_coverM);
		int iGap = res.getDimensionPixelSize(R.dimen.m_gap10)*2;
		int iCoverArea = iScreenWidth-iGap;
		int iColNum = iCoverArea/iResW;
		return iColNum;
	}

	/**
	 * The message text is set even when the bar is hidden.
	 */
	public void setNetworkMsg(boolean bShow, String sMsg) {
		if(btnNetwork != null) {
			btnNetwork.setText(sMsg);
			if(bShow) {
				btnNetwork.setVisibility(View.VISIBLE);
			}else {
				btnNetwork.setVisibility(View.GONE);
			}
		}
	}
	
}
