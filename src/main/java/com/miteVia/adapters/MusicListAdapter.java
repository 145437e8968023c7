/*
 * Builds each row of the music list in code: a white name and, when the file at
 * AppPaths.musicFilePath(name) does not exist, a download icon on the right. Tapping the icon
 * starts an AdapterDownloadTask for AppPaths.soundUrl(name) with a horizontal progress dialog.
 * Dismissing that dialog cancels the task unless it has completed. Row and icon sizes come from
 * ListMusicActivity's static screen size, so that must be set before the list is drawn.
 */
package com.miteVia.adapters;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.miteVia.AppPaths;
import com.miteVia.ListMusicActivity;
import com.miteVia.R;
import com.miteVia.collagephoto.CollageUtils;
import com.miteVia.views.IoUtilities;

import java.util.ArrayList;

/*
 * Rows of music names: a song of the server not yet in music/ shows a download icon.
 */
public class MusicListAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<String> names;

    /**
     * The list is held by reference, not copied, so names a caller adds to it appear after
     * notifyDataSetChanged.
     */
    public MusicListAdapter(Context context, ArrayList<String> names, boolean visible) {
        this.context = context;
        this.names = names;
    }

    @Override
    public int getCount() {
        return names.size();
    }

    @Override
    public Object getItem(int position) {
        return names.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored and a new row is built on every call, so the file check runs each
        // time a row is shown and a finished download loses its icon on the next redraw.
        final String name = names.get(position);
        // Row height is 8% of the screen height: a 1920 px screen gives (int)153.6 = 153, and the
        // icon size arguments are then (int)(153 * 0.7) = 107.
        int height = (int) (ListMusicActivity.screenHeight * 0.08);
        FrameLayout row = new FrameLayout(context);
        row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        TextView nameText = new TextView(context);
        FrameLayout.LayoutParams textParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        // The name sits 5% of the screen width in from the left edge, vertically centred.
        textParams.leftMargin = (int) (ListMusicActivity.screenWidth * 0.05);
        nameText.setLayoutParams(textParams);
        nameText.setTextColor(Color.WHITE);
        nameText.setText(name);
        row.addView(nameText);
        if (!IoUtilities.fileExists(AppPaths.musicFilePath(name))) {
            ImageView download = CollageUtils.createRightCenterImageView(context, (int) (ListMusicActivity.screenWidth * 0.05), 0, (int) (height * 0.7), (int) (height * 0.7));
            download.setBackgroundResource(R.drawable.icon_download_online);
            row.addView(download);
            download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProgressDialog progressDialog = new ProgressDialog(context);
                    progressDialog.setMessage("Downloading file. Please wait...");
                    progressDialog.setMax(100);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    progressDialog.setCancelable(true);
                    // Each tap builds a new dialog and task, so two taps start two downloads of
                    // the same name.
                    final AdapterDownloadTask downloadTask = new AdapterDownloadTask(context, MusicListAdapter.this, progressDialog, AppPaths.soundUrl(name), name);
                    downloadTask.execute();
                    progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // A dismiss, including a back press since the dialog is cancelable,
                            // stops an unfinished download; after completion it does nothing.
                            if (!downloadTask.isCompleted()) downloadTask.cancelDownload();
                        }
                    });
                }
            });
        }
        return row;
    }
}
