/*
 * Lets the user pick a still photo for the full-screen caller screen and tie it to a contact's
 * number, and change ring and music volume. Gallery and camera picks go through the crop screen
 * and then the preview screen. A contact pick first resolves a mobile number, then asks for an
 * image, then the crop screen, and finally stores the number in the database through sendNumber.
 * SharedState.lastUri carries each chosen image to the crop screen. The static flags, savedNumbers
 * and the preferences editor are shared with other classes. onCreate starts a service, two native
 * banner ads and all button listeners, while onResume requests a new interstitial ad each time.
 */
package com.norsalix.app.photocallerscreen.id;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.norsalix.app.photocallerscreen.R;
import com.norsalix.app.photocallerscreen.callservice.Harry_Fullscreen_Id_Always_On;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * An activity that runs the setup screen, holding the state of a contact-to-image assignment in
 * flight between the chained onActivityResult steps.
 */
public class Harry_Fullscreen_Id_Start_Activity extends Activity {

    /**
     * Holds the "cs" preference last read, either on the toggle click or at the end of onCreate.
     */
    boolean callerScreenOn;
    /**
     * isActive is true from onCreate until onBackPressed; isMediaPicked is true after a camera or
     * gallery tap and false after a contact tap.
     */
    public static boolean isActive, isMediaPicked;
    public static int requestCodeMain = 5469;
    /**
     * Numbers already in the database, rebuilt by loadSavedNumbers on each sendNumber call;
     * static, so the last loaded array stays visible to other code.
     */
    public static String [] savedNumbers;

    AudioManager audioManager;

    Cursor cursor;
    db.DatabaseHelper database;
    /**
     * The view handles are found in onCreate; previewButton and the others are null until then.
     */
    ImageView contactButton, previewButton, backButton, cameraButton, galleryButton, changeVideoButton;
    ImageView volumeButton, musicButton;
    ImageView callerToggle;

    /**
     * contactUri, contactId and phoneNumber carry one contact pick from the picker result through
     * loadPhoneNumber to sendNumber.
     */
    Uri contactUri;
    String contactId;
    String phoneNumber;
    Typeface typeface;
    String number;
    /**
     * Write position into savedNumbers while the cursor is walked.
     */
    int index;

    /**
     * Set false by sendNumber when phoneNumber is already stored, which makes it update instead of
     * insert; reset to true after the update and on each contact tap.
     */
    boolean isNewNumber = true;
    SharedPreferences prefs;
    /**
     * Static and replaced twice in onCreate, so it ends up editing the second preferences file
     * opened there.
     */
    public static SharedPreferences.Editor prefsEditor;

    /**
     * Request codes that tell onActivityResult which step of the pick, crop and save chain has
     * returned; each value is distinct.
     */
    int requestCamera = 5555;
    int requestPickPhone = 2222;
    int requestCrop = 3333;
    int requestCropContact = 4444;
    int requestPickContact = 222;
    int requestGallery = 1111;

    /**
     * Replaced by loadInterstitialAd on every onResume, and set back to null by its listener when
     * the ad closes or fails to load.
     */
    private InterstitialAd interstitialAd;

    /**
     * Formats the epoch milliseconds in the default time zone as day, month, four-digit year,
     * 24-hour hour, minutes and seconds with no separators, 14 digits in all; the output has no
     * letters, so toUpperCase leaves it unchanged.
     */
    public static String formatTimestamp(long value) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("ddMMyyyyHHmmss");
        return simpleDateFormat.format(new Date(value)).toUpperCase();
    }

    /**
     * Opens the notification-listener settings when the package name is not in the secure
     * setting's list, or no list is set yet. NEW_TASK is set on that intent. onCreate wraps this
     * call in a try, so a failure here does not stop setup.
     */
    void checkNotificationAccess(){
        // The secure setting is a single string of listener component names, so a substring test
        // on the package name is enough to find this app's entry.
        String enabledNotificationListeners = Settings.Secure.getString(getContentResolver(), "enabled_notification_listeners");

        if(enabledNotificationListeners == null || !enabledNotificationListeners.contains(getPackageName())){
            Toast.makeText(getApplicationContext(), getString(R.string.receive_msg), Toast.LENGTH_SHORT).show();
            Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    /**
     * Shows the ad only once it has loaded, so a tap before loading finishes, or after a failed
     * load, does nothing.
     */
    private void showInterstitialAd(){
        if (interstitialAd!=null && interstitialAd.isLoaded()){
            interstitialAd.show();
        }
    }


    /**
     * Builds a fresh interstitial with the ad unit id from resources and starts loading it;
     * nothing is shown until showInterstitialAd finds it loaded.
     */
    private void loadInterstitialAd(Context context){
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(context.getResources().getString(R.string.admob_interstitial));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);

        // Clearing the field on close and on load failure makes showInterstitialAd skip it until
        // the next onResume loads a new one.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                interstitialAd = null;
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                interstitialAd = null;
                Log.i("dsityadmobintr", "onAdFailedToLoad: "+i);
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                Log.i("dsityadmobintr", "onAdLeftApplication: ");
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        });
    }

    /**
     * Requests one native banner ad and renders it into adContainer, showing cardView when the ad
     * loads and hiding it on error.
     */
    private void loadNativeBannerAd(Context context, CardView cardView, NativeAdLayout adContainer) {

        // A one-element array so the anonymous listener can assign the inflated view; a plain
        // local would have to be effectively final.
        final LinearLayout[] adView = new LinearLayout[1];
        NativeBannerAd bannerAd = new NativeBannerAd(context, getString(R.string.fb_banner_native));

        NativeAdListener adListener = new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
                // Native ad finished downloading all assets
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e("diversity","onError: "+adError.getErrorMessage());
                // Native ad failed to load
                cardView.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.e("divrsity","onAdLoaded: "+ad);
                cardView.setVisibility(View.VISIBLE);
                // Native ad is loaded and ready to be displayed
                if (bannerAd == null || bannerAd != ad) {
                    return;
                }
                // Inflate Native Ad into Container
                bannerAd.unregisterView();

                LayoutInflater inflater = LayoutInflater.from(context);
                adView[0] = (LinearLayout) inflater.inflate(R.layout.fb_banner_native_ads, adContainer, false);
                // Clears the container so a repeated load leaves only one ad view.
                adContainer.removeAllViews();
                adContainer.addView(adView[0]);

                // Add the AdChoices icon
                RelativeLayout adChoicesContainer = adView[0].findViewById(R.id.ad_choices_container);
                // The AdChoices control goes first in its own container, at index 0.
                AdOptionsView adOptionsView = new AdOptionsView(context, bannerAd, adContainer);
                adChoicesContainer.removeAllViews();
                adChoicesContainer.addView(adOptionsView, 0);

                // Create native UI using the ad metadata.
                TextView nativeAdTitle = adView[0].findViewById(R.id.native_ad_title);
                TextView nativeAdSocialContext = adView[0].findViewById(R.id.native_ad_social_context);
                TextView sponsoredLabel = adView[0].findViewById(R.id.native_ad_sponsored_label);
                AdIconView nativeAdIconView = adView[0].findViewById(R.id.native_icon_view);
                Button nativeAdCallToAction = adView[0].findViewById(R.id.native_ad_call_to_action);

                // Set the Text.
                nativeAdCallToAction.setText(bannerAd.getAdCallToAction());
                // INVISIBLE rather than GONE keeps the button's space in the layout when the ad
                // has no call to action.
                nativeAdCallToAction.setVisibility(
                        bannerAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
                nativeAdTitle.setText(bannerAd.getAdvertiserName());
                nativeAdSocialContext.setText(bannerAd.getAdSocialContext());
                sponsoredLabel.setText(bannerAd.getSponsoredTranslation());

                // Register the Title and CTA button to listen for clicks.
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(nativeAdTitle);
                clickableViews.add(nativeAdCallToAction);

                bannerAd.registerViewForInteraction(adView[0], nativeAdIconView, clickableViews);
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Native ad clicked
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Native ad impression
            }

        };

        // Request an ad
        bannerAd.setAdListener(adListener);
        bannerAd.loadAd();
    }
    /**
     * Clears the static isActive flag before the activity is closed.
     */
    @Override
    public void onBackPressed() {
        isActive = false;
        super.onBackPressed();
        finish();
    }

    /**
     * Copies column 1 of every row from database.getAllNumbers into a new savedNumbers array sized
     * to the row count; for a 3-row result, slots 0 to 2 are filled in cursor order.
     */
    void loadSavedNumbers() {
        try {

            cursor = database.getAllNumbers();
            savedNumbers = new String[cursor.getCount()];

            // With no rows the array stays empty, of length 0, and the cursor is closed at once.
            if (cursor.getCount() > 0) {
                index = 0;
                if (cursor.moveToFirst()) {
                    do {
                        number = cursor.getString(1);
                        savedNumbers[index] = number;
                        index++;
                    } while (cursor.moveToNext());
                }
            }
            cursor.close();

        } catch (Exception e) {
            e.toString();
        }
    }

    @SuppressLint("WrongConstant")
    void sendNumber() {
        loadSavedNumbers();
        try {

            // Scans every stored number; a match clears isNewNumber, so the update branch is taken
            // below.
            for (int i = 0; i < savedNumbers.length; i++) {
                try {

                    // If phoneNumber is null, equals throws here, which shows "Invalid Number" and
                    // returns without writing; that only happens when savedNumbers is not empty.
                    if (phoneNumber.equals(savedNumbers[i])) {
                        isNewNumber = false;
                    }

                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "Invalid Number", Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            // An empty database needs no duplicate check and goes straight to insert.
            if (savedNumbers.length == 0) {
                database.insertNumber(phoneNumber, "100", SharedState.lastPath);

            } else if (!isNewNumber) {

                // isNewNumber is restored right after the update so the next number starts as new.
                database.updateNumber(phoneNumber, "100", SharedState.lastPath);
                isNewNumber = true;

            } else {
                database.insertNumber(phoneNumber, "100", SharedState.lastPath);
            }

        } catch (Exception e) {

        }
    }

    /**
     * Two lookups: the contact's _ID from the picked contact URI, then the first number of mobile
     * type for that ID.
     */
    private void loadPhoneNumber() {
        // getting contacts ID
        Cursor cursorID = getContentResolver().query(contactUri,
                new String[]{ContactsContract.Contacts._ID},
                null, null, null);

        // If the contact query returns no row, contactId keeps the value from an earlier pick.
        if (cursorID.moveToFirst()) {

            contactId = cursorID.getString(cursorID.getColumnIndex(ContactsContract.Contacts._ID));
        }

        cursorID.close();

        // Using the contact ID now we will get contact phone number
        Cursor cursorPhone = getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER},
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ? AND " +
                        ContactsContract.CommonDataKinds.Phone.TYPE + " = " +
                        ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE,
                new String[]{contactId},
                null);

        // Stays null when the contact has no mobile-type number, and onActivityResult then shows
        // "Invalid Number".
        String contactPhoneNumber = null;

        if (cursorPhone.moveToFirst()) {
            contactPhoneNumber = cursorPhone.getString(cursorPhone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
        }

        cursorPhone.close();
        phoneNumber = contactPhoneNumber;
    }

    @SuppressLint("WrongConstant")
    void showVolumeDialog() {

        final Dialog dialog = new Dialog(Harry_Fullscreen_Id_Start_Activity.this);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.harry_fullscreen_id_set_volume);

        LinearLayout mainLay = dialog.findViewById(R.id.mainLay);

        // Scales the panel to the screen against a 1080x1920 design: a 1080x1920 screen gives
        // 1018x620, and a 720-wide screen gives a width of 720*1018/1080 = 678 after integer
        // division.
        int		mainLayW	= getResources().getDisplayMetrics().widthPixels * 1018 / 1080;
        int		mainLayH	= getResources().getDisplayMetrics().heightPixels * 620 / 1920;
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(mainLayW,mainLayH);
        mainLay.setLayoutParams(lp);

        final SeekBar ringSeek = dialog.findViewById(R.id.ring_seek);
        final SeekBar musicSeek = dialog.findViewById(R.id.music_seek);

        final Bitmap imgT = BitmapFactory.decodeResource(getResources(), R.mipmap.thumb);

        final TextView titleText = dialog.findViewById(R.id.title);
        final TextView ringText = dialog.findViewById(R.id.txt_ring);
        final TextView musicText = dialog.findViewById(R.id.txt_music);

        titleText.setTypeface(typeface);
        ringText.setTypeface(typeface);
        musicText.setTypeface(typeface);


        // The thumb is made square, with a side equal to the bitmap's own height scaled by screen
        // width over 1080; a 60-pixel-high thumb becomes 40x40 on a 720-wide screen.
        int     imgTW   = getResources().getDisplayMetrics().widthPixels * imgT.getHeight() / 1080;

        final Bitmap bmp = Bitmap.createScaledBitmap(imgT, imgTW, imgTW, true);
        Drawable drawable = new BitmapDrawable(getResources(),bmp);

        ringSeek.setThumb(drawable);
        // Each bar gets its own BitmapDrawable, both drawn from the same scaled bitmap.
        musicSeek.setThumb(new BitmapDrawable(getResources(),bmp));

        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

        // The bar ranges match the stream's own steps, so progress values map one to one to volume
        // indexes.
        final int maxVolume1 = audioManager.getStreamMaxVolume (AudioManager.STREAM_RING);
        final int currentVolume1 = audioManager.getStreamVolume(AudioManager.STREAM_RING);

        ringSeek.setMax(maxVolume1);
        ringSeek.setProgress(currentVolume1);

        final int maxVolume2 = audioManager.getStreamMaxVolume (AudioManager.STREAM_MUSIC);
        final int currentVolume2 = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        musicSeek.setMax(maxVolume2);
        musicSeek.setProgress(currentVolume2);

        // Listeners are attached after setProgress, so the initial positions do not write volumes
        // back.
        ringSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar arg0, int progress, boolean arg2) {
                // Flags of 0 change the volume without showing the system volume panel or playing
                // a sound.
                audioManager.setStreamVolume(AudioManager.STREAM_RING, progress, 0);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        musicSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar arg0, int progress, boolean arg2) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        dialog.show();
    }

    @SuppressLint  ("WrongConstant")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {

            // The picked image URI is handed to the crop screen through SharedState.lastUri, not
            // through the intent.
            if (requestCode == requestGallery) { // Gallery

                SharedState.lastUri = data.getData();
                startActivityForResult(new Intent(getApplicationContext(), Harry_Fullscreen_Id_Crop.class), requestCrop);
            }

            if (requestCode == requestCamera) {

                try {
                    // Looks for temp.jpg, the camera output named in the camera click handler, in
                    // the external storage root; if no file matches, f remains the root directory
                    // itself.
                    File f = new File(Environment.getExternalStorageDirectory().toString());

                    for (File temp : f.listFiles()) {
                        if (temp.getName().equals("temp.jpg")) {
                            f = temp;
                            break;
                        }
                    }
                    SharedState.lastUri = Uri.fromFile(f);
                    startActivityForResult(new Intent(getApplicationContext(), Harry_Fullscreen_Id_Crop.class), requestCrop);
                } catch (Exception e1) {
                    e1.toString();
                }
            }

            if (requestCode == requestCrop) {
                startActivity(new Intent(getApplicationContext(), Harry_Fullscreen_Id_Display_Preview.class));


            }

            // Runs only after a crop that began with a contact pick, so phoneNumber already holds
            // the cleaned 10-digit number.
            if (requestCode == requestCropContact) {
                sendNumber();
            }
        }

        // This block and the one below check resultCode themselves, since they sit outside the
        // RESULT_OK block above.
        if (requestCode == requestPickContact) {
            if (resultCode == RESULT_OK) {

                contactUri = data.getData();

                loadPhoneNumber();

                if (phoneNumber != null) {
                    // clean up formatting
                    phoneNumber = phoneNumber.replace(" ", "");
                    phoneNumber = phoneNumber.replace("-", "");
                    phoneNumber = phoneNumber.replace("(", "");
                    phoneNumber = phoneNumber.replace(")", "");
                    // Exactly 10 characters are kept as they are, and the image picker opens.
                    if (phoneNumber.length() == 10) {

                        Intent i2 = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(i2, requestPickPhone);
                    } else if (phoneNumber.length() > 10){


                        // Longer numbers keep only their last 10 characters, which drops a leading
                        // country code: "+919876543210" has 13 characters and becomes
                        // "9876543210".
                        phoneNumber = phoneNumber.substring(phoneNumber.length() - 10);

                        Intent i2 = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(i2, requestPickPhone);

                    } else{
                        Toast.makeText(Harry_Fullscreen_Id_Start_Activity.this, "Invalid Number", Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(Harry_Fullscreen_Id_Start_Activity.this, "Invalid Number", Toast.LENGTH_SHORT).show();
                }

            }

        }

        if (requestCode == requestPickPhone) {

            if (resultCode == RESULT_OK) {
                SharedState.lastUri = data.getData();
                // Uses requestCropContact rather than requestCrop, so the crop result leads to
                // sendNumber and not to the preview.
                startActivityForResult(new Intent(getApplicationContext(), Harry_Fullscreen_Id_Crop.class), requestCropContact);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Each banner gets its own card and container; a failed load hides only its own card.
        loadNativeBannerAd(this, findViewById(R.id.cv_native_ad), findViewById(R.id.native_banner_ad_container));
        loadNativeBannerAd(this, findViewById(R.id.cv_native_ad2), findViewById(R.id.native_banner_ad_container2));

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            builder.detectFileUriExposure();
        }

        // Marks the screen as open and starts the service before any database work.
        isActive = true;
        startService(new Intent(this, Harry_Fullscreen_Id_Always_On.class));

        database = new db.DatabaseHelper(this);

        // If createDatabase or openDatabase throws IOException, the rest of the setup, including
        // every button listener below, is skipped.
        try {

            database.createDatabase();
            database.openDatabase();

            try {
                checkNotificationAccess();
            } catch (Exception e2) {
                e2.toString();
            }

            typeface = Typeface.createFromAsset(this.getAssets(), "montserrat.regular.ttf");


            // The "CallerID" preferences are replaced further down before any listener reads
            // prefs.
            prefs = getSharedPreferences("CallerID", Context.MODE_PRIVATE);
            prefsEditor = prefs.edit();


            contactButton = findViewById(R.id.contact);
            previewButton = findViewById(R.id.preview);
            musicButton = findViewById(R.id.music);
            volumeButton = findViewById(R.id.volume);
            changeVideoButton = findViewById(R.id.change_video);
            cameraButton = findViewById(R.id.cam);
            galleryButton = findViewById(R.id.gall);


            // Shows both the camera and gallery buttons when they are hidden, and hides both
            // otherwise; the icon is the same in both branches.
            changeVideoButton.setOnClickListener  (new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if(cameraButton.getVisibility() == View.GONE){

                        changeVideoButton.setImageResource  (R.drawable.set_image);
                        cameraButton.setVisibility  (View.VISIBLE);
                        galleryButton.setVisibility (View.VISIBLE);

                    }else{

                        changeVideoButton.setImageResource  (R.drawable.set_image);
                        cameraButton.setVisibility  (View.GONE);
                        galleryButton.setVisibility (View.GONE);
                    }

                }
            });

            cameraButton.setOnClickListener  (new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Marks a direct image pick, as opposed to one that starts from a contact.
                    isMediaPicked = true;
                    // Camera
                    changeVideoButton.setImageResource  (R.drawable.set_image);
                    cameraButton.setVisibility  (View.GONE);
                    galleryButton.setVisibility (View.GONE);

                    Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                    // The camera writes to temp.jpg in the external storage root, and
                    // onActivityResult looks for that file by name.
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "temp.jpg")));
                    startActivityForResult(cameraIntent, requestCamera);
                }
            });

            galleryButton.setOnClickListener  (new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    isMediaPicked = true;
                    changeVideoButton.setImageResource  (R.drawable.set_image);

                    // Gallery
                    Intent gallery = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(gallery, requestGallery);
                }
            });

            previewButton.setOnClickListener  (new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    startActivity(new Intent(getApplicationContext(), Harry_Fullscreen_Id_Display_Preview.class));
                    // The interstitial is shown after the preview activity is started, and only if
                    // one has loaded.
                    showInterstitialAd();
                }
            });

            contactButton.setOnClickListener  (new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isMediaPicked = false;
                    // Starts a new contact assignment as a new number until sendNumber finds it
                    // already stored.
                    isNewNumber = true;
                    Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                    startActivityForResult(intent, requestPickContact);
                }
            });

            volumeButton.setOnClickListener  (new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    showVolumeDialog();
                }
            });

            musicButton.setOnClickListener  (new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    startActivity(new Intent(getApplicationContext(), Harry_Fullscreen_Id_Music_List.class));
                    showInterstitialAd();
                }
            });


            callerToggle = findViewById(R.id.cs);

            // Flips the stored "cs" flag, which defaults to true, and swaps the icon; commit
            // writes it at once. prefs is read at click time, so it refers to the file opened
            // after this listener is set.
            callerToggle.setOnClickListener  (new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    callerScreenOn = prefs.getBoolean  ("cs", true);

                    if(callerScreenOn){
                        prefsEditor.putBoolean("cs", false);
                        prefsEditor.commit();
                        callerToggle.setImageResource(R.drawable.toggle1_off);

                    }else{
                        prefsEditor.putBoolean("cs", true);
                        prefsEditor.commit();
                        callerToggle.setImageResource(R.drawable.toggle1_on);
                    }
                }
            });

            backButton = findViewById(R.id.back);

            backButton.setOnClickListener  (new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    onBackPressed();
                }
            });

            // From here on prefs and the static prefsEditor point at this file, which is where the
            // toggle reads and writes "cs".
            prefs = getSharedPreferences("aaaaaaaa", Context.MODE_PRIVATE);
            prefsEditor = prefs.edit();

            // The icon starts from the stored flag, and is on when the key has never been written.
            callerScreenOn = prefs.getBoolean  ("cs", true);

            if(callerScreenOn){

                callerToggle.setImageResource(R.drawable.toggle1_on);

            }else{

                callerToggle.setImageResource(R.drawable.toggle1_off);
            }


        }  catch (IOException ioException) {
            ioException.printStackTrace();
        }
    }

    /**
     * Each return to the screen replaces the interstitial with a newly requested one.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadInterstitialAd(this);
    }
}
