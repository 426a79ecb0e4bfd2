/*
 * Main settings screen: each row opens a sub-screen, and the push toggle registers or unregisters
 * through the Google services C2DM intents and updates UiHelper.isGCM. The push flag and token are
 * loaded from the "TAPZIN_PREF" preferences before the toggle is set from them. Only the flag is
 * written back, when the screen exits through exitActivity. The account row opens
 * SettingAccountActivity with request code 100, and a RESULT_OK from it makes this screen exit
 * too. Each onResume reports a screen view to the analytics tracker.
 */
package com.solletia.menu;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.analytics.tracking.android.EasyTracker;
import com.solletia.common.BaseActivity;
import com.solletia.common.UiHelper;
import com.solletia.constants.C;
import com.solletia.constants.Log;
import com.solletia.tapzinp.R;
import com.solletia.tapzinp.TapzinApps;

public class SettingActivity extends BaseActivity {
	private final String TAG = "SettingActivity";

	LinearLayout layoutAccount;
	LinearLayout layoutSNS;
	LinearLayout layoutGCM;
	LinearLayout layoutMemory;
	LinearLayout layoutNotice;
	LinearLayout layoutTapzinInfo;
	LinearLayout layoutFAQ;
	LinearLayout layoutContactUs;
	LinearLayout RowSNS;

	ToggleButton btnGCM;
	
	View.OnClickListener listener;
	TextView txtVersion;
	
	boolean bRefresh = false;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_main);
		
		// Must run before initComponents, which sets the toggle from the values loaded here.
		getSharedPreference();
		
		initComponents();
	}

	private void initComponents() {
		listener = new View.OnClickListener() {
			public void onClick(View v) {
				if (v == layoutAccount) {
					// Login state comes from the application's stored email preference: signed-in
					// users get account settings, others the login screen.
					boolean bLogin = ((TapzinApps) getApplication()).getEmailPreferences();
					
					if (bLogin) {
						Intent intent = new Intent(getApplication(), SettingAccountActivity.class);
						startActivityForResult(intent, 100);
					} else {
						// 회원정보 설정 - 계정연동 -> 로그인 -> 설정
						Intent intent = new Intent(getApplication(), LoginIntroActivity.class);
						startActivity(intent);
					}
				} else if (v == layoutSNS) {
					Intent intent = new Intent(getApplication(), SnsRegActivity.class);
					startActivity(intent);
				} else if (v == btnGCM) {
					// By the time this listener runs the toggle has already switched, so isChecked
					// gives the newly chosen state.
					boolean bCheck = btnGCM.isChecked();

					// With no network nothing is registered or unregistered and isGCM keeps its
					// previous value.
					if (getNetworkState() == C.NETWORKSTATE_NO) {
						getNetworkStateNo(false);
					} else {

						if (bCheck) {
							onRegistGCM();
							// isGCM is set right after the service is started, without waiting for
							// a registration result.
							UiHelper.isGCM = 1;
						} else {
							onUnregistGCM();
							UiHelper.isGCM = 0;
						} 
					}
				} else if (v == layoutMemory) {
					
				} else if (v == layoutNotice) {
					Intent intent = new Intent(SettingActivity.this, TapzinNoticeActivity.class);
					startActivity(intent);
				} else if (v == layoutTapzinInfo) {
					Intent intent = new Intent(SettingActivity.this, TapzinInfoActivity.class);
					startActivity(intent);
				} else if (v == layoutFAQ) {
					Intent intent = new Intent(SettingActivity.this, FAQsActivity.class);
					startActivity(intent);
				} else if (v == layoutContactUs) {
					Intent intent = new Intent(SettingActivity.this, ContactUsActivity.class);
					startActivity(intent);
				} 
			}
		};

		layoutAccount = (LinearLayout) findViewById(R.id.layoutAccount);
		layoutAccount.setOnClickListener(listener);

		RowSNS = (LinearLayout) findViewById(R.id.rowSNS);
		
		layoutSNS = (LinearLayout) findViewById(R.id.layoutSNS);
		layoutSNS.setOnClickListener(listener);

		// 서비스 코드가 439인 앱은 SNS 계정관리를 비노출한다.
		if (this.getResources().getString(R.string.SERVICE_CODE_HOME).equals("439")) {
			// Hiding the outer RowSNS also hides the inner layoutSNS row that carries the
			// listener.
			RowSNS.setVisibility(View.GONE);
		}
	
		layoutGCM = (LinearLayout) findViewById(R.id.layoutGCM);
		layoutGCM.setOnClickListener(listener);

		btnGCM = (ToggleButton) findViewById(R.id.btnGCM);
		btnGCM.setOnClickListener(listener);

		// The toggle starts on only when the flag is 1 and a token is stored.
		if (UiHelper.isGCM == 1 && ! UiHelper.isEmpty(UiHelper.sGCMToken)) {
			btnGCM.setChecked(true);
		} else {
			btnGCM.setChecked(false);
		}

		layoutMemory = (LinearLayout) findViewById(R.id.layoutMemory);
		layoutMemory.setOnClickListener(listener);

		layoutNotice = (LinearLayout) findViewById(R.id.layoutNotice);
		layoutNotice.setOnClickListener(listener);
		// The notice row gets a listener but is always hidden here.
		layoutNotice.setVisibility(View.GONE);

		layoutTapzinInfo = (LinearLayout) findViewById(R.id.layoutTapzinInfo);
		layoutTapzinInfo.setOnClickListener(listener);

		layoutFAQ = (LinearLayout) findViewById(R.id.layoutFAQ);
		layoutFAQ.setOnClickListener(listener);

		layoutContactUs = (LinearLayout) findViewById(R.id.layoutContactUs);
		layoutContactUs.setOnClickListener(listener);

		txtVersion = (TextView) findViewById(R.id.txtVersion);

		// Fallback shown if the package lookup throws or returns null.
		String sAppVer = "1.0";
		PackageInfo info;

		try {
			info = getPackageManager().getPackageInfo(getPackageName(), 0);

			if (info != null) {
				sAppVer = info.versionName;
			}

		} catch (Exception e) {
		}

		Log.d(TAG,"최신버전 정보:" +UiHelper.sVersion);
			
		String sText = getResources().getString(R.string.LABEL_CURRENT_VER) + "  " + sAppVer;
		txtVersion.setText(sText);

		actionBarHelper = createActionBarHelper();
		actionBarHelper.init();

		setTitle(getResources().getString(R.string.MENU_SETTING));
		setActionBar(getResources().getString(R.string.MENU_SETTING));
		
        // HomeBoy 회원 여부에 따라 계정설정 기능 노출
        if(UiHelper.bHomeBoyMember){
        	// Members flagged bHomeBoyMember do not see the account row at all.
        	layoutAccount.setVisibility(View.GONE);        	
        }else{
        	layoutAccount.setVisibility(View.VISIBLE);        	
        }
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
		bRefresh = true;
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Saves the push flag and finishes; the action bar and the request-100 result both come
		// through this path.
		exitActivity();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public void exitActivity() {
		saveSharedPreference();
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
		return false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only a RESULT_OK for request 100, sent when the account screen closes after logout or
		// deletion, runs the back path here.
		if (resultCode == RESULT_OK) {
			if (requestCode == 100) {
				onBackPressed();
			}
		}
	}
	
	/**
	 * Defaults are 0 and an empty token when the keys are absent; the values go into static
	 * UiHelper fields that the account screen also reads.
	 */
	public void getSharedPreference() {
		SharedPreferences pref = getSharedPreferences("TAPZIN_PREF", MODE_PRIVATE);

		// GCM 설정여부, TOKEN
		UiHelper.isGCM = pref.getInt("_IS_GCM", 0);
		UiHelper.sGCMToken = pref.getString("_GCM_TOKEN", "");
	}

	/**
	 * Only isGCM is written; the token key is left untouched. commit() writes synchronously.
	 */
	public void saveSharedPreference() {
		SharedPreferences pref = getSharedPreferences("TAPZIN_PREF", MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();

		// GCM 설정여부
		edit.putInt("_IS_GCM", UiHelper.isGCM);
		edit.commit();
	}

	/**
	 * Asks the Google services package to register this app for push; the broadcast PendingIntent
	 * identifies the app to that service.
	 */
	public void onRegistGCM() {
		Intent registrationIntent = new Intent("com.google.android.c2dm.intent.REGISTER");
		registrationIntent.putExtra("app", PendingIntent.getBroadcast(this, 0, new Intent(), 0));
		registrationIntent.putExtra("sender", "YOUR_GCM_SENDER_ID");
		registrationIntent.setPackage("com.google.android.gsf");
		startService(registrationIntent);
	}

	public void onUnregistGCM() {
		// Same identification as registration, but with no sender extra.
		Intent unregIntent = new Intent("com.google.android.c2dm.intent.UNREGISTER");
		unregIntent.putExtra("app", PendingIntent.getBroadcast(this, 0, new Intent(), 0));
		unregIntent.setPackage("com.google.android.gsf");
		startService(unregIntent);
	}
	
	private void trackThis() {
		// Nothing is sent when no tracker exists; otherwise activityStart and a view are sent on
		// every onResume.
		if(UiHelper.tracker != null) {
			String sName = getResources().getString(R.string.GOOGLE_ANALYTICS_TAPZIN_SETTING);
			
			EasyTracker.getInstance().activityStart(this);
			UiHelper.tracker.sendView(sName);
		}
	}
}
