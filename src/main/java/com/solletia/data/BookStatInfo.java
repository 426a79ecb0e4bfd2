/*
 * Accumulates statistics for one book: a view count plus a lazily built list of per-page entries,
 * each carrying its own count and tag counts. Every page call goes through getPageStat, which
 * finds or appends the entry for a page number. getJSONArray turns the list into the page array
 * for the report, and destroy releases the entries.
 */
package com.solletia.data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.solletia.constants.C;

/** 책 통계(TOS1002 BK 항목, CoreDB STAT_BOOK) : 책 조회 수와 페이지별 통계(ADV) */
public class BookStatInfo {

	public String mgzid = "";
	public String bookid = "";
	public int count = 0;
	/**
	 * Stays null until the first page call; getJSONArray treats null and empty alike.
	 */
	public ArrayList<PageStatInfo> arrPageStat = null;

	public BookStatInfo(String mgzid, String bookid) {
		this.mgzid = mgzid;
		this.bookid = bookid;
	}

	public BookStatInfo(String mgzid, String bookid, int count) {
		this(mgzid, bookid);
		this.count = count;
	}

	/**
	 * Destroys each page entry before dropping the list; a later page call simply builds a new
	 * list.
	 */
	public void destroy() {

		if (arrPageStat != null) {
			for (PageStatInfo info : arrPageStat) info.destroy();
			arrPageStat.clear();
		}
		arrPageStat = null;
	}

	public void add() {
		this.count += 1;
	}

	public void add(int count) {
		this.count += count;
	}

	// 페이지 번호로 찾고 없으면 만든다
	private PageStatInfo getPageStat(int pageNo, String pageName) {

		if (arrPageStat == null) arrPageStat = new ArrayList<PageStatInfo>();

		// Linear search by page number only, so a later call with a different name for the same
		// page reuses the first entry; addPageStat(3, "A") then addPageStat(3, "B") leaves one
		// entry named "A".
		for (PageStatInfo info : arrPageStat) {
			if (info.no == pageNo) return info;
		}
		PageStatInfo info = new PageStatInfo(pageNo, pageName);
		arrPageStat.add(info);
		return info;
	}

	public void addPageStat(int pageNo, String pageName) {
		getPageStat(pageNo, pageName).add();
	}

	public void addPageStat(int pageNo, String pageName, int count) {
		getPageStat(pageNo, pageName).add(count);
	}

	public void addTagStat(int pageNo, String pageName, String sTagName) {
		getPageStat(pageNo, pageName).addTagStat(sTagName);
	}

	public void addTagStat(int pageNo, String pageName, String sTagName, int count) {
		getPageStat(pageNo, pageName).loadTagStat(sTagName, count);
	}

	/** 페이지 통계 배열(ADV) : {PNO, VCNT, MED:[태그]}, 페이지가 없으면 null */
	public JSONArray getJSONArray() {

		if (arrPageStat == null || arrPageStat.size() == 0) return null;

		JSONArray arrADV = new JSONArray();
		try {
			for (PageStatInfo info : arrPageStat) {
				JSONObject objPage = new JSONObject();
				// Page numbers are sent one-based and as strings: stored page 0 goes out as "1".
				objPage.put(C.KEY_PNO, String.valueOf(info.no + 1));
				objPage.put(C.KEY_VCNT, String.valueOf(info.count));
				JSONArray arrMED = info.getJSONArray();
				// The tag array key is left out for a page whose entry returns no tag array.
				if (arrMED != null) objPage.put(C.KEY_MED, arrMED);
				arrADV.put(objPage);
			}
		} catch (JSONException je) {
			// A JSONException stops the loop, and the pages added so far are still returned.
			je.printStackTrace();
		}
		return arrADV;
	}
}
