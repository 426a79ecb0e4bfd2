/*
 * Holds the target page number of a page-link annotation; defaults to 0.
 */
package com.solletia.smartobject;

public class LinkInfo {

	int		iLinkPageNo;

	public LinkInfo() {
		iLinkPageNo = 0;
	}

	public LinkInfo(int iPageNo) {
		iLinkPageNo = iPageNo;
	}


}
