/*
 * Lets the user pick one of four VIP levels, shown as image buttons with a hint text from the
 * vip_level_hint array. The choice is kept in mVipLevel, which starts as AVIP, and initCheck
 * redraws all four images and the hint from it. Every tap stores the tapped level, redraws, and
 * reports the level to the static PayListener that getInstance stored.
 */
package com.qualatec.daddygowhere.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualatec.daddygowhere.ui.vip.VipLevel;
import com.qualatec.dadwheregoing.R;

public class FragmentVipLevel extends Fragment implements View.OnClickListener{

    private VipLevel mVipLevel = VipLevel.AVIP;
    private ImageView rb_vip, rb_fvip, rb_avip, rb_svip;
    private TextView tv_vip_level;
    private String[] mVipLevelHints;

    /**
     * Static, so it is shared by every instance; each getInstance call replaces the listener of
     * all earlier ones.
     */
    public static PayListener listener;

    public static FragmentVipLevel getInstance(PayListener listner) {
        FragmentVipLevel fragmentVipLevel = new FragmentVipLevel();
        FragmentVipLevel.listener = listner;
        return fragmentVipLevel;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The array needs at least four entries, used by index: 0 VIP, 1 FVIP, 2 AVIP, 3 for any
        // other level. A shorter array makes initCheck throw, and the hint then stays unchanged.
        mVipLevelHints = getResources().getStringArray(R.array.vip_level_hint);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Context context = getContext();
        View rootView = LayoutInflater.from(context).inflate(R.layout.fragment_viplevel, container, false);
        rb_vip = (ImageView) rootView.findViewById(R.id.rb_vip);
        rb_fvip = (ImageView) rootView.findViewById(R.id.rb_fvip);
        rb_avip = (ImageView) rootView.findViewById(R.id.rb_avip);
        rb_svip = (ImageView) rootView.findViewById(R.id.rb_svip);
        rb_vip.setOnClickListener(this);
        rb_fvip.setOnClickListener(this);
        rb_avip.setOnClickListener(this);
        rb_svip.setOnClickListener(this);
        tv_vip_level = (TextView) rootView.findViewById(R.id.tv_vip_level);
        initCheck();
        return rootView;
    }

    private void initCheck() {
        // All four images are reset to unselected before one is highlighted, so exactly one shows
        // as selected. Any level other than VIP, FVIP or AVIP takes the last branch.
        try {
            rb_vip.setImageResource(R.drawable.vip_unselect);
            rb_avip.setImageResource(R.drawable.avip_unselect);
            rb_svip.setImageResource(R.drawable.vip_coin_unselect);
            rb_fvip.setImageResource(R.drawable.fvip_unselect);
            if (mVipLevel == VipLevel.VIP) {
                tv_vip_level.setText(mVipLevelHints[0]);
                rb_vip.setImageResource(R.drawable.vip_select);

            } else if (mVipLevel == VipLevel.FVIP) {
                tv_vip_level.setText(mVipLevelHints[1]);
                rb_fvip.setImageResource(R.drawable.fvip_select);
            } else if (mVipLevel == VipLevel.AVIP) {
                tv_vip_level.setText(mVipLevelHints[2]);
                rb_avip.setImageResource(R.drawable.avip_select);
            } else {
                tv_vip_level.setText(mVipLevelHints[3]);
                rb_svip.setImageResource(R.drawable.vip_coin_select);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rb_vip:
                mVipLevel = VipLevel.VIP;
                initCheck();
                break;
            case R.id.rb_fvip:
                mVipLevel = VipLevel.FVIP;
                initCheck();
                break;
            case R.id.rb_avip:
                mVipLevel = VipLevel.AVIP;
                initCheck();
                break;
            case R.id.rb_svip:
                mVipLevel = VipLevel.SVIP;
                initCheck();
                break;
        }
        // Runs after every click, even when the same level is tapped again, and needs the listener
        // to have been set through getInstance.
        listener.pay(mVipLevel);
    }

    /**
     * Package-private callback that receives the chosen level from each click.
     */
    interface PayListener {
        void pay(VipLevel vipLevel);
    }
}
