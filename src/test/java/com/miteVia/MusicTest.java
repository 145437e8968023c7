/*
 * Covers the music flow end to end. It picks a song, trims it with the range bar and merges the
 * trimmed part into the exported video. It also covers downloading a song listed by the server,
 * picking audio from storage, removing music, and browsing folders for audio files. Setup serves a
 * cache folder over HTTP and writes a real 6-second tone with the host ffmpeg. That tone is the
 * source of every other file the tests make, and the media tools then measure the results.
 */
package com.miteVia;

import static com.miteVia.VideoEditorTest.child;
import static com.miteVia.VideoEditorTest.media;
import static com.miteVia.VideoEditorTest.probe;
import static com.miteVia.VideoEditorTest.run;
import static com.miteVia.VideoEditorTest.save;
import static com.miteVia.VideoEditorTest.seconds;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.appyvet.rangebar.RangeBar;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Music picked, trimmed and merged; the music list's sources; the audio file browser. */
public class MusicTest extends AppTestBase {
    /**
     * The folder the local server serves; tests put server files under it.
     */
    File serverDir;
    /**
     * Path of the generated 6-second tone in the app's music folder.
     */
    String song;

    @Before
    public void musicAndServer() throws Exception {
        serverDir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "srv");
        startServer(serverDir);
        song = AppPaths.musicFilePath("song.mp3");
        new File(song).getParentFile().mkdirs();
        // Creates a 6-second 440 Hz sine with ffmpeg, overwriting any old file.
        run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "sine=frequency=440:duration=6", song);
        media(song);
    }

    @Test
    public void musicIsTrimmedByTheRangeBarAndMergedIntoTheExport() throws Exception {
        startMenu();
        EditVideoActivity eva = VideoEditorTest.editor(5);
        String base = EditVideoActivity.editSession.path;
        // Saved so the export's length can be compared with it at the end.
        double video = seconds(base);
        tap(eva.musicButton);
        eva.musicPickButton.performClick();
        ListMusicActivity list = nextForResult(eva);
        ListView rows = (ListView) ((ViewGroup) list.findViewById(R.id.layoutFr1)).getChildAt(0);
        // The row is looked up by name, so the test does not depend on the list's order.
        rows.performItemClick(null, ListMusicActivity.musicFileNames.indexOf("song.mp3"), 0);
        CutMusicActivity cut = nextForResult(list);
        // Lets the trimmer's player start, so the seek bar has a maximum and some progress.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The seek bar works in milliseconds: a maximum of 6000 gives 6.0 s, which must match the
        // file within 0.1 s.
        assertEquals("the seek bar follows the song", seconds(song), cut.seekBar.getMax() / 1000.0, 0.1);
        assertTrue(cut.seekBar.getProgress() > 0);

        RangeBar bar = cut.findViewById(R.id.rangebar);
        // On a bar of 6 ticks, tick 1 is 1 s into the 6-second song and tick 4 is 4 s.
        touch(bar, 1, 6);       // left pin to 1 s
        touch(bar, 4, 6);       // right pin to 4 s
        screenshot(cut.getWindow().getDecorView(), "trim-music");
        ((View) find(cut.rootLayout, "TRIM").getParent()).performClick();
        Intent trim = shadowOf(cut).getResultIntent();
        // The trimmer returns the pins' positions as whole seconds.
        assertEquals(1, trim.getIntExtra("start_sec", -1));
        assertEquals(4, trim.getIntExtra("end_sec", -1));

        // Feeds the trimmer's result back to the list, as if the trimmer had returned.
        shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivity(), Activity.RESULT_OK, trim);
        // The list trims in the background and finishes once the file is written.
        waitFor(list::isFinishing);
        Intent picked = shadowOf(list).getResultIntent();
        String trimmed = picked.getStringExtra("linkAudio");
        assertTrue(trimmed, trimmed.startsWith(AppPaths.musicBackgroundDataDir()));
        // 4 s minus 1 s leaves 3 s, checked within 0.2 s.
        assertEquals(3.0, seconds(trimmed), 0.2);

        media(trimmed);
        // Hands the list's pick to the editor, which stores it in the shared editSession.
        shadowOf(eva).receiveResult(shadowOf(eva).getNextStartedActivity(), Activity.RESULT_OK, picked);
        assertEquals(trimmed, EditVideoActivity.editSession.musicPath);
        assertEquals("the editor keeps its video", base, EditVideoActivity.editSession.path);

        // the list and the trimmer opened again and left by back keep the chosen music
        eva.musicPickButton.performClick();
        ListMusicActivity again = next(eva);
        rows = (ListView) ((ViewGroup) again.findViewById(R.id.layoutFr1)).getChildAt(0);
        rows.performItemClick(null, ListMusicActivity.musicFileNames.indexOf("song.mp3"), 0);
        CutMusicActivity cutAgain = next(again);
        ((ViewGroup) find(cutAgain.rootLayout, "Trim Music").getParent()).getChildAt(0).performClick();  // back arrow
        assertTrue(cutAgain.isFinishing());
        again.onBackPressed();
        // Leaving by back must not delete the music picked before.
        assertTrue(new File(trimmed).exists());
        String out = save(eva);
        // Both a video and an audio stream must be in the exported file.
        assertEquals("video\naudio", probe(out, "stream=codec_type"));
        // The music is shorter than the video, so the export keeps the video's full length.
        assertEquals(video, seconds(out), 0.2);      // the 3 s music is shorter than the video
    }

    @Test
    public void serverSongDownloadsByItsIcon() throws Exception {
        // The server's sound folder; the list downloads songs from here by name.
        File sound = new File(serverDir, "public_html/android_ads/sound/server.mp3");
        sound.getParentFile().mkdirs();
        Files.copy(new File(song).toPath(), sound.toPath());
        // The table lists two songs. song.mp3 already exists locally, so only server.mp3 needs a
        // download.
        Files.write(new File(serverDir, "public_html/android_ads/table_music.json").toPath(),
                "[{\"id\":\"1\",\"link\":\"song.mp3\"},{\"id\":\"2\",\"link\":\"server.mp3\"}]".getBytes(StandardCharsets.UTF_8));
        ListMusicActivity list = Robolectric.buildActivity(ListMusicActivity.class).setup().get();
        waitFor(() -> ListMusicActivity.musicFileNames.size() == 2);      // song.mp3 is already in music/
        ListView rows = (ListView) ((ViewGroup) list.findViewById(R.id.layoutFr1)).getChildAt(0);
        int server = ListMusicActivity.musicFileNames.indexOf("server.mp3");
        rows.performItemClick(null, server, 0);
        // A song that is not downloaded yet only shows a hint when its row is tapped.
        assertEquals("Click icon download", ShadowToast.getTextOfLatestToast());

        ViewGroup row = (ViewGroup) ListMusicActivity.musicAdapter.getView(server, null, rows);
        // The row of a song still on the server carries a download icon as its second child.
        assertTrue(row.getChildAt(1) instanceof ImageView);
        row.getChildAt(1).performClick();
        File downloaded = new File(AppPaths.musicFilePath("server.mp3"));
        // Waits for the full file, compared by size, and for the row to lose its icon, leaving one
        // child.
        waitFor(() -> downloaded.length() == sound.length() && ((ViewGroup) ListMusicActivity.musicAdapter.getView(server, null, rows)).getChildCount() == 1);
        screenshot(list.getWindow().getDecorView(), "music-list");
        rows.performItemClick(null, server, 0);
        // Once downloaded, the row opens the trimmer with the local path.
        assertEquals(downloaded.getPath(), shadowOf(list).getNextStartedActivity().getStringExtra("audio"));
    }

    @Test
    public void addFromSdcardOpensTheTrimmer() throws Exception {
        ListMusicActivity list = Robolectric.buildActivity(ListMusicActivity.class).setup().get();
        tap(list.findViewById(R.id.layoutGallery));
        ShadowActivity.IntentForResult chooser = shadowOf(list).getNextStartedActivityForResult();
        // The chooser wraps the real request, which asks for any audio type.
        Intent pick = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("audio/*", pick.getType());
        File sdcard = new File(Environment.getExternalStorageDirectory(), "Download/tune.mp3");
        sdcard.getParentFile().mkdirs();
        Files.copy(new File(song).toPath(), sdcard.toPath());
        // Returns a file Uri, as a file manager would; the trimmer must receive that file's path.
        shadowOf(list).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(sdcard)));
        Intent trimmer = shadowOf(list).getNextStartedActivity();
        assertEquals(CutMusicActivity.class.getName(), trimmer.getComponent().getClassName());
        assertEquals(sdcard.getPath(), trimmer.getStringExtra("audio"));
    }

    @Test
    public void removeThenApplyClearsTheMusic() throws Exception {
        // A fresh session with a video title and music, so there is music to remove.
        EditVideoActivity.editSession = new ItemData();
        EditVideoActivity.editSession.title = "/video.mp4";
        EditVideoActivity.editSession.musicPath = song;
        ListMusicActivity list = Robolectric.buildActivity(ListMusicActivity.class).setup().get();
        TextView remove = find(list.findViewById(R.id.layoutShow), "Remove");
        tap(remove);
        // The first tap only turns Remove into Apply.
        assertEquals("Apply", remove.getText().toString());
        tap(remove);
        // The second tap clears the music and answers with an empty link plus the session's video.
        assertNull(EditVideoActivity.editSession.musicPath);
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        assertEquals("", shadowOf(list).getResultIntent().getStringExtra("linkAudio"));
        assertEquals("/video.mp4", shadowOf(list).getResultIntent().getStringExtra("link_video"));
    }

    @Test
    public void scanMusicWalksFoldersAndReturnsAnAudioFile() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "Sounds");
        folder.mkdirs();
        Files.copy(new File(song).toPath(), new File(folder, "bell.mp3").toPath());
        new File(folder, "notes.txt").createNewFile();
        ScanMusicActivity scan = Robolectric.buildActivity(ScanMusicActivity.class).setup().get();
        // The folder listing is loaded off the main thread.
        waitFor(() -> scan.files.contains(folder));
        ListView list = (ListView) child(scan.rootLayout, ListView.class);
        list.performItemClick(null, scan.files.indexOf(folder), 0);
        // Going back before the listing arrives must leave the parent listing, not the folder's
        // late result.
        scan.onBackPressed();                              // up again before the folder's listing shows
        waitFor(() -> scan.files.contains(folder));
        assertFalse("the folder's files stay out", scan.files.contains(new File(folder, "notes.txt")));
        list.performItemClick(null, scan.files.indexOf(folder), 0);
        // Two entries: bell.mp3 and notes.txt.
        waitFor(() -> scan.files.size() == 2);
        assertEquals(folder.getPath(), scan.pathText.getText().toString());

        list.performItemClick(null, scan.files.indexOf(new File(folder, "notes.txt")), 0);
        // A file that is not audio is refused with a message.
        assertEquals("Don't support format", ShadowToast.getTextOfLatestToast());
        scan.onBackPressed();                              // back goes up a folder
        waitFor(() -> scan.files.contains(folder));
        assertEquals(Environment.getExternalStorageDirectory().getPath(), scan.pathText.getText().toString());

        list.performItemClick(null, scan.files.indexOf(folder), 0);
        waitFor(() -> scan.files.size() == 2);
        list.performItemClick(null, scan.files.indexOf(new File(folder, "bell.mp3")), 0);
        // Picking an audio file finishes the browser with its path and name.
        assertTrue(scan.isFinishing());
        assertEquals(new File(folder, "bell.mp3").getPath(), shadowOf(scan).getResultIntent().getStringExtra("link_audio"));
        assertEquals("bell.mp3", shadowOf(scan).getResultIntent().getStringExtra("name_audio"));

        // the menu's music dialog plays the pick; Cancel releases the player (which throws on a wrong state, as a device's does)
        media(new File(folder, "bell.mp3").getPath());
        MenuActivity menu = startMenu();
        // While set, the shadow player throws on a call made in a wrong state. It is cleared right
        // after the call that starts playback.
        System.setProperty("robolectric.shadowMediaPlayer.invalidStateBehavior", "ASSERT");
        menu.onActivityResult(1, Activity.RESULT_OK, shadowOf(scan).getResultIntent());
        System.clearProperty("robolectric.shadowMediaPlayer.invalidStateBehavior");
        MediaPlayer player = menu.mediaPlayer;
        assertTrue(player.isPlaying());
        ((View) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Cancel").getParent()).performClick();
        idle();
        // END means the player was released.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        String gone = new File(folder, "gone.mp3").getPath();  // a file that is no more: the player can't open it
        // Makes opening that path fail with FileNotFoundException, as a missing file would.
        ShadowMediaPlayer.addException(DataSource.toDataSource(gone), new FileNotFoundException(gone));
        menu.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("link_audio", gone).putExtra("name_audio", "gone.mp3"));
        assertEquals("Can't pick music", ShadowToast.getTextOfLatestToast());
        // The failed pick shows a message and leaves no dialog open.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void musicThatCannotBeReadOrTrimmedStaysOnTheListWithAMessage() throws Exception {
        // A zero-byte file, whose duration can't be read.
        File empty = new File(AppPaths.musicDir(), "empty.mp3");          // its duration can't be read
        empty.createNewFile();
        File tune = new File(AppPaths.musicDir(), "tune");                // no extension: ffmpeg finds no format to trim into
        Files.copy(new File(song).toPath(), tune.toPath());
        media(tune.getPath());
        ListMusicActivity list = Robolectric.buildActivity(ListMusicActivity.class).setup().get();
        for (File music : new File[]{empty, tune}) {
            list.onActivityResult(list.trimRequest, Activity.RESULT_OK,
                    new Intent().putExtra("trim_link", music.getPath()).putExtra("start_sec", 1).putExtra("end_sec", 4));
            // For the empty file the failure comes at once, so the progress dialog is already
            // gone.
            if (music == empty) assertFalse("progress left up", ShadowDialog.getLatestDialog().isShowing());
            waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
            assertEquals("Can't pick music", ShadowToast.getTextOfLatestToast());
            // Neither failure may be returned as a pick.
            assertFalse("a failure returned as a pick", list.isFinishing());
        }
    }

    /** Launches what {@code from} started for a result, with that Intent. */
    @SuppressWarnings("unchecked")
    <T extends Activity> T nextForResult(Activity from) throws Exception {
        // Peeks rather than takes, so the request stays queued for the later
        // getNextStartedActivity calls.
        Intent intent = shadowOf(from).peekNextStartedActivityForResult().intent;
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** A touch on the bar at the tick {@code index} of {@code ticks} (pins are inset by a sixth of the height). */
    static void touch(RangeBar bar, int index, int ticks) {
        // For example, a bar 600 px wide and 60 px high has 10 px of padding. Tick 1 of 6 then
        // sits at x = 10 + 580 / 6 ≈ 106.7.
        float pad = bar.getHeight() / 6f, x = pad + (bar.getWidth() - 2 * pad) * index / ticks;
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T find(View root, String text) {
        // Depth-first search in child order for a TextView whose whole text matches exactly. It
        // returns the first match, or null when there is none.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return (T) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
