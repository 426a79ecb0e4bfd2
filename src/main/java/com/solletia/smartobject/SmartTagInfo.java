/*
 * Turns a smart tag script of "key = value" lines into fields. Each line is split at its first
 * '=', and values are cleaned by removeChar. The type value is matched against a fixed set of
 * names, and any other name gives the unknown type. A name value goes to pageName for page stat
 * tags and to mapTag for all others. A statsname value sets statName and bStat, and all other keys
 * go to mapTag.
 */
package com.solletia.smartobject;

import com.solletia.common.UiHelper;
import com.solletia.constants.C;

import java.util.HashMap;
import java.util.StringTokenizer;

public class SmartTagInfo {
	public String sTagVer;
	public int type;
	public int pageNo;
	public String pageName;
	/**
	 * Keys are kept trimmed with their case unchanged, and a repeated key overwrites the earlier
	 * value.
	 */
	public HashMap<String, String> mapTag;
	public String statName;
	public boolean bStat;		//통계를 위해 이름을 지전한 경우 true
	/**
	 * The script must not be null, since parsing starts by trimming it.
	 */
	public SmartTagInfo(String sJavaScript, int no){
		sTagVer = "";
		type = 0;
		pageNo = 1;
		pageName = "";
		statName = "";
		bStat = false;

		this.pageNo = no;
		mapTag = new HashMap<String, String>();	 
		parseScript(sJavaScript);
	}

	public void destroy(){
		if(mapTag != null){
			mapTag.clear();
			mapTag = null;
		}
	}

	public void parseScript(String sJavaScript){
		sJavaScript = sJavaScript.trim();
		// Either '\r' or '\n' ends a line, and blank lines are skipped.
		StringTokenizer token = new StringTokenizer(sJavaScript,"\r\n");
		while(token.hasMoreTokens()){		
			String sLine = token.nextToken();
			sLine = sLine.trim();
			if(sLine.length() == 0)
				continue;

			// Only the first '=' splits the line, so a value may contain '='; for example, url =
			// "a=b"; gives key "url" and value "a=b".
			int iPos = sLine.indexOf('=');
			if(iPos >= 0){
				String sKey = sLine.substring(0, iPos);
				sKey = sKey.trim();
				String sValue = sLine.substring(iPos+1);
				sValue = sValue.trim();
				// Matches "tagver" anywhere in the key, case-sensitively, before any other key is
				// checked.
				if(sKey.indexOf("tagver") >= 0)
					sTagVer = removeChar(sValue);
				else if(sKey.equalsIgnoreCase("type")){
					String sType = removeChar(sValue);
					if(sType.equalsIgnoreCase("pagelink"))
						type = C.SMART_TAG_PAGELINK;
					else if(sType.equalsIgnoreCase("url"))
						type = C.SMART_TAG_URL;
					else if(sType.equalsIgnoreCase("video"))
						type = C.SMART_TAG_VIDEO;
					else if(sType.equalsIgnoreCase("facebook"))
						type = C.SMART_TAG_FACEBOOK;
					else if(sType.equalsIgnoreCase("twitter"))
						type = C.SMART_TAG_TWITTER;
					else if(sType.equalsIgnoreCase("map"))
						type = C.SMART_TAG_MAP;
					else if(sType.equalsIgnoreCase("image"))
						type = C.SMART_TAG_IMAGE;
					else if(sType.equalsIgnoreCase("sound"))
						type = C.SMART_TAG_SOUND;
					else if(sType.equalsIgnoreCase("animation"))
						type = C.SMART_TAG_ANIMATION;
					else if(sType.equalsIgnoreCase("text"))
						type = C.SMART_TAG_TEXT;
					else if(sType.equalsIgnoreCase("webview"))
						type = C.SMART_TAG_WEBVIEW;
					else if(sType.equalsIgnoreCase("ad"))//광고시작
						type = C.SMART_TAG_POPUP_AD; //광고시작
					else if(sType.equalsIgnoreCase("embeddedhtml"))
						type = C.SMART_TAG_EMBEDEDHTML;
					else if(sType.equalsIgnoreCase("pagestat"))
						type = C.SMART_TAG_PAGESTAT;
					else if(sType.equalsIgnoreCase("linker"))
						type = C.SMART_TAG_LINKER;
					else if(sType.equalsIgnoreCase("scroll"))
						type = C.SMART_TAG_SCROLL;
					else
						type = C.SMART_TAG_UNKNOWN;

				}
				else if(sKey.equalsIgnoreCase("name")){
					sValue = removeChar(sValue);
					// Order matters: name goes to pageName only if the type line came earlier in
					// the script.
					if(type == C.SMART_TAG_PAGESTAT)
						pageName = UiHelper.checkEmpty(sValue);
					else mapTag.put(sKey, sValue);
				}
				else if(sKey.equalsIgnoreCase("statsname")){
					bStat = true;
					statName = removeChar(sValue);
				}
				else{
					sValue = removeChar(sValue);
					mapTag.put(sKey, sValue);
				}
			}
		}
	}

	/**
	 * Strips one leading quote, then one trailing semicolon, then one trailing quote; for example,
	 * "video.mp4"; becomes video.mp4, and an empty string is returned unchanged.
	 */
	public String removeChar(String sText){
		sText = sText.trim();
		int iPos = sText.indexOf("\"");
		if(iPos == 0)
			sText = sText.substring(iPos+1);
		char c = 0;
		if(sText.length() > 0)
			c = sText.charAt(sText.length()-1);
		if(c == ';'){
			sText = sText.substring(0, sText.length()-1);
			sText = sText.trim();
		}
		if(sText.length() > 0)
			c = sText.charAt(sText.length()-1);
		if(c == '"'){
			sText = sText.substring(0,sText.length()-1);
			sText = sText.trim();
		}
		return sText;
	}
}
