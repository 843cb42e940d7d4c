package com.crashlytics.android.core;

/**
 * Stand-in for Crashlytics' listener (see com.crashlytics.android.Crashlytics): called when a crash
 * of the previous run was found, which the stand-in never records.
 */
public interface CrashlyticsListener {
    void crashlyticsDidDetectCrashDuringPreviousExecution();
}
