/*
 * Stores the application as a static context, initialises the shared base library with this
 * instance, then calls MyLog.close during startup.
 */
package com.yc.crop;

import android.app.Application;
import android.content.Context;

import com.yc.basis.entrance.MyApplication;
import com.yc.basis.utils.MyLog;

public class MyApp extends Application {

    public static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        MyApplication.init(this);
        MyLog.close();
    }
}
