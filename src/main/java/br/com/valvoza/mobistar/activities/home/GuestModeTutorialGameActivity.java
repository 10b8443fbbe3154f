/*
 * Runs a timed quiz tutorial for a guest, using a JSON array of questions passed in the launching
 * Intent, and ends by offering a registration popup. Control moves through the QuestionListener
 * callbacks. showQuestion hands a question to GameQuestionFragment, and the fragment's next
 * onStageFinished call leads to evaluateAnswers, which scores the pick and shows the result 1000
 * ms later. The following onStageFinished either shows an interstitial ad or calls nextQuestion,
 * which shows a transition text and starts a countdown to the next question. The flag
 * firstAnswerPending, the zero-based questionIndex and selectedAnswer are shared across these
 * callbacks and decide which step runs next. Once questionIndex reaches the number of questions,
 * RegPopupFragment is shown, and its result either opens PhoneInputActivity or just closes the
 * tutorial.
 */
package br.com.valvoza.mobistar.activities.home;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.transition.ChangeBounds;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.VideoView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import br.com.valvoza.mobistar.R;
import br.com.valvoza.mobistar.activities.base.ErrorDialogActivity;
import br.com.valvoza.mobistar.activities.signin.PhoneInputActivity;
import br.com.valvoza.mobistar.AppUtils;
import br.com.valvoza.mobistar.fragments.RegPopupFragment;
import br.com.valvoza.mobistar.fragments.GameQuestionFragment;
import br.com.valvoza.mobistar.helpers.MobistarUtils;
import br.com.valvoza.mobistar.utils.SoundPlayerManager;
import br.com.valvoza.mobistar.utils.textanimation.SecretTextView;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both fragment listener interfaces: GameQuestionFragment drives the question loop and
 * RegPopupFragment reports the final registration choice.
 */
public class GuestModeTutorialGameActivity extends ErrorDialogActivity implements GameQuestionFragment.QuestionListener, RegPopupFragment.OnRegListener {

    /**
     * Created once in initViews and reused for every question and result; showQuestion and
     * showAnswerQuestion only change what it displays.
     */
    GameQuestionFragment questionFragment;

    ConstraintLayout questionLayout;
    FrameLayout showFrame;
    /**
     * Parsed from the "questions" extra in onCreate; it stays null if that extra is missing or is
     * not a JSON array, and then no question is ever scheduled.
     */
    JSONArray questions;

    /**
     * Tells onStageFinished which phase just closed. It is true while a question awaits an answer
     * and false once its result is shown. nextQuestion sets it back to true for the following
     * question.
     */
    boolean firstAnswerPending = true;

    CountDownTimer countDownTimer;
    /**
     * Durations read from Intent extras in onCreate. answerTime and correctAnswerTime go to the
     * fragment as they are, while startCountdown treats questionsBetweenTime as seconds, so the
     * default 5 gives a 5000 ms pause.
     */
    int answerTime = 0;
    int correctAnswerTime = 0;
    int questionsBetweenTime = 0;
    /**
     * Zero-based position of the current question; it starts at 0 and only resetAnswerState
     * advances it, after the result of a question has been shown.
     */
    int questionIndex;
    /**
     * Total used in the "N of M" texts; the default extra of 0 makes onCreate replace it with the
     * number of parsed questions.
     */
    int questionLimit;
    /**
     * Counts correct answers in this session; for each one, evaluateAnswers also adds one to the
     * saved "points" and "totalPoints" values.
     */
    int points = 0;

    /**
     * Maps each answer id of the current question to 1 if it was the picked one and 0 otherwise;
     * evaluateAnswers builds it and it is passed to the fragment's result view.
     */
    JSONObject answerResults;
    /**
     * Holds -1 while a question is open with no pick, the chosen id once onAnswerSelected runs,
     * and 0 after resetAnswerState.
     */
    int selectedAnswer = -1;

    ImageView mainImage;
    ImageView appIconView;
    AppCompatButton doneButton;

    private InterstitialAd interstitialAd;
    AdView bannerAd;

    SoundPlayerManager soundPlayer = new SoundPlayerManager();
    SecretTextView secretTextView;

    /**
     * Set when the interstitial fails to load; onResume then creates a new ad and continues with
     * nextQuestion.
     */
    boolean adFailed = false;

    /**
     * Confirmation dialog opened from the app icon; "yes" is on the negative button and goes
     * through onExitConfirmed, while cancel only dismisses.
     */
    private void showExitDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(GuestModeTutorialGameActivity.this).create();
        alertDialog.setTitle(getString(R.string.tr_close));
        alertDialog.setMessage(getString(R.string.tr_leave_game));

        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.tr_cancel),
                (dialog, which) -> dialog.dismiss());

        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.tr_yes),
                (dialog, which) -> onExitConfirmed(dialog, which));

        alertDialog.show();
    }

    /**
     * Must run after setContentView and before any question is shown, since the other methods use
     * the views and the fragment set up here. The question panel starts hidden and only
     * showQuestion or showAnswerQuestion make it visible.
     */
    private void initViews() {
        bannerAd = findViewById(R.id.bannerAd);
        loadBannerAd();

        mainImage = findViewById(R.id.ivMain);
        VideoView videoView = findViewById(R.id.vv);
        LottieAnimationView animationView = findViewById(R.id.vLottie);

        secretTextView = findViewById(R.id.textview);
        secretTextView.setDuration(1000);
        secretTextView.setIsVisible(true);

        ConstraintLayout extraAlert = findViewById(R.id.extra_alert);

        doneButton = findViewById(R.id.home_extra_alert_bt_done);
        doneButton.setTypeface(boldFont);
        doneButton.setOnClickListener(this::onDoneClicked);

        appIconView = findViewById(R.id.show_app_icon);
        appIconView.setOnClickListener(this::onBackIconClicked);

        questionLayout = findViewById(R.id.question);
        questionFragment = GameQuestionFragment.newInstance("");
        FragmentManager manager = getFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();

        // The fragment is attached to question_framelayout only here; later steps just move that
        // frame with ConstraintSet changes.
        transaction.replace(R.id.question_framelayout, questionFragment).commit();
        questionLayout.setVisibility(View.GONE);

        showFrame = findViewById(R.id.show_framelayout);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    private void onExitConfirmed(DialogInterface dialog, int which) {
        exitTutorial();
        dialog.dismiss();
    }

    private void onDoneClicked(View view) {
        finish();
    }

    private void onBackIconClicked(View view) {
        showExitDialog();
    }

    /**
     * Reached only after the last question; RegPopupFragment replaces whatever is in
     * show_framelayout and reports back through onRegPopupResult.
     */
    private void showResultFragment() {
        FragmentManager manager = getFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();

        transaction.replace(R.id.show_framelayout, RegPopupFragment.newInstance()).commit();
        showFrame.setVisibility(View.VISIBLE);
    }


    /**
     * Starts the loop 500 ms after onCreate, while questionIndex is still 0. Any JSON error is
     * only logged, which leaves the screen without a question.
     */
    private void showFirstQuestion() {
        try {
            resetScreen();
            JSONObject object = questions.getJSONObject(questionIndex);
            showQuestion(object);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The order matters: showAnswerQuestion reads questions[questionIndex] before resetAnswerState
     * advances the index, so the result shown belongs to the question just answered.
     */
    private void showAnswerFeedback(int correctAnswerId) {
        try {
            resetScreen();
            showAnswerQuestion(correctAnswerId, answerResults);
            resetAnswerState();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadBannerAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        bannerAd.loadAd(adRequest);
    }

    /**
     * Runs after a result has been shown and questionIndex has advanced. Example with 5 questions:
     * indexes 1 to 3 give type 2 ("next question"), index 4 gives type 3 ("last question"), and
     * index 5 ends the loop with the popup.
     */
    private void nextQuestion() {
        if (questionIndex == questions.length()) {
            Handler handler = new Handler();
            // Every question is done, so the popup appears after 140 ms.
            handler.postDelayed(this::showResultFragment, 140);
        } else {
            int type;
            if (questionIndex == questions.length() - 1) {
                type = 3;
            } else {
                type = 2;
            }

            showTransitionText(type);
            // Re-armed here so that the next onStageFinished call, after the new question's answer
            // time, scores the answer instead of advancing.
            firstAnswerPending = true;
            startCountdown();
        }
    }

    /**
     * Called only once the result is visible; it also replaces answerResults with an empty map
     * before the next evaluateAnswers.
     */
    private void resetAnswerState() {
        selectedAnswer = 0;
        questionIndex += 1;
        answerResults = new JSONObject();
    }

    /**
     * Sets the shared MobistarUtils.isSyncing flag before closing, which onBackPressed does not
     * do.
     */
    private void exitTutorial() {
        MobistarUtils.isSyncing = true;
        AppUtils.hideKeyboard(this);
        finish();
    }

    /**
     * Shows the result of the question at questionIndex: answerId is the correct answer's id and
     * answerResult is the per-id pick map. If the fragment reports no options, it returns before
     * the panel is made visible. The ConstraintSet pins the frame between spacer_show and the
     * parent bottom, and calling beginDelayedTransition before applyTo animates that move over 300
     * ms with an overshoot.
     */
    private void showAnswerQuestion(int answerId, JSONObject answerResult) throws JSONException {
        resetScreen();
        if (questionFragment != null) {
            if (!questionFragment.hasOptions()) {
                return;
            }
        }

        String currentQuestion = "";
        try {
            JSONObject object = questions.getJSONObject(questionIndex);
            // current_question is optional; if the key is missing the value stays an empty string
            // and the fragment still receives the total.
            currentQuestion = String.valueOf(object.getString("current_question"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String totalQuestions = String.valueOf(questionLimit);

        questionLayout.setVisibility(View.VISIBLE);

        questionFragment.showAnswerResult(answerId, answerResult, correctAnswerTime, totalQuestions, currentQuestion, false, false);

        ChangeBounds changeBounds = new ChangeBounds();
        changeBounds.setInterpolator(new AnticipateOvershootInterpolator());
        changeBounds.setDuration(300);

        TransitionManager.beginDelayedTransition(questionLayout, changeBounds);

        ConstraintSet set = new ConstraintSet();
        set.clone(questionLayout);
        set.clear(R.id.question_framelayout, ConstraintSet.TOP);
        set.clear(R.id.question_framelayout, ConstraintSet.BOTTOM);
        set.connect(R.id.question_framelayout, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        set.connect(R.id.question_framelayout, ConstraintSet.TOP, R.id.spacer_show, ConstraintSet.BOTTOM);
        set.applyTo(questionLayout);

    }

    /**
     * Resets the pick to -1 before the fragment starts its timer with answerTime, so a question
     * left unanswered is scored with -1.
     */
    private void showQuestion(JSONObject object) throws JSONException {
        resetScreen();
        questionLayout.setVisibility(View.VISIBLE);
        selectedAnswer = -1;

        String currentQuestion = "";
        try {
            currentQuestion = String.valueOf(object.getString("current_question"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Unlike current_question, a missing "question" key throws, which aborts the display; the
        // callers only log the error.
        String question = object.getString("question");

        String totalQuestions = String.valueOf(questionLimit);

        questionFragment.showQuestion(object, true, answerTime, totalQuestions, currentQuestion, false);

        ChangeBounds changeBounds = new ChangeBounds();
        changeBounds.setDuration(300);

        // The same slide into place as in showAnswerQuestion, but with the default interpolator.
        TransitionManager.beginDelayedTransition(questionLayout, changeBounds);


        ConstraintSet set = new ConstraintSet();
        set.clone(questionLayout);
        set.clear(R.id.question_framelayout, ConstraintSet.TOP);
        set.clear(R.id.question_framelayout, ConstraintSet.BOTTOM);
        set.connect(R.id.question_framelayout, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        set.connect(R.id.question_framelayout, ConstraintSet.TOP, R.id.spacer_show, ConstraintSet.BOTTOM);
        set.applyTo(questionLayout);
    }

    /**
     * The loop continues only from onAdClosed, which replaces the used ad with a newly loading one
     * and calls nextQuestion; a load failure is recorded in adFailed and handled by onResume.
     */
    private void showInterstitialAd() {
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                interstitialAd = createInterstitialAd();
                nextQuestion();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                adFailed = true;
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClicked() {
            }
        });
        interstitialAd.show();
    }

    /**
     * Undoes showTransitionText, which hides the main image and the banner, and stops any sound
     * that is playing before the next screen.
     */
    private void resetScreen() {
        bannerAd.setVisibility(View.VISIBLE);
        mainImage.setVisibility(View.VISIBLE);
        soundPlayer.stopAll();
    }

    /**
     * Cancels any earlier timer so that only one countdown can show a question. Only onFinish
     * acts, showing the question at the already advanced questionIndex.
     */
    private void startCountdown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

        loadBannerAd();

        // The total is questionsBetweenTime converted from seconds to ms, and the second argument
        // is a tick interval of 1 ms.
        countDownTimer = new CountDownTimer(questionsBetweenTime * 1000, 1) {
            @Override
            public void onTick(long millisUntilFinished) {
                int secondsLeft = (int) millisUntilFinished / 1000;
            }

            @Override
            public void onFinish() {
                try {
                    resetScreen();
                    JSONObject object = questions.getJSONObject(questionIndex);
                    showQuestion(object);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        countDownTimer.start();
    }


    /**
     * Scores the question at questionIndex against selectedAnswer. Example: answers with ids "1",
     * "2" and "3", with "2" marked correct and selectedAnswer 2, give answerResults
     * {"1":0,"2":1,"3":0}, correctAnswerId 2 and one point. If several answers have correct set to
     * 1, the last one's id is kept. Ids are parsed as integers, so a non-numeric id throws and the
     * activity closes.
     */
    private void evaluateAnswers() {

        try {

            JSONObject object = questions.getJSONObject(questionIndex);

            JSONArray answers = object.getJSONArray("answers");

            int correctAnswerId = 0;
            if (answers != null && answers.length() > 0) {
                answerResults = new JSONObject();
                for (int i = 0; i < answers.length(); i++) {
                    JSONObject answerObject = answers.getJSONObject(i);
                    answerResults.put(answerObject.getString("id"), selectedAnswer == Integer.parseInt(answerObject.getString("id")) ? 1 : 0);
                    int isCorrect = answerObject.getInt("correct");
                    if (1 == (isCorrect)) {
                        correctAnswerId = Integer.parseInt(answerObject.getString("id"));
                        if (selectedAnswer == correctAnswerId) {
                            points++;
                            try {
                                // The saved counters are updated separately; a failure here is
                                // only logged and the in-memory point stays counted.
                                int pointsSoFar = MobistarUtils.getSavedInt("points");
                                MobistarUtils.saveInt("points", pointsSoFar + 1);

                                int totalPoints = MobistarUtils.getSavedInt("totalPoints");
                                MobistarUtils.saveInt("totalPoints", totalPoints + 1);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                    }


                }
            } else {
                // An empty answers array ends the tutorial.
                finish();
            }

            int finalCorrectAnswerId = correctAnswerId;

            Handler handler = new Handler();
            // The result is shown 1000 ms after scoring.
            handler.postDelayed(() -> showAnswerFeedback(finalCorrectAnswerId), 1000);

        } catch (Exception e) {
            finish();
            e.printStackTrace();
        }
    }

    /**
     * Each ad object is used once: a new one is built and starts loading at once, and isLoaded in
     * onStageFinished decides whether it can be shown.
     */
    public InterstitialAd createInterstitialAd() {
        InterstitialAd ad = new InterstitialAd(this);
        ad.setAdUnitId(getString(R.string.ads_interstitial_id));
        ad.loadAd(new AdRequest.Builder().build());
        return ad;
    }

    /**
     * Type 2 announces the next question and type 3 the last one; any other value only hides the
     * image and the banner. The step at 300 ms clears the text before the step at 500 ms sets the
     * new text. Example: with questionIndex 1 after the first answer and questionLimit 5, type 2
     * shows "2 of 5".
     */
    public void showTransitionText(final int type) {

        try {

            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mainImage.setVisibility(View.GONE);
                    secretTextView.setText("");
                }
            }, 300);


            switch (type) {
                case 2:
                    // questionIndex has already been advanced, so adding one gives the 1-based
                    // number of the coming question.
                    int nextQuestionCount = questionIndex + 1;
                    handler.postDelayed(() -> {
                        secretTextView.setText(getResources().getString(R.string.next_questions) + " \n " +
                                String.format(getString(R.string.questions_of), "" + nextQuestionCount, "" + questionLimit));

                        secretTextView.show();
                    }, 500);
                    break;
                case 3:
                    handler.postDelayed(() -> {
                        secretTextView.setText(getResources().getString(R.string.last_questions) + " \n " +
                                String.format(getString(R.string.questions_of), "" + questionLimit, "" + questionLimit));

                        secretTextView.show();
                    }, 500);
                    break;
            }

            bannerAd.setVisibility(View.INVISIBLE);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onTimerStarted() {

    }

    /**
     * Called by the fragment when a timed stage ends, alternating between a question and its
     * result as tracked by firstAnswerPending. It first slides the frame above spacer_show and
     * hides the panel when the transition ends.
     */
    @Override
    public void onStageFinished() {
        ChangeBounds changeBounds = new ChangeBounds();
        changeBounds.setDuration(300);
        changeBounds.addListener(new Transition.TransitionListener() {
            @Override
            public void onTransitionStart(Transition transition) {

            }

            @Override
            public void onTransitionEnd(Transition transition) {
                questionLayout.setVisibility(View.GONE);
            }

            @Override
            public void onTransitionCancel(Transition transition) {

            }

            @Override
            public void onTransitionPause(Transition transition) {

            }

            @Override
            public void onTransitionResume(Transition transition) {

            }
        });
        TransitionManager.beginDelayedTransition(questionLayout, changeBounds);

        ConstraintSet set = new ConstraintSet();
        set.clone(questionLayout);
        set.clear(R.id.question_framelayout, ConstraintSet.TOP);
        set.clear(R.id.question_framelayout, ConstraintSet.BOTTOM);
        set.connect(R.id.question_framelayout, ConstraintSet.BOTTOM, R.id.spacer_show, ConstraintSet.TOP);
        set.applyTo(questionLayout);

        try {
            if (firstAnswerPending) {
                firstAnswerPending = false;
                int selectedOption = selectedAnswer;
                evaluateAnswers();
            } else {
                // After a result, an interstitial is shown only when the fragment's answerResult
                // is 0 or less and an ad is loaded; otherwise the loop goes straight on.
                if (questionFragment.answerResult <= 0 && interstitialAd.isLoaded()) {
                    showInterstitialAd();
                } else {
                    nextQuestion();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAnswerSelected(int answer) {
        try {
            selectedAnswer = answer;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAnswerReset() {

    }

    @Override
    public void onAnswerRevealed(int total, int votes, String answerText) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial_game);

        MobileAds.initialize(this, initializationStatus -> {
        });
        // Starts loading the first interstitial before the views and questions are set up.
        interstitialAd = createInterstitialAd();

        Intent intent = getIntent();
        // Each timing defaults to 5.
        answerTime = intent.getIntExtra("tutorialAnswerTime", 5);
        correctAnswerTime = intent.getIntExtra("tutorialCorrectAnswerTime", 5);
        questionsBetweenTime = intent.getIntExtra("tutorialQuestionsBetweenTime", 5);
        questionLimit = intent.getIntExtra("question_limit", 0);

        initViews();

        try {
            // A missing or malformed extra is only logged; questions then stays null and the check
            // below skips the start.
            questions = new JSONArray(intent.getStringExtra("questions"));
            if (questionLimit == 0) {
                questionLimit = questions.length();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (questions != null && questions.length() > 0) {
            try {
                Handler handler = new Handler();
                // The first question appears 500 ms after creation; the countdown timer starts
                // each later one.
                handler.postDelayed(this::showFirstQuestion, 500);
            } catch (Exception e) {
                e.printStackTrace();
            }


        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancels the countdown so that its onFinish cannot show a question after the activity is
        // gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

        soundPlayer.stopAll();
    }

    /**
     * Closes the tutorial for either result, starting PhoneInputActivity first when the result is
     * success.
     */
    @Override
    public void onRegPopupResult(boolean success) {
        if (success) startActivity(new Intent(GuestModeTutorialGameActivity.this, PhoneInputActivity.class));
        finish();
    }

    /**
     * Back closes the tutorial at once, without the exit dialog and without setting the isSyncing
     * flag that exitTutorial sets.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    /**
     * Resumes the quiz after an interstitial failed to load: the flag is cleared first, so a new
     * ad is created and nextQuestion runs only once per failure.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (adFailed) {
            adFailed = false;
            interstitialAd = createInterstitialAd();
            nextQuestion();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

    }
}
