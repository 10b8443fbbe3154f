/*
 * Robolectric checks of screens that need little or no list data: each is opened through the open
 * helper, then views are read or clicked and their text, visibility or finishing state asserted.
 */
package br.com.valvoza.mobistar.activities.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import br.com.valvoza.mobistar.Host;
import br.com.valvoza.mobistar.R;

@RunWith(RobolectricTestRunner.class)
public class GameScreensJobsTest {

    @Before
    public void setUp() {
        Host.server();
    }

    /**
     * Sets the intent's target to the screen class before Host.open, so callers pass a bare Intent
     * carrying only extras.
     */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) throws Exception {
        return Host.open(intent.setClass(RuntimeEnvironment.getApplication(), screen));
    }

    @Test
    public void tutorialPagesThroughItsEightPages() throws Exception {
        TutorialActivity screen = open(TutorialActivity.class, new Intent());
        // The pager field is a container whose first child is the ViewPager.
        ViewPager pager = (ViewPager) ((ViewGroup) screen.pager).getChildAt(0);
        assertEquals(8, pager.getAdapter().getCount());
        // Eight Next clicks from page 0 end on item 7, the last of eight, so a click on the last
        // page does not move past it. Each click gets a second of idle time for the page change.
        for (int i = 0; i < 8; i++) {
            screen.findViewById(R.id.tutorial_bt_next).performClick();
            Host.idle(Duration.ofSeconds(1));
        }
        assertEquals(7, pager.getCurrentItem());
        boolean lastShown = false;
        // The pager keeps several pages as children, so any of them may hold the 8/8 label.
        for (int i = 0; i < pager.getChildCount(); i++)
            lastShown |= "8/8".contentEquals(((TextView) pager.getChildAt(i).findViewById(R.id.tutorial_number)).getText());
        assertTrue(lastShown);
    }

    @Test
    public void nextGamePopupShowsPriceAndSchedule() throws Exception {
        NextGameActivity screen = open(NextGameActivity.class, new Intent().putExtra("price", "R$ 100,00").putExtra("schedule", "21:00"));
        assertEquals("R$ 100,00", ((TextView) screen.findViewById(R.id.next_game_price)).getText().toString());
        // The date line is the resource text, one space, then the schedule extra.
        assertEquals(screen.getString(R.string.tr_next_game) + " 21:00", ((TextView) screen.findViewById(R.id.next_game_date)).getText().toString());
        screen.findViewById(R.id.next_game_bt_close).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void hostOnlyScreensShowTheirContent() throws Exception {
        PredictionGameResult prediction = open(PredictionGameResult.class, new Intent());
        RecyclerView list = prediction.findViewById(R.id.rcPredictionGameResult);
        assertEquals(10, list.getAdapter().getItemCount());
        BattleGroundActivity battle = open(BattleGroundActivity.class, new Intent());
        battle.findViewById(R.id.iv_share).performClick();
        assertEquals(View.VISIBLE, battle.findViewById(R.id.private_input_container).getVisibility());
        // The same pause as at the end, here between the share click and the close click.
        Host.idle(Duration.ofMillis(10));
        battle.findViewById(R.id.private_alert_bt_close).performClick();
        assertEquals(View.GONE, battle.findViewById(R.id.private_input_container).getVisibility());
        // The frame passes, so ButterKnife takes clicks again in the tests that follow.
        Host.idle(Duration.ofMillis(10));
    }
}
