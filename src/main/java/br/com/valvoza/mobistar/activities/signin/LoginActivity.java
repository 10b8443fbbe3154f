/*
 * Login screen that offers Google sign-in, phone sign-in, a guest mode and links to the legal
 * documents. onCreate sets up the legal text and buttons and builds a Google sign-in client that
 * also requests the email. The Google button hides the login form and launches the sign-in intent
 * with request code 7. onActivityResult passes the returned task to handleSignInResult, which
 * sends the account to ApiClient.socialLogin and, on success, stores the player profile and opens
 * the main activity. The guest button loads questions and starts the tutorial game with them. Both
 * server paths show the no-internet dialog for a connectionError and error dialogs otherwise.
 */
package br.com.valvoza.mobistar.activities.signin;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.valvoza.mobistar.AppUtils;
import br.com.valvoza.mobistar.R;
import br.com.valvoza.mobistar.activities.WebViewActivity;
import br.com.valvoza.mobistar.activities.base.ErrorDialogActivity;
import br.com.valvoza.mobistar.activities.home.GuestModeTutorialGameActivity;
import br.com.valvoza.mobistar.helpers.ApiCallback;
import br.com.valvoza.mobistar.helpers.ApiClient;
import br.com.valvoza.mobistar.helpers.MobistarUtils;
import br.com.valvoza.mobistar.helpers.TransitionUtils;
import br.com.valvoza.mobistar.model.UserProfile;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;

import com.google.android.gms.tasks.Task;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginActivity extends ErrorDialogActivity implements GoogleApiClient.OnConnectionFailedListener {
    LinearLayout instaLayout;
    LinearLayout googleSignInButton;
    LinearLayout phoneSignInButton;
    GoogleSignInClient googleSignInClient;
    GoogleSignInOptions signInOptions;
    /**
     * Handles the guest question request started in onGuestClick. On success it opens
     * GuestModeTutorialGameActivity with the questions JSON and a question limit equal to their
     * count.
     */
    private ApiCallback guestQuestionsCallback = new ApiCallback() {
        @Override
        public void onSuccess(JSONObject result) {
            // Dismissing first closes the dialog from onGuestClick even when the activity is
            // finishing and the result is dropped.
            AppUtils.dismissProgress();
            if (isFinishing()) return;
            try {
                // A missing questions key makes getJSONArray throw, which the catch only prints;
                // an empty array returns without opening anything.
                JSONArray questionArray = result.getJSONArray("questions");
                if(questionArray==null||questionArray.length()<=0) return;
                Intent intent=new Intent(LoginActivity.this, GuestModeTutorialGameActivity.class);
                intent.putExtra("questions", questionArray.toString());
                intent.putExtra("question_limit", questionArray.length());
                // All four tutorial timing extras are fixed at 5.
                intent.putExtra("tutorialAnswerTime", 5);
                intent.putExtra("tutorialCorrectAnswerTime", 5);
                intent.putExtra("tutorialQuestionsBetweenTime", 5);
                intent.putExtra("tutorialAnswerCollectTime", 5);
                LoginActivity.this.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        @Override
        public void onError(int errorCode, String[] errors) {
            // Progress is dismissed before the finishing check, as in onSuccess.
            AppUtils.dismissProgress();
            if (isFinishing()) return;
            // A first error of "connectionError" gets the no-internet dialog, any other the error dialogs.
            if (errors!=null && errors.length>0 && errors[0].equalsIgnoreCase("connectionError"))
                showNoInternetDialog(LoginActivity.this);
            else
                showErrorDialogs(errors);
        }
    };
    /**
     * Builds the legal sentence from a format string holding the three document names and makes
     * each name a link that calls openDocument with its type. It also sets the fonts on the
     * slogan, phone, Instagram and guest texts, and hooks up the Instagram and guest buttons.
     */
    private void setupLegalText() {
        TextView tv = findViewById(R.id.legalInfoTextView);
        tv.setTypeface(mediumFont);
        final String termsString = getString(R.string.tr_terms_of_use);
        final String privacyString = getString(R.string.tr_privacy_policy);
        final String rulesString = getString(R.string.tr_rules);
        final String legalText = getString(R.string.tr_accept_terms, termsString, privacyString, rulesString);
        // Each span runs from the first occurrence of its name, so the formatted sentence must
        // contain every name; otherwise indexOf gives -1 and the span range is invalid.
        int idx1 = legalText.indexOf(termsString);
        int idx2 = legalText.indexOf(privacyString);
        int idx3 = legalText.indexOf(rulesString);
        final SpannableString ss = new SpannableString(legalText);
        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openDocument("terms");
            }
        }, idx1, idx1 + termsString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openDocument("privacy");
            }
        }, idx2, idx2 + privacyString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openDocument("rules");
            }
        }, idx3, idx3 + rulesString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setLinkTextColor(MobistarUtils.colorWithAlpha(1.0, Color.WHITE));
        // A transparent highlight keeps a tapped link from being shaded.
        tv.setHighlightColor(Color.TRANSPARENT);
        tv.setText(ss);
        // LinkMovementMethod is what lets the text view pass taps on to the ClickableSpans.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        TextView sloganText = findViewById(R.id.sloganTextView);
        sloganText.setTypeface(boldFont);
        TextView loginPhoneButton = findViewById(R.id.loginPhoneButton);
        TextView instaText = findViewById(R.id.tvInsta);
        instaText.setTypeface(boldFont);
        loginPhoneButton.setTypeface(boldFont);
        instaLayout = findViewById(R.id.llInsta);
        // The Instagram option only shows the coming_soone string in an error dialog.
        instaLayout.setOnClickListener(v -> showErrorDialogs(new String[]{getString(R.string.coming_soone)}));
        TextView guestModeButton = findViewById(R.id.guestModeButton);
        guestModeButton.setTypeface(boldFont);
        guestModeButton.setOnClickListener(this::onGuestClick);

    }
    /**
     * Reads the account from the finished sign-in task and sends its ID token, photo URL, name and
     * email to ApiClient.socialLogin with "google" and "BR", showing progress in the meantime. On
     * success, the response and the email become the current player's UserProfile before the main
     * activity opens.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            // If getResult() throws, the catch below only logs. No progress or dialog has been shown at
            // that point.
            final String token = account.getIdToken();
            // With no photo URL, an empty picture is sent.
            final String picture = account.getPhotoUrl() != null ? account.getPhotoUrl().toString() : "";
            final String name = account.getDisplayName();
            final String email = account.getEmail();
            AppUtils.showProgress(LoginActivity.this, getString(R.string.please_wait));
            ApiClient.socialLogin(LoginActivity.this, picture, "google", token, "BR", name, email, new ApiCallback() {
                @Override
                public void onSuccess(JSONObject result) {
                    MobistarUtils.setCurrentPlayer(new UserProfile(result, "", email));
                    AppUtils.dismissProgress();
                    MobistarUtils.openMainActivity();
                }
                @Override
                public void onError(int errorCode, String[] errors) {
                    AppUtils.dismissProgress();
                    if (errors!=null && errors.length>0 && errors[0].equalsIgnoreCase("connectionError"))
                        showNoInternetDialog(LoginActivity.this);
                    else
                        showErrorDialogs(errors);
                }
            });
        } catch (ApiException e) {
            Log.e("ApiException", "signInResult:failed code=" + e.getStatusCode());
        }
    }
    private void onGuestClick(View view) {
        // The progress shown here is dismissed by guestQuestionsCallback on either outcome.
        AppUtils.showProgress(this, getString(R.string.please_wait));
        ApiClient.loadGuestQuestions(this, guestQuestionsCallback);
    }
    /**
     * showLoginForm and hideLoginForm toggle the same linearLayout that onGoogleClick hides before
     * sign-in starts.
     */
    private void showLoginForm(View btn) {
          findViewById(R.id.linearLayout).setVisibility(View.VISIBLE);
    }
    private void onGoogleClick(View btn) {
        findViewById(R.id.linearLayout).setVisibility(View.GONE);
        startGoogleSignIn();
    }
    private void onPhoneClick(View btn) {
        Intent intent = new Intent(getApplicationContext(), PhoneInputActivity.class);
        startActivity(intent);
    }
    private void hideLoginForm(View btn) {
        findViewById(R.id.linearLayout).setVisibility(View.GONE);
    }
    private void openDocument(String type) {
        // An unknown type leaves the title empty but still opens the page built from that type.
        String title = "";
        switch (type) {
            case "terms": title = getString(R.string.tr_terms_of_use); break;
            case "privacy": title = getString(R.string.tr_privacy_policy); break;
            case "rules": title = getString(R.string.tr_rules); break;
        }
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("docTitle",title);
        intent.putExtra("docUrl", MobistarUtils.buildPageUrl(type));
        startActivity(intent);
    }
    private void startGoogleSignIn() {
        Intent signInIntent = googleSignInClient.getSignInIntent();
        // Request code 7 must match the check in onActivityResult.
        startActivityForResult(signInIntent, 7);
    }
    /**
     * Left empty; connection failures are not acted on.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 7 is handled and the result code is not checked; a failed or cancelled
        // sign-in shows up as an ApiException from the task in handleSignInResult.
        if (requestCode == 7) {
            Log.d(TransitionUtils.TAG, "TASK started");
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
            Log.d(TransitionUtils.TAG,"OnActivityResult returned");
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setupLegalText();
        // DEFAULT_SIGN_IN with requestEmail gives accounts whose getEmail is filled for
        // socialLogin.
        GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
        builder.requestEmail();
        signInOptions=builder.build();
        googleSignInClient = GoogleSignIn.getClient(this,signInOptions);
        TextView loginPhoneButton=findViewById(R.id.loginPhoneButton);
        googleSignInButton=findViewById(R.id.btnSignInWithGoogle);
        phoneSignInButton=findViewById(R.id.btnSignInWithPhoneNo);
        // The phone text only reveals the login form; the separate phone and Google buttons start
        // each flow, and menu_bt_cancel hides the form.
        loginPhoneButton.setOnClickListener(this::showLoginForm);
        googleSignInButton.setOnClickListener(this::onGoogleClick);
        phoneSignInButton.setOnClickListener(this::onPhoneClick);
        findViewById(R.id.menu_bt_cancel).setOnClickListener(this::hideLoginForm);
    }
}
