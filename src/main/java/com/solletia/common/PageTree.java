package com.solletia.common;

/**
 * 페이지의 노드들. cache: 배율 1 에서 페이지 전체 비트맵(화면, 공유에 쓴다).
 * root: 확대했을 때 보이는 부분만 타일로 디코딩하는 트리의 뿌리.
 */
public class PageTree {

	public final PageTreeNode root;
	public final PageTreeNode cache;

	public PageTree(Page page) {
		root = new PageTreeNode(page, 0, 0, 1, 1);
		cache = new PageTreeNode(page, 0, 0, 1, 1);
	}
}
