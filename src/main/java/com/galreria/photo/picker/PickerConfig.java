/*
 * Holds the picker options: how many photos may be chosen, the grid span, paths, a result
 * callback, and the action buttons, which by default are a preview action at the top and a send
 * action at the bottom.
 */
package com.galreria.photo.picker;

import com.galreria.util.ResourceUtils;
import com.ixvonia.roll.icon.R;

import java.util.ArrayList;

public class PickerConfig {
    public int maxSelect = 1;
    public int spanCount = 1;
    public ArrayList<ActionItem> topActions = new ArrayList<>();
    public ArrayList<ActionItem> bottomActions = new ArrayList<>();
    public ArrayList<String> paths = new ArrayList<>();
    public PickCallback callback;

    public PickerConfig () {
        // 顶部添加预览action
        ActionItem preview = new ActionItem();
        preview.id = 1000;
        preview.label = ResourceUtils.getString(R.string.photo_picker_preview);
        topActions.add(preview);

        // 底部添加发送action
        ActionItem send = new ActionItem();
        send.id = 1001;
        send.label = ResourceUtils.getString(R.string.photo_picker_send);
        bottomActions.add(send);
    }

    /**
     * False for the default maxSelect of 1; only 2 or more allows multiple selection.
     */
    public boolean isMultiSelect() {
        return maxSelect > 1;
    }

    public static class ActionItem {
        public int id;
        public String label;
    }
}
