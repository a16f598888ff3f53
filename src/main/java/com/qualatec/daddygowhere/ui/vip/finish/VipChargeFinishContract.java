/*
 * Declares both sides of the purchase-finished screen. The presenter checks the user and the
 * purchased account and pushes text to the view, and the view renders that text or finishes the
 * activity.
 */
package com.qualatec.daddygowhere.ui.vip.finish;

import com.qualatec.daddygowhere.ui.BasePresenter;
import com.qualatec.daddygowhere.ui.BaseView;

public interface VipChargeFinishContract {
    interface View extends BaseView<Presenter> {
        /**
         * Both arguments arrive already formatted for display.
         */
        void showVipValidatyDate(String open, String close);

        void showBuys(String buys);

        void showGift(String giftRes);

        void showBandPhone();

        void showAdviceBirthday();

        void doFinish();
    }

    interface Presenter extends BasePresenter {
        void checkBirthdayHasSet();

        void checkVipValidatyDate();

        void checkHasGift();

        void showVipBooks();

        void checkHasBandPhone();

        void goModifyUserInfo();

        void finishCharge();
    }
}
