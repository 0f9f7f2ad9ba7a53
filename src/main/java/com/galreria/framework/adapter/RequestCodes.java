package com.galreria.framework.adapter;

/**
 * Request codes of permission requests and activity results.
 */
public class RequestCodes {
    public static final int STORAGE_PERMISSION = 112;
    public static final int PICK_IMAGE = 113;
}
