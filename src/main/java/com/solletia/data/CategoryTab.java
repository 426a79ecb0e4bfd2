/*
 * Holds one service tab: its code and name, a language code chosen from UiHelper.sLang at
 * construction, a sorted banner list, and the CategoryEntry list built through add. Banner JSON is
 * parsed the same way in the constructor and in setBanner. Each time, the current banner file
 * names go to FileUtil.removeOldBanner for the service's banner directory, and the banners are
 * sorted by order. Categories are deduplicated by code in add, ordered by sort, and filtered by
 * their special flag in getCategories and size(boolean). destroy calls destroy on every entry and
 * then drops the list.
 */
package com.solletia.data;

import com.solletia.common.UiHelper;
import com.solletia.constants.C;
import com.solletia.utils.FileUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryTab {

    private final String TAG = "CategoryTab";

    /**
     * The KR default is always overwritten at the end of the constructor.
     */
    private int iLangCd = C.LANG_KR;

    private String servicecd = "";

    private String name = "";

    private boolean bIsOrder = true;	// true : 카테고리 정렬(오름순), false : 내폰내 저장된 순서

    public boolean bReceiveComplete = false;		// 매거진 정보 파싱 완료

    private ArrayList<CategoryEntry> arrCategory = new ArrayList<CategoryEntry>();

    // 카테고리를 순서값으로 정렬하기 위한 비교자
    Comparator<CategoryEntry> comparatorOrder = new Comparator<CategoryEntry>() {
        @Override
        public int compare(CategoryEntry object1, CategoryEntry object2) {
            // Orders categories by ascending getOrder; sort applies this ordering.
            int iOrder1 = object1.getOrder();
            int iOrder2 = object2.getOrder();
            return iOrder1 > iOrder2? 1: -1;
		}

	};

	/**
	 * Replaced in full by each call to setBanner.
	 */
	private ArrayList<BannerInfo> arrBanner = new ArrayList<BannerInfo>();

	Comparator<BannerInfo> comparatorBanner = new Comparator<BannerInfo>() {
		@Override
		public int compare(BannerInfo object1, BannerInfo object2) {
			// Orders banners by ascending iOrder, so orders 5, 2 become 2, 5.
			return object1.iOrder > object2.iOrder ? 1 : -1;
		}

	};

    public CategoryTab(String servicecd, String name, String sIsOrd, JSONArray arrBanner)
    {
        this.servicecd = servicecd;
        this.name = name;
        this.bIsOrder = true;
		if (!UiHelper.isEmpty(sIsOrd)) {
			// Only "N", in either case, switches bIsOrder off; null, empty or any other value
			// keeps it true.
			if (sIsOrd.equalsIgnoreCase("N"))
				this.bIsOrder = false;
		}

		int iCnt = 0;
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
				// The tablet flag selects BNR_URL_H over BNR_URL, and the chosen URL also supplies
				// the map key below.
				if (UiHelper.bXHighTablet) {
                    sUrl = UiHelper.getJSONString(obj, "BNR_URL_H");
                } else {
                    sUrl = UiHelper.getJSONString(obj, "BNR_URL");
                }
				String sWebUrl = UiHelper.getJSONString(obj, "BNR_W_URL");
				String sBrowserType = UiHelper.getJSONString(obj, "BNR_W_TY");
				String sBookUrl = UiHelper.getJSONString(obj, "BNR_B_URL");

				int iOrder = 0;
				// BNR_ORD must be a decimal integer when present, or Integer.valueOf throws; an
				// empty value gives order 0.
				if (!UiHelper.isEmpty(sOrder))
					iOrder = Integer.valueOf(sOrder);
				BannerInfo info = new BannerInfo(sType, sId, sName, sUrl, sBookUrl, sWebUrl, sBrowserType, iOrder, "");
				this.arrBanner.add(info);

				String sBannerFile = FileUtil.getFileNameFromURL(sUrl);		// BNR_URL를 기준으로 삭제를 한다.
				// Banners whose URLs give the same file name keep only the last BNR_ID.
				map.put(sBannerFile, sId);
			}
		}
		//삭제하기 위해 뽑아낸 string : BNR_ID, string : BNR_URL로 부터 뽑아낸 file name
		String sBannerPath = FileUtil.getBannerPath("svc", servicecd);
		// Uses the "svc" directory for this service code, not the "ctg" directory that
		// CategoryEntry uses.
		FileUtil.removeOldBanner(sBannerPath, map);
		map.clear();
		// 최종적으로 배너를 정렬한다.
		Collections.sort(this.arrBanner, comparatorBanner);

        // Any value other than KR, CN or JP maps to English.
        if (UiHelper.sLang.equals("KR"))
        {
            iLangCd = C.LANG_KR;
        }
        else if (UiHelper.sLang.equals("CN"))
        {
            iLangCd = C.LANG_CN;
        }
        else if (UiHelper.sLang.equals("JP"))
        {
            iLangCd = C.LANG_JP;
        }
        else
        {
            iLangCd = C.LANG_EN;
        }
    }

	/**
	 * Clears the current banners and rebuilds them from arrBanner. A null or empty array leaves no
	 * banners and still passes an empty map to removeOldBanner.
	 */
	public void setBanner(JSONArray arrBanner) {

		int iCnt = 0;
		if (arrBanner != null)
			iCnt = arrBanner.length();

		if (this.arrBanner != null) {
			this.arrBanner.clear();
		}

		HashMap<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < iCnt; i++) {
			JSONObject obj = UiHelper.getJSONObject(arrBanner, i);
			if (obj != null) {
				String sType = UiHelper.getJSONString(obj, "BNR_TYP");
				String sId = UiHelper.getJSONString(obj, "BNR_ID");
				String sName = UiHelper.getJSONString(obj, "BNR_NAME");
				String sOrder = UiHelper.getJSONString(obj, "BNR_ORD");
				String sUrl;
				if (UiHelper.bXHighTablet) {
					sUrl = UiHelper.getJSONString(obj, "BNR_URL_H");
				} else {
					sUrl = UiHelper.getJSONString(obj, "BNR_URL");
				}
				String sWebUrl = UiHelper.getJSONString(obj, "BNR_W_URL");
				String sBrowserType = UiHelper.getJSONString(obj, "BNR_W_TY");
				String sBookUrl = UiHelper.getJSONString(obj, "BNR_B_URL");

				int iOrder = 0;
				if (!UiHelper.isEmpty(sOrder))
					iOrder = Integer.valueOf(sOrder);
				BannerInfo info = new BannerInfo(sType, sId, sName, sUrl, sBookUrl, sWebUrl, sBrowserType, iOrder, "");
				this.arrBanner.add(info);

				String sBannerFile = FileUtil.getFileNameFromURL(sUrl);		// BNR_URL를 기준으로 삭제를 한다.
				map.put(sBannerFile, sId);
			}
		}
		//삭제하기 위해 뽑아낸 string : BNR_ID, string : BNR_URL로 부터 뽑아낸 file name
		String sBannerPath = FileUtil.getBannerPath("svc", servicecd);
		FileUtil.removeOldBanner(sBannerPath, map);
		map.clear();
		// 최종적으로 배너를 정렬한다.
		Collections.sort(this.arrBanner, comparatorBanner);
	}// setBanner()

	/**
	 * Destroys each entry's magazines before dropping the list. Afterwards getCategories() returns
	 * null and size() returns 0.
	 */
	public void destroy()
    {
        if (arrCategory != null)
        {
            for (CategoryEntry obj : arrCategory) {
                obj.destroy();
            }
            arrCategory.clear();
        }
        arrCategory = null;
        bReceiveComplete = false;
    }

    public int getLangCd()
    {
        return this.iLangCd;
    }

    public String getName()
    {
        return name;
    }

    public String getCode() {
        return servicecd;
    }

	public ArrayList<BannerInfo> getBanners() {
		return arrBanner;
	}

    /**
     * Returns the live list, or null after destroy.
     */
    public ArrayList<CategoryEntry> getCategories()
    {
        return arrCategory;
    }


    public void getCategories(boolean bSCategory, ArrayList<CategoryEntry> arrRet)
    {
        // Clears arrRet, then appends each entry whose isSCategory equals bSCategory, keeping list
        // order. For example, with flags true, false, true and bSCategory true, the first and
        // third entries are added.
        if (arrRet != null)
            arrRet.clear();
        else
            arrRet = new ArrayList<CategoryEntry>();

        if (arrCategory == null || arrCategory.size() == 0)
            return;
        else
        {
            for (CategoryEntry obj : arrCategory) {
                if (bSCategory)
                {
                    if (obj.isSCategory())
                    {
                        arrRet.add(obj);
                    }
                }
                else
                {
                    if (!obj.isSCategory())
                    {
                        arrRet.add(obj);
                    }
                }
            }
        }
    }


    public void sort()
    {
        // Sorts in place; add appends in arrival order, so call this after loading.
        Collections.sort(arrCategory, comparatorOrder);
    }


    public void add(boolean bSCategory, int iOrder, String sCategory, String sSubName, String sCategoryCode, String sHttpCoverPath, String sMgzId, String sBookId, String sIsOrder, JSONArray arrBanner)
    {
		// Does nothing when a category with this code already exists, so the first registration of
		// a code keeps its fields and banners. A new entry's constructor also runs the banner file
		// step for its code.
		CategoryEntry old = get(sCategoryCode);
        if (old == null)
        {
            arrCategory.add(new CategoryEntry(bSCategory, iOrder, sCategory, sSubName, sCategoryCode, sHttpCoverPath, sMgzId, sBookId, sIsOrder, arrBanner));
        }
    }

    /**
     * Empties the list without calling destroy on the entries.
     */
    public void clear() {
        if (arrCategory != null)
        {
            arrCategory.clear();
        }
    }

    public int size() {
        return (arrCategory == null)? 0: arrCategory.size();
    }


    /**
     * Counts the entries whose special flag equals bSpecial. For example, with flags true, false,
     * false, size(true) gives 1 and size(false) gives 2.
     */
    public int size(boolean bSpecial)
    {
        int iCnt = 0;
        if (size() == 0)
            return iCnt;
        else
        {
            int iSize = size();
            int iNormal = 0;
            int iSpecial = 0;
            for (int i = 0; i < iSize; i++) {
                CategoryEntry obj = arrCategory.get(i);
                if (bSpecial && obj.isSCategory())
                {
                    iSpecial++;
                }
                if (!bSpecial && !obj.isSCategory())
                {
                    iNormal++;
                }
            }
            if (bSpecial)
                iCnt = iSpecial;
            else
                iCnt = iNormal;
        }
        return iCnt;
    }


    public int getCategoryCount()
    {
        // Reads the list directly, so unlike size() this requires that destroy has not run.
        int iCnt = arrCategory.size();
        return iCnt;
    }


    public CategoryEntry get(int index) {

        // Returns null when the list is gone or the index is at or past its end.
        return (arrCategory == null || index >= arrCategory.size()) ? null : arrCategory.get(index);
    }

    /**
     * A linear scan that skips null elements and returns the first entry whose code equals
     * sCategoryCode. A null code never matches.
     */
    public CategoryEntry get(String sCategoryCode)
    {
        CategoryEntry categoryObj;
        int iCnt = 0;
        if (arrCategory != null)
            iCnt = arrCategory.size();

        for (int i = 0; i < iCnt; i++) {
            categoryObj = arrCategory.get(i);
            if (categoryObj != null) {
                String sCode = categoryObj.getCode();
                if (sCode.equals(sCategoryCode))
                {
                    return categoryObj;
                }
            }
        }
        return null;
    }
}
