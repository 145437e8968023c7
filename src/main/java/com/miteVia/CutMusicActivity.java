/*
 * Plays the audio file named by the "audio" extra on a loop and lets the user pick a start and end
 * second on a RangeBar, then returns the path and both seconds to the caller when TRIM is tapped;
 * the activity cuts nothing itself. A Handler-driven runnable keeps copying the player's position
 * and duration into a SeekBar, and dragging the SeekBar seeks the player. startSec and endSec are
 * shared by the range listener, onResume (which replays from startSec) and the result intent.
 * onDestroy releases the player and drops any queued progress callbacks.
 */
package com.miteVia;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.appyvet.rangebar.RangeBar;
import com.miteVia.collagephoto.CollageUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class CutMusicActivity extends Activity {
    /**
     * Measured from the default display and used by the top bar and the ad margin; the other views
     * are sized from MenuActivity's static screen sizes.
     */
    int screenWidth;
    int screenHeight;
    String audioLink;
    MediaPlayer mediaPlayer;

    FrameLayout rootLayout;
    AdView adView;
    SeekBar seekBar;
    /**
     * Whole seconds taken from RangeBar indices; the end starts at the truncated duration, so a
     * 95,400 ms track gives endSec 95.
     */
    int startSec = 0;
    int endSec = 0;
    /**
     * Re-posts itself every millisecond while a player exists, so the bar follows playback. The
     * max is the duration in milliseconds, so progress and user seeks share that unit. With no
     * player it clears the handler's queue and stops.
     */
    private Runnable progressRunnable = new Runnable() {

        @Override
        public void run() {
            if (progressHandler != null) {
                if (mediaPlayer != null) {
                    seekBar.setProgress(mediaPlayer.getCurrentPosition());
                    seekBar.setMax(mediaPlayer.getDuration());
                    progressHandler.postDelayed(this, 1);
                } else {
                    if (progressHandler != null)
                        progressHandler.removeCallbacksAndMessages(null);
                }
            }
        }
    };
    /**
     * Created with the no-argument constructor, so it uses the Looper of the thread building the
     * activity, which is the main thread; the runnable therefore runs on the UI thread.
     */
    private Handler progressHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_cut_audio);
        Display display = getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        AppPaths.createDirectories();
        audioLink = getIntent().getStringExtra("audio");
        // With no path the activity shows a toast and finishes. finish() does not leave onCreate,
        // so the else branch keeps the views from being built.
        if (audioLink == null) {
            Toast.makeText(this, "Can't pick", Toast.LENGTH_LONG).show();
            finish();
        } else {

            rootLayout = (FrameLayout) findViewById(R.id.layoutRoot);
            // my music banner
            ImageView myMusicImageView = CollageUtils
                    .createCenterImageView(this, 0, 0, (int) (MenuActivity.screenWidth * 0.7),
                            (int) (MenuActivity.screenWidth * 0.7));
            myMusicImageView.setBackgroundResource(R.drawable.cirle_music);
            rootLayout.addView(myMusicImageView);
            // top Bar
            setupTopBar();
            // Range bar
            final RangeBar rangeBar = (RangeBar) findViewById(R.id.rangebar);
            // Full width and 20% of the screen height, lifted 10% from the bottom, which is the
            // height of the bottom strip added later, so the range bar sits just above it.
            android.widget.FrameLayout.LayoutParams params = new android.widget.FrameLayout.LayoutParams(
                    MenuActivity.screenWidth, (int) (MenuActivity.screenHeight * 0.2));
            params.gravity = Gravity.BOTTOM;
            params.bottomMargin = (int) (MenuActivity.screenHeight * 0.1);
            rangeBar.setLayoutParams(params);
            // prepare() blocks until the file is ready, so the duration is known right away. The
            // ticks are whole seconds: a 95,400 ms track gives ticks 0 to 95. Any failure here
            // (bad path or format) shows a toast, finishes and returns, so no listeners are
            // attached to an unusable player.
            try {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(audioLink);
                mediaPlayer.prepare();
                startProgressUpdates();
                mediaPlayer.start();
                mediaPlayer.setLooping(true);
                rangeBar.setTickStart(0);
                rangeBar.setTickEnd(mediaPlayer.getDuration() / 1000);
                startSec = 0;
                endSec = mediaPlayer.getDuration() / 1000;
            } catch (Exception e) {
                Toast.makeText(this, "Can't pick", Toast.LENGTH_LONG).show();
                finish();
                return;
            }
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    startProgressUpdates();
                }
            });
            // Each range change seeks to the new start so the user hears the selection at once;
            // indices are seconds, so startIndex 12 seeks to 12,000 ms.
            rangeBar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
                @Override
                public void onRangeChangeListener(RangeBar rangeBar, int startIndex, int endIndex,
                              String leftPinValue, String rightPinValue) {
                    mediaPlayer.seekTo(startIndex * 1000);
                    startSec = startIndex;
                    endSec = endIndex;
                }
            });
            // seekbar

            FrameLayout frameConfig = new FrameLayout(this);
            frameConfig.setBackgroundColor(Color.parseColor("#e5c6b8"));
            FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(
                    MenuActivity.screenWidth, (int) (MenuActivity.screenHeight * 0.1));
            params1.gravity = Gravity.BOTTOM;
            frameConfig.setLayoutParams(params1);

            rootLayout.addView(frameConfig);

            // vuza banner
            FrameLayout frameVuza = CollageUtils.createTopRightFrameLayout(this, 0, 0,
                    MenuActivity.screenWidth, (int) (MenuActivity.screenHeight * 0.1));
            frameVuza.setBackgroundResource(R.drawable.vuza_music);
            frameConfig.addView(frameVuza);
            // The progress runnable uses this field but was first posted 10 ms earlier. It runs on
            // this same thread only after onCreate returns, so the field is set by then.
            seekBar = new SeekBar(this);
            FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(
                    MenuActivity.screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            params2.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
            seekBar.setLayoutParams(params2);
            seekBar.setProgressDrawable(getResources().getDrawable(R.drawable.progress_drawable));
            seekBar.setThumb(getResources().getDrawable(R.drawable.thumb_drawable));
            frameConfig.addView(seekBar);
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress,
                                              boolean fromUser) {
                    // The runnable's own setProgress calls also reach this method, with fromUser
                    // false. Without this check, every update would seek the player to its own
                    // position.
                    if (mediaPlayer != null && fromUser) {
                        mediaPlayer.seekTo(progress);
                        mediaPlayer.seekTo(progress);
                    }
                }
            });
            // ads

            adView = new AdView(this);
            adView.setAdSize(AdSize.SMART_BANNER);
            adView.setAdUnitId(AppConstants.adUnitBanner);
            final android.widget.FrameLayout.LayoutParams params3 = new android.widget.FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params3.gravity = Gravity.TOP;
            // A top margin of 8% of the screen height equals the top bar's height, so the banner
            // sits directly below it.
            params3.topMargin = (int) (screenHeight * 0.08);
            adView.setLayoutParams(params3);
            rootLayout.addView(adView);
            adView.loadAd(new AdRequest.Builder().build());
        }
    }

    @Override
    protected void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
        if (mediaPlayer != null) {
            mediaPlayer.start();
            mediaPlayer.seekTo(startSec * 1000);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        if (progressHandler != null)
            progressHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Removing before posting leaves at most one copy of the runnable queued, however often this
     * is called.
     */
    private void startProgressUpdates() {
        progressHandler.removeCallbacks(progressRunnable);
        progressHandler.postDelayed(progressRunnable, 10);
    }

    /**
     * Builds the top bar, 8% of the screen height tall. The back icon finishes without setting a
     * result, so the caller gets RESULT_CANCELED; the TRIM button returns the selection.
     */
    public void setupTopBar() {
        FrameLayout frameTopBar = CollageUtils.createTopLeftFrameLayout(this,
                0, 0, screenWidth, (int) (screenHeight * 0.08));
        frameTopBar.setBackgroundColor(Color.parseColor("#e9f5f7"));
        rootLayout.addView(frameTopBar);
        // create view
        ImageView backView = new ImageView(this);
        backView.setBackgroundResource(R.drawable.back_change);
        android.widget.FrameLayout.LayoutParams params = new android.widget.FrameLayout.LayoutParams(
                (int) (screenHeight * 0.065), (int) (screenHeight * 0.065));
        params.gravity = Gravity.CENTER_VERTICAL;
        params.leftMargin = screenWidth / 40;
        backView.setLayoutParams(params);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        frameTopBar.addView(backView);
        TextView nameBar = new TextView(this);
        nameBar.setText("Trim Music");
        // set style
        if (Build.VERSION.SDK_INT < 23) {
            nameBar.setTextAppearance(this, android.R.style.TextAppearance_Medium);
        } else {
            nameBar.setTextAppearance(android.R.style.TextAppearance_Medium);
        }
        nameBar.setTextColor(Color.parseColor("#4d4d4d"));
        // set position
        FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params1.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
        params1.leftMargin = (int) (screenWidth * 0.2);
        nameBar.setLayoutParams(params1);
        frameTopBar.addView(nameBar);
        // trim
        FrameLayout frameNext = CollageUtils.createRightCenterFrameLayoutRightMargin(this, 0, 0,
                (int) (screenHeight * 0.16), (int) (screenHeight * 0.08));
        frameNext.setBackgroundColor(Color.parseColor("#069bad"));
        frameTopBar.addView(frameNext);

        TextView trimTxt = new TextView(this);
        trimTxt.setText("TRIM");
        // set style
        if (Build.VERSION.SDK_INT < 23) {
            trimTxt.setTextAppearance(this, android.R.style.TextAppearance_Medium);
        } else {
            trimTxt.setTextAppearance(android.R.style.TextAppearance_Medium);
        }
        trimTxt.setTextColor(Color.parseColor("#ffffff"));
        // set position
        FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params2.gravity = Gravity.CENTER;
        trimTxt.setLayoutParams(params2);
        frameNext.addView(trimTxt);
        frameNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns the unchanged path plus the range in whole seconds; a range of 12 to 40
                // sends start_sec 12 and end_sec 40.
                Intent result = new Intent();
                result.putExtra("trim_link", audioLink);
                result.putExtra("start_sec", startSec);
                result.putExtra("end_sec", endSec);
                setResult(RESULT_OK, result);
                finish();
            }
        });
    }
}
