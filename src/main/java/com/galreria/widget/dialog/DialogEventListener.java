package com.galreria.widget.dialog;

/**
 * Listener for dialog events.
 */
public interface DialogEventListener {
    /**
     * @param sender This event source dialog.
     * @param cmd This is the cmd.
     * @param eventType This is the event type.
     * @param params This for additional params.
     */
    public boolean onDialogEvent(CommonDialog sender, int cmd, int eventType, Object params);
}
