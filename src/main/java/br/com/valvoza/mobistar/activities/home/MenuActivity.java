/*
 * Each row in ROWS returns the int at the same index in TYPES as extra "type" with RESULT_OK, then
 * closes. The plans row opens the subscription screen instead, and the close row just finishes, so
 * the caller gets RESULT_CANCELED.
 */
package br.com.valvoza.mobistar.activities.home;

// The side menu HomeActivity opens for a result: each row returns its entry's type.

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import br.com.valvoza.mobistar.R;
import br.com.valvoza.mobistar.activities.base.BaseAppCompatActivity;

public class MenuActivity extends BaseAppCompatActivity {

    private static final int[] ROWS = {R.id.menu_tutorial, R.id.menu_suggestion, R.id.menu_settings, R.id.menu_facebook,
            R.id.menu_instagram, R.id.menu_twitter, R.id.menu_terms, R.id.menu_privacy, R.id.menu_rules,
            R.id.menu_leaderboard, R.id.menu_clans, R.id.menu_unlock_games};
    /**
     * Paired with ROWS by index; both hold 12 entries. 4 is skipped, so menu_facebook returns 5.
     */
    private static final int[] TYPES = {1, 2, 3, 5, 6, 7, 8, 9, 10, 11, 12, 13};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);
        for (int i = 0; i < ROWS.length; i++) {
            int type = TYPES[i];
            findViewById(ROWS[i]).setOnClickListener(view -> selectEntry(type));
        }
        // The unlock row still has its listener; this only shows or hides it from HomeActivity's
        // static flag, read once at creation.
        findViewById(R.id.menu_unlock_games).setVisibility(HomeActivity.isUnlockMenuVisible ? View.VISIBLE : View.GONE);
        findViewById(R.id.menu_plans).setOnClickListener(view -> {
            startActivity(new Intent(this, InAppSubscriptionPlanActivity.class));
            finish();
        });
        findViewById(R.id.menu_close).setOnClickListener(view -> finish());
    }

    private void selectEntry(int type) {
        setResult(RESULT_OK, new Intent().putExtra("type", type));
        finish();
    }
}
