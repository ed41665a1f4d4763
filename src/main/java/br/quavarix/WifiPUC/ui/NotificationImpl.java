/*
 * Shows in-app messages as toasts or dialogs and posts a system notification that is also written
 * to the Wearable data layer. The constructor builds a GoogleApiClient and starts connecting it.
 * notification first writes the title and text as a data item, then posts the phone notification
 * built by notificacaoNova. Connecting is asynchronous, so a notification sent before the client
 * is connected reaches only the phone.
 */
package br.quavarix.WifiPUC.ui;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

import br.quavarix.WifiPUC.R;

import static br.quavarix.WifiPUC.shared.Constantes.BOTH_ID;
import static br.quavarix.WifiPUC.shared.Constantes.BOTH_PATH;
import static br.quavarix.WifiPUC.shared.Constantes.KEY_CONTENT;
import static br.quavarix.WifiPUC.shared.Constantes.KEY_NOTIFICATION_ID;
import static br.quavarix.WifiPUC.shared.Constantes.KEY_TITLE;
import static br.quavarix.WifiPUC.shared.Constantes.PATH_DISMISS;

public class NotificationImpl implements NotificationWifi, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Context used for toasts, dialogs, the notification service, resources and the pending
     * intents.
     */
    private ContextWrapper activity;
    private GoogleApiClient mGoogleApiClient;
    int sdkVersion;

    private static final String TAG = "login";
    /**
     * Fixed id, so each new notification replaces the one already shown.
     */
    private static final int NOTIFICATION_ID = 100;

    public NotificationImpl(ContextWrapper activity) {
        this.activity = activity;
        // Starts the asynchronous connection at construction, ahead of any notification call.
        connectWearable();
    }

    @Override
    public void show(String message, NotificationType type) {
        show(message, null, type);
    }

    @Override
    public void show(String message, String title, NotificationType type) {
        // WARNNING is handled like INFO, as a short toast; a null type matches no branch and shows
        // nothing.
        if(type == NotificationType.INFO || type == NotificationType.WARNNING) {
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        } else if(type == NotificationType.ERROR) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            // A null or blank title leaves the dialog untitled, which is always the case when
            // called from the two-argument show.
            if (title != null && !title.trim().equals("")) {
                builder.setTitle(title);
            }
            // The OK handler is empty; the button's default behavior dismisses the dialog.
            builder.setMessage(message).setNeutralButton("OK", new DialogInterface.OnClickListener()                       {
                @Override
                public void onClick(DialogInterface dlg, int which)     {}  }).show();
        }
    }

    @Override
    public void notification(String message, String title, String subText, Class activityClass) {
        NotificationManager nm =
                (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        sdkVersion = Build.VERSION.SDK_INT;

        // The wearable write is started first and its result is not awaited, so a failed or
        // skipped write still lets the phone notification appear.
        buildWearableNotification(title, message, BOTH_PATH);
        nm.notify(NOTIFICATION_ID, notificacaoNova(message, title, subText, activityClass));
    }

    private void buildWearableNotification(String title, String content, String path) {
        // Skips the write without logging when not connected, including before onConnected has
        // fired.
        if (mGoogleApiClient.isConnected()) {
            //transforming the content into the string representation and sending
            PutDataMapRequest putDataMapRequest = PutDataMapRequest.create(path);
            // Every call writes to BOTH_PATH, so each write replaces the same data item.
            putDataMapRequest.getDataMap().putString(KEY_CONTENT, content);
            putDataMapRequest.getDataMap().putString (KEY_TITLE, title);
            PutDataRequest request = putDataMapRequest.asPutDataRequest();
            Wearable.DataApi.putDataItem(mGoogleApiClient, request)
                    .setResultCallback(new ResultCallback<DataApi.DataItemResult>() {
                        @Override
                        public void onResult(DataApi.DataItemResult dataItemResult) {
                            if (!dataItemResult.getStatus().isSuccess()) {
                                Log.e(TAG, "buildWatchNotification(): Failed to set the data, "
                                        + "status: " + dataItemResult.getStatus().getStatusCode());
                            }
                        }
                    });
        }
    }

    /**
     * Nothing happens on connect; writes check isConnected instead.
     */
    @Override
    public void onConnected(Bundle bundle) {
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.e(TAG, "Failed to connect to Google API Client");
    }

    @Override
    public void connectGoogleApiClient(Context context) {
        // Builds the client only once, so later calls with another context keep the first client.
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(context)
                    .addApi(Wearable.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
        }
    }

    @Override
    public void connectWearable() {
        // connect is asynchronous; the outcome arrives through onConnected or onConnectionFailed.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        } else {
            connectGoogleApiClient(activity);
            mGoogleApiClient.connect();
        }
    }

    @Override
    public void disconnectWearable() {
        // Does nothing when no client has been built.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
    }

    Notification notificacaoNova(String message, String title, String subText, Class activityClass){

        // activityClass is the Activity opened when the notification is tapped.
        Intent push = new Intent(activity, activityClass);
        push.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // On Honeycomb and later, setFlags replaces the flag above with NEW_TASK plus CLEAR_TASK,
        // so a tap starts the activity in a fresh task with earlier activities cleared.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            push.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        // FLAG_ONE_SHOT lets this pending intent be sent only once; request code 0 is the same for
        // every notification built here.
        PendingIntent pendingIntent = PendingIntent.getActivity(activity, 0, push,
                PendingIntent.FLAG_ONE_SHOT);


        Bitmap bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_launcher);

        // Tapping opens activityClass, and auto-cancel then removes the notification; the
        // vibration waits 100 ms and then vibrates for 250 ms, and the light blinks blue 300 ms on
        // and 300 ms off.
        NotificationCompat.Builder notification = new NotificationCompat.Builder(activity)
                .setContentTitle(title).setContentText(message)
                .setSubText(subText)
                .setSmallIcon(R.drawable.ic_notif)
                .setLargeIcon(bm)
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis())
                .setContentIntent(pendingIntent)
                .setLights(Color.BLUE, 300, 300)
                .setDefaults(Notification.DEFAULT_SOUND)
                .setVibrate(new long[]{100, 250})
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(message));

        // Swiping the notification away sends a service intent with action PATH_DISMISS that
        // carries BOTH_ID; FLAG_UPDATE_CURRENT refreshes the extras of any matching pending
        // intent.
        Intent dismissIntent = new Intent(PATH_DISMISS);
        dismissIntent.putExtra(KEY_NOTIFICATION_ID, BOTH_ID);
        PendingIntent dismissPendingIntent =
                PendingIntent.getService(activity, 0,
                        dismissIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notification.setDeleteIntent(dismissPendingIntent);
        notification.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
        // These settings need Lollipop: public visibility shows the full content on the lock
        // screen, and high priority allows heads-up display.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
            notification.setCategory(Notification.CATEGORY_MESSAGE)
                    .setVisibility(Notification.VISIBILITY_PUBLIC)
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setColor(activity.getResources().getColor(R.color.azul_puc));
        }

        return notification.build();
    }
}
