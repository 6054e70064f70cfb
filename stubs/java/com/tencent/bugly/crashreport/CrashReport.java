/*
 * Stand-in for the crash-report SDK's CrashReport (com.tencent.bugly:crashreport), which starts
 * reporting to its maker's servers as soon as it is called; no machine here may reach them.
 * It holds the one member the app calls and reports nothing.
 */
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

public class CrashReport {

    public static void initCrashReport(Context context, String appId, boolean isDebug) {
        Log.d("CrashReport", "crash reporting stand-in: nothing is reported");
    }
}
