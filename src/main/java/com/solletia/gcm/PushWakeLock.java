package com.solletia.gcm;

import android.content.Context;
import android.os.PowerManager;

import com.solletia.constants.Log;

/** 푸시를 받았을 때 알림/팝업을 띄우는 동안 CPU를 깨워 둔다. 풀어 주는 곳이 없으므로 10초 뒤 저절로 풀린다. */
public class PushWakeLock {
	private static final String TAG = "PushWakeLock";
	private static final long WAKE_TIMEOUT = 10 * 1000;

	private static PowerManager.WakeLock sCpuWakeLock = null;

	public static void acquireCpuWakeLock(Context context) {
		if (sCpuWakeLock != null && sCpuWakeLock.isHeld()) return;

		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		sCpuWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "tapzin:push");
		sCpuWakeLock.acquire(WAKE_TIMEOUT);
		Log.d(TAG, "acquireCpuWakeLock");
	}
}
