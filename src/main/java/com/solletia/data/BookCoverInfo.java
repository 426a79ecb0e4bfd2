package com.solletia.data;

import android.graphics.drawable.BitmapDrawable;

/** 갤러리에 보이는 한 호의 표지 : 표지 파일 경로와 읽어 들인 이미지 */
public class BookCoverInfo {

	public final String sBookId;
	public final String sCoverPath;
	public BitmapDrawable drawable = null;

	public BookCoverInfo(String sBookId, String sCoverPath) {
		this.sBookId = sBookId;
		this.sCoverPath = sCoverPath;
	}
}
