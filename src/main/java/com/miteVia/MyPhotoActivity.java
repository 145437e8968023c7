/*
 * Shows a full-screen, two-column grid of the images and videos found in the app's photo collage
 * folder, under a grey "MY PHOTO" header and above a bottom banner ad. onCreate builds the header
 * and attaches the adapter to the grid. It then calls loadPhotos, which fills photoItems (the list
 * the adapter was built on) and notifies the adapter. When the banner loads, its listener shortens
 * the grid by the banner's height so the last row is not hidden behind the ad.
 */
package com.miteVia;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.GridView;
import android.widget.TextView;

import com.miteVia.adapters.PhotoGridAdapter;
import com.miteVia.adapters.ThemeItem;
import com.miteVia.views.IoUtilities;
import com.miteVia.collagephoto.CollageUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;

public class MyPhotoActivity extends Activity {
    AdView adView;
    FrameLayout rootLayout;
    /**
     * Backing list shared with photoAdapter; every change to it must be followed by
     * notifyDataSetChanged for the grid to show it.
     */
    ArrayList<ThemeItem> photoItems = new ArrayList<ThemeItem>();
    GridView photoGrid;
    int screenWidth, screenHeight;
    public PhotoGridAdapter photoAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both window requests come before setContentView, because requesting a window feature
        // after the content is set throws.
        requestWindowFeature(
                Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.list_frame_layout);
        rootLayout = (FrameLayout) findViewById(R.id.layoutRoot);

        rootLayout.setBackgroundColor(Color.parseColor("#ffffff"));

        Display display = getWindowManager().getDefaultDisplay();

        // Pixel size of the default display; every layout size below is a fraction of these two
        // values.
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        //Header
        FrameLayout headerLayout = CollageUtils.createTopLeftFrameLayout(this, 0, 0, screenWidth, (int) (screenHeight * 0.07));
        headerLayout.setBackgroundColor(Color.parseColor("#e4e4e4"));
        TextView myPhotoText = CollageUtils.createCenteredTextView(this, 0, 0, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        myPhotoText.setTextColor(Color.parseColor("#3b393a"));
        myPhotoText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        myPhotoText.setText("MY PHOTO");
        headerLayout.addView(myPhotoText);

        rootLayout.addView(headerLayout);

        // Both size arguments are half the screen width, which is the width of one of the grid's
        // two columns.
        photoAdapter = new PhotoGridAdapter(this, photoItems, screenWidth / 2, screenWidth / 2);

        photoGrid = new GridView(this);
        // The grid fills the height left under the header, which is 7% of the screen: on a 1920 px
        // tall screen the header is 134 px and the grid 1785 px tall, pushed down by a 134 px top
        // margin.
        LayoutParams gridPara = new LayoutParams(
                LayoutParams.MATCH_PARENT, (int) (screenHeight - screenHeight * 0.07));
        gridPara.gravity = Gravity.TOP;
        gridPara.topMargin = (int) (screenHeight * 0.07);
        photoGrid.setLayoutParams(gridPara);
        photoGrid.setNumColumns(2);
        rootLayout.addView(photoGrid);
        photoGrid.setAdapter(photoAdapter);

        // Runs after setAdapter so each notifyDataSetChanged in loadPhotos reaches the grid.
        loadPhotos();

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
        adView.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                Log.i("Ads", "onAdLoaded");
                // Takes the banner's height off the grid so the bottom rows are not covered: on a
                // 1920 px screen at density 3 the banner is 150 px and the grid becomes 1635 px
                // tall, still starting below the header.
                LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                        (int) (screenHeight - screenHeight * 0.07
                                - dpToPx(AdSize.BANNER.getHeight())));
                params.gravity = Gravity.TOP;
                params.topMargin = (int) (screenHeight * 0.07);
                photoGrid.setLayoutParams(params);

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

    }

    /**
     * Converts density-independent pixels to whole pixels, rounding to nearest: 50 dp at density
     * 2.75 gives 50 * 2.75 + 0.5 = 138.0, truncated to 138.
     */
    public int dpToPx(float dp) {
        float den = getResources().getDisplayMetrics().density;
        return (int) (dp * den + 0.5f);
    }

    @Override
    protected void onPause() {
        // The banner is paused before the activity pauses and resumed after it resumes, so it does
        // not refresh while the screen is hidden.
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
        // Releases the banner before the activity itself is destroyed.
        if (adView != null)
            adView.destroy();
        super.onDestroy();
    }

    public void loadPhotos() {
        String dir = AppPaths.photocollageDir();
        File photoFolder = new File(dir);
        // Creates only the last folder level if it is missing and leaves an existing folder as is;
        // if creation fails, the listing below comes back null.
        photoFolder.mkdir();

        File[] listFiles = photoFolder.listFiles();

        if (screenWidth > 1080) {
        }


        // listFiles returns null when the folder cannot be read, so a missing or unreadable folder
        // leaves the grid empty.
        if (listFiles != null && listFiles.length > 0) {

            for (int i = 0; i < listFiles.length; i++) {


                String item = listFiles[i].getName();

                // The extension is matched anywhere in the name, not only at its end, and .mp4
                // videos are listed alongside the images.
                if (item.contains(".png") || item.contains(".jpg") || item.contains(".mp4")) {
                    // Inserting at index 0 shows the files in reverse of listing order; the path
                    // fills both of the item's path fields and the four numbers are zero.
                    photoItems.add(0, new ThemeItem(listFiles[i].getPath(), listFiles[i].getPath(), 0, 0, 0, 0));
                    photoAdapter.notifyDataSetChanged();
                }
            }
        }


    }
}
