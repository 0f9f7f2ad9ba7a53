/*
 * Exercises the app's UI widgets inside a Robolectric activity: message dialogs, the title bar,
 * alpha text, setting items, a radio group and FlowLayout. Each test builds a widget against the
 * activity created in setUp. It then drives the widget with clicks or with explicit measure and
 * layout passes, and checks the visible text, the callbacks fired or the resulting geometry.
 * Callbacks append strings to the shared calls list, so the order of its entries records the order
 * in which events fired. JUnit makes a new instance for each test, so the list starts empty every
 * time.
 */
package com.galreria.framework.ui;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.galreria.funny.rolling.AppHarness;
import com.galreria.widget.AlphaTextView;
import com.galreria.widget.dialog.CommonDialog;
import com.galreria.widget.dialog.MessageDialog;
import com.ixvonia.roll.icon.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    private Activity activity;
    /**
     * Assertions compare this whole list, so both the order and the number of recorded events
     * matter; a duplicated callback would fail the test.
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        // setup() runs the activity through create, start and resume, so dialogs can be shown and
        // views can be attached against a live window.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Walks the whole view tree through AppHarness.findText and is true only if some TextView's
     * text equals the given string exactly.
     */
    private static boolean shows(View root, String text) {
        return AppHarness.findText(root, text) != null;
    }

    @Test
    public void messageDialogShowsItsTextAndReportsTheClickedButton() {
        MessageDialog dialog = new MessageDialog(activity);
        dialog.setTitleRes(R.string.thanks);
        dialog.setMessage("hello");
        dialog.addButtonsRes(R.string.yes, R.string.cancel);
        dialog.setClickListener((sender, id, params) -> {
            calls.add(String.valueOf(id));
            return false;
        });
        dialog.show();
        // The decor view of the most recently shown dialog is the root that holds the title,
        // message and button views searched below.
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(shows(root, "Thanks"));
        assertTrue(shows(root, "hello"));
        assertTrue(shows(root, "Yes"));
        // The listener receives this view's id as its id argument and returns false, which leaves
        // the click unhandled; the dialog then dismisses itself, as the last assert expects.
        root.findViewById(144470).performClick();
        assertEquals(Arrays.asList("144470"), calls);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aListenerThatHandlesTheClickKeepsTheDialogOpen() {
        CommonDialog dialog = new CommonDialog(activity);
        dialog.addButtonsRes(R.string.yes, R.string.cancel);
        // Returning true marks the click as handled, so unlike the previous test the dialog must
        // stay showing after the click.
        dialog.setClickListener((sender, id, params) -> true);
        dialog.show();
        dialog.getWindow().getDecorView().findViewById(144471).performClick();
        assertTrue(dialog.isShowing());
    }

    @Test
    public void titleBarShowsItsTitleAndReportsBackAndItems() {
        TitleBar bar = new DefaultTitleBar(activity, new TitleBarCallback() {
            @Override
            public void onBackClick() {
                calls.add("back");
            }

            @Override
            public void onActionItemClick(int actionItemId) {
                calls.add("item " + actionItemId);
            }
        });
        bar.setTitle("Settings page");
        TitleBarActionItem item = new TitleBarActionItem(activity);
        item.setItemId(3);
        item.setText("Go");
        bar.addActionItem(item);
        assertEquals("Settings page", bar.getTitle());
        assertEquals(View.VISIBLE, bar.getTitleView().getVisibility());
        ((View) bar.getTitleView().getParent()).performClick();
        // The earlier click on the title view's parent was reported as back; this click reports
        // the item id 3 set above.
        item.performClick();
        assertEquals(Arrays.asList("back", "item 3"), calls);

        // The items can be set again, and a tab view shows beside the title.
        bar.setActionItems(Arrays.asList(item));
        // Setting the same item again must not register a second listener: one click adds exactly
        // one more "item 3" entry.
        item.performClick();
        assertEquals(Arrays.asList("back", "item 3", "item 3"), calls);
        View tab = new View(activity);
        // The tab asks for an explicit 40-pixel width and the full height of its parent.
        tab.setLayoutParams(new FrameLayout.LayoutParams(40, FrameLayout.LayoutParams.MATCH_PARENT));
        bar.setTabView(tab);
        // Measures the bar at exactly 400 by 56 pixels; the tab keeps its requested 40-pixel width
        // beside the title.
        bar.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(56, View.MeasureSpec.EXACTLY));
        assertEquals(40, tab.getMeasuredWidth());

        // With a null callback an item click must do nothing, and the test passes as long as
        // performClick does not throw.
        TitleBar silent = new DefaultTitleBar(activity, null);
        TitleBarActionItem other = new TitleBarActionItem(activity);
        silent.addActionItem(other);
        other.performClick();
    }

    @Test
    public void aDisabledAlphaTextIsDimmedNotHidden() {
        AlphaTextView text = new AlphaTextView(activity);
        text.setEnabled(false);
        // Disabling lowers the alpha strictly between 0 and 1, so the text is dimmed but stays
        // visible.
        assertTrue(text.getAlpha() > 0f && text.getAlpha() < 1f);
    }

    @Test
    public void settingItemsReportTheirActions() {
        // The listener is set before setValue(false), yet no "false" entry appears in the expected
        // list, so setValue reports nothing.
        SettingItemView toggle = new SettingItemView(activity, 9, 1, "Touch", null);
        toggle.setListener((id, action, data) -> calls.add(id + "/" + action + "/" + data));
        toggle.setValue(false);
        toggle.performClick();
        SettingItemView row = new SettingItemView(activity, 4, 4, "Rate", "sub");
        row.setListener((id, action, data) -> calls.add(id + "/" + action + "/" + data));
        row.performClick();
        // The toggle's single click yields two entries, action 1 then action 4, both with data
        // true, while the plain row yields only its action 4 entry.
        assertEquals(Arrays.asList("9/1/true", "9/4/true", "4/4/true"), calls);
        assertTrue(toggle.getValue());
    }

    @Test
    public void radioGroupReportsAChoiceButNotASetSelection() {
        // The labels and ids are parallel arrays; the middle label is empty.
        RadioGroupItemView group = new RadioGroupItemView(activity,
                new String[]{"Small", "", "Large"}, new int[]{1, 2, 3}, 0);
        group.setRadioGroupListener(new GroupLayout.GroupCallback() {
            @Override
            public void onItemSelected(int groupId) {
                calls.add("selected " + groupId);
            }

            @Override
            public void onItemDeselected(int groupId) {
                calls.add("clicked " + groupId);
            }
        });
        // Selecting from code fires no callback, which is why the expected list begins with the
        // click below.
        group.setSelect(1);
        // The empty label gets no view, so nothing carries id 2.
        assertNull(group.findViewById(2));
        // A tap fires onItemSelected and then onItemDeselected, both with id 3, recorded here as
        // "selected 3" and "clicked 3".
        group.findViewById(3).performClick();
        assertEquals(3, group.getCheckedId());
        assertEquals(Arrays.asList("selected 3", "clicked 3"), calls);
    }

    @Test
    public void flowLayoutPutsSideChildrenBetweenTopAndBottom() {
        FlowLayout layout = new FlowLayout(activity);
        View top = child(layout, 2, 100);
        View bottom = child(layout, 3, 80);
        View side = child(layout, 1, 0);
        View right = child(layout, Gravity.RIGHT, 0);
        layout.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 500, 1000);
        // Expected geometry at 500 by 1000: the 100-pixel child sits at 0 and the 80-pixel child
        // ends at 1000. The gravity-1 child fills the gap between them, starting at 100 with a
        // height of 1000 - 100 - 80 = 820. The Gravity.RIGHT child starts at 0 and only loses the
        // 80 pixels at the bottom, giving 920.
        assertEquals(0, top.getTop());
        assertEquals(1000, bottom.getBottom());
        assertEquals(100, side.getTop());
        assertEquals(820, side.getHeight());
        assertEquals(0, right.getTop());
        assertEquals(920, right.getHeight());

        // Measured again after the top shrank and the bottom went: the side child follows.
        top.getLayoutParams().height = 50;
        // GONE takes the bottom child out of the computation, so it no longer reserves its 80
        // pixels.
        bottom.setVisibility(View.GONE);
        layout.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 500, 1000);
        // With a 50-pixel top child and no bottom child, the side child starts at 50 and takes
        // 1000 - 50 = 950.
        assertEquals(50, side.getTop());
        assertEquals(950, side.getHeight());
    }

    @Test
    public void flowLayoutFitsFillChildrenBelowAHeaderBandAndDropsARemovedHeader() {
        // The shadowed manufacturer is set before the layout is built; with this setting the
        // gravity-4 child reserves a band of positive height.
        ShadowBuild.setManufacturer("Xiaomi");
        FlowLayout layout = new FlowLayout(activity);
        View header = child(layout, 4, 0);
        View fill = child(layout, 0, 0);
        measure(layout);
        // The fill child's top marks where the header band ends.
        int band = fill.getTop();
        assertTrue(band > 0);
        // The fill child takes exactly the height left below the band; for example, a band of 60
        // would leave 940.
        assertEquals(1000 - band, fill.getMeasuredHeight());

        layout.removeView(header);
        measure(layout);
        // Once the header is removed, a fresh pass gives the fill child the full 1000 pixels
        // starting at 0.
        assertEquals(0, fill.getTop());
        assertEquals(1000, fill.getMeasuredHeight());
    }

    /**
     * An exact 500 by 1000 measure followed by a layout at the same bounds, so getTop and
     * getMeasuredHeight reflect the new state.
     */
    private static void measure(FlowLayout layout) {
        layout.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 500, 1000);
    }

    /**
     * Uses the layout's own params type so the gravity field exists, and adds each child in call
     * order.
     */
    private View child(FlowLayout layout, int gravity, int height) {
        View view = new View(activity);
        FlowLayout.FlowLayoutParams params = layout.createLayoutParams();
        params.gravity = gravity;
        params.height = height;
        layout.addView(view, params);
        return view;
    }
}
