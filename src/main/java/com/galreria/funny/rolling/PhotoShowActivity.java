/*
 * Shows one image file, named by the launching intent, full screen, with a close button and a
 * set-as-background button. If the file is missing the activity finishes at once and no layout is
 * set. Tapping the photo toggles both buttons. When the activity pauses, a task is posted on the
 * photo view that finishes it after 1500 ms; resuming or finishing cancels that task. RollingUtils
 * is told this is the current activity on create and is cleared on destroy.
 */
package com.galreria.funny.rolling;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.galreria.funny.database.FunnyHelper;
import com.galreria.photo.PhotoViewHelper;
import com.galreria.photo.PhotoView;
import com.galreria.util.ImageLoader;
import com.galreria.util.MiuiUtil;
import com.galreria.util.ToastUtils;
import com.galreria.core.storage.FileUtils;
import com.ixvonia.roll.icon.R;

public class PhotoShowActivity  extends Activity {

    private PhotoView photoView;
    /**
     * Starts true to match the buttons, which are visible as inflated; each tap flips it.
     */
    public boolean controlsVisible = true;
    /**
     * Runs from onPause after a delay and finishes the activity.
     */
    private Runnable hideTask = new AutoFinishTask(this);
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        window.setFlags(
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        window.setFormat(PixelFormat.RGBA_8888);
        if (MiuiUtil.isImmersiveSupported(this)) {
            MiuiUtil.setTransparentStatusBar(window);
        }
        // get image path
        final String photoPath = RollingUtils.getPhotoPath(getIntent());
        // When the file is missing nothing below runs, so photoView stays null; cancelHide checks
        // for that.
        if (FileUtils.fileExists(photoPath)) {
            setContentView(R.layout.photo_show_layout);

            View footerView = findViewById(R.id.photo_show_top_layout);
            if (MiuiUtil.hasNotch()) {
                ViewGroup.MarginLayoutParams mLayoutParams =
                        (ViewGroup.MarginLayoutParams) footerView.getLayoutParams();
                int height = MiuiUtil.getStatusBarHeight(this);
                // Pushes the top bar below the status bar on notched screens, e.g. a top margin of
                // 0 with an 80 px status bar becomes 80.
                mLayoutParams.topMargin += height;
            }

            final View closeButton = findViewById(R.id.photo_show_close_bt);
            closeButton.setOnClickListener(new CloseClickListener(this));

            final View wallpaperButton = findViewById(R.id.photo_show_wallpaper_bt);
            wallpaperButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Stores the path as the background first, then broadcasts, so receivers read
                    // the new value.
                    FunnyHelper.setBackgroundPath(getApplicationContext(), photoPath);
                    RollingUtils.sendBackgroundChanged(getApplicationContext());
                    ToastUtils.showToastRes(getApplicationContext(), R.string.preview_set_wallpaper_toast);
                }
            });


            photoView = findViewById(R.id.photo_show_photo_view);
            photoView.setOnViewTapListener(new PhotoViewHelper.OnViewTapListener() {
                @Override
                public void onViewTap(View view, float x, float y) {
                    // toggle controls
                    controlsVisible = !controlsVisible;
                    if (controlsVisible) {
                        closeButton.setVisibility(View.VISIBLE);
                        wallpaperButton.setVisibility(View.VISIBLE);
                    } else {
                        closeButton.setVisibility(View.INVISIBLE);
                        wallpaperButton.setVisibility(View.INVISIBLE);
                    }
                }
            });
            // The image is loaded scaled rather than at full size before it is shown.
            Bitmap bitmap = ImageLoader.loadScaled(photoPath);
            photoView.setImageBitmap(bitmap);
            RollingUtils.setCurrentActivity(this);
        } else {
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        cancelHide();
    }

    @Override
    public void onPause() {
        super.onPause();
        hideControlsDelayed();
    }

    /**
     * finish the activity after a short delay
     */
    private void hideControlsDelayed() {
        photoView.removeCallbacks(hideTask);
        photoView.postDelayed(hideTask, 1500);
    }

    private void cancelHide() {
        if (photoView != null) photoView.removeCallbacks(hideTask);
    }

    @Override
    public void finish() {
        // Cancelling first stops a pending task from calling finish a second time.
        cancelHide();
        super.finish();
    }

    @Override
    public void onDestroy() {
        RollingUtils.clearCurrentActivity();
        super.onDestroy();
    }

    class CloseClickListener implements View.OnClickListener {
        final PhotoShowActivity activity;

        CloseClickListener(PhotoShowActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.finish();
        }
    }

    /**
     * Catches any Throwable so a failure inside finish is printed rather than thrown from the
     * posted callback.
     */
    class AutoFinishTask implements Runnable {
        final PhotoShowActivity activity;

        AutoFinishTask(PhotoShowActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            try {
                activity.finish();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
}
