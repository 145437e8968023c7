/*
 * Fetches the birthday park theme list and keeps entries whose border theme file is not stored
 * locally. fetchThemes fills items on the worker thread. showThemes, on the UI thread, dismisses
 * the shared progress indicator and shows status toasts. When visible is true, it reveals the
 * grid, appends a ThemeItem with parsed size and padding values for each entry to the caller's
 * list, and notifies ThemeActivity's static adapter once.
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
public class LoadThemeGridTask extends AsyncTask<String, String, String> {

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
		return fetchThemes(params);
	}

	@Override
	protected void onPostExecute(String result) {
		showThemes(result);
	}

	public LoadThemeGridTask(Activity activity, ArrayList<ThemeItem> resultList, GridView gridView, boolean visible) {
		this.activity = activity;
		this.gridView = gridView;
		this.visible = visible;
		this.resultList = resultList;
		this.serverUrl = AppPaths.birthdayParkListUrl();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	/**getting All products from url. */

	protected String fetchThemes(String... args) {	
		// All Products - HashMap List
		items = new ArrayList<HashMap<String, String>>();

		// Building Parameters
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		JSONObject json = parser.
				makeHttpRequest(serverUrl, 
						"GET", 
						params);

		if (json == null) {
			// Returning "" leaves items empty, so showThemes shows only "No New Item!".
			return "";
		}
		// Check your log cat for JSON reponse
		Log.d("All Products: ", json.toString());

		// Checking for SUCCESS TAG
		try {
			int success = json.getInt("success");
			// Any other success value skips the loop and reaches return null, so the result is an
			// empty list and the "No New Item!" toast rather than an error.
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
					String size_w = c.
						getString("size_w");
					String size_h = c.
						getString("size_h");
					String pad_x = c.
							getString("pad_x");
					String pad_y = c.
							getString("pad_y");						
					
					// Runs for each entry before the check on borderThemeFilePath(link); only
					// entries whose file is absent are kept.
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
		} catch (JSONException e) {
			e.printStackTrace();
			// Entries parsed before the failing one stay in items and are still shown, after the
			// "Load Error" toast.
			return "Load Error";
		}
		return null;
	}

	/**After completing background task Dismiss the progress dialog**/
	
	protected void showThemes(String result) {
		// The progress indicator is dismissed first, so it closes even when a later step throws
		// into the catch.
		try {
			// dismiss the dialog after getting all products
			ProgressHelper.dismiss();
			if ("Load Error".equals(result)) Toast.makeText(this.activity, result, Toast.LENGTH_SHORT).show();
			if (items.size() == 0) {
				Toast.makeText(this.activity, "No New Item!", Toast.LENGTH_SHORT).show();
			}
			// When visible is false, the toasts still appear but nothing is added to the grid.
			if (this.visible) {
				if (items.size() != 0) {	
					this.gridView.setVisibility(View.VISIBLE);
					for (int i = 0; i < this.items.size(); i ++) {
						String name = this.items.get(i).get("link");
						String thumbName = this.items.get(i).get("icon");
						// A value that does not parse jumps to the catch; items appended before it
						// stay in resultList, but the adapter is not notified.
						float size_w = Float.parseFloat(this.items.get(i).get("size_w"));
						float size_h = Float.parseFloat(this.items.get(i).get("size_h"));
						float pad_x = Float.parseFloat(this.items.get(i).get("pad_x"));
						float pad_y = Float.parseFloat(this.items.get(i).get("pad_y"));
						ThemeItem item = new ThemeItem( name, thumbName, size_w, size_h, pad_x, pad_y);
						this.resultList.add(item);
					}
					 // Called once after all items are appended, rather than per item.
					 ThemeActivity.adapter.notifyDataSetChanged();
				}		
			}
		} catch (Exception e) {
			Toast.makeText(this.activity, "Load Error", Toast.LENGTH_SHORT).show();
		}
	}
}
