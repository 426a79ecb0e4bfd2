/*
 * A MediaController whose plain show() uses the timeout given at construction. It adds a
 * full-screen button each time an anchor view is set. The button's visibility follows bBtnVisible,
 * which setBtnVisible can change before or after the button exists.
 */
package com.solletia.video;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.MediaController;

import com.solletia.constants.Log;

/**
 * 동영상 화면의 컨트롤러. 정한 시간(iTimeout ms) 뒤에 저절로 숨고, 세로 화면(isFull)에서는 전체화면 버튼을 보여 준다.
 * 전체화면 버튼은 화면 Activity의 public displayFullScreen(boolean)을 부른다.
 */
public class CustomMediaController extends MediaController {
	private static final String TAG = "CustomMediaController";

	private final Context context;
	private final int iTimeout;
	private boolean bBtnVisible;
	private Button btnFull = null;

	public CustomMediaController(Context context, int iTimeout, boolean isFull) {
		super(context);
		this.context = context;
		this.iTimeout = iTimeout;
		this.bBtnVisible = isFull;
	}

	@Override
	public void show() {
		// Without this override, the base show() would use its own default timeout instead of
		// iTimeout.
		show(iTimeout);
	}

	@Override
	public void setAnchorView(View view) {
		super.setAnchorView(view);	// 컨트롤러 화면을 새로 만든다

		// A new button is made on each call, since the super call has just built a new controller
		// view to add it to.
		btnFull = new Button(context);
		btnFull.setText("전체화면");
		btnFull.setTextColor(Color.WHITE);
		btnFull.setBackgroundColor(0x80000000);
		btnFull.setVisibility(bBtnVisible ? View.VISIBLE : View.GONE);
		btnFull.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// The method is looked up on the context's class at tap time; a context
					// without a public displayFullScreen(boolean) only logs the error.
					context.getClass().getMethod("displayFullScreen", boolean.class).invoke(context, true);
				} catch (Exception e) {
					Log.e(TAG, "displayFullScreen error: " + e.getLocalizedMessage());
				}
			}
		});
		addView(btnFull, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
	}

	/** 전체화면 버튼을 보이거나 숨긴다. */
	public void setBtnVisible(boolean bVisible) {
		bBtnVisible = bVisible;
		// Before setAnchorView there is no button yet; the stored flag is applied when the button
		// is made.
		if (btnFull != null) btnFull.setVisibility(bVisible ? View.VISIBLE : View.GONE);
	}
}
