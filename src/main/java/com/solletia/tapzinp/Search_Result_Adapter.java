/*
 * Fills each row of the search result list from a SearchResultInfo: the magazine name, the issue
 * name, a description, the event and new badges, and a cover image. Covers come from hashBg, which
 * maps a local cover path to a DrawableInfo. When the cover is not cached, the row shows an empty
 * thumbnail, and if the file exists on disk the adapter calls activity.loadingImage with that
 * path. addNotFound marks a path as having no file, and isLoadingImage reports whether a drawable
 * is cached for a path. Tapping a cover opens BookListActivity for that magazine.
 */
package com.solletia.tapzinp;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solletia.common.UiHelper;
import com.solletia.data.BookCaseInfo;
import com.solletia.data.DrawableInfo;
import com.solletia.data.SearchResultInfo;
import com.solletia.utils.FileUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class Search_Result_Adapter extends BaseAdapter {
	private static final String TAG = "Search_Result_Adapter";
	public LayoutInflater inflater = null;
	public int layout = 0;
	public SearchActivity activity = null;
	public ArrayList<SearchResultInfo> arrMagazine = null;
	/**
	 * Keyed by the local cover path, which is the book folder plus the file name taken from the
	 * cover URL. An entry holds either a drawable or a not-found marker set by addNotFound.
	 */
	public HashMap<String, DrawableInfo> hashBg = null;

	public Search_Result_Adapter(SearchActivity activity, int layout, ArrayList<SearchResultInfo> array) {
		this.activity = activity;
		this.layout = layout;
		this.arrMagazine = array;

		this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.hashBg = new HashMap<String, DrawableInfo>();
	}

	@Override
	public int getCount() {
		return arrMagazine == null ? 0 : arrMagazine.size();
	}

	@Override
	public Object getItem(int pos) {
		return arrMagazine == null ? null : arrMagazine.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ImageView imgSCover = null;

		if (convertView == null) {
			convertView = inflater.inflate(layout, null);
			imgSCover = (ImageView) convertView.findViewById(R.id.imgCover);
			// The cover ImageView is kept as the row's tag so recycled rows skip that lookup. The
			// other child views are still looked up on every call.
			convertView.setTag(imgSCover);
		} else {
			imgSCover = (ImageView) convertView.getTag();
		}
		// Once the activity sets bDestroy, rows are returned as they were inflated or recycled,
		// without any data bound.
		if (activity.bDestroy) {
			return convertView;
		}

		final SearchResultInfo info = arrMagazine.get(position);

		imgSCover.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// A row with no BOOKID does nothing on tap. The intent itself carries only the
				// magazine name, the magazine id and the magazine service code.
				if (info == null || info.BOOKID == null || info.BOOKID.length() == 0) {
					return;
				}

				Intent it = new Intent(activity, BookListActivity.class);
				it.putExtra("KEY.MGZNM", info.MGZNM);
				it.putExtra("KEY.MGZID", info.MGZID);
				it.putExtra("KEY.SERVICE_CD", activity.getResources().getString(R.string.SERVICE_CODE_MAGAZINE));
				activity.startActivity(it);

			}
		});

		TextView txtMgzName = (TextView) convertView.findViewById(R.id.txtMgzName);
		TextView txtHoName = (TextView) convertView.findViewById(R.id.txtHoName);
		TextView txtInfo = (TextView) convertView.findViewById(R.id.txtInfo);
		ImageView imgEvent = (ImageView) convertView.findViewById(R.id.imgEvent);
		ImageView imgNew = (ImageView) convertView.findViewById(R.id.imgNew);

		txtMgzName.setText(info.MGZNM);
		txtHoName.setText(info.BNAME);
		// Grid mode hides the description. List mode shows it, capped at the mgz_info_maxlines
		// dimension truncated to an int.
		if(activity.isGridType()){
			txtInfo.setVisibility(View.GONE);
		}else{
			txtInfo.setVisibility(View.VISIBLE);
			int iMaxLines = (int)activity.getResources().getDimension(R.dimen.mgz_info_maxlines);
			if(UiHelper.isTablet(activity)){
				txtInfo.setMaxLines(iMaxLines);
			}else{
				txtInfo.setMaxLines(iMaxLines);
			}
			txtInfo.setText(info.M_DESC);
		}
		
		// The match ignores case, so "y" and "Y" both show the badge. EVENTYN has to be non-null
		// here.
		if (info.EVENTYN.equalsIgnoreCase("Y")) {
			imgEvent.setVisibility(View.VISIBLE);
		} else {
			imgEvent.setVisibility(View.GONE);
		}
		if (info.bNew) {
			imgNew.setVisibility(View.VISIBLE);
		} else {
			imgNew.setVisibility(View.GONE);
		}
		
		final int version = Build.VERSION.SDK_INT;
		// The border background is set on every API level except 16.
		if(version != Build.VERSION_CODES.JELLY_BEAN){
			imgSCover.setBackgroundResource(R.drawable.layout_border);
		}
		
		String sPath = FileUtil.getBookPath(info.MGZID, info.BOOKID);
		String sFile = FileUtil.getFileNameFromURL(info.SPATH);
		// A lookup finds the cover only when the loader stored it under this same concatenated
		// string, so any change to how the key is built has to match on both sides.
		String sCoverPath = sPath + sFile;
		
		DrawableInfo dInfo = hashBg.get(sCoverPath);
		if (dInfo != null && dInfo.drawable != null) {
			imgSCover.setBackgroundColor(Color.TRANSPARENT);
			imgSCover.setImageDrawable(dInfo.drawable);
		} else {
			// The placeholder is set first so a recycled row never shows the previous item's
			// cover.
			imgSCover.setImageDrawable(null);
			imgSCover.setBackgroundColor(Color.TRANSPARENT);
			imgSCover.setBackgroundResource(R.drawable.empty_thumbnail);
			boolean bExist = FileUtil.exist(sCoverPath);
			if (!bExist) {
				if (dInfo == null || !dInfo.bNotFound) {
				} else {
					// A missing file that addNotFound has already marked ends the bind here, which
					// also skips the divider setup below.
					return convertView;
				}
			}else{
				// This runs on every bind while the cover is not in hashBg but the file exists.
				activity.loadingImage(sCoverPath, false);
			}
		}
		
		// In list mode with two columns, only even positions show the vertical divider. Position 4
		// shows it and position 5 hides it.
		if(!activity.isGridType()){
			ImageView dividerV = (ImageView)convertView.findViewById(R.id.dividerV);
			int numCols = activity.iColNum;
			if(numCols == 2 && position%2 == 0){
				dividerV.setVisibility(View.VISIBLE);
			}else{
				dividerV.setVisibility(View.GONE);
			}
		}
		
		return convertView;
	}

	/**
	 * 이미지 로딩 완료 여부
	 * 
	 * @param cInfo
	 */
	public boolean isLoadingImage(BookCaseInfo cInfo) {
		boolean bLoading = false;
		if (cInfo == null || hashBg == null) {
			return bLoading;
		}

		// The lookup uses cInfo.IMGPATH, so the result is true only if that exact string is the
		// key the drawable was stored under.
		DrawableInfo dInfo = hashBg.get(cInfo.IMGPATH);
		if (dInfo != null && dInfo.drawable != null) {
			bLoading = true;
		}
		return bLoading;
	}

	/**
	 * 존재하지 않는 파일 // 로딩 시도를 안하기 위해
	 * 
	 * @param sLocalFile
	 */
	public void addNotFound(String sLocalFile) {
		// Stores a null drawable with the not-found flag. While the file stays missing, getView
		// then returns early for this path.
		DrawableInfo info = new DrawableInfo(null, true);
		hashBg.put(sLocalFile, info);
	}

}
