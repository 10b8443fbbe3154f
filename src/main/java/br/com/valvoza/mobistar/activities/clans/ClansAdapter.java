/*
 * Feeds a RecyclerView with clan (group) cards, plus loading rows for null entries. A card shows
 * the name with a "#" prefix, avatar, member count, a lock icon for private clans, and an action
 * label chosen from the joined, admin and waiting-approval flags. Tapping the card calls
 * onClanClick. Tapping the label maps its current text back to an action code for onClanAction, so
 * the label set during binding decides which code is sent. Neither handler checks the listener for
 * null, so one must be supplied to the constructor.
 */
package br.com.valvoza.mobistar.activities.clans;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import br.com.valvoza.mobistar.R;
import br.com.valvoza.mobistar.helpers.MobistarUtils;
import br.com.valvoza.mobistar.helpers.PillBackgroundListener;
import br.com.valvoza.mobistar.model.GroupsResponse;
import br.com.valvoza.mobistar.views.ProgressViewHolder;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class ClansAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Context context;
    ClanActionListener listener;
    private ArrayList<GroupsResponse.Group> items;

    /**
     * Keeps the caller's list rather than a copy and redraws all rows. A null list would make
     * getItemCount throw.
     */
    public void setItems(ArrayList<GroupsResponse.Group> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Starts empty, so getItemCount returns 0 until setItems runs.
     */
    public ClansAdapter(Context context, ClanActionListener listener) {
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
        // Type 0 inflates the clan card, and any other type gets the shared loading layout.
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.clans_items, parent, false);
            viewHolder = new ClanViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.item_loading, parent, false);
            viewHolder = new ProgressViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Loading rows return early. Everything after assumes a ClanViewHolder, which every
        // non-null entry gets.
        ClanViewHolder viewHolder = null;
        if (holder instanceof ClanViewHolder) {
            viewHolder = (ClansAdapter.ClanViewHolder) holder;
        } else if (holder instanceof ProgressViewHolder) {
            bindLoading((ProgressViewHolder) holder, position);
            return;
        }

        // Hooks a PillBackgroundListener to the container so it runs on the container's layout
        // changes.
        viewHolder.container.addOnLayoutChangeListener(new PillBackgroundListener());

        // The "#" is added in code, so a group named Wolves shows as #Wolves.
        viewHolder.nameText.setText("#" + items.get(position).getName());

        MobistarUtils.loadAvatar(items.get(position).getAvatarUrl(), viewHolder.avatar);

        // The type match ignores case, and any value other than "private" is handled as public.
        // Private rows end the count text with " - " beside the lock icon, for example 12, then
        // the localized members string, then " - ".
        if (items.get(position).getType().equalsIgnoreCase("private")) {
            viewHolder.lockIcon.setVisibility(View.VISIBLE);
            viewHolder.membersText.setText(items.get(position).getTotalMember() + " " + context.getString(R.string.clan_members) + " - ");

        } else {
            viewHolder.membersText.setText(items.get(position).getTotalMember() + " " + context.getString(R.string.clan_members));
            viewHolder.lockIcon.setVisibility(View.GONE);
        }


        // Joined or admin wins over waiting approval: a group with isJoined 1 and
        // isWaitingApproval 1 still shows the access label. Each flag is compared with 1, so any
        // other value counts as not set. Only the waiting-approval state gets its own background
        // color and the cancel label.
        if (items.get(position).isJoined() == 1 || items.get(position).isAdmin() == 1) {
            viewHolder.actionText.setText(context.getString(R.string.access));
            viewHolder.container.setBackgroundColor(Color.parseColor("#33FFFFFF"));
        } else if (items.get(position).isWaitingApproval() == 1) {
            viewHolder.actionText.setText(context.getString(R.string.tc_cancel));
            viewHolder.container.setBackgroundColor(Color.parseColor("#4DFF0000"));
        } else {

            viewHolder.actionText.setText(context.getString(R.string.clan_show));
            viewHolder.container.setBackgroundColor(Color.parseColor("#33FFFFFF"));
        }

        // Taps anywhere on the card report onClanClick. The label has its own listener, so taps on
        // it go there instead.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClanClick(items.get(position));

            }
        });


        // the action code follows the label currently shown on the button
        ClanViewHolder clanHolder = viewHolder;
        viewHolder.actionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Codes are show and access 1, leave 2, join 3 and cancel 4. Matching is against localized
                // strings, so two labels translated to the same text would fire both codes in one
                // tap.
                if (clanHolder.actionText.getText().toString().equalsIgnoreCase(context.getString(R.string.clan_show))
                        || clanHolder.actionText.getText().toString().equalsIgnoreCase(context.getString(R.string.access)))
                    listener.onClanAction(items.get(position), 1);
                if (clanHolder.actionText.getText().toString().equalsIgnoreCase(context.getString(R.string.clan_leave)))
                    listener.onClanAction(items.get(position), 2);
                if (clanHolder.actionText.getText().toString().equalsIgnoreCase(context.getString(R.string.clan_join)))
                    listener.onClanAction(items.get(position), 3);
                if (clanHolder.actionText.getText().toString().equalsIgnoreCase(context.getString(R.string.tc_cancel)))
                    listener.onClanAction(items.get(position), 4);
            }
        });

    }

    /**
     * Multiplies the spinner's indeterminate drawable with white and shows the bar.
     */
    private void bindLoading(ProgressViewHolder viewHolder, int position) {
        viewHolder.progressBar.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        viewHolder.progressBar.setVisibility(View.VISIBLE);
    }

    public class ClanViewHolder extends RecyclerView.ViewHolder {
        CircleImageView avatar;
        TextView nameText;
        TextView membersText;
        TextView actionText;
        ImageView lockIcon;
        RelativeLayout container;

        /**
         * Finds the card's views and gives all three texts one bold font, loaded from the outer
         * adapter's context.
         */
        public ClanViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.img_avatar);
            lockIcon = itemView.findViewById(R.id.ivLock);
            container = itemView.findViewById(R.id.amount_view);
            actionText = itemView.findViewById(R.id.lb_action);
            nameText = itemView.findViewById(R.id.lb_name);
            membersText = itemView.findViewById(R.id.lb_members);
            Typeface f = ResourcesCompat.getFont(context, R.font.sf_pro_text_bold);
            actionText.setTypeface(f);
            nameText.setTypeface(f);
            membersText.setTypeface(f);
        }
    }

    /**
     * onClanClick is for the card as a whole. onClanAction is for the label, with the code chosen
     * by the label text in onBindViewHolder.
     */
    public interface ClanActionListener {
        void onClanClick(GroupsResponse.Group group);

        void onClanAction(GroupsResponse.Group group, int action);
    }
}
