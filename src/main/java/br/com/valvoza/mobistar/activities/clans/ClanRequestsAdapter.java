/*
 * Feeds a RecyclerView with pending clan join requests, using the same rule that a null entry is a
 * loading row. A non-null entry binds to a row with the requester's avatar, name and two buttons.
 * Deny sends action 0 and accept sends action 1 to the RequestActionListener, and nothing is sent
 * while the listener is null. setItems swaps in a new list and redraws all rows; the constructor
 * starts from an empty list.
 */
package br.com.valvoza.mobistar.activities.clans;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import br.com.valvoza.mobistar.R;
import br.com.valvoza.mobistar.helpers.MobistarUtils;
import br.com.valvoza.mobistar.model.ClanMembersResponse;
import br.com.valvoza.mobistar.views.ProgressViewHolder;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import mehdi.sakout.fancybuttons.FancyButton;

public class ClanRequestsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Context context;
    RequestActionListener listener;
    private ArrayList<ClanMembersResponse.ClanMember> items;

    /**
     * Stores the caller's list directly and redraws every row. The list must not be null, since
     * getItemCount calls size() on it.
     */
    public void setItems(ArrayList<ClanMembersResponse.ClanMember> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * An empty initial list means no rows until setItems supplies data. The listener may be null.
     */
    public ClanRequestsAdapter(Context context, RequestActionListener listener) {
        this.context = context;
        this.items = new ArrayList<>();
        this.listener = listener;
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    // null entries stand for the loading row
    @Override
    public int getItemViewType(int i) {
        return items.get(i) != null ? 0 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        // Type 0 inflates the request row, and every other type inflates the shared loading
        // layout.
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.clan_request_item, parent, false);
            viewHolder = new RequestViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.item_loading, parent, false);
            viewHolder = new ProgressViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Loading rows return early, so everything below runs only for request rows.
        RequestViewHolder viewHolder = null;
        if (holder instanceof RequestViewHolder) {
            viewHolder = (ClanRequestsAdapter.RequestViewHolder) holder;
        } else if (holder instanceof ProgressViewHolder) {
            bindLoading((ProgressViewHolder) holder, position);
            return;
        }
        // The avatar and username come from the member's nested player object, so getPlayer must
        // not return null for a non-null entry.
        MobistarUtils.loadAvatar(items.get(position).getPlayer().getAvatar(), viewHolder.avatar);
        viewHolder.nameText.setText(items.get(position).getPlayer().getUsername());
        // action 0 denies the request, action 1 accepts it
        viewHolder.denyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The listener is checked at click time, not at bind time, so a null listener
                    // leaves both buttons doing nothing.
                    listener.onRequestAction(items.get(position), 0);
                }
            }
        });
        viewHolder.acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRequestAction(items.get(position), 1);
                }
            }
        });


    }

    /**
     * Multiplies the spinner's indeterminate drawable with white and makes the bar visible.
     */
    private void bindLoading(ProgressViewHolder viewHolder, int position) {
        viewHolder.progressBar.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        viewHolder.progressBar.setVisibility(View.VISIBLE);
    }

    public class RequestViewHolder extends RecyclerView.ViewHolder {
        CircleImageView avatar;
        TextView nameText;
        FancyButton denyButton;
        FancyButton acceptButton;
        TextView messageText;

        /**
         * Both buttons take the regular font through FancyButton's own setter. Name text is bold
         * and messageText is medium, but this adapter only styles messageText and never sets its
         * text.
         */
        public RequestViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.home_img_avatar);
            nameText = itemView.findViewById(R.id.user_name);
            denyButton = itemView.findViewById(R.id.btn_req_deny);
            messageText = itemView.findViewById(R.id.txt);
            denyButton.setCustomTextFont(R.font.sf_pro_text_regular);
            acceptButton = itemView.findViewById(R.id.btn_req_accept);
            acceptButton.setCustomTextFont(R.font.sf_pro_text_regular);
            Typeface tfBold = ResourcesCompat.getFont(context, R.font.sf_pro_text_bold);
            Typeface tfMedium = ResourcesCompat.getFont(context, R.font.sf_pro_text_medium);
            nameText.setTypeface(tfBold);
            messageText.setTypeface(tfMedium);
        }
    }

    /**
     * Action 0 denies and 1 accepts, always for the entry at the bound row's position.
     */
    public interface RequestActionListener {
        void onRequestAction(ClanMembersResponse.ClanMember member, int action);
    }
}
