/*
 * Keeps one process-wide Context for code that has none: setContext stores the caller's
 * application context, and getContext returns null until then.
 */
package com.galtator.appmarket.util;

import android.content.Context;

/**
 * @Description 基础工具类
 */
public class BaseUtil {
    private static volatile Context sAppContext;//应用的上下文

    /**
     * 设置应用的上下文
     * @param context
     */
    public static void setContext(Context context) {
        sAppContext = context.getApplicationContext();
    }

    /**
     * 获取应用的上下文
     * @return
     */
    public static Context getContext() {
        return sAppContext;
    }
}
