// Stand-in for FFmpegAndroid's FFmpeg: hands each command to the host's `ffmpeg` (found on PATH) in a process,
// one command at a time. onStart is called at once; output lines (onProgress), onSuccess/onFailure (exit 0 or not)
// and onFinish are posted to the main thread, as the library's AsyncTask does.
package com.github.hiteshsondhi88.libffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFmpeg {
    private static FFmpeg instance;
    private volatile Process process;

    private FFmpeg() {
    }

    public static FFmpeg getInstance(Context context) {
        if (instance == null) {
            instance = new FFmpeg();
        }
        return instance;
    }

    // Fails when no ffmpeg executable is on PATH.
    public void loadBinary(final LoadBinaryResponseHandler handler) throws FFmpegNotSupportedException {
        handler.onStart();
        boolean found = false;
        // The library picks its bundled binary by CPU and throws FFmpegNotSupportedException on an
        // unsupported one. Here nothing is thrown, and the result depends only on an ffmpeg being
        // on PATH.
        for (String dir : String.valueOf(System.getenv("PATH")).split(File.pathSeparator)) {
            found |= new File(dir, "ffmpeg").canExecute();
        }
        final boolean loaded = found;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (loaded) {
                handler.onSuccess();
            } else {
                handler.onFailure();
            }
            handler.onFinish();
        });
    }

    // Runs `ffmpeg -y -nostdin <cmd...>` so it never waits for an answer.
    public void execute(String[] cmd, final ExecuteBinaryResponseHandler handler) throws FFmpegCommandAlreadyRunningException {
        if (process != null && process.isAlive()) {
            throw new FFmpegCommandAlreadyRunningException("FFmpeg command is already running, you are only allowed to run single command at a time");
        }
        final Handler main = new Handler(Looper.getMainLooper());
        // This stub adds -y and -nostdin; the library runs the given arguments unchanged after its
        // own binary path.
        List<String> args = new ArrayList<String>(Arrays.asList("ffmpeg", "-y", "-nostdin"));
        args.addAll(Arrays.asList(cmd));
        handler.onStart();
        try {
            process = new ProcessBuilder(args).redirectErrorStream(true).start();
        } catch (IOException e) {
            final String message = e.getMessage();
            main.post(() -> {
                handler.onFailure(message);
                handler.onFinish();
            });
            return;
        }
        final Process p = process;
        new Thread(() -> {
            StringBuilder output = new StringBuilder();
            int exit = -1;
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    final String progress = line;
                    output.append(line).append('\n');
                    main.post(() -> handler.onProgress(progress));
                }
                exit = p.waitFor();
            } catch (IOException | InterruptedException e) {
                output.append(e);
            }
            final boolean success = exit == 0;
            final String result = output.toString();
            main.post(() -> {
                if (success) {
                    handler.onSuccess(result);
                } else {
                    handler.onFailure(result);
                }
                handler.onFinish();
            });
        }).start();
    }
}
