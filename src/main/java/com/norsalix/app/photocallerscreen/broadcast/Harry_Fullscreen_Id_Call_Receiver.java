/*
 * Handles phone-state broadcasts, acting only on the ringing state and only while flag "cs" in
 * preferences "aaaaaaaa" is true or unset. It fills the static SharedState fields in this order:
 * number, contact name, image path, then decoded bitmap. The order matters because the path feeds
 * the decode. Only after that does it start the display service, which reads these fields to fill
 * the overlay.
 */
package com.norsalix.app.photocallerscreen.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;

import com.norsalix.app.photocallerscreen.callservice.Harry_Fullscreen_Id_Display_Service;
import com.norsalix.app.photocallerscreen.id.SharedState;

/**
 * On a ringing call, while the caller-screen switch is on, fills SharedState with the caller's
 * number, contact name and image, then starts the full-screen overlay.
 */
public class Harry_Fullscreen_Id_Call_Receiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing "cs" value counts as on, because the default passed is true.
        if (!TelephonyManager.EXTRA_STATE_RINGING.equals(intent.getStringExtra(TelephonyManager.EXTRA_STATE))
                || !context.getSharedPreferences("aaaaaaaa", Context.MODE_PRIVATE).getBoolean("cs", true)) {
            return;
        }
        String number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
        // A withheld number arrives as null. Storing it as empty lets the lookups below skip null
        // checks.
        SharedState.callerNumber = number == null ? "" : number;
        SharedState.callerName = contactName(context, SharedState.callerNumber);
        SharedState.lastPath = savedImage(context, SharedState.callerNumber);
        // decodeFile returns null for a missing or unreadable file instead of throwing, so
        // callerBitmap can be null here.
        SharedState.callerBitmap = BitmapFactory.decodeFile(SharedState.lastPath);
        context.startService(new Intent(context, Harry_Fullscreen_Id_Display_Service.class));
    }

    /** The contact's display name for the number, empty when no contact has it. */
    private String contactName(Context context, String number) {
        String name = "";
        // A withheld number has nothing to look up.
        if (number.isEmpty()) {
            return name;
        }
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // When several contacts share the number, only the first row's display name is
                // used.
                name = cursor.getString(0);
            }
            cursor.close();
        }
        return name;
    }

    /**
     * The image saved for the number's last ten digits, as the main screen stores them, else the
     * default background.
     */
    private String savedImage(Context context, String number) {
        // Example: a 13-character number made of a "+91" prefix and ten digits keeps only its last
        // ten; a number of ten characters or fewer is compared whole.
        String lastTen = number.length() > 10 ? number.substring(number.length() - 10) : number;
        // The fallback is the default background path saved in preferences "CallerID", or empty
        // when none was saved.
        String path = context.getSharedPreferences("CallerID", Context.MODE_PRIVATE).getString("image_url", "");
        db.DatabaseHelper database = new db.DatabaseHelper(context);
        database.openDatabase();
        Cursor cursor = database.getAllNumbers();
        while (cursor.moveToNext()) {
            // Column 1 holds the number and column 3 the path. Every row is scanned, so when
            // several rows match, the last one's path wins.
            if (lastTen.equals(cursor.getString(1))) {
                path = cursor.getString(3);
            }
        }
        cursor.close();
        database.close();
        return path;
    }
}
