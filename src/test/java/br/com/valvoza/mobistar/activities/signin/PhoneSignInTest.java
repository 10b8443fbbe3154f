/*
 * Robolectric tests of phone sign-in against the GameServer returned by Host.server(), whose
 * smsCode gives the code issued for a number. codeIntent goes from the login screen to the number
 * screen, types the digits, taps next and waits for the code screen's intent. It also checks the
 * formatted number and that a code was issued, and codeScreen opens that intent. The tests cover a
 * correct code, an empty number, a wrong code, the resend countdown, and SMS consent, including
 * after the screen has been stopped and resumed.
 */
package br.com.valvoza.mobistar.activities.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.common.api.Status;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import br.com.valvoza.mobistar.AppUtils;
import br.com.valvoza.mobistar.Host;
import br.com.valvoza.mobistar.R;
import br.com.valvoza.mobistar.helpers.MobistarUtils;
import br.com.valvoza.mobistar.model.UserProfile;
import server.GameServer;

@RunWith(RobolectricTestRunner.class)
public class PhoneSignInTest {

    private GameServer server;

    @Before
    public void setUp() {
        server = Host.server();
        MobistarUtils.setCurrentPlayer(null);
        AppUtils.dismissProgress();
    }

    /** Types the number on the number screen and returns the code screen it opens, with the code issued. */
    private PhoneCodeActivity codeScreen(String number) throws Exception {
        return Host.open(codeIntent(number));
    }

    /** Types the number on the number screen and returns the intent of the code screen it opens. */
    private Intent codeIntent(String number) throws Exception {
        Intent login = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class);
        LoginActivity loginScreen = Host.open(login);
        loginScreen.findViewById(R.id.loginPhoneButton).performClick();
        loginScreen.findViewById(R.id.btnSignInWithPhoneNo).performClick();
        PhoneInputActivity input = Host.open(Host.nextStarted());
        // Digits are appended one at a time, so any text watcher on the field sees each keystroke
        // as it would during typing.
        for (char digit : number.toCharArray()) {
            ((EditText) input.findViewById(R.id.phone_number_edt)).getText().append(digit);
        }
        input.findViewById(R.id.phone_number_bt_next).performClick();
        Intent[] next = new Intent[1];
        Host.waitUntil(() -> (next[0] = Host.nextStarted()) != null);
        // Only the last four digits vary in the expected text, so callers must pass numbers
        // starting with 1194444; for example, 11944440001 gives substring(7) 0001 and the text
        // (11) 94444-0001.
        assertEquals("(11) 94444-" + number.substring(7), next[0].getStringExtra("number"));
        assertNotNull(server.smsCode(number));
        return next[0];
    }

    private static EditText code(Activity screen) {
        return screen.findViewById(R.id.codeInputEditText);
    }

    @Test
    public void codeSignsInNewPlayerAndOpensProfile() throws Exception {
        PhoneCodeActivity screen = codeScreen("11944440001");
        code(screen).setText(server.smsCode("11944440001"));
        screen.findViewById(R.id.phone_code_bt_next).performClick();
        Intent[] next = new Intent[1];
        Host.waitUntil(() -> (next[0] = Host.nextStarted()) != null);
        assertEquals(ProfileActivity.class.getName(), next[0].getComponent().getClassName());
        UserProfile player = MobistarUtils.getCurrentPlayer();
        assertNotNull(player.token);
        // The stored number is the typed number with +55 in front.
        assertEquals("+5511944440001", player.phoneNumber);
    }

    @Test
    public void emptyNumberSendsNothing() throws Exception {
        PhoneInputActivity input = Host.open(new Intent(RuntimeEnvironment.getApplication(), PhoneInputActivity.class));
        input.findViewById(R.id.phone_number_bt_next).performClick();
        // Two idle seconds give any request time to show a dialog or start a screen, and neither
        // may happen.
        Host.idle(Duration.ofSeconds(2));
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(Host.nextStarted());
    }

    @Test
    public void wrongCodeShowsServerErrorAndClearsField() throws Exception {
        PhoneCodeActivity screen = codeScreen("11944440002");
        // This picks a code that cannot match the issued one: 111111 if the server issued 000000,
        // otherwise 000000.
        code(screen).setText(server.smsCode("11944440002").equals("000000") ? "111111" : "000000");
        screen.findViewById(R.id.phone_code_bt_next).performClick();
        // The cleared field marks that the rejected code has been handled, so the alert can be
        // read after it.
        Host.waitUntil(() -> code(screen).getText().length() == 0);
        assertEquals("The verification code is invalid.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.resendLinkTextView).getVisibility());
        assertNull(MobistarUtils.getCurrentPlayer());
    }

    @Test
    public void resendAfterCountdownAsksForNewCode() throws Exception {
        PhoneCodeActivity screen = codeScreen("11944440003");
        String first = server.smsCode("11944440003");
        TextView resend = screen.findViewById(R.id.resendLinkTextView);
        // The link is still hidden 60 seconds after the screen opened and shown by 121 seconds, so
        // the countdown ends between the two.
        Host.idle(Duration.ofSeconds(60));
        assertEquals(View.INVISIBLE, resend.getVisibility());
        Host.idle(Duration.ofSeconds(61));
        assertEquals(View.VISIBLE, resend.getVisibility());
        resend.performClick();
        // Tapping resend must hide the link again, and the server must have issued a new code.
        Host.waitUntil(() -> resend.getVisibility() == View.INVISIBLE);
        assertNotEquals(first, server.smsCode("11944440003"));
    }

    private static final ComponentName PROMPT = new ComponentName("com.google.android.gms", "com.google.android.gms.auth.api.phone.ui.UserConsentPromptActivity");

    /** Play services' broadcast of an SMS that arrived; returns the consent prompt the screen opened for it. */
    private static Intent consentForSms(PhoneCodeActivity screen) {
        // The prompt activity is registered so that the intent the screen starts resolves.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(PROMPT);
        Bundle extras = new Bundle();
        // Status code 0 is success, and the consent intent points at the prompt, which the screen
        // is expected to start for a result.
        extras.putParcelable("com.google.android.gms.auth.api.phone.EXTRA_STATUS", new Status(0));
        extras.putParcelable("com.google.android.gms.auth.api.phone.EXTRA_CONSENT_INTENT", new Intent().setComponent(PROMPT));
        screen.sendBroadcast(new Intent("com.google.android.gms.auth.api.phone.SMS_RETRIEVED").putExtras(extras));
        // 100 ms of idle time lets the broadcast reach the screen's receiver before the started
        // activity is read.
        Host.idle(Duration.ofMillis(100));
        return shadowOf(screen).getNextStartedActivityForResult().intent;
    }

    @Test
    public void smsConsentFillsCodeFromAppMessage() throws Exception {
        PhoneCodeActivity screen = codeScreen("11944440004");
        Intent consent = consentForSms(screen);
        assertEquals(PROMPT, consent.getComponent());
        String sms = "com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE";
        // A message not in the app's mobiStar: format leaves the field empty, while the app's
        // message fills in its six digits without the trailing space and newline.
        shadowOf(screen).receiveResult(consent, Activity.RESULT_OK, new Intent().putExtra(sms, "Other app code 654321"));
        assertEquals("", code(screen).getText().toString());
        shadowOf(screen).receiveResult(consent, Activity.RESULT_OK, new Intent().putExtra(sms, "mobiStar: your code is 123456 \n"));
        assertEquals("123456", code(screen).getText().toString());
    }

    @Test
    public void smsConsentStillPromptsAfterLeavingToReadTheSms() throws Exception {
        ActivityController<PhoneCodeActivity> screen = Robolectric.buildActivity(PhoneCodeActivity.class, codeIntent("11944440005")).setup();
        // Pausing, stopping, restarting and resuming mimics leaving the app to read the SMS, and
        // the receiver must still start the prompt afterwards.
        screen.pause().stop().restart().resume();
        assertEquals(PROMPT, consentForSms(screen.get()).getComponent());
    }
}
