/*
 * Robolectric tests for the magazine screen (BookListActivity), opened by a web deep link or from
 * the home screen, and for the screens reached from it: issue detail, preview, download, video ad
 * player, login and favourites. Each test drives the UI through AppDriver against the stub
 * TapzinServer. It then checks the screen text, the requests the server logged and counted, files
 * under the app's external folders and the intents that leave the app. tearDown deletes the whole
 * folder tree above the magazine path and resets the static sort type, because files and statics
 * outlive a test. The last test calls UiHelper.getDownButtonStatus directly and walks one book
 * folder through several disk states to get each download button code.
 */
package com.solletia.tapzinp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.VideoView;
import android.widget.ViewFlipper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Comparator;
import java.util.function.BooleanSupplier;

import com.solletia.common.PageManager;
import com.solletia.common.PdfViewerActivity;
import com.solletia.common.UiHelper;
import com.solletia.data.BookInfo;
import com.solletia.data.TOSData;
import com.solletia.menu.LoginActivity;
import com.solletia.menu.LoginIntroActivity;
import com.solletia.utils.FileUtil;
import com.solletia.video.VideoPlayerActivity;

import stub.server.TapzinServer;

// 매거진과 호: 매거진 화면, 호 상세와 미리보기, 다운로드와 이어받기, 유료 호, 즐겨찾기, 공유와 링크
@RunWith(RobolectricTestRunner.class)
public class MagazineJobsTest {
	/**
	 * Used both to log in and to ask the stub server whether a favourite is stored for this user.
	 */
	static final String EMAIL = "reader@tapzin.example";
	/**
	 * The source of b1112.pdf, fetched again in tests so the bytes written to disk can be
	 * compared.
	 */
	static final String PDF = "http://api.service.example/files/pdf/b1112.pdf";

	private AppDriver driver;

	@After
	public void tearDown() throws Exception {
		// 외부 저장소의 파일은 다음 시험까지 남는다
		File root = new File(FileUtil.getMagazinePath("")).getParentFile();
		// Paths are sorted in reverse so children come before their parents, since File.delete
		// cannot remove a folder that still has files.
		if (root.exists()) Files.walk(root.toPath()).sorted(Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
		TOSData.sortType = "DOW";
	}

	// 웹의 딥링크로 잡지 화면을 연다
	private BookListActivity open(String sQuery) {
		// A test that prepared files first has already created the driver, so it is reused here.
		if (driver == null) driver = new AppDriver();
		driver.start(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.mag.example/app/?" + sQuery)));
		BookListActivity a = driver.waitFor(BookListActivity.class, 20000);
		// The magazine screen is ready once it has sent 0404; the extra 500 ms lets the replies
		// render.
		until(() -> TapzinServer.count("0404") > 0, 5000);
		driver.run(500);
		return a;
	}

	private void until(BooleanSupplier cond, long ms) {
		// Polls every 100 ms of driven time up to ms, then asserts; the failure message is the
		// whole screen text.
		for (long t = 0; t < ms && !cond.getAsBoolean(); t += 100) driver.run(100);
		assertTrue(driver.screenText(), cond.getAsBoolean());
	}

	private void alert(int iWhich) {
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dlg.isShowing());
		// iWhich is a DialogInterface button constant such as BUTTON_POSITIVE.
		dlg.getButton(iWhich).performClick();
		driver.run(500);
	}

	private static byte[] fetch(String sUrl) throws Exception {
		try (InputStream in = new URL(sUrl).openStream()) {
			return in.readAllBytes();
		}
	}

	/**
	 * Every issue these tests touch belongs to magazine m0101.
	 */
	private static String bookPath(String sBookId) {
		return FileUtil.getBookPath("m0101", sBookId);
	}

	// 스크롤을 손으로 끝까지 내린다: 손을 뗀 뒤 바닥에 닿는다
	private static void scrollToEnd(ScrollView scroll) {
		scroll.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		// Jumping to the top first makes the last scrollTo a real change even when already at the
		// bottom, because View.scrollTo reports nothing when the position does not move.
		scroll.scrollTo(0, 0);
		scroll.scrollTo(0, scroll.getChildAt(0).getBottom());
	}

	@Test
	public void magazinePageWithLoadMore() {
		BookListActivity a = open("mi=m0101");
		String sText = driver.screenText();
		for (String s : new String[] {"탭진 스타일", "매달 만나는 패션 매거진", "새 시즌의 스타일과 트렌드를 한눈에", "2025년 12월호 | 다운로드", "특집: 겨울 코트", "리빙 라이프 | 시티 워커", "2025년 3월호"})
			assertTrue(s, sText.contains(s));
		assertFalse(sText.contains("2025년 2월호"));
		// The first page asks for 10 items (RC) on page 1 (CP).
		assertEquals("JSN={\"RC\":\"10\",\"M_ID\":\"m0101\",\"CP\":\"1\"}", TapzinServer.lastRequest("0403"));
		GridView grid = a.findViewById(R.id.listMagazine);
		assertEquals(9, grid.getAdapter().getCount());
		assertEquals(1, ((ViewGroup) a.findViewById(R.id.layoutBanner)).getChildCount());
		// 최신호 표지가 그려진다 (M_ID 가 숫자가 아니어도)
		until(() -> a.findViewById(R.id.imgCover).getBackground() instanceof BitmapDrawable, 3000);
		// 링크 버튼: 매거진의 링크들
		a.findViewById(R.id.btnLink).performClick();
		assertTrue(driver.screenText().contains("웹사이트 | 페이스북 | 앱"));
		// 더 보기: 다음 쪽을 한 번만 붙인다
		ScrollView scroll = a.findViewById(R.id.scrollMain);
		scrollToEnd(scroll);
		// Reaching the end loads page 2, which adds two issues: 9 become 11.
		until(() -> grid.getAdapter().getCount() == 11, 5000);
		assertTrue(TapzinServer.lastRequest("0403").contains("\"CP\":\"2\""));
		driver.run(500);
		scrollToEnd(scroll);
		driver.run(1000);
		// A second scroll to the end after the last page sends no more 0403, so the count stays at
		// 2.
		assertEquals(2, TapzinServer.count("0403"));
		assertEquals(11, grid.getAdapter().getCount());
		assertTrue(driver.screenText().contains("2025년 2월호 | 2025년 1월호"));
	}

	@Test
	public void issueDetailAndPreview() {
		BookListActivity a = open("mi=m0101");
		a.findViewById(R.id.imgCover).performClick();
		BookDetailActivity d = driver.waitFor(BookDetailActivity.class, 5000);
		// The detail screen sends its own 0404, so the count reaches 2.
		until(() -> TapzinServer.count("0404") >= 2, 5000);
		driver.run(500);
		assertTrue(driver.screenText().contains("2025년 12월호 | 다운로드 | 목차 | 표지\n특집: 겨울 코트"));
		ViewGroup previews = d.findViewById(R.id.layoutPreview);
		assertEquals(4, previews.getChildCount());
		// Preview index 2 opens the viewer on the third image: the text starts "3/4" and the
		// flipper shows child 2. The large image is cached as b1112_3_l.jpg.
		previews.getChildAt(2).findViewById(R.id.imgCover).performClick();
		PreviewActivity p = driver.waitFor(PreviewActivity.class, 3000);
		driver.run(1000);
		ViewFlipper flipper = p.findViewById(R.id.viewFlipper);
		assertTrue(driver.screenText().startsWith("3/4"));
		assertEquals(2, flipper.getDisplayedChild());
		assertNotNull(((ImageView) flipper.getCurrentView()).getDrawable());
		assertTrue(new File(FileUtil.getPreviewPath("m0101") + "b1112_3_l.jpg").exists());
	}

	@Test
	public void downloadFreeIssue() throws Exception {
		BookListActivity a = open("mi=m0101");
		// 모바일 망: 대용량 다운로드 동의
		a.findViewById(R.id.btnDownload).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.bmessageDialogYes).performClick();
		DownloadActivity d = driver.waitFor(DownloadActivity.class, 5000);
		assertTrue(driver.screenText().startsWith("탭진 스타일 2025년 12월호 | 이미지를 누르면 자세히 볼 수 있습니다."));
		String sPdf = bookPath("b1112") + "b1112.pdf";
		// Waits for the final PDF name; the test below shows a partial download kept under ".tmp".
		until(() -> new File(sPdf).exists(), 15000);
		driver.run(300);
		assertEquals(100, ((ProgressBar) d.findViewById(R.id.progress)).getProgress());
		assertNotNull(((ImageView) d.findViewById(R.id.imgView)).getDrawable());
		// An ad image is fetched into the ad folder during the download.
		assertTrue(new File(FileUtil.getAdPath() + "ad01.jpg").exists());
		assertTrue(TapzinServer.lastRequest("0501").contains("\"B_ID\":\"b1112\""));
		// 보기: 잡지 화면이 완료를 받아 책장에 넣고 0502 를 보내고, 뷰어가 첫 쪽을 연다
		d.findViewById(R.id.btnView).performClick();
		driver.waitFor(PdfViewerActivity.class, 3000);
		until(() -> PageManager.getPageCount() == 4 && PageManager.getPage(0).nodes.cache.getBitmap() != null, 5000);
		assertEquals(0, PageManager.getCurrentPageNo());
		// 0502 goes out only after View is pressed, once for b1112.
		until(() -> TapzinServer.statItems("0502").size() == 1, 3000);
		assertEquals("b1112", TapzinServer.statItems("0502").get(0));
		assertEquals(View.VISIBLE, a.findViewById(R.id.btnView).getVisibility());
		assertArrayEquals(fetch(PDF), Files.readAllBytes(Paths.get(sPdf)));
		Cursor cur = UiHelper.getDB().open().select("BOOKCASE", "b1112", "");
		assertTrue(cur.moveToFirst());
		// Column 5 of the BOOKCASE row holds the full PDF path.
		assertEquals(sPdf, cur.getString(5));
		cur.close();
	}

	@Test
	public void resumeFromTmpPart() throws Exception {
		// 반쯤 받다 끊긴 .tmp 가 남아 있다
		driver = new AppDriver();
		// Sets the app folder before bookPath is used, so the partial file is written where the
		// app looks for it.
		FileUtil.setAppFileDir(driver.app);
		byte[] pdf = fetch(PDF);
		String sPdf = bookPath("b1112") + "b1112.pdf";
		// Leaves exactly the first half of the PDF's bytes as the .tmp file.
		Files.write(Paths.get(sPdf + ".tmp"), Arrays.copyOf(pdf, pdf.length / 2));
		BookListActivity a = open("mi=m0101");
		// A .tmp file makes the latest issue's button read 이어받기.
		assertTrue(driver.screenText().contains("2025년 12월호 | 이어받기"));
		a.findViewById(R.id.btnDownloading).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.bmessageDialogYes).performClick();
		driver.waitFor(DownloadActivity.class, 5000);
		until(() -> new File(sPdf).exists(), 15000);
		// Range 로 나머지만 받아야 파일이 온전하다
		assertArrayEquals(pdf, Files.readAllBytes(Paths.get(sPdf)));
		// On completion the .tmp is gone and the full file holds the same bytes as the source.
		assertFalse(new File(sPdf + ".tmp").exists());
	}

	// 동영상 광고: 홈이 0001 VID_BNRS 의 클립을 광고 폴더에 미리 받고, 트래블 노트를 받는 동안 그 광고가 돈다.
	// 전체화면 버튼은 VideoPlayerActivity 로 그 자리부터 틀고, 닫으면 다운로드 화면이 돌려받은 자리부터 다시 튼다
	@Test
	public void videoAdFullScreenAndBack() throws Exception {
		driver = new AppDriver();
		TapzinServer.notice(false);
		driver.launch();
		MainActivity m = driver.waitFor(MainActivity.class, 20000);
		String sClip = FileUtil.getAdPath() + "ad02.wav";
		// Waits until the home screen has saved the clip and shown the category that holds the
		// travel note.
		until(() -> new File(sClip).exists() && driver.screenText().contains("겨울 특별판"), 10000);
		assertArrayEquals(fetch("http://api.service.example/files/video/ad02.wav"), Files.readAllBytes(Paths.get(sClip)));
		// Category row 1, magazine 1 opens the magazine whose latest issue is b1301, as the 0501
		// check confirms.
		ViewGroup row = (ViewGroup) ((ViewGroup) m.findViewById(R.id.layoutCategories)).getChildAt(1);
		((ViewGroup) row.findViewById(R.id.layoutMagazines)).getChildAt(1).findViewById(R.id.imgCover).performClick();
		BookListActivity a = driver.waitFor(BookListActivity.class, 5000);
		until(() -> TapzinServer.count("0404") > 0, 5000);
		a.findViewById(R.id.btnDownload).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.bmessageDialogYes).performClick();
		DownloadActivity d = driver.waitFor(DownloadActivity.class, 5000);
		assertTrue(TapzinServer.lastRequest("0501").contains("\"B_ID\":\"b1301\""));
		VideoView video = d.findViewById(R.id.videoView);
		ShadowVideoView shadow = shadowOf(video);
		// While the video ad plays, the image view is hidden and the full-screen control is shown.
		assertEquals(View.GONE, d.findViewById(R.id.imgView).getVisibility());
		assertEquals(View.VISIBLE, d.findViewById(R.id.screen_control).getVisibility());
		assertEquals(sClip, shadow.getVideoURIString());
		// The shadow view does not play, so the prepared callback is called by hand to start it.
		shadow.getOnPreparedListener().onPrepared(null);	// 클립이 준비되어 돈다
		assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
		video.seekTo(600);	// 0.6초 돌았다
		d.findViewById(R.id.screen_control).performClick();
		VideoPlayerActivity p = driver.waitFor(VideoPlayerActivity.class, 3000);
		// The player gets the position (600 ms) and a status of 0 through the intent.
		assertEquals(600, p.getIntent().getIntExtra("PLAY_Position", -1));
		assertEquals(0, p.getIntent().getIntExtra("PLAYER_Status", -1));
		VideoView full = p.findViewById(R.id.videoPlayer);
		assertEquals(sClip, shadowOf(full).getVideoPath());
		shadowOf(full).getOnPreparedListener().onPrepared(null);
		assertEquals(ShadowVideoView.START, shadowOf(full).getCurrentVideoState());
		// The full-screen player starts at the position it was given.
		assertEquals(600, full.getCurrentPosition());
		full.seekTo(900);	// 전체화면에서 0.9초까지 보고 닫는다
		p.onBackPressed();
		// Back returns the clip path, the new position (900 ms) and the status as the activity
		// result.
		Intent result = shadowOf(p).getResultIntent();
		assertEquals(sClip, result.getStringExtra("PLAY_URL"));
		assertEquals(900, result.getIntExtra("PLAY_Position", -1));
		assertEquals(0, result.getIntExtra("PLAYER_Status", -1));
		driver.run(100);
		assertEquals(d, driver.top());
		assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
		// The download screen resumes its own view at the returned 900 ms and keeps playing.
		assertEquals(900, video.getCurrentPosition());
		until(() -> d.findViewById(R.id.btnView).isShown(), 15000);
	}

	@Test
	public void paidIssueNotBoughtLeavesDownloadsWorking() {
		// 유료 11월호로 들어와 자동 다운로드를 승인한다: 결제 대리는 미결제로 답한다
		BookListActivity a = open("mi=m0101&bi=b1111");
		assertTrue(driver.screenText().contains("탭진 스타일-2025년 11월호 | 이 호를 다운로드하시겠습니까?"));
		alert(DialogInterface.BUTTON_POSITIVE);
		driver.run(1000);
		// When the purchase does not complete, no 0501 is sent and no PDF appears.
		assertEquals(0, TapzinServer.count("0501"));
		assertTrue(driver.top() instanceof BookListActivity);
		assertFalse(new File(bookPath("b1111") + "b1111.pdf").exists());
		// 다른 호의 다운로드는 그대로 된다
		a.findViewById(R.id.btnDownload).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.bmessageDialogYes).performClick();
		driver.waitFor(DownloadActivity.class, 3000);
		assertTrue(TapzinServer.lastRequest("0501").contains("\"B_ID\":\"b1112\""));
		until(() -> new File(bookPath("b1112") + "b1112.pdf").exists(), 15000);
	}

	@Test
	public void favourites() {
		// 로그아웃 상태: 별은 로그인으로 안내한다
		BookListActivity a = open("mi=m0101");
		a.findViewById(R.id.btnFavorite).performClick();
		// The text ends with the login prompt and its cancel and login buttons.
		assertTrue(driver.screenText().endsWith("즐겨찾기는 로그인한 뒤 이용할 수 있습니다. 로그인하시겠습니까? | 취소 | 로그인 |"));
		alert(DialogInterface.BUTTON_POSITIVE);
		driver.waitFor(LoginIntroActivity.class, 3000).findViewById(R.id.btnLogin).performClick();
		LoginActivity login = driver.waitFor(LoginActivity.class, 3000);
		((EditText) login.findViewById(R.id.editEmail)).setText(EMAIL);
		((EditText) login.findViewById(R.id.editPasswd)).setText("tapzin1");
		login.findViewById(R.id.btnLogin).performClick();
		// After login the app returns to the same magazine screen.
		driver.waitFor(BookListActivity.class, 5000);
		// 로그인: 알림을 허용하면 GCM 등록 뒤 1301
		a.findViewById(R.id.btnFavorite).performClick();
		// Allowing notifications starts the c2dm REGISTER service; the faked REGISTRATION
		// broadcast supplies token tok-1, and then 1301 is sent with PUSH_YN Y.
		alert(DialogInterface.BUTTON_POSITIVE);
		assertEquals("com.google.android.c2dm.intent.REGISTER", shadowOf(driver.app).getNextStartedService().getAction());
		driver.app.sendBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "tok-1"));
		until(() -> driver.screenText().contains("| 즐겨찾기 해제 |"), 3000);
		assertTrue(TapzinServer.isFavorite(EMAIL, "m0101"));
		assertTrue(TapzinServer.lastRequest("1301").contains("\"PUSH_YN\":\"Y\""));
		// The star toggles: each press flips the label and the server's favourite state.
		a.findViewById(R.id.btnFavorite).performClick();
		until(() -> driver.screenText().contains("| 즐겨찾기 |"), 3000);
		assertFalse(TapzinServer.isFavorite(EMAIL, "m0101"));
		a.findViewById(R.id.btnFavorite).performClick();
		until(() -> TapzinServer.isFavorite(EMAIL, "m0101"), 3000);
		// 관련 잡지 시티 워커도 즐겨찾기
		((ViewGroup) a.findViewById(R.id.layoutRelatedList)).getChildAt(1).findViewById(R.id.imgCover).performClick();
		driver.run(300);
		BookListActivity b = driver.waitFor(BookListActivity.class, 5000);
		until(() -> TapzinServer.count("0404") >= 2, 5000);
		b.findViewById(R.id.btnFavorite).performClick();
		until(() -> TapzinServer.isFavorite(EMAIL, "m0104"), 3000);
		// 즐겨찾기 탭: 1303 목록, 정렬, 알림 끄고 켜기, 삭제
		b.onBackPressed();
		MainActivity m = driver.waitFor(MainActivity.class, 5000);
		((android.widget.ListView) m.findViewById(R.id.listMenu)).performItemClick(null, 2, 2);
		until(() -> TapzinServer.count("1303") >= 1, 3000);
		driver.run(500);
		// The default sort is by publish date; choosing title puts City Walker first.
		assertTrue(driver.screenText().startsWith("발행일순 | 편집 | ON | 탭진 스타일 | 2025년 12월호 | 솔레티아 미디어 | ON | 시티 워커 | 창간호"));
		m.findViewById(R.id.btnSort).performClick();
		m.findViewById(R.id.btnSortTitle).performClick();
		driver.run(500);
		assertTrue(driver.screenText().startsWith("제목순 | 편집 | ON | 시티 워커 | 창간호 | 솔레티아 미디어 | ON | 탭진 스타일"));
		GridView grid = m.findViewById(R.id.listMagazine);
		// 줄: 표지 옆에 잡지 이름이 다 보이고, 알림 단추는 오른쪽 끝
		View row = grid.getChildAt(0);
		TextView name = row.findViewById(R.id.txtMgzName);
		assertEquals("시티 워커", name.getText().toString());
		// The name starts right of the cover and is wide enough for the whole text; the alarm
		// button ends at the row's right edge.
		assertTrue(name.getLeft() >= row.findViewById(R.id.imgCover).getRight() && name.getWidth() >= name.getPaint().measureText("시티 워커"));
		assertEquals(row.getWidth(), row.findViewById(R.id.btnAlarm).getRight());
		grid.getChildAt(0).findViewById(R.id.btnAlarm).performClick();
		// Each alarm press sends one 1301 with PUSH_YN flipped, for m0104 and token tok-1.
		until(() -> TapzinServer.count("1301") == 4, 3000);
		assertEquals("JSN={\"PUSH_YN\":\"N\",\"PKG_ID\":\"com.tapzin\",\"M_ID\":\"m0104\",\"DVC_TOKEN\":\"tok-1\"}", TapzinServer.lastRequest("1301"));
		grid.getChildAt(0).findViewById(R.id.btnAlarm).performClick();
		until(() -> TapzinServer.count("1301") == 5, 3000);
		assertTrue(TapzinServer.lastRequest("1301").contains("\"PUSH_YN\":\"Y\""));
		m.findViewById(R.id.btnEdit).performClick();
		driver.run(100);
		// 편집: 선택 단추가 오른쪽 끝에 오고, 이름은 그대로 보인다
		assertEquals(row.getWidth(), grid.getChildAt(0).findViewById(R.id.btnCheck).getRight());
		assertTrue(grid.getChildAt(0).findViewById(R.id.txtMgzName).getWidth() > 0);
		grid.getChildAt(0).findViewById(R.id.btnCheck).performClick();
		m.findViewById(R.id.btnDelete).performClick();
		alert(DialogInterface.BUTTON_POSITIVE);
		// Deleting the checked row removes only m0104; m0101 stays a favourite.
		until(() -> !TapzinServer.isFavorite(EMAIL, "m0104"), 3000);
		driver.run(500);
		assertTrue(TapzinServer.isFavorite(EMAIL, "m0101"));
		assertTrue(driver.screenText().startsWith("제목순 | 편집 | ON | 탭진 스타일 | 2025년 12월호 | 솔레티아 미디어 | 즐겨찾기 |"));
	}

	@Test
	public void shareAndLinks() {
		BookListActivity a = open("mi=m0101");
		// 카카오톡 공유: 글과 mi=m0101 로 여는 앱 버튼
		a.findViewById(R.id.btnSNS).performClick();
		driver.run(100);
		// arrOutside records intents that leave the app in order: 0 is the share link, 1 the
		// market link, 2 the installed app.
		Uri kakao = driver.arrOutside.get(0).getData();
		assertEquals("kakaolink", kakao.getScheme());
		assertEquals("탭진 스타일 매거진을 추천합니다!\nTapzin 앱에서 지금 바로 만나 보세요.\n", kakao.getQueryParameter("text"));
		assertEquals("Tapzin에서 보기", kakao.getQueryParameter("buttontext"));
		// The share button passes mi=m0101 as the app's start parameter, so the app opens on this
		// magazine.
		assertEquals("mi=m0101", kakao.getQueryParameter("android_execparam"));
		// 외부 링크: 그 주소를 연다
		a.findViewById(R.id.btnLink).performClick();
		// The link panel holds one row per link; row 1 opens its URL with ACTION_VIEW.
		ViewGroup links = a.layoutLinks.findViewById(R.id.layoutLinks);
		links.getChildAt(1).findViewById(R.id.btnLink).performClick();
		Intent web = shadowOf(driver.app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://www.mag.example/app/social.html", web.getDataString());
		// 앱 링크: 설치되지 않았으면 마켓, 설치되었으면 그 앱
		until(() -> a.appBtn.getVisibility() == View.VISIBLE, 3000);
		a.appBtn.performClick();
		driver.run(100);
		// With no app installed for the package, the button opens its market page.
		assertEquals("market://details?id=com.example.tapzinstyle", driver.arrOutside.get(1).getDataString());
		ShadowPackageManager pm = shadowOf(driver.app.getPackageManager());
		ComponentName app = new ComponentName("com.example.tapzinstyle", "com.example.tapzinstyle.Main");
		// Registering a launcher activity for the package makes the same button start that app
		// instead.
		pm.addActivityIfNotPresent(app);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(app, filter);
		a.appBtn.performClick();
		driver.run(100);
		assertEquals(app, driver.arrOutside.get(2).getComponent());
	}

	// 규칙: BookInfo 가 디스크에서 읽은 상태로 정해지는 다운로드 버튼 (1 다운로드, 2 이어받기, 3 보기, 4 업데이트, 5 구매)
	@Test
	public void bookInfoDiskStatesGiveDownButton() throws Exception {
		// Binds FileUtil to the test application so bookPath resolves without a driver.
		FileUtil.setAppFileDir(RuntimeEnvironment.getApplication());
		String sDir = bookPath("b1110"), sRes = "http://api.service.example/files/pdf/b1110.pdf";
		// With an empty folder a free issue gives 1 and a paid one gives 5.
		assertEquals(1, status(sRes, "Y"));
		assertEquals(5, status(sRes, "N"));
		// A .tmp file gives 2 for a free issue; a paid one still gives 5.
		Files.write(Paths.get(sDir + "b1110.pdf.tmp"), new byte[10]);
		assertEquals(2, status(sRes, "Y"));
		assertEquals(5, status(sRes, "N"));
		Files.delete(Paths.get(sDir + "b1110.pdf.tmp"));
		// With the .tmp removed and only b1110_old.pdf present, the result is 4.
		Files.write(Paths.get(sDir + "b1110_old.pdf"), new byte[10]);
		assertEquals(4, status(sRes, "Y"));
		// Once b1110.pdf exists the result is 3, even with the _old file still there.
		Files.write(Paths.get(sDir + "b1110.pdf"), new byte[10]);
		assertEquals(3, status(sRes, "Y"));
		// 파일명이 없는 RES 는 책 폴더를 PDF 로 보지 않는다
		assertEquals(4, status("", "Y"));
	}

	/**
	 * sFree is the ninth argument and sRes the thirteenth; the disk state comes from the calls
	 * above, so their order matters.
	 */
	private static int status(String sRes, String sFree) {
		return UiHelper.getDownButtonStatus(new BookInfo("m0101", "탭진 스타일", "b1110", "", "", "", "202510", "2025년 10월호", sFree, "0", "N", "", sRes, ""));
	}
}
