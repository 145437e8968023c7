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
 * Background task: the server's stickers of one group not yet stored in sticker/<folder> are added to the editor's list.
 * Reply: {"success":1,"table_sub_sticker":[{"icon","style"},...]} (icon: file in STICKER_LIBRARY, style: the group's folder).
 */
public class StickerItemLoadTask extends AsyncTask<String, String, String> {

	JsonFetcher parser = new JsonFetcher();
	ArrayList<LibraryItem> items = new ArrayList<LibraryItem>();
	EditNewPhotoActivity activity;
	LinearLayout iconList;
	String folderName;

	public StickerItemLoadTask(EditNewPhotoActivity activity, LinearLayout iconList, String folderName) {
		this.activity = activity;
		this.iconList = iconList;
		this.folderName = folderName;
	}

	@Override
	protected String doInBackground(String... args) {
		JSONObject json = parser.makeHttpRequest(AppPaths.subStickerListUrl(), "GET", new ArrayList<NameValuePair>());
		// With no reply nothing is added, but onPostExecute still hides the loading view.
		if (json == null) {
			return null;
		}
		try {
			if (json.getInt("success") == 1) {
				JSONArray rows = json.getJSONArray("table_sub_sticker");
				for (int i = 0; i < rows.length(); i++) {
					JSONObject c = rows.getJSONObject(i);
					String fileName = c.getString("icon");
					// stickers stored locally are listed by the editor itself
					if (folderName.equals(c.getString("style"))
							&& !IoUtilities.fileExists(AppPaths.stickerFilePath(folderName) + "/" + fileName)) {
						items.add(new LibraryItem(fileName, folderName));
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		// Runs on the UI thread; stickers are added in reply order.
		activity.themeLoading.setVisibility(View.INVISIBLE);
		for (int i = 0; i < items.size(); i++) {
			activity.addLibraryItem(iconList, items.get(i));
		}
	}
}
