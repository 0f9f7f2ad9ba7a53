/*
 * Shows the user's photo icons in a two-column grid, where photos can be added through the picker,
 * edited in PhotoIconEditDialog or deleted; it also carries an ad banner and an interstitial.
 * Photos arrive by two paths: stored wallpapers loaded when the window state becomes 1, and picked
 * photos that RollingUtils processes asynchronously and that are saved before use. Both paths end
 * in addItems, which puts a type 0 add cell ahead of the photos. Adds, deletions and edits set
 * changed, which decides whether refresh messages go out when the state becomes 4.
 */
package com.galreria.funny.rolling;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.galreria.framework.BasePage;
import com.galreria.framework.Event;
import com.galreria.framework.MessageCenter;
import com.galreria.framework.PageController;
import com.galreria.framework.adapter.ViewTypesB;
import com.galreria.framework.ui.TitleBarActionItem;
import com.galreria.funny.database.FunnyHelper;
import com.galreria.funny.database.WallpaperItem;
import com.galreria.photo.picker.PhotoItem;
import com.galreria.photo.picker.PickCallback;
import com.galreria.photo.picker.PickerConfig;
import com.galreria.photo.picker.PickerController;
import com.galreria.util.AppUtil;
import com.galreria.util.IconCache;
import com.galreria.util.ResourceUtils;
import com.galreria.util.StringUtils;
import com.galreria.util.ThreadHelper;
import com.ixvonia.roll.icon.R;
import com.ixvonia.roll.icon.SplashScreen;

import java.util.ArrayList;

public class PhotoIconWindow extends BasePage {
	FrameLayout adContainerView;
	AdView adView;
	AdRequestHandler_Fb adhandler_fb;

	private LayoutInflater inflater;
    private View emptyAddLayout;
    private View loadingLayout;
    private RecyclerView recyclerView;
    private TitleBarActionItem titleBarItem;
    public IconCache iconCache;
    public LayoutInflater itemInflater;
    public PhotoIconEditDialog editDialog;
    /**
     * Backing list for the adapter; addItems inserts a type 0 add cell at index 0 whenever it adds
     * to an empty list.
     */
    public ArrayList<WallpaperItem> items = new ArrayList<>();

    public void loadBanner() {
        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("TEST_DEVICE_ID_PLACEHOLDER").build();

        adView.setAdSize(getAdSize());
        adView.loadAd(adRequest);
    }

    public AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = SplashScreen.activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        // This is divided by density below, so 1080 pixels at density 3.0 requests a banner 360
        // density-independent units wide.
        float adWidthPixels = outMetrics.widthPixels;

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
                SplashScreen.appContext, (int) (adWidthPixels / density));

    }
    /**
     * Set by adding, deleting or editing; it is read when the state becomes 4 to decide whether
     * refresh messages are sent.
     */
    private boolean changed = false;

    public PhotoIconWindow(Context context, PageController controller) {
        super(context, controller);
        itemInflater = LayoutInflater.from(context);
        setTitle(R.string.photo_icon);
        initView(context);
    }

    private void initView(Context context) {
        inflater = LayoutInflater.from(context);
        iconCache = new IconCache(getContext());
        View view = inflater.inflate(R.layout.photo_icon_window_layout, null);

        getBaseLayer().addView(view, getContentLPForBaseLayer());
        // The interstitial is requested here but shown later, by the empty-state add button.
        adhandler_fb = new AdRequestHandler_Fb(SplashScreen.appContext, SplashScreen.activity);

        adhandler_fb.requestInterstitial(SplashScreen.appContext);
        adContainerView = findViewById(R.id.ad_view_container);
        // The banner view is created in code, added to the container from the layout, and loaded
        // at once.
        adView = new AdView(SplashScreen.activity);
        adView.setAdUnitId(SplashScreen.activity.getString(R.string.admob_banner));
        adContainerView.addView(adView);
        loadBanner();
        emptyAddLayout = view.findViewById(R.id.rolling_photo_empty_add_layout);
        view.findViewById(R.id.rolling_photo_empty_add_bt).setOnClickListener(new AddButtonClickListener());
        loadingLayout = view.findViewById(R.id.loading_layout);
        recyclerView = view.findViewById(R.id.rolling_photo_recycler_view);
        adapter = new PhotoIconAdapter();
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 2);
        gridLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(gridLayoutManager);
        GridSpacingDecoration dec = new GridSpacingDecoration(this);
        recyclerView.addItemDecoration(dec);
        recyclerView.setAdapter(adapter);
        // Until stored photos arrive, the grid is shown with the loading indicator if RollingUtils
        // reports photos; otherwise the empty add layout is shown with the indicator hidden.
        boolean hasPhoto = RollingUtils.hasPhotos();

        setEmptyState(hasPhoto);

        if (hasPhoto) {
            showLoading();
        } else {
            hideLoading();
        }
    }

    private void setEmptyState(boolean hasPhoto) {
        // The two views swap, so exactly one of the empty add layout and the grid is visible;
        // INVISIBLE keeps the hidden view's space.
        emptyAddLayout.setVisibility(hasPhoto ? View.INVISIBLE : View.VISIBLE);
        recyclerView.setVisibility(hasPhoto ? View.VISIBLE : View.INVISIBLE);
    }

    private void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        loadingLayout.setVisibility(View.GONE);
    }

    public PhotoIconAdapter adapter;

    /**
     * Binds items to grid cells and acts as the click listener for every button in them, reading
     * the WallpaperItem back from the clicked view's tag.
     */
    private class PhotoIconAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
            implements View.OnClickListener {

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            WallpaperItem item = items.get(position);
            ((PhotoIconViewHolder)holder).bind(item);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PhotoIconViewHolder(itemInflater.inflate(R.layout.photo_icon_item_layout, null));
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            WallpaperItem item = null;

            // A view without a WallpaperItem tag leaves item null, and both editItem and
            // deleteItem ignore null.
            if (v.getTag() instanceof WallpaperItem) {
                item = (WallpaperItem) v.getTag();
            }

            switch (id) {
                case R.id.photo_icon_item_add_bt:
                    pickPhoto();
                    break;
                case R.id.photo_icon_item_edit:
                // Tapping the icon itself opens the editor, just like the edit button.
                case R.id.photo_icon_item_icon:
                    editItem(item);
                    break;
                case R.id.photo_icon_item_delete:
                    deleteItem(item);
                    break;
            }
        }
    }

    private class PhotoIconViewHolder extends RecyclerView.ViewHolder {
        // add layout
        private View addLayout;
        private View addButton;

        // photo layout
        private ImageView iconView;
        private View photoView;
        private View editButton;
        private View deleteButton;

        public PhotoIconViewHolder(View itemView) {
            super(itemView);
            addLayout = itemView.findViewById(R.id.photo_icon_item_add_layout);
            photoView = itemView.findViewById(R.id.photo_icon_item_photo);
            iconView = itemView.findViewById(R.id.photo_icon_item_icon);
            editButton = itemView.findViewById(R.id.photo_icon_item_edit);
            deleteButton = itemView.findViewById(R.id.photo_icon_item_delete);
            addButton = itemView.findViewById(R.id.photo_icon_item_add_bt);
        }

        /**
         * Every button gets this item as its tag, the add cell included, and the tags are reset on
         * each bind, so clicks on recycled views resolve the current entry.
         */
        public void bind(WallpaperItem item) {
            iconView.setTag(item);
            iconView.setOnClickListener(adapter);
            editButton.setTag(item);
            editButton.setOnClickListener(adapter);
            deleteButton.setTag(item);
            deleteButton.setOnClickListener(adapter);
            addButton.setTag(item);
            addButton.setOnClickListener(adapter);

            // A type 1 entry shows its icon file, decoded from item.path on each bind; any other
            // type shows the add layout instead.
            if (item.type == 1) {
                photoView.setVisibility(View.VISIBLE);
                addLayout.setVisibility(View.GONE);
                iconView.setImageBitmap(BitmapFactory.decodeFile(item.path));
            } else {
                photoView.setVisibility(View.INVISIBLE);
                addLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * A non-empty pick switches to the grid and shows the loading indicator until
     * PickResultCallback delivers processed items. An empty pick restores the empty layout only
     * when there are no items.
     */
    public void onPicked(ArrayList<PhotoItem> result) {
        if (!result.isEmpty()) {
            setEmptyState(true);
            showLoading();
            RollingUtils.processPhotosAsync(getContext(), result, new PickResultCallback());
        } else {
            if (items.isEmpty()) {
                setEmptyState(false);
            }
        }

    }

    public void onPhotosChosen(ArrayList<WallpaperItem> result) {
        hideLoading();
        if (!result.isEmpty()) {
            // A shallow clone is stored, so saveWallpapers receives a different ArrayList object
            // than the one passed on to addItems.
            FunnyHelper.saveWallpapers(getContext(), (ArrayList<WallpaperItem>) result.clone());
            addItems(result);
        } else {
            if (items.isEmpty()) {
                setEmptyState(false);
            }
        }
    }

    public void addItems(ArrayList<WallpaperItem> addItems) {
        hideLoading();
        if (!addItems.isEmpty()) {
            changed = true;
            setEmptyState(true);

            // The first entry is the "add" cell
            if (items.isEmpty()) {
                // The add cell is inserted only while the list is empty, so it lands ahead of the
                // new photos once per empty list.
                WallpaperItem item = new WallpaperItem();
                item.type = 0;
                items.add(item);
            }
            items.addAll(addItems);
            adapter.notifyDataSetChanged();
        } else {
            if (items.isEmpty()) {
                setEmptyState(false);
            }
        }
    }

    public void pickPhoto() {
        // 创建选择器配置
        PickerConfig config = new PickerConfig();
        PickerController controller = new PickerController();
        new Event();
        final boolean empty = items.isEmpty();
        int maxPhotoCount = 29;

        // items counts the add cell, so the remaining slots are 29 minus the photo count. With the
        // add cell and 9 photos, size is 10 and maxSelect is 29 - 10 + 1 = 20; an empty list
        // allows 29.
        config.maxSelect = empty ? maxPhotoCount :maxPhotoCount -items.size()+1 ;
        // At 30 or more entries no slots remain, so a toast is shown and no picker request is
        // sent.
        if (config.maxSelect <= 0) {
            RollingUtils.showPhotoLimitToast();
            return;
        }

        config.spanCount = 1;
        // 设置选择图片回调
        config.callback = new PickerCallback();
        Message message = Message.obtain();
        message.obj = config;
        message.what = ViewTypesB.SHOW_PHOTO_PICKER;
        // The picker request travels as a message that carries the config, with SHOW_PHOTO_PICKER
        // as its what code.
        controller.sendMessage(message);
    }

    class PickerCallback implements PickCallback {

        @Override
        public void onPhotosPicked(ArrayList<PhotoItem> items) {
            // Empty selections are dropped here, so this callback forwards to onPicked only when
            // photos were chosen.
            if (!items.isEmpty()) {
                onPicked(items);
            }
        }
    }

    class PhotoLoadCallback implements FunnyHelper.WallpaperListCallback {

        @Override
        public void onWallpapersLoaded(ArrayList<WallpaperItem> list) {
            addItems(list);
        }
    }

    class PickResultCallback implements RollingUtils.PhotosCallback {

        @Override
        public void onPhotosProcessed(ArrayList<WallpaperItem> icons) {
            onPhotosChosen(icons);
        }
    }

    /**
     * Removes the entry from the grid and writes it back through saveWallpaper with selected
     * cleared.
     */
    public void deleteItem(WallpaperItem item) {
        if (item != null) {
            item.selected = false;
            items.remove(item);
            adapter.notifyDataSetChanged();
            changed = true;
            FunnyHelper.saveWallpaper(getContext(), item);
        }
    }

    public void editItem(WallpaperItem item) {
        // Items without a source path cannot be edited, so the click does nothing.
        if (item == null || StringUtils.isEmpty(item.sourcePath)) {
            return;
        }

        // One dialog is reused while it stays open. PhotoEditListener clears this field on
        // dismiss, so the next edit builds a fresh dialog.
        if (editDialog == null) {
            editDialog = new PhotoIconEditDialog(getContext());
            editDialog.setListener(new PhotoEditListener(this));
        }

        // If the photo fails to load, the dialog is dismissed without being shown and dropped, so
        // a later edit starts over.
        if (editDialog.loadPhoto(item)) {
            editDialog.show();
        } else {
            editDialog.dismiss();
            editDialog = null;
        }
    }

    public void saveEditedIcon(final WallpaperItem item, final Bitmap bitmap) {
        changed = true;
        // The first runnable writes the rounded icon over the file at item.path. The second
        // runnable then evicts that path from the cache and refreshes the grid, so the new file is
        // decoded on rebind.
        ThreadHelper.postTaskWithCallback(1, new Runnable() {
            @Override
            public void run() {
                AppUtil.saveBitmap(RollingUtils.toRoundIcon(getContext(), bitmap), item.path, true);
            }
        }, new Runnable() {
            @Override
            public void run() {
                iconCache.evict(item.path);
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void loadIcons() {
        FunnyHelper.loadWallpapers(getContext(), new PhotoLoadCallback());
    }

    @Override
    public void onWindowStateChanged(int newState) {
        super.onWindowStateChanged(newState);

        // State 4 releases the icon cache, and refresh and photo-icon-changed messages go out only
        // if changed was set. State 1 loads the stored wallpapers, which reach addItems through
        // PhotoLoadCallback.
        if (newState == 4) {
            iconCache.release();

            if (changed) {
                MessageCenter.getInstance().send(ViewTypesB.MSG_REFRESH);
                RollingUtils.sendPhotoIconChanged(getContext());
            }
        } else if (newState == 1) {
            // load icons
            loadIcons();
        }
    }

    public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
        final PhotoIconWindow parent;
        private int spacingHorizontal = ResourceUtils.getDimen(R.dimen.space_2);
        private int spacingBottom = ResourceUtils.getDimen(R.dimen.space_16);

        public GridSpacingDecoration(PhotoIconWindow parent) {
            this.parent = parent;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Each cell gets equal left and right insets and a larger bottom gap, regardless of
            // its position or column.
            outRect.bottom = spacingBottom;
            outRect.left = spacingHorizontal;
            outRect.right = spacingHorizontal;
        }
    }

    class PhotoEditListener implements PhotoIconEditDialog.OnEditConfirmListener {
        final PhotoIconWindow owner;

        PhotoEditListener(PhotoIconWindow parent) {
            owner = parent;
        }

        @Override
        public void onEditConfirmed(WallpaperItem item, Bitmap bitmap) {
            owner.saveEditedIcon(item, bitmap);
        }

        @Override
        public void onShow() {}

        @Override
        public void onDismiss() {
            editDialog = null;
        }
    }

    class AddButtonClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
        	// The interstitial requested in initView is shown before the picker request is sent.
        	adhandler_fb.showInterstitial();
            pickPhoto();
        }
    }

    private void initStub(Context context) {

    }
}
