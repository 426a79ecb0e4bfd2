/*
 * Robolectric tests of start-up and the main shell: automatic re-login from saved credentials,
 * deep links to an issue list or the viewer, push messages, drawer tabs, search, refresh
 * throttling, the network strip, server and emergency notices, update prompts and exit. Each test
 * builds its own AppDriver and sets up the stub TapzinServer before launching. home() answers the
 * push question in advance through preferences and waits for the home category row. Assertions
 * read screen text, stub request counts and bodies, static UiHelper state, and activity names
 * recorded in driver.arrReached. An @After step deletes the issue folder that the deep-link test
 * writes to external storage.
 */
package com.solletia.tapzinp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Comparator;
import java.util.function.BooleanSupplier;

import com.solletia.common.NoticePopup;
import com.solletia.common.PageManager;
import com.solletia.common.PdfViewerActivity;
import com.solletia.common.UiHelper;
import com.solletia.data.JSONBean;
import com.solletia.data.TOSData;
import com.solletia.data.TapzinDB;
import com.solletia.gcm.ShowGCMPopUP;
import com.solletia.menu.LikeActivity;
import com.solletia.menu.SettingActivity;
import com.solletia.menu.TapzinNoticeActivity;
import com.solletia.utils.CryptoUtil;
import com.solletia.utils.FileUtil;

import stub.server.TapzinServer;

// 시작과 메인 틀: 시작과 자동 로그인, 딥 링크, 푸시, 메뉴, 검색, 새로고침과 망 표시, 공지·긴급 공지·업데이트·종료
@RunWith(RobolectricTestRunner.class)
public class ShellJobsTest {

	@After
	public void removeIssueFiles() throws Exception {
		// 외부 저장소(FileUtil)의 파일은 다음 시험까지 남는다
		Files.walk(new File(FileUtil.getBookPath("m0101", "b1112")).toPath()).sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
	}

	private static SharedPreferences.Editor prefs(AppDriver driver) {
		// Editor on the app's private preference file; callers commit before launch so start-up
		// reads the values.
		return driver.app.getSharedPreferences("TAPZIN_PREF", Context.MODE_PRIVATE).edit();
	}

	private static void until(AppDriver driver, BooleanSupplier cond) {
		// Up to 300 steps of 50 ms, 15 seconds of driver time, then asserts with the screen text
		// as the failure message.
		for (int i = 0; i < 300 && !cond.getAsBoolean(); i++) driver.run(50);
		assertTrue(driver.screenText(), cond.getAsBoolean());
	}

	/** 런처로 시작해 홈 탭의 카테고리 줄이 올 때까지 (푸시 알림 설정 질문은 전에 답한 것으로) */
	private static MainActivity home(AppDriver driver) {
		// _IS_GCM 0 marks the push question as already answered, so no dialog blocks home.
		prefs(driver).putInt("_IS_GCM", 0).commit();
		driver.launch();
		MainActivity main = driver.waitFor(MainActivity.class, 20000);
		until(driver, () -> driver.screenText().contains("이달의 추천"));
		return main;
	}

	/** 메뉴(drawer)의 pos 번째 항목을 누른다 */
	private static void drawer(AppDriver driver, MainActivity main, int pos) {
		ListView list = (ListView) main.findViewById(R.id.listMenu);
		// A real row view is taken from the adapter and passed to the click, and a full second is
		// run so the tab change settles.
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
		driver.run(1000);
	}

	private static String tabs(MainActivity main) {
		TabsAdapter adapter = (TabsAdapter) ((ViewPager) main.findViewById(R.id.viewPager)).getAdapter();
		StringBuilder sb = new StringBuilder();
		// Builds one title=FragmentClass entry per page, separated by spaces; two pages give
		// something like A=X B=Y.
		for (int i = 0; i < adapter.getCount(); i++) sb.append(adapter.getPageTitle(i)).append('=').append(adapter.getChildFragment(i).getClass().getSimpleName()).append(' ');
		return sb.toString().trim();
	}

	private static String string(AppDriver driver, int id) {
		return driver.app.getString(id);
	}

	/** C2DM 이 보내는 푸시 (RECEIVE, 앱 패키지 category) */
	private static void push(AppDriver driver, String... arrKeyValue) {
		// The category is the app package, and the extras arrive as key, value pairs, so
		// arrKeyValue must have even length.
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(driver.app.getPackageName());
		for (int i = 0; i < arrKeyValue.length; i += 2) intent.putExtra(arrKeyValue[i], arrKeyValue[i + 1]);
		driver.app.sendBroadcast(intent);
		driver.run(500);
	}

	/** 떠 있는 AlertDialog 중 sMsg 를 보이는 것 */
	private static AlertDialog alert(String sMsg) {
		for (Dialog dlg : ShadowDialog.getShownDialogs()) {
			// Looks only at dialogs still showing and matches on message text; returns null when
			// none match, so assertNull can prove an alert is absent.
			if (dlg.isShowing() && dlg instanceof AlertDialog && sMsg.equals(String.valueOf(shadowOf((AlertDialog) dlg).getMessage()))) return (AlertDialog) dlg;
		}
		return null;
	}

	private static int reached(AppDriver driver, String sName) {
		return Collections.frequency(driver.arrReached, sName);
	}

	@Test
	public void startLogsInAgainOrFallsBackToLoggedOut() {
		// 전에 로그인한 사용자: 저장된 비밀번호를 yekm 으로 풀어 0201 로 다시 로그인하고, 메뉴에 이름이 보인다
		AppDriver driver = new AppDriver();
		TapzinServer.notice(false);
		// Saves what an earlier login would leave: the password encrypted with key k1, that key
		// under yekm, the login flag and both names.
		prefs(driver).putString("Email", "reader@tapzin.example").putString("Passwd", CryptoUtil.EnCrypt("tapzin1", "k1")).putString("yekm", "k1")
				.putBoolean("isLogin", true).putString("sFirstName", "길동").putString("sLastName", "홍").commit();
		MainActivity main = home(driver);
		// The whole body is checked, so the decrypted password is sent in plain JSON with 0201.
		assertEquals("JSN={\"EMAIL\":\"reader@tapzin.example\",\"PWD\":\"tapzin1\"}", TapzinServer.lastRequest("0201"));
		assertTrue(UiHelper.isLogin && !UiHelper.isEmpty(UiHelper.sSessionId));
		String sUser = ((TextView) main.findViewById(R.id.txtUser)).getText().toString();
		assertTrue(sUser, sUser.contains("길동") && sUser.contains("홍") && sUser.contains("reader@tapzin.example"));
		// Once logged in, the drawer's login area is hidden.
		assertEquals(View.GONE, main.findViewById(R.id.layoutLogin).getVisibility());

		// 서버가 0201 에 203(없는 사용자)으로 답하면 저장된 계정을 지우고 로그아웃 상태로 시작한다
		driver = new AppDriver();
		TapzinServer.notice(false);
		prefs(driver).putString("Email", "gone@tapzin.example").putString("Passwd", CryptoUtil.EnCrypt("tapzin1", "k1")).putString("yekm", "k1").putBoolean("isLogin", true).commit();
		home(driver);
		assertEquals(1, TapzinServer.count("0201"));
		// Both values read as empty strings rather than the null default, so they were overwritten
		// with empty text, not removed.
		assertEquals("", driver.app.getSharedPreferences("TAPZIN_PREF", 0).getString("Email", null));
		assertEquals("", driver.app.getSharedPreferences("TAPZIN_PREF", 0).getString("Passwd", null));
		assertTrue(UiHelper.isEmpty(UiHelper.sEmail) && UiHelper.isEmpty(UiHelper.sSessionId));
	}

	@Test
	public void deepLinkOpensMagazineOrViewerAtPage() throws Exception {
		AppDriver driver = new AppDriver();
		// The link's query carries magazine m0101, issue b1112 and page 3; on the first start the
		// issue is not downloaded, so the issue list opens.
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.mag.example/app/?mi=m0101&bi=b1112&p=3"));
		// A copy is started each time so the same link can be used twice.
		driver.start(new Intent(link));
		driver.waitFor(BookListActivity.class, 20000);
		until(driver, () -> driver.screenText().contains("매달 만나는 패션 매거진"));

		// 그 호가 내려받아져 있으면 (내려받기가 하듯 파일과 BOOKCASE 줄, RESKEY 는 서버가 0501 로 주는 RES_K) 보기 화면이 3쪽으로 열린다
		String sPath = FileUtil.getBookPath("m0101", "b1112");
		// Does by hand what a download would: copies the PDF from the stub server into the book
		// folder, adds the BOOKCASE row and reloads the bookcase.
		try (InputStream in = new URL("http://api.service.example/files/pdf/b1112.pdf").openStream()) {
			Files.copy(in, new File(sPath + "b1112.pdf").toPath());
		}
		TapzinDB db = UiHelper.getDB();
		db.open();
		db.insert("m0101", "탭진 스타일", "2025년 12월호", "b1112", "202512", TOSData.getToday(), sPath + "b1112.pdf", sPath + "b1112_s.jpg", UiHelper.sEmail, "tz1112k", "");
		db.close();
		TOSData.loadBookCase();
		driver.start(new Intent(link));
		driver.waitFor(PdfViewerActivity.class, 20000);
		driver.run(1000);
		// Page 3 in the link becomes zero-based page 2 of the four-page file.
		assertEquals(4, PageManager.getPageCount());
		assertEquals(2, PageManager.getCurrentPageNo());
		assertNull(alert(string(driver, R.string.MSG_NOT_OPEN)));
	}

	@Test
	public void favoritePushPostsNotificationOnce() {
		AppDriver driver = new AppDriver();
		TapzinServer.notice(false);
		home(driver);
		// Two favorite pushes share uuid u1; only the first posts a notification, as id 111, and
		// the manager holds just one.
		push(driver, "push_ty", "F", "title", "탭진 스타일", "msg", "12월호가 나왔습니다", "uuid", "u1");
		push(driver, "push_ty", "F", "title", "탭진 스타일", "msg", "같은 알림", "uuid", "u1");
		NotificationManager nm = (NotificationManager) driver.app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification noti = shadowOf(nm).getNotification(111);
		assertEquals("탭진 스타일", noti.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("12월호가 나왔습니다", noti.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(1, shadowOf(nm).size());
	}

	@Test
	public void pushPopupLeadsThroughIntroToItsTarget() {
		AppDriver driver = new AppDriver();
		TapzinServer.notice(false);
		home(driver);
		// 공지 (TAP_NOTI): 메인 화면을 거쳐 공지 화면
		push(driver, "push_ty", "N", "title", "탭진 알림", "msg", "새 공지", "uuid", "u1", "getbtn", "TAP_NOTI", "url", "http://www.mag.example/app/notice.html");
		// The popup's title, message and its two buttons come first in the screen text.
		assertTrue(driver.screenText(), driver.screenText().startsWith("탭진 알림 | 새 공지 | 보기 | 닫기"));
		driver.waitFor(ShowGCMPopUP.class, 1000).findViewById(R.id.viewButton).performClick();
		// Following a notice push passes through the main screen to the notice screen, which gets
		// the address as KEY.URL.
		TapzinNoticeActivity notice = driver.waitFor(TapzinNoticeActivity.class, 10000);
		assertEquals("http://www.mag.example/app/notice.html", notice.getIntent().getStringExtra("KEY.URL"));
		notice.onBackPressed();
		driver.waitFor(MainActivity.class, 2000);
		// 매거진
		push(driver, "push_ty", "N", "title", "탭진 알림", "msg", "12월호 보기", "uuid", "u2", "getbtn", "BOOK_LIST", "mgz_id", "m0101", "book_id", "b1112", "page_no", "2");
		driver.waitFor(ShowGCMPopUP.class, 1000).findViewById(R.id.viewButton).performClick();
		BookListActivity book = driver.waitFor(BookListActivity.class, 10000);
		assertEquals("b1112", book.getIntent().getStringExtra("BOOKID"));
		// page_no 2 arrives as INIT_PAGENO 1, one less.
		assertEquals(1, book.getIntent().getIntExtra("INIT_PAGENO", -1));
		// 같은 푸시(uuid)는 다시 띄우지 않는다
		push(driver, "push_ty", "N", "title", "탭진 알림", "msg", "12월호 보기", "uuid", "u2", "getbtn", "BOOK_LIST", "mgz_id", "m0101");
		// This push reuses uuid u2, so the popup count stays at two.
		assertEquals(2, reached(driver, "ShowGCMPopUP"));
		// 카테고리 (si, ci)
		push(driver, "push_ty", "N", "title", "탭진 알림", "msg", "패션 매거진", "uuid", "u3", "getbtn", "BOOK_LIST", "uctg_id", "16", "ctg_id", "1601");
		driver.waitFor(ShowGCMPopUP.class, 1000).findViewById(R.id.viewButton).performClick();
		driver.waitFor(CategoryMgzListActivity.class, 10000);
		until(driver, () -> driver.screenText().contains("시티 워커"));
		// Four Intro visits: one from the launch and one for each of the three followed popups.
		assertEquals(4, reached(driver, "Intro"));
	}

	@Test
	public void drawerItemsOpenTheirTabsAndScreens() {
		AppDriver driver = new AppDriver();
		TapzinServer.notice(false);
		MainActivity main = home(driver);
		assertEquals("매거진=HomeFragment 피드=FeedFragment", tabs(main));
		// Index 0 is null because home's tabs are checked after the loop; each other drawer row
		// swaps the pager's tabs.
		String[] arrTabs = {null, "카테고리=CategoryFragment", "즐겨찾기=FavoriteFragment", "진행 중인 이벤트=EventFragment 지난 이벤트=EventFragment",
				"매거진=DepositFragment 북마크=DepositFragment 다운로드 목록=DownlistFragment"};
		for (int i = 1; i < arrTabs.length; i++) {
			drawer(driver, main, i);
			assertEquals(arrTabs[i], tabs(main));
		}
		drawer(driver, main, 0);
		assertEquals("매거진=HomeFragment 피드=FeedFragment", tabs(main));
		// Rows 5 and 6 start activities instead of swapping tabs.
		drawer(driver, main, 5);
		driver.waitFor(LikeActivity.class, 1000).onBackPressed();
		driver.waitFor(MainActivity.class, 2000);
		drawer(driver, main, 6);
		driver.waitFor(SettingActivity.class, 1000);
	}

	@Test
	public void searchNeedsTwoCharacters() {
		AppDriver driver = new AppDriver();
		TapzinServer.notice(false);
		MainActivity main = home(driver);
		SearchView search = searchView(main.getWindow().getDecorView());
		// A one-character query is submitted but only shows an error toast and never starts
		// search.
		search.setQuery("스", true);
		driver.run(200);
		assertEquals(string(driver, R.string.search_input_error), ShadowToast.getTextOfLatestToast());
		assertEquals(0, reached(driver, "SearchActivity"));
		search.setQuery("스타일", true);
		driver.waitFor(SearchActivity.class, 2000);
		until(driver, () -> driver.screenText().contains("탭진 스타일 | 2025년 12월호"));
		// The query reaches the server as S_WORD in a 0401 request.
		assertTrue(TapzinServer.lastRequest("0401").contains("\"S_WORD\":\"스타일\""));
	}

	private static SearchView searchView(View view) {
		// Depth-first walk of the view tree that returns the first SearchView found, or null when
		// there is none.
		if (view instanceof SearchView) return (SearchView) view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			SearchView found = searchView(((ViewGroup) view).getChildAt(i));
			if (found != null) return found;
		}
		return null;
	}

	@Test
	public void refreshIsThrottledAndNetworkStripFollowsConnectivity() {
		AppDriver driver = new AppDriver();
		TapzinServer.notice(false);
		MainActivity main = home(driver);
		int iCount = TapzinServer.count("0001"), i0401 = TapzinServer.count("0401");
		main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_item_refresh));
		// 새로고침은 시작처럼 0001 → 0301 → 0401 두 번을 차례로 보낸다: 마지막 것이 서버에 닿을 때까지
		until(driver, () -> TapzinServer.count("0001") == iCount + 1 && TapzinServer.count("0401") == i0401 + 2 && driver.screenText().contains("이달의 추천"));
		// A second refresh straight after is refused with a delay toast and sends no new 0001.
		main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_item_refresh));
		driver.run(500);
		assertEquals(string(driver, R.string.MSG_NETWORK_RELOAD_DELAY), ShadowToast.getTextOfLatestToast());
		assertEquals(iCount + 1, TapzinServer.count("0001"));

		// 망이 끊기면 망 표시줄, 돌아오면 감춘다
		ConnectivityManager cm = (ConnectivityManager) driver.app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The original mobile info is kept so it can be restored below.
		NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// Marks mobile as disconnected and broadcasts the connectivity change the main screen
		// listens for.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
		driver.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		driver.run(200);
		TextView strip = (TextView) main.findViewById(R.id.btnNetwork);
		assertEquals(View.VISIBLE, strip.getVisibility());
		assertEquals(string(driver, R.string.MSG_NETWORK_DISCONN), strip.getText().toString());
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
		driver.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		driver.run(200);
		assertEquals(View.GONE, strip.getVisibility());
	}

	@Test
	public void serverNoticeOpensOnceAndBackAsksToExit() {
		AppDriver driver = new AppDriver();
		TapzinServer.notice(false);
		MainActivity main = home(driver);
		// 0001 에 공지 주소가 오면 (메뉴 '홈'이 0001 부터 다시 받는다) 공지 창을 한 번만 띄운다
		TapzinServer.notice(true);
		drawer(driver, main, 1);
		drawer(driver, main, 0);
		NoticePopup popup = driver.waitFor(NoticePopup.class, 5000);
		assertEquals("http://www.mag.example/app/notice.html", popup.getIntent().getStringExtra("NoticeUrl"));
		driver.run(500);
		popup.findViewById(R.id.btnNoticeClose).performClick();
		driver.waitFor(MainActivity.class, 1000);
		// The second reload also gets the notice, yet NoticePopup was reached only once.
		int iCount = TapzinServer.count("0001");
		drawer(driver, main, 1);
		drawer(driver, main, 0);
		until(driver, () -> TapzinServer.count("0001") == iCount + 1 && driver.screenText().contains("이달의 추천"));
		assertEquals(1, reached(driver, "NoticePopup"));

		// 홈 탭에서 뒤로 가기: 종료를 묻고, 확인이면 앱을 끝낸다
		main.onBackPressed();
		Dialog dlg = ShadowDialog.getLatestDialog();
		assertTrue(driver.screenText(), dlg.isShowing() && driver.screenText().contains(string(driver, R.string.MSG_EXIT)));
		dlg.findViewById(R.id.bmessageDialogYes).performClick();
		assertTrue(main.isFinishing());
		assertFalse(UiHelper.bInit);
	}

	@Test
	public void failed0001ShowsEmergencyNoticeWhenEnabled() {
		AppDriver driver = new AppDriver();
		// With 0001 failing and the emergency notice enabled, launch shows the emergency popup,
		// and it stays on top.
		TapzinServer.fail0001(true);
		TapzinServer.emergency(true);
		driver.launch();
		NoticePopup popup = driver.waitFor(NoticePopup.class, 20000);
		assertEquals("http://app.example/app/emergency/notice.html", popup.getIntent().getStringExtra("NoticeUrl"));
		driver.run(500);
		assertSame(popup, driver.top());

		// 긴급 공지 파일이 꺼져 있으면 띄우지 않는다
		AppDriver off = new AppDriver();
		TapzinServer.fail0001(true);
		off.launch();
		MainActivity main = off.waitFor(MainActivity.class, 20000);
		until(off, () -> ((TextView) main.findViewById(R.id.btnNetwork)).getText().toString().equals(string(off, R.string.MSG_NETWORK_SERVER_DISCONN)));
		off.run(1000);
		assertEquals(0, reached(off, "NoticePopup"));

		// 긴급 공지 서버에 닿지 못하면 성공(200)이 아니라 실패로 알린다
		TapzinServer.stop();
		JSONBean[] arrFailed = new JSONBean[1];
		UiHelper.getJSONWebService().request(new JSONBean("", "2.0", "EMERGENCY"), new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.arg1 == 1) arrFailed[0] = (JSONBean) msg.obj;
			}
		});
		until(off, () -> arrFailed[0] != null);
		assertEquals("CONN_FAIL_EMERGENCY_SERVER", arrFailed[0].xStatus);
	}

	@Test
	public void newerVersionAsksToUpdateAndHigherMajorCannotBeDismissed() {
		AppDriver driver = new AppDriver();
		TapzinServer.notice(false);
		// A newer version with the same major number asks with a cancelable alert, checked once
		// the main screen is back in front.
		TapzinServer.appVersion("1.9.5");
		MainActivity main = home(driver);
		drawer(driver, main, 5);		// 0001 이 늦게 와도 메인 화면에 돌아오면 묻는다
		driver.waitFor(LikeActivity.class, 1000).onBackPressed();
		driver.waitFor(MainActivity.class, 2000);
		assertTrue(shadowOf(alert(string(driver, R.string.MSG_UPDATE))).isCancelable());

		driver = new AppDriver();
		TapzinServer.notice(false);
		// A higher major version shows an alert that cannot be dismissed; its OK opens the store
		// page and finishes the main screen.
		TapzinServer.appVersion("2.0.0");
		main = home(driver);
		drawer(driver, main, 5);
		driver.waitFor(LikeActivity.class, 1000).onBackPressed();
		driver.waitFor(MainActivity.class, 2000);
		AlertDialog dlg = alert(string(driver, R.string.MSG_APP_UPDATE_NOTI));
		assertFalse(shadowOf(dlg).isCancelable());
		dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		driver.run(200);
		assertEquals("market://details?id=com.solletia.tapzinp", driver.arrOutside.get(driver.arrOutside.size() - 1).getDataString());
		assertTrue(main.isFinishing());
	}
}
