/*
 * Runs a libGDX live wallpaper scene: a Box2D world walled at the screen edges, where each queued
 * app shortcut or image item becomes a square dynamic body whose icon is drawn over a background
 * image. The accelerometer listener rewrites the shared gravity vector, which render copies into
 * the world each frame, and a watchdog re-registers the sensor when readings stop arriving. Loaded
 * lists come back through FunnyHelper callbacks, are posted to the render thread and queued in
 * pendingItems, and render turns at most two of them into bodies per frame. Gestures pick a body
 * on touch down, drag it on pan, throw it on fling and launch its app or image on tap. create must
 * run before render, because the camera, world and walls are built there.
 */
package com.galreria.funny.rolling;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewConfiguration;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.backends.android.AndroidWallpaperListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.QueryCallback;
import com.badlogic.gdx.physics.box2d.Shape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Array;
import com.galreria.funny.database.AppShortcut;
import com.galreria.funny.database.WallpaperItem;
import com.galreria.funny.database.ListItem;
import com.galreria.funny.database.FunnyHelper;
import com.galreria.util.ImageLoader;
import com.galreria.core.storage.FileUtils;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Implements both the libGDX application callbacks and the wallpaper-specific ones; the
 * constructor may run before any GL context exists, so all GL and Box2D objects are made in
 * create.
 */
public class IxvoNiaDrawer implements ApplicationListener,
        AndroidWallpaperListener {

    /**
     * Pixels per world unit, shared by every instance because it is static; the constructor
     * replaces this starting value from the screen density.
     */
    private static float unitScale = 15f;
    private static float bodyDensity = 1.5f;
    /**
     * Fling speed limit in world units per second; create sets it to four times the larger
     * viewport side, e.g. a 43.2 × 76.8 viewport gives 307.2.
     */
    private static float maxSpeed = 80f;

    private SpriteBatch spriteBatch;
    private Camera camera;
    private World world;

    /**
     * Background cropped to the screen's aspect ratio and stretched over the full screen in
     * render; null until reloadWallpaper runs.
     */
    private TextureRegion wallpaperRegion;
    private int screenWidth;
    private int screenHeight;

    /**
     * Scratch fields reused for each body during render.
     */
    private Vector2 bodyPosition;
    private ListItem currentItem;
    /**
     * Fixture picked by the latest touch down; touchDown clears it, and pan, fling and tap act
     * only on this fixture.
     */
    public Fixture touchedFixture;

    /**
     * elapsedRealtime of the last sensor reading or of the last watchdog restart; 0 means not yet
     * seeded.
     */
    public long lastSensorTime;
    /**
     * Watchdog restarts since the last reading; each reading resets it to 0.
     */
    public int sensorRetryCount = 0;
    private SensorEventListener sensorListener = new TiltSensorListener();
    private GestureDetector.GestureAdapter gestureHandler = new GestureHandler();
    /**
     * Written by the sensor listener and read by render; starts at (0, -120) in the constructor.
     */
    public Vector2 gravity = new Vector2();
    /**
     * Icon edge length in world units, equal to iconPixelSize / unitScale.
     */
    private float iconSize = 10;
    /**
     * Lower-left screen pixel of the icon being drawn, filled by updateIconPosition.
     */
    private Vector2 iconPosition = new Vector2();
    private Vector3 touchPoint = new Vector3();

    private Context context;
    private int touchSlop; //触摸误差值 大于这个数值的位移才算拖动
    /**
     * Fling speed in pixels per second that maps to maxSpeed in onFling.
     */
    private int velocityScale; // 速度缩放比例
    private int iconPixelSize;

    /**
     * Icon bodies only (walls are not added); every access locks on this list.
     */
    private final ArrayList<Body> bodies = new ArrayList<Body>();
    /**
     * Items waiting to become bodies; loader callbacks fill it on the render thread and
     * processPendingItems drains it.
     */
    public final ArrayList<ListItem> pendingItems = new ArrayList<ListItem>();
    /**
     * Volatile because release may be called from another thread; once true, sensor registration
     * and drawing stop.
     */
    private volatile boolean released = false;
    private boolean previewing = false;
    private boolean wakeupEnabled = false;
    private boolean touchEnabled = true;

    /**
     * A non-null field means that task has been posted and has not yet run; each task nulls its
     * field before working, so a later post schedules it again.
     */
    public Runnable pendingLoadApps;
    public Runnable pendingLoadWidgets;
    public Runnable pendingUpdateIconSize;
    public Runnable pendingReloadWallpaper;

    /**
     * Reads density-based scales, sets downward gravity, sizes icons and registers the sensor; no
     * GL work is done here.
     */
    @SuppressWarnings("deprecation")
    public IxvoNiaDrawer(Context ctx) {
        context = ctx;
        // 获取判断手势为move时的当前view移动的阀值（小距离）
        touchSlop = ViewConfiguration.get(ctx).getScaledTouchSlop();

        // 计算一个和密度相关的比例
        DisplayMetrics mt = ctx.getResources().getDisplayMetrics();
        // Pixels per world unit, using integer division of the density, so nearby densities share
        // a value. For example, 480 dpi gives 5 × (6 − 1) = 25 and 320 dpi gives 5 × (4 − 1) = 15;
        // below 160 dpi it stays at 160 dpi's 5 rather than reaching 0.
        // This overwrites the static field, so every instance uses the scale of the last one
        // constructed.
        unitScale = 5.0f * Math.max(1, mt.densityDpi / 80 - 1);

        // Speed tiers by density: 480 dpi gives 5500, 320 dpi gives 3000, 240 dpi gives 2000.
        if (mt.densityDpi >= 400) {
            velocityScale = 5500;
        } else if (mt.densityDpi < 400 && mt.densityDpi >= 300) {
            velocityScale = 3000;
        } else {
            velocityScale = 2000;
        }

        // Straight-down gravity holds until the first sensor reading replaces it.
        gravity.x = 0.0f;
        gravity.y = -120f;

        iconPixelSize = FunnyHelper.getIconSize(ctx);
        // Float division, e.g. a 100 px icon at 480 dpi gives 100 / 25 = 4 world units.
        iconSize = iconPixelSize / unitScale;

        released = false;
        // Registration happens at construction, so gravity can change before create runs.
        registerSensor();
    }

    /**
     * 注册加速度传感器，用它的数据来改变世界中的重力方向
     */
    private void registerSensor() {
        // Checked again before registering, so a release that lands while the sensor is being
        // looked up still stops registration.
        if (released)
            return;

        SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sm != null) {
            try {
                Sensor accelerometer = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
                if (!released)
                    sm.registerListener(sensorListener, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
            } catch (Throwable e) {
                // Failures are only logged; the watchdog tries registering again after a second
                // without readings.
                e.printStackTrace();
            }
        }
    }

    /**
     * Removing the listener without naming a sensor detaches it from every sensor it was
     * registered on.
     */
    private void unregisterSensor() {
        final SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sm != null) {
            try {
                sm.unregisterListener(sensorListener);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 开启一个透明的Activity去唤醒传感器，用来解决在某些情况下sensor不被唤醒的问题
     */
    private void startWakeupActivity() {
        try {
            Log.i("IxvoNiaDrawer", "startWakeupSensorTransparentActivity");
            // Resetting the timestamp first makes the watchdog wait another full second before the
            // next restart.
            lastSensorTime = SystemClock.elapsedRealtime();
            Intent intent = new Intent();
            intent.setClass(context, TransparentActivity.class);
            // NEW_TASK lets the activity start from a context that is not an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 检测上次传感器获得数据的时间如果大于1S就重启传感器
     */
    private void checkSensorWatchdog() {
        // Seeds the timestamp on the first call so the gap is not measured from zero.
        if (lastSensorTime <= 0) {
            lastSensorTime = SystemClock.elapsedRealtime();
        }
        // Example: last reading at 5000 ms and now 6200 ms gives 1200 > 1000, so the sensor is
        // restarted and the clock resets.
        if (Math.abs(SystemClock.elapsedRealtime() - lastSensorTime) > 1000) {
            lastSensorTime = SystemClock.elapsedRealtime();
            Log.w("IxvoNiaDrawer", "sensor watchdog time out!!!");
            // Counts 0 through 4 allow five restarts; after that only the warning is logged each
            // second until a reading resets the count.
            if (sensorRetryCount <= 4) {
                if (wakeupEnabled) {
                    startWakeupActivity();
                }
                unregisterSensor();
                registerSensor();
                sensorRetryCount++;
            } else {
                Log.w("IxvoNiaDrawer", "out off sensor wakeup try time!!!");
            }
        }
    }

    public void setWakeupEnabled(boolean enabled) {
        wakeupEnabled = enabled;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void release() {
        // Set before unregistering so a concurrent registerSensor skips; render from then on only
        // clears the screen.
        released = true;
        unregisterSensor();
    }

    @Override
    public void create() {
        Log.i("IxvoNiaDrawer", "create");
        spriteBatch = new SpriteBatch();

        screenWidth = Gdx.graphics.getWidth();
        screenHeight = Gdx.graphics.getHeight();

        // World-unit viewport, e.g. 1080 px / 25 = 43.2 units.
        float viewportWidth = screenWidth / unitScale;
        float viewportHeight = screenHeight / unitScale;
        // The camera is centred at the world origin, so (0, 0) is mid-screen; walls, createBody
        // and updateIconPosition all rely on this.
        camera = new OrthographicCamera(viewportWidth, viewportHeight);
        // 创建世界，设置世界中的重力值，并且不允许世界里的物体进入“睡眠”状态
        world = new World(gravity, false);

        maxSpeed = Math.max(viewportWidth, viewportHeight) / 0.25f;

        // Each wall is centred on one viewport edge, enclosing the visible area.
        createTopWall();
        createBottomWall();
        createLeftWall();
        createRightWall();

        loadItems();
        reloadWallpaper();

        GestureDetector gesture = new GestureDetector(gestureHandler);
        // Movement within touchSlop still counts as a tap instead of a pan.
        gesture.setTapSquareSize(touchSlop);
        Gdx.input.setInputProcessor(gesture);
    }

    @Override
    public void resume() {
        Log.i("IxvoNiaDrawer", "resume");
        // Paired with pause, so the sensor runs only while the wallpaper is active.
        registerSensor();
    }

    @Override
    public void pause() {
        Log.i("IxvoNiaDrawer", "pause");
        unregisterSensor();
    }

    @Override
    public void resize(int width, int height) {
        // Nothing is rebuilt, so camera, walls and screen sizes keep their create-time values.
        Log.i("IxvoNiaDrawer", "resize");
    }

    @Override
    public void render() {
        // Clearing comes before the released check, so a released drawer shows an empty
        // transparent frame.
        Gdx.gl.glClearColor(0f, 0f, 0f, 0f);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        if (released)
            return;

        checkSensorWatchdog(); // 检测传感器

        // At most two items become bodies per call, which spreads texture uploads over several
        // frames.
        if (!pendingItems.isEmpty()) {
            processPendingItems();
        }

        // 以帧间隔时间推进物理模拟，速度和位置迭代次数分别为6和2
        world.setGravity(gravity);
        // Frame delta time is variable, so the simulation follows real time rather than frame
        // count.
        world.step(Gdx.app.getGraphics().getDeltaTime(), 6, 2);

        spriteBatch.begin();
        if (wallpaperRegion != null) {
            // Drawn in screen pixels with the batch's default projection, not the world camera.
            spriteBatch.draw(wallpaperRegion, 0, 0, screenWidth, screenHeight);
        }

        synchronized (bodies) {
            for (Body body : bodies) {
                bodyPosition = body.getPosition();

                if (body.getUserData() instanceof ListItem) {
                    currentItem = (ListItem) body.getUserData();

                    // Body positions are centres; this turns the centre into the icon's lower-left
                    // pixel.
                    updateIconPosition(bodyPosition.x, bodyPosition.y, iconSize, iconSize);
                    // Rotates about the icon centre, converting the body angle from radians to
                    // degrees with 3.14 for pi.
                    spriteBatch.draw(currentItem.textureRegion, iconPosition.x, iconPosition.y, iconPixelSize / 2,
                            iconPixelSize / 2, iconPixelSize, iconPixelSize, 1f, 1f, body.getAngle() * 180f / 3.14f);
                }
            }
        }

        spriteBatch.end();
    }

    /**
     * World is disposed last because destroyBodies still needs it to destroy bodies.
     */
    @Override
    public void dispose() {
        // 销毁SpriteBatch
        spriteBatch.dispose();
        // 销毁Body物体
        destroyBodies();
        // 销毁纹理资源
        disposeWallpaper();
        // 销毁world对象
        if (world != null) {
            world.dispose();
        }
    }

    /**
     * Destroys each icon body and disposes its texture; when world is null the list is only
     * cleared.
     */
    public void destroyBodies() {
        synchronized (bodies) {
            if (world != null) {
                for (Body body : bodies) {
                    // User data is read before destroyBody because the body cannot be used
                    // afterwards.
                    Object item = body.getUserData();
                    world.destroyBody(body);
                    if (item instanceof ListItem) {
                        ListItem obj = (ListItem) item;
                        if (obj.textureRegion != null) {
                            Texture tex = obj.textureRegion.getTexture();
                            if (tex != null) {
                                tex.dispose();
                            }
                        }
                    }
                }
            }
            bodies.clear();
        }
    }

    @Override
    public void previewStateChange(boolean isPreview) {
        previewing = isPreview;
    }

    @Override
    public void iconDropped(int xPixels, int yPixels) { }

    @Override
    public void offsetChange(float xOffset, float yOffset, float xOffsetStep,
            float yOffsetStep, int xPixelOffset, int yPixelOffset) { }

    /**
     * Maps pixel velocity to world velocity and clamps it, e.g. 2750 px/s at 480 dpi with maxSpeed
     * 307.2 gives 2750 × 307.2 / 5500 = 153.6; 5500 px/s or more hits the limit.
     */
    public void onFling(final float velocityX, final float velocityY) {
        float maxV = IxvoNiaDrawer.maxSpeed;
        if (touchedFixture != null) {
            float vx = velocityX * maxV / velocityScale;
            vx = (vx > maxV) ? maxV : (vx < -maxV) ? -maxV : vx;

            float vy = velocityY * maxV / velocityScale;
            vy = (vy > maxV) ? maxV : (vy < -maxV) ? -maxV : vy;
            // 设置被拖动Body的线速度（屏幕y轴向下，世界y轴向上）
            touchedFixture.getBody().setLinearVelocity(vx, -vy);
        }
    }

    /**
     * Teleports the selected body to the finger on each pan event, keeping its angle and current
     * velocity.
     */
    public void onPan(final float x, final float y) {
        if (touchedFixture != null) {
            touchPoint.x = x;
            touchPoint.y = y;
            touchPoint.z = 0f;
            // 使用场景的相机把屏幕点直接转换成世界真实坐标
            camera.unproject(touchPoint);
            // 把Body移动到触摸点，保持原来的角度
            Body body = touchedFixture.getBody();
            body.setTransform(touchPoint.x, touchPoint.y, body.getAngle());
        }
    }

    /**
     * firstTouch true selects the body under the point; false (a tap) launches it only if the same
     * fixture was selected on touch down.
     */
    public void onTouchAt(final boolean firstTouch, final float x, final float y) {
        if (!previewing && touchEnabled) {
            final Vector3 v = new Vector3();
            v.x = x;
            v.y = y;
            v.z = 0f;
            //使用场景的相机把屏幕点直接转换成世界真实坐标
            camera.unproject(v);
            // 查询触摸点周围小范围内的夹具
            world.QueryAABB(new QueryCallback() {
                @Override
                public boolean reportFixture(Fixture fixture) {
                    if (fixture.testPoint(v.x, v.y)) { //测试此夹具是否包含该世界坐标点
                        Object item = fixture.getBody().getUserData();
                        if (item instanceof ListItem) {
                            ListItem li = (ListItem) item;
                            if (firstTouch) {
                                touchedFixture = fixture;
                            } else if (touchedFixture == fixture) {
                                launchItem(li);
                            }
                        }
                        // The first fixture containing the point ends the query, even a wall,
                        // whose user data is not a ListItem.
                        return false;
                    }
                    // Returning true keeps the query going to the next overlapping fixture.
                    return true;
                }
            }, v.x - 0.1f, v.y - 0.1f, v.x + 0.1f, v.y + 0.1f);
        }
    }

    /**
     * Coalesces requests: while a load task is still queued, further calls post nothing.
     */
    public void postLoadApps() {
        boolean post = false;
        if (pendingLoadApps == null) {
            pendingLoadApps = new LoadAppsTask(this);
            post = true;
        }
        if (post) {
            Gdx.app.postRunnable(pendingLoadApps);
        }
    }

    /**
     * Same coalescing as postLoadApps, for the image list.
     */
    public void postLoadWidgets() {
        boolean post = false;
        if (pendingLoadWidgets == null) {
            pendingLoadWidgets = new LoadWidgetsTask();
            post = true;
        }
        if (post) {
            Gdx.app.postRunnable(pendingLoadWidgets);
        }
    }

    /**
     * Same coalescing, for icon resizing.
     */
    public void postUpdateIconSize() {
        boolean post = false;
        if (pendingUpdateIconSize == null) {
            pendingUpdateIconSize = new UpdateIconSizeTask();
            post = true;
        }
        if (post) {
            Gdx.app.postRunnable(pendingUpdateIconSize);
        }
    }

    /**
     * Same coalescing, for reloading the background.
     */
    public void postReloadWallpaper() {
        boolean post = false;
        if (pendingReloadWallpaper == null) {
            pendingReloadWallpaper = new ReloadWallpaperTask();
            post = true;
        }
        if (post) {
            Gdx.app.postRunnable(pendingReloadWallpaper);
        }
    }

    /**
     * Recomputes icon size and reshapes the polygon fixtures of existing bodies in place; bodies
     * made later get the new size from createBody.
     */
    public void updateIconSize() {
        iconPixelSize = FunnyHelper.getIconSize(context);
        iconSize = iconPixelSize / unitScale;

        synchronized (bodies) { // 更新现有所有物体的尺寸
            for (Body body : bodies) {
                Array<Fixture> fixtureList = body.getFixtureList();
                if (fixtureList != null) {
                    for (Fixture fx : fixtureList) {
                        Shape shape = fx.getShape();
                        if (shape instanceof PolygonShape) {
                            ((PolygonShape) shape).setAsBox(iconSize / 2, iconSize / 2);
                        }
                    }
                }
            }
        }

    }

    /**
     * Disposes the GL texture and clears the field, so it is safe to call when no wallpaper is
     * loaded.
     */
    private void disposeWallpaper() {
        if (wallpaperRegion != null) {
            Texture tex = wallpaperRegion.getTexture();
            if (tex != null) {
                tex.dispose();
            }
        }
        wallpaperRegion = null;
    }

    @SuppressWarnings("deprecation")
    public void reloadWallpaper() {
        disposeWallpaper();
        Bitmap bitmap = null;
        Drawable draw = null;
        // 首先从文件中加载背景图像
        String path = FunnyHelper.getBackgroundPath(context);
        if (FileUtils.fileExists(path)) { // 文件存在
            bitmap = ImageLoader.loadSized(path, 720, 1280);
        }
        if (bitmap != null) {
            wallpaperRegion = createTexture(bitmap);
            // The pixels now live in the GL texture, so the bitmap can be freed.
            bitmap.recycle();
        }
        // 在没有背景图像文件的情况下，我们使用系统壁纸管理器的图像
        if (wallpaperRegion == null) {
            try {
                WallpaperManager manager = WallpaperManager.getInstance(context);
                draw = manager.getDrawable(); // 获取系统当前的壁纸
            } catch (Throwable e) {
                e.printStackTrace();
            }

            // Only BitmapDrawable is converted; any other drawable falls through to the bundled
            // asset.
            if (draw instanceof BitmapDrawable) {
                bitmap = RollingUtils.drawableToBitmap(draw, Gdx.graphics.getWidth(),
                        Gdx.graphics.getHeight());
                if (bitmap != null) {
                    wallpaperRegion = createTexture(bitmap);
                    bitmap.recycle();
                }
            }
            // 在没有背景图像和系统背景图像的情况下
            if (wallpaperRegion == null) {
                wallpaperRegion = new TextureRegion(new Texture(
                        Gdx.files.internal("wallpaper.jpg")));
            }
        }
        if (wallpaperRegion != null) {
            // 以缩放的方式绘制图像，需要确定纹理区域
            int textureWidth = wallpaperRegion.getRegionWidth();
            int textureHeight = wallpaperRegion.getRegionHeight();
            int x = 0, y = 0, w = textureWidth, h = textureHeight;
            // Centred crop: for a 1080 × 1920 screen (0.5625) and 1440 × 1280 texture (1.125), w =
            // 1280 × 0.5625 = 720 and x = 360; a 720 × 1600 texture gives h = 1280 and y = 160.
            float screenScale = screenWidth * 1.0f / screenHeight;
            float textureScale = textureWidth * 1.0f / textureHeight;
            if (screenScale >= textureScale) {
                h = (int) (textureWidth / screenScale);
                y = (textureHeight - h) / 2;
            } else {
                w = (int) (textureHeight * screenScale);
                x = (textureWidth - w) / 2;
            }
            wallpaperRegion.setRegion(x, y, w, h);
        }

    }

    /**
     * Each item is removed before it is checked, so items without a usable bitmap are dropped, not
     * retried.
     */
    private void processPendingItems() {
        Bitmap bitmap = null;
        TextureRegion region = null;
        int count = 0, size = RollingUtils.getPhotoIconSize(context);
        Iterator<ListItem> iterator = pendingItems.iterator();
        while (iterator.hasNext()) {
            bitmap = null;
            ListItem item = iterator.next();
            iterator.remove();
            // Type 1 uses the app's own icon bitmap and nulls the field so it is recycled only
            // here; other types load the image file at thumbnail size.
            if (item.itemType == 1) {
                if (item.app != null) {
                    bitmap = item.app.icon;
                    item.app.icon = null;
                }
            } else {
                if (item.wallpaper != null) {
                    bitmap = ImageLoader.loadSized(item.wallpaper.path, size, size);
                }
            }
            if (bitmap == null)
                continue;

            region = createTexture(bitmap);
            // Recycled whether or not the upload succeeded.
            bitmap.recycle();
            if (region == null)
                continue;

            item.textureRegion = region;
            // Create a body in the world based on our item description
            Body body = createBody(item);
            synchronized (bodies) {
                bodies.add(body);
            }
            // Only created bodies count; skipped items do not use up the two-per-frame limit.
            if (++count >= 2)
                break;
        }
    }

    /**
     * The callback replaces the whole scene: existing bodies are destroyed and the queue refilled
     * on the render thread.
     */
    private void loadItems() {
        FunnyHelper.loadItemList(context, new ItemsLoadedListener());
    }

    class ItemsLoadedListener implements FunnyHelper.ItemListCallback {

        @Override
        public void onItemsLoaded(final ArrayList<ListItem> items) {
            // Posted so the world, textures and lists are touched only on the GL thread before a
            // later frame.
            Gdx.app.postRunnable(new Runnable() {

                @Override
                public void run() {
                    destroyBodies();
                    synchronized (pendingItems) {
                        pendingItems.clear();
                        pendingItems.addAll(items);
                    }
                }
            });
        }
    }

    /**
     * Clears its pending field before loading, so a request made during the load schedules a new
     * task.
     */
    class LoadAppsTask implements Runnable {
        final IxvoNiaDrawer owner;

        LoadAppsTask(IxvoNiaDrawer owner) {
            this.owner = owner;
        }

        @Override
        public void run() {
            owner.pendingLoadApps = null;
            owner.loadApps();
        }
    }

    class LoadWidgetsTask implements Runnable {
        LoadWidgetsTask() {
        }

        @Override
        public void run() {
            pendingLoadWidgets = null;
            loadWidgets();
        }
    }

    class UpdateIconSizeTask implements Runnable {
        UpdateIconSizeTask() {
        }

        @Override
        public void run() {
            pendingUpdateIconSize = null;
            updateIconSize();
        }
    }

    class ReloadWallpaperTask implements Runnable {
        ReloadWallpaperTask() {
        }

        @Override
        public void run() {
            pendingReloadWallpaper = null;
            reloadWallpaper();
        }
    }

    /**
     * Replaces all type 1 items: their bodies and queued entries are removed, then one new item
     * per app is queued.
     */
    public void loadApps() {
        FunnyHelper.loadAppList(context, new FunnyHelper.AppListCallback() {

            @Override
            public void onAppsLoaded(final ArrayList<AppShortcut> apps) {
                Gdx.app.postRunnable(new Runnable() {

                    @Override
                    public void run() {
                        removeItemsOfType(1);

                        ListItem item = null;
                        synchronized (pendingItems) {
                            for (AppShortcut app : apps) {
                                item = new ListItem();
                                item.itemType = 1;
                                item.app = app;
                                pendingItems.add(item);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Loads images as type 2 items, replacing the existing ones the same way loadApps does for
     * type 1.
     */
    public void loadWidgets() {
        FunnyHelper.loadWallpapers(context, new WidgetsLoadedListener());
    }

    class WidgetsLoadedListener implements FunnyHelper.WallpaperListCallback {

        @Override
        public void onWallpapersLoaded(final ArrayList<WallpaperItem> wallpapers) {
            Gdx.app.postRunnable(new Runnable() {

                @Override
                public void run() {
                    removeItemsOfType(2);

                    ListItem item = null;
                    synchronized (pendingItems) {
                        for (WallpaperItem item2 : wallpapers) {
                            item = new ListItem();
                            item.itemType = 2;
                            item.wallpaper = item2;
                            pendingItems.add(item);
                        }
                    }
                }
            });
        }
    }

    /**
     * Destroys bodies of the given type and disposes their textures; walls have no ListItem data
     * and are untouched.
     */
    public void removeItemsOfType(int type) {
        synchronized (bodies) {
            Iterator<Body> iterator = bodies.iterator();
            while (iterator.hasNext()) {
                Body body = iterator.next();
                Object object = body.getUserData();
                if (object instanceof ListItem) {
                    ListItem obj = (ListItem) object;
                    if (obj.itemType == type) {
                        // Removing through the iterator keeps the loop valid while the list
                        // shrinks.
                        iterator.remove();
                        if (world != null) {
                            world.destroyBody(body);
                        }
                        if (obj.textureRegion != null) {
                            Texture tex = obj.textureRegion.getTexture();
                            if (tex != null) {
                                tex.dispose();
                            }
                        }
                    }
                }
            }
        }
        // Items of the type still queued are dropped too, so a reload does not add them twice.
        synchronized (pendingItems) {
            Iterator<ListItem> pending = pendingItems.iterator();
            while (pending.hasNext()) {
                if (pending.next().itemType == type) {
                    pending.remove();
                }
            }
        }
    }

    /**
     * Allocates an empty RGBA8888 texture of the bitmap's size, then GLUtils writes the bitmap
     * into its level 0; must run on the GL thread, and returns null on a null or recycled bitmap
     * or any error.
     */
    private TextureRegion createTexture(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled())
            return null;
        try {
            // 创建一个空纹理，再把位图直接上传到这个纹理中
            Texture texture = new Texture(bitmap.getWidth(), bitmap.getHeight(), Pixmap.Format.RGBA8888);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture.getTextureObjectHandle());
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
            return new TextureRegion(texture);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 在世界中的随机位置创建一个代表该条目的正方形动态刚体
     *
     * @param item item
     * @return Body
     */
    private Body createBody(ListItem item) {
        // Random spot inside the viewport centred at the origin, e.g. width 43.2 and random 0.75
        // give x = 10.8.
        double x = camera.viewportWidth * (Math.random() - 0.5);
        double y = camera.viewportHeight * (Math.random() - 0.5);

        BodyDef bodyDef = new BodyDef();
        bodyDef.type = BodyDef.BodyType.DynamicBody; // 创建一个动态类型的Body
        bodyDef.position.set(new Vector2((float) x, (float) y));
        Body body = world.createBody(bodyDef); // 在world中创建这个Body
        body.setUserData(item);

        // setAsBox takes half-extents, so iconSize / 2 gives a square whose edge matches the drawn
        // icon.
        PolygonShape polygonShape = new PolygonShape(); // 新建多边形
        // 设定多边形为正方形包裹我们要表示的物体
        polygonShape.setAsBox(iconSize / 2, iconSize / 2);

        FixtureDef fixtureDef = new FixtureDef();
        fixtureDef.shape = polygonShape;
        fixtureDef.density = IxvoNiaDrawer.bodyDensity; //密度
        fixtureDef.friction = 0.3f; //摩擦力
        fixtureDef.restitution = 0.5f; //反弹力
        body.createFixture(fixtureDef); // 把之前定义好的fixtureDef赋予给body

        // Box2D copies the shape into the fixture, so the shape can be disposed here.
        polygonShape.dispose(); //制造出来的多边形没有用了就释放掉它
        return body;
    }

    /**
     * Half-width viewportWidth makes the wall twice the screen width; half-thickness 1 / unitScale
     * is one pixel.
     */
    private void createTopWall() {
        BodyDef bodyDef = new BodyDef();
        bodyDef.type = BodyDef.BodyType.StaticBody;
        bodyDef.position.set(new Vector2(0, (camera.viewportHeight / 2)));
        Body body = world.createBody(bodyDef);

        PolygonShape shape = new PolygonShape();
        shape.setAsBox(camera.viewportWidth, 1 / unitScale);
        body.createFixture(shape, 0.5f);
        shape.dispose();
    }

    private void createBottomWall() {
        BodyDef bodyDef = new BodyDef();
        bodyDef.type = BodyDef.BodyType.StaticBody;

        // Same shape as the top wall, centred on the bottom edge.
        bodyDef.position.set(new Vector2(0, (-camera.viewportHeight / 2)));
        Body body = world.createBody(bodyDef);

        PolygonShape shape = new PolygonShape();
        shape.setAsBox(camera.viewportWidth, 1 / unitScale);
        body.createFixture(shape, 0.5f);
        shape.dispose();
    }

    private void createLeftWall() {
        BodyDef bodyDef = new BodyDef();
        bodyDef.type = BodyDef.BodyType.StaticBody;

        // Vertical wall centred on the left edge, twice the screen height.
        bodyDef.position.set(new Vector2(-camera.viewportWidth / 2, 0));
        Body body = world.createBody(bodyDef);

        PolygonShape shape = new PolygonShape();
        shape.setAsBox(1 / unitScale, camera.viewportHeight);
        body.createFixture(shape, 0.5f);
        shape.dispose();
    }

    private void createRightWall() {
        BodyDef bodyDef = new BodyDef();
        bodyDef.type = BodyDef.BodyType.StaticBody;

        // Mirror of the left wall on the right edge.
        bodyDef.position.set(new Vector2(camera.viewportWidth / 2, 0));
        Body body = world.createBody(bodyDef);

        PolygonShape shape = new PolygonShape();
        shape.setAsBox(1 / unitScale, camera.viewportHeight);
        body.createFixture(shape, 0.5f);
        shape.dispose();
    }

    // 启动程序
    public void launchItem(ListItem obj) {
        if (obj.itemType == 1) {
            final AppShortcut app = obj.app;
            if (app != null) {
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setClassName(app.packageName, app.activityName);
                try {
                    context.startActivity(intent);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        } else {
            final WallpaperItem wallpaper = obj.wallpaper;
            if (wallpaper != null) {
                RollingUtils.launchPhotoShow(context, wallpaper.sourcePath);
            }
        }
    }

    /**
     * Converts a body centre in world units to the icon's lower-left pixel, e.g. (0, 0) with a
     * 4-unit icon at scale 25 on 1080 × 1920 gives (490, 910).
     */
    private void updateIconPosition(float x, float y, float width, float height){
        iconPosition.x = x * unitScale + (screenWidth - width * unitScale) / 2;
        iconPosition.y = y * unitScale + (screenHeight - height * unitScale) / 2;
    }

    /**
     * Maps tilt to gravity and feeds the watchdog's timestamp.
     */
    class TiltSensorListener implements SensorEventListener {

        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event == null || event.values == null || event.values.length < 2)
                return;

            float x = event.values[0];
            float y = event.values[1];

            // Scales acceleration by -12, e.g. an upright phone reading about 9.8 on y gives
            // gravity.y near -117.6.
            gravity.x = -12f * x;
            gravity.y = -12f * y;

            lastSensorTime = SystemClock.elapsedRealtime(); //记录下sensor获取数据时间
            sensorRetryCount = 0;
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    }

    class GestureHandler extends GestureDetector.GestureAdapter {

        @Override
        public boolean touchDown(float x, float y, int pointer, int button) {
            // Clears the old selection first, so a press on empty space leaves nothing to drag or
            // fling.
            touchedFixture = null;
            onTouchAt(true, x, y);
            return true;
        }

        @Override
        public boolean tap(float x, float y, int count, int button) {
            // A tap follows a touchDown, so it launches only when it lands on the fixture chosen
            // there.
            onTouchAt(false, x, y);
            return true;
        }

        @Override
        public boolean pan(float x, float y, float deltaX, float deltaY) {
            onPan(x, y);
            return true;
        }

        @Override
        public boolean panStop(float x, float y, int pointer, int button) {
            // Consumed without changes; the body keeps the velocity it had from dragging or
            // flinging.
            return true;
        }

        @Override
        public boolean fling(float velocityX, float velocityY, int button) {
            onFling(velocityX, velocityY);
            return true;
        }
    }
}
