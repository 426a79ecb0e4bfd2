/* Stand-in for KakaoLink 1.x (com.kakao, not served): a link message is handed to KakaoTalk as an ACTION_VIEW intent on a kakaolink://send URI whose query parameters carry its parts. */
package com.kakao;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class KakaoLink {
	private KakaoLink() {
	}

	public static KakaoLink getKakaoLink(Context context) throws KakaoParameterException {
		if (context == null) {
			throw new KakaoParameterException("context is missing");
		}
		return new KakaoLink();
	}

	public KakaoTalkLinkMessageBuilder createKakaoTalkLinkMessageBuilder() {
		return new KakaoTalkLinkMessageBuilder();
	}

	public void sendMessage(String sLinkMessage, Activity activity) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(sLinkMessage)));
	}
}
