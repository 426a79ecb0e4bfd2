/*
 * Stand-in for the Facebook SDK 4.x LoginButton (a sign-in service): a Button on which no Facebook account can sign in,
 * so a tap ends in the registered callback's onCancel.
 */
package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginResult;

public class LoginButton extends Button {
	private FacebookCallback<LoginResult> callback = null;

	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setReadPermissions(String... permissions) {
		// nothing is ever asked of Facebook here
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
		this.callback = callback;
	}

	@Override
	public boolean performClick() {
		super.performClick();
		if (callback != null) {
			callback.onCancel();
		}
		return true;
	}
}
