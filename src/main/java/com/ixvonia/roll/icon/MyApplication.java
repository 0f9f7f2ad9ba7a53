/*
 * Application entry point. It initializes the shared helper singletons with the application
 * context, then creates the AppOpenManager and observes the process lifecycle itself. The
 * foreground and background handlers set the shared Utils.adshow flag: true on process start and
 * false on process stop.
 */
package com.ixvonia.roll.icon;

import android.app.Application;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.galreria.device.SystemInfo;
import com.galreria.framework.AppContext;
import com.galreria.framework.AppHost;
import com.galreria.network.NetworkInitializer;
import com.galreria.startup.StartupInitializer;
import com.galreria.stats.StatsManager;
import com.galreria.util.CacheConfig;
import com.galreria.util.ContextInitializer;
import com.galreria.util.DeviceInfo;
import com.galreria.util.ResourceUtils;
import com.galreria.core.storage.StoragePaths;

public class MyApplication extends Application implements LifecycleObserver {
    AppOpenManager appOpenManager;
    @Override
    public void onCreate() {
        super.onCreate();
        // DeviceInfo and ResourceUtils are initialized here before any dialog can exist;
        // CommonDialog's constructor and layout helpers read screenWidth and resource dimensions
        // from them.
        ContextInitializer.init(getApplicationContext());

        AppContext.init(getApplicationContext());
        AppHost.init(getApplicationContext());
        DeviceInfo.init(getApplicationContext());
        ResourceUtils.init(getApplicationContext());
        SystemInfo.init(getApplicationContext());
        StatsManager.init(getApplicationContext());
        StoragePaths.init(getApplicationContext());
        CacheConfig.init(getApplicationContext());
        StartupInitializer.init(getApplicationContext());
        NetworkInitializer.init(this);
        // AppOpenManager and this class both observe the process lifecycle, so a single ON_START
        // reaches both onStart handlers.
        appOpenManager = new AppOpenManager(MyApplication.this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

    }
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onAppBackgrounded() {
        // Called when the entire YourApplication instance going to background

        Utils.adshow=false;
        Log.d("YourApplication", "YourApplication is in background");
    }
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onAppForegrounded() {
        // Called when the entire YourApplication instance coming to foreground
        Utils.adshow=true;
        Log.d("YourApplication", "YourApplication is in foreground");
    }
}
