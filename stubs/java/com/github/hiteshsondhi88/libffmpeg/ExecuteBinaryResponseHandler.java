// Stand-in for FFmpegAndroid's ExecuteBinaryResponseHandler: empty callbacks for FFmpeg.execute.
package com.github.hiteshsondhi88.libffmpeg;

public class ExecuteBinaryResponseHandler {
    public void onStart() {
    }

    public void onFinish() {
    }

    public void onSuccess(String message) {
    }

    public void onFailure(String message) {
    }

    public void onProgress(String message) {
    }
}
