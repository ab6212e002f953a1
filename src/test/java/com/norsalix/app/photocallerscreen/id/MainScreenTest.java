/*
 * Drives the main screen through its launcher intent. It covers first-launch effects, the "cs"
 * switch in preferences "aaaaaaaa", saving a photo per contact, the camera and gallery background
 * flows, and the volume dialog. Photo flows chain several for-result steps: contact pick, image
 * pick, then crop. Screens.answer answers each one in turn, so every step's result handler runs as
 * it would on a device.
 */
package com.norsalix.app.photocallerscreen.id;

import static com.norsalix.app.photocallerscreen.Screens.answer;
import static com.norsalix.app.photocallerscreen.Screens.click;
import static com.norsalix.app.photocallerscreen.Screens.context;
import static com.norsalix.app.photocallerscreen.Screens.cropAndReturn;
import static com.norsalix.app.photocallerscreen.Screens.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import com.norsalix.app.photocallerscreen.R;
import com.norsalix.app.photocallerscreen.Screens;
import com.norsalix.app.photocallerscreen.callservice.Harry_Fullscreen_Id_Always_On;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void launcherOpensMainScreen() throws Exception {
        // No notification listener is enabled at first, so the launch is expected to send the user
        // to the listener settings.
        assertNull(Settings.Secure.getString(context().getContentResolver(), "enabled_notification_listeners"));
        Activity main = launch();

        assertTrue(main instanceof Harry_Fullscreen_Id_Start_Activity);
        // Launching alone must create the database file.
        assertTrue(context().getDatabasePath("callerid.db").exists());
        // The launch starts the keep-alive service, opens listener settings and shows a toast.
        assertEquals(Harry_Fullscreen_Id_Always_On.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
        // The settings screen is matched by its action string, since it is opened by action rather
        // than by component.
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", shadowOf(main).getNextStartedActivity().getAction());
        assertEquals(context().getString(R.string.receive_msg), ShadowToast.getTextOfLatestToast());
        // Both ad containers must stay hidden.
        assertEquals(View.GONE, main.findViewById(R.id.cv_native_ad).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.cv_native_ad2).getVisibility());

        main.onBackPressed();
        // Back must clear the static isActive flag, which the keep-alive timer checks, and finish
        // the screen.
        assertFalse(Harry_Fullscreen_Id_Start_Activity.isActive);
        assertTrue(main.isFinishing());

        // The setting is a colon-separated list of components; once it includes this app's
        // listener, a new launch opens no settings screen.
        Settings.Secure.putString(context().getContentResolver(), "enabled_notification_listeners", "other.app/.Listener:" + context().getPackageName() + "/.broadcast.Harry_Fullscreen_Id_ServiceDemo");
        assertNull(shadowOf(launch()).getNextStartedActivity());
    }

    @Test
    public void callerScreenSwitchFlipsAndIsKept() throws Exception {
        Activity main = launch();
        ImageView toggle = main.findViewById(R.id.cs);
        SharedPreferences prefs = context().getSharedPreferences("aaaaaaaa", Context.MODE_PRIVATE);

        // One click turns the switch off and stores false right away.
        toggle.performClick();
        assertEquals(R.drawable.toggle1_off, shadowOf(toggle.getDrawable()).getCreatedFromResId());
        assertFalse(prefs.getBoolean("cs", true));

        // A fresh launch shows the stored off state, so the screen must read the preference when
        // it is created.
        ImageView restarted = launch().findViewById(R.id.cs);
        assertEquals(R.drawable.toggle1_off, shadowOf(restarted.getDrawable()).getCreatedFromResId());

        toggle.performClick();
        // A second click on the first screen turns the switch back on and stores true.
        assertEquals(R.drawable.toggle1_on, shadowOf(toggle.getDrawable()).getCreatedFromResId());
        assertTrue(prefs.getBoolean("cs", false));
    }

    @Test
    public void contactPhotoIsStoredUnderTheLastTenDigits() throws Exception {
        // Contact rows are served by URI, and phone rows by the phone URI plus the contact id,
        // which is passed as the first selection argument.
        Screens.Rows contacts = Screens.Rows.register(ContactsContract.AUTHORITY, "_id", "data1");
        // The first two numbers reduce to the same ten digits once the non-digits are dropped, so
        // the second save must replace the first row; the third has only seven digits.
        String[] numbers = {"+91 98765-43210", "(987) 654-3210", "765-4321"};
        for (int id = 0; id < numbers.length; id++) {
            contacts.put(ContactsContract.Contacts.CONTENT_URI + "/" + id, id, numbers[id]);
            contacts.put(ContactsContract.CommonDataKinds.Phone.CONTENT_URI + "?" + id, id, numbers[id]);
        }
        // Contact 3 has a contact row with no number and no phone row at all.
        contacts.put(ContactsContract.Contacts.CONTENT_URI + "/3", 3, null);
        Harry_Fullscreen_Id_Start_Activity main = (Harry_Fullscreen_Id_Start_Activity) launch();

        String first = pickContactPhoto(main, 0);
        Thread.sleep(1000); // the crop names its file by the second
        String second = pickContactPhoto(main, 1);
        assertTrue(new File(second).exists());
        // A different second produces a different file name.
        assertNotEquals(first, second);

        Cursor rows = main.database.getAllNumbers();
        // There is one row, not two: the repeated digits updated the existing row instead of
        // inserting a new one.
        assertEquals(1, rows.getCount());
        rows.moveToFirst();
        assertEquals("9876543210", rows.getString(1));
        assertEquals(second, rows.getString(3));

        for (int tooShortOrNone = 2; tooShortOrNone <= 3; tooShortOrNone++) {
            click(main, R.id.contact);
            // Null means no image picker opened after the contact was picked.
            assertNull(answer(main, Activity.RESULT_OK, new Intent().setData(Uri.parse(ContactsContract.Contacts.CONTENT_URI + "/" + tooShortOrNone))));
            assertEquals("Invalid Number", ShadowToast.getTextOfLatestToast());
        }
        // Rejected contacts add no row.
        assertEquals(1, main.database.getAllNumbers().getCount());
    }

    /** Contact pick, photo pick and crop, as the contact button runs them; returns the saved path. */
    private String pickContactPhoto(Activity main, int contactId) throws Exception {
        click(main, R.id.contact);
        // Answering the contact pick must open the image picker on external images.
        Intent photoPick = answer(main, Activity.RESULT_OK, new Intent().setData(Uri.parse(ContactsContract.Contacts.CONTENT_URI + "/" + contactId)));
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photoPick.getData());
        // The picked image is handed to the crop screen, which cropAndReturn then runs to
        // completion.
        answer(main, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(Screens.image(288, 144))));
        cropAndReturn(main);
        return SharedState.lastPath;
    }

    @Test
    public void cameraPhotoIsCroppedFromTempJpg() throws Exception {
        Activity main = launch();
        click(main, R.id.change_video);
        click(main, R.id.cam);
        // The camera intent carries the output URI where the photo is expected; copying a PNG
        // there stands in for the camera writing it.
        Uri output = shadowOf(main).peekNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.copy(Screens.image(288, 144).toPath(), new File(output.getPath()).toPath());

        // The camera returns no data, so the screen must fall back to the output URI it sent.
        Intent crop = answer(main, Activity.RESULT_OK, null);
        assertEquals(Harry_Fullscreen_Id_Crop.class.getName(), crop.getComponent().getClassName());
        // The crop screen takes its source from SharedState.lastUri, so that field must hold the
        // camera's output URI.
        assertEquals(output, SharedState.lastUri);
    }

    @Test
    public void galleryImageBecomesTheDefaultBackground() throws Exception {
        Activity main = launch();
        View camera = main.findViewById(R.id.cam);
        View gallery = main.findViewById(R.id.gall);
        // change_video toggles both source buttons: the first click shows them and the second
        // hides them.
        click(main, R.id.change_video);
        assertEquals(View.VISIBLE, camera.getVisibility());
        assertEquals(View.VISIBLE, gallery.getVisibility());
        click(main, R.id.change_video);
        assertEquals(View.GONE, camera.getVisibility());
        assertEquals(View.GONE, gallery.getVisibility());

        click(main, R.id.change_video);
        click(main, R.id.gall);
        answer(main, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(Screens.image(288, 144))));
        Intent preview = cropAndReturn(main);

        // The background is saved as All.jpg in a hidden folder named after the app on external
        // storage, and its path is stored in preference image_url.
        File saved = new File(Environment.getExternalStorageDirectory(), "." + context().getString(R.string.app_name) + "/All.jpg");
        assertTrue(saved.exists());
        assertEquals(saved.getAbsolutePath(), context().getSharedPreferences("CallerID", Context.MODE_PRIVATE).getString("image_url", ""));
        // After the background is saved, the preview screen opens.
        assertEquals(Harry_Fullscreen_Id_Display_Preview.class.getName(), preview.getComponent().getClassName());
    }

    @Test
    public void volumeDialogSetsEachStream() throws Exception {
        AudioManager audio = (AudioManager) context().getSystemService(Context.AUDIO_SERVICE);
        // The volumes are set to known values before launch, so the seek bars' starting positions
        // prove that they read the streams.
        audio.setStreamVolume(AudioManager.STREAM_RING, 2, 0);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        Activity main = launch();

        click(main, R.id.volume);
        Dialog dialog = ShadowDialog.getLatestDialog();
        SeekBar ring = dialog.findViewById(R.id.ring_seek);
        SeekBar music = dialog.findViewById(R.id.music_seek);
        assertEquals(2, ring.getProgress());
        assertEquals(5, music.getProgress());

        // Moving a seek bar must change its stream at once, with no confirm step.
        ring.setProgress(4);
        music.setProgress(1);
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_RING));
        assertEquals(1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }
}
