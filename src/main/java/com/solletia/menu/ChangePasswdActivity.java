/*
 * Lets the signed-in user change their password. The update button first runs checkInput and then
 * asks for confirmation, and OK sends a code-0106 request carrying TYPE P with the current and new
 * passwords. One handler receives every reply here. Error statuses become alerts or clear the
 * login state; a 0106 success encrypts the new password with UiHelper.sSecKey, calls
 * savePasswordPreference and shows a success alert. onCloseMessage leaves the screen only when
 * that success message is closed. requestTOS0201 and requestTOS0103 build other requests that
 * report to the same handler.
 */
package com.solletia.menu;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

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

public class ChangePasswdActivity extends BaseActivity {

	private final String TAG = "EditUserInfoActivity";

	
	/**
	 * Shared by all three request methods; on success it acts only on replies whose xTos is 0106.
	 */
	private Handler handler;

	private TextView txtId;
	private EditText editCurPasswd;
	private EditText editNewPasswd;
	private EditText editNewPasswdCheck;
	private Button btnUpdate;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.setting_change_passwd);

		initComponents();
		initHandler();
	}
	
	private void initComponents(){
		txtId = (TextView)findViewById(R.id.txtId);
		txtId.setText(UiHelper.sEmail);
		
		editCurPasswd = (EditText)findViewById(R.id.editCurPasswd);
		editNewPasswd = (EditText)findViewById(R.id.editNewPasswd);
		editNewPasswdCheck = (EditText)findViewById(R.id.editNewPasswdCheck);
		
		// When any character in the inserted range fails the letters-and-digits pattern, returning
		// "" drops the whole insertion, and null keeps it unchanged. Example: pasting "ab#1"
		// inserts nothing, while "ab1" goes in as typed.
		InputFilter filter = new InputFilter() {
		        public CharSequence filter(CharSequence source, int start, int end, 
		                                    Spanned dest, int dstart, int dend) {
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

		// Only the two new-password fields are filtered; the current-password field accepts any
		// characters.
		editNewPasswd.setFilters(new InputFilter[]{filter});
		editNewPasswdCheck.setFilters(new InputFilter[]{filter});
		
		btnUpdate = (Button)findViewById(R.id.btnUpdate);
		btnUpdate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// checkInput shows its own alert when it fails, so the confirm dialog appears only
				// for valid input.
				boolean bCheck = checkInput();
				if(bCheck){
					AlertDialog.Builder alert = new AlertDialog.Builder(ChangePasswdActivity.this,AlertDialog.THEME_HOLO_LIGHT);
					alert.setTitle(getResources().getString(R.string.LABEL_USERINFO_UPDATE));
					alert.setMessage(getResources().getString(R.string.MSG_USERINFO_UPDATE));
					alert.setPositiveButton(getResources().getString(R.string.LABEL_DLG_OK), new DialogInterface.OnClickListener() {
					    @Override
					    public void onClick(DialogInterface dialog, int which) {
					    	// The request is sent only after the user confirms.
					    	requestTOS0106();
					    }
					});
					alert.setNegativeButton(getResources().getString(R.string.LABEL_DLG_CANCEL), new DialogInterface.OnClickListener() {
					    @Override
					    public void onClick(DialogInterface dialog, int which) {
					        // User cancelled the dialog
					    }
					});
					alert.show();
				}
				
			}
		});
		
		actionBarHelper = this.createActionBarHelper();
		actionBarHelper.init();
		setTitle(getResources().getString(R.string.LABEL_CHANGE_PASSWD));
		setActionBar(getResources().getString(R.string.LABEL_CHANGE_PASSWD));
	}

	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == C.RET_CMD) {

					// obj is cast before arg1 is checked; the error branch tests bean for null,
					// and the success branch reads bean.xTos directly, so success messages must
					// carry a bean.
					JSONBean bean = (JSONBean)msg.obj;
					((TapzinApps) getApplication()).hideProgressDialog();
					if (msg.arg1 == 1) { // error
						// With no network, the network alert is shown whatever the bean holds.
						if (getNetworkState() == C.NETWORKSTATE_NO) {
							alertNetworkError(false);
						} else {
							if (bean != null) {
								// Status 202 or 203 shows the mismatch message, with the status
								// code in brackets in the title.
								if (bean.xStatus.equals("202")||bean.xStatus.equals("203")) {
									alert("[" + bean.xStatus + "] "+ getResources().getString(R.string.LABEL_USERINFO_ERROR),getResources().getString(R.string.MSG_ERROR_PASSWD_MISMATCH));
								}else if(bean.xStatus.equals("203")){
									alert(getResources().getString(R.string.LABEL_LOGIN_FAIL),getResources().getString(R.string.MSG_ERROR_PASSWD_MISMATCH));
								}else if(bean.xStatus.equals("204")){
									// clear the login state
									UiHelper.checkEmpty(bean.xMsg);
									
									// Status 204 wipes the cached email, password, session id and
									// key and marks the user logged out; no alert is shown.
									UiHelper.sEmail = "";
									UiHelper.sPasswd = "";
									UiHelper.sSessionId = "";
									UiHelper.sSecKey = "";
									
									UiHelper.isLogin = false;
									
								}else{
									// 0106
									if(bean.xTos.equals("0106")){
										// For any other status, only a reply to 0106 produces an
										// alert; errors from other request codes are silent.
										alert(getResources().getString(R.string.LABEL_LOGIN_FAIL),getResources().getString(R.string.MSG_ERROR_PASSWD_MISMATCH));
									}
									
								}

							}
						}
						
					} else {
						// Only 0106 replies whose TYPE is P are acted on; successful 0201 or 0103
						// replies do nothing here.
						if(bean.xTos.equals("0106")){
							String sType = UiHelper.checkEmpty(bean.hashIn.get("TYPE"));
							if(sType.equals("P")){
								
								// The new password is read from the field when the reply arrives,
								// so it is stored encrypted with sSecKey before
								// savePasswordPreference is called.
								final String sTempPasswd = editNewPasswd.getText().toString();
								UiHelper.sPasswd = CryptoUtil.EnCrypt(sTempPasswd, UiHelper.sSecKey);
								((TapzinApps) getApplication()).savePasswordPreference();

								// onCloseMessage matches this message text to close the screen.
								alert(getResources().getString(R.string.LABEL_UPDATE_COMPLETE),getResources().getString(R.string.MSG_SUCCESS_PASSWD_CHANGE));

							}
							
						}
					}
				}
			}
		};
	}

	@Override
	public void onCloseMessage(String sMsg){
		// Comparison is by message text, so only the password-change success alert leads to
		// onBackPressed; any other text is ignored.
		final String sUpdateSuccess = getResources().getString(R.string.MSG_SUCCESS_PASSWD_CHANGE);
		if(sMsg.equals(sUpdateSuccess)){
			onBackPressed();
		}
		
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		exitActivity();
	}


	public void exitActivity(){
		this.finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The title is read and discarded; every item, including home, goes back and returns
		// false.
		item.getTitle().toString();
		onBackPressed();
		return false;
	}
	
	/**
	 * Shows the progress dialog first; handler hides it when the code-0201 reply with EMAIL and
	 * PWD comes back.
	 */
	public void requestTOS0201(String email,String passwd) {
		((TapzinApps)getApplication()).showProgressDialog(this);
		
		String sXHead = UiHelper.getXHeader(this);
		JSONBean bean = new JSONBean(sXHead,"2.0","0201");
		bean.addParam("EMAIL", email);
		bean.addParam("PWD", passwd);

		UiHelper.getJSONWebService().request(bean, handler);
	}
	
	public void requestTOS0103(String email,String passwd) {
		((TapzinApps)getApplication()).showProgressDialog(this);
		
		String sXHead = UiHelper.getXHeader(this);
		JSONBean bean = new JSONBean(sXHead,"2.0","0103");
		bean.addParam("EMAIL", email);
		bean.addParam("PWD", passwd);

		UiHelper.getJSONWebService().request(bean, handler);
	}
	private boolean checkInput(){
		
		// Checks run in order and stop at the first failure, each showing one alert. Example: a
		// new password "abc12" is 5 characters after trimming, so it fails the second check and
		// both new fields are cleared.
		boolean bIputOK = true;

		if (editCurPasswd.getText().toString().trim().length() == 0) {
			bIputOK = false;
			
			alert(getResources().getString(R.string.LABEL_INPUT_ERROR), getResources().getString(R.string.MSG_ERROR_BLACK_CURRENTPASSWD));
			
		}else if (editNewPasswd.getText().toString().trim().length() < 6) {
			bIputOK = false;
			
			editNewPasswd.setText("");
			editNewPasswdCheck.setText("");
			alert(getResources().getString(R.string.LABEL_INPUT_ERROR), getResources().getString(R.string.MSG_ERROR_PWD_VALIDATE));
			
		} else if (editNewPasswdCheck.getText().toString().trim().length() < 6) {
			// Only the confirmation field is cleared here, so the valid new password stays.
			bIputOK = false;
			editNewPasswdCheck.setText("");
			alert(getResources().getString(R.string.LABEL_INPUT_ERROR), getResources().getString(R.string.MSG_ERROR_PWD_VALIDATE));
			
		} else if (!editNewPasswd.getText().toString().trim().equals(editNewPasswdCheck.getText().toString().trim())) {
			bIputOK = false;
			alert(getResources().getString(R.string.LABEL_INPUT_ERROR), getResources().getString(R.string.MSG_ERROR_NOT_EQUAL_NEWPASSWD));
		}else if(editCurPasswd.getText().toString().trim().equals(editNewPasswd.getText().toString().trim())){
			bIputOK = false;
			alert(getResources().getString(R.string.LABEL_INPUT_ERROR), getResources().getString(R.string.MSG_ERROR_EQUAL_PASSWD));
		}
		
		return bIputOK;
	}
	
	private void requestTOS0106(){
		((TapzinApps)getApplication()).showProgressDialog(this);
		
		// Sent exactly as typed, without the trimming that checkInput used when comparing.
		final String sPassword = editCurPasswd.getText().toString();
		final String sNewPassword = editNewPasswd.getText().toString();
		final String sXHead = UiHelper.getXHeader(this);
		final JSONBean bean = new JSONBean(sXHead,"2.0","0106");
		// TYPE P is the value the handler's success branch checks before saving the password.
		bean.addParam("TYPE", "P");
		bean.addParam("PWD", sPassword);
		bean.addParam("PWD_NEW", sNewPassword);

		UiHelper.getJSONWebService().request(bean, handler);
	}
}
