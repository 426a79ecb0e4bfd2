/*
 * Lets the user connect or disconnect Facebook with a toggle that mirrors a per-user flag in
 * shared preferences. Checking the toggle taps a hidden LoginButton, and the login callback then
 * saves the flag and updates the status text. Unchecking clears the flag and removes the stored
 * token. Login results reach the callback only because onActivityResult forwards them to the
 * CallbackManager.
 */
package com.solletia.menu;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.solletia.common.BaseActivity;
import com.solletia.common.UiHelper;
import com.solletia.constants.C;
import com.solletia.tapzinp.R;

/**
 * SNS 계정 관리 : 페이스북 연결 / 해제 (TAPZIN_PREF 의 <id>_FACEBOOK_CONN, <id>_FACEBOOK_TOKEN)
 */
public class SnsRegActivity extends BaseActivity {
	private CallbackManager callbackManager;
	private ToggleButton btnFacebook;
	private TextView txtFacebookState;
	/**
	 * The flag key joins the current user's email with KEY_FACEBOOK_CONN, the same key
	 * FacebookConnActivity writes on a successful login.
	 */
	private String sConnKey;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FacebookSdk.sdkInitialize(getApplicationContext());
		callbackManager = CallbackManager.Factory.create();
		setContentView(R.layout.sns_reg);

		sConnKey = UiHelper.sEmail + C.KEY_FACEBOOK_CONN;
		txtFacebookState = (TextView) findViewById(R.id.txtFacebookState);
		btnFacebook = (ToggleButton) findViewById(R.id.btnFacebookConn);
		// With no saved flag the toggle starts unchecked.
		btnFacebook.setChecked(getSharedPreferences("TAPZIN_PREF", MODE_PRIVATE).getBoolean(sConnKey, false));

		final LoginButton btnRealFB = (LoginButton) findViewById(R.id.login_button);
		btnRealFB.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult loginResult) {
				saveConnection(true);
				txtFacebookState.setText(R.string.MSG_SUCCESS_FACEBOOK_AUTH);
			}

			@Override
			public void onCancel() {
				// A cancel also unchecks the toggle, so it flips back when the user checked it but
				// did not finish the login.
				saveConnection(false);
				txtFacebookState.setText(R.string.MSG_ERROR_FACEBOOK_AUTH);
			}

			@Override
			public void onError(FacebookException error) {
				onCancel();
			}
		});

		btnFacebook.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A ToggleButton switches its state before the click listener runs, so isChecked
				// is already the state the user chose.
				if (btnFacebook.isChecked()) {
					// The outcome arrives later through onActivityResult and the callback, not
					// here.
					btnRealFB.performClick();
				} else {
					saveConnection(false);
					// Disconnecting clears the flag and also removes the saved token for the same
					// user.
					UiHelper.removeFacebookToken(SnsRegActivity.this, UiHelper.sEmail);
					txtFacebookState.setText(R.string.MSG_FACEBOOK_DISCONN);
				}
			}
		});

		actionBarHelper = createActionBarHelper();
		actionBarHelper.init();
		setTitle(getResources().getString(R.string.TITLE_SNS_REG));
		setActionBar(getResources().getString(R.string.TITLE_SNS_REG));
	}

	private void saveConnection(boolean bConn) {
		// setChecked does not fire the click listener, so updating the toggle here cannot start
		// another login.
		btnFacebook.setChecked(bConn);
		SharedPreferences.Editor edit = getSharedPreferences("TAPZIN_PREF", MODE_PRIVATE).edit();
		edit.putBoolean(sConnKey, bConn);
		// commit writes synchronously, so the flag is stored before the status text changes.
		edit.commit();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Without this forwarding the login callback never fires.
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		onBackPressed();
		return false;
	}
}
