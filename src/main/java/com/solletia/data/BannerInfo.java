package com.solletia.data;

/** 배너 하나(BNR 항목) : 종류, ID, 이름, 이미지 URL, 책 링크(tapzin://), 웹 링크와 브라우저 종류, 순서, 받은 이미지의 로컬 경로 */
public class BannerInfo {

	public final String sType;
	public final String sId;
	public final String sBnrName;
	public final String sUrl;
	public final String sBookUrl;
	public final String sWebUrl;
	public final String sBrowserType;
	public final int iOrder;
	public String sLocalPath;

	public BannerInfo(String sType, String sId, String sBnrName, String sUrl, String sBookUrl, String sWebUrl,
			String sBrowserType, int iOrder, String sLocalPath)
	{
		this.sType = sType;
		this.sId = sId;
		this.sBnrName = sBnrName;
		this.sUrl = sUrl;
		this.sBookUrl = sBookUrl;
		this.sWebUrl = sWebUrl;
		this.sBrowserType = sBrowserType;
		this.iOrder = iOrder;
		this.sLocalPath = sLocalPath;
	}
}
