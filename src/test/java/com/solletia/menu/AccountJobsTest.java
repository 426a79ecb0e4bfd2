/*
 * Robolectric tests that drive the app through an AppDriver the way a user would. They cover
 * logging in, signing up, the terms pages, the find-password page, editing the profile, changing
 * the password, logging out and deleting the account, plus the settings and Like screens. Private
 * helpers type into fields, tap views, pick drawer rows and confirm alerts, and most of them
 * advance the driver's clock so posted work runs before the next step. Assertions read screen
 * text, the TAPZIN_PREF preferences, static UiHelper fields, and the stub TapzinServer's request
 * counts and last bodies per request code. Every test calls home() first, because home() creates
 * the driver that every helper uses.
 */
package com.solletia.menu;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import com.solletia.common.UiHelper;
import com.solletia.tapzinp.AppDriver;
import com.solletia.tapzinp.MainActivity;
import com.solletia.tapzinp.R;
import com.solletia.utils.CryptoUtil;

import stub.server.TapzinServer;

// 로그인, 회원가입, 계정 화면, 설정과 Like 화면을 사용자가 하듯 돌린다
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
	/**
	 * With PWD, EMAIL is an account the stub server accepts; MEMBER is an address it already
	 * holds, so signing up with it is refused as taken.
	 */
	private static final String EMAIL = "reader@tapzin.example", PWD = "tapzin1", MEMBER = "member@tapzin.test";
	/**
	 * Created by home() and null until then, so every helper needs home() to have run first.
	 */
	private AppDriver driver;

	// 런처로 시작해 홈까지 (공지 팝업은 끈다)
	private void home() {
		// A new driver per test gives a fresh app, and the notice popup is switched off on the
		// server before launch so nothing covers home.
		driver = new AppDriver();
		TapzinServer.notice(false);
		driver.launch();
		driver.waitFor(MainActivity.class, 20000);
		// 첫 시작의 푸시 알림 물음에 '아니요'
		see(str(R.string.MSG_GCM_NOTI));
		// The first start asks about push notifications; answering No and running 100 ms clears
		// the dialog before the test goes on.
		ShadowDialog.getLatestDialog().findViewById(R.id.bmessageDialogNo).performClick();
		driver.run(100);
	}

	// 종료 대화상자로 앱을 끝내고 런처로 다시 시작한다 (서버 상태는 그대로)
	private void restart() {
		// Back on the main screen raises the exit question and Yes finishes the app, so top() must
		// be null before relaunching. Server accounts and preferences are kept, which lets tests
		// check what the next start does with saved login data.
		driver.waitFor(MainActivity.class, 5000).onBackPressed();
		ShadowDialog.getLatestDialog().findViewById(R.id.bmessageDialogYes).performClick();
		driver.run(200);
		assertNull(driver.top());
		driver.launch();
		driver.waitFor(MainActivity.class, 20000);
		// The extra run gives the automatic re-login at start time to finish before callers read
		// the drawer.
		driver.run(500);
	}

	/**
	 * Sets the text straight on the top activity's EditText without advancing the clock, so no
	 * work runs until the next tap or run.
	 */
	private void type(int iId, String s) {
		((EditText) driver.top().findViewById(iId)).setText(s);
	}

	/**
	 * Clicks the view on whichever activity is on top and runs 100 ms of queued work; a screen
	 * opened by the click may still need waitFor.
	 */
	private void tap(int iId) {
		driver.top().findViewById(iId).performClick();
		driver.run(100);
	}

	// 서랍 메뉴의 줄을 누른다
	private void menu(int iPos) {
		ListView list = (ListView) driver.top().findViewById(R.id.listMenu);
		// Passing a null view calls the list's item click listener with position and id both iPos;
		// in these tests row 6 opens settings and row 5 the Like screen.
		list.performItemClick(null, iPos, iPos);
		driver.run(100);
	}

	private String str(int iId) {
		return driver.app.getString(iId);
	}

	// 떠 있는 알림창의 확인
	private void ok() {
		// Only the most recently shown AlertDialog is confirmed, so calls must follow the order in
		// which dialogs appear.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		driver.run(100);
	}

	// 화면이나 대화상자에 sMsg 가 보일 때까지 (최대 3초) 돌린다
	private void see(String sMsg) {
		// Polls in 50 ms steps of driver time, up to 60 steps, then asserts with the whole screen
		// text as the failure message.
		for (int t = 0; t < 3000 && !driver.screenText().contains(sMsg); t += 50) driver.run(50);
		assertTrue(sMsg + " / " + driver.screenText(), driver.screenText().contains(sMsg));
	}

	private void seeAndOk(String sMsg) {
		see(sMsg);
		ok();
	}

	private String drawerUser() {
		// When logged in the drawer line reads first name, space, last name, newline, email; when
		// logged out it shows the login prompt string.
		return ((TextView) driver.waitFor(MainActivity.class, 3000).findViewById(R.id.txtUser)).getText().toString();
	}

	private SharedPreferences pref() {
		// Mode 0 is private; this file holds the login flag, the email, the encrypted password and
		// its key.
		return driver.app.getSharedPreferences("TAPZIN_PREF", 0);
	}

	// 서랍의 로그인 버튼으로 로그인한다
	private void login(String sEmail, String sPwd) {
		// The first tap hits the drawer's login button on the main screen and the second hits the
		// login screen's own button, which carries the same id.
		tap(R.id.btnLogin);
		driver.waitFor(LoginActivity.class, 2000);
		type(R.id.editEmail, sEmail);
		type(R.id.editPasswd, sPwd);
		tap(R.id.btnLogin);
		// A good login returns to the main screen, so this helper only suits valid credentials; a
		// refusal would make the wait fail.
		driver.waitFor(MainActivity.class, 5000);
	}

	// 설정 → 계정 정보
	private void account() {
		// Drawer row 6 is settings; the account row reaches account settings only when logged in,
		// and otherwise opens the login intro.
		menu(6);
		driver.waitFor(SettingActivity.class, 2000);
		tap(R.id.layoutAccount);
		driver.waitFor(SettingAccountActivity.class, 2000);
	}

	// 비밀번호 확인 대화상자에 쳐 넣고 확인
	private void passwdDialog(String sPwd) {
		// The dialog must already be showing; its password field is filled, then ok() confirms it.
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dlg.findViewById(R.id.editPasswd)).setText(sPwd);
		ok();
	}

	@Test
	public void loginSavesEncryptedPasswordThatNextStartSends() {
		home();
		login(EMAIL, PWD);
		assertEquals("길동 홍\n" + EMAIL, drawerUser());
		// A successful login sends exactly one 0103 request.
		assertEquals(1, TapzinServer.count("0103"));
		SharedPreferences pref = pref();
		assertTrue(pref.getBoolean("isLogin", false));
		assertEquals(EMAIL, pref.getString("Email", ""));
		// The password is stored encrypted with a key kept under yekm: the stored value differs
		// from the plain password, decrypts back with that key, and encrypting with a different
		// key gives a different value.
		String sSecKey = pref.getString("yekm", ""), sSaved = pref.getString("Passwd", "");
		assertFalse(sSecKey.isEmpty());
		assertNotEquals(PWD, sSaved);
		assertEquals(PWD, CryptoUtil.DeCrypt(sSaved, sSecKey));
		assertNotEquals(sSaved, CryptoUtil.EnCrypt(PWD, sSecKey + "x"));
		// 다음 시작: 저장된 암호를 풀어 0201 로 다시 보낸다
		int i0201 = TapzinServer.count("0201");
		restart();
		assertTrue(TapzinServer.count("0201") > i0201);
		assertTrue(TapzinServer.lastRequest("0201"), TapzinServer.lastRequest("0201").contains("\"PWD\":\"" + PWD + "\""));
		assertEquals("길동 홍\n" + EMAIL, drawerUser());
		// 세션 쿠키가 실리는 요청은 https 로 간다 (http 는 구매여부 0502 와 통계 1001~1003 만)
		assertTrue(TapzinServer.plainTos().toString(), List.of("0502", "1001", "1002", "1003").containsAll(TapzinServer.plainTos()));
	}

	@Test
	public void loginChecksAndServerRefusals() {
		home();
		tap(R.id.btnLogin);
		driver.waitFor(LoginActivity.class, 2000);
		// Each row holds email, password and expected message. The first three fail local checks;
		// the last two reach the server, and the alert shows its status in brackets, a title and a
		// message: 202 for a wrong password, 203 for an unknown account.
		String[][] arrCase = {{"", PWD, str(R.string.MSG_ERROR_BLANK_EMAIL)}, {"reader@tapzin", PWD, str(R.string.MSG_ERROR_FORMAT_EMAIL)},
				{EMAIL, "", str(R.string.MSG_ERROR_PWD_VALIDATE)}, {EMAIL, "wrong1", "[202] " + str(R.string.LABEL_USERINFO_ERROR) + " | " + str(R.string.MSG_ERROR_PASSWD_MISMATCH)},
				{"nobody@tapzin.example", PWD, "[203] " + str(R.string.LABEL_USERINFO_ERROR) + " | " + str(R.string.MSG_LOGIN_FAIL)}};
		for (String[] c : arrCase) {
			type(R.id.editEmail, c[0]);
			type(R.id.editPasswd, c[1]);
			tap(R.id.btnLogin);
			seeAndOk(c[2]);
		}
		// Only the two server-refused rows sent 0201, so the local checks stop before any request.
		assertEquals(2, TapzinServer.count("0201"));
		assertTrue(driver.top() instanceof LoginActivity);
		assertFalse(UiHelper.isLogin);
		// No failed attempt leaves a saved email behind.
		assertEquals("", pref().getString("Email", ""));
	}

	@Test
	public void signUpFromLoginIntroMakesAccount() {
		home();
		// While logged out, the settings account row opens the login intro instead of account
		// settings.
		menu(6);
		driver.waitFor(SettingActivity.class, 2000);
		tap(R.id.layoutAccount);
		driver.waitFor(LoginIntroActivity.class, 2000);
		tap(R.id.btnJoin);
		driver.waitFor(CreateUserInfoActivity.class, 2000);
		// 페이스북 계정이 없으면 폼은 그대로 비어 있다
		tap(R.id.btnFacebook);
		assertTrue(driver.top() instanceof CreateUserInfoActivity);
		assertEquals("", ((EditText) driver.top().findViewById(R.id.editEmail)).getText().toString());
		type(R.id.editName, "영희");
		type(R.id.editLastName, "김");
		type(R.id.editEmail, "new@tapzin.test");
		type(R.id.editPasswd, "newpw12");
		type(R.id.editPasswdCheck, "newpw12");
		tap(R.id.radioWoman);
		tap(R.id.btnBirthDay);
		DatePickerDialog dlg = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are zero-based, so month 4 is May and the sign-up request carries
		// 19950503.
		dlg.updateDate(1995, 4, 3);
		dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		driver.run(100);
		tap(R.id.btnSignUp);
		// The success message puts the new email between two strings; confirming it returns to
		// settings, where sign-up began.
		seeAndOk(str(R.string.MSG_CREATE_SUCCESS1) + " 'new@tapzin.test' " + str(R.string.MSG_CREATE_SUCCESS2));
		driver.waitFor(SettingActivity.class, 2000);
		assertTrue(TapzinServer.hasAccount("new@tapzin.test"));
		assertTrue(TapzinServer.lastRequest("0101"), TapzinServer.lastRequest("0101").contains("\"BIRTH\":\"19950503\""));
		// Sign-up also logs the new account in: one 0103 request, the email saved in preferences,
		// and UiHelper.getPassword giving back the typed password.
		assertEquals(1, TapzinServer.count("0103"));
		assertEquals("new@tapzin.test", pref().getString("Email", ""));
		assertEquals("newpw12", UiHelper.getPassword());
	}

	@Test
	public void signUpChecksAndTakenEmail() {
		home();
		tap(R.id.btnJoin);
		driver.waitFor(CreateUserInfoActivity.class, 2000);
		// Rows hold first name, last name, email, password, confirmation and expected message, and
		// each row breaks one rule. Five characters fail validation. A short confirmation fails
		// validation before any mismatch is reported. A blank birthday is the last check.
		String[][] arrCase = {{"", "김", MEMBER, "abc123", "abc123", str(R.string.MSG_ERROR_BLANK_NAME)},
				{"영희", "", MEMBER, "abc123", "abc123", str(R.string.MSG_ERROR_BLANK_LASTNAME)},
				{"영희", "김", "", "abc123", "abc123", str(R.string.MSG_ERROR_BLANK_EMAIL)},
				{"영희", "김", "member@tapzin", "abc123", "abc123", str(R.string.MSG_ERROR_FORMAT_EMAIL)},
				{"영희", "김", MEMBER, "abc12", "abc12", str(R.string.MSG_ERROR_PWD_VALIDATE)},
				{"영희", "김", MEMBER, "abc123", "abc", str(R.string.MSG_ERROR_PWD_VALIDATE)},
				{"영희", "김", MEMBER, "abc123", "abc124", str(R.string.MSG_ERROR_INCORRECT_PASSWD)},
				{"영희", "김", MEMBER, "abc123", "abc123", str(R.string.MSG_ERROR_BLANK_BIRTHDAY)}};
		for (String[] c : arrCase) {
			type(R.id.editName, c[0]);
			type(R.id.editLastName, c[1]);
			type(R.id.editEmail, c[2]);
			type(R.id.editPasswd, c[3]);
			type(R.id.editPasswdCheck, c[4]);
			tap(R.id.btnSignUp);
			seeAndOk(c[5]);
		}
		// None of the locally refused rows sent the sign-up request 0101.
		assertEquals(0, TapzinServer.count("0101"));
		// 이미 있는 이메일: 205
		((TextView) driver.top().findViewById(R.id.btnBirthDay)).setText("1990-01-01");
		tap(R.id.btnSignUp);
		seeAndOk(MEMBER + str(R.string.MSG_ERROR_DUP_EMAIL));
		assertEquals(0, TapzinServer.count("0201"));
		assertTrue(driver.top() instanceof CreateUserInfoActivity);
		// 뒤로 가기로 닫은 알림은 다음 알림의 확인에 남지 않는다
		tap(R.id.btnSignUp);
		see(MEMBER + str(R.string.MSG_ERROR_DUP_EMAIL));
		ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
		// 다른 이메일로 고쳐 가입하면 성공 알림의 확인으로 닫힌다
		type(R.id.editEmail, "other@tapzin.test");
		type(R.id.editPasswd, "abc123");
		type(R.id.editPasswdCheck, "abc123");
		tap(R.id.btnSignUp);
		// Only the second half of the success message is checked, because the email between the
		// halves changed; sign-up started from the main screen, so confirming returns there.
		seeAndOk(str(R.string.MSG_CREATE_SUCCESS2));
		driver.waitFor(MainActivity.class, 2000);
	}

	@Test
	public void agreementShowsTermsAndPrivacyFromServer() throws Exception {
		home();
		tap(R.id.btnJoin);
		driver.waitFor(CreateUserInfoActivity.class, 2000);
		tap(R.id.btnAgreement);
		AgreementActivity agree = driver.waitFor(AgreementActivity.class, 2000);
		// Expected texts come from the stub server's data file, keyed by service_rules_ or
		// service_privacy_ followed by the app's language code.
		JSONObject texts = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server-data.json")), "UTF-8")).getJSONObject("TEXTS");
		see(texts.getString("service_rules_" + UiHelper.sLang));
		TextView txt1 = (TextView) agree.findViewById(R.id.txtAgreement1), txt2 = (TextView) agree.findViewById(R.id.txtAgreement2);
		assertEquals(texts.getString("service_rules_" + UiHelper.sLang), txt1.getText().toString());
		assertEquals(str(R.string.LABEL_AGREEMENT_1), agree.getTitle());
		// The options menu is built into a RoboMenu so its first item can be selected by hand. On
		// the terms page that item moves to the privacy page; there it reads as the agree label
		// and closes the screen.
		RoboMenu menu = new RoboMenu(agree);
		agree.onCreateOptionsMenu(menu);
		agree.onOptionsItemSelected(menu.getItem(0));
		assertEquals(View.VISIBLE, txt2.getVisibility());
		see(texts.getString("service_privacy_" + UiHelper.sLang));
		assertEquals(texts.getString("service_privacy_" + UiHelper.sLang), txt2.getText().toString());
		assertEquals(str(R.string.LABEL_AGREEMENT_2), agree.getTitle());
		// 두번째 화면에서 '동의' 를 누르면 닫힌다
		assertEquals(str(R.string.LABEL_AGREE), menu.getItem(0).getTitle());
		agree.onOptionsItemSelected(menu.getItem(0));
		driver.waitFor(CreateUserInfoActivity.class, 2000);
	}

	@Test
	public void findPasswordPageClosesOnExitLink() {
		home();
		tap(R.id.btnLogin);
		driver.waitFor(LoginActivity.class, 2000);
		tap(R.id.btnFindPasswd);
		FindPasswdActivity find = driver.waitFor(FindPasswdActivity.class, 2000);
		WebView web = (WebView) find.findViewById(R.id.webView);
		// The page address carries the app's language code and a service id.
		assertEquals("https://www.publisher.example/changePwd_V2.htm?langcd=" + UiHelper.sLang + "&SVC_ID=1", shadowOf(web).getLastLoadedUrl());
		// Having the WebViewClient load the app's exit scheme closes the page and goes back to
		// login.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tapzin://exit");
		driver.waitFor(LoginActivity.class, 2000);
	}

	@Test
	public void editProfileChangesNames() {
		home();
		login(EMAIL, PWD);
		account();
		tap(R.id.layoutUserInfo);
		// Opening the profile editor first asks for the password.
		passwdDialog(PWD);
		driver.waitFor(EditUserInfoActivity.class, 2000);
		// The form is filled from the account record, birthday included.
		see("1990-01-01");
		type(R.id.editName, "철수");
		type(R.id.editLastName, "이");
		tap(R.id.btnUpdate);
		// The first ok answers the update confirmation; seeAndOk then closes the completion alert.
		ok();
		seeAndOk(str(R.string.MSG_UPDATE_COMPLETE));
		driver.waitFor(SettingAccountActivity.class, 2000);
		// The profile update goes to the server as 0106 with TYPE U.
		assertTrue(TapzinServer.lastRequest("0106").contains("\"TYPE\":\"U\""));
		// 서랍과 다음 시작도 새 이름을 보인다
		driver.top().onBackPressed();
		driver.waitFor(SettingActivity.class, 2000).onBackPressed();
		assertEquals("철수 이\n" + EMAIL, drawerUser());
		restart();
		assertEquals("철수 이\n" + EMAIL, drawerUser());
	}

	/**
	 * Fills the current, new and confirmation fields and taps update; callers handle the alerts
	 * that follow.
	 */
	private void changePasswd(String sCur, String sNew, String sCheck) {
		type(R.id.editCurPasswd, sCur);
		type(R.id.editNewPasswd, sNew);
		type(R.id.editNewPasswdCheck, sCheck);
		tap(R.id.btnUpdate);
	}

	@Test
	public void changePasswordChecksAndNewPasswordWorksAtNextStart() {
		home();
		login(EMAIL, PWD);
		account();
		tap(R.id.layoutChangePasswd);
		driver.waitFor(ChangePasswdActivity.class, 2000);
		// Rows hold current, new and confirmation passwords and the expected message; all fail
		// locally, the last one because the new password equals the current one.
		String[][] arrCase = {{"", "newpw12", "newpw12", str(R.string.MSG_ERROR_BLACK_CURRENTPASSWD)},
				{PWD, "new12", "new12", str(R.string.MSG_ERROR_PWD_VALIDATE)},
				{PWD, "newpw12", "newpw13", str(R.string.MSG_ERROR_NOT_EQUAL_NEWPASSWD)},
				{PWD, PWD, PWD, str(R.string.MSG_ERROR_EQUAL_PASSWD)}};
		for (String[] c : arrCase) {
			changePasswd(c[0], c[1], c[2]);
			seeAndOk(c[3]);
		}
		// 현재 비밀번호가 틀리면 서버가 202 로 거절한다
		changePasswd("wrong1", "newpw12", "newpw12");
		// Input that passes the local checks first raises a confirmation; confirming sends the
		// request, and the server refuses a wrong current password with 202.
		ok();
		seeAndOk("[202] " + str(R.string.LABEL_USERINFO_ERROR));
		changePasswd(PWD, "newpw12", "newpw12");
		ok();
		seeAndOk(str(R.string.MSG_SUCCESS_PASSWD_CHANGE));
		driver.waitFor(SettingAccountActivity.class, 2000);
		// 다음 시작의 자동 로그인은 새 비밀번호로 된다
		driver.top().onBackPressed();
		driver.run(200);
		driver.top().onBackPressed();
		restart();
		// The saved encrypted password was replaced, so the 0201 sent at start carries the new
		// one.
		assertTrue(TapzinServer.lastRequest("0201"), TapzinServer.lastRequest("0201").contains("\"PWD\":\"newpw12\""));
		assertEquals("길동 홍\n" + EMAIL, drawerUser());
		assertEquals("newpw12", UiHelper.getPassword());
	}

	@Test
	public void logoutClearsAccountForNextStart() {
		home();
		login(EMAIL, PWD);
		account();
		tap(R.id.layoutLogout);
		// Confirming the logout sends one 0202, returns to the main screen and shows a toast.
		ok();
		driver.waitFor(MainActivity.class, 2000);
		assertEquals(1, TapzinServer.count("0202"));
		assertEquals(str(R.string.MSG_LOGOUT_FINISH), ShadowToast.getTextOfLatestToast());
		assertEquals(str(R.string.MSG_LOGIN), drawerUser());
		assertEquals("", pref().getString("Email", ""));
		// The 0201 count is the same after restart because the cleared email means no login is
		// attempted at start.
		int i0201 = TapzinServer.count("0201");
		restart();
		assertEquals(i0201, TapzinServer.count("0201"));
		assertEquals(str(R.string.MSG_LOGIN), drawerUser());
	}

	@Test
	public void deleteAccountRemovesItAndNextStartIsLoggedOut() {
		home();
		login(EMAIL, PWD);
		account();
		tap(R.id.layoutDelId);
		driver.waitFor(DeleteTapzinIdActivity.class, 2000);
		tap(R.id.btnRequestDel);
		// The first ok confirms the request and the password dialog follows; a wrong password is
		// refused and the screen stays open, so the request is made again.
		ok();
		passwdDialog("wrong1");
		seeAndOk(str(R.string.MSG_ERROR_PASSWD_MISMATCH));
		tap(R.id.btnRequestDel);
		ok();
		passwdDialog(PWD);
		seeAndOk(str(R.string.MSG_DEL_ID_COMPLETE));
		driver.waitFor(MainActivity.class, 2000);
		// The stub server no longer holds the account, and the drawer is back to the login prompt.
		assertFalse(TapzinServer.hasAccount(EMAIL));
		assertEquals(str(R.string.MSG_LOGIN), drawerUser());
		// 설정의 계정 줄은 이제 로그인 안내로 간다
		menu(6);
		driver.waitFor(SettingActivity.class, 2000);
		tap(R.id.layoutAccount);
		driver.waitFor(LoginIntroActivity.class, 2000).onBackPressed();
		driver.waitFor(SettingActivity.class, 2000).onBackPressed();
		// 다음 시작은 로그인하지 않은 시작이다
		int i0201 = TapzinServer.count("0201");
		restart();
		assertEquals(i0201, TapzinServer.count("0201"));
		assertFalse(UiHelper.isLogin);
		assertEquals(str(R.string.MSG_LOGIN), drawerUser());
	}

	@Test
	public void settingsRowsOpenScreensAndPushSwitch() throws Exception {
		home();
		menu(6);
		SettingActivity set = driver.waitFor(SettingActivity.class, 2000);
		// The label and the version number are separated by two spaces.
		assertEquals(str(R.string.LABEL_CURRENT_VER) + "  1.9.0", ((TextView) set.findViewById(R.id.txtVersion)).getText().toString());
		// Parallel arrays: each settings row and the activity it opens while logged out.
		int[] arrRow = {R.id.layoutAccount, R.id.layoutSNS, R.id.layoutTapzinInfo, R.id.layoutFAQ, R.id.layoutContactUs};
		Class<?>[] arrScreen = {LoginIntroActivity.class, SnsRegActivity.class, TapzinInfoActivity.class, FAQsActivity.class, ContactUsActivity.class};
		for (int i = 0; i < arrRow.length; i++) {
			tap(arrRow[i]);
			assertEquals(arrScreen[i], driver.top().getClass());
			if (arrRow[i] == R.id.layoutFAQ) {
				// FAQ 화면이 여는 페이지를 서버가 준다
				String sUrl = shadowOf((WebView) driver.top().findViewById(R.id.url_webview)).getLastLoadedUrl();
				try (InputStream in = new URL(sUrl).openStream()) {
					assertTrue(new String(in.readAllBytes(), "UTF-8").contains("자주 묻는 질문"));
				}
			}
			driver.top().onBackPressed();
			driver.waitFor(SettingActivity.class, 2000);
		}
		// 푸시 켜기/끄기: GCM 등록/해제 요청
		shadowOf(driver.app).clearStartedServices();
		tap(R.id.btnGCM);
		assertEquals("com.google.android.c2dm.intent.REGISTER", shadowOf(driver.app).getNextStartedService().getAction());
		assertEquals(1, UiHelper.isGCM);
		tap(R.id.btnGCM);
		assertEquals("com.google.android.c2dm.intent.UNREGISTER", shadowOf(driver.app).getNextStartedService().getAction());
		assertEquals(0, UiHelper.isGCM);
		tap(R.id.btnGCM);
		set.onBackPressed();
		driver.waitFor(MainActivity.class, 2000);
		assertEquals(1, pref().getInt("_IS_GCM", 0));
	}

	@Test
	public void likeButtonsStartTheirIntents() {
		home();
		// Drawer row 5 opens the Like screen.
		menu(5);
		driver.waitFor(LikeActivity.class, 2000);
		tap(R.id.btnReview);
		tap(R.id.btnSns);
		tap(R.id.btnEmail);
		// The driver records intents that leave the app in arrOutside, in tap order.
		assertEquals(3, driver.arrOutside.size());
		Intent review = driver.arrOutside.get(0), share = driver.arrOutside.get(1), mail = driver.arrOutside.get(2);
		assertEquals(Intent.ACTION_VIEW, review.getAction());
		assertEquals("market://details?id=com.solletia.tapzinp", review.getDataString());
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(str(R.string.MSG_TAPZIN_SHARE2), send.getStringExtra(Intent.EXTRA_TEXT));
		// Sharing also puts both share strings together on the clipboard and shows a copy toast.
		String sClip = ((ClipboardManager) driver.app.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString();
		assertEquals(str(R.string.MSG_TAPZIN_SHARE1) + str(R.string.MSG_TAPZIN_SHARE2), sClip);
		assertEquals(str(R.string.SNS_MSG_COPY), ShadowToast.getTextOfLatestToast());
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] {"support@publisher.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
	}
}
