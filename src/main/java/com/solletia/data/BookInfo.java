/*
 * Holds one issue of a magazine from the issue list and records at construction whether its PDF, a
 * partial .tmp download, or only an older PDF exists in the folder from
 * FileUtil.getBookPath(MGZID, BOOKID). setPdfInfo later stores the download path, keys and zip
 * path, and setDownBnrInfo attaches a download banner.
 */
package com.solletia.data;

import com.solletia.utils.FileUtil;

/** 잡지의 한 호(TOS0403 LT 항목). PDF, 받다 만 .tmp, 이전 버전 PDF가 디스크에 있는지 생성 시 확인한다. */
public class BookInfo {

	public final String MGZID;
	public final String MGZNM;
	public final String BOOKID;
	public final String DESC;
	public final String BPATH;
	public final String SPATH;
	public final String PUBYM;
	public final String MGZHONM;
	public final String FREEYN;
	public final String PRICE;
	/**
	 * Not final, so the bought state can be changed after the issue list is loaded.
	 */
	public String IS_BOUGHT;
	public final String STORE_KEY;
	public final String V_TYPE;

	public boolean bExistPdf = false;
	public boolean bExistTmp = false;
	public boolean bUpdateContents = false;	// 이전 버전 PDF만 있음 : 업데이트 필요

	public DownloadBnrInfo downBnrInfo = null;

	/**
	 * The "" default is always overwritten by the constructor argument.
	 */
	public String PDFPATH = "";
	public String ZIPPATH = "";
	public String PDFKEY = "";
	public String DKEY = "";
	public String INDEX = "";

	public BookInfo(String MGZID, String MGZNM, String BOOKID, String DESC, String BPATH, String SPATH, String PUBYM,
			String MGZHONM, String FREEYN, String PRICE, String IS_BOUGHT, String STORE_KEY, String PDFPATH, String V_TYPE)
	{
		this.MGZID = MGZID;
		this.MGZNM = MGZNM;
		this.BOOKID = BOOKID;
		this.DESC = DESC;
		this.BPATH = BPATH;
		this.SPATH = SPATH;
		this.PUBYM = PUBYM;
		this.MGZHONM = MGZHONM;
		this.FREEYN = FREEYN;
		this.PRICE = PRICE;
		this.IS_BOUGHT = IS_BOUGHT;
		this.STORE_KEY = STORE_KEY;
		this.PDFPATH = PDFPATH;
		this.V_TYPE = V_TYPE;

		String sPath = FileUtil.getBookPath(MGZID, BOOKID);
		String sFile = FileUtil.getFileNameFromURL(PDFPATH);

		// 파일명이 없으면 책 폴더 자체를 PDF로 보지 않는다
		bExistPdf = sFile.length() > 0 && FileUtil.exist(sPath + sFile);
		bExistTmp = sFile.length() > 0 && FileUtil.exist(sPath + sFile + ".tmp");
		// True only when the current PDF is absent and FileUtil.existOldPDF finds an older one in
		// the same folder; a present current PDF always makes it false.
		bUpdateContents = !bExistPdf && FileUtil.existOldPDF(sPath);
	}

	public boolean setPdfInfo(String sPdfPath, String sPdfKey, String sDKey, String sZipPath) {

		// Replacing PDFPATH here does not recompute the flags, which still describe the file name
		// the constructor saw.
		PDFPATH = sPdfPath;
		PDFKEY = sPdfKey;
		DKEY = sDKey;
		ZIPPATH = sZipPath;

		// Reports the construction-time flag, not a fresh disk check.
		return bExistPdf;
	}

	public void setDownBnrInfo(DownloadBnrInfo info) {

		this.downBnrInfo = info;
	}
}
