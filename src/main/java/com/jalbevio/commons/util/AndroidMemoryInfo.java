/*
 * Reads the device's available and total memory through the Android ActivityManager reached from
 * the launch activity, giving 0 instead of throwing when the lookup fails, such as when there is
 * no launch activity.
 */
package com.jalbevio.commons.util;

import android.app.ActivityManager;
import android.content.Context;

import org.robovm.pods.android.AndroidConfig;

public final class AndroidMemoryInfo {

    /**
     * A fresh MemoryInfo is filled on each call, so the value reflects memory at the moment of the
     * call.
     */
    public static long getAvailableMemory() {
        try {
            ActivityManager activityManager = (ActivityManager) AndroidConfig.getLaunchActivity().getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);
            return memoryInfo.availMem;
        } catch (Throwable t) {
            t.printStackTrace();
            return 0;
        }
    }

    public static long getTotalMemory() {
        try {
            ActivityManager activityManager = (ActivityManager) AndroidConfig.getLaunchActivity().getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);
            return memoryInfo.totalMem;
        } catch (Throwable t) {
            t.printStackTrace();
            return 0;
        }
    }

}
