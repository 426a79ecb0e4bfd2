/*
 * Holds a counter for one named tag and writes it out as a JSON object with keys TNM and CCNT, or
 * as an XML tag element; PageStatInfo keeps one per tag name on a page.
 */
package com.solletia.data;

import org.json.JSONException;
import org.json.JSONObject;

public class TagStatInfo {
	public String name = "";
	public int count = 0;
	
	public TagStatInfo(String sName) {
		this.name = sName;
	}
	
	public void add() {
		this.count += 1;
	}
	public void add(int count) {
		this.count += count;
	}
	
	public JSONObject getJSONObject() {
		
		try {
			JSONObject obj = new JSONObject();
			obj.put("TNM", name);
			// The count is stored as a string, so the JSON holds "3" rather than 3.
			obj.put("CCNT", String.valueOf(count));
			return obj;
		} catch (JSONException je) {
			je.printStackTrace();
		} catch (Exception e) {
		}
		
		// A null result makes PageStatInfo.getJSONArray skip this tag.
		return null;
	}
	
	public String makeXml() {
		
		String sXmlTag = "<tag name=\""+escapeXml(name)+"\" count=\""+count+"\"></tag>";
		return sXmlTag;
	}
	
	/**
	 * "&" is replaced first so the "&" inside the entities added afterwards is not escaped again;
	 * for example, a<b becomes a&lt;b.
	 */
	private static String escapeXml(String s) {
		if (s == null) return null;
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}
}
