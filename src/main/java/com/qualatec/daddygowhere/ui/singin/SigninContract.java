/*
 * Pairs the sign-in view and presenter so the fragment only renders and the presenter owns data
 * loading, the network request and the user's coin update.
 */
package com.qualatec.daddygowhere.ui.singin;

import com.qualatec.daddygowhere.net.ResponseSignItemsGet;
import com.qualatec.daddygowhere.ui.BasePresenter;
import com.qualatec.daddygowhere.ui.BaseView;
import com.qualatec.daddygowhere.vo.SignItem;

import java.util.List;

public interface SigninContract {
    interface View extends BaseView<Presenter>{

        void showSigninStates(List<SignItem> items,ResponseSignItemsGet response);

        /**
         * showSigninStart and showSigninComplete bracket each request, and complete comes before
         * the success or error call.
         */
        void showSigninStart();

        void showSigninSuccess();

        void showSigninError(String error);

        void showSigninComplete();
    }

    interface Presenter extends BasePresenter{

        void signinRequest();

        void stop();
    }
}
