/*
 * Runs the cashout screen. onCreate reads the balance and country from the launching intent,
 * builds the views, and attaches a layout listener that lifts the two bottom panels above the soft
 * keyboard. The user opens the method panel, picks an entry from the list that
 * ApiClient.loadCashoutOptions fills, and types an email, CPF or phone. onContinueClicked then
 * validates that value and shows a confirmation dialog, whose callback sends it through
 * submitCashoutRequest. A separate merge panel, revealed by repeated taps, checks a phone number
 * through startPhoneVerification and hands off to PhoneCodeActivity.
 */
package br.com.valvoza.mobistar.activities.home;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.valvoza.mobistar.R;
import br.com.valvoza.mobistar.AppUtils;
import br.com.valvoza.mobistar.activities.CashOutBalanceExtractActivity;
import br.com.valvoza.mobistar.activities.base.ErrorDialogActivity;
import br.com.valvoza.mobistar.activities.signin.PhoneCodeActivity;
import br.com.valvoza.mobistar.model.KeyValue;
import br.com.valvoza.mobistar.helpers.ApiCallback;
import br.com.valvoza.mobistar.helpers.ApiClient;
import br.com.valvoza.mobistar.helpers.PhoneMaskWatcher;
import br.com.valvoza.mobistar.helpers.MobistarUtils;
import br.com.valvoza.mobistar.helpers.PillBackgroundListener;
import br.com.valvoza.mobistar.utils.CashoutConfirmDialog;
import br.com.valvoza.mobistar.utils.CpfValidator;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import mehdi.sakout.fancybuttons.FancyButton;

public class CashoutActivity extends ErrorDialogActivity {

    TextView balanceLabel;
    FancyButton extractButton;
    LinearLayout accountMergeButton;
    EditText mergePhoneInput;
    AppCompatButton cashoutButton;
    LinearLayout cancelLayout;
    RecyclerView methodListView;
    CashoutMethodAdapter methodAdapter;
    ConstraintLayout methodSelectionPanel;
    ConstraintLayout methodListContainer;
    EditText emailInput;
    EditText cpfInput;

    EditText phoneInput;
    TextView selectedMethodText;
    CardView selectedMethodCard;
    private ConstraintLayout methodSelectionContainer;
    private ConstraintLayout accountMergeContainer;

    /**
     * Balance from the "balance" intent extra, defaulting to 0. It decides the cashout button's
     * colour, whether the method panel may open, and the amount shown in the confirmation dialog.
     */
    int balance;

    /**
     * Formatted form of the "payout_balance" extra, inserted into the info text in initViews.
     */
    String payoutBalance;


    /**
     * Reused buffer that getWindowVisibleDisplayFrame fills on every layout pass, so no new Rect
     * is allocated each time.
     */
    private final Rect visibleFrame = new Rect();
    /**
     * Guards attachLayoutListeners against registering the listener twice, and tells onDestroy
     * whether there is anything to remove.
     */
    private boolean listenersAttached = false;
    /**
     * Visible frame height from the previous layout pass. It is 0 until the first pass, which only
     * records a baseline.
     */
    private int lastWindowHeight;

    // Detects the soft keyboard opening or closing by comparing visible frame heights
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // The same listener is registered on both containers, but it always measures through
            // methodSelectionContainer, which must already be assigned before registration.
            methodSelectionContainer.getWindowVisibleDisplayFrame(visibleFrame);
            int currentHeight = visibleFrame.height();

            // The first pass has nothing to compare against, so it only stores the height at the
            // end.
            if (lastWindowHeight != 0) {
                // The 150-pixel margin filters out small layout changes. Example: the height drops
                // from 1800 to 1100, and 1800 > 1250, so the keyboard counts as opened. Its height
                // is taken as the root height minus the bottom of the visible frame.
                if (lastWindowHeight > currentHeight + 150) {
                    int rootHeight = methodSelectionContainer.getHeight();
                    int keyboardHeight = rootHeight - visibleFrame.bottom;
                    applyKeyboardMargin(keyboardHeight);
                } else if (lastWindowHeight + 150 < currentHeight) {
                    resetKeyboardMargins();
                }
            }

            lastWindowHeight = currentHeight;
        }
    };

    /**
     * Cashout methods appended by loadCashOutMethods. The adapter holds this same list, so changes
     * show after notifyDataSetChanged.
     */
    ArrayList<KeyValue> methods = new ArrayList<>();
    /**
     * Defaults to "BR" unless the intent carries "countryISO". It is sent with the verification
     * request and passed on to PhoneCodeActivity.
     */
    String countryCode = "BR";
    /**
     * Keys of the three methods that onMethodSelected and onContinueClicked recognise, compared
     * case-insensitively. Other keys show no input field.
     */
    String emailMethodType = "PIX_EMAIL";
    String cpfMethodType = "PIX_CPF";
    String phoneMethodType = "PIX_PHONE";

    // Hidden gate: 4 taps within 6s opens merge panel
    DelayedTask pendingAction = null;
    /**
     * Number of taps since the current window began. resetTapCount and the fourth tap both set it
     * back to 0.
     */
    int tapCount = 0;

    /**
     * Asks the server to verify rawPhone, which must be the 11 digits without the mask. A progress
     * dialog stays up until either callback fires.
     */
    private void startPhoneVerification(final String rawPhone) {
        AppUtils.showProgress(CashoutActivity.this, getString(R.string.please_wait));

        ApiClient.requestPhoneVerification(CashoutActivity.this, rawPhone, countryCode,
                new ApiCallback() {
                    @Override
                    public void onError(int errorCode, String[] errors) {
                        AppUtils.dismissProgress();
                        // A first error of "connectionError", in any case, gets the no-internet
                        // dialog. Every other error list goes to the generic error dialogs.
                        if (errors != null && errors.length > 0 && errors[0].equalsIgnoreCase("connectionError")) {
                            showNoInternetDialog(CashoutActivity.this);
                        } else {
                            showErrorDialogs(errors);
                        }
                    }

                    @Override
                    public void onSuccess(final JSONObject response) {
                        AppUtils.dismissProgress();
                        // A reply without a "status" key is ignored; the progress dialog has
                        // already been dismissed.
                        if (response == null || !response.has("status")) return;

                        if (response.optBoolean("status")) {
                            // The server's "phone" value is passed on as "phone", and the raw
                            // digits go as "number". PhoneCodeActivity therefore gets both forms,
                            // along with the saved email and the merge flag.
                            String formattedPhone = response.optString("phone");

                            String accountEmail = MobistarUtils.getSavedEmail();
                            Intent intent = new Intent(CashoutActivity.this, PhoneCodeActivity.class);
                            intent.putExtra("phone", formattedPhone);
                            intent.putExtra("country", countryCode);
                            intent.putExtra("number", rawPhone);
                            intent.putExtra("email", accountEmail);
                            intent.putExtra("isFromMergeAccount", true);
                            startActivity(intent);
                        } else {
                            // When status is false, the server's message is shown, or "Fail" if it
                            // sent none.
                            String msg = response.has("message") ? response.optString("message") : "Fail";
                            Toast.makeText(CashoutActivity.this.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Sends one cashout request. param names the field ("cashout_email", "cashout_cpf" or
     * "cashout_phone"), value is the unmasked input, and type is the method key. On success the
     * dialog's OK button closes this activity.
     */
    private void submitCashoutRequest(String param, String value, String type) {

        ApiClient.requestCashout(CashoutActivity.this, param, value, type,
                new ApiCallback() {
                    @Override
                    public void onError(int errorCode, String[] errors) {
                        AppUtils.dismissProgress();
                        if (errors != null && errors.length > 0 && errors[0].equalsIgnoreCase("connectionError")) {
                            showNoInternetDialog(CashoutActivity.this);
                        } else {
                            showErrorDialogs(errors);
                        }
                    }

                    @Override
                    public void onSuccess(JSONObject response) {
                        AppUtils.dismissProgress();

                        AlertDialog alertDialog = new AlertDialog.Builder(CashoutActivity.this).create();
                        alertDialog.setTitle(getString(R.string.tr_cashout));
                        alertDialog.setMessage("Your cashout request was successfully submitted.");
                        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.tr_ok), (DialogInterface dialog, int which) -> {
                            dialog.dismiss();
                            CashoutActivity.this.finish();
                        });
                        alertDialog.show();
                    }
                });
    }

    /**
     * Returns true only for a non-empty string that matches Patterns.EMAIL_ADDRESS. In every other
     * case it shows the invalid-email toast before returning false.
     */
    private boolean validateEmail(String email) {
        if (!TextUtils.isEmpty(email)) {
            if (isValidEmail(email)) {
                return true;
            }
        }
        Toast.makeText(getApplicationContext(), R.string.invalid_email, Toast.LENGTH_SHORT).show();
        return false;
    }

    /**
     * Must run after setContentView. It reads the "payout_balance" extra through getExtras(), so
     * the intent must carry extras. It ends by starting a silent method prefetch and binding the
     * click handlers.
     */
    private void initViews() {
        balanceLabel = findViewById(R.id.cashout_lb_balance);
        accountMergeButton = findViewById(R.id.btnAccountMerge);

        balanceLabel.setText(MobistarUtils.formatCurrency(balance));
        balanceLabel.setTypeface(boldFont);

        extractButton = findViewById(R.id.btnExtract);
        extractButton.setCustomTextFont(R.font.sf_pro_text_medium);
        extractButton.setOnClickListener(view -> {
            openBalanceExtract(view);
        });
        TextView titleTextView = findViewById(R.id.tvTitle);
        titleTextView.setTypeface(boldFont);

        methodSelectionPanel = findViewById(R.id.cashOutMethodSelectionContainer);
        methodSelectionPanel.setVisibility(View.GONE);
        methodListContainer = findViewById(R.id.cashOutMethodListContainer);

        accountMergeContainer = findViewById(R.id.accountMergeContainer);

        cashoutButton = findViewById(R.id.cashout_bt_cashout);
        cashoutButton.setTypeface(boldFont);
        // At 100 or more the button turns yellow, otherwise grey. showMethodSelection applies its
        // own, separate check of balance > 0.
        if (balance >= 100) {
            cashoutButton.setBackgroundResource(R.mipmap.ic_shadow_button_yellow);
        } else {
            cashoutButton.setBackgroundResource(R.mipmap.ic_shadow_button_gray);
        }

        emailInput = findViewById(R.id.edCashOutMethodInputEmail);
        emailInput.setTypeface(regularFont);
        cpfInput = findViewById(R.id.edCashOutMethodInputForCPF);
        cpfInput.setTypeface(regularFont);
        // Each mask is passed to PhoneMaskWatcher with '#' as digit slots. onContinueClicked and
        // onMergeContinueClicked strip the literal characters back out before validating.
        cpfInput.addTextChangedListener(new PhoneMaskWatcher("###.###.###-##"));
        phoneInput = findViewById(R.id.edCashOutMethodInputForTEL);
        phoneInput.setTypeface(regularFont);
        phoneInput.addTextChangedListener(new PhoneMaskWatcher("(##) #####-####"));
        mergePhoneInput = findViewById(R.id.edAccountMergePopupInputPhone);
        mergePhoneInput.setTypeface(regularFont);
        mergePhoneInput.addTextChangedListener(new PhoneMaskWatcher("(##) #####-####"));

        selectedMethodText = findViewById(R.id.txtSelectedMethod);
        selectedMethodCard = findViewById(R.id.cardSelectedMethod);
        selectedMethodText.setTypeface(regularFont);

        selectedMethodCard.setOnClickListener(view -> {
            onSelectedMethodClicked(view);
        });


        cancelLayout = findViewById(R.id.cashOutCancel);

        methodListView = findViewById(R.id.rcCashOutMethodList);
        methodListView.setHasFixedSize(true);
        methodListView.setLayoutManager(new LinearLayoutManager(this));

        // The adapter's item callback passes the chosen KeyValue and its position to
        // onMethodSelected.
        methodAdapter = new CashoutMethodAdapter(CashoutActivity.this, methods, (item, position) -> {
            onMethodSelected(item, position);
        });
        methodListView.setAdapter(methodAdapter);
        cancelLayout.setOnClickListener(view -> {
            onCancelLayoutClicked(view);
        });


        Bundle bundle = getIntent().getExtras();
        int payout = bundle.getInt("payout_balance");
        payoutBalance = MobistarUtils.formatCurrencyInt(payout);

        TextView infoText = findViewById(R.id.info);
        infoText.setText(String.format(getString(R.string.voc_pode_resgatar_o_seu_saldo_quando_ele_atingir_100_00), payoutBalance));
        infoText.setTypeface(boldFont);

        TextView cashoutTitle = findViewById(R.id.cashOutTitle);
        cashoutTitle.setTypeface(boldFont);

        TextView cashoutDescription = findViewById(R.id.cashOutDescription);
        cashoutDescription.setTypeface(mediumFont);

        TextView cashOutContinue = findViewById(R.id.cashOutContinue);
        cashOutContinue.setTypeface(boldFont);

        View selectedMethod = findViewById(R.id.cashOutSelectedMethod);
        selectedMethod.addOnLayoutChangeListener(new PillBackgroundListener());

        TextView accountMergePopupTitle = findViewById(R.id.accountMergePopupTitle);
        accountMergePopupTitle.setTypeface(boldFont);

        TextView accountMergePopupDesc = findViewById(R.id.accountMergePopupDesc);
        accountMergePopupDesc.setTypeface(regularFont);

        TextView accountMergePopupButtonContinue = findViewById(R.id.accountMergePopupButtonContinue);
        accountMergePopupButtonContinue.setTypeface(boldFont);

        View accountMergePopupInput = findViewById(R.id.accountMergePopupInput);
        accountMergePopupInput.addOnLayoutChangeListener(new PillBackgroundListener());

        // The false argument loads without a progress dialog and without opening the list, so the
        // methods are usually ready before the user taps the selector.
        loadCashOutMethods(false);

        bindClickListeners();
        bindAccountMerge();

    }

    /**
     * Fetches the cashout methods and appends them to methods. When showList is true it shows a
     * progress dialog and opens the list after loading. A reply missing "message" or "data", or
     * with an empty array, leaves the list unchanged.
     */
    private void loadCashOutMethods(boolean showList) {
        if (showList) {
            AppUtils.showProgress(CashoutActivity.this, getString(R.string.please_wait));
        }

        ApiClient.loadCashoutOptions(CashoutActivity.this,
                new ApiCallback() {
                    @Override
                    public void onError(int errorCode, String[] errors) {
                        AppUtils.dismissProgress();
                        if (errors != null && errors.length > 0 && errors[0].equalsIgnoreCase("connectionError")) {
                            showNoInternetDialog(CashoutActivity.this);
                        } else {
                            showErrorDialogs(errors);
                        }
                    }

                    @Override
                    public void onSuccess(JSONObject response) {
                        AppUtils.dismissProgress();
                        if (response == null) return;
                        try {
                            if (response.has("message") && response.has("data") && response.optJSONArray("data") != null) {
                                JSONArray methodsArray = response.getJSONArray("data");
                                if (methodsArray.length() > 0) {
                                    for (int i = 0; i < methodsArray.length(); i++) {
                                        JSONObject method = methodsArray.getJSONObject(i);
                                        // Each entry becomes a KeyValue of id, name and
                                        // required_params. Its key is later matched against the
                                        // method type strings, and its value is shown as the
                                        // selected label.
                                        methods.add(new KeyValue(method.optString("id"), method.optString("name"), method.optString("required_params")));
                                    }
                                    methodAdapter.notifyDataSetChanged();
                                    // If parsing fails on a later entry, the catch below swallows
                                    // the error, so the entries added before it stay in the list
                                    // without a refresh.
                                    if (showList) showMethodList();
                                }
                            }
                        } catch (Exception ignored) {
                        }
                    }
                });
    }

    /**
     * Public and static, so it needs no activity state. It rejects null and empty input before
     * matching.
     */
    public static boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    private void openBalanceExtract(View view) {
        Intent intent = new Intent(CashoutActivity.this, CashOutBalanceExtractActivity.class);
        startActivity(intent);
    }

    /**
     * Opens the list straight away when methods are already loaded. Otherwise it fetches them with
     * a progress dialog and opens the list once they arrive.
     */
    private void onSelectedMethodClicked(View view) {
        if (methods.size() > 0) {
            showMethodList();
        } else {
            loadCashOutMethods(true);
        }
    }

    /**
     * Closes the list, shows the method's label, and stores the KeyValue as the label's tag.
     * onContinueClicked reads that tag to learn which method is active. Then exactly one of the
     * three inputs is shown and focused.
     */
    private void onMethodSelected(KeyValue method, int position) {
        methodListContainer.setVisibility(View.GONE);
        selectedMethodText.setText(method.getValue());
        selectedMethodText.setTag(method);

        if (method.getKey().equalsIgnoreCase(emailMethodType)) {
            emailInput.setVisibility(View.VISIBLE);
            cpfInput.setVisibility(View.GONE);
            phoneInput.setVisibility(View.GONE);
            emailInput.requestFocus();

        } else if (method.getKey().equalsIgnoreCase(cpfMethodType)) {
            emailInput.setVisibility(View.GONE);
            cpfInput.setVisibility(View.VISIBLE);
            phoneInput.setVisibility(View.GONE);
            cpfInput.requestFocus();
        } else if (method.getKey().equalsIgnoreCase(phoneMethodType)) {
            emailInput.setVisibility(View.GONE);
            cpfInput.setVisibility(View.GONE);
            phoneInput.setVisibility(View.VISIBLE);
            phoneInput.requestFocus();
        }
    }

    private void onCancelLayoutClicked(View view) {
        methodListContainer.setVisibility(View.GONE);
    }

    /**
     * The first tap creates a DelayedTask with resetTapCount and 6000 ms. Each tap raises the
     * count, and on the fourth the task is cancelled and cleared before the merge panel appears.
     * Example: taps at 0, 1, 2 and 3 s open the panel, while a pause long enough for the reset
     * starts the count again from 0.
     */
    private void onAccountMergeTapped(View view) {
        if (pendingAction == null) {
            pendingAction = new DelayedTask(this::resetTapCount, 6000L);
        }
        tapCount++;
        if (tapCount >= 4) {
            pendingAction.cancel();
            tapCount = 0;
            pendingAction = null;
            accountMergeContainer.setVisibility(View.VISIBLE);
        }
    }

    private void submitEmailMethod(String val) {
        submitCashoutRequest("cashout_email", val, emailMethodType);
    }

    private void submitCpfMethod(String val) {
        submitCashoutRequest("cashout_cpf", val, cpfMethodType);
    }

    private void submitPhoneMethod(String val) {
        submitCashoutRequest("cashout_phone", val, phoneMethodType);
    }

    /**
     * Clearing pendingAction lets the next tap start a fresh window.
     */
    private void resetTapCount() {
        tapCount = 0;
        pendingAction = null;
    }

    /**
     * Does nothing until a method has been chosen, because the tag is set only by
     * onMethodSelected. An empty input returns silently. Invalid input shows a toast, and valid
     * input opens a confirmation dialog whose callback submits the cleaned value.
     */
    private void onContinueClicked(View view) {
        AppUtils.hideKeyboard(this);
        try {
            if (selectedMethodText.getTag() != null) {
                KeyValue selectedMethod = (KeyValue) selectedMethodText.getTag();

                // The balance is formatted here so the confirmation dialog can show the amount
                // that will be cashed out.
                String balStr = MobistarUtils.formatCurrency(balance);
                if (selectedMethod.getKey().equalsIgnoreCase(emailMethodType)) {
                    String email = emailInput.getText().toString();
                    if (TextUtils.isEmpty(email)) {
                        return;
                    }
                    // validateEmail shows its own toast on failure, so this path only returns.
                    if (!validateEmail(email)) return;

                    CashoutConfirmDialog confirm = new CashoutConfirmDialog(CashoutActivity.this, balStr, email, () -> {
                        submitEmailMethod(email);
                    });
                    confirm.show();

                } else if (selectedMethod.getKey().equalsIgnoreCase(cpfMethodType)) {
                    String cpf = cpfInput.getText().toString().trim();
                    if (TextUtils.isEmpty(cpf)) {
                        return;
                    }
                    // Strips the CPF mask before validation. For example, "123.456.789-09" becomes
                    // "12345678909".
                    String normalizedCpf = cpf.replace(".", "").replace("-", "");

                    if (!CpfValidator.isValidCpf(normalizedCpf)) {
                        Toast.makeText(getApplicationContext(), R.string.invalid_cpf, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // The dialog shows the masked text the user typed, while the request sends the
                    // digits-only form.
                    CashoutConfirmDialog confirm = new CashoutConfirmDialog(CashoutActivity.this, balStr, cpfInput.getText().toString().trim(), () -> {
                        submitCpfMethod(normalizedCpf);
                    });
                    confirm.show();

                } else if (selectedMethod.getKey().equalsIgnoreCase(phoneMethodType)) {
                    String phone = phoneInput.getText().toString().trim();
                    if (TextUtils.isEmpty(phone)) return;
                    // Removes the mask characters. For example, "(21) 91234-5678" becomes
                    // "21912345678", which has exactly the 11 characters required below.
                    String phoneCleaned = phone
                            .replace("(", "")
                            .replace(")", "")
                            .replace(" ", "")
                            .replace("-", "");
                    if (phoneCleaned.length() != 11) {
                        Toast.makeText(getApplicationContext(), R.string.invalid_phone, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    CashoutConfirmDialog confirm = new CashoutConfirmDialog(CashoutActivity.this, balStr, phoneInput.getText().toString().trim(), () -> {
                        submitPhoneMethod(phoneCleaned);
                    });
                    confirm.show();
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Applies the same 11-digit phone rule as the cashout phone method. Only a number that passes
     * reaches the verification request.
     */
    private void onMergeContinueClicked(View view) {
        AppUtils.hideKeyboard(this);
        try {
            String phoneRaw = mergePhoneInput.getText().toString().trim();
            if (TextUtils.isEmpty(phoneRaw)) return;
            String cleaned = phoneRaw
                    .replace("(", "")
                    .replace(")", "")
                    .replace(" ", "")
                    .replace("-", "");
            if (cleaned.length() == 11) {
                startPhoneVerification(cleaned);
            } else {
                Toast.makeText(getApplicationContext(), R.string.invalid_phone, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ignored) {
        }
    }

    private void onCloseClicked(View view) {
        finish();
    }

    /**
     * Hides the keyboard before hiding the panel. Once the window grows back, the layout listener
     * clears the bottom margins.
     */
    private void hideCashOutPopup(View view) {
        AppUtils.hideKeyboard(this);
        methodSelectionPanel.setVisibility(View.GONE);
    }

    private void hideMergePopup(View view) {
        AppUtils.hideKeyboard(this);
        accountMergeContainer.setVisibility(View.GONE);
    }

    /**
     * The panel opens for any positive balance. A zero or negative balance leaves the tap without
     * effect.
     */
    private void showMethodSelection(View view) {
        if (balance > 0) {
            methodSelectionPanel.setVisibility(View.VISIBLE);
        }
    }

    private void bindAccountMerge() {
        accountMergeButton.setOnClickListener(view -> {
            onAccountMergeTapped(view);
        });
    }


    /**
     * Hides the keyboard first, so the keyboard does not cover the method list.
     */
    private void showMethodList() {
        AppUtils.hideKeyboard(this);
        methodListContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Runs after cashoutButton has been looked up in initViews, since it binds that field
     * directly. The other views are found by id here.
     */
    private void bindClickListeners() {
        findViewById(R.id.cashout_bt_close).setOnClickListener(v -> {
            onCloseClicked(v);
        });
        findViewById(R.id.cashOutClose).setOnClickListener(v -> {
            hideCashOutPopup(v);
        });
        findViewById(R.id.accountMergePopupClose).setOnClickListener(v -> {
            hideMergePopup(v);
        });
        cashoutButton.setOnClickListener(v -> {
            showMethodSelection(v);
        });
        findViewById(R.id.cashOutContinue).setOnClickListener(v -> {
            onContinueClicked(v);
        });
        findViewById(R.id.accountMergePopupButtonContinue).setOnClickListener(v -> {
            onMergeContinueClicked(v);
        });
    }

    /**
     * Also re-finds both containers. methodSelectionContainer uses the same id as
     * methodSelectionPanel, so both fields point at one view.
     */
    protected void attachLayoutListeners() {
        if (listenersAttached) {
            return;
        }
        methodSelectionContainer = findViewById(R.id.cashOutMethodSelectionContainer);
        // Both containers report to the same listener instance. It runs when either of them lays
        // out, but always measures the first.
        methodSelectionContainer.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);

        accountMergeContainer = findViewById(R.id.accountMergeContainer);
        accountMergeContainer.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);

        listenersAttached = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        balance = intent.getIntExtra("balance", 0);
        // Reads "payout_balance" without using the result. initViews reads it again for display.
        getIntent().getExtras().getInt("payout_balance");
        if (intent.getExtras() != null && intent.hasExtra("countryISO")) {
            countryCode = getIntent().getStringExtra("countryISO");
        }
        setContentView(R.layout.activity_cashout);
        initViews();

        // Must follow initViews and setContentView, because the listener works on views inside the
        // inflated layout.
        attachLayoutListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the listener from both observers only if it was attached, so nothing is
        // dereferenced when registration never happened.
        if (listenersAttached) {
            methodSelectionContainer.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);

            accountMergeContainer.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
        }
    }

    /**
     * Both containers' layout params are cast to RelativeLayout.LayoutParams, so each must sit
     * directly inside a RelativeLayout.
     */
    protected void resetKeyboardMargins() {
        ViewGroup.LayoutParams selectionParams = methodSelectionContainer.getLayoutParams();
        ((RelativeLayout.LayoutParams) selectionParams).bottomMargin = 0;
        methodSelectionContainer.setLayoutParams(selectionParams);

        ViewGroup.LayoutParams mergeParams = accountMergeContainer.getLayoutParams();
        ((RelativeLayout.LayoutParams) mergeParams).bottomMargin = 0;
        accountMergeContainer.setLayoutParams(mergeParams);
    }

    /**
     * The method panel moves up by the measured keyboard height. The merge panel always gets a
     * fixed 260 dp, converted to pixels, whatever the keyboard's actual size.
     */
    protected void applyKeyboardMargin(int marginValue) {
        Log.d("keyboard height", marginValue + "");
        ViewGroup.LayoutParams selectionParams = methodSelectionContainer.getLayoutParams();
        ((RelativeLayout.LayoutParams) selectionParams).bottomMargin = marginValue;
        methodSelectionContainer.setLayoutParams(selectionParams);

        ViewGroup.LayoutParams mergeParams = accountMergeContainer.getLayoutParams();
        ((RelativeLayout.LayoutParams) mergeParams).bottomMargin = MobistarUtils.dpToPx(260);
        accountMergeContainer.setLayoutParams(mergeParams);
    }

}
