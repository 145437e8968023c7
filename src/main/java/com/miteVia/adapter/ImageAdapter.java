/*
 * Supplies square grid cells for a list of images, each loading its image path through Glide with
 * a placeholder until the load ends. getView inflates a cell only when no recycled view is offered
 * and keeps the child views in a holder stored as the view's tag. release drops the list and
 * context, after which the adapter must not be queried.
 */
package com.miteVia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.miteVia.MenuActivity;
import com.miteVia.R;
import com.miteVia.gallery.model.ImageItem;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class ImageAdapter extends BaseAdapter {
    ArrayList<ImageItem> images;
    protected LayoutInflater inflater;
    Context context;
    int columnWidth;
    @Override
    public Object getItem(int position)
    {
        return getImage(position);
    }

    public ImageAdapter(Context context, ArrayList<ImageItem> images, int columnWidth)
    {
        this.columnWidth = columnWidth;
        this.images=images;
        inflater=LayoutInflater.from(context);
        this.context=context;
    }
    /**
     * No range check: a position outside the list throws from ArrayList.get.
     */
    public ImageItem getImage(int position)
    {
        return images.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public int getCount() {
        return images.size();
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.grid_view_item_image_select, null);

            holder = new ImageViewHolder();
            holder.imageView = (ImageView) convertView.findViewById(R.id.image_view_image_select);
            holder.frameLayout=(FrameLayout) convertView.findViewById(R.id.layoutItem);
            convertView.setTag(holder);

        } else {
            holder = (ImageViewHolder) convertView.getTag();
        }


        // Each cell is a third of MenuActivity.screenWidth on both sides, e.g. 1080 gives 360 px,
        // so that static must be set before the grid is drawn.
        holder.frameLayout.getLayoutParams().width=MenuActivity.screenWidth/3;
        holder.frameLayout.getLayoutParams().height=MenuActivity.screenWidth/3;

        Glide.with(context).load(images.get(position).path).placeholder(R.drawable.image_placeholder).centerCrop().into(holder.imageView);

        return convertView;
    }
    public void setColumnWidth(int columnWidth){
        this.columnWidth = columnWidth;
    }

    public void release(){
        images = null;

        context = null;
    }

    private static class ImageViewHolder {
        public ImageView imageView;
        public FrameLayout frameLayout;
    }
}
