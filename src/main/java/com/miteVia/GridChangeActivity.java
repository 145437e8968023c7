/*
 * Shows the jpg files in the temp image directory in a three-column draggable grid, where the user
 * can reorder them (long press or the "Reorder" label) or swap one through EditImageActivity. Next
 * takes the adapter's current order and runs CopyImagesTask, which decodes each image in the
 * background, writes it as a numbered JPEG into the input image directory and deletes the temp
 * directory. On the UI thread, an ffmpeg command then turns the numbered images into a video, and
 * EditVideoActivity is opened with its path and the frame duration. imagePaths is shared by the
 * grid, the edit-result handler and the copy task, and one progress dialog covers both the copy
 * and the ffmpeg run.
 */
package com.miteVia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.miteVia.collagephoto.CollageUtils;
import com.miteVia.adapter.ChangeAdapter;
import com.miteVia.views.IoUtilities;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.quabetra.DynamicGridView;

public class GridChangeActivity extends Activity {
    DynamicGridView gridView;
    ProgressDialog progressDialog;
    final int initialValue = 1;
    /**
     * Seconds each image stays on screen. It is used in the input frame rate string, which becomes
     * "1/1.0", and passed to the video editor as a float.
     */
    float frameDuration = 1;
    AdView adView;
    /**
     * Replaced with a copy of the adapter's items before copying or after an edit, because the
     * adapter's list follows the user's drag order.
     */
    private ArrayList<String> imagePaths = new ArrayList<String>();
    ChangeAdapter imageAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The no-title feature and the fullscreen flags must be set before setContentView, or
        // requestWindowFeature throws.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.grid_change_layout);
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.layoutRoot);
        // header
        FrameLayout headerFrame = CollageUtils.createTopLeftFrameLayout(this,
                0, 0, MenuActivity.screenWidth, MenuActivity.screenHeight / 12);
        frameLayout.addView(headerFrame);
        headerFrame.setBackgroundColor(Color.parseColor("#f9265e"));
        // next
        FrameLayout nextFrame = CollageUtils
                .createRightCenterFrameLayoutRightMargin(this, 0, 0,
                        MenuActivity.screenHeight / 6, MenuActivity.screenHeight / 12);
        headerFrame.addView(nextFrame);
        ImageView nextImageView = CollageUtils.createCenterImageView(this, 0, 0,
                (int) (MenuActivity.screenHeight / 6.5), (MenuActivity.screenHeight / 13));
        nextImageView.setBackgroundResource(R.drawable.next_change);
        nextFrame.addView(nextImageView);
        // back
        ImageView backImage = CollageUtils.createLeftCenterImageView(this,
                (int) (MenuActivity.screenWidth * 0.02), 0,
                (int) (MenuActivity.screenHeight * 0.03),
                (int) (MenuActivity.screenHeight * 0.03));
        Glide.with(this).load(Uri.parse("file:///android_asset/icon/icon_back.png"))
                .into(backImage);
        headerFrame.addView(backImage);
        // The grid fills the space between the 1/12 header and the 1/10 status bar. On a 1920 px
        // screen it starts at y=160 and is 1920-160-192 = 1568 px tall.
        final FrameLayout gridFrame = CollageUtils.createTopRightFrameLayout(this,
                0, MenuActivity.screenHeight / 12, MenuActivity.screenWidth,
                MenuActivity.screenHeight - MenuActivity.screenHeight / 12
                        - MenuActivity.screenHeight / 10);
        frameLayout.addView(gridFrame);
        gridView = new DynamicGridView(this);
        gridView.setNumColumns(3);
        gridFrame.addView(gridView);
        // collect the jpg images of the temp folder
        imagePaths.clear();
        // Files are sorted by pathname, which is lexicographic, so "10.jpg" comes before "2.jpg".
        // Any path containing ".jpg" is kept, and a missing directory leaves the grid empty.
        File fileTemp = new File(AppPaths.imageTempDir());
        File[] listFile = fileTemp.listFiles();
        if (listFile != null) {
            Arrays.sort(listFile);
            for (int i = 0; i < listFile.length; i++) {
                if (listFile[i].getPath().contains(".jpg")) {
                    imagePaths.add(listFile[i].getPath());
                }
            }
        }
        imageAdapter = new ChangeAdapter(this, imagePaths, 3);
        gridView.setAdapter(imageAdapter);
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            // Returning true consumes the long press, so the item click listener does not also
            // open the editor.
            @Override
            public boolean onItemLongClick(AdapterView parent, View view,
                                           int position, long id) {
                gridView.startEditMode(position);
                return true;
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Opens the editor with request code 1; the replacement path comes back through
            // onActivityResult.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos,
                                    long id) {
                String link = (String) imageAdapter.getItem(pos);
                Intent editIntent = new Intent(GridChangeActivity.this,
                        EditImageActivity.class);
                editIntent.putExtra("link", link);
                startActivityForResult(editIntent, 1);
            }
        });
        Toast.makeText(this, "Hold and drag photo to Rearrange its", Toast.LENGTH_SHORT).show();
        nextImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startCopyTask();
            }
        });
        // status bar
        FrameLayout statusFrame = CollageUtils.createBottomLeftFrameLayout(this, 0,
                0, MenuActivity.screenWidth, MenuActivity.screenHeight / 10);
        statusFrame.setBackgroundColor(Color.parseColor("#4c9fdb"));
        frameLayout.addView(statusFrame);
        TextView nameText = CollageUtils.createCenteredTextView(this, 0, 0,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        nameText.setText("Reorder");
        statusFrame.addView(nameText);
        nameText.setTextAppearance(this, android.R.style.TextAppearance_Large);
        nameText.setTextColor(Color.parseColor("#ffffff"));
        nameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gridView.startEditMode(0);
            }
        });
        // ads
        adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(AppConstants.adUnitBanner);
        FrameLayout.LayoutParams adParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        adParams.gravity = Gravity.TOP;
        // Multiplying before dividing keeps integer precision: 200/1440 alone would be 0, whereas
        // a 1080 px width gives a 150 px margin.
        adParams.topMargin = MenuActivity.screenWidth
                * 200 / 1440;
        adView.setLayoutParams(adParams);
        frameLayout.addView(adView);

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("738FB61EDF7E66EC00D56A83253173DD")
                .build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.i("Ads", "onAdLoaded");
                // shift the grid below the loaded banner
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        MenuActivity.screenWidth, MenuActivity.screenHeight - MenuActivity.screenHeight / 12
                        - MenuActivity.screenHeight / 10 - dpToPx(AdSize.BANNER.getHeight()));
                params.gravity = Gravity.TOP;
                params.topMargin = MenuActivity.screenHeight
                        / 12 + dpToPx(AdSize.BANNER.getHeight());
                gridFrame.setLayoutParams(params);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.i("Ads", "onAdFailedToLoad");

            }

            @Override
            public void onAdOpened() {
                Log.i("Ads", "onAdOpened");

            }

            @Override
            public void onAdLeftApplication() {
                Log.i("Ads", "onAdLeftApplication");

            }

            @Override
            public void onAdClosed() {
                Log.i("Ads", "onAdClosed");
            }
        });
    }
    /**
     * Adding 0.5 before truncating rounds to the nearest pixel: 50 dp at density 2.625 is 131.25,
     * giving 131.
     */
    public int dpToPx(float dp) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        return (int) (dp * (displayMetrics.density) + 0.5f);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            return;
        }
        switch (requestCode) {
            case 1:
                // Starts from the adapter's current order so earlier drags are kept, then replaces
                // every entry equal to the old path with the new one.
                imagePaths = new ArrayList(imageAdapter.getItems());
                String pathNew = data.getStringExtra("linknew");
                String pathOld = data.getStringExtra("linkold");
                for (int i = 0; i < imagePaths.size(); i++) {
                    if (pathOld.equals(imagePaths.get(i))) {
                        imagePaths.set(i, pathNew);
                    }
                }
                runOnUiThread(new Runnable() {
                    // The old adapter is detached and released before a new one is built over the
                    // updated list, so the grid shows the replacement image.
                    @Override
                    public void run() {
                        gridView.setAdapter(null);
                        imageAdapter.release();
                        gridView.invalidateViews();
                        imageAdapter = new ChangeAdapter(GridChangeActivity.this, imagePaths, 3);
                        gridView.setAdapter(imageAdapter);
                    }
                });

                break;

            default:
                break;
        }
    }
    /**
     * The snapshot records the dragged order for the copy task. The dialog check keeps a second
     * tap from starting another run while one is showing. At least two images are needed; with
     * one, the dialog is dismissed and a toast is shown.
     */
    public void startCopyTask() {
        imagePaths = new ArrayList(imageAdapter.getItems());
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = ProgressDialog.show(GridChangeActivity.this,
                    "Copying files..", "", true);
            progressDialog.show();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
            if (imagePaths.size() > 1) {
                new CopyImagesTask().execute();
            } else {
                progressDialog.dismiss();
                Toast.makeText(this, "Select more 1 pictures", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Writes the bitmap as a quality-100 JPEG named by index plus the app's image extension, so
     * index 3 gives "3" followed by that extension. The bitmap is recycled only after a successful
     * write. An empty string means failure, and callers abort on it.
     */
    public String saveBitmap(Bitmap bmp, int index, String directory) {
        AppPaths.createDirectories();
        File pictureFileDir = new File(directory);
        File pictureFile = new File(pictureFileDir, index
                + AppConstants.imageExtension);
        String pathFile = "";
        try {
            FileOutputStream fos = new FileOutputStream(pictureFile);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            scanMediaFile(pictureFile.toString());
            IoUtilities.recycleBitmap(bmp);
            pathFile = pictureFile.toString();
        } catch (Exception error) {
            error.printStackTrace();
        }
        return pathFile;

    }

    /**
     * From KitKat on, only the one file is sent to the media scanner; older versions broadcast a
     * media-mounted event for the whole external storage.
     */
    public void scanMediaFile(String photo) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            File f = new File(photo);
            Uri contentUri = Uri.fromFile(f);
            intent.setData(contentUri);
            sendBroadcast(intent);
        } else {
            Intent intent = new Intent(Intent.ACTION_MEDIA_MOUNTED,
                    Uri.parse("file://"
                            + Environment.getExternalStorageDirectory()));
            sendBroadcast(intent);
        }
    }

    /**
     * doInBackground records failure in copySucceeded, which onPostExecute reads on the UI thread
     * to choose between a toast and the ffmpeg step.
     */
    public class CopyImagesTask extends AsyncTask<Void, Void, Void> {
        boolean copySucceeded = true;

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (!copySucceeded) {
                progressDialog.dismiss();
                Toast.makeText(GridChangeActivity.this, "Can't pick phot", Toast.LENGTH_SHORT).show();
            } else {
                // The input frame rate makes each image last frameDuration seconds; the output is
                // resampled to 15 fps and scaled to 640x640 into temp_basic1.mp4. The command line
                // is split on single spaces into an argument array and run as a one-item list.
                String inputImagePattern = AppPaths.inputImagePattern();
                String outputVideoPath = AppPaths.outputTempFilePath("temp_basic1.mp4");
                String frameRate = "1/" + frameDuration;
                String commandLine = "-reinit_filter 0 -framerate "
                        + frameRate
                        + " -start_number 0 -i "
                        + inputImagePattern
                        + " -vcodec mpeg4 -q:v 1 -preset ultrafast -pix_fmt yuv420p -vf fps=15,scale=640x640 " + outputVideoPath;
                final String[] command = commandLine.split(" ");
                final ArrayList<String[]> listCommand = new ArrayList<String[]>();
                listCommand.add(command);
                runFfmpegCommands(0, listCommand, outputVideoPath);
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Setup directories.
            int maxSize = MenuActivity.screenWidth;
            if (maxSize > 1080) {
                maxSize = 1080;
            }
            // Clearing both directories first keeps frames left from an earlier run out of the
            // input pattern.
            IoUtilities.deleteRecursively(new File(
                    AppPaths.outputTempDir()));
            IoUtilities.deleteRecursively(new File(
                    AppPaths.inputImageDir()));
            for (int i = 0; i < imagePaths.size(); i++) {
                Bitmap bitmap = CollageUtils.decodeSampledBitmap(new File(imagePaths.get(i)),
                        maxSize);
                // Paths containing "basic" are prepared and scaled to 480x480, and a null at any
                // step aborts the whole task. Other paths are saved as decoded; one that fails to
                // decode is skipped without aborting, leaving its number unused.
                if (imagePaths.get(i).contains("basic")) {
                    if (bitmap == null) {
                        copySucceeded = false;
                        return null;
                    }
                    Bitmap preparedBitmap = IoUtilities.prepareBitmap(bitmap);
                    if (preparedBitmap == null) {
                        copySucceeded = false;
                        return null;
                    }
                    Bitmap scaledBitmap = CollageUtils.scaleBitmap(preparedBitmap, 480, 480);
                    if (scaledBitmap == null) {
                        copySucceeded = false;
                        return null;
                    }
                    // Files are numbered from i+1, so the first grid image is saved as 1.
                    String savedPath = saveBitmap(scaledBitmap, i + 1,
                            AppPaths.inputImageDir());
                    if (savedPath.isEmpty()) {
                        copySucceeded = false;
                        return null;
                    }
                } else {
                    if (bitmap != null) {
                        String savedPath = saveBitmap(bitmap, i + 1,
                                AppPaths.inputImageDir());
                        if (savedPath.isEmpty()) {
                            copySucceeded = false;
                            return null;
                        }
                    }
                }

            }
            // delete temp bitmap
            IoUtilities.deleteRecursively(new File(
                    AppPaths.imageTempDir()));
            AppPaths.createDirectories();
            return null;
        }
    }
    // Runs the commands one after another, then opens the video editor
    // A failed command stops the run with a message
    private void runFfmpegCommands(final int i,
                                   final ArrayList<String[]> listCommand, final String outputVideoPath) {
        // Each command's onFinish either starts the next index or, after the last command or any
        // failure, ends the run.
        final int next = i + 1;
        try {
            FfmpegLoader.getInstance(this);
            FfmpegLoader.ffmpeg.execute(listCommand.get(i), new com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler() {
                // Per-command flag set by onFailure and read in onFinish, which the library calls
                // after either outcome.
                boolean failed;

                @Override
                public void onFailure(String s) {
                    failed = true;
                }

                @Override
                public void onSuccess(String s) {

                }

                @Override
                public void onProgress(String s) {
                    Log.d("TAG", "Started command : ffmpeg " + s);
                    // Shows each progress line from ffmpeg in the open dialog.
                    progressDialog.setMessage("Processing\n" + s);
                }

                @Override
                public void onStart() {

                }

                @Override
                public void onFinish() {
                    // Dismiss errors are swallowed, and the dialog is always cleared to null, so
                    // startCopyTask's guard allows a new run later.
                    if (next == listCommand.size() || failed) {
                        try {
                            if (progressDialog != null
                                    && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        } catch (final IllegalArgumentException e) {
                            // Do nothing.
                        } catch (final Exception e) {
                            // Do nothing.
                        } finally {
                            progressDialog = null;
                        }
                        if (failed) {
                            Toast.makeText(GridChangeActivity.this, "Video can't create", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The editor receives the output path and the per-image duration used to
                        // build the video.
                        Intent editVideoIntent = new Intent(GridChangeActivity.this,
                                EditVideoActivity.class);
                        editVideoIntent.putExtra("KEY_LINK_VIDEO", outputVideoPath);
                        editVideoIntent.putExtra("KEY_DURATION", frameDuration);
                        startActivity(editVideoIntent);
                    } else {
                        runFfmpegCommands(next, listCommand, outputVideoPath);
                    }
                }
            });

        } catch (com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException e) {
        }
    }
    @Override
    public void onBackPressed() {
        if (gridView.isEditMode()) {
            gridView.stopEditMode();
        } else {
            super.onBackPressed();
        }
    }

}
