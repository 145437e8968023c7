/*
 * Lets the user browse external storage folder by folder and pick an audio file, which is returned
 * to the caller as a result. The screen has a dark title strip, a path bar that shows the current
 * folder and goes up one level when tapped, and a list of the folder's entries. Each folder change
 * empties files, starts a LoadFilesTask for the new folder and updates the path text. Starting a
 * task cancels the previous one, so only one listing fills the list. Because currentDir is static,
 * reopening the screen resumes in the last folder if it still exists.
 */
package com.miteVia;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.miteVia.collagephoto.CollageUtils;
import com.miteVia.views.IoUtilities;

import java.io.File;
import java.util.ArrayList;

public class ScanMusicActivity extends Activity {
    public static int screenWidth, screenHeight;
    ArrayList<File> files = new ArrayList<File>();
    FolderListAdapter fileAdapter;
    TextView pathText;
    /**
     * Static, so it is shared between instances and kept after this activity finishes, which is
     * what lets the browser resume where it was.
     */
    static File currentDir;
    FrameLayout rootLayout;
    File rootDir;
    /**
     * The task currently filling files; each new LoadFilesTask replaces it here.
     */
    LoadFilesTask loadTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(
                Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.scan_music);

        Display display = getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();

        rootLayout = (FrameLayout)findViewById(R.id.layout_root);

        setupHeader();
        setupFileList();
    }

    public void setupHeader(){
        // With the offset taken from the centre, -h/2 + h/36 moves the strip, h/18 tall, up until
        // its top touches the screen top: at h = 1800 it is 100 px tall and centred 850 px above
        // the middle.
        FrameLayout titleLayout = CollageUtils.createCenterFrameLayout(this, 0, -screenHeight/2+screenHeight/36, screenWidth, screenHeight/18);
        titleLayout.setBackgroundColor(Color.parseColor("#282828"));
        rootLayout.addView(titleLayout);

        // The path bar, h/15 tall, is offset so its top sits right under the title strip: at h =
        // 1800 it is 120 px tall and starts at 100 px.
        final FrameLayout pathLayout = CollageUtils.createCenterFrameLayout(this, 0, -screenHeight/2+screenHeight/18+screenHeight/30, screenWidth, screenHeight/15);
        pathLayout.setBackgroundColor(Color.parseColor("#dde7eb"));
        rootLayout.addView(pathLayout);

        pathText = CollageUtils.createCenteredTextView(this, 0, 0, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        pathText.setTextColor(Color.parseColor("#7f8688"));
        // Without a unit argument the size is in scaled pixels.
        pathText.setTextSize(18);
        pathLayout.addView(pathText);

        pathLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch(event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        pathLayout.setBackgroundColor(Color.parseColor("#d6f893"));
                        break;
                    case MotionEvent.ACTION_UP:

                        pathLayout.setBackgroundColor(Color.parseColor("#dde7eb"));

                        // At the storage root, releasing on the bar closes the screen; anywhere
                        // else it moves to the parent folder. The two folders are compared by
                        // their path strings.
                        if (rootDir.getPath().equals(currentDir.getPath())){
                            finish();
                        } else {
                            File parentDir = currentDir.getParentFile();
                            // The list is emptied and refreshed before the new task starts, so the
                            // old folder's entries never mix with the new ones.
                            files.clear();
                            fileAdapter.notifyDataSetChanged();
                            new LoadFilesTask(parentDir).execute(new File[0]);
                            currentDir = parentDir;
                            pathText.setText(currentDir.getPath());
                        }
                        break;
                }

                return true;
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Same rule as the path bar: leave only from the root, otherwise go up one level.
        if (rootDir.getPath().equals(currentDir.getPath())) {
            super.onBackPressed();
        } else {
            File parentDir = currentDir.getParentFile();
            files.clear();
            fileAdapter.notifyDataSetChanged();
            new LoadFilesTask(parentDir).execute(new File[0]);
            currentDir = parentDir;
            pathText.setText(currentDir.getPath());
        }
    }

    public void setupFileList(){
        ListView fileList = new ListView(this);

        // Height left after the title and path bars: at h = 1800, 1800 - 100 - 120 = 1580 px.
        LayoutParams listPara = new LayoutParams(screenWidth*1, screenHeight-screenHeight/18-screenHeight/15);
        listPara.gravity = Gravity.CENTER;
        listPara.topMargin = (int)(screenHeight*0.06);
        fileList.setLayoutParams(listPara);

        rootLayout.addView(fileList);

        File dir = new File(Environment.getExternalStorageDirectory().getPath());
        rootDir = dir;
        // A saved folder that has since been removed falls back to the storage root.
        if (currentDir == null)
            currentDir = dir;
        else if(!IoUtilities.fileExists(currentDir.getPath()))
                currentDir = dir;

        pathText.setText(currentDir.getPath());
        // The adapter holds files itself; the task appends to it and notifies.
        fileAdapter = new FolderListAdapter(this, files, true);
        fileList.setAdapter(fileAdapter);

        fileList.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a folder enters it. Tapping a file remembers its folder for next time
                // and, if its extension in any case is one of the six audio types, returns the
                // file's path and name to the caller.
                if(files.get(position).isDirectory()) {
                    currentDir = files.get(position);
                    files.clear();
                    fileAdapter.notifyDataSetChanged();
                    new LoadFilesTask(currentDir).execute(new File[0]);
                    pathText.setText(currentDir.getPath());
                } else {
                    currentDir = files.get(position).getParentFile();
                    String lowerName = files.get(position).getName().toLowerCase();
                    if (lowerName.endsWith(".mp3") || lowerName.endsWith(".aac") || lowerName.endsWith(".m4a") || lowerName.endsWith(".3gp") || lowerName.endsWith(".ogg") || lowerName.endsWith(".wav")) {
                        Intent result = new Intent();
                        result.putExtra("link_audio", files.get(position).getPath());
                        result.putExtra("name_audio", files.get(position).getName());
                        setResult(RESULT_OK, result);
                        finish();
                    } else {
                        // An unsupported file keeps the browser open on the same folder.
                        Toast.makeText(ScanMusicActivity.this, "Don't support format", Toast.LENGTH_SHORT).show();
                    }

                }

            }

        });

        new LoadFilesTask(currentDir).execute(new File[0]);

    }

    @SuppressWarnings("rawtypes")
    public class LoadFilesTask extends AsyncTask {

        File directory;

        /**
         * Constructing a task cancels the one still loading, so a quick change of folders cannot
         * leave stale entries behind.
         */
        public LoadFilesTask(File dir) {
            directory = dir;
            // a new listing replaces the one still loading
            if (loadTask != null)
                loadTask.cancel(true);
            loadTask = this;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected Object doInBackground(Object[] params) {
            // Runs on a background thread; the array passed to execute is not used, and the folder
            // comes from the constructor.
            return scanFiles((File[]) params);
        }

		@SuppressWarnings("unchecked")
        @Override
        protected void onProgressUpdate(Object[] values) {
            addFile((File[]) values);
        }

        @SuppressWarnings("unchecked")
        protected void addFile(File... files) {
            super.onProgressUpdate(files);
            // Progress queued before the cancel can still arrive; this check drops it.
            if (isCancelled())
                return;

            ScanMusicActivity.this.files.add(files[0]);
            fileAdapter.notifyDataSetChanged();
        }

        @SuppressWarnings("unchecked")
        protected Void scanFiles(File... params) {
            //get a list of files from current directory
			File[] listfile = directory.listFiles();
            // Every entry, file or folder, is published in listing order and appended; a null
            // listing from an unreadable folder adds nothing.
            if(listfile != null && listfile.length > 0) {

            	for(int i = 0; i < listfile.length; i++) {

                    publishProgress(new File[]{listfile[i]});

        		}

        	}

            return null;
        }

    }
}
