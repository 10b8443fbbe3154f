/*
 * Bottom sheet that shows the diamond and heart power-up values, a recharge countdown, an
 * active-days line, two progress bars and learn-more links to a help center section. newInstance
 * stores three strings in the fragment arguments, and onCreate parses them into fields.
 * onCreateView then inflates the layout and calls setupViews, which reads those fields, so parsing
 * has to come first. The progress bars are sized 600 ms later from the measured widths of their
 * containers. A learn-more tap without a network shows a non-cancelable notice instead of the help
 * center.
 */
package br.com.valvoza.mobistar.activities.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import br.com.valvoza.mobistar.AppUtils;
import br.com.valvoza.mobistar.R;
import br.com.valvoza.mobistar.utils.TimerTextView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import org.json.JSONObject;

import zendesk.support.guide.HelpCenterActivity;
import zendesk.support.guide.HelpCenterConfiguration;

public class PowerUpsBottomSheet extends BottomSheetDialogFragment {

    TimerTextView timer;
    TextView diamondValue, heartValue, poweredByText, daysText, daysLabel;
    String diamondText, heartText;
    /**
     * Argument keys shared by newInstance, which writes them, and parseArguments, which reads
     * them.
     */
    private static String DIAMOND_VALUE_KEY  = "DiamondValue";
    private static String HEART_VALUE_KEY = "HeartValue";
    private static String POWERED_BY_POPUP_DATA_KEY = "PoweredByPopupData";
    View rootView;
    LinearLayout diamondFullView, diamondProgress, heartFullView, heartProgress;
    /**
     * These defaults stay in place when the popup JSON is missing or unparsable: empty recharge
     * text, 0% progress and 0 active days.
     */
    String rechargeText = "";
    int diamondResetProgress = 0;
    int extraLifeProgress = 0;
    int activeDays = 0;

    public static PowerUpsBottomSheet newInstance(String diamondValue, String heartValueString, String poweredByResponse) {
        Bundle args = new Bundle();
        args.putString(DIAMOND_VALUE_KEY, diamondValue);
        args.putString(HEART_VALUE_KEY, heartValueString);
        args.putString(POWERED_BY_POPUP_DATA_KEY, poweredByResponse);
        PowerUpsBottomSheet fragment = new PowerUpsBottomSheet();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.BottomSheetDialog);
        parseArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.powerups_bottomsheet, container, false);
        setupViews();
        return rootView;
    }

    /**
     * getArguments must be non-null here, which holds when the fragment was created through
     * newInstance.
     */
    private void parseArguments() {
        diamondText = getArguments().getString(DIAMOND_VALUE_KEY);
        heartText = getArguments().getString(HEART_VALUE_KEY);
        String dataString = getArguments().getString(POWERED_BY_POPUP_DATA_KEY);
        // A null or malformed JSON string makes the JSONObject constructor throw, and the empty
        // catch then keeps the field defaults. Those defaults give no countdown, empty bars and
        // the extra-life label. A missing key gives 0 from optInt and an empty string from
        // optString.
        try {
            JSONObject poweredByData = new JSONObject(dataString);
            diamondResetProgress = poweredByData.optInt("progress_reset_diamond");
            extraLifeProgress = poweredByData.optInt("progress_extra_life");
            activeDays = poweredByData.optInt("days_activate");
            rechargeText = poweredByData.optString("recharge_in");
        }
        catch (Exception e) {

        }
    }

    private void resetTimer() {
        // Used as the completion callback handed to the countdown in setupViews.
        timer.setText("00:00:00");
    }

    private void onCloseClicked(View view) {
        dismiss();
    }

    /**
     * Appends a space and then text to the view's existing content, making the first occurrence of
     * the learn-more string inside text clickable. The text must contain that string, because
     * otherwise start is -1 and setSpan throws. Both callers pass the learn-more string itself, so
     * start is 0 and the whole appended text becomes the link.
     */
    private void appendLearnMoreLink(TextView tv, String text) {
        String learnmore = getString(R.string.learn_more);
        int start = text.indexOf(learnmore);

        SpannableString ss = new SpannableString(text);

        ClickableSpan span = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                // Opens the help center for one article section only when a network is available;
                // otherwise the no-internet dialog is shown on the hosting activity.
                if(AppUtils.isNetworkAvailable(getActivity())) {
                    HelpCenterConfiguration.Builder builder = HelpCenterActivity.builder();
                    builder.withArticlesForSectionIds(360010009932L);
                    builder.show(getActivity());
                }
                else {
                    showNoInternetDialog(getActivity());
                }
            }
        };
        ss.setSpan(span, start, start + learnmore.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        tv.setLinkTextColor(getResources().getColor(R.color.new_blue));
        // The transparent highlight removes the tap highlight. LinkMovementMethod, set below, is
        // what lets the ClickableSpan receive taps at all.
        tv.setHighlightColor(Color.TRANSPARENT);
        tv.append(" ");
        tv.append(ss);
        tv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void setupViews() {
        Typeface boldTypeface = ResourcesCompat.getFont(getActivity(), R.font.sf_pro_text_bold);
        Typeface regularTypeface = ResourcesCompat.getFont(getActivity(), R.font.sf_pro_text_regular);

        diamondValue = rootView.findViewById(R.id.txtDiamondValue);
        heartValue = rootView.findViewById(R.id.txtHeartValue);
        diamondFullView = rootView.findViewById(R.id.llDiamondFullView);
        diamondProgress = rootView.findViewById(R.id.llProgressDiamond);
        heartFullView = rootView.findViewById(R.id.llHeartFullView);
        heartProgress = rootView.findViewById(R.id.llProgressHeart);

        TextView tvTitle = rootView.findViewById(R.id.powerups_title);
        tvTitle.setTypeface(boldTypeface);
        TextView tvDesc = rootView.findViewById(R.id.powerups_lb_diamond_desc);
        tvDesc.setTypeface(regularTypeface);
        tvDesc = rootView.findViewById(R.id.powerups_lb_heart_desc);
        tvDesc.setTypeface(regularTypeface);

        TextView tvlabel = rootView.findViewById(R.id.txtDiamondTitle);
        tvlabel.setTypeface(boldTypeface);
        diamondValue.setTypeface(boldTypeface);

        tvlabel = rootView.findViewById(R.id.txtHeartTitle);
        tvlabel.setTypeface(boldTypeface);

        heartValue.setTypeface(boldTypeface);
        tvlabel = rootView.findViewById(R.id.txtDiamondTitle1);
        tvlabel.setTypeface(regularTypeface);
        timer = rootView.findViewById(R.id.txtDiamondTitle2);
        timer.setTypeface(boldTypeface);

        poweredByText = rootView.findViewById(R.id.txtHeartTitle1);
        poweredByText.setTypeface(regularTypeface);

        daysLabel = rootView.findViewById(R.id.txtHeartTitle3);
        daysLabel.setTypeface(regularTypeface);

        daysText = rootView.findViewById(R.id.txtHeartTitle2);
        daysText.setTypeface(boldTypeface);

        // Both description views get the same link appended after their own text.
        appendLearnMoreLink((TextView)rootView.findViewById(R.id.powerups_lb_diamond_desc), getString(R.string.learn_more));
        appendLearnMoreLink((TextView)rootView.findViewById(R.id.powerups_lb_heart_desc), getString(R.string.learn_more));

        ImageView closeButton = rootView.findViewById(R.id.powerups_btn_close);
        closeButton.setOnClickListener((v) -> onCloseClicked(v));

        // update values and positions
        if (!TextUtils.isEmpty(diamondText)) {
            diamondValue.setText(diamondText);
        }
        if (!TextUtils.isEmpty(heartText)) {
            heartValue.setText(heartText);
        }
        // A JSON null for recharge_in comes back from optString as the text "null", so it is
        // rejected along with an empty value. In both cases the timer keeps the text from its
        // layout.
        if (!TextUtils.isEmpty(rechargeText) && !rechargeText.equalsIgnoreCase("null")) {
            long endUTC = AppUtils.parseUtcMillis(rechargeText);
            timer.startCountdown(endUTC, () -> resetTimer());
        }
        // Zero or negative active days shows the extra-life-activated label and hides both day
        // views. Otherwise the count is formatted into label_no_of_days; for example, 3 days fills
        // its placeholder with 3.
        if (activeDays <= 0) {
            poweredByText.setText(getString(R.string.label_extra_life_activated));
            daysText.setVisibility(View.GONE);
            daysLabel.setVisibility(View.GONE);
        }
        else {
            poweredByText.setText(getString(R.string.label_powerby_play));
            daysText.setText(String.format(getString(R.string.label_no_of_days), activeDays));
            daysText.setVisibility(View.VISIBLE);
            daysLabel.setVisibility(View.VISIBLE);
        }

        // size the progress bars after a short delay, once the views have been laid out
        new Handler().postDelayed(()-> scheduleProgressUpdate(), 600);
    }

    private void scheduleProgressUpdate() {
        updateProgressBars();
    }

    private void updateProgressBars() {
        try {
            int fullWidthDiamond = diamondFullView.getWidth();
            int fullWidthHeart = heartFullView.getWidth();
            // Bar width is progress percent times container width divided by 100, multiplying
            // first so integer division does not round the fraction down to 0. For example, 45% of
            // an 800 px container gives 45*800/100 = 360 px. A container that has not been laid
            // out yet reports width 0 and gives an empty bar.
            int widthProgressDiamond = diamondResetProgress * fullWidthDiamond / 100;
            int widthProgressHeart = fullWidthHeart * extraLifeProgress / 100;
            FrameLayout.LayoutParams paramsDiamond = new FrameLayout.LayoutParams(widthProgressDiamond, ViewGroup.LayoutParams.MATCH_PARENT);
            FrameLayout.LayoutParams paramsHeart = new FrameLayout.LayoutParams(widthProgressHeart, ViewGroup.LayoutParams.MATCH_PARENT);
            // New FrameLayout params fix each bar's width and fill the parent's height, and
            // requestLayout applies the change.
            diamondProgress.setLayoutParams(paramsDiamond);
            heartProgress.setLayoutParams(paramsHeart);
            diamondProgress.requestLayout();
            heartProgress.requestLayout();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showNoInternetDialog(final Activity activity) {
        final AlertDialog alertDialog;
        try {
            // Nothing is shown for a finishing activity. A null activity throws here and is caught
            // below, so no dialog appears.
            if (activity.isFinishing())
                return;

            // Dismisses the progress indicator managed by AppUtils before the dialog is built.
            AppUtils.dismissProgress();
            alertDialog = new AlertDialog.Builder(getActivity()).create();
            alertDialog.setCancelable(false);
            alertDialog.setTitle(getString(R.string.no_internet_title));
            alertDialog.setMessage(getString(R.string.no_internet_desc));
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.tr_ok), (dialog, which) -> dialog.dismiss());
        }
        catch (Exception e) {
            e.printStackTrace();
            return;
        }

        try {
            if (!activity.isFinishing()) {
                alertDialog.show();
            }
            // The button is tinted only after show because AlertDialog creates its buttons when it
            // is shown. If show was skipped, getButton returns null and the empty catch absorbs
            // the resulting failure.
            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(activity, R.color.yellow));
        }
        catch (Exception e) {
        }
    }
}
