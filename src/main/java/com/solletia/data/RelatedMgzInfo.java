/*
 * Holds a related magazine's id and name, a book id and name, and a small image path, all final
 * and set once by the constructor.
 */
package com.solletia.data;

public class RelatedMgzInfo {

	public final String M_ID;
	public final String M_NAME;
	public final String B_ID;
	public final String B_NAME;
	public final String S_IMG_PATH;
	
	public RelatedMgzInfo(String M_ID, String M_NAME, String B_ID, String B_NAME, String S_IMG_PATH) {
		
		this.M_ID = M_ID;
		this.M_NAME = M_NAME;
		this.B_ID = B_ID;
		this.B_NAME = B_NAME;
		this.S_IMG_PATH = S_IMG_PATH;
	}
}
