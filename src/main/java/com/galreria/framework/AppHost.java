package com.galreria.framework;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.galreria.framework.adapter.ViewTypesA;
import com.galreria.util.AppUtil;

/**
 * Knows the activity on top and the storage permission the app needs.
 */
public class AppHost {
    private static final AppHost instance = new AppHost();

    private static final String[] PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private Context appContext;

    private Activity topActivity;

    private Activity askedActivity;

    public static void init(Context context) {
        instance.appContext = context;
    }

    public static AppHost getInstance() {
        return instance;
    }

    public Activity getTopActivity() {
        return topActivity;
    }

    void setTopActivity(Activity activity) {
        topActivity = activity;
    }

    public static boolean hasPermission() {
        for (String permission : PERMISSIONS) {
            if (instance.appContext.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Asks the top activity for the storage permission, once per activity; the answer comes as a
     * PERMISSION_RESULT event with request code PERMISSION_REQUEST.
     */
    public static void requestPermission() {
        Activity activity = instance.topActivity;
        if (activity != null && activity != instance.askedActivity) {
            instance.askedActivity = activity;
            AppUtil.requestPermissions(activity, ViewTypesA.PERMISSION_REQUEST, PERMISSIONS);
        }
    }
}
