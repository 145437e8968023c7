package com.miteVia;

import com.miteVia.views.Download;

public class ItemData {
	public FileEntry download;
	public String title;
	public String artist;
	public String path;
	public String fileName;
	public Download callback = null;
	public LabeledValue info;
	public void clear() {
		title = null;
		artist = null;
		path = null;
		fileName = null;
		callback = null;
		download = null;
		info = null;
	}
}
