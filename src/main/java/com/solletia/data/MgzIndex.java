/*
 * Holds one index entry as a title and body text pair, set by the constructor.
 */
package com.solletia.data;

public class MgzIndex {

	public String title = "";
	public String body = "";
	
	public MgzIndex(String title, String body) {
		this.title = title;
		this.body = body;
	}
}
