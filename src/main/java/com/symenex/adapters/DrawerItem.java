/*
 * Holds a pair of resource ids, one for the label text and one for the icon, which DrawerAdapter
 * resolves when it draws a drawer row.
 */
package com.symenex.adapters;

public class DrawerItem {
	
	public DrawerItem(int itemTextId, int imgResID) {
		this.itemTextId = itemTextId;
		this.itemImageId = imgResID;
	}
	public int getItemTextId() {
		return itemTextId;
	}
	public int getItemImageId() {
		return itemImageId;
	}
	private int itemTextId;
	private int itemImageId;
}
