/*
 * Opens a downloaded magazine issue from the library and drives the PDF viewer as a user would:
 * reading and turning pages, zoom, two-page mode, thumbnails and contents, bookmarks, sharing,
 * smart objects, and a PDF whose key does not match. Every test begins with download(), which
 * creates the AppDriver, launches to MainActivity, copies the issue PDF from the server into the
 * book folder and inserts its BOOKCASE row, so driver and main are set before any other helper
 * runs. open() and openBook() click a row in a library tab found by library(), and openBook() also
 * calls draw(), which waits for the page bitmap and then renders the current DocumentView by hand.
 * touch() builds synthetic MotionEvents that are sent to the decor view, and count() turns
 * rendered bitmaps into pixel counts for the assertions. Page numbers read from PageManager are
 * zero-based, while toasts, share texts and the contents list show them one-based.
 */
package com.solletia.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import com.solletia.constants.C;
import com.solletia.data.TOSData;
import com.solletia.data.TapzinDB;
import com.solletia.facebookcon.FacebookConnActivity;
import com.solletia.kakaocon.KakaoConnActivity;
import com.solletia.smartobject.AnnotView;
import com.solletia.smartobject.GalleryView;
import com.solletia.smartobject.LinkButton;
import com.solletia.smartobject.SmartTagInfo;
import com.solletia.smartobject.SmartTagText;
import com.solletia.tapzinp.AppDriver;
import com.solletia.tapzinp.BookListActivity;
import com.solletia.tapzinp.DepositFragment;
import com.solletia.tapzinp.MainActivity;
import com.solletia.tapzinp.R;
import com.solletia.twittercon.TwitterConActivity;
import com.solletia.utils.FileUtil;
import com.solletia.video.PDFVideoPopupActivity;
import com.solletia.video.PDFVideoViewActivity;

import stub.server.TapzinServer;

// 뷰어: 서버가 만든 호(열쇠 RES_K 로 잠긴 PDF)를 내려받아 둔 뒤 내 서재에서 눌러 연다
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewerJobsTest {

	/**
	 * Each download() call replaces this with a new AppDriver, and all waiting and running of the
	 * app in this class goes through it.
	 */
	private AppDriver driver;
	/**
	 * The MainActivity reached after launch; library() finds the menu list, the tabs and the
	 * DepositFragment lists on it.
	 */
	private MainActivity main;

	// 읽기: 열자마자 닫아도 앱은 돈다. PDF 에서 그린 쪽, 밀기와 화살표로 넘기기, 두 번 톡과 두 손가락 확대, 닫았다 다시 열면 읽던 쪽
	@Test
	public void readTurnZoomAndReopen() throws Exception {
		download("tz1112k");
		open(0);
		PdfViewerActivity first = driver.waitFor(PdfViewerActivity.class, 5000);
		// 연 지 1초 뒤 썸네일 줄을 만들고 첨부 파일을 풀기 시작한다: 다 푼 바로 그때 닫는다
		LinearLayout strip = first.findViewById(R.id.layoutThumbnail);
		// Runs main-looper tasks one at a time, at most 1000, until the thumbnail strip has its
		// first child, so the next step starts right after the strip is built rather than after a
		// fixed time.
		for (int i = 0; i < 1000 && strip.getChildCount() == 0; i++) shadowOf(Looper.getMainLooper()).runOneTask();
		// Then polls the decode service's bRootName flag every 50 ms, at most 100 times (5 s), to
		// reach the moment the close below is meant to hit.
		for (int i = 0; i < 100 && !PageManager.getDecodeService().bRootName; i++) Thread.sleep(50);
		first.findViewById(R.id.btnPdfMainClose).performClick();
		driver.waitFor(MainActivity.class, 3000);
		// Gives the closed viewer's pending work time to run before the same book is opened again.
		driver.run(500);
		PdfViewerActivity viewer = openBook(0);
		// The issue PDF has four pages, so valid page numbers here are 0 to 3.
		assertEquals(4, PageManager.getPageCount());
		RectF rc = PageManager.getCurrentPage().getBounds();
		// 쪽 자리 (가장자리 검은 바탕은 빼고) 에 PDF 의 글자가 그려졌다
		Bitmap bmp = Bitmap.createBitmap(draw(viewer), (int) rc.left + 2, (int) rc.top + 2, (int) rc.width() - 4, (int) rc.height() - 4);
		// A pixel whose blue value is 0 to 99 counts as dark, and more than 100 of them inside the
		// page show that the PDF's text was drawn.
		assertTrue(count(bmp, 0, 99) > 100);
		View decor = viewer.getWindow().getDecorView();
		// Swiping leftwards from x 280 to x 80 moves forward one page, from page 0 to page 1.
		swipe(decor, 280, 80);
		assertEquals(1, PageManager.getCurrentPageNo());
		viewer.findViewById(R.id.btnNext).performClick();
		assertEquals(2, PageManager.getCurrentPageNo());
		viewer.findViewById(R.id.btnPrev).performClick();
		assertEquals(1, PageManager.getCurrentPageNo());
		// The flipper's current DocumentView must show the same page that PageManager reports.
		DocumentView view = viewer.flipper.getCurrentViewObject();
		assertEquals(1, view.pageNo);
		// A double tap toggles between ZOOM_LEVEL_1 and ZOOM_LEVEL_3: the first one zooms in and
		// the second one returns.
		doubleTap(decor, 160, 300);
		assertEquals(C.ZOOM_LEVEL_3, view.getZoom(), 0.01f);
		doubleTap(decor, 160, 300);
		assertEquals(C.ZOOM_LEVEL_1, view.getZoom(), 0.01f);
		// The fingers spread from 60 px to 150 px apart, a ratio of 150 / 60 = 2.5, which is the
		// zoom expected within 0.2.
		pinch(decor, 160, 300, 60, 150);
		assertEquals(2.5f, view.getZoom(), 0.2f);
		viewer.findViewById(R.id.btnPdfMainClose).performClick();
		driver.waitFor(MainActivity.class, 3000);
		viewer = openBook(0);
		// After zooming, closing and reopening, the viewer comes back on page 1, the page read
		// last, in both PageManager and the shown view.
		assertEquals(1, PageManager.getCurrentPageNo());
		assertEquals(1, viewer.flipper.getCurrentViewObject().pageNo);
	}

	// 태블릿 가로: 두 쪽 보기(표지 한 쪽, 다음부터 두 쪽씩)로 바꾸고 넘기기, 닫았다 열어도 두 쪽 보기와 읽던 쪽
	@Test
	@Config(qualifiers = "xlarge-land")
	public void tabletDoublePage() throws Exception {
		download("tz1112k");
		PdfViewerActivity viewer = openBook(0);
		View btnMode = viewer.findViewById(R.id.btnPageMode);
		// The page-mode button is visible under the xlarge-land qualifier.
		assertEquals(View.VISIBLE, btnMode.getVisibility());
		btnMode.performClick();
		driver.run(1500);
		assertEquals(1, PageManager.pageMode);
		// pageMode 1 is the two-page mode, and the first view still holds a single page, the
		// cover.
		assertEquals(1, viewer.flipper.getCurrentViewObject().pages.size());
		viewer.findViewById(R.id.btnNext).performClick();
		// draw() waits for the current page's bitmap, so the new view has settled before its pages
		// are read; a two-page view reports its first page, 1, as the current page.
		draw(viewer);
		assertEquals(1, PageManager.getCurrentPageNo());
		assertEquals(2, viewer.flipper.getCurrentViewObject().pages.size());
		// Swiping from x 800 to x 300 advances one whole two-page view, from pages 1 and 2 to page
		// 3.
		swipe(viewer.getWindow().getDecorView(), 800, 300);
		assertEquals(3, PageManager.getCurrentPageNo());
		viewer.findViewById(R.id.btnPdfMainClose).performClick();
		driver.waitFor(MainActivity.class, 3000);
		viewer = openBook(0);
		// Both the page mode and the page read last survive closing and reopening.
		assertEquals(1, PageManager.pageMode);
		assertEquals(3, PageManager.getCurrentPageNo());
	}

	// 썸네일 줄은 쪽마다 캐시 그림을 보이고 누르면 그 쪽으로, 목차는 PDF 아웃라인을 보이고 누르면 그 쪽으로
	@Test
	public void thumbnailsAndContents() throws Exception {
		download("tz1112k");
		PdfViewerActivity viewer = openBook(0);
		viewer.findViewById(R.id.btnThumbnail).performClick();
		driver.run(500);
		LinearLayout strip = viewer.findViewById(R.id.layoutThumbnail);
		// Waits up to 40 × 100 ms for the last of the four thumbnails, index 3, to get its image.
		for (int i = 0; i < 40 && thumb(strip, 3).getDrawable() == null; i++) driver.run(100);
		assertTrue(((SlidingDrawer) viewer.findViewById(R.id.drawerThumbnail)).isOpened());
		assertEquals(4, strip.getChildCount());
		for (int i = 0; i < 4; i++) {
			// Each page's cache file holds the rendered page with more than 300 dark pixels, while
			// each thumbnail bitmap shown has more than half of its pixels with blue 240 to 255.
			assertTrue(count(BitmapFactory.decodeFile(FileUtil.getCacheFilePath(i)), 0, 99) > 300);
			Bitmap bmp = ((BitmapDrawable) thumb(strip, i).getDrawable()).getBitmap();
			assertTrue(count(bmp, 240, 255) > bmp.getWidth() * bmp.getHeight() / 2);
		}
		// Thumbnail index 2 moves to page 2, and the toast names it one-based, as page 3.
		thumb(strip, 2).performClick();
		driver.run(500);
		assertEquals(2, PageManager.getCurrentPageNo());
		assertEquals("이동: 3 페이지", ShadowToast.getTextOfLatestToast());
		// API 21 이상에서는 첫 커밋이 목차 버튼을 숨긴다: 그 버튼이 하는 일을 부른다
		viewer.findViewById(R.id.btnIndex).performClick();
		driver.run(500);
		ListView list = viewer.findViewById(R.id.listIndex);
		assertTrue(((SlidingDrawer) viewer.findViewById(R.id.drawerIndex)).isOpened());
		// The contents list has four entries taken from the PDF outline.
		assertEquals(4, list.getCount());
		// Builds row 1 straight from the adapter to read its labels and click it; its label says 2
		// Page, and the click leads to zero-based page 1.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("특집: 겨울 코트", ((TextView) row.findViewById(R.id.txtPdfIndexTitle)).getText().toString());
		assertEquals("2 Page", ((TextView) row.findViewById(R.id.txtPdfIndexPage)).getText().toString());
		list.performItemClick(row, 1, 1);
		driver.run(500);
		assertEquals(1, PageManager.getCurrentPageNo());
	}

	// 책갈피: 지금 쪽에 표시(제목줄 단추, 썸네일 배지), BOOKMARK 행, 한 번 더 누르면 지운다, 내 서재 책갈피 목록에서 그 쪽으로 열린다
	@Test
	public void bookmarkCurrentPage() throws Exception {
		download("tz1112k");
		PdfViewerActivity viewer = openBook(0);
		// Two Next clicks from page 0 reach page 2, which gets the bookmark.
		viewer.findViewById(R.id.btnNext).performClick();
		viewer.findViewById(R.id.btnNext).performClick();
		View btnBookmark = viewer.findViewById(R.id.btnBookmark);
		btnBookmark.performClick();
		driver.run(700);
		// The button's state shows in the resource its background drawable was created from.
		assertEquals(R.drawable.viewer_bookmark_on, shadowOf(btnBookmark.getBackground()).getCreatedFromResId());
		// Keeps the corner colour of the on state to compare with the off state below.
		int iOn = corner(btnBookmark);
		// Thumbnail child 2, the same page, shows its bookmark badge.
		assertEquals(View.VISIBLE, ((LinearLayout) viewer.findViewById(R.id.layoutThumbnail)).getChildAt(2).findViewById(R.id.imgBookMarkRight).getVisibility());
		// Exactly one BOOKMARK row exists, for page 2.
		assertEquals("[2]", bookmarkRows().toString());
		btnBookmark.performClick();
		assertEquals(R.drawable.viewer_bookmark_off, shadowOf(btnBookmark.getBackground()).getCreatedFromResId());
		// 단추는 글로 제 일을 말하고, 켬과 끔은 서로 다른 불투명한 색이다
		assertEquals("책갈피", ((TextView) btnBookmark).getText().toString());
		assertEquals(0xff, Color.alpha(iOn));
		assertEquals(0xff, Color.alpha(corner(btnBookmark)));
		assertNotEquals(iOn, corner(btnBookmark));
		assertEquals("[]", bookmarkRows().toString());
		// Bookmarks page 2 again and then moves to page 1 before closing, so the reopen below can
		// land on page 2 only through the bookmark and not as the page read last.
		btnBookmark.performClick();
		viewer.findViewById(R.id.btnPrev).performClick();
		viewer.findViewById(R.id.btnPdfMainClose).performClick();
		driver.waitFor(MainActivity.class, 3000);
		// The bookmarks tab (iType 1) lists one entry, which openBook(1) then opens.
		assertEquals(1, library(1).getCount());
		viewer = openBook(1);
		assertEquals(2, PageManager.getCurrentPageNo());
		assertTrue(PageManager.getPage(2).bBookMark);
	}

	// 지금 쪽 공유: 메일에 쪽 그림을 붙이고, 페이스북, 트위터, 카카오 화면에 글과 쪽 그림
	@Test
	public void shareCurrentPage() throws Exception {
		download("tz1112k");
		PdfViewerActivity viewer = openBook(0);
		// Moves to page 1, which the share texts name one-based as page 2.
		viewer.findViewById(R.id.btnNext).performClick();
		Activity share = share(viewer);
		share.findViewById(R.id.btnPdfMenuShare_Email).performClick();
		driver.run(300);
		// The mail intent is the last Intent recorded in driver.arrOutside.
		Intent mail = driver.arrOutside.get(driver.arrOutside.size() - 1);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
		assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).contains("[탭진 스타일 - 2025년 12월호,2page]"));
		ArrayList<Uri> arrUri = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		// The mail carries exactly one attachment, and it decodes to a rendered page with more
		// than 300 dark pixels.
		assertEquals(1, arrUri.size());
		assertTrue(count(BitmapFactory.decodeFile(arrUri.get(0).getPath()), 0, 99) > 300);
		// The share menu is opened again for each of the three SNS screens, because each screen is
		// left with the back key and control returns to the viewer.
		for (Class<? extends Activity> cls : new Class[] {FacebookConnActivity.class, TwitterConActivity.class, KakaoConnActivity.class}) {
			share = share(viewer);
			// Picks the share button that matches the screen class expected in this round.
			share.findViewById(cls == FacebookConnActivity.class ? R.id.btnPdfMenuShare_FaceBook
					: cls == TwitterConActivity.class ? R.id.btnPdfMenuShare_Twitter : R.id.btnPdfMenuShare_Kakao).performClick();
			Activity sns = driver.waitFor(cls, 3000);
			// Each SNS screen starts its text with the same title-and-page tag as the mail
			// subject.
			assertTrue(((TextView) sns.findViewById(R.id.editShareText)).getText().toString().startsWith("[탭진 스타일 - 2025년 12월호,2page]"));
			ImageView img = (ImageView) ((LinearLayout) sns.findViewById(R.id.layoutShareImages)).getChildAt(0);
			// The first image in layoutShareImages holds the rendered page.
			assertTrue(count(((BitmapDrawable) img.getDrawable()).getBitmap(), 0, 99) > 300);
			sns.onBackPressed();
			driver.waitFor(PdfViewerActivity.class, 3000);
		}
	}

	// 스마트 오브젝트: 쪽 링크, 첨부 그림 갤러리와 첨부 파일 풀기/등록, 동영상(팝업, 전체 화면), 텍스트 태그, 웹 링크
	@Test
	public void smartObjects() throws Exception {
		download("tz1112k");
		PdfViewerActivity viewer = openBook(0);
		// On page 0 the first smart object is a LinkButton, and clicking it jumps to page 3.
		LinkButton link = (LinkButton) objects(viewer).get(0);
		link.performClick();
		driver.run(500);
		assertEquals(3, PageManager.getCurrentPageNo());
		// On page 3 the first object opens the GalleryView, which shows two images.
		objects(viewer).get(0).performClick();
		GalleryView gallery = driver.waitFor(GalleryView.class, 3000);
		driver.run(500);
		assertTrue(driver.screenText().contains("스타일 갤러리"));
		ViewGroup flipper = gallery.findViewById(R.id.viewFlipper);
		assertEquals(2, flipper.getChildCount());
		for (int i = 0; i < 2; i++) assertTrue(((ImageView) flipper.getChildAt(i)).getDrawable() != null);
		gallery.onBackPressed();
		driver.waitFor(PdfViewerActivity.class, 3000);
		// After the gallery, an attachment image exists under getEmbededPath and the database
		// lists two embedded files for the book.
		assertTrue(new File(FileUtil.getEmbededPath() + "b1112_g1.png").exists());
		TapzinDB db = UiHelper.getDB();
		db.open();
		Cursor cur = db.selectEmbededFile("b1112");
		assertEquals(2, cur.getCount());
		cur.close();
		db.close();
		// Page 2 holds two video objects: index 0 opens the popup player and index 1 the
		// full-screen player.
		viewer.findViewById(R.id.btnPrev).performClick();
		for (int i = 0; i < 2; i++) {
			Class<? extends Activity> cls = i == 0 ? PDFVideoPopupActivity.class : PDFVideoViewActivity.class;
			objects(viewer).get(i).performClick();
			Activity video = driver.waitFor(cls, 3000);
			ShadowVideoView shadow = shadowOf((VideoView) video.findViewById(R.id.video_view));
			// Both players get the same video URI and are in the started state.
			assertEquals("http://api.service.example/files/video/b1112.wav", shadow.getVideoURIString());
			assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
			// Calling the completion listener by hand ends playback, and the viewer must then come
			// back to the top.
			shadow.getOnCompletionListener().onCompletion(null);
			driver.waitFor(PdfViewerActivity.class, 3000);
		}
		// Page 1 holds a URI link as object 0 and a text smart tag as object 1.
		viewer.findViewById(R.id.btnPrev).performClick();
		ArrayList<AnnotView> arrObject = objects(viewer);
		assertEquals(C.ANNOT_URI_LINK, arrObject.get(0).annot.type);
		assertEquals(C.SMART_TAG_TEXT, ((SmartTagInfo) arrObject.get(1).annot.value).type);
		arrObject.get(1).performClick();
		driver.waitFor(SmartTagText.class, 3000);
		assertTrue(driver.screenText().contains("탭진 스타일 2025년 12월호\n특집: 겨울 코트"));
		driver.top().findViewById(R.id.full_text_close_btn).performClick();
		driver.waitFor(PdfViewerActivity.class, 3000);
		// 웹 링크는 ACTION_VIEW: 이 주소(www.mag.example/app)는 앱의 딥 링크라 그 매거진 화면이 열린다
		arrObject.get(0).performClick();
		Activity book = driver.waitFor(BookListActivity.class, 10000);
		// The deep link opens the magazine screen with the same magazine id the book was stored
		// under.
		assertEquals("m0101", book.getIntent().getStringExtra("KEY.MGZID"));
	}

	// 열쇠가 맞지 않는 PDF: 열 수 없다고 알리고, 확인을 누르면 뷰어를 닫는다
	@Test
	public void wrongKeyCannotOpen() throws Exception {
		// The BOOKCASE row gets a key that does not match the PDF.
		download("wrongkey");
		open(0);
		PdfViewerActivity viewer = driver.waitFor(PdfViewerActivity.class, 5000);
		// Looks through every shown dialog for the open-failure message and presses its positive
		// button; if none matches, nothing is pressed.
		for (Dialog dlg : ShadowDialog.getShownDialogs()) {
			if (dlg.isShowing() && viewer.getString(R.string.MSG_NOT_OPEN).equals(String.valueOf(shadowOf((AlertDialog) dlg).getMessage())))
				((AlertDialog) dlg).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		}
		driver.waitFor(MainActivity.class, 3000);
	}

	/** 런처로 앱을 열고, 서버의 b1112 호 PDF 를 내려받아 다운로드 완료 때처럼 BOOKCASE 에 적는다 (sKey: 0501 이 주는 RES_K) */
	private void download(String sKey) throws Exception {
		// Each call builds a new AppDriver and then launches the app through it.
		driver = new AppDriver();
		// Switches the server's notice off before the app starts.
		TapzinServer.notice(false);
		driver.launch();
		main = driver.waitFor(MainActivity.class, 20000);
		// The PDF goes into the book folder for magazine m0101 and book b1112, the same ids the
		// BOOKCASE row uses.
		String sPath = FileUtil.getBookPath("m0101", "b1112") + "b1112.pdf";
		// try-with-resources closes both streams even when the copy fails.
		try (InputStream in = new URL("http://api.service.example/files/pdf/b1112.pdf").openStream(); FileOutputStream out = new FileOutputStream(sPath)) {
			in.transferTo(out);
		}
		TapzinDB db = UiHelper.getDB();
		db.open();
		// The row is dated today and owned by UiHelper.sEmail, with sKey in its key column;
		// bookmarkRows() later selects by that same email.
		db.insert("m0101", "탭진 스타일", "2025년 12월호", "b1112", "202512", TOSData.getToday(), sPath, "", UiHelper.sEmail, sKey, "");
		db.close();
		// Reloads the book case after the insert.
		TOSData.loadBookCase();
	}

	/** 메뉴의 내 서재, 그 iType 탭 (0: 내 책, 1: 책갈피) 의 목록 */
	private AdapterView<?> library(int iType) {
		((ListView) main.findViewById(R.id.listMenu)).performItemClick(null, 4, 4);
		driver.run(300);
		((ViewGroup) ((ViewGroup) main.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(iType).performClick();
		driver.run(300);
		// Returns the listMagazine of the DepositFragment whose DEPOSIT_TYPE equals iType, and
		// fails the test if there is none.
		for (Fragment f : main.getFragmentManager().getFragments()) {
			if (f instanceof DepositFragment && f.getArguments().getInt("DEPOSIT_TYPE") == iType) return f.getView().findViewById(R.id.listMagazine);
		}
		throw new AssertionError("no DepositFragment " + iType);
	}

	/** 목록의 첫 호를 누르고, 로그인 권유에는 "다음에 하기" */
	private void open(int iType) {
		// Clicks position 0, the first issue in the tab.
		library(iType).performItemClick(null, 0, 0);
		driver.run(300);
		// The login suggestion is the latest alert after the click, answered through its positive
		// button.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** 연 뷰어: 지금 쪽이 디코딩되고 그려질 때까지 */
	private PdfViewerActivity openBook(int iType) {
		open(iType);
		PdfViewerActivity viewer = driver.waitFor(PdfViewerActivity.class, 5000);
		draw(viewer);
		return viewer;
	}

	/** 지금 화면의 DocumentView 를 그린다 (Robolectric 은 스스로 그리지 않는다): 쪽 비트맵을 기다리고, 그린 뒤 스마트 오브젝트가 생길 때까지 */
	private Bitmap draw(PdfViewerActivity viewer) {
		driver.run(300);
		// Waits up to 100 × 100 ms for the current page's cache bitmap, so the hand-made draw
		// below shows the rendered page.
		for (int i = 0; i < 100 && PageManager.getCurrentPage().nodes.cache.getBitmap() == null; i++) driver.run(100);
		DocumentView view = viewer.flipper.getCurrentViewObject();
		Bitmap bmp = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bmp));
		driver.run(1300);
		return bmp;
	}

	/**
	 * arrChildLeft is read only after draw(), because the smart objects appear after the page is
	 * drawn.
	 */
	private ArrayList<AnnotView> objects(PdfViewerActivity viewer) {
		draw(viewer);
		return viewer.flipper.getCurrentViewObject().arrChildLeft;
	}

	private Activity share(PdfViewerActivity viewer) {
		// The option button opens the PdfViewerMenuShare screen.
		viewer.findViewById(R.id.btnOption).performClick();
		Activity share = driver.waitFor(PdfViewerMenuShare.class, 3000);
		driver.run(300);
		return share;
	}

	private static ImageView thumb(LinearLayout strip, int i) {
		return strip.getChildAt(i).findViewById(R.id.imgThumbnailRight);
	}

	/** 이 책의 BOOKMARK 행들의 쪽 */
	private static ArrayList<Integer> bookmarkRows() {
		ArrayList<Integer> arrPage = new ArrayList<>();
		TapzinDB db = UiHelper.getDB();
		db.open();
		// Selects this book's BOOKMARK rows for UiHelper.sEmail, the owner download() wrote, and
		// collects column 12 of each row.
		Cursor cur = db.select("BOOKMARK", "b1112", UiHelper.sEmail);
		while (cur.moveToNext()) arrPage.add(cur.getInt(12));
		cur.close();
		db.close();
		return arrPage;
	}

	/** 그린 단추의 모서리 색 (글자는 가운데에 있다) */
	private static int corner(View view) {
		Bitmap bmp = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bmp));
		return bmp.getPixel(1, 1);
	}

	/** 파랑 값이 iMin~iMax 인 점의 수 (0~99: 글자처럼 어두운 점, 240~255: 흰 종이) */
	private static int count(Bitmap bmp, int iMin, int iMax) {
		int iCnt = 0;
		for (int y = 0; y < bmp.getHeight(); y++) {
			for (int x = 0; x < bmp.getWidth(); x++) {
				// The low byte of an ARGB pixel is its blue value: 0xFF204060 gives 0x60, which is
				// 96 and counts as dark.
				int b = bmp.getPixel(x, y) & 0xff;
				if (b >= iMin && b <= iMax) iCnt++;
			}
		}
		return iCnt;
	}

	private void swipe(View v, float x0, float x1) {
		long t = SystemClock.uptimeMillis();
		touch(v, t, 0, MotionEvent.ACTION_DOWN, x0, 300);
		// Five moves evenly spaced in x and 10 ms apart: from 280 to 80 they fall at 240, 200,
		// 160, 120 and 80, all at y 300.
		for (int i = 1; i <= 5; i++) touch(v, t, i * 10, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 5, 300);
		touch(v, t, 60, MotionEvent.ACTION_UP, x1, 300);
		// Gives the page change time to finish before the caller asserts.
		driver.run(800);
	}

	private void doubleTap(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		touch(v, t, 0, MotionEvent.ACTION_DOWN, x, y);
		touch(v, t, 50, MotionEvent.ACTION_UP, x, y);
		// The second tap starts 150 ms after the first, with each tap held for 50 ms, so the pair
		// is read as a double tap.
		touch(v, t + 150, 0, MotionEvent.ACTION_DOWN, x, y);
		touch(v, t + 150, 50, MotionEvent.ACTION_UP, x, y);
		driver.run(1000);
	}

	/** 두 손가락을 (x, y) 양옆으로 d0 에서 d1 간격까지 벌린다 */
	private void pinch(View v, float x, float y, float d0, float d1) {
		long t = SystemClock.uptimeMillis();
		touch(v, t, 0, MotionEvent.ACTION_DOWN, x - d0 / 2, y);
		// The second finger goes down as ACTION_POINTER_DOWN with pointer index 1 shifted into the
		// action, and the event carries both fingers.
		touch(v, t, 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x - d0 / 2, y, x + d0 / 2, y);
		for (int i = 1; i <= 5; i++) {
			// The gap grows linearly in five steps: from 60 to 150 it is 78, 96, 114, 132 and 150.
			float d = d0 + (d1 - d0) * i / 5;
			touch(v, t, 10 + i * 10, MotionEvent.ACTION_MOVE, x - d / 2, y, x + d / 2, y);
		}
		// The second finger lifts first, then the first finger ends the gesture alone.
		touch(v, t, 70, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x - d1 / 2, y, x + d1 / 2, y);
		touch(v, t, 80, MotionEvent.ACTION_UP, x - d1 / 2, y);
		driver.run(500);
	}

	/** xy: 손가락마다 x, y */
	private static void touch(View v, long tDown, long dt, int action, float... xy) {
		// Each pointer takes two values, so an odd trailing value is ignored.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] arrProp = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] arrCoord = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			arrProp[i] = new MotionEvent.PointerProperties();
			arrProp[i].id = i;
			arrProp[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			arrCoord[i] = new MotionEvent.PointerCoords();
			arrCoord[i].x = xy[i * 2];
			arrCoord[i].y = xy[i * 2 + 1];
			arrCoord[i].pressure = 1;
			arrCoord[i].size = 1;
		}
		// The trailing arguments set meta state, button state, x and y precision, device id, edge
		// flags, source and flags; the event time is tDown plus dt.
		MotionEvent ev = MotionEvent.obtain(tDown, tDown + dt, action, n, arrProp, arrCoord, 0, 0, 1, 1, 0, 0, 0, 0);
		v.dispatchTouchEvent(ev);
		// The event goes back to the pool after dispatch and must not be used again.
		ev.recycle();
	}
}
