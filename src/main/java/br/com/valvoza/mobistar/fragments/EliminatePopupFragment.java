/*
 * Shows a popup with a question, its answer and a status number, plus a progress bar that fills
 * over a set number of seconds and a share button, and closes itself when the time runs out.
 * newInstance packs the values into arguments and onCreate reads them back. onCreateView inflates
 * the layout and wires the views. Each onResume fills the labels and starts both the progress
 * animation and a countdown. The host activity must implement OnEliminateListener, which gets
 * onEliminateClosed(false) from the close button and from the countdown's end; onPause cancels the
 * countdown and onDetach clears the listener.
 */
package br.com.valvoza.mobistar.fragments;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import br.com.valvoza.mobistar.AppUtils;
import br.com.valvoza.mobistar.R;
import br.com.valvoza.mobistar.activities.home.ShowActivity;
import br.com.valvoza.mobistar.helpers.PillBackgroundListener;

/**
 * The fonts used in setupViews come from TypefaceFragment.onCreate, which the fragment lifecycle
 * runs before onCreateView, so they are loaded by the time the views are styled.
 */
public class EliminatePopupFragment extends TypefaceFragment {
    TextView questionLabel, answerLabel, statusLabel;
    AppCompatButton shareButton;
    private String questionText, answerText;
    /**
     * status is only shown as text; eliminatePopupTime is in whole seconds and sets both the
     * progress bar range and the countdown length.
     */
    private int status, eliminatePopupTime;
    private ProgressBar progressBar;
    /**
     * Set in onAttach from the host activity and set back to null in onDetach.
     */
    public OnEliminateListener listener;

    /**
     * Null until the first onResume, and null again once the countdown finishes.
     */
    CountDownTimer timer;

    private void setupViews(View root) {

        progressBar = root.findViewById(R.id.progress_bar);

        TextView titleLabel = root.findViewById(R.id.eliment_title);
        titleLabel.setTypeface(boldFont);

        root.findViewById(R.id.eleminate_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing by hand sends the same false value as the countdown ending, so the
                // listener cannot tell the two apart.
                listener.onEliminateClosed(false);
            }
        });

        questionLabel = root.findViewById(R.id.eliment_lb_question);
        questionLabel.setTypeface(mediumFont);
        // As a layout-change listener it runs each time the status container is laid out again,
        // not just once.
        root.findViewById(R.id.eliment_status_container).addOnLayoutChangeListener(new PillBackgroundListener());

        answerLabel = root.findViewById(R.id.eliment_lb_answer);
        answerLabel.setTypeface(mediumFont);

        statusLabel = root.findViewById(R.id.eliment_lb_status);
        statusLabel.setTypeface(mediumFont);

        shareButton = root.findViewById(R.id.eliment_bt_share);
        shareButton.setTypeface(boldFont);

        setupShareButton();

        setupLayout(root);
    }

    private void setupLayout(View root) {
    }

    private void setupShareButton() {
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.shareReferralCode(getActivity());
                // The flag is static, so it outlives this fragment and keeps its value until
                // something else resets it.
                ShowActivity.hideShowFrame = true;

            }
        });
    }

    public EliminatePopupFragment() {

    }

    /**
     * totalTime is stored under the key "eliminatePopupTime", which onCreate reads; the keys here
     * and in onCreate must match exactly.
     */
    public static EliminatePopupFragment newInstance(String questionText, String answerText, int status, int total, int totalTime) {
        EliminatePopupFragment fragment = new EliminatePopupFragment();
        Bundle args = new Bundle();
        args.putString("question", questionText);
        args.putString("answer", answerText);
        args.putInt("status", status);
        args.putInt("total", total);
        args.putInt("eliminatePopupTime", totalTime);

        fragment.setArguments(args);
        return fragment;
    }

    private void animateProgress(ProgressBar progressBar, int progressTime) {
        // Values are scaled by 100 so the bar moves in finer steps than whole seconds: with 5 s
        // the max is 500, and the bar animates from its current progress to 500 over 5000 ms,
        // ending full.
        ObjectAnimator animation = ObjectAnimator.ofInt(progressBar, "progress", progressBar.getProgress(), progressTime * 100);
        animation.setDuration(progressTime * 1000);
        // Decelerate makes the bar fill fastest at the start, so it does not move at the same rate
        // as the countdown.
        animation.setInterpolator(new DecelerateInterpolator());
        animation.start();
    }


    private void setProgressMax(ProgressBar progressBar, int progressTotal) {
        progressBar.setMax(progressTotal * 100);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof OnEliminateListener) {
            listener = (OnEliminateListener) activity;
        } else {
            throw new RuntimeException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * The framework's onAttach(Context) calls onAttach(Activity) through super, so both overrides
     * run and both assign the same host as listener; a host without the interface fails here, at
     * attach time.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnEliminateListener) {
            listener = (OnEliminateListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the fields keep their defaults: null texts and 0 seconds, which gives
        // a zero-length countdown that finishes at once and closes the popup.
        if (getArguments() != null) {
            questionText = getArguments().getString("question");
            answerText = getArguments().getString("answer");
            status = getArguments().getInt("status");
            int total = getArguments().getInt("total");
            eliminatePopupTime = getArguments().getInt("eliminatePopupTime");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_eliment, container, false);
        setupViews(view);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Once cleared, a countdown that ends after detach skips the callback through the null
        // check in onFinish.
        listener = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (timer != null) {
            // Cancelling keeps onFinish from closing the popup while the fragment is paused.
            timer.cancel();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The labels are filled again on every resume from the fields set in onCreate; status
        // becomes text by string concatenation.
        questionLabel.setText(questionText);
        answerLabel.setText(answerText);
        statusLabel.setText("" + status);
        // The posted task runs after the label has been laid out, and it hides the label at that
        // point.
        statusLabel.post(new Runnable() {
            @Override
            public void run() {
                try {
                    Integer width = statusLabel.getWidth();
                    statusLabel.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Each resume restarts the animation from the bar's current progress, so after a pause the
        // remaining part is animated over the full duration again.
        setProgressMax(progressBar, eliminatePopupTime);
        animateProgress(progressBar, eliminatePopupTime);

        Activity currentActivity = getActivity();
        // If the fragment is no longer added, this returns before the countdown starts, although
        // the progress animation has already begun.
        if (!this.isAdded() || currentActivity == null) return;
        // Seconds converted to milliseconds with a 1 ms tick; a new timer is created on each
        // resume, and onPause cancels it.
        timer = new CountDownTimer(eliminatePopupTime * 1000, 1) {
            @Override
            public void onTick(long millisUntilFinished) {
                int progress = (int) millisUntilFinished / 1000;
            }

            @Override
            public void onFinish() {
                // Cleared so that onPause does not cancel a countdown that has already finished.
                timer = null;
                if (listener != null) {
                    listener.onEliminateClosed(false);
                }
            }
        }.start();

    }

    public interface OnEliminateListener {
        void onEliminateClosed(boolean exit);
    }

}
