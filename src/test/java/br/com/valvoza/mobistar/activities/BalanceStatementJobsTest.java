/*
 * Tests the balance statement reached from the cash-out screen's extract button. Each test signs
 * up a fresh player, records payments for it on the server, opens the statement and waits until it
 * has finished loading. The checks cover item order and row text, the empty-state label, and
 * paging: with 16 payments the first page holds 15, and a second page that fails is requested
 * again by a later scroll.
 */
package br.com.valvoza.mobistar.activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import br.com.valvoza.mobistar.AppUtils;
import br.com.valvoza.mobistar.Host;
import br.com.valvoza.mobistar.R;
import br.com.valvoza.mobistar.activities.home.CashoutActivity;
import br.com.valvoza.mobistar.model.UserProfile;
import br.com.valvoza.mobistar.utils.ApiConfig;

@RunWith(RobolectricTestRunner.class)
public class BalanceStatementJobsTest {
    private UserProfile me;

    @Before
    public void setUp() throws Exception {
        Host.server();
        // openFromCashout waits for AppUtils.progressDialog to be null, so a dialog left by an
        // earlier test would be mistaken for one still loading.
        AppUtils.dismissProgress();
        // The nanoTime remainder gives each test a username that is very likely unused on the
        // shared server.
        me = Host.signInNew("extract_" + System.nanoTime() % 1000000);
    }

    /** The statement as the cash-out screen's extract button opens it. */
    private CashOutBalanceExtractActivity openFromCashout() throws Exception {
        CashoutActivity cashout = Host.open(new Intent(RuntimeEnvironment.getApplication(), CashoutActivity.class)
                .putExtra("payout_balance", 20).putExtra("balance", Integer.valueOf(0)).putExtra("countryISO", "BR"));
        cashout.findViewById(R.id.btnExtract).performClick();
        Intent[] next = new Intent[1];
        // Drains started intents until the statement's appears; the one-slot array carries the
        // match out, since a lambda cannot assign a local.
        Host.waitUntil(() -> (next[0] = Host.nextStarted()) != null && next[0].getComponent().getClassName().equals(CashOutBalanceExtractActivity.class.getName()));
        CashOutBalanceExtractActivity statement = Host.open(next[0]);
        // Both must hold: the progress dialog is gone and the screen's own loading flag is
        // cleared.
        Host.waitUntil(() -> AppUtils.progressDialog == null && !statement.loading);
        return statement;
    }

    @Test
    public void incomesAndOutcomesAreListedNewestFirst() throws Exception {
        // A positive amount is listed as "income" and a negative one as "outcome", as the asserts
        // below show.
        Host.server().pay(me.id, 2500, "Prize: Cup");
        Host.server().pay(me.id, -2500, "Cash-out PIX");
        CashOutBalanceExtractActivity statement = openFromCashout();
        assertEquals(2, statement.items.size());
        // The later payment comes first, so the statement lists newest first.
        assertEquals("outcome", statement.items.get(0).getTitle());
        assertEquals("income", statement.items.get(1).getTitle());
        RecyclerView list = statement.findViewById(R.id.rcExtractBalances);
        list.measure(0, 0);
        // Robolectric gives the list no size until it is measured and laid out; only then do
        // holders exist for findViewHolderForAdapterPosition.
        list.layout(0, 0, 1000, 1000);
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Prize: Cup", ((TextView) row.findViewById(R.id.txtName)).getText().toString());
        assertEquals(View.GONE, statement.findViewById(R.id.txtNoDataFound).getVisibility());
    }

    @Test
    public void noMovementsShowTheEmptyState() throws Exception {
        CashOutBalanceExtractActivity statement = openFromCashout();
        assertEquals(0, statement.items.size());
        assertEquals(View.VISIBLE, statement.findViewById(R.id.txtNoDataFound).getVisibility());
    }

    @Test
    public void aLaterPageThatFailsIsAskedForAgainOnTheNextScroll() throws Exception {
        for (int i = 1; i <= 16; i++) {
            Host.server().pay(me.id, 100, "Prize " + i);
        }
        CashOutBalanceExtractActivity statement = openFromCashout();
        // Only the first page is loaded, so 15 of the 16 payments are present.
        assertEquals(15, statement.items.size());
        RecyclerView list = statement.findViewById(R.id.rcExtractBalances);
        ShadowAlertDialog.reset();
        ApiConfig.apiUrl = Host.server().host() + "/down/"; // page 2 meets a server error
        // Reaching the last loaded item is what requests the next page.
        list.scrollToPosition(14);
        Host.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !statement.loading);
        assertEquals(15, statement.items.size()); // no loading row is left
        // Host.server sets ApiConfig.apiUrl back to the working server address.
        Host.server(); // it answers again
        // Any further scroll repeats the near-end check, so the failed page is requested again.
        list.scrollBy(0, -10);
        Host.waitUntil(() -> statement.allLoaded && !statement.loading);
        assertEquals(16, statement.items.size());
        // Prize 1 was paid first, so with newest first it ends up as the 16th item.
        assertEquals("Prize 1", statement.items.get(15).getSubtitle());
    }
}
