/*
 * Plants a FileLoggingTree in Timber once at process start, so later Timber calls reach it.
 */
package com.ixveria.android;

import android.app.Application;

import com.ixveria.android.Utils.FileLoggingTree;

import timber.log.Timber;

public class IxveRiaApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Timber.plant(new FileLoggingTree(getApplicationContext()));
    }
}
