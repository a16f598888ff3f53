/*
 * Starts or stops DownloadManager when connectivity broadcasts arrive. With no active network it
 * destroys the downloads. A connected Wi-Fi network starts them, and a connected mobile network
 * starts them only when BaseApplication.un_mobile_down is false. In any other case nothing
 * changes, so downloads that are already running keep going.
 */
package com.qualatec.daddygowhere.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.qualatec.daddygowhere.download.DownloadManager;
import com.qualatec.dadwheregoing.BaseApplication;

/**
 * 网络状态监听广播
 * 监听网络状态
 */
public class NetStateReceiver extends BroadcastReceiver {
    private int time = 0;

    @Override
    public void onReceive(Context context, Intent intent) {

        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo workinfo = manager.getActiveNetworkInfo();//判断是否有可用的网络
        NetworkInfo mobile = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);//判断是否是手机网络
        NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);//判断是否是wifi网络
        // Wi-Fi is checked before mobile, so when both are connected the mobile setting has no
        // effect.
        if (workinfo == null) {//无网络
            DownloadManager.getInstance().destroy();

        } else if (wifi != null && wifi.isConnected()) {//wifi连接上
            DownloadManager.getInstance().start();

        } else if (mobile != null && !BaseApplication.un_mobile_down && mobile.isConnected()) {//手机连接上
            DownloadManager.getInstance().start();

        }
    }
}
