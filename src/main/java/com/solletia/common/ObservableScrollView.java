/*
 * A ScrollView that reports each scroll position change to one optional listener.
 */
package com.solletia.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/** 스크롤 위치가 바뀔 때마다 ScrollViewListener 에 알려 주는 ScrollView */
public class ObservableScrollView extends ScrollView {

	private ScrollViewListener scrollViewListener = null;

	public ObservableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollViewListener(ScrollViewListener listener) {
		this.scrollViewListener = listener;
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		// The listener is called after super, so the view's own scroll handling is already done
		// when it is told the new and old positions.
		super.onScrollChanged(x, y, oldx, oldy);
		if (scrollViewListener != null) {
			scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
		}
	}
}
