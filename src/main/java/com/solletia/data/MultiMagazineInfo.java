/*
 * Groups magazines into one list with a single layout flag, fixed at construction, for the whole
 * group.
 */
package com.solletia.data;

import java.util.ArrayList;

public class MultiMagazineInfo {

	public boolean bBigStyle = false;
	public ArrayList<MagazineInfo> arrMagazines = null;
	
	public MultiMagazineInfo(boolean bBigStyle) {
		this.bBigStyle = bBigStyle;
		arrMagazines = new ArrayList<MagazineInfo>();
	}
	
	/**
	 * Null entries are dropped, so the size of arrMagazines counts only real magazines.
	 */
	public void add(MagazineInfo info) {
		if(info != null) {
			arrMagazines.add(info);
		}
	}
}
