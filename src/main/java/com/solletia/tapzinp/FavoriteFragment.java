/*
 * Shows the signed-in user's favorite magazines in a grid, with sorting, multi-select deletion and
 * per-magazine alarm switching, all backed by the shared list TOSData.arrFavorite. Activation,
 * refresh and network changes post SEND_REQUEST_DATA to mMainHandler, whose requestData either
 * sends a 1303 request for the list or, once UiHelper.bFavoriteRefresh is set, rebinds the adapter
 * from the cached list. Server replies, decoded cover images and finished cover downloads all come
 * back through the single `handler` built in initHandler, which branches on msg.what and then on
 * the bean's xTos code. Cover bitmaps are cached in adapter.hashBg by cover path and recycled by
 * clearMagazineDrawable when the fragment is destroyed.
 */
package com.solletia.tapzinp;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.analytics.tracking.android.EasyTracker;
import com.solletia.common.BaseFragment;
import com.solletia.common.TapzinHelper;
import com.solletia.common.UiHelper;
import com.solletia.constants.C;
import com.solletia.constants.Log;
import com.solletia.data.FavoriteInfo;
import com.solletia.data.ImageCoverInfo;
import com.solletia.data.ImageTaskInfo;
import com.solletia.data.JSONBean;
import com.solletia.data.TOSData;
import com.solletia.menu.LoginIntroActivity;
import com.solletia.utils.FileUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class FavoriteFragment extends BaseFragment {
	private static final String TAG = "FavoriteFragment";

	//요청어
	private static final int SEND_REQUEST_1303 = 10;
	/**
	 * Kept distinct from SEND_REQUEST_1303 so SendMassgeHandler can route it to requestData
	 * instead of sending the list request directly.
	 */
	private static final int SEND_REQUEST_DATA = 20;
	
	/**
	 * Taken from getActivity() in onCreate; nearly every listener, request and handler branch
	 * calls through it.
	 */
	private MainActivity activity = null;

	/**
	 * Passed as the callback to every web-service request, image task and download, so all their
	 * results are handled in initHandler's handleMessage.
	 */
	private Handler handler;
    /**
     * Posting to this handler defers requestData and requestTOS1303 until the current callback has
     * returned.
     */
    private SendMassgeHandler mMainHandler = null;
	private Button btnEdit , btnSort , btnSortPublish , btnSortTitle;
	public Favorite_Adapter adapter;
	private LinearLayout layoutFavorite , layoutEmpty , layoutSetting , layoutSort;
	private GridView list;
	private Animation aniClose;
	
	private SlidingDrawer drawerSorts;
	private ImageView DefaultImage;
	
	public Button btnDelete;
	private AlertDialog dlgDelete = null;
	/**
	 * Ids picked in the last delete confirmation; onRefresh compares its size with the adapter's
	 * list to decide whether the grid empties at once.
	 */
	private ArrayList<String> arrDelete = new ArrayList<String>(); 
	/**
	 * Id of the last 1302 request in a delete batch; receiveTOS1302 reloads the grid and hides the
	 * spinner only when the reply for this id arrives.
	 */
	private String sLastDeleteId =  "";
	public ToggleButton btnCheckAll;
	public TextView txtCheckAll;
	public boolean bEditMode = false;
	/**
	 * Label shown on btnSort; each place that sets it also sets TOSData.sortType to the matching
	 * code.
	 */
	private String sSortInfo = "";
	private boolean bVisibleSortList = false;

	private boolean bRefresh = false;
	/**
	 * 1 in portrait and 2 otherwise, as computed by getColumnCnt.
	 */
	private int iColNum = 1;
	/**
	 * Set once the login prompt has been shown; nothing in this class resets it, so later
	 * activations without a login only show the empty layout.
	 */
	private boolean bVisibleAlarm = false;
	
	static FavoriteFragment newInstance(int num) {
		FavoriteFragment f = new FavoriteFragment();
        return f;
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The activity and both handlers are set up here, before onCreateView, so the view
		// listeners and onActive can rely on them.
		super.onCreate(savedInstanceState);
		activity = (MainActivity)getActivity();
		initHandler();
		mMainHandler = new SendMassgeHandler();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		layoutFavorite = (LinearLayout)inflater.inflate(R.layout.favorite, container , false);
		View v = layoutFavorite;
		DefaultImage = (ImageView)v.findViewById(R.id.defaultImage);
		// The service code "439" selects a different default image; any other code uses
		// image_favorite.
		if(getResources().getString(R.string.SERVICE_CODE_HOME).equals("439")){
			DefaultImage.setImageResource(R.drawable.cn_image_favorite_pad);
		}else{
			DefaultImage.setImageResource(R.drawable.image_favorite);
		}

		// Each new view starts in publish order, resetting both the button label and the shared
		// sort code.
		sSortInfo = getResources().getString(R.string.SORT_PUB);
		TOSData.sortType = "PUB";
		
		aniClose = AnimationUtils.loadAnimation(activity, R.anim.alpha2 );
		
		layoutSetting = (LinearLayout)v.findViewById(R.id.layoutSetting);
		
		btnSort = (Button)v.findViewById(R.id.btnSort);
		btnSort.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The button toggles the drawer, so a second tap closes it.
				setVisibleSortList(!bVisibleSortList);
			}
		});
		drawerSorts = (SlidingDrawer)v.findViewById(R.id.drawerSorts);
		
		layoutSort = (LinearLayout)v.findViewById(R.id.layoutSort);
		btnSortPublish =(Button)v.findViewById(R.id.btnSortPublish);
		btnSortPublish.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The drawer is closed first, then the label and sort code are set, and sortList
				// sorts the shared list and rebinds the grid.
				setVisibleSortList(false);
				sSortInfo = getResources().getString(R.string.SORT_PUB);
				TOSData.sortType = "PUB";
				sortList();
			}
		});
	
		btnSortTitle = (Button)v.findViewById(R.id.btnSortTitle);
		btnSortTitle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setVisibleSortList(false);
				sSortInfo = getResources().getString(R.string.SORT_TIT);
				TOSData.sortType = "TIT";
				sortList();
			}
		});
		
		layoutEmpty = (LinearLayout)v.findViewById(R.id.empty_layout);

		// The adapter is built over the shared TOSData.arrFavorite list; loadList later points
		// adapter.arrMagazine at that same list again.
		adapter = new Favorite_Adapter(this , activity , R.layout.favorite_item , TOSData.arrFavorite);
		list = (GridView)v.findViewById(R.id.listMagazine);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
			}
		});
		
		// The first column count comes from the activity's stored orientation; later rotations go
		// through onConfigurationChanged.
		iColNum = getColumnCnt(activity.orientation);
		list.setNumColumns(iColNum);
		
		btnDelete = (Button)v.findViewById(R.id.btnDelete);
		btnDelete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Nothing happens until the adapter has a check state for at least one item.
				if(adapter == null || adapter.arrCheck == null || adapter.arrCheck.size() == 0){
					return;
				}
				// With items shown but none ticked, a toast asks for a selection instead of
				// opening the dialog.
				if(adapter.isEmptyCheck()){
					String sMsg = getResources().getString(R.string.MSG_DELETE_EMPTY);
					((TapzinApps)activity.getApplication()).displayToastNormalPosition(activity,sMsg, true);
				}else{
					// The dialog is built once and reused; its button reads adapter.arrCheck when
					// clicked, so each use sees the current ticks.
					if(dlgDelete == null){
						AlertDialog.Builder builder = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT); 
						builder.setPositiveButton(getResources().getString(R.string.LABEL_DELETE), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int whichButton) {
									int iCnt = adapter.arrCheck.size();
									arrDelete.clear();
									
									// The walk runs from the last position down, so ids land in
									// reverse order; ticks at positions 1 and 4 give arrDelete
									// [id4, id1] and sLastDeleteId id1.
									for(int i = iCnt -1; i >= 0; i--) {
										Boolean bCheck = adapter.arrCheck.get(i);
										if(bCheck == Boolean.TRUE) {
											FavoriteInfo info = adapter.arrMagazine.get(i);
											arrDelete.add(info.MGZID);
										}
									}
									// The spinner is shown once for the whole batch, one 1302
									// request is sent per id, and only the final id is remembered
									// for receiveTOS1302.
									if(arrDelete != null && arrDelete.size() > 0){
										activity.showSpinner(getResources().getString(R.string.MSG_WAITING));
										iCnt = arrDelete.size();
										for(int i = 0; i < iCnt; i++){
											String sMgzId = arrDelete.get(i);
											requestTOS1302(sMgzId);
											if(i == iCnt -1){
												sLastDeleteId = sMgzId;
											}
										}
									}
									
									// Edit mode ends and onRefresh runs right away, before any
									// delete reply has arrived.
									setEditMode(false);
									onRefresh();
								}
							});
						builder.setNegativeButton(getResources().getString(R.string.LABEL_DLG_CANCEL), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								/* User clicked Cancel */
							}
						});
						dlgDelete = builder.create();
					}
					dlgDelete.setTitle(getResources().getString(R.string.LABEL_DELETE));
					dlgDelete.setMessage(getResources().getString(R.string.MSG_DELETE_MAGAZINES));
					dlgDelete.show();
				}
			}
		});	
		// Delete stays hidden until setEditMode(true) shows it.
		btnDelete.setVisibility(View.GONE);

		btnCheckAll = (ToggleButton)v.findViewById(R.id.btnCheckAll);
		btnCheckAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(adapter != null){
					// Every item takes the toggle's new state, and the grid redraws its check
					// marks.
					adapter.checkAll(btnCheckAll.isChecked());
					adapter.notifyDataSetChanged();
				}
			}
		});
		txtCheckAll = (TextView)v.findViewById(R.id.txtCheckAll);

		btnEdit = (Button)v.findViewById(R.id.btnEdit);
		btnEdit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Edit mode can't be entered on an empty list; a toast explains this instead.
				if(adapter == null || adapter.arrMagazine == null || adapter.arrMagazine.size() == 0){
					String sMsg = getResources().getString(R.string.MSG_EDIT_EMPTY);
					((TapzinApps)activity.getApplication()).displayToastNormalPosition(activity,sMsg, true);
				}else{
					// The select-all toggle is cleared before switching, so each edit session
					// starts with it off.
					setSelectAll(false);
					setEditMode(!bEditMode);
				}
			}
		});
		
		return v;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		
		// The column count is recomputed from the new orientation so the grid follows rotation.
		iColNum = getColumnCnt(newConfig.orientation);
		list.setNumColumns(iColNum);
	}
	
	/**
	 * Portrait gives 1 column; landscape and any other value give 2.
	 */
	public int getColumnCnt(int orientation){
		int iRetNum = 2;
		if(orientation == Configuration.ORIENTATION_PORTRAIT){
			iRetNum = 1;
		}
		
		return iRetNum;
	}
	
	@Override
	public void onActive() {
		// Runs when the tab becomes active: closes the search view, checks login, then loads data
		// or prompts for login, and always records an analytics view.
		Log.d(TAG, "=== onActive call");
		bActive = true;
		
		if(bRefresh){
			bRefresh = false;
		}
		// Failures closing the search view are only logged, so activation carries on.
		try{
			activity.closeSearchView();
		}catch (NullPointerException e) {
			Log.e(TAG, "NullPointerException: " + e.getLocalizedMessage());
		}catch (Exception e) {
			Log.e(TAG, "Exception: " + e.getLocalizedMessage());
		}
		
		// checkLogin also switches between the grid and the empty layout, so visibility is correct
		// before any data loads.
		boolean bLogin = checkLogin();
		if(!bLogin){
			// After the prompt has been shown once, only the empty layout is shown again.
			if(bVisibleAlarm == true){
				if(layoutEmpty.getVisibility() == View.GONE){
					layoutEmpty.setVisibility(View.VISIBLE);
				}
			}else{
				AlertDialog.Builder alert = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT); 
				alert.setTitle(getResources().getString(R.string.LABEL_FAVORIATE)); 
				alert.setMessage(getResources().getString(R.string.MSG_FAVORITE_ERR_USER)); 
				alert.setPositiveButton(getResources().getString(R.string.LABEL_LOGIN_OK), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) { 
						// The login button opens LoginIntroActivity; cancelling leaves the empty
						// layout in place.
						Intent intent = new Intent(activity, LoginIntroActivity.class);
						startActivity(intent);
					} 
				});
				alert.setNegativeButton(getResources().getString(R.string.LABEL_DLG_CANCEL), new DialogInterface.OnClickListener() { 
					public void onClick(DialogInterface dialog, int which) { 
						// Canceled. 
					} 
				});
				bVisibleAlarm = true;
				alert.show();
			}
		}else{
			// Logged in: requestData runs later through mMainHandler.
			mMainHandler.sendEmptyMessage(SEND_REQUEST_DATA);
		}
		
		trackThis();
	}
	
	/**
	 * Chooses between the server and the cache: while UiHelper.bFavoriteRefresh is false it posts
	 * a 1303 request; once it is true the cached list is rebound. The flag can't change between
	 * the two checks, because the request runs later from the queue.
	 */
	private void requestData(){
		Log.d(TAG, "requestData bFavoriteRefresh:" +  UiHelper.bFavoriteRefresh);
		Log.d(TAG, "requestData checkLogin:" +  checkLogin());
		
		if(checkLogin() && adapter != null){
			if(!UiHelper.bFavoriteRefresh){
				mMainHandler.sendEmptyMessage(SEND_REQUEST_1303);
			}
			
			if(UiHelper.bFavoriteRefresh){
				loadList();
				// Only the label and sort code go back to PUB here; the list keeps whatever order
				// it already has.
				sSortInfo = getResources().getString(R.string.SORT_PUB);
				TOSData.sortType = "PUB";
	    	}
		}
	}
	
	@Override
	public void onRefresh() {
		// Clearing bFavoriteRefresh makes the posted SEND_REQUEST_DATA fetch the list from the
		// server again. If every shown item was just deleted, for example 3 of 3, the sizes match
		// and the grid empties before the server replies. After loadList, arrMagazine is the
		// TOSData.arrFavorite object, so clearing it also empties the shared list.
		Log.e(TAG  , "+++=  onRefresh..................");
		
		if(checkLogin()){
			UiHelper.bFavoriteRefresh = false;
			if(adapter != null){
				mMainHandler.sendEmptyMessage(SEND_REQUEST_DATA);
				Log.e(TAG , "+++ arrMagazine size : " + adapter.arrMagazine.size());
				Log.e(TAG , "+++ arrMagazine delete size : " + arrDelete.size());
				if(adapter.arrMagazine.size() == arrDelete.size()){
					if(adapter.arrMagazine != null){
						adapter.arrMagazine.clear();
					}
				}
				adapter.notifyDataSetChanged();
			}
		}
		

	}

	@Override
	public void onInactive() {
		// Going inactive also closes the sort drawer.
		Log.d(TAG, "=== onInactive call");
		bActive = false;
		
		setVisibleSortList(false);
	}

	@Override
	public void onChangeStatusNetwork(boolean bConnected) {
		// A change in connectivity re-runs requestData, which checks login again.
		mMainHandler.sendEmptyMessage(SEND_REQUEST_DATA);
	}

	/**
	 * Login state comes from the application's email preference. As a side effect, the grid and
	 * settings bar show only when logged in with at least one favorite; otherwise the empty layout
	 * shows. It needs the view, because it touches layoutEmpty and list.
	 */
	public boolean checkLogin(){
		boolean bLogin = ((TapzinApps)activity.getApplication()).getEmailPreferences();
		
		if(bLogin && TOSData.arrFavorite != null && TOSData.arrFavorite.size() != 0){
			if(layoutEmpty.getVisibility() == View.VISIBLE ){
				layoutEmpty.setVisibility(View.GONE);
			}
			
			list.setVisibility(View.VISIBLE);
			layoutSetting.setVisibility(View.VISIBLE);
		}else{
			if(layoutEmpty.getVisibility() == View.GONE ){
				layoutEmpty.setVisibility(View.VISIBLE);
			}
			
			list.setVisibility(View.GONE);
			layoutSetting.setVisibility(View.GONE);
		}
		
		return bLogin;
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		// Closes the drawer, marks bRefresh and, if the tab was active, runs onInactive so bActive
		// ends false.
		super.onPause();
		
		setVisibleSortList(false);
		
		bRefresh = true;
		if(bActive == true){
			onInactive();
		}
	}

	@Override
	public void onDestroy() {
		// Releases the child views and the cached cover bitmaps through exitActivity.
		super.onDestroy();
		
		exitActivity();
	}

	/**
	 * Only false has an effect: it unchecks the toggle. True leaves it as it is.
	 */
	public void setSelectAll(boolean mFlag) {

		if(mFlag == false){
			btnCheckAll.setChecked(false);
		}

	}
	
	private void initHandler(){
		// Built in onCreate, so the no-argument Handler is bound to the looper of that thread and
		// runs each result there.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// Results that arrive after the activity is flagged destroyed are dropped.
				if(activity != null && activity.bDestroy){return;}
				
				// TOS response
				if(msg.what == C.RET_CMD){
					JSONBean bean = (JSONBean)msg.obj;
					if(bean == null){return;}
					
					// arg1 == 1 is the failure path; any other value is treated as a successful
					// reply.
					if(msg.arg1 == 1){
						UiHelper.checkEmpty(bean.xMsg);
						activity.hideSpinner();
						
						// Statuses 500, 900, 901 and ERROR show the server-disconnected banner;
						// TIMEOUT shows the timeout banner. Both set bServerError.
						if(bean.xStatus.equals("500") || bean.xStatus.equals("900") || bean.xStatus.equals("901") || bean.xStatus.equals("ERROR")){
							if(activity != null){
								activity.bServerError = true;
							}
							String sMsg = getResources().getString(R.string.MSG_NETWORK_SERVER_DISCONN);
							if(activity != null){
								activity.setNetworkMsg(true , sMsg);
							}
						}else if(bean.xStatus.equals("TIMEOUT")){
							if(activity != null){
								activity.bServerError = true;
							}
							String sMsg = getResources().getString(R.string.MSG_NETWORK_TIMEOUT);
							if(activity != null){
								activity.setNetworkMsg(true , sMsg);
							}
						
						}else  if(bean.xStatus.equals("204")){
							// For status 204 with a stored email and password, the activity sends
							// a 0201 request along with the failed bean; the 0201 reply below sets
							// isLogin and replays the stored request.
							if(UiHelper.isEmpty(UiHelper.sEmail) == false && UiHelper.isEmpty(UiHelper.sPasswd) == false ){
								activity.requestTOS0201(handler , UiHelper.sEmail , UiHelper.sPasswd , bean.xTos , bean);
							}
						}
					}else{
						// Any successful reply clears the error flag and hides the network banner.
						if(activity != null){
							activity.bServerError = false;
						}
						activity.setNetworkMsg(false, "");
						
						// 1303 replaces and sorts the list, starts cover loading, then updates the
						// grid and empty-layout visibility.
						if(bean.xTos.equals("1303")){
							receiveTOS1303(bean);
							loadingImage();
							checkLogin();
						}else if(bean.xTos.equals("1302")){
							receiveTOS1302(bean);
						}else if(bean.xTos.equals("1301") || bean.xTos.equals("1302")){
							// The magazine id and alarm flag are read from bean.hashIn, saved into
							// TOSData, and reported with a toast: registered for Y, unregistered
							// otherwise.
							String sMgzId = bean.hashIn.get("M_ID");
							String sPushYN = bean.hashIn.get("PUSH_YN");
							
							TOSData.setFavoriteAlarm(sMgzId, sPushYN);
							if(sPushYN.equalsIgnoreCase("Y")){
								((TapzinApps)activity.getApplication()).displayToast(activity, getResources().getString(R.string.MSG_ALARM_REG),true);
							}else{
								((TapzinApps)activity.getApplication()).displayToast(activity, getResources().getString(R.string.MSG_ALARM_UNREG),true);
							}
						}else if(bean.xTos.equals("0201")){
							UiHelper.isLogin = true;
							
							// The stored request is replayed only when both its code and its bean
							// are present.
							if(UiHelper.isEmpty(activity.retryTOS) == false && activity.retryBean != null){
								activity.retryTOS(handler);
							}
						}
						
						// After any successful reply the pending retry is cleared; for 0201 this
						// comes after retryTOS has been called.
						if(activity != null){
							activity.setRetryTOS("" , null);
						}
					}
				// cover image decoded
				}else if(msg.what == C.RET_IMAGE_TASK){
					// Decoded covers go into hashBg by path and the grid redraws. If the adapter
					// or cache is gone, as after clearMagazineDrawable(true), the bitmap is
					// recycled instead of being kept.
					ImageCoverInfo retObj = (ImageCoverInfo)msg.obj;
					BitmapDrawable drawable = retObj.drawable;
					if(drawable != null){
						boolean bDataSet = false;
						if(adapter != null && adapter.hashBg != null){
							adapter.hashBg.put(retObj.sCoverPath , drawable);
							adapter.notifyDataSetChanged();
							bDataSet = true;
						}
						if (bDataSet == false) {
							Bitmap bmp = drawable.getBitmap();
							if(bmp != null && !bmp.isRecycled()){
								bmp.recycle();
							}
						}
						
					}
				// cover file downloaded
				}else if(msg.what == C.RET_DOWNLOAD){
					// On a successful download, obj is the book id. The first favorite with that
					// BOOKID gets its cover path built the same way as in loadingImage, and a crop
					// task is queued on "Main".
					if(msg.arg1 == C.DOWNLOAD_SUCCESS){
						String sBookId = (String)msg.obj;
						if(sBookId == null){return;}
						
						int iCnt = TOSData.arrFavorite != null ? TOSData.arrFavorite.size() : 0;
						FavoriteInfo info = null;
						for(int i =0; i < iCnt; i++){
							info = TOSData.arrFavorite.get(i);
							if(info.BOOKID.equals(sBookId) == true){
								String sPath = FileUtil.getBookPath(info.MGZID, info.BOOKID);
								String sFile = FileUtil.getFileNameFromURL(info.SPATH);
								String sCoverPath = sPath + sFile;
								
								String sTaskName = "Main";
								ImageTaskInfo task = new ImageTaskInfo(sCoverPath, handler, sTaskName, ImageTaskInfo.TYPE_CROP_COVER, 0);
					            UiHelper.addLoadingImage(activity, handler, sTaskName, task);
						       	break;
							}
						}
					}
				}
			}
		};
	}
	
	/**
	 * Removes the inflated children, recycles every cached cover, drops the cache and resets
	 * TapzinHelper.bShowPdf.
	 */
	public void exitActivity(){
		if(layoutFavorite != null){
			layoutFavorite.removeAllViews();
		}
		clearMagazineDrawable(true);
		
		TapzinHelper.bShowPdf = false;
	}
		
	/**
	 * Points the adapter at the shared list and sets it on the grid again so every cell rebinds,
	 * then queues cover loading.
	 */
	private void loadList(){
		adapter.arrMagazine = TOSData.arrFavorite;
		list.setAdapter(adapter);
		loadingImage();
	}
	
	/**
	 * Recycles each cached bitmap that isn't already recycled, detaches its callback and empties
	 * the map. With bDestory true the map is also nulled, so images that arrive later get recycled
	 * in the handler.
	 */
	public void clearMagazineDrawable(boolean bDestory) {
		if(adapter == null){return;}
		HashMap<String, BitmapDrawable> hashBg = adapter.hashBg;
		if (hashBg == null) {return;}

		Iterator<String> iterator = hashBg.keySet().iterator();

		String sCoverPath = "";
		BitmapDrawable drawable = null;
		Bitmap bmpBg = null;
		while (iterator.hasNext()) {
			
			sCoverPath = iterator.next();
			if(sCoverPath == null){continue;}
			drawable = hashBg.get(sCoverPath);
			if(drawable == null){continue;}
				
			bmpBg = drawable.getBitmap();
			if((bmpBg == null || bmpBg.isRecycled()) == false){
				
				bmpBg.recycle();
				drawable.setCallback(null);
			}
		}
		
		hashBg.clear();

		if (bDestory == true) {
			adapter.hashBg = null;
		}
	}
	
	/**
	 * The flag changes at once, so btnSort toggles correctly. Opening animates; closing plays
	 * aniClose and then closes the drawer 500 ms later.
	 */
	public void setVisibleSortList(boolean bShow){
		bVisibleSortList =  bShow;
		
		if(bShow){
			drawerSorts.animateOpen();
		}else{
			drawerSorts.startAnimation(aniClose);
			drawerSorts.postDelayed(new Runnable() {   
				@Override
				public void run() {   
					drawerSorts.close();
				}   
			}, 500);   
		}
	}
	
	/**
	 * Order matters: the label is updated, the shared list is sorted in place by TOSData.sortType,
	 * then loadList rebinds and reloads covers.
	 */
	private void sortList(){
		btnSort.setText(sSortInfo);
		TOSData.sortFavorite(TOSData.sortType);
		loadList();
	}

	
	/**
	 * If a cached list exists, bFavoriteRefresh is set before the request, so a requestData that
	 * runs before the reply uses the cache. The request sends CP=1 and RC=30000.
	 */
	private void requestTOS1303(){
		Log.e(TAG, ">>>>requestTOS1303");
		if(TOSData.arrFavorite != null && TOSData.arrFavorite.size() > 0){
			UiHelper.bFavoriteRefresh = true;
		}
		
		String sXHead = UiHelper.getXHeader(activity);
		JSONBean bean = new JSONBean(sXHead, "2.0","1303", TAG);
		bean.addParam("CP","1");
		bean.addParam("RC","30000");
		
        UiHelper.getJSONWebService().request(bean, handler);
	}
	
	/**
	 * Turning the alarm off (N) always sends a 1301. Turning it on sends one only when a push
	 * token exists; otherwise a dialog offers registration, and "allowed" calls
	 * activity.regFavorite and registGCM without sending a 1301 here.
	 */
	public void requestTOS1301(final String sMgzId , String sPushYN){
		if(sPushYN.equalsIgnoreCase("N")){
			String sXHead = UiHelper.getXHeader(activity);
			JSONBean bean = new JSONBean(sXHead, "2.0","1301", TAG);
			bean.addParam("M_ID",sMgzId);
			bean.addParam("PUSH_YN",sPushYN);
			bean.addParam("DVC_TOKEN",UiHelper.sGCMToken);
			bean.addParam("PKG_ID","com.tapzin");
			
	        UiHelper.getJSONWebService().request(bean, handler);
		}else{
			if(UiHelper.isEmpty(UiHelper.sGCMToken)){
				AlertDialog.Builder alertDlg = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT);
				alertDlg.setTitle(getResources().getString(R.string.LABEL_FAVORITE_REG));
				alertDlg.setMessage(getResources().getString(R.string.MSG_ALARM_NOT_REG));
				alertDlg.setPositiveButton(getResources().getString(R.string.LABEL_ALLOWED), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								activity.regFavorite(sMgzId);
								registGCM();
								
							}
				});
				alertDlg.setNegativeButton(getResources().getString(R.string.LABEL_NOT_ALLOWED), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
				});
				alertDlg.show();
			}else{
				String sXHead = UiHelper.getXHeader(activity);
				JSONBean bean = new JSONBean(sXHead, "2.0","1301", TAG);
				bean.addParam("M_ID",sMgzId);
				bean.addParam("PUSH_YN",sPushYN);
				bean.addParam("DVC_TOKEN",UiHelper.sGCMToken);
				bean.addParam("PKG_ID","com.tapzin");
				
		        UiHelper.getJSONWebService().request(bean, handler);
			}
		}
	}
	
	/**
	 * Sends a REGISTER intent to the Google services package, with a broadcast PendingIntent that
	 * identifies this app.
	 */
	public void registGCM() {
		Intent registrationIntent = new Intent("com.google.android.c2dm.intent.REGISTER");
		registrationIntent.putExtra("app", PendingIntent.getBroadcast(activity, 0, new Intent(), 0));
		registrationIntent.putExtra("sender", "YOUR_GCM_SENDER_ID");
		registrationIntent.setPackage("com.google.android.gsf");
		activity.startService(registrationIntent);
	}
	
	/**
	 * One request per magazine id; its reply is handled by receiveTOS1302.
	 */
	private void requestTOS1302(String sMgzId){
		String sXHead = UiHelper.getXHeader(activity);
		JSONBean bean = new JSONBean(sXHead, "2.0","1302", TAG);
		bean.addParam("M_ID",sMgzId);
		
        UiHelper.getJSONWebService().request(bean, handler);
	}
	
	/**
	 * Setting bFavoriteRefresh lets the next requestData use the cache. The shared list is cleared
	 * and rebuilt from each LT entry, so a missing LT array leaves it empty before sortList
	 * rebinds.
	 */
	private void receiveTOS1303(JSONBean bean){
		UiHelper.bFavoriteRefresh = true;
		
		JSONObject obj = UiHelper.getJSONObject(bean.jsonResult);
		String sCp = UiHelper.getJSONString(obj, "CP");
		String sTp = UiHelper.getJSONString(obj, "TP");
		
		JSONObject objMgz = null;
		JSONArray arrLT = UiHelper.getJSONArray(obj, "LT");
		int iCnt = arrLT == null ? 0 : arrLT.length();
		TOSData.clearFavorite();
		for(int i = 0; i < iCnt; i++){
			objMgz =  UiHelper.getJSONObject(arrLT, i);
			TOSData.addFavorite(objMgz);
		}

		sortList();
	}
	
	/**
	 * Replies for earlier ids in a batch are ignored; the one for sLastDeleteId reloads the grid
	 * and hides the spinner.
	 */
	private void receiveTOS1302(JSONBean bean){
		String sMgzId = bean.hashIn.get("M_ID");

		if(sLastDeleteId.equals(sMgzId)){
			loadList();
			activity.hideSpinner();
		}
	}
	
	/**
	 * Passes the mode to the adapter and swaps the controls: edit mode shows delete and
	 * select-all, hides sort and closes its drawer, and relabels the edit button as cancel.
	 */
	public void setEditMode(Boolean bEdit) {
		bEditMode = bEdit;
		adapter.setEditMode(bEditMode);
		adapter.notifyDataSetChanged();
		
		if(bEditMode){
			btnDelete.setVisibility(View.VISIBLE);
			btnCheckAll.setVisibility(View.VISIBLE);
			txtCheckAll.setVisibility(View.VISIBLE);
			
			btnSort.setVisibility(View.GONE);
			
			btnEdit.setText(getResources().getString(R.string.LABEL_EDIT_CANCEL));
			setVisibleSortList(false);
		}else{
			btnDelete.setVisibility(View.GONE);
			btnCheckAll.setVisibility(View.GONE);
			txtCheckAll.setVisibility(View.GONE);
			
			btnSort.setVisibility(View.VISIBLE);
			
			btnEdit.setText(getResources().getString(R.string.LABEL_EDIT));
		}
	}
	
	/**
	 * The cover path is the book path plus the file name from SPATH. Covers the adapter is already
	 * loading are skipped; files on disk are queued for cropping on "Main", and missing ones are
	 * downloaded, with the result coming back through RET_DOWNLOAD.
	 */
	private void loadingImage(){
		if(adapter == null || list == null){return;}
		
		String sPath;
		String sFile;
		String sName;
		if(TOSData.arrFavorite != null && TOSData.arrFavorite.size() > 0){
			boolean bExist;
			
			String sCoverPath;
			for(FavoriteInfo info : TOSData.arrFavorite){
				sPath = FileUtil.getBookPath(info.MGZID, info.BOOKID);
				sFile = FileUtil.getFileNameFromURL(info.SPATH);
				sCoverPath = sPath + sFile;
				if(adapter != null && adapter.isLoadingImage(sCoverPath)){continue;}

				bExist = FileUtil.exist(sCoverPath);
				if(bExist){
					sName = "Main";
					ImageTaskInfo task = new ImageTaskInfo(sCoverPath, handler, sName, ImageTaskInfo.TYPE_CROP_COVER, 0);
		            UiHelper.addLoadingImage(activity, handler, sName, task);
				}else{
					activity.downloadFile(handler, info.SPATH, info.MGZID, info.BOOKID, 0);
				}
			}
		}
		
		adapter.notifyDataSetChanged();
		list.invalidateViews();
	}
	
	/**
	 * Returns 0 before the grid exists.
	 */
	public int getNumColumns(){
		return list == null ? 0 : list.getNumColumns();
	}
	
	/**
	 * Exceptions are swallowed so tracking can't interrupt onActive.
	 */
	private void trackThis() {
		try{
			if(UiHelper.tracker != null){
				String sName = getResources().getString(R.string.GOOGLE_ANALYTICS_TAPZIN_BOOKMARK);
				EasyTracker.getInstance().activityStart(activity);
				UiHelper.tracker.sendView(sName);
			}
		}catch (NullPointerException e) {
		} catch (Exception e) {
		}
	}
	
	/**
	 * Runs requests one queue turn later, after the posting callback has returned.
	 */
	class SendMassgeHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
	
			switch (msg.what) {
				case SEND_REQUEST_1303:
					requestTOS1303();
					break;
				case SEND_REQUEST_DATA:
					requestData();
					break;
			}
		}
	}
}
