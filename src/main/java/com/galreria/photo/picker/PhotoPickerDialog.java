/*
 * Shows device photos in a grid page, lets the user pick one or several and switch albums, and
 * hands the chosen PhotoItem list to the PickCallback from the PickerConfig, with a banner ad
 * loaded into the layout. PhotoLoader, held as pickerManager, supplies photo lists and keeps the
 * selection; loadItems copies a list into items, which backs gridAdapter. Grid taps arrive in
 * onItemSelect, album choices through AlbumSelectListener and content changes through onChanged,
 * and the last two reload through loadItems. onWindowStateChanged starts the first load and
 * attaches or detaches listeners, and every route to delivery passes through finishSelection.
 */
package com.galreria.photo.picker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.galreria.framework.BasePage;
import com.galreria.framework.EventBus;
import com.galreria.framework.PageController;
import com.galreria.framework.PageEvent;
import com.galreria.framework.adapter.ViewTypesC;
import com.galreria.framework.adapter.RequestCodes;
import com.galreria.util.AppUtil;
import com.galreria.util.DeviceInfo;
import com.galreria.util.ImageLoader;
import com.galreria.util.ResourceUtils;
import com.galreria.util.StringUtils;
import com.galreria.util.ToastUtils;
import com.galreria.util.ViewHelper;
import com.galreria.widget.BasePopupWindow;
import com.ixvonia.roll.icon.R;
import com.ixvonia.roll.icon.SplashScreen;

import java.util.ArrayList;

public class PhotoPickerDialog extends BasePage implements GridSelection.Listener, PhotoLoader.ChangeListener{
    private GridView photoGridView;
    /**
     * Built over items, so loadItems refills that list in place and then notifies the adapter.
     */
    private PhotoGridAdapter gridAdapter;
    public AlbumPopup albumPopup;
    private TextView selectedNumView;
    private ImageLoader imageLoader;
    private ArrayList<PhotoItem> items = new ArrayList<>();
    public PhotoLoader pickerManager;
    /**
     * Paths passed in through the options; they are only used to preselect photos on the first
     * load.
     */
    private ArrayList<String> selectedPaths = new ArrayList<>();
    private TextView emptyView;
    /**
     * Album shown in the grid, reloaded by onChanged; starts at 0, the album PhotoRefreshListener
     * loads first.
     */
    public int albumId = 0;
    private PickerConfig pickOptions;
    private PickCallback callback;
    AdView adView;
    FrameLayout adContainerView;

    /**
     * pickOptions is assigned before initViews because setupViews reads isMultiSelect, and
     * setMaxSelect follows initViews because gridAdapter is created there.
     */
    public PhotoPickerDialog(Context context, PageController controller, PickerConfig options) {
        super(context, controller);
        pickOptions = options;
        setTitle(R.string.photo_picker_title);
        initViews();
        callback = options.callback;
        gridAdapter.setMaxSelect(options.maxSelect);
        selectedPaths.clear();
        if (options.paths != null) {
            selectedPaths.addAll(options.paths);
        }
    }
    /**
     * The ad size has to be set before loadAd; the request is built with a test device id.
     */
    public void loadBanner() {
        AdRequest adRequest =
                  new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build();

        // Start loading the ad in the background.
        adView.setAdSize(getAdSize());
        adView.loadAd(adRequest);
    }

    /**
     * Converts the display width from pixels to density-independent units for the adaptive banner:
     * 1080 pixels at density 2.625 gives 411. Reads the display through the static
     * SplashScreen.activity.
     */
    public AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.

        Display display = SplashScreen.activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
                SplashScreen.appContext, adWidth);
    }

    /**
     * pickerManager and imageLoader are created before setupViews, which hands imageLoader to the
     * adapter.
     */
    private void initViews(){
        pickerManager = new PhotoLoader();
        imageLoader = new ImageLoader(getContext());
        View rootView = View.inflate(getContext(), R.layout.photo_picker_layout, null);

        setupViews(rootView);

        getBaseLayer().addView(rootView, getContentLPForBaseLayer());


        // Looked up through the page after rootView has been added to the base layer.
        adContainerView = findViewById(R.id.ad_view_container);
        // Create an AdView and set the ad unit ID on it.
        adView = new AdView(SplashScreen.activity);
        adView.setAdUnitId(SplashScreen.activity.getString(R.string.admob_banner));
        adContainerView.addView(adView);
        loadBanner();
    }


    private void setupViews(View view) {
        int gridSpace = ResourceUtils.getDimen(R.dimen.photo_picker_gap);
        int columnNum = ResourceUtils.getInt(R.integer.photo_picker_column_num);
        // Splits the screen width into equal cells after one gap per column: 1080 pixels, gap 4
        // and 4 columns give (1080 - 16) / 4 = 266.
        int itemSize = (DeviceInfo.screenWidth - gridSpace * columnNum) / columnNum;

        gridAdapter = new PhotoGridAdapter(getContext(), items);
        gridAdapter.setImageLoader(imageLoader);
        gridAdapter.setItemSize(itemSize);
        gridAdapter.setMultiSelect(pickOptions.isMultiSelect());
        gridAdapter.setSelectListener(this);

        emptyView = view.findViewById(R.id.photo_picker_empty);

        photoGridView = view.findViewById(R.id.photo_picker_grid_view);

        emptyView.setTypeface(SplashScreen.typeface);
        photoGridView.setAdapter(gridAdapter);
        photoGridView.setVerticalScrollBarEnabled(false);
        photoGridView.setVerticalFadingEdgeEnabled(false);
        photoGridView.setPadding(0, 0, 0, 0);

        TextView selectAlbum = view.findViewById(R.id.photo_picker_select_album);
        ViewHelper.setClickEffect(selectAlbum);
        selectAlbum.setTypeface(SplashScreen.typeface);
        TextView allPhotos = view.findViewById(R.id.photo_picker_all_photos);
        ViewHelper.setClickEffect(allPhotos);
        allPhotos.setTypeface(SplashScreen.typeface);
        selectAlbum.setOnClickListener(new SelectAlbumClickListener());
        allPhotos.setOnClickListener(new AllPhotosClickListener());

        View sendBn = view.findViewById(R.id.photo_picker_send);
        ViewHelper.setClickEffect(sendBn);
        sendBn.setOnClickListener(new SendClickListener());

        selectedNumView = view.findViewById(R.id.photo_picker_selected_num);
        selectedNumView.setTypeface(SplashScreen.typeface);
        selectedNumView.setText("0");

        if (pickOptions.isMultiSelect()) {
            // Several photos are picked by tapping them, then sent together.
            sendBn.setVisibility(View.VISIBLE);
            allPhotos.setVisibility(View.GONE);
        } else {
            // In single-select mode a tap finishes the selection at once, so no send button is
            // shown.
            sendBn.setVisibility(View.GONE);
            allPhotos.setVisibility(View.GONE);
        }

    }

    class SelectAlbumClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            showAlbumPopup();
        }
    }

    /**
     * A new popup is built only when none is showing; PopupDismissListener clears the field on
     * dismiss so the next tap creates a fresh one. The current albumId is handed over as the
     * selected album.
     */
    public void showAlbumPopup() {
        if (albumPopup == null || !albumPopup.isShowing()) {
            albumPopup = new AlbumPopup(getContext());
            albumPopup.setPickerManager(pickerManager);
            albumPopup.setImageLoader(imageLoader);
            albumPopup.setSelectListener(new AlbumSelectListener());
            albumPopup.setListener(new PopupDismissListener(this));
            albumPopup.setSelectedAlbum(albumId);
            albumPopup.show();
        }
    }

    /**
     * Acts by event code: 1 starts loading photos, whose callback performs the first loadItems; 12
     * calls registerObserver and adds this page as change listener, and 13 undoes both, releases
     * imageLoader, clears the callback in pickOptions and unregisters from the activity-result
     * channel of the EventBus; 2 refreshes the grid.
     */
    @Override
    public void onWindowStateChanged(int eventType) {
        super.onWindowStateChanged(eventType);
        if (eventType == 1) {
            pickerManager.loadPhotos(getContext(), new PhotoRefreshListener());
        } else if (eventType == 13) {
            pickerManager.unregisterObserver(getContext());
            pickerManager.removeListener(this);
            imageLoader.release();
            pickOptions.callback = null;

            EventBus.getInstance().unregister(this, ViewTypesC.ACTIVITY_RESULT);
        } else if (eventType == 12) {
            pickerManager.registerObserver(getContext());
            pickerManager.addListener(this);
        } else if (eventType == 2){
            gridAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Fetches the album's photos from pickerManager, swaps the grid for the empty view when there
     * are none, and replaces items in place. On the first load each photo whose path matches one
     * in selectedPaths is marked selected and registered with pickerManager, so the preselection
     * shows in the grid.
     */
    public void loadItems(boolean firstLoad, int albumId) {
        ArrayList<PhotoItem> photos = pickerManager.getPhotos(getContext(), albumId);
        if (photos.isEmpty()) {
            // INVISIBLE keeps the grid's space in the layout while the empty view is shown.
            photoGridView.setVisibility(View.INVISIBLE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            photoGridView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }

        if (firstLoad) {
            for (String path : selectedPaths) {
                for (PhotoItem photo : photos) {
                    if (path.equals(photo.path)) {
                        photo.selected = true;
                        pickerManager.selectPhoto(getContext(), photo, false);
                    }
                }
            }
        }

        items.clear();
        items.addAll(photos);
        gridAdapter.notifyDataSetChanged();
    }

    /**
     * Called by PhotoLoader on changes; reloads the current album without applying the
     * preselection again.
     */
    @Override
    public void onChanged() {
        loadItems(false, albumId);
    }

    /**
     * The photo's selected flag decides whether it is added to or removed from pickerManager. In
     * single-select mode selecting a photo finishes at once with the selected list; otherwise the
     * counter is refreshed from pickerManager.
     */
    @Override
    public void onItemSelect(PhotoItem photo) {
        if (photo.selected) {
            pickerManager.selectPhoto(getContext(), photo, false);

            if (!pickOptions.isMultiSelect()) {
                finishSelection(pickerManager.getSelectedPhotos(getContext()));
                return;
            }
        } else {
            pickerManager.deselectPhoto(getContext(), photo, false);
        }

        Log.e("aa",""+  pickerManager.getSelectedPhotos(getContext()).size());
        selectedNumView.setText(String.valueOf(pickerManager.getSelectedPhotos(getContext()).size()));
    }
    @Override
    public int getSelectedNum() {
        Log.e("acca",""+  pickerManager.getSelectedPhotos(getContext()).size());
        return pickerManager.getSelectedPhotos(getContext()).size();
    }
    class AllPhotosClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            AppUtil.pickImage(getContext(), RequestCodes.PICK_IMAGE);
        }
    }

    class SendClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Goes through finishSelection, so the minimum count still applies.
            finishSelection(pickerManager.getSelectedPhotos(getContext()));
        }
    }

    /**
     * Only RESULT_OK with an intent whose Uri resolves to a non-empty path counts. The photo is
     * wrapped as a one-item selected list and passed to finishSelection, so in multi-select mode
     * it is refused unless spanCount is at most 1.
     */
    public void handleActivityResult(PageEvent event) {

        if (event.resultCode == Activity.RESULT_OK) {
            Intent intent = event.data;
            if (intent != null) {
                Uri uri = intent.getData();
                String path = AppUtil.getPathFromUri(getContext(), uri);
                if (StringUtils.isNotEmpty(path)) {
                    PhotoItem photo = new PhotoItem();
                    photo.path = path;
                    photo.selected = true;
                    ArrayList<PhotoItem> photos = new ArrayList<PhotoItem>();
                    photos.add(photo);
                    finishSelection(photos);
                }
            }
        }
    }

    /**
     * In multi-select mode fewer photos than spanCount are refused with a toast: with spanCount 3
     * and two photos, the #photo_num# marker in the message becomes 3 and nothing is delivered.
     * Single-select skips this check.
     */
    public void finishSelection(ArrayList<PhotoItem> photos) {
        if(pickOptions.isMultiSelect() && photos.size() < pickOptions.spanCount){

            String tip = ResourceUtils.getString(R.string.photo_picker_min_limit);
            if (tip != null) {
                tip = tip.replaceAll("#photo_num#", String.valueOf(pickOptions.spanCount));
            }
            ToastUtils.showToast(tip);
            return;
        }

        // With no callback nothing is delivered and the dialog stays open. The callback runs
        // before the dialog is closed.
        if (callback != null) {
            callback.onPhotosPicked(photos);
            pageManager.setPageVisible(this, true);
        }
    }

    class AlbumSelectListener implements AlbumPopup.Listener {
        @Override
        public void onAlbumSelected(PhotoItem album) {
            // Stored so that onChanged reloads the album the user is viewing.
            albumId = album.bucketId;
            loadItems(false, album.bucketId);
        }
    }

    /**
     * The first load always shows album 0 and applies the preselection from selectedPaths.
     */
    class PhotoRefreshListener implements PhotoLoader.LoadCallback {
        @Override
        public void onLoaded() {
            loadItems(true, 0);
        }
    }
    class PopupDismissListener implements BasePopupWindow.PopupStateListener {
        /**
         * Holds the page explicitly so onDismiss can clear its albumPopup field.
         */
        final PhotoPickerDialog outer;

        PopupDismissListener(PhotoPickerDialog outer) {
            this.outer = outer;
        }

        @Override
        public void onDismiss() {
            outer.albumPopup = null;
        }

        @Override
        public void onShow() {

        }
    }
}
