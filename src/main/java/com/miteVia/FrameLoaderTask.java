/*
 * Fetches the server's list of frame styles in the background, downloads each new style's icon
 * into the style icon folder and writes a small marker file beside it. Then, on the UI thread, it
 * appends the new styles to the caller's list and refreshes the list screen's adapter. A style
 * whose marker already exists is skipped, so reruns only add styles not seen before.
 */
package com.miteVia;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.miteVia.adapters.ItemInfo;
import com.miteVia.collagephoto.CollageUtils;
import com.miteVia.views.IoUtilities;
import com.miteVia.ladyload.JsonFetcher;

import java.io.FileOutputStream;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Background Async Task to load the frame styles of the server and cache their icons in style_icon
 * */
public class FrameLoaderTask extends AsyncTask<String, String, String> {
	JsonFetcher parser = new JsonFetcher();
	Activity activity;
	ArrayList<ItemInfo> resultList;
	ArrayList<ItemInfo> items = new ArrayList<ItemInfo>();

	public FrameLoaderTask(Activity activity, ArrayList<ItemInfo> resultList) {
		this.activity = activity;
		this.resultList = resultList;
	}

	@Override
	protected String doInBackground(String... args) {
		JSONObject json = parser.makeHttpRequest(AppPaths.styleFrameListUrl(), "GET", new ArrayList<NameValuePair>());
		try {
			if (json == null || json.getInt("success") != 1) {
				return null;
			}
			JSONArray jsonItems = json.getJSONArray("table_style_frame_editor");
			IoUtilities.createDirectory(AppPaths.styleIconDir());
			for (int i = 0; i < jsonItems.length(); i++) {
				JSONObject c = jsonItems.getJSONObject(i);
				String id = c.getString("id");
				String iconFile = id + "_icon.jpg";
				String tsFile = AppPaths.styleIconDir() + "/" + id + "_icon._ts";
				// styles cached before are listed by ListStyleFrameActivity already
				if (IoUtilities.fileExists(tsFile)) {
					continue;
				}
				String listUrl = AppConstants.serverUrl + "/public_html/android_ads/" + c.getString("link");
				// The icon is saved before the marker is written, so a failed download leaves no
				// marker and that style is tried again on the next run.
				CollageUtils.copyAndClose(new URL(AppPaths.styleFrameFileUrl(c.getString("icon"))).openStream(),
						new FileOutputStream(AppPaths.styleIconDir() + "/" + iconFile));
				// The marker text is id::listUrl::iconFile.
				IoUtilities.writeFile(activity, tsFile, id + "::" + listUrl + "::" + iconFile);
				items.add(new ItemInfo(id, listUrl, iconFile));
			}
		} catch (Exception e) {
			// Any failure ends the loop; styles already collected are still appended in
			// onPostExecute.
			Log.e("FrameLoaderTask", "" + e.getMessage());
			return "Load Error";
		}
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		if ("Load Error".equals(result)) Toast.makeText(activity, result, Toast.LENGTH_SHORT).show();
		// Appending and refreshing happen on the UI thread, after the background work has
		// finished.
		resultList.addAll(items);
		ListStyleFrameActivity.frameAdapter.notifyDataSetChanged();
	}
}
