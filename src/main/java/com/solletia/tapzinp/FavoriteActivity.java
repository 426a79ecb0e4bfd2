/*
 * Shows the signed-in user's favorite magazines in a grid, with sorting, multi-select delete and
 * cover image loading. onCreate builds two handlers, then onActive either prompts for login or
 * posts SEND_REQUEST_DATA to SendMassgeHandler, which runs requestData and, when no fresh list is
 * held, requestTOS1303. Server replies, decoded covers and finished downloads all come back to the
 * handler built in initHandler. A 1303 reply refills the static TOSData favorite list, sorts it
 * and binds it to the adapter, while 1302 replies follow deletes. Static UiHelper.bFavoriteRefresh
 * and TOSData.sortType, held outside this class, decide whether the list is fetched again and how
 * it is ordered.
 */
package com.solletia.tapzinp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.analytics.tracking.android.EasyTracker;
import com.solletia.common.BaseActivity;
import com.solletia.common.UiHelper;
import com.solletia.constants.C;
import com.solletia.constants.Log;
import com.solletia.data.FavoriteInfo;
import com.solletia.data.ImageCoverInfo;
import com.solletia.data.ImageTaskInfo;
import com.solletia.data.JSONBean;
import com.solletia.data.TOSData;
import com.solletia.menu.LoginIntroActivity;
import com.solletia.utils.FileUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen state lives in the fields below; the lists themselves live in TOSData and the adapter.
 */
public class FavoriteActivity extends BaseActivity {
    private final static String TAG = "FavoriteFragment";
    /**
     * Queues internal commands (SEND_REQUEST_1303, SEND_REQUEST_DATA) so the request work runs
     * later on the looper, not inside the caller.
     */
    private SendMassgeHandler mMainHandler = null;
    /**
     * Callback for every web request, image task and download started here; built in initHandler
     * before any request can be posted.
     */
    private Handler handler;
    /**
     * Serves two roles: on mMainHandler it starts a 1303 request, while on handler a message with
     * this code carries a decoded cover.
     */
    private final static int SEND_REQUEST_1303 = 10;
    private final static int SEND_REQUEST_DATA = 20;

    /**
     * Built once on the first delete and reused; its title and message are set again before each
     * show.
     */
    private AlertDialog dlgDelete = null;

    /**
     * MGZIDs collected from the last confirmed delete; onRefresh compares its size with the shown
     * list to tell whether everything was deleted.
     */
    private ArrayList<String> arrDelete = new ArrayList<String>();
    /**
     * Id of the final 1302 request in a delete batch; only the reply carrying this M_ID reloads
     * the list and hides the spinner.
     */
    private String sLastDeleteId = "";

    /**
     * Toggled by btnEdit through setEditMode; while true the delete and check-all controls show
     * and the sort button is hidden.
     */
    public boolean bEditMode = false;

    private LinearLayout layoutEmpty;
    private LinearLayout layoutFavorite;
    private LinearLayout layoutSetting;
    private LinearLayout layoutSort;

    private Button btnSort;
    private Button btnSortPublish;
    private Button btnSortTitle;
    private Button btnEdit;
    public Button btnDelete;

    public ToggleButton btnCheckAll;
    public TextView txtCheckAll;
    private SlidingDrawer drawerSorts;

    /**
     * Label shown on btnSort; always set together with TOSData.sortType, SORT_PUB with "PUB" and
     * SORT_TIT with "TIT".
     */
    private String sSortInfo = "";

    /**
     * Tracks whether the sort drawer is open, so btnSort can toggle it.
     */
    private boolean bVisibleSortList = false;
    private boolean bRefresh = false;

    public Favorite_Adapter adapter;
    private GridView list;
    private int iColNum = 1;
    /**
     * Set once the login dialog has been shown; later logged-out activations only show the empty
     * layout instead of prompting again.
     */
    private boolean bVisibleAlarm = false;
    private DrawerLayout drawerLayout;

    public boolean bActive = false;
    /**
     * Fade played on the sort drawer before it is closed.
     */
    private Animation aniClose;
    /**
     * MainActivity used for the spinner, network banner, downloads, image queue and login retries;
     * many branches below check it for null first.
     */
    private MainActivity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerLayout.setDrawerListener(new ActionDrawerListener(this));

        // set a custom shadow that overlays the main content when the drawer opens
        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

        actionBarHelper = createActionBarHelper();
        actionBarHelper.init();

        setTitle(getResources().getString(R.string.MENU_CATEGORY));
        setActionBar(getResources().getString(R.string.MENU_CATEGORY));
        activity = activity;
        // handler must exist before anything is requested; mMainHandler messages are only queued
        // here, so requestData and requestTOS1303 run after onCreate, including onCreateView, has
        // returned.
        initHandler();
        mMainHandler = new SendMassgeHandler();
        onActive();
        onCreateView();
    }

    /**
     * Builds the single reply handler. It dispatches on msg.what: C.RET_CMD is a server reply
     * (arg1 == 1 for a failed status, anything else for success), SEND_REQUEST_1303 is a decoded
     * cover, and C.RET_DOWNLOAD is a finished file download.
     */
    private void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Messages are dropped once MainActivity reports bDestroy; with no activity they
                // are still processed.
                if (activity == null || (activity != null && activity.bDestroy == false)) {
                    if (msg.what == C.RET_CMD) {
                        JSONBean bean = (JSONBean) msg.obj;
                        if (bean != null) {
                            // Failure path: the xStatus value picks the banner text, or a
                            // re-login.
                            if (msg.arg1 == 1) {
                                UiHelper.checkEmpty(bean.xMsg);

                                if (activity != null) {
                                    activity.hideSpinner();
                                }

                                // Statuses 500, 900, 901 and ERROR all show the server-disconnect
                                // message and set bServerError; TIMEOUT gets its own message
                                // below.
                                if (bean.xStatus.equals("500") || bean.xStatus.equals("900") || bean.xStatus.equals("901") || bean.xStatus.equals("ERROR")) {
                                    if (activity != null) {
                                        activity.bServerError = true;
                                    }
                                    String sMsg = getResources().getString(R.string.MSG_NETWORK_SERVER_DISCONN);
                                    if (activity != null) {
                                        activity.setNetworkMsg(true, sMsg);
                                    }
                                }
                                else if (bean.xStatus.equals("TIMEOUT")) {
                                    if (activity != null) {
                                        activity.bServerError = true;
                                    }
                                    String sMsg = getResources().getString(R.string.MSG_NETWORK_TIMEOUT);
                                    if (activity != null) {
                                        activity.setNetworkMsg(true, sMsg);
                                    }
                                } else if (bean.xStatus.equals("204") && !UiHelper.isEmpty(UiHelper.sEmail) && !UiHelper.isEmpty(UiHelper.sPasswd)) {
                                    // On 204 with a stored email and password, logs in again (TOS
                                    // 0201) and passes the failed bean along, so the 0201 success
                                    // branch can replay it through retryTOS.
                                    activity.requestTOS0201(handler, UiHelper.sEmail, UiHelper.sPasswd, bean.xTos, bean);
                                }
                            }
                            else {
                                // Success path: clears the error flag and hides the network banner
                                // before handling the reply by its TOS code.
                                if (activity != null) {
                                    activity.bServerError = false;
                                }
                                activity.setNetworkMsg(false, "");
                                if (bean.xTos.equals("1303")) {
                                    // A full favorite list: rebuild and sort it, start loading
                                    // covers, then switch between the empty layout and the grid.
                                    receiveTOS1303(bean);
                                    loadingImage();
                                    checkLogin();
                                } else if (bean.xTos.equals("1302")) {
                                    receiveTOS1302(bean);
                                } else if (bean.xTos.equals("1301") || bean.xTos.equals("1302")) {
                                    // For 1301 the magazine id and alarm flag are read from the
                                    // request's own parameters in hashIn, not from the reply;
                                    // PUSH_YN "Y" (any case) shows the registered toast, any other
                                    // value the unregistered one.
                                    String sMgzId = bean.hashIn.get("M_ID");
                                    String sPushYN = bean.hashIn.get("PUSH_YN");
                                    TOSData.setFavoriteAlarm(sMgzId, sPushYN);
                                    if (sPushYN.equalsIgnoreCase("Y")) {
                                        ((TapzinApps) activity.getApplication()).displayToast(activity, getResources().getString(R.string.MSG_ALARM_REG), true);
                                    } else {
                                        ((TapzinApps) activity.getApplication()).displayToast(activity, getResources().getString(R.string.MSG_ALARM_UNREG), true);
                                    }
                                } else if (bean.xTos.equals("0201")) {
                                    // Login succeeded; a pending request is replayed only when
                                    // both a retry TOS name and its bean were stored.
                                    UiHelper.isLogin = true;

                                    if (UiHelper.isEmpty(activity.retryTOS) == false && activity.retryBean != null) {
                                        activity.retryTOS(handler);
                                    }
                                }
                                if (activity != null) {
                                    // Clears the pending retry after every successful reply,
                                    // including right after the 0201 replay above.
                                    activity.setRetryTOS("", null);
                                }
                            }
                        }
                    } else if (msg.what == SEND_REQUEST_1303) {
                        // A decoded cover is cached in adapter.hashBg under its cover path, the
                        // same key loadingImage builds, and the grid is redrawn.
                        ImageCoverInfo retObj = (ImageCoverInfo) msg.obj;
                        BitmapDrawable drawable = retObj.drawable;
                        boolean bDataSet = false;
                        if (drawable != null) {
                            if (adapter != null && adapter.hashBg != null) {
                                adapter.hashBg.put(retObj.sCoverPath, drawable);
                                adapter.notifyDataSetChanged();
                                bDataSet = true;
                            }

                            // nobody took the cover, so free its bitmap
                            if (bDataSet == false) {
                                Bitmap bmp = drawable.getBitmap();
                                if (bmp != null && bmp.isRecycled() == false) {
                                    bmp.recycle();
                                }
                            }
                        }
                    } else if (msg.what == C.RET_DOWNLOAD) {
                        // On success obj is the book id. The first favorite with that BOOKID gets
                        // a crop task for its now-local cover; the path is built as in
                        // loadingImage so the cached cover lands under the key the adapter looks
                        // up.
                        if (msg.arg1 == C.DOWNLOAD_SUCCESS) {
                            String sRet = (String) msg.obj;
                            if (sRet != null) {
                                String sBookId = sRet;
                                int iCnt = 0;

                                if (TOSData.arrFavorite != null) {
                                    iCnt = TOSData.arrFavorite.size();
                                }
                                for (int i = 0; i < iCnt; i++) {
                                    FavoriteInfo info = TOSData.arrFavorite.get(i);
                                    if (info.BOOKID.equals(sBookId)) {
                                        String sPath = FileUtil.getBookPath(info.MGZID, info.BOOKID);
                                        String sFile = FileUtil.getFileNameFromURL(info.SPATH);
                                        String sCoverPath = sPath + sFile;
                                        String sTaskName = "Main";
                                        ImageTaskInfo task = new ImageTaskInfo(sCoverPath, handler, sTaskName, ImageTaskInfo.TYPE_CROP_COVER, 0);
                                        UiHelper.addLoadingImage(activity, handler, sTaskName, task);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        };
    }

    /**
     * Replaces TOSData's favorites with the LT array of the reply and sorts them. Setting
     * bFavoriteRefresh marks the held list as fresh, so the next requestData shows it instead of
     * fetching again. A reply with no LT array yields an empty list.
     */
    private void receiveTOS1303(final JSONBean bean) {
        UiHelper.bFavoriteRefresh = true;
        JSONObject obj = UiHelper.getJSONObject(bean.jsonResult);

        String sCurrPage = UiHelper.getJSONString(obj, "CP");
        String sCntPage = UiHelper.getJSONString(obj, "TP");

        JSONArray arrLT = UiHelper.getJSONArray(obj, "LT");

        int iCnt = 0;
        if (arrLT != null) {
            iCnt = arrLT.length();
        }

        // Cleared first so each 1303 reply replaces the list rather than appending to it.
        TOSData.clearFavorite();
        for (int i = 0; i < iCnt; i++) {
            JSONObject objMgz = UiHelper.getJSONObject(arrLT, i);
            TOSData.addFavorite(objMgz);
        }

        sortList();
    }

    /**
     * Each deleted magazine sends its own 1302; replies for earlier ids are ignored, and only the
     * one whose request M_ID equals sLastDeleteId reloads the list and hides the spinner shown by
     * the delete button.
     */
    private void receiveTOS1302(final JSONBean bean) {
        String sMgzId = bean.hashIn.get("M_ID");

        if (sLastDeleteId.equals(sMgzId)) {
            loadList();
            activity.hideSpinner();
        }
    }

    /**
     * Updates the button label, sorts the TOSData favorites by sortType ("PUB" or "TIT") and
     * rebinds the grid.
     */
    private void sortList() {
        btnSort.setText(sSortInfo);
        TOSData.sortFavorite(TOSData.sortType);

        loadList();
    }

    private void loadList() {
        // The adapter holds the TOSData list itself, not a copy, so later changes to either show
        // in both; setting the adapter again rebuilds the grid.
        adapter.arrMagazine = TOSData.arrFavorite;
        list.setAdapter(adapter);
        loadingImage();
    }

    /**
     * For each favorite the cover path is the book folder plus the file name taken from the SPATH
     * URL. Covers the adapter is already loading are skipped; a cover on disk is queued as a crop
     * task named "Main", any other is downloaded and comes back later as C.RET_DOWNLOAD. Nothing
     * runs until both adapter and grid exist.
     */
    private void loadingImage() {
        if (adapter != null && list != null) {
            if (TOSData.arrFavorite != null && TOSData.arrFavorite.size() > 0) {
                for (FavoriteInfo info : TOSData.arrFavorite) {
                    String sPath = FileUtil.getBookPath(info.MGZID, info.BOOKID);
                    String sFile = FileUtil.getFileNameFromURL(info.SPATH);
                    String sCoverPath = sPath + sFile;

                    if (adapter != null) {
                        boolean bLoading = adapter.isLoadingImage(sCoverPath);
                        if (bLoading) {
                            continue;
                        }
                    }

                    boolean bExist = FileUtil.exist(sCoverPath);

                    if (bExist) {
                        String sName = "Main";
                        ImageTaskInfo task = new ImageTaskInfo(sCoverPath, handler, sName, ImageTaskInfo.TYPE_CROP_COVER, 0);
                        UiHelper.addLoadingImage(activity, handler, sName, task);
                    } else {
                        activity.downloadFile(handler, info.SPATH, info.MGZID, info.BOOKID, 0);
                    }
                }
            }
            // Runs even for an empty list, so the grid drops items that were cleared.
            adapter.notifyDataSetChanged();
            list.invalidateViews();
        }
    }

    /**
     * Reads the login flag from the app's email preferences. The empty layout shows when logged
     * out or when no favorites are held, otherwise the grid and toolbar show. Returns only the
     * login flag, so it is true for a logged-in user with no favorites.
     */
    public boolean checkLogin() {
        boolean bLogin = ((TapzinApps) activity.getApplication()).getEmailPreferences();

        if (bLogin == false || TOSData.arrFavorite == null || TOSData.arrFavorite.size() == 0) {
            if (layoutEmpty.getVisibility() == View.GONE) {
                layoutEmpty.setVisibility(View.VISIBLE);
            }
            list.setVisibility(View.GONE);
            layoutSetting.setVisibility(View.GONE);
        } else {
            if (layoutEmpty.getVisibility() == View.VISIBLE) {
                layoutEmpty.setVisibility(View.GONE);
            }
            list.setVisibility(View.VISIBLE);
            layoutSetting.setVisibility(View.VISIBLE);
        }
        return bLogin;
    }

    /**
     * Fetches the favorites in one request with CP 1 and RC 30000; the reply arrives on handler as
     * C.RET_CMD with xTos 1303.
     */
    private void requestTOS1303() {
        Log.e(TAG, ">>>>requestTOS1303");
        // With a list already held the flag is set true before the request goes out.
        if (TOSData.arrFavorite != null && TOSData.arrFavorite.size() > 0) {
            UiHelper.bFavoriteRefresh = true;
        }
        String sXHead = UiHelper.getXHeader(activity);
        JSONBean bean = new JSONBean(sXHead, "2.0", "1303", "FavoriteFragment");
        bean.addParam("CP", "1");
        bean.addParam("RC", "30000");
        UiHelper.getJSONWebService().request(bean, handler);
    }


    /**
     * Runs only when logged in and the adapter exists. A false bFavoriteRefresh posts a 1303
     * fetch; a true one shows the held list and resets the sort label and type to publish order.
     * onRefresh sets the flag false and receiveTOS1303 sets it true, so a list is fetched once
     * after each refresh and then reused.
     */
    private void requestData() {
        Log.d(TAG, "requestData bFavoriteRefresh:" + UiHelper.bFavoriteRefresh);
        // checkLogin also updates layout visibility, so this log line changes the screen as well.
        Log.d(TAG, "requestData checkLogin:" + checkLogin());
        if (checkLogin()) {
            if (adapter != null) {
                if (UiHelper.bFavoriteRefresh == false) {
                    mMainHandler.sendEmptyMessage(SEND_REQUEST_1303);
                }

                if (UiHelper.bFavoriteRefresh == true) {
                    loadList();
                    sSortInfo = getResources().getString(R.string.SORT_PUB);
                    TOSData.sortType = "PUB";
                }
            }
        }
    }

    /**
     * Marks the screen active and closes MainActivity's search view, logging and swallowing any
     * exception. Logged out, it prompts for login the first time and later only shows the empty
     * layout; logged in, it posts SEND_REQUEST_DATA. Analytics are sent in every case.
     */
    public void onActive() {
        Log.d(TAG, "=== onActive call");

        bActive = true;
        if (bRefresh) {
            bRefresh = false;
        }
        try {
            activity.closeSearchView();
        } catch (NullPointerException e) {
            Log.e(TAG, "NullPointerException: " + e.getLocalizedMessage());
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getLocalizedMessage());
        }

        if (!checkLogin()) {
            if (bVisibleAlarm) {
                if (layoutEmpty.getVisibility() == View.GONE) {
                    layoutEmpty.setVisibility(View.VISIBLE);
                }
            } else {
                AlertDialog.Builder alert = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT);
                alert.setTitle(getResources().getString(R.string.LABEL_FAVORIATE));
                alert.setMessage(getResources().getString(R.string.MSG_FAVORITE_ERR_USER));
                alert.setPositiveButton(getResources().getString(R.string.LABEL_LOGIN_OK), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The positive button opens the login intro screen; the negative one only
                        // dismisses.
                        Intent intent = new Intent(activity, LoginIntroActivity.class);
                        startActivity(intent);
                    }
                });
                alert.setNegativeButton(getResources().getString(R.string.LABEL_DLG_CANCEL), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                // Set before show so no later activation opens a second prompt.
                bVisibleAlarm = true;
                alert.show();
            }
        } else {
            mMainHandler.sendEmptyMessage(SEND_REQUEST_DATA);
        }
        trackThis();
    }

    /**
     * Reports a screen view to Google Analytics only when UiHelper.tracker is set; every exception
     * is ignored, so tracking failures never reach the screen.
     */
    private void trackThis() {
        try {
            if (UiHelper.tracker != null) {
                String sName = getResources().getString(R.string.GOOGLE_ANALYTICS_TAPZIN_BOOKMARK);
                EasyTracker.getInstance().activityStart(activity);
                UiHelper.tracker.sendView(sName);
            }
        } catch (NullPointerException e) {
        } catch (Exception e) {
        }
    }

    /**
     * Binds the views and their listeners and starts in publish-date sort order; the list data
     * arrives later through loadList.
     */
    public void onCreateView() {
        sSortInfo = getResources().getString(R.string.SORT_PUB);
        TOSData.sortType = "PUB";

        aniClose = AnimationUtils.loadAnimation(activity, R.anim.alpha2);
        layoutSetting = (LinearLayout) findViewById(R.id.layoutSetting);

        btnSort = (Button) findViewById(R.id.btnSort);
        btnSort.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setVisibleSortList(!bVisibleSortList);
            }
        });

        drawerSorts = (SlidingDrawer) findViewById(R.id.drawerSorts);

        layoutSort = (LinearLayout) findViewById(R.id.layoutSort);

        btnSortPublish = (Button) findViewById(R.id.btnSortPublish);
        btnSortPublish.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setVisibleSortList(false);
                sSortInfo = getResources().getString(R.string.SORT_PUB);
                TOSData.sortType = "PUB";
                sortList();
            }
        });

        btnSortTitle = (Button) findViewById(R.id.btnSortTitle);
        btnSortTitle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setVisibleSortList(false);
                sSortInfo = getResources().getString(R.string.SORT_TIT);
                TOSData.sortType = "TIT";
                sortList();
            }
        });

        layoutEmpty = (LinearLayout) findViewById(R.id.empty_layout);

        list = (GridView) findViewById(R.id.listMagazine);
        // The adapter is bound here and again in loadList each time data arrives.
        list.setAdapter(adapter);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });

        // MainActivity's orientation picks the column count: 2 in landscape, 1 in portrait.
        iColNum = getColumnCnt(activity.orientation);

        list.setNumColumns(iColNum);

        btnDelete = (Button) findViewById(R.id.btnDelete);
        btnDelete.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                // Does nothing while the adapter has no check states; with none checked it shows a
                // toast, otherwise it asks for confirmation.
                if (adapter != null && adapter.arrCheck != null && adapter.arrCheck.size() != 0) {
                    final boolean bCheck = adapter.isEmptyCheck();
                    if (bCheck) {
                        String sMsg = getResources().getString(R.string.MSG_DELETE_EMPTY);

                        ((TapzinApps) activity.getApplication()).displayToastNormalPosition(activity, sMsg, true);
                    } else {
                        if (dlgDelete == null) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT);
                            builder.setPositiveButton(getResources().getString(R.string.LABEL_DELETE), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // Walks the checks from last to first and collects the MGZIDs
                                    // of checked items; arrCheck indexes match arrMagazine. With
                                    // positions 0 and 3 checked, arrDelete becomes [id at 3, id at
                                    // 0].
                                    int iCnt = adapter.arrCheck.size();
                                    arrDelete.clear();
                                    for (int i = iCnt - 1; i >= 0; i--) {
                                        Boolean bCheck = adapter.arrCheck.get(i);
                                        if (bCheck == Boolean.TRUE) {
                                            FavoriteInfo info = adapter.arrMagazine.get(i);
                                            arrDelete.add(info.MGZID);
                                        }
                                    }

                                    // One 1302 request per id; the spinner shown here is hidden by
                                    // receiveTOS1302 when the reply for the last id in arrDelete
                                    // arrives.
                                    if (arrDelete != null && arrDelete.size() > 0) {
                                        activity.showSpinner(getResources().getString(R.string.MSG_WAITING));
                                        iCnt = arrDelete.size();
                                        for (int i = 0; i < iCnt; i++) {
                                            String sMgzId = arrDelete.get(i);
                                            requestTOS1302(sMgzId);
                                            if (i == (iCnt - 1)) {
                                                sLastDeleteId = sMgzId;
                                            }
                                        }
                                    }
                                    // Leaves edit mode and refreshes, which marks the list stale
                                    // and fetches it again.
                                    setEditMode(false);
                                    onRefresh();
                                }
                            });
                            builder.setNegativeButton(getResources().getString(R.string.LABEL_DLG_CANCEL), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            });
                            dlgDelete = builder.create();
                        }
                        dlgDelete.setTitle(getResources().getString(R.string.LABEL_DELETE));
                        dlgDelete.setMessage(getResources().getString(R.string.MSG_DELETE_MAGAZINES));
                        dlgDelete.show();
                    }
                }
            }
        });

        // Hidden until edit mode is entered.
        btnDelete.setVisibility(View.GONE);

        btnCheckAll = (ToggleButton) findViewById(R.id.btnCheckAll);
        // Sets every item's check to the toggle's new state.
        btnCheckAll.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                if (adapter != null) {
                    adapter.checkAll(btnCheckAll.isChecked());
                    adapter.notifyDataSetChanged();
                }
            }
        });

        txtCheckAll = (TextView) findViewById(R.id.txtCheckAll);
        btnEdit = (Button) findViewById(R.id.btnEdit);
        btnEdit.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                // Edit mode is refused with a toast when there are no items; otherwise select-all
                // is unchecked and the mode flips.
                if (adapter == null || adapter.arrMagazine == null || adapter.arrMagazine.size() == 0) {
                    String sMsg = getResources().getString(R.string.MSG_EDIT_EMPTY);
                    ((TapzinApps) activity.getApplication()).displayToastNormalPosition(activity, sMsg, true);
                } else {
                    setSelectAll(false);
                    setEditMode((bEditMode) ? false : true);
                }
            }
        });
    }

    /**
     * Opening animates the drawer open. Closing plays aniClose and calls close after a 500 ms
     * delay, letting the fade run on the still-open drawer.
     */
    public void setVisibleSortList(boolean bShow) {
        bVisibleSortList = bShow;

        if (bShow) {
            drawerSorts.animateOpen();
        } else {
            drawerSorts.startAnimation(aniClose);
            drawerSorts.postDelayed(new Runnable() {
                public void run() {
                    drawerSorts.close();
                }
            }, 500);
        }
    }

    /**
     * Returns 1 only for portrait; landscape and any other value, such as an undefined
     * orientation, give 2.
     */
    public int getColumnCnt(int orientation) {
        int iRetNum = 2;

        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            iRetNum = 2;
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            iRetNum = 1;
        }
        return iRetNum;
    }

    /**
     * Only clears the toggle; passing true leaves it unchanged.
     */
    public void setSelectAll(boolean mFlag) {
        if (!mFlag) {
            btnCheckAll.setChecked(false);
        }
    }

    /**
     * Passes the flag to the adapter and redraws, then swaps the toolbar: delete and check-all in
     * edit mode, sort outside it. Entering edit mode also closes the sort drawer.
     */
    public void setEditMode(Boolean bEdit) {
        bEditMode = bEdit;
        adapter.setEditMode(bEditMode);
        adapter.notifyDataSetChanged();
        if (bEditMode) {
            btnDelete.setVisibility(View.VISIBLE);
            btnCheckAll.setVisibility(View.VISIBLE);
            txtCheckAll.setVisibility(View.VISIBLE);
            btnSort.setVisibility(View.GONE);
            btnEdit.setText(getResources().getString(R.string.LABEL_EDIT_CANCEL));
            setVisibleSortList(false);
        } else {
            btnDelete.setVisibility(View.GONE);
            btnCheckAll.setVisibility(View.GONE);
            txtCheckAll.setVisibility(View.GONE);
            btnSort.setVisibility(View.VISIBLE);
            btnEdit.setText(getResources().getString(R.string.LABEL_EDIT));
        }
    }


    /**
     * Marks the held list stale and posts SEND_REQUEST_DATA, which runs after this method returns
     * and fetches 1303 again. If every shown item was just deleted, the shown list is cleared at
     * once so the grid empties before the reply; because the adapter shares TOSData's list, this
     * also empties TOSData. With 3 items all deleted, 3 == 3 clears it.
     */
    public void onRefresh() {
        Log.e(TAG, "+++=  onRefresh..................");

        if (checkLogin()) {
            UiHelper.bFavoriteRefresh = false;
            if (adapter != null) {
                mMainHandler.sendEmptyMessage(SEND_REQUEST_DATA);

                Log.e(TAG, "+++ arrMagazine size : " + adapter.arrMagazine.size());
                Log.e(TAG, "+++ arrMagazine delete size : " + arrDelete.size());
                if (adapter.arrMagazine.size() == arrDelete.size() && adapter.arrMagazine != null) {
                    adapter.arrMagazine.clear();
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Removes one favorite by M_ID; the reply is handled by receiveTOS1302, which reads M_ID back
     * from the request parameters.
     */
    private void requestTOS1302(String sMgzId) {
        String sXHead = UiHelper.getXHeader(activity);
        JSONBean bean = new JSONBean(sXHead, "2.0", "1302", "FavoriteFragment");
        bean.addParam("M_ID", sMgzId);
        UiHelper.getJSONWebService().request(bean, handler);
    }

    /**
     * Turns the queued command codes into requestTOS1303 or requestData calls on the looper; other
     * codes are ignored.
     */
    class SendMassgeHandler extends Handler {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SEND_REQUEST_1303:
                    requestTOS1303();
                    break;
                case SEND_REQUEST_DATA:
                    requestData();
                    break;
            }
        }

    }
}
