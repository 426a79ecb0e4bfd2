/*
 * Runs the app's home screen: it fetches data in three server steps, shows a banner strip, and
 * builds one row of magazine covers per category. The steps are 0001 for tabs, banners and notice
 * settings, 0301 for the home category list, and 0401 for each category's magazines. requestData
 * moves through the steps using the bStep flags. Each reply arrives as a message on handler, whose
 * receive method stores the data in TOSData and then calls requestData again or starts the next
 * request. The two lists arrCategory and arrLayout are kept index-aligned. hashCoverView links
 * "categoryCode:localPath" keys to views so that images decoded later can be attached to them.
 */
package com.solletia.tapzinp;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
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
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLayoutChangeListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.solletia.common.BannerViewer;
import com.solletia.common.BaseFragment;
import com.solletia.common.NoticePopup;
import com.solletia.common.PageStatusLayout;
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
import com.solletia.data.TOSData;
import com.solletia.smartobject.SmartUrl;
import com.solletia.utils.FileUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home tab fragment whose work starts through the onActive, onRefresh and onChangeStatusNetwork
 * callbacks from BaseFragment, not through onResume.
 */
public class HomeFragment extends BaseFragment {

	private final String TAG = "HomeFragment";
	static HomeFragment newInstance(int num) {
		HomeFragment f = new HomeFragment();
		return f;
	}
	/**
	 * Set in onCreate. Every method that uses activity assumes onCreate has already run.
	 */
	private MainActivity activity;
	/**
	 * Created in initHandler. Web-service replies, file downloads and image-decode tasks are all
	 * sent to this handler, which dispatches on msg.what.
	 */
	private Handler handler;
	/**
	 * Built once by initBanner, which returns early while this is non-null. onRefresh sets it back
	 * to null so that a new viewer can be built for fresh banner data.
	 */
	private BannerViewer bannerViewer;
	private LinearLayout layoutBanner;
	private PageStatusLayout layoutPageMark;
	private LinearLayout layoutCategories;
	private ArrayList<BannerInfo> arrBanner;
	
	// components
	private ScrollView scrollMain;
	
	/**
	 * iColNum is the number of normal covers per row and iBColNum the number of big covers. The
	 * defaults match a phone in portrait, and recalculateColumnCnt overwrites both.
	 */
	private int iColNum = 3;
	private int iBColNum = 1;
	
	// ===============================================
	// GCM alarm option
	// ===============================================
	private static final int SEND_ALARM_EVENT = 0x0A;
	/**
	 * what codes for SendMassgeHandler: SEND_ALARM_EVENT comes from the dialog's yes button and
	 * registers for push, SEND_DIM_ALARM_EVENT comes from the no button and unregisters.
	 */
	private static final int SEND_DIM_ALARM_EVENT = 0x14;
	/**
	 * Becomes true just before the opt-in dialog is shown. Together with the mDialog null check,
	 * this limits checkPushAlarm to one dialog for the life of this fragment.
	 */
	private boolean bVisibleAlarm = false;
	private Dialog mDialog;
	private SendMassgeHandler mMainHandler = null;
	
	// ===============================================
	// Static variable
	// ===============================================
	private static int ID_BG_COVER = 0x00;
	/**
	 * File-type ids that travel with download and image requests and come back in msg.arg2. The
	 * handler uses ID_BG_ICON to read msg.obj as a local path string and reads any other value as
	 * a MagazineInfo.
	 */
	private static int ID_BG_ICON = ID_BG_COVER + 1;
	private static int ID_MAGAZINE = ID_BG_ICON + 1;
	
	// ===============================================
	// variable
	// ===============================================
	// Device Info
	private int iDeviceWidth = 0;
	/**
	 * iDeviceWidth and iDeviceHeight hold the shorter and longer display sides, so they stay the
	 * same across rotation. iScreenWidth and iScreenHeight follow the current orientation.
	 * iBannerH is derived from the shorter side.
	 */
	private int iDeviceHeight = 0;
	private int iScreenWidth = 0;
	private int iScreenHeight = 0;
	private int iBannerH = 0;
	
	// step
	private boolean bStepTOS0001 = false;
	/**
	 * A bStep flag means that step's data is present and its rows have been built. requestData
	 * skips every step whose flag is set and handles only the first one that is not.
	 */
	private boolean bStepTOS0301 = false;
	private boolean bStepTOS0401 = false;
	
	/**
	 * In-flight markers that stop duplicate requests. The 0301 flag is cleared by any 0301 reply.
	 * The 0401 flag is cleared by an error reply, by the reply for sLastCode, or by a 0406 reply.
	 */
	private boolean bRequestTOS0301 = false;
	private boolean bRequestTOS0401 = false;
	
	private boolean bRefresh = false;
	/**
	 * Set in onDestroy. The handler drops every message once this is true, so late replies never
	 * touch views or lists that have been torn down.
	 */
	private boolean bDestroy = false;

	/**
	 * Code of the last category, in list order, for which a 0401 request was sent. receiveTOS0401
	 * treats the reply for this code as the end of the 0401 step.
	 */
	private String sLastCode = "";
	
	// data
	private ArrayList<CategoryEntry> arrCategory = new ArrayList<CategoryEntry>();
	/**
	 * One inflated row per category, filled by loadData in the same order as arrCategory.
	 * loadMagazines relies on row i belonging to category i.
	 */
	private ArrayList<LinearLayout> arrLayout = new ArrayList<LinearLayout>();
	/**
	 * Keys have the form categoryCode + ":" + local image path. Because the category is part of
	 * the key, the same image file shown in several categories maps to a separate view for each.
	 */
	private HashMap<String, View> hashCoverView = new HashMap<String, View>();
	
	// image Cache
	public HashMap<String, BitmapDrawable> hashImage = new HashMap<String, BitmapDrawable>();
	/**
	 * Derived in getDeviceSize by comparing the pixel width and height, not taken from the
	 * Configuration object.
	 */
	private int orientation;
	
	public HomeFragment() {
	}

	/**
	 * Captures the host activity and builds both handlers. The handlers are created here, so they
	 * are bound to the thread that creates the fragment.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("HomeFragment onCreate");
		activity = (MainActivity) getActivity();
		mMainHandler = new SendMassgeHandler();
		initHandler();
		bRefresh = true;
	}

	/**
	 * Inflates the home layout and keeps references to the scroll view, banner container, page
	 * indicator and category container. Later code reaches these views through those fields.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		System.out.println("HomeFragment onCreateView");
		View v = inflater.inflate(R.layout.home, container, false);
		
		// 컴포넌트 연결
		scrollMain = (ScrollView) v.findViewById(R.id.scrollMain);
		layoutBanner = (LinearLayout) v.findViewById(R.id.layoutBanner);
		layoutPageMark = (PageStatusLayout) v.findViewById(R.id.layoutPageMark);
		// The page indicator is centred and has no padding. It stays hidden until initBanner shows
		// it.
		layoutPageMark.setPadding(0, 0, 0, 0);
		layoutPageMark.setGravity(Gravity.CENTER);
		
		layoutCategories = (LinearLayout) v.findViewById(R.id.layoutCategories);
        
        layoutCategories.addOnLayoutChangeListener(new OnLayoutChangeListener() {
			@Override
	        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
			}
		});
        
        
        v.addOnLayoutChangeListener(new OnLayoutChangeListener() {
			@Override
	        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
			}
		});
        
		return v;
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
		super.onPause();
		// Stops the banner from rolling while the fragment is paused, but only if the fragment was
		// active.
		bRefresh = true;
		if (bActive) {
			onInactive();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Set before any teardown so that handler messages arriving during or after cleanup are
		// ignored.
		bDestroy = true;
		
		destroyBanner();
		
		if (layoutCategories != null) {
			layoutCategories.removeAllViews();
		}
		
		// The lists are set to null rather than only cleared. loadMagazines, requestTOS0401 and
		// the handler all check for null before use.
		if (arrLayout != null) {
			arrLayout.clear();
			arrLayout = null;
		}
		
		if (arrCategory != null) {
			arrCategory.clear();
			arrCategory = null;
		}
		
		if (hashCoverView != null) {
			hashCoverView.clear();
			hashCoverView = null;
		}
		
		// Passing true recycles every cached bitmap and sets hashImage to null, so later image
		// callbacks store nothing.
		clearMagazineDrawable(true);
	}

	/**
	 * Advances the load sequence by one step, chosen as the first step whose bStep flag is false.
	 * Sizes and column counts are recomputed first because initBanner and createMagazineList read
	 * them. When data is already cached the step finishes here. Otherwise a request goes out and
	 * the handler resumes the sequence. For example, when 0001 and 0301 are cached and one
	 * category lacks magazines, a single call marks 0001 done, recurses, builds the rows, renders
	 * the cached categories and sends one 0401 request.
	 */
	public void requestData() {
		// 일단, 디바이스의 사이즈를 구한다.
		getDeviceSize();
		// column수 계산
		recalculateColumnCnt();
		
		// Banner 높이
		iBannerH = UiHelper.getBannerHeight(iDeviceWidth);
		
		if (bStepTOS0001 == false) {
			boolean bExistData = requestTOS0001();
			if (bExistData) {
				// bCheckEmergency is set to true when a 0001 request fails. The next run that
				// finds 0001 data then asks the server for the emergency notice.
				if (UiHelper.bCheckEmergency) {
					checkTapzinEmergency();
				}
				
				initBanner();
				// The recursive call is made only after requestTOS0001 has set bStepTOS0001. That
				// call therefore takes the 0301 branch, and the recursion stops at one extra
				// level.
				requestData();
			}
		} else if (bStepTOS0301 == false) {
			boolean bExistData = requestTOS0301();
			if (bExistData) {
				// loadData must run before requestTOS0401, because requestTOS0401 walks
				// arrCategory and loadData is what fills it.
				loadData();
				if (bStepTOS0401 == false) {
					bExistData = requestTOS0401();
					if (bExistData) {
						loadMagazines();								
					}						
				}
			}			
		} else if (bStepTOS0401 == false) {
			// Reached when categories are known but one or more 0401 replies are still missing,
			// for example after a network change.
			boolean bExistData = requestTOS0401();
			if (bExistData) {
				loadMagazines();
			}			
		}
	}
	
	/**
	 * Resets every step and in-flight flag and removes the banner, so that requestData starts
	 * again from 0001. TOSData keeps its cached state, so any step whose data is already stored
	 * completes at once, without a request.
	 */
	@Override
	public void onRefresh() {
		// 다시 로딩하기 위해서 0001~0401까지 요청이 이루어진다.
		bStepTOS0001 = false;
		bStepTOS0301 = false;
		bStepTOS0401 = false;
		
		bRequestTOS0301 = false;
		bRequestTOS0401 = false;
		
		arrCategory.clear();
		arrLayout.clear();
		hashCoverView.clear();
		
		// Banner 제거
		if (arrBanner != null) {
			arrBanner.clear();
			arrBanner = null;
		}
		
		// Rolling is stopped before the viewer is destroyed. The viewer is then removed from
		// layoutBanner, and the field is set to null so that initBanner will build a new one.
		if (bannerViewer != null) {
			bannerViewer.stopRolling();
			destroyBanner();
		}
		
		if (layoutPageMark != null) {
			layoutPageMark.setVisibility(View.GONE);
		}
		
		if (layoutBanner != null) {
			layoutBanner.removeAllViews();
		}
		bannerViewer = null;
		
		requestData();
	}
	
	/**
	 * Marks the fragment as active, resumes loading, restarts the banner if one exists, asks the
	 * activity to close its search view and sends a screen view.
	 */
	@Override
    public void onActive() {
		bActive = true;
		requestData();

		if (bannerViewer != null) {
			bannerViewer.startRolling();					
		}
		
		// A failure in closeSearchView is logged and dropped, so tracking still runs.
		try {
			activity.closeSearchView();
		} catch (NullPointerException e) {
			Log.e(TAG, "NullPointerException: " + e.getLocalizedMessage());
		} catch (Exception e) {
			Log.e(TAG, "Exception: " + e.getLocalizedMessage());
		}
		
		// track this activity
		trackThis();
	}
	
	// 푸시 정보(C2DM) 가진 아닌가 체크
	public void checkPushAlarm() {
		// 푸시 알람 (C2DM) token
        SharedPreferences pref = activity.getSharedPreferences("TAPZIN_PREF", Context.MODE_PRIVATE);
        // A stored push setting counts as present when it is not -1. When a GCM value exists, it
        // and its token are copied into UiHelper and no dialog is shown. Otherwise any stored C2DM
        // value is copied and the opt-in dialog may open. This method runs two seconds after 0401
        // or 0406 data arrives.
        int isC2DM = pref.getInt("isC2DM", -1);
        int isGCM = pref.getInt("_IS_GCM", -1);
        if (isGCM != -1) {
        	UiHelper.isGCM = isGCM;
        	UiHelper.sGCMToken = pref.getString("_GCM_TOKEN", "");
        } else {
        	// 저장된 C2DM 값이 없으면 넘어간다.
        	if (isC2DM != -1) {
        		UiHelper.isC2DM = isC2DM;
        		UiHelper.sC2DMToken = pref.getString("sPushToken", "");
        	}
        	Log.e(TAG, "++++>>>>>>>>>>>>>>>>>>>>> bVisibleAlarm: " + bVisibleAlarm);
        	// Builds the dialog only once. mDialog stays non-null afterwards, so later calls skip
        	// this block.
        	if (bVisibleAlarm == false && mDialog == null) {
        		mDialog = new Dialog(activity, R.style.FullHeightDialog);
        		
        		mDialog.setContentView(R.layout.dialog_custom);
        		mDialog.setCancelable(true);
        		// The window background is transparent, so only the custom dialog layout is
        		// visible.
        		mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        		
        		TextView mTitle = (TextView) mDialog.findViewById(R.id.dialogtitle);
        		TextView mInfo = (TextView) mDialog.findViewById(R.id.dialogtext);
        		
        		
        		// Fragment.getResources throws IllegalStateException when the fragment is not
        		// attached. That can happen here because this code runs from a delayed post after
        		// the fragment may have been detached. In that case the dialog is not shown.
        		try {
            		mTitle.setText(getResources().getString(R.string.LABEL_SETTING));
            		mInfo.setText(getResources().getString(R.string.MSG_GCM_NOTI));
            		
            		Button btn_YES = (Button) mDialog.findViewById(R.id.bmessageDialogYes);
            		btn_YES.setText(getResources().getString(R.string.LABEL_YES));
            		// Each button dismisses the dialog first and then posts its event to
            		// mMainHandler, which does the register or unregister work.
            		btn_YES.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							mDialog.dismiss();
							mMainHandler.sendEmptyMessage(SEND_ALARM_EVENT);
						}
					});
            		
            		Button btn_NO = (Button) mDialog.findViewById(R.id.bmessageDialogNo);
            		btn_NO.setText(getResources().getString(R.string.LABEL_NO));
            		btn_NO.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							mDialog.dismiss();
							mMainHandler.sendEmptyMessage(SEND_DIM_ALARM_EVENT);
						}
					});
            		
            		bVisibleAlarm = true;
            		mDialog.show();
            		Log.e(TAG, "+++++++++>>>>>...... popup..............");
        		} catch (IllegalStateException e) {
        			Log.e(TAG, "getResource exception:" + e.getLocalizedMessage());
        		}
        	}//eo dialog
        }
	}
	
	/**
	 * Only stops banner rolling. Loaded data and views are kept, so onActive can resume without
	 * reloading.
	 */
	@Override
	public void onInactive() {
		bActive = false;
		
		if (bannerViewer != null) {
			bannerViewer.stopRolling();
		}
	}
	
	/**
	 * A change in connectivity re-runs requestData, which retries the first step that has not
	 * finished.
	 */
	@Override
	public void onChangeStatusNetwork(boolean bConnected) {
		requestData();
	}
		
	/**
	 * Recycles every bitmap held in hashImage, the image cache filled by the handler, loadingIcon
	 * and createSpecialCover, and then empties the cache. When bDestory is true the map is also
	 * set to null, and the null checks elsewhere then skip caching.
	 */
	public void clearMagazineDrawable(boolean bDestory) {
		
		if (hashImage != null) {
			BitmapDrawable drawable;
			Bitmap bmpBg;
			Iterator<String> iterator = hashImage.keySet().iterator();
			String sCoverPath;
			while (iterator.hasNext()) {
				sCoverPath = iterator.next();
				if (sCoverPath != null) {
					drawable = hashImage.get(sCoverPath);
					if (drawable != null) {
						bmpBg = drawable.getBitmap();
						if (bmpBg != null) {
							bmpBg.recycle();
						}
					}
				}
			}
			hashImage.clear();
			if (bDestory) {
				hashImage = null;
			}
		}
	}
	
	/**
	 * Recomputes sizes and column counts and rebuilds every cover row with the new counts.
	 * initBanner returns at once when a viewer already exists, so an existing banner is kept as it
	 * is. The scroll view is then sent back to the top.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		// 일단, 디바이스의 사이즈를 구한다.
		getDeviceSize();
		// column수 계산
		recalculateColumnCnt();
		loadMagazines();
		
		// Banner 높이
		iBannerH = UiHelper.getBannerHeight(iDeviceWidth);
		if (bStepTOS0001 && arrBanner != null && arrBanner.size() > 0) {
			initBanner();
			
		}
		
		activity.runOnUiThread(new Runnable(){
			public void run() {
				setScroll();				
			}//end of run
		});
	}
	
	/**
	 * For example, a 1080x1920 portrait display gives iDeviceWidth 1080, iDeviceHeight 1920,
	 * iScreenWidth 1080 and portrait. The same display rotated gives the same device values, with
	 * iScreenWidth 1920 and landscape. A square display counts as portrait.
	 */
	public void getDeviceSize() {
		// 일단, 디바이스의 사이즈를 구한다.
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindow().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		iDeviceWidth = Math.min(metrics.widthPixels, metrics.heightPixels);
		iDeviceHeight = Math.max(metrics.widthPixels, metrics.heightPixels);
		iScreenWidth = metrics.widthPixels;
		iScreenHeight = metrics.heightPixels;
		orientation = iScreenWidth > iScreenHeight ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
	}	
	
	/**
	 * Sets the per-row counts as normal/big: phone portrait 3/1, tablet portrait 4/2, phone
	 * landscape 5/2, tablet landscape 6/3.
	 */
	private void recalculateColumnCnt() {
		boolean bTablet = UiHelper.isTablet(activity);
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			if (bTablet) {
				iColNum = 4;
				iBColNum = 2;
			} else {
				iColNum = 3;
				iBColNum = 1;
			}
		} else {
			if (bTablet) {
				iColNum = 6;
				iBColNum = 3;
			} else {
				iColNum = 5;
				iBColNum = 2;
			}
		}
	}
	
	/**
	 * The handler is bound to the looper of the thread that runs onCreate. Every UI update it
	 * triggers therefore runs on that thread.
	 */
	@SuppressLint("HandlerLeak")
	private void initHandler() {
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// Messages are processed only while neither this fragment nor its activity has
				// been destroyed. A null activity still passes this check.
				if (!bDestroy && (activity == null || activity.bDestroy == false)) {
					// 2: 이미지 다운로드 완료
					if (msg.what == C.RET_DOWNLOAD) {
						if (msg.arg1 == C.DOWNLOAD_SUCCESS) {
							int iFileType =  msg.arg2;
							
							if (msg.obj != null) {
								if (iFileType == ID_BG_ICON) {
									String sLocalIconPath = (String)msg.obj;
									loadingIcon(sLocalIconPath);					
								} else {
									MagazineInfo info = (MagazineInfo)msg.obj;
									loadingImage(info, iFileType);
								}
							}
						}
					// 10: 이미지 로딩 콜백
					} else if (msg.what == C.RET_IMAGE_TASK) {
						ImageCoverInfo retObj = (ImageCoverInfo)msg.obj;
						BitmapDrawable drawable = retObj.drawable;
						int iCnt = 0;
						boolean bFind = false;
						if (hashImage != null) {
							hashImage.put(retObj.sCoverPath, drawable);
							
							if (arrCategory != null) {
								iCnt = arrCategory.size();
							}
							
							for (int i = 0; i < iCnt; i++) {
								CategoryEntry category = arrCategory.get(i);
								String sCategoryId = category.getCode();
								String sHashKey = sCategoryId + ":" + retObj.sCoverPath;
								View viewCover = hashCoverView.get(sHashKey);
								// bFind becomes true as soon as the loop runs once, whether or not
								// a view matched. The bitmap is therefore recycled below only when
								// the cache is gone or no categories are loaded.
								bFind = true;
								if (viewCover != null) {
									viewCover.setBackgroundDrawable(drawable);
									viewCover.invalidate();
								}
							}//end of for
						}
						
						if (bFind == false && drawable != null) {
							Bitmap bmp = drawable.getBitmap();
							if (bmp != null && bmp.isRecycled() == false) {
								bmp.recycle();
							}						
						}
						
					// 1: HTTP 응답
					} else if (msg.what == C.RET_CMD) {
						JSONBean bean = (JSONBean)msg.obj;
						if (bean == null) {
						} else {
							// The 0301 in-flight flag is cleared on any reply, success or error,
							// so a failed 0301 can be sent again.
							if (bean.xTos.equalsIgnoreCase("0301")) {
								bRequestTOS0301 = false;
							}
							// arg1 == 1 marks a failed call. The status picks the message shown:
							// ERROR uses the offline text when there is no network and the server
							// text otherwise, 500, 900 and 901 use the server text, and TIMEOUT
							// uses the timeout text.
							if (msg.arg1 == 1) {
								if (bean.xTos.equalsIgnoreCase("0401")) {
									bRequestTOS0401 = false;
								}
								Log.e(TAG, "CMD_ERROR] xTos=" + bean.xTos + "/ status=" + bean.xStatus);
								UiHelper.addDebug("    ", "CMD_ERROR", "HomeFragment [" + bean.xTos + "] RESULT=" + bean.xStatus);
								
								activity.hideProgressDialog();
								
								if (bean.xStatus.equals("ERROR")) {
									if (activity != null) {
										activity.bServerError = true;
									}
									String sMsg = getResources().getString(R.string.MSG_NETWORK_SERVER_DISCONN);
									if (activity.getNetworkState() == C.NETWORKSTATE_NO) {
										sMsg = getResources().getString(R.string.NetWorkStateNoMsg);
									}
									if (activity != null) {
										activity.setNetworkMsg(true, sMsg);
									}
								} else if (bean.xStatus.equals("500") ||
										bean.xStatus.equals("900") ||
										bean.xStatus.equals("901")) {
									if (activity != null) {
										activity.bServerError = true;
									}
									String sMsg = getResources().getString(R.string.MSG_NETWORK_SERVER_DISCONN);
									if (activity != null) {
										activity.setNetworkMsg(true, sMsg);
									}
								} else if (bean.xStatus.equals("TIMEOUT")) {
									if (activity != null) {
										activity.bServerError = true;
									}
									String sMsg = getResources().getString(R.string.MSG_NETWORK_TIMEOUT);
									if (activity != null) {
										activity.setNetworkMsg(true, sMsg);
									}
								}
								if (bean != null) {
									// When 0001 fails, the emergency notice is still requested,
									// and bCheckEmergency is set so the check repeats after a
									// later successful 0001.
									if (bean.xTos.equals("0001")) {
										UiHelper.bCheckEmergency = true;
										checkTapzinEmergency();
									}
								}
								
							} else {
								if (bean.xTos.equals("EMERGENCY")) {
									String sResult = bean.jsonResult;
									showEmergency(sResult);									
								} else {
									if (activity != null) {
										activity.bServerError = false;
									}
									activity.setNetworkMsg(false, "");
									// After 0001 the banner can be built only when requestData has
									// already computed its height and the screen size. requestData
									// then moves on to 0301.
									if (bean.xTos.equals("0001")) {
										receiveTOS0001(bean);
										if (iBannerH > 0 && iScreenWidth > 0 && iScreenHeight > 0) {
											initBanner();
										}
										requestData();
									} else if (bean.xTos.equals("0301")) {
										receiveTOS0301(bean);
										// receiveTOS0301 has already built the category rows, so
										// the 0401 requests sent here have rows to fill.
										if (bStepTOS0401 == false) {
											requestTOS0401();
										} else {
											activity.hideProgressDialog();
										}
									} else if (bean.xTos.equals("0401")) {
										receiveTOS0401(bean);
									} else if (bean.xTos.equals("0406")) {
										receiveTOS0406(bean);
									}
									
								}
							}//end of if
						}
					}
				}
			}//end of handleMessage
		};

	}
	
	// ================================================================================
	// [request & Receive] TOS0001 / 0301 / 0406 / 0401
	// ================================================================================
	private boolean requestTOS0001() {
		// Returns true when TOSData already holds 0001 data. In that case the step is marked done
		// and the home banners are taken from the cached tab. Otherwise the progress dialog is
		// shown, unless there is no network, a 0001 request is sent, and the method returns false.
		boolean bExistData = false;
		CategoryTab tab = TOSData.get(getResources().getString(R.string.SERVICE_CODE_HOME));
		
		if (TOSData.bReceiveTOS0001) {
			bExistData = true;
			UiHelper.addDebug("    ", "", "HomeFragment [requestTOS0001] TOS0001데이터 이미 있음");
			bStepTOS0001 = true;
			if (tab != null) {
				arrBanner = tab.getBanners();				
			}
		} else {
			if (activity.getNetworkState() != C.NETWORKSTATE_NO) {
				activity.showProgressDialog();
			}
			
			UiHelper.addDebug("REQ", "C.TOS0001", "->HomeFragment");
			
			String sXHead = UiHelper.getXHeader(activity);
			JSONBean bean = new JSONBean(sXHead, "2.0", "0001", "HomeFragment");
			UiHelper.getJSONWebService().request(bean, handler);
		}
		
		return bExistData;
	}
	
	/**
	 * Copies the notice size and URL to the activity and shows the notice, stores the version and
	 * banner rolling time, adds every tab, reloads the home banners and queues video banners for
	 * pre-download.
	 */
	private void receiveTOS0001(JSONBean bean) {
		UiHelper.addDebug("--->", "C.TOS0001", "->HomeFragment");
		
		JSONObject obj = UiHelper.getJSONObject(bean.jsonResult);
		
		activity.sNoticeWidth = UiHelper.getJSONString(obj, "NOTI_W");
		activity.sNoticeHeight = UiHelper.getJSONString(obj, "NOTI_H");
		activity.sNotice = UiHelper.getJSONString(obj, "NOTI_URL");
        
        activity.showNotice();
        
		String sVer = UiHelper.getJSONString(obj, "APP_C_VER");
		UiHelper.setVersion(sVer);
		
		int iRollingTime = 0;
		String sRollingTime = UiHelper.getJSONString(obj, "BNR_TIME");
		// An empty BNR_TIME becomes 0. A value such as "5" becomes 5.
		if (UiHelper.isEmpty(sRollingTime)) {
			iRollingTime = 0;
		} else {
			iRollingTime = Integer.valueOf(sRollingTime);
		}
		UiHelper.setRollingTime(iRollingTime);
		
		// A parse failure in this block skips the remaining tab and banner parsing. The step flags
		// below are still set, so 0001 is not requested again.
		try {
			JSONArray arrTab = UiHelper.getJSONArray(obj, "CTGRY");
			if (arrTab != null && arrTab.length() > 0) {
				int iCnt = arrTab.length();
				for (int i = 0; i < iCnt; i++) {
					JSONObject objService = (JSONObject)arrTab.get(i);
					TOSData.addTab(activity, objService);
				}//eo for
			}
			
			CategoryTab tab = TOSData.get(getResources().getString(R.string.SERVICE_CODE_HOME));
			if (tab != null) {
				arrBanner = tab.getBanners();				
			}
			
			// 동영상 배너에 대한 처리 추가
			JSONArray arrDownAd = UiHelper.getJSONArray(obj, "VID_BNRS");
			if (arrDownAd != null && arrDownAd.length() > 0) {
				int iCnt = arrDownAd.length();
				for (int i = 0; i < iCnt; i++) {
					JSONObject objService = (JSONObject)arrDownAd.get(i);
					TOSData.addPreDownBnr(objService);
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		bStepTOS0001 = true;
		TOSData.bReceiveTOS0001 = true;
		// 광고 파일 다운로드 체크
		if (TOSData.arrPreDownBnr != null) {
			if (TOSData.arrPreDownBnr.size() > 0) {
				activity.checkAdFile();
			}
		}
	}
	
	/**
	 * Returns false and does nothing while a 0301 request is in flight. Returns true and marks the
	 * step done when the home tab already has categories. Otherwise it sends a 0301 request with
	 * category type A and the home service code as parent, marks it in flight and returns false.
	 */
	private boolean requestTOS0301() {
		boolean bExistData = false;
		if (bRequestTOS0301) {
			UiHelper.addDebug("    ", "", "HomeFragment [requestTOS0301] 이전 명령어 진행중.");
		} else {
			CategoryTab tab = TOSData.get(getResources().getString(R.string.SERVICE_CODE_HOME));
			if (tab != null && tab.size() > 0) {
				UiHelper.addDebug("    ", "", "HomeFragment [requestTOS0301] 데이터 이미 있음");
				bStepTOS0301 = true;
				bExistData = true;
			} else {
				if (activity.getNetworkState() != C.NETWORKSTATE_NO) {
					activity.showProgressDialog();
				}
				
				UiHelper.addDebug("REQ", "C.TOS0301", "->HomeFragment/cd=" + getResources().getString(R.string.SERVICE_CODE_HOME));
				
				String sXHead = UiHelper.getXHeader(activity);
				JSONBean bean = new JSONBean(sXHead, "2.0", "0301", "HomeFragment");
				bean.addParam("CTGRY_TYPE", "A");
				bean.addParam("UP_CTGRY_ID", getResources().getString(R.string.SERVICE_CODE_HOME));
				UiHelper.getJSONWebService().request(bean, handler);
				bRequestTOS0301 = true;
			}
		}
		return bExistData;
	}
	
	/**
	 * Categories are added only when the home tab is still empty, so a reply that arrives after
	 * the tab was filled adds no duplicates. In that case bStepTOS0301 is left unchanged, and the
	 * next requestData finds the cached categories.
	 */
	private void receiveTOS0301(JSONBean bean) {
		CategoryTab tab = TOSData.get(getResources().getString(R.string.SERVICE_CODE_HOME));
		if (tab == null || tab.size() <= 0) {
			JSONObject obj = UiHelper.getJSONObject(bean.jsonResult);
			String sServiceCd = UiHelper.getJSONString(obj, "UP_CTGRY_ID");//상위부모코드
			JSONArray arrLT = UiHelper.getJSONArray(obj, "LT");
			// A missing LT array is treated as an empty category list.
			int iCnt = arrLT == null ? 0 : arrLT.length();
			for (int i = 0; i < iCnt; i++) {
				JSONObject objCategory = UiHelper.getJSONObject(arrLT, i);
				TOSData.addCategory(sServiceCd, objCategory);
			}//end of for
			
			UiHelper.addDebug("--->", "C.TOS0301", "->HomeFragment/cd=" + getResources().getString(R.string.SERVICE_CODE_HOME) + "/ ctgCnt=" + iCnt);
			if (iCnt == 0) {
				UiHelper.addDebug("--->", "C.TOS0301", "bean.jsonResult=" + bean.jsonResult);
			}
			
			loadData();
			
			bStepTOS0301 = true;
		} else {
			UiHelper.addDebug("--->", "C.TOS0301", "->HomeFragment/cd=" + getResources().getString(R.string.SERVICE_CODE_HOME) + "/ 데이터 이미 있음. 추가 안함");
		}
	}
	
	/**
	 * Calls the single-code overload for each category. That overload either renders cached
	 * magazines at once or sends a request. Returns true only when no request was sent. For
	 * example, with categories A, B and C where B and C are uncached, requests go out for B and C,
	 * sLastCode becomes C, and the method returns false. With zero categories the step is marked
	 * done immediately.
	 */
	private boolean requestTOS0401() {
		boolean bExistData = false;
		
		// The overload sets the in-flight flag, so a second call made before the replies arrive
		// sends nothing.
		if (bRequestTOS0401 == false) {
			boolean bRequest = false;
			int iCnt = 0;
			if (arrCategory != null) {
				iCnt = arrCategory.size();
			}
			Log.e(TAG, "[Home] requestTOS0401...iCnt: " + iCnt);
			for (int i = 0; i < iCnt; i++) {
				CategoryEntry category = arrCategory.get(i);
				Log.e(TAG, "[Home] requestTOS0401...category.getCode: " + category.getCode());
				boolean bCategoryExist = requestTOS0401(category.getCode());
				if (bCategoryExist == false) {
					bRequest = true;
					sLastCode = category.getCode();
				}
			}//end of for
			
			if (bRequest == false) {
				UiHelper.addDebug("    ", "", "HomeFragment [requestTOS0401] 데이터 이미 있음");
				bStepTOS0401 = true;
				bExistData = true;
			}
		} else {
			UiHelper.addDebug("    ", "", "HomeFragment [requestTOS0401] 이전 명령어 진행중.");
		}
		
		return bExistData;
	}
	
	/**
	 * A category that is missing from TOSData, or that has no magazines yet, triggers a 0401
	 * request for its code. A category with cached magazines has its row rendered immediately.
	 */
	private boolean requestTOS0401(String sCategoryCode) {
		boolean bExistData = false;

		CategoryEntry category = TOSData.getCategoryEntry(getResources().getString(R.string.SERVICE_CODE_HOME), sCategoryCode);
		if (category == null || category.size() <= 0) {
			Log.e(TAG, "+++++ 0401....sCategoryCode: " + sCategoryCode);
			UiHelper.addDebug("REQ", "C.TOS0401", "->HomeFragment/cd=" + sCategoryCode);
			
			String sXHead = UiHelper.getXHeader(activity);
			JSONBean bean = new JSONBean(sXHead, "2.0", "0401", "HomeFragment");
			bean.addParam("CTGRY_ID", sCategoryCode);
			UiHelper.getJSONWebService().request(bean, handler);
			
			bRequestTOS0401 = true;
		} else {
			bExistData = true;
			if (category.size() > 0) {
				loadMagazines(sCategoryCode);				
			}
		}
		
		return bExistData;
	}
	
	/**
	 * Builds a comma-separated list of every category code, for example "A,B,C", and fetches all
	 * their magazine lists in one 0406 request. This uses the same in-flight flag as 0401.
	 */
	private void requestTOS0406() {
		int iCnt = 0;
		if (arrCategory != null) {
			iCnt = arrCategory.size();
		}
		StringBuffer categoryList = new StringBuffer();
		for (int i = 0; i < iCnt; i++) {
			CategoryEntry category = arrCategory.get(i);
			if (i == 0) {
				categoryList.append(category.getCode());
			} else {
				categoryList.append("," + category.getCode());
			}
		}
		
				
		String sXHead = UiHelper.getXHeader(activity);
		JSONBean bean = new JSONBean(sXHead, "2.0", "0406", "HomeFragment");
		bean.addParam("CTGRY_ID", categoryList.toString());
		UiHelper.getJSONWebService().request(bean, handler);
		
		bRequestTOS0401 = true;
	}
	
	/**
	 * The reply names its category in CTGRY_ID. The magazines are added under the home service
	 * code and that category's row is redrawn. Only the reply for sLastCode ends the step and
	 * scrolls to the top. Every matching reply hides the progress dialog and schedules the push
	 * check. A reply for an unknown category is ignored and leaves the in-flight flag set.
	 */
	private void receiveTOS0401(JSONBean bean) {
		JSONObject obj = UiHelper.getJSONObject(bean.jsonResult);
		
		String sCategoryCode = UiHelper.getJSONString(obj, "CTGRY_ID");//카테고리아이디
		JSONArray arrLT = UiHelper.getJSONArray(obj, "LT");
		int iCnt = arrLT == null ? 0 : arrLT.length();
		
		CategoryEntry category = TOSData.getCategoryEntry(getResources().getString(R.string.SERVICE_CODE_HOME), sCategoryCode);
		if (category != null) {
			category.bReceiveComplete = true;
			
			UiHelper.addDebug("--->", "C.TOS0401", "->HomeFragment/cd=" + sCategoryCode + "/ MgzCnt=" + iCnt);
			if (iCnt == 0) {
				UiHelper.addDebug("--->", "C.TOS0401", "RESULT=" + bean.jsonResult);
			}
			
			for (int i = 0; i < iCnt; i++) {
				JSONObject objMgz = UiHelper.getJSONObject(arrLT, i);
				TOSData.addMagazine(getResources().getString(R.string.SERVICE_CODE_HOME), sCategoryCode, objMgz);
			}
			
			loadMagazines(sCategoryCode);
			
			if (sCategoryCode.equals(sLastCode)) {
				bStepTOS0401 = true;
				bRequestTOS0401 = false;
				
				activity.runOnUiThread(new Runnable(){
					public void run() {
						setScroll();				
					}//end of run
				});
			}
			
			activity.hideProgressDialog();
			// Each reply schedules its own check two seconds later. checkPushAlarm still shows at
			// most one dialog.
			Handler h = new Handler();
			h.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					checkPushAlarm();					
				}
			}, 2000);
		} else {
			UiHelper.addDebug("--->", "C.TOS0401", "->HomeFragment/해당 category가 없어서 목록에 추가 안함");
		}
		
	}
	
	/**
	 * CLT holds one entry per category, each with its own LT magazine array. After all entries are
	 * stored, every row is redrawn and the 0401 step is marked done. If CLT is missing, the
	 * JSONException skips all of that, and the finally block still hides the progress dialog.
	 */
	private void receiveTOS0406(JSONBean bean) {
		JSONObject jsonObject = UiHelper.getJSONObject(bean.jsonResult);
		try {
			JSONArray mCLT = jsonObject.getJSONArray("CLT");
			for (int i = 0; i < mCLT.length(); i++) {
				JSONObject bookObject = (JSONObject) mCLT.get(i);
				String sCategoryCode = UiHelper.getJSONString(bookObject, "CTGRY_ID");//카테고리아이디
				JSONArray arrLT = UiHelper.getJSONArray(bookObject, "LT");
				for (int j = 0; j < arrLT.length(); j++) {
					JSONObject objMgz = UiHelper.getJSONObject(arrLT, j);
					TOSData.addMagazine(getResources().getString(R.string.SERVICE_CODE_HOME), sCategoryCode, objMgz);
				}
			}
			loadMagazines();
			bStepTOS0401 = true;
			bRequestTOS0401 = false;
			
			activity.runOnUiThread(new Runnable(){
				public void run() {
					setScroll();				
				}//end of run
			});
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			activity.hideProgressDialog();				
		}
		
		Handler h = new Handler();
		h.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				checkPushAlarm();					
			}
		}, 2000);
	}
	
	// ================================================================================
	// [load, display] Magazine
	// ================================================================================
	private void loadData() {
		// Rebuilds arrCategory from the sorted home tab and inflates one row per category in the
		// same order, so arrLayout.get(i) always belongs to arrCategory.get(i). The old rows are
		// removed only when at least one category exists.
		if (arrCategory != null && arrLayout != null) {
			if (arrCategory != null) {
				arrCategory.clear();
			}
			if (arrLayout != null) {
				arrLayout.clear();
			}
			
			CategoryTab category = TOSData.get(getResources().getString(R.string.SERVICE_CODE_HOME));
			category.sort();
			category.getCategories(false, arrCategory);
			
			int iCnt = arrCategory.size();
			
			if (iCnt > 0) {
				layoutCategories.removeAllViews();
			}
			
			CategoryEntry categoryObj;
			// Each category row spans the full width and takes the height of its content.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);//세로
			LayoutInflater inflater = activity.getLayoutInflater();
			LinearLayout layoutCategory;
			for (int i = 0; i < iCnt; i++) {
				categoryObj = arrCategory.get(i);
				
				layoutCategory = (LinearLayout)inflater.inflate(R.layout.home_mgz_n_list, null);
				
				setCategoryInfo(layoutCategory, categoryObj);	

				arrLayout.add(layoutCategory);
				
				layoutCategories.addView(layoutCategory, params);
			}
			
			layoutCategories.invalidate();
		}
	}
	
	/**
	 * Redraws every category row. onConfigurationChanged and receiveTOS0406 use this after the
	 * column counts or the data change.
	 */
	private void loadMagazines() {
		int iCnt = 0;
		if (arrCategory != null) {
			iCnt = arrCategory.size();
		}
		
		for (int i = 0; i < iCnt; i++) {
			CategoryEntry category = arrCategory.get(i);
			loadMagazines(category.getCode());
		}
	}
	
	/**
	 * Finds the index of the category with this code and fills the row at the same index in
	 * arrLayout. Nothing is drawn before loadData has created rows. Rows use big style only when
	 * every magazine in the category is big, and that choice is also stored on the category.
	 */
	private void loadMagazines(String sCategoryCd) {
		if (arrLayout == null || arrLayout.size() == 0) {
			return;
		}
		
		int iCnt = 0;
		if (arrCategory != null) {
			iCnt = arrCategory.size();
		}
		
		for (int i = 0; i < iCnt; i++) {
			CategoryEntry category = arrCategory.get(i);
			if (sCategoryCd.equals(category.getCode())) {
				// Guards against a category list that has grown past the rows built so far.
				if (i < arrLayout.size()) {
					ArrayList<MagazineInfo> arrMagazine = new ArrayList<MagazineInfo>();
	            	category.getMagazines(arrMagazine);
	            	
	            	LinearLayout layoutRow = arrLayout.get(i);
	            	
	            	boolean bBigStyle = false;
	            	if (arrMagazine.size() > 0) {
	            		bBigStyle = isSpecialType(arrMagazine);
					}//end of if
	            	category.bBigStyle = bBigStyle;
					
	            	LinearLayout layoutMagazine = (LinearLayout) layoutRow.findViewById(R.id.layoutMagazines);
	            	createMagazineList(layoutMagazine, arrMagazine, bBigStyle);
				}//end of if
				
				break;
			}//end of if
		}//end of for
	}
		
	/**
	 * Returns true only when the list is non-empty and every magazine has bBigStyle set. For
	 * example, three magazines with one normal gives false, and an empty list gives false.
	 */
	private boolean isSpecialType(ArrayList<MagazineInfo> arrMgz) {
		boolean bBigStyle = true;
		
		if (arrMgz == null || arrMgz.size() == 0) {
			bBigStyle = false;
		} else {
			int iCnt = arrMgz.size();
			MagazineInfo info;
			
			for (int i = 0; i < iCnt; i++) {
				info = arrMgz.get(i);
				if (info.bBigStyle == false) {
					bBigStyle = false;
				}
			}//end of for
		}//end of if
		
		return bBigStyle;
	}
	
	/**
	 * Fills one row with at most iColCnt covers. Any further magazines are left out. As an
	 * example, assume m_gap10 is 20 and w_coverM is 300 on a 1080-wide screen with 3 columns. The
	 * padding is then 1080 - 900 - 40 = 140, so each cover except the last gets a right margin of
	 * 70. The last cover in the row uses params2, which has no margin.
	 */
	private void createMagazineList(LinearLayout layoutMagazine, ArrayList<MagazineInfo> arrMagazine, boolean bBigStyle) {
		// step1: truncate
		// step2: load children
		//    - arrange
		//	 - creating child
		// step3: displaying
		
		int iColCnt;
		if (bBigStyle) {
			iColCnt = iBColNum;			
		} else {
			iColCnt = iColNum;
		}
		
		int iCnt = arrMagazine.size();
		Resources res = getResources();
		
		int w_coverBig = 0;
		int h_coverBig = 0;
		int m_gap10 = res.getDimensionPixelSize(R.dimen.m_gap10);
		
		int iResW;
		LinearLayout.LayoutParams params;
		LinearLayout.LayoutParams params2;
		// Big covers are scaled to fit: iNewWidth = (screen width - outer gaps - inner gaps) /
		// iBColNum, capped at w_coverBig, with the height keeping the h/w ratio. For example, 1080
		// wide, a gap of 20, 2 columns and a 600x300 cover give (1080 - 60) / 2 = 510 wide and 255
		// high.
		if (bBigStyle) {
			w_coverBig = res.getDimensionPixelSize(R.dimen.w_coverBig);
			h_coverBig = res.getDimensionPixelSize(R.dimen.h_coverBig);
			
			// 가로 크기 결정
			int iMargin = m_gap10 * 2;
			if (iBColNum > 1) {
				iMargin += (iBColNum - 1) * m_gap10;
			}
			int iNewWidth = (iScreenWidth - iMargin) / iBColNum;
			if (iNewWidth > w_coverBig) {
				iNewWidth = w_coverBig;
			}
			
			int iNewHeight = iNewWidth * h_coverBig / w_coverBig;
			params = new LinearLayout.LayoutParams(iNewWidth, iNewHeight);
			params2 = new LinearLayout.LayoutParams(iNewWidth, iNewHeight);
			
			iResW = iNewWidth;
		} else {
			params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);//책표지
			params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);//책표지

			iResW = res.getDimensionPixelSize(R.dimen.w_coverM);
		}
		
		int iPadding = (iScreenWidth - (iColCnt * iResW)) - (m_gap10 * 2);
		if (iColCnt == 1) {
			int iMargin = iPadding / 2;
			params.setMargins(iMargin, 0, 0, 0);
		} else {
			int iMargin = iPadding / (iColCnt - 1);
			params.setMargins(0, 0, iMargin, 0);
		}
		
		// Existing covers are removed only when there are new ones. An empty list leaves the old
		// row as it was.
		if (iCnt > 0) {
			layoutMagazine.removeAllViews();
		}
		
		LinearLayout mgzView;
		MagazineInfo info;
		for (int i = 0; i < iCnt; i++) {
			if (bBigStyle == false && i == iColNum) {
				break;
			}
			if (bBigStyle && i == iBColNum) {
				break;
			}
			
			info = arrMagazine.get(i);
			
			if (bBigStyle && info.bBigStyle) {
				mgzView = createSpecialCover(i, info);
			} else {
				mgzView = createNormalCover(i, info);
			}
			
			if (i < iColCnt - 1) {
				layoutMagazine.addView(mgzView, params);				
			} else {
				layoutMagazine.addView(mgzView, params2);
			}
		}//end of for
		
		layoutMagazine.invalidate();
	}
	
	/**
	 * Inflates a normal cover with name, issue text, badges and a click that opens the book list.
	 * Its image comes either from a queued decode of the local file or, when the file is absent,
	 * from a download tagged ID_MAGAZINE. The download result returns to the handler and then goes
	 * to loadingImage. The cover view is stored in hashCoverView so the decoded image can be
	 * attached to it.
	 */
	private LinearLayout createNormalCover(int iColumnIdx, final MagazineInfo info) {
		LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout view = (LinearLayout)inflater.inflate(R.layout.home_mgz_n_item, null);
		
		final TextView txtMgzName = (TextView)view.findViewById(R.id.txtMgzName);
		TextView txtHoName = (TextView)view.findViewById(R.id.txtHoName);
		ImageView imgEvent = (ImageView)view.findViewById(R.id.imgEvent);
		ImageView imgNew = (ImageView)view.findViewById(R.id.imgNew);
		
		txtMgzName.setText(info.MGZNM);
		txtHoName.setText(info.MGZHONM);
		
		// 2줄 이상이 되면 높이를 변경한다
		txtMgzName.post(new Runnable() {
	        public void run() {
	        	// getLineCount is only valid after the text has been laid out, so the check is
	        	// posted. A name that wraps to two or more lines gets a fixed height.
	        	if (txtMgzName.getLineCount() >=2 ){
		        	try{
		        		int mHeight = getResources().getDimensionPixelSize(R.dimen.h_textview);
		        		Log.d(TAG, "++= txtMgzName :"+txtMgzName.getText().toString()+" /mHeight: "+mHeight);
		        		txtMgzName.setHeight(mHeight);
		        	}catch(Exception e){}
	        	} 
	        }
		});
		
		// 이벤트 유무..new
		if (info.EVENTYN.equalsIgnoreCase("Y")) {
			imgEvent.setVisibility(View.VISIBLE);
		} else {
			imgEvent.setVisibility(View.GONE);
		}
		
		// The new badge uses INVISIBLE, so it keeps its space. The event badge above uses GONE and
		// frees its space.
		if (info.bNew) {
			imgNew.setVisibility(View.VISIBLE);
		} else {
			imgNew.setVisibility(View.INVISIBLE);
		}

		ImageView imgView = (ImageView)view.findViewById(R.id.imgCover);
		imgView.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View view) {
				showBookList(info);
			}
		});
		
		int version = Build.VERSION.SDK_INT;
		// The border background is applied on every SDK level except exactly Jelly Bean (API 16).
		if (version != Build.VERSION_CODES.JELLY_BEAN) {
			imgView.setBackgroundResource(R.drawable.layout_border);
		}
		
		String sPath = FileUtil.getBookPath(info.MGZID, info.BOOKID);
		String sFile = FileUtil.getFileNameFromURL(info.SPATH);//1.png
		String sCoverPath = sPath + sFile;

		boolean bExist = FileUtil.exist(sCoverPath);

		if (bExist) {
			String sName = "Main";
			ImageTaskInfo task = new ImageTaskInfo(sCoverPath, handler, sName, ImageTaskInfo.TYPE_CROP_COVER, ID_MAGAZINE);
			UiHelper.addLoadingImage(activity, handler, sName, task);
		} else {
			activity.downloadFile(handler, info, false, ID_MAGAZINE);
		}
		
		String sHashKey = info.CTGRY_ID + ":" + sCoverPath;
		hashCoverView.put(sHashKey, imgView);
		
		return view;
	}
	
	/**
	 * Inflates a big cover with title, subtitle, description, a background image and an optional
	 * icon. The background follows the same local-decode or download path as a normal cover, with
	 * type ID_BG_COVER. An icon found on disk is decoded right here. A missing icon is downloaded
	 * with ID_BG_ICON and later decoded by loadingIcon.
	 */
	private LinearLayout createSpecialCover(int iColumnIdx, final MagazineInfo info) {
		LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout view = (LinearLayout)inflater.inflate(R.layout.home_mgz_b_item, null);

		// component
		LinearLayout layoutBg = (LinearLayout)view.findViewById(R.id.layoutBg);
		Button btnIcon = (Button)view.findViewById(R.id.btnIcon);
		TextView txtTitle = (TextView)view.findViewById(R.id.txtTitle);
		TextView txtSubTitle = (TextView)view.findViewById(R.id.txtSubTitle);
		TextView txtInfo = (TextView)view.findViewById(R.id.txtInfo);
		
		try {
			txtTitle.setText(info.BG_TITLE);
			txtSubTitle.setText(info.BG_SUB_TITLE);
			txtInfo.setText(info.BG_DESC);			
		} catch (NullPointerException e) {
			Log.e(TAG, "NullPointerException: " + e.getLocalizedMessage());
		} catch (Exception e) {
			Log.e(TAG, "Exception: " + e.getLocalizedMessage());
		}

		layoutBg.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View view) {
				showBookList(info);
			}
		});
		
		String sPath = FileUtil.getBookPath(info.MGZID, info.BOOKID);
		String sFile = FileUtil.getFileNameFromURL(info.BG_IMG_PATH);//1.png
		String sIcon = FileUtil.getFileNameFromURL(info.BG_ICON_PATH);//1.png
		String sCoverPath = sPath + sFile;
		String sIconPath = sPath + sIcon;
		String sHashKey = info.CTGRY_ID + ":" + sCoverPath;
		
		
		// The views are registered before any load starts, so a callback that completes quickly
		// can still find its target. The icon view is registered, and made visible, only when an
		// icon path is given.
		hashCoverView.put(sHashKey, layoutBg);
		if (!UiHelper.isEmpty(info.BG_ICON_PATH)) {//빈값이 아닌경우에만 저장
			sHashKey = info.CTGRY_ID + ":" + sIconPath;
			btnIcon.setVisibility(View.VISIBLE);
			hashCoverView.put(sHashKey, btnIcon);
		}
		boolean bExist = FileUtil.exist(sCoverPath);
		if (bExist) {
			String sName = "Main";
			ImageTaskInfo task = new ImageTaskInfo(sCoverPath, handler, sName, ImageTaskInfo.TYPE_BG_COVER, ID_BG_COVER);
			UiHelper.addLoadingImage(activity, handler, sName, task);
		} else {
			activity.downloadFile(handler, info, true, ID_BG_COVER);
		}
		Bitmap bmp;
		BitmapDrawable bitmapdraw;
		String sId;
		if (!UiHelper.isEmpty(info.BG_ICON_PATH)) {
			bExist = FileUtil.exist(sIconPath);
			if (bExist) {
				// A synchronous decode on the calling thread. The result is set on the icon view
				// under every loaded category code, as loadingIcon does.
				bmp = FileUtil.loadCoverImage(sIconPath);//이미지로드
				if (bmp != null) {
					bitmapdraw = new BitmapDrawable(bmp);
					hashImage.put(sIconPath, bitmapdraw);
					int iCnt = 0;
					if (arrCategory != null) {
						iCnt = arrCategory.size();
					}
					
					for (int i = 0; i < iCnt; i++) {
						sId = arrCategory.get(i).getCode();
						sHashKey = sId + ":" + sIconPath;
						View iconView = hashCoverView.get(sHashKey);
						if (iconView != null && bitmapdraw != null) {
							iconView.setBackgroundDrawable(bitmapdraw);
							iconView.invalidate();
						}
					}//end of for
				}
			} else {
				activity.downloadFile(handler, info.BG_ICON_PATH, sPath, ID_BG_ICON);
			}
		}
		return view;
	}

	/**
	 * Without a network only a toast is shown. A big cover with a web URL is tracked and opens
	 * that URL: type OT goes to an external browser through ACTION_VIEW, and other types open
	 * SmartUrl with the URL in the name extra. Otherwise, including a big cover with no URL, the
	 * book list opens, provided the magazine has a non-empty BOOKID.
	 */
	public void showBookList(final MagazineInfo info) {
		if (activity.getNetworkState() == C.NETWORKSTATE_NO) {
			String sMsg = getResources().getString(R.string.NetWorkStateNoMsg);
			((TapzinApps)activity.getApplication()).displayToast(activity, sMsg, true);	
		} else {
			if (info.bBigStyle) {
				UiHelper.trackEvent(activity, "specialcover", info.MGZNM + "_" + info.MGZID, info.BG_W_URL, 1);
				
				// BG_W_URL이 있으면 해당 url로 이동 (BG_W_TY가 OT이면 외부 브라우저)
				if (UiHelper.isEmpty(info.BG_W_URL) == false) {
					if (info.BG_W_TY.equalsIgnoreCase("OT")) {
						Intent i = new Intent(Intent.ACTION_VIEW,Uri.parse(info.BG_W_URL));
						startActivity(i);
					} else {
						Intent intent = new Intent(activity, SmartUrl.class);
						intent.putExtra("name", info.BG_W_URL);
						startActivity(intent);
					}
					return;
				}
			}
			if (info.BOOKID == null || info.BOOKID.length() == 0) {
				return;
			}
			Intent intent = new Intent(activity, BookListActivity.class);
			intent.putExtra("KEY.MGZNM", info.MGZNM);
			intent.putExtra("KEY.MGZID", info.MGZID);
			intent.putExtra("KEY.SERVICE_CD", getResources().getString(R.string.SERVICE_CODE_HOME));
			intent.putExtra("KEY.CATEGORY_CD", info.CTGRY_ID);
			startActivity(intent);
		}
	}
	
	/**
	 * Counts how many normal covers fit across the screen after two outer gaps. For example, width
	 * 1080 with a 20 gap and 300-wide covers gives (1080 - 40) / 300 = 3.
	 */
	public int getColumnCnt(Context context, int iScreenWidth) {
		int iColNum = 0;
		
		int iResW = getResources().getDimensionPixelSize(R.dimen.w_coverM);
		int iGap = getResources().getDimensionPixelSize(R.dimen.m_gap10) * 2;
		
		// step1. 남은 영역을 구한다.
		int iCoverArea = (iScreenWidth - iGap);
		iColNum = iCoverArea / iResW;
		
		return iColNum;
	}
	
	// 이미지 콜백에 대한 처리
	public void loadingImage(MagazineInfo info, int fileType) {
		// TYPE_CROP_COVER / TYPE_BG_COVER
		String sPath = FileUtil.getBookPath(info.MGZID, info.BOOKID);
		// Called after a cover download finishes. It rebuilds the same local path that
		// createNormalCover or createSpecialCover built and queues a decode task, whose result
		// comes back as C.RET_IMAGE_TASK. Other file types are ignored.
		String sName = "Main";
		String sCoverPath;
		String sFile;
		ImageTaskInfo task;
		
		if (fileType == ID_MAGAZINE) {
			sFile = FileUtil.getFileNameFromURL(info.SPATH);//1.png
			sCoverPath = sPath + sFile;
			task = new ImageTaskInfo(sCoverPath, handler, sName, ImageTaskInfo.TYPE_CROP_COVER, fileType);
			UiHelper.addLoadingImage(activity, handler, sName, task);
		} else if (fileType == ID_BG_COVER) {
			sFile = FileUtil.getFileNameFromURL(info.BG_IMG_PATH);//1.png
			sCoverPath = sPath + sFile;
			task = new ImageTaskInfo(sCoverPath, handler, sName, ImageTaskInfo.TYPE_BG_COVER, fileType);
			UiHelper.addLoadingImage(activity, handler, sName, task);
		}
	}
	
	// 아이콘 콜백에 대한 처리
	public boolean loadingIcon(String sLocalIconPath) {
		// Decodes a downloaded icon, caches it, and sets it as the background of the view under
		// each category code plus this path. Returns true when the bitmap was decoded, and false
		// when the caches are gone or decoding failed.
		boolean bProcess = false;
		if (hashImage != null && hashCoverView != null) {
			Bitmap bmp = FileUtil.loadCoverImage(sLocalIconPath);//이미지로드
			if (bmp != null) {
				BitmapDrawable bitmapdraw = new BitmapDrawable(bmp);
				hashImage.put(sLocalIconPath, bitmapdraw);
				
				String sHKey;
				View view;
				String sCategoryId;
				int iCnt =0;
				if (arrCategory != null) {
					iCnt = arrCategory.size();
				}
				
				for (int i = 0; i < iCnt; i++) {
					sCategoryId = arrCategory.get(i).getCode();
					sHKey = sCategoryId + ":" + sLocalIconPath;
					view = hashCoverView.get(sHKey);
					if (view != null) {
						view.setBackgroundDrawable(bitmapdraw);
					}
				}
				
				bProcess = true;
			}
		}
		
		return bProcess;
	}
	
	// ================================================================================
	// [control] Category
	// ================================================================================
	private void setCategoryInfo(LinearLayout layout, final CategoryEntry info) {
		// Shows the category's names. Tapping either the row's "more" area or its button opens
		// this category's magazine list under the home service code, with a fixed label.
		LinearLayout layoutMore = (LinearLayout) layout.findViewById(R.id.layoutMore);
		TextView txtMainTitle = (TextView) layout.findViewById(R.id.txtMainTitle);
		TextView txtSubTitle = (TextView) layout.findViewById(R.id.txtSubTitle);
		Button btnMore = (Button) layout.findViewById(R.id.btnMore);
		
		txtMainTitle.setText(info.getName());
		txtSubTitle.setText(info.getSubName());
		
		OnClickListener listner = new OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.openCategoryMgzList(getResources().getString(R.string.SERVICE_CODE_HOME), info.getCode(), "(홈)");
			}
		};
		layoutMore.setOnClickListener(listner);
		btnMore.setOnClickListener(listner);
	}
	
	// ================================================================================
	// [control] Banner
	// ================================================================================
	private void initBanner() {
		// Returns without doing anything when a viewer already exists, when the container or
		// banner height is missing, or when there are no banners. Every banner gets the same local
		// path, derived from the home tab's code.
		if (bannerViewer != null) return;
		
		if (layoutBanner == null || iBannerH == 0) return;
		
		if (arrBanner == null || arrBanner.size() == 0) return;
		
		final int iBannerW = iDeviceWidth;
		
		int iBnrCnt = arrBanner.size();
		BannerInfo info;
		String sLocalPath;
		CategoryTab serviceObj = TOSData.get(getResources().getString(R.string.SERVICE_CODE_HOME));
		String sServiceCd = "";
		if (serviceObj != null) {
			sServiceCd = UiHelper.checkEmpty(serviceObj.getCode());
		}
		
		for (int i = 0; i < iBnrCnt; i++) {
			info = arrBanner.get(i);
			sLocalPath = FileUtil.getBannerPath("svc", sServiceCd);
			info.sLocalPath = sLocalPath;
			arrBanner.set(i, info);
		}//end of for

		LinearLayout.LayoutParams params;
		// More than two banners get a full-width viewer built with the device sizes. One or two
		// banners get a viewer as wide as the screen, built with the shorter side for each
		// dimension.
		if (iBnrCnt > 2) {
			bannerViewer = new BannerViewer(activity, arrBanner, iDeviceWidth,  iDeviceHeight, iBannerW, iBannerH, true, true);
			params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, iBannerH);
		} else {
			bannerViewer = new BannerViewer(activity, arrBanner, iBannerW, iBannerW,  iBannerW, iBannerH, false, true);
			params = new LinearLayout.LayoutParams(iScreenWidth, iBannerH);
		}
		
		params.setMargins(0, 0, 0, 0);
		params.weight = 0.0f;
		bannerViewer.setLayoutParams(params);
		bannerViewer.setBackgroundColor(Color.TRANSPARENT);
		layoutBanner.addView(bannerViewer);
		
		setPageNoAdapter();
		
		// The indicator is made visible here even with a single banner, in which case
		// setPageNoAdapter has left it empty.
		layoutPageMark.setVisibility(View.VISIBLE);
		if (bannerViewer.getVisibility() == View.GONE) {
			bannerViewer.setVisibility(View.VISIBLE);
			layoutPageMark.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Empties the indicator and attaches it to the viewer only when there are at least two
	 * banners. This must run after bannerViewer is assigned.
	 */
	private void setPageNoAdapter() {
		int iCnt = arrBanner == null ? 0 : arrBanner.size();
		
		if (layoutPageMark != null) {
			layoutPageMark.removeAllViews();
			if (iCnt >= 2) {
				bannerViewer.setPageStatusLayout(layoutPageMark);
			}
		}
	}
	
	/**
	 * Only releases the viewer. Removing it from the layout and clearing the field are done by
	 * onRefresh.
	 */
	private void destroyBanner() {		
		if (bannerViewer != null) {
			bannerViewer.destroy();
		}
	}
	
	public void setScroll() {
		if (scrollMain != null) {			
			scrollMain.fullScroll(ScrollView.FOCUS_UP);
		}
	}
	
	/**
	 * Sends the home screen view when a tracker exists. Any exception is ignored, so tracking
	 * never interrupts onActive.
	 */
	private void trackThis() {
		try {
				if (UiHelper.tracker != null) {
					String sName = getResources().getString(R.string.GOOGLE_ANALYTICS_TAPZIN_HOME);
					EasyTracker.getInstance().activityStart(activity);				
					UiHelper.tracker.sendView(sName);
				}
			} catch (NullPointerException e) {
				
			} catch (Exception e) {
				
			}
	}
	
	/**
	 * Runs only until an emergency popup has been shown once in the process. The check flag is
	 * cleared before the request, and the reply comes back with xTos EMERGENCY.
	 */
	private void checkTapzinEmergency() {
		if (UiHelper.bPopupEmergency == false) {
			Log.e(TAG, "checkTapzinEmergency");
			
			UiHelper.bCheckEmergency = false;
			
			String sXHead = UiHelper.getXHeader(activity);
			JSONBean bean = new JSONBean(sXHead, "2.0", "EMERGENCY");
			UiHelper.getJSONWebService().request(bean, handler);
		}
	}
	
	/**
	 * Shows the notice only when enabled is "1" or any case of "Y" and a path is present. After
	 * that, bPopupEmergency stops further checks.
	 */
	private void showEmergency(String sJSONResult) {
		JSONObject obj = UiHelper.getJSONObject(sJSONResult);
		String sEnabled = UiHelper.getJSONString(obj, "enabled");
		String sNoticeUrl = UiHelper.getJSONString(obj, "path");
		
		if (sEnabled.equals("1") || sEnabled.equalsIgnoreCase("Y")) {
			if (UiHelper.isEmpty(sNoticeUrl) == false) {
				// The popup size is passed as a fixed 500 by 500.
				Intent intent = new Intent(activity, NoticePopup.class);
				intent.putExtra("NoticeUrl", sNoticeUrl);
				//Parameter로 사이즈 보내기
				intent.putExtra("NoticeWidth", 500);
				intent.putExtra("NoticeHeight", 500);
				startActivity(intent);
				UiHelper.bPopupEmergency = true;
			}
		}
	}
	
	// GCM 핸들러
	class SendMassgeHandler extends Handler {
		/**
		 * Runs on the thread that created the handler in onCreate. Yes registers for push, sets
		 * isGCM to 1 and saves the setting. No unregisters and saves the setting without changing
		 * isGCM.
		 */
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			switch (msg.what) {
			case SEND_ALARM_EVENT:
				activity.registGCM();
				UiHelper.isGCM = 1;
				activity.saveGCMPref();
				break;
			case SEND_DIM_ALARM_EVENT:
				Log.e(TAG, "++++++ SEND_DIM_ALARM_EVENT..............");
				activity.unregistGCM();
				activity.saveGCMPref();
				break;
				
			default: break;
			}//eo switch
		}//eo handleMessage
	}//eo SendMassgeHandler
}
