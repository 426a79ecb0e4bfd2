/*
 * Application object that holds app-wide setup, the account stored in the TAPZIN_PREF shared
 * preferences, and UI helpers shared across activities. initTapzin performs the setup in a fixed
 * order: it initialises TapzinHelper, FileUtil and UiHelper, caches the screen size, maps the
 * locale's country to a language code, opens the databases, reads the account with
 * loadUserAccount, and initialises TOSData once. The account methods copy values between
 * UiHelper's static fields, which act as the in-memory copy, and the preferences, which act as the
 * stored copy. One Toast, one ProgressDialog and one AlertDialog are kept in fields and reused
 * across calls.
 */
package com.solletia.tapzinp;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Toast;

import com.solletia.common.TapzinHelper;
import com.solletia.common.UiHelper;
import com.solletia.constants.C;
import com.solletia.constants.Log;
import com.solletia.data.TOSData;
import com.solletia.utils.FileUtil;

import java.util.List;

public class TapzinApps extends Application
{
	private static final String TAG = "TapzinApps";
	private Toast mToast = null;
	private ProgressDialog mProgressDialog = null;
	private AlertDialog alertDialog = null;

	public TapzinApps() {
		super();
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * Tapzin Application 을 초기화 한다
	 * 
	 * @param ctx
	 */
	public void initTapzin(Context ctx) {
		TapzinHelper.init(ctx);
		// The screen size is read once, when initTapzin runs. Nothing in this class updates it
		// later, for example after a rotation.
		TapzinHelper.iCacheViewWidth = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
		TapzinHelper.iCacheViewHeight = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();

		FileUtil.setAppFileDir(ctx);
		UiHelper.init(ctx);
		String sCountry = getResources().getConfiguration().locale.getCountry();
		
		// The country, not the language, chooses sLang. KR, JP and CN map to themselves, TW maps
		// to CN, and any other country, including an empty one, gets EN.
		if (sCountry.equalsIgnoreCase("KR")) {
			UiHelper.sLang = "KR";
		} else if (sCountry.equalsIgnoreCase("JP")) {
			UiHelper.sLang = "JP";
		} else if (sCountry.equalsIgnoreCase("CN")) {
			UiHelper.sLang = "CN";
		} else if (sCountry.equalsIgnoreCase("TW")) {
			//대만
			UiHelper.sLang = "CN";
		} else {
			UiHelper.sLang = "EN";
		}

		// The databases open after the helpers are initialised and before the account is loaded.
		// TOSData is initialised only while its bInit flag is false.
		TapzinHelper.initDB(ctx);
		UiHelper.initDB(ctx);
		
		loadUserAccount();
		if(!TOSData.bInit){
			TOSData.initialize(this);
		}
		
	}
	
	/**
	 * 사용자 계정 정보
	 * Login 한적이 있는지 판단
	 */
	public int loadUserAccount(){
		// Mode 0 is MODE_PRIVATE. A missing key reads as an empty string or false.
		SharedPreferences pref = getSharedPreferences("TAPZIN_PREF", 0);
		UiHelper.sEmail  = pref.getString("Email", "");
		UiHelper.sPasswd = pref.getString("Passwd", "");
		UiHelper.sSecKey = pref.getString("yekm", "");
		UiHelper.isLogin = pref.getBoolean("isLogin", false);
		UiHelper.sFirstName = pref.getString("sFirstName", "");
		UiHelper.sLastName = pref.getString("sLastName", "");
		
		Log.d(TAG, "===============================================");
		Log.d(TAG, "[loadUserAccount]");
		Log.d(TAG, "[sEmail]:" + UiHelper.sEmail);
		// The password and the secret key are logged only as **** or as empty.
		Log.d(TAG, "[sPasswd]:" + (UiHelper.isEmpty(UiHelper.sPasswd) ? "" : "****"));
		Log.d(TAG, "[sSecKey]:" + (UiHelper.isEmpty(UiHelper.sSecKey) ? "" : "****"));
		Log.d(TAG, "[isLogin]:" + UiHelper.isLogin);
		Log.d(TAG, "[sFirstName]:" + UiHelper.sFirstName);
		Log.d(TAG, "[sLastName]:" + UiHelper.sLastName);
		Log.d(TAG, "===============================================");
		
		// An empty email or isLogin set to false gives USER_LOGOUT. Otherwise the result is
		// USER_LOGIN if UiHelper.sSessionId is already non-empty, and USER_INVALID_SESSION if it
		// is not. sSessionId is not read from preferences here, so it only counts if it was set
		// earlier in the process.
		if(UiHelper.isEmpty(UiHelper.sEmail) || UiHelper.isLogin == false){	
			UiHelper.iLoginType = C.USER_LOGOUT;
		}else{
			//login 적이 있는 상황
			if(!UiHelper.isEmpty(UiHelper.sSessionId)) {
				UiHelper.iLoginType = C.USER_LOGIN;
			} else {
				UiHelper.iLoginType = C.USER_INVALID_SESSION;
			}
		}
		
		Log.d(TAG, "[loadUserAccount] UiHelper.iLoginType: " + UiHelper.iLoginType);
		return UiHelper.iLoginType;
	}
	

	/**
	 * Writes only the two name fields. commit writes synchronously.
	 */
	public void saveUserInfo(){
		SharedPreferences pref = getSharedPreferences("TAPZIN_PREF", 0);
		SharedPreferences.Editor edit = pref.edit();
		edit.putString("sFirstName", UiHelper.sFirstName);
		edit.putString("sLastName",  UiHelper.sLastName);
		edit.commit();
	}
	
	/**
	 * Stores every field that loadUserAccount reads, taking the current UiHelper values.
	 */
	public void saveUserAccount(){
		SharedPreferences pref = getSharedPreferences("TAPZIN_PREF", 0);
		SharedPreferences.Editor edit = pref.edit();
		edit.putBoolean("isLogin", UiHelper.isLogin);
		edit.putString("Email", UiHelper.sEmail);
		edit.putString("Passwd", UiHelper.sPasswd);
		edit.putString("yekm", UiHelper.sSecKey);
		edit.putString("sFirstName", UiHelper.sFirstName);
		edit.putString("sLastName",  UiHelper.sLastName);
		edit.commit();
		
		Log.d(TAG, "===============================================");
		Log.d(TAG, "[saveUserAccount]");
		Log.d(TAG, "[isLogin]:" + UiHelper.isLogin);
		Log.d(TAG, "[Email]:" + UiHelper.sEmail);
		Log.d(TAG, "[Passwd]:" + (UiHelper.isEmpty(UiHelper.sPasswd) ? "" : "****"));
		Log.d(TAG, "[yekm]:" + (UiHelper.isEmpty(UiHelper.sSecKey) ? "" : "****"));
		Log.d(TAG, "[sFirstName]:" + UiHelper.sFirstName);
		Log.d(TAG, "[sLastName]:" + UiHelper.sLastName);
		Log.d(TAG, "===============================================");
	} 
	
	/**
	 * Resets the stored account to the same defaults that loadUserAccount uses for missing keys.
	 * UiHelper's in-memory fields are left unchanged.
	 */
	public void initUserAccount(){
		SharedPreferences pref = getSharedPreferences("TAPZIN_PREF", 0);
		SharedPreferences.Editor edit = pref.edit();
		edit.putBoolean("isLogin", false);
		edit.putString("Email", "");
		edit.putString("Passwd", "");
		edit.putString("yekm", "");
		edit.putString("sFirstName", "");
		edit.putString("sLastName", "");
		edit.commit();
	} 
	
	
	
	/**
	 * Sets both the stored flag and UiHelper.bHomeBoyMember. getHomeBoyMember later reads the
	 * stored flag back into UiHelper.
	 */
	public void saveHomeBoyMember(){
		SharedPreferences pref = getSharedPreferences("TAPZIN_PREF", 0);
		SharedPreferences.Editor edit = pref.edit();
		edit.putBoolean("bHomeBoyMember", true);
		edit.commit();
		UiHelper.bHomeBoyMember = true;
		Log.e(TAG, "saveHomeBoyMember :" + pref.getBoolean("bHomeBoyMember", false));
	}
	
	public void saveCloseHomeBoyMember(){
		SharedPreferences pref = getSharedPreferences("TAPZIN_PREF", 0);
		SharedPreferences.Editor edit = pref.edit();
		edit.putBoolean("bHomeBoyMember", false);
		edit.commit();
		UiHelper.bHomeBoyMember =  false;
	}
	
	public void saveEmailPreferences(){
		SharedPreferences pref = getSharedPreferences("TAPZIN_PREF", 0);
		SharedPreferences.Editor edit = pref.edit();
		edit.putString("Email", UiHelper.sEmail);
		edit.commit();
		Log.e(TAG, "saveEmailPreferences :" + pref.getString("Email",""));
		
	}
	
	/**
	 * Preference Email 정보가 있는지 판단
	 * @return 이메일 정보 존재 여부
	 */
	public boolean getEmailPreferences(){
		// When a non-empty email is stored, this copies it into UiHelper.sEmail and returns true.
		// Otherwise it sets sEmail to an empty string and returns false.
		SharedPreferences pref = getSharedPreferences("TAPZIN_PREF", 0);
		String getEmail = pref.getString("Email", "");
		Log.d(TAG, "[Email]:" + getEmail);
		
		boolean bResult = false;
		
		if(UiHelper.isEmpty(getEmail)){
			UiHelper.sEmail =  "";
		}else{
			UiHelper.sEmail =  getEmail;
			bResult = true;
		}
		return bResult;
	}
	
	public void savePasswordPreference(){
		SharedPreferences pref = getSharedPreferences("TAPZIN_PREF", 0);
		SharedPreferences.Editor edit = pref.edit();
		edit.putString("Passwd", UiHelper.sPasswd);
		edit.commit();
	}
	
	public void getHomeBoyMember(){
		SharedPreferences pref = getSharedPreferences("TAPZIN_PREF", 0);
		UiHelper.bHomeBoyMember  = pref.getBoolean("bHomeBoyMember", false);
		Log.d(TAG, "[getHomeBoyMember] bHomeBoyMember:" + UiHelper.bHomeBoyMember);
	}
	
	public void saveDownloadInfo(){
		SharedPreferences pref = getSharedPreferences("TAPZIN_PREF", 0);
		SharedPreferences.Editor edit = pref.edit();
		// Only ever stores true. Nothing in this class sets the flag back to false.
		edit.putBoolean("bLTEDownload", true);
		edit.commit();
		Log.e(TAG, "bLTEDownload :" + pref.getBoolean("bLTEDownload", false));
	}
	
	public boolean getDownloadInfo(){
		SharedPreferences pref = getSharedPreferences("TAPZIN_PREF", 0);
		boolean bLTEDownload  = pref.getBoolean("bLTEDownload", false);
		return bLTEDownload;
	}
	
	/**
	 * 팝업 메시지
	 * @param ctx
	 * @param msg
	 * @param mFlag true=LENGTH_SHORT / false=LENGTH_LONG
	 */
	public void displayToast(Context ctx, String msg, boolean mFlag) {
		// The duration applies only when the shared Toast is first created. Later calls replace
		// the text but keep the first duration and whatever gravity a positioned call set last.
		int mDuration = Toast.LENGTH_LONG;
		if(mFlag){
			mDuration = Toast.LENGTH_SHORT;
		}
		
		if (mToast == null) {
			mToast = Toast.makeText(ctx, msg, mDuration);
		} else {
			mToast.setText(msg);
		}
		mToast.show();
	}
	
	public void displayToastUserPosition(Context ctx, String msg, int iMarginX, int iMarginY) {
		int mDuration = Toast.LENGTH_SHORT;
		
		if (mToast == null) {
			mToast = Toast.makeText(ctx, msg, mDuration);
		} else {
			mToast.setText(msg);
		}
		// Anchors the toast at the top right with the given offsets. Because the Toast is shared,
		// later displayToast calls keep this position.
		mToast.setGravity(Gravity.TOP | Gravity.RIGHT, iMarginX, iMarginY);
		mToast.show();
	}
	
	public void displayToastNormalPosition(Context ctx, String msg, boolean mFlag) {
		int mDuration = Toast.LENGTH_LONG;
		if(mFlag){
			mDuration = Toast.LENGTH_SHORT;
		}

		if (mToast == null) {
			mToast = Toast.makeText(ctx, msg, mDuration);
		} else {
			mToast.setText(msg);
		}
		mToast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 100);
		mToast.show();
	}
	
	
	public void showProgressDialog(Activity activity){
		// A new dialog with the waiting message is built only when none is showing. While one is
		// showing, the call changes nothing.
		if(mProgressDialog == null || !mProgressDialog.isShowing()){
			mProgressDialog = new ProgressDialog(activity, AlertDialog.THEME_HOLO_LIGHT);
			mProgressDialog.setMessage(getResources().getString(R.string.MSG_WAITING));
			mProgressDialog.show();
		}else{
			if(mProgressDialog.isShowing() != true){
				mProgressDialog.show();
			}
		}
	}
	
	public void showProgressDialogWithMessage(Activity activity, String msg) {

		if (mProgressDialog == null || !mProgressDialog.isShowing()) {
			// Follows the same rule, but uses the given message and DialogTheme and ignores
			// touches outside the dialog. A new message passed while a dialog is showing is not
			// applied.
			mProgressDialog = new ProgressDialog(activity, R.style.DialogTheme);
			mProgressDialog.setMessage(msg);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.show();
		}else{
			if(mProgressDialog.isShowing() != true){
				mProgressDialog.show();
			}
		}
	}
	
	public void hideProgressDialog(){
		// The reference is dropped after dismissing so the next show call builds a dialog for the
		// activity it is given.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}
	
	public void alertDialog(Activity activity, String sDialogTitle, String sMessage) {
		// A new dialog is built only when none is showing; otherwise the open dialog takes the new
		// title and message. Pressing OK clears the reference so the next call builds a new one.
		if(alertDialog == null || !alertDialog.isShowing()){
			AlertDialog.Builder builder  = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT);
			builder.setPositiveButton(getResources().getString(R.string.LABEL_DLG_OK), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					alertDialog = null;
				}
			});
			alertDialog = builder.create();
		}
		alertDialog.setTitle(sDialogTitle);
		alertDialog.setMessage(sMessage);
		alertDialog.show();
	}

	public boolean isTopDownload() {
		ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		// Checks the top activity of the most recent task. getShortClassName returns a name
		// starting with a dot when the class is in the app's package, so substring(1) removes the
		// dot before the name is compared with DownloadActivity, ignoring case.
		List<ActivityManager.RunningTaskInfo> info = manager.getRunningTasks(1);
		ComponentName cn = info.get(0).topActivity;
		String activityName = cn.getShortClassName().substring(1);
		String className = "DownloadActivity";
		if(activityName.trim().equalsIgnoreCase(className)) return true;
		return false;
	}
}
