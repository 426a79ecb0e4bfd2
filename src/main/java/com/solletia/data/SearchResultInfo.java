/*
 * Holds one search result's magazine and book fields as final strings. The constructor computes
 * bNew from PUBYM with MathUtils.isNewMagazine and writes the fields to the log at error level
 * each time an object is built.
 */
package com.solletia.data;

import com.solletia.constants.Log;
import com.solletia.utils.MathUtils;

public class SearchResultInfo {

	private static final String TAG = "SearchResultInfo";
	
	/**
	 * Set in the constructor from PUBYM; as a public field, it can be changed afterwards.
	 */
	public boolean bNew = false;
	
	public final String MGZID;
	public final String MGZNM;
	public final String BOOKID;
	public final String BPATH;
	public final String SPATH;
	public final String MGZHONM;
	public final String BNAME;
	public final String EVENTYN;
	public final String M_DESC;
	public final String PUBYM;
	
	public SearchResultInfo(String MGZID, String MGZNM, String BOOKID, String BPATH, String SPATH, String MGZHONM, String BNAME, String EVENTYN, String M_DESC, String PUBYM) {
		
		this.MGZID = MGZID;
		this.MGZNM = MGZNM;
		this.BOOKID = BOOKID;
		this.BPATH = BPATH;
		this.SPATH = SPATH;
		this.MGZHONM = MGZHONM;
		this.BNAME = BNAME;
		this.EVENTYN = EVENTYN;
		this.M_DESC = M_DESC;
		this.PUBYM = PUBYM;
		
		bNew = MathUtils.isNewMagazine(PUBYM);
		

		// Logging runs after bNew is computed, so the last line shows the derived flag; MGZHONM is
		// the only field not logged.
		Log.e(TAG, "==========Search Result List===========");
		Log.e(TAG, "MGZID="+MGZID);
		Log.e(TAG, "MGZNM="+MGZNM);
		Log.e(TAG, "BOOKID="+BOOKID);
		Log.e(TAG, "BPATH="+BPATH);
		Log.e(TAG, "SPATH="+SPATH);
		Log.e(TAG, "BNAME="+BNAME);
		Log.e(TAG, "EVENTYN="+EVENTYN);
		Log.e(TAG, "M_DESC="+M_DESC);
		Log.e(TAG, "PUBYM="+PUBYM);
		Log.e(TAG, "bNew="+bNew);
	}
	
}
