/*
 * Accumulates view statistics for one page: a view count and a list of per-tag counts kept in
 * TagStatInfo objects. Tags are matched without regard to case, so each name appears once in
 * arrTagStat. The list is created by the first tag call. getJSONArray and makeXml write the same
 * data out as JSON or as an XML page element with nested tag elements.
 */
package com.solletia.data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PageStatInfo {

	/**
	 * Zero-based page number; makeXml writes it one higher.
	 */
	public int no = -1;
	public int count = 0;
	public float duration = 0;
	public String name = "";
	/**
	 * Null until the first loadTagStat or addTagStat call, and again after destroy.
	 */
	public ArrayList<TagStatInfo> arrTagStat = null;

	public PageStatInfo(int pageNo, String pageName) {
		this.name = pageName;
		this.no = pageNo;
	}

	/**
	 * Afterwards the list is null; a later tag call creates a new empty list, so the object stays
	 * usable.
	 */
	public void destroy() {

		if (arrTagStat != null) {
			arrTagStat.clear();
		}
		arrTagStat = null;
	}

	public void add() {
		this.count += 1;
	}

	public void add(int count) {
		this.count += count;
	}
	
	/**
	 * Adds count to the matching tag, or creates a tag that starts at count. Example:
	 * addTagStat("Video") then loadTagStat("video", 3) leaves one entry named "Video" with count
	 * 4, because the first spelling is kept.
	 */
	public void loadTagStat(String sTagName, int count) {
		
		if(arrTagStat == null) arrTagStat = new ArrayList<TagStatInfo>();

		boolean bFind = false;
		int iCnt = arrTagStat.size();
		for(int i = 0; i < iCnt; i++) {
			TagStatInfo info = arrTagStat.get(i);
			if(info.name.equalsIgnoreCase(sTagName)) {
				info.add(count);
				bFind = true;
				break;
			}
		}
		if(!bFind) {
			TagStatInfo info = new TagStatInfo(sTagName);
			info.add(count);
			arrTagStat.add(info);
		}
	}
	
	/**
	 * Same merge as loadTagStat, adding one instead of a given count.
	 */
	public void addTagStat(String sTagName) {
		
		if(arrTagStat == null) arrTagStat = new ArrayList<TagStatInfo>();

		boolean bFind = false;
		int iCnt = arrTagStat.size();
		for(int i = 0; i < iCnt; i++) {
			TagStatInfo info = arrTagStat.get(i);
			if(info.name.equalsIgnoreCase(sTagName)) {
				info.add();
				bFind = true;
				break;
			}
		}
		if(!bFind) {
			TagStatInfo info = new TagStatInfo(sTagName);
			info.add();
			arrTagStat.add(info);
		}
	}
	
	/**
	 * Returns null, not an empty array, when there are no tags; tags whose JSON object is null are
	 * skipped.
	 */
	public JSONArray getJSONArray() {
		
		JSONArray arrMED = null;
		if(arrTagStat == null || arrTagStat.size() == 0) {
		
		}else {
			int iTagCnt = arrTagStat.size();
			arrMED = new JSONArray();			
			for(int i = 0; i < iTagCnt; i++) {
				TagStatInfo info = arrTagStat.get(i);
				if(info != null) {
					JSONObject objTMS = info.getJSONObject();
					if(objTMS != null) arrMED.put(objTMS);
				}
			}
		}
		return arrMED;
	}
	
	/**
	 * Example: no 0, name "cover", count 2 and one tag gives <page no="1" name="cover" duration=""
	 * count="2">, then the tag element, then </page>; duration is always written empty.
	 */
	public String makeXml() {
		
		int iTagCnt = 0;
		if(arrTagStat != null) iTagCnt = arrTagStat.size();
		String sXmlTag = "<page no=\""+(no+1)+"\" name=\""+name+"\" duration=\"\" count=\""+count+"\">";
		for(int i = 0; i < iTagCnt; i++) {
			TagStatInfo info = arrTagStat.get(i);
			if(info != null) {
				sXmlTag += info.makeXml();
			}
		}
		sXmlTag += "</page>";
		return sXmlTag;
	}
}
