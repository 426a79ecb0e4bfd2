package com.solletia.common;

/** PDF 목차 한 줄: 제목과 링크("#쪽번호", 1부터. 쪽이 없으면 null) */
public class OutlineLink {

	private final String title;
	private final String link;

	public OutlineLink(String title, String link) {
		this.title = title;
		this.link = link;
	}

	public String getLink() {
		return link;
	}

	@Override
	public String toString() {
		return title;
	}
}
