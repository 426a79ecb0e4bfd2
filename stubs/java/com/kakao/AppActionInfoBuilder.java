/* Stand-in for KakaoLink 1.x (com.kakao, not served): a link message is handed to KakaoTalk as an ACTION_VIEW intent on a kakaolink://send URI whose query parameters carry its parts. */
package com.kakao;

import java.util.LinkedHashMap;
import java.util.Map;

public class AppActionInfoBuilder {
	private final String sOs;
	private final Map<String, String> mapInfo = new LinkedHashMap<String, String>();

	private AppActionInfoBuilder(String sOs) {
		this.sOs = sOs;
	}

	public static AppActionInfoBuilder createAndroidActionInfoBuilder() {
		return new AppActionInfoBuilder("android");
	}

	public static AppActionInfoBuilder createiOSActionInfoBuilder() {
		return new AppActionInfoBuilder("ios");
	}

	public AppActionInfoBuilder setExecuteParam(String sParam) {
		mapInfo.put(sOs + "_execparam", sParam);
		return this;
	}

	public AppActionInfoBuilder setMarketParam(String sParam) {
		mapInfo.put(sOs + "_marketparam", sParam);
		return this;
	}

	public Map<String, String> build() {
		return mapInfo;
	}
}
