/*
 * Shows the signed-in account's email and routes taps on its rows to a password check, a password
 * change screen, a logout confirmation or the account deletion screen. Logout runs in steps: the
 * confirmation shows a progress dialog and posts SEND_LOGOUT_EVENT to mMainHandler, which sends a
 * "0202" JSON request whose reply comes back on handler. On that reply handler clears the login
 * fields kept in UiHelper and the favorites. If push is on and a token exists it also posts
 * SEND_GCM_TOKEN, which sends a "0701" request. It then finishes with RESULT_OK, which
 * SettingActivity reads under request code 100 to close as well.
 */
package com.solletia.menu;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solletia.common.BaseActivity;
import com.solletia.common.UiHelper;
import com.solletia.constants.C;
import com.solletia.constants.Log;
import com.solletia.data.JSONBean;
import com.solletia.data.TOSData;
import com.solletia.tapzinp.R;
import com.solletia.tapzinp.TapzinApps;

/**
 * Holds no account data of its own; the email, password and session values are read from and reset
 * on static fields of UiHelper.
 */
public class SettingAccountActivity extends BaseActivity {
	private final String TAG = "SettingAccountActivity";
	
	TextView txtId;
	TextView btnLogout;
	
	/**
	 * Rows found in initComponents; the shared listener tells them apart by object identity, so
	 * each must be assigned before a click can arrive.
	 */
	LinearLayout layoutUserInfo;
	LinearLayout layoutChangePasswd;
	LinearLayout layoutLogout;
	LinearLayout layoutDelId;
	
    View.OnClickListener listener;
    
	/**
	 * Receives the replies to both JSON requests; it is built in initHandler and handed to
	 * getJSONWebService().request.
	 */
	private Handler handler;
	
    /**
     * Created in onCreate after initHandler, so both handlers exist before any dialog button can
     * post to it.
     */
    private SendMassgeHandler mMainHandler = null;
    /**
     * Message codes read by SendMassgeHandler: SEND_GCM_TOKEN leads to requestTOS0701 and
     * SEND_LOGOUT_EVENT to requestTOS0202.
     */
    private static final int SEND_GCM_TOKEN = 10;
    private static final int SEND_LOGOUT_EVENT = 20;
    
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_account_main);
		
		// Must follow setContentView, because initComponents looks the views up by id in that
		// layout.
		initComponents();
		initHandler();
		
		mMainHandler = new SendMassgeHandler();
	}
	
    private void initComponents() {
    	listener = new View.OnClickListener() {
            public void onClick(View v) {
                if (v == layoutUserInfo) {
                    alertPasswdDlg();
                } else if (v == layoutChangePasswd) {
                    Intent intent = new Intent(SettingAccountActivity.this, ChangePasswdActivity.class);
                    startActivity(intent);
                } else if (v == layoutLogout) {
					confirmAlertDialog();
				} else if (v == layoutDelId) {
                    Intent intent = new Intent(SettingAccountActivity.this, DeleteTapzinIdActivity.class);
                    // Request code 100 is matched in onActivityResult, where a RESULT_OK from the
                    // deletion screen closes this screen too.
                    startActivityForResult(intent, 100);
				} 
            }
		};
    	
        layoutUserInfo = (LinearLayout) findViewById(R.id.layoutUserInfo);
        layoutUserInfo.setOnClickListener(listener);

        // EMailID 
        txtId = (TextView) findViewById(R.id.txtId);
		// Shows the email kept in UiHelper; the logout reply resets that field to an empty string.
		txtId.setText(UiHelper.sEmail);
        
        layoutChangePasswd = (LinearLayout) findViewById(R.id.layoutChangePasswd);
        layoutChangePasswd.setOnClickListener(listener);

        layoutLogout = (LinearLayout) findViewById(R.id.layoutLogout);
        layoutLogout.setOnClickListener(listener);
        
        layoutDelId = (LinearLayout) findViewById(R.id.layoutDelId);
        layoutDelId.setOnClickListener(listener);
        
        actionBarHelper = createActionBarHelper();
        actionBarHelper.init();

		setTitle(getResources().getString(R.string.LABEL_ACCOUNT_INFO));
		setActionBar(getResources().getString(R.string.LABEL_ACCOUNT_INFO));

	}
    
    private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Only command replies are handled. The progress dialog opened by the logout
				// confirmation is hidden first, whatever the outcome.
				if (msg.what == C.RET_CMD) {
					JSONBean jbean = (JSONBean) msg.obj;

					((TapzinApps) getApplication()).hideProgressDialog();
					
					// When arg1 is 1 no account state changes; the network alert appears only if
					// getNetworkState reports no network, otherwise nothing more happens.
					if (msg.arg1 == 1) {
						if (getNetworkState() == C.NETWORKSTATE_NO) {
							alertNetworkError(false);
						}
					} 
					else 
					{
						// This branch reads jbean.xTos, so the reply bean must not be null here. A
						// "0202" reply answers the request sent after the logout confirmation and
						// resets every login field.
						if(jbean.xTos.equals("0202"))
						{
							UiHelper.isLogin = false;
							
							UiHelper.sEmail = "";
							UiHelper.sPasswd = "";
							UiHelper.sSecKey = "";
							UiHelper.sSessionId = "";
							UiHelper.iLoginType = C.USER_LOGOUT;
					
							// Failures in these cleanup and toast calls are only logged, so the
							// token step and the finish below still run.
							try {
								((TapzinApps) getApplication()).hideProgressDialog();
								((TapzinApps) getApplication()).initUserAccount();
								
								// 예전보던 잡지 삭제(로그아웃 버튼을 누르면 이전보던 잡지 삭제)
								TOSData.clearFavorite();
		
		    					String sMsg = getResources().getString(R.string.MSG_LOGOUT_FINISH);
		    					
		    					// 구글 데이터서비스(DimensionValue Set)
		    					UiHelper.trackCustomDimension(SettingAccountActivity.this, "", "", "");
		    					
		    					((TapzinApps) getApplication()).displayToastNormalPosition(SettingAccountActivity.this, sMsg, true);
							} catch (Exception e) {
								Log.e(TAG, "call TapzinApp displayToast Exception: " +  e.getLocalizedMessage());	
							}
		
							// The token request is posted only when isGCM is 1 and a token is
							// stored; for example, isGCM 0 skips it even if a token is present.
							if (UiHelper.isGCM == 1 && ! UiHelper.isEmpty(UiHelper.sGCMToken)) {
		    					mMainHandler.sendEmptyMessage(SEND_GCM_TOKEN);
							}
							
		                    // RESULT_OK tells SettingActivity, which opened this screen with
		                    // request code 100, to exit as well.
		                    Intent intent = new Intent(SettingAccountActivity.this, SettingActivity.class);
		                    setResult(RESULT_OK, intent);
		                    finish();
						}else if (jbean.xTos.equals("0701")) {
		                    Intent intent = new Intent(SettingAccountActivity.this, SettingActivity.class);
		                    setResult(RESULT_OK, intent);
		                    finish();
						}
					}
				}
			}
		};
	}
    
    @Override
    public void onBackPressed() {
    	super.onBackPressed();
    	finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    // 액션바의 메뉴버튼을 선택시 호출.
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // 액션바의 네비게이션 버튼 클릭 시 호출
        onBackPressed();
        // Every action bar item, whatever its id, is handled as a back press.
        return false;
    }


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		Log.e(TAG, "onActivityResult] requestCode="+requestCode+"/ resultCode="+resultCode);
		// Only the deletion screen's request code is handled; its RESULT_OK is passed upward so
		// SettingActivity closes too.
		if(requestCode == 100){
			if(resultCode == RESULT_OK){
				Log.e(TAG, "onActivityResult] 계정 삭제성공, SettingAccountActivity를 닫음");
        		Intent intent = new Intent(this, SettingActivity.class);
        		setResult(RESULT_OK, intent);
        		finish();
			}
		}
	}

    
    /**
     * Builds a bean with version "2.0", command "0202" and the email; the reply is delivered to
     * handler.
     */
    public void requestTOS0202(String sEmail)
	{
		String sXHead = UiHelper.getXHeader(this);
		
		JSONBean bean = new JSONBean(sXHead, "2.0", "0202");
		bean.addParam("EMAIL", sEmail);
		
		//network call
		UiHelper.getJSONWebService().request(bean, handler);
	}
    
    /**
     * Sends the stored push token and a fixed package id under command "0701"; the reply also goes
     * to handler.
     */
    private void requestTOS0701(String sToken)
	{
		String sXHead = UiHelper.getXHeader(this);
		
		JSONBean bean = new JSONBean(sXHead, "2.0", "0701");
		bean.addParam("DVC_TOKEN", sToken);
		bean.addParam("PKG_ID", "com.tapzin");
		
		//network call
		UiHelper.getJSONWebService().request(bean, handler);
	}
    
	// 암호입력 다이얼로그
	public void alertPasswdDlg() {
		// Asks for the password again before opening EditUserInfoActivity; the typed value is
		// compared locally with UiHelper.getPassword(), with no network call.
		AlertDialog alertDig = null;
		String sTitle = getResources().getString(R.string.LABEL_CONFIRM_PASSWD); // 암호확인
		String sBtnPos = getResources().getString(R.string.LABEL_DLG_OK); // 확인
		String sBtnNeg = getResources().getString(R.string.LABEL_DLG_CANCEL); // 취소

		LinearLayout diglLinear = (LinearLayout) View.inflate(this,
				R.layout.dialog_checkpasswd, null);
		TextView txtUserId = (TextView) diglLinear.findViewById(R.id.txtUserId);
		// Declared final so the anonymous button listener below can read the typed text.
		final EditText editPasswd = (EditText) diglLinear.findViewById(R.id.editPasswd);

		txtUserId.setText(UiHelper.sEmail);

			AlertDialog.Builder builder = new AlertDialog.Builder(this,
					AlertDialog.THEME_HOLO_LIGHT);

			builder.setPositiveButton(sBtnPos,
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog,
								int whichButton) {

							String sPasswdCheck = editPasswd.getText().toString();
							
							// An empty entry and a wrong password each show their own alert; the
							// dialog still closes on the button tap, so the user must tap the row
							// again to retry.
							if ( UiHelper.isEmpty(sPasswdCheck) ) {
								displayAlertMessage(
										getResources().getString(R.string.LABEL_INPUT_ERROR),
										getResources().getString(
												R.string.MSG_ERROR_BLANK_PASSWD));
							}
							else if ( ! sPasswdCheck.equals(UiHelper.getPassword()) ) {
                                displayAlertMessage(getResources().getString(R.string.LABEL_USERINFO_ERROR),
                                        getResources().getString(R.string.MSG_ERROR_PASSWD_MISMATCH));
							}
							// 회원정보 변경
							else {
				                Intent intent = new Intent(SettingAccountActivity.this, EditUserInfoActivity.class);
				                startActivity(intent);
							}

						}
					});

			// Cancel adds nothing beyond the dialog's own dismissal.
			builder.setNegativeButton(sBtnNeg,
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog,
								int whichButton) {
						}
					});

			alertDig = builder.create();

        alertDig.setTitle(sTitle);
        alertDig.setView(diglLinear);
        alertDig.show();	
        
        // Keeps the soft keyboard shown as soon as the dialog opens, so the password field can be
        // typed into directly.
        alertDig.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

	}

	private void confirmAlertDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		// Not cancelable, so back presses and outside taps don't close it; only the two buttons
		// do.
		builder.setTitle(getResources().getString(R.string.LABEL_LOGOUT))
				.setMessage(getResources().getString(R.string.MSG_LOGOUT_CONFIRM))
				.setCancelable(false)

				.setPositiveButton(getResources().getString(R.string.LABEL_DLG_OK),
						new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog,
							int whichButton) {
						// 확인
						dialog.dismiss();
						
						((TapzinApps) getApplication()).showProgressDialog(SettingAccountActivity.this);
						// The progress dialog shown just before is hidden by handler once the
						// reply arrives.
						mMainHandler.sendEmptyMessage(SEND_LOGOUT_EVENT);
	    			}
				})

				.setNegativeButton(getResources().getString(R.string.LABEL_DLG_CANCEL),
						new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog,
							int whichButton) {
						// 취소
						dialog.cancel();
					}
				});

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Exceptions from the application's alert helper are logged and swallowed, so a failed alert
	 * never interrupts the password check.
	 */
	private void displayAlertMessage(String sDialogTitle, String sMessage) {
		try {
			((TapzinApps) getApplication()).alertDialog(this, sDialogTitle, sMessage);
		} catch (Exception e) {
			Log.e(TAG, "call TapzinApp initUserAccount  Exception: " +  e.getLocalizedMessage());	
		}
	}
	
	/**
	 * Created in onCreate, so it runs on the UI thread; it turns the two trigger codes into
	 * network requests and ignores any other code.
	 */
	class SendMassgeHandler extends Handler {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case SEND_GCM_TOKEN: 
				// Reads the token when the message is handled, not when it was posted.
				requestTOS0701(UiHelper.sGCMToken);
				break;
				
			case SEND_LOGOUT_EVENT:
				// Uses the email still held in UiHelper; it is cleared only after the "0202" reply
				// arrives.
				requestTOS0202(UiHelper.sEmail);
				break;
				
			default:
				break;
			}
		}
	}
}
