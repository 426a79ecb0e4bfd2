/*
 * Shared application state and helpers kept in static fields, with a lazily created singleton that
 * holds only the database handle. Login, session, language and device flags set here are read
 * elsewhere and reset together by exitTapzin, which also stops the background threads and web
 * services. Statistics calls queue work on a stats thread and, for pages, tags, banners and ads,
 * also send a Google Analytics event through the tracker that initTracker must create first. Image
 * loading goes through one worker thread guarded by a ReentrantLock created in init. The rest
 * parses JSON defensively, classifies screen sizes, compares version strings and builds the
 * request header.
 */
package com.solletia.common;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.solletia.constants.C;
import com.solletia.constants.Log;
import com.solletia.data.BookInfo;
import com.solletia.data.ImageTaskInfo;
import com.solletia.data.TOSData;
import com.solletia.data.TapzinDB;
import com.solletia.http.JSONWebService;
import com.solletia.http.WebService2;
import com.solletia.tapzinp.R;
import com.solletia.utils.CryptoUtil;
import com.solletia.utils.FileUtil;
import com.solletia.utils.MathUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 개발 공통에 사용되는 Helper 클래스 : Singleton */
public class UiHelper {
	private static final String TAG = "Tapzin";
	
	/**
	 * Created lazily by init, get, setDB or getDB, and set back to null by exitTapzin;
	 * isTapzinMember and exitTapzin test it to tell whether the app is initialised.
	 */
	private static UiHelper instance;
	
	public static int iLoginType = C.USER_LOGOUT;
	/**
	 * Rolling interval in milliseconds; setRollingTime takes seconds and multiplies by 1000, so
	 * the default here is 7 seconds.
	 */
	public static int iRollingTime = 7 * 1000;
	public static boolean isLogin = false;
	public static String sVersion = "";
	public static String sLastName = "";
	public static String sEmail = "";
	public static String sFirstName = "";
	public static String sSessionId = "";
	public static String sPasswd = "";
	public static String sSecKey = "";
	public static String sHomeBoyNumber = "";
	
	public static String SCurrentMNC = "no";
	public static int isC2DM = 0;
	public static int isGCM = 0;
	public static String sGCMToken = "";
	public static String sC2DMToken = "";
	/**
	 * Two-letter code sent in the X header; init and getXHeader derive it from the device locale.
	 */
	public static String sLang = "KR";
	
	/**
	 * Last date picked in showDatePickerDig: year, then month and day each padded to two digits;
	 * it is reused to open the picker on that date the next time.
	 */
	private static String[] arrDate = new String[3];

	public static GoogleAnalytics gaInstance = null;
	public static Tracker tracker = null;
	public static boolean bTapzinNoti = false;
	public static boolean bAppUpdateNoti = false;
	public static boolean bInit = false;
	public static boolean bTablet = false;
	public static boolean bXHighTablet = false;
	public static boolean bNetConnected = false;
	public static boolean bCheckEmergency = false;
	public static boolean bPopupEmergency = false;
	public static boolean bEventDirectCall = false;
	public static boolean bDepositeDelete = false;
	public static boolean bFavoriteRefresh = false;
	public static boolean bHomeBoyMember = false;
	public static boolean bSoundMute = true;
	public static boolean bFavoriteDirectCall = false;
	public static boolean bFBAutoLogin = false;

	/**
	 * Maps a download URL to its local path; an entry counts as present only while its value is
	 * non-null.
	 */
	private static HashMap<String, String> arrDownloadTask = new HashMap<String, String>();
	private static WebService2 webService2;
	private static JSONWebService jsonWebService;
	private TapzinDB db;
	private static ImageLoadingThread imageThread;
	private static StatThread statThread;
	/**
	 * Created in init, so before init runs the image thread methods skip locking entirely.
	 */
	private static ReentrantLock lock;
	/**
	 * Activity names in the order they were added; the last entry is treated as the current
	 * activity.
	 */
	private static ArrayList<String> arrActivity = new ArrayList<String>();
	public static PdfViewerActivity activityViewer = null;

	// Debug Data
	public static ArrayList<String> arrReqDebug = new ArrayList<String>();
	public static ArrayList<String> arrUploadImage = new ArrayList<String>();

	/**
	 * Builds a line such as "[time type ] : CMD=cmd/ info", leaving out the CMD or info part when
	 * it is null or blank, then keeps it in memory and appends it with CRLF to the file log.
	 */
	public static void addDebug(String sType, String sCmd, String sInfo) {
		if (arrReqDebug == null) {
			arrReqDebug = new ArrayList<String>();
		}
		String sDebug = "[" + MathUtils.getTime() + " " + sType + " ] : ";
		if (!UiHelper.isEmpty(sCmd)) {
			sDebug += "CMD=" + sCmd;
		}
		if (!UiHelper.isEmpty(sInfo)) {
			sDebug += "/ " + sInfo;
		}

		if (arrReqDebug != null) {
			arrReqDebug.add(sDebug);
		}
		FileUtil.writeLog(sDebug + String.valueOf("\r\n"));
	}

	/**
	 * Joins every kept debug line with a newline; returns "" when the list is null or empty.
	 */
	public static String getDebug() {
		String sData = "";
		if (arrReqDebug == null) {
			sData = "";
		} else {
			int iCnt = arrReqDebug.size();
			for (int i = 0; i < iCnt; i++) {
				String sDebug = arrReqDebug.get(i);
				sData += sDebug + "\n";
			}
		}
		return sData;
	}

	public static void clearDebug() {
	}

	/**
	 * Must run before the image thread methods, because it creates the lock they use. Any language
	 * other than Korean, English, Chinese or Japanese leaves sLang at its previous value, which is
	 * "KR" on a fresh start.
	 */
	public static void init(Context context){
		if (instance == null) {
			instance = new UiHelper();
		}
		bInit = true;
		// A new lock replaces any earlier one on each call, so calling init while an image thread
		// method holds the old lock would let the two overlap.
		lock = new ReentrantLock();
		clearDebug();
		
		Locale locale = context.getResources().getConfiguration().locale; 
		String langueages = locale.getLanguage();
		Log.e("langueages",langueages);
		Log.e("langueages",langueages);
		Log.e("langueages",langueages);
		Log.e("langueages",langueages);
		Log.e("langueages",langueages);
		Log.e("langueages",langueages);
		Log.e("langueages",langueages);
		Log.e("langueages",langueages);
		Log.e("langueages",langueages);
		if("ko".equals(langueages))
			sLang = "KR";
		else if("en".equals(langueages))
			sLang = "EN";
		else if("zh".equals(langueages))
			sLang = "CN";
		else if("ja".equals(langueages))
			sLang = "JP";
	}
	private UiHelper() {
	}
	/**
	 * Only the database handle lives on the instance; every other member is static and works
	 * without it.
	 */
	public static UiHelper get() {
		if (instance == null) {
			instance = new UiHelper();
		}
		return instance;
	}

	/**
	 * Starts a new stats thread when none exists or the previous one has finished, since a
	 * finished thread cannot be started again.
	 */
	public static void startStatThread(Context context) {
		if (statThread == null || statThread.isAlive()==false) {
			statThread = new StatThread(context);
			statThread.setAlive(true);
			statThread.start();
		}
	}

	/**
	 * Clears the field after stopping so the next start call builds a fresh thread.
	 */
	public static void stopStatThread() {
		if (statThread != null) {
			statThread.setAlive(false);
			statThread.destroy();
			statThread = null;
		}
	}
	
	/**
	 * Starts the stats thread if needed, then, only when the network flag is set, tells the thread
	 * it is connected so it can act on that state.
	 */
	public static void sendOldStat(Context context){
		startStatThread(context);
		if(statThread != null){
			if(UiHelper.bNetConnected){
				statThread.changeConnectivity(bNetConnected);
			}
		}
	}

	/** 매거진 통계를 전송한다. */
	public static void addBookStat(Context context, String mgzid, String bookid) {
		// A stats thread that is still referenced but has finished is not replaced here; only a
		// null field leads to startStatThread.
		if (statThread == null) {
			startStatThread(context);
		}
		statThread.addBookStat(mgzid, bookid);
	}

	/** 페이지 통계를 전송한다. */
	public static void addPageStat(Context context, String mgzid,
			String bookid, String pageName, int pageNo, String sMgzName, String sHoName) {
		if (statThread == null) {
			startStatThread(context);
		}
		statThread.addPageStat(mgzid, bookid, pageName, pageNo);

		// GA 태그 적용
		String sCategory = sMgzName+"_"+mgzid;
		String sAction = sHoName+"_"+bookid;
		final int iIdx = 3;
		String sLabel = pageName;
		UiHelper.trackEvent((Activity)context, "pageview", sCategory, sAction, iIdx,sLabel);
	}

	/** 태그 통계를 전송한다. */
	public static void addTagStat(Context context, String mgzid, String bookid,
			String pageName, int pageNo, String tagName, String sMgzName, String sHoName) {
		if (statThread == null) {
			startStatThread(context);
		}
		statThread.addTagStat(mgzid, bookid, pageName, pageNo, tagName);
		
		// GA 태그 적용
		String sCategory = sMgzName+"_"+mgzid;
		String sAction = sHoName+"_"+bookid;
		final int iIdx = 4;
		String sLabel = tagName;
		UiHelper.trackEvent((Activity)context, "tag", sCategory, sAction, iIdx,sLabel);
	}

	/** 배너 통계를 전송한다. */
	public static void addBnrStat(Context context, String id, String name, int vcnt,
			int ccnt) {
		if (UiHelper.isEmpty(id)) {
			return;
		}
		if (statThread == null) {
			startStatThread(context);
		}
		statThread.addBnrStat(id, vcnt, ccnt);
		
		// GA 태그 적용
		String s;
		// Example: id "7" with an empty name gives label "bannerid=7".
		if(UiHelper.isEmpty(name) )
			s = "bannerid="+id;
		else
			s = name;
		if(vcnt > 0){
			UiHelper.trackEvent((Activity)context, "banner", s,"view", vcnt);
		}
		if(ccnt > 0){
			UiHelper.trackEvent((Activity)context, "banner", s,"click", ccnt);
		}
	}
	
	
	/** 광고 통계를 전송한다. */
	public static void addAdStat(Context context,String name, String id, String mid, int vcnt,
			int ccnt) {
		if (statThread == null) {
			startStatThread(context);
		}
		statThread.addAdStat(id, mid, vcnt, ccnt);

		// GA 태그 적용
		if(vcnt > 0){
			UiHelper.trackEvent((Activity)context, "downloadbanner", name,"view", vcnt);
		}
		if(ccnt > 0){
			UiHelper.trackEvent((Activity)context, "downloadbanner", name,"click", ccnt);
		}
	}

	/**
	 * Does nothing when no stats thread exists; the state is not stored for a thread started
	 * later.
	 */
	public static void changeConnectivity(boolean bConnected) {
		if (statThread != null) {
			statThread.changeConnectivity(bConnected);
		}
	}


	public static void setDB(TapzinDB database) {
		if (instance == null) {
			instance = new UiHelper();
		}
		instance.db = database;
	}

	public static TapzinDB getDB() {
		if (instance == null) {
			instance = new UiHelper();
		}
		return instance.db;
	}

	/**
	 * Opens the database once; a failure while constructing it is swallowed, leaving getDB
	 * returning null.
	 */
	public static void initDB(Context context) {
		try {
			if (getDB() == null) {
				UiHelper.setDB(new TapzinDB(context));
			}

		} catch (Exception e) {
		}
	}

	/**
	 * Lazily creates the shared service; stopWebService destroys it and clears the field so the
	 * next call builds a new one.
	 */
	public static JSONWebService getJSONWebService() {
		if (jsonWebService == null) {
			jsonWebService = new JSONWebService();
		}
		return jsonWebService;
	}

	public static WebService2 getWebService2() {
		if (webService2 == null) {
			webService2 = new WebService2();
		}
		return webService2;
	}
	
	public static void stopWebService() {
		if (jsonWebService != null) {
			jsonWebService.destroy();
			jsonWebService = null;
		}
	}

	public static void stopWebService2() {
		if (webService2 != null) {
			webService2.destroy();
			webService2 = null;
		}
	}

	/**
	 * Stores the server's version string that checkAppUpdate and checkForced compare with the
	 * installed version; null becomes "".
	 */
	public static void setVersion(String sVer) {
		if (sVer == null) {
			sVer = "";
		}
		sVersion = sVer;
	}

	/** 기본 롤링 시간을 설정한다(초). */
	public static void setRollingTime(int iTime) {
		if (iTime > 0) {
			iRollingTime = iTime * 1000;
		}
	}

	public static int getRollingTime() {
		return iRollingTime;
	}

	public static void setEmail(String email) {
		sEmail = email;
	}
	
	/**
	 * Joins last and first name with no separator, e.g. "Kim" and "Minsu" give "KimMinsu".
	 */
	public static String getName(){
		return sLastName+sFirstName;
	}

	/** 비밀번호를 설정한다. */
	public static void setPasswd(String passwd) {
		sPasswd = passwd;
	}

	public static void setSessionId(String sId) {
		if (sId == null) {
			sId = "";
		}
		sSessionId = sId;
	}

	/**
	 * Shows a date dialog and writes the chosen date into the button as the birthday label
	 * followed by "yyyy-MM-dd".
	 */
	public static void showDatePickerDig(Activity activity, final Button btn) {

		final Activity myActivity = activity;
		Calendar cal =  Calendar.getInstance();
		int bYear = cal.get(Calendar.YEAR);
		int bMon = cal.get(Calendar.MONTH);
		int bDay = cal.get(Calendar.DAY_OF_MONTH);
		
		// The picker reports a zero-based month, so 1 is added; month and day below 10 get a
		// leading zero, e.g. year 1990, month 2, day 5 becomes "1990-03-05".
		DatePickerDialog.OnDateSetListener digDatePicker = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				arrDate[0] = String.valueOf(year);
				arrDate[1] = String.valueOf(monthOfYear + 1);
				if(arrDate[1].length() <= 1){
					arrDate[1] = "0"+(monthOfYear+1);
				}
				arrDate[2] = String.valueOf(dayOfMonth);
				if(arrDate[2].length() <= 1){
					arrDate[2] = "0"+(dayOfMonth);
				}
				String sLabel = myActivity.getResources().getString(R.string.LABEL_BIRTHDAY);
				btn.setText(sLabel+" : " +arrDate[0] + "-" + arrDate[1] + "-" + arrDate[2]);
			}
		};

		DatePickerDialog alert;
		// A button text of four characters or fewer is taken to mean no date has been shown yet,
		// so the dialog opens on today. Longer text reopens on the date stored in arrDate, which
		// therefore must have been filled by an earlier pick in this process.
		if (btn.length() <= 4) {
			alert = new DatePickerDialog(myActivity, digDatePicker, bYear, bMon, bDay);
		} else {
			// The stored month is one-based, so 1 is taken off before handing it back to the
			// picker.
			alert = new DatePickerDialog(myActivity, digDatePicker, Integer.parseInt(arrDate[0]), Integer.parseInt(arrDate[1]) - 1, Integer.parseInt(arrDate[2]));
		}
		alert.show();
	}

	public static boolean isEmailString(String email) {
		boolean bRet = false;
		boolean bAt = false;
		boolean bDot = false;
		for (int i = 0; i < email.length(); i++) {
			String sChar = email.substring(i, i + 1);
			if ((i == 0 && sChar.equals("@")) || i == (email.length() - 1) && sChar.equals(".")
					|| i == (email.length() - 1) && sChar.equals("@")) {
				return bRet;
			}

			if (bAt) {
				if (sChar.equals("@")) {
					return bRet;
				} else {
					if (sChar.equals(".")) {
						bDot = true;
					}
				}
			} else {
				if (sChar.equals("@")) {
					bAt = true;
				}
			}
		}

		if (bAt == true && bDot == true) {
			bRet = true;
		} else {
			bRet = false;
		}
		return bRet;
	}

	/**
	 * Turns null and the literal text "null" in any case into "", as server values may carry that
	 * word.
	 */
	public static String checkEmpty(String sText) {
		if (sText == null) {
			return "";
		}
		if (sText.equalsIgnoreCase("null")) {
			return "";
		}
		return sText;
	}
	public static JSONObject getJSONObject_jycha(String sJSONResult) {
		JSONObject objRet = null;
		try {
			if (UiHelper.isEmpty(sJSONResult)) {
				return objRet;
			}
			objRet = new JSONObject(sJSONResult);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
		}
		return objRet;
	}
	
	
	/**
	 * Returns null instead of throwing for null, empty or whitespace-only input, for the literal
	 * "error" in any case, and for text that does not parse as a JSON object.
	 */
	public static JSONObject getJSONObject(String sJSONResult) {
		JSONObject objRet = null;
		try {
			if (TextUtils.isEmpty(sJSONResult)) {
				return objRet;
			}
			//내용이 없으면 NULL 객체 생성시 Exception 발생하고, 반환되는 값은 None 또는 null
			if (sJSONResult.trim().length() == 0) {
				return objRet;
			}
			if (sJSONResult.equalsIgnoreCase("error")) {
				return objRet;
			}
			objRet = new JSONObject(sJSONResult);
		} catch (JSONException e) {
		} catch (Exception e) {
		}
		return objRet;
	}


	/**
	 * Returns null when the index is out of range or the element is not an object, because the
	 * failed cast is caught by the general handler.
	 */
	public static JSONObject getJSONObject(JSONArray arrObj, int index) {
		JSONObject obj = null;
		try {
			Object objTemp = arrObj.get(index);
			if (objTemp == null) {
				return obj;
			}
			return (JSONObject) objTemp;
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
		}
		return obj;
	}

	/**
	 * Parses the whole text on each call, so calling it once per key re-parses the same string
	 * every time. A missing key, invalid JSON or any failure yields "".
	 */
	public static String getJSONString(String sJSONResult, String sKey) {
		String sVal = "";
		try {
			JSONObject obj = new JSONObject(sJSONResult);
			boolean bHas = obj.has(sKey);
			if (bHas == false) {
				return sVal;
			}
			sVal = obj.getString(sKey);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
		}
		return sVal;
	}
	public static String getJSONString(JSONObject obj, String sKey) {
		String sVal = "";
		try {
			boolean bHas = obj.has(sKey);
			if (bHas == false) {
				return sVal;
			}
			sVal = obj.getString(sKey);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
		}
		return sVal;
	}

	/**
	 * Returns null when the key is absent or its value is not an object; callers can use
	 * isJSONObject first to tell the two apart.
	 */
	public static JSONObject getJSONObject(JSONObject obj, String sKey) {
		JSONObject objRet = null;
		try {
			boolean bHas = obj.has(sKey);
			if (bHas == false) {
				return objRet;
			}
			objRet = obj.getJSONObject(sKey);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
		}
		return objRet;
	}

	/**
	 * Returns null when the key is absent or its value is not an array.
	 */
	public static JSONArray getJSONArray(JSONObject obj, String sKey) {
		JSONArray objRet = null;
		try {
			boolean bHas = obj.has(sKey);
			if (bHas == false) {
				return objRet;
			}
			objRet = obj.getJSONArray(sKey);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
		}
		return objRet;
	}

	/**
	 * True only when the key exists and its value is an object; absent keys, arrays and plain
	 * values give false.
	 */
	public static boolean isJSONObject(JSONObject obj, String sKey) {
		boolean bRet = false;
		try {
			boolean bHas = obj.has(sKey);
			if (bHas == false) {
				return false;
			}
			Object objTemp = obj.get(sKey);
			if (objTemp == null) {
				return false;
			}
			if (objTemp instanceof JSONObject) {
				bRet = true;
			} else {
				bRet = false;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
		}
		return bRet;
	}

	public static boolean isJSONArray(JSONObject obj, String sKey) {
		boolean bRet = false;
		try {
			boolean bHas = obj.has(sKey);
			if (bHas == false) {
				return false;
			}
			Object objTemp = obj.get(sKey);
			if (objTemp == null) {
				return false;
			}
			if (objTemp instanceof JSONArray) {
				bRet = true;
			} else {
				bRet = false;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
		}
		return bRet;
	}
	
	/**
	 * Creates the tracker once and starts a session; later calls do nothing while the tracker
	 * exists. The dispatch period of 120 means queued hits are sent every two minutes.
	 */
	public static void initTracker(Context context){
		if(tracker == null){
			gaInstance = GoogleAnalytics.getInstance(context);
			tracker = gaInstance.getTracker("UA-00000000-0");
			tracker.setStartSession(true);
			GAServiceManager.getInstance().setDispatchPeriod(120);
		}
	}

	/**
	 * Sends an event with the given value. It skips a null or blank category or action, and sends
	 * nothing at all until initTracker has run.
	 */
	public static void trackEvent(Activity activity, String sCategory, String sAction, String sLabel, int value) {
		if(isEmpty(sCategory))
			return;
		if(isEmpty(sAction))
			return;
		if(tracker != null){
			EasyTracker.getInstance().activityStart(activity);
			tracker.sendEvent(sCategory, sAction, sLabel, (long) value);
		}
	}
	
	/**
	 * Also skips a blank label; it sets the given custom dimension before sending, and the event
	 * value is always 1.
	 */
	public static void trackEvent(Activity activity, String sCategory, String sAction, String sLabel, int iDimenIdx, String sDimension) {
		if(isEmpty(sCategory))
			return;
		if(isEmpty(sAction))
			return;
		if (isEmpty(sLabel)){
			return;
		}
		if(tracker != null){
			EasyTracker.getInstance().activityStart(activity);
			tracker.setCustomDimension(iDimenIdx, sDimension);
			tracker.sendEvent(sCategory, sAction, sLabel, 1L);
		}
	}

	/**
	 * Sets gender, age and user type as custom dimensions 1, 2 and 6. Unlike trackEvent it does
	 * not check the tracker, so initTracker must have run first.
	 */
	public static void trackCustomDimension(Activity activity,String sGender, String age, String user){
		EasyTracker.getInstance().activityStart(activity);
		tracker.setCustomDimension(1, sGender);
		tracker.setCustomDimension(2, age);
		tracker.setCustomDimension(6, user);
		
		Log.e("Google_Analytics","Custom] sGender="+sGender+" /age="+age+ " /user="+user); 
	}
	// 앱종료시에 다음의 변수에 대한 초기화
	
	public static void exitTapzin() {
		
		clearDebug();
		Log.e("LOGIN", "@@@@@@   exitTapzin   @@@@@@");
		
		bAppUpdateNoti = false;
		if (instance != null) {
			stopImageThread();
		}
		if (instance != null) {
			stopStatThread();
		}
		if (instance != null) {
			if (tracker != null) {
				tracker.setStartSession(false);
				GAServiceManager.getInstance().dispatch();
				tracker = null;
			}
		}
		// getWebService2 creates a service when none exists, so this branch always runs and the
		// field is always null afterwards.
		WebService2 service2 = getWebService2();
		if (service2 != null) {
			stopWebService2();
		}
		TOSData.destroy();
		FileUtil.getDeleteTemp();
		if (arrDownloadTask != null) {
			arrDownloadTask.clear();
		}
		if (arrActivity != null) {
			arrActivity.clear();
		}
		// Clearing the instance also drops the database handle, so a later getDB returns null
		// until initDB runs again.
		instance = null;

		bInit = false;
		iLoginType = C.USER_LOGOUT;
		isLogin = false;
		sVersion = "";
		sEmail = "";
		sSessionId = "";
		sPasswd = "";
		isC2DM = 0;
		isGCM = 0;
		sC2DMToken = "";
		sGCMToken = "";
		// The language goes back to "KR" until init or getXHeader reads the locale again.
		sLang = "KR";

		bCheckEmergency = false;
		bPopupEmergency = false;
		bAppUpdateNoti = false;
		bTapzinNoti = false;
		bDepositeDelete = false;
		bFavoriteRefresh = false;
	}

	public static int getActivityCount() {
		if (arrActivity == null) {
			return 0;
		}
		return arrActivity.size();
	}

	public static void addActivity(String sActivity) {
		if (arrActivity != null) {
			arrActivity.add(sActivity);
		}
	}

	/**
	 * Removes only the most recently added entry whose name matches, ignoring case, so a name
	 * added twice keeps its earlier entry.
	 */
	public static void removeActivity(String sActivity) {
		if (arrActivity == null) {
			return;
		}
		int iCnt = arrActivity.size();
		for (int i = iCnt - 1; i >= 0; i--) {
			String sName = arrActivity.get(i);
			if (sName.equalsIgnoreCase(sActivity)) {
				arrActivity.remove(i);
				break;
			}
		}
	}

	/**
	 * Returns the name added last, with null or the word "null" turned into "".
	 */
	public static String getCurrentActivity() {
		if (arrActivity == null) {
			return "";
		}
		if (arrActivity.size() == 0) {
			return "";
		}
		String sName = arrActivity.get(arrActivity.size() - 1);
		return checkEmpty(sName);
	}

	/**
	 * Whitespace-only text counts as empty, e.g. "  " returns true.
	 */
	public static boolean isEmpty(String sData) {
		if(sData == null)
			return true;
		if (sData.trim().length() == 0) {
			return true;
		}
		return false;
	}

	/**
	 * Treats large and extra-large screen layouts as tablets and stores the result in bTablet,
	 * which getXHeader and getBannerHeight read. bXHighTablet is only ever set to true here, for
	 * extra-large screens at extra-high density. A non-null context must be an Activity because of
	 * the cast.
	 */
	public static boolean isTablet(Context context) {
		if (context == null) {
			return false;
		}
		Configuration config = context.getResources().getConfiguration();


		boolean bLarge = ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
		boolean bXLarge = ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
		boolean bXHighDensity = false;
		DisplayMetrics metrics = new DisplayMetrics();
		Activity activity = (Activity) context;
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		if (metrics.densityDpi == DisplayMetrics.DENSITY_XHIGH) {
			bXHighDensity = true;
		}
		bTablet = bLarge || bXLarge;

		if (bXLarge && bXHighDensity) {
			bXHighTablet = true;
		}
		return bTablet;
	}
	
	// Normal size
	public static boolean is480_800(Context context) {
		if (context == null) {
			return false;
		}
		Configuration config = context.getResources().getConfiguration();


		boolean bNormal = ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL);
		DisplayMetrics metrics = new DisplayMetrics();
		Activity activity = (Activity) context;
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return bNormal;
	}
	
	public static void printDeviceInfo(Context context){
	}

	/**
	 * True for an extra-large layout at default, medium, high, TV or extra-high density; any other
	 * layout gives false without reading the metrics.
	 */
	public static boolean isTablet2(Context activityContext) {
		boolean xlarge = ((activityContext.getResources().getConfiguration().screenLayout &
		Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
		if (xlarge) {
		    DisplayMetrics metrics = new DisplayMetrics();
		    Activity activity = (Activity) activityContext;
		    activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		    if(metrics.densityDpi == DisplayMetrics.DENSITY_DEFAULT
		            || metrics.densityDpi == DisplayMetrics.DENSITY_HIGH
		            || metrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM
		            || metrics.densityDpi == DisplayMetrics.DENSITY_TV
		            || metrics.densityDpi == DisplayMetrics.DENSITY_XHIGH) {
		        return true;
		    }
		}
		return false;
	}

	/**
	 * Counts a device as a tablet when it reports no phone radio.
	 */
	public static boolean isTablet3(Context context) {
		TelephonyManager manager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		return (manager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE); // No Phone radio.
	}

	/**
	 * Counts a device as a tablet when its natural orientation is landscape: wider than tall at
	 * rotation 0 or 180, or taller than wide at rotation 90 or 270. Example: a 1280x800 display at
	 * rotation 0 returns true.
	 */
	public  static boolean isTablet4(Context context)
    {
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        Log.d(TAG, "isTablet()");

        int w = display.getWidth();
        int h = display.getHeight();

        switch (display.getOrientation())
        {
            case Surface.ROTATION_0:
            case Surface.ROTATION_180:
                if (w > h) {
                    return true;
                }
                break;
            case Surface.ROTATION_90:
            case Surface.ROTATION_270:
                if (w < h) {
                    return true;
                }
                break;
            default:

        }
        return false;
    }
	/** button에 등록될 text를 기반으로 버튼의 길이를 계산한다. */
	public static int getButtonWidth(Context context, Button btn, String sText, String sServiceNames) {
		// Example: with m_gap at 10 px, a visible frame of 720x1280, and service names measuring
		// 300 px, the fixed part is 120 + 20 + 8 = 148, so the minimum menu width is 448 and the
		// margin 272.
		int iCommonGap = context.getResources().getDimensionPixelSize(R.dimen.m_gap);
		Rect rect = new Rect();
		Window win = ((Activity) context).getWindow();
		win.getDecorView().getWindowVisibleDisplayFrame(rect);
		// The shorter side is used so the result does not depend on orientation.
		int screenSize = Math.min(rect.width(), rect.height());

		TextPaint pt = btn.getPaint();
		float fText = pt.measureText(sServiceNames);
		
		int iBgW = 120;
		int iButtonMargin = 8;
		int iServicePaddingTotal = iBgW + (iCommonGap * 2) + iButtonMargin;
		int minBottomMenuWidth = (int) fText+ iServicePaddingTotal;
		int margin = screenSize - minBottomMenuWidth;
		int iPadding = 0;
		
		// A quarter of the spare width becomes extra padding; continuing the example, 272 / 4 =
		// 68. No spare width gives no padding.
		if(margin > 0)
			iPadding = margin /4;
		
		if(iPadding<0)
			iPadding = 0;

		float fMenuText = pt.measureText(sText);
		int iBtnPadding = 30;
		// Continuing the example, a label measuring 80 px gives 80 + 30 + 68 = 178.
		int iRetSize = (int) fMenuText + iBtnPadding + iPadding;
		return iRetSize;
	}

	/**
	 * Text width plus a fixed 50, e.g. 100 px of text gives 150.
	 */
	public static int getButtonWidth2(Context context, Button btn, String sText) {

		TextPaint pt = btn.getPaint();
		float fText = pt.measureText(sText);
		int iBgW = 50;
		int minBottomMenuWidth = (int)fText + iBgW;
		return minBottomMenuWidth;

	}
	
	/**
	 * Depends on bTablet, so isTablet must have run first. Example: a phone width of 1080 gives
	 * 1080 / 1.78, truncated to 606; a tablet width of 1600 gives 1600 / 3.49, truncated to 458.
	 */
	public static int getBannerHeight(int screenSize){
		int bannerH;
		if(UiHelper.bTablet){
			bannerH = (int) ((float)screenSize / 3.49);
		}else{
			bannerH = (int) ((float)screenSize / 1.78);
		}
		return bannerH;
	}

	/**
	 * A second put for the same URL replaces its local path.
	 */
	public static void putDownloadTask(String sUrl, String sLocal) {
		if (arrDownloadTask != null) {
			arrDownloadTask.put(sUrl, sLocal);
		}
	}

	public static boolean isExistDownloadTask(String sUrl) {
		if (arrDownloadTask == null) {
			return false;
		}
		String sData = arrDownloadTask.get(sUrl);
		if (sData == null) {
			return false;
		}
		return true;
	}

	/**
	 * True only when an entry with a non-null path was removed.
	 */
	public static boolean deleteDownloadTask(String sUrl) {
		boolean bRet = false;
		if (arrDownloadTask != null) {
			String sDelKey = arrDownloadTask.remove(sUrl);
			if (sDelKey != null) {
				bRet = true;
			}
		}
		return bRet;
	}
	
	/**
	 * Requires an existing singleton, a non-blank email and session id, and the login flag; after
	 * exitTapzin this is always false.
	 */
	public static boolean isTapzinMember(){
		if (instance == null) {
			return false;
		}
		if (UiHelper.isEmpty(sEmail)) {
			return false;
		}
		if (UiHelper.isEmpty(sSessionId)) {
			return false;
		}
		if (isLogin == false) {
			return false;
		}
		return true;
	}

	/** 서버 버전과 앱 버전을 비교해 업데이트 여부를 확인한다. */
	public static boolean checkAppUpdate(Context context) {
		boolean bRet = false;
		String sServerVersion = sVersion;
		String sAppVersion = "";

		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			sAppVersion = info.versionName;

			Log.d(TAG, "update check sServerVersion:"+sServerVersion);
			Log.d(TAG, "update check sAppVersion:"+sAppVersion);
		} catch (PackageManager.NameNotFoundException e) {
			// ignore
		}
		if ((UiHelper.isEmpty(sAppVersion)==false) && (UiHelper.isEmpty(sServerVersion) == false)) {
			int iRet = compareVersion(sServerVersion, sAppVersion);
			if (iRet > 0) {
				bRet = true;
			}
		}
		return bRet;
	}

	/**
	 * Compares only the first dot-separated number. Example: server "3.0" against app "2.9" gives
	 * true; "2.5" against "2.1" gives false because both majors are 2. A part that is not a number
	 * makes Integer.valueOf throw.
	 */
	public static boolean checkForced(Context context) {
		boolean bRet = false;
		
		String sServerVersion = sVersion;
		String sAppVersion = "";

		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			sAppVersion = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// ignore
		}
		
		StringTokenizer tokenServer = new StringTokenizer(sServerVersion, ".");
		StringTokenizer tokenApp = new StringTokenizer(sAppVersion, ".");

		int iCntServer = tokenServer.countTokens();
		int iCntApp = tokenApp.countTokens();
		
		int iServer = 0;
		int iApp = 0;
		String sTempServer = "";
		String sTempApp = "";
		if(iCntServer > 0 && iCntApp > 0){
			sTempServer = tokenServer.nextToken();
			sTempApp = tokenApp.nextToken();
			if(UiHelper.isEmpty(sTempServer) == false)
				iServer = Integer.valueOf(sTempServer);
			if(UiHelper.isEmpty(sTempApp)== false)
				iApp = Integer.valueOf(sTempApp);
			
			if(iServer == iApp){
				// 다음 확인
			}else if(iServer - iApp >0){
				bRet = true;
				return bRet;
			}
		}
		return bRet;
	}
	
	/**
	 * Walks up to three dot-separated numbers and returns the difference of the first pair that
	 * differs, so a positive result means the server version is higher. Example: "1.4.2" against
	 * "1.4.7" returns 2 - 7 = -5.
	 */
	private static int compareVersion(String sServerVersion, String sAppVersion) {
		StringTokenizer tokenServer = new StringTokenizer(sServerVersion, ".");
		StringTokenizer tokenApp = new StringTokenizer(sAppVersion, ".");

		int iCntServer = tokenServer.countTokens();
		int iCntApp = tokenApp.countTokens();
		
		int iServer = 0;
		int iApp = 0;
		String sTempServer = "";
		String sTempApp = "";
		
		if(iCntServer > 0 && iCntApp > 0){
			sTempServer = tokenServer.nextToken();
			sTempApp = tokenApp.nextToken();
			if(UiHelper.isEmpty(sTempServer) == false)
				iServer = Integer.valueOf(sTempServer);
			if(UiHelper.isEmpty(sTempApp)== false)
				iApp = Integer.valueOf(sTempApp);
			
			if(iServer == iApp){
				// 다음 확인
			}else{
				return iServer - iApp;
			}
		}
		// The part variables are reset before each level so a value from an earlier level is not
		// carried into the next comparison.
		sTempServer = "";
		sTempApp = "";
		iServer = 0;
		iApp = 0;
		if(iCntServer > 1 && iCntApp > 1){
			sTempServer = tokenServer.nextToken();
			sTempApp = tokenApp.nextToken();
			if(UiHelper.isEmpty(sTempServer) == false)
				iServer = Integer.valueOf(sTempServer);
			if(UiHelper.isEmpty(sTempApp)== false)
				iApp = Integer.valueOf(sTempApp);
			
			if(iServer == iApp){
				// 다음 확인
			}else{
				return iServer - iApp;
			}
		}else{
			if(iCntServer > 1){
				sTempServer = tokenServer.nextToken();
			}
			if(UiHelper.isEmpty(sTempServer) == false)
				iServer = Integer.valueOf(sTempServer);
			if(iCntApp > 1){
				sTempApp = tokenApp.nextToken();
			}
			if(iServer == iApp){
			}else{
				return iServer - iApp;
			}
		}
		

		sTempServer = "";
		sTempApp = "";
		iServer = 0;
		iApp = 0;
		if(iCntServer > 2 && iCntApp > 2){
			sTempServer = tokenServer.nextToken();
			sTempApp = tokenApp.nextToken();
			if(UiHelper.isEmpty(sTempServer) == false)
				iServer = Integer.valueOf(sTempServer);
			if(UiHelper.isEmpty(sTempApp)== false)
				iApp = Integer.valueOf(sTempApp);
			
			if(iServer == iApp){
				return 0;
			}else{
				return iServer - iApp;
			}
		}else{
			if(iCntServer > 2){
				sTempServer = tokenServer.nextToken();
			}
			if(UiHelper.isEmpty(sTempServer) == false)
				iServer = Integer.valueOf(sTempServer);
			if(iCntApp > 2){
				sTempApp = tokenApp.nextToken();
			}
			if(iServer == iApp){
				return 0;
			}else{
				return iServer - iApp;
			}
		}
	}

	/**
	 * A finished thread is replaced by a new one, since a Java thread cannot be restarted. The
	 * lock is reentrant, which matters because addLoadingImage calls this while already holding
	 * it.
	 */
	public static void startImageThread(Context context) {
		
		if (lock != null) {
			lock.lock();
		}
		if (imageThread == null || imageThread.isAlive()==false) {
			imageThread = new ImageLoadingThread(context);
			imageThread.setAlive(true);
			imageThread.start();
		}
		
		if (lock != null) {
			lock.unlock();
		}
	}

	/**
	 * Only marks the thread to stop and drops the reference; it does not wait for the thread to
	 * finish.
	 */
	public static void stopImageThread() {
		
		if (lock != null) {
			lock.lock();
		}
		if (imageThread != null) {
			imageThread.setAlive(false);
			imageThread = null;
		}
	
		if (lock != null) {
			lock.unlock();
		}
	}

	/**
	 * Starts the worker if none exists, then queues the image task. The start call inside the
	 * guard handles a thread object that was created but never started.
	 */
	public static void addLoadingImage(Context context, Handler handler,
			String sPageName, ImageTaskInfo info) {
		
		if (lock != null) {
			lock.lock();
		}
		if (imageThread == null) {
			startImageThread(context);
		}
		if (imageThread != null) {
			imageThread.setAlive(true);
			imageThread.addTask(handler, sPageName, info);
			if (imageThread != null && imageThread.isAlive() == false) {
				imageThread.start();
			}
		}
		if (lock != null) {
			lock.unlock();
		}
	}
	
	// X-HEADER 에 정보를 추가한다.
	// 형식 : 1:(언어):1:(앱버전):GS:(AA|AN):(단말ID):(모델명):
	public static String getXHeader(Context context) {
		
		Locale locale = context.getResources().getConfiguration().locale; 
		String langueages = locale.getLanguage();
		Log.e("getXHeader langueages",langueages);
		Log.e("getXHeader langueages",langueages);
		Log.e("getXHeader langueages",langueages);
		Log.e("getXHeader langueages",langueages);
		Log.e("getXHeader langueages",langueages);
		Log.e("getXHeader langueages",langueages);
		Log.e("getXHeader langueages",langueages);
		Log.e("getXHeader langueages",langueages);
		Log.e("getXHeader langueages",langueages);
		// Unlike init, unsupported languages fall back to "KR" here, and the result is also stored
		// in sLang.
		if("ko".equals(langueages))
			sLang = "KR";
		else if("en".equals(langueages))
			sLang = "EN";
		else if("zh".equals(langueages))
			sLang = "CN";
		else if("ja".equals(langueages))
			sLang = "JP";
		else
			sLang = "KR";
		String xHead = "";
		
		// TODO : 수정필요
		//소모품형에 대한 서비스ID
		xHead +="1:";
		//
		xHead += sLang+":";
		//
		xHead += "1:";
		// 앱 버전 (xxyyzz 형식)
		xHead += getAppVersion(context)+":";
		// AA marks a tablet and AN a phone, using bTablet as last set by isTablet.
		if(bTablet) {
			xHead += "GS:AA:";
		}else{
			xHead += "GS:AN:";
		}	
		TelephonyManager mgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String sDeviceId = mgr.getDeviceId();
		// When the telephony id is missing, it falls back to the system serial number read by
		// reflection; if that fails too, the id part is empty.
		if(UiHelper.isEmpty(sDeviceId)){

			String serial = null;

			try {
			     Class<?> c = Class.forName("android.os.SystemProperties");
			     Method get = c.getMethod("get", String.class);
			     serial = (String) get.invoke(c, "ro.serialno");
			}
			catch (Exception ignored)
			{
			}

			if (serial == null)
			     serial = "";
			
			sDeviceId = serial;

		}
		xHead += sDeviceId+":";
		
		//model name
		xHead +=Build.MODEL+":";
		return xHead;
	}
	
	/**
	 * 기능: 업데이트 X-HEADER 전송을 위한 버전 정보 변환
	 * @return : 01.09.00 을 010900 으로 변환해준다. 
	 */
	public static String getAppVersion(Context context){
		String sRet = "";
		
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			String sAppVersion = info.versionName;
			StringTokenizer token = new StringTokenizer(sAppVersion, ".");
			int iCnt = token.countTokens();
			String sTemp;
			int iNo1 = 0;
			int iNo2 = 0;
			int iNo3 = 0;
			if(iCnt > 0){
				sTemp = checkEmpty(token.nextToken());
				if(sTemp.length() > 0){
					iNo1 = Integer.valueOf(sTemp);
				}
			}
			if(iCnt > 1){
				sTemp = checkEmpty(token.nextToken());
				if(sTemp.length() > 0){
					iNo2 = Integer.valueOf(sTemp);
				}
			}
			if(iCnt > 2){
				sTemp = checkEmpty(token.nextToken());
				if(sTemp.length() > 0){
					iNo3 = Integer.valueOf(sTemp);
				}
			}
			sRet = String.format("%02d%02d%02d", iNo1,iNo2,iNo3);
		} catch (PackageManager.NameNotFoundException e) {
			// ignore
		}
		return sRet;
	}
	
	/**
	 * The stored password is decrypted with sSecKey for regular members and returned as stored for
	 * home-boy members; a blank password gives "".
	 */
	public static String getPassword(){
		if(isEmpty(sPasswd))
			return "";
		if(!bHomeBoyMember)
			return CryptoUtil.DeCrypt(sPasswd,sSecKey);
		else
			return sPasswd;
	}
	
	/** 페이스북 발급 토큰을 Preference에 저장한다. */
	public static void saveFacebookToken(Context context, String sUserId, String token){
		if(isEmpty(token))
			return;
		String sKey = sUserId+"_FACEBOOK_TOKEN";
		SharedPreferences sharedPreferences = context.getSharedPreferences("TAPZIN_PREF", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(sKey, token);
		editor.commit();
	}
	
	/** Preference에 저장된 페이스북 발급 토큰을 삭제한다. */
	public static void removeFacebookToken(Context context, String sUserId){
		String sKey = sUserId+"_FACEBOOK_TOKEN";
		SharedPreferences sharedPreferences = context.getSharedPreferences("TAPZIN_PREF", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.remove(sKey);
		editor.commit();
	}
	
	/** preference에 저장된 페이스북 발급 토큰을 읽는다. */
	public static String loadFacebookToken(Context context, String sUserId){
		String sKey = sUserId+"_FACEBOOK_TOKEN";
		SharedPreferences sp = context.getSharedPreferences("TAPZIN_PREF",Context.MODE_PRIVATE);
		String sToken = sp.getString(sKey, "");
		return sToken;
	}

	/**
	 * The first matching rule wins: a downloaded PDF gives 3; a temp file for a free or bought
	 * book gives 2; an unbought paid book gives 5; pending updated contents give 4; anything else
	 * gives 1. Example: no PDF, temp file present, FREEYN "N" and IS_BOUGHT "N" skips the preview
	 * rule and returns 5. FREEYN and IS_BOUGHT must not be null.
	 */
	public static int getDownButtonStatus(BookInfo info) {
		Log.e(TAG, "getDownButtonStatus] bExistPdf="+ info.bExistPdf +"/ bExistTmp="+info.bExistTmp+"/ FREEYN="+info.FREEYN);
		int nStatus = 1;
		// 1: PDF 다운로드
		// 2: PREVIEW
		// 3: PLAY, PDF가 있는경우
		// 4: 업데이트 다운로드 UPDATE
		// 5: 구매 필요
		if(info.bExistPdf){
			nStatus = 3;
		}else if(info.bExistTmp && ( (info.FREEYN.equalsIgnoreCase("N")&& info.IS_BOUGHT.equalsIgnoreCase("Y") || (info.FREEYN.equalsIgnoreCase("Y"))))){
			nStatus = 2;
		}else if(info.FREEYN.equalsIgnoreCase("N") && info.IS_BOUGHT.equalsIgnoreCase("N")){
			nStatus = 5;
		}else if(info.bUpdateContents){
			nStatus = 4;
		}else {
			nStatus = 1;
		}

		return nStatus;
		
	}

}
