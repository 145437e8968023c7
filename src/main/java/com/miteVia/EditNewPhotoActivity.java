/*
 * Full-screen Android editor that loads one photo by file path from the launching intent, fits it
 * to the screen, and lets the user apply GPU filters, a translucent image overlay and movable
 * stickers before saving the combined picture. onCreate builds the fixed parts: the photo area,
 * top bar, tab bar, ad banner and sticker controls. The effect and sticker panels are built only
 * once Glide delivers the bitmap, so handlers that touch them first check for null. Filter choices
 * reach the GPUImageView through FilterTask or applyFilter, and the intensity bar drives both the
 * overlay's alpha and the current FilterAdjuster. Sticker taps go through the listener set in
 * addStickerFromBitmap to the shared currentSticker. Saving copies the filtered bitmap into
 * photoView, snapshots the photo container and writes the file on SavePhotoTask's background
 * thread, then opens SaveActivity.
 */
package com.miteVia;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.miteVia.collagephoto.CollageUtils;
import com.miteVia.collagephoto.SaveActivity;
import com.miteVia.sticker.EditableView;
import com.miteVia.sticker.StickerData;
import com.miteVia.sticker.StickerView;
import com.miteVia.views.IoUtilities;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class EditNewPhotoActivity extends Activity {
    /**
     * Pixel size of the default display, read once in onCreate. Nearly every size and margin in
     * this activity is a fraction of these, so they must be set before any setup method runs.
     */
    int screenWidth, screenHeight;
    FrameLayout rootLayout;
    FrameLayout effectTab, stickerTab;
    /**
     * Holds the photo stack in z-order photoView, gpuImageView, stickerLayer, effectOverlay. Its
     * size is reset to the photo's aspect in the Glide callback, and it is the view captured on
     * save.
     */
    FrameLayout photoContainer;
    /**
     * photoView shows the loaded bitmap and, at save time, the filtered result. effectOverlay is
     * the topmost image layer, used for the asset overlays, and its alpha follows the intensity
     * bar.
     */
    ImageView photoView, effectOverlay;
    FrameLayout stickerLayer;
    FrameLayout effectPanel;
    /**
     * Overlays the top bar at the same bounds and holds the sticker alpha bar. While it is visible
     * it hides the save and back buttons, and the save handler does nothing.
     */
    FrameLayout alphaPanel;
    FrameLayout stickerControls;
    /**
     * Static, so one value is shared by every instance. When non-null, its edit mode is switched
     * off before another sticker is selected.
     */
    public static EditableView lastEditable;
    /**
     * The sticker that the arrow, rotate, zoom and alpha controls act on. It is assigned by
     * selectSticker and by the onEdit callback.
     */
    StickerView currentSticker;
    String selectedStyle = "";
    public FrameLayout themePanel;
    FrameLayout stickerPanel;
    LinearLayout effectList, stickerList, themeContainer;
    com.github.ybq.android.spinkit.SpinKitView themeLoading, stickerLoading;
    FrameLayout stickerMenuPanel;
    /**
     * Static list of the stickers placed in this editor, kept in the order that onTop rearranges.
     * onCreate clears it because a static list outlives the activity instance.
     */
    public static ArrayList<StickerView> stickers = new ArrayList<StickerView>();
    /**
     * Request code for the ThemeLibrarySticker screen. Any result that comes back under this code
     * triggers reloadStyleList.
     */
    public static int stickerRequestCode = 3;

    String imagePath;
    /**
     * Displayed size of the photo in pixels, computed in the Glide callback. Both stay 0 if the
     * bitmap is null, and previewHeight sets the effect list's bottom margin.
     */
    int previewWidth, previewHeight;
    com.google.android.gms.ads.AdView adView;
    SeekBar alphaSeekBar, intensitySeekBar;
    /**
     * Last built-in effect started through FilterTask. The none item and the overlay items reset
     * it to null, so picking the same built-in effect again reruns it.
     */
    FilterEffects.FilterType currentEffect;
    /**
     * The filter the GPUImageView renders. applyFilter replaces it together with filterAdjuster,
     * so slider values always reach the filter on screen.
     */
    private jp.co.cyberagent.android.gpuimage.GPUImageFilter currentFilter;
    private GPUImageView gpuImageView;
    private FilterEffects.FilterAdjuster filterAdjuster;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The no-title feature is requested before setContentView, because the platform rejects
        // feature requests once content has been added.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_new_create);

        rootLayout = (FrameLayout) findViewById(R.id.layoutRoot);
        rootLayout.setBackgroundColor(Color.parseColor("#dfdfdf"));
        Display display = getWindowManager().getDefaultDisplay();
        // Raw display size in pixels, for example 1080 by 1920. All later layout math truncates
        // fractions of these values to int.
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        // The static list survives from any earlier editor instance, so it is emptied before new
        // stickers can be added.
        stickers.clear();

        // Order matters here. The photo container must exist before loadImageFromIntent adds its
        // layers, and the top bar must exist before any photo click or save can touch alphaPanel.
        setupPhotoContainer();
        setupTopBar();
        setupEffectTabs();
        boolean success = loadImageFromIntent();
        if (success) {

        }

        // The banner is anchored to the bottom and lifted by the tab bar's height, 9% of the
        // screen, so it rests just above the tabs. At 1920 pixels tall the margin is (int)172.8 =
        // 172.
        adView = new com.google.android.gms.ads.AdView(this);
        adView.setAdSize(com.google.android.gms.ads.AdSize.SMART_BANNER);
        adView.setAdUnitId(AppConstants.adUnitBanner);
        FrameLayout.LayoutParams adParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        adParams.gravity = Gravity.BOTTOM;
        adParams.bottomMargin = (int)(screenHeight * 0.09);
        adView.setLayoutParams(adParams);
        rootLayout.addView(adView);
        // The request names one registered test device, and the listener is attached after loadAd
        // is called.
        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder()
                .addTestDevice("738FB61EDF7E66EC00D56A83253173DD")
                .build();
        adView.loadAd(adRequest);
        adView.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                if (effectPanel == null) {
                    return; // the panels come with the photo
                }
                // Once an ad is in place, both bottom panels are lifted by the tab bar height plus
                // the standard 50dp banner height in pixels, so the banner shows between the
                // panels and the tabs. At 1920 pixels tall and density 3 the margin is 172 + 150 =
                // 322.
                FrameLayout.LayoutParams smallAdParams = new FrameLayout.LayoutParams(screenWidth, (int)(screenHeight * 0.15));
                smallAdParams.gravity = Gravity.BOTTOM;
                smallAdParams.bottomMargin = (int)(screenHeight * 0.09) + dpToPx(com.google.android.gms.ads.AdSize.BANNER.getHeight());
                stickerPanel.setLayoutParams(smallAdParams);

                FrameLayout.LayoutParams largeAdParams = new FrameLayout.LayoutParams(screenWidth, (int)(screenHeight * 0.23));
                largeAdParams.gravity = Gravity.BOTTOM;
                largeAdParams.bottomMargin = (int)(screenHeight * 0.09) + dpToPx(com.google.android.gms.ads.AdSize.BANNER.getHeight());
                effectPanel.setLayoutParams(largeAdParams);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Code to be executed when an ad request fails.
                Log.i("Ads", "onAdFailedToLoad");
            }

            @Override
            public void onAdOpened() {
                // Code to be executed when the ad is displayed.
                Log.i("Ads", "onAdOpened");
            }

            @Override
            public void onAdLeftApplication() {
                // Code to be executed when the user has left the app.
                Log.i("Ads", "onAdLeftApplication");
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when when the user is about to return
                // to the app after tapping on an ad.
                Log.i("Ads", "onAdClosed");
            }
        });

        // Added last in onCreate, so the strip draws above the photo container, the bars and the
        // banner in the root frame.
        setupStickerControls();
    }

    /** Called when the activity is paused. */
    @Override
    protected void onPause() {
    /* Pause the ad view. */
        if (adView != null) {
            // The ad pauses before super.onPause and resumes after super.onResume, so it runs only
            // while this activity is in the foreground.
            adView.pause();
        }
        super.onPause();
    }

    /** Called when returning to the activity. */
    @Override
    protected void onResume() {

        super.onResume();
    /* Resume the ad view. */
        if (adView != null) {
            adView.resume();
        }
    }

    public void setupStickerControls() {
        // A strip just under the top bar, 20% of the screen tall, overlapping the top of the photo
        // area. It stays hidden until a sticker is added or selected for editing.
        stickerControls = CollageUtils.createTopLeftFrameLayout(this, 0, (int)(screenHeight * 0.09), screenWidth, (int)(screenHeight * 0.2));
        stickerControls.setBackgroundColor(Color.parseColor("#ededed"));
        // The empty listener makes the strip clickable, so taps between its buttons are consumed
        // here. Otherwise they would reach photoContainer, whose click handler closes every panel.
        stickerControls.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        rootLayout.addView(stickerControls);
        stickerControls.setVisibility(View.INVISIBLE);

        // The buttons form two rows of two at each side. Their x offsets are 5% and 32% of the
        // width from the left or right edge, their y offset is 2% of the width from the top or
        // bottom, and each is 7.5% of the screen height square.
        ImageView buttonDown = CollageUtils.createTopLeftImageView(this, (int)(screenWidth * 0.05), (int)(screenWidth * 0.02), (int)(screenHeight * 0.075), (int)(screenHeight * 0.075));
        buttonDown.setBackgroundResource(R.drawable.icon_down_new);
        stickerControls.addView(buttonDown);
        // The move buttons act on ACTION_DOWN only and return false, so the view gets no further
        // events from that gesture. Each press therefore calls moveBy exactly once, with a step of
        // 3 along one axis.
        buttonDown.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    currentSticker.moveBy(0, 3);
                }
                return false;
            }
        });

        ImageView buttonUp = CollageUtils.createTopLeftImageView(this, (int)(screenWidth * 0.32), (int)(screenWidth * 0.02), (int)(screenHeight * 0.075), (int)(screenHeight * 0.075));
        buttonUp.setBackgroundResource(R.drawable.icon_up_new);
        stickerControls.addView(buttonUp);
        buttonUp.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    currentSticker.moveBy(0, -3);
                }
                return false;
            }
        });

        ImageView buttonLeft = CollageUtils.createTopRightImageView(this, (int)(screenWidth * 0.32), (int)(screenWidth * 0.02), (int)(screenHeight * 0.075), (int)(screenHeight * 0.075));
        buttonLeft.setBackgroundResource(R.drawable.icon_left_new);
        stickerControls.addView(buttonLeft);
        buttonLeft.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    currentSticker.moveBy(-3, 0);
                }
                return false;
            }
        });

        ImageView buttonRight = CollageUtils.createTopRightImageView(this, (int)(screenWidth * 0.05), (int)(screenWidth * 0.02), (int)(screenHeight * 0.075), (int)(screenHeight * 0.075));
        buttonRight.setBackgroundResource(R.drawable.icon_right_new);
        stickerControls.addView(buttonRight);
        buttonRight.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    currentSticker.moveBy(3, 0);
                }
                return false;
            }
        });

        // Rotation and zoom use click listeners and do nothing when no sticker is selected. Each
        // tap passes -1 or 1 to rotateBy, and 1.02 or 0.98 to scaleBy.
        ImageView buttonRotateLeft = CollageUtils.createBottomLeftImageView(this, (int)(screenWidth * 0.05), (int)(screenWidth * 0.02), (int)(screenHeight * 0.075), (int)(screenHeight * 0.075));
        buttonRotateLeft.setBackgroundResource(R.drawable.icon_rotate_left_new);
        stickerControls.addView(buttonRotateLeft);
        buttonRotateLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentSticker != null) {
                    currentSticker.rotateBy(-1f);
                }
            }
        });

        ImageView buttonRotateRight = CollageUtils.createBottomLeftImageView(this, (int)(screenWidth * 0.32), (int)(screenWidth * 0.02), (int)(screenHeight * 0.075), (int)(screenHeight * 0.075));
        buttonRotateRight.setBackgroundResource(R.drawable.icon_rotate_right_new);
        stickerControls.addView(buttonRotateRight);
        buttonRotateRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentSticker != null) {
                    currentSticker.rotateBy(1f);
                }
            }
        });

        ImageView buttonZoomIn = CollageUtils.createBottomRightImageView(this, (int)(screenWidth * 0.32), (int)(screenWidth * 0.02), (int)(screenHeight * 0.075), (int)(screenHeight * 0.075));
        buttonZoomIn.setBackgroundResource(R.drawable.icon_zoom_in_new);
        stickerControls.addView(buttonZoomIn);
        buttonZoomIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentSticker != null) {
                    currentSticker.scaleBy(1.02f);
                }
            }
        });

        ImageView buttonZoomOut = CollageUtils.createBottomRightImageView(this, (int)(screenWidth * 0.05), (int)(screenWidth * 0.02), (int)(screenHeight * 0.075), (int)(screenHeight * 0.075));
        buttonZoomOut.setBackgroundResource(R.drawable.icon_zoom_out_new);
        stickerControls.addView(buttonZoomOut);
        buttonZoomOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentSticker != null) {
                    currentSticker.scaleBy(0.98f);
                }
            }
        });
    }

    /**
     * Adds 0.5 before truncating, so the result rounds to the nearest pixel. At density 1.5, 33dp
     * gives 49.5 + 0.5 = 50; at density 3, 50dp gives 150.5, which truncates to 150.
     */
    public int dpToPx(float dp) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        return (int) (dp * (displayMetrics.density) + 0.5f);
    }

    @Override
    public void onBackPressed() {
        // Back always asks first; the activity finishes only through the dialog's OK button.
        showExitDialog();
    }

    public void showExitDialog() {
        final Dialog exitDialog = new Dialog(EditNewPhotoActivity.this);
        exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        exitDialog.setContentView(R.layout.custom_show_music);
        // The dialog is 90% of the screen width and a third of that tall. At 1080 pixels wide that
        // is 972 by 324, with 64-pixel title and button bars (20%) and 58-pixel icons (18%).
        exitDialog.getWindow().setLayout((int) (screenWidth * 0.9), (int) ((screenWidth * 0.9) / 3));
        int dialogWidth = (int) (screenWidth * 0.9);
        int dialogHeight = (int) ((screenWidth * 0.9) / 3);
        FrameLayout dialogRoot = (FrameLayout) exitDialog.findViewById(R.id.layout_root_dialog);

        new FrameLayout.LayoutParams(
                dialogWidth,
                dialogHeight
        );
        dialogRoot.setBackgroundColor(Color.parseColor("#ffffff"));

        FrameLayout titleFrame = new FrameLayout(EditNewPhotoActivity.this);
        FrameLayout.LayoutParams titleParams = new FrameLayout.LayoutParams(
                dialogWidth,
                (int) (dialogHeight * 0.2)
        );
        titleParams.gravity = Gravity.TOP;
        titleFrame.setLayoutParams(titleParams);
        titleFrame.setBackgroundColor(Color.parseColor("#ece8ed"));
        dialogRoot.addView(titleFrame);

        TextView titleText = new TextView(EditNewPhotoActivity.this);
        FrameLayout.LayoutParams titleTextParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        titleTextParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        titleTextParams.leftMargin = (int) ((dialogWidth * 0.05));
        titleText.setLayoutParams(titleTextParams);
        titleText.setText("Exit without save?");
        titleText.setTextColor(Color.parseColor("#484747"));
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        // The title text goes into the dialog root, not into titleFrame. It is centred vertically
        // in the whole dialog with a left margin of 5% of its width.
        dialogRoot.addView(titleText);

        final FrameLayout cancelButton = new FrameLayout(EditNewPhotoActivity.this);
        FrameLayout.LayoutParams cancelParams = new FrameLayout.LayoutParams(
                dialogWidth / 2,
                (int) (dialogHeight * 0.2)
        );
        cancelParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
        cancelButton.setLayoutParams(cancelParams);
        dialogRoot.addView(cancelButton);

        ImageView cancelIcon = CollageUtils.createCenterImageView(EditNewPhotoActivity.this, 0, 0, (int) (dialogHeight * 0.18), (int) (dialogHeight * 0.18));
        cancelIcon.setBackgroundResource(R.drawable.icon_cancel);
        cancelButton.addView(cancelIcon);

        // Returning true claims the gesture, which is what lets ACTION_UP arrive here. DOWN tints
        // the button and UP restores white and closes the dialog, so a release counts even after
        // the finger has slid off the button.
        cancelButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        cancelButton.setBackgroundColor(Color.parseColor("#faedfc"));
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        cancelButton.setBackgroundColor(Color.parseColor("#ffffff"));
                        exitDialog.dismiss();
                        break;
                    }
                }
                return true;
            }
        });

        final FrameLayout okButton = new FrameLayout(EditNewPhotoActivity.this);
        FrameLayout.LayoutParams okParams = new FrameLayout.LayoutParams(
                dialogWidth / 2,
                (int) (dialogHeight * 0.2)
        );
        okParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        okButton.setLayoutParams(okParams);
        dialogRoot.addView(okButton);

        ImageView okIcon = CollageUtils.createCenterImageView(EditNewPhotoActivity.this, 0, 0, (int) (dialogHeight * 0.18), (int) (dialogHeight * 0.18));
        okIcon.setBackgroundResource(R.drawable.icon_ok);
        okButton.addView(okIcon);

        // Same press pattern as the cancel button, but on release it also finishes the activity,
        // discarding all edits.
        okButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        okButton.setBackgroundColor(Color.parseColor("#faedfc"));
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        okButton.setBackgroundColor(Color.parseColor("#ffffff"));
                        exitDialog.dismiss();
                        finish();
                        break;
                    }
                }
                return true;
            }
        });
        exitDialog.show();
    }

    /**
     * Returns true once the file exists and the Glide load has been queued. The bitmap arrives
     * later in onResourceReady, so true does not mean the photo is already shown. A null "link"
     * extra or a missing file shows a toast and returns false, and then the panels are never
     * built.
     */
    public boolean loadImageFromIntent() {
        boolean reloadSuccessful = false;
        imagePath = getIntent().getStringExtra("link");
        if (imagePath == null) {
            Toast.makeText(EditNewPhotoActivity.this, "Can't pick this photo", Toast.LENGTH_SHORT).show();
        } else {
            boolean exists = IoUtilities.fileExists(imagePath);
            if (!exists) {
                Toast.makeText(EditNewPhotoActivity.this, "Can't pick this photo", Toast.LENGTH_SHORT).show();
            } else {
                // The layers are added in this order so the GPU view draws over the plain photo,
                // stickers draw over the GPU output, and the overlay image covers all of them.
                photoView = CollageUtils.createCenterImageView(this, 0, 0, screenWidth, screenWidth);
                effectOverlay = CollageUtils.createCenterImageView(this, 0, 0, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                stickerLayer = CollageUtils.createCenterFrameLayout(this, 0, 0, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                photoContainer.addView(photoView);
                gpuImageView = new GPUImageView(this);
                FrameLayout.LayoutParams gpuParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                gpuParams.gravity = Gravity.CENTER;
                gpuImageView.setLayoutParams(gpuParams);
                photoContainer.addView(gpuImageView);
                photoContainer.addView(stickerLayer);
                photoContainer.addView(effectOverlay);

                com.bumptech.glide.Glide.with(this)
                        .load(imagePath)
                        .asBitmap()
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                // Closes any progress dialog opened through ProgressHelper before
                                // the photo is laid out.
                                ProgressHelper.dismiss();
                                Bitmap bitmap = resource;
                                if (bitmap != null) {
                                    // Wide or square photos (ratio of at least 1) take the full
                                    // screen width. A 4000 by 3000 bitmap gives ratio 1.333, which
                                    // becomes a 1080 by 810 view on a 1080-pixel-wide screen.
                                    float ratio = (float) bitmap.getWidth() / (float) bitmap.getHeight();
                                    if (ratio >= 1.0f) {
                                        FrameLayout.LayoutParams photoContainerParams = new FrameLayout.LayoutParams(screenWidth, (int) (screenWidth / ratio));
                                        photoContainerParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                                        photoContainerParams.topMargin = (int) (screenHeight * 0.1);
                                        photoContainer.setLayoutParams(photoContainerParams);

                                        FrameLayout.LayoutParams photoParams = new FrameLayout.LayoutParams(screenWidth, (int) (screenWidth / ratio));
                                        photoParams.gravity = Gravity.CENTER;
                                        photoView.setLayoutParams(photoParams);
                                        photoView.setImageBitmap(bitmap);
                                        previewWidth = screenWidth;
                                        previewHeight = (int) (screenWidth / ratio);
                                        applyImageToGpu(bitmap);
                                    } else {
                                        // Tall photos start from 80.5% of the screen height and
                                        // shrink until they fit the width. At 1920 pixels the
                                        // start height is 1545; with ratio 0.75 the width is 1158,
                                        // which is more than 1080, so the loop lowers the height
                                        // to 1441, where (int)(1441 × 0.75) = 1080 fits.
                                        int photoHeight = (int) (screenHeight - (screenHeight * 0.195));
                                        int photoWidth = (int) (photoHeight * ratio);
                                        // shrink the height until the scaled width fits the screen
                                        while (photoWidth > screenWidth) {
                                            photoHeight -= 1;
                                            photoWidth = (int) (photoHeight * ratio);
                                        }
                                        FrameLayout.LayoutParams photoContainerParams = new FrameLayout.LayoutParams(photoWidth, photoHeight);
                                        photoContainerParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                                        photoContainerParams.topMargin = (int) (screenHeight * 0.1);
                                        photoContainer.setLayoutParams(photoContainerParams);

                                        FrameLayout.LayoutParams photoParams = new FrameLayout.LayoutParams(photoWidth, photoHeight);
                                        photoParams.gravity = Gravity.CENTER;
                                        photoView.setImageBitmap(bitmap);
                                        photoView.setLayoutParams(photoParams);
                                        previewWidth = photoWidth;
                                        previewHeight = photoHeight;
                                        applyImageToGpu(bitmap);
                                    }
                                }
                                // The panels are built here, after previewHeight is known, because
                                // setupEffectPanel reads it. They are built even when the bitmap
                                // is null.
                                setupEffectPanel();
                                setupStickerPanel();
                            }
                        });
                reloadSuccessful = true;
            }
        }
        return reloadSuccessful;
    }

    /**
     * Gives the GPU view the same bitmap as photoView, so filters render over the displayed photo.
     */
    private void applyImageToGpu(Bitmap bitmap) {
        gpuImageView.setImage(bitmap);
    }

    public void setupPhotoContainer() {
        // The photo area starts below the 9% top bar and leaves 9% at the bottom for the tab bar.
        // The Glide callback later replaces these params with the photo's own size.
        photoContainer = CollageUtils.createTopLeftFrameLayout(this, 0, (int) (screenHeight * 0.09), screenWidth, screenHeight - (int)(screenHeight * 0.18));
        rootLayout.addView(photoContainer);
        // Tapping the photo closes all panels, the banner and the sticker controls, and turns off
        // edit mode on every sticker. The check on effectPanel covers the time before the photo
        // loads; stickerPanel is built right after effectPanel in the same callback.
        photoContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (effectPanel != null) {
                    effectPanel.setVisibility(View.INVISIBLE);
                    stickerPanel.setVisibility(View.INVISIBLE);
                    effectTab.setBackgroundColor(Color.parseColor("#ffffff"));
                    stickerTab.setBackgroundColor(Color.parseColor("#ffffff"));

                    for (int i = 0; i < stickers.size(); i++) {
                        StickerView sticker = stickers.get(i);
                        if (sticker != null) {
                            sticker.setInEdit(false);
                        }
                    }
                    alphaPanel.setVisibility(View.INVISIBLE);
                    adView.setVisibility(View.INVISIBLE);
                    stickerControls.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    public void setupTopBar() {
        FrameLayout topBar = CollageUtils.createTopLeftFrameLayout(this, 0, 0, screenWidth, (int)(screenHeight * 0.09));
        topBar.setBackgroundColor(Color.parseColor("#ffffff"));
        rootLayout.addView(topBar);

        // Added after topBar with the same bounds, so when visible it covers the back and save
        // buttons.
        alphaPanel = CollageUtils.createTopLeftFrameLayout(this, 0, 0, screenWidth, (int)(screenHeight * 0.09));
        alphaPanel.setBackgroundColor(Color.parseColor("#ffffff"));
        rootLayout.addView(alphaPanel);
        alphaPanel.setVisibility(View.INVISIBLE);

        ImageView buttonSave = CollageUtils.createRightCenterImageView(this, (int)(screenWidth * 0.03), 0, (int)(screenHeight * 0.12), (int)(screenHeight * 0.06));
        buttonSave.setBackgroundResource(R.drawable.icon_new_save);
        topBar.addView(buttonSave);

        ImageView buttonBack = CollageUtils.createLeftCenterImageView(this, (int)(screenWidth * 0.03), 0, (int)(screenHeight * 0.06), (int)(screenHeight * 0.06));
        buttonBack.setBackgroundResource(R.drawable.back_change);
        topBar.addView(buttonBack);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExitDialog();
            }
        });

        alphaSeekBar = new SeekBar(EditNewPhotoActivity.this);
        FrameLayout.LayoutParams alphaParams = new FrameLayout.LayoutParams((int)(screenWidth * 0.8), FrameLayout.LayoutParams.WRAP_CONTENT);
        alphaParams.gravity = Gravity.CENTER;
        alphaSeekBar.setLayoutParams(alphaParams);
        // The range 0 to 100 maps to sticker alpha 0.0 to 1.0, so progress 50 gives 0.5. The bar
        // starts at full opacity.
        alphaSeekBar.setMax(100);
        alphaSeekBar.setProgress(100);
        alphaSeekBar.setMinimumHeight(50);
        alphaPanel.addView(alphaSeekBar);
        alphaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (currentSticker != null) {
                    currentSticker.setAlpha((float) progress / 100f);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        buttonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving runs only while the alpha bar is hidden. First the current sticker's edit
                // handles are turned off, so they are not in the snapshot.
                if (alphaPanel.getVisibility() == View.INVISIBLE) {
                    if (currentSticker != null) {
                        currentSticker.setInEdit(false); // a tab hides the alpha bar, not the sticker's handles
                    }
                    // The GPU result is copied into photoView and the GPU view hidden, so the
                    // snapshot of ordinary views below picks up the filtered pixels from an
                    // ImageView.
                    Bitmap finalPhotoBitmap = gpuImageView.getGPUImage().getBitmapWithFilterApplied();
                    photoView.setImageBitmap(finalPhotoBitmap);
                    gpuImageView.setVisibility(View.INVISIBLE);
                    gpuImageView.invalidate();

                    // The snapshot contains photoView, the stickers and the overlay. SavePhotoTask
                    // writes it off the main thread and makes the GPU view visible again
                    // afterwards.
                    Bitmap captureBitmap = CollageUtils.captureViewBitmap(photoContainer);
                    boolean recycleBitmap = false;
                    SavePhotoTask savePhotoTask = new SavePhotoTask(captureBitmap, recycleBitmap);
                    savePhotoTask.execute();
                }
            }
        });
    }

    public void setupEffectTabs() {
        // Bottom tab bar, 9% of the screen tall, split into two equal halves for the effect and
        // sticker tabs.
        FrameLayout tabLayout = CollageUtils.createBottomLeftFrameLayout(this, 0, 0, screenWidth, (int)(screenHeight * 0.09));
        tabLayout.setBackgroundColor(Color.parseColor("#ffffff"));
        rootLayout.addView(tabLayout);

        effectTab = CollageUtils.createLeftCenterFrameLayout(this, 0, 0, screenWidth / 2, (int)(screenHeight * 0.09));
        tabLayout.addView(effectTab);

        ImageView effectIcon = CollageUtils.createCenterImageView(this, 0, 0, (int)(screenHeight * 0.065), (int)(screenHeight * 0.065));
        effectIcon.setBackgroundResource(R.drawable.icon_new_effect);
        effectTab.addView(effectIcon);

        stickerTab = CollageUtils.createRightCenterFrameLayout(this, 0, 0, screenWidth / 2, (int)(screenHeight * 0.09));
        tabLayout.addView(stickerTab);

        ImageView stickerIcon = CollageUtils.createCenterImageView(this, 0, 0, (int)(screenHeight * 0.065), (int)(screenHeight * 0.065));
        stickerIcon.setBackgroundResource(R.drawable.icon_new_sticker);
        stickerTab.addView(stickerIcon);

        // The effect tab starts highlighted because setupEffectPanel leaves its panel visible once
        // it is built.
        effectTab.setBackgroundColor(Color.parseColor("#dfdfdf"));
        // Toggles the effect panel, its highlight and the banner together, and always hides the
        // sticker panel, sticker controls and alpha bar, so at most one bottom panel stays open.
        // It does nothing before the photo has loaded.
        effectTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (effectPanel == null) {
                    return;
                }
                if (effectPanel.getVisibility() == View.INVISIBLE) {
                    effectPanel.setVisibility(View.VISIBLE);
                    effectTab.setBackgroundColor(Color.parseColor("#dfdfdf"));
                    adView.setVisibility(View.VISIBLE);
                } else {
                    effectPanel.setVisibility(View.INVISIBLE);
                    effectTab.setBackgroundColor(Color.parseColor("#ffffff"));
                    adView.setVisibility(View.INVISIBLE);
                }
                stickerPanel.setVisibility(View.INVISIBLE);
                stickerTab.setBackgroundColor(Color.parseColor("#ffffff"));
                stickerControls.setVisibility(View.INVISIBLE);
                alphaPanel.setVisibility(View.INVISIBLE);
            }
        });

        // Mirror of the effect tab: toggles the sticker panel and the banner, and hides the effect
        // panel, sticker controls and alpha bar.
        stickerTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (stickerPanel == null) {
                    return;
                }
                if (stickerPanel.getVisibility() == View.INVISIBLE) {
                    stickerPanel.setVisibility(View.VISIBLE);
                    stickerTab.setBackgroundColor(Color.parseColor("#dfdfdf"));
                    adView.setVisibility(View.VISIBLE);
                } else {
                    stickerPanel.setVisibility(View.INVISIBLE);
                    stickerTab.setBackgroundColor(Color.parseColor("#ffffff"));
                    adView.setVisibility(View.INVISIBLE);
                }
                effectPanel.setVisibility(View.INVISIBLE);
                effectTab.setBackgroundColor(Color.parseColor("#ffffff"));
                stickerControls.setVisibility(View.INVISIBLE);
                alphaPanel.setVisibility(View.INVISIBLE);
            }
        });
    }

    public void setupStickerPanel() {
        // Sits above the tab bar, 15% of the screen tall, and starts hidden. It stacks a
        // background, the menu row with the more button and style list, and, added later in
        // setupThemePanel, the theme panel.
        stickerPanel = CollageUtils.createBottomLeftFrameLayout(this, 0, (int) (screenHeight * 0.09), screenWidth, (int)(screenHeight * 0.15));
        FrameLayout stickerBoxLayout = CollageUtils.createCenterLinearFrameLayout(this, 0, 0, screenWidth, (int)(screenHeight * 0.15));
        stickerBoxLayout.setBackgroundColor(Color.parseColor("#f2f2f2"));
        stickerPanel.addView(stickerBoxLayout);
        rootLayout.addView(stickerPanel);
        stickerPanel.setVisibility(View.INVISIBLE);

        stickerMenuPanel = CollageUtils.createCenterFrameLayout(this, 0, 0, screenWidth, (int)(screenHeight * 0.15));
        stickerPanel.addView(stickerMenuPanel);
        ImageView moreButton = CollageUtils.createLeftCenterImageView(this, (int)(screenWidth * 0.02), 0, (int)(screenHeight * 0.12), (int)(screenHeight * 0.12));
        moreButton.setBackgroundResource(R.drawable.icon_new_more);
        stickerMenuPanel.addView(moreButton);
        // Opens the sticker library. When it returns, onActivityResult rebuilds the style list.
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EditNewPhotoActivity.this, ThemeLibrarySticker.class);
                startActivityForResult(intent, stickerRequestCode);
            }
        });

        // The list area starts after a square slot 15% of the screen height wide, which leaves
        // room for the more button.
        FrameLayout stickerListsLayout = CollageUtils.createLeftCenterFrameLayout(this, (int)(screenHeight * 0.15), 0, screenWidth - (int)(screenHeight * 0.15), (int) (screenHeight * 0.15));
        stickerMenuPanel.addView(stickerListsLayout);

        stickerLoading = new com.github.ybq.android.spinkit.SpinKitView(this);
        FrameLayout.LayoutParams stickerLoadingParams = new FrameLayout.LayoutParams(
                (int)(screenHeight * 0.1),
                (int)(screenHeight * 0.1)
        );
        stickerLoadingParams.gravity = Gravity.CENTER;
        stickerLoading.setLayoutParams(stickerLoadingParams);
        com.github.ybq.android.spinkit.style.ThreeBounce loadingDrawable = new com.github.ybq.android.spinkit.style.ThreeBounce();
        stickerLoading.setIndeterminateDrawable(loadingDrawable);
        stickerListsLayout.addView(stickerLoading);
        stickerLoading.setVisibility(View.VISIBLE);

        HorizontalScrollView stickerHorizontalScroll = new HorizontalScrollView(EditNewPhotoActivity.this);
        stickerHorizontalScroll.setHorizontalScrollBarEnabled(false);
        stickerList = new LinearLayout(EditNewPhotoActivity.this);
        FrameLayout.LayoutParams stickerIconListParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                (int)(screenHeight * 0.15)
        );
        stickerIconListParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        stickerList.setLayoutParams(stickerIconListParams);
        stickerHorizontalScroll.addView(stickerList);
        stickerListsLayout.addView(stickerHorizontalScroll);

        // setupThemePanel must run after stickerPanel exists because it adds into it, and
        // reloadStyleList needs the stickerList just created.
        setupThemePanel();
        reloadStyleList();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result code reloads the list, including a cancel, so styles fetched in the library
        // appear here.
        if (requestCode == stickerRequestCode) {
            reloadStyleList();
        }
    }

    /**
     * Rebuilds the style row from the subfolders of the sticker directory, then hands the same
     * list to StickerStyleLoadTask. A folder qualifies only if its name has no dot, it holds
     * icon_style.png, and its data.txt reads as non-null text, which becomes the style's title.
     * For example, a folder "animals" holding both files adds StyleItem("icon_style.png",
     * "animals", title).
     */
    public void reloadStyleList() {
        stickerList.removeAllViews();
        IoUtilities.fileExists(AppPaths.stickerDir());
        String folderPath = AppPaths.stickerDir();
        File dir = new File(folderPath);
        // mkdir makes sure the directory exists. If listFiles still returns null, the loop is
        // skipped and only the background task can add items.
        dir.mkdir();
        File fileItems[] = dir.listFiles();
        if ((fileItems != null) && (fileItems.length > 0)) {
            for (int i = 0; i < fileItems.length; i++) {
                File file = fileItems[i];
                String folderName = file.getName();
                String imagePath = file.getPath() + "/icon_style.png";
                if (folderName.contains(".")) {
                    continue;
                }
                boolean hasImage = IoUtilities.fileExists(imagePath);
                if (!hasImage) {
                    continue;
                }
                String itemName = IoUtilities.readFile(EditNewPhotoActivity.this, file.getPath() + "/data.txt");
                if (itemName == null) {
                    continue;
                }
                StyleItem item = new StyleItem("icon_style.png", folderName, itemName);
                addStyleIcon(stickerList, item);
            }
        }

        StickerStyleLoadTask task = new StickerStyleLoadTask(EditNewPhotoActivity.this, stickerList, true);
        task.execute();
    }

    public void setupThemePanel() {
        // The theme panel lives inside stickerPanel at the same size and starts hidden.
        // showThemeFolder shows it in place of stickerMenuPanel, and the return button reverses
        // that.
        themePanel = CollageUtils.createBottomLeftFrameLayout(this, 0, (int) (screenHeight * 0), screenWidth, (int)(screenHeight * 0.15));
        FrameLayout stickerBoxLayout = CollageUtils.createCenterLinearFrameLayout(this, 0, 0, screenWidth, (int)(screenHeight * 0.15));
        stickerBoxLayout.setBackgroundColor(Color.parseColor("#f2f2f2"));
        themePanel.addView(stickerBoxLayout);
        stickerPanel.addView(themePanel);
        themePanel.setVisibility(View.INVISIBLE);

        ImageView returnButton = CollageUtils.createLeftCenterImageView(this, (int)(screenWidth * 0.02), 0, (int)(screenHeight * 0.12), (int)(screenHeight * 0.12));
        returnButton.setBackgroundResource(R.drawable.icon_new_return);
        themePanel.addView(returnButton);
        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                themePanel.setVisibility(View.INVISIBLE);
                stickerMenuPanel.setVisibility(View.VISIBLE);
            }
        });

        // This list area starts 14% of the screen height in, leaving room for the return button,
        // which is 12% square at 2% of the width.
        FrameLayout stickerListsLayout = CollageUtils.createLeftCenterFrameLayout(this, (int)(screenHeight * 0.14), 0, screenWidth - (int)(screenHeight * 0.14), (int) (screenHeight * 0.15));

        themeLoading = new com.github.ybq.android.spinkit.SpinKitView(this);
        FrameLayout.LayoutParams themeLoadingParams = new FrameLayout.LayoutParams(
                (int)(screenHeight * 0.1),
                (int)(screenHeight * 0.1)
        );
        themeLoadingParams.gravity = Gravity.CENTER;
        themeLoading.setLayoutParams(themeLoadingParams);
        com.github.ybq.android.spinkit.style.ThreeBounce loadingDrawable = new com.github.ybq.android.spinkit.style.ThreeBounce();
        themeLoading.setIndeterminateDrawable(loadingDrawable);
        stickerListsLayout.addView(themeLoading);
        themeLoading.setVisibility(View.INVISIBLE);

        themePanel.addView(stickerListsLayout);

        HorizontalScrollView stickerHorizontalScroll = new HorizontalScrollView(EditNewPhotoActivity.this);
        stickerHorizontalScroll.setHorizontalScrollBarEnabled(false);
        themeContainer = new LinearLayout(EditNewPhotoActivity.this);
        FrameLayout.LayoutParams themeContainerParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                (int)(screenHeight * 0.15)
        );
        themeContainerParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        themeContainer.setLayoutParams(themeContainerParams);
        stickerHorizontalScroll.addView(themeContainer);
        stickerListsLayout.addView(stickerHorizontalScroll);
    }

    /**
     * Adds one sticker tile to iconList. If the file is stored locally, the tile shows that file;
     * otherwise Glide loads a preview from the library URL and a download badge is added. The
     * theme spinner is hidden as soon as any tile arrives. Sizes come from
     * MenuActivity.screenHeight, not this activity's screenHeight.
     */
    public void addLibraryItem(LinearLayout iconList, final LibraryItem item) {
        themeLoading.setVisibility(View.INVISIBLE);
        FrameLayout iconContainer = CollageUtils.createCenterLinearFrameLayout(this, 0, 0, (int) (MenuActivity.screenHeight * 0.13), (int) (MenuActivity.screenHeight * 0.13));

        FrameLayout itemBackground = CollageUtils.createTopLeftFrameLayout(this, 0, 0, (int)(MenuActivity.screenHeight * 0.12), (int)(MenuActivity.screenHeight * 0.12));
        itemBackground.setBackgroundResource(R.drawable.icon_new_item);
        iconContainer.addView(itemBackground);
        ImageView newStickerImageView = CollageUtils.createCenterImageView(this, 0, 0, (int)(MenuActivity.screenHeight * 0.1), (int)(MenuActivity.screenHeight * 0.1));
        FrameLayout.LayoutParams newIconParams = new FrameLayout.LayoutParams(
                (int)(MenuActivity.screenHeight * 0.1),
                (int)(MenuActivity.screenHeight * 0.1)
        );
        newIconParams.gravity = Gravity.CENTER;
        newStickerImageView.setLayoutParams(newIconParams);
        iconContainer.addView(newStickerImageView);

        String localImagePath = AppPaths.stickerFilePath(item.folderName) + "/" + item.fileName;
        boolean exists = IoUtilities.fileExists(localImagePath);
        ImageView downloadImageView = null;
        if (!exists) {
            downloadImageView = CollageUtils.createBottomEndImageView(this, 0, 0, (int) (MenuActivity.screenHeight * 0.02),
                    (int) (MenuActivity.screenHeight * 0.02));
            downloadImageView.setBackgroundResource(R.drawable.icon_new_download);
            iconContainer.addView(downloadImageView);
            com.bumptech.glide.Glide.with(this)
                    .load(AppPaths.stickerLibraryFileUrl(item.fileName))
                    .into(newStickerImageView);
        } else {
            com.bumptech.glide.Glide.with(this)
                    .load(localImagePath)
                    .into(newStickerImageView);
        }
        iconList.addView(iconContainer);

        final ImageView finalDownloadImageView = downloadImageView;
        // The tap checks the local file again, since it may have been downloaded after the tile
        // was built. A local file is decoded and added as a sticker, and a failed decode does
        // nothing. Otherwise the folders are created and FileDownloadTask starts, with a
        // cancelable horizontal progress dialog.
        newStickerImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String localFile = AppPaths.stickerFilePath(item.folderName) + "/" + item.fileName;
                boolean fileExists = IoUtilities.fileExists(localFile);

                if (fileExists) {
                    Bitmap bitmap = BitmapFactory.decodeFile(localFile);
                    if (bitmap != null) {
                        addStickerFromBitmap(bitmap, null);
                    }
                    return;
                }

                AppPaths.createDirectories();
                IoUtilities.createDirectory(AppPaths.stickerFilePath(item.folderName));
                ProgressDialog progressDialog = new ProgressDialog(EditNewPhotoActivity.this);
                progressDialog.setMessage("Downloading file. Please wait...");
                progressDialog.setIndeterminate(false);
                progressDialog.setMax(100);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setCancelable(true);

                final FileDownloadTask imageDownloadTask = new FileDownloadTask(EditNewPhotoActivity.this, finalDownloadImageView, progressDialog, AppPaths.stickerLibraryFileUrl(item.fileName),
                        item.folderName, item.fileName);
                imageDownloadTask.execute();

                // The dismiss listener fires both when the download finishes and when the user
                // cancels. Only when the task reports that it is not completed is it cancelled,
                // the partial file deleted and a toast shown.
                progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (!imageDownloadTask.isCompleted()) {
                            Toast.makeText(EditNewPhotoActivity.this, "Download Canceled", Toast.LENGTH_SHORT).show();
                            imageDownloadTask.cancelDownload();
                            IoUtilities.deleteRecursively(new File(localFile));
                        }
                    }
                });
            }
        });
    }

    /**
     * Creates a sticker that fills stickerLayer, wires its callbacks, selects it and appends it to
     * stickers. The sticker panel is then hidden and the controls shown. The data argument is
     * passed on to StickerView, and in this activity it is always null.
     */
    private void addStickerFromBitmap(Bitmap bitmap, StickerData data) {
        final StickerView sticker = new StickerView(EditNewPhotoActivity.this, data, false);
        sticker.setImageBitmap(bitmap);
        sticker.setOperationListener(new StickerView.StickerOperationListener() {
            @Override
            public void onDeleteClick() {
                stickers.remove(sticker);
                stickerLayer.removeView(sticker);
                stickerControls.setVisibility(View.INVISIBLE);
                alphaPanel.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onStickerChanged(StickerView view) {

            }

            @Override
            public void onEdit(StickerView view) {
                if (lastEditable != null) {
                    lastEditable.setInEdit(false);
                }
                if (view != null) {
                    currentSticker.setInEdit(false);
                    currentSticker = view;
                    currentSticker.setInEdit(true);
                    if (stickers.contains(currentSticker)) {
                        float alpha = view.getAlpha();
                        alphaSeekBar.setProgress((int) (alpha * 100f));
                        alphaPanel.setVisibility(View.VISIBLE);
                        stickerControls.setVisibility(View.VISIBLE);
                        stickerPanel.setVisibility(View.INVISIBLE);
                    }
                }
            }

            @Override
            public void onTop(StickerView view) {
                int index = stickers.indexOf(view);
                if (index != stickers.size() - 1) {
                    StickerView s = stickers.remove(index);
                    stickers.add(stickers.size(), s);
                }
            }
        });

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);

        stickerLayer.addView(sticker, params);
        selectSticker(sticker);
        stickers.add(sticker);
        stickerPanel.setVisibility(View.INVISIBLE);
        stickerControls.setVisibility(View.VISIBLE);
    }

    /**
     * Turns off edit mode on the previous sticker and on lastEditable, then marks the new one and
     * shows the alpha bar. The bar's progress is not reset, so it keeps whatever value it had
     * last.
     */
    private void selectSticker(StickerView sticker) {
        if (currentSticker != null) {
            currentSticker.setInEdit(false);
        }
        if (lastEditable != null) {
            lastEditable.setInEdit(false);
        }
        currentSticker = sticker;
        sticker.setInEdit(true);

        alphaPanel.setVisibility(View.VISIBLE);
    }

    /**
     * Replaces the menu row with the theme panel, shows its spinner and lists the folder's locally
     * stored images as tiles before StickerItemLoadTask runs for the folder. A file qualifies if
     * its name contains ".png" anywhere and does not contain "icon_style". For example, a folder
     * with icon_style.png, a.png and data.txt gets one tile, for a.png.
     */
    public void showThemeFolder(String folderName) {
        themeLoading.setVisibility(View.VISIBLE);
        themeContainer.removeAllViews();
        stickerMenuPanel.setVisibility(View.INVISIBLE);
        themePanel.setVisibility(View.VISIBLE);
        IoUtilities.fileExists(AppPaths.stickerFilePath(folderName));
        String folderPath = AppPaths.stickerFilePath(folderName);
        File dir = new File(folderPath);
        dir.mkdir();
        File fileItems[] = dir.listFiles();

        // list the sticker images already stored locally
        if ((fileItems != null) && (fileItems.length > 0)) {
            for (int i = 0; i < fileItems.length; i++) {
                File file = fileItems[i];
                String fileName = file.getName();
                if (!fileName.contains(".png")) {
                    continue;
                }
                if (fileName.contains("icon_style")) {
                    continue;
                }
                LibraryItem libraryItem = new LibraryItem(fileName, folderName);
                addLibraryItem(themeContainer, libraryItem);
            }
        }
        StickerItemLoadTask task = new StickerItemLoadTask(EditNewPhotoActivity.this, themeContainer, folderName);
        task.execute();
    }

    /**
     * Builds a style tile with an icon and its title underneath. The icon comes from the style's
     * local folder if it is there, otherwise from the library URL. Adding any tile hides the
     * sticker spinner.
     */
    public void addStyleIcon(LinearLayout iconList, final StyleItem item) {
        FrameLayout iconContainer = CollageUtils.createCenterLinearFrameLayout(this, 0, 0, (int) (MenuActivity.screenHeight * 0.13), (int) (MenuActivity.screenHeight * 0.15));
        FrameLayout itemBackground = IoUtilities.createTopCenterFrameLayout(this, 0, (int)(MenuActivity.screenHeight * 0.01), (int)(MenuActivity.screenHeight * 0.1), (int)(MenuActivity.screenHeight * 0.1));
        itemBackground.setBackgroundResource(R.drawable.icon_new_item);
        iconContainer.addView(itemBackground);
        final ImageView newStickerImageView = CollageUtils.createCenterImageView(this, 0, 0, (int)(MenuActivity.screenHeight * 0.08), (int)(MenuActivity.screenHeight * 0.08));
        FrameLayout.LayoutParams newIconParams = new FrameLayout.LayoutParams(
                (int)(MenuActivity.screenHeight * 0.08),
                (int)(MenuActivity.screenHeight * 0.08)
        );
        newIconParams.gravity = Gravity.CENTER;
        newStickerImageView.setLayoutParams(newIconParams);
        boolean localExists = IoUtilities.fileExists(AppPaths.stickerFilePath(item.folderName) + "/" + item.iconName);
        if (localExists) {
            com.bumptech.glide.Glide.with(this)
                    .load(new File(AppPaths.stickerFilePath(item.folderName) + "/" + item.iconName))
                    .into(newStickerImageView);
        } else {
            com.bumptech.glide.Glide.with(this)
                    .load(AppPaths.stickerLibraryFileUrl(item.iconName))
                    .into(newStickerImageView);
        }
        itemBackground.addView(newStickerImageView);
        stickerLoading.setVisibility(View.INVISIBLE);
        TextView nameText = IoUtilities.createBottomCenterTextView(this, 0, (int)(MenuActivity.screenHeight * 0.005), FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        nameText.setText(item.title);
        nameText.setTextColor(Color.parseColor("#717171"));
        iconContainer.addView(nameText);

        iconList.addView(iconContainer);

        newStickerImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // If the folder lacks icon_style.png, the currently shown icon view is snapshotted
                // into that file and the title is written to data.txt. Those are the two files
                // reloadStyleList requires, so the style stays in the list on later rebuilds.
                boolean localExists = IoUtilities.fileExists(AppPaths.stickerFilePath(item.folderName) + "/icon_style.png");
                if (!localExists) {
                    Bitmap bitmap = CollageUtils.captureViewBitmap(newStickerImageView);
                    IoUtilities.saveBitmap(bitmap, AppPaths.stickerFilePath(item.folderName), "icon_style.png");
                    IoUtilities.writeFile(EditNewPhotoActivity.this, AppPaths.stickerFilePath(item.folderName) + "/data.txt", item.title);
                }

                showThemeFolder(item.folderName);
                selectedStyle = item.folderName;
            }
        });
    }

    /**
     * The effect panel is 23% of the screen tall above the tab bar and is visible as soon as it is
     * built. The intensity bar sits at its top and a scrolling row at its bottom: the none item,
     * 29 built-in effects and 25 overlay images.
     */
    public void setupEffectPanel() {
        effectPanel = CollageUtils.createBottomLeftFrameLayout(this, 0, (int) (screenHeight * 0.09), screenWidth, (int)(screenHeight * 0.23));
        FrameLayout effectBoxLayout = CollageUtils.createCenterLinearFrameLayout(this, 0, 0, screenWidth, (int)(screenHeight * 0.23));
        effectBoxLayout.setBackgroundColor(Color.parseColor("#f2f2f2"));
        effectPanel.addView(effectBoxLayout);
        rootLayout.addView(effectPanel);

        HorizontalScrollView effectHorizontalScroll = new HorizontalScrollView(EditNewPhotoActivity.this);
        effectHorizontalScroll.setHorizontalScrollBarEnabled(false);
        effectList = new LinearLayout(EditNewPhotoActivity.this);
        FrameLayout.LayoutParams effectIconListParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                (int)(screenHeight * 0.15)
        );
        effectIconListParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
        // The bottom margin is 2% of the displayed photo height, for example 16 pixels for an
        // 810-pixel photo, or 0 if the bitmap was null.
        effectIconListParams.bottomMargin = (int) (previewHeight * 0.02);
        effectList.setLayoutParams(effectIconListParams);
        effectHorizontalScroll.addView(effectList);
        effectPanel.addView(effectHorizontalScroll);

        addNoneEffectItem(effectList, 0);
        effectList.addView(createEffectItem(EditNewPhotoActivity.this, 0, 0, (int)(screenHeight * 0.15), (int)(screenHeight * 0.15), FilterEffects.FilterType.STRECHT));
        effectList.addView(createEffectItem(EditNewPhotoActivity.this, 0, 0, (int)(screenHeight * 0.15), (int)(screenHeight * 0.15), FilterEffects.FilterType.OIL1));
        effectList.addView(createEffectItem(EditNewPhotoActivity.this, 0, 0, (int)(screenHeight * 0.15), (int)(screenHeight * 0.15), FilterEffects.FilterType.CARTOON1));
        effectList.addView(createEffectItem(EditNewPhotoActivity.this, 0, 0, (int)(screenHeight * 0.15), (int)(screenHeight * 0.15), FilterEffects.FilterType.CONTRAST));
        effectList.addView(createEffectItem(EditNewPhotoActivity.this, 0, 0, (int)(screenHeight * 0.15), (int)(screenHeight * 0.15), FilterEffects.FilterType.GRAYSCALE));
        effectList.addView(createEffectItem(EditNewPhotoActivity.this, 0, 0, (int)(screenHeight * 0.15), (int)(screenHeight * 0.15), FilterEffects.FilterType.HUE));
        effectList.addView(createEffectItem(EditNewPhotoActivity.this, 0, 0, (int)(screenHeight * 0.15), (int)(screenHeight * 0.15), FilterEffects.FilterType.I_1977));
        effectList.addView(createEffectItem(EditNewPhotoActivity.this, 0, 0, (int)(screenHeight * 0.15), (int)(screenHeight * 0.15), FilterEffects.FilterType.I_AMARO));
        effectList.addView(createEffectItem(EditNewPhotoActivity.this, 0, 0, (int)(screenHeight * 0.15), (int)(screenHeight * 0.15), FilterEffects.FilterType.I_BRANNAN));
        effectList.addView(createEffectItem(EditNewPhotoActivity.this, 0, 0, (int)(screenHeight * 0.15), (int)(screenHeight * 0.15), FilterEffects.FilterType.I_INKWELL));
        effectList.addView(createEffectItem(EditNewPhotoActivity.this, 0, 0, (int)(screenHeight * 0.15), (int)(screenHeight * 0.15), FilterEffects.FilterType.I_LORDKELVIN));
        effectList.addView(createEffectItem(EditNewPhotoActivity.this, 0, 0, (int)(screenHeight * 0.15), (int)(screenHeight * 0.15), FilterEffects.FilterType.I_RISE));
        effectList.addView(createEffectItem(EditNewPhotoActivity.this, 0, 0, (int)(screenHeight * 0.15), (int)(screenHeight * 0.15), FilterEffects.FilterType.I_SIERRA));
        effectList.addView(createEffectItem(EditNewPhotoActivity.this, 0, 0, (int)(screenHeight * 0.15), (int)(screenHeight * 0.15), FilterEffects.FilterType.I_VALENCIA));
        effectList.addView(createEffectItem(EditNewPhotoActivity.this, 0, 0, (int)(screenHeight * 0.15), (int)(screenHeight * 0.15), FilterEffects.FilterType.LOOKUP_AMATORKA));
        effectList.addView(createEffectItem(EditNewPhotoActivity.this, 0, 0, (int)(screenHeight * 0.15), (int)(screenHeight * 0.15), FilterEffects.FilterType.MONOCHROME));
        effectList.addView(createEffectItem(EditNewPhotoActivity.this, 0, 0, (int)(screenHeight * 0.15), (int)(screenHeight * 0.15), FilterEffects.FilterType.PIXELATION));
        effectList.addView(createEffectItem(EditNewPhotoActivity.this, 0, 0, (int)(screenHeight * 0.15), (int)(screenHeight * 0.15), FilterEffects.FilterType.POSTERIZE));
        effectList.addView(createEffectItem(EditNewPhotoActivity.this, 0, 0, (int)(screenHeight * 0.15), (int)(screenHeight * 0.15), FilterEffects.FilterType.SATURATION));
        effectList.addView(createEffectItem(EditNewPhotoActivity.this, 0, 0, (int)(screenHeight * 0.15), (int)(screenHeight * 0.15), FilterEffects.FilterType.SEPIA));
        effectList.addView(createEffectItem(EditNewPhotoActivity.this, 0, 0, (int)(screenHeight * 0.15), (int)(screenHeight * 0.15), FilterEffects.FilterType.SHARPEN));
        effectList.addView(createEffectItem(EditNewPhotoActivity.this, 0, 0, (int)(screenHeight * 0.15), (int)(screenHeight * 0.15), FilterEffects.FilterType.SOBEL_EDGE_DETECTION));
        effectList.addView(createEffectItem(EditNewPhotoActivity.this, 0, 0, (int)(screenHeight * 0.15), (int)(screenHeight * 0.15), FilterEffects.FilterType.TONE_CURVE));
        effectList.addView(createEffectItem(EditNewPhotoActivity.this, 0, 0, (int)(screenHeight * 0.15), (int)(screenHeight * 0.15), FilterEffects.FilterType.VIGNETTE));
        effectList.addView(createEffectItem(EditNewPhotoActivity.this, 0, 0, (int)(screenHeight * 0.15), (int)(screenHeight * 0.15), FilterEffects.FilterType.WHITE_BALANCE));
        effectList.addView(createEffectItem(EditNewPhotoActivity.this, 0, 0, (int)(screenHeight * 0.15), (int)(screenHeight * 0.15), FilterEffects.FilterType.BLEND_ADD));
        effectList.addView(createEffectItem(EditNewPhotoActivity.this, 0, 0, (int)(screenHeight * 0.15), (int)(screenHeight * 0.15), FilterEffects.FilterType.BLEND_ALPHA));
        effectList.addView(createEffectItem(EditNewPhotoActivity.this, 0, 0, (int)(screenHeight * 0.15), (int)(screenHeight * 0.15), FilterEffects.FilterType.BLEND_COLOR));
        effectList.addView(createEffectItem(EditNewPhotoActivity.this, 0, 0, (int)(screenHeight * 0.15), (int)(screenHeight * 0.15), FilterEffects.FilterType.BLEND_COLOR_DODGE));
        // Adds the overlay items for asset paths boke/boke1.jpg through boke/boke25.jpg.
        for (int i = 1; i <= 25; i++) {
            addAssetFilterItem(effectList, "boke/" + ("boke" + i) + ".jpg");
        }

        intensitySeekBar = new SeekBar(EditNewPhotoActivity.this);
        FrameLayout.LayoutParams blurParams = new FrameLayout.LayoutParams((int)(screenWidth * 0.8), FrameLayout.LayoutParams.WRAP_CONTENT);
        blurParams.gravity = Gravity.TOP | Gravity.CENTER;
        blurParams.topMargin = (int)(screenHeight * 0.01);
        intensitySeekBar.setLayoutParams(blurParams);
        // The range 0 to 255 feeds two scales: overlay alpha is progress/255, and the adjuster
        // gets the integer progress*100/255. Progress 100 gives alpha 0.39 and adjust(39); 255
        // gives 1.0 and adjust(100).
        intensitySeekBar.setMax(255);
        intensitySeekBar.setProgress(100);
        intensitySeekBar.setMinimumHeight(50);
        effectPanel.addView(intensitySeekBar);
        intensitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                effectOverlay.setAlpha((float) progress / 255f);

                // The adjuster stays null until applyFilter first installs a filter. requestRender
                // redraws the GPU view with the new parameter.
                if (filterAdjuster != null) {
                    filterAdjuster.adjust(progress * 100 / 255);
                    gpuImageView.requestRender();
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * Builds an effect tile. Its thumbnail is loaded from assets as icon_effect/ plus the effect's
     * string form plus .png, at 90% of the tile size. NONE instead shows icon_normal_text.png at
     * 55%.
     */
    public FrameLayout createEffectItem(Context c, int x, int y, int w, int h, final FilterEffects.FilterType effect) {
        FrameLayout layout = new FrameLayout(c);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, h);
        params.leftMargin = 5;
        params.topMargin = 5;
        params.gravity = Gravity.CENTER;
        layout.setBackgroundColor(Color.parseColor("#e7e7e7"));
        layout.setLayoutParams(params);

        if (effect != FilterEffects.FilterType.NONE) {
            ImageView imageView = new ImageView(EditNewPhotoActivity.this);

            FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams((int)(w * 0.9), (int)(h * 0.9));
            imageParams.gravity = Gravity.CENTER;
            imageView.setLayoutParams(imageParams);

            com.bumptech.glide.Glide.with(this)
                    .load(Uri.parse("file:///android_asset/icon_effect/" + effect + ".png"))
                    .into(imageView);

            layout.addView(imageView);
        } else {
            ImageView imageView = new ImageView(EditNewPhotoActivity.this);

            FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams((int)(w * 0.55), (int)(h * 0.55));
            imageParams.gravity = Gravity.CENTER;
            imageView.setLayoutParams(imageParams);

            com.bumptech.glide.Glide.with(this)
                    .load(Uri.parse("file:///android_asset/icon_effect/icon_normal_text.png"))
                    .into(imageView);

            layout.addView(imageView);
        }

        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // STRECHT and OIL1 hide the intensity bar; every other effect shows it.
                if (effect == FilterEffects.FilterType.STRECHT || effect == FilterEffects.FilterType.OIL1) {
                    intensitySeekBar.setVisibility(View.INVISIBLE);
                } else {
                    intensitySeekBar.setVisibility(View.VISIBLE);
                }

                // Tapping the current effect again does nothing. A different effect clears the
                // overlay image and runs FilterTask, which shows its own progress dialog.
                if (effect != currentEffect) {
                    effectOverlay.setImageBitmap(null);

                    currentEffect = effect;
                    FilterTask task = new FilterTask(currentEffect);
                    task.execute();
                }
            }
        });

        return layout;
    }

    /**
     * Replaces the filter only when none is set yet, or when the new filter is non-null and of a
     * different class; either way a fresh FilterAdjuster comes with it. A filter of the same class
     * is ignored and the old filter and adjuster stay. For example, the none item's plain filter
     * after an overlay item's plain filter changes nothing, and a null is ignored once a filter
     * exists.
     */
    private void applyFilter(jp.co.cyberagent.android.gpuimage.GPUImageFilter filter) {
        if (currentFilter == null || (filter != null && !currentFilter.getClass().equals(filter.getClass()))) {
            currentFilter = filter;
            gpuImageView.setFilter(currentFilter);
            filterAdjuster = new FilterEffects.FilterAdjuster(currentFilter);
        }
    }

    /**
     * Overlay items reset the GPU view to a plain filter and clear currentEffect, then show the
     * chosen image over the photo and stickers at 30% alpha, centre-cropped.
     */
    public void addAssetFilterItem(LinearLayout iconList, final String path) {
        FrameLayout iconContainer = CollageUtils.createCenterFrameLayout(this, 0, 0, (int)(screenHeight * 0.15), (int)(screenHeight * 0.15));
        ImageView thumbView = CollageUtils.createCenterImageView(this, 0, 0, (int)(screenHeight * 0.13), (int)(screenHeight * 0.13));

        com.bumptech.glide.Glide.with(this)
                .load(Uri.parse("file:///android_asset/" + path))
                .into(thumbView);

        iconContainer.addView(thumbView);
        iconList.addView(iconContainer);

        thumbView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The two shader sources make a pass-through filter: the vertex stage copies the
                // position and texture coordinate, and the fragment stage outputs the input
                // texture unchanged.
                jp.co.cyberagent.android.gpuimage.GPUImageFilter filter = new jp.co.cyberagent.android.gpuimage.GPUImageFilter("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
                        "varying highp vec2 textureCoordinate;\n \nuniform sampler2D inputImageTexture;\n \nvoid main()\n{\n     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n}");
                applyFilter(filter);
                currentEffect = null;

                // The path is relative to the assets, so decodeFile is tried as a file path first;
                // if it returns null, the bitmap is decoded from the assets through CollageUtils.
                Bitmap bitmap = BitmapFactory.decodeFile(path);
                if (bitmap == null) {
                    bitmap = CollageUtils.decodeAssetBitmap(EditNewPhotoActivity.this, path);
                }
                effectOverlay.setScaleType(ImageView.ScaleType.CENTER_CROP);
                effectOverlay.setImageBitmap(bitmap);
                // The alpha is set to 0.3 directly, so the intensity bar does not move to match
                // until the user drags it.
                effectOverlay.setAlpha(0.3f);
                intensitySeekBar.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * A drawable of 0 selects the default none icon, and this activity always passes 0. The tap
     * clears currentEffect and the overlay, then asks applyFilter for a pass-through filter.
     */
    public void addNoneEffectItem(LinearLayout iconList, int drawable) {
        FrameLayout iconContainer = CollageUtils.createCenterFrameLayout(this, 0, 0, (int)(screenHeight * 0.15), (int)(screenHeight * 0.15));
        FrameLayout noneButtonBackground = CollageUtils.createTopLeftFrameLayout(this, 0, 0, (int)(screenHeight * 0.13), (int)(screenHeight * 0.13));
        noneButtonBackground.setBackgroundColor(Color.BLACK);
        noneButtonBackground.setAlpha(0.6f);
        iconContainer.addView(noneButtonBackground);
        Button noneButton = CollageUtils.createCenteredButton(this, 0, 0, (int)(screenHeight * 0.1), (int)(screenHeight * 0.1));
        if (drawable == 0) {
            noneButton.setBackgroundResource(R.drawable.icon_new_none);
        } else {
            noneButton.setBackgroundResource(drawable);
        }

        iconContainer.addView(noneButton);
        iconList.addView(iconContainer);

        noneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentEffect = null;
                effectOverlay.setImageBitmap(null);
                jp.co.cyberagent.android.gpuimage.GPUImageFilter filter = new jp.co.cyberagent.android.gpuimage.GPUImageFilter("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
                        "varying highp vec2 textureCoordinate;\n \nuniform sampler2D inputImageTexture;\n \nvoid main()\n{\n     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n}");
                applyFilter(filter);
            }
        });
    }

    /**
     * Runs on SavePhotoTask's background thread. It writes the bitmap as a quality-100 JPEG under
     * the photocollage path, named after the source file with "basic" removed ("basic12.jpg"
     * becomes "12.jpg"). It then asks the media scanner to index the file and recycles the bitmap.
     * It returns the path, or "" if any step throws.
     */
    public String saveEditedBitmap(Bitmap bitmap) {
        AppPaths.createDirectories();
        String fileName = new File(imagePath).getName();
        fileName = fileName.replace("basic", "");
        File file = new File(AppPaths.photocollageFilePath(fileName));

        String savedPath = "";
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            scanMediaFile(file.toString());

            // After recycling, the bitmap can no longer be drawn, so callers must not reuse the
            // bitmap they passed in.
            IoUtilities.recycleBitmap(bitmap);

            savedPath = file.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CollageUtils.closeQuietly(out);
        }

        return savedPath;
    }

    public void scanMediaFile(String path) {
        // From KitKat on, only the single file is sent to the media scanner; earlier versions
        // broadcast a media-mounted event for the whole external storage directory.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(new File(path));
            mediaScanIntent.setData(contentUri);
            sendBroadcast(mediaScanIntent);
        } else {
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
                    Uri.parse("file://" + Environment.getExternalStorageDirectory())));
        }
    }

    /**
     * The constructor runs on the thread that creates the task, the UI thread here, so the
     * "Processing.." dialog appears before execute. The background step waits 500 ms, builds the
     * filter, installs it through applyFilter and sets a preset strength. onPostExecute closes the
     * dialog and redraws. Exceptions are swallowed, so the dialog still closes.
     */
    public class FilterTask extends AsyncTask<Void, Void, Void> {
        FilterEffects.FilterType effect;
        public FilterTask(FilterEffects.FilterType effect) {
            this.effect = effect;

            ProgressDialog progressDialog = ProgressHelper.show(EditNewPhotoActivity.this, "Processing..", false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                Thread.sleep(500);
                jp.co.cyberagent.android.gpuimage.GPUImageFilter filter;
                if (effect == FilterEffects.FilterType.NONE) {
                    // NONE gets the same pass-through shaders as the none and overlay items; every
                    // other type is built by FilterEffects.createFilter.
                    filter = new jp.co.cyberagent.android.gpuimage.GPUImageFilter("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
                            "varying highp vec2 textureCoordinate;\n \nuniform sampler2D inputImageTexture;\n \nvoid main()\n{\n     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n}");
                } else {
                    filter = FilterEffects.createFilter(EditNewPhotoActivity.this, effect);
                }
                applyFilter(filter);
                // Preset strengths: CARTOON1 10, CARTOON2 40, CARTOON3 80, CARTOON4 100,
                // BRIGHTNESS 80, WHITE_BALANCE 30, VIGNETTE 0, BLEND_DISSOLVE 50, EXPOSURE 50, and
                // 80 for anything else. The presets don't move the intensity bar, so its next
                // change overrides them.
                if (effect == FilterEffects.FilterType.CARTOON1) {
                    filterAdjuster.adjust(10);
                } else if (effect == FilterEffects.FilterType.CARTOON2) {
                    filterAdjuster.adjust(40);
                } else if (effect == FilterEffects.FilterType.CARTOON3) {
                    filterAdjuster.adjust(80);
                } else if (effect == FilterEffects.FilterType.CARTOON4) {
                    filterAdjuster.adjust(100);
                } else if (effect == FilterEffects.FilterType.BRIGHTNESS) {
                    filterAdjuster.adjust(80);
                } else if (effect == FilterEffects.FilterType.WHITE_BALANCE) {
                    filterAdjuster.adjust(30);
                } else if (effect == FilterEffects.FilterType.VIGNETTE) {
                    filterAdjuster.adjust(0);
                } else if (effect == FilterEffects.FilterType.BLEND_DISSOLVE) {
                    filterAdjuster.adjust(50);
                } else if (effect == FilterEffects.FilterType.EXPOSURE) {
                    filterAdjuster.adjust(50);
                } else {
                    filterAdjuster.adjust(80);
                }
            } catch (Exception e) {

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            ProgressHelper.dismiss();
            gpuImageView.requestRender();
        }
    }

    /**
     * Writes the captured bitmap through saveEditedBitmap behind a non-cancelable progress dialog,
     * then either opens SaveActivity with the result or reports failure.
     */
    public class SavePhotoTask extends AsyncTask<Void, Void, Void> {
        public ProgressDialog _progressDialog;
        Bitmap bitmap;
        private boolean recycleBitmap;
        private String savedPath = "";

        public SavePhotoTask(Bitmap bitmap, boolean recycleBitmap) {
            super();
            this.bitmap = bitmap;
            this.recycleBitmap = recycleBitmap;
        }

        public void showProgress() {
            // The dialog is created on first use only, so repeated calls reuse one instance.
            if (_progressDialog == null) {
                _progressDialog = new ProgressDialog(EditNewPhotoActivity.this);
                _progressDialog.setCancelable(false);
            }
            _progressDialog.show();
        }

        protected void onPreExecute() {
            super.onPreExecute();
            showProgress();
        }

        protected Void doInBackground(Void... params1) {
            savedPath = saveEditedBitmap(bitmap);
            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Dismissing can throw if the dialog's window is gone, so both exception types are
            // caught, and the field is cleared either way.
            try {
                if (_progressDialog != null && _progressDialog.isShowing()) {
                    _progressDialog.dismiss();
                }
            } catch (IllegalArgumentException e) {

            } catch (final Exception e) {

            } finally {
                _progressDialog = null;
            }
            // An empty path means saveEditedBitmap failed. On success the GPU view returns, the
            // file is copied under a timestamp-prefixed name ending in "edit_photo.jpg" in the
            // photocollage directory, the first file is deleted, and SaveActivity receives the
            // copy's path as "linksave".
            if (!savedPath.isEmpty()) {
                gpuImageView.setVisibility(View.VISIBLE);
                gpuImageView.invalidate();
                String saveName = IoUtilities.getTimestampString() + "edit_photo.jpg";
                IoUtilities.copyFile(savedPath, AppPaths.photocollageDir(), saveName);
                IoUtilities.deleteRecursively(new File(savedPath));

                Intent intent = new Intent(EditNewPhotoActivity.this, SaveActivity.class);
                intent.putExtra("linksave", AppPaths.photocollageDir() + "/" + saveName);
                startActivity(intent);
            } else {
                // On failure only the GPU view is restored and a toast shown; the activity stays
                // open for another try.
                gpuImageView.setVisibility(View.VISIBLE);
                Toast.makeText(EditNewPhotoActivity.this, "Can't save this photo", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
