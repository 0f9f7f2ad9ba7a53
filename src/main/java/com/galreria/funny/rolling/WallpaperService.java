/*
 * Hosts the icon drawer as a libGDX live wallpaper and forwards five broadcast actions to it.
 * onCreateApplication builds the drawer, sets its touch and wakeup flags and hands it to
 * initialize. Only then does it register the receiver, so the drawer exists before any broadcast
 * arrives. Each action maps to exactly one drawer call. onDestroy unregisters the receiver and
 * releases the drawer, but only when the drawer was created.
 */
package com.galreria.funny.rolling;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidLiveWallpaperService;
import com.galreria.funny.database.FunnyHelper;

/**
 * The live wallpaper: hosts an IxvoNiaDrawer and passes it the changes the app's pages broadcast.
 */
public class WallpaperService extends AndroidLiveWallpaperService {
    private IxvoNiaDrawer drawer;

    /**
     * Actions outside the five listed fall through the if chain and are ignored.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("icon_size_changed".equals(action)) {
                drawer.postUpdateIconSize();
            } else if ("app_icon_changed".equals(action)) {
                drawer.postLoadApps();
            } else if ("photo_icon_changed".equals(action)) {
                drawer.postLoadWidgets();
            } else if ("background_changed".equals(action)) {
                drawer.postReloadWallpaper();
            } else if ("touch_enable_changed".equals(action)) {
                // The touch flag is read again from the stored setting; the intent carries no
                // value.
                drawer.setTouchEnabled(FunnyHelper.isWallpaperEnabled(context));
            }
        }
    };

    @Override
    public void onCreateApplication() {
        super.onCreateApplication();
        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        // Without this flag the libGDX live wallpaper backend does not pass touch events to the
        // drawer.
        config.getTouchEventsForLiveWallpaper = true;
        drawer = new IxvoNiaDrawer(this);
        drawer.setTouchEnabled(FunnyHelper.isWallpaperEnabled(this));
        drawer.setWakeupEnabled(true);
        initialize(drawer, config);
        IntentFilter filter = new IntentFilter();
        filter.addAction("icon_size_changed");
        filter.addAction("app_icon_changed");
        filter.addAction("photo_icon_changed");
        filter.addAction("background_changed");
        filter.addAction("touch_enable_changed");
        // The flag form of registerReceiver exists from API 33 on; older versions take the
        // two-argument form.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    @Override
    public void onDestroy() {
        // The drawer and the receiver registration are both set up in onCreateApplication. A null
        // drawer means the receiver was never registered, and unregistering it would throw
        // IllegalArgumentException.
        if (drawer != null) {
            unregisterReceiver(receiver);
            drawer.release();
        }
        super.onDestroy();
    }
}
