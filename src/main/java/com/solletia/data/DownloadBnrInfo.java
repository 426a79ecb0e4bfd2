package com.solletia.data;

/**
 * 배너 다운로드정보 <br/>
 */

public class DownloadBnrInfo {

	/** 배너 타입 */
	final public String sType;
	/** 배너 아이디 */
	final public String sId;
	/** 배너 이름 */
	final public String sName;
	/** 배너 URL */
	final public String sUrl;
	/** High 배너 URL */
	final public String sUrlH;
	/** 배너 비디오 URL */
	final public String sUrlVideo;
	/** 링크 URL */
	final public String sLinkUrl;
	/** 브라우저 타입 */
	final public String sBrowserType;
	
	/**
	 * All fields are final and set once here. No argument is checked, so any field may be null.
	 */
	public DownloadBnrInfo(
			String sType,
			String sId,
			String sName,
			String sUrl,
			String sUrlH,
			String sUrlVideo,
			String sLinkUrl,
			String sBrowserType)
	{
		this.sType = sType;
		this.sId = sId;
		this.sName = sName;
		this.sUrl = sUrl;
		this.sUrlH = sUrlH;
		this.sUrlVideo = sUrlVideo;
		this.sLinkUrl = sLinkUrl;
		this.sBrowserType = sBrowserType;
	}
	
}
