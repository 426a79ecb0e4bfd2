/*
 * Robolectric tests for the library drawer item, whose grids are read by fragment position: 0
 * lists books on the device, 1 lists bookmarks and 2 lists the server's download list. start
 * launches the app, can log in, and gets issues in outside the UI: it fetches files from the stub
 * server, writes the BOOKCASE row, reloads TOSData and reports completion, as the app would. The
 * helpers find grid cells by exact text and press edit, delete and dialog buttons through the view
 * tree. Checks cover the grid text, the BOOKCASE and BOOKMARK row counts, files on disk and
 * SharedPreferences. tearDown removes all three issue folders and resets the static sort type.
 */
package com.solletia.tapzinp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;

import com.solletia.common.PageManager;
import com.solletia.common.PdfViewerActivity;
import com.solletia.common.UiHelper;
import com.solletia.data.TOSData;
import com.solletia.data.TapzinDB;
import com.solletia.menu.LoginActivity;
import com.solletia.menu.LoginIntroActivity;
import com.solletia.utils.FileUtil;

import stub.server.TapzinServer;

// 보관함: 내 책, 북마크, 다운로드 목록
@RunWith(RobolectricTestRunner.class)
public class LibraryJobsTest {
	// 받은 호: M_ID,잡지명,B_ID,호,PU_YM,받은 때
	static final String B1112 = "m0101,탭진 스타일,b1112,2025년 12월호,202512,20251210090000";
	/**
	 * The last field sets the default order: with "DOW" sorting, B1201 (10:00) lists before B1112
	 * (09:00) and B1401 (08:00), whatever order they were downloaded in.
	 */
	static final String B1201 = "m0102,리빙 라이프,b1201,2025년 가을호,202509,20251210100000";
	static final String B1401 = "m0104,시티 워커,b1401,창간호,202511,20251210080000";

	/**
	 * Both are set by start; main keeps the first MainActivity, and every fragment helper reads
	 * from it.
	 */
	private AppDriver driver;
	private MainActivity main;

	/** 런처로 시작해 (bLogin 이면 로그인하고) 호들을 받아 두고 서랍의 보관함을 연다 */
	private void start(boolean bLogin, String... arrDown) throws Exception {
		driver = new AppDriver();
		// The stub server's notice switch is set before launch, so it already holds for the app's
		// first requests.
		TapzinServer.notice(false);
		driver.launch();
		main = driver.waitFor(MainActivity.class, 20000);
		if (bLogin) {
			main.findViewById(R.id.btnLogin).performClick();
			LoginActivity login = driver.waitFor(LoginActivity.class, 3000);
			((EditText) login.findViewById(R.id.editEmail)).setText("reader@tapzin.example");
			((EditText) login.findViewById(R.id.editPasswd)).setText("tapzin1");
			login.findViewById(R.id.btnLogin).performClick();
			// Login returns to MainActivity, but main keeps the reference captured before login.
			driver.waitFor(MainActivity.class, 10000);
		}
		// Each constant is split into the six fields that download indexes. After login the rows
		// carry the logged-in UiHelper.sEmail.
		for (String s : arrDown) download(s.split(","));
		((ListView) main.findViewById(R.id.listMenu)).performItemClick(null, 4, 4);
		driver.run(300);
	}

	/** 서버에서 호(PDF, 표지)를 받아 앱의 completeDownload 처럼 BOOKCASE 행을 쓰고 0502 를 보낸다 */
	private void download(String[] v) throws Exception {
		// 0501 answers with RES (the PDF URL), RES_K (the PDF key the viewer gets as PDFKEY) and
		// DKEY (sent back with 0502).
		JSONObject res = tos("0501", new JSONObject().put("M_ID", v[0]).put("B_ID", v[2]));
		// The PDF goes into the issue's book folder, named after the last part of its URL, e.g.
		// b1401.pdf.
		String sPath = FileUtil.getBookPath(v[0], v[2]), sPdf = sPath + FileUtil.getFileNameFromURL(res.getString("RES"));
		String sCoverUrl = "http://api.service.example/files/cover/" + v[2] + "_s.jpg", sCover = sPath + FileUtil.getFileNameFromURL(sCoverUrl);
		// The PDF and the small cover are each fetched straight from the stub server, and any
		// leftover file is replaced.
		for (String[] f : new String[][] {{res.getString("RES"), sPdf}, {sCoverUrl, sCover}}) {
			try (InputStream in = new URL(f[0]).openStream()) {
				Files.copy(in, Paths.get(f[1]), StandardCopyOption.REPLACE_EXISTING);
			}
		}
		TapzinDB db = UiHelper.getDB();
		db.open();
		db.insert(v[0], v[1], v[3], v[2], v[4], v[5], sPdf, sCover, UiHelper.sEmail, res.getString("RES_K"), "");
		db.close();
		// Reloads the cached bookcase so the library lists the row inserted directly above.
		TOSData.loadBookCase();
		// Each call here adds one 0502, so downloading two issues through this helper and one in
		// the app gives the count of 3 checked later.
		tos("0502", new JSONObject().put("M_ID", v[0]).put("B_ID", v[2]).put("DKEY", res.getString("DKEY")));
	}

	/** 앱의 세션으로 TOS 명령을 보낸다 */
	private JSONObject tos(String sTos, JSONObject in) throws Exception {
		// Posts a form body "JSN=<json>", names the command in X-TOS and sends the app's session
		// cookie so the server treats it as the app's user.
		HttpURLConnection conn = (HttpURLConnection) new URL("http://api.service.example/app").openConnection();
		conn.setDoOutput(true);
		conn.setRequestProperty("X-TOS", sTos);
		conn.setRequestProperty("Cookie", UiHelper.sSessionId);
		try (OutputStream out = conn.getOutputStream()) {
			out.write(("JSN=" + in).getBytes(StandardCharsets.UTF_8));
		}
		// The stub reports success in the X-STATUS header, not the HTTP code; a failure message
		// names the command.
		assertEquals(sTos, "200", conn.getHeaderField("X-STATUS"));
		try (InputStream body = conn.getInputStream()) {
			return new JSONObject(new String(body.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/**
	 * Removes the folders of all three issues whatever the test downloaded, and resets the static
	 * sortType, which the sort buttons change and which would otherwise carry into the next test.
	 */
	@After
	public void tearDown() {
		// 받은 PDF 는 다음 시험까지 남는 외부 저장소에 있다
		for (String s : new String[] {B1112, B1201, B1401}) FileUtil.deleteMagazine(s.split(",")[0], s.split(",")[2]);
		TOSData.sortType = "DOW";
	}

	private Fragment frag(int i) {
		return main.getFragmentManager().getFragments().get(i);
	}

	private GridView grid(int i) {
		return frag(i).getView().findViewById(R.id.listMagazine);
	}

	/** 그리드에 보이는 글 (잡지명 | 호 | ...) */
	private String items(int i) {
		StringBuilder sb = new StringBuilder();
		AppDriver.texts(grid(i), sb);
		return sb.toString();
	}

	/** 글 sText 를 가진 칸 */
	private View cell(int i, String sText) {
		// Only the grid's current child views are searched; the first cell whose subtree holds a
		// TextView with exactly sText is returned, otherwise the failure shows the grid's text.
		for (int k = 0; k < grid(i).getChildCount(); k++) if (find(grid(i).getChildAt(k), TextView.class, sText) != null) return grid(i).getChildAt(k);
		throw new AssertionError(sText + " not in " + items(i));
	}

	private void click(int i, int id) {
		frag(i).getView().findViewById(id).performClick();
		driver.run(100);
	}

	private void tab(int i) {
		((ViewGroup) ((ViewGroup) main.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(i).performClick();
		driver.run(300);
	}

	private void until(BooleanSupplier b, String sWhat) {
		// Polls every 50 ms of driven time for up to 10 s, then asserts, so a timeout fails with
		// sWhat.
		for (int t = 0; t < 10000 && !b.getAsBoolean(); t += 50) driver.run(50);
		assertTrue(sWhat, b.getAsBoolean());
	}

	/** 떠 있는 대화상자의 단추를 누른다 */
	private void tap(int idLabel) {
		// Finds the button in the latest dialog whose text equals the string resource idLabel.
		View v = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), Button.class, main.getString(idLabel));
		assertNotNull(main.getString(idLabel), v);
		v.performClick();
		driver.run(100);
	}

	/**
	 * Depth-first search; cls must be TextView or a subclass such as Button, because a match is
	 * cast to TextView.
	 */
	static View find(View v, Class<?> cls, String sText) {
		if (cls.isInstance(v) && ((TextView) v).getText().toString().equals(sText)) return v;
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
			View r = find(((ViewGroup) v).getChildAt(i), cls, sText);
			if (r != null) return r;
		}
		return null;
	}

	private int rows(String sTable) {
		TapzinDB db = UiHelper.getDB();
		db.open();
		// Counts every row selectAll returns; the finally block closes the DB even when the query
		// throws.
		try (Cursor cur = db.selectAll(sTable, "")) {
			return cur.getCount();
		} finally {
			db.close();
		}
	}

	/** 편집 모드에서 sText 칸을 골라 지운다 */
	private void delete(int i, String sText) {
		// Edit mode, check the one cell, press delete, then confirm with the dialog's delete
		// button.
		click(i, R.id.btnEdit);
		cell(i, sText).findViewById(R.id.btnCheck).performClick();
		click(i, R.id.btnDelete);
		tap(R.string.LABEL_DELETE);
	}

	/** 내 책의 칸을 눌러 뷰어를 열고, 뷰어가 하듯 iPage 를 북마크하고 닫는다 */
	private PdfViewerActivity openAndBookmark(String sHo, String sBookId, int iPage) {
		cell(0, sHo).findViewById(R.id.imgCover).performClick();
		PdfViewerActivity viewer = driver.waitFor(PdfViewerActivity.class, 5000);
		// Writes the bookmark directly, as the viewer would. The page is zero-based: iPage 2 is
		// listed as "3 Page" and reopens with INIT_PAGENO 2.
		TOSData.insertBookMark(sBookId, iPage);
		viewer.onBackPressed();
		driver.waitFor(MainActivity.class, 5000);
		return viewer;
	}

	// 받은 호가 표지·잡지명·호로 나오고, 세 가지로 정렬되고, 누르면 뷰어가 열리고, 편집에서 고른 호가 지워진다 (행, 파일, 북마크, 읽던 쪽)
	@Test
	public void myBooksListSortOpenDelete() throws Exception {
		// Downloaded in the order 1401, 1112, 1201, yet listed newest-received first.
		start(true, B1401, B1112, B1201);
		assertEquals("리빙 라이프 | 2025년 가을호 | 탭진 스타일 | 2025년 12월호 | 시티 워커 | 창간호 | ", items(0));
		until(() -> ((ImageView) grid(0).getChildAt(0).findViewById(R.id.imgCover)).getDrawable() != null, "cover");
		click(0, R.id.btnSort);
		click(0, R.id.btnSortPublish);
		// Publish order is by PU_YM descending: 202512, 202511, 202509.
		assertEquals("탭진 스타일 | 2025년 12월호 | 시티 워커 | 창간호 | 리빙 라이프 | 2025년 가을호 | ", items(0));
		click(0, R.id.btnSort);
		click(0, R.id.btnSortTitle);
		// Title order sorts the magazine names ascending.
		assertEquals("리빙 라이프 | 2025년 가을호 | 시티 워커 | 창간호 | 탭진 스타일 | 2025년 12월호 | ", items(0));

		PdfViewerActivity viewer = openAndBookmark("창간호", "b1401", 1);
		assertEquals("b1401", viewer.getIntent().getStringExtra("BOOKID"));
		assertEquals("b1401.pdf", viewer.getIntent().getStringExtra("PDFNAME"));
		assertEquals("tz1401k", viewer.getIntent().getStringExtra("PDFKEY"));
		SharedPreferences pref = main.getSharedPreferences("TAPZIN_PREF", 0);
		// Opening the viewer left a saved page entry under "<bookId>_PAGENO".
		assertTrue(pref.contains("b1401_PAGENO"));
		assertEquals(1, rows("BOOKMARK"));

		delete(0, "창간호");
		assertEquals("리빙 라이프 | 2025년 가을호 | 탭진 스타일 | 2025년 12월호 | ", items(0));
		// Deleting one issue takes BOOKCASE from 3 rows to 2 and also removes its bookmark, PDF
		// file and saved page entry.
		assertEquals(2, rows("BOOKCASE"));
		assertEquals(0, rows("BOOKMARK"));
		assertFalse(new File(FileUtil.getBookPath("m0104", "b1401") + "b1401.pdf").exists());
		assertFalse(pref.contains("b1401_PAGENO"));
	}

	// 뷰어에서 북마크한 쪽이 나오고, 누르면 그 쪽에서 뷰어가 열리고, 지우면 북마크만 없어진다
	@Test
	public void bookmarkOpensPageAndDeletes() throws Exception {
		start(true, B1401);
		openAndBookmark("창간호", "b1401", 2);
		tab(1);
		assertEquals("시티 워커 | 창간호 - 3 Page | ", items(1));
		cell(1, "창간호 - 3 Page").findViewById(R.id.imgCover).performClick();
		PdfViewerActivity viewer = driver.waitFor(PdfViewerActivity.class, 5000);
		assertEquals(2, viewer.getIntent().getIntExtra("INIT_PAGENO", -1));
		until(() -> PageManager.getCurrentPageNo() == 2, "page 2");
		viewer.onBackPressed();
		driver.waitFor(MainActivity.class, 5000);

		// Deleting a bookmark leaves the issue's BOOKCASE row in place.
		delete(1, "창간호 - 3 Page");
		assertEquals("", items(1));
		assertEquals(0, rows("BOOKMARK"));
		assertEquals(1, rows("BOOKCASE"));
	}

	// 서버가 가진 받은 호 목록(0402)이 ORD_TY 순으로 나오고, 내 책에서 지운 호를 여기서 다시 받는다
	@Test
	public void downlistSortedByServerAndDownloadsAgain() throws Exception {
		start(true, B1112, B1401);
		tab(2);
		until(() -> grid(2).getChildCount() == 2, "0402 list");
		assertEquals("시티 워커 | 창간호 | 탭진 스타일 | 2025년 12월호 | ", items(2));
		// The default sort asks the server for ORD_TY "DOW"; choosing publish sends "PUB", and the
		// list is reordered from the reply.
		assertEquals("JSN={\"ORD_TY\":\"DOW\"}", TapzinServer.lastRequest("0402"));
		click(2, R.id.btnSort);
		click(2, R.id.btnSortPublish);
		until(() -> items(2).startsWith("탭진"), "0402 PUB");
		assertEquals("탭진 스타일 | 2025년 12월호 | 시티 워커 | 창간호 | ", items(2));
		assertEquals("JSN={\"ORD_TY\":\"PUB\"}", TapzinServer.lastRequest("0402"));

		tab(0);
		// The download list still shows the issue after the local delete, now with its download
		// button visible.
		delete(0, "창간호");
		tab(2);
		until(() -> grid(2).getChildCount() == 2 && cell(2, "창간호").findViewById(R.id.btnDownload).isShown(), "download button");
		cell(2, "창간호").findViewById(R.id.btnDownload).performClick();
		driver.run(100);
		tap(R.string.LABEL_DOWNLOAD_PRS);	// 모바일 망: 대용량 다운로드 확인
		DownloadActivity down = driver.waitFor(DownloadActivity.class, 5000);
		until(() -> down.findViewById(R.id.btnView).isShown(), "download done");
		down.onBackPressed();
		driver.waitFor(MainActivity.class, 3000);
		assertEquals(2, rows("BOOKCASE"));
		assertTrue(TOSData.existMyDocument("m0104", "b1401"));
		until(() -> !cell(2, "창간호").findViewById(R.id.btnDownload).isShown(), "downloaded");
		// Two 0502 come from download() and one from the app's own download of b1401.
		assertEquals(3, TapzinServer.count("0502"));
	}

	// 로그아웃 상태: 빈 목록 편집, 고르지 않고 삭제, 열면 로그인 권유(→ LoginIntroActivity), 파일이 없어진 호; 다운로드 목록은 로그인으로
	@Test
	public void loggedOutAndErrorChecks() throws Exception {
		// No login and no issues yet, so edit on the empty grid only shows a toast.
		start(false);
		click(0, R.id.btnEdit);
		assertEquals(main.getString(R.string.MSG_EDIT_EMPTY), ShadowToast.getTextOfLatestToast());
		download(B1112.split(","));
		tab(1);
		tab(0);
		click(0, R.id.btnEdit);
		click(0, R.id.btnDelete);
		// Delete with no cell checked shows a toast and removes nothing.
		assertEquals(main.getString(R.string.MSG_DELETE_EMPTY), ShadowToast.getTextOfLatestToast());
		click(0, R.id.btnEdit);

		// While logged out, opening a book asks the user to log in; OK goes to LoginIntroActivity.
		cell(0, "2025년 12월호").findViewById(R.id.imgCover).performClick();
		driver.run(100);
		assertTrue(driver.screenText().contains(main.getString(R.string.MSG_LOGIN_WAIT)));
		tap(R.string.LABEL_LOGIN_OK);
		driver.waitFor(LoginIntroActivity.class, 3000).onBackPressed();
		driver.waitFor(MainActivity.class, 3000);

		// With the PDF removed, opening shows MSG_NOT_OPEN and the viewer is never started.
		new File(FileUtil.getBookPath("m0101", "b1112") + "b1112.pdf").delete();
		cell(0, "2025년 12월호").findViewById(R.id.imgCover).performClick();
		driver.run(100);
		assertTrue(driver.screenText().contains(main.getString(R.string.MSG_NOT_OPEN)));
		tap(R.string.LABEL_DLG_OK);
		assertFalse(driver.arrReached.contains("PdfViewerActivity"));

		tab(2);
		assertTrue(driver.screenText().contains(main.getString(R.string.MSG_DEPOSIT_LOGIN)));
		tap(R.string.LABEL_LOGIN_OK);
		driver.waitFor(LoginIntroActivity.class, 3000);
		// Logged out, the download tab asks for login and sends no 0402.
		assertEquals(0, TapzinServer.count("0402"));
	}
}
