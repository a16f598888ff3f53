/*
 * Declares two int getters, getBitmapW and getBitmapH, for image views to implement.
 */
package com.qualatec.daddygowhere.ui.view;

public interface IImageView {
	int getBitmapW();
	int getBitmapH();
}
