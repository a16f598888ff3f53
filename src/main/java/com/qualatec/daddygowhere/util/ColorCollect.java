package com.qualatec.daddygowhere.util;

import android.graphics.Color;

/**
 * The colour strip of the colouring screen's colour bar: a position from 0 to MAX (the bar's max)
 * gives the colour at that point, running white, red, orange, yellow, green, cyan, blue, purple,
 * pink, brown, black, blended between them. Positions outside the range are clamped.
 */
public class ColorCollect {

	private static final int MAX = 1000;

	private static final int[] STOPS = {
			Color.rgb(255, 255, 255),
			Color.rgb(230, 30, 40),
			Color.rgb(250, 140, 20),
			Color.rgb(255, 225, 30),
			Color.rgb(60, 180, 60),
			Color.rgb(40, 200, 220),
			Color.rgb(30, 90, 220),
			Color.rgb(130, 50, 190),
			Color.rgb(245, 120, 180),
			Color.rgb(130, 80, 40),
			Color.rgb(0, 0, 0)
	};

	public static int getColor(int position) {
		if (position <= 0) {
			return STOPS[0];
		}
		if (position >= MAX) {
			return STOPS[STOPS.length - 1];
		}
		float at = position * (STOPS.length - 1) / (float) MAX;
		int i = (int) at;
		float f = at - i;
		int from = STOPS[i], to = STOPS[i + 1];
		return Color.rgb(mix(Color.red(from), Color.red(to), f),
				mix(Color.green(from), Color.green(to), f),
				mix(Color.blue(from), Color.blue(to), f));
	}

	private static int mix(int a, int b, float f) {
		return Math.round(a + (b - a) * f);
	}
}
