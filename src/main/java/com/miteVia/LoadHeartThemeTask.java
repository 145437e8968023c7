/*
 * Fetches the heart theme list and keeps entries whose local frame file "d1.png" inside the
 * theme's folder is missing. Those entries become ThemeItem objects that are appended to a
 * caller-owned list shown in a grid. fetchHeartThemes fills items on the worker thread.
 * showHeartThemes, on the UI thread, dismisses the shared progress indicator, shows status toasts,
 * appends the items and notifies ThemeAniActivity's static adapter. Sizes and paddings are always
 * 0 here because this feed is not read for them.
 */
package com.miteVia;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.Toast;

import com.miteVia.adapters.ThemeItem;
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
public class LoadHeartThemeTask extends AsyncTask<String, String, String> {

	JsonFetcher parser = new JsonFetcher();
	JSONArray jsonItems = null;
	Activity activity;
	ArrayList<ThemeItem> resultList;
	GridView gridView;
	boolean visible;
	/**
	 * Static, so the constructor's write through this.serverUrl changes the value for every
	 * instance.
	 */
	private static String serverUrl;
	public ArrayList<HashMap<String, String>> items;	

	@Override
	protected String doInBackground(String... params) {
		return fetchHeartThemes(params);
	}

	@Override
	protected void onPostExecute(String result) {
		showHeartThemes(result);
	}

	public LoadHeartThemeTask(Activity activity, ArrayList<ThemeItem> resultList, GridView gridView, boolean visible) {
		this.activity = activity;
		this.gridView = gridView;
		this.visible = visible;
		this.resultList = resultList;
		this.serverUrl = AppPaths.aniHeartListUrl();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	/**getting All products from url. */

	protected String fetchHeartThemes(String... args) {	
		// All Products - HashMap List
		items = new ArrayList<HashMap<String, String>>();

		// Building Parameters
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		JSONObject json = parser.
				makeHttpRequest(serverUrl, 
						"GET", 
						params);

		// Returning "" leaves items empty, so showHeartThemes shows "No New Item!" rather than an
		// error.
		if (json == null) {
			return "";
		}
		// Check your log cat for JSON reponse
		Log.d("All Products: ", json.toString());

		// Checking for SUCCESS TAG
		try {
			int success = json.getInt("success");
			if (success == 1) {
				jsonItems = json.
						getJSONArray("table_theme_heart_creative");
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
					// Directories are created for each entry before the check. An entry is kept
					// only if aniThemeFilePath(link + "/d1.png") is absent; for example, link "h3"
					// tests aniThemeFilePath("h3/d1.png").
					AppPaths.createDirectories();
					// Check file existed?
					if (!IoUtilities.fileExists(AppPaths.aniThemeFilePath(link + "/d1.png"))) {	

						// creating new HashMap
						HashMap<String, String> map = new HashMap<String, String>();
						// adding each child node to HashMap key =>
						// value
						map.put("id", id);
						map.put("icon", icon);
						map.put("link", link);
						items.add(map);		
					}

				}
			} 
			else {
				return "Load Error";
			}
		} catch (JSONException e) {
			// The exception is only logged, and the method falls through to return null. Entries
			// parsed before the error are therefore still shown, with no error toast.
			e.printStackTrace();
		}
		return null;
	}

	/**After completing background task Dismiss the progress dialog**/
	
	protected void showHeartThemes(String result) {
		try {
			// dismiss the dialog after getting all products
			ProgressHelper.dismiss();
			// After a "Load Error", items is empty, so both this toast and "No New Item!" appear.
			if ("Load Error".equals(result)) Toast.makeText(this.activity, result, Toast.LENGTH_SHORT).show();
			if (items.size() == 0) {
				Toast.makeText(this.activity, "No New Item!", Toast.LENGTH_SHORT).show();
			}
			if (this.visible) {
				if (items.size() != 0) {	
					this.gridView.setVisibility(View.VISIBLE);
					for (int i = 0; i < this.items.size(); i ++) {
						String name = this.items.get(i).get("link");
						String thumbName = this.items.get(i).get("icon");
						// This feed has no size or padding fields, so every ThemeItem gets zeros.
						float size_w = 0.0f;
						float size_h = 0.0f;
						float pad_x = 0.0f;
						float pad_y = 0.0f;
						ThemeItem item = new ThemeItem( name, thumbName, size_w, size_h, pad_x, pad_y);
						this.resultList.add(item);
					}
					 // Called once after the loop; the static adapter must already exist in
					 // ThemeAniActivity, or the catch shows "Load Error".
					 ThemeAniActivity.adapter.notifyDataSetChanged();
				}		
			}
		} catch (Exception e) {
			Toast.makeText(this.activity, "Load Error", Toast.LENGTH_SHORT).show();
		}
	}
}
