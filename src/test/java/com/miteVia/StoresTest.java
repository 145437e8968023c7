/*
 * Robolectric tests of the download stores. Each test writes JSON tables and asset files into a
 * temporary folder handed to startServer, opens a store screen, taps an item, and checks which
 * files land in the app's folders and how lists, dialogs and toasts react. table() wraps
 * comma-joined JSON objects into an array file named after the table, and file() writes any bytes
 * under the served folder. png() and zip() build the assets, and frame() builds one border row.
 * serve() runs before each test, so each test starts on an empty served folder.
 */
package com.miteVia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.miteVia.ladyload.AllProductsActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The stores against the local server replacement, each driven as a user does. */
public class StoresTest extends AppTestBase {
    /**
     * JUnit deletes the folder after each test, so served files never carry over between tests.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private File srv;

    @Before
    public void serve() throws Exception {
        // The server root is the "srv" folder, and tables sit two levels below it. That is why the
        // recorded URLs contain public_html/android_ads.
        srv = new File(tmp.newFolder("srv"), "public_html/android_ads");
        startServer(srv.getParentFile().getParentFile());
    }

    @Test
    public void borderStoreListsNewFramesAndDownloadsOne() throws Exception {
        startMenu();
        // Two frame rows; the store is expected to offer only bother7.
        table("table_theme_birthday_park_editor", frame("bother7.png", "") + "," + frame("bother1.png", ""));
        file("BIRTHDAY_PARK/icon_bother7.png", png(Color.RED));
        file("BIRTHDAY_PARK/bother7.png", png(Color.BLUE));
        EditVideoActivity editor = VideoEditorTest.editor(2);
        ((ViewGroup) editor.themeRow.getChildAt(editor.themeRow.getChildCount() - 1)).getChildAt(0).performClick(); // [store]
        ThemeActivity store = next(editor);
        // bother1 is bundled in border_theme already: only bother7 is offered
        waitFor(() -> store.gridView.getVisibility() == View.VISIBLE && store.gridView.getChildCount() == 1);
        // The cell's image view sits three levels down in the grid child.
        ImageView cell = (ImageView) ((ViewGroup) ((ViewGroup) store.gridView.getChildAt(0)).getChildAt(0)).getChildAt(0);
        waitFor(() -> cell.getDrawable() != null);
        screenshot(store.getWindow().getDecorView(), "store_border");

        cell.performClick();
        // The download dialog's button text changes to "OK Completed" once the files are written.
        waitFor(() -> "OK Completed".contentEquals(DownloadDialog.cancelText.getText()));
        assertTrue(new File(AppPaths.borderThemeFilePath("bother7.png")).length() > 0);
        assertTrue(new File(AppPaths.borderThemeFilePath("icon_bother7.png")).length() > 0);
        // frame()'s size_w, size_h, pad_x and pad_y values are stored colon-joined in a _tst file
        // next to the icon.
        assertEquals("0.8:0.6:0.1:0.2", read(AppPaths.borderThemeFilePath("icon_bother7_tst")));
        ((View) DownloadDialog.cancelText.getParent()).performClick();
        // Dismissing the dialog removes the downloaded frame from the store list.
        assertEquals(0, ThemeActivity.adapter.getCount());
        store.onBackPressed();
        // Back reports RESULT_OK, which lets the editor reload its theme row.
        assertEquals(Activity.RESULT_OK, shadowOf(store).getResultCode());
        // back in the editor the frame is in the theme row: none, bother1, bother7, store
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivityForResult().intent, Activity.RESULT_OK, shadowOf(store).getResultIntent());
        // The row grows to four: none, bother1, bother7 and the store button.
        assertEquals(4, editor.themeRow.getChildCount());
        assertNotNull(VideoEditorTest.themeItem(editor, "bother7.png"));
    }

    @Test
    public void animatedStoreDownloadsAndUnzipsATheme() throws Exception {
        startMenu();
        // Two themes are served; only theme12 is expected to be offered.
        table("table_theme_heart_creative", "{\"id\":\"1\",\"icon\":\"icon_theme12.png\",\"link\":\"theme12\"},"
                + "{\"id\":\"2\",\"icon\":\"icon_theme1.png\",\"link\":\"theme1\"}");
        file("HEART_CREATIVE/theme12/icon_theme12.png", png(Color.GREEN));
        // The ".ip" file is a zip holding the theme folder.
        file("HEART_CREATIVE/theme12/theme12.ip", zip("theme12/d1.png", "theme12/icon_theme12.png"));
        EditVideoActivity editor = VideoEditorTest.editor(2);
        editor.animationRow.getChildAt(editor.animationRow.getChildCount() - 1).performClick(); // [store]
        ThemeAniActivity store = next(editor);
        waitFor(() -> store.gridView.getChildCount() == 1);
        ((ViewGroup) ((ViewGroup) store.gridView.getChildAt(0)).getChildAt(0)).getChildAt(0).performClick();
        // A finished download removes the theme from the store's list.
        waitFor(() -> ThemeAniActivity.adapter.getCount() == 0);
        assertTrue(new File(AppPaths.aniThemeFilePath("theme12/d1.png")).length() > 0);
        assertTrue(new File(AppPaths.aniThemeFilePath("theme12/icon_theme12.png")).exists());
        // The archive is deleted after unzipping.
        assertFalse(new File(AppPaths.aniThemeFilePath("theme12.ip")).exists());
        // the editor's animation row then lists it: none, theme1, theme12, store
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        assertEquals(4, editor.animationRow.getChildCount());
    }

    @Test
    public void stickerStoreDownloadsAGroupAndDropsItsRow() throws Exception {
        startMenu();
        // One sticker group whose zip is named by "link" and unpacked into a folder named by
        // "style".
        table("table_group_sticker", "{\"id\":\"1\",\"icon\":\"g_love.png\",\"style\":\"love\",\"name\":\"Love\",\"link\":\"love.zip\"}");
        file("GROUP_STICKER/g_love.png", png(Color.MAGENTA));
        file("GROUP_STICKER/love.zip", zip("icon_style.png", "s1.png"));
        ThemeLibrarySticker store = Robolectric.buildActivity(ThemeLibrarySticker.class).setup().get();
        ListView list = find(store.getWindow().getDecorView(), ListView.class);
        waitFor(() -> list.getChildCount() == 1);
        // The row's second child shows the group's name.
        assertEquals("Love", ((TextView) ((ViewGroup) list.getChildAt(0)).getChildAt(1)).getText().toString());
        screenshot(store.getWindow().getDecorView(), "store_sticker");

        list.performItemClick(list.getChildAt(0), 0, 0);
        waitFor(() -> store.items.isEmpty());
        // The group name is written to data.txt in the group's folder.
        assertEquals("Love", read(AppPaths.stickerDir() + "/love/data.txt"));
        assertTrue(new File(AppPaths.stickerDir() + "/love/icon_style.png").length() > 0);
        assertTrue(new File(AppPaths.stickerDir() + "/love/s1.png").exists());
        // The zip is removed after unpacking, and the list empties.
        assertFalse(new File(AppPaths.stickerDir() + "/love.zip").exists());
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void drawTileListsCachedAndServerStylesAndAStyleShowsItsFrames() throws Exception {
        MenuActivity menu = startMenu();
        // A cached style: the icon and a _ts record holding label, URL and file name separated by
        // "::".
        Files.write(new File(AppPaths.styleIconDir(), "cached_icon.jpg").toPath(), png(Color.YELLOW));
        Files.write(new File(AppPaths.styleIconDir(), "cached_icon._ts").toPath(),
                ("cached::" + AppConstants.serverUrl + "/x.php::cached_icon.jpg").getBytes());
        // A server style whose "link" names the frame table to load for it.
        table("table_style_frame_editor", "{\"id\":\"flower\",\"icon\":\"flower.jpg\",\"link\":\"get_all_theme_music_editor_pip_2.php\"}");
        file("STYLE_FRAME_EDITOR/flower.jpg", png(Color.CYAN));
        // Two frames with different styles; only the one tagged "flower" should show for that
        // style.
        table("table_theme_music_editor_pip_2", frame("bother8.png", ",\"style\":\"flower\"") + "," + frame("bother9.png", ",\"style\":\"leaf\""));
        file("BIRTHDAY_PARK/icon_bother8.png", png(Color.RED));
        file("BIRTHDAY_PARK/bother8.png", png(Color.BLUE));

        tap(menu.buttonContainer.getChildAt(1));
        ListStyleFrameActivity styles = next(menu);
        // Three cells, with the cached style at index 1.
        waitFor(() -> styles.frameGrid.getChildCount() == 3);
        assertEquals("cached", styles.frameItems.get(1).label);
        assertEquals("flower::" + AppConstants.serverUrl + "/public_html/android_ads/get_all_theme_music_editor_pip_2.php::flower_icon.jpg",
                read(AppPaths.styleIconDir() + "/flower_icon._ts"));
        assertTrue(new File(AppPaths.styleIconDir(), "flower_icon.jpg").length() > 0);
        screenshot(styles.getWindow().getDecorView(), "store_styles");

        // The third cell opens the frames of its style, filtered down to bother8.
        styles.frameGrid.getChildAt(2).performClick();
        ThemeActivity frames = next(styles);
        waitFor(() -> frames.gridView.getChildCount() == 1);
        assertEquals("bother8.png", frames.items.get(0).id);
        ((ViewGroup) ((ViewGroup) frames.gridView.getChildAt(0)).getChildAt(0)).getChildAt(0).performClick();
        waitFor(() -> "OK Completed".contentEquals(DownloadDialog.cancelText.getText()));
        assertTrue(new File(AppPaths.borderThemeFilePath("bother8.png")).length() > 0);
    }

    @Test
    public void menuBackListsAllProducts() throws Exception {
        MenuActivity menu = startMenu();
        // Three frames, of which only the two not already bundled are listed, with bother8 second.
        table("table_theme_birthday_park_editor", frame("bother7.png", "") + "," + frame("bother8.png", "") + "," + frame("bother1.png", ""));
        menu.onBackPressed();
        AllProductsActivity all = next(menu);
        waitFor(() -> all.gridView.getChildCount() == 2);
        assertEquals("bother8.png", all.items.get(1).id);
    }

    @Test
    public void serverErrorShowsLoadErrorAndStopsTheSpinner() throws Exception {
        startMenu();
        ThemeLibrarySticker store = Robolectric.buildActivity(ThemeLibrarySticker.class).setup().get();
        waitFor(() -> ShadowToast.showedToast("Load Error"));
        View spinner = find(store.getWindow().getDecorView(), com.github.ybq.android.spinkit.SpinKitView.class);
        assertEquals(View.INVISIBLE, spinner.getVisibility());
        assertTrue(store.items.isEmpty());
        // On failure the store stays open with an empty list.
        assertFalse(store.isFinishing());
    }

    @Test
    public void downloadsCancelledInTheirDialogAreNotReportedComplete() throws Exception {
        startMenu();
        // a server sticker in the photo editor's sticker tab
        table("table_main_sticker", "{\"id\":\"1\",\"icon\":\"animals.png\",\"style\":\"animals\",\"name\":\"Animals\"}");
        table("table_sub_sticker", "{\"id\":\"2\",\"icon\":\"star.png\",\"style\":\"animals\"}");
        file("STICKER_LIBRARY/animals.png", png(Color.GREEN));
        file("STICKER_LIBRARY/star.png", png(Color.GREEN));
        File photo = tmp.newFile("photo.png");
        Files.write(photo.toPath(), png(Color.RED));
        EditNewPhotoActivity photoEditor = PhotoEditorTest.editorOn(photo);
        waitFor(() -> photoEditor.stickerPanel != null);
        ((ViewGroup) photoEditor.rootLayout.getChildAt(3)).getChildAt(1).performClick(); // sticker tab
        waitFor(() -> photoEditor.stickerList.getChildCount() == 1);
        ImageView group = (ImageView) ((ViewGroup) ((ViewGroup) photoEditor.stickerList.getChildAt(0)).getChildAt(0)).getChildAt(0);
        waitFor(() -> group.getDrawable() != null);
        group.performClick();
        waitFor(() -> photoEditor.themeContainer.getChildCount() == 1);
        ViewGroup star = (ViewGroup) photoEditor.themeContainer.getChildAt(0);
        // Cancels the star's download before any data arrives.
        cancelBeforeAnyData(star.getChildAt(1));
        assertEquals(View.VISIBLE, star.getChildAt(2).getVisibility()); // its download mark stays
        assertFalse(new File(AppPaths.stickerFilePath("animals"), "star.png").exists());

        // a server effect in the video editor's effect row (built as the effect list builds it)
        table("table_effect_video", "{\"id\":\"1\",\"icon\":\"icon_fx1.png\",\"link\":\"fx1.mp4\",\"lenght\":1}");
        file("Effect_Video/fx1.mp4", png(Color.BLUE));
        EditVideoActivity videoEditor = VideoEditorTest.editor(2);
        LinearLayout row = new LinearLayout(videoEditor);
        // The effect list is built into a standalone row, so its cells can be tapped directly.
        new LoadEffectVideoTask(videoEditor, row, true).execute();
        waitFor(() -> row.getChildCount() == 1);
        // Cancels the effect's download in the same way; its mark stays, no file is written, and
        // no completion toast appears.
        cancelBeforeAnyData(((ViewGroup) row.getChildAt(0)).getChildAt(0));
        assertEquals(View.VISIBLE, ((ViewGroup) row.getChildAt(0)).getChildAt(1).getVisibility());
        assertFalse(new File(AppPaths.effectVideoFilePath("fx1.mp4")).exists());
        assertFalse(ShadowToast.showedToast("Download complete"));
    }

    /** Taps a download and backs out of its progress dialog before any data came; then the download goes on. */
    private static void cancelBeforeAnyData(View download) {
        // While the executor is overridden, the tap's download task is only queued, so no bytes
        // move. Restoring null lets later tasks run normally. Running the held tasks after the
        // cancel checks that a cancelled download neither writes its file nor reports completion.
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        download.performClick();
        ShadowPausedAsyncTask.overrideExecutor(null);
        ShadowDialog.getLatestDialog().onBackPressed();
        idle();
        assertTrue(ShadowToast.showedToast("Download Canceled"));
        held.forEach(Runnable::run);
        idle();
    }

    private static String frame(String link, String extra) {
        // One border row with id 1, icon "icon_" plus the link, and fixed sizes and paddings.
        // extra is inserted before the closing brace, so it must be empty or start with a comma.
        return "{\"id\":\"1\",\"icon\":\"icon_" + link + "\",\"link\":\"" + link
                + "\",\"size_w\":\"0.8\",\"size_h\":\"0.6\",\"pad_x\":\"0.1\",\"pad_y\":\"0.2\"" + extra + "}";
    }

    private void table(String name, String rows) throws Exception {
        // The table file is "<name>.json", holding the rows as one JSON array.
        file(name + ".json", ("[" + rows + "]").getBytes());
    }

    private void file(String path, byte[] bytes) throws Exception {
        File f = new File(srv, path);
        // Creates any missing folders under the served root.
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), bytes);
    }

    private static byte[] png(int color) {
        // A solid 16x16 PNG of the given colour.
        Bitmap b = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static byte[] zip(String... names) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(out)) {
            for (String name : names) {
                z.putNextEntry(new ZipEntry(name));
                // Every entry gets the same blue PNG bytes, including the icon entries.
                z.write(png(Color.BLUE));
            }
        }
        return out.toByteArray();
    }

    private static String read(String path) throws Exception {
        // Decodes with the platform default charset.
        return new String(Files.readAllBytes(new File(path).toPath()));
    }

    private static <T extends View> T find(View v, Class<T> type) {
        // Depth-first search from v itself; returns the first match in child order, or null if
        // none is found.
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
