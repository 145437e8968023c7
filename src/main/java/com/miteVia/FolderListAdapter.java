/*
 * Backs a list of files and folders with rows inflated from layout_item_scan. Each row shows the
 * file name and, for directories only, a folder icon sized to a tenth of
 * ScanMusicActivity.screenWidth. Rows are recycled through a ViewHolder kept in the view's tag.
 * The adapter keeps a reference to the caller's list, so notifyDataSetChanged is needed after that
 * list changes.
 */
package com.miteVia;

import android.content.Context;
import android.content.res.AssetManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

public class FolderListAdapter extends BaseAdapter {
    private final ArrayList<File> files;
    private LayoutInflater inflater;
    private Context context;
    AssetManager assets;
    boolean folderMode;
    public FolderListAdapter(Context context,  ArrayList<File> files, boolean folderMode) {
        super();
        this.context = context;
        this.folderMode = folderMode;
        this.files = files;
        assets = this.context.getAssets();
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public Object getItem(int position) {
        return files.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }
    ViewHolder viewHolder = null;
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
         viewHolder = null;

        // A row is inflated only when no recycled view is passed; otherwise the holder is read
        // from its tag, so every row must carry a ViewHolder tag.
        if (view == null) {
            view = new View(this.context);
            view = LayoutInflater.from(this.context).inflate(R.layout.layout_item_scan, viewGroup, false);
            viewHolder = new ViewHolder();
            viewHolder.name = (TextView) view.findViewById(R.id.name_folder);
            viewHolder.icon = (ImageView) view.findViewById(R.id.icon_folder);
            viewHolder.name.setText(files.get(i).getName());
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
            viewHolder.name.setText(files.get(i).getName());
        }
        // The icon is resized on every bind: with a screen width of 1080 it becomes 108 by 108.
        viewHolder.icon.getLayoutParams().width = ScanMusicActivity.screenWidth / 10;
        viewHolder.icon.getLayoutParams().height = ScanMusicActivity.screenWidth / 10;
        if (files.get(i).isDirectory()){
            viewHolder.icon.setBackgroundResource(R.drawable.icon_folder);
        }else{
            // Resource 0 clears the background, so a recycled row that showed a directory does not
            // keep its folder icon.
            viewHolder.icon.setBackgroundResource(0);
        }
        return view;
    }

    protected class ViewHolder {
        public TextView name;
        public ImageView icon;
    }
}
