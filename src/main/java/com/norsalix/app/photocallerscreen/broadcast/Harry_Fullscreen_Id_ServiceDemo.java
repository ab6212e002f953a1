package com.norsalix.app.photocallerscreen.broadcast;

import android.service.notification.NotificationListenerService;

/**
 * The notification listener the user enables from the main screen; being one lets the call overlay
 * reach the telecom media session to answer.
 */
public class Harry_Fullscreen_Id_ServiceDemo extends NotificationListenerService {
}
