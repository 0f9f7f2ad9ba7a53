/*
 * Robolectric tests of the page framework: the page stack's lifecycle, launch modes and back
 * handling, the swipe-back gesture, message and event delivery, activity results as events, task
 * chains, posted tasks, toasts and the security check. Each test starts with a fresh activity and
 * a controller whose stack has a HomePage as its root, and tearDown destroys the activity. The
 * message centre, event bus and security checker are reached through getInstance, and each test
 * uses its own message and event ids, so new tests should pick unused ids.
 */
package com.galreria.framework;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.galreria.framework.adapter.ViewTypesB;
import com.galreria.framework.adapter.ViewTypesC;
import com.galreria.util.ThreadHelper;
import com.galreria.util.ToastUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FrameworkTest {

    /**
     * A page that records each window-state code it is given, in order, and lets a test choose its
     * launch mode and whether it replaces the page it covers.
     */
    static class Page extends BasePage {
        final List<Integer> states = new ArrayList<>();
        int launchMode;
        boolean replaces;

        Page(Context context, PageController controller) {
            super(context, controller);
        }

        @Override
        public void onWindowStateChanged(int state) {
            states.add(state);
        }

        @Override
        public int getLaunchMode() {
            return launchMode;
        }

        @Override
        public boolean replacesTop() {
            return replaces;
        }
    }

    /**
     * A separate class, so the launch-mode checks, which compare page classes, see a page that
     * differs from Page.
     */
    static class OtherPage extends Page {
        OtherPage(Context context, PageController controller) {
            super(context, controller);
        }
    }

    static class HomePage extends Page {
        HomePage(Context context, PageController controller) {
            super(context, controller);
        }
    }

    /**
     * A controller that records the what of every message and the data of every event it receives,
     * so the tests can check both delivery and order.
     */
    static class Controller extends BaseController {
        final List<Integer> received = new ArrayList<>();
        final List<Object> events = new ArrayList<>();

        @Override
        public void handleMessage(Message msg) {
            received.add(msg.what);
        }

        @Override
        public void onEvent(Event event) {
            events.add(event.data);
        }
    }

    private ActivityController<ActivityEx> activity;
    private Controller controller;
    private Page home;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so the stack and pages
        // start in a resumed activity.
        activity = Robolectric.buildActivity(ActivityEx.class).setup();
        controller = new Controller();
        home = new HomePage(activity.get(), controller);
        // The root must be set before pages are pushed; pushesBeforeAHomeAreDropped shows a stack
        // with no root ignores pushes.
        controller.pageStack.setHome(home);
    }

    @After
    public void tearDown() {
        activity.pause().stop().destroy();
    }

    /**
     * Advances the main looper's clock by one second, running the messages, delays and animations
     * that fall due in that time.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void pushAndPopGiveLifecycleAndShowThePageBelow() {
        Page page = new Page(activity.get(), controller);
        // Pushing without animation reports the new page's states at once, so no idle is needed
        // before the checks.
        controller.pageStack.push(page, false);
        assertEquals(Arrays.asList(0, 12, 1), page.states);
        assertEquals(Arrays.asList(5), home.states);
        // The covered root is hidden and reports state 5; when it is revealed again it reports 2,
        // as the pop below shows.
        assertEquals(View.INVISIBLE, home.getVisibility());
        assertSame(page, controller.getCurrentPage());

        controller.pageStack.pop(false);
        assertEquals(Arrays.asList(0, 12, 1, 3, 13, 4), page.states);
        assertEquals(Arrays.asList(5, 2), home.states);
        assertEquals(View.VISIBLE, home.getVisibility());
        // A popped page is detached from its parent.
        assertNull(page.getParent());
        assertSame(home, controller.getCurrentPage());
    }

    @Test
    public void animatedPushEndsShownAndAnimatedPopEndsRemoved() {
        Page page = new Page(activity.get(), controller);
        // The one-argument push is animated, so its states are checked only after the looper has
        // run.
        controller.pageStack.push(page);
        idle();
        assertEquals(Arrays.asList(0, 12, 1), page.states);
        controller.pageStack.pop(true);
        idle();
        assertEquals(Arrays.asList(0, 12, 1, 3, 13, 4), page.states);
        assertSame(home, controller.getCurrentPage());
    }

    @Test
    public void aPagePushedByOneControllerIsCurrentForTheOthers() {
        Controller other = new Controller();
        Page page = new Page(activity.get(), other);
        other.pageStack.push(page, false);
        // The page pushed through another controller is current for this one too, so the
        // controllers share one page stack.
        assertSame(page, controller.getCurrentPage());
    }

    @Test
    public void pushesBeforeAHomeAreDropped() {
        // A second activity with a new controller whose stack has no root.
        ActivityController<ActivityEx> second = Robolectric.buildActivity(ActivityEx.class).setup();
        Controller c = new Controller();
        c.pageStack.push(new Page(second.get(), c), false);
        assertNull(c.getCurrentPage());
        // Destroyed here, since tearDown only destroys the activity made in setUp.
        second.destroy();
    }

    @Test
    public void launchModesKeepOnePageOfAClassOnTop() {
        Page first = new Page(activity.get(), controller);
        controller.pageStack.push(first, false);
        Page same = new Page(activity.get(), controller);
        // Mode 1: a page of the same class as the top page is not pushed, so first stays current.
        same.launchMode = 1;
        controller.pageStack.push(same, false);
        assertSame(first, controller.getCurrentPage());

        controller.pageStack.push(new OtherPage(activity.get(), controller), false);
        Page again = new Page(activity.get(), controller);
        // Mode 2: with an OtherPage on top, pushing a Page removes the earlier Page from the stack
        // and puts the new one on top; popping it then shows the OtherPage.
        again.launchMode = 2;
        controller.pageStack.push(again, false);
        assertSame(again, controller.getCurrentPage());
        assertNull(first.getParent());
        controller.pageStack.pop(false);
        assertTrue(controller.getCurrentPage() instanceof OtherPage);
    }

    @Test
    public void replaceTopRemovesTheCoveredPageButNeverTheRoot() {
        Page first = new Page(activity.get(), controller);
        first.replaces = true;
        // A replacing page pushed onto the root must leave the root in place: it stays home,
        // attached, and only reports being covered.
        controller.pageStack.push(first, true);
        idle();
        assertSame(home, controller.pageStack.home());
        assertNotNull(home.getParent());
        assertEquals(Arrays.asList(5), home.states);

        Page second = new Page(activity.get(), controller);
        second.replaces = true;
        // A replacing page pushed without animation above a non-root page takes that page through
        // its full pop sequence at once.
        controller.pageStack.push(second, false);
        assertEquals(Arrays.asList(0, 12, 1, 3, 13, 4), first.states);
        controller.pageStack.pop(false);
        assertSame(home, controller.getCurrentPage());
    }

    @Test
    public void backOnAPageGoesToItsControllerAndStopsAtTheRoot() {
        Page page = new Page(activity.get(), controller);
        controller.pageStack.push(page, false);
        // Back key down does nothing; only key up pops, and the pop is animated, hence the idle.
        activity.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertSame(page, controller.getCurrentPage());
        activity.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        assertSame(home, controller.getCurrentPage());

        // At the root a back key up is still consumed, since dispatchKeyEvent returns true, and
        // the root stays.
        assertTrue(activity.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        idle();
        assertSame(home, controller.getCurrentPage());
    }

    private static MotionEvent touch(int action, long time, float x) {
        // downTime 0, eventTime as given, a fixed y of 100 and no meta state.
        return MotionEvent.obtain(0, time, action, x, 100, 0);
    }

    /** Drags right by dx in ms, lifts, lets the settle run; the page's scroll at the end. */
    private static int swipe(SwipeBackHelper helper, View page, int dx, int ms, boolean settle) {
        long time = SystemClock.uptimeMillis();
        helper.onTouchEvent(touch(MotionEvent.ACTION_DOWN, time, 10));
        for (int i = 1; i <= 10; i++) {
            helper.onTouchEvent(touch(MotionEvent.ACTION_MOVE, time + ms * i / 10, 10 + dx * i / 10));
        }
        helper.onTouchEvent(touch(MotionEvent.ACTION_UP, time + ms, 10 + dx));
        for (int i = 0; settle && i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            helper.computeScroll();
        }
        return page.getScrollX();
    }

    @Test
    public void aSwipeRightSettlesBackOrFinishesThePageAndLeavesTapsToTheChildren() {
        Page page = new Page(activity.get(), controller);
        // The page is measured and laid out 400 px wide, so a finished swipe leaves it scrolled by
        // -400.
        page.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        page.layout(0, 0, 400, 800);
        final List<BasePage> finished = new ArrayList<>();
        SwipeBackHelper helper = new SwipeBackHelper(page, new SlideCallback() {
            @Override
            public View getBackView(View view) {
                return view;
            }

            @Override
            public void onSlideFinish(BasePage slid, boolean indicator) {
                finished.add(slid);
            }
        });
        long time = SystemClock.uptimeMillis();
        helper.onInterceptTouchEvent(touch(MotionEvent.ACTION_DOWN, time, 10));
        // A 1 px move is below any drag threshold and is not intercepted.
        assertFalse(helper.onInterceptTouchEvent(touch(MotionEvent.ACTION_MOVE, time + 10, 11)));
        helper.onInterceptTouchEvent(touch(MotionEvent.ACTION_UP, time + 20, 11));
        View list = new Lockable(activity.get());
        page.addView(list);
        list.layout(0, 0, 400, 800);
        helper.onInterceptTouchEvent(touch(MotionEvent.ACTION_DOWN, time, 10));
        // With a child that cannot scroll under the finger, a 50 px move is still not intercepted.
        assertFalse(helper.onInterceptTouchEvent(touch(MotionEvent.ACTION_MOVE, time + 10, 60)));
        helper.onInterceptTouchEvent(touch(MotionEvent.ACTION_UP, time + 20, 60));
        page.removeView(list);

        // A slow drag of 100 of 400 px settles back to 0 with no finish.
        assertEquals(0, swipe(helper, page, 100, 1000, true));
        assertTrue(finished.isEmpty());
        // A slow drag of 250 px settles the page fully off, scroll -400, and reports it finished
        // once.
        assertEquals(-400, swipe(helper, page, 250, 1000, true));
        assertEquals(Arrays.asList(page), finished);
        page.scrollTo(0, 0);
        // A fast drag, 100 px in 50 ms, also finishes the page, so speed can finish a short swipe.
        assertEquals(-400, swipe(helper, page, 100, 50, true));
        assertEquals(2, finished.size());

        // A finger that catches the page while it settles drags it on.
        page.scrollTo(0, 0);
        swipe(helper, page, 100, 1000, false);
        // The swipe is left unsettled, so the down that catches the page mid-settle is intercepted
        // at once.
        assertTrue(helper.onInterceptTouchEvent(touch(MotionEvent.ACTION_DOWN, SystemClock.uptimeMillis(), 10)));
    }

    /** A list that can't scroll: the swipe is not for its page. */
    static class Lockable extends View implements SwipeBackHelper.NestedScrollable {
        Lockable(Context context) {
            super(context);
        }

        @Override
        public boolean canScroll() {
            return false;
        }
    }

    @Test
    public void setPageVisibleClosesOnlyTheTopPage() {
        Page below = new Page(activity.get(), controller);
        Page top = new Page(activity.get(), controller);
        controller.pageStack.push(below, false);
        controller.pageStack.push(top, false);
        // A page below the top is not closed when hidden; only the top page is popped.
        controller.setPageVisible(below, false);
        assertSame(top, controller.getCurrentPage());
        controller.setPageVisible(top, false);
        assertSame(below, controller.getCurrentPage());
    }

    @Test
    public void aMessageReachesTheControllersRegisteredForIt() {
        Controller other = new Controller();
        controller.registerMessage(7001);
        other.registerMessage(7002);
        other.registerMessage(7003);
        // send queues the message, so nothing arrives until the looper runs, and then each
        // controller gets only the ids it registered.
        MessageCenter.getInstance().send(7001);
        MessageCenter.getInstance().send(7003);
        assertTrue(controller.received.isEmpty());
        idle();
        assertEquals(Arrays.asList(7001), controller.received);
        assertEquals(Arrays.asList(7003), other.received);

        Message now = Message.obtain();
        now.what = 7002;
        // dispatchMessage delivers at once, after the queued 7003.
        MessageCenter.getInstance().dispatchMessage(now);
        assertEquals(Arrays.asList(7003, 7002), other.received);
    }

    @Test
    public void replaceWithDropsTheQueuedMessagesOfItsId() {
        controller.registerMessage(7004);
        MessageCenter.getInstance().send(7004);
        MessageCenter.getInstance().send(7004);
        // replaceWith drops the two queued 7004s and queues one in their place, so the controller
        // receives 7004 once.
        MessageCenter.getInstance().replaceWith(7004);
        idle();
        assertEquals(Arrays.asList(7004), controller.received);
    }

    @Test
    public void aControllerMessageReachesThatControllerAlone() {
        Controller other = new Controller();
        controller.registerMessage(7005);
        other.registerMessage(7005);
        Message msg = Message.obtain();
        msg.what = 7005;
        // A message sent through a controller goes only to that controller, although both
        // registered 7005.
        other.sendMessage(msg);
        idle();
        assertTrue(controller.received.isEmpty());
        assertEquals(Arrays.asList(7005), other.received);
    }

    @Test
    public void aDestroyedActivityDropsItsControllers() {
        controller.registerMessage(7006);
        EventBus.getInstance().subscribe(controller, 7006);
        // After the activity is destroyed, neither queued messages nor posted events reach its
        // controller.
        activity.pause().stop().destroy();
        MessageCenter.getInstance().send(7006);
        EventBus.getInstance().post(new Event(7006, "x"));
        idle();
        assertTrue(controller.received.isEmpty());
        assertTrue(controller.events.isEmpty());
        // A new activity, so tearDown has a live one to destroy.
        activity = Robolectric.buildActivity(ActivityEx.class).setup();
    }

    @Test
    public void anEventReachesItsListenersUntilUnregistered() {
        Controller other = new Controller();
        EventBus.getInstance().subscribe(controller, 7010);
        EventBus.getInstance().subscribe(other, 7011);
        // Subscribing the same listener to the same id twice still gives one delivery, and post
        // delivers at once without idling.
        EventBus.getInstance().subscribe(controller, 7010);
        EventBus.getInstance().post(new Event(7010, "a"));
        assertEquals(Arrays.asList("a"), controller.events);
        assertTrue(other.events.isEmpty());

        EventBus.getInstance().unregister(controller, 7010);
        EventBus.getInstance().post(new Event(7010, "b"));
        assertEquals(Arrays.asList("a"), controller.events);
    }

    @Test
    public void aListenerMayUnregisterWhileAnEventIsDelivered() {
        final List<String> calls = new ArrayList<>();
        EventListener first = new EventListener() {
            @Override
            public void onEvent(Event event) {
                calls.add("first");
                // Unregistering inside delivery must not disturb that delivery: second still gets
                // the first post, and only second gets the next one.
                EventBus.getInstance().unregister(this, 7012);
            }
        };
        EventBus.getInstance().subscribe(first, 7012);
        EventBus.getInstance().subscribe(event -> calls.add("second"), 7012);
        EventBus.getInstance().post(new Event(7012, null));
        EventBus.getInstance().post(new Event(7012, null));
        assertEquals(Arrays.asList("first", "second", "second"), calls);
    }

    @Test
    public void activityResultsAndPermissionsArePostedAsEvents() {
        // Events are delivered at once, in order: the activity result first, then the permission
        // result.
        EventBus.getInstance().subscribe(controller, ViewTypesC.ACTIVITY_RESULT);
        EventBus.getInstance().subscribe(controller, ViewTypesC.PERMISSION_RESULT);
        Intent data = new Intent("x");
        Intent pick = new Intent("pick");
        activity.get().startActivityForResult(pick, 5);
        shadowOf(activity.get()).receiveResult(pick, Activity.RESULT_OK, data);
        activity.get().onRequestPermissionsResult(42, new String[]{"p"}, new int[]{-1});
        PageEvent result = (PageEvent) controller.events.get(0);
        // pageType carries the request code given to startActivityForResult, and data is the same
        // Intent object that was returned.
        assertEquals(5, result.pageType);
        assertEquals(Activity.RESULT_OK, result.resultCode);
        assertSame(data, result.data);
        PermissionResult permission = (PermissionResult) controller.events.get(1);
        assertEquals(42, permission.requestCode);
        assertArrayEquals(new int[]{-1}, permission.grantResults);
    }

    @Test
    public void resumeAndPauseTellTheTopPage() {
        activity.pause();
        activity.resume();
        // Pause and resume tell only the top page, here the root, which reports the same codes as
        // being covered and revealed.
        assertEquals(Arrays.asList(5, 2), home.states);
    }

    @Test
    public void aTaskChainRunsInOrderAndStopsAtAStepThatDoesNotProceed() {
        final List<Integer> ran = new ArrayList<>();
        TaskChain chain = new TaskChain() {
            @Override
            public ChainStep createChain() {
                // Steps 1 and 2 run at once inside start, since step 1 proceeds with no delay.
                ChainStep first = new Step(this, 1, ran, true, 0);
                ChainStep second = new Step(this, 2, ran, true, 500);
                // Step 3 does not proceed, so step 4 never runs.
                ChainStep third = new Step(this, 3, ran, false, 0);
                first.setNext(second);
                second.setNext(third);
                third.setNext(new Step(this, 4, ran, true, 0));
                return first;
            }
        };
        chain.start();
        assertEquals(Arrays.asList(1, 2), ran);
        // Step 2 proceeds after 500 ms, so step 3 has not run by 400 ms but has after one more
        // second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(Arrays.asList(1, 2), ran);
        idle();
        assertEquals(Arrays.asList(1, 2, 3), ran);
    }

    /**
     * A chain step that records its id when run and, if told to, proceeds after its delay in
     * milliseconds.
     */
    static class Step extends TaskChain.ChainStep {
        final int id;
        final List<Integer> ran;
        final boolean proceeds;
        final int delay;

        Step(TaskChain chain, int id, List<Integer> ran, boolean proceeds, int delay) {
            super(chain);
            this.id = id;
            this.ran = ran;
            this.proceeds = proceeds;
            this.delay = delay;
        }

        @Override
        public void execute() {
            ran.add(id);
            if (proceeds) {
                proceed(1, delay);
            }
        }

        @Override
        public int getStepId() {
            return id;
        }
    }

    @Test
    public void theMessageAndEventIdSetsDoNotOverlap() {
        // The message ids and the event ids must lie in separate ranges; either range may be the
        // lower one.
        assertTrue(ViewTypesB.MSG_START_SHOW_SCREEN < ViewTypesC.viewTypeC1 || ViewTypesC.PERMISSION_RESULT < ViewTypesB.MSG_LAUNCH);
    }

    @Test
    public void aPostRunsItsPreTaskThenItsTaskUnlessCancelledBeforeItsDelay() {
        final List<String> ran = new ArrayList<>();
        Runnable kept = () -> ran.add("task");
        Runnable dropped = () -> ran.add("dropped");
        ThreadHelper.postTaskFull(2, () -> ran.add("pre"), kept, null, false, 1000);
        ThreadHelper.postTaskFull(2, () -> ran.add("dropped pre"), dropped, null, false, 1000);
        // Cancelling the task before its 1000 ms delay stops both its pre task and the task
        // itself.
        ThreadHelper.cancelTask(dropped);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(Arrays.asList("pre", "task"), ran);
    }

    @Test
    public void aToastAskedForOffTheMainThreadShows() throws Exception {
        // The cached toast is cleared so showToast has to create a new one.
        ToastUtils.toast = null;
        Thread worker = new Thread(() -> ToastUtils.showToast("saved"));
        worker.start();
        worker.join();
        // The toast is shown only once the main looper has run the work the worker thread handed
        // to it.
        idle();
        assertEquals("saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theSecurityCheckFailsForGoodOnceAFailureIsReported() {
        SecurityChecker checker = SecurityChecker.getInstance();
        // One reported failure makes the check fail, and the instance got again reports the same.
        checker.reportFailure();
        assertFalse(checker.isPassed());
        assertFalse(SecurityChecker.getInstance().isPassed());
    }
}
