/*
 * Tracks one downloaded issue: its catalogue fields, the PDF and ZIP paths and keys, and which of
 * the PDF, the ZIP and their .tmp partial files exist on disk. The constructor probes the disk
 * once through checkPdfFile. setPdfInfo later replaces paths and keys without probing again, so
 * fresh flags need a new checkPdfFile call.
 */
package com.solletia.data;

import com.solletia.common.UiHelper;
import com.solletia.utils.FileUtil;

public class MyDownloadInfo {

	public final String CTGRY_ID;
	public final String MGZID;
	public final String MGZNM;
	public final String MEM_ID;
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
	public final String V_TYPE;

	/**
	 * Existence flags written by checkPdfFile; setPdfInfo also forces bExistZip to true when no
	 * ZIP path is given.
	 */
	public boolean bExistPdf = false;
	public boolean bExistTmp = false;
	public boolean bExistZip = false;
	public boolean bExistZipTmp = false;
	
	public DownloadBnrInfo downBnrInfo = null;
	
	public String PDFPATH = "";
	public String ZIPPATH = "";
	public String PDFKEY = "";
	public String DKEY = "";

	public MyDownloadInfo(	String CTGRY_ID, 
							String MGZID, 
							String MGZNM, 
							String MEM_ID, 
							String BOOKID, 
							String BPATH, 
							String SPATH, 
							String PDFPATH,
							String PUBYM,
							String MGZHONM,
							String FREEYN,
							String PRICE,
							String DCYN,
							String DCPRICE,
							String EVENTYN,
							String STOREKEY,
							String V_TYPE)
	{
		this.CTGRY_ID = CTGRY_ID;
		this.MGZID = MGZID;
		this.MGZNM = MGZNM;
		this.MEM_ID = MEM_ID;
		this.BOOKID = BOOKID;
		this.BPATH = BPATH;
		this.SPATH = SPATH;
		// PDFPATH is assigned before checkPdfFile runs, because the probe derives the file names
		// from it.
		this.PDFPATH = PDFPATH;
		this.PUBYM = PUBYM;
		this.MGZHONM = MGZHONM;
		this.FREEYN = FREEYN;
		this.PRICE = PRICE;
		this.DCYN = DCYN;
		this.DCPRICE = DCPRICE;
		this.EVENTYN = EVENTYN;
		this.STOREKEY = STOREKEY;
		this.V_TYPE = V_TYPE;
		
		checkPdfFile();
	}
	
	/**
	 * Joins the folder from FileUtil.getBookPath with the file name that
	 * FileUtil.getFileNameFromURL takes from PDFPATH, adding no separator. Example: the name
	 * "issue.pdf" probes "issue.pdf", "issue.pdf.tmp", "issue.zip" and "issue.zip.tmp"; a name
	 * with no dot keeps the whole name as the ZIP base. Only the PDF flag is returned.
	 */
	public boolean checkPdfFile() {
		
		String sPath = FileUtil.getBookPath(MGZID, BOOKID);

		String sFile = FileUtil.getFileNameFromURL(PDFPATH);
		int nDot = sFile.lastIndexOf(".");
		String sZipName = nDot < 0 ? sFile : sFile.substring(0, nDot);
		
		bExistPdf = FileUtil.exist(sPath+sFile);
		bExistTmp = FileUtil.exist(sPath+sFile+".tmp");
		
		bExistZip = FileUtil.exist(sPath+sZipName+".zip");
		bExistZipTmp = FileUtil.exist(sPath+sZipName+".zip.tmp");
		
		return bExistPdf;
	}
	
	/**
	 * Stores the new paths and keys, and an empty ZIPPATH marks the ZIP as present. The return
	 * value is the PDF flag from the last checkPdfFile call, not from the new path.
	 */
	public boolean setPdfInfo(String sPdfPath, String sPdfKey, String sDKey, String sZipPath) {

		PDFPATH = sPdfPath;
		DKEY = sDKey;
		PDFKEY = sPdfKey;
		ZIPPATH = sZipPath;

		if(UiHelper.isEmpty(ZIPPATH)) bExistZip = true;
		return bExistPdf;
	}
	
	public void setDownBnrInfo(DownloadBnrInfo info) {
		
		this.downBnrInfo = info;
	}
}
