/*
 * End-to-end tests of live shows. The server puts a show live, home picks it up and starts the
 * next screen, and each test builds a ShowActivity from that intent and plays it against the
 * server. live() advances the main looper in step with the server's faster show clock while tests
 * tap answer rows and check result counts, popups and alerts. otherPlayer() joins a second player
 * over a plain Socket.IO client to share answers and winners. Static flags are reset before each
 * test, and tearDown pauses the show screens, closes that extra socket, restores animation speed
 * and restarts the host.
 */
package br.com.valvoza.mobistar.activities.home;

import static br.com.valvoza.mobistar.activities.clans.ClanJobsTest.api;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import br.com.valvoza.mobistar.Host;
import br.com.valvoza.mobistar.R;
import br.com.valvoza.mobistar.fragments.EliminatePopupFragment;
import br.com.valvoza.mobistar.fragments.ExtraPopupFragment;
import br.com.valvoza.mobistar.fragments.WinnerFragment;
import br.com.valvoza.mobistar.helpers.MobistarUtils;
import br.com.valvoza.mobistar.model.UserProfile;
import br.com.valvoza.mobistar.views.AnswerRowView;
import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.engineio.client.transports.WebSocket;

@RunWith(RobolectricTestRunner.class)
public class ShowJobsTest {
    /**
     * Every show screen built here, so tearDown can pause each one that opened a socket.
     */
    private final List<ActivityController<ShowActivity>> shows = new ArrayList<>();
    private HomeActivity home;
    private Socket other;
    /**
     * Maps an event name to its arguments from the extra socket; its callbacks run on the
     * Socket.IO client's own threads while the test reads the map, hence the concurrent map.
     */
    private final Map<String, Object[]> otherGot = new ConcurrentHashMap<>();

    @Before
    public void setUp() throws Exception {
        Host.restart();
        // animations off, as for UI tests on a device: the show's animators would relayout the screen every frame
        ValueAnimator.class.getMethod("setDurationScale", float.class).invoke(null, 0f);
        // These static flags outlive each test, so they are set afresh here.
        MobistarUtils.isSyncing = false;
        MobistarUtils.isNetworkBusy = false;
        ShowActivity.exitRequested = true;
    }

    @After
    public void tearDown() throws Exception {
        for (ActivityController<ShowActivity> c : shows) {
            // Only screens whose socket client exists are paused, before the host is restarted
            // below.
            if (c.get().socketClient != null) c.pause();
        }
        if (other != null) other.close();
        ValueAnimator.class.getMethod("setDurationScale", float.class).invoke(null, 1f);
        Host.restart();
    }

    /** Home with the given show live, after its first games list. */
    private HomeActivity home(int showId) throws Exception {
        // The show goes live on the server before home opens, so home's first games list already
        // holds it as currentGame.
        Host.server().goLive(showId);
        home = Host.open(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        Host.waitUntil(() -> home.currentGame != null);
        return home;
    }

    /** The next screen home starts. */
    private static Intent started() {
        Intent[] next = new Intent[1];
        // Skips any start of HomeActivity itself and returns the first intent for another screen.
        Host.waitUntil(() -> (next[0] = Host.nextStarted()) != null && !next[0].getComponent().getClassName().equals(HomeActivity.class.getName()));
        return next[0];
    }

    private ShowActivity show(Intent intent) {
        // setup() takes the activity through create, start and resume.
        ActivityController<ShowActivity> c = Robolectric.buildActivity(ShowActivity.class, intent).setup();
        shows.add(c);
        return c.get();
    }

    /**
     * Matches only a row whose result count is still hidden, one still open to answer; after the
     * reveal the same title yields null, as it does while the options view is absent.
     */
    private static AnswerRowView row(ShowActivity a, String title) {
        ViewGroup rows = a.findViewById(R.id.show_question_option_view);
        for (int i = 0; rows != null && i < rows.getChildCount(); i++) {
            AnswerRowView r = (AnswerRowView) rows.getChildAt(i);
            if (r.getTitle().equals(title) && r.findViewById(R.id.statsTextView).getVisibility() != View.VISIBLE) return r;
        }
        return null;
    }

    /**
     * Unlike pick(), waits with Host.waitUntil instead of advancing the looper in step with the
     * show.
     */
    private static void answer(ShowActivity a, String title) {
        Host.waitUntil(() -> row(a, title) != null);
        row(a, title).findViewById(R.id.tap_view).performClick();
    }

    /** Drives the main looper at the pace of the server's show (a show second is data.json's show_second_ms, 500 ms) until the condition holds. */
    private static void live(BooleanSupplier condition) throws InterruptedException {
        // A server show second is 500 ms, half a device second, so each pass idles the main looper
        // for twice the wall time since the last pass, in steps of at most 50 ms, checking the
        // condition between steps. After 30 ms of wall time, for example, it idles 50 ms and then
        // 10 ms. It fails after 20 s of wall time.
        long start = System.currentTimeMillis(), last = start;
        while (!condition.getAsBoolean()) {
            long now = System.currentTimeMillis();
            if (now - start > 20000) throw new AssertionError("timed out waiting");
            for (long due = 2 * (now - last); due > 0 && !condition.getAsBoolean(); due -= 50) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(due, 50)));
            }
            last = now;
            Thread.sleep(20);
        }
    }

    private static void pick(ShowActivity a, String title) throws InterruptedException {
        // Same as answer(), but waits with live() so the show clock keeps pace.
        live(() -> row(a, title) != null);
        row(a, title).findViewById(R.id.tap_view).performClick();
    }

    /**
     * The opposite match to row(): the row with this title whose result count is showing, or null
     * before the reveal.
     */
    private static TextView stats(ShowActivity a, String title) {
        ViewGroup rows = a.findViewById(R.id.show_question_option_view);
        for (int i = 0; rows != null && i < rows.getChildCount(); i++) {
            AnswerRowView r = (AnswerRowView) rows.getChildAt(i);
            TextView t = r.findViewById(R.id.statsTextView);
            if (r.getTitle().equals(title) && t.getVisibility() == View.VISIBLE) return t;
        }
        return null;
    }

    private static boolean shown(android.app.Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Message of the latest dialog, or an empty string when there is none or it is no longer
     * showing, so waits can compare it directly.
     */
    private static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? ((TextView) d.findViewById(android.R.id.message)).getText().toString() : "";
    }

    /** Home with a private or battle show live, the given password typed into its popup and sent. */
    private HomeActivity enter(int showId, String password) throws Exception {
        HomeActivity h = home(showId);
        Host.waitUntil(() -> shown(h, R.id.private_input_container));
        ((EditText) h.findViewById(R.id.private_alert_input)).setText(password);
        h.findViewById(R.id.private_alert_bt_done).performClick();
        return h;
    }

    /** Another new player in the show the intent opens, verified for it with the password, on a plain Socket.IO client that picks the given answer; keeps the winners and end it gets. */
    private JSONObject otherPlayer(Intent intent, int showId, String password, String pick) throws Exception {
        // A new player signs in on the server; the id and token come from the sign-in response.
        JSONObject player = new JSONObject(Host.server().signIn(Host.server().addPlayer("other" + System.nanoTime() % 100000)));
        String token = player.getString("token");
        // Verifies that player for the show with its password through the API before the socket
        // connects.
        api(player.getInt("id"), "POST", "verify_game", "game_id=" + showId + "&password=" + password);
        IO.Options options = new IO.Options();
        // The token goes in the connection query, and only the WebSocket transport is used.
        options.query = "token=" + token;
        options.transports = new String[]{WebSocket.NAME};
        // The address is the url inside the show intent's socket extra; the socket is kept in the
        // field so tearDown closes it.
        other = IO.socket(new JSONObject(intent.getStringExtra("socket")).getString("url"), options);
        // For each question, emits the id of every answer whose text equals pick.
        other.on("question", args -> {
            JSONArray answers = ((JSONObject) args[0]).optJSONArray("answers");
            for (int i = 0; i < answers.length(); i++) {
                if (answers.optJSONObject(i).optString("answer").equals(pick)) other.emit("answer", answers.optJSONObject(i).optInt("id"));
            }
        });
        // Only the latest arguments of winners and end are kept.
        other.on("winners", args -> otherGot.put("winners", args));
        other.on("end", args -> otherGot.put("end", args));
        CountDownLatch connected = new CountDownLatch(1);
        other.on(Socket.EVENT_CONNECT, args -> connected.countDown());
        other.connect();
        // Fails unless the socket connects within 10 s.
        assertTrue(connected.await(10, TimeUnit.SECONDS));
        return player;
    }

    @Test
    public void privateShowAsksItsPasswordFirst() throws Exception {
        Host.signInNew("club" + System.nanoTime() % 100000);
        // An empty password is refused on the device with a toast; a wrong one is sent and
        // answered with the Wrong password dialog.
        HomeActivity h = enter(102, "");
        assertEquals(h.getString(R.string.enter_passowrd), ShadowToast.getTextOfLatestToast());
        ((EditText) h.findViewById(R.id.private_alert_input)).setText("nope");
        h.findViewById(R.id.private_alert_bt_done).performClick();
        Host.waitUntil(() -> dialogText().equals("Wrong password."));
    }

    @Test
    public void battleShowTellsTheTeam() throws Exception {
        Host.signInNew("fighter" + System.nanoTime() % 100000);
        enter(104, "battle1");
        Intent intent = started();
        String team = intent.getStringExtra("team_name");
        // The battle show puts the player on one of two teams, Red or Blue, and the show's team
        // label shows it in white.
        assertTrue(team.equals("Red") || team.equals("Blue"));
        ShowActivity a = show(intent);
        assertEquals(team, ((TextView) ((ViewGroup) a.findViewById(R.id.team_name)).getChildAt(0)).getText().toString());
        assertEquals(Color.WHITE, ((TextView) ((ViewGroup) a.findViewById(R.id.team_name)).getChildAt(0)).getCurrentTextColor());
    }

    @Test
    public void specialShowIsVerifiedFirst() throws Exception {
        Host.signInNew("sponsored" + System.nanoTime() % 100000);
        home(103);
        Intent intent = started();
        // Show 103 goes first to SpecialGameVerificationActivity with its game id, rather than
        // into the show.
        assertEquals(SpecialGameVerificationActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(103, intent.getIntExtra("game_id", 0));
    }

    @Test
    public void watchOnlyShowEntersAsViewer() throws Exception {
        ShowActivity.hideShowFrame = true; // as a share from an earlier show's eliminate popup leaves it
        Host.signInNew("viewer" + System.nanoTime() % 100000);
        home(107);
        Intent intent = started();
        ShowActivity a = show(intent);
        // The second player, verified with the password, picks Three; this player entered no
        // password and stays a viewer.
        otherPlayer(intent, 107, "rehearsal", "Three");
        live(() -> shown(a, R.id.watchonly_input_container));
        a.findViewById(R.id.watch_only_alert_bt_close).performClick();
        assertFalse(shown(a, R.id.watchonly_input_container));
        // As a viewer, a tapped answer only brings up the watch alert.
        pick(a, "Three");
        assertEquals(a.getString(R.string.tr_game_alert_watch), ((TextView) a.findViewById(R.id.show_question_alert_lb)).getText().toString());
        // Turning streaming off hides the video frame and switches the button label to enable.
        a.findViewById(R.id.fab_disable_streaming).performClick();
        assertFalse(shown(a, R.id.video_framelayout));
        assertEquals(a.getString(R.string.enable_stream), ((TextView) a.findViewById(R.id.tvDisableStream)).getText().toString());
        live(() -> stats(a, "Three") != null);
        assertEquals("1", stats(a, "Three").getText().toString()); // the verified player's answer, not the viewer's
    }

    @Test
    public void wrongAnswerWithoutALifeEliminates() throws Exception {
        Host.signInNew("loser" + System.nanoTime() % 100000);
        home(101);
        ShowActivity a = show(started());
        // A wrong first answer from a player without a life brings up the eliminate popup;
        // answering the next question then shows the eliminated view.
        answer(a, "Sao Paulo");
        Host.waitUntil(() -> a.getFragmentManager().findFragmentById(R.id.show_framelayout) instanceof EliminatePopupFragment);
        answer(a, "Eight");
        assertTrue(shown(a, R.id.show_eliminated_view));
    }

    @Test
    public void twoWinnersOfOneShowSeeBothAndArePaidOnce() throws Exception {
        UserProfile me = Host.signInNew("winner" + System.nanoTime() % 100000);
        enter(102, "club123");
        Intent intent = started();
        ShowActivity a = show(intent);
        JSONObject them = otherPlayer(intent, 102, "club123", "Green");
        pick(a, "Green");
        live(() -> stats(a, "Green") != null);
        // Both players picked Green, so its count reads 2.
        assertEquals("2", stats(a, "Green").getText().toString());
        live(() -> a.getFragmentManager().findFragmentById(R.id.show_framelayout) instanceof WinnerFragment);
        assertTrue(shown(a, R.id.view_winner));
        assertEquals(Color.WHITE, ((TextView) ((ViewGroup) a.findViewById(R.id.winner_player_bt_share)).getChildAt(0)).getCurrentTextColor());
        // 5000 times 100 is 500000, and splitting it between two winners gives 250000 each, in the
        // same hundredths as the balance, formatted as currency in the winner label.
        assertEquals(a.getString(R.string.tr_winner_label, MobistarUtils.formatCurrency(5000 * 100 / 2)),
                ((TextView) a.findViewById(R.id.winner_player_lb_amount)).getText().toString());
        GridView grid = a.findViewById(R.id.winner_winners_list);
        live(() -> grid.getAdapter() != null);
        live(() -> otherGot.containsKey("end"));
        // The winners event carries the share as its first argument and the winner list as its
        // second.
        JSONArray sent = (JSONArray) otherGot.get("winners")[1];
        List<Integer> mine = new ArrayList<>(), theirs = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) mine.add(((JSONObject) grid.getAdapter().getItem(i)).getInt("id"));
        for (int i = 0; i < sent.length(); i++) theirs.add(sent.getJSONObject(i).getInt("id"));
        // The device's grid and the other client's list hold the same two players in the same
        // order.
        assertEquals(Set.of(me.id, them.getInt("id")), new HashSet<>(mine));
        assertEquals(mine, theirs);
        assertEquals(5000 * 100 / 2, otherGot.get("winners")[0]);
        // Each balance equals exactly one share, so each new player was paid once.
        assertEquals(5000 * 100 / 2, api(me.id, "GET", "player", null).getInt("balance"));
        assertEquals(5000 * 100 / 2, api(them.getInt("id"), "GET", "player", null).getInt("balance"));
    }

    @Test
    public void showAsksTakesTheAnswerRevealsAndGoesOn() throws Exception {
        Host.signInNew("player" + System.nanoTime() % 100000);
        home(101);
        ShowActivity a = show(started());
        pick(a, "Brasilia");
        // A second tap after an answer has been taken is refused with the prohibited alert.
        row(a, "Rio de Janeiro").findViewById(R.id.tap_view).performClick();
        assertEquals(a.getString(R.string.tr_game_alert_prohibited), ((TextView) a.findViewById(R.id.show_question_alert_lb)).getText().toString());
        live(() -> shown(a, R.id.show_correct_view));
        assertTrue(Integer.parseInt(stats(a, "Brasilia").getText().toString()) >= 1);
        // The unpicked answer counts 0, while the picked one counts at least 1.
        assertEquals("0", stats(a, "Rio de Janeiro").getText().toString());
        // A row titled Eight appearing means the show has moved on to its next question.
        live(() -> row(a, "Eight") != null);
    }

    @Test
    public void resultReachingASlowDeviceStaysUpForItsTime() throws Exception {
        Host.signInNew("slow" + System.nanoTime() % 100000);
        home(101);
        ShowActivity a = show(started());
        pick(a, "Brasilia");
        // Looper uptime at the tap; the loop below advances it to 2.5 s past this, after that much
        // wall time has also passed.
        long picked = SystemClock.uptimeMillis();
        // the device lags: the server's result is in before the question's 2 s countdown has run down here
        Thread.sleep(2500);
        while (SystemClock.uptimeMillis() < picked + 2500) Host.idle(Duration.ofMillis(50));
        // the result's 3 s are not yet over
        assertTrue(stats(a, "Brasilia") != null);
        assertTrue(shown(a, R.id.show_correct_view));
        assertTrue(shown(a, R.id.question));
    }

    @Test
    public void winnerLeavingDuringThePrizePopupLeavesCleanly() throws Exception {
        Host.signInNew("leaver" + System.nanoTime() % 100000);
        enter(102, "club123");
        ShowActivity a = show(started());
        pick(a, "Green");
        live(() -> a.getFragmentManager().findFragmentById(R.id.show_framelayout) instanceof WinnerFragment && shown(a, R.id.view_winner));
        // Back is pressed while the winner popup shows, and the screen is then paused, stopped and
        // destroyed; idling 4 s runs any delayed work, after which the activity must be destroyed.
        a.onBackPressed();
        shows.get(0).pause().stop().destroy();
        Host.idle(Duration.ofSeconds(4));
        assertTrue(a.isDestroyed());
    }

    /** A player with a life, offered it after a wrong answer. */
    private ShowActivity offeredALife() throws Exception {
        // Seeded player 3 holds a life; a wrong answer to the first question brings up the extra
        // life popup.
        Host.signIn(3);
        home(101);
        ShowActivity a = show(started());
        pick(a, "Sao Paulo");
        live(() -> a.getFragmentManager().findFragmentById(R.id.show_framelayout) instanceof ExtraPopupFragment);
        return a;
    }

    @Test
    public void extraLifeKeepsThePlayerIn() throws Exception {
        ShowActivity a = offeredALife();
        // lifeUsable turning false marks the life as spent while the popup stays open; the player
        // stays in, and the next answer is counted.
        live(() -> !a.lifeUsable);
        pick(a, "Eight");
        live(() -> shown(a, R.id.show_correct_view));
        assertTrue(Integer.parseInt(stats(a, "Eight").getText().toString()) >= 1);
    }

    @Test
    public void declinedExtraLifeEliminates() throws Exception {
        ShowActivity a = offeredALife();
        // Closing the popup declines the life, so the earlier wrong answer stands: the next pick
        // finds the eliminated view, and the life stays usable.
        a.findViewById(R.id.extra_close).performClick();
        pick(a, "Eight");
        assertTrue(shown(a, R.id.show_eliminated_view));
        assertTrue(a.lifeUsable);
    }

    @Test
    public void chatReachesAllAndTheClan() throws Exception {
        Host.signIn(2);
        home(101);
        ShowActivity a = show(started());
        // Chat is sent only once the socket is connected.
        live(() -> a.socketClient.connected());
        a.findViewById(R.id.fab_send_message).performClick();
        ((EditText) a.findViewById(R.id.chatEditText)).setText("hello all");
        a.findViewById(R.id.chat_bt_send).performClick();
        // One message goes to the general chat, then one to the clan chat; the general chat must
        // still hold one, so the clan message stays out of it.
        live(() -> a.chatAdapter.getItemCount() == 1);
        a.findViewById(R.id.clan_fab_send_message).performClick();
        ((EditText) a.findViewById(R.id.chatEditText)).setText("hello clan");
        a.findViewById(R.id.chat_bt_send).performClick();
        live(() -> a.clanChatAdapter.getItemCount() == 1);
        assertEquals(1, a.chatAdapter.getItemCount());
    }

    @Test
    public void secondConnectionIsToldAndTheFirstLeaves() throws Exception {
        Host.signInNew("twice" + System.nanoTime() % 100000);
        home(101);
        Intent intent = started();
        ShowActivity first = show(intent);
        live(() -> first.socketClient.connected());
        // A second screen from the same intent connects as the same player, and the first is told
        // the app is already in use.
        show(intent);
        live(() -> dialogText().equals(first.getString(R.string.already_using_app)));
        // Tapping the app icon asks whether to leave; in that dialog the negative button is the
        // one that leaves, and after the looper runs the first screen is finishing.
        first.findViewById(R.id.show_app_icon).performClick();
        assertEquals(first.getString(R.string.tr_leave_game), dialogText());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.idle(Duration.ZERO);
        assertTrue(first.isFinishing());
    }
}
