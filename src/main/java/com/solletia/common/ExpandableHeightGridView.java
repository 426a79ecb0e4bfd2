package com.solletia.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/** setExpanded(true)면 모든 줄의 높이만큼 자신을 재는 GridView (ScrollView 안에서 따로 스크롤하지 않는다) */
public class ExpandableHeightGridView extends GridView {

	private boolean bExpanded = false;

	public ExpandableHeightGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setExpanded(boolean bExpanded) {
		this.bExpanded = bExpanded;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (bExpanded) {
			// AT_MOST 로 아주 큰 높이를 주면 GridView는 모든 줄의 높이를 더해 잰다
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
