/* Stand-in for KakaoLink 1.x (com.kakao, not served): a link message is handed to KakaoTalk as an ACTION_VIEW intent on a kakaolink://send URI whose query parameters carry its parts. */
package com.kakao;

import java.util.LinkedHashMap;
import java.util.Map;

public class AppActionBuilder {
	private final Map<String, String> mapAction = new LinkedHashMap<String, String>();

	public AppActionBuilder addActionInfo(Map<String, String> actionInfo) {
		mapAction.putAll(actionInfo);
		return this;
	}

	public Map<String, String> build() {
		return mapAction;
	}
}
