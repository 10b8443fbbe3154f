/*
 * Shows a ranked list of winners from a JSONArray in a RecyclerView, with one battle_game_winners
 * row per array element. Each row layout holds two alternative blocks: one styled for first place
 * and one for every other place. Binding shows exactly one block but fills both, so a recycled
 * holder only needs its visibility switched. Fonts are loaded from the app assets when a holder is
 * built, through the adapter's context. The rank, name, average and winner count come from each
 * element's keys.
 */
package br.com.valvoza.mobistar.helpers;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.valvoza.mobistar.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BattleWinnersAdapter extends RecyclerView.Adapter<BattleWinnersAdapter.WinnersViewHolder> {


    /**
     * The backing data. Each element must be a JSONObject, and its length is the item count. The
     * adapter keeps the caller's array reference and reads it directly.
     */
    private JSONArray winners;
    public Context context;

    public BattleWinnersAdapter(Context context, JSONArray winners) {
        this.context  = context;
        this.winners = winners;
    }

    @Override
    public WinnersViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.battle_game_winners, parent, false);

        return new WinnersViewHolder(v);
    }

    @Override
    public void onBindViewHolder(WinnersViewHolder holder, int position) {
        // Position 0 gets the first-place block and every later position gets the other block.
        // Both branches set both visibilities, so a holder recycled from the top row stops showing
        // the first-place block.
        if(position == 0){
            holder.first.setVisibility(View.VISIBLE);
            holder.other.setVisibility(View.GONE);
        }else{
            holder.first.setVisibility(View.GONE);
            holder.other.setVisibility(View.VISIBLE);
        }
        try {
            // getJSONObject throws if the element is not an object. The catch below then only logs
            // it, and the row keeps the texts it showed on its previous use.
            JSONObject winner = winners.getJSONObject(position);
            if(winner.has("average_corrected_answer")){
                holder.averageFirst.setText(winner.getString("average_corrected_answer"));
                holder.averageOther.setText(winner.getString("average_corrected_answer"));
            }
            else{
                // Clearing the text when the key is missing stops a recycled row from showing the
                // previous winner's value.
                holder.averageFirst.setText("");
                holder.averageOther.setText("");
            }

            if(winner.has("totalWinners")){
                holder.playerHitFirst.setText(winner.getString("totalWinners"));
                holder.playerHitOther.setText(winner.getString("totalWinners"));
            }
            else{
                holder.playerHitFirst.setText("");
                holder.playerHitOther.setText("");
            }

            if(winner.has("name")){
                holder.teamNameFirst.setText(winner.getString("name"));
                holder.teamNameOther.setText(winner.getString("name"));
            }
            else{
                holder.teamNameFirst.setText("");
                holder.teamNameOther.setText("");
            }

            // Ranks are 1-based with an ordinal sign, so position 2 becomes "3º".
            holder.rankFirst.setText((position+1)+"º");
            holder.rankOther.setText((position+1)+"º");

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        return this.winners.length();
    }

    /**
     * This is an inner class, not a static one, because it reads the adapter's context to load
     * fonts. Each new holder loads both typefaces from assets again.
     */
    public class WinnersViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout first;
        RelativeLayout other;
        TextView tv1;
        TextView tv2;
        TextView tv3;
        TextView tv4;
        TextView averageFirst;
        TextView averageOther;
        TextView playerHitFirst;
        TextView playerHitOther;
        TextView rankFirst;
        TextView rankOther;
        TextView teamNameFirst;
        TextView teamNameOther;
        public WinnersViewHolder(View itemView) {
            super(itemView);

            Typeface boldTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/SF-Pro-Text-Bold.otf");
            Typeface heavyTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/SF-Pro-Text-Heavy.otf");

            first = itemView.findViewById(R.id.rlFirst);
            RelativeLayout llFirst = itemView.findViewById(R.id.llFirst);
            other = itemView.findViewById(R.id.rlOther);
            RelativeLayout llOther = itemView.findViewById(R.id.llOther);

            tv1 = itemView.findViewById(R.id.tv1);
            tv2 = itemView.findViewById(R.id.tv2);
            tv3 = itemView.findViewById(R.id.tv3);
            tv4 = itemView.findViewById(R.id.tv4);
            averageFirst = itemView.findViewById(R.id.tvAverageFirst);
            playerHitFirst = itemView.findViewById(R.id.tvPlayerHitFirst);
            rankFirst = itemView.findViewById(R.id.tvRankFirst);
            teamNameFirst = itemView.findViewById(R.id.tvTeamNameFirst);
            averageOther = itemView.findViewById(R.id.tvAverageOther);
            playerHitOther = itemView.findViewById(R.id.tvPlayerHitOther);
            rankOther = itemView.findViewById(R.id.tvRankOther);
            teamNameOther = itemView.findViewById(R.id.tvTeamNameOther);


            // The average and player-hit fields get the heavy face. tv1 to tv4, the ranks and the
            // team names get the bold face.
            averageFirst.setTypeface(heavyTypeface);
            playerHitFirst.setTypeface(heavyTypeface);
            averageOther.setTypeface(heavyTypeface);
            playerHitOther.setTypeface(heavyTypeface);

            tv1.setTypeface(boldTypeface);
            tv2.setTypeface(boldTypeface);
            tv3.setTypeface(boldTypeface);
            tv4.setTypeface(boldTypeface);
            rankFirst.setTypeface(boldTypeface);
            rankOther.setTypeface(boldTypeface);
            teamNameFirst.setTypeface(boldTypeface);
            teamNameOther.setTypeface(boldTypeface);


        }
    }
}
