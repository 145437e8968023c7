/*
 * Fetches the server's music list in the background and collects the links whose file is not yet
 * under music/, then adds them to a song list and refreshes ListMusicActivity's adapter.
 * doInBackground fills the static items list off the UI thread. onPostExecute then copies it on
 * the UI thread, so the copy always follows the fetch.
 */
package com.miteVia;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ListView;

import com.miteVia.views.IoUtilities;
import com.miteVia.ladyload.JsonFetcher;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Background Async Task to load the server's songs not yet in music/ into ListMusicActivity's list
 * */
public class MusicLoaderTask extends AsyncTask<String, String, String> {

	JsonFetcher parser = new JsonFetcher();
	ArrayList<String> resultList;
	boolean visible;
	public static ArrayList<HashMap<String, String>> items;

	public MusicLoaderTask(Activity activity, ListView listView, ArrayList<String> resultList, boolean visible) {
		// A null list falls back to ListMusicActivity's static musicFileNames.
		this.resultList = resultList != null ? resultList : ListMusicActivity.musicFileNames;
		this.visible = visible;
	}

	@Override
	protected String doInBackground(String... args) {
		// items is static and reset on each run, so a second task started before the first posts
		// its result replaces the list the first will read.
		items = new ArrayList<HashMap<String, String>>();
		JSONObject json = parser.makeHttpRequest(AppPaths.musicListUrl(), "GET", new ArrayList<NameValuePair>());
		// No response ends the task with items empty, so onPostExecute adds nothing.
		if (json == null) {
			return "";
		}
		Log.d("All Music: ", json.toString());
		try {
			// Only a success value of 1 is read; a JSONException partway through the array keeps
			// the links gathered before it.
			if (json.getInt("success") == 1) {
				JSONArray jsonItems = json.getJSONArray("table_music");
				for (int i = 0; i < jsonItems.length(); i++) {
					String link = jsonItems.getJSONObject(i).getString("link");
					// Check file existed?
					if (!IoUtilities.fileExists(AppPaths.musicFilePath(link))) {
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("link", link);
						items.add(map);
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
		// When visible is false or no new link was found, nothing is added and the adapter is not
		// notified.
		if (visible && items.size() != 0) {
			for (int i = 0; i < items.size(); i++) {
				resultList.add(items.get(i).get("link"));
			}
			ListMusicActivity.musicAdapter.notifyDataSetChanged();
		}
	}
}
