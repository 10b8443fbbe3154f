/*
 * Fills each view field of a TutorialWinnerFragment from a root view, in the shape of
 * ButterKnife's generated binding classes. The constructor looks up every id with
 * Utils.findRequiredViewAsType, which throws if a view is missing or has the wrong type, and puts
 * the quoted field name in the error message. The ids and types here must stay in step with the
 * BindView annotations on the fragment's fields.
 */
package br.com.valvoza.mobistar.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import br.com.valvoza.mobistar.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.hdodenhof.circleimageview.CircleImageView;

public class TutorialWinnerFragment_ViewBinding implements Unbinder {


    /**
     * source must be the inflated root that holds all these ids; the fields being written are
     * package-private, which is why this class sits in the fragment's package.
     */
    public TutorialWinnerFragment_ViewBinding(TutorialWinnerFragment target, View source) {

        target.showAppIcon = Utils.findRequiredViewAsType(source, R.id.show_app_icon,"field 'showAppIcon'", ImageView.class);
        target.tvBattleGame = Utils.findRequiredViewAsType(source, R.id.tv_battle_game,"field 'tvBattleGame'", AppCompatTextView.class);
        target.winnerLbTitle = Utils.findRequiredViewAsType(source, R.id.winner_lb_title, "field 'winnerLbTitle'", AppCompatTextView.class);


        target.tvCorrectAns = Utils.findRequiredViewAsType(source, R.id.tvCorrectAns,"field 'tvCorrectAns'", TextView.class);
        target.tv1 = Utils.findRequiredViewAsType(source, R.id.tv1, "field 'tv1'", TextView.class);
        target.tvWrongAns = Utils.findRequiredViewAsType(source, R.id.tvWrongAns, "field 'tvWrongAns'", TextView.class);
        target.tv2 = Utils.findRequiredViewAsType(source, R.id.tv2, "field 'tv2'", TextView.class);

        // The field name and the view id differ here, matching the annotation on the fragment.
        target.tvQuestionNumber = Utils.findRequiredViewAsType(source, R.id.tvTeamNameFirst, "field 'tvQuestionNumber'", TextView.class);
        target.llFirst = Utils.findRequiredViewAsType(source, R.id.llFirst, "field 'llFirst'", RelativeLayout.class);
        target.rlFirst = Utils.findRequiredViewAsType(source, R.id.rlFirst, "field 'rlFirst'", RelativeLayout.class);
        target.tvofflinePoints = Utils.findRequiredViewAsType(source, R.id.tvofflinePoints, "field 'tvofflinePoints'", TextView.class);


        target.homeImgAvatar = Utils.findRequiredViewAsType(source, R.id.home_img_avatar, "field 'homeImgAvatar'", CircleImageView.class);
        target.llUser = Utils.findRequiredViewAsType(source, R.id.llUser, "field 'llUser'", LinearLayout.class);
        target.userName = Utils.findRequiredViewAsType(source, R.id.user_name, "field 'userName'", TextView.class);
        target.userPoints = Utils.findRequiredViewAsType(source, R.id.user_points, "field 'userPoints'", TextView.class);
        target.userPoints2 = Utils.findRequiredViewAsType(source, R.id.user_points2, "field 'userPoints2'", TextView.class);

        target.progressBarMain = Utils.findRequiredViewAsType(source, R.id.progress_bar_main, "field 'progressBarMain'", ProgressBar.class);
        target.winnerView = Utils.findRequiredViewAsType(source, R.id.winner_view, "field 'winnerView'", RelativeLayout.class);

    }

    /**
     * Nothing is released here; the fragment's fields keep their view references.
     */
    @Override
    public void unbind() {
    }
}
