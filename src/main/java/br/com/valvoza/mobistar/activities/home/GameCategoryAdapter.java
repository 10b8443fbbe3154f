/*
 * Lists quiz categories as cards and highlights the one at selectedPosition. Binding paints a card
 * with the enable color when its position matches and with the disable color otherwise. A tap only
 * reports the category and its position to GameCategoryClickListener. The highlight moves only
 * when the owner calls setSelectedPosition, which rebinds every row.
 */
package br.com.valvoza.mobistar.activities.home;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import br.com.valvoza.mobistar.R;
import br.com.valvoza.mobistar.model.QuizInfo;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import java.util.ArrayList;

public class GameCategoryAdapter extends RecyclerView.Adapter<GameCategoryAdapter.GameCategoryViewHolder> {
    public Context context;
    private ArrayList<QuizInfo> categories;
    GameCategoryClickListener listener;
    /**
     * Starts at 0, so the first category is highlighted before any call. A value outside the
     * list's range highlights no card.
     */
    int selectedPosition = 0;
    public GameCategoryAdapter(Context context, ArrayList<QuizInfo> categories, GameCategoryClickListener listener) {
        this.context = context;
        this.categories = categories;
        this.listener = listener;
    }
    private void handleItemClick(QuizInfo item, int position, View view) {
        this.listener.onCategoryClick(item, position);
    }

    @Override
    public void onBindViewHolder(GameCategoryViewHolder holder, int position) {
        // Only the name is shown; the full QuizInfo reaches the listener on tap.
        QuizInfo item = categories.get(position);
        holder.nameText.setText(item.getName());
        if (selectedPosition == position) {
            holder.cardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.enable_view));
        } else {
            holder.cardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.disable_view));
        }

        // Tapping does not change selectedPosition by itself; the owner decides whether to call
        // setSelectedPosition.
        holder.itemView.setOnClickListener((view) -> {
            handleItemClick(item, position, view);
        });
    }

    @Override
    public GameCategoryViewHolder onCreateViewHolder (ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_open_game_categories, parent, false);
        return new GameCategoryViewHolder(view);
    }


    /**
     * The previous index is not stored, so every row is rebound to repaint both the old and the
     * new card. Example: moving from 0 to 3 turns card 0 to the disable color and card 3 to the
     * enable color.
     */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }


    /**
     * Inner class that uses the adapter's context to set the regular font once per created holder.
     */
    public class GameCategoryViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        CardView cardView;
        public GameCategoryViewHolder (View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.txtName);
            cardView = itemView.findViewById(R.id.cardLayout);
            Typeface textTypeface = ResourcesCompat.getFont(context, R.font.sf_pro_text_regular);
            nameText.setTypeface(textTypeface);
        }
    }


    public interface GameCategoryClickListener {
        void onCategoryClick(QuizInfo category, int position);
    }
}
