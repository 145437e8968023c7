/*
 * Fills a grid with theme items. Each cell shows a remote thumbnail loaded by Glide behind a
 * spinner. Tapping a cell opens a download dialog and starts a ThemeDownloadTask for that item. On
 * the UI thread it also writes the item's size and offset metadata file and saves the thumbnail as
 * currently drawn. The items list is shared with the task, which removes the downloaded entry and
 * refreshes the static ThemeActivity.adapter. Dismissing the dialog before the task completes
 * cancels it and deletes the item's saved file; dismissing it afterwards refreshes this adapter.
 */
package com.miteVia.adapters;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.miteVia.AppPaths;
import com.miteVia.DownloadDialog;
import com.miteVia.MenuActivity;
import com.miteVia.R;
import com.miteVia.views.IoUtilities;
import com.miteVia.progress.CircleProgressView;
import com.miteVia.collagephoto.CollageUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.github.ybq.android.spinkit.SpinKitView;
import com.github.ybq.android.spinkit.style.Wave;

import java.io.File;
import java.util.ArrayList;

public class ThemeGridAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<ThemeItem> items;

    /**
     * Static, and replaced by every constructor call with an inflater from the newest context.
     */
    private static LayoutInflater inflater = null;
    int itemWidth;
    int itemHeight;

    public ThemeGridAdapter(Context context, ArrayList<ThemeItem> items, int itemWidth, int itemHeight) {
        this.context = context;
        this.items = items;

        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the ThemeItem stored there.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Each call inflates a fresh cell and does not reuse convertView, so the views added below
        // are created once per cell.
        final View vi = inflater.inflate(R.layout.item_frame1, null);
        FrameLayout layout = vi.findViewById(R.id.layout_item);
        layout.setBackgroundColor(Color.WHITE);
        layout.getLayoutParams().width = itemWidth;
        layout.getLayoutParams().height = itemHeight;
        layout.setBackgroundResource(R.drawable.item_background_photo);

        final ImageView imageView = new ImageView(context);

        // The image is a centred square at 85% of the item width; e.g. width 200 gives 170 by 170.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int)(itemWidth * 0.85), (int)(itemWidth * 0.85));
        params.gravity = Gravity.CENTER;
        imageView.setLayoutParams(params);
        layout.addView(imageView);

        final String fileUrl = AppPaths.birthdayParkFileUrl(items.get(position).imageName);
        final SpinKitView loading = new SpinKitView(context);
        // The spinner is 27% of the item width; e.g. width 200 gives 54 by 54.
        FrameLayout.LayoutParams paramsPrg = new FrameLayout.LayoutParams((int)(itemWidth * 0.27), (int)(itemWidth * 0.27));
        paramsPrg.gravity = Gravity.CENTER;
        loading.setLayoutParams(paramsPrg);
        Wave progressD = new Wave();
        loading.setIndeterminateDrawable(progressD);
        layout.addView(loading);
        // Glide decodes to a 200 by 200 target. The spinner is hidden only when the bitmap
        // arrives, so it keeps spinning if loading fails.
        Glide.with(context).load(fileUrl).asBitmap().into(new SimpleTarget<Bitmap>(200, 200) {
            @Override
            public void onResourceReady(Bitmap bmpPic, GlideAnimation<? super Bitmap> transition) {
                imageView.setImageBitmap(bmpPic);
                loading.setVisibility(View.INVISIBLE);
            }
        });

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                CircleProgressView progressView = new CircleProgressView(context);
                // The dialog is 90% of the screen width with a 3:4.5 height ratio; e.g.
                // screenWidth 1080 gives 972 by 648.
                final Dialog dialog = DownloadDialog.showDownloadDialog(context, progressView, (int) (MenuActivity.screenWidth * 0.9), (int) (MenuActivity.screenWidth * 0.9 * 3.0 / 4.5));
                dialog.show();
                progressView.setProgress(0);

                final String url = AppPaths.birthdayParkItemUrl(items.get(position).id);

                // The item id is used both to build the download URL and as the file name the task
                // saves under.
                final ThemeDownloadTask downloadTask = new ThemeDownloadTask(context, items, position, imageView, dialog, progressView, url,  items.get(position).id);

                // The task runs on its own thread while the file writes below happen on the UI
                // thread.
                downloadTask.execute();

                String fileName = items.get(position).imageName;
                // e.g. imageName "cake.png" gives configFileName "cake_tst".
                String configFileName = fileName.replace(".png", "_tst");

                // The metadata has the form width:height:left:top; e.g. "300:400:10:20".
                String metaData = items.get(position).width + ":"
                        + items.get(position).height+ ":"
                        + items.get(position).left+ ":"
                        + items.get(position).top;

                // The old metadata file is deleted first, so the write starts from an empty path.
                IoUtilities.deleteRecursively(new File(AppPaths.borderThemeFilePath(configFileName)));
                IoUtilities.writeFile(context, AppPaths.borderThemeFilePath(configFileName), metaData);


                // Saves the bitmap the ImageView shows at tap time, under the item's imageName in
                // the border theme directory.
                Bitmap bmpCapture = CollageUtils.captureViewBitmap(imageView);
                String dirPath = AppPaths.borderThemeDir();
                IoUtilities.saveBitmap(bmpCapture, dirPath, items.get(position).imageName);

                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // isCompleted is also true after a failed download, so a failure takes the
                        // else branch.
                        if (!downloadTask.isCompleted()) {
                            // Cancelling stops the task before onPostExecute, so the list is not
                            // changed.
                            downloadTask.cancelDownload();
                            Toast.makeText(context, "Download is canceled", Toast.LENGTH_SHORT).show();
                            IoUtilities.deleteRecursively(new File(url));
                            IoUtilities.deleteRecursively(new File(AppPaths.borderThemeFilePath(items.get(position).imageName)));
                        } else {
                            // Refreshes this adapter after the task has finished.
                            notifyDataSetChanged();
                        }
                    }
                });

            }
        });



        return vi;

    }
}
