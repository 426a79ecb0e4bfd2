/*
 * Holds an id and two URLs, sUrl and sUrlH, all final and set once by the constructor.
 */
package com.solletia.data;

public class PreDownloadBnrInfo {

	public final String sId;
	public final String sUrl;
	public final String sUrlH;
	
	public PreDownloadBnrInfo(String sId, String sUrl, String sUrlH) {
		
		this.sId = sId;
		this.sUrl = sUrl;
		this.sUrlH = sUrlH;
	}
}
