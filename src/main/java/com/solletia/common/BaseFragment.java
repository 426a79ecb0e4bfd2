package com.solletia.common;

import android.app.Fragment;

/**
 * MainActivity 탭의 기본 Fragment. 보이는 탭이 되면 onActive(), 다른 탭으로 가면 onInactive()가 불리고
 * bActive 가 그 상태를 가진다. 새로고침(onRefresh)은 탭마다 구현한다.
 */
public abstract class BaseFragment extends Fragment {

	public boolean bActive = false;

	/** 보이는 탭이 되었다. */
	public void onActive() {
		bActive = true;
	}

	/** 보이지 않는 탭이 되었다. */
	public void onInactive() {
		bActive = false;
	}

	/** 목록을 비우고 다시 읽는다. */
	public abstract void onRefresh();

	/** 네트워크가 다시 연결되면 화면이 떠 있는 탭은 새로 읽는다. */
	public void onChangeStatusNetwork(boolean bConnected) {
		if (bConnected && isResumed()) onRefresh();
	}

	/** 탭 안의 웹뷰가 뒤로 갔으면 true. 웹뷰가 없는 탭은 false */
	public boolean goBackWebView() {
		return false;
	}
}
