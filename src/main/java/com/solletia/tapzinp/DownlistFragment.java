/*
 * Shows the signed-in user's downloaded magazine issues in a grid. The list comes from a JSON web
 * service and is sorted by a key the user picks; from here each issue is opened, downloaded or
 * registered locally. onActive calls requestData, which logs in again with request 0201; when the
 * 0201 reply succeeds, the handler either replays a saved failed request or sends 0402, and
 * receiveTOS0402 turns that reply into MyDownloadInfo rows through addMagazine. Every web reply
 * and every decoded cover image comes back as a Message to the one Handler built in onCreate.
 * arrMagazine is handed to Downlist_Adapter, and adapter.hashBg caches cover bitmaps that
 * clearMagazineDrawable recycles.
 */
package com.solletia.tapzinp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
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
import android.widget.LinearLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.solletia.common.BaseFragment;
import com.solletia.common.ExpandableHeightGridView;
import com.solletia.common.PdfViewerActivity;
import com.solletia.common.TapzinHelper;
import com.solletia.common.UiHelper;
import com.solletia.constants.C;
import com.solletia.constants.Log;
import com.solletia.data.DownloadBnrInfo;
import com.solletia.data.DrawableInfo;
import com.solletia.data.ImageCoverInfo;
import com.solletia.data.ImageTaskInfo;
import com.solletia.data.JSONBean;
import com.solletia.data.MyDownloadInfo;
import com.solletia.data.TOSData;
import com.solletia.data.TapzinDB;
import com.solletia.menu.LoginIntroActivity;
import com.solletia.utils.CryptoUtil;
import com.solletia.utils.FileUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class DownlistFragment extends BaseFragment {

	private final String TAG = "DownlistFragment";
	private MainActivity activity;

	private LinearLayout layoutDeposit;
	private TextView txtEmpty;
	private LinearLayout layoutSetting;
	private ExpandableHeightGridView listMagazine;
	private Downlist_Adapter adapter;
	
	private Button btnSort, btnSortDown, btnSortPublish, btnSortTitle;
	private SlidingDrawer drawerSorts;
	private Animation aniClose;
	/**
	 * Label shown on the sort button. It survives view recreation because onCreateView only sets
	 * the download-order default while it is empty.
	 */
	private String sSortInfo = "";
	/**
	 * Tracks whether the sort drawer is meant to be open, so btnSort can toggle it.
	 */
	private boolean bVisibleSortList = false;

	/**
	 * The type argument is ignored, so every instance starts out the same.
	 */
	static DownlistFragment newInstance(int type) {
		DownlistFragment fragment = new DownlistFragment();

		return fragment;
	}

	private ArrayList<MyDownloadInfo> arrMagazine = new ArrayList<MyDownloadInfo>();
	/**
	 * retryTOS and retryBean hold a request that failed with status 204. After automatic login
	 * succeeds, retryTOS(Handler) replays it once and then clears both fields.
	 */
	public String retryTOS = "";
	public JSONBean retryBean = null;
	private int iColNum = 3;

	private Handler handler;
	private boolean bRefresh = false;							

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The cast means this fragment only works inside MainActivity; any other host throws
		// ClassCastException here.
		activity = (MainActivity) getActivity();
		// Built in onCreate, before any view exists, so requests sent from later callbacks always
		// have a Handler to reply to.
		initHandler();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, 
			Bundle savedInstanceState) {
		Log.e(TAG, "onCreateView");  

		if (UiHelper.isEmpty(sSortInfo)) {
			sSortInfo = getResources().getString(R.string.SORT_DOW);		
		}
		aniClose = AnimationUtils.loadAnimation(activity, R.anim.alpha2);
		
		layoutDeposit = (LinearLayout) inflater.inflate(R.layout.downlist, container, false);
		final View v = layoutDeposit;
		
		btnSort = (Button) v.findViewById(R.id.btnSort);
		btnSort.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setVisibleSortList(!bVisibleSortList);
			}
		});
		
		drawerSorts = (SlidingDrawer) v.findViewById(R.id.drawerSorts);
		btnSortDown = (Button) v.findViewById(R.id.btnSortDown);
		btnSortDown.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setVisibleSortList(false);
				sSortInfo = getResources().getString(R.string.SORT_DOW);
				// Both the label and TOSData.sortType must be set before sortList, which shows the
				// label and sends sortType as ORD_TY.
				TOSData.sortType = "DOW";
				sortList();
			}
		});
		btnSortPublish = (Button) v.findViewById(R.id.btnSortPublish);
		btnSortPublish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setVisibleSortList(false);
				sSortInfo = getResources().getString(R.string.SORT_PUB);
				TOSData.sortType = "PUB";
				sortList();
			}
		});
		btnSortTitle = (Button) v.findViewById(R.id.btnSortTitle);
		btnSortTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setVisibleSortList(false);
				sSortInfo = getResources().getString(R.string.SORT_TIT);
				TOSData.sortType = "TIT";
				sortList();
			}
		});
		
		layoutSetting = (LinearLayout) v.findViewById(R.id.layoutSetting);
		// Stays hidden until checkLogin finds a non-empty list.
		layoutSetting.setVisibility(View.INVISIBLE);

		txtEmpty = (TextView) v.findViewById(R.id.txtEmpty);

		listMagazine = (ExpandableHeightGridView) v.findViewById(R.id.listMagazine);
		listMagazine.setExpanded(true);
		// Taps on grid items do nothing here; showPdf(int) is the public entry for opening an
		// issue.
		listMagazine.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});

		// Starts from the orientation MainActivity recorded; onConfigurationChanged keeps the
		// column count current after that.
		int orientation = activity.orientation;
		iColNum = getColumnCnt(orientation);
		listMagazine.setNumColumns(iColNum);
		
		// The adapter is given arrMagazine itself, so clearing or filling this list and then
		// calling notifyDataSetChanged is how the grid changes.
		adapter = new Downlist_Adapter(DownlistFragment.this, activity, R.layout.deposit_mgz_n_item, arrMagazine);
		listMagazine.setAdapter(adapter);

		return v;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.e(TAG, "onConfigurationChanged");
		super.onConfigurationChanged(newConfig);

		int orientation = newConfig.orientation;
		iColNum = getColumnCnt(orientation);
		listMagazine.setNumColumns(iColNum);
	}

	/**
	 * Any orientation other than portrait is treated as landscape. For example, a tablet in
	 * portrait gets 4 columns, and a phone in landscape gets 5.
	 */
	public int getColumnCnt(int orientation) {
		int iRetNum = 3;
		
		final boolean bTablet = UiHelper.isTablet(activity);
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			if (bTablet) {
				iRetNum = 4;
			} else {
				iRetNum = 3;
			}
		} else {
			if (bTablet) {
				iRetNum = 6;
			} else {
				iRetNum = 5;
			}
		}
		
		return iRetNum;
	}

	@Override
	public void onResume() {
		Log.e(TAG, "onResume");  
		super.onResume();

		// Resets the open-guard when the page comes back, for example on return from the PDF
		// viewer, so the next tap opens a book.
		TapzinHelper.bShowPdf = false;
	}

	@Override
	public void onActive() {
		Log.e(TAG, "onActive");
		bActive = true;

		if (bRefresh) {
			bRefresh = false;
		}
		
		trackThis();

		// checkLogin both reports the login state and switches between the empty message and the
		// grid.
		boolean bLogin = checkLogin();
		if (!bLogin) {
			// 미회원 메시지
			AlertDialog.Builder alert = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT);
			alert.setTitle(getResources().getString(R.string.LABEL_FAVORIATE));
			alert.setMessage(getResources().getString(R.string.MSG_FAVORITE_ERR_USER));
			alert.setPositiveButton(getResources().getString(R.string.LABEL_LOGIN_OK), new DialogInterface.OnClickListener() {                 
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(activity, LoginIntroActivity.class);		
					startActivity(intent);
				}
			});                   
			alert.setNegativeButton(getResources().getString(R.string.LABEL_DLG_CANCEL), new DialogInterface.OnClickListener() {                 
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			alert.show();
		} else {
			// The delete flag is used up once: when set, onRefresh empties the list before
			// requesting; otherwise requestData may skip, since the list is already loaded.
			if (UiHelper.bDepositeDelete) {
				UiHelper.bDepositeDelete = false;
				onRefresh();
			} else {
				requestData();
			}		
		}
	}

	/**
	 * Set once a 0402 reply has been parsed; while it is set, requestData sends nothing, so only
	 * onRefresh forces a reload.
	 */
	private boolean bStepTOS0402 = false;
	private void requestData() {
		boolean bLogin = checkLogin();
		if (bLogin) {
			if (!bStepTOS0402) {
				// An empty code and a null bean make setRetryTOS clear any pending retry, so the
				// 0201 reply is followed by a fresh 0402.
				String sTosFail = "";
				JSONBean beanFail = null;
				requestTOS0201(handler, UiHelper.sEmail, UiHelper.sPasswd, sTosFail, beanFail);
			}
		}
	}

	@Override
	public void onRefresh() {
		// The guard is reset first, because otherwise requestData would return without sending.
		bStepTOS0402 = false;
		arrMagazine.clear();
		adapter.notifyDataSetChanged();
		
		requestData();
	}

	@Override
	public void onInactive() {
		bActive = false;
		
		setVisibleSortList(false);
	}

	@Override
	public void onChangeStatusNetwork(boolean bConnected) {
		// After the list has loaded, this does nothing, because bStepTOS0402 blocks requestData.
		requestData();
	}

	@Override
	public void onPause() {
		super.onPause();

		setVisibleSortList(false);

		bRefresh = true;
		// Calls onInactive only when the page is still active, which closes the drawer and clears
		// bActive.
		if (bActive) {
			onInactive();
		}
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		exitActivity();
	}

	public void exitActivity() {
		if (layoutDeposit != null) {
			// Detaches every child view of the root layout.
			layoutDeposit.removeAllViews();
		}

		// Passing true also drops adapter.hashBg, so cover images that arrive later are recycled
		// instead of cached.
		clearMagazineDrawable(true);

		if (arrMagazine != null) {
			arrMagazine.clear();
			// From here on, the methods that check arrMagazine for null (addMagazine,
			// loadingImage, getBookInfo, checkLogin) treat the list as absent.
			arrMagazine = null;
		}
		
		TapzinHelper.bShowPdf = false;
	}
	
	/**
	 * Recycles each cached cover bitmap and detaches its drawable. Entries with a null key, null
	 * info, null drawable or an already-recycled bitmap are skipped here but still removed by the
	 * clear below. When bDestory is true the map itself is dropped.
	 */
	public void clearMagazineDrawable(boolean bDestory) {
		if (adapter == null) return;

		HashMap<String, DrawableInfo> hashBg = adapter.hashBg;
		if (hashBg == null) return;

		final Set<String> key = hashBg.keySet();
		for (Iterator<String> iterator = key.iterator(); iterator.hasNext();) {
			String sCoverPath = iterator.next();	   
			if (sCoverPath == null) continue;

			DrawableInfo drawableInfo = hashBg.get(sCoverPath);
			if (drawableInfo == null) continue;

			if (drawableInfo.drawable == null) continue;

			Bitmap bmpBg = drawableInfo.drawable.getBitmap();
			if (bmpBg == null || bmpBg.isRecycled()) continue;

			bmpBg.recycle();
			drawableInfo.drawable.setCallback(null);
			drawableInfo.drawable = null;
		}
		hashBg.clear();

		if (bDestory) {
			adapter.hashBg = null;
		}
	}
	
	/**
	 * Opening animates at once. Closing first plays the fade animation and calls close() 500 ms
	 * later, so the drawer stays visible until the fade ends.
	 */
	public void setVisibleSortList(boolean bShow) {
		bVisibleSortList = bShow;
		if (bShow) {
			drawerSorts.animateOpen();
		} else {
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
	 * A new sort refetches the whole list from the server rather than reordering it locally.
	 */
	private void sortList() {
		btnSort.setText(sSortInfo);
		requestTOS0402();
	}

	// 선택한 매거진을 Open한다.
	public void showPdf(int position) {

		// bShowPdf guards against opening twice: while it is set, a call here only clears it and
		// opens nothing.
		if (TapzinHelper.bShowPdf) {
			// Open 중인 경우
			TapzinHelper.bShowPdf = false;
		} else {
			// position must be a valid index into arrMagazine.
			MyDownloadInfo info = arrMagazine.get(position);
			if (info == null) {
				return;
			}

			String sFileName = FileUtil.getFileNameFromURL(info.PDFPATH);
			String sBookPath = FileUtil.getBookPath(info.MGZID, info.BOOKID);

			// The local PDF path is the book directory plus the file name taken from the PDF URL.
			// If the file is not on disk, an alert is shown instead.
			boolean bExist = FileUtil.exist(sBookPath + sFileName);
			if (bExist) {
				final MyDownloadInfo infoOpen = info;

				TapzinApps apps = (TapzinApps) activity.getApplication();
				boolean bLogin = apps.getEmailPreferences();
				// Here the positive button opens the book anyway, and the negative button goes to
				// the login screen.
				if (!bLogin) {
					// 비회원
					AlertDialog.Builder alertDlg  = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT); 
					alertDlg.setTitle(getResources().getString(R.string.MSG_LOGIN_WAIT));
					alertDlg.setMessage(R.string.MSG_LOGIN_RECOMMAND);
					alertDlg.setPositiveButton(getResources().getString(R.string.LABEL_LOGIN_NEXT), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {           		
							showPdf(infoOpen);
						}
					}); 
					alertDlg.setNegativeButton(getResources().getString(R.string.LABEL_LOGIN_OK), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {        		
							Intent intent = new Intent(activity, LoginIntroActivity.class);		
							startActivity(intent);
						}
					});
					alertDlg.show();
				} else {
					showPdf(infoOpen);
				}
			} else {
				activity.alert(getResources().getString(R.string.MSG_NOT_OPEN));
			}

		}		
	}

	/**
	 * Sets bShowPdf before starting the viewer, so showPdf(int) ignores a repeat tap until
	 * onResume clears the flag.
	 */
	private void showPdf(MyDownloadInfo info) {
		// 회원
		TapzinHelper.bShowPdf = true;
		activity.showSpinner(info.MGZNM);

		String sFileName = FileUtil.getFileNameFromURL(info.PDFPATH);
		Intent intent = new Intent(activity, PdfViewerActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  

		intent.putExtra("V_TYPE", info.V_TYPE);
		intent.putExtra("MGZID", info.MGZID);
		intent.putExtra("MGZNM", info.MGZNM);
		intent.putExtra("MGZHONM", info.MGZHONM);
		intent.putExtra("BOOKID", info.BOOKID);
		intent.putExtra("PDFNAME", sFileName);
		intent.putExtra("PDFKEY", info.PDFKEY);
		// Carries SPATH, the same URL that addMagazine uses to name the cover file.
		intent.putExtra("PDFURLPATH", info.SPATH);

		startActivity(intent);
	}

	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Messages that arrive after the activity has been destroyed are dropped.
				if (activity != null && activity.bDestroy) return;

				Log.e(TAG, "[getMessage]");

				Log.e(TAG, "[getMessage]msg.what : " + msg.what);
				Log.e(TAG, "[getMessage]msg.arg1 : " + msg.arg1);
				// File-download results. On success obj is the local path and a crop-cover image
				// task is queued under the job name "Deposit"; on failure the path is passed to
				// adapter.addNotFound.
				if (msg.what == C.RET_DOWNLOAD) {	
					if (msg.arg1 == C.DOWNLOAD_SUCCESS) {
						Log.e(TAG, "[getMessage]msg.arg2 : " + msg.arg2);
						Log.e(TAG, "[getMessage]msg.obj : " + msg.obj);
						if (msg.obj != null) {
							String sLocalPath = (String) msg.obj;
							String sName = "Deposit";
							
							Log.e(TAG, "[getMessage]sLocalPath : " + sLocalPath);
							
							ImageTaskInfo task = new ImageTaskInfo(sLocalPath, handler, sName, ImageTaskInfo.TYPE_CROP_COVER, 0);
							UiHelper.addLoadingImage(activity, handler, sName, task);
						}
					} else {
						String sLocalFile = (String) msg.obj;
						if (adapter != null) {
							adapter.addNotFound(sLocalFile);
						}
					}
				} else if (msg.what == C.RET_CMD) {	
					// Web replies. arg1 == 1 marks an error reply, which is classified by xStatus;
					// other replies are dispatched by xTos.
					JSONBean bean =	(JSONBean) msg.obj;
					if (bean != null) {
						if (msg.arg1 == 1) {
							String sErrMsg =  UiHelper.checkEmpty(bean.xMsg);
							activity.hideWaitPgd();

							Log.e(TAG, "[getMessage]sErrMsg : " + sErrMsg);
							Log.e(TAG, "[getMessage]bean.xStatus : " + bean.xStatus);
							Log.e(TAG, "[getMessage]bean.xTos : " + bean.xTos);
							// Statuses 500, 900, 901, ERROR and TIMEOUT set the server-error flag
							// and show a banner. Status 204 logs in again and passes the failed
							// code and bean so they are replayed. Any other error status only
							// hides the wait dialog.
							if (bean.xStatus.equals("500") || bean.xStatus.equals("900") || bean.xStatus.equals("901") || bean.xStatus.equals("ERROR")) {
								if (activity != null) {
									activity.bServerError = true;
								}
								String sMsg = getResources().getString(R.string.MSG_NETWORK_SERVER_DISCONN);
								if (activity!= null) {
									activity.setNetworkMsg(true, sMsg);	
								}
							} else if (bean.xStatus.equals("TIMEOUT")) {
								if (activity != null) {
									activity.bServerError = true;
								}
								String sMsg = getResources().getString(R.string.MSG_NETWORK_TIMEOUT);
								if (activity!= null) {
									activity.setNetworkMsg(true, sMsg);	
								}
							} else if (bean.xStatus.equals("204"))	{	// ======= 204 : Session Timeout
								// If either stored credential is empty, the failed request is
								// dropped with no retry.
								if (!UiHelper.isEmpty(UiHelper.sEmail) && !UiHelper.isEmpty(UiHelper.sPasswd)) {
									//TOS	0201 자동 로그인 : EMAIL, PWD
									requestTOS0201(handler, UiHelper.sEmail, UiHelper.sPasswd, bean.xTos, bean);
								}
							}
						} else {
							// Any success clears the server-error flag and the banner.
							if (activity != null) {
								activity.bServerError = false;
							}
							activity.setNetworkMsg(false, "");

							Log.e(TAG, "[getMessage]=======================bean.xTos : " + bean.xTos);
							if (bean.xTos.equals("0402")) {
								Log.e(TAG, "[getMessage]============= TOS0402");
								receiveTOS0402(bean);
							} else if (bean.xTos.equals("0501")) {
								// Pdf Key, Path
								receiveTOS0501(bean);
							} else if (bean.xTos.equals("0502")) {
							}

							// A separate if because 0201 matches none of the branches above. Every
							// successful 0201 ends with another request: either the saved retry or
							// a list fetch.
							if (bean.xTos.equals("0201")) {
								UiHelper.isLogin = true;
								Log.d(TAG, "자동 로그인 성공");
								if (!UiHelper.isEmpty(retryTOS) && retryBean != null) {
									retryTOS(handler);
								} else {
									requestTOS0402();
								}
							}
						}
					}
				} else if (msg.what == C.RET_IMAGE_TASK) {
					
					// A decoded cover is cached under its cover path and the grid is redrawn. If
					// there is no adapter or cache, for example after clearMagazineDrawable(true),
					// the bitmap is recycled instead of being held.
					ImageCoverInfo retObj = (ImageCoverInfo) msg.obj;
					BitmapDrawable drawable = retObj.drawable;
					boolean bDataSet = false;
					if (drawable != null) {
						if (adapter != null && adapter.hashBg != null) {
							DrawableInfo dInfo = new DrawableInfo(drawable);
							adapter.hashBg.put(retObj.sCoverPath, dInfo);
							adapter.notifyDataSetChanged();
							bDataSet = true;
						}
						
						if (!bDataSet) {
							Bitmap bmp = drawable.getBitmap();
							if (bmp != null && !bmp.isRecycled()) {
								bmp.recycle();
							}
						}
					}
				} 
			}
		};
	}

	/**
	 * Queues a load only for a non-empty path to a file that exists. Bookmarks use TYPE_BOOKMARK
	 * with last argument 1; covers use TYPE_CROP_COVER with 0.
	 */
	public void loadingImage(String sCoverPath, boolean bBookMark) {
		if (UiHelper.isEmpty(sCoverPath)) return;
		
		boolean bExist = FileUtil.exist(sCoverPath);
		if (!bExist) return;
		
		String sJobName = "Deposit";
		if (bBookMark) {
			ImageTaskInfo task = new ImageTaskInfo(sCoverPath, handler, sJobName, ImageTaskInfo.TYPE_BOOKMARK, 1);
			UiHelper.addLoadingImage(activity, handler, sJobName, task);
			
		} else {
			ImageTaskInfo task = new ImageTaskInfo(sCoverPath, handler, sJobName, ImageTaskInfo.TYPE_CROP_COVER, 0);
			UiHelper.addLoadingImage(activity, handler, sJobName, task);
		}
	}
	
	/**
	 * Uses the first row with a matching BOOKID and builds the cover path as book directory plus
	 * the SPATH file name. Unlike the other overload, it does not check that the file exists.
	 */
	public void loadingImage(String sBookId) {
		if (arrMagazine == null) return;
		
		for (MyDownloadInfo info : arrMagazine) {
			if (info.BOOKID.equals(sBookId)) {
				String sPath = FileUtil.getBookPath(info.MGZID, info.BOOKID);
				String sFile = FileUtil.getFileNameFromURL(info.SPATH);
				
				String sCoverPath = sPath + sFile;
				
				String sName = "Deposit";

				ImageTaskInfo task = new ImageTaskInfo(
						sCoverPath, 
						handler, 
						sName, 
						ImageTaskInfo.TYPE_CROP_COVER,
						0);
				UiHelper.addLoadingImage(activity, handler, sName, task);
				break;
			}
		}
	}

	/**
	 * Stores the retry first, then blanks the session id and sets isLogin before any reply. The
	 * passwd argument is sent only for bHomeBoyMember; otherwise UiHelper.sPasswd is decrypted
	 * with sSecKey.
	 */
	public void requestTOS0201(Handler handler, String email, String passwd, String sTosFail, JSONBean beanFail) {
		setRetryTOS(sTosFail, beanFail);

		UiHelper.sSessionId = "";
		UiHelper.isLogin = true;

		String sXHead = UiHelper.getXHeader(activity);
		JSONBean bean = new JSONBean(sXHead, "2.0", "0201", TAG);
		bean.addParam("EMAIL", email);
		if (UiHelper.bHomeBoyMember) {
			bean.addParam("PWD", passwd);
		} else {
			String sDecryptPasswd = CryptoUtil.DeCrypt(UiHelper.sPasswd, UiHelper.sSecKey);
			bean.addParam("PWD", sDecryptPasswd);
		}
		
		UiHelper.getJSONWebService().request(bean, handler);	
	}

	public void setRetryTOS(String sTOS, JSONBean bean) {
		retryTOS = sTOS;
		retryBean = bean;
	}

	/**
	 * Stamps the saved bean with whatever UiHelper.sSessionId holds now. Both fields are cleared
	 * even when nothing was sent, so a request is replayed at most once.
	 */
	public void retryTOS(Handler handler) {
		if (!UiHelper.isEmpty(retryTOS) && retryBean != null) {
			retryBean.sessionKey = UiHelper.sSessionId;
			UiHelper.getJSONWebService().request(retryBean, handler);
		}

		retryTOS = "";
		retryBean = null;
	}

	/**
	 * receiveTOS0501 writes the reply into the row stored here, which is the one from the latest
	 * requestPdfKey call.
	 */
	private MyDownloadInfo downBookInfo = null;
	public void requestPdfKey(MyDownloadInfo info) {
		downBookInfo = info;
		requestTOS0501(info.MGZID, info.BOOKID);
	}
	
	private void requestTOS0501(String sMgzId, String sBookId) {
		String sXHead = UiHelper.getXHeader(activity);
		JSONBean bean = new JSONBean(sXHead, "2.0", "0501", TAG);
		bean.addParam("M_ID", sMgzId);
		bean.addParam("B_ID", sBookId);
		UiHelper.getJSONWebService().request(bean, handler);		
	}
	
	/**
	 * Takes M_ID and B_ID from the request's own parameters in hashIn, and takes key, path and
	 * banner fields from the result. These are stored into downBookInfo, which is pushed into the
	 * adapter list. Then either an existing PDF is registered with completeDownload or
	 * DownloadActivity is started; with no network, an alert is shown and bDownloadProcess is left
	 * unchanged.
	 */
	private void receiveTOS0501(JSONBean bean) {
		JSONObject obj = UiHelper.getJSONObject(bean.jsonResult);
		String sMgzId = bean.hashIn.get("M_ID"); 
		String sBookId = bean.hashIn.get("B_ID"); 
		String sDKey = UiHelper.getJSONString(obj, "DKEY");
		String sPdfKey = UiHelper.getJSONString(obj, "RES_K");
		String sPDFPath = UiHelper.getJSONString(obj, "RES");
		String sZipPath = UiHelper.getJSONString(obj, "RES_ZIP");
		downBookInfo.setPdfInfo(sPDFPath, sPdfKey, sDKey, sZipPath);
		
		String DWD_BNR_ID = UiHelper.getJSONString(obj, "DWN_BNR_ID");
		String DWN_BNR_TYP =  UiHelper.getJSONString(obj, "DWN_BNR_TYP");
		String DWN_BNR_NAME =  UiHelper.getJSONString(obj, "DWN_BNR_NAME");
		String DWN_BNR_URL = UiHelper.getJSONString(obj, "DWN_BNR_URL");
		String DWN_BNR_URL_H = UiHelper.getJSONString(obj, "DWN_BNR_URL_H");
		String DWN_BNR_VID_URL = UiHelper.getJSONString(obj, "DWN_BNR_VID_URL");
		
		String DWN_BNR_W_URL = UiHelper.getJSONString(obj, "DWN_BNR_W_URL");
		String DWN_BNR_W_TY = UiHelper.getJSONString(obj, "DWN_BNR_W_TY");
		DownloadBnrInfo bnrInfo =  new DownloadBnrInfo(
				DWN_BNR_TYP,
				DWD_BNR_ID, 
				DWN_BNR_NAME, 
				DWN_BNR_URL, 
				DWN_BNR_URL_H, 
				DWN_BNR_VID_URL,

				DWN_BNR_W_URL,
				DWN_BNR_W_TY);
		downBookInfo.setDownBnrInfo(bnrInfo);
		updateBookInfo(downBookInfo);

		activity.hideSpinner();

		if (activity.getNetworkState() == C.NETWORKSTATE_NO) {
			activity.alertNetworkError(false);
		} else {
			if (downBookInfo.bExistPdf) {
				String sLocalPath = FileUtil.getBookPath(sMgzId, sBookId);
				String sFileName = FileUtil.getFileNameFromURL(sPDFPath);

				completeDownload(sLocalPath + sFileName, downBookInfo);
				bDownloadProcess = false;
			} else {
				// 다운로드 시작
				showDownloadAcitivity(downBookInfo);
				bDownloadProcess = false;
			}
		}
	}

	/**
	 * Empties the list at once, without notifying the adapter, and shows the wait dialog. That
	 * dialog is hidden by receiveTOS0402 or by the error branch of the handler. Always returns
	 * false.
	 */
	private boolean requestTOS0402() {
		Log.e(TAG, "requestTOS0402 call");
		activity.showWaitPgd();

		if (arrMagazine != null) {
			arrMagazine.clear();
		}

		String sXHead = UiHelper.getXHeader(activity);
		JSONBean bean = new JSONBean(sXHead, "2.0", "0402", TAG);
		bean.addParam("ORD_TY", TOSData.sortType);
		UiHelper.getJSONWebService().request(bean, handler);
		return false;
	}

	private void receiveTOS0402(JSONBean bean) {
		Log.e(TAG, "[getMessage] receiveTOS0402");
		// Setting the guard here stops onActive and network changes from refetching a list that is
		// already loaded.
		bStepTOS0402 = true;

		if (arrMagazine != null) {
			arrMagazine.clear();
		}
		JSONObject obj = UiHelper.getJSONObject(bean.jsonResult);

		Log.e(TAG, "receiveTOS0402] obj:" + obj.toString());

		UiHelper.getJSONString(obj, "ORD_TY");
		UiHelper.getJSONString(obj, "CNT");

		// The number of rows comes only from the length of the LT array; a missing LT gives zero
		// rows.
		JSONArray arrLT = UiHelper.getJSONArray(obj, "LT");

		Log.d(TAG, "=== receiveTOS0402 arrLT length : " + ((arrLT == null) ? 0 : arrLT.length()));

		int iCnt = (arrLT == null) ? 0 : arrLT.length();
		Log.d(TAG, "=== receiveTOS0402 iCnt: " + iCnt);
		for (int i = 0; i < iCnt; i++) {
			JSONObject objCategory = UiHelper.getJSONObject(arrLT, i);
			addMagazine(objCategory);
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		// Called for its effect on the view: with rows present, the grid and settings bar are
		// shown; with none, the empty message is shown.
		checkLogin();
		activity.hideWaitPgd();
	}

	/**
	 * A row missing any of M_ID, M_NAME, MEM_ID, B_ID, L_IMG_PATH or S_IMG_PATH is skipped
	 * silently. The price, PDF and date fields may still be null.
	 */
	public void addMagazine(JSONObject obj) {
		if (arrMagazine == null) return;

		String MGZID = UiHelper.getJSONString(obj, "M_ID");
		String MGZNM = UiHelper.getJSONString(obj, "M_NAME");
		String MEM_ID = UiHelper.getJSONString(obj, "MEM_ID");
		String BOOKID = UiHelper.getJSONString(obj, "B_ID");
		String BOOKNAME = UiHelper.getJSONString(obj, "B_NAME");
		String BPATH = UiHelper.getJSONString(obj, "L_IMG_PATH");
		String SPATH = UiHelper.getJSONString(obj, "S_IMG_PATH");
		String PDFPATH = UiHelper.getJSONString(obj, "RES");
		String PUBYM = UiHelper.getJSONString(obj, "PU_YM");
		UiHelper.getJSONString(obj, "B_INDEX");

		String FREEYN = UiHelper.getJSONString(obj, "FREE_YN");
		String PRICE = UiHelper.getJSONString(obj, "ORG_PRICE");
		String DCYN = UiHelper.getJSONString(obj, "DC_YN");
		String DCPRICE = UiHelper.getJSONString(obj, "DC_PRICE");
		String EVENTYN = UiHelper.getJSONString(obj, "EVENT_YN");
		String V_TYPE = UiHelper.getJSONString(obj, "V_TYPE");
		
		if (MGZID == null || MGZNM == null || MEM_ID == null || BOOKID == null || BPATH == null || SPATH == null) {
			return;
		}

		Log.e("XML", "==========Download List===========");
		Log.e("XML", "MBRID=" + MEM_ID);
		Log.e("XML", "MGZID=" + MGZID);
		Log.e("XML", "MGZNM=" + MGZNM);
		Log.e("XML", "BOOKID=" + BOOKID);
		Log.e("XML", "BPATH=" + BPATH);
		Log.e("XML", "SPATH=" + SPATH);
		Log.e("XML", "PDFPATH=" + PDFPATH);
		Log.e("XML", "PUBYM=" + PUBYM);
		Log.e("XML", "BOOKNAME=" + BOOKNAME);

		Log.e("XML", "FREEYN=" + FREEYN);
		Log.e("XML", "PRICE=" + PRICE);
		Log.e("XML", "DCYN=" + DCYN);
		Log.e("XML", "DCPRICE=" + DCPRICE);
		Log.e("XML", "EVENTYN=" + EVENTYN);
		
		Log.e("XML", "V_TYPE=" + V_TYPE);
		
		MyDownloadInfo info = new MyDownloadInfo("DOWNLIST", MGZID, MGZNM, MEM_ID, BOOKID, 
				BPATH, SPATH, PDFPATH, PUBYM, BOOKNAME, 
				FREEYN, PRICE, DCYN, DCPRICE, EVENTYN, 
				"", V_TYPE);

		// 다운로드 받은 이미지가 북케이스에 등록되어있지 않다면
		// 다시 다운로드 완료로 표현될 수 있으므로
		boolean bExistDb = TOSData.existBookCase(info.MGZID, info.BOOKID);
		if (info.bExistPdf && !bExistDb) {
			info.bExistPdf = false;
			info.bExistTmp = false;
		}

		arrMagazine.add(info);

		// A cover not yet on disk is downloaded into the book directory, and the result comes back
		// to the handler as a download message.
		String sPath = FileUtil.getBookPath(info.MGZID, info.BOOKID);
	    String sFile = FileUtil.getFileNameFromURL(info.SPATH);
		
		boolean bExist = FileUtil.exist(sPath + sFile);
		if (!bExist) {
			activity.downloadFile(handler, info.SPATH, sPath, 0);
		}
	}

	/**
	 * Returns the stored login state and sets the views to match. Logged in with no rows shows
	 * MSG_DEPOSIT_EMPTY, logged in with rows shows the grid and settings bar, and logged out shows
	 * MSG_DEPOSIT_LOGIN. Any exception, such as calling getResources on a detached fragment, is
	 * reported as logged out.
	 */
	public boolean checkLogin() {
		boolean bLogin = false;
		try {
			TapzinApps apps = (TapzinApps) activity.getApplication();
			bLogin = apps.getEmailPreferences();
			if (bLogin) {
				if (arrMagazine == null || arrMagazine.size() == 0) {
					txtEmpty.setVisibility(View.VISIBLE);
					listMagazine.setVisibility(View.GONE);
					layoutSetting.setVisibility(View.INVISIBLE);
					txtEmpty.setText(getResources().getString(R.string.MSG_DEPOSIT_EMPTY));

				} else {
					txtEmpty.setVisibility(View.GONE);
					listMagazine.setVisibility(View.VISIBLE);
					layoutSetting.setVisibility(View.VISIBLE);
				}
			} else {
				txtEmpty.setVisibility(View.VISIBLE);
				listMagazine.setVisibility(View.GONE);
				layoutSetting.setVisibility(View.INVISIBLE);

				txtEmpty.setText(getResources().getString(R.string.MSG_DEPOSIT_LOGIN));
			}
		} catch (IllegalStateException e) {
			Log.e(TAG, "IllegalStateException :" + e.getLocalizedMessage());
			bLogin = false;
		} catch (Exception e) {
			Log.e(TAG, "Exception :" + e.getLocalizedMessage());
			bLogin = false;
		}

		return bLogin;
	}

	/**
	 * Cleared by receiveTOS0501 once it has handed the book to completeDownload or
	 * DownloadActivity.
	 */
	public boolean bDownloadProcess = false;

	/**
	 * Does nothing while apps.isTopDownload() is true. info.downBnrInfo must already be set, as
	 * receiveTOS0501 does. The result returns through onActivityResult under C.ACTION_DOWNLOAD.
	 */
	private void showDownloadAcitivity(MyDownloadInfo info) {
		TapzinApps apps = (TapzinApps) activity.getApplication();

		if (!apps.isTopDownload()) {
			String sTitle = info.MGZNM + " " + info.MGZHONM;		

			Intent intent = new Intent(activity,DownloadActivity.class);
			intent.putExtra("MGZID", info.MGZID);
			intent.putExtra("MGZNM", info.MGZNM);
			intent.putExtra("MGZHONM", info.MGZHONM);
			intent.putExtra("BOOKID", info.BOOKID);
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

			startActivityForResult(intent, C.ACTION_DOWNLOAD);
		}
	}

	/**
	 * Marks the row downloaded and redraws the grid. When MGZID is non-empty it then adds a
	 * bookcase record if one is missing, reloads the bookcase and sends 0502. An empty MGZID only
	 * updates the row.
	 */
	public void completeDownload(String sLocalFullPath, MyDownloadInfo info) {
		info.bExistPdf = true;
		info.bExistTmp = false;

		updateBookInfo(info);
		adapter.notifyDataSetChanged();

		String MGZID = info.MGZID;
		String BOOKID = info.BOOKID;
		String SPATH = info.SPATH;
		String BPATH = info.BPATH;
		String MGZNM = info.MGZNM;
		String MGZHONM = info.MGZHONM;
		String PUBYM = info.PUBYM;
		String V_TYPE = info.V_TYPE;
		String PDFKEY = info.PDFKEY;
		String DKEY = info.DKEY;

		if (!UiHelper.isEmpty(MGZID)) {
			String sBookPath = FileUtil.getBookPath(MGZID, BOOKID);
			String sSImgFile = FileUtil.getFileNameFromURL(SPATH);

			Log.e("DB", "insert sLocalPath=" + sLocalFullPath + "/ SImagePath=" + SPATH + "/ BImagePath=" + BPATH);

			boolean bExist = TOSData.existBookCase(MGZID, BOOKID);
			if (!bExist) {
				TapzinDB db = null;
				Cursor cur = null;
				try {
					db = UiHelper.getDB();
					db.open();
					
					cur = db.select("BOOKCASE", BOOKID, UiHelper.sEmail);
					// A second check against the database rows for this book and the current
					// email; a null cursor counts as absent.
					if (cur == null || cur.getCount() == 0) {
						db.insert(MGZID, MGZNM, MGZHONM, BOOKID, PUBYM, TOSData.getToday(), sLocalFullPath, sBookPath + sSImgFile, UiHelper.sEmail, PDFKEY, V_TYPE);
					}
				} catch (Exception e) {
					Log.e(TAG, "DB completeDownload error: " + e.getLocalizedMessage());
				} finally {
					if (cur != null) {
						cur.close();
					}
					if (db != null) {
						db.close();
					}
				}
			}

			// The reload lets TOSData.existBookCase see the new entry, so addMagazine no longer
			// resets bExistPdf for this book.
			TOSData.loadBookCase();
			requestTOS0502(MGZID, BOOKID, DKEY, MGZNM, MGZHONM);
		}
	}

	// Download Suspend
	public void suspendDownload(String sUrl, MyDownloadInfo info) {
		if (info != null) {
			if (info.PDFPATH != null) {
				if (info.PDFPATH.equals(sUrl)) {
					info.bExistPdf = false;
					info.bExistTmp = true;
					updateBookInfo(info);
				}
			}
		}
	}
		
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case C.ACTION_DOWNLOAD:
			if (resultCode == Activity.RESULT_OK) {
				// A missing result extra counts as a suspend. An unknown book id ends the handling
				// with no change.
				int iDownResult = data.getIntExtra("KEY.DOWN.RESULT", C.DOWNLOAD_SUSPEND);
				String bookid = data.getStringExtra("KEY.BOOKID");

				MyDownloadInfo info = getBookInfo(bookid);
				if (info == null) {
					break;
				}
				if (iDownResult == C.DOWNLOAD_SUCCESS) {
					String sPdfLocalPath = data.getStringExtra("PDFPATH");
					completeDownload(sPdfLocalPath, info);
				} else if (iDownResult == C.DOWNLOAD_SUCCESS_VIEW) {
					String sPdfLocalPath = data.getStringExtra("PDFPATH");
					completeDownload(sPdfLocalPath, info);
					showPdf(info);
				} else if (iDownResult == C.DOWNLOAD_SUSPEND) {
					String sPdfUrl = data.getStringExtra("PDFPATH");
					suspendDownload(sPdfUrl, info);
				} else {
					String sPdfUrl = data.getStringExtra("PDFPATH");
					suspendDownload(sPdfUrl, info);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Linear search that returns the first row with the given BOOKID. info is reset after each
	 * miss, so no match returns null.
	 */
	private MyDownloadInfo getBookInfo(String sBOOKID) {
		MyDownloadInfo info = null;
		int iCnt = 0;
		if (arrMagazine != null) {
			iCnt = arrMagazine.size();
		}
		for (int i = 0; i < iCnt; i++) {
			info = arrMagazine.get(i); 
			if (info.BOOKID.equals(sBOOKID)) {
				break;
			}
			info = null;
		}

		return info;
	}

	/**
	 * Replaces the first adapter row with the same BOOKID. With no match nothing changes, and the
	 * adapter is not notified here.
	 */
	private void updateBookInfo(MyDownloadInfo newInfo) {
		if (adapter != null && adapter.arrMagazine != null) {
			int iCnt = adapter.arrMagazine.size();
			for (int i = 0; i < iCnt; i++) {
				MyDownloadInfo info = adapter.arrMagazine.get(i);
				if (info.BOOKID.equals(newInfo.BOOKID)) {
					adapter.arrMagazine.set(i, newInfo);
					break;
				}
			}
		}
	}

	/**
	 * Sends the 0502 report with the book's DKEY, then logs an analytics event. For a magazine
	 * named "Mag" with id "7" and issue name "Vol" with book id "3", the action is "Mag_7" and the
	 * label is "Vol_3".
	 */
	private void requestTOS0502(String sMgzId, String sBookId, String sDKey, String sMgzName, String sHoName) {
		// TOS 0502 요청
		String sXHead = UiHelper.getXHeader(activity);
		JSONBean bean = new JSONBean(sXHead, "2.0", "0502", TAG);
		bean.addParam("M_ID", sMgzId);
		bean.addParam("B_ID", sBookId);
		bean.addParam("DKEY", sDKey);
		UiHelper.getJSONWebService().request(bean, handler);

		
		// 0502 다운로드 완료
		String sMgzHoName = sMgzName + "_" + sMgzId;  
		String sBookNmId = sHoName + "_" + sBookId;
		
		UiHelper.trackEvent(activity,
				"download",
				sMgzHoName,
				sBookNmId,
				1);
	}

	
	

	// Trafic
		private void trackThis() {
			// Only tracks when a tracker exists. Every exception is swallowed, so an analytics
			// failure never interrupts onActive.
			try {
				if (UiHelper.tracker != null) {
					String manualName = getResources().getString(R.string.GOOGLE_ANALYTICS_DOWNLOAD_LIST);
					EasyTracker.getInstance().activityStart(activity);
					UiHelper.tracker.sendView(manualName);
				}
			} catch (NullPointerException e) {
			} catch (Exception e) {
			}
		}	
}
