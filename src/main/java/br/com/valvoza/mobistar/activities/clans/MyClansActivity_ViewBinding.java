/*
 * Connects the views of the MyClansActivity layout to that activity's fields and sends clicks from
 * seven of those views to its single onViewClicked(View) handler. The constructor looks up each
 * required view by id, casts it to its widget type and assigns it to the target. For clickable
 * views it also keeps a private reference and installs a listener. unbind() reverses this and may
 * run only once after construction, because it clears the target and then detaches every stored
 * listener.
 */
package br.com.valvoza.mobistar.activities.clans;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import br.com.valvoza.mobistar.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import de.hdodenhof.circleimageview.CircleImageView;

import mehdi.sakout.fancybuttons.FancyButton;

/**
 * Holds the bound activity plus the clickable views, so unbind() can reach the views after the
 * activity's own fields have been nulled.
 */
public class MyClansActivity_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and nulled by unbind(); a null value means the bindings are already
   * cleared.
   */
  private MyClansActivity target;

  /**
   * Each *View field keeps the raw view whose click listener was installed, so unbind() can remove
   * that listener later.
   */
  private View leadboardBtBackView;

  private View clanBtShareNameView;

  private View clanDescContainerView;

  private View userImgAvatarView;

  private View btnClanMembersView;

  private View btnClanRequestsView;

  private View joinClanView;

  public MyClansActivity_ViewBinding(final MyClansActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent from the source hierarchy; the description
    // string is used only to name the field and method in that error.
    view = Utils.findRequiredView(source, R.id.leadboard_bt_back, "field 'leadboardBtBack' and method 'onViewClicked'");
    target.leadboardBtBack = Utils.castView(view, R.id.leadboard_bt_back, "field 'leadboardBtBack'", LinearLayout.class);
    leadboardBtBackView = view;
    // Every listener forwards to the same target.onViewClicked(v), so the activity must tell
    // sources apart by v's id; the debouncing base class filters rapid repeat clicks.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // findRequiredViewAsType does lookup and cast in one step; views bound this way get no
    // listener and no stored reference.
    target.clanHeaderTxt = Utils.findRequiredViewAsType(source, R.id.clan_header_txt, "field 'clanHeaderTxt'", TextView.class);
    target.clanDesc = Utils.findRequiredViewAsType(source, R.id.clan_desc, "field 'clanDesc'", TextView.class);
    view = Utils.findRequiredView(source, R.id.clan_bt_share_name, "field 'clanBtShareName' and method 'onViewClicked'");
    target.clanBtShareName = Utils.castView(view, R.id.clan_bt_share_name, "field 'clanBtShareName'", ImageView.class);
    clanBtShareNameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.clan_desc_container, "field 'clanDescContainer' and method 'onViewClicked'");
    target.clanDescContainer = Utils.castView(view, R.id.clan_desc_container, "field 'clanDescContainer'", RelativeLayout.class);
    clanDescContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.user_img_avatar, "field 'userImgAvatar' and method 'onViewClicked'");
    target.userImgAvatar = Utils.castView(view, R.id.user_img_avatar, "field 'userImgAvatar'", CircleImageView.class);
    userImgAvatarView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_clan_members, "field 'btnClanMembers' and method 'onViewClicked'");
    target.btnClanMembers = Utils.castView(view, R.id.btn_clan_members, "field 'btnClanMembers'", FancyButton.class);
    btnClanMembersView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_clan_requests, "field 'btnClanRequests' and method 'onViewClicked'");
    target.btnClanRequests = Utils.castView(view, R.id.btn_clan_requests, "field 'btnClanRequests'", FancyButton.class);
    btnClanRequestsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // The two RecyclerViews are only assigned; adapters and layout managers are left to the
    // activity.
    target.rlClansMembers = Utils.findRequiredViewAsType(source, R.id.rlClansMembers, "field 'rlClansMembers'", RecyclerView.class);
    target.rlClansRequests = Utils.findRequiredViewAsType(source, R.id.rlClansRequests, "field 'rlClansRequests'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.join_clan, "field 'joinClan' and method 'onViewClicked'");
    target.joinClan = Utils.castView(view, R.id.join_clan, "field 'joinClan'", ConstraintLayout.class);
    joinClanView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.clanOptions = Utils.findRequiredViewAsType(source, R.id.clanOptions, "field 'clanOptions'", LinearLayout.class);
    target.tvjoin = Utils.findRequiredViewAsType(source, R.id.tvjoin, "field 'tvjoin'", TextView.class);
  }

  @Override
  public void unbind() {
    MyClansActivity target = this.target;
    // A second unbind() call fails here, because the first call already set the field to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before its fields, so any later call hits the guard above even if the
    // rest of this method throws.
    this.target = null;

    target.leadboardBtBack = null;
    target.clanHeaderTxt = null;
    target.clanDesc = null;
    target.clanBtShareName = null;
    target.clanDescContainer = null;
    target.userImgAvatar = null;
    target.btnClanMembers = null;
    target.btnClanRequests = null;
    target.rlClansMembers = null;
    target.rlClansRequests = null;
    target.joinClan = null;
    target.clanOptions = null;
    target.tvjoin = null;

    // Removing each listener drops the anonymous class that captures target, so the views no
    // longer keep the activity reachable.
    leadboardBtBackView.setOnClickListener(null);
    leadboardBtBackView = null;
    clanBtShareNameView.setOnClickListener(null);
    clanBtShareNameView = null;
    clanDescContainerView.setOnClickListener(null);
    clanDescContainerView = null;
    userImgAvatarView.setOnClickListener(null);
    userImgAvatarView = null;
    btnClanMembersView.setOnClickListener(null);
    btnClanMembersView = null;
    btnClanRequestsView.setOnClickListener(null);
    btnClanRequestsView = null;
    joinClanView.setOnClickListener(null);
    joinClanView = null;
  }
}
