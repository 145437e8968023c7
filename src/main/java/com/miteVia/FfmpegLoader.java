/*
 * Keeps one lazily created FfmpegLoader and, on first creation, stores the library's FFmpeg
 * instance in a public static field and asks it to load its binary. The load callbacks take no
 * action, so the outcome of the load is not reported here.
 */
package com.miteVia;

import android.content.Context;

import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

public class FfmpegLoader {

    public static FFmpeg ffmpeg;
    private static FfmpegLoader instance;
    /**
     * init runs only when the instance is first created; later calls return the same object
     * whatever context they pass. Calling init directly replaces ffmpeg and starts another load.
     */
    public static FfmpegLoader getInstance(Context context) {
        if(instance == null) {
            instance = new FfmpegLoader();
            init(context);
        }
        return instance;
    }

    public static void init(Context context) {
        ffmpeg = FFmpeg.getInstance(context);
        try {
            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {
                @Override
                public void onStart() {
                }

                @Override
                public void onFailure() {

                }

                @Override
                public void onSuccess() {
                }

                @Override
                public void onFinish() {
                }
            });

        } catch (FFmpegNotSupportedException e) {
        }
    }
}
