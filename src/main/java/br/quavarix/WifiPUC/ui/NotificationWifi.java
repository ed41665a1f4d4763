/*
 * Declares on-screen messages, a system notification also written for a wearable, and the
 * lifecycle of the wearable client.
 */
package br.quavarix.WifiPUC.ui;

import android.content.Context;

public interface NotificationWifi {

    void show(String message, NotificationType type);
    void show(String message, String title, NotificationType type);
    void notification(String message, String title, String subText, Class activityClass);
    void connectWearable();
    void disconnectWearable();
    void connectGoogleApiClient(Context context);

}
