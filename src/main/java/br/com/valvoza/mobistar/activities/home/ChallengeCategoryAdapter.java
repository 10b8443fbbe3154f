/*
 * Shows a list of Challenge categories as cards. The card at selectedPosition gets the enabled
 * colour and every other card gets the disabled colour. A tap on a card only forwards the category
 * and its bound position to the OnCategoryClickListener. The adapter never moves the highlight
 * itself, so the listener side must call setSelectedPosition, which records the new index and
 * rebinds every row.
 */
package br.com.valvoza.mobistar.activities.home;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import br.com.valvoza.mobistar.R;
import br.com.valvoza.mobistar.helpers.Challenge;

import java.util.ArrayList;

public class ChallengeCategoryAdapter extends RecyclerView.Adapter<ChallengeCategoryAdapter.CategoryViewHolder> {

    public Context context;
    private ArrayList<Challenge> categories;
    OnCategoryClickListener listener;

    /**
     * Index of the highlighted card. It starts at 0, so the first category is highlighted until
     * setSelectedPosition is called, and a value outside 0..size-1 leaves no card highlighted.
     */
    int selectedPosition = 0;

    public ChallengeCategoryAdapter(Context c, ArrayList<Challenge> models, OnCategoryClickListener listener) {
        context = c;
        categories = models;
        this.listener = listener;
    }

    private void handleCategoryClick(Challenge category, int position, View view) {
        listener.onCategoryClick(category, position);
    }

    @Override
            public void onBindViewHolder(CategoryViewHolder holder, int position) {
                final Challenge model = categories.get(position);
                holder.nameText.setText(model.getName());
                // Both branches set a colour because rows are recycled: a card that was
                // highlighted has to be repainted when it is reused for another position.
                if (selectedPosition == position) {
                    holder.card.setCardBackgroundColor(ContextCompat.getColor(context, R.color.enable_view));
                } else {
                    holder.card.setCardBackgroundColor(ContextCompat.getColor(context, R.color.disable_view));
                }
        holder.itemView.setOnClickListener(v -> handleCategoryClick(model, position, v));

    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        // Rebinds all rows so that both the previously selected card and the newly selected card
        // are repainted.
        notifyDataSetChanged();
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_open_game_categories, parent, false);
        return new CategoryViewHolder(view);

    }

    @Override
    public int getItemCount() {
        return categories.size();
    }


    public class CategoryViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        CardView card;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.txtName);
            card = itemView.findViewById(R.id.cardLayout);
            // The font is loaded through the adapter's context, which is why the holder is an
            // inner class tied to the adapter instance.
            Typeface textTypeface = ResourcesCompat.getFont(context, R.font.sf_pro_text_regular);
            nameText.setTypeface(textTypeface);
        }

    }

    public interface OnCategoryClickListener {
        void onCategoryClick(Challenge model, int position);
    }
}
