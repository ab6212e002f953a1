package com.norsalix.app.photocallerscreen.id;

import android.graphics.Bitmap;
import android.net.Uri;

/**
 * Process-wide static fields; every screen reads and writes one shared copy.
 */
public class SharedState {
    public static int limit = 100;

    public static Bitmap placeholderBitmap;
    public static String lastTitle = "";
    public static String lastArtist = "";
    public static String lastPath = "";
    public static Uri lastUri;
}
