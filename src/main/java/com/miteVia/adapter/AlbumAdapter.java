/*
 * Supplies grid cells for a list of albums, each showing the album's cover loaded through Glide
 * and its name beside it, with sizes taken from columnWidth. getView inflates the cell layout only
 * when no recycled view is offered and stores the child views in a holder set as the view's tag,
 * so recycled cells are only rebound. release drops the album list and context, so the adapter
 * must not be asked for counts or views after it.
 */
package com.miteVia.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.miteVia.R;
import com.miteVia.gallery.model.AlbumItem;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class AlbumAdapter extends BaseAdapter {

    protected ArrayList<AlbumItem> albums;
    protected LayoutInflater inflater;
    Context context;
    int columnWidth;

    @Override
    public Object getItem(int position) {
        return getAlbum(position);
    }

    public AlbumAdapter(Context context, ArrayList<AlbumItem> albums, int columnWidth)
    {
        this.columnWidth=columnWidth;
        this.albums=albums;
        this.context=context;
        inflater=LayoutInflater.from(context);
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position, so ids follow list order rather than album identity.
        return position;
    }
    @Override
    public int getCount() {
        return albums.size();
    }

    public AlbumItem getAlbum(int position)
    {
        return albums.get(position);
    }

    private static class AlbumViewHolder {
        public ImageView imageView;
        public TextView nameView;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AlbumViewHolder holder;
        try {
            if (convertView == null) {
                // Inflating with a null parent means layout params from the XML root are not
                // applied; the code sizes child views itself below.
                convertView = inflater.inflate(R.layout.grid_view_item_album_select, null);

                holder = new AlbumViewHolder();

                holder.imageView = (ImageView) convertView.findViewById(R.id.image_view_album_image);
                holder.nameView = (TextView) convertView.findViewById(R.id.text_view_album_name);

                convertView.setTag(holder);

                // 相册名布局
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                lp.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
                // The name is left-aligned and vertically centred but pushed right by one column
                // width, so it starts just past the square cover. This margin is set only when a
                // cell is created, so a later setColumnWidth does not move names in recycled
                // cells.
                lp.leftMargin = columnWidth;
                holder.nameView.setLayoutParams(lp);


            } else {
                holder = (AlbumViewHolder) convertView.getTag();
            }

            // 设置图片宽高
            holder.imageView.getLayoutParams().width = (int) (columnWidth * 0.98);
            holder.imageView.getLayoutParams().height = (int) (columnWidth * 0.98);

            // Positions outside the list leave the cell with whatever it last showed instead of
            // throwing.
            if(position<albums.size()) {
                holder.nameView.setText(albums.get(position).name);
                Glide.with(context).load(albums.get(position).coverPath).centerCrop().into(holder.imageView);
            }
        }
        catch (Exception ex)
        {
        }

        return convertView;
    }

    /**
     * Takes effect on the next getView for cover size only.
     */
    public void setColumnWidth(int columnWidth){
        this.columnWidth = columnWidth;
    }

    public void release(){
        albums = null;

        context = null;
    }
}
