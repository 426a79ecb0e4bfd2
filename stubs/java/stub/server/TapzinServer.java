/*
 * Stand-in for Tapzin's servers, which cannot be had: the TOS API (http://api.service.example:80/app and
 * https://api.service.example:443/app), the emergency notice file (app.example), the image upload server (upload.example),
 * the terms/privacy texts (agreement.example, info.reader.example), the find-password page (www.publisher.example),
 * the feed (new.mag.example), the notice and web pages (www.mag.example) and the file hosts (api.service.example/files/,
 * img.reader.example). stubs/hosts points those names at 127.0.0.1 (-Djdk.net.hosts.file), and the server listens on the
 * address they resolve to; answers come from stubs/server-data.json (-Dtapzin.data) and the server's state (see Tos).
 * HTTPS key: -Dtapzin.keystore / -Dtapzin.storepass (the PKCS12 file keytool makes during the build).
 */
package stub.server;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

public class TapzinServer
{
	private static HttpServer http;
	private static HttpServer https;
	private static ExecutorService pool;
	private static Tos tos;

	public static void main(String[] args) throws InterruptedException
	{
		start();
		System.out.println("TapzinServer: http :80, https :443 on " + http.getAddress().getAddress());
		Thread.currentThread().join();
	}

	/** 80 과 443 에서 듣기 시작한다 (이미 떠 있으면 그대로). 다른 Robolectric 샌드박스(클래스로더)가 띄운 서버는 먼저 멈춘다. */
	public static synchronized void start()
	{
		if (http != null) return;
		Object other = System.getProperties().get("tapzin.server.stop");
		if (other instanceof Runnable) ((Runnable) other).run();
		System.getProperties().put("tapzin.server.stop", (Runnable) TapzinServer::stop);
		try
		{
			if (tos == null) reset();
			char[] pass = System.getProperty("tapzin.storepass", "tapzinstub").toCharArray();
			KeyStore ks = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(System.getProperty("tapzin.keystore", "target/tapzin-server.p12")))
			{
				ks.load(in, pass);
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, pass);
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), null, null);
			pool = Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "TapzinServer");
				t.setDaemon(true);
				return t;
			});
			InetAddress lo = InetAddress.getByName("api.service.example");
			http = HttpServer.create(new InetSocketAddress(lo, 80), 0);
			HttpsServer s = HttpsServer.create(new InetSocketAddress(lo, 443), 0);
			s.setHttpsConfigurator(new HttpsConfigurator(ssl));
			https = s;
			for (HttpServer server : new HttpServer[] {http, https})
			{
				server.createContext("/", TapzinServer::handle);
				server.setExecutor(pool);
				server.start();
			}
		}
		catch (Exception e)
		{
			stop();
			throw new IllegalStateException("TapzinServer: " + e, e);
		}
	}

	public static synchronized void stop()
	{
		for (HttpServer server : new HttpServer[] {http, https}) if (server != null) server.stop(0);
		if (pool != null) pool.shutdownNow();
		http = https = null;
		pool = null;
	}

	/** 데이터 파일을 다시 읽고 상태(계정, 세션, 즐겨찾기, 토큰, 구매, 다운로드, 통계, 스위치)를 처음으로 되돌린다. */
	public static synchronized void reset()
	{
		try
		{
			tos = new Tos(new File(System.getProperty("tapzin.data", "stubs/server-data.json")));
		}
		catch (Exception e)
		{
			throw new IllegalStateException("TapzinServer data: " + e, e);
		}
	}

	/** 받은 요청 수 (X-TOS 별) */
	public static int count(String sTos) { synchronized (tos) { return tos.count.getOrDefault(sTos, 0); } }

	/** 마지막으로 받은 본문 ("JSN=..."), 없으면 null */
	public static String lastRequest(String sTos) { synchronized (tos) { return tos.last.get(sTos); } }

	/** 암호화 없이 (http :80) 받은 X-TOS 들 */
	public static Set<String> plainTos() { synchronized (tos) { return new HashSet<>(tos.plain); } }

	/** 받은 통계 항목 (1001/1003: BNR 원소, 1002: BK 원소, JSON 문자열) 과 0502 로 끝난 다운로드 (B_ID) */
	public static List<String> statItems(String sTos) { synchronized (tos) { return new ArrayList<>(tos.stats.getOrDefault(sTos, List.of())); } }

	public static boolean hasAccount(String sEmail) { synchronized (tos) { return tos.accounts.containsKey(sEmail); } }

	public static boolean isFavorite(String sEmail, String sMgzId) { synchronized (tos) { return tos.favorites.getOrDefault(sEmail, Map.of()).containsKey(sMgzId); } }

	public static boolean hasPushToken(String sToken) { synchronized (tos) { return tos.tokens.containsKey(sToken); } }

	/** 긴급 공지 켜기/끄기 (처음엔 꺼짐) */
	public static void emergency(boolean bOn) { synchronized (tos) { tos.bEmergency = bOn; } }

	/** 0001 이 X-STATUS 500 으로 실패하게 한다 */
	public static void fail0001(boolean bOn) { synchronized (tos) { tos.bFail0001 = bOn; } }

	/** 0001 의 공지(NOTI_URL) 켜기/끄기 (처음엔 데이터 파일대로) */
	public static void notice(boolean bOn) { synchronized (tos) { tos.bNotice = bOn; } }

	/** 0001 이 알리는 앱 버전 (APP_C_VER) */
	public static void appVersion(String sVer) { synchronized (tos) { tos.sVersion = sVer; } }

	private static void handle(HttpExchange ex)
	{
		try
		{
			String sHost = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "").toLowerCase();
			String sPath = ex.getRequestURI().getPath();
			Map<String, String> query = new HashMap<>();
			for (String p : String.valueOf(ex.getRequestURI().getRawQuery()).split("&"))
				if (p.contains("=")) query.put(p.substring(0, p.indexOf('=')), URLDecoder.decode(p.substring(p.indexOf('=') + 1), StandardCharsets.UTF_8));
			byte[] body = ex.getRequestBody().readAllBytes();
			if (sHost.equals("api.service.example") && sPath.equals("/app"))
			{
				String sTos = String.valueOf(ex.getRequestHeaders().getFirst("X-TOS"));
				String[] r = tos.run(sTos, new String(body, StandardCharsets.UTF_8), ex.getRequestHeaders().getFirst("Cookie"));
				if (!(ex instanceof HttpsExchange)) synchronized (tos) { tos.plain.add(sTos); }
				Headers h = ex.getResponseHeaders();
				h.set("X-TOS", sTos);
				h.set("X-STATUS", r[0]);
				h.set("X-STATUS-MSG", new String(Tos.MSG.getOrDefault(r[0], "").getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1));
				if (r[2] != null) h.set("Set-Cookie", r[2]);
				send(ex, 200, "application/json; charset=UTF-8", r[1]);
			}
			else if (sHost.equals("upload.example") && sPath.equals("/app")) upload(ex, body);
			else if (sHost.equals("app.example") && sPath.equals("/app/emergency/json.txt"))
				send(ex, 200, "text/plain; charset=UTF-8", "{\"enabled\":\"" + (tos.bEmergency ? "Y" : "N") + "\",\"path\":\"http://app.example/app/emergency/notice.html\"}");
			else if (sHost.equals("app.example") && sPath.equals("/app/emergency/notice.html")) page(ex, tos.data.getJSONObject("EMERGENCY"), "");
			else if (sHost.matches("agreement\\.example|info\\.reader\\.example") && sPath.matches("/rules/service_(rules|privacy)_[A-Z]{2}\\.html"))
			{
				String sName = sPath.substring(7, sPath.length() - 5);
				JSONObject texts = tos.data.getJSONObject("TEXTS");
				send(ex, 200, "text/plain; charset=UTF-8", texts.optString(sName, texts.getString(sName.substring(0, sName.length() - 2) + "EN")));
			}
			else if (sHost.matches("www\\.publisher\\.example|info\\.reader\\.example") && sPath.equals("/changePwd_V2.htm")) findPasswd(ex, query);
			else if (sHost.equals("info.reader.example") && sPath.matches("/faq/faq_[A-Z]{2}\\.html")) page(ex, tos.data.getJSONObject("FAQ"), "");
			else if (sHost.equals("new.mag.example")) feed(ex, query);
			else if (sHost.equals("www.mag.example") && sPath.equals("/app/notice.html")) page(ex, tos.data.getJSONObject("NOTICE"), "");
			else if (sHost.equals("www.mag.example") && sPath.equals("/app/") && query.containsKey("mi")) magazine(ex, query.get("mi"));
			else if (sHost.equals("www.mag.example") && tos.data.getJSONObject("PAGES").has(sPath.replaceFirst("^/app/", "")))
			{
				JSONArray p = tos.data.getJSONObject("PAGES").getJSONArray(sPath.replaceFirst("^/app/", ""));
				page(ex, new JSONObject().put("TITLE", p.getString(0)).put("TEXT", p.getString(1)), "");
			}
			else if (sHost.equals("api.service.example") && sPath.matches("/files/pdf/\\w+\\.pdf"))
			{
				JSONObject b;
				synchronized (tos) { b = tos.issue.get(sPath.substring(11, sPath.length() - 4)); }
				if (b == null) send(ex, 404, "text/plain", "not found");
				else file(ex, "application/pdf", Media.pdf(tos.mgz.get(b.getString("M_ID")), b));
			}
			else if (sHost.equals("api.service.example") && sPath.matches("/files/video/\\w+\\.wav")) file(ex, "audio/wav", Media.clip());
			else if (sHost.equals("api.service.example") && sPath.startsWith("/files/upload/"))
			{
				byte[] img;
				synchronized (tos) { img = tos.uploads.get(sPath.substring(14)); }
				if (img == null) send(ex, 404, "text/plain", "not found");
				else file(ex, sPath.endsWith(".png") ? "image/png" : "image/jpeg", img);
			}
			else if (sHost.matches("api\\.service\\.example|img\\.reader\\.example") && sPath.matches("/(files|share)/.+\\.(jpg|png)"))
			{
				int[] size = {300, 400};
				for (String[] k : new String[][] {{"/cover/", "240", "320"}, {"/preview/", "300", "400"}, {"/banner/", "720", "240"}, {"/bg/", "720", "400"}, {"/icon/", "96", "96"}, {"/ad/", "600", "400"}})
					if (sPath.contains(k[0])) size = new int[] {Integer.parseInt(k[1]), Integer.parseInt(k[2])};
				int iScale = sPath.matches(".*_[lh]\\.\\w+") ? 2 : 1;
				String sFormat = sPath.endsWith(".png") ? "png" : "jpg";
				file(ex, "image/" + (sFormat.equals("png") ? "png" : "jpeg"), Media.image(sPath, size[0] * iScale, size[1] * iScale, sFormat));
			}
			else send(ex, 404, "text/plain", "not found");
		}
		catch (IOException e)
		{
			// 받는 쪽이 끊었다 (다운로드 취소 등)
		}
		catch (Exception e)
		{
			e.printStackTrace();
			try { send(ex, 500, "text/plain", String.valueOf(e)); } catch (IOException ignored) { }
		}
		finally
		{
			ex.close();
		}
	}

	/** multipart 의 IMG 파일을 받아 두고 {IMG_URL, IMG_KEY} 로 답한다 */
	private static void upload(HttpExchange ex, byte[] body) throws Exception
	{
		Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")));
		String sKey = null;
		if (b.find())
		{
			for (String sPart : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote("--" + b.group(1))))
			{
				int i = sPart.indexOf("\r\n\r\n");
				Matcher file = Pattern.compile("name=\"IMG\"; *filename=\"([^\"]*)\"").matcher(i < 0 ? "" : sPart.substring(0, i));
				if (!file.find()) continue;
				String sData = sPart.substring(i + 4).replaceFirst("\r\n$", "");
				synchronized (tos) { sKey = tos.upload(file.group(1), sData.getBytes(StandardCharsets.ISO_8859_1)); }
			}
		}
		if (sKey == null) send(ex, 400, "text/plain", "no IMG part");
		else send(ex, 200, "application/json; charset=UTF-8", new JSONObject().put("IMG_URL", Tos.FILES + "upload/" + sKey).put("IMG_KEY", sKey).toString());
	}

	private static void findPasswd(HttpExchange ex, Map<String, String> query) throws Exception
	{
		String sEmail = query.getOrDefault("email", "").trim();
		String sBody = "<form action=\"/changePwd_V2.htm\"><input type=\"hidden\" name=\"langcd\" value=\"" + esc(query.getOrDefault("langcd", "")) + "\">"
				+ "<input type=\"hidden\" name=\"SVC_ID\" value=\"1\"><input type=\"email\" name=\"email\"><button type=\"submit\">확인</button></form>";
		if (!sEmail.isEmpty())
			sBody = "<p>" + esc(sEmail) + (hasAccount(sEmail) ? ": 비밀번호 재설정 안내 메일을 보냈습니다." : ": 등록되지 않은 이메일입니다.") + "</p>";
		page(ex, new JSONObject().put("TITLE", "비밀번호 찾기").put("TEXT", "가입한 이메일 주소를 입력하세요."), sBody + "<p><a href=\"tapzin://exit\">닫기</a></p>");
	}

	/** 피드: swd 가 있으면 검색 결과, mi 가 있으면 그 매거진의 글, 아니면 모든 매거진의 최신호 */
	private static void feed(HttpExchange ex, Map<String, String> query) throws Exception
	{
		if (query.containsKey("mi"))
		{
			magazine(ex, query.get("mi"));
			return;
		}
		StringBuilder sList = new StringBuilder("<form action=\"/m_search.php\"><input name=\"swd\"><button type=\"submit\">검색</button></form><ul>");
		synchronized (tos)
		{
			for (JSONObject m : tos.magazines("0", query.getOrDefault("swd", "").trim().toLowerCase()))
			{
				JSONObject b = tos.issues(m.getString("M_ID")).get(0);
				sList.append("<li><a href=\"http://new.mag.example/m_view.php?mi=").append(m.getString("M_ID")).append("\">").append(esc(m.getString("M_NAME") + " " + b.getString("B_NAME")))
						.append("</a> <a href=\"gotapzin://").append(m.getString("M_ID")).append("\">앱에서 보기</a></li>");
			}
		}
		String sTitle = query.containsKey("swd") ? "'" + query.get("swd") + "' 검색 결과" : "탭진 피드";
		page(ex, new JSONObject().put("TITLE", sTitle).put("TEXT", ""), sList + "</ul>");
	}

	private static void magazine(HttpExchange ex, String sMid) throws Exception
	{
		JSONObject m = tos.mgz.get(sMid);
		if (m == null)
		{
			send(ex, 404, "text/plain", "not found");
			return;
		}
		JSONObject b;
		synchronized (tos) { b = tos.issues(sMid).get(0); }
		page(ex, new JSONObject().put("TITLE", m.getString("M_NAME")).put("TEXT", m.getString("M_DESC")), "<p><img src=\"" + Tos.FILES + "cover/" + b.getString("B_ID") + "_s.jpg\"> "
				+ esc(b.getString("B_NAME")) + "</p><p><a href=\"gotapzin://" + sMid + "\">앱에서 보기</a></p>");
	}

	private static void page(HttpExchange ex, JSONObject p, String sMore) throws Exception
	{
		send(ex, 200, "text/html; charset=UTF-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(p.getString("TITLE")) + "</title></head><body><h1>"
				+ esc(p.getString("TITLE")) + "</h1><p>" + esc(p.getString("TEXT")).replace("\n", "<br>") + "</p>" + sMore + "</body></html>");
	}

	private static String esc(String s)
	{
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** 파일: Content-Length 를 붙이고, Range: bytes=N- (또는 N-M) 이면 206 으로 그 부분만 */
	private static void file(HttpExchange ex, String sType, byte[] data) throws IOException
	{
		int iFrom = 0, iTo = data.length - 1, iCode = 200;
		String sRange = ex.getRequestHeaders().getFirst("Range");
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		if (sRange != null && sRange.matches("bytes=\\d+-\\d*"))
		{
			String[] p = sRange.substring(6).split("-", -1);
			iFrom = Integer.parseInt(p[0]);
			if (!p[1].isEmpty()) iTo = Math.min(iTo, Integer.parseInt(p[1]));
			if (iFrom > iTo)
			{
				ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
				send(ex, 416, sType, new byte[0]);
				return;
			}
			iCode = 206;
			ex.getResponseHeaders().set("Content-Range", "bytes " + iFrom + "-" + iTo + "/" + data.length);
		}
		send(ex, iCode, sType, Arrays.copyOfRange(data, iFrom, iTo + 1));
	}

	private static void send(HttpExchange ex, int iCode, String sType, String s) throws IOException
	{
		send(ex, iCode, sType, s.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int iCode, String sType, byte[] b) throws IOException
	{
		ex.getResponseHeaders().set("Content-Type", sType);
		ex.sendResponseHeaders(iCode, b.length == 0 ? -1 : b.length);
		ex.getResponseBody().write(b);
	}
}
