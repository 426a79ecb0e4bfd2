package com.solletia.common;

import android.graphics.RectF;

/** 그리기/디코딩 시점의 DocumentView 상태: 배율, 뷰 영역(0,0,w,h), 스크롤된 화면 영역 */
public class ViewState {

	public final float zoom;
	public final RectF viewRect;
	public final RectF visibleRect;

	public ViewState(DocumentView view, float zoom) {
		this.zoom = zoom;
		int w = view.getWidth();
		int h = view.getHeight();
		viewRect = new RectF(0, 0, w, h);
		visibleRect = new RectF(view.getScrollX(), view.getScrollY(), view.getScrollX() + w, view.getScrollY() + h);
	}
}
