/*
 * Shows a centered, dimmed popup that loads one WallpaperItem's source image for editing. The user
 * can apply the layout's reverse action, confirm, or close. loadPhoto must be called before show,
 * because it fills the edit layout that createView assigns. On OK, the edited bitmap is passed
 * with the item to the listener. That listener has to implement OnEditConfirmListener, because it
 * is cast to that type. Closing and confirming both end in dismiss, while reverse keeps the dialog
 * open.
 */
package com.galreria.funny.rolling;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.galreria.funny.database.WallpaperItem;
import com.galreria.funny.widget.PhotoIconEditLayout;
import com.galreria.util.ImageLoader;
import com.galreria.util.ResourceUtils;
import com.galreria.widget.BasePopupWindow;
import com.ixvonia.roll.icon.R;

public class PhotoIconEditDialog extends BasePopupWindow implements View.OnClickListener {
    private PhotoIconEditLayout editLayout;
    private WallpaperItem photoItem;

    /**
     * Receives a confirmed edit, and also carries the show and dismiss hooks of
     * PopupStateListener.
     */
    public interface OnEditConfirmListener extends PopupStateListener {
        void onEditConfirmed(WallpaperItem item, Bitmap bitmap);
    }

    public PhotoIconEditDialog(Context context) {
        super(context);
        setWindowAnimations(R.style.ScaleAnim);
        setDimAmount(0.5f);
    }

    @Override
    public View createView() {
        View view = View.inflate(context, R.layout.photo_icon_edit_layout, null);
        view.findViewById(R.id.photo_icon_edit_close_bt).setOnClickListener(this);
        view.findViewById(R.id.photo_icon_edit_reverse).setOnClickListener(this);
        view.findViewById(R.id.photo_icon_edit_ok_bt).setOnClickListener(this);
        editLayout = view.findViewById(R.id.photo_icon_edit_layout);
        return view;
    }

    @Override
    public FrameLayout.LayoutParams createContentLayoutParams() {
        // The card spans the full width minus the same margin on each side, and takes the height
        // of its content.
        int sideMargin = ResourceUtils.getDimen(R.dimen.space_30);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.rightMargin = sideMargin;
        lp.leftMargin = sideMargin;
        lp.gravity = Gravity.CENTER;
        return lp;
    }

    public boolean loadPhoto(WallpaperItem item) {
        photoItem = item;
        // The decode size is capped at 512 pixels per side: a big icon dimension of 600 gives 512,
        // while one of 300 gives 300.
        int maxSize = Math.min(ResourceUtils.getDimen(R.dimen.photo_icon_size_big), 512);
        Bitmap bitmap = ImageLoader.loadSized(item.sourcePath, maxSize, maxSize);

        // On false the dialog holds no new image, and the caller is expected to dismiss it instead
        // of showing it.
        if (bitmap != null) {
            editLayout.setEditLayout(bitmap);
        } else {
            return false;
        }
        return true;
    }

    private void confirmEdit() {
        Bitmap bitmap = editLayout.getEditedBitmap();

        // With no edited bitmap there is nothing to report, so the dialog closes without calling
        // the listener.
        if (bitmap == null) {
            dismiss();
            return;
        }

        if (listener != null) {
            ((OnEditConfirmListener)listener).onEditConfirmed(photoItem, bitmap);
        }
        dismiss();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.photo_icon_edit_close_bt:
                dismiss();
                break;
            case R.id.photo_icon_edit_reverse:
                editLayout.reverse();
                break;
            case R.id.photo_icon_edit_ok_bt:
                confirmEdit();
                break;
        }
    }
}
