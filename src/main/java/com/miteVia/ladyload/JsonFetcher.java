/*
 * Fetches one JSON object over HTTP. Each parameter is URL-encoded as UTF-8 and joined with '&'.
 * For GET the query is appended to the URL; for POST it is written as a form body. The reply is
 * read whole and parsed, and every failure gives null.
 */
package com.miteVia.ladyload;

import android.util.Log;

import com.miteVia.collagephoto.CollageUtils;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/** Makes the HTTP request of a list (GET: params as query; POST: params as form body) and parses the JSON reply. */
public class JsonFetcher {

	/**
	 * Returns null and logs when any step throws: encoding, connecting, an error status, or a
	 * reply that is not a JSON object. A null params list fails in the loop and also ends as null.
	 */
	public JSONObject makeHttpRequest(String url, String method, List<NameValuePair> params) {
		HttpURLConnection conn = null;
		try {
			StringBuilder query = new StringBuilder();
			for (NameValuePair p : params) {
				if (query.length() > 0) {
					query.append('&');
				}
				// For example, the pair ("q", "a b") becomes "q=a+b".
				query.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=').append(URLEncoder.encode(p.getValue(), "UTF-8"));
			}
			// Only the exact string "POST" selects POST; any other method, including null, is sent
			// as GET.
			boolean post = "POST".equals(method);
			if (!post && query.length() > 0) {
				url += "?" + query;
			}
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod(post ? "POST" : "GET");
			if (post) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = conn.getOutputStream();
				out.write(query.toString().getBytes("UTF-8"));
				out.close();
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			CollageUtils.copyAndClose(conn.getInputStream(), body);
			conn.disconnect();
			return new JSONObject(body.toString("UTF-8"));
		} catch (Exception e) {
			// For a GET request the logged url already includes the query.
			Log.e("JSON Parser", "Error loading " + url + " " + e.toString());
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
