package com.galreria.core.storage;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.galreria.util.StringUtils;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * File storage paths info<br>
 * Supports multi-sd cards storage
 */
public class StoragePaths {

    private static StoragePaths instance;

    // External storage root path
    private static String externalRoot;

    // External storage prefix, like /storage/,  /mnt/
    private static String externalRootPrefix;

    // External storage relative path
    private static String externalRelativePath;

    // Volume paths
    private List<String> volumePaths = null;

    // Writable storages
    private List<String> writablePaths = null;

    // Removable storage paths
    private List<String> removablePaths = null;

    // Internal storage paths
    private List<String> internalPaths = null;

    private Context appContext = null;

    // Primary path
    private String primaryPath = null;

    private boolean mounted = false;

    /**
     * The lists must exist before detectVolumes fills them.
     */
    private StoragePaths(Context appContext) {
        this.appContext = appContext;
        volumePaths = new ArrayList<String>();
        writablePaths = new ArrayList<String>();
        removablePaths = new ArrayList<String>();
        internalPaths = new ArrayList<String>();
        primaryPath = "";
        detectExternalStorage();
        detectVolumes(appContext);
    }

    /**
     * Detect and cache storages information.
     *
     * @param appContext Java context
     */
    public static void init(Context appContext) {
        // Each call builds a new instance and reruns detection.
        instance = new StoragePaths(appContext);
    }

    /**
     * Detect primary external storage
     */
    private static void detectExternalStorage() {
        File flashStorage = Environment.getExternalStorageDirectory();
        if (flashStorage != null) {
            externalRoot = flashStorage.getAbsolutePath();

            // Prefix and relative path are only computed when a separator had to be appended
            if (externalRoot != null && !externalRoot.endsWith(File.separator)) {
                externalRoot += File.separator;

                if (externalRoot.trim().length() >= 2) {
                    // Trim leading "/"
                    String tmp = externalRoot.substring(1);
                    // For "/storage/emulated/0/", tmp is "storage/emulated/0/" and slash is 7. The
                    // prefix is then "/storage/" and the relative path is "/emulated/0/", which
                    // keeps its leading separator.
                    int slash = tmp.indexOf(File.separator);
                    if (slash > -1 && slash < externalRoot.length()) {
                        externalRootPrefix = externalRoot.substring(0, slash + 2);
                        externalRelativePath = externalRoot.substring(slash + 1);
                    }
                }
            }
        }
    }

    /**
     * Detect mounted volumes
     *
     * @param appContext the application context
     */
    private void detectVolumes(Context appContext) {
        // API 12 and later list every volume through the StorageManager; older versions only get
        // the primary external path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            queryVolumeList(appContext);
            return;
        }
        fallbackVolumes();
    }

    private void fallbackVolumes() {
        // Initialize primary path, which is an external storage path that may or may not be removable.
        updateStorageState();
        addPrimaryPath();
    }

    /**
     * Query the volume list via the hidden StorageManager API.
     *
     * @param appContext java context
     */
    private void queryVolumeList(Context appContext) {
        // Reflection on hidden methods. Any failure, including a null service, falls back to the
        // primary path only. Volumes added before the failure stay in the lists.
        try {
            Object storageManager = appContext.getSystemService(Context.STORAGE_SERVICE);
            Class<?> styp = Class.forName("android.os.storage.StorageVolume");
            Method getVolumeList = storageManager.getClass().getDeclaredMethod("getVolumeList", new Class[0]);
            if (!getVolumeList.isAccessible()) {
                getVolumeList.setAccessible(true);
            }
            Object[] volumeList = (Object[]) getVolumeList.invoke(storageManager);
            Method getPath = styp.getMethod("getPath");
            if (!getPath.isAccessible()) {
                getPath.setAccessible(true);
            }
            Method isRemovable = styp.getMethod("isRemovable");
            if (!isRemovable.isAccessible()) {
                isRemovable.setAccessible(true);
            }
            // Each volume goes to exactly one of removable or internal, and to writable only if it
            // can be written now.
            for (int i = 0; i < volumeList.length; i++) {
                String path = (String) getPath.invoke(volumeList[i]);
                boolean removable = (Boolean) isRemovable.invoke(volumeList[i]);
                volumePaths.add(path);
                if (removable) {
                    removablePaths.add(path);
                } else {
                    internalPaths.add(path);
                }
                File volumePath = new File(path);
                if (volumePath.canWrite()) {
                    writablePaths.add(path);
                }
            }
            updateStorageState();
            addPrimaryPath();
        } catch (Exception e) {
            e.printStackTrace();
            fallbackVolumes();
        }
    }

    /**
     * Add primary path
     */
    private void addPrimaryPath() {
        // The primary path is put first in the volume, writable and removable lists when absent.
        // It is then taken out of removable if a volume reported it as internal. It is listed as
        // writable whatever its mount state.
        if (StringUtils.isNotEmpty(primaryPath)) {
            if (!volumePaths.contains(primaryPath)) {
                volumePaths.add(0, primaryPath);
            }
            if (!writablePaths.contains(primaryPath)) {
                writablePaths.add(0, primaryPath);
            }
            if (!removablePaths.contains(primaryPath)) {
                removablePaths.add(0, primaryPath);
            }
            if (internalPaths.contains(primaryPath)) {
                removablePaths.remove(primaryPath);
            }
        }
    }

    /**
     * Find the primary external storage path and it's mounted state
     */
    private void updateStorageState() {
        String state = null;
        try {
            state = Environment.getExternalStorageState();
        } catch (Exception e) {
        }
        // Primary storage path is writable?
        if (Environment.MEDIA_MOUNTED.equalsIgnoreCase(state)) {
            mounted = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equalsIgnoreCase(state)) {
            mounted = false;
        }

        primaryPath = Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * Get external root path
     */
    public static String getExternalRoot() {
        // Appends a trailing separator if missing and stores it back. Returns null if detection
        // never set a root.
        if (externalRoot != null && !externalRoot.endsWith("/")) {
            externalRoot += File.separator;
        }
        return externalRoot;
    }

    /**
     * Get external storage relative path
     *
     * @return String
     */
    public static String getExternalRelativePath() {
        // Null unless detectExternalStorage computed it.
        return externalRelativePath;
    }

}
