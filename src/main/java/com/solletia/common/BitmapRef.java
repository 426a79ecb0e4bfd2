package com.solletia.common;

import android.graphics.Bitmap;

/** 페이지 노드가 가진 비트맵. 다 쓰면 BitmapManager2.release 로 해제한다. */
public class BitmapRef {

	public final Bitmap bitmap;

	public BitmapRef(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
