/*
 * An overlay view placed on a PDF page that shows a play button and plays a video in an inner
 * VideoView when tapped or when the page starts. Tag attributes read in the constructor decide the
 * video path, how taps behave, what happens at the end of the video, and whether start() plays at
 * once, plays only the first time a page is shown, or waits for a tap. Playback runs start or a
 * button tap → video_cell → getLink, which sets the path and listeners; Autostart then adds the
 * prepared listener that actually starts playback or restores a saved position. Position, play
 * status and a finish flag are read from the "pref" SharedPreferences file and cleared by
 * saveInitPositionPreferences, while "VideoViewOnce" stores one flag per page. loadView must run
 * before start, stop or onLayout because it creates btnPlay, layout and videoView, and destroy
 * sets them to null.
 */
package com.solletia.smartobject;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.VideoView;

import com.solletia.common.DocumentView;
import com.solletia.common.Page;
import com.solletia.common.PdfViewerActivity;
import com.solletia.common.TapzinHelper;
import com.solletia.common.UiHelper;
import com.solletia.constants.Log;
import com.solletia.tapzinp.R;
import com.solletia.utils.FileUtil;
import com.solletia.video.VideoPlayerActivity;

/**
 * Registering this object as its own click listener, whose onClick does nothing, lets the whole
 * tag area take taps without reacting to them.
 */
public class SmartTagVideoView extends AnnotView implements View.OnClickListener {

	
	private static final String TAG = "SmartTagVideoView";	
	private SmartTagInfo tag;

	private LinearLayout layout;
	private VideoView videoView;
	private LinearLayout.LayoutParams params;
	/**
	 * True while the video is off and the button is shown; false once playback has been asked for.
	 * The "none" control handler uses it to switch between play and stop.
	 */
	private boolean	video_onoff = true;
	private Button btnPlay;
	private Bitmap bmpIcon;
	
	/**
	 * Raw tag attributes. An empty value picks the default branch in VideoSource, VideoControl and
	 * VideoRepeat, and an empty sAuto makes start wait for a tap.
	 */
	private String sName, sAuto, sSource, sControl, sRepeat, sIconImage, icontype;

	private String sEmbPath = "";
	private Animation ani, aniHide;
	private Handler	handler;
	private String mPlayURL = "";
	private PdfViewerActivity base;
	private int VideoWidths, VideoHeights;
	private boolean bOnce = false;
	/**
	 * Guards the prepared listener so only the first prepare after getLink takes the start branch;
	 * later prepares take the resume branch.
	 */
	private boolean bPlayOne = false;
	private boolean isFinish = false;	
	/**
	 * Saved playback position in milliseconds, loaded by getPositionPreferences and passed on by
	 * displayFullScreen.
	 */
	private int mPosition = 0;	
	// 0: playing, 1: paused
	private int mPlayStatus = 1;

	/**
	 * Reads the tag map into the string fields, using "iconimage2" when "iconimage" is empty, then
	 * builds the child views through loadView.
	 */
	public SmartTagVideoView(Context context, AnnotInfo annot) {
		super(context, annot);
		ani = AnimationUtils.loadAnimation(context, R.anim.scale2);
		aniHide = AnimationUtils.loadAnimation(context, R.anim.alpha2);
		SmartTagInfo obj = (SmartTagInfo) annot.value;
		sName 		= TapzinHelper.checkEmpty(obj.mapTag.get("name"));
		sAuto 		= TapzinHelper.checkEmpty(obj.mapTag.get("autostart"));
		sSource 	= TapzinHelper.checkEmpty(obj.mapTag.get("videosource"));
		sControl 	= TapzinHelper.checkEmpty(obj.mapTag.get("videocontrol"));
		sRepeat 	= TapzinHelper.checkEmpty(obj.mapTag.get("videorepeat"));
		sIconImage 	= TapzinHelper.checkEmpty(obj.mapTag.get("iconimage"));
		if ( sIconImage.length() == 0 ){
			sIconImage = TapzinHelper.checkEmpty(obj.mapTag.get("iconimage2"));
		}
		icontype 	= TapzinHelper.checkEmpty(obj.mapTag.get("icontype"));
		
		sEmbPath = FileUtil.getBookPath()+ "embeddedFiles/";
		
		Log.e(TAG, "smart tag +++++++++++++++++++++++++++++++++++++++++");
		Log.e(TAG, " smart tag info sName : " + sName);
		Log.e(TAG, " smart tag info sAuto  : " + sAuto);
		Log.e(TAG, " smart tag info sAuto  : " + sAuto);
		tag = (SmartTagInfo) annot.value;	
		loadView();
	}


	/**
	 * Picks the button face: an empty icontype gives the default play drawable, and a known type
	 * gives its resource (getDefaultIcon ≥ 0). "custom" loads sIconImage as a bitmap, or falls
	 * back to the play drawable when that fails. Any other type leaves the button transparent.
	 */
	private void setIcon() {
		if (TapzinHelper.isEmpty(icontype))
			btnPlay.setBackgroundResource(R.drawable.btn_play);
		else {
			int resid = TapzinHelper.getDefaultIcon(icontype);
			if (resid >= 0)
				btnPlay.setBackgroundResource(resid);
			else if (icontype.equals("custom")) {
				bmpIcon = TapzinHelper.getCustomIcon(sIconImage);
				if (bmpIcon != null) {
					BitmapDrawable bitmapdraw = new BitmapDrawable(bmpIcon);
					// Integer math gives 255 * 7 / 10 = 1785 / 10 = 178, which is about 70%
					// opacity.
					bitmapdraw.setAlpha(255 * 7 / 10);
					btnPlay.setBackgroundDrawable(bitmapdraw);
				}
				else
					btnPlay.setBackgroundResource(R.drawable.btn_play);
			}
			else
				btnPlay.setBackgroundResource(R.color.bg_transparent);
		}
	}

	/**
	 * videoView is created here but is first put into layout by onLayout. Its background is the
	 * page thumbnail until playback starts. btnPlay is added after layout, so it comes later in
	 * the child order.
	 */
	public void loadView() {

		// 태그 레이아웃을 먼저 투명하게 함
		setBackgroundColor(Color.TRANSPARENT);

		// tag layout
		System.out.println("~~~~~~~~~~~~ loadView ~~~~~~~~~~~~");
		
		// The host context must be a PdfViewerActivity, or this cast throws ClassCastException.
		base = (PdfViewerActivity) context;

		params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

		// layout
		layout = new LinearLayout(getContext());
		videoView = new VideoView(getContext());
		layout.setLayoutParams(params);
		
		videoView.setBackgroundDrawable(new BitmapDrawable());
		
		//pdf 썸네일 이미지 직접 불러오기 
		Bitmap thumbnail = FileUtil.loadThumbnail(tag.pageNo);
		
		BitmapDrawable bitmapDrawable = new BitmapDrawable(thumbnail);
		
		videoView.setBackgroundDrawable(bitmapDrawable);
		addView(layout, params);

		// Posted so the size is read after the first layout pass; reading it right away would give
		// 0.
		layout.post(new Runnable() {
			public void run() {
				Log.e(TAG, " layout Width size: " + layout.getWidth());
				Log.e(TAG, " layout Height size: " + layout.getHeight());
				VideoWidths = layout.getWidth();
				VideoHeights = layout.getHeight();
			}
		});
		// Returning false does not consume the touch, so it still goes on to the view's click
		// handling.
		layout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});

		// btn
				btnPlay = new Button(context);
				setIcon();
				// A manual tap clears any saved position first, so playback starts from the
				// beginning, and goes through video_cell() without recording a tag statistic.
				btnPlay.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						saveInitPositionPreferences();	// initialize position.
						bPlayOne = false;
						btnPlay.setVisibility(View.GONE);
						layout.setVisibility(View.VISIBLE);
						video_cell();
						video_onoff = false;
					}
				});
		addView(btnPlay, params);

		checkPlayBtnVisibility();
	}

	/**
	 * sAuto selects the mode: empty shows the button, "on" plays at once, and "once" first tries
	 * to resume from a saved position. With no saved position it plays only if this page's
	 * VideoViewOnce flag is still false. Any other value does nothing here.
	 */
	@Override
	public void start() {		
		bCurrent = true;
		
		boolean bPlayAni = false;
		//초기 플레이상태를 false로 세팅
		bPlayOne = false;		
		if (TextUtils.isEmpty(sAuto)) {
			if(video_onoff == false)
				video_onoff = true;
			btnPlay.setVisibility(View.VISIBLE);
			bPlayAni = true;
			this.setOnClickListener(this);	
		} else if (sAuto.equals("on")) {
			// 자동재생으로 영상 시작 
			video_cell(true);
		} else if (sAuto.equals("once")) {
			if ( getPositionPreferences() ) {
				if ( !isFinish ) {
					video_cell(true);
				}
			} else {
				DocumentView view = base.flipper.getCurrentViewObject();
				try {
					getPrePerences(String.valueOf(view.pageNo));
	
					// The first pass through the loop either plays the video and breaks, or shows
					// the button. The flag is stored only when a page in view.pages has index
					// equal to view.pageNo.
					for(Page page : view.pages){
						if( !bOnce ) { //한번도 실행된 적이 없음
							//영상 재생
							video_cell(true);
							//재생유무 저장
							if(view.pageNo == page.index)
								setPreperences(String.valueOf(view.pageNo), true);
							break;
						}
						else {
							//재생하지않음
							if(video_onoff == false)
								video_onoff = true;
							btnPlay.setVisibility(View.VISIBLE);
							bPlayAni = true;
							this.setOnClickListener(this);
						}
					}
				} catch(NullPointerException e) {
					Log.e(TAG, "getPrePerences null error:"+e.getLocalizedMessage());
				}
			}
		}
		// For icontype "none" the tag area gets the bg_blink background. After 1000 ms the button
		// fades with aniHide, and 500 ms later its background is made transparent. Other icon
		// types play the scale animation.
		if(bPlayAni) {
			if (icontype.equals("none")) {
				setBackgroundResource(R.color.bg_blink);
		    	postDelayed(new Runnable() {						
					public void run() {
						btnPlay.startAnimation(aniHide);
						btnPlay.postDelayed(new Runnable() {
							
							public void run() {
								btnPlay.setBackgroundResource(R.color.bg_transparent);
							}
						}, 500);
					}
				}, 1000);				
			}
			else
				btnPlay.startAnimation(ani);
		}
	}


	/**
	 * Stops playback, and through video_cell(false) clears the saved position so the next start
	 * begins at zero.
	 */
	@Override
	public void stop() {
		if(videoView != null){
			videoView.stopPlayback();
		}
		video_cell(false);	
	}

	/**
	 * The button background is replaced before the icon bitmap is recycled, so the button no
	 * longer refers to that bitmap.
	 */
	@Override
	public void destroy() {
		if(bmpIcon != null)
		{
			btnPlay.setBackgroundColor(Color.TRANSPARENT);
			bmpIcon.recycle();
			bmpIcon = null;
		}
		
		params = null;
		layout = null;
		videoView = null;
		
		removeAllViews();
		
		annot = null;
	}
	
	/**
	 * Sends the URL, current position and play status (0 playing, 1 paused) to
	 * VideoPlayerActivity, then stops inline playback before launching it. Any exception is only
	 * logged.
	 */
	public void displayFullScreen() {
		try {
			mPosition = videoView.getCurrentPosition();
			Intent intent = new Intent(context, VideoPlayerActivity.class);
			intent.putExtra("PLAY_URL",mPlayURL);
			intent.putExtra("PLAY_Position",mPosition);
			if (videoView.isPlaying())
				mPlayStatus = 0;
			else
				mPlayStatus = 1;
			intent.putExtra("PLAYER_Status", mPlayStatus);
			intent.putExtra("PLAY_Call_Type", "SmartTag"); //어디서 재생하는지 구분

			if ( videoView != null ) {
				videoView.stopPlayback();
			}

			context.startActivity(intent);
		} catch ( Exception e ) {
			Log.e(TAG, " displayFullScreen error :" + e.getLocalizedMessage());
		}
	}

	/**
	 * As a side effect this loads isFinish, mPlayStatus and mPosition into the fields. It returns
	 * true only for a nonzero stored position; for example, 0 means there is nothing to resume.
	 */
	private boolean getPositionPreferences() {
		SharedPreferences pref = context.getSharedPreferences("pref", 0);
		isFinish = pref.getBoolean("isFinish", false);
		mPlayStatus = pref.getInt("playStatus", 0);
		mPosition = pref.getInt("setPosition", 0);

		Log.d(TAG, "=====  getPositionPreferences isFinish: "+isFinish);
		Log.d(TAG, "=====  getPositionPreferences mPlayStatus: "+mPlayStatus);
		Log.d(TAG, "=====  getPositionPreferences mPosition: "+mPosition);

		if ( mPosition == 0 )
			return false;
		else
			return true;
	}

	/**
	 * initialize preferences value (stored playing information).
	 */
	private void saveInitPositionPreferences() {
		// Leaves "playStatus" as it is. Clearing "setPosition" makes getPositionPreferences return
		// false until a position is stored again.
		SharedPreferences pref = context.getSharedPreferences("pref", 0);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("isFinish", false);
		editor.putInt("setPosition", 0);
		editor.commit();
	}

	
	// video autostart func.
	public void video_cell(boolean auto) {
		Log.d(TAG, "video_cell auto:" + auto);
		// With auto true it records a tag statistic, loads the video and shows the layout. With
		// false it stops playback and clears the saved position. Exceptions are logged, not
		// rethrown.
		try {
			if (auto) {
				SmartTagInfo obj = (SmartTagInfo) annot.value;
				addTagStat(obj);
				getLink();
				try {
					btnPlay.setVisibility(View.GONE);
					layout.setVisibility(View.VISIBLE);
				} catch (IllegalStateException e) {
				}
				
				video_onoff = false;
			} else {
				if(videoView != null) {
					videoView.stopPlayback();
				}
				saveInitPositionPreferences();				
			}
				
		} catch (NullPointerException e) {
			Log.e(TAG, "NullPointerException "+e.getLocalizedMessage());
		} catch (Exception e) {
			Log.e(TAG, "Exception "+e.getLocalizedMessage());
		}	
	}
	

	
	public void video_cell(){
		getLink();	
	}

	/**
	 * Sets the path first, then the tap and completion behaviour, pauses, and finally installs the
	 * prepared listener through Autostart. It resets bPlayOne so the next prepare takes the start
	 * branch.
	 */
	public void getLink() {
		
		bPlayOne = false;
		
		VideoSource(sSource);
		VideoControl(sControl);
		VideoRepeat(sRepeat);
		
		videoView.pause();
		
		Autostart();
		

	}

	/**
	 * Acts only while the tag is on the current page. If a saved, unfinished position exists on a
	 * later prepare, it seeks there and after 2000 ms starts or pauses according to mPlayStatus.
	 * For example, 15000 with status 0 gives seekTo(15000) and then start.
	 */
	public void Autostart() {
		try {
			
			
			if(bCurrent == true){
				
				videoView.requestFocus();
				videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

					@Override
					public void onPrepared(MediaPlayer mp) {
						if(bPlayOne == false && bCurrent == true)
						{
							Log.d(TAG, "== autostart 1111  ");
							layout.setVisibility(View.VISIBLE);
							btnPlay.setVisibility(View.GONE);
							bPlayOne = true;

							videoView.start();
							
							// Removes the thumbnail set in loadView so it no longer covers the
							// playing frames.
							videoView.setBackgroundDrawable(null);

							checkPlayBtnVisibility();
							Log.d(TAG, "== autostart 1111  -111");

						}
						else if ( btnPlay != null && btnPlay.getVisibility() == View.GONE ){
							Log.d(TAG, "== autostart 2222");						

							if ( ! getPositionPreferences() ) { // not exist data
								layout.setVisibility(View.GONE);
								btnPlay.setVisibility(View.VISIBLE);
							} else {
								Log.d(TAG, "+++ isFinish: "+isFinish);
								if ( isFinish ) {							
									layout.setVisibility(View.GONE);
									btnPlay.setVisibility(View.VISIBLE);
									saveInitPositionPreferences();
								} else {
									layout.setVisibility(View.VISIBLE);
									btnPlay.setVisibility(View.GONE);
									Log.d(TAG, "+++ getPositionPreferences: "+getPositionPreferences());
									Log.d(TAG, "+++ getPositionPreferences  mPlayStatus : "+mPlayStatus);
									Log.d(TAG, "+++ getPositionPreferences  mPosition : "+mPosition);
									if ( getPositionPreferences() ) {
										if ( mPosition > 0 ) {
											videoView.seekTo(mPosition);
										}
										
										Handler handler2 = new Handler();
										handler2.postDelayed(new Runnable() {
													@Override
													public void run() {

														saveInitPositionPreferences();
														try {
															if ( mPlayStatus == 0 ) {
																videoView.start();
															} else {
																videoView.pause();
															}
														} catch ( IllegalStateException e ) {
															Log.e(TAG, "VideoView Start IllegalStateException error: " + e.getLocalizedMessage());
														} catch ( Exception e ) {
															Log.e(TAG, "VideoView Start error: " + e.getLocalizedMessage());
														}
													}
												}
												,2000);
									}
								}
							}
						}
					}
				});
			}
		} catch (NullPointerException e) {
			Log.e(TAG, "NullPointerException "+e.getLocalizedMessage());
		} catch (Exception e) {
			Log.e(TAG, "Exception "+e.getLocalizedMessage());
		}
	}
	
	/**
	 * Because && binds tighter than ||, after 100 ms the button is hidden when the video is
	 * playing or when videoView merely holds focus, which Autostart requests.
	 */
	private void checkPlayBtnVisibility(){
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				try {
					if(videoView != null && videoView.isPlaying() || videoView.hasFocus())
					{
						if(btnPlay != null)
							btnPlay.setVisibility(View.GONE);
					}
					else
					{
						com.solletia.constants.Log.d(TAG, "++  checkPlayBtnVisibility btnPlay invisible..");
					}
				} catch (NullPointerException e1) {
				} catch (Exception e2) {
				}
			}
		}, 100);
	}

	/**
	 * An empty source gives sEmbPath + sName; for example, "a.mp4" becomes the book path +
	 * "embeddedFiles/a.mp4". "stream" uses sName as the URL. Any other value keeps the previous
	 * mPlayURL, which starts out as "", and then no path is set.
	 */
	public void VideoSource(String source) {
		if (source.equals("")) {
			mPlayURL = sEmbPath + sName;
		} else if (source.equals("stream")) {
			mPlayURL = sName;
		}
		if(!TextUtils.isEmpty(mPlayURL)) {
			try {				
				videoView.setVideoPath(mPlayURL);
				System.out.println("~~~~~~~~~~~~~ videoSource = " + mPlayURL
						+ " ~~~~~~~~~~~~");

			} catch (Exception e) {
				Log.e(TAG, "setVideoPath error: " + e.getLocalizedMessage());
			}
		}
	}

	/**
	 * An empty control gives the layout a click listener that does nothing. "none" makes a tap
	 * anywhere on the tag toggle between playing and stopped. "impossible" disables videoView.
	 */
	public void VideoControl(String control) {
		if (control.equals("")) {
			layout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
				}
			});
		} else if (control.equals("none")) {
			this.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (video_onoff) {
						btnPlay.setVisibility(View.GONE);
						layout.setVisibility(View.VISIBLE);
						video_cell();
						video_onoff = false;
					} else {
						btnPlay.startAnimation(ani);
						videoView.stopPlayback();
						layout.setVisibility(View.GONE);
						btnPlay.setVisibility(View.VISIBLE);
						video_onoff = true;
					}
				}
			});
		} else if (control.equals("impossible")) {
			videoView.setEnabled(false);
		}
	}

	/**
	 * An empty repeat returns to the play button at the end of the video, and "one" loops it.
	 * Other values set no completion listener.
	 */
	public void VideoRepeat(String repeat) {
		if (repeat.equals("")) {
			videoView.setOnCompletionListener(mComp_back);
		} else if (repeat.equals("one")) {
			videoView.setOnCompletionListener(mComp_start);
		}
	}

	/**
	 * Restarts the video only while the tag is on the current page.
	 */
	public MediaPlayer.OnCompletionListener mComp_start = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mp) {
			if(bCurrent==true && videoView != null)
			{
				videoView.start();
			}
		}
	};

	/**
	 * Stops playback, makes the whole tag absorb taps again, brings back the play button if it was
	 * hidden, and clears the saved position.
	 */
	public MediaPlayer.OnCompletionListener mComp_back = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mp) {
			videoView.stopPlayback();
			layout.setVisibility(View.GONE);
			video_onoff = true;
			setOnClickListener(SmartTagVideoView.this);
			
			if ( btnPlay != null && btnPlay.getVisibility() == View.GONE ) {
				Log.e(TAG, " auto --- 6");
				btnPlay.setVisibility(View.VISIBLE);
				btnPlay.startAnimation(ani);
			}
			mPosition = 0;
			saveInitPositionPreferences();
		}
	};

	

	public void hideMediaController() {
	}

	/**
	 * This does nothing on purpose; it exists so setOnClickListener(this) takes taps on the tag.
	 */
	@Override
	public void onClick(View v) {
	}

	/**
	 * When the layout changes, videoView is placed as a 1-pixel strip at the right edge, added
	 * again to layout, and widened 1000 ms later. For example, a 300×200 tag gives (299,0,300,200)
	 * and then (0,0,300,200).
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		int iViewH = getHeight();
		int iViewW = getWidth();
		System.out.println("~~~~~~~~~~~~ onLayout ~~~~~~~~~~~~");

		if(layout != null && videoView != null && changed){
			layout.layout(0, 0, iViewW, iViewH);

			videoView.layout(iViewW-1, 0, iViewW, iViewH);
			layout.removeView(videoView);
			layout.addView(videoView);

			VideoWidths = iViewW;
			VideoHeights = iViewH;

			Handler handler2 = new Handler();

			// expand the video view to full size after a delay
			handler2.postDelayed(new Runnable() {
				public void run() {
					if(VideoWidths > 0 && VideoHeights > 0)
					{
						if ( layout != null && videoView != null )
							videoView.layout(0, 0, VideoWidths, VideoHeights);
					}
				}
			},1000) ;
			System.out.println("~~~~~~~~~~~~ iViewW = " + iViewW + " ~~~~~~~~~~");
			System.out.println("~~~~~~~~~~~~ iViewH = " + iViewH + " ~~~~~~~~~~");
		}
		if (btnPlay != null) {
			int iDefaultSize = getResources().getDimensionPixelSize(R.dimen.s_icon);
			int iBtnH = iDefaultSize;
			int iBtnW = iDefaultSize;
			if (bmpIcon != null) {
				int iBmpH = bmpIcon.getHeight();
				int iBmpW = bmpIcon.getWidth();
				// A bitmap taller than the view is fitted to the view height, and one wider than
				// the view to its width; otherwise it keeps its own size. For example, a 100×400
				// bitmap in a 300×200 view becomes 50×200.
				if (iBmpH > iBmpW && iBmpH > iViewH) {
					iBtnH = iViewH;
					iBtnW = iBtnH * iBmpW / iBmpH;
				} else if (iBmpW > iBmpH && iBmpW > iViewW) {
					iBtnW = iViewW;
					iBtnH = iBtnW * iBmpH / iBmpW;
				} else {
					iBtnH = iBmpH;
					iBtnW = iBmpW;
				}
			} else if (icontype.equalsIgnoreCase("none")) {
				iBtnH = iViewH;	
				iBtnW = iViewW;
			} 
			// Centres the button; with the 50-wide button above, x = (300 − 50) / 2 = 125.
			int x = (this.getWidth() - iBtnW) / 2;
			int y = (this.getHeight() - iBtnH) / 2;

			btnPlay.layout(x, y, x + iBtnW, y + iBtnH);

		}
		invalidate();
	}

	/**
	 * Clears the videoView background and calls hideMediaController, which does nothing, before
	 * the base zoom handling.
	 */
	@Override
	public void commitZoom() {
		videoView.setBackgroundColor(Color.TRANSPARENT);
		hideMediaController();
		super.commitZoom();
	}
	
	/**
	 * Stores one boolean per page in "VideoViewOnce", keyed by the page number as a string.
	 */
	public void setPreperences(String pagenumber, boolean bValue) {
		SharedPreferences pref = context.getSharedPreferences("VideoViewOnce", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putBoolean(pagenumber, bValue);
		edit.commit();
	}
	
	/**
	 * Loads the flag into bOnce, giving false for a page that was never stored.
	 */
	public void getPrePerences(String pagenumber) {
		SharedPreferences pref = context.getSharedPreferences("VideoViewOnce", Context.MODE_PRIVATE);
		bOnce = pref.getBoolean(pagenumber, false);
	}
	
	/**
	 * Records a statistic only when the tag has bStat set and a non-empty statName. The book
	 * identifiers come from the host activity.
	 */
	private void addTagStat(SmartTagInfo obj) {
		if ( obj.bStat && !UiHelper.isEmpty(obj.statName) ) {
			UiHelper.addTagStat(base, base.sMGZID, base.sBOOKID, obj.pageName, obj.pageNo, obj.statName, base.sMGZNM, base.sMGZHO);
		}
	}	
	
}
