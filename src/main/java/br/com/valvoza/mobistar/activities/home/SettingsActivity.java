/*
 * Runs the settings screen where the signed-in player changes the username and country, replaces
 * the avatar from the camera or gallery, redeems a referral code and logs out. onCreate binds
 * views and click handlers, shows the stored player, then attaches global layout listeners that
 * lift the open input panel above the soft keyboard. Each edit goes to ApiClient with one of three
 * ApiCallback fields, and their success paths write the updated player back through MobistarUtils
 * and set the isAppliedReferral flag in the "mobiStar" preferences. profileChanged is set whenever
 * a request is sent, and it makes back navigation open the main activity instead of only
 * finishing.
 */
package br.com.valvoza.mobistar.activities.home;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import br.com.valvoza.mobistar.AppUtils;
import br.com.valvoza.mobistar.R;
import br.com.valvoza.mobistar.activities.base.ErrorDialogActivity;
import br.com.valvoza.mobistar.helpers.ApiCallback;
import br.com.valvoza.mobistar.helpers.ApiClient;
import br.com.valvoza.mobistar.helpers.MobistarUtils;
import br.com.valvoza.mobistar.helpers.PillBackgroundListener;
import br.com.valvoza.mobistar.model.UserProfile;

import com.hbb20.CountryCodePicker;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import mehdi.sakout.fancybuttons.FancyButton;

import org.json.JSONObject;

/**
 * Extends ErrorDialogActivity, which supplies showErrorDialogs, showErrorDialog,
 * showNoInternetDialog and the boldFont, mediumFont and regularFont typefaces used throughout.
 */
public class SettingsActivity extends ErrorDialogActivity {

    CircleImageView avatarImage;
    TextView userNameText;
    EditText referralInput, profileInput;
    FancyButton logoutButton;
    AppCompatButton profileDoneButton, referralButton, referralDoneButton;
    /**
     * Same view as referralAlertLayout, since both are found by settings_referral_alert; this
     * field drives the panel's visibility and the other drives the keyboard handling.
     */
    ConstraintLayout referralAlertContainer;
    private ConstraintLayout profileInputContainer;
    LinearLayout instaContainer;
    CountryCodePicker countryPicker;


    /**
     * Assigned in attachLayoutListeners rather than bindViews, so it is null until that call and
     * the layout listener must not run before it.
     */
    private ConstraintLayout referralAlertLayout;
    /**
     * Reused on every layout pass instead of allocating a Rect each time; previousRootHeight stays
     * 0 until the first measurement.
     */
    private final Rect rootVisibleFrame = new Rect();
    private int previousRootHeight;
    // Shifts the visible input panel above the soft keyboard when its height changes noticeably
    private ViewTreeObserver.OnGlobalLayoutListener referralLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {

            // Picks the panel by the referral panel's visibility: when it is GONE, the profile
            // input panel is the one adjusted.
            if (referralAlertLayout.getVisibility() == View.GONE) {
                profileInputContainer.getWindowVisibleDisplayFrame(containerVisibleFrame);
                int currentContainerHeight = containerVisibleFrame.height();
                // A stored height of 0 means no baseline yet, so the first pass only records the
                // height.
                if (previousContainerHeight != 0) {
                    // Changes of 150 px or less are ignored: a visible height going from 1800 to
                    // 1000 counts as the keyboard opening (1800 > 1150), while 1800 to 1700 does
                    // nothing.
                    if (previousContainerHeight > currentContainerHeight + 150) {

                        // Distance from the visible frame's bottom to the container's full height,
                        // for example 2000 - 1200 = 800 px of margin.
                        int keyboardHeight = profileInputContainer.getHeight() - containerVisibleFrame.bottom;

                        setBottomMargin(keyboardHeight, profileInputContainer);
                    } else if (previousContainerHeight + 150 < currentContainerHeight) {
                        resetBottomMargin(profileInputContainer);
                    }
                }
                // The baseline is updated on every pass, so the next comparison is against the
                // latest height, not the height before the keyboard.
                previousContainerHeight = currentContainerHeight;

            } else {
                referralAlertLayout.getWindowVisibleDisplayFrame(rootVisibleFrame);
                int currentHeight = rootVisibleFrame.height();
                if (previousRootHeight != 0) {
                    if (previousRootHeight > currentHeight + 150) {
                        int keyboardHeight = referralAlertLayout.getHeight() - rootVisibleFrame.bottom;
                        setBottomMargin(keyboardHeight, referralAlertLayout);
                    } else if (previousRootHeight + 150 < currentHeight) {
                        resetBottomMargin(referralAlertLayout);
                    }
                }
                previousRootHeight = currentHeight;
            }

        }
    };
    /**
     * Kept apart from the referral panel's frame and baseline, so moving between panels never
     * compares one panel's height with the other's.
     */
    private final Rect containerVisibleFrame = new Rect();
    private int previousContainerHeight;
    private ViewTreeObserver.OnGlobalLayoutListener profileLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
        }
    };
    /**
     * Blocks the referral button while the referral panel is open or a code is being redeemed; it
     * is cleared by closing the panel, by the notice path, or by confirming success.
     */
    boolean referralPending = false;

    /**
     * Defaults to "br" unless the countryISO extra overrides it, and is updated only after a
     * successful profile update, so onCountryChanged compares against the last saved country.
     */
    String countryCode = "br";
    boolean profileChanged = false;
    private boolean listenersAttached = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_new);

        // The extra is read before bindViews because bindViews hands countryCode to the picker.
        if(getIntent().getExtras() != null && getIntent().hasExtra("countryISO")) {
            countryCode = getIntent().getStringExtra("countryISO");
        }

        // Order matters: bindViews assigns profileInputContainer, which attachLayoutListeners
        // registers on, and loadProfile needs userNameText and avatarImage.
        bindViews();
        loadProfile();

        attachLayoutListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Listeners are removed only when attachLayoutListeners actually added them.
        if (listenersAttached) {
            referralAlertLayout.getViewTreeObserver().removeOnGlobalLayoutListener(referralLayoutListener);
            profileInputContainer.getViewTreeObserver().removeOnGlobalLayoutListener(profileLayoutListener);
        }
    }

    @Override
    public void onBackPressed() {
        // After any profile, avatar or referral request the main activity is opened so it can
        // reflect the change.
        if (profileChanged) {
            MobistarUtils.openMainActivity();
        }else {
            finish();
        }
    }

    private void bindViews() {
        profileInputContainer = findViewById(R.id.profile_input_container);

        avatarImage = findViewById(R.id.settings_img_avatar);
        userNameText = findViewById(R.id.settings_user_name);

        referralAlertContainer = findViewById(R.id.settings_referral_alert);
        referralInput = findViewById(R.id.settings_referral_alert_input);
        logoutButton = findViewById(R.id.settings_bt_logout);
        referralDoneButton = findViewById(R.id.settings_referral_alert_bt_done);
        referralButton = findViewById(R.id.settings_bt_referral);

        ImageView updateNameButton = findViewById(R.id.profile_bt_update_name);

        profileInput = findViewById(R.id.profile_alert_input);
        profileDoneButton = findViewById(R.id.profile_alert_bt_done);

        countryPicker = findViewById(R.id.countryPicker);
        countryPicker.setCountryForNameCode(countryCode);
        // The picker is not clickable on its own; a change of selection reaches onCountryChanged
        // through the listener set in bindClickListeners.
        countryPicker.setCcpClickable(false);

        findViewById(R.id.settings_referral_alert_input_container).addOnLayoutChangeListener(new PillBackgroundListener());
        findViewById(R.id.profile_alert_input_container).addOnLayoutChangeListener(new PillBackgroundListener());

        ((TextView) findViewById(R.id.settings_nav_title)).setTypeface(boldFont);
        logoutButton.setCustomTextFont(R.font.sf_pro_text_medium);
        referralDoneButton.setTypeface(boldFont);
        referralButton.setTypeface(boldFont);
        userNameText.setTypeface(boldFont);
        referralInput.setTypeface(regularFont);
        profileInput.setTypeface(regularFont);
        profileDoneButton.setTypeface(boldFont);
        ((TextView) findViewById(R.id.profile_desc)).setTypeface(mediumFont);
        ((TextView) findViewById(R.id.profile_title)).setTypeface(boldFont);
        ((TextView) findViewById(R.id.tvInsta)).setTypeface(boldFont);
        ((TextView) findViewById(R.id.settings_referral_alert_title)).setTypeface(boldFont);
        ((TextView) findViewById(R.id.settings_referral_alert_description)).setTypeface(mediumFont);

        // Click and country listeners are set only after setCountryForNameCode above, so the
        // initial country does not trigger onCountryChanged and a profile update.
        bindClickListeners();
        initAvatarMenu();
    }

    private void bindClickListeners() {
        findViewById(R.id.settings_user_name_container).setOnClickListener(this::onUserNameContainerClick);
        findViewById(R.id.iconEditUserName).setOnClickListener(this::onEditUserNameClick);
        findViewById(R.id.profile_alert_bt_close).setOnClickListener(this::onProfileCloseClick);
        profileDoneButton.setOnClickListener(this::onProfileDoneClick);
        countryPicker.setOnCountryChangeListener(this::onCountryChanged);
        findViewById(R.id.settings_bt_back).setOnClickListener(this::onBackClick);
        logoutButton.setOnClickListener(view -> MobistarUtils.logout());
        referralDoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard();
                String referralCode = referralInput.getText().toString();
                ApiClient.redeemCode(SettingsActivity.this, referralCode, referralCallback);
                // profileChanged is set as soon as the code is submitted, not when the server
                // accepts it.
                profileChanged = true;
            }
        });
        referralButton.setOnClickListener(this::onReferralClick);
        findViewById(R.id.settings_referral_alert_bt_close).setOnClickListener(this::onReferralCloseClick);

        instaContainer = findViewById(R.id.llInsta);
        instaContainer.setOnClickListener(this::onInstaClick);
    }

    private void initAvatarMenu() {
        PopupMenu popup = new PopupMenu(this, findViewById(R.id.settings_bt_update_avatar));
        // Item ids 1 and 2 must match the cases in onAvatarMenuItemClick: 1 opens the camera and 2
        // opens the gallery.
        popup.getMenu().add(Menu.NONE, 1, 1, R.string.tr_new_photo);
        popup.getMenu().add(Menu.NONE, 2, 2, R.string.tr_camera_roll);

        popup.setOnMenuItemClickListener(this::onAvatarMenuItemClick);

        // The single popup built here is shown again on every tap.
        findViewById(R.id.settings_bt_update_avatar).setOnClickListener((v) -> popup.show());

    }

    private void onProfileCloseClick(View v) {
        hideKeyboard();
        profileInputContainer.setVisibility(View.GONE);
    }

    /**
     * Any exception raised while reading the input or submitting is dropped and the screen stays
     * as it is.
     */
    private void onProfileDoneClick(View view) {
        try {
            String userName = profileInput.getText().toString();
            submitUsername(userName);
        } catch (Exception ignored) {

        }
    }

    private void onCountryChanged() {
        try {
            // Submits only on a real change, compared case-insensitively: with countryCode "br",
            // picking "US" sends an update, while "BR" would not.
            if (!countryCode.equalsIgnoreCase(countryPicker.getSelectedCountryNameCode())) {
                // Resends the name currently shown on screen, not the profile input's text, with
                // the newly picked country.
                String userName = userNameText.getText().toString();
                submitUsername(userName);
            }
        } catch (Exception ignored) {

        }

    }

    private void onBackClick(View view) {
        onBackPressed();
    }

    private void onReferralClick(View v) {
        if (!referralPending) {
            referralPending = true;

            // If a referral has already been applied, a notice is shown instead of the entry
            // panel.
            SharedPreferences sp = getSharedPreferences("mobiStar", Context.MODE_PRIVATE);
            boolean isAppliedReferral = sp.getBoolean("isAppliedReferral", false);
            if (!isAppliedReferral) {
                referralAlertContainer.setVisibility(View.VISIBLE);
            } else {
                // Only the notice opens, so no referral is in progress.
                referralPending = false;
                AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                alertDialog.setTitle(SettingsActivity.this.getString(R.string.tr_referral_code));
                alertDialog.setMessage(SettingsActivity.this.getString(R.string.tr_referral_code_alert));
                alertDialog.setButton(android.app.AlertDialog.BUTTON_NEUTRAL, SettingsActivity.this.getString(R.string.tr_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alertDialog.show();
            }
        }
    }

    private void onReferralCloseClick(View v) {
        hideKeyboard();
        referralAlertContainer.setVisibility(View.GONE);
        // Closing the panel re-enables the referral button.
        referralPending = false;
    }

    private void onInstaClick(View v) {
        showErrorDialogs(new String[]{getString(R.string.coming_soone)});
    }

    /**
     * Both constants serve twice, as permission request codes and as startActivityForResult codes,
     * so the result handlers can tell the camera and gallery flows apart.
     */
    private static final int CAMERA_PERMISSION = 1;
    private static final int STORAGE_PERMISSION = 2;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Bitmap bitmap = null;

        if (requestCode == CAMERA_PERMISSION && resultCode == RESULT_OK) {
            // The camera app returns its picture as a Bitmap under the "data" extra.
            bitmap = (Bitmap) data.getExtras().get("data");
        }

        if (requestCode == STORAGE_PERMISSION && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Uri imageUri = data.getData();
            try {
                // A failed decode only logs, leaving bitmap null so nothing is uploaded.
                bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (bitmap != null) {
            // The spinner is hidden again by avatarCallback's success or error handler.
            findViewById(R.id.avatarProgressBar).setVisibility(View.VISIBLE);
            // Upload starts only if the bitmap could be written to the cache file.
            File avatarFile = saveBitmapToCache(bitmap);
            if (avatarFile != null) {
                ApiClient.uploadAvatar(SettingsActivity.this, avatarFile, avatarCallback);
                profileChanged = true;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == CAMERA_PERMISSION) {
            // When permission is granted, the check is run again, which now passes and opens the
            // camera; on a denial nothing happens.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                checkCameraPermission();
            }
        } else if (requestCode == STORAGE_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                checkStoragePermission();
            }
        }
    }

    private void loadProfile() {
        try {

            // Any exception while reading the current player is logged, leaving the default name
            // and avatar.
            userNameText.setText(MobistarUtils.getCurrentPlayer().username);
            MobistarUtils.getCurrentPlayer().loadAvatar(avatarImage);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void showProfileInput() {
        hideKeyboard();
        profileInputContainer.setVisibility(View.VISIBLE);
        // The input is prefilled with the current username.
        profileInput.setText(MobistarUtils.getCurrentPlayer().username);
    }

    private void onAvatarReqSuccess(JSONObject response) {
        findViewById(R.id.avatarProgressBar).setVisibility(View.GONE);
        UserProfile user = MobistarUtils.getCurrentPlayer();
        // The server response supplies the new token and avatar URL; the updated player is saved
        // before the avatar is redrawn.
        user.token = MobistarUtils.optStringOrNull(response, "token");
        user.avatarUrl = MobistarUtils.optStringOrNull(response, "avatar");
        MobistarUtils.setCurrentPlayer(user);
        user.loadAvatarWithFlag(avatarImage, Boolean.TRUE);
    }


    protected void attachLayoutListeners() {
        // Guarded so the listeners are never registered twice on the same observer.
        if (listenersAttached) {
            return;
        }

        referralAlertLayout = findViewById(R.id.settings_referral_alert);
        referralAlertLayout
                .getViewTreeObserver()
                .addOnGlobalLayoutListener(referralLayoutListener);


        profileInputContainer.getViewTreeObserver().addOnGlobalLayoutListener(profileLayoutListener);
        listenersAttached = true;
    }

    protected void setBottomMargin(int keyboardHeight, ConstraintLayout layout) {
        Log.d("keyboard height", keyboardHeight + "");
        // Assumes the panel's parent is a RelativeLayout; any other parent makes this cast throw
        // ClassCastException.
        RelativeLayout.LayoutParams reflayoutParams =
                (RelativeLayout.LayoutParams) layout.getLayoutParams();
        reflayoutParams.bottomMargin = keyboardHeight;
        layout.setLayoutParams(reflayoutParams);
    }

    protected void resetBottomMargin(ConstraintLayout layout) {
        RelativeLayout.LayoutParams reflayoutParams =
                (RelativeLayout.LayoutParams) layout.getLayoutParams();
        reflayoutParams.bottomMargin = 0;
        layout.setLayoutParams(reflayoutParams);
    }

    private void checkCameraPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION);
        } else {
            openCamera();
        }
    }

    private void checkStoragePermission() {
        // From Android 10 (API 29) on, the gallery opens without asking for READ_EXTERNAL_STORAGE;
        // below that the permission must be granted first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            openGallery();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, STORAGE_PERMISSION);
        }
    }

    private void openCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // If no app can take a picture, nothing happens and no result comes back.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(takePictureIntent, CAMERA_PERMISSION);
        }
    }

    private void openGallery() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(intent, STORAGE_PERMISSION);
        }
    }

    private boolean onAvatarMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case 1:
                checkCameraPermission();
                return true;
            case 2:
                checkStoragePermission();
                return true;
            default:
                return false;
        }
    }

    private void onEditUserNameClick(View view) {
        showProfileInput();
    }

    private void onUserNameContainerClick(View view) {
        showProfileInput();
    }

    private ApiCallback profileUpdateCallback = new ApiCallback() {
        @Override
        public void onError(int errorCode, String[] errorMsg) {
            AppUtils.dismissProgress();
            // A first message of "connectionError", in any case, shows the no-internet dialog; any
            // other error list is shown as is.
            if (errorMsg != null && errorMsg.length > 0 && errorMsg[0].equalsIgnoreCase("connectionError")) {
                showNoInternetDialog(SettingsActivity.this);
            } else {
                showErrorDialogs(errorMsg);
            }
        }

        @Override
        public void onSuccess(JSONObject object) {
            AppUtils.dismissProgress();

            String newUserName = MobistarUtils.optStringOrNull(object, "username");
            String token = MobistarUtils.optStringOrNull(object, "token");

            userNameText.setText(newUserName);
            // The picker's selection becomes the saved country only now, after the server accepted
            // it.
            countryCode = countryPicker.getSelectedCountryNameCode();

            UserProfile profile = MobistarUtils.getCurrentPlayer();

            profile.username = newUserName;
            profile.token = token;

            MobistarUtils.setCurrentPlayer(profile);

            //resetting referral prompt
            SharedPreferences.Editor prefs = getSharedPreferences("mobiStar", MODE_PRIVATE).edit();
            // Clearing the flag makes the referral button open the entry panel again after a
            // profile update.
            prefs.putBoolean("isAppliedReferral", false);
            prefs.commit();

            // The message is shown only if present, non-empty and not the literal text null, which
            // optString yields for a JSON null value.
            if (object.has("message") && !TextUtils.isEmpty(object.optString("message")) && !object.optString("message").equalsIgnoreCase("null")) {
                Toast.makeText(getApplicationContext(), object.optString("message"), Toast.LENGTH_LONG).show();
            }

        }
    };

    private ApiCallback referralCallback = new ApiCallback() {
        @Override
        public void onError(int errorCode, String[] errorMsg) {
            // referralPending stays true on error, so the button stays blocked until the panel is
            // closed.
            if (errorMsg != null && errorMsg.length > 0 && errorMsg[0].equalsIgnoreCase("connectionError")) {
                showNoInternetDialog(SettingsActivity.this);
            } else {
                showErrorDialogs(errorMsg);
            }
        }

        @Override
        public void onSuccess(JSONObject object) {
            AlertDialog alertDialog = new AlertDialog.Builder(SettingsActivity.this).create();
            alertDialog.setTitle(SettingsActivity.this.getString(R.string.tr_referral_code));
            alertDialog.setMessage(SettingsActivity.this.getString(R.string.tr_referral_code_success));
            alertDialog.setButton(android.app.AlertDialog.BUTTON_NEUTRAL, SettingsActivity.this.getString(R.string.tr_ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The applied flag, the pending reset and hiding the panel all happen only
                    // when OK is pressed on this dialog.
                    SharedPreferences.Editor prefs = getSharedPreferences("mobiStar", MODE_PRIVATE).edit();
                    prefs.putBoolean("isAppliedReferral", true);
                    prefs.commit();
                    referralPending = false;
                    dialog.dismiss();
                    referralAlertContainer.setVisibility(View.GONE);
                }
            });
            alertDialog.show();
        }
    };

    private ApiCallback avatarCallback = new ApiCallback() {
        @Override
        public void onError(int errorCode, String[] errorMsg) {

            // The avatar spinner is hidden first so it never stays on after a failed upload.
            findViewById(R.id.avatarProgressBar).setVisibility(View.GONE);
            if (errorMsg != null && errorMsg.length > 0 && errorMsg[0].equalsIgnoreCase("connectionError")) {
                showNoInternetDialog(SettingsActivity.this);
            } else {
                showErrorDialogs(errorMsg);
            }
        }

        @Override
        public void onSuccess(JSONObject object) {
            onAvatarReqSuccess(object);
        }
    };

    private File saveBitmapToCache(Bitmap bitmap) {
        try {


            // One fixed file name in the cache directory is used, so each new avatar overwrites
            // the last one.
            File f = new File(this.getCacheDir(), "image_");
            f.createNewFile();

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // Compressed as JPEG at quality 90 before being written to the file.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bos);
            byte[] bitmapdata = bos.toByteArray();

            //write the bytes in file
            FileOutputStream fos = new FileOutputStream(f);
            fos.write(bitmapdata);
            fos.flush();
            fos.close();
            return f;

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns null on any failure, which makes onActivityResult skip the upload.
        return null;
    }

    private void submitUsername(String username) {

        try {
            hideKeyboard();
            // The keyboard and panel close before validation, so an invalid name still dismisses
            // the input.
            profileInputContainer.setVisibility(View.GONE);

            // Empty names or names with a space are dropped silently, with no request and no
            // message.
            if (!username.isEmpty() && !username.contains(" ")) {

                if (isValidIdentifier(username)) {

                    AppUtils.showProgress(this, getString(R.string.please_wait));
                    ApiClient.registerUser(SettingsActivity.this, username, countryPicker.getSelectedCountryNameCode(), profileUpdateCallback);
                } else {
                    showErrorDialog(getString(R.string.username_error_msg));
                    // Returning here keeps profileChanged unchanged because no request was sent.
                    return;
                }

                // Set once the request is sent, whatever the server later replies.
                profileChanged = true;
            }
        } catch (Exception ignored) {

        }
    }

    private void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = getCurrentFocus();
        // Uses a new View when nothing has focus, so getWindowToken is never called on null.
        if (view == null) {
            view = new View(this);
        }
        inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

}
