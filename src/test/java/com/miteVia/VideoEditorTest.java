/*
 * Runs the photo editor's screens under Robolectric against real media: ffmpeg builds slideshows,
 * themes, music and server files on disk, and ffprobe plus sampled frame pixels check what the app
 * exports. slideshow makes the input video, and media registers its real duration with
 * Robolectric's media shadows so the players and retrievers report it. Most tests open
 * EditVideoActivity through openEditor or editor, drive taps and dialogs, then read the static
 * EditVideoActivity.editSession and the activity's public views. save and startSave go through the
 * save dialog, and run is the single path for every external process.
 */
package com.miteVia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The video editor, its export, the video viewer and "my videos". */
public class VideoEditorTest extends AppTestBase {
    /**
     * Root folder that startServer serves; a test that needs server data writes it under
     * public_html here before opening the editor.
     */
    File serverDir;

    @Before
    public void localServer() throws Exception {
        // Set in @Before, so each test gets the server started on this folder under the
        // application's cache directory.
        serverDir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "srv");
        startServer(serverDir);
    }

    @Test
    public void durationRemakesTheVideoAtTheChosenSeconds() throws Exception {
        // The editor starts on a two-photo slideshow at 1 s per photo, so the original video is 2
        // s long.
        EditVideoActivity eva = openEditor(2);
        String before = EditVideoActivity.editSession.title;
        tap(eva.tabBar.getChildAt(0));
        ViewGroup root = dialogRoot();
        ListView list = (ListView) child(root, ListView.class);
        list.performItemClick(null, 8, 0);                  // "2 Seconds"
        root.getChildAt(root.getChildCount() - 1).performClick();   // Apply
        // Changing the duration asks to reset every setting, and the remake only starts after this
        // dialog's positive button.
        AlertDialog reset = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Reset all setting?", shadowOf(reset).getMessage().toString());
        reset.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The remake is over once the activity clears its progress dialog field.
        waitFor(() -> eva.progressDialog == null);

        String remade = shadowOf(eva.videoView).getVideoPath();
        // The file name is matched exactly as the app spells it.
        assertTrue(remade, remade.endsWith("temp_durtion.mp4") && !remade.equals(before));
        assertEquals(2f, EditVideoActivity.frameDuration, 0);
        // two photos of 2 s each (1 s each before)
        assertEquals(4.0, seconds(remade), 0.01);
        assertEquals(2.0, seconds(before), 0.01);
        // at takes the values 1 and 3. At 1 s the first (white) photo shows, so red is near 255.
        // At 3 s the second (black) photo shows, so red is near 0. The tolerance of 30 absorbs
        // compression.
        for (int at = 1; at <= 3; at += 2) {
            File png = frame(remade, "duration-" + at + "s", "" + at);
            assertEquals("white photo, then black, 2 s each", at == 1 ? 255 : 0, rgb(png, 320, 320)[0], 30);
        }
    }

    @Test
    public void borderThemeFramesTheVideoInTheExport() throws Exception {
        startMenu();
        // a downloaded level-4 frame beside the bundled bother1: red ring, clear centre
        run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "color=red:s=640x640,format=rgba",
                "-vf", "geq=r=255:g=0:b=0:a='if(gt(abs(X-320),300)+gt(abs(Y-320),300),255,0)'", "-frames:v", "1",
                AppPaths.borderThemeFilePath("bother4.png"));
        // The same image is copied as its icon so the theme row lists the frame; the geq above
        // makes alpha 255 only more than 300 px from the centre 320, a ring about 20 px wide.
        Files.copy(new File(AppPaths.borderThemeFilePath("bother4.png")).toPath(), new File(AppPaths.borderThemeFilePath("icon_bother4.png")).toPath());
        EditVideoActivity eva = editor(3);
        tap(eva.tabBar.getChildAt(1));
        assertEquals(View.VISIBLE, eva.themePanel.getVisibility());
        assertEquals("none, bother1, bother4, store", 4, eva.themeRow.getChildCount());
        // themeItem taps the items one by one and stops on the one whose path ends in bother4.png.
        View frame4 = themeItem(eva, "bother4.png");
        frame4.performClick();
        assertEquals(4, EditVideoActivity.editSession.borderFrame.level);
        FrameLayout.LayoutParams placed = (FrameLayout.LayoutParams) eva.videoView.getLayoutParams();
        // The preview is 72% of the screen width, cut down by the int cast: a width of 1080 gives
        // 777.6, stored as 777.
        assertEquals((int) (EditVideoActivity.screenWidth * 0.72), placed.width);

        // The length is read before export so the result can be checked against it within 0.2 s.
        double source = seconds(EditVideoActivity.editSession.title);
        String out = save(eva);
        assertTrue(out, out.startsWith(AppPaths.photocollageDir()));
        assertEquals("640,640", probe(out, "stream=width,height"));
        assertEquals(source, seconds(out), 0.2);
        File png = frame(out, "border-export", "0.5");
        // (10, 10) lies inside the 20 px ring, (320, 350) lies inside the white video, and (70,
        // 90) lies between the two.
        int[] ring = rgb(png, 10, 10), video = rgb(png, 320, 350), outside = rgb(png, 70, 90);
        assertTrue("frame ring is red", ring[0] > 200 && ring[1] < 60);
        assertTrue("video (white) at the centre", video[0] > 200 && video[1] > 200 && video[2] > 200);
        // level 4 places the video at 14%/19% of the side: (70, 90) lies left of it (level 2 would cover it)
        assertTrue("left of the video is not video", outside[0] < 100);
    }

    @Test
    public void animatedThemeAnimatesPlaysItsMusicAndIsExported() throws Exception {
        startMenu();
        // theme2 is a copy of theme1's two frames and icon, with the icon renamed so its name
        // matches the folder.
        File theme2 = new File(AppPaths.aniThemeDir(), "theme2");    // as ThemeAniActivity unzips one
        theme2.mkdirs();
        for (String name : new String[]{"d1.png", "d2.png", "icon_theme1.png"}) {
            Files.copy(new File(AppPaths.aniThemeDir(), "theme1/" + name).toPath(), new File(theme2, name.replace("theme1", "theme2")).toPath());
        }
        String music = new File(theme2, "music.mp3").getPath();
        // A 5 s tone becomes the theme's music, and media registers its length so the player can
        // start it.
        run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "sine=frequency=440:duration=5", music);
        media(music);
        EditVideoActivity eva = editor(3);
        tap(eva.tabBar.getChildAt(2));
        assertEquals(View.VISIBLE, eva.animationPanel.getVisibility());
        assertEquals("none, theme1, theme2, store", 4, eva.animationRow.getChildCount());
        ((ViewGroup) eva.animationRow.getChildAt(themeIndex(eva, "theme2"))).getChildAt(0).performClick();
        // The wait runs for d1, then d2, then d1 again, so the preview must loop back to its first
        // frame and not stop on the last.
        for (String d : new String[]{"d1.png", "d2.png", "d1.png"}) {      // the preview runs through its frames
            Bitmap shows = BitmapFactory.decodeFile(new File(theme2, d).getPath());
            waitFor(() -> eva.previewImage != null && eva.previewImage.getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) eva.previewImage.getDrawable()).getBitmap().sameAs(shows));
        }
        // One entry per d*.png frame of the theme.
        assertEquals(2, eva.frameList.size());
        assertEquals(music, EditVideoActivity.editSession.musicPath);
        assertTrue("theme music plays", eva.musicPlayer.isPlaying());
        screenshot(eva.getWindow().getDecorView(), "editor-animated-theme");

        double source = seconds(EditVideoActivity.editSession.title);
        String out = save(eva);
        // The export must carry the theme music as an audio stream.
        assertTrue(probe(out, "stream=codec_type").contains("audio"));
        // contains rather than equals, because with an audio stream ffprobe prints one line per
        // stream.
        assertTrue(probe(out, "stream=width,height").contains("640,640"));
        assertEquals(source, seconds(out), 0.3);
        // The frame is saved under target/screens to be looked at; nothing is asserted on it.
        frame(out, "animated-export", "0.5");
    }

    @Test
    public void noneClearsTheAnimatedThemeAlsoAfterTheStore() throws Exception {
        EditVideoActivity eva = openEditor(2);
        ((ViewGroup) eva.animationRow.getChildAt(themeIndex(eva, "theme1"))).getChildAt(0).performClick();
        // Applying the theme shows a progress dialog, and the theme is only set once that dialog
        // is cleared.
        waitFor(() -> eva.progressDialog == null);
        assertNotNull(EditVideoActivity.editSession.animatedTheme);
        eva.animationRow.getChildAt(eva.animationRow.getChildCount() - 1).performClick();     // store
        Intent store = shadowOf(eva).getNextStartedActivityForResult().intent;
        assertEquals(ThemeAniActivity.class.getName(), store.getComponent().getClassName());
        // Returning RESULT_OK stands for coming back from the store, after which "none" must still
        // clear the theme.
        shadowOf(eva).receiveResult(store, android.app.Activity.RESULT_OK, new Intent());
        ((ViewGroup) eva.animationRow.getChildAt(0)).getChildAt(0).performClick();          // none
        assertNull(EditVideoActivity.editSession.animatedTheme);
        // Clearing the theme also removes its preview views.
        assertEquals(0, eva.previewContainer.getChildCount());
    }

    @Test
    public void playGoesOnAfterPauseAndDestroyReleasesMusicAndProgressLoop() throws Exception {
        startMenu();
        // The controller is kept so that the lifecycle can be driven to destroy further down.
        ActivityController<EditVideoActivity> screen = Robolectric.buildActivity(EditVideoActivity.class, editorIntent(2)).setup();
        EditVideoActivity eva = screen.get();
        String song = AppPaths.musicDir() + "/song.mp3";
        run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "sine=frequency=440:duration=3", song);
        media(song);
        eva.musicPickButton.performClick();
        // The picker's result carries the chosen song path in the "linkAudio" extra.
        shadowOf(eva).receiveResult(shadowOf(eva).getNextStartedActivity(), android.app.Activity.RESULT_OK, new Intent().putExtra("linkAudio", song));
        MediaPlayer music = eva.musicPlayer;
        assertTrue(music.isPlaying());

        shadowOf(eva.videoView).setDuration(3000);      // as the device's player reports the video ready
        shadowOf(eva.videoView).getOnPreparedListener().onPrepared(new MediaPlayer());
        eva.playButton.performClick();                  // pause, then play again
        eva.playButton.performClick();
        assertTrue("play goes on from the pause, it does not reopen the file", eva.videoView.isPlaying());
        // The seek bar's maximum only becomes 3000 once the progress loop has read the 3000 ms
        // duration.
        waitFor(() -> eva.seekBar.getMax() == 3000);    // the progress loop runs

        screen.pause().stop().destroy();
        assertEquals("the music is released", ShadowMediaPlayer.State.END, shadowOf(music).getState());
        // A new duration after destroy would reach the seek bar only if the loop were still
        // running, so a maximum of 3000 shows that it stopped.
        shadowOf(eva.videoView).setDuration(5000);
        waitFor(() -> true);
        assertEquals("no progress loop after destroy", 3000, eva.seekBar.getMax());
    }

    @Test
    public void exportFailureStaysInTheEditorWithAMessage() throws Exception {
        EditVideoActivity eva = openEditor(2);
        // Picks bother1 so that the export has a border frame, whose path is deleted further down.
        themeItem(eva, "bother1.png");
        new File(EditVideoActivity.editSession.currentVideo).delete();      // the slideshow's file is gone: ffmpeg fails
        startSave(eva);
        waitFor(() -> eva.progressDialog == null);
        assertNull("no save screen on a video that was not made", shadowOf(eva).getNextStartedActivity());
        assertEquals("Can't export video", ShadowToast.getTextOfLatestToast());

        // With the frame file also gone, the dialog must already be closed when startSave returns,
        // since nothing waits here.
        new File(EditVideoActivity.editSession.borderFrame.path).delete();  // the chosen frame is gone too
        startSave(eva);
        assertFalse("the export's progress dialog is gone", eva.progressDialog.isShowing());
    }

    @Test
    public void saveActivityPlaysSharesAndGoesHome() throws Exception {
        String video = slideshow(2);
        SaveActivity save = Robolectric.buildActivity(SaveActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SaveActivity.class).putExtra("KEY_LINK_VIDEO", video)).setup().get();
        assertEquals(video, shadowOf(save.videoView).getVideoPath());
        // The share button is child 0 of the second-to-last child of the root layout.
        View share = ((ViewGroup) save.rootLayout.getChildAt(save.rootLayout.getChildCount() - 2)).getChildAt(0);    // before the banner
        share.performClick();
        Intent chooser = shadowOf(save).getNextStartedActivity();
        // The chooser wraps the ACTION_SEND intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/*", send.getType());
        assertEquals(Uri.fromFile(new File(video)), send.getParcelableExtra(Intent.EXTRA_STREAM));
        save.onBackPressed();
        Intent home = shadowOf(save).getNextStartedActivity();
        assertEquals(MenuActivity.class.getName(), home.getComponent().getClassName());
        // Going back opens the menu with CLEAR_TASK, so the save screen is not left in the back
        // stack.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void myVideosListsOutputAndOpensOne() throws Exception {
        // The output folder does not exist yet, so the list is empty and the toast shows.
        MyVideoActivity empty = Robolectric.buildActivity(MyVideoActivity.class).setup().get();
        waitFor(() -> "No Video Create".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, empty.videoGrid.getAdapter().getCount());

        new File(AppPaths.outputDir()).mkdirs();
        String video = AppPaths.outputDir() + "/1final.mp4";
        Files.copy(new File(slideshow(2)).toPath(), new File(video).toPath());
        // A file that is not a video sits beside the mp4, and the grid must still list only the
        // one video.
        new File(AppPaths.outputDir(), "note.txt").createNewFile();
        MyVideoActivity mine = Robolectric.buildActivity(MyVideoActivity.class).setup().get();
        waitFor(() -> mine.videoGrid.getAdapter().getCount() == 1);
        mine.videoGrid.performItemClick(null, 0, 0);
        Intent open = shadowOf(mine).getNextStartedActivity();
        assertEquals(SaveActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(video, open.getStringExtra("KEY_LINK_VIDEO"));
    }

    @Test
    public void exitWithoutSaveCancelStaysOkClearsAndOpensGallery() throws Exception {
        EditVideoActivity eva = openEditor(2);
        // The folder is not empty, so its removal shows that the whole temp data folder is
        // deleted, contents included.
        new File(AppPaths.tempDataDir(), "borther.png").createNewFile();
        eva.onBackPressed();
        ViewGroup root = dialogRoot();
        assertEquals("Exit without save?", ((TextView) child(root, TextView.class)).getText().toString());
        // In this dialog, child 2 is cancel and child 3 is OK.
        tap(root.getChildAt(2));                       // cancel
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(eva).getNextStartedActivity());

        eva.onBackPressed();
        tap(dialogRoot().getChildAt(3));                // OK
        // OK resets the shared session as well as the temp folders.
        assertNull(EditVideoActivity.editSession.title);
        assertFalse(new File(AppPaths.tempDataDir()).exists());
        assertFalse(new File(AppPaths.outputTempDir()).exists());
        Intent gallery = shadowOf(eva).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());

        eva.exitButton.performClick();                  // the title bar's exit: "Exit Without Save", Yes
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("Confirm Exit ?", ((TextView) confirm.findViewById(R.id.message)).getText().toString());
        // button2 is the "Yes" of the confirm dialog.
        confirm.findViewById(R.id.button2).performClick();
        assertEquals(GalleryActivity.class.getName(), shadowOf(eva).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void effectListShowsServerEffectsAndATapDownloadsOne() throws Exception {
        // The server holds an effect video, its icon and a JSON table whose keys are spelled as
        // the app reads them.
        File lists = new File(serverDir, "public_html/android_ads/Effect_Video");
        lists.mkdirs();
        run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "testsrc2=size=640x640:rate=20:duration=1",
                "-c:v", "libx264", "-pix_fmt", "yuv420p", new File(lists, "fx1.mp4").getPath());
        run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "color=green:s=64x64", "-frames:v", "1", new File(lists, "icon_fx1.png").getPath());
        Files.write(new File(serverDir, "public_html/android_ads/table_effect_video.json").toPath(),
                "[{\"id\":\"1\",\"icon\":\"icon_fx1.png\",\"link\":\"fx1.mp4\",\"lenght\":1}]".getBytes(StandardCharsets.UTF_8));
        EditVideoActivity eva = openEditor(2);
        LinearLayout row = new LinearLayout(eva);
        new LoadEffectVideoTask(eva, row, true).execute();
        // One row item for each entry in the table.
        waitFor(() -> row.getChildCount() == 1);
        View thumb = ((ViewGroup) row.getChildAt(0)).getChildAt(0);
        thumb.performClick();
        File downloaded = new File(AppPaths.effectVideoFilePath("fx1.mp4"));
        // The download runs under a dialog; when the dialog closes, equal sizes prove the whole
        // file arrived.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(new File(lists, "fx1.mp4").length(), downloaded.length());

        // a downloaded effect is blended over the video and plays
        media(downloaded.getPath());
        // A second tap, on an effect already downloaded, blends it over the video and does not
        // download it again.
        thumb.performClick();
        waitFor(() -> EditVideoActivity.editSession.currentVideo.endsWith("effect.mp4") && eva.progressDialog == null);
        assertEquals(EditVideoActivity.editSession.currentVideo, shadowOf(eva.videoView).getVideoPath());
        // The blended video keeps the original slideshow's length within 0.3 s.
        assertEquals(seconds(EditVideoActivity.editSession.path), seconds(EditVideoActivity.editSession.currentVideo), 0.3);
    }

    @Test
    public void effectListServerErrorShowsLoadErrorWithoutCrash() throws Exception {
        openEditor(2);     // the server has no effect table: {"success":0}
        // The error shows only as a toast; the test passes if the editor survives until it
        // appears.
        waitFor(() -> ShadowToast.showedToast("Load Error"));
    }

    // ---- helpers shared with the other tests ----

    EditVideoActivity openEditor(int photos) throws Exception {
        startMenu();
        return editor(photos);
    }

    /** The editor as GridChangeActivity opens it: a real slideshow of n photos at 1 s each. */
    static EditVideoActivity editor(int photos) throws Exception {
        // setup() runs the activity through create, start and resume before it is returned.
        return Robolectric.buildActivity(EditVideoActivity.class, editorIntent(photos)).setup().get();
    }

    static Intent editorIntent(int photos) throws Exception {
        // KEY_DURATION of 1 matches the slideshow's one second per photo.
        return new Intent(RuntimeEnvironment.getApplication(), EditVideoActivity.class)
                .putExtra("KEY_LINK_VIDEO", slideshow(photos)).putExtra("KEY_DURATION", 1f);
    }

    static String slideshow(int photos) throws Exception {
        new File(AppPaths.inputImageDir()).mkdirs();
        new File(AppPaths.outputTempDir()).mkdirs();
        // Odd-numbered photos are white at 320x320 and even ones black at 480x480, so three photos
        // give white, black, white.
        for (int i = 1; i <= photos; i++) {     // as CopyImagesTask leaves them: edited (white) and unedited (black)
            run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", i % 2 == 1 ? "color=white:s=320x320" : "color=black:s=480x480",
                    "-frames:v", "1", AppPaths.inputImageDir() + "/" + i + ".jpg");
        }
        // The nanoTime prefix gives each call its own file, so slideshows made in one test never
        // overwrite each other.
        String video = AppPaths.outputTempDir() + "/" + System.nanoTime() + "temp_basic1.mp4";
        // Each image lasts one second at 1/1 frame rate. -reinit_filter 0 keeps one filter graph
        // while the input sizes change, and scale makes every frame 640x640.
        run("ffmpeg", "-v", "error", "-reinit_filter", "0", "-framerate", "1/1", "-start_number", "0", "-i", AppPaths.inputImagePattern(),
                "-vcodec", "mpeg4", "-q:v", "1", "-pix_fmt", "yuv420p", "-vf", "fps=15,scale=640x640", video);
        media(video);
        return video;
    }

    /** What the device's media framework would report for a real file (Robolectric knows nothing of it). */
    static void media(String path) throws Exception {
        // The duration in whole milliseconds: a 2.0 s file gives "2000".
        String ms = "" + (long) (seconds(path) * 1000);
        Context ctx = RuntimeEnvironment.getApplication();
        // The same data is registered for the plain path and for its Uri, so lookups of either
        // kind find it.
        for (DataSource ds : new DataSource[]{DataSource.toDataSource(path), DataSource.toDataSource(ctx, Uri.parse(path))}) {
            ShadowMediaMetadataRetriever.addMetadata(ds, MediaMetadataRetriever.METADATA_KEY_DURATION, ms);
            // The second MediaInfo argument is a preparation delay of 0 ms.
            ShadowMediaPlayer.addMediaInfo(ds, new ShadowMediaPlayer.MediaInfo(Integer.parseInt(ms), 0));
        }
    }

    /** Saves as startSave does; returns the file SaveActivity is opened on. */
    static String save(EditVideoActivity eva) throws Exception {
        startSave(eva);
        // peek leaves the intent queued, so the get call below still receives it.
        waitFor(() -> shadowOf(eva).peekNextStartedActivity() != null);
        Intent open = shadowOf(eva).getNextStartedActivity();
        assertEquals(SaveActivity.class.getName(), open.getComponent().getClassName());
        String out = open.getStringExtra("KEY_LINK_VIDEO");
        // The exported file must exist and be non-empty.
        assertTrue(out, new File(out).length() > 0);
        return out;
    }

    /** Save icon, "Normal Quality", Apply. */
    static void startSave(EditVideoActivity eva) {
        // The save icon is child 0 of the title bar's second child.
        tap(((ViewGroup) eva.titleBar.getChildAt(1)).getChildAt(0));
        ViewGroup root = dialogRoot();
        // The last child is Apply; the quality list is left as it opens.
        root.getChildAt(root.getChildCount() - 1).performClick();
    }

    static ViewGroup dialogRoot() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails at once if the newest dialog is already closed.
        assertTrue(dialog.isShowing());
        return dialog.findViewById(R.id.layout_root_dialog);
    }

    /**
     * Only direct children are searched; returns the first child of the given type, or null when
     * there is none.
     */
    static View child(ViewGroup group, Class<?> type) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (type.isInstance(group.getChildAt(i))) return group.getChildAt(i);
        }
        return null;
    }

    /** The row item (between "none" and the store) whose tap picks the named frame. */
    static View themeItem(EditVideoActivity eva, String name) {
        for (int i = 1; i < eva.themeRow.getChildCount() - 1; i++) {
            View image = ((ViewGroup) eva.themeRow.getChildAt(i)).getChildAt(0);
            image.performClick();
            if (EditVideoActivity.editSession.borderFrame.path.endsWith("/" + name)) return image;
        }
        return null;
    }

    static int themeIndex(EditVideoActivity eva, String folder) {
        String[] names = new File(AppPaths.aniThemeDir()).list();
        java.util.List<String> shown = new java.util.ArrayList<>();
        // Folders named with "_MA" or "nomedia" are skipped, and 1 is added for "none": the list
        // [theme1, theme2] gives 2 for theme2. A missing folder gives 0, the "none" item.
        for (String n : names) if (!n.contains("_MA") && !n.contains("nomedia")) shown.add(n);
        return 1 + shown.indexOf(folder);
    }

    static File frame(String video, String name, String at) throws Exception {
        // Each name maps to one PNG under target/screens, which -y overwrites.
        File png = new File("target/screens/" + name + ".png");
        png.getParentFile().mkdirs();
        run("ffmpeg", "-v", "error", "-y", "-ss", at, "-i", video, "-frames:v", "1", png.getPath());
        return png;
    }

    static int[] rgb(File png, int x, int y) {
        // getPixel returns ARGB, and the shifts split out red, green and blue: 0xFFFF0000 gives
        // {255, 0, 0}.
        int c = BitmapFactory.decodeFile(png.getPath()).getPixel(x, y);
        return new int[]{(c >> 16) & 255, (c >> 8) & 255, c & 255};
    }

    static double seconds(String file) throws Exception {
        return Double.parseDouble(probe(file, "format=duration"));
    }

    static String probe(String file, String entries) throws Exception {
        // csv=p=0 leaves out the section name, so only the values are left, and trim removes the
        // trailing newline.
        return run("ffprobe", "-v", "error", "-show_entries", entries, "-of", "csv=p=0", file).trim();
    }

    static String run(String... command) throws Exception {
        // stderr is merged into stdout so that a failure message includes the tool's errors.
        // Reading all output before waitFor means a full pipe cannot stall the process.
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // A non-zero exit fails the test, with the process output as the message.
        assertEquals(out, 0, p.waitFor());
        return out;
    }
}
