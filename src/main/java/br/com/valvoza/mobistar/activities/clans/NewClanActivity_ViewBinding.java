/*
 * Connects a NewClanActivity to its views through ButterKnife. The constructor looks up each view
 * in source by ID, casts it to the field's type and stores it on the activity; unbind later clears
 * all of those references. Clickable views also get a DebouncingOnClickListener that forwards to
 * the activity's onViewClicked. Each of them is kept in a private field so unbind can detach its
 * listener. Binding covers the back and save buttons, the avatar area, the name and description
 * editors with their alert panels, the public/private choice, the delete action and six text
 * views.
 */
package br.com.valvoza.mobistar.activities.clans;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;

import br.com.valvoza.mobistar.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import de.hdodenhof.circleimageview.CircleImageView;

import mehdi.sakout.fancybuttons.FancyButton;

public class NewClanActivity_ViewBinding implements Unbinder {
  /**
   * Held until unbind, which also reads it to tell whether the binding is still active.
   */
  private NewClanActivity target;

  /**
   * Every lookup below goes through findRequiredView, findRequiredViewAsType or castView. Each
   * throws IllegalStateException quoting the description string when an ID is missing from source
   * or the view has another type, so the layout must hold every ID used here.
   */
  public NewClanActivity_ViewBinding(NewClanActivity target, View source) {
    this.target = target;

    // Reused for each clickable view: it is found, cast into the activity field, saved in its own
    // view field, then given a click listener.
    View view;
    view = Utils.findRequiredView(source, R.id.settings_bt_back, "field 'settingsBtBack' and method 'onViewClicked'");
    target.settingsBtBack = Utils.castView(view, R.id.settings_bt_back, "field 'settingsBtBack'", LinearLayout.class);
    viewSettingsBtBack = view;
    // Clicks go through ButterKnife's debouncing listener, which suppresses clicks arriving in
    // quick succession before forwarding the tapped view to onViewClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_save, "field 'btSave' and method 'onViewClicked'");
    target.btSave = Utils.castView(view, R.id.bt_save, "field 'btSave'", FancyButton.class);
    viewBtSave = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Views without a click handler are only looked up and cast. No private view field is kept for
    // them, because unbind has no listener to remove.
    target.settingsNavBar = Utils.findRequiredViewAsType(source, R.id.settings_nav_bar, "field 'settingsNavBar'", RelativeLayout.class);
    target.clanImgAvatar = Utils.findRequiredViewAsType(source, R.id.clan_img_avatar, "field 'clanImgAvatar'", CircleImageView.class);
    target.clanBtUpdateAvatar = Utils.findRequiredViewAsType(source, R.id.clan_bt_update_avatar, "field 'clanBtUpdateAvatar'", ImageView.class);
    target.viewAvatar = Utils.findRequiredViewAsType(source, R.id.view_avatar, "field 'viewAvatar'", FrameLayout.class);
    target.clanName = Utils.findRequiredViewAsType(source, R.id.clan_name, "field 'clanName'", TextView.class);
    // The name container is both stored on the activity and wired to onViewClicked, so tapping it
    // reaches the same handler as the buttons.
    view = Utils.findRequiredView(source, R.id.clan_name_container, "field 'clanNameContainer' and method 'onViewClicked'");
    target.clanNameContainer = Utils.castView(view, R.id.clan_name_container, "field 'clanNameContainer'", RelativeLayout.class);
    viewClanNameContainer = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.clanDesc = Utils.findRequiredViewAsType(source, R.id.clan_desc, "field 'clanDesc'", TextView.class);
    target.profileBtUpdateName = Utils.findRequiredViewAsType(source, R.id.profile_bt_update_name, "field 'profileBtUpdateName'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.clan_desc_container, "field 'clanDescContainer' and method 'onViewClicked'");
    target.clanDescContainer = Utils.castView(view, R.id.clan_desc_container, "field 'clanDescContainer'", RelativeLayout.class);
    viewClanDescContainer = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.clan_name_bt_close, "field 'clanNameBtClose' and method 'onViewClicked'");
    target.clanNameBtClose = Utils.castView(view, R.id.clan_name_bt_close, "field 'clanNameBtClose'", ConstraintLayout.class);
    viewClanNameBtClose = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The name input and its alert panel are bound only as fields. Their close and done buttons
    // carry the click handlers.
    target.clanNameInput = Utils.findRequiredViewAsType(source, R.id.clan_name_input, "field 'clanNameInput'", EditText.class);
    view = Utils.findRequiredView(source, R.id.clan_name_bt_done, "field 'clanNameBtDone' and method 'onViewClicked'");
    target.clanNameBtDone = Utils.castView(view, R.id.clan_name_bt_done, "field 'clanNameBtDone'", AppCompatButton.class);
    viewClanNameBtDone = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.clanNameAlert = Utils.findRequiredViewAsType(source, R.id.clan_name_alert, "field 'clanNameAlert'", ConstraintLayout.class);
    view = Utils.findRequiredView(source, R.id.clan_desc_bt_close, "field 'clanDescBtClose' and method 'onViewClicked'");
    target.clanDescBtClose = Utils.castView(view, R.id.clan_desc_bt_close, "field 'clanDescBtClose'", ConstraintLayout.class);
    viewClanDescBtClose = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Bound the same way as the name editor: a plain input field, with click handlers on the close
    // and done buttons.
    target.clanDescInput = Utils.findRequiredViewAsType(source, R.id.clan_desc_input, "field 'clanDescInput'", EditText.class);
    view = Utils.findRequiredView(source, R.id.clan_desc_bt_done, "field 'clanDescBtDone' and method 'onViewClicked'");
    target.clanDescBtDone = Utils.castView(view, R.id.clan_desc_bt_done, "field 'clanDescBtDone'", AppCompatButton.class);
    viewClanDescBtDone = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.clanDescAlert = Utils.findRequiredViewAsType(source, R.id.clan_desc_alert, "field 'clanDescAlert'", ConstraintLayout.class);
    // The delete view is stored and kept for listener removal like the other clickable views.
    view = Utils.findRequiredView(source, R.id.delete_clan, "field 'deleteClan' and method 'onViewClicked'");
    target.deleteClan = Utils.castView(view, R.id.delete_clan, "field 'deleteClan'", TextView.class);
    viewDeleteClan = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Unlike the other clicks, delete calls the no-argument onViewClicked overload, so the
        // activity must declare that signature alongside the one taking a View.
        target.onViewClicked();
      }
    });
    // The string argument only names the field in error messages; the value comes from the ID.
    target.settings_nav_title = Utils.findRequiredViewAsType(source, R.id.settings_nav_title, "field 'settings_nav_title'", TextView.class);
    target.ivPublic = Utils.findRequiredViewAsType(source, R.id.ivPublic, "field 'ivPublic'", ImageView.class);
    // The public and private rows are both clickable and forward to the same onViewClicked. Their
    // image views are plain fields.
    view = Utils.findRequiredView(source, R.id.llPublic, "field 'llPublic' and method 'onViewClicked'");
    target.llPublic = Utils.castView(view, R.id.llPublic, "field 'llPublic'", LinearLayout.class);
    viewLlPublic = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.ivPrivate = Utils.findRequiredViewAsType(source, R.id.ivPrivate, "field 'ivPrivate'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.llPrivate, "field 'llPrivate' and method 'onViewClicked'");
    target.llPrivate = Utils.castView(view, R.id.llPrivate, "field 'llPrivate'", LinearLayout.class);
    viewLlPrivate = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Six plain text views, bound by ID with no handlers.
    target.txt1 = Utils.findRequiredViewAsType(source, R.id.txt1, "field 'txt1'", TextView.class);
    target.txt2 = Utils.findRequiredViewAsType(source, R.id.txt2, "field 'txt2'", TextView.class);
    target.txt3 = Utils.findRequiredViewAsType(source, R.id.txt3, "field 'txt3'", TextView.class);
    target.txt4 = Utils.findRequiredViewAsType(source, R.id.txt4, "field 'txt4'", TextView.class);
    target.txt5 = Utils.findRequiredViewAsType(source, R.id.txt5, "field 'txt5'", TextView.class);
    target.txt6 = Utils.findRequiredViewAsType(source, R.id.txt6, "field 'txt6'", TextView.class);
  }

  /**
   * Kept only so unbind can remove this view's listener. Each click-bound view has one such field.
   */
  private View viewSettingsBtBack;

  private View viewBtSave;

  private View viewClanNameContainer;

  private View viewClanDescContainer;

  private View viewClanNameBtClose;

  private View viewClanNameBtDone;

  private View viewClanDescBtClose;

  private View viewClanDescBtDone;

  private View viewDeleteClan;

  private View viewLlPublic;

  private View viewLlPrivate;

  @Override
  public void unbind() {
    // Copies target into a local and clears the field before anything else, so a second unbind
    // finds null and throws.
    NewClanActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Drops every view reference the constructor set on the activity, including the non-clickable
    // ones.
    target.settingsBtBack = null;
    target.btSave = null;
    target.settingsNavBar = null;
    target.clanImgAvatar = null;
    target.clanBtUpdateAvatar = null;
    target.viewAvatar = null;
    target.clanName = null;
    target.clanNameContainer = null;
    target.clanDesc = null;
    target.profileBtUpdateName = null;
    target.clanDescContainer = null;
    target.clanNameBtClose = null;
    target.clanNameInput = null;
    target.clanNameBtDone = null;
    target.clanNameAlert = null;
    target.clanDescBtClose = null;
    target.clanDescInput = null;
    target.clanDescBtDone = null;
    target.clanDescAlert = null;
    target.deleteClan = null;
    target.settings_nav_title = null;
    target.ivPublic = null;
    target.llPublic = null;
    target.ivPrivate = null;
    target.llPrivate = null;
    target.txt1 = null;
    target.txt2 = null;
    target.txt3 = null;
    target.txt4 = null;
    target.txt5 = null;
    target.txt6 = null;

    // Listeners are detached before the stored views are dropped, since no other reference would
    // reach them afterwards. Each anonymous listener still holds the activity, so removing it
    // stops a late click from calling onViewClicked.
    viewSettingsBtBack.setOnClickListener(null);
    viewSettingsBtBack = null;
    viewBtSave.setOnClickListener(null);
    viewBtSave = null;
    viewClanNameContainer.setOnClickListener(null);
    viewClanNameContainer = null;
    viewClanDescContainer.setOnClickListener(null);
    viewClanDescContainer = null;
    viewClanNameBtClose.setOnClickListener(null);
    viewClanNameBtClose = null;
    viewClanNameBtDone.setOnClickListener(null);
    viewClanNameBtDone = null;
    viewClanDescBtClose.setOnClickListener(null);
    viewClanDescBtClose = null;
    viewClanDescBtDone.setOnClickListener(null);
    viewClanDescBtDone = null;
    viewDeleteClan.setOnClickListener(null);
    viewDeleteClan = null;
    viewLlPublic.setOnClickListener(null);
    viewLlPublic = null;
    viewLlPrivate.setOnClickListener(null);
    viewLlPrivate = null;
  }
}
