/*
 * Fetches a list of effect videos from the server in the background and, back on the UI thread,
 * adds a tile for each effect whose video file is not yet stored locally. doInBackground runs
 * fetchVideos, which fills the static items list. onPostExecute then calls showVideos, which reads
 * that list and builds each tile through addVideoItem. A tapped tile either starts a DownloadTask
 * with a progress dialog, while the video file is still absent, or applies the effect to the
 * activity and records it in the shared edit session. Because items is static, every instance
 * shares the same list and replaces it on each fetch.
 */
package com.miteVia;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.miteVia.adapters.DownloadTask;
import com.miteVia.collagephoto.CollageUtils;
import com.miteVia.views.EffectVideo;
import com.miteVia.views.IoUtilities;
import com.miteVia.ladyload.JsonFetcher;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Background Async Task to Load all product by making HTTP Request
 * */
public class LoadEffectVideoTask extends AsyncTask<String, String, String> {

	JsonFetcher parser = new JsonFetcher();
	JSONArray jsonItems = null;
	EditVideoActivity activity;
	LinearLayout container;
	boolean visible;
	/**
	 * Static, so it is shared by all instances; every constructor writes the same effect list URL
	 * into it.
	 */
	private static String serverUrl;
	/**
	 * Public and static; fetchVideos replaces it with a fresh list on the worker thread, and
	 * showVideos reads it afterwards on the UI thread.
	 */
	public static ArrayList<HashMap<String, String>> items;


	@Override
	protected String doInBackground(String... params) {
		return fetchVideos(params);
	}

	@Override
	protected void onPostExecute(String result) {
		// Only the exact "Load Error" result shows a toast; the empty string from a null response
		// shows nothing, and showVideos runs in every case.
		if ("Load Error".equals(result)) Toast.makeText(this.activity, result, Toast.LENGTH_SHORT).show();
		showVideos(result);
	}

	public LoadEffectVideoTask(EditVideoActivity activity, LinearLayout container, boolean visible) {
		this.activity = activity;
		this.container = container;
		this.visible = visible;
		serverUrl = AppPaths.effectVideoListUrl();	
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	protected String fetchVideos(String... args) {		
			// All Products - HashMap List
		items = new ArrayList<HashMap<String, String>>();
		// Building Parameters
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		// A GET with an empty parameter list; a null reply means no usable response and is handled
		// just below.
		JSONObject json = parser.
				makeHttpRequest(serverUrl, "GET", params);
		// Returning "" leaves items empty, so showVideos adds no tiles and no toast appears.
		if (json == null) {
			return "";
		}
		// Check your log cat for JSON reponse
		Log.d("All Products: ", json.toString());
		// Checking for SUCCESS TAG
		try {
			// A missing "success" key throws JSONException, which the catch turns into "Load
			// Error".
			int success = json.getInt("success");
			if (success == 1) {
				jsonItems = json.
						getJSONArray("table_effect_video");
				// looping through All Products
				for (int i = 0; i < jsonItems.
						length(); i++) {
					JSONObject c = jsonItems.
							getJSONObject(i);
					// Storing each json item in variable
					String id = c.
							getString("id");
					String icon = c.
							getString("icon");
					String link = c.
							getString("link");
					// The key "lenght" is read here, written back under the same key below and
					// parsed again in showVideos, so all three spellings must stay identical.
					// Entries whose video file already exists under effectVideoFilePath(link) are
					// skipped, so only downloadable effects are listed.
					int length = c.getInt("lenght");	
					// Check file existed?
					if (!IoUtilities.fileExists(AppPaths.
							effectVideoFilePath(link))) {
						// creating new HashMap
						HashMap<String, String> map = new HashMap<String, String>();
						// adding each child node to HashMap key => value
						map.put("id", id);
						// Every value is stored as a String; the length goes through "" + length,
						// so showVideos has to parse it back with Integer.parseInt.
						map.put("icon","" + icon);
						map.put("lenght", "" + length);
						map.put("link", ""+ link);
						// adding HashList to ArrayList
						items.add(map);		
					}				
				}
			} 
			else {
				return "Load Error";
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return "Load Error";
		}
		// Null marks success, so onPostExecute shows no error toast.
		return null;
	}

	protected void showVideos(String result) {
		try {
			// Tiles are added only when the list is non-empty and visible is true; otherwise the
			// container's visibility is left unchanged.
			if (items.size() != 0) {
				if (visible) {
					if (items.size() != 0) {
						this.container.setVisibility(View.VISIBLE);			
						String[] iconItem = new String[items.size()];
						String[] linkItem = new String[items.size()]; 
						for (int i = 0; i < items.size(); i ++) {
							iconItem[i] = items.get(i).get("icon");
							linkItem[i] = items.get(i).get("link");
							// A value that does not parse throws here; the catch shows "Load
							// Error", and any tiles added before the failing entry stay in the
							// container.
							int lengthItem = Integer.parseInt(items.get(i).get("lenght"));
							// add downloadable button
							addVideoItem(this.container, new EffectVideo(lengthItem, iconItem[i], linkItem[i]));
						}
					}
				}
			}
		} catch (Exception e) {
			Toast.makeText(this.activity, "Load Error", Toast.LENGTH_SHORT).show();
		}
	}

	public void addVideoItem(final LinearLayout container, final EffectVideo effect) {
		// Tile sizes scale with screen height: the frame takes 10% and each image 9%, so on a 1920
		// px screen the frame is 192 px and each image is 172 px (172.8 truncated).
		FrameLayout layoutItem = CollageUtils.
				createCenterLinearFrameLayout(activity, 0,0,(int)(activity.screenHeight * 0.1) ,
						(int)(activity.screenHeight * 0.1));
		final ImageView thumbGridButton = CollageUtils.
				createCenterImageView(activity, 0, 0, 
						(int)(activity.screenHeight * 0.09), 
						(int)(activity.screenHeight * 0.09));
		// The thumbnail comes from the remote URL built from iconName, not from the local file.
		Glide.with(activity).load(AppPaths.
				effectVideoFileUrl(effect.iconName)).into(thumbGridButton);
		layoutItem.addView(thumbGridButton);		

		final ImageView downloadButton = CollageUtils.
				createCenterImageView(activity, 0, 0, (int)(activity.screenHeight * 0.09), 
						(int)(activity.screenHeight * 0.09));
		// The download mark is added after the thumbnail, so the FrameLayout draws it on top.
		downloadButton.setBackgroundResource(R.drawable.icon_mark_download);
		layoutItem.addView(downloadButton);
		container.addView(layoutItem);
		// File existence is checked again on every tap, so once a download finishes the same tile
		// switches to applying the effect.
		thumbGridButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!IoUtilities.fileExists(AppPaths.effectVideoFilePath(effect.videoName))) {
					// The thumbnail is captured as it is displayed and saved under effectVideoDir
					// with iconName as its name; the bitmap is then recycled.
					Bitmap thumbBitmap = IoUtilities.captureViewTransparent(thumbGridButton);
					if (thumbBitmap != null) {
						IoUtilities.saveBitmap(thumbBitmap, AppPaths.effectVideoDir(), 
								effect.iconName);
					}
					IoUtilities.recycleBitmap(thumbBitmap);
					final ProgressDialog progressDialog = new ProgressDialog(activity);
					progressDialog.setMessage("Downloading file. Please wait...");
					progressDialog.setIndeterminate(false);
					progressDialog.setMax(100);
					progressDialog.setProgressStyle(ProgressDialog.
							STYLE_HORIZONTAL);
					progressDialog.setCancelable(true);
					// execute this when the downloader must be fired
					final DownloadTask downloadTask = new DownloadTask(activity, 
							downloadButton, progressDialog, 
							AppPaths.
							effectVideoFileUrl(effect.videoName), effect.videoName);
					// The dismiss listener is registered after the download starts; the dialog
					// object is handed to DownloadTask.
					downloadTask.execute();
					progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {
							//if user stop download
							if (!downloadTask.isCompleted()) {
								// Runs only if the dialog closes before isCompleted() is true. It
								// cancels the download and deletes the icon file saved above.
								Toast.makeText(activity, "Download Canceled", Toast.LENGTH_SHORT).show();
								downloadTask.cancelDownload();
								IoUtilities.deleteRecursively(new File(AppPaths.effectVideoDir() + "/" + 
										effect.iconName));
							}
						}
					});
				} else {
					// An effect whose durationSeconds is 0 is never applied; the tap does nothing.
					if (effect.
							durationSeconds != 0) {
						activity.applyEffect(effect);
						// Stored in the static edit session after applyEffect, so other code can
						// read the current effect.
						EditVideoActivity.editSession.effect = effect;
					}
				}
			}
		});
	}	
}
