/*
 * Fetches the sticker group list and keeps groups whose "icon_style.png" does not yet exist in
 * that style's folder under the sticker directory. On the UI thread, showStickerGroups hides the
 * given view, appends a PhotoRecord per kept group to the caller's list and notifies the adapter.
 * items is public and static, so all instances share it, and each fetch replaces it.
 */
package com.miteVia;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.miteVia.adapters.StickerAdapter;
import com.miteVia.views.PhotoRecord;
import com.miteVia.views.IoUtilities;
import com.miteVia.ladyload.JsonFetcher;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Background Async Task to Load all product by making HTTP Request
 * */
public class LoadStickerGroupTask extends AsyncTask<String, String, String> {

	JsonFetcher parser = new JsonFetcher();
	JSONArray jsonItems = null;	
	// url to get all products list
	private static String serverUrl;

	// products JSONArray
	public static ArrayList<HashMap<String, String>> items;
	// Listview Adapter
	StickerAdapter adapter;
	ArrayList<PhotoRecord> groups;
	// Activity
	ThemeLibrarySticker library;
	/**
	 * Hidden at the end of every run, whether loading succeeded or not.
	 */
	View view;
	boolean visible;

	@Override
	protected String doInBackground(String... params) {
		return fetchStickerGroups(params);
	}

	@Override
	protected void onPostExecute(String result) {
		showStickerGroups(result);
	}

	public LoadStickerGroupTask(ThemeLibrarySticker library, StickerAdapter adapter, 
			ArrayList<PhotoRecord> groups, View view, boolean visible) {
		this.library = library;
		this.view = view;
		this.adapter = adapter;
		this.groups = groups;
		this.visible = visible;
		// Static, and each constructor writes the same group list URL into it.
		serverUrl = AppPaths.groupStickerListUrl();	
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	/**getting All products from url. */
	
	protected String fetchStickerGroups(String... args) {
		// All Products - HashMap List
		items = new ArrayList<HashMap<String, String>>();

		// Building Parameters
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		JSONObject json = parser.
				makeHttpRequest(serverUrl, "GET", params);

		if (json == null) {
			// Returning "" leaves items empty; the view is still hidden and nothing is added.
			return "";
		}
		// Check your log cat for JSON reponse
		Log.d("All Products: ", json.toString());

		// Checking for SUCCESS TAG
		try {
			int success = json.getInt("success");
			if (success == 1) {
				jsonItems = json.
						getJSONArray("table_group_sticker");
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
					String style = c.
							getString("style");
					String name = c.
							getString("name");
					String link = c.
							getString("link");
					// Check file existed?
					if (!IoUtilities.fileExists(AppPaths.stickerDir() + "/" + style + "/icon_style.png")) {	
						// creating new HashMap
						HashMap<String, String> map = new HashMap<String, String>();
						// adding each child node to HashMap key => value
						map.put("id", id);
						// Reached only when stickerDir() + "/" + style + "/icon_style.png" is
						// absent; for example, style "cute" tests
						// stickerDir()/cute/icon_style.png.
						map.put("icon","" + icon);
						map.put("style", "" + style);
						map.put("name", ""+ name);
						map.put("link", "" + link);
						items.add(map);		
					}				
				}
			} 
			else {
				return "Load Error";
			}
		} catch (JSONException e) {
			// Only logged; execution falls through to return null, so groups parsed before the
			// error still appear without an error toast.
			e.printStackTrace();
		}
		return null;
	}

	protected void showStickerGroups(String result) {
		try {
			if ("Load Error".equals(result)) Toast.makeText(this.library, result, Toast.LENGTH_SHORT).show();
			// Runs before the results are checked, so the view is hidden even when the list is
			// empty or visible is false.
			this.view.setVisibility(View.INVISIBLE);
			if (items.size() != 0) {
				if (visible) {
					if (items.size() != 0) {
						for (int i = 0; i < this.items.size(); i ++) {
							// PhotoRecord takes its values in the order icon, style, name, link.
							groups.
							add(new PhotoRecord(this.items.get(i).get("icon"), this.items.get(i).get("style"), this.items.get(i).get("name"), this.items.get(i).get("link")));
							// Called once per added group, inside the loop.
							adapter.notifyDataSetChanged();
						}
					}
				}
			}
		} catch (Exception e) {
			// Any exception in this method, including a missing adapter, ends in the same "Load
			// Error" toast.
			Toast.makeText(this.library, "Load Error", Toast.LENGTH_SHORT).show();
		}
	}	
}
