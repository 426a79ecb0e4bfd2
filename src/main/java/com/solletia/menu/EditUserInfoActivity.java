/*
 * Loads, edits and saves the signed-in user's first and last name, birthday and gender. Every
 * onResume sends TOS 0103 with the stored email and password. A successful reply goes to
 * receiveTOS0103, which updates UiHelper's static names, reports gender, age bracket and a member
 * tag, and fills the form. The update button validates the fields, asks for confirmation and sends
 * TOS 0106 with URL-encoded names, a dash-free birthday and the gender in sGender. A 0106 reply of
 * type "U" stores the names and shows a completion alert; when onCloseMessage receives that
 * alert's text, it leaves the screen.
 */
package com.solletia.menu;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.solletia.common.BaseActivity;
import com.solletia.common.UiHelper;
import com.solletia.constants.C;
import com.solletia.data.JSONBean;
import com.solletia.tapzinp.R;
import com.solletia.tapzinp.TapzinApps;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;

import org.json.JSONObject;

public class EditUserInfoActivity extends BaseActivity{
	/**
	 * Set in initHandler during onCreate, before onResume issues the first request that names it
	 * as the reply target.
	 */
	private Handler handler;
	private final String TAG = "EditUserInfoActivity";
	private TextView txtId;
	private EditText editName;
	private EditText editLastName;
	private Button btnBirthDay;
	private RadioGroup radioGender;
	private RadioButton radioMan;
	private RadioButton radioWoman;
	private Button btnUpdate;
	/**
	 * Gender code sent with 0106; the radio listener sets it to "M" or "W", and receiveTOS0103
	 * overwrites it with the server's value.
	 */
	private String sGender = "";

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.setting_user_info);
		
		initComponents();
		initHandler();
	}
	
	private void initComponents() 
	{
		txtId = (TextView) findViewById(R.id.txtId);
		txtId.setText(UiHelper.sEmail);
		
		editName = (EditText) findViewById(R.id.editName);
		editLastName = (EditText)findViewById(R.id.editLastName);
		
		btnBirthDay = (Button)findViewById(R.id.btnBirthDay);
		btnBirthDay.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// The date picker is given the button itself, whose text requestTOS0106 later
				// reads as the birthday.
				EditUserInfoActivity.showDatePickerDig(EditUserInfoActivity.this, btnBirthDay);
			}
		});

		radioGender = (RadioGroup)findViewById(R.id.radioGender);
		radioGender.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			public void onCheckedChanged(RadioGroup group, int checkedId) 
			{
				// Only the two known button ids change sGender; any other id, including -1 when
				// the check is cleared, leaves it as it was.
				switch(checkedId)
				{
				
					case R.id.radioMan:
						EditUserInfoActivity.this.sGender = "M"; 
						break;
					case R.id.radioWoman:
						EditUserInfoActivity.this.sGender = "W"; 
						break;
				}
			}	
		});
		
		radioMan = (RadioButton)findViewById(R.id.radioMan);
		radioWoman = (RadioButton)findViewById(R.id.radioWoman);
		
		btnUpdate = (Button)findViewById(R.id.btnUpdate);
		btnUpdate.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{	
				// checkInput shows its own alert on failure, so nothing more is done here when it
				// returns false.
				boolean bCheck = checkInput();
				if(bCheck)
				{
					AlertDialog.Builder alert = new AlertDialog.Builder(EditUserInfoActivity.this, AlertDialog.THEME_HOLO_LIGHT);
					alert.setTitle(getResources().getString(R.string.LABEL_USERINFO_UPDATE));
					alert.setMessage(getResources().getString(R.string.MSG_USERINFO_UPDATE));
		            alert.setPositiveButton(getResources().getString(R.string.LABEL_DLG_OK),
		            		new DialogInterface.OnClickListener() 
			            	{	
		                        @Override
		                        public void onClick(DialogInterface dialog, int which) 
		                        {
		                        	requestTOS0106();
		                        }
		            });
		            alert.setNegativeButton(getResources().getString(R.string.LABEL_DLG_CANCEL),new DialogInterface.OnClickListener(){
		                        @Override
		                        public void onClick(DialogInterface dialog, int which) {
		                        }
		            });
		            alert.show();
					
				}
				
			}
		});
		
		actionBarHelper = createActionBarHelper();
		actionBarHelper.init();        
        setTitle(getResources().getString(R.string.LABEL_EDIT_USERINFO));
        setActionBar(getResources().getString(R.string.LABEL_EDIT_USERINFO));
	}
	
	private void initHandler()
	{
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg)
			{
				if(msg.what==C.RET_CMD)
				{
					// The bean is read and the progress dialog hidden before branching, so a reply
					// to either request clears the dialog that request showed.
					JSONBean bean = (JSONBean) msg.obj;
					
					((TapzinApps)getApplication()).hideProgressDialog();
					
					if(msg.arg1 == 1)
					{
				    	// A missing network takes precedence over the server status codes.
				    	if( getNetworkState() == C.NETWORKSTATE_NO)
				    		alertNetworkError(false);
				    	else
				    	{
				    		// Statuses 202 and 203 show different alerts with the status number in
				    		// the title. Status 204 blanks the static session fields with no
				    		// alert. A reply for TOS 0201 on this path shows a login failure
				    		// alert.
				    		if(bean == null)
				    			return;
				    		else if(bean.xStatus.equals("202"))
			    			{
				    			alert("["+bean.xStatus+"] "+getResources().getString(R.string.LABEL_USERINFO_ERROR), getResources().getString(R.string.MSG_ERROR_PASSWD_MISMATCH));
			    			}
				    		else if(bean.xStatus.equals("203"))
			    			{
				    			alert("["+bean.xStatus+"] "+getResources().getString(R.string.LABEL_LOGIN_FAIL), getResources().getString(R.string.MSG_LOGIN_INTRO));
			    			}
				    		else if(bean.xStatus.equals("204"))
			    			{
			    				UiHelper.checkEmpty(bean.xMsg);
			    				//로그아웃
			    				UiHelper.sEmail = "";
			    				UiHelper.sFirstName = "";
			    				UiHelper.sLastName = "";
			    				UiHelper.sPasswd = "";
			    				UiHelper.sSessionId = "";
			    				UiHelper.sSecKey = "";
			    				UiHelper.isLogin = false;
			    			}
				    		else if(bean.xTos.equals("0201"))
			    			{
				    			alert(getResources().getString(R.string.LABEL_LOGIN_FAIL), getResources().getString(R.string.MSG_LOGIN_INTRO));
			    			}
				    	}
					}
					else
			    	{
		    			// On the other path, 0103 replies fill the form and 0106 replies finish an
		    			// update.
		    			if( bean.xTos.equals("0103") )
				    	{
		    				receiveTOS0103(bean);
				    	}
		    			else if( bean.xTos.equals("0106") )
		    			{
		    				// Only a TYPE of "U" in the bean's hashIn map counts as a finished
		    				// update; the names are taken from the edit fields, not from the
		    				// reply.
		    				String sType = UiHelper.checkEmpty(bean.hashIn.get("TYPE"));
		    				if(sType.equals("U"))
		    				{
			    				UiHelper.sFirstName = editName.getText().toString();
			    				UiHelper.sLastName = editLastName.getText().toString();
			    				((TapzinApps)getApplication()).saveUserInfo();
	
		    					updateGoogleAnal(EditUserInfoActivity.this.btnBirthDay.getText().toString(), EditUserInfoActivity.this.sGender);
			    				// This message is the string onCloseMessage watches for.
			    				alert(getResources().getString(R.string.LABEL_UPDATE_COMPLETE), getResources().getString(R.string.MSG_UPDATE_COMPLETE));
		    				}
		    			}
			    	}
					
				}
			}
		};
	}
	

	@Override
	public void onCloseMessage(String sMsg)
	{
		// Leaves the screen only when the closed alert carried the update-complete text, so input
		// and server errors keep the form open.
		String sUpdateSuccess = getResources().getString(R.string.MSG_UPDATE_COMPLETE);
    	if( sMsg.equals(sUpdateSuccess) )
    	{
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
		// The fetch runs on every resume, so returning to this screen reloads server values into
		// the form. This replaces unsaved edits when the reply has a full birthday and a gender.
		requestTOS0103(UiHelper.sEmail, UiHelper.getPassword());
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
        return true;
    }
    
    @Override
	public boolean onOptionsItemSelected(final MenuItem item) 
    {
    	item.getTitle().toString();
    	onBackPressed();
    	return false;
    }
    
    /**
     * Shows the progress dialog that the handler hides; the reply reaches receiveTOS0103 through
     * the handler's 0103 branch.
     */
    public void requestTOS0103(String email, String passwd) 
    {
    	((TapzinApps)getApplication()).showProgressDialog(this);

    	String xHeader = UiHelper.getXHeader(this);
		JSONBean jBean = new JSONBean(xHeader, "2.0", "0103");
		jBean.addParam("EMAIL", email);
		jBean.addParam("PWD", passwd);
		
		UiHelper.getJSONWebService().request(jBean, handler);
	}
    
    @Override
    public void receiveTOS0103(JSONBean bean) 
    {
		JSONObject obj = UiHelper.getJSONObject(bean.jsonResult);
		UiHelper.getJSONString(obj, "EMAIL");
		String sFName = UiHelper.getJSONString(obj, "F_NAME");
		String sLName = UiHelper.getJSONString(obj, "L_NAME");
		String sBirthday = UiHelper.getJSONString(obj, "BIRTH");
		// sGender takes the server's value even when it is empty, while the stored names below
		// change only when the reply has a non-empty value.
		this.sGender = UiHelper.getJSONString(obj, "GENDER");

		// set user info
		if( !UiHelper.isEmpty(sFName) )
			UiHelper.sFirstName = sFName;
		
		if( !UiHelper.isEmpty(sLName) )
			UiHelper.sLastName = sLName;
		
		// set UI control
		if(sBirthday.length() >= 8 && !UiHelper.isEmpty(sGender)){

			// This block runs only for a birthday of at least eight characters and a non-empty
			// gender. The first eight are read as yyyyMMdd, and Integer.valueOf throws
			// NumberFormatException if any slice is not a number.
			int iBYear;

			iBYear = Integer.valueOf(sBirthday.substring(0, 4));
			Integer.valueOf(sBirthday.substring(4, 6)).intValue();
			Integer.valueOf(sBirthday.substring(6, 8)).intValue();

			Calendar cal = Calendar.getInstance();
			int year = cal.get(Calendar.YEAR);

			// Age is the current calendar year minus the birth year; the bracket rounds down to a
			// multiple of ten, so an age of 37 reports "30" and 9 reports "0".
			int age = year - iBYear;
			// add GA
			int ageBracket = (age/10)*10;
			String mAge = String.valueOf(ageBracket);
			String mUser;
			
			// The member tag is a fixed string when UiHelper.bHomeBoyMember is set and empty
			// otherwise.
			if(UiHelper.bHomeBoyMember){
    			mUser = "LG";
    		}else{
    			mUser = "";
    		}
			
			UiHelper.trackCustomDimension(this, sGender, mAge, mUser);

			editName.setText(sFName);
			editLastName.setText(sLName);
			// Rebuilds the birthday as yyyy-MM-dd for display; requestTOS0106 strips the dashes
			// again before sending.
			String sBirth = String.format("%s-%s-%s", sBirthday.substring(0, 4), sBirthday.substring(4, 6), sBirthday.substring(6, 8));
			btnBirthDay.setText(sBirth);
			
			// "M" in any case checks the man button, and any other non-empty code checks the woman
			// button. A check that changes the group's selection runs the listener, which rewrites
			// sGender as "M" or "W".
			if(sGender.equalsIgnoreCase("M"))
				radioMan.setChecked(true);
			else
				radioWoman.setChecked(true);
		}
    }

    
    
    /**
     * Fields are checked in the order last name, first name, birthday, and only the first empty
     * one is reported; the birthday check uses the button's text length. Gender is not checked
     * here.
     */
    private boolean checkInput()
    {
    	boolean bIputOK = true;
    	
        if( editLastName.length() == 0 ){
        	bIputOK = false;
        	alert(getResources().getString(R.string.LABEL_INPUT_ERROR), getResources().getString(R.string.MSG_ERROR_BLANK_LASTNAME));
        }else if( editName.length() == 0 ){
        	bIputOK = false;
        	alert(getResources().getString(R.string.LABEL_INPUT_ERROR), getResources().getString(R.string.MSG_ERROR_BLANK_NAME));
        }else if( btnBirthDay.length() == 0 ){
        	bIputOK = false;
        	alert(getResources().getString(R.string.LABEL_INPUT_ERROR), getResources().getString(R.string.MSG_ERROR_BLANK_BIRTHDAY));
        }
        
        return bIputOK;
    }
    
    private void requestTOS0106()
    {
    	try
    	{
    		// Both names are URL-encoded as UTF-8, so a space becomes "+" and non-ASCII letters
    		// become %XX escapes. If encoding fails, the stack trace is printed and neither the
    		// request nor the progress dialog starts.
    		String sEncodingName = URLEncoder.encode(editName.getText().toString(), "utf-8");
    		String sEncodingLastName = URLEncoder.encode(editLastName.getText().toString(), "utf-8");
    		String sDecPassword = UiHelper.getPassword();
    		String sBirthDay = btnBirthDay.getText().toString();
    		
		    String xHeader = UiHelper.getXHeader(this);
		    JSONBean jBean = new JSONBean(xHeader, "2.0", "0106");

		    // Turns the displayed yyyy-MM-dd text into yyyyMMdd, the form receiveTOS0103 parses.
		    sBirthDay = sBirthDay.replace("-", "");
		    	
			jBean.addParam("TYPE", "U");
			jBean.addParam("F_NAME", sEncodingName);
			jBean.addParam("L_NAME", sEncodingLastName);
			jBean.addParam("EMAIL", UiHelper.sEmail);
			// The stored password goes with the request; the form has no password field.
			jBean.addParam("PWD", sDecPassword);
			jBean.addParam("BIRTH", sBirthDay);
			jBean.addParam("GENDER", sGender);
			 
			((TapzinApps)getApplication()).showProgressDialog(this);
			UiHelper.getJSONWebService().request(jBean, handler);
		}
		catch (UnsupportedEncodingException e) 
		{
			e.printStackTrace();
		}
    }
	
}
