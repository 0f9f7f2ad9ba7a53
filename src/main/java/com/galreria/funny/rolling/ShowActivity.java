/*
 * Runs the rolling-icons drawer as a full-screen libGDX application inside an activity. onCreate
 * builds the drawer and hands it to initialize, and onDestroy releases it.
 */
package com.galreria.funny.rolling;

import android.os.Bundle;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;

/**
 * The rolling icons full screen, outside the wallpaper.
 */
public class ShowActivity extends AndroidApplication {
    private IxvoNiaDrawer drawer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        // Immersive mode hides the system bars, so the drawer fills the whole screen.
        config.useImmersiveMode = true;
        drawer = new IxvoNiaDrawer(this);
        initialize(drawer, config);
    }

    @Override
    protected void onDestroy() {
        drawer.release();
        super.onDestroy();
    }
}
