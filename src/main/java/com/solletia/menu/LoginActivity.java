/*
 * Drives the email/password login screen and the two-step server exchange that follows a
 * successful login. A button click validates the fields, clears the shared login state in UiHelper
 * and posts a message that sends request 0201. The reply comes back to the `handler` field, which
 * stores the session, key and encrypted password in UiHelper and then asks for account info with
 * request 0103. The activity ends with RESULT_OK once that second reply is saved. Server errors
 * are retried a limited number of times using `retryCount`.
 */
package com.solletia.menu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.google.analytics.tracking.android.EasyTracker;
import com.solletia.common.BaseActivity;
import com.solletia.common.UiHelper;
import com.solletia.constants.C;
import com.solletia.constants.Log;
import com.solletia.data.JSONBean;
import com.solletia.tapzinp.R;
import com.solletia.tapzinp.TapzinApps;
import com.solletia.utils.CryptoUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 로그인  액티비티
 */
public class LoginActivity extends BaseActivity {
	private final String TAG = "LoginActivity";
    private EditText editEmail;
    private EditText editPasswd;
	private Button btnLogin;
	private Button btnFindPasswd;
	/**
	 * Receives every web service reply for this screen; it must be created by initHandler before
	 * any request is sent, because each request passes this field as its callback.
	 */
	private Handler handler;
	private static final int SEND_LOGIN_EVENT = 10;
	/**
	 * Posts the login request as a message rather than calling it straight from the click
	 * listener; it is assigned in onCreate after initComponents, which is fine because clicks only
	 * arrive after onCreate returns.
	 */
	private SendMassgeHandler mMainHandler = null;
	private boolean bRefresh = false;
	/**
	 * Counts automatic resends after an ERROR or 204 reply; it is reset only here in onCreate, in
	 * initComponents, and when the retry limit is reached.
	 */
	private int retryCount = 0;
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_login);
		initComponents();  
		initHandler();
		mMainHandler = new SendMassgeHandler();
	}
	
	// 컴포넌트 초기화
	private void initComponents() {
		editEmail  = (EditText) findViewById(R.id.editEmail);
		editPasswd = (EditText) findViewById(R.id.editPasswd);
		// Rejects an insertion into the password field if any character in it is not an ASCII
		// letter or digit. Returning "" drops the whole inserted text, and null keeps it. For
		// example, pasting "ab!" inserts nothing, while "ab1" is kept.
		InputFilter filter = new InputFilter() { 
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) { 
				for (int i = start; i < end; i++) { 
					String checkMe = String.valueOf(source.charAt(i)); 
					Pattern pattern = Pattern.compile("^[a-zA-Z0-9]+$");
					Matcher matcher = pattern.matcher(checkMe); 
					boolean valid = matcher.matches(); 
					if(!valid) { 
						Log.d("", "invalid"); 
						return ""; 
					} 
				} 
				return null; 
			} 
		}; 
		editPasswd.setFilters(new InputFilter[]{filter}); 
    	
        // 로그인
        btnLogin = (Button)findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
		        // Both values are trimmed here and trimmed again in requestTOS0201, so leading or
		        // trailing spaces never reach the server.
		        String sLoginId = editEmail.getText().toString().trim(); 
		        String sPasswd  = editPasswd.getText().toString().trim();
				if(UiHelper.isEmpty(sLoginId)) {
					displayAlertMessage(getResources().getString(R.string.LABEL_INPUT_ERROR), 
							   		    getResources().getString(R.string.MSG_ERROR_BLANK_EMAIL));
				    return;
				}
		        // 로그인 아이디와 비밀번호 유효성 검사 
		        if(sPasswd.length() == 0) {
		        	displayAlertMessage(getResources().getString(R.string.LABEL_INPUT_ERROR), 
							            getResources().getString(R.string.MSG_ERROR_PWD_VALIDATE));
		        	return;
		        }
                // 로그인 아이디 포맷 체크
                if(isEmailString(sLoginId) == false) {
					   displayAlertMessage(getResources().getString(R.string.LABEL_INPUT_ERROR), 
							   			   getResources().getString(R.string.MSG_ERROR_FORMAT_EMAIL));
					   return;
                }
				hideKeyBoard();
				// 프로그래스바를 보여준다.
				((TapzinApps)getApplication()).showProgressDialog(LoginActivity.this);
				// 로그인 값들 초기화
			    initLoginValue();
                // 로그인
			    mMainHandler.sendEmptyMessage(SEND_LOGIN_EVENT);
			}
		});
        
        // 비밀번호 찾기
        btnFindPasswd = (Button) findViewById(R.id.btnFindPasswd);
        btnFindPasswd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = null;
				intent = new Intent(LoginActivity.this, FindPasswdActivity.class);
		        startActivity(intent);
			}
		});
		actionBarHelper = createActionBarHelper();
		actionBarHelper.init();
	    setTitle(getResources().getString(R.string.TITLE_LOGIN));
		setActionBar(getResources().getString(R.string.TITLE_LOGIN));
		// Also reset in onCreate, so a recreated screen starts with a full set of retries.
		retryCount = 0;
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        // Asks the input method to show the keyboard when the screen opens.
        imm.showSoftInputFromInputMethod(editEmail.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED);
	}
	
	// 핸들러
	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Log.e(TAG, "+++++ msg.what: " + msg.what);
				Log.e(TAG, "+++++ msg.arg1: " + msg.arg1);
				// arg1 tells the two paths apart: 0 is a successful reply and 1 is an error.
				// Inside each path, the request code in xTos picks the branch.
				if (msg.what == C.RET_CMD) {
					JSONBean bean = (JSONBean) msg.obj;
					if (bean != null) {
						if (msg.arg1 == 0) {
							Log.e(TAG, "+++++ bean.xTos: " + bean.xTos);
							// 로그인 요청 응답 받기
							if (bean.xTos.equals("0201")) {
								JSONObject obj = UiHelper.getJSONObject(bean.jsonResult);
								UiHelper.isLogin  = true;
								UiHelper.sEmail   = UiHelper.checkEmpty(bean.hashIn.get("EMAIL"));
								UiHelper.sSecKey  = UiHelper.getJSONString(obj, "SEC_KEY");
								UiHelper.sSessionId = UiHelper.checkEmpty(bean.sessionKey);
								String sPasswd    = UiHelper.checkEmpty(bean.hashIn.get("PWD"));
								// The password is stored encrypted with the SEC_KEY returned by
								// this same reply, so sSecKey must be set on the line above before
								// this runs.
								UiHelper.sPasswd  = CryptoUtil.EnCrypt(sPasswd, UiHelper.sSecKey); 
								UiHelper.iLoginType  = C.USER_LOGIN;
								Log.d(TAG, "[0201]++++++++++++++++++++Login Success saveUserAccount]++++++++++");
								Log.d(TAG, "[0201]++++++Login Success saveUserAccount]++++++++++");
								Log.d(TAG, "[0201] sEmail: " + UiHelper.sEmail);
								Log.d(TAG, "[0201] iLoginType: " + UiHelper.iLoginType);
							 	((TapzinApps)getApplication()).saveUserAccount();
							 	UiHelper.bFavoriteRefresh = false;
								Log.d(TAG, "[0201]+++++++++++++++++++++++++++++++++++++++++++++++");
								Log.d(TAG, "[0201]++++++++++++++++++++Login Success!!!]++++++++++");
								Log.d(TAG, "[0201][ UiHelper.bFavoriteRefresh ]: " + UiHelper.bFavoriteRefresh);
								Log.d(TAG, "[0201]+++++++++++++++++++++++++++++++++++++++++++++++");
								// GCM Token 보내기
								if(UiHelper.isGCM == 1) {
									if(!UiHelper.isEmpty(UiHelper.sGCMToken))
									   requestTOS0701(UiHelper.sGCMToken);
							    }
								// MY계정 정보 요청하기
								requestTOS0103(handler);
							// MY 계정 정보 요청 응답 받기
							} else if (bean.xTos.equals("0103")) {
								receiveTOS0103(bean);     
								// MY 정보 프리퍼런스에 저장하기 
								((TapzinApps)getApplication()).saveUserInfo();
							  	// Progressbar 감춤
								((TapzinApps)getApplication()).hideProgressDialog();
								setResult(RESULT_OK);
								finish();
							} 
						} else if (msg.arg1 == 1) {
							Log.d(TAG, "=== error  bean.xStatus: "+bean.xStatus);
							// 프로그래스바를 감춘다.
						  	((TapzinApps)getApplication()).hideProgressDialog();
							// 네트워크 오류 체크
						    if (getNetworkState() == C.NETWORKSTATE_NO) {
								alertNetworkError(false);
							// 서버 오류 시 로그인 재요청
						    } else if (bean.xStatus.equals("ERROR")) {
						    	// With the check "> 1", an ERROR reply is resent twice. Trace:
						    	// count 0 resends and becomes 1; count 1 resends and becomes 2;
						    	// count 2 resets to 0 and shows the failure alert. That makes
						    	// three requests in total.
						    	if(retryCount > 1) {
						    		retryCount = 0;
						    		displayAlertMessage(getResources().getString(R.string.LABEL_LOGIN_FAIL), 
						    				            getResources().getString(R.string.MSG_LOGIN_FAIL));
						    	} else {
						    		retryCount++;
		                    	// A retry rereads the text fields instead of reusing the bean's
		                    	// parameters.
		                    	String sLoginId = editEmail.getText().toString().trim(); 
		                    	String sPasswd  = editPasswd.getText().toString().trim();
		                    	// 로그인 요청한다
			                   	requestTOS0201(sLoginId, sPasswd);
						    	}
						    } else if(bean.xStatus.equals("202")) {  
						    	displayAlertMessage("[" + bean.xStatus + "] " + getResources().getString(R.string.LABEL_USERINFO_ERROR), 
									 		        getResources().getString(R.string.MSG_ERROR_PASSWD_MISMATCH));
								return;
						    }
						    else if(bean.xStatus.equals("203")) {  
						    	displayAlertMessage("[" + bean.xStatus + "] " + getResources().getString(R.string.LABEL_USERINFO_ERROR), 
									 	            getResources().getString(R.string.MSG_LOGIN_FAIL));
						    } else if(bean.xStatus.equals("204")) {
						    	Log.e(TAG, "== 204 error!!");
						    	boolean bLogin = false;
						    	if(retryCount > 1) {
						    	   retryCount = 0;
						    	   try {
						    	      bLogin = ((TapzinApps)getApplication()).getEmailPreferences();
						    	   } catch(Exception e) {	    	
						    		  Log.e(TAG, "call TapzinApp getEmailPreferences Exception: " + e.getLocalizedMessage());
						    	   }
						    	   if(bLogin) {
	 						    	  displayAlertMessage("[" + bean.xStatus + "] " + getResources().getString(R.string.LABEL_LOGIN_FAIL),
										   			      getResources().getString(R.string.MSG_LOGIN_FAIL1));
						    	   }
		  	                	} else {
		  	                		// 로그인 재시도
		  	                		retryCount++;
		  		                    String sLoginId = editEmail.getText().toString().trim(); 
		  		                    String sPasswd  = editPasswd.getText().toString().trim();
		  			                requestTOS0201(sLoginId, sPasswd);
		  	                	}
						    } 
						    // 로그인 실패
						    else if(bean.xTos.equals("0201")) {
							   	displayAlertMessage(getResources().getString(R.string.LABEL_LOGIN_FAIL), 
									 		        getResources().getString(R.string.MSG_LOGIN_FAIL));
						    }
						    else if(bean.xTos.equals("1303")) {
						    	((TapzinApps)getApplication()).hideProgressDialog();
						    	setResult(RESULT_OK);
						    	finish();
						    }
						}
					}
				}
			}
		};
	}	
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (bRefresh) {
			bRefresh = false;
		}
		trackThis();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Set on every pause and cleared on the next resume; no other code shown here reads it.
		bRefresh = true;
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	// 뒤로가기 버튼 눌림
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		hideKeyBoard();
		// JSON 중지
		UiHelper.getJSONWebService().requestCancelJob();
		UiHelper.stopStatThread();
		// 프로그래스바를 감춘다.
	  	((TapzinApps)getApplication()).hideProgressDialog();
		setResult(RESULT_CANCELED);
		finish();
	}
	
	// 오류 메시지를 다이얼로그 창에 보여주기
	private void displayAlertMessage(String sDialogTitle, String sMessage) {
		try {
			((TapzinApps)getApplication()).alertDialog(LoginActivity.this, sDialogTitle, sMessage); 
		} catch (Exception e) {
			Log.e(TAG, "call TapzinApp alertDialog  Exception: " + e.getLocalizedMessage());
		}
	}
	
	// 로그인 값들 초기화
	private void initLoginValue() {
	    // Resets the shared login fields in UiHelper, then lets the application object clear its
	    // stored account. Any exception from that call is logged and ignored.
	    UiHelper.sEmail = "";
	    UiHelper.sFirstName = "";
	    UiHelper.sLastName = "";
	    UiHelper.sPasswd = "";
	    UiHelper.sSessionId = "";
	    UiHelper.sSecKey = "";
	    UiHelper.isLogin = false;
	    try {
	    	((TapzinApps)getApplication()).initUserAccount();
	    } catch(Exception e) {
	    	Log.e(TAG, "call TapzinApp initUserAccount  Exception: " + e.getLocalizedMessage());
	    }
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	// 키보드을 감추기 
	private void hideKeyBoard() {
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the password field's window token; any view in this window would do, since the
		// token belongs to the whole window.
		imm.hideSoftInputFromWindow(editPasswd.getWindowToken(), 0);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every menu item, including the action bar home item, acts as a back press.
		onBackPressed();
		return false;
	}
	
	/**
	 * Handles only SEND_LOGIN_EVENT and ignores other message codes. The request reads the text
	 * fields when the message is handled, not when the button was clicked.
	 */
	class SendMassgeHandler extends Handler {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 로그인 요청
		    case SEND_LOGIN_EVENT:
		    {
			     Log.d(TAG, "+++ [SEND_LOGIN_EVENT]");
			     requestTOS0201(editEmail.getText().toString().trim(), 
			                    editPasswd.getText().toString().trim());
			     break;
		    }
			}
		}
	};
	
	/**
	 *  서버로 로그인 요청하기
	 *  
	 * 	[입력 파라미터]
	 * 	@param email
	 * 	@param passwd
	 */
	public void requestTOS0201(String email, String passwd) {
		// Builds a version "2.0" request with code 0201. The reply is delivered asynchronously to
		// `handler` under the same code.
		String sXHead = UiHelper.getXHeader(this);
		JSONBean bean = new JSONBean(sXHead, "2.0", "0201");
		bean.addParam("EMAIL", email.trim());
		bean.addParam("PWD", passwd.trim());
		UiHelper.getJSONWebService().request(bean, handler);
	}
	
	/**
	 * 서버로 GCM Token값 전송 요청
	 * 
	 * [입력 파라미터]
	 * @param token
	 */
	private void requestTOS0701(String token) {
	    String sXHead  = UiHelper.getXHeader(this);
	    JSONBean bean = new JSONBean(sXHead, "2.0", "0701");
	    bean.addParam("DVC_TOKEN", token);
	    // The package id sent with the token is a fixed value rather than this app's own package
	    // name.
	    bean.addParam("PKG_ID",    "com.tapzin");
	    UiHelper.getJSONWebService().request(bean, handler);
	}
	
	// Google Analytics Tracking code
	private void trackThis() {
		// Tracking runs only when UiHelper.tracker has been set; otherwise nothing is sent.
		if(UiHelper.tracker != null) {
		   String sName = getResources().getString(R.string.GOOGLE_ANALYTICS_TAPZIN_LOGIN);
		   EasyTracker.getInstance().activityStart(this);
		   UiHelper.tracker.sendView(sName);
		}
	}
}
