/*
 * Builds a horizontal bar of three parts from left to right: a title area that takes the spare
 * width and holds the back button inside a ripple wrapper, a tab container, and the subclass's
 * action bar. Back clicks reach the callback's onBackClick through an inner listener. Action item
 * clicks reach onActionItemClick through this class's onClick when the action bar was given this
 * bar as its listener. With a null callback, clicks are dropped.
 */
package com.galreria.framework.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galreria.util.ResourceUtils;
import com.galreria.widget.MaterialRippleLayout;
import com.ixvonia.roll.icon.R;

import java.util.List;

@SuppressWarnings("unused")
public abstract class TitleBar extends LinearLayout implements View.OnClickListener {

    protected TitleBarCallback listener;

    private FrameLayout titleContainer;

    protected FrameLayout tabContainer;

    private TitleBarBackButton titleBackView;

    protected TitleBarActionBar actionBar;

    public TitleBar(Context context, TitleBarCallback listener) {
        super(context);
        this.listener = listener;
        // initViews must run first, since bindListeners attaches to the back button it creates.
        initViews();
        bindListeners();
    }

    /**
     * 初始化相关组件，包括actionBar，left,title
     */
    private void initViews() {
        Context context = getContext();
        titleContainer = new FrameLayout(context);
        titleContainer.setBackgroundResource(R.drawable.top_bg);
        // Zero width with weight 1 lets the title area take whatever the tab container and action
        // bar leave.
        titleContainer.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
        MaterialRippleLayout rlAdd = new MaterialRippleLayout(getContext());
        FrameLayout.LayoutParams rippleParam = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 20);
        titleContainer.addView(rlAdd, rippleParam);
        titleBackView = new TitleBarBackButton(getContext());
        titleBackView.setGravity(Gravity.CENTER);
        FrameLayout.LayoutParams titleParam = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 20);
        rlAdd.addView(titleBackView, titleParam);
        tabContainer = new FrameLayout(context);
        tabContainer.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        // createActionBar runs inside this constructor, before a subclass's own field
        // initialisers, so an override may use only what this class has already set up.
        actionBar = createActionBar();
        actionBar.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT));
        addView(titleContainer);
        addView(tabContainer);
        addView(actionBar);
        setBackgroundColor(getBgColor());
    }

    /**
     * 绑定监听器
     */
    private void bindListeners() {
        titleBackView.setOnClickListener(new TitleClickListener());
    }

    public void setTitle(String title) {
        // The title text starts hidden in TitleBarBackButton, so each setter shows it first.
        titleBackView.getTextView().setVisibility(View.VISIBLE);
        titleBackView.getTextView().setText(title);
        titleBackView.setGravity(Gravity.CENTER);
    }

    /**
     * Takes a string resource id, which the TextView resolves.
     */
    public void setTitle(int title) {
        titleBackView.getTextView().setVisibility(View.VISIBLE);
        titleBackView.setGravity(Gravity.CENTER);
        titleBackView.getTextView().setText(title);
    }

    public String getTitle() {
        return titleBackView.getTextView().getText().toString();
    }

    public void setTitleIcon(Drawable actionIcon) {
        titleBackView.setBackActionIcon(actionIcon);
    }

    public void setTitleColor(int color) {
        titleBackView.setTextColor(color);
    }

    /**
     * Each call adds another child and keeps the earlier ones, so tab views stack inside the
     * container.
     */
    public void setTabView(View view) {
        tabContainer.addView(view);
    }

    @Override
    public void onClick(View view) {
        // Only action items are forwarded, and only to a callback. They reach here when the action
        // bar was given this bar as its listener, as DefaultTitleBar does.
        if (view instanceof TitleBarActionItem && listener != null) {
            this.listener.onActionItemClick(((TitleBarActionItem) view).getItemId());
        }
    }

    public TextView getTitleView() {
        return titleBackView.getTextView();
    }

    public void setActionItems(List<TitleBarActionItem> actionItems) {
        this.actionBar.setActionItems(actionItems);
    }

    public void addActionItem(TitleBarActionItem actionItem) {
        this.actionBar.addActionItem(actionItem);
    }

    class TitleClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onBackClick();
            }
        }
    }

    public TitleBarActionBar getActionBar() {
        return actionBar;
    }

    /**
     * Static, so the background colour can be read without an instance; the constructor uses it
     * too.
     */
    public static int getBgColor() {
        return ResourceUtils.getColor(R.color.title_bg_color);
    }

    /**
     * 创建标题栏右侧的功能按钮区
     */
    public abstract TitleBarActionBar createActionBar();
}
