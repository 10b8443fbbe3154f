/*
 * Turns each incoming push message into a system notification that opens MainActivity when tapped,
 * and hands each new registration token to MobistarUtils.saveToken. onMessageReceived picks the
 * title and body from the message and passes them to showNotification. showNotification stores the
 * NotificationManager in a field and then, on Android O and later, calls
 * createNotificationChannel, which reads that field. A failure anywhere in this path is printed,
 * and no notification appears.
 */
package br.com.valvoza.mobistar.notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import br.com.valvoza.mobistar.R;
import br.com.valvoza.mobistar.activities.MainActivity;
import br.com.valvoza.mobistar.helpers.MobistarUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Shows every received message as a notification that opens MainActivity, and passes the string
 * given to onNewToken on to MobistarUtils.saveToken.
 */
public class UniFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * showNotification assigns this on every call, before createNotificationChannel reads it, so
     * that order has to stay.
     */
    private NotificationManager notificationManager;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        try {
            String title;
            String message;
            // A message with any data entries takes its text from the "title" and "body" keys, and
            // a missing key gives null text. Otherwise the notification part is used; if that part
            // is null, the exception is caught below.
            if (remoteMessage.getData().size() > 0) {
                // Handle the data payload
                title = remoteMessage.getData().get("title");
                message = remoteMessage.getData().get("body");
            } else {
                // Handle the notification payload
                title = remoteMessage.getNotification().getTitle();
                message = remoteMessage.getNotification().getBody();
            }
            showNotification(title, message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showNotification(String title, String message) {
        // Setup the Intent to be triggered
        Intent intent = new Intent(this, MainActivity.class);
        // If MainActivity is already in the task, the activities above it are cleared instead of a
        // new copy being stacked on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 and an identical intent on every call mean all notifications share one
        // PendingIntent, which FLAG_ONE_SHOT lets fire only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher);

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Notification channels exist only from Android O on; on older versions the builder
        // ignores the channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel();
        }

        // Build the Notification for display
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, getResources().getString(R.string.default_notification_channel_id))
                        .setSmallIcon(R.drawable.ic_stat_logo)
                        .setLargeIcon(bitmap)
                        .setContentTitle(title)
                        .setContentText(message)
                        .setAutoCancel(true);
        // BigTextStyle lets the full message show when the notification is expanded, instead of
        // being cut to one line.
        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        style.bigText(message);
        notificationBuilder.setStyle(style);
        // This sound applies before Android O; from O on, the channel's settings decide the sound.
        notificationBuilder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
        notificationBuilder.setContentIntent(pendingIntent);
        // A fixed id of 0 means each new notification replaces the previous one instead of adding
        // another.
        int id = 0;
        // Display the Notification
        notificationManager.notify(id, notificationBuilder.build());
    }

    private void createNotificationChannel() {

        // The channel's visible name is the app name, and its description is the
        // tr_app_notifications string formatted with that name.
        String appName = getString(R.string.app_name);
        String description = getString(R.string.tr_app_notifications, appName);
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        // This runs for every notification. Registering an id that already exists only updates its
        // name and description, so the lights and vibration chosen at first creation remain.
        NotificationChannel channel = new NotificationChannel(getResources().getString(R.string.default_notification_channel_id), appName, importance);
        channel.setDescription(description);
        channel.enableLights(true);
        channel.setLightColor(ContextCompat.getColor(this, R.color.home_watch_background));
        channel.enableVibration(true);
        if (notificationManager != null) {
            notificationManager.createNotificationChannel(channel);
        }
    }

    @Override
    public void onNewToken(String token) {
        // Called whenever the messaging library issues a new token; the string is passed on
        // unchanged.
        MobistarUtils.saveToken(token);
    }
}
