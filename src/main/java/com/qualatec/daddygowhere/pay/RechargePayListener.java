/*
 * Callback for recharge results; getActivity supplies the Activity that the chooser dialog is
 * built on.
 */
package com.qualatec.daddygowhere.pay;

import android.app.Activity;

public interface RechargePayListener {
    void onResult(Object msg, String type);

    public Activity getActivity();
}
