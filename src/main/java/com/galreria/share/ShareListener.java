/*
 * Callback both share dialogs call with the chosen target and the intent they were given.
 */
package com.galreria.share;

import android.content.Intent;

/**
 * 分享目标选中监听器.
 *
 */
public interface ShareListener {

    void onTargetSelected(ShareTarget target, Intent intent);
}
