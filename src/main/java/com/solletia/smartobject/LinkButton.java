/*
 * Clickable annotation view that either opens a URL through an ACTION_VIEW intent or moves the
 * hosting PdfViewerActivity to a page. The constructor reads the target from the AnnotInfo. A
 * page-link annotation carries a LinkInfo page number. A smart-tag annotation carries a map whose
 * "name" entry is a URL or a 1-based page number. setIcon picks the background, and start()
 * briefly flashes it when no custom bitmap is shown. onClick uses whichever target was filled in,
 * logging a tag statistic before opening a URL, and destroy() recycles the icon bitmap and
 * detaches the click listener.
 */
package com.solletia.smartobject;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.solletia.common.PageManager;
import com.solletia.common.PdfViewerActivity;
import com.solletia.common.TapzinHelper;
import com.solletia.common.UiHelper;
import com.solletia.constants.C;
import com.solletia.constants.Log;
import com.solletia.tapzinp.R;

public class LinkButton extends AnnotView implements View.OnClickListener {
	private static final String TAG = "LinkButton";
	/**
	 * The constructor casts the context to PdfViewerActivity, so this view can only be created
	 * inside that activity.
	 */
	private PdfViewerActivity base;
	private Bitmap bmpIcon;		
	private Animation ani, aniHide;	
	/**
	 * Zero-based target page; the default -1 fails onClick's range check, so no page jump happens.
	 */
	private int		pageNo = -1;
	/**
	 * Filled only for URL smart tags; onClick checks it before pageNo, so a non-empty URL always
	 * wins over a page target.
	 */
	private String	uri = "";
	private String    title = "";
	private String    icontype = "";
	private String    iconimage = "";
	
	public LinkButton(Context context, AnnotInfo info) {
		super(context, info);
		base = (PdfViewerActivity) context;
		ani = AnimationUtils.loadAnimation(context, R.anim.scale2);
		aniHide = AnimationUtils.loadAnimation(context, R.anim.alpha2);

		// 10: page link, 30: smart tag
		if (info.type == C.ANNOT_PAGE_LINK) {
			LinkInfo objLink = (LinkInfo)info.value;
			pageNo	= objLink.iLinkPageNo;
			setIcon("", "");
		}
		else if (annot.type == C.ANNOT_JAVASCRIPT) {			
			SmartTagInfo tag = (SmartTagInfo)annot.value;
			Log.d(TAG, "+++++++ 잡지 업데이트 관련 체크 tag:" + tag.toString());
			
			if (tag != null) {
			    // checkEmpty is applied so the later isEmpty, equals and length calls work on the
			    // map values.
			    icontype = TapzinHelper.checkEmpty(tag.mapTag.get("icontype"));
			    iconimage = TapzinHelper.checkEmpty(tag.mapTag.get("iconimage"));
				
				Log.d(TAG, "+++++++ 잡지 업데이트 관련 체크 icontype:" + icontype + " / iconimage: " + iconimage);
				Log.d(TAG, "+++++++ 잡지 업데이트 관련 체크 iconimage.length:" + iconimage.length());
			}
			
			setIcon(icontype, iconimage);
			
			// type 2 opens a URL, otherwise "name" holds a 1-based page number
			if (tag.type == C.SMART_TAG_URL) {
				SmartTagInfo obj = (SmartTagInfo)annot.value;
				title		= TapzinHelper.checkEmpty(obj.mapTag.get("title"));
				uri			= TapzinHelper.checkEmpty(tag.mapTag.get("name"));				
			} else {
				// For non-URL tags, "name" holds a 1-based page; an empty value leaves pageNo at
				// -1, and non-numeric text makes Integer.valueOf throw NumberFormatException.
				String sPageNo = TapzinHelper.checkEmpty(tag.mapTag.get("name"));
				if (sPageNo.length() > 0) {
					pageNo = Integer.valueOf(sPageNo);
					// Converts to the 0-based index used by goToPage, e.g. "5" becomes 4.
					pageNo -- ;
				}
			}
		}
	
		setOnClickListener(this);
	}
	
	public void setIcon(String icontype, String iconimage) {
		
		Log.d(TAG, "+++++++ 잡지 업데이트 관련 체크 setIcon called...  icontype: " + icontype + " / iconimage:" + iconimage);
		
		// Each branch ends on one background: an empty type gives the blink colour, and "custom"
		// gives the loaded bitmap, or the blink colour if loading fails. Any other type ends on
		// the blink colour, which replaces the default icon resource applied just above.
		if (TapzinHelper.isEmpty(icontype)) {
			Log.d(TAG, "+++++++ 잡지 업데이트 관련 체크 setIcon called... is empty");
			setBackgroundResource(R.color.bg_blink);
		} else {	
			int resid = TapzinHelper.getDefaultIcon(icontype);
			if (resid >= 0) {
				setBackgroundResource(resid);
				Log.d(TAG, "+++++++ 잡지 업데이트 관련 체크 setIcon setbackground resid:" + resid);
			}
		
			if (icontype.equals("custom")) {
				bmpIcon = TapzinHelper.getCustomIcon(iconimage);
				if (bmpIcon != null) {
					Log.d(TAG, "+++++++ 잡지 업데이트 관련 체크 setIcon bmpIcon not null");
					BitmapDrawable bitmapdraw = new BitmapDrawable(bmpIcon);
					// 179 out of 255 is about 70% opacity, so the page stays partly visible under
					// the icon.
					bitmapdraw.setAlpha(179);
					setBackgroundDrawable(bitmapdraw);
					Log.d(TAG, "+++++++ 잡지 업데이트 관련 체크 setIcon bmpIcon not null set background...");
				} else {
					setBackgroundResource(R.color.bg_blink);
					Log.d(TAG, "+++++++ 잡지 업데이트 관련 체크 setIcon bmpIcon null");
				}
			} else {
				setBackgroundResource(R.color.bg_blink);
				Log.d(TAG, "+++++++ 잡지 업데이트 관련 체크 setIcon icontype not custom -- bmpIcon null");
			}
		}		
	}
	
	
	@Override
	public void start() {
		// A custom bitmap stays shown; otherwise the hotspot shows the blink colour for 1000 ms,
		// fades with aniHide, and 500 ms later becomes transparent.
		if (bmpIcon == null) {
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

	@Override
	public void stop() {	
	}

	@Override
	public void destroy() {		
		setBackgroundColor(Color.TRANSPARENT);
		// recycle() frees the pixel memory, and nulling the reference makes start() and a repeated
		// destroy() treat the icon as absent.
		if (bmpIcon != null) {
			bmpIcon.recycle();
			bmpIcon = null;
		}

		annot = null;
		setOnClickListener(null);
	}

	@Override
	@SuppressLint("DefaultLocale")
	public void onClick(View v) {
		if(uri != null && uri.length()>0){

			if (annot.type == C.ANNOT_JAVASCRIPT) {			
				SmartTagInfo tag = (SmartTagInfo)annot.value;
				addTagStat(tag);
			}
			
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
			context.startActivity(intent);										
		} 
		else if (pageNo >= 0 && pageNo < PageManager.getPageCount() && PageManager.getPageCount() != 0) {			
			if(base.isVisibleThumbnail()){
				base.setVisibleThumbnail(base.bVisibleThumbnail ? false : true);
			}
			else{
				base.goToPage(pageNo, true);
			}
		}
	}

	/**
	 * Records a statistic only when the tag is flagged for stats and names one.
	 */
	private void addTagStat(SmartTagInfo obj) {
		if (obj.bStat) {
			if (!UiHelper.isEmpty(obj.statName)) {
				UiHelper.addTagStat(base, base.sMGZID, base.sBOOKID, obj.pageName, obj.pageNo, obj.statName, base.sMGZNM, base.sMGZHO);				
			}
		}
	}
	
}
