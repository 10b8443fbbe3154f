/*
 * Checks that a referral deep link opened on the splash screen is kept on the device and later
 * applied when a new player signs up. The game server first issues a referral code for an inviter.
 * SplashActivity is then opened with a view link that carries that code, a clan id and a source,
 * and the three values are read back from the "mobiStar" preferences. Finally a fresh player is
 * signed in, a username is set through the profile screen's name dialog, and the server is asked
 * whether the referral code was applied.
 */
package br.com.valvoza.mobistar.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import br.com.valvoza.mobistar.AppUtils;
import br.com.valvoza.mobistar.Host;
import br.com.valvoza.mobistar.R;
import br.com.valvoza.mobistar.activities.signin.ProfileActivity;
import br.com.valvoza.mobistar.helpers.MobistarUtils;
import br.com.valvoza.mobistar.model.UserProfile;
import server.GameServer;

@RunWith(RobolectricTestRunner.class)
public class SplashReferralTest {

    @Before
    public void setUp() {
        Host.server();
        // Starts each test with no current player and no progress dialog left over from an earlier
        // test.
        MobistarUtils.setCurrentPlayer(null);
        AppUtils.dismissProgress();
    }

    @Test
    public void linkReferralIsStoredAndSentWithSignUp() throws Exception {
        GameServer server = Host.server();
        String code = new JSONObject(server.signIn(server.addPlayer("j9_inviter"))).getString("referral");
        // The query carries all three keys the splash screen stores. Preference keys are
        // case-sensitive, so "Source" is read back with its capital S.
        Uri link = Uri.parse("https://link.example/j9?referral_code=" + code + "&clan_id=3&Source=j9_campaign");
        Host.open(new Intent(Intent.ACTION_VIEW, link, RuntimeEnvironment.getApplication(), SplashActivity.class));
        // Lets the splash screen run for 500 ms so it can handle the link before the preferences
        // are read.
        Host.idle(Duration.ofMillis(500));
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("mobiStar", 0);
        assertEquals(code, prefs.getString("referral_code", null));
        assertEquals("3", prefs.getString("clan_id", null));
        assertEquals("j9_campaign", prefs.getString("Source", null));

        UserProfile player = Host.signInNew(null);
        ProfileActivity profile = Host.open(new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class));
        profile.findViewById(R.id.profile_lb_name).performClick();
        ((EditText) profile.findViewById(R.id.profile_alert_input1)).setText("j9_invited_" + player.id);
        profile.findViewById(R.id.profile_alert_bt_done).performClick();
        profile.findViewById(R.id.profile_bt_done).performClick();
        // Waits until the saved username shows on the current player, so the server query below
        // runs after the profile save has gone through.
        Host.waitUntil(() -> MobistarUtils.getCurrentPlayer().username != null);
        assertTrue(new JSONObject(server.signIn(player.id)).getBoolean("is_referral_code_applied"));
    }
}
