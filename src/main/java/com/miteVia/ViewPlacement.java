/*
 * Bundles FrameLayout params with a width, height and top-left position, all stored as given by
 * the constructor and left public for direct edits.
 */
package com.miteVia;

import android.widget.FrameLayout;

public class ViewPlacement {
	public FrameLayout.LayoutParams params;
	public int width, height, left, top;
	public ViewPlacement(FrameLayout.LayoutParams params, int width, int height, int left, int top) {
		this.height = height;
		this.width = width;
		this.params = params;
		this.left = left;
		this.top = top;
	}
}
