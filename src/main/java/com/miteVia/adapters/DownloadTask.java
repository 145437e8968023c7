/*
 * Downloads one URL into the effect video file path that AppPaths.effectVideoFilePath gives for
 * fileName, showing percent progress on a caller-supplied ProgressDialog. The worker copies the
 * stream in 1 KB chunks and stops early when cancelDownload raises the shared cancelled flag,
 * deleting the partial file. After the run the dialog is dismissed first. On failure the target
 * file is removed; on success without cancellation the caller's view is hidden and a completion
 * toast is shown.
 */
package com.miteVia.adapters;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.miteVia.AppPaths;
import com.miteVia.collagephoto.CollageUtils;
import com.miteVia.views.IoUtilities;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadTask extends AsyncTask<Void, String, Void> {
    ProgressDialog progressDialog;
    String url;
    Context context;
    String fileName;
    /**
     * Cleared only by the catch block in doInBackground; onPreExecute sets it true again before
     * every run.
     */
    boolean succeeded = true;
    boolean cancelled;
    /**
     * Set when the copy finishes uncancelled, and also when it fails uncancelled, so it means the
     * worker has stopped, not that the file is good.
     */
    boolean completed;

    View view;

    public DownloadTask(Context context, View view, ProgressDialog progressDialog, String url, String fileName) {
        this.progressDialog = progressDialog;
        this.url = url;
        this.context = context;
        this.fileName = fileName;
        this.view = view;
        // Makes the directories exist before the worker opens the output file inside them.
        AppPaths.createDirectories();
    }

    public boolean isCompleted() {
        return completed;
    }

    public void cancelDownload() {
        // Sets the flag only; the copy loop sees it on its next iteration, and the task still
        // reaches onPostExecute.
        cancelled = true;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog.show();
        succeeded = true;
    }

    @Override
    protected Void doInBackground(Void... arg0) {
        InputStream input = null;
        OutputStream output = null;
        try {
            URL fileUrl = new URL(url);
            URLConnection connection = fileUrl.openConnection();
            connection.connect();
            // Is -1 when the length is unknown; the lengthOfFile > 0 guard then skips progress
            // reports and avoids dividing by zero.
            int lengthOfFile = connection.getContentLength();
            input = new BufferedInputStream(fileUrl.openStream(), 8192);
            String filePath = AppPaths.effectVideoFilePath(fileName);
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
            output.flush();
            output.close();
            input.close();
            if (!cancelled)
                completed = true;
            // After a cancel the partly written file is deleted, so only complete downloads stay
            // on disk.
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
        progressDialog.setProgress(Integer.parseInt(progress[0]));
    }

    @Override
    protected void onPostExecute(Void result) {
        // Dismissal errors are swallowed so that the result handling below still runs.
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (IllegalArgumentException ex) {

        } catch (Exception e) {

        } finally {
            progressDialog = null;
        }
        // A failure deletes whatever the worker wrote. A cancelled run that did not fail skips
        // both branches, and the view stays visible.
        if (!succeeded) {
            Toast.makeText(context, "Can't download", Toast.LENGTH_SHORT).show();
            String dir = AppPaths.effectVideoFilePath(fileName);
            IoUtilities.deleteRecursively(new File(dir));
        } else if (!cancelled) {
            // The view is hidden only after a successful, uncancelled download.
            view.setVisibility(View.INVISIBLE);
            Toast.makeText(context, "Download complete", Toast.LENGTH_SHORT).show();
        }
    }
}
