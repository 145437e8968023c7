/*
 * Builds FFmpeg arguments for four video operations: placing a clip on a 640x640 canvas, muxing a
 * video stream with an audio stream, cutting a time range, and blending an effect clip over a
 * video. overlayCommand and splitEffectCommands return space-joined strings, while mergeCommand
 * and trimCommand return argument arrays that are already split. The commands from
 * splitEffectCommands must run in list order, because later ones read the temporary files written
 * by earlier ones.
 */
package com.miteVia;

import com.miteVia.views.EffectVideo;
import com.miteVia.views.IoUtilities;

import java.util.ArrayList;

public class FfmpegCommands {
    /**
     * The input is scaled to scaleWidth with height -2, which keeps the aspect ratio and an even
     * height, then placed at overlayX, overlayY on a blank 640x640 base; shortest=1 ends the
     * output with the input.
     */
    public static String overlayCommand(String inputPath, String outputPath, int scaleWidth, int scaleHeight, int overlayX, int overlayY) {
        return "-i " + inputPath + " -filter_complex nullsrc=size=640x640[base];[0:v]setpts=PTS-STARTPTS,scale=" + scaleWidth + ":-2[upperleft];[base][upperleft]overlay=shortest=1::x=" + overlayX + ":y=" + overlayY + " -vcodec mpeg4 -preset ultrafast -q:v 1 -strict experimental " + outputPath;
    }
    /**
     * Both variants copy video stream 0:0 and encode audio 1:0 as AAC. Only when the audio is
     * longer than the video is -shortest added, so the output stops where the video ends.
     */
    public static String[] mergeCommand(String videoPath, String audioPath, String outputPath, long vTime, long aTime) {
        if (aTime > vTime) {
            return new String[]{
                    "-i", videoPath,
                    "-i", audioPath,
                    "-acodec", "aac",
                    "-vcodec", "copy",
                    "-map", "0:0",
                    "-map", "1:0",
                    "-strict", "-2",
                    "-shortest",
                    outputPath
            };
        } else {
            return new String[]{
                    "-i", videoPath,
                    "-i", audioPath,
                    "-acodec", "aac",
                    "-vcodec", "copy",
                    "-map", "0:0",
                    "-map", "1:0",
                    "-strict", "-2",
                    outputPath
            };
        }
    }
    /**
     * start and end must be integer strings: start "5" and end "12" seek to 5 and copy 7 seconds.
     * Non-numeric text throws NumberFormatException.
     */
    public static String[] trimCommand(String inputPath, String outputPath, String start, String end) {
        return new String[]{
                "-ss", "" + start,
                "-i", inputPath,
                "-t", "" + (Integer.parseInt(end) - Integer.parseInt(start)),
                "-c", "copy", outputPath
        };
    }
    public static ArrayList<String> splitEffectCommands(String inputPath, String outputPath, EffectVideo effect
                                        ) {
        ArrayList<String> commands = new ArrayList<String>();
        String effectPath = AppPaths.effectVideoFilePath(effect.videoName);
        String tsPath = AppPaths.outputTempFilePath("ts.ts");
        String effectSum = AppPaths.outputTempFilePath("effectSum.mp4");
        long inputDurationMs = IoUtilities.getVideoDuration(inputPath);
        // When the input outlasts the effect clip, the effect is first looped by concatenation;
        // otherwise it is blended directly and -shortest trims the result.
        if (inputDurationMs > effect.durationSeconds * 1000) {
            // smallest repeat count covering the input, falling back to 1
            int splitTimes = 1;
            // A 25 s input with a 10 s effect gives splitTimes 3, since 25000 < 30000 first holds
            // at 3. If no count below 20 covers the input, splitTimes falls back to 1.
            while (true) {
                if (splitTimes >= 20) {
                    splitTimes = 1;
                    break;
                }
                if (inputDurationMs < effect.durationSeconds * 1000 * splitTimes) {
                    break;
                }
                splitTimes++;
            }
            // For splitTimes 3 this gives "concat:" followed by the same transport-stream path
            // three times, joined by "|".
            String concatPath = "concat:" + tsPath;
            for (int i = 2; i <= splitTimes; i++) {
                concatPath = concatPath + "|" + tsPath;
            }
            // The effect is remuxed into an Annex B transport stream, capped at 30 seconds, which
            // the concat protocol can join by plain concatenation.
            String toTsCommand = "-i " + effectPath + " -c copy -bsf h264_mp4toannexb -t 30 " + tsPath;
            String concatCommand = "-i " + concatPath + " -c copy -bsf:a aac_adtstoasc " + effectSum;
            // The effect is blended over the input in overlay mode with component 0 opacity 0.6;
            // shortest=1 and -shortest end the output with the shorter stream.
            String blendCommand = "-i " + inputPath + " -i " + effectSum + " -filter_complex [0:v][1:v]blend=shortest=1:all_mode='overlay':c0_opacity=0.6 -vcodec mpeg4 -q:v 1 -preset ultrafast -strict experimental -shortest " + outputPath;
            commands.add(toTsCommand);
            commands.add(concatCommand);
            commands.add(blendCommand);
        } else {
            String blendCommand = "-i " + inputPath + " -i " + effectPath + " -filter_complex [0:v][1:v]blend=shortest=1:all_mode='overlay':c0_opacity=0.6 -vcodec mpeg4 -q:v 1 -preset ultrafast -strict experimental -shortest " + outputPath;
            commands.add(blendCommand);
        }
        return commands;
    }
}
