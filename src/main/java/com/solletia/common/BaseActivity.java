package com.solletia.common;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.solletia.constants.C;
import com.solletia.constants.Log;
import com.solletia.data.BookCaseInfo;
import com.solletia.data.JSONBean;
import com.solletia.data.MagazineInfo;
import com.solletia.data.TOSData;
import com.solletia.http.DownThread;
import com.solletia.smartobject.SmartUrl;
import com.solletia.tapzinp.BookListActivity;
import com.solletia.tapzinp.Intro;
import com.solletia.tapzinp.MainActivity;
import com.solletia.tapzinp.R;
import com.solletia.utils.CryptoUtil;
import com.solletia.utils.FileUtil;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONObject;

/**
 * Lint's API-level check is off for the whole class, so no newer-API call here is checked against
 * the minimum level.
 */
@SuppressLint("NewApi")
public class BaseActivity extends FragmentActivity  {

	private final static String TAG = "BaseActivity";
	private ProgressDialog dlgProgress = null;
	private ProgressDialog dlgSpinner = null;
	private AlertDialog dlgAlert = null;
	private DownThread thread;

	//Handler
	public Handler handleProgress;

	//GCM Type
	public String sGCMType = "";

	//Instance
	public String sInitWebLink = "";
	public String sInitUCTGID = "";
	public String sInitCTGID = "";
	public String sInitMGZID = "";
	public String sInitBOOKID = "";
	public String sInitMgzName = "";
	public String sFrom = "";
	public String retryTOS = "";
	public String sBrowserType = "IN";

	public boolean bInitOpen = false;
	public boolean bInitDownload = false;
	public boolean bDestroy = false;
	public boolean bReceiver = false;
	public boolean bReceiverGCM = false;
	public boolean bServerError = false;

	public int iInitPAGE = -1;

	// 해상도
	public int iDeviceWidth = 0;
	public int iDeviceHeight = 0;
	public int iScreenWidth = 0;
	public int iScreenHeight = 0;
	public int iBannerH = 0;
	public int orientation = Configuration.ORIENTATION_PORTRAIT;

	public JSONBean retryBean = null;

	public long lRefreshTime = 0;

	// 노티피 카운트 
	private int numNotiCount = 0;

	/**
	 * Static, so it is shared by every picker in every activity.
	 */
	private static String[] arrDate = new String[3]; // 년, 월, 일

	//Sliding Menu
	public ActionBarDrawerToggle drawerToggle;
	public ActionBarHelper actionBarHelper;
	public boolean actionBarVisible = false;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// 7: 스피너 표시, 8: 스피너 숨김
		handleProgress = new Handler()
		{
		    @Override
		    public void handleMessage(Message msg)
		    {
		        switch (msg.what)
		        {
		        case C.RET_SHOWSPINNER:
		            String sMsg = (String)msg.obj;
		            if (sMsg == null)
		            {
		                sMsg = getResources().getString(R.string.app_name);
		            }
		            showSpinner(sMsg);
		            break;
		        case C.RET_HIDESPINNER:
		            hideSpinner();
		            break;
		        }
		    }
		};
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
		//Google Analytics 용
		EasyTracker.getInstance().activityStop(this);
	}

	@Override
	protected void onDestroy() 
	{
		super.onDestroy();

		// Dialogs still attached when the activity is destroyed would leak their window, so they
		// are dismissed here.
		hideProgress();

		if (dlgAlert != null)
		{
			dlgAlert.dismiss();
		}

		dlgProgress = null;
		dlgAlert = null;

	}
	public void onChangeStatusNetwork(boolean bConnected)
	{

	}

	public void getDeviceSize() {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindow().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Device width and height do not depend on orientation (smaller and larger side), while
		// the screen values follow the current rotation. For example, a 1080x1920 display in
		// landscape gives device 1080/1920, screen 1920/1080, landscape. A square display counts
		// as portrait.
		iDeviceWidth  = Math.min(metrics.widthPixels, metrics.heightPixels);
		iDeviceHeight = Math.max(metrics.widthPixels, metrics.heightPixels);
		iScreenWidth  = metrics.widthPixels;
		iScreenHeight = metrics.heightPixels;

		orientation = iScreenWidth > iScreenHeight ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;

	}

	/**
	 * GCM 공통처리
	 */
	public void onReceiveGCM(String getbtn, String title, String msg, String mgz_id, String book_id, String page_no)
	{

	}

	public void menuHome() 
	{
		// Marks the close as requested before finish() runs.
		bDestroy = true;
		goHome();
		finish();
	}

	public void menuExit() 
	{
		AlertDialog.Builder alertDlg = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
		alertDlg.setTitle(getResources().getString(R.string.app_name));
		alertDlg.setMessage(getResources().getString(R.string.MSG_EXIT));
		alertDlg.setPositiveButton(getResources().getString(R.string.LABEL_DLG_OK), 
				new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which) 
			{
				bDestroy = true;
				UiHelper.exitTapzin();
				finish();
			}
		});
		alertDlg.setNegativeButton(getResources().getString(R.string.LABEL_DLG_CANCEL), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) 
			{
				// 'No' 
				return;
			}
		});
		alertDlg.show();
	}
	public void showProgress(String sTitle, String sText)
	{
		// An existing dialog is reused. It is dismissed first so show() below redisplays it with
		// the new title and text.
		if (dlgProgress != null)
		{
			dlgProgress.dismiss();
		}
		else
		{
			dlgProgress = new ProgressDialog(this,  AlertDialog.THEME_HOLO_LIGHT);
			dlgProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			dlgProgress.setButton(DialogInterface.BUTTON_NEUTRAL, getResources().getString(R.string.LABEL_DLG_CANCEL), 
					new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					if (thread != null)
					{
						thread.setStop();
						thread = null;
					}
				}
			});
			// Back cannot dismiss this dialog. Only the Cancel button, which stops the download,
			// or hideProgress closes it.
			dlgProgress.setCancelable(false);
		}
		dlgProgress.setTitle(sTitle);
		dlgProgress.setMessage(sText);
		dlgProgress.show();

	}

	public void setProgress(int max, int read)
	{
		if (dlgProgress != null)
		{
			dlgProgress.setMax(max);
			dlgProgress.setProgress(read);
		}
	}

	public void hideProgress()
	{
		if (dlgProgress != null)
		{
			dlgProgress.dismiss();
		}

		dlgProgress = null;
	}

	public void stopDownload()
	{
		Log.e(TAG, " ==== stopDownload thread:" + thread);
		if (thread != null)
		{
			thread.setStop();
			thread = null;
		}
	}

	public void showSpinner(String sText)
	{
		if (dlgSpinner != null)
		{
			dlgSpinner.dismiss();
		}
		else
		{
			dlgSpinner = new ProgressDialog(this, AlertDialog.THEME_HOLO_LIGHT);
			dlgSpinner.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dlgSpinner.setOnCancelListener(new DialogInterface.OnCancelListener() 
			{
				@Override
				public void onCancel(DialogInterface dialg)
				{
					onCancelSpinner();
				}
			});
			dlgSpinner.setCanceledOnTouchOutside(false);
			// Back cancels the spinner, which runs onCancelSpinner. Touching outside does not.
			dlgSpinner.setCancelable(true);
		}

		dlgSpinner.setMessage(sText);
		dlgSpinner.show();
	}

	public void hideSpinner()
	{
		// The instance is kept for reuse. hideWaitPgd drops it instead, so the next showWaitPgd
		// builds a fresh one.
		if (dlgSpinner != null &&
				dlgSpinner.isShowing())
		{
			dlgSpinner.dismiss();
		}
	}

	protected void onCancelSpinner()
	{
		TapzinHelper.bShowPdf = false;
	}

	/**
	 *  메세지 표시
	 * @param sMessage
	 */
	public void alert(final String sMessage)
	{
		// A new dialog is built on every call, so the OK listener always refers to this call's
		// message.
		if (dlgAlert != null) dlgAlert.dismiss();
		dlgAlert = null;
		if (dlgAlert == null)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
			builder.setPositiveButton(getResources().getString(R.string.LABEL_DLG_OK), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton)
				{
					onCloseMessage(sMessage);
					// Cleared after OK so onDestroy does not dismiss a dialog that is already
					// closed.
					dlgAlert = null;
				}
			});
			dlgAlert = builder.create();
		}
		dlgAlert.setTitle(getResources().getString(R.string.app_name));
		dlgAlert.setMessage(sMessage);
		dlgAlert.show();

	}

	public void hideAlert()
	{
		if (dlgAlert != null && dlgAlert.isShowing())
		{
			dlgAlert.dismiss();
		}
	}

	public void alert(String sDialogTitle, final String sMessage)
	{
		if (dlgAlert != null) dlgAlert.dismiss();
		dlgAlert = null;
		if (dlgAlert == null)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this,  AlertDialog.THEME_HOLO_LIGHT);
			builder.setPositiveButton(getResources().getString(R.string.LABEL_DLG_OK), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton)
				{
					onCloseMessage(sMessage);
					dlgAlert = null;

				}
			});
			dlgAlert = builder.create();
		}
		dlgAlert.setTitle(sDialogTitle);
		dlgAlert.setMessage(sMessage);
		dlgAlert.show();

		getAlertLayout();
	}

	public void onCloseMessage(String sMsg)
	{

	}

	public void downloadFile(Handler handler, String sUrl, String sLocalPath, int type)
	{
		if (sUrl == null || sUrl.length() == 0 ||
				sLocalPath == null || sLocalPath.length() == 0)
		{
			return;
		}

		Log.e("DOWNLOAD", "sLocalPath=" + sLocalPath);
		// Only the latest download is kept in this field. stopDownload and the progress Cancel
		// button stop only that one. As a daemon thread it does not keep the process alive.
		thread = new DownThread (handler, sUrl, sLocalPath, type);
		thread.setDaemon(true);
		thread.start();
	}

	public void downloadFile(Handler handler, String sUrl, String sMgzId, String sBookId, int type)
	{
		if (sUrl == null || sUrl.length() == 0 ||
				UiHelper.isEmpty(sMgzId) || sBookId.length() == 0)
		{
			return;
		}

		// A URL that is already downloading is skipped, and thread keeps pointing at the earlier
		// download.
		boolean bDownloadingTask = UiHelper.isExistDownloadTask(sUrl);
		if (!bDownloadingTask)
		{
			Log.e(TAG, "DOWNLOAD] sMgzId=" + sMgzId + "/ sBookId=" + sBookId + "/ sUrl=" + sUrl);

			thread = new DownThread (handler, sUrl, sMgzId, sBookId, type);
			thread.setDaemon(true);
			thread.start();
		}
	}

	public void downloadFile(Handler dHandler, MagazineInfo info, boolean bSpecial, int type)
	{
		// A special issue is checked and de-duplicated by BG_IMG_PATH, any other by SPATH.
		if (UiHelper.isEmpty(info.MGZID) || UiHelper.isEmpty(info.BOOKID) ||
				(!bSpecial && UiHelper.isEmpty(info.SPATH)) ||
				(bSpecial && UiHelper.isEmpty(info.BG_IMG_PATH))
				|| (bSpecial ? UiHelper.isExistDownloadTask(info.BG_IMG_PATH) : UiHelper.isExistDownloadTask(info.SPATH)))
		{
			return;
		}

		thread = new DownThread(dHandler, info, bSpecial, type);
		thread.setDaemon(true);
		thread.start();
	}

	public static void showDatePickerDig(Activity activity, final Button btn)
	{

		Calendar cal = Calendar.getInstance();

		int bYear  = cal.get(Calendar.YEAR);
		int bMon = cal.get(Calendar.MONTH);
		int bDay = cal.get(Calendar.DATE);

		DatePickerDialog.OnDateSetListener digDatePicker = new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
			{
				arrDate[0] = String.valueOf(year); // 년

				// The picker's month is zero-based. Both month and day are padded to two digits,
				// so 2 becomes "03" and 5 becomes "05".
				arrDate[1] = String.valueOf(monthOfYear + 1); // 월
				if (arrDate[1].length() <= 1)
				{
					arrDate[1] = "0" + (monthOfYear+1);
				}
				arrDate[2] = String.valueOf(dayOfMonth); // 일
				if (arrDate[2].length() <= 1)
				{
					arrDate[2] = "0" + dayOfMonth;
				}
				btn.setText(arrDate[0] + "-" + arrDate[1] + "-" + arrDate[2]);
			}
		};

		DatePickerDialog alert;
		if (btn.length() == 0)
		{
			alert = new DatePickerDialog(activity, digDatePicker, bYear, bMon, bDay);
		}
		else
		{
			// Expects the button text "yyyy-MM-dd" as written by onDateSet. The year is at 0..4,
			// the month at 5..7 and the day from 8. Any other text throws here.
			arrDate[0] = (String) btn.getText().toString().subSequence(0, 4);// 년
			arrDate[1] = (String) btn.getText().toString().subSequence(5, 7);// 월
			arrDate[2] = btn.getText().toString().substring(8); // 일
			// DatePickerDialog months are zero-based, so the shown month is lowered by one.
			alert = new DatePickerDialog(activity, digDatePicker, Integer.parseInt(arrDate[0]), Integer.parseInt(arrDate[1])-1, Integer.parseInt(arrDate[2]));
		}
		alert.show();
	}

	public boolean isEmailString(String email)
	{
		boolean hasAtMark = false;
		boolean hasDotAfterMark = false;
		boolean bValid = false;
		String substring;

		for( int i = 0; i < email.length(); i++ )
		{
			substring = email.substring( i , i+1 );
			if( ( i == 0 && substring.equals("@") ) || ( i == email.length() - 1 && substring.equals(".") ) || ( i == email.length() - 1 && substring.equals("@") ) )
			{
				return bValid;
			}

			if ( hasAtMark )
			{
				if( substring.equals("@"))
				{
					return bValid; 
				}
				if( substring.equals(".")) 
				{
					hasDotAfterMark = true;
				}
			}
			else
			{
				if( substring.equals("@"))
				{
					hasAtMark = true;
				}
			}
		}
		if(hasAtMark && hasDotAfterMark)
		{
			bValid = true;
		}
		return bValid;
	}

	public int getNetworkState()
	{
		ConnectivityManager connMgr;
		NetworkInfo netMobileInfo;
		NetworkInfo netWifiInfo;
		NetworkInfo netLteInfo;
		NetworkInfo netBTInfo;

		boolean bisMobileConn;
		boolean bisWifiConn;
		boolean bisLteConn;
		boolean bisBTConn = false;
		int iNetworkState = C.NETWORKSTATE_NO;

		connMgr = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);

		netMobileInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		netWifiInfo   = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		netLteInfo    = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);
		netBTInfo    = connMgr.getNetworkInfo(ConnectivityManager.TYPE_BLUETOOTH);

		bisMobileConn = (netMobileInfo == null ? false : netMobileInfo.isConnected());
		bisWifiConn   = (netWifiInfo == null ? false : netWifiInfo.isConnected());
		bisLteConn    = (netLteInfo == null ? false : netLteInfo.isConnected());
		bisBTConn = (netBTInfo == null ? false : netBTInfo.isConnected());

		// 0: 연결 없음, 1: 모바일, 2: WIFI, 3: WIMAX, 4: 블루투스
		if(bisMobileConn || bisWifiConn || bisLteConn || bisBTConn )
		{
			// When several links are up, this order decides: mobile, then Wi-Fi, then WiMAX, then
			// Bluetooth.
			if(bisMobileConn){
				iNetworkState = C.NETWORKSTATE_3G;
			}else if(bisWifiConn){
				iNetworkState = C.NETWORKSTATE_WIFI;
			}else if(bisLteConn){
				iNetworkState = C.NETWORKSTATE_LTE;
			}else if(bisBTConn){
				iNetworkState = C.NETWORKSTATE_BT;
			}
		}
		Log.e(TAG, "getNetworkState :" + iNetworkState);
		return iNetworkState;

	}
	public void alertNetworkError(boolean boolColse)
	{
		hideSpinner();
		// Any exception while building or showing the alert is ignored.
		try
		{
			if (dlgAlert != null) dlgAlert.dismiss();
			dlgAlert = null;
			if (dlgAlert == null)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT);
				builder.setPositiveButton(getResources().getString(R.string.LABEL_DLG_OK), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						// With true, OK also finishes the activity.
						if(boolColse)
						{
							bDestroy = true;
							finish();
						}
						dlgAlert = null;
					}
				});
				dlgAlert = builder.create();
			}
			dlgAlert.setTitle(getResources().getString(R.string.NetWorkStateTitle));
			dlgAlert.setMessage(getResources().getString(R.string.NetWorkStateNoMsg));
			dlgAlert.show();

			getAlertLayout();
		} catch(Exception e){}



	}

	public void getNetworkStateNo(boolean bClose)
	{
		if(getNetworkState() == C.NETWORKSTATE_NO)
		{
			if(bClose) alertNetworkError(true);
			else alertNetworkError(false);
		}
	}

	public void getAlertLayout(){

	}

	public void showWaitPgd()
	{
		if(dlgSpinner == null)
		{
			dlgSpinner = new ProgressDialog(this,AlertDialog.THEME_HOLO_LIGHT);
			dlgSpinner.setMessage(getResources().getString(R.string.MSG_WAITING));
			dlgSpinner.setCanceledOnTouchOutside(false);
			dlgSpinner.show();
		}else
		{
			// A reused spinner keeps whatever message it was last given.
			dlgSpinner.show();
		}
	}
	public void hideWaitPgd()
	{
		if(dlgSpinner != null)
		{
			if(dlgSpinner.isShowing())
			{
				dlgSpinner.dismiss();
			}
			dlgSpinner = null;
		}
	}
	public void getActionBarCheck()
	{
		//액션바(전용)
		if(Integer.parseInt(Build.VERSION.SDK)>10)
		{
			if(!UiHelper.isTablet(this))
			{
				this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			}else
			{
				boolean bActionBarCheck = false;
				if(bActionBarCheck == false)
				{
					ActionBar actionbar = getActionBar();
					actionbar.setDisplayShowHomeEnabled(false);
					actionbar.setDisplayShowTitleEnabled(false);
				}
			}
		}else
		{
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		//액션바(전용) End
	}

	public void linkPdf(String sMGZID, String sBOOKID, int iPageNo, String sWebUrl, String sBrowserType)
	{

	}
	public void showMyDocPdf(String sMGZID, String sBOOKID, int iPageNo, String sWebUrl, String sBrowserType)
	{
		// The flag acts as a toggle. If a viewer launch is already flagged, this call only clears
		// the flag and opens nothing. Cancelling the spinner also clears it.
		if (TapzinHelper.bShowPdf)
		{
			TapzinHelper.bShowPdf = false;
			return;
		}

		String sLocalFileName = "";
		boolean bExistFile = false;

		bExistFile = TOSData.existMyDocument(sMGZID, sBOOKID); 

		if (bExistFile)
		{
			TapzinHelper.bShowPdf = true;
			BookCaseInfo info = TOSData.getBookCase(sBOOKID);
			sLocalFileName = FileUtil.getFileNameFromURL(info.PDFPATH);

			showSpinner(getResources().getString(R.string.MSG_WAITING));
			Intent intent = new Intent(this, PdfViewerActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("V_TYPE", info.V_TYPE);
			intent.putExtra("KEY.URL", sWebUrl);
			intent.putExtra("MGZID", info.MGZID);
			intent.putExtra("MGZNM", info.MGZNM);
			intent.putExtra("MGZHONM", info.MGZHO);
			intent.putExtra("BOOKID", info.BOOKID);
			intent.putExtra("PDFNAME", sLocalFileName);
			intent.putExtra("BNR_W_TY", sBrowserType);
			intent.putExtra("PDFKEY", info.RESKEY);
			// A negative page, such as iInitPAGE's -1, means no start page and leaves the extra
			// out.
			if (iPageNo >= 0) 
			{
				intent.putExtra("INIT_PAGENO", iPageNo);
			}
			startActivity(intent);
		}
	}

	public void openMagazineActivity(String sMGZID, String sBOOKID, int iPageNo, String sWebUrl, String sBrowserType)
	{
		String sMagazineName = TOSData.getMagazineName(sMGZID);

		Intent intent = new Intent(this, BookListActivity.class);
		intent.putExtra("KEY.URL", sWebUrl);
		intent.putExtra("KEY.MGZNM", sMagazineName);
		intent.putExtra("KEY.MGZID", sMGZID);
		intent.putExtra("BNR_W_TY", sBrowserType);

		// KEY.MGZID is always sent. MGZID, BOOKID and INIT_PAGENO are only added for a non-empty
		// magazine id.
		if(sMGZID.length() > 0){
			intent.putExtra("MGZID", sMGZID);
			if(sBOOKID.length() > 0) intent.putExtra("BOOKID", sBOOKID);
			if (iPageNo >= 0) 
			{
				intent.putExtra("INIT_PAGENO", iPageNo);

			}
		}
		startActivity(intent);

	}


	public void openBrowser(String sUrl, String sBrowserType) 
	{
		if(!UiHelper.isEmpty(sUrl))
		{
			// "OT" (any case) opens an external viewer. Every other type opens the in-app SmartUrl
			// screen.
			if (sBrowserType.equalsIgnoreCase( "OT" )) 
			{
				sUrl = sUrl.trim();
				if(!sUrl.startsWith("http") && sUrl.startsWith("www")) 
					sUrl = "http://" + sUrl;  

				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sUrl));
				startActivity(intent);

			} else 
			{
				Intent intentUrl = new Intent(this, SmartUrl.class);
				intentUrl.putExtra("name", sUrl);
				startActivity(intentUrl);
			}
		}
	}

	public void openBrowser2(String sUrl, String sBrowserType) 
	{

		if(!UiHelper.isEmpty(sUrl))
		{
			if (sBrowserType.equalsIgnoreCase( "OT" ))
			{

				sUrl = sUrl.trim();
				if(!sUrl.startsWith("http") && sUrl.startsWith("www")) 
					sUrl = "http://" + sUrl;  

				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sUrl));
				startActivity(intent);

			} else 
			{
				Intent intentUrl = new Intent(this, SmartUrl.class);
				intentUrl.putExtra("KEY.FROM", "PdfViewerActivity");
				intentUrl.putExtra("name", sUrl);
				// The result comes back to onActivityResult under C.ACTION_BOOK_LINK.
				startActivityForResult(intentUrl, C.ACTION_BOOK_LINK);
			}
		}

	}


	public void goHome()
	{
		Intent intent = new Intent(this, MainActivity.class);
		// Reuses a running MainActivity, clearing the activities above it, instead of starting a
		// second copy.
		intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}
	public void loadTestAccount(){
	}
	public void checkMemory()
	{
	}
	public void checkMemory(String sTag)
	{
		ActivityManager am = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
		am.getMemoryClass();
		am.getLargeMemoryClass();
	}

	public void requestTOS0201(Handler handler, String email, String passwd, String sTosFail, JSONBean beanFail)
	{
		if(UiHelper.isEmpty(email)||UiHelper.isEmpty(passwd))
		{
			return;
		}

		// Stores the failed request before logging in, so retryTOS can resend it with the new
		// session id.
		setRetryTOS(sTosFail, beanFail);

		// The session is cleared before the login request goes out.
		UiHelper.sSessionId = "";
		UiHelper.isLogin = true;

		//저장된 Password를 Decode한다.
		String sDecryptPasswd = CryptoUtil.DeCrypt(UiHelper.sPasswd, UiHelper.sSecKey);

		String sXHead = UiHelper.getXHeader(this);

		JSONBean bean = new JSONBean(sXHead, "2.0", "0201");
		bean.addParam("EMAIL", email);

		Log.d(TAG, "[requestTOS0201] UiHelper.bHomeBoyMember :" +UiHelper.bHomeBoyMember);
		Log.d(TAG, "[requestTOS0201] email=" + email);
		// Only this branch sends the passwd argument. Otherwise the decrypted stored password is
		// sent, and passwd is only checked for being non-empty.
		if(UiHelper.bHomeBoyMember){
			bean.addParam("PWD", passwd);
		}else{
			bean.addParam("PWD", sDecryptPasswd);
		}

		UiHelper.getJSONWebService().request(bean, handler);
	}

	public void setRetryTOS(String sTOS, JSONBean bean)
	{
		retryTOS = sTOS;
		retryBean = bean;
	}

	public void retryTOS(Handler handler)
	{
		if (!UiHelper.isEmpty(retryTOS) && retryBean != null)
		{
			retryBean.sessionKey = UiHelper.sSessionId;
			UiHelper.getJSONWebService().request(retryBean, handler);
		}

		// A single attempt: the stored request is dropped whether or not it was sent.
		retryTOS = "";
		retryBean = null;
	}

	public void requestTOS0103(Handler handler)
	{
		String sDecryptPasswd = UiHelper.getPassword();
		if (UiHelper.isEmpty(sDecryptPasswd) || 
				UiHelper.isEmpty(UiHelper.sEmail) )
		{
			return;
		}

		String sXHead = UiHelper.getXHeader(this);

		JSONBean bean = new JSONBean(sXHead, "2.0", "0103");
		bean.addParam("EMAIL", UiHelper.sEmail);
		bean.addParam("PWD", sDecryptPasswd);
		UiHelper.getJSONWebService().request(bean, handler);				

	}

	public void receiveTOS0103(JSONBean bean)
	{
		JSONObject obj = UiHelper.getJSONObject(bean.jsonResult);

		String sEmail = UiHelper.getJSONString(obj,"EMAIL");
		String sFName = UiHelper.getJSONString(obj, "F_NAME");
		String sLName = UiHelper.getJSONString(obj, "L_NAME");
		String sBirthday = UiHelper.getJSONString(obj, "BIRTH");
		String sGender = UiHelper.getJSONString(obj, "GENDER");	

		if (!UiHelper.isEmpty(sFName))
		{
			UiHelper.sFirstName = sFName;
		}
		if (!UiHelper.isEmpty(sLName))
		{
			UiHelper.sLastName = sLName;
		}

		// Expects yyyyMMdd in the first 8 characters. Non-digits there make Integer.valueOf throw
		// NumberFormatException.
		if(sBirthday.length() >= 8 && !UiHelper.isEmpty(sGender)){
			int iBYear = 0;
			int iBMonth = 0;
			int iBDay = 0;

			iBYear = Integer.valueOf(sBirthday.substring(0, 4));
			iBMonth = Integer.valueOf(sBirthday.substring(4, 6));
			iBDay = Integer.valueOf(sBirthday.substring(6, 8));	


			Log.e("BaseActivity", "receiveTOS0103 sEmail=" + sEmail);
			Log.e("BaseActivity", "receiveTOS0103 sFName="+ sFName);
			Log.e("BaseActivity", "receiveTOS0103 sLName="+ sLName);
			Log.e("BaseActivity", "receiveTOS0103 sBirthday" + sBirthday);
			Log.e("BaseActivity", "receiveTOS0103 sGender="+ sGender);			
			Log.e("BaseActivity", "receiveTOS0103 iYear="+ iBYear);
			Log.e("BaseActivity", "receiveTOS0103 iMonth="+ iBMonth);
			Log.e("BaseActivity", "receiveTOS0103 iDay="+ iBDay);

			int age        = 0;
			int ageBracket = 0;
			Calendar cal = Calendar.getInstance();
			int year = cal.get(Calendar.YEAR);

			age = year - iBYear;
			// Truncates to the decade. With age 37 the bracket is 30. Only the birth year enters
			// the age, so someone whose birthday is later this year still counts a year older.
			ageBracket = (age / 10) * 10;
			String mAge = String.valueOf(ageBracket);

			String mUser = "";
			if(UiHelper.bHomeBoyMember) mUser = "LG";

			UiHelper.trackCustomDimension(this, sGender, mAge, mUser);
		}
	}

	public void updateGoogleAnal(String sBirthday, String sGender) 
	{
		// Turns "yyyy-MM-dd" into the "yyyyMMdd" form the parsing below needs.
		sBirthday = sBirthday.replace("-", "");

		if(sBirthday.length() >= 8 && !UiHelper.isEmpty(sGender)){
			int iBYear = 0;
			int iBMonth = 0;
			int iBDay = 0;

			iBYear = Integer.valueOf(sBirthday.substring(0, 4));
			iBMonth = Integer.valueOf(sBirthday.substring(4, 6));
			iBDay = Integer.valueOf(sBirthday.substring(6, 8));	

			int age        = 0;
			int ageBracket = 0;
			Calendar cal = Calendar.getInstance();
			int year = cal.get(Calendar.YEAR);

			age = year - iBYear;
			ageBracket = (age / 10) * 10;
			String mAge = String.valueOf(ageBracket);

			String mUser = "";
			if(UiHelper.bHomeBoyMember) mUser = "LG";

			UiHelper.trackCustomDimension(this, sGender, mAge, mUser);
		}
	}
	public boolean setActionBar(String sTitle)
	{
		boolean bChange = true;
		int titleId = getResources().getIdentifier("action_bar_title", "id", "android");
		TextView txtActionBar = (TextView) findViewById(titleId);
		// Returns false when the framework title view is not found. Otherwise it returns whether
		// the title differs, ignoring case, from the one shown.
		if (txtActionBar == null)
		{
			bChange = false;
		} else
		{
			String sOldTitle = txtActionBar.getText().toString();

			if (sOldTitle.equalsIgnoreCase(sTitle))
			{
				bChange = false;
			}
			actionBarHelper.setTitle(sTitle);
			ActionBar ab = getActionBar();

			ab.setTitle(sTitle);
			int textColor = getResources().getColor(R.color.txt_black);
			txtActionBar.setTextColor(textColor);
			ab.setDisplayShowTitleEnabled(true);
			ab.setDisplayHomeAsUpEnabled(true);
		}

		return bChange;
	}

	public boolean setActionBar(int iMenu, String sTitle) 
	{
		boolean bChange = true;
		int titleId = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");
		TextView txtActionBar = (TextView) findViewById(titleId);

		if (txtActionBar == null) 
		{
			bChange = false;
		} 
		else 
		{
			String sOldTitle = txtActionBar.getText().toString();
			if (sOldTitle.equalsIgnoreCase(sTitle)) 
			{
				bChange = false;
			}

			// The like, share, feed and setting titles leave the bar unchanged, but the return
			// value still reports the difference.
			if (!sTitle.equalsIgnoreCase(getResources().getString(R.string.MENU_LIKE)) &&
					!sTitle.equalsIgnoreCase(getResources().getString(R.string.MENU_SHARE)) &&
					!sTitle.equalsIgnoreCase(getResources().getString(R.string.MENU_FEED)) &&
					!sTitle.equalsIgnoreCase(getResources().getString(R.string.MENU_SETTING))) 
			{

				setTitle(sTitle);
				txtActionBar.setText(sTitle);
				txtActionBar.invalidate();
				actionBarHelper.setTitle(sTitle);

				Resources rc = getResources();
				ActionBar ab = getActionBar();

				int textColor = rc.getColor(R.color.txt_black);
				txtActionBar.setTextColor(textColor);
				ab.setLogo(R.drawable.empty); 

			}

		}
		return bChange;
	}

	public ActionBarHelper createActionBarHelper() 
	{
		// API 14 and later get the working helper. Older levels get the no-op base class.
		if (Build.VERSION.SDK_INT >= 14) 
		{
			return new ActionBarHelperICS();
		}

		return new ActionBarHelper();
	}

	public class ActionBarHelper {

		public void init() {
		}

		public void onDrawerClosed() {
		}

		public void onDrawerOpened() {
		}

		public void setTitle(CharSequence title) {
		}
	}


	public class ActionBarHelperICS extends ActionBarHelper {

		private CharSequence mDrawerTitle = "";
		private CharSequence mTitle = "";
		/**
		 * Read once when the helper is created, so it must be built after the activity's action
		 * bar exists.
		 */
		private final ActionBar mActionBar = getActionBar();

		ActionBarHelperICS() {

		}

		@Override
		public void init() {
			mActionBar.setDisplayHomeAsUpEnabled(true);
			mTitle = mDrawerTitle = getTitle();
		}

		@Override
		public void onDrawerClosed() {
			super.onDrawerClosed();
			mActionBar.setTitle(mTitle);
			mActionBar.setLogo(R.drawable.empty);
		}

		@Override
		public void onDrawerOpened() {
			super.onDrawerOpened();

			// While the drawer is open the title is blanked and the logo swapped. Closing restores
			// the last title passed to setTitle.
			mActionBar.setTitle("");
			mActionBar.setLogo(R.drawable.logo_black);
		}

		@Override
		public void setTitle(CharSequence title) {       
			mTitle = title;
		}
	}

	public class ActionDrawerListener implements DrawerLayout.DrawerListener {

		private BaseActivity activity;

		public ActionDrawerListener(BaseActivity drawerActivity){
			this.activity = drawerActivity;
		}

		@Override
		public void onDrawerClosed(View drawerView) {
			activity.actionBarHelper.onDrawerClosed();
			// Follows the drawer's open state: true while open, false once closed.
			actionBarVisible = false;
		}

		@Override
		public void onDrawerOpened(View drawerView) {
			activity.drawerToggle.onDrawerOpened(drawerView);
			activity.actionBarHelper.onDrawerOpened();
			actionBarVisible = true;
		}

		@Override
		public void onDrawerSlide(View drawerView, float slideOffset) {
			activity.drawerToggle.onDrawerSlide(drawerView, slideOffset);
		}

		@Override
		public void onDrawerStateChanged(int newState) {
			activity.drawerToggle.onDrawerStateChanged(newState);
		}
	}


	public boolean packageLink(Uri uri)
	{
		boolean bLinked = false;

		Set<String> params = uri.getQueryParameterNames();
		if (params == null || params.size() == 0)
		{
			return bLinked;
		}

		Object[] arrKey = params.toArray();
		if (arrKey == null || arrKey.length == 0)
		{
			return bLinked;
		}

		int iParamCnt = arrKey.length;
		String pkgName = "";
		String sKey = "";
		String sValue = "";

		HashMap<String, String> hashParam = new HashMap<String, String>();

		for (int i = 0; i < iParamCnt; i++)
		{
			sKey = arrKey[i].toString();
			// tz_id names the package to launch. Any other key containing "tz_" anywhere, not just
			// as a prefix, is dropped, as are empty values.
			if (sKey.equalsIgnoreCase("tz_id"))
			{
				pkgName = UiHelper.checkEmpty(uri.getQueryParameter(sKey));
			}
			else if (sKey.indexOf("tz_") < 0) //Tapzin용 파라메터는 받지 않음
			{
				sValue = UiHelper.checkEmpty(uri.getQueryParameter(sKey));
				if (!UiHelper.isEmpty(sValue))
				{
					hashParam.put(sKey, sValue);
				}
			}
		}

		Intent intent = checkPackage(pkgName);

		if (intent != null)
		{
			if (hashParam != null && hashParam.size() > 0)
			{
				Iterator<String> iterator = hashParam.keySet().iterator();
				while (iterator.hasNext())
				{
					sKey = iterator.next();
					if (UiHelper.isEmpty(sKey))
					{
						continue;
					}

					sValue = hashParam.get(sKey);
					if (UiHelper.isEmpty(sValue))
					{
						continue;
					}
					intent.putExtra(sKey, sValue);
				}
				hashParam.clear();
			}

			startActivity(intent);
			bLinked = true;
		}
		return bLinked;
	}

	private Intent checkPackage(String sPackageName)
	{
		Intent launchIntentForPackage = null;
		try 
		{
			sPackageName = sPackageName.trim();
			PackageManager pm = getPackageManager();
			// Throws NameNotFoundException when the package is not installed. The store page then
			// opens and null is returned, so packageLink reports false.
			pm.getPackageInfo(sPackageName, PackageManager.GET_META_DATA);

			// This can be null for a package with no launcher activity, and packageLink then
			// reports false.
			launchIntentForPackage = pm.getLaunchIntentForPackage(sPackageName);
		} 
		catch(PackageManager.NameNotFoundException e) 
		{
			// 설치되지 않은 경우 마켓으로 이동
			Intent intent = new Intent(Intent.ACTION_VIEW); 
			intent.setData(Uri.parse("market://details?id=" + sPackageName)); 
			startActivity(intent);
		}

		return launchIntentForPackage;
	}

	public boolean allowRefresh() 
	{
		boolean bAllow = true;

		if (lRefreshTime != 0) 
		{
			long current = System.currentTimeMillis();
			// Refresh is refused for 5000 ms after lRefreshTime, and exactly 5000 ms is still
			// refused. For example, with lRefreshTime 10000, a call at 15000 is refused and one at
			// 15001 is allowed. A value of 0 means no refresh has happened yet, so it is always
			// allowed.
			if (current - lRefreshTime <= 5000) // 5sec 
			{
				bAllow = false;
			}
		}

		return bAllow;
	}

	public void notificationAlarm(String title, String msg, String type){

		if(TextUtils.isEmpty(title) || TextUtils.isEmpty(msg))return;

		Log.d(TAG, "handleMessage notificationAlarm title : " + title + "/ msg:" + msg + "/ type :" + type);

		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE); 

		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, 
				new Intent(this, BaseActivity.class), PendingIntent.FLAG_UPDATE_CURRENT); 

		Notification.Builder mBuilder = new Notification.Builder(this);
		mBuilder.setSmallIcon(R.drawable.icon);
		mBuilder.setTicker(title);
		mBuilder.setWhen(System.currentTimeMillis());
		this.saveNotiCount();
		int notiCount = this.getNotiCount();
		mBuilder.setNumber(notiCount);
		mBuilder.setContentTitle(title);
		mBuilder.setContentText(msg);
		mBuilder.setDefaults(Notification.DEFAULT_VIBRATE|Notification.DEFAULT_SOUND);
		mBuilder.setContentIntent(pendingIntent);
		mBuilder.setAutoCancel(true);
		mBuilder.setPriority(Notification.PRIORITY_MAX);

		//Intro로 이동하는 STACK를 생성
		Intent resultIntent = new Intent(this, Intro.class);
		resultIntent.putExtra("notificationId", C.NOTIFICATION_ID);
		// Set when the notification is built, not when it is tapped.
		UiHelper.bFavoriteDirectCall = true;

		TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
		stackBuilder.addParentStack(MainActivity.class);
		stackBuilder.addNextIntent(resultIntent);
		// FLAG_ONE_SHOT lets this PendingIntent fire once. The back stack is MainActivity's
		// parents, then Intro. This content intent is set after the one at 1257, and the later
		// call is the one the notification uses.
		PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_ONE_SHOT);
		mBuilder.setContentIntent(resultPendingIntent);		

		// A fixed id, so each new alarm replaces the previous notification instead of adding one.
		// The count is shown through setNumber.
		nm.notify(C.NOTIFICATION_ID, mBuilder.build());


	}

	private void saveNotiCount()
	{
		SharedPreferences pref = getSharedPreferences("TAPZIN_PREF", MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		// Writes this instance's own running counter, not the stored value plus one. The field
		// starts at zero in every new activity, so each instance counts from 1 again.
		edit.putInt("NOTI_COUNT", ++this.numNotiCount);
		edit.commit();
	}

	public int getNotiCount()
	{
		SharedPreferences pref = getSharedPreferences("TAPZIN_PREF", MODE_PRIVATE);

		int mNotiCount = pref.getInt("NOTI_COUNT", 0);
		return mNotiCount;
	}

	public void initNotiCount()
	{
		SharedPreferences pref = getSharedPreferences("TAPZIN_PREF", MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putInt("NOTI_COUNT", 0);
		edit.commit();
		// Only the stored value is reset. The numNotiCount field keeps its value, so the next
		// saveNotiCount continues from it.
		Log.d(TAG ,"get noti count :" + pref.getInt("NOTI_COUNT", 0));
	}
}
