/*
 * Full-screen list of downloadable sticker groups under a title image. A centred spinner shows
 * while the groups load, and a banner ad sits at the bottom. LoadStickerGroupTask fills the items
 * list behind StickerAdapter and receives the spinner. Tapping a row starts DownloadTask for that
 * group's zip file, passing it a horizontal progress dialog, the adapter, the list and the row
 * position. When the banner loads, the list moves below the title and shrinks by the banner
 * height.
 */
package com.miteVia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.miteVia.adapters.StickerAdapter;
import com.miteVia.collagephoto.CollageUtils;
import com.miteVia.views.IoUtilities;
import com.miteVia.views.PhotoRecord;
import com.github.ybq.android.spinkit.SpinKitView;
import com.github.ybq.android.spinkit.style.ThreeBounce;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class ThemeLibrarySticker extends Activity {
	FrameLayout rootLayout;
	/**
	 * Per-instance, unlike the static screen fields of the theme screens.
	 */
	int screenWidth;
	int screenHeight;
	AdView adView;
	ArrayList<PhotoRecord> items;
	StickerAdapter adapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,    
		       WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_menu);
		
		Display display = getWindowManager().getDefaultDisplay(); 
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		
		rootLayout = (FrameLayout) findViewById(R.id.layout_root);
		
		// the title bar height scales with the screen width
		FrameLayout layout = CollageUtils.createTopLeftFrameLayout(this, 0, 0, screenWidth, screenWidth * 219/1440);
		layout.setBackgroundResource(R.drawable.title_library);
		rootLayout.addView(layout);
		rootLayout.setBackgroundColor(Color.WHITE);
		SpinKitView progressBar = new SpinKitView(this);
		// A square spinner a tenth of the display height on each side, for example 192 pixels on a
		// 1920-pixel-high screen.
		FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams((int)(screenHeight * 0.1), (int)(screenHeight * 0.1));
		frameParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
		progressBar.setLayoutParams(frameParams);
		progressBar.setIndeterminateDrawable(new ThreeBounce());
		
		// Final so the ad listener's onAdLoaded can capture it and resize it.
		final ListView listView = new ListView(this);
		// Sized from MenuActivity's static screen fields rather than this activity's own; bottom
		// gravity puts it under the title bar without a top margin.
		FrameLayout.LayoutParams fillParent = new FrameLayout.LayoutParams(MenuActivity.screenWidth, MenuActivity.screenHeight - screenWidth * 219 / 1440);
		fillParent.gravity = Gravity.BOTTOM;
		listView.setLayoutParams(fillParent);
		rootLayout.addView(listView);
		// Added after the list so the FrameLayout draws the spinner on top of it.
		rootLayout.addView(progressBar);
		// The same list object goes to the adapter, the loader and the click handler, so the rows
		// the loader adds are the ones looked up by click position.
		items = new ArrayList<PhotoRecord>();
		adapter = new StickerAdapter(this, items);
		listView.setAdapter(adapter);
		new LoadStickerGroupTask(this, adapter, items, progressBar, true).execute();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
				// Progress runs from 0 to 100 in a horizontal bar, and the user can cancel it;
				// this method hands the dialog to DownloadTask without showing it.
				final ProgressDialog progressBarDialog = new ProgressDialog(ThemeLibrarySticker.this);
				progressBarDialog.setMessage("Downloading file. Please wait...");
				progressBarDialog.setIndeterminate(false);
				progressBarDialog.setMax(100);
				progressBarDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				progressBarDialog.setCancelable(true);
				
				// The URL is built from the row's zipName under the group sticker folder, and
				// zipName and the row name are passed alongside it.
				String url = AppPaths.groupStickerUrl(items.get(position).zipName);
				new DownloadTask(ThemeLibrarySticker.this, adapter, items, position, progressBarDialog, url, 
						items.get(position).zipName, items.get(position).name).execute();
				
			}
			
		});

		adView = new AdView(this);
	    // onAdLoaded reserves AdSize.BANNER's 50 dp for this ad.
	    adView.setAdSize(AdSize.SMART_BANNER);
	    adView.setAdUnitId(AppConstants.adUnitBanner);
	    
	    FrameLayout.LayoutParams rlParams=new FrameLayout.LayoutParams (FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
	    rlParams.gravity = Gravity.BOTTOM;
	    adView.setLayoutParams(rlParams); 
	    rootLayout.addView(adView);
	    AdRequest adRequest = new AdRequest.Builder().addTestDevice("738FB61EDF7E66EC00D56A83253173DD").build();
	    adView.loadAd(adRequest);
	    
	    adView.setAdListener(new AdListener() {
	        @Override
	        public void onAdLoaded() {
	        	// shrink the list so it ends above the loaded banner
	    		FrameLayout.LayoutParams fillParent = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, screenHeight - screenWidth * 219 / 1440 - dpToPx(AdSize.BANNER.getHeight()));
	    		// Switches the list from bottom gravity to top gravity with a title-height margin;
	    		// at density 3 on a 1080x1920 screen the list becomes 1920 - 164 - 150 = 1606
	    		// pixels tall.
	    		fillParent.gravity = Gravity.TOP;
	    		fillParent.topMargin = screenWidth * 219 / 1440;
	    		listView.setLayoutParams(fillParent);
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
     * Rounds density times dp to the nearest pixel; at density 3, 50 dp gives 150.
     */
    public int dpToPx(float dp) {
        return (int) (getResources().getDisplayMetrics().density * dp + 0.5f);
    }
    
	/**
	 * The ad is paused before super.onPause, resumed after super.onResume and destroyed before
	 * super.onDestroy.
	 */
	@Override
    protected void onPause() {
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
    
	@Override
	protected void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}
}
