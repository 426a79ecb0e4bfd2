/*
 * Offers a login button and a sign-up button, each starting its activity for a result. When either
 * one returns RESULT_OK, this screen also finishes with RESULT_OK, so whoever opened it learns the
 * user is now signed in. Any other result leaves the screen open.
 */
package com.solletia.menu;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.solletia.common.BaseActivity;
import com.solletia.tapzinp.R;

/**
 * 계정연동 : 로그인 / 회원가입 안내 화면. 로그인 되면 닫힌다.
 */
public class LoginIntroActivity extends BaseActivity {
	/**
	 * The two request codes keep the launches apart, but onActivityResult looks only at the result
	 * code.
	 */
	private static final int REQ_LOGIN = 1;
	private static final int REQ_JOIN = 2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_intro);

		findViewById(R.id.btnLogin).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivityForResult(new Intent(LoginIntroActivity.this, LoginActivity.class), REQ_LOGIN);
			}
		});
		findViewById(R.id.btnJoin).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivityForResult(new Intent(LoginIntroActivity.this, CreateUserInfoActivity.class), REQ_JOIN);
			}
		});

		actionBarHelper = createActionBarHelper();
		actionBarHelper.init();
		setTitle(getResources().getString(R.string.TITLE_LOGIN_INTRO));
		setActionBar(getResources().getString(R.string.TITLE_LOGIN_INTRO));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 로그인 성공 또는 회원가입 완료
		if (resultCode == RESULT_OK) {
			// Passing RESULT_OK along lets the caller treat a sign-up the same as a login.
			exitActivity(RESULT_OK);
		}
	}

	public void exitActivity(int iResult) {
		// The result is set before finish so the caller receives it.
		setResult(iResult);
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every selected item goes back, whatever its id.
		onBackPressed();
		return false;
	}
}
