/*
 * Runs browsing tests: home banners, feed, category and event screens. Each test builds an
 * AppDriver, whose constructor starts and resets the stub server and grants the requested
 * permissions. The test then drives the app with touches, clicks, menu picks and direct
 * WebViewClient calls, and lets the driver advance the main looper so it can follow screen
 * changes. Assertions read intent extras, the stub server's recorded requests, screen text and
 * intents that resolved outside the app. Tests that swap server data through a system property are
 * undone by the @After method.
 */
package com.solletia.tapzinp;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;

import com.solletia.common.BannerViewer;
import com.solletia.common.PdfViewerActivity;
import com.solletia.common.UiHelper;
import com.solletia.data.EventInfo;
import com.solletia.data.TOSData;
import com.solletia.data.TapzinDB;
import com.solletia.menu.TapzinNoticeActivity;
import com.solletia.smartobject.SmartUrl;
import com.solletia.utils.FileUtil;

import stub.server.TapzinServer;

// 둘러보기: 홈, 배너 링크, 피드, 카테고리, 이벤트
@RunWith(RobolectricTestRunner.class)
public class BrowseJobsTest {

	/**
	 * Runs after every test, including failed ones, so a test's data change cannot reach the next
	 * test.
	 */
	@After
	public void restoreServerData() {
		// The property is cleared before the reset so that the reset no longer sees the temporary
		// copy.
		System.clearProperty("tapzin.data");
		TapzinServer.reset();
	}

	/** 서버 데이터 파일에서 sKey 만 바꾼 사본을 서버에 준다 (다음 reset 부터) */
	private static void serverData(String sKey, Object value) throws Exception {
		// The whole default data file is read each time, so each call changes one key against the
		// defaults rather than against an earlier change.
		JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server-data.json")), UTF_8));
		File file = File.createTempFile("server-data", ".json");
		// The copy must outlive this method because the server reads it later; it is removed only
		// when the JVM exits.
		file.deleteOnExit();
		Files.write(file.toPath(), data.put(sKey, value).toString().getBytes(UTF_8));
		// Only the property is set, so nothing changes until the next TapzinServer.reset(), either
		// the one in the AppDriver constructor or an explicit one.
		System.setProperty("tapzin.data", file.getPath());
	}

	private static void until(AppDriver driver, BooleanSupplier cond) {
		// Tries at most 300 times, and each run(50) is one 50 ms step, so the wait is about 15 s
		// of looper time. The check stops as soon as the condition holds.
		for (int i = 0; i < 300 && !cond.getAsBoolean(); i++) driver.run(50);
		// The condition is checked once more, and on failure the message is the current screen
		// text, which shows where the app stopped.
		assertTrue(driver.screenText(), cond.getAsBoolean());
	}

	/** 런처로 시작해 홈 탭에 배너와 카테고리 줄(표지까지)이 다 올 때까지 */
	private static AppDriver home() {
		AppDriver driver = new AppDriver();
		// Must come after new AppDriver(), because the constructor resets the stub server.
		TapzinServer.notice(false);	// 서버 공지 팝업 없이
		driver.launch();
		driver.waitFor(MainActivity.class, 20000);
		// The text comes from one cover name in the category rows, so it only shows up once the
		// category rows have loaded.
		until(driver, () -> driver.screenText().contains("겨울 특별판"));
		return driver;
	}

	private static BannerViewer banner(AppDriver driver) {
		// Takes the first child of the banner container as the BannerViewer. The cast fails if the
		// layout puts anything else first.
		return (BannerViewer) ((ViewGroup) driver.top().findViewById(R.id.layoutBanner)).getChildAt(0);
	}

	private static void touch(View view, int iAction, long lDown, long lAt, float x) {
		// Every event is at y = 50 with no meta state. lDown stays the same across one gesture,
		// which is how MotionEvent ties the moves and the up to their down.
		view.dispatchTouchEvent(MotionEvent.obtain(lDown, lAt, iAction, x, 50, 0));
	}

	/** 배너를 누른다 (한 번 누름이 확정되기까지 돌린다) */
	private static void tap(AppDriver driver, View view) {
		long t = SystemClock.uptimeMillis();
		touch(view, MotionEvent.ACTION_DOWN, t, t, 100);
		// Down and up share x = 100 and are 50 ms apart, so there is no movement and the gesture
		// counts as a tap, not a drag.
		touch(view, MotionEvent.ACTION_UP, t, t + 50, 100);
		// 500 ms is ten driver steps, so a click posted to the looper and any screen it opens get
		// followed.
		driver.run(500);
	}

	/** 배너를 왼쪽으로 밀어 다음 배너로 */
	private static void swipe(AppDriver driver, View view) {
		long t = SystemClock.uptimeMillis();
		touch(view, MotionEvent.ACTION_DOWN, t, t, 600);
		// The finger moves from x 600 to 150, 150 px every 10 ms. That is a 450 px leftward fling
		// in 30 ms, fast and long enough to turn the page.
		touch(view, MotionEvent.ACTION_MOVE, t, t + 10, 450);
		touch(view, MotionEvent.ACTION_MOVE, t, t + 20, 300);
		touch(view, MotionEvent.ACTION_UP, t, t + 30, 150);
		driver.run(500);
	}

	private static void back(AppDriver driver, Class<? extends android.app.Activity> cls) {
		driver.top().onBackPressed();
		// Only 5 s are allowed, because going back needs only the finishing screen to be closed
		// and the one below it to be resumed.
		driver.waitFor(cls, 5000);
	}

	/** 서랍 메뉴의 pos 번째 */
	private static void menu(AppDriver driver, int iPos) {
		ListView list = driver.top().findViewById(R.id.listMenu);
		// Passes a row freshly built by the adapter rather than a row on screen, so this works
		// before the drawer list is laid out. The position doubles as the item id.
		list.performItemClick(list.getAdapter().getView(iPos, null, list), iPos, iPos);
		driver.run(500);
	}

	/** 탭 줄의 i 번째 탭을 누른다 */
	private static void tab(AppDriver driver, int i) {
		((ViewGroup) ((ViewGroup) driver.top().findViewById(R.id.tabs)).getChildAt(0)).getChildAt(i).performClick();
		// The tab strip's first child holds the tab views, and i counts from 0 among them.
		driver.run(500);
	}

	private static View page(AppDriver driver, int i) {
		// Gets the root view of the fragment that TabsAdapter holds for page i, so views on pages
		// that are not shown can also be found.
		return ((TabsAdapter) ((ViewPager) driver.top().findViewById(R.id.viewPager)).getAdapter()).getChildFragment(i).getView();
	}

	/** 목록 어댑터가 만든 한 줄에 보이는 글들 */
	private static String text(View view) {
		// Checks only this view's own visibility, not isShown() as AppDriver.texts does. That lets
		// it read rows built by getView that were never attached to a window.
		if (view.getVisibility() != View.VISIBLE) return "";
		// A TextView adds its text followed by " | " even when the text is empty, so the
		// separators keep the order of the columns.
		if (view instanceof TextView) return ((TextView) view).getText() + " | ";
		String s = "";
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) s += text(((ViewGroup) view).getChildAt(i));
		return s;
	}

	private static Intent lastOutside(AppDriver driver) {
		// Newest intent that resolved outside the app; throws if none was recorded.
		return driver.arrOutside.get(driver.arrOutside.size() - 1);
	}

	// 서버의 배너가 돌고, 홈 카테고리마다 표지와 이름 한 줄; 표지는 그 매거진 화면, 더보기는 그 카테고리 목록
	@Test
	public void homeRollsBannersAndShowsCategoryRows() throws Exception {
		// A rolling time of 1 makes the banner move on by itself during the wait below.
		serverData("BNR_TIME", "1");
		AppDriver driver = home();
		BannerViewer banner = banner(driver);
		assertEquals(3, banner.maxView);
		// Waits until the banner has left screen 0, which shows that the rolling works.
		until(driver, () -> banner.mCurrentScreen == 1);
		// The home category request must carry the parent category id from the server data.
		assertTrue(TapzinServer.lastRequest("0301").contains("\"UP_CTGRY_ID\":\"260\""));

		ViewGroup layoutCategories = driver.top().findViewById(R.id.layoutCategories);
		assertEquals(2, layoutCategories.getChildCount());	// CTGRY_TYPE 1(스페셜)은 홈에 없다
		String[][] arrRows = {{"이달의 추천", "탭진 스타일", "리빙 라이프"}, {"무료 매거진", "리빙 라이프", "트래블 노트"}};
		for (int i = 0; i < 2; i++) {
			ViewGroup row = (ViewGroup) layoutCategories.getChildAt(i);
			assertEquals(arrRows[i][0], ((TextView) row.findViewById(R.id.txtMainTitle)).getText().toString());
			ViewGroup layoutMagazines = row.findViewById(R.id.layoutMagazines);
			assertEquals(2, layoutMagazines.getChildCount());
			for (int j = 0; j < 2; j++) {
				View cover = layoutMagazines.getChildAt(j);
				assertEquals(arrRows[i][j + 1], ((TextView) cover.findViewById(R.id.txtMgzName)).getText().toString());
				assertTrue(cover.findViewById(R.id.imgCover).getBackground() instanceof BitmapDrawable);
			}
		}

		((ViewGroup) ((ViewGroup) layoutCategories.getChildAt(0)).findViewById(R.id.layoutMagazines)).getChildAt(0).findViewById(R.id.imgCover).performClick();
		// The first cover of the first row opens BookListActivity for that magazine.
		BookListActivity book = driver.waitFor(BookListActivity.class, 5000);
		assertEquals("m0101", book.getIntent().getStringExtra("KEY.MGZID"));
		back(driver, MainActivity.class);

		// The layoutCategories reference taken before leaving still works, because MainActivity
		// was only stopped and restarted, not rebuilt.
		layoutCategories.getChildAt(1).findViewById(R.id.btnMore).performClick();
		CategoryMgzListActivity list = driver.waitFor(CategoryMgzListActivity.class, 5000);
		assertEquals("2602", list.getIntent().getStringExtra("KEY.CATEGORY_CD"));
		until(driver, () -> driver.screenText().contains("리빙 라이프 | 2025년 겨울호") && driver.screenText().contains("트래블 노트"));
	}

	// 배너 링크 tapzin://book (디스크에 없으면 매거진 화면, 있으면 보기), tapzin://alimi, tapzin://link (앱 또는 마켓)
	@Test
	public void homeBannerLinksOpenBookNoticeAppOrViewer() throws Exception {
		// 600 keeps the page fixed, so each tap hits the page just reached by a swipe.
		serverData("BNR_TIME", "600");	// 시험 동안 배너가 저절로 넘어가지 않게
		AppDriver driver = home();
		tap(driver, banner(driver));	// tapzin://book?mi=m0101&bi=b1112&p=2
		BookListActivity book = driver.waitFor(BookListActivity.class, 5000);
		assertEquals("b1112", book.getIntent().getStringExtra("BOOKID"));
		// The link asks for page 2 and the extra holds 1, so INIT_PAGENO is one less than the
		// link's p.
		assertEquals(1, book.getIntent().getIntExtra("INIT_PAGENO", -1));
		back(driver, MainActivity.class);

		swipe(driver, banner(driver));
		tap(driver, banner(driver));	// tapzin://alimi
		driver.waitFor(TapzinNoticeActivity.class, 5000);
		back(driver, MainActivity.class);

		swipe(driver, banner(driver));
		tap(driver, banner(driver));	// tapzin://link?tz_id=com.example.reader&from=tapzin, 설치 안 됨
		assertEquals("market://details?id=com.example.reader", lastOutside(driver).getDataString());
		// Installing the package and giving it a launcher activity makes the same link resolve to
		// that app instead of the market.
		shadowOf(driver.app.getPackageManager()).installPackage(new PackageInfo() {{ packageName = "com.example.reader"; }});
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "com.example.reader";
		info.activityInfo.name = "com.example.reader.Main";
		shadowOf(driver.app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.reader"), info);
		tap(driver, banner(driver));
		assertEquals("com.example.reader.Main", lastOutside(driver).getComponent().getClassName());
		// The link's other query parameter is passed on as an extra of the launch intent.
		assertEquals("tapzin", lastOutside(driver).getStringExtra("from"));

		// 다운로드 완료처럼: 서버의 PDF 를 디스크에, BOOKCASE 줄을 TapzinDB 에
		String sDir = FileUtil.getBookPath("m0101", "b1112");
		// Reads the PDF from the stub server through a URL, as a real download would, and puts it
		// in the path the app uses for this magazine and book.
		try (InputStream in = new URL("http://api.service.example/files/pdf/b1112.pdf").openStream()) {
			Files.copy(in, Paths.get(sDir + "b1112.pdf"), StandardCopyOption.REPLACE_EXISTING);
		}
		TapzinDB db = UiHelper.getDB();
		db.open();
		db.insert("m0101", "탭진 스타일", "2025년 12월호", "b1112", "202512", TOSData.getToday(), sDir + "b1112.pdf", sDir + "b1112_s.jpg", UiHelper.sEmail, "tz1112k", "");
		db.close();
		// Reloads the bookcase so the app's in-memory list includes the row just inserted.
		TOSData.loadBookCase();
		try {
			swipe(driver, banner(driver));
			// Remembers how many screens have been opened so far, so only the screens opened by
			// the next tap are checked.
			int iReached = driver.arrReached.size();
			tap(driver, banner(driver));
			PdfViewerActivity viewer = driver.waitFor(PdfViewerActivity.class, 5000);
			// Exactly one screen was opened after the tap, which shows that a stored book goes
			// straight to the viewer.
			assertEquals("[PdfViewerActivity]", driver.arrReached.subList(iReached, driver.arrReached.size()).toString());	// 매거진 화면을 거치지 않고
			assertEquals("b1112", viewer.getIntent().getStringExtra("BOOKID"));
			assertEquals(1, viewer.getIntent().getIntExtra("INIT_PAGENO", -1));
		} finally {
			TOSData.deleteBookCase("b1112");
			new File(sDir + "b1112.pdf").delete();
		}
	}

	// 피드 탭의 WebView 는 피드 주소; 다른 곳 링크는 FeedActivity, 거기서 tapzin://exit 는 닫기, gotapzin://<매거진> 은 매거진 화면
	@Test
	public void feedTabAndFeedActivityLinks() {
		AppDriver driver = home();
		tab(driver, 1);
		WebView web = page(driver, 1).findViewById(R.id.url_webview);
		String sFeed = driver.app.getString(R.string.FEED_MAIN_URL);
		assertEquals(sFeed, shadowOf(web).getLastLoadedUrl());
		// false means the WebView keeps loading the feed's own pages itself.
		assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, sFeed + "?p=2"));
		driver.run(300);
		// After 300 ms no screen has opened, which confirms that no intent was sent for the feed
		// page.
		assertTrue(driver.top() instanceof MainActivity);

		String sLink = "http://new.mag.example/m_view.php?mi=m0101";	// 피드 글 링크
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, sLink);
		FeedActivity feed = driver.waitFor(FeedActivity.class, 5000);
		assertEquals(sLink, shadowOf(feed.webView).getLastLoadedUrl());
		shadowOf(feed.webView).getWebViewClient().shouldOverrideUrlLoading(feed.webView, "tapzin://exit");
		// Back on MainActivity means FeedActivity finished itself, and the driver then closed it.
		driver.waitFor(MainActivity.class, 5000);

		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, sLink);
		feed = driver.waitFor(FeedActivity.class, 5000);
		shadowOf(feed.webView).getWebViewClient().shouldOverrideUrlLoading(feed.webView, "gotapzin://m0102");
		BookListActivity book = driver.waitFor(BookListActivity.class, 5000);
		assertEquals("m0102", book.getIntent().getStringExtra("KEY.MGZID"));
		// The feed screen is gone, not merely covered, after it hands over to the magazine screen.
		assertTrue(feed.isDestroyed());
	}

	// 카테고리 푸시는 Intro 가 0301 뒤 그 카테고리 목록으로; 메뉴의 카테고리(0301 매거진 코드)는 목록(0401, 격자와 줄), "ALL" 은 전체 목록
	@Test
	public void categoryPushAndMenuOpenCategoryLists() {
		AppDriver driver = new AppDriver();
		TapzinServer.notice(false);
		// Starts Intro directly with push extras, not through the launcher intent.
		Intent push = new Intent(driver.app, Intro.class);	// ShowGCMPopUP 이 여는 것처럼
		push.putExtra("lc", "push");
		push.putExtra("msg", "라이프");
		push.putExtra("si", "16");
		push.putExtra("ci", "1602");
		driver.start(push);
		// 20 s are allowed because Intro first passes through the app's startup requests.
		CategoryMgzListActivity list = driver.waitFor(CategoryMgzListActivity.class, 20000);
		assertEquals("1602", list.getIntent().getStringExtra("KEY.CATEGORY_CD"));
		// The category request uses the push's "si" value as the parent category.
		assertTrue(TapzinServer.lastRequest("0301").contains("\"UP_CTGRY_ID\":\"16\""));
		until(driver, () -> driver.screenText().contains("시티 워커"));
		// Going back lands on MainActivity, so the push route leaves the main screen under the
		// list.
		back(driver, MainActivity.class);

		menu(driver, 1);
		until(driver, () -> driver.screenText().contains("패션 | 라이프 | 여행 | 전체 (ALL)"));
		ListView listCategory = driver.top().findViewById(R.id.listCategory);
		// Uses the child that is on screen; the until above guarantees that the list is laid out.
		listCategory.performItemClick(listCategory.getChildAt(0), 0, 0);
		list = driver.waitFor(CategoryMgzListActivity.class, 5000);
		assertEquals("16", list.getIntent().getStringExtra("KEY.SERVICE_CD"));
		assertEquals("1601", list.getIntent().getStringExtra("KEY.CATEGORY_CD"));
		until(driver, () -> driver.screenText().contains("탭진 스타일 | 2025년 12월호 | 시티 워커 | 창간호"));
		assertTrue(TapzinServer.lastRequest("0401").contains("\"CTGRY_ID\":\"1601\""));
		list.findViewById(R.id.btnList).performClick();
		// Only the row view shows the description, so the text appears and disappears with the
		// toggle.
		until(driver, () -> driver.screenText().contains("매달 만나는 패션 매거진"));	// 줄 보기는 설명까지
		list.findViewById(R.id.btnGrid).performClick();
		until(driver, () -> !driver.screenText().contains("매달 만나는 패션 매거진"));
		back(driver, MainActivity.class);

		// Child 3 is the "ALL" entry that ends the list checked above.
		listCategory.performItemClick(listCategory.getChildAt(3), 3, 3);
		CategoryMgzAllListActivity all = driver.waitFor(CategoryMgzAllListActivity.class, 5000);
		GridView grid = all.findViewById(R.id.listMagazine);
		// Four magazines are expected in the full list.
		until(driver, () -> grid.getAdapter().getCount() == 4);
	}

	// 진행 중(E_TYPE 0)과 지난(1) 이벤트, 배너는 홈 배너 링크처럼 (웹 주소는 SmartUrl, OT 는 밖의 브라우저), 당첨자 발표, 이벤트가 없으면 빈 화면
	@Test
	public void eventsListsLinksResultAndEmpty() throws Exception {
		AppDriver driver = home();
		menu(driver, 3);
		ListView ongoing = page(driver, 0).findViewById(R.id.listEvent);
		// Only ongoing events are counted on page 0.
		until(driver, () -> ongoing.getAdapter().getCount() == 2);
		assertEquals("탭진 스타일 구독 이벤트", ((EventInfo) ongoing.getAdapter().getItem(0)).BNR_NAME);
		View ev02 = ongoing.getAdapter().getView(1, null, ongoing);
		assertTrue(text(ev02).contains("매거진 기획전 | 2025/06/01 ~ 2099/06/30 | 2099/07/10 | 정기구독권 (10명)"));
		// The result button stays hidden for an event still running.
		assertEquals(View.GONE, ev02.findViewById(R.id.btnResult).getVisibility());
		ev02.findViewById(R.id.layoutBanner).performClick();	// 웹 주소
		SmartUrl web = driver.waitFor(SmartUrl.class, 5000);
		assertEquals("http://www.mag.example/app/event.html", web.getIntent().getStringExtra("name"));
		back(driver, MainActivity.class);

		tab(driver, 1);
		ListView past = page(driver, 1).findViewById(R.id.listEvent);
		until(driver, () -> past.getAdapter().getCount() == 1);
		// Both tabs load through the same request code, so it must have been sent at least twice.
		assertTrue(TapzinServer.count("1401") >= 2);
		View ev03 = past.getAdapter().getView(0, null, past);
		ev03.findViewById(R.id.layoutBanner).performClick();	// BNR_W_TY OT: 밖의 브라우저가 받는다 (앱의 딥링크 필터도 이 주소에 맞아, AppDriver 에 두면 Intro 로 간다)
		// Taken straight from the shadow queue, which also removes it, so the driver's follow
		// never resolves it into the app.
		Intent view = shadowOf(driver.app).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://www.mag.example/app/event.html", view.getDataString());
		ev03.findViewById(R.id.btnResult).performClick();
		driver.waitFor(EventResultActivity.class, 5000);
		assertTrue(driver.screenText().contains("여름 여행 사진 공모전 | 2014/07/01 ~ 2014/08/31 | 2014/09/10 | 1등 김하늘 님\n2등 이바다 님, 박구름 님"));
		back(driver, MainActivity.class);

		// Takes effect only with the explicit reset on the next line.
		serverData("EVENTS", new JSONArray());
		TapzinServer.reset();
		((MainActivity) driver.top()).onOptionsItemSelected(new RoboMenuItem(R.id.menu_item_refresh));
		// The empty layout replaces the list once refreshed data has no events.
		until(driver, () -> page(driver, 1).findViewById(R.id.empty_layout).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, page(driver, 1).findViewById(R.id.listEvent).getVisibility());
	}

	// 망이 끊기면 표지도, 아직 매거진을 받지 않은 카테고리도 화면을 열지 않고 알림만 띄운다
	@Test
	public void offlineCoverAndUnloadedCategoryOnlyToast() {
		AppDriver driver = home();
		ConnectivityManager cm = (ConnectivityManager) driver.app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Marks mobile data as disconnected. The broadcast then tells the receivers, and run(300)
		// lets them react.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
		driver.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		driver.run(300);
		String sMsg = driver.app.getString(R.string.NetWorkStateNoMsg);
		// findViewById returns the first cover in the tree, one whose magazine has not been opened
		// offline.
		driver.top().findViewById(R.id.imgCover).performClick();
		driver.run(300);
		assertEquals(sMsg, ShadowToast.getTextOfLatestToast());
		assertTrue(driver.top() instanceof MainActivity);

		menu(driver, 1);
		until(driver, () -> driver.screenText().contains("패션 | 라이프"));
		// Clears the earlier toast, so the next assertion is about this click only.
		ShadowToast.reset();
		ListView listCategory = driver.top().findViewById(R.id.listCategory);
		listCategory.performItemClick(listCategory.getChildAt(0), 0, 0);
		driver.run(300);
		assertEquals(sMsg, ShadowToast.getTextOfLatestToast());
		assertTrue(driver.top() instanceof MainActivity);
	}
}
