/*
 * Shows the end-of-round winners screen and then asks the host activity to close it. newInstance
 * packs the winner list, per-winner prize, timings, battle flag and viewer text into arguments;
 * onCreate unpacks them. onCreateView starts the looping winners sound and video callbacks, then
 * bindViews picks either the battle list or the plain grid. In plain mode a player whose id is in
 * the list first sees a prize popup with counting amount and points, then the grid. Handler timers
 * drive each step, and the screen ends with WinnerListener.onWinnerClosed(false), from a timer
 * after progress seconds or from the close button.
 */
package br.com.valvoza.mobistar.fragments;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.valvoza.mobistar.AppUtils;
import br.com.valvoza.mobistar.R;
import br.com.valvoza.mobistar.activities.home.ShowActivity;
import br.com.valvoza.mobistar.helpers.BattleWinnersAdapter;
import br.com.valvoza.mobistar.helpers.MobistarUtils;
import br.com.valvoza.mobistar.helpers.WinnerAdapter;
import br.com.valvoza.mobistar.utils.AnalyticsEvents;
import br.com.valvoza.mobistar.utils.CountAnimationTextView;
import br.com.valvoza.mobistar.utils.SoundPlayerManager;

import com.airbnb.lottie.LottieAnimationView;

import java.util.ArrayList;

import mehdi.sakout.fancybuttons.FancyButton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WinnerFragment extends TypefaceFragment {

    /**
     * Bundle keys shared by newInstance, which writes the arguments, and onCreate, which reads
     * them back.
     */
    private static final String arg_winner_data = "winner_data";
    private static final String arg_winner_Viewers = "Viewers";
    private static final String arg_winner_progress = "progress";
    private static final String arg_winner_progressWinner = "progressWinner";
    private static final String arg_winner_amount = "amount";
    private static final String arg_winner_time = "winner_time";
    private static final String arg_is_battle_game = "is_battle_game";
    private static final String arg_battle_winners = "battle_winners";

    /**
     * After a successful parse winnerData is never null, since newInstance stores an empty array
     * for a null list; battleWinners stays null when none were passed.
     */
    private JSONArray winnerData;
    private JSONArray battleWinners;
    /**
     * The value 1 selects the battle layout in bindViews; any other value selects the plain grid.
     */
    int isBattleGame;
    /**
     * Prize each plain-mode winner receives; showWinnerResult writes it into every winner object.
     */
    private int amount;
    /**
     * progress is the whole screen's lifetime in seconds and winnerProgress the prize popup's,
     * both fed to animateProgress and to Handler delays.
     */
    private int progress;
    private int winnerProgress;
    String viewers;

    private WinnerListener listener;
    /**
     * Plays the looping winners sound; each teardown path and onPause/onDestroy call stopAll on
     * it.
     */
    SoundPlayerManager player = new SoundPlayerManager();

    RecyclerView winnersList;
    LinearLayout winnerCountLayout;

    AppCompatTextView battleGameText;
    RelativeLayout winnerView;
    TextView playerNameLabel;
    TextView playerAmountLabel;
    FancyButton shareButton;
    TextView winnersTitleLabel;
    TextView winnersCountLabel;
    GridView winnersGrid;
    ProgressBar mainProgressBar;
    VideoView videoView;
    LottieAnimationView lottieView;

    TextView messageText;
    TextView userNameText;
    CountAnimationTextView amountText;
    CountAnimationTextView pointText;
    AppCompatButton shareBtn;
    ProgressBar progressBar;
    View bgView;

    TextView titleText;
    TextView messageTextBold;
    TextView userNameTextBold;

    TextView rsText;
    TextView plusText;
    TextView pointsText;

    /**
     * Finds and styles the views, hides the prize figures until bindPrize decides which to show,
     * wires the buttons, and finally fills the screen for the chosen mode. It must run after
     * onCreate, because the mode and data come from the fields read there.
     */
    private void bindViews(View view) {
        winnersList = view.findViewById(R.id.battle_winner_winners_list);
        winnersList.setLayoutManager(new LinearLayoutManager(getActivity()));
        winnerCountLayout = view.findViewById(R.id.llWinnerCount);
        battleGameText = view.findViewById(R.id.tv_battle_game);
        winnerView = view.findViewById(R.id.winner_view);
        playerNameLabel = view.findViewById(R.id.winner_player_lb_name);
        playerNameLabel.setTypeface(boldFont);
        playerNameLabel.setVisibility(View.GONE);
        shareButton = view.findViewById(R.id.winner_player_bt_share);
        shareButton.setCustomTextFont(R.font.sf_pro_text_bold);
        playerAmountLabel = view.findViewById(R.id.winner_player_lb_amount);
        playerAmountLabel.setTypeface(boldFont);
        playerAmountLabel.setVisibility(View.GONE);
        winnersCountLabel = view.findViewById(R.id.winner_winners_lb_no);
        winnersCountLabel.setTypeface(boldFont);
        winnersTitleLabel = view.findViewById(R.id.winner_winners_lb_title);
        winnersTitleLabel.setTypeface(boldFont);
        winnersGrid = view.findViewById(R.id.winner_winners_list);
        winnerView = view.findViewById(R.id.view_winner);

        messageText = view.findViewById(R.id.tv_message);
        messageText.setTypeface(boldFont);
        userNameText = view.findViewById(R.id.tv_user_name);
        userNameText.setTypeface(boldFont);
        amountText = view.findViewById(R.id.tv_amount);
        amountText.setTypeface(boldFont);
        pointText = view.findViewById(R.id.tv_point);
        pointText.setTypeface(boldFont);
        progressBar = view.findViewById(R.id.progress_bar);
        mainProgressBar = view.findViewById(R.id.progress_bar_main);
        shareBtn = view.findViewById(R.id.btn_share);
        shareBtn.setTypeface(boldFont);
        titleText = view.findViewById(R.id.tv_title);
        titleText.setTypeface(boldFont);
        messageTextBold = view.findViewById(R.id.tv_message);
        messageTextBold.setTypeface(mediumFont);
        userNameTextBold = view.findViewById(R.id.tv_user_name);
        userNameTextBold.setTypeface(boldFont);
        rsText = view.findViewById(R.id.tvRs);
        plusText = view.findViewById(R.id.tvPlus);
        pointsText = view.findViewById(R.id.tvPts);
        // All five prize parts start hidden; bindPrize reveals the right subset once the player is
        // known to have won.
        amountText.setVisibility(View.GONE);
        pointText.setVisibility(View.GONE);
        rsText.setVisibility(View.GONE);
        plusText.setVisibility(View.GONE);
        pointsText.setVisibility(View.GONE);

        bgView = view.findViewById(R.id.bgView);

        // The won_close button only drops the popup; unlike winner_bt_close it neither ends the
        // screen nor notifies the listener.
        view.findViewById(R.id.won_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideWinnerView();
            }
        });

        bindCloseButton(view);
        bindShareButtons();

        // Battle games list battleWinners; any other value shows the grid and possibly the prize
        // popup.
        if (isBattleGame == 1)
            showBattleWinners();
        else
            showPlainWinners();
    }

    /**
     * Plain mode runs only while attached. Any error from showWinnerResult, such as a winner
     * object with no id, is just printed, so neither the grid nor the closing timer starts.
     */
    private void showPlainWinners() {
        winnersList.setVisibility(View.GONE);
        battleGameText.setVisibility(View.GONE);
        winnerCountLayout.setVisibility(View.VISIBLE);
        winnersGrid.setVisibility(View.VISIBLE);
        try {
            if (isAdded()) {
                showWinnerResult(amount, winnerData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Battle mode has no prize popup: it lists battleWinners when there are any, runs the main
     * bar, and closes after progress seconds.
     */
    private void showBattleWinners() {
        winnersList.setVisibility(View.VISIBLE);
        battleGameText.setVisibility(View.VISIBLE);
        winnerCountLayout.setVisibility(View.GONE);
        winnersGrid.setVisibility(View.GONE);

        if (battleWinners != null && battleWinners.length() > 0) {

            BattleWinnersAdapter battleWinnersAdapter = new BattleWinnersAdapter(getActivity(), battleWinners);
            winnersList.setAdapter(battleWinnersAdapter);
            winnersList.setVisibility(View.VISIBLE);
        } else {
            winnersList.setVisibility(View.GONE);
        }

        // Example: progress 5 sets max 500 and animates to 500 over 5000 ms, and the close below
        // fires at the same 5000 ms.
        mainProgressBar.setVisibility(View.VISIBLE);
        setProgressMax(mainProgressBar, progress);

        animateProgress(mainProgressBar, progress);

        // Teardown stops sound and video, rewinds the video, hides both media views, then asks the
        // host to close; the null check covers a fragment detached before the delay ends.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                player.stopAll();
                videoView.stopPlayback();
                videoView.seekTo(0);
                videoView.setVisibility(View.GONE);
                lottieView.setVisibility(View.GONE);
                if (listener != null) {
                    listener.onWinnerClosed(false);
                }
            }
        }, progress * 1000);
    }

    /**
     * Any failure, including a host that is not a ShowActivity, is swallowed, so the tap then does
     * nothing.
     */
    private void confirmLeave(View v) {

        try {
            ((ShowActivity) getActivity()).showLeaveDialog();
        } catch (Exception e) {
        }

    }

    public WinnerFragment() {
    }

    /**
     * winnerTime is stored but never used by this class. displaySeconds is the overall display
     * time in seconds, and time is how long the prize popup stays up, also in seconds.
     */
    public static WinnerFragment newInstance(int winnerTime, JSONArray winner_data, int amount, int displaySeconds, int time, int is_battle_game, JSONArray battleWinners, String viewers) {
        // Everything goes into the Bundle as strings or ints so the arguments survive fragment
        // re-creation; JSON arrays travel as their toString() text.
        WinnerFragment fragment = new WinnerFragment();
        Bundle args = new Bundle();
        // A null winner list becomes an empty one, so onCreate has a parsable string under
        // arg_winner_data.
        JSONArray workData = winner_data == null ? new JSONArray() : winner_data;
        args.putString(arg_winner_data, workData.toString());
        args.putInt(arg_winner_amount, amount);
        args.putInt(arg_winner_progress, displaySeconds);
        // battleWinners is left out when null; onCreate checks containsKey before parsing it.
        if (battleWinners != null)
            args.putString(arg_battle_winners, battleWinners.toString());
        args.putInt(arg_is_battle_game, is_battle_game);
        args.putInt(arg_winner_progressWinner, time);
        args.putInt(arg_winner_time, winnerTime);
        args.putString(arg_winner_Viewers, viewers);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Both onAttach overloads require the host to implement WinnerListener and throw a
     * RuntimeException otherwise; the stored listener is what the close paths call.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof WinnerListener) {
            listener = (WinnerListener) activity;
        } else {
            throw new RuntimeException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof WinnerListener) {
            listener = (WinnerListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // JSON parse failures are only printed; the int and string arguments are still read, and
        // winnerData may then stay null.
        if (getArguments() != null) {
            try {
                winnerData = new JSONArray(getArguments().getString(arg_winner_data));
                if (getArguments().containsKey(arg_battle_winners))
                    battleWinners = new JSONArray(getArguments().getString(arg_battle_winners));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            isBattleGame = getArguments().getInt(arg_is_battle_game);
            amount = getArguments().getInt(arg_winner_amount);
            winnerProgress = getArguments().getInt(arg_winner_progressWinner);
            progress = getArguments().getInt(arg_winner_progress);
            getArguments().getInt(arg_winner_time);
            viewers=getArguments().getString(arg_winner_Viewers);
        }
    }

    /**
     * Animates the bar's progress property from its current value to 100 * sec over sec seconds,
     * slowing toward the end. The factor 100 gives 100 bar steps per second, matching the max set
     * by setProgressMax; for example sec 3 runs to 300 over 3000 ms.
     */
    private void animateProgress(ProgressBar progressBar, int sec) {
        ObjectAnimator animation = ObjectAnimator.ofInt(progressBar, "progress", progressBar.getProgress(), 100 * sec);
        animation.setDuration(1000 * sec);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.start();
    }

    /**
     * Must get the same seconds value as animateProgress so the bar fills exactly when its
     * animation ends.
     */
    private void setProgressMax(ProgressBar pb, int max) {
        pb.setMax(100 * max);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // videoView and lottieView are found before setupVideo uses them, and bindViews runs last
        // because its mode methods start timers that touch the video.
        View view = inflater.inflate(R.layout.fragment_winner, container, false);
        videoView = view.findViewById(R.id.vv);
        lottieView = view.findViewById(R.id.vLottie);
        TextView title=view.findViewById(R.id.show_lb_viewers);
        // Loaded from assets on each inflate to style the viewers header, which shows the viewers
        // argument as given.
        Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/SF-Pro-Text-Bold.otf");
        title.setTypeface(typeface);
        title.setText(viewers);
        view.findViewById(R.id.img_app_icon).setOnClickListener(v -> confirmLeave(v));
        setupVideo();
        bindViews(view);
        return view;
    }

    @Override
    public void onDestroy() {
        // Stops the sound when the fragment is destroyed; onPause does the same earlier in the
        // lifecycle.
        player.stopAll();
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the delayed close callbacks, which check for null, skip notifying a host that
        // is gone.
        listener = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        player.stopAll();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The dim background is cleared at once. The view is hidden only after 1000 ms so the down
     * animation can play. Nothing is done once the fragment has left its activity.
     */
    public void hideWinnerView() {
        if (getActivity() == null) {
            return;
        }
        bgView.setAlpha(0);
        Animation downAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.model_down);
        winnerView.startAnimation(downAnimation);
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                winnerView.setVisibility(View.GONE);
            }
        }, 1000);
    }

    /**
     * Fills the prize popup for the current player. Prize and points come from winnerObj, 0 when
     * missing; the count animation is posted after 1200 ms, the same delay used for the background
     * dim, and itself lasts 1200 ms.
     */
    private void bindPrize(JSONObject winnerObj) {
        playerNameLabel.setText(MobistarUtils.getCurrentPlayer().username);
        playerAmountLabel.setText(getString(R.string.tr_winner_label, MobistarUtils.formatCurrency(winnerObj.optInt("prize", 0))));
        userNameText.setText(MobistarUtils.getCurrentPlayer().username);
        final int amount = winnerObj.optInt("prize", 0);
        final int points = winnerObj.optInt("points", 0);
        Handler handler = new Handler();
        handler.postDelayed(new AmountCountRunnable(this, amount, points), 1200);
        // Both positive shows everything; prize only shows amount and rsText; points only shows
        // the point parts; anything else, negatives included, shows rsText with the text 0.
        // Example: prize 50, points 0 hides plusText and both point views.
        if (amount > 0 && points > 0) {
            rsText.setVisibility(View.VISIBLE);
            plusText.setVisibility(View.VISIBLE);
            pointText.setVisibility(View.VISIBLE);
            amountText.setVisibility(View.VISIBLE);
            pointsText.setVisibility(View.VISIBLE);
        } else if (amount > 0 && points == 0) {
            plusText.setVisibility(View.GONE);
            amountText.setVisibility(View.VISIBLE);
            rsText.setVisibility(View.VISIBLE);
            pointsText.setVisibility(View.GONE);
            pointText.setVisibility(View.GONE);
        } else if (amount == 0 && points > 0) {
            plusText.setVisibility(View.GONE);
            amountText.setVisibility(View.GONE);
            rsText.setVisibility(View.GONE);
            pointsText.setVisibility(View.VISIBLE);
            pointText.setVisibility(View.VISIBLE);
        } else {
            amountText.setVisibility(View.GONE);
            rsText.setVisibility(View.VISIBLE);
            rsText.setText("0");
            plusText.setVisibility(View.GONE);
            pointsText.setVisibility(View.GONE);
            pointText.setVisibility(View.GONE);
        }

        // The popup's own bar runs for winnerProgress seconds, the time before the popup gives way
        // to the grid.
        progressBar.setVisibility(View.VISIBLE);
        setProgressMax(progressBar, winnerProgress);
        animateProgress(progressBar, winnerProgress);
    }

    /**
     * Stamps prize_per_client into every winner object, collects them all, and checks whether the
     * current player's id is among them; getInt throws if an entry has no id. When several entries
     * match, the last one feeds the popup. It then schedules the popup-to-grid switch and the
     * final close, both timed from this call.
     */
    private void showWinnerResult(int prize_per_client, JSONArray winnersArray) throws JSONException {
        ArrayList<JSONObject> winners = new ArrayList<JSONObject>();
        boolean isWinner = false;
        JSONObject winnerObject = null;
        for (int i = 0; i < winnersArray.length(); i++) {
            JSONObject winner = winnersArray.getJSONObject(i);
            // put changes the objects held in winnersArray itself, so winnerData carries the prize
            // afterwards.
            winner.put("prize", prize_per_client);
            if (winner.getInt("id") == MobistarUtils.getCurrentPlayer().id) {
                isWinner = true;
                winnerObject = winner;
            }
                // Every winner, the current player included, goes into the grid list.
                winners.add(winner);
        }

        // The popup slides up, the background dims at 1200 ms, the prize binding and an analytics
        // event follow, and the main bar is hidden while the popup shows.
        if (isWinner) {
            winnerView.setVisibility(View.VISIBLE);
            Animation upAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.model_up);
            winnerView.startAnimation(upAnimation);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    bgView.setAlpha(0.8f);
                }
            }, 1200);

            bindPrize(winnerObject);
            AnalyticsEvents.logEvent(isBattleGame == 1 ? AnalyticsEvents.displayedBattleGameWinnerPopup : AnalyticsEvents.displayedWinnerPopup, null);

            mainProgressBar.setVisibility(View.GONE);
            Handler handler = new Handler();
            // After winnerProgress seconds the popup gives way to the grid with the main bar back;
            // for example winnerProgress 4 and progress 10 give 4 s of popup, then 6 s of grid
            // before the close below.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (winners.size() > 0) {
                        hideWinnerView();
                        showWinnersAdapter(winners);
                        mainProgressBar.setVisibility(View.VISIBLE);
                    } else {
                        player.stopAll();
                        videoView.stopPlayback();
                        videoView.seekTo(0);
                        videoView.setVisibility(View.GONE);
                        lottieView.setVisibility(View.GONE);
                        if (listener != null) {
                            listener.onWinnerClosed(false);
                        }
                    }
                }
            }, winnerProgress * 1000);
        } else {
            // Non-winners go straight to the grid; hideWinnerView still runs, clearing the dim and
            // hiding the popup view.
            hideWinnerView();
            showWinnersAdapter(winners);
            mainProgressBar.setVisibility(View.VISIBLE);
        }

        // The main bar is animated even while hidden under the popup, so on reappearing it already
        // shows the time elapsed since this call.
        setProgressMax(mainProgressBar, progress);
        animateProgress(mainProgressBar, progress);

        // Final close after progress seconds in both paths, with the same teardown as the close
        // button.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                player.stopAll();
                videoView.stopPlayback();
                videoView.seekTo(0);
                videoView.setVisibility(View.GONE);
                lottieView.setVisibility(View.GONE);
                if (listener != null) {
                    listener.onWinnerClosed(false);
                }
            }
        }, progress * 1000);

    }

    /**
     * Returns early once detached, since the delayed call from the winner path can arrive after
     * that. The count label uses winnerData's length, and exactly one winner switches the title to
     * the tr_winners_number2 string.
     */
    private void showWinnersAdapter(ArrayList<JSONObject> winners) {
        if (getActivity() == null || !isAdded()) {
            return;
        }
        String textWinners = winnerData.length() + "";

        if (winnerData.length() == 1) {
            winnersTitleLabel.setVisibility(View.VISIBLE);
            winnersCountLabel.setVisibility(View.VISIBLE);
            winnersTitleLabel.setText(getString(R.string.tr_winners_number2));
        } else {
            winnersTitleLabel.setVisibility(View.VISIBLE);
            winnersCountLabel.setVisibility(View.VISIBLE);
            winnersTitleLabel.setText(getResources().getString(R.string.tr_winners_number));
        }
        winnersCountLabel.setText(textWinners);
        WinnerAdapter winnerAdapter = new WinnerAdapter(getActivity(), winners);
        winnersGrid.setAdapter(winnerAdapter);
    }

    /**
     * The manual close button runs the same teardown as the timed closes and reports false like
     * them.
     */
    private void bindCloseButton(View rootView) {
        rootView.findViewById(R.id.winner_bt_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                player.stopAll();
                videoView.stopPlayback();
                videoView.seekTo(0);
                videoView.setVisibility(View.GONE);
                lottieView.setVisibility(View.GONE);
                if (listener != null) {
                    listener.onWinnerClosed(false);
                }
            }
        });
    }

    /**
     * shareButton and shareBtn are separate views that share one handler.
     */
    private void bindShareButtons() {
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onShareClicked();
            }
        });
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onShareClicked();
            }
        });
    }

    /**
     * Shares the referral code, then sets the static ShowActivity.skipNextResume flag, which
     * ShowActivity reads rather than this fragment.
     */
    private void onShareClicked() {
        AppUtils.shareReferralCode(getActivity());
        ShowActivity.skipNextResume = true;
    }

    /**
     * Starts the looping winners sound at once and sets up the video callbacks while the video
     * view stays hidden. Once prepared the video starts and loops; on completion all media is torn
     * down, but the host is not notified. Any exception hides both media views.
     */
    public void setupVideo() {
        try {
            videoView.setVisibility(View.GONE);
            int videoResId = R.raw.live_winners;
            player.playSound(getActivity(), videoResId, 0, true);
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    videoView.start();
                    mp.setLooping(true);
                }
            });
            videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    Log.d("close", "Video play error");
                    // Returning false leaves the error to VideoView's default handling.
                    return false;
                }
            });
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    player.stopAll();
                    videoView.stopPlayback();
                    videoView.seekTo(0);
                    videoView.setVisibility(View.GONE);
                    lottieView.setVisibility(View.GONE);
                }
            });
        } catch (Exception e) {
            videoView.setVisibility(View.GONE);
            lottieView.setVisibility(View.GONE);
        }
    }

    /**
     * Implemented by the host activity, as onAttach enforces; every call in this fragment passes
     * false.
     */
    public interface WinnerListener {
        void onWinnerClosed(boolean isAutoClose);
    }
}
