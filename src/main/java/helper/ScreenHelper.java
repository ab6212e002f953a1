/*
 * Wakes the screen and lifts the keyguard for the call overlay. prepare must run before start,
 * because start uses the locks that prepare builds and fields that are still null would throw.
 */
package helper;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.PowerManager;

/**
 * Wakes the screen for the call overlay: prepare makes the locks, start takes them.
 */
public class ScreenHelper {
    private final Context context;
    private PowerManager.WakeLock wakeLock;
    private KeyguardManager.KeyguardLock keyguardLock;

    public ScreenHelper(Context context) {
        this.context = context;
    }

    @SuppressWarnings("deprecation")
    public void prepare() {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // ACQUIRE_CAUSES_WAKEUP makes acquiring the lock turn the screen on, rather than only
        // keeping an already lit screen on.
        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "photocallerscreen:call");
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        keyguardLock = keyguardManager.newKeyguardLock("photocallerscreen:call");
    }

    /** Holds the screen on for at most a minute and lifts the keyguard. */
    @SuppressWarnings("deprecation")
    public void start() {
        // The timed acquire releases the wake lock on its own after 60,000 ms; nothing in this
        // class releases it sooner.
        wakeLock.acquire(60 * 1000L);
        keyguardLock.disableKeyguard();
    }
}
