/*
 * Robolectric tests for UniFirebaseMessagingService. Each message is built as Firebase
 * RemoteMessage extras and passed to onMessageReceived, then the test reads back the notification
 * posted with id 0 and the default channel through NotificationManager. The last test calls
 * onNewToken, then walks the phone sign-in screens against Host's GameServer. It finally checks
 * that the server recorded the token for the signed-in player.
 */
package br.com.valvoza.mobistar.notifications;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import br.com.valvoza.mobistar.Host;
import br.com.valvoza.mobistar.R;
import br.com.valvoza.mobistar.AppUtils;
import br.com.valvoza.mobistar.activities.MainActivity;
import br.com.valvoza.mobistar.activities.signin.PhoneCodeActivity;
import br.com.valvoza.mobistar.activities.signin.PhoneInputActivity;
import br.com.valvoza.mobistar.helpers.MobistarUtils;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private UniFirebaseMessagingService service;

    @Before
    public void setUp() {
        Host.server();
        // create() runs the service's onCreate, so the service is in its started state before a
        // test calls it.
        service = Robolectric.buildService(UniFirebaseMessagingService.class).create().get();
    }

    /** The extras of a message as the host hands them to the messaging service. */
    private static RemoteMessage delivered(String... keyValues) {
        Bundle extras = new Bundle();
        // nanoTime keeps the message id different for every built message.
        extras.putString("google.message_id", "0:" + System.nanoTime());
        extras.putString("from", "1234567890");
        // Arguments come in key and value pairs, so ("title", "t", "body", "b") stores title=t and
        // body=b. An odd count reads past the end and throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keyValues.length; i += 2) {
            extras.putString(keyValues[i], keyValues[i + 1]);
        }
        return new RemoteMessage(extras);
    }

    private Notification shown() {
        // Reads the notification posted under id 0 with no tag, which is the id the tests expect
        // the service to use.
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(0);
    }

    @Test
    public void dataMessageShowsNotificationOpeningMain() {
        service.onMessageReceived(delivered("title", "Show at 9", "body", "Join the live show tonight"));

        Notification n = shown();
        assertEquals("Show at 9", shadowOf(n).getContentTitle().toString());
        assertEquals("Join the live show tonight", shadowOf(n).getContentText().toString());
        assertEquals(app.getString(R.string.default_notification_channel_id), n.getChannelId());
        assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void notificationPayloadGivesTitleAndBody() {
        // With gcm.n.e set to 1, Firebase treats the extras as a notification payload, so
        // RemoteMessage.getNotification() returns the gcm.n.title and gcm.n.body values instead of
        // plain data keys.
        service.onMessageReceived(delivered("gcm.n.e", "1", "gcm.n.title", "Prize", "gcm.n.body", "You won R$ 5"));

        assertEquals("Prize", shadowOf(shown()).getContentTitle().toString());
        assertEquals("You won R$ 5", shadowOf(shown()).getContentText().toString());
    }

    @Test
    public void channelLightIsTheColourNotItsId() {
        service.onMessageReceived(delivered("title", "t", "body", "b"));

        NotificationChannel channel = app.getSystemService(NotificationManager.class)
                .getNotificationChannel(app.getString(R.string.default_notification_channel_id));
        // The light must be the resolved ARGB value from ContextCompat.getColor, not the integer
        // resource id of R.color.home_watch_background.
        assertEquals(ContextCompat.getColor(app, R.color.home_watch_background), channel.getLightColor());
    }

    @Test
    public void newTokenIsSentWithNextPhoneSignIn() throws Exception {
        // nanoTime makes the token differ between runs, so an earlier value on the server cannot
        // satisfy the final check.
        String pushToken = "fcm-" + System.nanoTime();
        service.onNewToken(pushToken);
        // The suffix lies between 10000000 and 99999999 for a non-negative nanoTime, so a
        // remainder of 5 gives 11910000005, an eleven-digit number.
        String number = "119" + (10000000 + System.nanoTime() % 90000000);

        PhoneInputActivity input = Robolectric.buildActivity(PhoneInputActivity.class).setup().get();
        ((EditText) input.findViewById(R.id.phone_number_edt)).setText(number);
        input.findViewById(R.id.phone_number_bt_next).performClick();
        // Each request is treated as finished once AppUtils has no progress dialog left.
        Host.waitUntil(() -> AppUtils.progressDialog == null);
        Intent codeScreen = Host.nextStarted();
        assertEquals(PhoneCodeActivity.class.getName(), codeScreen.getComponent().getClassName());

        PhoneCodeActivity code = Host.open(codeScreen);
        ((EditText) code.findViewById(R.id.codeInputEditText)).setText(Host.server().smsCode(number));
        code.findViewById(R.id.phone_code_bt_next).performClick();
        Host.waitUntil(() -> AppUtils.progressDialog == null);

        // The server must hold the token given to onNewToken for the player that this sign-in
        // created.
        assertEquals(pushToken, Host.server().pushToken(MobistarUtils.getCurrentPlayer().id));
    }
}
