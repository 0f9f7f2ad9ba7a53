/*
 * Builds the settings page as a scrolling list of rows for icon count, icon size, background
 * image, wallpaper touch and rating. Every row view is created first and then loaded from
 * FunnyHelper. Each edit saves through FunnyHelper, notifies through RollingUtils and sets
 * changed. Background changes go out as MessageCenter messages carrying a picker config or a
 * callback holder; both routes end in applyBackgroundImage, which checks that the file exists.
 */
package com.galreria.funny.rolling;

import android.content.Context;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.galreria.framework.BasePage;
import com.galreria.framework.MessageCenter;
import com.galreria.framework.PageController;
import com.galreria.framework.adapter.ViewTypesB;
import com.galreria.framework.ui.RadioGroupItemView;
import com.galreria.framework.ui.GroupLayout;
import com.galreria.framework.ui.SettingItemView;
import com.galreria.funny.database.FunnyHelper;
import com.galreria.funny.widget.BackgroundView;
import com.galreria.funny.widget.IconNumberView;
import com.galreria.photo.picker.PhotoItem;
import com.galreria.photo.picker.PickCallback;
import com.galreria.photo.picker.PickerConfig;
import com.galreria.util.AppUtil;
import com.galreria.util.ResourceUtils;
import com.galreria.core.storage.FileUtils;
import com.ixvonia.roll.icon.R;

import java.util.ArrayList;

public class SettingsView
        extends BasePage
        implements SettingItemView.OnSettingItemListener {

    /**
     * These row views are assigned in addSettingItems and must exist before loadSettingValues
     * reads into them.
     */
    private IconNumberView iconNumberView;

    private RadioGroupItemView iconSizeView;

    public BackgroundView backgroundView;


    private SettingItemView wallpaperTouchView;


    public SettingsView(Context context, PageController controller) {
        super(context, controller);
        setTitle(ResourceUtils.getString(R.string.settings));
        initContent();
    }

    /**
     * init content layer
     */
    private void initContent() {
        // The ScrollView has a single LinearLayout child, which every row is added to.
        ScrollView scroll = new ScrollView(getContext());
        scroll.setHorizontalScrollBarEnabled(false);
        scroll.setVerticalScrollBarEnabled(false);
        AppUtil.disableOverScroll(scroll);
        scroll.setBackgroundResource(R.color.white);

        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(root);


        getBaseLayer().addView(scroll, getContentLPForBaseLayer());
        // Rows are added before values are loaded, because loadSettingValues dereferences each row
        // field.
        addSettingItems(root);
        loadSettingValues();
    }

    /**
     * load setting values
     */
    private void loadSettingValues() {

        iconNumberView.setCurValue(FunnyHelper.getIconNum(getContext()));
        iconSizeView.setSelect(FunnyHelper.getIconSizeLevel(getContext()));
        backgroundView.setImagePath(FunnyHelper.getBackgroundPath(getContext()));
        wallpaperTouchView.setValue(FunnyHelper.isWallpaperEnabled(getContext()));

    }

    /**
     * add setting items
     *
     * @param root setting root layout
     */
    private void addSettingItems(LinearLayout root) {
        addSpacer(root);
        addIconNumberItem(root);
        addSpacer(root);
        addIconSizeItem(root);
        addSpacer(root);
        addBackgroundItem(root);
        addSpacer(root);
        // The ids here are the ones onSettingAction routes on. 9 toggles wallpaper touch and 4
        // sends MSG_RATE_APP.
        wallpaperTouchView = addSettingItem(root, 9, 1, ResourceUtils.getString(R.string.wallpaper_touch), null);
        addSpacer(root);
        addSettingItem(root, 4, 4, ResourceUtils.getString(R.string.ratting_app), null);
        addSpacer(root);

    }

    /**
     * add icon size setting item
     */
    private void addIconSizeItem(LinearLayout root) {
        // The value array pairs 1, 2 and 3 with the small, middle and large labels in order.
        iconSizeView = new RadioGroupItemView(getContext(),
                new String[]{ResourceUtils.getString(R.string.icon_size_small),
                        ResourceUtils.getString(R.string.icon_size_middle),
                        ResourceUtils.getString(R.string.icon_size_large)},
                new int[]{1,
                        2,
                        3
                }, 0);
        iconSizeView.setTitle(ResourceUtils.getString(R.string.icon_size));
        iconSizeView.setRadioGroupListener(new IconSizeListener());
        root.addView(iconSizeView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
    }

    /**
     * add icon number setting item
     *
     * @param root setting root layout
     */
    private void addIconNumberItem(LinearLayout root) {
        iconNumberView = new IconNumberView(getContext());
        iconNumberView.setTitle(ResourceUtils.getString(R.string.icon_number));
        // The icon count is bounded from 0 to 80; values from the view are saved as given.
        iconNumberView.setMinValue(0);
        iconNumberView.setMaxValue(80);
        iconNumberView.setListener(new IconNumberListener());
        root.addView(iconNumberView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
    }

    private void addBackgroundItem(LinearLayout root) {
        backgroundView = new BackgroundView(getContext());
        // Tapping the row opens the picker directly; the listener adds separate remove, preview
        // and pick actions.
        backgroundView.setOnClickListener(new BackgroundClickListener());
        backgroundView.setTitle("Select background image");
        backgroundView.setListener(new BackgroundPickerListener());
        root.addView(backgroundView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
    }

    public void openPhotoPreview() {
        // The holder carries the current background path out with the message, and
        // ImagePathCallback applies whatever path comes back, ignoring null.
        CallbackHolder holder = new CallbackHolder();
        holder.text = FunnyHelper.getBackgroundPath(getContext());
        holder.callback = new ImagePathCallback(this);

        Message msg = Message.obtain();
        msg.obj = holder;
        msg.what = ViewTypesB.MSG_EDIT_BACKGROUND;
        MessageCenter.getInstance().send(msg);
    }

    public void openPhotoPicker() {

        PickerConfig config = new PickerConfig();
        // Single selection, which is why PhotoPickListener reads only the first item.
        config.maxSelect = 1;
        config.spanCount = 1;
        config.callback = new PhotoPickListener();
        Message msg = Message.obtain();
        msg.obj = config;
        msg.what = ViewTypesB.SHOW_PHOTO_PICKER;
        MessageCenter.getInstance().send(msg);
    }

    public void applyBackgroundImage(String path) {
        // A path that is not an existing file is ignored entirely: the view, the stored path and
        // the changed flag all stay as they were.
        if (FileUtils.fileExists(path)) {
            changed = true;

            backgroundView.setImagePath(path);

            FunnyHelper.setBackgroundPath(getContext(), path);
            RollingUtils.sendBackgroundChanged(getContext());
        }
    }

    private SettingItemView addSettingItem(ViewGroup root, int id, int type, String title, String summary) {
        // end is false here, so resetDividerMargin is skipped; the divider is disabled for every
        // item either way.
        return createSettingItem(root, id, type, title, summary, false);
    }

    private SettingItemView createSettingItem(ViewGroup root, int id, int type, String title, String summary, boolean end) {
        SettingItemView item = new SettingItemView(getContext(), id, type, title, summary);
        item.setListener(this);
        if (end) item.resetDividerMargin();
        item.setEnableDivider(false);
        root.addView(item,
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, ResourceUtils.getDimen(R.dimen.setting_item_height)));
        return item;
    }

    private void addSpacer(LinearLayout root) {


        // Each spacer is an empty view of height space_6 over the root's shadow-coloured
        // background, so the gaps between rows show that colour. The padding and background are
        // reapplied on every call with the same values.
        root.setPadding(5, 0, 5, 0);

        root.setBackgroundResource(R.color.design_bottom_navigation_shadow_color);
        View view = new View(getContext());

        root.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, ResourceUtils.getDimen(R.dimen.space_6)));
    }

    @Override
    public void onSettingAction(int id, int action, Object newValue) {

        // Each id either sends a MessageCenter message or changes a setting; ids 7 and 9 also set
        // changed.
        if (id == 3) {
            MessageCenter.getInstance().send(ViewTypesB.viewTypeB11);
        } else if (id == 4) {

            MessageCenter.getInstance().send(ViewTypesB.MSG_RATE_APP);
        } else if (id == 2) {

            MessageCenter.getInstance().send(ViewTypesB.MSG_SHOW_PRIVACY_POLICY);
        } else if (id == 7) {
            changed = true;
            MessageCenter.getInstance().send(ViewTypesB.MSG_SHOW_APP_ICONS);
        } else if (id == 9) {

            changed = true;
            // A null or non-Boolean value still sets changed but leaves the stored flag untouched.
            if (newValue instanceof Boolean) {
                applyBoolSetting((Boolean) newValue);
            }

        } else if (id == 10) {
            RollingUtils.showThanksDialog(getContext());
        }
    }

    /**
     * apply bool setting
     *
     * @param newValue new setting value
     */
    private void applyBoolSetting(boolean newValue) {
        Context context = getContext();

        // Saved before the broadcast, so receivers read the new flag.
        FunnyHelper.setWallpaperEnabled(context, newValue);
        RollingUtils.sendTouchEnableChanged(context);

    }

    @Override
    public void onWindowStateChanged(int status) {
        super.onWindowStateChanged(status);
    }

    class IconNumberListener implements IconNumberView.ValueChangeListener {

        @Override
        public void onIconNumberChanged(int newValue) {
            changed = true;

            // Saved before the broadcast, e.g. moving the count to 12 stores 12 and then sends the
            // icon change.
            FunnyHelper.setIconNum(getContext(), newValue);
            RollingUtils.sendAppIconChanged(getContext());
        }
    }

    class IconSizeListener implements GroupLayout.GroupCallback {

        @Override
        public void onItemSelected(int value) {
            changed = true;

            // The stored level is the value from the radio group, 1 to 3 per the array above.
            FunnyHelper.setIconSizeLevel(getContext(), value);
            RollingUtils.sendIconSizeChanged(getContext());
        }

        @Override
        public void onItemDeselected(int id) {

        }
    }

    class BackgroundClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            openPhotoPicker();
        }
    }


    /**
     * Set to true by every edit path; nothing in this class resets it.
     */
    public boolean changed = false;

    class BackgroundPickerListener implements BackgroundView.BackgroundListener {

        @Override
        public void onRemoveBackground() {
            changed = true;
            backgroundView.setImagePath(null);

            // Removing stores a null path, clearing the background, and then broadcasts like any
            // other change.
            FunnyHelper.setBackgroundPath(getContext(), null);
            RollingUtils.sendBackgroundChanged(getContext());
        }

        @Override
        public void onPreviewRequested() {
            // changed is set when the preview opens, before any result comes back.
            changed = true;
            openPhotoPreview();
        }

        @Override
        public void onPickImage() {
            changed = true;
            openPhotoPicker();
        }
    }

    class ImagePathCallback implements CallbackHolder.Callback {
        final SettingsView settingsView;

        ImagePathCallback(SettingsView settingsView) {
            this.settingsView = settingsView;
        }

        @Override
        public void onResult(String path) {

            if (path != null) {
                settingsView.applyBackgroundImage(path);
            }
        }
    }

    class PhotoPickListener implements PickCallback {
        @Override
        public void onPhotosPicked(ArrayList<PhotoItem> data) {
            // An empty list, such as a cancelled pick, leaves the background unchanged; only the
            // first photo is used.
            if (!data.isEmpty()) {
                PhotoItem item = data.get(0);
                applyBackgroundImage(item.path);
            }
        }
    }
}
