/*
 * Minimal book reference holding id, cover image and name strings.
 */
package com.qualatec.daddygowhere.vo;

public class BookRecommendItem {
	public String id = "";
	public String cover = "";
	public String name = "";
}
