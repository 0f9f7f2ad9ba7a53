/*
 * Shows the apps that FunnyHelper loads in a list with check boxes. Loading starts each time the
 * page reaches state 1 and finishes in onAppsLoaded, which replaces the whole list. A tap flips
 * the app's checked flag, saves it right away through FunnyHelper and marks the page changed. In
 * state 4, a changed page queues the app-icon notice through RollingUtils.
 */
package com.galreria.funny.rolling;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galreria.framework.BasePage;
import com.galreria.framework.PageController;
import com.galreria.funny.database.AppShortcut;
import com.galreria.funny.database.FunnyHelper;
import com.galreria.util.ThreadHelper;
import com.ixvonia.roll.icon.R;

import java.util.ArrayList;

/**
 * Lists the launcher apps; a tap puts an app on the wallpaper or takes it off. Leaving the page
 * after a change tells the wallpaper to reload its apps.
 */
public class AppIconWindow extends BasePage implements FunnyHelper.AppListCallback {
    private final ArrayList<AppShortcut> apps = new ArrayList<>();
    private final AppAdapter adapter = new AppAdapter();
    /**
     * Set by any tap and never cleared, so flipping an app twice still counts as a change.
     */
    private boolean changed;

    public AppIconWindow(Context context, PageController controller) {
        super(context, controller);
        setTitle(R.string.app_icon);
        ListView listView = new ListView(context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter reads the same list, so the list position indexes apps directly.
                toggle(apps.get(position));
            }
        });
        getBaseLayer().addView(listView, getContentLPForBaseLayer());
    }

    private void toggle(AppShortcut app) {
        app.checked = !app.checked;
        changed = true;
        FunnyHelper.saveAppShortcut(getContext(), app);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onAppsLoaded(ArrayList<AppShortcut> appList) {
        // The list is replaced, not added to, so reloading every time the page is shown does not
        // duplicate rows.
        apps.clear();
        apps.addAll(appList);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onWindowStateChanged(int state) {
        super.onWindowStateChanged(state);
        // By BasePage's table, 1 means shown and 4 means destroyed.
        if (state == 1) {
            FunnyHelper.loadAllApps(getContext(), this);
        } else if (state == 4 && changed) {
            // The application context is captured here because the task may run after the page is
            // gone.
            final Context context = getContext().getApplicationContext();
            // Posted on the work thread behind the saves, so the wallpaper reads the new choice.
            ThreadHelper.postTask(1, new Runnable() {
                @Override
                public void run() {
                    RollingUtils.sendAppIconChanged(context);
                }
            });
        }
    }

    private class AppAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return apps.size();
        }

        @Override
        public AppShortcut getItem(int position) {
            return apps.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id; rows have no stable key.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A reused row is fully overwritten below, so it cannot show the icon, label or check
            // state of the app it held before.
            View view = convertView != null ? convertView
                    : inflate(getContext(), R.layout.app_icon_item_layout, null);
            AppShortcut app = apps.get(position);
            ((ImageView) view.findViewById(R.id.app_icon_item_icon)).setImageDrawable(app.iconDrawable);
            ((TextView) view.findViewById(R.id.app_icon_item_label)).setText(app.label);
            ((CheckBox) view.findViewById(R.id.app_icon_item_check)).setChecked(app.checked);
            return view;
        }
    }
}
