/*
 * A quadtree over one page. Each node covers a fraction of the page, and nodes whose on-screen
 * area is too large split into four children. Only visible leaf nodes are queued for decoding, and
 * hidden or replaced nodes put their bitmaps on a caller-supplied list for release. fDecodeZoom,
 * shared with DecodeService, ties each pending decode to the zoom that requested it.
 */
package com.solletia.common;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.List;

/** 페이지의 한 영역(slice, 페이지 대비 0~1). 화면에서 너무 크면 4 조각으로 나눠 보이는 조각만 디코딩한다. */
public class PageTreeNode {

	/**
	 * This is measured in screen pixels. For example, 2000x1500 = 3,000,000 exceeds 1,048,576, so
	 * the node splits into four 1000x750 tiles of 750,000 each, and those are decoded.
	 */
	private static final float MAX_TILE_AREA = 1024 * 1024;

	final Page page;
	final RectF slice;
	public final BitmapHolder holder = new BitmapHolder();
	private PageTreeNode[] children = null;
	volatile float fDecodeZoom = 0;	// 요청했거나 디코딩된 배율 (0 = 없음)

	PageTreeNode(Page page, float left, float top, float right, float bottom) {
		this.page = page;
		this.slice = new RectF(left, top, right, bottom);
	}

	// pageBounds(뷰 좌표의 페이지 영역) 안에서 이 노드가 차지하는 영역
	public RectF getTargetRect(RectF viewRect, RectF pageBounds) {
		float w = pageBounds.width();
		float h = pageBounds.height();
		float x = pageBounds.left - viewRect.left;
		float y = pageBounds.top - viewRect.top;
		// Example: page bounds (100,50,900,1150), view origin (0,0) and slice (0.5,0,1,0.5) give
		// (500,50,900,600).
		return new RectF(x + slice.left * w, y + slice.top * h, x + slice.right * w, y + slice.bottom * h);
	}

	public Bitmap getBitmap() {
		return holder.getBitmap();
	}

	// 보이는 노드 중 디코딩할 것을 모으고, 안 보이거나 필요 없는 비트맵은 해제 목록에 넣는다
	void update(ViewState viewState, RectF pageBounds, List<PageTreeNode> nodesToDecode, List<BitmapRef> bitmapsToRecycle) {
		RectF rc = getTargetRect(viewState.viewRect, pageBounds);
		if (!RectF.intersects(rc, viewState.visibleRect)) {
			// A hidden node drops its bitmap and its whole subtree.
			recycle(bitmapsToRecycle);
			return;
		}
		if (rc.width() * rc.height() > MAX_TILE_AREA) {
			if (children == null) {
				float cx = slice.centerX();
				float cy = slice.centerY();
				// The children are created once and reused while the node stays large. They split
				// the slice at its centre into top-left, top-right, bottom-left and bottom-right.
				children = new PageTreeNode[] {
					new PageTreeNode(page, slice.left, slice.top, cx, cy), new PageTreeNode(page, cx, slice.top, slice.right, cy),
					new PageTreeNode(page, slice.left, cy, cx, slice.bottom), new PageTreeNode(page, cx, cy, slice.right, slice.bottom) };
			}
			// A split node keeps no bitmap of its own; its children draw the whole area.
			recycleBitmap(bitmapsToRecycle);
			for (PageTreeNode child : children)
				child.update(viewState, pageBounds, nodesToDecode, bitmapsToRecycle);
		} else {
			// A leaf discards any finer children left from a larger zoom. It is queued only when
			// its bitmap or pending request is not for this zoom, so repeated updates do not queue
			// it twice.
			recycleChildren(bitmapsToRecycle);
			if (fDecodeZoom != viewState.zoom)
				nodesToDecode.add(this);
		}
	}

	void draw(Canvas canvas, ViewState viewState, RectF pageBounds, Paint paint) {
		Bitmap bmp = getBitmap();
		if (bmp != null)
			canvas.drawBitmap(bmp, null, getTargetRect(viewState.viewRect, pageBounds), paint);
		// Children are drawn after the parent, so they cover any parent bitmap in the same area.
		if (children != null) {
			for (PageTreeNode child : children)
				child.draw(canvas, viewState, pageBounds, paint);
		}
	}

	// 디코딩 결과 (UI 스레드). 그 사이 다른 배율을 요청했거나 해제됐으면 버린다.
	void setBitmap(Bitmap bmp, float zoom) {
		// A mismatch means another zoom was requested, or recycleBitmap reset the value to 0,
		// after this decode was queued.
		if (fDecodeZoom != zoom) {
			bmp.recycle();
			return;
		}
		BitmapRef old = holder.bitmap;
		holder.bitmap = new BitmapRef(bmp);
		// The replaced bitmap is recycled at once rather than queued for release.
		if (old != null)
			old.bitmap.recycle();
		DocumentView view = page.getView();
		if (view != null)
			view.invalidate();
		// Only the full-page cache node triggers TapzinHelper.sendReceiver with the page index;
		// tile results do not.
		if (this == page.nodes.cache)
			TapzinHelper.sendReceiver(page.index);
	}

	void recycle(List<BitmapRef> bitmapsToRecycle) {
		recycleBitmap(bitmapsToRecycle);
		recycleChildren(bitmapsToRecycle);
	}

	private void recycleBitmap(List<BitmapRef> bitmapsToRecycle) {
		if (holder.bitmap != null)
			bitmapsToRecycle.add(holder.bitmap);
		holder.bitmap = null;
		// Resetting to 0 makes any decode still pending for this node drop its result, and lets
		// the next update queue it again.
		fDecodeZoom = 0;
	}

	private void recycleChildren(List<BitmapRef> bitmapsToRecycle) {
		if (children == null)
			return;
		for (PageTreeNode child : children)
			child.recycle(bitmapsToRecycle);
		// Children are dropped after their bitmaps are listed, so a later split creates fresh
		// nodes.
		children = null;
	}
}
