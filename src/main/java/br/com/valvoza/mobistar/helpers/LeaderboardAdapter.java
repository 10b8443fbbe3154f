/*
 * Shows a ranked list of players from JSON rows in a RecyclerView. A null entry in the list stands
 * for a loading row with a progress spinner; every other entry is bound into a timer cell. The
 * flags switch that cell between a timed view (correct answers and elapsed time) and a prize view
 * that shows either a money amount or points. Rank comes only from list position, so the caller
 * must supply the rows already sorted.
 */
package br.com.valvoza.mobistar.helpers;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.com.valvoza.mobistar.R;
import br.com.valvoza.mobistar.model.UserProfile;
import br.com.valvoza.mobistar.views.ProgressViewHolder;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class LeaderboardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * True shows correct answers and elapsed time; false hides that block and shows the prize pill
     * instead.
     */
    boolean timerMode = true;
    Context context;
    /**
     * Applies only when timerMode is false: it picks prize_amount as money over prize_points.
     */
    boolean showPrizeAmount = false;

    private List<JSONObject> items;

    public LeaderboardAdapter(List<JSONObject> items, Context ctx) {
        this.items = items;
        this.context = ctx;
        this.notifyDataSetChanged();
    }

    /**
     * No refresh is triggered here, so the change shows only when rows are next bound; call it
     * before setTimerMode or setItems.
     */
    public void setShowPrizeAmount(boolean showPrizeAmount) {
        this.showPrizeAmount = showPrizeAmount;
    }

    public void setTimerMode(boolean timerMode, Context ctx) {
        this.timerMode = timerMode;
        this.context = ctx;
        this.notifyDataSetChanged();
    }

    public void setItems(ArrayList<JSONObject> items, Context ctx) {
        this.items = items;
        this.context = ctx;
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry returns type 1, which onCreateViewHolder turns into a loading row; any JSON
        // object returns type 0.
        return items.get(position) == null ? 1 : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        try {
            TimerViewHolder cell = null;
            if (holder instanceof TimerViewHolder) {
                cell = (TimerViewHolder) holder;
            } else if (holder instanceof ProgressViewHolder) {
                showLoading((ProgressViewHolder) holder, position); return;
            }
            JSONObject item = this.items.get(position);
            UserProfile userProfile = new UserProfile(item);
            // The rank is the 1-based position, so index 0 shows "1".
            cell.rankText.setText(String.valueOf(position + 1));
            cell.nameText.setText(userProfile.username);
            userProfile.loadAvatar(cell.avatarView);
            if(timerMode)
            {
                cell.timeLayout.setVisibility(View.VISIBLE);
                cell.prizeText.setVisibility(View.GONE);
                // getInt and getString throw if a key is missing; the catch below then stops
                // binding, and the rest of the row keeps what it showed before.
                int correctAnswer = item.getInt("total_correct_answer");
                String elapsedTime = item.getString("elapsed_time_text");
                cell.correctAnswersText.setText(correctAnswer + "");
                cell.elapsedTimeText.setText(elapsedTime);
            }
            else
            {
                cell.timeLayout.setVisibility(View.GONE);
                cell.prizeText.setVisibility(View.VISIBLE);
                if(showPrizeAmount)
                {
                    // optInt falls back to 0 when prize_amount is missing or not numeric, unlike
                    // the points branch, which throws.
                    int prize = item.optInt("prize_amount");
                    cell.prizeText.setText(MobistarUtils.formatCurrency(prize));
                }
                else
                {
                    int point = item.getInt("prize_points");
                    cell.prizeText.setText(context.getString(R.string.label_pts_with_plus, (point + "")));
                }
            }
            String clanName = "-";
            // A JSON null read through getString comes back as the text "null", so that text is
            // treated like an empty name. For example, "Lions" shows as "#Lions", while an empty
            // value, "null" or a missing key shows "-".
            if(item.has("clan_name") && !TextUtils.isEmpty(item.getString("clan_name")) && !item.getString("clan_name").equalsIgnoreCase("null"))
                clanName = item.getString("clan_name");

            // The hash is added to every name except the placeholder; a clan actually named "-"
            // would also get no hash.
            if(clanName.equalsIgnoreCase("-") == false)
                clanName = "#" + clanName;
            cell.clanText.setText(clanName);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The view types match getItemViewType: 0 gets the leaderboard cell and any other value
        // gets the loading layout.
        if (viewType == 0) {
            View cell = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.cell_timer, parent, false);
            return new TimerViewHolder(cell);
        }
        else
        {
            View cell = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_loading, parent, false);
            return new ProgressViewHolder(cell);
        }
    }

    /**
     * Holds the cell's views, looked up once when the holder is created, so binding only sets
     * their text and visibility.
     */
    public static class TimerViewHolder extends RecyclerView.ViewHolder {
        public TextView correctAnswersText, elapsedTimeText, prizeText, clanText, nameText, rankText;
        CircleImageView avatarView;
        LinearLayout timeLayout;
        public TimerViewHolder(View itemView) {
            super(itemView);

            // The bold font is read from assets each time a holder is created, and it is applied
            // to every text view except the prize text.
            Typeface typefaceBold = Typeface.createFromAsset(itemView.getContext().getAssets(), "fonts/SF-Pro-Text-Bold.otf");

            correctAnswersText = itemView.findViewById(R.id.tv_correct_answer);
            elapsedTimeText = itemView.findViewById(R.id.tv_elapsed_time_text);
            prizeText = itemView.findViewById(R.id.tv_point);
            clanText = itemView.findViewById(R.id.leadboard_player_clan);
            nameText = itemView.findViewById(R.id.leadboard_cell_lb_name);
            rankText = itemView.findViewById(R.id.leadboard_cell_lb_rank);
            avatarView = itemView.findViewById(R.id.leadboard_cell_img_avatar);
            timeLayout = itemView.findViewById(R.id.llTimeView);

            correctAnswersText.setTypeface(typefaceBold);
            elapsedTimeText.setTypeface(typefaceBold);
            nameText.setTypeface(typefaceBold);
            rankText.setTypeface(typefaceBold);
            clanText.setTypeface(typefaceBold);

            // Each of the three views gets its own listener instance, attached once per holder, so
            // recycling a holder does not add more.
            itemView.findViewById(R.id.leadboard_cell_amount_bg).addOnLayoutChangeListener(new PillBackgroundListener());
            itemView.findViewById(R.id.leadboard_cell_lb_rank).addOnLayoutChangeListener(new PillBackgroundListener());
            itemView.findViewById(R.id.leadboard_cell_amount_view).addOnLayoutChangeListener(new PillBackgroundListener());
        }
    }
    private void showLoading(@NonNull ProgressViewHolder holder, int position) {
        // MULTIPLY with white keeps the spinner drawable's own colours, and the tint changes the
        // shared drawable each time a loading row is bound.
        holder.progressBar.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        holder.progressBar.setVisibility(View.VISIBLE);
    }
}
