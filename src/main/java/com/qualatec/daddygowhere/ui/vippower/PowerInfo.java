/*
 * Holds one privilege's icon, name and text, set once by the constructor and afterwards only read
 * through its getters, as there are no setters.
 */
package com.qualatec.daddygowhere.ui.vippower;

import android.graphics.drawable.Drawable;

/**
 * 一项会员特权：图标、名称和说明
 */
public class PowerInfo {
	private Drawable icon;
	private String name;
	private String text;

	public PowerInfo(Drawable icon, String name, String text) {
		this.icon = icon;
		this.name = name;
		this.text = text;
	}

	public Drawable getIcon() {
		return icon;
	}

	public String getName() {
		return name;
	}

	public String getText() {
		return text;
	}
}
