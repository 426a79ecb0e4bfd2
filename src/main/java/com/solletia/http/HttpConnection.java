/*
 * Performs a plain GET and returns the response body as a string. It uses a 20 s connect timeout
 * and a 40 s read timeout. The literal "ERROR" comes back instead of a body for any non-200
 * status, a null connection or an exception.
 */
package com.solletia.http;

import com.solletia.common.UiHelper;
import com.solletia.constants.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpConnection
{
	private static final String	TAG	= "HttpConnection";

	public HttpConnection()
	{
	}

	/**
	 * Callers tell failure apart only by the "ERROR" string, so a body that is exactly that text
	 * looks the same as a failure.
	 */
	public String run(String sUrl)
	{
		BufferedReader br = null;
		HttpURLConnection conn = null;
		StringBuilder sRet = new StringBuilder();
		int retCode = 0;

		boolean bError = false;

		try
		{
			Log.d(TAG, "++++ HttpConnection run url: " + sUrl);
			URL url = new URL(sUrl);
			conn = (HttpURLConnection)url.openConnection();
			if (conn != null)
			{
				conn.setConnectTimeout(20000);
				conn.setUseCaches(false);
				conn.setReadTimeout(40000);

				retCode = conn.getResponseCode();
				if (retCode == HttpURLConnection.HTTP_OK)
				{
					Log.e(TAG, "[HTTP Connection] OK!!");
					// Any 200 response clears this shared flag in UiHelper.
					UiHelper.bCheckEmergency = false;

					int len = conn.getContentLength();
					Log.e("HTTPCONNECTION", "len=" + len);
					// The content length only sets the read-buffer size. 1024 chars are used when
					// the server does not send one.
					if (len < 0)
						len = 1024;
					br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));

					while (true)
					{
						char[] buf = new char[len];
						int nRead = br.read(buf);
						if (nRead <= 0)
							break;
						sRet.append(buf, 0, nRead);
					}

					br.close();
				}
				else
				{
					Log.e("HTTPCONNECTION", "..................1 retCode=" + retCode);
					bError = true;
				}
			}
			else
			{
				Log.e("HTTPCONNECTION", "..................2");
				bError = true;
			}
		}
		catch (Exception e)
		{
			bError = true;
			Log.e(TAG, "[HTTP Connection] Exception Error!!!!! " + e.getLocalizedMessage());
		}
		finally
		{
			if (conn != null)
				conn.disconnect();
		}
		String sResult = "";
		if (bError)
		{
			sResult = "ERROR"; // 서버사용 불가....
		}
		else
		{
			Log.d(TAG, "+++++  sRet.toString(): " + sRet.toString());
			sResult = sRet.toString();
		}

		return sResult;
	}
}
