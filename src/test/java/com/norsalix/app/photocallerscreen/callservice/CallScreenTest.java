/*
 * Runs the incoming-call path end to end. A ringing broadcast goes through the real receiver, then
 * the display service it starts runs, and the overlay windows that service adds are read back from
 * the shadow WindowManager. The cases are: a saved number with a photo and a contact name, the
 * switched-off flag, a caller with no saved image, an unreadable image, and the keep-alive
 * service's twelve-second loop. SharedState and isActive are static and shared across the process,
 * so each test sets the values it reads.
 */
package com.norsalix.app.photocallerscreen.callservice;

import static com.norsalix.app.photocallerscreen.Screens.context;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.norsalix.app.photocallerscreen.R;
import com.norsalix.app.photocallerscreen.Screens;
import com.norsalix.app.photocallerscreen.id.Harry_Fullscreen_Id_Start_Activity;
import com.norsalix.app.photocallerscreen.id.SharedState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CallScreenTest {
    /**
     * The application shadow queues started and stopped services; each getNext call removes one
     * entry, so the assertions consume them in order.
     */
    final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
    final TelephonyManager telephony = (TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE);

    @Test
    public void ringingCallShowsTheCallersPhotoUntilTheCallEnds() throws Exception {
        // A real PNG on disk, so decodeFile produces a non-null bitmap for the saved number.
        String photo = Screens.image(288, 144).getAbsolutePath();
        db.DatabaseHelper database = new db.DatabaseHelper(context());
        database.createDatabase();
        database.openDatabase();
        // The row is stored under the ringing number's last ten digits, which is the form
        // savedImage compares; "100" stands in the pos column.
        database.insertNumber("9876543210", "100", photo);
        Screens.Rows contacts = Screens.Rows.register(ContactsContract.AUTHORITY, "display_name");
        // The key is the phone-lookup URI of the full number, with no selection argument, matching
        // exactly what contactName queries.
        contacts.put(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode("+919876543210")).toString(), "Asha");
        // Starting from a known brightness of 80 lets the test check that the call raises it to
        // 255 and later puts it back.
        Settings.System.putInt(context().getContentResolver(), "screen_brightness", 80);

        ring();
        Intent started = app.getNextStartedService();
        // Only create is run, so everything asserted below must already be in place once create
        // returns.
        ServiceController<Harry_Fullscreen_Id_Display_Service> call = Robolectric.buildService(Harry_Fullscreen_Id_Display_Service.class, started).create();

        List<View> windows = overlays();
        assertEquals(1, windows.size());
        assertEquals("+919876543210", ((TextView) windows.get(0).findViewById(R.id.c_num)).getText().toString());
        assertEquals("Asha", ((TextView) windows.get(0).findViewById(R.id.c_name)).getText().toString());
        assertEquals(photo, SharedState.lastPath);
        assertNotNull(SharedState.callerBitmap);
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertEquals(255, Settings.System.getInt(context().getContentResolver(), "screen_brightness"));

        // Nothing has stopped yet, because the call is still ringing.
        assertNull(app.getNextStoppedService());
        // When the call state goes idle, the service stops itself; the next assertion checks that
        // the stopped component is the one started.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertEquals(started.getComponent(), app.getNextStoppedService().getComponent());
        // Destroying the service must remove the overlay window and restore the brightness that
        // was saved.
        call.destroy();
        assertEquals(0, overlays().size());
        assertEquals(80, Settings.System.getInt(context().getContentResolver(), "screen_brightness"));
        // A second idle change after destroy stops nothing, which proves the service no longer
        // reacts to call state once it is destroyed.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertNull(app.getNextStoppedService());
    }

    @Test
    public void switchedOffCallerScreenShowsNothing() {
        // commit writes synchronously, so the receiver already reads false when the broadcast
        // arrives.
        context().getSharedPreferences("aaaaaaaa", Context.MODE_PRIVATE).edit().putBoolean("cs", false).commit();
        ring();
        // No service starts at all, because the receiver returns before touching SharedState.
        assertNull(app.getNextStartedService());
    }

    @Test
    public void unknownCallerGetsTheDefaultBackgroundElsePreimg() {
        // With invalid data disallowed, a missing or broken file decodes to null as it would on a
        // device, instead of to a placeholder bitmap.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        // With no database row and no contact, this default path, which names no real file, is the
        // one used.
        context().getSharedPreferences("CallerID", Context.MODE_PRIVATE).edit().putString("image_url", "/nowhere/All.jpg").commit();
        ring();

        assertEquals("/nowhere/All.jpg", SharedState.lastPath);
        assertEquals("", SharedState.callerName);
        assertNull(SharedState.callerBitmap);
        // A null bitmap must not stop the overlay from appearing.
        Robolectric.buildService(Harry_Fullscreen_Id_Display_Service.class, app.getNextStartedService()).create();
        assertEquals(1, overlays().size());
    }

    @Test
    public void undecodablePhotoStillShowsTheCallScreen() throws Exception {
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        // The empty temp file exists but holds no image, so decoding fails on a path that really
        // exists.
        String empty = File.createTempFile("All", ".jpg").getAbsolutePath();
        context().getSharedPreferences("CallerID", Context.MODE_PRIVATE).edit().putString("image_url", empty).commit();
        ring();

        Robolectric.buildService(Harry_Fullscreen_Id_Display_Service.class, app.getNextStartedService()).create();
        assertEquals("+919876543210", ((TextView) overlays().get(0).findViewById(R.id.c_num)).getText().toString());
    }

    private void ring() {
        // The call state is set on the telephony shadow for code that reads or listens to it, and
        // the same number is also sent in the broadcast extras that the receiver reads.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "+919876543210");
        context().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "+919876543210"));
        // Runs the queued broadcast delivery on the main looper before the test reads any results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<View> overlays() {
        WindowManager windowManager = (WindowManager) context().getSystemService(Context.WINDOW_SERVICE);
        // The shadow keeps every view added to this WindowManager and not yet removed, so its size
        // is the overlay count.
        return ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews();
    }

    @Test
    public void keepAliveOpensTheEmptyScreenEveryTwelveSecondsWhileMainIsInactive() {
        // isActive is static and survives from earlier tests, so it is set explicitly here.
        Harry_Fullscreen_Id_Start_Activity.isActive = false;
        // The service gets two start commands and the queue is then cleared; finding exactly one
        // activity after 12 s shows that the repeated start does not run a second timer.
        ServiceController<Harry_Fullscreen_Id_Always_On> keepAlive = Robolectric.buildService(Harry_Fullscreen_Id_Always_On.class).create().startCommand(0, 1).startCommand(0, 2);
        app.clearNextStartedActivities();

        // Advances the main looper's clock by exactly one twelve-second period.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        Intent opened = app.getNextStartedActivity();
        assertEquals(Harry_Fullscreen_Id_Start_Sevice.class.getName(), opened.getComponent().getClassName());
        assertNull(app.getNextStartedActivity());
        Activity empty = Robolectric.buildActivity(Harry_Fullscreen_Id_Start_Sevice.class, opened).create().get();
        // The empty screen finishes itself during create.
        assertTrue(empty.isFinishing());

        Harry_Fullscreen_Id_Start_Activity.isActive = true;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        // While the main screen is active, a full period passes without the empty screen being
        // opened.
        assertNull(app.getNextStartedActivity());

        // Removing the task must make the service schedule a new start of itself.
        keepAlive.get().onTaskRemoved(null);
        assertEquals(Harry_Fullscreen_Id_Always_On.class.getName(), app.getNextStartedService().getComponent().getClassName());
    }
}
