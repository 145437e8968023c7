/*
 * Lets the user choose background music for the video held in EditVideoActivity.editSession. It
 * lists audio files from the app's music directory plus items loaded by MusicLoaderTask, offers
 * the system audio chooser, and shows the current track with a remove option and a preview dialog.
 * A pick from the list or the chooser goes to CutMusicActivity for trimming, and its result comes
 * back through onActivityResult to addAudioToVideo. That method checks the audio, resets the
 * background-music directory, builds an ffmpeg trim command and hands it to runTrimCommands. After
 * the last command ends, runTrimCommands returns the trimmed file's path as this activity's
 * result.
 */
package com.miteVia;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.miteVia.adapters.MusicListAdapter;
import com.miteVia.collagephoto.CollageUtils;
import com.miteVia.views.IoUtilities;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/*
 * Activity for picking background music for a video.
 */
public class ListMusicActivity extends Activity {
	
	private Handler uiHandler = new Handler();
	/**
	 * Set from the default display in onCreate; every view this activity builds is sized as a
	 * fraction of these two values.
	 */
	public static int screenWidth;
	public static int screenHeight;
	/**
	 * Holds file names, not paths, of audio found in the music directory; list item positions
	 * index this list, and loadMusicList refills it in place.
	 */
	public static ArrayList<String> musicFileNames;
	public static MusicListAdapter musicAdapter;
	/**
	 * Shows the current track's name, or "No Music" when there is none or it cannot be opened.
	 */
	TextView musicNameView;
	ProgressDialog progressDialog;
	/**
	 * Created for each preview dialog and released by that dialog's dismiss listener.
	 */
	MediaPlayer previewPlayer;
	/**
	 * Sent back as the "duration" extra by both result paths; getMediaDurationMs declares its own
	 * local of the same name and does not touch this field.
	 */
	long duration = 0;
	/**
	 * The two request codes let onActivityResult tell a chooser result apart from a trim result.
	 */
	int pickAudioRequest = 3;
	int trimRequest = 5;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature and fullscreen flags are set before setContentView, because
        // requesting a window feature after the content is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_list_music);
        
        Display screenDisplay = getWindowManager().getDefaultDisplay();
		screenWidth = screenDisplay.getWidth();
		screenHeight = screenDisplay.getHeight();
		FrameLayout layoutRoot = (FrameLayout)findViewById(R.id.layoutRoot);
				
		FrameLayout layoutPaper = (FrameLayout)findViewById(R.id.layoutPaper);
		// The paper layout fills the lower 94% of the screen and leaves the top 6% for the back
		// icon and title. For example, a 1920-pixel-high screen gives a height of 1804 and a top
		// margin of 115.
		FrameLayout.LayoutParams paperParams =
				new FrameLayout.LayoutParams(screenWidth, (int)(screenHeight * 0.94));
		paperParams.leftMargin = 0;
		paperParams.topMargin = (int)(screenHeight*0.06);
		layoutPaper.setLayoutParams(paperParams);
		       
		// The back icon is a square 8% of the screen width, inset 2% from the top-left corner;
		// tapping it finishes the activity without setting a result.
		ImageView icon = CollageUtils.createTopLeftImageView(this, (int)(screenWidth * 0.02), (int)(screenWidth * 0.02),
				(int)(screenWidth * 0.08), (int)(screenWidth * 0.08));
		icon.setBackgroundResource(R.drawable.icon_back);
		
		icon.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();				
			}
		});
		layoutRoot.addView(icon);		
		
		
		TextView topText = IoUtilities.createTopCenterTextView(getApplicationContext(), 0, (int)(screenWidth * 0.02), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		topText.setTextColor(Color.WHITE);
		topText.setText("Background Music");
		layoutRoot.addView(topText);
		
		FrameLayout layoutFr1 = (FrameLayout)findViewById(R.id.layoutFr1);
		FrameLayout layoutShow = (FrameLayout)findViewById(R.id.layoutShow);
		
		// The music list fills layoutFr1, and the current-track panel goes into layoutShow.
		addMusicListView(layoutFr1);
		showSelectedMusic(layoutShow);
		
		final FrameLayout layoutGallery = (FrameLayout)findViewById(R.id.layoutGallery);
		TextView galleryText = CollageUtils.createCenteredTextView(getApplicationContext(), 0, 0, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		galleryText.setTextColor(Color.parseColor("#282828"));
		galleryText.setText("+ Click here to add from Sdcard");
		layoutGallery.addView(galleryText);
		layoutGallery.setBackgroundColor(Color.parseColor("#d1d9c4"));
		
		// Gives press feedback by changing the colour, and opens the chooser only on ACTION_UP.
		// Returning true consumes ACTION_DOWN, so the view goes on to receive ACTION_UP.
		layoutGallery.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
					{
						layoutGallery.setBackgroundColor(Color.parseColor("#d6f893"));
						 break;
					}
					case MotionEvent.ACTION_UP:
					{
						layoutGallery.setBackgroundColor(Color.parseColor("#d1d9c4"));						
						openAudioChooser();
						 break;
					}
					
				}
				return true;
			}
		});
	}
	
	/**
	 * Asks any app that serves audio content to return one item; the choice arrives in
	 * onActivityResult under pickAudioRequest.
	 */
	public void openAudioChooser(){
    	Intent chooseAudio = new Intent();
    	//Ask for user select audio file
    	chooseAudio.setType("audio/*");
    	chooseAudio.setAction(Intent.ACTION_GET_CONTENT);
    	startActivityForResult(Intent.createChooser(chooseAudio, "Open Audio (mp3) file"), pickAudioRequest);
    }
	
	/**
	 * Builds a full-width list as tall as its container, then fills it through loadMusicList.
	 */
	public void addMusicListView(ViewGroup container){
		ListView musiclistView = new ListView(getApplicationContext());
		musiclistView.setBackgroundColor(Color.parseColor("#3f3e3e"));
		FrameLayout.LayoutParams listviewparams = new FrameLayout.LayoutParams(
				screenWidth * 1, FrameLayout.LayoutParams.FILL_PARENT);
		listviewparams.gravity = Gravity.CENTER;
		musiclistView.setLayoutParams(listviewparams);
		container.addView(musiclistView);
		
		loadMusicList(musiclistView);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
    	if(requestCode == pickAudioRequest && resultCode == RESULT_OK){
	    	Uri selectedUri = data.getData();
	    	//Found music is selected so we can move to next step
	    	try{
	    		// Turning the URI into a path may throw; any exception shows a toast, and the trim
	    		// screen does not open.
	    		String pickedFilePath = IoUtilities.getPathFromUri(this, selectedUri);
	    		Intent intent = new Intent(this, CutMusicActivity.class);
	    		intent.putExtra("audio", pickedFilePath);
	    		startActivityForResult(intent, this.trimRequest);
	    	}catch(Exception ex){
	    		Toast.makeText(this, "Can't pick music", Toast.LENGTH_SHORT).show();
	    	}
    	}
    	
    	if(requestCode == this.trimRequest && resultCode == RESULT_OK){
    		try{
        		String pickedFile = data.getStringExtra("trim_link");
        		int start_sec = data.getIntExtra("start_sec", 0);
        		int end_sec = data.getIntExtra("end_sec", 0);
        		// An end of 0 counts as no usable range, and that includes a missing extra, so
        		// nothing is added.
        		if(end_sec == 0)
        			return;
        		// The seconds are passed on as strings, since addAudioToVideo forwards them
        		// unchanged to FfmpegCommands.trimCommand.
        		addAudioToVideo(pickedFile, ""+start_sec, ""+end_sec);
		 	}catch(Exception ex){}
    	}
    	
    	super.onActivityResult(requestCode, resultCode, data);
    }	
	
	/**
	 * An empty filePath means the music is being removed: musicPath is cleared, and the activity
	 * returns RESULT_OK at once with duration 0. Any other path is trimmed into a freshly emptied
	 * background-music directory, and the result is sent only after the ffmpeg run ends.
	 */
	public void addAudioToVideo(String filePath, String start_sec, String end_sec){		
		progressDialog = ProgressDialog.show(ListMusicActivity.this, "Add Audio...", "", true);
		progressDialog.show();	
		AppPaths.createDirectories();
		if(filePath.equals(""))
		{
			duration = 0;
			EditVideoActivity.editSession.musicPath = null;
			// Dismissing a dialog whose window is already gone can throw, so errors are ignored;
			// the field is then nulled so later code sees no dialog.
			try {
				if (progressDialog != null && progressDialog.isShowing())
					progressDialog.dismiss();
			} catch (final IllegalArgumentException e) {
				// Do nothing.
			} catch (final Exception e) {
				// Do nothing.
			} finally {
				progressDialog = null;
			}
			// This result carries the session title as link_video, the empty path as linkAudio,
			// and a duration of 0.
			final Intent intent = new Intent();
			intent.putExtra("link_video", EditVideoActivity.editSession.title);
			intent.putExtra("linkAudio", filePath);
			intent.putExtra("duration", duration);
			this.setResult(RESULT_OK, intent);
			finish();
			
			return;
		}
	    // A value of 0 means the file's metadata could not be read, because getMediaDurationMs
	    // returns 0 on any error; the pick is then rejected before any file is deleted.
	    long audioDuration = getMediaDurationMs(filePath);
	    if(audioDuration == 0){
	    	progressDialog.dismiss();
	    	Toast.makeText(this, "Can't pick music", Toast.LENGTH_SHORT).show();
	    	return;
	    }
	    long videoDuration = getMediaDurationMs(EditVideoActivity.editSession.currentVideo);
        ArrayList<String[]> commands = new ArrayList<String[]>();
        File backGroundFile = new File(filePath);
        // delete old file
        IoUtilities.deleteRecursively(new File(AppPaths.musicBackgroundDataDir()));
        IoUtilities.createDirectory(AppPaths.musicBackgroundDataDir());
        final String backGroundMusicFile = AppPaths.musicBackgroundDataDir() + "/" + IoUtilities.getTimestampString() + backGroundFile.getName();
        // The trim writes its output to backGroundMusicFile, which is the path the final result
        // reports.
        String[] trimCommand = FfmpegCommands.trimCommand(filePath, backGroundMusicFile, start_sec, end_sec);
        
        final String output = AppPaths.outputTempFilePath("audio.mp4");
        FfmpegCommands.mergeCommand(EditVideoActivity.editSession.currentVideo, backGroundMusicFile, output,
        		videoDuration, audioDuration);  
        // Only the trim command is queued, so runTrimCommands runs a single command before it
        // finishes.
        commands.add(trimCommand);
        
        // Starts at index 0; each later command is started from the previous command's onFinish.
        runTrimCommands(0, commands, backGroundMusicFile, output);       
	}
	
	/*
	 * Get duration of an audio or video file in milliseconds
	 */
	public long getMediaDurationMs(String pickedFilePath){
		long duration = 0;
		try{
			Uri uri = Uri.parse(pickedFilePath);
			MediaMetadataRetriever mmr = new MediaMetadataRetriever();
			mmr.setDataSource(ListMusicActivity.this, uri);
			duration = Integer.parseInt(mmr
					.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
		}catch(Exception ex){
		
		}catch(Throwable t){
		
		}
		return duration;
	}
	
	/**
	 * Runs commands.get(next) on the shared FFmpeg instance. When it ends, this method either
	 * calls itself for the next index or, after the last command, dismisses the progress dialog
	 * and returns linkAudio and duration. Commands run strictly one after another. Each handler
	 * keeps its own failed flag, and only the last command's flag is checked.
	 */
	private void runTrimCommands(final int next,
			final ArrayList<String[]> commands, final String pickedAudioFile,
			final String output) {
		// Number of commands that will have run once this one finishes
		final int step = next + 1;
		try {
			FfmpegLoader.getInstance(this);
			FfmpegLoader.ffmpeg.execute(commands.get(step - 1), new com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler() {
				boolean failed;

				@Override
				public void onFailure(String s) {
					Log.d("TAG", "Fail with output "
							+ s);					
					failed = true;
				}

				@Override
				public void onSuccess(String s) {
				}

				@Override
				public void onProgress(String s) {
					Log.d("TAG", "Started command : ffmpeg "
							+ s);
					try {
						// setMessage can throw once the dialog has been dismissed or the field
						// nulled, so errors are ignored.
						progressDialog.setMessage("Processing" + s);
					} catch (final Exception e) {
						// Do nothing
					}					
				}

				@Override
				public void onStart() {
					Log.d("X", "Started command : ffmpeg "
							+ String.valueOf(commands));
				}

				@Override
				public void onFinish() {
					// step counts the commands that have finished so far. With one command queued,
					// step is 1 and size is 1, so the first onFinish ends the activity.
					if (step == commands.size()) {
						try {
							if (progressDialog != null && progressDialog.isShowing())
								progressDialog.dismiss();
						} catch (final IllegalArgumentException e) {
							// Do nothing.
						} catch (final Exception e) {
							// Do nothing.
						} finally {
							progressDialog = null;
						}
						// After a failure the activity stays open with no result, so the user can
						// pick again.
						if (failed) {
							Toast.makeText(ListMusicActivity.this, "Can't pick music", Toast.LENGTH_SHORT).show();
							return;
						}
						final Intent intent = new Intent();
						intent.putExtra("linkAudio", pickedAudioFile);
						intent.putExtra("duration", duration);
						ListMusicActivity.this.setResult(RESULT_OK, intent);
						finish();
						return;
					}
					// Chains the next command only from this callback, so two commands never
					// overlap.
					runTrimCommands(step, commands, pickedAudioFile,
							output);
				}
			});
		} catch (FFmpegCommandAlreadyRunningException e) {
			// The library throws this when another ffmpeg command is still running; the dialog
			// closes and nothing is returned.
			progressDialog.dismiss();
			Toast.makeText(this, "Can't pick music", Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	/**
	 * Shows the session track's name and its h:m:s duration, plus a Remove button, or "No Music"
	 * when there is no track or it cannot be opened. It creates an empty session if
	 * EditVideoActivity has none, so that later reads of editSession find an object.
	 */
	public void showSelectedMusic(ViewGroup container){
		
		musicNameView = IoUtilities.createTextView(getApplicationContext(),
				(int)(screenWidth * 0.05), (int)(screenHeight * 0.01), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		musicNameView.setTextColor(Color.parseColor("#e13b7a"));
		musicNameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		container.addView(musicNameView);
		
		final TextView durationText = IoUtilities.createTextView(getApplicationContext(),
				(int)(screenWidth * 0.05), (int)(screenHeight * 0.05), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		durationText.setTextColor(Color.parseColor("#ffffff"));
		durationText.setTextSize(14);
		container.addView(durationText);
		
		if(EditVideoActivity.editSession == null)
		{
			EditVideoActivity.editSession = new ItemData();
			EditVideoActivity.editSession.clear();
		}
		if(EditVideoActivity.editSession.musicPath != null)
		{
			// Only a path that contains a slash is treated as a file; the name shown is the part
			// after the last slash.
			int slashPos = EditVideoActivity.editSession.musicPath.lastIndexOf("/");
			if(slashPos != -1)
			{
				// This player is prepared synchronously only to read the duration.
				MediaPlayer mPlayer = new MediaPlayer();
				try {
					mPlayer.setDataSource(EditVideoActivity.editSession.musicPath);
					mPlayer.prepare();
				} catch (IOException e) {
					e.printStackTrace();
					mPlayer.release();
					musicNameView.setText("No Music");
					return;
				}
				// Splits milliseconds into hours, minutes and seconds without zero padding. For
				// example, 3,725,000 ms gives 1 hour with 125,000 left, then 2 minutes with 5,000
				// left, then 5 seconds, and shows "1:2:5".
				int remainingMs = mPlayer.getDuration();
				int hour = remainingMs / 3600000;
				remainingMs = remainingMs - (hour * 1000 * 60 * 60);
				int minute = remainingMs / 60000;
				remainingMs = remainingMs - (minute * 1000 * 60);
				int second = remainingMs / 1000;
				
				durationText.setText(hour + ":" + minute + ":" + second);
				
				String fileName = EditVideoActivity.editSession.musicPath.substring(slashPos + 1);
				// Names longer than 25 characters keep their first 24 characters plus "..", so a
				// 30-character name is shown as 26 characters.
				if(fileName.length() > 25)
					fileName = fileName.substring(0, 24) + "..";
				musicNameView.setText(fileName);
				
				final TextView removeButton = IoUtilities.createTextView(getApplicationContext(),
						(int)(screenWidth * 0.78), (int)(screenHeight * 0.03), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				removeButton.setTextColor(Color.parseColor("#ffffff"));
				removeButton.setTextSize(18);
				removeButton.setText("Remove");
				container.addView(removeButton);
				
				// Removal takes two taps. The first tap only changes the labels and turns the
				// button into Apply. Tapping Apply clears musicPath and calls addAudioToVideo with
				// an empty path, which returns the removal result and finishes.
				removeButton.setOnTouchListener(new OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
						{
							removeButton.setTextColor(Color.parseColor("#d6f893"));
							break;
						}
						case MotionEvent.ACTION_UP:
						{
							removeButton.setTextColor(Color.parseColor("#ffffff"));
							if(removeButton.getText().equals("Remove"))
							{
								musicNameView.setText("No Music");
								durationText.setText("");
								removeButton.setText("Apply");
							}
							else
							{
								EditVideoActivity.editSession.musicPath = null;
								addAudioToVideo("", "", "");
							}
							break;
						}
						}
						return true;
					}
				});
				
				// Tapping the panel opens the preview dialog for the current track, with its name
				// taken after the last slash.
				container.setOnTouchListener(new OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
						{
							container.setBackgroundColor(Color.parseColor("#d6f893"));
							break;
						}
						case MotionEvent.ACTION_UP:
						{
							container.setBackgroundColor(Color.parseColor("#282828"));
							if(!EditVideoActivity.editSession.musicPath.equals(""))
							{
								int slashPos = EditVideoActivity.editSession.musicPath.lastIndexOf("/");
								if(slashPos != -1)
								{
									String fileName = EditVideoActivity.editSession.musicPath.substring(slashPos + 1);
									showMusicPreviewDialog(EditVideoActivity.editSession.musicPath, fileName);
								}
							}							
						}
						}
						return true;
					}
				});
			} else
				musicNameView.setText("No Music");
		} else
			musicNameView.setText("No Music");
	}
	
	/*
	 * Load list of sample music file
	 */
	public void loadMusicList(ListView musicList) {			
		 if (musicFileNames != null)
		 {
			 // The static list is cleared instead of replaced, so anything holding the old
			 // reference sees the refreshed contents.
			 musicFileNames.clear();
		 }
		 else 
		 {
			 musicFileNames = new ArrayList<String>();
		 }
		 
		 scanMusicDirectory(musicFileNames);
		 musicAdapter = new MusicListAdapter(
					ListMusicActivity.this, musicFileNames, true);
		 musicList.setAdapter(musicAdapter);
		 musicList.setOnItemClickListener(new OnItemClickListener() {
			
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					
					// The position is used as an index into musicFileNames, and the full path is
					// rebuilt with AppPaths.musicFilePath.
					String pickedAudioFile = AppPaths.musicFilePath(musicFileNames.get(position));
					if(IoUtilities.fileExists(pickedAudioFile))
					{
						Intent intent = new Intent(ListMusicActivity.this, CutMusicActivity.class);
						intent.putExtra("audio", pickedAudioFile);
						startActivityForResult(intent, ListMusicActivity.this.trimRequest);
					} else
						Toast.makeText(ListMusicActivity.this, "Click icon download", Toast.LENGTH_SHORT).show();
				 }		
		  });
		  
		  //Load more music items
		  MusicLoaderTask.items = new ArrayList<>();
		  // The static items list was reset just above, so this run does not inherit items from an
		  // earlier run.
		  MusicLoaderTask loadMusicItems = new MusicLoaderTask(ListMusicActivity.this, musicList, null, true);
		  loadMusicItems.execute();			
	}
	
	/*
	 * Scan the music directory for audio files
	 */
	public void scanMusicDirectory(ArrayList<String> fileFound) {		
		// mkdir creates the music directory if it is missing. listFiles returns null when the path
		// is not a readable directory, and the scan then ends with nothing added. Only bare names
		// are added, not full paths.
		String musicDir = AppPaths.musicDir();
		File f = new File(musicDir);
		f.mkdir();
		File[] files = f.listFiles();
		
		if(files == null || files.length<=0)
		{
			return;
		}
				
		for (int i = 0; i < files.length; i++) {
			String fileName = files[i].getName();
			if(fileName.contains(".mp3") || fileName.contains(".aac") || fileName.contains(".mid") ||
					fileName.contains(".ogg") || fileName.contains(".wav"))
			    fileFound.add(files[i].getName());
        }		
	}
	
	/*
	 * Show custom sample music dialog so user can listen to sample music 
	 */
	public void showMusicPreviewDialog(final String filePath, String musicName){
		
		// The dialog is 90% of the screen width, with a 1.7:1 width-to-height ratio; a
		// 1080-pixel-wide screen gives 972 by 571.
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_show_music);
		dialog.getWindow().setLayout((int) (screenWidth * 0.9),
				(int) ((screenWidth * 0.9) / 1.7));
		final int dialogWidth = (int) (screenWidth * 0.9);
		final int dialogHeight = (int) ((screenWidth * 0.9) / 1.7);
		final FrameLayout layoutRootDialog = (FrameLayout) dialog
				.findViewById(R.id.layout_root_dialog);
		final FrameLayout.LayoutParams paramsRootDialog = new FrameLayout.LayoutParams(
				dialogWidth, dialogHeight);
		
		layoutRootDialog.setBackgroundColor(Color.parseColor("#ffffff"));
		
		final FrameLayout btnCancel = new FrameLayout(getApplicationContext());
		// Cancel and Add Music each take half the dialog's width and the bottom 20% of its height,
		// for example 486 by 114 on a 972 by 571 dialog.
		FrameLayout.LayoutParams btnCancelParams = new FrameLayout.LayoutParams(
				dialogWidth / 2, (int) (dialogHeight * 0.2));
		btnCancelParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
		btnCancel.setLayoutParams(btnCancelParams);
		btnCancel.setBackgroundColor(Color.parseColor("#b2c7c9"));
		layoutRootDialog.addView(btnCancel);
		
		btnCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				btnCancel.setBackgroundColor(Color.parseColor("#e6245f"));
				dialog.dismiss();
			}
		});
		
		final TextView txtCancel = new TextView(getApplicationContext());
		FrameLayout.LayoutParams cancelTextParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		cancelTextParams.gravity = Gravity.CENTER;
		txtCancel.setLayoutParams(cancelTextParams);
		txtCancel.setText("Cancel");
		txtCancel.setTextColor(Color.WHITE);
		txtCancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		btnCancel.addView(txtCancel);
		
		final FrameLayout btnAdd = new FrameLayout(getApplicationContext());
		FrameLayout.LayoutParams btnAddParams = new FrameLayout.LayoutParams(
				dialogWidth / 2, (int) (dialogHeight * 0.2));
		btnAddParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
		btnAdd.setLayoutParams(btnAddParams);
		btnAdd.setBackgroundColor(Color.parseColor("#419ea9"));
		TextView txtAdd = new TextView(getApplicationContext());
		FrameLayout.LayoutParams addTextParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		addTextParams.gravity = Gravity.CENTER;
		txtAdd.setLayoutParams(addTextParams);
		txtAdd.setText("Add Music");
		txtAdd.setTextColor(Color.WHITE);
		txtAdd.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		btnAdd.addView(txtAdd);
		layoutRootDialog.addView(btnAdd);
		
		btnAdd.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				btnCancel.setBackgroundColor(Color.parseColor("#e6245f"));
				dialog.dismiss();
				if(EditVideoActivity.editSession.musicPath == null) {
					ListMusicActivity.this.previewPlayer.getDuration();
				} else {
					if(!EditVideoActivity.editSession.musicPath.equals(filePath)) {
						ListMusicActivity.this.previewPlayer.getDuration();
					}
				}
			}
		});

		try {
			// prepare blocks until the file is ready, so playback starts at once and loops. On
			// IOException the player is released and the method returns before dialog.show, so no
			// dialog appears.
			previewPlayer = new MediaPlayer();
			previewPlayer.setDataSource(filePath);
			previewPlayer.prepare();
			previewPlayer.start();
			previewPlayer.setLooping(true);
		} catch (IOException e) {
			previewPlayer.release();
			Toast.makeText(this, "Can't pick music", Toast.LENGTH_SHORT).show();
			return;
		}

		previewPlayer.setOnPreparedListener(new OnPreparedListener() {
			
			@Override
			public void onPrepared(MediaPlayer mp) {
			}
		});
		
		final ImageView btnPlayPause = CollageUtils.createCenterImageView(getApplicationContext(), dialogWidth / 3, 
				- dialogWidth / 14, dialogWidth / 6, dialogWidth / 6);
		btnPlayPause.setBackgroundResource(R.drawable.icon_play_music);
		layoutRootDialog.addView(btnPlayPause);
		
		// Toggles play and pause on ACTION_UP, using isPlaying to decide; ACTION_DOWN only swaps
		// in the pressed icon.
		btnPlayPause.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				{
					btnPlayPause.setBackgroundResource(R.drawable.icon_play_music_press);						
					 break;
				}
				case MotionEvent.ACTION_UP:
				{
					btnPlayPause.setBackgroundResource(R.drawable.icon_play_music);
					if(previewPlayer.isPlaying())
						previewPlayer.pause();
					else
						previewPlayer.start();
					 break;
				}
				
				}
				return true;
			}
		});
		
		final TextView musicNameText = IoUtilities.createTextView(getApplicationContext(), dialogWidth / 30, 
				dialogHeight / 40, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Names in the dialog longer than 20 characters keep their first 19 characters plus "..".
		if(musicName.length() > 20)
			musicName = musicName.substring(0, 19) + "..";
		musicNameText.setText("Name: " + musicName);
		musicNameText.setTextColor(Color.BLACK);
		musicNameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		layoutRootDialog.addView(musicNameText);
		
		// Uses the same h:m:s split as showSelectedMusic; for example, 185,000 ms shows as
		// "0:3:5".
		int duration = previewPlayer.getDuration();
		int hour = duration / 3600000;
		duration = duration - (hour * 1000 * 60 * 60);
		int minute = duration / 60000;
		duration = duration - (minute * 1000 * 60);
		int second = duration / 1000;
				
		final TextView musicDurationText = IoUtilities.createTextView(getApplicationContext(), dialogWidth / 30, 
				dialogHeight / 4, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		musicDurationText.setText("Duration: " + hour + ":" + minute + ":" + second);
		musicDurationText.setTextColor(Color.BLACK);
		musicDurationText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		layoutRootDialog.addView(musicDurationText);
		
		final TextView musicNoteText = IoUtilities.createTextView(getApplicationContext(), dialogWidth / 30, 
				dialogHeight / 2, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		musicNoteText.setText("Music: Freestockmusic");
		musicNoteText.setTextColor(Color.BLACK);
		musicNoteText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		layoutRootDialog.addView(musicNoteText);
        
		dialog.show();
		
		// Stops and releases the player however the dialog closes, whether by either button or by
		// back press. If any of those calls throws, the field is nulled instead.
		dialog.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				try
				{
					previewPlayer.stop();
					previewPlayer.reset();
					previewPlayer.release(); 
				} catch (Exception ex)
				{
					previewPlayer = null;
				}
			}
		});		
	}
}
