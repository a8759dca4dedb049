/*
 * Reads EXIF from one JPEG with ExifInterface and writes chosen tags into another, or stamps a
 * marker into the user comment tag. Each method opens its own ExifInterface, and changes reach the
 * file only when saveAttributes runs.
 */
package com.tencent.utils;

import android.location.Location;
import android.media.ExifInterface;

import java.io.IOException;

/**
 * Copies the camera's EXIF onto the pictures the app writes, and marks how a picture was made.
 */
public class ExifUtils {
    /**
     * Shooting data taken from the source; tags missing there are skipped, leaving whatever the
     * destination already has.
     */
    private static final String[] COPIED_TAGS = {
            ExifInterface.TAG_DATETIME, ExifInterface.TAG_MAKE, ExifInterface.TAG_MODEL,
            ExifInterface.TAG_F_NUMBER, ExifInterface.TAG_EXPOSURE_TIME, ExifInterface.TAG_ISO_SPEED_RATINGS,
            ExifInterface.TAG_FOCAL_LENGTH, ExifInterface.TAG_FLASH, ExifInterface.TAG_WHITE_BALANCE };

    private static final String MARK_BEAUTY = "beauty";
    private static final String MARK_NORMAL = "normal";

    /**
     * Writes the shooting data of the source picture, the place and the description into the
     * destination picture. A null place or description leaves that part out.
     */
    public static void copyExif(String srcPath, String dstPath, Location location, String description)
            throws IOException {
        ExifInterface src = new ExifInterface(srcPath);
        ExifInterface dst = new ExifInterface(dstPath);
        for (String tag : COPIED_TAGS) {
            String value = src.getAttribute(tag);
            if (value != null) {
                dst.setAttribute(tag, value);
            }
        }
        if (location != null) {
            double lat = location.getLatitude();
            double lon = location.getLongitude();
            // toRational drops the sign, so the hemisphere goes into the REF tags: latitude -33.5
            // is written as 33/1,30/1,0/1000 with ref S.
            dst.setAttribute(ExifInterface.TAG_GPS_LATITUDE, toRational(lat));
            dst.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, lat >= 0 ? "N" : "S");
            dst.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, toRational(lon));
            dst.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, lon >= 0 ? "E" : "W");
        }
        if (description != null) {
            dst.setAttribute(ExifInterface.TAG_IMAGE_DESCRIPTION, description);
        }
        dst.saveAttributes();
    }

    /**
     * Degrees as EXIF writes them: "degrees/1,minutes/1,seconds*1000/1000".
     */
    private static String toRational(double coordinate) {
        coordinate = Math.abs(coordinate);
        // Example: 22.5431 gives 22 degrees, then 32.586 minutes truncated to 32, and the
        // remaining 0.586 minutes are 35.16 seconds, written as 35160/1000.
        int degrees = (int) coordinate;
        coordinate = (coordinate - degrees) * 60;
        int minutes = (int) coordinate;
        int millis = (int) Math.round((coordinate - minutes) * 60 * 1000);
        return degrees + "/1," + minutes + "/1," + millis + "/1000";
    }

    /**
     * Both markers go into TAG_USER_COMMENT, replacing any earlier comment there.
     */
    public static void markBeautyPhoto(String path) throws IOException {
        mark(path, MARK_BEAUTY);
    }

    public static void markNormalPhoto(String path) throws IOException {
        mark(path, MARK_NORMAL);
    }

    private static void mark(String path, String value) throws IOException {
        // A null path is silently ignored; other errors surface as the IOException.
        if (path == null) {
            return;
        }
        ExifInterface exif = new ExifInterface(path);
        exif.setAttribute(ExifInterface.TAG_USER_COMMENT, value);
        exif.saveAttributes();
    }
}
