/*
 * Fetches a theme list from a caller-supplied URL, reading the array
 * "table_theme_birthday_park_editor". It keeps entries whose border theme file is not stored
 * locally. On the UI thread, each kept entry becomes a ThemeItem with parsed size and padding
 * values, appended to the caller's list. There is no visibility flag or progress dismissal here,
 * and ThemeActivity's static adapter is notified after every single append.
 */
package com.miteVia;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.miteVia.adapters.ThemeItem;
import com.miteVia.views.IoUtilities;
import com.miteVia.ladyload.JsonFetcher;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class LoadProductsTask extends AsyncTask<String, String, String> {
	JsonFetcher parser = new JsonFetcher();
	JSONArray jsonItems = null;	
	Activity activity;
	ArrayList<ThemeItem> resultList;
	/**
	 * Static, so every instance reads whichever URL the most recently constructed task assigned,
	 * since the fetch happens later on the worker thread.
	 */
	private static String serverUrl;
	public ArrayList<HashMap<String, String>> items;
	String filter;

	@Override
	protected String doInBackground(String... params) {
		return fetchProducts(params);
	}

	@Override
	protected void onPostExecute(String result) {
		showProducts(result);
	}

	public LoadProductsTask(Activity activity, String listUrl, ArrayList<ThemeItem> resultList) {
		this.activity = activity;
		this.filter = this.filter;
		this.resultList = resultList;
		this.serverUrl = listUrl;	
	}

	protected String fetchProducts(String... args) {
		// The single catch covers parsing and network errors alike; it logs and falls through to
		// return null, so entries parsed so far are shown with no error toast.
		try {
			// All Products - HashMap list
			items = new ArrayList<HashMap<String, String>>();
			// Building Parameters

			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			JSONObject json = parser.
					makeHttpRequest(this.serverUrl, "GET", params);

			// Returning "" gives an empty list, which ends in the "No New Item!" toast.
			if (json == null) {
				return "";
			}
			// Check your log cat for JSON reponse
			Log.d("All Products: ", json.toString());
			// Checking for SUCCESS TAG

			int success = json.getInt("success");
			if (success == 1) {
				jsonItems = json.
						getJSONArray("table_theme_birthday_park_editor");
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
					// Size and padding values are kept as strings and turned into floats only in
					// showProducts; for example, "0.25" becomes 0.25f.
					String size_w = c.
						getString("size_w");
					String size_h = c.
						getString("size_h");
					String pad_x = c.
							getString("pad_x");
					String pad_y = c.
							getString("pad_y");					

					// Runs for each entry before the existence check on borderThemeFilePath(link).
					AppPaths.createDirectories();
					// Check file existed?
					if (!IoUtilities.fileExists(AppPaths.borderThemeFilePath(link))) {	

						// creating new HashMap
						HashMap<String, String> map = new HashMap<String, String>();
						// adding each child node to HashMap key =>
						// value
						map.put("id", id);
						map.put("icon", icon);
						map.put("link", link);
						map.put("size_w", "" + size_w);
						map.put("size_h", "" + size_h);
						map.put("pad_x", "" + pad_x);
						map.put("pad_y", "" + pad_y);
						items.add(map);
					}
				}
			} 
			else {
				return "Load Error";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}	

	protected void showProducts(String result) {
		if ("Load Error".equals(result)) Toast.makeText(this.activity, result, Toast.LENGTH_SHORT).show();
		// A "Load Error" result leaves items empty, so this toast follows the error toast.
		if (items.size() == 0) {
			Toast.makeText(this.activity, "No New Item!", Toast.LENGTH_SHORT).show();
		}
		if (items.size() != 0) {
			for (int i = 0; i < this.items.size(); i++) {
				String name = this.items.get(i).get("link");
				String thumbName = this.items.get(i).get("icon");
				float size_w = Float.parseFloat(this.items.get(i).get("size_w"));
				float size_h = Float.parseFloat(this.items.get(i).get("size_h"));
				float pad_x = Float.parseFloat(this.items.get(i).get("pad_x"));
				float pad_y = Float.parseFloat(this.items.get(i).get("pad_y"));
				ThemeItem item = new ThemeItem( name, thumbName, size_w, size_h, pad_x, pad_y);
				this.resultList.add(item);
				// Notified inside the loop, once per appended item, not once at the end.
				ThemeActivity.adapter.notifyDataSetChanged();
			}
		}
	}
}
