/*
 * Shows the FAQ page for the current language in the in-app browser, building the page address
 * from UiHelper.sLang; for example, "ko" selects faq_ko.html.
 */
package com.solletia.menu;

import android.os.Bundle;

import com.solletia.common.UiHelper;
import com.solletia.smartobject.SmartUrl;
import com.solletia.tapzinp.R;

/**
 * 자주 묻는 질문(FAQ) 페이지를 앱 안 브라우저(SmartUrl)로 보여준다.
 */
public class FAQsActivity extends SmartUrl {
	private static final String FAQ_URL = "http://info.reader.example/faq/faq_";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The extras are placed on the activity's own intent before super.onCreate runs SmartUrl's
		// setup.
		getIntent().putExtra("name", FAQ_URL + UiHelper.sLang + ".html");
		getIntent().putExtra("title", getResources().getString(R.string.TITLE_FAQ));
		super.onCreate(savedInstanceState);
	}
}
