package com.solletia.data;

import android.graphics.drawable.BitmapDrawable;

/**
 * 썸네일 커버/ 상세보기 커버 이미지 정보 <br/>
 */

public class ImageCoverInfo {

	/** 커버 이미지 경로 */
	public String sCoverPath = "";
	/** 커버 타입 (썸네일/상세보기) */
	public int type = -1; 
	/** 도서 고유번호 */
	public int idNo = -1;
	/** 이미지 */
	public BitmapDrawable drawable;
	
	/**
	 * This is the only constructor, so the field initialisers are always replaced by the
	 * arguments.
	 */
	public ImageCoverInfo(String sFile, int type, int idNo, BitmapDrawable drawable)
	{
		this.sCoverPath = sFile;
		this.type = type;
		this.idNo = idNo;
		this.drawable = drawable;
	}
}
