/*
 * A ViewPager whose swipe handling can be turned off.
 */
package com.solletia.common;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/** setPagingEnabled(false)면 손가락으로 넘기지 않는 ViewPager (탭/메뉴로만 페이지를 바꾼다) */
public class CustomeViewPager extends ViewPager {

	private boolean bPagingEnabled = true;

	public CustomeViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPagingEnabled(boolean bEnabled) {
		this.bPagingEnabled = bEnabled;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Because of the short-circuit, super is never called while paging is disabled, so the
		// pager never starts a drag and touches stay with its children.
		return bPagingEnabled && super.onTouchEvent(event);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return bPagingEnabled && super.onInterceptTouchEvent(event);
	}
}
