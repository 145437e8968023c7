/*
 * Binds each item of the list handed to the BaseDynamicGridAdapter superclass as a square grid
 * cell, using the item's toString as an image path. Each cell shows the image through Glide with
 * both caches bypassed, a 1-based number and an edit icon. All sizes are fractions of
 * MenuActivity.screenWidth, so that static must hold the screen width before the grid is drawn.
 */
package com.miteVia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.miteVia.MenuActivity;
import com.miteVia.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

import org.quabetra.BaseDynamicGridAdapter;

public class ChangeAdapter extends BaseDynamicGridAdapter{

    Context context;
    public ChangeAdapter(Context context, List<?> items, int columnCount) {
        super(context, items, columnCount);
        this.context=context;
    }

    private class ChangeViewHolder{
        private FrameLayout itemLayout;
        private ImageView editIcon;
        private ImageView icon;
        private TextView numberText;
        private ChangeViewHolder(View view){
            // The edit icon is an ImageView looked up by the id text_name.
            editIcon = (ImageView)view.findViewById(R.id.text_name);
            itemLayout = (FrameLayout) view.findViewById(R.id.layout_item);
            icon=(ImageView) view.findViewById(R.id.icon);
            numberText=(TextView) view.findViewById(R.id.text_num);
        }

        void bind(String path,int index) {
            // The cell is a third of the screen width square and the icon a twelfth, e.g. 1080
            // gives a 360 px cell and a 90 px icon.
            itemLayout.getLayoutParams().width=MenuActivity.screenWidth/3;
            itemLayout.getLayoutParams().height=MenuActivity.screenWidth/3;
            editIcon.getLayoutParams().width=MenuActivity.screenWidth/12;
            editIcon.getLayoutParams().height=MenuActivity.screenWidth/12;
            editIcon.setBackgroundResource(R.drawable.icon_edit_change);
            // The addition runs before the string concatenation, so index 0 shows "1" rather than
            // "01".
            numberText.setText(index+1+"");
            // With disk and memory caching off, the file is read again from its path on each bind,
            // so new content saved under the same path appears; the placeholder shows until
            // loading ends.
            Glide.with(context).load(path).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).placeholder(R.drawable.image_placeholder).centerCrop().into(icon);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChangeViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext())
                    .inflate(R.layout.item_grid_change, null);
            viewHolder = new ChangeViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ChangeViewHolder) convertView.getTag();
        }

        // The cell's number comes from its current position, so after items are reordered the
        // numbers follow the new order.
        viewHolder.bind(getItem(position).toString(),position);

        return convertView;
    }

    /**
     * Empties the list returned by getItems and drops the context, so binding after this is not
     * expected.
     */
    public void release(){
        getItems().clear();

        context = null;
    }
}
