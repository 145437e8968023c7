/*
 * Holds a file path with integer level and source values, each stored as given.
 */
package com.miteVia;

public class FileEntry {
	public int source;
	public String path;
	public int level;
	public FileEntry(String path, int level, int source) {
		this.source = source;
		this.path = path;
		this.level = level;
	}
}
