/*
 * Fills each view field of a LeadboardActivity from a source view tree and wires one click
 * handler. Each field is looked up by id, checked against the expected type, and assigned directly
 * on the target. The viewPrizes container gets both a field and a listener that forwards taps to
 * onViewClicked. Unbinding clears nothing, so the fields and the listener stay set on the
 * activity.
 */
package br.com.valvoza.mobistar.activities.home;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import br.com.valvoza.mobistar.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import de.hdodenhof.circleimageview.CircleImageView;

// Binds LeadboardActivity's @BindView fields and its @OnClick handler.
public class LeadboardActivity_ViewBinding implements Unbinder {
    /**
     * source must hold every listed id; a missing id or a view of another class throws, and the
     * quoted description names the field in that error.
     */
    public LeadboardActivity_ViewBinding(final LeadboardActivity target, View source) {
        View view;
        target.imgAvatar = Utils.findRequiredViewAsType(source, R.id.imgAvatarInHome, "field 'imgAvatar'", CircleImageView.class);
        target.txtNoRankingDataFound = Utils.findRequiredViewAsType(source, R.id.tvNoRankingDataFound, "field 'txtNoRankingDataFound'", TextView.class);
        target.prizes = Utils.findRequiredViewAsType(source, R.id.tvPrizes, "field 'prizes'", TextView.class);
        target.leadboard_second_clan = Utils.findRequiredViewAsType(source, R.id.leadboard_second_clan, "field 'leadboard_second_clan'", TextView.class);
        target.leadboard_first_clan = Utils.findRequiredViewAsType(source, R.id.leadboard_first_clan, "field 'leadboard_first_clan'", TextView.class);
        target.leadboard_third_clan = Utils.findRequiredViewAsType(source, R.id.leadboard_third_clan, "field 'leadboard_third_clan'", TextView.class);
        target.leadboard_player_clan = Utils.findRequiredViewAsType(source, R.id.leadboard_player_clan, "field 'leadboard_player_clan'", TextView.class);
        target.llBottom = Utils.findRequiredViewAsType(source, R.id.llBottom, "field 'llBottom'", RelativeLayout.class);
        target.noChallengeTitle = Utils.findRequiredViewAsType(source, R.id.noChallengeTitle, "field 'noChallengeTitle'", TextView.class);
        target.noChallengeDesc = Utils.findRequiredViewAsType(source, R.id.noChallengeDesc, "field 'noChallengeDesc'", TextView.class);
        target.noChallengeBtClose = Utils.findRequiredViewAsType(source, R.id.btnLeadboardClose, "field 'noChallengeBtClose'", LinearLayout.class);
        // Looked up once as a plain View so the cast field and the click listener share the same
        // instance.
        view = Utils.findRequiredView(source, R.id.viewPrizes, "field 'viewPrizes' and method 'onViewClicked'");
        target.viewPrizes = Utils.castView(view, R.id.viewPrizes, "field 'viewPrizes'", ConstraintLayout.class);
        // The debouncing listener drops repeat taps that arrive before the previous one has been
        // handled, so a quick double tap calls onViewClicked once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.consNoChallenge = Utils.findRequiredViewAsType(source, R.id.consNoChallenge, "field 'consNoChallenge'", ConstraintLayout.class);
    }

    /**
     * Empty: the target's fields and the viewPrizes listener are left in place.
     */
    @Override
    public void unbind() {
    }
}
