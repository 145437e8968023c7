/*
 * A grid adapter that builds a fixed-size tile for each ThemeItem. Each tile shows a centred
 * thumbnail loaded by Glide, with a wave spinner until the bitmap arrives. Tapping the thumbnail
 * opens a circular-progress dialog and starts a ThemeAniDownloadTask for that item. When the
 * dialog is dismissed, an unfinished task is cancelled and its files are deleted; a finished one
 * triggers a grid refresh. Tile and image sizes all derive from itemWidth and itemHeight set at
 * construction.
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
import com.miteVia.progress.CircleProgressView;
import com.miteVia.views.IoUtilities;
import com.bumptech.glide.Glide;
import com.github.ybq.android.spinkit.SpinKitView;

import java.io.File;
import java.util.ArrayList;

public class PhotoAdapter extends BaseAdapter {
    private ArrayList<ThemeItem> items;
    /**
     * Static, so every PhotoAdapter shares one inflater, and each constructor call replaces it.
     */
    private static LayoutInflater inflater = null;
    private Context context;
    int itemWidth;
    int itemHeight;

    public PhotoAdapter(Context context, ArrayList<ThemeItem> items, int itemWidth, int itemHeight) {
        this.context = context;
        this.items = items;
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position, not the ThemeItem; callers needing the item must index items
        // themselves.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // convertView is never reused, so every call inflates a new tile, adds new child views and
        // issues a new Glide request.
        final View frame = inflater.inflate(R.layout.item_frame1, null);
        FrameLayout layout = ((FrameLayout) frame
                .findViewById(R.id.layout_item));
        layout.setBackgroundColor(Color.WHITE);

        layout.getLayoutParams().width = itemWidth;
        layout.getLayoutParams().height = itemHeight;

        layout.setBackgroundResource(R.drawable.item_background_photo);

        final ImageView imageView = new ImageView(context);

        // The image is square and sized from width alone, e.g. itemWidth 200 gives 170x170;
        // itemHeight plays no part.
        FrameLayout.LayoutParams imageParam = new FrameLayout.LayoutParams((int) (itemWidth * 0.85), (int) (itemWidth * 0.85));
        imageParam.gravity = Gravity.CENTER;
        imageView.setLayoutParams(imageParam);

        layout.addView(imageView);

        String url = AppPaths.heartCreativeUrl(items.get(position).id, items.get(position).imageName);


        // Loading spinner shown until the image arrives
        final SpinKitView progressBar = new SpinKitView(context);
        // The spinner is 27% of the item width, e.g. 200 gives 54x54, centred over the image.
        FrameLayout.LayoutParams progressParam = new FrameLayout.LayoutParams((int) (itemWidth * 0.27), (int) (itemWidth * 0.27));
        progressParam.gravity = Gravity.CENTER;
        progressBar.setLayoutParams(progressParam);

        com.github.ybq.android.spinkit.style.Wave progressDrawable = new  com.github.ybq.android.spinkit.style.Wave();
        progressBar.setIndeterminateDrawable(progressDrawable);
        layout.addView(progressBar);

        // load image
        Glide.with(context).load(url).asBitmap().into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>(100, 100) {
            @Override
            public void onResourceReady(Bitmap bm, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> anim) {
                imageView.setImageBitmap(bm);
                progressBar.setVisibility(View.INVISIBLE);
            }
        });

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                CircleProgressView progressView = new CircleProgressView(context);
                // The dialog is 90% of the screen width wide and two-thirds of that tall, e.g.
                // screenWidth 1000 gives 900x600.
                final Dialog dialog = DownloadDialog.showDownloadDialog(context, progressView,
                        (int) (MenuActivity.screenWidth * 0.9), (int) (MenuActivity.screenWidth * 0.9 * 3 / 4.5));

                dialog.show();
                // The bar starts at zero; the task is handed progressView and dialog to drive from
                // there.
                progressView.setProgress(0);

                final String indexUrl = AppPaths.heartCreativeIndexUrl(items.get(position).id);
                final ThemeAniDownloadTask task = new ThemeAniDownloadTask(context, items, position, imageView, dialog, progressView, indexUrl, items.get(position).id);
                task.execute();
                // The task is running by the time this listener is attached, so dismissal is what
                // decides between cancel and refresh.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        // An unfinished download is cancelled and both its index path and its
                        // "<id>.ip" output are removed recursively.
                        if (!task.isCompleted()) {
                            // cancel download task;
                            task.cancelDownload();
                            Toast.makeText(context, "Download is canceled", Toast.LENGTH_SHORT).show();
                            // indexUrl, the value passed to the task, is reused here as a local
                            // file path to delete.
                            File indexDir = new File(indexUrl);
                            IoUtilities.deleteRecursively(indexDir);
                            File outDir = new File(AppPaths.aniThemeFilePath(items.get(position).id + ".ip"));
                            IoUtilities.deleteRecursively(outDir);
                        }
                        else
                            PhotoAdapter.this.notifyDataSetChanged();
                    }
                });
            }
        });
        return frame;
    }
}
