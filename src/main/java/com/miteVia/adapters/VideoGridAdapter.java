/*
 * Shows each video file of the given list as a square thumbnail loaded by Glide and
 * centre-cropped. Its side is half of MyVideoActivity's static screen width.
 */
package com.miteVia.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.miteVia.MyVideoActivity;

import java.io.File;
import java.util.ArrayList;

/*
 * Thumbnails of the saved videos in MyVideoActivity's grid (a tap is handled by the grid).
 */
public class VideoGridAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<File> videos;

    public VideoGridAdapter(Context context, ArrayList<File> videos, boolean visible) {
        this.context = context;
        this.videos = videos;
    }

    @Override
    public int getCount() {
        return videos.size();
    }

    @Override
    public Object getItem(int position) {
        // Gives the File itself, so a grid tap handler can read back the video at a position.
        return videos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new ImageView is made on every call and convertView is not reused.
        ImageView thumb = new ImageView(context);
        // Integer division: a 1081 px wide screen gives 540 px cells, so two fill a row.
        int size = MyVideoActivity.screenWidth / 2;
        thumb.setLayoutParams(new AbsListView.LayoutParams(size, size));
        thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Glide.with(context).load(videos.get(position)).centerCrop().into(thumb);
        return thumb;
    }
}
