/*
 * Pairs a folder path with a frame count, both set by the constructor.
 */
package com.miteVia;

public class LabeledValue {
	public String folderPath;
	public int frameCount;
	public LabeledValue(String folderPath, int frameCount) {
		this.folderPath = folderPath;
		this.frameCount = frameCount;
	}
}
