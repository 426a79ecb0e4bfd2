/*
 * Plays one embedded or streamed video in a popup-sized window, configured by the Intent extras
 * name, autostart, source, control and repeat. onCreate records the orientation and calls
 * loadView. loadView reads the extras, sizes the window from the video's metadata when the
 * embedded file exists, then applies the autostart, source, control and repeat modes in that
 * order. onPause stores the playback position, and onResume seeks back to it, restarts playback
 * for the autostart modes that allow it and reveals the title and video layouts 550 ms later. The
 * back key, the close button, the end of playback in default repeat mode and a touch in "none"
 * control mode all end in stopAndExit.
 */
package com.solletia.video;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.VideoView;

import com.solletia.common.TapzinHelper;
import com.solletia.constants.Log;
import com.solletia.tapzinp.R;
import com.solletia.utils.FileUtil;

public class PDFVideoPopupActivity extends Activity implements OnClickListener {
	public static final String TAG = "PDFVideoPopupActivity";
	private VideoView videoView;
	private ImageButton imgbtnClose;
	private String sName;
	private String sAuto;
	private String sSource;
	private String sControl;
	private String sRepeat;
	private String sStyle;
	/**
	 * Directory of embedded media under the book path, set in onCreate before loadView; loadView
	 * joins it with sName for the existence check and for local playback.
	 */
	private String sEmbPath = "";
	private LinearLayout layoutVideo;
	private LinearLayout layoutInner;
	private LinearLayout layoutTitle;
	private CustomMediaController mc;

	/**
	 * Playback position in milliseconds, saved in onPause and used by onResume and AutoResume to
	 * seek back; it is 0 until the first pause.
	 */
	private int position;
	/**
	 * Toggled by Autostart in "once" mode: the call that flips it to true starts playback, and
	 * onResume restarts playback in that mode only while it is true.
	 */
	private boolean bAutostart_Once = false;
	private boolean bExistFile = false;
	/**
	 * True when the activity starts in portrait and false in landscape; passed to
	 * CustomMediaController when loadView builds it.
	 */
	private boolean isFull = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.video_popup);
		
		sEmbPath = FileUtil.getBookPath() + "embeddedFiles/";
		
    	if ( getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ) {
			isFull = false;
    	} else if ( getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ) { 
			isFull = true;
    	}
    	
		// loadView must run after isFull is set, because it builds the media controller from that
		// value.
		loadView();
	}

	@Override
	public void onResume() {
		super.onResume();

		if (videoView != null) {
			// resume from the saved position
			videoView.seekTo(position);
			// Same rule as Autostart: an empty value or "on" always restarts playback, and "once"
			// restarts it only while bAutostart_Once is set.
			if (sAuto.equals("") || sAuto.equalsIgnoreCase("on") || (sAuto.equalsIgnoreCase("once") && bAutostart_Once))
				videoView.start(); 
			
			// show the popup layouts after a short delay
			videoView.postDelayed(new Runnable(){
				public void run() {
					layoutTitle.setVisibility(LinearLayout.VISIBLE);
					layoutVideo.setVisibility(LinearLayout.VISIBLE);

					layoutInner.setBackgroundColor(Color.BLACK);
					layoutInner.setVisibility(LinearLayout.VISIBLE);
					layoutVideo.requestFocus();
					layoutVideo.invalidate();
					
				}
			}, 550);
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		if (videoView != null) {
			// save position on pause
			position = videoView.getCurrentPosition();
			videoView.pause();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		stopAndExit();
	}

	public void loadView() {
		Intent intent = getIntent(); // 보내온 Activity 값을 받을 Intent 객체
		sName = TapzinHelper.checkEmpty(intent.getStringExtra("name"));
		sAuto = TapzinHelper.checkEmpty(intent.getStringExtra("autostart"));
		sSource = TapzinHelper.checkEmpty(intent.getStringExtra("source"));
		sControl = TapzinHelper.checkEmpty(intent.getStringExtra("control"));
		sRepeat = TapzinHelper.checkEmpty(intent.getStringExtra("repeat"));
		// setScreenSize reads metadata from this same local path, so here and in
		// onConfigurationChanged it runs only when this check is true.
		bExistFile = FileUtil.exist(sEmbPath + sName);
		
		layoutVideo = (LinearLayout) findViewById(R.id.video_layout);
		layoutInner = (LinearLayout) findViewById(R.id.video_innerlayout);
		layoutTitle = (LinearLayout) findViewById(R.id.videotitle_layout);
		videoView = (VideoView) findViewById(R.id.video_view);
		imgbtnClose = (ImageButton) findViewById(R.id.video_close_btn);
		videoView.setBackgroundDrawable(new BitmapDrawable());
		
		
		if (bExistFile) { 
			setScreenSize();
		}
		
		videoView.setZOrderOnTop(true); 
		imgbtnClose.setOnClickListener(this);

		// The controller must exist before VideoControl attaches it in the default control mode.
		mc = new CustomMediaController(this, 3000, isFull);
		
		// Autostart runs before VideoSource sets the URI; VideoView keeps the start request
		// pending and begins playback once the source is prepared.
		Autostart(sAuto);
		VideoSource(sSource);
		VideoControl(sControl);
		VideoRepeat(sRepeat);
	}

	/**
	 * Sizes the video view and the popup window to the video's aspect ratio.
	 */
	private void setScreenSize() {
		MediaMetadataRetriever mdr = new MediaMetadataRetriever();
		mdr.setDataSource(sEmbPath + sName);
		int height = Integer.parseInt(mdr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
		int width = Integer.parseInt(mdr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
		
		int iScreenW = getWindow().getWindowManager().getDefaultDisplay().getWidth();
		int iScreenH = getWindow().getWindowManager().getDefaultDisplay().getHeight();

		float fPcnt = 0;
		int iPopupH = getResources().getDimensionPixelSize(R.dimen.s_tapzin_popup);
		int iIconSize = getResources().getDimensionPixelSize(R.dimen.s_icon);

		// The popup dimension is capped at the screen width. In portrait it bounds the window
		// height, and in landscape it bounds the video width.
		if (iPopupH >  iScreenW) iPopupH=iScreenW;
    	// Portrait: the video fills the screen width, and its height scales by the same factor.
    	// For a 720x1280 screen and a 640x360 video, fPcnt is 1.125, so the view is 720x405. The
    	// window height becomes 405 plus the icon size when that sum is below the popup dimension.
    	if (iScreenH > iScreenW ) {
			fPcnt = (float)iScreenW / (float)width;
			int w = iScreenW;
			int h = (int)(height*fPcnt);
			videoView.setLayoutParams(new LinearLayout.LayoutParams(w, h));
			if ( (h + iIconSize) < iPopupH) iPopupH = h+iIconSize;
			Window win = getWindow();
			win.setLayout(iScreenW, iPopupH);
		} else {
			// Landscape: the video fills the screen height minus the close-icon row, then is
			// narrowed to the popup dimension with its aspect ratio kept. With a 1280x720 screen,
			// a 60 px icon and a 640x360 video, fPcnt is 660/360, which gives 1173x660. If the
			// popup dimension is 800, w becomes 800 and h becomes 800*360/640 = 450, so the window
			// is 800x510.
			fPcnt = (float)(iScreenH - iIconSize ) / (float)height;
			int w = (int)(width*fPcnt);
			int h = iScreenH - iIconSize;
			
			if ( w > iPopupH ) { 
				w = iPopupH;
				h = (int)(w*height/width);
			}
			videoView.setLayoutParams(new LinearLayout.LayoutParams(w, h));
			videoView.requestLayout();
			Window win = getWindow();
			win.setLayout(w, h+iIconSize);
		}
		
		videoView.setZOrderOnTop(true);
	}
	
	/**
	 * autostart처리 <param>on : auto mode</param>
	 * <param>once : once mode </param>
	 * <param>default: auto mode
	 */
	public void Autostart(String autostart) {
		// An empty value and "on" behave alike; Autostart itself starts nothing for any other
		// value.
		if(autostart.equals("")){
			layoutVideo.requestFocus();
			videoView.requestFocus();
			videoView.start();
		} else if (autostart.equalsIgnoreCase("on")) {
			layoutVideo.requestFocus();
			videoView.requestFocus();
			videoView.start();
		} else if (autostart.equalsIgnoreCase("once")) {
			// Each "once" call toggles the flag. On one instance only the first call starts
			// playback, and a second call would reset the flag without starting.
			if(bAutostart_Once){
				bAutostart_Once = false;
			} else {
				bAutostart_Once = true;
				layoutVideo.requestFocus();
				videoView.requestFocus();
				videoView.start();
			}
		}
	}
	
	/**
	 * Makes the same decision as Autostart, but seeks to the saved position before starting.
	 */
	public void AutoResume(String autostart) {
		if(autostart.equals("")){
			layoutVideo.requestFocus();
			videoView.requestFocus();
			videoView.seekTo(position);
			videoView.start();
		} else if (autostart.equalsIgnoreCase("on")) {
			layoutVideo.requestFocus();
			videoView.requestFocus();
			videoView.seekTo(position);
			videoView.start();
		} else if (autostart.equalsIgnoreCase("once")) {
			if(bAutostart_Once){
				bAutostart_Once = false;
			} else {
				bAutostart_Once = true;
				layoutVideo.requestFocus();
				videoView.requestFocus();
				videoView.seekTo(position);
				videoView.start();
			}
		}
	}
	
	
	/**
	 * source 처리 <param>default : 내장파일 엠드디스 </param>
	 * <param>stream : URL </param>
	 */
	public void VideoSource(String source) {
		try { 
		// An empty source plays the embedded file by path, "stream" treats sName itself as the
		// URI, and any other value sets no video.
		if (source.equals("")) {
			videoView.setVideoURI(Uri.parse(sEmbPath + sName));
		} else if (source.equalsIgnoreCase("stream")) {
			videoView.setVideoURI(Uri.parse(sName));
		}
		} catch (Exception e) {
			Log.e(TAG,"setVideoURI error:"+e.getLocalizedMessage());
		}
	}

	/**
	 * control처리 <param>default : controller </param>
	 * <param>none : 터치 시 종료 </param>
	 * <param>impossible : 화면터치 안됨. </param>
	 */
	public void VideoControl(String control) {
		// An empty control attaches the media controller to the view and lets a tap on the layout
		// toggle it.
		if (control.equals("")) {
			videoView.setMediaController(mc);
			layoutVideo.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					
					try {
						if (mc.isEnabled())
							mc.hide();
						else
							mc.show();
					} catch (NullPointerException e) {
						Log.e(TAG, " mc null: " + e.getLocalizedMessage());
					}
					
				}
			});

		} else if (control.equalsIgnoreCase("none")) {
			
			// In "none" mode the first touch-down closes the activity, and every other event of
			// the gesture is reported as consumed.
			videoView.setOnTouchListener(new OnTouchListener() {
				
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						stopAndExit();
						return false;
					}
					return true;
				}
			});
		} else if (control.equalsIgnoreCase("impossible")) {
			videoView.setEnabled(false);
		}
	}

	/**
	 * repeat처리 <param>default : once(전부 한번 실행 후 종료) </param>
	 * <param>one : 계속 반복 </param>
	 */
	public void VideoRepeat(String repeat) {
		// An empty repeat closes the activity when playback ends, and "one" restarts the same
		// player from its end so the video loops. Other values attach no completion listener.
		if (repeat.equals("")) {
			videoView.setOnCompletionListener(mComp_back);
		} else if (repeat.equalsIgnoreCase("one")) {
			videoView.setOnCompletionListener(mComp_start);
		}
	}

	public OnCompletionListener mComp_back = new OnCompletionListener() {
		public void onCompletion(MediaPlayer mp) {
			stopAndExit();
		}
	};

	public OnCompletionListener mComp_start = new OnCompletionListener() {
		public void onCompletion(MediaPlayer mp) {
			mp.start();
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.video_close_btn:
			// Only the close button clears the shared popup flag in TapzinHelper; the back,
			// completion and touch exits leave it unchanged.
			TapzinHelper.bPopup = false;
			stopAndExit();
			break;
		}
	}
	
	/**
	 * Shared exit path for the back key, close button, completion and touch-to-close; stopPlayback
	 * releases the player before the activity finishes.
	 */
	public void stopAndExit(){
		if (videoView != null)
			videoView.stopPlayback();
		
		finish();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// A rotation changes the screen dimensions, so the window and view are resized again from
		// the same metadata.
		if (bExistFile) { 
				setScreenSize();
		}
	}

	/**
	 * Requesting landscape hides a controller button, and requesting portrait shows it. If the
	 * rotation reaches onConfigurationChanged, setScreenSize runs again when the embedded file
	 * exists.
	 */
	public void displayFullScreen(boolean mFlag) {
		Log.d(TAG, "++++ displayFullScreen called+++++++++++");
		if ( mFlag ) { 
			// change the orientation
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			mc.setBtnVisible(false);
		} else {
			// return to portrait
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			mc.setBtnVisible(true);
		}
	}		
}
