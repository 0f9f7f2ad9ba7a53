package com.galreria.framework;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * A controller of the top activity: it receives the messages it registers for, the events it
 * subscribes to, and controls the pages it shows on the activity's page stack.
 */
public abstract class BaseController implements PageController, EventListener {

    protected Activity activity;

    protected Context context;

    protected AppHost host;

    protected PageStack pageStack;

    public BaseController() {
        host = AppHost.getInstance();
        activity = host.getTopActivity();
        context = activity;
        if (activity instanceof ActivityEx) {
            ActivityEx activityEx = (ActivityEx) activity;
            pageStack = activityEx.getPageStack();
            activityEx.addController(this);
        }
    }

    public void registerMessage(int what) {
        MessageCenter.getInstance().register(this, what);
    }

    public BasePage getCurrentPage() {
        return pageStack.top();
    }

    /**
     * Hands the message to this controller alone, on the main thread.
     */
    public void sendMessage(final Message msg) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                onMessage(msg);
            }
        });
    }

    public Object onMessage(Message msg) {
        dispatchMessage(msg);
        return null;
    }

    public void dispatchMessage(Message msg) {
        handleMessage(msg);
    }

    public void handleMessage(Message msg) {
    }

    @Override
    public void onEvent(Event event) {
    }

    @Override
    public void onBackPressed(BasePage page) {
        pageStack.pop(true);
    }

    @Override
    public boolean onPageChanging(BasePage page) {
        return true;
    }

    /**
     * Closes the page when it is on top.
     */
    @Override
    public void setPageVisible(BasePage page, boolean animate) {
        if (pageStack.top() == page) {
            pageStack.pop(animate);
        }
    }
}
