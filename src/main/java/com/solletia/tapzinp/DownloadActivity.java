/*
 * Shows a download dialog that fetches a magazine PDF while an ad plays beside it, either a cached
 * video or an image. Both downloads go through the inherited downloadFile with the handler from
 * initHandler. Results come back as Messages tagged with ID_PDF or ID_IMG in arg2; the handler
 * uses them to update the progress bar, the info text, the buttons and the result intent. The
 * music-stream volume follows the shared UiHelper.bSoundMute flag. onCreate must build the views
 * and the handler before checkAdFile and startDownload run, because both use them.
 */
package com.solletia.tapzinp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.analytics.tracking.android.EasyTracker;
import com.solletia.common.BaseActivity;
import com.solletia.common.TapzinHelper;
import com.solletia.common.UiHelper;
import com.solletia.constants.C;
import com.solletia.constants.Log;
import com.solletia.data.ImageCoverInfo;
import com.solletia.http.TapzinReceiver;
import com.solletia.menu.TapzinNoticeActivity;
import com.solletia.utils.FileUtil;
import com.solletia.video.VideoPlayerActivity;

@SuppressLint({ "NewApi", "NewApi", "NewApi" })
public class DownloadActivity extends BaseActivity {
	private final String TAG = "DownloadActivity";

	private TextView txtTitle;
	private TextView txtInfo;
	private TextView txtLink;
	private ProgressBar progress;
	private Button btnCancel, btnView;
	private ImageView imgView;
	private LinearLayout movieController;
	private ImageButton btnSound, btnScreen;
	private VideoView videoView;
	private RelativeLayout videoContainer ;
	private AudioManager 	mAudioManager;
	private String sMgzId = "";
	private String sBookId = "";
	private String sTitle = "";
	private String sMgzName = "";
	private String sMgzHoName = "";
	// Remote PDF location from the KEY.PDFPATH extra; startDownload passes it to downloadFile.
	private String sPDFURL = "";
	private String sDownloadInfo = "";
	// Local path of the ad video that is handed to the full-screen player; the player's result
	// replaces it.
	private String mPlayURL = "";
	// Tags passed to downloadFile that come back in msg.arg2, so the handler can tell PDF messages
	// from ad-image messages.
	private static int ID_PDF = 1;
	private static int ID_IMG = 3;
	public Handler handler;
	private String sType="";
	private String sId="";
	private String sName="";
	private String sUrl="";
	private String sUrlH="";
	private String sUrlVideo="";
	private String sLinkUrl="";
	// Browser type handed to openBrowser; it stays "OT" unless DWN_BNR_W_TY is supplied.
	private String sBrowserType = "OT";
	private final String CONNECTIVITY_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";
	private TapzinReceiver receiver;
	private IntentFilter filter;
	// Set in onCreate and onPause, so onResume sends one analytics view for each fresh start or
	// return.
	private boolean bRefresh = false;
	// While true, a failed PDF download leaves the result and the labels untouched.
	private boolean bDownloadCancel = false;
	// View and click counts for the ad: checkAdFile raises vcnt, startCFLink raises ccnt, and
	// exitActivity reports both.
	private int vcnt = 0;
	private int ccnt = 0;
	// Video position in milliseconds used to resume playback; startCFLink and the full-screen
	// player's result set it.
	private int mPosition = 0;
	private int mPlayStatus = 0;
    private int currentVolume = 0;
    private int originalVolume = 0;
	// Replaced by the device SDK level in initComponents; setVisibleMovieController compares it
	// with Jelly Bean.
	private int version = android.os.Build.VERSION_CODES.LOLLIPOP;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.download_dlg);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		UiHelper.initTracker(this);
		UiHelper.addActivity("DownloadActivity");
		// True here so that the first onResume sends the analytics view.
		bRefresh = true;
		bDownloadCancel = false;
		// The dialog starts muted; onStart clears this only if the music stream turns out to be
		// audible.
		UiHelper.bSoundMute = true;

        Intent intent = getIntent();
        
        // Normalizes the four magazine and book extras to non-null strings; they feed the
        // analytics name and the result intents.
        sMgzId = UiHelper.checkEmpty(intent.getStringExtra("MGZID"));
        sMgzName = UiHelper.checkEmpty(intent.getStringExtra("MGZNM"));
        sMgzHoName = UiHelper.checkEmpty(intent.getStringExtra("MGZHONM"));
        sBookId = UiHelper.checkEmpty(intent.getStringExtra("BOOKID"));
        
        if(intent.hasExtra("KEY.TITLE")) {
        	sTitle = intent.getStringExtra("KEY.TITLE");
        }
        
        if(intent.hasExtra("KEY.PDFPATH")) {
        	sPDFURL = intent.getStringExtra("KEY.PDFPATH");
        }
        
        if(intent.hasExtra("DWN_BNR_TYP")) {
        	sType = intent.getStringExtra("DWN_BNR_TYP");
        }
        
        if(intent.hasExtra("DWN_BNR_ID")) {
        	sId = intent.getStringExtra("DWN_BNR_ID");
        }
        
        if(intent.hasExtra("DWN_BNR_NAME")) {
        	sName = intent.getStringExtra("DWN_BNR_NAME");
        }
        
        if(intent.hasExtra("DWN_BNR_URL")) {
        	sUrl = intent.getStringExtra("DWN_BNR_URL");
        }
        
        if(intent.hasExtra("DWN_BNR_URL_H")) {
        	sUrlH = intent.getStringExtra("DWN_BNR_URL_H");
        }
        
        if(intent.hasExtra("DWN_BNR_VID_URL")) {
        	sUrlVideo = intent.getStringExtra("DWN_BNR_VID_URL");
        	
            	// Builds the expected local path of the cached video; checkAdFile sets mPlayURL
            	// again when that file really exists.
            	String sPath = FileUtil.getAdPath();
        		String sName = FileUtil.getFileNameFromURL(sUrlVideo);
        		mPlayURL = sPath+sName; 
        		FileUtil.exist(mPlayURL); 	
        }
        if(intent.hasExtra("DWN_BNR_W_URL")) {
        	sLinkUrl = intent.getStringExtra("DWN_BNR_W_URL");
        }
        if(intent.hasExtra("DWN_BNR_W_TY")) {
        	sBrowserType = intent.getStringExtra("DWN_BNR_W_TY");
        }
        // Base progress text; the handler adds a "(n/100)" suffix to it for each PDF progress
        // step.
        sDownloadInfo = getResources().getString(R.string.MSG_FILE_DOWNLOADING);
                
        mAudioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        Log.d(TAG,"== onCreate currentVolume:"+currentVolume);
        // Saved so that onDestroy can put the volume back if the dialog is still muted when it
        // closes.
        originalVolume = currentVolume;
 
        Log.d(TAG,"== onCreate sUrlVideo:"+sUrlVideo);
        
        // initComponents must run first because checkAdFile uses the views, and initHandler must
        // run before any downloadFile call receives the handler.
        initComponents();
        initHandler();
        
        // 받기 전 브로드 케스트 설정
        receiver = new TapzinReceiver(this);
		filter = new IntentFilter();
		filter.addAction(CONNECTIVITY_CHANGE);
		// onDestroy unregisters this receiver.
		this.registerReceiver(receiver, filter);
	
		checkAdFile();
		startDownload();
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		// The volume is read again here, and because initComponents already muted the stream while
		// the flag was set, it normally reads 0 and the flag stays muted.
		currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        Log.d(TAG,"== onStart currentVolume:"+currentVolume);
        
        if(currentVolume != 0) {
	       	UiHelper.bSoundMute = false;
	    }

        // false applies the volume without showing the system volume UI.
        controllSound(false);	

	}

	@Override
	public void onResume() {
		super.onResume();
		
        // Clears the shared PDF-showing flag each time the dialog comes to the front.
        TapzinHelper.bShowPdf = false;
        
		if(bRefresh) {
			bRefresh = false;
			trackThis();
		}

		// Restarts a paused ad video from mPosition, for example after the browser or the
		// full-screen player returns.
		if(videoView!=null && !videoView.isPlaying()) {
			Log.d(TAG, "+++ onResume videoview position mPosition: "+mPosition);
			videoView.seekTo(mPosition);
			videoView.start();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		bRefresh = true;		
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Restores the saved volume only if the dialog ends muted; an unmuted stream keeps
		// whatever level the user set.
		if(UiHelper.bSoundMute && mAudioManager != null) {
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, originalVolume, 0);
		}
		
		if(receiver != null) {
			// The receiver is released before it is unregistered and is nulled, so a second pass
			// through onDestroy skips this block.
			receiver.destroyActivity();
			unregisterReceiver(receiver);
			receiver = null;
		}
	}
	
	// Picks the ad content. The video is used only when the type is "VID" (any case), the name is
	// non-empty and the file exists in the ad folder. Otherwise the image is used: its name comes
	// from sUrlH if that is set, or from sUrl. A cached image is shown at once; a missing one is
	// downloaded from sUrl with ID_IMG, and the handler later sets it.
	private void checkAdFile() {
    	String sPath = FileUtil.getAdPath();        
		String sVideoName = FileUtil.getFileNameFromURL(sUrlVideo);
		Log.d(TAG, "[checkAdFile] sVideoName: "+sVideoName);
		
		String mURL = "";
		if(!TextUtils.isEmpty(sUrlH)) {
			mURL = sUrlH;
		}else{
			mURL = sUrl;
		}
		String sImageName = FileUtil.getFileNameFromURL(mURL);
		Log.d(TAG, "[checkAdFile] sImageName: "+sUrlH);
		Log.d(TAG, "[checkAdFile] sType: "+sType);
		Log.d(TAG, "[checkAdFile] sVideoName: "+sVideoName);
		Log.d(TAG, "[checkAdFile] file exist: "+FileUtil.exist(sPath+sVideoName));

		if (sType.equalsIgnoreCase("VID") && !UiHelper.isEmpty(sVideoName) &&  FileUtil.exist(sPath+sVideoName)) {
			// The wait dialog stays up until the video's onPrepared listener hides it.
			showWaitPgd();
			imgView.setVisibility(View.GONE);
			videoView.setVisibility(View.VISIBLE);
			setVisibleMovieController(true);
		
			videoView.setVideoURI(Uri.parse(sPath+sVideoName));
			videoView.requestFocus();
			// Each branch counts one ad view.
			vcnt++;
			mPlayURL = sPath+sVideoName;
		
		} else {
			videoView.setVisibility(View.GONE);
			setVisibleMovieController(false);
			imgView.setVisibility(View.VISIBLE);			

			if( FileUtil.exist(sPath+sImageName)) {
				imgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				imgView.setVisibility(View.VISIBLE);
				imgView.setImageURI(Uri.parse(sPath+sImageName));
		
			} else {
				showWaitPgd();
				downloadFile(handler, sUrl, sPath, ID_IMG);
			}
			vcnt++;
		}
	}
	// The controller bar is always made visible; the flag only hides or shows the sound and screen
	// buttons. INVISIBLE keeps their space in the layout. The flag also picks the hint text.
	private void setVisibleMovieController(boolean flag){
		movieController.setVisibility(View.VISIBLE);
		
		// Borders are applied on every SDK level except Jelly Bean (API 16).
		if(version != Build.VERSION_CODES.JELLY_BEAN){
			movieController.setBackgroundResource(R.drawable.layout_border);
			videoContainer.setBackgroundResource(R.drawable.layout_border1);
		}
		
		if(flag){
			btnSound.setVisibility(View.VISIBLE);
			btnScreen.setVisibility(View.VISIBLE);
			txtLink.setText(getResources().getString(R.string.download_click_info_movie));
		}else{
			
			btnSound.setVisibility(View.INVISIBLE);
			btnScreen.setVisibility(View.INVISIBLE);
			txtLink.setText(getResources().getString(R.string.download_click_info_image));
		}
	}
	
	private void backKeyEvent() {
		String sLabel = btnCancel.getText().toString();
        // A visible Cancel label means the PDF download is still running, so it is stopped and the
        // caller gets RESULT_CANCELED before the dialog exits.
        if(btnCancel.getVisibility() == View.VISIBLE) {
        	if (sLabel.equals(getResources().getString(R.string.LABEL_CANCEL))) {
        		stopDownload();
   
        		Intent intent = getIntent();
    			setResult(RESULT_CANCELED, intent);
				btnCancel.setText(getResources().getString(R.string.LABEL_CLOSE));      
        	} 
        }

    	// Set before exiting so the handler drops any download message that arrives late.
    	bDestroy = true;
    	exitActivity();
	}
	
	public void exitActivity() {   
		bDestroy = true;

		String sStatName = "";
		// The label is chosen by which view is on screen, then the banner name is added to it.
		if(videoView.getVisibility()==View.VISIBLE) {
			sStatName = getResources().getString(R.string.DOWNLOAD_VEDIO); 
		} else {
			sStatName = getResources().getString(R.string.DOWNLOAD_IMAGE);
		}
		sStatName = sStatName + sName;
		UiHelper.addAdStat(this, sStatName, sId, sMgzId, vcnt, ccnt);
		
		// The image is cleared and the video stopped before finish so no media stays attached.
		if(imgView!=null) {
			imgView.setImageBitmap(null);
		}
		if(videoView!=null) {
			videoView.stopPlayback();
		}
		
		UiHelper.removeActivity("DownloadActivity");
	
		finish();		
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			backKeyEvent();
			break;
		case KeyEvent.KEYCODE_VOLUME_UP:
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			Log.d(TAG,"++ onKeyUp currentVolume: "+currentVolume);

			// Keeps the mute flag and the sound icon in step with the volume after a hardware key
			// press; a volume of 0 counts as muted.
			if(currentVolume==0) {
	    			UiHelper.bSoundMute = true;
	    			btnSound.setBackgroundResource(R.drawable.sounds_off);
    		} else {
    			UiHelper.bSoundMute = false;
    			btnSound.setBackgroundResource(R.drawable.sounds_on);
    		}
    		
			break;
		}
		return false;
	}
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		// Copies the new intent's extras into the inherited init fields before acting on the type.
		sGCMType = UiHelper.checkEmpty(intent.getStringExtra("getbtn"));
		sInitWebLink = UiHelper.checkEmpty(intent.getStringExtra("KEY.URL"));
		
		sInitUCTGID = UiHelper.checkEmpty(intent.getStringExtra("si"));
		sInitCTGID = UiHelper.checkEmpty(intent.getStringExtra("CTGCD"));
		sInitMGZID = UiHelper.checkEmpty(intent.getStringExtra("MGZID"));
		sInitBOOKID = UiHelper.checkEmpty(intent.getStringExtra("BOOKID"));
		iInitPAGE = intent.getIntExtra("INIT_PAGENO", -1);
        
		// "TAP_NOTI" opens the notice screen with the optional URL and then clears it, while
		// "VIEW" opens a non-empty URL in the browser using this banner's browser type.
		if(sGCMType.equals("TAP_NOTI")) {
			Intent intentNoti = new Intent(this, TapzinNoticeActivity.class);

			if(!UiHelper.isEmpty(sInitWebLink)) {
				intentNoti.putExtra("KEY.URL", sInitWebLink);
			}
			
			startActivity(intentNoti);
			sInitWebLink = "";
		} else if(sGCMType.equals("VIEW")) {
			if(!UiHelper.isEmpty(sInitWebLink)) {
					openBrowser(sInitWebLink, sBrowserType);
			}
		}

	}
	@Override
    protected void onCancelSpinner() {
        TapzinHelper.bShowPdf = false;
    }
    
	private void initComponents() {
		version = Build.VERSION.SDK_INT;

		txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtTitle.setText(sTitle);
		
		txtInfo = (TextView) findViewById(R.id.txtInfo);
		txtInfo.setText(sDownloadInfo);

		txtLink = (TextView) findViewById(R.id.txtLink);
		txtLink.setLongClickable(false);
		txtLink.setFocusable(false);
				
		txtLink.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startCFLink();
			}
		});	
		
		btnCancel = (Button) findViewById(R.id.btnCancel);
		btnCancel.setText(getResources().getString(R.string.LABEL_CANCEL));
		
		// Two-state button: the first press stops the download and relabels it Close, and a press
		// on Close exits.
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String sLabel = btnCancel.getText().toString();
				
				if (sLabel.equals(getResources().getString(R.string.LABEL_CANCEL))) {
					stopDownload();
					btnCancel.setText(getResources().getString(R.string.LABEL_CLOSE));	
				} else {
					exitActivity();
				}						
			}
		});		
		
		btnView = (Button) findViewById(R.id.btnView);
		progress = (ProgressBar) findViewById(R.id.progress);
		progress.setMax(100);	
		
		imgView = (ImageView) findViewById(R.id.imgView);
		imgView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startCFLink();
			}
		});
		
		movieController = (LinearLayout) findViewById(R.id.movie_controller);
		btnSound = (ImageButton) findViewById(R.id.sound_control);
		// Flips the mute flag and applies it with the system volume UI shown.
		btnSound.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(UiHelper.bSoundMute) {
					UiHelper.bSoundMute = false;
				} else {
					UiHelper.bSoundMute = true;
				}
				controllSound(true);
			}
		});
		
		btnScreen = (ImageButton) findViewById(R.id.screen_control);
		// Hands the current inline position to the full-screen player so playback continues from
		// the same point.
		btnScreen.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(videoView != null) {
					Log.d(TAG, "=== mPlayURL :"+mPlayURL);
					displayFullScreen(mPlayURL, videoView.getCurrentPosition());
				}
			}
		});
		
		// bSoundMute is still true from onCreate at this point, so this sets the music stream to 0
		// and shows the off icon.
		controllSound(false);

		videoContainer = (RelativeLayout) findViewById(R.id.video_container) ;
 
		videoContainer.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startCFLink();
			}
		});	
		
		videoView = (VideoView) findViewById(R.id.videoView);
		// Puts the video surface on top of the window so the transparent dialog background doesn't
		// cover it.
		videoView.setZOrderOnTop(true);
		// Hides the wait dialog and resumes from mPosition, which is 0 on the first play.
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer mp) {
				hideWaitPgd();
				
				videoView.seekTo(mPosition);
				videoView.start();
			}
		});
		
		// Loop the ad video
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				videoView.seekTo(0);
				videoView.start();
			}
		});
	}
	
	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				// Ignores every message once exitActivity or the back key has set bDestroy.
				if(bDestroy) return;
				
				// For download messages, arg1 holds the status, arg2 the ID_PDF or ID_IMG tag, and
				// obj the file path or URL.
				if (msg.what == C.RET_DOWNLOAD) {
					if(msg.arg1 == C.DOWNLOAD_SUCCESS) {
						String sRet = (String) msg.obj;

						if (sRet != null) {
							int type = msg.arg2;
							
							// On PDF success the result is set to DOWNLOAD_SUCCESS right away, so
							// leaving by back or Close still reports the file. The View button
							// then upgrades it to DOWNLOAD_SUCCESS_VIEW before exiting.
							if (type == ID_PDF) {
								Intent intent = new Intent(DownloadActivity.this, BookListActivity.class);
								intent.putExtra("KEY.DOWN.RESULT", C.DOWNLOAD_SUCCESS);
								intent.putExtra("KEY.BOOKID", sBookId);
								intent.putExtra("PDFPATH", sRet);
								
								btnCancel.setVisibility(View.GONE);
								btnView.setVisibility(View.VISIBLE);
								btnView.setOnClickListener(new View.OnClickListener() {
									public void onClick(View v) {
										intent.putExtra("KEY.DOWN.RESULT", C.DOWNLOAD_SUCCESS_VIEW);
										intent.putExtra("KEY.BOOKID", sBookId);
										setResult(RESULT_OK, intent);
										exitActivity();
									}
								});
								
								txtInfo.setText("");
								setResult(RESULT_OK, intent);
							} else if (type == ID_IMG) {
								FileUtil.getFileNameFromURL(sRet);
								String sLocalFullPath = String.valueOf(sRet);
								
								imgView.setImageURI(Uri.parse(sLocalFullPath));
								hideWaitPgd();
							}
						}
					} else if(msg.arg1 ==C.DOWNLOAD_SUSPEND) {
    					txtInfo.setText(getResources().getString(R.string.MSG_DOWNLOAD_CANCEL));
						String sUrl = (String) msg.obj;
						if (sUrl != null) {
							Intent intent = new Intent(DownloadActivity.this, BookListActivity.class);
							intent.putExtra("KEY.DOWN.RESULT", C.DOWNLOAD_SUSPEND);
							intent.putExtra("KEY.BOOKID", sBookId);
							intent.putExtra("PDFPATH", sUrl);
							setResult(RESULT_OK, intent);
							btnCancel.setText(getResources().getString(R.string.LABEL_CLOSE));
						}
					} else {
						String sUrl = (String) msg.obj;
						String extention = sUrl.substring(sUrl.lastIndexOf(".") + 1, sUrl.length());
						if (extention.toLowerCase().equals("pdf"))  {
							if(!bDownloadCancel) {
								txtInfo.setText(getResources().getString(R.string.MSG_PDF_DOWNLOAD_FAIL));
								Intent intent = new Intent(DownloadActivity.this, BookListActivity.class);
								intent.putExtra("KEY.DOWN.RESULT", C.DOWNLOAD_FAIL);
								intent.putExtra("KEY.BOOKID", sBookId);
								intent.putExtra("PDFPATH", sUrl);
								setResult(RESULT_OK, intent);
								btnCancel.setText(getResources().getString(R.string.LABEL_CLOSE));
							} 
						} else {
							// A failure that is not a PDF, such as the ad image, only closes the
							// spinner.
							hideSpinner();
						}
					}
				
				} else if (msg.what == C.RET_DOWNLOADING) {
					// Only PDF progress is shown; for example, percent 42 shows the base text
					// followed by " (42/100)" and fills the bar to 42.
					int percent = msg.arg1;
					int type = msg.arg2;
					if (type == ID_PDF) {
						txtInfo.setText(sDownloadInfo + " (" + percent + "/100)");
						progress.setMax(100);
						progress.setProgress(percent);
					}
			 	} else if(msg.what == C.RET_IMAGE_TASK) {
			 		// Image-task results put the returned drawable behind the ad image.
			 		ImageCoverInfo retObj = (ImageCoverInfo) msg.obj;
		 			BitmapDrawable drawable = retObj.drawable;
		 			
		 			imgView.setBackgroundDrawable(drawable);
			 	} else {
				    ((TapzinApps)DownloadActivity.this.getApplication()).hideProgressDialog();                                                                                                                                               
				}
			}
		};
	}
	
	// When muted, sets the stream to 0. Otherwise it sets the remembered volume, or maxVolume / 7
	// if that was 0; for example, a maximum of 15 gives 2. bViewUI chooses between showing the
	// system UI and only playing the feedback sound.
	private void controllSound(boolean bViewUI) {
		int setVolume = 0;
		Log.d(TAG, "controllSound currentVolume :" +currentVolume);
		int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		if(UiHelper.bSoundMute) {
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0,
					AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
			
			btnSound.setBackgroundResource(R.drawable.sounds_off);
		} else {
			if(currentVolume == 0) {
				setVolume = maxVolume / 7 ;
			} else {
				setVolume = currentVolume;
			}
			if(bViewUI) {
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, setVolume,
						AudioManager.FLAG_SHOW_UI);
			} else {
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, setVolume,AudioManager.FLAG_PLAY_SOUND);
			}
			btnSound.setBackgroundResource(R.drawable.sounds_on);
		}		
	}
	
	public void startDownload() {
		// The PDF is saved in a folder derived from the magazine and book ids.
		String sLocalPath = FileUtil.getBookPath(sMgzId, sBookId);
		
		downloadFile(handler, sPDFURL, sLocalPath, ID_PDF);
	}
	
	private void trackThis() {
		try {
	        if (UiHelper.tracker != null) {
	            String sName = getResources().getString(R.string.GOOGLE_ANALYTICS_TAPZIN_DOWNLOAD);
	            // Builds a view name such as prefix + "Mag(12)/" + "Issue(34)" from the names and
	            // ids.
	            sName = sName + sMgzName + "(" + sMgzId + ")" + "/";
	            sName = sName + sMgzHoName + "(" + sBookId + ")";
	            
	            EasyTracker.getInstance().activityStart(this);
	            UiHelper.tracker.sendView(sName);
	        }
		} catch(NullPointerException ne) {
			
		} catch(Exception e) {
			
		}
	}

	public void displayFullScreen(String url, int pos) {
		Log.d(TAG, "[displayFullScreen] pos: "+pos);
		// Status 0 tells the player the video was playing and 1 that it was not; inline playback
		// is stopped before the player starts.
		int mStatus = 1;        	
		if(videoView.isPlaying()) {
			mStatus = 0;
		}
		videoView.stopPlayback();

     	Intent intent = new Intent(DownloadActivity.this, VideoPlayerActivity.class);
		intent.putExtra("PLAY_URL", url);
		intent.putExtra("PLAY_Position", pos);
		intent.putExtra("PLAYER_Status", mStatus); 
    	startActivityForResult(intent, C.ACTION_PLAYER);			
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
 
		switch(resultCode) {
		case RESULT_OK :
			// Copies the player's URL, position and status back, so onResume continues inline from
			// the position the player reached.
			if(requestCode == C.ACTION_PLAYER) {
				mPlayURL = data.getStringExtra("PLAY_URL");
				mPosition = data.getIntExtra("PLAY_Position", 0);
				mPlayStatus = data.getIntExtra("PLAYER_Status", 0);
			}
			break;
		case RESULT_CANCELED :
				break;
		}
		
	}
	private void startCFLink() 
	{
    	// Every click is counted, even when there is no link to open.
    	ccnt++;
		Log.d(TAG, ">>> startCFLink sBrowserType: "+sBrowserType + "Link URL: "+sLinkUrl);
		
		if (TextUtils.isEmpty(sLinkUrl)) {
			Log.d(TAG, ">>> startCFLink sLinkURL empty...");
		} else {
			// Saves the position and stops the video so onResume can continue it after the browser
			// returns.
			if(videoView.getVisibility() == View.VISIBLE) {
				Log.d(TAG, "==== videoview view.....");					
				mPosition = videoView.getCurrentPosition();
				Log.d(TAG, "==== videoview view mPosition : "+mPosition);
				videoView.stopPlayback();				
			}			
	        
	        final Handler handler = new Handler();
	        // The zero delay posts the launch to the main looper, so it runs after the current
	        // click handling finishes.
	        handler.postDelayed(new Runnable() {

	                @Override public void run() 	
	                {	        	
	    	      		Intent i = new Intent(Intent.ACTION_VIEW,   Uri.parse(sLinkUrl));
	    	      		startActivity(i);	                  
	        	}
	        }, 0);	
		}	
	}
}
