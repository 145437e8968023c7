/*
 * Plays one video, given by path in the "KEY_LINK_VIDEO" extra, in a looping square player under a
 * header. A share button sits below the player and a banner ad at the bottom. onCreate reads the
 * path and builds the player before the header. The back arrow and the system back key both start
 * MenuActivity in a fresh task instead of returning to the previous screen. onDestroy stops
 * playback and recursively clears the view tree.
 */
package com.miteVia;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsSpinner;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.miteVia.collagephoto.CollageUtils;
import com.miteVia.views.IoUtilities;
import com.facebook.ads.AdSettings;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;

public class SaveActivity extends Activity {
    /**
     * Static, and overwritten by each onCreate.
     */
    public static int screenWidth, screenHeight;
    AdView adView;
    FrameLayout rootLayout, videoLayout;
    VideoView videoView;
    String videoPath;
    MediaController mediaController;
    /**
     * Playback position applied in onPrepared; 0 means play from the beginning at once.
     */
    private int seekPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        requestWindowFeature(
                Window.FEATURE_NO_TITLE);

        setContentView(R.layout.save_activity);

        rootLayout = (FrameLayout) findViewById(R.id.layout_root);

        Display display = getWindowManager().getDefaultDisplay();

        screenWidth = display.getWidth();
        screenHeight = display.getHeight();

        videoPath = getIntent().getStringExtra("KEY_LINK_VIDEO");

        // setupVideoPlayer may call finish when the file is missing, but finish does not end
        // onCreate, so setupHeader still runs and the header and ad are still built.
        setupVideoPlayer();
        setupHeader();
    }

    @Override
    protected void onDestroy() {
        // The banner is destroyed first; videoView exists even when the video failed to load,
        // because setupVideoPlayer creates it before checking the file.
        if (adView != null)
            adView.destroy();
        super.onDestroy();
        videoView.stopPlayback();
        recycleView(rootLayout);

    }

    /**
     * Walks the view tree depth first, detaching background drawable callbacks and clearing image
     * drawables so they no longer reference their views. AdapterView is not descended into and not
     * emptied, since it rejects removeAllViews. Other groups are emptied after each of their
     * children has been cleared.
     */
    protected void recycleView(View view) {
        if (view != null) {

            if (view.getBackground() != null) {
                view.getBackground().setCallback(null);
            }
            if (view instanceof ImageView) {

                ((ImageView) view).setImageDrawable(null);
            }
            if (view instanceof ViewGroup && !(view instanceof AdapterView)) {

                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {

                    recycleView(((ViewGroup) view).getChildAt(i));

                }
                if (!(view instanceof AbsSpinner) && !(view instanceof AbsListView))
                    ((ViewGroup) view).removeAllViews();
            }

        }
    }

    @Override
    public void onBackPressed() {

        // NEW_TASK together with CLEAR_TASK removes every activity in the task, this one included,
        // and leaves MenuActivity as the only screen; super is not called, so the default back
        // action does not also run.
        Intent goToMenu = new Intent(SaveActivity.this, MenuActivity.class);
        goToMenu.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(goToMenu);

    }

    public void setupHeader() {

        // Header strip 8% of the screen height tall; the player is placed directly below it.
        FrameLayout headerLayout = CollageUtils.createTopLeftFrameLayout(this, 0, 0, screenWidth, (int) (screenHeight * 0.08));

        headerLayout.setBackgroundColor(Color.parseColor("#e9f5f7"));
        rootLayout.addView(headerLayout);

        ImageView backButton = new ImageView(this);
        backButton.setBackgroundResource(R.drawable.back_change);

        // Square back button, 6.5% of the screen height per side, inset a fortieth of the screen
        // width from the left.
        FrameLayout.LayoutParams backPara = new FrameLayout.LayoutParams(
                (int) (screenHeight * 0.065), (int) (screenHeight * 0.065));
        backPara.gravity = Gravity.CENTER_VERTICAL;
        backPara.leftMargin = screenWidth / 40;
        backButton.setLayoutParams(backPara);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                Intent goToMenu = new Intent(SaveActivity.this, MenuActivity.class);
                goToMenu.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(goToMenu);

            }
        });

        headerLayout.addView(backButton);

        TextView previewText = new TextView(this);
        previewText.setText("Preview & Share");

        // The two-argument setTextAppearance is the form available before API 23; from 23 on, the
        // one-argument form is used.
        if (Build.VERSION.SDK_INT < 23) {
            previewText.setTextAppearance(this,
                    android.R.style.TextAppearance_Large);
        } else {
            previewText.setTextAppearance(
                    android.R.style.TextAppearance_Large);

        }
        previewText.setTextColor(Color.parseColor("#4d4d4d"));

        FrameLayout.LayoutParams labelPara = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        labelPara.gravity = Gravity.CENTER;
        previewText.setLayoutParams(labelPara);
        headerLayout.addView(previewText);
        previewText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
            }
        });


        // The offset 0.08 h + w is the header height plus the side of the square player, so the
        // menu bar starts right under the video: on a 1080x1920 screen, 153.6 + 1080 gives 1233
        // px, with a bar 230 px tall.
        FrameLayout menulayout = CollageUtils.createTopRightFrameLayout(this, 0, (int) (screenHeight * 0.08 + screenWidth), screenWidth, (int) (screenHeight * 0.12));
        menulayout.setBackgroundColor(Color.parseColor("#e9f3f4"));
        rootLayout.addView(menulayout);


        ImageView shareButton = CollageUtils.createCenterImageView(this, 0, 0, (int) (screenHeight * 0.1), (int) (screenHeight * 0.1));
        shareButton.setImageResource(R.drawable.icon_share_change);
        menulayout.addView(shareButton);
        shareButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Sends the file as a stream with a generic video type and lets the user pick the
                // target app from a chooser.
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("video/*");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject Here");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "Here is the share content body");

                Uri uri = Uri.fromFile(new File(videoPath));

                shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
                startActivity(Intent.createChooser(shareIntent, "Share via"));

            }
        });

        //Ads
        adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(AppConstants.adUnitBanner);
        FrameLayout.LayoutParams adParams = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        adParams.gravity = Gravity.BOTTOM;
        adView.setLayoutParams(adParams);
        rootLayout.addView(adView);

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("7316AA2B1AC6DF2A8EBC67AA9E5CB6D6")
                .build();
        adView.loadAd(adRequest);
        // Registers a further test device id with the com.facebook.ads settings, separate from the
        // one on the ad request above.
        AdSettings.addTestDevice("86f02a5897119413fb5c90a445c395f3");
    }

    public void setupVideoPlayer() {
        // The player area is a square as wide as the screen, placed just below the 8% header.
        videoLayout = CollageUtils.createTopLeftFrameLayout(this, 0, (int) (screenHeight * 0.08), screenWidth, screenWidth);
        rootLayout.addView(videoLayout);

        videoView = IoUtilities.createCenteredVideoView(this, 0, 0, screenWidth, screenWidth);
        videoLayout.addView(videoView);

        // The controller is anchored to the video view, drives it, and is attached only once.
        if (mediaController == null) {
            // create an object of media controller class
            mediaController = new MediaController(SaveActivity.this) {
            };
            mediaController.setAnchorView(videoView);

            // set the media controller for video view
            mediaController.setMediaPlayer(videoView);
            // set the media controller in the video view
            videoView.setMediaController(mediaController);
        }
        // The file check comes after videoView is added, so onDestroy can still stop it; a missing
        // file shows a toast and closes the screen without setting a path.
        if (!IoUtilities.fileExists(videoPath)) {
            Toast.makeText(this, "Video can't load", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        videoView.setVideoPath(videoPath);

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Loops the video. When seekPosition is 0, playback starts at once; otherwise the
                // player is left paused at that position with the controller shown.
                mp.setLooping(true);
                mediaController.show();
                mediaController.setEnabled(true);
                videoView.seekTo(seekPosition);
                if (seekPosition == 0) {
                    videoView.start();
                } else {
                    videoView.pause();
                    mp.pause();
                }

            }
        });
    }
}
