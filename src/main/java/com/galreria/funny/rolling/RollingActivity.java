/*
 * Hosts the rolling feature: on create it builds a FunnyLoader, initialises AppRecRepository and
 * shows the startup dialog through the RollingController singleton. Each resume re-checks
 * permissions, and destroy refreshes controller state before releasing the repository.
 */
package com.galreria.funny.rolling;

import android.os.Bundle;
import android.view.KeyEvent;

import com.galreria.apprec.AppRecRepository;
import com.galreria.framework.ActivityEx;
import com.galreria.framework.BasePage;
import com.galreria.funny.FunnyLoader;

public class RollingActivity extends ActivityEx {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new FunnyLoader();
        AppRecRepository.init(this);

        RollingController.getInstance().showStartupDialog();

    }

    @Override
    public void onResume() {
        super.onResume();
        RollingController.getInstance().ensurePermission();
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        RollingController.getInstance().refreshState();
        AppRecRepository.release();
        super.onDestroy();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // While a page is current, it receives every key event, including back, and its result is
        // returned directly without the activity's default handling.
        BasePage startupPage = RollingController.getInstance().getCurrentPage();
        if (startupPage != null) {
            return startupPage.dispatchKeyEvent(event);
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Empty so that the back key never closes the activity here; back handling is left to the
     * current page.
     */
    @Override
    public void onBackPressed() {
        // do nothing
    }


}
