/*
 * Builds the server URLs and local storage paths the app uses from two roots:
 * AppConstants.serverUrl for downloads and rootDir on external storage for files. The URL builders
 * read serverUrl on each call, so reassigning it at runtime changes every later URL. Four
 * directory getters (border theme, music, input image and effect video) create their folder before
 * returning it. The other getters only build strings, so their folders exist only once
 * createDirectories or another caller has made them. createDirectories builds the folder tree and
 * places .nomedia markers in the folders that hold working data.
 */
package com.miteVia;

import android.os.Environment;
import android.util.Log;

import com.miteVia.views.IoUtilities;

import java.io.File;

public class AppPaths {
	/**
	 * Evaluated once when the class loads, so a storage root that changes afterwards is not picked
	 * up; a storage root R gives R/com.miteVia.
	 */
	public static String rootDir = Environment.getExternalStorageDirectory().getPath() + "/" + AppConstants.packageName;
	public static String musicListUrl() {
		return AppConstants.serverUrl + "/public_html/android_ads/get_all_music.php";
	}
	/**
	 * fileName is appended verbatim with no URL encoding, as in each file URL builder below.
	 */
	public static String birthdayParkFileUrl(String fileName) {
		return AppConstants.serverUrl + "/public_html/android_ads/BIRTHDAY_PARK/" + fileName;
	}
	public static String styleFrameFileUrl(String fileName) {
		return AppConstants.serverUrl + "/public_html/android_ads/STYLE_FRAME_EDITOR/" + fileName;
	}
	public static String groupStickerFileUrl(String fileName) {
		return AppConstants.serverUrl + "/public_html/android_ads/GROUP_STICKER/" + fileName;
	}
	public static String birthdayParkItemUrl(String fileName) {
		return AppConstants.serverUrl + "/public_html/android_ads/BIRTHDAY_PARK/" + fileName;
	}
	public static String styleFrameListUrl() {
		return AppConstants.serverUrl + "/public_html/android_ads/get_style_frame_editor_golbal.php";
	}
	public static String birthdayParkListUrl() {
		return AppConstants.serverUrl + "/public_html/android_ads/get_all_theme_birthday_park_editor.php";
	}
	public static String aniHeartListUrl() {
		return AppConstants.serverUrl + "/public_html/android_ads/get_all_theme_ani_heart_creative.php";
	}
	public static String mainStickerListUrl() {
		return AppConstants.serverUrl + "/public_html/android_ads/get_all_main_sticker.php";
	}
	public static String groupStickerListUrl() {
		return AppConstants.serverUrl + "/public_html/android_ads/get_all_group_sticker.php";
	}
	public static String subStickerListUrl() {
		return AppConstants.serverUrl + "/public_html/android_ads/get_all_sub_sticker.php";
	}
	public static String effectVideoListUrl() {
		return AppConstants.serverUrl + "/public_html/android_ads/get_all_effect_video.php";
	}
	public static String effectVideoFileUrl(String fileName) {
		return AppConstants.serverUrl + "/public_html/android_ads/Effect_Video/" + fileName;
	}
	public static String stickerLibraryFileUrl(String fileName) {
		return AppConstants.serverUrl + "/public_html/android_ads/STICKER_LIBRARY/" + fileName;
	}
	public static String groupStickerUrl(String fileName) {
		return AppConstants.serverUrl + "/public_html/android_ads/GROUP_STICKER/" + fileName;
	}
	/**
	 * Two path segments: group g and file f.jpg give .../HEART_CREATIVE/g/f.jpg.
	 */
	public static String heartCreativeUrl(String group, String fileName) {
		return AppConstants.serverUrl + "/public_html/android_ads/HEART_CREATIVE/" + group + "/" + fileName;
	}
	/**
	 * The index file sits inside the group folder and repeats the group name with an .ip suffix,
	 * so group g gives .../HEART_CREATIVE/g/g.ip.
	 */
	public static String heartCreativeIndexUrl(String group) {
		return AppConstants.serverUrl + "/public_html/android_ads/HEART_CREATIVE/" + group + "/" + group + ".ip";
	}
	public static String soundUrl(String fileName) {
		return AppConstants.serverUrl + "/public_html/android_ads/sound/" + fileName;
	}
	/**
	 * Creates the folder on every call before returning it, unlike string-only getters such as
	 * outputDir.
	 */
	public static String borderThemeDir() {
		String result = rootDir + "/border_theme";
		IoUtilities.createDirectory(result);
		return result;
	}
	public static String musicDir() {
		String result = rootDir + "/music";
		IoUtilities.createDirectory(result);
		return result;
	}
	/**
	 * Returns a path only; the music folder itself is made by musicDir or createDirectories.
	 */
	public static String musicFilePath(String fileName) {
		return rootDir + "/music/" + fileName;
	}
	public static String inputImageDir() {
		String result = rootDir + "/input_image";
		IoUtilities.createDirectory(result);
		return result;
	}
	public static String effectVideoFilePath(String fileName) {
		return rootDir + "/effect_video/" + fileName;
	}
	public static String effectVideoDir() {
		String result = rootDir + "/effect_video";
		IoUtilities.createDirectory(result);
		return result;
	}
	/**
	 * A String.format pattern with one integer slot, so index 3 yields .../input_image/3.jpg; the
	 * folder is not created here.
	 */
	public static String inputImagePattern() {
		return rootDir + "/input_image/%d.jpg";
	}
	/**
	 * Each call prefixes fileName with IoUtilities.getTimestampString(), so two calls for the same
	 * name can return different paths; keep the returned value instead of calling again.
	 */
	public static String outputTempFilePath(String fileName) {
		return rootDir + "/output_temp/" + IoUtilities.getTimestampString() + fileName;
	}
	
	public static String outputTempDir() {
		return rootDir + "/output_temp";
	}
	public static String outputDir() {
		return rootDir + "/output";
	}
	
	public static String stickerFilePath(String fileName) {
		return rootDir + "/sticker/" + fileName;
	}
	public static String stickerDir() {
		return rootDir + "/sticker";
	}
	public static String photocollageDir() {
		return rootDir + "/photocollage";
	}
	/**
	 * Uses the same timestamp prefixing as outputTempFilePath, but under the photocollage folder.
	 */
	public static String photocollageFilePath(String fileName) {
		return rootDir + "/photocollage/" + IoUtilities.getTimestampString() + fileName;
	}
	public static String aniThemeDir() {
		return rootDir + "/ani_theme";
	}
	public static String borderThemeFilePath(String fileName) {
		return rootDir + "/border_theme/" + fileName;
	}
	public static String aniThemeFilePath(String fileName) {
		return rootDir + "/ani_theme/" + fileName;
	}
	public static String tempDataDir() {
		return rootDir + "/temp_data";
	}
	
	public static String imageTempFilePath(String fileName) {
		return rootDir + "/image_temp/" + fileName;
	}
	public static String imageTempDir() {
		return rootDir + "/image_temp";
	}
	public static String styleIconDir() {
		return rootDir + "/style_icon";
	}
	public static String musicBackgroundDataDir() {
		return rootDir + "/data_music_background";
	}
	/**
	 * Creates fourteen folders under rootDir and then .nomedia markers in nine of them. The
	 * folders must come first, because creating a file in a missing folder fails and the failure
	 * is only logged. output, output_temp, music, photocollage and anishowdata get no marker, so
	 * the media scanner can index them.
	 */
	public static void createDirectories() {
			// create initial directories
		IoUtilities.createDirectory(AppPaths.rootDir + "/input_image");
		IoUtilities.createDirectory(AppPaths.rootDir + "/output_temp");
		IoUtilities.createDirectory(AppPaths.rootDir + "/music");
		IoUtilities.createDirectory(AppPaths.rootDir + "/border_theme");
		IoUtilities.createDirectory(AppPaths.rootDir + "/effect_video");
		IoUtilities.createDirectory(AppPaths.rootDir + "/photocollage");
		IoUtilities.createDirectory(AppPaths.rootDir + "/ani_theme");
		IoUtilities.createDirectory(AppPaths.rootDir + "/image_temp");
		IoUtilities.createDirectory(AppPaths.rootDir + "/style_icon");
		IoUtilities.createDirectory(AppPaths.rootDir + "/sticker");
		IoUtilities.createDirectory(AppPaths.rootDir + "/temp_data");
		IoUtilities.createDirectory(AppPaths.rootDir + "/data_music_background");
		IoUtilities.createDirectory(AppPaths.rootDir + "/output");
		IoUtilities.createDirectory(rootDir + "/anishowdata");
		
		
		createNoMediaFile(AppPaths.rootDir + "/style_icon", ".nomedia");
		createNoMediaFile(AppPaths.rootDir + "/sticker", ".nomedia");
		createNoMediaFile(AppPaths.rootDir + "/data_music_background", ".nomedia");
		createNoMediaFile(AppPaths.rootDir + "/temp_data", ".nomedia");
		
		createNoMediaFile(AppPaths.rootDir + "/input_image", ".nomedia");
		createNoMediaFile(AppPaths.rootDir + "/border_theme", ".nomedia");
		createNoMediaFile(AppPaths.rootDir + "/effect_video", ".nomedia");
		createNoMediaFile(AppPaths.rootDir + "/ani_theme", ".nomedia");
		createNoMediaFile(AppPaths.rootDir + "/image_temp", ".nomedia");
	}
	/**
	 * createNewFile returns false without error when the file already exists, so repeated calls
	 * leave things unchanged; any failure, such as a missing parent folder, is caught and only
	 * logged.
	 */
	static public void createNoMediaFile(String path, String name) {
		try {
		    new File(path + "/" + name).createNewFile();
		} catch (Exception ex) {
		    Log.d("xx", "can't create new file");
		}
	}
}
