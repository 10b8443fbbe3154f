/*
 * Static helpers shared across screens: one progress dialog, time parsing and labelling, keyboard
 * hiding, a connectivity check, the app locale, and a Branch referral share. The dialog and the
 * chosen locale live in static fields. Each showProgress therefore pairs with dismissProgress, and
 * applySavedLocale does nothing until setAppLocale has stored a locale. formatDateLabel loads
 * strings through App.getAppContext, so it needs App.onCreate to have run.
 */
package br.com.valvoza.mobistar;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import br.com.valvoza.mobistar.helpers.MobistarUtils;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.util.LinkProperties;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Utils for application staffs
 */

@SuppressWarnings("deprecation")
public class AppUtils {

    public static ProgressDialog progressDialog = null;
    /**
     * Set by setAppLocale and applied by applySavedLocale; null means no locale has been chosen.
     */
    private static Locale currentLocale = null;


    /**
     * Dismisses the dialog only if it is showing, but always clears the field so the next
     * showProgress creates a new one. Any exception from dismiss is printed and swallowed.
     */
    public static void dismissProgress() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reads an H:mm value as total minutes; for example "02:30" gives 2*60+30 = 150. Fields after
     * the minutes are ignored. Input without a colon throws ArrayIndexOutOfBoundsException, and
     * parts that are not numbers throw NumberFormatException.
     */
    public static int parseTimeToMinutes(String time) {
        String[] parts = time.split(":");
        int hours = Integer.parseInt(parts[0]);
        int minutes = Integer.parseInt(parts[1]);

        return (hours * 60) + minutes;
    }

    /**
     * Returns epoch milliseconds for a timestamp that ends in a numeric zone offset such as +0000.
     * If parsing fails for any reason, including null input, the current time is returned instead.
     */
    public static long parseUtcMillis(String stringtoParse) {
        long milliseconds = new Date().getTime();

        try {
            SimpleDateFormat formatterInstance =
                    new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZ");
            formatterInstance.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date dt = formatterInstance.parse(stringtoParse);
            milliseconds = dt.getTime();
        } catch (Exception ex) {
        }
        return milliseconds;
    }

    /**
     * When nothing has focus, a new unattached View stands in so there is always a view to take a
     * window token from.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View v = activity.getCurrentFocus();
        if (v == null)
            v = new View(activity);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    public static void hideKeyboardFrom(Activity activity, View clickedView) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);

        if (clickedView == null)
            clickedView = new View(activity);

        imm.hideSoftInputFromWindow(clickedView.getWindowToken(), 0);
    }

    /**
     * True only when an active network exists and reports itself connected.
     */
    public static boolean isNetworkAvailable(Context ctx) {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Labels a timestamp relative to the current day. Today gives tr_today and HH:mm. A timestamp
     * that is today after one day is subtracted is tomorrow, and gives tr_tomorrow and HH:mm.
     * Anything else gives dd MMM HH:mm. An unparseable string is printed and null is returned.
     */
    public static String formatDateLabel(String utcTime) {
        DateFormat dateFormatterUTC = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZ");
        Date myDate = null;
        try {
            myDate = dateFormatterUTC.parse(utcTime);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String dateFormatted = null;
        if (myDate != null) {
            long time = myDate.getTime();
            if (android.text.format.DateUtils.isToday(time)) {
                Context context = App.getAppContext();
                DateFormat df = new SimpleDateFormat("HH:mm");
                df.setTimeZone(TimeZone.getDefault());
                dateFormatted = String.format("%1$s -  %2$s", context.getString(R.string.tr_today), df.format(myDate));
            } else {

                final Calendar c = Calendar.getInstance();
                c.setTime(myDate);
                c.add(Calendar.DATE, -1);

                if (android.text.format.DateUtils.isToday(c.getTime().getTime())) {
                    Context context = App.getAppContext();
                    DateFormat df = new SimpleDateFormat("HH:mm");
                    df.setTimeZone(TimeZone.getDefault());
                    dateFormatted = String.format("%1$s - %2$s", context.getString(R.string.tr_tomorrow), df.format(myDate));
                } else {
                    dateFormatted = new SimpleDateFormat("dd MMM HH:mm").format(myDate);
                }
            }

        }

        return dateFormatted;
    }

    /**
     * Sets the stored locale as the JVM default and rewrites the given context's resource
     * configuration so its string lookups use it.
     */
    public static void applySavedLocale(Context context) {
        if (currentLocale != null) {
            Locale.setDefault(currentLocale);

            Configuration conf = context.getResources().getConfiguration();
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            conf.locale = currentLocale;
            context.getResources().updateConfiguration(conf, dm);
        }
    }

    public static void setAppLocale(Locale locale) {
        currentLocale = locale;
        if (currentLocale != null) {
            Locale.setDefault(currentLocale);
        }
    }


    /**
     * Needs a current player, because its referralCode is read both for the link parameter and for
     * the message.
     */
    public static void shareReferralCode(Context context) {
        BranchUniversalObject universalObject = new BranchUniversalObject();
        universalObject.setCanonicalIdentifier("AppShare");

        LinkProperties linkProperties = new LinkProperties();

        linkProperties.addControlParameter("referral_code", MobistarUtils.getCurrentPlayer().referralCode);
        linkProperties.setFeature("Sharing");

        // The callback fires asynchronously. On success, the short URL, the app name and the
        // referral code fill tr_share_text, which is sent as plain text through ACTION_SEND. On a
        // Branch error nothing is shown.
        universalObject.generateShortUrl(context, linkProperties, (url, branchError) -> {
            if (branchError == null) {
                String messageBody = context.getString(
                        R.string.tr_share_text,
                        context.getString(R.string.app_name),
                        MobistarUtils.getCurrentPlayer().referralCode,
                        url
                );

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, messageBody);
                sendIntent.setType("text/plain");

                context.startActivity(sendIntent);
            }
        });
    }

    /**
     * Does nothing for a finishing activity, or while a dialog is already showing, so overlapping
     * calls keep the first message. A new dialog is stored for dismissProgress.
     */
    public static void showProgress(Activity activity, String message) {
        try {
            if (activity.isFinishing()) {
                return;
            }

            if (progressDialog != null && progressDialog.isShowing()) {
                return;
            }
            progressDialog = new ProgressDialog(activity, R.style.AppCompatAlertDialogStyle);
            progressDialog.setMessage(message);
            progressDialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
