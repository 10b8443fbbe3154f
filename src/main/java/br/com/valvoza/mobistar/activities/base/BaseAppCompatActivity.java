/*
 * Base activity that keeps the screen on, loads shared typefaces, reapplies the current locale to
 * resources on every start and resume, and shows modal error and no-internet dialogs. Subclasses
 * read the public font fields only after super.onCreate has run. The no-internet dialog is held in
 * a field, so a second request while it is visible is dropped, and its OK handler clears that
 * field again so a later request can build a fresh one.
 */
package br.com.valvoza.mobistar.activities.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import br.com.valvoza.mobistar.AppUtils;
import br.com.valvoza.mobistar.R;

import java.util.Locale;

public class BaseAppCompatActivity extends AppCompatActivity {

    /**
     * Public so subclasses can apply them; they stay null until onCreate assigns them.
     */
    public Typeface boldFont, mediumFont, regularFont, heavyFont;
    public AlertDialog noInternetDialog;

    /**
     * Copies the JVM default locale into the activity's configuration, then pushes that
     * configuration into the base context's resources with the current display metrics; any
     * exception is only printed and leaves the previous configuration in place.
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
     * Non-cancelable, so the user can close it only with OK, whose handler does nothing beyond the
     * default dismiss; the method returns at once without waiting.
     */
    public void showErrorDialog(String mssg) {
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.tr_error)
                .setMessage(mssg)
                .setCancelable(false)
                .setPositiveButton(R.string.tr_ok, (dialog, whichButton) -> {
                })
                .show();
        try {
            // The button exists only after show(). Colouring failures are ignored.
            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
                    .setTextColor(ContextCompat.getColor(BaseAppCompatActivity.this, R.color.yellow));
        } catch (Exception ignored) {
        }
    }

    public void showErrorDialogs(String[] errors) {
        // A null array throws here; an empty array, or an activity that is finishing, shows
        // nothing.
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
                    .setTextColor(ContextCompat.getColor(BaseAppCompatActivity.this, R.color.yellow));
        } catch (Exception ignored) {
        }
        // Recurses on a copy without the first element, so every message opens at once in array
        // order without waiting for OK: {"a","b","c"} shows "a", then "b", then "c", copying 2 and
        // then 1 entries.
        if (errors.length > 1) {
            String[] newTab = new String[errors.length - 1];
            System.arraycopy(errors, 1, newTab, 0, errors.length - 1);
            showErrorDialogs(newTab);
        }
    }

    public void showNoInternetDialog(final Activity act) {
        try {
            // Keeps at most one no-internet dialog visible: a request while one is showing, or
            // while the activity is finishing, is dropped.
            if (isFinishing() || (noInternetDialog != null && noInternetDialog.isShowing()))
                return;

            AppUtils.dismissProgress();
            noInternetDialog = new AlertDialog.Builder(this).create();
            noInternetDialog.setCancelable(false);

            noInternetDialog.setTitle(getString(R.string.no_internet_title));
            noInternetDialog.setMessage(getString(R.string.no_internet_desc));
            noInternetDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.tr_ok), (dialog, which) -> dismissNoInternetDialog(dialog, which));
        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        }
        try {
            // Checked again just before show; if show is skipped, any failure of the colouring
            // step below is swallowed.
            if (!isFinishing())
                noInternetDialog.show();

            noInternetDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(this, R.color.yellow));
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake for as long as this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Loaded once per activity instance from the assets/fonts folder.
        boldFont = Typeface.createFromAsset(getAssets(), "fonts/SF-Pro-Text-Bold.otf");
        mediumFont = Typeface.createFromAsset(getAssets(), "fonts/SF-Pro-Text-Medium.otf");
        regularFont = Typeface.createFromAsset(getAssets(), "fonts/SF-Pro-Text-Regular.otf");
        Typeface.createFromAsset(getAssets(), "fonts/SF-Pro-Text-Semibold.otf");
        heavyFont = Typeface.createFromAsset(getAssets(), "fonts/SF-Pro-Text-Heavy.otf");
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
     * Clearing the field lets the next showNoInternetDialog call pass its guard and build a new
     * dialog.
     */
    private void dismissNoInternetDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
        noInternetDialog = null;
    }
}
