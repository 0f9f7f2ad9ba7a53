/*
 * Builds a rating dialog whose body is a tappable, frame-animated image and whose two buttons take
 * their labels from R.string.yes and R.string.exit. Tapping the image sends MSG_RATE_APP through
 * MessageCenter and then dismisses the dialog. Button presses go to ItemClickCallback. The show
 * and dismiss listeners start and stop the image's AnimationDrawable, which the constructor reads
 * from the ImageView after the image resource is set.
 */
package com.galreria.funny;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galreria.framework.MessageCenter;
import com.galreria.framework.adapter.ViewTypesB;
import com.galreria.util.ViewHelper;
import com.galreria.widget.dialog.CommonDialog;
import com.galreria.widget.dialog.DialogButtonClickListener;
import com.ixvonia.roll.icon.R;

public class RateUsDialog extends CommonDialog {

    public AnimationDrawable frameAnimation;

    public RateUsDialog(Context context) {
        super(context);
        setTitleRes(R.string.ratting_app);
        setTitleIcon(R.drawable.bt_icon_rate_small);
        ImageView imageView = new ImageView(context);
        imageView.setImageResource(R.drawable.rate_us_frame);
        // The same listener class also implements the dialog-button interface, but here it is
        // attached only to the image, so only its View.OnClickListener side is used.
        imageView.setOnClickListener(new ButtonClickListener());
        LinearLayout.LayoutParams params = createDefaultLayoutParams();
        params.gravity = Gravity.CENTER_HORIZONTAL;
        addContentWithParams(imageView, params);
        ViewHelper.setClickEffect(imageView);
        addButtonsRes(
                R.string.yes, R.string.exit);
        highlightButton(144470);
        setClickListener(new ItemClickCallback(this));
        setOnShowListener(new ShowListener(this));
        setOnDismissListener(new DismissListener(this));
        // This cast holds only if rate_us_frame resolves to an AnimationDrawable; otherwise
        // construction throws ClassCastException. The field is set last, but always before the
        // dialog can be shown, so ShowListener and setAnimating can rely on it.
        frameAnimation = (AnimationDrawable) imageView.getDrawable();
    }

    /**
     * Lets a caller pause or resume the frames at any time, on top of the automatic start on show
     * and stop on dismiss.
     */
    public void setAnimating(boolean animating) {
        if (animating) {
            frameAnimation.start();
        } else {
            frameAnimation.stop();
        }
    }

    /**
     * Both overloads do the same two things: send MSG_RATE_APP, then dismiss the enclosing dialog.
     */
    class ButtonClickListener implements DialogInterface.OnClickListener, View.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            MessageCenter.getInstance().send(ViewTypesB.MSG_RATE_APP);
            dismiss();
        }

        @Override
        public void onClick(View v) {
            MessageCenter.getInstance().send(ViewTypesB.MSG_RATE_APP);
            dismiss();
        }
    }

    class ItemClickCallback implements DialogButtonClickListener {
        final RateUsDialog rateDialog;

        ItemClickCallback(RateUsDialog rateDialog) {
            this.rateDialog = rateDialog;
        }

        @Override
        public boolean onButtonClick(CommonDialog dialog, int buttonId, Object data) {
            // Button id 144471 routes MSG_EXIT through replaceWith. Every other id, including the
            // highlighted 144470, sends MSG_RATE_APP.
            if (buttonId == 144471) {
                MessageCenter.getInstance().replaceWith(ViewTypesB.MSG_EXIT);
            } else {
                MessageCenter.getInstance().send(ViewTypesB.MSG_RATE_APP);
            }
            return false;
        }
    }

    class ShowListener implements DialogInterface.OnShowListener {

        final RateUsDialog rateDialog;

        ShowListener(RateUsDialog rateDialog) {
            this.rateDialog = rateDialog;
        }

        @Override
        public void onShow(DialogInterface dialog) {
            // Starts the frames only once the dialog is on screen, so the animation does not run
            // while the dialog is hidden.
            rateDialog.frameAnimation.start();
        }
    }

    class DismissListener implements DialogInterface.OnDismissListener {
        final RateUsDialog rateDialog;

        DismissListener(RateUsDialog rateDialog) {
            this.rateDialog = rateDialog;
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            // Stops the frames on every dismiss, whether it comes from the image tap, a button or
            // elsewhere.
            rateDialog.frameAnimation.stop();
        }
    }
}
