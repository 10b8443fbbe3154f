/*
 * Robolectric tests of the settings screen, opened in setUp with country BR after a new player
 * signs in. Tests submit usernames through the name alert, take a camera photo as the avatar,
 * apply another player's referral code and log out. They check alerts, toasts, the stored current
 * player and preferences. ShadowAlertDialog is reset after opening, so getLatestAlertDialog
 * returns only dialogs raised by the test itself.
 */
package br.com.valvoza.mobistar.activities.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import br.com.valvoza.mobistar.AppUtils;
import br.com.valvoza.mobistar.Host;
import br.com.valvoza.mobistar.R;
import br.com.valvoza.mobistar.activities.MainActivity;
import br.com.valvoza.mobistar.activities.signin.LoginActivity;
import br.com.valvoza.mobistar.helpers.MobistarUtils;
import br.com.valvoza.mobistar.model.UserProfile;

@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
    private UserProfile me;
    private SettingsActivity settings;

    @Before
    public void setUp() throws Exception {
        Host.server();
        AppUtils.dismissProgress();
        me = Host.signInNew("set_" + System.nanoTime() % 1000000);
        settings = Host.open(new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class).putExtra("countryISO", "BR"));
        ShadowAlertDialog.reset();
    }

    /**
     * Opens the username alert from its row, types the name and taps done, as a user would.
     */
    private void submitName(String name) {
        settings.findViewById(R.id.settings_user_name_container).performClick();
        ((EditText) settings.findViewById(R.id.profile_alert_input)).setText(name);
        settings.findViewById(R.id.profile_alert_bt_done).performClick();
    }

    /**
     * Message of the latest alert dialog; throws if no alert has been shown since setUp's reset.
     */
    private static String alertMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void usernameChangeIsSavedFromHome() throws Exception {
        HomeActivity home = Host.open(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        // Waits for the stats load before tapping the user row.
        Host.waitUntil(() -> home.userStats != null);
        home.findViewById(R.id.llUser).performClick();
        settings = Host.open(LeaderboardJobsTest.started(SettingsActivity.class));
        // Adding the player id keeps the new name unique to this player.
        String name = "new_" + me.id;
        submitName(name);
        // A toast marks the change as saved; the name label and the stored current player must
        // both carry it.
        Host.waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(name, ((TextView) settings.findViewById(R.id.settings_user_name)).getText().toString());
        assertEquals(name, MobistarUtils.getCurrentPlayer().username);
    }

    @Test
    public void rejectedUsernamesShowTheirErrors() {
        // This name is turned down with the local error message, and no progress dialog is left
        // open.
        submitName("1abc");
        assertEquals(settings.getString(R.string.username_error_msg), alertMessage());
        assertNull(AppUtils.progressDialog);

        // An already taken name gets the server's "taken" message; the progress dialog is gone
        // again and the stored username stays as it was.
        submitName("bruno");
        Host.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing() && alertMessage().contains("taken"));
        assertNull(AppUtils.progressDialog);
        assertEquals(me.username, MobistarUtils.getCurrentPlayer().username);
    }

    @Test
    public void cameraPhotoBecomesTheAvatar() {
        // Grants the camera permission and registers a camera activity answering
        // ACTION_IMAGE_CAPTURE in the default category, so the capture intent resolves.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        shadowOf(settings.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(settings.getPackageManager()).addIntentFilterForActivity(camera, filter);

        settings.findViewById(R.id.settings_bt_update_avatar).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Item id 1 of the avatar menu is the camera entry; picking it starts the capture intent.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(1));
        Intent capture = shadowOf(settings).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());

        // An 8 by 8 bitmap under "data" comes back as the camera's result; once the progress bar
        // is gone, the player's avatar URL points at the uploaded file.
        Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        shadowOf(settings).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        Host.waitUntil(() -> settings.findViewById(R.id.avatarProgressBar).getVisibility() == View.GONE);
        assertTrue(MobistarUtils.getCurrentPlayer().avatarUrl.contains("/media/avatar-" + me.id));
    }

    @Test
    public void referralCodeOfAnotherPlayerIsApplied() throws Exception {
        // Another new player's referral code, read from that player's sign-in response.
        String code = new JSONObject(Host.server().signIn(Host.server().addPlayer("friend_" + me.id))).getString("referral");
        settings.findViewById(R.id.settings_bt_referral).performClick();
        ((EditText) settings.findViewById(R.id.settings_referral_alert_input)).setText(code);
        settings.findViewById(R.id.settings_referral_alert_bt_done).performClick();
        Host.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(settings.getString(R.string.tr_referral_code_success), alertMessage());
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // After the neutral button closes the success alert, the isAppliedReferral flag is stored
        // and the referral entry is hidden.
        Host.idle(java.time.Duration.ZERO);
        assertTrue(settings.getSharedPreferences("mobiStar", Context.MODE_PRIVATE).getBoolean("isAppliedReferral", false));
        assertEquals(View.GONE, settings.findViewById(R.id.settings_referral_alert).getVisibility());
    }

    @Test
    public void logOutClearsThePlayerAndEndsOnLogin() throws Exception {
        // Logging out clears the current player at once; MainActivity is then started twice, each
        // opened in turn, before LoginActivity is started.
        settings.findViewById(R.id.settings_bt_logout).performClick();
        assertNull(MobistarUtils.getCurrentPlayer());
        Host.open(LeaderboardJobsTest.started(MainActivity.class));
        Host.open(LeaderboardJobsTest.started(MainActivity.class));
        assertNotNull(LeaderboardJobsTest.started(LoginActivity.class));
    }
}
