/*
 * Decides whether a page annotation is drawn as a fixed-size icon button and places it on screen,
 * keeping its own copy of the annotation's rectangle. isButtonStyle reads the annotation type and,
 * for script annotations, the tag's style, icontype and link_id attributes; it also sets bLinkType
 * and bAutoHide as a side effect. resetSize calls it and, for buttons only, smart_btnsize shrinks
 * the stored rectangle around its centre to an icon shape. setLayout then converts that rectangle
 * to pixels, so it must run after any resetSize. The lifecycle and playback methods here are empty
 * hooks.
 */
package com.solletia.smartobject;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.RectF;
import android.os.Build;
import android.widget.LinearLayout;

import com.solletia.common.BitmapManager2;
import com.solletia.common.TapzinHelper;
import com.solletia.common.UiHelper;
import com.solletia.constants.C;
import com.solletia.constants.Log;
import com.solletia.tapzinp.R;
import com.solletia.utils.FileUtil;

public class AnnotView extends LinearLayout
{
	public AnnotInfo annot;
	
	Activity context;
	/**
	 * Working copy of the annotation bounds in unscaled page units, copied from the AnnotInfo in
	 * the constructor; smart_btnsize rewrites these four fields, setLayout reads them, and in the
	 * y direction bottom is the larger value, measured upward from the scroll rectangle's bottom
	 * edge.
	 */
	float left;
	float top;
	float right;
	float bottom;
	
	public boolean bCurrent = false;
	
	public AnnotView(Context context, AnnotInfo annotObj) {
		super(context);
		this.context = (Activity) context;
		left	= annotObj.left;
		top		= annotObj.top;
		right	= annotObj.right;
		bottom	= annotObj.bottom;
		annot = annotObj;
		
	}	
	public void start() {
	}

	public void stop() {		
	}
	public void startPlay() {		
	}
	public void stopPlay() {		
	}
	public void destroy() {
		
	}
	
	public void commitZoom() {
	}
	
	/**
	 * Set only as a side effect of isButtonStyle, and only ever to true there, so it stays set on
	 * later calls.
	 */
	public boolean bLinkType;
	
	/**
	 * Becomes true when a linker tag has auto_hide equal to Y in either case; like bLinkType it is
	 * never cleared here.
	 */
	public boolean bAutoHide;
	
	private static final String TAG = "AnnotView";
	
	/**
	 * Page links are never buttons and URI links always are; other non-script types default to a
	 * button. For script annotations the tag type decides, with a cell style, an icontype of none
	 * or a link_id turning some tag types into plain areas. Any exception yields false.
	 */
	public boolean isButtonStyle(){
		boolean bRet = true;

		try {
			if (annot.type == C.ANNOT_PAGE_LINK) {
				bRet = false;

			} else if (annot.type == C.ANNOT_URI_LINK) {
				bRet = true;

			} else {
			
				// A value that is not a SmartTagInfo throws ClassCastException, and a null value
				// throws at the tag.type log line; both are caught below and give false.
				SmartTagInfo tag = (SmartTagInfo)annot.value;

				Log.e(TAG,"+++  annot.type : "+annot.type);
				Log.e(TAG,"+++  tag.type : "+tag.type);
				
				if (annot.type == C.ANNOT_JAVASCRIPT) {
					String sStyle = "";
					String sIconType = "";
					String sLinkeType = "";
					
					sStyle = UiHelper.checkEmpty(tag.mapTag.get("style"));
					sIconType = UiHelper.checkEmpty(tag.mapTag.get("icontype"));
					sLinkeType = UiHelper.checkEmpty(tag.mapTag.get("link_id"));
					
					// bLinkType is assigned before the checks below, so a non-empty link_id
					// already makes the embedded HTML, video, image and URL tags non-button in
					// this same call.
					if(tag.type != C.SMART_TAG_LINKER) {
						if(!UiHelper.isEmpty(sLinkeType)) {
							bLinkType = true;
						}
					}
					
					if(tag.type == C.SMART_TAG_LINKER) {
						String sAuto = UiHelper.checkEmpty(tag.mapTag.get("auto_hide"));
						if(sAuto.equalsIgnoreCase("Y")) {
							bAutoHide = true;
						}
					}
					
					if (tag.type == C.SMART_TAG_WEBVIEW) {
						
						if(Build.VERSION.SDK_INT <=10)//2.3---그곳은 버튼 형태로 변경.
						{
							bRet = true;
						}
						else {
							// The cell style only applies on platform versions above 10; older
							// versions always keep the button.
							if(sStyle.equals("cell")) {
								bRet = false;
							} else {
								bRet = true;
							}
						}
					} else if (tag.type == C.SMART_TAG_POPUP_AD || tag.type == C.SMART_TAG_SCROLL) {
						bRet = false;
					} else if (tag.type == C.SMART_TAG_EMBEDEDHTML || tag.type == C.SMART_TAG_VIDEO || tag.type == C.SMART_TAG_IMAGE
							|| tag.type == C.SMART_TAG_URL) {

						// 기본 표시형식은 버튼형식이다.
						if (!sStyle.equals("cell") && bLinkType == false) {
							if(sIconType.equals("none")){
								bRet = false;
							} else {
								bRet = true;
							}
						} else {
							bRet = false;
						}
					} else if (tag.type == C.SMART_TAG_ANIMATION) {
						bRet = false;
					} else if (tag.type == C.SMART_TAG_PAGELINK) {
						if(sIconType.equals("none")){
							bRet = false;
						} else {
							bRet = true;
						}
					} else {
						bRet = true;
					}
				} else {
					bRet = true;
				}
			}
		} catch(NullPointerException ex) {
			bRet = false;
			Log.e(TAG, "NullPointerException: "+ex.getLocalizedMessage());
			return bRet;
		} catch(Exception ex) {
			bRet = false;
			Log.e(TAG, "Exception: "+ex.getLocalizedMessage());
			return bRet;
		}
		return bRet;
	}
	
	/**
	 * 리사이즈 관련 함수
	 * */
	public void resetSize(float scaleFactor, RectF scrollRect)
	{		
		// Only button-style annotations are resized; other annotations keep the full rectangle
		// they were given.
		boolean bButtonStyle = isButtonStyle();
		
        if (bButtonStyle) {
        	smart_btnsize(scaleFactor, scrollRect);
        }
	}
	
	/**
	 * The target shape defaults to a square of the s_icon size. A custom icon whose file exists
	 * under embeddedFiles replaces it with the bitmap's own size, and both sizes are assigned only
	 * after both reads succeed.
	 */
	public void smart_btnsize(float scaleFactor, RectF scrollRect){
			
        int iDefaultSize = getResources().getDimensionPixelSize(R.dimen.s_icon);
		int btnWidth = iDefaultSize;//기준 아이콘 크기(기본 아이콘 크기)
		int btnHeight = iDefaultSize;
		int iBmpW = 0;
		int iBmpH = 0;
		
		String icontype = "";
		String iconimage = "";
		if (annot.type == C.ANNOT_JAVASCRIPT) {
			SmartTagInfo obj = (SmartTagInfo)annot.value;
			if (obj != null) {
				icontype = TapzinHelper.checkEmpty(obj.mapTag.get("icontype"));
				iconimage = TapzinHelper.checkEmpty(obj.mapTag.get("iconimage"));
				if (iconimage.length() == 0) {	// iconimage가 없으면 iconimage2로부터 가져온다.
					iconimage = TapzinHelper.checkEmpty(obj.mapTag.get("iconimage2"));
				}
			}
			
			if (icontype.equals("custom")){
				String sPath = FileUtil.getBookPath() + "embeddedFiles/";
				String sFile = sPath + iconimage;
				boolean bExist = FileUtil.exist(sFile);
				if(bExist) {
					try
				    { 
						iBmpW = BitmapManager2.getBitmapOfWidth(sFile);
						iBmpH = BitmapManager2.getBitmapOfHeight(sFile);
						btnWidth = iBmpW;
						btnHeight = iBmpH; 				
				    }
					catch (Exception e) {
					 }
				}
			}	
		}
		
		float fHeight	= bottom * scaleFactor - top * scaleFactor;
		float fWidth	= right * scaleFactor - left * scaleFactor;
		
		float fNewHeight	= fHeight;//기본값
		float fNewWidth		= fWidth;
		
		if (!icontype.equals("none")){	// Icon타입이 None일경우 별도의 작업하지 않는다.
			
			Log.d(TAG, "smart_btnsize get orig btnWidth : "+btnWidth+ "/ btnHeight:"+btnHeight);
			// Equal sides give a square: with a 200 by 100 scaled area, both new sides become 100.
			if (btnWidth == btnHeight) {
				
				fNewHeight	= Math.min(fHeight, fWidth);
				fNewWidth	= fNewHeight;

			} else {
					
				Log.d(TAG, "smart_btnsize  fNewHeight: "+fNewHeight+" / btnHeight: "+btnHeight +" / fNewWidth :"+ fNewWidth + " / iBmpH: "+ iBmpH);	
				
				// Non-square bitmap: if the area is taller than the bitmap, the area is kept as
				// is; if it is wider, width becomes the bitmap width and height follows the
				// bitmap's aspect.
				if (fNewHeight > btnHeight && iBmpH > 0) {
					// fNewHeight, fNewWidth 유지
					Log.d(TAG, "smart_btnsize aaaa  fNewHeight: "+fNewHeight+" / fNewWidth : "+fNewWidth);
				} else if (fNewWidth > btnWidth && iBmpW > 0) {
					
					fNewWidth	= btnWidth;
					fNewHeight	= iBmpH * fNewWidth / iBmpW;
				}
				
				else {
					// Otherwise width is kept and height follows the aspect, so a 40 by 20 bitmap
					// in a 30-wide area gives height 20 × 30 / 40 = 15.
					fNewHeight	= iBmpH * fNewWidth / iBmpW;
				}
			}	
		}
		
		// Together these steps resize around the old centre: left 0, right 100, top 0, bottom 50,
		// scale 2 and a 100 square give left 25, right 75, top 0, bottom 50.
		top		= ((bottom * scaleFactor - fNewHeight) / scaleFactor);
		right	= ((left * scaleFactor + fNewWidth) / scaleFactor);//즉 버튼은 왼쪽 아래를 기준으로 변경된다.
		
		left	+= ((fWidth - fNewWidth) / 2) / scaleFactor;
		right	+= ((fWidth - fNewWidth) / 2) / scaleFactor;
		
		top		-= ((fHeight - fNewHeight) / 2) / scaleFactor;
		bottom	-= ((fHeight - fNewHeight) / 2) / scaleFactor;
	}
	
	/**
	 * 로컬 좌표 계산 함수
	 * */
	public void setLayout(float scaleFactor, RectF scrollRect)
	{				
			
			// The y axis is flipped: the view's pixel top is scrollRect.bottom minus bottom times
			// scaleFactor, and its height is the scaled difference between bottom and top.
			float fHeight	= bottom * scaleFactor - top * scaleFactor;
			float fWidth	= right * scaleFactor - left * scaleFactor;

			float btnX		= scrollRect.left + left * scaleFactor;
			float btnY		= (scrollRect.bottom - top * scaleFactor) - fHeight;
			
			layout((int)btnX, (int)btnY, (int)(btnX + fWidth), (int)(btnY + fHeight));
	}
	public void onResume() {	
	}
	
	public void onPause() {
	}
	
	public void setLinker(SmartLinker view) {
		linker = view;
	}

	public SmartLinker linker;	
	@Override
	public void onConfigurationChanged (Configuration newConfig) {
	}
}
