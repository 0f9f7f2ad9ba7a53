package com.galreria.funny.splash;

import android.os.Message;

import com.galreria.framework.BaseController;
import com.galreria.framework.Event;
import com.galreria.framework.EventBus;
import com.galreria.framework.adapter.EventIds;
import com.galreria.framework.adapter.MessageIds;
import com.galreria.util.ThreadHelper;

/**
 * Answers the start-up messages: once the start has run, it reports the app ready.
 */
public class SplashController extends BaseController {

    public SplashController() {
        registerMessage(MessageIds.MSG_STARTUP);
        registerMessage(MessageIds.MSG_STARTUP_TIMEOUT);
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == MessageIds.MSG_STARTUP) {
            // Queued, so the ready event comes after the chain has set up its timeout watch.
            ThreadHelper.postTask(2, new Runnable() {
                @Override
                public void run() {
                    EventBus.getInstance().post(new Event(EventIds.EVENT_STARTUP_READY, null));
                }
            });
        }
    }
}
