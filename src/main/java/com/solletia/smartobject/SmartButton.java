/*
 * Turns one PDF annotation into a tappable button view on a viewer page. The constructor splits on
 * the annotation type: a URI link opens its address when tapped, and any other type is read as a
 * SmartTagInfo whose mapTag strings pick the icon and the action. Each smart* method either wires
 * a click listener that launches an activity with extras copied from mapTag, or runs its action at
 * once. The lifecycle calls start, stop, startPlay and stopPlay drive auto-start of sound, video,
 * popup-ad and URL tags, and "once" mode is gated by a SharedPreferences flag keyed by page
 * number. The MediaPlayer, the icon bitmaps and the play flags are shared across these calls, and
 * destroy frees them and clears annot.
 */
package com.solletia.smartobject;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnVideoSizeChangedListener;
import android.net.Uri;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.solletia.common.DocumentView;
import com.solletia.common.Page;
import com.solletia.common.PageManager;
import com.solletia.common.PdfViewerActivity;
import com.solletia.common.TapzinHelper;
import com.solletia.common.UiHelper;
import com.solletia.constants.C;
import com.solletia.constants.Log;
import com.solletia.tapzinp.R;
import com.solletia.tapzinp.TapzinApps;
import com.solletia.utils.FileUtil;
import com.solletia.video.PDFVideoPopupActivity;
import com.solletia.video.PDFVideoViewActivity;

public class SmartButton extends AnnotView implements OnClickListener{
	
	private final String TAG = "SmartButton";
	
	private Context mContext;
	/**
	 * Set by casting the constructor's context, so constructing this view with any other context
	 * throws ClassCastException; used for page moves, the thumbnail toggle and the identifiers
	 * passed to statistics.
	 */
	private PdfViewerActivity base;
	private Animation ani, aniHide;
	/**
	 * bmpIcon is the custom icon loaded by setIcon and bmpIconOff the lazily loaded iconimage_off
	 * bitmap; setSoundPlayIcon swaps between them and destroy recycles both.
	 */
	private Bitmap bmpIcon, bmpIconOff;
	/**
	 * One player per button, created lazily by the sound methods and released in destroy.
	 */
	private MediaPlayer soundTagMp = null;
	/**
	 * The sound path is built as sEmbPath plus soundTagName with no separator added between them.
	 */
	private String soundTagName = "", sEmbPath="";
	
	private int type;
	/**
	 * sound_auto keeps its empty value until start() reads the sound tag's "autostart" key; the
	 * click listener wired in smartSound compares against it.
	 */
	private String uri, icontype="", iconimage = "", iconimage_off = "", sound_auto = "";	
	/**
	 * True means the next tap on a sound button takes the start/stop branch; taps set it false
	 * only when sound_auto is "on" or "once", and stop() sets it back to true.
	 */
	private boolean bPlayOn = true;
	private boolean bStart=false;
	/**
	 * Loaded from preferences by getPrePerences before each once-only check and set true after the
	 * action runs, so each check runs the action at most one time.
	 */
	private boolean bOnce = false;
	
	public SmartButton(Context context, AnnotInfo info) {
		super(context, info);
		
		mContext = context;
		
		Log.e(TAG, "check SmartButton..");		

		base = (PdfViewerActivity)context;

		
		// Read once here so every sound path for this button shares the same prefix.
		sEmbPath = FileUtil.getEmbededPath();
			
		aniHide = AnimationUtils.loadAnimation(context, R.anim.alpha2);

		
		type = info.type;
		
		Log.e(TAG, "check SmartButton type: " + type);
		
		// URI links keep the btn_web background and return without setIcon; every other type is
		// assumed to carry a SmartTagInfo, and the cast below throws outside any try if it does
		// not.
		if(type == C.ANNOT_URI_LINK){
			setBackgroundResource(R.drawable.btn_web);
			ani = AnimationUtils.loadAnimation(context, R.anim.scale);
			
			UriLink();
			
		}else{ 
			SmartTagInfo tag = (SmartTagInfo) info.value;
			ani = AnimationUtils.loadAnimation(context, R.anim.scale2);
			
			int resid = R.drawable.btn_play;
			SmartTagInfo obj = (SmartTagInfo)annot.value;
			if(obj != null){
				icontype = TapzinHelper.checkEmpty(obj.mapTag.get("icontype"));				
				iconimage = TapzinHelper.checkEmpty(obj.mapTag.get("iconimage"));
				iconimage_off = TapzinHelper.checkEmpty(obj.mapTag.get("iconimage_off"));
				
				Log.e(TAG, "check icontype: " + icontype);
				Log.e(TAG, "check iconimage: " + iconimage);
				Log.e(TAG, "check iconimage length: " + iconimage.length());
				Log.e(TAG, "check iconimage_off: " + iconimage_off);
				// iconimage2 is the fallback image key, used only when iconimage has zero length.
				if(iconimage.length() == 0) {
					iconimage = TapzinHelper.checkEmpty(obj.mapTag.get("iconimage2"));
				}
			}
			
			Log.e(TAG, "check tag.type : " + tag.type);
			// Each case picks a default drawable and wires the action; a tag type that matches no
			// case keeps btn_play and gets no click listener.
			switch(tag.type){
				case C.SMART_TAG_URL:
					resid = R.drawable.btn_web;
					smartUrl();
					break;
				case C.SMART_TAG_VIDEO:
					resid = R.drawable.btn_play;
					smartVideo();
					break;
				case C.SMART_TAG_SOUND:
					resid = R.drawable.btn_sound;
					smartSound();					
					break;
				case C.SMART_TAG_IMAGE:
					resid = R.drawable.btn_image;
					smartImage();
					break;
				case C.SMART_TAG_MAP:
					resid = R.drawable.btn_map;
					smartMap();
					break;
				case C.SMART_TAG_TEXT:
					resid = R.drawable.btn_text;
					smartText();
					break;
				case C.SMART_TAG_PAGELINK:
					// The page number comes from the "name" key and is zero-based; an empty value
					// leaves -1, which the page-link tap ignores, while non-numeric text makes
					// Integer.valueOf throw out of the constructor.
					String sPageNo = TapzinHelper.checkEmpty(tag.mapTag.get("name"));
					int pageNo = -1;
					if(sPageNo.length()>0)
						pageNo = Integer.valueOf(sPageNo);
					smartPageLink(pageNo);
					break;
				case C.SMART_TAG_WEBVIEW:
					resid = R.drawable.btn_play;
					smarWebPlayer();
					break;
				}				
			// Runs after the switch, so an icontype set in the tag overrides the default drawable
			// chosen above.
			setIcon(this, resid, icontype, iconimage);
		}
	}
	/**
	 * With icontype "none" the button has no visible icon, so start flashes bg_blink: after 1000
	 * ms aniHide starts, and 500 ms later the background turns transparent, 1.5 s after start.
	 */
	@Override
	public void start() {
		if(icontype.equals("none")){
			setBackgroundResource(R.color.bg_blink);
			postDelayed(new Runnable() {
				public void run() {	
					startAnimation(aniHide);
					postDelayed(new Runnable() {
						public void run() {	
							setBackgroundResource(R.color.bg_transparent);
						}
					}, 500);
				}
			}, 1000);
		}	
		
		
		
		// Only ANNOT_JAVASCRIPT annotations carry a SmartTagInfo, so the auto-start checks apply
		// to them alone.
		if(type == C.ANNOT_JAVASCRIPT){
			try{
				SmartTagInfo obj = (SmartTagInfo)annot.value;
				if(obj.type == C.SMART_TAG_SOUND){			
					// Stored in the field, not a local, so the click listener wired by smartSound
					// can see the mode.
					sound_auto = TapzinHelper.checkEmpty(obj.mapTag.get("autostart"));
					if(sound_auto.length() != 0){
						// "on" plays right away; "once" does nothing for sound here.
						if(sound_auto.equals("on")) {				
							smartSound(true);
						}else if(sound_auto.equals("once")){
						}
					}

				}else if(obj.type == C.SMART_TAG_VIDEO){
					String video_auto = TapzinHelper.checkEmpty(obj.mapTag.get("autostart"));
					if(video_auto.length() != 0){
						if(video_auto.equals("on")) {				
							smartVideo(true);
						}else if(video_auto.equals("once")){
							// Once mode reads the "VideoViewOnce" flag for the current page, then
							// the loop plays only on its first pass, and the flag is saved only if
							// that first page's index equals view.pageNo. Example: pages with
							// index 4 and 5 and pageNo 4 play and save true under "4", so the next
							// start skips; an empty pages list plays nothing.
							DocumentView view = base.flipper.getCurrentViewObject();
							getPrePerences("VideoViewOnce", String.valueOf(view.pageNo));
							for (Page page : view.pages) {
								if(!bOnce){
									smartVideo(true);
									bOnce = true;
		    						  if(view.pageNo == page.index) {
		    							  setPreperences("VideoViewOnce", String.valueOf(view.pageNo), true);
		    						  }
								}
							}
						}
					}
				}else if(obj.type == C.SMART_TAG_POPUP_AD ){
					 // Same once gate under "AdViewOnce"; any other autostart value, empty
					 // included, launches the ad on every start.
					 String ad_auto = TapzinHelper.checkEmpty(obj.mapTag.get("autostart"));
						if(ad_auto.equals("once")){
							DocumentView view = base.flipper.getCurrentViewObject();
							getPrePerences("AdViewOnce", String.valueOf(view.pageNo));
							for (Page page : view.pages) {
								if(!bOnce){
									smartAdPlayer();
									bOnce = true;
		    						  if(view.pageNo == page.index) {
		    							  setPreperences("AdViewOnce", String.valueOf(view.pageNo), true);
		    						  }
								}
							}
						}else
						smartAdPlayer();
				}
				else if(obj.type == C.SMART_TAG_URL){
					// Same once gate under "UrlViewOnce"; any other value that UiHelper.isEmpty
					// rejects opens the URL on every start, and an empty one does nothing.
					String ad_auto = TapzinHelper.checkEmpty(obj.mapTag.get("autostart"));
					if(ad_auto.equals("once")){
						DocumentView view = base.flipper.getCurrentViewObject();
						getPrePerences("UrlViewOnce", String.valueOf(view.pageNo));
						for (Page page : view.pages) {
							if(!bOnce){
								smartAutoUrl();
								bOnce = true;
	    						  if(view.pageNo == page.index) {
	    							  setPreperences("UrlViewOnce", String.valueOf(view.pageNo), true);
	    						  }
							}
						}
					}else if(!UiHelper.isEmpty(ad_auto)){
						smartAutoUrl();
					}
				}
			}catch (NullPointerException e) {
				Log.e(TAG, "NullPointerException: " + e.getLocalizedMessage());
			}catch (Exception e) {
				Log.e(TAG, "Exception: " + e.getLocalizedMessage());
			}
		}
	}
	
	/**
	 * Resetting bPlayOn makes the next tap a fresh start; for video, smartVideo(false) returns at
	 * once, so stop has no video effect.
	 */
	@Override
	public void stop() {
		try{
			if(type == C.ANNOT_JAVASCRIPT){
				SmartTagInfo obj = (SmartTagInfo)annot.value;	
				if(obj.type == C.SMART_TAG_SOUND) {
					 bPlayOn = true;
					 smartSound(false);
				}else if(obj.type == C.SMART_TAG_VIDEO){
					smartVideo(false);
				}
			}
		}catch (NullPointerException e) {
			Log.e(TAG, "NullPointerException: " + e.getLocalizedMessage());
		}catch (Exception e) {
			Log.e(TAG, "Exception: " + e.getLocalizedMessage());
		}
	}
	
	/**
	 * Same sound auto-start as start(), but the local sound_auto shadows the field, so the mode
	 * the click listener reads is not updated here.
	 */
	@Override
	public void startPlay() {
		try{
			if(type == C.ANNOT_JAVASCRIPT){
				SmartTagInfo obj = (SmartTagInfo)annot.value;
				if(obj.type == C.SMART_TAG_SOUND){
					String sound_auto = TapzinHelper.checkEmpty(obj.mapTag.get("autostart"));
						if(sound_auto.length() != 0){
							if(sound_auto.equals("on")) {
								smartSound(true);
							}else if(sound_auto.equals("once")){
						}
					}
				}
			}
		}catch (NullPointerException e) {
			Log.e(TAG, "NullPointerException: " + e.getLocalizedMessage());
		}catch (Exception e) {
			Log.e(TAG, "Exception: " + e.getLocalizedMessage());
		}
	}
	
	/**
	 * Stops sound like stop() but leaves bPlayOn as it is, so the next tap keeps the toggle state
	 * it had.
	 */
	@Override
	public void stopPlay() {
		try{
			if(type == C.ANNOT_JAVASCRIPT){
				SmartTagInfo obj = (SmartTagInfo)annot.value;				
				if(obj.type == C.SMART_TAG_SOUND){
					smartSound(false);
				}
			}
		}catch (NullPointerException e) {
			Log.e(TAG, "NullPointerException: " + e.getLocalizedMessage());
		}catch (Exception e) {
			Log.e(TAG, "Exception: " + e.getLocalizedMessage());
		}
	}
	
	/**
	 * After destroy annot is null, so later calls to start, stop or the tap handlers hit a
	 * NullPointerException that their catch blocks log.
	 */
	@Override
	public void destroy() {
		setBackgroundColor(Color.TRANSPARENT);
		
		if(bmpIcon != null){
			bmpIcon.recycle();
			bmpIcon = null;
		}
		if(bmpIconOff != null){
			bmpIconOff.recycle();
			bmpIconOff = null;
		}
		if(soundTagMp != null) {
			soundTagMp.release();
			soundTagMp = null;
		}
		annot = null;
	}
	
	/**
	 * Icon rules: empty icontype uses the default; a non-negative id from getDefaultIcon uses that
	 * resource; "custom" loads iconimage and falls back to the default if it is null; any other
	 * value, "none" included, is transparent.
	 */
	public void setIcon(AnnotView button, int defaultResId, String icontype, String iconimage) {
		if(TapzinHelper.isEmpty(icontype)) {
			setBackgroundResource(defaultResId);	
		}else {
			int resid = TapzinHelper.getDefaultIcon(icontype);
			if(resid >= 0){
				setBackgroundResource(resid);
			}else if(icontype.equals("custom")) {
				bmpIcon = TapzinHelper.getCustomIcon(iconimage);
				if(bmpIcon != null){
					BitmapDrawable bitmapdraw = new BitmapDrawable(bmpIcon);
					// 179 of 255 draws the custom icon at about 70 percent opacity.
					bitmapdraw.setAlpha(179);
					setBackgroundDrawable(bitmapdraw);
				}else{
					Log.e(TAG, "check iconimage null......");
					setBackgroundResource(defaultResId);
				}
			}else {
				setBackgroundResource(R.color.bg_transparent);
			}
		}
	}
	
	/**
	 * Opens the tag URL at once rather than on tap, recording the statistic first;
	 * ActivityNotFoundException is logged when no app handles the URI.
	 */
	public void smartAutoUrl() {
		try{
			SmartTagInfo obj = (SmartTagInfo)annot.value;			
			final String name = TapzinHelper.checkEmpty(obj.mapTag.get("name"));
			TapzinHelper.checkEmpty(obj.mapTag.get("title"));
			TapzinHelper.checkEmpty(obj.mapTag.get("autostart"));
			addTagStat(obj);
			Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(name));
			context.startActivity(intent);
		}catch (ActivityNotFoundException e) {
			Log.e(TAG, "ActivityNotFoundException: " + e.getLocalizedMessage());
		}catch (NullPointerException e) {
			Log.e(TAG, "NullPointerException: " + e.getLocalizedMessage());
		}catch (Exception e) {
			Log.e(TAG, "Exception: " + e.getLocalizedMessage());
		}
	}
	
	/**
	 * The listener does nothing for an empty name; otherwise it records the statistic and opens
	 * the URL with ACTION_VIEW.
	 */
	public void smartUrl() {
		try{
			SmartTagInfo obj = (SmartTagInfo)annot.value;			
			final String name = TapzinHelper.checkEmpty(obj.mapTag.get("name"));
			TapzinHelper.checkEmpty(obj.mapTag.get("title"));
			TapzinHelper.checkEmpty(obj.mapTag.get("autostart"));
			setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Log.e(TAG, "OnClick..............");
					if(name != null && name.length() > 0) {   
						addTagStat(obj);
						Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(name));
						context.startActivity(intent);
						Log.e(TAG, "url= "+name );
						Log.e(TAG, "obj= "+ obj.toString());
	     		   	}
	     	   }
		   });		
		}catch (NullPointerException e) {
			Log.e(TAG, "NullPointerException: " + e.getLocalizedMessage());
		}catch (Exception e) {
			Log.e(TAG, "Exception: " + e.getLocalizedMessage());
		}
	}
	/**
	 * Launched for result with request code 900, so the outcome returns to the hosting activity's
	 * result handler; vtype travels as the V_TYPE extra.
	 */
	public void smartAdPlayer() {
		try{
			SmartTagInfo obj = (SmartTagInfo)annot.value;			
			String name = TapzinHelper.checkEmpty(obj.mapTag.get("name"));
			String title = TapzinHelper.checkEmpty(obj.mapTag.get("title"));
			String vtype = TapzinHelper.checkEmpty(obj.mapTag.get("vtype"));
			addTagStat(obj);
				Intent intent =null;
				intent = new Intent(context, SmartAdUrl.class);
				intent.putExtra("title" , title);
				intent.putExtra("name" , name);
				intent.putExtra("type" , obj.type);
				intent.putExtra("V_TYPE", vtype);
				context.startActivityForResult(intent,900);

	     		 		   
		}catch (NullPointerException e) {
			Log.e(TAG, "NullPointerException: " + e.getLocalizedMessage());
		}catch (Exception e) {
			Log.e(TAG, "Exception: " + e.getLocalizedMessage());
		}
	}
	
	//	Web Player Start
	public void smarWebPlayer() {
		// Same pattern as smartAdPlayer but on tap, with request code 901, layer_type, and
		// KEY.FROM naming the viewer as the caller.
		try{
			final SmartTagInfo obj = (SmartTagInfo)annot.value;			
			final String name = TapzinHelper.checkEmpty(obj.mapTag.get("name"));
			final String title = TapzinHelper.checkEmpty(obj.mapTag.get("title"));
			final String layer_type = TapzinHelper.checkEmpty(obj.mapTag.get("layer_type"));
			setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if(name != null && name.length() > 0) {   
						addTagStat(obj);
						Intent intent =null;
						intent = new Intent(context, SmartUrl.class);
						intent.putExtra("title" , title);
						intent.putExtra("name" , name);
						intent.putExtra("layer_type" , layer_type);
						intent.putExtra("KEY.FROM" , "PdfViewerActivity");
						context.startActivityForResult(intent,901);
	     		   	}
	     	   }
		   });		
		}catch (NullPointerException e) {
			Log.e(TAG, "NullPointerException: " + e.getLocalizedMessage());
		}catch (Exception e) {
			Log.e(TAG, "Exception: " + e.getLocalizedMessage());
		}
	}
	
	
	public void smartPageLink( final int pageNo) {
		setOnClickListener(new OnClickListener() {
			public void onClick(View v) {				
				// Only pages in 0..count-1 act. Example: name "3" gives pageNo 3, so with at least
				// 4 pages the toast says page 4 and goToPage(3, true) runs.
				if(pageNo >= 0 && pageNo < PageManager.getPageCount()
						&& PageManager.getPageCount() != 0) {
				
					// While thumbnails are visible the tap only toggles base.bVisibleThumbnail and
					// does not move.
					if(base.isVisibleThumbnail()){
						base.setVisibleThumbnail(base.bVisibleThumbnail ? false:true);
					}
					else{
					String sMove = getResources().getString(R.string.PDF_MOVE_TO);
					try{
						((TapzinApps)context.getApplication()).displayToast(context, sMove+(pageNo+1)+" "+getResources().getString(R.string.PDF_PAGE_MOVE),false);
					}catch(Exception e){
						Log.d(TAG, "call TapzinApp displayToast Exception: " + e.getLocalizedMessage());
					}
					base.goToPage(pageNo, true);
					}
				}				
			}
		});
	}
	
	public void smartVideo() {
		try{
			SmartTagInfo obj = (SmartTagInfo)annot.value;
			TapzinHelper.checkEmpty(obj.mapTag.get("icontype"));
			final String title = TapzinHelper.checkEmpty(obj.mapTag.get("title"));
			final String name = TapzinHelper.checkEmpty(obj.mapTag.get("name"));
			final String autostart = TapzinHelper.checkEmpty(obj.mapTag.get("autostart"));
			final String style = TapzinHelper.checkEmpty(obj.mapTag.get("style"));
			final String source = TapzinHelper.checkEmpty(obj.mapTag.get("videosource"));
			final String control = TapzinHelper.checkEmpty(obj.mapTag.get("videocontrol"));
			final String repeat = TapzinHelper.checkEmpty(obj.mapTag.get("videorepeat"));
			setOnClickListener(new OnClickListener() {
				public void onClick(View v) {		
					Intent intent = null;
					// youtube and vimeo sources bypass the built-in players and open the name as a
					// URI with ACTION_VIEW.
					if(source.equals("youtube") || source.equals("vimeo")){					
						addTagStat(obj);
						Intent intent2 = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(name));
						context.startActivity(intent2);
					}else{
						// "popup" style, in any case, uses the popup player; any other style uses
						// the full view player.
						if(style.equalsIgnoreCase("popup")) {
							intent = new Intent(context, PDFVideoPopupActivity.class);							  
						}else {
							intent = new Intent(context, PDFVideoViewActivity.class);							
						}
						// A static flag on TapzinHelper, set before launching either built-in
						// player.
						TapzinHelper.bPopup = true;
						if(intent != null) {
							addTagStat(obj);
							intent.putExtra("title", title);
							intent.putExtra("name", name);
							intent.putExtra("autostart",autostart);
							intent.putExtra("style",style);
							intent.putExtra("source", source);
							intent.putExtra("control", control);
							intent.putExtra("repeat", repeat);
							context.startActivity(intent);
						}
					}
				}
			});		
		}catch (NullPointerException e) {
			Log.e(TAG, "NullPointerException: " + e.getLocalizedMessage());
		}catch (Exception e) {
			Log.e(TAG, "Exception: " + e.getLocalizedMessage());
		}
	}
	
	/**
	 * The auto-start path: false returns at once, and unlike the tap path it never routes youtube
	 * or vimeo to ACTION_VIEW but passes them as the source extra to the built-in players.
	 */
	public void smartVideo(boolean bPlay) {
		if(!bPlay)
			return;
		try{
			SmartTagInfo obj = (SmartTagInfo)annot.value;
			final String title = TapzinHelper.checkEmpty(obj.mapTag.get("title"));
			final String name = TapzinHelper.checkEmpty(obj.mapTag.get("name"));
			final String autostart = TapzinHelper.checkEmpty(obj.mapTag.get("autostart"));
			final String style = TapzinHelper.checkEmpty(obj.mapTag.get("style"));
			final String source = TapzinHelper.checkEmpty(obj.mapTag.get("videosource"));
			final String control = TapzinHelper.checkEmpty(obj.mapTag.get("videocontrol"));
			final String repeat = TapzinHelper.checkEmpty(obj.mapTag.get("videorepeat"));
			
			Intent intent = null;
			if(style.equalsIgnoreCase("popup")) {
				intent = new Intent(context, PDFVideoPopupActivity.class);							  
			}else {
				intent = new Intent(context, PDFVideoViewActivity.class);							
			}
			if(intent != null) {
				addTagStat(obj);
				intent.putExtra("title", title);
				intent.putExtra("name", name);
				intent.putExtra("autostart",autostart);
				intent.putExtra("style",style);
				intent.putExtra("source", source);
				intent.putExtra("control", control);
				intent.putExtra("repeat", repeat);
				context.startActivity(intent);
			}
		}catch (NullPointerException e) {
			Log.e(TAG, "NullPointerException: " + e.getLocalizedMessage());
		}catch (Exception e) {
			Log.e(TAG, "Exception: " + e.getLocalizedMessage());
		}
	}
	
    /**
     * Mode 0 is private to the app; commit writes synchronously, so the flag is saved before the
     * method returns.
     */
    public void setPreperences(String strPreperencesName,String field,boolean success){
		SharedPreferences pref = context.getSharedPreferences(strPreperencesName, 0); 
		SharedPreferences.Editor edit = pref.edit();
    	edit.putBoolean(field, success);
		edit.commit();
	}
	
	// Loads into bOnce whether the once-only action has already run for this key
	public void getPrePerences(String strPreperencesName,String field){
		// A missing key reads as false, so the first visit to a page is not yet marked as done.
		SharedPreferences pref = context.getSharedPreferences(strPreperencesName, 0); 
		bOnce = pref.getBoolean(field, false);
	}
	
	/**
	 * Every tap records the statistic and opens SmartTagMapV2 with the five map fields as extras.
	 */
	public void smartMap() {
		try{
			SmartTagInfo obj = (SmartTagInfo)annot.value;
			final String title = TapzinHelper.checkEmpty(obj.mapTag.get("title"));
			final String name       = TapzinHelper.checkEmpty(obj.mapTag.get("name")); 
			final String address = TapzinHelper.checkEmpty(obj.mapTag.get("address")); 
			final String tel        = TapzinHelper.checkEmpty(obj.mapTag.get("tel")); 
			final String location       = TapzinHelper.checkEmpty(obj.mapTag.get("location"));
			setOnClickListener(new OnClickListener() {
				public void onClick(View v) {		
					addTagStat(obj);
					Intent intent = new Intent(context, SmartTagMapV2.class);
					intent.putExtra("title", title);
					intent.putExtra("name", name);
					intent.putExtra("address", address);
					intent.putExtra("tel", tel);
					intent.putExtra("location", location);
					context.startActivity(intent);
				}
			});
		}catch (NullPointerException e) {
			Log.e(TAG, "NullPointerException: " + e.getLocalizedMessage());
		}catch (Exception e) {
			Log.e(TAG, "Exception: " + e.getLocalizedMessage());
		}
	}
	
	public void smartText() {
		try{
			SmartTagInfo obj = (SmartTagInfo)annot.value;			
			final String title = TapzinHelper.checkEmpty(obj.mapTag.get("title"));
			final String name = TapzinHelper.checkEmpty(obj.mapTag.get("name")); 
			final String fontsize = TapzinHelper.checkEmpty(obj.mapTag.get("textfontsize"));
			
			float text_size;
			// Empty textfontsize means 10.0; non-numeric text throws in Float.parseFloat, caught
			// below, and then no click listener is set.
			if(fontsize.length() > 0)
				text_size = Float.parseFloat(fontsize);
			else
				text_size = 10.f;
			
			final String style = TapzinHelper.checkEmpty(obj.mapTag.get("style"));
			
			// A final copy so the anonymous listener can capture the parsed size.
			final float f = text_size;
			
			setOnClickListener(new OnClickListener() {
				public void onClick(View v) {		
					addTagStat(obj);
					Intent intent = new Intent(context, SmartTagText.class);
					intent.putExtra("title", title);
					intent.putExtra("name", name);
					intent.putExtra("textfontsize", f);
					intent.putExtra("style", style);
					context.startActivity(intent);
				}
			});
		}catch (NullPointerException e) {
			Log.e(TAG, "NullPointerException: " + e.getLocalizedMessage());
		}catch (Exception e) {
			Log.e(TAG, "Exception: " + e.getLocalizedMessage());
		}
	}
	
	/**
	 * Every tap records the statistic and opens GalleryView; both the "subtitle" and "subtitles"
	 * keys are forwarded as separate extras.
	 */
	public void smartImage() {
		try{
			SmartTagInfo obj = (SmartTagInfo)annot.value;			
			final String style = TapzinHelper.checkEmpty(obj.mapTag.get("style"));
			final String subtitle = TapzinHelper.checkEmpty(obj.mapTag.get("subtitle"));
			final String subtitles = TapzinHelper.checkEmpty(obj.mapTag.get("subtitles"));
			final String title = TapzinHelper.checkEmpty(obj.mapTag.get("title"));
			final String name = TapzinHelper.checkEmpty(obj.mapTag.get("name"));
			setOnClickListener(new OnClickListener() {
				public void onClick(View v) {		
					addTagStat(obj);
					Intent intent = new Intent(context, GalleryView.class);
					intent.putExtra("style", style);
					intent.putExtra("subtitle", subtitle);
					intent.putExtra("subtitles", subtitles);
					intent.putExtra("title", title);
					intent.putExtra("name", name);
					context.startActivity(intent);
				}
			});
		}catch (NullPointerException e) {
			Log.e(TAG, "NullPointerException: " + e.getLocalizedMessage());
		}catch (Exception e) {
			Log.e(TAG, "Exception: " + e.getLocalizedMessage());
		}
	}
		
	/**
	 * Called with true by auto-start and with false by stop paths; the icon is set to its off
	 * state at the end either way.
	 */
	public void smartSound(boolean bPlay) {
		try{
			if(bPlay){
				SmartTagInfo obj = (SmartTagInfo)annot.value;
				soundTagName = TapzinHelper.checkEmpty(obj.mapTag.get("name"));
				
				try{
					addTagStat(obj);
					
					if(soundTagMp == null){
						soundTagMp = new MediaPlayer();
						soundTagMp.setOnCompletionListener(new OnCompletionListener() {
							
							public void onCompletion(MediaPlayer mp) {
								setSoundPlayIcon(true);
							}
						});	
						soundTagMp.setOnPreparedListener(new OnPreparedListener() {
							public void onPrepared(MediaPlayer mp) {
								soundTagMp.seekTo(0);
								setSoundPlayIcon(true);
								if(bStart){
									bStart = false;
								}
							}
						});
						soundTagMp.setOnErrorListener(new OnErrorListener() {				
							public boolean onError(MediaPlayer mp, int what, int extra) {
								return false;
							}
						});
						soundTagMp.setOnVideoSizeChangedListener(new OnVideoSizeChangedListener() {
							public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
							}
						});
					}
		
						// Any existing player, including the one just built, is released and
						// replaced by MediaPlayer.create; the listeners set above stay on the
						// released player, and a null from create leaves soundTagMp null so
						// nothing starts.
						if(soundTagMp != null) {
							soundTagMp.release();
							soundTagMp = MediaPlayer.create(context, Uri.parse(sEmbPath+soundTagName));
						}					
						if(soundTagMp != null) {	
							soundTagMp.start();
						}
				}catch(Exception e){
						
				}
			}else{
				try{
					if(soundTagMp != null) {
						// stop then prepare puts the player back in a state where start can run
						// again.
						soundTagMp.stop();
						soundTagMp.prepare();
					}
				}catch(Exception e){

				}
			}
			setSoundPlayIcon(true);
		}catch (NullPointerException e) {
			Log.e(TAG, "NullPointerException: " + e.getLocalizedMessage());
		}catch (Exception e) {
			Log.e(TAG, "Exception: " + e.getLocalizedMessage());
		}
	}
	
	/**
	 * Runs from the constructor, so the data source is set and prepared synchronously when the
	 * button is built; the name is read without checkEmpty, so a missing key puts the text "null"
	 * at the end of the path.
	 */
	public void smartSound() {
		try{
			final SmartTagInfo obj = (SmartTagInfo)annot.value;
			soundTagName = obj.mapTag.get("name");
			
			if(soundTagMp == null){
				soundTagMp = new MediaPlayer();
				soundTagMp.setOnCompletionListener(new OnCompletionListener() {
					
					public void onCompletion(MediaPlayer mp) {
						setSoundPlayIcon(true);
					}
				});	
				soundTagMp.setOnPreparedListener(new OnPreparedListener() {
					public void onPrepared(MediaPlayer mp) {
						if(soundTagMp != null){
							soundTagMp.seekTo(0);
						}
						setSoundPlayIcon(true);
						if(bStart){
							bStart = false; 
						}
					}
				});
				soundTagMp.setOnErrorListener(new OnErrorListener() {				
					public boolean onError(MediaPlayer mp, int what, int extra) {						
						return false;
					}
				});
				soundTagMp.setOnVideoSizeChangedListener(new OnVideoSizeChangedListener() {
					public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
					}
				});
			}
			
			if(soundTagMp != null) {				
				soundTagMp.setDataSource(context, Uri.parse(sEmbPath+soundTagName));
				soundTagMp.prepare();
			}
			
			// Example with sound_auto "on": start() plays, the first tap sets bPlayOn false and
			// stops the playing sound, and the second tap sets bPlayOn true and restarts from the
			// beginning; with no autostart mode, taps just toggle by isPlaying.
			setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if(bPlayOn){	
						addTagStat(obj);
						if(sound_auto.equals("once") || sound_auto.equals("on")){
							bPlayOn = false;
						}
						try{
							bStart = false;
							if(soundTagMp != null && soundTagMp.isPlaying()) {
								// Stopping then preparing rewinds, so the next start plays from
								// the beginning.
								soundTagMp.stop();
								soundTagMp.prepare();
								
								bStart = true;
							}else if(soundTagMp != null) {	
								soundTagMp.start();
							}
							// False selects the playing icon: bmpIcon or btn_sound.
							setSoundPlayIcon(false);
						}catch(Exception e){
							
						}						
					}else{
						bPlayOn = true;
						setSoundPlayIcon(true);	
						try{
							if(soundTagMp != null)
							{
								soundTagMp.stop();
								soundTagMp.prepare();
								soundTagMp.start();
							}
						}catch(Exception e){
							
						}
					}					
				}
			});		

		}catch (NullPointerException e) {
			Log.e(TAG, "NullPointerException: " + e.getLocalizedMessage());
		}catch (Exception e) {
			Log.e(TAG, "Exception: " + e.getLocalizedMessage());
		}
	}
	
	/**
	 * false shows the playing icon from bmpIcon; true shows the idle icon, loading iconimage_off
	 * on first use; "none" stays transparent either way.
	 */
	private void setSoundPlayIcon(boolean bOn) {
		if(!bOn){
			if(icontype.equals("custom") && bmpIcon != null){
				BitmapDrawable bitmapdraw = new BitmapDrawable(bmpIcon);
				bitmapdraw.setAlpha(179);
				setBackgroundDrawable(bitmapdraw);
			}
			else if(icontype.equals("none"))
				setBackgroundResource(R.color.bg_transparent);
			else
				setBackgroundResource(R.drawable.btn_sound);
		}else{
			if(bmpIconOff == null)
				bmpIconOff = TapzinHelper.getCustomIcon(iconimage_off);
			
			if(icontype.equals("custom") && bmpIconOff != null){
				BitmapDrawable bitmapdraw = new BitmapDrawable(bmpIconOff);
				bitmapdraw.setAlpha(179);
				setBackgroundDrawable(bitmapdraw);
			}
			else if(icontype.equals("none"))
				setBackgroundResource(R.color.bg_transparent);
			else
				setBackgroundResource(R.drawable.btn_sound_x);
		}		
	}
	
	private void UriLink() {
		try{
			// String.valueOf turns a null sUri into the text "null"; the try covers only setup, so
			// an exception thrown by startActivity inside the tap escapes it.
			UriInfo obj = (UriInfo)annot.value;
			uri = String.valueOf(obj.sUri);
			setOnClickListener(new OnClickListener() {
				public void onClick(View v) {		
					Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
					context.startActivity(intent);				
				}
			});
		}catch (NullPointerException e) {
			Log.e(TAG, "NullPointerException: " + e.getLocalizedMessage());
		}catch (Exception e) {
			Log.e(TAG, "Exception: " + e.getLocalizedMessage());
		}
	}

	@Override
	public void onClick(View view) {
		try{
			SmartTagInfo obj = (SmartTagInfo)annot.value;
		}catch (NullPointerException e) {
			Log.e(TAG, "NullPointerException: " + e.getLocalizedMessage());
		}catch (Exception e) {
			Log.e(TAG, "Exception: " + e.getLocalizedMessage());
		}
	}

	/**
	 * Records a statistic only when the tag enables it and has a stat name, tagging it with the
	 * viewer's magazine and book identifiers and the tag's page.
	 */
	private void addTagStat(SmartTagInfo obj){
		if(obj.bStat && !UiHelper.isEmpty(obj.statName))
		{			
			UiHelper.addTagStat(base, base.sMGZID, base.sBOOKID, obj.pageName, obj.pageNo, obj.statName, base.sMGZNM, base.sMGZHO);			
		}
	}
	
}
