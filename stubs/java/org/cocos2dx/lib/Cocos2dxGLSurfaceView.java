// Stand-in for the cocos2d-x engine's GL surface (org.cocos2dx.lib): a plain coloured view where the engine's scene would be drawn.
package org.cocos2dx.lib;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

public class Cocos2dxGLSurfaceView extends FrameLayout {

	public Cocos2dxGLSurfaceView(Context context) {
		super(context);
		setBackgroundColor(Color.rgb(40, 110, 170));
	}

	/** No GL surface is made here, so the colour depths are not used. */
	public void setEGLConfigChooser(int redSize, int greenSize, int blueSize, int alphaSize, int depthSize, int stencilSize) {
	}
}
