/*
 * Plays an embedded or streamed video in a full layout, configured by the same name, autostart,
 * source, control and repeat extras as the popup activity. onCreate records the orientation and
 * calls loadView, which reads the extras and applies the autostart, source, control and repeat
 * modes in that order. No playback position is saved, and the window is not resized to the video.
 * The back key, the close button, completion in default repeat mode and a touch in "none" control
 * mode all exit through stopAndExit.
 */
package com.solletia.video;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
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

import com.solletia.constants.Log;
import com.solletia.tapzinp.R;
import com.solletia.utils.FileUtil;

import java.io.File;

public class PDFVideoViewActivity extends Activity implements OnClickListener {
	private static final String TAG = "PDFVideoViewActivity";
	
	private VideoView videoView;
	private ImageButton imgbtnClose;
	private String sName;
	private String sAuto;
	private String sSource;
	private String sControl;
	private String sRepeat;

	/**
	 * Static, so every instance shares it and it survives recreation of the activity within the
	 * process. In "once" mode, successive openings alternate: the first autostarts (false to
	 * true), the second does not (true back to false), and the third autostarts again.
	 */
	private static boolean bAutostart_Once = false;
	
	private String sEmbPath = "";

	private LinearLayout layoutVideo;
	private CustomMediaController mc;

	private boolean isFull = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.video_view);

		sEmbPath = FileUtil.getBookPath() + "embeddedFiles/";
		
    	if ( getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ) {
			isFull = false;
    	} else if ( getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ) { 
			isFull = true;
    	}
    	
		loadView();
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// After Autostart in "once" mode flips the flag to true, this restarts playback on resume.
		// When Autostart has flipped it back to false, the video stays stopped.
		if (sAuto.equals("") || sAuto.equalsIgnoreCase("on") || (sAuto.equalsIgnoreCase("once") && bAutostart_Once))
			videoView.start();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		stopAndExit();
	}

	public void loadView() {
		Intent intent = getIntent(); // 보내온 Activity 값을 받을 Intent 객체
		sName = intent.getStringExtra("name");
		sAuto = intent.getStringExtra("autostart");
		sSource = intent.getStringExtra("source");
		sControl = intent.getStringExtra("control");
		sRepeat = intent.getStringExtra("repeat");

		layoutVideo = (LinearLayout) findViewById(R.id.video_layout);
		videoView = (VideoView) findViewById(R.id.video_view);
		imgbtnClose = (ImageButton) findViewById(R.id.video_close_btn);
		imgbtnClose.setOnClickListener(this);

		// Built before VideoControl, which attaches it in the default control mode.
		mc = new CustomMediaController(this, 2000, isFull);

		Autostart(sAuto);
		VideoSource(sSource);
		VideoControl(sControl);
		VideoRepeat(sRepeat);
	}

	/**
	 * autostart처리 <param>on : auto mode</param>
	 * <param>once : once mode </param>
	 * <param>default: auto mode
	 */
	public void Autostart(String autostart) {
		// An empty value and "on" start at once; VideoView holds the request until the URI that
		// VideoSource sets is prepared.
		if(autostart.equals("")){
			videoView.requestFocus();
			videoView.start();
		} else if (autostart.equalsIgnoreCase("on")) {
			videoView.requestFocus();
			videoView.start();
		} else if (autostart.equalsIgnoreCase("once")) {
			if(bAutostart_Once){
				bAutostart_Once = false;
			} else {
				bAutostart_Once = true;
				videoView.requestFocus();
				videoView.start();
			}
		}
	}

	/**
	 * source 처리 <param>default : 내장파일 엠드디스 </param>
	 * <param>stream : URL </param>
	 */
	public void VideoSource(String source) {
		
		// The existence check only logs; playback is attempted from the embedded path either way.
		File file = new File(sEmbPath + sName);

		Log.e(TAG, "VideoSource file :" + file);

		if (file.exists()) {
			Log.e(TAG, "VideoSource file exist");
		} else {
			Log.e(TAG, "VideoSource file not exist");
		}
		
		try { 
			// An empty source plays the embedded file, "stream" uses sName as the URI, and any
			// other value leaves the view without a video.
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
		Log.e(TAG, "+++ videoContro :" + control);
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
			
			videoView.setOnTouchListener(new OnTouchListener() {
				
				// The first touch-down closes the activity, and the remaining events are reported
				// as consumed.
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
		// An empty repeat exits on completion, and "one" restarts the same player so the video
		// loops.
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
			// Unlike the popup activity, closing here leaves TapzinHelper's popup flag untouched.
			stopAndExit();
			break;
		}
	}
	
	/**
	 * stopPlayback releases the player before finish; the back, close, completion and touch exits
	 * all reach this method.
	 */
	public void stopAndExit(){
		if (videoView != null)
			videoView.stopPlayback();

		finish();
	}
	
	/**
	 * Rotates to landscape and hides a controller button, or back to portrait and shows it. No
	 * resize follows, since this activity does not override onConfigurationChanged.
	 */
	public void displayFullScreen(boolean mFlag) {
		if ( mFlag ) { 
			// change the orientation
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			this.mc.setBtnVisible(false);
		} else {
			// return to portrait
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			this.mc.setBtnVisible(true);
		}
	}
}
