/*
 * Checks NewClanActivity's input rules and the clans list's action pill, reusing ClanJobsTest's
 * helpers for server setup and taps. Each test starts with a freshly signed-in player. The name
 * and description dialogs are filled and confirmed with tap. A rejected value shows an alert
 * dialog, read by error, and makes a warning visible. An accepted value is copied to the screen's
 * label and hides the warning. Saving with an empty field is checked both for its toast and for no
 * clan reaching the server.
 */
package br.com.valvoza.mobistar.activities.clans;

import static br.com.valvoza.mobistar.activities.clans.ClanJobsTest.api;
import static br.com.valvoza.mobistar.activities.clans.ClanJobsTest.clansHome;
import static br.com.valvoza.mobistar.activities.clans.ClanJobsTest.newClan;
import static br.com.valvoza.mobistar.activities.clans.ClanJobsTest.player;
import static br.com.valvoza.mobistar.activities.clans.ClanJobsTest.row;
import static br.com.valvoza.mobistar.activities.clans.ClanJobsTest.tap;
import static br.com.valvoza.mobistar.activities.clans.ClanJobsTest.unique;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;


import br.com.valvoza.mobistar.Host;
import br.com.valvoza.mobistar.R;

@RunWith(RobolectricTestRunner.class)
public class ClanRulesTest {

    @Before
    public void setUp() throws Exception {
        Host.server();
        Host.signInNew(unique("rules"));
    }

    static NewClanActivity newClanScreen() throws Exception {
        return Host.open(new Intent(RuntimeEnvironment.getApplication(), NewClanActivity.class));
    }

    static String error() {
        // Returns the message of the latest alert dialog, which holds the validation error.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void nameTakesLettersDigitsAndUnderscoreFromALetter() throws Exception {
        NewClanActivity screen = newClanScreen();
        tap(screen.clanNameContainer);
        // Rejected because it starts with a digit and contains a space. "Team_9" starts with a
        // letter and uses only letters, digits and an underscore.
        screen.clanNameInput.setText("9 lives");
        tap(screen.clanNameBtDone);
        assertEquals(screen.getString(R.string.clanname_error_msg), error());
        assertEquals(View.VISIBLE, screen.clanNameAlert.getVisibility());
        screen.clanNameInput.setText("Team_9");
        tap(screen.clanNameBtDone);
        assertEquals("Team_9", screen.clanName.getText().toString());
        assertEquals(View.GONE, screen.clanNameAlert.getVisibility());
    }

    @Test
    public void descriptionTakesAtMostSixtyCharacters() throws Exception {
        NewClanActivity screen = newClanScreen();
        String sixty = "abcdefghij".repeat(6);
        tap(screen.findViewById(R.id.clan_desc_container));
        // Sixty-one characters are refused. Sixty characters with a space on each side are
        // accepted and stored trimmed, so the limit applies after trimming.
        screen.clanDescInput.setText(sixty + "k");
        tap(screen.clanDescBtDone);
        assertEquals(screen.getString(R.string.clandesc_error_msg), error());
        assertEquals(View.VISIBLE, screen.clanDescAlert.getVisibility());
        screen.clanDescInput.setText(" " + sixty + " ");
        tap(screen.clanDescBtDone);
        assertEquals(sixty, screen.clanDesc.getText().toString());
        assertEquals(View.GONE, screen.clanDescAlert.getVisibility());
    }

    @Test
    public void saveWithAnEmptyFieldShowsItsToastAndSendsNothing() throws Exception {
        NewClanActivity screen = newClanScreen();
        // The name is checked first: with both fields empty, only the name toast shows. Once a
        // name is set, the description toast follows.
        tap(screen.btSave);
        assertEquals(screen.getString(R.string.insert_clan_name), ShadowToast.getTextOfLatestToast());
        String name = unique("empty");
        screen.clanNameInput.setText(name);
        tap(screen.btSave);
        assertEquals(screen.getString(R.string.clan_desc_pop), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        // A keyword search with a total of 0 confirms that nothing was created.
        assertEquals(0, api(player(), "GET", "clans?keyword=" + name, null).getJSONObject("data").getInt("total"));
    }

    @Test
    public void listPillCancelsARequestOrOpensTheClanByItsLabel() throws Exception {
        String name = unique("pill");
        int clan = newClan(player(), name);
        // The signed-in asker has a pending request, so the pill reads "Cancel request". After
        // cancelling, isWaitingApproval is 0 and the pill turns to "Show", which starts the clan
        // screen with the clan's JSON.
        api(Host.signInNew(unique("asker")).id, "POST", "clan_members", "clan_id=" + clan);
        ClansHomeActivity screen = clansHome(name);
        TextView pill = (TextView) row(screen.rlClans, 0, R.id.lb_action);
        assertEquals("Cancel request", pill.getText().toString());
        pill.performClick();
        Host.waitUntil(() -> screen.clans.size() == 1 && screen.clans.get(0).isWaitingApproval() == 0);
        pill = (TextView) row(screen.rlClans, 0, R.id.lb_action);
        assertEquals("Show", pill.getText().toString());
        pill.performClick();
        assertEquals(clan, new org.json.JSONObject(Host.nextStarted().getStringExtra("clan")).getInt("id"));
    }
}
