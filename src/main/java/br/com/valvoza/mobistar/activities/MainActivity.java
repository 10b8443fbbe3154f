/*
 * Routes the launch to the first screen based on the stored player, then closes itself. A player
 * with a non-empty username goes to HomeActivity, a player without one goes to ProfileActivity,
 * and no player goes to LoginActivity.
 */
package br.com.valvoza.mobistar.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import br.com.valvoza.mobistar.activities.home.HomeActivity;
import br.com.valvoza.mobistar.activities.signin.LoginActivity;
import br.com.valvoza.mobistar.activities.signin.ProfileActivity;
import br.com.valvoza.mobistar.helpers.MobistarUtils;

/**
 * Main from the application
 */

public class MainActivity extends Activity {

    private void routeNextScreen() {
        try {
            // A true close extra restarts this activity without the extra and finishes the
            // activities in the current task, so the new instance routes normally from a fresh
            // stack.
            boolean needToClose = getIntent().getBooleanExtra("close", false);

            Intent nextIntent;
            if (needToClose) {
                nextIntent = new Intent(MainActivity.this, MainActivity.class);
                startActivity(nextIntent);
                finishAffinity();
            } else {

                if (MobistarUtils.getCurrentPlayer() != null) {

                    if (MobistarUtils.getCurrentPlayer().username != null && !MobistarUtils.getCurrentPlayer().username.isEmpty()) {
                        nextIntent = new Intent(MainActivity.this, HomeActivity.class);
                    } else {
                        nextIntent = new Intent(MainActivity.this, ProfileActivity.class);

                    }
                } else {
                    nextIntent = new Intent(MainActivity.this, LoginActivity.class);
                }

                startActivity(nextIntent);
                finishAffinity();
            }
        } catch (Exception ex) {
            // If routing fails, the activities are finished without opening another screen.
            ex.printStackTrace();
            finishAffinity();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        routeNextScreen();
    }


}
