/*
 * The what values used with MessageCenter.register and send; the adapter constant classes use
 * distinct values from 101 to 113.
 */
package com.galreria.framework.adapter;

/**
 * Message ids sent through MessageCenter.
 */
public class MessageIds {
    public static final int MSG_STARTUP = 101;
    public static final int MSG_STARTUP_TIMEOUT = 102;
    public static final int SHOW_PHOTO_PREVIEW = 103;
    public static final int PHOTO_PICKER_ACTION = 104;
    public static final int FINISH_PHOTO_PICKER = 105;
    public static final int MSG_SHOW_SHARE_DIALOG = 106;
}
