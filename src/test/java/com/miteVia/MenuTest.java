/*
 * Tests the launcher. When storage is denied, the menu asks for it. Once it is granted, the
 * bundled themes are copied, the folders are made and the tiles are built. Each tile is then
 * checked for the link or screen it opens.
 */
package com.miteVia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class MenuTest extends AppTestBase {

    @Test
    public void startAsksStorageThenCopiesBundledThemesAndShowsTiles() throws Exception {
        // Denying first makes the menu ask for storage during setup, so the request can be
        // checked.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(menu).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Hands the menu a granted result, as if the user had accepted the request.
        menu.onRequestPermissionsResult(menu.storagePermissionRequestCode,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        // The copy runs off the main thread, so the test polls until a known file appears.
        waitFor(() -> new File(AppPaths.aniThemeDir(), "theme1/icon_theme1.png").exists());

        assertTrue(new File(AppPaths.borderThemeDir(), "bother1.png").exists());
        assertTrue(new File(AppPaths.aniThemeDir(), "theme1/d1.png").exists());
        assertTrue(new File(AppPaths.inputImageDir()).isDirectory());
        assertNotNull(FfmpegLoader.ffmpeg);
        // Six tiles in the main container and two in the bottom bar.
        assertEquals(6, menu.buttonContainer.getChildCount());
        assertEquals(2, menu.bottomLayout.getChildCount());
        screenshot(menu.getWindow().getDecorView(), "menu");
    }

    @Test
    public void tilesOpenLinksAndScreens() throws Exception {
        MenuActivity menu = startMenu();
        // This tile is driven by performClick; the others get a down-then-up tap.
        menu.bottomLayout.getChildAt(0).performClick();
        assertView(menu, "https://play.google.com/store/apps/details?id=com.miteVia");
        tap(menu.bottomLayout.getChildAt(1));
        // The policy link is built from AppConstants.serverUrl, which setup points at the local
        // test server or at an unused port.
        assertView(menu, AppConstants.serverUrl + "/policy/policy.html");
        tap(menu.buttonContainer.getChildAt(4));
        assertView(menu, "https://play.google.com/store/apps/details?id=com.miteVia");
        tap(menu.buttonContainer.getChildAt(5));
        assertView(menu, "https://play.google.com/store/apps/details?id=com.example.otherapp");

        // The entries follow the first four tiles in order. null marks tile 2, which asks the
        // system for an image instead of opening a screen of the app.
        Class<?>[] screens = {GalleryActivity.class, ListStyleFrameActivity.class, null, MyPhotoActivity.class};
        for (int i = 0; i < screens.length; i++) {
            tap(menu.buttonContainer.getChildAt(i));
            Intent started = shadowOf(menu).getNextStartedActivity();
            if (screens[i] == null) {
                assertEquals(Intent.ACTION_GET_CONTENT, started.getAction());
                assertEquals("image/*", started.getType());
            } else {
                assertEquals(screens[i].getName(), started.getComponent().getClassName());
            }
        }
    }

    /**
     * Takes the next started Intent off the queue, so consecutive calls check the tiles' Intents
     * in the order they were sent.
     */
    private static void assertView(MenuActivity menu, String url) {
        Intent i = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals(url, i.getDataString());
    }
}
