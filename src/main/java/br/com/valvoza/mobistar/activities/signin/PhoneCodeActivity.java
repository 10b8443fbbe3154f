/*
 * Runs the SMS-code step of phone sign-in for a phone number handed over by the launching intent.
 * Next sends the typed code either to link a phone channel to an existing account (merge flow,
 * with email) or to log in (with country). On success it stores the returned profile and routes by
 * whether the username is empty. A countdown hides the resend link until it runs out. A receiver
 * for SMS User Consent broadcasts launches the consent prompt under request code 1001, and the
 * result copies a six-character code into the input. The receiver is dropped in onStop and
 * re-registered in onRestart; the timer is stopped in onPause and restarted in onResume.
 */
package br.com.valvoza.mobistar.activities.signin;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import br.com.valvoza.mobistar.R;
import br.com.valvoza.mobistar.activities.base.ErrorDialogActivity;
import br.com.valvoza.mobistar.AppUtils;
import br.com.valvoza.mobistar.model.UserProfile;
import br.com.valvoza.mobistar.helpers.ApiCallback;
import br.com.valvoza.mobistar.helpers.ApiClient;
import br.com.valvoza.mobistar.helpers.MobistarUtils;
import br.com.valvoza.mobistar.helpers.PillBackgroundListener;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import com.google.android.gms.auth.api.phone.SmsRetriever;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class PhoneCodeActivity extends ErrorDialogActivity {

	EditText codeInput;
	TextView resendCountdownView;
	TextView resendLinkView;
	private String country;
	private String phone;
	private String number;
	private String email;
	/**
	 * Countdown length before the resend link shows; 120 becomes 120000 ms for the CountDownTimer.
	 */
	private int resendSeconds = 120;
	boolean fromMergeAccount = false;
	/**
	 * Holds the current timer so stopResendTimer can cancel it.
	 */
	private CountDownTimer resendTimer;

	private String logTag = PhoneCodeActivity.class.getName();

	/**
	 * A successful resend restarts the countdown and re-registers the receiver so the new SMS can
	 * be captured; a first error of "connectionError" picks the no-internet dialog over the
	 * generic error dialogs.
	 */
	private ApiCallback resendCallback = new ApiCallback() {

		@Override
		public void onError(int status, String[] errors) {
			AppUtils.dismissProgress();
			if ((errors != null && errors.length > 0) && errors[0]
					.equalsIgnoreCase("connectionError")) {
				PhoneCodeActivity.this.showNoInternetDialog(PhoneCodeActivity.this);
			} else {
				PhoneCodeActivity.this.showErrorDialogs(errors);
			}
		}

		@Override
		public void onSuccess(JSONObject response) {
			AppUtils.dismissProgress();
			startResendTimer();
			registerSmsReceiver();
		}
	};

	private ApiCallback verifyCallback = new ApiCallback() {

		@Override
		public void onError(int status, String[] errors) {
			AppUtils.dismissProgress();
			// Stopping the timer also clears the typed code and shows the resend link, so after a
			// failed check the user can ask for a new code at once.
			stopResendTimer();
			if ((errors != null && errors.length > 0) && errors[0]
					.equalsIgnoreCase("connectionError")) {
				PhoneCodeActivity.this.showNoInternetDialog(PhoneCodeActivity.this);
			} else {
				PhoneCodeActivity.this.showErrorDialogs(errors);
			}
		}

		@Override
		public void onSuccess(JSONObject response) {
			AppUtils.dismissProgress();
			Log.e(logTag, "PLAYER RESPONSE-" + response.toString());
			UserProfile newUserProfile = new UserProfile(response, phone, "");

			MobistarUtils.setCurrentPlayer(newUserProfile);
			// An empty username sends the user to ProfileActivity, and finishAffinity closes this
			// activity and those below it in the task so Back cannot return to sign-in; otherwise
			// the main screen opens.
			if (TextUtils.isEmpty(newUserProfile.username)) {
				Intent intent = new Intent(PhoneCodeActivity.this, ProfileActivity.class);
				startActivity(intent);
				PhoneCodeActivity.this.finishAffinity();
			} else {
				MobistarUtils.openMainActivity();
			}
		}
	};

	private TextWatcher emptyTextWatcher = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	private void onBackClick(View view) {
		this.finish();
	}

	private void onNextClick(View view) {

		AppUtils.showProgress(this, getString(R.string.please_wait));
		AppUtils.hideKeyboard(this);

		// fromMergeAccount is true only when the intent carried isFromMergeAccount=true, and only
		// then is email set; the login path sends country instead.
		if (fromMergeAccount) {
			ApiClient.linkAccountChannel(this, "phone", phone, codeInput.getText().toString(),
					email, verifyCallback);
		} else {
			ApiClient.login(this, "phone", phone, codeInput.getText().toString(),
					country, verifyCallback);
		}
	}

	private void onResendClick(View view) {
		AppUtils.showProgress(this, getString(R.string.please_wait));
		// Resend uses the country and raw number from the intent, not the phone value the server
		// returned.
		ApiClient.sendVerificationSms(this, country, number, resendCallback);
	}

	private void setupNextButton() {
		this.findViewById(R.id.phone_code_bt_next)
				.setOnClickListener(view -> onNextClick(view));
	}

	private void fillCodeFromSms(String code) {
		if (!TextUtils.isEmpty(code)) {
			try {
				// The prefix alone is eight characters, so the last-six substring never goes out
				// of range; a message ending in "482913" fills "482913".
				if (code.startsWith("mobiStar")) {
					String smsOnlyCode = code.substring(code.length() - 6);
					codeInput.setText(smsOnlyCode);
				}
			} catch (Exception e) {
			}
		}
	}

	private void setupResendLink() {
		resendLinkView.setOnClickListener(view -> onResendClick(view));
	}

	/**
	 * Called from initViews, onRestart, resend success and a cancelled consent; unregistering
	 * first keeps the receiver from being registered twice, and unregistering one that is not
	 * registered throws, which is caught here.
	 */
	private void registerSmsReceiver() {
		try {
			if (smsReceiver != null) {
				unregisterReceiver(smsReceiver);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		IntentFilter intentFilter = new IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION);
		this.registerReceiver(smsReceiver, intentFilter);
		// Start listening for SMS User Consent broadcasts
		SmsRetriever.getClient(this).startSmsUserConsent(null);
	}

	/**
	 * Launches the consent intent only when the status is SUCCESS and the intent resolves to the
	 * Play services consent prompt activity; the 1001 request code is matched in onActivityResult.
	 */
	private final BroadcastReceiver smsReceiver = new BroadcastReceiver() {

		@SuppressWarnings("deprecation")
		@Override
		public void onReceive(Context context, Intent intent) {

			if (SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
				Bundle extras = intent.getExtras();
				Status smsRetrieverStatus = (Status) extras.get(SmsRetriever.EXTRA_STATUS);

				if (Objects.requireNonNull(smsRetrieverStatus).getStatusCode() == CommonStatusCodes.SUCCESS) {
					try {
						// Get consent intent
						Intent consentIntent = extras
								.getParcelable(SmsRetriever.EXTRA_CONSENT_INTENT);
						if (consentIntent != null) {
							ComponentName componentName = consentIntent
									.resolveActivity(getPackageManager());
							if (componentName.getPackageName().equals("com.google.android.gms")
									&& componentName.getClassName().equals(
											"com.google.android.gms.auth.api.phone.ui.UserConsentPromptActivity")) {
								// Show the consent dialog to the user
								startActivityForResult(consentIntent, 1001);
							}
						}
					} catch (Exception e) {

					}
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Intent intent = getIntent();
		this.phone = intent.getStringExtra("phone");
		this.country = intent.getStringExtra("country");
		this.number = intent.getStringExtra("number");
		// The merge flag is read from extras before the layout is set, so initViews and later
		// clicks already see the right mode.
		if (this.getIntent().getExtras() != null && this.getIntent()
				.hasExtra("isFromMergeAccount")) {
			if (getIntent().getBooleanExtra("isFromMergeAccount", false)) {
				this.fromMergeAccount = true;
				this.email = this.getIntent().getStringExtra("email");
			}
		}
		this.setContentView(R.layout.activity_phone_code);
		this.initViews();
	}

	/**
	 * Relies on the font fields inherited from the base activity; it ends by focusing the code
	 * input and registering the SMS receiver, so listening starts as soon as the screen is built.
	 */
	public void initViews() {
		{
			codeInput = findViewById(R.id.codeInputEditText);
			codeInput.addOnLayoutChangeListener(new PillBackgroundListener());
			codeInput.setTypeface(regularFont);
			codeInput.addTextChangedListener(emptyTextWatcher);
		}
		{
			resendCountdownView = findViewById(R.id.resendTextView);
			resendCountdownView.setTypeface(semiboldFont);
			resendLinkView = findViewById(R.id.resendLinkTextView);
			resendLinkView.setTypeface(semiboldFont);
			resendLinkView.setPaintFlags(resendLinkView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		}
		{
			Button nextButton = findViewById(R.id.phone_code_bt_next);
			nextButton.setTypeface(mediumFont);
			TextView header = findViewById(R.id.phone_code_nav_header);
			header.setTypeface(boldFont);
			TextView infoHeader = findViewById(R.id.infoTextView);
			infoHeader.setTypeface(mediumFont);
		}
		{
			View backButton = findViewById(R.id.phone_code_bt_back);
			backButton.setOnClickListener(view -> onBackClick(view));
			setupNextButton();
			setupResendLink();
		}

		codeInput.requestFocus();
		registerSmsReceiver();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
			case 1001:
				// With RESULT_OK the trimmed SMS text goes to fillCodeFromSms; a cancelled prompt
				// re-registers to wait for another consent broadcast.
				if (resultCode == RESULT_OK && data != null) {
					try {
						String message = data.getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE);
						if (!TextUtils.isEmpty(message)) {
							message = message.trim();
							fillCodeFromSms(message);
						}
					} catch (Exception ex) {
					}
				} else if (resultCode == RESULT_CANCELED) {
					registerSmsReceiver();
				}
				break;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		stopResendTimer();
	}

	/**
	 * onResume also runs right after onCreate, so the first countdown starts here; coming back
	 * from the background restarts the full 120 seconds.
	 */
	@Override
	public void onResume() {
		super.onResume();
		startResendTimer();
	}

	private void startResendTimer() {
		resendCountdownView.setVisibility(View.VISIBLE);
		resendLinkView.setVisibility(View.INVISIBLE);
		resendTimer = new CountDownTimer(resendSeconds * 1000, 1000) {

			public void onTick(long millisUntilFinished) {
				// Example: 95000 ms left gives 1 minute minus 0 hours' minutes = 1 and 95 seconds
				// minus 60 = 35, shown as "01:35".
				String hms = String.format("%02d:%02d",
						TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) -
								TimeUnit.HOURS.toMinutes(
										TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
						TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
								TimeUnit.MINUTES.toSeconds(
										TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));
				resendCountdownView.setText(PhoneCodeActivity.this.getString(R.string.tr_resend_code_time, hms));
			}

			public void onFinish() {
				resendCountdownView.setVisibility(View.INVISIBLE);
				resendLinkView.setVisibility(View.VISIBLE);
			}
		};
		resendTimer.start();
	}

	private void stopResendTimer() {
		if (resendTimer != null) {
			resendTimer.cancel();
		}
		// Clearing the input here means pausing the screen discards a partly typed code.
		codeInput.setText("");
		resendCountdownView.setVisibility(View.INVISIBLE);
		resendLinkView.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// onStop unregistered the receiver, so coming back listens for the SMS again.
		registerSmsReceiver();
	}

	@Override
	protected void onStop() {
		super.onStop();
		try {
			// Unregistering a receiver that is not registered throws, so the call is wrapped and
			// the exception only printed.
			if (smsReceiver != null) {
				unregisterReceiver(smsReceiver);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
