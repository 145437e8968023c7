/*
 * Downloads one file into a named sticker folder on a background thread and reports percentage
 * progress to the caller's progress dialog. The constructor creates the target folder.
 * doInBackground streams the URL into it, checks the cancelled flag before each write, and sets
 * succeeded and completed for onPostExecute. onPostExecute dismisses the dialog. On failure it
 * deletes the partial file and shows "Can't download"; on success without cancellation it hides
 * the given view and reports completion.
 */
package com.miteVia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.miteVia.collagephoto.CollageUtils;
import com.miteVia.views.IoUtilities;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class FileDownloadTask extends AsyncTask<Void, String, Void> {
    ProgressDialog progressDialog;
    String url;
    String fileName;
    View view;

    /**
     * True until an exception in doInBackground, and reset in onPreExecute.
     */
    boolean succeeded = true;
    Activity activity;
    String folder;
    boolean cancelled;
    /**
     * Set after the copy finishes or fails without cancellation; it stays false after a cancelled
     * download.
     */
    boolean completed;

    public boolean isCompleted() {
        return completed;
    }

    public void cancelDownload() {
        // Takes effect before the next write in doInBackground: the partial file is deleted and
        // the success branch of onPostExecute is skipped.
        cancelled = true;
    }
    // FileDownloadTask constructor
    public FileDownloadTask(Activity activity, View view, ProgressDialog progressDialog, String url, String folder, String fileName) {
        this.progressDialog = progressDialog;
        this.url = url;
        this.activity = activity;
        this.fileName = fileName;
        this.folder = folder;
        this.view = view;
        AppPaths.createDirectories();
        // The folder is created before execution so the output file under it can be opened.
        IoUtilities.createDirectory(AppPaths.stickerFilePath(folder));
    }
    // 1. pre-execute
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog.show();
        succeeded = true;
    }

    // 2. handle async task
    @Override
    protected Void doInBackground(Void... arg0) {
        InputStream input = null;
        OutputStream output = null;
        try {
            // create url and connect
            URL fileUrl = new URL(url);
            URLConnection connection = fileUrl.openConnection();
            connection.connect();

            // length of file
            int lengthOfFile = connection.getContentLength();
            input = new BufferedInputStream(fileUrl.openStream(), 8192);
            // The same path is deleted by onPostExecute when the download fails.
            String path = AppPaths.stickerFilePath(folder) + "/" + fileName;
            // writing file to your device
            output = new FileOutputStream(path);
            byte data[] = new byte[1024];
            int count;
            long total = 0;

            // writing file to your device
            while ((count = input.read(data)) != -1) {
                if (cancelled) {
                    break;
                }
                total += count;
                // After 1024 of 2048 bytes the dialog gets "50"; nothing is published when the
                // server sends no length.
                if (lengthOfFile > 0)
                    publishProgress("" + (int) ((total * 100) / lengthOfFile));
                output.write(data, 0, count);
            }

            // close streams
            output.flush();
            output.close();
            input.close();

            if (!cancelled) {
                completed = true;
            }

            if (cancelled)
                IoUtilities.deleteRecursively(new File(path));
        } catch (Exception e) {
            Log.e("Error: ", "" + e.getMessage());
            this.succeeded = false;
            // completed is set after an error too, so it marks the end of the attempt, not a good
            // file.
            if (!cancelled)
                completed = true;
        } finally {
            CollageUtils.closeQuietly(output);
            CollageUtils.closeQuietly(input);
        }

        return null;
    }

    // 3. update progress dialog
    @Override
    protected void onProgressUpdate(String... progress) {
        progressDialog.setProgress(Integer.parseInt(progress[0]));
    }

    // 4. handle callback result
    @Override
    protected void onPostExecute(Void unused) {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (IllegalArgumentException ex) {

        } catch (Exception e) {
        } finally {
            progressDialog = null;
        }
        // A cancelled run with no error takes neither branch, so the view stays visible and no
        // toast appears.
        if (!succeeded) {
            Toast.makeText(activity, "Can't download", Toast.LENGTH_SHORT).show();
            IoUtilities.deleteRecursively(new File(AppPaths.stickerFilePath(folder) + "/" + fileName));
        }
        else if (!cancelled) {
            view.setVisibility(View.INVISIBLE);
            view.invalidate();
            Toast.makeText(activity, "Download complete", Toast.LENGTH_SHORT).show();
        }
    }
}
