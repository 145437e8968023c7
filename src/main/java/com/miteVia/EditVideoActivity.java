/*
 * Plays a video given by path in the launching intent inside a square preview and lets the user
 * add a border image, an animated frame sequence, an effect clip or background music, or change
 * how long each photo shows, then exports the result through chains of ffmpeg commands. Every
 * choice is kept in the static editSession, which the click handlers write and saveVideo reads to
 * pick one of three export routes. Animated themes are loaded into frameList by LoadFramesTask,
 * after which a Timer posts frame indices to FrameHandler, and FrameHandler draws each frame into
 * previewImage on the main thread. Each ffmpeg chain runs its commands one at a time: every step
 * starts the next from its finish callback.
 */
package com.miteVia;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsSpinner;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.miteVia.collagephoto.CollageUtils;
import com.miteVia.views.EffectVideo;
import com.miteVia.views.IoUtilities;
import com.miteVia.views.Tag;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class EditVideoActivity extends Activity{

  /**
   * Display size read in onCreate. Nearly every view size in this activity is a fraction of these
   * two values, and the preview square is screenWidth by screenWidth.
   */
  public static   int screenWidth;
  public static   int screenHeight;
  /**
   * Static, so it stays reachable after this instance is gone; onCreate replaces it with a fresh
   * ItemData on each start. title holds the launch video, path is the base that effects are
   * rendered from, and currentVideo is what plays now and what export starts from.
   */
  public static   ItemData editSession;
  public FrameLayout rootLayout;
  FrameLayout themePanel;
  FrameLayout effectPanel;
  FrameLayout musicPanel;
  FrameLayout titleBar;
  FrameLayout tabBar;
  FrameLayout musicPickButton;
  FrameLayout previewFrame;
  FrameLayout previewContainer;
  LinearLayout animationRow;
  LinearLayout effectRow;
  LinearLayout themeRow;
  ImageView previewImage;
  VideoView videoView;
  ProgressDialog progressDialog;
  /**
   * Set to the final file path when an export chain ends in success, just before SaveActivity
   * opens.
   */
  String exportedVideoPath;
  private InterstitialAd interstitialAd;
  MediaPlayer musicPlayer;
  ImageView musicButton;
  /**
   * Frame animation state. frameTimer fires frameTask every 60 ms on its own thread, frameTask
   * posts frameIndex to frameHandler and then bumps it, and frameHandler resets frameIndex to 0
   * once it runs past the end of frameList.
   */
  private Timer frameTimer;
  private int frameIndex;
  private FrameHandler frameHandler;
  FrameTimerTask frameTask;
  FrameLayout animationPanel;


  /**
   * Ordered paths of the current animated theme's frames. LoadFramesTask fills it on a background
   * thread, and FrameHandler reads it by message index.
   */
  ArrayList<String> frameList = new ArrayList<String>();

  /**
   * Flipped each time the duration tab is released.
   */
  boolean panelOpen = false;
  int selectedIndex = 0;
  /**
   * Mirrors the play button: true while the preview plays, so the next tap pauses it.
   */
  boolean playing=true;
  ImageView exitButton;
  ImageView playButton;
  /**
   * Progress loop: copies the VideoView position and duration into the seek bar and reposts itself
   * 1 ms later, so it keeps running until removeCallbacks is called for it. scheduleProgressUpdate
   * starts it, a seek-bar drag stops it, and onDestroy removes it. Setting progress from here
   * calls onProgressChanged with fromUser false, so it never seeks the video.
   */
  private Runnable progressRunnable= new Runnable() {
    @Override
    public void run() {
      seekBar.setProgress(videoView.getCurrentPosition());
      seekBar.setMax(videoView.getDuration());
      progressHandler.postDelayed(this,1);
    }
  };
  private Handler progressHandler = new Handler();
  SeekBar seekBar;
  int seekPosition = 0;
  /**
   * Scratch fields for splitting a millisecond value into clock parts, for example 3,725,000 ms
   * gives hours 1, minutes 2 and seconds 5.
   */
  int remainingMs, hours, minutes, seconds;
  ImageView themeIcon,animationIcon, durationIcon;

  /**
   * Request codes passed to startActivityForResult and matched again in onActivityResult.
   */
  final int REQUEST_AUDIO = 1;
  final int REQUEST_THEME = 3;
  final int REQUEST_ANIMATION = 5;
  final String KEY_INDEX_NAME = "index_name";
  /**
   * Source tag stored in a FileEntry when a border comes from a file; buildOverlayCommand tests it
   * next to source 1, which loads the border from assets.
   */
  final int SOURCE_FILE = 2;

  /**
   * Seconds each photo stays on screen. changeDuration turns it into the ffmpeg input framerate,
   * and the music picker receives it as DURATION_FRAME.
   */
  public static float frameDuration = 1F;

  @Override
  protected void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);

    // Both window calls come before setContentView; requestWindowFeature fails on Android once
    // content has been set.
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.layout_edit_video);
    Display display = getWindowManager().getDefaultDisplay();
    frameHandler = new FrameHandler();
    screenWidth = display.getWidth();
    screenHeight = display.getHeight();
    rootLayout = (FrameLayout)findViewById(R.id.layout_root);
    // Defaults to 1 second when the intent has no KEY_DURATION extra.
    frameDuration = getIntent().getFloatExtra("KEY_DURATION",1F);
    editSession = new ItemData();
    // The same intent path goes into title, currentVideo and path, so at start the original, the
    // base for effects and the playing video are the same file.
    editSession.clear();
    editSession.title = getIntent().getStringExtra("KEY_LINK_VIDEO");
    editSession.currentVideo = getIntent().getStringExtra("KEY_LINK_VIDEO");
    editSession.path = getIntent().getStringExtra("KEY_LINK_VIDEO");

    // Order matters. setupVideoView needs rootLayout and editSession.title. setupSeekBar hooks the
    // prepared listener onto videoView and creates playButton, which the tab and duration handlers
    // use later. buildPanels builds click handlers that use previewContainer and videoView.
    setupTitleBar();
    setupTabBar();
    setupVideoView();
    setupSeekBar();
    buildPanels();
    rootLayout.setBackgroundColor(Color.parseColor("#2c3947"));

    // The interstitial is shown from onAdLoaded as soon as it loads; a load error only shows a
    // toast with the ad error message.
    interstitialAd = new com.facebook.ads.InterstitialAd(this, AppConstants.facebookPlacement);
    interstitialAd.setAdListener(new InterstitialAdListener() {
      @Override
      public void onInterstitialDisplayed(Ad ad) {
        // Interstitial ad displayed callback
      }

      @Override
      public void onInterstitialDismissed(Ad ad) {
      // Interstitial dismissed callback
      }

      @Override
      public void onError(Ad ad, AdError adError) {
        Toast.makeText(EditVideoActivity.this, "Error: " + adError.getErrorMessage(), Toast.LENGTH_LONG).show();
      }

      @Override
      public void onAdLoaded(Ad ad) {
        // Show the ad when it's done loading.
        interstitialAd.show();
      }

      @Override
      public void onAdClicked(Ad ad) {

      }

      @Override
      public void onLoggingImpression(Ad ad) {

      }
    });


    AdSettings.addTestDevice("YOUR_TEST_DEVICE_HASH");
    interstitialAd.loadAd();
  }

  @Override
  protected void onDestroy() {
    // The ad is released before the superclass teardown; the rest of the cleanup follows it.
    if (interstitialAd != null) {
      interstitialAd.destroy();
    }
    super.onDestroy();

    // Stops the frame timer and drops queued frame messages so FrameHandler stops drawing into
    // views that are being torn down.
    if (frameTimer != null) {
      frameTimer.cancel();
      frameHandler.removeCallbacksAndMessages(null);
      frameTimer = null;

    }
    // Clears the overlay background, then walks the whole view tree to detach drawables before the
    // activity is gone.
    previewContainer.setBackground(null);
    recycleView(rootLayout);

    // Stops the preview, ends the seek-bar loop, frees the music player and clears Glide's memory
    // cache.
    videoView.stopPlayback();
    progressHandler.removeCallbacks(progressRunnable);
    if (musicPlayer != null) {
      musicPlayer.release();
      musicPlayer = null;
    }
    Glide.get(this).clearMemory();
  }



  /**
   * Builds the theme, music, effect and animation panels, each starting INVISIBLE. The theme,
   * music and animation panels share one slot just above the tab bar (12% of the height up, 13%
   * tall), so the tab listeners hide the others before showing one.
   */
  public void buildPanels(){

    //*** Theme panel.. ***//
    themePanel = CollageUtils.createBottomLeftFrameLayout(this, 0, (int) (screenHeight * 0.12F), screenWidth, (int) (screenHeight * 0.13));
    rootLayout.addView(themePanel);
    HorizontalScrollView scrollView = new HorizontalScrollView(this);
    scrollView.setHorizontalScrollBarEnabled(false);
    themeRow = new LinearLayout(this);
    FrameLayout.LayoutParams rowLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) (screenHeight * 0.13));
    rowLayoutParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
    themeRow.setLayoutParams(rowLayoutParams);
    scrollView.addView(themeRow);
    themePanel.addView(scrollView);
    themePanel.setVisibility(View.INVISIBLE);

    // Row order is the "none" button, then installed borders, then the store button;
    // onActivityResult rebuilds the row in the same order.
    addNoBorderButton(themeRow, R.drawable.icon_none, 0);

    addBorderThemes(themeRow);
    addBorderStoreButton(themeRow);



    //*** Music panel.. ***//
    musicPanel = CollageUtils.createBottomLeftFrameLayout(this, 0, (int) (screenHeight * 0.12), screenWidth, (int) (screenHeight * 0.13));
    rootLayout.addView(musicPanel);
    musicPanel.setVisibility(View.INVISIBLE);
    // Centered pick button, 40% of the width wide and 8% of the width tall; the music tab fills in
    // its label each time the panel opens.
    musicPickButton = CollageUtils.createCenterFrameLayout(this, 0, 0, (int) (screenWidth * 0.4), (int) (screenWidth * .08));
    musicPickButton.setBackgroundResource(R.drawable.triangle);
    musicPanel.addView(musicPickButton);
    musicPickButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // Hides the panel and resets the tab icon before leaving, so the panel is closed when the
        // music list returns a result.
        musicPanel.setVisibility(View.INVISIBLE);
        musicButton.setBackgroundResource(R.drawable.icon_music);
        Intent data = new Intent(EditVideoActivity.this,ListMusicActivity.class);
        data.putExtra("DURATION_FRAME",frameDuration);
        startActivityForResult(data, REQUEST_AUDIO);
      }
    });

    //*** Effect panel.. ***//
    effectPanel = CollageUtils.createTopLeftFrameLayout(this, 0, (int) (screenHeight * 0.08 + screenWidth + screenHeight * 0.13), screenWidth, (int) (screenHeight * 0.13));
    effectPanel.setBackgroundColor(Color.parseColor("#a0b1b6"));
    rootLayout.addView(effectPanel);
    effectPanel.setVisibility(View.INVISIBLE);
    buildEffectPanel();

    //*** Animation panel.. ***//
    buildAnimationPanel();

  }



    public void buildAnimationPanel(){

      // Same slot and size as the theme and music panels; the animation tab toggles it.
      animationPanel = CollageUtils.createBottomLeftFrameLayout(this, 0, (int) (screenHeight * 0.12), screenWidth, (int) (screenHeight * 0.13));
      this.rootLayout.addView(animationPanel);
      animationPanel.setVisibility(View.INVISIBLE);

      HorizontalScrollView scrollView = new HorizontalScrollView(this);
      scrollView.setHorizontalScrollBarEnabled(false);
      animationRow = new LinearLayout(this);
      FrameLayout.LayoutParams rowParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) (screenHeight * 0.13));
      rowParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
      animationRow.setLayoutParams(rowParams);
      scrollView.addView(animationRow);
      animationPanel.addView(scrollView);

      // Row order is "none", then installed animated themes, then the store button, matching the
      // rebuild in onActivityResult.
      addNoAnimationButton(animationRow,R.drawable.icon_none,0);
      addAnimatedThemes(animationRow);
      addAnimatedThemeStoreButton(animationRow);

    }

  /**
   * Creates the animated theme directory if missing, with mkdir making one level only. Each entry
   * whose name has neither "_MA" nor "nomedia" becomes a thumbnail, and every other entry is
   * deleted recursively. The row follows listFiles order, which is not sorted.
   */
  public void addAnimatedThemes(LinearLayout linear){

    String dirPath = AppPaths.aniThemeDir();
    File dir = new File(dirPath);
    dir.mkdir();

    File[] files = dir.listFiles();
    String name = "";
    if(screenWidth > 1080){
    }

    if(files != null && files.length > 0) {
      for (int i = 0; i < files.length; i++) {
        name = files[i].getName();
        if (!name.contains("_MA") && !name.contains("nomedia")) {
          addAnimatedThemeItem(linear , name , files[i].getPath());
        } else {
          IoUtilities.deleteRecursively(files[i]);
        }
      }
    }
  }

  /**
   * A theme is a folder holding icon_<folder name>.png, numbered frames and, in some folders,
   * music.mp3. Selecting it clears the overlay, places the video by the theme's level, swaps in
   * the theme music or silence, and starts loading the frames.
   */
  public void addAnimatedThemeItem(LinearLayout linear,String name,String path) {

    FrameLayout layout = CollageUtils.createCenterLinearFrameLayout(this, 0, 0, (int) (screenHeight * 0.12), (int) (screenHeight * 0.12));
    final ImageView background = CollageUtils.createCenterImageView(this, 0, 0, (int) (screenHeight * 0.11), (int) (screenHeight * 0.11));

    // The thumbnail lives inside the theme folder, for example theme7/icon_theme7.png.
    Glide.with(this).load(path + "/icon_" + name + ".png").into(background);
    layout.addView(background);
    linear.addView(layout);
    background.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        try {
          // Drops any previous border or theme overlay before the new one is built.
          previewContainer.removeAllViews();
          ImageView preview = CollageUtils.createCenterImageView(EditVideoActivity.this, 0, 0, screenWidth, screenWidth);
          previewContainer.addView(preview);
          preview.clearAnimation();

          File dir = new File(path);
          // Theme folders are named "theme<level>"
          int levelIndex = Integer.parseInt(new File(path).getName().replace("theme", ""));
          ViewPlacement placement = null;
          placement = BorderLayouts.borderLayoutFromConfig(EditVideoActivity.this, levelIndex, screenWidth, screenWidth);
          // BorderLayouts decides where and how large the video sits inside the square for this
          // level.
          videoView.setLayoutParams(placement.params);

          File[] files = dir.listFiles();
          if (files != null && files.length != 0) {
            // Stops the old player before a new one is made.
            if (musicPlayer != null) {
              musicPlayer.release();
            }
            // Theme music replaces any music picked earlier, and editSession.musicPath follows
            // whichever file is playing.
            if (IoUtilities.fileExists(path + "/music.mp3")) {

              try {
                musicPlayer = new MediaPlayer();
                musicPlayer.setDataSource(path + "/music.mp3");
                musicPlayer.prepare();
                musicPlayer.start();
                musicPlayer.setLooping(true);
                editSession.musicPath = path + "/music.mp3";
              } catch (Exception e) {
              }
            } else {
              editSession.musicPath = null;
              if (musicPlayer != null) {
                musicPlayer.release();
              }
              musicPlayer = null;
            }

            // previewImage is the view FrameHandler draws frames into; a new one is added for each
            // selected theme.
            previewImage = CollageUtils.createCenterImageView(EditVideoActivity.this, 0, 0, screenWidth, screenWidth);
            previewContainer.addView(previewImage);
            previewImage.clearAnimation();

            // Frames load asynchronously; the 60 ms frame timer starts only in
            // LoadFramesTask.onPostExecute.
            new LoadFramesTask(path).execute();
            // A border and an animated theme exclude each other: selecting a theme clears
            // borderFrame. The LabeledValue holds the folder path and the folder's entry count.
            editSession.borderFrame = null;
            editSession.animatedTheme = new LabeledValue(path, files.length);

          }
        }catch(Exception e){

        }
      }
    });
  }

  /**
   * "None" for animations: clears the overlay, the theme and its music. The level argument and the
   * params built here are not applied to the button.
   */
  public void addNoAnimationButton(LinearLayout linear,int resId,int level){
    FrameLayout layout = CollageUtils.createCenterLinearFrameLayout(this, 0, 0, (int) (screenHeight * 0.12), (int) (screenHeight * 0.12));
    Button button = CollageUtils.createCenteredButton(this, 0, 0, (int) (screenHeight * 0.11), (int) (screenHeight * 0.11));
    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (screenHeight * 0.11), (int) (screenHeight * 0.11));
    params.gravity = Gravity.CENTER;
    button.setBackgroundResource(resId);
    layout.addView(button);
    linear.addView(layout);
    button.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        previewContainer.removeAllViews();
        editSession.animatedTheme = null;
        // Music is cleared along with the theme because a theme may have set it from its own
        // music.mp3.
        editSession.musicPath = null;
        try {
          if (musicPlayer != null) {
            musicPlayer.release();
          }
          musicPlayer = null;
        } catch (Exception e) {
        }
      }
    });
  }

  /**
   * "None" for borders: clears the overlay and the border, then restores the level 0 video
   * placement. The level argument is not read.
   */
  public void addNoBorderButton(LinearLayout linear,int resId,int level){

    FrameLayout layout = CollageUtils.createCenterLinearFrameLayout(this, 0, 0, (int) (screenHeight * 0.12), (int) (screenHeight * 0.12));
    Button button = CollageUtils.createCenteredButton(this, 0, 0, (int) (screenHeight * 0.11), (int) (screenHeight * 0.11));
    button.setBackgroundResource(resId);
    layout.addView(button);
    linear.addView(layout);
    button.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        previewContainer.removeAllViews();
        editSession.borderFrame = null;
        int s = screenWidth;
        ViewPlacement placement = BorderLayouts.borderLayoutForLevel(EditVideoActivity.this, 0, s, s);
        videoView.setLayoutParams(placement.params);
      }
    });
  }

  public void addBorderThemes(LinearLayout linear){

    String dirPath = AppPaths.borderThemeDir();
    File dir = new File(dirPath);
    dir.mkdir();

    File[] files = dir.listFiles();
    String name = "";
    if(screenWidth > 1080){
    }

    if(files != null && files.length > 0) {
      for (int i = 0; i < files.length; i++) {
        name = files[i].getName();
        if (!name.contains("icon") && name.contains("bother") && (name.contains(".png") || name.contains(".jpg"))) {
          if (IoUtilities.fileExists(AppPaths.borderThemeFilePath("icon_" + name))) {
            addBorderThemeItem(linear,AppPaths.borderThemeFilePath("icon_" + name) , files[i].getPath());
          } else {
            IoUtilities.deleteRecursively(new File(files[i].getPath()));
            String tstName = "icon_" + name.replace(".png", "") + "_tst";
            IoUtilities.deleteRecursively(new File(AppPaths.borderThemeFilePath(tstName)));
          }
        }
      }
    }
  }



  /**
   * Each tile shows a wave spinner until Glide delivers the 100x100 thumbnail, then hides the
   * spinner. Clicking decodes the full border image and, when it decodes, shows it over the video
   * and records it in editSession.
   */
  public void addBorderThemeItem(LinearLayout linear,String iconPath,final String path) {
    FrameLayout layout = CollageUtils.createCenterLinearFrameLayout(this, 0, 0, (int) (screenHeight * 0.12), (int) (screenHeight * 0.12));
    final ImageView background = CollageUtils.createCenterImageView(this, 0, 0, (int) (screenHeight * 0.11), (int) (screenHeight * 0.11));
    layout.addView(background);
    final com.github.ybq.android.spinkit.SpinKitView loading = new com.github.ybq.android.spinkit.SpinKitView(this);
    FrameLayout.LayoutParams loadingParams = new FrameLayout.LayoutParams((int) (screenHeight * 0.07), (int) (screenHeight * 0.07));
    loadingParams.gravity = Gravity.CENTER;
    loading.setLayoutParams(loadingParams);
    loading.setIndeterminateDrawable(new com.github.ybq.android.spinkit.style.Wave());
    layout.addView(loading);

    Glide.with(this).load(iconPath).asBitmap().into(new SimpleTarget<Bitmap>(100, 100) {
      @Override
      public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
        background.setImageBitmap(resource);
        loading.setVisibility(View.INVISIBLE);
      }
    });


    linear.addView(layout);
    background.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        if(screenWidth > 1280){

        }
        previewContainer.removeAllViews();
        ImageView preview = CollageUtils.createCenterImageView(EditVideoActivity.this, 0, 0, screenWidth, screenWidth);
        previewContainer.addView(preview);

        // Tries a plain decode sampled against 720 px first, and falls back to the
        // encrypted-bitmap loader when that yields null.
        Bitmap bm = CollageUtils.decodeSampledBitmap(new File(path),720);
        if(bm == null) bm = CollageUtils.loadEncryptedBitmap(path);

        // When neither decoder returns a bitmap, the click leaves an empty preview image and keeps
        // the border selection unchanged.
        if(bm != null){
          preview.setImageBitmap(bm);
          int slashPos = path.lastIndexOf("/");
          String fileName = path.substring(slashPos+1);
          // The level number sits between the 6-character prefix and the extension
          int level = Integer.parseInt(fileName.substring(6,fileName.length()-4));
          // Recorded with SOURCE_FILE so buildOverlayCommand reloads the border from this path at
          // export.
          editSession.borderFrame = new FileEntry(path,level,SOURCE_FILE);

          int s = screenWidth;
          ViewPlacement placement = BorderLayouts.borderLayoutForLevel(EditVideoActivity.this, level, s, s);
          videoView.setLayoutParams(placement.params);

        }
      }
    });
  }

  /**
   * Builds the effect row: a "none" item, then effects already on disk, then LoadEffectVideoTask,
   * run asynchronously on the same row.
   */
  public void buildEffectPanel(){
    HorizontalScrollView scrollView =new HorizontalScrollView(this);
    scrollView.setHorizontalScrollBarEnabled(false);
    effectRow = new LinearLayout(this);
    FrameLayout.LayoutParams rowLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) (screenHeight * 0.12));
    rowLayoutParams.gravity = Gravity.LEFT;
    effectRow.setLayoutParams(rowLayoutParams);
    scrollView.addView(effectRow);
    effectPanel.addView(scrollView);
    // The "none" item is an EffectVideo with duration 0 and a drawable icon, so addEffectNoneItem
    // can tell it apart from clip effects by iconResId.
    addEffectNoneItem(effectRow,new EffectVideo(0, R.drawable.icon_no_none,""));
    addEffectFolders(effectRow);
    new LoadEffectVideoTask(this,effectRow,true).execute();
  }

  /**
   * Pairs each icon in the effect directory with its clip, creating the directory if missing. A
   * PNG without a matching .mp4 is skipped, and a pair whose clip MediaPlayer can't open is
   * deleted.
   */
  public void addEffectFolders(LinearLayout linear){

    String dirPath = AppPaths.effectVideoDir();
    File dir = new File(dirPath);
    dir.mkdir();

    File[] files = dir.listFiles();
    String name = "";
    if(screenWidth > 1080){
    }

    if(files != null && files.length > 0) {
      for (int i = 0; i < files.length; i++) {
        name = files[i].getName();
        if(name.contains(".png")){
          // Each icon_<name>.png has a matching <name>.mp4
          String videoName = name.substring(0,name.length() - 4);
          videoName = videoName.replace("icon_","");
          videoName = videoName + ".mp4";
          if(IoUtilities.fileExists(dirPath + "/" + videoName)){
            // MediaPlayer.create returns null when the clip can't be opened; here it is used only
            // to read the duration, and the player is released at once.
            MediaPlayer mp = MediaPlayer.create(this, Uri.parse(dirPath + "/" + videoName));
            if(mp != null) {
              // Whole seconds, cut down: 7,500 ms gives 7, and a clip under one second gives 0,
              // which the thumbnail click treats as "no effect".
              int duration = mp.getDuration() / 1000;
              mp.release();
              addEffectThumb(linear,files[i].getPath(),new EffectVideo(duration, 0, videoName));
            }else{
              IoUtilities.deleteRecursively(new File(dirPath + "/" + videoName));
              IoUtilities.deleteRecursively(new File(files[i].getPath()));
            }
          }
        }
      }
    }
  }


  /**
   * A tile with a nonzero duration renders the effect through applyEffect; a zero duration
   * switches the preview back to the launch video in editSession.title.
   */
  public void addEffectThumb(LinearLayout linear,final String path,final EffectVideo effect) {
    FrameLayout layout = CollageUtils.createCenterLinearFrameLayout(this, 0, 0, (int) (screenHeight * 0.1), (int) (screenHeight * 0.1));
    final ImageView background = CollageUtils.createCenterImageView(this, 0, 0, (int) (screenHeight * 0.09), (int) (screenHeight * 0.09));
    layout.addView(background);
    linear.addView(layout);
    Glide.with(this).load(path).into(background);
    background.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        if (effect.durationSeconds != 0) {
          applyEffect(effect);
          // Recorded as soon as applyEffect returns, not when the ffmpeg chain ends.
          editSession.effect = effect;
        } else {
          editSession.currentVideo = editSession.title;
          editSession.effect = null;
          videoView.pause();
          videoView.setVideoPath(editSession.currentVideo);
          videoView.start();
        }
      }
    });
  }


  /**
   * The "none" effect restarts the preview from editSession.path, the video that effects are
   * rendered from.
   */
  public void addEffectNoneItem(LinearLayout linear,EffectVideo effect){
    FrameLayout layout = CollageUtils.createCenterLinearFrameLayout(this, 0, 0, (int) (screenHeight * 0.1), (int) (screenHeight * 0.1));
    Button background = CollageUtils.createCenteredButton(this, 0, 0, (int) (screenHeight * 0.09), (int) (screenHeight * 0.09));
    // Uses the icon only when one is given; effect clips carry icon 0.
    if(effect.iconResId != 0) background.setBackgroundResource(effect.iconResId);
    layout.addView(background);
    linear.addView(layout);
    background.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // Pausing before setVideoPath and starting after it reloads the preview; the prepared
        // listener then loops it again.
        editSession.currentVideo = editSession.path;
        videoView.pause();
        videoView.setVideoPath(editSession.path);
        videoView.start();
        editSession.effect = null;

      }
    });
  }

  /**
   * Checks that the effect clip opens by creating and releasing a MediaPlayer, then renders the
   * effect onto editSession.path into the temp file effect.mp4. Effects are always rendered from
   * the base path, so a second effect replaces the first instead of stacking on it. The preview
   * switches to the result only when the chain succeeds.
   */
  public void applyEffect(EffectVideo effect){
    MediaPlayer player = null;

    String effectPath = AppPaths.effectVideoFilePath(effect.videoName);
    if(IoUtilities.fileExists(effectPath)){
      try {
        player = MediaPlayer.create(this, Uri.parse(effectPath));
        // A null player, or an exception from create, ends the method before any dialog is shown.
        if(player == null ) return;
      }catch(Exception ex){

      }
      if(player == null) return;
      else player.release();
      // Reuses an open progress dialog; the chain's final step dismisses it and sets the field
      // back to null.
      if(progressDialog == null) progressDialog = ProgressDialog.show(this,  "Add Effect..", "", true);
      if(!progressDialog.isShowing()) progressDialog.show();

      String outputPath = AppPaths.outputTempFilePath("effect.mp4");
      ArrayList<String> commands = FfmpegCommands.splitEffectCommands(editSession.path, outputPath, effect);
      ArrayList<String[]> bundle = new ArrayList<String[]>();
      for(int i = 0; i < commands.size(); i ++){
        // Each command string is split on single spaces into the argument array ffmpeg.execute
        // expects.
        bundle.add(commands.get(i).split(" "));
      }
      runFfmpegChain(0, bundle, outputPath);
    }
  }

  /**
   * Store tile for animated themes; on return with RESULT_OK, onActivityResult rebuilds
   * animationRow so new downloads appear.
   */
  public void addAnimatedThemeStoreButton(LinearLayout linear){
    FrameLayout layout = CollageUtils.createCenterLinearFrameLayout(this, 0, 0, (int) (screenHeight * 0.12), (int) (screenHeight * 0.12));
    layout.setBackgroundColor(Color.parseColor("#269bd8"));

    layout.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(EditVideoActivity.this,ThemeAniActivity.class);
        startActivityForResult(intent,REQUEST_ANIMATION);
      }
    });

    ImageView download = new ImageView(this);
    download.setBackgroundResource(R.drawable.icon_download_online);
    FrameLayout.LayoutParams down = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    down.gravity = Gravity.CENTER;
    download.setLayoutParams(down);
    layout.addView(download);
    // The download icon is sized after it is attached, to 6% of the screen height in each
    // dimension.
    download.getLayoutParams().width = (int)(screenHeight * 0.06);
    download.getLayoutParams().height = (int)(screenHeight * 0.06);
    linear.addView(layout);
  }

  /**
   * Store tile for borders; a RESULT_OK return from ThemeActivity rebuilds themeRow.
   */
  public void addBorderStoreButton(LinearLayout linear){
    FrameLayout layout = CollageUtils.createCenterLinearFrameLayout(this, 0, 0, (int) (screenHeight * 0.12), (int) (screenHeight * 0.12));
    Button background = CollageUtils.createCenteredButton(this, 0, 0, (int) (screenHeight * 0.11), (int) (screenHeight * 0.11));
    background.setBackgroundColor(Color.parseColor("#269bd8"));
    layout.addView(background);
    linear.addView(layout);
    background.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(EditVideoActivity.this,ThemeActivity.class);
        startActivityForResult(intent,REQUEST_THEME);
      }
    });

    ImageView download = new ImageView(this);
    download.setBackgroundResource(R.drawable.icon_download_online);
    FrameLayout.LayoutParams down = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    down.gravity = Gravity.CENTER;
    download.setLayoutParams(down);
    layout.addView(download);
    download.getLayoutParams().width = (int)(screenHeight * 0.06);
    download.getLayoutParams().height = (int)(screenHeight * 0.06);
  }

  /**
   * Depth-first teardown: detaches each background drawable's callback, clears ImageView
   * drawables, and empties ViewGroups after their children are done. AdapterView subtrees are
   * skipped because AdapterView does not support removeAllViews.
   */
  protected void recycleView(View view) {

    if(view != null) {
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
        if (!(view instanceof AbsSpinner) && !(view instanceof AbsListView)) {
          ((ViewGroup) view).removeAllViews();
        }
      }
    }
  }



  public void setupVideoView() {
    int s = screenWidth;
    // The preview square sits below the title image, whose height is W*166/960, plus 20 px. On a
    // 1080-wide screen that is 186 + 20 = 206.
    previewFrame = CollageUtils.createTopLeftFrameLayout(this, 0, screenWidth * 166/960 + 20, screenWidth, screenWidth);
    previewFrame.setBackgroundColor(Color.BLUE);
    rootLayout.addView(previewFrame);
    // The VideoView and previewContainer are stacked at the same W by W size; previewContainer is
    // added second, so borders and theme frames draw over the video.
    videoView = IoUtilities.createCenteredVideoView(this, 0, 0, s, s);
    previewFrame.addView(videoView);

    previewContainer = CollageUtils.createCenterFrameLayout(this, 0, 0, s, s);
    previewFrame.addView(previewContainer);

    // A missing source video ends the activity before any path is handed to the VideoView.
    if (!IoUtilities.fileExists(editSession.title)) {
      Toast.makeText(this, "Video can't create", Toast.LENGTH_SHORT).show();
      finish();
      return;
    }
    videoView.setVideoPath(editSession.title);
  }

  @Override
  public void onBackPressed() {
    // Back never closes the editor directly; it asks through the exit dialog.
    showExitDialog();
  }

  /**
   * Exit dialog sized 0.9W by a third of that. Both buttons tint on ACTION_DOWN and act on
   * ACTION_UP. Confirming clears the session, deletes the temp data and temp output directories,
   * and starts GalleryActivity in a fresh task, which removes this activity.
   */
  public void showExitDialog(){
    final Dialog dialog = new Dialog(this);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.setContentView(R.layout.custom_show_music);
    dialog.getWindow().setLayout((int)(screenWidth*0.9),(int)(screenWidth * 0.9 / 3.0));

    final int width = (int)(screenWidth*0.9);
    final int height = (int)(screenWidth * 0.9 / 3.0);


    FrameLayout rootLayout = (FrameLayout)dialog.findViewById(R.id.layout_root_dialog);
    FrameLayout.LayoutParams rootParams = new FrameLayout.LayoutParams(width,height);
    rootLayout.setBackgroundColor(Color.parseColor("#ffffff"));

    FrameLayout header = new FrameLayout(this);
    FrameLayout.LayoutParams headerParams = new FrameLayout.LayoutParams(width,(int)(height * 0.2));
    headerParams.gravity = Gravity.TOP;
    header.setLayoutParams(headerParams);
    header.setBackgroundColor(Color.parseColor("#ece8ed"));
    rootLayout.addView(header);

    TextView textMessage = new TextView(this);
    FrameLayout.LayoutParams messageParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
    messageParams.gravity = Gravity.TOP | Gravity.LEFT;
    messageParams.setMargins((int)(width * 0.05),0,0,0);
    textMessage.setLayoutParams(messageParams);
    textMessage.setText("Exit without save?");
    textMessage.setTextColor(Color.parseColor("#484747"));
    textMessage.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
    rootLayout.addView(textMessage);



    final FrameLayout cancelFrame = new FrameLayout(this);
    FrameLayout.LayoutParams cancelParams = new FrameLayout.LayoutParams(width /2,(int)(height * 0.4));
    cancelParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
    cancelFrame.setLayoutParams(cancelParams);
    rootLayout.addView(cancelFrame);

    ImageView cancelImage = CollageUtils.createCenterImageView(this,0,0,(int)(height * 0.23),(int)(height * 0.23));
    cancelImage.setBackgroundResource(R.drawable.icon_cancel);
    cancelFrame.addView(cancelImage);
    cancelFrame.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
          case MotionEvent.ACTION_DOWN:

            cancelFrame.setBackgroundColor(Color.parseColor("#faedfc"));
            break;
          case MotionEvent.ACTION_UP:
            cancelFrame.setBackgroundColor(Color.parseColor("#ffffff"));
            dialog.dismiss();
            break;
        }
        // Returning true claims the gesture; without it the frame would not receive the ACTION_UP
        // that closes the dialog.
        return true;
      }
    });

    final FrameLayout okFrame = new FrameLayout(this);
    FrameLayout.LayoutParams okParams = new FrameLayout.LayoutParams(width /2,(int)(height * 0.4));
    okParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
    okFrame.setLayoutParams(okParams);
    rootLayout.addView(okFrame);

    ImageView okImage = CollageUtils.createCenterImageView(this,0,0,(int)(height * 0.23),(int)(height * 0.23));
    okImage.setBackgroundResource(R.drawable.icon_ok);
    okFrame.addView(okImage);
    okFrame.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
          case MotionEvent.ACTION_DOWN:

            okFrame.setBackgroundColor(Color.parseColor("#faedfc"));
            break;
          case MotionEvent.ACTION_UP:
          {
            okFrame.setBackgroundColor(Color.parseColor("#ffffff"));
            dialog.dismiss();
            // The session is cleared and temp files are deleted before the gallery opens, so no
            // draft survives this exit.
            editSession.clear();
            IoUtilities.deleteRecursively(new File(AppPaths.tempDataDir()));
            IoUtilities.deleteRecursively(new File(AppPaths.outputTempDir()));
            Intent intent = new Intent(EditVideoActivity.this, GalleryActivity.class);
            // NEW_TASK with CLEAR_TASK drops every activity in the current task, including this
            // one.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
          }
        }
        return true;
      }
    });
    dialog.show();

  }

  /**
   * Four tabs in one bar 12% of the screen tall: duration at the left, theme left of center by 11%
   * of the width, animation right of center by 11%, music at the right. On release each tab resets
   * the other icons and hides the other panels, then toggles its own panel.
   */
  public void setupTabBar(){
    tabBar = CollageUtils.createBottomLeftFrameLayout(this,0,0,screenWidth,(int)(screenHeight * 0.12));
    tabBar.setBackgroundColor(Color.parseColor("#e9f6f7"));
    rootLayout.addView(tabBar);

    FrameLayout durationLayout = new FrameLayout(this);
    FrameLayout.LayoutParams durationParams = new FrameLayout.LayoutParams(screenWidth / 5,(int)(screenHeight * 0.12));
    durationParams.gravity = Gravity.CENTER | Gravity.LEFT;
    durationParams.leftMargin = (int)(screenWidth * 0.05);
    durationLayout.setLayoutParams(durationParams);
    durationIcon = new ImageView(this);
    FrameLayout.LayoutParams durationIconParam = new FrameLayout.LayoutParams((int)(screenHeight * 0.1),(int)(screenHeight*0.1));
    durationIconParam.gravity = Gravity.CENTER;
    durationIcon.setLayoutParams(durationIconParam);
    durationIcon.setBackgroundResource(R.drawable.icon_duration);
    durationLayout.addView(durationIcon);
    tabBar.addView(durationLayout);
    // The listener returns true on ACTION_DOWN so this view also receives the ACTION_UP that does
    // the work.
    durationLayout.setOnTouchListener(new OnTouchListener() {
      @Override
      public boolean onTouch(View ww, MotionEvent event) {
        switch (event.getAction()) {
          case MotionEvent.ACTION_UP: {
            themeIcon.setBackgroundResource(R.drawable.icon_theme);
            musicButton.setBackgroundResource(R.drawable.icon_music);
            animationIcon.setBackgroundResource(R.drawable.icon_ani_theme);

            themePanel.setVisibility(View.INVISIBLE);
            musicPanel.setVisibility(View.INVISIBLE);
            effectPanel.setVisibility(View.INVISIBLE);
            animationPanel.setVisibility(View.INVISIBLE);

            durationIcon.setBackgroundResource(R.drawable.icon_duration);
            // The duration tab opens no panel: it closes all four, then shows the duration dialog.
            panelOpen = !panelOpen;

            showDurationDialog();
            break;
          }
          case MotionEvent.ACTION_DOWN:
          {
            // Pressed-state icon, swapped back on ACTION_UP.
            durationIcon.setBackgroundResource(R.drawable.icon_duration_press);
            break;
          }
        }
        return true;
      }
    });

    FrameLayout themeLayout = new FrameLayout(this);
    FrameLayout.LayoutParams themeParams = new FrameLayout.LayoutParams(screenWidth / 5,(int)(screenHeight * 0.12));
    themeParams.gravity = Gravity.CENTER;
    themeParams.leftMargin = - (int)(screenWidth *0.11);
    themeLayout.setLayoutParams(themeParams);
    themeIcon = new ImageView(this);
    FrameLayout.LayoutParams themeIconParam = new FrameLayout.LayoutParams((int)(screenHeight * 0.1),(int)(screenHeight*0.1));
    themeIconParam.gravity = Gravity.CENTER;
    themeIcon.setLayoutParams(themeIconParam);
    themeIcon.setBackgroundResource(R.drawable.icon_theme);
    themeLayout.addView(themeIcon);
    tabBar.addView(themeLayout);

    themeLayout.setOnTouchListener(new OnTouchListener() {
      @Override
      public boolean onTouch(View ww, MotionEvent event) {
        switch (event.getAction()) {
          case MotionEvent.ACTION_UP: {
            durationIcon.setBackgroundResource(R.drawable.icon_duration);
            musicButton.setBackgroundResource(R.drawable.icon_music);
            animationIcon.setBackgroundResource(R.drawable.icon_ani_theme);

            musicPanel.setVisibility(View.INVISIBLE);
            effectPanel.setVisibility(View.INVISIBLE);
            animationPanel.setVisibility(View.INVISIBLE);

            // Acts as a toggle: a second release hides the panel and restores the normal icon.
            if (themePanel.getVisibility() == View.VISIBLE) {
              themePanel.setVisibility(View.INVISIBLE);
              themeIcon.setBackgroundResource(R.drawable.icon_theme);
            } else {
              themePanel.setVisibility(View.VISIBLE);
              themeIcon.setBackgroundResource(R.drawable.icon_theme_press);
            }
            break;
          }
          case MotionEvent.ACTION_DOWN:
          {

            break;
          }
        }
        return true;
      }
    });

    FrameLayout animationLayout = new FrameLayout(this);
    FrameLayout.LayoutParams animationParams = new FrameLayout.LayoutParams(screenWidth / 5,(int)(screenHeight * 0.12));
    animationParams.gravity = Gravity.CENTER;
    animationParams.leftMargin = (int)(screenWidth * 0.11);
    animationLayout.setLayoutParams(animationParams);
    animationIcon = new ImageView(this);
    FrameLayout.LayoutParams animationIconParam = new FrameLayout.LayoutParams((int)(screenHeight * 0.1),(int)(screenHeight*0.1));
    animationIconParam.gravity = Gravity.CENTER;
    animationIcon.setLayoutParams(animationIconParam);
    animationIcon.setBackgroundResource(R.drawable.icon_ani_theme);
    animationLayout.addView(animationIcon);
    tabBar.addView(animationLayout);

    animationLayout.setOnTouchListener(new OnTouchListener() {
      @Override
      public boolean onTouch(View ww, MotionEvent event) {
        switch (event.getAction()) {
          case MotionEvent.ACTION_UP: {
            durationIcon.setBackgroundResource(R.drawable.icon_duration);
            musicButton.setBackgroundResource(R.drawable.icon_music);
            themeIcon.setBackgroundResource(R.drawable.icon_theme);

            musicPanel.setVisibility(View.INVISIBLE);
            effectPanel.setVisibility(View.INVISIBLE);
            themePanel.setVisibility(View.INVISIBLE);

            // Same toggle logic as the theme tab, for the animation panel.
            if (animationPanel.getVisibility() == View.VISIBLE) {
              animationPanel.setVisibility(View.INVISIBLE );
              animationIcon.setBackgroundResource(R.drawable.icon_ani_theme);
            } else {
              animationPanel.setVisibility(View.VISIBLE);
              animationIcon.setBackgroundResource(R.drawable.icon_ani_theme_press);
            }
            break;
          }
          case MotionEvent.ACTION_DOWN:
          {
            break;
          }
        }
        return true;
      }
    });


    FrameLayout musicLayout = new FrameLayout(this);
    FrameLayout.LayoutParams musicParams = new FrameLayout.LayoutParams(screenWidth / 5,(int)(screenHeight * 0.12));
    musicParams.gravity = Gravity.RIGHT;
    musicParams.rightMargin = (int)(screenWidth * 0.05);
    musicLayout.setLayoutParams(musicParams);
    musicButton = new ImageView(this);
    musicButton.setBackgroundResource(R.drawable.icon_music);
    FrameLayout.LayoutParams musicIconParam = new FrameLayout.LayoutParams((int)(screenHeight * 0.1),(int)(screenHeight*0.1));
    musicIconParam.gravity =  Gravity.CENTER;
    musicButton.setLayoutParams(musicIconParam);
    musicLayout.addView(musicButton);

    // Unlike the other tabs, the touch listener sits on the icon, so only touches on the icon
    // itself open the music panel.
    musicButton.setOnTouchListener(new OnTouchListener() {
      @Override
      public boolean onTouch(View ww, MotionEvent event) {
        switch (event.getAction()) {
          case MotionEvent.ACTION_UP: {
            durationIcon.setBackgroundResource(R.drawable.icon_duration);
            themeIcon.setBackgroundResource(R.drawable.icon_theme);
            animationIcon.setBackgroundResource(R.drawable.icon_ani_theme);

            themePanel.setVisibility(View.INVISIBLE);
            effectPanel.setVisibility(View.INVISIBLE);
            animationPanel.setVisibility(View.INVISIBLE);

            // Opening the panel rebuilds the pick button's label: the file name after the last
            // slash of editSession.musicPath, or "Add Music" when there is none.
            if (musicPanel.getVisibility() == View.INVISIBLE) {
              musicPanel.setVisibility(View.VISIBLE);
              musicButton.setBackgroundResource(R.drawable.icon_music_press);
              TextView musicText = CollageUtils.createCenteredTextView(EditVideoActivity.this, 0, 0, ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);
              musicText.setTextColor(Color.parseColor("#ffffff"));
              musicText.setTextSize(14);
              if (editSession.musicPath != null) {
                int slashPos = editSession.musicPath.lastIndexOf("/");
                musicPickButton.removeAllViews();
                if (slashPos != -1) {
                  String fileName = editSession.musicPath.substring(slashPos + 1);
                  // Names longer than 18 characters are cut to 17 plus "..", so a 20-character
                  // name shows its first 17 characters.
                  if (fileName.length() > 18)
                    musicText.setText(fileName.substring(0, 17) + "..");
                  else musicText.setText(fileName);
                } else
                  musicText.setText("Add Music");
              } else
                musicText.setText("Add Music");
              musicPickButton.addView(musicText);
            } else {
              musicPanel.setVisibility(View.INVISIBLE);
              musicButton.setBackgroundResource(R.drawable.icon_music);
            }
            break;
          }
          case MotionEvent.ACTION_DOWN: {
            break;
          }
        }
        return true;
      }
    });

    tabBar.addView(musicLayout);

  }

  public void setupTitleBar(){
    // Title bar: the title image across the top, the exit button at the left and the save icon at
    // the right, 8% of the screen height tall.
    titleBar = CollageUtils.createTopLeftFrameLayout(this,0,0,screenWidth,(int)(screenHeight * 0.08));
    rootLayout.addView(titleBar);

    ImageView pictureFrame = CollageUtils.createCenterImageView(this,0,0,screenWidth,screenWidth*166/960);
    Glide.with(EditVideoActivity.this).load(Uri.parse("file:///android_asset/icon/title_edit.png")).into(pictureFrame);
    titleBar.addView(pictureFrame);

    FrameLayout exportFrame = CollageUtils.createRightCenterFrameLayoutRightMargin(this,0,0,(int)(screenHeight * 0.08),(int)(screenHeight * 0.08));
    titleBar.addView(exportFrame);

    exitButton = new ImageView(this);
    Glide.with(EditVideoActivity.this).load(Uri.parse("file:///android_asset/icon/icon_exit.png")).into(exitButton);
    // Square side is 0.3W*166/960: on a 1080-wide screen, 324*166/960 = 56.02, cut to 56.
    FrameLayout.LayoutParams exitButtonParams = new FrameLayout.LayoutParams((int)((screenWidth * 0.3) * 166 / 960), (int)((screenWidth * 0.3) * 166 / 960));
    exitButtonParams.gravity = Gravity.LEFT | Gravity.CENTER;
    exitButtonParams.leftMargin = screenWidth / 30;
    exitButton.setLayoutParams(exitButtonParams);
    exitButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // The title-bar exit asks through showConfirmExit, which leaves temp files in place,
        // unlike the back-button dialog.
        showConfirmExit();
      }
    });
    titleBar.addView(exitButton);

    ImageView saveIcon = new ImageView(this);
    FrameLayout.LayoutParams saveIconParams = new FrameLayout.LayoutParams((int)(screenHeight*0.045),(int)(screenHeight * 0.045));
    saveIconParams.gravity = Gravity.CENTER;
    saveIcon.setLayoutParams(saveIconParams);
    Glide.with(EditVideoActivity.this).load(Uri.parse("file:///android_asset/icon/icon_download.png")).into(saveIcon);
    exportFrame.addView(saveIcon);
    // Export starts on release of the save icon, through the quality dialog.
    saveIcon.setOnTouchListener(new OnTouchListener() {
      @Override
      public boolean onTouch(View ww, MotionEvent event) {
        switch (event.getAction()) {
          case MotionEvent.ACTION_UP: {

            showSaveQualityDialog();
          }

        }
        return true;
      }
    });


  }

  /**
   * Quality picker with one option, "Normal Quality", checked from the start. Apply finds the
   * checked index and runs saveVideo for index 0; Cancel only dismisses.
   */
  public void showSaveQualityDialog(){
    final Dialog dialog = new Dialog(this);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.setContentView(R.layout.custom_show_music);
    dialog.getWindow().setLayout((int)(screenWidth*0.9),(int)(screenWidth * 0.9));

    final int width = (int)(screenWidth*0.9);
    final int height = (int)(screenWidth * 0.9);


    FrameLayout rootLayout = (FrameLayout)dialog.findViewById(R.id.layout_root_dialog);
    FrameLayout.LayoutParams rootParams = new FrameLayout.LayoutParams(width,height);
    rootLayout.setBackgroundColor(Color.parseColor("#ffffff"));

    // A thin line about 12% of the dialog height below the top, placed by offsetting from the
    // center by half the height.
    FrameLayout topLine = CollageUtils.createCenterFrameLayout(this, 0, -(height/2) + (int) (height * 0.12), width, (int)(height * 0.005));
    topLine.setBackgroundColor(Color.parseColor("#da566f"));

    rootLayout.addView(topLine);

    TextView titleResolution = IoUtilities.createTextView(this,  width / 30,  height / 40,  ActionBar.LayoutParams.WRAP_CONTENT,  ActionBar.LayoutParams.WRAP_CONTENT);
    titleResolution.setText("Save with quality?");
    titleResolution.setTextColor(Color.BLACK);
    titleResolution.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
    rootLayout.addView(titleResolution);

    ListView listTime = new ListView(this);
    FrameLayout.LayoutParams listParams = new FrameLayout.LayoutParams( width * 1,(int)(height * 0.77));
    listParams.gravity = Gravity.CENTER;
    listParams.setMargins(0,(int) (height * 0.01),0,0);
    listTime.setLayoutParams(listParams);
    rootLayout.addView(listTime);

    final ArrayList<Tag>items = new ArrayList<Tag>();
    items.add(new Tag("Normal Quality",true));

    DurationAdapter adapter = new DurationAdapter(this,items);
    listTime.setAdapter(adapter);
    listTime.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    listTime.setOnItemClickListener(new OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> adapter, View w, int position, long id) {

        // Clears every check before setting the tapped one, so at most one item is checked.
        for(int i = 0;i < items.size() ; i++){
          items.get(i).checked = false;
        }
        items.get(position).checked = true;
      }
    });

    final FrameLayout cancelFrame = new FrameLayout(this);
    FrameLayout.LayoutParams cancelParams = new FrameLayout.LayoutParams(width /2,(int)(height * 0.1));
    cancelParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
    cancelFrame.setLayoutParams(cancelParams);
    cancelFrame.setBackgroundColor(Color.parseColor("#b2c7c9"));
    rootLayout.addView(cancelFrame);
    cancelFrame.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {

        cancelFrame.setBackgroundColor(Color.parseColor("#e6245f"));
        dialog.dismiss();
      }
    });
    TextView cancelText = new TextView(this);
    FrameLayout.LayoutParams cancelTextParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
    cancelTextParams.gravity = Gravity.CENTER;
    cancelText.setLayoutParams(cancelTextParams);
    cancelText.setText("Cancel");
    cancelText.setTextColor(Color.WHITE);
    cancelText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
    cancelFrame.addView(cancelText);

    final FrameLayout okFrame = new FrameLayout(this);
    FrameLayout.LayoutParams okParams = new FrameLayout.LayoutParams(width /2,(int)(height * 0.1));
    okParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;

    okFrame.setLayoutParams(okParams);
    okFrame.setBackgroundColor(Color.parseColor("#419ea9"));

    TextView okText = new TextView(this);
    FrameLayout.LayoutParams okTextParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
    okTextParams.gravity = Gravity.CENTER;
    okText.setLayoutParams(okTextParams);
    okText.setText("Apply");
    okText.setTextColor(Color.WHITE);
    okText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
    okFrame.addView(okText);
    rootLayout.addView(okFrame);

    dialog.show();
    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
      @Override
      public void onDismiss(DialogInterface dialog) {
      }
    });
    okFrame.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // Takes the last checked index; -1 means nothing is checked, and the dialog then stays
        // open.
        int index = -1;
        for(int i = 0;i < items.size() ; i++){
          if(items.get(i).checked == true) index = i;
        }
        if(index != -1) {
          cancelFrame.setBackgroundColor(Color.parseColor("#e6245f"));
          dialog.dismiss();
          if(index == 0){

            saveVideo();

          }
        }
      }
    });
  }

  /**
   * Non-cancelable confirm dialog from custom_dialog. Yes restarts the gallery in a fresh task
   * without clearing the session or temp files; No only dismisses.
   */
  public void showConfirmExit(){
    final Dialog dialog = new Dialog(this);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.setContentView(R.layout.custom_dialog);
    dialog.setCancelable(false);
    TextView text = (TextView) dialog.findViewById(R.id.message);
    TextView title = (TextView) dialog.findViewById(R.id.title);
    Button yesButton = (Button) dialog.findViewById(R.id.button2);
    Button noButton = (Button)dialog.findViewById(R.id.next_button);
    RelativeLayout layout = (RelativeLayout)dialog.findViewById(R.id.rlmain);

    title.setText(boldUnderline("Exit Without Save"));

    text.setText("Confirm Exit ?");
    dialog.show();


    yesButton.setText(boldUnderline("Yes"));
    noButton.setText(boldUnderline("No"));

    yesButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        dialog.dismiss();

        Intent intent = new Intent(EditVideoActivity.this, GalleryActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
      }
    });

    noButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        dialog.dismiss();
      }
    });

  }

  /**
   * Bold and underline spans cover the whole text, with flags 0.
   */
  public SpannableString boldUnderline(String text) {
    SpannableString content = new SpannableString(text);

    // Bold
    content.setSpan(new StyleSpan(Typeface.BOLD), 0, content.length(), 0);

    // Underline
    content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
    return content;
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode,Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    // Results other than RESULT_OK, such as a backed-out picker, change nothing.
    if(resultCode == RESULT_OK){



      // Replaces the music with the file returned as "linkAudio", looping it when the file exists.
      // The preview video is then reloaded so video and music start together.
      if(requestCode == REQUEST_AUDIO) {
        if (musicPlayer != null) {
          musicPlayer.release();
        }
        editSession.musicPath = data.getStringExtra("linkAudio");
        if (IoUtilities.fileExists(editSession.musicPath)) {

          try {
            musicPlayer = new MediaPlayer();
            musicPlayer.setDataSource(editSession.musicPath);
            musicPlayer.prepare();
            musicPlayer.start();
            musicPlayer.setLooping(true);

          } catch (Exception e) {
          }
        }
        editSession.musicPath = data.getStringExtra("linkAudio");

        videoView.pause();
        videoView.setVideoPath(editSession.currentVideo);
        videoView.start();

      }


      // After the border store returns, the theme row is rebuilt from disk in its usual order so
      // new borders appear.
      if(requestCode == REQUEST_THEME){
        if(themeRow == null) return;
        themeRow.removeAllViews();
        addNoBorderButton(themeRow,R.drawable.icon_none,0);
        addBorderThemes(themeRow);
        addBorderStoreButton(themeRow);
      }

      // Same rebuild for the animated theme row after ThemeAniActivity returns.
      if(requestCode == REQUEST_ANIMATION){
        if (animationRow == null) return;
        animationRow.removeAllViews();
        addNoAnimationButton(animationRow,R.drawable.icon_none,0);
        addAnimatedThemes(animationRow);
        addAnimatedThemeStoreButton(animationRow);
      }
    }
  }

  @Override
  protected void onResume() {
    super.onResume();

    // onPause stops the frame timer, so the selected theme's frames are loaded again and the timer
    // restarts.
    if(editSession.animatedTheme != null) {
      new LoadFramesTask(editSession.animatedTheme.folderPath).execute();
    }
    // Music restarts from the beginning on resume, but only when a player object already exists:
    // the old one is released and a new one is built from editSession.musicPath.
    if(musicPlayer != null){
      musicPlayer.release();
      if(editSession.musicPath != null && IoUtilities.fileExists(editSession.musicPath)){
        try {
          musicPlayer = new MediaPlayer();
          musicPlayer.setDataSource(editSession.musicPath);
          musicPlayer.prepare();
          musicPlayer.start();
          musicPlayer.setLooping(true);
        } catch (Exception e) {
        }
      }
    }

  }

  @Override
  protected void onPause() {
    super.onPause();

    // Stops frame playback and pauses the music; any exception is swallowed so onPause always
    // completes.
    try{
      if( editSession.animatedTheme != null){
        if (frameHandler != null && frameTask != null) {
          frameTask.cancel();
          frameHandler.removeCallbacksAndMessages(null);
          frameTimer = null;
          frameTask.cancel();
          frameTask = null;
        }
      }
      if(musicPlayer!= null) musicPlayer.pause();

    } catch (Exception ex){
    }
  }


  // Runs the commands one after another, then plays the result in the preview.
  // A failed command stops the run with a message.
  private void runFfmpegChain(final int i, final ArrayList<String[]> commands, final String link) {


    // The chain advances from onFinish: step i finishes, then runFfmpegChain(i + 1) starts. With
    // three commands, steps 0 and 1 start their successors and step 2, the last, wraps up. The
    // failed flag belongs to each step's own handler.
    try {
      // Parts are joined with no separator; the string is used only for the log line.
      String command = "";
      for (int j = 0; j < commands.get(i).length; j++) {
        command += commands.get(i)[j];
      }

      Log.d("Start Command:", "Started command : ffmpeg " + command);
      // getInstance prepares the shared FfmpegLoader.ffmpeg before execute is called on it.
      FfmpegLoader.getInstance(this);
      FfmpegLoader.ffmpeg.execute(commands.get(i),
          new com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler() {
            boolean failed;

            @Override
            public void onFailure(String s) {
              Log.d("TAG", "Fail with output " + s);
              failed = true;
            }

            @Override
            public void onSuccess(String s) {
              Log.d("TAG", "SUCCESS with output" + s);

            }

            @Override
            public void onProgress(String s) {
              Log.d("TAG", "Process command : ffmpeg " + s);
              progressDialog.setMessage("Processing\n" + s);

            }

            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
              // The last step or any failed step dismisses the dialog. Only a successful last step
              // makes the output the current video and starts it.
              if (i == commands.size() - 1 || failed) {

                try {
                  if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                  }
                } catch (final IllegalArgumentException e) {
                } catch (final Exception e) {
                } finally {
                  // Nulled in finally so the next applyEffect or LoadFramesTask creates a fresh
                  // dialog instead of reusing a dismissed one.
                  progressDialog = null;
                }
                if (failed) {
                  Toast.makeText(EditVideoActivity.this, "Video can't create", Toast.LENGTH_SHORT).show();
                  return;
                }
                editSession.currentVideo = link;
                videoView.setVideoPath(editSession.currentVideo);
                videoView.start();
                playButton.setBackgroundResource(R.drawable.icon_pause);
              } else {
                runFfmpegChain(i + 1, commands, link);
              }
            }


          });
    } catch (com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException e) {

    }
  }

  // Runs the commands one after another, then opens the result in the save screen.
  // A failed command stops the run with a message.
  private void runFfmpegChainAndOpen(final int i, final ArrayList<String[]> commands, final String link) {

    // Same step-by-step chain as runFfmpegChain, but a successful last step deletes the temp
    // output directory and opens SaveActivity with the output path in a fresh task.
    try {
      String command = "";
      for (int j = 0; j < commands.get(i).length; j++) {
        command += commands.get(i)[j];
      }

      FfmpegLoader.getInstance(this);
      FfmpegLoader.ffmpeg.execute(commands.get(i),
          new com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler() {
            boolean failed;

            @Override
            public void onFailure(String s) {
              failed = true;
            }

            @Override
            public void onSuccess(String s) {
            }

            @Override
            public void onProgress(String s) {
              Log.d("TAG", "Processs command : ffmpeg " + s);
              // Checks for null here because the dialog field is nulled when a chain ends.
              if (progressDialog != null)
                progressDialog.setMessage("Processing\n" + s);
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
              if (i == commands.size() - 1 || failed) {

                try {
                  if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                  }
                } catch (final IllegalArgumentException e) {
                } catch (final Exception e) {
                } finally {
                  progressDialog = null;
                }
                if (failed) {
                  Toast.makeText(EditVideoActivity.this, "Can't export video", Toast.LENGTH_SHORT).show();
                  return;
                }
                // Intermediate files are deleted only after every step has succeeded, and the
                // final file lives outside the temp output directory.
                exportedVideoPath = link;
                IoUtilities.deleteRecursively(new File(AppPaths.outputTempDir()));
                Intent intent = new Intent(EditVideoActivity.this, SaveActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("KEY_LINK_VIDEO", link);
                startActivity(intent);
              } else {
                runFfmpegChainAndOpen(i + 1, commands, link);
              }
            }


          });
    } catch (com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException e) {

    }
  }



  /**
   * Rebuilds the base video from the numbered input images with each image lasting frameDuration
   * seconds. For 0.5 the input framerate is "1/0.5", two images per second, resampled to 20 fps
   * and scaled to 640x640. The session is cleared and all three video paths point at the new file,
   * so border, theme, effect and music choices are dropped.
   */
  public void changeDuration(float value){
    if(value != frameDuration){
      frameDuration = value;
    }
    progressDialog = ProgressDialog.show(this,  "Change Duration", "", true);

    if(!progressDialog.isShowing()) progressDialog.show();

    String pattern = AppPaths.inputImagePattern();
    String output = AppPaths.outputTempFilePath("temp_durtion.mp4");
    String command = "-reinit_filter 0 -framerate 1/" + frameDuration + " -start_number 0 -i " + pattern + " -vcodec mpeg4 -q:v 3 -vf fps=20,scale=640x640 " + output;
    String[] args = command.split(" ");
    // clear() runs before the new paths are set; title, path and currentVideo all become the
    // re-rendered file.
    editSession.clear();
    editSession.title = output;
    editSession.path = output;
    editSession.currentVideo = output;
    // Overlay views go too, so the preview matches the cleared session.
    previewContainer.removeAllViews();
    ArrayList<String[]> commands = new ArrayList<String[]>();
    commands.add(args);
    runFfmpegChain(0,commands,output);
  }



  /**
   * Export. It first stops the preview, frame timer and music, then takes one of three routes: a
   * border overlay chain, CopyFramesTask for an animated theme, or a plain music merge or file
   * copy.
   */
  public void saveVideo() {


    videoView.pause();
    try {
      if( editSession.animatedTheme != null){
        if (frameHandler != null && frameTask != null) {
          frameTask.cancel();
          frameHandler.removeCallbacksAndMessages(null);
          frameTimer = null;
          frameTask.cancel();
          frameTask = null;
        }
      }
      if(musicPlayer!= null) musicPlayer.pause();

    } catch (Exception ex){
    }

    // Border route: the chain is an optional music merge into audio.mp4, then placing the video
    // inside the 640 square, then laying the border PNG over it into outfinal.mp4.
    if(editSession.borderFrame != null){
      String startVideo = editSession.currentVideo;
      ArrayList<String[]> commands = new ArrayList<String[]>();
      if (editSession.musicPath != null && IoUtilities.fileExists(editSession.musicPath)) {
        String linkAudio = AppPaths.outputTempFilePath("audio.mp4");
        // getMediaDurationMs reads both durations in milliseconds and hands them to
        // FfmpegCommands.mergeCommand.
        long videoDurationMs = getMediaDurationMs(editSession.currentVideo);
        long audioDurationMs = getMediaDurationMs(editSession.musicPath);
        commands.add(FfmpegCommands.mergeCommand(editSession.currentVideo, editSession.musicPath, linkAudio, videoDurationMs, audioDurationMs));
        startVideo = linkAudio;
      }
      progressDialog = ProgressDialog.show(this, "Saving Video...", "", true);

      progressDialog.show();
      AppPaths.createDirectories();
      String sampleVideo = AppPaths.photocollageFilePath("outfinal.mp4");
      String linkOutput = AppPaths.outputTempFilePath("outtemp.mp4");
      int s = screenWidth;
      ViewPlacement placement = null;
      placement = BorderLayouts.borderLayoutForLevel(EditVideoActivity.this, editSession.borderFrame.level, s, s);
      // Scale the on-screen placement to the 640px output video
      double scale = 640.0 / s;
      // For W = 1080 the scale is 640/1080 ≈ 0.593, so a placement 900 px wide becomes 533 px in
      // the output.
      String linkRun = FfmpegCommands.overlayCommand(startVideo,linkOutput,(int) (placement.width * scale),(int) (placement.height * scale),(int) (placement.left * scale),(int) (scale * placement.top));

      ArrayList<String> overValues =  buildOverlayCommand(linkOutput,sampleVideo);
      // A null result means no border bitmap could be loaded; the dialog closes and nothing runs.
      if(overValues == null) {
        progressDialog.dismiss();
        Toast.makeText(this,"Can't export video",Toast.LENGTH_SHORT).show();
      }else {
        commands.add(linkRun.split(" "));
        commands.add(overValues.get(0).split(" "));

        runFfmpegChainAndOpen(0, commands, sampleVideo);
      }

    }else {
      // Animated theme route: CopyFramesTask shows its own dialog, then builds and runs the
      // slideshow chain in onPostExecute.
      if(editSession.animatedTheme != null){
        new CopyFramesTask(editSession.animatedTheme.folderPath).execute();


      }else {
        String startVideo = editSession.currentVideo;
        ArrayList<String[]> commands = new ArrayList<String[]>();
        progressDialog = ProgressDialog.show(this, "Saving Video...", "", true);
        progressDialog.show();


        // No-overlay route. Music that exists is merged in by ffmpeg into
        // photocollage/outfinal.mp4. With a music path whose file is missing, or with no music,
        // the current video is copied under a timestamped name ending "final.mp4": into the
        // photocollage directory in the first case, into the output directory in the second.
        if (editSession.musicPath != null) {
          if (IoUtilities.fileExists(editSession.musicPath)) {


            String sampleVideo = AppPaths.photocollageFilePath("outfinal.mp4");
            long videoDurationMs = getMediaDurationMs(editSession.currentVideo);
            long audioDurationMs = getMediaDurationMs(editSession.musicPath);
            commands.add(FfmpegCommands.mergeCommand(editSession.currentVideo, editSession.musicPath, sampleVideo, videoDurationMs, audioDurationMs));
            runFfmpegChainAndOpen(0, commands, sampleVideo);
          } else {
            String sampleVideo = IoUtilities.getTimestampString() + "final.mp4";
            IoUtilities.copyFile(editSession.currentVideo, AppPaths.photocollageDir(), sampleVideo);
            IoUtilities.deleteRecursively(new File(AppPaths.outputTempDir()));
            Intent intent = new Intent(EditVideoActivity.this, SaveActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("KEY_LINK_VIDEO", AppPaths.photocollageDir() + "/" + sampleVideo);
            startActivity(intent);
          }
        } else {
          String sampleVideo = IoUtilities.getTimestampString() + "final.mp4";
          IoUtilities.copyFile(editSession.currentVideo, AppPaths.outputDir(), sampleVideo);
          IoUtilities.deleteRecursively(new File(AppPaths.outputTempDir()));
          Intent intent = new Intent(EditVideoActivity.this, SaveActivity.class);
          intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
          intent.putExtra("KEY_LINK_VIDEO", AppPaths.outputDir() + "/" + sampleVideo);
          startActivity(intent);
        }
      }
    }
  }

  /**
   * Export step for animated themes. The constructor runs on the caller's thread, creating
   * directories and showing a dialog. doInBackground counts the theme folder, and onPostExecute
   * builds the slideshow command plus an optional music merge and starts the export chain.
   */
  public class CopyFramesTask extends AsyncTask<Void, Integer, Void> {
    String folderPath;
    int frameCount = 0;
    public CopyFramesTask(String link){
      this.folderPath = link;
      AppPaths.createDirectories();
      if(progressDialog == null) progressDialog = ProgressDialog.show(EditVideoActivity.this,  "Copying..", "", true);
      if(!progressDialog.isShowing()) progressDialog.show();
    }
    @Override
    protected void onProgressUpdate(Integer... values) {
      super.onProgressUpdate(values);
      if(frameCount !=0){
        // Percent of frameCount, for example 15 of 60 shows "Copying 25%". The check on frameCount
        // avoids dividing by zero.
        progressDialog.setMessage("Copying " + (values[0]*100/frameCount) + "%");
      }
    }

    @Override
    protected void onPostExecute(Void result) {
      super.onPostExecute(result);
      try {
        if (progressDialog != null && progressDialog.isShowing()) {
          progressDialog.dismiss();
        }
      } catch (final IllegalArgumentException e) {
      } catch (final Exception e) {

      } finally {
        progressDialog = null;
      }
      progressDialog = ProgressDialog.show(EditVideoActivity.this, "Saving Video...", "", true);
      progressDialog.show();
      AppPaths.createDirectories();
      ArrayList<String[]> commands = new ArrayList<String[]>();
      // With music, the frames are first rendered to a temp outfinal.mp4 and then merged with the
      // music into the photocollage outfinal.mp4. The merge is given the duration of
      // editSession.currentVideo.
      if (editSession.musicPath != null && IoUtilities.fileExists(editSession.musicPath)) {

        String linkOverlay = AppPaths.outputTempFilePath("outfinal.mp4");
        ArrayList<String> overValues =  buildSlideshowCommand(editSession.currentVideo,linkOverlay);
        if(overValues == null) {
          progressDialog.dismiss();
          Toast.makeText(EditVideoActivity.this,"Can't export video",Toast.LENGTH_SHORT).show();
        }else {
          commands.add(overValues.get(0).split(" "));
          String sampleVideo = AppPaths.photocollageFilePath("outfinal.mp4");
          long videoDurationMs = getMediaDurationMs(editSession.currentVideo);
          long audioDurationMs = getMediaDurationMs(editSession.musicPath);
          commands.add(FfmpegCommands.mergeCommand(linkOverlay, editSession.musicPath, sampleVideo, videoDurationMs, audioDurationMs));
          runFfmpegChainAndOpen(0, commands, sampleVideo);

        }
      } else {

        // Without music, the slideshow renders straight into the photocollage outfinal.mp4 in one
        // step.
        String sampleVideo = AppPaths.photocollageFilePath("outfinal.mp4");
        ArrayList<String> overValues =  buildSlideshowCommand(editSession.currentVideo,sampleVideo);
        if(overValues == null) {
          progressDialog.dismiss();
          Toast.makeText(EditVideoActivity.this,"Can't export video",Toast.LENGTH_SHORT).show();
        }else {
          commands.add(overValues.get(0).split(" "));
          runFfmpegChainAndOpen(0, commands, sampleVideo);
        }
      }


    }

    @Override
    protected Void doInBackground(Void... params) {
      File dir = new File(folderPath);
      File[] files = dir.listFiles();
      String pngName;
      if (files != null ) {
        // frameCount is the folder's total entry count, so non-frame files such as the icon and
        // music.mp3 count too; the loop then checks d1.png through dN.png.
        frameCount = files.length;
        for (int i = 1; i <= files.length; i++) {
          pngName = "d" + i;
          if (IoUtilities.fileExists(folderPath + "/" + pngName + ".png")) {


          }
        }
      }
      return null;
    }
  }



  /**
   * Returns a one-element list holding an ffmpeg command that places the video on a 640x640 blank
   * base and lays the theme frames over it. The frames are looped for the video's length in whole
   * seconds at 24 fps. Any exception, including a missing theme or unreadable metadata, turns the
   * result into null, which callers report as "Can't export video".
   */
  public ArrayList<String> buildSlideshowCommand(String startVideo,String link){
    ArrayList<String> slideCommands = new ArrayList<String>();
    try {
      String framePattern = null;
      if(screenWidth > 1080){
      }
      // A d%d.png pattern makes ffmpeg read the numbered frame files as one image sequence.
      framePattern = editSession.animatedTheme.folderPath + "/d%d.png";
      // Whole seconds: a 12,800 ms video gives -t 12.
      int duration = (int) IoUtilities.getVideoDuration(startVideo) / 1000;
      // Width 640 with height -2 keeps the aspect ratio and an even height.
      String resize = "scale=640:-2";
      MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
      metaRetriever.setDataSource(startVideo);
      String degree = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
      if (degree != null) {
        // Rotated video is scaled to height 640 instead and passed through ffmpeg's transpose
        // filter, value 1 for 90 degrees and value 3 for 270.
        if (degree.equals("90")) {
          resize = "scale=-2:640,transpose=1";
        }
        if (degree.equals("270")) {
          resize = "scale=-2:640,transpose=3";
        }
      }

      // In the filter graph the first overlay uses shortest=1, so the base ends with the video,
      // and the second uses shortest=0 for the frame layer. Audio is copied as-is.
      String command = "-i " + startVideo + " -loop 1 -t " + duration + " -r 24 -i " +framePattern  + " -filter_complex nullsrc=size=640x640[base];[0:v]setpts=PTS-STARTPTS," + resize + "[upperleft];[1:v]setpts=PTS-STARTPTS,scale=640:640[upperright];[base][upperleft]overlay=shortest=1:x=0:y=0[tmp1];[tmp1][upperright]overlay=shortest=0:x=0:y=0 -vcodec mpeg4 -q:v 3 -acodec copy " + link;
      slideCommands.add(command);
    }catch(Exception e){
      slideCommands = null;
    }
    return slideCommands;
  }



  /**
   * Loads the selected border (from assets for source 1, from a file for SOURCE_FILE, with the
   * encrypted loader as fallback), scales it to 640x640, and writes it to borther.png in the temp
   * data directory. It returns the overlay command and the output path, and callers use element 0.
   * Null means no bitmap was loaded.
   */
  public ArrayList<String> buildOverlayCommand(String startVideo,String link){
    Bitmap border = null;
    ArrayList<String> result = new ArrayList<String>();
    if(screenWidth > 1080){
    }
    if(editSession.borderFrame.source == 1){
      border =  CollageUtils.loadAssetBitmap(editSession.borderFrame.path, EditVideoActivity.this);
    }
    if(editSession.borderFrame.source == SOURCE_FILE){
      border = CollageUtils.decodeSampledBitmap(new File(editSession.borderFrame.path), 640);
      if(border == null) border = CollageUtils.loadEncryptedBitmap(editSession.borderFrame.path);
    }
    if(border == null) {
      return null;
    }else{
      IoUtilities.saveBitmap(CollageUtils.scaleBitmap(border,640,640),AppPaths.tempDataDir(),"borther.png");
      String borderPath = AppPaths.tempDataDir() + "/borther.png";
      // overlay=0:0 lays the full-frame border over the video's top-left corner, and the video's
      // audio is copied as-is.
      result.add("-i " + startVideo + " -i " + borderPath + " -filter_complex [0:v][1:v]overlay=0:0 -vcodec mpeg4 -q:v 3 -acodec copy " + link);
      result.add(link);
      return result;
    }

  }


  @Override
  public void onSaveInstanceState(Bundle savedInstanceState) {
    super.onSaveInstanceState(savedInstanceState);

    // Saves the playback position and pauses before the state is handed over.
    if (videoView != null) {
      savedInstanceState.putInt("Position", videoView.getCurrentPosition());
      videoView.pause();
    }
  }

  @Override
  public void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    // Restored previews start from the beginning.
    videoView.seekTo(0);
  }

  /**
   * Pauses playback and shows a list of 14 photo durations, with the entry matching frameDuration
   * checked. Apply asks "Reset all setting?" before anything changes, because changeDuration
   * rebuilds the video and clears the session.
   */
  public void showDurationDialog() {
    videoView.pause();
    playButton.setBackgroundResource(R.drawable.icon_play);
    playing = false;
    final Dialog dialog = new Dialog(this);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.setContentView(R.layout.custom_show_music);
    dialog.getWindow().setLayout((int)(screenWidth*0.9),(int)(screenWidth * 0.9));

    final int width = (int)(screenWidth*0.9);
    final int height = (int)(screenWidth * 0.9);


    FrameLayout rootLayout = (FrameLayout)dialog.findViewById(R.id.layout_root_dialog);
    FrameLayout.LayoutParams rootParams = new FrameLayout.LayoutParams(width,height);
    rootLayout.setBackgroundColor(Color.parseColor("#ffffff"));

    FrameLayout topLine = CollageUtils.createCenterFrameLayout(this, 0, -(height/2) + (int) (height * 0.12), width, (int)(height * 0.005));
    topLine.setBackgroundColor(Color.parseColor("#da566f"));

    rootLayout.addView(topLine);

    TextView titleResolution = IoUtilities.createTextView(this,  width / 30,  height / 40,  ActionBar.LayoutParams.WRAP_CONTENT,  ActionBar.LayoutParams.WRAP_CONTENT);
    titleResolution.setText("Set Duration for photo");
    titleResolution.setTextColor(Color.BLACK);
    titleResolution.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
    rootLayout.addView(titleResolution);

    ListView listTime = new ListView(this);
    FrameLayout.LayoutParams listParams = new FrameLayout.LayoutParams( width * 1,(int)(height * 0.77));
    listParams.gravity = Gravity.CENTER;
    listParams.setMargins(0,(int) (height * 0.01),0,0);
    listTime.setLayoutParams(listParams);
    rootLayout.addView(listTime);

    final ArrayList<Tag>items = new ArrayList<Tag>();

    items.add(new Tag("0.1 Seconds",false));
    items.add(new Tag("0.2 Seconds",false));
    items.add(new Tag("0.3 Seconds",false));
    items.add(new Tag("0.4 Seconds",false));
    items.add(new Tag("0.5 Seconds",false));
    items.add(new Tag("0.6 Seconds",false));
    items.add(new Tag("1 Seconds",false));
    items.add(new Tag("1.5 Seconds",false));
    items.add(new Tag("2 Seconds",false));
    items.add(new Tag("2.5 Seconds",false));
    items.add(new Tag("3 Seconds",false));
    items.add(new Tag("3.5 Seconds",false));
    items.add(new Tag("4 Seconds",false));
    items.add(new Tag("5 Seconds",false));

    // Kept parallel to items: times[i] is the value shown by items.get(i).
    final float[] times = {
        0.1F,
        0.2F,
        0.3F,
        0.4F,
        0.5F,
        0.6F,
        1F,
        1.5F,
        2F,
        2.5F,
        3F,
        3.5F,
        4F,
        5F,
    };

    // Exact float match against the same literals: 1.5F checks entry 7. A value from the intent
    // that is not in the list, such as 0.75, checks the last entry, 5 seconds.
    int index = -1;
    for(int i = 0 ; i < times.length ; i++ ){
      if(times[i] == frameDuration) index = i;
    }
    if(index != -1) items.get(index).checked = true;
    else{
      items.get(items.size() - 1).checked = true;
    }
    DurationAdapter adapter = new DurationAdapter(this,items);
    listTime.setAdapter(adapter);
    listTime.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    listTime.setOnItemClickListener(new OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> adapter, View w, int position, long id) {

        for(int i = 0;i < items.size() ; i++){
          items.get(i).checked = false;
        }
        items.get(position).checked = true;
      }
    });

    final FrameLayout cancelFrame = new FrameLayout(this);
    FrameLayout.LayoutParams cancelParams = new FrameLayout.LayoutParams(width /2,(int)(height * 0.1));
    cancelParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
    cancelFrame.setLayoutParams(cancelParams);
    cancelFrame.setBackgroundColor(Color.parseColor("#b2c7c9"));
    rootLayout.addView(cancelFrame);
    cancelFrame.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {

        cancelFrame.setBackgroundColor(Color.parseColor("#e6245f"));
        dialog.dismiss();
        // Cancel only resumes playback; frameDuration stays as it was.
        if(videoView != null) videoView.start();
      }
    });
    TextView cancelText = new TextView(this);
    FrameLayout.LayoutParams cancelTextParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
    cancelTextParams.gravity = Gravity.CENTER;
    cancelText.setLayoutParams(cancelTextParams);
    cancelText.setText("Cancel");
    cancelText.setTextColor(Color.WHITE);
    cancelText.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
    cancelFrame.addView(cancelText);

    final FrameLayout okFrame = new FrameLayout(this);
    FrameLayout.LayoutParams okParams = new FrameLayout.LayoutParams(width /2,(int)(height * 0.1));
    okParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;

    okFrame.setLayoutParams(okParams);
    okFrame.setBackgroundColor(Color.parseColor("#419ea9"));

    TextView okText = new TextView(this);
    FrameLayout.LayoutParams okTextParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
    okTextParams.gravity = Gravity.CENTER;
    okText.setLayoutParams(okTextParams);
    okText.setText("Apply");
    okText.setTextColor(Color.WHITE);
    okText.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
    okFrame.addView(okText);
    rootLayout.addView(okFrame);

    okFrame.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        dialog.dismiss();
        android.content.DialogInterface.OnClickListener dialogClickListener = new android.content.DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            switch (which){
              case DialogInterface.BUTTON_POSITIVE:

                // The new duration takes effect only if it differs. Then the VideoView goes back
                // to the plain W by W layout, since any border placement is dropped along with the
                // session.
                int index = -1;
                for(int i = 0;i < items.size() ; i++){
                  if(items.get(i).checked == true) index = i;
                }
                if(index != -1) {
                  if(frameDuration != times[index]){
                    frameDuration = times[index];
                    int s = screenWidth;
                    FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(s, s);
                    videoView.setLayoutParams(param);
                    changeDuration(frameDuration);
                  }else{
                    playButton.setBackgroundResource(R.drawable.icon_pause);
                    if(videoView != null) videoView.start();
                  }
                }
                break;

              case DialogInterface.BUTTON_NEGATIVE:
                if(videoView != null) videoView.start();
                playButton.setBackgroundResource(R.drawable.icon_pause);
                break;
            }
          }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(EditVideoActivity.this);
        builder.setMessage("Reset all setting?").setPositiveButton("Yes", dialogClickListener)
            .setNegativeButton("No", dialogClickListener).show();
      }
    });
    dialog.show();
    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
      @Override
      public void onDismiss(DialogInterface dialog) {
      }
    });

  }

  public void setupSeekBar(){
    // Seek bar strip 1.5% of the screen tall, at the top edge of the preview square (y =
    // W*166/960), with the thumb removed so only the progress shows.
    FrameLayout managerFrame = CollageUtils.createTopRightFrameLayout(this,0,screenWidth*166/960,screenWidth,(int)(screenHeight * 0.015));
    rootLayout.addView(managerFrame);

    seekBar = new SeekBar(this);
    FrameLayout.LayoutParams seekParams = new FrameLayout.LayoutParams(screenWidth,ViewGroup.LayoutParams.WRAP_CONTENT);
    seekParams.gravity = Gravity.LEFT | Gravity.TOP;
    seekBar.setLayoutParams(seekParams);
    seekBar.setProgressDrawable(getResources().getDrawable(R.drawable.progress_drawable));
    seekBar.setThumb(null);
    managerFrame.addView(seekBar);
    videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
      @Override
      public void onPrepared(MediaPlayer mp) {
        // Splits the duration into hours, minutes and seconds; for example 65,000 ms gives 0 h, 1
        // min, 5 s.
        remainingMs = videoView.getDuration();
        hours = remainingMs / (1000*60*60);
        remainingMs -= hours * 1000 * 60 * 60;
        minutes = remainingMs / (1000 * 60);
        remainingMs -= minutes * 1000 * 60;
        seconds = remainingMs / 1000;

        // Loops the video, starts the seek-bar loop and seeks to seekPosition. Playback starts
        // only when seekPosition is 0; otherwise the video stays paused.
        mp.setLooping(true);
        scheduleProgressUpdate();
        videoView.seekTo(seekPosition);
        if (seekPosition == 0) {
          videoView.start();
          playing = true;
          playButton.setBackgroundResource(R.drawable.icon_pause);
        } else {
          videoView.pause();
          mp.pause();
        }
      }
    });
    seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {

        // Only user drags seek; progress set by the update loop arrives with fromUser false.
        if (fromUser) {
          videoView.seekTo(progress);
        }
        remainingMs = videoView.getCurrentPosition();
        hours = remainingMs / (1000*60*60);
        remainingMs -= hours * 1000 * 60 * 60;
        minutes = remainingMs / (1000 * 60);
        remainingMs -= minutes * 1000 * 60;
        seconds = remainingMs / 1000;

      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {
        // Stops the update loop during a drag so it can't pull the bar back to the playing
        // position.
        progressHandler.removeCallbacks(progressRunnable);
      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
        progressHandler.removeCallbacks(progressRunnable);
        // Seeks to where the drag ended, then restarts the update loop.
        videoView.seekTo(seekBar.getProgress());
        scheduleProgressUpdate();
      }
    });
    playButton = new ImageView(this);
    FrameLayout.LayoutParams playParams = new FrameLayout.LayoutParams((int)(screenWidth *0.15),(int)(screenWidth*0.15));
    playButton.setBackgroundResource(R.drawable.icon_pause);
    playButton.getBackground().setDither(true);
    playParams.gravity = Gravity.CENTER | Gravity.TOP;
    // Places the button near the preview's middle: for 1080x1920 the top margin is 540 + 153.6 -
    // 54 = 639.6, cut to 639, and the button is 162 px square.
    playParams.setMargins(0,(int)(screenWidth /2 + screenHeight * 0.08 - screenWidth * 0.05),0,0);

    playButton.setLayoutParams(playParams);
    rootLayout.addView(playButton);
    playButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // Toggles from the playing flag rather than asking the VideoView, so the two must stay in
        // step.
        if (playing) {
          videoView.pause();
          playButton.setBackgroundResource(R.drawable.icon_play);
          playButton.setAlpha(0.8f);
        } else {
          videoView.start();
          playButton.setBackgroundResource(R.drawable.icon_pause);
          playButton.setAlpha(0.8f);
        }
        playing = !playing;
      }
    });
  }
  private void scheduleProgressUpdate() {
    // The first update runs 10 ms later; each run then reposts itself.
    progressHandler.postDelayed(progressRunnable, 10);
  }


  /**
   * Duration in milliseconds from the file's metadata, parsed as an int and widened to long. When
   * the duration key is absent, parseInt gets null and throws NumberFormatException.
   */
  public long getMediaDurationMs(String path){
    Uri uri = Uri.parse(path);
    MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
    metadataRetriever.setDataSource(this,uri);
    return Integer.parseInt(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
  }


  /**
   * Loads a theme's frame paths off the main thread and then starts frame playback. The
   * constructor runs on the caller's thread, stopping any running timer, emptying frameList and
   * showing a dialog before doInBackground adds new paths.
   */
  public class LoadFramesTask extends AsyncTask<Void, Integer, Void> {
    String folderPath;
    int frameCount = 1;

    public LoadFramesTask(String link){
      this.folderPath = link;
      if(frameTimer != null){
        frameTimer.cancel();
        frameHandler.removeCallbacksAndMessages(null);
        frameTimer = null;
      }
      if(frameList != null && frameList.size() > 0) frameList.clear();
      if(progressDialog == null) progressDialog = ProgressDialog.show(EditVideoActivity.this,  "Load Theme..", "", true);
      if(!progressDialog.isShowing()) progressDialog.show();
    }
    @Override
    protected void onPostExecute(Void result) {
      super.onPostExecute(result);
      try {
        if (progressDialog != null && progressDialog.isShowing()) {
          progressDialog.dismiss();
        }
      } catch (final IllegalArgumentException e) {
      } catch (final Exception e) {

      } finally {
        progressDialog = null;
      }
      // With no frames found no timer is started, and previewImage stays empty.
      if(frameList.size() != 0) {
        // Cancels a timer that started while loading so only one timer posts frames.
        if(frameTimer != null ){
          frameTimer.cancel();
          frameHandler.removeCallbacksAndMessages(null);
          frameTimer = null;
          frameTask.cancel();
          frameTask = null;
        }
        frameIndex = 0;
        frameTimer = new Timer();
        frameTask = new FrameTimerTask();
        // First tick after 60 ms, then every 60 ms, about 16.7 frames a second.
        frameTimer.schedule(frameTask, 60, 60);
      }
    }
    @Override
    protected void onProgressUpdate(Integer... values) {
      super.onProgressUpdate(values);
      if(values == null) return;
      if(frameCount != 0) {
        try {
          // Percent of entries checked: frame 15 in a folder of 32 entries shows "Load 46%".
          progressDialog.setMessage("Load " + (values[0] * 100 / frameCount) + "%");
        }catch (Exception ex){
        }
      }
    }
    @Override
    protected Void doInBackground(Void... params) {
      File dir = new File(folderPath);
      File[] files = dir.listFiles();
      // frameCount counts every entry, icon and music included, so a folder with d1 to d30 plus
      // two other files probes i = 1 to 32 and finds 30 frames.
      frameCount = files.length;
      String pngName;
      // A frame is stored either as d<i>.pn or as d<i>.png
      for (int i = 1; i <= files.length; i++) {
        pngName = "d" + i + ".pn";
        if (IoUtilities.fileExists(folderPath + "/" + pngName)) {
          publishProgress(i);
          frameList.add(folderPath + "/" + pngName);
        }
        else {
          pngName = "d" + i + ".png";
         if(IoUtilities.fileExists(folderPath + "/" + pngName)) {
           publishProgress(i);
           frameList.add(folderPath + "/" + pngName);
         }
        }
      }
      return null;
    }
  }



  /**
   * Runs on the Timer's background thread and does no drawing itself; it posts the index to
   * frameHandler, which runs on the main thread.
   */
  private class FrameTimerTask extends TimerTask {
    @Override
    public void run() {
      frameHandler.sendEmptyMessage(frameIndex);

      frameIndex++;
    }
  }


  /**
   * Created in onCreate, so it runs on the main thread where previewImage can be changed. An index
   * inside frameList draws that frame; an index past the end resets frameIndex to 0, so the
   * sequence starts over. With 30 frames, messages 0 to 29 draw and message 30 wraps.
   */
  private class FrameHandler extends Handler {
    @Override
    public void handleMessage(Message msg) {

      super.handleMessage(msg);
      Bitmap bitmap ;
      try {
        if (msg.what >= 0 && msg.what < frameList.size()) {
          // Frames named .png decode with BitmapFactory; .pn frames go through
          // CollageUtils.loadEncryptedBitmap.
          if(frameList.get(msg.what).contains(".png")){
            bitmap = BitmapFactory.decodeFile(frameList.get(msg.what));
            if(previewImage != null) previewImage.setImageBitmap(bitmap);
          }else {
            bitmap = CollageUtils.loadEncryptedBitmap(frameList.get(msg.what));
            if(previewImage != null)previewImage.setImageBitmap(bitmap);
          }

        }else{
          frameIndex = 0;
        }
        Log.v("Loaing Image: ", "" + frameIndex);
      }catch(Exception ex){
        Log.v("Exception in Handler ",ex.getMessage());
      }
    }
  }


}
