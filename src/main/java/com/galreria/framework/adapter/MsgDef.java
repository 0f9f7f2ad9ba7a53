package com.galreria.framework.adapter;

/**
 * Message ids of the app recommendations.
 */
public class MsgDef {
    public static final int MSG_SHOW_MORE_APPS = 107;
    public static final int MSG_SHOW_APP_REC = 108;
}
