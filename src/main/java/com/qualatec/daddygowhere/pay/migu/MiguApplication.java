/*
 * Static hooks for the payment SDK's lifecycle. onCreate() loads the native library and logs how
 * many milliseconds that took, and onTerminate() passes the context to MiguSdk.exitApp.
 */
package com.qualatec.daddygowhere.pay.migu;

import android.content.Context;
import android.util.Log;

import com.migu.sdk.api.MiguSdk;

import java.util.Calendar;

public class MiguApplication
 {
     public static void onCreate()
     {
         long millis = Calendar.getInstance().getTimeInMillis();
         System.loadLibrary("mg20pbase");
         Log.e("TIME_TEST", "加载艾迪德so库时间:" + String.valueOf(Calendar.getInstance().getTimeInMillis() - millis));
     }

     public static void onTerminate(Context cc) {
    	 MiguSdk.exitApp(cc);
     }
 }
