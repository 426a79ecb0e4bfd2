package com.solletia.common;

import android.graphics.Bitmap;

/** PageTreeNode 의 디코딩된 비트맵 (없으면 bitmap == null) */
public class BitmapHolder {

	public BitmapRef bitmap;

	public Bitmap getBitmap() {
		return bitmap == null ? null : bitmap.bitmap;
	}
}
