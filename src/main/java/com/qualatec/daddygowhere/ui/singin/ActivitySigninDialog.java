/*
 * Shows the daily sign-in screen in an empty layout whose content slot holds a
 * FragmentSigninDialog. The fragment is reused from the fragment manager after recreation, and a
 * new SigninPresenter is built from the launching intent's extras. Closing stops any pending
 * request, then finishes with a fade-out.
 */
package com.qualatec.daddygowhere.ui.singin;

import android.os.Bundle;
import android.view.View;

import com.qualatec.daddygowhere.base.BaseActivity;
import com.qualatec.dadwheregoing.R;

public class ActivitySigninDialog extends BaseActivity {
    FragmentSigninDialog fragmentSigninDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_empty);
        // Looking up the existing fragment first keeps a second copy from being added when the
        // activity is recreated.
        fragmentSigninDialog = (FragmentSigninDialog) getSupportFragmentManager().findFragmentById(R.id.fl_content);
        if (fragmentSigninDialog == null) {
            fragmentSigninDialog = new FragmentSigninDialog();
            getSupportFragmentManager().beginTransaction().add(R.id.fl_content, fragmentSigninDialog).commit();
        }

        // The presenter is not kept here; its constructor calls setPresenter on the fragment,
        // which holds the only reference.
        SigninPresenter presenter = new SigninPresenter(fragmentSigninDialog,getIntent().getExtras());

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void onClose(View view) {
        fragmentSigninDialog.onClose();
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Zero enter animation plus the fade-out resource makes the screen fade away on every
        // finish, not only via onClose.
        this.overridePendingTransition(0, android.R.anim.fade_out);
    }


}
