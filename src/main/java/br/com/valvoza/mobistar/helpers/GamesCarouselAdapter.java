/*
 * Binds each game item from the base adapter's list to a card, using state that bindGame and
 * updateState share across all cards: the current notification, its team name and a started flag.
 * Either call rebinds every card. On bind, the status line is chosen in this order: live when the
 * current notification's status is 1, "start soon" when the current game is flagged started, a
 * per-second countdown while the schedule is in the future, otherwise "start soon". Each holder
 * owns its running CountDownTimer. Taps and the countdown's end go out through Callback.
 */
package br.com.valvoza.mobistar.helpers;

// The home screen's game carousel: one card per scheduled game; the current game's card shows its live state or a countdown.

import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.valvoza.mobistar.R;
import br.com.valvoza.mobistar.activities.home.carouselview.CarouselAdapter;
import br.com.valvoza.mobistar.model.GamesResponse;
import br.com.valvoza.mobistar.model.Notification;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONObject;

public class GamesCarouselAdapter extends CarouselAdapter {

    /**
     * Implemented by the screen that hosts the carousel; every card click and the current card's
     * countdown end reach it here.
     */
    public interface Callback {
        void onCarouselTapped();

        void showTeamName(String message);

        void onReloadRequested(boolean isStartOver);

        void onGameSelected(GamesResponse.Game game, boolean isStartImmediately);
    }

    private final Context context;
    private final Callback callback;
    /**
     * Forced onto every inflated card in onCreateViewHolder, overriding the width the layout XML
     * gives it.
     */
    private final int itemWidth;
    private Notification currentGame;
    private String teamName = "";
    /**
     * Set from the notification's status in bindGame or directly by updateState; a started current
     * game that is not yet live shows "start soon" instead of a countdown.
     */
    private boolean started;

    public GamesCarouselAdapter(Context context, Callback callback, int itemWidth) {
        this.context = context;
        this.callback = callback;
        this.itemWidth = itemWidth;
    }

    public void bindGame(Notification current, JSONObject rawGame) {
        currentGame = current;
        // optString yields an empty string when the key is absent, so a blank team name and a
        // missing JSON both mean no team toast on tap.
        teamName = rawGame != null ? rawGame.optString("selected_teamname") : "";
        started = current != null && current.status == 1;
        // Rebinding all cards lets the current card's status and click behaviour pick up the new
        // state.
        notifyDataSetChanged();
    }

    public void updateState(boolean started) {
        this.started = started;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return getItems().size();
    }

    @Override
    public CarouselViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_games_carousel, parent, false);
        // Setting the width after inflation works because inflating with the parent and
        // attachToRoot false gives the view layout params.
        view.getLayoutParams().width = itemWidth;
        return new GameViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CarouselViewHolder h, int position) {
        GameViewHolder holder = (GameViewHolder) h;
        // Items must be GamesResponse.Game; any other type in the base list fails this cast.
        GamesResponse.Game game = (GamesResponse.Game) getItems().get(position);
        boolean isCurrent = currentGame != null && currentGame.id == game.getGameId();
        // An unparseable schedule gives 0 from scheduleMillis, so remaining is negative and the
        // card falls to the plain "start soon" branch with no timer.
        long remaining = scheduleMillis(game.getSchedule()) - System.currentTimeMillis();

        holder.title.setText(game.getTitle());
        holder.promoter.setText("@" + game.getPromoter());
        holder.prize.setText(MobistarUtils.formatCurrencyInt(game.getAmount()));
        holder.date.setText(game.getFormattedDate());

        // Holders are recycled, so a timer left from an earlier game would keep writing its
        // countdown into this card; it is cancelled before the new status is set.
        if (holder.timer != null) {
            holder.timer.cancel();
            holder.timer = null;
        }
        if (isCurrent && currentGame.status == 1) {
            holder.status.setText(R.string.label_live_now);
        } else if (isCurrent && started) {
            holder.status.setText(R.string.label_game_start_soon);
        } else if (remaining > 0) {
            // Ticks every second until the schedule time; for 3,725,000 ms left, onTick shows
            // 01:02:05 (3725 s → 1 h, 2 min, 5 s).
            holder.timer = new CountDownTimer(remaining, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    long seconds = millisUntilFinished / 1000;
                    holder.status.setText(context.getString(R.string.label_starts_in,
                            String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)));
                }

                @Override
                public void onFinish() {
                    holder.status.setText(R.string.label_game_start_soon);
                    // Only the current game's card asks for a reload, with isStartOver true, when
                    // its countdown ends; other cards just change their text.
                    if (isCurrent) {
                        callback.onReloadRequested(true);
                    }
                }
            }.start();
        } else {
            holder.status.setText(R.string.label_game_start_soon);
        }

        holder.itemView.setOnClickListener(view -> {
            if (isCurrent) {
                if (!TextUtils.isEmpty(teamName)) {
                    callback.showTeamName(teamName);
                }
                callback.onCarouselTapped();
            } else {
                // The second argument is true once the schedule has passed, and also when it
                // cannot be parsed, since 0 is never later than now.
                callback.onGameSelected(game, scheduleMillis(game.getSchedule()) <= System.currentTimeMillis());
            }
        });
    }

    /**
     * Pattern expects an ISO-style local time with a numeric zone offset such as -0300; null or
     * malformed input lands in the catch and yields 0.
     */
    private static long scheduleMillis(String schedule) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZ").parse(schedule).getTime();
        } catch (Exception e) {
            return 0;
        }
    }

    class GameViewHolder extends CarouselViewHolder {
        TextView title;
        TextView promoter;
        TextView prize;
        TextView date;
        TextView status;
        /**
         * The countdown currently writing to this card's status, or null; replaced on each bind.
         */
        CountDownTimer timer;

        GameViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.txtGameTitle);
            promoter = view.findViewById(R.id.txtGamePromoter);
            prize = view.findViewById(R.id.txtGamePrize);
            date = view.findViewById(R.id.txtGameDate);
            status = view.findViewById(R.id.txtGameStatus);
        }
    }
}
