/*
 * Holds a link type code and its URL, both set by the constructor.
 */
package com.solletia.data;

public class LinkInfo {

	public int iType = -1;
	public String sLinkUrl = "";
	
	public LinkInfo(int iType, String sLinkUrl) {
		this.iType = iType;
		this.sLinkUrl = sLinkUrl;
	}
}
