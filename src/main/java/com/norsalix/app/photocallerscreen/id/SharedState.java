/*
 * Holds public static values, a brightness defaulting to 100 plus caller bitmap, name, number,
 * path and URI, that any class reads or writes.
 */
package com.norsalix.app.photocallerscreen.id;

import android.graphics.Bitmap;
import android.net.Uri;

public class SharedState {
    public static int savedBrightness = 100;

    public static Bitmap callerBitmap;
    public static String callerName = "";
    public static String callerNumber = "";
    public static String lastPath = "";
    public static Uri lastUri;
}
