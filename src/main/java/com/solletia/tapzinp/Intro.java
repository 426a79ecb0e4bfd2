/*
 * Runs the launch screen: it reads start parameters from a VIEW link or from push-message extras
 * into the inherited sInit* fields, then chains server requests (TOS0103, TOS0101, TOS0201,
 * TOS0001, TOS0301) whose replies all come back through one Handler. The bStepTOS* flags record
 * which replies have arrived or been skipped, so each step knows which request comes next. A 500
 * ms timer scheduled by checkMoveToMain sets bTimeOut and forwards to the next screen even if
 * replies are still pending. Every goTo* method checks and sets bDestroy, so only the first
 * navigation starts an activity, unregisters the receiver and finishes this one. A small
 * SurfaceView also records the device's maximum GL texture size.
 */
package com.solletia.tapzinp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.LinearLayout;

import com.solletia.common.BaseActivity;
import com.solletia.common.PdfViewerActivity;
import com.solletia.common.TapzinHelper;
import com.solletia.common.UiHelper;
import com.solletia.constants.C;
import com.solletia.constants.Log;
import com.solletia.data.CategoryTab;
import com.solletia.data.JSONBean;
import com.solletia.data.TOSData;
import com.solletia.http.TapzinReceiver;

import java.nio.IntBuffer;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL10;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 부가 기능 : GCM 처리, 검색 URL 처리
 * */

@SuppressLint("NewApi")
public class Intro extends BaseActivity implements View.OnTouchListener{
	
	private final String TAG = "Intro";
	
	/**
	 * Root intro view; it swallows touches and hosts the delayed timer posted in checkMoveToMain.
	 */
	private View layoutView;
	/**
	 * Single handler created in initHandler; every request in this class passes it, so all TOS
	 * replies are dispatched in handleMessage.
	 */
	private Handler handler;
	
	/**
	 * Notice URL and size come from the TOS0001 reply and are passed unchanged to MainActivity in
	 * goToMain.
	 */
	private String sNotice = "";
	private String sNoticeWidth = "";		/** 공지 Width */
	private String sNoticeHeight = "";		/** 공지 Height */
	
    /******************* HomeBoy *********************/
	
	private String mPhoneNumber = "";		/** 휴대폰 번호 */
	/**
	 * Set by the 500 ms timer; once true, a later server reply navigates at once instead of
	 * waiting for another timer.
	 */
	private boolean bTimeOut = false;		/** Timer 종료 성공 확인 */
	
	private final String CONNECTIVITY_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";
	/**
	 * Registered in onCreate for connectivity changes and released only through exitActivity.
	 */
	private TapzinReceiver receiver;
	private IntentFilter filter;
	
	/******************** TOS ***********************/
	
	private boolean bStepTOS0201 = false;
	/**
	 * Each flag is set when its reply is handled or the step is skipped; displayHomeInfo and
	 * receiveTOS0201 read them to pick the next request and avoid sending one twice.
	 */
	private boolean bStepTOS0103 = false;
	private boolean bStepTOS0001 = false;	//-> 0001의 응답
	private boolean bStepTOS0301 = false;
	
	/**
	 * The intent comes from one of two sources: a VIEW intent carries its values as URI query
	 * parameters, any other intent carries them as string extras with the same keys plus push-only
	 * keys such as getbtn, url and si.
	 */
	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.intro);
		
    	Intent intent = getIntent(); 
		String sLuncher = "";
		String sLabel = "";
		
		if(Intent.ACTION_VIEW.equals(intent.getAction())){		//웹사이트에서 올경우
			Uri uri = intent.getData();
			if(uri != null){
				/******************* 자동검색 처리 *******************/
				if(uri.toString().contains("event")){
					// The check matches "event" anywhere in the full URI string, including host
					// and path, not only in the query.
					UiHelper.bEventDirectCall = true;
				}else{
					UiHelper.bEventDirectCall = false;
				}
				sLuncher = UiHelper.checkEmpty(uri.getQueryParameter("lc"));		//launcher 명
				sInitMgzName = UiHelper.checkEmpty(uri.getQueryParameter("mgzname"));// 매거진명
				sInitCTGID = UiHelper.checkEmpty(uri.getQueryParameter("ci"));	// category id
				sInitMGZID = UiHelper.checkEmpty(uri.getQueryParameter("mi")); //매거진아이디
				sInitBOOKID = UiHelper.checkEmpty(uri.getQueryParameter("bi"));//북 아이디
				String sPageNo = UiHelper.checkEmpty(uri.getQueryParameter("p")); //페이지번호
				// The page arrives as text; a non-numeric value makes Integer.valueOf throw
				// NumberFormatException here.
				if(sPageNo.length() > 0) iInitPAGE = Integer.valueOf(sPageNo);
				Log.e(TAG, "sInitMgzName="+sInitMgzName);
				Log.e(TAG, "sInitCTGID="+sInitCTGID);
				Log.e(TAG, "sInitMGZID="+sInitMGZID);
				Log.e(TAG, "sInitBOOKID="+sInitBOOKID);
				Log.e(TAG, "iInitPAGE="+iInitPAGE);
			}
		}else{											//GCM으로 받았을경우
			sLuncher = UiHelper.checkEmpty(intent.getStringExtra("lc"));		//launcher 명
			sLabel = UiHelper.checkEmpty(intent.getStringExtra("msg"));			//배너 발생 정보 ex)mi=1
			sGCMType = UiHelper.checkEmpty(intent.getStringExtra("getbtn"));
			sInitWebLink = UiHelper.checkEmpty(intent.getStringExtra("url"));
			sInitUCTGID = UiHelper.checkEmpty(intent.getStringExtra("si"));
			sInitCTGID = UiHelper.checkEmpty(intent.getStringExtra("ci"));
			sInitMgzName = UiHelper.checkEmpty(intent.getStringExtra("mgzname"));// 매거진명
			sInitMGZID = UiHelper.checkEmpty(intent.getStringExtra("mi")); //매거진아이디
			sInitBOOKID = UiHelper.checkEmpty(intent.getStringExtra("bi"));	//북 아이디
			String sPageNo = UiHelper.checkEmpty(intent.getStringExtra("p")); //페이지번호
			if(sPageNo.length() > 0) iInitPAGE = Integer.valueOf(sPageNo);
			// When the push has no msg label, one is built from the ids, e.g. mi=7, bi=3, p=2
			// gives "mi=7&bi=3&p=2"; with only bi=3 it gives "&bi=3".
			if(UiHelper.isEmpty(sLabel)){
				if(!UiHelper.isEmpty(sInitMGZID)) sLabel += "mi="+sInitMGZID;
				if(!UiHelper.isEmpty(sInitBOOKID)) sLabel += "&bi="+sInitBOOKID;
				if(!UiHelper.isEmpty(sPageNo)) sLabel += "&p="+sPageNo;
			}
		}
		// Turns the 1-based page from the link or push into a 0-based index, e.g. p=5 becomes 4;
		// values below 1 are left as they are.
		if(iInitPAGE >= 1) --iInitPAGE;
		// initComponents must run before anything that uses layoutView, such as the timer posted
		// from onResume.
		initComponents();
		((TapzinApps)getApplication()).initTapzin(this);
		initHandler();
		// The receiver listens for connectivity changes while the intro is shown; exitActivity
		// unregisters it before any navigation.
		receiver = new TapzinReceiver(this);
		filter = new IntentFilter();
		filter.addAction(CONNECTIVITY_CHANGE);
		registerReceiver(receiver, filter);
		
		/** google analytics 설정 코드 */
		UiHelper.initTracker(this);
		// A launch event is sent only when a launcher name or a label exists; a label without a
		// launcher is reported under "unknown".
		if(!UiHelper.isEmpty(sLuncher) || !UiHelper.isEmpty(sLabel)){
			if(UiHelper.isEmpty(sLuncher)){			//런쳐가 없이 들어올경우
				sLuncher = "unknown";				//unknown로 append
			}
			UiHelper.trackEvent(this, "launch", sLuncher, sLabel, 1);
		}
	}
	
	private void initHandler(){
		// The Handler binds to the looper of the thread running onCreate, so handleMessage and the
		// navigation it triggers run on that thread.
		handler = new Handler(){
			@Override public void handleMessage(Message msg) {
				// Only C.RET_CMD messages are handled; msg.obj carries the JSONBean of the request
				// that finished.
				if(msg.what == C.RET_CMD){
					JSONBean bean = (JSONBean) msg.obj;
					// When arg1 is 1, the reply's TOS code and status choose a recovery step
					// instead of reading its data.
					if(msg.arg1 == 1){
						// A TOS0001 reply in this branch only raises the emergency flag;
						// navigation then depends on bTimeOut below.
						if((bean != null && bean.xTos.equals("0001")) ){
							UiHelper.bCheckEmergency = true;
						}else if(bean != null && ((bean.xTos.equals("0201") && bean.xStatus.equals("203")) || bean.xStatus.equals("202"))){
							/** 해지 고객(auth_status : 203) || ERR_UNKOWN_USER(auth_status : 202.) => 자동 회원 가입 시작   */
							UiHelper.iLoginType = 0;
							// With no stored phone number the account fields are cleared and
							// saved, TOS0201 is marked done and the chain moves to TOS0001; with a
							// number the automatic sign-up TOS0101 is sent instead.
							if(mPhoneNumber.trim().length() == 0){
								UiHelper.sEmail = "";
								UiHelper.sFirstName = "";
								UiHelper.sLastName = "";
								UiHelper.sPasswd = "";
								UiHelper.sSecKey = "";
								UiHelper.sSessionId = "";
								((TapzinApps)getApplication()).saveUserAccount();
								bStepTOS0201 = true;
								requestTOS0001();
							}else{
								Log.e(TAG, "== error ERR_UNKOWN_USER [Homeboy] 자동 회원 가입 요청..");
								requestTOS0101();
							}
						}else if(bean != null && bean.xTos.equals("0101")){
							Log.e(TAG, "[자동 회원가입 실패]");
							displayHomeInfo();
						}else if(bean != null && bean.xTos.equals("0103")){
							Log.e(TAG, "[HomeBoy 기존 가입 회원 아님........ 자동 회원 가입.....]");
							requestTOS0101();
						}
						
						// After any reply in this branch, if the timer has already fired,
						// navigation happens here because no later timer will come.
						if(bTimeOut){
							goToMain();
						}					
					}else if(bean != null){
						if(bean.xTos.equals("0101")){
							Log.e(TAG, "[HomeBoy 회원가입 성공....]");
							/** Homeboy 회원가입 성공시 email, password 저장  */
							UiHelper.sEmail = mPhoneNumber;
							UiHelper.sPasswd = "homeboy";
							
							saveHomeboyInfo();
							displayHomeInfo();
						}
						// This check is a separate if, so a TOS0101 reply also reaches the chain
						// below without matching it.
						if(bean.xTos.equals("0201")){
							UiHelper.isLogin = true;
						}else if(bean.xTos.equals("0103")){		//Homeboy 회원 여부 체크 
							// A TOS0103 success saves the account as a member, marks the step and
							// continues with TOS0001 unless that already arrived.
							saveHomeboyInfo();
							bStepTOS0103 = true;

							UiHelper.addDebug("--->", "C.TOS0103", "->Intro");
							receiveTOS0103(bean);
							if(!bStepTOS0001) requestTOS0001();
						}else if(bean.xTos.equals("0001")){
							try {
								receiveTOS0001(bean);
								// For a category push whose TOS0301 has not arrived,
								// requestTOS0301 returns true only when the category data is
								// already present, so navigation happens at once; on false the
								// TOS0301 reply navigates later.
								if(isCategoryGCM() && !bStepTOS0301){			//GCM 처리
									boolean bRet = requestTOS0301();
									if(bRet) goToMain();
								}else{
									// Outside the category case the screen moves on once the timer
									// has fired or the user is a stored member; goToMain ignores
									// repeated calls through bDestroy.
									if(bTimeOut) goToMain();
									/** 홈보이 회원일때 Activity 넘기는 코드 */
									if(UiHelper.bHomeBoyMember) goToMain();
								}
							} catch (Throwable e) {
								e.printStackTrace();
							}
						}else if(bean.xTos.equals("0301")){		//Category List
							// The TOS0301 reply fills the category cache, then a category push
							// opens the category list and any other case goes through goToMain.
							receiveTOS0301(bean);
							if(isCategoryGCM()){
								goToCategoryListActivity(false);
							}else{
								goToMain();
							}
						}
					}
				}
			}
		};
	}
	
	/** 홈보이 단말, 고객 구분 */
	private boolean checkCloseCustomer(){
		// Returns true unless the line number is non-empty and lacks the marker substring; an
		// empty number therefore counts as closed, and a marked number also clears the member flag
		// and the stored phone number.
		boolean result = true;
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);	
		String telPhoneNo = tm.getLine1Number();
		
		if(!UiHelper.isEmpty(telPhoneNo)){
			if(!telPhoneNo.contains("0XY")){		//Homeboy 해지 고객일 경우 0XY가 Return 됨
				result = false;
			}else{
				UiHelper.bHomeBoyMember = false;
				mPhoneNumber = "";
			}
		}
		return result;
	}
	
	/** 통신사 확인 및 홈보이 모델 구분 */
	private boolean getNetworkOperatorName(){
		// The operator string is the 3-digit MCC followed by the MNC, e.g. "45006" parses to mcc
		// 450 and mnc 6; an empty string returns false at once.
		boolean result = false;
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);	
		String networkOperator = tm.getNetworkOperator();

		int mcc = 0, mnc = 0;  
		if (networkOperator != null) {  
			try {
				if(TextUtils.isEmpty(networkOperator)) return result;
				// A failed parse is only logged, and any value not yet parsed stays 0 for the
				// checks below.
				mcc = Integer.parseInt(networkOperator.substring(0, 3));
				mnc = Integer.parseInt(networkOperator.substring(3));
				
			}catch (StringIndexOutOfBoundsException e) {
				Log.e(TAG, "StringIndexOutOfBoundsException: " + e.getLocalizedMessage());
			}catch (Exception e) { 
				Log.e(TAG, "Exception: " + e.getLocalizedMessage()); 
			} 

			// SCurrentMNC is set only when the MCC matches; it may return true only in the mnc 6
			// branch.
			if (mcc == 450) {//KOR 국가
				if (mnc == 6) {// LG 통신사
					Log.d(TAG, "== getNetworkOperatorName LG");
					UiHelper.SCurrentMNC = "LG";
					
					// The device model is compared case-insensitively against a resource array;
					// only the first match is used, and it yields true only if the line number is
					// non-null and lacks the marker substring, storing that number in
					// mPhoneNumber.
					String[] homeboy_list = getResources().getStringArray(R.array.lg_homeboy_list);//LG모델 배열 
					
					for (int i = 0; i < homeboy_list.length; i++) {
						Log.d(TAG, "== 홈보이 모델 확인  : " + homeboy_list[i]);
						Log.d(TAG, "== 홈보이 모델 확인 Build.MODEL : " + Build.MODEL);
						if (Build.MODEL.equalsIgnoreCase(homeboy_list[i])) {
							String telPhoneNo = tm.getLine1Number();
	
							if (telPhoneNo != null && !telPhoneNo.contains("0XY")) {		//Homeboy 해지 고객이 아닐 경우
								Log.d(TAG, "== 홈보이 확인 휴대폰 번호 저장");
								mPhoneNumber = telPhoneNo;
								result = true;
							}
							break;
						}
					}
				} else if (mnc == 5) {
					UiHelper.SCurrentMNC = "SK";
				} else if (mnc == 0 || mnc == 2 || mnc == 4 || mnc == 8) {
					UiHelper.SCurrentMNC = "KT";
				} else {
					UiHelper.SCurrentMNC = "NO";
				}
			}
		}
		return result;
	}
	
	/** 홈보이 회원가입 성공시 저장 */
	private void saveHomeboyInfo() {
		((TapzinApps)getApplication()).saveHomeBoyMember();
		((TapzinApps)getApplication()).saveEmailPreferences();
		((TapzinApps)getApplication()).savePasswordPreference();		
		// The membership, email and password are persisted through the application before the
		// in-memory flag is raised.
		UiHelper.bHomeBoyMember = true;
	}

	/**
	 * Looks up the intro layout, hides the status bar on tablets running API 11 or later, blocks
	 * touches and adds the texture-size probe; a missing view only causes a caught
	 * NullPointerException.
	 */
	private void initComponents(){
		layoutView = findViewById(R.id.layoutIntro);
		if (UiHelper.isTablet(this)) {
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
				try {
					layoutView.setSystemUiVisibility(View.STATUS_BAR_HIDDEN);
				} catch (NullPointerException e) {
				}
		}
		try {
			layoutView.setOnTouchListener(this);
			LinearLayout layout = (LinearLayout) findViewById(R.id.lin);
			// The probe surface must be attached to the window for surfaceCreated to fire and
			// record the texture size.
			layout.addView(new GetMaxtextureSizeSurfaceView(this));
		} catch (NullPointerException e) {
		}
	}
	
	/**
	 * When bReceiver is true the membership check runs first; a false result means TOS0103 was
	 * just sent and the handler continues the chain, otherwise displayHomeInfo starts it. Without
	 * bReceiver only the 500 ms timer is scheduled.
	 */
	@Override public void onResume() {
		super.onResume();
		/** Network broadcast 수신후 정보 갱신을 위해  
		 * 1. 홈보이 동의 하지 않은경우, 2. 홈보이 동의한 회원
		 * checkHomeBoyValidate():  홈보이 관련 고객인지 아닌지 체크,
		 * getEmailPreferences(): 계정 정보 읽기 함수 
		 * */
		Log.d(TAG, "[onResume] bReceiver: " + bReceiver);
		if(bReceiver){
			if(checkHomeBoyValidate()){
				UiHelper.bHomeBoyMember = false;
				displayHomeInfo();
			}
		}else{
			checkMoveToMain();
		}
	}
	@Override protected void onPause() {
		super.onPause();
	}
	@Override public void onDestroy() {
		super.onDestroy();
		// exitActivity sets receiver to null after unregistering, so calling it here after a
		// navigation already unregistered does nothing.
		exitActivity();
	}
	
	/**
	 * Broadcasts a launcher shortcut request whose target intent starts this class with NEW_TASK
	 * and RESET_TASK_IF_NEEDED; "duplicate" false asks for no second copy, and the saved flag
	 * records that the offer was handled.
	 */
	private void addShortcut(){
		Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
		shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		shortcutIntent.setClassName(getApplicationContext(), this.getClass().getName());
		shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

		Intent installIntent = new Intent();
		installIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		installIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getResources().getString(R.string.app_name));
		installIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,Intent.ShortcutIconResource.fromContext(getApplicationContext(),R.drawable.icon));
		installIntent.putExtra("duplicate", false);
		installIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
		sendBroadcast(installIntent);
		
		saveShortCutInfo();
	}
	
	/**
	 * The stored account result decides the step: with an account TOS0201 is sent, using the phone
	 * number and plain password for members, or the stored password otherwise; without one,
	 * TOS0001 or TOS0301 is requested if not yet done.
	 */
	private void displayHomeInfo(){
		bStepTOS0201 = ((TapzinApps)getApplication()).getEmailPreferences();
		if(bStepTOS0201){
			/** Homeboy 회원인 경우 회원가입시 획득한 email, password 로 회원기증 정보 조회 */
			UiHelper.addDebug("REQ", "C.TOS0201", "->Intro/ " + UiHelper.sEmail);
			Log.d(TAG, "[displayHomeInfo] UiHelper.getPassword :****");
			if(UiHelper.bHomeBoyMember){
				UiHelper.sEmail = mPhoneNumber;
				Log.d(TAG, "[displayHomeInfo]bHomeBoyMember --> UiHelper.sEmail :"+UiHelper.sEmail);
				requestTOS0201(handler, UiHelper.sEmail, UiHelper.sPasswd, "", null);
			}else{
				requestTOS0201(handler, UiHelper.sEmail, UiHelper.getPassword(), "", null);//홈보이 회원 아닌 경우 일반 회원정보  
			}
		}else if(!bStepTOS0001){
			requestTOS0001();
		}else if(!bStepTOS0301){
			requestTOS0301();
		}
		// Each call posts one more 500 ms timer; extra timers are harmless because navigation
		// happens only once through bDestroy.
		checkMoveToMain();
	}
	
	/**
	 * 홈보이 해지 고객 확인 & 홈보이 단말인지 확인
	 * 홈보이 회원 : 해지 여부 확인 후 true Return
	 * 홈보이 단말 : 0103 요청 후 false Return
	 * 그 외 : true Return
	 * */
	private boolean checkHomeBoyValidate(){
		((TapzinApps)getApplication()).getHomeBoyMember();
		if(UiHelper.bHomeBoyMember){
			// A closed member has the custom dimension cleared and the member and email data
			// re-saved; both member outcomes return true.
			if(checkCloseCustomer()){							//해지 고객일 경우 일반 고객으로 전환한다.			
				Log.d(TAG, "[HomeBoy 해지 고객임...]");
				UiHelper.trackCustomDimension(this, "", "", "");
				((TapzinApps)getApplication()).saveCloseHomeBoyMember();
				((TapzinApps)getApplication()).saveEmailPreferences();
				return true;
			}else{
				Log.d(TAG, "[HomeBoy 정상 고객임...]");
				return true;
			}
		}else{
			// Only a non-member on a matching device returns false, after sending TOS0103 so the
			// handler continues the flow.
			if(getNetworkOperatorName()){					//HomeBoy 고객인지 체크
				Log.d(TAG, "[LGU+ (HomeBoy) 이미 가입회원인지 확인...회원이 아닐 경우 회원 가입 진행...]");
				requestTOS0103();
				return false;
			}else{
				Log.d(TAG, "[LGU+ (HomeBoy) 고객 아님...]");
				return true;
			}
		}
	}
	
	/** 홈보이 가입 회원 여부 확인 - TOS0103 요청 */
	private void requestTOS0103(){
		// Sends TOS0103 only when the model and phone number are known; the number is reformatted
		// first, e.g. an 11-character "abcdefghijk" becomes "abc-defg-hijk".
		Log.d(TAG, "[LGU+ (HomeBoy) 이미 가입회원인지 확인 요청(requestTOS0103) ...]");
		String displayNumber = "";
		Log.d(TAG, "[requestTOS0103] Build.MODEL: "+Build.MODEL);
		Log.d(TAG, "[requestTOS0103] mPhoneNumber: "+mPhoneNumber);
		Log.d(TAG, "[requestTOS0103] mPhoneNumber length: "+mPhoneNumber.length());
		
		if(!UiHelper.isEmpty(Build.MODEL) && !UiHelper.isEmpty(mPhoneNumber)){
			if (mPhoneNumber.length() == 11) {
				String preNumber = mPhoneNumber.substring(0, 3);
				String mNumber = mPhoneNumber.substring(3, 7);
				String lastNumber = mPhoneNumber.substring(7, 11);

				displayNumber = preNumber + "-" + mNumber + "-" + lastNumber;
			}
			// Any other length leaves displayNumber empty, so mPhoneNumber and UiHelper.sEmail
			// become empty here.
			mPhoneNumber = displayNumber;
			UiHelper.sEmail = mPhoneNumber;	// 홈보이 연락처
			UiHelper.sPasswd = "homeboy";	// 홈보이 패스워드
			Log.d(TAG, "[requestTOS0103] UiHelper.sDevice: " + Build.MODEL);
			Log.d(TAG, "[requestTOS0103] UiHelper.sEmail: "+UiHelper.sEmail);
			Log.d(TAG, "[requestTOS0103] mPhoneNumber: " + mPhoneNumber);
			Log.d(TAG, "[requestTOS0103] UiHelper.sPasswd: ****");
			String sXHead = UiHelper.getXHeader(this);
			JSONBean bean = new JSONBean(sXHead, "2.0", "0103");		//TOS0103 요청
			bean.addParam("EMAIL", mPhoneNumber);		//홈보이 유저 이메일주소(아이디):
			bean.addParam("PWD", UiHelper.sPasswd);	//홈보이 유저 비밀번호:
			UiHelper.getJSONWebService().request(bean, handler);
		}
	}
	
	/**
	 * Consumes every touch on the intro layout, so taps never reach views under it.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}

	/**
	 * Safe to call more than once: the null check plus reset stops a second unregisterReceiver
	 * call.
	 */
	public void exitActivity(){
		if(receiver != null){
			unregisterReceiver(receiver);
			receiver = null;
		}
	}
	
	/**
	 * For the shortcut request, OK adds the shortcut and cancel only records that it was offered;
	 * any result code then continues the startup chain.
	 */
	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == C.ACTION_SHORTCUT){
			if(resultCode == RESULT_OK){
				addShortcut();
			}else if(resultCode == RESULT_CANCELED){
				saveShortCutInfo();
			}
			displayHomeInfo();
		}
	}
	
	/**
	 * Writes isShortcut=true to the private TAPZIN_PREF file; commit writes synchronously before
	 * returning.
	 */
	private void saveShortCutInfo(){
		SharedPreferences pref = getSharedPreferences("TAPZIN_PREF", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putBoolean("isShortcut", true);
		edit.commit();
	}
	
	// TOS0001 요청
	private void requestTOS0001(){
		// TOSData.bReceiveTOS0001 stays true for later launches in the same process, so the
		// request is skipped and the chain goes straight to TOS0301, whose result is ignored here.
		if(TOSData.bReceiveTOS0001){
			bStepTOS0001 = true;
			requestTOS0301();
		}else{
			UiHelper.addDebug("REQ", "C.TOS0001", "->Intro");
			String sXHead = UiHelper.getXHeader(this);
			JSONBean bean = new JSONBean(sXHead, "2.0", "0001", "Intro");
			UiHelper.getJSONWebService().request(bean, handler);
		}
	}
	
	/** 자동회원가입 */
	private void requestTOS0101(){
		// Automatic sign-up uses the phone number as the account id and fixed values for the other
		// fields; with no model or number nothing is sent and no reply arrives.
		if(!UiHelper.isEmpty(Build.MODEL) && !UiHelper.isEmpty(mPhoneNumber)){
			Log.d(TAG, "[requestTOS0101] UiHelper.sDevice: " + Build.MODEL);
			Log.d(TAG, "[requestTOS0101] UiHelper.sEmail: "+UiHelper.sEmail);
			Log.d(TAG, "[requestTOS0101] UiHelper.sPasswd: ****");
			
			String sXHead = UiHelper.getXHeader(this);
			JSONBean bean = new JSONBean(sXHead, "2.0", "0101");		//TOS0101 요청
			bean.addParam("F_NAME", "homeboy");		//홈보이 유저 이름 : 
			bean.addParam("L_NAME", Build.MODEL);		//기기 모델명 :
			bean.addParam("EMAIL", mPhoneNumber);		//홈보이 유저 이메일주소(아이디):
			bean.addParam("PWD", "homeboy");		//홈보이 유저 비밀번호:
			bean.addParam("BIRTH", "19010101");			//홈보이 유저 생년월일:
			bean.addParam("GENDER", "L");				//홈보이 유저 성별:
			UiHelper.getJSONWebService().request(bean, handler);
		}
	}
	
	private void receiveTOS0201(JSONBean bean){
		UiHelper.addDebug("--->", "C.TOS0201", "->Intro/ " + UiHelper.sEmail);
		
		// The security key replaces the stored one only when the reply has a non-empty SEC_KEY.
		JSONObject obj = UiHelper.getJSONObject(bean.jsonResult);
		String sSecKey = UiHelper.getJSONString(obj, "SEC_KEY");
		if(!UiHelper.isEmpty(sSecKey)) UiHelper.sSecKey = sSecKey;
		
		bStepTOS0201 = true;
		// After TOS0201 the chain continues with TOS0103 if it has not been handled, otherwise
		// with TOS0001 if that is still pending.
		if(!bStepTOS0103){
			requestTOS0103(handler);
			UiHelper.addDebug("REQ", "C.TOS0103", "receiveTOS0201->requestTOS0103");
		}else if(!bStepTOS0001){
			requestTOS0001();
		}
	}
	
	/**
	 * Stores app version, banner rolling time, notice data, category tabs and pre-download banners
	 * from the reply, then marks TOS0001 received for this screen and for the process.
	 */
	private void receiveTOS0001(JSONBean bean) throws Throwable{
		JSONObject obj = UiHelper.getJSONObject(bean.jsonResult);
		String sVer = UiHelper.getJSONString(obj, "APP_C_VER");
		UiHelper.setVersion(sVer);
		
		String sRollingTime = UiHelper.getJSONString(obj, "BNR_TIME");
		int iRollingTime = 0;
		// An empty BNR_TIME becomes 0; a non-numeric value throws NumberFormatException, which the
		// handler catches.
		if(UiHelper.isEmpty(sRollingTime)){
			iRollingTime = 0;
		}else{
			iRollingTime = Integer.valueOf(sRollingTime);
		}
		UiHelper.setRollingTime(iRollingTime);
		
		sNoticeWidth = UiHelper.getJSONString(obj, "NOTI_W");
		sNoticeHeight = UiHelper.getJSONString(obj, "NOTI_H");
		
		sNotice = UiHelper.getJSONString(obj, "NOTI_URL");
		
		JSONArray arrTab = UiHelper.getJSONArray(obj, "CTGRY");
		if(arrTab != null && arrTab.length() > 0){
			int iCnt = arrTab.length();
			for(int i=0; i<iCnt; i++){
				// Each CTGRY entry is cast to JSONObject, so a non-object element throws
				// ClassCastException and stops the loop.
				JSONObject objService = (JSONObject) arrTab.get(i);
				TOSData.addTab(this, objService);	//Intro Page --> TABs Title Setting TOS0001
			}
		}
		
		JSONArray arrDownAd = UiHelper.getJSONArray(obj, "VID_BNRS");		//다운로드 광고
		if(arrDownAd != null && arrDownAd.length() > 0){
			int iCnt = arrDownAd.length();
			for(int i=0; i<iCnt; i++){
				JSONObject objService = (JSONObject) arrDownAd.get(i);
				TOSData.addPreDownBnr(objService);
			}
		}
		
		UiHelper.addDebug("--->", "C.TOS0001", "->Intro");
		TOSData.bReceiveTOS0001 = true;
		bStepTOS0001 = true;
	}

	private boolean isTabGCM(){
		// True for a push that names si "0" and a ci but no magazine or book id.
		return !UiHelper.isEmpty(sInitUCTGID) && !UiHelper.isEmpty(sInitCTGID) && sInitUCTGID.equals("0") && UiHelper.isEmpty(sInitMGZID) && UiHelper.isEmpty(sInitBOOKID);
	}
	
	private boolean isCategoryGCM(){
		// True for a push with a non-"0" si, a ci and no magazine or book id, e.g. si "12", ci
		// "5"; goToMain then opens the category list.
		return !UiHelper.isEmpty(sInitUCTGID) && !UiHelper.isEmpty(sInitCTGID) && !sInitUCTGID.equals("0") && UiHelper.isEmpty(sInitMGZID) && UiHelper.isEmpty(sInitBOOKID);
	}
	
	/**
	 * Returns true when no fetch is needed: si is "0", or the category cache for si already has
	 * entries or is marked complete. Returns false when TOS0301 was sent or when bReceiver is
	 * false, in which case nothing is requested.
	 */
	private boolean requestTOS0301(){
		boolean result = true;
		if(sInitUCTGID.equals("0")){
			bStepTOS0301 = true;
		}else{
			CategoryTab tab = TOSData.get(sInitUCTGID);
			
			if(TOSData.sizeCategory(sInitUCTGID) > 0 || (tab != null && tab.bReceiveComplete)){
				bStepTOS0301 = true;
			}else{
				if(!bReceiver){			//broadcast 받지 않았을 경우는 카테고리 처리를 하지 않는다.
					result = false;
				}else{
					String sXHead = UiHelper.getXHeader(this);
					JSONBean bean = new JSONBean(sXHead, "2.0", "0301", "Intro");
					bean.addParam("CTGRY_TYPE", "A");
					bean.addParam("UP_CTGRY_ID", sInitUCTGID);
					UiHelper.getJSONWebService().request(bean, handler);
					result = false;
				}
			}
		}
		return result;
	}
	
	private void receiveTOS0301(JSONBean bean){
		JSONObject obj = UiHelper.getJSONObject(bean.jsonResult);
		// Entries are filed under the UP_CTGRY_ID from the reply, not under sInitUCTGID; a missing
		// LT array counts as zero entries.
		String sServiceCd = UiHelper.getJSONString(obj, "UP_CTGRY_ID");
		JSONArray arrLT = UiHelper.getJSONArray(obj, "LT");
		int iCnt = 0;
		if(arrLT == null) iCnt = 0;
		else iCnt = arrLT.length();
		
		for(int i=0; i<iCnt; i++){
			JSONObject objCategory = UiHelper.getJSONObject(arrLT, i);
			TOSData.addCategory(sServiceCd, objCategory);
		}
		
		UiHelper.addDebug("--->", "C.TOS0301", "->Intro/ ctgCnt=" + iCnt);
		// The tab is sorted only if it exists in TOSData; bStepTOS0301 is set either way.
		CategoryTab tab = TOSData.get(sServiceCd);
		if(tab != null){
			tab.sort();
		}
		bStepTOS0301 = true;
	}
	
	//잡지 갱신이 안되었지만 이동해야할경우 처리
	private void checkMoveToMain(){
		// After 500 ms the screen moves on even with pending replies, except for a category push
		// whose TOS0301 has not arrived; that case waits for the handler.
		layoutView.postDelayed(new Runnable(){
			public void run() {
				bTimeOut = true;
				if(bStepTOS0001){
					if(isCategoryGCM()){
						if(bStepTOS0301){
							goToCategoryListActivity(false);
						}
					}else{
						goToMain();
					}
				}else{
					goToMain();
				}
			}
		}, 500);
	}
	
	private void goToPdfViewerActivity(){
		// bDestroy makes every goTo* method act once; the receiver is released before the new
		// activity starts and this one finishes.
		if(!bDestroy){
			bDestroy = true;
			Intent intent = new Intent(this, PdfViewerActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			if(sGCMType.length() > 0) intent.putExtra("getbtn", sGCMType);
			if(sInitWebLink.length() > 0) intent.putExtra("KEY.URL", sInitWebLink);
			exitActivity();
			startActivity(intent);
			finish();
		}
	}
	
	private void goToBookActivity(boolean bSingleTop){
		if(!bDestroy){
			bDestroy = true;
			if(UiHelper.activityViewer != null) UiHelper.activityViewer.finish();
			Intent intent = new Intent(this, BookListActivity.class);
			if(bSingleTop){
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			}else{
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			}
			// The tab at index 1 supplies KEY.SERVICE_CD only when other activities already exist.
			CategoryTab tabMagazine = TOSData.get(1);
			if(UiHelper.getActivityCount() > 0 && tabMagazine != null) intent.putExtra("KEY.SERVICE_CD", tabMagazine.getCode());
			intent.putExtra("KEY.MGZID", sInitMGZID);		//북리스트 화면으로 이동
			intent.putExtra("MGZID", sInitMGZID);			//북리스트 화면으로 이동시 반드시 넣어줍니다. - Homeboy 잡지 갱신시 이동하기

			if(sGCMType.length() > 0) intent.putExtra("getbtn", sGCMType);
			if(sInitCTGID.length() > 0) intent.putExtra("CTGCD", sInitCTGID);
			if(sInitWebLink.length() > 0) intent.putExtra("KEY.URL", sInitWebLink);
			if(sInitMGZID.length() > 0) {
				if(sInitMgzName.length() > 0) intent.putExtra("KEY.MGZNM", sInitMgzName); 
				if(sInitBOOKID.length() > 0) intent.putExtra("BOOKID", sInitBOOKID);
				// The page index is sent only with a magazine id and only when it is 0 or more.
				if(iInitPAGE >= 0) intent.putExtra("INIT_PAGENO", iInitPAGE);
			}
			exitActivity();
			startActivity(intent);
			finish();
		}
	}
	
	private void goToCategoryListActivity(boolean bSingleTop){
		if(!bDestroy){
			bDestroy = true;
			if(UiHelper.activityViewer != null) UiHelper.activityViewer.finish();
			Intent intent = new Intent(this, CategoryMgzListActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			if(sGCMType.length() > 0) intent.putExtra("getbtn", sGCMType);
			if(sInitUCTGID.length() > 0) intent.putExtra("KEY.SERVICE_CD", sInitUCTGID);
			if(sInitCTGID.length() > 0) intent.putExtra("KEY.CATEGORY_CD", sInitCTGID);
			if(sInitWebLink.length() > 0) intent.putExtra("KEY.URL", sInitWebLink);
			
			exitActivity();
			startActivity(intent);
			finish();
		}
	}
	
	private void goToCategoryAllListActivity(boolean bSingleTop){
		if(!bDestroy){
			bDestroy = true;
			if(UiHelper.activityViewer != null) UiHelper.activityViewer.finish();
			Intent intent = new Intent(this, CategoryMgzAllListActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			if(sGCMType.length() > 0) intent.putExtra("getbtn", sGCMType);
			if(sInitUCTGID.length() > 0) intent.putExtra("KEY.SERVICE_CD", sInitUCTGID);
			if(sInitCTGID.length() > 0) intent.putExtra("KEY.CATEGORY_CD", sInitCTGID);
			if(sInitWebLink.length() > 0) intent.putExtra("KEY.URL", sInitWebLink);
			
			exitActivity();
			startActivity(intent);
			finish();
		}
	}
	
	/** 시작 정보(잡지, 카테고리, GCM 타입)에 따라 이동할 화면을 결정한다. */
	private void goToMain(){
		// A magazine id always leads to goToBookActivity(false), whatever existBookCase returns; a
		// category push leads to the category list; anything else goes to MainActivity.
		if(!bDestroy){
			if(sInitMGZID.length() > 0){
				if(sInitBOOKID.length() > 0){
					boolean bExist = TOSData.existBookCase(sInitMGZID, sInitBOOKID);
					if(bExist){
						goToBookActivity(false);
						return;
					}
				}
				goToBookActivity(false);
			}else if(isCategoryGCM()){
				goToCategoryListActivity(false);
			}else{
				String sActivity = UiHelper.getCurrentActivity();
				
				// TAP_NOTI, or VIEW with a link, first tries to reopen the screen matching the
				// current activity; if that handles it, MainActivity is not started.
				if(sGCMType.equalsIgnoreCase("TAP_NOTI")|| (sGCMType.equalsIgnoreCase("VIEW") && !UiHelper.isEmpty(sInitWebLink))){
					boolean bRet = goToCurrentActivity(sActivity);
					if(bRet) return;
				}else if(UiHelper.activityViewer != null ){
					UiHelper.activityViewer.finish();
				}
				// bDestroy is set here because this path starts MainActivity directly instead of
				// through a guarded goTo* method.
				bDestroy = true;
				Intent intent = new Intent(this, MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra("KEY.NOTICE", sNotice);
				intent.putExtra("KEY.NOTICE.WIDTH", sNoticeWidth);
				intent.putExtra("KEY.NOTICE.HEIGHT", sNoticeHeight);
				// getbtn is forwarded to MainActivity only for TAP_NOTI.
				if(sGCMType.length() > 0 && sGCMType.equalsIgnoreCase("TAP_NOTI")) intent.putExtra("getbtn", sGCMType);
				if(sInitUCTGID.length() > 0) intent.putExtra("si", sInitUCTGID);
				if(sInitCTGID.length() > 0) intent.putExtra("CTGCD", sInitCTGID);
				if(sInitWebLink.length() > 0) intent.putExtra("KEY.URL", sInitWebLink);
				if(sInitMGZID.length() > 0){
					intent.putExtra("MGZID", sInitMGZID);
					if(sInitMgzName.length() > 0) intent.putExtra("KEY.MGZNM", sInitMgzName);
					if(sInitBOOKID.length() > 0) intent.putExtra("BOOKID", sInitBOOKID);
					if(iInitPAGE >= 0) intent.putExtra("INIT_PAGENO", iInitPAGE);
				}
				exitActivity();
				startActivity(intent);
				finish();
			}
		}
	}
	
	/**
	 * Maps the current activity name to a goTo* call; an empty or unknown name returns false,
	 * while bDestroy already set returns true so the caller does not start a second screen.
	 */
	private boolean goToCurrentActivity(String sActivity){			//현재 화면 종류에 맞는 화면으로 이동
		boolean result = false;
		if(!UiHelper.isEmpty(sActivity)){
			if(bDestroy){
				result = true;
			}else if(sActivity.equalsIgnoreCase("CategoryMgzListActivity")){
				goToCategoryListActivity(true);
				result = true;
			}else if(sActivity.equalsIgnoreCase("CategoryMgzAllListActivity")){
				goToCategoryAllListActivity(true);
				result = true;
			}else if(sActivity.equalsIgnoreCase("BookListActivity")){
				goToBookActivity(true);
				result = true;
			}else if(sActivity.equalsIgnoreCase("BookDetailActivity")){
				goToBookActivity(true);
				result = true;
			}else if(sActivity.equalsIgnoreCase("PdfViewerActivity")){
				goToPdfViewerActivity();
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * Probe view that reads GL_MAX_TEXTURE_SIZE from the EGL context current when its surface is
	 * created and hands it to TapzinHelper.
	 */
	class GetMaxtextureSizeSurfaceView extends SurfaceView implements SurfaceHolder.Callback{
		public GetMaxtextureSizeSurfaceView(Context context){
			super(context);
			SurfaceHolder holder = getHolder();
			holder.addCallback(this);
		}
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {};
		public void surfaceCreated(SurfaceHolder holder) {
			setMaxTextureSize();
		}
		public void surfaceDestroyed(SurfaceHolder holder) {};
		
		private void setMaxTextureSize(){
			EGL10 egl = (EGL10) EGLContext.getEGL();
			EGLContext ctx = egl.eglGetCurrentContext();
			GL10 gl = (GL10) ctx.getGL();

			// glGetIntegerv writes one int into this buffer, and get() reads it at position 0.
			IntBuffer val = IntBuffer.allocate(1);
			gl.glGetIntegerv(GL10.GL_MAX_TEXTURE_SIZE, val);
			int size = val.get();
			TapzinHelper.get().setMaxTextureSize(size);
		}
	}

}
