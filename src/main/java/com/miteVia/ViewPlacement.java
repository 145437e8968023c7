package com.miteVia;

import android.widget.FrameLayout;

public class ViewPlacement {
	public FrameLayout.LayoutParams params;
	public int x, y, width, height;
	public ViewPlacement(FrameLayout.LayoutParams params, int x, int y, int width, int height) {
		this.y = y;
		this.x = x;
		this.params = params;
		this.width = width;
		this.height = height;
	}
}
