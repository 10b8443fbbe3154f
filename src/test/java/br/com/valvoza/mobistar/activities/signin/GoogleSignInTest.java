/*
 * Robolectric tests of Google sign-in from the login screen. googleRequest taps the
 * loginPhoneButton row and then the Google button, and returns the activity-for-result that was
 * started. Each test answers that request with a fabricated result. An OK result with token,
 * email, name and photo extras must yield a player with a server token, route to MainActivity and
 * save the email. A cancelled result must leave no player, no dialog and no new activity.
 */
package br.com.valvoza.mobistar.activities.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import br.com.valvoza.mobistar.AppUtils;
import br.com.valvoza.mobistar.Host;
import br.com.valvoza.mobistar.R;
import br.com.valvoza.mobistar.activities.MainActivity;
import br.com.valvoza.mobistar.helpers.MobistarUtils;
import br.com.valvoza.mobistar.model.UserProfile;

@RunWith(RobolectricTestRunner.class)
public class GoogleSignInTest {

    @Before
    public void setUp() {
        Host.server();
        MobistarUtils.setCurrentPlayer(null);
        AppUtils.dismissProgress();
    }

    /** Opens the login screen, taps the Google row and returns the sign-in request it starts. */
    private static ShadowActivity.IntentForResult googleRequest(LoginActivity login) {
        login.findViewById(R.id.loginPhoneButton).performClick();
        login.findViewById(R.id.btnSignInWithGoogle).performClick();
        return shadowOf(login).getNextStartedActivityForResult();
    }

    @Test
    public void googleAccountIsSignedInStoredAndRouted() throws Exception {
        LoginActivity login = Host.open(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        ShadowActivity.IntentForResult request = googleRequest(login);
        // The request must carry code 7, and receiveResult later delivers the fabricated result
        // back under it.
        assertEquals(7, request.requestCode);
        String photo = "http://127.0.0.1:1/photos/g9.jpg";
        shadowOf(login).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("idToken", "gid-j9-1")
                .putExtra("email", "ana.j9@example.com").putExtra("displayName", "Ana J9").putExtra("photoUrl", photo));
        Host.waitUntil(() -> MobistarUtils.getCurrentPlayer() != null);
        UserProfile player = MobistarUtils.getCurrentPlayer();
        assertNotNull(player.token);
        assertEquals(photo, player.avatarUrl);
        assertEquals(MainActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
        // The player is reloaded from prefs before the saved email is read, so the check covers
        // what sign-in wrote to storage.
        MobistarUtils.setCurrentPlayer(MobistarUtils.loadPlayerFromPrefs());
        assertEquals("ana.j9@example.com", MobistarUtils.getSavedEmail());
    }

    @Test
    public void cancelledSignInStaysOnLogin() throws Exception {
        LoginActivity login = Host.open(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        shadowOf(login).receiveResult(googleRequest(login).intent, Activity.RESULT_CANCELED, null);
        Host.idle(Duration.ofSeconds(1));
        assertNull(MobistarUtils.getCurrentPlayer());
        // A cancel is not treated as an error, so no dialog may appear and the login screen stays
        // open.
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(Host.nextStarted());
        assertFalse(login.isFinishing());
    }
}
