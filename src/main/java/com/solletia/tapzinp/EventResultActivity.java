/*
 * Shows the result page for one event. onCreate reads the event record and the banner width and
 * height from Intent extras, then initComponents fills in the title, entry period, announcement
 * date and result text, sizes the banner area and loads its image from the event folder on local
 * storage. Tapping the banner runs linkPage, which opens a book, the notice list or a web page,
 * depending on which banner URLs are set. The banner drawable is kept in a field so onDestroy can
 * recycle its bitmap, and a screen view is tracked from onResume.
 */
package com.solletia.tapzinp;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.solletia.common.BaseActivity;
import com.solletia.common.UiHelper;
import com.solletia.data.EventInfo;
import com.solletia.data.ParcelableEventInfo;
import com.solletia.data.TOSData;
import com.solletia.menu.TapzinNoticeActivity;
import com.solletia.smartobject.SmartUrl;
import com.solletia.utils.FileUtil;

public class EventResultActivity extends BaseActivity {

	private final String TAG = "EventResultActivity";
	
	/**
	 * Filled from the "KEY.EVENTINFO" extra and stays null when that extra is absent; the text
	 * fields then keep their layout defaults and linkPage does nothing.
	 */
	private EventInfo eventInfo = null;
	/**
	 * Holds the banner image so that onDestroy can free its bitmap.
	 */
	private BitmapDrawable drawable = null;
	
	/**
	 * Banner size in pixels from the "KEY.BANNER_W" and "KEY.BANNER_H" extras; a missing extra
	 * leaves 0, which gives the banner area zero width or height.
	 */
	private int iBannerW = 0;
	private int iBannerH = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.event_result);

		UiHelper.initTracker(this);
		UiHelper.addActivity(TAG);

		// The extras must be read before initComponents runs, because it sizes the banner and
		// fills the text from these fields.
		Intent intent = getIntent();
		if (intent.hasExtra("KEY.EVENTINFO")) {
			ParcelableEventInfo parcelEvent = (ParcelableEventInfo) intent.getParcelableExtra(
					"KEY.EVENTINFO");
			
			eventInfo = parcelEvent.getEventInfo();
		}
		
		if (intent.hasExtra("KEY.BANNER_W")) {
			iBannerW = intent.getIntExtra("KEY.BANNER_W", 0);
		}
		
		if (intent.hasExtra("KEY.BANNER_H")) {
			iBannerH = intent.getIntExtra("KEY.BANNER_H", 0);
		}
		
		initComponents();
	}
	
	private void initComponents() {
		// 배너 영역 
		LinearLayout layoutBanner = (LinearLayout) findViewById(R.id.layoutBanner);
		
		LinearLayout.LayoutParams params = null;
		if (params == null) {
			// Overrides whatever size the layout XML declares with the size passed by the caller.
			params = new LinearLayout.LayoutParams(iBannerW, iBannerH);
		}
		layoutBanner.setLayoutParams(params);
		
		layoutBanner.setOnClickListener(new View.OnClickListener() {
			   public void onClick(View v) {
				   linkPage();
			   }
		});
		
		// 이벤트 제목
		TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
		TextView txtPeriod = (TextView) findViewById(R.id.txtPeriod);
		TextView txtNotice = (TextView) findViewById(R.id.txtNotice);
		TextView txtResult = (TextView) findViewById(R.id.txtResult);
		
		if (eventInfo != null) {
			txtTitle.setText(eventInfo.BNR_NAME);
			
			// Dates arrive as digit strings that begin with yyyyMMdd; getDate turns "2012040812"
			// into "2012/04/08".
			String sStart = getDate(eventInfo.E_START);
			String sEnd = getDate(eventInfo.E_END);
			txtPeriod.setText(sStart + " ~ " + sEnd);
			
			txtNotice.setText(getDate(eventInfo.E_NOTICE));
			txtResult.setText(eventInfo.E_RESULT);
		}
		
		// 이벤트 배너 이미지
		String sPath = FileUtil.getEventPath();
		String sFile = FileUtil.getFileNameFromURL(eventInfo.BNR_URL);
		String sLocalPath = sPath + sFile;
		Bitmap bmp = FileUtil.loadCoverImage(sLocalPath);
		drawable = new BitmapDrawable(bmp);
		if (drawable != null) {
			layoutBanner.setBackgroundColor(Color.TRANSPARENT);
			layoutBanner.setBackgroundDrawable(drawable);
		} else {
			layoutBanner.setBackgroundDrawable(null);
			layoutBanner.setBackgroundColor(Color.TRANSPARENT);
		}
		
		// 상단바 설정
		actionBarHelper = createActionBarHelper();
		// actionBarHelper is inherited from BaseActivity and is initialised here before
		// setActionBar sets the title text.
		actionBarHelper.init();
		
		setTitle(getResources().getString(R.string.TITLE_RESULT));
		
		setActionBar(getResources().getString(R.string.TITLE_RESULT));
	}
	
    @Override
    public void onStart() {
       	super.onStart();
    }
    
    @Override
    public void onResume() {
    	super.onResume();
		// Runs on every resume, so returning to this screen is counted again.
		trackThis();		
    }

    @Override
    protected void onPause() {
    	super.onPause();   	
    }
    
    @Override
    public void onStop() {
    	super.onStop();
    }
    
    @Override
    public void onBackPressed() {
    	super.onBackPressed();
		
		// exitActivity removes the TAG registered in onCreate through UiHelper.addActivity and
		// then calls finish.
		exitActivity();
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();  
    	
    	// Frees the banner bitmap's pixel memory once the screen is gone; the drawable must not be
    	// drawn after this point.
    	if (drawable != null) {
    		Bitmap bmp = drawable.getBitmap();
    		if (bmp != null)
    			bmp.recycle();
    	}
    }
    
    public void exitActivity() {
    	UiHelper.removeActivity(TAG);
		finish();
    }
	
	// 메뉴 버튼 클릭시 작동되는 부분 
	@Override 
	public boolean onCreateOptionsMenu(Menu menu) { 
		// Returns true without inflating any items, so the options menu stays empty.
		return true; 
	}
	
	@Override
	 public boolean onOptionsItemSelected(MenuItem item) {
			
		// Any menu item, including the action bar's home item, behaves like the back key.
		onBackPressed();

		return false;
	}
	
	
	// yyyy/mm/dd 형태로 변환 (2012/04/08)
	public String getDate(String yyyyMMddhh) {
		// Keeps the first eight characters as year, month and day joined by slashes, so "20121225"
		// becomes "2012/12/25"; shorter strings such as "201204" are returned unchanged.
		if (yyyyMMddhh.length() >= 8) {
			String sRet = yyyyMMddhh.substring(0, 4);
			
			sRet += "/";		
			
			sRet += yyyyMMddhh.substring(4, 6);
			
			sRet += "/";
			
			sRet += yyyyMMddhh.substring(6, 8);
			
			yyyyMMddhh = sRet;
		}

		return yyyyMMddhh;
	}
	
	public void linkPage() {
		if (eventInfo != null) {
			EventInfo info = eventInfo;
			boolean bBookUrl = false;
			boolean bWebUrl = false;
			
			// A tap does something only when the book URL (BNR_B_URL) or the web URL (BNR_W_URL)
			// is non-empty; when neither is set, even the statistic call is skipped.
			if (UiHelper.isEmpty(info.BNR_B_URL) == false) {
				bBookUrl = true;
			} 

			if (UiHelper.isEmpty(info.BNR_W_URL) == false) {
				bWebUrl = true;
			} 

			if (bBookUrl || bWebUrl) {
				// 공통 통계 배너
				if (UiHelper.isEmpty(info.BNR_ID) == false) {
		    		// Records a banner click statistic before navigating, and only when BNR_ID is
		    		// set.
		    		UiHelper.addBnrStat(this, info.BNR_ID, info.BNR_NAME, 1, 1);
		    	}			
				
				// bookUrl 경로로 먼저 이동시도 실패시 webUrl로 이동
				if ( bBookUrl && info.BNR_B_URL.startsWith("tapzin") ) {
			        //If the URL starts with tapzin, is handled by the app
					Uri uri = Uri.parse( info.BNR_B_URL );
					// Hosts are matched case-insensitively. A tapzin URL with a host other than
					// book or alimi does nothing, and the web URL is not tried in that case
					// either.
					String host = UiHelper.checkEmpty(uri.getHost());
					if (host.equalsIgnoreCase("book")){
						String mgzid = UiHelper.checkEmpty(uri.getQueryParameter("mi"));
						String bookid = UiHelper.checkEmpty(uri.getQueryParameter("bi"));
						String page = UiHelper.checkEmpty(uri.getQueryParameter("p"));
						int iPageNo = -1;
						if (page.length() >0) { iPageNo = Integer.valueOf(page);}
						
						linkPdf(mgzid, bookid, iPageNo, UiHelper.checkEmpty(info.BNR_W_URL), info.BNR_W_TY);
					} else if( host.equalsIgnoreCase("alimi")){
						Intent intent = new Intent(this, TapzinNoticeActivity.class);
						startActivity(intent);
					}
				} else if (bWebUrl){
					// Web type "OT" hands the URL to an external app through ACTION_VIEW; any
					// other type opens it in the in-app SmartUrl screen under the "name" extra.
					if(info.BNR_W_TY.equalsIgnoreCase("OT")){
						Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(info.BNR_W_URL));
						startActivity(i);
					} else
					{
						Intent intent = new Intent(EventResultActivity.this, SmartUrl.class);
						intent.putExtra("name", info.BNR_W_URL);
						startActivity(intent);
					}
				}
			}
		}
	}
	
	@Override
	public void linkPdf(String sMGZID, String sBOOKID, int iPageNo, String sWebUrl, String sBrowserType) {
		
		// Nothing happens without a magazine id. With a book id, a book already among the user's
		// documents (TOSData.existMyDocument) opens directly; otherwise, or when there is no book
		// id, the magazine screen opens.
		if (sMGZID.length() > 0) {
			if (sBOOKID.length() > 0) {
				boolean bExistMyDoc = TOSData.existMyDocument(sMGZID, sBOOKID);
				if (bExistMyDoc) {
					// Link pages count from 1, so 1 is subtracted; a link with no page (-1) passes
					// -2.
					showMyDocPdf(sMGZID, sBOOKID, (iPageNo-1), sWebUrl,sBrowserType );
				} else {
					openMagazineActivity(sMGZID, sBOOKID, (iPageNo-1), sWebUrl, sBrowserType);
				}
			} else {
				openMagazineActivity(sMGZID, sBOOKID, (iPageNo-1), sWebUrl, sBrowserType);
			}
		}
	}
	
	//Google analytics
	private void trackThis() {
		try {
			// The view name is the GOOGLE_ANALYTICS_EVENT_WINNER string followed by the event's
			// banner name. It is sent only when the shared tracker exists and an event was
			// received, and any exception is swallowed so that a tracking failure does not reach
			// onResume.
			if (UiHelper.tracker != null && eventInfo != null) {
				String sName = getResources().getString(R.string.GOOGLE_ANALYTICS_EVENT_WINNER) + eventInfo.BNR_NAME;
				
				EasyTracker.getInstance().activityStart(this);
				UiHelper.tracker.sendView(sName);
			}
		} catch(NullPointerException npe) {
		} catch(Exception e) {
		}
	}
}
