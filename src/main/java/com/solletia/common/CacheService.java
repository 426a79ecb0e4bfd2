/*
 * Renders each page at a size that fits the portrait screen, writes it to the page cache through
 * FileUtil, then notifies the viewer. It runs on its own low-priority thread. The loop stops when
 * stopCache() is called, when a page is missing or when a render fails.
 */
package com.solletia.common;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.util.DisplayMetrics;

import com.solletia.constants.C;
import com.solletia.utils.FileUtil;

/**
 * 페이지 캐시 이미지(<책 경로>cache/%04d.jpg) 만들기. 썸네일, 목차, 북마크가 읽는다.
 * 페이지를 세로 화면에 맞춘 크기로 그려 저장하고, 한 장마다 5 (obj = 페이지) 를 보낸다.
 */
public class CacheService extends Thread {

	private static final RectF FULL_PAGE = new RectF(0, 0, 1, 1);

	private final DecodeService decodeService;
	private final int iPageCount;
	private final boolean bAll;
	private volatile boolean bStop = false;

	// bAll: 이미 있는 캐시도 다시 만든다
	CacheService(DecodeService decodeService, int iPageCount, boolean bAll) {
		this.decodeService = decodeService;
		this.iPageCount = iPageCount;
		this.bAll = bAll;
		setPriority(Thread.MIN_PRIORITY);
	}

	public static boolean existCache(int page) {
		return FileUtil.existCache(page);
	}

	// 아직 캐시가 없는 페이지가 있는가
	public static boolean startCacheYN() {
		for (int i = 0; i < PageManager.getPageCount(); i++) {
			if (!existCache(i))
				return true;
		}
		return false;
	}

	void stopCache() {
		bStop = true;
	}

	@Override
	public void run() {
		DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
		// Short and long screen sides are used whatever the current rotation. For example, a
		// 1080x1920 screen and a 612x792 pt page give scale min(1.765, 2.424) = 1.765 and a
		// 1080x1398 image.
		float fScreenW = Math.min(dm.widthPixels, dm.heightPixels);
		float fScreenH = Math.max(dm.widthPixels, dm.heightPixels);
		for (int i = 0; i < iPageCount && !bStop; i++) {
			// Unless bAll is set, pages that already have a cache file are skipped, so a restarted
			// thread resumes where the cache ends.
			if (!bAll && existCache(i))
				continue;
			Page page = PageManager.getPage(i);
			if (page == null)
				break;
			float fScale = Math.min(fScreenW / page.cpi.getWidth(), fScreenH / page.cpi.getHeight());
			Bitmap bmp = decodeService.renderPage(i, Math.round(page.cpi.getWidth() * fScale), Math.round(page.cpi.getHeight() * fScale), FULL_PAGE);
			if (bmp == null)
				break;
			boolean bSaved = FileUtil.save(bmp, i);
			// The bitmap is recycled whether or not the save succeeded; a message goes out only
			// for saved pages.
			bmp.recycle();
			if (bSaved)
				decodeService.sendMessage(C.RET_CACHE, Integer.valueOf(i));
		}
	}
}
