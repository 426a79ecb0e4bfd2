package com.solletia.common;

import android.content.ContentResolver;
import android.content.res.Configuration;
import android.graphics.RectF;
import android.os.Handler;

import com.solletia.constants.C;
import com.solletia.data.BookCaseInfo;
import com.solletia.data.TOSData;

import java.util.ArrayList;
import java.util.List;

/**
 * 열린 PDF 와 페이지 상태. 뷰어 화면들이 static 으로 읽는다 (현재 페이지, 한 쪽/두 쪽 보기, 화면 방향).
 * DocumentView 하나가 한 화면(한 쪽, 또는 가로 두 쪽 보기에서 표지 한 장이나 두 쪽)을 보여주고,
 * 그 페이지들의 배치(invalidatePageSize)와 디코딩(decodePages), 해제(recycle), 캐시 이미지 스레드를 맡는다.
 */
public class PageManager {

	public static int pageMode = C.PAGE_TYPE_SINGLE;					// 0 한 쪽, 1 두 쪽 (가로 화면에서만)
	public static int orientation = Configuration.ORIENTATION_PORTRAIT;	// 1 세로, 2 가로
	public static int firstPageNo = -1;		// 세 뷰 중 첫 뷰의 페이지
	public static int lastPageNo = -1;		// 세 뷰 중 마지막 뷰의 페이지
	public static boolean bLandFixed = false;	// 가로 한 쪽 보기: 페이지 폭을 화면 폭에 맞춤
	public static boolean bLandscapePdf = false;	// 가로로 긴 PDF (두 쪽 보기 없음)

	private static ArrayList<Page> arrPage = new ArrayList<Page>();
	private static int currentPageNo = 0;
	private static DecodeService decodeService = null;

	public boolean bLoadPdf = false;
	private final DecodeService service;
	private final ArrayList<Page> arrMyPage;
	private CacheService cacheThread = null;

	public PageManager(Handler handler, ContentResolver cr, String pdfPath, String pdfKey) {
		service = new DecodeService();
		service.setUiHandler(handler);
		bLoadPdf = service.open(pdfPath, pdfKey);
		arrMyPage = bLoadPdf ? service.loadPages() : new ArrayList<Page>();

		decodeService = service;
		arrPage = arrMyPage;
		currentPageNo = 0;
		firstPageNo = -1;
		lastPageNo = -1;
		bLandscapePdf = arrPage.size() > 0 && arrPage.get(0).orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	public static int getPageCount() {
		return arrPage.size();
	}

	public static int getCurrentPageNo() {
		return currentPageNo;
	}

	public static Page getCurrentPage() {
		return getPage(currentPageNo);
	}

	public static Page getPage(int pageNo) {
		return (pageNo >= 0 && pageNo < arrPage.size()) ? arrPage.get(pageNo) : null;
	}

	// 이 책의 북마크 페이지 표시
	public static void loadBookMark(String sBookId) {
		for (Page page : arrPage)
			page.bBookMark = false;
		for (BookCaseInfo info : TOSData.arrBookMark) {
			Page page = getPage(info.nPageNo);
			if (page != null && info.BOOKID.equals(sBookId))
				page.bBookMark = true;
		}
	}

	public static DecodeService getDecodeService() {
		return decodeService;
	}

	// 확대된 화면의 타일 디코딩
	public static void decodeTreeNode(ViewState viewState, List<PageTreeNode> nodesToDecode) {
		for (PageTreeNode node : nodesToDecode)
			decodeService.decode(node, viewState.zoom);
	}

	/**
	 * pageNo 로 시작하는 화면(w x h)의 페이지 배치. 세로: 화면 안에 맞춤, 가로 한 쪽: 폭에 맞춤,
	 * 가로 두 쪽: 두 쪽을 나란히 맞춤 (표지와 짝 없는 마지막 쪽은 한 쪽 크기로 가운데).
	 */
	public void invalidatePageSize(int pageNo, int orientation, int w, int h, float zoom) {
		PageManager.orientation = orientation;
		boolean bDouble = orientation == Configuration.ORIENTATION_LANDSCAPE && pageMode == C.PAGE_TYPE_DOUBLE;
		bLandFixed = orientation == Configuration.ORIENTATION_LANDSCAPE && pageMode == C.PAGE_TYPE_SINGLE;
		Page page = getPage(pageNo);
		if (page == null)
			return;
		Page right = (bDouble && pageNo != 0) ? getPage(pageNo + 1) : null;
		float pw = page.cpi.getWidth();
		float ph = page.cpi.getHeight();
		float fScale;
		if (right != null) {
			float rw = right.cpi.getWidth();
			float rh = right.cpi.getHeight();
			fScale = Math.min(w / (pw + rw), h / Math.max(ph, rh)) * zoom;
			page.setLayout(w, h, pw * fScale, ph * fScale, 0, (pw + rw) * fScale);
			right.setLayout(w, h, rw * fScale, rh * fScale, pw * fScale, (pw + rw) * fScale);
			return;
		}
		if (bLandFixed)
			fScale = w / pw;
		else if (bDouble)
			fScale = Math.min(w / (2 * pw), h / ph);
		else
			fScale = Math.min(w / pw, h / ph);
		fScale *= zoom;
		page.setLayout(w, h, pw * fScale, ph * fScale, 0, pw * fScale);
	}

	public void setCurrentPageNo(int pageNo, int firstPageNo, int lastPageNo) {
		currentPageNo = pageNo;
		PageManager.firstPageNo = firstPageNo;
		PageManager.lastPageNo = lastPageNo;
	}

	// 이전 세 화면(oldFirst ~ oldLast)의 페이지 중 이제 어느 뷰에도 없는 페이지의 비트맵 해제
	public void recycle(int orientation, int oldFirst, int oldLast) {
		List<BitmapRef> arrRecycle = new ArrayList<BitmapRef>();
		if (orientation == Configuration.ORIENTATION_LANDSCAPE && pageMode == C.PAGE_TYPE_DOUBLE)
			oldLast++;
		for (int i = oldFirst; i <= oldLast; i++) {
			Page page = getPage(i);
			if (page != null && (page.getView() == null || !page.getView().pages.contains(page)))
				page.recycle(arrRecycle);
		}
		BitmapManager2.release(arrRecycle);
	}

	// 세 뷰의 페이지 전체 비트맵을 (현재 페이지부터) 디코딩. bRecycleRootNode: 크기가 바뀌었으니 새로 그린다
	public void decodePages(ArrayList<Page> pages, RectF viewRect, boolean bRecycleRootNode) {
		List<BitmapRef> arrRecycle = new ArrayList<BitmapRef>();
		for (Page page : pages) {
			if (bRecycleRootNode)
				page.recycle(arrRecycle);
			if (page.nodes.cache.fDecodeZoom != C.ZOOM_LEVEL_1)
				service.decode(page.nodes.cache, C.ZOOM_LEVEL_1);
		}
		BitmapManager2.release(arrRecycle);
	}

	public void startCacheThread(boolean bAll) {
		if (cacheThread != null && cacheThread.isAlive())
			return;
		cacheThread = new CacheService(service, arrMyPage.size(), bAll);
		cacheThread.start();
	}

	public void stopCacheThread() {
		if (cacheThread != null) {
			cacheThread.stopCache();
			cacheThread = null;
		}
	}

	public void destroy() {
		stopCacheThread();
		service.close();
		List<BitmapRef> arrRecycle = new ArrayList<BitmapRef>();
		for (Page page : arrMyPage)
			page.recycle(arrRecycle);
		BitmapManager2.release(arrRecycle);
	}
}
