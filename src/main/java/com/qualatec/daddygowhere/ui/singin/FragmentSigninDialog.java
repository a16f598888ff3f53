/*
 * Renders the seven-day sign-in grid and the streak summary, and forwards the sign-in tap to its
 * presenter. On each resume the presenter's start() hands over the day items and server state
 * through showSigninStates. That call builds a SignItemHolder per day and remembers today's. A tap
 * runs showSigninStart, then showSigninComplete, then either showSigninSuccess or showSigninError.
 * Success marks the cached response signed and redraws. setPresenter must run before the first
 * onResume.
 */
package com.qualatec.daddygowhere.ui.singin;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualatec.daddygowhere.net.BaseAsyncTask;
import com.qualatec.daddygowhere.net.ResponseSignItemsGet;
import com.qualatec.daddygowhere.ui.dialog.RollProgressDialog;
import com.qualatec.daddygowhere.vo.SignItem;
import com.qualatec.dadwheregoing.BaseApplication;
import com.qualatec.dadwheregoing.R;
import com.umengsdk.ToastShow;

import java.util.List;

public class FragmentSigninDialog extends Fragment implements SigninContract.View {
    private AlertDialog dialog;
    private View root;
    private TranslateAnimation animation;
    private ImageView iv_signin, iv_item_yes;
    private TextView tv_signed,tv_count;
    private View v_count;
    /**
     * items and response are replaced on every showSigninStates call and read by initSignItems and
     * initSigned.
     */
    List<SignItem> items;
    ResponseSignItemsGet result;
    BaseAsyncTask signTask;
    private SigninContract.Presenter mPresenter;
    private ResponseSignItemsGet response;
    /** Today's day, ticked once today is signed. */
    private SignItemHolder signingHolder;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.frag_signin, container, false);
        initView();
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // start() runs again on every resume, so the holders and summary are rebuilt from the
        // bundle each time the screen returns.
        mPresenter.start();
    }

    public void onClose() {
        mPresenter.stop();
    }


    private void initView() {
        iv_signin = (ImageView) findViewById(R.id.iv_signin);
        tv_signed = (TextView) findViewById(R.id.tv_signined);
        v_count = findViewById(R.id.ll_count);
        tv_count = (TextView) findViewById(R.id.tv_count);
        iv_signin.setOnClickListener(new View.OnClickListener() {//签到
            @Override
            public void onClick(View v) {
                mPresenter.signinRequest();
            }
        });
    }


    private void initSignItems() {
        for (SignItem item : items) {
            SignItemHolder holder = null;
            // Day items carry ids offset by 4, so ids 5 to 11 map to days 1 to 7. For example, id
            // 7 gives case 3 and binds to il_three. Any other id leaves holder null and binds no
            // view.
            switch (item.id - 4) {
                case 1:
                    holder = new SignItemHolder(findViewById(R.id.il_one), item, response);
                    break;
                case 2:
                    holder = new SignItemHolder(findViewById(R.id.il_two), item, response);
                    break;
                case 3:
                    holder = new SignItemHolder(findViewById(R.id.il_three), item, response);
                    break;
                case 4:
                    holder = new SignItemHolder(findViewById(R.id.il_four), item, response);
                    break;
                case 5:
                    holder = new SignItemHolder(findViewById(R.id.il_five), item, response);
                    break;
                case 6:
                    holder = new SignItemHolder(findViewById(R.id.il_six), item, response);
                    break;
                case 7:
                    holder = new SignItemHolder(findViewById(R.id.il_seven), item, response);
                    break;
            }
            // signining is the current streak day, so the matching holder is the one to tick on
            // success. It stays null if no item matches.
            if (item.id - 4 == response.signining) signingHolder = holder;
        }
    }

    private void initSigned() {//刷新签到数据
        SpannableString ss;
        // When today is already signed (signined == 1), signining counts today. Otherwise today is
        // not yet counted, so the streak is one less. For example, signining 3 unsigned shows 2
        // days done and 5 left, and signed shows 3 and 4.
        if (response.signined == 1) {
            ss = new SpannableString("已连续签到" + response.signining + "天，还剩" + (7 - response.signining) + "天即可领取超级礼包");
        } else {
            ss = new SpannableString("已连续签到" + (response.signining - 1) + "天，还剩" + (7 - response.signining + 1) + "天即可领取超级礼包");
        }
        // Index 5 is the first character after the five-character prefix "已连续签到", which is the
        // streak number. Index 10 is after the number and the four characters "天，还剩", which is the
        // remaining count. Each span covers one character.
        ss.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), 5, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), 10, 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new AbsoluteSizeSpan(22,true), 10, 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new AbsoluteSizeSpan(22,true), 5, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(Color.rgb(0xff, 0x91, 0x11)), 5, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(Color.rgb(0xff, 0x91, 0x11)), 10, 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_signed.setText(ss);
        // The coin total comes from the global user, which the presenter has already increased on
        // success.
        tv_count.setText("" + BaseApplication.user.getCoin());
        if (response.signined == 1) {
            // Once signed, the button is disabled so no second request is sent. It is never
            // re-enabled here.
            iv_signin.setEnabled(false);
        }
    }

    private View findViewById(int id) {
        return root.findViewById(id);
    }

    @Override
    public void showSigninStates(List<SignItem> signItems, ResponseSignItemsGet response) {
        this.items=signItems;
        this.response=response;
        initSignItems();
        initSigned();
    }

    @Override
    public void showSigninStart() {
        dialog = RollProgressDialog.showNetDialog(getActivity(),false);
    }

    @Override
    public void showSigninSuccess() {
        // Marking the cached response signed makes initSigned switch to the signed wording and
        // disable the button.
        response.signined = 1;
        if (signingHolder != null) signingHolder.signin(true);
        ToastShow.ShowLongMessage("签到成功", getActivity());
        initSigned();
    }

    @Override
    public void showSigninError(String error) {
        ToastShow.ShowLongMessage(error,getActivity());
    }

    @Override
    public void showSigninComplete() {
        // dialog is created in showSigninStart, which the presenter always calls before the
        // request whose callback triggers this.
        dialog.dismiss();
    }

    @Override
    public void setPresenter(SigninContract.Presenter presenter) {
        // Fail fast on a null presenter, since onResume, onClose and the click listener all
        // dereference it.
        if(presenter==null){
            throw new NullPointerException();
        }
        mPresenter=presenter;
    }
}
