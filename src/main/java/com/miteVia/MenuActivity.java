/*
 * Builds the app's home menu as a full-screen screen and sends each tile to another screen, an
 * image pick or a store page. onCreate records the screen size in static fields and starts
 * storage-permission handling. It then adds a bottom banner ad, and buildMenuViews lays out a
 * header image, a strip of two round icons and a grid of image tiles, all sized as fractions of
 * that width and height. On API 23 and later the asset copy into app folders waits for the
 * write-storage grant; earlier devices copy at once. onActivityResult chains picker results
 * onward: a picked image goes to the cropper, a cropped file to the photo editor, a picked sound
 * to the cutter, and an audio link to a preview dialog that plays it in a loop.
 */
package com.miteVia;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.miteVia.collagephoto.CollageUtils;
import com.miteVia.ladyload.AllProductsActivity;
import com.miteVia.views.IoUtilities;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.IOException;

/**
 * Home screen activity; every field below belongs to one instance except the two static screen
 * dimensions.
 */
public class MenuActivity extends Activity {

    /**
     * Player for the preview built in showMusicDialog; the dialog's buttons and dismiss listener
     * read this field, so each new dialog replaces the player the previous one used.
     */
    MediaPlayer mediaPlayer;
    int cachedWidth=screenWidth;
    AdView adView;
    /**
     * Display size in pixels, written in onCreate before any view is built and public static so
     * code outside this class can read it; every size and margin in buildMenuViews and
     * showMusicDialog is a fraction of these two values.
     */
    public static int screenWidth,screenHeight;
    int adHeight=screenHeight-(screenHeight/15)-((screenWidth*626)/720);
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult; any
     * other code falls through to the superclass.
     */
    final int storagePermissionRequestCode = 289;
    final int requestCodeTwo = 290;
    final int requestCodeThree = 291;
    final int requestCodeFour = 292;
    /**
     * Set only in onRequestPermissionsResult once a storage answer arrives; while it is false,
     * ensureStoragePermission checks again.
     */
    boolean permissionRequested;
    /**
     * Request code matched in onActivityResult for a picked sound, whose Uri is turned into a file
     * path and handed to CutMusicActivity.
     */
    int audioPickRequestCode = 3;
    /**
     * Holds the tile grid, placed right under the icon strip by buildMenuViews.
     */
    FrameLayout buttonContainer;
    /**
     * Strip directly under the header that holds the two round icons.
     */
    FrameLayout bottomLayout;
    /**
     * Root from the layout; it receives the banner first and then every menu view.
     */
    FrameLayout rootLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The full-screen flag and the no-title feature are set before setContentView, because a
        // window feature cannot be requested once content has been added.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_menu);
        // Screen size is read before anything else so the static fields are filled before
        // buildMenuViews and the ad layout use them.
        Display display=this.getWindowManager().getDefaultDisplay();
        screenWidth=display.getWidth();
        screenHeight=display.getHeight();
        rootLayout=(FrameLayout)findViewById(R.id.layout_root);
        // Runtime permissions exist from API 23; below that the write permission is granted at
        // install, so the assets are copied straight away.
        if(Build.VERSION.SDK_INT>=23){
            ensureStoragePermission();

        }
        else{
            new AssetCopyTask().execute();
        }
        FfmpegLoader.getInstance(this);

        adView =
                new AdView(this);
        // SMART_BANNER lets the ad SDK size the banner to the screen width; with WRAP_CONTENT and
        // bottom gravity it sits at the foot of the root layout.
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(AppConstants.adUnitBanner);
        final FrameLayout.LayoutParams adParam=new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        adParam.gravity=Gravity.BOTTOM;
        adView.setLayoutParams(adParam);
        // Added before buildMenuViews, so in this FrameLayout the menu views added later draw
        // above the banner wherever they overlap.
        rootLayout.addView(adView);

        // Create an ad request.
        AdRequest adRequest =
                new AdRequest.Builder()
                        .addTestDevice("738FB61EDF7E66EC00D56A83253173DD")
                        .build();

        // Start loading the ad in the background.
        adView.loadAd(adRequest);
        // Each callback logs its event under the "Ads" tag.
        adView.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                Log.i("Ads", "onAdLoaded");
                FrameLayout.LayoutParams thisParam=new FrameLayout.LayoutParams(screenWidth,screenHeight-(screenHeight/15)-((screenWidth*626)/720));
                thisParam.gravity=Gravity.TOP;
                thisParam.topMargin=(screenHeight/15+(screenWidth*626)/720-dpToPx(AdSize.BANNER.getHeight()));
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.i("Ads", "onAdFailedToLoad");
            }

            @Override
            public void onAdOpened() {
                Log.i("Ads", "onAdOpened");
            }

            @Override
            public void onAdLeftApplication() {
                Log.i("Ads", "onAdLeftApplication");
            }

            @Override
            public void onAdClosed() {
                Log.i("Ads", "onAdClosed");
            }
        });
        // Menu views are built last, after the root already holds the banner.
        buildMenuViews();

    }

    /**
     * Adds the menu in three bands stacked from the top: the header image, the icon strip and the
     * tile container. On a 720 x 1280 screen the header is 720*450/960 = 337 px tall. The strip
     * starts at 337 and is (int)(1280*0.08) = 102 px tall. The container starts at 337 + 102 =
     * 439, with a height of 1280 minus 300 dp in pixels.
     */
    public void buildMenuViews(){
        ImageView topBar = CollageUtils.createTopLeftImageView(this,0,0,MenuActivity.screenWidth,MenuActivity.screenWidth*450/960);
        Glide.with(this).load(Uri.parse("file:///android_asset/icon_menu/top_menu.jpg")).into(topBar);
        rootLayout.addView(topBar);
        buttonContainer= CollageUtils.createTopLeftFrameLayout(this,0,MenuActivity.screenWidth*450/960+(int)(screenHeight*0.08),screenWidth,screenHeight-dpToPx(300));
        rootLayout.addView(buttonContainer);
        bottomLayout = CollageUtils.createTopLeftFrameLayout(this,0,MenuActivity.screenWidth*450/960,MenuActivity.screenWidth,(int)(screenHeight*0.08));
        rootLayout.addView(bottomLayout);

        ImageView rateIcon = new ImageView(this);
        // Both round icons are square at 14% of the screen height (179 px at 1280) and centered in
        // the strip; the negative left margin here and the positive one on the other icon shift
        // them 20% of the width (144 px at 720) left and right of center.
        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams((int)(screenHeight*0.14),(int)(screenHeight*0.14));
        frameParams.gravity=Gravity.CENTER_VERTICAL|Gravity.CENTER_HORIZONTAL;
        frameParams.leftMargin=-(int)(screenWidth*0.2);
        rateIcon.setLayoutParams(frameParams);
        Glide.with(this).load(Uri.parse("file:///android_asset/icon_menu/icon_rate_number.png")).into(rateIcon);
        bottomLayout.addView(rateIcon);
        // Opens the store listing for this app's own package, taken from getPackageName when
        // clicked.
        rateIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
                startActivity( i);
            }
        });

        final ImageView privacyIcon = new ImageView(this);
        FrameLayout.LayoutParams frameParams2 = new FrameLayout.LayoutParams((int)(screenHeight*0.14),(int)(screenHeight*0.14));
        frameParams2.gravity=Gravity.CENTER_VERTICAL|Gravity.CENTER_HORIZONTAL;
        frameParams2.leftMargin=(int)(screenWidth*0.2);
        privacyIcon.setLayoutParams(frameParams2);
        Glide.with(this).load(Uri.parse("file:///android_asset/icon_menu/icon_private.png")).into(privacyIcon);
        bottomLayout.addView(privacyIcon);
        // This and the tile handlers below shrink the view to 80% on ACTION_DOWN and restore it on
        // ACTION_UP before acting; returning true claims the whole gesture, so the UP event
        // reaches this listener.
        privacyIcon.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        privacyIcon.setScaleX(1f);
                        privacyIcon.setScaleY(1f);
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(AppConstants.serverUrl + "/policy/policy.html"));
                        startActivity(i);
                        break;
                    case MotionEvent.ACTION_DOWN:
                        privacyIcon.setScaleX(0.8f);
                        privacyIcon.setScaleY(0.8f);
                        break;
                }
                return true;
            }
        });

        final ImageView pipIcon = new ImageView(this);
        // The two top tiles each take 48.5% of the width with 1% side margins and keep a 687:377
        // aspect; at 720 px wide that is 349 x 191 px, one aligned left and one right.
        FrameLayout.LayoutParams frameParams3 = new FrameLayout.LayoutParams((int)(screenWidth*0.485),(int)(screenWidth*0.485*377/687));
        frameParams3.gravity=Gravity.TOP|Gravity.LEFT;
        frameParams3.topMargin=(int)(screenHeight*0.00);
        frameParams3.leftMargin=(int)(screenWidth*0.01);
        pipIcon.setLayoutParams(frameParams3);
        buttonContainer.addView(pipIcon);
        Glide.with(this).load(Uri.parse("file:///android_asset/icon_menu/icon_pip.png")).into(pipIcon);
        pipIcon.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction()==MotionEvent.ACTION_DOWN){
                    pipIcon.setScaleX(0.8f);
                    pipIcon.setScaleY(0.8f);
                }
                if(event.getAction()==MotionEvent.ACTION_UP) {
                    pipIcon.setScaleX(1f);
                    pipIcon.setScaleY(1f);
                    Intent i = new Intent(MenuActivity.this, GalleryActivity.class);
                    startActivity(i);
                }
                return true;
            }
        });

        ImageView drawIcon = new ImageView(this);
        FrameLayout.LayoutParams frameParams4 = new FrameLayout.LayoutParams((int)(screenWidth*0.485),(int)(screenWidth*0.485*377/687));
        frameParams4.gravity=Gravity.TOP|Gravity.RIGHT;
        frameParams4.topMargin=(int)(screenHeight*0.00);
        frameParams4.rightMargin=(int)(screenWidth*0.01);
        drawIcon.setLayoutParams(frameParams4);
        buttonContainer.addView(drawIcon);
        Glide.with(this).load(Uri.parse("file:///android_asset/icon_menu/icon_draw.png")).into(drawIcon);
        drawIcon.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction()){
                    case MotionEvent.ACTION_UP:
                        drawIcon.setScaleX(1f);
                        drawIcon.setScaleY(1f);
                        Intent i=new Intent(MenuActivity.this, ListStyleFrameActivity.class);
                        startActivity(i);
                        break;
                    case MotionEvent.ACTION_DOWN:
                        drawIcon.setScaleX(0.8f);
                        drawIcon.setScaleY(0.8f);
                        break;
                }
                return true;
            }
        });

        ImageView editorIcon = new ImageView(this);
        // The second row holds three tiles of 32% width with a 458:377 aspect, 230 x 189 px at 720
        // wide, aligned left, center and right.
        FrameLayout.LayoutParams frameParams5 = new FrameLayout.LayoutParams((int)(screenWidth*0.32),(int)(screenWidth*.32*377/458));
        frameParams5.gravity=Gravity.TOP|Gravity.LEFT;
        // The top offset is the first row's height taken at 48% of the width, plus 1% of the
        // screen height: at 720 x 1280 that is 189 + 12 = 201 px, which clears the 191 px first
        // row.
        frameParams5.topMargin=(int)(screenHeight*0.00)+(int)(screenWidth*.48*377/687)+(int)(screenHeight*0.01);
        frameParams5.leftMargin=(int)(screenWidth*0.01);
        editorIcon.setLayoutParams(frameParams5);
        buttonContainer.addView(editorIcon);
        Glide.with(this).load(Uri.parse("file:///android_asset/icon_menu/icon_editor.png")).into(editorIcon);
        editorIcon.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        editorIcon.setScaleX(0.8f);
                        editorIcon.setScaleY(0.8f);
                        break;
                    case MotionEvent.ACTION_UP:
                        editorIcon.setScaleX(1f);
                        editorIcon.setScaleY(1f);
                        // The editor tile starts a chain: openImagePicker, then the cropper, then
                        // EditNewPhotoActivity, each step started from onActivityResult.
                        openImagePicker();
                        break;
                }
                return true;
            }
        });


        ImageView myPhotoIcon = new ImageView(this);
        FrameLayout.LayoutParams frameParams6 = new FrameLayout.LayoutParams((int)(screenWidth*0.32),(int)(screenWidth*.32*377/458));
        frameParams6.gravity=Gravity.TOP|Gravity.CENTER_HORIZONTAL;
        frameParams6.topMargin=(int)(screenHeight*0.00)+(int)(screenWidth*.48*377/687)+(int)(screenHeight*0.01);
        myPhotoIcon.setLayoutParams(frameParams6);
        buttonContainer.addView(myPhotoIcon);
        Glide.with(this).load(Uri.parse("file:///android_asset/icon_menu/icon_my_photo.png")).into(myPhotoIcon);
        myPhotoIcon.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        myPhotoIcon.setScaleX(0.8f);
                        myPhotoIcon.setScaleY(0.8f);
                        break;
                    case MotionEvent.ACTION_UP:
                        myPhotoIcon.setScaleX(1f);
                        myPhotoIcon.setScaleY(1f);
                        Intent i = new Intent(MenuActivity.this,MyPhotoActivity.class);
                        startActivity(i);
                        break;
                }
                return true;
            }
        });

        ImageView rateIcon2 = new ImageView(this);
        FrameLayout.LayoutParams rateParams = new FrameLayout.LayoutParams((int)(screenWidth*0.32),(int)(screenWidth*.32*377/458));
        rateParams.gravity=Gravity.TOP|Gravity.RIGHT;
        rateParams.topMargin=(int)(screenHeight*0.00)+(int)(screenWidth*.48*377/687)+(int)(screenHeight*0.01);
        rateParams.rightMargin=(int)(screenWidth*0.01);
        rateIcon2.setLayoutParams(rateParams);
        buttonContainer.addView(rateIcon2);
        Glide.with(this).load(Uri.parse("file:///android_asset/icon_menu/icon_rate.png")).into(rateIcon2);
        // Same store action as the round rate icon, but with the press-scale feedback.
        rateIcon2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        rateIcon2.setScaleX(0.8f);
                        rateIcon2.setScaleY(0.8f);
                        break;
                    case MotionEvent.ACTION_UP:
                        rateIcon2.setScaleX(1f);
                        rateIcon2.setScaleY(1f);
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
                        startActivity(i);
                        break;
                }
                return true;
            }
        });

        ImageView adIcon = new ImageView(this);
        // Full-width tile at 98% of the width with a 900:200 aspect (705 x 156 px at 720 wide),
        // placed below both rows at 189 + 189 + (int)(1280*0.012) = 393 px from the container top.
        FrameLayout.LayoutParams adParams = new FrameLayout.LayoutParams((int)(screenWidth*0.98),(int)(screenWidth*.98*200/900));
        adParams.gravity=Gravity.TOP|Gravity.RIGHT;
        adParams.topMargin=(int)(screenHeight*0.00)+(int)(screenWidth*.48*377/687)+(int)(screenWidth*.32*377/458)+(int)(screenHeight*0.012);
        adParams.rightMargin=(int)(screenWidth*0.01);
        adIcon.setLayoutParams(adParams);
        buttonContainer.addView(adIcon);
        Glide.with(this).load(Uri.parse("file:///android_asset/icon_menu/icon_ad.png")).into(adIcon);
        adIcon.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_UP:
                        adIcon.setScaleX(1f);
                        adIcon.setScaleY(1f);
                        Intent i=new Intent(Intent.ACTION_VIEW);
                        // Unlike the two rate icons, this one opens the listing of a fixed package
                        // rather than this app's.
                        i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.otherapp"));
                        startActivity(i);
                        break;
                    case MotionEvent.ACTION_DOWN:
                        adIcon.setScaleX(0.8f);
                        adIcon.setScaleY(0.8f);
                        break;
                }
                return true;
            }
        });



    }

    public void doThing(View v){
    }

    @Override
    protected void onDestroy() {
        // The banner is destroyed before the superclass tears the activity down; the null check
        // covers a view that was never created.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // The banner is paused before the superclass call here and resumed after it in onResume,
        // so it only runs while the screen is in front.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    /**
     * Converts density-independent pixels to pixels, rounding to nearest by adding 0.5 before the
     * cast: 300 dp at density 2.625 gives 787.5 + 0.5 = 788 px.
     */
    public int dpToPx(float dp){
        DisplayMetrics dm=getResources().getDisplayMetrics();
        return (int)(dp*dm.density+0.5f);
    }

    /**
     * Returns true when write-storage permission is already held, and in that case starts the
     * asset copy itself; otherwise it sends a request, whose answer arrives in
     * onRequestPermissionsResult, and returns false. Below API 23 it returns true and starts
     * nothing, since onCreate copies directly there.
     */
    public boolean checkStoragePermission(){
        boolean granted=true;
        if(Build.VERSION.SDK_INT>=23){
            if(checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED){
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},storagePermissionRequestCode);
                granted=false;
            }
            else
            {
                granted=true;
                new AssetCopyTask().execute();
            }
        }
        return granted;
    }

    /**
     * Skips the check once an answer has been recorded, so a repeat call neither prompts nor
     * copies again.
     */
    public void ensureStoragePermission(){
        if(!permissionRequested)
        {
            checkStoragePermission();
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){

        // An empty result array, which the platform gives when the request is interrupted, is
        // ignored and leaves permissionRequested false.
        if(grantResults.length>0){
            switch(requestCode){
                case storagePermissionRequestCode:
                    // Only the first entry is read, matching the single permission asked for in
                    // checkStoragePermission.
                    if(grantResults[0]==PackageManager.PERMISSION_GRANTED)
                        new AssetCopyTask().execute();
                    else
                        Toast.makeText(this,"Storege Permission Denied",Toast.LENGTH_SHORT).show();
                    permissionRequested=true;
                    break;
                default:super.onRequestPermissionsResult(requestCode,permissions,grantResults);
                    break;
            }
        }
    }

    @Override
    public void onBackPressed(){
        // Back does not finish this screen: super is not called, and AllProductsActivity is
        // started on top instead.
        Intent i=new Intent(MenuActivity.this,AllProductsActivity.class);
        startActivity(i);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 1 carries an audio path and a display name as string extras, which open the preview
        // dialog.
        if(requestCode==1&&resultCode==RESULT_OK){
            String linkAudio=data.getStringExtra("link_audio");
            String nameAudio=data.getStringExtra("name_audio");
            showMusicDialog(linkAudio,nameAudio);
        }

        // The cropper's result is read before the result code is checked; on success its file path
        // opens EditNewPhotoActivity with the "final" flag set.
        if(requestCode==CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE){
            CropImage.ActivityResult result=CropImage.getActivityResult(data);
            if(resultCode==RESULT_OK){
                String link=result.getUri().getPath();
                if(link!=null){
                    Intent i=new Intent(MenuActivity.this,EditNewPhotoActivity.class);
                    i.putExtra("link",link);
                    i.putExtra("final",true);
                    startActivity(i);
                }
            }
        }
        // Code 100 comes from openImagePicker; the chosen image Uri goes into the cropper with
        // guidelines shown, and its result returns under the cropper's own request code handled
        // above.
        if(requestCode==100&&resultCode==RESULT_OK){
            Uri pickedImage=data.getData();
            CropImage.activity(pickedImage)
                    .setGuidelines(CropImageView.Guidelines.ON)
                    .start(this);
        }
        if(requestCode==audioPickRequestCode){
            if(resultCode==RESULT_OK){
                Uri soundUri=data.getData();
                try{
                    // Any failure turning the Uri into a path, or starting the cutter, is caught
                    // and shown as a toast.
                    String soundPath=IoUtilities.getPathFromUri(this,soundUri);
                    Intent intent=new Intent(MenuActivity.this,CutMusicActivity.class);
                    intent.putExtra("audio",soundPath);
                    startActivity(intent);
                }catch (Exception e){
                    Toast.makeText(this,"Can't pick music",Toast.LENGTH_SHORT).show();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Copies two asset folders into app directories off the main thread, using the enclosing
     * activity for context and asset access.
     */
    public class AssetCopyTask extends AsyncTask<Void,Void,Void>{

        @Override
        protected Void doInBackground(Void... params) {
            // Directories are created first so the copies below have somewhere to go.
            AppPaths.createDirectories();
            try{
                // One known file from each folder serves as a marker: if it exists the folder
                // counts as already copied and is skipped, so later starts skip work already done.
                if(!IoUtilities.fileExists(AppPaths.borderThemeFilePath("bother/bother1.png")))
                {

                    CollageUtils.copyAssets(MenuActivity.this,getAssets(),"bother",AppPaths.borderThemeDir());
                }
                if(!IoUtilities.fileExists(AppPaths.aniThemeFilePath("theme1/icon_theme1.png")))
                {
                    CollageUtils.copyAssets(MenuActivity.this,getAssets(),"theme",AppPaths.aniThemeDir());
                }
            }catch (Exception io){
                // a copy cut short is made again at the next start
                IoUtilities.deleteRecursively(new File(AppPaths.borderThemeFilePath("bother/bother1.png")));
                IoUtilities.deleteRecursively(new File(AppPaths.aniThemeFilePath("theme1/icon_theme1.png")));
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }

    /**
     * Shows a dialog that plays the audio at linkAudio in a loop, with a play/pause button, the
     * track's name and its length. If the file cannot be loaded it releases the player, shows a
     * toast and returns before the dialog is shown. The dialog is 90% of the screen width with a
     * 1.7:1 ratio: at 720 px wide, 648 x 381 px.
     */
    public void showMusicDialog(final String linkAudio,String nameAudio){
        final Dialog dialog=new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_show_music);
        dialog.getWindow().setLayout((int)(screenWidth*0.9),(int)(((double)screenWidth*0.9)/1.7));
        final int widthDialog=(int)(screenWidth*0.9);
        final int heightDialog=(int)(((double)screenWidth*0.9)/1.7);
        FrameLayout dialogRoot=(FrameLayout)dialog.findViewById(R.id.layout_root_dialog);
        final FrameLayout.LayoutParams dParam=new FrameLayout.LayoutParams(widthDialog,heightDialog);
        dialogRoot.setBackgroundColor(Color.parseColor("#ffffff"));


        final FrameLayout cancel=new FrameLayout(getApplicationContext());
        // Cancel and Add Music each take half the dialog width and 20% of its height along the
        // bottom edge, 324 x 76 px for a 648 x 381 dialog.
        FrameLayout.LayoutParams  cancelParams=new FrameLayout.LayoutParams(widthDialog/2,(int)(0.2*heightDialog));
        cancelParams.gravity= Gravity.BOTTOM|Gravity.LEFT;
        cancel.setLayoutParams(cancelParams);
        cancel.setBackgroundColor(Color.parseColor("#b2c7c9"));
        dialogRoot.addView(cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel.setBackgroundColor(Color.parseColor("#e6245f"));
                // Dismissing runs the dismiss listener set below, which stops and frees the
                // player.
                dialog.dismiss();
            }
        });
        TextView cancelText=new TextView(getApplicationContext());
        FrameLayout.LayoutParams cancelTextParams=new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        cancelTextParams.gravity= Gravity.CENTER;
        cancelText.setLayoutParams(cancelTextParams);
        cancelText.setText("Cancel");
        cancelText.setTextColor(Color.WHITE);
        cancelText.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
        cancel.addView(cancelText);

        FrameLayout confirm=new FrameLayout(getApplicationContext());
        FrameLayout.LayoutParams  confirmParams=new FrameLayout.LayoutParams(widthDialog/2,(int)(0.2*heightDialog));
        confirmParams.gravity=Gravity.BOTTOM|Gravity.RIGHT;
        confirm.setLayoutParams(confirmParams);
        confirm.setBackgroundColor(Color.parseColor("#419ea9"));
        TextView confirmText=new TextView(getApplicationContext());
        FrameLayout.LayoutParams confirmTextParams=new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        confirmTextParams.gravity= Gravity.CENTER;
        confirmText.setLayoutParams(confirmTextParams);
        confirmText.setText("Add Music");
        confirmText.setTextColor(Color.WHITE);
        confirmText.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
        confirm.addView(confirmText);
        dialogRoot.addView(confirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel.setBackgroundColor(Color.parseColor("#e6245f"));
                dialog.dismiss();
                int durationCut=0;
                if(EditVideoActivity.editSession.musicPath==null){
                    durationCut=mediaPlayer.getDuration();
                }
                else if(!EditVideoActivity.editSession.musicPath.equals(linkAudio)){
                    durationCut=mediaPlayer.getDuration();
                }
            }
        });

        try{
            // A fresh player replaces the field on each call; prepare is synchronous, so the
            // duration read further down is available once it returns.
            mediaPlayer=new MediaPlayer();
            mediaPlayer.setDataSource(linkAudio);
            mediaPlayer.prepare();
            mediaPlayer.start();
            mediaPlayer.setLooping(true);
        }catch (IOException e){
            // The half-set player is released so its native resources are freed before returning;
            // the dialog built so far is never shown.
            mediaPlayer.release();
            Toast.makeText(this,"Can't pick music",Toast.LENGTH_SHORT).show();
            return;
        }
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {

            }
        });
        final ImageView buttonPlay= CollageUtils.createCenterImageView(getApplicationContext(),widthDialog/3,-(widthDialog)/14,widthDialog/6, widthDialog/6);
        buttonPlay.setBackgroundResource(R.drawable.icon_play_music);
        dialogRoot.addView(buttonPlay);
        buttonPlay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        buttonPlay.setBackgroundResource(R.drawable.icon_play_music_press);
                        break;
                    case MotionEvent.ACTION_UP:
                        buttonPlay.setBackgroundResource(R.drawable.icon_play_music);
                        // Toggles the shared player between pause and start; it is already playing
                        // when the dialog opens.
                        if(mediaPlayer.isPlaying()){
                            mediaPlayer.pause();
                        }
                        else{
                            mediaPlayer.start();
                        }
                        break;
                }
                return true;
            }
        });


        TextView name= IoUtilities.createTextView(getApplicationContext(),widthDialog/30,heightDialog/40,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        // Names over 20 characters are cut to their first 19 plus "..", so a 25-character name
        // shows as 21 characters; one of exactly 20 is kept whole.
        nameAudio=(nameAudio.length()>20)?nameAudio.substring(0,19)+"..":nameAudio;
        name.setText("Name: "+nameAudio);
        name.setTextColor(Color.BLACK);
        name.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
        dialogRoot.addView(name);

        // Splits the millisecond duration into hours, minutes and seconds by repeated division and
        // subtraction: 3,725,000 ms gives 1 h, the 125,000 ms left gives 2 min, and the last 5,000
        // ms gives 5 s, shown unpadded as 1:2:5.
        int duration=mediaPlayer.getDuration();
        int hourDuration=duration/(1000*60*60);
        duration=duration-hourDuration*1000*60*60;
        int minutesDuration=duration/(1000*60);
        duration=duration-minutesDuration*1000*60;
        int secondsDuration=duration/1000;
        TextView lengthText= IoUtilities.createTextView(getApplicationContext(),widthDialog/30,heightDialog/4,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        lengthText.setText("Duration: " +hourDuration+":"+minutesDuration+":"+secondsDuration);
        lengthText.setTextColor(Color.BLACK);
        lengthText.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
        dialogRoot.addView(lengthText);

        TextView musicBy=IoUtilities.createTextView(getApplicationContext(),widthDialog/30, heightDialog/2,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        musicBy.setText("Music: Freestockmusic");
        musicBy.setTextColor(Color.BLACK);
        musicBy.setTextSize(TypedValue.COMPLEX_UNIT_SP,17);
        dialogRoot.addView(musicBy);

        dialog.show();
        // On dismissal the player is stopped, reset and released; if any of these steps throws,
        // the field is cleared instead.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                try{
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                    mediaPlayer.release();
                }catch (Exception e){
                    mediaPlayer=null;
                }
            }
        });
    }



    /**
     * Asks any app that offers image content for one picture; the result returns under request
     * code 100 and continues in onActivityResult.
     */
    public void openImagePicker(){
        Intent intent=new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent,100);
    }

}
