/*
 * Shows menu entries as rows, each with an icon and a label, inflated from the given layout.
 */
package com.solletia.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solletia.data.MenuInfo;
import com.solletia.tapzinp.R;

import java.util.ArrayList;

public class Menu_Adapter extends BaseAdapter {

	public ArrayList<MenuInfo> arrOption;
	public BaseActivity activity;
	public int layout;

	/**
	 * The context must be a BaseActivity, since it is cast and kept for inflating rows.
	 */
	public Menu_Adapter(Context context, int layout, ArrayList<MenuInfo> arrOption) {
		this.activity = (BaseActivity) context;
		this.layout = layout;
		this.arrOption = arrOption;
	}

	@Override
	public int getCount() {
		// A null list shows as empty rather than failing.
		return arrOption == null ? 0 : arrOption.size();
	}

	@Override
	public Object getItem(int position) {
		return arrOption == null ? null : arrOption.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(activity, layout, null);
		}

		if (arrOption == null) {
			return null;
		}

		ImageView imgIcon = (ImageView) convertView.findViewById(R.id.imgOption);
		TextView txtMenu = (TextView) convertView.findViewById(R.id.txtOption);
		
		MenuInfo menu = arrOption.get(position);

		// A null entry is drawn as a blank row, with no icon background and no text.
		if (txtMenu == null || menu == null) {
			imgIcon.setBackgroundColor(0);
			txtMenu.setText("");
		} else {
			imgIcon.setBackgroundResource(menu.iResIcon);
			txtMenu.setText(menu.sMenu);
		}

		return convertView;
	}

}
