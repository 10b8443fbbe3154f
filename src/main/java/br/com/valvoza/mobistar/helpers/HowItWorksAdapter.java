/*
 * Binds the cards of a carousel that explains how the app works, using the item list held by
 * CarouselAdapter. A card's id picks its look. Id 0 shows an embedded pager filled from the card's
 * sub-items, and any other id shows a title, a description and an icon. Among those, id 1 gets
 * styled phrases and id 3 gets a yellow title. Every card takes its background from a colour
 * string, and a tap reports the position and card to the ItemActionListener given at construction.
 */
package br.com.valvoza.mobistar.helpers;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import br.com.valvoza.mobistar.R;
import br.com.valvoza.mobistar.activities.home.carouselview.CarouselAdapter;
import br.com.valvoza.mobistar.spans.StyledTypefaceSpan;
import br.com.valvoza.mobistar.model.CarouselCard;
import br.com.valvoza.mobistar.utils.recyclerviewpager.RecyclerViewPager;

public class HowItWorksAdapter extends CarouselAdapter {

    public Context context;
    /**
     * Receives every card tap. It is called without a null check, so it must not be null.
     */
    ItemActionListener listener;

    public HowItWorksAdapter(Context ctx, ItemActionListener listener) {
        this.context = ctx;
        this.listener = listener;
    }

    public interface ItemActionListener {
        void onItemAction(int position, CarouselCard item);
    }

    @Override
    public int getItemCount() {
        return getItems().size();
    }

    private void onItemClicked(int pos, CarouselCard item, View view) {
        listener.onItemAction(pos, item);
    }

    /**
     * Whitens and bolds two phrases in fullText: the first occurrence of textToHighlight and the
     * last occurrence of bold. If either phrase is absent, indexOf gives -1, setSpan rejects the
     * range, and the catch shows the plain text instead. A null phrase ends the same way. The bold
     * font is loaded from assets on each call.
     */
    private void highlight(TextView tv, String fullText, String textToHighlight, String bold, Context context) {
        try {
            Typeface typefaceBold = Typeface.createFromAsset(context.getAssets(), "fonts/SF-Pro-Text-Bold.otf");
            int idx = fullText.indexOf(textToHighlight);
            int idx2 = fullText.lastIndexOf(bold);
            Spannable box = new SpannableString(fullText);
            box.setSpan(new ForegroundColorSpan(Color.parseColor("#ffffff")), idx, idx + textToHighlight.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            box.setSpan(new StyledTypefaceSpan("", typefaceBold), idx, idx + textToHighlight.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

            box.setSpan(new ForegroundColorSpan(Color.parseColor("#ffffff")), idx2, idx2 + bold.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            box.setSpan(new StyledTypefaceSpan("", typefaceBold), idx2, idx2 + bold.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

            tv.setText(box);
        } catch (Exception e) {
            tv.setText(fullText);
        }
    }

    @Override
    public void onBindViewHolder(CarouselViewHolder h, int position) {
        final CarouselCard item = (CarouselCard) getItems().get(position);
        HowItWorksViewHolder holder = ((HowItWorksViewHolder) h);
        // Card 0 hides the text block and shows the pager. The pager gets clearItems before the
        // card's sub-items are added seven times in a row, then refreshItems. With a null or empty
        // sub-item list, it is only cleared and refreshed.
        if (item.getId() == 0) {
            holder.dataView.setVisibility(View.GONE);
            holder.viewpagerLayout.setVisibility(View.VISIBLE);
            holder.recyclerViewPager.clearItems();

            if (item.getItems() != null && item.getItems().size() > 0) {
                holder.recyclerViewPager.addItems(item.getItems());
                holder.recyclerViewPager.addItems(item.getItems());
                holder.recyclerViewPager.addItems(item.getItems());
                holder.recyclerViewPager.addItems(item.getItems());
                holder.recyclerViewPager.addItems(item.getItems());
                holder.recyclerViewPager.addItems(item.getItems());
                holder.recyclerViewPager.addItems(item.getItems());
            }
            holder.recyclerViewPager.refreshItems();
        } else {
            holder.dataView.setVisibility(View.VISIBLE);
            holder.viewpagerLayout.setVisibility(View.GONE);
            holder.tvTitle.setText(item.getName());

            // Card 1's subtitle gets its highlight and bold phrases styled. Every other card shows
            // its subtitle unstyled.
            if (item.getId() == 1) {
                highlight(holder.tvDetails, item.getSubtitle(), item.getHighlightText(), item.getBoldText(), context);
            } else {
                holder.tvDetails.setText(item.getSubtitle());
            }


            holder.icon.setImageResource(item.getIconRes());

            // The title colour is set in both branches so that a recycled holder does not keep
            // card 3's yellow.
            if (item.getId() == 3) {
                holder.tvTitle.setTextColor(context.getResources().getColor(R.color.yellow));
            } else {
                holder.tvTitle.setTextColor(context.getResources().getColor(R.color.white));
            }
        }

        // getBackgroundColor must hold a colour string such as "#RRGGBB". Otherwise parseColor
        // throws, and nothing here catches it.
        holder.cardView.setCardBackgroundColor(Color.parseColor(item.getBackgroundColor()));
        // The lambda captures the position and card from this bind, so the listener receives the
        // values from when the row was last bound.
        holder.itemView.setOnClickListener(view -> onItemClicked(position, item, view));
    }

    @Override
    public CarouselViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.item_howitswork_layout_main_activity, parent, false);
        return new HowItWorksViewHolder(view);
    }

    /**
     * This is an inner class, not a static one, because it loads its fonts through the adapter's
     * context. The bold and regular faces are read from assets once per holder.
     */
    public class HowItWorksViewHolder extends CarouselViewHolder {

        LinearLayout viewpagerLayout;
        LinearLayout dataView;
        TextView tvTitle;
        TextView tvDetails;
        FrameLayout viewFrameLayout;
        CardView cardView;
        ImageView icon;
        RecyclerViewPager recyclerViewPager;

        public HowItWorksViewHolder(View view) {
            super(view);

            Typeface typefaceBold = Typeface.createFromAsset(context.getAssets(), "fonts/SF-Pro-Text-Bold.otf");
            Typeface typefaceRegular = Typeface.createFromAsset(context.getAssets(), "fonts/SF-Pro-Text-Regular.otf");
            LinearLayout rootLayout = view.findViewById(R.id.root_layout);
            viewFrameLayout = view.findViewById(R.id.viewFrameLayout);

            icon = view.findViewById(R.id.icon);
            cardView = view.findViewById(R.id.cardView);
            recyclerViewPager = view.findViewById(R.id.recyclerViewPager);

            dataView = view.findViewById(R.id.dataView);
            viewpagerLayout = view.findViewById(R.id.viewpagerLayout);
            tvTitle = view.findViewById(R.id.tvTitle);
            tvTitle.setTypeface(typefaceBold);
            tvDetails = view.findViewById(R.id.tvDetails);
            tvDetails.setTypeface(typefaceRegular);
        }
    }
}
