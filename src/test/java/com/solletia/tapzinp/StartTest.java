package com.solletia.tapzinp;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import stub.server.TapzinServer;

// 시작: 런처 → Intro → 0001 → MainActivity 의 홈 탭. README 의 시작 명령도 이것을 돌린다
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

	@Test
	public void launcherOpensHomeWithServerCategories() throws Exception {
		AppDriver driver = new AppDriver();
		TapzinServer.notice(false);		// 서버 공지 창은 ShellJobsTest 가 본다
		driver.launch();
		driver.waitFor(MainActivity.class, 20000);
		// Lets the home tab fill in before reading.
		driver.run(3000);
		String sText = driver.screenText();
		System.out.println("reached: " + driver.arrReached);
		System.out.println("screen: " + sText);
		// Path from the tapzin.screenshot system property, else target/start.png; NATIVE graphics
		// mode lets the image show real drawing.
		driver.screenshot(new File(System.getProperty("tapzin.screenshot", "target/start.png")));
		assertTrue(TapzinServer.count("0001") >= 1);
		assertTrue(sText, sText.contains("이달의 추천"));
	}
}
