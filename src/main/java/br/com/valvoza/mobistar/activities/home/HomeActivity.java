/*
 * Drives the home screen: it chains server requests to fill the player's stats, the scheduled
 * games carousel, the open games strip, the leaderboard podium and the info cards, and it routes
 * taps to game, menu and support screens. A refresh starts with loadUserData, whose player
 * response calls loadGames; the games response then asks for player settings, and that response
 * rebuilds the info carousel. The first non-live games response also loads top players, sponsors,
 * open games and announcements. The first game in the games list becomes currentGame, and its
 * private, special, battle, watch-only and verified flags decide whether the live show opens, a
 * password popup appears or verification starts. isLoadingGames keeps loadGames from starting a
 * second request, and isNavigatingAway decides how onResume reloads the player.
 */
package br.com.valvoza.mobistar.activities.home;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.valvoza.mobistar.App;
import br.com.valvoza.mobistar.AppUtils;
import br.com.valvoza.mobistar.R;
import br.com.valvoza.mobistar.activities.WebViewActivity;
import br.com.valvoza.mobistar.activities.base.BaseAppCompatActivity;
import br.com.valvoza.mobistar.activities.clans.ClansHomeActivity;
import br.com.valvoza.mobistar.activities.clans.MyClansActivity;
import br.com.valvoza.mobistar.activities.home.carouselview.CarouselController;
import br.com.valvoza.mobistar.activities.home.carouselview.CarouselView;
import br.com.valvoza.mobistar.helpers.ApiCallback;
import br.com.valvoza.mobistar.helpers.ApiClient;
import br.com.valvoza.mobistar.helpers.GamesCarouselAdapter;
import br.com.valvoza.mobistar.helpers.HowItWorksAdapter;
import br.com.valvoza.mobistar.helpers.MobistarUtils;
import br.com.valvoza.mobistar.helpers.PillBackgroundListener;
import br.com.valvoza.mobistar.model.CarouselCard;
import br.com.valvoza.mobistar.model.GameListResponse;
import br.com.valvoza.mobistar.model.GamesResponse;
import br.com.valvoza.mobistar.model.GroupsResponse;
import br.com.valvoza.mobistar.model.Notification;
import br.com.valvoza.mobistar.model.UserProfile;
import br.com.valvoza.mobistar.utils.recyclerviewpager.BannerItem;

import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import com.eggheadgames.siren.ISirenListener;
import com.eggheadgames.siren.Siren;
import com.eggheadgames.siren.SirenAlertType;
import com.eggheadgames.siren.SirenSupportedLocales;
import com.eggheadgames.siren.SirenVersionCheckType;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import mehdi.sakout.fancybuttons.FancyButton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zendesk.core.AnonymousIdentity;
import zendesk.core.Zendesk;
import zendesk.support.Support;
import zendesk.support.guide.HelpCenterActivity;

public class HomeActivity extends BaseAppCompatActivity {

    private static final String TAG = HomeActivity.class.getSimpleName();

    /**
     * Public and static, so it outlives this activity. rankingCallback sets it false only when the
     * settings response carries is_unlock_menu_visible as false, and sets it true otherwise,
     * including when the key is absent.
     */
    public static boolean isUnlockMenuVisible = true;
    CircleImageView playerAvatar;
    TextView balanceLabel;
    TextView rankingLabel;
    TextView heartLabel;
    CarouselView gamesCarouselView;
    CarouselView howItWorksCarouselView;
    ConstraintLayout timerGamePopupLayout;
    ConstraintLayout timerGamePopupCloseLayout;
    LinearLayout noChallengeCloseLayout;
    ConstraintLayout teamInputLayout;
    ConstraintLayout teamAlertCloseLayout;
    RelativeLayout playerPopupLayout;
    ConstraintLayout noChallengeLayout;
    TextView secondPlayerAmount;
    TextView secondPlayerName;
    CircleImageView firstAvatar;
    CircleImageView secondAvatar;
    CircleImageView thirdAvatar;
    RelativeLayout firstRankBackground;
    RelativeLayout secondRankBackground;
    RelativeLayout thirdRankBackground;
    TextView firstPlayerAmount;
    TextView thirdPlayerName;
    TextView thirdPlayerAmount;
    TextView firstPlayerName;
    ConstraintLayout privateInputLayout;
    ConstraintLayout privateAlertCloseLayout;
    TextView privateAlertText;
    EditText privateAlertInput;
    AppCompatButton privateAlertDoneButton;
    TextView noRankingDataText;

    /**
     * Request code for the open games list screen; a return with it reloads the open games strip
     * in onActivityResult.
     */
    static int openGamesRequestCode = 102;

    /**
     * Keyboard tracking state. The listener is registered once, and lastVisibleHeight holds the
     * visible frame height from the previous layout pass, or 0 before the first pass.
     */
    private boolean isKeyboardListening = false;
    private ConstraintLayout keyboardRootLayout;
    private int lastVisibleHeight;

    RecyclerView openGamesRecycler;
    TextView gameIdText;

    ImageView heartIcon;
    ConstraintLayout extraAlertLayout;
    TextView diamondLabel;
    EditText extraInput;

    TextView pointsText;
    TextView pointsTitleText;
    TextView playerTab;

    LinearLayout firstClanView, secondClanView, thirdClanView;

    TextView battleModeTitle, teamAlertText, mobiClansTab, noScheduledGameText, secondClanName, firstClanName, thirdClanName;

    TextView noOpenGameText;

    FancyButton teamAlertButton;

    TextView challengeTitleText;

    AppCompatButton timedGamePlayButton;

    LinearLayout rankingDataView;

    /**
     * Sponsor banners filled by sponsorsCallback; when the list is non-empty, refreshCarousel adds
     * an offer card built from it.
     */
    ArrayList<BannerItem> sponsorOffers = new ArrayList<BannerItem>();

    /**
     * Request code for MenuActivity; the type extra in its result picks the follow-up action in
     * onActivityResult.
     */
    static int menuRequestCode = 1;
    /**
     * Backing list shared with openGamesAdapter, so it is changed in place with clear, addAll or
     * remove, followed by notifyDataSetChanged, and is never replaced.
     */
    ArrayList<GameListResponse.GameEntry> openGames = new ArrayList<GameListResponse.GameEntry>();
    GamesCarouselAdapter carouselAdapter;

    HowItWorksAdapter howItWorksAdapter;

    CarouselController gamesCarousel;
    CarouselController howItWorksCarousel;

    /**
     * The timer runs refreshTimerTask off the main thread; the task posts to mainHandler so that
     * loadGames runs on the UI thread.
     */
    private Timer refreshTimer;
    private TimerTask refreshTimerTask;

    private Handler mainHandler = new Handler();
    /**
     * Period in milliseconds that startRefreshTimer uses for the repeating games reload.
     */
    int refreshIntervalMs = 10000;

    /**
     * Filled by balanceCallback with the keys balance, lives and
     * is_monthly_extra_life_package_active. It stays null until the first player response, which
     * is why openCashout and openLiveGame check it.
     */
    Map<String, Integer> userStats;

    /**
     * Id of the first entry in the home games list, set by gamesListCallback; it is saved as the
     * current game id when the live show opens and is the default target of the password popup.
     */
    int currentGameId;
    String selectedTeamName = "";
    /**
     * Int flags read from the first games entry and compared with 1; together with the boolean
     * flags below they drive the entry rules in checkGameEntry and in the carousel tap handler.
     */
    int isBattleGame = 0;
    int watchOnly = 0;
    /**
     * Opening titles length in seconds, derived from the "mm:ss" setting opening-titles-time; for
     * "01:30" it is 1 * 60 + 30 = 90.
     */
    int openingTitlesTime = 0;
    String totalQuestions = "";

    /**
     * Timing values from the setting object of the games response, forwarded as extras to the
     * tutorial, menu, next games, open games and unblock screens. They keep their earlier values
     * when a response has no setting object.
     */
    int tutorialCorrectAnswerTime;
    int tutorialAnswerCollectTime;
    int tutorialQuestionsBetweenTime;

    /**
     * Minimum payout from the player settings response, passed to CashoutActivity as
     * payout_balance.
     */
    int payoutMin = 0;
    /**
     * Scheduled or live game bound to the carousel. It is null when the games list is empty or its
     * first entry could not be parsed.
     */
    Notification currentGame;
    boolean isGamePrivate;
    boolean isSpecialGame;
    boolean isGameVerified;

    /**
     * Clan id and avatar from the player response, passed to the live show for its chat; missing
     * keys reset them to 0 and empty.
     */
    int clanId = 0;
    String clanAvatarUrl = "";
    /**
     * The open games entry the player last pressed play on. It is set before each join request so
     * that gameJoinCallback can read its prize, points and promoter.
     */
    GameListResponse.GameEntry selectedGame = null;
    /**
     * isFirstLoad limits the progress dialog to the first loadUserData call; isGameStartPending
     * makes the next games response show the starting soon toast when the game is not yet live.
     */
    boolean isFirstLoad = true;
    boolean isGameStartPending = false;
    /**
     * Default card width and spacing in pixels, replaced in onCreate from the screen width before
     * initViews hands them to the carousel.
     */
    int gameCardWidth = 800,  carouselSpacing = 50;
    /**
     * liveState holds the live value of the first games entry, 1 meaning live; playerLimit and
     * playerJoined come from the same entry and drop to 0 when the list is empty.
     */
    int liveState = 0, playerLimit, playerJoined;
    /**
     * isFirstGamesLoad lets the first non-live games response load the secondary lists once;
     * isNavigatingAway makes the next onResume reload the player directly; isOpenGamesPending
     * reloads the secondary lists after a return from the open games screen.
     */
    boolean isFirstGamesLoad = true;
    boolean isNavigatingAway = false;
    boolean isOpenGamesPending = false;
    /**
     * progressValue keeps its last non-empty value, since balanceCallback overwrites it only with
     * a non-empty progress; countryIso defaults to US.
     */
    String progressValue, gamePromoterBanner = "", countryIso = "US";

    /**
     * Setting object of the last games response, forwarded whole to the live show as JSON text and
     * read for timing values.
     */
    JSONObject videoTimerSetting;

    /**
     * Handles the player response that starts each refresh chain. On success it clears
     * isLoadingGames, which loadUserData set, so that loadGames can request the games list.
     */
    private ApiCallback balanceCallback = new ApiCallback() {

        private void showErrors(String[] errors) {
            showErrorDialogs(errors);
        }

        @Override
        public void onError(int code, String[] errors) {
            // Connection errors show the no-internet dialog; other errors are shown as dialogs 60
            // ms later, and only while the activity is not finishing.
            AppUtils.dismissProgress();

            if (errors != null && errors.length > 0 && errors[0].equalsIgnoreCase("connectionError")) {
                showNoInternetDialog(HomeActivity.this);
            } else {
                if (!isFinishing()) {
                    new Handler().postDelayed(() -> showErrors(errors), 60);
                }
            }
        }

        @Override
        public void onSuccess(JSONObject data) {
            if (isFinishing()) {
                return;
            }
            // A new map replaces the previous one on each response rather than being updated in
            // place.
            userStats = new HashMap<String, Integer>();
            userStats.put("balance", data.optInt("balance", 0));
            userStats.put("lives", data.optInt("lives", 0));

            // Derived from lives rather than read from a field of its own: lives of 2 gives 1, any
            // other value gives 0, and openLiveGame passes it on as a boolean.
            userStats.put("is_monthly_extra_life_package_active", data.optInt("lives", 0) == 2 ? 1 : 0);

            if (data.has("progress") && !TextUtils.isEmpty(data.optString("progress"))) {
                progressValue = data.optString("progress");
            }
            // Missing country, clan id or clan avatar fall back to US, 0 and empty, so values from
            // an earlier response do not linger.
            countryIso = data.has("country") ? data.optString("country") : "US";
            clanId = data.has("clan_id") ? data.optInt("clan_id") : 0;
            clanAvatarUrl = data.has("clan_avatar_url") ? data.optString("clan_avatar_url") : "";

            // Lives of 2 shows the infinite label in the heavy font, 1 shows the on label, and
            // anything else shows off with the heart icon at half opacity and the label at 0.8.
            if (userStats.get("lives") == 2) {
                heartLabel.setText(getString(R.string.label_infinite));
                heartLabel.setTypeface(heavyFont);
                heartIcon.setAlpha(1.0f);
                heartLabel.setAlpha(1.0f);
            } else if (userStats.get("lives") == 1) {
                heartLabel.setText(getString(R.string.label_on));
                heartLabel.setTypeface(boldFont);
                heartIcon.setAlpha(1.0f);
                heartLabel.setAlpha(1.0f);
            } else {
                heartLabel.setText(getString(R.string.label_off));
                heartLabel.setTypeface(boldFont);
                heartIcon.setAlpha(0.5f);
                heartLabel.setAlpha(0.8f);
            }

            // A missing diamond count shows as 0.
            int diamond = data.has("diamond") ? data.optInt("diamond", 0) : 0;

            diamondLabel.setText(diamond + "");

            // The currency text is passed through formatBalance, which draws everything from the
            // first comma to the end at 0.7 of the normal size.
            balanceLabel.setText(formatBalance(MobistarUtils.formatCurrency(userStats.get("balance")), ',', 0.7f));

            MobistarUtils.getCurrentPlayer().loadAvatar(playerAvatar);

            // Clearing the flag set by loadUserData lets loadGames pass its guard; without it the
            // chain would stop here.
            isLoadingGames = false;
            loadGames();
        }
    };

    /**
     * Fills the podium with the top players. A null response shows the empty ranking text, and any
     * parse failure is swallowed, leaving the podium as it was.
     */
    private ApiCallback topPlayersCallback = new ApiCallback() {

        private void showErrors(String[] errors) {
            showErrorDialogs(errors);
        }

        @Override
        public void onError(int code, String[] errors) {
            AppUtils.dismissProgress();

            if (errors != null && errors.length > 0 && errors[0].equalsIgnoreCase("connectionError")) {
                showNoInternetDialog(HomeActivity.this);
            } else {
                if (!isFinishing()) {
                    new Handler().postDelayed(() -> showErrors(errors), 60);
                }
            }
        }

        @Override
        public void onSuccess(JSONObject data) {
            AppUtils.dismissProgress();
            if (isFinishing()) {
                return;
            }
            try {
                if (data != null) {
                    // Expects top_players.data as an array; a missing key throws, and the catch
                    // below ignores it.
                    JSONArray arr = data.getJSONObject("top_players").getJSONArray("data");
                    bindTopPlayers(arr);
                } else {
                    showRankingEmpty(true);
                }
            } catch (Exception ignored) {
            }
        }
    };

    /**
     * Fills the podium with the top clans from top_clans; a null response or a parse failure
     * leaves the podium unchanged.
     */
    private ApiCallback topClansCallback = new ApiCallback() {

        private void showErrors(String[] errors) {
            showErrorDialogs(errors);
        }

        @Override
        public void onError(int code, String[] errors) {
            AppUtils.dismissProgress();

            if (errors != null && errors.length > 0 && errors[0].equalsIgnoreCase("connectionError")) {
                showNoInternetDialog(HomeActivity.this);
            } else {
                if (!isFinishing()) {
                    new Handler().postDelayed(() -> showErrors(errors), 60);
                }
            }
        }

        @Override
        public void onSuccess(JSONObject data) {
            AppUtils.dismissProgress();
            if (isFinishing()) {
                return;
            }
            if (data != null) {
                try {
                    JSONArray arr = data.getJSONArray("top_clans");
                    bindTopClans(arr);
                } catch (Exception ignored) {
                }

            }
        }
    };

    /**
     * Ranking text and points from the settings response, kept so that refreshCarousel can rebuild
     * the ranking card when the sponsors response arrives later.
     */
    String rankingText = "0º", pointsValue = "0";
    boolean isRankingZero = false;
    /**
     * Page opened by the info card with id 2; when it is empty, that card shows the no-challenge
     * popup instead.
     */
    String challengePrizeUrl = "";
    /**
     * Handles the player settings response, the third step of the refresh chain: it updates the
     * ranking label and the unlock menu flag, then rebuilds the info carousel.
     */
    private ApiCallback rankingCallback = new ApiCallback() {

        private void showErrors(String[] errors) {
            showErrorDialogs(errors);
        }

        @Override
        public void onError(int code, String[] errors) {
            AppUtils.dismissProgress();

            if (errors != null && errors.length > 0 && errors[0].equalsIgnoreCase("connectionError")) {
                showNoInternetDialog(HomeActivity.this);
            } else {
                if (!isFinishing()) {
                    new Handler().postDelayed(() -> showErrors(errors), 60);
                }
            }
        }

        @Override
        public void onSuccess(JSONObject data) {
            if (isFinishing()) {
                return;
            }
            payoutMin = data.optInt("payout_min", 0);
            if(data.has("is_unlock_menu_visible") && !data.optBoolean("is_unlock_menu_visible")){
                isUnlockMenuVisible = false;
            }else{
                isUnlockMenuVisible = true;
            }
            // optInt defaults to 0, so a missing ranking also counts as zero, and the label falls
            // back to the N/A text below.
            isRankingZero = data.optInt("ranking", 0) == 0;
            // A ranking of 5 gives the text 5º; without the key the text is the N/A string.
            rankingText = data.has("ranking") ? data.optInt("ranking", 0) + "º" : getString(R.string.label_n_a);
            pointsValue = data.has("points") ? data.optInt("points", 0) + "" : "0";
            rankingLabel.setText(rankingText);

            if (isRankingZero) {
                rankingLabel.setText(getString(R.string.label_n_a));
            }

            challengePrizeUrl = data.has("challenge_prize_url") ? data.optString("challenge_prize_url") : "";

            refreshCarousel();
        }
    };

    /**
     * Handles the join response shared by the random, open and timed game requests. It starts
     * TutorialGameActivity either at once or, when hints are enabled, from the play button of the
     * timed game popup.
     */
    private ApiCallback gameJoinCallback = new ApiCallback() {

        @Override
        public void onError(int code, String[] errors) {
            if (isFinishing()) {
                return;
            }
            AppUtils.dismissProgress();

            // An empty error list only closes the progress dialog; otherwise a non-empty first
            // error text is shown in a message dialog.
            if (errors == null || errors.length == 0) {
                return;
            }
            if (errors[0].equalsIgnoreCase("connectionError")) {
                showNoInternetDialog(HomeActivity.this);
                return;
            }

            if (!TextUtils.isEmpty(errors[0])) {
                showMessage(errors[0]);
            }
        }

        @Override
        public void onSuccess(JSONObject data) {
            AppUtils.dismissProgress();
            if (isFinishing()) {
                return;
            }
            JSONArray questions = null;

            // These defaults serve the top-level response shape, which leaves gameType 1, no
            // player game id, no points and no title.
            int questionLimit = 0, gameType = 1, player_game_id = 0, points = 0;
            boolean timedGame = false, isHintEnabled = false;
            String gameId = "0", gameTitle = null;
            try {

                // The reached limit is checked before success, so its message wins even when
                // success is false.
                if (data.has("is_limit_reached") && data.getBoolean("is_limit_reached")) {
                    String message = data.has("message") ? data.getString("message") : getString(R.string.no_tutorial_questions);
                    showMessage(message);
                    return;
                }

                // When remaining equals question_limit, the run has not started yet, so the saved
                // points go back to 0. If remaining is present but question_limit is not, getInt
                // throws and the catch shows the exception message.
                if (data.has("remaining") && data.getInt("remaining") == data.getInt("question_limit")) {
                    MobistarUtils.saveInt("points", 0);
                }

                // A missing or false success stops here with the server message, or with the no
                // tutorial questions text when the server gives none.
                if (!data.has("success") || !data.getBoolean("success")) {
                    String message = data.has("message") ? data.getString("message") : getString(R.string.no_tutorial_questions);
                    showMessage(message);
                    return;
                }

                // There are two response shapes. Questions at the top level keep gameType 1; a
                // data object sets gameType 2 and also carries the player game id, the hint flag,
                // the title, the points and whether game_type is timed.
                if (data.has("questions")) {
                    questions = data.getJSONArray("questions");
                    questionLimit = data.getInt("question_limit");
                    gameId = data.optString("game_id");
                    gamePromoterBanner = data.optString("game_promoter_banner");
                } else if (data.has("data")) {
                    JSONObject obj_data = data.getJSONObject("data");
                    gameType = 2;
                    questions = obj_data.getJSONArray("questions");
                    questionLimit = obj_data.getInt("question_limit");
                    if (obj_data.has("player_game_id")) {
                        player_game_id = obj_data.getInt("player_game_id");
                    }
                    isHintEnabled = obj_data.has("is_hint_enabled") ? obj_data.getBoolean("is_hint_enabled") : false;
                    gameId = obj_data.optString("game_id");
                    gameTitle = obj_data.optString("game_title");
                    points = obj_data.optInt("points");
                    timedGame = obj_data.getString("game_type").equalsIgnoreCase("timed");
                    gamePromoterBanner = obj_data.optString("game_promoter_banner");
                }


                // Timed games show the title as it is, others with a leading #. In the top-level
                // shape the title stays null.
                if (timedGame) {
                    pointsTitleText.setText(gameTitle);
                } else {
                    pointsTitleText.setText("#" + gameTitle);
                }

                // selectedGame is assigned by the play* methods before the request, so it is set
                // whenever a response arrives here.
                if (selectedGame.isMoneyPrize()) {
                    pointsText.setText(MobistarUtils.formatCurrency(selectedGame.getAmountValue()));
                } else {
                    pointsText.setText(String.format(getString(R.string.label_pts), String.valueOf(points)));
                }

                // With hints enabled the game does not start yet: the timed game popup slides up,
                // the backdrop dims 1.2 seconds later, and the play button starts the game.
                if (isHintEnabled) {

                    timerGamePopupLayout.setVisibility(View.VISIBLE);
                    Animation slideAnimation = AnimationUtils.loadAnimation(HomeActivity.this, R.anim.model_up);
                    timerGamePopupLayout.startAnimation(slideAnimation);

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            playerPopupLayout.setAlpha(0.8f);
                        }
                    }, 1200);

                    // Effectively final copies, which the click listener below needs in order to
                    // capture them; setting the listener replaces any earlier one, so only the
                    // latest response is used.
                    int finalPlayer_game_id = player_game_id;
                    JSONArray finalQuestions = questions;
                    int finalQuestionLimit = questionLimit;
                    boolean finalIsHintEnabled = isHintEnabled;
                    int finalGameType = gameType;
                    String finalGameId = gameId;
                    boolean isTimedGame=timedGame;
                    timedGamePlayButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tells the server the timed game has started before the game screen
                            // opens; the result goes to emptyCallback and is not used.
                            ApiClient.startTimedGame(HomeActivity.this, finalGameId, finalPlayer_game_id + "", emptyCallback);
                            if (finalQuestions != null) {

                                Intent intent = new Intent(HomeActivity.this, TutorialGameActivity.class);
                                try {
                                    intent.putExtra("questions", finalQuestions.toString());
                                    intent.putExtra("question_limit", finalQuestionLimit);
                                    intent.putExtra("player_game_id", finalPlayer_game_id);
                                    intent.putExtra("is_hint_enabled", finalIsHintEnabled);
                                    intent.putExtra("tutorialCorrectAnswerTime", tutorialCorrectAnswerTime);
                                    intent.putExtra("tutorialQuestionsBetweenTime", tutorialQuestionsBetweenTime);
                                    intent.putExtra("tutorialAnswerCollectTime", tutorialAnswerCollectTime);
                                    intent.putExtra("game_id", finalGameId);
                                    intent.putExtra("isTimedGame", isTimedGame);
                                    intent.putExtra("game_type", finalGameType);
                                    if (selectedGame != null) {
                                        intent.putExtra("game_promoter", selectedGame.getPromoter());
                                        intent.putExtra("game_promoter_logo", selectedGame.getPromoterLogo());
                                        intent.putExtra("game_promoter_banner", gamePromoterBanner);
                                        intent.putExtra("points", selectedGame.getPoints());
                                        intent.putExtra("gameName", selectedGame.getTitle());
                                        intent.putExtra("isPastGame", selectedGame.isPlayed());
                                        intent.putExtra("is_money_prize", selectedGame.isMoneyPrize());
                                        intent.putExtra("amount", selectedGame.getAmountValue());
                                    }
                                    // Request code 101 lets onActivityResult drop the finished
                                    // game from the open games list and reload the strip.
                                    startActivityForResult(intent, 101);
                                    timerGamePopupLayout.setVisibility(View.GONE);
                                    playerPopupLayout.setAlpha(0f);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                try {
                                    String message = data.has("message") ? data.getString("message") : getString(R.string.no_tutorial_questions);
                                    showMessage(message);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                } else {
                    // Without questions there is nothing to play, so the server message is shown
                    // instead.
                    if (questions == null) {
                        String message = data.has("message") ? data.getString("message") : getString(R.string.no_tutorial_questions);
                        showMessage(message);
                        return;
                    }

                    Intent intent = new Intent(HomeActivity.this, TutorialGameActivity.class);
                    try {
                        intent.putExtra("questions", questions.toString());
                        intent.putExtra("question_limit", questionLimit);
                        intent.putExtra("player_game_id", player_game_id);
                        intent.putExtra("is_hint_enabled", isHintEnabled);
                        intent.putExtra("tutorialCorrectAnswerTime", tutorialCorrectAnswerTime);
                        intent.putExtra("tutorialQuestionsBetweenTime", tutorialQuestionsBetweenTime);
                        intent.putExtra("tutorialAnswerCollectTime", tutorialAnswerCollectTime);
                        intent.putExtra("game_id", gameId);
                        intent.putExtra("isTimedGame", timedGame);
                        intent.putExtra("game_type", gameType);
                        if (selectedGame != null) {
                            intent.putExtra("game_promoter", selectedGame.getPromoter());
                            intent.putExtra("game_promoter_logo", selectedGame.getPromoterLogo());
                            intent.putExtra("game_promoter_banner", gamePromoterBanner);
                            intent.putExtra("points", selectedGame.getPoints());
                            intent.putExtra("gameName", selectedGame.getTitle());
                            intent.putExtra("isPastGame", selectedGame.isPlayed());
                            intent.putExtra("is_money_prize", selectedGame.isMoneyPrize());
                            intent.putExtra("amount", selectedGame.getAmountValue());
                        }
                        startActivityForResult(intent, 101);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                showMessage(e.getMessage());
            }
        }
    };

    /**
     * Handles the home games response, the second step of the refresh chain. It refills the games
     * carousel, reads the timing settings, builds currentGame from the first entry, requests
     * player settings and finally checks whether to enter a live game.
     */
    private ApiCallback gamesListCallback = new ApiCallback() {

        private void showErrors(String[] errors) {
            showErrorDialogs(errors);
        }

        @Override
        public void onError(int code, String[] errors) {
            if (isFinishing()) {
                return;
            }
            AppUtils.dismissProgress();

            // The flag is cleared on error too; otherwise loadGames would skip every later
            // refresh.
            isLoadingGames = false;
            if (errors != null && errors.length > 0 && errors[0].equalsIgnoreCase("connectionError")) {
                showNoInternetDialog(HomeActivity.this);
            } else {
                if (!isFinishing()) {
                    new Handler().postDelayed(() -> showErrors(errors), 60);
                }
            }
        }

        @Override
        public void onSuccess(JSONObject data) {
            if (isFinishing()) {
                return;
            }
            AppUtils.dismissProgress();
            isLoadingGames = false;

            videoTimerSetting = data.optJSONObject("setting");

            JSONArray obj_arr = null;
            JSONObject obj = null;
            int count = 0;

            try {
                obj_arr = data.getJSONArray("games");
                // Only the first entry is read in detail; the whole array still feeds the
                // carousel.
                if (obj_arr != null && obj_arr.length() > 0) {
                    obj = obj_arr.getJSONObject(0);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (obj_arr != null) {
                Type listType = new TypeToken<ArrayList<GamesResponse.Game>>() {
                }.getType();
                // The carousel is cleared and refilled from the same array through Gson, and its
                // item count later decides whether the no scheduled game text shows.
                gamesCarousel.clearItems();
                gamesCarousel.setItems(new Gson().fromJson(obj_arr.toString(), listType));
                count = gamesCarousel.getItemCount();
                gamesCarousel.refresh();
            }

            // Reset before parsing, so a response without a usable first entry keeps no battle
            // flag from the previous one.
            isBattleGame = 0;
            try {
                // Missing timing keys fall back to 8, 8 and 5. A missing setting object leaves the
                // previous values, and a parse failure is only logged.
                if (videoTimerSetting != null) {
                    if (videoTimerSetting.has("correct-answer-time")) {
                        tutorialCorrectAnswerTime = AppUtils.parseTimeToMinutes(videoTimerSetting.getString("correct-answer-time"));
                    } else {
                        tutorialCorrectAnswerTime = 8;
                    }
                    if (videoTimerSetting.has("answer-collect-time")) {
                        tutorialAnswerCollectTime = AppUtils.parseTimeToMinutes(videoTimerSetting.getString("answer-collect-time"));
                    } else {
                        tutorialAnswerCollectTime = 8;
                    }
                    tutorialQuestionsBetweenTime = videoTimerSetting.has("questions-between-time") ? AppUtils.parseTimeToMinutes(videoTimerSetting.getString("questions-between-time")) : 5;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reset so that a failed parse below does not count as live.
            liveState = 0;
            if (obj != null) {
                try {
                    currentGameId = obj.getInt("id");
                    String date = obj.getString("schedule");
                    int amount = obj.getInt("amount");
                    int points = obj.getInt("points");
                    liveState = obj.getInt("live");

                    // A game other than the saved one clears the network busy flag kept in
                    // MobistarUtils.
                    if (MobistarUtils.getSavedGameId() != currentGameId) {
                        MobistarUtils.isNetworkBusy = false;
                    }

                    // Needs the setting object and an "mm:ss" value; if either is missing, the
                    // exception goes to the catch below, which drops currentGame and clears the
                    // game shown by the carousel adapter.
                    String[] openingTimeArray = videoTimerSetting.getString("opening-titles-time").split(":");
                    int minute = Integer.parseInt(openingTimeArray[0]);
                    int second = Integer.parseInt(openingTimeArray[1]);
                    openingTitlesTime = minute * 60 + second;

                    watchOnly = obj.has("watch_only") ? obj.getInt("watch_only") : 0;
                    isBattleGame = obj.has("is_battle_game") ? obj.getInt("is_battle_game") : 0;
                    playerLimit = obj.has("player_limit") ? obj.getInt("player_limit") : 0;
                    playerJoined = obj.has("player_joined") ? obj.getInt("player_joined") : 0;
                    selectedTeamName = obj.has("selected_teamname") ? obj.getString("selected_teamname") : "";
                    // These getters throw when a key is missing, which also sends the whole entry
                    // to the catch, unlike the has-checked fields above.
                    totalQuestions = obj.getString("total_questions");
                    String cover = obj.getString("game_cover");
                    String promoter = obj.getString("game_promoter");
                    String title = obj.getString("game_title");
                    isGamePrivate = obj.getInt("is_game_private") == 1;
                    isSpecialGame = obj.getInt("is_special_game") == 1;
                    isGameVerified = obj.getBoolean("is_game_verified");

                    currentGame = new Notification(currentGameId, date, amount, points, liveState, promoter, cover, title);

                    // Only a live game reads the socket, streaming and popup timings. Each timing
                    // falls back to its default when it is absent or not positive; for example,
                    // answer-time 0 gives 10.
                    if (liveState == 1) {
                        currentGame.socket = obj.getString("socket");

                        if (obj.has("streaming")) {
                            currentGame.streaming = obj.getString("streaming");
                        }
                        if (obj.has("answer-time") && obj.getInt("answer-time") > 0) {
                            currentGame.answerTime = obj.getInt("answer-time");
                        } else {
                            currentGame.answerTime = 10;
                        }

                        if (videoTimerSetting != null && videoTimerSetting.has("correct-answer-time") && !TextUtils.isEmpty(videoTimerSetting.getString("correct-answer-time"))) {
                            currentGame.correctAnswerTime = AppUtils.parseTimeToMinutes(videoTimerSetting.getString("correct-answer-time"));
                        } else {
                            currentGame.correctAnswerTime = 8;
                        }

                        // getJSONObject throws when a live entry has no settings object, which
                        // clears currentGame through the catch.
                        JSONObject settings = obj.getJSONObject("settings");

                        if (settings.has("winner-popup-time") && settings.getInt("winner-popup-time") > 0) {
                            currentGame.winnerPopupTime = settings.getInt("winner-popup-time");
                        } else {
                            currentGame.winnerPopupTime = 5;
                        }

                        if (settings.has("winners-popup-time") && settings.getInt("winners-popup-time") > 0) {
                            currentGame.winnersPopupTime = settings.getInt("winners-popup-time");
                        } else {
                            currentGame.winnersPopupTime = 5;
                        }

                        if (settings.has("eliminate-popup-time") && settings.getInt("eliminate-popup-time") > 0) {
                            currentGame.eliminatePopupTime = settings.getInt("eliminate-popup-time");
                        } else {
                            currentGame.eliminatePopupTime = 5;
                        }

                        if (settings.has("extra-life-popup-time") && settings.getInt("extra-life-popup-time") > 0) {
                            currentGame.extraLifePopupTime = settings.getInt("extra-life-popup-time");
                        } else {
                            currentGame.extraLifePopupTime = 5;
                        }

                    } else if (isGameStartPending) {
                        Toast.makeText(HomeActivity.this, getString(R.string.label_game_start_soon), Toast.LENGTH_SHORT).show();
                    }
                    // Cleared in every case, so the starting soon toast shows at most once per
                    // request.
                    isGameStartPending = false;

                    // Hands both the parsed game and its raw JSON to the carousel adapter for
                    // display.
                    carouselAdapter.bindGame(currentGame, obj);
                } catch (Exception e) {
                    currentGame = null;
                    carouselAdapter.bindGame(null, null);
                    e.printStackTrace();
                }
            } else {
                playerLimit = 0;
                playerJoined = 0;
                isBattleGame = 0;
                currentGame = null;
                watchOnly = 0;
                carouselAdapter.bindGame(null, null);
            }

            // The first non-live response loads top players, sponsors, open games and
            // announcements once. A live first response leaves them for later, and
            // howItWorksCallback also clears the flag.
            if (liveState != 1 && isFirstGamesLoad) {
                isFirstGamesLoad = false;
                ApiClient.loadTopPlayers(HomeActivity.this, topPlayersCallback);
                ApiClient.loadChallengeSponsors(HomeActivity.this, sponsorsCallback);
                loadNextGames();
                ApiClient.loadAnnouncements(HomeActivity.this, howItWorksCallback);
            }

            // After a return from the open games screen, the same lists are reloaded once.
            if (isOpenGamesPending) {
                isOpenGamesPending = false;
                ApiClient.loadTopPlayers(HomeActivity.this, topPlayersCallback);
                ApiClient.loadChallengeSponsors(HomeActivity.this, sponsorsCallback);
                loadNextGames();
                ApiClient.loadAnnouncements(HomeActivity.this, howItWorksCallback);
            }

            // Requested on every games response, so the ranking card and the unlock menu flag
            // refresh with it.
            ApiClient.loadPlayerSettings(HomeActivity.this, rankingCallback);

            if (count > 0) {
                noScheduledGameText.setVisibility(View.GONE);
            } else {
                noScheduledGameText.setVisibility(View.VISIBLE);
            }

            findViewById(R.id.llNextGames).setVisibility(View.VISIBLE);

            // Runs last, after currentGame and its flags have been set from this response.
            checkGameEntry();
        }
    };
    /**
     * Handler that reposts gameCheckRunnable; cancelGameCheck removes the pending post.
     */
    Handler gameCheckHandler = new Handler();
    // Polls every 4 seconds whether the scheduled game time has been reached.
    Runnable gameCheckRunnable = new Runnable() {
        @Override
        public void run() {
            // Both divisions truncate toward zero, so the check passes once the scheduled time is
            // less than a second away or already past: a diff of 999 ms gives 0 seconds, and a
            // diff of -3000 ms gives -3 seconds and 0 minutes.
            if (currentGame != null) {
                long diff = currentGame.getTimestampMillis() - System.currentTimeMillis();
                long seconds = diff / 1000;
                long minutes = seconds / 60;

                if (minutes <= 0 && seconds <= 0 && refreshIntervalMs != 10000) {
                    refreshIntervalMs = 10000;
                    stopRefreshTimer();
                    isLoadingGames = false;
                    startRefreshTimer();
                    carouselAdapter.updateState(true);
                }
            }
            // Reposts itself every 4 seconds whatever the state, until cancelGameCheck runs in
            // onDestroy.
            gameCheckHandler.postDelayed(gameCheckRunnable, 4000);
        }
    };

    /**
     * Set by loadGames and loadUserData and cleared by the games and player callbacks; while it is
     * true, loadGames does nothing.
     */
    boolean isLoadingGames = false;

    /**
     * Other callers request the games list from ApiClient directly and bypass this guard.
     */
    private void loadGames() {
        if (isLoadingGames) {
            return;
        }
        isLoadingGames = true;
        ApiClient.loadHomeGames(this, gamesListCallback);
    }

    /**
     * Handles the password unlock request sent from the private game popup; the popup is hidden
     * after every outcome unless the activity is finishing.
     */
    private ApiCallback privateUnlockCallback = new ApiCallback() {

        private void showErrors(String[] errors) {
            showErrorDialogs(errors);
        }

        @Override
        public void onError(int code, String[] errors) {
            if (isFinishing()) {
                return;
            }
            if (errors != null && errors.length > 0 && errors[0].equalsIgnoreCase("connectionError")) {
                showNoInternetDialog(HomeActivity.this);
            } else {
                if (!isFinishing()) {
                    new Handler().postDelayed(() -> showErrors(errors), 60);
                }
            }
            privateInputLayout.setVisibility(View.GONE);
        }

        @Override
        public void onSuccess(JSONObject obj) {
            try {
                if (isFinishing()) {
                    return;
                }
                if (obj != null && obj.getBoolean("success")) {

                    // limit_exceeded 0 with a team name shows that name in the team popup for 3
                    // seconds; 1 shows the battle player limit error. In either case a successful
                    // unlock reloads the games list.
                    if (obj.has("limit_exceeded")) {
                        if (obj.getInt("limit_exceeded") == 0) {
                            if (obj.has("team_name") && !TextUtils.isEmpty(obj.getString("team_name"))) {
                                teamAlertButton.setText(obj.getString("team_name"));
                                teamInputLayout.setVisibility(View.VISIBLE);
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        teamInputLayout.setVisibility(View.GONE);
                                    }
                                }, 3000);
                            }
                        } else if (obj.getInt("limit_exceeded") == 1) {
                            showErrorDialogs(new String[]{getString(R.string.battle_player_limit_reached)});
                        }
                    }
                    ApiClient.loadHomeGames(HomeActivity.this, gamesListCallback);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            privateInputLayout.setVisibility(View.GONE);
        }
    };
    /**
     * Reused on each layout pass, so no new Rect is allocated each time.
     */
    private final Rect windowVisibleFrame = new Rect();
    // Lifts the private game popup above the soft keyboard when the visible frame shrinks noticeably.
    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // Compares the visible height with the previous pass: a drop of more than 150 px
            // counts as the keyboard opening and a rise of more than 150 px as it closing. For
            // example, going from 1800 to 1100 px lifts the popup by the root height minus the
            // bottom of the visible frame, and going back to 1800 resets the margin.
            keyboardRootLayout.getWindowVisibleDisplayFrame(windowVisibleFrame);
            int screenHeight = windowVisibleFrame.height();
            // The first pass only records the height.
            if (lastVisibleHeight != 0) {
                if (lastVisibleHeight > screenHeight + 150) {
                    int bottomMargin = keyboardRootLayout.getHeight()
                            - windowVisibleFrame.bottom;

                    setBottomMargin(bottomMargin, keyboardRootLayout);
                } else if (lastVisibleHeight + 150 < screenHeight) {
                    resetBottomMargin(keyboardRootLayout);
                }
            }
            lastVisibleHeight = screenHeight;
        }
    };

    /**
     * Both margin helpers cast to RelativeLayout.LayoutParams, so the popup container must sit
     * directly inside a RelativeLayout.
     */
    protected void resetBottomMargin(ConstraintLayout keyboardRootLayout) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) keyboardRootLayout
                .getLayoutParams();
        params.bottomMargin = 0;
        keyboardRootLayout.setLayoutParams(params);
    }

    protected void setBottomMargin(int bottomMargin, ConstraintLayout keyboardRootLayout) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) keyboardRootLayout
                .getLayoutParams();
        params.bottomMargin = bottomMargin;
        keyboardRootLayout.setLayoutParams(params);
    }

    /**
     * Safe to call twice because of isKeyboardListening; onDestroy removes the listener only when
     * this flag is set.
     */
    protected void registerKeyboardListener() {
        if (isKeyboardListening) {
            return;
        }
        keyboardRootLayout = findViewById(R.id.private_input_container);
        keyboardRootLayout.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);
        isKeyboardListening = true;
    }

    /**
     * Clan name labels show for as many of the three slots as there are entries, and entries past
     * the third are ignored.
     */
    private void bindTopPlayers(JSONArray arr) {
        JSONObject data = null;
        firstClanName.setVisibility(View.INVISIBLE);
        secondClanName.setVisibility(View.INVISIBLE);
        thirdClanName.setVisibility(View.INVISIBLE);

        if (arr.length() == 0) {
            showRankingEmpty(true);
        } else {
            showRankingEmpty(false);

            if (arr.length() == 1) {
                firstClanName.setVisibility(View.VISIBLE);
            } else if (arr.length() == 2) {
                firstClanName.setVisibility(View.VISIBLE);
                secondClanName.setVisibility(View.VISIBLE);
            } else if (arr.length() >= 3) {
                firstClanName.setVisibility(View.VISIBLE);
                secondClanName.setVisibility(View.VISIBLE);
                thirdClanName.setVisibility(View.VISIBLE);
            }
        }

        for (int i = 0; i < arr.length(); i++) {
            try {
                data = arr.getJSONObject(i);
                // Each row is parsed on its own, so a bad entry is logged and the other rows still
                // show.
                UserProfile profile = new UserProfile(data);

                if (i == 0) {
                    firstClanView.setVisibility(View.VISIBLE);
                    firstPlayerName.setText("@" + profile.username);
                    profile.loadAvatar(firstAvatar);
                    bindClanEntry(data, firstPlayerAmount, firstClanName);
                } else if (i == 1) {
                    secondClanView.setVisibility(View.VISIBLE);
                    secondPlayerName.setText("@" + profile.username);
                    profile.loadAvatar(secondAvatar);
                    bindClanEntry(data, secondPlayerAmount, secondClanName);
                } else if (i == 2) {
                    thirdClanView.setVisibility(View.VISIBLE);
                    thirdPlayerName.setText("@" + profile.username);
                    profile.loadAvatar(thirdAvatar);
                    bindClanEntry(data, thirdPlayerAmount, thirdClanName);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A clan_name that is missing, empty or the text null shows as -, and any other value gets a
     * leading #. Points come from total_point, so 120 shows as 120 pts; if total_point is missing,
     * the previous amount stays.
     */
    private void bindClanEntry(JSONObject data, TextView playerAmount, TextView clanName) {
        try {
            String text = "";
            if (data.has("clan_name") && !TextUtils.isEmpty(data.getString("clan_name")) && !data.getString("clan_name").equalsIgnoreCase("null")) {
                text = data.getString("clan_name");
            } else {
                text = "-";
            }
            text = !text.equalsIgnoreCase("-") ? "#" + text : text;
            clanName.setText(text);

            int points = data.getInt("total_point");
            playerAmount.setText(points + "  pts");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Switches between the empty ranking text and the podium.
     */
    private void showRankingEmpty(boolean isEmpty) {

        if (isEmpty) {
            noRankingDataText.setVisibility(View.VISIBLE);
            rankingDataView.setVisibility(View.GONE);
        } else {
            noRankingDataText.setVisibility(View.GONE);
            rankingDataView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides all three slots first, so a list shorter than three leaves the rest hidden. The clan
     * name labels stay hidden because clan names go into the player name labels here.
     */
    private void bindTopClans(JSONArray arr) {
        JSONObject data = null;
        firstClanName.setVisibility(View.INVISIBLE);
        secondClanName.setVisibility(View.INVISIBLE);
        thirdClanName.setVisibility(View.INVISIBLE);
        firstClanView.setVisibility(View.INVISIBLE);
        secondClanView.setVisibility(View.INVISIBLE);
        thirdClanView.setVisibility(View.INVISIBLE);

        for (int i = 0; i < arr.length(); i++) {
            try {
                data = arr.getJSONObject(i);

                if (i == 0) {
                    firstClanView.setVisibility(View.VISIBLE);
                    firstPlayerName.setText(data.optString("clan_name"));
                    // Passing true and false means a network-only fetch that is not cached; see
                    // loadAvatar.
                    loadAvatar(firstAvatar, true, false, data.optString("clan_avatar_url"));
                    setClanPoints(data, firstPlayerAmount);
                } else if (i == 1) {
                    secondClanView.setVisibility(View.VISIBLE);
                    secondPlayerName.setText(data.optString("clan_name"));
                    loadAvatar(secondAvatar, true, false, data.optString("clan_avatar_url"));
                    setClanPoints(data, secondPlayerAmount);
                } else if (i == 2) {
                    thirdClanView.setVisibility(View.VISIBLE);
                    thirdPlayerName.setText(data.optString("clan_name"));
                    loadAvatar(thirdAvatar, true, false,  data.optString("clan_avatar_url"));
                    setClanPoints(data, thirdPlayerAmount);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void setClanPoints(JSONObject data, TextView view) {

        try {
            String playerPoints = data.getInt("total_point") + "";
            playerPoints = playerPoints + "  pts";
            view.setText(playerPoints);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the open games strip. Any error, or an empty or unsuccessful response, hides the strip
     * and shows the no open game text, while the earlier list stays in memory.
     */
    private ApiCallback nextGamesCallback = new ApiCallback() {
        @Override
        public void onError(int code, String[] errors) {
            showNoOpenGames();
        }

        @Override
        public void onSuccess(JSONObject data) {
            try {
                if (data != null) {
                    // Gson maps the whole response onto GameListResponse; a mapping failure lands
                    // in the catch and shows the empty state.
                    GameListResponse response = new Gson().fromJson(data.toString(), GameListResponse.class);
                    if (response != null && response.getSuccess() && response.getGames() != null && response.getGames().size() > 0) {
                        openGames.clear();
                        openGames.addAll(response.getGames());
                        openGamesAdapter.notifyDataSetChanged();

                        if (openGames.size() > 0) {
                            noOpenGameText.setVisibility(View.GONE);
                            openGamesRecycler.setVisibility(View.VISIBLE);
                        } else {
                            showNoOpenGames();
                        }
                    } else {
                        showNoOpenGames();
                    }
                } else {
                    showNoOpenGames();
                }
            } catch (Exception e) {
                e.printStackTrace();
                showNoOpenGames();
            }
        }
    };
    /**
     * Builds the scrolling challenge text from the announcements; errors are ignored.
     */
    private ApiCallback howItWorksCallback = new ApiCallback() {
        @Override
        public void onError(int code, String[] errors) {
        }

        @Override
        public void onSuccess(JSONObject data) {
            try {
                // Clearing the flag here stops a later non-live games response from repeating the
                // first-load requests.
                isFirstGamesLoad = false;
                if (data != null) {
                    StringBuilder requirements= new StringBuilder();
                    JSONObject object = data.optJSONObject("data");

                    JSONArray array = object.optJSONArray("data");

                    for(int i=0;i<array.length();i++){
                        String description = array.optJSONObject(i).optString("description");
                        // With several announcements, each one is followed by a run of
                        // non-breaking spaces so they read apart on one line; a single
                        // announcement replaces the builder instead.
                        if(array.length() > 1) {
                            requirements.append(description).append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
                        }else{
                            requirements = new StringBuilder(description);
                        }
                    }

                    // The text is parsed as HTML, with compact mode on API 24 and later; a
                    // TextView marquee only runs while the view is selected.
                    if(!TextUtils.isEmpty(requirements.toString())) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            challengeTitleText.setText(Html.fromHtml(requirements.toString(), Html.FROM_HTML_MODE_COMPACT));
                        } else {
                            challengeTitleText.setText(Html.fromHtml(requirements.toString()));
                        }
                        challengeTitleText.setSelected(true);
                    }
                }
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    };
    /**
     * Replaces the sponsor banners and rebuilds the info carousel; errors are ignored.
     */
    private ApiCallback sponsorsCallback = new ApiCallback() {
        @Override
        public void onError(int code, String[] errors) {
        }

        @Override
        public void onSuccess(JSONObject data) {
            try {
                if (data != null) {
                    sponsorOffers.clear();
                    if(data.has("sponsors")) {
                        JSONArray sponsorList = data.optJSONArray("sponsors");
                        for (int i = 0; i < sponsorList.length(); i++) {
                            String url = sponsorList.optJSONObject(i).optString("banner_url");
                            sponsorOffers.add(new BannerItem(url));
                        }
                    }
                    refreshCarousel();
                }
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    };

    private void showNoOpenGames() {
        noOpenGameText.setVisibility(View.VISIBLE);
        openGamesRecycler.setVisibility(View.GONE);
    }

    /**
     * Used where the response does not matter, such as the timed game start call.
     */
    private ApiCallback emptyCallback = new ApiCallback() {
        @Override
        public void onError(int code, String[] errors) {
        }

        @Override
        public void onSuccess(JSONObject data) {

        }
    };

    /**
     * Binds every view and listener once from onCreate. onCreate catches any exception from here,
     * so a missing view leaves the later fields null.
     */
    private void initViews() {
        gameIdText = findViewById(R.id.private_alert_2);
        gameIdText.setTypeface(mediumFont);
        findViewById(R.id.extra_alert_input_container).addOnLayoutChangeListener(new PillBackgroundListener());
        playerAvatar = findViewById(R.id.home_img_avatar);
        gamesCarouselView = findViewById(R.id.rv_games);
        howItWorksCarouselView = findViewById(R.id.carouselViewHowItsWork);
        openGamesRecycler = findViewById(R.id.rcOpenGames);
        openGamesRecycler.setHasFixedSize(true);
        openGamesRecycler.setNestedScrollingEnabled(false);
        // Open games show three per row, and the grid leaves scrolling to its parent.
        openGamesRecycler.setLayoutManager(new GridLayoutManager(this, 3));
        openGamesAdapter = new OpenGamesAdapter(this, openGames, false, new OpenGamesAdapter.OnGameClickListener() {
            @Override
            public void onPlayClick(GameListResponse.GameEntry game, int position) {
                // Type 1 plays a random game, 2 an open game and 3 a timed game. All three share
                // gameJoinCallback, and any other type shows an error.
                if (game.getTypeCode() == 1) {
                    playRandomGame(game);
                } else if (game.getTypeCode() == 2) {
                    playOpenGame(game);
                } else if (game.getTypeCode() == 3) {
                    playTimedGame(game);
                } else {
                    showErrorDialog("Unkown game");
                }
            }

            @Override
            public void onTimedClick(GameListResponse.GameEntry game, int position) {
                // Opens the timer list for the game's id without setting isNavigatingAway.
                Intent myIntent = new Intent(getApplicationContext(), TimerListActivity.class);
                myIntent.putExtra("id", game.getGameId());
                startActivity(myIntent);
            }
        });
        openGamesRecycler.setAdapter(openGamesAdapter);
        ((TextView) findViewById(R.id.tvNext2)).setTypeface(boldFont);
        ((TextView) findViewById(R.id.tvNext1)).setTypeface(boldFont);
        ((TextView) findViewById(R.id.txtOpenTitle)).setTypeface(boldFont);
        ((TextView) findViewById(R.id.txtOpenNextTitle)).setTypeface(boldFont);
        ((TextView) findViewById(R.id.txtRankingTitle)).setTypeface(boldFont);
        ((TextView) findViewById(R.id.txtRankingNextTitle)).setTypeface(boldFont);
        // The next games, open games and ranking sections each open their full screen.
        findViewById(R.id.llNextGames).setOnClickListener(this::openNextGames);
        findViewById(R.id.llOpenGames).setOnClickListener(this::openOpenGames);
        findViewById(R.id.llRanking).setOnClickListener(view -> onRankingClick(view));
        privateInputLayout = findViewById(R.id.private_input_container);
        privateAlertCloseLayout = findViewById(R.id.private_alert_bt_close);
        privateAlertCloseLayout.setOnClickListener(this::onPrivateAlertClose);
        findViewById(R.id.private_alert_input_container).addOnLayoutChangeListener(new PillBackgroundListener());
        ((TextView) findViewById(R.id.privateTitle)).setTypeface(boldFont);
        ((TextView) findViewById(R.id.promotorName)).setTypeface(boldFont);
        ((TextView) findViewById(R.id.promotorPrice)).setTypeface(boldFont);
        ((TextView) findViewById(R.id.promotorDate)).setTypeface(regularFont);
        privateAlertText = findViewById(R.id.private_alert_txt);
        privateAlertText.setTypeface(boldFont);
        privateAlertInput = findViewById(R.id.private_alert_input);
        privateAlertInput.setTypeface(regularFont);
        privateAlertDoneButton = findViewById(R.id.private_alert_bt_done);
        privateAlertDoneButton.setTypeface(boldFont);
        balanceLabel = findViewById(R.id.home_lb_balance);
        balanceLabel.setTypeface(boldFont);
        balanceLabel.setText(MobistarUtils.formatCurrency(0));
        rankingLabel = findViewById(R.id.home_lb_ranking);
        rankingLabel.setTypeface(boldFont);
        heartIcon = findViewById(R.id.home_icon_heart);
        heartLabel = findViewById(R.id.home_lb_heart);
        heartLabel.setTypeface(boldFont);
        diamondLabel = findViewById(R.id.home_lb_diamond);
        diamondLabel.setTypeface(boldFont);
        challengeTitleText = findViewById(R.id.txtChallengeTitle);
        challengeTitleText.setTypeface(regularFont);
        ((TextView) findViewById(R.id.home_lb_balance_title)).setTypeface(boldFont);
        ((TextView) findViewById(R.id.home_lb_ranking_title)).setTypeface(boldFont);
        ((TextView) findViewById(R.id.txtSingleGameTitle)).setTypeface(boldFont);
        ((TextView) findViewById(R.id.txtSingleGameDesc)).setTypeface(mediumFont);
        ((TextView) findViewById(R.id.home_lb_extra_title)).setTypeface(boldFont);
        extraAlertLayout = findViewById(R.id.home_extra_alert);
        extraAlertLayout.setVisibility(View.GONE);
        extraInput = findViewById(R.id.home_extra_input);
        extraInput.setTypeface(regularFont);
        // Shows the player's referral code read-only; Done shares it and Close hides the alert.
        extraInput.setText(MobistarUtils.getCurrentPlayer().referralCode);
        extraInput.setEnabled(false);
        ((TextView) findViewById(R.id.extra_alert_description)).setTypeface(mediumFont);
        ((TextView) findViewById(R.id.home_extra_alert_title)).setTypeface(boldFont);
        ((AppCompatButton) findViewById(R.id.home_extra_alert_bt_done)).setTypeface(boldFont);
        teamInputLayout = findViewById(R.id.team_input_container);
        teamAlertCloseLayout = findViewById(R.id.team_alert_bt_close);
        noChallengeLayout = findViewById(R.id.cons_no_challenge);
        timerGamePopupLayout = findViewById(R.id.timer_game_popup);
        noChallengeCloseLayout = findViewById(R.id.no_challenge_bt_close);
        timerGamePopupCloseLayout = findViewById(R.id.timer_game_popup_close);
        playerPopupLayout = findViewById(R.id.rLayout);
        battleModeTitle = findViewById(R.id.tv_battle_mode_title);
        battleModeTitle.setTypeface(boldFont);
        playerTab = findViewById(R.id.txtTitlePlayer);
        playerTab.setTypeface(boldFont);
        mobiClansTab = findViewById(R.id.txtTitleMobiClans);
        mobiClansTab.setTypeface(boldFont);
        noScheduledGameText = findViewById(R.id.txtNoScheduledGame);
        noScheduledGameText.setTypeface(boldFont);
        rankingDataView = findViewById(R.id.rankingDataView);
        noRankingDataText = findViewById(R.id.txtNoRankingData);
        noRankingDataText.setTypeface(boldFont);
        teamAlertText = findViewById(R.id.team_alert_txt);
        teamAlertText.setTypeface(mediumFont);
        pointsText = findViewById(R.id.txtPoints);
        pointsTitleText = findViewById(R.id.txtPointsTitle);
        noOpenGameText = findViewById(R.id.txtNoOpenGameFound);
        noOpenGameText.setTypeface(boldFont);
        teamAlertButton = findViewById(R.id.team_alert_bt_done);
        teamAlertButton.setCustomTextFont(R.font.sf_pro_text_bold);
        timedGamePlayButton = findViewById(R.id.btnTimedGamePlay);
        timedGamePlayButton.setTypeface(boldFont);
        teamAlertCloseLayout.setOnClickListener(this::hideTeamPopup);
        noChallengeCloseLayout.setOnClickListener(this::hideNoChallengePopup);
        // Closes the timed game popup: the backdrop clears at once and the popup hides after its
        // one-second slide down.
        timerGamePopupCloseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playerPopupLayout.setAlpha(0f);
                Animation slideAnimation = AnimationUtils.loadAnimation(HomeActivity.this, R.anim.model_down);
                timerGamePopupLayout.startAnimation(slideAnimation);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        timerGamePopupLayout.setVisibility(View.GONE);
                    }
                }, 1000);
            }
        });
        firstClanView = findViewById(R.id.leadboard_first_view);
        firstAvatar = findViewById(R.id.leadbard_first_img_avatar);
        firstRankBackground = findViewById(R.id.leadboard_first_rank_bg);
        firstRankBackground.addOnLayoutChangeListener(new PillBackgroundListener());
        firstPlayerName = findViewById(R.id.leadboard_first_lb_name);
        firstPlayerAmount = findViewById(R.id.leadboard_first_lb_amount);
        RelativeLayout layoutView = findViewById(R.id.leadboard_first_amount_bg);
        firstPlayerAmount.addOnLayoutChangeListener(new PillBackgroundListener());
        LinearLayout linearLayout = findViewById(R.id.layoutData);

        secondClanView = findViewById(R.id.leadboard_second_view);
        secondAvatar = findViewById(R.id.leadbard_second_img_avatar);
        secondRankBackground = findViewById(R.id.leadboard_second_rank_bg);
        secondRankBackground.addOnLayoutChangeListener(new PillBackgroundListener());
        secondPlayerName = findViewById(R.id.leadboard_second_lb_name);
        secondPlayerAmount = findViewById(R.id.leadboard_second_lb_amount);
        layoutView = findViewById(R.id.leadboard_second_amount_bg);
        secondPlayerAmount.addOnLayoutChangeListener(new PillBackgroundListener());

        thirdClanView = findViewById(R.id.leadboard_third_view);
        thirdAvatar = findViewById(R.id.leadbard_third_img_avatar);
        thirdRankBackground = findViewById(R.id.leadboard_third_rank_bg);
        thirdRankBackground.addOnLayoutChangeListener(new PillBackgroundListener());
        thirdPlayerName = findViewById(R.id.leadboard_third_lb_name);
        thirdPlayerAmount = findViewById(R.id.leadboard_third_lb_amount);
        layoutView = findViewById(R.id.leadboard_third_amount_bg);
        thirdPlayerAmount.addOnLayoutChangeListener(new PillBackgroundListener());

        firstPlayerName.setTypeface(boldFont);
        firstPlayerAmount.setTypeface(boldFont);
        ((TextView) findViewById(R.id.leadboard_first_lb_rank)).setTypeface(boldFont);

        secondPlayerName.setTypeface(boldFont);
        secondPlayerAmount.setTypeface(boldFont);
        ((TextView) findViewById(R.id.leadboard_second_lb_rank)).setTypeface(boldFont);

        thirdPlayerName.setTypeface(boldFont);
        thirdPlayerAmount.setTypeface(boldFont);
        ((TextView) findViewById(R.id.leadboard_third_lb_rank)).setTypeface(boldFont);

        // The adapter reports taps, team names, reload requests and card selections back here;
        // gameCardWidth must already hold its screen-based value when this runs.
        carouselAdapter = new GamesCarouselAdapter(this, new GamesCarouselAdapter.Callback() {
            @Override
            public void onCarouselTapped() {
                if (currentGame == null) {
                    return;
                }
                // Status 0 is a scheduled game. An unverified private game asks for the password,
                // an unverified special game opens verification, and any other game does nothing.
                if (currentGame.status == 0) {

                    if ((isGamePrivate && !isGameVerified)) {
                        showPrivateGamePopup(null);
                        return;
                    }

                    if (!isSpecialGame) {
                        return;
                    }

                    if (!isGameVerified) {
                        startActivity(new Intent(HomeActivity.this, SpecialGameVerificationActivity.class).putExtra("game_id", currentGameId));
                    }

                    return;
                }

                // Status 1 is live. Special games, verified private or battle games, watch-only
                // private or battle games and plain public games open the show; the rest,
                // unverified private or battle games that are not watch-only, get the password
                // popup.
                if (currentGame.status == 1) {
                    if (isSpecialGame) {
                        openLiveGame();
                        return;
                    }

                    if (isGamePrivate && isGameVerified) {
                        openLiveGame();
                        return;
                    }

                    if (isVerifiedEntry()) {
                        openLiveGame();
                        return;
                    }

                    // Along with isVerifiedEntry, these checks give the same outcome as the entry
                    // rules in checkGameEntry.
                    if (((isGamePrivate || isBattleGame == 1) && watchOnly == 1) || (!isGamePrivate && isBattleGame != 1)) {
                        openLiveGame();
                        return;
                    }

                    showPrivateGamePopup(null);
                }
            }

            boolean isVerifiedEntry() {
                return (isGamePrivate && isGameVerified) || (isBattleGame == 1 && isGameVerified);
            }

            @Override
            public void showTeamName(String message) {
                teamAlertButton.setText(message);
                teamInputLayout.setVisibility(View.VISIBLE);
                new Handler().postDelayed(() -> hideTeamPopup(), 3000);
            }

            private void hideTeamPopup() {
                teamInputLayout.setVisibility(View.GONE);
            }

            // On a start-over with a current game, the refresh timer restarts at 10 seconds and
            // the adapter is told that its state changed.
            @Override
            public void onReloadRequested(boolean isStartOver) {
                if (isStartOver && currentGame != null) {
                    refreshIntervalMs = 10000;
                    stopRefreshTimer();
                    isLoadingGames = false;
                    startRefreshTimer();
                    carouselAdapter.updateState(true);
                }
            }

            // Without an immediate start, a private card opens the password popup for that card
            // and a special card opens verification. With one, the games list is reloaded, and the
            // response toasts if the game is not live yet.
            @Override
            public void onGameSelected(GamesResponse.Game game, boolean isStartImmediately) {
                if (!isStartImmediately) {
                    if (game.getPrivateFlag() == 1) {
                        showPrivateGamePopup(game);
                    } else {
                        if (game.getSpecialFlag() == 1) {
                            startActivity(new Intent(HomeActivity.this, SpecialGameVerificationActivity.class).putExtra("game_id", game.getGameId()));
                        }
                    }
                } else {
                    isGameStartPending = true;
                    ApiClient.loadHomeGames(HomeActivity.this, gamesListCallback);
                }
            }
        }, gameCardWidth);

        gamesCarouselView.setVisibility(View.VISIBLE);
        // The games carousel scrolls horizontally and scales its cards, using the spacing worked
        // out in onCreate.
        gamesCarousel = new CarouselController(this, gamesCarouselView, carouselAdapter, carouselSpacing);
        gamesCarousel.applyOrientation(RecyclerView.HORIZONTAL, false, true);
        gamesCarousel.setScaleEnabled(true);

        howItWorksAdapter = new HowItWorksAdapter(this, (position, entry) -> {
            onHomeItemClick(position, entry);
        });

        // The info carousel uses a spacing of 36 dp converted to pixels.
        howItWorksCarousel = new CarouselController(this, howItWorksCarouselView, howItWorksAdapter, MobistarUtils.dpToPx(36));
        howItWorksCarousel.applyOrientation(RecyclerView.HORIZONTAL, false, true);
        howItWorksCarousel.setScaleEnabled(true);

        // The update check runs once per creation, at the end of view setup.
        setupClickListeners();
        checkAppUpdate();

        playerTab.setOnClickListener(view -> onPlayerTabClick(view));
        mobiClansTab.setOnClickListener(view -> onMobiClansTabClick(view));
    }

    OpenGamesAdapter openGamesAdapter;

    /**
     * Reloads the open games strip; nextGamesCallback handles the result.
     */
    private void loadNextGames() {
        ApiClient.loadGamesByCategory(this, "", false, 1, 5, nextGamesCallback);
    }

    /**
     * Rebuilds the info cards from the current state: the how it works card, an offer card only
     * when there are sponsors, then the ranking card. Both the settings and sponsors responses
     * call it, so whichever arrives last shows complete data.
     */
    private void refreshCarousel() {

        howItWorksCarousel.clearItems();
        String rankingDesc = getString(R.string.label_ranking_zero);
        if (!isRankingZero) {
            // For example, a ranking text of 5º and points of 120 fill the you are in string.
            rankingDesc = String.format(getString(R.string.label_you_are_in), rankingText, pointsValue);
        }
        howItWorksCarousel.addItem(new CarouselCard(3, getString(R.string.label_how_it_works), getString(R.string.label_ask_questions_and), R.mipmap.ic_icon3, "#38387D", "", "", null));

        if (sponsorOffers != null && sponsorOffers.size() > 0) {
            howItWorksCarousel.addItem(new CarouselCard(0, "Offer by", "", 0, "#FF292929", "", "", sponsorOffers));
        }

        howItWorksCarousel.addItem(new CarouselCard(1, getString(R.string.ranking), rankingDesc, R.mipmap.ic_icon1, "#5A6ACC", rankingText, pointsValue, null));
        howItWorksCarousel.refresh();
    }

    private void setupClickListeners() {
        findViewById(R.id.home_bt_menu).setOnClickListener(this::openMenu);
        findViewById(R.id.llUser).setOnClickListener(this::openSettings);
        findViewById(R.id.home_bt_balance).setOnClickListener(this::openCashout);
        findViewById(R.id.home_bt_ranking).setOnClickListener(this::openRanking);
        findViewById(R.id.home_bt_power_ups).setOnClickListener(view -> onPowerUpsClick(view));
        findViewById(R.id.home_extra_alert_bt_done).setOnClickListener(view -> onExtraAlertDone(view));
        findViewById(R.id.home_extra_alert_bt_close).setOnClickListener(view -> onExtraAlertClose(view));
    }

    /**
     * Loads a clan by id and opens MyClansActivity with the clan as JSON; onCreate uses it for a
     * clan id waiting in shared preferences.
     */
    private void joinClanById(String clanId) {
        AppUtils.showProgress(this, getString(R.string.please_wait));
        ApiClient.loadClan(this, clanId, new ApiCallback() {

            private void showErrors(String[] errors) {
                showErrorDialogs(errors);
            }

            @Override
            public void onError(int code, String[] errors) {
                AppUtils.dismissProgress();
                // Connection errors show nothing here; other errors become dialogs after 60 ms.
                if (errors != null && errors.length > 0 && errors[0].equalsIgnoreCase("connectionError")) {
                } else {
                    if (!isFinishing()) {
                        new Handler().postDelayed(() -> showErrors(errors), 60);
                    }
                }
            }

            @Override
            public void onSuccess(JSONObject data) {
                AppUtils.dismissProgress();
                try {
                    JSONObject object = data.getJSONObject("data");
                    GroupsResponse.Group group = new Gson().fromJson(object.toString(), GroupsResponse.Group.class);

                    Intent intent = new Intent(HomeActivity.this, MyClansActivity.class);
                    intent.putExtra("clan", new Gson().toJson(group));
                    startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The menu's choice comes back in onActivityResult under menuRequestCode.
     */
    private void openMenu(View view) {
        Intent intent = new Intent(this, MenuActivity.class);
        intent.putExtra("tutorialCorrectAnswerTime", tutorialCorrectAnswerTime);
        intent.putExtra("tutorialQuestionsBetweenTime", tutorialQuestionsBetweenTime);
        intent.putExtra("tutorialAnswerCollectTime", tutorialAnswerCollectTime);
        startActivityForResult(intent, menuRequestCode);
    }

    /**
     * isNavigatingAway makes onResume reload the player on return.
     */
    private void openSettings(View view) {
        isNavigatingAway = true;
        Intent intent = new Intent(this, SettingsActivity.class);
        intent.putExtra("countryISO", countryIso);
        startActivity(intent);
    }

    /**
     * Nothing happens until the first player response has filled userStats.
     */
    private void openCashout(View view) {
        if (userStats == null) {
            return;
        }
        Intent intent = new Intent(this, CashoutActivity.class);
        intent.putExtra("payout_balance", payoutMin);
        intent.putExtra("balance", userStats.get("balance"));
        intent.putExtra("countryISO", countryIso);
        startActivity(intent);
    }

    /**
     * Unlike onRankingClick, this does not set isNavigatingAway.
     */
    private void openRanking(View view) {
        openLeaderboard();
    }

    private void onRankingClick(View view) {
        isNavigatingAway = true;
        openLeaderboard();
    }

    private void openLeaderboard() {
        Intent intent = new Intent(this, LeadboardActivity.class);
        startActivity(intent);
    }

    /**
     * Shows the password popup for the given card, or for currentGame when game is null; a popup
     * that is already visible is left alone. The id is copied into a final local so the Done
     * button unlocks the game shown, even if currentGameId changes later.
     */
    private void showPrivateGamePopup(GamesResponse.Game game) {

        int gameId = currentGameId;

        if (privateInputLayout.getVisibility() == View.VISIBLE) {
            return;
        }

        CircleImageView imageView = findViewById(R.id.promotor_img_avatar);
        TextView name = findViewById(R.id.promotorName);
        TextView price = findViewById(R.id.promotorPrice);
        TextView date = findViewById(R.id.promotorDate);

        if (game != null) {
            gameId = game.getGameId();
            name.setText("@" + game.getPromoter());
            price.setText(MobistarUtils.formatCurrencyInt(game.getAmount()));
            date.setText(game.getFormattedDate());
            Glide.with(this).load(game.getCover()).placeholder(R.drawable.avatar_yellow).into(imageView);
        } else {
            // A null game uses currentGame, and both callers pass null only when currentGame is
            // set.
            name.setText("@" + currentGame.promoter);
            price.setText(MobistarUtils.formatCurrencyInt(currentGame.amount));
            date.setText(currentGame.getFormattedTime());
            Glide.with(this).load(currentGame.cover).placeholder(R.drawable.avatar_yellow).into(imageView);
        }

        privateInputLayout.setVisibility(View.VISIBLE);
        gameIdText.setText(String.valueOf(gameId));
        privateAlertText.setText(R.string.insert_password_to_unlock_game_xxx);
        final int gameIdToUnlock = gameId;

        privateAlertDoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.hideKeyboard(HomeActivity.this);

                // An empty password shows a toast and sends nothing; otherwise the field is
                // cleared as soon as the request starts.
                if (TextUtils.isEmpty(privateAlertInput.getText().toString())) {
                    Toast.makeText(HomeActivity.this, R.string.enter_passowrd, Toast.LENGTH_SHORT).show();
                    return;
                }

                ApiClient.joinGame(HomeActivity.this, String.valueOf(gameIdToUnlock), privateAlertInput.getText().toString(), privateUnlockCallback);
                privateAlertInput.setText("");
            }
        });
    }

    PowerUpsBottomSheet powerUpsSheet = null;

    /**
     * Only one sheet is kept: the earlier one is dismissed and dropped before a new one
     * is made. Its values are read from the labels, so they reflect the last balance response.
     */
    private void showPowerUpsSheet() {
        if (powerUpsSheet != null) {
            powerUpsSheet.dismiss();
            powerUpsSheet = null;
        }
        // Values are read back from the labels rather than from userStats.
        powerUpsSheet = PowerUpsBottomSheet.newInstance(diamondLabel.getText().toString().trim(), heartLabel.getText().toString().trim(), progressValue);
        powerUpsSheet.show(getSupportFragmentManager(), "tag");
    }

    /**
     * Hides the keyboard before hiding the popup it was typing into.
     */
    private void onPrivateAlertClose(View view) {
        AppUtils.hideKeyboard(this);
        privateInputLayout.setVisibility(View.GONE);
    }

    private void hideTeamPopup(View view) {
        teamInputLayout.setVisibility(View.GONE);
    }

    private void hideNoChallengePopup(View view) {
        noChallengeLayout.setVisibility(View.GONE);
    }

    // Shrinks the text from the separator to the end.
    private SpannableStringBuilder formatBalance(String value, char separator, float sizeMultiplier) {
        RelativeSizeSpan sizeSpan = new RelativeSizeSpan(sizeMultiplier);
        SpannableStringBuilder spannable = new SpannableStringBuilder(value);
        spannable.setSpan(sizeSpan, value.indexOf(separator), value.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /**
     * Starts a refresh chain. The progress dialog shows only on the first call, and while
     * isNavigatingAway is set the player request is left to onResume.
     */
    private void loadUserData() {
        if (isFirstLoad) {
            isFirstLoad = false;
            AppUtils.showProgress(this, getString(R.string.please_wait));
        }
        if (!isNavigatingAway) {
            isLoadingGames = true;
            ApiClient.loadPlayer(this, balanceCallback);
        }
    }

    /**
     * Runs after each games response. With no live game it clears MobistarUtils.isSyncing and
     * stops, and while that flag is set it waits. An unverified special game that is not
     * watch-only opens verification with request code 5462, whose OK result reloads the games.
     */
    private void checkGameEntry() {

        if (currentGame == null || currentGame.status != 1) {
            MobistarUtils.isSyncing = false;
            return;
        }

        if (MobistarUtils.isSyncing) {
            return;
        }

        if (isSpecialGame && watchOnly == 0 && !isGameVerified) {
            Intent intent = new Intent(HomeActivity.this, SpecialGameVerificationActivity.class);
            intent.putExtra("game_id", currentGameId);
            startActivityForResult(intent, 5462);
            return;
        }

        // Same entry rules as a live carousel tap, apart from special games, which are handled
        // above.
        if ((isGamePrivate && isGameVerified)
                || (isBattleGame == 1 && isGameVerified)
                || ((isGamePrivate || isBattleGame == 1) && watchOnly == 1)
                || (!isGamePrivate && isBattleGame != 1)) {
            openLiveGame();
            return;
        }

        showPrivateGamePopup(null);
    }

    private void refresh() {
        loadUserData();
    }

    /**
     * Opens ShowActivity only while ShowActivity.exitRequested is true, and sets it false just
     * before starting, so a second call does nothing until it is true again. Without lives in
     * userStats or without a currentGame nothing starts, although the game id has already been
     * saved.
     */
    private void openLiveGame() {
        isOpenGamesPending = false;
        if (!ShowActivity.exitRequested) {
            return;
        }

        MobistarUtils.saveGameId(currentGameId);
        Intent intent = new Intent(this, ShowActivity.class);

        try {
            if (userStats == null || !userStats.containsKey("lives") || currentGame == null) {
                return;
            }
            intent.putExtra("lives", userStats.get("lives"));
            // The stored 0 or 1 becomes the boolean extra.
            intent.putExtra("is_monthly_extra_life_package_active", userStats.get("is_monthly_extra_life_package_active") == 1);
            intent.putExtra("socket", currentGame.socket);
            intent.putExtra("streaming", currentGame.streaming);
            // The timing values come from gamesListCallback's live branch, which gives each of
            // them a default.
            intent.putExtra("answerTime", currentGame.answerTime);
            intent.putExtra("correctAnswerTime", currentGame.correctAnswerTime);
            intent.putExtra("winnersPopupTime", currentGame.winnersPopupTime);
            intent.putExtra("winnerPopupTime", currentGame.winnerPopupTime);
            intent.putExtra("totalQuestions", totalQuestions);
            intent.putExtra("eliminatePopupTime", currentGame.eliminatePopupTime);
            intent.putExtra("extraLifePopupTime", currentGame.extraLifePopupTime);
            intent.putExtra("game_title", currentGame.title);
            intent.putExtra("game_promoter", currentGame.promoter);

            if (videoTimerSetting != null) {
                intent.putExtra("video_timer_setting", videoTimerSetting.toString());
            }

            intent.putExtra("game_cover", currentGame.cover);
            intent.putExtra("team_name", selectedTeamName);
            intent.putExtra("is_battle_game", isBattleGame);
            intent.putExtra("isPrivate", isGamePrivate);
            intent.putExtra("isSpecial", isSpecialGame);
            intent.putExtra("isVerified", isGameVerified);

            // Clan id and avatar from the player response feed the live show's chat.
            intent.putExtra("clanIdForLiveGameChat", clanId);
            intent.putExtra("clanAvatarUrlForLiveGameChat", clanAvatarUrl);
            intent.putExtra("opening_titles_time", openingTitlesTime);
            ShowActivity.exitRequested = false;
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request codes handled here: 5462 for verification, 102 for open games, 101 for a played
        // game and menuRequestCode for the menu.
        if (resultCode == RESULT_OK && requestCode == 5462) {
            ApiClient.loadHomeGames(HomeActivity.this, gamesListCallback);
        }
        if (requestCode == openGamesRequestCode) {
            loadNextGames();
        }
        if (requestCode == 101) {
            if (resultCode == RESULT_OK) {
                try {
                    // Removes the played game from the open list only when it was not a past game;
                    // is_past_game defaults to true, and lastPlayedGameId arrives as a string that
                    // is parsed to int. Failures are ignored, and the strip is still reloaded.
                    if (data.hasExtra("lastPlayedGameId") && !data.getBooleanExtra("is_past_game", true)) {
                        int lastPlayedGameId = Integer.parseInt(data.getStringExtra("lastPlayedGameId"));
                        for (GameListResponse.GameEntry openGame : openGames) {
                            if (openGame.getGameIdNumber() == lastPlayedGameId) {
                                openGames.remove(openGame);
                                break;
                            }
                        }

                    }
                    openGamesAdapter.notifyDataSetChanged();
                } catch (Exception ex) {
                }
            }
            loadNextGames();
        }

        if (requestCode == menuRequestCode && resultCode == RESULT_OK) {
            Intent intent = null;
            int type = data.getIntExtra("type", 0);

            // Each menu type maps to a screen or an action. Types that set intent start it after
            // the switch, the rest act directly, and an unknown type does nothing.
            switch (type) {
                case 1:
                    intent = new Intent(this, TutorialActivity.class);
                    break;
                case 2:
                    sendSuggestionEmail();
                    break;
                case 3:
                    intent = new Intent(this, SettingsActivity.class).putExtra("countryISO", countryIso);
                    break;
                case 10:
                    openDocument("rules");
                    break;
                case 8:
                    openDocument("terms");
                    break;
                case 9:
                    openDocument("privacy");
                    break;
                case 5:
                    openFacebook();
                    break;
                case 7:
                    openTwitter();
                    break;
                case 6:
                    openInstagram();
                    break;
                case 11:
                    openLeaderboard();
                    break;
                case 12:
                    intent = new Intent(this, ClansHomeActivity.class);
                    break;
                case 13:
                    intent = new Intent(this, UnblockGamesActivity.class);
                    intent.putExtra("tutorialCorrectAnswerTime", tutorialCorrectAnswerTime);
                    intent.putExtra("tutorialQuestionsBetweenTime", tutorialQuestionsBetweenTime);
                    intent.putExtra("tutorialAnswerCollectTime", tutorialAnswerCollectTime);
                    break;
                case 14:
                    showMessage(data.getStringExtra("message"));
                    break;

            }
            if (intent != null) {
                startActivity(intent);
            }
        }
    }

    /**
     * Runs the first check on the calling thread; after that it reposts itself every 4 seconds.
     */
    void runGameCheck() {
        gameCheckRunnable.run();
    }

    void cancelGameCheck() {
        gameCheckHandler.removeCallbacks(gameCheckRunnable);
    }

    /**
     * Unknown keys get an empty title, and the URL always comes from MobistarUtils.buildPageUrl
     * with the same key.
     */
    private void openDocument(String key) {
        String title = "";
        switch (key) {
            case "rules":
                title = getString(R.string.tr_rules);
                break;
            case "privacy":
                title = getString(R.string.tr_privacy_policy);
                break;
            case "submit_trivia":
                title = getString(R.string.tr_submit_trivia);
                break;
            case "terms":
                title = getString(R.string.tr_terms_of_use);
                break;
        }
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("docTitle", title);
        intent.putExtra("docUrl", MobistarUtils.buildPageUrl(key));
        startActivity(intent);
    }

    /**
     * Plain dialog with an OK button; it is skipped when the activity is finishing so that nothing
     * attaches to a closing window.
     */
    private void showMessage(String message) {
        if (isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        AlertDialog dialog = builder.create();
        dialog.setMessage(message);
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.tr_ok), (DialogInterface dialog1, int which) -> {
            dialog1.dismiss();
        });
        dialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the soft keyboard hidden when the screen opens, even though the layout holds text
        // fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        setContentView(R.layout.activity_home);

        // Carousel sizes are taken from the screen width before initViews passes them on. Example:
        // 1080 px gives 810 px game cards and a spacing of 540 px (a quarter of it, 135 px, pads
        // each side). If the metrics fail, the 800/50 defaults stay.
        try {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int devWidth = displayMetrics.widthPixels;
            if (devWidth > 1) {
                carouselSpacing = (int) (devWidth * 0.50);
                gameCardWidth = (int) (devWidth - (devWidth * 0.25));
            }
        } catch (Exception ex) {
        }

        // Runs the Branch integration validator on each creation.
        io.branch.referral.validators.IntegrationValidator.validate(this);
        try {
            // A failure in view setup is only logged, so the activity still finishes creating.
            initViews();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Analytics starts with the key from resources and tracks foreground sessions for the
        // whole application.
        com.amplitude.api.AmplitudeClient analytics = com.amplitude.api.Amplitude.getInstance();
        analytics.initialize(this, getString(R.string.amplitude_key));
        analytics.enableForegroundTracking(getApplication());

        // Sets up the Zendesk help center that the how it works card opens, with an anonymous
        // identity.
        Zendesk.INSTANCE.init(this, getString(R.string.zendesk_url),
                getString(R.string.zendesk_appId), getString(R.string.zendesk_clientId));

        Zendesk.INSTANCE.setIdentity(new AnonymousIdentity());

        Support.INSTANCE.init(Zendesk.INSTANCE);

        // Registered after initViews, since it looks up the private input container.
        registerKeyboardListener();

        // Starts the 4-second game check loop that onDestroy cancels.
        runGameCheck();

        // Clears the stored referral code and source on each creation.
        SharedPreferences pref = getSharedPreferences("mobiStar", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("referral_code", "");
        editor.putString("Source", "");
        editor.commit();

        SharedPreferences prefClan = getSharedPreferences("mobiStar", MODE_PRIVATE);
        // A clan id stored in shared preferences is loaded once and then cleared, so later
        // creations skip it unless it is stored again.
        if (!TextUtils.isEmpty(prefClan.getString("clan_id", ""))) {

            joinClanById(prefClan.getString("clan_id", ""));
            SharedPreferences.Editor editorTemp = getSharedPreferences("mobiStar", MODE_PRIVATE).edit();
            editorTemp.putString("clan_id", "");
            editorTemp.commit();
        }

        // The clan name labels are looked up after initViews; only the ranking callbacks use them.
        secondClanName = findViewById(R.id.leadboard_second_clan);
        firstClanName = findViewById(R.id.leadboard_first_clan);
        thirdClanName = findViewById(R.id.leadboard_third_clan);


        secondClanName.setTypeface(mediumFont);
        firstClanName.setTypeface(mediumFont);
        thirdClanName.setTypeface(mediumFont);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the game check loop and the refresh timer, and removes the keyboard listener if it
        // was added.
        cancelGameCheck();
        this.stopRefreshTimer();
        if (isKeyboardListening) {
            keyboardRootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(
                    keyboardLayoutListener);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Connectivity monitoring starts on each resume; losing the connection dismisses the
        // progress dialog and shows the no-internet dialog.
        com.androidstudy.networkmanager.Tovuti.from(this).monitor((type, connected, isFast) -> {
            onConnectivityChanged(type, connected, isFast);
        });
        // Stops any running refresh timer before a new refresh chain starts.
        this.stopRefreshTimer();
        this.refresh();
        // Hides the keyboard half a second after resume.
        new Handler().postDelayed(() -> applyBackground(), 500);

        // After a return from settings, the leaderboard row or next games, the player is reloaded
        // directly and the flag is cleared.
        if (isNavigatingAway) {
            ApiClient.loadPlayer(this, balanceCallback);
            isNavigatingAway = false;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        AppUtils.dismissProgress();
    }

    private void applyBackground() {
        AppUtils.hideKeyboardFrom(this, findViewById(R.id.bcg));
    }

    /**
     * Sets isNavigatingAway so the player reloads on return, and passes the tutorial timings on.
     */
    private void openNextGames(View view) {
        isNavigatingAway = true;
        Intent intent = new Intent(this, NextGamesActivity.class);
        intent.putExtra("tutorialCorrectAnswerTime", tutorialCorrectAnswerTime);
        intent.putExtra("tutorialQuestionsBetweenTime", tutorialQuestionsBetweenTime);
        intent.putExtra("tutorialAnswerCollectTime", tutorialAnswerCollectTime);
        startActivity(intent);
    }

    /**
     * isOpenGamesPending makes the next games response reload the secondary lists, and the request
     * code reloads the strip on return.
     */
    private void openOpenGames(View view) {
        isOpenGamesPending = true;
        Intent intent = new Intent(this, NextOpenGamesActivity.class);
        intent.putExtra("tutorialCorrectAnswerTime", tutorialCorrectAnswerTime);
        intent.putExtra("tutorialQuestionsBetweenTime", tutorialQuestionsBetweenTime);
        intent.putExtra("tutorialAnswerCollectTime", tutorialAnswerCollectTime);
        startActivityForResult(intent, openGamesRequestCode);
    }

    /**
     * Each play method records the entry in selectedGame before the request, because
     * gameJoinCallback reads it.
     */
    private void playOpenGame(GameListResponse.GameEntry game) {
        selectedGame = game;
        AppUtils.showProgress(this, getString(R.string.please_wait));
        ApiClient.loadOpenGame(this, game, gameJoinCallback);
    }

    private void playRandomGame(GameListResponse.GameEntry game) {
        selectedGame = game;
        AppUtils.showProgress(this, getString(R.string.please_wait));
        ApiClient.loadMockQuestions(this, gameJoinCallback, game.getGameId());
    }

    private void playTimedGame(GameListResponse.GameEntry game) {
        selectedGame = game;
        AppUtils.showProgress(this, getString(R.string.please_wait));
        ApiClient.loadTimedGame(this, gameJoinCallback, game.getGameId());
    }


    /**
     * Highlights the players tab, dims the clans tab and loads the top players with a progress
     * dialog.
     */
    private void onPlayerTabClick(View view) {
        playerTab.setTextColor(getResources().getColor(R.color.new_blue));
        playerTab.setBackgroundColor(getResources().getColor(R.color.white));
        mobiClansTab.setTextColor(getResources().getColor(R.color.white));
        mobiClansTab.setBackgroundColor(getResources().getColor(R.color.white20tran));
        AppUtils.showProgress(this, getString(R.string.please_wait));
        ApiClient.loadTopPlayers(this, topPlayersCallback);
    }

    /**
     * Mirrors onPlayerTabClick for clans.
     */
    private void onMobiClansTabClick(View view) {
        mobiClansTab.setTextColor(getResources().getColor(R.color.new_blue));
        mobiClansTab.setBackgroundColor(getResources().getColor(R.color.white));
        playerTab.setTextColor(getResources().getColor(R.color.white));
        playerTab.setBackgroundColor(getResources().getColor(R.color.white20tran));
        AppUtils.showProgress(this, getString(R.string.please_wait));
        ApiClient.loadTopClans(this, topClansCallback);
    }

    /**
     * Cancels and purges the timer but keeps the reference; startRefreshTimer always creates a new
     * Timer.
     */
    private void stopRefreshTimer() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer.purge();
        }
    }

    /**
     * The first run comes after 1 ms, then one every refreshIntervalMs. run executes on the timer
     * thread and posts to mainHandler.
     */
    private void startRefreshTimer() {
        refreshTimer = new Timer();
        refreshTimerTask = new TimerTask() {

            private void refreshGames() {
                loadGames();
            }

            public void run() {
                mainHandler.post(() -> refreshGames());
            }
        };
        refreshTimer.schedule(refreshTimerTask, 1, refreshIntervalMs);
    }

    private void retryConnection() {
        showNoInternetDialog(HomeActivity.this);
    }

    /**
     * Only a lost connection triggers anything; the connection type and speed are not used.
     */
    private void onConnectivityChanged(int connectionType, boolean connected, boolean isFast) {
        if (!connected && !isFinishing()) {

            AppUtils.dismissProgress();
            new Handler().postDelayed(() -> retryConnection(), 60);
        }
    }

    static String getTag() {
        return TAG;
    }

    /**
     * Update prompt rules: a major update is forced, a minor one is optional, and patch and
     * revision updates can be skipped. The listener only logs events.
     */
    private void checkAppUpdate() {
        Siren siren = Siren.getInstance(this.getApplicationContext());
        siren.setSirenListener(new ISirenListener() {
            @Override
            public void onCancel() {
                Log.d(HomeActivity.getTag(), "onCancel");
            }

            @Override
            public void onError(Exception e) {
                Log.d(HomeActivity.getTag(), "onError");
                e.printStackTrace();
            }

            @Override
            public void onSkipVersion() {
                Log.d(HomeActivity.getTag(), "onSkipVersion");
            }

            @Override
            public void onDetectNewVersionWithoutAlert(String version) {
                Log.d(HomeActivity.getTag(), "onDetectNewVersionWithoutAlert: " + version);
            }

            @Override
            public void onShowUpdateDialog() {
                Log.d(HomeActivity.getTag(), "onShowUpdateDialog");
            }

            @Override
            public void onLaunchGooglePlay() {
                Log.d(HomeActivity.getTag(), "onLaunchGooglePlay");
            }
        });
        siren.setMajorUpdateAlertType(SirenAlertType.FORCE);
        siren.setMinorUpdateAlertType(SirenAlertType.OPTION);
        siren.setPatchUpdateAlertType(SirenAlertType.SKIP);
        siren.setRevisionUpdateAlertType(SirenAlertType.SKIP);

        // Portuguese texts are used when the system language is pt; other languages keep the
        // library's default.
        if (Resources.getSystem().getConfiguration().locale.getLanguage().equals("pt")) {
            siren.setLanguageLocalization(SirenSupportedLocales.PT);
        }
        siren.checkVersion(this, SirenVersionCheckType.IMMEDIATELY, "https://app.example/android_version/version.json");
    }

    private void onExtraAlertClose(View view) {
        AppUtils.hideKeyboard(this);
        extraAlertLayout.setVisibility(View.GONE);
    }

    private void onExtraAlertDone(View view) {
        AppUtils.shareReferralCode(this);
        extraAlertLayout.setVisibility(View.GONE);
    }

    /**
     * getPackageInfo throws when the app is not installed, which falls back to opening the web
     * page.
     */
    public void openFacebook() {
        try {
            this.getPackageManager().getPackageInfo("com.facebook.katana", 0);
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/exampleapp")));
        } catch (Exception e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/exampleapp")));
        }
    }

    /**
     * setPackage limits the intent to that app; ActivityNotFoundException means it is missing, so
     * the page opens in any browser.
     */
    public void openInstagram() {
        String instagramUrl = "https://www.instagram.com/exampleapp/";
        Uri webpage = Uri.parse(instagramUrl);
        Intent myAppLinkToInstagram = new Intent(Intent.ACTION_VIEW, webpage);
        myAppLinkToInstagram.setPackage("com.instagram.android");
        try {
            startActivity(myAppLinkToInstagram);
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.instagram.com/exampleapp/")));
        }
    }

    public void openTwitter() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/exampleapp")));
    }

    /**
     * Prefills an email with a question suggestion template; the message/rfc822 type steers the
     * chooser toward email apps.
     */
    public void sendSuggestionEmail() {
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"perguntas@app.example"});
        intent.putExtra(Intent.EXTRA_SUBJECT, "Sugestão de pergunta | ExampleApp");
        intent.putExtra(Intent.EXTRA_TEXT, "Sugestão de pergunta \n\nPergunta: \n\nSugestão de respostas \nA: \nB: \nC: \n\nResposta correta: \n");
        intent.setType("message/rfc822");
        this.startActivity(Intent.createChooser(intent, "Select Email Sending App :"));
    }

    /**
     * Shows the default avatar first, then the downloaded bitmap. fromCache true calls
     * getResponseOnlyFromNetwork, toCache false turns off response caching, and an empty url keeps
     * the default.
     */
    public void loadAvatar(ImageView img, Boolean fromCache, Boolean toCache, String url) {
        img.setImageDrawable(App.getAppContext().getDrawable(R.drawable.avatar));
        if (!TextUtils.isEmpty(url)) {
            com.androidnetworking.common.ANRequest.GetRequestBuilder req = com.androidnetworking.AndroidNetworking.get(url);
            if (fromCache) {
                req.getResponseOnlyFromNetwork();
            }
            if (!toCache) {
                req.doNotCacheResponse();
            }
            req.build().getAsBitmap(new com.androidnetworking.interfaces.BitmapRequestListener() {

                @Override
                public void onError(com.androidnetworking.error.ANError anError) {
                    // Download errors are only logged, so the default avatar stays.
                    Log.d("", anError.getErrorDetail());
                }

                @Override
                public void onResponse(Bitmap bitmap) {
                    if (img != null) {
                        img.setImageBitmap(bitmap);
                    }
                }
            });
        } else {
            img.setImageDrawable(App.getAppContext().getDrawable(R.drawable.avatar));
        }
    }

    private void onPowerUpsClick(View view) {
        showPowerUpsSheet();
    }

    /**
     * Card id 1 opens the leaderboard; 2 opens the challenge prize page, or the no-challenge popup
     * when there is none; 3 opens the help center when online. Other ids do nothing.
     */
    private void onHomeItemClick(int position, CarouselCard item) {
        if (item.getId() == 1) {
            openLeaderboard();
        } else if (item.getId() == 2) {
            if (!TextUtils.isEmpty(challengePrizeUrl) && challengePrizeUrl.length() > 0) {
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("docTitle", "");
                intent.putExtra("docUrl", challengePrizeUrl);
                startActivity(intent);
            } else {
                noChallengeLayout.setVisibility(View.VISIBLE);
            }
        } else if (item.getId() == 3) {
            if (AppUtils.isNetworkAvailable(this)) {
                HelpCenterActivity.builder().show(this);
            } else {
                showNoInternetDialog(this);
            }
        }
    }
}
