/*
 * Robolectric tests that drive the photo-to-slideshow flow as a user does: JPEGs are written to
 * storage, picked in the gallery, reordered in the grid, turned into an MP4, and single photos are
 * edited and saved. Most tests write two-colour JPEGs with jpeg(), open the reorder grid with
 * openGrid() over numbered "basic" files in the image temp folder, and check each result by
 * sampling one pixel and classifying it with dominant(). The produced video is measured and split
 * into frames with ffprobe and ffmpeg through VideoEditorTest.run. Screenshots of the main screens
 * are written along the way.
 */
package com.miteVia;

import static com.miteVia.VideoEditorTest.run;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.miteVia.collagephoto.CollageUtils;
import com.miteVia.views.BitmapUtils;
import com.miteVia.views.IoUtilities;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.quabetra.DynamicGridView;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Pick photos, reorder them and make the slideshow, edit one photo. */
public class SlideshowTest extends AppTestBase {
    /**
     * Pure primaries, so dominant() can map a pixel that JPEG or video compression shifted
     * slightly back to exactly one of these constants.
     */
    static final int RED = Color.RED, GREEN = Color.GREEN, BLUE = Color.BLUE;

    @Test
    public void pickPhotosInTheGalleryOpensTheReorderGrid() throws Exception {
        // Both halves of each JPEG get the same colour, so the centre sample taken by colour() is
        // unambiguous.
        File album = new File(Environment.getExternalStorageDirectory(), "DCIM/Colors");
        for (char name = 'a'; name <= 'k'; name++) {     // a red, b-j green, k blue
            int c = name == 'a' ? RED : name == 'k' ? BLUE : GREEN;
            jpeg(new File(album, name + ".jpg"), c, c);
        }
        MenuActivity menu = startMenu();
        // The first menu button opens the gallery.
        tap(menu.buttonContainer.getChildAt(0));
        GalleryActivity gallery = next(menu);
        // Albums are listed asynchronously, so the test waits for the seeded album before checking
        // that the app's own folder is left out.
        waitFor(() -> names(gallery.albums).contains("Colors"));
        assertFalse("app folders with .nomedia are no albums", names(gallery.albums).contains("image_temp"));

        gallery.gridView.performItemClick(null, names(gallery.albums).indexOf("Colors"), 0);
        // The album's eleven photos, a to k, fill the grid.
        assertEquals(11, gallery.gridView.getAdapter().getCount());
        // The twelve clicks make eleven picks and then one unpick of position 1. That leaves ten
        // picks in the order 10 (blue), 2 to 9 (eight greens), 0 (red).
        for (int i : new int[]{10, 1, 2, 3, 4, 5, 6, 7, 8, 9, 0, 1}) {    // blue, the greens, red, then unpicks b
            gallery.gridView.performItemClick(null, i, i);
        }
        // Runs the posted UI work so the screenshot shows the picked marks.
        idle();
        screenshot(gallery.getWindow().getDecorView(), "gallery-picked");
        ((ViewGroup) gallery.rootLayout.getChildAt(0)).getChildAt(1).performClick();
        // Confirming is not immediate, so the test waits until an activity start is recorded.
        waitFor(() -> shadowOf(gallery).peekNextStartedActivity() != null);

        // Each remaining pick is copied into the image temp folder under a name containing
        // "basic". Ten files mean the unpicked photo was not copied.
        File[] written = new File(AppPaths.imageTempDir()).listFiles((d, n) -> n.contains("basic") && n.endsWith(".jpg"));
        assertEquals(10, written.length);
        GridChangeActivity grid = next(gallery);
        List<Integer> colours = new ArrayList<>();
        // Grid items are file paths; each one is decoded and classified by its centre pixel.
        for (Object path : grid.imageAdapter.getItems()) colours.add(colour(new File((String) path)));
        assertEquals("the grid keeps the pick order", Arrays.asList(BLUE, GREEN, GREEN, GREEN, GREEN, GREEN,
                GREEN, GREEN, GREEN, RED), colours);
    }

    @Test
    public void dragReordersAndNextMakesThe640Slideshow() throws Exception {
        startMenu();
        // Writes 1000_1basic to 1000_3basic as red, green and blue, then opens the grid on them.
        GridChangeActivity grid = openGrid(RED, GREEN, BLUE);
        DynamicGridView gridView = grid.gridView;
        List<Object> before = new ArrayList<>(grid.imageAdapter.getItems());
        // Expected colours after the drag: the former second and third photos move up and the
        // first goes last. They are read from the files now so that later checks can compare by
        // colour.
        int[] dragged = {colour(new File((String) before.get(1))), colour(new File((String) before.get(2))),
                colour(new File((String) before.get(0)))};

        // long-press the first cell, then drag it over the second to the third (top row)
        long t = SystemClock.uptimeMillis();
        // Cell centres in the grid's own coordinates, taken from the laid-out bounds.
        float[] c0 = centre(gridView, 0), c2 = centre(gridView, 2);
        gridView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, c0[0], c0[1], 0));
        // The down event is held past the long-press timeout, plus 200 ms of margin, by advancing
        // the paused main looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
        assertTrue("long-press starts edit mode", gridView.isEditMode());
        // Twenty moves step x evenly from cell 0's centre to cell 2's at a fixed y. Step 10, for
        // example, is exactly halfway. Idling after each move lets the grid handle it before the
        // next one.
        for (int i = 1; i <= 20; i++) {
            float x = c0[0] + (c2[0] - c0[0]) * i / 20;
            gridView.dispatchTouchEvent(MotionEvent.obtain(t, t + 600 + i * 20, MotionEvent.ACTION_MOVE, x, c0[1], 0));
            idle();
        }
        // Lifting over cell 2 ends the drag there.
        gridView.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, c2[0], c2[1], 0));
        idle();
        // The dragged item is now last, and the other two each moved up one place.
        assertArrayEquals(new Object[]{before.get(1), before.get(2), before.get(0)}, grid.imageAdapter.getItems().toArray());
        screenshot(grid.getWindow().getDecorView(), "grid-dragged");
        // In edit mode a tap must start nothing.
        gridView.performItemClick(gridView.getChildAt(0), 0, 0);
        assertNull("taps are ignored in edit mode", shadowOf(grid).getNextStartedActivity());
        grid.onBackPressed();
        assertFalse("back leaves edit mode", gridView.isEditMode());
        // Once back has left edit mode, the same tap opens the photo now shown in cell 0, which
        // was item 1 before the drag.
        gridView.performItemClick(gridView.getChildAt(0), 0, 0);
        assertEquals("a tap opens the photo shown there", before.get(1),
                shadowOf(grid).getNextStartedActivity().getStringExtra("link"));

        // Starts building the slideshow from the current order.
        nextButton(grid).performClick();
        waitFor(() -> shadowOf(grid).peekNextStartedActivity() != null);
        Intent editor = shadowOf(grid).getNextStartedActivity();
        assertEquals(EditVideoActivity.class.getName(), editor.getComponent().getClassName());
        // One second per photo. Three photos at 1.0 s give the 3.0 s checked below.
        assertEquals(1.0f, editor.getFloatExtra("KEY_DURATION", 0), 0);
        String mp4 = editor.getStringExtra("KEY_LINK_VIDEO");
        assertTrue(new File(mp4).length() > 0);
        // ffprobe prints the first video stream's width and height as headerless CSV. "640,640"
        // means a square output even though the inputs are 400x300.
        assertEquals("640,640", run("ffprobe", "-v", "error", "-select_streams", "v:0",
                "-show_entries", "stream=width,height", "-of", "csv=p=0", mp4).trim());
        assertEquals("three photos of 1 s", 3.0, VideoEditorTest.seconds(mp4), 0.01);

        // Extracting at one frame per second gives frame1 to frame3, one frame per photo.
        File frames = new File("target/screens/slideshow");
        IoUtilities.deleteRecursively(frames);
        frames.mkdirs();
        run("ffmpeg", "-v", "error", "-i", mp4, "-vf", "fps=1", frames + "/frame%d.png");
        // The numbered copies 1.jpg to 3.jpg in input_image, and the video frames, must both
        // follow the dragged order.
        for (int i = 0; i < 3; i++) {
            assertEquals("input_image/" + (i + 1) + ".jpg", dragged[i], colour(new File(AppPaths.inputImageDir(), (i + 1) + ".jpg")));
            assertEquals("video frame " + (i + 1), dragged[i], colour(new File(frames, "frame" + (i + 1) + ".png")));
        }
    }

    @Test
    public void onePhotoOnlyAsksForMore() throws Exception {
        startMenu();
        // Only one photo is in the grid.
        GridChangeActivity grid = openGrid(RED);
        nextButton(grid).performClick();
        idle();
        // The toast text is checked exactly, and no activity may start.
        assertEquals("Select more 1 pictures", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(grid).getNextStartedActivity());
    }

    @Test
    public void unreadablePhotosStopWithAMessageAndFreeTheScreen() throws Exception {
        startMenu();
        File photo = new File(AppPaths.imageTempDir(), "1000_1basic.jpg");     // a picked photo, then two edited ones
        for (File f : new File[]{photo, new File(photo.getParent(), "1000_2.jpg"), new File(photo.getParent(), "1000_3.jpg")}) {
            f.createNewFile();      // empty: unreadable
        }
        // With no colours given, openGrid writes nothing and the grid lists the empty files
        // already present.
        GridChangeActivity grid = openGrid();
        nextButton(grid).performClick();
        // Copying the empty picked photo fails, which ends the step with this toast.
        waitFor(() -> "Can't pick phot".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse("the copy failed: its progress dialog is gone", grid.progressDialog.isShowing());

        photo.delete();         // only the edited ones: none is copied, so ffmpeg finds no image
        GridChangeActivity edited = openGrid();
        nextButton(edited).performClick();
        // The test waits for either outcome, so an editor that was started wrongly fails the next
        // assert instead of hanging the wait.
        waitFor(() -> shadowOf(edited).peekNextStartedActivity() != null || ShadowToast.showedToast("Video can't create"));
        assertNull("no editor on a video that was not made", shadowOf(edited).getNextStartedActivity());
        // On this path the grid's progress dialog field is left null.
        assertNull(edited.progressDialog);
    }

    @Test
    public void editOnePhotoSavesItAndTheGridShowsIt() throws Exception {
        startMenu();
        // Two photos, each red on the left and blue on the right.
        jpeg(new File(AppPaths.imageTempDir(), "1000_1basic.jpg"), RED, BLUE);
        jpeg(new File(AppPaths.imageTempDir(), "1000_2basic.jpg"), RED, BLUE);
        GridChangeActivity grid = openGrid();
        grid.imageAdapter.reorderItems(0, 1);       // as a drag does: the rebuild must keep this order
        // After the reorder, index 0 holds the file that was second.
        String old = (String) grid.imageAdapter.getItem(0), other = (String) grid.imageAdapter.getItem(1);
        grid.gridView.performItemClick(grid.gridView.getChildAt(0), 0, 0);
        // Peeking keeps the request intent, which is needed to deliver the result back later.
        // next(grid) then takes the started editor.
        Intent editRequest = shadowOf(grid).peekNextStartedActivityForResult().intent;
        EditImageActivity editor = next(grid);
        assertEquals(old, editor.imagePath);

        // half serves as both x and y, because the canvas is sampled at its middle and the saved
        // image is checked to be w wide.
        int w = editor.canvasLayout.getWidth(), half = w / 2;
        ViewGroup transform = editor.transformPanel;
        transform.getChildAt(5).performClick();     // fill the square
        transform.getChildAt(1).performClick();     // rotate right, then left again
        transform.getChildAt(0).performClick();
        transform.getChildAt(2).performClick();     // flip: the blue half goes left
        waitFor(() -> editor.photoView.getHeight() > 0);                        // laid out and
        screenshot(editor.getWindow().getDecorView(), "edit-image-before");  // drawn before the finger comes
        long t = SystemClock.uptimeMillis();        // a finger drags the photo 40 px to the right
        // Down at the centre, then five moves 20 ms apart that each add 10 px to x.
        editor.imageLayout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, half, half, 0));
        for (int i = 1; i <= 5; i++) {
            editor.imageLayout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, half + i * 10, half, 0));
        }
        editor.imageLayout.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, half + 50, half, 0));
        ((ViewGroup) EditImageActivity.backgroundListLayout.getChildAt(0)).getChildAt(0).performClick(); // blur
        ((ViewGroup) EditImageActivity.backgroundListLayout.getChildAt(1)).getChildAt(0).performClick(); // bk1
        ((ViewGroup) EditImageActivity.bokehListLayout.getChildAt(1)).getChildAt(0).performClick();       // bokeh 1
        // Picks the first colour in the list as the background.
        editor.colorListLayout.getChildAt(0).performClick();                                             // black
        waitFor(() -> true);
        screenshot(editor.getWindow().getDecorView(), "edit-image");
        tap(editor.saveButton);
        // Saving finishes the editor once the file is written.
        waitFor(editor::isFinishing);

        Intent result = shadowOf(editor).getResultIntent();
        String edited = result.getStringExtra("linknew");
        assertEquals(old, result.getStringExtra("linkold"));
        // The edited copy's name drops "basic", which tells it apart from the picked original.
        assertFalse(edited.contains("basic"));
        Bitmap saved = BitmapFactory.decodeFile(edited);
        assertEquals(w, saved.getWidth());
        // After the flip, blue is on the left. With w = 640, the samples are x = 180 (blue), x =
        // 480 (red) and x = 8, where the drag exposed the dark background that dominant() maps to
        // 0.
        assertEquals(BLUE, dominant(saved.getPixel(w / 4 + 20, half)));
        assertEquals(RED, dominant(saved.getPixel(w * 3 / 4, half)));
        assertEquals("dragged right: the background shows at the left edge", 0, dominant(saved.getPixel(8, half)));

        // The result is fed back to the grid. The edited path replaces the old one at its index,
        // and the drag order is kept.
        shadowOf(grid).receiveResult(editRequest, Activity.RESULT_OK, result);
        waitFor(() -> grid.gridView.getChildCount() == 2);
        assertArrayEquals(new Object[]{edited, other}, grid.imageAdapter.getItems().toArray());
        // The cell image loads through Glide, so the test waits until its left quarter shows the
        // edited blue.
        ImageView cell = grid.gridView.getChildAt(0).findViewById(R.id.icon);
        waitFor(() -> shownColour(cell) == BLUE);
        screenshot(grid.getWindow().getDecorView(), "grid-after-edit");     // starts Glide's cross-fade,
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));   // which ends here
        screenshot(grid.getWindow().getDecorView(), "grid-after-edit");

        nextButton(grid).performClick();            // the edited photo (w x w) and the 480x480 one each last 1 s
        waitFor(() -> shadowOf(grid).peekNextStartedActivity() != null);
        String mp4 = shadowOf(grid).getNextStartedActivity().getStringExtra("KEY_LINK_VIDEO");
        // Scales the sample x from canvas pixels to the 640-wide video. With w = 480: 640 * 140 /
        // 480 = 186 in integer arithmetic. y = 320 is the video's middle row.
        int x = 640 * (w / 4 + 20) / w;
        // At 0.5 s the first, edited photo is shown (blue at that x). At 1.5 s the second,
        // unedited one is shown, whose left half is red.
        for (String at : new String[]{"0.5", "1.5"}) {
            File png = VideoEditorTest.frame(mp4, "slideshow-edited-" + at, at);
            assertEquals("frame at " + at + " s", at.equals("0.5") ? BLUE : RED,
                    dominant(BitmapFactory.decodeFile(png.getPath()).getPixel(x, 320)));
        }
    }

    @Test
    public void fileRulesTheAppRestsOn() throws Exception {
        // Two calls made back to back must still give different strings.
        String a = IoUtilities.getTimestampString(), b = IoUtilities.getTimestampString();
        assertNotEquals("unique", a, b);
        assertFalse("ffmpeg commands are split on spaces", (a + b).matches(".*[ :/].*"));

        File dir = new File(Environment.getExternalStorageDirectory(), "rules");
        // The archive holds a directory entry and then a file entry. Unzipping must create the
        // directory and write the three bytes.
        File zip = new File(dir, "t.ip");
        dir.mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("theme2/"));
            out.putNextEntry(new ZipEntry("theme2/d1.png"));
            out.write(new byte[]{1, 2, 3});
        }
        IoUtilities.unzip(zip.getPath(), dir + "/ani");
        assertEquals(3, new File(dir, "ani/theme2/d1.png").length());

        Bitmap clear = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // The target folders new/sub do not exist yet, so saveBitmap must create them.
        IoUtilities.saveBitmap(clear, dir + "/new/sub", "b.png");
        assertEquals("PNG keeps alpha", 0, Color.alpha(BitmapFactory.decodeFile(dir + "/new/sub/b.png").getPixel(1, 1)));
        IoUtilities.deleteRecursively(dir);
        assertFalse(dir.exists());
        // A second delete on a folder that is already gone must not throw.
        IoUtilities.deleteRecursively(dir);
        // Reading a missing file gives null.
        assertNull(IoUtilities.readFile(null, dir + "/missing"));
    }

    @Test
    public void bitmapRulesTheEditorRestsOn() {
        Bitmap wide = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        // A 400x200 image yields a square of the shorter side, 200x200.
        Bitmap square = IoUtilities.prepareBitmap(wide);
        assertEquals(200, square.getWidth());
        assertEquals(200, square.getHeight());
        // Fill gives exactly the 320x320 box.
        Bitmap fill = BitmapUtils.scaleToFill(wide, 320, 320);
        assertEquals(320, fill.getWidth());
        assertEquals(320, fill.getHeight());
        // Fit keeps the 2:1 ratio: 400x200 in a 320 box becomes 320x160.
        Bitmap fit = BitmapUtils.scaleToFit(wide, 320, 320);
        assertEquals(320, fit.getWidth());
        assertEquals(160, fit.getHeight());

        // 40x20, red for x < 20 and blue from x = 20.
        Bitmap halves = halves(RED, BLUE, 40, 20);
        Bitmap blurred = BitmapUtils.blur(halves, 5);
        // x = 2 is 18 px from the edge, well beyond radius 5, so it stays pure red. x = 20 sits on
        // the edge and must mix both colours.
        assertEquals(RED, blurred.getPixel(2, 10));
        int edge = blurred.getPixel(20, 10);
        assertTrue("blurred edge mixes both", Color.red(edge) > 60 && Color.blue(edge) > 60);
    }

    // ---- helpers ----

    private GridChangeActivity openGrid(int... colours) throws Exception {
        for (int i = 0; i < colours.length; i++) {
            jpeg(new File(AppPaths.imageTempDir(), "1000_" + (i + 1) + "basic.jpg"), colours[i], colours[i]);
        }
        GridChangeActivity grid = Robolectric.buildActivity(GridChangeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GridChangeActivity.class)).setup().get();
        waitFor(() -> grid.gridView.getChildCount() == grid.imageAdapter.getCount());
        return grid;
    }

    private static View nextButton(GridChangeActivity grid) {
        // The first child of layoutRoot is the header, and the first view of its first row is used
        // as the next button.
        ViewGroup header = (ViewGroup) ((ViewGroup) grid.findViewById(R.id.layoutRoot)).getChildAt(0);
        return ((ViewGroup) header.getChildAt(0)).getChildAt(0);
    }

    private static float[] centre(ViewGroup grid, int i) {
        View cell = grid.getChildAt(i);
        // Centre from the cell's layout bounds, in the parent grid's coordinates.
        return new float[]{(cell.getLeft() + cell.getRight()) / 2f, (cell.getTop() + cell.getBottom()) / 2f};
    }

    private static List<String> names(List<com.miteVia.gallery.model.AlbumItem> albums) {
        List<String> names = new ArrayList<>();
        for (com.miteVia.gallery.model.AlbumItem album : albums) names.add(album.name);
        return names;
    }

    private static Bitmap halves(int left, int right, int w, int h) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(left);
        // Integer split: for w = 400 the left rectangle covers x 0 to 199 and the right one covers
        // x 200 onward.
        canvas.drawRect(0, 0, w / 2, h, paint);
        paint.setColor(right);
        canvas.drawRect(w / 2, 0, w, h, paint);
        return bitmap;
    }

    /** A 400x300 JPEG: left half one colour, right half another. */
    private static void jpeg(File file, int left, int right) throws Exception {
        // Creates missing parent folders; the JPEG is compressed at quality 95.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            halves(left, right, 400, 300).compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
    }

    private static int colour(File image) {
        Bitmap bitmap = BitmapFactory.decodeFile(image.getPath());
        // For jpeg()'s 400x300 images the centre is (200, 150), the first column of the right
        // half, so with two different colours the right-hand one is reported.
        return dominant(bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2));
    }

    /** RED, GREEN or BLUE for a clearly coloured pixel, 0 for a grey one. */
    private static int dominant(int pixel) {
        int r = Color.red(pixel), g = Color.green(pixel), b = Color.blue(pixel);
        // A spread under 80 between the largest and smallest channel counts as grey or black and
        // gives 0. For example, (200, 30, 40) has a spread of 170, and red is largest, so RED.
        // Ties favour red, then green.
        if (Math.max(r, Math.max(g, b)) - Math.min(r, Math.min(g, b)) < 80) return 0;
        return r >= g && r >= b ? RED : g >= b ? GREEN : BLUE;
    }

    /** Colour at the left quarter of what an ImageView shows. */
    private static int shownColour(ImageView view) {
        Bitmap shown = bitmapOf(view.getDrawable());
        // A drawable with no readable bitmap gives 0, so a waitFor on a colour keeps polling until
        // the image has loaded.
        return shown == null ? 0 : dominant(shown.getPixel(shown.getWidth() / 4, shown.getHeight() / 2));
    }

    private static Bitmap bitmapOf(Drawable drawable) {
        if (drawable instanceof LayerDrawable) {    // Glide's cross-fade from the placeholder
            // The last layer is the incoming image rather than the placeholder.
            drawable = ((LayerDrawable) drawable).getDrawable(((LayerDrawable) drawable).getNumberOfLayers() - 1);
        }
        drawable = drawable == null ? null : drawable.getCurrent();  // Glide's SquaringDrawable wraps it
        if (drawable instanceof BitmapDrawable) return ((BitmapDrawable) drawable).getBitmap();
        if (drawable instanceof com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable) {
            return ((com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable) drawable).getBitmap();
        }
        // Any other drawable type gives null.
        return null;
    }

    @Test
    public void theSecondFingerDragsOnWhenTheFirstLifts() throws Exception {
        // Opens the editor on a new red-left, blue-right JPEG without the menu.
        EditImageActivity editor = editImage(new File(AppPaths.imageTempDir(), "1000_1basic.jpg"));
        int half = editor.canvasLayout.getWidth() / 2;
        editor.transformPanel.getChildAt(5).performClick();     // fill the square
        editor.colorListLayout.getChildAt(0).performClick();    // black background
        waitFor(() -> editor.photoView.getHeight() > 0);
        // Before any touch, the filled photo covers the left edge, which shows red.
        assertEquals(RED, dominant(CollageUtils.captureViewBitmap(editor.canvasLayout).getPixel(8, half)));
        View photo = editor.photoView;
        fingers(photo, MotionEvent.ACTION_DOWN, half);
        // The second pointer's index 1 is encoded into the action bits.
        fingers(photo, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, half, half + 100);
        fingers(photo, MotionEvent.ACTION_POINTER_UP, half, half + 100);        // the first finger lifts
        // Five moves from half + 110 to half + 150 carry only pointer id 1, since x = -1 marks
        // finger 0 as up.
        for (int x = half + 110; x <= half + 150; x += 10) {
            fingers(photo, MotionEvent.ACTION_MOVE, -1, x);                      // the second drags 50 px right
        }
        fingers(photo, MotionEvent.ACTION_UP, -1, half + 150);
        assertEquals("the photo followed: the background shows at the left edge",
                0, dominant(CollageUtils.captureViewBitmap(editor.canvasLayout).getPixel(8, half)));
    }

    @Test
    public void aFailedSaveKeepsThePhotoAndSaysSo() throws Exception {
        File photo = new File(AppPaths.imageTempDir(), "1000_1basic.jpg");
        new File(AppPaths.imageTempDir(), "1000_1.jpg").mkdirs();   // the edit's name is taken: the write fails
        EditImageActivity editor = editImage(photo);
        tap(editor.saveButton);
        // The wait ends on either outcome; the asserts then require the toast and an editor that
        // is still open.
        waitFor(() -> editor.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Can't save this photo", ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
        // The failed save must not remove the picked photo.
        assertTrue("the photo is kept", photo.exists());
    }

    private static EditImageActivity editImage(File photo) throws Exception {
        jpeg(photo, RED, BLUE);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), EditImageActivity.class).putExtra("link", photo.getPath());
        return Robolectric.buildActivity(EditImageActivity.class, open).setup().get();
    }

    /** A touch event of the fingers at these x (ids 0, 1; a negative x: that finger is not down), all at the same y. */
    private static void fingers(View v, int action, float... xs) {
        List<MotionEvent.PointerProperties> ids = new ArrayList<>();
        List<MotionEvent.PointerCoords> at = new ArrayList<>();
        for (int id = 0; id < xs.length; id++) {
            if (xs[id] < 0) continue;
            MotionEvent.PointerProperties p = new MotionEvent.PointerProperties();
            p.id = id;
            ids.add(p);
            MotionEvent.PointerCoords c = new MotionEvent.PointerCoords();
            c.x = xs[id];
            c.y = v.getHeight() / 2f;
            at.add(c);
        }
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, ids.size(), ids.toArray(new MotionEvent.PointerProperties[0]),
                at.toArray(new MotionEvent.PointerCoords[0]), 0, 0, 1, 1, 0, 0, 0, 0));
    }
}
