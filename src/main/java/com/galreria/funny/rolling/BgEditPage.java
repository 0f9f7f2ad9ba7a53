/*
 * Lets the user adjust a photo as a background and hands the saved result back to the caller. The
 * constructor inflates the layout and wires the exit and OK buttons. setupWindow must then be
 * called with a CallbackHolder: its text is loaded as the image, and its callback later receives
 * the outcome. Confirming saves the edited bitmap through RollingUtils and reports the saved path,
 * or reports null when the layout yields no bitmap. Both confirming and exiting end with the same
 * page-visibility call.
 */
package com.galreria.funny.rolling;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.galreria.framework.BasePage;
import com.galreria.framework.PageController;
import com.galreria.funny.widget.BgEditLayout;
import com.galreria.util.ImageLoader;
import com.galreria.util.MiuiUtil;
import com.ixvonia.roll.icon.R;

public class BgEditPage extends BasePage implements View.OnClickListener {
    private BgEditLayout editLayout;
    private CallbackHolder args;

    public BgEditPage(Context context, PageController controller) {
        super(context, controller, true);
        initViews(context);
    }

    private void initViews(Context context) {
        View view = View.inflate(context, R.layout.bg_edit_layout, null);
        getBaseLayer().addView(view, getContentLPForBaseLayer());
        View topLayout = view.findViewById(R.id.bg_edit_top_layout);

        if (MiuiUtil.isMiui()) {
            // Push the top bar below the status bar
            ViewGroup.MarginLayoutParams lpTop = (ViewGroup.MarginLayoutParams) topLayout.getLayoutParams();
            // The margin is increased rather than set, so this relies on initViews running once
            // per page, from the constructor.
            lpTop.topMargin += MiuiUtil.getStatusBarHeight(getContext());
        }

        view.findViewById(R.id.bg_edit_exit_bt).setOnClickListener(this);
        view.findViewById(R.id.bg_edit_ok_bt).setOnClickListener(this);
        editLayout = view.findViewById(R.id.bg_edit_photo_layout);
    }

    public void setupWindow(CallbackHolder args) {
        this.args = args;
        // If the image cannot be loaded, no photo is set, and the page-visibility call is made
        // with false instead.
        Bitmap bitmap = ImageLoader.loadScaled(args.text);

        if (bitmap != null) {
            editLayout.setPhotoBitmap(bitmap);
        } else {
            pageManager.setPageVisible(this, false);
        }
    }

    @Override
    public View getCenterView() {
        return null;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        switch (id) {
            case R.id.bg_edit_exit_bt:
                close();
                break;
            case R.id.bg_edit_ok_bt:
                confirm();
                break;
        }
    }

    private void close() {
        pageManager.setPageVisible(this, true);
    }

    private void confirm() {
        Bitmap bitmap = editLayout.getBitmap();

        // A null bitmap still reaches the callback, so the caller gets an answer whenever OK is
        // pressed. args must already have been set by setupWindow.
        if (bitmap == null) {
            args.callback.onResult(null);
            close();
            return;
        }
        String bgPath = RollingUtils.saveBackground(bitmap);
        args.callback.onResult(bgPath);
        close();
    }
}
