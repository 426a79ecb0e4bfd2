package com.solletia.events;

import com.solletia.constants.C;

import java.util.ArrayList;

/** 뷰 하나의 확대 배율(C.ZOOM_LEVEL_1 ~ C.ZOOM_LEVEL_4). 바뀔 때마다 리스너에 알리고, commit() 때 확정을 알린다. */
public class ZoomModel {

	private float zoom = C.ZOOM_LEVEL_1;
	private boolean bCommitted = true;
	private final ArrayList<ZoomListener> arrListener = new ArrayList<ZoomListener>();

	public void addEventListener(ZoomListener listener) {
		arrListener.add(listener);
	}

	public float getZoom() {
		return zoom;
	}

	// baseX, baseY: 뷰 안에서 고정할 점 (-1 이면 없음)
	public void setZoom(float fZoom, float baseX, float baseY) {
		fZoom = Math.max(C.ZOOM_LEVEL_1, Math.min(C.ZOOM_LEVEL_4, fZoom));
		if (fZoom == zoom)
			return;
		float fOldZoom = zoom;
		zoom = fZoom;
		bCommitted = false;
		for (ZoomListener listener : arrListener)
			listener.zoomChanged(fZoom, fOldZoom, baseX, baseY);
	}

	// 목표 배율까지 키운다 (목표가 지금보다 작으면 그대로)
	public void increaseZoom(float fTargetZoom, int x, int y) {
		if (fTargetZoom > zoom)
			setZoom(fTargetZoom, x, y);
	}

	// 목표 배율까지 줄인다 (목표가 지금보다 크면 그대로)
	public void decreaseZoom(float fTargetZoom, int x, int y) {
		if (fTargetZoom < zoom)
			setZoom(fTargetZoom, x, y);
	}

	public void commit() {
		if (bCommitted)
			return;
		bCommitted = true;
		for (ZoomListener listener : arrListener)
			listener.commitZoom();
	}
}
