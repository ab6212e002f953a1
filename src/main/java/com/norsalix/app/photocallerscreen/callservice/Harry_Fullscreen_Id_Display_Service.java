/*
 * Shows a full-screen overlay window for an incoming call, filled from SharedState: the name, the
 * number, a circular contact photo and a blurred background, with accept and decline buttons.
 * onCreate adds the overlay, raises brightness after saving the old value, and registers a
 * call-state listener. onDestroy removes the window, unregisters the listener and writes back the
 * saved brightness. Decline ends the call and stops the service. Accept sends a headset-hook key
 * press, chosen by API level, and stops the service. When the call goes idle, the listener clicks
 * decline, so the overlay closes itself.
 */
package com.norsalix.app.photocallerscreen.callservice;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.telecom.TelecomManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.norsalix.app.photocallerscreen.R;
import com.norsalix.app.photocallerscreen.broadcast.Harry_Fullscreen_Id_ServiceDemo;
import com.norsalix.app.photocallerscreen.id.SharedState;
import helper.ScreenHelper;

import java.io.File;
import java.lang.reflect.Method;

public class Harry_Fullscreen_Id_Display_Service extends Service {

    ImageView contactImage;
    ImageView declineButton;
    ImageView acceptButton;
    TextView numberText;
    TextView nameText;
    Animation shakeAnimation;
    /**
     * Static, so it is shared by every instance. onCreate replaces it each time the service is
     * created.
     */
    static ScreenHelper screenHelper;
    ImageView backgroundView;
    View rootView;
    /**
     * Kept in a field so that onDestroy can unregister the same listener that onCreate registered.
     * It stays null if the CallStateListener was never built.
     */
    CallStateListener callStateListener;

    /**
     * Returns true only from the TelecomManager path on Android P and later. That path needs
     * ANSWER_PHONE_CALLS, and returns false without it. Before P, the reflective path's outcome is
     * not reported, and false is returned.
     */
    private boolean endCall() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            TelecomManager telecomManager = (TelecomManager) getSystemService(Context.TELECOM_SERVICE);
            if (telecomManager == null || ContextCompat.checkSelfPermission(this, "android.permission.ANSWER_PHONE_CALLS") != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
            return telecomManager.endCall();
        }

        // Older releases: end the call through the hidden ITelephony interface
        try {
            // Fetches the TelephonyManager's ITelephony object through its non-public
            // getITelephony method, then calls endCall on it. Any reflection failure is logged,
            // not rethrown.
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            Class<?> telephonyClass = Class.forName(telephonyManager.getClass().getName());
            Method getITelephonyMethod = telephonyClass.getDeclaredMethod("getITelephony");
            getITelephonyMethod.setAccessible(true);
            Object iTelephony = getITelephonyMethod.invoke(telephonyManager);
            Class<?> iTelephonyClass = Class.forName(iTelephony.getClass().getName());
            Method endCallMethod = iTelephonyClass.getDeclaredMethod("endCall");
            endCallMethod.invoke(iTelephony);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Err Call End", "Exception object: " + e.toString());
        }
        return false;
    }

    /**
     * Shrinks the image to 5% before blurring, so the 7.5 radius covers a large share of the
     * picture and the blur stays cheap. For example, 1080x1920 becomes Math.round(54.0) by
     * Math.round(96.0), so 54x96. The result is that small bitmap, which is stretched again when
     * it is drawn as a background. createBitmap copies the scaled image to give the blur a
     * separate output buffer.
     */
    public Bitmap blurBitmap(Context context, Bitmap bitmap) {
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * 0.05f), Math.round(bitmap.getHeight() * 0.05f), false);
        Bitmap blurredBitmap = Bitmap.createBitmap(scaledBitmap);
        RenderScript renderScript = RenderScript.create(context);
        ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
        Allocation allocationInput = Allocation.createFromBitmap(renderScript, scaledBitmap);
        Allocation allocationOutput = Allocation.createFromBitmap(renderScript, blurredBitmap);
        blurScript.setRadius(7.5f);
        blurScript.setInput(allocationInput);
        blurScript.forEach(allocationOutput);
        allocationOutput.copyTo(blurredBitmap);
        return blurredBitmap;
    }

    /**
     * Draws a filled circle centred on the image, with a radius of half the width. It then draws
     * the photo with SRC_IN, which keeps photo pixels only where the circle has coverage. For a
     * 200x300 input, the circle sits at (100,150) with radius 100, so bands 50 pixels high at the
     * top and bottom stay transparent.
     */
    public Bitmap toCircleBitmap(Bitmap inputBitmap) {
        Bitmap outputBitmap = Bitmap.createBitmap(inputBitmap.getWidth(), inputBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(outputBitmap);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, inputBitmap.getWidth(), inputBitmap.getHeight());

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(-12434878);
        canvas.drawCircle(inputBitmap.getWidth() / 2, inputBitmap.getHeight() / 2, inputBitmap.getWidth() / 2, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(inputBitmap, rect, rect, paint);

        return outputBitmap;
    }

    /**
     * Runs the same reflective ITelephony.endCall path as endCall's pre-P branch. It runs
     * unconditionally, so decline tries both routes on every API level. Failures only print a
     * stack trace.
     */
    void endCallLegacy() {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            Class<?> telephonyClass = Class.forName(telephonyManager.getClass().getName());
            Method getITelephonyMethod = telephonyClass.getDeclaredMethod("getITelephony");
            getITelephonyMethod.setAccessible(true);
            Object iTelephony = getITelephonyMethod.invoke(telephonyManager);
            Class<?> iTelephonyClass = Class.forName(iTelephony.getClass().getName());
            Method endCallMethod = iTelephonyClass.getDeclaredMethod("endCall");
            endCallMethod.invoke(iTelephony);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Everything after the ScreenHelper is created runs inside one try block. An exception at any
     * step skips all later steps and only prints a trace, so the overlay may be left partly set
     * up.
     */
    @SuppressLint("WrongConstant")
    @Override
    public void onCreate() {
        super.onCreate();

        screenHelper = new ScreenHelper(this);
        try {
            screenHelper.prepare();
            screenHelper.start();

            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with a null parent, because the view's parent will be the window added
            // through WindowManager below.
            rootView = inflater.inflate(R.layout.harry_fullscreen_id_display_preview, null);

            contactImage = rootView.findViewById(R.id.c_img);
            declineButton = rootView.findViewById(R.id.c_decline);
            acceptButton = rootView.findViewById(R.id.c_accept);
            numberText = rootView.findViewById(R.id.c_num);
            nameText = rootView.findViewById(R.id.c_name);
            backgroundView = rootView.findViewById(R.id.bg_video);

            numberText.setShadowLayer(5.0f, 5.0f, 5.0f, Color.BLACK);
            nameText.setShadowLayer(5.0f, 5.0f, 5.0f, Color.BLACK);

            WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

            // Overlay windows use TYPE_APPLICATION_OVERLAY from Android O on, and the older
            // system-alert type before that. Both need permission to draw over other apps. Without
            // it, addView throws, and the outer catch ends setup.
            final int layoutType = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                    : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;

            // SHOW_WHEN_LOCKED lets the window appear above the lock screen. LAYOUT_NO_LIMITS and
            // LAYOUT_IN_SCREEN let it cover the whole display. TRANSLUCENT allows transparent
            // areas in the layout.
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    layoutType,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                            | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                            | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                            | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                    PixelFormat.TRANSLUCENT);

            layoutParams.screenBrightness = 100.0f;

            windowManager.addView(rootView, layoutParams);

            try {
                // The current brightness is stored in SharedState.savedBrightness before it is
                // overwritten with 255. Writing system settings needs write-settings access. When
                // that access is missing, the failure is swallowed and setup continues.
                Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                ContentResolver resolver = getApplicationContext().getContentResolver();
                SharedState.savedBrightness = Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS);
                Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 255);
            } catch (Exception e) {
                e.toString();
            }

            // These read SharedState as it is when the service is created, so the caller fields
            // must be set before the service starts.
            numberText.setText(SharedState.callerNumber);
            nameText.setText(SharedState.callerName);
            try {
                // This placeholder resource remains only if toCircleBitmap throws, for example
                // when SharedState.callerBitmap is null.
                contactImage.setImageResource(R.mipmap.contact);
                contactImage.setImageBitmap(toCircleBitmap(SharedState.callerBitmap));
            } catch (Exception e) {
                e.toString();
            }

            Log.e("====", "======" + SharedState.callerBitmap);

            // Scales a 250-pixel design size by screen width against a 1080-pixel base. For
            // example, a 720-pixel-wide screen gives 250*720/1080 = 166 after integer division.
            int imageWidth = (250 * getResources().getDisplayMetrics().widthPixels) / 1080;
            RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(imageWidth, imageWidth);
            imageParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            contactImage.setLayoutParams(imageParams);

            // Both listeners stop this service when clicked, and onDestroy then tears down the
            // overlay.
            acceptButton.setOnClickListener(new AcceptClickListener());
            declineButton.setOnClickListener(new DeclineClickListener());

            try {
                // Listening for call-state changes lets the overlay close by itself when the call
                // ends or is missed. A failure here is ignored, and the screen still works,
                // closing only through the buttons.
                callStateListener = new CallStateListener(this);
                TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                if (telephonyManager != null) {
                    telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
                }
            } catch (Exception e) {
            }

            // Keeps only the last 10 characters, for example "+911234567890" becomes "1234567890".
            // It runs after numberText was set, so only later readers of SharedState.callerNumber
            // see the shortened value.
            if (SharedState.callerNumber.length() > 10) {
                SharedState.callerNumber =
                        SharedState.callerNumber.substring(SharedState.callerNumber.length() - 10);
            }

            shakeAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake);
            acceptButton.startAnimation(shakeAnimation);

            // Width scales against a 1080 base and height against a 1920 base. On a 720x1280
            // screen, that gives 300*720/1080 = 200 by 200*1280/1920 = 133. Both buttons share one
            // params object, so both get the same size and centring.
            int buttonWidth = (300 * getResources().getDisplayMetrics().widthPixels) / 1080;
            int buttonHeight = (200 * getResources().getDisplayMetrics().heightPixels) / 1920;
            RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(buttonWidth, buttonHeight);
            buttonParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            acceptButton.setLayoutParams(buttonParams);
            declineButton.setLayoutParams(buttonParams);
            // decodeFile yields null when the path cannot be decoded, which leaves the foreground
            // image empty. The background is chosen below by whether the file exists.
            backgroundView.setImageBitmap(BitmapFactory.decodeFile(SharedState.lastPath));

            // Uses a blurred copy of the stored image when the file exists. Otherwise it uses a
            // blurred copy of the bundled preimg drawable.
            if (new File(SharedState.lastPath).exists()) {
                backgroundView.setBackgroundDrawable(new BitmapDrawable(getResources(), blurBitmap(this, BitmapFactory.decodeFile(SharedState.lastPath))));
            } else {
                backgroundView.setBackgroundDrawable(new BitmapDrawable(getResources(), blurBitmap(this, BitmapFactory.decodeResource(getResources(), R.drawable.preimg))));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onDestroy() {
        // Teardown reverses onCreate: remove the window, stop listening for call state, then
        // restore brightness.
        super.onDestroy();
        // rootView has no parent if inflation or addView failed, so there is nothing to remove.
        if (rootView != null && rootView.getParent() != null) {
            ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).removeView(rootView);
        }
        // Unregistering with LISTEN_NONE stops idle events from clicking a button on an overlay
        // that no longer exists.
        if (callStateListener != null) {
            ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(callStateListener, PhoneStateListener.LISTEN_NONE);
        }
        // The brightness mode switched to manual in onCreate is not put back here. Only the level
        // is restored.
        try {
            // Puts back the brightness that onCreate saved before raising it to 255.
            Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, SharedState.savedBrightness);
        } catch (Exception e) {
            e.toString();
        }
    }

    @SuppressLint("WrongConstant")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // All setup happens in onCreate, so a repeated start command for a running instance
        // changes nothing on screen.
        return START_STICKY;
    }

    /**
     * Reacts only to CALL_STATE_IDLE, by clicking decline. This ends the call paths and stops the
     * service, whether the call was rejected, answered and hung up, or missed.
     */
    class CallStateListener extends PhoneStateListener {
        CallStateListener(Harry_Fullscreen_Id_Display_Service service) {
        }

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            if (state == TelephonyManager.CALL_STATE_IDLE) {
                declineButton.performClick();
            }

            super.onCallStateChanged(state, incomingNumber);
        }
    }

    /**
     * Searches the active media sessions for the one owned by the telecom package. It sends it a
     * headset-hook key-up and stops at the first match. getActiveSessions throws SecurityException
     * unless session access is granted for the given component. The catch swallows it, and then
     * nothing is sent.
     */
    class AnswerCallLegacyRunnable implements Runnable {
        final Harry_Fullscreen_Id_Display_Service owner;

        AnswerCallLegacyRunnable(Harry_Fullscreen_Id_Display_Service service) {
            this.owner = service;
        }

        @Override
        @SuppressLint("WrongConstant")
        public void run() {
            try {
                MediaSessionManager msm = (MediaSessionManager) owner.getApplicationContext().getSystemService(Context.MEDIA_SESSION_SERVICE);
                for (MediaController mediaController : msm.getActiveSessions(new ComponentName(owner.getApplicationContext(), Harry_Fullscreen_Id_ServiceDemo.class))) {
                    if ("com.android.server.telecom".equals(mediaController.getPackageName())) {
                        mediaController.dispatchMediaButtonEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
                        return;
                    }
                }
            } catch (SecurityException e) {
            }
        }
    }

    /**
     * Like AnswerCallLegacyRunnable, but it sends both the key-down and key-up events, forming one
     * complete headset-hook press for the telecom session.
     */
    class AnswerCallRunnable implements Runnable {
        final Harry_Fullscreen_Id_Display_Service owner;

        AnswerCallRunnable(Harry_Fullscreen_Id_Display_Service service) {
            this.owner = service;
        }

        @Override
        @SuppressLint("WrongConstant")
        public void run() {
            try {
                MediaSessionManager msm = (MediaSessionManager) owner.getApplicationContext().getSystemService(Context.MEDIA_SESSION_SERVICE);
                for (MediaController mediaController : msm.getActiveSessions(new ComponentName(owner.getApplicationContext(), Harry_Fullscreen_Id_ServiceDemo.class))) {
                    if ("com.android.server.telecom".equals(mediaController.getPackageName())) {
                        mediaController.dispatchMediaButtonEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
                        mediaController.dispatchMediaButtonEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
                        return;
                    }
                }
            } catch (SecurityException e) {
            }
        }
    }

    /**
     * Tries endCall and then endCallLegacy, ignoring both results, then stops the service so that
     * onDestroy removes the overlay.
     */
    class DeclineClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            endCall();
            endCallLegacy();

            stopService(new Intent(getApplicationContext(), Harry_Fullscreen_Id_Display_Service.class));
        }
    }

    /**
     * Chooses how to answer by API level. From O, it sends a full key press through the telecom
     * media session. From Lollipop up to N, it sends only the key-up event through that session.
     * Earlier releases send ordered MEDIA_BUTTON broadcasts limited to receivers holding
     * CALL_PRIVILEGED. Every branch stops the service straight away.
     */
    class AcceptClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The media-session work runs on a new thread, and stopService is called without
                // waiting for it, so the overlay may close before the call is answered.
                new Thread(new AnswerCallRunnable(Harry_Fullscreen_Id_Display_Service.this)).start();

                stopService(new Intent(getApplicationContext(), Harry_Fullscreen_Id_Display_Service.class));
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                new Thread(new AnswerCallLegacyRunnable(Harry_Fullscreen_Id_Display_Service.this)).start();

                stopService(new Intent(getApplicationContext(), Harry_Fullscreen_Id_Display_Service.class));
            } else {
                Intent buttonDown = new Intent("android.intent.action.MEDIA_BUTTON");
                buttonDown.putExtra("android.intent.extra.KEY_EVENT", new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
                sendOrderedBroadcast(buttonDown, "android.permission.CALL_PRIVILEGED");

                Intent buttonUp = new Intent("android.intent.action.MEDIA_BUTTON");
                buttonUp.putExtra("android.intent.extra.KEY_EVENT", new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
                sendOrderedBroadcast(buttonUp, "android.permission.CALL_PRIVILEGED");

                stopService(new Intent(getApplicationContext(), Harry_Fullscreen_Id_Display_Service.class));
            }
        }
    }
}
