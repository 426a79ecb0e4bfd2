/*
 * Holds one notice entry's sequence number, title, writer and registration date as strings, all
 * set by the constructor.
 */
package com.solletia.data;

public class NoticeInfo {
	
	public String SEQNO;
	public String BULLTITLE; 
	public String BULLWRITE; 
	public String REGDT;
	
	public NoticeInfo(String SEQNO, String BULLTITLE, String BULLWRITE, String REGDT) {
		this.SEQNO = SEQNO;
		this.BULLTITLE = BULLTITLE;; 
		this.BULLWRITE = BULLWRITE;; 
		this.REGDT = REGDT;;
	}
}
