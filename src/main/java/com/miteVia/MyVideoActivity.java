/*
 * Lists the .mp4 files in the app's output folder in a two-column grid and opens a tapped one in
 * SaveActivity for playback and sharing. onCreate reads the screen size, builds a title bar whose
 * back arrow and title both close the screen, builds the grid, and adds a bottom smart banner.
 * setupVideoGrid starts a LoadVideosTask that lists the folder on a background thread. The task
 * hands each match to the UI thread, where it is added to videoFiles, the list shared with
 * videoAdapter. When the scan ends with nothing found, a toast says so.
 */
package com.miteVia;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.miteVia.adapters.VideoGridAdapter;
import com.miteVia.collagephoto.CollageUtils;
import com.miteVia.views.IoUtilities;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;

public class MyVideoActivity extends Activity {
    /**
     * Static, so all instances and any other class reading them see the size from the latest
     * onCreate.
     */
    public static int screenWidth, screenHeight;
    FrameLayout gridLayout, titleLayout;
    GridView videoGrid;
    public ArrayList<File> videoFiles = new ArrayList<File>();
    public VideoGridAdapter videoAdapter;
    AdView adView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both window calls come before setContentView, which requestWindowFeature requires.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        requestWindowFeature(
                Window.FEATURE_NO_TITLE);

        setContentView(R.layout.myvideo_layout);

        Display display = getWindowManager().getDefaultDisplay();

        screenWidth = display.getWidth();
        screenHeight = display.getHeight();

        videoFiles.clear();


        gridLayout = (FrameLayout) findViewById(R.id.layout_grid);
        titleLayout = (FrameLayout) findViewById(R.id.layoutTitle);
        titleLayout.setBackgroundColor(Color.parseColor("#e4e4e4"));
        // Both setup methods rely on titleLayout, gridLayout and the screen size set just above.
        setupTitleBar();
        setupVideoGrid();

        adView = new AdView(this);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(AppConstants.adUnitBanner);
        FrameLayout.LayoutParams adParams = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        adParams.gravity = Gravity.BOTTOM;
        adView.setLayoutParams(adParams);
        // Added after the grid, so within gridLayout the banner is drawn over the grid's bottom
        // edge.
        gridLayout.addView(adView);

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("7316AA2B1AC6DF2A8EBC67AA9E5CB6D6")
                .build();
        adView.loadAd(adRequest);
    }

    @Override
    protected void onPause() {
        if (adView != null)
            adView.pause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null)
            adView.resume();


    }

    @Override
    protected void onDestroy() {
        if (adView != null)
            adView.destroy();
        super.onDestroy();
    }

    public void setupTitleBar() {
        final ImageView backButton;

        // Square back button, 6% of the screen height per side, inset 3% of the width from the
        // left edge.
        backButton = CollageUtils.createLeftCenterImageView(this, (int) (screenWidth * 0.03), 0, (int) (screenHeight * 0.06), (int) (screenHeight * 0.06));
        backButton.setBackgroundResource(R.drawable.back_change);

        titleLayout.addView(backButton);

        final TextView titleText = CollageUtils.createCenteredTextView(this, 0, 0, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        titleText.setTextColor(Color.parseColor("#3b393a"));
        titleText.setText("MY VIDEO");

        titleLayout.addView(titleText);


        backButton.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Returning true for ACTION_DOWN is what makes the view receive the later
                // ACTION_UP, so a press highlights the button and the release closes the screen.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:

                        backButton.setBackgroundColor(Color.parseColor("#e6f131"));

                        break;
                    case MotionEvent.ACTION_UP:
                        backButton.setBackgroundColor(Color.parseColor("#ffffff"));
                        finish();

                        break;

                    default:
                        break;

                }


                return true;
            }
        });
        titleText.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:

                        titleText.setTextColor(Color.parseColor("#e6f131"));

                        break;
                    case MotionEvent.ACTION_UP:
                        // Releasing on the title also closes the screen, the same as the back
                        // button.
                        titleText.setTextColor(Color.parseColor("#ffffff"));
                        finish();

                        break;

                    default:
                        break;

                }


                return true;
            }
        });

    }

    /**
     * Closes the screen whichever view is passed in.
     */
    public void doThing(View view) {
        view.getId();
        finish();
    }

    public void setupVideoGrid() {
        videoGrid = new GridView(this);

        // The grid takes 85% of the screen height from the top of gridLayout; on a 1920 px screen
        // that is 1632 px.
        LayoutParams gridParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, (int) ((screenHeight - screenHeight * 0.15)));
        gridParams.gravity = Gravity.TOP;

        videoGrid.setLayoutParams(gridParams);

        videoGrid.setNumColumns(2);

        gridLayout.addView(videoGrid);

        File outputDir = new File(AppPaths.outputDir());

        // The adapter holds videoFiles itself, so items added later by the task show up after
        // notifyDataSetChanged.
        videoAdapter = new VideoGridAdapter(this, videoFiles, true);
        videoGrid.setAdapter(videoAdapter);
        videoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                // Sends the tapped file's path under the key SaveActivity reads; any exception
                // here, such as a position no longer in the list, becomes a toast instead of a
                // crash.
                try {
                    Intent openVideo = new Intent(MyVideoActivity.this, SaveActivity.class);
                    openVideo.putExtra("KEY_LINK_VIDEO", videoFiles.get(position).getPath());
                    startActivity(openVideo);
                } catch (Exception e) {
                    Toast.makeText(MyVideoActivity.this, "Can't open video ", Toast.LENGTH_SHORT).show();
                }


            }
        });

        // The empty array only satisfies execute; the task scans the directory given to its
        // constructor.
        new LoadVideosTask(outputDir).execute(new File[0]);

    }

    /**
     * Raw AsyncTask, so the framework callbacks receive Object arrays and forward them to the
     * typed helpers below.
     */
    @SuppressWarnings("rawtypes")
    public class LoadVideosTask extends AsyncTask {

        File directory;

        public LoadVideosTask(File dir) {
            directory = dir;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected Object doInBackground(Object[] params) {
            // Runs on a background thread.
            return scanVideos((File[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            showEmptyMessage((Void) result);
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onProgressUpdate(Object[] values) {

            addVideo((File[]) values);

        }

        @SuppressWarnings("unchecked")
        protected void addVideo(File... files) {
            super.onProgressUpdate(files);

            // Called on the UI thread once per published file; inserting at 0 lists the videos in
            // reverse of the folder's listing order.
            videoFiles.add(0, files[0]);

            videoAdapter.notifyDataSetChanged();
        }

        @SuppressWarnings("unchecked")
        protected Void scanVideos(File... params) {
            // A null listing, from a missing or unreadable folder, publishes nothing.
            File[] listfile = directory.listFiles();

            if (listfile != null && listfile.length > 0) {

                for (int i = 0; i < listfile.length; i++) {
                    String name = listfile[i].getName();
                    // Each match is published on its own so it appears in the grid as soon as it
                    // is found; a name matches if it contains .mp4 anywhere.
                    if (name.contains(".mp4"))
                        publishProgress(new File[]{listfile[i]});


                }
            }

            return null;
        }

        @SuppressWarnings("unchecked")
        protected void showEmptyMessage(Void aVoid) {
            super.onPostExecute(aVoid);

            // Runs on the UI thread after the scan returns; the progress messages were queued
            // earlier on the same thread, so videoFiles already holds every match.
            if (videoFiles.size() == 0)
                Toast.makeText(MyVideoActivity.this, "No Video Create", Toast.LENGTH_SHORT).show();
        }

    }


}
