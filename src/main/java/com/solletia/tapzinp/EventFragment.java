/*
 * Shows a list of event banners fetched from the server and opens an event's result screen or
 * link. onActive calls requestData, which either sends request "1401" with the event type or, when
 * the list is already loaded, binds it at once. The single Handler receives the server reply, the
 * finished banner downloads and the decoded banner images. A reply fills arrEvent, which the
 * adapter shares; loadList then binds it and starts the banner images. Decoded bitmaps are cached
 * in the adapter's hashBg and recycled on refresh and destroy.
 */
package com.solletia.tapzinp;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.analytics.tracking.android.EasyTracker;
import com.solletia.common.BaseFragment;
import com.solletia.common.UiHelper;
import com.solletia.constants.C;
import com.solletia.constants.Log;
import com.solletia.data.EventInfo;
import com.solletia.data.ImageCoverInfo;
import com.solletia.data.ImageTaskInfo;
import com.solletia.data.JSONBean;
import com.solletia.data.ParcelableEventInfo;
import com.solletia.menu.TapzinNoticeActivity;
import com.solletia.smartobject.SmartUrl;
import com.solletia.utils.FileUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventFragment extends BaseFragment {
	private static final String TAG = "EventFragment";

	/**
	 * Set in onCreate by casting the host, so the fragment must be hosted by MainActivity or
	 * onCreate throws ClassCastException.
	 */
	private MainActivity   activity;
	private LinearLayout   layoutEvent;
	private Handler	 	   handler;
	
	/**
	 * The same list object is handed to the adapter in onCreateView and again in loadList, so
	 * adding to it or clearing it changes what the list shows once notifyDataSetChanged runs.
	 */
	private ArrayList<EventInfo> arrEvent    	   = new ArrayList<EventInfo>();
	private ListView	   list;
	private Event_Adapter adapter;

	private LinearLayout  emptyLayout;
	private ImageView Empty_imageview;
	

	/**
	 * True once a 1401 reply has been parsed or the list already holds items; while it is true,
	 * requestData only rebinds the list and sends no request. onRefresh resets it to force a new
	 * request.
	 */
	private boolean bStepTOS1401 		= false; 
	  
	private boolean bRefresh			= false;
	
	private int 	orientation;
	
	/**
	 * Replaced in onCreate from the "E_TYPE" argument; it is sent as the request parameter and
	 * picks the analytics name in trackThis.
	 */
	private String  sEventType = "A";
	
	/**
	 * Filled in requestData; iBannerW and iBannerH are passed to the result screen in
	 * showEventResult.
	 */
	public int iDeviceWidth  = 0;
	public int iDeviceHeight = 0;
	public int iScreenWidth  = 0;
	public int iScreenHeight = 0;
	public int iBannerH = 0;
	public int iBannerW = 0;

	/** Fragment의 인스턴스를 생성한다. */
	static EventFragment newInstance(int num) {
		// The argument is not used and no arguments bundle is set, so onCreate keeps the "A" event
		// type unless the caller supplies arguments.
		EventFragment f = new EventFragment();
		return f;
	}

	/** Fragment가 최초 생성되었을때 불린다. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//init
		sEventType = (getArguments() != null) ? getArguments().getString("E_TYPE") : "A";
		Log.e(TAG, "onCreate] sEventType=" + sEventType);

		activity   = (MainActivity) getActivity();

		// The handler must exist before requestData runs, because requestTOS1401, loadingImage and
		// the download call all pass it along for their replies.
		initHandler();
	}

	/**
	 * Fragment으로 부터 화면을 만들기 위해서 호출 된다. inflater를 통해서 view를 객체화 하고
	 * container를 통해서 view의 parents인 xml을 만들수 있다. Attach나 bundle은 inflate의
	 * 속성을 결정하기 위해서 사용된다.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		//make event list
		layoutEvent = (LinearLayout) inflater.inflate(R.layout.event,
				container, false);
		
		View v = layoutEvent;
		
		Empty_imageview=(ImageView) v.findViewById(R.id.empty_imageview);
		// Service code "439" selects a different empty-state picture; every other code uses the
		// default one.
		if(getResources().getString(R.string.SERVICE_CODE_HOME).equals("439")){
			Empty_imageview.setImageResource(R.drawable.cn_image_event_pad);
		}else{
			Empty_imageview.setImageResource(R.drawable.image_event);
		}
		
		//List View
        adapter    = new Event_Adapter(this, activity, R.layout.event_list_item, arrEvent);
        emptyLayout= (LinearLayout) v.findViewById(R.id.empty_layout);
		list 	   = (ListView) v.findViewById(R.id.listEvent);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
			}
		});
		return v;
	}

	/** Fragment의 생명주기 @see Activity.onConfigurationChanged() */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/** Fragment의 생명주기 @see Activity.onResume() */
	@Override
	public void onResume() {
		super.onResume();
	}
	 
	/** Activity Lifecycle onResume()후, 갱신을 위해 요청하기 위해 호출된다. */
	@Override
	public void onActive() {
		bActive = true;

		if(bRefresh) {
			bRefresh = false;
		}
    
		// Every activation sends an analytics view and then reloads or rebinds the list.
		trackThis();
		requestData();
	}
	 
	private void requestData(){
		int iGap10       = getResources().getDimensionPixelSize(R.dimen.m_gap10);
		
      	DisplayMetrics metrics = new DisplayMetrics();
      	activity.getWindow().getWindowManager().getDefaultDisplay().getMetrics(metrics);
      	// The shorter side is used, so the banner size does not depend on rotation; for example,
      	// 1080x1920 gives 1080, and with a 20 px gap iBannerW is 1080 - 40 = 1040.
      	iDeviceWidth  = Math.min(metrics.widthPixels, metrics.heightPixels);
      	iBannerW      = iDeviceWidth - iGap10 * 2;
      	iBannerH      = UiHelper.getBannerHeight(iDeviceWidth);
      	
      	if(iScreenWidth > iScreenHeight) orientation = Configuration.ORIENTATION_LANDSCAPE;
      	
      	// These two checks run in order. When a request is sent the flag stays false, so loadList
      	// runs later from the handler. When the list already has items, requestTOS1401 sets the
      	// flag and the second check binds the list right away.
      	if(!bStepTOS1401) requestTOS1401();	  
		if(bStepTOS1401)  loadList();
	}  
	 
	//목록을 비우고 다시 요청한다.
	@Override
	public void onRefresh() {
		// Both the flag and the list must be reset, or requestTOS1401 would see the old items and
		// skip the request.
		bStepTOS1401 = false;
		arrEvent.clear();

		//Clear list
		clearMagazineDrawable(false);
        adapter.notifyDataSetChanged();
        
        requestData();//reloading
	}
	
	@Override
	public void onInactive() {
		bActive = false;
	}

	//Network상태가 변경되는 경우에 호출된다. 
	@Override
	public void onChangeStatusNetwork(boolean bConnected) {
		// Runs on any network change, connected or not; when the list is already loaded this only
		// rebinds it.
		requestData();
	}

	/** 백그라운드로 액티비티가 내려갈때 호출되며, 동시에 onInactive()이 호출된다. */
	@Override
	public void onPause() {
		super.onPause();
    
    	bRefresh = true;
		if(bActive)  onInactive();
	}

	/** Fragment의 생명주기 @see Activity.onStart() */
	@Override
	public void onStart() {
		super.onStart();
	}

	/** Fragment가 종료될때 리소스를 해제한다. */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the views and the data and sets the adapter's image map to null, so image results
		// that arrive later are dropped by the handler's null check.
		exitActivity();
	}

	// =======================================================================================
	private void initHandler() {
	     handler = new Handler() {
         @Override
         public void handleMessage(Message msg) {
        	 // Once the host activity is destroyed, every message is ignored.
        	 if(activity != null && activity.bDestroy) return;
        	 
        	 if(msg.what == C.RET_CMD) {
        		JSONBean bean = (JSONBean)msg.obj;
      			if(bean == null)  return;
      			
      			// An arg1 of 1 marks a failed call. Statuses 500, 900, 901 and ERROR show the
      			// disconnect message and TIMEOUT shows the timeout message; any other failure only
      			// hides the spinner.
      			if(msg.arg1 == 1) {//통신 에러 
            		UiHelper.checkEmpty(bean.xMsg);
            		Log.e(TAG, "----ERROR] CMD=" + bean.xTos + "/ CODE=" + bean.xStatus);
    				activity.hideSpinner();
    				
    				if(bean.xStatus.equals("500") || bean.xStatus.equals("900") || bean.xStatus.equals("901") || bean.xStatus.equals("ERROR")) {
    					if(activity != null) activity.bServerError = true;                 		
                		String sMsg = getResources().getString(R.string.MSG_NETWORK_SERVER_DISCONN);
                		if(activity != null) activity.setNetworkMsg(true, sMsg);
            		} else if(bean.xStatus.equals("TIMEOUT")) {
                		if(activity != null) activity.bServerError = true;                 	
                		String sMsg = getResources().getString(R.string.MSG_NETWORK_TIMEOUT);
                		if(activity != null) activity.setNetworkMsg(true, sMsg);
            		}
      			} else {
    	        	// A successful reply of any kind clears the server error flag and the network
    	        	// message.
    	        	if(activity != null) activity.bServerError = false;                 
    	        	activity.setNetworkMsg(false, "");
    	        	
            		// Only the event list reply is handled. It must be parsed before loadList,
            		// because loadList binds arrEvent and starts the image loads for it.
            		if(bean.xTos.equals("1401"))  {//이벤트 목록 응답 
          		  		receiveTOS1401(bean);
          		  		loadList();
            		}
      			}
        	 } else if(msg.what == C.RET_IMAGE_TASK) { //로컬에서 이미지 load된 다음.
 	    	  	ImageCoverInfo retObj = (ImageCoverInfo) msg.obj;
 	    	  	
 	    	  	// The decoded drawable is cached under its file path, and the adapter redraws so
 	    	  	// rows can pick it up.
 	    	  	BitmapDrawable drawable = retObj.drawable;
 	    	  	if(drawable != null && adapter != null && adapter.hashBg != null) {
 	    	  		adapter.hashBg.put(retObj.sCoverPath, drawable);
 	    	  		adapter.notifyDataSetChanged();
 	    	  	}
        	 } else if(msg.what == C.RET_DOWNLOAD) { //파일 다운로드 완료
             	// The downloaded file is matched to an event by comparing file names without
             	// regard to case: a banner URL ending in "a.jpg" matches a local path ending in
             	// "a.jpg". Only the first match queues a decode from the event folder.
             	if(msg.arg1 == C.DOWNLOAD_SUCCESS) {
         			String sLocalPath = (String)msg.obj;
         			if(sLocalPath == null) return;
         			
         			int iCnt = (arrEvent!=null) ? arrEvent.size() : 0;
         			for(int i=0;i<iCnt;i++) {
         				EventInfo info = arrEvent.get(i);
         				String sPath       = FileUtil.getEventPath();
         				String  sFileName  = FileUtil.getFileNameFromURL(info.BNR_URL);
         				String  sLocalName = FileUtil.getFileNameFromURL(sLocalPath);
         				if(sFileName.equalsIgnoreCase(sLocalName)) {
            	    	    String sCoverPath  = sPath + sLocalName;
            	    	    String sTaskName   = "Event";
                   	    	ImageTaskInfo task = new ImageTaskInfo(sCoverPath, handler, sTaskName, ImageTaskInfo.TYPE_BANNER,0);
             	    	    UiHelper.addLoadingImage(activity, handler, sTaskName, task);
         	        	    break;
         				}
         			}
             	}
        	 }
         }
	     };
	}
     
	 public void exitActivity() {
	  	if(layoutEvent != null) layoutEvent.removeAllViews();
		
		//free data
		if(arrEvent != null) arrEvent.clear();
		
		//free image
		clearMagazineDrawable(true);
	 }
	 
	 //요청화면의 응답을 모두 받은 다음, 리스트 화면 내용을 출력한다. 
	 private void loadList() {
		 // Setting the adapter again makes the ListView rebind its rows from the shared list.
		 adapter.arrEvent  = arrEvent;
		 list.setAdapter(adapter);
		 adapter.notifyDataSetChanged();
		 list.invalidate();
		 
		 loadingImage(); 
	 }
	 
	 //리스트화면 내의 이미지를 언로드 한다.
	 public void clearMagazineDrawable(boolean bDestory) {
		 // When bDestory is true the map is also set to null, after which the handler drops any
		 // decoded images instead of caching them.
		 if(adapter == null)  return;
		 HashMap<String, BitmapDrawable> hashBg = adapter.hashBg;
		 if(hashBg == null)  return;

		 //recycle
		 Iterator<String> iterator = hashBg.keySet().iterator();
         while (iterator.hasNext()) {
             String sCoverPath = iterator.next();
             if(sCoverPath == null) continue;
             
             BitmapDrawable drawable = null;
             drawable = hashBg.get(sCoverPath);
       	  	 if(drawable == null) continue;
       	  
       	  	 // A bitmap that is missing or already recycled is skipped. The others are recycled
       	  	 // and their drawable callback is cleared before the whole map is emptied.
       	  	 Bitmap bmpBg = drawable.getBitmap();
       	  	 if(bmpBg==null || bmpBg.isRecycled()) continue;
       	  	 bmpBg.recycle();
       	  	 drawable.setCallback(null);
         }
         hashBg.clear(); //메모리 해제 
         
         //free
         if(bDestory) {
        	 adapter.hashBg = null;
         }
	 }
	 
	 // =======================================================================================
	 /**
	  * 이벤트 목록을 요청한다. 
	  */
	 private void requestTOS1401() {
	     // An event list that already has items counts as loaded, so no network call is made.
	     if(arrEvent!=null && arrEvent.size()>0) bStepTOS1401 = true;
	     else {
	    	 String sXHead = UiHelper.getXHeader(activity);
	    	 
		     JSONBean bean = new JSONBean(sXHead, "2.0", "1401", "EventFragment");
		     bean.addParam("E_TYPE", sEventType);
		     // The reply arrives at the handler as a C.RET_CMD message.
		     UiHelper.getJSONWebService().request(bean, handler);
	     }
	 }

	 /**
	  * 이벤트 요청 응답안의 정보를 셋팅한다. 
	  */
	 private void receiveTOS1401(JSONBean bean) {
		 bStepTOS1401 = true;
		 
		 JSONObject obj = UiHelper.getJSONObject(bean.jsonResult);

		 //서버 설정정보 
		 UiHelper.getJSONString(obj, "CP");
		 UiHelper.getJSONString(obj, "TP");

		 //이벤트 목록
		 JSONArray arrLT = UiHelper.getJSONArray(obj, "LT");
		 int iCnt = (arrLT==null) ? 0 : arrLT.length();
		 
		 Log.d(TAG, "receiveTOS1401 iCnt:"+iCnt);
		 // When no events arrive, the empty layout is shown and the list is hidden. arrEvent is
		 // cleared only in the other branch, when at least one event arrives.
		 if(iCnt == 0) {
			 emptyLayout.setVisibility(View.VISIBLE);
			 list.setVisibility(View.GONE);
			 
		 }else {
			 emptyLayout.setVisibility(View.GONE);
			 list.setVisibility(View.VISIBLE);

		 // Clearing before filling keeps a repeated reply from adding the same events twice.
		 arrEvent.clear();

			for(int i=0;i<iCnt;i++) {
				JSONObject objMgz = UiHelper.getJSONObject(arrLT, i);
				addEvent(objMgz);
			}
		 }
	 }	 

	 /**
	  * 이벤트 하나에 대한 정보를 JSON으로부터 셋팅한다. 
	  * @param obj : 이벤트 요청 화면안의 JSON안의 이벤트의 정보 
	  */
	 public void addEvent(JSONObject obj) {
    	 String E_TYPE		= UiHelper.getJSONString(obj, "E_TYPE");
    	 String E_START		= UiHelper.getJSONString(obj, "E_START");
    	 String E_END		= UiHelper.getJSONString(obj, "E_END");
    	 String E_NOTICE	= UiHelper.getJSONString(obj, "E_NOTICE");
    	 String E_PRIZE		= UiHelper.getJSONString(obj, "E_PRIZE");
    	 String E_DESC		= UiHelper.getJSONString(obj, "E_DESC");
    	 String E_RESULT	= UiHelper.getJSONString(obj, "E_RESULT");
    	 String BNR_ID		= UiHelper.getJSONString(obj, "BNR_ID");
    	 String BNR_NAME	= UiHelper.getJSONString(obj, "BNR_NAME");
    	 String BNR_TYP		= UiHelper.getJSONString(obj, "BNR_TYP");
    	 String BNR_ORD		= UiHelper.getJSONString(obj, "BNR_ORD");
    	 String BNR_URL;
    	
    	 // High-resolution tablets take their banner from "BNR_URL_H"; all other devices use
    	 // "BNR_URL".
    	 if(UiHelper.bXHighTablet) {
    		 BNR_URL		= UiHelper.getJSONString(obj, "BNR_URL_H");
    	 } else {
    		 BNR_URL		= UiHelper.getJSONString(obj, "BNR_URL");
    	 }
    	 
    	 String BNR_W_URL	= UiHelper.getJSONString(obj, "BNR_W_URL");
    	 String BNR_W_TY	= UiHelper.getJSONString(obj, "BNR_W_TY");
    	 String BNR_B_URL	= UiHelper.getJSONString(obj, "BNR_B_URL");
    	 
    	 EventInfo info 	= new EventInfo(E_TYPE, E_START, E_END, E_NOTICE, E_PRIZE, E_DESC, E_RESULT,
    			 BNR_ID, BNR_NAME, BNR_TYP, BNR_ORD, BNR_URL, BNR_W_URL, BNR_W_TY, BNR_B_URL);
    	 // Events are appended in the order they appear in the reply.
    	 if(arrEvent != null) arrEvent.add(info);
	 }
	 
	//이벤트 배너 이미지가 로컬에 있으면 로드하고, 없으면 다운로드를 요청한다.
	 private void loadingImage() {
		 if(adapter == null) return;
		 if(list 	 == null) return; 
	  
		 if(arrEvent != null && arrEvent.size() > 0) {
			 int iCnt = arrEvent.size();
			 for(int i=0;i<iCnt;i++) {
				 EventInfo info = arrEvent.get(i);
				 
				 // The local copy lives in the event folder under the file name taken from the
				 // banner URL. If it exists, a decode task is queued. If not, a download is
				 // requested, and the RET_DOWNLOAD message later queues the decode.
				 String sPath   = FileUtil.getEventPath();
				 String sFile   = FileUtil.getFileNameFromURL(info.BNR_URL);
				 String sLocalPath = sPath + sFile;
				 
				 boolean bExist = FileUtil.exist(sLocalPath);
				 if(bExist) {
    	    	    String sName       = "Event";
          	    	ImageTaskInfo task = new ImageTaskInfo(sLocalPath, handler, sName, ImageTaskInfo.TYPE_BANNER,0);
    	    	    UiHelper.addLoadingImage(activity, handler, sName, task);
				 } else {
			    	activity.downloadFile(handler, info.BNR_URL, sPath, 0);
				 }
			 }
		 }
		 
		 adapter.notifyDataSetChanged();
	  	 list.invalidateViews();
	}
	 
	/**
	 * 리스트에서 선택된 이벤트의 당첨자 발표 액티비티를 실행한다. 
	 * @param pos : 리스트 중에서 선택된 이벤트 
	 */
	 public void showEventResult(int pos) {
		 // Positions past the end of the list are ignored.
		 if(arrEvent==null || pos>arrEvent.size()-1) return;

		 Intent intent =new Intent(activity, EventResultActivity.class);
		 intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		 
		 EventInfo info 			 = arrEvent.get(pos);
		 // The event is wrapped in a parcelable so it can travel in the intent together with the
		 // banner size.
		 ParcelableEventInfo evnetInfo = new ParcelableEventInfo(info);
		 
		 intent.putExtra("KEY.EVENTINFO", evnetInfo);
		 intent.putExtra("KEY.BANNER_W",  iBannerW);
		 intent.putExtra("KEY.BANNER_H",  iBannerH);
		 activity.startActivity(intent);
	}
	 
	/**
	 * 이벤트의 링크로 이동한다.
	 * @param pos : 리스트 중에서 선택된 이벤트 
	 */	
	public void linkPage(int pos) {
		if(arrEvent==null || pos>arrEvent.size()-1) return;
		
		EventInfo info = arrEvent.get(pos);
		Log.e(TAG, "linkPage] id=" + info.BNR_ID + "/ name=" + info.BNR_NAME);
		Log.e(TAG, "------->BNR_W_URL=" + info.BNR_W_URL + "/ BNR_W_TY=" + info.BNR_W_TY);
		Log.e(TAG, "------->BNR_B_URL=" + info.BNR_B_URL);
		
		// A link is followed only when a book URL or a web URL is set. When a banner id is
		// present, a statistic is recorded before the link is followed.
		boolean bBookUrl  = (UiHelper.isEmpty(info.BNR_B_URL)) ? false : true;
		boolean bWebUrl   = (UiHelper.isEmpty(info.BNR_W_URL)) ? false : true;
		if(bBookUrl || bWebUrl) {   
			if(!UiHelper.isEmpty(info.BNR_ID)) {
				Log.e("BNR_STAT", "[add stat] id=" + info.BNR_ID + "/ name=" + info.BNR_NAME);
				UiHelper.addBnrStat(activity, info.BNR_ID, info.BNR_NAME, 1, 1); //링크 전에 통계 처리 
			}
			
			// A book URL with the tapzin scheme wins over the web URL. In that case the web URL is
			// only passed on to linkPdf.
			if(bBookUrl && info.BNR_B_URL.startsWith("tapzin")) {//예) tapzin://book?mi=2429&bi=A213121829_2.pdf&p=5
				Uri uri 	 = Uri.parse(info.BNR_B_URL);
				String host  = UiHelper.checkEmpty(uri.getHost());
				
				// The "p" value is parsed as an int, and iPageNo stays -1 when it is missing. For
				// p=5, linkPdf gets page 5. Hosts other than book, alimi and link do nothing.
				if(host.equalsIgnoreCase("book")) {
					String mgzid = UiHelper.checkEmpty(uri.getQueryParameter("mi"));
					String bookid= UiHelper.checkEmpty(uri.getQueryParameter("bi"));
					String page  = UiHelper.checkEmpty(uri.getQueryParameter("p"));
					int iPageNo  = -1;
					
					if(page.length() > 0) iPageNo = Integer.valueOf(page).intValue();									
					activity.linkPdf(mgzid, bookid, iPageNo, UiHelper.checkEmpty(info.BNR_W_URL), info.BNR_W_TY);//이벤트 페이지 
				} else if(host.equalsIgnoreCase("alimi")) {//공지사항보기
					Intent intent = new Intent(activity, TapzinNoticeActivity.class);
					activity.startActivity(intent);
				} else if(host.equalsIgnoreCase("link")){
					activity.packageLink(uri);
				}
			} else if(bWebUrl) {//웹페이지 
				Log.e(TAG, "BNR_W_URL=" + info.BNR_W_URL);
				// Web type "OT" opens the URL with an ACTION_VIEW intent. Every other type opens
				// SmartUrl with the URL in the "name" extra.
				if(info.BNR_W_TY.equalsIgnoreCase("OT")){
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(info.BNR_W_URL));
					startActivity(i);
				}
				else {
					Intent intent = new Intent(activity, SmartUrl.class);
					intent.putExtra("name", info.BNR_W_URL);
					startActivity(intent);
				} 
			}
		}
	}
	 
	 /**
	 * Google Analytics에 현재 선택된 이벤트 카테고리 통계 처리 
	 */	 	 
	 private void trackThis() {
		 // Both exception handlers swallow the error, so a failed analytics call never stops
		 // onActive from going on to requestData.
		 try {
			 if(UiHelper.tracker != null) {
				    String sName = getResources().getString(R.string.GOOGLE_ANALYTICS_TAPZIN_EVENT);
				    // The view name is the base event name plus either the current-event suffix or
				    // the closed-event suffix.
				    if(sEventType == "0") { 
				    	sName += getResources().getString(R.string.GOOGLE_ANALYTICS_NOW_EVENT);
				    } else {
				    	sName += getResources().getString(R.string.GOOGLE_ANALYTICS_CLOSE_EVENT);
				    }
				    EasyTracker.getInstance().activityStart(activity);
					UiHelper.tracker.sendView(sName);
			 }
		 } catch(NullPointerException e) {
		 } catch(Exception e) {
		 }
	 }
	 
}
