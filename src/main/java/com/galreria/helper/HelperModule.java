package com.galreria.helper;

import com.galreria.apprec.AppRecMessageHandler;
import com.galreria.framework.BaseModule;
import com.galreria.photo.picker.PickerController;
import com.galreria.share.ShareController;
import com.galreria.web.PolicyController;

/**
 * Creates the controllers of the helper pages: photo picker, share, app recommendations and the
 * privacy policy.
 */
public class HelperModule extends BaseModule {

    public HelperModule() {
        new PickerController();
        new ShareController();
        new AppRecMessageHandler();
        new PolicyController();
    }
}
