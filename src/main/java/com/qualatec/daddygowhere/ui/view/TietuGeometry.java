package com.qualatec.daddygowhere.ui.view;

import android.graphics.Canvas;

/**
 * Base of a geometric shape that TietuDrawView draws under its stickers (set through
 * setBasicGeometry); a touch inside it goes to the geometry layer.
 */
public abstract class TietuGeometry {

	public abstract void drawGraphic(Canvas canvas);

	public abstract boolean isPointInsideGeometry(float x, float y);
}
