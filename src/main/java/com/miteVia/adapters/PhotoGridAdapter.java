/*
 * Fills the saved-works grid. Each cell inflates item_frame1, sizes its frame to the given item
 * size and adds an image view 85% of that size, into which Glide loads the file at the item's id,
 * centre-cropped. A tap sends paths containing ".mp4" to com.miteVia.SaveActivity under
 * KEY_LINK_VIDEO, and every other path to collagephoto.SaveActivity under linksave.
 */
package com.miteVia.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.miteVia.R;
import com.miteVia.SaveActivity;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

/** The saved works grid (MyPhotoActivity): a tap opens an image in the photo viewer, a video in the video viewer. */
public class PhotoGridAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<ThemeItem> items;

    /**
     * Static and replaced by each new adapter, so it always comes from the latest adapter's
     * context.
     */
    private static LayoutInflater inflater = null;
    int itemWidth;
    int itemHeight;

    public PhotoGridAdapter(Context context, ArrayList<ThemeItem> items, int itemWidth, int itemHeight) {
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
        // getItem gives the position back, not the ThemeItem.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh view is inflated on every call and convertView is not reused, so scrolling
        // rebuilds each cell and reloads its image.
        final View vi = inflater.inflate(R.layout.item_frame1, null);
        FrameLayout layout = vi.findViewById(R.id.layout_item);
        // The white colour is at once replaced by the background drawable set below.
        layout.setBackgroundColor(Color.WHITE);
        layout.getLayoutParams().width = itemWidth;
        layout.getLayoutParams().height = itemHeight;
        layout.setBackgroundResource(R.drawable.item_background_photo);

        final ImageView imageView = new ImageView(context);
        // For example, a 300x400 cell gets a centred 255x340 image.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int)(itemWidth * 0.85), (int)(itemHeight * 0.85));
        params.gravity = Gravity.CENTER;
        imageView.setLayoutParams(params);
        layout.addView(imageView);

        // Here a ThemeItem's id holds the file path of the saved work.
        final String path = items.get(position).id;
        Glide.with(context).load(new File(path)).centerCrop().into(imageView);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                // This is a substring test, so ".mp4" anywhere in the path, not only as the
                // extension, opens the video viewer.
                if (path.contains(".mp4")) {
                    intent = new Intent(context, SaveActivity.class);
                    intent.putExtra("KEY_LINK_VIDEO", path);
                } else {
                    intent = new Intent(context, com.miteVia.collagephoto.SaveActivity.class);
                    intent.putExtra("linksave", path);
                }
                context.startActivity(intent);
            }
        });

        return vi;
    }
}
