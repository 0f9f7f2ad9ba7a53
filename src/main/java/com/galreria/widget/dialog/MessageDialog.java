/*
 * Extends CommonDialog with a message area. On the first setMessage, a vertical layout holding a
 * larger main TextView and a smaller sub-message TextView is appended through addContent, so it
 * lands after any title or buttons already added. setMessage fills the main view and hides it
 * while the text is empty.
 */
package com.galreria.widget.dialog;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galreria.util.ResourceUtils;
import com.galreria.util.StringUtils;
import com.ixvonia.roll.icon.R;
import com.ixvonia.roll.icon.SplashScreen;

/**
 * A message dialog.
 */
public class MessageDialog extends CommonDialog {
    private LinearLayout messageLayout;
    private TextView messageView; //<<< A little large, main message.
    private TextView subMessageView; //<<< A little small, sub message.

    public MessageDialog(Context context) {
        super(context);
    }

    /*********************************************************************************************
     *  Basic
     ********************************************************************************************/
    public void setMessageRes(int resId) {
        setMessage(ResourceUtils.getString(resId));
    }

    public void setMessage(String message) {
        // Builds the views on the first call only, so the message area keeps the position it had
        // when first created.
        initViews();

        messageView.setText(message);
        // Empty text makes the view GONE so it takes no space in the layout.
        if (StringUtils.isEmpty(message)) {
            messageView.setVisibility(View.GONE);
        } else {
            messageView.setVisibility(View.VISIBLE);
        }
    }

    /*********************************************************************************************
     *  Private method.
     ********************************************************************************************/
    private void initViews() {
        // messageLayout doubles as the already-built flag; both text views start GONE.
        if (messageLayout == null) {
            messageLayout = new LinearLayout(getContext());
            messageLayout.setOrientation(LinearLayout.VERTICAL);
            // addContent applies CommonDialog's default params, giving the message area weight 1
            // and dialog margins.
            addContent(messageLayout);

            // message view
            messageView = new TextView(getContext());
            messageView.setTypeface(SplashScreen.typeface);
            messageView.setVisibility(View.GONE);
            messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    ResourceUtils.getDimen(R.dimen.space_16));
            messageView.setTextColor(ResourceUtils.getColor(R.color.dialog_text_color));
            // add to messageLayout
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            messageLayout.addView(messageView, layoutParams);

            // sub message view
            subMessageView = new TextView(getContext());
            subMessageView.setTypeface(SplashScreen.typeface);
            subMessageView.setVisibility(View.GONE);
            subMessageView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    ResourceUtils.getDimen(R.dimen.space_14));
            subMessageView.setTextColor(ResourceUtils.getColor(R.color.dialog_text_color));
            // add to message layout.
            layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            messageLayout.addView(subMessageView, layoutParams);
        }
    }
}
