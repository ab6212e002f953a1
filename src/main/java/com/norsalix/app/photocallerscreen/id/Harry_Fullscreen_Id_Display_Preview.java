/*
 * Shows a mock incoming-call screen: a bundled avatar, a sample name and number, a shaking accept
 * button, the device's default ringtone on loop, and a background built from the image path stored
 * under "image_url" in the "CallerID" preferences. That image is blurred for the background; when
 * no file exists at the path, a bundled drawable is blurred instead. The MediaPlayer follows the
 * activity's lifecycle. It is created and started in onCreate, paused in onPause, started in
 * onResume, reset on back and released in onDestroy.
 */
package com.norsalix.app.photocallerscreen.id;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norsalix.app.photocallerscreen.R;

import java.io.File;

public class Harry_Fullscreen_Id_Display_Preview extends Activity {
    private MediaPlayer mp;
    ImageView img, acceptButton, bg_video;
    TextView title, num;
    Animation shake;
    String image_url;
    Typeface typeface;
    SharedPreferences sharedPreferences;

    /**
     * Shrinks the image to 5% of its size before blurring, so a 7.5 radius gives a heavy blur once
     * the small result is stretched as a background; a 1080x1920 source becomes 54x96. A side
     * under 10 pixels rounds to 0, and createScaledBitmap then throws.
     */
    public Bitmap blurBitmap(Context context, Bitmap sentBitmap) {

        float radius = 7.5f;

        float scale = 0.05f;

        int width = Math.round(sentBitmap.getWidth() * scale);
        int height = Math.round(sentBitmap.getHeight() * scale);

        Bitmap bitmap = Bitmap.createScaledBitmap(sentBitmap, width, height, false);

        // Provides an output bitmap of the same size and config as the input, which the two
        // allocations need to match.
        Bitmap outputBitmap = Bitmap.createBitmap(bitmap);

        RenderScript rs = RenderScript.create(context);
        // U8_4 matches 8-bit RGBA pixels, the layout of the scaled bitmap.
        ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        Allocation tmpIn = Allocation.createFromBitmap(rs, bitmap);
        Allocation tmpOut = Allocation.createFromBitmap(rs, outputBitmap);
        theIntrinsic.setRadius(radius);
        theIntrinsic.setInput(tmpIn);
        theIntrinsic.forEach(tmpOut);
        // The blur is written into the allocation, so it must be copied back before the bitmap
        // holds the result.
        tmpOut.copyTo(outputBitmap);

        return outputBitmap;
    }

    @Override
    public void onBackPressed() {
        if (mp != null) {
            // Reset rather than release, so the player object still exists for the release in
            // onDestroy.
            mp.reset();
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.harry_fullscreen_id_display_preview);
        typeface = Typeface.createFromAsset(getAssets(), "montserrat.regular.ttf");
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        img = findViewById(R.id.c_img);
        acceptButton = findViewById(R.id.c_accept);
        num = findViewById(R.id.c_num);
        title = findViewById(R.id.c_name);
        num.setText(getResources().getString(R.string.num));
        title.setText(getResources().getString(R.string.screen_name));
        num.setTypeface(typeface);
        title.setTypeface(typeface);
        num.setShadowLayer(5, 5, 5, Color.BLACK);
        title.setShadowLayer(5, 5, 5, Color.BLACK);
        img.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.vk));

        // Height and width are both derived from screen width, so the avatar stays square: 250 px
        // at 1080 wide, 166 px at 720 wide.
        int h = 250 * getResources().getDisplayMetrics().widthPixels / 1080;
        int w = 250 * getResources().getDisplayMetrics().widthPixels / 1080;
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w, h);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        img.setLayoutParams(lp);

        sharedPreferences = getSharedPreferences("CallerID", Context.MODE_PRIVATE);
        Uri ringtoneUri = RingtoneManager.getActualDefaultRingtoneUri(getApplicationContext(), RingtoneManager.TYPE_RINGTONE);
        image_url = sharedPreferences.getString("image_url", "");

        // Any failure while preparing the ringtone is caught, and the screen simply stays silent.
        try {
            mp = new MediaPlayer();
            mp.setDataSource(this, ringtoneUri);
            mp.prepare();
            mp.setLooping(true);
            mp.start();
        } catch (Exception e) {
            e.toString();
        }

        shake = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake);
        acceptButton.startAnimation(shake);

        bg_video = findViewById(R.id.bg_video);
        // The fallback drawable is used whenever no file exists at the stored path.
        if (new File(image_url).exists()) {
            bg_video.setBackgroundDrawable(new BitmapDrawable(getResources(), blurBitmap(Harry_Fullscreen_Id_Display_Preview.this, BitmapFactory.decodeFile(image_url))));
        } else {
            bg_video.setBackgroundDrawable(new BitmapDrawable(getResources(), blurBitmap(Harry_Fullscreen_Id_Display_Preview.this, BitmapFactory.decodeResource(getResources(), R.drawable.preimg))));
        }
        bg_video.setImageBitmap(BitmapFactory.decodeFile(image_url));
    }

    @Override
    protected void onPause() {
        // Pausing here and restarting in onResume keeps the ringtone tied to the screen being
        // visible. After back has reset the player there is nothing to pause.
        if (mp != null && mp.isPlaying()) {
            mp.pause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (mp != null) {
            // Frees the player's native resources; this is valid whether or not back has already
            // reset it.
            mp.release();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        if (mp != null) {
            // Restarts the ringtone that onPause stopped when the screen comes back into view.
            mp.start();
        }
        super.onResume();
    }
}
