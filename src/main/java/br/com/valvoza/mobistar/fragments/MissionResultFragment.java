/*
 * Shows the result popup at the end of a mission or timed game. newInstance packs the results into
 * an arguments bundle, onCreate copies them into fields, onCreateView inflates and binds the
 * views, and onResume fills in text, plays a sound, animates and picks either the timed-game
 * layout or the points layout. The host activity must implement OnResultListener, which the close
 * button calls; onAttach enforces this and onDetach clears it. Sound playback is stopped in both
 * onPause and onDestroy.
 */
package br.com.valvoza.mobistar.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import br.com.valvoza.mobistar.AppUtils;
import br.com.valvoza.mobistar.R;
import br.com.valvoza.mobistar.activities.home.ShowActivity;
import br.com.valvoza.mobistar.helpers.MobistarUtils;
import br.com.valvoza.mobistar.utils.CountAnimationTextView;
import br.com.valvoza.mobistar.utils.SoundPlayerManager;

import java.util.concurrent.TimeUnit;

public class MissionResultFragment extends TypefaceFragment {

    /**
     * Number views that count up from zero; the three numbered counters show minutes, seconds and
     * milliseconds of a timed game.
     */
    CountAnimationTextView thirdCounter, timedAnswerText, secondCounter, firstCounter, pointsText;
    LinearLayout contentLayout, timedLayout, rootView;
    TextView rankingLabel, titleText, pointsTitleText, descriptionText;
    AppCompatButton btnAction;
    CardView ivBackGroundRanking;
    ImageView imageIcon;
    View bgView;
    ConstraintLayout btnClose;
    AppCompatTextView tvPts, tvPlus;
    /**
     * Filled from the arguments in onCreate; they decide which branch onResume takes and how the
     * points are styled.
     */
    boolean isTimedGame = false, isPastGame = false, isMoneyPrize = false;
    /**
     * Raw strings from the arguments. elapsedTimeText and totalCorrectAnswer are parsed as
     * integers in onResume, and elapsedTimeText is read as a count of milliseconds.
     */
    String pointsValue, amountText, rankingText, totalCorrectAnswer, elapsedTimeText, gameTitle;
    private OnResultListener listener;
    /**
     * One player per fragment, so stopAll in onPause and onDestroy only silences sounds this
     * screen started.
     */
    SoundPlayerManager soundPlayer = new SoundPlayerManager();

    /**
     * Must run from onCreateView before onResume, which uses every field bound here. The timed
     * layout and ranking card start hidden, and only the timed branch of onResume shows them
     * again. The fonts are inherited from the base fragment.
     */
    private void bindViews(View view) {
        rootView = view.findViewById(R.id.root_view);
        titleText = view.findViewById(R.id.txtTitle);
        descriptionText = view.findViewById(R.id.txtDescription);
        pointsTitleText = view.findViewById(R.id.txtPointsTitle);
        pointsText = view.findViewById(R.id.txtPoints);
        btnAction = view.findViewById(R.id.btnAction);
        imageIcon = view.findViewById(R.id.imageIcon);
        btnClose = view.findViewById(R.id.btnClose);
        timedLayout = view.findViewById(R.id.llTimed);
        timedAnswerText=view.findViewById(R.id.tvTimedAns);
        timedAnswerText.setTypeface(heavyFont);
        rankingLabel = view.findViewById(R.id.tvRanking);
        ivBackGroundRanking = view.findViewById(R.id.ivBackGroundRanking);
        bgView = view.findViewById(R.id.bgView);

        timedLayout.setVisibility(View.GONE);
        ivBackGroundRanking.setVisibility(View.GONE);

        btnAction.setTypeface(boldFont);
        titleText.setTypeface(boldFont);
        descriptionText.setTypeface(regularFont);
        pointsTitleText.setTypeface(boldFont);
        pointsText.setTypeface(heavyFont);

        firstCounter = view.findViewById(R.id.tv1);
        secondCounter = view.findViewById(R.id.tv2);
        thirdCounter = view.findViewById(R.id.tv3);
        tvPts = view.findViewById(R.id.tvPts);
        tvPlus = view.findViewById(R.id.tvPlus);
        contentLayout = view.findViewById(R.id.lLayout);
    }

    /**
     * Shares the referral code and sets the static hideShowFrame flag on ShowActivity.
     */
    private void onTimedShareClick(View view) {
        AppUtils.shareReferralCode(getActivity());
        ShowActivity.hideShowFrame = true;
    }

    /**
     * Does the same as the timed share handler but is wired to the non-timed branch.
     */
    private void onShareClick(View view) {
        AppUtils.shareReferralCode(getActivity());
        ShowActivity.hideShowFrame = true;

    }


    /**
     * The null check covers clicks that arrive after onDetach has cleared the listener.
     */
    private void onCloseClick(View view) {
        if (null != listener) listener.onCloseRequested();
    }

    /**
     * Each counter animates from 0 to its parsed value over one second with an accelerating curve.
     * When it ends, the padded string replaces the plain number, so "07" parses to 7 for the
     * animation and shows as "07" at the end. All three strings must parse as integers.
     */
    private void startCounters(final String minutes, final String seconds, final String milliSeconds) {

        firstCounter.setDuration(1000);
        firstCounter.setInterpolator(new AccelerateInterpolator());
        firstCounter.animateValue(0, Integer.parseInt(minutes));
        firstCounter.setListener(new CountAnimationTextView.CountAnimationListener() {
            @Override
            public void onValueStart(Object start) {

            }

            @Override
            public void onValueEnd(Object end) {
                firstCounter.setText(minutes);
            }
        });
        secondCounter.setDuration(1000);
        secondCounter.setInterpolator(new AccelerateInterpolator());
        secondCounter.animateValue(0, Integer.parseInt(seconds));
        secondCounter.setListener(new CountAnimationTextView.CountAnimationListener() {
            @Override
            public void onValueStart(Object start) {

            }

            @Override
            public void onValueEnd(Object end) {
                secondCounter.setText(seconds);
            }
        });
        thirdCounter.setDuration(1000);
        thirdCounter.setInterpolator(new AccelerateInterpolator());
        thirdCounter.animateValue(0, Integer.parseInt(milliSeconds));
        thirdCounter.setListener(new CountAnimationTextView.CountAnimationListener() {
            @Override
            public void onValueStart(Object start) {

            }

            @Override
            public void onValueEnd(Object end) {
                thirdCounter.setText(milliSeconds);
            }
        });

    }

    /**
     * The keys written here must match the ones onCreate reads. The game title is stored under the
     * "gamePromoter" key.
     */
    public static MissionResultFragment newInstance(int extraPopupTime, boolean isGameWin, boolean isPastGame,
                                                    String point, String amount, boolean isMoneyPrize, String gameTitle,
                                                    boolean isTimedGame,
                                                    String elapsedTimeText, String totalCorrectAnswer, String ranking) {
        MissionResultFragment fragment = new MissionResultFragment();
        Bundle args = new Bundle();
        args.putInt("extraPopupTime", extraPopupTime);
        args.putBoolean("IsGameWin", isGameWin);
        args.putBoolean("isPastGame", isPastGame);
        args.putString("Point", point);
        args.putString("Amount", amount);
        args.putBoolean("isMoneyPrize", isMoneyPrize);
        args.putString("gamePromoter", gameTitle);
        args.putBoolean("isTimedGame", isTimedGame);
        args.putString("elapsedTimeText", elapsedTimeText);
        args.putString("totalCorrectAnswer", totalCorrectAnswer);
        args.putString("ranking", ranking);

        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Both onAttach overloads make the same check, and either one fails fast if the host does not
     * implement OnResultListener.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof OnResultListener) {
            listener = (OnResultListener) activity;
        } else {
            throw new RuntimeException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnResultListener) {
            listener = (OnResultListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Without arguments the fields keep their defaults: false flags and null strings.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            getArguments().getInt("extraPopupTime");
            isPastGame = getArguments().getBoolean("isPastGame");
            pointsValue = getArguments().getString("Point");
            gameTitle = getArguments().getString("gamePromoter");
            isTimedGame = getArguments().getBoolean("isTimedGame");
            elapsedTimeText = getArguments().getString("elapsedTimeText");
            totalCorrectAnswer = getArguments().getString("totalCorrectAnswer");
            rankingText = getArguments().getString("ranking");
            amountText = getArguments().getString("Amount");
            isMoneyPrize = getArguments().getBoolean("isMoneyPrize");
        }
    }

    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container
     * itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mission_success_fail, container, false);
        bindViews(view);
        return view;
    }

    @Override
    public void onDestroy() {
        soundPlayer.stopAll();
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Stops the result sound so it does not keep playing while the screen is paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        soundPlayer.stopAll();
    }

    /**
     * All of this runs on every resume, so coming back to the fragment replays the entrance
     * animation, the sound and the counters.
     */
    @Override
    public void onResume() {
        super.onResume();
        Animation animBounce = AnimationUtils.loadAnimation(getActivity(), R.anim.model_up);
        rootView.startAnimation(animBounce);
        // The no-argument Handler posts to the calling thread's looper, here the main thread.
        // After 1200 ms it dims the background view to half opacity.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                bgView.setAlpha(.5f);
            }
        }, 1200);
        // Both branches play the same sound and set the same icon. They differ in the title, the
        // description and which share handler the button gets.
        if (isTimedGame) {
            soundPlayer.playSound(getActivity(), R.raw.mission_winner, 0, false);
            titleText.setText(getString(R.string.timed_game_completed));
            imageIcon.setImageResource(R.drawable.ic_trofi);
            descriptionText.setText(getString(R.string.timed_game_completed_desc));
            btnAction.setText(getString(R.string.tr_share));
            btnAction.setOnClickListener(view -> onTimedShareClick(view));

        } else {
            soundPlayer.playSound(getActivity(), R.raw.mission_winner, 0, false);
            titleText.setText(getString(R.string.label_mission_accomplished));
            imageIcon.setImageResource(R.drawable.ic_trofi);
            descriptionText.setText(getString(R.string.label_mission_success_desc));
            btnAction.setText(getString(R.string.tr_share));
            btnAction.setOnClickListener(view -> onShareClick(view));
            // A past game greys out the points border and the points, plus and "pts" text. The
            // points are then shown as "0" further down.
            if (isPastGame) {
                contentLayout.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.strike_grey));
                pointsText.setTextColor(getResources().getColor(R.color.disable_view_op70));
                tvPlus.setTextColor(getResources().getColor(R.color.disable_view_op70));
                tvPts.setTextColor(getResources().getColor(R.color.disable_view_op70));
            }
        }
        btnClose.setOnClickListener(view -> onCloseClick(view));
        // The title is prefixed with '#', so "Quiz" shows as "#Quiz".
        pointsTitleText.setText("#" + gameTitle);

        // The timed branch swaps the points block for the timed block and ranking card, counts up
        // the correct answers over 1200 ms and then fills the time counters.
        if (isTimedGame) {
            contentLayout.setVisibility(View.GONE);
            timedLayout.setVisibility(View.VISIBLE);
            ivBackGroundRanking.setVisibility(View.VISIBLE);
            timedAnswerText.setDuration(1200);
            timedAnswerText.setInterpolator(new AccelerateInterpolator());
            timedAnswerText.animateValue(0, Integer.parseInt(totalCorrectAnswer));
            // Appends the ordinal sign, so a ranking of "3" shows as "3º".
            rankingLabel.setText(rankingText+"º");
            try {
                // A zero or negative time returns early, which skips the time counters. A parse
                // failure lands in the empty catch with the same result.
                int timeTakenInMs = Integer.parseInt(elapsedTimeText);
                if (timeTakenInMs < 1) { return; }
                // split the elapsed time into minutes, seconds and remaining milliseconds
                long minutes = TimeUnit.MILLISECONDS.toMinutes(timeTakenInMs);
                // Worked example: 125450 ms gives 2 minutes, leaving 5450 ms, then 5 seconds,
                // leaving 450 ms. The minutes and seconds become "02" and "05", and the 450 is
                // formatted by formatTimeUnit.
                timeTakenInMs -= (int) TimeUnit.MINUTES.toMillis(minutes);

                long seconds = TimeUnit.MILLISECONDS.toSeconds(timeTakenInMs);
                timeTakenInMs -= TimeUnit.SECONDS.toMillis(seconds);
                int milliSeconds = (int) timeTakenInMs;


                String min = "";
                String sec = "";
                String mil = "";
                // Zero-pads single digits only, so 75 minutes stays "75".
                if (minutes < 10)
                    min = "0" + minutes;
                else {
                    min = "" + minutes;
                }
                if (seconds < 10)
                    sec = "0" + seconds;
                else {
                    sec = "" + seconds;
                }
                mil = MobistarUtils.formatTimeUnit(milliSeconds);
                final String minutes1 = min;
                final String seconds1 = sec;
                final String milliseconds1 = mil;
                // The counters start one second later. The values are copied into final locals so
                // the lambda can capture them.
                new Handler().postDelayed(() -> {
                    startCounters(minutes1, seconds1, milliseconds1);
                }, 1000);
            } catch (Exception ignore) {
            }
        } else {
            // The non-timed branch shows the points block and hides the timed block again.
            contentLayout.setVisibility(View.VISIBLE);
            pointsText.setVisibility(View.VISIBLE);
            timedLayout.setVisibility(View.GONE);
            ivBackGroundRanking.setVisibility(View.GONE);

            // A money prize shows the amount formatted as currency and hides the "pts" label.
            if (isMoneyPrize) {
                pointsText.setText(MobistarUtils.formatCurrencyFromText(amountText));
                tvPts.setVisibility(View.GONE);
            } else {
                tvPts.setVisibility(View.VISIBLE);
                // An empty value or the literal text "null" leaves pointsText with its layout
                // text. Otherwise a past game shows "0" in place of the points.
                if (!TextUtils.isEmpty(pointsValue) && !pointsValue.equalsIgnoreCase("null")) {
                    pointsText.setText(isPastGame ? "0" : pointsValue);
                }
            }
        }

    }


    /**
     * Implemented by the host activity. onCloseRequested is called when the close button is
     * tapped.
     */
    public interface OnResultListener {
        void onCloseRequested();
    }

}
