package com.solletia.data;

import com.solletia.constants.C;

import org.json.JSONException;
import org.json.JSONObject;

/** 다운로드 광고 통계(TOS1003, CoreDB STAT_AD) : 배너 통계에 잡지 ID를 더한 광고 ID와 잡지 ID별 노출 수와 클릭 수 */
public class AdStatInfo extends BnrStatInfo {
	public String mid = "";

	public AdStatInfo(String id, String mid, int vcnt, int ccnt) {
		super(id, vcnt, ccnt);
		this.mid = mid;
	}

	@Override
	public JSONObject getJSONObject() {
		JSONObject obj = super.getJSONObject();
		try {
			obj.put(C.KEY_M_ID, mid);
		} catch (JSONException je) {
			je.printStackTrace();
		}
		return obj;
	}
}
