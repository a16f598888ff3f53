/*
 * Calls DialogRemindSignIn.requestSignItems and then closes itself at once; both branches finish,
 * so the returned boolean changes nothing here.
 */
package com.qualatec.daddygowhere.ui;

import android.os.Bundle;

import com.qualatec.daddygowhere.base.BaseActivity;
import com.qualatec.daddygowhere.ui.dialog.DialogRemindSignIn;

public class ActivitySignInPre extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (DialogRemindSignIn.requestSignItems(this)) {
            finish();
        } else {
            finish();
        }
    }
}
