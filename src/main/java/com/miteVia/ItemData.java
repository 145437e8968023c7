/*
 * Mutable holder for one item's title, video, paths, effect, border frame and animated theme;
 * clear() sets all seven fields back to null.
 */
package com.miteVia;

import com.miteVia.views.EffectVideo;

public class ItemData {
	public FileEntry borderFrame;
	public String title;
	public String currentVideo;
	public String path;
	public String musicPath;
	public EffectVideo effect = null;
	public LabeledValue animatedTheme;
	public void clear() {
		title = null;
		currentVideo = null;
		path = null;
		musicPath = null;
		effect = null;
		borderFrame = null;
		animatedTheme = null;
	}
}
