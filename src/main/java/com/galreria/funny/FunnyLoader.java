/*
 * Module constructor that creates a splash controller, a helper module and a rolling controller,
 * in that order, and keeps no reference to any of them.
 */
package com.galreria.funny;

import com.galreria.framework.BaseModule;
import com.galreria.funny.rolling.RollingController;
import com.galreria.funny.splash.SplashController;
import com.galreria.helper.HelperModule;

public class FunnyLoader extends BaseModule {

    public FunnyLoader() {
        new SplashController();
        new HelperModule();
        new RollingController();
    }
}
