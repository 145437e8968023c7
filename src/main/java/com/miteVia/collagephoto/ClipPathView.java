/*
 * Draws a closed polygon filled with one colour over a transparent frame; the polygon is built
 * once in the constructor from the given points. The constructor reads points.get(0), so the list
 * must hold at least one point. Each later point adds a straight edge, and close() joins the last
 * point back to the first.
 */
package com.miteVia.collagephoto;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.view.View;
import android.widget.FrameLayout;

import java.util.List;

public class ClipPathView  extends FrameLayout {
	List<Point> points;
	Paint paint;
	Path path;
	int pathIndex = 0;
	int fillColor;

	public ClipPathView(Context context, List<Point> points, int fillColor) {
		super(context);
		this.setBackgroundColor(Color.TRANSPARENT);
		this.points = points;
		this.fillColor = fillColor;
		paint = new Paint();
		path = new Path();
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		path.moveTo(points.get(0).x, points.get(0).y);
		for(int i = 1; i < points.size(); i++)
			path.lineTo(points.get(i).x, points.get(i).y);
		path.close();
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(paint != null){
			paint.setColor(fillColor);
			canvas.save(Canvas.MATRIX_SAVE_FLAG);
			canvas.drawPath(path, paint);
			canvas.clipPath(path);
			canvas.restore();
		}
	}
}
