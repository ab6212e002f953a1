/*
 * Tests the crop screen on a 288x144 image, red on the left and blue on the right. The cases check
 * that the crop keeps a 9:16 portrait ratio through turns and flips, that done writes a
 * timestamped JPEG and returns OK, and that back returns cancelled and writes nothing. The corner
 * colours reveal orientation: which colour lands top-left shows whether the image was turned or
 * mirrored.
 */
package com.norsalix.app.photocallerscreen.id;

import static com.norsalix.app.photocallerscreen.Screens.BLUE;
import static com.norsalix.app.photocallerscreen.Screens.RED;
import static com.norsalix.app.photocallerscreen.Screens.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;

import com.norsalix.app.photocallerscreen.R;
import com.norsalix.app.photocallerscreen.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CropTest {
    Harry_Fullscreen_Id_Crop crop;

    @Before
    public void openOnAWideImage() throws Exception {
        // The activity is built without an intent, so the image reaches it only through
        // SharedState.lastUri.
        SharedState.lastUri = Uri.fromFile(Screens.image(288, 144));
        // Cleared so that the back test can show that nothing was saved.
        SharedState.lastPath = "";
        Harry_Fullscreen_Id_Start_Activity.isMediaPicked = false;
        crop = Robolectric.buildActivity(Harry_Fullscreen_Id_Crop.class).setup().get();
    }

    @Test
    public void turnsAndFlipsChangeTheNineBySixteenCrop() {
        // Height 144 limits the crop, so it is 144 * 9 / 16 = 81 wide; it straddles the colour
        // boundary at x = 144, which puts red top-left and blue bottom-right.
        assertCrop(81, 144, RED, BLUE);
        click(crop, R.id.flip_h);
        assertCrop(81, 144, BLUE, RED);
        click(crop, R.id.flip_h);

        // Turned right, the image is 144 wide and 288 tall, so width limits the crop: 144 wide by
        // 144 * 16 / 9 = 256 tall, with the red half now on top.
        click(crop, R.id.rotate_right);
        assertCrop(144, 256, RED, BLUE);
        click(crop, R.id.flip_v);
        assertCrop(144, 256, BLUE, RED);
        click(crop, R.id.flip_v);

        // Two left turns from the right-turned state equal one left turn of the original, which
        // brings the blue half to the top.
        click(crop, R.id.rotate_left);
        click(crop, R.id.rotate_left);
        assertCrop(144, 256, BLUE, RED);
    }

    /** The crop's size and its colours at the top-left and bottom-right corners. */
    private void assertCrop(int width, int height, int topLeft, int bottomRight) {
        // getCroppedImage applies the current turns and flips, so the size and colours reflect
        // every click made so far.
        Bitmap cropped = crop.img.getCroppedImage();
        assertEquals(width, cropped.getWidth());
        assertEquals(height, cropped.getHeight());
        assertEquals(topLeft, cropped.getPixel(0, 0));
        assertEquals(bottomRight, cropped.getPixel(width - 1, height - 1));
    }

    @Test
    public void doneSavesATimestampedJpeg() {
        click(crop, R.id.done);

        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        // The path itself is the failure message, so a mismatch shows the actual name; the pattern
        // requires exactly fourteen digits between img_ and .jpg.
        assertTrue(SharedState.lastPath, SharedState.lastPath.matches(".*/img_\\d{14}\\.jpg"));
        assertTrue(new File(SharedState.lastPath).length() > 0);
    }

    @Test
    public void backLeavesWithoutSaving() {
        click(crop, R.id.back);

        // isFinishing shows that back closes the screen; the checks below show that no result or
        // file was produced.
        assertTrue(crop.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(crop).getResultCode());
        assertEquals("", SharedState.lastPath);
    }
}
