/*
 * Shows magazine search results. It takes a search word from the launching intent or from the
 * action-bar SearchView, sends a "0401" JSON request with it, and fills a grid from the reply's
 * "LT" array. One Handler receives every asynchronous result: web replies (RET_CMD), cover
 * downloads (RET_DOWNLOAD), decoded covers (RET_IMAGE_TASK) and the delayed CHANGE_VIEW_MODE. It
 * ignores all of them while bSearchProcessing is false. arrMagazine is shared with whichever
 * adapter is current, so the grid is refreshed by changing that list and then calling
 * notifyDataSetChanged. The column count comes from grid/list mode together with orientation.
 */
package com.solletia.tapzinp;

import android.app.SearchManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;

import com.solletia.common.BaseActivity;
import com.solletia.common.ExpandableHeightGridView;
import com.solletia.common.UiHelper;
import com.solletia.constants.C;
import com.solletia.constants.Log;
import com.solletia.data.DrawableInfo;
import com.solletia.data.ImageCoverInfo;
import com.solletia.data.ImageTaskInfo;
import com.solletia.data.JSONBean;
import com.solletia.data.SearchResultInfo;
import com.solletia.utils.FileUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 매거진 검색 결과 화면
 */
public class SearchActivity extends BaseActivity  {

	private static final String TAG = "SearchActivity";
	/**
	 * Private message code for the delayed view rebuild. handleMessage tests the C.RET_* codes
	 * first in an if/else chain, so a RET code with this same value would take the message
	 * instead.
	 */
	private static final int CHANGE_VIEW_MODE = 100;

	private LinearLayout layoutEmpty;

	private ExpandableHeightGridView listMagazine;
	private Search_Result_Adapter adapter;
	private ArrayList<SearchResultInfo> arrMagazine = new ArrayList<SearchResultInfo>();

	
	/**
	 * Set true in requestTOS0401 and cleared in onDestroy and onBackPressed. While it is false,
	 * handleMessage returns at once for every message, including CHANGE_VIEW_MODE.
	 */
	private boolean bSearchProcessing = false;
	public boolean bDownloadProcess = false; 
	private Handler handler;
	
	/**
	 * Replaced in onCreate by the intent extra, which may be null; onStart checks for that.
	 */
	private String mSearchQuery = "";	

	private SearchView searchView;
	private MenuItem mSearchItem;

	private Button btnList;
	private Button btnGrid;

	public int iColNum = 1;
	/**
	 * True selects search_result_grid_item with more columns; false selects
	 * search_result_grid2_item with fewer (see getColumnCnt).
	 */
	private boolean bGridType = true;

	/**
	 * 검색 Submit시 동작하는 EventListener
	 */
	SearchView.OnQueryTextListener searchListener = new SearchView.OnQueryTextListener() {

		@Override
		public boolean onQueryTextChange(String newText) {
			// Returning false leaves each keystroke to the SearchView's own handling; nothing is
			// filtered while typing.
			return false;
		}

		// 두 글자 이상이면 검색을 요청하고, 아니면 toast를 출력해준다
		@Override
		public boolean onQueryTextSubmit(String query) {
			Log.d(TAG, "+=++  query:" +query);   // 여기서 쿼리는 입력된 값을 의미한다.
			// Only trimmed input of two or more characters is searched. For example, " a " trims
			// to "a" (length 1) and shows the input-error toast, while " ab " searches for "ab".
			if (!TextUtils.isEmpty(query.trim()) && (query.trim().length() >= 2 )) {
				try {	//검색창 내리기
					// Collapses and clears the search view before the request; any failure here is
					// only logged, so the search still goes ahead.
					searchView.onActionViewCollapsed();
					
					searchView.setQuery("", false);
					searchView.clearFocus();
					searchView.setIconified(true);
				} catch (Exception e) {           
					e.printStackTrace();
				}    		    		    	           		           	       					
				
				// The trimmed text is what requestTOS0401 sends as S_WORD.
				mSearchQuery = query.trim();			
				showWaitPgd();
				
				requestTOS0401();	
			} else {
				String sMsg = getResources().getString( R.string.search_input_error );
				int	iMarginY = getResources().getDimensionPixelSize( 
						R.dimen.h_common_title );
				int	iMarginX = getResources().getDimensionPixelSize(
						R.dimen.m_gap10 );
				
				((TapzinApps)getApplication()).displayToastUserPosition(SearchActivity.this, sMsg, iMarginX, iMarginY);
			}
			// Returning false, per the SearchView contract, also lets the view perform its default
			// action for the submitted query.
			return false;	
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);

		initComponents();
		initHandler();

		Intent intent = getIntent();
		// The extra may be absent, giving null; onStart then closes the screen.
		mSearchQuery = intent.getStringExtra("S_WORD");
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		// onStart runs each time the activity becomes visible again, so the search is re-sent on
		// every return to the foreground, not only after creation. A null or blank word finishes
		// the activity.
		if(mSearchQuery != null && !TextUtils.isEmpty(mSearchQuery.trim()) ){
			showWaitPgd();
			requestTOS0401();
		}else{
			this.finish();
		}
		
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		mSearchQuery = "";
		bSearchProcessing = false;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.e(TAG, "==>>>>>>>>>>>>>>   onConfigurationChanged..");		
		
		// Recomputes orientation before the delayed CHANGE_VIEW_MODE, because changeViewMode reads
		// orientation to choose the column count.
		getDisplayInfo();

		// 100 ms 후에 아래 함수 실행		
		handler.sendEmptyMessageDelayed(CHANGE_VIEW_MODE, 100);
	}
	

	private void initComponents() {
		// 넓이에 따라 컬럼 수 정하기					
		layoutEmpty = (LinearLayout)findViewById(R.id.empty_layout);			
		// Stays hidden until receiveTOS0401 finds a zero-length result array.
		layoutEmpty.setVisibility(View.GONE);
		
		listMagazine = (ExpandableHeightGridView)findViewById(R.id.listMagazine);
		listMagazine.setExpanded(true);
		
		// Within this class, orientation is only refreshed by getDisplayInfo on a configuration
		// change, so here it holds whatever the base class set.
		iColNum =  getColumnCnt(orientation);
		// The adapter is given the same arrMagazine list that requestTOS0401 and receiveTOS0401
		// clear and addMagazine fills.
		adapter = new Search_Result_Adapter(this, R.layout.search_result_grid_item, arrMagazine);
		listMagazine.setAdapter(adapter);
		listMagazine.setNumColumns( iColNum );
		listMagazine.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		    }
		});
			 
		btnList = (Button)findViewById(R.id.btnList);
		btnList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Acts only when switching away from grid mode, so repeated taps do nothing. The
				// wait dialog shown here is hidden by the CHANGE_VIEW_MODE branch of the handler.
				if (bGridType) {
					showWaitPgd();
					
					btnGrid.setBackgroundResource(R.drawable.btn_grid);
					btnList.setBackgroundResource(R.drawable.btn_list_sel);
					
					// Flipped before the message is sent, so changeViewMode and getColumnCnt see
					// the new mode.
					bGridType = false;
					
					// 100 ms 후에 아래 함수 실행		
					handler.sendEmptyMessageDelayed(CHANGE_VIEW_MODE, 100);
				}
			}
		});
		
		btnGrid = (Button)findViewById(R.id.btnGrid);		
		btnGrid.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!bGridType) {
					showWaitPgd();
					
					btnGrid.setBackgroundResource(R.drawable.btn_grid_sel);
					btnList.setBackgroundResource(R.drawable.btn_list);
					
					bGridType = true;
					
					// 100 ms 후에 아래 함수 실행		
					handler.sendEmptyMessageDelayed(CHANGE_VIEW_MODE, 100);
				}
			}
		});
		
		
		actionBarHelper = createActionBarHelper();
		actionBarHelper.init();
		
    	setActionBar( getResources().getString(R.string.LABEL_SEARCH) );
	}
	
	/**
	 * Handler 초기화
	 */
	private void initHandler() {
		// A Handler built without a Looper binds to the calling thread. initHandler is called from
		// onCreate, so handleMessage runs on the UI thread and can update views directly.
		handler = new Handler() {
			
			@Override
			public void handleMessage(Message msg) {			

				if (bSearchProcessing == false) {
					return;
				}
				
				Log.e(TAG, "[getMessage]");
				Log.e(TAG, "[getMessage]msg.what : " + msg.what);			
				Log.e(TAG, "[getMessage]msg.arg1 : " + msg.arg1);
				
				//--- 이미지 Download Message receive
				if(msg.what == C.RET_DOWNLOAD) {

					// On success, obj is the local path of the downloaded cover. A crop-cover task
					// for it is queued under the job name "Deposit", and its image comes back as
					// RET_IMAGE_TASK.
					if (msg.arg1 == C.DOWNLOAD_SUCCESS) {	// 정상
						Log.e(TAG, "[getMessage]msg.arg2 : " + msg.arg2);
						Log.e(TAG, "[getMessage]msg.obj : " + msg.obj);
						
						if (msg.obj != null) {
							String sLocalPath = (String)msg.obj;
							String sName = "Deposit";
							
							Log.e(TAG, "[getMessage]sLocalPath : " + sLocalPath);
							
							ImageTaskInfo task = new ImageTaskInfo(sLocalPath, handler, sName, ImageTaskInfo.TYPE_CROP_COVER, 0);
							UiHelper.addLoadingImage(SearchActivity.this, handler, sName, task);
							
						}
					} else {
						// On failure, obj is still read as a file path and passed to the adapter's
						// addNotFound.
						String sLocalFile = (String)msg.obj;
												
						if (adapter != null) {
							adapter.addNotFound(sLocalFile);
						}
					}
				}
				
				else if(msg.what == C.RET_CMD)	{ 	// TaskWeb response
					JSONBean bean = ((JSONBean)msg.obj);

					if (bean != null) {

						// arg1 of 1 marks a network failure. Statuses "500", "900", "901" and
						// "ERROR" give the server-disconnected toast, and "TIMEOUT" gives the
						// timeout toast. Any other status only hides the wait dialog.
						if (msg.arg1 == 1) {	// Network 통신 장애
							String sErrMsg = UiHelper.checkEmpty(bean.xMsg);
							hideWaitPgd();
							
							Log.e(TAG, "[getMessage]sErrMsg : " + sErrMsg);
							Log.e(TAG, "[getMessage]bean.xStatus : " + bean.xStatus);
							Log.e(TAG, "[getMessage]bean.xTos : " + bean.xTos);
							
							if (bean.xStatus.equals("500")	|| 
								bean.xStatus.equals("900") || 
								bean.xStatus.equals("901") || 
								bean.xStatus.equals("ERROR")) {
								String sMsg = getResources().getString( R.string.MSG_NETWORK_SERVER_DISCONN );
								
								displayToast( sMsg );
							} else if (bean.xStatus.equals("TIMEOUT")) {
								String sMsg = getResources().getString( R.string.MSG_NETWORK_TIMEOUT );

								displayToast( sMsg );
							}
						}	else {		
						
							Log.e(TAG, "[getMessage]========== bean.xTos : " + bean.xTos);
						
							// Only replies tagged "0401" are processed here.
							if (bean.xTos.equals("0401")) { // 검색
								Log.e(TAG, "[getMessage]============= TOS0401");
								receiveTOS0401(bean);								
							} 	
						}
					}
				}
				else if (msg.what == C.RET_IMAGE_TASK) {	// icon response
					// The decoded cover is stored in the adapter's hashBg under its sCoverPath,
					// and the grid is then refreshed so matching items can use it.
					ImageCoverInfo retObj = (ImageCoverInfo)msg.obj;
					BitmapDrawable drawable = retObj.drawable;
					
					if (drawable != null) {
						boolean bDataSet = false;
						 
						if (adapter != null && adapter.hashBg != null) {
							DrawableInfo dInfo = new DrawableInfo(drawable);
							adapter.hashBg.put(retObj.sCoverPath, dInfo);
									 
							adapter.notifyDataSetChanged();
							
							bDataSet = true;
						}															 
						// When there is no adapter map to hold it, the bitmap is recycled at once
						// to release its pixels, since nothing will display it.
						if (!bDataSet) {
							Bitmap bmp = null;
							
							bmp = drawable.getBitmap();
							if (bmp != null) {
								if (bmp.isRecycled() == false) {
									bmp.recycle();
									bmp = null;
								}
							}											
						}
					}
				} else if (msg.what == CHANGE_VIEW_MODE) {
					// 보기 방식 변경 return 처리					
					changeViewMode();
					
					hideWaitPgd();					
				}				
			}	// end handleMessage	====================================================================================================================================	
		};
	}
	
	/**
	 * Rebuilds the adapter with the layout for the current mode over the same arrMagazine, then
	 * resets the column count. For example, a phone in portrait gets 3 columns in grid mode and 1
	 * in list mode.
	 */
	private void changeViewMode() {
		if (bGridType) {
			adapter = new Search_Result_Adapter(SearchActivity.this, R.layout.search_result_grid_item, arrMagazine);
		} else {
			adapter = new Search_Result_Adapter(SearchActivity.this, R.layout.search_result_grid2_item, arrMagazine);
		}
		
		iColNum =  getColumnCnt(orientation);
		Log.e(TAG, "++++  changeViewMode iColNum: " + iColNum );				
		
		listMagazine.setAdapter(adapter);
		listMagazine.setNumColumns( iColNum );
		adapter.notifyDataSetChanged();		
	}
	
	public boolean isGridType() {
		return bGridType;
	}
	
	/**
	 * Computes the count fresh from orientation and mode instead of returning the stored iColNum.
	 */
	public int getColCount () {
		return getColumnCnt(orientation);
	}
		
	private void displayToast(String sMsg) {
		// A null or empty message shows nothing. The toast is offset by the title-bar height and a
		// 10-unit gap.
		if ( !TextUtils.isEmpty( sMsg )	) {
			int iMarginY = getResources().getDimensionPixelSize( R.dimen.h_common_title );
			int iMarginX = getResources().getDimensionPixelSize( R.dimen.m_gap10 );
			
			((TapzinApps)getApplication()).displayToastUserPosition(SearchActivity.this,  sMsg, iMarginX, iMarginY);
		}
	}
	
	/**
	 * Device 의 가로/세로 크기와 Screen 크기 및 방향을 취득한다.
	 */
	private void getDisplayInfo() {		
		
		// Device width and height are the min and max of the metrics, so they stay the same under
		// rotation, while screen width and height follow the current rotation. For example,
		// 1080x1920 gives portrait, and after rotating to 1920x1080 it gives landscape. A square
		// screen counts as landscape.
		DisplayMetrics metrics = new DisplayMetrics();
		getWindow().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		//--- Device 폭과 높이를 취득함.
		iDeviceWidth = Math.min( metrics.widthPixels, metrics.heightPixels );
		iDeviceHeight = Math.max( metrics.widthPixels, metrics.heightPixels );
		
		//--- Screen 폭과 높이를 취득함.
		iScreenWidth = metrics.widthPixels;
		iScreenHeight = metrics.heightPixels;
		 
		if ( iScreenHeight > iScreenWidth ) {
			orientation = Configuration.ORIENTATION_PORTRAIT;
		} else {
			orientation = Configuration.ORIENTATION_LANDSCAPE;
		}
	}

	
	/**
	 * View Type에 따른 Column 수를 얻는다.
	 * 
	 * @param inOrientation
	 * @return iRetNum
	 */
	private int getColumnCnt( int inOrientation ) {
		// Grid/list column counts are: tablet portrait 4/2, phone portrait 3/1, tablet landscape
		// 6/2, phone landscape 5/1. Any value other than ORIENTATION_PORTRAIT takes the landscape
		// branch.
		int iRetNum = 1;
		
		boolean bTablet = UiHelper.isTablet( this );
		
		if ( inOrientation == Configuration.ORIENTATION_PORTRAIT ) {
			if ( bTablet ) {					
				if (bGridType == false) iRetNum = 2;
				else iRetNum = 4;
			} else {				
				if (bGridType == false) iRetNum = 1;
				else iRetNum = 3;				
			}
		}		
		else {
			if ( bTablet ) {
				if (bGridType == false) iRetNum = 2;
				else iRetNum = 6;
			} else {
				if (bGridType == false) iRetNum = 1;
				else iRetNum = 5;				
			}
		}
		
		Log.e(TAG, "++++  getColumnCnt orientation(1:por../ 2:land): " + inOrientation );
		Log.e(TAG, "++++  getColumnCnt iRetNum: " + iRetNum );		
		
		return iRetNum;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu, menu);

		// Search 과련 초기값 셋팅
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {		

			SearchManager manager = (SearchManager)getSystemService(SEARCH_SERVICE);
			mSearchItem = menu.findItem(R.id.menu_item_search);
			
			searchView = (SearchView)mSearchItem.getActionView();
			
			// Looks up the platform's internal search_button id by name. getIdentifier returns 0
			// if the name is unknown; v is then null, and the resulting NullPointerException is
			// caught and logged, leaving the default icon.
			int searchImgId = getResources().getIdentifier("android:id/search_button", null, null); 
			try {
				ImageView v = (ImageView)searchView.findViewById(searchImgId); 
				v.setImageResource(R.drawable.search);
				
				MenuItem RefreshBtn = menu.findItem(R.id.menu_item_refresh);
				
				// Models whose name starts with this two-letter prefix get smaller drawables for
				// search and refresh; all other models get the search icon scaled to 80%.
				if (Build.MODEL.startsWith( "lg" ) || Build.MODEL.startsWith( "LG" )) {
					RefreshBtn.setIcon(R.drawable.refresh_s);
					v.setImageResource(R.drawable.search_s); 	
				} else {	
					v.setScaleX(0.8f);
					v.setScaleY(0.8f);
				}				
			} catch(NullPointerException e) {

				Log.e(TAG, "NullPointerException: " + e.getLocalizedMessage());
			}

			searchView.setFocusable(true);
			searchView.requestFocus();
		    
			searchView.setIconified(true);
			searchView.setQueryHint(getResources().getString(R.string.search_hint));
			
			// Connects the view to the searchable configuration declared for this activity's
			// component.
			searchView.setSearchableInfo(manager.getSearchableInfo(getComponentName()));
			searchView.setOnQueryTextListener(searchListener);
			
			menu.findItem(R.id.menu_item_refresh).setVisible(false); //새로고침을 보이고 말고 하는 영역
		}
		
		return super.onPrepareOptionsMenu(menu);
	} 
	

	
	@Override
	public void onBackPressed() {	
		 
		// Clearing the flag makes the handler ignore replies that arrive after leaving.
		mSearchQuery = "";					
		bSearchProcessing = false;					
		
		finish();
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {      
        // Every menu item, including the home button, acts as back.
        onBackPressed();      
        return false;
    }

	/**
	 * 매거진 리스트 요청
	 * 
	 * inParam   mCTGRY_ID, mSearchQuery
	 */
	private boolean requestTOS0401() {		
		
		Log.d(TAG, "requestTOS0401 call" );

		// Must be set before the request is sent, or handleMessage would discard the reply.
		bSearchProcessing = true;
		
		if (arrMagazine != null) arrMagazine.clear();
		
		String sXHead = UiHelper.getXHeader(SearchActivity.this); // 헤더 파일이 만들어 지는 부분

		// The request carries the fixed category "0"; its reply comes back to this activity's
		// handler, where it is routed to receiveTOS0401 by its "0401" tag.
		JSONBean bean = new JSONBean(sXHead, "2.0", "0401", TAG);
		String mCTGRY_ID = "0";
		bean.addParam("CTGRY_ID", mCTGRY_ID);
		bean.addParam("S_WORD", mSearchQuery);
		
		UiHelper.getJSONWebService().request(bean, handler);

		return false;
	}		

	/**
	 * TOS 0401
	 * @param bean
	 */
	private void receiveTOS0401( JSONBean bean ) {
		Log.d(TAG, "[getMessage] receiveTOS0401");		
		
		// Cleared again so a repeated reply replaces the list rather than adding to it.
		if (arrMagazine != null) arrMagazine.clear();
				
		JSONObject obj = UiHelper.getJSONObject( bean.jsonResult );
		
		Log.d(TAG, "receiveTOS0401] obj:" + obj.toString() );		
		
		JSONArray arrLT = UiHelper.getJSONArray(obj, "LT");	
		
		Log.d(TAG, "=== receiveTOS0401 arrLT length : " + ((arrLT == null) ? 0 : arrLT.length()) );
		
		// A missing "LT" array counts as zero results. The empty view depends on the array length,
		// not on how many entries addMagazine accepts.
		int iCnt = (arrLT == null) ? 0 : arrLT.length();		
		Log.d(TAG, "=== receiveTOS0401 iCnt: " + iCnt  );		
		if (iCnt == 0) {			
			layoutEmpty.setVisibility(View.VISIBLE);			
		} else {
			layoutEmpty.setVisibility(View.GONE);
			for (int i = 0; i < iCnt; i++) {
				JSONObject objCategory = UiHelper.getJSONObject(arrLT, i);
				addMagazine(objCategory);
			}
		}
		
		if (adapter != null) adapter.notifyDataSetChanged();
		
		hideWaitPgd();
	}
	
	/**
	 * 커버 파일이 있는 경우 이미지 로딩을 요청한다.
	 * @param sCoverPath 커버 파일 경로
	 */
	public void loadingImage(String sCoverPath, boolean bBookMark) {

		// Queues a load only for a non-empty path to an existing file. A bookmark task passes 1 as
		// its last argument; a crop-cover task passes 0.
		if (UiHelper.isEmpty(sCoverPath) == false) {
			if (FileUtil.exist(sCoverPath)) {

				String sJobName = "Deposit";
				if (bBookMark) {
					ImageTaskInfo task = new ImageTaskInfo(sCoverPath, handler, sJobName, ImageTaskInfo.TYPE_BOOKMARK, 1);					
					UiHelper.addLoadingImage(SearchActivity.this, handler, sJobName, task);
				} else {
					ImageTaskInfo task = new ImageTaskInfo(sCoverPath, handler, sJobName, ImageTaskInfo.TYPE_CROP_COVER, 0);
					UiHelper.addLoadingImage(SearchActivity.this, handler, sJobName, task);
				}
			}
		}
	}

	/**
	 * sBookId에 해당하는 매거진의 커버 이미지 로딩을 요청한다.
	 */
	public void loadingImage(String sBookId) {

		String sPath;
		String sFile;
		String sCoverPath;

		if (arrMagazine != null) {		
			// Linear search; only the first item whose BOOKID matches is used. The cover path is
			// built the same way as in addMagazine, and here the file's existence is not checked.
			for (SearchResultInfo info : arrMagazine) {
				if (info.BOOKID.equals(sBookId)) {					
					sPath = FileUtil.getBookPath(info.MGZID, info.BOOKID);
					sFile = FileUtil.getFileNameFromURL(info.SPATH);
					sCoverPath = sPath + sFile;							
					
					String sName = "Deposit";
					ImageTaskInfo task = new ImageTaskInfo(sCoverPath, handler, sName, ImageTaskInfo.TYPE_CROP_COVER, 0);
					UiHelper.addLoadingImage(SearchActivity.this, handler, sName, task);
					
					break;
				}
			}
		}
	}	
	
	/**
	 * 매거진 List에 추가
	 * 
	 * @param obj
	 */
	public void addMagazine(JSONObject obj) {
		
		if ( arrMagazine != null ) {
			SearchResultInfo info;
			
			String sPath;
			String sFile;
			String sCoverPath;
			
			String MGZID = UiHelper.getJSONString(obj, "M_ID");
			String MGZNM = UiHelper.getJSONString(obj, "M_NAME");
			String BOOKID = UiHelper.getJSONString(obj, "B_ID");
			String BOOKNAME = UiHelper.getJSONString(obj, "B_NAME");
			String BPATH = UiHelper.getJSONString(obj, "L_IMG_PATH");
			String SPATH = UiHelper.getJSONString(obj, "S_IMG_PATH");
			String BNAME = UiHelper.getJSONString(obj, "B_NM");
			String EVENTYN = UiHelper.getJSONString(obj, "EVENT_YN");
			String M_DESC = UiHelper.getJSONString(obj, "M_DESC");
			String PUBYM = UiHelper.getJSONString(obj, "PU_YM");
		
			// Entries missing any of these five fields are skipped. BOOKNAME, BNAME, EVENTYN,
			// M_DESC and PUBYM may be null.
			if ( (MGZID != null) && (MGZNM != null) && (BOOKID != null) && (BPATH != null) && (SPATH != null) ) {
				Log.e("XML", "==========Search Result List===========");
				Log.e("XML", "MGZID=" + MGZID);
				Log.e("XML", "MGZNM=" + MGZNM);
				Log.e("XML", "BOOKID=" + BOOKID);
				Log.e("XML", "BOOKNAME=" + BOOKNAME);
				Log.e("XML", "BPATH=" + BPATH);
				Log.e("XML", "SPATH=" + SPATH);
				Log.e("XML", "BNAME=" + BNAME);				
				Log.e("XML", "EVENTYN=" + EVENTYN);
				Log.e("XML", "M_DESC=" + M_DESC);				
				Log.e("XML", "PUBYM=" + PUBYM);
				
				info = new SearchResultInfo(MGZID, MGZNM, BOOKID, BPATH, SPATH, BOOKNAME, BNAME, EVENTYN, M_DESC, PUBYM);
				
				arrMagazine.add(info);

				// The cover path is the book folder for this magazine and book plus the file name
				// taken from the SPATH URL.
				sPath = FileUtil.getBookPath(info.MGZID, info.BOOKID);
				sFile = FileUtil.getFileNameFromURL(info.SPATH);
				sCoverPath = sPath + sFile;		
				
				// Only missing covers are downloaded here, with this activity's handler. Covers
				// already on disk are not loaded by this method.
				if (FileUtil.exist(sCoverPath) == false) {
					downloadFile(handler, info.SPATH, sPath, 0);
				}
			}
		}
	}
}
