/*
 * Annotation view that shows an image file from the embedded content folder, named by the smart
 * tag's "name" entry and stretched over the whole view. It starts hidden. start() shows it only if
 * the bitmap decoded, and stop() hides it. A click hides it again and shows the linker view when
 * that view's bAutoHide is set. destroy() recycles the bitmap and detaches the click listener.
 */
package com.solletia.smartobject;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solletia.common.PdfViewerActivity;
import com.solletia.common.TapzinHelper;
import com.solletia.common.UiHelper;
import com.solletia.tapzinp.R;
import com.solletia.utils.FileUtil;

public class SmartCellTypeImage extends AnnotView implements View.OnClickListener {
	private PdfViewerActivity base;
	private Animation ani, aniHide;
	private String uri = "";
	private Bitmap bmpBg;
	private LinearLayout.LayoutParams params;
	private ImageView imgView;

	public SmartCellTypeImage(Context context, AnnotInfo info) {
		super(context, info);
		base = (PdfViewerActivity) context;
		ani = AnimationUtils.loadAnimation(context, R.anim.scale2);
		aniHide = AnimationUtils.loadAnimation(context, R.anim.alpha2);
		SmartTagInfo tag = (SmartTagInfo) annot.value;
		String sImage = "";
		if (tag != null) {
			sImage = TapzinHelper.checkEmpty(tag.mapTag.get("name"));
		}
		// decodeFile returns null when the file is missing or cannot be decoded; the view then
		// keeps no image and start() never shows it.
		bmpBg = BitmapFactory.decodeFile(FileUtil.getEmbededPath() + sImage);		
		
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		
		imgView = new ImageView(getContext());
		imgView.setLayoutParams(params);
		addView(imgView);
		
		if (bmpBg != null) {
			imgView.setImageBitmap(bmpBg);
		}
		
		setOnClickListener(this);
		// Hidden until start(), so nothing covers the page before activation.
		setVisibility(View.GONE);
	}

	@Override
	public void start() {
		if (bmpBg != null) {
			setVisibility(View.VISIBLE);
		}
	}
	@Override
	public void stop() {
		if (getVisibility() == View.VISIBLE) {
			setVisibility(View.GONE);
		}
	}

	@Override
	public void destroy() {		
		setBackgroundColor(Color.TRANSPARENT);
		if (bmpBg != null) {
			bmpBg.recycle();
			bmpBg = null;
		}
		annot = null;
		setOnClickListener(null);
	}

	@Override
	@SuppressLint("DefaultLocale")
	public void onClick(View v) {
		// When linker exists and has bAutoHide set, it is shown again as this image hides itself.
		if (linker != null && linker.bAutoHide) {
			linker.setVisibility(View.VISIBLE);
		}
		setVisibility(View.GONE);
	}

	@SuppressWarnings("unused")
	private void addTagStat(SmartTagInfo obj) {
		if (obj.bStat) {
			if (!UiHelper.isEmpty(obj.statName)) {
				UiHelper.addTagStat(base, base.sMGZID, base.sBOOKID, obj.pageName, obj.pageNo, obj.statName, base.sMGZNM, base.sMGZHO);				
			}
		}
	}
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (imgView != null) {
			// The child is placed by hand at this view's full width and height, so the image
			// covers the whole annotation area.
			imgView.layout(0, 0, getWidth(), getHeight());
		}
	}
}
