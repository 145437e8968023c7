// Stand-in for FFmpegAndroid's FFmpegNotSupportedException (declared by loadBinary; the stand-in never throws it).
package com.github.hiteshsondhi88.libffmpeg.exceptions;

public class FFmpegNotSupportedException extends Exception {
}
