/*
 * Holds the views of a tutorial winner screen in fields marked with ButterKnife BindView
 * annotations, each naming a view id. TutorialWinnerFragment_ViewBinding fills these
 * package-private fields from a root view. The class itself only declares the fields and a
 * no-argument constructor, and it inherits font loading from TypefaceFragment.
 */
package br.com.valvoza.mobistar.fragments;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import br.com.valvoza.mobistar.R;

import butterknife.BindView;

import de.hdodenhof.circleimageview.CircleImageView;

public class TutorialWinnerFragment extends TypefaceFragment {

    @BindView(R.id.show_app_icon)
    ImageView showAppIcon;
    @BindView(R.id.tv_battle_game)
    AppCompatTextView tvBattleGame;
    @BindView(R.id.winner_lb_title)
    AppCompatTextView winnerLbTitle;
    @BindView(R.id.tvCorrectAns)
    TextView tvCorrectAns;
    @BindView(R.id.tv1)
    TextView tv1;
    @BindView(R.id.tvWrongAns)
    TextView tvWrongAns;
    @BindView(R.id.tv2)
    TextView tv2;
    /**
     * This field is bound to the view with id tvTeamNameFirst, and the binding class uses the same
     * id.
     */
    @BindView(R.id.tvTeamNameFirst)
    TextView tvQuestionNumber;
    @BindView(R.id.llFirst)
    RelativeLayout llFirst;
    @BindView(R.id.rlFirst)
    RelativeLayout rlFirst;
    @BindView(R.id.tvofflinePoints)
    TextView tvofflinePoints;
    @BindView(R.id.home_img_avatar)
    CircleImageView homeImgAvatar;
    @BindView(R.id.llUser)
    LinearLayout llUser;
    @BindView(R.id.user_name)
    TextView userName;
    @BindView(R.id.user_points)
    TextView userPoints;
    @BindView(R.id.user_points2)
    TextView userPoints2;
    @BindView(R.id.progress_bar_main)
    ProgressBar progressBarMain;
    @BindView(R.id.winner_view)
    RelativeLayout winnerView;

    /**
     * Fragments are recreated through their public no-argument constructor, so this constructor
     * must stay.
     */
    public TutorialWinnerFragment() {
    }

}
