/*
 * Builds a single-cell layout: one polygon covering the whole w by h area, returned inside a list
 * of polygons.
 */
package com.miteVia.collagephoto;

import android.graphics.Point;

import java.util.ArrayList;
import java.util.List;

public class RectangleLayout {
	private static int currentIndex = MainMagazineActivity.maxDecodeSize;
	
	/**
	 * A count of 1 or more gives the four corners clockwise from (0,0); a lower count gives a list
	 * holding one empty polygon.
	 */
	public static List<List<Point>> createRectangle(int count, int w, int h){
		List<Point> points = new ArrayList<Point>();
		currentIndex = MainMagazineActivity.maxDecodeSize;
		if(count >= 1){
			points.add(new Point(0, 0));
			points.add(new Point(w, 0));
			points.add(new Point(w, h));
			points.add(new Point(0, h));
		}
		List<List<Point>> result =  new ArrayList<List<Point>>();
		result.add(points);
		return result;
	}
}
