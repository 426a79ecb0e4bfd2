/*
 * Adapts the user's favorite magazines for a grid or list. Each cell shows the cover, the magazine
 * and issue names, the publisher, event and new badges, a push-alarm toggle and, in edit mode, a
 * selection toggle. Taps on the cover or publisher open BookListActivity for that magazine, and
 * alarm changes go to fragment.requestTOS1301 with "Y" or "N". Selection state lives in arrCheck,
 * one Boolean per magazine by position: setEditMode rebuilds it, checkAll and the cell toggles
 * change it, and isEmptyCheck reads it. Cover images come only from hashBg, keyed by local cover
 * path.
 */
package com.solletia.tapzinp;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.solletia.common.BaseActivity;
import com.solletia.data.FavoriteInfo;
import com.solletia.utils.FileUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class Favorite_Adapter extends BaseAdapter {

	public int layout = 0;
	public ArrayList<FavoriteInfo> arrMagazine = null;
	public LayoutInflater inflater = null;
	public BaseActivity activity = null;
	public FavoriteFragment fragment = null;
	/**
	 * Set by setEditMode; decides whether each cell shows its selection toggle.
	 */
	public boolean bEditMode = false;
	/**
	 * Matches arrMagazine index for index while in edit mode, and is empty after leaving it.
	 */
	public ArrayList<Boolean> arrCheck = null;
	public HashMap<String, BitmapDrawable> hashBg = null;
	private boolean bBookMark = false;
		
	public Favorite_Adapter(FavoriteFragment fragment, BaseActivity activity, int layout, ArrayList<FavoriteInfo> array) {

		this.fragment = fragment;
		this.activity = activity;
		this.layout = layout;
		arrMagazine = array;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		hashBg = new HashMap<String, BitmapDrawable>();
	}
 
	/**
	 * Ignored when there are no magazines, so bEditMode stays as it was. Otherwise the checks are
	 * reset: entering edit mode gives one unchecked entry per magazine (4 magazines give 4 false
	 * values), and leaving edit mode clears the list.
	 */
	public void setEditMode(boolean bEdit) {		
		
		if (arrMagazine == null || arrMagazine.size() == 0) {
			return;
		}
		
		bEditMode = bEdit;
		if (arrCheck == null) 
			arrCheck = new ArrayList<Boolean>();
		else
			arrCheck.clear();
		
		if (bEditMode) {			
			int iCnt = arrMagazine.size();
			for (int i = 0; i < iCnt; i++) {
				arrCheck.add(new Boolean(false));
			}
		}
	}
	
	/**
	 * Sets every entry to the given value; does nothing until setEditMode has filled arrCheck.
	 */
	public void checkAll(Boolean bSetCheck) {
		if (arrCheck == null || arrCheck.size() == 0) {
			return;
		}
		
		int iCnt = arrCheck.size();
		for (int i = 0; i < iCnt; i++) {
			Boolean b = arrCheck.get(i);
			
			Boolean bCheck = bSetCheck;
			
			arrCheck.set(i, bCheck);			
		}		
	}
	
	@Override
	public int getCount() {
		return arrMagazine == null ? 0 : arrMagazine.size();
	}

	@Override
	public Object getItem(int position) {
		return arrMagazine == null ? null : arrMagazine.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		final ImageView imgSCover;
        // On first inflation the cover ImageView is stored as the view's tag, so recycled views
        // skip that lookup.
        if (convertView == null) {
            convertView = inflater.inflate(layout, null);
            imgSCover = (ImageView) convertView.findViewById(R.id.imgCover);        	
            convertView.setTag(imgSCover);
        } else
        	imgSCover = (ImageView) convertView.getTag();
		
        if (activity.bDestroy == false) {			
        	
        	final FavoriteInfo info = arrMagazine.get(position);		
        	
        	// 표지 touch 이벤트 
        	imgSCover.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {    				
    				// Reads the item again at click time and ignores the tap when it has no
    				// BOOKID, although only the magazine name and id are sent on.
    				FavoriteInfo info = (FavoriteInfo)getItem(position);
    				if (info == null || info.BOOKID == null || info.BOOKID.length() == 0) {
    	        		return;
    	        	}
    				
    				Intent intent = new Intent(activity, BookListActivity.class);
    				intent.putExtra("KEY.MGZNM", info.MGZNM);//매거진 명
    				intent.putExtra("KEY.MGZID", info.MGZID);//매거진 아이디
    				intent.putExtra("KEY.SERVICE_CD", activity.getResources().getString(R.string.SERVICE_CODE_MAGAZINE));
    				activity.startActivity(intent);
    			}
    		});
        	
        	TextView txtMgzName = (TextView) convertView.findViewById(R.id.txtMgzName);
        	TextView txtHoName = (TextView) convertView.findViewById(R.id.txtHoName);
        	TextView txtCompanyName = (TextView) convertView.findViewById(R.id.txtCompanyName);
        	ImageView imgEvent = (ImageView) convertView.findViewById(R.id.imgEvent);
        	ImageView imgNew = (ImageView) convertView.findViewById(R.id.imgNew);
        	ImageView divider = (ImageView) convertView.findViewById(R.id.divider);
        	ImageView dividerV = (ImageView) convertView.findViewById(R.id.dividerV);
        	final ToggleButton btnAlarm = (ToggleButton) convertView.findViewById(R.id.btnAlarm);
        	
        	txtCompanyName.setOnClickListener(new View.OnClickListener() {
        		@Override
    			public void onClick(View v) {
    				
    				FavoriteInfo info = (FavoriteInfo)getItem(position);
    				if (info == null || info.BOOKID == null || info.BOOKID.length() == 0) {
    	        		return;
    	        	}
    				
    				Intent intent = new Intent(activity, BookListActivity.class);
    				intent.putExtra("KEY.MGZNM", info.MGZNM);//매거진 명
    				intent.putExtra("KEY.MGZID", info.MGZID);//매거진 아이디
    				intent.putExtra("KEY.SERVICE_CD", activity.getResources().getString(R.string.SERVICE_CODE_MAGAZINE));
    				activity.startActivity(intent);
    			}
    		});
        	
        	// Only the last cell hides its horizontal divider.
        	if (position == getCount() - 1) {
				divider.setVisibility(View.GONE);
			} else {
				divider.setVisibility(View.VISIBLE);
			}
			
			int numCols = fragment.getNumColumns(); 
			// In a two-column layout, only even positions (the left column) show the vertical
			// divider: positions 0, 2 and 4 get it, while 1, 3 and 5 do not. Any other column
			// count hides it.
			if (numCols == 2 && position % 2 == 0) {
				dividerV.setVisibility(View.VISIBLE);
			} else {
				dividerV.setVisibility(View.GONE);
			}
        	
        	// 매거진명, 호수명, 서비스 제공업체
        	txtMgzName.setText(info.MGZNM);        	
        	txtHoName.setText(info.MGZHONM);
        	txtCompanyName.setText(info.MEM_NAME);
        	
        	// EVENTYN and PUSH_YN are compared case-insensitively with "Y"; any other value counts
        	// as no.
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
        	
        	// 푸시 알람설정 버튼
        	if (info.PUSH_YN.equalsIgnoreCase("Y")) {
        		btnAlarm.setChecked(true);
        	} else {
        		btnAlarm.setChecked(false);
        	}
        	btnAlarm.setOnClickListener(new View.OnClickListener() {
        		public void onClick(View v) {
        			// The toggle's state after the tap decides which value is sent; on the next
        			// bind the checked state is set again from info.PUSH_YN.
        			boolean bOn = ((ToggleButton) v).isChecked();
        			
        			if (bOn) {
        				fragment.requestTOS1301(info.MGZID, "Y");
        			} else {
        				fragment.requestTOS1301(info.MGZID, "N");
        			}
        		}
        	});
        	
        	// 매거진 표지 이미지
        	// API 16(4.1 jelly bean)에서는 테두리 배경을 설정하지 않음.
        		int version = Build.VERSION.SDK_INT;
        		
        		if( version  != Build.VERSION_CODES.JELLY_BEAN )
        		{
        			imgSCover.setBackgroundResource(R.drawable.layout_border);
        		}

        		// The cover path is the book folder for this magazine and issue plus the file name
        		// taken from SPATH, and it is the key used to look up hashBg.
        		String sPath = FileUtil.getBookPath(info.MGZID, info.BOOKID);
    			String sFile = FileUtil.getFileNameFromURL(info.SPATH);
    			String sCoverPath = sPath + sFile;

    			BitmapDrawable drawable = hashBg.get(sCoverPath);
    					
    			// A missing cache entry clears the image so that a recycled cell does not show
    			// another magazine's cover.
    			if( drawable != null )
    			{    	
    				imgSCover.setBackgroundColor(Color.TRANSPARENT);
    				imgSCover.setImageDrawable(drawable);
    			}
    			else{
    				imgSCover.setImageDrawable(null);
    				imgSCover.setBackgroundColor(Color.TRANSPARENT);
    			}
        	
        	// checkbox 선택부분.
			final ToggleButton btnCheck = (ToggleButton) convertView.findViewById(R.id.btnCheck);
			btnCheck.setOnClickListener(new View.OnClickListener() { 
				public void onClick(View v) {

					Boolean b = arrCheck.get(position);

					Boolean bCheck;			
	
					if (((ToggleButton)v).isChecked()) { 
						bCheck = true; 

					} else {
						bCheck = false;
						fragment.setSelectAll(false);	// 한개라도 check가 풀리면 전체선택의 check또한 풀러줘야 함.

					}
					
					// The state is stored by position, so it survives view recycling and getView
					// restores it on the next bind.
					arrCheck.set(position, bCheck);

				}
			});

			if (bEditMode) {
				btnCheck.setVisibility(View.VISIBLE);
				
				try {
					// If arrCheck has fewer entries than the list, the lookup fails and the toggle
					// keeps whatever state the recycled view had.
					btnCheck.setChecked(arrCheck.get(position));	
				} catch(IndexOutOfBoundsException e) {					
				}
			} else {
				btnCheck.setVisibility(View.GONE);
			}
        }	
		return convertView;
	}
	
	/**
	 * Returns true only when a drawable is cached under exactly this path.
	 */
	public boolean isLoadingImage(String sFilePath) {
		boolean bLoading = false;
		
		if (hashBg != null) {
			BitmapDrawable drawable = hashBg.get(sFilePath);
			if (drawable != null) {
				bLoading = true;
			}
		}
		
		return bLoading;
	}

	// 선택된 항목이 하나도 없으면 true (목록이 비어 있으면 false)
	public boolean isEmptyCheck() {
		// The loop reassigns this on each entry: it stops with false at the first checked entry,
		// and it ends with true only after passing every entry unchecked.
		boolean isEmpty = false;
		for (int i = 0; i < arrCheck.size(); i++) {	
			if (arrCheck.get(i)) {
				isEmpty = false;
				break;
			} else {
				isEmpty = true;
			}
		}
		return isEmpty;
	}
}
