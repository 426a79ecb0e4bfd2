/*
 * Fills the rows of CategoryMgzAllListActivity's magazine list from the shared arrMagazine list.
 * Each row shows the text fields, the event and new badges, dividers that depend on
 * activity.iColNum, and a cover taken from the activity's hashImage cache. Tapping a cover starts
 * BookListActivity with the magazine's name, its id and the magazine service code.
 */
package com.solletia.tapzinp;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solletia.data.MagazineInfo;
import com.solletia.utils.FileUtil;

import java.util.ArrayList;

public class CategoryMgz_Adapter extends BaseAdapter {
	/**
	 * This list is owned by the activity; a null list gives a count of zero.
	 */
	public ArrayList<MagazineInfo> arrMagazine;
	public CategoryMgzAllListActivity activity;
	public int layout;
	public LayoutInflater inflater;	

	public CategoryMgz_Adapter(CategoryMgzAllListActivity activity, int layout, ArrayList<MagazineInfo> array) {
		this.activity = activity;
		this.layout = layout;
		this.arrMagazine = array;
		this.inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
	}

	public int getCount() {
		return (arrMagazine == null) ? 0 : arrMagazine.size();
	}

	public Object getItem(int position) {
		return (arrMagazine == null)? null : arrMagazine.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imgSCover = null;
		// The cover ImageView is kept in the view's tag, so reused rows skip the lookup for it.
		if(convertView==null){
			convertView = inflater.inflate(layout, null);
			imgSCover = (ImageView)convertView.findViewById(R.id.imgCover);
			convertView.setTag(imgSCover);
		}
		else {
			imgSCover = (ImageView)convertView.getTag();
		}
		
		// Once the activity is destroyed, the row is returned without binding any data.
		if(activity.bDestroy == true)
			return convertView;		
		
		final MagazineInfo info = arrMagazine.get(position);
		
		// A new listener is set on each bind and holds this row's info, so a reused view opens the
		// current magazine. Taps are ignored when BOOKID is null or empty.
		imgSCover.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (info == null || info.BOOKID == null || info.BOOKID.length() == 0)
					return;				
				
				Intent intent = new Intent(activity, BookListActivity.class);
				intent.putExtra("KEY.MGZNM", info.MGZNM);
				intent.putExtra("KEY.MGZID", info.MGZID);
				intent.putExtra("KEY.SERVICE_CD", activity.getResources().getString(R.string.SERVICE_CODE_MAGAZINE));
				activity.startActivity(intent);
			}
		});
		
		TextView txtMgzName = (TextView)convertView.findViewById(R.id.txtMgzName);
		TextView txtHoName = (TextView)convertView.findViewById(R.id.txtHoName); 
		TextView txtInfo = (TextView)convertView.findViewById(R.id.txtInfo);
		ImageView imgEvent = (ImageView)convertView.findViewById(R.id.imgEvent);
		ImageView imgNew = (ImageView)convertView.findViewById(R.id.imgNew);
		ImageView divider = (ImageView)convertView.findViewById(R.id.divider);
		ImageView dividerV = (ImageView)convertView.findViewById(R.id.dividerV);

		if (position == (this.getCount() - 1))
		{
			divider.setVisibility(View.GONE);
		}
		else
		{
			divider.setVisibility(View.VISIBLE);
		}
		
		// With two columns, even positions show the vertical divider, so position 2 shows it and
		// position 3 hides it. Any other column count hides it.
		if(activity.iColNum == 2)
		{
			if(position%2 == 0)
			{
				dividerV.setVisibility(View.VISIBLE);
			}
			else
			{
				dividerV.setVisibility(View.GONE);
			}
		}
		else
		{
			dividerV.setVisibility(View.GONE);

		}
		
		txtMgzName.setText(info.MGZNM);
		txtHoName.setText(info.MGZHONM);
		txtInfo.setText(info.MEM_NAME);

		// 이벤트 
		if (info.EVENTYN.equalsIgnoreCase("Y"))
			imgEvent.setVisibility(View.VISIBLE);
		else
			imgEvent.setVisibility(View.GONE);
		
		// New		
		if (info.bNew)
			imgNew.setVisibility(View.VISIBLE);
		else 
			imgNew.setVisibility(View.GONE);

		
		// The cache key is the book path followed by the file name taken from SPATH.
		String sPath = FileUtil.getBookPath(info.MGZID, info.BOOKID);
		String sFile = FileUtil.getFileNameFromURL(info.SPATH);
		//경로와 파일 이름을 캐시의 key로 사용한다.
		sFile = sPath + sFile;
			
		BitmapDrawable image = activity.hashImage.get(sFile);
		if (image != null){
			imgSCover.setBackgroundColor(Color.TRANSPARENT);
			imgSCover.setImageDrawable(image);		
		}
		else{
			// With no cached image the drawable is cleared, so a reused view does not keep the
			// previous row's cover.
			imgSCover.setImageDrawable(null);
			imgSCover.setBackgroundColor(Color.TRANSPARENT);
		}		
		
		return convertView;
	}
}
