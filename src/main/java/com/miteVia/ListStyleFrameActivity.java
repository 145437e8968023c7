/*
 * Lists frame styles in a one-column grid. The built-in default frame comes first, then entries
 * read from metadata files in the style icon directory, then whatever FrameLoaderTask adds. The
 * adapter wraps frameItems before any item is added, so it shows each addition once it is
 * notified.
 */
package com.miteVia;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import com.miteVia.adapters.FrameListAdapter;
import com.miteVia.adapters.ItemInfo;
import com.miteVia.collagephoto.CollageUtils;
import com.miteVia.views.IoUtilities;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

/*
 * Activity for listing styles of frames
 */

public class ListStyleFrameActivity extends Activity {
	
	int screenWidth;
	int screenHeight;
	FrameLayout rootLayout;
	GridView frameGrid;
	/**
	 * This list is shared by the adapter and FrameLoaderTask, which appends items after onCreate
	 * returns.
	 */
	ArrayList<ItemInfo> frameItems = new ArrayList<ItemInfo>();
	public static FrameListAdapter frameAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.setContentView(R.layout.list_frame_layout);
		
		rootLayout = (FrameLayout)findViewById(R.id.layoutRoot);
		rootLayout.setBackgroundColor(Color.parseColor("#ffffff"));
		
		Display screenDisplay = getWindowManager().getDefaultDisplay();
		screenWidth = screenDisplay.getWidth();
		screenHeight = screenDisplay.getHeight();
		
		// The title bar keeps a 960:168 ratio, so a 1080-wide screen gives 189 pixels; the grid
		// starts below it and fills the rest of the screen height.
		ImageView titleBar = CollageUtils.createTopLeftImageView(ListStyleFrameActivity.this, 0, 0, screenWidth, (screenWidth * 168) / 960);
		Glide.with(ListStyleFrameActivity.this).load(Uri.parse("file:///android_asset/icon/title_edit.png")).into(titleBar);
		rootLayout.addView(titleBar);
		
		// The text image is half the screen width with a 4:1 ratio, for example 540 by 135.
		ImageView dialogText = IoUtilities.createTopCenterImageView(ListStyleFrameActivity.this,
				0,
				0, (int)(0.5 * screenWidth), 
				(int)((0.5 * screenWidth * 200.0) / 800.0));
		Glide.with(ListStyleFrameActivity.this).load(Uri.parse("file:///android_asset/icon/text_library.png")).into(dialogText);
		rootLayout.addView(dialogText);		
								
		frameGrid = new GridView(this);
		FrameLayout.LayoutParams gridParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT, 
				screenHeight  - (screenWidth * 168) / 960);
		gridParams.gravity = Gravity.TOP;
		gridParams.topMargin = (screenWidth * 168) / 960;
		frameGrid.setLayoutParams(gridParams);
		
		frameGrid.setNumColumns(1);
		frameGrid.setVerticalSpacing((int) (screenHeight * 0.01));
		rootLayout.addView(frameGrid);
		frameAdapter = new FrameListAdapter(
				this, 
				frameItems,
				screenWidth,
				screenWidth / 2);
		frameGrid.setAdapter(frameAdapter);
		
		// The default frame is added first so it stays at position 0 ahead of scanned and
		// downloaded entries.
		addDefaultFrame();								
		loadFrameIcons();
		FrameLoaderTask loadFrameListTask = new FrameLoaderTask(this, frameItems);
		loadFrameListTask.execute();			
	}
	
	/*
	 * Method to check the style icon folder and load frame icons
	 */
	public void loadFrameIcons(){
		
		String iconDir = AppPaths.styleIconDir();
		File f = new File(iconDir);
		f.mkdir();
		File[] files = f.listFiles();
		
		if(screenWidth > 1080) {
		}
				
		if(files == null || files.length<=0) {
			return;
		}
		
		for (int i = 0; i < files.length; i++) {
			String iconName = files[i].getName();
			if(iconName.contains("_icon.jpg")) {
				iconName = iconName.replace("jpg", "_ts");
				String filePath = AppPaths.styleIconDir() + "/" + iconName;
				if(IoUtilities.fileExists(filePath)) {
					String tsString = IoUtilities.readFile(
							ListStyleFrameActivity.this,
							AppPaths.styleIconDir() + "/" + iconName);
					// Expects at least three "::"-separated fields, namely id, list URL and icon
					// file; fewer would throw ArrayIndexOutOfBoundsException.
					String[] values = tsString.split("::");
					String id = values[0];
					String listUrl = values[1];
					String iconFile = values[2];
					frameItems.add(new ItemInfo(id, listUrl, iconFile));
					// The adapter is notified after each addition so the grid shows the entry at
					// once.
					frameAdapter.notifyDataSetChanged();
				}
				
			}
		}
	}
	
	public void addDefaultFrame() {
		frameItems.add(new ItemInfo(
				"video_frame",
				AppPaths.birthdayParkListUrl(),
				"video_frame_icon.jpg"));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
}
