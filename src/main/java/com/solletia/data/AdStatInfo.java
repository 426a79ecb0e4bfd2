package com.solletia.data;

import org.json.JSONException;
import org.json.JSONObject;

import com.solletia.constants.C;

/** 다운로드 광고 통계(TOS1003, CoreDB STAT_AD) : 광고 ID와 잡지 ID별 노출 수와 클릭 수 */
public class AdStatInfo {
	public String bnrid = "";
	public String mid = "";
	public int vcnt = 0;
	public int ccnt = 0;

	public AdStatInfo(String id, String mid, int vcnt, int ccnt) {
		this.bnrid = id;
		this.mid = mid;
		this.vcnt = vcnt;
		this.ccnt = ccnt;
	}

	public void addVCnt(int count) {
		this.vcnt += count;
	}

	public void addCCnt(int count) {
		this.ccnt += count;
	}

	public JSONObject getJSONObject() {

		try {
			JSONObject obj = new JSONObject();
			obj.put(C.KEY_BNR_ID, bnrid);
			obj.put(C.KEY_M_ID, mid);
			obj.put(C.KEY_VCNT, String.valueOf(vcnt));
			obj.put(C.KEY_CCNT, String.valueOf(ccnt));
			return obj;
		} catch (JSONException je) {
			je.printStackTrace();
		}

		return null;
	}
}
