package br.com.valvoza.mobistar.activities.home;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;

import br.com.valvoza.mobistar.R;
import br.com.valvoza.mobistar.activities.base.ErrorDialogActivity;
import br.com.valvoza.mobistar.helpers.ApiCallback;
import br.com.valvoza.mobistar.helpers.ApiClient;
import br.com.valvoza.mobistar.helpers.PillBackgroundListener;

import mehdi.sakout.fancybuttons.FancyButton;

import org.json.JSONObject;

/**
 * Screen where the user types a code to join game gameId. A successful join returns RESULT_OK and
 * closes the screen.
 */
public class SpecialGameVerificationActivity extends ErrorDialogActivity {
    private final Rect visibleFrame = new Rect();

    private final Rect visibleFrameAlt = new Rect();
    private ConstraintLayout inputContainer;
    EditText codeInput;
    LinearLayout backButton, callLayout;
    AppCompatButton  referralButton, submitButton;
    private int previousHeight;
    private int previousHeightAlt;
    /**
     * Keeps the layout listeners from being attached twice. onDestroy removes them only when this
     * is set.
     */
    private boolean listenersAttached = false;
    int gameId = 0;

    private void setupClickListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        callLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    // The dialed number is "+55" followed by a string resource. ACTION_DIAL only
                    // opens the dialer with the number filled in and places no call. Any
                    // exception, such as having no app to handle the intent, is only logged.
                    intent.setData(Uri.parse("tel:" + "+55" + getString(R.string._11_2391_3435)));
                    startActivity(intent);


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        findViewById(R.id.profile_alert_bt_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                inputContainer.setVisibility(View.GONE);
            }
        });
        referralButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputContainer.setVisibility(View.VISIBLE);
                codeInput.requestFocus();
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                String answer = codeInput.getText().toString();
                // The game id is sent as a decimal string. The typed text is sent as it is, even
                // when empty.
                ApiClient.joinGame(SpecialGameVerificationActivity.this, String.valueOf(gameId), answer, gameListener);
            }
        });
    }

    private void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager)
                getSystemService(INPUT_METHOD_SERVICE);

        // With nothing focused a new View is used instead. It is never attached, so it has no
        // window token.
        View view = this.getCurrentFocus();

        if (view == null) {
            view = new View(this);
        }
        inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    protected void registerLayoutListeners() {
        // Repeat calls do nothing once the listeners are attached.
        if (listenersAttached) {
            return;
        }
        inputContainer.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);
        inputContainer.getViewTreeObserver().addOnGlobalLayoutListener(emptyLayoutListener);
        listenersAttached = true;
    }

    public void initViews() {
        backButton = findViewById(R.id.profile_bt_back);
        callLayout = findViewById(R.id.llCall);
        inputContainer = findViewById(R.id.profile_input_container);
        // The code panel starts hidden. The referral button shows it and focuses the input.
        inputContainer.setVisibility(View.GONE);
        findViewById(R.id.profile_alert_input_container).addOnLayoutChangeListener(new PillBackgroundListener());
        ((TextView) findViewById(R.id.profile_nav_header)).setTypeface(boldFont);
        ((FancyButton) findViewById(R.id.profile_bt_done)).setCustomTextFont(R.font.sf_pro_text_medium);
        submitButton = findViewById(R.id.profile_alert_bt_done);
        submitButton.setTypeface(boldFont);
        ((TextView) findViewById(R.id.tvTitle)).setTypeface(boldFont);
        ((TextView) findViewById(R.id.desc)).setTypeface(mediumFont);
        ((TextView) findViewById(R.id.profile_lb_info)).setTypeface(mediumFont);
        ((TextView) findViewById(R.id.profile_lb_info_2)).setTypeface(mediumFont);
        ((TextView) findViewById(R.id.tvCall)).setTypeface(boldFont);
        ((TextView) findViewById(R.id.tvTapToCall)).setTypeface(mediumFont);
        codeInput = findViewById(R.id.profile_alert_input1);
        codeInput.setTypeface(regularFont);
        // The soft keyboard follows the input's focus: shown on gaining it, hidden on losing it.
        codeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {

                if (hasFocus) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.showSoftInput(codeInput, InputMethodManager.SHOW_IMPLICIT);
                } else {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(codeInput.getWindowToken(), 0);

                }
            }
        });
        referralButton = findViewById(R.id.settings_bt_referral);
        referralButton.setTypeface(boldFont);
        setupClickListeners();
    }

    private ViewTreeObserver.OnGlobalLayoutListener emptyLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
        }
    };

    // Shifts the input container above the soft keyboard when the visible window height changes noticeably.
    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            int diff = 0;

            // The hidden and visible states each keep their own previous height. A change of panel
            // visibility therefore never compares heights taken in different states.
            if (inputContainer.getVisibility() == View.GONE) {
                inputContainer.getWindowVisibleDisplayFrame(visibleFrameAlt);
                int visibleHeight = visibleFrameAlt.height();

                // A stored height of 0 means no baseline yet, so the first pass only records the
                // height.
                if (previousHeightAlt != 0) {
                    // A drop of more than 150 px is taken as the keyboard opening. The bottom
                    // margin becomes the container height minus the visible bottom, e.g. 1900 -
                    // 1100 = 800.
                    if (previousHeightAlt > (visibleHeight + 150)) {
                        diff = inputContainer.getHeight() - visibleFrameAlt.bottom;
                        applyKeyboardMargin(diff, inputContainer);
                    } else {
                        // A rise of more than 150 px is taken as the keyboard closing. Changes of
                        // 150 px or less leave the margin as it is.
                        if (previousHeightAlt + 150 < visibleHeight) {
                            resetLayoutMargin(inputContainer);
                        }
                    }
                }

                previousHeightAlt = visibleHeight;
            } else {
                inputContainer.getWindowVisibleDisplayFrame(visibleFrame);
                int visibleHeight = visibleFrame.height();

                if (previousHeight != 0) {
                    if (previousHeight > (visibleHeight + 150)) {
                        diff = inputContainer.getHeight() - visibleFrame.bottom;
                        applyKeyboardMargin(diff, inputContainer);
                    } else {
                        if (previousHeight + 150 < visibleHeight) {
                            resetLayoutMargin(inputContainer);
                        }
                    }
                }

                previousHeight = visibleHeight;
            }
        }
    };
    private ApiCallback gameListener = new ApiCallback() {
        @Override
        public void onError(int status, String[] errors) {
            if (errors != null && errors.length > 0 && errors[0].equalsIgnoreCase("connectionError")) {
                showNoInternetDialog(SpecialGameVerificationActivity.this);
            } else {
                showErrorDialogs(new String[]{SpecialGameVerificationActivity.this.getString(R.string.wrong_password_private_game)});
            }
            inputContainer.setVisibility(View.GONE);
        }

        @Override
        public void onSuccess(JSONObject response) {
            inputContainer.setVisibility(View.GONE);
            setResult(RESULT_OK);
            finish();
        }
    };

    protected void resetLayoutMargin(ConstraintLayout target) {
        // The cast requires the container's layout params to be RelativeLayout.LayoutParams; other
        // params throw ClassCastException.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) target.getLayoutParams();
        params.bottomMargin = 0;
        target.setLayoutParams(params);
    }

    protected void applyKeyboardMargin(int height, ConstraintLayout target) {
        Log.d("keyboard height", "" + height);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) target.getLayoutParams();
        params.bottomMargin = height;
        target.setLayoutParams(params);
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        int hardKeyboardHidden = config.hardKeyboardHidden;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_special_game_verification);
        // A missing "game_id" extra gives 0.
        gameId = getIntent().getIntExtra("game_id", 0);
        initViews();
        registerLayoutListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (listenersAttached) {
            inputContainer.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardLayoutListener);
            inputContainer.getViewTreeObserver().removeOnGlobalLayoutListener(emptyLayoutListener);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
