/*
 * Fetches a theme list from a caller-supplied URL, reading the array
 * "table_theme_music_editor_pip_2". It keeps only entries whose "style" equals the style given at
 * construction and whose border theme file is not stored locally. Kept entries become ThemeItem
 * objects with parsed size and padding values, appended to the caller's list while ThemeActivity's
 * static adapter is notified. serverUrl is an instance field here, so each task keeps its own URL.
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

public class LoadStyleItemsTask extends AsyncTask<String, String, String> {

	JsonFetcher parser = new JsonFetcher();
	JSONArray jsonItems = null;
	Activity activity;
	/**
	 * The style filter; only entries whose "style" value matches it exactly are listed.
	 */
	String style;
	ArrayList<ThemeItem> resultList;
	// url to get all tallList of theme from remote
	private String serverUrl;

	public ArrayList<HashMap<String, String>> items;

	@Override
	protected String doInBackground(String... params) {
		return fetchStyleItems(params);
	}

	@Override
	protected void onPostExecute(String result) {
		showStyleItems(result);
	}

	public LoadStyleItemsTask(Activity activity, String style, String listUrl, ArrayList<ThemeItem> resultList) {
		this.activity = activity;
		this.style = style;
		this.resultList = resultList;
		// Kept per instance, so tasks built with different URLs do not affect each other.
		this.serverUrl = listUrl;
	}

	protected String fetchStyleItems(String... args) {
		try {
			// All Products - HashMap list
			items = new ArrayList<HashMap<String, String>>();
			// Building Parameters

			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			JSONObject json = parser.
					makeHttpRequest(this.serverUrl, "GET", params);

			if (json == null) {
				// Returning "" gives an empty list, which ends in the "Update Soon!" toast.
				return "";
			}
			// Check your log cat for JSON reponse
			Log.d("All Products: ", json.toString());
			// Checking for SUCCESS TAG

			int success = json.getInt("success");
			if (success == 1) {
				jsonItems = json.
						getJSONArray("table_theme_music_editor_pip_2");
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
					String size_w = c.
						getString("size_w");
					String size_h = c.
						getString("size_h");
					String pad_x = c.
							getString("pad_x");
					String pad_y = c.
							getString("pad_y");
					// This local style shadows the field, so the filter below compares it against
					// this.style. equals is case-sensitive: a task built with "love" skips an
					// entry styled "Love".
					String style = c.
							getString("style");

					// Runs for each entry, before the existence check on
					// borderThemeFilePath(link).
					AppPaths.createDirectories();
					// Check file existed?
					if (!IoUtilities.fileExists(AppPaths.borderThemeFilePath(link)) && style.equals(this.style)) {	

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
						map.put("style", "" + style);
						items.add(map);
					}
				}
			} 
			else {
				return "Load Error";
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception returns "Load Error", but entries already added to items stay there
			// and are still shown after the error toast.
			return "Load Error";
		}
		return null;
	}	

	protected void showStyleItems(String result) {
		if ("Load Error".equals(result)) Toast.makeText(this.activity, result, Toast.LENGTH_SHORT).show();
		if (items.size() == 0) {
			// Shown whenever nothing is listed, including right after a "Load Error" toast.
			Toast.makeText(this.activity, "Update Soon!. Please comeback A few days!", Toast.LENGTH_SHORT).show();
		}
		if (items.size() != 0) {
			for (int i = 0; i < this.items.size(); i++) {
				String name = this.items.get(i).get("link");
				String thumbName = this.items.get(i).get("icon");
				// The strings stored during the fetch are parsed here; for example, "120" becomes
				// 120.0f.
				float size_w = Float.parseFloat(this.items.get(i).get("size_w"));
				float size_h = Float.parseFloat(this.items.get(i).get("size_h"));
				float pad_x = Float.parseFloat(this.items.get(i).get("pad_x"));
				float pad_y = Float.parseFloat(this.items.get(i).get("pad_y"));
				ThemeItem item = new ThemeItem( name, thumbName, size_w, size_h, pad_x, pad_y);
				this.resultList.add(item);
				// Notified once per appended item, inside the loop.
				ThemeActivity.adapter.notifyDataSetChanged();
			}
		}
	}
}
