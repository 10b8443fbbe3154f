/*
 * Robolectric test of guest mode. The guest button must start a quiz intent that carries the
 * questions as JSON and a limit of 3, and the test answers them right, wrong, right. option
 * searches the view tree depth first for the answer view whose title matches. answer picks an
 * answer text by its correct flag and taps it once it is shown, and idleUntil advances the clock
 * in 100 ms steps while polling. The test then expects a register button, 2 saved points, and a
 * button that opens phone input and finishes the quiz.
 */
package br.com.valvoza.mobistar.activities.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import br.com.valvoza.mobistar.AppUtils;
import br.com.valvoza.mobistar.Host;
import br.com.valvoza.mobistar.R;
import br.com.valvoza.mobistar.activities.home.GuestModeTutorialGameActivity;
import br.com.valvoza.mobistar.helpers.MobistarUtils;
import br.com.valvoza.mobistar.views.TutorialAnswerView;

@RunWith(RobolectricTestRunner.class)
public class GuestQuizTest {

    @Before
    public void setUp() {
        Host.server();
        MobistarUtils.setCurrentPlayer(null);
        AppUtils.dismissProgress();
    }

    private static View option(View root, String title) {
        // Options are matched by their displayed title, and the inner tap_view is returned because
        // that is the view answer clicks.
        if (root instanceof TutorialAnswerView && ((TextView) root.findViewById(R.id.titleTextView)).getText().toString().equals(title)) {
            return root.findViewById(R.id.tap_view);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = option(((ViewGroup) root).getChildAt(i), title);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Waits for the question's options, then taps the correct one or another. */
    private static void answer(Activity quiz, JSONObject question, boolean right) throws Exception {
        JSONArray answers = question.getJSONArray("answers");
        String pick = null;
        for (int i = 0; i < answers.length(); i++) {
            // With right false this picks an incorrect answer, and when several answers match the
            // last one wins. If none match, pick stays null, no option is ever found and idleUntil
            // fails.
            if ((answers.getJSONObject(i).getInt("correct") == 1) == right) {
                pick = answers.getJSONObject(i).getString("answer");
            }
        }
        // The lambda needs an effectively final copy of pick.
        String title = pick;
        idleUntil(() -> option(quiz.getWindow().getDecorView(), title) != null);
        option(quiz.getWindow().getDecorView(), pick).performClick();
    }

    /** Lets the quiz's timers run (no network is waited for) until the condition holds. */
    private static void idleUntil(BooleanSupplier condition) {
        // The loop allows at most 600 steps of 100 ms, so the quiz gets 60 seconds of simulated
        // time before the test fails.
        for (int step = 0; !condition.getAsBoolean(); step++) {
            assertTrue("the quiz stalled", step < 600);
            Host.idle(Duration.ofMillis(100));
        }
    }

    @Test
    public void guestPlaysQuestionsAndRegisterPromptLeadsToPhoneSignIn() throws Exception {
        LoginActivity login = Host.open(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        login.findViewById(R.id.guestModeButton).performClick();
        // A one-element array lets the lambda pass the started intent out of waitUntil.
        Intent[] next = new Intent[1];
        Host.waitUntil(() -> (next[0] = Host.nextStarted()) != null);
        JSONArray questions = new JSONArray(next[0].getStringExtra("questions"));
        assertEquals(3, next[0].getIntExtra("question_limit", 0));
        GuestModeTutorialGameActivity quiz = Host.open(next[0]);
        answer(quiz, questions.getJSONObject(0), true);
        answer(quiz, questions.getJSONObject(1), false);
        answer(quiz, questions.getJSONObject(2), true);
        idleUntil(() -> quiz.findViewById(R.id.btnLoginRegi) != null);
        // Two of the three answers were correct, so two points must be saved.
        assertEquals(2, MobistarUtils.getSavedInt("points"));
        quiz.findViewById(R.id.btnLoginRegi).performClick();
        assertEquals(PhoneInputActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
        assertTrue(quiz.isFinishing());
    }
}
