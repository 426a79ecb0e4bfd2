/*
 * Sends one JSON request as a form-encoded POST and returns the same bean, filled in with the
 * outcome. run picks the server URL from the bean's xTos code via getServerUrl, sets request
 * headers from the bean and writes the body. On a 200 reply it copies the cookie and status
 * headers into the bean and reads the whole body, using parseSessionKey to trim the cookie. A
 * non-empty session key is also stored in the shared UiHelper.sSessionId, and a failure marks the
 * bean as an error rather than throwing.
 */
package com.solletia.http;

import com.solletia.common.UiHelper;
import com.solletia.constants.Log;
import com.solletia.data.JSONBean;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class JSONHttpsConnection
{
	private final String	TAG	= "JSONHttpsConnection";

	/**
	 * Callers read xStatus, xMsg, sessionKey and jsonResult from the returned bean, since it is
	 * the one passed in. Exceptions inside the try block are caught and turned into an error
	 * status.
	 */
	public JSONBean run(JSONBean reqBean, String sJSONRequest)
	{
		BufferedReader br = null;
		InputStreamReader inResponse = null;
		HttpURLConnection conn = null;
		StringBuilder sJSONResponse = new StringBuilder();

		boolean bError = false;

		try
		{
			String sServerUrl = getServerUrl(reqBean.xTos);
			URL url = new URL(sServerUrl);

			UiHelper.addDebug("NET", "STEP......1 URL Create", "CMD=" + reqBean.xTos);

			// ssl socket or regular socket
			if (url.getProtocol().equalsIgnoreCase("https"))
			{
				HttpsURLConnection https = (HttpsURLConnection)url.openConnection();
				conn = https;
				Log.d(TAG, "++++ JSONHttpsConnection run url: " + sServerUrl);
			}
			else
			{
				conn = (HttpURLConnection)url.openConnection();
				Log.d(TAG, "++++ JSONHttpConnection run url: " + sServerUrl);
			}

			// For code 0201 the key is blanked before the headers are set, so that request is sent
			// with no Cookie header.
			if (reqBean.xTos.equals("0201"))
			{
				reqBean.sessionKey = "";
			}
			UiHelper.addDebug("NET", "STEP......2", "ServerUrl=" + sServerUrl);
			UiHelper.addDebug("NET", "STEP......2", "sJSONRequest=" + sJSONRequest);
			Log.e(TAG, "TOS" + reqBean.xTos + "] ServerUrl=" + sServerUrl);
			Log.e(TAG, "TOS" + reqBean.xTos + "] sJSONRequest=" + sJSONRequest);

			if (conn != null)
			{
				UiHelper.addDebug("NET", "STEP......3 Connection Settings...", "CMD=" + reqBean.xTos);

				// Timeouts are in milliseconds, so connecting may take 20 seconds and each read
				// may wait 40 seconds.
				conn.setConnectTimeout(20000);
				conn.setRequestMethod("POST");
				conn.setUseCaches(false);
				conn.setDefaultUseCaches(false);
				conn.setReadTimeout(40000);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				if (!UiHelper.isEmpty(reqBean.sessionKey))
				{
					conn.setRequestProperty("Cookie", reqBean.sessionKey);
				}
				conn.setRequestProperty("X-HEAD", reqBean.xHead);
				conn.setRequestProperty("X-VER", reqBean.xVer);
				conn.setRequestProperty("X-TOS", reqBean.xTos);

				conn.setDoOutput(true);
				conn.setDoInput(true);
				conn.connect();

				UiHelper.addDebug("NET", "write", "CMD=" + reqBean.xTos + "/ Screen=" + reqBean.sScreenName);

				OutputStreamWriter outRequest = new OutputStreamWriter(conn.getOutputStream());
				// The body is one field, JSN, holding the raw JSON text. The writer is given no
				// charset, so it uses the platform default.
				outRequest.write("JSN=" + sJSONRequest);
				outRequest.flush();
				outRequest.close();
				UiHelper.addDebug("NET", "STEP......4", "CMD=" + reqBean.xTos + "/ sJSONRequest write..");

				int retCode = conn.getResponseCode();
				Log.d(TAG, "[retCode] " + retCode);

				if (retCode == HttpURLConnection.HTTP_OK)
				{
					inResponse = new InputStreamReader(conn.getInputStream(), "utf-8");

					// The content length only sizes the read buffer. When the server omits it
					// (-1), a 1024-char buffer is used, and the loop reads to the end of the
					// stream either way.
					int len = conn.getContentLength();

					int iTotal = 0;

					if (len < 0)
						len = 1024;

					// These reply headers overwrite the bean's request values, so xTos now holds
					// the code the server sent back.
					reqBean.sessionKey = parseSessionKey(UiHelper.checkEmpty(conn.getHeaderField("Set-Cookie")));
					reqBean.xTos = UiHelper.checkEmpty(conn.getHeaderField("X-TOS"));
					reqBean.xStatus = UiHelper.checkEmpty(conn.getHeaderField("X-STATUS"));
					reqBean.xMsg = UiHelper.checkEmpty(conn.getHeaderField("X-STATUS-MSG"));

					// 세션키 전역변수에 저장하자.
					if (!UiHelper.isEmpty(reqBean.sessionKey))
						UiHelper.sSessionId = reqBean.sessionKey;

					Log.e(TAG, "TOS" + reqBean.xTos + "] xStatus=" + reqBean.xStatus);

					br = new BufferedReader(inResponse);

					while (true)
					{
						// A new buffer is made on each pass, and only the first nRead chars of it
						// are appended.
						char[] buf = new char[len];
						int nRead = br.read(buf);
						if (nRead <= 0)
						{
							UiHelper.addDebug("NET", "read", "CMD=" + reqBean.xTos + "/ Screen=" + reqBean.sScreenName + "/ iReadCnt=" + iTotal);
							Log.e("READ_PACKET", "CMD=" + reqBean.xTos + "/ Screen=" + reqBean.sScreenName + "/ iReadCnt=" + iTotal);
							break;
						}

						iTotal += nRead;
						sJSONResponse.append(buf, 0, nRead);
					}
					br.close();
					inResponse.close();
				}
				else
				{
					bError = true;
					reqBean.xStatus = "ERROR";
					UiHelper.addDebug("NET", "STEP......10", "ERROR...retCode=" + retCode);
				}
			}
			else
			{
				bError = true;
				reqBean.xStatus = "ERROR";
				Log.e(TAG, "http connection error :");
				UiHelper.addDebug("NET", "STEP......11", "ERROR...2");
			}
		}
		catch (Exception e)
		{
			bError = true;
			reqBean.xStatus = "ERROR";
			UiHelper.addDebug("NET", "Exception", "CMD=" + reqBean.xTos + "/ Screen=" + reqBean.sScreenName + "/ EXCEPTION> " + e.getMessage());
		}
		finally
		{
			// The connection is closed on every path, including after an exception.
			if (conn != null)
				conn.disconnect();
		}

		// On an error this holds whatever was read before the failure, often nothing.
		reqBean.jsonResult = UiHelper.checkEmpty(sJSONResponse.toString());

		// On an error, a fixed error message replaces any status message the server sent.
		if (bError)
			reqBean.xMsg = "HTTP_TAPZIN_CONNECT_ERROR";

		return reqBean;
	}

	/**
	 * Keeps the text before the first semicolon, so "ID=abc; Path=/" gives "ID=abc". A string with
	 * no semicolon is returned whole.
	 */
	private String parseSessionKey(String sTemp)
	{
		int iPos = sTemp.indexOf(";");
		if (iPos >= 0)
		{
			sTemp = sTemp.substring(0, iPos);
		}
		return sTemp;
	}

	/**
	 * An empty code, or any code not listed, gets the default HTTPS URL. The first list maps to
	 * that same URL, and the second list maps to a plain http URL on port 80.
	 */
	private String getServerUrl(String sTos)
	{
		String sServerUrl = "https://api.service.example:443/app".trim();

		if (UiHelper.isEmpty(sTos))
			return sServerUrl;

		if (sTos.equalsIgnoreCase("0101") || sTos.equalsIgnoreCase("0102") || sTos.equalsIgnoreCase("0103") || sTos.equalsIgnoreCase("0106") || sTos.equalsIgnoreCase("0201"))
		{
			sServerUrl = "https://api.service.example:443/app".trim();
		}
		else if (sTos.equalsIgnoreCase("1001") || sTos.equalsIgnoreCase("1002") || sTos.equalsIgnoreCase("1003") || sTos.equalsIgnoreCase("0502"))
		{
			sServerUrl = "http://api.service.example:80/app".trim();
		}

		return sServerUrl;
	}

}
