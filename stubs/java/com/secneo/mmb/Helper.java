// Stand-in for the China Mobile MM SDK's protection helper: there is nothing to install.
package com.secneo.mmb;

import android.content.Context;

public class Helper {
	public static void install(Context context) {
	}
}
