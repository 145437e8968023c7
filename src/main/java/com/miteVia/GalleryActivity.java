/*
 * One GridView shows either the album list or one album's photos, and the adapter it holds decides
 * what a tap and the back key do. Albums come from a background scan that adds each one as soon as
 * it is found. Photo taps toggle paths in the shared picked list, which drives both the title
 * count and the dimming of cells. The write task copies picked when it is created and works on
 * that copy.
 */
package com.miteVia;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.miteVia.adapter.AlbumAdapter;
import com.miteVia.adapter.ImageAdapter;
import com.miteVia.collagephoto.CollageUtils;
import com.miteVia.gallery.model.AlbumItem;
import com.miteVia.gallery.model.ImageItem;
import com.miteVia.views.IoUtilities;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

// Photo picker: albums (folders holding images) -> photos of one album -> several picked -> "next" writes them
// into image_temp as "<ts>_<n>basic.jpg" and opens GridChangeActivity.
public class GalleryActivity extends Activity {
    /**
     * Static, and set in onCreate from the default display; every size on this screen derives from
     * them.
     */
    public static int screenWidth, screenHeight;
    FrameLayout rootLayout;
    GridView gridView;
    TextView titleText;
    ArrayList<AlbumItem> albums = new ArrayList<AlbumItem>();
    ArrayList<ImageItem> images = new ArrayList<ImageItem>();
    ArrayList<String> picked = new ArrayList<String>();
    AlbumAdapter albumAdapter;
    ImageAdapter imageAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Display display = getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        rootLayout = new FrameLayout(this);
        setContentView(rootLayout);
        // header: title and "next"
        FrameLayout headerFrame = CollageUtils.createTopLeftFrameLayout(this, 0, 0, screenWidth, screenHeight / 12);
        headerFrame.setBackgroundColor(Color.parseColor("#f9265e"));
        rootLayout.addView(headerFrame);
        titleText = CollageUtils.createCenteredTextView(this, 0, 0, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleText.setTextColor(Color.WHITE);
        titleText.setTextSize(18);
        headerFrame.addView(titleText);
        ImageView nextImageView = CollageUtils.createRightCenterImageView(this, 0, 0, (int) (screenHeight / 6.5), screenHeight / 13);
        nextImageView.setBackgroundResource(R.drawable.next_change);
        headerFrame.addView(nextImageView);
        nextImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new WritePickedTask().execute();
            }
        });
        gridView = new GridView(this);
        FrameLayout.LayoutParams gridParams = new FrameLayout.LayoutParams(screenWidth, screenHeight - screenHeight / 12);
        gridParams.topMargin = screenHeight / 12;
        gridView.setLayoutParams(gridParams);
        rootLayout.addView(gridView);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (gridView.getAdapter() == albumAdapter) {
                    // An album keeps only its cover path, so its folder is the cover's parent.
                    showAlbum(new File(albums.get(position).coverPath).getParentFile());
                } else {
                    String path = images.get(position).path;
                    // remove returns false when the path was not picked, so one tap picks and the
                    // next unpicks. Picking order is kept and becomes the numbering of the written
                    // files.
                    if (!picked.remove(path)) picked.add(path);
                    imageAdapter.notifyDataSetChanged();
                    titleText.setText(picked.size() + " selected");
                }
            }
        });
        showAlbums();
        // showAlbums runs first, so albumAdapter exists when the scan's first progress update
        // notifies it.
        new LoadAlbumsTask().execute(Environment.getExternalStorageDirectory());
    }

    void showAlbums() {
        titleText.setText("Albums");
        gridView.setNumColumns(1);
        // Each call makes a new adapter over the same albums list, so albums found while a photo
        // grid was shown appear on coming back.
        albumAdapter = new AlbumAdapter(this, albums, screenWidth / 5);
        gridView.setAdapter(albumAdapter);
    }

    void showAlbum(File folder) {
        titleText.setText(folder.getName());
        images.clear();
        File[] files = folder.listFiles();
        // listFiles gives null for an unreadable folder; the empty array then leaves the grid
        // empty.
        if (files == null) files = new File[0];
        // Sorting by path fixes the photo order.
        Arrays.sort(files);
        for (File file : files) {
            if (isImage(file)) images.add(new ImageItem(file.getPath()));
        }
        gridView.setNumColumns(3);
        imageAdapter = new ImageAdapter(this, images, screenWidth / 3) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                // Picked photos show at 40 percent opacity. The check runs on every bind, so
                // notifyDataSetChanged after a tap redraws the dimming.
                view.setAlpha(picked.contains(getImage(position).path) ? 0.4f : 1f);
                return view;
            }
        };
        gridView.setAdapter(imageAdapter);
    }

    static boolean isImage(File file) {
        String name = file.getName().toLowerCase();
        return file.isFile() && (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png"));
    }

    @Override
    public void onBackPressed() {
        if (gridView.getAdapter() == imageAdapter) {
            showAlbums();
        } else {
            super.onBackPressed();
        }
    }

    // walks the folders below external storage; a folder holding images (not hidden, no .nomedia) is an album
    public class LoadAlbumsTask extends AsyncTask<File, AlbumItem, Void> {
        @Override
        protected Void doInBackground(File... params) {
            scan(params[0]);
            return null;
        }

        void scan(File folder) {
            File[] files = folder.listFiles();
            // A .nomedia file hides the folder and, because the return comes before the recursion,
            // every folder below it.
            if (files == null || new File(folder, ".nomedia").exists()) return;
            Arrays.sort(files);
            String cover = null;
            for (File file : files) {
                // The cover is the first image in sorted order.
                if (cover == null && isImage(file)) cover = file.getPath();
            }
            if (cover != null) publishProgress(new AlbumItem(folder.getName(), cover));
            for (File file : files) {
                // Folders whose names start with a dot are not entered.
                if (file.isDirectory() && !file.getName().startsWith(".")) scan(file);
            }
        }

        @Override
        protected void onProgressUpdate(AlbumItem... values) {
            albums.add(values[0]);
            // albumAdapter here is whichever adapter showAlbums made last.
            albumAdapter.notifyDataSetChanged();
        }
    }

    public class WritePickedTask extends AsyncTask<Void, Void, Void> {
        ArrayList<String> toWrite = new ArrayList<String>(picked);    // copied on the UI thread: taps go on while it writes

        @Override
        protected Void doInBackground(Void... params) {
            // Clearing the temp folder first leaves only this batch's files in it.
            IoUtilities.deleteRecursively(new File(AppPaths.imageTempDir()));
            AppPaths.createDirectories();
            String timestamp = IoUtilities.getTimestampString();
            for (int i = 0; i < toWrite.size(); i++) {
                Bitmap bitmap = CollageUtils.decodeSampledBitmap(new File(toWrite.get(i)), 1080);
                // A photo that fails to decode is skipped, but its number is still used: if the
                // second of three fails, only _001 and _003 are written.
                if (bitmap != null) {
                    // Example: the first pick becomes <timestamp>_001basic.jpg; %03d pads the
                    // number to three digits.
                    IoUtilities.saveBitmap(bitmap, AppPaths.imageTempDir(), timestamp + "_" + String.format("%03d", i + 1) + "basic.jpg");
                    IoUtilities.recycleBitmap(bitmap);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            startActivity(new Intent(GalleryActivity.this, GridChangeActivity.class));
        }
    }
}
