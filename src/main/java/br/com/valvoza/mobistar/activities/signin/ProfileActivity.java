/*
 * Lets the player set a username, replace the avatar and redeem a referral code, each through an
 * overlay or dialog on one screen. onCreate inflates the layout, then bindViews looks up views,
 * applies fonts, fills the name from the current player and wires every click handler, and only
 * then does registerLayoutListeners attach keyboard-tracking listeners to the overlays. Avatar
 * changes run from the popup menu through a permission check, a camera or gallery intent and
 * onActivityResult, then save a JPEG to the cache and upload it, with avatarUploadCallback storing
 * the returned token and avatar URL. The Done button sends the name and country code to
 * ApiClient.registerUser, and profileUpdateCallback stores the new username and token before
 * leaving the screen. Referral redemption is gated by referralBusy and by the player's
 * referralApplied flag together with the "isAppliedReferral" preference.
 */
package br.com.valvoza.mobistar.activities.signin;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import br.com.valvoza.mobistar.R;
import br.com.valvoza.mobistar.activities.base.ErrorDialogActivity;
import br.com.valvoza.mobistar.model.UserProfile;
import br.com.valvoza.mobistar.helpers.ApiCallback;
import br.com.valvoza.mobistar.helpers.ApiClient;
import br.com.valvoza.mobistar.helpers.MobistarUtils;
import br.com.valvoza.mobistar.helpers.PillBackgroundListener;

import com.hbb20.CountryCodePicker;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import mehdi.sakout.fancybuttons.FancyButton;

import org.json.JSONObject;

/**
 * showErrorDialogs, showNoInternetDialog and the boldFont, mediumFont and regularFont typefaces
 * are not declared here, so they come from ErrorDialogActivity's hierarchy.
 */
public class ProfileActivity  extends ErrorDialogActivity {
    CircleImageView avatarImage;
    TextView nameLabel;
    EditText alertNameInput;
    ConstraintLayout profileInputContainer;
    CountryCodePicker countryPicker;
    FancyButton referralButton;
    EditText referralInput;
    AppCompatButton referralDoneButton;

    private ConstraintLayout referralAlertLayout;
    private ConstraintLayout keyboardAdjustLayout;
    /**
     * Reused buffers that getWindowVisibleDisplayFrame fills on every layout pass, one per
     * overlay.
     */
    private final Rect alertVisibleFrame = new Rect();
    private final Rect keyboardVisibleFrame = new Rect();
    /**
     * Last visible window height measured while each overlay was active; 0 means not measured yet,
     * so the first layout pass only records a height and never moves a margin.
     */
    private int lastAlertHeight;
    private int lastInputHeight;
    /**
     * Makes registerLayoutListeners run once and tells onDestroy whether there is anything to
     * remove.
     */
    private boolean listenersAdded = false;
    ProgressBar progressBar;

    LinearLayout backButton;
    /**
     * Set when the referral button acts and cleared by onCloseReferralAlert or by OK on the
     * success dialog, so repeated taps cannot stack alerts.
     */
    boolean referralBusy = false;
    /**
     * Receives the result of ApiClient.redeemCode started by onApplyReferralClicked.
     */
    private ApiCallback referralCallback = new ApiCallback() {
        @Override
        public void onSuccess(JSONObject response) {
            // Skips building a dialog for an activity that is already closing.
            if (isFinishing()) {
                return;
            }

            AlertDialog dialog = new AlertDialog.Builder(ProfileActivity.this).create();

            dialog.setTitle(ProfileActivity.this.getString(R.string.tr_referral_code));

            dialog.setMessage(ProfileActivity.this.getString(R.string.tr_referral_code_success));

            dialog.setButton(AlertDialog.BUTTON_NEUTRAL, ProfileActivity.this.getString(R.string.tr_ok),
                    (dialog1, which) -> onReferralSuccessOk(dialog1, which));
            dialog.show();
        }

        @Override
        public void onError(int error, String[] errors) {
            if (isFinishing()) {
                return;
            }

            // A first error of "connectionError" (compared ignoring case) gets the no-internet
            // dialog; null, empty or any other errors go to showErrorDialogs.
            if (errors != null && errors.length > 0 && errors[0].equalsIgnoreCase("connectionError")) {
                showNoInternetDialog(ProfileActivity.this);
            } else {
                showErrorDialogs(errors);
            }
        }
        private void onReferralSuccessOk(DialogInterface dialog, int which) {
            // Records the redeemed referral under "mobiStar", then releases referralBusy and
            // closes the referral alert.
            SharedPreferences preferences = getSharedPreferences("mobiStar", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("isAppliedReferral", true);
            // commit writes synchronously, so the referral button's preference check already sees
            // true on the next tap.
            editor.commit();
            referralBusy = false;
            dialog.dismiss();

            // Hiding the alert switches alertLayoutListener back to tracking the name overlay.
            referralAlertLayout.setVisibility(View.GONE);
        }
    };
    /**
     * Receives the result of ApiClient.registerUser started by onUpdateNameClicked.
     */
    private ApiCallback profileUpdateCallback = new ApiCallback() {
        @Override
        public void onSuccess(JSONObject response) {
            if (isFinishing()) {
                return;
            }
            progressBar.setVisibility(View.INVISIBLE);
            UserProfile player = MobistarUtils.getCurrentPlayer();
            // The response's username and token replace the cached player's values, and the player
            // is stored back before navigating.
            player.username = MobistarUtils.optStringOrNull(response, "username");
            player.token = MobistarUtils.optStringOrNull(response, "token");

            MobistarUtils.setCurrentPlayer(player);

            SharedPreferences preferences = getSharedPreferences("mobiStar", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            // Clears the local redeemed flag, so after registering, the referral button goes by
            // the player's referralApplied alone until a code is redeemed again.
            editor.putBoolean("isAppliedReferral", false);
            editor.commit();

            MobistarUtils.openMainActivity();



        }

        @Override
        public void onError(int error, String[] errors) {
            if (isFinishing()) {
                return;
            }
            progressBar.setVisibility(View.INVISIBLE);
            if (errors != null && errors.length > 0 && errors[0].equalsIgnoreCase("connectionError")) {
                showNoInternetDialog(ProfileActivity.this);
            } else {
                showErrorDialogs(errors);

            }
        }
    };
    /**
     * Receives the result of ApiClient.uploadAvatar started in onActivityResult.
     */
    private ApiCallback avatarUploadCallback = new ApiCallback() {
        @Override
        public void onSuccess(JSONObject response) {
            if ( isFinishing()) {
                return;
            }
            // Hides the avatar spinner that onActivityResult showed before uploading.
            findViewById(R.id.avatarProgressBar).setVisibility(View.GONE);

            UserProfile player = MobistarUtils.getCurrentPlayer();
            player.token = MobistarUtils.optStringOrNull(response, "token");
            player.avatarUrl = MobistarUtils.optStringOrNull(response, "avatar");

            MobistarUtils.setCurrentPlayer(player);

            // Reloads the avatar view from the updated player so the new picture appears without
            // reopening the screen.
            player.loadAvatarWithFlag( avatarImage,true);
        }

        @Override
        public void onError(int error, String[] errors) {
            if (isFinishing()) {
                return;
            }
            findViewById(R.id.avatarProgressBar).setVisibility(View.GONE);
            if (errors != null && errors.length > 0 && errors[0].equalsIgnoreCase("connectionError")) {
                showNoInternetDialog(ProfileActivity.this);
            } else {
                showErrorDialogs(errors);
            }
        }
    };
    /**
     * Moves whichever overlay is active above the soft keyboard by comparing the window's visible
     * height with the height from the previous layout pass. Example: last height 1800, new height
     * 1000; since 1800 > 1000 + 150 the keyboard counts as shown, and with a layout height of 1900
     * and frame bottom of 1000 the bottom margin becomes 900. When the height later returns to
     * 1800, 1000 + 150 < 1800 resets the margin to 0; changes of 150 or less are ignored.
     */
    private ViewTreeObserver.OnGlobalLayoutListener alertLayoutListener =
            new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {

                    // The referral alert takes priority whenever it is visible; otherwise the name
                    // overlay is tracked.
                    if (referralAlertLayout.getVisibility() == View.GONE) {

                        keyboardAdjustLayout.getWindowVisibleDisplayFrame(keyboardVisibleFrame);

                        int newVisibleHeight = keyboardVisibleFrame.height();

                        // Each overlay keeps its own last height, so switching overlays never
                        // compares frames taken for different layouts.
                        if (lastInputHeight != 0) {
                            if (lastInputHeight > (newVisibleHeight + 150)) {
                                // keyboard probably just became visible
                                int heightDifference =
                                        keyboardAdjustLayout.getHeight() - keyboardVisibleFrame.bottom;

                                setBottomMargin(heightDifference, keyboardAdjustLayout);
                            } else if ((lastInputHeight + 150) < newVisibleHeight) {
                                // keyboard probably just became hidden
                                resetBottomMargin(keyboardAdjustLayout);
                            }
                        }

                        // Recorded on every pass, including ignored small changes, so the next
                        // comparison starts from the latest height.
                        lastInputHeight = newVisibleHeight;
                    } else {

                        referralAlertLayout.getWindowVisibleDisplayFrame(alertVisibleFrame);

                        int newVisibleHeight = alertVisibleFrame.height();

                        if (lastAlertHeight != 0) {
                            if (lastAlertHeight > (newVisibleHeight + 150)) {
                                // keyboard probably just became visible
                                int heightDifference =
                                        referralAlertLayout.getHeight() - alertVisibleFrame.bottom;

                                setBottomMargin(heightDifference, referralAlertLayout);
                            } else if ((lastAlertHeight + 150) < newVisibleHeight) {
                                // keyboard probably just became hidden
                                resetBottomMargin(referralAlertLayout);
                            }
                        }

                        // Same bookkeeping as the name overlay branch, kept in lastAlertHeight.
                        lastAlertHeight = newVisibleHeight;
                    }

                }
            };
    private ViewTreeObserver.OnGlobalLayoutListener inputLayoutListener =
            new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {


                }
            };

    /**
     * Item ids 1 and 2 are matched by onPhotoMenuItemClick, and the same numbers serve as the
     * permission and activity request codes further down.
     */
    private void setupPhotoMenu() {
        final PopupMenu pictureMenu = new PopupMenu(this, findViewById(R.id.choosePhoto));

        pictureMenu.getMenu().add(Menu.NONE, 1, 1, R.string.tr_new_photo);
        pictureMenu.getMenu().add(Menu.NONE, 2, 2, R.string.tr_camera_roll);

        pictureMenu.setOnMenuItemClickListener(item -> onPhotoMenuItemClick(item));
        findViewById(R.id.choosePhoto).setOnClickListener(v -> pictureMenu.show());
    }

    /**
     * Dereferences backButton, referralButton and referralDoneButton, so it must run after
     * bindViews has assigned them, which is why bindViews calls it near its end.
     */
    private void setupClickListeners() {
        backButton.setOnClickListener(v -> onBackClicked(v));

        findViewById(R.id.profile_bt_done).setOnClickListener(v -> onUpdateNameClicked(v));
        findViewById(R.id.profile_alert_bt_close).setOnClickListener(v -> onCloseAlertClicked(v));
        findViewById(R.id.profile_alert_bt_done).setOnClickListener(v -> onAlertDoneClicked(v));
        findViewById(R.id.profile_bt_update_name).setOnClickListener(v -> onEditNameClicked(v));
        findViewById(R.id.profile_lb_name).setOnClickListener(v -> onNameLabelClicked(v));
        // Taps on the alert's background only dismiss the keyboard and leave the alert open.
        findViewById(R.id.settings_referral_alert).setOnClickListener(v -> onReferralAlertTapped(v));


        referralButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                    // A name is valid only if non-empty, free of spaces and not equal, ignoring
                    // case, to the R.string.username placeholder; "john doe" fails on the space,
                    // and an unset profile fails because the label shows the placeholder.
                    if (!nameLabel.getText().toString().isEmpty() && !nameLabel.getText().toString().contains(" ") && !nameLabel.getText().toString().equalsIgnoreCase(getString(R.string.username))) {
                        if (!referralBusy) {
                            referralBusy = true;

                            // The entry alert opens only when neither the player's referralApplied
                            // nor the local "isAppliedReferral" preference is set; otherwise an
                            // informational dialog with an OK button is shown instead.
                            if (!MobistarUtils.getCurrentPlayer().referralApplied && !getSharedPreferences("mobiStar", Context.MODE_PRIVATE).getBoolean("isAppliedReferral", false)) {
                                referralAlertLayout.setVisibility(View.VISIBLE);
                            } else {
                                AlertDialog dialog = new AlertDialog.Builder(ProfileActivity.this).create();

                                dialog.setTitle(ProfileActivity.this.getString(R.string.tr_referral_code));

                                dialog.setMessage(ProfileActivity.this.getString(R.string.tr_referral_code_alert));

                                dialog.setButton(AlertDialog.BUTTON_NEUTRAL, ProfileActivity.this.getString(R.string.tr_ok),
                                        (dialog1, which) -> {
                                            dialog1.dismiss();
                                        });
                                dialog.show();
                            }
                        }
                    }
                    else
                    {
                        showErrorDialogs(new String[]{getString(R.string.enter_username_profile)});
                    }

            }
        });

        findViewById(R.id.settings_referral_alert_bt_close).setOnClickListener(v -> onCloseReferralAlert(v));
        referralDoneButton.setOnClickListener(v -> onApplyReferralClicked(v));
    }

    /**
     * setContentView must come before bindViews so findViewById can resolve, and bindViews before
     * registerLayoutListeners, which dereferences the overlay layouts it assigns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_profile);

        bindViews();

        registerLayoutListeners();


    }

    /**
     * Compresses the bitmap to JPEG at quality 90 in memory, then writes it to a fixed file name
     * in the cache directory, so each save overwrites the previous one. Any exception is printed
     * and yields null, which onActivityResult reports as an image save error.
     */
    private File saveBitmapToCache(Bitmap bitmap) {
        try {
            File file = new File(getCacheDir(), "image_");

            file.createNewFile();

            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);

            byte[] bitmapdata = outputStream.toByteArray();

            try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                fileOutputStream.write(bitmapdata);
                fileOutputStream.flush();
            }
            return file;
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * With no focused view a new, unattached View supplies the window token for the hide call.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = getCurrentFocus();
        if (view == null) {
            view = new View(this);
        }

        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Request code 1 comes back through onRequestPermissionsResult, which calls this method again
     * so a grant falls through to openCamera.
     */
    private void checkCameraPermission() {
        // Permission is not granted
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);

        } else {
            openCamera();
        }
    }

    /**
     * From Android 10 (Q) the gallery opens without a storage permission check; earlier versions
     * request READ_EXTERNAL_STORAGE under code 2.
     */
    private void checkStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            openGallery();
        } else {
            // Request permission
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 2);

        }
    }

    /**
     * Returns true for the two known items so the menu treats the click as consumed, false for
     * anything else.
     */
    private boolean onPhotoMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case 1:

                checkCameraPermission();
                return true;

            case 2:
                checkStoragePermission();

                return true;
        }

        return false;
    }

    /**
     * Clearing the task makes LoginActivity the new root, so Back cannot return to this screen.
     */
    private void onBackClicked(View v) {
        Intent intent = new Intent(ProfileActivity.this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Uses the same name rule as the referral button, but an invalid name is ignored here without
     * an error dialog; the spinner is hidden again by profileUpdateCallback.
     */
    private void onUpdateNameClicked(View v) {

        if (!nameLabel.getText().toString().isEmpty() && !nameLabel.getText().toString().contains(" ") && !nameLabel.getText().toString().equalsIgnoreCase(getString(R.string.username))) {
            progressBar.setVisibility(View.VISIBLE);
            String countryCode = countryPicker.getSelectedCountryNameCode();
            ApiClient.registerUser(this, nameLabel.getText().toString(), countryCode, profileUpdateCallback);
        }

    }

    private void onCloseAlertClicked(View v) {
        hideKeyboard();
        profileInputContainer.setVisibility(View.GONE);
    }

    /**
     * An empty input leaves the current label untouched; the label only changes locally and is
     * sent later by onUpdateNameClicked.
     */
    private void onAlertDoneClicked(View v) {

        if (!((EditText) findViewById(R.id.profile_alert_input1)).getText().toString().isEmpty()) {
            nameLabel.setText(((EditText) findViewById(R.id.profile_alert_input1)).getText().toString());
        }
        profileInputContainer.setVisibility(View.GONE);
        hideKeyboard();
    }

    private void onEditNameClicked(View v) {
        profileInputContainer.setVisibility(View.VISIBLE);
    }

    private void onNameLabelClicked(View v) {
        profileInputContainer.setVisibility(View.VISIBLE);
    }

    private void onReferralAlertTapped(View v) {
        hideKeyboard();
    }

    /**
     * Releasing referralBusy lets the referral button open the alert again.
     */
    private void onCloseReferralAlert(View v) {
        hideKeyboard();
        referralAlertLayout.setVisibility(View.GONE);
        referralBusy = false;
    }

    /**
     * Sends the code exactly as typed; referralBusy stays set until the success dialog's OK or the
     * close button.
     */
    private void onApplyReferralClicked(View v) {
        hideKeyboard();
        ApiClient.redeemCode(this, referralInput.getText().toString(), referralCallback);
    }

    /**
     * If no app resolves the capture intent nothing happens; request code 1 is matched in
     * onActivityResult.
     */
    private void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(intent, 1);
        }
    }

    /**
     * Request code 2 marks the gallery result in onActivityResult; nothing happens if no app
     * handles ACTION_GET_CONTENT.
     */
    private void openGallery() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(intent, 2);
        }
    }

    protected void registerLayoutListeners() {
        if (listenersAdded) {
            return;
        }
        referralAlertLayout.getViewTreeObserver().addOnGlobalLayoutListener(alertLayoutListener);

        keyboardAdjustLayout.getViewTreeObserver().addOnGlobalLayoutListener(inputLayoutListener);
        listenersAdded = true;
    }

    /**
     * keyboardAdjustLayout and profileInputContainer are both bound to profile_input_container, so
     * the keyboard margin and the overlay's visibility act on the same view, which starts hidden.
     */
    public void bindViews() {
        referralAlertLayout = findViewById(R.id.settings_referral_alert);
        keyboardAdjustLayout = findViewById(R.id.profile_input_container);
        avatarImage = findViewById(R.id.profile_img_avatar);
        nameLabel = findViewById(R.id.profile_lb_name);
        progressBar = findViewById(R.id.progressBar);
        backButton = findViewById(R.id.profile_bt_back);

        profileInputContainer = findViewById(R.id.profile_input_container);
        profileInputContainer.setVisibility(View.GONE);

        findViewById(R.id.profile_alert_input_container)
                .addOnLayoutChangeListener(new PillBackgroundListener());

        findViewById(R.id.settings_referral_alert_input_container)
                .addOnLayoutChangeListener(new PillBackgroundListener());

        ((TextView) findViewById(R.id.profile_nav_header)).setTypeface(boldFont);
        ((TextView) findViewById(R.id.profile_bt_done)).setTypeface(boldFont);
        ((AppCompatButton) findViewById(R.id.profile_alert_bt_done)).setTypeface(boldFont);

        ((TextView) findViewById(R.id.settings_referral_alert_title)).setTypeface(boldFont);
        ((TextView) findViewById(R.id.settings_referral_alert_description)).setTypeface(mediumFont);
        ((EditText) findViewById(R.id.settings_referral_alert_input)).setTypeface(regularFont);
        ((AppCompatButton) findViewById(R.id.settings_referral_alert_bt_done)).setTypeface(boldFont);

        countryPicker = findViewById(R.id.countryPicker);
        // The country is set by phone code and the picker is made non-clickable, so this value is
        // the country code registerUser receives.
        countryPicker.setCountryForPhoneCode(55);
        countryPicker.setCcpClickable(false);


        ((TextView) findViewById(R.id.tvTitle)).setTypeface(boldFont);
        ((TextView) findViewById(R.id.desc)).setTypeface(mediumFont);
        nameLabel.setTypeface(boldFont);
        ((TextView) findViewById(R.id.profile_lb_info)).setTypeface(mediumFont);
        alertNameInput = findViewById(R.id.profile_alert_input1);

        alertNameInput.setTypeface(regularFont);

        // Shows the soft keyboard when the name input gains focus and hides it when focus leaves.
        alertNameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(alertNameInput, InputMethodManager.SHOW_IMPLICIT);
                } else {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(alertNameInput.getWindowToken(), 0);
                }
            }
        });

        ((TextView) findViewById(R.id.tvInsta)).setTypeface(boldFont);

        // This row only shows the coming_soone string through the error dialog.
        findViewById(R.id.llInsta).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showErrorDialogs(new String[]{getString(R.string.coming_soone)});

            }
        });

        referralButton = findViewById(R.id.settings_bt_referral);
        referralButton.setCustomTextFont(R.font.sf_pro_text_bold);
        referralInput = findViewById(R.id.settings_referral_alert_input);

        referralDoneButton = findViewById(R.id.settings_referral_alert_bt_done);
        referralDoneButton.setTypeface(boldFont);

        // The avatar is loaded before the name, and a missing or empty username puts the
        // placeholder in the label, which the name rule then rejects until the user types a name.
        MobistarUtils.getCurrentPlayer().loadAvatar(avatarImage);
        setupClickListeners();
        setupPhotoMenu();
        if (MobistarUtils.getCurrentPlayer().username != null && !MobistarUtils.getCurrentPlayer().username.isEmpty())
            nameLabel.setText(MobistarUtils.getCurrentPlayer().username);
        else
            nameLabel.setText(getString(R.string.username));
    }

    /**
     * The cast requires the overlay to sit in a RelativeLayout parent; setLayoutParams triggers a
     * new layout with the margin removed.
     */
    protected void resetBottomMargin(ConstraintLayout layout) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layout.getLayoutParams();
        params.bottomMargin = 0;
        layout.setLayoutParams(params);
    }

    /**
     * Applies the keyboard height computed in alertLayoutListener as a bottom margin, lifting the
     * overlay above the keyboard.
     */
    protected void setBottomMargin(int height, ConstraintLayout layout) {
        Log.d("keyboard height", "" + height);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layout.getLayoutParams();
        params.bottomMargin = height;
        layout.setLayoutParams(params);
    }

    /**
     * Code 1 takes the camera's bitmap from the "data" extra; code 2 decodes the chosen Uri
     * through the content resolver, where a failure is printed and leaves bitmap null. With no
     * bitmap nothing is shown or uploaded.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Bitmap bitmap = null;

        if (requestCode == 1 && resultCode == RESULT_OK) {
            bitmap = (Bitmap) data.getExtras().get("data");
        }

        if (requestCode == 2 && resultCode == RESULT_OK) {
            if (data != null && data.getData() != null) {
                Uri selectedImage = data.getData();

                try {
                    bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), selectedImage);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }

        // The spinner stays visible during the upload and is hidden by avatarUploadCallback, or
        // right away if the cache save fails.
        if (bitmap != null) {
            findViewById(R.id.avatarProgressBar).setVisibility(View.VISIBLE);

            File bitmapFile = saveBitmapToCache(bitmap);

            if (bitmapFile != null) {
                ApiClient.uploadAvatar(this, bitmapFile, avatarUploadCallback);
            } else {
                findViewById(R.id.avatarProgressBar).setVisibility(View.GONE);
                showErrorDialogs(new String[]{getString(R.string.tr_image_save_error)});
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Removal is skipped when registration never happened, matching registerLayoutListeners.
        if (listenersAdded) {
            referralAlertLayout.getViewTreeObserver().removeOnGlobalLayoutListener(alertLayoutListener);
            keyboardAdjustLayout.getViewTreeObserver().removeOnGlobalLayoutListener(inputLayoutListener);
        }
    }
    @Override
    public void onResume() {
        super.onResume();

    }
    /**
     * A grant re-enters the same check method, which now takes its granted path; a denial or an
     * empty result array, as on cancellation, does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    checkCameraPermission();
                }
                break;
            }

            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    checkStoragePermission();
                }
                break;
            }
        }
    }

}
