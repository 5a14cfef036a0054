/*
 * Application subclass that stores the application Context in a static field and sets up the
 * shared ImageLoader with default settings. This runs once, before any activity starts.
 */
package com.mivetia.www.shangjia;

import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class MyApplication extends Application {

    /**
     * Assigned in onCreate, so getContext returns null until then; the adapters read it in their
     * constructors.
     */
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    public static Context getContext() {
        return context;
    }
}
