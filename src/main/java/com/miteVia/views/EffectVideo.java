/*
 * Describes one effect clip: its icon, given either by name or by resource id, its length in
 * seconds and its video name.
 */
package com.miteVia.views;

public class EffectVideo {
    public String iconName;
    public int iconResId;
    public int durationSeconds;
    public String videoName;

    public EffectVideo(int durationSeconds, String iconName, String videoName) {
        this.iconName = iconName;
        this.durationSeconds = durationSeconds;
        this.videoName = videoName;
    }

    /**
     * Only iconResId is set here, so iconName stays null. The other constructor leaves iconResId
     * at 0.
     */
    public EffectVideo(int durationSeconds, int iconResId, String videoName) {
        this.iconResId = iconResId;
        this.durationSeconds = durationSeconds;
        this.videoName = videoName;
    }
}
