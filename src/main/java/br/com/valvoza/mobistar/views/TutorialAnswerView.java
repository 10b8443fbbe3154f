/*
 * Answer row for the tutorial game. bind sets the title, id and AnswerSelectionPolicy. A tap asks
 * the policy and, if allowed, plays a sound and tints the row blue. showResult disables taps and
 * animates a progress bar colored by the result. Unlike AnswerRowView, it has no stats count, uses
 * one outline style, does not recolor the title, and its selection check does not depend on
 * whether results are shown.
 */
package br.com.valvoza.mobistar.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.text.Html;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import br.com.valvoza.mobistar.R;
import br.com.valvoza.mobistar.helpers.PillStrokeListener;
import br.com.valvoza.mobistar.helpers.ProgressAnimation;
import br.com.valvoza.mobistar.utils.SoundPlayerManager;

public class TutorialAnswerView extends ConstraintLayout {

    TextView titleView;
    ProgressBar progressBar;
    Context context;
    SoundPlayerManager soundPlayer;

    AnswerSelectionPolicy answerListener;
    int answerId;

    public TutorialAnswerView(Context context, SoundPlayerManager soundPlayer) {
        super(context);
        this.context = context;
        // The sound player must be non-null; selectAnswer uses it without a check.
        this.soundPlayer = soundPlayer;
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.tutorial_game_row_answer, this);

        Typeface semiBold = Typeface.createFromAsset(context.getAssets(), "fonts/SF-Pro-Text-Semibold.otf");
        progressBar = findViewById(R.id.progress_bar);
        // Gives the row a color background, which selectAnswer tints through getBackground().
        setBackgroundColor(getContext().getResources().getColor(R.color.answer_neutral));

        addOnLayoutChangeListener(new PillStrokeListener(Color.parseColor("#FF9AF2"), getResources().getColor(android.R.color.transparent)));

        titleView = findViewById(R.id.titleTextView);
        titleView.setTypeface(semiBold);

        findViewById(R.id.tap_view).setOnClickListener(v -> onTapViewClicked(v));
    }

    private void onTapViewClicked(View v) {
        selectAnswer();
    }

    private void resetStyle() {
        setBackgroundColor(context.getResources().getColor(R.color.answer_neutral));
        setClipChildren(true);
    }

    private void selectAnswer() {
        // The progress bar is hidden on every tap, even one the policy refuses.
        progressBar.setVisibility(GONE);
        // Only the policy gates selection here. The checks short-circuit, so canSelect runs only
        // after canAnswer returns true, and a null from either throws on unboxing.
        if (answerListener != null
                && answerListener.canAnswer()
                && answerListener.canSelect(answerId)) {

            soundPlayer.stopAll();
            soundPlayer.playSound(context, R.raw.mission_selected_answer, 0, false);
            getBackground().setColorFilter(ContextCompat.getColor(getContext(), R.color.new_blue), PorterDuff.Mode.SRC_OVER);
        }
    }

    public int getAnswerId() {
        return answerId;
    }

    public String getTitle() {
        return titleView.getText().toString();
    }

    public void bind(String title, int answerId, AnswerSelectionPolicy listener, int position) {
        this.answerId = answerId;
        this.answerListener = listener;
        // The title is parsed as HTML before display.
        titleView.setText(Html.fromHtml(title));

        setClipToOutline(true);
        resetStyle();
    }

    public void showResult(int percentage, int totalOpinions, String result) {
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setBackground(null);
        resetStyle();

        // A no-op listener stops further taps from reaching selectAnswer once results show.
        findViewById(R.id.tap_view).setOnClickListener(v -> {  });

        // The progress drawable must be a LayerDrawable with at least two layers: layer 0 gets
        // def_progress and layer 1 gets the result color.
        LayerDrawable progress = (LayerDrawable) progressBar.getProgressDrawable();
        Drawable background = progress.getDrawable(0);
        Drawable progressColor = progress.getDrawable(1);

        background.setColorFilter(ContextCompat.getColor(getContext(), R.color.def_progress), PorterDuff.Mode.SRC_IN);
        // result is matched case-insensitively. neutral and skip share skip_color, unknown values
        // keep the earlier tint, and a null result throws.
        if(result.equalsIgnoreCase("correct")){
            progressColor.setColorFilter(ContextCompat.getColor(getContext(), R.color.answer_correct), PorterDuff.Mode.SRC_IN);
        }

        if (result.equalsIgnoreCase("neutral")) {
            progressColor.setColorFilter(ContextCompat.getColor(getContext(), R.color.skip_color), PorterDuff.Mode.SRC_IN);
        }

        if (result.equalsIgnoreCase("skip")){
            progressColor.setColorFilter(ContextCompat.getColor(getContext(), R.color.skip_color), PorterDuff.Mode.SRC_IN);
        }

        if(result.equalsIgnoreCase("wrong")){
            progressColor.setColorFilter(ContextCompat.getColor(getContext(), R.color.wrong_color_red), PorterDuff.Mode.SRC_IN);
        }

        float progress_percentage = 0;
        // For example, percentage 40 with totalOpinions 160 fills to 25. If either is 0 or less,
        // only a correct result fills to 100.
        if(totalOpinions > 0 && percentage > 0) progress_percentage = (percentage * 100f) / totalOpinions;
        else if(result.equalsIgnoreCase("correct")) progress_percentage = 100f;

        // Animates the bar from 0 to the fill over 1500 ms.
        Animation anim = new ProgressAnimation(progressBar, 0, progress_percentage);
        anim.setDuration(1500);
        progressBar.startAnimation(anim);
    }
}
