package com.miteVia;

public class FileEntry {
	public int id;
	public String url;
	public int size;
	public FileEntry(String url, int size, int id) {
		this.id = id;
		this.url = url;
		this.size = size;
	}
}
