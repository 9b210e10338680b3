package com.bradetro.zunyi.bean;

/**
 * A row of the side menu: a name, an icon and, when moreRes is neither 0 nor -1, a marker image.
 */
public class MenuItem {
	String itemName;
	int icon;
	int moreRes;

	public MenuItem(String itemName, int icon) {
		this.itemName = itemName;
		this.icon = icon;
	}

	public MenuItem(String itemName, int icon, int moreRes) {
		this.itemName = itemName;
		this.icon = icon;
		this.moreRes = moreRes;
	}

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public int getIcon() {
		return icon;
	}

	public int getMoreRes() {
		return moreRes;
	}

	public void setMoreRes(int moreRes) {
		this.moreRes = moreRes;
	}
}
