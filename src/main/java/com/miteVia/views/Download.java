package com.miteVia.views;

public class Download {
    public String fileName;
    public int totalBytes;
    public int downloadedBytes;
    public String filePath;

    public Download(int total, String fileName, String filePath) {
        this.fileName = fileName;
        this.downloadedBytes = total;
        this.filePath = filePath;
    }

    public Download(int downloads, int totalBytes, String filePath) {
        this.totalBytes = totalBytes;
        this.downloadedBytes = downloads;
        this.filePath = filePath;
    }
}
