/*
 * Shows a list of banner images in a RecyclerView, one row per BannerItem. onCreateViewHolder
 * inflates an item_pager row, and its holder sends a click anywhere on the row to the optional
 * OnItemClickListener. onBindViewHolder passes the item's link to loadImage, which sets a
 * placeholder and fetches the bitmap through AndroidNetworking. The list given to the constructor
 * is the adapter's only data: its size is the row count and its entries are read by position, so
 * changes to it need the usual RecyclerView notify calls.
 */
package br.com.valvoza.mobistar.utils.recyclerviewpager;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.valvoza.mobistar.App;
import br.com.valvoza.mobistar.R;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.BitmapRequestListener;

import java.util.List;

/**
 * Adapter for Pager.
 */
public class SponsorBannerAdapter extends RecyclerView.Adapter<SponsorBannerAdapter.BannerViewHolder> {

    List<BannerItem> items;
    OnItemClickListener itemClickListener;

    public SponsorBannerAdapter(Context context, List<BannerItem> items) {
        this.items = items;
    }

    @Override
    public BannerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pager, parent, false);
        return new BannerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BannerViewHolder holder, int position) {

        final BannerItem item = items.get(position);

        // Any exception thrown while starting the load is caught and dropped, so the row keeps
        // whatever loadImage had set before it failed, and binding goes on.
        try {
            ImageView imageView = holder.imageView;
            // Memory caching off and disk caching on, so neither getResponseOnlyFromNetwork() nor doNotCacheResponse() runs for banners.
            loadImage(imageView, false, true, item.getImageUrl());
        } catch (Exception ignored) { }

    }

    @Override
    public void onViewAttachedToWindow(SponsorBannerAdapter.BannerViewHolder holder) {
        int position = holder.getAdapterPosition();
        super.onViewAttachedToWindow(holder);
    }

    /**
     * The placeholder is set first, so a recycled row never keeps an earlier banner while the new
     * image loads. A null or empty link leaves only the placeholder. The row is tagged with its
     * link, so an image that arrives after the row was bound to another banner is dropped.
     */
    public void loadImage(ImageView imageView, Boolean cacheInMemory, Boolean cacheOnDisk, String imageLink) {

        imageView.setImageDrawable(App.getAppContext().getDrawable(R.mipmap.ic_sponosor_placeholder));
        imageView.setTag(imageLink);

        if (!TextUtils.isEmpty(imageLink)) {

            ANRequest.GetRequestBuilder load = AndroidNetworking.get(imageLink);

            // A true cacheInMemory makes the request take its response only from the network.
            if (cacheInMemory) {
                load.getResponseOnlyFromNetwork();
            }

            // With cacheOnDisk false, the response is not stored in the library's cache.
            if (!cacheOnDisk) {
                load.doNotCacheResponse();
            }

            // The listener captures imageView and imageLink; the tag is read when the bitmap
            // arrives, not when the request starts.
            load.build().getAsBitmap(new BitmapRequestListener() {
                @Override
                public void onResponse(Bitmap bitmap) {
                    if (imageView != null && imageLink.equals(imageView.getTag())) {
                        imageView.setImageBitmap(bitmap);
                    }
                }

                @Override
                public void onError(ANError error) {
                    // A failed fetch is only logged at debug level, so the row keeps the
                    // placeholder.
                    Log.d("", error.getErrorDetail());
                }
            });
        } else {
            imageView.setImageDrawable(App.getAppContext().getDrawable(R.mipmap.ic_sponosor_placeholder));
        }
    }
    /**
     * With no listener set, row clicks are ignored; see onRootClick.
     */
    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Receives the clicked row's adapter position.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public class BannerViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        public BannerViewHolder(View root) {
            super(root);

            imageView = root.findViewById(R.id.imgBanner);
            root.setOnClickListener(v -> onRootClick(v));
        }

        private void onRootClick(View v) {

            if (itemClickListener != null) {
                // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the row is being
                // removed or a layout is pending, and that value is passed on as is.
                itemClickListener.onItemClick(getAdapterPosition());
            }

        }

    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        recyclerView.getLayoutManager();
    }
}
