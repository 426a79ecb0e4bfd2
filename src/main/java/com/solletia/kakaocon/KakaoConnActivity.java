/*
 * Shares a KakaoTalk link from the inherited share screen. KakaoLink needs an image URL, so
 * share() copies the first selected page image into C.SD_PATH and starts UploadActivity.
 * onActivityResult then sends the link with the uploaded URL, or with C.DEFAULT_SHARE_IMG_URL if
 * the upload did not succeed. The link carries the typed text, the image and an app button whose
 * execute parameter holds the magazine id.
 */
package com.solletia.kakaocon;

import android.content.Intent;
import android.os.Bundle;

import com.kakao.AppActionBuilder;
import com.kakao.AppActionInfoBuilder;
import com.kakao.KakaoLink;
import com.kakao.KakaoParameterException;
import com.solletia.common.UiHelper;
import com.solletia.constants.C;
import com.solletia.constants.Log;
import com.solletia.http.UploadActivity;
import com.solletia.tapzinp.R;
import com.solletia.twittercon.TwitterConActivity;
import com.solletia.utils.FileUtil;

/**
 * 카카오톡 공유 : 글과 페이지 이미지를 보여주고(트위터 공유와 같은 화면), 첫 페이지 이미지를 올린 뒤 그 URL 로 카카오링크를 보낸다.
 */
public class KakaoConnActivity extends TwitterConActivity {
	private static final String TAG = "KakaoConnActivity";
	private String sMgzId;

	public KakaoConnActivity() {
		iTitle = R.string.LABEL_KAKAO;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// checkEmpty is applied to the extra so the link parameter is built from a non-null
		// string.
		sMgzId = UiHelper.checkEmpty(getIntent().getStringExtra("sMgzId"));
	}

	// 카카오링크 이미지는 URL 이어야 하므로 첫 페이지 이미지를 업로드 서버에 올린다
	@Override
	protected void share() {
		// With no page selected, the default image is sent at once and no upload is started.
		if (arrPageNo.size() == 0) {
			sendKakaoTalkLink(C.DEFAULT_SHARE_IMG_URL);
			return;
		}
		// The selected page number is shifted by one for the file helpers, so entry 0 asks for
		// cache file 1.
		String sImageName = FileUtil.getCacheFileName(arrPageNo.get(0) + 1);
		// The target folder is created before the copy so the file has somewhere to go.
		FileUtil.makeDir(C.SD_PATH);
		FileUtil.copy(FileUtil.getFileadd(arrPageNo.get(0) + 1), C.SD_PATH + sImageName);

		Intent intent = new Intent(this, UploadActivity.class);
		intent.putExtra("imageName", sImageName);
		// The upload result comes back to onActivityResult under C.ACTION_FILE_UPLOAD.
		startActivityForResult(intent, C.ACTION_FILE_UPLOAD);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// super runs first so the inherited screen can handle its own results; only the upload
		// request code triggers sending.
		if (requestCode == C.ACTION_FILE_UPLOAD) {
			// 업로드 실패 시 기본 공유 이미지
			sendKakaoTalkLink(resultCode == RESULT_OK ? data.getStringExtra("IMG_URL") : C.DEFAULT_SHARE_IMG_URL);
		}
	}

	private void sendKakaoTalkLink(String sImageUrl) {
		try {
			KakaoLink kakaoLink = KakaoLink.getKakaoLink(getApplicationContext());
			String sMessage = kakaoLink.createKakaoTalkLinkMessageBuilder()
					.addText(editShareText.getText().toString())
					.addImage(sImageUrl, 150, 200)
					.addAppButton(getResources().getString(R.string.MSG_LINK),
							new AppActionBuilder()
									.addActionInfo(AppActionInfoBuilder.createAndroidActionInfoBuilder()
											.setExecuteParam("mi=" + sMgzId)
											.setMarketParam("referrer=kakaotalklink")
											.build())
									.addActionInfo(AppActionInfoBuilder.createiOSActionInfoBuilder()
											.setExecuteParam("mi=" + sMgzId)
											.build())
									.build())
					.build();
			kakaoLink.sendMessage(sMessage, this);
			// The screen closes only after the message is sent. On KakaoParameterException it
			// stays open and only logs.
			finish();
		} catch (KakaoParameterException e) {
			Log.e(TAG, "Kakao sendMessage error: " + e.getLocalizedMessage());
		}
	}
}
