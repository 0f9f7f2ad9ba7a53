/*
 * Builds a page-stack activity: onCreate makes it AppHost's top activity and creates the
 * WindowHost and the PageStack that controllers constructed afterwards share through getPageStack.
 * Controllers join through addController while being built, and onDestroy removes each of them,
 * and the WindowHost, from MessageCenter and the EventBus before the activity goes away. Resume
 * and pause post VISIBILITY_CHANGED with true or false.
 */
package com.galreria.framework;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.galreria.framework.adapter.EventIds;
import com.galreria.framework.adapter.ViewTypesC;

import java.util.ArrayList;

/**
 * An activity whose content is a page stack. It becomes the top activity, posts its results and
 * visibility on the EventBus, and hands keys to the page on top.
 */
public class ActivityEx extends Activity {
    private WindowHost windowHost;

    private PageStack pageStack;

    /**
     * Filled by the BaseController constructor and emptied in onDestroy once every entry has been
     * unregistered.
     */
    private final ArrayList<BaseController> controllers = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before any controller is built, because the BaseController constructor
        // reads the top activity to find its page stack.
        AppHost.getInstance().setTopActivity(this);
        windowHost = new WindowHost(this);
        pageStack = new PageStack(windowHost);
    }

    public PageStack getPageStack() {
        return pageStack;
    }

    void addController(BaseController controller) {
        controllers.add(controller);
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getInstance().post(new Event(EventIds.VISIBILITY_CHANGED, true));
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getInstance().post(new Event(EventIds.VISIBILITY_CHANGED, false));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EventBus.getInstance().post(new Event(ViewTypesC.PERMISSION_RESULT,
                new PermissionResult(requestCode, grantResults)));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        EventBus.getInstance().post(new Event(ViewTypesC.ACTIVITY_RESULT,
                new PageEvent(requestCode, resultCode, data)));
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // While a page is on top, it gets every key and its answer is final, so the activity's own
        // back handling runs only when the stack is empty.
        BasePage page = pageStack.top();
        if (page != null) {
            return page.dispatchKeyEvent(event);
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onDestroy() {
        AppHost host = AppHost.getInstance();
        // The top is cleared only if it is still this activity, so a later activity that has
        // already replaced it is kept.
        if (host.getTopActivity() == this) {
            host.setTopActivity(null);
        }
        for (BaseController controller : controllers) {
            MessageCenter.getInstance().unregister(controller);
            EventBus.getInstance().unregisterAll(controller);
        }
        controllers.clear();
        // The WindowHost's EventBus subscriptions end with the activity.
        EventBus.getInstance().unregisterAll(windowHost);
        super.onDestroy();
    }
}
