/*
 * Fetches two agreement texts over the network and shows one at a time, switching between them
 * with an action-bar item and the back key. onCreate loads the labels, finds the views, builds two
 * handlers and then starts both requests. Each reply comes back as a Message on its own handler,
 * which fills one TextView. screenMode, changed only through setScreenMode, decides which text is
 * visible and which label becomes the title.
 */
package com.solletia.menu;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.solletia.common.BaseActivity;
import com.solletia.common.UiHelper;
import com.solletia.constants.C;
import com.solletia.constants.Log;
import com.solletia.tapzinp.R;
import com.solletia.tapzinp.TapzinApps;

public class AgreementActivity extends BaseActivity {

	private final String TAG = "AgreementActivity";

	private Handler handler;
	private Handler handler2;

	private final int SCREEN_AGREEMENT1 = 0;
	private final int SCREEN_AGREEMENT2 = 1;
	private int screenMode = SCREEN_AGREEMENT1;
	private MenuItem menuNext;

	private TextView txtAgreement1;
	private TextView txtAgreement2;

	/**
	 * Filled from resources in onCreate; used as the screen titles and as the menu title that
	 * onOptionsItemSelected compares against.
	 */
	private String LABEL_AGREEMENT1 = "";
	private String LABEL_AGREEMENT2 = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.setting_agreement);
		
		// Must be loaded before initComponents, because setScreenMode there sets LABEL_AGREEMENT1
		// as the title.
		LABEL_AGREEMENT1 = getResources().getString(R.string.LABEL_AGREEMENT_1);
		LABEL_AGREEMENT2 = getResources().getString(R.string.LABEL_AGREEMENT_2);

		initComponents();
		// The handlers must exist before the requests below, since both request methods hand these
		// fields to the web service.
		initHandler();
		
		requestMember();
		requestInfor();
	}
	
	private void initComponents(){
		txtAgreement1 = (TextView)findViewById(R.id.txtAgreement1);
		txtAgreement2 = (TextView)findViewById(R.id.txtAgreement2);
		
		actionBarHelper = this.createActionBarHelper();
		actionBarHelper.init();
		setScreenMode(SCREEN_AGREEMENT1);
	}

	private void initHandler() {
		// Receives the reply to requestMember and hides the progress dialog that it showed; arg1 1
		// means failure, arg1 0 means obj holds the page text as a String.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == C.RET_CMD) {
					((TapzinApps) getApplication()).hideProgressDialog();
					if (msg.arg1 == 1) { // error
						alert(getResources().getString(R.string.NetWorkStateTitle),getResources().getString(R.string.NetWorkStateNoMsg));
					} else if (msg.arg1 == 0) {
						final String sText = (String) msg.obj;
						txtAgreement1.setText(sText);
					}

				}
			}
		};
		
		// Receives the reply to requestInfor and does not touch the progress dialog, since only
		// requestMember shows one.
		handler2 = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == C.RET_CMD) {
					if (msg.arg1 == 1) { // error
						alert(getResources().getString(R.string.NetWorkStateTitle),getResources().getString(R.string.NetWorkStateNoMsg));
					} else if (msg.arg1 == 0) {
						final String sText = (String) msg.obj;
						txtAgreement2.setText(sText);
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
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		
		// On the first text, back reports RESULT_CANCELED and finishes; on the second it switches
		// back to the first.
		if(screenMode==SCREEN_AGREEMENT1){
			this.setResult(Activity.RESULT_CANCELED);
			exitActivity();
		}else{
			setScreenMode(SCREEN_AGREEMENT1);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public void exitActivity(){
		this.finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Only one item exists, so getItem(0) is that item; menuNext keeps it so
		// onOptionsItemSelected can recognise it.
		menu.add(LABEL_AGREEMENT2).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS|MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		menuNext = menu.getItem(0);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final String sMenu = item.getTitle().toString();
		Log.e(TAG, "onOptionsItemSelected] " + sMenu);

		// First tap on menuNext: its title matches, so the second text shows and the item is
		// renamed to the agree label. Any title that does not match, such as the renamed item or
		// the home item, goes through onBackPressed instead.
		if(sMenu.equalsIgnoreCase(LABEL_AGREEMENT2)){
			if(item==this.menuNext){
				setScreenMode(SCREEN_AGREEMENT2);
				this.menuNext.setTitle(R.string.LABEL_AGREE);
			}else{
				setScreenMode(SCREEN_AGREEMENT1);
				this.menuNext.setTitle(LABEL_AGREEMENT2);
			}
		}else{
			onBackPressed();
			return false;
		}

		
		return true;
	}
	
	/**
	 * Any mode other than SCREEN_AGREEMENT1 is treated as the second text; exactly one TextView
	 * stays visible.
	 */
	private void setScreenMode(int mode){
		screenMode = mode;
		if(mode==SCREEN_AGREEMENT1){
			txtAgreement1.setVisibility(View.VISIBLE);
			txtAgreement2.setVisibility(View.GONE);
			
			setTitle(LABEL_AGREEMENT1);
			setActionBar(LABEL_AGREEMENT1);
		}else{
			txtAgreement1.setVisibility(View.GONE);
			txtAgreement2.setVisibility(View.VISIBLE);
			
			setTitle(LABEL_AGREEMENT2);
			setActionBar(LABEL_AGREEMENT2);
		}
	}

	public void requestMember() {
		// The page name takes UiHelper.sLang as a suffix before .html, so the text follows the
		// app's language setting.
		final String sUrl = "http://agreement.example/rules/service_rules_" + UiHelper.sLang + ".html";
		// The progress dialog is shown after the request is queued and is hidden by handler when
		// the reply arrives.
		UiHelper.getWebService2().request(sUrl, handler);
		((TapzinApps)getApplication()).showProgressDialog(this);
	}
	public void requestInfor() {
		final String sUrl = "http://agreement.example/rules/service_privacy_" + UiHelper.sLang + ".html";
		UiHelper.getWebService2().request(sUrl, handler2);
	}
}
