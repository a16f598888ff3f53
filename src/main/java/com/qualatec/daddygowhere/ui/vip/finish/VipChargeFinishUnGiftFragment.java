/*
 * Fragment that renders the purchase-finished screen from presenter callbacks. It inflates its
 * layout, binds the text views, and wires the finish button to finishCharge and the underlined
 * birthday link to goModifyUserInfo. On every resume it calls presenter.start(), so the checks
 * rerun, for example after the user returns from another screen.
 */
package com.qualatec.daddygowhere.ui.vip.finish;

import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qualatec.dadwheregoing.R;

public class VipChargeFinishUnGiftFragment extends Fragment implements VipChargeFinishContract.View {
    private View v_root;
    private TextView tv_vip_gift;
    private TextView tv_vip_time;
    private TextView tv_vip_info;
    private TextView tv_vip_userbirthday;
    /**
     * Set through setPresenter by the presenter's constructor; the click listeners and onResume
     * assume it is non-null.
     */
    private VipChargeFinishContract.Presenter presenter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        v_root = inflater.inflate(R.layout.fragment_vipcharge_finish, container, false);
        initView();
        return v_root;
    }

    private void initView() {
        tv_vip_gift = (TextView) v_root.findViewById(R.id.tv_vip_gift);
        tv_vip_time = (TextView) v_root.findViewById(R.id.tv_vip_time);
        tv_vip_info = (TextView) v_root.findViewById(R.id.tv_vip_info);
        tv_vip_userbirthday = (TextView) v_root.findViewById(R.id.tv_vip_userbirthday);
        // Underlines the birthday prompt so it reads as a link.
        tv_vip_userbirthday.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        v_root.findViewById(R.id.bt_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.finishCharge();
            }
        });
        tv_vip_userbirthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.goModifyUserInfo();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so updates repeat; the setters overwrite text and only ever make
        // views visible, never hide them.
        presenter.start();
    }

    @Override
    public void showAdviceBirthday() {
        tv_vip_userbirthday.setVisibility(View.VISIBLE);
    }

    @Override
    public void showBandPhone() {
    }

    @Override
    public void doFinish() {
        getActivity().finish();
    }

    @Override
    public void showVipValidatyDate(String open, String close) {
        tv_vip_time.setVisibility(View.VISIBLE);
        tv_vip_time.setText("您的服务时间：" + open + "至" + close);
    }

    @Override
    public void showGift(String giftRes) {
        tv_vip_gift.setVisibility(View.VISIBLE);
        tv_vip_gift.setText(giftRes);
    }

    @Override
    public void showBuys(String s) {
        // Unlike the other setters, this one does not change visibility.
        tv_vip_info.setText(s);
    }

    @Override
    public void setPresenter(VipChargeFinishContract.Presenter presenter) {
        this.presenter = presenter;
    }
}
