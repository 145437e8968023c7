/*
 * Downloads a border theme item into the file that AppPaths.borderThemeFilePath gives for
 * fileName, with progress on a CircleProgressView inside a caller-supplied Dialog, and updates the
 * theme list when it finishes. Spaces in the URL are escaped before it is opened, and the copy
 * loop stops early on the shared cancelled flag. On success the entry at position is removed from
 * the shared items list, the static ThemeActivity.adapter is refreshed and the static
 * DownloadDialog label reads "OK Completed". On failure the file is deleted and a toast is shown.
 * cancelDownload also cancels the AsyncTask, and then none of the post-execute handling runs.
 */
package com.miteVia.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.miteVia.AppPaths;
import com.miteVia.collagephoto.CollageUtils;
import com.miteVia.DownloadDialog;
import com.miteVia.ThemeActivity;
import com.miteVia.views.IoUtilities;
import com.miteVia.progress.CircleProgressView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class ThemeDownloadTask extends AsyncTask<Void, String, Void> {
    Dialog dialog;
    String url;
    Context context;
    String fileName;
    boolean succeeded = true;

    boolean cancelled;
    boolean completed;
    CircleProgressView progressView;

    View view;
    int position;
    /**
     * The same list the grid adapter shows; this task removes the downloaded entry from it.
     */
    private ArrayList<ThemeItem> items;

    public ThemeDownloadTask(Context context, ArrayList<ThemeItem> items, int position, View view, Dialog dialog, CircleProgressView progressView, String url, String fileName) {
        this.dialog = dialog;
        this.url = url;
        this.context = context;
        this.fileName = fileName;
        this.progressView = progressView;
        this.view = view;
        AppPaths.createDirectories();
        this.cancelled = false;
        this.completed = false;
        this.position = position;
        this.items = items;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void cancelDownload() {
        cancelled = true;
        // cancel(true) interrupts the worker and makes AsyncTask call onCancelled rather than
        // onPostExecute.
        cancel(true);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        dialog.show();
        succeeded = true;
    }

    @Override
    protected Void doInBackground(Void... arg0) {
        InputStream input = null;
        OutputStream output = null;
        try {
            // Only spaces are escaped, as %20, before the URL is parsed.
            url = url.replace(" ", "%20");
            URL fileUrl = new URL(url);
            URLConnection connection = fileUrl.openConnection();
            connection.connect();
            // -1 when unknown, and then no progress is published.
            int lengthOfFile = connection.getContentLength();

            input = new BufferedInputStream(fileUrl.openStream(), 8192);

            String filePath = AppPaths.borderThemeFilePath(fileName);
            output = new FileOutputStream(filePath);
            byte data[] = new byte[1024];

            long total = 0;
            int count;
            while ((count = input.read(data)) != -1 && !cancelled) {
                total += count;
                if (lengthOfFile > 0)
                    publishProgress("" + (int) ((total * 100) / lengthOfFile));
                output.write(data, 0, count);
            }
            // Set before close, so an exception while closing gives completed true but succeeded
            // false.
            if (!cancelled)
                completed = true;
            output.flush();
            output.close();
            input.close();
            // A cancelled copy removes its partial file.
            if (cancelled)
                IoUtilities.deleteRecursively(new File(filePath));
        } catch (Exception e) {
            Log.e("Error: ", "" + e.getMessage());
            succeeded = false;
            if (!cancelled)
                completed = true;
        } finally {
            CollageUtils.closeQuietly(output);
            CollageUtils.closeQuietly(input);
        }
        return null;
    }

    protected void onProgressUpdate(String... progress) {
        // Converts the published string back to an int percentage.
        progressView.setProgress(Integer.parseInt(progress[0]));
    }

    @Override
    protected void onPostExecute(Void result) {
        try{
            if (succeeded){
                boolean isDone = completed;
            }
        }catch (Exception ex){
            Log.e("xx", "" + ex.getMessage());
        }
        // Both flags must be true; the dialog is not dismissed here, and only its shared label
        // text changes.
        if (succeeded && completed) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override public void run() {
                    // Removes nothing if the list has shrunk to position or below, but the adapter
                    // is still notified.
                    if (position < items.size())
                        items.remove(position);
                    ThemeActivity.adapter.notifyDataSetChanged();
                }
            });

            if (DownloadDialog.cancelText != null)
                DownloadDialog.cancelText.setText("OK Completed");
        }
        // On failure the partly written file is removed.
        if (!succeeded) {
            Toast.makeText(context, "Can't download", Toast.LENGTH_SHORT).show();
            String dir = AppPaths.borderThemeFilePath(fileName);
            IoUtilities.deleteRecursively(new File(dir));
        }
    }
}
