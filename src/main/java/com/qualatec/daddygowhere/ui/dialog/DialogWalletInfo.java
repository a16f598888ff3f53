/*
 * Opens the shared confirm dialog with the action's description and price; OK hands action and
 * listener to PayActionManage.ShowPayActionChooser.
 */
package com.qualatec.daddygowhere.ui.dialog;

import android.app.Activity;

import com.qualatec.daddygowhere.pay.PayActionManage;
import com.qualatec.daddygowhere.pay.RechargePayListener;
import com.qualatec.daddygowhere.pay.TradeAction;

/**
 * 显示所选套餐和价格，确定后选择支付方式付款，结果交给 listener
 */
public class DialogWalletInfo extends DialogSimple
{

	public static void Show(final Activity context, final TradeAction action, final RechargePayListener listener)
	{
		// Text example: description X with price 30 gives X，30元.
		Show(context, new OnDialogClickListener()
		{

			@Override
			public void onOkClick()
			{
				PayActionManage.ShowPayActionChooser(context, action, listener);
			}
		}, action.getDescription() + "，" + action.getPrice() + "元");
	}

}
