/*
 * Stand-in for com.astuetz.PagerSlidingTabStrip (the served 1.0.1 lacks setViewPager(ViewPager, int)), written from
 * MainActivity's calls: a scrollable row of text tabs, one per page title of the pager's adapter, with an indicator
 * line under the selected tab that follows the pager. A tap selects the tab's page. The strip is the pager's
 * OnPageChangeListener and forwards page changes to the listener set on it.
 */
package com.astuetz;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PagerSlidingTabStrip extends HorizontalScrollView implements ViewPager.OnPageChangeListener {
	private final LinearLayout layoutTabs;
	private final Paint paintIndicator = new Paint();
	private final int iIndicatorHeight;
	private ViewPager pager;
	private ViewPager.OnPageChangeListener pageListener = null;
	private int iTabWidth = 0; // 0: each tab as wide as its title
	private int iTabPadding;
	private float fTextSize;
	private boolean bAllCaps = true;
	private int iPosition = 0;
	private float fOffset = 0;
	private int iScrollState = ViewPager.SCROLL_STATE_IDLE;

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFillViewport(true);
		setHorizontalScrollBarEnabled(false);
		setWillNotDraw(false);
		layoutTabs = new LinearLayout(context);
		addView(layoutTabs, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		DisplayMetrics dm = getResources().getDisplayMetrics();
		iIndicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, dm);
		iTabPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, dm);
		fTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, dm);
		paintIndicator.setColor(0xFF666666);
	}

	public void setViewPager(ViewPager pager) {
		setViewPager(pager, 0);
	}

	public void setViewPager(ViewPager pager, int iTabWidth) {
		this.pager = pager;
		this.iTabWidth = iTabWidth;
		pager.setOnPageChangeListener(this);
		layoutTabs.removeAllViews();
		PagerAdapter adapter = pager.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			final int iPage = i;
			TextView tab = new TextView(getContext());
			tab.setText(adapter.getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setSingleLine();
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PagerSlidingTabStrip.this.pager.setCurrentItem(iPage);
				}
			});
			layoutTabs.addView(tab);
		}
		updateTabs();
		moveIndicator(pager.getCurrentItem(), 0);
	}

	private void updateTabs() {
		for (int i = 0; i < layoutTabs.getChildCount(); i++) {
			TextView tab = (TextView) layoutTabs.getChildAt(i);
			tab.setLayoutParams(new LinearLayout.LayoutParams(iTabWidth > 0 ? iTabWidth : LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
			tab.setPadding(iTabPadding, 0, iTabPadding, 0);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, fTextSize);
			tab.setAllCaps(bAllCaps);
		}
	}

	public void setAllCaps(boolean bAllCaps) {
		this.bAllCaps = bAllCaps;
		updateTabs();
	}

	public void setTextSize(int iTextSizePx) {
		fTextSize = iTextSizePx;
		updateTabs();
	}

	public void setTabPaddingLeftRight(int iPaddingPx) {
		iTabPadding = iPaddingPx;
		updateTabs();
	}

	public void setIndicatorColor(int iColor) {
		paintIndicator.setColor(iColor);
		invalidate();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		pageListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		View tab = layoutTabs.getChildAt(iPosition);
		if (tab == null) {
			return;
		}
		float fLeft = tab.getLeft();
		float fRight = tab.getRight();
		View next = layoutTabs.getChildAt(iPosition + 1);
		if (next != null) {
			fLeft += (next.getLeft() - fLeft) * fOffset;
			fRight += (next.getRight() - fRight) * fOffset;
		}
		canvas.drawRect(fLeft, getHeight() - iIndicatorHeight, fRight, getHeight(), paintIndicator);
	}

	// puts the indicator at the given page (plus the part of the way to the next page)
	private void moveIndicator(int position, float positionOffset) {
		iPosition = position;
		fOffset = positionOffset;
		View tab = layoutTabs.getChildAt(position);
		if (tab != null) {
			// keep the selected tab in the middle of the strip
			scrollTo(tab.getLeft() + (int) (positionOffset * tab.getWidth()) - (getWidth() - tab.getWidth()) / 2, 0);
		}
		invalidate();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// while the pager settles on a page it was given, the indicator is already there (onPageSelected)
		if (iScrollState != ViewPager.SCROLL_STATE_SETTLING) {
			moveIndicator(position, positionOffset);
		}
		if (pageListener != null) {
			pageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		moveIndicator(position, 0);
		if (pageListener != null) {
			pageListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		iScrollState = state;
		if (state == ViewPager.SCROLL_STATE_IDLE) {
			moveIndicator(pager.getCurrentItem(), 0);
		}
		if (pageListener != null) {
			pageListener.onPageScrollStateChanged(state);
		}
	}
}
