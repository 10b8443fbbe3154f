/*
 * Robolectric tests of the home screen against the test server behind Host. Each test signs in a
 * fresh player who has already finished show 101 and opens HomeActivity. Through home(), it waits
 * until the separate network loads have filled the podium, open games, challenge, payout minimum
 * and sponsor offers. It then clicks views or feeds the activity's private callbacks, and checks
 * texts, visibility, the intents started and the dialogs shown. The helpers force RecyclerView
 * layout, read callbacks by reflection, skip started intents up to a given screen and collect
 * shown alert dialogs by title.
 */
package br.com.valvoza.mobistar.activities.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import br.com.valvoza.mobistar.AppUtils;
import br.com.valvoza.mobistar.Host;
import br.com.valvoza.mobistar.R;
import br.com.valvoza.mobistar.activities.WebViewActivity;
import br.com.valvoza.mobistar.activities.clans.ClansHomeActivity;
import br.com.valvoza.mobistar.activities.clans.MyClansActivity;
import br.com.valvoza.mobistar.helpers.ApiCallback;
import br.com.valvoza.mobistar.helpers.ApiClient;
import br.com.valvoza.mobistar.model.UserProfile;
import zendesk.support.guide.HelpCenterActivity;

@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
    /**
     * Shared by all tests in the JVM and bumped in each setUp, so usernames stay distinct even
     * when nanoTime modulo 100000 repeats; the third test run signs in as "home_3_" followed by
     * those digits.
     */
    private static int seq;
    private final Application app = RuntimeEnvironment.getApplication();
    private UserProfile me;

    @Before
    public void setUp() throws Exception {
        Host.server();
        // AppUtils keeps its progress dialog in a static field, so one left open by an earlier
        // test is dismissed before this one starts.
        AppUtils.dismissProgress();
        me = Host.signInNew("home_" + (++seq) + "_" + System.nanoTime() % 100000);
        // This player has watched the seeded live show to its end, so home shows its dashboard rather than enter it.
        Host.server().finishShow(me.id, 101);
    }

    /**
     * Returns only once all five loads have landed; each is a separate request, so reading any of
     * these fields straight after opening would race its response.
     */
    private HomeActivity home() throws Exception {
        HomeActivity home = Host.open(new Intent(app, HomeActivity.class));
        Host.waitUntil(() -> home.payoutMin > 0 && home.challengeTitleText.length() > 0 && home.openGames.size() > 0
                && home.firstPlayerName.length() > 0 && home.sponsorOffers.size() > 0);
        return home;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Measures and lays the list out at an exact 1000 by 1000 pixels right after scrolling, so the
     * holder at the position is bound before it is looked up; if the position is still not laid
     * out, findViewHolderForAdapterPosition returns null and reading itemView throws.
     */
    private static View item(RecyclerView list, int position) {
        list.scrollToPosition(position);
        int size = View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY);
        list.measure(size, size);
        list.layout(0, 0, 1000, 1000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Reads a private ApiCallback field of HomeActivity by its name, so a test can hand it a
     * made-up response or error without the server; a name with no such field throws
     * NoSuchFieldException.
     */
    private static ApiCallback callback(HomeActivity home, String name) throws Exception {
        Field f = HomeActivity.class.getDeclaredField(name);
        f.setAccessible(true);
        return (ApiCallback) f.get(home);
    }

    /**
     * Drains Host's started intents until one targets the given class, dropping those for other
     * screens on the way; returns null once none are left.
     */
    private Intent nextStarted(Class<?> screen) {
        Intent next;
        do {
            next = Host.nextStarted();
        } while (next != null && !next.getComponent().getClassName().equals(screen.getName()));
        return next;
    }

    /**
     * Keeps only dialogs that are alert dialogs, still showing and titled exactly as given, so
     * counting them tells whether a prompt was shown once or stacked.
     */
    private static List<AlertDialog> dialogs(String title) {
        List<AlertDialog> shown = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && d.isShowing() && title.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) {
                shown.add((AlertDialog) d);
            }
        }
        return shown;
    }

    @Test
    public void dashboardShowsThePlayersStatus() throws Exception {
        // A payment of 2550 shows as 25,50 on the balance label: two decimal places with a comma
        // separator.
        Host.server().pay(me.id, 2550, "Prize: Cup");
        HomeActivity home = home();
        assertTrue(text(home, R.id.home_lb_balance).contains("25,50"));
        assertEquals("0", text(home, R.id.home_lb_diamond));
        // A new player has no diamonds and no ranking yet, shown as 0 and N/A.
        assertEquals("N/A", text(home, R.id.home_lb_ranking));
        assertTrue(home.gamesCarousel.getItemCount() > 0);
        assertEquals(View.GONE, home.noScheduledGameText.getVisibility());
    }

    @Test
    public void firstLoadShowsPodiumOpenGamesChallengeAndCards() throws Exception {
        HomeActivity home = home();
        assertTrue(home.firstPlayerName.getText().toString().startsWith("@"));
        assertEquals(View.VISIBLE, home.openGamesRecycler.getVisibility());
        // Home lists at most five open games.
        assertTrue(home.openGames.size() <= 5);
        assertTrue(home.challengeTitleText.getText().toString().contains("Monthly Cup"));
        // The raw &nbsp markup in the challenge text must not reach the title label.
        assertFalse(home.challengeTitleText.getText().toString().contains("&nbsp"));
        assertEquals(3, home.howItWorksCarousel.getItemCount());
    }

    @Test
    public void noScheduledGameWhenNoneIsLeft() throws Exception {
        // Show 101 was finished in setUp; finishing 102 through 107 as well leaves this player
        // nothing to list, so the carousel is empty and its placeholder text shows.
        for (int show = 102; show <= 107; show++) {
            Host.server().finishShow(me.id, show);
        }
        HomeActivity home = home();
        assertEquals(0, home.gamesCarousel.getItemCount());
        assertEquals(View.VISIBLE, home.noScheduledGameText.getVisibility());
    }

    @Test
    public void livesShowOffThenInfiniteAfterTheLifePlan() throws Exception {
        // Built through a controller instead of Host.open so the same activity can be paused and
        // resumed below; only userStats is awaited, since the heart label and icon are what is
        // checked.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup();
        HomeActivity home = controller.get();
        Host.waitUntil(() -> home.userStats != null);
        assertEquals("Off", text(home, R.id.home_lb_heart));
        // With no life plan, the heart label reads Off and its icon is dimmed to half alpha.
        assertEquals(0.5f, home.findViewById(R.id.home_icon_heart).getAlpha(), 0.01f);
        boolean[] paid = new boolean[1];
        // The purchase goes through ApiClient directly; the one-element array lets the anonymous
        // callback set a flag that the lambda below can read.
        ApiClient.verifyPurchase(home, "monthly_extra_life", "receipt-1", new ApiCallback() {
            public void onError(int code, String[] errors) {
            }

            public void onSuccess(JSONObject data) {
                paid[0] = true;
            }
        });
        Host.waitUntil(() -> paid[0]);
        // Home is paused and resumed so it loads stats again after the purchase; the label then
        // turns Infinite and the icon returns to full alpha.
        controller.pause().resume();
        Host.waitUntil(() -> text(home, R.id.home_lb_heart).equals("Infinite"));
        assertEquals(1f, home.findViewById(R.id.home_icon_heart).getAlpha(), 0.01f);
    }

    @Test
    public void podiumTabsSwitchBetweenPlayersAndClans() throws Exception {
        HomeActivity home = home();
        // Player names on the podium start with "@", so the first name losing that prefix marks
        // the clans tab as loaded; clan tags are then hidden with INVISIBLE, which keeps their
        // space in the layout.
        home.findViewById(R.id.txtTitleMobiClans).performClick();
        Host.waitUntil(() -> !home.firstPlayerName.getText().toString().startsWith("@"));
        assertEquals(View.INVISIBLE, home.firstClanName.getVisibility());
        assertEquals(View.INVISIBLE, home.thirdClanView.getVisibility());
        // Back on the players tab, the names regain the prefix and the clan tags show again.
        home.findViewById(R.id.txtTitlePlayer).performClick();
        Host.waitUntil(() -> home.firstPlayerName.getText().toString().startsWith("@"));
        assertEquals(View.VISIBLE, home.thirdClanName.getVisibility());
    }

    @Test
    public void oneTopPlayerShowsOnlyTheFirstClanTag() throws Exception {
        HomeActivity home = home();
        // A one-entry top players response, fed straight to the callback, fills only the first
        // podium place: its clan tag gets a "#" prefix and the second place's tag stays invisible.
        callback(home, "topPlayersCallback").onSuccess(new JSONObject(
                "{\"top_players\":{\"data\":[{\"username\":\"solo\",\"clan_name\":\"Lions\",\"total_point\":7}]}}"));
        assertEquals("#Lions", home.firstClanName.getText().toString());
        assertEquals(View.VISIBLE, home.firstClanName.getVisibility());
        assertEquals(View.INVISIBLE, home.secondClanName.getVisibility());
    }

    @Test
    public void timedGamePlayFromItsHintPopupLeavesHomeUndimmed() throws Exception {
        HomeActivity home = home();
        // GamePlayJobsTest.indexOf finds the position of the game titled Speed Round; its play
        // button fades in the hint popup, and an alpha above 0 marks the popup as shown.
        item(home.openGamesRecycler, GamePlayJobsTest.indexOf(home.openGames, "Speed Round")).findViewById(R.id.btnPlay).performClick();
        Host.waitUntil(() -> home.playerPopupLayout.getAlpha() > 0);
        // Playing from the popup drops its alpha to 0 at once and starts the tutorial game flagged
        // as timed.
        home.timedGamePlayButton.performClick();
        assertEquals(0f, home.playerPopupLayout.getAlpha(), 0.01f);
        assertTrue(nextStarted(TutorialGameActivity.class).getBooleanExtra("isTimedGame", false));
        Host.idle(Duration.ofMillis(100));
    }

    @Test
    public void offerRowReboundBeforeItsBannerArrivesKeepsItsOwn() throws Exception {
        HomeActivity home = home();
        // the offers card's pager: sponsor-one and sponsor-two in turn, one banner a page
        RecyclerView pager = item(home.howItWorksCarouselView, 1).findViewById(R.id.recyclerViewPager);
        // a row leaving the screen is reused at once, as it is after a few pages of scrolling
        pager.setItemViewCacheSize(0);
        // Position 2 is a sponsor-one page, since the pages alternate starting with sponsor-one at
        // 0.
        View row = item(pager, 2);
        ImageView image = row.findViewById(R.id.imgBanner);
        // sponsor-one's image for this row arrives, and before it is shown the network drops and the row is reused for a
        // sponsor-two page, whose image then never comes
        Thread.sleep(500);
        Host.restart();
        // Scrolls two pages at a time, to positions 3, 5, 7 and on up to 13, until the detached
        // row is attached again; each of those is an odd, sponsor-two page.
        int page = 1;
        do item(pager, page += 2); while (row.getParent() == null && page < 13);
        // An odd position confirms the row was rebound to a sponsor-two page before the late image
        // is delivered.
        assertEquals(1, pager.getChildViewHolder(row).getAdapterPosition() % 2);
        // Running the looper's due tasks delivers sponsor-one's late image; the row must still
        // show the placeholder rather than take that image.
        Host.idle(Duration.ZERO);
        assertEquals(R.mipmap.ic_sponosor_placeholder, shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void challengeAndSponsorErrorsKeepTheOpenGames() throws Exception {
        HomeActivity home = home();
        // Both callbacks get a 500 error directly; neither may hide the open games list or bring
        // up the no open game text.
        callback(home, "howItWorksCallback").onError(500, new String[]{"Server error"});
        callback(home, "sponsorsCallback").onError(500, new String[]{"Server error"});
        assertEquals(View.VISIBLE, home.openGamesRecycler.getVisibility());
        assertEquals(View.GONE, home.noOpenGameText.getVisibility());
    }

    @Test
    public void menuEntriesOpenTheirScreens() throws Exception {
        HomeActivity home = home();
        // rows and opened are parallel: opened[i] is the expected ending of what menu row rows[i]
        // launches, whether a class name, the chooser action, a link or a page path.
        int[] rows = {R.id.menu_tutorial, R.id.menu_suggestion, R.id.menu_settings, R.id.menu_facebook, R.id.menu_instagram, R.id.menu_twitter,
                R.id.menu_terms, R.id.menu_privacy, R.id.menu_rules, R.id.menu_leaderboard, R.id.menu_clans, R.id.menu_unlock_games};
        String[] opened = {TutorialActivity.class.getName(), Intent.ACTION_CHOOSER, SettingsActivity.class.getName(), "https://www.facebook.com/exampleapp",
                "https://www.instagram.com/exampleapp/", "https://twitter.com/exampleapp", "/page/terms", "/page/privacy", "/page/rules",
                LeadboardActivity.class.getName(), ClansHomeActivity.class.getName(), UnblockGamesActivity.class.getName()};
        for (int i = 0; i < rows.length; i++) {
            // Each row closes the menu with a result, so the menu is opened afresh for every row.
            home.findViewById(R.id.home_bt_menu).performClick();
            Intent menuIntent = shadowOf(app).getNextStartedActivity();
            MenuActivity menu = Host.open(menuIntent);
            assertEquals(View.VISIBLE, menu.findViewById(rows[i]).getVisibility());
            menu.findViewById(rows[i]).performClick();
            // The menu's result code and intent are handed back to home as an activity result, and
            // home's handling of that result starts the screen under test.
            shadowOf(home).receiveResult(menuIntent, shadowOf(menu).getResultCode(), shadowOf(menu).getResultIntent());
            Intent next = shadowOf(app).getNextStartedActivity();
            // For WebViewActivity the compared value is its docUrl extra, otherwise the component
            // class, otherwise the data URI, otherwise the action; endsWith lets full class names
            // and full links match the shorter expected endings.
            String seen = next.getComponent() != null && next.getComponent().getClassName().equals(WebViewActivity.class.getName())
                    ? next.getStringExtra("docUrl") : next.getComponent() != null ? next.getComponent().getClassName()
                    : next.getData() != null ? next.getDataString() : next.getAction();
            assertTrue(opened[i] + " <> " + seen, seen.endsWith(opened[i]));
        }
    }

    @Test
    public void powerUpsSheetShowsPlayersDataAndLearnMoreOpensHelp() throws Exception {
        HomeActivity home = home();
        home.findViewById(R.id.home_bt_power_ups).performClick();
        // Lets the sheet's fragment transaction run, so findFragmentByTag finds it under the tag
        // "tag".
        Host.idle(Duration.ofMillis(100));
        PowerUpsBottomSheet sheet = (PowerUpsBottomSheet) home.getSupportFragmentManager().findFragmentByTag("tag");
        assertEquals("0", sheet.diamondValue.getText().toString());
        assertEquals("Off", sheet.heartValue.getText().toString());
        // The countdown is filled in later, in a form such as 5h 3m 12s.
        Host.waitUntil(() -> sheet.timer.getText().toString().matches("\\d+h \\d+m \\d+s"));
        // The first clickable span in the diamond description is its learn more link and must open
        // the help centre.
        TextView desc = sheet.rootView.findViewById(R.id.powerups_lb_diamond_desc);
        ((Spanned) desc.getText()).getSpans(0, desc.length(), ClickableSpan.class)[0].onClick(desc);
        assertEquals(HelpCenterActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void infoCardsOpenHelpCentreAndRanking() throws Exception {
        HomeActivity home = home();
        // Card 0 opens the help centre and card 2 the ranking; card 1 is the offers pager.
        item(home.howItWorksCarouselView, 0).performClick();
        assertEquals(HelpCenterActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        item(home.howItWorksCarouselView, 2).performClick();
        assertEquals(LeadboardActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void helpCardWithoutNetworkShowsNoInternet() throws Exception {
        HomeActivity home = home();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network reads as offline, so the card starts nothing and a single no
        // internet dialog is shown.
        shadowOf(cm).setActiveNetworkInfo(null);
        item(home.howItWorksCarouselView, 0).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(1, dialogs("No internet connection").size());
    }

    @Test
    public void lostConnectionShowsNoInternet() throws Exception {
        HomeActivity home = home();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        // The connectivity broadcast reaches home's receiver, and exactly one dialog must result
        // from it.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Host.idle(Duration.ofMillis(100));
        assertEquals(1, dialogs("No internet connection").size());
    }

    @Test
    public void olderInstalledVersionGetsOneForcedUpdatePrompt() throws Exception {
        // Setting the installed versionName to 0.9 brings up the update prompt.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9";
        home();
        Host.waitUntil(() -> !dialogs("Update available").isEmpty());
        // Waits another half second so that a second prompt would have appeared; exactly one must
        // show, and it cannot be cancelled.
        Host.idle(Duration.ofMillis(500));
        assertEquals(1, dialogs("Update available").size());
        assertFalse(shadowOf(dialogs("Update available").get(0)).isCancelable());
    }

    @Test
    public void storedClanInviteOpensThatClan() throws Exception {
        // A stored clan_id of "2" in the mobiStar preferences makes home open MyClansActivity with
        // that clan's JSON in the clan extra; afterwards the key holds an empty string rather than
        // being removed.
        app.getSharedPreferences("mobiStar", Context.MODE_PRIVATE).edit().putString("clan_id", "2").commit();
        Host.open(new Intent(app, HomeActivity.class));
        Intent[] clan = new Intent[1];
        Host.waitUntil(() -> (clan[0] = nextStarted(MyClansActivity.class)) != null);
        assertTrue(clan[0].getStringExtra("clan").contains("NightOwls"));
        assertEquals("", app.getSharedPreferences("mobiStar", Context.MODE_PRIVATE).getString("clan_id", null));
    }

    @Test
    public void cashOutWaitsForTheBalanceThenOpensWithItsExtras() throws Exception {
        // Only created, not started or resumed, so the balance has not loaded and the balance
        // button must start nothing yet.
        HomeActivity early = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).create().get();
        early.findViewById(R.id.home_bt_balance).performClick();
        assertNull(Host.nextStarted());
        Host.server().pay(me.id, 3000, "Prize: Cup");
        HomeActivity home = home();
        home.findViewById(R.id.home_bt_balance).performClick();
        Intent cashout = nextStarted(CashoutActivity.class);
        // The 3000 paid arrives as the balance extra, alongside a payout minimum of 20 and the
        // country code.
        assertEquals(3000, cashout.getIntExtra("balance", 0));
        assertEquals(20, cashout.getIntExtra("payout_balance", 0));
        assertEquals("BR", cashout.getStringExtra("countryISO"));
    }

    @Test
    public void settingsButtonOpensSettingsWithTheCountry() throws Exception {
        HomeActivity home = home();
        home.findViewById(R.id.llUser).performClick();
        assertEquals("BR", nextStarted(SettingsActivity.class).getStringExtra("countryISO"));
    }
}
