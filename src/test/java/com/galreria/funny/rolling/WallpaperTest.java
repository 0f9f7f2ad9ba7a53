/*
 * Runs the live wallpaper service under Robolectric, with its engine and GPU shadowed, and checks
 * what the drawer does. It checks that the chosen apps and the photo icon become falling physics
 * bodies, that tilting turns gravity, that taps and flings act on icons, that broadcasts reach the
 * drawer, and that the show screen and the wake-up activity work. setUp saves two checked app
 * shortcuts, one selected photo icon and a background file. It then creates the service, its
 * engine and surface, and waits until three bodies exist. Tests share the context, service
 * controller, drawer and graphics fields. Time moves by idling the main shadow looper and by
 * drawing frames through WallpaperHost.frames.
 */
package com.galreria.funny.rolling;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.galreria.funny.database.AppShortcut;
import com.galreria.funny.database.FunnyHelper;
import com.galreria.funny.database.IconDatabase;
import com.galreria.funny.database.ListItem;
import com.galreria.funny.database.WallpaperItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {WallpaperHost.ShadowEngine.class, WallpaperHost.ShadowGpu.class})
public class WallpaperTest {
    private Application context;
    private ServiceController<com.galreria.funny.rolling.WallpaperService> service;
    private IxvoNiaDrawer drawer;
    private AndroidGraphics graphics;
    private String photo;

    @Before
    public void setUp() {
        // The Gdx fields are static and outlive a test, so they are reset before a new backend is
        // built.
        WallpaperHost.resetGdx();
        context = RuntimeEnvironment.getApplication();
        SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // Without a registered accelerometer, getDefaultSensor returns null; the tilt and
        // silent-sensor tests send their events to this sensor.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));

        IconDatabase database = new IconDatabase();
        // Each of the two apps is registered in the package manager and saved as checked; with the
        // photo icon below, that gives the three bodies awaited at the end of setUp.
        for (String name : new String[]{"mail", "maps"}) {
            AppShortcut app = install("org.example." + name);
            app.checked = true;
            database.saveApp(context, app);
        }
        WallpaperItem icon = new WallpaperItem();
        // The source path is kept so the tap test can match it against the photo_path extra; that
        // extra carries this path, not the icon's own path.
        photo = TestPhotos.writeImage("cat.jpg", Color.GRAY, 200, 200);
        icon.sourcePath = photo;
        icon.path = TestPhotos.writeImage("cat-icon.png", Color.GRAY, 96, 96);
        icon.selected = true;
        database.savePhoto(context, icon);
        database.close();
        // A 400 by 500 background; the first region check in the wallpaper test expects 300 by 500
        // from this file.
        FunnyHelper.setBackgroundPath(context, TestPhotos.writeImage("bg.jpg", Color.BLUE, 400, 500));

        service = Robolectric.buildService(com.galreria.funny.rolling.WallpaperService.class).create();
        WallpaperService.Engine engine = service.get().onCreateEngine();
        // The surface must exist before the live wallpaper's graphics and listener are read below.
        engine.onSurfaceCreated(engine.getSurfaceHolder());
        graphics = (AndroidGraphics) service.get().getLiveWallpaper().getGraphics();
        drawer = (IxvoNiaDrawer) service.get().getLiveWallpaper().getApplicationListener();
        WallpaperHost.surface(graphics);
        // Setup ends only after all three saved icons have become bodies, so each test starts from
        // a full world.
        awaitBodies(drawer, graphics, 3);
    }

    // Set by tests that destroy the service themselves, so tearDown does not destroy it a second
    // time.
    private boolean destroyed;

    @After
    public void tearDown() {
        if (!destroyed) service.destroy();
    }

    // Adds a launcher ResolveInfo whose activity is "<package>.Main", then returns a matching
    // shortcut that is not yet saved. The caller marks it checked and stores it. Each call adds
    // another entry under the same launcher intent.
    private AppShortcut install(String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = packageName;
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), info);
        AppShortcut app = new AppShortcut();
        app.packageName = packageName;
        app.activityName = info.activityInfo.name;
        return app;
    }

    // Polls against a wall-clock limit of 10 seconds. Each round runs the posted main-looper work
    // and then draws one frame, until at least count bodies exist; on timeout it throws
    // AssertionError. It is static so the show-screen test can use it with another drawer and
    // graphics.
    static void awaitBodies(IxvoNiaDrawer drawer, AndroidGraphics graphics, int count) {
        long end = System.currentTimeMillis() + 10000;
        while (WallpaperHost.bodies(drawer).size() < count) {
            if (System.currentTimeMillis() > end) throw new AssertionError("no bodies");
            shadowOf(Looper.getMainLooper()).idle();
            WallpaperHost.frames(graphics, 1);
        }
    }

    // Adds up the x or y positions of all bodies; a smaller sum after some frames shows that the
    // bodies moved toward lower coordinates on average.
    private static float sum(List<Body> bodies, boolean x) {
        float sum = 0;
        for (Body body : bodies) sum += x ? body.getPosition().x : body.getPosition().y;
        return sum;
    }

    // Returns the first body whose ListItem has the given itemType. In these tests, type 1 bodies
    // launch apps and type 2 bodies show the photo. It fails the test when there is none.
    private Body bodyOfType(int type) {
        for (Body body : WallpaperHost.bodies(drawer)) {
            if (((ListItem) body.getUserData()).itemType == type) return body;
        }
        throw new AssertionError("no body of type " + type);
    }

    /** Touches down and lifts at once where the body is on the screen. */
    private void tap(Body body) {
        // Icons start at random points and may overlap; once fallen they lie apart.
        WallpaperHost.frames(graphics, 50);
        // World to screen: x is shifted by half the width, and y is flipped about half the height,
        // because screen y grows downward. For instance, with scale 10 and a 480 by 800 screen,
        // world (2, 3) maps to pixel (260, 370).
        float scale = WallpaperHost.unitScale();
        Vector2 at = body.getPosition();
        int x = Math.round(at.x * scale + WallpaperHost.WIDTH / 2f);
        int y = Math.round(WallpaperHost.HEIGHT / 2f - at.y * scale);
        // Pointer 0 and button 0, down and up at the same point, with no frame between them.
        Gdx.input.getInputProcessor().touchDown(x, y, 0, 0);
        Gdx.input.getInputProcessor().touchUp(x, y, 0, 0);
    }

    // Pops the next started-activity intent recorded by the shadow, or returns null when there is
    // none; each call uses one up.
    private Intent started() {
        return shadowOf(context).getNextStartedActivity();
    }

    @Test
    public void theChosenAppsAndPhotoIconsAreBodiesThatFall() {
        List<Body> bodies = WallpaperHost.bodies(drawer);
        int apps = 0;
        // Only the two installed, checked apps count as type 1; the photo icon does not.
        for (Body body : bodies) apps += ((ListItem) body.getUserData()).itemType == 1 ? 1 : 0;
        assertEquals(2, apps);
        float before = sum(bodies, false);
        WallpaperHost.frames(graphics, 10);
        // After ten frames the y sum must drop: the bodies fall under the default gravity.
        assertTrue(sum(bodies, false) < before);
    }

    @Test
    @Config(qualifiers = "ldpi")
    public void onALowDensityScreenTheIconsStillFall() {
        // Same checks under the ldpi density qualifier, which changes the resource scale.
        theChosenAppsAndPhotoIconsAreBodiesThatFall();
    }

    @Test
    public void theWallpaperIsTheBackgroundFileElseTheBundledPicture() {
        // The 400 by 500 background yields a 300 by 500 region. After the path is cleared and
        // background_changed is sent, the looper delivers the broadcast and one frame applies the
        // reload; the bundled picture then gives 360 by 600.
        TextureRegion region = WallpaperHost.read(drawer, "wallpaperRegion");
        assertEquals(300, region.getRegionWidth());
        assertEquals(500, region.getRegionHeight());

        FunnyHelper.setBackgroundPath(context, null);
        context.sendBroadcast(new Intent("background_changed"));
        shadowOf(Looper.getMainLooper()).idle();
        WallpaperHost.frames(graphics, 1);
        region = WallpaperHost.read(drawer, "wallpaperRegion");
        assertEquals(360, region.getRegionWidth());
        assertEquals(600, region.getRegionHeight());
    }

    @Test
    public void theShowScreenRunsTheDrawerToo() {
        // The service is destroyed and Gdx reset so the show activity builds its own backend;
        // destroyed keeps tearDown from destroying it again.
        service.destroy();
        destroyed = true;
        WallpaperHost.resetGdx();
        ShowActivity show = Robolectric.buildActivity(ShowActivity.class).setup().get();
        AndroidGraphics showGraphics = (AndroidGraphics) show.getGraphics();
        WallpaperHost.surface(showGraphics);
        awaitBodies((IxvoNiaDrawer) show.getApplicationListener(), showGraphics, 3);
    }

    @Test
    public void tiltingThePhoneTurnsTheGravity() {
        SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // An x acceleration of 9.8 gives a gravity x of -117.6, that is 9.8 times -12, and a y of
        // 0. After ten frames the x sum drops as the bodies slide that way.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[]{9.8f, 0f, 0f}).build());
        assertEquals(-117.6f, drawer.gravity.x, 0.01f);
        assertEquals(0f, drawer.gravity.y, 0.01f);
        List<Body> bodies = WallpaperHost.bodies(drawer);
        float before = sum(bodies, true);
        WallpaperHost.frames(graphics, 10);
        assertTrue(sum(bodies, true) < before);
    }

    @Test
    public void tappingAnIconLaunchesItsAppOrShowsItsPhoto() {
        // Tapping an app body starts an intent for its package. Tapping the photo body opens
        // PhotoShowActivity, whose photo_path extra is the photo's source path.
        Body app = bodyOfType(1);
        tap(app);
        Intent intent = started();
        assertEquals(((ListItem) app.getUserData()).app.packageName, intent.getComponent().getPackageName());

        tap(bodyOfType(2));
        intent = started();
        assertEquals(PhotoShowActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(photo, intent.getStringExtra("photo_path"));
    }

    @Test
    public void aFlingGivesTheTouchedIconAVelocity() {
        Body body = bodyOfType(1);
        // The tap marks this body as touched, and started() clears its launch intent. A fling with
        // positive x velocity then pushes the body toward positive x.
        tap(body);
        started();
        drawer.onFling(1000f, 0f);
        assertTrue(body.getLinearVelocity().x > 0);
    }

    @Test
    public void eachBroadcastReachesTheDrawer() {
        // Each action sets one pending field in the drawer once the looper delivers it. One frame
        // after the icon size level is set to 3 clears the pending size and app updates. Once the
        // wallpaper is disabled and touch_enable_changed is sent, a tap on an app starts nothing.
        String[] actions = {"icon_size_changed", "app_icon_changed", "photo_icon_changed", "background_changed"};
        for (String action : actions) context.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(drawer.pendingUpdateIconSize);
        assertNotNull(drawer.pendingLoadApps);
        assertNotNull(drawer.pendingLoadWidgets);
        assertNotNull(drawer.pendingReloadWallpaper);
        FunnyHelper.setIconSizeLevel(context, 3);
        WallpaperHost.frames(graphics, 1);
        assertNull(drawer.pendingUpdateIconSize);
        assertNull(drawer.pendingLoadApps);
        // The test waits for three bodies again before tapping, so bodyOfType finds an app.
        awaitBodies(drawer, graphics, 3);

        FunnyHelper.setWallpaperEnabled(context, false);
        context.sendBroadcast(new Intent("touch_enable_changed"));
        shadowOf(Looper.getMainLooper()).idle();
        tap(bodyOfType(1));
        assertNull(started());
    }

    @Test
    public void aSilentSensorStartsTheWakeUpActivityAndReleaseStopsTheSensor() {
        // After 1100 ms with no sensor events, one frame starts TransparentActivity, which
        // finishes itself during create.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        WallpaperHost.frames(graphics, 1);
        Intent intent = started();
        assertEquals(TransparentActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(Robolectric.buildActivity(TransparentActivity.class, intent).create().get().isFinishing());

        // After destroy, a tilt event leaves gravity x at 0 rather than -117.6, so the listener
        // has been unregistered.
        service.destroy();
        destroyed = true;
        SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[]{9.8f, 0f, 0f}).build());
        assertEquals(0f, drawer.gravity.x, 0.01f);
    }
}
