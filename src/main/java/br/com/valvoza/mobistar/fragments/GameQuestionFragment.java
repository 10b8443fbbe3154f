/*
 * Shows one quiz question in two phases. showQuestion shuffles the answers, builds one option view
 * per answer and starts the phase-1 countdown. showAnswerResult rebuilds those options in the same
 * shuffled order, marks them from a vote summary and restarts the countdown as phase 2. Taps go
 * through answerCallback, which records the pick, reports it to the host's QuestionListener and
 * ends phase 1 early. finishQuestion runs when a countdown ends or a pick is accepted, shows the
 * time-up badge and reports the finished stage. selectedAnswerId, canRetry, isFree and phase are
 * shared by these paths, and showQuestion must run before showAnswerResult because the latter
 * reuses shuffledAnswers.
 */
package br.com.valvoza.mobistar.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import br.com.valvoza.mobistar.R;
import br.com.valvoza.mobistar.activities.home.ShowActivity;
import br.com.valvoza.mobistar.helpers.MobistarUtils;
import br.com.valvoza.mobistar.helpers.PillBackgroundListener;
import br.com.valvoza.mobistar.helpers.TransitionUtils;
import br.com.valvoza.mobistar.utils.SoundPlayerManager;
import br.com.valvoza.mobistar.views.AnswerSelectionPolicy;
import br.com.valvoza.mobistar.views.DampedCosineInterpolator;
import br.com.valvoza.mobistar.views.TutorialAnswerView;

import com.dansdev.library_autofittextview.AutofitTextView;
import com.vaibhavlakhera.circularprogressview.CircularProgressView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameQuestionFragment extends TypefaceFragment
{
    /**
     * Created with the no-argument constructor, so it posts timerRunnable to the looper of the
     * thread that built the fragment.
     */
    Handler handler = new Handler();

    private QuestionListener listener;
    /**
     * -1 means no pick in the current question; showQuestion resets it and canSelect sets it.
     */
    int selectedAnswerId = -1;
    /**
     * -1 until a result is shown, then 1 when the pick matched the correct id and 0 when the pick
     * was another option.
     */
    public int answerResult=-1;
    ConstraintLayout cardView, timingView,optionsView;
    CircularProgressView progressView;
    CountDownTimer questionTimer;
    RelativeLayout wrongView,alertView,timeUpView;
    /**
     * Whether picks are accepted; it comes from showQuestion and is cleared in showAnswerResult
     * after a wrong pick or no pick.
     */
    boolean canRetry;
    TextView alertLabel;
    AutofitTextView questionText;
    /**
     * 1 while the question is open and 2 while the result is shown; finishQuestion and
     * startQuestionTimer branch on it.
     */
    int phase;
    /**
     * Holds the whole seconds left at the last tick, not the seconds passed.
     */
    int elapsedSeconds;
    /**
     * Kept so that phase 2 rebuilds the options in the order the player saw.
     */
    JSONArray shuffledAnswers;
    LinearLayout correctView, freeView;
    private TextView countdownLabel;
    boolean isFree;
    /**
     * correctSound plays the question and result cues, and timerSound plays the final-seconds
     * warning, so each set can be stopped on its own.
     */
    SoundPlayerManager correctSound = new SoundPlayerManager();
    SoundPlayerManager timerSound = new SoundPlayerManager();


    /**
     * Posted by startQuestionTimer to fire 4 s before the phase-1 countdown ends, for example at
     * 6000 ms for a 10 s question. It stops earlier timer sounds first so that the warnings never
     * overlap.
     */
    Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            timerSound.stopAll();
            timerSound.playSound( getActivity(),  R.raw.live_3_sec_timer,0,false);
        }
    };

    /**
     * Must run before any show method, because they all use these fields. It also hides every
     * result badge until a phase shows it.
     */
    private void bindViews( View v) {
        cardView = v.findViewById(R.id.show_question_card_view);
        timingView = v.findViewById(R.id.show_question_timing_view);
        ConstraintLayout timerView = v.findViewById(R.id.show_question_timer_view);
        progressView = v.findViewById(R.id.show_progress_view);
        ImageView img = v.findViewById(R.id.img);

        timeUpView = v.findViewById(R.id.show_question_timeup_view);
        timeUpView.addOnLayoutChangeListener(new PillBackgroundListener() );
        // INVISIBLE keeps the space of the time-up badge in the layout, while the GONE badges
        // below give up their space.
        timeUpView.setVisibility(View.INVISIBLE);

        TextView tv = v.findViewById(R.id.show_question_lb_timeup);
        tv.setTypeface(boldFont);
        
        questionText = v.findViewById(R.id.show_lb_question);
        questionText.setTypeface(boldFont);

        optionsView = v.findViewById(R.id.show_question_option_view);
        correctView = v.findViewById(R.id.show_correct_view);
        correctView.addOnLayoutChangeListener(new PillBackgroundListener() );

        freeView = v.findViewById(R.id.show_free_view);
        freeView.addOnLayoutChangeListener(new PillBackgroundListener() );

        wrongView = v.findViewById(R.id.show_wrong_view);
        wrongView.addOnLayoutChangeListener(new PillBackgroundListener() );

        alertView = v.findViewById(R.id.show_question_alert_view);
        alertView.addOnLayoutChangeListener(new PillBackgroundListener() );

        correctView.setVisibility(View.GONE);
        freeView.setVisibility(View.GONE);
        wrongView.setVisibility(View.GONE);
        alertView.setVisibility(View.GONE);

        alertLabel = v.findViewById(R.id.show_question_alert_lb);
        alertLabel.setTypeface(boldFont);
        tv = v.findViewById(R.id.show_question_alert_lb3);
        tv.setTypeface(boldFont);
        
        countdownLabel = v.findViewById(R.id.tv_count_down);
        countdownLabel.setTypeface(heavyFont);
    }

    /**
     * Scales by the horizontal physical dpi over the 160 dpi baseline; for example, at 320 xdpi,
     * 112 dp becomes 224 px.
     */
    private int dpToPx( int dp) {
        return Math.round(dp * (getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    /**
     * Stacks one TutorialAnswerView per answer from the top of optionsView. margin is 32 dp split
     * by the count, and the height left after the gaps is shared out, capped at 61 dp. With 4
     * answers and 300 dp available, margin is 8 and height is 300 − 24 = 276, so each view gets 69
     * dp, which is capped to 61. An empty array adds no views and does not throw, because all the
     * divisions are in float.
     */
    private void buildAnswerOptions( JSONArray answers) throws JSONException {
        optionsView.removeAllViews();

        int margin = Math.round(32f / answers.length() );
        int numberofpx = availableOptionHeight();
        int numberofdp = MobistarUtils.pxToDp(numberofpx);
        float height = ((float) numberofdp * 1f) - ((float) margin * (float)(answers.length() - 1 ) ) * 1f;
        int tvHeight = Math.round(height / (float) answers.length());

        //--- To make option views not larger than a specific height, when they are few off them
        if( tvHeight > 61) tvHeight = 61;

        for(int a = 0; a < answers.length(); a++)
        {
            optionsView.requestLayout();
            

            // Create a view for this answer option
            JSONObject answerObject = answers.getJSONObject(a);
            String answer = answerObject.getString("answer");
            int value = answerObject.getInt("id");
            // Clears any warning still posted from an earlier question before startQuestionTimer
            // posts a new one.
            handler.removeCallbacks(timerRunnable);
            TutorialAnswerView answerView = new TutorialAnswerView( getActivity(),timerSound);
            // Ids must be unique and non-zero because the ConstraintSet refers to them.
            answerView.setId(a + 100);
            ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    MobistarUtils.dpToPx(tvHeight)
            );

            // The vertical position comes only from this margin; for example, the third option (a
            // = 2) sits (8 + 61) × 2 = 138 dp down.
            int topMargin = MobistarUtils.dpToPx((margin + tvHeight) * a);
            params.setMargins(0, topMargin, 0,0);

            answerView.setLayoutParams(params);

            answerView.bind( answer, value, answerCallback, MobistarUtils.dpToPx(tvHeight));
            optionsView.addView(answerView);

            // Constraints are only relative to the parent, no need for cross referencing
            ConstraintSet set = new ConstraintSet();
            // Cloning first makes the set cover the views already added, and each new view is then
            // pinned to the parent's start, end and top.
            set.clone(optionsView);
            set.connect(a + 100, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
            set.connect(a + 100, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
            set.connect(a + 100, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
            set.applyTo(optionsView);
            TransitionUtils.beginTransition(optionsView);
        }
    }

    /**
     * The space for the options is half the screen height, less 112 dp and less 6 % of that half;
     * on a 2000 px screen at 320 xdpi this gives 1000 − 224 − 60 = 716 px.
     */
    private int availableOptionHeight() {
        int halfScreenHeight = MobistarUtils.getScreenHeight(getActivity()) /2;
        int height = halfScreenHeight - dpToPx(56 + 56 );

        height -= (int) (halfScreenHeight * 0.06f);
        return (height);
    }

    private void showQuestionView() {
        cardView.setVisibility(View.VISIBLE);
    }

    /**
     * Each option view consults this policy. A tap is accepted only when canRetry or isFree holds.
     * On acceptance it cancels a running countdown and ends the phase at once as not timed out;
     * when the countdown is already gone, finishQuestion is not called again.
     */
    private AnswerSelectionPolicy answerCallback = new AnswerSelectionPolicy() {
        @Override
        public Boolean canSelect(int selectedAnswerId) {
            if( canRetry || isFree) {
                GameQuestionFragment.this.selectedAnswerId = selectedAnswerId;
                listener.onAnswerSelected(selectedAnswerId);
                if( questionTimer != null) {
                    questionTimer.cancel();
                    questionTimer = null;
                    finishQuestion(false);
                }
                return true;
            } else return false;
        }

        @Override
        public Boolean canAnswer() {
            int messageResId = 0;
            if (selectedAnswerId == -1) {
                if ( canRetry || isFree ) {
                    return true;
                } else {
                    messageResId = R.string.tr_game_alert_watch;
                }
            }
            else {
                timingView.setVisibility(View.INVISIBLE);
                if (canRetry || isFree) {
                    messageResId = R.string.tr_game_alert_prohibited;
                } else {
                    messageResId = R.string.tr_game_alert_watch;
                }
            }

            alertLabel.setText(getString(messageResId));

            if( timeUpView.getVisibility() == View.VISIBLE) { // If the time is already up, ignore alert
                return false;
            }

            alertView.setVisibility(View.VISIBLE);
            timingView.setVisibility(View.INVISIBLE);
            return false;
        }
    };

    /**
     * Tells the listener, if attached, that a stage ended; for stage 2 it also asks a ShowActivity
     * host for the next question's intro. Exceptions are printed, not thrown, so a failing host
     * call does not escape the timer or animation callback.
     */
    private void notifyStage( int stage) {
        if( listener != null ) {

            listener.onStageFinished();

        }

        try {
            if( stage == 2 ) {
                Activity ac = getActivity();
                if(ac instanceof ShowActivity)
                {
                    ShowActivity showActivity = (ShowActivity)getActivity();
                    if(showActivity != null) {
                        showActivity.showNextQuestionIntro();
                    }
                }

            }
        } catch (Exception e) { e.printStackTrace();}
    }

    private void notifyCurrentStage() {
        notifyStage( phase);
    }

    /**
     * Posted by showQuestion after setText, so that the autofit text view redraws with the new
     * question.
     */
    private void refreshQuestionLayout() {
        questionText.invalidate();
    }

    /**
     * Ends the current phase. In phase 1 a timeout bounces the time-up badge and reports the stage
     * when the animation ends, while an accepted pick reports it after 200 ms. Phase 2 hides the
     * time-up badge and reports stage 2 at the end.
     */
    private void finishQuestion( boolean timeElapsed) {
        correctSound.stopAll();

        // The invisible countdown label marks a phase already finished, so a second call does
        // nothing; for example, a timer finishing after a pick does nothing. startQuestionTimer
        // shows the label again.
        if(countdownLabel.getVisibility() == View.INVISIBLE) return;

        countdownLabel.setVisibility(View.INVISIBLE);

        if( phase == 1 ) {
            try {
                // When detached, the phase-1 badge changes and the stage report are skipped.
                if( getActivity() == null || !isAdded() )
                {

                } else {
                    correctView.setVisibility(View.GONE);
                    freeView.setVisibility(View.GONE);
                    wrongView.setVisibility(View.GONE);
                    alertView.setVisibility(View.GONE);

                    if ( timeElapsed ) {
                        timeUpView.setVisibility(View.VISIBLE);

                        final Animation animation = AnimationUtils.loadAnimation( getActivity(), R.anim.anim_bunce);
                        animation.setInterpolator(new DampedCosineInterpolator(0.2, 20));
                        timeUpView.startAnimation(animation);

                        // The listener is attached after startAnimation, but the end callback
                        // still arrives because the animation finishes on a later frame.
                        animation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationEnd(Animation animation) {
                                notifyStage(phase);
                            }

                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                        });
                    }
                    else {
                        // Uses a new Handler rather than the field, so cancelPending does not
                        // remove this report.
                        new Handler().postDelayed( () -> notifyCurrentStage(),200);
                    }

                }

            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        }
        else {
            timeUpView.setVisibility(View.INVISIBLE);
        }

        // After phase 1 this hides only the timing view. In phase 2 all badges are hidden once no
        // retry is left or a pick was made.
        if (( canRetry == false || selectedAnswerId != -1) && this.phase != 1 ) {
            correctView.setVisibility(View.GONE);
            freeView.setVisibility(View.GONE);
            wrongView.setVisibility(View.GONE);
            alertView.setVisibility(View.GONE);
        }
        else {
            timingView.setVisibility(View.INVISIBLE);
        }

        if( phase == 2 ) {
            notifyStage( phase);
        }
    }

    public GameQuestionFragment() {}

    /**
     * Stores the streaming data under "streaming_data", which onCreate reads back.
     */
    public static GameQuestionFragment newInstance(String streamingData) {
        GameQuestionFragment fragment = new GameQuestionFragment();
        Bundle args = new Bundle();
        args.putString("streaming_data", streamingData);
        fragment.setArguments(args);
        return fragment;
    }
    

    @SuppressLint("ObjectAnimatorBinding")
    private void startQuestionTimer(int seconds ) {
        timeUpView.setVisibility(View.INVISIBLE);

        if( phase == 1 ) {
            timingView.setVisibility(View.VISIBLE);
            handler.postDelayed(timerRunnable,  ( seconds - 4 ) * 1000);
        }
        if( seconds <= 0 ) seconds = 2;

        // Progress and total are kept in 10 ms steps to match onTick's millisUntilFinished / 10;
        // for example, a 10 s countdown gives a total of 1000.
        progressView.setProgress( 100 * seconds,false);
        progressView.setTotal( 100 * seconds);
        listener.onTimerStarted();

        countdownLabel.setVisibility(View.VISIBLE);
        startCountdown(seconds);
    }

    /**
     * Called from onDestroy; it stops the countdown and the pending warning.
     */
    private void cancelPending() {
        if( questionTimer != null) {
            questionTimer.cancel();
        }
        handler.removeCallbacks(timerRunnable);
    }

    /**
     * False until buildAnswerOptions has added views, and showAnswerResult returns early in that
     * case.
     */
    public boolean hasOptions() {
        return optionsView.getChildCount() > 0;
    }

    public void stopTimers()
    {
    }

    /**
     * ATTENTION: This will run the progress bar and the countdown timer over again
     */
    public void showAnswerResult(int answerId, JSONObject summary, int xSeconds, String correctStr, String msgWrong, boolean lastQuestion, boolean isFree) throws JSONException {
        // Marks the result for the current question. The votes in summary are summed into total;
        // for example, {"7":30,"9":10} gives 40. Every option id must be a key in summary, or
        // getInt throws JSONException. In free mode the correct id is taken to be the player's
        // pick, so the pick counts as right.
        this.isFree = isFree;

        // Returning before phase changes makes a call without an earlier showQuestion do nothing.
        if (optionsView.getChildCount() == 0) return;
        phase = 2;
        // The result countdown is 2 s shorter; for example, 7 gives 5 s, and values of 2 or less
        // become 2 s through the clamp in startQuestionTimer.
        startQuestionTimer( xSeconds - 2 );
        buildAnswerOptions(shuffledAnswers);

        Iterator<String> keys = summary.keys();
        int total = 0;
        while(keys.hasNext()) {
            String key = keys.next();
            total += summary.getInt(key);
        }

        if (this.isFree) {   // If this is free mode, set the correct to match selected id
            answerId = selectedAnswerId;
        }

        int correctCount = 0;
        boolean hasNonAnswered = false;
        for( int a = 0; a < optionsView.getChildCount(); a++) {
            TutorialAnswerView answerView =  (TutorialAnswerView) optionsView.getChildAt(a);

            int otherAnswerId = answerView.getAnswerId();
            int votes = summary.getInt( String.valueOf( otherAnswerId ) );
            String theAnswerState;
            // This test does not depend on the option, so correctCount is either the option count
            // or 0, and it is only checked for being above 0.
            if ( selectedAnswerId == answerId ) {
                correctCount++;
                answerResult = 1;
            }

            // The correct option is marked "correct". The player's other pick is marked "wrong",
            // which ends retries and reports that option's votes. All others are "neutral".
            if (otherAnswerId == answerId) {
                theAnswerState = "correct";
                if ( otherAnswerId == selectedAnswerId ) {
                    boolean isAllowed = canRetry;
                }
            } else if( otherAnswerId == selectedAnswerId ) {
                answerResult=0;
                theAnswerState = "wrong";
                canRetry = false;
                listener.onAnswerReset();
                listener.onAnswerRevealed( total, votes, answerView.getTitle());
            } else {
                theAnswerState = "neutral";
                // With no pick, only the first neutral option triggers the single reset-and-reveal
                // report.
                if( selectedAnswerId == -1 ) {
                    if( hasNonAnswered == false ) {
                        hasNonAnswered = true;
                        canRetry = false;
                        listener.onAnswerReset();
                        listener.onAnswerRevealed( total, votes, answerView.getTitle());
                    }
                }
            }

            answerView.showResult(votes, total, theAnswerState);
        }

        // Outside free mode this plays the result sound and shows the correct or wrong badge; free
        // mode shows only the free badge.
        if( this.isFree == false) {
            // Play correct or wrong answer sound
            freeView.setVisibility( View.GONE);
            if( correctCount > 0 ) {
                correctSound.playSound( getActivity(),  R.raw.mission_correct_answer,0,false);
                correctView.setVisibility(View.VISIBLE);
                wrongView.setVisibility(View.GONE);
            } else {
                correctSound.playSound( getActivity(), R.raw.mission_wrong_answer,0,false);
                correctView.setVisibility(View.GONE);
                wrongView.setVisibility(View.VISIBLE);
            }
        }
        else {
            // This is Free mode, no alerts
            freeView.setVisibility(View.VISIBLE);
            correctView.setVisibility(View.GONE);
            wrongView.setVisibility(View.GONE);
        }

        alertView.setVisibility( View.GONE);
        timingView.setVisibility(View.INVISIBLE);

        showQuestionView();
    }

    /**
     * Shows a new question with its answers in random order.
     *
     * @param theCanRetry whether a player who has answered wrong can still answer
     */
    public void showQuestion( JSONObject question, boolean theCanRetry, int xSeconds, String correct, String msgWrong, boolean isFree) throws JSONException {
        // Starts phase 1 for a new question. It plays the cue, clears the previous pick and
        // result, shows the timing view and hides the result badges. The indices 0..n−1 are
        // shuffled and the answers copied in that order; for example, [2,0,1] gives the third,
        // first, then second answer.
        correctSound.playSound(getActivity(), R.raw.mission_question_presented, 0,false);
        this.isFree = isFree;

        selectedAnswerId = -1;
        answerResult=-1;

        timeUpView.setVisibility( View.INVISIBLE);
        optionsView.setVisibility( View.VISIBLE);
        timingView.setVisibility( View.VISIBLE);
        correctView.setVisibility( View.GONE);
        freeView.setVisibility( View.GONE);
        wrongView.setVisibility( View.GONE);
        alertView.setVisibility( View.GONE);
        
        canRetry = theCanRetry;
        String title = question.getString("question");

        JSONArray answers = question.getJSONArray("answers");
        List<Integer> ids = new ArrayList<Integer>();
        for(int a = 0; a < answers.length(); a++)      
            ids.add( a );
        Collections.shuffle(ids);
        shuffledAnswers = new JSONArray();
        for( int idx: ids)
            shuffledAnswers.put( answers.get( idx));

        for(int a = 0; a < shuffledAnswers.length(); a++)
             ids.add( a );
        boolean auto = question.optBoolean( "islast", false);

        questionText.setText(Html.fromHtml(title));
        questionText.post( () -> refreshQuestionLayout()); // Refresh the text view after it has updated
        showQuestionView();

        buildAnswerOptions( shuffledAnswers );
        // Set after the options are built and before the timer starts, because startQuestionTimer
        // checks for phase 1.
        phase = 1;

        // A positive per-question "question_time" overrides xSeconds.
        boolean hasQuestionTime = question.has("question_time") && question.getInt("question_time") > 0;
        startQuestionTimer(hasQuestionTime ? question.getInt("question_time") : xSeconds);
    }



    /**
     * Ticks every 50 ms. The label shows whole seconds left and the progress shows hundredths; for
     * example, 2950 ms left gives "2" and 295. onFinish reports a timeout through finishQuestion.
     */
    public void startCountdown(int seconds) {
        tickCount = 0;
        // A timer still running from the previous phase or question is cancelled, so only the new
        // one finishes the stage.
        if( questionTimer != null) {
            questionTimer.cancel();
        }
        questionTimer = new CountDownTimer(seconds * 1000, 50) {
            @Override
            public void onFinish() {
                correctSound.stopAll();
                finishQuestion(true);
            }

            @Override
            public void onTick(long millisUntilFinished) {
                int secondsLeft = (int) millisUntilFinished / 1000;
                elapsedSeconds = secondsLeft;
                progressView.setProgress((int) (millisUntilFinished / 10), false);
                countdownLabel.setText(String.valueOf(secondsLeft));
                tickCount++;
            }
        }.start();
    }

    /**
     * Counts the ticks since the last startCountdown.
     */
    int tickCount = 0;

    /**
     * Both onAttach overloads require the host to implement QuestionListener and throw otherwise.
     */
    @Override
    public void onAttach( Activity activity) {
        super.onAttach(activity);
        if (activity instanceof QuestionListener) {
            listener = (QuestionListener) activity;
        } else {
            throw new RuntimeException( activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof QuestionListener) {
            listener = (QuestionListener) context;
        } else {
            throw new RuntimeException( context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }



    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            String streamingData = getArguments().getString("streaming_data");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // bindViews runs before the view is returned, so the fields are set for the show methods.
        View  v = inflater.inflate( R.layout.fragment_tutorialgame_question, container, false);
        bindViews( v);

        return v;
    }

    /**
     * Stops the countdown, the pending warning and both sound sets before teardown.
     */
    @Override
    public void onDestroy() {
        cancelPending();
        correctSound.stopAll();
        timerSound.stopAll();
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        // Only notifyStage checks for null; the other listener calls run while attached.
        super.onDetach();
        listener = null;
    }

    @Override
    public void onPause() {
        // Stops both sound sets so that no cue plays while paused.
        super.onPause();
        stopTimers();
        correctSound.stopAll();
        timerSound.stopAll();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        correctSound.stopAll();
        timerSound.stopAll();
    }

    /**
     * Callbacks for the host: a pick, a countdown start, a reset before a reveal, a reveal of
     * votes, and the end of a stage.
     */
    public interface QuestionListener {

        void onAnswerSelected(int answerId);

        void onTimerStarted();

        void onAnswerReset();

        /**
         * Receives the total votes, the votes for the player's wrong option or the first neutral
         * option, and that option's title.
         */
        void onAnswerRevealed(int total, int votes, String answerText);

        void onStageFinished();
    }

}
