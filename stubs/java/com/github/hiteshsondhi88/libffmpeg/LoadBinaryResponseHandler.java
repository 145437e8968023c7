// Stand-in for FFmpegAndroid's LoadBinaryResponseHandler: empty callbacks for FFmpeg.loadBinary.
package com.github.hiteshsondhi88.libffmpeg;

public class LoadBinaryResponseHandler {
    public void onStart() {
    }

    public void onFinish() {
    }

    public void onSuccess() {
    }

    public void onFailure() {
    }
}
