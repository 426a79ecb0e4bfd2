/*
 * Displays one or two document pages inside a scrollable, zoomable frame and lays interactive
 * overlay views, built from each page's AnnotInfo list, on top of them. setPageNo picks the pages
 * and onDraw draws them. Once a page bitmap is cached, onDraw schedules createObject(Page) to
 * build or re-lay out that page's overlays, and timer ticks then start them through the Handler.
 * Touch goes first to MultiTouchZoom for pinches, then to a GestureDetector wrapper that drags,
 * turns flings into timed auto-scroll, toggles the action bar or runs an animated double-tap zoom.
 * The view registers with its own ZoomModel, whose zoomChanged steps keep the touch point in place
 * and whose commitZoom re-decodes page tiles; every scroll is clamped in scrollTo, which also
 * keeps rcVisible current.
 */
package com.solletia.common;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.solletia.constants.C;
import com.solletia.events.MultiTouchZoom;
import com.solletia.events.ZoomListener;
import com.solletia.events.ZoomModel;
import com.solletia.smartobject.AnnotInfo;
import com.solletia.smartobject.AnnotView;
import com.solletia.smartobject.LinkButton;
import com.solletia.smartobject.SmartButton;
import com.solletia.smartobject.SmartCellTypeImage;
import com.solletia.smartobject.SmartCellTypeUrl;
import com.solletia.smartobject.SmartLinker;
import com.solletia.smartobject.SmartTagAnimationView;
import com.solletia.smartobject.SmartTagInfo;
import com.solletia.smartobject.SmartTagScrollView;
import com.solletia.smartobject.SmartTagVideoView;
import com.solletia.smartobject.SmartTagWebview;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class DocumentView extends FrameLayout implements ZoomListener {

    private static final String TAG = "DocumentView";

    /**
     * Pages currently shown. Index 0 is the left (or only) page and index 1 the right page,
     * matching arrChildLeft and arrChildRight; setPageNo refills the list.
     */
    public final ArrayList<Page> pages = new ArrayList<Page>();
    /**
     * First page index shown, or -1 until setPageNo accepts a valid index; onDraw, onLayout and
     * onScrollChanged skip page work while it is negative.
     */
    public int pageNo = -1;
    /**
     * setPageNo also uses this value as the page count, because ORIENTATION_PORTRAIT is 1 and
     * ORIENTATION_LANDSCAPE is 2.
     */
    public int orientation = Configuration.ORIENTATION_PORTRAIT;

    /**
     * Overlay views for the left and right page. Each child is also added to this FrameLayout with
     * addView, so it must be removed from both the list and the frame, as releaseObject does.
     */
    public ArrayList<AnnotView> arrChildLeft = new ArrayList<AnnotView>();
    public ArrayList<AnnotView> arrChildRight = new ArrayList<AnnotView>();
    /**
     * bCurrent marks the on-screen view. bDrawLeft and bDrawRight turn true once onDraw has seen
     * that page's cached bitmap and scheduled overlay creation. bInitStartLeft and bInitStartRight
     * turn true once overlay children were started, which stops onDraw from sending a second start
     * message.
     */
    boolean bCurrent = false;
    boolean bDrawLeft = false;
    boolean bDrawRight = false;
    boolean bInitStartLeft = false;
    boolean bInitStartRight = false;
    /**
     * Each Timer runs its tasks on its own background thread and posts to handler, so view work is
     * done on the handler's thread; a null timer means none is running.
     */
    Timer timerLeft = null;
    Timer timerRight = null;
    Timer timerIncZoom = null;
    Timer timerDecZoom = null;
    Timer timerScroll = null;

    /**
     * Zoom before the current gesture or animation. commitZoom passes it to each page and
     * overwrites it only afterwards.
     */
    private float oldZoom = C.ZOOM_LEVEL_1;
    /**
     * True from the first zoomChanged of a gesture until commitZoom. While it is set the pivot is
     * not saved again and scroll changes skip tile visibility updates.
     */
    private boolean inZoom;
    /**
     * Visible window in content coordinates, rewritten on every scrollTo; rcReal is the view's own
     * 0,0,width,height box. onLayout clears both and getRealRect rebuilds them lazily.
     */
    public RectF rcVisible = null;
    private RectF rcReal;
    /**
     * Pivot in content coordinates and first-page bounds as they were when a zoom gesture began;
     * rcSave supplies the page size used for the centring margins in zoomChanged.
     */
    private PointF pointSave = new PointF();
    private RectF rcSave = new RectF(0, 0, 0, 0);

    /**
     * Last touch position. onScroll computes drag deltas from it instead of from the detector's
     * distances.
     */
    private float lastX;
    private float lastY;
    public final ZoomModel zoomModel;
    private final Scroller scroller;
    public int index;
    /**
     * Step counters for the double-tap zoom animations; each is set to -1 once its target is
     * passed, so later timer ticks do nothing.
     */
    private int incZoomCnt = 0;
    private int decZoomCnt = 0;

    /**
     * Number of auto-scroll ticks sent so far. It selects the step size in autoScroll and is reset
     * to 0 whenever timerScroll is cancelled.
     */
    int iScrollCnt = 0;

    private AdvancedGestureDetector mGestureDetector;

    public final PdfViewerActivity base;

    /**
     * The context must be a PdfViewerActivity, because it is cast to one and later used for the
     * flipper, the action bar and page-stat data. The view registers as its own ZoomModel's
     * listener before anything can zoom it.
     */
    public DocumentView(final Context context, final int index) {
        super(context);
        this.base = (PdfViewerActivity) context;
        zoomModel = new ZoomModel();
        zoomModel.addEventListener(this);
        scroller = new Scroller(getContext());

        this.index = index;

        setBackgroundColor(0xFF000000);
        setKeepScreenOn(true);
        setFocusable(true);
        setFocusableInTouchMode(true);
        mGestureDetector = new AdvancedGestureDetector(getContext(),
                new AdvancedOnGestureListener());
        // If MultiTouchZoom cannot be built, the field stays null and onTouchEvent skips pinch
        // handling, leaving only the gesture detector.
        try {
            multiTouchZoom = new MultiTouchZoom(zoomModel);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Message codes for handler: timer threads send these and handleMessage does the matching work
     * on the handler's thread.
     */
    private final int MSG_LEFT_START = 0;
    private final int MSG_RIGHT_START = 1;
    private final int MSG_DECZOOM_STOP = 2;
    private final int MSG_INCZOOM_STOP = 3;
    private final int MSG_DECZOOM_START = 4;
    private final int MSG_INCZOOM_START = 5;
    private final int MSG_SCROLL_START = 6;
    private final int MSG_SCROLL_STOP = 7;
    
    /**
     * Marks this view as current or not. In both cases it resets the start flags, the shared
     * TapzinHelper zoom and each page's zoom state. A non-current view cancels its start timers
     * and stops and deactivates every overlay child. A current view starts a polling timer per
     * page that posts a start message once onDraw has set the matching draw flag.
     */
    public void setCurrentView(boolean bCurrent) {
        this.bCurrent = bCurrent;
        bInitStartLeft = false;
        bInitStartRight = false;
        TapzinHelper.fZoom = C.ZOOM_LEVEL_1;
        int iCnt = pages == null ? 0 : pages.size();
        for (int i = 0; i < iCnt; i++) {
            Page page = pages.get(i);
            page.clearZoom();
        }
        if (!bCurrent) {
            if (timerLeft != null) {
                timerLeft.cancel(); // Terminates this timer,
                                    // discarding any
                                    // currently scheduled tasks.
                timerLeft = null;
                // Clearing the draw flag makes onDraw schedule overlay creation again when this
                // view next becomes current.
                bDrawLeft = false;
            }
            if (timerRight != null) {
                timerRight.cancel(); // Terminates this timer,
                                     // discarding any currently
                                     // scheduled tasks.
                timerRight = null;
                bDrawRight = false;
            }

            for (AnnotView view : arrChildLeft) {
                view.bCurrent = false;
                view.stop();
                view.stopPlay();
            }
            for (AnnotView view : arrChildRight) {
                view.bCurrent = false;
                view.stop();
                view.stopPlay();
            }

            return;
        }
        
        // Both timers fire immediately and then every 300 ms, but post nothing until bDrawLeft or
        // bDrawRight is true; the first handled start message cancels its timer.
        int iLeftPeroid = 300;
        int iRightPeriod = 300;
        if (timerLeft == null) {
            bDrawLeft = false;
            timerLeft = new Timer();
            timerLeft.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    if (bDrawLeft) {
                        handler.sendEmptyMessage(MSG_LEFT_START);
                    }
                }
            }, 0, iLeftPeroid);
        }
        // A right-side timer is created only if two pages are already loaded when this runs.
        if (timerRight == null && pages.size() == 2) {
            bDrawRight = false;
            timerRight = new Timer();
            timerRight.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    if (bDrawRight) {
                        handler.sendEmptyMessage(MSG_RIGHT_START);
                    }
                }
            }, 0, iRightPeriod);
        }
    }

    /**
     * Acts only while this view is current, and only on JavaScript annotations whose smart tag is
     * video or sound, or webview on API levels above 10, where createObject builds a
     * SmartTagWebview. Children without an annotation or value are skipped.
     */
    public void startPlay() {
        if (bCurrent) {
            for (AnnotView view : arrChildLeft) {
                if (view.annot == null || view.annot.value == null)
                    continue;
                if (view.annot.type == C.ANNOT_JAVASCRIPT) {
                    SmartTagInfo tag = (SmartTagInfo) view.annot.value;
                    if (tag.type == C.SMART_TAG_VIDEO || tag.type == C.SMART_TAG_SOUND) {
                        view.startPlay();
                    }
                    if (tag.type == C.SMART_TAG_WEBVIEW && 
                            android.os.Build.VERSION.SDK_INT > 10) {
                        view.startPlay();
                    } 
                }
            }
            for (AnnotView view : arrChildRight) {
                if (view.annot == null || view.annot.value == null)
                    continue;
                if (view.annot.type == C.ANNOT_JAVASCRIPT) {
                    SmartTagInfo tag = (SmartTagInfo) view.annot.value;
                    if (tag.type == C.SMART_TAG_VIDEO || tag.type == C.SMART_TAG_SOUND) {
                        view.startPlay();
                    }
                    if (tag.type == C.SMART_TAG_WEBVIEW &&
                            android.os.Build.VERSION.SDK_INT > 10) {
                        view.startPlay();
                    } 
                }
            }
        }
    }
    /**
     * Uses the same type filter as startPlay but runs whether or not the view is current.
     */
    public void stopPlay() {
        
        for (AnnotView view : arrChildLeft) {
            if (view.annot == null || view.annot.value == null)
                continue;
            if (view.annot.type == C.ANNOT_JAVASCRIPT) {
                SmartTagInfo tag = (SmartTagInfo) view.annot.value;
                if (tag.type == C.SMART_TAG_VIDEO || tag.type == C.SMART_TAG_SOUND) {
                    view.stopPlay();
                }
                if (tag.type == C.SMART_TAG_WEBVIEW 
                        && android.os.Build.VERSION.SDK_INT > 10) {
                    view.stopPlay();
                }
            }
        }
        for (AnnotView view : arrChildRight) {
            if (view.annot == null || view.annot.value == null)
                continue;
            if (view.annot.type == C.ANNOT_JAVASCRIPT) {
                SmartTagInfo tag = (SmartTagInfo) view.annot.value;
                if (tag.type == C.SMART_TAG_VIDEO || tag.type == C.SMART_TAG_SOUND) {
                    view.stopPlay();
                }
                if (tag.type == C.SMART_TAG_WEBVIEW 
                        && android.os.Build.VERSION.SDK_INT > 10) {
                    view.stopPlay();
                }
            }
        }
    }
    
    
    /**
     * Built with the no-argument Handler constructor, so it is bound to the Looper of the thread
     * that constructs this view; the timer tasks rely on it to move work back to that thread.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // A start message first cancels its polling timer, then calls start on every non-link
            // child. The started flag is set only when such a child exists, so a page with none
            // keeps allowing onDraw's fallback start message.
            case MSG_LEFT_START:
                if (timerLeft != null) {
                    timerLeft.cancel(); // Terminates this timer,
                                        // discarding any
                                        // currently scheduled
                                        // tasks.
                    timerLeft = null;
                }
                for (AnnotView view : arrChildLeft) {
                    if (view.bLinkType)
                        continue;
                    view.start();
                    bInitStartLeft = true;
                }
                break;
            case MSG_RIGHT_START:
                if (timerRight != null) {
                    timerRight.cancel(); // Terminates this timer,
                                         // discarding any
                                         // currently scheduled
                                         // tasks.
                    timerRight = null;
                }
                for (AnnotView view : arrChildRight) {
                    if (view.bLinkType)
                        continue;
                    view.start();
                    bInitStartRight = true;
                }
                break;
            // Stop codes only cancel the timer; every zoom step has already been delivered by
            // then.
            case MSG_DECZOOM_STOP: {
                if (timerDecZoom != null) {
                    timerDecZoom.cancel(); // Terminates this timer, discarding any currently scheduled tasks.
                    timerDecZoom = null;
                }
            }
                break;
            case MSG_INCZOOM_STOP: {
                if (timerIncZoom != null) {
                    timerIncZoom.cancel(); // Terminates this timer, discarding any currently scheduled tasks.
                    timerIncZoom = null;
                }
            }
                break;
                
            // msg.obj carries the target zoom as a Float and arg1/arg2 carry the double-tap point.
            // The commit happens only when the delivered value equals ZOOM_LEVEL_1 exactly, which
            // depends on the two-decimal rounding done in the timer task.
            case MSG_DECZOOM_START: {
                Float fZoom = (Float) msg.obj;
                if (fZoom != null) {
                    zoomModel.decreaseZoom(fZoom, msg.arg1, msg.arg2);

                    if (fZoom == C.ZOOM_LEVEL_1) { // zoom is finished.
                        zoomModel.commit();
                    }
                }
            }
                break;
            // Increase steps commit at ZOOM_LEVEL_2 in single-page landscape mode on a tablet, and
            // otherwise at ZOOM_LEVEL_3; other values are intermediate frames.
            case MSG_INCZOOM_START: {
                Float fZoom = (Float) msg.obj;
                if (fZoom != null) {
                    zoomModel.increaseZoom(fZoom, msg.arg1, msg.arg2);

                    if (PageManager.pageMode == C.PAGE_TYPE_SINGLE && PageManager.orientation == Configuration.ORIENTATION_LANDSCAPE && UiHelper.bTablet
                            && fZoom == C.ZOOM_LEVEL_2) { // zoom is finished.
                        zoomModel.commit();
                    } else if (fZoom == C.ZOOM_LEVEL_3) {
                        zoomModel.commit();
                    }
                }
            }
                break;
            // arg1 and arg2 are absolute scroll targets, not deltas; scrollTo clamps them to the
            // scroll limits.
            case MSG_SCROLL_START: {
                int x = msg.arg1;
                int y = msg.arg2;
                scrollTo(x, y);
            }
                break;
            // onDown also sends this message, so touching the screen halts a running auto-scroll
            // and resets its tick count.
            case MSG_SCROLL_STOP: {
                if (timerScroll != null) {
                    timerScroll.cancel(); // Terminates this timer, discarding any currently scheduled tasks.
                    timerScroll = null;
                    iScrollCnt = 0;
                }
            }
                break;
            default:
                break;
            }
        }
    };

    /**
     * Builds no views itself. For page 0 or 1 that has annotations but no children yet, it clears
     * that side's draw flag and requests a redraw, so onDraw sees the cached bitmap again and
     * posts the delayed createObject(page).
     */
    public void createObject() {
        if (pages != null) {
            int iCnt = pages.size();
            for (int i = 0; i < iCnt; i++) {
                boolean bCreate = false;
                Page page = pages.get(i);
                if (i == 0) {
                    if (page.arrAnnot != null && page.arrAnnot.size() > 0 && arrChildLeft.size() == 0) {
                        bCreate = true;
                        bDrawLeft = false;
                    }
                } else if (i == 1) {
                    if (page.arrAnnot != null && page.arrAnnot.size() > 0 && arrChildRight.size() == 0) {
                        bCreate = true;
                        bDrawRight = false;
                    }
                }
                if (bCreate) {
                    postInvalidate();
                }
            }
        }
    }

    /**
     * Builds or re-lays out the overlay children of one shown page. The page must equal pages[0],
     * which uses the left list, or, with two pages, pages[1], which uses the right list. Any other
     * page, an empty page list, or a page without annotations returns with nothing changed.
     */
    public void createObject(Page page) {
        boolean bLeft = false;
        if (pages.size() == 0 || page.arrAnnot == null || page.arrAnnot.size() == 0) {
            return;
        }
        if (page.equals(pages.get(0))) {
            bLeft = true;
        }
        else if (pages.size() == 2 && page.equals(pages.get(1))) {
            bLeft = false;
        }
        else {
            return;
        }
        
        ArrayList<AnnotView> arrChild = bLeft ? arrChildLeft : arrChildRight;
        // Scale from the page's native size to its zoomed bounds, taking the smaller axis ratio so
        // overlays fit both ways. Example: bounds 800x1200 over a native 400x500 page give 2.0 and
        // 2.4, so 2.0 is used.
        RectF bound = page.getBounds(getZoom());
        float fWRatio = bound.width() / page.cpi.getWidth();
        float fHRatio = bound.height() / page.cpi.getHeight();
        float fImpactRatio = Math.min(fWRatio, fHRatio);

        // Every child is positioned against this target rect, taken from the page tree root for
        // the current real rect and bounds.
        RectF rcTarget = page.nodes.root.getTargetRect(getRealRect(), bound);
        boolean bExistLinker = false;
        int iChildIdx = 0;
        for (int i = 0; i < page.arrAnnot.size(); i++) {
            AnnotView child = null;
            AnnotInfo annotInfo = page.arrAnnot.get(i);
            // Page-stat entries never get a view and do not advance the child index.
            if (annotInfo.type == C.SMART_TAG_PAGESTAT)
                continue;

            if (annotInfo.type == C.ANNOT_JAVASCRIPT) {
                SmartTagInfo smartTaginfo = (SmartTagInfo) annotInfo.value;
                if (smartTaginfo.type == C.SMART_TAG_LINKER) {
                    bExistLinker = true;
                }
            }
            // Children are matched by position, so a second call on the same page only re-lays out
            // the views it built before. When createObject(annotInfo) returns null the index is
            // not advanced, which keeps later annotations aligned with the list.
            if (iChildIdx < arrChild.size()) {
                child = arrChild.get(iChildIdx);
                child.setLayout(fImpactRatio, rcTarget);
            } else {
                child = createObject(annotInfo);
                if (child == null)
                    continue;
                // A new child gets resetSize before setLayout, then joins both the frame and this
                // side's list.
                child.resetSize(fImpactRatio, rcTarget);
                child.setLayout(fImpactRatio, rcTarget);
                addView(child);
                arrChild.add(child);
            }
            iChildIdx++;
        }
        // This second pass runs only if a linker tag was seen. Each SmartLinker is paired with the
        // first non-linker JavaScript child on the same side whose link_id matches, and that
        // target gets the linker back; with no match the linker receives null.
        if (bExistLinker && arrChild != null) {
            int iCnt = arrChild.size();
            for (int i = 0; i < iCnt; i++) {
                AnnotView child = arrChild.get(i);
                if (child.annot.type == C.ANNOT_JAVASCRIPT) {
                    SmartTagInfo smartTaginfo = (SmartTagInfo) child.annot.value;
                    if (smartTaginfo.type == C.SMART_TAG_LINKER) {
                        String sLinkType = TapzinHelper.checkEmpty(smartTaginfo.mapTag.get("link_type"));
                        String sLinkId = TapzinHelper.checkEmpty(smartTaginfo.mapTag.get("link_id"));
                        AnnotView linkView = findLinkView(sLinkId, arrChild);
                        ((SmartLinker) child).setLinkView(linkView);
                        if (linkView != null) {
                            linkView.setLinker((SmartLinker) child);
                        }
                    }
                }
            }
        }
    }

    /**
     * Linear search for the first JavaScript child that is not itself a linker and whose link_id
     * equals sLinkId; it returns null if none matches. A null list counts as empty, but sLinkId
     * must be non-null because equals is called on it.
     */
    public AnnotView findLinkView(String sLinkId, ArrayList<AnnotView> arrChild) {
        int iCnt = arrChild == null ? 0 : arrChild.size();
        for (int i = 0; i < iCnt; i++) {
            AnnotView child = arrChild.get(i);
            if (child.annot.type == C.ANNOT_JAVASCRIPT) {
                SmartTagInfo smartTaginfo = (SmartTagInfo) child.annot.value;
                if (smartTaginfo.type != C.SMART_TAG_LINKER) {
                    String sCurLinkId = TapzinHelper.checkEmpty(smartTaginfo.mapTag.get("link_id"));
                    if (sLinkId.equals(sCurLinkId)) {
                        return child;
                    }
                }
            }
        }
        return null;
    }


    /**
     * Maps one annotation to a view class and returns null for types without a case. Page links
     * become LinkButton and URI links SmartButton. JavaScript smart tags are chosen by tag type
     * together with their style and icontype attributes. Example: a URL tag with style cell
     * becomes SmartCellTypeUrl even when icontype is none, because style is tested first.
     */
    public AnnotView createObject(AnnotInfo annotInfo) {
        AnnotView child = null;
        if (annotInfo.type == C.ANNOT_PAGE_LINK) {
            child = new LinkButton(getContext(), annotInfo);
        }
        else if (annotInfo.type == C.ANNOT_URI_LINK) {
            child = new SmartButton(getContext(), annotInfo);
        }
        else if (annotInfo.type == C.ANNOT_JAVASCRIPT) {
            SmartTagInfo tagInfo = (SmartTagInfo) annotInfo.value;
            String sStyle = UiHelper.checkEmpty(tagInfo.mapTag.get("style"));
            String sIconType = TapzinHelper.checkEmpty(tagInfo.mapTag.get("icontype"));
           
            switch (tagInfo.type) {
            case C.SMART_TAG_PAGELINK:
                if (sIconType.equals("custom")) {
                    child = new SmartButton(getContext(), annotInfo);
                }
                else {
                    child = new LinkButton(getContext(), annotInfo);
                }
                break;
            case C.SMART_TAG_URL: {
                if (sStyle != null && sStyle.equals("cell")) {
                    child = new SmartCellTypeUrl(getContext(), annotInfo);
                }
                else if (sIconType != null && sIconType.equals("none")) {
                    child = new LinkButton(getContext(), annotInfo);
                }
                else {
                    child = new SmartButton(getContext(), annotInfo);
                }
            }
                break;
            case C.SMART_TAG_VIDEO:
                if (sStyle != null && sStyle.equals("cell")) {
                    child = new SmartTagVideoView(getContext(), annotInfo);
                }
                else {
                    child = new SmartButton(getContext(), annotInfo);
                }
                break;
            case C.SMART_TAG_FACEBOOK:
                child = new SmartButton(getContext(), annotInfo);
                break;
            case C.SMART_TAG_TWITTER:
                child = new SmartButton(getContext(), annotInfo);
                break;
            case C.SMART_TAG_MAP:
                child = new SmartButton(getContext(), annotInfo);
                break;
            case C.SMART_TAG_IMAGE: {
                // An image tag with a non-empty link_id becomes a SmartCellTypeImage; without one
                // it falls back to a SmartButton.
                String sUrl = UiHelper.checkEmpty(tagInfo.mapTag.get("link_id"));
                if (!UiHelper.isEmpty(sUrl)) {
                    child = new SmartCellTypeImage(getContext(), annotInfo);
                }
                else
                    child = new SmartButton(getContext(), annotInfo);
            }
                break;
            case C.SMART_TAG_SOUND:
                child = new SmartButton(getContext(), annotInfo);
                break;
            case C.SMART_TAG_ANIMATION:
                child = new SmartTagAnimationView(getContext(), annotInfo);
                break;
            case C.SMART_TAG_TEXT:
                child = new SmartButton(getContext(), annotInfo);
                break;
            case C.SMART_TAG_WEBVIEW:
                // A real SmartTagWebview is built only above API level 10. The same check guards
                // every start, stop and configuration path, so only children built as
                // SmartTagWebview are handled as web views.
                if (android.os.Build.VERSION.SDK_INT > 10) {
                    child = new SmartTagWebview(getContext(), annotInfo);
                }
                else {
                    child = new SmartButton(getContext(), annotInfo);
                }
                break;
            case C.SMART_TAG_LINKER: {
                child = new SmartLinker(getContext(), annotInfo);
            }
                break;
            // Popup ad buttons are created GONE, so they take no layout space until something
            // makes them visible.
            case C.SMART_TAG_POPUP_AD: {
                child = new SmartButton(getContext(), annotInfo);
                child.setVisibility(View.GONE);
            }
                break;
                
            case C.SMART_TAG_SCROLL: {
                child = new SmartTagScrollView(getContext(), annotInfo);
            }
                break;

            // Any other tag type leaves child null, and createObject(Page) skips it.
            default:
            }
        }
        return child;
    }

    /**
     * Stops and destroys every overlay child, then removes any child views still left in the
     * frame.
     */
    public void destroy() {
        releaseObject();
        removeAllViews();
    }

    public void releaseObject() {
        releaseObject(arrChildLeft);
        releaseObject(arrChildRight);
    }

    /**
     * For each child this stops playable media, detaches the child from the frame and destroys it.
     * The list is cleared afterwards, so createObject(Page) builds fresh children next time.
     */
    public void releaseObject(ArrayList<AnnotView> arrChild) {
        for (AnnotView child : arrChild) {
            if (child.annot != null && child.annot.value != null
                    && child.annot.type == C.ANNOT_JAVASCRIPT) {
                SmartTagInfo tagInfo = (SmartTagInfo) child.annot.value;
                if (tagInfo.type == C.SMART_TAG_VIDEO || tagInfo.type == C.SMART_TAG_SOUND) {
                    child.stopPlay();
                }
                if (tagInfo.type == C.SMART_TAG_WEBVIEW && android.os.Build.VERSION.SDK_INT > 10) {
                    child.stopPlay();
                }
            }
            removeView(child);
            child.destroy();
        }
        arrChild.clear();
    }

    /**
     * Releases all overlays, then loads up to one page in portrait or two in landscape, starting
     * at pageno; landscape single-page mode forces one page. A second page past the end is left
     * out. Example: landscape two-page mode, six pages and pageno 5 loads page 5 alone. An invalid
     * pageno leaves pageNo and pages as they were, although the overlays are already released.
     */
    public void setPageNo(int orientation, int pageno) {
        releaseObject();
        this.orientation = orientation;
        int iPageCnt = orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE && PageManager.pageMode == C.PAGE_TYPE_SINGLE) { // Single Page in Landscape Mode
            iPageCnt = 1;
        }
        if (isCorrectPageIndex(pageno)) {
            this.pageNo = pageno;
            pages.clear();
            for (int i = 0; i < iPageCnt; i++) {
                int iPageno = this.pageNo + i;
                if (isCorrectPageIndex(iPageno)) {
                    Page pg = PageManager.getPage(iPageno);
                    pages.add(i, pg);
                    pages.get(i).setDocumentView(this);
                    // Page 0 stops the loop after it is added, so it is always shown alone.
                    if (this.pageNo == 0) {
                        break;
                    }
                }
                else {
                    break;
                }
            }
            if (zoomModel != null)
                zoomModel.setZoom(C.ZOOM_LEVEL_1, -1f, -1f);
            invalidate();
        }
    }
    public int getPageNo() {
        return pageNo;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getTopLimit() {
        return 0;
    }

    /**
     * Public limits from the first and last page bounds at the current zoom. Bottom and right
     * subtract the view size and go negative when the page is smaller than the view, unlike
     * getScrollLimits, which clamps to 0. Example: last page right edge at 1600 in a 1000-wide
     * view gives 600.
     */
    public int getLeftLimit() {
        return (pages.size() > 0) ? (int) pages.get(0).getBounds(zoomModel.getZoom()).left : 0;
    }

    public int getBottomLimit() {
        return (pages.size() == 0) ? 0 : ((int) pages.get(pages.size() - 1).getBounds(zoomModel.getZoom()).bottom) - getHeight();
    }

    public int getRightLimit() {
        return (pages.size() == 0) ? 0 : ((int) pages.get(pages.size() - 1).getBounds(zoomModel.getZoom()).right) - getWidth();
    }

    public float getZoom() {
        return zoomModel.getZoom();
    }

    /**
     * The model is updated only when the value differs, so repeating the current zoom makes no
     * setZoom call.
     */
    public void setZoom(float actualZoom) {
        if (zoomModel.getZoom() != actualZoom) {
            zoomModel.setZoom(actualZoom, -1f, -1f);
        }
    }

    /**
     * Lazily sizes rcReal, and rcVisible if it is still null, to the current view size. onLayout
     * clears both so they are rebuilt at the new size; before the first layout the size is 0x0.
     */
    public RectF getRealRect() {
        if (rcReal == null) {
            this.rcReal = new RectF(0, 0, getWidth(), getHeight());
        }
        if (rcVisible == null) {
            this.rcVisible = new RectF(0, 0, getWidth(), getHeight());
        }
        return rcReal;
    }

    public RectF getVisibleRect() {
        return rcVisible;
    }

    private void invalidateZoomBounds() {
        if (!pages.isEmpty()) {
            for (Page page : pages) {
                page.invalidateZoomBound();
            }
        }
    }

    public ZoomModel getZoomModel() {
        return zoomModel;
    }
    
    /**
     * Ends a zoom gesture. Clearing inZoom lets the next zoomChanged save a fresh pivot. Pages
     * re-decode against the old zoom before each overlay child commits. oldZoom is overwritten
     * last because onZoomChanged passes the previous value to every page.
     */
    @Override
    public void commitZoom() {
        inZoom = false;
        final float newZoom = zoomModel.getZoom();
        onZoomChanged(newZoom);
        commitZoomAnnotView();
        oldZoom = newZoom;
    }
    
    private void commitZoomAnnotView() {
        if (arrChildLeft != null) {
            for (AnnotView child : arrChildLeft) {
                if (child != null)
                    child.commitZoom();
            }
        }

        if (arrChildRight != null) {
            for (AnnotView child : arrChildRight) {
                if (child != null)
                    child.commitZoom();
            }
        }
    }
    
    
    // callback on zoom changed so draw page more sharply
    protected void onZoomChanged(float newZoom) {
        // Each page fills the shared decode and recycle lists. Bitmaps are released before
        // decoding starts, and decoding is skipped when no node needs it.
        final ViewState viewState = new ViewState(this, newZoom);
        final List<PageTreeNode> nodesToDecode = new ArrayList<PageTreeNode>();
        final List<BitmapRef> bitmapsToRecycle = new ArrayList<BitmapRef>();
        for (Page page : pages) {
            page.onZoomChanged(oldZoom, viewState, nodesToDecode, bitmapsToRecycle);
        }
        BitmapManager2.release(bitmapsToRecycle);

        if (!nodesToDecode.isEmpty()) {
            decodePageTreeNodes(viewState, nodesToDecode);
        }
        nodesToDecode.clear();
    }

    protected final void decodePageTreeNodes(final ViewState viewState, final List<PageTreeNode> nodesToDecode) {
        PageManager.decodeTreeNode(viewState, nodesToDecode);
    }

    /**
     * Called for each zoom step. It sets the shared zoom, stops any Scroller animation and re-lays
     * out the overlays. On the first step of a gesture it saves the pivot and the first page's
     * bounds, which then fix the centring margins for the rest of the gesture. It requires at
     * least one loaded page.
     */
    @Override
    public void zoomChanged(final float newZoom, final float oldZoom, final float baseX, final float baseY) {
        TapzinHelper.fZoom = newZoom;
        stopScroller();
        // invalidate zoom bounds
        RectF rcOld = pages.get(0).getBounds();
        invalidateZoomBounds();

        final float oldX = getScrollX();
        final float oldY = getScrollY();

        if (!inZoom) {
            inZoom = true;
            this.oldZoom = oldZoom;

            // save everything
            pointSave.x = oldX + baseX;
            pointSave.y = oldY + baseY;
            rcSave.set(rcOld.left, rcOld.top, rcOld.right, rcOld.bottom);
        }

        float iMargin_Left = 0;
        float iMargin_Top = 0;
        // Margins centre content that is smaller than the view. One page is centred horizontally,
        // or vertically when PageManager.bLandFixed is set; two pages are centred horizontally
        // using twice the saved width. Example: a 1000-wide view with a saved page 400 wide gives
        // (1000 - 800) / 2 = 100.
        if (pages.size() == 1) {
            zoomChangedAnnotView(pages.get(0), arrChildLeft);
            float iRcWidth = (int)rcSave.width();
            float iRcHeight = (int)rcSave.height();
            if (!PageManager.bLandFixed) {
                iMargin_Left = (getWidth() - iRcWidth) / 2;
            }
            else {
                iMargin_Top = (getHeight() - iRcHeight) / 2;
            }
        }
        if (pages.size() == 2) {
            zoomChangedAnnotView(pages.get(0), arrChildLeft);
            zoomChangedAnnotView(pages.get(1), arrChildRight);
            float iRcWidth = (rcSave.width()) * 2;
            iMargin_Left = (getWidth() - iRcWidth) / 2;
        }
        final float zoomRatio = newZoom / oldZoom;
        // If the old page fit inside the view, the offset comes from the base point relative to
        // the margin, times the absolute zoom: baseX 300, margin 100 and zoom 2 give
        // (300-100)*2-300 = 100. Otherwise the content point under the base is scaled by
        // newZoom/oldZoom: oldX 0, baseX 100 and zoom 1 to 2 give newX 200 and moveX 100, keeping
        // content x 200 at screen x 100.
        final float moveX;

        // adjust move to get the same point to the base location
        if (PageManager.bLandFixed && rcOld.width() * 2 < getWidth() || !PageManager.bLandFixed && rcOld.width() < getWidth()) {
            moveX = (baseX - iMargin_Left) * newZoom - baseX;
        }
        else {
            final float newX = (oldX + baseX) * zoomRatio;
            moveX = newX - baseX;
        }

        // The vertical offset follows the same two cases, testing only the old page height against
        // the view height.
        final float moveY;
        if (rcOld.height() < getHeight()) {
            moveY = (baseY - (iMargin_Top)) * newZoom - baseY;
        }
        else {
            final float newY = (oldY + baseY) * zoomRatio;
            moveY = newY - baseY;
        }

        // move the point on the center of base keep the same zoom
        scrollTo((int) moveX, (int) moveY);
    }

    /**
     * Re-positions existing overlay children for a page during a zoom step and returns at once for
     * an empty list. The ratio uses getBounds() without a zoom argument against pages[0]'s native
     * size for either side, and the target rect uses the zoomed bounds.
     */
    public void zoomChangedAnnotView(Page page, ArrayList<AnnotView> arrChild) {
        if (arrChild.size() == 0) {
            return;
        }
        RectF bound = page.getBounds(getZoom());
        RectF rcTarget = page.nodes.root.getTargetRect(getRealRect(), bound);

        RectF pageBound = page.getBounds();
        float fWRatio = pageBound.width() / pages.get(0).cpi.getWidth();
        float fHRatio = pageBound.height() / pages.get(0).cpi.getHeight();
        float fImpactRatio = Math.min(fWRatio, fHRatio);
        
        for (int i = 0; i < arrChild.size(); i++) {
            AnnotView child = arrChild.get(i);
            if (child != null) {
                child.setLayout(fImpactRatio, rcTarget);
            }
        }
    }


    /**
     * Every scroll passes through here and is clamped to getScrollLimits, including View.scrollBy
     * from onScroll and the handler's auto-scroll messages; rcVisible then follows the clamped
     * window. Example: with a right limit of 600, x = 750 scrolls to 600 and rcVisible spans 600
     * to 600 plus the width.
     */
    @Override
    public void scrollTo(int x, int y) {// limit of scroll
        Rect l = getScrollLimits();
        super.scrollTo(Math.min(Math.max(x, l.left), l.right), Math.min(Math.max(y, l.top), l.bottom));

        int iScrollX = Math.min(Math.max(x, l.left), l.right);
        int iScrollY = Math.min(Math.max(y, l.top), l.bottom);
        if (rcVisible == null) {
            rcVisible = new RectF(iScrollX, iScrollY, getWidth() + iScrollX, getHeight() + iScrollY);
        }
        else {
            rcVisible.left = iScrollX;
            rcVisible.top = iScrollY;
            rcVisible.right = getWidth() + iScrollX;
            rcVisible.bottom = getHeight() + iScrollY;
        }
    }
    
    /**
     * @return minimum/maximum scroll values
     */
    protected final Rect getScrollLimits() {
        // Left, top and bottom come from the first page and right from the last, so two pages side
        // by side scroll as one strip. Left and top stay 0 unless the page starts at a negative
        // coordinate, and bottom and right stay 0 unless the page reaches past the view. With no
        // pages the result is an empty rect.
        final int iWidth = getWidth();
        final int iHeight = getHeight();
        final float zoom = getZoom();
        Page pageL = null;
        Page pageR = null;

        if (pages.size() > 0) {
            pageL = pages.get(0);
        }
        if (pages.size() > 1) {
            pageR = pages.get(pages.size() - 1);
        }
        if (pageL == null) {
            return new Rect(0, 0, 0, 0);
        }
        if (pageR == null) {
            pageR = pageL;
        }

        final RectF boundL = pageL.getBounds(zoom);
        final RectF boundR = pageR.getBounds(zoom);

        int top = 0;
        int left = 0;
        int bottom = 0;
        int right = 0;

        top = (int) boundL.top > 0 ? 0 : (int) boundL.top;
        left = (int) boundL.left > 0 ? 0 : (int) boundL.left;
        bottom = (int) boundL.bottom < iHeight ? 0 : (int) boundL.bottom - iHeight;
        right = (int) boundR.right < iWidth ? 0 : (int) boundR.right - iWidth;

        return new Rect(left, top, right, bottom);
    }

    @Override
    public void computeScroll() {
    }

    /**
     * Outside a zoom gesture, scrolling updates which page tiles are visible; during a gesture the
     * update waits for commitZoom.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (!inZoom && pageNo >= 0) {
            updatePageVisibility();
        }
    }

    /**
     * Uses the same collect, release, then decode pattern as onZoomChanged, but for a position
     * change at the current zoom.
     */
    public void updatePageVisibility() {
        final ViewState viewState = new ViewState(this, getZoom());
        final List<PageTreeNode> nodesToDecode = new ArrayList<PageTreeNode>();
        final List<BitmapRef> bitmapsToRecycle = new ArrayList<BitmapRef>();
        for (Page page : pages) {
            page.onPositionChanged(viewState, nodesToDecode, bitmapsToRecycle);
        }
        BitmapManager2.release(bitmapsToRecycle);

        if (!nodesToDecode.isEmpty()) {
            decodePageTreeNodes(viewState, nodesToDecode);
        }
    }

    /**
     * Declared here but assigned in the constructor; it stays null if MultiTouchZoom construction
     * threw.
     */
    private MultiTouchZoom multiTouchZoom;

    /**
     * Touch is refused while the activity's flipper is moving or flinging, so the page change
     * keeps the gesture. A pinch consumed by MultiTouchZoom ends here. When a zoom has just
     * finished, the last position is reset so the next onScroll delta starts from this event.
     * Everything else goes to the gesture detector and is reported as handled.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean bRet = true;
        if (base.flipper != null) {
            if (base.flipper.bMoving || base.flipper.bFling) {
                return false; // do not handle touch event
            }
        }

        if (multiTouchZoom != null) {
            if (multiTouchZoom.onTouchEvent(event)) {
                return true;
            }
            else if (multiTouchZoom.isResetLastPointAfterZoom()) {
                setLastPosition(event);
                multiTouchZoom.setResetLastPointAfterZoom(false);
            }
        }

        mGestureDetector.onTouchEvent(event);
        return bRet;
    }

    private void setLastPosition(MotionEvent event) {
        lastX = event.getX();
        lastY = event.getY();
    }

    /**
     * Draws each page, then watches for the first frame in which a page's cache bitmap exists. At
     * that point it sets the side's draw flag, posts createObject(page) with a one-second delay,
     * and adds a page-stat entry if the view is current and the page asks for one. The delayed
     * task also sends the start message if that side has not started yet and the view is current.
     * The draw flag blocks repeats until setCurrentView or createObject() clears it.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (pageNo >= 0) {
            for (int i = 0, iCnt = pages.size(); i < iCnt; i++) {
                Page page = pages.get(i);
                ViewState viewState = new ViewState(this, getZoom());
                page.draw(canvas, viewState);
                if (page.nodes != null && page.nodes.cache != null) {
                    if (!bDrawLeft && i == 0 && page.nodes.cache.getBitmap() != null) {
                        bDrawLeft = true;
                        postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                createObject(page);
                                if (!bInitStartLeft && bCurrent) {
                                    handler.sendEmptyMessage(MSG_LEFT_START);
                                }
                            }
                        }, 1000);
                        if (bCurrent && page != null && page.bPageStat) {
                            //add pagestat
                            UiHelper.addPageStat(base, base.sMGZID, base.sBOOKID, page.pageName, page.index, base.sMGZNM, base.sMGZHO);
                        }
                    }
                    if (!bDrawRight && i == 1 && page.nodes.cache.getBitmap() != null) {
                        bDrawRight = true;
                        postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                createObject(page);
                                if (!bInitStartRight && bCurrent) {
                                    handler.sendEmptyMessage(MSG_RIGHT_START);
                                }
                            }
                        }, 1000);
                        if (bCurrent && page != null && page.bPageStat) {
                            //add pagestat
                            UiHelper.addPageStat(base, base.sMGZID, base.sBOOKID, page.pageName, page.index, base.sMGZNM, base.sMGZHO);
                        }
                    }
                }
            }
        }
    }

    /**
     * Scrolls back to the top-left, as clamped by scrollTo, and resets the zoom baseline to
     * ZOOM_LEVEL_1; onFinished calls it after a fling changes screens.
     */
    public void initView() {
        scrollTo(0, 0);
        oldZoom = C.ZOOM_LEVEL_1;
    }

    /**
     * Returns the zoom to ZOOM_LEVEL_1 and stops JavaScript web views on both sides. Each loop
     * skips children without annotation data and ends at the first child whose annotation is not
     * JavaScript, so children after it in that list are not visited.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        zoomModel.setZoom(C.ZOOM_LEVEL_1, -1f, -1f);
        if (arrChildLeft != null) {
            for (AnnotView child : arrChildLeft) {
                if (child.annot == null || child.annot.value == null)
                    continue;
                if (child.annot.type == C.ANNOT_JAVASCRIPT) {
                    SmartTagInfo tagInfo = (SmartTagInfo) child.annot.value;
                    if (tagInfo.type == C.SMART_TAG_WEBVIEW && android.os.Build.VERSION.SDK_INT > 10) {
                        ((SmartTagWebview) child).stopPlay(); // orientation change 
                    }
                }
                else
                    break;
            }
        }
        
        if (arrChildRight != null) {
            for (AnnotView child : arrChildRight) {
                if (child.annot == null || child.annot.value == null)
                    continue;
                if (child.annot.type == C.ANNOT_JAVASCRIPT) {
                    SmartTagInfo tagInfo = (SmartTagInfo) child.annot.value;
                    if (tagInfo.type == C.SMART_TAG_WEBVIEW && android.os.Build.VERSION.SDK_INT > 10) {
                        ((SmartTagWebview) child).stopPlay();
                    }
                }
                else
                    break;
            }
        }
    }

    /**
     * Once a page is loaded, each layout makes the current zoom the baseline and drops both rects
     * so getRealRect rebuilds them at the new size.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (pageNo >= 0) {
            oldZoom = zoomModel.getZoom();
            this.rcReal = null;
            this.rcVisible = null;
        }
    }

    /**
     * Valid indices run from 0 to getPageCount() - 1; with zero pages no index is valid.
     */
    private boolean isCorrectPageIndex(int pageno) {
        return pageno <= PageManager.getPageCount() - 1 && pageno >= 0;
    }

    private void stopScroller() {
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
        }
    }

    /**
     * End-of-gesture callback that AdvancedGestureDetector fires on ACTION_UP.
     */
    public interface OnFinishedListener {
        void onFinished(final MotionEvent e);
    }

    /**
     * Wraps a GestureDetector with long press disabled and calls onFinished after the detector has
     * handled ACTION_UP. GestureDetector reports onFling while processing that same UP event, so
     * onFinished sees the velocities onFling has just stored.
     */
    public class AdvancedGestureDetector {
        private GestureDetector mDetector;

        private AdvancedOnGestureListener mListener;

        public AdvancedGestureDetector(Context context, AdvancedOnGestureListener listener) {
            super();
            mListener = listener;
            mDetector = new GestureDetector(context, mListener);
            mDetector.setIsLongpressEnabled(false);
        }

        public boolean onTouchEvent(MotionEvent ev) {
            boolean bResult = mDetector.onTouchEvent(ev);
            if (ev.getAction() == MotionEvent.ACTION_UP) {
                mListener.onFinished(ev);
            }
            return bResult;
        }
    }
    /**
     * Drags scroll the view directly, flings are stored and resolved in onFinished, single taps
     * toggle the action bar, and double taps run a timed zoom animation.
     */
    public class AdvancedOnGestureListener extends GestureDetector.SimpleOnGestureListener implements OnFinishedListener {

        /**
         * Minimum fling speed in pixels per second for auto-scroll. Four times this, 2000, turns
         * the screen in landscape single-page mode at base zoom.
         */
        private static final float SNAP_VELOCITY = 500;
        /**
         * Velocities of the latest fling, cleared in onFinished so a later tap does not reuse
         * them.
         */
        float velocityX = 0;
        float velocityY = 0;
        
        @Override
        public boolean onDown(MotionEvent e) {
            stopScroller();
            setLastPosition(e);
            handler.sendEmptyMessage(MSG_SCROLL_STOP); //Scroll중 손을 대일 경우 MSG_SCROLL_STOP 설정
            return true;
        }

        @Override
        public void onFinished(final MotionEvent e) {
            int which = 0;
            if (PageManager.orientation == Configuration.ORIENTATION_LANDSCAPE && PageManager.pageMode == C.PAGE_TYPE_SINGLE && getZoom() == C.ZOOM_LEVEL_1) {
                if (velocityX >= SNAP_VELOCITY * 4 && base.flipper.mCurrentScreen > 0) {
                    // If the velocity is high enough at normal view, snap to the previous screen.
                    base.flipper.snapToScreen(base.flipper.mCurrentScreen - 1);
                    initView();
                    velocityX = 0;
                    velocityY = 0;
                    return; 
                } else if (velocityX <= -SNAP_VELOCITY * 4) {
                    // If the velocity is high enough at normal view, snap to the next screen.
                    if (base.flipper.mCurrentScreen < base.flipper.maxScreen - 1) {
                        base.flipper.snapToScreen(base.flipper.mCurrentScreen + 1);
                        initView();
                        velocityX = 0;
                        velocityY = 0;
                    }
                    return;
                }

                if (velocityY >= SNAP_VELOCITY) {
                    which = -1;
                } else if (velocityY <= -SNAP_VELOCITY) {
                    which = 1;
                }
                if (which != 0) {
                    autoScroll(0, which);
                }
            } else {
                int whichX = 0;
                int whichY = 0;
                if (velocityY >= SNAP_VELOCITY) {
                    whichY = -1;
                } else if (velocityY <= -SNAP_VELOCITY) {
                    whichY = 1;
                }
                if (velocityX >= SNAP_VELOCITY) {
                    whichX = -1;
                } else if (velocityX <= -SNAP_VELOCITY) {
                    whichX = 1;
                }
                if (whichX != 0 || whichY != 0) {
                    autoScroll(whichX, whichY);
                }
                velocityX = 0;
                velocityY = 0;
            }
            velocityX = 0;
            velocityY = 0;
        }

        /**
         * Cancels any running auto-scroll, then every 50 ms sends an absolute target to the
         * handler. Along each non-zero direction it steps 70 px for ticks 0 to 5, 60 for 6 to 8,
         * 50 for tick 9 and 40 for tick 10. That totals 6*70 + 3*60 + 50 + 40 = 690 px over 11
         * ticks, about half a second; tick 11 sends MSG_SCROLL_STOP. A target above the top limit,
         * captured when the task is built, also stops it.
         */
        private void autoScroll(final int directionX, final int directionY) {
            if (timerScroll != null) {
                timerScroll.cancel(); // Terminates this timer, discarding any currently scheduled tasks.
                timerScroll = null;
                iScrollCnt = 0;
            }

            if (timerScroll == null) {
                timerScroll = new Timer();
                timerScroll.scheduleAtFixedRate(new TimerTask() {
                    Rect rcLimit = getScrollLimits();
                    final int minY = rcLimit.top;
                    @Override  
                    public void run() {  
                        // Each tick starts from the live scroll position, so once scrollTo has
                        // clamped at an edge the next target is measured from that edge rather
                        // than from an unclamped value.
                        int curY = getScrollY();
                        int curX = getScrollX();

                        if (directionY != 0) {
                            if (iScrollCnt <= 5) {
                                curY += directionY * 70;
                            }
                            else if (iScrollCnt >= 6 && iScrollCnt <= 8) {
                                curY += directionY * 60;
                            }
                            else if (iScrollCnt == 9) {
                                curY += directionY * 50;
                            }
                            else if (iScrollCnt == 10) {
                                curY += directionY * 40;
                            }
                        }

                        if (directionX != 0) {
                            if (iScrollCnt <= 5) {
                                curX += directionX * 70;
                            }
                            else if (iScrollCnt >= 6 && iScrollCnt <= 8) {
                                curX += directionX * 60;
                            }
                            else if (iScrollCnt == 9) {
                                curX += directionX * 50;
                            }
                            else if (iScrollCnt == 10) {
                                curX += directionX * 40;
                            }
                        }
                        if (handler != null && curY >= minY && iScrollCnt <= 10) {
                            Message msg = Message.obtain(handler);
                            msg.what = MSG_SCROLL_START;
                            msg.arg1 = curX;
                            msg.arg2 = curY;
                            handler.sendMessage(msg);
                            iScrollCnt++;
                        }
                        else {
                            handler.sendEmptyMessage(MSG_SCROLL_STOP);
                        }
                    }  
                }, 0, 50);
            }
        }

        @Override
        public boolean onSingleTapConfirmed(final MotionEvent e) {
          if (base != null && base.flipper != null) {
              if (!base.flipper.bFling && !base.flipper.bMoving) {
                  base.setVisibleActionBar(!base.bVisibleActionBar);
              }
          }
          return false;
        }

        @Override
        public boolean onSingleTapUp(final MotionEvent e) {
            return true;
        }
        @Override
        public boolean onDoubleTap(final MotionEvent e) {
            // At or above ZOOM_LEVEL_2 it animates from ZOOM_LEVEL_3 down to ZOOM_LEVEL_1,
            // otherwise from ZOOM_LEVEL_1 up to ZOOM_LEVEL_3. Steps of 0.2 arrive every 10 ms
            // around the tap point, and the start is a fixed level rather than the current zoom.
            float zoom = zoomModel.getZoom();
            if (zoom >= C.ZOOM_LEVEL_2) {
                decZoomCnt = 0;
                timerDecZoom = new Timer();
                timerDecZoom.scheduleAtFixedRate(new TimerTask() {

                    @Override
                    public void run() {
                        if (decZoomCnt >= 0) {
                            decZoomCnt = decZoomCnt + 1;
                            // A BigDecimal built from the float product carries float error, so
                            // both setScale calls round to two decimals. Example: tick 3 gives
                            // 0.2f*3, slightly above 0.6, which rounds to 0.60, so ZOOM_LEVEL_3
                            // minus 0.60 is sent. Once the result drops below ZOOM_LEVEL_1, the
                            // counter becomes -1 and one stop message is sent.
                            BigDecimal biMax = new BigDecimal(C.ZOOM_LEVEL_3);
                            BigDecimal biZoom = new BigDecimal(0.2f * decZoomCnt);
                            biZoom = biZoom.setScale(2, RoundingMode.HALF_UP);
                            biZoom = biMax.subtract(biZoom, MathContext.DECIMAL32);  
                            biZoom = biZoom.setScale(2, RoundingMode.HALF_UP);
                            if (handler != null && biZoom.floatValue() >= C.ZOOM_LEVEL_1) {
                                Message msg = Message.obtain(handler);
                                msg.what = MSG_DECZOOM_START;
                                msg.obj = biZoom.floatValue();
                                // The first pointer of the double-tap event is the base point for
                                // every step of the animation.
                                msg.arg1 = (int) e.getX(0);
                                msg.arg2 = (int) e.getY(0);
                                handler.sendMessage(msg);
                            } else if (decZoomCnt > 0) {
                                decZoomCnt = -1;
                                handler.sendEmptyMessage(MSG_DECZOOM_STOP);
                            }
                        }
                    }
                }, 0, 10);
            } else {
                incZoomCnt = 0;
                timerIncZoom = new Timer();
                timerIncZoom.scheduleAtFixedRate(new TimerTask() {

                    @Override
                    public void run() {
                            if (incZoomCnt >= 0) {
                            incZoomCnt = incZoomCnt + 1;
                            BigDecimal biMin = new BigDecimal(C.ZOOM_LEVEL_1);
                            // Same rounding as the decrease path, added to ZOOM_LEVEL_1; once a
                            // step would exceed ZOOM_LEVEL_3, the counter becomes -1 and the timer
                            // is stopped through the handler.
                            BigDecimal biZoom = new BigDecimal(0.2f * incZoomCnt);
                            biZoom = biZoom.setScale(2, RoundingMode.HALF_UP);
                            biZoom = biMin.add(biZoom, MathContext.DECIMAL32);  
                            biZoom = biZoom.setScale(2, RoundingMode.HALF_UP);
                            if (handler != null && biZoom.floatValue() <= C.ZOOM_LEVEL_3) {
                                Message msg = Message.obtain(handler);
                                msg.what = MSG_INCZOOM_START;
                                msg.obj = biZoom.floatValue();
                                msg.arg1 = (int) e.getX(0);
                                msg.arg2 = (int) e.getY(0);
                                handler.sendMessage(msg);
                            } else if (incZoomCnt > 0) {
                                incZoomCnt = -1;
                                handler.sendEmptyMessage(MSG_INCZOOM_STOP);
                            }
                        }
                    }
                }, 0, 10);
            }
            return true;
        }

        @Override
        public boolean onDoubleTapEvent(final MotionEvent e) {
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Uses the stored last position instead of distanceX/Y, so resetting it after a pinch
            // also resets the base of the next drag; scrollBy reaches the clamped scrollTo.
            scrollBy((int) (lastX - e2.getX()), (int) (lastY - e2.getY()));
            setLastPosition(e2);
            return true;
        }
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Only stores the velocities; onFinished acts on them when the UP event finishes
            // processing.
            this.velocityX = velocityX;
            this.velocityY = velocityY;
            return true;
        }
    }
}
