package com.tencent.ttpic.util;

import android.media.ExifInterface;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * What a photo file tells of itself: when and where it was taken.
 */
public class FileUtil {

    /** The EXIF date it was taken, else the time the file was last changed (0 for no file). */
    public static long getTimestamp(String path) {
        try {
            String date = new ExifInterface(path).getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL);
            if (date != null) {
                return new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US).parse(date).getTime();
            }
        } catch (IOException | ParseException e) {
            // no date in it
        }
        return new File(path).lastModified();
    }

    /** The EXIF latitude and longitude, or null. */
    public static double[] getLocation(String path) {
        float[] latLong = new float[2];
        try {
            return new ExifInterface(path).getLatLong(latLong) ? new double[] {latLong[0], latLong[1]} : null;
        } catch (IOException e) {
            return null;
        }
    }
}
