/*
 * A row of dot views, one per page, with the current page drawn darker. setStatus stores the
 * counts and rebuilds only when the dot count changes.
 */
package com.solletia.common;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/** 배너/갤러리 아래의 페이지 점 표시. setStatus(전체 페이지 수, 현재 페이지(0부터)) 후 notifyDataSetChanged()로 다시 그린다. */
public class PageStatusLayout extends LinearLayout {

	private static final int COLOR_CURRENT = 0xFF555555;
	private static final int COLOR_OTHER = 0xFFC8C8C8;

	private int iTotal = 0;
	private int iCurrent = 0;

	public PageStatusLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setStatus(int iTotal, int iCurrent) {
		this.iTotal = iTotal;
		this.iCurrent = iCurrent;
		// 점 개수가 바뀌었으면 바로 다시 만든다
		if (getChildCount() != iTotal) notifyDataSetChanged();
	}

	public void notifyDataSetChanged() {
		// Every call rebuilds all dots from scratch. When iTotal is 0 no dots remain, and an
		// iCurrent outside 0 to iTotal-1 leaves every dot light.
		removeAllViews();

		float density = getResources().getDisplayMetrics().density;
		// Dots are 6 dp with a 3 dp margin; for example, at density 2 they are 12 px with 6 px
		// margins.
		int iSize = (int) (6 * density);
		int iMargin = (int) (3 * density);
		for (int i = 0; i < iTotal; i++) {
			ShapeDrawable dot = new ShapeDrawable(new OvalShape());
			dot.getPaint().setColor(i == iCurrent ? COLOR_CURRENT : COLOR_OTHER);

			View view = new View(getContext());
			view.setBackground(dot);
			LayoutParams params = new LayoutParams(iSize, iSize);
			params.setMargins(iMargin, iMargin, iMargin, iMargin);
			addView(view, params);
		}
	}
}
