package com.galreria.apprec;

import android.os.Message;

import com.galreria.framework.BaseController;
import com.galreria.framework.adapter.MsgDef;

/**
 * Handles only the two messages registered in the constructor and ignores any others.
 */
public class AppRecMessageHandler extends BaseController {
    public AppRecMessageHandler() {
        registerMessage(MsgDef.MSG_SHOW_MORE_APPS);
        registerMessage(MsgDef.MSG_SHOW_APP_REC);
    }

    @Override
    public void handleMessage(Message msg) {
        if(msg.what == MsgDef.MSG_SHOW_MORE_APPS) {
            AppRecUtils.showMoreAppsDialog(context);
        } else if(msg.what == MsgDef.MSG_SHOW_APP_REC) {
            showAppRecTask();
        }
    }

    private void showAppRecTask() {
        // Does nothing if an AppRecTask is already the current page, so repeated messages do not
        // start a second copy.
        if(!(getCurrentPage() instanceof AppRecTask)) {
            pageStack.push(new AppRecTask(context, this), true);
        }
    }
}
