/*
 * Five distinct int codes, 1 to 5, for callers to compare against.
 */
package com.qualatec.daddygowhere.ui.view;

public class BookShopTypes {
	public static final int RECOMMEND=1;
	public static final int HOT=2;
	public static final int NEW=3;
	public static final int GOWHERE=4;
	public static final int NAER=5;
}
