/*
 * Runs a quiz session screen. It reads the game's settings and questions from the launching
 * intent, may show a sponsor screen, then takes each question through a question stage and an
 * answer-result stage before it submits the answers and shows a result screen. The embedded
 * GameQuestionFragment drives the loop by calling onAnswerSelected and onStageFinished.
 * questionPending tells onStageFinished which stage just ended, and advanceFlow starts the next
 * countdown or calls finishGame once questionIndex reaches the end of the array. Answers collect
 * in liveAnswers or pastAnswers depending on gameType, and timed games add up per-question time in
 * totalElapsedMillis. The closing flag, set when the device's "Don't keep activities" option is
 * on, makes the flow methods return early.
 */
package br.com.valvoza.mobistar.activities.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.transition.ChangeBounds;
import android.transition.TransitionManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.VideoView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import app.session.check.SessionChecker;
import br.com.valvoza.mobistar.R;
import br.com.valvoza.mobistar.activities.base.ErrorDialogActivity;
import br.com.valvoza.mobistar.AppUtils;
import br.com.valvoza.mobistar.fragments.MissionResultFragment;
import br.com.valvoza.mobistar.fragments.GameQuestionFragment;
import br.com.valvoza.mobistar.fragments.SponsorFragment;
import br.com.valvoza.mobistar.fragments.VideoFragment;
import br.com.valvoza.mobistar.fragments.WinnerFragment;
import br.com.valvoza.mobistar.helpers.ApiCallback;
import br.com.valvoza.mobistar.helpers.ApiClient;
import br.com.valvoza.mobistar.helpers.MobistarUtils;
import br.com.valvoza.mobistar.utils.SoundPlayerManager;
import br.com.valvoza.mobistar.utils.textanimation.SecretTextView;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The question loop is driven through onAnswerSelected and onStageFinished. The sponsor screen
 * hands over through onSponsorPopupFinished, and the result screen through onCloseRequested.
 */
public class TutorialGameActivity extends ErrorDialogActivity implements WinnerFragment.WinnerListener, GameQuestionFragment.QuestionListener, VideoFragment.VideoListener, SponsorFragment.SponsorPopupListener, MissionResultFragment.OnResultListener {

    /**
     * Created and loading from onCreate. It is replaced by a freshly loading ad after one is shown
     * between questions, and after a failed load is picked up in onResume.
     */
    private InterstitialAd interstitialAd;

    /**
     * Seconds the current question stays open: question_time from showTimedQuestion, or 0 when
     * that is missing or not positive. It is also the time charged to a timed question left
     * unanswered.
     */
    int questionTime = 5;
    /**
     * Seconds passed to the fragment for the answer-result stage, from the
     * tutorialCorrectAnswerTime extra (default 5).
     */
    int correctAnswerTime = 0;
    /**
     * Seconds of the countdown before each untimed question; timed games use a fixed 500 ms
     * instead.
     */
    int betweenQuestionsTime = 0;
    /**
     * Zero-based position of the current question in questions. advanceQuestion moves it on after
     * the answer result, and when it equals questions.length() advanceFlow ends the game.
     */
    int questionIndex;
    /**
     * Total shown to the player in "N of M" texts. It comes from the question_limit extra, or from
     * the array length when that extra is 0 or absent.
     */
    int questionCount;
    int correctCount = 0;
    Handler handler = new Handler();
    /**
     * True while a question is on screen and false while its answer result is. onStageFinished
     * clears it and advanceFlow sets it again, so the two stage-finished calls for each question
     * are handled differently.
     */
    boolean questionPending = true;
    GameQuestionFragment questionFragment;
    /**
     * Parsed from the questions extra. Each entry is read for id and answers (each with id and
     * correct), and current_question and question are read when it is shown.
     */
    JSONArray questions;
    /**
     * Holds the question frame; its constraints are swapped to slide the frame in and out.
     */
    ConstraintLayout questionLayout;
    AdView bannerAd;
    ImageView appIconView;
    CountDownTimer questionTimer;

    AppCompatButton doneButton;
    ConstraintLayout extraAlertCloseLayout;
    ImageView mainImageView;
    VideoView videoView;
    SecretTextView questionText;
    /**
     * Answer id the player picked. It is -1 when a question is shown and 0 after advanceQuestion;
     * both mean nothing was picked, since onStageFinished sends 0 unless the value is positive.
     */
    int selectedAnswer = -1;
    /**
     * Maps each answer id of the current question to 1 if it was picked, else 0. checkAnswer
     * builds it and the fragment receives it with the result.
     */
    JSONObject answers;
    /**
     * 1 submits through finishGame, 2 keeps answers locally and submits them as a timed or open
     * game, and 3 ends with a completion dialog. Every type but 2 also sends each answer to the
     * server as it is given.
     */
    int gameType = 1;
    String gameId = "0";
    int playerGameId;
    boolean pastGame = false;
    boolean timedGame = false;
    boolean moneyPrize = false;
    String promoterName = "";
    String promoterLogo="";
    String promoterBanner="";
    String points="0";
    String gameName = "";
    int prizeAmount;
    /**
     * Each entry is {question_id, answer_id}, with answer_id 0 for no answer. Entries are added in
     * onStageFinished and the list is sent as a JSON string on submission.
     */
    JSONArray pastAnswers = new JSONArray();
    JSONArray liveAnswers = new JSONArray();
    FrameLayout showFrameLayout;
    /**
     * Posted for questionTime seconds plus 300 ms when a question shows, and removed once an
     * answer is picked.
     */
    Runnable timeoutRunnable;
    /**
     * Set by the rewarded ad callback; decides whether closing the ad submits the result or goes
     * home.
     */
    boolean rewardEarned = false;
    /**
     * questionSound carries the per-question cues and is stopped by resetMedia. backgroundSound
     * carries the looping music and is stopped at pause, stop, before ads and at the end.
     */
    SoundPlayerManager questionSound = new SoundPlayerManager();
    SoundPlayerManager backgroundSound = new SoundPlayerManager();
    Timer idleTimer = new Timer();
    /**
     * Non-null only in timed games while a question is being timed. Its background thread
     * increments elapsedMillis, which is volatile so the UI thread reads the latest count.
     */
    Timer elapsedTimer = null;
    volatile int elapsedMillis = 0;
    /**
     * Sum over questions of time taken: the measured count when answered, or questionTime*1000
     * when the question ran out. It is sent to finishTimedGame.
     */
    int totalElapsedMillis = 0;
    /**
     * Null until a load succeeds in loadRewardedAd.
     */
    RewardedAd rewardedAd = null;
    /**
     * Set when the "Don't keep activities" dialog is raised and never cleared. The flow methods
     * check it and return, so no further question or submission step runs.
     */
    boolean closing = false;
    /**
     * Set when an interstitial fails to load. onResume clears it, builds a new ad and calls
     * advanceFlow.
     */
    boolean adFailed = false;
    /**
     * Set once a submission succeeds. After that, leaving no longer asks for confirmation and
     * closes with a result instead.
     */
    boolean gameFinished = false;

    /**
     * Removes whatever fragment sits in show_framelayout, the sponsor or result screen. Any
     * exception from the transaction is swallowed, so leaving does not fail here.
     */
    private void removeFragment() {
        try {
            Fragment fragment = getFragmentManager().findFragmentById(R.id.show_framelayout);
            if (fragment != null)
                getFragmentManager().beginTransaction().remove(fragment).commit();
        } catch (Exception e) {
        }
    }

    /**
     * Used when the result screen is closed and when leaving a finished game that is not past. The
     * result is set and the activity finished 100 ms later on the main thread.
     */
    private void removeFragmentThenNext() {
        removeFragment();
        new Handler().postDelayed(() -> finishWithResult(), 100);
    }

    /**
     * Runs after the result is shown. It resets the pick to 0, which means none, and gives the
     * next question an empty answer map.
     */
    private void advanceQuestion() {
        selectedAnswer = 0;
        questionIndex++;
        answers = new JSONObject();
    }

    /**
     * Shows the revealed answer for the question still at questionIndex and slides the frame back
     * in. It returns early when closing or when the fragment reports no options;
     * proceedAfterAnswer still moves the index on in that case.
     */
    private void showAnswerResult(int correctId, JSONObject data) throws JSONException {
        if (closing) return;

        resetMedia();

        if (questionFragment != null && !questionFragment.hasOptions())
            return;

        String fullQuestion="";
        try {
            // A missing or malformed current_question only logs, and the label stays empty.
            JSONObject jo = questions.getJSONObject(questionIndex);
            fullQuestion = String.valueOf(jo.getString("current_question"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        questionLayout.setVisibility(View.VISIBLE);
        questionFragment.showAnswerResult(correctId, data,correctAnswerTime, String.valueOf(questionCount), fullQuestion, false,false);
        // Same constraint move as showTimedQuestion, but the interpolator first pulls back and
        // then overshoots, so the frame bounces into place over 300 ms.
        ChangeBounds transition = new ChangeBounds();
        // Set up the animation
        transition.setInterpolator(new AnticipateOvershootInterpolator());
        transition.setDuration(300);
        // Animate the coming constraint change
        TransitionManager.beginDelayedTransition(questionLayout, transition);
        // Pinning the frame between the spacer and the parent bottom is its on-screen position;
        // onStageFinished pins it above the spacer to hide it.
        ConstraintSet set = new ConstraintSet();
        // Copy the current constraints of the layout
        set.clone(questionLayout);
        // Clear the top and bottom constraints of the question frame
        set.clear(R.id.question_framelayout, ConstraintSet.TOP);
        set.clear(R.id.question_framelayout, ConstraintSet.BOTTOM);
        // Pin the question frame to the parent bottom and below the spacer
        set.connect(R.id.question_framelayout, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        set.connect(R.id.question_framelayout, ConstraintSet.TOP,
                R.id.spacer_show, ConstraintSet.BOTTOM);
        // Apply the constraints to the layout
        set.applyTo(questionLayout);
    }

    /**
     * Opens the question at questionIndex. It starts the elapsed timer (timed games only), shows
     * the frame, hands the question and its time limit to the fragment, and posts the timeout.
     */
    private void showTimedQuestion(JSONObject data) throws JSONException {
        if (closing) return;

        resetMedia();
        setElapsedTimerActive(true);
        // Sends a placeholder answer 0 as the question opens; onStageFinished sends the real pick
        // for the same question later.
        if (gameType != 2) {
            JSONObject jo = questions.getJSONObject(questionIndex);
            ApiClient.submitAnswer(TutorialGameActivity.this, connectionListener, jo.getString("id"), String.valueOf(0), gameId);
        }

        questionLayout.setVisibility(View.VISIBLE);

        selectedAnswer = -1;

        String fullQuestion="";
        try {
            fullQuestion = String.valueOf(data.getString("current_question"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        data.getString("question");

        // Example: question_time 10 gives a 10 s question and a timeout posted 10300 ms later. A
        // value of 0, a negative value or no value gives 0 and a 300 ms timeout.
        if (data.has("question_time")&&data.getInt("question_time")>0) {
            questionTime = data.getInt("question_time");
        } else {
            questionTime=0;
        }

        questionFragment.showQuestion(data, true, questionTime,String.valueOf(questionCount),fullQuestion,false);

        ChangeBounds transition = new ChangeBounds();

        // Set up the animation
        transition.setDuration(300);
        // Animate the coming constraint change
        TransitionManager.beginDelayedTransition(questionLayout, transition);
        ConstraintSet set = new ConstraintSet();
        // Copy the current constraints of the layout
        set.clone(questionLayout);
        // Clear the top and bottom constraints of the question frame
        set.clear(R.id.question_framelayout, ConstraintSet.TOP);
        set.clear(R.id.question_framelayout, ConstraintSet.BOTTOM);
        // Pin the question frame to the parent bottom and below the spacer
        set.connect(R.id.question_framelayout, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        set.connect(R.id.question_framelayout, ConstraintSet.TOP,
                R.id.spacer_show, ConstraintSet.BOTTOM);
        // Apply the constraints to the layout
        set.applyTo(questionLayout);

        handler.postDelayed(timeoutRunnable, (questionTime* 1000) + 300);
    }


    /**
     * The back button and the app icon both land here. Before a successful submission the player
     * must confirm, with Cancel on the neutral button and Yes on the negative one; after it the
     * activity closes with a result at once.
     */
    private void confirmExit() {
        if (!gameFinished) {
            AlertDialog alertDialog = new AlertDialog.Builder(TutorialGameActivity.this).create();
            alertDialog.setTitle(getString(R.string.tr_close));
            alertDialog.setMessage(getString(R.string.tr_leave_game));

            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.tr_cancel), (dialog, which) -> dialog.dismiss());
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.tr_yes), (dialog, which) -> confirmExitAndFinish(dialog, which));

            alertDialog.show();

        } else {
            // A past game reports is_past_game true. Otherwise the result carries the current
            // pastGame value.
            if (!pastGame)
                removeFragmentThenNext();
            else
                finishWithPastResult();
        }

    }

    /**
     * Background music is stopped while the ad shows. Both callbacks that call
     * listener.onDismiss restart it. The one receiving an error also sets adFailed.
     */
    private void showInterstitial(DismissListener listener) {
        backgroundSound.stopAll();
        // The listener is replaced on every call, so only the latest caller's DismissListener
        // runs.
        interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdClosed() {
                Log.d("", "");
                listener.onDismiss();
                playBackgroundMusic();
            }

            @Override
            public void onAdFailedToLoad(com.google.android.gms.ads.LoadAdError loadAdError) {
                Log.d("", loadAdError.getMessage());
                adFailed = true;
                listener.onDismiss();
                playBackgroundMusic();
            }

            @Override
            public void onAdLeftApplication() {
                Log.d("", "");
            }

            @Override
            public void onAdOpened() {
                Log.d("", "");
            }

            @Override
            public void onAdLoaded() {
                Log.d("", "");
            }

            @Override
            public void onAdClicked() {
                Log.d("", "");
            }
        });
        // Shown right away; each caller checks isLoaded before calling this method.
        interstitialAd.show();
    }

    /**
     * Starts HomeActivity, then finishes this activity and the activities below it in the task
     * that share its affinity.
     */
    private void goHome() {
        startActivity(new Intent(TutorialGameActivity.this,HomeActivity.class));
        finishAffinity();
    }

    /**
     * Stops for closing or a finishing activity. Type 3 only shows a dialog that leads home. Live
     * games go through the rewarded ad and past games through a loaded interstitial before
     * submitting; a past game without one submits at once.
     */
    private void finishGame() {
        if (closing) return;

        // Cancelled before any branch, because no more questions follow.
        idleTimer.cancel();

        if (isFinishing())
            return;

        if (gameType==3) {
            showCompletionDialog();
            return;
        }

        if (!pastGame) {
            showRewardedOrFinish();
        } else if (interstitialAd.isLoaded()) {
            showInterstitial(() -> continueToResult());
        } else {
            continueToResult();
        }
    }

    /**
     * Looks up the views and wires the clicks. It must run after setContentView and before
     * questions start, since every flow method uses these fields. The question fragment is
     * attached once here and reused for all questions, and its container stays hidden until the
     * first question.
     */
    private void bindViews() {
        bannerAd = findViewById(R.id.bannerAd);

        mainImageView = findViewById(R.id.ivMain);
        videoView = findViewById(R.id.vv);

        LottieAnimationView lottieView = findViewById(R.id.vLottie);
        questionText = findViewById(R.id.textview);
        questionText.setDuration(1000);
        questionText.setIsVisible(true);


        ConstraintLayout extraAlertLayout = findViewById(R.id.extra_alert);
        extraAlertCloseLayout = findViewById(R.id.home_extra_alert_bt_close);
        doneButton = findViewById(R.id.home_extra_alert_bt_done);
        doneButton.setTypeface(boldFont);
        extraAlertCloseLayout.setOnClickListener(v -> onCloseClicked(v));
        doneButton.setOnClickListener(v -> onDoneClicked(v));
        appIconView = findViewById(R.id.show_app_icon);
        appIconView.setOnClickListener(v -> onAppIconClicked(v));
        questionLayout = findViewById(R.id.question);

        questionFragment = GameQuestionFragment.newInstance("");
        getFragmentManager().beginTransaction().replace(R.id.question_framelayout, questionFragment).commit();
        questionLayout.setVisibility(View.GONE);

        showFrameLayout = findViewById(R.id.show_framelayout);

        // ADJUST_PAN pans the window instead of resizing it when the keyboard opens, so the
        // constraint layout keeps its size.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        timeoutRunnable = new Runnable() {
            @Override
            public void run() {

            }
        };
    }

    /**
     * Used for the per-question submitAnswer calls. Successes are ignored, a first message of
     * "connectionError" raises the no-internet dialog, and other errors are dropped.
     */
    private ApiCallback connectionListener = new ApiCallback() {
        @Override
        public void onSuccess(JSONObject json) {

        }

        @Override
        public void onError(int code, String[] messages) {
            try {
                if (messages != null) {
                    if (messages.length > 0) {
                        if (messages[0].equalsIgnoreCase("connectionError")) {
                            showNoInternetDialog(TutorialGameActivity.this);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Starts the first question 500 ms later. A question list that is empty or failed to parse
     * leaves the screen waiting with only the banner loaded.
     */
    private void loadAndStartQuestions() {
        loadBannerAd();
        if (questions != null && questions.length() > 0) {
            try {
                new Handler().postDelayed(this::showNextQuestion, 500);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Restores what the transition cue changed: the banner is visible again, the video paused, the
     * main image shown and the question sound stopped. It runs before every question and answer
     * result.
     */
    private void resetMedia() {
        bannerAd.setVisibility(View.VISIBLE);
        videoView.pause();
        mainImageView.setVisibility(View.VISIBLE);
        questionSound.stopAll();
    }

    /**
     * Timed games return an empty result intent; untimed ones report the game id with is_past_game
     * true.
     */
    private void finishWithPastResult() {
        Intent intent=new Intent();
        if (!timedGame) {
            intent.putExtra("lastPlayedGameId", gameId);
            intent.putExtra("is_past_game", true);
        }
        setResult(Activity.RESULT_OK,intent);
        exitGame();
    }

    /**
     * Only one countdown exists at a time, so a running one is cancelled first. Example: untimed
     * with betweenQuestionsTime 5 waits 5000 ms before showing the question at questionIndex,
     * while a timed game always waits 500 ms. The 1 ms tick does nothing; only onFinish acts.
     */
    private void startQuestionCountdown() {
        if (questionTimer != null) {
            questionTimer.cancel();
            questionTimer = null;
        }

        loadBannerAd();
        questionTimer =
                new CountDownTimer(timedGame ? 500 : betweenQuestionsTime * 1000, 1) {
                    public void onTick(long millisUntilFinished) {

                    }

                    public void onFinish() {
                        try {
                            resetMedia();
                            showTimedQuestion(questions.getJSONObject(questionIndex));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };

        questionTimer.start();
    }

    /**
     * Sends all liveAnswers for a gameType 1 game. On success it shows MissionResultFragment over
     * the screen, and closing that fragment leads to onCloseRequested. Any server error goes home.
     * Missing points default to "0".
     */
    private void submitGameResult() {
        if (closing) return;
        AppUtils.showProgress(this, getString(R.string.please_wait));
        ApiClient.finishGame(this, gameId, liveAnswers.toString(), new ApiCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                AppUtils.dismissProgress();
                try {
                    gameFinished=true;
                    String promoter = "";
                    String gameTitle="";
                    String points="";
                    boolean isWinner=false;
                    if (json.has("is_winner")) {
                        isWinner=json.optBoolean("is_winner");
                    }
                    if (json.has("game_promoter")) {
                        promoter=json.optString("game_promoter");
                    }
                    if (json.has("game_title")) {
                        gameTitle=json.optString("game_title");
                    }
                    if (json.has("points")) {
                        points=json.optString("points");
                    } else {
                        points="0";
                    }
                    // optString gives an empty string when amount is absent.
                    String amount=json.optString("amount");
                    getFragmentManager().beginTransaction().replace(R.id.show_framelayout, MissionResultFragment.newInstance(5, isWinner, pastGame,points,amount, moneyPrize,gameTitle,timedGame,"","","")).commit();
                } catch (Exception ignored) {
                    exitGame();
                }
            }

            @Override
            public void onError(int code, String[] messages) {
                AppUtils.dismissProgress();
                goHome();
            }
        });
    }

    /**
     * Scores the current question by filling answers and finding the id flagged correct. A correct
     * pick raises correctCount and the stored points and totalPoints by one each. Example: answers
     * 11, 12, 13 with 12 correct and pick 12 give {11:0, 12:1, 13:0} and correctId 12. The result
     * shows 1000 ms later.
     */
    private void checkAnswer() {
        if (closing) return;

        try {
            JSONObject jo = questions.getJSONObject(questionIndex);
            JSONArray answerList = jo.getJSONArray("answers");

            int correctId = 0;

            if (answerList != null && answerList.length() > 0) {
                answers = new JSONObject();
                for (int i = 0; i < answerList.length(); i++) {
                    JSONObject answer = answerList.getJSONObject(i);
                    // Ids are JSON strings compared as ints; a non-numeric id throws, and the
                    // outer catch finishes the activity.
                    answers.put(answer.getString("id"), (selectedAnswer == Integer.parseInt(answer.getString("id"))) ? 1 : 0);
                    if (1 == answer.getInt("correct")) {
                        correctId = Integer.parseInt(answer.getString("id"));
                        if (selectedAnswer == correctId) {
                            correctCount++;
                            try {
                                int savedPoints = MobistarUtils.getSavedInt("points");
                                savedPoints++;
                                MobistarUtils.saveInt("points", savedPoints);
                                int savedTotalPoints = MobistarUtils.getSavedInt("totalPoints");
                                savedTotalPoints++;
                                MobistarUtils.saveInt("totalPoints", savedTotalPoints);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } else finish();

            // Copied into an effectively final local so the delayed lambda can capture it.
            int finalCorrectId = correctId;
            new Handler().postDelayed(() -> proceedAfterAnswer(finalCorrectId), 1000);
        } catch (Exception e) {
            finish();
            e.printStackTrace();
        }
    }

    /**
     * Submits pastAnswers for an untimed gameType 2 game as an "open" game. Success shows the
     * result screen; an error goes home.
     */
    private void submitPastResult() {
        if (closing) return;
        AppUtils.showProgress(this, getString(R.string.please_wait));

        ApiClient.finishOpenGame(this,  gameId, pastAnswers.toString(), "open", new ApiCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                AppUtils.dismissProgress();
                try {
                    gameFinished=true;
                    String promoter = "";
                    String gameTitle="";
                    String points="0";
                    String amount = "";
                    boolean isLongRunning = false;
                    boolean isWinner=false;
                    if (json.has("is_winner")) {
                        isWinner=json.optBoolean("is_winner");
                    }
                    if (json.has("game_promoter")) {
                        promoter=json.optString("game_promoter");
                    }
                    if (json.has("game_title")) {
                        gameTitle=json.optString("game_title");
                    }
                    if (json.has("points")) {
                        points=json.optString("points");
                    }
                    if (json.has("is_ended_mission")) {
                        isLongRunning=json.optBoolean("is_ended_mission");
                    }
                    amount = json.optString("amount");
                    getFragmentManager().beginTransaction().replace(R.id.show_framelayout, MissionResultFragment.newInstance(5, isWinner, pastGame,points,amount, moneyPrize,gameTitle,timedGame,"","","")).commit();
                } catch (Exception ignored) {
                    exitGame();
                }
            }

            @Override
            public void onError(int code, String[] messages) {
                AppUtils.dismissProgress();
                goHome();
            }
        });

    }

    /**
     * Timed gameType 2 submission. A past game closes without sending anything; otherwise the
     * answers, totalElapsedMillis and playerGameId go to finishTimedGame.
     */
    private void submitTimedResult() {
        if (closing) return;

        backgroundSound.stopAll();

        if (pastGame) {
            exitGame();
        } else {
            AppUtils.showProgress(this, getString(R.string.please_wait));
            ApiClient.finishTimedGame(this, String.valueOf(gameId), pastAnswers.toString(), String.valueOf(totalElapsedMillis), "timed", String.valueOf(playerGameId), new ApiCallback() {
                @Override
                public void onSuccess(JSONObject json) {
                    AppUtils.dismissProgress();
                    try {
                        gameFinished=true;
                        String promoter = "";
                        String totalCorrect = "";
                        int ranking=0;
                        String gameTitle="";
                        String points="0";
                        String elapsedTime="";
                        boolean isWinner=false;
                        boolean isLongRunning=false;
                        if (json.has("is_winner")) {
                            isWinner=json.optBoolean("is_winner");
                        }
                        if (json.has("is_ended_mission")) {
                            isLongRunning=json.optBoolean("is_ended_mission");
                        }
                        if (json.has("game_promoter")) {
                            promoter=json.optString("game_promoter");
                        }
                        if (json.has("points")) {
                            points=json.optString("points");
                        }
                        if (json.has("elapsed_time")) {
                            elapsedTime=json.optString("elapsed_time");
                        }
                        if (json.has("game_title")) {
                            gameTitle=json.optString("game_title");
                        }
                        if (json.has("total_correct_answer")) {
                            totalCorrect=json.optString("total_correct_answer");
                        }
                        if (json.has("ranking")) {
                            ranking=json.optInt("ranking");
                        }
                        // While the mission is still running, the result screen shows elapsed
                        // time, correct count and ranking. Once is_ended_mission is true the
                        // activity closes without it.
                        if (!isLongRunning)
                            getFragmentManager().beginTransaction().replace(R.id.show_framelayout, MissionResultFragment.newInstance(5, isWinner, pastGame,points,"", false,gameTitle,timedGame,elapsedTime,totalCorrect,String.valueOf(ranking))).commit();
                        else {
                            if (pastGame) {
                                finishWithPastResult();
                                return;
                            }

                            exitGame();
                        }
                    } catch (Exception ignored) {
                        exitGame();
                    }
                }

                @Override
                public void onError(int code, String[] messages) {
                    AppUtils.dismissProgress();
                    goHome();
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onTimerStarted() {

    }

    @Override
    public void onAnswerReset() {

    }

    @Override
    public void onAnswerRevealed(int total, int votes, String answerText) {

    }

    /**
     * Called when the result screen is closed; removes it and finishes with the result.
     */
    @Override
    public void onCloseRequested() {
        removeFragmentThenNext();
    }

    @Override
    public void onWinnerClosed(boolean isAutoClose) {

    }

    /**
     * Back never leaves directly; it goes through the same confirmation as the app icon.
     */
    @Override
    public void onBackPressed() {
        confirmExit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE blocks screenshots and keeps the window content out of screen recordings and
        // the recents thumbnail.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_tutorial_game);

        // The ads SDK is initialised before the first interstitial starts loading.
        MobileAds.initialize(this, status -> {
        });
        interstitialAd = createInterstitialAd();

        Intent data = getIntent();
        correctAnswerTime = data.getIntExtra("tutorialCorrectAnswerTime", 5);
        data.getIntExtra("tutorialAnswerCollectTime", 5);
        betweenQuestionsTime = data.getIntExtra("tutorialQuestionsBetweenTime", 5);
        questionCount = data.getIntExtra("question_limit",0);
        if (data.hasExtra("game_id")) {
            gameId=data.getStringExtra("game_id");
        }
        if (data.hasExtra("game_type")) {
            gameType=data.getIntExtra("game_type",1);
        }
        if (data.hasExtra("player_game_id")) {
            playerGameId=data.getIntExtra("player_game_id",0);
        }
        if (data.hasExtra("is_hint_enabled")) {
            data.getBooleanExtra("is_hint_enabled",false);
        }
        if (data.hasExtra("isTimedGame")) {
            timedGame=data.getBooleanExtra("isTimedGame",false);
        }
        if (data.hasExtra("isPastGame")) {
            pastGame=data.getBooleanExtra("isPastGame",false);
        }
        if (data.hasExtra("game_promoter")) {
            promoterName=data.getStringExtra("game_promoter");
        }
        if (data.hasExtra("game_promoter_logo")) {
            promoterLogo=data.getStringExtra("game_promoter_logo");
        }
        if (data.hasExtra("game_promoter_banner")) {
            promoterBanner=data.getStringExtra("game_promoter_banner");
        }
        if (data.hasExtra("points")) {
            points=data.getStringExtra("points");
        }
        if (data.hasExtra("gameName")) {
            gameName=data.getStringExtra("gameName");
        }
        if (data.hasExtra("amount")) {
            prizeAmount=data.getIntExtra("amount",0);
        }
        if (data.hasExtra("is_money_prize")) {
            moneyPrize=data.getBooleanExtra("is_money_prize",false);
        }

        bindViews();

        // A missing or malformed questions extra leaves questions null. The loop then never
        // starts, because loadAndStartQuestions checks for that.
        try {
            questions = new JSONArray(data.getStringExtra("questions"));

            if (questionCount == 0)
                questionCount = questions.length();

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Types 1 and 2 show the sponsor screen first and start the questions from
        // onSponsorPopupFinished; other types start right away. Untimed games get a '#' prefix on
        // the name.
        if (gameType==1||gameType==2) {
            String name = timedGame ? gameName : "#"+gameName;
            getFragmentManager().beginTransaction().replace(R.id.show_framelayout, SponsorFragment.newInstance(6,promoterName,name,points,prizeAmount,moneyPrize,promoterLogo,promoterBanner,pastGame)).commit();
        } else {
            loadAndStartQuestions();
        }

        playBackgroundMusic();

    }

    /**
     * Cancels the countdown, the idle timer and the elapsed timer so none runs after the activity
     * is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {
            if (questionTimer != null) {
                questionTimer.cancel();
                questionTimer = null;
            }
            idleTimer.cancel();
            questionSound.stopAll();
            backgroundSound.stopAll();

            if (elapsedTimer != null) {
                elapsedTimer.cancel();
                elapsedTimer = null;
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Sounds stop when the screen leaves the foreground. onResume does not restart the music; only
     * a closed or failed interstitial does.
     */
    @Override
    protected void onPause() {
        super.onPause();

        questionSound.stopAll();
        backgroundSound.stopAll();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (!closing ) {
            // A missing session is cleared and the app restarts at HomeActivity (see
            // onSessionCheck).
            SessionChecker.getInstance(this).check(this::onSessionCheck);
            // Picks up a failed interstitial: a new one starts loading and the flow moves to its
            // next step.
            if (adFailed) {
                adFailed = false;
                interstitialAd=createInterstitialAd();
                advanceFlow();
            }
        }

        // Checked on every resume, even when closing. Setting closing first halts the question
        // flow, and both ways out of the dialog close the app's activities through finishAffinity.
        if (isDontKeepActivitiesEnabled(this)) {
            closing=true;
            AlertDialog alertDialog = new AlertDialog.Builder(this)
                    .setTitle("Developer Options Detected!")
                    .setMessage("In order to work properly, Please uncheck the \"Don't keep activities\" option.")
                    .setCancelable(false)
                    .setOnDismissListener(dialog -> exitAfterDeveloperDialog(dialog))
                    .setPositiveButton("Ok", (dialog, which) -> openDeveloperSettings(dialog, which))
                    .create();
            alertDialog.show();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        try {
            questionSound.stopAll();
            backgroundSound.stopAll();
        } catch (Exception ignored) {
        }
    }

    /**
     * The sponsor screen is done: it is removed, then the banner loads and the first question
     * starts.
     */
    @Override
    public void onSponsorPopupFinished() {
        removeFragment();
        loadAndStartQuestions();
    }

    /**
     * Does nothing for untimed games. Activating resets the count and replaces any Timer, because
     * a cancelled java.util.Timer cannot be rescheduled. The task then adds 1 every millisecond,
     * starting 503 ms later. Example: a pick 2 s after the question shows reads about 1497.
     * Deactivating cancels the timer and sets it to null, which is how other methods tell whether
     * a question is still being timed.
     */
    public void setElapsedTimerActive(boolean active) {
        if (!timedGame)
            return;

        if (active) {
            elapsedMillis = 0;
            if (elapsedTimer == null) {
                elapsedTimer = new Timer();
            } else {
                elapsedTimer.cancel();
                elapsedTimer = new Timer();
            }
            elapsedTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    elapsedMillis++;
                }
            }, 503, 1);
        } else {
            if (elapsedTimer != null) {
                elapsedTimer.cancel();
                elapsedTimer = null;
            }
        }
    }

    /**
     * ALWAYS_FINISH_ACTIVITIES is read from Settings.System before API 17 (JELLY_BEAN_MR1) and
     * from Settings.Global from then on. A value of 1 means the option is on, and a missing value
     * counts as off.
     */
    public static boolean isDontKeepActivitiesEnabled(Context context) {
        int apiLevel = Build.VERSION.SDK_INT;
        ContentResolver resolver = context.getContentResolver();

        int optionValue = 0;
        if (apiLevel < Build.VERSION_CODES.JELLY_BEAN_MR1)
            optionValue = Settings.System.getInt(resolver, Settings.System.ALWAYS_FINISH_ACTIVITIES, 0);
        else
            optionValue = Settings.Global.getInt(resolver, Settings.Global.ALWAYS_FINISH_ACTIVITIES, 0);

        return optionValue == 1;
    }

    /**
     * Sets a result with the game id only for untimed games that are gameType 2 or not past; all
     * other cases leave the result unset. The activity finishes either way.
     */
    private void confirmExitAndFinish(DialogInterface dialog, int which) {
        if (gameType==2||!pastGame) {
            if (!timedGame){
                Intent intent=new Intent();
                intent.putExtra("lastPlayedGameId",gameId);
                intent.putExtra("is_past_game",pastGame);
                setResult(RESULT_OK,intent);
            }
        }
        exitGame();
        dialog.dismiss();
    }

    /**
     * Both buttons of the extra alert leave for HomeActivity.
     */
    private void onCloseClicked(View v) {
        goHome();
    }

    private void onDoneClicked(View v) {
        goHome();
    }

    private void onAppIconClicked(View v) {
        confirmExit();
    }

    /**
     * Run after an interstitial closes or fails to load, so the flow continues.
     */
    public interface DismissListener {
        void onDismiss();
    }

    /**
     * After an interstitial between questions: starts loading the next one, then goes on to the
     * next question or the end.
     */
    private void reloadAdAndContinue() {
        interstitialAd = createInterstitialAd();
        advanceFlow();
    }

    /**
     * Only sessionFound is checked here. NEW_TASK together with CLEAR_TASK drops the existing
     * task, so back cannot return to the game.
     */
    private void onSessionCheck(int status, boolean sessionFound, boolean sessionValid) {
        if (!sessionFound) {
            if (!isFinishing()) {
                SessionChecker.getInstance(this).clearSession();
                Intent intent = new Intent(this, HomeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finishAffinity();
            }
        }
    }

    private void exitAfterDeveloperDialog(DialogInterface dialog) {
        finishAffinity();
    }

    /**
     * NO_HISTORY keeps the settings screen out of the back stack; the app's activities finish
     * right after it opens.
     */
    private void openDeveloperSettings(DialogInterface dialog, int which) {
        Intent intent = new Intent("android.settings.APPLICATION_DEVELOPMENT_SETTINGS");
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(intent);

        finishAffinity();
    }


    /**
     * Result for a normal close: untimed games report the game id and the actual pastGame flag,
     * and timed games return an empty intent.
     */
    private void finishWithResult() {
        Intent intent = new Intent();
        if (!timedGame) {
            intent.putExtra("lastPlayedGameId", gameId);
            intent.putExtra("is_past_game", pastGame);
        }
        setResult(Activity.RESULT_OK, intent);
        exitGame();
    }

    private void goHomeOnDismiss(DialogInterface dialog) {
        goHome();
    }

    private void continueToResult() {
        submitByGameType();
    }

    /**
     * Shows the question at questionIndex without a countdown; used for the first question.
     */
    private void showNextQuestion() {
        try {
            resetMedia();
            showTimedQuestion(questions.getJSONObject(questionIndex));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Order matters: showAnswerResult reads the question at questionIndex, and only then is the
     * index moved on.
     */
    private void proceedAfterAnswer(int correctId) {
        try {
            resetMedia();
            showAnswerResult(correctId, answers);
            advanceQuestion();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadBannerAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        bannerAd.loadAd(adRequest);
    }

    /**
     * Runs after each answer result, or after the interstitial shown there. It ends the game once
     * every question has been scored; otherwise it plays the cue for untimed games and starts the
     * countdown. Example with 5 questions: index 3 plays the "next" cue (2), index 4 the "last"
     * cue (3), and index 5 calls finishGame.
     */
    private void advanceFlow() {
        if (closing)
            return;

        if (questionIndex == questions.length()) {
            finishGame();
        } else {
            if (!timedGame) {
                int soundIndex = 2;
                if (questionIndex == (questions.length() - 1)) {
                    soundIndex = 3;
                }
                playTransitionSound(soundIndex);
            }

            questionPending = true;
            startQuestionCountdown();
        }
    }

    /**
     * Loaded during the last question so it can be ready when finishGame runs. A failed load
     * leaves rewardedAd null, which makes showRewardedOrFinish submit directly.
     */
    private void loadRewardedAd() {
        RewardedAd ad = new RewardedAd(this, getString(R.string.admob_rewarded_id));
        AdRequest adRequest = new AdRequest.Builder().build();
        ad.loadAd(adRequest, new com.google.android.gms.ads.rewarded.RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdFailedToLoad(com.google.android.gms.ads.LoadAdError loadAdError) {
                AppUtils.dismissProgress();
                rewardedAd = null;
            }

            @Override
            public void onRewardedAdLoaded() {
                rewardedAd = ad;
            }
        });
    }

    /**
     * Stops the music and the elapsed timing, then shows the rewarded ad if one has loaded.
     * Closing the ad submits only when the reward was earned and otherwise goes home; a failure to
     * show submits anyway. The progress indicator is shown after either branch and dismissed when
     * the ad opens or fails.
     */
    private void showRewardedOrFinish() {
        if (closing)
            return;

        backgroundSound.stopAll();
        setElapsedTimerActive(false);
        if (rewardedAd != null && rewardedAd.isLoaded()) {
            com.google.android.gms.ads.rewarded.RewardedAdCallback rewardedCallback = new com.google.android.gms.ads.rewarded.RewardedAdCallback() {
                @Override
                public void onRewardedAdClosed() {
                    if (rewardEarned)
                        continueToResult();
                    else
                        goHome();
                }

                @Override
                public void onRewardedAdFailedToShow(com.google.android.gms.ads.AdError adError) {
                    AppUtils.dismissProgress();
                    continueToResult();
                }

                @Override
                public void onRewardedAdOpened() {
                    AppUtils.dismissProgress();
                }

                @Override
                public void onUserEarnedReward(com.google.android.gms.ads.rewarded.RewardItem rewarded) {
                    rewardEarned = true;
                }
            };
            rewardedAd.show(TutorialGameActivity.this, rewardedCallback);
        } else {
            continueToResult();
        }

        AppUtils.showProgress(this, getString(R.string.please_wait));
    }

    /**
     * Any gameType other than 1 or 2 closes without a server call.
     */
    private void submitByGameType() {
        if (closing)
            return;

        if (gameType == 1) {
            submitGameResult();
        } else if (gameType == 2) {
            if (timedGame) {
                submitTimedResult();
            } else {
                submitPastResult();
            }
        } else {
            exitGame();
        }
    }

    /**
     * Each close through this method sets MobistarUtils.isSyncing and hides the keyboard before
     * finishing.
     */
    private void exitGame() {
        MobistarUtils.isSyncing=true;
        AppUtils.hideKeyboard(this);
        finish();
    }

    private void playBackgroundMusic() {
        backgroundSound.playSound(this, R.raw.mission_bg_music, 0, true);
    }

    /**
     * Index 2 announces the next question as "N of M", with N = questionIndex + 1 captured now
     * because the text appears 500 ms later. Index 3 announces "M of M". The image and text are
     * cleared at 300 ms, and the banner stays hidden until resetMedia shows it again.
     */
    public void playTransitionSound(int index) {
        if (closing)
            return;

        try {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    mainImageView.setVisibility(View.GONE);
                    questionText.setText("");
                }
            }, 300);

            switch (index) {
                case 2:
                    questionSound.playSound(this, R.raw.mission_next_question, 0, false);
                    int currentQuestion = questionIndex + 1;
                    new Handler().postDelayed(new Runnable() {
                        public void run() {

                            questionText.setText(getResources().getString(R.string.next_questions) + " \n " + String.format(getString(R.string.questions_of), "" + currentQuestion, "" + questionCount));
                            questionText.show();
                        }
                    }, 500);
                    break;
                case 3:
                    questionSound.playSound(this, R.raw.mission_last_question, 0, false);
                    new Handler().postDelayed(new Runnable() {
                        public void run() {

                            questionText.setText(getResources().getString(R.string.last_questions) + " \n " + String.format(getString(R.string.questions_of), "" + questionCount, "" + questionCount));
                            questionText.show();
                        }
                    }, 500);
                    break;
            }

            bannerAd.setVisibility(View.INVISIBLE);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Used for gameType 3: a dialog that cannot be cancelled, whose only button dismisses it, and
     * any dismissal goes home. It is not shown once the activity is finishing.
     */
    public void showCompletionDialog() {
        try {
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setCancelable(false);
            alertDialog.setTitle(getString(R.string.success_archieve));
            alertDialog.setMessage(getString(R.string.archieve_gmae_complete));

            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.tr_ok),
                    (dialog, which) -> dialog.dismiss());
            alertDialog.setOnDismissListener(dialog -> goHomeOnDismiss(dialog));
            if (!isFinishing())
                alertDialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Returns at once while the ad loads in the background, so callers test isLoaded before
     * showing it.
     */
    public InterstitialAd createInterstitialAd() {
        InterstitialAd ad = new InterstitialAd(this);
        ad.setAdUnitId(getString(R.string.ads_interstitial_id));
        AdRequest adRequest = new AdRequest.Builder().build();
        ad.loadAd(adRequest);
        return ad;
    }

    /**
     * Called by the question fragment when a stage ends. After the question stage (questionPending
     * true) it charges time, records and sends the answer, may preload the rewarded ad, and
     * scores. After the result stage it may show an interstitial, then advances.
     */
    @Override
    public void onStageFinished() {
        if (closing)
            return;

        // Slides the frame above the spacer over 300 ms and hides the layout when the move ends.
        ChangeBounds transition = new ChangeBounds();

        // Set up the animation
        transition.setDuration(300);
        transition.addListener(new android.transition.Transition.TransitionListener() {
            @Override
            public void onTransitionStart(android.transition.Transition transition) {

            }

            @Override
            public void onTransitionEnd(android.transition.Transition transition) {
                questionLayout.setVisibility(View.GONE);
            }

            @Override
            public void onTransitionCancel(android.transition.Transition transition) {

            }

            @Override
            public void onTransitionPause(android.transition.Transition transition) {

            }

            @Override
            public void onTransitionResume(android.transition.Transition transition) {

            }
        });

        // Animate the coming constraint change
        TransitionManager.beginDelayedTransition(questionLayout, transition);
        ConstraintSet set = new ConstraintSet();
        // Copy the current constraints of the layout
        set.clone(questionLayout);
        // Clear the top and bottom constraints of the question frame
        set.clear(R.id.question_framelayout, ConstraintSet.TOP);
        set.clear(R.id.question_framelayout, ConstraintSet.BOTTOM);
        // Move the question frame above the spacer, out of view
        set.connect(R.id.question_framelayout, ConstraintSet.BOTTOM,
                R.id.spacer_show, ConstraintSet.TOP);
        // Apply the constraints to the layout
        set.applyTo(questionLayout);


        try {
            if (questionPending) {
                // A timer still running means nothing was picked, since onAnswerSelected stops it,
                // so the full limit is charged: a 10 s question adds 10000 ms.
                if (elapsedTimer != null) {
                    totalElapsedMillis += questionTime * 1000;
                    setElapsedTimerActive(false);
                }

                questionPending = false;
                JSONObject jo;
                // Both -1 (nothing picked) and 0 send answer_id 0.
                int answerId = 0;
                if (selectedAnswer > 0)
                    answerId = selectedAnswer;

                // For types other than 2, the answer goes to the server now and a copy is kept in
                // liveAnswers; type 2 only stores it in pastAnswers for the final submission.
                if (gameType != 2) {
                    jo = questions.getJSONObject(questionIndex);
                    ApiClient.submitAnswer(TutorialGameActivity.this, connectionListener, jo.getString("id"), String.valueOf(answerId), gameId);
                    jo = new JSONObject();
                    jo.put("question_id", questions.getJSONObject(questionIndex).getString("id"));
                    jo.put("answer_id", "" + answerId);
                    liveAnswers.put(jo);
                } else {
                    jo = new JSONObject();
                    jo.put("question_id", questions.getJSONObject(questionIndex).getString("id"));
                    jo.put("answer_id", "" + answerId);
                    pastAnswers.put(jo);

                }


                try {
                    // Starts loading the rewarded ad during the last question, so
                    // showRewardedOrFinish may find it ready.
                    if (questionIndex == (questions.length() - 1)) {
                        loadRewardedAd();
                    }
                } catch (Exception e) {

                }

                checkAnswer();
            } else {
                // An interstitial shows only when the fragment's answerResult is negative, one is
                // loaded and questions remain. Its dismissal reloads the ad and then advances.
                if ((questionFragment.answerResult < 0) && interstitialAd.isLoaded() && (questionIndex != questions.length())) {
                    showInterstitial(() -> reloadAdAndContinue());
                } else
                    advanceFlow();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records the pick, cancels the timeout and, in timed games, adds the measured time. A pick
     * within the first 503 ms leaves elapsedMillis at 0 and is counted as 200 ms. A pick about 2 s
     * in adds roughly 1497.
     */
    @Override
    public void onAnswerSelected(int answerId) {
        if (closing)
            return;

        try {
            selectedAnswer = answerId;
            handler.removeCallbacks(timeoutRunnable);
            if (elapsedTimer != null) {
                if (elapsedMillis == 0)
                    elapsedMillis = 200;

                totalElapsedMillis += elapsedMillis;

                Log.e("=======","======= "+elapsedMillis+" - "+totalElapsedMillis);

                setElapsedTimerActive(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
