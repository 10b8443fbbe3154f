/*
 * Shows the activity_battle_ground layout, whose text views get fonts loaded by the base class.
 * The share icon reveals the private input container, its close and done buttons hide it again,
 * and either back control finishes the activity. Views must be bound before applyFonts touches
 * them.
 */
package br.com.valvoza.mobistar.activities.home;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import br.com.valvoza.mobistar.R;
import br.com.valvoza.mobistar.activities.base.ErrorDialogActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import mehdi.sakout.fancybuttons.FancyButton;

public class BattleGroundActivity extends ErrorDialogActivity {

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.view_back)
    RelativeLayout viewBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_share)
    ImageView ivShare;
    @BindView(R.id.view_top)
    RelativeLayout viewTop;
    @BindView(R.id.tv_title_offered_by)
    TextView tvTitleOfferedBy;
    @BindView(R.id.tv_follow_title)
    TextView tvFollowTitle;
    @BindView(R.id.iv_verified)
    ImageView ivVerified;
    @BindView(R.id.tv_follow)
    TextView tvFollow;
    @BindView(R.id.tv_title_awards)
    TextView tvTitleAwards;
    @BindView(R.id.iv_award)
    ImageView ivAward;
    @BindView(R.id.tv_award_title1)
    TextView tvAwardTitle1;
    @BindView(R.id.tv_award_desc)
    TextView tvAwardDesc;
    @BindView(R.id.tv_info)
    TextView tvInfo;
    @BindView(R.id.view_info)
    LinearLayout viewInfo;
    @BindView(R.id.tv_battle_mode_title)
    TextView tvBattleModeTitle;
    @BindView(R.id.private_alert_bt_close)
    ConstraintLayout privateAlertBtClose;
    @BindView(R.id.private_alert_txt)
    TextView privateAlertTxt;
    @BindView(R.id.private_alert_bt_done)
    FancyButton privateAlertBtDone;
    @BindView(R.id.private_input_container)
    ConstraintLayout privateInputContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run first, since the base onCreate loads the typefaces that applyFonts reads.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_battle_ground);
        // Must follow setContentView, because binding looks up views in the inflated layout and
        // fails on any missing id.
        ButterKnife.bind(this);

        applyFonts();
    }

    private void applyFonts() {
        tvTitle.setTypeface(boldFont);
        tvTitleOfferedBy.setTypeface(mediumFont);
        tvFollowTitle.setTypeface(boldFont);
        tvFollow.setTypeface(boldFont);
        tvTitleAwards.setTypeface(mediumFont);
        tvAwardTitle1.setTypeface(boldFont);
        tvAwardDesc.setTypeface(boldFont);
        tvInfo.setTypeface(boldFont);
        tvBattleModeTitle.setTypeface(boldFont);
        privateAlertTxt.setTypeface(mediumFont);
        // This button takes a font resource id rather than one of the asset-loaded Typeface
        // fields.
        privateAlertBtDone.setCustomTextFont(R.font.sf_pro_text_bold);
    }

    /**
     * The binding class routes clicks on these ids here, and the switch dispatches on the clicked
     * view's id.
     */
    @OnClick({R.id.iv_back, R.id.view_back, R.id.iv_share, R.id.tv_follow, R.id.private_alert_bt_close, R.id.private_alert_bt_done})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
            case R.id.view_back:
                // Both back views simply finish this activity.
                finish();
                break;
            case R.id.iv_share:
                // VISIBLE shows the overlay; GONE below also removes it from layout, unlike
                // INVISIBLE, which would keep its space.
                privateInputContainer.setVisibility(View.VISIBLE);
                break;
            case R.id.private_alert_bt_close:
            case R.id.private_alert_bt_done:
                privateInputContainer.setVisibility(View.GONE);
                break;
        }
    }
}
