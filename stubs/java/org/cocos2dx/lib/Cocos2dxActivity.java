// Stand-in for the cocos2d-x engine's Cocos2dxActivity (org.cocos2dx.lib): no engine runs; it only shows the view that onCreateView() returns.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(onCreateView());
	}

	/** The engine's surface; a subclass may configure its own. */
	public Cocos2dxGLSurfaceView onCreateView() {
		return new Cocos2dxGLSurfaceView(this);
	}
}
