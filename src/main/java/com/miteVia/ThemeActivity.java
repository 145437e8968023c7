/*
 * Full-screen picker with a title image across the top, a two-column grid of theme items below it
 * and a banner ad at the bottom. onCreate lays out the views and binds the grid adapter to the
 * items list. It then starts one of two background loaders, which fill that same list. When the
 * banner loads, the grid is resized so it ends above the ad. Pressing back always returns
 * RESULT_OK with an empty intent.
 */
package com.miteVia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.miteVia.adapters.ThemeGridAdapter;
import com.miteVia.adapters.ThemeItem;
import com.miteVia.collagephoto.CollageUtils;
import com.miteVia.views.IoUtilities;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class ThemeActivity extends Activity {
	/**
	 * Static, so each new instance overwrites the values seen class-wide; onCreate sets them from
	 * the default display.
	 */
	public static int screenWidth;
	public static int screenHeight;
	protected ArrayList<ThemeItem> items = new ArrayList<ThemeItem>();
	/**
	 * Static reference to the adapter of the most recently created instance.
	 */
	public static ThemeGridAdapter adapter;
	protected GridView gridView;
	FrameLayout rootLayout;
	AdView adView;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,    
		       WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.layout_theme_1);
		Display display = getWindowManager().getDefaultDisplay(); 
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		
		rootLayout = (FrameLayout) findViewById(R.id.frameRoot);
		
		// the title bar height scales with the screen width
		gridView = new GridView(this);
		// The grid height is the screen height minus the title bar. With width 1080 and height
		// 1920, 1080*219/1440 truncates to 164, giving a grid 1756 pixels tall that starts 164
		// pixels down.
		FrameLayout.LayoutParams fillParent = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, screenHeight - screenWidth * 219 / 1440);
		fillParent.gravity = Gravity.TOP;
		fillParent.topMargin = screenWidth * 219 / 1440;
		gridView.setLayoutParams(fillParent);
		gridView.setNumColumns(2);
		rootLayout.addView(gridView);
		
		FrameLayout layout = CollageUtils.createTopLeftFrameLayout(this, 0, 0, screenWidth, screenWidth * 219/1440);
		layout.setBackgroundResource(R.drawable.title_library);
		rootLayout.addView(layout);
		
		// Hidden before loading; loadItems makes it visible at once only on the style path.
		gridView.setVisibility(View.INVISIBLE);
		// Both size arguments are half the screen width, one per column of the two-column grid.
		adapter = new ThemeGridAdapter(this, items, screenWidth / 2, screenWidth / 2);
		gridView.setAdapter(adapter);
		// Called after the adapter is attached, so the loader fills the list the grid already
		// displays.
		loadItems();
		
		adView = new AdView(this);
	    adView.setAdSize(AdSize.BANNER);
	    adView.setAdUnitId(AppConstants.adUnitBanner);
	    
	    FrameLayout.LayoutParams rlParams=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
	    rlParams.gravity = Gravity.BOTTOM;
	    adView.setLayoutParams(rlParams); 
	    rootLayout.addView(adView);
	    AdRequest adRequest = new AdRequest.Builder().addTestDevice("738FB61EDF7E66EC00D56A83253173DD").build();
	    adView.loadAd(adRequest);
	    
	    adView.setAdListener(new AdListener() {
	        @Override
	        public void onAdLoaded() {
	        	// shrink the grid so it ends above the loaded banner
	    		FrameLayout.LayoutParams fillParent = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, screenHeight - screenWidth * 219 / 1440 - dpToPx(AdSize.BANNER.getHeight()));
	    		// BANNER is 50 dp tall, which becomes 150 pixels at density 3, so a 1080x1920
	    		// screen ends with a 1606-pixel grid. Gravity and margin are set again because a
	    		// fresh params object replaces the old one.
	    		fillParent.gravity = Gravity.TOP;
	    		fillParent.topMargin = screenWidth * 219 / 1440;
	    		gridView.setLayoutParams(fillParent);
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
	// frames of one style when a style row opened this screen, else the birthday-park frames
	protected void loadItems() {
		// On the style path the listUrl extra is passed through as it is, possibly null, and no
		// progress dialog is shown.
		String style = getIntent().getStringExtra("style");
		if (style != null) {
			gridView.setVisibility(View.VISIBLE);
			new LoadStyleItemsTask(this, style, getIntent().getStringExtra("listUrl"), items).execute();
			return;
		}
		// Default path: the grid stays hidden and a progress dialog shows while LoadThemeGridTask,
		// which is handed the grid view, loads the items.
		ProgressHelper.show(ThemeActivity.this, "Please Wait..", true).show();
		new LoadThemeGridTask(this, items, gridView, true).execute();
	}
	/**
	 * The ad follows the activity lifecycle: it is paused before super.onPause, resumed after
	 * super.onResume and destroyed before super.onDestroy.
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
	
    /**
     * Rounds to the nearest pixel: at density 2.75, 50 dp gives 137.5 + 0.5 = 138.
     */
    public int dpToPx(float dp) {
        return (int) (getResources().getDisplayMetrics().density * dp + 0.5f);
    }
    @Override
    public void onBackPressed()
    {
    	Intent intent = new Intent();
    	setResult(RESULT_OK, intent);
    	finish();
    }
}
