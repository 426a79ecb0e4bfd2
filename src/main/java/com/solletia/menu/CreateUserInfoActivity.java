/*
 * Collects sign-up details, checks them locally and registers a member through a chain of JSON
 * service requests, and can prefill the form from a Facebook profile. The sign-up button runs the
 * checks and sends the 0101 request. Every reply arrives on one Handler: a 0101 success logs in
 * with 0201, and a 0201 success stores the session in UiHelper's static fields, may send 0701, and
 * requests 0103. The 0103 reply sets the names and age tracking and shows the success alert, and
 * closing that alert returns RESULT_OK. The Facebook login callback fills the getFB* fields, which
 * displayInfo copies into the form.
 */
package com.solletia.menu;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.facebook.share.Sharer;
import com.facebook.share.widget.ShareDialog;
import com.google.analytics.tracking.android.EasyTracker;
import com.solletia.common.BaseActivity;
import com.solletia.common.UiHelper;
import com.solletia.constants.C;
import com.solletia.constants.Log;
import com.solletia.data.JSONBean;
import com.solletia.tapzinp.R;
import com.solletia.tapzinp.TapzinApps;
import com.solletia.utils.CryptoUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class CreateUserInfoActivity extends BaseActivity 
{
	final private String TAG = "CreateUserInfoActivity";
	
	private EditText editName, editLastName, editEmail, editPasswd, editPasswdCheck;	
	private TextView txtEmail;
	private Button btnBirthday, btnSignUp, btnFacebook, btnAgreement;
	private LoginButton btnRealFB;
	
	private CallbackManager callbackManager;
	private ShareDialog shareDialog;

	private LinearLayout FaceBookLayout;
	private LinearLayout OrLayout;
	
	private RadioGroup radioGender;
	private RadioButton radioMan, radioWoman;
	private ScrollView scrollMain;
	
	/**
	 * Gender code sent with sign-up, either "M" or "W", set by the radio group listener; it starts
	 * as "M", and receiveTOS0103 overwrites it with the server's GENDER value.
	 */
	private String sGender = "M";
	/**
	 * Built by receiveTOS0103; onCloseMessage finishes the screen only for a closed message equal
	 * to this text.
	 */
	private String sSuccessMsg = "";
	
	/**
	 * Saved under the new email after a successful 0101 reply, but only when it is non-empty.
	 */
	private String SNS_TOKEN = "";
	
	private Handler handler;
	private boolean bRefresh = false;
	
	/**
	 * Filled by the Graph callback; optString yields an empty string for a missing key, so
	 * displayInfo skips those values.
	 */
	private String getFBFirstName = null;
	private String getFBLasttName = null;
	private String getFBEmail = null;
	private String getFBGender = null;
	private String getFBBirthday = null;	
	public List<String> permissions;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState); 
	    FacebookSdk.sdkInitialize(getApplicationContext());
	    
	    // Login and share callbacks both register with this manager, and onActivityResult forwards
	    // results to it.
	    callbackManager = CallbackManager.Factory.create();

	    setContentView(R.layout.setting_create_user);
	    
	    FaceBookLayout = (LinearLayout)findViewById(R.id.facebookLayout);
	    OrLayout = (LinearLayout)findViewById(R.id.orLayout);
	    
	    String sServiceCode = getResources().getString(R.string.SERVICE_CODE_HOME);
	    
	    System.out.println("SERVICE_CODE_HOME = " + sServiceCode);
	    
	    // When the home service code resource equals this value, the Facebook and "or" rows are
	    // hidden, leaving only the manual form.
	    if (getResources().getString(R.string.SERVICE_CODE_HOME).equals("439")) {
			FaceBookLayout.setVisibility(View.GONE);
			OrLayout.setVisibility(View.GONE);
		}
	    
	    
	    btnRealFB = (LoginButton) findViewById(R.id.login_button);
	    btnRealFB.setReadPermissions("email");
	    btnRealFB.setReadPermissions("user_birthday");
	    
	    // On success the token drives an asynchronous Graph "me" request, and the form is filled
	    // only when its callback gets a user object; errors and cancels are only logged.
	    btnRealFB.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
	        @Override
	        public void onSuccess(LoginResult loginResult) {
	        	Log.e(TAG, "-- facebook onSuccess ...");
	        	// try to get token
	        	AccessToken accessToken = loginResult.getAccessToken();
	        	if (accessToken != null) {
		        	Log.e(TAG, "Access Token:: received");
	        	}

	        	GraphRequest request = GraphRequest.newMeRequest(
	        			accessToken,
	        			new GraphRequest.GraphJSONObjectCallback() {
	        				@Override
	        				public void onCompleted(JSONObject user, GraphResponse response) {
	        					// A null user means the request failed, so the getFB* fields keep
	        					// their earlier values and the form is left untouched.
	        					if (user == null) {
	        						Log.e(TAG, "-- facebook graph error : " + response);
	        						return;
	        					}
	        					getFBFirstName = user.optString("first_name");
	        					getFBLasttName = user.optString("last_name");
	        					getFBEmail = user.optString("email");
	        					getFBBirthday = user.optString("birthday");
	        					getFBGender = user.optString("gender");

	        					Log.e(TAG, "-- facebook : " + user);
	        					Log.e(TAG, "-- facebook getFBFirstName: " + getFBFirstName);
	        					Log.e(TAG, "-- facebook getFBLasttName: " + getFBLasttName);
	        					Log.e(TAG, "-- facebook getFBEmail1: " + getFBEmail);
	        					Log.e(TAG, "-- facebook getGender: " + getFBGender);
	        					Log.e(TAG, "-- facebook getBirthday: " + getFBBirthday);

	        					displayInfo();
	        				}
	        			});

	        	request.executeAsync(); 
	        }

	        @Override
	        public void onError(FacebookException exception) {
	        	Log.e(TAG, "-- facebook onError exception : " + exception);
	        }

	        @Override
	        public void onCancel() {
	        	Log.e(TAG, "-- facebook onCancel ...");
	        }
	    });
	    
	    // shareCallback is a field initializer, so it is already set when it is registered here.
	    shareDialog = new ShareDialog(this);
	    shareDialog.registerCallback(callbackManager, shareCallback);
	    	    
	    initComponents();
	    initHandler();
	}

	private void initComponents()
	{
		scrollMain = (ScrollView)findViewById(R.id.scrollMain);
		editEmail = (EditText)findViewById(R.id.editEmail);
		
		txtEmail = (TextView)findViewById(R.id.txtEmail);
			
		editPasswd = (EditText)findViewById(R.id.editPasswd);
		editPasswdCheck = (EditText)findViewById(R.id.editPasswdCheck);
		
		// Passwords accept only letters and digits
		InputFilter filter = new InputFilter() 
		{ 
		    // Runs on each edit: if any inserted character is not an ASCII letter or digit,
		    // returning "" drops the whole insertion, while null keeps it. Pasting "ab#1" inserts
		    // nothing, and typing "a" is kept.
		    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) 
		    { 
		        for (int i = start; i < end; i++) { 
		            String checkMe = String.valueOf(source.charAt(i)); 
		            
		            Pattern pattern = Pattern.compile("^[a-zA-Z0-9]+$"); 
		            Matcher matcher = pattern.matcher(checkMe); 
		            boolean valid = matcher.matches(); 
		            if(!valid){ 
		                Log.d("", "invalid");
		                return ""; 
		            } 
		        } 
		        return null; 
		    }                
		    }; 
		    
		editPasswd.setFilters(new InputFilter[]{filter});
		editPasswdCheck.setFilters(new InputFilter[]{filter});			
		
		editName = (EditText)findViewById(R.id.editName);
		editLastName = (EditText)findViewById(R.id.editLastName);
		// The button's own text holds the birthday; requestTOS0101 reads it and displayInfo writes
		// it.
		btnBirthday = (Button)findViewById(R.id.btnBirthDay);
		btnBirthday.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				showDatePickerDig(CreateUserInfoActivity.this, btnBirthday);
			}				
		});
		
		radioGender = (RadioGroup)findViewById(R.id.radioGender);
		radioGender.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
		    @Override
		    public void onCheckedChanged(RadioGroup group, int checkedId) {
		        // Any other id leaves sGender unchanged.
		        switch(checkedId) {		        
		            case R.id.radioMan:
		            	sGender = "M";
		            	break;
		            
		            case R.id.radioWoman:
		            	sGender = "W";
		            	break;		            
		        }
		    }
		});
		
		radioMan = (RadioButton)findViewById(R.id.radioMan);
		radioWoman = (RadioButton)findViewById(R.id.radioWoman);
		
		btnSignUp = (Button)findViewById(R.id.btnSignUp);
		btnSignUp.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Validates the form and sends the 0101 sign-up request only if every check
				// passes.
				requestTOS0101();				
			}
		});
		
		btnFacebook = (Button)findViewById(R.id.btnFacebook);
		btnFacebook.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Forwards to the SDK LoginButton so that login runs through the callback
				// registered in onCreate.
				btnRealFB.performClick();
			}
		});
		
		btnAgreement = (Button)findViewById(R.id.btnAgreement);
		btnAgreement.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CreateUserInfoActivity.this, AgreementActivity.class);
				startActivity(intent);
			}
		});
		
		scrollMain.fullScroll(ScrollView.FOCUS_UP);
		
		actionBarHelper = createActionBarHelper();
		actionBarHelper.init();

		setTitle(getResources().getString(R.string.TITLE_CREATE_USER));
		setActionBar(getResources().getString(R.string.TITLE_CREATE_USER));
	}

	private void initHandler()
	{
		handler = new Handler() {
			public void handleMessage(Message msg) {
				if(msg.what == C.RET_CMD)
				{
					// Every RET_CMD reply first hides the application's progress dialog, which the
					// request methods show.
					JSONBean itemBean = (JSONBean)msg.obj;
					((TapzinApps)getApplication()).hideProgressDialog();
									
					// arg1 equal to 1 is the error path. A missing network takes priority, then
					// the reply's xStatus picks the alert; a null bean or an unlisted status shows
					// nothing.
					if(msg.arg1 == 1)
					{	    	
						if (getNetworkState() == C.NETWORKSTATE_NO)
						{
							alertNetworkError(false);
						}
						else if (itemBean != null)
						{
							if (itemBean.xStatus.equals("202")) {
								String sMsg = getResources().getString(R.string.MSG_ERROR_PASSWD_MISMATCH);
								alert("[" + itemBean.xStatus + "] " + getResources().getString(R.string.LABEL_USERINFO_ERROR), sMsg);
							}
							else if (itemBean.xStatus.equals("203")) {
								String sMsg = getResources().getString(R.string.MSG_LOGIN_INTRO);
								alert("[" + itemBean.xStatus + "] " + getResources().getString(R.string.LABEL_LOGIN_FAIL), sMsg);
							}
							else if (itemBean.xStatus.equals("204")) {
								// Status 204 clears the stored login state in UiHelper without any
								// alert.
								UiHelper.sEmail = "";
								UiHelper.sPasswd = "";
								UiHelper.sSessionId = "";
								UiHelper.sSecKey = "";
								UiHelper.isLogin = false;
							}
							else if (itemBean.xStatus.equals("205")) {
								// Status 205 puts the email from hashIn in front of the
								// duplicate-email message.
								String sEmail = UiHelper.checkEmpty(itemBean.hashIn.get("EMAIL"));
								String sMsg = sEmail + getResources().getString(R.string.MSG_ERROR_DUP_EMAIL);
								alert(sMsg);
							}						
							else if (itemBean.xTos.equals("0201")) {
								String sMsg = getResources().getString(R.string.MSG_LOGIN_INTRO);
								alert(getResources().getString(R.string.LABEL_LOGIN_FAIL), sMsg);
							}
						}
					}
						
					else		// 통신성공
					{
						// 0201 : Login 성공	
						if (itemBean.xTos.equals("0201"))
						{
							Log.e(TAG, "receive TOS0201");
							
							// The result carries SEC_KEY. It must be stored before the password
							// below is encrypted with it, and the order of these assignments keeps
							// that true.
							JSONObject obj = UiHelper.getJSONObject(itemBean.jsonResult);

							UiHelper.isLogin = true;
							UiHelper.sEmail = UiHelper.checkEmpty(itemBean.hashIn.get("EMAIL"));
							UiHelper.sSecKey = UiHelper.getJSONString(obj, "SEC_KEY");
							UiHelper.sSessionId = UiHelper.checkEmpty(itemBean.sessionKey);
							
							String sPasswd = UiHelper.checkEmpty(itemBean.hashIn.get("PWD"));													
							UiHelper.sPasswd = CryptoUtil.EnCrypt(sPasswd, UiHelper.sSecKey);
							UiHelper.iLoginType = C.USER_LOGIN;
							
							// The device token is registered only when isGCM is 1 and a token
							// exists; the 0701 reply is ignored below.
							if (UiHelper.isGCM == 1 && !UiHelper.isEmpty(UiHelper.sGCMToken)) {
							   	requestTOS0701(UiHelper.sGCMToken);
							}										    									   
							// The member info reply comes back on this same handler with xTos
							// 0103.
							requestTOS0103(handler);
						}
						
						// 회원 정보 조회
						if (itemBean.xTos.equals("0103")) {
							Log.e(TAG, "receive TOS0103");							
							receiveTOS0103(itemBean);
						}				
						
						// 회원가입 성공
						if (itemBean.xTos.equals("0101")) {
							Log.e(TAG, "회원가입 성공");

							// The email and password are read from the reply's hashIn and reused
							// at once to log in with 0201.
							String sEmail	= UiHelper.checkEmpty(itemBean.hashIn.get("EMAIL"));
							String sPasswd	= UiHelper.checkEmpty(itemBean.hashIn.get("PWD"));

							Log.e(TAG, "TOS0101] sEmail=" + sEmail);

							// The Facebook token is stored under the new email only when one was
							// kept.
							if (!UiHelper.isEmpty(SNS_TOKEN)) {
								UiHelper.saveFacebookToken(CreateUserInfoActivity.this, sEmail, SNS_TOKEN);
							}

							requestTOS0201(sEmail, sPasswd);
						}						

						// GCM Register
						if (itemBean.xTos.equals("0701")) {}						
					}
				}
			}
		};
	}
	
	@Override
	public void onCloseMessage(String sMsg)
	{
		// Only the success alert built in receiveTOS0103 ends the screen; other alerts leave the
		// form open for correction.
		if (sMsg.equals(sSuccessMsg))
		{
			Intent intent = new Intent(this, LoginIntroActivity.class);
			// Returns RESULT_OK to the caller, with an intent naming LoginIntroActivity as data.
			setResult(RESULT_OK, intent);
			exitActivity();
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
		
	@Override
	public void onResume() {
		super.onResume();
		if(bRefresh) {	
			bRefresh = false;
		}
		// Each resume sends a screen view when a tracker exists and reports app activation to
		// Facebook App Events; onPause reports deactivation.
		trackThis();
		AppEventsLogger.activateApp(this);
	 }
	
	@Override
	protected void onPause() { //다른 Activity가 활성화 되면 호출된다.
		super.onPause();
		bRefresh = true;
		AppEventsLogger.deactivateApp(this);
	}
	
	@Override
	public void onStop() 
	{
		super.onStop();
	}
	
	@Override
	public void onBackPressed() 
	{
		super.onBackPressed();
		// After the default back handling, exitActivity finishes the screen explicitly.
		exitActivity();
	}	
	
	@Override
	 protected void onDestroy() {
	 	super.onDestroy();
	}
	
	public void exitActivity()
	{
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without adding any items.
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// Any options item, including the action bar's home item, acts as Back.
		onBackPressed();
		return false;
	}
	

	//////////////////////////////////////////////////////////////////////////////////////////
		
	public void requestTOS0201(String email, String passwd) {
	
		((TapzinApps)getApplication()).showProgressDialog(this);
	
		String sXHead = UiHelper.getXHeader(this);
		// Builds a 0201 login request with version "2.0", and the reply comes back through
		// handler.
		JSONBean bean = new JSONBean(sXHead, "2.0", "0201");
		bean.addParam("EMAIL", email);
		bean.addParam("PWD", passwd);

		Log.e(TAG, "requestTOS0201] email=" + email);

		UiHelper.getJSONWebService().request(bean, handler);	
	}
	
	public void requestTOS0103(String email, String passwd) {
		((TapzinApps)getApplication()).showProgressDialog(this);

		String sXHead = UiHelper.getXHeader(this);
		// Same shape as the 0201 request, but with xTos 0103 and the email and password as
		// parameters.
		JSONBean bean = new JSONBean(sXHead, "2.0", "0103");		
		bean.addParam("EMAIL",	email);
		bean.addParam("PWD",	passwd);		
		UiHelper.getJSONWebService().request(bean, handler);	
	}
	/**
	 * Copies only the non-empty Facebook values into the form, so empty ones leave fields as they
	 * were.
	 */
	private void displayInfo() {
		
		if(!TextUtils.isEmpty(getFBFirstName)) editName.setText(getFBFirstName);
		if(!TextUtils.isEmpty(getFBLasttName)) editLastName.setText(getFBLasttName);
		if(!TextUtils.isEmpty(getFBEmail)) editEmail.setText(getFBEmail);
		if(!TextUtils.isEmpty(getFBBirthday)) btnBirthday.setText(getFBBirthday);

		// Facebook birthday comes as MM/DD/YYYY
		if(!TextUtils.isEmpty(getFBBirthday)) {
			try{
				// "04/15/1990" splits into three items and becomes "1990-04-15". With fewer than
				// three parts the index exception is caught, and the raw text set above stays.
				String[] items = getFBBirthday.split("/");

				String month = items[0];
				String day = items[1];
				String year = items[2];
				btnBirthday.setText(year+"-"+month+"-"+day);

			}catch(IllegalArgumentException e) {    	
			}catch(ArrayIndexOutOfBoundsException e) {
			}     
		}
		
		if(!TextUtils.isEmpty(getFBGender)) {
			// Any value other than "male", in any case, checks the woman button; checking either
			// button fires the group listener, which updates sGender.
			if (getFBGender.equalsIgnoreCase("male")) {
				radioMan.setChecked(true);
			}else {
				radioWoman.setChecked(true);
			}
		}		
		// Focus goes to the password, which the profile never fills.
		editPasswd.requestFocus();
	}
	
	private boolean requestTOS0101() {

		// Checks run in a fixed order and alert only on the first failure, returning false. When
		// all pass, the request is sent and true is returned.
		boolean bIputOK = true;
    	String sName = editName.getText().toString().trim();
    	String sLastName = editLastName.getText().toString().trim();
    	String sEmail;
    	// When the email editor is not visible, the email is read from txtEmail instead.
    	if (editEmail.getVisibility() == View.VISIBLE) 
    		sEmail = editEmail.getText().toString().trim();
    	else sEmail = txtEmail.getText().toString().trim();

    	String sPasswd = editPasswd.getText().toString().trim();
    	String sPasswdCheck = editPasswdCheck.getText().toString().trim();
    	String sBirthday = btnBirthday.getText().toString().trim();
    	
    	if(sName.length() == 0)
    	{
    		bIputOK = false;
    		alert(getResources().getString(R.string.LABEL_INPUT_ERROR)
    				, getResources().getString(R.string.MSG_ERROR_BLANK_NAME));
    	}
    	else if(sLastName.length() == 0)
    	{
    		bIputOK = false;
    		alert(getResources().getString(R.string.LABEL_INPUT_ERROR)
    				, getResources().getString(R.string.MSG_ERROR_BLANK_LASTNAME));
    	}
    	else if (UiHelper.isEmpty(sEmail))
    	{
    		bIputOK = false;
    		alert(getResources().getString(R.string.LABEL_INPUT_ERROR)
    				, getResources().getString(R.string.MSG_ERROR_BLANK_EMAIL));
		}
    	else if (!isEmailValid(sEmail))
		{
			bIputOK = false;
			alert(getResources().getString(R.string.LABEL_INPUT_ERROR)
					, getResources().getString(R.string.MSG_ERROR_FORMAT_EMAIL));
		}
    	else if (sPasswd.length() < 6)
    	{
    		bIputOK = false;
    		editPasswd.setText("");
    		editPasswdCheck.setText("");
    		alert(getResources().getString(R.string.LABEL_INPUT_ERROR)
    				, getResources().getString(R.string.MSG_ERROR_PWD_VALIDATE));
    	}
    	else if (sPasswdCheck.length() < 6)
    	{
    		bIputOK = false;
    		editPasswdCheck.setText("");
    		alert(getResources().getString(R.string.LABEL_INPUT_ERROR)
    				, getResources().getString(R.string.MSG_ERROR_PWD_VALIDATE));
    	}
    	else if (!sPasswd.equals(sPasswdCheck))
    	{
    		bIputOK = false;
    		alert(getResources().getString(R.string.LABEL_INPUT_ERROR)
    				, getResources().getString(R.string.MSG_ERROR_INCORRECT_PASSWD));
    	}
    	else if (btnBirthday.length() == 0)
    	{
    		bIputOK = false;
    		alert(getResources().getString(R.string.LABEL_INPUT_ERROR)
    				, getResources().getString(R.string.MSG_ERROR_BLANK_BIRTHDAY));
    	}
    	else
    	{
    		try
    		{
    			// Only the names are URL-encoded as UTF-8; the email, password and birthday are
    			// sent as typed.
    			String sEncodingFristName = URLEncoder.encode(sName,"utf-8");
    			String sEncodingLastName = URLEncoder.encode(sLastName,"utf-8");
    			requestTOS0101(sEncodingFristName, sEncodingLastName, sEmail, sPasswd, sBirthday, sGender);
    		}catch(UnsupportedEncodingException e){}
    	}
    	
    	return bIputOK;
	}

	public void requestTOS0101(String firstname, String lastname, String email, String passwd, String birth, String gender) {
		((TapzinApps)getApplication()).showProgressDialog(this);
	
		String sXHead  = UiHelper.getXHeader(this);
		JSONBean bean = new JSONBean(sXHead, "2.0", "0101");
		// Dashes are removed, so "1990-04-15" becomes "19900415", the eight-digit form whose year
		// receiveTOS0103 later reads.
		String birthNoDash = birth.replace("-", "");
		
		bean.addParam("F_NAME", firstname);		
		bean.addParam("L_NAME", lastname);
		bean.addParam("EMAIL", email); 
		bean.addParam("PWD", passwd);
		bean.addParam("BIRTH", birthNoDash);
		bean.addParam("GENDER", gender);
		UiHelper.getJSONWebService().request(bean, handler);
	}
	
	@Override
	public void receiveTOS0103(JSONBean bean) {

		// The names are stored in UiHelper only when non-empty.
		JSONObject obj = UiHelper.getJSONObject(bean.jsonResult);

		String sEmail = UiHelper.getJSONString(obj, "EMAIL");
		String sFName = UiHelper.getJSONString(obj, "F_NAME");
		String sLName = UiHelper.getJSONString(obj, "L_NAME");
		String sBirthday = UiHelper.getJSONString(obj, "BIRTH");
		sGender = UiHelper.getJSONString(obj, "GENDER");

		if (!UiHelper.isEmpty(sFName)) UiHelper.sFirstName = sFName;
		if (!UiHelper.isEmpty(sLName)) UiHelper.sLastName = sLName;

		// A birthday under 8 characters or an empty gender returns early, so no success alert
		// appears and the screen stays open.
		if (sBirthday.length() < 8 || UiHelper.isEmpty(sGender)) return;

		// The first four characters are the year, e.g. "19900415" gives 1990.
		int iBYear = Integer.valueOf(sBirthday.substring(0, 4));

		Log.e(TAG, "receiveTOS0103] sEmail:" + sEmail + "/ sFName:" + sFName + " / sLName: " + sLName);
		Log.e(TAG, "receiveTOS0103] UiHelper sFirstName:" + UiHelper.sFirstName + "/ sLastName:" + UiHelper.sLastName);

		int year = Calendar.getInstance().get(Calendar.YEAR);
		int age = year - iBYear;
		// Integer division floors the age to its decade: age 37 gives 30, and age 9 gives 0.
		int ageBracket = (age / 10) * 10;
		String mAge = String.valueOf(ageBracket);

		String mUser = "";
		if (UiHelper.bHomeBoyMember) mUser = "LG";

		try{
			// A NullPointerException from tracking is swallowed, so the success alert still
			// appears.
			UiHelper.trackCustomDimension(this, sGender, mAge, mUser);
		}catch (NullPointerException e) {}

		// onCloseMessage later matches this exact text to finish the screen.
		sSuccessMsg = getResources().getString(R.string.MSG_CREATE_SUCCESS1) 
			+ " '" + sEmail+"' " + getResources().getString(R.string.MSG_CREATE_SUCCESS2);
		alert(getResources().getString(R.string.BTN_REG), sSuccessMsg);

		((TapzinApps)getApplication()).saveUserAccount();
	}
	
	private void requestTOS0701(String token) {
		String sXHead = UiHelper.getXHeader(this);
		JSONBean bean = new JSONBean(sXHead, "2.0", "0701");
		bean.addParam("DVC_TOKEN", token);
		// Sends the device token with a fixed package id, and no progress dialog is shown for this
		// call.
		bean.addParam("PKG_ID", "com.tapzin");
		UiHelper.getJSONWebService().request(bean, handler);
	}
	
	@Override
	   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	           super.onActivityResult(requestCode, resultCode, data);
	           // Passing results to the CallbackManager lets the Facebook login and share
	           // callbacks run; without it they never fire.
	           callbackManager.onActivityResult(requestCode, resultCode, data);
	   }
	private boolean isEmailValid(String email)
	{
	    boolean isValid = false;

	    String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";
	    CharSequence inputStr = email;

	    Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
	    Matcher matcher = pattern.matcher(inputStr);
	    if (matcher.matches()) {
	        isValid = true;
	    }
	    return isValid;
	}
	
	/**
	 * On error, the auth-failure text is shown on btnFacebook; on success the success text is
	 * shown only when a post id comes back.
	 */
	private FacebookCallback<Sharer.Result> shareCallback = new FacebookCallback<Sharer.Result>() {
		
        @Override
        public void onCancel() {
        	Log.d(TAG, "Canceled");            
        }
 
        @Override
        public void onError(FacebookException error) {
        	Log.d(TAG, String.format("Error: %s", error.toString()));
        	btnFacebook.setText(R.string.MSG_ERROR_FACEBOOK_AUTH);            
        }
 
        @Override
        public void onSuccess(Sharer.Result result) {
        	Log.d(TAG, "Success!");
        	if (result.getPostId() != null) {
        		btnFacebook.setText(R.string.MSG_SUCCESS_FACEBOOK_AUTH);
        	}
        }
    };
    private void trackThis()
    {
    		// Tracking is skipped entirely while UiHelper.tracker is null.
    		if(UiHelper.tracker != null)
    		{
    			String sName = this.getResources().getString(R.string.GOOGLE_ANALYTICS_TAPZIN_SIGNUP);
				EasyTracker.getInstance().activityStart(this);
	    		UiHelper.tracker.sendView(sName);	
    		}
    }
}
