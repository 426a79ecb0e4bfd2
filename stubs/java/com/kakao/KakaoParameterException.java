/* Stand-in for KakaoLink 1.x (com.kakao, not served): a link message is handed to KakaoTalk as an ACTION_VIEW intent on a kakaolink://send URI whose query parameters carry its parts. */
package com.kakao;

public class KakaoParameterException extends Exception {
	public KakaoParameterException(String sMessage) {
		super(sMessage);
	}
}
