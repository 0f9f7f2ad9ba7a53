package com.galreria.framework.adapter;

/**
 * Message ids sent through MessageCenter.
 */
public class MessageIds {
    public static final int MSG_LAUNCH = ViewTypesB.viewTypeB1;
    public static final int MSG_EXIT = ViewTypesB.viewTypeB7;
    public static final int MSG_SHARE_APP = ViewTypesB.viewTypeB9;
    public static final int MSG_RATE_APP = ViewTypesB.viewTypeB12;
    public static final int SHOW_PHOTO_PICKER = ViewTypesB.viewTypeB16;
    public static final int MSG_STARTUP = 101;
    public static final int MSG_STARTUP_TIMEOUT = 102;
    public static final int SHOW_PHOTO_PREVIEW = 103;
    public static final int PHOTO_PICKER_ACTION = 104;
    public static final int FINISH_PHOTO_PICKER = 105;
    public static final int MSG_SHOW_SHARE_DIALOG = 106;
}
