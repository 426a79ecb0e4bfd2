/*
 * Holds one catalog category parsed from server JSON: its identity fields, a banner list built in
 * the constructor, and a magazine list filled later through addMagazine. The constructor turns
 * each banner object into a BannerInfo. It then passes the file names of the current banners to
 * FileUtil.removeOldBanner for this category's banner directory, and sorts the banners by order. A
 * magazine is appended only when its required fields are present and its MGZID/BOOKID pair is new.
 * The lookup methods scan the magazine list in insertion order.
 */
package com.solletia.data;

import com.solletia.common.UiHelper;
import com.solletia.constants.Log;
import com.solletia.utils.FileUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryEntry {

	private boolean bSCategory = false;

	private int order = 0;

	private String name = "";

	private String subname = "";

	private String code = "";

	public String sCoverUrl = "";

	public String sMGZID = "";

	public String sBOOKID = "";

	public boolean bIsOrder = true;		// true : 카테고리 정렬(오름순), false : 내폰내 저장된 순서

	public boolean bReceiveComplete = false;		// 매거진 정보 파싱 완료

	/**
	 * Filled only through addMagazine. getMagazines copies its references out, and clear and
	 * destroy empty it without replacing it.
	 */
	public ArrayList<MagazineInfo> arrMagazin = new ArrayList<MagazineInfo>();
	
	private ArrayList<BannerInfo> arrBanner = new ArrayList<BannerInfo>();
	
	public boolean bBigStyle = false;		// 배너 사용시 큰 스타일로 출력할지 여부

	Comparator<BannerInfo> comparatorBanner = new Comparator<BannerInfo>() {
		@Override
		public int compare(BannerInfo object1, BannerInfo object2) {
			// Sorts banners by ascending iOrder, so orders 3, 1, 2 become 1, 2, 3.
			return object1.iOrder > object2.iOrder ? 1 : -1;
		}

	};

	/**
	 * Shares the banner list reference with obj, so changing one entry's banners also changes the
	 * other's.
	 */
	public CategoryEntry(CategoryEntry obj) {
		bSCategory = obj.bSCategory;
		order = obj.order;
		name = obj.name;
		code = obj.code;
		sCoverUrl = obj.sCoverUrl;
		sMGZID = obj.sMGZID;
		sBOOKID = obj.sBOOKID;
		arrBanner = obj.arrBanner;
	}
	public CategoryEntry(boolean bSCategory, int order, String name, String subname, String code, String coverUrl,
			String mgzid, String bookid, String sIsOrd, JSONArray arrBanner) {
		this.bSCategory = bSCategory;
		this.order = order;
		this.name = name;
		this.subname = subname;
		this.code = code;
		sCoverUrl = coverUrl;
		sMGZID = mgzid;
		sBOOKID = bookid;
		this.bIsOrder = true;
		// Only "N", in either case, switches bIsOrder off; null, empty or any other value keeps it
		// true.
		if (!UiHelper.isEmpty(sIsOrd))
		{
			if (sIsOrd.equalsIgnoreCase("N"))
				this.bIsOrder = false;
		}

		int iCnt = 0;
		// A null banner array gives zero passes, so the entry has no banners but still reaches
		// removeOldBanner with an empty map.
		if (arrBanner != null)
			iCnt = arrBanner.length();
		HashMap<String, String> map = new HashMap<String, String>();		// string : BNR_URL의 파일명, string : BNR_ID
		for (int i = 0; i < iCnt; i++)
		{
			JSONObject obj = UiHelper.getJSONObject(arrBanner, i);
			if (obj != null)
			{
				String sType = UiHelper.getJSONString(obj, "BNR_TYP");
				String sId = UiHelper.getJSONString(obj, "BNR_ID");
				String sName = UiHelper.getJSONString(obj, "BNR_NAME");
				String sOrder = UiHelper.getJSONString(obj, "BNR_ORD");
				String sUrl;
				// The tablet flag selects BNR_URL_H over BNR_URL, and that chosen URL also
				// supplies the file name keyed in map below.
				if (UiHelper.bXHighTablet) {
                    sUrl = UiHelper.getJSONString(obj, "BNR_URL_H");
                } else {
                    sUrl = UiHelper.getJSONString(obj, "BNR_URL");
                }
				String sBookUrl = UiHelper.getJSONString(obj, "BNR_B_URL");
				String sWebUrl = UiHelper.getJSONString(obj, "BNR_W_URL");
				String sBrowserType = UiHelper.getJSONString(obj, "BNR_W_TY");

				int iOrder = 0;
				// BNR_ORD must be a decimal integer when present, because Integer.valueOf throws
				// NumberFormatException otherwise; an empty value leaves order 0.
				if (!UiHelper.isEmpty(sOrder))
					iOrder = Integer.valueOf(sOrder);
				BannerInfo info = new BannerInfo(sType, sId, sName, sUrl, sBookUrl, sWebUrl, sBrowserType, iOrder, "");
				this.arrBanner.add(info);

				String sBannerFile = FileUtil.getFileNameFromURL(sUrl);		// BNR_URL를 기준으로 삭제를 한다.
				// If two banners' URLs yield the same file name, map keeps only the later BNR_ID.
				map.put(sBannerFile, sId);
			}
		}
		//삭제하기 위해 뽑아낸 string : BNR_ID, string : BNR_URL로 부터 뽑아낸 file name
		String sBannerPath = FileUtil.getBannerPath("ctg", code);
		// Called after the loop so that map holds every banner of this response for the directory
		// named by the "ctg" kind and this code.
		FileUtil.removeOldBanner(sBannerPath, map);
		map.clear();
		// 최종적으로 배너를 정렬한다.
		Collections.sort(this.arrBanner, comparatorBanner);
	} // constructor()

	/**
	 * Banners and identity fields stay as they are; only the magazines and the parse-complete flag
	 * are reset, so a later round of addMagazine can refill the entry.
	 */
	public void destroy()
	{
		clear();
		bReceiveComplete = false;
	}

	public void clear() {
		if (arrMagazin != null)
			arrMagazin.clear();
	}

	public boolean isSCategory() {
		return bSCategory;
	}

	public int getOrder() {
		return order;
	}

	public String getName() {
		return name;
	}

	public String getSubName() {
		return subname;
	}

	public String getCode() {
		return code;
	}

	/**
	 * Counts magazines, not banners.
	 */
	public int size() {
		return (arrMagazin == null) ? 0 : arrMagazin.size();
	}

	/**
	 * Returns the live sorted list, so any change a caller makes alters this entry.
	 */
	public ArrayList<BannerInfo> getBanners()
	{
		return arrBanner;
	}

	public void addMagazine(JSONObject obj)
	{
		if (arrMagazin != null)
		{
			String MGZID = UiHelper.getJSONString(obj, "M_ID");
			String MGZNM = UiHelper.getJSONString(obj, "M_NAME");
			String MEM_ID = UiHelper.getJSONString(obj, "MEM_ID");
			String MEM_NAME = UiHelper.getJSONString(obj, "MEM_NAME");
			String M_DESC = UiHelper.getJSONString(obj, "M_DESC");
			String BOOKID = UiHelper.getJSONString(obj, "B_ID");
			String BPATH = UiHelper.getJSONString(obj, "L_IMG_PATH"); //HTTP주소
			String SPATH = UiHelper.getJSONString(obj, "S_IMG_PATH"); //HTTP주소
			String PUBYM = UiHelper.getJSONString(obj, "PU_YM");
			String MGZHONM = UiHelper.getJSONString(obj, "B_NM");
			String FREEYN = UiHelper.getJSONString(obj, "FREE_YN");
			String PRICE = UiHelper.getJSONString(obj, "ORG_PRICE");
			String DCYN = UiHelper.getJSONString(obj, "DC_YN");
			String DCPRICE = UiHelper.getJSONString(obj, "DC_PRICE");
			String EVENTYN = UiHelper.getJSONString(obj, "EVENT_YN");
			String STORE_KEY = UiHelper.getJSONString(obj, "STORE_KEY");
			String BG_W_URL = UiHelper.getJSONString(obj, "BG_W_URL");
			String BG_W_TY = UiHelper.getJSONString(obj, "BG_W_TY");
			if (!UiHelper.isEmpty(BG_W_TY)) {
				Log.e("CategoryEntry", "BG_W_TY=" + BG_W_TY + "/ BG_W_URL=" + BG_W_URL);
			}
			// 특수 매거진 처리하는 부분
			String BG_YN = UiHelper.getJSONString(obj, "BG_YN");
			String BG_IMG_PATH = UiHelper.getJSONString(obj, "BG_IMG_PATH");
			String BG_ICON_PATH = UiHelper.getJSONString(obj, "BG_ICON_PATH");
			String BG_TITLE = UiHelper.getJSONString(obj, "BG_TITLE");
			String BG_SUB_TITLE = UiHelper.getJSONString(obj, "BG_SUB_TITLE");
			String BG_DESC = UiHelper.getJSONString(obj, "BG_DESC");
			// All six of these values must be non-null. PUBYM, the price fields and the BG_ fields
			// pass through as returned, even when missing.
			if (MGZID != null && MGZNM != null && MEM_ID != null && BOOKID != null && BPATH != null && SPATH != null)
			{
				if (!checkExist(MGZID, BOOKID)) // 이미 추가된 매거진은 다시 추가하지 않는다.
				{
					Log.e("XML", "==========Magazine===========[Add Category=" + name);
					Log.e("XML", "CTGMCD=" + code);
					Log.e("XML", "MEM_ID="+MEM_ID);
					Log.e("XML", "MEM_NAME="+MEM_NAME);
					Log.e("XML", "MGZID="+MGZID);
					Log.e("XML", "MGZNM="+MGZNM);
					Log.e("XML", "M_DESC="+M_DESC);
					Log.e("XML", "BOOKID="+BOOKID);
					Log.e("XML", "BPATH="+BPATH);
					Log.e("XML", "SPATH="+SPATH);
					Log.e("XML", "PUBYM="+PUBYM);
					Log.e("XML", "MGZHONM="+MGZHONM);
					Log.e("XML", "FREEYN="+FREEYN);
					Log.e("XML", "PRICE="+PRICE);
					Log.e("XML", "DCYN="+DCYN);
					Log.e("XML", "DCPRICE="+DCPRICE);
					Log.e("XML", "EVENTYN="+EVENTYN);
					Log.e("XML", "STORE_KEY="+STORE_KEY);
					
					MagazineInfo info = new MagazineInfo(code, MGZID, MGZNM, MEM_ID, MEM_NAME, M_DESC,
							BOOKID, BPATH, SPATH, PUBYM, MGZHONM, FREEYN, PRICE, DCYN, DCPRICE, EVENTYN, STORE_KEY, BG_W_URL, BG_W_TY);

					// 특별매거진일 경우 처리
					if (!UiHelper.isEmpty(BG_YN)) {
						// The special-layout fields are attached only when BG_YN has a value.
						info.setSpecialInfo(BG_YN, BG_IMG_PATH, BG_ICON_PATH, BG_TITLE, BG_SUB_TITLE, BG_DESC);
					}

					arrMagazin.add(info);
				}
			}
		}
	}

	/**
	 * Replaces arrRet's contents with references to this entry's magazines, in insertion order.
	 * When this entry has no magazines, arrRet is left untouched and keeps any earlier items; a
	 * null arrRet is ignored.
	 */
	public void getMagazines(ArrayList<MagazineInfo> arrRet)
	{
		if (arrMagazin.size() == 0)
			return;
		else if (arrRet == null)
			return;
		else
		{
			arrRet.clear();
			for (MagazineInfo obj : arrMagazin) {
				arrRet.add(obj);
			}
		}
	}

	/**
	 * Returns the name of the first magazine with this MGZID, or "" when nothing matches. BOOKID
	 * is ignored, so among issues that share an MGZID the earliest added wins.
	 */
	public String getMagazineName(String sMGZID)
	{
		String sMGZNM = "";

		if (arrMagazin == null)
			return sMGZNM;
		else if (arrMagazin.size() == 0)
			return sMGZNM;
		else
		{
			for (MagazineInfo obj : arrMagazin) {
				if (obj.MGZID.equals(sMGZID))
				{
					sMGZNM = obj.MGZNM;
					break;
				}
			}
		}
		return sMGZNM;
	}

	/**
	 * Same match rule as getMagazineName: the first magazine with this MGZID, or null.
	 */
	public MagazineInfo getMagazine(String sMGZID)
	{
		if (arrMagazin == null)
			return null;
		else if (arrMagazin.size() == 0)
			return null;
		else
		{
			for (MagazineInfo obj : arrMagazin) {
				if (obj.MGZID.equals(sMGZID))
				{
					return obj;
				}
			}
		}
		return null;
	}

	/**
	 * Counts as a duplicate only when both MGZID and BOOKID match, so a new BOOKID under a known
	 * MGZID is still added.
	 */
	private boolean checkExist(String sMGZID, String sBOOKID)
	{
		boolean bExist = false;
		if (arrMagazin == null)
			bExist = false;
		else if (arrMagazin.size() == 0)
			bExist = false;
		else
		{
			for (MagazineInfo obj : arrMagazin) {
				if (obj.MGZID.equals(sMGZID) && obj.BOOKID.equals(sBOOKID))
				{
					bExist = true;
					break;
				}
			}
		}
		return bExist;
	}
}
