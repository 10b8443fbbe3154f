/*
 * Tests how API calls react to session trouble, each opening the balance statement because it
 * calls the API as soon as it starts. An expired token is refreshed and the call repeated, a
 * refresh the server refuses signs the player out and the app ends on login, and a connection
 * failure shows the no-internet dialog and closes the progress dialog. setUp and tearDown both
 * call Host.server, which resets ApiConfig.apiUrl after the offline test points it elsewhere.
 */
package br.com.valvoza.mobistar.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.ServerSocket;

import br.com.valvoza.mobistar.AppUtils;
import br.com.valvoza.mobistar.Host;
import br.com.valvoza.mobistar.R;
import br.com.valvoza.mobistar.activities.signin.LoginActivity;
import br.com.valvoza.mobistar.helpers.MobistarUtils;
import br.com.valvoza.mobistar.model.UserProfile;
import br.com.valvoza.mobistar.utils.ApiConfig;

@RunWith(RobolectricTestRunner.class)
public class SessionJobsTest {

    @Before
    public void setUp() {
        Host.server();
    }

    @After
    public void tearDown() {
        Host.server();
    }

    /** The balance statement, opened as the cash-out screen opens it. */
    private static CashOutBalanceExtractActivity openStatement() {
        return Robolectric.buildActivity(CashOutBalanceExtractActivity.class).setup().get();
    }

    @Test
    public void expiredTokenIsRefreshedAndCallRepeated() throws Exception {
        UserProfile player = Host.signInNew("session" + System.nanoTime() % 100000);
        player.token = "expired";
        // Stored again so the saved profile carries the bad token that the first call will send.
        MobistarUtils.setCurrentPlayer(player);

        CashOutBalanceExtractActivity screen = openStatement();
        Host.waitUntil(() -> AppUtils.progressDialog == null);

        assertNotEquals("expired", MobistarUtils.getCurrentPlayer().token);
        // The empty-state label shows only after the repeated call has finished with no movements
        // for this new player.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.txtNoDataFound).getVisibility());
    }

    @Test
    public void refusedRefreshLogsOutToLogin() throws Exception {
        // a player the server no longer knows (e.g. merged into another account)
        MobistarUtils.setCurrentPlayer(new UserProfile(new JSONObject("{\"id\":987654,\"token\":\"gone\",\"username\":\"ghost\"}")));

        openStatement();
        // Signing out clears the stored player, which marks the end of the refused refresh.
        Host.waitUntil(() -> MobistarUtils.getCurrentPlayer() == null);

        // Two screens open in turn after the sign-out before LoginActivity is started.
        Host.open(Host.nextStarted());
        Host.open(Host.nextStarted());
        assertEquals(LoginActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
    }

    @Test
    public void transportFailureShowsNoInternetAndClosesProgress() throws Exception {
        Host.signInNew("offline" + System.nanoTime() % 100000);
        // Port 0 picks a free port; closing the socket leaves nothing listening there, so
        // connections are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            ApiConfig.apiUrl = "http://127.0.0.1:" + socket.getLocalPort() + "/api/";
        }

        CashOutBalanceExtractActivity screen = openStatement();
        Host.waitUntil(() -> AppUtils.progressDialog == null);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The latest dialog must be the app's no-internet one, identified by its title string.
        assertEquals(screen.getString(R.string.no_internet_title), shadowOf(dialog).getTitle().toString());
    }
}
