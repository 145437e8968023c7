/*
 * Shows each PhotoRecord as one list row holding an icon and the record's name. getView builds a
 * new FrameLayout for every call and does not reuse convertView. The row height is a fifth of
 * MenuActivity.screenWidth. The icon fills the left part of the row and is loaded by Glide from
 * the URL that AppPaths builds from iconName. The name is vertically centred just right of the
 * icon.
 */
package com.miteVia.adapters;

import android.content.Context;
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
import com.miteVia.MenuActivity;
import com.miteVia.collagephoto.CollageUtils;
import com.bumptech.glide.Glide;
import com.miteVia.views.PhotoRecord;

import java.util.ArrayList;

/* Rows of the sticker groups on the server: the group icon and its name. */
public class StickerAdapter extends BaseAdapter {
    private Context context;
    /**
     * This is the caller's list itself, not a copy, so the count and rows follow whatever the
     * caller later puts in it.
     */
    private ArrayList<PhotoRecord> items;

    public StickerAdapter(Context context, ArrayList<PhotoRecord> items) {
        this.context = context;
        this.items = items;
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
        // The id is the position itself, so ids shift when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // For example, a screenWidth of 1080 gives rows 216 px high.
        int rowHeight = MenuActivity.screenWidth / 5;
        FrameLayout row = new FrameLayout(context);
        row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, rowHeight));
        // The icon is a square of 8/10 of the row, inset by 1/10 from the left. With 216 px rows,
        // integer division gives a 21 px inset and a 172 px icon, which ends at 193 px.
        ImageView icon = CollageUtils.createLeftCenterImageView(context, rowHeight / 10, 0, rowHeight * 8 / 10, rowHeight * 8 / 10);
        row.addView(icon);
        // Glide fills the icon asynchronously, so the row can show before its image arrives.
        Glide.with(context).load(AppPaths.groupStickerFileUrl(items.get(position).iconName)).into(icon);
        TextView name = new TextView(context);
        FrameLayout.LayoutParams nameParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        nameParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
        // A left margin of one full row height starts the text past the icon's right edge, which
        // is at 9/10 of the row.
        nameParams.leftMargin = rowHeight;
        name.setLayoutParams(nameParams);
        name.setTextColor(Color.BLACK);
        name.setText(items.get(position).name);
        row.addView(name);
        return row;
    }
}
