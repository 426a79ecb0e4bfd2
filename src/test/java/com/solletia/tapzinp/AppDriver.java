package com.solletia.tapzinp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import com.solletia.common.UiHelper;

import stub.server.TapzinServer;

/**
 * 시험과 시작 명령용: Robolectric 안에서 앱을 Android 처럼 돌린다.
 * 시험용 서버를 켜고, 설치 때 주는 권한과 망 연결을 주고, 런처(또는 주어진 intent)로 화면을 열고,
 * 앱이 시작한 화면을 차례로 열고 닫으며 결과를 돌려준다. 다른 앱으로 가는 intent 는 arrOutside 에 남는다.
 */
public class AppDriver {
	/**
	 * Shared with the tests, which read arrOutside, arrReached and arrStack directly.
	 */
	public final Application app = RuntimeEnvironment.getApplication();
	public final List<ActivityController<? extends Activity>> arrStack = new ArrayList<>();
	/**
	 * Kept index for index with arrStack: entry i is the IntentForResult that opened the screen at
	 * arrStack index i, so close(i) removes both.
	 */
	private final List<IntentForResult> arrStarted = new ArrayList<>();
	public final List<Intent> arrOutside = new ArrayList<>();
	public final List<String> arrReached = new ArrayList<>();
	/**
	 * Receivers that have already had their one connectivity broadcast, so later steps never send
	 * it to them again.
	 */
	private final List<BroadcastReceiver> arrSticky = new ArrayList<>();

	public AppDriver() {
		UiHelper.exitTapzin();		// 앞 시험의 정적 상태를 앱이 종료할 때처럼 비운다
		UiHelper.stopWebService();	// 새 프로세스처럼 앞 시험의 요청 Thread 도 없앤다
		TapzinServer.start();
		TapzinServer.reset();
		try {
			// Grants every permission the manifest requests, as an install would, so runtime
			// permission checks pass without a prompt.
			String[] arrPerm = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
			shadowOf(app).grantPermissions(arrPerm);
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** 망 연결(CONNECTIVITY_ACTION 은 sticky)을 Android 처럼 새로 등록한 receiver 에 등록한 화면의 전환이 끝난 뒤 한 번 준다 (Robolectric 은 registerReceiver 안에서 바로 준다) */
	private void sticky() {
		for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
			if (!w.intentFilter.hasAction(ConnectivityManager.CONNECTIVITY_ACTION) || arrSticky.contains(w.broadcastReceiver)) continue;
			arrSticky.add(w.broadcastReceiver);
			w.broadcastReceiver.onReceive(w.context, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		}
	}

	/** 런처 아이콘을 누른 것처럼 시작한다 */
	public Activity launch() {
		return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
	}

	/** 시스템이 intent 를 처리하듯 화면을 연다: 이 앱의 화면이면 열고, 아니면 arrOutside 에 남긴다 */
	public Activity start(Intent intent) {
		// Request code -1 marks a plain start, so close() sends no result back for it.
		open(new IntentForResult(intent, -1, null));
		return top();
	}

	public Activity top() {
		return arrStack.isEmpty() ? null : arrStack.get(arrStack.size() - 1).get();
	}

	/** 앱을 ms 동안 돌린다: 메인 looper 의 시계를 보내고, 백그라운드 스레드를 기다리고, 화면 이동을 따른다 */
	public void run(long ms) {
		// Time moves in 50 ms steps, so ms=0 runs nothing and ms=120 runs three steps (150 ms).
		for (long t = 0; t < ms; t += 50) {
			step();
		}
	}

	/** cls 화면이 맨 위에 올 때까지 (최대 ms) 돌린다 */
	@SuppressWarnings("unchecked")
	public <T extends Activity> T waitFor(Class<T> cls, long ms) {
		for (long t = 0; t < ms; t += 50) {
			// Checked before stepping, so a screen already on top returns without running the app.
			if (cls.isInstance(top())) return (T) top();
			step();
		}
		throw new AssertionError("not reached: " + cls.getSimpleName() + ", on top: " + (top() == null ? "none" : top().getClass().getSimpleName()) + " " + screenText());
	}

	private void step() {
		// Looper time is virtual and moves 50 ms per step, while background threads run on real
		// time and get 15 ms of it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		try {
			Thread.sleep(15);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		follow();
	}

	private void follow() {
		sticky();
		IntentForResult next;
		// Opens every start queued since the last step, in order, since one may clear or stack on
		// another.
		while ((next = shadowOf(app).getNextStartedActivityForResult()) != null) {
			open(next);
		}
		// Empties what is left in the started-activity queue, so the next step sees only new
		// starts.
		shadowOf(app).clearNextStartedActivities();
		// Walks down from the top so closing index i never shifts the indices still to be checked.
		for (int i = arrStack.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> c = arrStack.get(i);
			if (c.get().isFinishing()) close(i);
		}
		task();
	}

	/** ActivityManager.getRunningTasks 가 Android 처럼 이 앱의 태스크(맨 위 화면)를 알려 주도록 */
	private void task() {
		List<ActivityManager.RunningTaskInfo> arrTask = new ArrayList<>();
		// An empty stack reports no task at all.
		if (top() != null) {
			ActivityManager.RunningTaskInfo info = new ActivityManager.RunningTaskInfo();
			info.topActivity = top().getComponentName();
			info.baseActivity = arrStack.get(0).get().getComponentName();
			arrTask.add(info);
		}
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(arrTask);
	}

	private void open(IntentForResult next) {
		Intent intent = next.intent;
		ActivityInfo info = intent.resolveActivityInfo(app.getPackageManager(), 0);
		// Starts that resolve to nothing, or to another package, are only recorded and never
		// built.
		if (info == null || !info.packageName.equals(app.getPackageName())) {
			arrOutside.add(intent);
			return;
		}
		// Makes the intent explicit, so the screen reads the component that was actually resolved.
		intent.setComponent(new ComponentName(info.packageName, info.name));
		int iFlags = intent.getFlags();
		if ((iFlags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
			while (!arrStack.isEmpty()) close(arrStack.size() - 1);
		}
		if ((iFlags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
			// Searches down from the top, acting only on the nearest screen of the same class; the
			// screens above it close first.
			for (int i = arrStack.size() - 1; i >= 0; i--) {
				if (!arrStack.get(i).get().getClass().getName().equals(info.name)) continue;
				while (arrStack.size() > i + 1) close(arrStack.size() - 1);
				// With SINGLE_TOP the existing screen gets onNewIntent and no new screen is built;
				// without it, it closes and a fresh one is built.
				if ((iFlags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
					arrStack.get(i).newIntent(intent);
					return;
				}
				close(i);
				break;
			}
		}
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(info.name);
			// The old top pauses before the new screen is created, in Android's order.
			if (top() != null) arrStack.get(arrStack.size() - 1).pause();
			arrStarted.add(next);
			ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
			arrStack.add(c);
			// Simple class name, e.g. "com.solletia.common.PdfViewerActivity" gives
			// "PdfViewerActivity".
			arrReached.add(info.name.substring(info.name.lastIndexOf('.') + 1));
			c.setup();
			// Android 처럼 새 화면이 가리면 아래 화면은 onStop (돌아오면 onRestart/onStart)
			if (arrStack.size() > 1 && !c.get().isFinishing() && !translucent(c.get())) arrStack.get(arrStack.size() - 2).stop();
			task();
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	private static boolean translucent(Activity activity) {
		android.content.res.TypedArray a = activity.getTheme().obtainStyledAttributes(new int[] {android.R.attr.windowIsTranslucent, android.R.attr.windowIsFloating});
		// A translucent or floating window does not hide the screen under it, so that screen is
		// not stopped.
		boolean b = a.getBoolean(0, false) || a.getBoolean(1, false);
		a.recycle();
		return b;
	}

	private void close(int i) {
		ActivityController<? extends Activity> c = arrStack.remove(i);
		IntentForResult from = arrStarted.remove(i);
		Activity activity = c.get();
		// Measured after the removal: i equals the new size only when the top screen was removed.
		boolean bTop = i == arrStack.size();
		c.pause().stop().destroy();
		// Only closing the top brings the screen below back; closing a lower screen leaves the top
		// as it is.
		if (bTop && !arrStack.isEmpty()) {
			ActivityController<? extends Activity> prev = arrStack.get(arrStack.size() - 1);
			// Only startActivityForResult starts carry a request code of 0 or more.
			if (from.requestCode >= 0) {
				shadowOf(prev.get()).receiveResult(from.intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
			}
			prev.restart().resume();
		}
	}

	/** 맨 위 화면과 떠 있는 대화상자에 보이는 글들 */
	public String screenText() {
		StringBuilder sb = new StringBuilder();
		if (top() != null) texts(top().getWindow().getDecorView(), sb);
		// Only the most recent dialog is read.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) texts(dialog.getWindow().getDecorView(), sb);
		return sb.toString().trim();
	}

	public static void texts(View view, StringBuilder sb) {
		if (!view.isShown()) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			// Each non-empty text is followed by " | ", so two views give "A | B |" once trimmed.
			sb.append(((TextView) view).getText()).append(" | ");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), sb);
		}
	}

	/** 맨 위 화면을 PNG 로 그린다 (시험 클래스에 @GraphicsMode(NATIVE)) */
	public void screenshot(File file) throws Exception {
		View root = top().getWindow().getDecorView();
		// createBitmap rejects a zero size, which a view that has not been laid out would report.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
