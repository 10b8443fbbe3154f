/*
 * Robolectric tests that play games end to end against the test server. A test opens the
 * open-games screen, taps Play on a card found by title, and builds the started
 * TutorialGameActivity from the captured intent. It then answers each question right or wrong and
 * checks the result card and the points the server reports. The private helpers are meant to run
 * in that order (openGames, play or start, answer, close, serverPoints), and they reuse the row,
 * layout, tap and dialogText helpers of GamesJobsTest. Each test signs in a newly named player in
 * setUp before any screen is opened.
 */
package br.com.valvoza.mobistar.activities.home;

import static br.com.valvoza.mobistar.activities.home.GamesJobsTest.dialogText;
import static br.com.valvoza.mobistar.activities.home.GamesJobsTest.layout;
import static br.com.valvoza.mobistar.activities.home.GamesJobsTest.row;
import static br.com.valvoza.mobistar.activities.home.GamesJobsTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.locks.LockSupport;

import br.com.valvoza.mobistar.AppUtils;
import br.com.valvoza.mobistar.Host;
import br.com.valvoza.mobistar.R;
import br.com.valvoza.mobistar.fragments.MissionResultFragment;
import br.com.valvoza.mobistar.fragments.SponsorFragment;
import br.com.valvoza.mobistar.helpers.ApiClient;
import br.com.valvoza.mobistar.helpers.MobistarUtils;
import br.com.valvoza.mobistar.model.GameListResponse;
import br.com.valvoza.mobistar.model.UserProfile;
import br.com.valvoza.mobistar.utils.ApiConfig;
import br.com.valvoza.mobistar.views.TutorialAnswerView;
import server.GameServer;

@RunWith(RobolectricTestRunner.class)
public class GamePlayJobsTest {
    private UserProfile me;

    @Before
    public void setUp() throws Exception {
        Host.server();
        // AppUtils.progressDialog is static, so without this reset it would still hold whatever an
        // earlier test in the same JVM left there.
        AppUtils.progressDialog = null;
        // nanoTime % 1000000 gives a suffix from 0 to 999999, such as play_48213, so the tests do
        // not share one player.
        me = Host.signInNew("play_" + System.nanoTime() % 1000000);
    }

    private NextOpenGamesActivity openGames() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NextOpenGamesActivity.class)
                .putExtra("tutorialCorrectAnswerTime", 1).putExtra("tutorialQuestionsBetweenTime", 1).putExtra("tutorialAnswerCollectTime", 1);
        NextOpenGamesActivity screen = Host.open(intent);
        // Returns only once the first list entry is non-null. Entries in these lists can be null,
        // which is why every lookup here skips them.
        Host.waitUntil(() -> screen.openGames.size() > 0 && screen.openGames.get(0) != null);
        return screen;
    }

    /**
     * Linear search by title that skips null entries and returns -1 when none matches. The title
     * must not be null, since equals is called on it.
     */
    static int indexOf(java.util.List<GameListResponse.GameEntry> games, String title) {
        for (int i = 0; i < games.size(); i++) if (games.get(i) != null && title.equals(games.get(i).getTitle())) return i;
        return -1;
    }

    /** Taps Play on a card and returns the game screen it starts, past its sponsor card. */
    private static TutorialGameActivity play(NextOpenGamesActivity screen, String title) throws Exception {
        // row lays the list out before looking up the position, so the card's view exists. A title
        // that isn't listed gives -1 and fails there.
        row(screen.openGamesList, indexOf(screen.openGames, title)).findViewById(R.id.btnPlay).performClick();
        // peek leaves the intent in place for getNextStartedActivity below, which takes it off, so
        // a later play call waits for a new start.
        Host.waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        return start(shadowOf(screen).getNextStartedActivity());
    }

    private static TutorialGameActivity start(Intent intent) {
        // Only create runs at first, so the assertion sees the sponsor card as the frame's first
        // content before start and resume run.
        ActivityController<TutorialGameActivity> game = Robolectric.buildActivity(TutorialGameActivity.class, intent).create();
        assertTrue(game.get().getFragmentManager().findFragmentById(R.id.show_framelayout) instanceof SponsorFragment);
        return game.start().postCreate(null).resume().visible().get();
    }

    /**
     * Scans the option container for the view with this answer id, casting every child to
     * TutorialAnswerView. It returns null when the container isn't there yet or no option matches,
     * which the wait in answer relies on.
     */
    private static TutorialAnswerView option(Activity game, int answerId) {
        ViewGroup options = game.findViewById(R.id.show_question_option_view);
        for (int i = 0; options != null && i < options.getChildCount(); i++)
            if (((TutorialAnswerView) options.getChildAt(i)).getAnswerId() == answerId) return (TutorialAnswerView) options.getChildAt(i);
        return null;
    }

    /** Answers each question as given (true: the right answer) and returns the result card's points text. */
    private static String answer(TutorialGameActivity game, boolean... right) throws Exception {
        // right needs one entry per question; fewer throws ArrayIndexOutOfBoundsException at
        // right[q].
        for (int q = 0; q < game.questions.length(); q++) {
            JSONArray answers = game.questions.getJSONObject(q).getJSONArray("answers");
            // Picks the last answer whose correct flag matches the wish. For answers with ids 11
            // (correct 1), 12 and 13 (correct 0) and right[q] false, pick ends as 13. With no
            // match it stays 0.
            int pick = 0;
            for (int a = 0; a < answers.length(); a++)
                if ((answers.getJSONObject(a).getInt("correct") == 1) == right[q]) pick = answers.getJSONObject(a).getInt("id");
            // Copies into effectively final locals so the lambda can use them.
            int index = q, id = pick;
            // Clicking only once the game is on question q, with no answer selected (-1) and the
            // option drawn, keeps a click from landing on the previous question's options.
            Host.waitUntil(() -> game.questionIndex == index && game.selectedAnswer == -1 && option(game, id) != null);
            option(game, id).findViewById(R.id.tap_view).performClick();
        }
        // After the last click the result card takes over the same frame the questions used.
        Host.waitUntil(() -> game.getFragmentManager().findFragmentById(R.id.show_framelayout) instanceof MissionResultFragment);
        Fragment result = game.getFragmentManager().findFragmentById(R.id.show_framelayout);
        return ((TextView) result.getView().findViewById(R.id.txtPoints)).getText().toString();
    }

    /** Closes the result card and hands the game's result back to the open-games screen. */
    private static void close(NextOpenGamesActivity screen, TutorialGameActivity game) {
        game.findViewById(R.id.btnClose).performClick();
        // Idling lets the close click's posted work run before checking that the game finishes.
        Host.idle(Duration.ofMillis(200));
        assertTrue(game.isFinishing());
        // The game's result intent is handed to the screen by hand through receiveResult, which
        // calls its onActivityResult, since the two activities are built separately here.
        shadowOf(screen).receiveResult(new Intent(screen, TutorialGameActivity.class), Activity.RESULT_OK, shadowOf(game).getResultIntent());
    }

    private static int serverPoints(Activity screen) {
        // -1 marks no answer yet, and the wait ends on the first non-negative value. onError
        // leaves -1, so a failed load keeps waiting, and a missing points field reads as 0.
        int[] points = {-1};
        ApiClient.loadPlayer(screen, new br.com.valvoza.mobistar.helpers.ApiCallback() {
            public void onSuccess(JSONObject json) {
                points[0] = json.optInt("points");
            }

            public void onError(int code, String[] errors) {
            }
        });
        Host.waitUntil(() -> points[0] >= 0);
        return points[0];
    }

    @Test
    public void randomGameIsPlayedAndScored() throws Exception {
        NextOpenGamesActivity screen = openGames();
        TutorialGameActivity game = play(screen, "Random Mix");
        assertEquals(1, game.gameType);
        // Three right answers show 30, and the server reports 30. With the 10 for one right answer
        // in the next test, this matches 10 points a right answer.
        assertEquals("30", answer(game, true, true, true));
        assertEquals(30, serverPoints(game));
    }

    @Test
    public void openGameRoundWithAWrongAnswerWinsNoPrize() throws Exception {
        NextOpenGamesActivity screen = openGames();
        TutorialGameActivity game = play(screen, "Geography");
        assertEquals(2, game.gameType);
        // One wrong answer makes the card show a prize of 0 in currency format, while the server
        // still counts 10 points for the right one.
        assertEquals(MobistarUtils.formatCurrencyFromText("0"), answer(game, true, false));
        assertEquals(10, serverPoints(game));
        close(screen, game);
        // Closing drops the played game from the open list and marks the screen to refresh.
        assertEquals(-1, indexOf(screen.openGames, "Geography"));
        assertTrue(screen.needsRefresh);
    }

    @Test
    public void pastTabAfterAnotherPlayedGameStartsAtItsFirstPage() throws Exception {
        NextOpenGamesActivity screen = openGames();
        TutorialGameActivity game = play(screen, "Geography");
        answer(game, true, true);
        close(screen, game);
        screen.findViewById(R.id.games_past).performClick();
        Host.waitUntil(() -> indexOf(screen.pastGames, "Geography") >= 0);
        // The tall layout brings the end of the list into view, after which the wait expects at
        // least a second page and the all-loaded flag.
        layout(screen.pastGamesList);
        Host.waitUntil(() -> screen.pastGamesPage > 1 && screen.pastGamesAllLoaded);
        // Back on the open tab before the second game, so the past tab is opened again below.
        screen.findViewById(R.id.games_next).performClick();
        game = play(screen, "Random Mix");
        answer(game, true, true, true);
        close(screen, game);
        // the past list, cleared by the played game, loads again from its first page
        screen.findViewById(R.id.games_past).performClick();
        Host.waitUntil(() -> indexOf(screen.pastGames, "Geography") >= 0);
    }

    @Test
    public void gameLeftOnItsSponsorCardWaitsForThePlayer() throws Exception {
        // animations off, as for UI tests on a device: the card's progress animation would run the clock to its end at once
        ValueAnimator.class.getMethod("setDurationScale", float.class).invoke(null, 0f);
        try {
            NextOpenGamesActivity screen = openGames();
            row(screen.openGamesList, indexOf(screen.openGames, "Random Mix")).findViewById(R.id.btnPlay).performClick();
            Host.waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
            // setup runs create through visible in one call, skipping the sponsor-card check that
            // start makes.
            ActivityController<TutorialGameActivity> game = Robolectric.buildActivity(TutorialGameActivity.class, shadowOf(screen).getNextStartedActivity()).setup();
            Host.idle(Duration.ofSeconds(1));
            // the screen is turned off while the sponsor card shows, and on again later
            game.pause().stop();
            // Ten seconds pass while stopped. After restart the sponsor card must still be up and
            // the question layout hidden, so the card did not run on in the background, and all
            // three questions can then be answered.
            Host.idle(Duration.ofSeconds(10));
            game.restart().resume();
            assertTrue(game.get().getFragmentManager().findFragmentById(R.id.show_framelayout) instanceof SponsorFragment);
            assertEquals(View.GONE, game.get().questionLayout.getVisibility());
            assertEquals("30", answer(game.get(), true, true, true));
        } finally {
            // Restored in finally because the scale is static and would leave animations off for
            // later tests.
            ValueAnimator.class.getMethod("setDurationScale", float.class).invoke(null, 1f);
        }
    }

    @Test
    public void replayedGameIsSubmittedOnceAfterItsResultIsLeftAndReturnedTo() throws Exception {
        NextOpenGamesActivity screen = openGames();
        int[] done = {0};
        // Submits game 202 directly so that Geography can be found in the past tab.
        ApiClient.finishOpenGame(screen, "202", "[{\"question_id\":\"2021\",\"answer_id\":\"20211\"}]", "open", new br.com.valvoza.mobistar.helpers.ApiCallback() {
            public void onSuccess(JSONObject json) {
                done[0] = 1;
            }

            public void onError(int code, String[] errors) {
            }
        });
        Host.waitUntil(() -> done[0] == 1);
        screen.findViewById(R.id.games_past).performClick();
        Host.waitUntil(() -> indexOf(screen.pastGames, "Geography") >= 0);
        row(screen.pastGamesList, indexOf(screen.pastGames, "Geography")).findViewById(R.id.btnPlay).performClick();
        Host.waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent intent = shadowOf(screen).getNextStartedActivity();
        // Played from the past tab, the game is started as a past game.
        assertTrue(intent.getBooleanExtra("isPastGame", false));
        ActivityController<TutorialGameActivity> game = Robolectric.buildActivity(TutorialGameActivity.class, intent).setup();
        // The request count is taken after setup, so only submissions of this replay are counted.
        int submitted = Host.server().requests("finishOpenGame");
        answer(game.get(), true, true);
        // the player shares the result and comes back to it
        game.pause().resume();
        // A fixed 1.5 s of wall-clock time gives any second submission, such as one sent on
        // resume, time to reach the server. The count must then be exactly one more than before.
        long end = System.currentTimeMillis() + 1500;
        Host.waitUntil(() -> System.currentTimeMillis() > end);
        assertEquals(submitted + 1, Host.server().requests("finishOpenGame"));
    }

    @Test
    public void timedGameStartsFromItsHintPopup() throws Exception {
        NextOpenGamesActivity screen = openGames();
        // Category row 1 lists Speed Round.
        row(screen.categoriesList, 1).performClick();
        Host.waitUntil(() -> indexOf(screen.openGames, "Speed Round") >= 0);
        row(screen.openGamesList, indexOf(screen.openGames, "Speed Round")).findViewById(R.id.btnPlay).performClick();
        Host.waitUntil(() -> screen.timerPopup.getVisibility() == View.VISIBLE);
        // The popup fades in, and Play is tapped only once it has some opacity. Tapping sets its
        // alpha straight to 0 and starts the game.
        Host.waitUntil(() -> screen.popupLayout.getAlpha() > 0);
        screen.timedGamePlayButton.performClick();
        assertEquals(0f, screen.popupLayout.getAlpha(), 0.01f);
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertTrue(intent.getBooleanExtra("isTimedGame", false));
        TutorialGameActivity game = start(intent);
        answer(game, true, false);
        Fragment result = game.getFragmentManager().findFragmentById(R.id.show_framelayout);
        // With one right and one wrong answer, the card's tvTimedAns shows 1.
        assertEquals("1", ((TextView) result.getView().findViewById(R.id.tvTimedAns)).getText().toString().trim());
    }

    @Test
    public void pastGameUnlocksWithCodeAndPasswordAndIsReplayed() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UnblockGamesActivity.class)
                .putExtra("tutorialCorrectAnswerTime", 1).putExtra("tutorialQuestionsBetweenTime", 1).putExtra("tutorialAnswerCollectTime", 1);
        UnblockGamesActivity screen = Host.open(intent);
        Host.waitUntil(() -> GamesJobsTest.indexOf(screen.games, "Locked Classic") >= 0);
        View card = row(screen.pastGamesList, GamesJobsTest.indexOf(screen.games, "Locked Classic"));
        // The card is tapped through touch events on the list rather than performClick, and this
        // shows the code input.
        tap(screen.pastGamesList, card);
        assertEquals(View.VISIBLE, screen.codeInputContainer.getVisibility());
        screen.codeInput.setText("LOCKED1");
        screen.codeDoneButton.performClick();
        Host.waitUntil(() -> screen.privateInputContainer.getVisibility() == View.VISIBLE);
        // Done with an empty password only shows a toast and starts nothing.
        screen.privateDoneButton.performClick();
        assertEquals(screen.getString(R.string.enter_passowrd), ShadowToast.getTextOfLatestToast());
        screen.privateInput.setText("secret");
        screen.privateDoneButton.performClick();
        Host.waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent game = shadowOf(screen).getNextStartedActivity();
        assertEquals(TutorialGameActivity.class.getName(), game.getComponent().getClassName());
        // The code input is hidden again once the game starts. The replayed game, with its one
        // question answered right, shows 0 on its card.
        assertEquals(View.GONE, screen.codeInputContainer.getVisibility());
        assertEquals("0", answer(start(game), true));
    }

    @Test
    public void unlockListAsksAgainForAPageThatFailed() throws Exception {
        GameServer server = Host.server();
        // five more shows this player has watched make two pages of past shows; the oldest is on the second
        for (int show : new int[]{101, 102, 103, 104, 107}) server.finishShow(me.id, show);
        UnblockGamesActivity screen;
        // While this thread holds the server's monitor, the screen is opened and the API base is
        // moved to the down/ path.
        synchronized (server) {
            screen = Host.open(new Intent(RuntimeEnvironment.getApplication(), UnblockGamesActivity.class));
            // the first page is on its way; the next request meets a server error, then the server is back
            ApiConfig.apiUrl = server.url() + "down/";
        }
        // Polls every millisecond (1,000,000 ns), for at most 20 s, until a request has reached
        // down/getArchiveShow. It then calls Host.server(), after which the server is back as the
        // comment above says.
        new Thread(() -> {
            long end = System.currentTimeMillis() + 20000;
            while (server.requests("down/getArchiveShow") == 0 && System.currentTimeMillis() < end) LockSupport.parkNanos(1000000);
            Host.server();
        }).start();
        // Six shows make the first page, and the layout then brings the end of the list into view
        // so the next page is asked for.
        Host.waitUntil(() -> screen.games.size() >= 6);
        layout(screen.pastGamesList);
        Host.waitUntil(() -> screen.allLoaded && !screen.isLoading);
        // The failing request was made, and Locked Classic, the oldest show on the second page,
        // still got loaded, so that page was asked for again.
        assertTrue(server.requests("down/getArchiveShow") > 0);
        assertTrue(GamesJobsTest.indexOf(screen.games, "Locked Classic") >= 0);
    }

    @Test
    public void limitReachedShowsTheServerMessage() throws Exception {
        NextOpenGamesActivity screen = openGames();
        int[] sent = {0};
        // Sends answer "0" to questions 2011 to 2016 of game 201 and waits until all six succeed.
        // After that, Play on Random Mix gets the server's message instead of a game.
        for (int q = 2011; q <= 2016; q++)
            ApiClient.submitAnswer(screen, new br.com.valvoza.mobistar.helpers.ApiCallback() {
                public void onSuccess(JSONObject json) {
                    sent[0]++;
                }

                public void onError(int code, String[] errors) {
                }
            }, String.valueOf(q), "0", "201");
        Host.waitUntil(() -> sent[0] == 6);
        row(screen.openGamesList, indexOf(screen.openGames, "Random Mix")).findViewById(R.id.btnPlay).performClick();
        Host.waitUntil(() -> dialogText() != null);
        assertEquals("You have answered every question of this game.", dialogText());
        assertTrue(shadowOf(screen).peekNextStartedActivity() == null);
    }

    @Test
    public void unknownGameTypeIsRefused() throws Exception {
        NextOpenGamesActivity screen = openGames();
        // An entry with type "quiz" is put first, and the adapter is told, so row 0 shows it.
        screen.openGames.add(0, new Gson().fromJson("{\"id\":\"999\",\"type\":\"quiz\",\"game_title\":\"Odd\",\"points\":\"5\"}", GameListResponse.GameEntry.class));
        screen.openGamesAdapter.notifyDataSetChanged();
        row(screen.openGamesList, 0).findViewById(R.id.btnPlay).performClick();
        assertEquals("Unkown game", dialogText());
    }

    @Test
    public void signedOutPlayerIsSentHome() throws Exception {
        // With no current player, the game screen must end up starting HomeActivity. Other screens
        // may be started before it, so the loop skips them.
        MobistarUtils.setCurrentPlayer(null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TutorialGameActivity.class).putExtra("questions", "[]");
        TutorialGameActivity game = Host.open(intent);
        Host.idle(Duration.ofMillis(100));
        Intent next;
        do {
            next = Host.nextStarted();
        } while (!next.getComponent().getClassName().equals(HomeActivity.class.getName()));
        assertTrue(game.isFinishing());
    }
}
