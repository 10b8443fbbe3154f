/*
 * One tappable answer row for a question. The owner binds it with a title, an answer id and an
 * AnswerSelectionPolicy. A tap asks the policy and, if allowed, plays a sound and tints the row as
 * selected. showResult then reveals the stats count and an animated progress bar colored by the
 * result, and replaces the tap handler so the row stops reacting. lightTheme chooses the
 * layout-change listener and title color at construction.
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
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import br.com.valvoza.mobistar.R;
import br.com.valvoza.mobistar.helpers.PillBackgroundListener;
import br.com.valvoza.mobistar.helpers.PillStrokeListener;
import br.com.valvoza.mobistar.helpers.ProgressAnimation;
import br.com.valvoza.mobistar.utils.CountAnimationTextView;
import br.com.valvoza.mobistar.utils.SoundPlayerManager;

import com.dansdev.library_autofittextview.AutofitTextView;

public class AnswerRowView extends ConstraintLayout {

    AutofitTextView titleView;
    CountAnimationTextView statsView;
    ProgressBar progressBar;
    Context context;
    boolean lightTheme = true;
    SoundPlayerManager soundPlayer = new SoundPlayerManager();

    AnswerSelectionPolicy answerListener;
    int answerId;

    public AnswerRowView(Context context, boolean lightTheme, SoundPlayerManager soundPlayer) {
        super(context);
        this.context = context;
        this.lightTheme = lightTheme;
        // Replaces the SoundPlayerManager created by the field initializer, so selection sounds go
        // through the caller's player.
        this.soundPlayer = soundPlayer;
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.row_answer, this);

        Typeface regular = Typeface.createFromAsset(context.getAssets(), "fonts/SF-Pro-Text-Regular.otf");
        titleView = findViewById(R.id.titleTextView);

        statsView = findViewById(R.id.statsTextView);
        progressBar = findViewById(R.id.progress_bar);
        // selectAnswer tints whatever getBackground() returns, so the row needs a background
        // before any tap.
        setBackgroundColor(getContext().getResources().getColor(R.color.answer_neutral));

        if (lightTheme) {
            addOnLayoutChangeListener(
                new PillStrokeListener(Color.parseColor("#F4F1F5"), getResources().getColor(android.R.color.transparent))
            );

            titleView.setTextColor(getResources().getColor(R.color.primary_text_color));
        } else {
            addOnLayoutChangeListener(
                new PillBackgroundListener(Color.parseColor("#F4F1F5"))
            );
            titleView.setTextColor(Color.parseColor("#9D959F"));
        }

        titleView.setTypeface(regular);
        statsView.setTypeface(regular);

        findViewById(R.id.tap_view).setOnClickListener(v -> onTapViewClicked(v) );
    }

    private void onTapViewClicked(View v) {
        selectAnswer();
    }

    private void resetStyle() {
        setBackgroundColor(context.getResources().getColor(R.color.answer_neutral));
        setClipChildren(true);

    }

    private void selectAnswer() {
        // The progress bar is hidden on every tap, even one the checks below refuse.
        progressBar.setVisibility(GONE);
        // statsView stays INVISIBLE from bind until showResult makes it VISIBLE, so this check
        // refuses selection once results are shown. The checks short-circuit: canSelect runs only
        // when canAnswer returned true, and a null Boolean from either would throw on unboxing.
        if (statsView.getVisibility() == View.INVISIBLE
                && answerListener != null
                && answerListener.canAnswer()
                && answerListener.canSelect(answerId)) {

            soundPlayer.stopAll();
            soundPlayer.playSound(context, R.raw.live_selected_answer, 0, false);
            getBackground().setColorFilter(ContextCompat.getColor(getContext(), R.color.new_blue), PorterDuff.Mode.SRC_OVER);

            titleView.setTextColor(context.getResources().getColor(android.R.color.white));
        }
    }

    public int getAnswerId(){
        return answerId;
    }

    public String getTitle(){
        return titleView.getText().toString();
    }

    public void bind(String title, int answerId, AnswerSelectionPolicy listener, int position) {
        this.answerId = answerId;
        this.answerListener = listener;
        // The title is parsed as HTML, so its markup is rendered rather than shown.
        titleView.setText(Html.fromHtml(title));
        // Hiding the stats reopens the selection gate in selectAnswer.
        statsView.setVisibility(View.INVISIBLE);

        setClipToOutline(true);
        resetStyle();
    }

    public void showResult(int percentage, int totalOpinions, String result) {
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setBackground(null);
        resetStyle();

        statsView.setText(String.format("%d", percentage));
        statsView.setVisibility(VISIBLE);
        // A no-op listener replaces onTapViewClicked, so taps after the result do nothing.
        findViewById(R.id.tap_view).setOnClickListener(v -> {  });

        titleView.setTextColor(getResources().getColor(R.color.primary_text_color));
        // The progress drawable must be a LayerDrawable with at least two layers; only layer 1 is
        // tinted here.
        LayerDrawable progress = (LayerDrawable) progressBar.getProgressDrawable();
        Drawable background = progress.getDrawable(0);

        Drawable progressColor = progress.getDrawable(1);

        // result is matched case-insensitively. "neutral" and "skip" share one color, any other
        // value keeps the layer's earlier tint, and a null result throws.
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
            progressColor.setColorFilter(ContextCompat.getColor(getContext(), R.color.wrong_color), PorterDuff.Mode.SRC_IN);
        }

        float progress_percentage = 0;
        // The fill is percentage as a share of totalOpinions: percentage 30 with totalOpinions 120
        // gives 25. When either is 0 or less, a correct answer fills to 100 and other results stay
        // at 0.
        if(totalOpinions > 0 && percentage > 0) progress_percentage = (percentage * 100f) / (float)totalOpinions;
        else if(result.equalsIgnoreCase("correct")) progress_percentage = 100f;

        Animation anim = new ProgressAnimation(progressBar, 0, progress_percentage);
        anim.setDuration(1500);
        progressBar.startAnimation(anim);

        // Duration and interpolator are set before animateValue starts counting from 0 to
        // percentage.
        statsView.setDuration(1200);

        AccelerateInterpolator inter = new AccelerateInterpolator();
        statsView.setInterpolator(inter);
        statsView.animateValue(0, percentage);
    }
}
