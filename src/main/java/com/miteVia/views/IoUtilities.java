/*
 * Static helpers for files, media, bitmaps and FrameLayout-positioned views. The file helpers
 * create missing folders before writing and print or swallow IO errors rather than throw them,
 * except unzip, which throws. getPathFromUri turns a content or document Uri into a file path by
 * asking the matching MediaStore or download provider for its data column. getTimestampString
 * shares one counter across all callers.
 */
package com.miteVia.views;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.miteVia.collagephoto.CollageUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

// File, bitmap and view helpers that CollageUtils does not have.
public class IoUtilities {
    /**
     * The last value handed out by getTimestampString, kept so each later value is larger.
     */
    private static long lastTimestamp;

    public static void createDirectory(String path) {
        new File(path).mkdirs();
    }

    /**
     * Depth-first: children are deleted before their folder, because File.delete fails on a folder
     * that is not empty.
     */
    public static void deleteRecursively(File file) {
        if (file == null || !file.exists()) return;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) deleteRecursively(child);
        }
        file.delete();
    }

    public static boolean fileExists(String path) {
        return path != null && new File(path).exists();
    }

    /**
     * Returns null when path is not a regular file or when reading fails.
     */
    public static String readFile(Context ctx, String path) {
        File file = new File(path);
        if (!file.isFile()) return null;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            CollageUtils.copyAndClose(new FileInputStream(file), out);
            return out.toString("UTF-8");
        } catch (IOException e) {
            return null;
        }
    }

    public static void writeFile(Context ctx, String path, String text) {
        File file = new File(path);
        // Missing parent folders are created first. Write errors are only printed, so the caller
        // cannot tell whether the file was written.
        if (file.getParentFile() != null) file.getParentFile().mkdirs();
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(text.getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void copyFile(String srcPath, String dstDir, String dstName) {
        new File(dstDir).mkdirs();
        try {
            FileInputStream in = new FileInputStream(srcPath);
            try {
                // in is closed in the finally below, whether the copy succeeds or throws.
                CollageUtils.copyAndClose(in, new FileOutputStream(new File(dstDir, dstName)));
            } finally {
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Extracts every entry of the zip into destDir and creates folders as needed. Open and read
     * errors are thrown to the caller.
     */
    public static void unzip(String zipPath, String destDir) throws IOException {
        File dest = new File(destDir);
        // The trailing separator makes the prefix test below exact. Without it, a sibling folder
        // such as "/data/out2" would pass the test for "/data/out".
        String destCanonical = dest.getCanonicalPath() + File.separator;
        ZipInputStream zin = new ZipInputStream(new FileInputStream(zipPath));
        try {
            ZipEntry entry;
            while ((entry = zin.getNextEntry()) != null) {
                File out = new File(dest, entry.getName());
                // Entries whose resolved path falls outside destDir, such as "../x", are skipped
                // rather than written.
                if (!out.getCanonicalPath().startsWith(destCanonical)) continue;
                if (entry.isDirectory()) {
                    out.mkdirs();
                } else {
                    // The parent is created even when the zip has no entry for that folder, or
                    // lists it only later.
                    out.getParentFile().mkdirs();
                    FileOutputStream fos = new FileOutputStream(out);
                    try {
                        // Reads only the current entry from zin. zin is closed once, in the outer
                        // finally.
                        CollageUtils.copyStream(zin, fos);
                    } finally {
                        fos.close();
                    }
                }
            }
        } finally {
            zin.close();
        }
    }

    // unique file-name prefix: digits only (no space, ':' or '/'), one number per call
    public static synchronized String getTimestampString() {
        long now = System.currentTimeMillis();
        // Two calls in the same millisecond still differ: a clock of 1000 after a last value of
        // 1000 gives 1001. A clock that goes backwards keeps counting up from the last value.
        if (now <= lastTimestamp) now = lastTimestamp + 1;
        lastTimestamp = now;
        return String.valueOf(now);
    }

    /**
     * Returns the length in milliseconds as reported by the metadata, or 0 when the file can't be
     * opened, has no duration, or the value does not parse.
     */
    public static long getVideoDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? 0 : Long.parseLong(duration);
        } catch (Exception e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Checks in order: a file Uri gives its path; document Uris are mapped by their provider
     * authority; every other Uri is queried for its data column. Returns null when the provider
     * has no such row.
     */
    public static String getPathFromUri(Context ctx, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) return uri.getPath();
        if (DocumentsContract.isDocumentUri(ctx, uri)) {
            // A document id has the form "type:rest". For example, "primary:DCIM/a.jpg" splits
            // into "primary" and "DCIM/a.jpg".
            String[] split = DocumentsContract.getDocumentId(uri).split(":");
            String authority = uri.getAuthority();
            if ("com.android.externalstorage.documents".equals(authority)) {
                return android.os.Environment.getExternalStorageDirectory() + "/" + (split.length > 1 ? split[1] : "");
            } else if ("com.android.providers.downloads.documents".equals(authority)) {
                // Ids starting with "raw" already hold the file path after the colon.
                if ("raw".equals(split[0])) return split[1];
                // The last part of the id is parsed as the download row number; an id that is not
                // a number throws NumberFormatException out of this method.
                uri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(split[split.length - 1]));
                return queryDataColumn(ctx, uri, null, null);
            } else if ("com.android.providers.media.documents".equals(authority)) {
                // Any type other than audio or video is looked up among images.
                Uri content = "audio".equals(split[0]) ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                        : "video".equals(split[0]) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                return queryDataColumn(ctx, content, "_id=?", new String[]{split[1]});
            }
        }
        return queryDataColumn(ctx, uri, null, null);
    }

    /**
     * Returns the data column of the first row. It returns null when there is no row, no such
     * column, or any exception, and it closes the cursor in every case.
     */
    private static String queryDataColumn(Context ctx, Uri uri, String selection, String[] args) {
        Cursor cursor = null;
        try {
            cursor = ctx.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, selection, args, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
        } catch (Exception ignored) {
        } finally {
            if (cursor != null) cursor.close();
        }
        return null;
    }

    public static Bitmap captureViewTransparent(View view) {
        // A view that has not been laid out has zero size and yields null. Otherwise pixels the
        // view does not paint stay transparent.
        if (view.getWidth() <= 0 || view.getHeight() <= 0) return null;
        Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(b));
        return b;
    }

    // square centre crop
    public static Bitmap prepareBitmap(Bitmap bitmap) {
        try {
            int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
            // For example, a 400x300 bitmap gives a 300x300 crop taken from x 50, y 0. A null
            // bitmap ends in the catch and returns null.
            return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2, (bitmap.getHeight() - size) / 2, size, size);
        } catch (Exception e) {
            return null;
        }
    }

    public static void recycleBitmap(Bitmap bitmap) {
        // Does nothing for null or for a bitmap that is already recycled.
        if (bitmap != null && !bitmap.isRecycled()) bitmap.recycle();
    }

    public static void saveBitmap(Bitmap bitmap, String dir, String fileName) {
        new File(dir).mkdirs();
        // PNG is chosen by the name ending, in any letter case; any other name is saved as JPEG.
        // Both use quality 100.
        boolean png = fileName.toLowerCase().endsWith(".png");
        try {
            FileOutputStream out = new FileOutputStream(new File(dir, fileName));
            bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static FrameLayout.LayoutParams params(int x, int y, int w, int h, int gravity, boolean bottom) {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(w, h);
        layoutParams.leftMargin = x;
        // With bottom set, y is measured up from the bottom edge instead of down from the top.
        if (bottom) layoutParams.bottomMargin = y;
        else layoutParams.topMargin = y;
        layoutParams.gravity = gravity;
        return layoutParams;
    }

    public static FrameLayout createTopCenterFrameLayout(Context ctx, int x, int y, int w, int h) {
        FrameLayout frameLayout = new FrameLayout(ctx);
        frameLayout.setLayoutParams(params(x, y, w, h, Gravity.TOP | Gravity.CENTER_HORIZONTAL, false));
        return frameLayout;
    }

    public static ImageView createTopCenterImageView(Context ctx, int x, int y, int w, int h) {
        ImageView imageView = new ImageView(ctx);
        imageView.setLayoutParams(params(x, y, w, h, Gravity.TOP | Gravity.CENTER_HORIZONTAL, false));
        return imageView;
    }

    public static TextView createTextView(Context ctx, int x, int y, int w, int h) {
        TextView textView = new TextView(ctx);
        textView.setLayoutParams(params(x, y, w, h, Gravity.TOP | Gravity.LEFT, false));
        return textView;
    }

    public static TextView createTopCenterTextView(Context ctx, int x, int y, int w, int h) {
        TextView textView = new TextView(ctx);
        textView.setLayoutParams(params(x, y, w, h, Gravity.TOP | Gravity.CENTER_HORIZONTAL, false));
        return textView;
    }

    public static TextView createBottomCenterTextView(Context ctx, int x, int y, int w, int h) {
        TextView textView = new TextView(ctx);
        textView.setLayoutParams(params(x, y, w, h, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, true));
        return textView;
    }

    public static VideoView createCenteredVideoView(Context ctx, int x, int y, int w, int h) {
        VideoView videoView = new VideoView(ctx);
        // With CENTER gravity the margins shift the view away from the centred position.
        videoView.setLayoutParams(params(x, y, w, h, Gravity.CENTER, false));
        return videoView;
    }
}
