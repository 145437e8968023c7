/*
 * Shows one photo on a square editing canvas and lets the user rotate, flip or refit it, place a
 * blurred copy, a solid colour or an asset picture behind it, and lay a faint bokeh picture over
 * it. onCreate builds the canvas, the top bar and the transform panel, then decodes the photo, and
 * only after that builds the toolbar with its colour, background and bokeh panels, because the
 * blur button reads the decoded photo. The canvas stacks imageLayout (background plus photo) under
 * overlayLayout (bokeh) and extraLayout. Saving captures the whole canvas and writes it as a JPEG
 * on a background thread. The result then goes back to the caller, or into the collage folder,
 * depending on the "final" extra. Bitmap fields are recycled when replaced and again in onDestroy.
 */
package com.miteVia;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.MaskFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsSpinner;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.miteVia.collagephoto.CollageUtils;
import com.miteVia.collagephoto.SaveActivity;
import com.miteVia.gesture.TouchImageView;
import com.miteVia.views.BitmapUtils;
import com.miteVia.views.IoUtilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class EditImageActivity extends Activity {

    /**
     * Set in onCreate from the default display. screenWidth is the side of the square canvas and
     * the base of most horizontal sizes. screenHeight sizes the bars and panels. Both are static,
     * so every instance shares the last values written.
     */
    public static int screenWidth;
    public static int screenHeight;
    /**
     * The colour panel, filled with swatches by buildColorPanel. It shares the toolbar toggle
     * logic with the background, bokeh and transform panels.
     */
    FrameLayout colorPanel;
    /**
     * Holds the blurred background. addBlurButton creates it, and it is inserted at index 0 of
     * imageLayout so it draws behind the photo.
     */
    ImageView blurImageView;

    LinearLayout colorListLayout;
    public FrameLayout rootLayout, topBar, toolBar, canvasLayout, imageLayout, overlayLayout, extraLayout;
    ImageView saveButton, backButton;
    /**
     * originalBitmap is the decoded, square-fitted photo, and blurSourceBitmap is a 300-pixel copy
     * of it that every blur starts from. bokehBitmap, backgroundBitmap and blurredBitmap back the
     * current overlay, asset background and blur background. Each is recycled before it is
     * replaced.
     */
    public Bitmap originalBitmap, blurSourceBitmap, bokehBitmap, extraBitmap, backgroundBitmap, blurredBitmap;
    String imagePath;
    TouchImageView photoView;
    FrameLayout bokehPanel, backgroundPanel, transformPanel;
    /**
     * Read from the "final" intent extra. SaveImageTask.onPostExecute branches on this field to
     * either return a result or hand off to SaveActivity.
     */
    boolean isFinal = false;

    ArrayList<FrameLayout> layouts = new ArrayList<>();
    final String indexKey = "index_name";
    /**
     * Current blur step, 0 to 4. onCreate sets it to 2 after applying radius 10, which matches the
     * icon_blur2 icon the blur button starts with.
     */
    int blurLevel = 0;
    ArrayList<TouchImageView> photoViews = new ArrayList<>();
    ArrayList<FrameLayout> layers = new ArrayList<>();
    int index = 0;
    float zoom = 1;
    int defaultSize = 291;
    int mode = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window flags and the no-title feature are requested before setContentView, because
        // Android rejects requestWindowFeature once content has been set.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_edit_image);

        // These raw display sizes drive every layout dimension below. For example, a 1080 by 2000
        // screen gives a 1080-pixel canvas and a 160-pixel top bar.
        Display display = getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        rootLayout = (FrameLayout)findViewById(R.id.layout_root);
        // Path of the image file to edit. loadImage decodes it and saveBitmap derives the output
        // file name from it.
        imagePath = getIntent().getStringExtra("link");
        isFinal = getIntent().getBooleanExtra("final", false);
        bokehBitmap = null;
        extraBitmap = null;
        backgroundBitmap = null;
        blurredBitmap = null;


        // The order matters. loadImage adds the photo view into imageLayout, which buildCanvas
        // creates, and it hands saveButton to the view, which buildTopBar creates.
        buildCanvas();
        buildTopBar();
        buildTransformPanel();
        // loadImage(1) decodes in fit mode. The toolbar, and with it addBlurButton, runs only on
        // success, because addBlurButton divides originalBitmap's width by its height.
        if (loadImage(1)) {

            buildToolBar();
            // Caps the working bitmap size at 1080. A 1440-wide screen gives 1080, and a 720-wide
            // screen gives 720.
            int imgsize = screenWidth;
            if(screenWidth > 1080)
                imgsize = 1080;
            // Builds the initial blurred background. Any exception here is swallowed, which leaves
            // the plain white imageLayout background.
            try {

                // Radius 10 is the same radius the blur button uses to reach level 2, so the next
                // blur tap continues with radius 15.
                blurredBitmap = BitmapUtils.blur(blurSourceBitmap, 10);
                if(blurredBitmap == null)
                    finish();

                // Stretches the small blurred copy to fill an imgsize by imgsize square, the same
                // size the photo is fitted to.
                blurredBitmap = BitmapUtils.scaleToFill(blurredBitmap, imgsize, imgsize);
                if(blurredBitmap == null)
                    finish();

                BitmapDrawable ob = new BitmapDrawable(getResources(), blurredBitmap);
                blurImageView.setBackground(ob);
                // Index 0 keeps the blur view beneath the photo view already added by loadImage.
                imageLayout.addView(blurImageView, 0);
                blurLevel = 2;
            } catch (Exception e) {

            }

        }
        else
        {
            // loadImage has already shown the "Format don't support!" toast on this path.
            finish();
        }



    }




    public void buildTopBar()
    {
        // The top bar is 8% of the screen height high and the full width. Its y offset of minus
        // half the height plus 4% of it (minus 920 on a 2000-pixel screen) pairs with the
        // 160-pixel height used for the bar.
        topBar = CollageUtils.createCenterFrameLayout(this,0,-screenHeight/2 + (int)(screenHeight*0.04),screenWidth, (int)(screenHeight*0.08));
        topBar.setBackgroundColor(Color.parseColor("#efefef"));
        rootLayout.addView(topBar);


        backButton =  new ImageView(this);
        backButton.setTag(1);
        backButton.setBackgroundResource(R.drawable.back_change);
        FrameLayout.LayoutParams backButtonLP = new FrameLayout.LayoutParams( (int)(screenHeight*0.05), (int)(screenHeight*0.05));
        backButtonLP.gravity = Gravity.CENTER_VERTICAL;
        backButtonLP.leftMargin = screenWidth/40;
        backButton.setLayoutParams(backButtonLP);
        // The back button does not finish directly. It asks for confirmation through
        // showExitDialog.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showExitDialog();

            }
        });
        topBar.addView(backButton);

        saveButton = new ImageView(this);
        saveButton.setBackgroundResource(R.drawable.save_change);
        FrameLayout.LayoutParams saveButtonLP = new FrameLayout.LayoutParams( (int)(screenHeight*0.16), (int)(screenHeight*0.08));
        saveButtonLP.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        saveButton.setLayoutParams(saveButtonLP);
        saveButton.setTag(1);
        // Only ACTION_UP triggers a save, and every event is consumed by returning true. The
        // capture is taken from canvasLayout, so it includes the background, the photo, the bokeh
        // overlay and the extra layer.
        saveButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                if(motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                }
                if(motionEvent.getAction() == MotionEvent.ACTION_UP)
                {
                    Bitmap bitmap = CollageUtils.captureViewBitmap(canvasLayout);
                    new SaveImageTask(bitmap, false).execute();
                }
                return true;
            }
        });

        // Same size as saveButton. It is added before saveButton, so saveButton draws over it
        // wherever the two overlap.
        FrameLayout topbarColor = CollageUtils.createTopLeftFrameLayout(this, 0, 0, (int) (screenHeight*0.16), (int)(screenHeight*0.08));
        topbarColor.setBackgroundColor(Color.parseColor("#069bad"));
        topBar.addView(topbarColor);
        topBar.addView(saveButton);
    }

    public void buildTransformPanel()
    {
        // y equals the top bar height (8% of the height) plus the canvas side, so the panel sits
        // directly under the square canvas. The bokeh, background and colour panels use this same
        // rectangle.
        transformPanel = CollageUtils.createTopLeftFrameLayout(this,0,(int)(screenHeight*0.08)+ screenWidth,screenWidth, (int)(screenHeight*0.15));
        transformPanel.setBackgroundColor(Color.parseColor("#b0b0b0"));
        rootLayout.addView(transformPanel);

        ImageView icon_left = new ImageView(this);
        icon_left.setBackgroundResource(R.drawable.icon_left);
        FrameLayout.LayoutParams icon_leftLP = new FrameLayout.LayoutParams((int)(screenHeight*0.05), (int)(screenHeight*0.05) );
        icon_leftLP.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        // The six icons are spaced at 10%, 25%, 40%, 55%, 70% and 85% of the screen width.
        icon_leftLP.leftMargin = (int)(screenWidth*0.1);
        icon_left.setLayoutParams(icon_leftLP);
        transformPanel.addView(icon_left);
        icon_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rotates the photo view itself by 90 degrees relative to its current angle, so
                // four taps return it to the start. Every transform also makes saveButton visible.
                photoView.setRotation(photoView.getRotation() - 90f);
                saveButton.setVisibility(View.VISIBLE);
            }
        });

        ImageView icon_right = new ImageView(this);
        icon_right.setBackgroundResource(R.drawable.icon_right);
        FrameLayout.LayoutParams icon_rightLP = new FrameLayout.LayoutParams((int)(screenHeight*0.05), (int)(screenHeight*0.05) );
        icon_rightLP.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        icon_rightLP.leftMargin = (int)(screenWidth*0.25);
        icon_right.setLayoutParams(icon_rightLP);
        transformPanel.addView(icon_right);
        icon_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                photoView.setRotation(photoView.getRotation() + 90f);
                saveButton.setVisibility(View.VISIBLE);
            }
        });

        ImageView icon_hor = new ImageView(this);
        icon_hor.setBackgroundResource(R.drawable.icon_hor);
        FrameLayout.LayoutParams icon_horLP = new FrameLayout.LayoutParams((int)(screenHeight*0.05), (int)(screenHeight*0.05));
        icon_horLP.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        icon_horLP.leftMargin = (int)(screenWidth*0.4);
        icon_hor.setLayoutParams(icon_horLP);
        transformPanel.addView(icon_hor);
        icon_hor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Negating scaleX mirrors the photo and keeps any zoom magnitude, so 1.5 becomes
                // -1.5. A second tap restores it.
                photoView.setScaleX(photoView.getScaleX()*-1f);
                saveButton.setVisibility(View.VISIBLE);
            }
        });

        ImageView icon_ver = new ImageView(this);
        icon_ver.setBackgroundResource(R.drawable.icon_ver);
        FrameLayout.LayoutParams icon_verLP = new FrameLayout.LayoutParams((int)(screenHeight*0.05), (int)(screenHeight*0.05));
        icon_verLP.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        icon_verLP.leftMargin = (int)(screenWidth*0.55);
        icon_ver.setLayoutParams(icon_verLP);
        transformPanel.addView(icon_ver);
        icon_ver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same mirroring as the horizontal flip, applied to the Y axis.
                photoView.setScaleY(photoView.getScaleY()*-1f);
                saveButton.setVisibility(View.VISIBLE);
            }
        });

        ImageView icon_inside = new ImageView(this);
        icon_inside.setBackgroundResource(R.drawable.icon_inside);
        FrameLayout.LayoutParams icon_insideLP = new FrameLayout.LayoutParams((int)(screenHeight*0.05), (int)(screenHeight*0.05));
        icon_insideLP.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        icon_insideLP.leftMargin = (int)(screenWidth*0.7);
        icon_inside.setLayoutParams(icon_insideLP);
        transformPanel.addView(icon_inside);
        icon_inside.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Replaces the photo view with a freshly decoded one in fit mode. Any rotation,
                // flip or gesture state on the old view is dropped, but blurSourceBitmap is left
                // as it was.
                imageLayout.removeView(photoView);
                loadImage(1);
                saveButton.setVisibility(View.VISIBLE);
            }
        });

        ImageView icon_fill = new ImageView(this);
        icon_fill.setBackgroundResource(R.drawable.icon_fill);
        FrameLayout.LayoutParams icon_fillLP = new FrameLayout.LayoutParams((int)(screenHeight*0.05), (int)(screenHeight*0.05));
        icon_fillLP.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        icon_fillLP.leftMargin = (int)(screenWidth*0.85);
        icon_fill.setLayoutParams(icon_fillLP);
        icon_fill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same reload as the fit button, but in fill mode (2), so the photo is scaled to
                // cover the square.
                imageLayout.removeView(photoView);
                loadImage(2);
                saveButton.setVisibility(View.VISIBLE);
            }
        });
        transformPanel.addView(icon_fill);
    }

    public void buildToolBar()
    {
        // y is 23% of the height plus the canvas side, which is 8% for the top bar plus 15% for
        // the panel area, so the toolbar sits below whichever panel is open.
        toolBar = CollageUtils.createTopLeftFrameLayout(this,0,(int)(screenHeight*0.23)+ screenWidth,screenWidth, (int)(screenHeight*0.15));
        rootLayout.addView(toolBar);

        ImageView tool = new ImageView(this);
        tool.setBackgroundResource(R.drawable.icon_tool);
        FrameLayout.LayoutParams toolLP = new FrameLayout.LayoutParams((int)(screenHeight*0.1), (int)(screenHeight*0.1) );
        toolLP.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        toolLP.leftMargin = (int)(screenWidth*0.03);
        tool.setLayoutParams(toolLP);
        toolBar.addView(tool);

        ImageView colorTool= new ImageView(this);
        colorTool.setBackgroundResource(R.drawable.icon_color);
        FrameLayout.LayoutParams colorToolLP = new FrameLayout.LayoutParams((int)(screenHeight*0.1), (int)(screenHeight*0.1));
        colorToolLP.gravity = Gravity.CENTER;
        // Centre gravity with margins of minus and plus 12% of the width places the colour and
        // background tools either side of the middle.
        colorToolLP.leftMargin = (int)(-screenWidth*0.12);
        colorTool.setLayoutParams(colorToolLP);

        ImageView backgroundTool = new ImageView(this);
        backgroundTool.setBackgroundResource(R.drawable.icon_background);
        FrameLayout.LayoutParams backgroundToolLP = new FrameLayout.LayoutParams((int)(screenHeight*0.1), (int)(screenHeight*0.1) );
        backgroundToolLP.gravity = Gravity.CENTER;
        backgroundToolLP.leftMargin = (int)(screenWidth*0.12);
        backgroundTool.setLayoutParams(backgroundToolLP);

        toolBar.addView(colorTool);
        toolBar.addView(backgroundTool);

        ImageView filterTool = new ImageView(this);
        filterTool.setBackgroundResource(R.drawable.icon_fliter);
        FrameLayout.LayoutParams filterLP = new FrameLayout.LayoutParams((int)(screenHeight*0.1), (int)(screenHeight*0.1) );
        filterLP.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        filterLP.rightMargin = (int)(screenWidth*0.03);
        filterTool.setLayoutParams(filterLP);

        FrameLayout seekbarpanel = CollageUtils.createCenterFrameLayout(this, (int)(screenWidth*0.19), 0, (int)(screenHeight*0.07), (int)(screenHeight*0.07));
        seekbarpanel.setBackgroundColor(Color.parseColor("#1fb360"));
        // Alpha 0 makes this block fully transparent while it still occupies its place in the
        // toolbar.
        seekbarpanel.setAlpha(0f);
        toolBar.addView(seekbarpanel);
        toolBar.addView(filterTool);

        // Each tool toggles its own panel. When it opens its panel it hides the others, because
        // all four panels share one rectangle and only one should show. The transform panel is the
        // only one that starts visible.
        tool.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(transformPanel.getVisibility() == View.VISIBLE){
                    transformPanel.setVisibility(View.INVISIBLE);
                }
                else {
                    transformPanel.setVisibility(View.VISIBLE);
                    colorPanel.setVisibility(View.INVISIBLE);
                    backgroundPanel.setVisibility(View.INVISIBLE);
                    bokehPanel.setVisibility(View.INVISIBLE);
                }
            }
        });
        colorTool.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(colorPanel.getVisibility() == View.VISIBLE){
                    colorPanel.setVisibility(View.INVISIBLE);
                }
                else {
                    colorPanel.setVisibility(View.VISIBLE);
                    backgroundPanel.setVisibility(View.INVISIBLE);
                    transformPanel.setVisibility(View.INVISIBLE);
                    bokehPanel.setVisibility(View.INVISIBLE);
                }
            }
        });
        backgroundTool.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(backgroundPanel.getVisibility() == View.VISIBLE){
                    backgroundPanel.setVisibility(View.INVISIBLE);
                }
                else {
                    backgroundPanel.setVisibility(View.VISIBLE);
                    colorPanel.setVisibility(View.INVISIBLE);
                    bokehPanel.setVisibility(View.INVISIBLE);
                    transformPanel.setVisibility(View.INVISIBLE);
                    bokehPanel.setVisibility(View.INVISIBLE);
                }
            }
        });
        filterTool.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(bokehPanel.getVisibility() == View.VISIBLE){
                    bokehPanel.setVisibility(View.INVISIBLE);
                }
                else {
                    bokehPanel.setVisibility(View.VISIBLE);
                    backgroundPanel.setVisibility(View.INVISIBLE);
                    transformPanel.setVisibility(View.INVISIBLE);
                    colorPanel.setVisibility(View.INVISIBLE);
                }
            }
        });
        // The panels are built last. buildBackgroundPanel's blur button needs originalBitmap, and
        // every panel is added over the transform panel in rootLayout.
        buildColorPanel();
        buildBackgroundPanel();
        buildBokehPanel();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Views are detached before the bitmap fields are recycled, and Glide's memory cache is
        // cleared because the thumbnails were loaded through Glide.
        rootLayout.removeAllViews();
        releaseView(rootLayout);
        recycleBitmap(originalBitmap);
        recycleBitmap(blurSourceBitmap);
        recycleBitmap( backgroundBitmap);
        recycleBitmap( bokehBitmap);
        recycleBitmap( blurredBitmap);
        recycleBitmap( extraBitmap);
        com.bumptech.glide.Glide.get(this).clearMemory();
    }

    /**
     * Null-safe, and it skips bitmaps that are already recycled. Any exception from recycle is
     * caught and ignored.
     */
    public void recycleBitmap(Bitmap bmp)
    {
        try {
            if(bmp != null && !bmp.isRecycled()) {
                bmp.recycle();
            }
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Walks the view tree and detaches background callbacks and image drawables. AdapterView
     * subclasses are neither descended into nor emptied, because AdapterView throws
     * UnsupportedOperationException from removeAllViews.
     */
    protected void releaseView(View v) {
        if (v != null) {
            if (v.getBackground() != null)
                v.getBackground().setCallback(null);
            if (v instanceof ImageView) {
                ((ImageView) v).setImageDrawable(null);
            }
            if (v instanceof ViewGroup && !(v instanceof AdapterView)) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                    releaseView(((ViewGroup) v).getChildAt(i));
                if (!(v instanceof AbsSpinner) && !(v instanceof AbsListView))
                    ((ViewGroup) v).removeAllViews();
            }
        }
    }

    public void buildCanvas()
    {
        // Three stacked squares with side screenWidth. Child order sets the drawing order:
        // imageLayout at the bottom, then overlayLayout, then extraLayout on top.
        canvasLayout = CollageUtils.createCenterFrameLayout(this, 0, 0, screenWidth, screenWidth);
        rootLayout.addView(canvasLayout);

        imageLayout = CollageUtils.createCenterFrameLayout(this, 0,0, screenWidth, screenWidth);
        imageLayout.setBackgroundColor(Color.WHITE);
        canvasLayout.addView(imageLayout);

        overlayLayout = CollageUtils.createCenterFrameLayout(this,0,0, screenWidth, screenWidth);
        extraLayout = CollageUtils.createCenterFrameLayout(this,0,0, screenWidth, screenWidth);
        canvasLayout.addView(overlayLayout);
        canvasLayout.addView(extraLayout);
        FrameLayout.LayoutParams canvasLP = new FrameLayout.LayoutParams(screenWidth, screenWidth);
        canvasLP.gravity  = Gravity.CENTER;
        // With centre gravity the top margin shifts the centred square. On a 1080 by 2000 screen
        // the centred top is 460 and the margin is -1000 + 160 + 540 = -300, so the canvas starts
        // at 160, right under the top bar.
        canvasLP.topMargin = (int)(-screenHeight*0.5 + screenHeight*0.08 + screenWidth/2);
        canvasLayout.setLayoutParams(canvasLP);
    }

    /**
     * Returns a new bitmap 96 pixels wider and taller than the input, with a blurred black
     * silhouette drawn behind the original. If anything throws, the input is returned unchanged.
     */
    public Bitmap addShadow(Bitmap destinationBitmap) {
        Bitmap ret;
        try {
            int shadowSize = 96;

            Bitmap shadowBitmap = Bitmap.createBitmap(destinationBitmap.getWidth() + shadowSize,
                    destinationBitmap.getHeight() + shadowSize,
                    Bitmap.Config.ARGB_8888);
            Canvas shadowCanvas = new Canvas(shadowBitmap);
            shadowCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

            Paint shadowPaint = new Paint();
            MaskFilter shadowFilter = new BlurMaskFilter(15, BlurMaskFilter.Blur.NORMAL);
            shadowPaint.setMaskFilter(shadowFilter);

            int[] offset = new int[2];
            // extractAlpha applies the 15-pixel blur mask and writes into offset where the blurred
            // mask sits relative to the source's top-left corner.
            Bitmap alpha = destinationBitmap.extractAlpha(shadowPaint, offset);

            Paint alphaPaint = new Paint();
            alphaPaint.setColor(Color.BLACK);
            // Subtracting 5 from the reported offset shifts the shadow 5 pixels up and to the
            // left. The original is then drawn at 0,0, so the extra 96-pixel margin lies along the
            // right and bottom edges.
            shadowCanvas.drawBitmap(alpha, offset[0] - 5, offset[1] - 5, alphaPaint);

            // The mask bitmap is only needed for that single draw, so it is recycled at once.
            alpha.recycle();

            shadowCanvas.drawBitmap(destinationBitmap,0,0,null);
            ret = shadowBitmap;
        }
        catch (Exception e)
        {
            ret = destinationBitmap;
        }

        return ret;
    }

    /**
     * Decodes the photo at imagePath in two passes: a bounds pass, then a sampled decode. newMode
     * 1 fits it into an imgsize square and 2 fills the square. Returns true only when a new photo
     * view was added to imageLayout.
     */
    public boolean loadImage(int newMode) {
        int imgsize = screenWidth;
        if(screenWidth > 1080)
            imgsize = 1080;

        // The previous photo bitmap is handed to IoUtilities.recycleBitmap first, since the
        // transform panel calls this method again to reload.
        IoUtilities.recycleBitmap(originalBitmap);

        try {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            File inputFile = new File(imagePath);
            // The bounds pass reads only the dimensions. The stream is then reopened because that
            // pass has consumed it.
            opt.inJustDecodeBounds = true;
            InputStream inputStream = new FileInputStream(inputFile);
            BitmapFactory.decodeStream(inputStream,null,opt);
            int imgHeight = opt.outHeight;
            int imgWidth = opt.outWidth;

            //scale
            float ratio;
            ratio = (float)imgWidth/(float)imgHeight;
            inputStream.close();
            inputStream = new FileInputStream(inputFile);

            BitmapFactory.Options options = new BitmapFactory.Options();
            // The requested width follows the aspect ratio. For a 4000 by 3000 photo and imgsize
            // 1080, ratio is 1.333, so the request is 1440 by 1080, the sample size is 2, and the
            // decode comes out at 2000 by 1500.
            options.inSampleSize = calculateInSampleSize(opt,(int)(imgsize*ratio),imgsize);
            originalBitmap =  BitmapFactory.decodeStream(inputStream,null,options);
            inputStream.close();
        }
        catch (Exception e)
        {
            // Decode failures are only printed. They surface through the loaded check below.
            e.printStackTrace();
        }

        boolean ret = false;
        // A photo counts as loaded only when it is non-null with a non-zero width.
        boolean loaded = (originalBitmap != null && originalBitmap.getWidth() != 0);
        if (loaded) {

            // Modes other than 1 or 2 keep the sampled size unscaled.
            if(newMode == 1)
                originalBitmap = BitmapUtils.scaleToFit(originalBitmap, imgsize, imgsize);
            if(newMode == 2)
                originalBitmap = BitmapUtils.scaleToFill(originalBitmap, imgsize, imgsize);

            if(originalBitmap == null)
            {
                Toast.makeText(EditImageActivity.this, "Format don't support!", Toast.LENGTH_SHORT).show();
                finish();
                ret = false;
            }
            else {
                if (originalBitmap != null && originalBitmap.getWidth() != 0) {
                    if (originalBitmap == null) {
                        Toast.makeText(EditImageActivity.this, "Format don't support!", Toast.LENGTH_SHORT).show();
                        finish();
                        ret = false;
                    } else {
                        // The view shows the shadowed copy. originalBitmap itself stays unshadowed
                        // for later blur sourcing.
                        Bitmap bitmap = addShadow(originalBitmap);

                        photoView = new TouchImageView(this, bitmap, saveButton);
                        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                        lp.gravity = Gravity.CENTER;
                        lp.leftMargin = 48;
                        lp.topMargin = 48;
                        // The view is appended on top of any existing children, which keeps a blur
                        // view at index 0 behind it. Its width is then forced to the canvas side.
                        imageLayout.addView(photoView);
                        photoView.getLayoutParams().width = screenWidth;
                        ret = true;
                    }
                } else {
                    Toast.makeText(EditImageActivity.this, "Format don't support!", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }

        } else {
            Toast.makeText(EditImageActivity.this, "Format don't support!", Toast.LENGTH_SHORT).show();
            finish();
        }
        return  ret;
    }



    /**
     * Two-pass decode of a drawable resource. The first pass fills outWidth and outHeight, and the
     * second decodes with the power-of-two sample size chosen from them.
     */
    public static Bitmap decodeResourceSampled(Resources res, int resId, int reqWidth, int reqHeight) {

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    /**
     * Returns the largest power of two for which both the halved height and the halved width,
     * divided by it, still exceed the request. For 4000 by 3000 against 1440 by 1080 this gives 2.
     * Images no larger than the request in both dimensions give 1.
     */
    public static int calculateInSampleSize( BitmapFactory.Options options, int reqWidth, int reqHeight) {

        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Static, so the list containers and the saved flag are shared by every instance. saved
     * becomes true once a non-final save completes.
     */
    static LinearLayout backgroundListLayout, bokehListLayout;
    static boolean saved = false;

    public void buildBokehPanel()
    {
        // Occupies the same rectangle as the other panels and starts hidden until the filter tool
        // opens it.
        bokehPanel = CollageUtils.createTopLeftFrameLayout(this,0,(int)(screenHeight*0.08)+ screenWidth,screenWidth, (int)(screenHeight*0.15));
        bokehPanel.setVisibility(View.INVISIBLE);
        rootLayout.addView(bokehPanel);

        HorizontalScrollView horizontalScrollView = new HorizontalScrollView(this);
        horizontalScrollView.setHorizontalScrollBarEnabled(false);
        bokehListLayout = new LinearLayout(this);
        FrameLayout.LayoutParams backgroundListLP = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, (int)(screenHeight*0.15));
        backgroundListLP.gravity = Gravity.LEFT;
        bokehListLayout.setLayoutParams(backgroundListLP);

        horizontalScrollView.addView(bokehListLayout);
        bokehPanel.addView(horizontalScrollView);

        // The first entry is built from resource 0, which addResourceThumbnail shows as icon_none.
        // Asset entries boke/boke1.jpg through boke/boke25.jpg follow.
        addResourceThumbnail(bokehListLayout, 0);
        for(int i=1;i<=25;i++)
        {
            String name = "boke/boke"+ i+ ".jpg";
            addBokehThumbnail(bokehListLayout, name);
        }
    }

    /**
     * Adds a 15%-of-height thumbnail, loaded by Glide from the android_asset URI, that applies the
     * named asset as the bokeh overlay when tapped.
     */
    public void addBokehThumbnail(LinearLayout bkListLayout, final String assetPath)
    {
        FrameLayout colorFrame = CollageUtils.createCenterFrameLayout(this, 0,0,(int)(screenHeight*0.15), (int)(screenHeight*0.15));

        final ImageView bk = CollageUtils.createCenterImageView(this, 0,0,(int)(screenHeight*0.15),(int) (screenHeight*0.15));
        FrameLayout.LayoutParams colorBtLP = new FrameLayout.LayoutParams((int)(screenHeight*0.1), (int)(screenHeight*0.1));
        colorBtLP.gravity  = Gravity.CENTER;
        com.bumptech.glide.Glide.with(this).load(Uri.parse("file:///android_asset/"+ assetPath)).into(bk);
        colorFrame.addView(bk);
        bkListLayout.addView(colorFrame);

        bk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The old drawable is detached before bokehBitmap is recycled, so the overlay does
                // not keep a recycled bitmap.
                overlayLayout.setBackground(null);
                recycleBitmap(bokehBitmap);
                int imgsize = screenWidth;
                if(screenWidth > 1080)
                    imgsize = 1080;
                // Target 85% of imgsize. On a 1080-wide screen that is 918, so decodeAssetSampled
                // halves only while both sides stay at least 918.
                bokehBitmap = decodeAssetSampled(EditImageActivity.this, assetPath, (int)(imgsize*0.85));
                BitmapDrawable ob = new BitmapDrawable(getResources(), bokehBitmap);
                overlayLayout.setBackground(ob);
                // The alpha applies to the whole overlay layer, so the bokeh shows at 30% over the
                // photo and background.
                overlayLayout.setAlpha(0.3f);
                saveButton.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Adds a button entry for a drawable resource. A value of 0 gives the icon_none image. Tapping
     * decodes the resource at up to imgsize and sets it as the overlay at 20% alpha.
     */
    public void addResourceThumbnail(LinearLayout bkListLayout, final int resource)
    {
        FrameLayout colorFrame = CollageUtils.createCenterFrameLayout(this, 0,0,(int)(screenHeight*0.15), (int)(screenHeight*0.15));
        Button bt = CollageUtils.createCenteredButton(this, 0,0,(int)(screenHeight*0.15),(int) (screenHeight*0.15));
        FrameLayout.LayoutParams colorBtLP = new FrameLayout.LayoutParams((int)(screenHeight*0.15), (int)(screenHeight*0.15));
        colorBtLP.gravity  = Gravity.CENTER;
        if(resource != 0)
            bt.setBackgroundResource(resource);
        else
            bt.setBackgroundResource(R.drawable.icon_none);
        colorFrame.addView(bt);
        bkListLayout.addView(colorFrame);

        bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                overlayLayout.setBackground(null);
                recycleBitmap(bokehBitmap);
                final BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeResource(getResources(), resource, options);
                final int height = options.outHeight;
                final int width = options.outWidth;
                final String imageType = options.outMimeType;

                int imgsize = screenWidth;
                if(screenWidth > 1080)
                    imgsize = 1080;
                // decodeResourceSampled bounds-decodes the resource again, so the dimensions read
                // just above are not reused.
                bokehBitmap = decodeResourceSampled(getResources(),resource,imgsize,imgsize);
                BitmapDrawable ob = new BitmapDrawable(getResources(), bokehBitmap);
                overlayLayout.setBackground(ob);
                overlayLayout.setAlpha(0.2f);
                saveButton.setVisibility(View.VISIBLE);
            }
        });
    }

    public void buildBackgroundPanel()
    {
        // Same rectangle as the other panels, hidden until the background tool opens it.
        backgroundPanel = CollageUtils.createTopLeftFrameLayout(this,0,(int)(screenHeight*0.08)+ screenWidth,screenWidth, (int)(screenHeight*0.15));
        backgroundPanel.setVisibility(View.INVISIBLE);
        rootLayout.addView(backgroundPanel);

        HorizontalScrollView horizontalScrollView = new HorizontalScrollView(this);
        horizontalScrollView.setHorizontalScrollBarEnabled(false);
        backgroundListLayout = new LinearLayout(this);
        FrameLayout.LayoutParams backgroundListLP = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, (int)(screenHeight*0.15));
        backgroundListLP.gravity = Gravity.LEFT;
        backgroundListLayout.setLayoutParams(backgroundListLP);

        horizontalScrollView.addView(backgroundListLayout);
        backgroundPanel.addView(horizontalScrollView);

        // The blur button comes first, followed by asset thumbnails background/bk1.jpg through
        // background/bk30.jpg.
        addBlurButton(backgroundListLayout);
        for(int i=1;i<=30;i++)
        {
            String name = "background/bk"+ i+ ".jpg";
            addBackgroundThumbnail(backgroundListLayout, name);
        }
    }

    public void addBlurButton(LinearLayout bkListLayout)
    {
        FrameLayout colorFrame = CollageUtils.createCenterFrameLayout(this, 0,0,(int)(screenHeight*0.15), (int)(screenHeight*0.15));

        final Button blurButton = CollageUtils.createCenteredButton(this, 0,0,(int)(screenHeight*0.15), (int)(screenHeight*0.15));
        FrameLayout.LayoutParams colorBtLP = new FrameLayout.LayoutParams((int)(screenHeight*0.15), (int)(screenHeight*0.15));
        colorBtLP.gravity  = Gravity.CENTER;
        blurButton.setBackgroundResource(R.drawable.icon_blur2);
        colorFrame.addView(blurButton);
        bkListLayout.addView(colorFrame);
        // Needs a loaded originalBitmap. A 1080 by 810 photo gives ratio 1.333, so scaleBitmap
        // receives 225 and 300.
        float ratio = (float) originalBitmap.getWidth()/originalBitmap.getHeight();
        // Every blur level starts from this small copy rather than the full photo. The result is
        // then scaled up to the imgsize square.
        blurSourceBitmap = CollageUtils.scaleBitmap(originalBitmap,(int)(300/ratio), 300);
        blurImageView = CollageUtils.createCenterImageView(this, 0,0,screenWidth, screenWidth);

        // Each tap advances a five-step cycle. Levels 0 to 3 reblur with radius 5, 10, 15 or 25
        // and move to levels 1 to 4. Level 4 shows icon_blur and returns to 0.
        blurButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every tap first removes the current blur view, clears any colour or asset
                // background, and recycles the previous blurred bitmap.
                if(blurImageView != null)
                    imageLayout.removeView(blurImageView);
                imageLayout.setBackgroundResource(0);
                blurImageView.setBackground(null);
                recycleBitmap(blurredBitmap);

                int imgsize = screenWidth;
                if(screenWidth > 1080)
                    imgsize = 1080;

                if(blurLevel == 0) {
                    blurredBitmap = BitmapUtils.blur(blurSourceBitmap, 5);
                    blurredBitmap = BitmapUtils.scaleToFill(blurredBitmap, imgsize, imgsize);
                    BitmapDrawable ob = new BitmapDrawable(getResources(), blurredBitmap);
                    blurImageView.setBackground(ob);
                    imageLayout.addView(blurImageView, 0);
                    blurButton.setBackgroundResource(R.drawable.icon_blur1);
                    blurLevel = 1;
                }
                else if (blurLevel == 1) {
                    blurredBitmap = BitmapUtils.blur(blurSourceBitmap, 10);
                    blurredBitmap = BitmapUtils.scaleToFill(blurredBitmap, imgsize, imgsize);
                    BitmapDrawable ob = new BitmapDrawable(getResources(), blurredBitmap);
                    blurImageView.setBackground(ob);
                    imageLayout.addView(blurImageView, 0);
                    blurButton.setBackgroundResource(R.drawable.icon_blur2);
                    blurLevel = 2;
                }
                else if (blurLevel ==2)
                {
                    blurredBitmap = BitmapUtils.blur(blurSourceBitmap, 15);
                    blurredBitmap = BitmapUtils.scaleToFill(blurredBitmap, imgsize, imgsize);
                    BitmapDrawable ob = new BitmapDrawable(getResources(), blurredBitmap);
                    blurImageView.setBackground(ob);
                    imageLayout.addView(blurImageView, 0);
                    blurButton.setBackgroundResource(R.drawable.icon_blur3);
                    blurLevel = 3;
                }
                else if (blurLevel ==3)
                {
                    blurredBitmap = BitmapUtils.blur(blurSourceBitmap, 25);
                    blurredBitmap = BitmapUtils.scaleToFill(blurredBitmap, imgsize, imgsize);
                    BitmapDrawable ob = new BitmapDrawable(getResources(), blurredBitmap);
                    blurImageView.setBackground(ob);
                    imageLayout.addView(blurImageView, 0);
                    blurButton.setBackgroundResource(R.drawable.icon_blur4);
                    blurLevel = 4;
                }
                else if (blurLevel ==4)
                {
                    // This branch adds no new blur view, so after the clearing steps above
                    // imageLayout is left with no background at all.
                    blurButton.setBackgroundResource(R.drawable.icon_blur);
                    blurLevel = 0;
                }

            }
        });
    }

    /**
     * Adds a Glide-loaded thumbnail. Tapping it replaces the blur view and any colour with the
     * asset picture as imageLayout's background. blurLevel is left as it is.
     */
    public void addBackgroundThumbnail(LinearLayout bkListLayout, final String assetPath)
    {
        FrameLayout colorFrame = CollageUtils.createCenterFrameLayout(this, 0,0,(int)(screenHeight*0.15), (int)(screenHeight*0.15));

        final ImageView bk = CollageUtils.createCenterImageView(this, 0,0,(int)(screenHeight*0.15),(int) (screenHeight*0.15));
        FrameLayout.LayoutParams colorBtLP = new FrameLayout.LayoutParams((int)(screenHeight*0.15), (int)(screenHeight*0.15));
        colorBtLP.gravity  = Gravity.CENTER;
        com.bumptech.glide.Glide.with(this).load(Uri.parse("file:///android_asset/"+ assetPath)).into(bk);
        colorFrame.addView(bk);
        bkListLayout.addView(colorFrame);

        bk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(blurImageView != null)
                    imageLayout.removeView(blurImageView);
                imageLayout.setBackground(null);
                // The background is cleared first, so the drawable no longer holds
                // backgroundBitmap when it is recycled.
                recycleBitmap(backgroundBitmap);
                int imgsize = screenWidth;
                if(screenWidth > 1080)
                    imgsize = 1080;
                // Sampled to about 85% of imgsize. The BitmapDrawable then stretches it over the
                // square imageLayout.
                backgroundBitmap = decodeAssetSampled(EditImageActivity.this,assetPath,(int)(imgsize*0.85));
                BitmapDrawable ob = new BitmapDrawable(getResources(), backgroundBitmap);
                imageLayout.setBackground(ob);
                saveButton.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Decodes an asset at a power-of-two sample size. The size is chosen by halving while both
     * halves are still at least targetSize. Returns null if the asset cannot be opened.
     */
    public static Bitmap decodeAssetSampled(Context context, String assetPath, int targetSize) {
        Bitmap bitmap = null;
        AssetManager assetManager = context.getAssets();

        try {
            // Load image dimensions with inJustDecodeBounds = true
            InputStream inputStream = assetManager.open(assetPath);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(inputStream, null, options);
            inputStream.close();

            // Calculate inSampleSize
            int sampleSize = 1;
            int height = options.outHeight;
            int width = options.outWidth;
            // Example with targetSize 918: for 4000 by 3000, the halves 2000 and 1500 both reach
            // 918, so the sample becomes 2. The next halves are 1000 and 750, and 750 fails, so
            // the image is decoded at 2000 by 1500.
            while ((width / 2) >= targetSize && (height / 2) >= targetSize) {
                width = width / 2;
                height = height / 2;
                sampleSize = sampleSize * 2;
            }

            // Decode bitmap with inSampleSize set and maintaining aspect ratio
            inputStream = assetManager.open(assetPath);
            options.inSampleSize = sampleSize;
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeStream(inputStream, null, options);

        } catch (IOException e) {
        }

        return bitmap;
    }

    /**
     * Builds the colour panel: a horizontally scrolling row of fifty swatches. A grey ramp from
     * black to white is followed by pink, orange, blue and teal ramps.
     */
    public void buildColorPanel()
{
    colorPanel = CollageUtils.createTopLeftFrameLayout(this,0,(int)(screenHeight*0.08)+ screenWidth,screenWidth, (int)(screenHeight*0.15));
    colorPanel.setVisibility(View.INVISIBLE);
    colorPanel.setBackgroundColor(Color.parseColor("#b0b0b0"));
    rootLayout.addView(colorPanel);

    HorizontalScrollView horizontalScrollView = new HorizontalScrollView(this);
    horizontalScrollView.setHorizontalScrollBarEnabled(false);
    colorListLayout = new LinearLayout(this);
    FrameLayout.LayoutParams colorListLP = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, (int)(screenHeight*0.15));
    colorListLP.gravity = Gravity.LEFT;
    colorListLayout.setLayoutParams(colorListLP);

    horizontalScrollView.addView(colorListLayout);
    colorPanel.addView(horizontalScrollView);

    addColorSwatch(colorListLayout, Color.parseColor("#000000"));
    addColorSwatch(colorListLayout, Color.parseColor("#1A1A1A"));
    addColorSwatch(colorListLayout, Color.parseColor("#333333"));
    addColorSwatch(colorListLayout, Color.parseColor("#4C4C4C"));
    addColorSwatch(colorListLayout, Color.parseColor("#666666"));
    addColorSwatch(colorListLayout, Color.parseColor("#808080"));
    addColorSwatch(colorListLayout, Color.parseColor("#999999"));
    addColorSwatch(colorListLayout, Color.parseColor("#B2B2B2"));
    addColorSwatch(colorListLayout, Color.parseColor("#CCCCCC"));
    addColorSwatch(colorListLayout, Color.parseColor("#E6E6E6"));
    addColorSwatch(colorListLayout, Color.parseColor("#ffffff"));
    addColorSwatch(colorListLayout, Color.parseColor("#FFE6F0"));
    addColorSwatch(colorListLayout, Color.parseColor("#FFCCE0"));
    addColorSwatch(colorListLayout, Color.parseColor("#FFB2D1"));
    addColorSwatch(colorListLayout, Color.parseColor("#FF99C2"));
    addColorSwatch(colorListLayout, Color.parseColor("#FF80B2"));
    addColorSwatch(colorListLayout, Color.parseColor("#FF66A3"));
    addColorSwatch(colorListLayout, Color.parseColor("#FF4D94"));
    addColorSwatch(colorListLayout, Color.parseColor("#FF3385"));
    addColorSwatch(colorListLayout, Color.parseColor("#FF9966"));
    addColorSwatch(colorListLayout, Color.parseColor("#FF9966"));
    addColorSwatch(colorListLayout, Color.parseColor("#FFA375"));
    addColorSwatch(colorListLayout, Color.parseColor("#FFAD85"));
    addColorSwatch(colorListLayout, Color.parseColor("#FFB894"));
    addColorSwatch(colorListLayout, Color.parseColor("#FFC2A3"));
    addColorSwatch(colorListLayout, Color.parseColor("#FFCCB2"));
    addColorSwatch(colorListLayout, Color.parseColor("#FFD6C2"));
    addColorSwatch(colorListLayout, Color.parseColor("#FFE0D1"));
    addColorSwatch(colorListLayout, Color.parseColor("#FFEBE0"));
    addColorSwatch(colorListLayout, Color.parseColor("#FFF5F0"));
    addColorSwatch(colorListLayout, Color.parseColor("#0099CC"));
    addColorSwatch(colorListLayout, Color.parseColor("#19A3D1"));
    addColorSwatch(colorListLayout, Color.parseColor("#33ADD6"));
    addColorSwatch(colorListLayout, Color.parseColor("#4DB8DB"));
    addColorSwatch(colorListLayout, Color.parseColor("#66C2E0"));
    addColorSwatch(colorListLayout, Color.parseColor("#80CCE6"));
    addColorSwatch(colorListLayout, Color.parseColor("#99D6EB"));
    addColorSwatch(colorListLayout, Color.parseColor("#B2E0F0"));
    addColorSwatch(colorListLayout, Color.parseColor("#CCEBF5"));
    addColorSwatch(colorListLayout, Color.parseColor("#E6F5FA"));
    addColorSwatch(colorListLayout, Color.parseColor("#009999"));
    addColorSwatch(colorListLayout, Color.parseColor("#19A3A3"));
    addColorSwatch(colorListLayout, Color.parseColor("#33ADAD"));
    addColorSwatch(colorListLayout, Color.parseColor("#4DB8B8"));
    addColorSwatch(colorListLayout, Color.parseColor("#66C2C2"));
    addColorSwatch(colorListLayout, Color.parseColor("#80CCCC"));
    addColorSwatch(colorListLayout, Color.parseColor("#99D6D6"));
    addColorSwatch(colorListLayout, Color.parseColor("#B2E0E0"));
    addColorSwatch(colorListLayout, Color.parseColor("#CCEBEB"));
    addColorSwatch(colorListLayout, Color.parseColor("#E6F5F5"));

}

    /**
     * Adds one colour swatch. Tapping it removes the blur view, recycles the blurred bitmap and
     * paints imageLayout with the solid colour. blurLevel is not reset, so the next blur tap
     * continues from the current step.
     */
    public void addColorSwatch(LinearLayout colorListLayout, final int color)
    {
        Button bt = CollageUtils.createCenteredButton(this, 0,0,(int)(screenHeight*0.05),(int) (screenHeight*0.15));
        FrameLayout.LayoutParams colorBtLP = new FrameLayout.LayoutParams((int)(screenHeight*0.05), (int)(screenHeight*0.1));
        colorBtLP.gravity  = Gravity.CENTER;
        bt.setBackgroundColor(color);
        colorListLayout.addView(bt);

        bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(blurImageView != null)
                    imageLayout.removeView(blurImageView);
                imageLayout.setBackgroundResource(0);
                blurImageView.setBackground(null);
                recycleBitmap(blurredBitmap);
                imageLayout.setBackgroundColor(color);
                saveButton.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Asks for confirmation before leaving without saving. The dialog cannot be cancelled, so only
     * its two buttons close it.
     */
    public void showExitDialog()
    {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_dialog);
        dialog.setCancelable(false);

        TextView messageText = (TextView) dialog.findViewById(R.id.message);
        TextView titleText = (TextView) dialog.findViewById(R.id.title);


        Button no = (Button) dialog.findViewById(R.id.button2);
        Button yes = (Button) dialog.findViewById(R.id.next_button);
        RelativeLayout rl = (RelativeLayout) dialog.findViewById(R.id.rlmain);

        titleText.setText(boldText("Exit without save?"));
        messageText.setText("");
        dialog.show();

        no.setText(boldText("Back"));
        yes.setText(boldText("Yes"));

        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Confirming deletes the whole input image directory, then finishes without
                // setting a result.
                IoUtilities.deleteRecursively(new File(AppPaths.inputImageDir()));
                dialog.dismiss();
                finish();
            }
        });


    }

    /**
     * Wraps the string in a span that makes all of its characters bold.
     */
    public SpannableString boldText(String s)
    {
        SpannableString spannable = new SpannableString(s);
        spannable.setSpan(new StyleSpan(Typeface.BOLD),0,spannable.length(), 0);
        return spannable;
    }

    /**
     * Saves the captured canvas. The progress dialog is shown on the UI thread, the file is
     * written in doInBackground off that thread, and onPostExecute hands the path onward.
     */
    public class SaveImageTask extends AsyncTask<Void, Void, Void> {

        private boolean isFinal;
        Bitmap bitmap;
        private ProgressDialog progressDialog;
        /**
         * Stays empty when saveBitmap fails, and onPostExecute reads that as failure.
         */
        private String savedPath = "";

        public SaveImageTask(Bitmap bitmap, boolean isFinal) {
            this.bitmap = bitmap;
            this.isFinal = isFinal;
        }

        public void showProgress() {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(EditImageActivity.this);
                progressDialog.setCancelable(false);
            }
            progressDialog.show();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            savedPath = saveBitmap(bitmap);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Dismissal errors, for example when the window is already gone, are swallowed, and
            // the dialog reference is always cleared.
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (final IllegalArgumentException e) {
            } catch (final Exception e) {
            } finally {
                progressDialog = null;
            }

            if (!savedPath.isEmpty())
            {
                // the activity's own "final" flag decides, not the task's
                if(EditImageActivity.this.isFinal == false) {
                    // Non-final flow: returns both the new and the old file path to the caller as
                    // RESULT_OK, then closes.
                    saved = true;
                    Toast.makeText(EditImageActivity.this, "Save completed", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent();
                    intent.putExtra("linknew", savedPath);
                    intent.putExtra("linkold", imagePath);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                else
                {
                    // Final flow: the temporary file is copied into the collage directory under a
                    // timestamp-prefixed name, then deleted. SaveActivity opens on the copy while
                    // this activity stays open.
                    String fileName = IoUtilities.getTimestampString() + "edit_photo.jpg";
                    IoUtilities.copyFile(savedPath,AppPaths.photocollageDir(),fileName);
                    IoUtilities.deleteRecursively(new File(savedPath));
                    Intent saveIntent = new Intent(EditImageActivity.this, SaveActivity.class);
                    saveIntent.putExtra("linksave", AppPaths.photocollageDir() + "/"+ fileName);
                    EditImageActivity.this.startActivity(saveIntent);
                }
            }
            else
            {
                Toast.makeText(EditImageActivity.this, "Can't save this photo", Toast.LENGTH_SHORT).show();
            }



        }
    }

    public String saveBitmap(Bitmap bitmap)
    {
        // Creates the app directories first so the temporary path can be written.
        AppPaths.createDirectories();
        File inputFile = new File(imagePath);
        // Every "basic" is removed from the input name, so "basic12.jpg" is written as "12.jpg".
        // Any name that changes this way lets the earlier file be deleted below.
        String fileName = inputFile.getName().replace("basic","");
        File newInputFile = new File(AppPaths.imageTempFilePath(fileName));
        String ret = "";
        try
        {
            FileOutputStream out = new FileOutputStream(newInputFile);
            // Written as JPEG at quality 100. The captured bitmap is recycled once written, so
            // callers must not reuse it.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            scanMediaFile(newInputFile.toString());
            if (!fileName.equals(inputFile.getName())) // the photo before its first edit, once the edit is written
                IoUtilities.deleteRecursively(new File(AppPaths.imageTempFilePath(inputFile.getName())));
            IoUtilities.recycleBitmap(bitmap);
            ret = newInputFile.toString();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            ret = "";
        }

        return ret;
    }

    /**
     * From KitKat on, only the saved file is scanned. On older versions a media-mounted broadcast
     * for the whole external storage root is sent instead.
     */
    public void scanMediaFile(String filePath)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            File file = new File(filePath);
            Uri contentUri = Uri.fromFile(file);
            mediaScanIntent.setData(contentUri);
            sendBroadcast(mediaScanIntent);
        } else {
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
        }
    }
}
