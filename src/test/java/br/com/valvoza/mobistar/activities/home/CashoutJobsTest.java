/*
 * Covers the cash-out screen: a full email payout started from the home balance button, validation
 * of email, phone and CPF keys, the zero-balance case, and the hidden account-merge panel with
 * phone verification. open starts CashoutActivity with fixed extras and waits for the server's
 * payout methods. submit walks the method picker and returns whatever dialog Continue shows, so a
 * null result means the key was refused before confirmation. Each test signs in a fresh player in
 * setUp.
 */
package br.com.valvoza.mobistar.activities.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import br.com.valvoza.mobistar.AppUtils;
import br.com.valvoza.mobistar.Host;
import br.com.valvoza.mobistar.R;
import br.com.valvoza.mobistar.activities.MainActivity;
import br.com.valvoza.mobistar.activities.signin.PhoneCodeActivity;
import br.com.valvoza.mobistar.helpers.MobistarUtils;
import br.com.valvoza.mobistar.model.UserProfile;
import br.com.valvoza.mobistar.utils.CashoutConfirmDialog;

@RunWith(RobolectricTestRunner.class)
public class CashoutJobsTest {
    /**
     * The player signed in for the current test. Its id also makes the merge phone number unique.
     */
    private UserProfile me;

    @Before
    public void setUp() throws Exception {
        Host.server();
        AppUtils.dismissProgress();
        me = Host.signInNew("cash_" + System.nanoTime() % 1000000);
    }

    /** The cash-out screen as HomeActivity.openCashout starts it. */
    private CashoutActivity open(int balance) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CashoutActivity.class)
                .putExtra("payout_balance", 20).putExtra("balance", Integer.valueOf(balance)).putExtra("countryISO", "BR");
        CashoutActivity cashout = Host.open(intent);
        Host.waitUntil(() -> cashout.methods.size() > 0);
        return cashout;
    }

    /**
     * Appends one character at a time rather than calling setText, so any text watcher on the
     * field sees each key as it is typed.
     */
    private static void type(EditText field, String keys) {
        for (char c : keys.toCharArray()) {
            field.getText().append(c);
        }
    }

    /** Picks the method at this place of the server's list and presses Continue with the key typed. */
    private static Dialog submit(CashoutActivity cashout, int method, int input, String key) {
        cashout.findViewById(R.id.cashout_bt_cashout).performClick();
        cashout.findViewById(R.id.cardSelectedMethod).performClick();
        RecyclerView list = cashout.findViewById(R.id.rcCashOutMethodList);
        // A fixed 1000x1000 layout makes the list bind its rows, so the row at position method can
        // be found and clicked.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        list.findViewHolderForAdapterPosition(method).itemView.performClick();
        EditText field = cashout.findViewById(input);
        field.setText("");
        type(field, key);
        // Dialogs and toasts are reset just before Continue, so the returned dialog and any toast
        // come only from this press.
        ShadowDialog.reset();
        ShadowToast.reset();
        cashout.findViewById(R.id.cashOutContinue).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void cashOutByEmailIsRecorded() throws Exception {
        Host.server().pay(me.id, 2500, "Prize: Cup");
        HomeActivity home = Host.open(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        Host.waitUntil(() -> home.userStats != null && home.payoutMin > 0);
        home.findViewById(R.id.home_bt_balance).performClick();
        CashoutActivity cashout = Host.open(LeaderboardJobsTest.started(CashoutActivity.class));
        Host.waitUntil(() -> cashout.methods.size() > 0);
        assertTrue(((TextView) cashout.findViewById(R.id.info)).getText().toString().contains("20,00"));

        Dialog confirm = submit(cashout, 0, R.id.edCashOutMethodInputEmail, "me@example.com");
        assertTrue(confirm instanceof CashoutConfirmDialog);
        confirm.findViewById(R.id.btnYes).performClick();
        // Waits for a new alert dialog after the confirmation. Its neutral button closes the
        // cash-out screen.
        Host.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != confirm);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        Host.idle(Duration.ZERO);
        assertTrue(cashout.isFinishing());

        HomeActivity after = Host.open(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        Host.waitUntil(() -> after.userStats != null);
        // A reopened home screen reads a balance of 0, so the payout took the whole balance.
        assertEquals(0, (int) after.userStats.get("balance"));
    }

    @Test
    public void malformedKeysShowTheirToastsAndNoConfirmation() throws Exception {
        CashoutActivity cashout = open(2500);
        // The positions follow the input ids: 0 is email, 1 is CPF and 2 is phone. The ten-digit
        // "1198765432" is refused, while the eleven-digit "11987654321" reaches confirmation.
        assertNull(submit(cashout, 0, R.id.edCashOutMethodInputEmail, "me@example"));
        assertEquals(cashout.getString(R.string.invalid_email), ShadowToast.getTextOfLatestToast());
        assertNull(submit(cashout, 2, R.id.edCashOutMethodInputForTEL, "1198765432"));
        assertEquals(cashout.getString(R.string.invalid_phone), ShadowToast.getTextOfLatestToast());
        assertNull(submit(cashout, 1, R.id.edCashOutMethodInputForCPF, "52998224715"));
        assertEquals(cashout.getString(R.string.invalid_cpf), ShadowToast.getTextOfLatestToast());
        assertTrue(submit(cashout, 2, R.id.edCashOutMethodInputForTEL, "11987654321") instanceof CashoutConfirmDialog);
        // An empty key is refused without showing any toast.
        assertNull(submit(cashout, 0, R.id.edCashOutMethodInputEmail, ""));
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void nothingOpensWithZeroBalance() throws Exception {
        CashoutActivity cashout = open(0);
        cashout.findViewById(R.id.cashout_bt_cashout).performClick();
        // With a zero balance, pressing Cash out leaves the method picker hidden.
        assertEquals(View.GONE, cashout.findViewById(R.id.cashOutMethodSelectionContainer).getVisibility());
    }

    @Test
    public void fourTapsInSixSecondsOpenTheMergePanel() throws Exception {
        CashoutActivity cashout = open(0);
        View gate = cashout.findViewById(R.id.btnAccountMerge);
        View panel = cashout.findViewById(R.id.accountMergeContainer);
        // Three taps, then a six-second pause, then a fourth tap do not open the panel. Three more
        // quick taps do, so four taps must fall within the six-second window.
        for (int i = 0; i < 3; i++) gate.performClick();
        Host.idle(Duration.ofSeconds(6));
        gate.performClick();
        assertFalse(panel.getVisibility() == View.VISIBLE);
        for (int i = 0; i < 3; i++) gate.performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
    }

    @Test
    public void mergeLinksThePhoneToThisAccount() throws Exception {
        CashoutActivity cashout = open(0);
        for (int i = 0; i < 4; i++) cashout.findViewById(R.id.btnAccountMerge).performClick();
        // Example: id 42 gives "11910000042", eleven digits. Dropping the first digit leaves ten
        // digits, which is refused as a phone number.
        String number = "119" + (10000000 + me.id);
        type(cashout.findViewById(R.id.edAccountMergePopupInputPhone), number.substring(1));
        cashout.findViewById(R.id.accountMergePopupButtonContinue).performClick();
        assertEquals(cashout.getString(R.string.invalid_phone), ShadowToast.getTextOfLatestToast());
        ((EditText) cashout.findViewById(R.id.edAccountMergePopupInputPhone)).setText("");
        type(cashout.findViewById(R.id.edAccountMergePopupInputPhone), number);
        cashout.findViewById(R.id.accountMergePopupButtonContinue).performClick();

        Intent next = LeaderboardJobsTest.started(PhoneCodeActivity.class);
        assertEquals("BR", next.getStringExtra("country"));
        PhoneCodeActivity code = Host.open(next);
        ((EditText) code.findViewById(R.id.codeInputEditText)).setText(Host.server().smsCode(number));
        code.findViewById(R.id.phone_code_bt_next).performClick();
        // After verification MainActivity starts, and the current player keeps the same id, now
        // with the number stored in +55 form.
        LeaderboardJobsTest.started(MainActivity.class);
        assertEquals(me.id, MobistarUtils.getCurrentPlayer().id);
        assertEquals("+55" + number, MobistarUtils.getCurrentPlayer().phoneNumber);
    }
}
