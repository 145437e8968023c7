/*
 * Asks the server for its sticker groups in the background and keeps those whose icon_style.png is
 * not yet in their local sticker folder. On the UI thread it hides the editor's sticker spinner
 * and, only when visible was true, adds an icon for each kept group to the given list.
 */
package com.miteVia;

import android.os.AsyncTask;
import android.view.View;
import android.widget.LinearLayout;

import com.miteVia.ladyload.JsonFetcher;
import com.miteVia.views.IoUtilities;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Background task: the server's sticker groups not yet stored under sticker/ are added to the editor's group list.
 * Reply: {"success":1,"table_main_sticker":[{"icon","style","name"},...]} (icon: file in STICKER_LIBRARY).
 */
public class StickerStyleLoadTask extends AsyncTask<String, String, String> {

	JsonFetcher parser = new JsonFetcher();
	ArrayList<StyleItem> items = new ArrayList<StyleItem>();
	EditNewPhotoActivity activity;
	LinearLayout iconList;
	boolean visible;

	public StickerStyleLoadTask(EditNewPhotoActivity activity, LinearLayout iconList, boolean visible) {
		this.activity = activity;
		this.iconList = iconList;
		this.visible = visible;
	}

	@Override
	protected String doInBackground(String... args) {
		JSONObject json = parser.makeHttpRequest(AppPaths.mainStickerListUrl(), "GET", new ArrayList<NameValuePair>());
		if (json == null) {
			return null;
		}
		try {
			if (json.getInt("success") == 1) {
				JSONArray rows = json.getJSONArray("table_main_sticker");
				for (int i = 0; i < rows.length(); i++) {
					JSONObject c = rows.getJSONObject(i);
					String style = c.getString("style");
					// groups stored locally are listed by the editor itself
					if (!IoUtilities.fileExists(AppPaths.stickerFilePath(style) + "/icon_style.png")) {
						items.add(new StyleItem(c.getString("icon"), style, c.getString("name")));
					}
				}
			}
		} catch (JSONException e) {
			// A malformed row stops the loop; groups collected before it are still shown.
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		// The spinner is hidden even when the request or parsing failed.
		activity.stickerLoading.setVisibility(View.INVISIBLE);
		if (visible) {
			for (int i = 0; i < items.size(); i++) {
				activity.addStyleIcon(iconList, items.get(i));
			}
		}
	}
}
