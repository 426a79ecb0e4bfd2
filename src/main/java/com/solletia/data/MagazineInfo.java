/*
 * Holds one magazine issue's catalogue fields as final strings, plus mutable BG_ fields for a
 * special background layout. Both constructors derive bNew from PUBYM through
 * MathUtils.isNewMagazine. setSpecialInfo fills the BG_ fields afterwards and can switch the item
 * to the big layout. The copy constructor copies each field one by one.
 */
package com.solletia.data;

import com.solletia.utils.MathUtils;

public class MagazineInfo {

	/**
	 * Copies every field from info, including the BG_ fields, but not bBigStyle, which stays false
	 * in the copy even when the source had it set; bNew is recomputed from the copied PUBYM, not
	 * copied.
	 */
	public MagazineInfo(MagazineInfo info) {
		CTGRY_ID = info.CTGRY_ID;
		MGZID = info.MGZID;
		MGZNM = info.MGZNM;
		MEM_ID = info.MEM_ID;
		MEM_NAME = info.MEM_NAME;
		M_DESC = info.M_DESC;
		BOOKID = info.BOOKID;
		BPATH = info.BPATH;
		SPATH = info.SPATH;
		PUBYM = info.PUBYM;
		MGZHONM = info.MGZHONM;
		FREEYN = info.FREEYN;
		PRICE = info.PRICE;
		DCYN = info.DCYN;
		DCPRICE = info.DCPRICE;
		EVENTYN = info.EVENTYN;
		STOREKEY = info.STOREKEY;
		this.bNew = MathUtils.isNewMagazine(PUBYM);
		
		BG_YN = info.BG_YN;
		BG_IMG_PATH = info.BG_IMG_PATH;
		BG_ICON_PATH = info.BG_ICON_PATH;
		BG_TITLE = info.BG_TITLE;
		BG_SUB_TITLE = info.BG_SUB_TITLE;
		BG_DESC = info.BG_DESC;
		
		BG_W_URL = info.BG_W_URL;
		BG_W_TY = info.BG_W_TY;
	}
	
	public final String CTGRY_ID;
	public final String MGZID;
	public final String MGZNM;
	public final String MEM_ID;
	public final String MEM_NAME;
	public final String M_DESC;
	public final String BOOKID;
	public final String BPATH;
	public final String SPATH;
	public final String PUBYM;
	public final String MGZHONM;
	public final String FREEYN;
	public final String PRICE;
	public final String DCYN;
	public final String DCPRICE;
	public final String EVENTYN;
	public final String STOREKEY;
	
	/**
	 * Set only by the constructors, unlike the other BG_ fields, which setSpecialInfo changes.
	 */
	public final String BG_W_URL;
	public final String BG_W_TY;
	
	/**
	 * Becomes true only through setSpecialInfo when BG_YN is "Y" in either case; nothing here sets
	 * it back to false.
	 */
	public 	boolean bBigStyle = false;
	public 	boolean bNew = false;
	/**
	 * Defaults to "N", so an item that never gets special info keeps bBigStyle false.
	 */
	public	String BG_YN = "N";
	public 	String BG_IMG_PATH = "";
	public 	String BG_ICON_PATH = "";
	public 	String BG_TITLE = "";
	public 	String BG_SUB_TITLE = "";
	public 	String BG_DESC = "";

	public MagazineInfo(String CTGRY_ID, 
						String MGZID, 
						String MGZNM, 
						String MEM_ID, 
						String MEM_NAME, 
						String M_DESC, 
						String BOOKID, 
						String BPATH, 
						String SPATH,
						String PUBYM,
						String MGZHONM,
						String FREEYN,
						String PRICE,
						String DCYN,
						String DCPRICE,
						String EVENTYN,
						String STOREKEY,
						String BG_W_URL,
						String BG_W_TY)
	{
		this.CTGRY_ID = CTGRY_ID;
		this.MGZID = MGZID;
		this.MGZNM = MGZNM;
		this.MEM_ID = MEM_ID;
		this.MEM_NAME = MEM_NAME;
		this.M_DESC = M_DESC;
		this.BOOKID = BOOKID;
		this.BPATH = BPATH;
		this.SPATH = SPATH;
		this.PUBYM = PUBYM;
		this.MGZHONM = MGZHONM;
		this.FREEYN = FREEYN;
		this.PRICE = PRICE;
		this.DCYN = DCYN;
		this.DCPRICE = DCPRICE;
		this.EVENTYN = EVENTYN;
		this.STOREKEY = STOREKEY;
		this.BG_W_URL = BG_W_URL;
		this.BG_W_TY = BG_W_TY;
		this.bNew = MathUtils.isNewMagazine(PUBYM);
	}
	
	/**
	 * Overwrites all six BG_ fields; BG_YN must not be null, since equalsIgnoreCase is called on
	 * it. Example: "y" sets bBigStyle to true, and a later call with "N" leaves it true.
	 */
	public void setSpecialInfo(String BG_YN, String BG_IMG_PATH, String BG_ICON_PATH, String BG_TITLE, String BG_SUB_TITLE, String BG_DESC) {
		this.BG_YN = BG_YN;
		this.BG_IMG_PATH = BG_IMG_PATH;
		this.BG_ICON_PATH = BG_ICON_PATH;
		this.BG_TITLE = BG_TITLE;
		this.BG_SUB_TITLE = BG_SUB_TITLE;
		this.BG_DESC = BG_DESC;
		
		if(BG_YN.equalsIgnoreCase("Y")) bBigStyle = true;
	}
}
