/*
 * Loads the native library paramers once, when the class initializes. It then exposes three static
 * native methods, each taking a Context and an int and returning a String.
 */
package com.qualatec.daddygowhere.vo;

import android.content.Context;

/**
 * 本地so库
 */
public class OpenApi {

    // 静态代码区域将被在 JVM 载入类并且在对象被使用之前执行。该区域只运行一次
    static {
        System.loadLibrary("paramers");
    }

    public static final native String s(Context paramContext, int paramInt);

    public static final native String f(Context paramContext, int paramInt);

    public static final native String a(Context paramContext, int paramInt);
}
