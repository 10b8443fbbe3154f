/*
 * Binds each Play Billing SKU to a card that shows the matching package's name, description,
 * monthly price and a buy or purchased button. onCreateViewHolder inflates the card and sizes it
 * through CarouselLayoutHelper. onBindViewHolder sets spacing by position, looks up the package
 * and fills the views. The SKU list sets the item count, while the package list only supplies text
 * and subscription state.
 */
package br.com.valvoza.mobistar.activities.carouselview;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import br.com.valvoza.mobistar.R;
import br.com.valvoza.mobistar.model.PackagesResponse;

import com.android.billingclient.api.SkuDetails;

import androidx.core.content.res.ResourcesCompat;

import java.util.ArrayList;

/**
 * Shows one card per SKU. The title and description come from the package item whose product id
 * matches the SKU's getSku(), ignoring case.
 */
public class CarouselAdapter extends RecyclerView.Adapter<CarouselAdapter.ItemViewHolder> {
    ArrayList<SkuDetails> skus;
    /**
     * Searched from start to end on every bind; packages with no matching SKU are never shown.
     */
    ArrayList<PackagesResponse.PackageItem> clanItems;
    /**
     * Shared by the buy button of every unpurchased card; the button's tag carries the SkuDetails
     * it was bound with.
     */
    View.OnClickListener clickListener;
    private Context context;
    private CarouselLayoutHelper layoutHelper;

    public CarouselAdapter(Context context, ArrayList<SkuDetails> skus, ArrayList<PackagesResponse.PackageItem> clanItems, View.OnClickListener clickListener) {
        layoutHelper = new CarouselLayoutHelper();
        this.skus = skus;
        this.clanItems = clanItems;
        this.context = context;
        this.clickListener = clickListener;
    }

    /**
     * Returning the position gives every item its own view type, so a holder made for one position
     * is reused only for that same position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        Typeface font = ResourcesCompat.getFont(context, R.font.sf_pro_text_bold);
        holder.heartCountView.setTypeface(font);
        // Needs the total count so that the first and last cards get the extra outer margin.
        layoutHelper.applyItemSpacing(holder.itemView, position, getItemCount());

        SkuDetails sku = skus.get(position);
        PackagesResponse.PackageItem clanPackageItem = null;
        // Any exception during lookup or binding is swallowed. The card then keeps whatever its
        // layout or an earlier bind put there, and the same happens when no package matches.
        try {
            // The loop does not stop at the first hit, so if product ids are duplicated the last
            // match wins.
            for (int i = 0; i < clanItems.size(); i++) {
                PackagesResponse.PackageItem packageItem = clanItems.get(i);
                if (packageItem.getProductId().equalsIgnoreCase(sku.getSku())) {
                    clanPackageItem = packageItem;
                }
            }
            if (clanPackageItem != null) {
                holder.titleView.setText(clanPackageItem.getName());
                holder.descriptionView.setText(clanPackageItem.getDescription());
                // Example: a price string of 4.99 becomes 4.99 followed by a slash and the month
                // label.
                holder.priceView.setText(sku.getPrice() + "/" + context.getString(R.string.label_month));
                // A subscribed package gets a grey, disabled button with no tag, so the button
                // holds no SKU to buy.
                if (clanPackageItem.isSubscribed()) {
                    holder.buyButton.setTag(null);
                    holder.buyButton.setCardBackgroundColor(context.getResources().getColor(R.color.disable_view));
                    holder.buyButton.setEnabled(false);
                    holder.buyButtonText.setText(context.getString(R.string.label_purchased));
                } else {
                    // Stores this card's SkuDetails on the same view that clickListener receives
                    // when it is tapped.
                    holder.buyButton.setTag(sku);
                    holder.buyButton.setCardBackgroundColor(context.getResources().getColor(R.color.yellow));
                    holder.buyButton.setOnClickListener(clickListener);
                    holder.buyButtonText.setText(context.getString(R.string.label_buy));
                }
            }
        } catch (Exception e) {
        }

    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_card_item, parent, false);
        // The width is fixed here, at creation, from the parent's current width and before any
        // bind.
        layoutHelper.setItemWidth(parent, itemView);
        return new ItemViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return skus.size();
    }


    /**
     * Looks up the card's views once, so binds do not have to search the view tree again.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView buyButtonText;
        TextView priceView;
        TextView descriptionView;
        TextView heartCountView;
        CardView buyButton;
        TextView titleView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            LinearLayout container = itemView.findViewById(R.id.rootLayout);
            titleView = itemView.findViewById(R.id.txtTitle);
            descriptionView = itemView.findViewById(R.id.txtDesc);
            buyButtonText = itemView.findViewById(R.id.txtBuyButton);
            buyButton = itemView.findViewById(R.id.btnBuy);
            priceView = itemView.findViewById(R.id.txtPrice);
            heartCountView = itemView.findViewById(R.id.txtHeartCount);
        }
    }
}
