package com.solletia.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import com.solletia.data.CoreDB;
import com.solletia.http.HttpClient;
import com.solletia.kakaocon.KakaoConnActivity;
import com.solletia.menu.LoginActivity;
import com.solletia.menu.LoginIntroActivity;
import com.solletia.menu.SettingActivity;
import com.solletia.smartobject.SmartTagText;
import com.solletia.tapzinp.AppDriver;
import com.solletia.tapzinp.BookListActivity;
import com.solletia.tapzinp.DownloadActivity;
import com.solletia.tapzinp.MainActivity;
import com.solletia.tapzinp.R;
import com.solletia.utils.FileUtil;

import stub.server.TapzinServer;

// 백그라운드 작업 (통계, 푸시 토큰·이미지 업로드): 런처로 열어 쓰는 동안 앱이 스스로 보내는 것을 서버에서 본다
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BackgroundJobsTest {

	private AppDriver driver;
	private MainActivity main;

	// 홈 배너를 누르고, 그 호를 내려받으며 광고를 보고, 뷰어에서 쪽을 읽고 스마트 태그를 누른 뒤 홈으로 돌아오면
	// 홈이 다시 받은 망 연결로 StatThread 가 곧바로 1001/1003/1002 를 보내고 서버가 센다
	@Test
	public void statsSentWhenBackHome() throws Exception {
		start();
		PdfViewerActivity viewer = readIssue();
		objects(viewer).get(1).performClick();
		driver.waitFor(SmartTagText.class, 3000).findViewById(R.id.full_text_close_btn).performClick();
		driver.waitFor(PdfViewerActivity.class, 3000).findViewById(R.id.btnPdfMainClose).performClick();
		driver.waitFor(BookListActivity.class, 3000).onBackPressed();
		driver.waitFor(MainActivity.class, 3000);
		driver.run(1000);
		assertEquals(1, stat("1001", "bn01", "CCNT"));
		assertEquals(1, stat("1003", "ad01", "VCNT"));
		assertEquals("m0101", item("1003", "ad01").getString("M_ID"));
		JSONObject book = item("1002", "b1112");
		assertEquals("m0101", book.getString("M_ID"));
		assertTrue(book.toString(), Integer.parseInt(book.getString("VCNT")) >= 1);	// 읽은 호
		JSONObject page = book.getJSONArray("ADV").getJSONObject(0);
		assertEquals("2", page.getString("PNO"));
		assertEquals("1", page.getString("VCNT"));
		assertEquals("{\"TNM\":\"b1112_text\",\"CCNT\":\"1\"}", page.getJSONArray("MED").getJSONObject(0).toString());
	}

	// 망이 끊긴 동안: 배너를 눌러도 보내지 않고, 앱을 끝내면 CoreDB 에 남긴다. 망이 돌아온 뒤 다시 열면 그것을 보내고 CoreDB 를 비운다
	@Test
	public void statsKeptOfflineAndSentWhenBack() throws Exception {
		start();
		BannerViewer banner = banner();
		network(false);
		tap(banner);
		driver.waitFor(BookListActivity.class, 5000).onBackPressed();
		driver.waitFor(MainActivity.class, 3000).onBackPressed();	// 종료 확인
		driver.run(300);
		ok();
		assertEquals(null, driver.top());	// 앱을 끝냈다
		assertEquals(0, stat("1001", "bn01", "CCNT"));
		assertTrue(storedBnr().contains("bn01 1"));
		network(true);
		driver.launch();
		driver.waitFor(MainActivity.class, 20000);
		driver.run(1000);
		assertEquals(1, stat("1001", "bn01", "CCNT"));
		assertEquals("[]", storedBnr());
	}

	// 푸시: 홈의 알림 물음에 예 → C2DM REGISTER, 시스템이 준 토큰을 0701 로 등록; 로그인하면 계정으로 다시 0701;
	// 설정에서 푸시를 끄면 UNREGISTER, 시스템의 unregistered 에 0702 로 지운다
	@Test
	public void pushTokenRegisteredOnLoginAndRemovedWhenPushOff() throws Exception {
		start();
		for (int i = 0; i < 100 && (ShadowDialog.getLatestDialog() == null || ShadowDialog.getLatestDialog().findViewById(R.id.bmessageDialogYes) == null); i++) driver.run(100);
		ShadowDialog.getLatestDialog().findViewById(R.id.bmessageDialogYes).performClick();
		driver.run(300);
		Intent reg = shadowOf(driver.app).getNextStartedService();
		assertEquals("com.google.android.c2dm.intent.REGISTER", reg.getAction());
		driver.app.sendBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "gcm-token-1"));
		driver.run(500);
		assertEquals("JSN={\"C2DM_TOKEN\":\"\",\"PKG_ID\":\"com.tapzin\",\"DVC_TOKEN\":\"gcm-token-1\"}", TapzinServer.lastRequest("0701"));
		((ListView) main.findViewById(R.id.listMenu)).performItemClick(null, 6, 6);
		SettingActivity setting = driver.waitFor(SettingActivity.class, 3000);
		setting.findViewById(R.id.layoutAccount).performClick();
		driver.waitFor(LoginIntroActivity.class, 3000).findViewById(R.id.btnLogin).performClick();
		LoginActivity login = driver.waitFor(LoginActivity.class, 3000);
		((EditText) login.findViewById(R.id.editEmail)).setText("reader@tapzin.example");
		((EditText) login.findViewById(R.id.editPasswd)).setText("tapzin1");
		login.findViewById(R.id.btnLogin).performClick();
		driver.waitFor(SettingActivity.class, 5000);
		assertEquals(2, TapzinServer.count("0701"));
		assertTrue(TapzinServer.hasPushToken("gcm-token-1"));
		setting.findViewById(R.id.btnGCM).performClick();
		driver.run(300);
		assertEquals("com.google.android.c2dm.intent.UNREGISTER", shadowOf(driver.app).getNextStartedService().getAction());
		driver.app.sendBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("unregistered", "com.solletia.tapzinp"));
		driver.run(500);
		assertEquals(1, TapzinServer.count("0702"));
		assertFalse(TapzinServer.hasPushToken("gcm-token-1"));
	}

	// 업로드: 뷰어에서 쪽을 카카오톡으로 공유하면 그 쪽 그림을 업로드 서버에 multipart 로 올리고 받은 URL 을 카카오링크에 싣는다.
	// 올린 그림 키는 쌓아 두었다가 100 개를 넘으면 홈이 다시 보일 때 1102 로 하나씩 등록한다
	@Test
	public void sharedPageUploadedAndKeysRegistered() throws Exception {
		start();
		PdfViewerActivity viewer = readIssue();
		viewer.findViewById(R.id.btnOption).performClick();
		Activity share = driver.waitFor(PdfViewerMenuShare.class, 3000);
		String sPage = FileUtil.getFileadd(2);	// 공유할 2쪽 그림
		for (int i = 0; i < 100 && !new File(sPage).exists(); i++) driver.run(100);
		share.findViewById(R.id.btnPdfMenuShare_Kakao).performClick();
		driver.waitFor(KakaoConnActivity.class, 3000).findViewById(R.id.btnShare).performClick();
		driver.waitFor(PdfViewerActivity.class, 5000);
		driver.run(300);
		assertEquals(1, UiHelper.arrUploadImage.size());
		Uri link = driver.arrOutside.get(driver.arrOutside.size() - 1).getData();
		assertEquals("http://api.service.example/files/upload/" + UiHelper.arrUploadImage.get(0), link.getQueryParameter("imageurl"));
		Bitmap sent = BitmapFactory.decodeFile(sPage);
		try (InputStream in = new URL(link.getQueryParameter("imageurl")).openStream()) {
			Bitmap got = BitmapFactory.decodeStream(in);
			assertEquals(sent.getWidth() + "x" + sent.getHeight(), got.getWidth() + "x" + got.getHeight());
		}
		viewer.findViewById(R.id.btnPdfMainClose).performClick();
		driver.waitFor(BookListActivity.class, 3000).onBackPressed();
		driver.waitFor(MainActivity.class, 3000);
		driver.run(500);
		assertEquals(0, TapzinServer.count("1102"));	// 100 개 이하는 아직
		for (int i = 0; i < 100; i++) {	// 앞서 올려 둔 그림 100 개
			HttpClient http = new HttpClient("http://upload.example:80/app", driver.app);
			http.connectForMultipart();
			http.addFilePart("IMG", "p" + i + ".jpg", new byte[] {(byte) i});
			http.finishMultipart();
			UiHelper.arrUploadImage.add(new JSONObject(http.getResponse()).getString("IMG_KEY"));
		}
		String sLast = UiHelper.arrUploadImage.get(100);
		((ListView) main.findViewById(R.id.listMenu)).performItemClick(null, 6, 6);
		driver.waitFor(SettingActivity.class, 3000).onBackPressed();
		driver.waitFor(MainActivity.class, 3000);
		for (int i = 0; i < 300 && TapzinServer.count("1102") < 101; i++) driver.run(100);
		assertEquals(101, TapzinServer.count("1102"));
		assertEquals("JSN={\"IMG_KEY\":\"" + sLast + "\"}", TapzinServer.lastRequest("1102"));
		assertTrue(UiHelper.arrUploadImage.isEmpty());
	}

	/** CoreDB 에 남은 배너 통계 (ID 와 누른 수) */
	private static String storedBnr() {
		List<String> arr = new ArrayList<>();
		CoreDB db = TapzinHelper.getDB();
		db.open();
		Cursor cur = db.selectBnrStats();
		while (cur.moveToNext()) arr.add(cur.getString(1) + " " + cur.getInt(3));
		cur.close();
		db.close();
		return arr.toString();
	}

	/** 망을 끊거나 잇고 시스템처럼 CONNECTIVITY_ACTION 을 보낸다 */
	private void network(boolean bUp) {
		ConnectivityManager cm = (ConnectivityManager) driver.app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = ShadowNetworkInfo.newInstance(bUp ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, bUp ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, info);
		shadowOf(cm).setActiveNetworkInfo(bUp ? info : null);
		driver.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		driver.run(300);
	}

	@After
	public void restoreServerData() {
		System.clearProperty("tapzin.data");
		TapzinServer.reset();
	}

	/** 런처로 열어 홈까지 (배너는 저절로 넘어가지 않게: BNR_TIME 600). 다른 시험이 CoreDB 에 남긴 통계는 지운다 */
	private void start() throws Exception {
		JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server-data.json")), StandardCharsets.UTF_8));
		File file = File.createTempFile("server-data", ".json");
		file.deleteOnExit();
		Files.write(file.toPath(), data.put("BNR_TIME", "600").toString().getBytes(StandardCharsets.UTF_8));
		System.setProperty("tapzin.data", file.getPath());
		driver = new AppDriver();
		TapzinServer.notice(false);
		CoreDB db = TapzinHelper.getDB();
		if (db != null) {
			db.open();
			for (String sTable : new String[] {"STAT_BOOK", "STAT_PAGE", "STAT_TAG", "STAT_BNR", "STAT_AD"}) db.deleteAll(sTable);
			db.close();
		}
		driver.launch();
		main = driver.waitFor(MainActivity.class, 20000);
	}

	/** 홈의 첫 배너(bn01: b1112 의 2쪽)를 눌러, 받겠느냐는 물음과 3G 경고에 확인, 다운로드 화면의 보기로 뷰어를 열고 그 쪽을 그린다 */
	private PdfViewerActivity readIssue() {
		tap(banner());
		assertEquals("m0101", driver.waitFor(BookListActivity.class, 5000).getIntent().getStringExtra("KEY.MGZID"));
		driver.run(1000);
		ok();
		ok();
		Activity down = driver.waitFor(DownloadActivity.class, 3000);
		for (int i = 0; i < 100 && !down.findViewById(R.id.btnView).isShown(); i++) driver.run(100);
		down.findViewById(R.id.btnView).performClick();
		PdfViewerActivity viewer = driver.waitFor(PdfViewerActivity.class, 5000);
		draw(viewer);
		return viewer;
	}

	/** 지금 쪽을 그린다 (Robolectric 은 스스로 그리지 않는다): 쪽 비트맵을 기다려 그리고, 스마트 오브젝트가 생길 때까지 */
	private void draw(PdfViewerActivity viewer) {
		driver.run(300);
		for (int i = 0; i < 200 && PageManager.getCurrentPage().nodes.cache.getBitmap() == null; i++) driver.run(100);
		assertNotNull(PageManager.getCurrentPage().nodes.cache.getBitmap());
		DocumentView view = viewer.flipper.getCurrentViewObject();
		view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
		driver.run(1300);
	}

	private List<? extends View> objects(PdfViewerActivity viewer) {
		return viewer.flipper.getCurrentViewObject().arrChildLeft;
	}

	/** 서버가 받은 통계 항목 중 그 ID(BNR_ID 또는 B_ID)의 것 */
	private static JSONObject item(String sTos, String sId) throws Exception {
		for (String s : TapzinServer.statItems(sTos)) {
			JSONObject o = new JSONObject(s);
			if (sId.equals(o.optString(sTos.equals("1002") ? "B_ID" : "BNR_ID"))) return o;
		}
		throw new AssertionError(sTos + " has no " + sId + ": " + TapzinServer.statItems(sTos));
	}

	/** 서버가 센 그 ID 의 수 (받은 항목들의 합) */
	private static int stat(String sTos, String sId, String sKey) throws Exception {
		int n = 0;
		for (String s : TapzinServer.statItems(sTos)) {
			JSONObject o = new JSONObject(s);
			if (sId.equals(o.optString("BNR_ID"))) n += Integer.parseInt(o.getString(sKey));
		}
		return n;
	}

	private void tap(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, v.getWidth() / 2f, v.getHeight() / 2f, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, v.getWidth() / 2f, v.getHeight() / 2f, 0));
		driver.run(500);
	}

	/** 떠 있는 대화상자의 "확인" 을 누른다 */
	private void ok() {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (!d.isShowing()) continue;
			for (Button b : all(d.getWindow().getDecorView(), Button.class)) if (b.getText().toString().equals("확인")) b.performClick();
		}
		driver.run(500);
	}

	/** 홈의 배너 (홈 자료가 오면 만들어진다) */
	private BannerViewer banner() {
		for (int i = 0; i < 100 && all(main.getWindow().getDecorView(), BannerViewer.class).isEmpty(); i++) driver.run(100);
		return all(main.getWindow().getDecorView(), BannerViewer.class).get(0);
	}

	private static <T extends View> List<T> all(View v, Class<T> cls) {
		List<T> arr = new ArrayList<>();
		if (cls.isInstance(v) && v.isShown()) arr.add(cls.cast(v));
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) arr.addAll(all(((ViewGroup) v).getChildAt(i), cls));
		return arr;
	}
}
