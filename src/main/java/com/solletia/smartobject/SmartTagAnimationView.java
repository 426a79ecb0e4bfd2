/*
 * Plays a frame-by-frame image animation inside an annotation view, driven by options read from
 * the tag's map. The constructor decodes every frame listed in the name option and turns the frame
 * rate into a timer period. When autostart is empty, a play button is laid over the view, and a
 * click or touch calls animation(true). That call adds the frame layout once and schedules a Timer
 * task, which posts message 0 to mHandler; the handler shows the current bitmap and advances
 * frame. The fields frame and count are shared between the timer thread and the handler, and
 * destroy() recycles the bitmaps and clears references.
 */
package com.solletia.smartobject;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solletia.common.TapzinHelper;
import com.solletia.common.UiHelper;
import com.solletia.constants.Log;
import com.solletia.tapzinp.R;
import com.solletia.utils.FileUtil;

import java.util.Timer;
import java.util.TimerTask;

public class SmartTagAnimationView extends AnnotView{
	
	private static final String TAG = "SmartTagAnimationView";
	
	/**
	 * Index of the next bitmap to show; the handler increments it and the timer task wraps it back
	 * to 0 once it reaches images.length.
	 */
	private int frame = 0;
	/**
	 * Number of complete passes through all frames, compared against repeatCount.
	 */
	private int count = 0;
	
	// Frame Period calculation
	private float framesecond = 30.f;
	/**
	 * Milliseconds between frames; at the default 30 fps this is 1000 / 30 = 33.33, truncated to
	 * 33.
	 */
	private long period;

	private Button btnPlay = null;
	private Bitmap bmpIcon = null;

	private int iBtnW = 50;
	private int iBtnH = 50;

	// Option Data --- start
	private String title;
	private String name;

	private String animationframe;
	private String repeatcount;
	private String autostart;

	/**
	 * Stays 0 when the option is absent, which selects the endless-loop branch of the timer task.
	 */
	private int repeatCount;
	private Bitmap ani_bit[];

	private boolean ani_onoff = true;
	private boolean ani_once = true;

	private LinearLayout animation_layout;
	private ImageView animation_view;
	private LinearLayout.LayoutParams params;

	private Timer mTimer;
	private AnimatiobViewTask task;
	private Animation ani;
	private Animation aniHide;

	/**
	 * Ensures animation_layout is added only once, because addView on a view that already has a
	 * parent throws IllegalStateException.
	 */
	private boolean bAdd = false;
	
	private String icontype;
	private String iconimage;
	
	public SmartTagAnimationView(Context context, AnnotInfo annot) {
		super(context, annot);

		Log.e(TAG, "+++ demian SmartTagAnimationView....");

		ani = AnimationUtils.loadAnimation(context, R.anim.scale2);
		aniHide = AnimationUtils.loadAnimation(context, R.anim.alpha2);

		SmartTagInfo obj = (SmartTagInfo) annot.value;
		title = obj.mapTag.get("title");
		title = TapzinHelper.checkEmpty(title);
		
		name = obj.mapTag.get("name");
		name = TapzinHelper.checkEmpty(name);
		
		animationframe = obj.mapTag.get("animationframe");
		animationframe = TapzinHelper.checkEmpty(animationframe);
		
		repeatcount = obj.mapTag.get("repeatcount");
		repeatcount = TapzinHelper.checkEmpty(repeatcount);
		
		autostart = obj.mapTag.get("autostart");
		autostart = TapzinHelper.checkEmpty(autostart);
		
		icontype = obj.mapTag.get("icontype");
		icontype = UiHelper.checkEmpty(icontype);

		iconimage = obj.mapTag.get("iconimage");
		iconimage = TapzinHelper.checkEmpty(iconimage);
		// Falls back to the iconimage2 option when iconimage is empty.
		if(iconimage.length()==0)
			iconimage = TapzinHelper.checkEmpty(obj.mapTag.get("iconimage2"));
		
		// Frame file names are separated by ';', so "a.png;b.png" gives two frames; String.split
		// always returns at least one element, even for an empty name.
		images = name.split(";");
		
		if (images.length > 0) {
			ani_bit = new Bitmap[images.length];
			for (int i = 0; i < images.length; i++) {
				// decodeFile returns null for a missing or unreadable file, so slots may be null
				// and the handler then shows no image for that frame.
				ani_bit[i] = BitmapFactory.decodeFile(FileUtil
						.getEmbededPath() + images[i]);
			}
		}

		if (animationframe.length() > 0) {
			// A non-numeric value makes parseFloat throw NumberFormatException out of the
			// constructor; the same applies to parseInt below.
			framesecond = Float.parseFloat(animationframe);
		}

		if (repeatcount.length() > 0) {
			repeatCount = Integer.parseInt(repeatcount);
		}

		// A frame rate of 0 gives 1000 / 0 = Infinity, which the cast turns into Long.MAX_VALUE.
		period = (long) (1000.f / framesecond);
		
		initComponents();
	}

	String[] images;
	
	/**
	 * Builds the frame layout without attaching it, since animation() adds it on first play; the
	 * play button is created only when autostart is empty.
	 */
	private void initComponents() {
		Log.e(TAG, "+++ demian initComponents....");
		animation_layout = new LinearLayout(getContext());
		animation_view = new ImageView(getContext());
		
		params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		
		this.setLayoutParams(params);
		animation_layout.setLayoutParams(params);
		animation_layout.addView(animation_view);

		Log.e(TAG, "+++ demian autostart..: " + autostart);

		if (autostart.equals("")) {
			btnPlay = new Button(getContext());
			if(icontype.equalsIgnoreCase("none")){
				btnPlay.setBackgroundResource(R.color.bg_transparent);
			}
			else if (icontype.equals("custom")) {
				bmpIcon = TapzinHelper.getCustomIcon(iconimage);

				if (bmpIcon != null) {
					BitmapDrawable bitmapdraw = new BitmapDrawable(bmpIcon);
					// 179 of 255 gives the custom icon about 70% opacity.
					bitmapdraw.setAlpha(179);
					btnPlay.setBackgroundDrawable(bitmapdraw);
				} else
					btnPlay.setBackgroundResource(R.drawable.btn_play);

			} else {
				int resid = TapzinHelper.getDefaultIcon(icontype);
				
				// A negative id means there is no default icon for this type.
				if(resid < 0)
					resid = R.drawable.btn_play;
				
				btnPlay.setBackgroundResource(resid);
			}
			
			// Click Animation
			btnPlay.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Hides the button so the frames are not covered while they play.
					btnPlay.setVisibility(View.INVISIBLE);
					animation(true);
				}
			});
			
			this.addView(btnPlay, params);
		}
	}
	
	@Override
	public void start() {
		Log.e(TAG, "+++ demian start..autostart: " + autostart);
		// With no autostart, the button is shown; for a "none" icon, the view blinks for 1000 ms,
		// fades with aniHide, and turns transparent 500 ms later.
		if (autostart.length()==0) {
			if (btnPlay != null) {
				btnPlay.setVisibility(VISIBLE);
				if (animation_layout != null)
					animation_layout.setVisibility(GONE);

				if(icontype.equals("none")){
					Log.e(TAG, "+++ demian start.none...");
					setBackgroundResource(R.color.bg_blink);

					postDelayed(new Runnable() {
						@Override
						public void run() {					
							startAnimation(aniHide);
							postDelayed(new Runnable() {
								@Override
								public void run() {
									setBackgroundResource(R.color.bg_transparent);
								}
							}, 500);
						}
					}, 1000);
				}
			}
		} else if (autostart.equals("on")) {
			animation(true);
		} else if (autostart.equals("once")) {
		}
	}

	@Override
	public void stop() {
		// Resetting both counters means the next play starts at frame 0 with a fresh repeat count.
		frame = 0;
		count = 0;
		
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}

		if (task != null) {
			task.cancel();
			task = null;
		}

		if (btnPlay != null) {
			btnPlay.setVisibility(VISIBLE);
			if (animation_layout != null)
				animation_layout.setVisibility(GONE);
		}
	}

	@Override
	public void destroy() {
		// After this, ani_bit is null, so a late handler message skips drawing instead of touching
		// recycled bitmaps.
		if (ani_bit != null) {
			for (int i = 0; i < ani_bit.length; i++) {
				Bitmap bmp = ani_bit[i];
				if(bmp != null)
					bmp.recycle();
			}
			ani_bit = null;
		}
		
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}

		if (task != null) {
			task.cancel();
			task = null;
		}
		
		if (btnPlay != null){
			btnPlay.setBackgroundColor(Color.TRANSPARENT);
			btnPlay = null;
		}
		
		if (this.bmpIcon != null) {
			this.bmpIcon.recycle();
			bmpIcon = null;
		}

		removeAllViews();
		
		setOnClickListener(null);
		
		annot = null;
		animation_layout = null;
		animation_view = null;
		params = null;
	}

	/**
	 * Only a true argument does anything: it attaches and shows the frame layout, then restarts
	 * the timer from frame 0.
	 */
	public void animation(boolean autostart) {
		Log.e(TAG, "+++ demian animation autostart: " + autostart);
		if (autostart) {
			try {
				if (animation_layout != null) {
					if(!bAdd){
						bAdd = true;
						setBackgroundColor(Color.TRANSPARENT);
						addView(animation_layout);
					}
						
					animation_layout.setVisibility(VISIBLE);

					if (btnPlay != null) {
						// Tapping the running animation hides the frames and brings back the play
						// button.
						animation_layout.setOnClickListener(new OnClickListener(){

							@Override
							public void onClick(View v) {
								if (animation_layout != null)
									animation_layout.setVisibility(GONE);

								btnPlay.setVisibility(VISIBLE);
							}
							
						});
					}
				}
			} catch (IllegalStateException e) {

			}

			ani_onoff = false;
			frame = 0;
			count = 0;

			// Cancelling the old Timer also discards its scheduled task, so repeated taps never
			// leave two timers running.
			if (mTimer != null) {
				mTimer.cancel();
				mTimer = null;
			}

			task = new AnimatiobViewTask();
			mTimer = new Timer();

			if (mTimer != null && task != null) {
				// The first frame comes after 100 ms, and later runs follow every period ms.
				mTimer.schedule(task, 100, period);
			}

		}
	}

	/**
	 * Runs on the thread that built the view, so bitmaps are set on the view only from that thread
	 * and not from the timer thread.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				if(frame < images.length && animation_view != null && ani_bit != null)
					animation_view.setImageBitmap(ani_bit[frame]);
				
				frame++;
			}
		}
	};

	/**
	 * With repeatCount > 0, the first run loops, sending one frame per period; for 3 frames and
	 * repeatCount 2 it shows 0,1,2,0,1,2, then count reaches 2 and later runs send nothing. A
	 * negative repeatCount sends no frames at all.
	 */
	public class AnimatiobViewTask extends TimerTask {

		// 타이머 task 구현
		public void run() {

			if (mHandler == null || images == null)
				return;

			if (repeatCount != 0) {
				while (count < repeatCount) {
					mHandler.sendEmptyMessage(0);

					try {
						Thread.sleep(period);
						
						// This relies on the handler having advanced frame during the sleep.
						if (frame >= images.length) {
							frame = 0;
							count++;
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {
				// With repeatCount 0, each tick shows one frame and wraps at the end, so playback
				// loops until stop() or destroy().
				mHandler.sendEmptyMessage(0);
				if (frame >= images.length)
					frame = 0;
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		
		// The frame layout and image view always fill the whole view.
		if (animation_layout != null)
			animation_layout.layout(0, 0, this.getWidth(), this.getHeight());
		if (animation_view != null)
			animation_view.layout(0, 0, this.getWidth(), this.getHeight());

		if(this.btnPlay == null) return;

		int iDefaultSize = getResources().getDimensionPixelSize(R.dimen.s_icon);
		iBtnH = iDefaultSize;
		iBtnW = iDefaultSize;
		
		int iViewH = this.getHeight();
		int iViewW = this.getWidth();			

		// A tall bitmap taller than the view is scaled to the view height; for example, 40x80 in a
		// 200x60 view gives 30x60 at x = 85, y = 0. A wide bitmap wider than the view is scaled to
		// the view width, and any other bitmap keeps its own size.
		if(bmpIcon != null){
			int iBmpH = bmpIcon.getHeight();
			int iBmpW = bmpIcon.getWidth();

			if(iBmpH > iBmpW && iBmpH > iViewH){
				iBtnH = iViewH;
				iBtnW = iBtnH * iBmpW / iBmpH;
			}
			else if(iBmpW > iBmpH && iBmpW > iViewW){
				iBtnW = iViewW;
				iBtnH = iBtnW * iBmpH / iBmpW;
			}
			else{
				iBtnH = iBmpH;
				iBtnW = iBmpW;
			}
		}
		else if(icontype.equalsIgnoreCase("none")){//none icon
			iBtnH = iViewH;
			iBtnW = iViewW;
		}
		
		int x = (getWidth() - iBtnW)/2;
		int y = (getHeight() - iBtnH)/2;
		btnPlay.layout(x, y, x + iBtnW, y + iBtnH);
	}

	/**
	 * Any touch event restarts the animation from frame 0. Returning false on a down event means
	 * the rest of that gesture is not delivered to this view.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent motionevent) {
		if (btnPlay != null)
			btnPlay.setVisibility(View.INVISIBLE);
		
		animation(true);
		
		return false;
	}
}
