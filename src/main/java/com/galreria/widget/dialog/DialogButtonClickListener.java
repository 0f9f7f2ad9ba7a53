package com.galreria.widget.dialog;

/**
 * Listener for DialogButton clicks.
 */
public interface DialogButtonClickListener {
    /**
     * @param sender target dialog.
     * @param buttonId button id.
     * @param params additional params.
     * @return true if the click was handled; the dialog then is not dismissed by default.
     */
    public boolean onButtonClick(CommonDialog sender, int buttonId, Object params);
}
