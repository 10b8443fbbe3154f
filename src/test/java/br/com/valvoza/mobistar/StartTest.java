/*
 * Checks where a cold start lands for three player states: nobody stored, a seeded player signed
 * in through the server, and a stored profile with no username. Each test opens the splash, lets
 * its timer start the next screen, opens that screen and reads which screen it then starts.
 */
package br.com.valvoza.mobistar;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import br.com.valvoza.mobistar.activities.SplashActivity;
import br.com.valvoza.mobistar.activities.home.HomeActivity;
import br.com.valvoza.mobistar.activities.signin.LoginActivity;
import br.com.valvoza.mobistar.activities.signin.ProfileActivity;
import br.com.valvoza.mobistar.helpers.MobistarUtils;
import br.com.valvoza.mobistar.model.UserProfile;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        Host.server();
        // The stored player is shared across tests through MobistarUtils, so it is cleared to keep
        // one test's sign-in from changing another's route.
        MobistarUtils.setCurrentPlayer(null);
    }

    /** Opens the launcher screen, lets the splash delay pass and returns the screen MainActivity routes to. */
    private static String firstScreen() throws Exception {
        Host.open(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
        Host.idle(Duration.ofSeconds(3));
        // Opening the started screen runs its routing, which starts the screen that the test
        // checks.
        Host.open(Host.nextStarted());
        return Host.nextStarted().getComponent().getClassName();
    }

    @Test
    public void newUserEndsOnLogin() throws Exception {
        assertEquals(LoginActivity.class.getName(), firstScreen());
    }

    @Test
    public void playerWithUsernameEndsOnHome() throws Exception {
        Host.signIn(1);
        assertEquals(HomeActivity.class.getName(), firstScreen());
    }

    @Test
    public void playerWithoutUsernameEndsOnProfile() throws Exception {
        // Built locally rather than by the server, with only an id and token, so the profile has
        // no username.
        MobistarUtils.setCurrentPlayer(new UserProfile(new JSONObject("{\"id\":77,\"token\":\"t77\"}")));
        assertEquals(ProfileActivity.class.getName(), firstScreen());
    }
}
