/*
 * Page size in points taken from the crop box, with width and height swapped for 90 or 270 degree
 * rotation; for example, 612x792 rotated 90 becomes 792x612.
 */
package com.solletia.common;

import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;

/** PDF 페이지 크기(pt, 회전 반영) */
public class CodecPageInfo {

	private final float width;
	private final float height;

	public CodecPageInfo(PDPage pdPage) {
		PDRectangle box = pdPage.getCropBox();
		boolean bRotated = pdPage.getRotation() % 180 != 0;
		width = bRotated ? box.getHeight() : box.getWidth();
		height = bRotated ? box.getWidth() : box.getHeight();
	}

	public float getWidth() {
		return width;
	}

	public float getHeight() {
		return height;
	}
}
