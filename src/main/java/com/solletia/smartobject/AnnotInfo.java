package com.solletia.smartobject;

/**
 * PDF 페이지의 주석 하나. type: 10 페이지 링크(LinkInfo), 20 URI 링크(UriInfo), 30 스마트 태그(SmartTagInfo),
 * 13 페이지 통계 태그(그리지 않음). 좌표는 페이지 pt, 왼쪽 아래 원점: top 이 아래 변, bottom 이 위 변.
 */
public class AnnotInfo {

	public int type;
	public Object value;
	public float left;
	public float top;
	public float right;
	public float bottom;

	public AnnotInfo(int type, Object value, float left, float top, float right, float bottom) {
		this.type = type;
		this.value = value;
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}
}
