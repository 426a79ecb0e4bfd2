/*
 * Deletes the signed-in account after two confirmations. The delete button opens a confirm dialog,
 * and its OK opens a password dialog. A typed password equal to the stored one sends a TOS 0104
 * request through the shared JSON web service, with this activity's handler as the reply target.
 * The handler hides the progress dialog and shows error alerts on the arg1 == 1 path. On a
 * successful 0104 reply it clears the static login fields in UiHelper, calls the app's
 * initUserAccount, clears favorites and shows a completion alert. When onCloseMessage receives
 * that alert's text, it sets RESULT_OK and leaves the activity.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solletia.common.BaseActivity;
import com.solletia.common.UiHelper;
import com.solletia.constants.C;
import com.solletia.data.JSONBean;
import com.solletia.data.TOSData;
import com.solletia.tapzinp.R;
import com.solletia.tapzinp.TapzinApps;

public class DeleteTapzinIdActivity extends BaseActivity{
	/**
	 * Created in initHandler after the views exist; requestTOS0104 hands it to the web service, so
	 * it must be set before any request is sent.
	 */
	private Handler handler;
	private final String TAG = "DeleteTapzinIdActivity";
	private Button btnCancel;
	private Button btnRequestDel;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_delete_id);
		
		initComponents();
		initHandler();
	}

	private void initComponents() {
		btnCancel = (Button) findViewById(R.id.btnCancel);
		// Cancel closes the screen without setting a result.
		btnCancel.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				exitActivity();
			}
		});
		
		btnRequestDel = (Button) findViewById(R.id.btnRequestDel);
		btnRequestDel.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// This is only the first confirmation: OK moves on to the password dialog, Cancel
				// does nothing, and no request is sent from here.
				AlertDialog.Builder alert = new AlertDialog.Builder(DeleteTapzinIdActivity.this, AlertDialog.THEME_HOLO_LIGHT);
				alert.setTitle(getResources().getString(R.string.LABEL_DEL_ID));
				alert.setMessage(getResources().getString(R.string.MSG_DEL_ID));
	            
	            
	            alert.setPositiveButton(getResources().getString(R.string.LABEL_DLG_OK),
	            		new DialogInterface.OnClickListener(){
	                        @Override
	                        public void onClick(DialogInterface dialog, int which) {
	                        	alertPasswdDlg();
	                        }
	            });
	            alert.setNegativeButton(getResources().getString(R.string.LABEL_DLG_CANCEL),new DialogInterface.OnClickListener(){
	                        @Override
	                        public void onClick(DialogInterface dialog, int which) {
	                        }
	            });
	            alert.show();
				

			}
		});
		// actionBarHelper is inherited from BaseActivity; it is created and initialised before the
		// title text is applied to it.
		actionBarHelper = createActionBarHelper();
		actionBarHelper.init();        
        setTitle(getResources().getString(R.string.LABEL_DEL_ACCOUNT));
        setActionBar(getResources().getString(R.string.LABEL_DEL_ACCOUNT));
	}

	private void initHandler()
	{
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg)
			{
				// Only RET_CMD messages are handled; any other what value is ignored.
				if(msg.what==C.RET_CMD)
				{
					// The progress dialog is hidden before any branching, so every RET_CMD reply
					// dismisses it whatever the outcome.
					JSONBean bean = (JSONBean) msg.obj;
					
					((TapzinApps)getApplication()).hideProgressDialog();
					
					if(msg.arg1 == 1)
					{
				    	// With no network, the network error is shown instead of any status alert.
				    	if( getNetworkState() == C.NETWORKSTATE_NO)
				    		alertNetworkError(false);
				    	else
				    	{
				    		// A null bean ends handling silently, after the progress dialog is
				    		// already gone.
				    		if(bean == null)
				    			return;
				    		else if(bean.xStatus.equals("203") || bean.xStatus.equals("202"))
			    			{
				    			alert("["+bean.xStatus+"] "+getResources().getString(R.string.LABEL_USERINFO_ERROR), getResources().getString(R.string.MSG_ERROR_PASSWD_MISMATCH));
			    			}
				    		else if(bean.xStatus.equals("203"))
			    			{
				    			alert(getResources().getString(R.string.LABEL_LOGIN_FAIL), getResources().getString(R.string.MSG_ERROR_PASSWD_MISMATCH));
			    			}
			    			else if(bean.xStatus.equals("204"))
			    			{
			    				// Status 204 logs the user out locally by blanking the static
			    				// session fields in UiHelper, with no alert.
			    				UiHelper.checkEmpty(bean.xMsg);
			    				//로그아웃
			    				UiHelper.sEmail = "";
			    				UiHelper.sPasswd = "";
			    				UiHelper.sSessionId = "";
			    				UiHelper.sSecKey = "";
			    				UiHelper.isLogin = false;
			    			}
			    			else if(bean.xTos.equals("0104"))
			    			{
			    				//로그인 실패
			    				alert(getResources().getString(R.string.LABEL_LOGIN_FAIL), getResources().getString(R.string.MSG_ERROR_PASSWD_MISMATCH));
			    			}
				    	}
					}
					else
			    	{
		    			// Outside the arg1 == 1 path, only a reply for TOS 0104 is acted on.
		    			if(bean.xTos.equals("0104"))
		    			{
		    				UiHelper.isLogin = false;
		    				UiHelper.sEmail = "";
		    				UiHelper.sFirstName = "";
		    				UiHelper.sLastName = "";
		    				UiHelper.sPasswd = "";
		    				UiHelper.sSessionId = "";
		    				UiHelper.sPasswd = "";
		    				((TapzinApps)getApplication()).initUserAccount();
		    				
		    				// This message text is the same string onCloseMessage compares
		    				// against, so closing this alert finishes the activity with RESULT_OK.
		    				alert(getResources().getString(R.string.LABEL_DEL_ID_COMPLETE), getResources().getString(R.string.MSG_DEL_ID_COMPLETE));
		    				
		    				// clear favorite data
		    				TOSData.clearFavorite();
		    			}
			    	}
					
				}
			}
		};
	}

	@Override
	public void onCloseMessage(String sMsg)
	{
		// Matches on the message text, so any other alert passed here leaves the activity open.
		String sUpdateSuccess = getResources().getString(R.string.MSG_DEL_ID_COMPLETE);
    	if( sMsg.equals(sUpdateSuccess) )
    	{
    		// The intent only carries the result back to the caller; it is not started.
    		Intent intent = new Intent(this, SettingAccountActivity.class);
    		setResult(RESULT_OK, intent);
    		
    		onBackPressed();
    	}
		
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	protected void onPause()
	{
		super.onPause(); 
	}
	
	@Override
	public void onStop() {
		super.onStop(); 
	}
	
	@Override
	public void onBackPressed() {
		// Back and the action bar item both end up here, so they close the screen the same way.
		super.onBackPressed();
		exitActivity();
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
	}
	
	public void exitActivity() 
	{
		finish();
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true without adding items gives an options menu with no entries.
        return true;
    }
    
    @Override
	public boolean onOptionsItemSelected(final MenuItem item) 
    {
    	item.getTitle().toString();
    	// Any selected item, including the action bar's home button, is treated as back.
    	onBackPressed();
    	return false;
    }
    
    /**
     * 계정 삭제 전 비밀번호 확인 다이얼로그
     */
    public void alertPasswdDlg()
    {
    	// The dialog shows the stored email as read-only text next to a password field; only OK
    	// with a password equal to UiHelper.getPassword() reaches requestTOS0104.
    	String sTitle = getResources().getString(R.string.LABEL_CONFIRM_PASSWD);
		String sBtnPos = getResources().getString(R.string.LABEL_DLG_OK);
		String sBtnNeg = getResources().getString(R.string.LABEL_DLG_CANCEL);
		
		LinearLayout diglLinear = (LinearLayout) View.inflate(this, R.layout.dialog_checkpasswd, null);
    	final TextView txtUserId 	= (TextView) diglLinear.findViewById(R.id.txtUserId);
    	final EditText editPasswd 	= (EditText) diglLinear.findViewById(R.id.editPasswd);
    	
    	txtUserId.setText(UiHelper.sEmail);

    	AlertDialog alertDig = null;
		if( alertDig == null )
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
            builder.setPositiveButton(sBtnPos, new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        	
		                	String sPasswdCheck = editPasswd.getText().toString();

		                	// An empty input or a mismatch shows an error alert, and the dialog
		                	// button closes the dialog without a request, so the user must start
		                	// again from the delete button.
		                	if( UiHelper.isEmpty(sPasswdCheck) )
		                	{
		                		alert(getResources().getString(R.string.LABEL_INPUT_ERROR), getResources().getString(R.string.MSG_ERROR_BLANK_PASSWD));
		                	}
		                	else if( !sPasswdCheck.equals(UiHelper.getPassword() ))
		                	{
		                		alert(getResources().getString(R.string.LABEL_USERINFO_ERROR), getResources().getString(R.string.MSG_ERROR_PASSWD_MISMATCH));
		                	}
		                	else
		                	{
		                		requestTOS0104();
		                	}
                        }
            });
            builder.setNegativeButton(sBtnNeg,new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
            });
            alertDig = builder.create();
    	}
		
		alertDig.setTitle(sTitle);
		alertDig.setView(diglLinear);	
		alertDig.show();
		// Forces the soft keyboard open so the password can be typed at once.
		alertDig.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}
    
    /**
     * Shows the progress dialog that the handler hides on reply. It then sends EMAIL and the
     * stored password under TOS code 0104; the typed copy has already been checked equal to the
     * stored one.
     */
    private void requestTOS0104()
    {
    	((TapzinApps)getApplication()).showProgressDialog(this);
    	
    	String xHeader =UiHelper.getXHeader(this);	
		JSONBean jBean = new JSONBean(xHeader, "2.0", "0104");
		jBean.addParam("EMAIL", UiHelper.sEmail);
		jBean.addParam("PWD", UiHelper.getPassword());

		UiHelper.getJSONWebService().request(jBean, handler);
    }
    
}
