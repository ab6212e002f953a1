/*
 * Hosts a two-tab ViewPager whose pages come from TabPagerAdapter, labelled from the system and
 * external strings, under two adaptive banner ads. It also owns a static MediaPlayer. Each
 * onCreate releases any earlier player and creates a fresh one. onPause remembers whether sound
 * was playing so onResume restarts only that playback, and back resets the player. Header and
 * back-button sizes are scaled from a 1080x1920 reference.
 */
package com.norsalix.app.photocallerscreen.id;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.tabs.TabLayout;
import com.norsalix.app.photocallerscreen.R;

import adapters.TabPagerAdapter;

public class Harry_Fullscreen_Id_Music_List extends AppCompatActivity {

    ViewPager viewPager;
    ImageView back;
    TextView title;
    TabLayout tabLayout;
    LinearLayout headLay, headLay2;
    TabPagerAdapter adapter;
    Typeface typeface;
    /**
     * Static, so the player stays reachable after this activity finishes, and each onCreate
     * releases it and makes a new one.
     */
    public static MediaPlayer mediaPlayer;
    /**
     * Set in each onPause and read in the following onResume; it stays false until the first
     * pause, so the first resume starts nothing.
     */
    boolean resumePlayback;

    @Override
    public void onBackPressed() {
        // Stops any playback before leaving; the object is kept so the next onCreate can release
        // it.
        if (mediaPlayer != null)
            mediaPlayer.reset();
        super.onBackPressed();
    }

    @SuppressLint("WrongConstant")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.harry_fullscreen_id_music_list);
        // Each of the two containers gets its own AdView, since one view cannot sit in two
        // parents.
        loadAdBanner(findViewById(R.id.adview_container_adbanner));
        loadAdBanner(findViewById(R.id.adview_container_adbanner2));
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        typeface = Typeface.createFromAsset(getAssets(), "montserrat.regular.ttf");
        if (mediaPlayer != null)
            mediaPlayer.release();
        mediaPlayer = new MediaPlayer();
        viewPager = findViewById(R.id.viewpager);
        adapter = new TabPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);

        tabLayout = findViewById(R.id.tablayout);
        tabLayout.setupWithViewPager(viewPager);

        headLay = findViewById(R.id.head_lay);
        headLay2 = findViewById(R.id.head_lay2);
        back = findViewById(R.id.back);
        title = findViewById(R.id.title);

        // Moves the tab indicator when the user swipes pages; together with TabSelectedListener
        // below, taps and swipes keep tab and page in step both ways.
        TabLayout.TabLayoutOnPageChangeListener
                htab = new TabLayout.TabLayoutOnPageChangeListener(tabLayout);
        viewPager.addOnPageChangeListener(htab);

        // The tab count comes from the adapter linked just above. Only the first two tabs get
        // label text here; any further tab would get a custom view with no text.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TextView tv = (TextView) LayoutInflater.from(this).inflate(R.layout.harry_fullscreen_id_custom_tab, null);
            tv.setTypeface(typeface);
            tv.setTextSize(18);

            if (i == 0) {
                tv.setText(R.string.system);
            }
            if (i == 1) {
                tv.setText(R.string.external);
            }
            tabLayout.getTabAt(i).setCustomView(tv);
        }

        title.setTypeface(typeface);
        tabLayout.setOnTabSelectedListener(new TabSelectedListener());
        back.setOnClickListener(new BackClickListener());
        Toast.makeText(this, getString(R.string.set_ring_msg), Toast.LENGTH_SHORT).show();
        setupHeader();
    }

    /**
     * Adaptive anchored banners take their width in dp, so screen pixels are divided by density:
     * 1080 px at density 2.625 gives 411 dp. Size and unit id are both set before loadAd.
     */
    private void loadAdBanner(FrameLayout adContainerView) {
        AdView adView = new AdView(this);
        adView.setAdUnitId(getResources().getString(R.string.adaptive_banner));
        adContainerView.addView(adView);
        AdRequest.Builder builder = new AdRequest.Builder();
        builder.addTestDevice("YOUR_TEST_DEVICE_ID");

        AdRequest adRequest = builder.build();
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // The cast truncates, so the banner never asks for more width than the screen has.
        int adWidth = (int) (widthPixels / density);
        adView.setAdSize(AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth));
        adView.loadAd(adRequest);
    }

    @Override
    protected void onPause() {
        // Only a ringtone that is playing is paused here, and only that one starts again on resume.
        resumePlayback = mediaPlayer != null && mediaPlayer.isPlaying();
        if (resumePlayback) {
            mediaPlayer.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        // The flag is true only when sound was actually playing at the last pause, so a player
        // that was idle or reset is not started here.
        if (resumePlayback) {
            mediaPlayer.start();
        }
        super.onResume();
    }

    /**
     * Both header rows share one params object 175 px tall at the 1920 reference, which is 116 px
     * on a 1280-tall screen.
     */
    void setupHeader() {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                175 * getResources().getDisplayMetrics().heightPixels / 1920);
        headLay.setLayoutParams(lp);
        headLay2.setLayoutParams(lp);
        // Width and height scale separately, so the back button is square only at the reference
        // ratio; on 720x1600 it becomes 66x83.
        RelativeLayout.LayoutParams lp_p = new RelativeLayout.LayoutParams(100 * getResources().getDisplayMetrics().widthPixels / 1080,
                100 * getResources().getDisplayMetrics().heightPixels / 1920);

        lp_p.addRule(RelativeLayout.CENTER_VERTICAL);
        int margin_h = 30 * getResources().getDisplayMetrics().widthPixels / 1080;
        lp_p.setMargins(margin_h, 0, 0, 0);
        back.setLayoutParams(lp_p);
    }

    class BackClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // Goes through the activity's onBackPressed so the button also resets the shared
            // player.
            Harry_Fullscreen_Id_Music_List.this.onBackPressed();
        }
    }

    class TabSelectedListener implements TabLayout.OnTabSelectedListener {

        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            // Only selection matters; unselect and reselect leave the pager where it is.
            viewPager.setCurrentItem(tab.getPosition());
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    }
}
