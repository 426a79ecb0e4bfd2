package stub.server;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentNameDictionary;
import org.apache.pdfbox.pdmodel.PDEmbeddedFilesNameTreeNode;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.common.filespecification.PDComplexFileSpecification;
import org.apache.pdfbox.pdmodel.common.filespecification.PDEmbeddedFile;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.interactive.action.PDAction;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionGoTo;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionJavaScript;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageFitDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 대역 서버가 내려주는 파일: 빈 자리표시 이미지, 그리고 호마다 데이터로 처음 요청될 때 만드는 PDF */
final class Media
{
	private static final Map<String, byte[]> cache = new HashMap<>();

	/**
	 * 목차(INDEX) 항목마다 한 쪽, 목차 그대로의 아웃라인, 쪽마다 pagestat 태그, 첫 쪽에 마지막 쪽으로 가는 링크,
	 * 둘째 쪽에 웹 링크와 텍스트 스마트태그, 셋째 쪽에 서버의 클립을 트는 동영상 스마트태그 둘(팝업, 전체 화면),
	 * 마지막 쪽에 첨부 그림 둘을 보여 주는 갤러리 스마트태그.
	 * 암호: 호의 RES_K (0501 이 앱에 주는 열쇠) 가 사용자 암호이자 소유자 암호.
	 */
	static synchronized byte[] pdf(JSONObject m, JSONObject b) throws IOException, JSONException
	{
		String sBid = b.getString("B_ID"), sMid = m.getString("M_ID");
		if (cache.containsKey(sBid)) return cache.get(sBid);
		JSONArray index = m.getJSONArray("INDEX");
		int n = index.length();
		PDRectangle size = m.optString("V_TYPE").equals("WI") ? new PDRectangle(842, 595) : PDRectangle.A4;
		try (PDDocument doc = new PDDocument())
		{
			PDDocumentOutline outline = new PDDocumentOutline();
			doc.getDocumentCatalog().setDocumentOutline(outline);
			doc.getDocumentInformation().setTitle(m.getString("M_NAME") + " " + b.getString("B_NAME"));
			for (int i = 0; i < n; i++)
			{
				PDPage page = new PDPage(size);
				doc.addPage(page);
				try (PDPageContentStream cs = new PDPageContentStream(doc, page))
				{
					text(cs, 24, 50, size.getHeight() - 80, "TAPZIN  " + sMid + " / " + sBid);
					text(cs, 14, 50, size.getHeight() - 110, "Page " + (i + 1) + " of " + n + "   (" + b.getString("PU_YM") + ")");
				}
				PDOutlineItem item = new PDOutlineItem();
				item.setTitle(index.getString(i));
				item.setDestination(dest(page));
				outline.addLast(item);
				area(doc, page, 0, 0, 20, 20, "", new PDActionJavaScript("type = \"pagestat\";\r\nname = \"" + index.getString(i) + "\";"));
			}
			PDActionGoTo go = new PDActionGoTo();
			go.setDestination(dest(doc.getPage(n - 1)));
			area(doc, doc.getPage(0), 50, 400, 220, 40, "Go to page " + n, go);
			PDActionURI uri = new PDActionURI();
			uri.setURI("http://www.mag.example/app/?mi=" + sMid);
			area(doc, doc.getPage(1), 50, 400, 220, 40, "Web link", uri);
			area(doc, doc.getPage(1), 50, 300, 220, 40, "Text", new PDActionJavaScript(tag("text", index.getString(1), sBid + "_text",
					"name = \"" + m.getString("M_NAME") + " " + b.getString("B_NAME") + "\\n" + index.getString(1) + "\";", "textfontsize = \"18\";")));
			for (String[] v : new String[][] {{"Video", "style = \"popup\";"}, {"Full video", ""}})
				area(doc, doc.getPage(2), 50, v[1].isEmpty() ? 300 : 400, 220, 40, v[0], new PDActionJavaScript(tag("video", index.getString(2), sBid + "_video",
						v[1], "videosource = \"stream\";", "name = \"" + Tos.FILES + "video/" + sBid + ".wav\";")));
			String sTitle = index.getString(n - 1);
			area(doc, doc.getPage(n - 1), 50, 400, 220, 40, "Gallery", new PDActionJavaScript(tag("image", sTitle, sBid + "_gallery", "style = \"popup\";",
					"name = \"" + sBid + "_g1.png;" + sBid + "_g2.png\";", "subtitles = \"" + sTitle + " 1;" + sTitle + " 2\";")));
			Map<String, PDComplexFileSpecification> files = new HashMap<>();
			for (String sName : new String[] {sBid + "_g1.png", sBid + "_g2.png"})
			{
				byte[] png = image(sName, 400, 300, "png");
				PDEmbeddedFile ef = new PDEmbeddedFile(doc, new ByteArrayInputStream(png));
				ef.setSubtype("image/png");
				ef.setSize(png.length);
				PDComplexFileSpecification fs = new PDComplexFileSpecification();
				fs.setFile(sName);
				fs.setEmbeddedFile(ef);
				files.put(sName, fs);
			}
			PDEmbeddedFilesNameTreeNode tree = new PDEmbeddedFilesNameTreeNode();
			tree.setNames(files);
			PDDocumentNameDictionary names = new PDDocumentNameDictionary(doc.getDocumentCatalog());
			names.setEmbeddedFiles(tree);
			doc.getDocumentCatalog().setNames(names);
			AccessPermission perm = new AccessPermission();
			perm.setCanModify(false);
			StandardProtectionPolicy policy = new StandardProtectionPolicy(b.getString("RES_K"), b.getString("RES_K"), perm);
			policy.setEncryptionKeyLength(128);
			doc.protect(policy);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			doc.save(out);
			cache.put(sBid, out.toByteArray());
			return out.toByteArray();
		}
	}

	/** SmartTagInfo 가 읽는 꼴: 한 줄에 key = "value"; */
	private static String tag(String sType, String sTitle, String sStat, String... lines)
	{
		return "tagver = \"1.0\";\r\ntype = \"" + sType + "\";\r\ntitle = \"" + sTitle + "\";\r\n" + String.join("\r\n", lines) + "\r\nstatsname = \"" + sStat + "\";";
	}

	private static PDPageFitDestination dest(PDPage page)
	{
		PDPageFitDestination d = new PDPageFitDestination();
		d.setPage(page);
		return d;
	}

	/** 테두리와 이름을 그리고 그 자리에 링크 주석을 단다 */
	private static void area(PDDocument doc, PDPage page, float x, float y, float w, float h, String sLabel, PDAction action) throws IOException
	{
		PDAnnotationLink link = new PDAnnotationLink();
		link.setRectangle(new PDRectangle(x, y, w, h));
		link.setAction(action);
		page.getAnnotations().add(link);
		if (sLabel.isEmpty()) return;
		try (PDPageContentStream cs = new PDPageContentStream(doc, page, PDPageContentStream.AppendMode.APPEND, true))
		{
			cs.addRect(x, y, w, h);
			cs.stroke();
			text(cs, 16, x + 10, y + 14, sLabel);
		}
	}

	private static void text(PDPageContentStream cs, float fSize, float x, float y, String s) throws IOException
	{
		cs.beginText();
		cs.setFont(PDType1Font.HELVETICA_BOLD, fSize);
		cs.newLineAtOffset(x, y);
		cs.showText(s);
		cs.endText();
	}

	/** 동영상 태그가 트는 클립: 1초의 무음 (8 kHz, 8 bit, 모노 WAV) */
	static byte[] clip()
	{
		ByteBuffer b = ByteBuffer.allocate(44 + 8000).order(ByteOrder.LITTLE_ENDIAN);
		b.put("RIFF".getBytes()).putInt(36 + 8000).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
				.putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8).put("data".getBytes()).putInt(8000);
		while (b.hasRemaining()) b.put((byte) 0x80);
		return b.array();
	}

	/** 이름마다 다른 옅은 단색의 빈 그림 (png 또는 jpg) */
	static byte[] image(String sName, int w, int h, String sFormat) throws IOException
	{
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		int[] px = new int[w * h];
		Arrays.fill(px, java.awt.Color.HSBtoRGB((sName.hashCode() & 0xff) / 255f, 0.25f, 0.95f));
		img.setRGB(0, 0, w, h, px, 0, w);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, sFormat, out);
		return out.toByteArray();
	}
}
