/*
 * Handles two framework messages that open a share chooser: one carries a prepared share intent,
 * the other builds an intent that recommends the app itself. showShareDialog asks
 * ShareTargetFinder for the targets and picks either a list dialog or an icon grid, both reporting
 * back through onTargetSelected. That callback either opens the full list for the More entry or
 * starts the chosen app with an intent rebuilt by ShareIntentBuilder.
 */
package com.galreria.share;

import android.content.Intent;
import android.os.Message;

import com.galreria.framework.AppContext;
import com.galreria.framework.BaseController;
import com.galreria.framework.adapter.MessageIds;
import com.galreria.framework.adapter.ViewTypesB;
import com.galreria.util.ResourceUtils;
import com.ixvonia.roll.icon.R;

import java.util.ArrayList;

/**
 * 分享VC
 *
 */
public class ShareController extends BaseController implements ShareListener {

    /**
     * Built by a field initializer, which runs after the superclass constructor and before the
     * constructor body below.
     */
    private ShareTargetFinder resolver = new ShareTargetFinder(context);

    public ShareController() {
        // Registers the two ids that handleMessage branches on.
        registerMessage(MessageIds.MSG_SHOW_SHARE_DIALOG);
        registerMessage(ViewTypesB.MSG_SHARE_APP);
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == MessageIds.MSG_SHOW_SHARE_DIALOG) {
            // A show request whose obj is not an Intent, including null, is dropped.
            if (msg.obj instanceof Intent) {
                showShareDialog((Intent) msg.obj);
            }
        } else if (msg.what == ViewTypesB.MSG_SHARE_APP) {
            shareApp();
        }
    }

    private void showShareDialog(Intent intent) {
        ArrayList<ShareTarget> mores = new ArrayList<ShareTarget>();
        // collectShareTargets returns the list for the plain dialog and also fills mores, whose
        // size decides the layout.
        ArrayList<ShareTarget> targets = resolver.collectShareTargets(intent, mores);

        // Zero or one entry in mores shows the list dialog of targets; three entries, for example,
        // show the grid instead, which appends a More cell for four cells in all.
        if (mores.size() <= 1) {
            ShareDialog dialog = new ShareDialog(context);
            dialog.setListener(this);
            dialog.setData(intent, targets);
            dialog.show();
        } else {
            ShareGridDialog popup = new ShareGridDialog(context);
            popup.setListener(this);
            popup.setData(intent, mores);
            popup.show();
        }
    }

    @Override
    public void onTargetSelected(ShareTarget target, Intent intent) {
        if (target.isMore()) {
            // More asks the finder again with findShareTargets and shows the result in the list
            // dialog.
            ArrayList<ShareTarget> targets = resolver.findShareTargets(intent);
            ShareDialog dialog = new ShareDialog(context);
            dialog.setListener(this);
            dialog.setData(intent, targets);
            dialog.show();
        } else {
            // The rebuilt intent is pointed at the chosen app by package and class name.
            Intent shareIntent = ShareIntentBuilder.toTargetIntent(intent);
            shareIntent.setClassName(target.packageName, target.className);
            try {
                // A failed launch, such as a missing activity, only prints the stack trace; the
                // user sees no message.
                context.startActivity(shareIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void shareApp() {
        // The #app_name# placeholder in the share text is replaced with the app name, and the url
        // is a market link built from this package name.
        Intent intent = ShareIntentBuilder.create()
                .setContent(ResourceUtils.getString(R.string.share_content)
                        .replace("#app_name#", ResourceUtils.getString(R.string.app_name)))
                .setUrl("market://details?id=" + AppContext.getContext().getPackageName())
                .setMimeType("text/plain")
                .build();
        showShareDialog(intent);
    }
}
