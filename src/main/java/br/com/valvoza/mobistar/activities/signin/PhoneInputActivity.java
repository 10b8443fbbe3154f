/*
 * Collects a phone number for SMS sign-in, with the country picker fixed to calling code 55 and
 * not clickable. Next requests a verification SMS when both the country code and number are
 * non-empty. On success it opens PhoneCodeActivity with the server's phone value, the country name
 * code and the number as typed.
 */
package br.com.valvoza.mobistar.activities.signin;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.valvoza.mobistar.R;
import br.com.valvoza.mobistar.activities.base.ErrorDialogActivity;
import br.com.valvoza.mobistar.AppUtils;
import br.com.valvoza.mobistar.helpers.ApiCallback;
import br.com.valvoza.mobistar.helpers.ApiClient;
import br.com.valvoza.mobistar.helpers.PhoneMaskWatcher;
import br.com.valvoza.mobistar.helpers.PillBackgroundListener;

import com.hbb20.CountryCodePicker;

import org.json.JSONObject;

public class PhoneInputActivity extends ErrorDialogActivity {

	CountryCodePicker countryPicker;
	Button nextButton;
	EditText numberInput;
	LinearLayout numberContainer;

	private ApiCallback sendCodeCallback = new ApiCallback() {

		@Override
		public void onError(int status, String[] errors) {
			AppUtils.dismissProgress();
			if ((errors != null && errors.length > 0) && errors[0]
					.equalsIgnoreCase("connectionError")) {
				PhoneInputActivity.this.showNoInternetDialog(PhoneInputActivity.this);
			} else {
				PhoneInputActivity.this.showErrorDialogs(errors);
			}
		}

		@Override
		public void onSuccess(JSONObject response) {
			AppUtils.dismissProgress();
			// optString yields an empty string when the response has no phone key.
			String phone = response.optString("phone");
			Intent intent = new Intent(PhoneInputActivity.this, PhoneCodeActivity.class);
			intent.putExtra("phone", phone);
			intent.putExtra("country", countryPicker.getSelectedCountryNameCode());
			// The number is the masked text, shaped by the "(##) #####-####" watcher, and
			// PhoneCodeActivity reuses it for resends.
			intent.putExtra("number", numberInput.getText().toString());
			PhoneInputActivity.this.startActivity(intent);
		}
	};

	private void onBackClick(View view){
		this.finish();
	}

	private void onNextClick(View view) {

		String country = countryPicker.getSelectedCountryNameCode();
		String number = numberInput.getText()
				.toString();

		// Empty input does nothing: no progress dialog, no request and no message.
		if (!TextUtils.isEmpty(country) && !TextUtils.isEmpty(number)) {
			AppUtils.showProgress(this, getString(R.string.please_wait));
			ApiClient.sendVerificationSms(this, country, number, sendCodeCallback);
		}
	}

	private void setupNextButton() {
		this.nextButton.setOnClickListener(view -> onNextClick(view));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_phone_input);
		this.initViews();
	}

	public void initViews() {
		countryPicker = findViewById(R.id.countryPicker);
		nextButton = findViewById(R.id.phone_number_bt_next);
		numberInput = findViewById(R.id.phone_number_edt);
		numberContainer = findViewById(R.id.phone_number_input_container);
		numberContainer.addOnLayoutChangeListener(new PillBackgroundListener());
		numberInput.addTextChangedListener(new PhoneMaskWatcher("(##) #####-####"));

		// The picker is fixed to one country and locked, so getSelectedCountryNameCode always
		// returns that country's code.
		countryPicker.setCountryForPhoneCode(55);
		countryPicker.setCcpClickable(false);
		countryPicker.setTextSize((int) getResources().getDimension(R.dimen.sp16));
		numberInput.setTypeface(regularFont);
		TextView hint = findViewById(R.id.phone_number_header);
		hint.setTypeface(mediumFont);
		TextView header = findViewById(R.id.phone_number_nav_header);
		header.setTypeface(boldFont);
		nextButton.setTypeface(mediumFont);
		LinearLayout backButton = findViewById(R.id.phone_number_bt_back);
		backButton.setOnClickListener(view -> onBackClick(view));

		setupNextButton();
	}

}
