/*
 * Static helpers that recycle page bitmaps gathered by callers and read an image file's pixel
 * width or height from its header alone.
 */
package com.solletia.common;

import android.graphics.BitmapFactory;

import java.util.List;

/** 페이지 비트맵 해제와 이미지 파일 크기 읽기 */
public class BitmapManager2 {

	public static void release(List<BitmapRef> arrBitmap) {
		for (BitmapRef ref : arrBitmap) {
			// Bitmaps that are already recycled are skipped, so a ref listed twice is recycled
			// only once.
			if (!ref.bitmap.isRecycled())
				ref.bitmap.recycle();
		}
	}

	public static int getBitmapOfWidth(String sPath) {
		return getBounds(sPath).outWidth;
	}

	public static int getBitmapOfHeight(String sPath) {
		return getBounds(sPath).outHeight;
	}

	private static BitmapFactory.Options getBounds(String sPath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// With inJustDecodeBounds set, decodeFile fills only the size fields and allocates no
		// pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(sPath, options);
		return options;
	}
}
