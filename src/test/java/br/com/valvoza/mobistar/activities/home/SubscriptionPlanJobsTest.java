/*
 * Robolectric tests of the subscription plans screen. Each test starts with a freshly signed-in
 * player, no local games and no test purchases, then opens the screen through the side menu. card
 * forces a layout of the plan list so its rows exist, and the tests call it again after each
 * action to read the rebound row. The tests cover listing two plans, an unpaid buy that changes
 * nothing, a paid purchase that stays purchased after the local game list is cleared, and a device
 * without Play billing.
 */
package br.com.valvoza.mobistar.activities.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import br.com.valvoza.mobistar.AppUtils;
import br.com.valvoza.mobistar.Host;
import br.com.valvoza.mobistar.R;
import br.com.valvoza.mobistar.helpers.MobistarUtils;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionPlanJobsTest {

    @Before
    public void setUp() throws Exception {
        Host.server();
        AppUtils.dismissProgress();
        // The player name ends in the last six digits of the nanosecond clock, so 123456789012
        // gives plan_789012 and successive tests sign in under different names.
        Host.signInNew("plan_" + System.nanoTime() % 1000000);
        MobistarUtils.setGames(new ArrayList<>());
        // The billing client reports no purchases until a test sets some, which is what makes the
        // first test's buy attempt unpaid.
        BillingClient.setTestPurchases(new ArrayList<>());
    }

    /** The Play Store's billing service, as a device with Play has it. */
    private static void registerPlayBilling() {
        // The service and an intent filter for its BIND action are both added so that a bind
        // intent resolves; without them the screen reports billing as unavailable, as the last
        // test checks.
        ComponentName billing = new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addServiceIfNotPresent(billing);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addIntentFilterForService(billing, new IntentFilter("com.android.vending.billing.InAppBillingService.BIND"));
    }

    /** Opens the plans screen from the side menu's plans row. */
    private static InAppSubscriptionPlanActivity open() throws Exception {
        MenuActivity menu = Host.open(new Intent(RuntimeEnvironment.getApplication(), MenuActivity.class));
        menu.findViewById(R.id.menu_plans).performClick();
        InAppSubscriptionPlanActivity plans = Host.open(Host.nextStarted());
        Host.waitUntil(() -> plans.planAdapter != null);
        return plans;
    }

    private static View card(InAppSubscriptionPlanActivity plans, int position) {
        RecyclerView list = plans.findViewById(R.id.rcPlanList);
        // A fixed measure and layout make the RecyclerView create view holders; without it
        // findViewHolderForAdapterPosition returns null.
        list.measure(0, 0);
        list.layout(0, 0, 2000, 1000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    @Test
    public void plansAreListedAndAnUnpaidAttemptUnlocksNothing() throws Exception {
        registerPlayBilling();
        InAppSubscriptionPlanActivity plans = open();
        assertEquals(2, plans.skuDetailsList.size());
        View card = card(plans, 0);
        assertEquals("Extra life", text(card, R.id.txtTitle));
        card.findViewById(R.id.btnBuy).performClick();
        // One second of idle time lets an asynchronous billing result arrive before the label is
        // read again.
        Host.idle(java.time.Duration.ofSeconds(1));
        assertEquals(plans.getString(R.string.label_buy), text(card(plans, 0), R.id.txtBuyButton));
        assertEquals(false, MobistarUtils.getGames().get(0).isSubscribed());
    }

    @Test
    public void paidPurchaseIsVerifiedAndShowsSubscribed() throws Exception {
        registerPlayBilling();
        InAppSubscriptionPlanActivity plans = open();
        // The purchase is set only after the list has loaded, so it is reported for the click on
        // the second card; purchaseState 1 is Play Billing's purchased state.
        BillingClient.setTestPurchases(List.of(new Purchase("{\"productId\":\"monthly_diamond\",\"purchaseToken\":\"tok-diamond\",\"purchaseState\":1}", "")));
        card(plans, 1).findViewById(R.id.btnBuy).performClick();
        Host.waitUntil(() -> MobistarUtils.getGames().get(1).isSubscribed());
        assertEquals(plans.getString(R.string.label_purchased), text(card(plans, 1), R.id.txtBuyButton));

        // The local game list is cleared before reopening, so the purchased label must be restored
        // from somewhere other than that list.
        MobistarUtils.setGames(new ArrayList<>());
        InAppSubscriptionPlanActivity again = open();
        assertEquals(plans.getString(R.string.label_purchased), text(card(again, 1), R.id.txtBuyButton));
    }

    @Test
    public void withoutPlayBillingNothingLoads() throws Exception {
        InAppSubscriptionPlanActivity plans = Host.open(new Intent(RuntimeEnvironment.getApplication(), InAppSubscriptionPlanActivity.class));
        assertEquals("Billing not available.", ShadowToast.getTextOfLatestToast());
        assertEquals(null, plans.planAdapter);
    }
}
