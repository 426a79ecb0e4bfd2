/*
 * Collects one request's header values (xHead, xVer, xTos), an optional screen name and key/value
 * parameters in hashIn. The status, message and JSON text fields start as empty strings, and no
 * method here sets them.
 */
package com.solletia.data;

import android.app.Activity;

import com.solletia.common.UiHelper;

import java.util.HashMap;

public class JSONBean {

	public String xStatus = "", xMsg = "";

	public String xHead = "";
	public String xVer = "";
	public String xTos = "";
	public String jsonResult = "";
	public String jsonRequest = "";
	public String sScreenName = "";

	public Activity activity = null;

	public HashMap<String, String> hashIn = null;
	/**
	 * Read from UiHelper.sSessionId when the bean is built, so a session id that changes
	 * afterwards is not reflected in this bean.
	 */
	public String sessionKey = UiHelper.sSessionId;

	public JSONBean(String xHead, String xVer, String xTos) {
		this.xHead = xHead;
		this.xVer = xVer;
		this.xTos = xTos;
		hashIn = new HashMap<String, String>();
	}

	public JSONBean(String xHead, String xVer, String xTos, String sScreenName) {
		this.xHead = xHead;
		this.xVer = xVer;
		this.xTos = xTos;
		hashIn = new HashMap<String, String>();
		this.sScreenName = sScreenName;
	}

	/**
	 * Guarded because hashIn is public and could be set to null; a repeated key replaces the
	 * earlier value, as HashMap.put does.
	 */
	public void addParam(String sKey, String sValue) {
		if (hashIn != null) {
			hashIn.put(sKey, sValue);
		}
	}
}
