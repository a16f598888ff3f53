// Stand-in for the cocos2d-x JavaScript bridge (org.cocos2dx.lib): no script engine runs; each script the app sends into the scene is recorded for the host or a test to read.
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.List;

public class Cocos2dxJavascriptJavaBridge {

	private static final List<String> evaluated = new ArrayList<String>();

	public static void evalString(String value) {
		synchronized (evaluated) {
			evaluated.add(value);
		}
	}

	/** The scripts sent so far, oldest first. */
	public static List<String> getEvaluatedScripts() {
		synchronized (evaluated) {
			return new ArrayList<String>(evaluated);
		}
	}
}
