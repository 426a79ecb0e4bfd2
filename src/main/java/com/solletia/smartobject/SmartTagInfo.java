package com.solletia.smartobject;

import com.solletia.common.UiHelper;

import java.util.HashMap;
import java.util.StringTokenizer;

public class SmartTagInfo {
	public String sTagVer;
	public int type;
	public int pageNo;
	public String pageName;
	public HashMap<String, String> mapTag;
	public String statName;
	public boolean bStat;		//통계를 위해 이름을 지전한 경우 true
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
		StringTokenizer token = new StringTokenizer(sJavaScript,"\r\n");
		while(token.hasMoreTokens()){		
			String sLine = token.nextToken();
			sLine = sLine.trim();
			if(sLine.length() == 0)
				continue;

			int iPos = sLine.indexOf('=');
			if(iPos >= 0){
				String sKey = sLine.substring(0, iPos);
				sKey = sKey.trim();
				String sValue = sLine.substring(iPos+1);
				sValue = sValue.trim();
				if(sKey.indexOf("tagver") >= 0)
					sTagVer = removeChar(sValue);
				else if(sKey.equalsIgnoreCase("type")){
					String sType = removeChar(sValue);
					if(sType.equalsIgnoreCase("pagelink"))
						type = 1;
					else if(sType.equalsIgnoreCase("url"))
						type = 2;
					else if(sType.equalsIgnoreCase("video"))
						type = 3;
					else if(sType.equalsIgnoreCase("facebook"))
						type = 4;
					else if(sType.equalsIgnoreCase("twitter"))
						type = 5;
					else if(sType.equalsIgnoreCase("map"))
						type = 6;
					else if(sType.equalsIgnoreCase("image"))
						type = 7;
					else if(sType.equalsIgnoreCase("sound"))
						type = 8;
					else if(sType.equalsIgnoreCase("animation"))
						type = 9;
					else if(sType.equalsIgnoreCase("text"))
						type = 10;
					else if(sType.equalsIgnoreCase("webview"))
						type = 11;
					else if(sType.equalsIgnoreCase("ad"))//광고시작
						type = 16; //광고시작
					else if(sType.equalsIgnoreCase("embeddedhtml"))
						type = 12;
					else if(sType.equalsIgnoreCase("pagestat"))
						type = 13;
					else if(sType.equalsIgnoreCase("linker"))
						type = 15;
					else if(sType.equalsIgnoreCase("scroll"))
						type = 17;
					else
						type = 14;

				}
				else if(sKey.equalsIgnoreCase("name")){
					sValue = removeChar(sValue);
					if(type == 13)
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
