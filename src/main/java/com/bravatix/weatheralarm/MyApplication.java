/*
 * Initialises Bugly crash reporting, with debug mode off, when the application process starts and
 * before any activity runs.
 */
package com.bravatix.weatheralarm;

import android.app.Application;
import android.content.Context;

import com.tencent.bugly.crashreport.CrashReport;

public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Context context = getApplicationContext();
        String appId = "YOUR_BUGLY_APP_ID";
        boolean isDebug = false;

        CrashReport.initCrashReport(context, appId, isDebug);
    }
}
