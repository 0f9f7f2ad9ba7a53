/*
 * Registers for the policy message when built and, on receiving it with a PolicyInfo, pushes a
 * PolicyPage for that info onto the page stack.
 */
package com.galreria.web;

import android.os.Message;

import com.galreria.framework.BaseController;
import com.galreria.framework.adapter.ViewTypesB;

/**
 * Opens the privacy-policy page a PolicyInfo names.
 */
public class PolicyController extends BaseController {

    public PolicyController() {
        registerMessage(ViewTypesB.MSG_SHOW_POLICY);
    }

    @Override
    public void handleMessage(Message msg) {
        // Another message type or a non-PolicyInfo payload is ignored.
        if (msg.what == ViewTypesB.MSG_SHOW_POLICY && msg.obj instanceof PolicyInfo) {
            pageStack.push(new PolicyPage(activity, this, (PolicyInfo) msg.obj), true);
        }
    }
}
