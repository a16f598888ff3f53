/*
 * Builds the list of VIP benefits for one VipLevel and hands it to the view. start() reads benefit
 * names and texts from string arrays and pairs them by index with eight icon drawables, taking a
 * level-dependent leading run of them.
 */
package com.qualatec.daddygowhere.ui.vippower;

import android.content.Context;
import android.content.res.Resources;

import com.qualatec.daddygowhere.ui.vip.VipLevel;
import com.qualatec.dadwheregoing.R;

import java.util.ArrayList;
import java.util.List;

public class PowerInfoPresenter implements PowerContract.Presenter {
    PowerContract.View view;
    int[] drawableids;
    private VipLevel level;
    private List<PowerInfo> powerInfos;
    private Context context;

    public PowerInfoPresenter(PowerContract.View view, VipLevel level, Context context) {
        this.view = view;
        this.level = level;
        this.context = context;
        // The fields are assigned before this call because the view's setPresenter immediately
        // runs start(), which reads level and context.
        view.setPresenter(this);
    }

    @Override
    public void start() {
        powerInfos = new ArrayList<>();
        Resources resources = context.getResources();
        String[] strings = resources.getStringArray(R.array.power_texts);
        String[] names = resources.getStringArray(R.array.power_names);
        int[] drawableids = new int[]{
                R.drawable.vip_power_icon_01,
                R.drawable.vip_power_icon_02,
                R.drawable.vip_power_icon_03,
                R.drawable.vip_power_icon_04,
                R.drawable.vip_power_icon_05,
                R.drawable.vip_power_icon_06,
                R.drawable.vip_power_icon_07,
                R.drawable.vip_power_icon_08,
        };
        // Number of leading benefits shown: ALL, SVIP and FVIP take 8, AVIP 7 and VIP 5; any other
        // level leaves 0, and an empty list is shown.
        int l = 0;
        if (level == VipLevel.ALL || level == VipLevel.SVIP) {
            l = 8;
        } else if (level == VipLevel.AVIP) {
            l = 7;
        } else if (level == VipLevel.VIP) {
            l = 5;
        } else if (level == VipLevel.FVIP) {
            l = 8;
        }
        // Both string arrays must hold at least l entries, since index i is used in all three
        // arrays.
        for (int i = 0; i < l; i++) {
            if (level == VipLevel.FVIP) {
                // FVIP skips the sixth and seventh powers
                if (i == 5 || i == 6) {
                    continue;
                }
                // With the skip, FVIP ends up with six entries: indices 0 to 4 and 7.
                PowerInfo info = new PowerInfo(resources.getDrawable(drawableids[i]),
                        names[i], strings[i]);
                powerInfos.add(info);

            } else {
                PowerInfo info = new PowerInfo(resources.getDrawable(drawableids[i]),
                        names[i], strings[i]);
                powerInfos.add(info);
            }
        }
        view.showPowerInfo(powerInfos);
    }
}
