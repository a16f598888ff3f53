/*
 * Drives the sign-in flow for one view. start() reads the serialized day items and server response
 * from the intent bundle, then finds today's unsigned item. signinRequest() sends one
 * RequestSigninInsert at a time. On success it adds that item's coins to the global user, saves
 * it, and marks the shared AppActivity.signItems signed before telling the view. stop() cancels an
 * in-flight request.
 */
package com.qualatec.daddygowhere.ui.singin;

import android.os.Bundle;

import com.qualatec.daddygowhere.net.BaseAsyncTask;
import com.qualatec.daddygowhere.net.BaseRequestMessage;
import com.qualatec.daddygowhere.net.BaseResponseMessage;
import com.qualatec.daddygowhere.net.RequestSigninInsert;
import com.qualatec.daddygowhere.net.ResponseSignItemsGet;
import com.qualatec.daddygowhere.util.LoginStatusManager;
import com.qualatec.daddygowhere.vo.SignItem;
import com.qualatec.dadwheregoing.BaseApplication;

import java.util.ArrayList;

import org.cocos2dx.javascript.AppActivity;

public class SigninPresenter implements SigninContract.Presenter {

    SigninContract.View mSigninView;
    BaseAsyncTask signTask;
    private Bundle mBundle;
    public SigninPresenter(SigninContract.View singnView,Bundle bundle){
        this.mSigninView=singnView;
        this.mBundle=bundle;
        // The presenter registers itself on the view, so constructing it is enough to wire the
        // pair.
        singnView.setPresenter(this);
    }

    private SignItem signingItem;


    @Override
    public void signinRequest() {
        // A non-null signTask means a request is in flight, so repeated taps are ignored until its
        // callback clears it.
        if (signTask == null) {
            mSigninView.showSigninStart();
            RequestSigninInsert request = new RequestSigninInsert();
            signTask = new BaseAsyncTask(new BaseAsyncTask.CallBack() {
                @Override
                public void onResult(BaseResponseMessage response) {
                    // Clearing first lets a later tap retry after any outcome, including errors.
                    signTask = null;
                    mSigninView.showSigninComplete();
                    if (response != null && response.res_code == 0) {
                        // signingItem is set only by findSigningItem during start(), and only
                        // while today is unsigned.
                        BaseApplication.user.setCoin(BaseApplication.user.getCoin() + signingItem.coinNum);
                        LoginStatusManager.saveUser(BaseApplication.user);
                        // Updates the response cached in AppActivity so other screens see today as
                        // signed.
                        AppActivity.signItems.signined = 1;
                        mSigninView.showSigninSuccess();
                    } else if (response != null && response.res_code == -6) {
                        mSigninView.showSigninError("您今日已签过到");
                    } else if (response != null){
                        mSigninView.showSigninError(response.message);
                    }else {
                        mSigninView.showSigninError("服务器连接失败，签到异常");
                    }
                }
            });
            signTask.execute(new BaseRequestMessage[]{request});
        }
    }

    @Override
    public void stop() {
        if(signTask!=null){
            signTask.cancel(true);
        }
    }


    @Override
    public void start() {
        // The bundle must contain "items" as an ArrayList and "response", both put there by the
        // launching code.
        ArrayList<SignItem> items= (ArrayList<SignItem>) mBundle.getSerializable("items");
        ResponseSignItemsGet response= (ResponseSignItemsGet) mBundle.getSerializable("response");
        findSigningItem(items,response);
        mSigninView.showSigninStates(items,response);
    }

    private void findSigningItem(ArrayList<SignItem> items,ResponseSignItemsGet response){
        for(SignItem item:items){
            // Only the current streak day's item qualifies, and only before today is signed.
            // Otherwise signingItem keeps its earlier value.
            if(item.id - 4 == response.signining && response.signined==0){
                signingItem = item;
                break;
            }
        }
    }
}
