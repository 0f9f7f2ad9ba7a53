/*
 * Builds a vertical section with a styled title row, an optional content view from the subclass
 * and a blank strip at the bottom, all on the group background colour. The constructor adds them
 * in that order, which fixes their vertical order.
 */
package com.galreria.framework.ui;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galreria.util.ResourceUtils;
import com.ixvonia.roll.icon.R;
import com.ixvonia.roll.icon.SplashScreen;

@SuppressWarnings("unused")
public abstract class GroupLayout extends LinearLayout {

    private TextView titleView;

    private View bottomPadding;

    @SuppressWarnings("deprecation")
    public GroupLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
        initTitle();
        // getContentView runs inside this constructor, before a subclass's own field initialisers,
        // so it must not rely on subclass fields. Returning null leaves only the title and the
        // strip.
        addContent();
        addBottomPadding();
        setBackgroundColor(ResourceUtils.getColor(R.color.group_bg_color));
    }

    private void initTitle() {
        titleView = new TextView(getContext());
        titleView.setTypeface(SplashScreen.typeface);
        titleView.setTextColor(ResourceUtils.getColor(R.color.group_title_color));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils.getDimen(R.dimen.group_title_textsize));
        titleView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        // Title and content share the same horizontal margin, so their left edges line up.
        LayoutParams textParam = new LayoutParams(LayoutParams.MATCH_PARENT, ResourceUtils.getDimen(R.dimen.group_title_height));
        textParam.leftMargin = textParam.rightMargin = ResourceUtils.getDimen(R.dimen.group_marginHorizontal);
        addView(titleView, textParam);
    }

    private void addContent() {
        View content = getContentView();
        if (content != null) {
            LayoutParams param = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            param.leftMargin = param.rightMargin = ResourceUtils.getDimen(R.dimen.group_marginHorizontal);
            addView(content, param);
        }
    }

    private void addBottomPadding() {
        bottomPadding = new View(getContext());
        LayoutParams paddingParam = new LayoutParams(LayoutParams.MATCH_PARENT, ResourceUtils.getDimen(R.dimen.group_verticalPadding));
        addView(bottomPadding, paddingParam);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTitleTextColor(int color) {
        titleView.setTextColor(color);
    }

    /**
     * Hiding the title hides the bottom strip as well; setEnableBottomPadding can turn the strip
     * back on by itself.
     */
    public void setEnableTitle(boolean visible) {
        titleView.setVisibility(visible ? View.VISIBLE : View.GONE);
        bottomPadding.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setEnableBottomPadding(boolean visible) {
        bottomPadding.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public abstract View getContentView();

    public interface GroupCallback {
        void onItemSelected(int groupId);

        void onItemDeselected(int groupId);
    }
}
