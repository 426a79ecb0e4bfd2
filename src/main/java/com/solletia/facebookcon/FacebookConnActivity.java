/*
 * Reuses the inherited share screen with its own layout and title, but share() taps a hidden
 * Facebook LoginButton instead of posting. The login callback marks the current user as connected
 * in shared preferences and shows the outcome in a status text. Login results come back through
 * onActivityResult, which must forward them to the CallbackManager for the callback to run.
 */
package com.solletia.facebookcon;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.solletia.common.UiHelper;
import com.solletia.constants.C;
import com.solletia.tapzinp.R;
import com.solletia.twittercon.TwitterConActivity;

/**
 * 페이스북 공유 : 글과 페이지 이미지를 보여주고(트위터 공유와 같은 화면) 페이스북 로그인을 거쳐 게시한다.
 * 페이스북에 로그인되지 않으면 게시하지 않고 그 사실을 보여준다.
 */
public class FacebookConnActivity extends TwitterConActivity {
	private CallbackManager callbackManager;
	private TextView txtShareState;
	private LoginButton btnRealFB;

	/**
	 * iLayout and iTitle are fields inherited from TwitterConActivity, so they are assigned in the
	 * constructor, before any lifecycle call.
	 */
	public FacebookConnActivity() {
		iLayout = R.layout.facebook_share;
		iTitle = R.string.LABEL_FACEBOOK;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The SDK and CallbackManager are set up before super.onCreate, so they exist before any
		// inherited setup runs.
		FacebookSdk.sdkInitialize(getApplicationContext());
		callbackManager = CallbackManager.Factory.create();
		super.onCreate(savedInstanceState);

		txtShareState = (TextView) findViewById(R.id.txtShareState);
		btnRealFB = (LoginButton) findViewById(R.id.login_button);
		btnRealFB.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult loginResult) {
				// The key joins the current user's email with KEY_FACEBOOK_CONN, the same key
				// SnsRegActivity reads, so the connected state is kept per user.
				SharedPreferences.Editor edit = getSharedPreferences("TAPZIN_PREF", MODE_PRIVATE).edit();
				edit.putBoolean(UiHelper.sEmail + C.KEY_FACEBOOK_CONN, true);
				edit.commit();
				txtShareState.setText(R.string.MSG_SUCCESS_FACEBOOK_AUTH);
			}

			@Override
			public void onCancel() {
				txtShareState.setText(R.string.MSG_FACEBOOK_NOT_POSTED);
			}

			@Override
			public void onError(FacebookException error) {
				// An error is reported exactly like a cancel, and neither changes the stored flag.
				onCancel();
			}
		});
	}

	@Override
	protected void share() {
		// Sharing starts as a simulated tap on the login button, whose result arrives later
		// through the callback.
		btnRealFB.performClick();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Without this forwarding the login callback never fires.
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}
}
