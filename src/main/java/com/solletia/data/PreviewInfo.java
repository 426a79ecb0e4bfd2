/*
 * Holds the small and large preview image paths and their local file counterparts. It also has a
 * Drawable slot that starts as null and that the constructor does not set.
 */
package com.solletia.data;

import android.graphics.drawable.Drawable;

public class PreviewInfo {

	public String S_PRE_IMG_PATH = "";
	public String L_PRE_IMG_PATH = "";
	public String sLocalSImage = "";
	public String sLocalLImage = "";
	public Drawable drawable = null;

	public PreviewInfo(String S_PRE_IMG_PATH, String L_PRE_IMG_PATH, String sLocalSImage, String sLocalLImage) {
		this.S_PRE_IMG_PATH = S_PRE_IMG_PATH;
		this.L_PRE_IMG_PATH = L_PRE_IMG_PATH;
		this.sLocalSImage = sLocalSImage;
		this.sLocalLImage = sLocalLImage;
	}	
}
