/*
 * Connects the views of a clans home layout to fields of a ClansHomeActivity and sends taps on
 * four of those views to the activity's handlers. The constructor finds each view by resource id
 * under the given root, casts it to the field's type and assigns it. Every lookup is required, so
 * an id missing from the layout, or a view of another class, makes binding throw instead of
 * leaving a null field.
 */
package br.com.valvoza.mobistar.activities.clans;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import br.com.valvoza.mobistar.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import de.hdodenhof.circleimageview.CircleImageView;

public class ClansHomeActivity_ViewBinding implements Unbinder {
    /**
     * source must be the root that contains every id used below, and target's fields are filled in
     * the order written here.
     */
    public ClansHomeActivity_ViewBinding(final ClansHomeActivity target, View source) {
        View view;
        // The description string only appears in the exception message when the id is not found or
        // the cast fails.
        view = Utils.findRequiredView(source, R.id.leadboard_bt_back, "field 'leadboardBtBack' and method 'onViewClicked'");
        target.leadboardBtBack = Utils.castView(view, R.id.leadboard_bt_back, "field 'leadboardBtBack'", LinearLayout.class);
        this.leadboardBtBackView = view;
        // The debouncing listener ignores further taps until the main thread re-enables it, so a
        // fast double tap calls the handler once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // Three views share onViewClicked, so the activity must tell them apart by the id
                // of v.
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.new_clan, "field 'newClan' and method 'onViewClicked'");
        target.newClan = Utils.castView(view, R.id.new_clan, "field 'newClan'", ConstraintLayout.class);
        this.newClanView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        // Views with no click handler use findRequiredViewAsType, which does the lookup and the
        // cast in one call.
        target.rlClans = Utils.findRequiredViewAsType(source, R.id.rlClans, "field 'rlClans'", RecyclerView.class);
        target.clansImgAvatar = Utils.findRequiredViewAsType(source, R.id.clans_img_avatar, "field 'clansImgAvatar'", CircleImageView.class);
        target.clansAvatarView = Utils.findRequiredViewAsType(source, R.id.clans_avatar_view, "field 'clansAvatarView'", RelativeLayout.class);
        target.clansAmountBg = Utils.findRequiredViewAsType(source, R.id.clans_amount_bg, "field 'clansAmountBg'", RelativeLayout.class);
        target.clansLbAmount = Utils.findRequiredViewAsType(source, R.id.clans_lb_amount, "field 'clansLbAmount'", TextView.class);
        target.clansAmountView = Utils.findRequiredViewAsType(source, R.id.clans_amount_view, "field 'clansAmountView'", RelativeLayout.class);
        target.clansLbName = Utils.findRequiredViewAsType(source, R.id.clans_lb_name, "field 'clansLbName'", TextView.class);
        target.edKeyword = Utils.findRequiredViewAsType(source, R.id.edKeyword, "field 'edKeyword'", AppCompatEditText.class);
        view = Utils.findRequiredView(source, R.id.llMyClan, "field 'llMyClan' and method 'onViewClicked'");
        target.llMyClan = Utils.castView(view, R.id.llMyClan, "field 'llMyClan'", RelativeLayout.class);
        this.llMyClanView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.clans_lb_members = Utils.findRequiredViewAsType(source, R.id.clans_lb_members, "field 'clans_lb_members'", TextView.class);
        target.ivLock = Utils.findRequiredViewAsType(source, R.id.ivLock, "field 'ivLock'", ImageView.class);
        target.leadboardNavHeader = Utils.findRequiredViewAsType(source, R.id.leadboard_nav_header, "field 'leadboardNavHeader'", TextView.class);
        target.tv1 = Utils.findRequiredViewAsType(source, R.id.tv1, "field 'tv1'", TextView.class);
        target.tv2 = Utils.findRequiredViewAsType(source, R.id.tv2, "field 'tv2'", TextView.class);
        target.txt = Utils.findRequiredViewAsType(source, R.id.txt, "field 'txt'", TextView.class);
        // ivSearch gets no field; only its click is bound, and onSearch takes no argument, so the
        // tapped view is not passed on.
        view = Utils.findRequiredView(source, R.id.ivSearch, "method 'onSearch'");
        this.ivSearchView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onSearch();
            }
        });
    }
    /**
     * Holds the four views that get click listeners in the constructor, assigned there and never
     * reassigned afterwards.
     */
    private View leadboardBtBackView;
    private View newClanView;
    private View llMyClanView;
    private View ivSearchView;
    /**
     * The body is empty, so calling unbind leaves the target's fields and all click listeners in
     * place.
     */
    @Override
    public void unbind() {
    }
}
