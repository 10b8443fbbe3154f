/*
 * Robolectric tests of the leaderboard, reached from home's ranking button. openFromHome waits
 * until the screen's own row, held in player, is set. The tests then check the ongoing challenge,
 * the prize shown only while the bottom bar is held, and a completed challenge's podium with its
 * prize page in WebViewActivity. started() is also used by SettingsJobsTest to wait for a given
 * screen.
 */
package br.com.valvoza.mobistar.activities.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import br.com.valvoza.mobistar.AppUtils;
import br.com.valvoza.mobistar.Host;
import br.com.valvoza.mobistar.R;
import br.com.valvoza.mobistar.activities.WebViewActivity;
import br.com.valvoza.mobistar.helpers.MobistarUtils;
import br.com.valvoza.mobistar.model.UserProfile;

@RunWith(RobolectricTestRunner.class)
public class LeaderboardJobsTest {

    private UserProfile me;

    @Before
    public void setUp() throws Exception {
        Host.server();
        AppUtils.dismissProgress();
        me = Host.signInNew("board_" + System.nanoTime() % 1000000);
    }

    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Waits until the next started intent targets the given class; intents for other screens are
     * consumed while waiting.
     */
    static Intent started(Class<?> screen) {
        Intent[] next = new Intent[1];
        Host.waitUntil(() -> (next[0] = Host.nextStarted()) != null && next[0].getComponent().getClassName().equals(screen.getName()));
        return next[0];
    }

    private LeadboardActivity openFromHome() throws Exception {
        HomeActivity home = Host.open(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        home.findViewById(R.id.home_bt_ranking).performClick();
        LeadboardActivity board = Host.open(started(LeadboardActivity.class));
        // player is set once the player's own row has loaded, which every check below reads.
        Host.waitUntil(() -> board.player != null);
        return board;
    }

    @Test
    public void ongoingChallengeShowsRankingAndOwnPlace() throws Exception {
        LeadboardActivity board = openFromHome();
        View root = board.getWindow().getDecorView();
        assertEquals("Monthly Cup", board.challenges.get(0).getName());
        assertEquals(View.VISIBLE, board.firstView.getVisibility());
        // A player with no points has no rank, shown as "-", and the amount reads "0  pts" with
        // two spaces.
        assertEquals("-", text(root, R.id.leadboard_player_lb_rank));
        assertEquals("0  pts", text(root, R.id.leadboard_player_lb_amount));
    }

    @Test
    @Config(qualifiers = "h800dp") // room for the list below the podium
    public void holdingTheBottomBarShowsThePrizeWhileHeld() throws Exception {
        Host.server().pay(me.id, 1250, "Prize");
        LeadboardActivity board = openFromHome();
        RecyclerView list = board.findViewById(R.id.leadboard_lb_list);
        // Scrolling to the last item makes the list fetch its next page; waiting until currentPage
        // passes 1 and loading stops means the touch comes after paging is done.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1); // its end, however many have scored
        Host.waitUntil(() -> board.currentPage > 1 && !board.isLoading);
        View bar = board.findViewById(R.id.llBottom);
        // Both events share t as their down time, so they form one gesture.
        long t = SystemClock.uptimeMillis();
        // on the player's row, below the list
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, bar.getHeight() - 1, 0));
        // Holds for 1.5 s of wall time before checking that the amount has switched to the 1250
        // balance.
        long end = System.currentTimeMillis() + 1500;
        Host.waitUntil(() -> System.currentTimeMillis() > end);
        assertEquals(MobistarUtils.formatCurrency(1250), text(board.getWindow().getDecorView(), R.id.leadboard_player_lb_amount));
        // Lifting the finger at t plus 2000 puts the points back at once.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 1, bar.getHeight() - 1, 0));
        assertEquals("0  pts", text(board.getWindow().getDecorView(), R.id.leadboard_player_lb_amount));
    }

    @Test
    public void completedChallengePodiumAndItsPage() throws Exception {
        LeadboardActivity board = openFromHome();
        // Cleared so the wait below sees the past challenge's own row rather than the one already
        // loaded.
        board.player = null;
        board.findViewById(R.id.games_past).performClick();
        Host.waitUntil(() -> board.player != null);
        View root = board.getWindow().getDecorView();
        assertEquals("Spring Cup", board.challenges.get(0).getName());
        assertEquals("bruno", text(root, R.id.leadboard_first_lb_name));
        assertEquals("410  pts", text(root, R.id.leadboard_first_lb_amount));
        assertEquals("ana_quiz", text(root, R.id.leadboard_second_lb_name));

        // The prize page opens in WebViewActivity titled with the challenge name, and its web view
        // loads exactly the docUrl extra.
        board.findViewById(R.id.viewPrizes).performClick();
        Intent page = started(WebViewActivity.class);
        assertEquals("Spring Cup", page.getStringExtra("docTitle"));
        WebViewActivity web = Host.open(page);
        assertEquals("Spring Cup", text(web.getWindow().getDecorView(), R.id.webview_nav_header));
        assertEquals(page.getStringExtra("docUrl"), shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
