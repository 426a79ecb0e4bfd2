/*
 * Keeps one page's geometry in the DocumentView and draws it. A full-page cache bitmap is drawn
 * first, and zoom tiles from the node tree are drawn over it. Layout is set through setLayout, and
 * bounds are then derived per zoom and memoized until the layout changes. Bitmaps are not freed
 * here; they are gathered into lists that the caller releases.
 */
package com.solletia.common;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.solletia.constants.C;
import com.solletia.smartobject.AnnotInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * PDF 한 페이지. 크기(cpi), 주석(arrAnnot), 북마크/페이지 통계, 그리고 자기를 보여주는 DocumentView 안에서의 위치.
 * 위치는 배율 1 의 크기와 두 쪽 보기에서의 왼쪽 여백(fOffset)으로 두고, 배율마다 가운데 정렬해서 계산한다.
 */
public class Page {

	private static final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private static final Paint paintEmpty = new Paint();
	static {
		paintEmpty.setColor(Color.WHITE);
	}

	public final int index;
	public final CodecPageInfo cpi;
	public final PageTree nodes;
	/**
	 * Chosen from the page's own width and height; a square page counts as portrait.
	 */
	public final int orientation;	// 페이지 모양 (가로로 긴 페이지면 ORIENTATION_LANDSCAPE)
	public List<AnnotInfo> arrAnnot = new ArrayList<AnnotInfo>();
	public boolean bBookMark = false;
	public boolean bPageStat = false;
	public String pageName = "";

	private DocumentView view = null;
	private float fWidth, fHeight;			// 배율 1 에서의 크기
	private float fOffset, fGroupWidth;		// 한 화면(한 쪽 또는 두 쪽) 안의 왼쪽 위치와 전체 폭
	private float fViewWidth, fViewHeight;
	private RectF rcZoomBounds = null;
	private float fBoundsZoom = 0;

	public Page(int index, CodecPageInfo cpi) {
		this.index = index;
		this.cpi = cpi;
		this.nodes = new PageTree(this);
		orientation = cpi.getWidth() > cpi.getHeight() ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
	}

	void setLayout(float fViewWidth, float fViewHeight, float fWidth, float fHeight, float fOffset, float fGroupWidth) {
		this.fViewWidth = fViewWidth;
		this.fViewHeight = fViewHeight;
		this.fWidth = fWidth;
		this.fHeight = fHeight;
		this.fOffset = fOffset;
		this.fGroupWidth = fGroupWidth;
		// Cached bounds depend on the layout values, so they are dropped here.
		invalidateZoomBound();
	}

	int getPixelWidth(float zoom) {
		return Math.round(fWidth * zoom);
	}

	int getPixelHeight(float zoom) {
		return Math.round(fHeight * zoom);
	}

	// 뷰 안에서의 페이지 영역. 뷰보다 작은 쪽은 가운데에 둔다.
	public RectF getBounds(float zoom) {
		if (rcZoomBounds == null || fBoundsZoom != zoom) {
			// Centring uses the whole group width, so two facing pages centre together and the
			// right page sits fOffset*zoom further along. Example: view 1000, group 400 at zoom 1
			// gives left 300; at zoom 2 it gives 100, and a right page with offset 200 starts at
			// 500. Once the group is wider than the view, the margin clamps to 0.
			float fLeft = Math.max(0, (fViewWidth - fGroupWidth * zoom) / 2) + fOffset * zoom;
			float fTop = Math.max(0, (fViewHeight - fHeight * zoom) / 2);
			rcZoomBounds = new RectF(fLeft, fTop, fLeft + fWidth * zoom, fTop + fHeight * zoom);
			fBoundsZoom = zoom;
		}
		return rcZoomBounds;
	}

	// 마지막으로 계산한 배율의 영역
	public RectF getBounds() {
		// Before any bounds have been computed, the zoom-1 bounds are used.
		return rcZoomBounds != null ? rcZoomBounds : getBounds(C.ZOOM_LEVEL_1);
	}

	public void invalidateZoomBound() {
		rcZoomBounds = null;
	}

	// 확대 타일을 버린다 (배율 1 로 돌아갈 때)
	public void clearZoom() {
		List<BitmapRef> arrRecycle = new ArrayList<BitmapRef>();
		// Only the tile tree is emptied; the cache node's bitmap is kept for zoom 1.
		nodes.root.recycle(arrRecycle);
		BitmapManager2.release(arrRecycle);
		invalidateZoomBound();
	}

	public void setDocumentView(DocumentView view) {
		this.view = view;
	}

	public DocumentView getView() {
		return view;
	}

	/**
	 * oldZoom is not used; a zoom change is handled like a move.
	 */
	public void onZoomChanged(float oldZoom, ViewState viewState, List<PageTreeNode> nodesToDecode, List<BitmapRef> bitmapsToRecycle) {
		onPositionChanged(viewState, nodesToDecode, bitmapsToRecycle);
	}

	public void onPositionChanged(ViewState viewState, List<PageTreeNode> nodesToDecode, List<BitmapRef> bitmapsToRecycle) {
		// At zoom 1 or below the cache bitmap covers the page, so tiles are freed instead of
		// updated.
		if (viewState.zoom <= C.ZOOM_LEVEL_1)
			nodes.root.recycle(bitmapsToRecycle);
		else
			nodes.root.update(viewState, getBounds(viewState.zoom), nodesToDecode, bitmapsToRecycle);
	}

	public void draw(Canvas canvas, ViewState viewState) {
		RectF rc = getBounds(viewState.zoom);
		Bitmap bmp = nodes.cache.getBitmap();
		if (bmp != null)
			canvas.drawBitmap(bmp, null, rc, paint);
		else
			canvas.drawRect(rc, paintEmpty);
		if (viewState.zoom > C.ZOOM_LEVEL_1)
			nodes.root.draw(canvas, viewState, rc, paint);
	}

	void recycle(List<BitmapRef> bitmapsToRecycle) {
		// Both node trees are emptied, so the page holds no bitmap afterwards.
		nodes.cache.recycle(bitmapsToRecycle);
		nodes.root.recycle(bitmapsToRecycle);
	}
}
