/*
 * Shows a list of Tag items as checkable text rows, giving checked rows a tinted background and
 * the others a white one. The adapter keeps the caller's list object itself, so check-state
 * changes made to that list appear on the next redraw.
 */
package com.miteVia;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.miteVia.views.Tag;

import java.util.ArrayList;

public class DurationAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;
	ViewHolder holder;
	private final ArrayList<Tag> items;
	AssetManager assets;
	
	public DurationAdapter(Context context, ArrayList<Tag> items) {
		this.context = context;
		this.items = items;
		assets = this.context.getAssets();
		inflater = LayoutInflater.from(this.context);
	}
	public int getCount() {
		return items.size();
	}
	public Object getItem(int position) {
		return items.get(position);
	}
	/**
	 * Every position reports id 0.
	 */
	public long getItemId(int position) {
		return 0;
	}
	/**
	 * Inflates a row only when no recycled view is offered, and caches its CheckedTextView in the
	 * view's tag for reuse. Both background branches are needed because a recycled row keeps the
	 * colour of the item it showed before.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		holder = null;
		if (convertView == null) {
			final View view = new View(context);
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_item_duration, parent, false);
			holder = new ViewHolder();
			holder.textView = (CheckedTextView) convertView.findViewById(R.id.text1);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.textView.setText(items.get(position).getName());  
		holder.textView.setChecked(items.get(position).isChecked());
		if (items.get(position).isChecked()) {
			holder.textView.setBackgroundColor(Color.parseColor("#acefe0"));
		} else {
			holder.textView.setBackgroundColor(Color.parseColor("#ffffff"));
		}
		return convertView;
	}
	
	protected class ViewHolder {
		public CheckedTextView textView;
	}
}
