package com.solletia.menu;

import android.os.Bundle;

import com.solletia.common.UiHelper;
import com.solletia.smartobject.SmartUrl;
import com.solletia.tapzinp.R;

/**
 * 탭진 공지사항 : KEY.URL 의 공지(푸시, 배너)를 보여주고, 없으면 공지사항 페이지를 앱 안 브라우저(SmartUrl)로 보여준다.
 */
public class TapzinNoticeActivity extends SmartUrl {
	private static final String NOTICE_URL = "http://info.reader.example/notice/notice_";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		String sUrl = UiHelper.checkEmpty(getIntent().getStringExtra("KEY.URL"));
		getIntent().putExtra("name", sUrl.length() > 0 ? sUrl : NOTICE_URL + UiHelper.sLang + ".html");
		getIntent().putExtra("title", getResources().getString(R.string.TITLE_NOTICE));
		super.onCreate(savedInstanceState);
	}
}
