/*
 * Describes one image-load job: which image to fetch (path and type code), an id, and the Handler
 * for the job. The page constructor derives the cache path and id from the page number, while the
 * general constructor takes path, type and id as given and leaves iPageNo at -1.
 */
package com.solletia.data;

import android.os.Handler;

import com.solletia.utils.FileUtil;

public class ImageTaskInfo {

	/**
	 * Type codes stored in type; they are static but not final, so an assignment anywhere changes
	 * them for every later task.
	 */
	public static int TYPE_CROP_COVER = 1;
	public static int TYPE_FULL_COVER = 2;
	public static int TYPE_BOOKMARK = 3;
	public static int TYPE_THUMBNAIL = 4;

	public static int TYPE_BG_COVER = 5;
	public static int TYPE_SMALL_COVER = 6;

	public static int TYPE_BANNER = 7;
	
	public final int type;
	public final int idNo;
	
	public String sCoverPath = "";
	public String sName = "";
	public Handler handler = null;
	public int iPageNo = -1;
	
	//thumbnail type
	public ImageTaskInfo(int iPageNo, Handler handler, String sName) {
		// The cache path comes from FileUtil by page number, so two page tasks for the same page
		// point at the same file.
		this.sCoverPath = FileUtil.getCacheFilePath(iPageNo);
		this.iPageNo = iPageNo;
		this.handler = handler;
		this.sName = sName;
		this.type = ImageTaskInfo.TYPE_THUMBNAIL;
		this.idNo = iPageNo;
	}
	public ImageTaskInfo(String sPath, Handler handler, String sName, int type, int idNo) {
		this.sCoverPath = sPath;
		this.handler = handler;
		this.sName = sName;
		this.type = type;
		this.idNo = idNo;
	}
}
