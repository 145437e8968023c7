/*
 * Lists the styles in the items list, one fixed-size row each, showing the style's label under its
 * cached icon, and starts ThemeActivity when a row is tapped. The list is held by reference, so
 * items the caller appends show up after notifyDataSetChanged.
 */
package com.miteVia.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.miteVia.AppPaths;
import com.miteVia.ThemeActivity;
import com.miteVia.collagephoto.CollageUtils;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

/* One row per frame style (its cached icon); a row opens that style's frames. */
public class FrameListAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<ItemInfo> items;
    int itemWidth;
    int itemHeight;

    public FrameListAdapter(Context context, ArrayList<ItemInfo> items, int itemWidth, int itemHeight) {
        this.context = context;
        this.items = items;
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id; rows have no other stable id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Final so that the click listener can read it.
        final ItemInfo item = items.get(position);
        // convertView is not reused: every call builds a new row with its own views and listener.
        FrameLayout row = new FrameLayout(context);
        row.setLayoutParams(new AbsListView.LayoutParams(itemWidth, itemHeight));
        TextView label = CollageUtils.createCenteredTextView(context, 0, 0, FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        label.setTextColor(Color.BLACK);
        label.setText(item.label);
        row.addView(label);
        ImageView icon = CollageUtils.createTopLeftImageView(context, 0, 0, itemWidth, itemHeight);
        icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Added after the label, the icon draws over it in the FrameLayout.
        row.addView(icon);
        // Loads the icon file from the style icon folder, where FrameLoaderTask saves the icons.
        Glide.with(context).load(new File(AppPaths.styleIconDir() + "/" + item.iconFile)).into(icon);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ThemeActivity.class);
                // the birthday-park list is ThemeActivity's own; other lists are filtered by the style
                if (!item.listUrl.equals(AppPaths.birthdayParkListUrl())) {
                    intent.putExtra("style", item.label);
                    intent.putExtra("listUrl", item.listUrl);
                }
                context.startActivity(intent);
            }
        });
        return row;
    }
}
