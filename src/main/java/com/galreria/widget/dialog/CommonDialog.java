/*
 * Builds a themed dialog whose whole content is one vertical LinearLayout created in the
 * constructor. The title, content views and button rows are appended to that layout in the order
 * their methods are called, so calling setTitleText after addContent puts the title below the
 * content. Every button gets this dialog as its click listener. onClick asks the optional
 * DialogButtonClickListener first and, when it declines, dismisses only for the two fixed ok and
 * cancel ids. The lifecycle overrides report start, stop, hide and back-press to an optional
 * DialogEventListener, and the Dialog show, dismiss and hide calls print their exceptions instead
 * of throwing them.
 */
package com.galreria.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galreria.util.DeviceInfo;
import com.galreria.util.ResourceUtils;
import com.ixvonia.roll.icon.R;
import com.ixvonia.roll.icon.SplashScreen;

public class CommonDialog extends Dialog  implements View.OnClickListener {
    protected LinearLayout contentLayout;
    protected TextView titleView;
    /**
     * Receives the start, stop, hide and back-press codes; while it is null those notifications
     * are skipped.
     */
    protected DialogEventListener eventListener;
    protected DialogButtonClickListener clickListener;
    /**
     * Set on a back-key down and cleared on the matching up, so an up that arrives without a
     * preceding down does not raise the back-press event.
     */
    protected boolean backPressed = false;

    public CommonDialog(Context context) {
        super(context, R.style.CommonDialogTheme);
        setCanceledOnTouchOutside(true);

        // content layout
        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setBackgroundResource(R.drawable.material_background);
        // Minimum width is 70% of DeviceInfo.screenWidth, e.g. 1080 px gives 756 px; the layout
        // can still grow wider to fit its content.
        contentLayout.setMinimumWidth((int) (DeviceInfo.screenWidth * 0.7f));

        // Installs contentLayout as the single root view; every later title, content or button
        // view is added inside it rather than replacing it.
        super.setContentView(contentLayout);
    }
    /*********************************************************************************************
     *  Basic.
     ********************************************************************************************/
    public void setTitleRes(int resId) {
        setTitleText(getContext().getString(resId));
    }

    public void setTitleText(String titleText) {
        // The title view is created on the first call and appended at the current end of
        // contentLayout, so its position depends on what was added before; later calls only change
        // the text.
        if (titleView == null) {
            // create title view.
            titleView = new TextView(getContext());
            titleView.setTypeface(SplashScreen.typeface);
            titleView.setTextColor(ResourceUtils.getColor(R.color.dialog_title_color));
            titleView.setGravity(Gravity.LEFT | Gravity.TOP);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    ResourceUtils.getDimen(R.dimen.dialog_title_text_size));
            // add to dialog.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.leftMargin = ResourceUtils.getDimen(R.dimen.dialog_divider_marginHorizontal);
            layoutParams.topMargin = ResourceUtils.getDimen(R.dimen.dialog_marginVertical);
            // The right margin mirrors the left one so the title is inset symmetrically.
            layoutParams.rightMargin = layoutParams.leftMargin;
            contentLayout.addView(titleView, layoutParams);
        }
        titleView.setText(titleText);
    }

    @Override
    public void setTitle(int resId) {
        // Does not call super, so the text goes into the custom title view instead of the platform
        // window title.
        updateTitle(ResourceUtils.getString(resId));
    }

    public void updateTitle(String titleText) {
        // Has the same effect as setTitleText; the null check only sends first use through view
        // creation.
        if (titleView == null) {
            setTitleText(titleText);
        } else {
            titleView.setText(titleText);
        }
    }

    public void setTitleIcon(int resId) {
        // An empty title is created first so the icon has a view to attach to; the icon is drawn
        // left of the text with space_10 padding.
        if (titleView == null) {
            setTitleText("");
        }
        titleView.setCompoundDrawablePadding(ResourceUtils.getDimen(R.dimen.space_10));
        titleView.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
    }

    public void addContent(View contentView) {
        // Null views are ignored; non-null views get the shared default params.
        if (contentView != null) addContentWithParams(contentView, createDefaultLayoutParams());
    }

    public void addContentWithParams(View contentView, LinearLayout.LayoutParams layoutParams) {
        if (contentView != null) contentLayout.addView(contentView, layoutParams);
    }

    /**
     * A height of 0 with weight 1 makes content views share contentLayout's leftover vertical
     * space by weight, with dialog margins on all four sides.
     */
    public static LinearLayout.LayoutParams createDefaultLayoutParams() {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, 0);
        layoutParams.leftMargin = ResourceUtils.getDimen(R.dimen.dialog_divider_marginHorizontal);
        layoutParams.rightMargin = layoutParams.leftMargin;
        layoutParams.topMargin = ResourceUtils.getDimen(R.dimen.dialog_marginVertical);
        layoutParams.bottomMargin = ResourceUtils.getDimen(R.dimen.dialog_marginVertical);
        layoutParams.weight = 1;
        return layoutParams;
    }

    /*********************************************************************************************
     *  Buttons.
     ********************************************************************************************/
    public void addButtonRes(int id, int textId) {
        addButton(id, ResourceUtils.getString(textId));
    }

    public void addButton(int id, String text) {
        // Each single button becomes its own row below whatever was added before it.
        contentLayout.addView(createButton(text, id), createButtonLayoutParams());
    }

    public void addButtonsRes(int ok, int cancel) {
        Resources res = getContext().getResources();
        addButtons(res.getString(ok), res.getString(cancel));
    }

    /**
     * Puts cancel and ok side by side in a new horizontal row. Their ids are fixed, so adding two
     * such pairs gives duplicate ids, and findViewById in highlightButton then reaches only one of
     * them.
     */
    public void addButtons(String ok, String cancel) {
        // create horizontal linear layout.
        LinearLayout horizontalLayout = new LinearLayout(getContext());
        horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
        contentLayout.addView(horizontalLayout, createButtonLayoutParams());

        // cancel button
        DialogButton cancelButton = createButton(cancel, 144471);
        LinearLayout.LayoutParams layoutParams1 = createButtonLayoutParams();
        layoutParams1.gravity = Gravity.TOP | Gravity.LEFT;
        // Vertical margins are zeroed inside the row because the row itself already carries the
        // bottom margin from createButtonLayoutParams.
        layoutParams1.topMargin = 0;
        layoutParams1.bottomMargin = 0;
        horizontalLayout.addView(cancelButton, layoutParams1);

        // ok button
        DialogButton okButton = createButton(ok, 144470);
        LinearLayout.LayoutParams layoutParams2 = createButtonLayoutParams();
        layoutParams2.gravity = Gravity.TOP | Gravity.LEFT;
        layoutParams2.topMargin = 0;
        layoutParams2.bottomMargin = 0;
        horizontalLayout.addView(okButton, layoutParams2);
    }

    public DialogButton createButton(String text, int id) {
        DialogButton button = new DialogButton(getContext());
        button.setId(id);
        button.setText(text);
        // Routing every button to this dialog's onClick is how the click listener and the dismiss
        // rule see the click.
        button.setOnClickListener(this);
        return button;
    }

    public LinearLayout.LayoutParams createButtonLayoutParams() {
        // New params are built on each call, so callers such as addButtons can change them without
        // affecting other views.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
        layoutParams.rightMargin = ResourceUtils.getDimen(R.dimen.space_6);
        layoutParams.bottomMargin = ResourceUtils.getDimen(R.dimen.space_14);
        return layoutParams;
    }

    public void highlightButton(int id) {
        // Does nothing if the id is not found or the view is not a DialogButton; the highlight
        // colour and fake bold are not reverted anywhere here.
        View view = contentLayout.findViewById(id);
        if (view instanceof DialogButton) {
            DialogButton button = (DialogButton) view;
            button.setTextHighlightEnabled(true);
            button.getPaint().setFakeBoldText(true);
        }
    }

    /*********************************************************************************************
     *  Interface.
     ********************************************************************************************/
    public void setClickListener(DialogButtonClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /*********************************************************************************************
     *  OnClickListener.
     ********************************************************************************************/
    @Override
    public void onClick(View v) {
        boolean dismiss = false;
        // If the listener returns true, the dialog is not dismissed. With no listener or a false
        // return, only the ok and cancel ids dismiss, so buttons added through addButton with
        // other ids leave the dialog open.
        if (clickListener == null || !clickListener.onButtonClick(this, v.getId(), null)) {
            // 144470 is the ok button id, 144471 the cancel button id.
            dismiss = (v.getId() == 144470);
            dismiss |= (v.getId() == 144471);
        }
        if (dismiss) {
            dismiss();//dismiss dialog if ok or cancel button clicked.
        }
    }

    /*********************************************************************************************
     *  Override
     ********************************************************************************************/
    @Override
    public void onStart() {
        // The listener is told after super.onStart, with cmd 0 and null params.
        super.onStart();
        // start event
        if (eventListener != null) eventListener.onDialogEvent(this, 0, 9507092, null);
    }

    @Override
    public void onStop() {
        // The stop code is sent after super.onStop, in the same form as the start event.
        super.onStop();
        // stop event
        if (eventListener != null) eventListener.onDialogEvent(this, 0, 9507094, null);
    }

    @Override
    public void show() {
        // Exceptions from Dialog.show, such as a window token that is no longer valid, are printed
        // instead of reaching the caller.
        try {
            super.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void dismiss() {

        try {
            super.dismiss();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void hide() {
        // hide event
        if (eventListener != null) eventListener.onDialogEvent(this, 0, 9507093, null);
        // The hide event has already been sent by this point, so the listener is notified even if
        // super.hide then throws.
        try {
            super.hide();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        final int action = event.getAction();
        final int keyCode = event.getKeyCode();
        if (action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            backPressed = true;
        }
        // The back-press event fires on the back key's up. The key event is passed to super in
        // every case, so normal back handling such as cancelling still runs.
        if (backPressed && action == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
            backPressed = false;
            // back pressed event
            if (eventListener != null) eventListener.onDialogEvent(this, 0, 9508093, null);
        }
        return super.dispatchKeyEvent(event);
    }
}
