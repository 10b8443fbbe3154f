/*
 * Connects BattleGroundActivity's fields to views under a given root and routes clicks on six of
 * them to onViewClicked. The constructor resolves each required view by id, casts it to the
 * field's type, and keeps the clickable ones in private fields so unbind can detach their
 * listeners later. Lookups run in one pass, so a missing or mistyped view throws and leaves every
 * field after it unset.
 */
package br.com.valvoza.mobistar.activities.home;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import br.com.valvoza.mobistar.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import mehdi.sakout.fancybuttons.FancyButton;

public class BattleGroundActivity_ViewBinding implements Unbinder {
  /**
   * Kept only so unbind can clear their listeners; unbind leaves the target's own fields set.
   */
  private View ivBackView;
  private View viewBackView;
  private View ivShareView;
  private View tvFollowView;
  private View privateAlertBtCloseView;
  private View privateAlertBtDoneView;

  /**
   * source must already contain every id looked up below, or construction throws.
   */
  public BattleGroundActivity_ViewBinding(final BattleGroundActivity target, View source) {
    View view;
    // The description string only names the field and method in the error raised when the view is
    // absent.
    view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onViewClicked'");
    // castView checks the type, so if the layout changes iv_back into something that is not an
    // ImageView, binding fails here.
    target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageView.class);
    ivBackView = view;
    // The debouncing listener suppresses a rapid second click, so a double tap normally calls
    // onViewClicked only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.view_back, "field 'viewBack' and method 'onViewClicked'");
    target.viewBack = Utils.castView(view, R.id.view_back, "field 'viewBack'", RelativeLayout.class);
    viewBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    // Views without a click handler are found and typed in one call and are not stored in this
    // class.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_share, "field 'ivShare' and method 'onViewClicked'");
    target.ivShare = Utils.castView(view, R.id.iv_share, "field 'ivShare'", ImageView.class);
    ivShareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.viewTop = Utils.findRequiredViewAsType(source, R.id.view_top, "field 'viewTop'", RelativeLayout.class);
    target.tvTitleOfferedBy = Utils.findRequiredViewAsType(source, R.id.tv_title_offered_by, "field 'tvTitleOfferedBy'", TextView.class);
    target.tvFollowTitle = Utils.findRequiredViewAsType(source, R.id.tv_follow_title, "field 'tvFollowTitle'", TextView.class);
    target.ivVerified = Utils.findRequiredViewAsType(source, R.id.iv_verified, "field 'ivVerified'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.tv_follow, "field 'tvFollow' and method 'onViewClicked'");
    target.tvFollow = Utils.castView(view, R.id.tv_follow, "field 'tvFollow'", TextView.class);
    tvFollowView = view;
    // tv_follow gets the same listener, so its clicks also reach onViewClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.tvTitleAwards = Utils.findRequiredViewAsType(source, R.id.tv_title_awards, "field 'tvTitleAwards'", TextView.class);
    target.ivAward = Utils.findRequiredViewAsType(source, R.id.iv_award, "field 'ivAward'", ImageView.class);
    target.tvAwardTitle1 = Utils.findRequiredViewAsType(source, R.id.tv_award_title1, "field 'tvAwardTitle1'", TextView.class);
    target.tvAwardDesc = Utils.findRequiredViewAsType(source, R.id.tv_award_desc, "field 'tvAwardDesc'", TextView.class);
    target.tvInfo = Utils.findRequiredViewAsType(source, R.id.tv_info, "field 'tvInfo'", TextView.class);
    target.viewInfo = Utils.findRequiredViewAsType(source, R.id.view_info, "field 'viewInfo'", LinearLayout.class);
    target.tvBattleModeTitle = Utils.findRequiredViewAsType(source, R.id.tv_battle_mode_title, "field 'tvBattleModeTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.private_alert_bt_close, "field 'privateAlertBtClose' and method 'onViewClicked'");
    target.privateAlertBtClose = Utils.castView(view, R.id.private_alert_bt_close, "field 'privateAlertBtClose'", ConstraintLayout.class);
    privateAlertBtCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.privateAlertTxt = Utils.findRequiredViewAsType(source, R.id.private_alert_txt, "field 'privateAlertTxt'", TextView.class);
    view = Utils.findRequiredView(source, R.id.private_alert_bt_done, "field 'privateAlertBtDone' and method 'onViewClicked'");
    target.privateAlertBtDone = Utils.castView(view, R.id.private_alert_bt_done, "field 'privateAlertBtDone'", FancyButton.class);
    privateAlertBtDoneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    // Bound last, so this field stays null if any earlier lookup throws.
    target.privateInputContainer = Utils.findRequiredViewAsType(source, R.id.private_input_container, "field 'privateInputContainer'", ConstraintLayout.class);
  }

  /**
   * Call it at most once: the stored views are set to null, so a second call throws
   * NullPointerException.
   */
  @Override
  public void unbind() {
    // Detaches the click listeners set in the constructor
    ivBackView.setOnClickListener(null);
    ivBackView = null;
    viewBackView.setOnClickListener(null);
    viewBackView = null;
    ivShareView.setOnClickListener(null);
    ivShareView = null;
    tvFollowView.setOnClickListener(null);
    tvFollowView = null;
    privateAlertBtCloseView.setOnClickListener(null);
    privateAlertBtCloseView = null;
    privateAlertBtDoneView.setOnClickListener(null);
    privateAlertBtDoneView = null;
  }
}
