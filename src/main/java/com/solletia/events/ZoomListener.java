package com.solletia.events;

/** ZoomModel 의 배율 변경(zoomChanged)과 확정(commitZoom)을 받는 쪽. */
public interface ZoomListener {

	void zoomChanged(float newZoom, float oldZoom, float baseX, float baseY);

	void commitZoom();
}
