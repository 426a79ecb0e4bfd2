/*
 * Sends a multipart/form-data POST by writing each part straight into the connection's output
 * stream. Calls must follow the order connectForMultipart, any mix of addFormPart and addFilePart,
 * finishMultipart, then getResponse, since all of them share the conn and os fields opened by the
 * first call. getResponse reads the body only for HTTP 200 and always disconnects afterwards.
 */
package com.solletia.http;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import android.content.Context;

import com.solletia.constants.Log;

/**
 * 이미지 업로드용 multipart/form-data POST.
 * connectForMultipart() → addFilePart()/addFormPart() → finishMultipart() → getResponse()(본문 문자열) 순서로 부른다.
 */
public class HttpClient {
	private static final String TAG = "HttpClient";
	private static final String CRLF = "\r\n";

	private final String sUrl;
	/**
	 * One boundary per instance, taken from the creation time. Each part opens with "--" plus the
	 * boundary, and finishMultipart closes the body with the same boundary followed by "--".
	 */
	private final String sBoundary = "----TapzinBoundary" + System.currentTimeMillis();

	private HttpURLConnection conn = null;
	private OutputStream os = null;

	public HttpClient(String sUrl, Context context) {
		this.sUrl = sUrl;
	}

	public void connectForMultipart() throws Exception {
		// The timeouts are 20 s to connect and 40 s per read.
		conn = (HttpURLConnection) new URL(sUrl).openConnection();
		conn.setConnectTimeout(20000);
		conn.setReadTimeout(40000);
		conn.setUseCaches(false);
		conn.setDoInput(true);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + sBoundary);
		conn.connect();
		// The part writers depend on this stream, so they need connectForMultipart to have run
		// first.
		os = conn.getOutputStream();
	}

	private void write(String s) throws Exception {
		os.write(s.getBytes("UTF-8"));
	}

	public void addFormPart(String sName, String sValue) throws Exception {
		// A form part is a boundary line, a Content-Disposition header, a blank line, then the
		// value and CRLF.
		write("--" + sBoundary + CRLF + "Content-Disposition: form-data; name=\"" + sName + "\"" + CRLF + CRLF + sValue + CRLF);
	}

	public void addFilePart(String sName, String sFileName, byte[] data) throws Exception {
		// The type is guessed from the file extension, so "page.jpg" gives image/jpeg; an unknown
		// extension falls back to application/octet-stream.
		String sType = URLConnection.guessContentTypeFromName(sFileName);
		if (sType == null) sType = "application/octet-stream";
		write("--" + sBoundary + CRLF + "Content-Disposition: form-data; name=\"" + sName + "\"; filename=\"" + sFileName + "\"" + CRLF
				+ "Content-Type: " + sType + CRLF + CRLF);
		os.write(data);
		// The CRLF after the raw bytes ends the part before the next boundary.
		write(CRLF);
	}

	public void finishMultipart() throws Exception {
		write("--" + sBoundary + "--" + CRLF);
		os.flush();
		// Closing the stream completes the request body, so getResponse must come after this.
		os.close();
	}

	/** 서버 응답 본문. 200 이 아니면 예외를 던진다. */
	public String getResponse() throws Exception {
		try {
			int iCode = conn.getResponseCode();
			Log.d(TAG, "getResponse code=" + iCode);
			// Any code other than 200, including other 2xx codes, is thrown as an exception.
			if (iCode != HttpURLConnection.HTTP_OK) throw new Exception("HTTP " + iCode);

			InputStream is = conn.getInputStream();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int nRead;
			while ((nRead = is.read(buf)) > 0) baos.write(buf, 0, nRead);
			is.close();
			return baos.toString("UTF-8");
		} finally {
			// Disconnecting in finally runs on success and on every exception, so the instance
			// needs connectForMultipart again before reuse.
			conn.disconnect();
		}
	}
}
