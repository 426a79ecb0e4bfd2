/*
 * Holds a menu label and the resource id of its icon, both set by the constructor.
 */
package com.solletia.data;

public class MenuInfo {

	public int iResIcon = -1;
	public String sMenu = "";

	public MenuInfo(int iRes, String sMenu) {
		iResIcon = iRes;
		this.sMenu = sMenu;
	}
}
