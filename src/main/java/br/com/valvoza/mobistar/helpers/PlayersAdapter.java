/*
 * Feeds a leaderboard RecyclerView from a list of player JSONObjects, mixed with loading rows that
 * show a spinner. Player rows show a rank offset by three, the username and avatar through
 * UserProfile, a clan tag, and either total points or a currency balance. showTotalPoints and
 * showBalance switch that mode and rebind every row, and setPlayers swaps in a new list and
 * redraws.
 */
package br.com.valvoza.mobistar.helpers;

import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.valvoza.mobistar.R;
import br.com.valvoza.mobistar.model.UserProfile;
import br.com.valvoza.mobistar.views.ProgressViewHolder;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PlayersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<JSONObject> players;
    /**
     * Chooses what the amount column shows on every row: true shows total points, false shows the
     * balance.
     */
    boolean showTotalPoints = true;

    public PlayersAdapter(List<JSONObject> players) {
        this.players = players;
    }

    private void showProgress(ProgressViewHolder holder, int position) {
        holder.progressBar.getIndeterminateDrawable().setColorFilter(0xFFFFFFFF, PorterDuff.Mode.MULTIPLY);
        holder.progressBar.setVisibility(View.VISIBLE);
    }

    public void showBalance(){
        showTotalPoints = false;
        this.notifyDataSetChanged();
    }
    public void showTotalPoints(){
        showTotalPoints = true;
        this.notifyDataSetChanged();
    }

    /**
     * Keeps the passed list reference rather than a copy, so later changes to that list appear on
     * the next redraw.
     */
    public void setPlayers(ArrayList<JSONObject> players) {
        this.players = players;
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return players.size();
    }

    // a null entry marks the loading row
    @Override
    public int getItemViewType(int position) {
        return players.get(position) == null ? 1 : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            PlayerViewHolder playerViewHolder = null;



            // The holder type decides the path. A spinner row is shown and the method returns
            // early, while a player row is filled from the JSON below.
            if (holder instanceof PlayerViewHolder) {
                playerViewHolder = (PlayerViewHolder) holder;
            } else if (holder instanceof ProgressViewHolder) {
                showProgress((ProgressViewHolder) holder, position);
                return;
            }

            JSONObject player = this.players.get(position);
            UserProfile profile = new UserProfile(player);


            // the top three players are shown elsewhere
            playerViewHolder.rank.setText(String.valueOf(position + 1 + 3));
            playerViewHolder.name.setText(profile.username);
            profile.loadAvatar(playerViewHolder.avatar);


            // A missing key shows 0, so the row never keeps the amount of its previous use.
            if(showTotalPoints){
                int totalPoints = player.optInt("total_point");
                playerViewHolder.amount.setText(totalPoints+"  pts");
            }
            else{

                // The balance is read as an int and passed to MobistarUtils.formatCurrency for
                // display.
                int balance = player.optInt("balance");
                playerViewHolder.amount.setText(MobistarUtils.formatCurrency(balance));

            }

            // A clan_name that is absent, empty or the literal text "null" shows "-". Any other
            // name gets a "#" prefix, so "Wolves" becomes "#Wolves".
            String clanName = "-";
            if(player.has("clan_name"))
                clanName =  (!TextUtils.isEmpty(player.getString("clan_name")) && !player.getString("clan_name").equalsIgnoreCase("null")) ? player.getString("clan_name") : "-";


            if(!clanName.equalsIgnoreCase("-")){
                clanName = "#"+clanName;
            }

            playerViewHolder.clan.setText(clanName);


        } catch (Exception e) {
            // Any failure, such as a JSONException from getString, is only logged, and the row
            // stays partly bound.
            e.printStackTrace();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // View type 0 from getItemViewType is a player cell; any other type inflates the loading
        // layout.
        if (viewType == 0) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_leadboard, parent, false);
            return new PlayerViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading, parent, false);
            return new ProgressViewHolder(v);
        }
    }

    /**
     * This is a static class: it loads the bold face through the view's own context, once per
     * holder. The three layout-change listeners are attached once here, and binding adds none.
     */
    public static class PlayerViewHolder extends RecyclerView.ViewHolder {

        public TextView rank;
        public TextView name;
        public TextView amount;
        public TextView clan;
        CircleImageView avatar;

        public PlayerViewHolder(View view) {
            super(view);

            Typeface typefaceBold = Typeface.createFromAsset(view.getContext().getAssets(), "fonts/SF-Pro-Text-Bold.otf");

            amount = view.findViewById(R.id.leadboard_cell_lb_amount);
            clan = view.findViewById(R.id.leadboard_player_clan);
            name = view.findViewById(R.id.leadboard_cell_lb_name);
            rank = view.findViewById(R.id.leadboard_cell_lb_rank);
            avatar = view.findViewById(R.id.leadboard_cell_img_avatar);


            amount.setTypeface(typefaceBold);
            name.setTypeface(typefaceBold);
            rank.setTypeface(typefaceBold);
            clan.setTypeface(typefaceBold);

            view.findViewById(R.id.leadboard_cell_amount_bg).addOnLayoutChangeListener(new PillBackgroundListener());
            view.findViewById(R.id.leadboard_cell_lb_rank).addOnLayoutChangeListener(new PillBackgroundListener());
            view.findViewById(R.id.leadboard_cell_amount_view).addOnLayoutChangeListener(new PillBackgroundListener());
        }
    }
}
