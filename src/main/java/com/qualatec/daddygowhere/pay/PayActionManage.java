/*
 * Collects the payment channels that report themselves active for a trade and lets the user pick
 * one, except on the "mm" channel build, where the choice can be skipped. getActiveActions builds
 * each candidate and keeps those whose isActive passes. ShowPayActionChooser then either orders
 * directly through PayActionMM or shows a list of the kept channels' names. Picking an item calls
 * that channel's order with the trade and the context.
 */
package com.qualatec.daddygowhere.pay;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;

import com.qualatec.daddygowhere.pay.migu.PayActionMigu;
import com.qualatec.daddygowhere.pay.mm.PayActionMM;
import com.qualatec.daddygowhere.pay.tyi.PayActionTYi;
import com.qualatec.daddygowhere.pay.uni.PayActionUni;
import com.qualatec.daddygowhere.pay.wx.PayActionWX;
import com.qualatec.daddygowhere.pay.zfb.PayActionZFB;
import com.qualatec.dadwheregoing.BaseApplication;
import com.qualatec.dadwheregoing.R;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class PayActionManage {

	/**
	 * 获得可用的支付方式
	 */
	public static ArrayList<IPayAction> getActiveActions(TradeAction action, RechargePayListener listener) {
		// The order of the adds below fixes the order of items in the chooser; PayActionTYi and
		// PayActionUni are built without the listener.
		ArrayList<IPayAction> payActions = new ArrayList<IPayAction>();

		PayActionMM actionMM = new PayActionMM(listener);
		// PayActionMM additionally requires the build channel constant to equal "mm".
		if (actionMM.isActive(action) && (BaseApplication.UMENG_CHANNEL.equals("mm"))) {
			payActions.add(actionMM);
		}

		PayActionZFB actionZFB = new PayActionZFB(listener);
		if (actionZFB.isActive(action)) {
			payActions.add(actionZFB);
		}

		PayActionTYi actionTYi = new PayActionTYi();
		if (actionTYi.isActive(action)) {
			payActions.add(actionTYi);
		}

		PayActionUni actionUni = new PayActionUni();
		if (actionUni.isActive(action)) {
			payActions.add(actionUni);
		}

		PayActionWX actionWX = new PayActionWX(listener);
		if (actionWX.isActive(action)) {
			payActions.add(actionWX);
		}

		PayActionMigu actionMigu = new PayActionMigu(listener);
		if (actionMigu.isActive(action)) {
			payActions.add(actionMigu);
		}

        return payActions;
	}

	public static void ShowPayActionChooser(final Context context, final TradeAction type, final RechargePayListener listener) {
		final ArrayList<IPayAction> payActions = getActiveActions(type, listener);

		// This PayActionMM is built separately from any kept in payActions. On an "mm" build it
		// orders directly when active, or when the preset's order type is 2 even if inactive; the
		// chooser appears only in every other case. The check reads the enum's order type, not
		// TradeAction.getOrderType.
		PayActionMM actionMM = new PayActionMM(listener);
		if ((BaseApplication.UMENG_CHANNEL.equals("mm")) && actionMM.isActive(type)) {
			actionMM.order(type, context);
		}else if ((BaseApplication.UMENG_CHANNEL.equals("mm")) && type.type.getOrderType() == 2){
			actionMM.order(type, context);
		}else{
			AlertDialog.Builder builder;

			// API 11 is the first level with the holo light theme constant, so older devices get
			// the default theme.
			if (Build.VERSION.SDK_INT >= 11) {
				builder = new AlertDialog.Builder(listener.getActivity(), AlertDialog.THEME_HOLO_LIGHT);
			} else {
				builder = new AlertDialog.Builder(listener.getActivity());
			}

			// With no active channels the list is empty, and only the title and the cancel button
			// show.
			CharSequence items[] = new CharSequence[payActions.size()];
			for (int i = 0; i < items.length; i++) {
				items[i] = payActions.get(i).getActionName();
			}
			builder.setTitle(R.string.dialog_pay_title).setItems(items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// which indexes payActions in the same order as items was filled.
					IPayAction action = payActions.get(which);
					action.order(type, context);
				}
			}).setPositiveButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).create();
			builder.show();
		}

	}

}
