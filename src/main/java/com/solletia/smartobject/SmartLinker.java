/*
 * Shows an icon button over the page that, when tapped, reveals a linked annotation view and
 * starts it. The constructor reads the icon and link settings from the annotation's tags and sets
 * the background. setLinkView must be called to attach the target and install the tap handler.
 * start briefly highlights a transparent icon, and stop makes the button visible again after a tap
 * has hidden it.
 */
package com.solletia.smartobject;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.solletia.common.PdfViewerActivity;
import com.solletia.common.TapzinHelper;
import com.solletia.tapzinp.R;

public class SmartLinker extends AnnotView implements View.OnClickListener {

	private Animation ani;  
	private Animation aniHide;
	private PdfViewerActivity base;

	private Bitmap bmpIcon;
	private Bitmap bmpIconOff;
	   
	/**
	 * Numeric code from getLinkType; stays 0 when the tags are missing or the type is not
	 * recognised.
	 */
	private int link_type = 0;
	private String icontype = "";
	private String iconimage = "";
	
	
	private AnnotView linkView = null;
	
	public SmartLinker(Context context, AnnotInfo _info) {
		super(context, _info);

		base = (PdfViewerActivity)context;
		aniHide = AnimationUtils.loadAnimation(context, R.anim.alpha2);// 애니메이션 2의 설정을
		// 불러와 aniHide에 대입
		ani = AnimationUtils.loadAnimation(context, R.anim.scale2); 
		
		SmartTagInfo obj = (SmartTagInfo) annot.value;
		// When the value is null, both icon strings stay empty and setIcon uses the default image.
		if (obj != null)
		{
			icontype = TapzinHelper.checkEmpty(obj.mapTag.get("icontype"));
			iconimage = TapzinHelper.checkEmpty(obj.mapTag.get("iconimage"));
			
			String sType = TapzinHelper.checkEmpty(obj.mapTag.get("link_type"));
			link_type = getLinkType(sType);

			if (iconimage.length() == 0 )	// iconimage가 없으면 iconimage2를 사용
				iconimage = TapzinHelper.checkEmpty(obj.mapTag.get("iconimage2"));
		}
		setIcon(this, R.drawable.btn_image, icontype, iconimage);
	}

	/**
	 * Replaces any earlier target and click handler.
	 */
	public void setLinkView(AnnotView view){
		linkView = view;
		
		smartLinker();
		
	}
	@Override
	public void onClick(View v) {
		
	}

	@Override
	public void start() {
		if (icontype.equals("none"))	// 투명 아이콘이면 잠시 강조 표시
		{
			// The blink colour shows for 1000 ms, then aniHide starts, and 500 ms later the
			// background turns transparent.
			this.setBackgroundResource(R.color.bg_blink);
			
			this.postDelayed(new Runnable() {
				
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

	/**
	 * Restores visibility if a tap with bAutoHide set had hidden the button.
	 */
	@Override
	public void stop() {

		if (this.getVisibility() != View.VISIBLE)
		{
			setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void startPlay() {

	}

	@Override
	public void stopPlay() {

	}

	@Override
	public void destroy() {
		// The background is cleared first, so the drawable wrapping bmpIcon is no longer set when
		// the bitmap is recycled.
		setBackgroundColor(Color.TRANSPARENT);		
		
		if (bmpIcon != null)
		{
			bmpIcon.recycle();
			bmpIcon = null;
		}
		if (bmpIconOff != null)
		{
			bmpIconOff.recycle();
			bmpIconOff = null;
		}

		this.annot = null;
		
			}
	
	/**
	 * Chooses the background in this order: the default resource for an empty icontype, a built-in
	 * icon when getDefaultIcon returns 0 or more, the custom bitmap for "custom" (the default
	 * resource if it fails to load), and otherwise transparent. The background is always set on
	 * this view.
	 */
	public void setIcon(AnnotView button, int defaultResId, String icontype, String iconimage)
	{
		
		if (TapzinHelper.isEmpty(icontype))
		{
			setBackgroundResource(defaultResId);
		}
		else
		{
			int resid = TapzinHelper.getDefaultIcon(icontype);
			if (resid >= 0)
			{
				setBackgroundResource(resid);
			}
			else if (icontype.equals("custom"))
			{
				bmpIcon = TapzinHelper.getCustomIcon(iconimage);
				if (bmpIcon != null)
				{
					BitmapDrawable bitmapdraw = new BitmapDrawable(bmpIcon);
					// 179 of 255 draws the custom icon at about 70 percent opacity.
					bitmapdraw.setAlpha(179);
					setBackgroundDrawable(bitmapdraw);
				}
				else
					setBackgroundResource(defaultResId);
			}
			else 
			{
				setBackgroundResource(R.color.bg_transparent);
			}
		}
	}
	/**
	 * The match ignores case. For example, "Video" gives 3, and an empty or unknown string gives
	 * 0.
	 */
	private int getLinkType(String sLinkType) {
		if(sLinkType.equalsIgnoreCase("video"))	{
			return 3;
		}else if(sLinkType.equalsIgnoreCase("map"))	{
			return 6;
		}else if(sLinkType.equalsIgnoreCase("animation"))	{
			return 9;
		}else if(sLinkType.equalsIgnoreCase("text"))	{
			return 10;
		}else if(sLinkType.equalsIgnoreCase("image"))	{
			return 7;
		}
		return 0;
	}

	/**
	 * On a tap this hides the button when bAutoHide is set, then shows linkView and starts it.
	 * linkView must be a SmartCellTypeImage, or the cast throws ClassCastException.
	 */
	public void smartLinker() {

		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if (linkView != null)
				{
					if (bAutoHide)
						setVisibility(View.GONE);
					
					linkView.setVisibility(View.VISIBLE);
					
					((SmartCellTypeImage)linkView).start();
				}
			}
		});
	}
}
