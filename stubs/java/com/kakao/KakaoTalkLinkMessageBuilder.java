/* Stand-in for KakaoLink 1.x (com.kakao, not served): a link message is handed to KakaoTalk as an ACTION_VIEW intent on a kakaolink://send URI whose query parameters carry its parts. */
package com.kakao;

import android.net.Uri;

import java.util.Map;

public class KakaoTalkLinkMessageBuilder {
	private final Uri.Builder builder = Uri.parse("kakaolink://send").buildUpon();

	KakaoTalkLinkMessageBuilder() {
	}

	private static String required(String sValue, String sName) throws KakaoParameterException {
		if (sValue == null || sValue.length() == 0) {
			throw new KakaoParameterException(sName + " is missing");
		}
		return sValue;
	}

	public KakaoTalkLinkMessageBuilder addText(String sText) throws KakaoParameterException {
		builder.appendQueryParameter("text", required(sText, "text"));
		return this;
	}

	public KakaoTalkLinkMessageBuilder addImage(String sUrl, int iWidth, int iHeight) throws KakaoParameterException {
		builder.appendQueryParameter("imageurl", required(sUrl, "image url"))
				.appendQueryParameter("width", String.valueOf(iWidth))
				.appendQueryParameter("height", String.valueOf(iHeight));
		return this;
	}

	// appAction: the query parameters AppActionBuilder.build() gives (execute/market parameters per OS)
	public KakaoTalkLinkMessageBuilder addAppButton(String sLabel, Map<String, String> appAction) throws KakaoParameterException {
		builder.appendQueryParameter("buttontext", required(sLabel, "button label"));
		for (Map.Entry<String, String> entry : appAction.entrySet()) {
			builder.appendQueryParameter(entry.getKey(), entry.getValue());
		}
		return this;
	}

	public String build() {
		return builder.build().toString();
	}
}
