/*
 * Helpers shared by the Robolectric suites. They launch the manifest's launcher activity, build a
 * two-colour PNG whose halves reveal orientation after cropping, answer pending for-result starts,
 * and run the crop screen. Rows is a fake content provider: it keys stored rows by URI plus the
 * first selection argument, maps them onto whatever columns a query asks for, and records inserts
 * and returned cursors for inspection.
 */
package com.norsalix.app.photocallerscreen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.norsalix.app.photocallerscreen.id.Harry_Fullscreen_Id_Crop;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/** Starts the app's screens as the host does, and the host's providers the tests fill. */
public final class Screens {
    /**
     * Both colours are fully opaque ARGB values, so they compare equal to getPixel results from a
     * decoded image.
     */
    public static final int RED = 0xFFFF0000;
    public static final int BLUE = 0xFF0000FF;

    private Screens() {
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** The launcher activity, resolved from the manifest's MAIN/LAUNCHER intent. */
    public static Activity launch() throws Exception {
        Intent intent = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        // The class comes from the launcher intent, so tests follow whichever activity the
        // manifest marks as launcher rather than naming it.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs the activity through create, start, resume and visible, so the returned
        // screen is fully shown.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** A width x height PNG, red on its left half and blue on its right. */
    public static File image(int width, int height) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Example: a width of 288 makes columns 0 to 143 red and columns 144 to 287 blue.
                image.setRGB(x, y, x < width / 2 ? RED : BLUE);
            }
        }
        File file = File.createTempFile("picked", ".png");
        ImageIO.write(image, "png", file);
        return file;
    }

    /** Answers the caller's pending request with this result and returns what it starts next. */
    public static Intent answer(Activity caller, int resultCode, Intent data) {
        ShadowActivity shadow = shadowOf(caller);
        // The oldest pending for-result start is the one this call answers.
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        // Empties the plain started-activity queue so that the peek below sees only what the
        // result handler starts.
        while (shadow.getNextStartedActivity() != null) {
            // drops what was started before this answer
        }
        shadow.receiveResult(request.intent, resultCode, data);
        // Peeks rather than consumes, which leaves the start in the queue for a later answer or
        // cropAndReturn; the value is null when the handler starts nothing.
        return shadow.peekNextStartedActivity();
    }

    /** Runs the crop screen the caller started, presses done and hands its result back. */
    public static Intent cropAndReturn(Activity caller) {
        ShadowActivity shadow = shadowOf(caller);
        // The crop screen is built from the exact intent the caller sent, so it receives the same
        // extras and data.
        Intent cropIntent = shadow.peekNextStartedActivityForResult().intent;
        Activity crop = Robolectric.buildActivity(Harry_Fullscreen_Id_Crop.class, cropIntent).setup().get();
        click(crop, R.id.done);
        // The crop screen's own result code and data go back to the caller as if the system had
        // delivered them.
        return answer(caller, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
    }

    /** A content provider answering each query with the rows the test put in, by URI. */
    public static class Rows extends ContentProvider {
        public final Map<String, List<Object[]>> rows = new HashMap<>();
        public final List<ContentValues> inserted = new ArrayList<>();
        public final Map<String, Cursor> cursors = new HashMap<>();
        String[] columns;

        /**
         * columns names the values in the order that put stores them; each query maps its
         * projection names onto these indexes.
         */
        public static Rows register(String authority, String... columns) {
            Rows rows = Robolectric.setupContentProvider(Rows.class, authority);
            rows.columns = columns;
            return rows;
        }

        public void put(String uri, Object... row) {
            rows.computeIfAbsent(uri, k -> new ArrayList<>()).add(row);
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Example: a query with first selection argument "1" reads the rows put under the URI
            // followed by "?1"; a query without arguments uses the bare URI as its key.
            String key = args != null && args.length > 0 ? uri + "?" + args[0] : uri.toString();
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] row : rows.getOrDefault(key, new ArrayList<>())) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    // Each projected name must be one of the registered columns, since its value
                    // is copied from that column's index in the stored row.
                    values[i] = row[Arrays.asList(columns).indexOf(projection[i])];
                }
                cursor.addRow(values);
            }
            // The last cursor returned for each key is kept, so tests can inspect it afterwards.
            cursors.put(key, cursor);
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "audio/ogg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            inserted.add(values);
            // The returned id is the insert count plus 100, for example 101 after the first
            // insert, appended to the URI that was inserted into.
            return Uri.withAppendedPath(uri, String.valueOf(inserted.size() + 100));
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
