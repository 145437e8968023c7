/*
 * Robolectric tests drive the photo editor from start to finish. They pick and crop a photo that
 * is red on the left and blue on the right, apply an effect, add stickers from a local folder and
 * from a served folder, save, and check pixels of the saved JPEG. Other tests cover the photo
 * viewer's Share and Home actions, the my-photos list, the exit dialog, a photo that cannot be
 * loaded, and a save that fails. The helpers write test images to disk, reach views by their child
 * index, read private fields by reflection, and compare colours with a tolerance.
 */
package com.miteVia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.miteVia.collagephoto.SaveActivity;
import com.miteVia.sticker.StickerView;
import com.miteVia.views.IoUtilities;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;

/** The photo editor, its stickers, the photo viewer, my photos, the exit dialog. */
public class PhotoEditorTest extends AppTestBase {
    /**
     * GREEN and MAGENTA fill the generated sticker images. BOKEH is the colour the first test
     * expects the bokeh overlay to blend over the photo.
     */
    static final int GREEN = Color.rgb(0, 255, 0), MAGENTA = Color.rgb(255, 0, 255), BOKEH = Color.rgb(49, 195, 126);

    @Test
    public void effectAdjustedBokehAndSaveOpensViewer() throws Exception {
        // Goes through the menu, the picker and the cropper, so the editor holds a real cropped
        // photo.
        EditNewPhotoActivity editor = openEditor();
        // Applying an effect shows a progress dialog. The wait below lasts until that dialog is
        // gone and the filter is set.
        editor.effectList.getChildAt(4).performClick(); // CONTRAST
        waitFor(() -> ProgressHelper.dialog == null);
        // The contrast preset is 80 % of the filter's top value: 0.8 × 2.0 = 1.6.
        assertEquals(1.6f, contrast(editor), 1e-4f); // its preset, 80 %
        // Progress maps linearly onto 0..2.0, as progress / 255 × 2.0. So 255 gives 2.0, and 51
        // gives 51 / 255 × 2.0 = 0.4.
        editor.intensitySeekBar.setProgress(255); // the intensity bar's end is the filter's end (2.0), not 2.55 times it
        assertEquals(2.0f, contrast(editor), 1e-4f);
        editor.intensitySeekBar.setProgress(51);
        assertEquals(0.4f, contrast(editor), 1e-4f);

        ((ViewGroup) editor.effectList.getChildAt(30)).getChildAt(0).performClick(); // bokeh 1
        assertNotNull(editor.effectOverlay.getDrawable());
        Bitmap saved = save(editor);
        screenshotOf(saved, "photo_editor_saved");
        // the photo (red | blue) under the bokeh overlay at 0.3
        assertColor(blend(BOKEH, Color.RED, 0.3f), saved.getPixel(saved.getWidth() / 4, saved.getHeight() / 2));
        assertColor(blend(BOKEH, Color.BLUE, 0.3f), saved.getPixel(saved.getWidth() * 3 / 4, saved.getHeight() / 2));
    }

    @Test
    public void stickersFromLocalAndServerGroupsEditedAndSaved() throws Exception {
        // Builds a served tree under the cache folder. The main table lists one group, "animals".
        // The sub table lists three stickers: two in animals and one in flowers, which must not be
        // shown for animals.
        File srv = new File(RuntimeEnvironment.getApplication().getCacheDir(), "srv");
        File lists = new File(srv, "public_html/android_ads");
        new File(lists, "STICKER_LIBRARY").mkdirs();
        Files.write(new File(lists, "table_main_sticker.json").toPath(),
                "[{\"id\":\"1\",\"icon\":\"animals.png\",\"style\":\"animals\",\"name\":\"Animals\"}]".getBytes());
        Files.write(new File(lists, "table_sub_sticker.json").toPath(), ("[{\"id\":\"1\",\"icon\":\"gone.png\",\"style\":\"animals\"},"
                + "{\"id\":\"2\",\"icon\":\"star.png\",\"style\":\"animals\"},{\"id\":\"3\",\"icon\":\"rose.png\",\"style\":\"flowers\"}]").getBytes());
        // Only the group icon and star.png are written, so gone.png is listed but has no file to
        // download.
        png(GREEN, new File(lists, "STICKER_LIBRARY/animals.png"));
        png(GREEN, new File(lists, "STICKER_LIBRARY/star.png"));
        startServer(srv);
        // Written before the editor opens, so the local group is listed first and the server group
        // second.
        localHearts();

        EditNewPhotoActivity editor = openEditor();
        ((ViewGroup) editor.rootLayout.getChildAt(3)).getChildAt(1).performClick(); // sticker tab (bottom row)
        assertEquals(View.VISIBLE, editor.stickerPanel.getVisibility());
        waitFor(() -> editor.stickerList.getChildCount() == 2); // the local group, then the server's
        // The server group's entry shows the name taken from the main table.
        assertEquals("Animals", ((TextView) ((ViewGroup) editor.stickerList.getChildAt(1)).getChildAt(1)).getText().toString());

        // local sticker: added at once, then deleted with its handle
        groupIcon(editor, 0).performClick();
        waitFor(() -> editor.themeLoading.getVisibility() == View.INVISIBLE);
        // The local folder holds three files, but only heart.png is listed as a sticker.
        assertEquals(1, editor.themeContainer.getChildCount());
        ((ViewGroup) editor.themeContainer.getChildAt(0)).getChildAt(1).performClick();
        idle();
        StickerView heart = (StickerView) editor.stickerLayer.getChildAt(0);
        // Half of the sticker square's side is a quarter of the view's shorter side. Its corners
        // are the centre ± half, and the top-left corner holds the delete handle.
        float half = Math.min(heart.getWidth(), heart.getHeight()) / 4f;
        touch(heart, heart.getWidth() / 2f - half, heart.getHeight() / 2f - half); // top-left corner: delete
        assertEquals(0, editor.stickerLayer.getChildCount());

        // server group: its stickers listed (other groups' not), one missing on the server, one downloaded then added
        editor.themePanel.getChildAt(1).performClick(); // return to the groups
        // The server group's icon arrives only after a download, so the click waits for it.
        waitFor(() -> groupIcon(editor, 1).getDrawable() != null);
        groupIcon(editor, 1).performClick();
        // Two entries, gone and star: rose belongs to flowers and is filtered out.
        waitFor(() -> editor.themeContainer.getChildCount() == 2);
        // Opening a server group stores its icon as icon_style.png in the group's folder.
        assertTrue(new File(AppPaths.stickerFilePath("animals"), "icon_style.png").exists());
        ViewGroup gone = (ViewGroup) editor.themeContainer.getChildAt(0);
        gone.getChildAt(1).performClick();
        waitFor(() -> "Can't download".equals(ShadowToast.getTextOfLatestToast()));
        // A failed download leaves no empty or partial file behind.
        assertFalse(new File(AppPaths.stickerFilePath("animals"), "gone.png").exists());
        ViewGroup star = (ViewGroup) editor.themeContainer.getChildAt(1);
        star.getChildAt(1).performClick();
        // The first click on a server sticker only downloads it. Child 2 is hidden once the file
        // is written, and nothing is added yet.
        waitFor(() -> star.getChildAt(2).getVisibility() == View.INVISIBLE);
        assertTrue(new File(AppPaths.stickerFilePath("animals"), "star.png").length() > 0);
        assertEquals(0, editor.stickerLayer.getChildCount());
        // With the file now present, a second click adds the sticker to the layer.
        star.getChildAt(1).performClick();
        StickerView sticker = (StickerView) editor.stickerLayer.getChildAt(0);

        ViewGroup controls = editor.stickerControls;
        assertEquals(View.VISIBLE, controls.getVisibility());
        // The controls start right at the alpha panel's bottom edge, so they never cover the alpha
        // bar.
        assertEquals(editor.alphaPanel.getBottom(), controls.getTop()); // under the alpha bar, which stays reachable
        // Ten steps move the sticker 10 × 3 = 30 px right and scale it by 1.02^10 ≈ 1.219.
        for (int i = 0; i < 10; i++) {
            tap(controls.getChildAt(3)); // right, 3 px
            controls.getChildAt(6).performClick(); // zoom in, 2 %
        }
        // Fifteen steps of 1 degree turn the sticker 15 degrees.
        for (int i = 0; i < 15; i++) {
            controls.getChildAt(5).performClick(); // rotate right, 1 degree
        }
        // Progress 80 gives an alpha of 0.8.
        editor.alphaSeekBar.setProgress(80);
        assertEquals(0.8f, sticker.getAlpha(), 1e-4f);
        screenshot(editor.getWindow().getDecorView(), "photo_editor_sticker_controls");
        // Save is refused while a sticker is being edited, so editing ends first.
        editor.photoContainer.performClick(); // leave sticker editing, so Save is allowed
        Bitmap saved = save(editor);
        screenshotOf(saved, "photo_editor_sticker");

        // The sticker's centre, shifted 30 px right by the moves.
        int cx = saved.getWidth() / 2 + 30, cy = saved.getHeight() / 2;
        // For example, with a 200 px shorter side: 200 / 4 × 1.219 ≈ 61.
        float size = Math.min(saved.getWidth(), saved.getHeight()) / 4f * (float) Math.pow(1.02, 10); // half side
        // For example, blend(GREEN, BLUE, 0.8) = rgb(0, 204, 51): 255 × 0.8 = 204 for green and
        // 255 × 0.2 ≈ 51 for blue.
        assertColor(blend(GREEN, Color.BLUE, 0.8f), saved.getPixel(cx, cy)); // moved right onto the blue half, faded
        // 0.93 half sides along the x axis is still inside the square turned 15 degrees. Its edge
        // along that axis lies at 1 / cos 15° ≈ 1.035 half sides.
        assertColor(blend(GREEN, Color.BLUE, 0.8f), saved.getPixel(cx + (int) (size * 0.93f), cy)); // zoomed
        // The point (0.85, −0.85) is 1.202 half sides from the centre. Turned 15 degrees, it sits
        // at 30 degrees to the square's axes, and 1.202 × cos 30° ≈ 1.04 puts it beyond an edge.
        int d = (int) (size * 0.85f); // a corner of the unrotated square, outside the rotated one
        assertColor(Color.BLUE, saved.getPixel(cx + d, cy - d));
        // With a 61 px half side, this point is 30 − 73 = 43 px left of the middle, so it is on
        // red and inside the square the deleted heart covered.
        assertColor(Color.RED, saved.getPixel(cx - (int) (size * 1.2f), cy)); // no heart left at the centre
    }

    @Test
    public void viewerShowsImageSharesItAndGoesHome() throws Exception {
        // png() writes a JPEG here, because the name does not end in ".png".
        File jpeg = new File(AppPaths.photocollageDir(), "1edit_photo.jpg");
        png(GREEN, jpeg);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), SaveActivity.class).putExtra("linksave", jpeg.getPath());
        SaveActivity viewer = Robolectric.buildActivity(SaveActivity.class, open).setup().get();
        ViewGroup root = viewer.findViewById(R.id.layout_root);
        // The image loads after setup, so the check waits for its drawable.
        ImageView image = (ImageView) root.getChildAt(2);
        waitFor(() -> image.getDrawable() != null);
        screenshot(root, "photo_viewer");

        ViewGroup bar = (ViewGroup) root.getChildAt(1);
        // Share starts a chooser that wraps an ACTION_SEND intent. That intent carries the file
        // Uri of the shown image.
        bar.getChildAt(0).performClick(); // Share
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertEquals(Uri.fromFile(jpeg), send.getParcelableExtra(Intent.EXTRA_STREAM));

        bar.getChildAt(1).performClick(); // Home
        Intent home = shadowOf(viewer).getNextStartedActivity();
        assertEquals(MenuActivity.class.getName(), home.getComponent().getClassName());
        // The flags are compared for equality, so no flag other than these two is set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags());
    }

    @Test
    public void myPhotosListsSavedWorksAndOpensThem() throws Exception {
        File jpeg = new File(AppPaths.photocollageDir(), "1edit_photo.jpg");
        png(GREEN, jpeg);
        File video = new File(AppPaths.photocollageDir(), "2video.mp4");
        // A 16-byte file stands in for the video. The .txt file must stay out of the list, which
        // leaves two items.
        Files.write(video.toPath(), new byte[16]);
        Files.write(new File(AppPaths.photocollageDir(), "notes.txt").toPath(), new byte[1]);
        MenuActivity menu = startMenu();
        // Child 3 of the menu's button container is "my photo".
        tap(menu.buttonContainer.getChildAt(3)); // "my photo"
        MyPhotoActivity mine = next(menu);
        idle();
        assertEquals(2, mine.photoGrid.getChildCount());
        // Each item's own id decides which result is expected, so the grid's order does not
        // matter.
        for (int i = 0; i < 2; i++) {
            ((ViewGroup) ((ViewGroup) mine.photoGrid.getChildAt(i)).getChildAt(0)).getChildAt(0).performClick();
            Intent opened = shadowOf(mine).getNextStartedActivity();
            if (mine.photoItems.get(i).id.equals(jpeg.getPath())) {
                assertEquals(SaveActivity.class.getName(), opened.getComponent().getClassName());
                assertEquals(jpeg.getPath(), opened.getStringExtra("linksave"));
            } else {
                // A video opens a different SaveActivity from the one a photo opens, and it passes
                // the path under another extra key.
                assertEquals(com.miteVia.SaveActivity.class.getName(), opened.getComponent().getClassName());
                assertEquals(video.getPath(), opened.getStringExtra("KEY_LINK_VIDEO"));
            }
        }
    }

    @Test
    public void backAsksExitWithoutSaveCancelStaysOkLeaves() throws Exception {
        // Opens the editor directly with the "link" extra, skipping the picker and the cropper.
        EditNewPhotoActivity editor = editorOn(photo());
        ((ViewGroup) editor.rootLayout.getChildAt(1)).getChildAt(1).performClick(); // the top bar's back arrow
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewGroup root = dialog.findViewById(R.id.layout_root_dialog);
        assertEquals("Exit without save?", ((TextView) root.getChildAt(1)).getText().toString());
        // In the dialog, child 2 is cancel and child 3 is OK.
        tap(root.getChildAt(2)); // cancel
        assertFalse(dialog.isShowing());
        assertFalse(editor.isFinishing());

        // The system back key shows the same dialog as the back arrow.
        editor.onBackPressed();
        tap(((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.layout_root_dialog)).getChildAt(3)); // OK
        assertTrue(editor.isFinishing());
    }

    @Test
    public void photoNotLoadedTabsAndBannerDoNothing() throws Exception {
        // The file does not exist. The editor reports it, and the tab clicks and the ad callback
        // that follow must neither fail nor close it.
        EditNewPhotoActivity editor = editorOn(new File(AppPaths.photocollageDir(), "gone.jpg"));
        assertEquals("Can't pick this photo", ShadowToast.getTextOfLatestToast());
        ViewGroup tabs = (ViewGroup) editor.rootLayout.getChildAt(3);
        tabs.getChildAt(0).performClick(); // effect
        tabs.getChildAt(1).performClick(); // sticker
        // The listener is read from the ad view by reflection and called directly, as if the
        // banner had loaded.
        ReflectionHelpers.<AdListener>getField(editor.adView, "listener").onAdLoaded(); // the banner comes first
        assertFalse(editor.isFinishing());
    }

    @Test
    public void saveKeepsTheEditedSourceAndReportsAFailedWrite() throws Exception {
        // The source has the same name pattern, in the same folder, as saved works. Saving must
        // write a new file and leave this one byte for byte the same.
        File source = new File(AppPaths.photocollageDir(), "1edit_photo.jpg"); // an earlier work, edited again
        png(GREEN, source);
        byte[] before = Files.readAllBytes(source.toPath());
        EditNewPhotoActivity editor = editorOn(source);
        // Waits until the editor has set up its panels, as openEditor does.
        waitFor(() -> editor.stickerPanel != null);
        View save = ((ViewGroup) editor.rootLayout.getChildAt(1)).getChildAt(0);
        save.performClick();
        waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null);
        assertTrue(new File(shadowOf(editor).getNextStartedActivity().getStringExtra("linksave")).length() > 0);
        assertTrue("the source is kept", source.exists());
        assertArrayEquals(before, Files.readAllBytes(source.toPath()));

        IoUtilities.deleteRecursively(new File(AppPaths.photocollageDir()));
        // With a plain file holding the folder's name, any write into the folder fails.
        Files.write(new File(AppPaths.photocollageDir()).toPath(), new byte[1]); // a file holds the folder's name
        save.performClick();
        // Waits until the progress dialog is closed, which shows the save has finished.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertNull("no viewer for a photo not written", shadowOf(editor).getNextStartedActivity());
        assertEquals("Can't save this photo", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aStickerLeftByATabIsSavedWithoutItsHandles() throws Exception {
        localHearts();
        EditNewPhotoActivity editor = openEditor();
        ViewGroup tabs = (ViewGroup) editor.rootLayout.getChildAt(3);
        tabs.getChildAt(1).performClick();
        waitFor(() -> editor.stickerList.getChildCount() == 1);
        groupIcon(editor, 0).performClick();
        waitFor(() -> editor.themeContainer.getChildCount() == 1);
        ((ViewGroup) editor.themeContainer.getChildAt(0)).getChildAt(1).performClick(); // added, being edited
        idle();
        tabs.getChildAt(0).performClick(); // the effect tab hides the alpha bar: Save is allowed
        Bitmap saved = save(editor);
        screenshotOf(saved, "photo_editor_sticker_after_tab");
        // This is the same corner that the other test touched to delete: the centre ± a quarter of
        // the shorter side.
        int half = Math.min(saved.getWidth(), saved.getHeight()) / 4;
        int corner = saved.getPixel(saved.getWidth() / 2 - half, saved.getHeight() / 2 - half); // the delete handle's white cross
        // The white cross would have high green, while the magenta sticker has none. So green
        // below 100 shows the handle was not drawn, and the message gives the colour in hex.
        assertTrue(String.format("#%06X", corner & 0xFFFFFF), Color.green(corner) < 100);
    }

    /** A local sticker group "Hearts" with one magenta sticker. */
    private static void localHearts() throws Exception {
        // The folder holds the group icon, one sticker, and data.txt with the group's name.
        File local = new File(AppPaths.stickerFilePath("hearts"));
        png(MAGENTA, new File(local, "icon_style.png"));
        png(MAGENTA, new File(local, "heart.png"));
        Files.write(new File(local, "data.txt").toPath(), "Hearts".getBytes());
    }

    static EditNewPhotoActivity editorOn(File photo) {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), EditNewPhotoActivity.class).putExtra("link", photo.getPath());
        return Robolectric.buildActivity(EditNewPhotoActivity.class, open).setup().get();
    }

    /** Menu "editor" tile -> the picker's answer (content Uri of a JPEG: red left half, blue right half) -> CROP -> editor. */
    private EditNewPhotoActivity openEditor() throws Exception {
        MenuActivity menu = startMenu();
        // Child 2 of the menu's button container is the editor tile.
        tap(menu.buttonContainer.getChildAt(2));
        ShadowActivity.IntentForResult pick = shadowOf(menu).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The picker's content Uri is served from photo()'s JPEG.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(picked, new FileInputStream(photo()));
        shadowOf(menu).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));

        ShadowActivity.IntentForResult crop = shadowOf(menu).getNextStartedActivityForResult();
        // After a pick, the menu starts the cropper with the crop request code.
        assertEquals(CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, crop.requestCode);
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        screenshot(cropper.getWindow().getDecorView(), "crop");
        Button cropButton = (Button) ((ViewGroup) ((ViewGroup) cropper.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        assertEquals("CROP", cropButton.getText().toString());
        cropButton.performClick();
        assertTrue(cropper.isFinishing());
        // The cropper's result is handed back to the menu, which then starts the editor.
        shadowOf(menu).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

        EditNewPhotoActivity editor = next(menu);
        // Clears the picker's and the cropper's intents. Otherwise save()'s wait would see one of
        // them instead of the viewer.
        shadowOf(menu).clearNextStartedActivities(); // the picker's and the cropper's: save() waits for the viewer
        waitFor(() -> editor.stickerPanel != null);
        idle();
        screenshot(editor.getWindow().getDecorView(), "photo_editor");
        // The tab row's bottom edge equals the root's height, so the row sits at the bottom.
        assertEquals(editor.rootLayout.getHeight(), editor.rootLayout.getChildAt(3).getBottom()); // the tab row at the bottom
        return editor;
    }

    private static File photo() throws Exception {
        // A 300×200 image: red over all of it, then blue from x = 150 to 300. The halves meet at
        // the middle.
        Bitmap b = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(Color.RED);
        Paint p = new Paint();
        p.setColor(Color.BLUE);
        c.drawRect(150, 0, 300, 200, p);
        File f = new File(Environment.getExternalStorageDirectory(), "DCIM/photo.jpg");
        f.getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(f)) {
            // Quality 100 keeps the JPEG colours close to pure red and blue.
            b.compress(Bitmap.CompressFormat.JPEG, 100, os);
        }
        return f;
    }

    /** A 60x60 picture of one colour (PNG or JPEG after its name). */
    private static void png(int color, File f) throws Exception {
        Bitmap b = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        f.getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(f)) {
            // The format follows the extension: PNG only for ".png", otherwise JPEG.
            b.compress(f.getName().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, os);
        }
    }

    /** Save (top bar, right) -> the viewer is started with the saved JPEG, which is returned decoded. */
    private Bitmap save(EditNewPhotoActivity editor) throws Exception {
        ((ViewGroup) editor.rootLayout.getChildAt(1)).getChildAt(0).performClick();
        // The viewer starts only after the photo is written, so this waits for it.
        waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null);
        Intent viewer = shadowOf(editor).getNextStartedActivity();
        assertEquals(SaveActivity.class.getName(), viewer.getComponent().getClassName());
        File saved = new File(viewer.getStringExtra("linksave"));
        assertEquals(AppPaths.photocollageDir(), saved.getParent());
        assertTrue(saved.getName().endsWith("edit_photo.jpg"));
        // The photo folder must hold exactly one file: the saved JPEG.
        assertEquals(1, new File(AppPaths.photocollageDir()).list().length); // the first write is gone
        return BitmapFactory.decodeFile(saved.getPath());
    }

    private static float contrast(EditNewPhotoActivity editor) {
        // The cast holds only after the contrast effect has been chosen; any other filter type
        // would fail here.
        GPUImageContrastFilter filter = ReflectionHelpers.getField(editor, "currentFilter");
        return ReflectionHelpers.getField(filter, "mContrast");
    }

    private static ImageView groupIcon(EditNewPhotoActivity editor, int i) {
        // Each group entry has a container at child 0, and the icon is that container's first
        // child.
        return (ImageView) ((ViewGroup) ((ViewGroup) editor.stickerList.getChildAt(i)).getChildAt(0)).getChildAt(0);
    }

    private static void touch(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, count as a tap.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Runs the work the tap posted, so callers see its result at once.
        idle();
    }

    /**
     * Mixes each channel linearly, with alpha as the weight of top, and truncates to an integer.
     */
    private static int blend(int top, int bottom, float alpha) {
        return Color.rgb((int) (Color.red(top) * alpha + Color.red(bottom) * (1 - alpha)),
                (int) (Color.green(top) * alpha + Color.green(bottom) * (1 - alpha)),
                (int) (Color.blue(top) * alpha + Color.blue(bottom) * (1 - alpha)));
    }

    private static void assertColor(int expected, int actual) {
        String msg = String.format("expected #%06X, got #%06X", expected & 0xFFFFFF, actual & 0xFFFFFF);
        // Each channel may differ by up to 31, which allows for JPEG loss and scaling. The message
        // shows only the RGB part.
        assertTrue(msg, Math.abs(Color.red(expected) - Color.red(actual)) < 32
                && Math.abs(Color.green(expected) - Color.green(actual)) < 32
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 32);
    }

    private static void screenshotOf(Bitmap b, String name) throws Exception {
        // The path is relative to the working directory.
        File out = new File("target/screens/" + name + ".png");
        out.getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(out)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
    }
}
