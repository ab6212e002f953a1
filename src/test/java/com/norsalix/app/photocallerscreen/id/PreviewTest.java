/*
 * Robolectric test of Harry_Fullscreen_Id_Display_Preview, which rings the set ringtone over a
 * sample caller. The test sets the system ringtone, captures the MediaPlayer the screen creates,
 * and then takes the activity through pause, resume, back and destroy, checking the player's state
 * at each step.
 */
package com.norsalix.app.photocallerscreen.id;

import static com.norsalix.app.photocallerscreen.Screens.context;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.Settings;
import android.widget.TextView;

import com.norsalix.app.photocallerscreen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PreviewTest {

    @Test
    public void previewRingsOverTheSampleCaller() {
        Uri ringtone = Uri.parse("content://media/internal/audio/media/1");
        Settings.System.putString(context().getContentResolver(), Settings.System.RINGTONE, ringtone.toString());
        // Registered so that ShadowMediaPlayer can open the ringtone URI the screen reads from
        // settings.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context(), ringtone), new ShadowMediaPlayer.MediaInfo(5000, 0));
        MediaPlayer[] player = new MediaPlayer[1];
        // The create listener hands back the player the screen makes, which the test could not
        // reach otherwise.
        ShadowMediaPlayer.setCreateListener((created, shadow) -> player[0] = created);
        // Empty CallerID preferences make the screen fall back to the sample number and name
        // strings checked below.
        context().getSharedPreferences("CallerID", Context.MODE_PRIVATE).edit().clear().commit();

        ActivityController<Harry_Fullscreen_Id_Display_Preview> controller =
                Robolectric.buildActivity(Harry_Fullscreen_Id_Display_Preview.class).setup();
        Harry_Fullscreen_Id_Display_Preview preview = controller.get();

        assertEquals(context().getString(R.string.num), ((TextView) preview.findViewById(R.id.c_num)).getText().toString());
        assertEquals(context().getString(R.string.screen_name), ((TextView) preview.findViewById(R.id.c_name)).getText().toString());
        assertTrue(preview.findViewById(R.id.bg_video).getBackground() instanceof BitmapDrawable);
        ShadowMediaPlayer shadow = org.robolectric.Shadows.shadowOf(player[0]);
        assertEquals(State.STARTED, shadow.getState());
        assertTrue(player[0].isLooping());

        controller.pause();
        assertEquals(State.PAUSED, shadow.getState());
        controller.resume();
        assertEquals(State.STARTED, shadow.getState());
        preview.onBackPressed();
        // ShadowMediaPlayer reports IDLE after reset() and STOPPED after stop(), so a back press
        // must reset the player.
        assertEquals(State.IDLE, shadow.getState());
        controller.pause().stop().destroy();
        // END is the state after release(), so destroying the screen must release the player.
        assertEquals(State.END, shadow.getState());
    }
}
