package stub.server;

import java.io.File;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 탭진 TOS 명령(JSN=...)을 데이터 파일과 서버 상태(계정, 세션, 즐겨찾기, 푸시 토큰, 구매, 다운로드, 통계)로 처리한다. */
class Tos
{
	static final String FILES = "http://api.service.example/files/";
	static final String[] CAT = {"M_ID", "M_NAME", "MEM_ID", "MEM_NAME", "M_DESC", "B_ID", "L_IMG_PATH", "S_IMG_PATH", "PU_YM", "B_NM", "FREE_YN", "ORG_PRICE", "DC_YN", "DC_PRICE", "EVENT_YN", "STORE_KEY",
			"BG_W_URL", "BG_W_TY", "BG_YN", "BG_IMG_PATH", "BG_ICON_PATH", "BG_TITLE", "BG_SUB_TITLE", "BG_DESC"};
	static final String[] SEARCH = {"M_ID", "M_NAME", "B_ID", "B_NAME", "L_IMG_PATH", "S_IMG_PATH", "B_NM", "EVENT_YN", "M_DESC", "PU_YM"};
	static final String[] FAV = {"M_ID", "M_NAME", "MEM_ID", "MEM_NAME", "B_ID", "L_IMG_PATH", "S_IMG_PATH", "PU_YM", "B_NM", "EVENT_YN"};
	static final String[] DOWN = {"M_ID", "M_NAME", "MEM_ID", "B_ID", "B_NAME", "L_IMG_PATH", "S_IMG_PATH", "RES", "PU_YM", "B_INDEX", "FREE_YN", "ORG_PRICE", "DC_YN", "DC_PRICE", "EVENT_YN", "V_TYPE"};
	static final String[] BOOK = {"B_ID", "RES", "B_NAME", "L_IMG_PATH", "S_IMG_PATH", "PU_YM", "B_DESC", "FREE_YN", "IS_BOUGHT", "ORG_PRICE", "DC_YN", "DC_PRICE", "STORE_KEY", "V_TYPE"};
	static final Map<String, String> MSG = Map.of("200", "성공", "202", "비밀번호가 일치하지 않습니다.", "203", "등록되지 않은 사용자입니다.", "204", "다시 로그인해 주세요.",
			"205", "이미 등록된 이메일입니다.", "300", "데이터가 존재하지 않습니다.", "400", "잘못된 파라미터입니다.", "401", "존재하지 않는 명령입니다.", "500", "서버 오류입니다.");

	final JSONObject data;
	final Map<String, JSONObject> mgz = new LinkedHashMap<>(), issue = new LinkedHashMap<>(), bnr = new HashMap<>(), accounts = new HashMap<>();
	final Map<String, String> sessions = new HashMap<>(), tokens = new HashMap<>(), dkeys = new HashMap<>(), last = new HashMap<>();
	final Map<String, Map<String, String>> favorites = new HashMap<>();
	final Map<String, Map<String, Integer>> downloads = new HashMap<>();
	final Map<String, Set<String>> bought = new HashMap<>();
	final Set<String> plain = new HashSet<>();
	final Map<String, List<String>> stats = new HashMap<>();
	final Map<String, Integer> count = new HashMap<>();
	final Map<String, byte[]> uploads = new HashMap<>();
	final SecureRandom random = new SecureRandom();
	boolean bEmergency, bFail0001, bNotice;
	String sVersion;
	int iSeq;

	static class Fail extends Exception
	{
		final String code;
		Fail(String code) { this.code = code; }
	}

	Tos(File file) throws Exception
	{
		data = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
		for (JSONObject o : list(data, "MAGAZINES")) mgz.put(o.getString("M_ID"), o);
		for (JSONObject o : list(data, "ISSUES")) issue.put(o.getString("B_ID"), o);
		for (JSONObject o : list(data, "BANNERS")) bnr.put(o.getString("BNR_ID"), o);
		for (JSONObject o : list(data, "ACCOUNTS")) addAccount(new JSONObject(o.toString()));
		sVersion = data.getString("APP_C_VER");
		bNotice = data.has("NOTICE");
	}

	/** @return X-STATUS, 응답 JSON, Set-Cookie(없으면 null) */
	synchronized String[] run(String sTos, String sBody, String sCookie)
	{
		count.merge(sTos, 1, Integer::sum);
		last.put(sTos, sBody);
		String sSid = sCookie == null ? "" : sCookie.replaceAll(".*TZSESSION=([0-9a-f]*).*", "$1");
		String sUser = sessions.get(sSid);
		String[] ret = {"200", "{}", null};
		try
		{
			if (!sBody.startsWith("JSN=")) throw new Fail("400");
			JSONObject in = new JSONObject(sBody.substring(4));
			JSONObject out = new JSONObject();
			switch (sTos)
			{
			case "0001": out = info(); break;
			case "0101":
			{
				String sEmail = in.optString("EMAIL").trim();
				if (sEmail.isEmpty() || in.optString("PWD").isEmpty()) throw new Fail("400");
				if (accounts.containsKey(sEmail)) throw new Fail("205");
				addAccount(profile(new JSONObject().put("EMAIL", sEmail).put("PWD", in.getString("PWD")), in));
				break;
			}
			case "0201":
			{
				JSONObject a = auth(in);
				String sNew = key(16);
				sessions.put(sNew, a.getString("EMAIL"));
				ret[2] = "TZSESSION=" + sNew + "; Path=/";
				out.put("SEC_KEY", a.getString("SEC_KEY"));
				break;
			}
			case "0103": out = pick(auth(in), "EMAIL", "F_NAME", "L_NAME", "BIRTH", "GENDER"); break;
			case "0104":
			{
				String sEmail = auth(in).getString("EMAIL");
				accounts.remove(sEmail);
				sessions.values().removeIf(sEmail::equals);
				tokens.replaceAll((t, u) -> u.equals(sEmail) ? "" : u);
				favorites.remove(sEmail);
				downloads.remove(sEmail);
				bought.remove(sEmail);
				break;
			}
			case "0106":
			{
				JSONObject a = accounts.get(me(sUser));
				if (!a.getString("PWD").equals(in.optString("PWD"))) throw new Fail("202");
				if (in.optString("TYPE").equals("P") && !in.optString("PWD_NEW").isEmpty()) a.put("PWD", in.getString("PWD_NEW"));
				else if (in.optString("TYPE").equals("U")) profile(a, in);
				else throw new Fail("400");
				break;
			}
			case "0202": me(sUser); sessions.remove(sSid); break;
			case "0301":
			{
				String sUp = in.optString("UP_CTGRY_ID"), sType = in.optString("CTGRY_TYPE", "A");
				JSONArray lt = new JSONArray();
				for (JSONObject c : list(data, "CATEGORIES"))
				{
					if (!c.getString("UP").equals(sUp) || !(sType.equals("A") || sType.equals(c.getString("CTGRY_TYPE")))) continue;
					JSONObject o = pick(c, "CTGRY_TYPE", "CTGRY_ID", "CTGRY_NM", "CTGRY_SUBNM", "ORDR", "BNR_IS_ORD").put("BNR", banners(c));
					List<JSONObject> arr = magazines(c.getString("CTGRY_ID"), "");
					JSONObject b = arr.isEmpty() ? null : latest(arr.get(0));
					o.put("CTGRY_PR_IMG", b == null ? "" : FILES + "cover/" + b.getString("B_ID") + "_s.jpg");
					o.put("CTGRY_PR_MID", b == null ? "" : b.getString("M_ID")).put("CTGRY_PR_BID", b == null ? "" : b.getString("B_ID"));
					lt.put(o);
				}
				out.put("UP_CTGRY_ID", sUp).put("LT", lt);
				break;
			}
			case "0401":
			{
				String sCid = in.optString("CTGRY_ID");
				boolean bSearch = in.has("S_WORD");
				JSONArray lt = new JSONArray();
				for (JSONObject m : magazines(sCid, in.optString("S_WORD").trim().toLowerCase()))
					lt.put(pick(row(latest(m), sUser), bSearch ? SEARCH : CAT));
				out.put("CTGRY_ID", sCid).put("LT", lt);
				break;
			}
			case "0406":
			{
				JSONArray clt = new JSONArray();
				for (String sCid : in.optString("CTGRY_ID").split(","))
				{
					JSONArray lt = new JSONArray();
					for (JSONObject m : magazines(sCid, "")) lt.put(pick(row(latest(m), sUser), CAT));
					clt.put(new JSONObject().put("CTGRY_ID", sCid).put("LT", lt));
				}
				out.put("CLT", clt);
				break;
			}
			case "0403":
			{
				JSONObject m = mgz.get(in.optString("M_ID"));
				if (m == null) throw new Fail("300");
				int iRc = Integer.parseInt(in.optString("RC", "10")), iCp = Integer.parseInt(in.optString("CP", "1"));
				if (iRc < 1 || iCp < 1) throw new Fail("400");
				List<JSONObject> arr = issues(m.getString("M_ID"));
				JSONArray lt = new JSONArray(), rel = new JSONArray();
				for (int i = (iCp - 1) * iRc; i < Math.min(arr.size(), iCp * iRc); i++) lt.put(pick(row(arr.get(i), sUser), BOOK));
				for (String id : strs(m.getJSONArray("REL")))
				{
					JSONObject b = latest(mgz.get(id));
					rel.put(new JSONObject().put("REL_M_ID", id).put("REL_M_NAME", mgz.get(id).getString("M_NAME")).put("REL_B_ID", b.getString("B_ID"))
							.put("REL_B_NAME", b.getString("B_NAME")).put("REL_S_IMG_PATH", FILES + "cover/" + b.getString("B_ID") + "_s.jpg"));
				}
				out = pick(m, "M_ID", "M_NAME", "MEM_ID", "MEM_NAME", "M_DESC").put("CP", String.valueOf(iCp)).put("TP", String.valueOf(Math.max(1, (arr.size() + iRc - 1) / iRc)))
						.put("BNR", banners(m)).put("REL", rel).put("LT", lt);
				if (m.getJSONArray("LINK").length() > 0)
					out.put("INFO", new JSONObject().put("IC_IMG_PATH", FILES + "icon/" + m.getString("M_ID") + "_ic.png").put("APP_URL", m.optString("APP_URL")).put("LINK", m.getJSONArray("LINK")));
				break;
			}
			case "0404":
			{
				JSONObject b = book(in);
				JSONArray prev = new JSONArray();
				for (int i = 1; i <= mgz.get(b.getString("M_ID")).getJSONArray("INDEX").length(); i++)
					prev.put(new JSONObject().put("S_PRE_IMG_PATH", FILES + "preview/" + b.getString("B_ID") + "_" + i + "_s.jpg").put("L_PRE_IMG_PATH", FILES + "preview/" + b.getString("B_ID") + "_" + i + "_l.jpg"));
				out.put("B_ID", b.getString("B_ID")).put("B_INDEX", row(b, sUser).getString("B_INDEX")).put("PREVIEWS", prev);
				break;
			}
			case "0402":
			{
				Map<String, Integer> mine = downloads.getOrDefault(me(sUser), Map.of());
				String sOrd = in.optString("ORD_TY", "DOW");
				Comparator<String> seq = Comparator.comparing(mine::get);
				Comparator<String> pub = Comparator.comparing(id -> issue.get(id).optString("PU_YM"));
				Comparator<String> tit = Comparator.comparing(id -> mgz.get(issue.get(id).optString("M_ID")).optString("M_NAME"));
				Comparator<String> sort = sOrd.equals("DOW") ? seq.reversed() : sOrd.equals("PUB") ? pub.reversed().thenComparing(seq.reversed())
						: sOrd.equals("TIT") ? tit.thenComparing(pub.reversed()) : null;
				if (sort == null) throw new Fail("400");
				List<String> ids = new ArrayList<>(mine.keySet());
				ids.sort(sort);
				JSONArray lt = new JSONArray();
				for (String id : ids) lt.put(pick(row(issue.get(id), sUser), DOWN));
				out.put("ORD_TY", sOrd).put("CNT", String.valueOf(ids.size())).put("LT", lt);
				break;
			}
			case "0501":
			{
				JSONObject b = book(in), ad = data.getJSONObject(b.optString("AD", "AD"));	// 호가 이름을 대면 그 광고 (동영상), 아니면 이미지 광고
				if (b.getString("FREE_YN").equals("N") && !bought.getOrDefault(me(sUser), Set.of()).contains(b.getString("B_ID"))) throw new Fail("300");
				String sKey = key(8);
				dkeys.put(sKey, b.getString("B_ID") + " " + (sUser == null ? "" : sUser));
				String sAd = FILES + "ad/" + ad.getString("DWN_BNR_ID");
				out = pick(ad, "DWN_BNR_ID", "DWN_BNR_TYP", "DWN_BNR_NAME", "DWN_BNR_W_URL", "DWN_BNR_W_TY").put("DWN_BNR_URL", sAd + ".jpg").put("DWN_BNR_URL_H", sAd + "_h.jpg")
						.put("DWN_BNR_VID_URL", video(ad)).put("DKEY", sKey).put("RES_K", b.getString("RES_K")).put("RES", row(b, sUser).getString("RES")).put("RES_ZIP", "");
				break;
			}
			case "0502":
			{
				String sBid = book(in).getString("B_ID"), sKey = dkeys.remove(in.optString("DKEY"));
				if (sKey == null || !sKey.startsWith(sBid + " ")) throw new Fail("400");
				String sWho = sUser != null ? sUser : sKey.substring(sBid.length() + 1);
				if (!sWho.isEmpty()) downloads.computeIfAbsent(sWho, k -> new HashMap<>()).put(sBid, ++iSeq);
				stats.computeIfAbsent("0502", k -> new ArrayList<>()).add(sBid);
				break;
			}
			case "0701":
			case "0702":
			{
				String sToken = in.optString("DVC_TOKEN");
				if (sToken.isEmpty() || in.optString("PKG_ID").isEmpty()) throw new Fail("400");
				if (sTos.equals("0701")) tokens.put(sToken, sUser == null ? "" : sUser);
				else if (tokens.remove(sToken) == null) throw new Fail("300");
				tokens.remove(in.optString("C2DM_TOKEN"));
				break;
			}
			case "0901":
			{
				JSONObject b = book(in);
				if (!b.getString("FREE_YN").equals("N") || !b.optString("STORE_KEY").equals(in.optString("STORE_KEY"))) throw new Fail("400");
				bought.computeIfAbsent(me(sUser), k -> new HashSet<>()).add(b.getString("B_ID"));
				break;
			}
			case "1001":
			case "1002":
			case "1003":
			{
				JSONArray arr = in.getJSONArray(sTos.equals("1002") ? "BK" : "BNR");
				for (int i = 0; i < arr.length(); i++) stats.computeIfAbsent(sTos, k -> new ArrayList<>()).add(arr.getJSONObject(i).toString());
				break;
			}
			case "1102":
				if (!uploads.containsKey(in.optString("IMG_KEY"))) throw new Fail("300");
				break;
			case "1301":
			{
				String sMid = in.optString("M_ID");
				if (!mgz.containsKey(sMid)) throw new Fail("300");
				favorites.computeIfAbsent(me(sUser), k -> new LinkedHashMap<>()).put(sMid, in.optString("PUSH_YN", "N"));
				if (!in.optString("DVC_TOKEN").isEmpty()) tokens.put(in.getString("DVC_TOKEN"), sUser);
				break;
			}
			case "1302":
				if (favorites.getOrDefault(me(sUser), new HashMap<>()).remove(in.optString("M_ID")) == null) throw new Fail("300");
				break;
			case "1303":
			{
				List<Map.Entry<String, String>> fav = new ArrayList<>(favorites.getOrDefault(me(sUser), Map.of()).entrySet());
				int iRc = Integer.parseInt(in.optString("RC", "10")), iCp = Integer.parseInt(in.optString("CP", "1"));
				if (iRc < 1 || iCp < 1) throw new Fail("400");
				JSONArray lt = new JSONArray();
				for (int i = (iCp - 1) * iRc; i < Math.min(fav.size(), iCp * iRc); i++)
					lt.put(pick(row(latest(mgz.get(fav.get(i).getKey())), sUser), FAV).put("PUSH_YN", fav.get(i).getValue()));
				out.put("CP", String.valueOf(iCp)).put("TP", String.valueOf(Math.max(1, (fav.size() + iRc - 1) / iRc))).put("LT", lt);
				break;
			}
			case "1401":
			{
				String sType = in.optString("E_TYPE", "A"), sNow = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHH"));
				JSONArray lt = new JSONArray();
				for (JSONObject e : list(data, "EVENTS"))
				{
					String sE = e.getString("E_END").compareTo(sNow) >= 0 ? "0" : "1";
					if (sType.equals("A") || sType.equals(sE))
						lt.put(banner(e).put("E_TYPE", sE).put("E_START", e.getString("E_START")).put("E_END", e.getString("E_END")).put("E_NOTICE", e.getString("E_NOTICE"))
								.put("E_PRIZE", e.getString("E_PRIZE")).put("E_DESC", e.getString("E_DESC")).put("E_RESULT", e.getString("E_RESULT")));
				}
				out.put("CP", "1").put("TP", "1").put("LT", lt);
				break;
			}
			default: throw new Fail("401");
			}
			ret[1] = out.toString();
		}
		catch (Fail e)
		{
			ret[0] = e.code;
		}
		catch (JSONException | IllegalArgumentException e)
		{
			ret[0] = "400";
		}
		return ret;
	}

	private JSONObject info() throws Fail, JSONException
	{
		if (bFail0001) throw new Fail("500");
		JSONObject notice = data.optJSONObject("NOTICE");
		JSONArray ctgry = new JSONArray(), vid = new JSONArray();
		// 미리 받을 다운로드 광고: 동영상(DWN_BNR_URL)과 그림(DWN_BNR_URL_H)
		for (String k : new String[] {"AD", "AD_VID"})
		{
			JSONObject ad = data.getJSONObject(k);
			vid.put(new JSONObject().put("DWN_BNR_ID", ad.getString("DWN_BNR_ID")).put("DWN_BNR_URL", video(ad)).put("DWN_BNR_URL_H", FILES + "ad/" + ad.getString("DWN_BNR_ID") + "_h.jpg"));
		}
		for (JSONObject s : list(data, "SERVICES")) ctgry.put(pick(s, "CTGRY_ID", "CTGRY_NM", "BNR_IS_ORD").put("BNR", banners(s)));
		return new JSONObject().put("APP_C_VER", sVersion).put("BNR_TIME", data.getString("BNR_TIME")).put("CTGRY", ctgry)
				.put("NOTI_URL", bNotice ? "http://www.mag.example/app/notice.html" : "").put("NOTI_W", bNotice ? notice.getString("NOTI_W") : "").put("NOTI_H", bNotice ? notice.getString("NOTI_H") : "")
				.put("VID_BNRS", vid);
	}

	/** 동영상 광고의 클립 주소 (이미지 광고는 "") */
	private static String video(JSONObject ad) throws JSONException
	{
		return ad.getString("DWN_BNR_TYP").equals("VID") ? FILES + "video/" + ad.getString("DWN_BNR_ID") + ".wav" : "";
	}

	/** 한 호의 모든 응답 항목 (화면마다 pick 으로 골라 보낸다) */
	private JSONObject row(JSONObject b, String sUser) throws JSONException
	{
		JSONObject m = mgz.get(b.getString("M_ID")), bg = m.optJSONObject("BG");
		String sBid = b.getString("B_ID");
		JSONObject r = pick(m, "M_ID", "M_NAME", "MEM_ID", "MEM_NAME", "M_DESC", "EVENT_YN", "V_TYPE");
		for (String k : new String[] {"B_ID", "B_NAME", "PU_YM", "B_DESC", "FREE_YN", "ORG_PRICE", "DC_PRICE", "STORE_KEY"}) r.put(k, b.optString(k));
		r.put("B_NM", b.getString("B_NAME")).put("DC_YN", b.optString("DC_YN", "N")).put("B_INDEX", String.join("\n", strs(m.getJSONArray("INDEX")))).put("RES", FILES + "pdf/" + sBid + ".pdf")
				.put("S_IMG_PATH", FILES + "cover/" + sBid + "_s.jpg").put("L_IMG_PATH", FILES + "cover/" + sBid + "_l.jpg")
				.put("IS_BOUGHT", sUser != null && bought.getOrDefault(sUser, Set.of()).contains(sBid) ? "Y" : "N").put("BG_YN", bg == null ? "N" : "Y")
				.put("BG_IMG_PATH", bg == null ? "" : FILES + "bg/" + m.getString("M_ID") + "_bg.jpg").put("BG_ICON_PATH", bg == null ? "" : FILES + "bg/" + m.getString("M_ID") + "_icon.png");
		for (String k : new String[] {"BG_TITLE", "BG_SUB_TITLE", "BG_DESC", "BG_W_URL", "BG_W_TY"}) r.put(k, bg == null ? "" : bg.optString(k));
		return r;
	}

	JSONArray banners(JSONObject o) throws JSONException
	{
		JSONArray arr = new JSONArray();
		for (String id : strs(o.getJSONArray("BNR"))) arr.put(banner(bnr.get(id)));
		return arr;
	}

	private static JSONObject banner(JSONObject b) throws JSONException
	{
		String sUrl = FILES + "banner/" + b.getString("BNR_ID");
		return pick(b, "BNR_TYP", "BNR_ID", "BNR_NAME", "BNR_ORD", "BNR_B_URL", "BNR_W_URL", "BNR_W_TY").put("BNR_URL", sUrl + ".jpg").put("BNR_URL_H", sUrl + "_h.jpg");
	}

	/** 카테고리("0" 은 전체)의 매거진, 검색어가 있으면 이름·설명·출판사·호 이름에 그 말이 든 것만 */
	List<JSONObject> magazines(String sCid, String sWord) throws JSONException
	{
		List<JSONObject> arr = new ArrayList<>();
		for (JSONObject m : mgz.values())
		{
			StringBuilder sText = new StringBuilder(m.getString("M_NAME") + m.getString("M_DESC") + m.getString("MEM_NAME"));
			for (JSONObject b : issues(m.getString("M_ID"))) sText.append(b.getString("B_NAME"));
			if ((sCid.equals("0") || strs(m.getJSONArray("CTGRY")).contains(sCid)) && sText.toString().toLowerCase().contains(sWord)) arr.add(m);
		}
		return arr;
	}

	/** 매거진의 호, 최신호부터 */
	List<JSONObject> issues(String sMid)
	{
		List<JSONObject> arr = new ArrayList<>();
		for (JSONObject b : issue.values()) if (b.optString("M_ID").equals(sMid)) arr.add(b);
		arr.sort(Comparator.comparing((JSONObject b) -> b.optString("PU_YM")).reversed());
		return arr;
	}

	private JSONObject latest(JSONObject m) throws JSONException
	{
		return issues(m.getString("M_ID")).get(0);
	}

	private JSONObject book(JSONObject in) throws Fail, JSONException
	{
		JSONObject b = issue.get(in.optString("B_ID"));
		if (b == null || !b.getString("M_ID").equals(in.optString("M_ID"))) throw new Fail("300");
		return b;
	}

	private JSONObject auth(JSONObject in) throws Fail, JSONException
	{
		JSONObject a = accounts.get(in.optString("EMAIL").trim());
		if (a == null) throw new Fail("203");
		if (!a.getString("PWD").equals(in.optString("PWD"))) throw new Fail("202");
		return a;
	}

	private static String me(String sUser) throws Fail
	{
		if (sUser == null) throw new Fail("204");
		return sUser;
	}

	/** 이름은 앱이 URL 인코딩해서 보낸다 */
	private static JSONObject profile(JSONObject a, JSONObject in) throws JSONException
	{
		return a.put("F_NAME", URLDecoder.decode(in.optString("F_NAME"), StandardCharsets.UTF_8)).put("L_NAME", URLDecoder.decode(in.optString("L_NAME"), StandardCharsets.UTF_8))
				.put("BIRTH", in.optString("BIRTH")).put("GENDER", in.optString("GENDER"));
	}

	private void addAccount(JSONObject a) throws JSONException
	{
		accounts.put(a.getString("EMAIL"), a.put("SEC_KEY", key(8)));
	}

	String upload(String sName, byte[] img)
	{
		String sKey = key(8) + (sName.lastIndexOf('.') < 0 ? ".jpg" : sName.substring(sName.lastIndexOf('.')).toLowerCase());
		uploads.put(sKey, img);
		return sKey;
	}

	private String key(int n)
	{
		byte[] b = new byte[n];
		random.nextBytes(b);
		StringBuilder s = new StringBuilder();
		for (byte x : b) s.append(String.format("%02x", x));
		return s.toString();
	}

	static JSONObject pick(JSONObject src, String... keys) throws JSONException
	{
		JSONObject o = new JSONObject();
		for (String k : keys) o.put(k, src.optString(k));
		return o;
	}

	static List<String> strs(JSONArray a) throws JSONException
	{
		List<String> arr = new ArrayList<>();
		for (int i = 0; i < a.length(); i++) arr.add(a.getString(i));
		return arr;
	}

	static List<JSONObject> list(JSONObject o, String sKey) throws JSONException
	{
		List<JSONObject> arr = new ArrayList<>();
		for (int i = 0; i < o.getJSONArray(sKey).length(); i++) arr.add(o.getJSONArray(sKey).getJSONObject(i));
		return arr;
	}
}
