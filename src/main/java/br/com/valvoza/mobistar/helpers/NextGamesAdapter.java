/*
 * RecyclerView adapter that lists games. A null entry becomes a loading row (view type 1), and any
 * other entry becomes a game card (view type 0). For a finished game, binding shows a tutorial
 * block and makes the whole row clickable. For any other game, it shows a card whose colour,
 * counter, price text and unlock button depend on the game's flags and on showWinners. Both click
 * paths report through OnGameSelectedListener, and the boolean tells whether the game was reached
 * through the play path. The holder class is inner so it can use the adapter's context to load
 * fonts.
 */
package br.com.valvoza.mobistar.helpers;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import br.com.valvoza.mobistar.R;
import br.com.valvoza.mobistar.model.GamesResponse;
import br.com.valvoza.mobistar.views.ProgressViewHolder;

import java.util.ArrayList;

import mehdi.sakout.fancybuttons.FancyButton;

public class NextGamesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {// specify the adapter and its ViewHolders
    public Context context;
    private ArrayList<GamesResponse.Game> items;
    /**
     * Must be non-null by the time a row or unlock button is tapped, since both handlers call it
     * directly.
     */
    OnGameSelectedListener listener;
    /**
     * Turns on winner mode: a cup icon with the winner count, winner colours, date with time, and
     * no unlock button.
     */
    boolean showWinners = false;

    /**
     * Read only when the unlock button is tapped; together with the button text, it decides
     * whether the isUnlocked=true path is taken.
     */
    boolean canPlay = false;
    /**
     * Read in onCreateViewHolder, so only holders created after it is set get the extra start
     * padding.
     */
    boolean addRootPadding = false;


    public NextGamesAdapter(Context aContext, OnGameSelectedListener listener, boolean showWinners) {
        context = aContext;
        items = new ArrayList<>();
        this.showWinners = showWinners;
        this.listener = listener;
    }

    private void notifyItemClicked(int position, View view) {
        listener.onGameSelected(items.get(position), false);
    }

    /**
     * Unverified games report false whatever canPlay is. Verified games report true only when
     * canPlay is set and the button currently shows the play string; otherwise the tap does
     * nothing.
     */
    private void onUnlockClicked(int position, NextGameViewHolder holder, View view) {
        if (items.get(position).isVerified() == false){
            listener.onGameSelected(items.get(position), false);
        }else if (canPlay && holder.unlockButton.getText().equals(context.getString(R.string.play))){
            listener.onGameSelected(items.get(position), true);
        }
    }


    private void bindLoadingHolder(ProgressViewHolder holder, int position) {
        // Multiplies the spinner's drawable by white.
        holder.progressBar.getIndeterminateDrawable().setColorFilter(
                Color.WHITE, android.graphics.PorterDuff.Mode.MULTIPLY);
        holder.progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Keeps the caller's list instead of copying it, then redraws every row.
     */
    public void setItems(ArrayList<GamesResponse.Game> aItems){
        items = aItems;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();}

    @Override
    public int getItemViewType(int position) {
        // Null entries act as placeholders for the loading row.
        if (items.get(position) == null) {
            return 1;
        }
        return 0;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder1, int position) {
        NextGamesAdapter.NextGameViewHolder holder = null;
        // Loading rows are bound and returned here, so only game holders continue.
        if (holder1 instanceof NextGamesAdapter.NextGameViewHolder) {
            holder = (NextGamesAdapter.NextGameViewHolder) holder1;
        }else if (holder1 instanceof ProgressViewHolder){
            bindLoadingHolder((ProgressViewHolder) holder1, position);
            return;
        }

        holder.nextGameTitle.setVisibility(View.VISIBLE);


        if (items.get(position).isFinished()){
            holder.tutorialLayout.setVisibility(View.VISIBLE);
            holder.card.setVisibility(View.GONE);
            // The listener keeps the position from the time of binding.
            holder.itemView.setOnClickListener((View v) -> {
                notifyItemClicked(position,v);
            });
        }else {
            // Clears a listener left over from a recycled finished-game row, so tapping a card row
            // does nothing unless the tap is on the unlock button.
            holder.itemView.setOnClickListener(null);
            holder.tutorialLayout.setVisibility(View.GONE);
            holder.card.setVisibility(View.VISIBLE);
            // Exceptions from the counter block are printed and ignored, so the card still gets
            // its colour and text.
            try {
                if (showWinners) {
                    holder.typeLayout.setVisibility(View.VISIBLE);
                    holder.typeIcon.setImageResource(R.drawable.ic_cup_winner);
                    holder.playersCount.setText(String.valueOf(items.get(position).getWinnerCount()));
                }else{
                    holder.typeIcon.setImageResource(R.drawable.ic_sword);
                    if (items.get(position).getBattleFlag() == 1){
                        holder.typeLayout.setVisibility(View.VISIBLE);

                        // The counter never shows more joined players than the limit: 12 joined
                        // with a limit of 10 shows "10/10".
                        if (items.get(position).getPlayerJoined() >= items.get(position).getPlayerLimit()){
                            holder.playersCount.setText(items.get(position).getPlayerLimit() + "/"+items.get(position).getPlayerLimit());
                        }else {
                            holder.playersCount.setText(items.get(position).getPlayerJoined() + "/" + items.get(position).getPlayerLimit());
                        }
                    }else{
                        holder.typeLayout.setVisibility(View.GONE);
                    }

                }
            }catch(Exception e){
                e.printStackTrace();
            }
            // In winner mode, only the battle flag chooses the colour. Otherwise, battle games and
            // public non-special games share #6410E8, and private or special ones use #FFBC3A.
            if (showWinners) {
                if (items.get(position).getBattleFlag() == 1) {
                    holder.card.setCardBackgroundColor(Color.parseColor("#0F1BD6"));
                } else {
                    holder.card.setCardBackgroundColor(Color.parseColor("#545454"));
                }
            }else{
                if (items.get(position).getBattleFlag() == 1){
                    holder.card.setCardBackgroundColor(Color.parseColor("#6410E8"));
                }else {
                    if ((items.get(position).getPrivateFlag() == 0) && (items.get(position).getSpecialFlag() == 0)) {
                        holder.card.setCardBackgroundColor(Color.parseColor("#6410E8"));
                    } else {
                        holder.card.setCardBackgroundColor(Color.parseColor("#FFBC3A"));
                    }
                }
            }

            holder.nextGameTitle.setText(items.get(position).getTitle());
            holder.timeText.setText(showWinners?items.get(position).getFormattedDateTime():items.get(position).getFormattedDate());

            // inCents is false, so the amount is shown as whole units. The spans then shrink its
            // decimals and the "pts" part.
            String formatString = MobistarUtils.formatPriceAndPoints(items.get(position).getAmount(), items.get(position).getPoints(), false);

            holder.homeTitle.setText(MobistarUtils.applyRelativeSizeSpans(items.get(position).getAmount(), items.get(position).getPoints(),formatString));
            // Reset on each bind because holders are recycled.
            holder.unlockButton.setBackground(ContextCompat.getDrawable(context,R.drawable.small_rounded_gray));
            // Only private or special games outside winner mode show the button. Its text and
            // colour show whether the game is verified.
            if (((items.get(position).getPrivateFlag() == 1) || (items.get(position).getSpecialFlag() == 1)) && (!showWinners)) {
                holder.unlockButton.setVisibility(View.VISIBLE);
                if (items.get(position).isVerified()){
                    holder.unlockButton.setText(context.getString(R.string.unlocked));
                    holder.unlockButton.setTextColor(ContextCompat.getColor(context,R.color.new_blue));
                }else{
                    holder.unlockButton.setText(context.getString(R.string.unlock));
                    holder.unlockButton.setTextColor(ContextCompat.getColor(context,R.color.red_next));
                }
            }else{
                holder.unlockButton.setVisibility(View.GONE);
            }

            // The lambda needs an effectively final reference, and holder was reassigned above.
            NextGamesAdapter.NextGameViewHolder finalHolder = holder;
            holder.unlockButton.setOnClickListener((View v) -> {
                onUnlockClicked(position, finalHolder,v);
            });
        }
    }

        // Return a new holder instance
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int type) {

        // getItemViewType returns type 0 for non-null items; any other type gets the loading
        // layout.
        if (type == 0) {
            View gameView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.next_games_item_layout, parent,false);

            if (addRootPadding){
                // Sets only the start padding of root_layout, to the dp15 dimension. The other
                // sides are copied from the inflated root view.
                gameView.findViewById(R.id.root_layout)
                        .setPaddingRelative(
                                (int)context.getResources().getDimension(R.dimen.dp15),
                                gameView.getPaddingTop(),
                                gameView.getPaddingEnd(),
                                gameView.getPaddingBottom());
            }


            // Return a new holder instance
            return new NextGamesAdapter.NextGameViewHolder(gameView);
        }
        else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_loading, parent, false);
            return new ProgressViewHolder(view);
        }


    }

    /**
     * Each new holder loads both typefaces from assets through the adapter's context and applies
     * them to its text views.
     */
    public class NextGameViewHolder extends RecyclerView.ViewHolder {

        public TextView nextGameTitle;
        public TextView timeText;
        public TextView homeTitle;
        TextView singleGameTitle;
        TextView singleGameDesc;
        LinearLayout typeLayout;
        public ImageView typeIcon;
        public TextView playersCount, unlockButton;
        CardView card;
        FrameLayout tutorialLayout;
        public NextGameViewHolder(View v) {
            super(v);

            Typeface bold = Typeface.createFromAsset(context.getAssets(),  "fonts/SF-Pro-Text-Bold.otf");
            Typeface medium = Typeface.createFromAsset(context.getAssets(),  "fonts/SF-Pro-Text-Medium.otf");

            typeLayout = v.findViewById(R.id.llType);
            nextGameTitle = v.findViewById(R.id.next_game);
            FancyButton shareWithFriends = v.findViewById(R.id.settings_bt_referral);
            nextGameTitle.setTypeface(medium);
            playersCount= v.findViewById(R.id.tvPlayers);
            playersCount.setTypeface(medium);
            card = v.findViewById(R.id.cardView);
            homeTitle = v.findViewById(R.id.home_lb_next_game);
            homeTitle.setTypeface(bold);
            timeText = v.findViewById(R.id.tv_time);
            timeText.setTypeface(medium);
            unlockButton = v.findViewById(R.id.tv_unlock);
            unlockButton.setTypeface(bold);
            typeIcon = v.findViewById(R.id.ivType);
            tutorialLayout = v.findViewById(R.id.layout_tutorial_game);
            singleGameTitle = v.findViewById(R.id.txtSingleGameTitle);
            singleGameTitle.setTypeface(bold);
            singleGameDesc = v.findViewById(R.id.txtSingleGameDesc);
            singleGameDesc.setTypeface(medium);
        }
    }

    /**
     * isUnlocked is true only on the unlock button's play path in onUnlockClicked. Row clicks and
     * taps on an unverified game's unlock button pass false.
     */
    public interface OnGameSelectedListener {
        public void onGameSelected(GamesResponse.Game aGame, boolean isUnlocked);
    }
}
