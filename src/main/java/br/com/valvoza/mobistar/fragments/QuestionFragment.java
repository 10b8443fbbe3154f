/*
 * Shows one live quiz question and then its result on a single card. showQuestion shuffles the
 * answers, builds one row per answer and starts a countdown in phase 1. showResult rebuilds the
 * same shuffled rows in phase 2 with vote counts and a correct, wrong, free, watch or eliminated
 * pill. Rows ask answerCallback whether a tap may answer or select, and that policy reads the
 * shared flags watchOnly, restricted, freeQuestion and selectedAnswer, which showQuestion resets
 * first. One CountDownTimer drives the progress ring and label: when it ends in phase 1 a bouncing
 * time-up pill plays before the round is closed, and in phase 2 the round closes at once. The host
 * activity must implement QuestionListener, and onCreateView must run before any public method
 * because they all touch bound views.
 */
package br.com.valvoza.mobistar.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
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
import br.com.valvoza.mobistar.utils.AnalyticsEvents;
import br.com.valvoza.mobistar.utils.SoundPlayerManager;
import br.com.valvoza.mobistar.views.AnswerRowView;
import br.com.valvoza.mobistar.views.AnswerSelectionPolicy;
import br.com.valvoza.mobistar.views.DampedCosineInterpolator;

import com.dansdev.library_autofittextview.AutofitTextView;
import com.vaibhavlakhera.circularprogressview.CircularProgressView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionFragment extends TypefaceFragment {

	/**
	 * Host activity, cast in onAttach and cleared in onDetach. It receives the timer, selection,
	 * reveal and close events.
	 */
	private QuestionListener listener;
	private TextView countDownLabel;

	LinearLayout correctView;
	LinearLayout freeView;
	LinearLayout eliminatedView;
	RelativeLayout wrongView;
	ImageView appIcon;

	/**
	 * Only one timer lives here; startCountdown cancels the old one before replacing it.
	 */
	CountDownTimer countDownTimer;
	/**
	 * Whole seconds left at the last tick, floored, so 7350 ms gives 7. restartTimer resumes from
	 * it.
	 */
	int secondsLeft;

	ConstraintLayout questionCardView;
	ConstraintLayout questionTimingView;
	CircularProgressView progressView;
	RelativeLayout timeUpView;
	AutofitTextView questionText;
	ConstraintLayout optionView;
	RelativeLayout alertView;
	TextView alertLabel;
	TextView viewersLabel;
	TextView freeQuestionsLabel;

	/**
	 * 1 while the question is open, 2 while the result is shown. startTimer and the timer's
	 * onFinish branch on it.
	 */
	int phase;
	/**
	 * Answer id the player picked, or -1 for none. showQuestion resets it to -1.
	 */
	int selectedAnswer = -1;
	boolean restricted;
	boolean freeQuestion;
	boolean watchOnly;
	/**
	 * Only showWelcome sets it to true.
	 */
	boolean extraLifeUsed = false;
	/**
	 * Posts hideAlertRunnable to hide a pill after one second. When a pending hide is cancelled
	 * the handler is set to null, and a new Handler is made the next time one is posted, so every
	 * use checks for null.
	 */
	Handler hideHandler = new Handler();
	/**
	 * Holds the pending last-seconds sound so that a new timer or teardown can drop it.
	 */
	Handler timerSoundHandler = new Handler();

	ImageView watchEyeIcon;
	/**
	 * Answer order chosen in showQuestion, kept so that showResult rebuilds the rows in the same
	 * order.
	 */
	JSONArray shuffledAnswers;

	/**
	 * Two players, so the countdown cue can be stopped on its own. timerSoundPlayer is also handed
	 * to every AnswerRowView, and soundPlayer plays the question, time-up and result cues.
	 */
	SoundPlayerManager soundPlayer = new SoundPlayerManager();
	SoundPlayerManager timerSoundPlayer = new SoundPlayerManager();

	/**
	 * Decides, for each tap on a row, whether it may answer or select. canAnswer returns true only
	 * when nothing is selected yet, the question is restricted or free, and the player is not in
	 * the watch-only, non-free case. Every other path returns false and, unless the time-up pill
	 * is showing, swaps the timing view for an alert or eliminated pill for one second.
	 */
	private AnswerSelectionPolicy answerCallback = new AnswerSelectionPolicy() {

		@Override
		public Boolean canAnswer() {
			// A watch-only player on a paid question gets the eliminated pill instead of a text
			// alert.
			if ((watchOnly) && !freeQuestion) {
				if (hideHandler != null && hideAlertRunnable != null) {
					hideHandler.removeCallbacks(hideAlertRunnable);
					hideHandler = null;
				}
				// Once time is up no pill is shown; the pending hide has already been dropped and
				// nothing new is posted.
				if (timeUpView.getVisibility() == View.VISIBLE) {
					return false;
				}
				eliminatedView.setVisibility(View.VISIBLE);
			} else {
				// With no answer yet, a restricted or free question lets the tap through;
				// otherwise the watch alert is shown.
				if (selectedAnswer == -1) {
					if (restricted || freeQuestion) {
						return true;
					}
					alertLabel.setText(getString(R.string.tr_game_alert_watch));
				} else {
					// An answer is already chosen, so the tap is refused. Restricted or free
					// questions show the prohibited text.
					questionTimingView.setVisibility(View.INVISIBLE);
					if (restricted || freeQuestion) {
						alertLabel.setText(getString(R.string.tr_game_alert_prohibited));
					} else {
						alertLabel.setText(getString(R.string.tr_game_alert_watch));
					}
				}
				if (hideHandler != null && hideAlertRunnable != null) {
					hideHandler.removeCallbacks(hideAlertRunnable);
					hideHandler = null;
				}
				if (timeUpView.getVisibility() == View.VISIBLE) {
					return false;
				}
				alertView.setVisibility(View.VISIBLE);
			}
			// Hides the timing view while the pill shows and schedules a fresh handler to restore
			// it after 1000 ms. Any earlier pending hide was removed above.
			questionTimingView.setVisibility(View.INVISIBLE);
			hideHandler = new Handler();
			hideHandler.postDelayed(hideAlertRunnable, 1000);
			return false;
		}

		@Override
		public Boolean canSelect(int answerId) {
			// A watch-only player on a question that is neither restricted nor free cannot pick.
			// Otherwise the id is stored before the listener hears of it, so that showResult later
			// compares the rows against it.
			if (!restricted && !freeQuestion && watchOnly) {
				return false;
            }
			selectedAnswer = answerId;
			listener.onAnswerSelected(answerId);
			return true;
		}
	};

	/**
	 * Restores the timing view and hides the alert and eliminated pills. canAnswer posts it;
	 * releaseResources and the end of the countdown remove it.
	 */
	Runnable hideAlertRunnable = new Runnable() {
		@Override
		public void run() {
			alertView.setVisibility(View.GONE);
			eliminatedView.setVisibility(View.GONE);
			questionTimingView.setVisibility(View.VISIBLE);
		}
	};
	/**
	 * Looks up every view from fragment_question and sets the fonts. All result pills start gone,
	 * and the time-up pill starts invisible so it keeps its layout space. A PillBackgroundListener
	 * is attached to each pill view.
	 */
	private void bindViews(View view) {
		appIcon = view.findViewById(R.id.show_app_icon);
		questionCardView = view.findViewById(R.id.show_question_card_view);
		questionTimingView = view.findViewById(R.id.show_question_timing_view);

		ConstraintLayout timerView = view.findViewById(R.id.show_question_timer_view);
		progressView = view.findViewById(R.id.show_progress_view);
		ImageView imgView = view.findViewById(R.id.img);
		timeUpView = view.findViewById(R.id.show_question_timeup_view);
		timeUpView.addOnLayoutChangeListener(new PillBackgroundListener());
		timeUpView.setVisibility(View.INVISIBLE);

		questionText = view.findViewById(R.id.show_lb_question);
		questionText.setTypeface(semiboldFont);
		optionView = view.findViewById(R.id.show_question_option_view);

		watchEyeIcon = view.findViewById(R.id.ic_watch_only_eye);
		correctView = view.findViewById(R.id.show_correct_view);
		correctView.addOnLayoutChangeListener(new PillBackgroundListener());
		freeView = view.findViewById(R.id.show_free_view);
		freeView.addOnLayoutChangeListener(new PillBackgroundListener());
		wrongView = view.findViewById(R.id.show_wrong_view);
		wrongView.addOnLayoutChangeListener(new PillBackgroundListener());
		alertView = view.findViewById(R.id.show_question_alert_view);
		alertView.addOnLayoutChangeListener(new PillBackgroundListener());
		eliminatedView = view.findViewById(R.id.show_eliminated_view);
		eliminatedView.addOnLayoutChangeListener(new PillBackgroundListener());
		// Tapping the app icon asks ShowActivity for its leave dialog.
		appIcon.setOnClickListener(v -> onBackClicked(v));
		correctView.setVisibility(View.GONE);
		freeView.setVisibility(View.GONE);
		wrongView.setVisibility(View.GONE);
		alertView.setVisibility(View.GONE);
		eliminatedView.setVisibility(View.GONE);

		viewersLabel = view.findViewById(R.id.show_lb_viewers_inner);
		viewersLabel.setTypeface(boldFont);

		freeQuestionsLabel = view.findViewById(R.id.txtTitleFreeQuestions);
		freeQuestionsLabel.setTypeface(regularFont);

		alertLabel = view.findViewById(R.id.show_question_alert_lb);
		alertLabel.setTypeface(boldFont);
		((TextView) view.findViewById(R.id.show_question_alert_correct)).setTypeface(regularFont);
		((TextView) view.findViewById(R.id.show_question_alert_wrong)).setTypeface(regularFont);
		((TextView) view.findViewById(R.id.show_question_alert_lb)).setTypeface(boldFont);
		((TextView) view.findViewById(R.id.show_question_alert_free)).setTypeface(regularFont);
		((TextView) view.findViewById(R.id.show_question_alert_timeup)).setTypeface(regularFont);
		((TextView) view.findViewById(R.id.show_question_alert_eliminated)).setTypeface(regularFont);

		countDownLabel = view.findViewById(R.id.tv_count_down);
		countDownLabel.setTypeface(heavyFont);
	}

	/**
	 * Converts with the screen's horizontal dpi over 160, not the density bucket: at 320 xdpi, 100
	 * dp gives 200 px. It is used for the 100 dp offset in computeOptionHeight.
	 */
	private int dpToPx(int dp) {
		return Math.round(dp * (getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT));
	}

	/**
	 * Rebuilds every answer row from scratch. Rows are stacked by top margin, not chained to each
	 * other. The gap is round(22 / count), so 4 answers give a 6 dp gap. The height is (area height
	 * in dp - gaps) / count, capped at 52 dp. For example, 300 dp and 4 answers give (300 - 18) / 4 =
	 * 71, which is capped to 52.
	 */
	private void buildOptions(JSONArray answers, boolean lightTheme) throws JSONException {
		optionView.removeAllViews();
		int gap = Math.round(22.0f / answers.length());
		// rowHeight is in dp. The pixel area from computeOptionHeight is passed through
		// MobistarUtils.pxToDp before the gaps are subtracted.
		int rowHeight = Math.round(((MobistarUtils.pxToDp(computeOptionHeight()) * 1.0f) - ((gap * 1.0f) * (answers.length() - 1))) / answers.length());
		if (rowHeight > 52) {
			rowHeight = 52;
		}
		// With an empty array no row is added, so hasOptions reports false and showResult returns
		// early.
		for (int i = 0; i < answers.length(); i++) {
			optionView.requestLayout();

			JSONObject answerObj = answers.getJSONObject(i);
			String title = answerObj.getString("answer");
			int answerId = answerObj.getInt("id");
			AnswerRowView row = new AnswerRowView(getActivity(), lightTheme, timerSoundPlayer);
			// Ids start at 100 so that each row has a known id for the ConstraintSet below to
			// connect.
			int viewId = i + 100;
			row.setId(viewId);
			ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(
					ConstraintLayout.LayoutParams.MATCH_PARENT,
					MobistarUtils.dpToPx(rowHeight)
			);
			// Row i sits (rowHeight + gap) * i dp below the top. With 52 dp rows and a 6 dp gap,
			// the third row starts at 116 dp.
			params.setMargins(0, MobistarUtils.dpToPx((rowHeight + gap) * i), 0, 0);
			row.setLayoutParams(params);

			row.bind(title, answerId, answerCallback, MobistarUtils.dpToPx(rowHeight));
			optionView.addView(row);

			// The set is cloned after the row is added, so the new id exists in it. Each row is
			// pinned to the parent's start, end and top, and the top margin does the stacking.
			ConstraintSet set = new ConstraintSet();
			set.clone(optionView);
			// constrain the view
			set.connect(viewId, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
			set.connect(viewId, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
			set.connect(viewId, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
			set.applyTo(optionView);

			TransitionUtils.beginDelayedTransition(optionView);
		}
	}

	/**
	 * Answer area in px: half the screen, less 100 dp and less 5% of that half. A 2000 px screen
	 * at 320 xdpi gives 1000 - 200 - 50 = 750 px.
	 */
	private int computeOptionHeight() {
		int halfScreenHeight = MobistarUtils.getScreenHeight(getActivity()) / 2;
		int buttonAreaSize = halfScreenHeight - dpToPx(100) - (int) (halfScreenHeight * 0.05f);
		return buttonAreaSize;
	}

	/**
	 * Ends the round. The listener is told first, then phase 2 asks ShowActivity for the next
	 * question's intro. In phase 1 this runs when the time-up bounce ends; in phase 2 it runs
	 * straight from onFinish. Exceptions here are printed and swallowed.
	 */
	private void onRoundEnd(int phase) {
		if (listener != null) {
			listener.onQuestionClosed();
		}
		try {
			if (phase == 2) {
				if (getActivity() instanceof ShowActivity) {
					if (getActivity() != null) {
						((ShowActivity) getActivity()).showNextQuestionIntro();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Any exception is ignored, including the cast failing when the host is not a ShowActivity.
	 */
	private void onBackClicked(View v) {
		try {
			((ShowActivity)getActivity()).showLeaveDialog();
		} catch (Exception e) {}
	}

	/**
	 * Posted after setText in showQuestion so that the question text redraws once it is laid out.
	 */
	private void refreshQuestionText() {
		questionText.invalidate();
	}


	/**
	 * Stores the streaming data string in the arguments under the streaming_data key.
	 */
	public static QuestionFragment newInstance(String streamingData) {
		QuestionFragment fragment = new QuestionFragment();
		Bundle args = new Bundle();
		args.putString("streaming_data", streamingData);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Callbacks the host must implement; onAttach throws otherwise.
	 */
	public interface QuestionListener {
		void onTimerStarted();
		void onAnswerSelected(int answerId);
		void onAnswerTimeExpired();
		void onQuestionClosed();
		/**
		 * total is the sum of all votes and votes is the count for the row named by answerTitle.
		 * unanswered is true when the player picked nothing.
		 */
		void onAnswerRevealed(int total, int votes, String answerTitle, boolean unanswered);
	}

	private void showCard() {
		questionCardView.setVisibility(View.VISIBLE);
	}

	/**
	 * A limit of 0 or less becomes 2 seconds. Progress counts in hundredths of a second: 10 s sets
	 * both the total and the progress to 1000. phase must already be set by the caller.
	 */
	private void startTimer(int secs) {
		timeUpView.setVisibility(View.INVISIBLE);
		// The last-seconds sound plays only in the question phase. It is posted for when 4 seconds
		// remain: with 10 s it fires after 6000 ms. It plays only if the countdown label is still
		// showing, meaning the countdown has not finished. A sound still pending from the previous
		// timer is dropped first.
		timerSoundHandler.removeCallbacksAndMessages(null);
		if (phase == 1) {
			questionTimingView.setVisibility(View.VISIBLE);
			timerSoundHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (countDownLabel.getVisibility() == View.VISIBLE) {
						timerSoundPlayer.stopAll();
						timerSoundPlayer.playSound(getActivity(), R.raw.live_3_sec_timer, 0, false);
					}
				}
			}, (secs - 4) * 1000);
		}
		progressView.setProgress((secs <= 0 ? 2 : secs) * 100, false);
		progressView.setTotal((secs <= 0 ? 2 : secs) * 100);
		listener.onTimerStarted();
		countDownLabel.setVisibility(View.VISIBLE);
		startCountdown(secs <= 0 ? 2 : secs);
	}

	/**
	 * Stops everything that could fire after the view is gone: the countdown, the pending timer
	 * sound and a pending alert hide.
	 */
	private void releaseResources() {
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		timerSoundHandler.removeCallbacksAndMessages(null);
		if (hideHandler != null) {
			hideHandler.removeCallbacks(hideAlertRunnable);
		}
	}

	/**
	 * True once buildOptions has added at least one row.
	 */
	public boolean hasOptions() {
		return optionView.getChildCount() > 0;
	}

	/**
	 * Stores the flags and picks the eye: red when watch-only, hidden when restricted and
	 * extraLifeUsed is false, yellow otherwise. The extraLifeUsed argument is not written to the
	 * field.
	 */
	public void updateWatchIcon(boolean watchOnly, boolean restricted, boolean extraLifeUsed) {
		this.watchOnly = watchOnly;
        this.restricted = restricted;
		if (watchOnly) {
			watchEyeIcon.setVisibility(View.VISIBLE);
			watchEyeIcon.setImageResource(R.mipmap.ic_watch_only_eye_red);
		} else if (restricted && !extraLifeUsed) {
			watchEyeIcon.setVisibility(View.GONE);
		} else {
			watchEyeIcon.setVisibility(View.VISIBLE);
			watchEyeIcon.setImageResource(R.mipmap.ic_watch_only_eye_yellow);
		}
	}

	/**
	 * Both onAttach overloads fail fast with a RuntimeException if the host does not implement
	 * QuestionListener.
	 */
	@Override
	public void onAttach(Activity context) {
		super.onAttach(context);
		if (context instanceof QuestionListener) {
			listener = (QuestionListener) context;
		} else {
			throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof QuestionListener) {
			listener = (QuestionListener) context;
		} else {
			throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_question, container, false);
		bindViews(view);
		return view;
	}

	/**
	 * Cancels the pending timer and handler work, then stops both sound players.
	 */
	@Override
	public void onDestroy() {
		releaseResources();
		soundPlayer.stopAll();
		super.onDestroy();
		timerSoundPlayer.stopAll();
	}

	/**
	 * After detach the listener is null; onRoundEnd checks for that.
	 */
	@Override
	public void onDetach() {
		super.onDetach();
		listener = null;
	}

	/**
	 * Leaving the screen silences both players. The countdown keeps running unless cancelTimer is
	 * called.
	 */
	@Override
	public void onPause() {
		super.onPause();
		releaseOnPause();
		soundPlayer.stopAll();
		timerSoundPlayer.stopAll();
	}

	public void releaseOnPause() {}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
		soundPlayer.stopAll();
		timerSoundPlayer.stopAll();
	}

	/**
	 * Needs a timer already started by startCountdown. It pairs with restartTimer.
	 */
	public void cancelTimer() {
		countDownTimer.cancel();
	}

	/**
	 * Resumes from whole seconds only: stopped at 7350 ms, it restarts at 7 s, and the progress
	 * total is left as it was.
	 */
	public void restartTimer() {
		startCountdown(secondsLeft);
	}

	/**
	 * Reveals the result of the current question. Without rows from showQuestion it returns after
	 * only storing wasFree. Otherwise it switches to phase 2, restarts the timer with timeLeft and
	 * rebuilds the same shuffled rows in the light theme. It then marks each row correct, wrong or
	 * neutral with its vote share and picks the result pill and sound.
	 */
	public void showResult(int correctId, JSONObject results, int timeLeft, String questionNo, String questionId, boolean wasAnswered, boolean wasFree) throws JSONException {
		freeQuestion = wasFree;
		if (optionView.getChildCount() == 0) {
			return;
		}
		phase = 2;
		startTimer(timeLeft);
		buildOptions(shuffledAnswers, true);

		// Each value in results is a vote count keyed by answer id, and the sum is the total: keys
		// 11 and 12 with 30 and 10 votes give 40.
		Iterator<String> iterator = results.keys();
		int totalAnswered = 0;
		while (iterator.hasNext()) {
			String key = iterator.next();
			totalAnswered += results.getInt(key);
		}
		// On a free question, whatever the player chose counts as correct.
		if (freeQuestion) {
			correctId = selectedAnswer;
		}
		int correctOnes = 0;
		int wrongOnes = 0;
		boolean isDidNotAnswer = false;
		for (int i = 0; i < optionView.getChildCount(); i++) {
			AnswerRowView row = (AnswerRowView) optionView.getChildAt(i);
			int rowAnswerId = row.getAnswerId();
			// results must hold a key for every row's answer id; a missing key throws
			// JSONException.
			int count = results.getInt(String.valueOf(rowAnswerId));
			// This is counted once per row whenever the pick is correct, so 4 rows with a correct
			// pick give 4. Below, only whether it is above zero matters.
			if (selectedAnswer == correctId) {
				correctOnes++;
			}
			String state = "neutral";
			if (rowAnswerId == correctId) {
				if (rowAnswerId == selectedAnswer){
					if (restricted){
                    }
				}
				state = "correct";
			} else if (rowAnswerId == selectedAnswer) {
				// Only the picked row can be wrong. It clears restricted and reports that row's
				// votes.
				wrongOnes++;
				restricted = false;
				listener.onAnswerTimeExpired();
				listener.onAnswerRevealed(totalAnswered, count, row.getTitle(), false);
				state = "wrong";
			} else if (selectedAnswer == -1) {
				// With no pick, the time-expired and reveal callbacks fire only once. They carry
				// the count and title of the first row that is not the correct one, marked
				// unanswered.
				if (!isDidNotAnswer) {
					restricted = false;
					listener.onAnswerTimeExpired();
					listener.onAnswerRevealed(totalAnswered, count, row.getTitle(), true);
					isDidNotAnswer = true;
				}
			}
			// One analytics event per row, tagged with questionId/questionNo and the row state.
			Bundle bundle = new Bundle();
			bundle.putString("question", questionId + "/" + questionNo);
			bundle.putString("answer", state);
			AnalyticsEvents.logEvent(AnalyticsEvents.calledSocketCorrect, bundle);
			row.showResult(count, totalAnswered, state);

		}
		watchEyeIcon.setVisibility(View.GONE);

		// Only one pill shows. A correct pick shows the correct pill, and a wrong pick shows the
		// wrong pill with a red eye. No pick shows the watch alert, or the eliminated pill for a
		// watch-only player.
		if (!freeQuestion) {
			freeView.setVisibility(View.GONE);
			if (correctOnes <= 0) {
				if (wrongOnes > 0) {
					if (extraLifeUsed) {
						soundPlayer.playSound(getActivity(), R.raw.live_wrong_answer_with_extra_life, 0, false);
					} else {
						soundPlayer.playSound(getActivity(), R.raw.live_wrong_answer, 0, false);
					}
					correctView.setVisibility(View.GONE);
					wrongView.setVisibility(View.VISIBLE);
					alertView.setVisibility(View.GONE);
					eliminatedView.setVisibility(View.GONE);
					watchEyeIcon.setVisibility(View.VISIBLE);
					watchEyeIcon.setImageResource(R.mipmap.ic_watch_only_eye_red);
				} else {
					if (watchOnly == false) {
						// The eye turns yellow only when the player answered or had no pick; the
						// alert text is the same either way.
						if (wasAnswered || isDidNotAnswer) {
							alertLabel.setText(getString(R.string.tr_game_alert_watch));
							correctView.setVisibility(View.GONE);
							wrongView.setVisibility(View.GONE);
							alertView.setVisibility(View.VISIBLE);
							eliminatedView.setVisibility(View.GONE);
							watchEyeIcon.setVisibility(View.VISIBLE);
							watchEyeIcon.setImageResource(R.mipmap.ic_watch_only_eye_yellow);
						} else {
							alertLabel.setText(getString(R.string.tr_game_alert_watch));
							correctView.setVisibility(View.GONE);
							wrongView.setVisibility(View.GONE);
							alertView.setVisibility(View.VISIBLE);
							eliminatedView.setVisibility(View.GONE);
						}
					} else {
						correctView.setVisibility(View.GONE);
						wrongView.setVisibility(View.GONE);
						alertView.setVisibility(View.GONE);
						eliminatedView.setVisibility(View.VISIBLE);
						watchEyeIcon.setVisibility(View.VISIBLE);
						watchEyeIcon.setImageResource(R.mipmap.ic_watch_only_eye_red);
					}
				}
			} else {
				soundPlayer.playSound(getActivity(), R.raw.live_correct_answer, 0, false);
				correctView.setVisibility(View.VISIBLE);
				wrongView.setVisibility(View.GONE);
				alertView.setVisibility(View.GONE);
				eliminatedView.setVisibility(View.GONE);
			}
		} else {
			freeView.setVisibility(View.VISIBLE);
			correctView.setVisibility(View.GONE);
			wrongView.setVisibility(View.GONE);
			alertView.setVisibility(View.GONE);
			eliminatedView.setVisibility(View.GONE);
		}
		// The timing view is hidden for the reveal, even though startTimer runs the phase 2
		// countdown.
		questionTimingView.setVisibility(View.INVISIBLE);
		showCard();
	}

	/**
	 * Opens a new question. It plays the cue, resets the flags, the selection and every pill,
	 * shuffles the answers, builds the rows and starts phase 1. The restrict argument reaches
	 * updateWatchIcon as its extraLifeUsed value.
	 */
	public void showQuestion(JSONObject payload, boolean restricted, int timeLimit, String questionNo, String questionId, boolean wasFree, boolean watchOnly, String viewersLabel, boolean restrict) throws JSONException {
		soundPlayer.playSound(getActivity(), R.raw.live_question_presented, 0, false);
		freeQuestion =wasFree;
		this.watchOnly =watchOnly;
		if (wasFree) {
			freeQuestionsLabel.setVisibility(View.VISIBLE);
		} else {
			freeQuestionsLabel.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(viewersLabel)) {
			this.viewersLabel.setText(viewersLabel);
		}
		updateWatchIcon(watchOnly, restricted,restrict);
		selectedAnswer = -1;
		timeUpView.setVisibility(View.INVISIBLE);
		optionView.setVisibility(View.VISIBLE);

		questionTimingView.setVisibility(View.VISIBLE);
		correctView.setVisibility(View.GONE);
		freeView.setVisibility(View.GONE);
		wrongView.setVisibility(View.GONE);
		alertView.setVisibility(View.GONE);
		eliminatedView.setVisibility(View.GONE);

		this.restricted = restricted;

		String question = payload.getString("question");
		JSONArray options = payload.getJSONArray("answers");

		List<Integer> indices = new ArrayList<>();
		for (int i = 0; i < options.length(); i++) {
			indices.add(i);
		}
		// Shuffles the indices rather than the JSON array, then copies the entries in that order.
		Collections.shuffle(indices);

		JSONArray shuffled = new JSONArray();
		for (Integer index : indices) {
			shuffled.put(options.get(index));
		}

		shuffledAnswers = shuffled;
		for (int i = 0; i < shuffledAnswers.length(); i++) {
			indices.add(i);
		}

		payload.optBoolean("islast", false);

		questionText.setText(Html.fromHtml(question));
		questionText.post(() -> refreshQuestionText());
		// Rows use the light theme when the question is restricted and the player is not
		// watch-only, or on a free question.
		if ((restricted && !watchOnly) || freeQuestion) {
			buildOptions(shuffledAnswers, true);
		} else {
			buildOptions(shuffledAnswers, false);
		}
		showCard();

		// phase must be 1 before startTimer, which schedules the last-seconds sound only in phase
		// 1. A positive question_time in the payload wins over timeLimit.
		phase = 1;
		startTimer(payload.has("question_time") && payload.getInt("question_time") > 0 ? payload.getInt("question_time") : timeLimit);
	}

	/**
	 * Shows the welcome alert with no eye. It sets extraLifeUsed, which showResult reads to choose
	 * the wrong-answer sound.
	 */
	public void showWelcome() {
		watchEyeIcon.setVisibility(View.GONE);
		correctView.setVisibility(View.GONE);
		wrongView.setVisibility(View.GONE);
		eliminatedView.setVisibility(View.GONE);
		freeView.setVisibility(View.GONE);
		alertView.setVisibility(View.VISIBLE);
		alertLabel.setText(getString(R.string.tr_game_alert_welcome));
		extraLifeUsed = true;
	}
	/**
	 * Each call cancels the timer still running and starts a new one in the field, so only one
	 * timer ends the round. cancelTimer needs a timer that has already been started here.
	 */
	public void startCountdown(int secs) {
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		// Ticks every 50 ms so that the ring moves smoothly.
		countDownTimer = new CountDownTimer(secs * 1000, 50) {
			@Override
			public void onFinish() {
				countDownLabel.setVisibility(View.INVISIBLE);
				// Phase 1 means time is up. The guard skips the UI when the fragment is no longer
				// added. A pending alert hide is dropped so it cannot bring the timing view back.
				// The time-up pill then bounces on a damped cosine curve, and the round ends only
				// when the animation ends.
				if (phase == 1) {
					try {
						if (getActivity() != null && isAdded()) {
							soundPlayer.playSound(getActivity(), R.raw.live_time_up, 1500, false);
							correctView.setVisibility(View.GONE);
							freeView.setVisibility(View.GONE);
							wrongView.setVisibility(View.GONE);
							eliminatedView.setVisibility(View.GONE);
							alertView.setVisibility(View.GONE);

							if (hideHandler != null && hideAlertRunnable != null) {
								hideHandler.removeCallbacks(hideAlertRunnable);
								hideHandler = null;
							}

							timeUpView.setVisibility(View.VISIBLE);
							final Animation animSlide = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_bunce);
							final double animationDuration = 0.2;

							final DampedCosineInterpolator dampedCosInterpolator = new DampedCosineInterpolator(animationDuration, 20.0);

							animSlide.setInterpolator(dampedCosInterpolator);
							timeUpView.startAnimation(animSlide);
							animSlide.setAnimationListener(new Animation.AnimationListener() {
								@Override
								public void onAnimationStart(Animation animation) {
								}

								@Override
								public void onAnimationEnd(Animation animation) {
									onRoundEnd(phase);
								}

								@Override
								public void onAnimationRepeat(Animation animation) {
								}
							});
						}

					} catch (Resources.NotFoundException e) {
						e.printStackTrace();
					}
				} else {
					timeUpView.setVisibility(View.INVISIBLE);
				}
				// && binds before ||, so the timing view is hidden in phase 1 or when the question
				// is restricted with no pick. Otherwise every result pill is cleared.
				if (restricted && selectedAnswer == -1 || phase == 1) {
					questionTimingView.setVisibility(View.INVISIBLE);
				} else {
					correctView.setVisibility(View.GONE);
					freeView.setVisibility(View.GONE);
					wrongView.setVisibility(View.GONE);
					alertView.setVisibility(View.GONE);
					eliminatedView.setVisibility(View.GONE);
				}
				// Phase 2 has no animation, so the round ends here at once.
				if (phase == 2) {
					onRoundEnd(phase);
				}
			}

			@Override
			public void onTick(long millisUntilFinished) {
				// The label shows floored seconds and the ring shows hundredths: 7350 ms gives a
				// label of 7 and a progress of 735.
				int seconds = (int) millisUntilFinished / 1000;
				secondsLeft = seconds;
				progressView.setProgress((int) (millisUntilFinished / 10), false);
				countDownLabel.setText(String.valueOf(seconds));
			}
		}.start();
	}
}
