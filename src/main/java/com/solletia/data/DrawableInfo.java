/*
 * Pairs a decoded bitmap with a flag saying its image URI was not found. The flag can be set at
 * construction or later through setNotFound, and defaults to false.
 */
package com.solletia.data;

import android.graphics.drawable.BitmapDrawable;

/**
 * Drawable 정보 <br/>
 */

public class DrawableInfo {

	/** Drawable */
	public BitmapDrawable drawable;
	
	/** 이미지 URI 가 존재하지 않는경우 */
	public boolean bNotFound = false;
	
	public DrawableInfo(BitmapDrawable drawable)
	{
		this.drawable = drawable;
	}
	
	public DrawableInfo(BitmapDrawable drawable, boolean bNotFound)
	{
		this.drawable = drawable;
		this.bNotFound = bNotFound;
	}
	
	public void setNotFound(boolean bNotFound)
	{
		this.bNotFound = bNotFound;
	}
}
