/*
 * Holds a sticker's rectangle as x, y, width and height, all zero by default and readable through
 * getters over the public fields.
 */
package com.qualatec.daddygowhere.vo;

import java.io.Serializable;

/**
 * 一张贴图在背景图上的位置和大小（背景图像素）
 */
public class TietuElement implements Serializable {

	public int x = 0;
	public int y = 0;
	public int width = 0;
	public int height = 0;

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
