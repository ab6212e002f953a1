/*
 * Robolectric tests for the ringtone picker Harry_Fullscreen_Id_Music_List: tab 0 lists rows from
 * a fake MediaStore provider, and tab 1 lists audio files found under external storage. Each test
 * fills one of these sources and opens the tab through openTab, which selects the tab and drains
 * the main looper so the loaded rows reach the ListView. Most tests then call searchPlayAndSet to
 * filter, play, cancel and confirm a ringtone. The provider fake is registered in @Before, and the
 * assertions read what it recorded. AsyncTask work runs inline, except in one test that queues it
 * to run after the screen is gone.
 */
package com.norsalix.app.photocallerscreen.id;

import static com.norsalix.app.photocallerscreen.Screens.context;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.norsalix.app.photocallerscreen.R;
import com.norsalix.app.photocallerscreen.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MusicListTest {
    /**
     * Fake MediaStore provider: rows are put per URI, cursors holds the cursors opened for each
     * URI, and inserted collects the ContentValues the screen inserts.
     */
    Screens.Rows media;

    @Before
    public void mediaStore() {
        // The background half of each AsyncTask runs inline on the calling thread, but its result
        // reaches the UI only when the main looper is idled, as openTab does.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        media = Screens.Rows.register(MediaStore.AUTHORITY, "_id", "title", "title_key", "_data");
    }

    @Test
    public void systemRingtonesAreListedSearchedPlayedAndSet() throws Exception {
        String internal = MediaStore.Audio.Media.INTERNAL_CONTENT_URI.toString();
        // The list must come back as Zed, chime, chime2, which is ordinal order: 'Z' (90) sorts
        // before 'c' (99), and a prefix sorts before its longer form.
        String[] titles = {"chime2", "chime", "Zed"};
        // Each row goes under the list URI and under its own item URI, since the screen also
        // queries items by their own URI, as the closed-cursor check below shows.
        for (int id = 0; id < titles.length; id++) {
            Object[] row = {id, titles[id], titles[id], "/system/media/audio/ringtones/" + titles[id] + ".ogg"};
            media.put(internal, row);
            media.put(internal + "/" + id, row);
        }

        ListView list = openTab(0);
        assertEquals("Zed", ((models.AudioItem) list.getItemAtPosition(0)).getName());
        assertEquals("chime", ((models.AudioItem) list.getItemAtPosition(1)).getName());
        assertEquals("chime2", ((models.AudioItem) list.getItemAtPosition(2)).getName());

        // The per-item cursor must be closed once the list has loaded, so it does not stay open
        // after the query.
        assertTrue(media.cursors.get(internal + "/0").isClosed());

        // ME2 matches only chime2, so the filter must ignore case and match inside the name, which
        // drops chime and Zed.
        searchPlayAndSet(list, "ME2", "/system/media/audio/ringtones/chime2.ogg");
    }

    @Test
    public void ringtoneWithoutExtensionIsSetAndOneWithoutPathIsSkipped() {
        String internal = MediaStore.Audio.Media.INTERNAL_CONTENT_URI.toString();
        // Bell has a path with no extension, and Lost has a null path, which the screen must skip
        // instead of inserting.
        Object[][] rows = {{0, "Bell", "Bell", "/system/media/audio/ringtones/Bell"}, {1, "Lost", "Lost", null}};
        for (Object[] row : rows) {
            media.put(internal, row);
            media.put(internal + "/" + row[0], row);
        }

        ListView list = openTab(0);
        // Sorted, Bell sits at position 0 and Lost at 1; Lost is confirmed first, so the single
        // insert can only be Bell's.
        for (int position = 1; position >= 0; position--) {
            list.getOnItemLongClickListener().onItemLongClick(list, null, position, 0);
            ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        }
        assertEquals(1, media.inserted.size());
        assertEquals("Bell", media.inserted.get(0).getAsString(MediaStore.MediaColumns.TITLE));
    }

    @Test
    public void leavingWhileTheListsLoadDropsTheirResults() {
        List<Runnable> loads = new ArrayList<>();
        // Queue the loads instead of running them, so the screen can be torn down while they are
        // still pending.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        ActivityController<Harry_Fullscreen_Id_Music_List> screen = Robolectric.buildActivity(Harry_Fullscreen_Id_Music_List.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Two queued loads, one for each tab's page.
        assertEquals(2, loads.size());

        screen.pause().stop().destroy();
        // The loads run only after destroy and their results are then delivered; the test passes
        // as long as this throws nothing.
        loads.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void audioFilesAreListedSearchedPlayedAndSet() throws Exception {
        File storage = Environment.getExternalStorageDirectory();
        // b.mp3 sits in a subfolder and notes.txt is not audio, so a count of 2 shows the scan
        // goes into folders and drops the text file.
        new File(storage, "Music").mkdirs();
        new File(storage, "Music/b.mp3").createNewFile();
        new File(storage, "A.m4a").createNewFile();
        new File(storage, "notes.txt").createNewFile();

        ListView list = openTab(1);
        assertEquals(2, list.getCount());
        assertEquals("A.m4a", ((models.AudioItem) list.getItemAtPosition(0)).getName());
        assertEquals("b.mp3", ((models.AudioItem) list.getItemAtPosition(1)).getName());

        searchPlayAndSet(list, "b", new File(storage, "Music/b.mp3").getAbsolutePath());
    }

    /** The tab's list once its loader has run; both tabs' pages are made with the screen. */
    private ListView openTab(int tab) {
        Harry_Fullscreen_Id_Music_List screen = Robolectric.buildActivity(Harry_Fullscreen_Id_Music_List.class).setup().get();
        // Selecting the tab moves the pager; idling the main looper then delivers the loader's
        // result and lays out the list.
        screen.tabLayout.getTabAt(tab).select();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(tab, screen.viewPager.getCurrentItem());
        // Each banner container must hold exactly one ad view.
        assertEquals(1, ((ViewGroup) screen.findViewById(R.id.adview_container_adbanner)).getChildCount());
        assertEquals(1, ((ViewGroup) screen.findViewById(R.id.adview_container_adbanner2)).getChildCount());
        // FragmentPagerAdapter tags its pages as android:switcher:<pager id>:<position>, which is
        // how this tab's fragment is found.
        ListView list = screen.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + tab)
                .getView().findViewById(R.id.list);
        // A positive height shows the list was given room on screen.
        assertTrue(list.getHeight() > 0);
        return list;
    }

    /**
     * Common flow on a loaded list: the query must leave one row, clicking it plays its path, a
     * long click answered No inserts nothing, and one answered Yes inserts the path, shows a toast
     * and sets the system ringtone; clearing the query then restores every row.
     */
    private void searchPlayAndSet(ListView list, String query, String path) {
        int all = list.getCount();
        EditText search = ((View) list.getParent()).findViewById(R.id.search);
        search.setText(query);
        assertEquals(1, list.getCount());

        // ShadowMediaPlayer accepts only data sources with registered MediaInfo; this one is 5000
        // ms long and prepares with no delay.
        DataSource played = DataSource.toDataSource(context(), Uri.parse(path));
        ShadowMediaPlayer.addMediaInfo(played, new ShadowMediaPlayer.MediaInfo(5000, 0));
        list.performItemClick(null, 0, 0);
        // The adapter's static selectedPosition records the clicked row, and the screen's static
        // mediaPlayer is the player that must be playing it.
        assertEquals(0, adapters.RingtoneListAdapter.selectedPosition);
        assertEquals(played, shadowOf(Harry_Fullscreen_Id_Music_List.mediaPlayer).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(Harry_Fullscreen_Id_Music_List.mediaPlayer).getState());

        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // No must close the dialog without inserting anything into the provider.
        dialog.findViewById(R.id.no).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(0, media.inserted.size());
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        assertEquals(path, media.inserted.get(0).getAsString(MediaStore.MediaColumns.DATA));
        assertEquals(context().getString(R.string.ring_changed), ShadowToast.getTextOfLatestToast());
        // getContentUriForPath picks the internal audio table for a /system path and the external
        // table for a path under external storage, so each test checks the table that matches its
        // file.
        assertEquals(MediaStore.Audio.Media.getContentUriForPath(path) + "/101",
                Settings.System.getString(context().getContentResolver(), Settings.System.RINGTONE));

        // Clearing the query must bring back every row counted before the search.
        search.setText("");
        assertEquals(all, list.getCount());
    }
}
