/*
 * Owns one PDFBox document and renderer. All work that touches the document is synchronized on
 * this object. Page decodes and attachment extraction run one at a time on a single worker thread,
 * and their results are posted back to the main looper. Messages go to the UI handler until
 * close() clears it, and after close() no posted result is delivered.
 */
package com.solletia.common;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;

import com.solletia.constants.C;
import com.solletia.constants.Log;
import com.solletia.smartobject.AnnotInfo;
import com.solletia.smartobject.LinkInfo;
import com.solletia.smartobject.SmartTagInfo;
import com.solletia.smartobject.UriInfo;
import com.solletia.utils.FileUtil;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentNameDictionary;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDNameTreeNode;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.common.filespecification.PDComplexFileSpecification;
import org.apache.pdfbox.pdmodel.common.filespecification.PDEmbeddedFile;
import org.apache.pdfbox.pdmodel.interactive.action.PDAction;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionGoTo;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionJavaScript;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDNamedDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineNode;
import org.apache.pdfbox.rendering.PDFRenderer;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * PDF 디코딩 (Apache PDFBox). 문서 열기(암호 = 책의 키), 페이지 크기와 주석, 목차, 첨부 파일(embeddedFiles/ 로 풀기),
 * 페이지나 그 한 조각을 Android Bitmap 으로 그리기. 디코딩은 한 작업 스레드에서 차례로 한다.
 */
public class DecodeService {

	private static final String TAG = "DecodeService";
	static {
		// The static block runs before any AWT class is used here, so BufferedImage and Graphics2D
		// work without a display.
		System.setProperty("java.awt.headless", "true");
	}

	/**
	 * Written on the worker thread after extraction and read elsewhere without synchronization.
	 */
	public boolean bRootName = false;	// 첨부 파일을 다 풀었는지

	private PDDocument document = null;
	private PDFRenderer renderer = null;
	private Handler uiHandler = null;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * A single thread, so decode requests run in the order they were queued.
	 */
	private final ExecutorService executor = Executors.newSingleThreadExecutor();
	private final ArrayList<String> arrEmbeddedFile = new ArrayList<String>();

	public void setUiHandler(Handler handler) {
		uiHandler = handler;
	}

	void sendMessage(int what, Object obj) {
		// The handler is copied to a local so that close() nulling the field between the check and
		// the send cannot matter.
		Handler handler = uiHandler;
		if (handler != null)
			handler.obtainMessage(what, obj).sendToTarget();
	}

	synchronized boolean open(String sPath, String sKey) {
		try {
			// sKey is passed as the document password. On failure the error is logged, false is
			// returned and document stays null.
			document = PDDocument.load(new File(sPath), sKey);
			renderer = new PDFRenderer(document);
			return true;
		} catch (Exception e) {
			Log.e(TAG, "open " + sPath + ": " + e);
			return false;
		}
	}

	synchronized void close() {
		// shutdownNow drops queued decodes and interrupts a running one. Clearing uiHandler makes
		// later sendMessage calls do nothing.
		executor.shutdownNow();
		uiHandler = null;
		try {
			if (document != null)
				document.close();
		} catch (Exception e) {
			Log.e(TAG, "close: " + e);
		}
		document = null;
		renderer = null;
	}

	// 페이지 목록 (크기, 주석)
	synchronized ArrayList<Page> loadPages() {
		ArrayList<Page> arrPage = new ArrayList<Page>();
		for (PDPage pdPage : document.getPages()) {
			// The index is the list size before adding, so page indices follow document order from
			// 0.
			Page page = new Page(arrPage.size(), new CodecPageInfo(pdPage));
			try {
				loadAnnots(page, pdPage);
			} catch (Exception e) {
				// An annotation error costs only that page's links; the page itself is still
				// added.
				Log.e(TAG, "annotations of page " + page.index + ": " + e);
			}
			arrPage.add(page);
		}
		return arrPage;
	}

	// 페이지 링크 -> LinkInfo(10), URI -> UriInfo(20), JavaScript -> SmartTagInfo(30, 페이지 통계는 13)
	private void loadAnnots(Page page, PDPage pdPage) throws Exception {
		ArrayList<AnnotInfo> arrAnnot = new ArrayList<AnnotInfo>();
		PDRectangle box = pdPage.getCropBox();
		for (PDAnnotation annot : pdPage.getAnnotations()) {
			PDRectangle rc = annot.getRectangle();
			PDAction action = null;
			PDDestination dest = null;
			if (annot instanceof PDAnnotationLink) {
				action = ((PDAnnotationLink) annot).getAction();
				dest = ((PDAnnotationLink) annot).getDestination();
			} else if (annot instanceof PDAnnotationWidget) {
				action = ((PDAnnotationWidget) annot).getAction();
			}
			// A GoTo action's destination replaces any direct destination from the link.
			if (action instanceof PDActionGoTo)
				dest = ((PDActionGoTo) action).getDestination();

			int type = 0;
			Object value = null;
			// Once there is a destination, URI and JavaScript are not checked, so a destination
			// that resolves to no page yields no annotation.
			if (dest != null) {
				int iPage = getPageIndex(dest);
				if (iPage >= 0) {
					type = C.ANNOT_PAGE_LINK;
					value = new LinkInfo(iPage);
				}
			} else if (action instanceof PDActionURI) {
				type = C.ANNOT_URI_LINK;
				value = new UriInfo(((PDActionURI) action).getURI());
			} else if (action instanceof PDActionJavaScript) {
				SmartTagInfo tag = new SmartTagInfo(((PDActionJavaScript) action).getAction(), page.index);
				type = C.ANNOT_JAVASCRIPT;
				if (tag.type == C.SMART_TAG_PAGESTAT) {
					type = C.SMART_TAG_PAGESTAT;
					page.bPageStat = true;
					page.pageName = tag.pageName;
				}
				value = tag;
			}
			if (value != null && rc != null) {
				// Coordinates are shifted by the crop box's lower-left corner, so rectangles are
				// relative to the visible page and still in PDF points.
				arrAnnot.add(new AnnotInfo(type, value, rc.getLowerLeftX() - box.getLowerLeftX(), rc.getLowerLeftY() - box.getLowerLeftY(),
						rc.getUpperRightX() - box.getLowerLeftX(), rc.getUpperRightY() - box.getLowerLeftY()));
			}
		}
		page.arrAnnot = arrAnnot;
	}

	private int getPageIndex(PDDestination dest) throws Exception {
		if (dest instanceof PDNamedDestination)
			dest = document.getDocumentCatalog().findNamedDestinationPage((PDNamedDestination) dest);
		return dest instanceof PDPageDestination ? ((PDPageDestination) dest).retrievePageNumber() : -1;
	}

	// 목차 (하위 항목까지 차례로)
	public synchronized List<OutlineLink> getOutline() {
		ArrayList<OutlineLink> arrOutline = new ArrayList<OutlineLink>();
		try {
			PDDocumentOutline outline = document.getDocumentCatalog().getDocumentOutline();
			if (outline != null)
				addOutline(outline, arrOutline);
		} catch (Exception e) {
			Log.e(TAG, "outline: " + e);
		}
		return arrOutline;
	}

	private void addOutline(PDOutlineNode node, ArrayList<OutlineLink> arrOutline) throws Exception {
		// Items are added depth-first: each item, then its children, so the flat list keeps
		// outline order.
		for (PDOutlineItem item : node.children()) {
			PDDestination dest = item.getDestination();
			if (dest == null && item.getAction() instanceof PDActionGoTo)
				dest = ((PDActionGoTo) item.getAction()).getDestination();
			int iPage = dest == null ? -1 : getPageIndex(dest);
			// Page indices become 1-based links; for example, index 4 gives "#5". Items with no
			// resolvable page get a null link.
			arrOutline.add(new OutlineLink(item.getTitle(), iPage < 0 ? null : "#" + (iPage + 1)));
			addOutline(item, arrOutline);
		}
	}

	// 첨부 파일을 <책 경로>embeddedFiles/ 에 풀고 6 (실패하면 8) 을 보낸다. 그 사이 뷰어가 닫혔으면(close) 보내지 않는다
	public void getRootName(final Handler handler) {
		// The spinner message is sent at once on the caller's thread, before extraction is queued.
		handler.sendEmptyMessage(C.RET_SHOWSPINNER);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final boolean bOk = extractEmbeddedFiles();
				bRootName = bOk;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// document is null after close(), so a result that arrives after the
						// viewer closed is dropped. dispatchMessage handles it synchronously on
						// the main thread.
						if (document != null)
							handler.dispatchMessage(handler.obtainMessage(bOk ? C.RET_ROOTNAMES : C.RET_HIDESPINNER));
					}
				});
			}
		});
	}

	public ArrayList<String> getEmbeddedFiles() {
		return arrEmbeddedFile;
	}

	/**
	 * The list is cleared first, so a second extraction does not keep names from the first. Any
	 * exception aborts the remaining files and returns false.
	 */
	private synchronized boolean extractEmbeddedFiles() {
		arrEmbeddedFile.clear();
		try {
			PDDocumentNameDictionary names = document.getDocumentCatalog().getNames();
			if (names != null && names.getEmbeddedFiles() != null)
				extract(names.getEmbeddedFiles(), FileUtil.getEmbededPath());
			return true;
		} catch (Exception e) {
			Log.e(TAG, "embedded files: " + e);
			return false;
		}
	}

	private void extract(PDNameTreeNode<PDComplexFileSpecification> node, String sDir) throws Exception {
		Map<String, PDComplexFileSpecification> map = node.getNames();
		if (map != null) {
			for (Map.Entry<String, PDComplexFileSpecification> entry : map.entrySet()) {
				PDComplexFileSpecification spec = entry.getValue();
				// The Unicode embedded file and file name are preferred. The map key is used when
				// no file name is set.
				PDEmbeddedFile file = spec.getEmbeddedFileUnicode() != null ? spec.getEmbeddedFileUnicode() : spec.getEmbeddedFile();
				if (file == null)
					continue;
				String sName = spec.getFileUnicode() != null ? spec.getFileUnicode() : spec.getFilename();
				if (sName == null)
					sName = entry.getKey();
				File out = new File(sDir + sName);
				// Entries whose resolved path does not lie under sDir are skipped.
				if (!out.getCanonicalPath().startsWith(new File(sDir).getCanonicalPath() + File.separator))
					continue;
				out.getParentFile().mkdirs();
				FileOutputStream output = new FileOutputStream(out);
				try {
					output.write(file.toByteArray());
				} finally {
					output.close();
				}
				arrEmbeddedFile.add(sName);
			}
		}
		// Kid nodes of the name tree are walked recursively, so files in every branch are written.
		if (node.getKids() != null) {
			for (PDNameTreeNode<PDComplexFileSpecification> kid : node.getKids())
				extract(kid, sDir);
		}
	}

	// 노드를 zoom 배율로 디코딩해서 UI 스레드에서 노드에 넣는다
	void decode(final PageTreeNode node, final float zoom) {
		// The pixel size is computed on the caller's thread from the layout current at queue time.
		final int iPageW = node.page.getPixelWidth(zoom);
		final int iPageH = node.page.getPixelHeight(zoom);
		// Setting fDecodeZoom before queueing lets a later request for another zoom, or a recycle
		// that resets it to 0, cancel this task before it renders.
		node.fDecodeZoom = zoom;
		executor.execute(new Runnable() {
			@Override
			public void run() {
				if (node.fDecodeZoom != zoom)
					return;
				final Bitmap bmp = renderPage(node.page.index, iPageW, iPageH, node.slice);
				if (bmp != null) {
					// The bitmap is handed to the node on the main thread, where setBitmap drops
					// it if the node's zoom changed in the meantime.
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							node.setBitmap(bmp, zoom);
						}
					});
				}
			}
		});
	}

	// 페이지를 iPageW x iPageH 로 그렸을 때 slice(0~1) 부분
	synchronized Bitmap renderPage(int index, int iPageW, int iPageH, RectF slice) {
		if (renderer == null)
			return null;
		try {
			// Example: a 1000x1400 page and slice (0.5,0,1,0.5) give x=500, y=0, w=500, h=700,
			// which is the top-right quarter.
			int x = Math.round(slice.left * iPageW);
			int y = Math.round(slice.top * iPageH);
			int w = Math.round(slice.right * iPageW) - x;
			int h = Math.round(slice.bottom * iPageH) - y;
			CodecPageInfo cpi = new CodecPageInfo(document.getPage(index));
			BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = image.createGraphics();
			g.setBackground(java.awt.Color.WHITE);
			// Pixels of a new TYPE_INT_RGB image start black, so the area is filled white first.
			g.clearRect(0, 0, w, h);
			// Translating by the slice origin makes the full-page render land with the slice's
			// top-left corner at (0,0). Drawing outside the w x h image is clipped.
			g.translate(-x, -y);
			// Separate x and y scales map page points to the requested pixel size. They are equal
			// when the size keeps the page's aspect ratio.
			renderer.renderPageToGraphics(index, g, iPageW / cpi.getWidth(), iPageH / cpi.getHeight());
			g.dispose();
			// getRGB returns packed ARGB ints with opaque alpha for an RGB image, which matches
			// the format Bitmap.createBitmap expects.
			int[] argb = image.getRGB(0, 0, w, h, null, 0, w);
			return Bitmap.createBitmap(argb, w, h, Bitmap.Config.ARGB_8888);
		} catch (Exception e) {
			Log.e(TAG, "render page " + index + ": " + e);
			return null;
		}
	}
}
