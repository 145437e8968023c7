/*
 * Shows a finished collage at full width under a top bar, with share and home buttons beneath it
 * and a banner ad placed between the image and the buttons once the ad loads. The image source
 * comes from the "linksave" extra. A path containing the app's package name is loaded as a local
 * file and shared as is; anything else is loaded as a URI and saved as a timestamped JPEG in the
 * collage folder before sharing. onCreate must run initTopBar before loadImage, because loadImage
 * attaches a listener to shareButton and the ad callback moves buttonBar, and initTopBar creates
 * both.
 */
package com.miteVia.collagephoto;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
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
import android.widget.TextView;

import com.miteVia.AppConstants;
import com.miteVia.AppPaths;
import com.miteVia.MenuActivity;
import com.miteVia.ProgressHelper;
import com.miteVia.R;
import com.miteVia.views.IoUtilities;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;

public class SaveActivity extends Activity {

	/**
	 * These are static and overwritten by each onCreate; the Glide and ad callbacks read them to
	 * size views.
	 */
	public static int screenWidth,screenHeight;
	FrameLayout layoutRoot;
	String saveLink;
	ImageView mainImage,shareButton;
	AdView adView;
	FrameLayout buttonBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, otherwise the framework throws.
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.save_activity_collage);
		layoutRoot = (FrameLayout)findViewById(R.id.layout_root);
		layoutRoot.setBackgroundColor(Color.parseColor("#494948"));
		Display display = getWindowManager().getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight =  display.getHeight();
		saveLink = getIntent().getStringExtra("linksave");
		initTopBar();
		loadImage();
		adView = new AdView(this);
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId(AppConstants.adUnitBanner);
		LayoutParams layoutParams = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.TOP;
		// At first the ad sits where the button bar starts: below the top bar (8% of height) and a
		// square image area one screen width tall. For example, 1080x1920 gives (int)(1080 +
		// 153.6) = 1233.
		layoutParams.topMargin = (int) ((screenWidth + screenHeight * 0.08));
		adView.setLayoutParams(layoutParams);
		layoutRoot.addView(adView);
		AdRequest adRequest = new AdRequest.Builder().addTestDevice(
				"73AAE4697F5043DCD91A80B14940E7B1").build();
		adView.loadAd(adRequest);
		adView.setAdListener(new AdListener() {
			public void onAdLoaded() {
				// Once a banner arrives, the button bar is pushed down by the banner height, which
				// AdSize.BANNER reports in dp and dpToPx converts. At density 3 its 50 dp add 150
				// px, so a 1080x1920 screen puts the bar at 153 + 1080 + 150 = 1383.
				LayoutParams layoutParams = new FrameLayout.LayoutParams(screenWidth,(int) (screenHeight * 0.12));
				layoutParams.gravity = Gravity.TOP;
				layoutParams.topMargin = (int) (screenHeight*0.08) + screenWidth + dpToPx(AdSize.BANNER.getHeight());
				buttonBar.setLayoutParams(layoutParams);
			};
			public void onAdFailedToLoad(int errorCode) {
				Log.i("Ads", "onAdFailedToLoad");
			};

			public void onAdOpened() {
				Log.i("Ads", "onAdOpened");
			};

			public void onAdLeftApplication() {
				Log.i("Ads", "onAdLeftApplication");
			};

	        public void onAdClosed() {
	            Log.i("Ads", "onAdClosed");
	        }
		});
	}
	@Override
	protected void onPause() {
		// Forwarding these lifecycle calls lets the ad stop while paused and start again
		// afterwards.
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
	 * Adding 0.5 before truncating rounds to the nearest pixel: 50 dp at density 2.625 gives
	 * 131.25 + 0.5, which is stored as 131.
	 */
	public int dpToPx(float dp) {
	    float density = getResources().getDisplayMetrics().density;       
	    return (int)(dp * density + 0.5f);  
	}


	@Override
	protected void onDestroy() {
		// The ad is destroyed first. recycleViews then detaches drawables and children from the
		// released view tree.
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
		recycleViews(layoutRoot);
	}

	/**
	 * Walks the view tree depth first. Each background drops its callback and each ImageView drops
	 * its drawable before the group's children are removed.
	 */
	protected void recycleViews(View v) {
		if(v == null)
			return;
		if (v.getBackground() != null) {
			v.getBackground().setCallback(null);
		}
		if (v instanceof ImageView) {
			((ImageView) v).setImageDrawable(null);
		}
		// AdapterView subclasses are not descended into, because their children come from an
		// adapter and removeAllViews is unsupported on them.
		if (v instanceof ViewGroup && !(v instanceof AdapterView)) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				recycleViews(((ViewGroup) v).getChildAt(i));
			}
			if (!(v instanceof AbsSpinner) && !(v instanceof AbsListView)) {
				((ViewGroup) v).removeAllViews();
			}
		}
	}
	public void initTopBar(){
		// The top bar spans the full width and 8% of the screen height. Its back button is a
		// square 6.5% of the height, inset by a fortieth of the width, and it simply finishes this
		// activity.
		FrameLayout topbar = CollageUtils.createTopLeftFrameLayout(this, 0, 0, this.screenWidth, (int)(this.screenHeight*0.08));
		topbar.setBackgroundColor(Color.parseColor("#e9f5f7"));
		layoutRoot.addView(topbar);
		ImageView backButton = new ImageView(this);
		backButton.setBackgroundResource(R.drawable.back_change);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int)(this.screenHeight*0.065), (int)(this.screenHeight*0.065));
		params.gravity = Gravity.CENTER_VERTICAL;
		params.leftMargin = this.screenWidth/40;
		backButton.setLayoutParams(params);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		topbar.addView(backButton);
		TextView mainTitle = new TextView(this);
		mainTitle.setText("Photo Viewer");
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
			mainTitle.setTextAppearance(this, android.R.style.TextAppearance_Large);
		else 
			mainTitle.setTextAppearance(android.R.style.TextAppearance_Large);
		mainTitle.setTextColor(Color.parseColor("#4d4d4d"));
		FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params1.gravity = Gravity.CENTER;
		mainTitle.setLayoutParams(params1);
		topbar.addView(mainTitle);
		// bar below the image holding the share and home buttons
		buttonBar = CollageUtils.createTopRightFrameLayout(this, 0, (int)(this.screenHeight*0.08 + this.screenWidth), this.screenWidth, (int)(this.screenHeight*0.12));
		buttonBar.setBackgroundColor(Color.parseColor("#e9f3f4"));
		layoutRoot.addView(buttonBar);
		// The share and home icons are squares 10% of the screen height, placed at opposite
		// offsets of 20% of the width. share gets its click listener later, in loadImage.
		shareButton = CollageUtils.createCenterImageView(this,(int)(this.screenWidth*0.2), 0, (int)(this.screenHeight*0.1), (int)(this.screenHeight*0.1));
		shareButton.setImageResource(R.drawable.icon_share_change);
		buttonBar.addView(shareButton);
		ImageView homeButton = CollageUtils.createCenterImageView(this,-(int)(this.screenWidth*0.2), 0, (int)(this.screenHeight*0.1), (int)(this.screenHeight*0.1));
		homeButton.setImageResource(R.drawable.icon_home);
		buttonBar.addView(homeButton);
		homeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// NEW_TASK with CLEAR_TASK empties the existing task, so the menu becomes its only
				// activity and Back does not return here.
				Intent intent = new Intent(SaveActivity.this, MenuActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
			}
		});
	}
	public void loadImage(){
		// This layout is a placeholder that onResourceReady replaces with the bitmap's scaled
		// size.
		mainImage =  CollageUtils.createCenterImageView(this, 0, (int)(this.screenHeight*0.08), this.screenWidth, LayoutParams.MATCH_PARENT);
		layoutRoot.addView(mainImage);

		// A saveLink containing the package name is treated as a filesystem path and wrapped with
		// Uri.fromFile; otherwise it is parsed as a URI string.
		if(saveLink.contains(AppConstants.packageName)){
			Glide.with(SaveActivity.this).load(Uri.fromFile(new File(saveLink))).asBitmap().into(new SimpleTarget<Bitmap>() {
				@Override
				public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
					ProgressHelper.dismiss();
					if(resource != null){
						// Landscape or square bitmaps take the full screen width and a height of
						// width/ratio, e.g. 4000x3000 on a 1080-wide screen gives 1080x810.
						// Portrait bitmaps take a height of one screen width and a width of that
						// times ratio, e.g. 3000x4000 gives 810x1080. Either way the image fits in
						// the square above buttonBar.
						float ratio = (float)resource.getWidth()/(float)resource.getHeight();
						if(ratio >= 1){
							LayoutParams layoutParams = new LayoutParams(screenWidth, (int)(screenWidth/ratio));
							layoutParams.gravity = Gravity.CENTER | Gravity.TOP;
							layoutParams.topMargin = (int)(screenHeight*0.08);
							mainImage.setLayoutParams(layoutParams);
							Bitmap scaledBitmap = CollageUtils.scaleBitmap(resource, (int)(screenWidth/ratio), screenWidth);
							mainImage.setImageBitmap(scaledBitmap);
						}
						else{
							LayoutParams layoutParams = new LayoutParams((int)(screenWidth*ratio), screenWidth);
							layoutParams.gravity = Gravity.CENTER | Gravity.TOP;
							layoutParams.topMargin = (int)(screenHeight*0.08);
							mainImage.setLayoutParams(layoutParams);
							Bitmap scaledBitmap = CollageUtils.scaleBitmap(resource, screenWidth, (int)(ratio*screenWidth));
							mainImage.setImageBitmap(scaledBitmap);
						}
					}
				}
			});
			shareButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// The file already on disk is shared directly through its file URI.
					Intent share = new Intent(Intent.ACTION_SEND);
					share.setType("image/*");
					share.putExtra(Intent.EXTRA_SUBJECT, "Subject Here");
					share.putExtra(Intent.EXTRA_TEXT, "Here is the share content body");
					share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(saveLink)));
					startActivity(Intent.createChooser(share, "Share via"));
				}
			});
		}
		else{
			// The progress dialog shown here is dismissed in onResourceReady below.
			ProgressHelper.show(SaveActivity.this, "Loading..", false).show();
			Glide.with(SaveActivity.this).load(Uri.parse(saveLink)).asBitmap().into(new SimpleTarget<Bitmap>() {
				@Override
				public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
					ProgressHelper.dismiss();
					if(resource != null){
						// Same sizing rules as the file branch above.
						float ratio = (float)resource.getWidth()/(float)resource.getHeight();
						if(ratio >= 1){
							LayoutParams layoutParams = new LayoutParams(screenWidth, (int)(screenWidth/ratio));
							layoutParams.gravity = Gravity.CENTER | Gravity.TOP;
							layoutParams.topMargin = (int)(screenHeight*0.08);
							mainImage.setLayoutParams(layoutParams);
							Bitmap scaledBitmap = CollageUtils.scaleBitmap(resource, (int)(screenWidth/ratio), screenWidth);
							mainImage.setImageBitmap(scaledBitmap);
						}
						else{
							LayoutParams layoutParams = new LayoutParams((int)(screenWidth*ratio), screenWidth);
							layoutParams.gravity = Gravity.CENTER | Gravity.TOP;
							layoutParams.topMargin = (int)(screenHeight*0.08);
							mainImage.setLayoutParams(layoutParams);
							Bitmap scaledBitmap = CollageUtils.scaleBitmap(resource, screenWidth, (int)(ratio*screenWidth));
							mainImage.setImageBitmap(scaledBitmap);
						}
					}
				}
			});
			shareButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Sharing a non-file link loads the image again, writes it as a
					// timestamp-named .jpg into the collage folder, and shares that saved file.
					// fileName and filePath are final so the callback can read them.
					ProgressHelper.show(SaveActivity.this, "Save..", false).show();
					final String fileName = IoUtilities.getTimestampString()+ ".jpg";
					final String filePath = AppPaths.photocollageDir() + "/" + fileName;
					Glide.with(SaveActivity.this)
						.load(SaveActivity.this.saveLink)
						.asBitmap().into(new SimpleTarget<Bitmap>() {
						@Override
						public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
							// saveBitmap receives the folder and the name separately, while
							// filePath rebuilds the same location for the share intent, so the two
							// must stay in step.
							IoUtilities.saveBitmap(resource, AppPaths.photocollageDir(), fileName);
							ProgressHelper.dismiss();
							Intent share = new Intent(Intent.ACTION_SEND);
							share.setType("image/*");
							share.putExtra(Intent.EXTRA_SUBJECT, "Subject Here");
							share.putExtra(Intent.EXTRA_TEXT, "Here is the share content body");
							share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filePath)));
							startActivity(Intent.createChooser(share, "Share via"));
						}
					});
				}
			});
		}

	}
}
