package com.solletia.smartobject;

/** URI 링크 주석의 주소 */
public class UriInfo {

	public String sUri;

	public UriInfo(String sUri) {
		this.sUri = sUri;
	}
}
