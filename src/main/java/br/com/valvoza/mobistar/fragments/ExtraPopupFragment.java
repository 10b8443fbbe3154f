/*
 * Shows a timed popup with a title, a description, a progress bar and a close button, and tells
 * the host whether the player continues. newInstance stores the duration in seconds and onCreate
 * reads it back. onResume sets the bar's range, animates the bar and starts a countdown.
 * OnExtraListener.onExtraResult gets false when the close button is pressed and true when the
 * countdown ends. The host activity must implement the listener. onPause cancels the countdown and
 * stops sounds through the fragment's SoundPlayerManager, and onDetach clears the listener.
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.valvoza.mobistar.R;
import br.com.valvoza.mobistar.utils.SoundPlayerManager;

public class ExtraPopupFragment extends TypefaceFragment {
    CountDownTimer timer;
    int extraPopupTime;
    private ProgressBar progressBar;
    /**
     * Set in onAttach from the host activity and set back to null in onDetach.
     */
    private OnExtraListener listener;

    /**
     * Each fragment has its own player; stopAll is called on both pause and destroy so no sound
     * keeps playing after the popup goes away.
     */
    SoundPlayerManager soundPlayer = new SoundPlayerManager();
    private void setupViews(View root) {
        LinearLayout extraView = root.findViewById(R.id.extra_view);

        progressBar = root.findViewById(R.id.progress_bar);

        TextView titleLabel = root.findViewById(R.id.extra_title);
        titleLabel.setTypeface(boldFont);
        TextView descriptionLabel = root.findViewById(R.id.extra_description);
        descriptionLabel.setTypeface(mediumFont);

        root.findViewById(R.id.extra_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing by hand reports false, while the countdown running out reports true.
                listener.onExtraResult(false);
            }
        });

    }

    public ExtraPopupFragment() {

    }

    public static ExtraPopupFragment newInstance(int extraPopupTime) {
        ExtraPopupFragment fragment = new ExtraPopupFragment();
        Bundle args = new Bundle();
        args.putInt("extraPopupTime", extraPopupTime);
        fragment.setArguments(args);
        return fragment;
    }

    private void animateProgress(ProgressBar progressBar, int progressTime) {
        ObjectAnimator animation = ObjectAnimator.ofInt(progressBar, "progress", progressBar.getProgress(), progressTime * 100);
        // The duration is taken from the field rather than from progressTime. The only caller
        // passes the field, so both agree: 4 s gives a target of 400 reached over 4000 ms.
        animation.setDuration(extraPopupTime * 1000);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.start();
    }


    private void setProgressMax(ProgressBar progressBar, int progressTotal) {
        progressBar.setMax(progressTotal * 100);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof OnExtraListener) {
            listener = (OnExtraListener) activity;
        } else {
            throw new RuntimeException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * The framework's onAttach(Context) calls onAttach(Activity) through super, so both overrides
     * run and assign the same host as listener.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnExtraListener) {
            listener = (OnExtraListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // If the argument is missing this stays 0, so the countdown finishes at once and
            // reports true to the listener.
            extraPopupTime = getArguments().getInt("extraPopupTime");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_extra, container, false);
        setupViews(view);
        return view;
    }

    @Override
    public void onDestroy() {
        // Sounds are stopped before super.onDestroy, while the fragment is still in a valid state.
        soundPlayer.stopAll();
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Sounds stop on every pause, not just when the fragment is destroyed, so nothing plays
        // while the popup is hidden.
        soundPlayer.stopAll();
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        setProgressMax(progressBar, extraPopupTime);
        animateProgress(progressBar, extraPopupTime);

        Activity currentActivity = getActivity();
        if (!this.isAdded() || currentActivity == null) return;
        // For example, 5 s gives 5000 ms. The countdown runs only while the fragment is added to
        // an activity; onPause cancels it and each resume starts a new one.
        timer = new CountDownTimer(extraPopupTime * 1000, 1) {
            @Override
            public void onTick(long millisUntilFinished) {
                int progress = (int) millisUntilFinished / 1000;
                isAdded();
            }

            @Override
            public void onFinish() {
                // Cleared so that onPause does not cancel a countdown that has already finished.
                timer = null;
                if (listener != null) {
                    // Reaching the end of the countdown counts as continuing, the opposite of the
                    // close button.
                    listener.onExtraResult(true);
                }
            }
        }.start();

    }

    public interface OnExtraListener {
        void onExtraResult(boolean continued);
    }

}
