package com.solletia.http;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import android.os.Handler;
import android.os.Message;

import com.solletia.constants.C;
import com.solletia.constants.Log;

/**
 * 일반 GET 요청(약관 페이지 등). 요청을 큐에 넣고 별도 Thread 하나에서 차례로 처리한 뒤
 * Handler에 what=1, arg1=0(성공)/1(실패), obj=받은 본문 을 보낸다. Thread는 30초 쉬면 내려간다.
 */
public class WebService2 {
	private static final String TAG = "WebService2";

	private final ThreadPoolExecutor executor;

	public WebService2() {
		executor = new ThreadPoolExecutor(1, 1, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread thread = new Thread(r, "TAPZIN.WebService2");
				thread.setDaemon(true);
				return thread;
			}
		});
		executor.allowCoreThreadTimeOut(true);
	}

	public void request(final String sUrl, final Handler handler) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				String sResult = new HttpConnection().run(sUrl);
				boolean bError = sResult.equals("ERROR");		// HttpConnection 실패 값
				Log.d(TAG, "request " + sUrl + " error=" + bError);

				if (handler != null) {
					Message msg = Message.obtain(handler);
					msg.what = C.RET_CMD;
					msg.arg1 = bError ? 1 : 0;
					msg.obj = bError ? "" : sResult;
					handler.sendMessage(msg);
				}
			}
		});
	}

	/** 대기중인 요청을 버리고 Thread를 멈춘다. */
	public void destroy() {
		executor.shutdownNow();
	}
}
