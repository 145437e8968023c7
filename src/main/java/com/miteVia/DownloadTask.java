/*
 * Downloads one sticker archive for a list entry on a background thread, then unpacks it and
 * removes that entry from the list. doInBackground streams the URL into the sticker directory and
 * publishes percentages, which onProgressUpdate pushes into the caller's progress dialog. The
 * success and downloaded flags carry the outcome to onPostExecute. On success that method unzips
 * into the entry's folder, writes the group name to data.txt, deletes the archive, dismisses the
 * dialog and refreshes the adapter. On failure it shows a toast and deletes the partial archive.
 */
package com.miteVia;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.miteVia.adapters.StickerAdapter;
import com.miteVia.collagephoto.CollageUtils;
import com.miteVia.views.IoUtilities;
import com.miteVia.views.PhotoRecord;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class DownloadTask extends AsyncTask<Void, String, Void> {
    ProgressDialog progressDialog;
    String url;
    String fileName;
    ArrayList<PhotoRecord> items;
    /**
     * Cleared by any exception in the download or unpack step, and reset to true in onPreExecute.
     */
    boolean success = true;
    int position;
    ThemeLibrarySticker activity;
    StickerAdapter adapter;
    String fileKey;
    /**
     * Checked before each write; when true the loop stops and the partial file is deleted.
     */
    boolean cancelled;
    /**
     * Set when the loop ends without cancellation and also after a download exception, so
     * onPostExecute checks success as well before unpacking.
     */
    boolean downloaded;
    // DownloadTask constructor
    public DownloadTask(ThemeLibrarySticker activity, StickerAdapter adapter, ArrayList<PhotoRecord> items, int position, ProgressDialog progressDialog, String url, String fileName, String fileKey) {
        this.url = url;
        this.activity = activity;
        this.fileName = fileName;
        this.position = position;
        this.fileKey = fileKey;
        this.progressDialog = progressDialog;
        this.adapter = adapter;
        this.items = items;
        // The app directories are created up front so the FileOutputStream in the sticker
        // directory can be opened.
        AppPaths.createDirectories();
        this.cancelled = false;
        downloaded = false;
    }


    // 1. pre-execute
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Runs on the UI thread before doInBackground, so the caller's dialog is visible before
        // the first progress update.
        progressDialog.show();
        success = true;
    }

    // 2. handle async task
    @Override
    protected Void doInBackground(Void... arg0) {
        InputStream input = null;
        OutputStream output = null;
        try {
            // create url and connect
            url = url.replace(" ", "%20");
            URL fileUrl = new URL(url);
            URLConnection connection = fileUrl.openConnection();
            connection.connect();

            // length of file
            int lengthOfFile = connection.getContentLength();
            // The bytes are read from a second openStream call, while the length came from the
            // first connection.
            input = new BufferedInputStream(fileUrl.openStream(), 8192);
            String zipFile = AppPaths.stickerDir() + "/" + fileName;
            output = new FileOutputStream(zipFile);
            byte data[] = new byte[1024];
            int count;
            long total = 0;

            // writing file to your device
            while ((count = input.read(data)) != -1) {
                if (cancelled) {
                    break;
                }
                total += count;
                // Progress is published only when the server reports a length: after 250000 of
                // 1000000 bytes the dialog gets "25". total is a long, so total * 100 does not
                // overflow for large files.
                if (lengthOfFile > 0)
                    publishProgress("" + (int) ((total * 100) / lengthOfFile));
                output.write(data, 0, count);
            }
            if (!cancelled)
                downloaded = true;
            // close streams
            output.flush();
            output.close();
            input.close();
            if (cancelled)
                IoUtilities.deleteRecursively(new File(zipFile));

        } catch (Exception e) {
            Log.e("Error: ", "" + e.getMessage());
            success = false;
            if (!cancelled)
                downloaded = true;
        } finally {
            // These repeat the close for the exception path, where the streams may still be open.
            CollageUtils.closeQuietly(output);
            CollageUtils.closeQuietly(input);
        }

        return null;
    }

    // 3. update progress dialog
    @Override
    protected void onProgressUpdate(String... progress) {
        // Runs on the UI thread with the percentage string sent by publishProgress.
        progressDialog.setProgress(Integer.parseInt(progress[0]));
    }

    // 4. handle callback result
    @Override
    protected void onPostExecute(Void unused) {
        try {
            if (success) {
                if (downloaded) {
                    String zipFile = AppPaths.stickerDir() + "/" + fileName;
                    // The archive is unpacked into the entry's folderName under the sticker
                    // directory. Any exception here sets success to false, so the failure branch
                    // below also deletes the archive and shows the toast.
                    String stickerDir = AppPaths.stickerDir() + "/" + items.get(position).folderName;
                    IoUtilities.createDirectory(stickerDir);
                    IoUtilities.unzip(zipFile, stickerDir);
                    String groupName = items.get(position).name;
                    IoUtilities.writeFile(activity, AppPaths.stickerFilePath(items.get(position).folderName) + "/data.txt", groupName);
                    IoUtilities.deleteRecursively(new File(zipFile));
                }
            }
        } catch (Exception ex) {
            Log.e("xx", "" + ex.getMessage());
            success = false;
        }
        try {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
        } catch (IllegalArgumentException ex) {

        } catch (Exception e) {
        } finally {
            // Cleared after dismissal; the rest of this method does not use it.
            progressDialog = null;
        }

        if (success) {
            if (downloaded) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        // position is the index captured at construction, and the bounds check
                        // covers a list that has shrunk since then.
                        if (position < items.size())
                            items.remove(position);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }
        if (!success) {
            Toast.makeText(activity, "Can't download", Toast.LENGTH_SHORT).show();
            String zipFile = AppPaths.stickerDir() + "/" + fileName;
            IoUtilities.deleteRecursively(new File(zipFile));
        }
    }
}
