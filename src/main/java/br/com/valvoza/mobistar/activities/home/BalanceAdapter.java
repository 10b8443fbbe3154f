/*
 * Feeds a RecyclerView with balance entries from a ListItem list, where a null entry becomes a
 * loading spinner row and any other entry becomes a row with an icon, name, date and amount.
 * getItemViewType returns type 1 for null and 0 otherwise, onCreateViewHolder inflates the layout
 * for that type, and onBindViewHolder fills it. Row taps go to the BalanceClickListener given at
 * construction, with the item and its bind-time position. The caller's list is kept by reference,
 * so a change the caller makes shows only after the caller notifies the adapter.
 */
package br.com.valvoza.mobistar.activities.home;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import br.com.valvoza.mobistar.R;
import br.com.valvoza.mobistar.helpers.MobistarUtils;
import br.com.valvoza.mobistar.model.ListItem;
import br.com.valvoza.mobistar.views.ProgressViewHolder;

import androidx.core.content.res.ResourcesCompat;

import java.util.ArrayList;

public class BalanceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Read by the inner view holders to load fonts; the constructor sets it before RecyclerView
     * can create any holder.
     */
    public Context context;
    private ArrayList<ListItem> items;
    BalanceClickListener listener;

    public BalanceAdapter(Context context, ArrayList<ListItem> balanceItems, BalanceClickListener listener) {
        this.context = context;
        this.items = balanceItems;
        this.listener = listener;
    }


    /**
     * The view argument is not used; only the item and position reach the listener.
     */
    private void handleItemClick(ListItem item, int position, View view) {
        this.listener.onBalanceClick(item, position);
    }

    /**
     * Tints the spinner's indeterminate drawable with a fixed color in MULTIPLY mode and makes it
     * visible; the position is not used.
     */
    private void showLoadingIndicator(final ProgressViewHolder holder, int position) {
        holder.progressBar.getIndeterminateDrawable().setColorFilter(0xFF696969, PorterDuff.Mode.MULTIPLY);
        holder.progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        // Loading entries are counted too, so a list holding only the null loading entry reports a
        // size of 1.
        return items.size();
    }

    // A null item is shown as the loading row.
    @Override
    public int getItemViewType(int position) {
        return (items.get(position) == null) ? 1 : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Left null only for a loading holder, and that path returns before the row is filled.
        BalanceViewHolder balanceViewHolder = null;
        if (holder instanceof BalanceViewHolder) {
            balanceViewHolder = (BalanceViewHolder) holder;
        } else if (holder instanceof ProgressViewHolder) {
            showLoadingIndicator((ProgressViewHolder) holder, position);
            return;
        }
        ListItem item = items.get(position);
        // The title picks the icon without regard to case: "Income" or "INCOME" gets the income
        // icon, "outcome" gets the outcome icon, and any other title gets the plain cashout icon.
        // A null title throws here.
        if (item.getTitle().equalsIgnoreCase("income")) {
            balanceViewHolder.iconImage.setImageResource(R.drawable.ic_cashout_income);
        } else if (item.getTitle().equalsIgnoreCase("outcome")) {
            balanceViewHolder.iconImage.setImageResource(R.drawable.ic_cashout_outcome);
        } else {
            balanceViewHolder.iconImage.setImageResource(R.drawable.ic_cashout);
        }
        // The name comes from the subtitle, the date text from getIconUrl, and the amount from
        // getId formatted by MobistarUtils.formatCurrency.
        balanceViewHolder.nameText.setText(item.getSubtitle());
        balanceViewHolder.dateText.setText(item.getIconUrl());
        balanceViewHolder.balanceText.setText(MobistarUtils.formatCurrency(item.getId()));
        // The position is captured at bind time, so if rows move without a rebind the listener
        // receives the index the row had when it was bound.
        balanceViewHolder.itemView.setOnClickListener((view) -> {
            handleItemClick(item, position, view);
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder (ViewGroup parent, int viewType) {
        // Only getItemViewType's 0 for a non-null item gives a balance row; every other view type
        // gets the loading layout.
        if (viewType == 0) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.extract_balances_data_item, parent, false);
            return new BalanceViewHolder(view);
        } else {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.item_loading, parent, false);
            return new ProgressViewHolder(view);
        }
    }


    /**
     * An inner, non-static class so it can read the adapter's context to load fonts. Views are
     * looked up once per created holder: the name and amount are set bold and the date regular,
     * and the holder is reused across rebinds.
     */
    public class BalanceViewHolder extends RecyclerView.ViewHolder {
        AppCompatTextView nameText;
        AppCompatTextView dateText;
        AppCompatTextView balanceText;
        ImageView iconImage;


        public BalanceViewHolder (View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.txtName);
            dateText = itemView.findViewById(R.id.txtCreateDate);
            balanceText = itemView.findViewById(R.id.txtBalance);
            iconImage = itemView.findViewById(R.id.imgIcon);

            Typeface textTypeface = ResourcesCompat.getFont(context, R.font.sf_pro_text_regular);
            Typeface boldTypeface = ResourcesCompat.getFont(context, R.font.sf_pro_text_bold);

            nameText.setTypeface(boldTypeface);
            dateText.setTypeface(textTypeface);
            balanceText.setTypeface(boldTypeface);
        }
    }


    /**
     * Called from a row's click handler with the bound item and its bind-time position.
     */
    public interface BalanceClickListener {
        void onBalanceClick(ListItem balance, int position);
    }
}
