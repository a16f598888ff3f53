/*
 * Contract for the VIP benefits grid: the presenter builds a list of PowerInfo entries and the
 * view displays them.
 */
package com.qualatec.daddygowhere.ui.vippower;

import com.qualatec.daddygowhere.ui.BasePresenter;
import com.qualatec.daddygowhere.ui.BaseView;

import java.util.List;

public interface PowerContract {
    interface Presenter extends BasePresenter {
    }

    interface View extends BaseView<Presenter> {
        void showPowerInfo(List<PowerInfo> powerInfoList);
    }
}
