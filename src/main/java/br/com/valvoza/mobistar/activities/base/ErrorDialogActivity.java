/*
 * Base for plain activities with the same screen-on flag, font loading, locale refresh and error
 * dialogs as the AppCompat base, plus an identifier check and a no-internet dialog that leads back
 * to HomeActivity. Subclasses may use the font fields once super.onCreate has returned. Both
 * no-internet methods share the noInternetDialog field: each stores its dialog there and each
 * button handler clears it, so the guards only ever see the newest dialog. In the home variant,
 * navigation lives in the dismiss listener, so any dismissal, not only OK, restarts at home.
 */
package br.com.valvoza.mobistar.activities.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import br.com.valvoza.mobistar.AppUtils;
import br.com.valvoza.mobistar.R;
import br.com.valvoza.mobistar.activities.home.HomeActivity;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ErrorDialogActivity extends Activity {

    public Typeface boldFont, mediumFont, regularFont, semiboldFont;
    public AlertDialog noInternetDialog;

    /**
     * True when value is an ASCII letter followed only by letters, digits or underscores: "a_1"
     * and "Name2" pass, while "1a", "a-b" and "" fail. The pattern is compiled again on each call,
     * and a null value throws.
     */
    protected boolean isValidIdentifier(String value) {
        Pattern p = Pattern.compile("^[A-Za-z][A-Za-z0-9_]*$");
        Matcher m = p.matcher(value);

        return m.matches();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake while this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Assigned before control returns to the subclass's onCreate, so that code can apply them
        // straight away.
        boldFont = Typeface.createFromAsset(getAssets(), "fonts/SF-Pro-Text-Bold.otf");
        mediumFont = Typeface.createFromAsset(getAssets(), "fonts/SF-Pro-Text-Medium.otf");
        regularFont = Typeface.createFromAsset(getAssets(), "fonts/SF-Pro-Text-Regular.otf");
        semiboldFont = Typeface.createFromAsset(getAssets(), "fonts/SF-Pro-Text-Semibold.otf");

        Typeface.createFromAsset(getAssets(), "fonts/SF-Pro-Text-Heavy.otf");
    }

    @Override
    protected void onResume() {
        super.onResume();
        applyLocale();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart is always followed by onResume, so the locale is applied twice on each return to
        // the foreground.
        applyLocale();
    }

    /**
     * Writes the JVM default locale into the resource configuration and updates the base context's
     * resources; failures are only printed.
     */
    public void applyLocale() {
        try {
            Locale locale = Locale.getDefault();
            Locale.setDefault(locale);
            Configuration config = getResources().getConfiguration();
            config.locale = locale;
            DisplayMetrics dm = getResources().getDisplayMetrics();
            getBaseContext().getResources().updateConfiguration(config, dm);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Non-cancelable, so the user can close it only with OK; the call returns immediately.
     */
    public void showErrorDialog(String mssg) {
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.tr_error)
                .setMessage(mssg)
                .setCancelable(false)
                .setPositiveButton(R.string.tr_ok, (dialog, whichButton) -> {
                })
                .show();
        // The button exists only after show(), so colouring must follow show. A failure here
        // leaves the dialog up with default colours.
        try {
            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
                    .setTextColor(ContextCompat.getColor(ErrorDialogActivity.this, R.color.yellow));
        } catch (Exception ignored) {
        }
    }

    public void showErrorDialogs(String[] errors) {
        // errors must not be null; an empty array, or an activity that is finishing, returns
        // without showing anything.
        if (isFinishing() || errors.length <= 0) return;
        String mssg = errors[0];
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.tr_error)
                .setMessage(mssg)
                .setCancelable(false)
                .setPositiveButton(R.string.tr_ok, (dialog, whichButton) -> {
                })
                .show();
        try {
            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
                    .setTextColor(ContextCompat.getColor(ErrorDialogActivity.this, R.color.yellow));
        } catch (Exception ignored) {
        }
        // Recursing on a copy without the head opens every message immediately, in array order,
        // without waiting for OK; three messages take three calls that copy 2 and then 1 entries.
        if (errors.length > 1) {
            String[] newTab = new String[errors.length - 1];
            System.arraycopy(errors, 1, newTab, 0, errors.length - 1);
            showErrorDialogs(newTab);
        }
    }

    public void showNoInternetDialog(final Activity act) {
        try {
            // Drops the request if the activity is finishing or the dialog in this field is
            // already showing.
            if (isFinishing() || (noInternetDialog != null && noInternetDialog.isShowing()))
                return;

            AppUtils.dismissProgress();
            noInternetDialog = new AlertDialog.Builder(this).create();
            noInternetDialog.setCancelable(false);

            noInternetDialog.setTitle(getString(R.string.no_internet_title));
            noInternetDialog.setMessage(getString(R.string.no_internet_desc));
            // The handler clears the field so a later call is not blocked by a stale reference.
            noInternetDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.tr_ok), (dialog, which) -> dismissNoInternetDialog(dialog, which));
        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        }
        try {
            if (!isFinishing())
                noInternetDialog.show();

            // Colouring needs the button of the shown dialog; failures are ignored and leave the
            // default colour.
            noInternetDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(this, R.color.yellow));
        } catch (Exception ignored) {
        }
    }

    public void showNoInternetDialogThenHome() {
        try {
            // Unlike showNoInternetDialog, this returns only when the activity is not finishing
            // and the dialog is showing; while finishing it still builds a new dialog, but the
            // show below is skipped.
            if (!isFinishing() && noInternetDialog != null && noInternetDialog.isShowing())
                return;

            noInternetDialog = new AlertDialog.Builder(this).create();
            noInternetDialog.setCancelable(false);

            noInternetDialog.setTitle(getString(R.string.no_internet_title));
            noInternetDialog.setMessage(getString(R.string.no_internet_desc));
            noInternetDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.tr_ok), (dialog, which) -> dismissNoInternetDialogFromExit(dialog, which));
            // Runs on every dismissal, including the one made by the OK handler: it opens
            // HomeActivity, then finishAffinity finishes this activity and those below it in the
            // task that share its affinity.
            noInternetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    Intent i = new Intent(ErrorDialogActivity.this, HomeActivity.class);
                    startActivity(i);
                    finishAffinity();
                }
            });
            if (!isFinishing())
                noInternetDialog.show();
        } catch (Exception ex) {
            // Errors are only printed, and this path never colours the button.
            ex.printStackTrace();
        }
    }

    private void dismissNoInternetDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
        noInternetDialog = null;
    }

    /**
     * Same body as dismissNoInternetDialog; the trip home comes from the dismiss listener that
     * this dismiss triggers.
     */
    private void dismissNoInternetDialogFromExit(DialogInterface dialog, int which) {
        dialog.dismiss();
        noInternetDialog = null;
    }
}
