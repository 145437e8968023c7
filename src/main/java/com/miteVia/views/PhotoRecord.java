package com.miteVia.views;

public class PhotoRecord {
    public String title;
    public String filePath;
    public String url;
    public String thumbnail;
    public PhotoRecord(String url, String title, String filePath, String thumbnail) {
        this.title = title;
        this.filePath = filePath;
        this.url = url;
        this.thumbnail = thumbnail;
    }
}
