/*
 * Lists the outline entries of the open PDF, each with its title, its page number and a thumbnail
 * of that page, and moves the viewer to that page when the thumbnail is tapped. Thumbnails are
 * built the first time a row shows them and are cached by page.
 */
package com.solletia.common;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solletia.constants.C;
import com.solletia.tapzinp.R;
import com.solletia.utils.FileUtil;

import java.util.HashMap;
import java.util.List;

public class IndexListAdapter extends BaseAdapter {

	public PdfViewerActivity activity;
	public LayoutInflater inflater = null;
	public int layout;
	public List<OutlineLink> arrOutline;
	/**
	 * Framed thumbnails keyed by zero-based page index, so scrolling back to a row does not decode
	 * the file again.
	 */
	public HashMap<Integer, BitmapDrawable> hashBg;

	public IndexListAdapter(PdfViewerActivity activity, int layout, List<OutlineLink> array) {
		this.activity = activity;
		this.layout = layout;
		this.arrOutline = array;

		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		hashBg = new HashMap<Integer, BitmapDrawable>();
	}

	@Override
	public int getCount() {
		return arrOutline.size();
	}

	@Override
	public Object getItem(int position) {
		return arrOutline.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if (convertView == null) {
			convertView = inflater.inflate(layout, null);
		}

		ImageView imgThumbnail = (ImageView) convertView.findViewById(R.id.imgPdfIndex);
		TextView txtTitle = (TextView) convertView.findViewById(R.id.txtPdfIndexTitle);
		TextView txtPage = (TextView) convertView.findViewById(R.id.txtPdfIndexPage);
		
		OutlineLink info = arrOutline.get(position);
		// Links have the form "#12": the hash is stripped and the text shows "12 Page", while the
		// thumbnail and the jump use index 11, one below the printed page. A null link gives an
		// empty page text and no thumbnail.
		String sPage = info.getLink();
		if (sPage == null) {
			sPage = "";
		} else {
			 sPage = sPage.replace("#", "");
		}
		txtTitle.setText(info.toString());
		txtPage.setText(sPage + " Page");
		
		Integer intPageNo = 0;
		if (sPage.length() > 0)
			intPageNo = new Integer(sPage);
		int pageNo = -1;
		if (sPage.length() > 0)
			pageNo = intPageNo;
		if (pageNo >= 0) {
			final int iLinkPage = pageNo - 1;
			BitmapDrawable drawable = this.hashBg.get(iLinkPage);
			if (drawable != null) {
				imgThumbnail.setBackgroundColor(Color.TRANSPARENT);
				imgThumbnail.setImageDrawable(drawable);
			} else {
				// On a cache miss the saved thumbnail is decoded and framed at thumbnail size. If
				// no thumbnail decodes, the image is cleared so a reused row does not keep showing
				// another page.
				Bitmap bmp = FileUtil.loadThumbnail(iLinkPage);
				if (bmp != null) {
					Resources res = this.activity.getResources();
					
					int iResW = 0, iResH = 0;
					iResW = res.getDimensionPixelSize(R.dimen.w_thumbnail);
					iResH = res.getDimensionPixelSize(R.dimen.h_thumbnail);
					
					BitmapDrawable drawableThumb = FileUtil.getThumbmailDrawable(bmp, iResW, iResH, C.ALIGN_CENTER, 5, activity.paintBg);

					if (drawableThumb != null) {
						this.hashBg.put(new Integer(iLinkPage), drawableThumb);
						imgThumbnail.setBackgroundColor(Color.TRANSPARENT);
						imgThumbnail.setImageDrawable(drawableThumb);
					}
				} else {
					imgThumbnail.setImageDrawable(null);
				}
			}
			imgThumbnail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.goToPage(iLinkPage, true);
				}
			});
		} else {
			imgThumbnail.setImageDrawable(null);
		}

		return convertView;
	}

}
