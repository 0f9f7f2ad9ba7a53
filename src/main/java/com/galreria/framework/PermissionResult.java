package com.galreria.framework;

/**
 * The answer to a permission request.
 */
public class PermissionResult {
    public int requestCode;
    public int[] grantResults;

    public PermissionResult(int requestCode, int[] grantResults) {
        this.requestCode = requestCode;
        this.grantResults = grantResults;
    }
}
