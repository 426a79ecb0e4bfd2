/*
 * Adapts a list of EventInfo records for a list view. Each row shows the banner, title, entry
 * period, announcement date, prize and description, and passes banner and result-button taps back
 * to the owning EventFragment by row position. Banner images are read only from hashBg, a map from
 * local file path to drawable, so a row whose path has no entry there shows an empty, transparent
 * banner. The banner size is read from the fragment once and shared by all rows.
 */
package com.solletia.tapzinp;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solletia.common.BaseActivity;
import com.solletia.common.UiHelper;
import com.solletia.data.BookCaseInfo;
import com.solletia.data.EventInfo;
import com.solletia.utils.FileUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class Event_Adapter extends BaseAdapter {
	
	public BaseActivity activity = null;
	public int layout = 0;
	public ArrayList<EventInfo> arrEvent = null;
	public LayoutInflater inflater = null;
	public EventFragment fragment = null;
	/**
	 * Keyed by the local file path that getView builds: the event folder plus the file name taken
	 * from BNR_URL.
	 */
	public HashMap<String, BitmapDrawable> hashBg = null;
		
	/**
	 * Created on the first getView call from fragment.iBannerW and fragment.iBannerH, then reused
	 * for every row.
	 */
	LinearLayout.LayoutParams params = null;
	
	public Event_Adapter(EventFragment fragment, BaseActivity activity, int layout, ArrayList<EventInfo> array) {
		this.fragment = fragment;
		this.activity = activity;
		this.layout = layout;
		this.arrEvent = array;
		this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.hashBg = new HashMap<String, BitmapDrawable>();
	}
	
	@Override
	public int getCount() {
		return arrEvent == null? 0 : arrEvent.size();
	}

	@Override
	public Object getItem(int position) {
		return arrEvent == null? null : arrEvent.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Rows are recycled. A reused convertView gets every field below set again on each call,
		// so nothing from its previous row stays visible.
		if (convertView == null) {
            convertView = inflater.inflate(layout, null);
        }

		// Once the activity reports that it is being destroyed, rows are returned without any data
		// bound to them.
		if (activity.bDestroy == false) {
			final EventInfo info = arrEvent.get(position);
		
			final LinearLayout layoutBanner = (LinearLayout) convertView.findViewById(R.id.layoutBanner);
			if (params == null) {
				params = new LinearLayout.LayoutParams(fragment.iBannerW, fragment.iBannerH);
			}
			layoutBanner.setLayoutParams(params);
			
			// 이벤트 제목
			TextView txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
			txtTitle.setText(info.BNR_NAME);
			
			// 이벤트 응모기간
			TextView txtPeriod = (TextView) convertView.findViewById(R.id.txtPeriod);
			String sStart = getDate(info.E_START);
			String sEnd = getDate(info.E_END);
			txtPeriod.setText(sStart + " ~ " + sEnd);
			
			// 당첨발표일
			TextView txtNotice = (TextView) convertView.findViewById(R.id.txtNotice);
			txtNotice.setText(getDate(info.E_NOTICE));
			
			// 당첨상품
			TextView txtGoods = (TextView) convertView.findViewById(R.id.txtGoods);
			txtGoods.setText(info.E_PRIZE);
			
			// 이벤트 설명
			TextView txtDesc = (TextView) convertView.findViewById(R.id.txtDesc);
			txtDesc.setText(info.E_DESC);
			
			// 당첨여부 조회버튼
			TextView btnResult = (TextView) convertView.findViewById(R.id.btnResult);
			btnResult.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					fragment.showEventResult(position);
				}
			});
			// The result button is shown only when E_RESULT is non-empty.
			if (UiHelper.isEmpty(info.E_RESULT)) {
				btnResult.setVisibility(View.GONE);
			} else {
				btnResult.setVisibility(View.VISIBLE);
			}
			
			// 이벤트 배너 이미지
			String sPath = FileUtil.getEventPath();
			String sFile = FileUtil.getFileNameFromURL(info.BNR_URL);
			String sLocalPath = sPath + sFile;
			
			// Only the cache is read here. A missing entry clears the background so that a
			// recycled row does not keep another event's banner.
			BitmapDrawable drawable = hashBg.get(sLocalPath);
			if (drawable != null) {
				layoutBanner.setBackgroundColor(Color.TRANSPARENT);
				layoutBanner.setBackgroundDrawable(drawable);
			} else {
				layoutBanner.setBackgroundDrawable(null);
				layoutBanner.setBackgroundColor(Color.TRANSPARENT);
			}
			
			layoutBanner.setOnClickListener(new View.OnClickListener() {
				   public void onClick(View v) {
					   fragment.linkPage(position);
				   }
			});
			
			ImageView divider = (ImageView) convertView.findViewById(R.id.imgDivider);
			// Only the last row hides its divider; with 3 events, rows 0 and 1 show it and row 2
			// does not.
			if (position < getCount() - 1) {
				divider.setVisibility(View.VISIBLE);
			} else {
				divider.setVisibility(View.GONE);
			}
		}
		
		return convertView;
	}
	
	
	/**
	 * Returns true when a drawable is cached under the given item's IMGPATH, and false for a null
	 * item or a missing entry.
	 */
	public boolean isLoadingImage(BookCaseInfo info) {
		boolean bLoading = false;
		
		if (info != null && hashBg != null) {
			BitmapDrawable drawable = hashBg.get(info.IMGPATH);
			if (drawable != null) {
				bLoading = true;
			}
		}
		
		return bLoading;
	}
	
	
	// yyyy/mm/dd 형태로 변환 (2012/04/08)
	public String getDate(String yyyyMMddhh) {
		// Works the same way as EventResultActivity.getDate: the first eight characters become
		// yyyy/MM/dd, and shorter input is returned as is.
		if (yyyyMMddhh.length() >= 8) {
			String sRet = yyyyMMddhh.substring(0, 4);
			
			sRet += "/";		
			
			sRet += yyyyMMddhh.substring(4, 6);
			
			sRet += "/";
			
			sRet += yyyyMMddhh.substring(6, 8);
			
			yyyyMMddhh = sRet;
		}

		return yyyyMMddhh;
	}
}
