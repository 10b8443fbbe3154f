/*
 * Feeds a RecyclerView with clan member rows, plus one loading row for each null entry in the
 * list. getItemViewType maps each entry to type 0 (member) or 1 (loading), and onCreateViewHolder
 * and onBindViewHolder follow that split. A member row shows avatar, points, name and role. The
 * options icon appears only when the adapter was built with a non-zero canManage and the row is
 * not the signed-in player. Its popup reports removal to the MemberActionListener as action 0.
 */
package br.com.valvoza.mobistar.activities.clans;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import br.com.valvoza.mobistar.R;
import br.com.valvoza.mobistar.helpers.MobistarUtils;
import br.com.valvoza.mobistar.model.ClanMembersResponse;
import br.com.valvoza.mobistar.views.ProgressViewHolder;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class ClanMembersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Context context;
    MemberActionListener listener;
    private ArrayList<ClanMembersResponse.ClanMember> items;
    /**
     * Any non-zero value lets member rows show the options icon; 0 hides it on every row.
     */
    int canManage=0;

    /**
     * Keeps the caller's list itself rather than a copy, then redraws every row. The list must not
     * be null, because getItemCount calls size() on it.
     */
    public void setItems(ArrayList<ClanMembersResponse.ClanMember> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Starts with an empty list, so getItemCount returns 0 until setItems is called. canManage is
     * read again on every bind.
     */
    public ClanMembersAdapter(Context context, int canManage, MemberActionListener listener) {
        this.context = context;
        this.items = new ArrayList<>();
        this.listener = listener;
        this.canManage = canManage;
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
        // Type 0 gets the member layout, and every other type gets the shared loading layout.
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.clan_member_item, parent, false);
            viewHolder = new MemberViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.item_loading, parent, false);
            viewHolder = new ProgressViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Loading rows are bound and return early. The rest assumes a MemberViewHolder, which
        // getItemViewType yields for every non-null entry.
        MemberViewHolder viewHolder = null;
        if (holder instanceof MemberViewHolder) {
            viewHolder = (ClanMembersAdapter.MemberViewHolder) holder;
        } else if (holder instanceof ProgressViewHolder) {
            bindLoading((ProgressViewHolder) holder, position);
            return;
        }

        // options are only offered to managers and never for the current player
        if(canManage!=0&&items.get(position).getPlayerId()!= MobistarUtils.loadPlayerFromPrefs().id)
            viewHolder.optionsIcon.setVisibility(View.VISIBLE);
        else
            viewHolder.optionsIcon.setVisibility(View.GONE);

        // Avatar, points and name all come from the nested player object. Points pass through
        // String.valueOf so setText gets text: an int argument would be taken as a string resource
        // id.
        MobistarUtils.loadAvatar(items.get(position).getPlayer().getAvatar(), viewHolder.avatar);
        viewHolder.pointsText.setText(String.valueOf(items.get(position).getPlayer().getTotalPoint()));
        viewHolder.nameText.setText(items.get(position).getPlayer().getUsername());
        // The role match ignores case, so "admin", "Admin" or "ADMIN" all show the literal text
        // admin. Any other role shows the localized member string.
        viewHolder.roleText.setText(!items.get(position).getRole().equalsIgnoreCase("admin")? context.getString(R.string.clan_member):"admin");



        // Copied into a local so the anonymous listener can capture it, since viewHolder is
        // reassigned above and is not effectively final.
        MemberViewHolder finalViewHolder = viewHolder;
        viewHolder.optionsIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The popup is rebuilt on every tap with a single item. Its id 2 is the only case
                // the switch below handles.
                PopupMenu popUp = new PopupMenu(context,finalViewHolder.optionsIcon);
                popUp.getMenu().add(Menu.NONE, 2, 2, R.string.remove_member);
                popUp.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case 2:

                                if (listener != null) {
                                    // Menu id 2 becomes action code 0 for the listener, applied to
                                    // the entry at the position captured when the row was bound.
                                    listener.onMemberAction(items.get(position), 0);
                                }
                                // Returning true marks the click as handled. Any other id returns
                                // false.
                                return true;
                        }
                        return false;
                    }
                });
                popUp.show();
            }
        });


    }

    /**
     * Tints the spinner's indeterminate drawable by multiplying it with white, then makes the bar
     * visible.
     */
    private void bindLoading(ProgressViewHolder viewHolder, int position) {
        viewHolder.progressBar.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        viewHolder.progressBar.setVisibility(View.VISIBLE);
    }

    public class MemberViewHolder extends RecyclerView.ViewHolder {
        CircleImageView avatar;
        TextView nameText;
        TextView roleText;
        TextView pointsText;
        ImageView optionsIcon;

        /**
         * Finds each row view once and sets fonts: bold for name and points, medium for role. The
         * fonts load from the outer adapter's context, so a holder can only be created through an
         * adapter instance.
         */
        public MemberViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.home_img_avatar);
            nameText = itemView.findViewById(R.id.user_name);
            roleText = itemView.findViewById(R.id.tvMember);
            pointsText = itemView.findViewById(R.id.user_points);
            optionsIcon = itemView.findViewById(R.id.ivOptions);
            Typeface tfBold = ResourcesCompat.getFont(context, R.font.sf_pro_text_bold);
            Typeface tfMedium = ResourcesCompat.getFont(context, R.font.sf_pro_text_medium);
            nameText.setTypeface(tfBold);
            pointsText.setTypeface(tfBold);
            roleText.setTypeface(tfMedium);
        }
    }

    /**
     * Receives the member at the tapped row and an action code. This adapter only ever sends 0,
     * for removal.
     */
    public interface MemberActionListener {
        void onMemberAction(ClanMembersResponse.ClanMember member, int action);
    }
}
