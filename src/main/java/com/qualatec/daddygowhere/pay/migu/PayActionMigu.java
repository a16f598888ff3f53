/*
 * Hands trades of type "100" or "20" to MiguPayActivity.startMiGuPayCoin with "buy_coin" and mode
 * 0 or 1. isActive stores the trade that order later reads, so isActive must run first. PayHandler
 * runs on the activity's main looper and passes each known result message's payload to the
 * listener.
 */
package com.qualatec.daddygowhere.pay.migu;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.qualatec.daddygowhere.pay.IPayAction;
import com.qualatec.daddygowhere.pay.RechargePayListener;
import com.qualatec.daddygowhere.pay.TradeAction;

public class PayActionMigu implements IPayAction {
	
	private static final int PAY_SUCCESS = 0; // 支付成功
	private static final int PAY_FAIL = 1;  // 支付失败
	private static final int PAY_CANCEL = 2; // 取消
	RechargePayListener context;
	private Handler mHandler;
	/**
	 * Set by isActive and read by order; if order runs before any isActive call, reading
	 * action.type throws a NullPointerException.
	 */
	TradeAction action;
	public PayActionMigu(RechargePayListener context) {
		this.context = context;
		// Binding to the main looper makes handleMessage run on the UI thread, whatever thread
		// sends the message.
		mHandler = new PayHandler(context.getActivity().getMainLooper());
	}



	
	@Override
	public String getActionName() {
		return "咪咕支付";
	}


	@Override
	public void order(Object... obj) {
		// Type "100" starts mode 0 and type "20" starts mode 1; any other type id returns without
		// doing anything.
		if(action.type.getId().equals("100")){
			MiguPayActivity.startMiGuPayCoin(context, action, "buy_coin", 0);
			
		}else if(action.type.getId().equals("20")){
			MiguPayActivity.startMiGuPayCoin(context, action, "buy_coin", 1);
		}
	}
	
	/**
	 * 记录当前交易，类型为 100 或 20 时可用
	 */
	@Override
	public boolean isActive(TradeAction action) {
			// The trade is stored even when the method returns false.
			this.action = action;
			return action.type.getId().equals("100")||action.type.getId().equals("20");
	}
	
	/**
	 * 各支付渠道返回，支付结果回调
	 */
	private class PayHandler extends Handler {

		public PayHandler(Looper looper) {
			super(looper);
		}

        @Override
        public void handleMessage(Message msg) {
                // Success, fail and cancel all call onResult with msg.obj and a null second
                // argument; other codes are ignored.
                switch (msg.what) {
                case PAY_SUCCESS:
                        context.onResult(msg.obj, null);
                        break;
                case PAY_FAIL:
                	context.onResult(msg.obj, null);
                    	break;
                case PAY_CANCEL:
                	context.onResult(msg.obj, null);
                    	break;
                }
        }
	}



}
