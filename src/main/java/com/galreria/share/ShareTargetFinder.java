package com.galreria.share;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;

/**
 * Finds the activities that take a share intent of a given type.
 */
public class ShareTargetFinder {
    /** How many targets the share grid shows before its More entry. */
    private static final int GRID_SIZE = 7;

    private final Context context;

    public ShareTargetFinder(Context context) {
        this.context = context;
    }

    /** All targets of the intent; mores gets the first ones, for the grid. */
    public ArrayList<ShareTarget> collectShareTargets(Intent intent, ArrayList<ShareTarget> mores) {
        ArrayList<ShareTarget> targets = findShareTargets(intent);
        for (int i = 0; i < targets.size() && i < GRID_SIZE; i++) {
            mores.add(targets.get(i));
        }
        return targets;
    }

    public ArrayList<ShareTarget> findShareTargets(Intent intent) {
        PackageManager pm = context.getPackageManager();
        Intent query = new Intent(Intent.ACTION_SEND);
        query.setType(intent.getType());
        ArrayList<ShareTarget> targets = new ArrayList<>();
        for (ResolveInfo info : pm.queryIntentActivities(query, 0)) {
            ShareTarget target = new ShareTarget();
            target.icon = info.loadIcon(pm);
            target.label = info.loadLabel(pm).toString();
            target.packageName = info.activityInfo.packageName;
            target.className = info.activityInfo.name;
            target.type = ShareTarget.TYPE_ITEM;
            targets.add(target);
        }
        return targets;
    }
}
