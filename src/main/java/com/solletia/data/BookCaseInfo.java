/*
 * Holds one row of the bookcase or bookmark table and checks, once, whether that book's PDF or a
 * partial .tmp download sits in the book folder given by FileUtil.getBookPath(MGZID, BOOKID).
 * Download details received later are stored through setPdfInfo, and a download banner can be
 * attached through setDownBnrInfo.
 */
package com.solletia.data;

import com.solletia.utils.FileUtil;

/** 내 책장/북마크의 한 줄(TapzinDB BOOKCASE, BOOKMARK). PDFPATH는 받은 PDF의 로컬 경로, IMGPATH는 표지(북마크는 페이지 썸네일) 경로. */
public class BookCaseInfo {

	public final int nID;
	public final String MGZID;
	public final String MGZNM;
	public final String MGZHO;
	public final String BOOKID;
	public final String PUBYM;
	public final String REGYM;
	public final String PDFPATH;
	public final String IMGPATH;
	public final int nPageNo;
	public final String UID;
	/**
	 * Not final because setPdfInfo replaces it with the PDF key from the download details.
	 */
	public String RESKEY;
	public final String V_TYPE;

	/**
	 * Both flags are set only in the constructor and are not refreshed when a download later
	 * finishes or fails.
	 */
	public boolean bExistPdf = false;
	public boolean bExistTmp = false;

	public DownloadBnrInfo downBnrInfo = null;

	// TOS0501 로 받은 다운로드 정보
	public String PDFURL = "";
	public String ZIPPATH = "";
	public String DKEY = "";

	public BookCaseInfo(int nID, String MGZID, String MGZNM, String MGZHO, String BOOKID, String PUBYM, String REGYM,
			String PDFPATH, String IMGPATH, int nPageNo, String UID, String RESKEY, String V_TYPE)
	{
		this.nID = nID;
		this.MGZID = MGZID;
		this.MGZNM = MGZNM;
		this.MGZHO = MGZHO;
		this.BOOKID = BOOKID;
		this.PUBYM = PUBYM;
		this.REGYM = REGYM;
		this.PDFPATH = PDFPATH;
		this.IMGPATH = IMGPATH;
		this.nPageNo = nPageNo;
		this.UID = UID;
		this.RESKEY = RESKEY;
		this.V_TYPE = V_TYPE;

		String sPath = FileUtil.getBookPath(MGZID, BOOKID);
		String sFile = FileUtil.getFileNameFromURL(PDFPATH);

		// When PDFPATH gives no file name, both flags stay false instead of testing the bare
		// folder path.
		bExistPdf = sFile.length() > 0 && FileUtil.exist(sPath + sFile);
		bExistTmp = sFile.length() > 0 && FileUtil.exist(sPath + sFile + ".tmp");
	}

	public boolean setPdfInfo(String sPdfUrl, String sPdfKey, String sDKey, String sZipPath) {

		PDFURL = sPdfUrl;
		RESKEY = sPdfKey;
		DKEY = sDKey;
		ZIPPATH = sZipPath;

		// Returns the flag captured at construction, not a fresh disk check.
		return bExistPdf;
	}

	public void setDownBnrInfo(DownloadBnrInfo info) {

		this.downBnrInfo = info;
	}
}
