/*
 * Shows a one-time hint bubble next to a view unless BaseApplication already stores true under the
 * given key. Tapping OK dismisses the bubble and stores true, so later calls with the same key
 * return at once.
 */
package com.qualatec.daddygowhere.ui.view;

import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.qualatec.dadwheregoing.BaseApplication;
import com.qualatec.dadwheregoing.R;

public class PopupWindowShareRemind {
	static PopupWindow pop;

	public static void show(View anthor, final String key) {
		if (BaseApplication.getBoolean(key)) {
			return;
		}
		View v = View.inflate(anthor.getContext(), R.layout.pop_share_remind, null);
		pop = new PopupWindow(v, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		pop.setFocusable(false);
		pop.setOutsideTouchable(true);
		v.findViewById(R.id.iv_ok).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pop.dismiss();
				BaseApplication.put(key,true);
			}
		});
		// The bubble is shifted right by half the anchor's width and up by 170 times
		// BaseApplication.dp_unit; for example, with dp_unit 2 it moves up 340 px.
		pop.showAsDropDown(anthor, anthor.getWidth() / 2, (int) (-170.0F * BaseApplication.dp_unit));
	}
}
