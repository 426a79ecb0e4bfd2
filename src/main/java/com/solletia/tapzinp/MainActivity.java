/*
 * Hosts the app's main screen: a side drawer of menu entries, a tab strip over a pager whose
 * fragments are rebuilt for each menu entry, an action-bar search box, and a banner for network
 * and server errors. Picking a menu entry stores its index in iMenu, and changeTab refills
 * tabAdapter with that entry's fragments; later lifecycle, network and refresh events are
 * forwarded to those fragments through getChildFragment. Web-service replies arrive on the Handler
 * built in initHandler, which chains login (0201) into account loading (0103) and records server
 * errors. Intent extras read in onCreate or onNewIntent decide whether a notice, a stored document
 * or a browser link opens on start.
 */
package com.solletia.tapzinp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.solletia.common.BaseActivity;
import com.solletia.common.BaseFragment;
import com.solletia.common.CustomeViewPager;
import com.solletia.common.Menu_Adapter;
import com.solletia.common.NoticePopup;
import com.solletia.common.TapzinHelper;
import com.solletia.common.UiHelper;
import com.solletia.constants.C;
import com.solletia.constants.Log;
import com.solletia.data.JSONBean;
import com.solletia.data.MenuInfo;
import com.solletia.data.PreDownloadBnrInfo;
import com.solletia.data.TOSData;
import com.solletia.gcm.TapzinGCMReceiver;
import com.solletia.http.TapzinReceiver;
import com.solletia.menu.CreateUserInfoActivity;
import com.solletia.menu.LikeActivity;
import com.solletia.menu.LoginActivity;
import com.solletia.menu.SettingActivity;
import com.solletia.menu.TapzinNoticeActivity;
import com.solletia.smartobject.TapzinWebViewActivity;
import com.solletia.utils.FileUtil;

import java.util.ArrayList;

/**
 * TapzinMainActivity
 * 
 */
public class MainActivity extends BaseActivity {
	
	private final String TAG = "MainActivity";
	/**
	 * Message codes handled by SendMassgeHandler; the drawer's magazine entry sends
	 * SEND_MAGIZIN_VIEW so the reset runs as a posted message rather than inside the click
	 * callback.
	 */
	private static final int SEND_MAGIZIN_VIEW = 10;
	private static final int SEND_CATEGORY_VIEW = 11; // 카테고리별 목록
	private static final int SEND_FAVORITE_VIEW = 12;
	private Drawable oldBackground = null;
	/**
	 * Opaque blue given to changeColor, which uses it only as the tab indicator colour; the action
	 * bar itself always gets a fixed light grey.
	 */
	private int currentColor = 0xFF217ED3;
	/**
	 * Created in onCreate after initComponents; the drawer click listener uses it, and clicks
	 * cannot arrive before onCreate returns.
	 */
	private SendMassgeHandler mMainHandler = null;

	private ProgressDialog mProgressDialog = null;

	/**
	 * Receives web-service and file-download results; it is null until initHandler runs and is set
	 * to null again by exitActivity.
	 */
	private Handler handler;

	// top
	private Button btnNetwork;

	// drawer
	private DrawerLayout drawerLayout;
	/**
	 * The drawer panel itself, passed to closeDrawer so only this panel is closed.
	 */
	private LinearLayout layoutMenu;

	private Dialog mDialog;

	// login - view
	private LinearLayout layoutLogin;
	private Button btnLogin;
	private Button btnJoin;

	// login - info
	private TextView txtUser;

	// menu
	private Menu_Adapter adapterMenu;
	private ListView listMenu;

	// tab
	private PagerSlidingTabStrip tabs;
	private CustomeViewPager pager;
	private TabsAdapter tabAdapter;

	/**
	 * Notice popup URL and size taken from the launch intent; showNotice opens the popup only when
	 * sNotice is non-empty.
	 */
	public String sNotice = "";
	public String sNoticeWidth = "";
	public String sNoticeHeight = "";

	// metadata
	final ArrayList<MenuInfo> arrMenu = new ArrayList<MenuInfo>();
	/**
	 * Index of the current drawer entry; it indexes arrMenu and picks the tab set in changeTab, so
	 * it must stay in 0..arrMenu.size()-1.
	 */
	private int iMenu = C.MENU_MAGAZINE;

	// actionbar
	private MenuItem mSearchItem;
	private SearchView searchView;

	/**
	 * Set when a reply carries a server-failure or timeout status and cleared on any successful
	 * reply; onChangeStatusNetwork reads it to decide whether to hide the banner.
	 */
	public boolean bServerError = false;

	private boolean bStepTOS0001 = false;
	private boolean bRefresh = false;

	/**
	 * Makes the initial tab setup in onResume run once per activity instance, not on every resume.
	 */
	private boolean bInit = false;

	/**
	 * Magazine id stored by regFavorite and sent as M_ID by requestTOS1301.
	 */
	private String sFavoriteMgzId;

	// 광고 이미지 및 비디오 다운로드 광고 ID
	private static int ID_AD_IMAGE = 0;
	/**
	 * Ids passed to downloadFile for the banner image (0) and banner video (1) downloads started
	 * by checkAdFile.
	 */
	private static int ID_AD_VIDEO = 1;

	/**
	 * Broadcast actions for TapzinReceiver, registered in onStart and unregistered in onStop so
	 * the receiver is live only while the activity is visible.
	 */
	private final String CONNECTIVITY_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";
	private final String ACTION_DEVICE_STORAGE_LOW = "android.intent.action.DEVICE_STORAGE_LOW";

	// http
	private TapzinReceiver receiver;

	private IntentFilter filter;

	/**
	 * Push-message action for TapzinGCMReceiver; unlike the network receiver it is registered in
	 * onCreate and unregistered in onDestroy.
	 */
	private String C2DM_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

	private IntentFilter filter2;
	private TapzinGCMReceiver receiverGCM;
	/** handle drawable animations */
	private Drawable.Callback drawableCallback = new Drawable.Callback() {
		@Override
		public void invalidateDrawable(Drawable who) {
			getActionBar().setBackgroundDrawable(who);
		}

		@Override
		public void scheduleDrawable(Drawable who, Runnable what, long when) {
			handler.postAtTime(what, when);
		}

		@Override
		public void unscheduleDrawable(Drawable who, Runnable what) {
			handler.removeCallbacks(what);
		}
	};

	/** 검색어 입력 처리 (2자 이상) */
	SearchView.OnQueryTextListener searchListener = new SearchView.OnQueryTextListener() {
		@Override
		public boolean onQueryTextChange(String newText) {
			// Returning false leaves typing behaviour to the SearchView itself.
			return false;
		}

		@Override
		public boolean onQueryTextSubmit(String query) {
			int iMarginY = getResources().getDimensionPixelSize(R.dimen.h_common_title);
			int iMarginX = getResources().getDimensionPixelSize(R.dimen.m_gap10);

			// trim() makes a query of only spaces count as empty, so "  a " fails (trimmed length
			// 1) while " ab" passes.
			if (!TextUtils.isEmpty(query.trim()) && query.trim().length() >= 2) {
				// Collapses and clears the search box before leaving the screen; any failure here
				// is only printed so the search still goes ahead.
				try {
					searchView.onActionViewCollapsed();
					searchView.setQuery("", false);
					searchView.clearFocus();
					searchView.setIconified(true);
				} catch (Exception e) {
					e.printStackTrace();
				}

				// A visible network banner means offline or a server error, so the search is not
				// started and a "no network" toast is shown.
				if (btnNetwork.getVisibility() == View.GONE) {
					System.out.println("search query = " + query);
					// On the home menu with the second tab selected, the query goes to
					// FeedActivity as a feed-search URL with the query appended as the swd
					// parameter; every other screen opens SearchActivity with the raw query.
					if (iMenu == C.MENU_MAGAZINE && pager.getCurrentItem() == 1) {
						System.out.println("FeedFragment Show~~");
						Intent intent = new Intent(MainActivity.this, FeedActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
						intent.putExtra("name", getResources().getString(R.string.FEED_SEARCH_URL) + "?swd=" + query);
						startActivity(intent);
					} else {
						Intent intent = new Intent(MainActivity.this, SearchActivity.class);
						intent.putExtra("S_WORD", query);
						startActivity(intent);
					}
				} else {
					String sMsg = getResources().getString(R.string.NetWorkStateNoMsg);
					((TapzinApps) getApplication()).displayToastUserPosition(MainActivity.this, sMsg, iMarginX, iMarginY);
				}
			} else {
				String sMsg = getResources().getString(R.string.search_input_error);
				((TapzinApps) getApplication()).displayToastUserPosition(MainActivity.this, sMsg, iMarginX, iMarginY);
			}
			// Returning false tells SearchView the listener did not fully handle the submit, so
			// its default submit action may still run.
			return false;
		}
	};

	/**
	 * Runs the application-wide initialisation only when neither helper reports that it has been
	 * initialised, so a recreated activity does not repeat it.
	 */
	private void checkAppInit() {
		if (!TapzinHelper.bInit  && !UiHelper.bInit ) {
			((TapzinApps) getApplication()).initTapzin(MainActivity.this);
		}
	}

	/**
	 * Order matters: the layout must be set before initComponents looks up views, and initHandler
	 * must run before checkAdFile because the downloads report to handler.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("MainActivity onCreate");
		UiHelper.isTablet(this);

		setContentView(R.layout.main);

		checkAppInit();

		UiHelper.initTracker(this);
		UiHelper.addActivity("MainActivity");

		Intent intent = getIntent();
		// Empty strings replace missing extras, so the later equals and length checks never see
		// null; INIT_PAGENO defaults to -1.
		sGCMType = UiHelper.checkEmpty(intent.getStringExtra("getbtn"));
		sInitWebLink = UiHelper.checkEmpty(intent.getStringExtra("KEY.URL"));
		sInitCTGID = UiHelper.checkEmpty(intent.getStringExtra("CTGCD"));
		sInitMGZID = UiHelper.checkEmpty(intent.getStringExtra("MGZID"));
		sInitBOOKID = UiHelper.checkEmpty(intent.getStringExtra("BOOKID"));
		iInitPAGE = intent.getIntExtra("INIT_PAGENO", -1);
		sBrowserType = UiHelper.checkEmpty(intent.getStringExtra("BNR_W_TY"));
		
		sNotice = UiHelper.checkEmpty(intent.getStringExtra("KEY.NOTICE"));
		sNoticeWidth = UiHelper.checkEmpty(intent.getStringExtra("KEY.NOTICE.WIDTH"));
		sNoticeHeight = UiHelper.checkEmpty(intent.getStringExtra("KEY.NOTICE.HEIGHT"));

		initComponents();

		initHandler();

		mMainHandler = new SendMassgeHandler();

		receiverGCM = new TapzinGCMReceiver(this);

		filter2 = new IntentFilter();
		filter2.addAction(C2DM_RECEIVE);
		registerReceiver(receiverGCM, filter2);

		// 알림 카테고리 선택 했을경우 얘를 열어줌;;
		if (sGCMType.equals("TAP_NOTI")) {
			Intent intentNoti = new Intent(this, TapzinNoticeActivity.class);
			if (!UiHelper.isEmpty(sInitWebLink)) {
				intentNoti.putExtra("KEY.URL", sInitWebLink);
			}
			startActivity(intentNoti);

			sInitWebLink = "";
		}
		
		// 광고 데이터가 존재하면.
		if (TOSData.arrPreDownBnr != null && TOSData.arrPreDownBnr.size() > 0) {
			// 다운로드 할 이미지를 체크해서 없으면 다운로드.
			checkAdFile();
		}

		// 안읽은 알림 갯수를 세팅한다.
		initNotiCount();
	}

	/**
	 * The receiver is built fresh on each start, because onStop unregisters it and drops the
	 * reference.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		receiver = new TapzinReceiver(this);
		filter = new IntentFilter();
		filter.addAction(CONNECTIVITY_CHANGE);
		filter.addAction(ACTION_DEVICE_STORAGE_LOW);
		registerReceiver(receiver, filter);

		// TOS1102 이미지 업로드 전송
		if (UiHelper.arrUploadImage != null && UiHelper.arrUploadImage.size() != 0 && UiHelper.arrUploadImage.size() > 100) {
			requestTOS1102();
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		System.out.println("MainActivity onResume");

		Log.d(TAG, "iMenu:" + iMenu);
		checkMemory();
		TapzinHelper.bShowPdf = false;

		// Category and favourite screens each have a single tab, so the strip stays hidden after a
		// resume.
		if (iMenu == C.MENU_FAVORITE || iMenu == C.MENU_CATEGORY) {
			tabs.setVisibility(View.GONE);
		}

		// 알림 카테고리 선택
		if (sInitMGZID.length() > 0 && sInitBOOKID.length() > 0 && !bInitOpen) {
			boolean bExistMyDoc = TOSData.existMyDocument(sInitMGZID, sInitBOOKID);
			if (bExistMyDoc) {
				bInitOpen = true;
				showMyDocPdf(sInitMGZID, sInitBOOKID, iInitPAGE, sInitWebLink, sBrowserType);
			}
		} else if (UiHelper.isEmpty(sInitMGZID) && UiHelper.isEmpty(sInitBOOKID) && !UiHelper.isEmpty(sInitWebLink)) {
			openBrowser(sInitWebLink, sBrowserType);

			sInitWebLink = "";
		}

		// The update prompt appears at most once per process because showUpdateNotice sets
		// UiHelper.bAppUpdateNoti.
		boolean bForced = UiHelper.checkForced(this);
		if (UiHelper.checkAppUpdate(this)) {
			showUpdateNotice(bForced);
		}

		// The size check keeps arrMenu.get(iMenu) in range; the settings and like entries open
		// their own activities, so they get no title or tabs here.
		if ((!bInit) && (arrMenu != null) && (arrMenu.size() > iMenu)) {
			bInit = true;
			final MenuInfo info = arrMenu.get(iMenu);
			Log.d(TAG, "iMenu:" + iMenu);
			if ((iMenu == C.MENU_SETTING) || (iMenu == C.MENU_LINKE)) {
				// do nothing
			} else {

				setActionBar(iMenu, info.sMenu);

				changeColor(currentColor);
				// A pending direct event request takes priority over the stored menu, and its flag
				// is cleared so it is honoured only once.
				if (UiHelper.bEventDirectCall) {
					changeTab(C.MENU_EVENT);
					UiHelper.bEventDirectCall = false;
				} else {
					System.out.println("iMenu = 2");
					changeTab(iMenu);
					if (iMenu == C.MENU_MAGAZINE) {
						// For service code "439" the home screen starts on the second (feed) tab,
						// otherwise on the first; the switch happens one second later on the
						// list's message queue.
						listMenu.postDelayed(new Runnable() {

							@Override
							public void run() {
								if (getResources().getString(R.string.SERVICE_CODE_HOME).equals("439")) {
									pager.setCurrentItem(1);
								} else {
									pager.setCurrentItem(0);
								}
							}

						}, 1000);

					}
				}
			}
		}
		loadAccountInfo();
		// The fragment shown after resume is told it is active; other fragments are left as they
		// are.
		if (pager != null && tabAdapter != null) {
			int iCurTab = pager.getCurrentItem();
			BaseFragment fm = tabAdapter.getChildFragment(iCurTab);
			if (fm != null) {
				fm.onActive();
			}
		}

		showNotice();

	}

	@Override
	protected void onPause() {
		super.onPause();
		checkMemory();
		hideSpinner();
		// Marks that the activity has been paused at least once.
		bRefresh = true;
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Matches the registration in onStart; the null check keeps a second onStop from
		// unregistering twice.
		if (receiver != null) {
			receiver.destroyActivity();
			unregisterReceiver(receiver);
			receiver = null;
		}

	}

	/**
	 * Returns the search box to its collapsed icon state, for callers outside the search listener.
	 */
	public void closeSearchView() {
		if (searchView != null) {
			searchView.setFocusable(true);
			searchView.requestFocus();
			searchView.setIconified(true);
		}
	}

	/**
	 * While actionBarVisible is set, Back only closes the drawer; otherwise the result depends on
	 * the selected tab.
	 */
	@Override
	public void onBackPressed() {
		if (actionBarVisible) {
			drawerLayout.closeDrawer(layoutMenu);
		} else {
			// On the first tab Back asks before quitting; confirming runs the normal back
			// handling, cancels pending requests, exits the app-wide state and finishes.
			if (pager.getCurrentItem() == 0) {
				// 종료 확인 다이어로그
				mDialog = new Dialog(this, R.style.FullHeightDialog);

				mDialog.setContentView(R.layout.dialog_custom);
				mDialog.setCancelable(true);
				// A transparent window background lets the dialog layout's own shape show.
				mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

				// set up text
				TextView mTitle = (TextView) mDialog.findViewById(R.id.dialogtitle);
				TextView mInfo = (TextView) mDialog.findViewById(R.id.dialogtext);

				// 알림 이미지가 보이지 않게 처리한다.
				ImageView imgIcon = (ImageView) mDialog.findViewById(R.id.icon_imageView);
				imgIcon.setVisibility(View.GONE);

				mTitle.setText(getResources().getString(R.string.app_name));
				mInfo.setText(getResources().getString(R.string.MSG_EXIT));

				// set up button
				Button btn_YES = (Button) mDialog.findViewById(R.id.bmessageDialogYes);
				btn_YES.setText(getResources().getString(R.string.LABEL_DLG_OK));
				btn_YES.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						mDialog.dismiss();

						MainActivity.super.onBackPressed();
						bDestroy = true;

						exitActivity();

						UiHelper.exitTapzin();

						finish();
						
					}
				});

				Button btn_NO = (Button) mDialog.findViewById(R.id.bmessageDialogNo);
				btn_NO.setText(getResources().getString(R.string.LABEL_DLG_CANCEL));
				btn_NO.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						mDialog.dismiss();
						return;
					}

				});
				mDialog.show();
			} else if (pager.getCurrentItem() == 1) {
				BaseFragment frg = tabAdapter.getChildFragment(1);
				if (frg != null && frg.goBackWebView()) {

				} else {
					pager.setCurrentItem(0);
				}
			} else if (iMenu == C.MENU_MAGAZINE) {
				if (getResources().getString(R.string.SERVICE_CODE_HOME).equals("439")) {
					pager.setCurrentItem(1);
				} else {
					pager.setCurrentItem(0);
				}
			} else {
				changeColor(currentColor);
				changeTab(C.MENU_MAGAZINE);
				if (getResources().getString(R.string.SERVICE_CODE_HOME).equals("439")) {
					pager.setCurrentItem(1);
				} else {
					pager.setCurrentItem(0);
				}
			}
			return;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Pairs with the registration in onCreate so the push receiver lives for the whole
		// activity lifetime.
		if (receiverGCM != null) {
			receiverGCM.destroyActivity();
			unregisterReceiver(receiverGCM);
			receiverGCM = null;
		}

	}

	/* Private */

	public void checkAdFile() {
		// For each banner, the image file (from sUrlH) and the video file (from sUrl) are
		// downloaded into the ad folder only if a file of that name is not already there; results
		// arrive on handler as RET_DOWNLOAD and need no action.
		if (TOSData.arrPreDownBnr != null) {
			int iCnt = TOSData.arrPreDownBnr.size();
			String sPath = FileUtil.getAdPath();

			for (int i = 0; i < iCnt; i++) {
				PreDownloadBnrInfo info = TOSData.arrPreDownBnr.get(i);

				String sImgFile = FileUtil.getFileNameFromURL(info.sUrlH);
				String sVideoFile = FileUtil.getFileNameFromURL(info.sUrl);

				if (!FileUtil.exist(sPath + sImgFile)) {
					downloadFile(handler, info.sUrlH, sPath, ID_AD_IMAGE);
				}

				if (!FileUtil.exist(sPath + sVideoFile)) {
					downloadFile(handler, info.sUrl, sPath, ID_AD_VIDEO);
				}
			}
		}
	}

	/**
	 * 공통화면 구성정보를 로드한다.
	 * 
	 */
	private void initComponents() {
		// Screen size is read first because later setup can use the stored dimensions.
		getDisplayInfo();

		btnNetwork = (Button) findViewById(R.id.btnNetwork);

		// drawer
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		layoutMenu = (LinearLayout) findViewById(R.id.layoutMenu);
		drawerLayout.setDrawerListener(new ActionDrawerListener(this));
		drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

		layoutLogin = (LinearLayout) findViewById(R.id.layoutLogin);
		btnLogin = (Button) findViewById(R.id.btnLogin);
		// Login is started with fromMain set so the login screen knows it was opened from the
		// drawer.
		btnLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplication(), LoginActivity.class);
				intent.putExtra("fromMain", true);
				startActivity(intent);
			}
		});

		btnJoin = (Button) findViewById(R.id.btnJoin);
		btnJoin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplication(), CreateUserInfoActivity.class);
				startActivity(intent);
			}

		});

		txtUser = (TextView) findViewById(R.id.txtUser);
		// Fills the drawer header with the current account before the menu is built.
		loadAccountInfo();

		// menu
		arrMenu.add(new MenuInfo(R.drawable.selector_menu_home, getResources().getString(R.string.MENU_HOME)));
		arrMenu.add(new MenuInfo(R.drawable.selector_menu_mgz, getResources().getString(R.string.MENU_CATEGORY)));	
		arrMenu.add(new MenuInfo(R.drawable.selector_menu_favorites, getResources().getString(R.string.MENU_FAVORITE)));
		arrMenu.add(new MenuInfo(R.drawable.selector_menu_event, getResources().getString(R.string.MENU_EVENT)));
		arrMenu.add(new MenuInfo(R.drawable.selector_menu_deposit, getResources().getString(R.string.MENU_DEPOSIT)));
		arrMenu.add(new MenuInfo(R.drawable.selector_menu_like, getResources().getString(R.string.MENU_LIKE)));
		arrMenu.add(new MenuInfo(R.drawable.selector_menu_set, getResources().getString(R.string.MENU_SETTING)));

		listMenu = (ListView) findViewById(R.id.listMenu);
		adapterMenu = new Menu_Adapter(this, R.layout.menu_list_item, arrMenu);

		listMenu.setAdapter(adapterMenu);
		listMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MenuInfo menu = arrMenu.get(position);
				// setActionBar decides whether the selection changes anything; the drawer closes
				// either way, but tabs change only when it returns true.
				boolean bChange = setActionBar(position, menu.sMenu);
				drawerLayout.closeDrawer(layoutMenu);
				if (bChange) {

					// The strip is shown first and then hidden again by the single-tab menus.
					tabs.setVisibility(View.VISIBLE);

					switch (position) {
					case C.MENU_MAGAZINE:
						mMainHandler.sendEmptyMessage(SEND_MAGIZIN_VIEW);
						break;
					case C.MENU_CATEGORY:
						tabs.setVisibility(View.GONE);
						changeTab(position);
						break;
					case C.MENU_FAVORITE:
						tabs.setVisibility(View.GONE);
						changeTab(position);
						break;
					case C.MENU_EVENT:
						changeColor(currentColor);
						changeTab(position);
						break;
					case C.MENU_DEPOSIT:
						changeColor(currentColor);
						changeTab(position);
						break;
					// Like, settings and feed open separate activities; CLEAR_TOP with SINGLE_TOP
					// reuses an existing instance instead of stacking a new one.
					case C.MENU_LINKE:
						Intent intent = new Intent(MainActivity.this, LikeActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(intent);
						break;

					case C.MENU_SETTING:
						Intent intent2 = new Intent(MainActivity.this, SettingActivity.class);
						intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(intent2);
						break;
					case C.MENU_FEED:
						Intent intent3 = new Intent(MainActivity.this, TapzinWebViewActivity.class);
						intent3.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
						intent3.putExtra("name", getResources().getString(R.string.FEED_MAIN_URL));
						startActivity(intent3);
						break;
					default:
						break;
					}
				}
			}
		});
		// Removes list dividers, then refreshes the list so it shows the seven entries added
		// above.
		listMenu.setDivider(null);
		adapterMenu.notifyDataSetChanged();
		listMenu.invalidate();

		// tab
		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		pager = (CustomeViewPager) findViewById(R.id.viewPager);

		tabAdapter = new TabsAdapter(this, pager);

		// Keeps up to two pages on each side of the current one alive, so all three deposit tabs
		// stay in memory.
		pager.setOffscreenPageLimit(2);
		pager.setAdapter(tabAdapter);
		tabs.setViewPager(pager);
		tabs.setAllCaps(false);
		// Swiping between tabs is switched off on this pager; tabs change only through the tab
		// strip or code.
		pager.setPagingEnabled(false);
		// 탭 크기를 수정한다.
		int textSizePx = getResources().getDimensionPixelSize(R.dimen.sp_common_normal);
		tabs.setTextSize(textSizePx);

		tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int pos) {
				int iCnt = tabAdapter.getCount();
				boolean bChildRemoved = checkFragmentRemoved();

				if (bChildRemoved) {
					Log.e(TAG, "tabs.setOnPageChangeListener: bChildRemoved=" + bChildRemoved);
					changeTab(iMenu);
				}

				for (int i = 0; i < iCnt; i++) {
					BaseFragment frm = tabAdapter.getChildFragment(i);
					if (frm != null) {

						if (i == pos) {
							frm.onActive();
						} else {
							if (frm.bActive) {
								frm.onInactive();
							}
						}
					}
				}
			}

		});

		// The action-bar helper is created before the drawer toggle that onPostCreate syncs and
		// onOptionsItemSelected uses.
		actionBarHelper = createActionBarHelper();
		actionBarHelper.init();

		drawerToggle = new ActionBarDrawerToggle(this, /* host Activity */
		drawerLayout, /* DrawerLayout object */
		R.drawable.selector_btn_menu, /* nav drawer image to replace 'Up' caret */
		R.string.empty, /* "open drawer" description for accessibility */
		R.string.empty /* "close drawer" description for accessibility */
		);
		setTitle("");
	}

	/**
	 * Stores the short and long sides independent of rotation, plus the current width and height.
	 * For a 1080x1920 portrait screen: device width 1080, device height 1920, portrait; after
	 * rotating to 1920x1080, the device sizes stay the same and the orientation becomes landscape.
	 */
	private void getDisplayInfo() {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindow().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		iDeviceWidth = Math.min(metrics.widthPixels, metrics.heightPixels);
		iDeviceHeight = Math.max(metrics.widthPixels, metrics.heightPixels);
		iScreenWidth = metrics.widthPixels;
		iScreenHeight = metrics.heightPixels;

		if (iScreenHeight > iScreenWidth) {
			orientation = Configuration.ORIENTATION_PORTRAIT;
		} else {
			orientation = Configuration.ORIENTATION_LANDSCAPE;
		}

	}

	/**
	 * Sets the drawer header from the account state loaded into UiHelper; any failure falls back
	 * to the login prompt with the login buttons shown.
	 */
	private void loadAccountInfo() {

		try {
			
			Log.d(TAG, "loadAccount mail: " + ((TapzinApps) getApplication()).getEmailPreferences());
			((TapzinApps) getApplication()).getHomeBoyMember();
			Log.d(TAG, "loadAccount UiHelper.bHomeBoyMember :" + UiHelper.bHomeBoyMember);
			Log.d(TAG, "loadAccount UiHelper.sEmail :" + UiHelper.sEmail);
			Log.d(TAG, "loadAccount UiHelper.sFirstName :" + UiHelper.sFirstName);
			Log.d(TAG, "loadAccount UiHelper.sLastName :" + UiHelper.sLastName);

			// The preference check comes first: with no stored login the header always shows the
			// login prompt, whatever UiHelper holds.
			if (((TapzinApps) getApplication()).getEmailPreferences()) {
				String sName = "";
				// 호메이보이인 경우는 이메일을 노출한다.
				if (UiHelper.bHomeBoyMember) {
					txtUser.setText(UiHelper.sEmail);
				} else {
					// 이름과 성을 같이 표기하기 위해
					if (!UiHelper.isEmpty(UiHelper.sLastName) && !UiHelper.isEmpty(UiHelper.sFirstName)) {

						if (UiHelper.sLang.equalsIgnoreCase("EN")) {
							Log.e(TAG, "receive 111");
							sName = UiHelper.sFirstName + " " + UiHelper.sLastName;
						} else {
							Log.e(TAG, "receive 222");
							sName = UiHelper.sLastName + " " + UiHelper.sFirstName;
						}

					}
					Log.e(TAG, "receive loadAccountInfo] sEmai=" + UiHelper.sEmail + "/sLastName=" + UiHelper.sLastName);
					// 이메일 로그인한 경우는 이메일을 표기한다.
					if (!UiHelper.isEmpty(sName) && !UiHelper.isEmpty(UiHelper.sEmail)) {
						Log.e(TAG, "receive 333");
						txtUser.setText(sName + "\n" + UiHelper.sEmail);

						layoutLogin.setVisibility(View.GONE);
					} else {
						Log.e(TAG, "receive 444");
						txtUser.setText(getResources().getString(R.string.MSG_LOGIN));
						layoutLogin.setVisibility(View.VISIBLE);
					}
				}
			} else {
				Log.e(TAG, "receive 555");
				txtUser.setText(getResources().getString(R.string.MSG_LOGIN));
				layoutLogin.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			Log.e(TAG, "receive 666");
			txtUser.setText(getResources().getString(R.string.MSG_LOGIN));
			layoutLogin.setVisibility(View.VISIBLE);
			Log.e(TAG, "call TapzinApp getEmailPreferences Exception: " + e.getLocalizedMessage());
		}
	}

	/**
	 * Replaces every tab with the set for the given menu and makes it the current menu; the
	 * adapter is set again so the pager drops its old pages.
	 */
	private void changeTab(int iMenu) {
		if (tabAdapter != null) {
			tabAdapter.clearTab();

			this.iMenu = iMenu;

			switch (iMenu) {
			case C.MENU_MAGAZINE:
				tabAdapter.addTab(getResources().getString(R.string.TAB_MAGAZINE), HomeFragment.class, null);
				tabAdapter.addTab(getResources().getString(R.string.TAB_FEED), FeedFragment.class, null);
				break;

			case C.MENU_CATEGORY:
				tabAdapter.addTab(getResources().getString(R.string.TAB_CATEGORY), CategoryFragment.class, null);
				break;

			case C.MENU_FAVORITE:
				tabAdapter.addTab(getResources().getString(R.string.TAB_FAVORITE), FavoriteFragment.class, null);
				break;

			// Both event tabs use the same fragment class, told apart by E_TYPE "0" (ongoing) and
			// "1" (past).
			case C.MENU_EVENT:
				Bundle bundleE1 = new Bundle();
				bundleE1.putString("E_TYPE", "0");

				Bundle bundleE2 = new Bundle();
				bundleE2.putString("E_TYPE", "1");

				tabAdapter.addTab(getResources().getString(R.string.TAB_ONGOING_EVENT), EventFragment.class, bundleE1);
				tabAdapter.addTab(getResources().getString(R.string.TAB_PAST_EVENT), EventFragment.class, bundleE2);

				break;

			// The two deposit tabs share DepositFragment with DEPOSIT_TYPE 0 (books) and 1
			// (bookmarks); the third tab is the download list.
			case C.MENU_DEPOSIT:
				Bundle b1 = new Bundle();
				b1.putInt("DEPOSIT_TYPE", 0);
				tabAdapter.addTab(getResources().getString(R.string.TAB_BOOKS_DEPOSIT), DepositFragment.class, b1);

				Bundle b2 = new Bundle();
				b2.putInt("DEPOSIT_TYPE", 1);
				tabAdapter.addTab(getResources().getString(R.string.TAB_BOOKMARK_DEPOSIT), DepositFragment.class, b2);

				tabAdapter.addTab(getResources().getString(R.string.TAB_DOWNLIST_DEPOSIT), DownlistFragment.class, null);
				break;
			}

			pager.setAdapter(tabAdapter);

			DisplayMetrics metrics = new DisplayMetrics();
			getWindow().getWindowManager().getDefaultDisplay().getMetrics(metrics);
			final int screenWidth = Math.min(metrics.widthPixels, metrics.heightPixels);
			int iTabCnt = tabAdapter.getCount();
			// Phone tabs split the short screen side evenly, e.g. 1080 px over the three deposit
			// tabs gives 360 px each with no side padding; tablets keep the strip's own tab
			// sizing.
			int iTabWidth = screenWidth / iTabCnt;

			if (UiHelper.isTablet(this)) {
				tabs.setViewPager(pager);
			} else {
				tabs.setViewPager(pager, iTabWidth);
				tabs.setTabPaddingLeftRight(0);
			}
			pager.invalidate();

			// For every menu but home, the first fragment is activated right away.
			if (iMenu != C.MENU_MAGAZINE) {
				BaseFragment fm2 = tabAdapter.getChildFragment(0);
				if (fm2 != null) {
					fm2.onActive();
				}
			}
		}
	}

	/**
	 * 
	 * @param sServiceCd
	 * @param sCategoryCd
	 */
	public void openCategoryMgzList(String sServiceCd, String sCategoryCd, String sFrom) {
		// Opens the magazine list for one category, passing the service code, category code and
		// caller tag as extras.
		Intent intent = new Intent(this, CategoryMgzListActivity.class);
		intent.putExtra("KEY.SERVICE_CD", sServiceCd);
		intent.putExtra("KEY.CATEGORY_CD", sCategoryCd);
		intent.putExtra("KEY.FROM", sFrom);
		startActivity(intent);
	}

	/**
	 * 
	 * @param sServiceCd
	 * @param sCategoryCd
	 */
	public void openCategoryMgzAllList(String sServiceCd, String sCategoryCd, String sFrom) {
		// Same extras as openCategoryMgzList, but opens the screen listing all magazines of the
		// category.
		Intent intent = new Intent(this, CategoryMgzAllListActivity.class);
		intent.putExtra("KEY.SERVICE_CD", sServiceCd);
		intent.putExtra("KEY.CATEGORY_CD", sCategoryCd);
		intent.putExtra("KEY.FROM", sFrom);
		startActivity(intent);

	}

	/**
	 * Web-service replies come as RET_CMD with arg1 1 for an error and 0 for success; after
	 * exitActivity sets bDestroy, every message is ignored.
	 */
	private void initHandler() {
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				// ASync Image Download Handler
				if (!bDestroy) {
					if (msg.what == C.RET_DOWNLOAD) {
						int arg1 = msg.arg1;
						if (arg1 == C.DOWNLOAD_SUCCESS) {
							// Do Nothing
						}
					} else {
						if (msg.what == C.RET_CMD) {
							// Webservice Handler
							JSONBean bean = (JSONBean) msg.obj;
							hideSpinner();
							if (bean != null) {
								if (msg.arg1 == 1) {
									// error

									String sMsg = UiHelper.checkEmpty(bean.xMsg);
									// A 204 status with stored credentials logs in again via 0201,
									// passing the failed TOS code and its bean along with the
									// request.
									if (bean.xStatus.equals("204")) {

										// 결과가 없을 경우 처리
										if (!UiHelper.isEmpty(UiHelper.sEmail) && !UiHelper.isEmpty(UiHelper.sPasswd)) {
											requestTOS0201(handler, UiHelper.sEmail, UiHelper.sPasswd, bean.xTos, bean);
										}
									}

									// These statuses, or a timeout, set bServerError and show the
									// banner with the matching message; other error statuses show
									// nothing here.
									if (bean.xStatus.equals("500") || bean.xStatus.equals("900") || bean.xStatus.equals("901") || bean.xStatus.equals("ERROR")) {
										bServerError = true;

										sMsg = getResources().getString(R.string.MSG_NETWORK_SERVER_DISCONN);
										setNetworkMsg(true, sMsg);

									} else if (bean.xStatus.equals("TIMEOUT")) {
										bServerError = true;

										sMsg = getResources().getString(R.string.MSG_NETWORK_TIMEOUT);
										setNetworkMsg(true, sMsg);

									}
								} else if (msg.arg1 == 0) {
									// success
									bServerError = false;

									if (bean.xTos.equals("1301")) {
										receiveTOS1301(bean);
									} else if (bean.xTos.equals("0201")) {
										UiHelper.isLogin = true;

										receiveTOS0201(bean);
									} else if (bean.xTos.equals("0103")) {
										receiveTOS0103(bean);
										loadAccountInfo();

										// 예전통계 프로젝트를 붙인다.
										UiHelper.sendOldStat(MainActivity.this);
									}

									// Any successful reply clears the stored retry request.
									setRetryTOS("", null);
								}
							}

						}
					}

				}

			}
		};
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		sGCMType = UiHelper.checkEmpty(intent.getStringExtra("getbtn"));
		sInitWebLink = UiHelper.checkEmpty(intent.getStringExtra("KEY.URL"));
		sInitCTGID = UiHelper.checkEmpty(intent.getStringExtra("CTGCD"));
		sInitMGZID = UiHelper.checkEmpty(intent.getStringExtra("MGZID"));
		sInitBOOKID = UiHelper.checkEmpty(intent.getStringExtra("BOOKID"));
		iInitPAGE = intent.getIntExtra("INIT_PAGENO", -1);

		// TAP_NOTI opens the notice screen with the link; VIEW opens the link in a browser right
		// away; in both cases the link is cleared afterwards.
		if (sGCMType.equals("TAP_NOTI")) {

			Intent intentNoti = new Intent(this, TapzinNoticeActivity.class);
			if (!UiHelper.isEmpty(sInitWebLink)) {
				intentNoti.putExtra("KEY.URL", sInitWebLink);
			}
			startActivity(intentNoti);

			sInitWebLink = "";
		} else if (sGCMType.equals("VIEW")) {
			if (!UiHelper.isEmpty(sInitWebLink)) {
				openBrowser(sInitWebLink, sBrowserType);

				sInitWebLink = "";
			}
		}

	}

	@Override
	public void onChangeStatusNetwork(final boolean bConnected) {
		bReceiver = bConnected;
		boolean bLogin = ((TapzinApps) getApplication()).getEmailPreferences();

		UiHelper.addDebug("    ", "", "MainActivity[ onChangeStatusNetwork  { bConnected=" + bConnected);

		// Losing the connection shows the disconnect banner and stops, unless the network state is
		// Bluetooth, which is then treated as connected.
		if ((!bConnected) && (listMenu != null)) {
			if (getNetworkState() != C.NETWORKSTATE_BT) {
				setNetworkMsg(true, getResources().getString(R.string.MSG_NETWORK_DISCONN));
				return;
			}
			bReceiver = true;
		}

		// The banner is hidden when there is no server error, and also when there is one but no
		// emergency check is pending.
		if (!bServerError) {
			setNetworkMsg(false, "");
		}

		if (bServerError && !UiHelper.bCheckEmergency) {
			setNetworkMsg(false, "");
		}

		// An email held in memory while the stored login flag is off means the session should be
		// restored, so login 0201 is sent again.
		if (!bLogin && !UiHelper.isEmpty(UiHelper.sEmail)) {

			UiHelper.addDebug("REQ", "C.TOS0201", "->MainActivity/ Email=" + UiHelper.sEmail);
			requestTOS0201(handler, UiHelper.sEmail, UiHelper.getPassword(), "", null);
		}

		if (tabAdapter != null) {
			boolean bChildRemoved = checkFragmentRemoved();

			// If the fragments have been lost, the tabs are rebuilt and this method runs again one
			// second later so the new fragments get the state.
			if (bChildRemoved) {
				Log.e(TAG, "onChangeStatusNetwork] checkFragmentRemoved=" + bChildRemoved);
				changeTab(iMenu);

				// 탭을 리프래쉬 시킨후 다시 올려준다.
				pager.postDelayed(new Runnable() {
					@Override
					public void run() {
						onChangeStatusNetwork(bConnected);
					}
				}, 1000);
			} else {
				int iCnt = tabAdapter.getCount();

				if (iMenu == C.MENU_MAGAZINE && iCnt == 2) {
					BaseFragment fm0 = tabAdapter.getChildFragment(0);
					if (fm0 != null) {
						fm0.onChangeStatusNetwork(bConnected);
					}
					BaseFragment fm1 = tabAdapter.getChildFragment(1);
					if (fm1 != null) {
						fm1.onChangeStatusNetwork(bConnected);
					}
				} else {
					for (int i = 0; i < iCnt; i++) {
						BaseFragment fm = tabAdapter.getChildFragment(i);
						if (fm != null) {
							fm.onChangeStatusNetwork(bConnected);
						}
					}
				}
			}

		}
	}

	// 탭이 있는데 자식 Fragment가 모두 없으면 true
	private boolean checkFragmentRemoved() {
		// Returns true only when there is at least one tab and every child fragment is null; with
		// zero tabs it returns false.
		boolean bRemoved = false;
		if (tabAdapter != null && tabAdapter.getCount() != 0) {
			int iCnt = tabAdapter.getCount();

			bRemoved = true;
			for (int i = 0; i < iCnt; i++) {
				BaseFragment frm = tabAdapter.getChildFragment(i);
				if (frm != null) {
					bRemoved = false;
				}
			}
		}

		return bRemoved;

	}

	/**
	 * 
	 * @param bShow
	 * @param sMsg
	 */
	public void setNetworkMsg(boolean bShow, String sMsg) {
		// The text is set even when hiding; callers pass an empty string to clear it.
		if (btnNetwork != null) {
			btnNetwork.setText(sMsg);

			if (bShow) {
				btnNetwork.setVisibility(View.VISIBLE);
			} else {
				btnNetwork.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 
	 * @param sMgzId
	 */
	public void regFavorite(String sMgzId) {
		sFavoriteMgzId = sMgzId;
	}

	/**
	 * Asks the server to turn on push alarms (PUSH_YN "Y") for the stored favourite magazine with
	 * this device's token; the reply goes to handler and on to receiveTOS1301.
	 */
	public void requestTOS1301() {
		String sXHead = UiHelper.getXHeader(MainActivity.this);

		JSONBean bean = new JSONBean(sXHead, "2.0", "1301", "MainActivity");
		bean.addParam("M_ID", sFavoriteMgzId);
		bean.addParam("PUSH_YN", "Y");

		bean.addParam("DVC_TOKEN", UiHelper.sGCMToken);
		bean.addParam("PKG_ID", "com.tapzin");

		UiHelper.getJSONWebService().request(bean, handler);
	}

	/**
	 * 
	 * @param bean
	 */
	private void receiveTOS1301(JSONBean bean) {
		// The alarm is stored only when the reply echoes both the magazine id and the push flag.
		String sMgzId = UiHelper.checkEmpty(bean.hashIn.get("M_ID"));
		String sPushYN = UiHelper.checkEmpty(bean.hashIn.get("PUSH_YN"));

		// OK
		if (!UiHelper.isEmpty(sMgzId) && !UiHelper.isEmpty(sPushYN)) {
			TOSData.setFavoriteAlarm(sMgzId, sPushYN);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Successful download results are passed on only when the current tab holds a
		// DepositFragment.
		if (requestCode == C.ACTION_DOWNLOAD) {
			if (resultCode == RESULT_OK) {
				if (pager != null && tabAdapter != null) {
					int position = pager.getCurrentItem();

					BaseFragment frg = tabAdapter.getChildFragment(position);
					if (frg instanceof DepositFragment) {
						frg.onActivityResult(requestCode, resultCode, data);
					}
				}
			}
		}
	}

	/**
	 * Sets bDestroy so late messages are ignored, cancels this handler's pending requests, then
	 * drops the handler; calling code must not rely on handler afterwards.
	 */
	public void exitActivity() {
		bDestroy = true;

		UiHelper.getJSONWebService().requestCancelJob(handler);

		handler = null;

		UiHelper.removeActivity("MainActivity");
	}

	@Override
	protected void onCancelSpinner() {

	}

	/**
	 * Shows the notice popup once per process, guarded by UiHelper.bTapzinNoti; an empty width or
	 * height falls back to 500, and a non-numeric value makes parseInt throw.
	 */
	public void showNotice() {
		if (!UiHelper.bTapzinNoti && !UiHelper.isEmpty(sNotice)) {
			UiHelper.bTapzinNoti = true;

			Intent intentNoticePopup = new Intent(this, NoticePopup.class);
			intentNoticePopup.putExtra("NoticeUrl", sNotice);
			intentNoticePopup.putExtra("NoticeWidth", sNoticeWidth.length() > 0 ? Integer.parseInt(sNoticeWidth) : 500);
			intentNoticePopup.putExtra("NoticeHeight", sNoticeHeight.length() > 0 ? Integer.parseInt(sNoticeHeight) : 500);
			startActivity(intentNoticePopup);
		}
	}

	/**
	 * A forced update cannot be dismissed with Back or an outside touch, and pressing OK opens the
	 * store and then closes the app; an optional update only opens the store.
	 */
	private void showUpdateNotice(final boolean bForced) {

		if (!UiHelper.bAppUpdateNoti) {
			UiHelper.bAppUpdateNoti = true;

			AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
			builder.setTitle(getResources().getString(R.string.MSG_UPDATE_TITLE));

			if (bForced) {
				builder.setMessage(getResources().getString(R.string.MSG_APP_UPDATE_NOTI));
			} else {
				builder.setMessage(getResources().getString(R.string.MSG_UPDATE));
			}

			builder.setPositiveButton(getResources().getString(R.string.LABEL_DLG_OK), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					moveStore();

					if (bForced) {
						onCancelUpdateNotice();
					}

				}
			});

			AlertDialog dlg = builder.create();
			if (bForced) {
				dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialg) {
						onCancelUpdateNotice();
					}
				});
				dlg.setCancelable(false);
			}
			dlg.setCanceledOnTouchOutside(false);
			dlg.show();
		}

	}

	/**
	 * Opens the app's store page with an ACTION_VIEW intent; the carrier code picks which store
	 * link is used.
	 */
	private void moveStore() {
		Log.d(TAG, "Move Store SCurrentMNC: " + UiHelper.SCurrentMNC);
		Intent intent = new Intent(Intent.ACTION_VIEW);

		if ("market://details?id=com.solletia.tapzinp".equalsIgnoreCase("onestore") == true) {
			// 원스토어 앱으로 이동.

			if (UiHelper.SCurrentMNC.equalsIgnoreCase("SK")) {
				Log.d(TAG, "Move Store SK....");
				intent.setData(Uri.parse("onestore://tstore/product/0000283170?view_type=3"));
			} else if (UiHelper.SCurrentMNC.equalsIgnoreCase("LG")) {
				Log.d(TAG, "Move Store LG....");
				intent.setData(Uri.parse("onestore://uplusstore/product/0000283170?view_type=3"));
			} else if (UiHelper.SCurrentMNC.equalsIgnoreCase("KT")) {
				Log.d(TAG, "Move Store KT....");
				intent.setData(Uri.parse("onestore://ollehmarket/product/0000283170?view_type=3"));
			} else {
				Log.d(TAG, "Move Store no....");
				intent.setData(Uri.parse("market://details?id=com.solletia.tapzinp"));
			}

			try {
				startActivity(intent);
			} catch (ActivityNotFoundException activityNotFoundException) {
				Log.e(TAG, "Move Store error..");
				intent.setData(Uri.parse("market://details?id=com.solletia.tapzinp"));
				startActivity(intent);

			}

		} else {
			Log.d(TAG, "Move Store Google/navar/samsung....");
			intent.setData(Uri.parse("market://details?id=com.solletia.tapzinp"));
			startActivity(intent);
		}

	}

	/**
	 * Same shutdown path as confirming exit on Back, without the back-stack step.
	 */
	private void onCancelUpdateNotice() {
		bDestroy = true;

		exitActivity();

		UiHelper.exitTapzin();
		
		finish();
		
	}

	/**
	 * Starts push registration through the legacy registration intent, with a broadcast
	 * PendingIntent that identifies this app.
	 */
	public void registGCM() {
		Intent registrationIntent = new Intent("com.google.android.c2dm.intent.REGISTER");
		registrationIntent.putExtra("app", PendingIntent.getBroadcast(this, 0, new Intent(), 0));
		registrationIntent.putExtra("sender", "YOUR_GCM_SENDER_ID");
		registrationIntent.setPackage("com.google.android.gsf");
		startService(registrationIntent);
	}

	public void unregistGCM() {
		Intent unregIntent = new Intent("com.google.android.c2dm.intent.UNREGISTER");
		unregIntent.putExtra("app", PendingIntent.getBroadcast(this, 0, new Intent(), 0));
		unregIntent.setPackage("com.google.android.gsf");
		startService(unregIntent);

	}

	/**
	 * Persists UiHelper.isGCM under "_IS_GCM" in the private TAPZIN_PREF preferences; commit
	 * writes synchronously.
	 */
	public void saveGCMPref() {
		SharedPreferences pref = getSharedPreferences("TAPZIN_PREF", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putInt("_IS_GCM", UiHelper.isGCM);
		edit.commit();
	}

	/**
	 * 
	 * @param sTOS
	 */
	public void receiveTOSC2DM(String sTOS) {
		if (!UiHelper.isEmpty(sFavoriteMgzId) && !UiHelper.isEmpty(UiHelper.sGCMToken) && UiHelper.isGCM == 1) {
			requestTOS1301();
		}
	}

	/**
	 * Sets the tab indicator to newColor and fades the action bar to a fixed light grey; the first
	 * call sets the background directly, later calls crossfade from the previous background over
	 * 200 ms.
	 */
	private void changeColor(int newColor) {
		tabs.setIndicatorColor(newColor);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			int actionbarColor = 0xFFF8F8F8;
			Drawable colorDrawable = new ColorDrawable(actionbarColor);
			Drawable bottomDrawable = getResources().getDrawable(R.drawable.empty);
			LayerDrawable ld = new LayerDrawable(new Drawable[] { colorDrawable, bottomDrawable });

			if (oldBackground == null) {

				// Before JELLY_BEAN_MR1 the drawable is attached through drawableCallback, which
				// applies it on each invalidation; newer releases set it directly.
				if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
					ld.setCallback(drawableCallback);
				} else {
					getActionBar().setBackgroundDrawable(ld);
				}

			} else {

				TransitionDrawable td = new TransitionDrawable(new Drawable[] { oldBackground, ld });
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
					td.setCallback(drawableCallback);
				} else {
					getActionBar().setBackgroundDrawable(td);
				}
				td.startTransition(200);

			}

			// Kept as the start layer of the next transition.
			oldBackground = ld;

			getActionBar().setDisplayShowTitleEnabled(true);
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		// Sync the toggle state after onRestoreInstanceState has occurred.
		drawerToggle.syncState();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The search box is set up only from HONEYCOMB on, since the action-view SearchView needs
		// it.
		getMenuInflater().inflate(R.menu.menu, menu);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

			SearchManager manager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
			mSearchItem = menu.findItem(R.id.menu_item_search);
			searchView = (SearchView) mSearchItem.getActionView();

			// 이미지 수정...Search View Padding 수정...
			int searchImgId = getResources().getIdentifier("android:id/search_button", null, null);
			try {
				ImageView v = (ImageView) searchView.findViewById(searchImgId);
				v.setImageResource(R.drawable.search);
				v.setPadding(100, 0, 0, 0);
				MenuItem RefreshBtn = menu.findItem(R.id.menu_item_refresh);

				// On device models starting with "lg" the smaller refresh and search images are
				// used; other models scale the icon to 80%.
				if (Build.MODEL.startsWith("lg") || Build.MODEL.startsWith("LG")) {
					RefreshBtn.setIcon(R.drawable.refresh_s);
					v.setImageResource(R.drawable.search_s);
				} else {
					v.setScaleX((float) 0.8);
					v.setScaleY((float) 0.8);
				}
			} catch (NullPointerException e) {
				Log.e(TAG, "NullPointerException: " + e.getLocalizedMessage());
			}

			searchView.setFocusable(true);
			searchView.requestFocus();
			searchView.setIconified(true);

			searchView.setQueryHint(getResources().getString(R.string.search_feed_hiny));
			searchView.setSearchableInfo(manager.getSearchableInfo(getComponentName()));
			searchView.setOnQueryTextListener(searchListener);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Search returns true because the action view handles it; refresh reloads; other items go
		// to the drawer toggle, yet the method still returns false.
		switch (item.getItemId()) {
		case R.id.menu_item_search:
			return true;
			
		case R.id.menu_item_refresh: 
			refresh();
			return true;
		}

		drawerToggle.onOptionsItemSelected(item);
		return false;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// Display sizes are read again after focus or configuration changes, since rotation swaps
		// width and height.
		getDisplayInfo();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		drawerToggle.onConfigurationChanged(newConfig);

		getDisplayInfo();
	}

	private void displayNetworkNotConnected() {

		String sMsg = getResources().getString(R.string.NetWorkStateNoMsg);
		int iMarginY = getResources().getDimensionPixelSize(R.dimen.h_common_title);
		int iMarginX = getResources().getDimensionPixelSize(R.dimen.m_gap10);
		((TapzinApps) getApplication()).displayToastUserPosition(MainActivity.this, sMsg, iMarginX, iMarginY);
	}

	/**
	 * Refuses without a network, and shows a "wait" toast when allowRefresh rejects the call;
	 * otherwise it cancels pending requests, stamps lRefreshTime, reloads TOSData and asks every
	 * tab fragment to refresh.
	 */
	public void refresh() {

		if (getNetworkState() == C.NETWORKSTATE_NO) {
			displayNetworkNotConnected();
			return;
		}

		boolean bAllow = allowRefresh();
		if (!bAllow) {
			String sMsg = getResources().getString(R.string.MSG_NETWORK_RELOAD_DELAY);
			int iMarginY = getResources().getDimensionPixelSize(R.dimen.h_common_title);
			int iMarginX = getResources().getDimensionPixelSize(R.dimen.m_gap10);
			((TapzinApps) getApplication()).displayToastUserPosition(MainActivity.this, sMsg, iMarginX, iMarginY);
			return;
		}

		UiHelper.addDebug("===REFRESH===", "", "====REFRESH-MAIN====");
		UiHelper.getJSONWebService().requestCancelJob();
		UiHelper.getJSONWebService().setRun(false);

		lRefreshTime = System.currentTimeMillis();

		TOSData.destroy();
		TOSData.initialize(MainActivity.this);

		// tab refresh
		if (tabAdapter != null) {

			int iCnt = tabAdapter.getCount();

			if (iMenu == C.MENU_MAGAZINE && iCnt == 2) {
				BaseFragment fm0 = tabAdapter.getChildFragment(0);
				if (fm0 != null) {
					fm0.onRefresh();
				}
				BaseFragment fm1 = tabAdapter.getChildFragment(1);
				if (fm1 != null) {
					fm1.onRefresh();
				}
			} else {
				for (int i = 0; i < iCnt; i++) {
					BaseFragment fm = tabAdapter.getChildFragment(i);
					if (fm != null) {
						fm.onRefresh();
					}
				}
			}
		}

	}

	@Override
	public void linkPdf(String sMGZID, String sBOOKID, int iPageNo, String sWebUrl, String sBrowserType) {

		if (sMGZID.length() > 0) {
			if (sBOOKID.length() > 0) {
				boolean bExistMyDoc = TOSData.existMyDocument(sMGZID, sBOOKID);
				if (bExistMyDoc) {
					showMyDocPdf(sMGZID, sBOOKID, iPageNo - 1, sWebUrl, sBrowserType);
				} else {
					openMagazineActivity(sMGZID, sBOOKID, iPageNo - 1, sWebUrl, sBrowserType);
				}
			} else {
				openMagazineActivity(sMGZID, sBOOKID, iPageNo - 1, sWebUrl, sBrowserType);
			}
		}
	}

	private void receiveTOS0201(JSONBean bean) {
		// Keeps the previous security key when the reply has none, then requests account info
		// (0103) in every case.
		String sSecKey = UiHelper.getJSONString(UiHelper.getJSONObject(bean.jsonResult), "SEC_KEY");
		if (!UiHelper.isEmpty(sSecKey)) {
			UiHelper.sSecKey = sSecKey;

		}

		requestTOS0103(handler);
	}

	/**
	 * 업로드할 내역이 100개 이상인 경우 업로드를 한다.
	 */
	private void requestTOS1102() {
		Log.d(TAG, "requestTOS1102....");

		try {

			// Sends one 1102 request per non-empty key and then clears the queue; any exception is
			// caught with no action.
			for (int i = 0; i < UiHelper.arrUploadImage.size(); i++) {
				if (!TextUtils.isEmpty(UiHelper.arrUploadImage.get(i))) {
					Log.d(TAG, "requestTOS1102 mIMG_KEY:[ " + i + "] : " + UiHelper.arrUploadImage.get(i));

					String sXHead = UiHelper.getXHeader(MainActivity.this);

					JSONBean bean = new JSONBean(sXHead, "2.0", "1102", "MainActivity");

					bean.addParam("IMG_KEY", UiHelper.arrUploadImage.get(i));

					UiHelper.getJSONWebService().request(bean, handler);
				}
			}
			UiHelper.arrUploadImage.clear();
			Log.d(TAG, "requestTOS1102 UiHelper.arrUploadImage size: " + UiHelper.arrUploadImage.size());
		} catch (NullPointerException e) {
		} catch (Exception e) {
		}
	}

	public int getCurrentPager() {
		return pager.getCurrentItem();
	}

	/**
	 * Builds the dialog on first use and reshows it when hidden; hideProgressDialog drops the
	 * reference, so the next call builds a new one.
	 */
	public void showProgressDialog() {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(MainActivity.this, AlertDialog.THEME_HOLO_LIGHT);
			mProgressDialog.setMessage(getResources().getString(R.string.MSG_WAITING));
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.show();
		} else if (!mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
	}

	public void hideProgressDialog() {
		if (mProgressDialog != null) {
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			mProgressDialog = null;
		}
	}

	/**
	 * Runs drawer-triggered screen changes on the main thread through posted messages.
	 */
	class SendMassgeHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Switches to the home tabs, cancels all requests, reloads TOSData, refreshes the
			// first fragment, and 100 ms later selects the start tab (the second for service code
			// "439").
			case SEND_MAGIZIN_VIEW:
				changeColor(currentColor);
				changeTab(C.MENU_MAGAZINE);

				UiHelper.getJSONWebService().requestCancelJob();
				UiHelper.getJSONWebService().setRun(false);
				lRefreshTime = System.currentTimeMillis();

				TOSData.destroy();
				TOSData.initialize(MainActivity.this);

				if (tabAdapter != null) {
					BaseFragment fm0 = tabAdapter.getChildFragment(0);
					if (fm0 != null) {
						fm0.onRefresh();
					}

					listMenu.postDelayed(new Runnable() {

						@Override
						public void run() {
							if (getResources().getString(R.string.SERVICE_CODE_HOME).equals("439")) {
								pager.setCurrentItem(1);
							} else {
								pager.setCurrentItem(0);
							}
						}

					}, 100);

				}

				break;

			case SEND_CATEGORY_VIEW:
				// 카테고리 보기 리스트
				Intent intent = new Intent(MainActivity.this, CategoryActivity.class);
				startActivity(intent);
				break;

			case SEND_FAVORITE_VIEW:
				// 즐겨찾기 보기 리스트
				changeColor(currentColor);
				changeTab(C.MENU_MAGAZINE);
				listMenu.postDelayed(new Runnable() {

					@Override
					public void run() {
						pager.setCurrentItem(3);
					}

				}, 300);
				break;
			}

		}

	}
}
