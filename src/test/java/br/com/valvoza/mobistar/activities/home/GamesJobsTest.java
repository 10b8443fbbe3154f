/*
 * Robolectric tests for the show and game lists, plus the shared helpers the play tests import:
 * row, layout, dialogText, indexOf, pages and tap. Tests open NextGamesActivity,
 * NextOpenGamesActivity, SpecialGameVerificationActivity or TimerListActivity, wait on their list
 * fields, and check paging, unlocking and verification against the test server. Where a test holds
 * the GameServer's monitor while opening a screen, the comments inside say which requests that
 * holds back. Each test signs in a newly named player in setUp.
 */
package br.com.valvoza.mobistar.activities.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import br.com.valvoza.mobistar.AppUtils;
import br.com.valvoza.mobistar.Host;
import br.com.valvoza.mobistar.R;
import br.com.valvoza.mobistar.helpers.ApiCallback;
import br.com.valvoza.mobistar.helpers.ApiClient;
import br.com.valvoza.mobistar.helpers.MobistarUtils;
import br.com.valvoza.mobistar.model.GamesResponse;
import br.com.valvoza.mobistar.model.UserProfile;
import server.GameServer;

@RunWith(RobolectricTestRunner.class)
public class GamesJobsTest {
    private UserProfile me;

    @Before
    public void setUp() throws Exception {
        Host.server();
        AppUtils.progressDialog = null;
        me = Host.signInNew("games_" + System.nanoTime() % 1000000);
    }

    /**
     * Lays the list out first, since findViewHolderForAdapterPosition finds only bound rows. A
     * position that isn't laid out gives null and a NullPointerException on itemView.
     */
    static View row(RecyclerView list, int position) {
        layout(list);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * An exact 1000 by 30000 pixel size, laid out at the origin, makes room for many rows at once
     * and brings the list's end into view, which the paging tests rely on.
     */
    static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(30000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 30000);
    }

    static String dialogText() {
        // ProgressDialog is an AlertDialog too, so it is excluded. null means no message dialog is
        // up, while a showing dialog without a message gives the string "null".
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() && !(dialog instanceof ProgressDialog) ? String.valueOf(shadowOf(dialog).getMessage()) : null;
    }

    static int indexOf(List<GamesResponse.Game> games, String title) {
        for (int i = 0; i < games.size(); i++) if (games.get(i) != null && title.equals(games.get(i).getTitle())) return i;
        return -1;
    }

    static long pages(List<GamesResponse.Game> games) {
        // Rounds up to pages of 6 non-null entries: 13 gives (13+5)/6 = 3, 12 gives 2, and none
        // gives 0.
        return (games.stream().filter(g -> g != null).count() + 5) / 6;
    }

    private NextGamesActivity openNextGames() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NextGamesActivity.class)
                .putExtra("tutorialCorrectAnswerTime", 1).putExtra("tutorialQuestionsBetweenTime", 1).putExtra("tutorialAnswerCollectTime", 1);
        NextGamesActivity screen = Host.open(intent);
        // Returns only once Private Club Night is listed.
        Host.waitUntil(() -> indexOf(screen.upcomingGames, "Private Club Night") >= 0);
        return screen;
    }

    @Test
    public void upcomingAndPastShowsArePaged() throws Exception {
        GameServer server = Host.server();
        // Counts are taken before the screen opens, so only this test's requests are compared
        // below.
        int upcomingAsked = server.requests("getUpcomingShow"), pastAsked = server.requests("getArchiveShow");
        NextGamesActivity screen;
        // the first upcoming page waits in the server until the past tab is open, and arrives late
        synchronized (server) {
            screen = Host.open(new Intent(RuntimeEnvironment.getApplication(), NextGamesActivity.class));
            screen.findViewById(R.id.games_past).performClick();
        }
        // Waits for the late upcoming page to finish and for the past list to pass its first page
        // and hold Locked Classic.
        Host.waitUntil(() -> !screen.upcomingLoading && screen.pastPage > 1 && !screen.pastLoading && indexOf(screen.pastGames, "Locked Classic") >= 0);
        // With the past tab open, the upcoming list is hidden.
        assertEquals(View.GONE, screen.upcomingList.getVisibility());
        screen.findViewById(R.id.games_next).performClick();
        Host.waitUntil(() -> screen.upcomingPage > 1 && !screen.upcomingLoading);
        // A fixed 1.5 s of wall-clock time lets any extra page requests arrive before counting.
        long end = System.currentTimeMillis() + 1500;
        Host.waitUntil(() -> System.currentTimeMillis() > end);
        // at the end of each list one page past the last is asked for (6 shows a page), then none
        assertTrue(server.requests("getUpcomingShow") - upcomingAsked <= pages(screen.upcomingGames) + 1);
        assertTrue(server.requests("getArchiveShow") - pastAsked <= pages(screen.pastGames) + 1);
        // Each title appearing once shows that no page was added twice.
        assertEquals(1, screen.upcomingGames.stream().filter(g -> g != null && g.getTitle().equals("Team Battle")).count());
        assertEquals(1, screen.pastGames.stream().filter(g -> g != null && g.getTitle().equals("Locked Classic")).count());
    }

    @Test
    public void expiredTokenAnsweredTwiceAtOnceLoadsBothTabs() throws Exception {
        me.token = "expired";
        // The expired token is stored on the current player, so both first requests carry it.
        MobistarUtils.setCurrentPlayer(me);
        NextGamesActivity screen;
        // both first pages reach the server together and both get its 401
        synchronized (Host.server()) {
            screen = Host.open(new Intent(RuntimeEnvironment.getApplication(), NextGamesActivity.class));
            screen.findViewById(R.id.games_past).performClick();
        }
        // Both lists fill, so each tab's request gets past the 401.
        Host.waitUntil(() -> indexOf(screen.upcomingGames, "Private Club Night") >= 0 && indexOf(screen.pastGames, "Locked Classic") >= 0);
    }

    @Test
    public void openGamesAreListedByCategory() throws Exception {
        NextOpenGamesActivity screen = Host.open(new Intent(RuntimeEnvironment.getApplication(), NextOpenGamesActivity.class));
        Host.waitUntil(() -> screen.categories.size() == 2 && screen.openGames.stream().anyMatch(g -> g != null && g.getTitle().equals("Geography")));
        // Row 1 of the categories switches the open list to that category: Football appears and
        // Geography goes.
        row(screen.categoriesList, 1).performClick();
        layout(screen.openGamesList);
        Host.waitUntil(() -> screen.openGames.stream().anyMatch(g -> g != null && g.getTitle().equals("Football")));
        assertTrue(screen.openGames.stream().noneMatch(g -> g != null && g.getTitle().equals("Geography")));
        // The past tab swaps which list is visible.
        screen.findViewById(R.id.games_past).performClick();
        assertEquals(View.VISIBLE, screen.pastGamesList.getVisibility());
        assertEquals(View.GONE, screen.openGamesList.getVisibility());
    }

    @Test
    public void privateShowUnlocksWithItsPassword() throws Exception {
        NextGamesActivity screen = openNextGames();
        row(screen.upcomingList, indexOf(screen.upcomingGames, "Private Club Night")).findViewById(R.id.tv_unlock).performClick();
        assertEquals(View.VISIBLE, screen.privateInputContainer.getVisibility());
        // Done with an empty input only shows the toast.
        screen.privateDoneButton.performClick();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.enter_passowrd), ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.private_alert_input)).setText("nope");
        screen.privateDoneButton.performClick();
        Host.waitUntil(() -> dialogText() != null);
        assertEquals(screen.getString(R.string.wrong_password_private_game), dialogText());
        // Dismissed so that dialogText returns null again.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        // The unlock control is tapped again to reopen the input for the right password.
        row(screen.upcomingList, indexOf(screen.upcomingGames, "Private Club Night")).findViewById(R.id.tv_unlock).performClick();
        ((EditText) screen.findViewById(R.id.private_alert_input)).setText("club123");
        screen.privateDoneButton.performClick();
        Host.waitUntil(() -> screen.privateInputContainer.getVisibility() == View.GONE);
        // Laid out only when shown, so its rows bind the updated entries.
        if (screen.upcomingList.getVisibility() == View.VISIBLE) layout(screen.upcomingList);
        Host.waitUntil(() -> {
            int i = indexOf(screen.upcomingGames, "Private Club Night");
            return i >= 0 && screen.upcomingGames.get(i).isVerified();
        });
        // The unlocked show is listed once, not added a second time.
        assertEquals(1, screen.upcomingGames.stream().filter(g -> g != null && g.getTitle().equals("Private Club Night")).count());
    }

    @Test
    public void specialShowIsVerifiedWithItsCode() throws Exception {
        NextGamesActivity screen = openNextGames();
        int index = indexOf(screen.upcomingGames, "Special Sponsor Show");
        int gameId = screen.upcomingGames.get(index).getGameId();
        // This show's unlock starts the verification screen with its game id instead of showing
        // the password input.
        row(screen.upcomingList, index).findViewById(R.id.tv_unlock).performClick();
        Intent next = Host.nextStarted();
        assertEquals(gameId, next.getIntExtra("game_id", 0));
        SpecialGameVerificationActivity verify = Host.open(next);
        verify.findViewById(R.id.llCall).performClick();
        // The call row starts a dial intent.
        assertEquals(Intent.ACTION_DIAL, shadowOf(verify).getNextStartedActivity().getAction());
        verify.findViewById(R.id.settings_bt_referral).performClick();
        ((EditText) verify.findViewById(R.id.profile_alert_input1)).setText("WRONG");
        verify.findViewById(R.id.profile_alert_bt_done).performClick();
        Host.waitUntil(() -> dialogText() != null);
        assertEquals(verify.getString(R.string.wrong_password_private_game), dialogText());
        verify.findViewById(R.id.settings_bt_referral).performClick();
        ((EditText) verify.findViewById(R.id.profile_alert_input1)).setText("SPECIAL9");
        verify.findViewById(R.id.profile_alert_bt_done).performClick();
        // The right code finishes the screen with RESULT_OK.
        Host.waitUntil(verify::isFinishing);
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(verify).getResultCode());
    }

    @Test
    public void timedLeaderboardShowsThePlayersPlaceAndPages() throws Exception {
        NextOpenGamesActivity games = Host.open(new Intent(RuntimeEnvironment.getApplication(), NextOpenGamesActivity.class));
        Host.waitUntil(() -> games.categories.size() > 1 && games.openGames.size() > 0);
        int[] done = {0};
        // Loads timed game 204 and, in its success callback, finishes it with two answers, time
        // "6000" and the player_game_id from the load, so the player has a time on the board.
        ApiClient.loadTimedGame(games, new ApiCallback() {
            public void onSuccess(JSONObject json) {
                JSONObject data = json.optJSONObject("data");
                String answers = "[{\"question_id\":\"2041\",\"answer_id\":\"20412\"},{\"question_id\":\"2042\",\"answer_id\":\"20421\"}]";
                ApiClient.finishTimedGame(games, "204", answers, "6000", "timed", data.optString("player_game_id"), new ApiCallback() {
                    public void onSuccess(JSONObject json) {
                        done[0] = 1;
                    }

                    public void onError(int code, String[] errors) {
                    }
                });
            }

            public void onError(int code, String[] errors) {
            }
        }, "204");
        Host.waitUntil(() -> done[0] == 1);
        games.findViewById(R.id.games_past).performClick();
        row(games.categoriesList, 1).performClick();
        Host.waitUntil(() -> games.pastGames.stream().anyMatch(g -> g != null && g.getTitle().equals("Speed Round")));
        // indexOf on the full list, null entries included, gives the adapter position that row
        // needs.
        int index = games.pastGames.indexOf(games.pastGames.stream().filter(g -> g != null && g.getTitle().equals("Speed Round")).findFirst().get());
        row(games.pastGamesList, index).findViewById(R.id.ivTimedGame).performClick();
        Intent next = shadowOf(games).getNextStartedActivity();
        assertEquals("204", next.getStringExtra("id"));
        TimerListActivity board = Host.open(next);
        Host.waitUntil(() -> board.page > 1 && !board.loading);
        // The place is the 1-based position of this player's entry among the loaded entries.
        int place = 1 + board.entries.indexOf(board.entries.stream().filter(e -> e != null && e.optString("username").equals(me.username)).findFirst().get());
        assertEquals(String.valueOf(place), ((TextView) board.findViewById(R.id.leadboard_player_lb_rank)).getText().toString());
        // The "6000" sent above shows as 00:06:00.
        assertEquals("00:06:00", ((TextView) board.findViewById(R.id.leadboard_cell_time)).getText().toString());
        // No username appears twice across the loaded pages.
        assertEquals(board.entries.stream().filter(e -> e != null).count(), board.entries.stream().filter(e -> e != null).map(e -> e.optString("username")).distinct().count());
    }

    /**
     * Sends DOWN and then, 50 ms later, UP at the child's center, in the list's coordinates since
     * getX and getY are relative to the parent. This goes through the list's touch handling, which
     * performClick does not.
     */
    static void tap(RecyclerView list, View child) {
        float x = child.getX() + child.getWidth() / 2f, y = child.getY() + child.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
