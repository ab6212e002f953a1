/*
 * Lets the user crop, rotate and flip an image inside a crop frame locked to 9:16, then writes the
 * crop as a full-quality JPEG into a dot-prefixed folder named after the app on external storage.
 * Where the result goes depends on the static isMediaPicked flag of
 * Harry_Fullscreen_Id_Start_Activity. When it is set, the file is always "All.jpg" and its path is
 * stored with pos 100 in the "CallerID" preferences. Otherwise a timestamped file is written and
 * its path is left in SharedState.lastPath. setupLayout sizes the toolbar icons against a
 * 1080x1920 reference and relies on onCreate having found the views first.
 */
package com.norsalix.app.photocallerscreen.id;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norsalix.app.photocallerscreen.R;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Crop screen for the image in SharedState.lastUri. A successful save writes a JPEG and returns
 * RESULT_OK to the caller.
 */
public class Harry_Fullscreen_Id_Crop extends Activity {
    CropImageView img;
    ImageView back, done, rotate_left;
    ImageView rotate_right;
    ImageView flip_h;
    ImageView flip_v;
    TextView title;
    /**
     * Running total of rotation, never wrapped: each tap adds or subtracts 90, so two left taps
     * give -180, and the total is passed whole to setRotatedDegrees.
     */
    int rotate_degree;
    Typeface typeface;

    /**
     * Scales each size by the real screen against a 1080x1920 reference, multiplying before the
     * integer division to keep precision; on a 720x1280 screen the back button becomes 64*720/1080
     * = 42 by 55*1280/1920 = 36 pixels.
     */
    void setupLayout() {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(64 * getResources().getDisplayMetrics().widthPixels / 1080, 55 * getResources().getDisplayMetrics().heightPixels / 1920);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        int pad = 30 * getResources().getDisplayMetrics().widthPixels / 1080;
        lp.setMargins(pad, 0, 0, 0);
        back.setLayoutParams(lp);

        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(64 * getResources().getDisplayMetrics().widthPixels / 1080, 55 * getResources().getDisplayMetrics().heightPixels / 1920);
        lp2.addRule(RelativeLayout.CENTER_VERTICAL);
        lp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp2.setMargins(0, 0, pad, 0);
        done.setLayoutParams(lp2);


        // One params object is shared by all four edit buttons, so any later change to it affects
        // every one of them.
        RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(103 * getResources().getDisplayMetrics().widthPixels / 1080, 87 * getResources().getDisplayMetrics().heightPixels / 1920);
        lp3.addRule(RelativeLayout.CENTER_IN_PARENT);
        rotate_right.setLayoutParams(lp3);
        rotate_left.setLayoutParams(lp3);
        flip_v.setLayoutParams(lp3);
        flip_h.setLayoutParams(lp3);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.harry_fullscreen_id_crop);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        img = findViewById(R.id.img);
        back = findViewById(R.id.back);
        done = findViewById(R.id.done);
        rotate_left = findViewById(R.id.rotate_left);
        rotate_right = findViewById(R.id.rotate_right);
        flip_h = findViewById(R.id.flip_h);
        flip_v = findViewById(R.id.flip_v);
        title = findViewById(R.id.title);
        title.setTextSize(18);
        typeface = Typeface.createFromAsset(getAssets(), "montserrat.regular.ttf");
        title.setTypeface(typeface);
        img.setImageUriAsync(SharedState.lastUri);
        // Locks the crop window to portrait 9:16, the shape of a full-screen phone display.
        img.setFixedAspectRatio(true);
        img.setAspectRatio(9, 16);

        rotate_degree = 0;


        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bitmap cropped = img.getCroppedImage();

                // The dot before the app name follows the Unix convention for hidden folders.
                String root = Environment.getExternalStorageDirectory() + "/."
                        + getResources().getString(R.string.app_name);
                // The fixed name makes each picked-media save overwrite the previous one, while
                // the timestamp gives every other save its own file.
                String file_name = Harry_Fullscreen_Id_Start_Activity.isMediaPicked ? "All.jpg"
                        : "img_" + Harry_Fullscreen_Id_Start_Activity.formatTimestamp(System.currentTimeMillis()) + ".jpg";
                File imgDir = new File(root);
                // The result of mkdirs is ignored; if the folder cannot be made, opening the
                // stream throws and the catch below handles it.
                imgDir.mkdirs();
                File imgFile = new File(imgDir, file_name);
                // Removing the old file first means a save under the same name replaces it instead
                // of leaving stale content.
                if (imgFile.exists())
                    imgFile.delete();
                try {
                    FileOutputStream out = new FileOutputStream(imgFile);
                    cropped.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.flush();
                    out.close();
                    if (Harry_Fullscreen_Id_Start_Activity.isMediaPicked) {
                        SharedPreferences.Editor sh = getSharedPreferences("CallerID", MODE_PRIVATE).edit();
                        sh.putInt("pos", 100);
                        sh.putString("image_url", imgFile.getAbsolutePath());
                        sh.apply();
                        sh.commit();
                    } else {
                        SharedState.lastPath = imgFile.getAbsolutePath();
                    }
                    // The intent carries no extras; the caller learns of success only from
                    // RESULT_OK, and the saved path travels through preferences or SharedState.
                    Intent j = new Intent(
                            getApplicationContext(),
                            Harry_Fullscreen_Id_Start_Activity.class);
                    setResult(RESULT_OK, j);
                    finish();
                } catch (Exception e) {
                    // On any write failure nothing is returned, the activity stays open and the
                    // only trace is this log line.
                    Log.e("Save : ", "Failed");
                }

            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving this way finishes without setResult, so the caller receives
                // RESULT_CANCELED, Android's default.
                onBackPressed();
            }
        });
        rotate_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rotate_degree -= 90;
                img.setRotatedDegrees(rotate_degree);
            }
        });
        rotate_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rotate_degree += 90;
                img.setRotatedDegrees(rotate_degree);
            }
        });
        flip_h.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                img.flipImageHorizontally();
            }
        });
        flip_v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                img.flipImageVertically();
            }
        });

        // Must run after the findViewById calls above, since setupLayout sets params on those
        // fields.
        setupLayout();
    }
}
