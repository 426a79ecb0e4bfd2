package com.solletia.facebookcon;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.solletia.utils.FileUtil;

import java.util.ArrayList;

/**
 * 페이스북 공유 : 글과 페이지 이미지를 보여주고 페이스북 로그인을 거쳐 게시한다.
 * 페이스북에 로그인되지 않으면 게시하지 않고 그 사실을 보여준다.
 */
public class FacebookConnActivity extends BaseActivity {
	private CallbackManager callbackManager;
	private TextView txtShareState;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FacebookSdk.sdkInitialize(getApplicationContext());
		callbackManager = CallbackManager.Factory.create();
		setContentView(R.layout.facebook_share);

		ArrayList<Integer> arrPageNo = getIntent().getIntegerArrayListExtra("image");
		if (arrPageNo == null) {
			arrPageNo = new ArrayList<Integer>();
		}
		((EditText) findViewById(R.id.editShareText)).setText(UiHelper.checkEmpty(getIntent().getStringExtra("name")));

		// 공유할 페이지 이미지 (PdfViewerMenuShare 가 저장한 파일)
		LinearLayout layoutImages = (LinearLayout) findViewById(R.id.layoutShareImages);
		for (Integer pageNo : arrPageNo) {
			ImageView img = new ImageView(this);
			img.setImageBitmap(BitmapFactory.decodeFile(FileUtil.getFileadd(pageNo + 1)));
			layoutImages.addView(img, new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.w_coverL),
					getResources().getDimensionPixelSize(R.dimen.h_coverL)));
		}

		txtShareState = (TextView) findViewById(R.id.txtShareState);
		final LoginButton btnRealFB = (LoginButton) findViewById(R.id.login_button);
		btnRealFB.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult loginResult) {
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
				onCancel();
			}
		});

		findViewById(R.id.btnShare).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				btnRealFB.performClick();
			}
		});

		actionBarHelper = createActionBarHelper();
		actionBarHelper.init();
		setTitle(getResources().getString(R.string.LABEL_FACEBOOK));
		setActionBar(getResources().getString(R.string.LABEL_FACEBOOK));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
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
