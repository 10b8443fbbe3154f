/*
 * Robolectric tests that drive the profile screen through its views and check the result in four
 * places: the player held by MobistarUtils, the next started activity, the newest AlertDialog and
 * the GameServer that Host supplies. Each test first signs in a player through Host and opens
 * ProfileActivity. It then clicks views and uses Host.waitUntil to wait for asynchronous work to
 * settle. chooseName and pick hold the click sequences for the name overlay and the photo menu,
 * and latestMessage reads the newest dialog's text, or null when none has been shown.
 */
package br.com.valvoza.mobistar.activities.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.Duration;

import br.com.valvoza.mobistar.AppUtils;
import br.com.valvoza.mobistar.Host;
import br.com.valvoza.mobistar.R;
import br.com.valvoza.mobistar.activities.MainActivity;
import br.com.valvoza.mobistar.helpers.MobistarUtils;
import br.com.valvoza.mobistar.model.UserProfile;
import server.GameServer;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    private GameServer server;

    @Before
    public void setUp() {
        server = Host.server();
        // AppUtils keeps its progress dialog in static state, so it is cleared before each test
        // rather than carried over from an earlier one.
        AppUtils.dismissProgress();
    }

    private static ProfileActivity open() throws Exception {
        return Host.open(new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class));
    }

    /** Types a name through the name overlay and taps Done on the screen. */
    static void chooseName(ProfileActivity profile, String name) {
        profile.findViewById(R.id.profile_lb_name).performClick();
        ((EditText) profile.findViewById(R.id.profile_alert_input1)).setText(name);
        profile.findViewById(R.id.profile_alert_bt_done).performClick();
        profile.findViewById(R.id.profile_bt_done).performClick();
    }

    private static String latestMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // getLatestAlertDialog gives null until a dialog has been shown, so callers can compare
        // the result with an expected message without a null check.
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void chosenUsernameIsRegisteredAndOpensHome() throws Exception {
        UserProfile player = Host.signInNew(null);
        ProfileActivity profile = open();
        // The name is built from the new player's id, so id 42 gives j9_42 and players with
        // different ids never ask for the same name.
        String name = "j9_" + player.id;
        chooseName(profile, name);
        // The username arrives asynchronously, so the test polls until it is set before comparing
        // it.
        Host.waitUntil(() -> MobistarUtils.getCurrentPlayer().username != null);
        assertEquals(name, MobistarUtils.getCurrentPlayer().username);
        assertEquals(MainActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
    }

    @Test
    public void invalidUsernamesSendNothing() throws Exception {
        Host.signInNew(null);
        ProfileActivity profile = open();
        // Two attempts must both be refused: Done with no name at all, then a name containing a
        // space.
        profile.findViewById(R.id.profile_bt_done).performClick();
        chooseName(profile, "ana j9");
        // The test idles for a second to give any request time to start. An invisible progress bar
        // and no started activity then mean nothing was sent.
        Host.idle(Duration.ofSeconds(1));
        assertEquals(View.INVISIBLE, profile.findViewById(R.id.progressBar).getVisibility());
        assertNull(Host.nextStarted());
        // With no username stored, the referral button is expected to show the enter-username
        // message, which also proves neither attempt was saved.
        profile.findViewById(R.id.settings_bt_referral).performClick();
        assertEquals(profile.getString(R.string.enter_username_profile), latestMessage());
        assertNull(MobistarUtils.getCurrentPlayer().username);
    }

    @Test
    public void avatarFromCameraAndGalleryIsUploadedAndStored() throws Exception {
        Host.signInNew("j9_photo");
        ProfileActivity profile = open();
        ImageView avatar = profile.findViewById(R.id.profile_img_avatar);
        Drawable shown = avatar.getDrawable();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Without an activity answering these implicit intents, the package manager would find
        // nothing to start; see registerPicker.
        registerPicker(MediaStore.ACTION_IMAGE_CAPTURE, null);
        registerPicker(Intent.ACTION_GET_CONTENT, "image/*");
        Bitmap photo = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);

        pick(profile, 1);
        // Answers the capture request the way a camera app does, with a small Bitmap in the data
        // extra.
        shadowOf(profile).receiveResult(shadowOf(profile).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("data", photo));
        Host.waitUntil(() -> MobistarUtils.getCurrentPlayer().avatarUrl != null);
        String first = MobistarUtils.getCurrentPlayer().avatarUrl;
        assertTrue(first.startsWith(server.host() + "/media/avatar-"));
        Host.waitUntil(() -> avatar.getDrawable() != shown);

        Uri picture = Uri.parse("content://j9.gallery/photo/1");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.PNG, 100, png);
        // The content resolver serves these PNG bytes for the URI, so the gallery result decodes
        // to a real image.
        shadowOf(profile.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(png.toByteArray()));
        pick(profile, 2);
        shadowOf(profile).receiveResult(shadowOf(profile).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(picture));
        Host.waitUntil(() -> !first.equals(MobistarUtils.getCurrentPlayer().avatarUrl));
        assertEquals(View.GONE, profile.findViewById(R.id.avatarProgressBar).getVisibility());
    }

    private static void registerPicker(String action, String type) throws Exception {
        // For example, ACTION_IMAGE_CAPTURE, whose value is android.media.action.IMAGE_CAPTURE,
        // gives the class j9.pickers.android_media_action_IMAGE_CAPTURE in package j9.pickers.
        ComponentName picker = new ComponentName("j9.pickers", "j9.pickers." + action.replace('.', '_'));
        IntentFilter filter = new IntentFilter(action);
        // DEFAULT is required because implicit intents sent with startActivity only match
        // activities whose filter has that category.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        if (type != null) {
            // Only the gallery filter gets a MIME type. addDataType can throw
            // MalformedMimeTypeException, which is why the method declares throws Exception.
            filter.addDataType(type);
        }
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(picker);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(picker, filter);
    }

    private static void pick(ProfileActivity profile, int item) {
        profile.findViewById(R.id.choosePhoto).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
    }

    @Test
    public void redeemedReferralIsRefusedAgainAlsoAfterReload() throws Exception {
        // A separate referrer is created on the server and signed in there only to read its
        // referral code from the JSON reply.
        String code = new JSONObject(server.signIn(server.addPlayer("j9_referrer"))).getString("referral");
        UserProfile player = Host.signInNew("j9_referred");
        ProfileActivity profile = open();
        View alert = profile.findViewById(R.id.settings_referral_alert);
        profile.findViewById(R.id.settings_bt_referral).performClick();
        assertEquals(View.VISIBLE, alert.getVisibility());
        ((EditText) profile.findViewById(R.id.settings_referral_alert_input)).setText(code);
        profile.findViewById(R.id.settings_referral_alert_bt_done).performClick();
        String success = profile.getString(R.string.tr_referral_code_success);
        Host.waitUntil(() -> success.equals(latestMessage()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // The short idle lets the work posted by the dialog button's click run before the
        // overlay's visibility is checked.
        Host.idle(Duration.ofMillis(100));
        assertEquals(View.GONE, alert.getVisibility());
        profile.findViewById(R.id.settings_bt_referral).performClick();
        assertEquals(profile.getString(R.string.tr_referral_code_alert), latestMessage());

        // Clearing the mobiStar preferences and signing in again makes the new screen depend on
        // what that sign-in stores, not on local state left by the first redeem.
        profile.getSharedPreferences("mobiStar", 0).edit().clear().commit();
        Host.signIn(player.id);
        MobistarUtils.setCurrentPlayer(MobistarUtils.loadPlayerFromPrefs());
        ProfileActivity again = open();
        again.findViewById(R.id.settings_bt_referral).performClick();
        assertEquals(View.GONE, again.findViewById(R.id.settings_referral_alert).getVisibility());
        assertEquals(profile.getString(R.string.tr_referral_code_alert), latestMessage());
    }

    @Test
    public void unknownReferralCodeShowsServerError() throws Exception {
        Host.signInNew("j9_wrongref");
        ProfileActivity profile = open();
        profile.findViewById(R.id.settings_bt_referral).performClick();
        ((EditText) profile.findViewById(R.id.settings_referral_alert_input)).setText("NOSUCHCODE");
        profile.findViewById(R.id.settings_referral_alert_bt_done).performClick();
        // The server's own error text becomes the dialog message, and the overlay stays open for
        // another try.
        Host.waitUntil(() -> "Invalid referral code.".equals(latestMessage()));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.settings_referral_alert).getVisibility());
    }
}
