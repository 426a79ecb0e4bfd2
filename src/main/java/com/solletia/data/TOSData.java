/*
 * Keeps the app's shared, static, in-memory data: the tab list, the bookcase and bookmark lists
 * read from the local TapzinDB, the favorite magazines built from JSON, and the pre-download
 * banners. initialize (or the first addTab) builds three fixed tabs and reloads both DB lists.
 * Server JSON then fills service tabs through addTab, addCategory and addMagazine. Bookcase and
 * bookmark deletes and inserts change the DB row and the matching list entry together, and every
 * reload re-sorts by sortType. destroy empties or nulls every list and resets both flags, so
 * initialize or addTab must run again before the tabs are used.
 */
package com.solletia.data;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;

import com.solletia.common.PageManager;
import com.solletia.common.UiHelper;
import com.solletia.constants.Log;
import com.solletia.tapzinp.R;
import com.solletia.utils.FileUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class TOSData 
{
	/**
	 * Index 0 always holds the fixed deposit tab. get(String) and getMagazineName start at index
	 * 1, so service-code lookups never match it. clearTab sets this to null, and initialize and
	 * addTab recreate it.
	 */
	private static ArrayList<CategoryTab> arrTab = new ArrayList<CategoryTab>();
	
    /**
     * Filled by loadBookCase and kept sorted by sortType. Entries carry page -1, which tells them
     * apart from bookmark entries of the same type.
     */
    public static ArrayList<BookCaseInfo> arrBookCase = new ArrayList<BookCaseInfo>();
    /**
     * Holds only the current user's bookmark rows, because loadBookMark filters on
     * UiHelper.sEmail, plus rows added by insertBookMark.
     */
    public static ArrayList<BookCaseInfo> arrBookMark = new ArrayList<BookCaseInfo>();
    /**
     * Built from JSON or MagazineInfo and never read from the DB. clearFavorite only empties it
     * and never nulls it.
     */
    public static ArrayList<FavoriteInfo> arrFavorite = new ArrayList<FavoriteInfo>();
    
    /**
     * Filled by addPreDownBnr in arrival order and searched by getAdBnr. clearPreDownloadBnr nulls
     * it.
     */
    public static ArrayList<PreDownloadBnrInfo> arrPreDownBnr = new ArrayList<PreDownloadBnrInfo>();

    /**
     * Compared ignoring case. "DOW", "PUB" and "TIT" pick a comparator; any other value sorts
     * bookcase and bookmarks by REGYM, the same as "DOW".
     */
    public static String sortType = "DOW";
    
    /**
     * Set at the end of initialize and reset only by destroy.
     */
    public static boolean bInit = false;
    public static boolean bReceiveTOS0001 = false;

    /**
     * The fixed tabs are built only when the list is empty, so repeated calls never duplicate
     * them. Bookcase and bookmarks are reloaded from the DB on every call.
     */
    public static void initialize(Context context)
	{
		if(arrTab == null)	{ arrTab = new ArrayList<CategoryTab>(); }		
		if(arrTab.size() == 0)
		{
			Resources res = context.getResources();
			// The deposit tab has an empty service code. Its three sub-entries use order 0, 1 and
			// 2 and codes "0", "1" and "2".
			CategoryTab myTab = new CategoryTab("", res.getString(R.string.MENU_DEPOSIT), "", null);
			myTab.add(false, 0, res.getString(R.string.TAB_BOOKS_DEPOSIT), "", "0", "", "", "", "", null);
			myTab.add(false, 1, res.getString(R.string.TAB_BOOKMARK_DEPOSIT), "", "1", "", "", "", "", null);
			myTab.add(false, 2, res.getString(R.string.TAB_DOWNLIST_DEPOSIT), "", "2", "", "", "", "", null);
			
			CategoryTab categoryTab = new CategoryTab(res.getString(R.string.SERVICE_CODE_MAGAZINE), res.getString(R.string.TAB_CATEGORY), "", null);
			CategoryTab homeTab = new CategoryTab(res.getString(R.string.SERVICE_CODE_HOME), res.getString(R.string.TAB_HOME), "", null);
			
			arrTab.add(myTab);
			arrTab.add(categoryTab);
			arrTab.add(homeTab);
		}

		loadBookCase();
		loadBookMark();
		
		bInit = true;
	}
    
    public static void loadData()
    {
		loadBookCase();
		loadBookMark();    	
    }

    /**
     * Repeats initialize's fixed-tab setup, so a service tab can be added even after clearTab has
     * nulled the list. For example, two calls with the same CTGRY_ID leave one tab whose banner
     * comes from the second call's BNR array.
     */
    public static void addTab(Context context, JSONObject objService)
    {
		if(arrTab == null)	{ arrTab = new ArrayList<CategoryTab>(); }
		if(arrTab.size() == 0)
		{
			Resources res = context.getResources();
			CategoryTab myTab = new CategoryTab("", res.getString(R.string.MENU_DEPOSIT), "", null);
			myTab.add(false, 0, res.getString(R.string.TAB_BOOKS_DEPOSIT), "", "0", "", "", "", "", null);
			myTab.add(false, 1, res.getString(R.string.TAB_BOOKMARK_DEPOSIT), "", "1", "", "", "", "", null);
			myTab.add(false, 2, res.getString(R.string.TAB_DOWNLIST_DEPOSIT), "", "2", "", "", "", "", null);
			
			CategoryTab categoryTab = new CategoryTab(res.getString(R.string.SERVICE_CODE_MAGAZINE), res.getString(R.string.TAB_CATEGORY), "", null);
			CategoryTab homeTab = new CategoryTab(res.getString(R.string.SERVICE_CODE_HOME), res.getString(R.string.TAB_HOME), "", null);
			
			arrTab.add(myTab);
			arrTab.add(categoryTab);
			arrTab.add(homeTab);
		}
	
		//서비스별 Tab 설정
		String sServiceCd = UiHelper.getJSONString(objService, "CTGRY_ID");

		String sServiceName = UiHelper.getJSONString(objService, "CTGRY_NM");
		String sIsOrd = UiHelper.getJSONString(objService, "BNR_IS_ORD");
		JSONArray arrBanner = UiHelper.getJSONArray(objService, "BNR");
		Log.e("TOSData", "sServiceCd="+sServiceCd);
		Log.e("TOSData", "sServiceName="+sServiceName);
		
		// The search skips the deposit tab at index 0. An existing tab keeps its name and order
		// flag, and only its banner is replaced.
		CategoryTab serviceObj = get(sServiceCd);
		
		if(serviceObj == null)
		{
			arrTab.add(new CategoryTab(sServiceCd, sServiceName, sIsOrd, arrBanner));
		}
		else
		{
			serviceObj.setBanner(arrBanner);
		}		
    }
    
    /**
     * Each tab is destroyed before the list is dropped. Afterwards size() returns 0 and get()
     * returns null until a tab list is rebuilt.
     */
    public static void clearTab()
    {
    	if(arrTab != null)
    	{
	    	for(CategoryTab category : arrTab)
	    	{
	    		category.destroy();
	    	}
	    	arrTab.clear();
	    	arrTab = null;
    	}
    }
    
    /**
     * Duplicate ids are not checked. getAdBnr returns the first one added.
     */
    public static void addPreDownBnr(JSONObject objService)
    {
    	if(arrPreDownBnr == null) { arrPreDownBnr = new ArrayList<PreDownloadBnrInfo>(); }
    	String sId = UiHelper.getJSONString(objService, "DWN_BNR_ID");
    	String sUrl = UiHelper.getJSONString(objService, "DWN_BNR_URL");
    	String sUrlH = UiHelper.getJSONString(objService, "DWN_BNR_URL_H");
    	arrPreDownBnr.add(new PreDownloadBnrInfo(sId, sUrl, sUrlH));    	
    }
    
    /**
     * Linear scan by DWN_BNR_ID. Returns null when the list is null, empty or has no match.
     */
    public static PreDownloadBnrInfo getAdBnr(String sId)
    {
    	if(arrPreDownBnr == null || arrPreDownBnr.size() == 0) { return null; }
    	
    	PreDownloadBnrInfo info;
    	
    	int iCnt = arrPreDownBnr.size();
    	for(int i = 0; i < iCnt; i++)
    	{
    		info = arrPreDownBnr.get(i);
    		if(info.sId.equals(sId)) { return info; }    		
    	}
    	
    	return null;
    }
    
    public static void clearPreDownloadBnr()
    {
    	if(arrPreDownBnr != null)
    	{
    		arrPreDownBnr.clear();
    		arrPreDownBnr = null;
    	}
    }
    
    ////////서재/////////////////////////////
    //BOOKCASE 로딩
    public static void loadBookCase()
    {
    	// The list is emptied before the read. If getDB returns null or the read fails, the list
    	// stays empty or partial rather than stale.
    	if(arrBookCase != null)	{ arrBookCase.clear(); }
    	else					{ arrBookCase = new ArrayList<BookCaseInfo>(); }
    	
    	Cursor cur = null;
    	TapzinDB db = null;
    	
		try
		{
			db = UiHelper.getDB();
			// Returning here runs the finally block but skips the sortBookCase call at the end.
			if(db == null) { return; }
			
			db.open();		
			cur = db.selectAll("BOOKCASE", "");
			
			int iCnt = cur.getCount();
			Log.e("TOSData", "loadBookCase] iCnt="+iCnt);
			
			// Rows are walked from last to first. Collections.sort is stable, so entries with
			// equal sort keys keep this reversed cursor order.
			if(cur.moveToLast())
			{
				int nId;
				String sMGZID;
	    		String sMGZNM;
	    		String sMGZHO;        		
	    		
	    		String sBOOKID;
	    		String sPDFPATH;
	    		String sSPATH;        		
	    		
	    		String sUID;        		
	    		String sRESKEY;        		
	    		
	    		String sPUBYM;
	    		String sREGYM;        		
	    		
	    		String sV_TYPE;
				do
				{
			    	nId = cur.getInt(TapzinDB.IDX_ID);
			    	sMGZID = cur.getString(TapzinDB.IDX_MGZID);
			    	sMGZNM = cur.getString(TapzinDB.IDX_MGZNM);
			    	sMGZHO = cur.getString(TapzinDB.IDX_MGZHO);
			    	
			    	sBOOKID = cur.getString(TapzinDB.IDX_BOOKID);
			    	sPDFPATH = cur.getString(TapzinDB.IDX_PDF_PATH);
			    	sSPATH = cur.getString(TapzinDB.IDX_CACHE_PATH);        		
			    	
			    	sUID = cur.getString(TapzinDB.IDX_UID);        		
			    	sUID = UiHelper.checkEmpty(sUID);
			    	
			    	sRESKEY = cur.getString(TapzinDB.IDX_RESKEY);        		
			    	sRESKEY = UiHelper.checkEmpty(sRESKEY);
			    	
			    	sPUBYM = cur.getString(TapzinDB.IDX_PUBYM);
			    	sPUBYM = UiHelper.checkEmpty(sPUBYM);
			    	
			    	sREGYM = cur.getString(TapzinDB.IDX_REGYM);
			    	sREGYM = UiHelper.checkEmpty(sREGYM);
			    	
			    	sV_TYPE = cur.getString(TapzinDB.IDX_V_TYPE);
			    	sV_TYPE = UiHelper.checkEmpty(sV_TYPE);
			    	
			    	Log.e("TOSData", "sUID="+sUID+"/ sBOOKID="+sBOOKID+"/ V_TYPE="+sV_TYPE+"/sPUBYM="+sPUBYM+"/sREGYM="+sREGYM+"/ nId="+nId+"/sMGZID="+sMGZID+"/ sMGZNM="+sMGZNM+"/ sMGZHO="+sMGZHO);
					// Page -1 marks a bookcase entry. Bookmark entries store their real page
					// number in the same slot.
					BookCaseInfo info = new BookCaseInfo(nId, sMGZID, sMGZNM, sMGZHO,
							sBOOKID, sPUBYM, sREGYM,
							sPDFPATH, sSPATH, -1, 
							sUID, sRESKEY, sV_TYPE);
					arrBookCase.add(info);
				}
				while(cur.moveToPrevious());
			}
		}
		catch (Exception e) { }
		finally
		{
			// The cursor is closed before the DB that produced it. Both closes run on success, on
			// exception and on the early return.
			if(cur != null) { cur.close(); }
			if(db != null) { db.close(); }
		}
		
		// Runs after any exception swallowed above, so a partial list is still sorted.
		sortBookCase(sortType);
    }
    
    /**
     * Matches on BOOKID only and handles just the first match. It deletes the DB row by nID and
     * the book's embedded file before removing the list entry. If any DB step throws, the list
     * entry stays.
     */
    public static void deleteBookCase(String sBOOKID)
    {
    	int iCnt = arrBookCase.size();
    	for(int i = 0; i < iCnt; i++)
    	{
    		BookCaseInfo info = arrBookCase.get(i);
    		
    		if(info.BOOKID.equals(sBOOKID))
    		{
    			TapzinDB db = null;
    			try
    			{
	    			db = UiHelper.getDB();
	    			db.open();			
	    			db.delete("BOOKCASE", info.nID);
	    			db.deleteEmbededFile(info.BOOKID);
	    			
	    			arrBookCase.remove(i);
    			}
    			catch(Exception e) { }
    			finally
    			{
    				if(db != null) { db.close(); }
    			}
	    			
    			// Stopping here matters: remove(i) shifts later entries, and iCnt is no longer the
    			// list size.
    			break;
    		}    		
    	}
    }
    
    /**
     * Keeps one entry per BOOKID and prefers a non-empty UID over an earlier empty one. For
     * example, [A uid "", A uid "x", B] becomes two entries, A with "x" and B. The list is rebuilt
     * only when such a swap happened, and the rebuilt order follows HashMap key order, so the sort
     * order is lost. Duplicates whose UIDs never trigger a swap stay in the list.
     */
    private static void removeDup()
    {
    	if(arrBookCase == null) { return; }
    	
    	HashMap<String, BookCaseInfo> hash = new HashMap<String, BookCaseInfo>();
    	
    	String sBookId;
    	BookCaseInfo info;
    	int i, iCnt;
    	boolean bExist;
    	
    	BookCaseInfo infoOld;
    	boolean bRemove = false;
    	
    	iCnt = arrBookCase.size();
        for(i = 0; i < iCnt; i++)
        {
        	info = arrBookCase.get(i);
        	bExist = hash.containsKey(info.BOOKID);
        	
        	if(bExist)
        	{
        		infoOld = hash.get(info.BOOKID);
        		if(UiHelper.isEmpty(infoOld.UID) && !UiHelper.isEmpty(info.UID))
        		{
        			bRemove = true;
        			hash.put(info.BOOKID, info);
        		}
        	}
        	else
        	{
        		hash.put(info.BOOKID, info);
        	}        		
        }
        
    	if(bRemove)
    	{
    		arrBookCase.clear();
    		for (Iterator<String> iterator = hash.keySet().iterator(); iterator.hasNext();)
    		{
				sBookId = iterator.next();
				info = hash.get(sBookId);
				arrBookCase.add(info);				
    		}
    	}
    	
    	hash.clear();    	
    }
    
    /**
     * True only when a bookcase entry matches both the magazine id and the book id.
     */
    public static boolean existBookCase(String sMGZID, String sBOOKID)
    {
    	if(arrBookCase != null)
    	{
    		for(BookCaseInfo info : arrBookCase)
    		{
    			if(info.MGZID.equals(sMGZID))
    			{
    				if(info.BOOKID.equals(sBOOKID)) { return true; }
    			}
    		}
    	}
    	
    	return false;
    }
    
    /**
     * Uses the same two-id match as existBookCase. Returns that entry's RESKEY, or "" when nothing
     * matches.
     */
    public static String getPdfKey(String sMGZID, String sBOOKID)
    {
    	if(arrBookCase != null)
    	{
    		for(BookCaseInfo info : arrBookCase)
    		{
    			if(info.MGZID.equals(sMGZID))
    			{
    				if(info.BOOKID.equals(sBOOKID)) { return info.RESKEY; }
    			}
    		}
    	}
    	
    	return "";
    }
        
	/**
	 * The bookcase lookup uses only the book id. The checked path is FileUtil.getBookPath(sMGZID,
	 * sBOOKID) joined with the file name taken from the entry's PDFPATH URL. Returns true only if
	 * that exact file exists.
	 */
	public static boolean existMyDocument(String sMGZID, String sBOOKID)
	{
		String sFileName;
		String sFilePath;
		
		boolean bRet = false;
		
		BookCaseInfo info = getBookCase(sBOOKID);
		if(info == null) { return bRet; }
		
		sFilePath = FileUtil.getBookPath(sMGZID, sBOOKID);
		sFileName = FileUtil.getFileNameFromURL(info.PDFPATH);
		
		if(FileUtil.exist(sFilePath+sFileName)) { bRet = true; }
		
		return bRet;
	}
    
    /**
     * Returns the first entry with this BOOKID, or null. Unlike the other lookups, it does no null
     * check on arrBookCase.
     */
    public static BookCaseInfo getBookCase(String sBOOKID)
    {
    	for(BookCaseInfo info : arrBookCase)
    	{
    		if(info.BOOKID.equals(sBOOKID)) { return info; }
    	}
    	
    	return null;
    }
    
	    
    ////////북마크/////////////////////////////
    //BOOKMARK 로딩
    public static void loadBookMark()
    {
    	// Follows loadBookCase, with two differences: rows are filtered by the logged-in
    	// UiHelper.sEmail, and each row's real page number is read.
    	if(arrBookMark != null)	{ arrBookMark.clear(); }
    	else					{ arrBookMark = new ArrayList<BookCaseInfo>(); }
    	
    	Cursor cur = null;
    	TapzinDB db = null;
    	
		try
		{
			db = UiHelper.getDB();
			if(db == null) { return; }
			
			db.open();		
			cur = db.selectAll("BOOKMARK", UiHelper.sEmail);
			
			cur.getCount();
			
			if(cur.moveToLast())
			{
				int nId;
				String sMGZID;
	    		String sMGZNM;
	    		String sMGZHO;        		
	    		
	    		String sBOOKID;
	    		String sPDFPATH;
	    		String sIMGPATH;        		
	    		
	    		String sUID;        		
	    		String sRESKEY;        		
	    		
	    		String sPUBYM;
	    		String sREGYM;        		
	    		
	    		String sV_TYPE;
	    		int pageNo;
				do
				{
			    	// Column indexes are shared with the bookcase rows, and IDX_PAGENO is read in
			    	// addition.
			    	nId = cur.getInt(TapzinDB.IDX_ID);
			    	sMGZID = cur.getString(TapzinDB.IDX_MGZID);
			    	sMGZNM = cur.getString(TapzinDB.IDX_MGZNM);
			    	sMGZHO = cur.getString(TapzinDB.IDX_MGZHO);
			    	
			    	sBOOKID = cur.getString(TapzinDB.IDX_BOOKID);
			    	sPDFPATH = cur.getString(TapzinDB.IDX_PDF_PATH);
			    	sIMGPATH = cur.getString(TapzinDB.IDX_CACHE_PATH);        		
			    	
			    	sUID = cur.getString(TapzinDB.IDX_UID);        		
			    	sUID = UiHelper.checkEmpty(sUID);
			    	
			    	sRESKEY = cur.getString(TapzinDB.IDX_RESKEY);        		
			    	sRESKEY = UiHelper.checkEmpty(sRESKEY);
			    	
			    	sPUBYM = cur.getString(TapzinDB.IDX_PUBYM);
			    	sPUBYM = UiHelper.checkEmpty(sPUBYM);
			    	
			    	sREGYM = cur.getString(TapzinDB.IDX_REGYM);
			    	sREGYM = UiHelper.checkEmpty(sREGYM);
			    	
			    	sV_TYPE = cur.getString(TapzinDB.IDX_V_TYPE);
			    	sV_TYPE = UiHelper.checkEmpty(sV_TYPE);
			    	
			    	pageNo = cur.getInt(TapzinDB.IDX_PAGENO);
			    	
			    	Log.e("TOSData", "sUID="+sUID+"/nId="+nId+"/sMGZID="+sMGZID+"/ sMGZNM="+sMGZNM+"/ sMGZHO="+sMGZHO+"/ sBOOKID="+sBOOKID);
					BookCaseInfo info = new BookCaseInfo(nId, sMGZID, sMGZNM, sMGZHO,
							sBOOKID, sPUBYM, sREGYM,
							sPDFPATH, sIMGPATH, pageNo, 
							sUID, sRESKEY, sV_TYPE);
					arrBookMark.add(info);
				}
				while(cur.moveToPrevious());
			}
		}
		catch (Exception e) { }
		finally
		{
			if(cur != null) { cur.close(); }
			if(db != null) { db.close(); }
		}
		
		// Bookmarks reuse the bookcase comparators, because both lists hold BookCaseInfo entries.
		sortBookMark(sortType);
    }
    
    //////////////////////////////////////////////////////////////
    //TITLE순 : Magazine Name 기준
    private static Comparator<BookCaseInfo> comparatorTitle = new Comparator<BookCaseInfo>() 
    {
    	// Sorts by magazine name ascending, ignoring case, and breaks ties by PUBYM descending.
    	// For example, ("abc", "201201") against ("ABC", "201203") has equal names and "201201" <
    	// "201203", so it returns 1 and the 201203 issue sorts first. Every comparison is logged.
    	public int compare(BookCaseInfo object1, BookCaseInfo object2)
    	{
    		String sData1 = object1.MGZNM;
    		String sData2 = object2.MGZNM;
    		
    		int nResult = 0;
    		int nTemp;
    		
    	    nTemp = sData1.compareToIgnoreCase(sData2);
    	    if(nTemp < 0)
    	    {
    	    	nResult = -1;
    	    }
    	    else if(nTemp > 0)
    	    {
    	    	nResult = 1;
    	    }
    	    else
    	    {
		    	String sPubYm1 = object1.PUBYM;
		    	String sPubYm2 = object2.PUBYM;
		    	nTemp = sPubYm1.compareToIgnoreCase(sPubYm2);
		    	
		    	//PubYm 역순
		    	if(nTemp < 0)
		    	{
		    		nResult = 1;
		    	}
		    	else if(nTemp > 0)
		    	{
		    		nResult = -1;
		    	}
    	    }
    	    
    	    Log.e("SORT", "nResult="+nResult+"\n");
    	    
    	    return nResult;
    	}
    };
    
    //////////////////////////////////////////////////////////////
    //TITLE순 : Magazine Name 기준
    private static Comparator<FavoriteInfo> comparatorFavoriteTitle = new Comparator<FavoriteInfo>() 
    {
    	// Same ordering as comparatorTitle, applied to favorites and without logging.
    	public int compare(FavoriteInfo object1, FavoriteInfo object2)
    	{
    		String sData1 = object1.MGZNM;
    		String sData2 = object2.MGZNM;
    		
    		int nResult = 0;
    		int nTemp;
    		
    	    nTemp = sData1.compareToIgnoreCase(sData2);
    	    if(nTemp < 0)
    	    {
    	    	nResult = -1;
    	    }
    	    else if(nTemp > 0)
    	    {
    	    	nResult = 1;
    	    }
    	    else
    	    {
		    	String sPubYm1 = object1.PUBYM;
		    	String sPubYm2 = object2.PUBYM;
		    	nTemp = sPubYm1.compareToIgnoreCase(sPubYm2);
		    	
		    	//PubYm 역순
		    	if(nTemp < 0)
		    	{
		    		nResult = 1;
		    	}
		    	else if(nTemp > 0)
		    	{
		    		nResult = -1;
		    	}
    	    }
    	    
    	    return nResult;
    	}
    };
    
    //////////////////////////////////////////////////////////////////////
    //발행일자순 : PUBYM 역순, 같으면 REGYM 역순
    private static Comparator<BookCaseInfo> comparatorPUBYM = new Comparator<BookCaseInfo>() 
    {
    	// Sorts by PUBYM descending, then by REGYM descending. Plain string comparison gives date
    	// order only when both values have the same digit-only format.
    	public int compare(BookCaseInfo object1, BookCaseInfo object2)
    	{
    		String sData1 = object1.PUBYM;
    		String sData2 = object2.PUBYM;
    		
    		int nResult = 0;
    		int nTemp;
    			
    	    nTemp = sData1.compareToIgnoreCase(sData2);
    	    if(nTemp < 0)
    	    {
    	    	nResult = 1;
    	    }
    	    else if(nTemp > 0)
    	    {
    	    	nResult = -1;
    	    }
    	    else
    	    {
		    	String sRegYm1 = object1.REGYM;
		    	String sRegYm2 = object2.REGYM;
		    	nTemp = sRegYm1.compareToIgnoreCase(sRegYm2);
		    	
		    	//RegYm 역순
		    	if(nTemp < 0)
		    	{
		    		nResult = 1;
		    	}
		    	else if(nTemp > 0)
		    	{
		    		nResult = -1;
		    	}
    	    }
    	    
    	    return nResult;
    	}
    };
    
    
    //////////////////////////////////////////////////////////////////////
    //Download순 : REGYM 역순, 같으면 MGZNM순
    private static Comparator<BookCaseInfo> comparatorREGYM = new Comparator<BookCaseInfo>() 
    {
    	// Sorts by REGYM descending, then by magazine name ascending ignoring case. For example,
    	// two entries with the same REGYM and names "b" and "A" sort "A" first.
    	public int compare(BookCaseInfo object1, BookCaseInfo object2)
    	{
    		String sData1 = object1.REGYM;
    		String sData2 = object2.REGYM;
    		
    		int nResult = 0;
    		int nTemp;
    			
    	    nTemp = sData1.compareToIgnoreCase(sData2);
    	    if(nTemp < 0)
    	    {
    	    	//REGYM 역순 : 20120911173350, 20120911153350	
    	    	nResult = 1;
    	    }
    	    else if(nTemp > 0)
    	    {
    	    	nResult = -1;
    	    }
    	    else
    	    {
    	    	String sMgzNm1 = object1.MGZNM;
    	    	String sMgzNm2 = object2.MGZNM;
    	    	
    	    	nTemp = sMgzNm1.compareToIgnoreCase(sMgzNm2);
    	    	if(nTemp < 0)
    	    	{
    	    		nResult = -1;
    	    	}
    	    	else if(nTemp > 0)
    	    	{
    	    		nResult = 1;
    	    	}
			}
    	    
    	    return nResult;
    	}
    };
    
    //////////////////////////////////////////////////////////////////////
    //발행일자순 : PUBYM 역순, 같으면 MGZNM순
    private static Comparator<FavoriteInfo> comparatorFavorteREGYM = new Comparator<FavoriteInfo>() 
    {
    	// Despite its name, this comparator orders by PUBYM descending and falls back to magazine
    	// name ascending.
    	public int compare(FavoriteInfo object1, FavoriteInfo object2)
    	{
    		String sData1 = object1.PUBYM;
    		String sData2 = object2.PUBYM;
    		
    		int nResult = 0;
    		int nTemp;
    			
    	    nTemp = sData1.compareToIgnoreCase(sData2);
    	    if(nTemp < 0)
    	    {
    	    	//PUBYM 역순
    	    	nResult = 1;
    	    }
    	    else if(nTemp > 0)
    	    {
    	    	nResult = -1;
    	    }
    	    else
    	    {
    	    	String sMgzNm1 = object1.MGZNM;
    	    	String sMgzNm2 = object2.MGZNM;
    	    	
    	    	nTemp = sMgzNm1.compareToIgnoreCase(sMgzNm2);
    	    	if(nTemp < 0)
    	    	{
    	    		nResult = -1;
    	    	}
    	    	else if(nTemp > 0)
    	    	{
    	    		nResult = 1;
    	    	}
			}
    	    
    	    return nResult;
    	}
    };
    
    

    /**
     * Collections.sort is stable, so entries with equal keys keep their previous relative order.
     */
    public static void sortBookCase(String sSortType)
    {
    	if(sSortType.equalsIgnoreCase("DOW"))
    	{
    		Collections.sort(arrBookCase, comparatorREGYM);
    	}
    	else if(sSortType.equalsIgnoreCase("PUB"))
    	{
    		Collections.sort(arrBookCase, comparatorPUBYM);
    	}
    	else if(sSortType.equalsIgnoreCase("TIT"))
    	{
    		Collections.sort(arrBookCase, comparatorTitle);
    	} 
    	else
    	{
    		Collections.sort(arrBookCase, comparatorREGYM);
    	}   	
    }
    
    /**
     * Same dispatch as sortBookCase, applied to the bookmark list.
     */
    public static void sortBookMark(String sSortType)
    {
    	if(sSortType.equalsIgnoreCase("DOW"))
    	{
    		Collections.sort(arrBookMark, comparatorREGYM);
    	}
    	else if(sSortType.equalsIgnoreCase("PUB"))
    	{
    		Collections.sort(arrBookMark, comparatorPUBYM);
    	}
    	else if (sSortType.equalsIgnoreCase("TIT"))
    	{
    		Collections.sort(arrBookMark, comparatorTitle);
    	} 
    	else
    	{
    		Collections.sort(arrBookMark, comparatorREGYM);
    	}
    }
    
    /**
     * There is no "DOW" branch. "PUB" and every value other than "TIT" use the PUBYM-descending
     * comparator.
     */
    public static void sortFavorite(String sSortType)
    {
    	if(sSortType.equalsIgnoreCase("PUB"))
    	{
    		Collections.sort(arrFavorite, comparatorFavorteREGYM);
    	}
    	else if (sSortType.equalsIgnoreCase("TIT"))
    	{
    		Collections.sort(arrFavorite, comparatorFavoriteTitle);
    	} 
    	else
    	{
    		Collections.sort(arrFavorite, comparatorFavorteREGYM);
    	}
    }
	
    /**
     * Appends to the caller's list without clearing it first, so earlier contents stay.
     */
    public static void getBookMarkArray(String sBOOKID, ArrayList<BookCaseInfo> arrRet)
    {    	
    	for(BookCaseInfo info : arrBookMark)
    	{
    		if(info.BOOKID.equals(sBOOKID)) { arrRet.add(info); }
    	}
    }
    
    /**
     * Iterating backwards lets remove(i) run without skipping entries, so every bookmark with this
     * book and page is removed. An entry whose DB delete throws stays in the list.
     */
    public static void deleteBookMark(String sBOOKID, int pageNo)
    {
    	int iCnt = arrBookMark.size();
    	for(int i = iCnt-1; i >= 0; i--)
    	{
    		BookCaseInfo info = arrBookMark.get(i);
    		
    		if(info.BOOKID.equals(sBOOKID) && info.nPageNo == pageNo)
    		{
    			TapzinDB db = null;    			
    			
    			try
    			{
	    			db = UiHelper.getDB();
	    			db.open();			
	    			db.delete("BOOKMARK", info.nID);
	    			
	    			arrBookMark.remove(i);
    			}
    			catch (Exception e){}
    			finally
    			{
    				if(db != null) { db.close(); }
    			}
    		}
    	}
    }
    
    /**
     * Removes every bookmark of the book, walking backwards for the same reason as the
     * page-specific overload. Each row opens and closes its own DB connection.
     */
    public static void deleteBookMark(String sBOOKID)
    {
    	int iCnt = arrBookMark.size();
    	Log.e("TOSData", "deleteBookMark] DEL BOOKID="+sBOOKID);
    	
    	for(int i = iCnt-1; i >= 0; i--)
    	{
    		BookCaseInfo info = arrBookMark.get(i);
    		    		
    		if(info.BOOKID.equals(sBOOKID))
    		{
    			TapzinDB db = null;    			
    			
    			try
    			{
	    			db = UiHelper.getDB();
	    			db.open();
	    			
	    			db.delete("BOOKMARK", info.nID);
	    			
	    			arrBookMark.remove(i);
    			}
    			catch (Exception e){}
    			finally
    			{
    				if(db != null) { db.close(); }
    			}
    		}
    	}
    }    
    
    /**
     * Pages outside [0, PageManager.getPageCount()) are ignored. For example, with 10 pages, page
     * 10 returns at once. A page that is already bookmarked for this book is not inserted again.
     */
    public static void insertBookMark(String sBOOKID, int pageNo)
    {
    	boolean bFind = false;
    	
    	if(pageNo < 0 || pageNo >= PageManager.getPageCount()) { return; }
    	
    	for(BookCaseInfo info : arrBookMark)
    	{
    		if(info.BOOKID.equals(sBOOKID))
    		{
    			if(info.nPageNo == pageNo)	
    			{
    				bFind = true;
    				break;
    			}
    		}
    	}
    	
    	//없는 경우 삽입
    	if(!bFind)
    	{
    		// Bookmark metadata is copied from the bookcase entry. If the book is not in
    		// arrBookCase, this is null, the field access below throws, and the catch swallows it,
    		// so nothing is inserted.
    		BookCaseInfo info = TOSData.getBookCase(sBOOKID);
    		String sCachePath = FileUtil.getCacheFilePath(pageNo);
    		
	    	Cursor cur = null;
	    	TapzinDB db = null;
	    	
			try
			{
				db = UiHelper.getDB();
				if(db == null) { return; }
				
				db.open();
				db.insertBookMark(info.MGZID, info.MGZNM, info.MGZHO,
						info.BOOKID, info.PUBYM, info.REGYM,
						info.PDFPATH, sCachePath, 
						pageNo, UiHelper.sEmail,
						info.RESKEY, info.V_TYPE);
				
				//삽입된 북마크의 ID 조회
				cur = db.select("BOOKMARK", info.BOOKID, UiHelper.sEmail);
				
				// The new row's id is found by re-reading this book's bookmarks for the user and
				// taking the first row whose page matches. The in-memory check above has already
				// ruled out an existing entry for that page.
				if(cur.moveToFirst())
				{
					int nId;
					int nMarkPage;
					do
					{
				    	nId = cur.getInt(TapzinDB.IDX_ID);
				    	
				    	nMarkPage = cur.getInt(TapzinDB.IDX_PAGENO);
				    	if(nMarkPage == pageNo)	
				    	{
				    		BookCaseInfo infoBookMark = new BookCaseInfo(nId, info.MGZID, info.MGZNM, info.MGZHO,
				    				info.BOOKID, info.PUBYM, info.REGYM, info.PDFPATH, sCachePath, pageNo, 
				    				info.UID, info.RESKEY, info.V_TYPE);
				    		// Inserted at the front, so the new bookmark shows first until the
				    		// next sortBookMark or loadBookMark.
				    		arrBookMark.add(0, infoBookMark);
				    		break;
				    	}				    	
					}
					while(cur.moveToNext());
				}				
			}
			catch (Exception e) { }
			finally
			{
				if(cur != null) { cur.close(); }
				if(db != null) { db.close(); }
			}
    	}
    }
    
    /**
     * Clears only the in-memory list. DB rows are untouched, and loadBookCase restores them.
     */
    public static void clearBookCase()
    {
    	if(arrBookCase != null)
    	{
    		arrBookCase.clear(); 
    	}
    }
    
    public static void clearBookMark()
    {
    	if(arrBookMark != null)
    	{
    		arrBookMark.clear(); 
    	}
    }
    
    /**
     * Both return 0 for a null list instead of throwing.
     */
    public static int sizeBookCase() { return (arrBookCase == null)?0:arrBookCase.size(); }
    public static int sizeBookMark() { return (arrBookMark == null)?0:arrBookMark.size(); }
    
    /**
     * Tabs and pre-download banners are set to null, while the bookcase, bookmark and favorite
     * lists are only emptied. No DB rows are deleted.
     */
    public static void destroy()
    {
    	clearTab();
    	clearBookCase();
    	clearBookMark();
    	clearFavorite();
    	clearPreDownloadBnr();
    	bInit = false;
    	bReceiveTOS0001 = false;
    }
    		
	public static int size()
	{
		return arrTab == null?0:arrTab.size();
	}
	
	/**
	 * Returns null when the list is null or the index is at or past the end. Index 0 returns the
	 * deposit tab.
	 */
	public static CategoryTab get(int index)
	{
		if(arrTab == null || index >= arrTab.size()) { return null; }
		
		return arrTab.get(index);
	}
	
	//여기서는 Service단위 Tab을 반환함 : 따라서 sServiceCd
	public static CategoryTab get(String sServiceCd)
	{
		// A size of 1 or less means only the deposit tab exists, so there is nothing to match. The
		// loop below starts at 1 for the same reason.
		if(arrTab == null || arrTab.size() <= 1) { return null; }
		
		for(int i = 1; i < arrTab.size(); i++)
		{
			CategoryTab item = arrTab.get(i);
        	if(item != null && item.getCode().equals(sServiceCd))
        	{
        		return item;
        	}
		}
		return null;
	}
	
	//sCode : 메뉴고유코드(CTGRY_ID)
	public static boolean addCategory(String sServiceCd, JSONObject obj)
	{
		if(arrTab == null) { return false; }
		
		// The entry can be added only under an existing service tab. A missing tab returns false
		// and adds nothing.
		CategoryTab objCategory = TOSData.get(sServiceCd);		
		if(objCategory == null) { return false; }
		
		String sCategoryType;
		String sCode;
		String sName;
		String sSubName;
		
		String sOrder;
		String sHttpCoverPath;
		String sCoverMgzId;
		String sCoverBookId;
		String sIsOrd;
		
		JSONArray arrBanner;
		
		sCategoryType = UiHelper.getJSONString(obj, "CTGRY_TYPE");
		sCode = UiHelper.getJSONString(obj, "CTGRY_ID");
		sName = UiHelper.getJSONString(obj, "CTGRY_NM");
		sSubName = UiHelper.getJSONString(obj, "CTGRY_SUBNM");
		
		sOrder = UiHelper.getJSONString(obj, "ORDR");
		sHttpCoverPath = UiHelper.getJSONString(obj, "CTGRY_PR_IMG");
		sCoverMgzId = UiHelper.getJSONString(obj, "CTGRY_PR_MID");
		sCoverBookId = UiHelper.getJSONString(obj, "CTGRY_PR_BID");
		
		sIsOrd = UiHelper.getJSONString(obj, "BNR_IS_ORD");
		arrBanner = UiHelper.getJSONArray(obj, "BNR");		
		
		Log.e("TOSData", "addCategory] sCode="+sCode+"/ sName="+sName);
		// Entries missing ORDR, CTGRY_NM or CTGRY_ID are rejected. A non-numeric ORDR makes
		// Integer.valueOf below throw NumberFormatException out of this method.
		if(sOrder.length() == 0 || sName.length() == 0 || sCode.length() == 0) { return false; }
    	
	   	boolean bSCategory = false;
	   	// CTGRY_TYPE "1" marks a special category. Any other value adds a normal category.
	   	if(sCategoryType.equals("1")) { bSCategory = true; }
	   	objCategory.add(bSCategory, Integer.valueOf(sOrder), sName, sSubName, sCode, sHttpCoverPath,
	   			sCoverMgzId, sCoverBookId, sIsOrd, arrBanner);
		// Set after every successful add, so it means at least one entry arrived, not that the
		// list is complete.
		objCategory.bReceiveComplete = true;
		
		return true;
	}
	
	//기존 카테고리를 지움
	public static void clearCategory(String sServiceCd)
	{
		// Unlike get(String), this scan starts at index 0. Only the first matching tab is cleared,
		// and the tab itself stays in arrTab.
		if(arrTab == null || arrTab.size() <= 1) { return; }
		
		CategoryTab objCategory;
		for(int i = 0; i < arrTab.size(); i++)
		{
			objCategory = arrTab.get(i);
			if(objCategory.getCode().equals(sServiceCd))
			{
				Log.e("TOSData", "clearCategory] sServiceCd="+sServiceCd+"/sName="+objCategory.getName()+"/sCode="+objCategory.getCode());

				objCategory.clear();
				break;
			}			
		}
	}
	
    /**
     * Returns the entry count of the first tab with this code. Returns 0 when no tab matches or
     * only the deposit tab exists.
     */
    public static int sizeCategory(String sServiceCd)
    {	
    	int iSize = 0;
    	
    	if(arrTab == null || arrTab.size() <= 1) { return iSize; }
    	for(CategoryTab item : arrTab)
    	{
    		if(item.getCode().equals(sServiceCd))
    		{
    			iSize = item.size();
    			break;
    		}
    	}
    	
    	return iSize;
    }
    
	//특별카테고리 or 일반카테고리
    //true 특별카테고리
    //false 일반카테고리
	public static int sizeCategory(boolean bSpecial, String sServiceCd)
	{	
		// Same lookup as the one-argument sizeCategory, but it counts only special or only normal
		// entries, as bSpecial selects.
		int iSize = 0;
		
		if(arrTab == null || arrTab.size() <= 1) { return iSize; }
		for(CategoryTab item : arrTab)
		{
			if(item.getCode().equals(sServiceCd))
			{
				iSize = item.size(bSpecial);
				break;
			}
		}
    	return iSize;		
	}
    
	/**
	 * Returns null when the service tab is missing or has no entries. Otherwise the tab's own
	 * lookup by category code decides the result.
	 */
	public static CategoryEntry getCategoryEntry(String sServiceCd, String sCategoryCode)
	{	
		if(arrTab == null) { return null; }
       
		CategoryTab tab = get(sServiceCd);
		if(tab == null || tab.size() == 0) { return null; }

		return tab.get(sCategoryCode);		
	}
	
	//	[{"M_ID":"m0727","M_NAME":"조선일보","ORDER":"1"},
	//	{"M_ID":"m0723","M_NAME":"제주한국닷컴","ORDER":"0"},
	public static void addMagazine(String sServiceCd, String sCategoryCode, JSONObject obj)
	{
		// Silently ignored when the service tab or the category does not exist.
		CategoryEntry category = getCategoryEntry(sServiceCd, sCategoryCode);
		if(category != null) { category.addMagazine(obj); }
	}
	
	/**
	 * Searches every category of every service tab, skipping the deposit tab, and returns the
	 * first non-empty name. With only the deposit tab present, the loop never runs and "" is
	 * returned.
	 */
	public static String getMagazineName(String sMGZID)
	{
		if(arrTab == null || arrTab.size() < 1) { return ""; }
		
		for(int i = 1; i < arrTab.size(); i++)
		{
			CategoryTab tab = arrTab.get(i);
			ArrayList<CategoryEntry> arrCategory = tab.getCategories();
			
			String sName;
			for(CategoryEntry category : arrCategory)
			{
				sName = category.getMagazineName(sMGZID);
				if(sName.length() > 0) { return sName; }
			}
		}
		
		return "";
	}
	
	//관심잡지 추가
	public static void addFavorite(JSONObject obj)
	{
		// Maps the server's JSON keys to FavoriteInfo fields. Nothing checks for duplicates, so a
		// magazine received twice appears twice.
		String MGZID = UiHelper.getJSONString(obj, "M_ID");
		String MGZNM = UiHelper.getJSONString(obj, "M_NAME");
		
		String MEM_ID = UiHelper.getJSONString(obj, "MEM_ID");
		String MEM_NAME = UiHelper.getJSONString(obj, "MEM_NAME");

		String BOOKID = UiHelper.getJSONString(obj, "B_ID");
		
		String BPATH = UiHelper.getJSONString(obj, "L_IMG_PATH");
		
		String SPATH = UiHelper.getJSONString(obj, "S_IMG_PATH");
		String PUBYM = UiHelper.getJSONString(obj, "PU_YM");
		String MGZHONM = UiHelper.getJSONString(obj, "B_NM");
		
		String EVENTYN = UiHelper.getJSONString(obj, "EVENT_YN");
		String PUSH_YN = UiHelper.getJSONString(obj, "PUSH_YN");
		
		FavoriteInfo info = new FavoriteInfo(MGZID, MGZNM, MEM_ID, MEM_NAME,
				BOOKID, BPATH, SPATH,
				PUBYM, MGZHONM,
				EVENTYN, PUSH_YN);
		
		if(arrFavorite == null) { arrFavorite = new ArrayList<FavoriteInfo>(); }
		arrFavorite.add(info);
	}
	
	/**
	 * Makes no null check before adding to arrFavorite. That list is only ever cleared in this
	 * class, never nulled.
	 */
	public static void addFavorite(String MEM_NAME, String PUSH_YN, MagazineInfo info)
	{		
		FavoriteInfo infoF = new FavoriteInfo(info.MGZID, info.MGZNM, info.MEM_ID, MEM_NAME,
				info.BOOKID, info.BPATH, info.SPATH,
				info.PUBYM, info.MGZHONM,
				info.EVENTYN, PUSH_YN);
		
		arrFavorite.add(infoF);
	}
	
	/**
	 * Removes only the first entry with this magazine id. Returning right after remove keeps the
	 * stale iCnt from being used.
	 */
	public static boolean deleteFavorite(String sMgzId)
	{
		if(arrFavorite == null || arrFavorite.size() == 0) { return false; }
		
		int iCnt = arrFavorite.size();
        for(int i = 0; i < iCnt; i++)
        {
        	FavoriteInfo info = arrFavorite.get(i);
        	if(info.MGZID.equals(sMgzId))
        	{
        		arrFavorite.remove(i);
        		return true;
        	}
        }
        
        return false;
	}
	
	public static void clearFavorite()
	{
		if(arrFavorite != null) { arrFavorite.clear(); }
	}
	
    public static boolean findFavorite(String sMgzId)
    {
        if(arrFavorite == null || arrFavorite.size() == 0) { return false; }

        int iCnt = arrFavorite.size();
        for(int i = 0; i < iCnt; i++)
        {
        	FavoriteInfo info = arrFavorite.get(i);
        	if(info.MGZID.equals(sMgzId)) { return true; }
        }
        
        return false;
    }
    
    /**
     * Changes the matching entry in place. set() then stores the same object back at the same
     * index.
     */
    public static boolean setFavoriteAlarm(String sMgzId, String sPushYN)
    {
        if(arrFavorite == null || arrFavorite.size() == 0) { return false; }

        FavoriteInfo info;
        int iCnt = arrFavorite.size();
        for(int i = 0; i < iCnt; i++)
        {
        	info = arrFavorite.get(i);
        	if(info.MGZID.equals(sMgzId))
        	{
        		info.PUSH_YN = sPushYN;
        		arrFavorite.set(i, info);
        		return true;
        	}
        }
        
        return false;    	
    }    
    
    /**
     * Gives the current local time as a 14-digit yyyyMMddHHmmss string, for example
     * 20120911173350. Values of this fixed width sort correctly as strings in the REGYM
     * comparators.
     */
    public static String getToday()
	{  
		Calendar c = Calendar.getInstance(); 
		Date current = new Date(c.getTimeInMillis());  
		SimpleDateFormat timeFormat = new SimpleDateFormat("yyyyMMddHHmmss");  
		String sTime = timeFormat.format(current);
		return sTime;
	}
}
