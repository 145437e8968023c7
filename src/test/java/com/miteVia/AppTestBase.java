package com.miteVia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import server.LocalServer;

/** Host set-up shared by the app tests: storage granted, app folders on Robolectric's external storage. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestBase {
    private LocalServer server;

    @Before
    public void grantStorageAndPointRoot() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // The app root sits on Robolectric's external storage, inside the sandbox.
        AppPaths.rootDir = Environment.getExternalStorageDirectory().getPath() + "/" + AppConstants.packageName;
        // the server replacement the README's start command runs, else a local port where nothing listens
        AppConstants.serverUrl = System.getProperty("miteVia.serverUrl", "http://127.0.0.1:9");
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /** Serves {@code dataDir} on a free local port and points the app at it. */
    protected void startServer(File dataDir) throws Exception {
        // Port 0 picks a free port; serverUrl then replaces the value set in @Before.
        server = LocalServer.start(dataDir, 0);
        AppConstants.serverUrl = "http://127.0.0.1:" + server.port;
    }

    /** The launcher as a user starts it; returns once the bundled assets are copied. */
    protected MenuActivity startMenu() {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        // Checks for a non-empty file, not just existence, because the file can exist before its
        // contents are written.
        waitFor(() -> new File(AppPaths.aniThemeDir(), "theme1/icon_theme1.png").length() > 0);
        return menu;
    }

    /** Launches the Activity that {@code from} last started, with the Intent it sent. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no Activity started", intent != null);
        // The class is taken from the Intent; a wrong T fails with ClassCastException at the
        // caller.
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** A finger tap: down then up, as the onTouch tiles expect. */
    protected static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        // (1,1) lies inside any laid-out view; up comes 50 ms after down.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper with short sleeps until the condition holds (background tasks, ffmpeg, Glide). */
    protected static void waitFor(BooleanSupplier condition) {
        // Gives up after 60 s. Each round runs 20 ms of looper time, then sleeps 20 ms of real
        // time so background threads can progress.
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Draws the view into a PNG (NATIVE graphics: real pixels). */
    protected static File screenshot(View root, String name) throws Exception {
        // root must be laid out; a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screens/" + name + ".png");
        out.getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        return out;
    }
}
