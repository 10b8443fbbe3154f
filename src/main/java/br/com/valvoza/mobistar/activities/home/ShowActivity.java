/*
 * Runs one live quiz show screen: it reads game settings from the launching Intent, builds the
 * video, question, popup and chat views, then opens a socket.io connection whose events drive the
 * game. Socket callbacks hop to the UI thread and update shared flags such as hasAnswered,
 * watchOnly, livesDepleted and lifeUsable, which decide which lives icons, watch-only eye and
 * popups appear. QuestionFragment, VideoFragment and the popup fragments report back through the
 * listener methods near the end, which in turn emit answers, chat lines and life use over the same
 * socket. Pausing the screen disconnects the socket and finishes the activity.
 */
package br.com.valvoza.mobistar.activities.home;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.transition.ChangeBounds;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import br.com.valvoza.mobistar.AppUtils;
import br.com.valvoza.mobistar.R;
import br.com.valvoza.mobistar.activities.base.ErrorDialogActivity;
import br.com.valvoza.mobistar.fragments.EliminatePopupFragment;
import br.com.valvoza.mobistar.fragments.ExtraPopupFragment;
import br.com.valvoza.mobistar.fragments.QuestionFragment;
import br.com.valvoza.mobistar.fragments.VideoFragment;
import br.com.valvoza.mobistar.fragments.WinnerFragment;
import br.com.valvoza.mobistar.helpers.ChatAdapter;
import br.com.valvoza.mobistar.helpers.MobistarUtils;
import br.com.valvoza.mobistar.helpers.PillBackgroundListener;
import br.com.valvoza.mobistar.model.Player;
import br.com.valvoza.mobistar.model.LabelValue;
import br.com.valvoza.mobistar.utils.AnalyticsEvents;
import br.com.valvoza.mobistar.utils.KeyboardHeightPopup;
import br.com.valvoza.mobistar.utils.ScrollPageTransformer;
import br.com.valvoza.mobistar.utils.SoundPlayerManager;
import br.com.valvoza.mobistar.utils.textanimation.SecretTextView;
import br.com.valvoza.mobistar.views.FollowUseWrapHeightViewPager;

import com.airbnb.lottie.LottieAnimationView;
import com.bosphere.fadingedgelayout.FadingEdgeLayout;
import com.androidstudy.networkmanager.Tovuti;
import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import io.socket.client.Ack;
import io.socket.client.IO;
import io.socket.client.Socket;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import mehdi.sakout.fancybuttons.FancyButton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the five fragment listener interfaces so the fragments placed in
 * question_framelayout, video_framelayout and show_framelayout can call back into the game state
 * held here.
 */
public class ShowActivity extends ErrorDialogActivity implements EliminatePopupFragment.OnEliminateListener, ExtraPopupFragment.OnExtraListener, WinnerFragment.WinnerListener, QuestionFragment.QuestionListener, VideoFragment.VideoListener {

    /**
     * Static, so it outlives this instance; onCreate clears it, and while it is set onResume hides
     * showFrame and handleWatch does nothing.
     */
    public static boolean hideShowFrame;
    /**
     * Read only together with winnersActive in onResume, where it lets a single resume pass after
     * winners arrived and is then cleared.
     */
    public static boolean skipNextResume;
    /**
     * Set by handleWinners and cleared in onCreate; while true, onResume finishes the screen
     * unless skipNextResume is set, and handleWatch is ignored.
     */
    static boolean winnersActive;
    /**
     * Starts true, is set false in onCreate and back to true on each exit path: exitShow, the
     * already-using dialog, back press and the winners resume.
     */
    static boolean exitRequested = true;

    FrameLayout showFrame;
    VideoView videoView;
    LottieAnimationView lottieView;
    SecretTextView animatedText;
    /**
     * Parsed from video_timer_setting in onCreate; zero or less suppresses playTransition types 2
     * and 3.
     */
    int questionsBetweenTime;
    /**
     * Stays 0 when the opening-titles-time entry is missing or "00:00", which turns off the
     * countdown in handleOpeningTitlesTime.
     */
    int openingTitlesSetting;
    /**
     * Zero or less suppresses playTransition type 6.
     */
    int answerCollectTime;
    ChatAdapter chatAdapter;
    int winnersTime;
    ChatAdapter clanChatAdapter;
    /**
     * Zero or less keeps showEliminatePopup from showing the popup, though it still sets
     * watchOnly.
     */
    int eliminatePopupSetting;
    Socket socketClient;
    /**
     * Zero or less keeps showExtraLifePopup from showing the popup, though its flag changes still
     * happen.
     */
    int extraLifePopupSetting;
    int prizePerWinner;
    /**
     * Remaining opening countdown in milliseconds, derived from the server's elapsed seconds in
     * handleOpeningTitlesTime.
     */
    int countdownMillis;
    CountDownTimer openingTimer;
    /**
     * Kept after a winners event so a later winners-popup event can show the same data again.
     */
    JSONArray winnersArray;
    /**
     * Counts like having a life in updateLivesUi and onAnswerRevealed.
     */
    boolean hasMonthlyExtraLife;
    Runnable questionTimeout;
    String questionText;
    boolean isFree;
    FollowUseWrapHeightViewPager chatPager;
    ScrollView nestedScroll;
    TextView gameTitleView;
    CircleImageView gameAvatar;
    TextView offeredByView;
    Runnable titleRunnable;
    String clanChatTopic;
    private ImageView livesIcon;
    String clanAvatarUrl;
    private ImageView livesMoreIcon;
    private ImageView clanLivesIcon;
    LinearLayout dotsSecond;
    private CardView livesCard;
    LinearLayout dotsThird;
    private CardView livesMoreCard;
    TextView messageInfo;
    FrameLayout videoFrame;
    private CardView clanLivesCard;
    String socketData;
    TextView clanMessageInfo;
    LinearLayout fabDisableStream;
    TextView tvTime;
    String streamingUrl;
    LinearLayout viewersContainer;
    FadingEdgeLayout chatFadingEdge;
    VideoFragment videoFragment;
    ImageView sendFab;
    FadingEdgeLayout clanFadingEdge;
    ImageView watchOnlyEye;
    RelativeLayout clanSendFab;
    ImageView appIcon;
    CircleImageView avatarView;
    TextView viewersCount;
    LinearLayout watchOnlyClose;
    ConstraintLayout watchOnlyInput;
    String gameOrder;
    FancyButton teamButton;
    int openingTitlesTime;
    RecyclerView chatList;
    boolean isPrivate;
    RecyclerView clanChatList;
    boolean isSpecial;
    ImageView sendButton;
    boolean isVerified;
    EditText chatInput;
    String teamName;
    RelativeLayout chatFieldContainer;
    String gameCover;
    String gameTitle;
    ConstraintLayout questionLayout;
    String gamePromoter;
    FrameLayout questionFrame;
    RelativeLayout mainChat;
    QuestionFragment questionFragment;
    RelativeLayout timeAndText;
    /**
     * Replaced in onCreate by the totalQuestions extra; showNextQuestionIntro parses it as an
     * integer when it is not empty.
     */
    String totalQuestions = "";
    /**
     * Only ever set to true in this class, so the winners popup is shown at most once per screen
     * instance.
     */
    boolean winnersShowing = false;
    /**
     * Cleared by the first life_used reply, success or not; once false, updateLivesUi shows the
     * empty icons and onAnswerRevealed no longer offers an extra life.
     */
    boolean lifeUsable = true;
    boolean chatEnabled = true;
    boolean streamVisible = true;
    int answerTime = 0;
    int correctAnswerTime = 0;
    int eliminatePopupSeconds = 0;
    int extraLifePopupSeconds = 0;
    int winnersPopupSeconds = 0;
    int winnerPopupSeconds = 0;
    /**
     * TRUE while the player can still answer; set FALSE when the answer timer runs out or the
     * server rejects the answer (paid games only), and back to TRUE when an extra life is used.
     */
    Boolean hasAnswered = Boolean.TRUE;
    /**
     * TRUE once the player has no way back into the question round; passed to the question
     * fragment so it can draw the matching state.
     */
    Boolean livesDepleted = Boolean.FALSE;
    /**
     * Lives count from the intent; read here only for the icons and the extra-life decision.
     */
    int lives = 0;
    Boolean isLastQuestion = Boolean.FALSE;
    /**
     * Runs questionTimeout and the delayed countdown animation steps; onDestroy drops everything
     * queued on it.
     */
    Handler handler = new Handler();
    /**
     * -1 means no answer; reset for each question and emitted by sendAnswer.
     */
    int selectedAnswer = -1;
    /**
     * Once true the player only spectates: set by both popups and by onAnswerRevealed, cleared
     * only when an extra life is accepted in onExtraResult.
     */
    private boolean watchOnly = false;
    /**
     * Guards playTransition against overlapping runs; cleared by resetQuestionState or when
     * playTransition fails.
     */
    boolean transitionPlaying = false;
    /**
     * Set when the extra-life popup is requested, so onAnswerRevealed offers it at most once.
     */
    private boolean extraLifeOffered = false;
    /**
     * Used only for the title loop, so its runnable can be removed without touching the question
     * timeout on handler.
     */
    Handler titleHandler = new Handler();
    int battleType = 0;
    ArrayList<LabelValue> titles = new ArrayList<>();
    /**
     * True from the first question event until winners arrive; pause-game and play-game only touch
     * the question timer while it is set.
     */
    boolean questionFragmentReady = false;
    /**
     * Armed by each question event and consumed by onQuestionClosed, which plays the type 6
     * transition once per question.
     */
    boolean openingTitlesPending = false;
    boolean showWatchEye = true;
    JSONArray extraWinners = null;
    /**
     * Index of the next title to show; wraps to 0 so the titles loop.
     */
    int titleIndex = 0;
    int titleDelayMs = 0;
    SoundPlayerManager sfxPlayer = new SoundPlayerManager();
    SoundPlayerManager bgMusicPlayer = new SoundPlayerManager();
    int clanId = 0;
    /**
     * Number of chat pager pages: 2 without a clan, 3 with one; set in onCreate before the adapter
     * reads it.
     */
    int pageCount = 2;
    KeyboardHeightPopup keyboardPopup = null;
    /**
     * Chooses where sendChatMessage sends text; set by the public and clan chat buttons.
     */
    boolean clanChatSelected = false;

    /**
     * Socket listeners are called off the main thread, so each on...Event wrapper reposts its work
     * with runOnUiThread before any view is touched.
     */
    private void onQuestionEvent(final Object[] args) {
        runOnUiThread(() -> handleQuestion(args));
    }

    /**
     * Expects the viewer count as an Integer in args[0]; any other type throws ClassCastException
     * here.
     */
    private void handleStats(Object[] args) {
        int viewers = (Integer) args[0];
        viewersCount.setText(formatCount(viewers));
    }

    private void onCorrectEvent(final Object[] args) {
        runOnUiThread(() -> handleCorrect(args));
    }

    /**
     * Setting isNetworkBusy makes later onResume calls show the already-using dialog instead of
     * opening a socket.
     */
    private void handleSocketExists() {
        AnalyticsEvents.logEvent(AnalyticsEvents.calledSocketSocketExists, null);
        Log.d("socket-exists,", "socket-exists");
        MobistarUtils.isNetworkBusy = true;
        showAlreadyUsingDialog();
    }

    /**
     * Collapses the chat overlay; showChatInputs brings back the list and bottom option rows
     * afterwards.
     */
    private void hideChatViews() {
        mainChat.setVisibility(View.GONE);
        nestedScroll.setVisibility(View.GONE);
        chatFieldContainer.setVisibility(View.GONE);
    }

    private void onWinnersEvent(Object[] args) {
        runOnUiThread(() -> handleWinners(args));
    }

    /**
     * Builds the public and clan chat lists, each with its own adapter and a layout manager
     * stacked from the end, plus an observer that scrolls to the newest item on every insert so
     * new lines stay in view.
     */
    private void initChat() {
        chatList = findViewById(R.id.chatList);
        clanChatList = findViewById(R.id.clanChatList);
        sendButton = findViewById(R.id.chat_bt_send);

        chatFieldContainer = findViewById(R.id.chat_field_container);
        chatFieldContainer.addOnLayoutChangeListener(new PillBackgroundListener());
        chatInput = findViewById(R.id.chatEditText);
        chatInput.setTypeface(regularFont);

        chatAdapter = new ChatAdapter(this, new ArrayList<>());
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        linearLayoutManager.setStackFromEnd(true);
        chatList.setLayoutManager(linearLayoutManager);
        chatList.setItemAnimator(new DefaultItemAnimator());
        chatAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                linearLayoutManager.scrollToPosition(chatAdapter.getItemCount() - 1);
            }
        });
        chatList.setAdapter(chatAdapter);

        final LinearLayoutManager clanLayoutManager = new LinearLayoutManager(getApplicationContext());
        clanLayoutManager.setStackFromEnd(true);
        clanChatAdapter = new ChatAdapter(this, new ArrayList<>());
        clanChatList.setLayoutManager(clanLayoutManager);
        clanChatList.setItemAnimator(new DefaultItemAnimator());
        clanChatAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                clanLayoutManager.scrollToPosition(clanChatAdapter.getItemCount() - 1);
            }
        });
        clanChatList.setAdapter(clanChatAdapter);

        // The clan avatar is loaded only when a URL was passed; otherwise the layout's own image
        // stays.
        if (!TextUtils.isEmpty(clanAvatarUrl)) {
            CircleImageView image = findViewById(R.id.clanChatAvatar);
            Glide.with(this).load(clanAvatarUrl).placeholder(R.drawable.avatar).into(image);
        }

        chatInput.setOnEditorActionListener((v, actionId, event) -> onChatEditorAction(v, actionId, event));
        chatInput.setOnFocusChangeListener((v, hasFocus) -> onChatFocusChanged(v, hasFocus));

        // The chat starts collapsed; the send fabs open it through showChatViews.
        hideChatViews();
        setupSendButton();
    }

    /**
     * Handles play-game: restarts the question countdown only while questionFragmentReady is set,
     * and any exception is just logged.
     */
    private void resumeGame() {
        try {
            AnalyticsEvents.logEvent(AnalyticsEvents.socketPlayGame, null);
            if (questionFragmentReady) {
                questionFragment.restartTimer();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The count is checked before adding, so the dots and hint disappear from the second message
     * on, not on the first. From five items a 60 dp top fade is applied to the list.
     */
    private void addChatMessage(Player message) {
        if (chatAdapter.getItemCount() >= 1) {
            dotsSecond.setVisibility(View.GONE);
            messageInfo.setVisibility(View.GONE);
        }
        chatAdapter.addMessage(message);
        if (chatAdapter != null && chatAdapter.getItemCount() >= 5)
            chatFadingEdge.setFadeSizes(MobistarUtils.dpToPx(60), 0, 0, 0);
    }

    /**
     * Re-shows the winners stored by the last winners event, unless no winners arrived yet or the
     * popup already appeared.
     */
    private void onWinnersPopupEvent(Object[] args) {
        runOnUiThread(() -> {
            AnalyticsEvents.logEvent(AnalyticsEvents.displayedWinnerPopup, null);
            if (winnersArray != null && !winnersShowing) {
                showWinners(prizePerWinner, winnersArray, extraWinners);
            }
        });
    }

    /**
     * Requesting focus on the input raises the soft keyboard through onChatFocusChanged.
     */
    private void showChatViews() {
        mainChat.setVisibility(View.VISIBLE);
        nestedScroll.setVisibility(View.VISIBLE);
        chatFieldContainer.setVisibility(View.VISIBLE);
        chatInput.requestFocus();
    }

    /**
     * Handles pause-game by cancelling the question timer, under the same questionFragmentReady
     * rule as resumeGame.
     */
    private void pauseGame() {
        try {
            AnalyticsEvents.logEvent(AnalyticsEvents.socketPausedGame, null);
            if (questionFragmentReady) {
                questionFragment.cancelTimer();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Redraws the watch-only eye and the three lives icons from the shared flags. With timedOut
     * false, a spectator gets the red eye and a player who missed the answer the yellow eye; both
     * also sync the question fragment and return. Otherwise hearts appear when a life can still be
     * used, and the empty icons in every other case.
     */
    private void updateLivesUi(boolean timedOut) {
        if (!timedOut) {
            watchOnlyEye.setVisibility(View.GONE);
            if (watchOnly) {
                watchOnlyEye.setImageResource(R.mipmap.ic_watch_only_eye_red);
                watchOnlyEye.setVisibility(View.VISIBLE);
                if (questionFragment == null) {
                    return;
                }
                questionFragment.updateWatchIcon(true, hasAnswered, livesDepleted);
                return;
            }
            if (!hasAnswered && showWatchEye) {
                watchOnlyEye.setImageResource(R.mipmap.ic_watch_only_eye_yellow);
                watchOnlyEye.setVisibility(View.VISIBLE);
                if (questionFragment == null) {
                    return;
                }
                questionFragment.updateWatchIcon(watchOnly, hasAnswered, livesDepleted);
                return;
            }
            // Reads as (not the last question, or no lives and no monthly pass) and lifeUsable.
            // Example: lives 2, question 5 of 10, lifeUsable true gives hearts; the same on the
            // last question fails the test and falls through to the empty icons.
            if ((!isLastQuestion || lives <= 0 && !hasMonthlyExtraLife) && lifeUsable) {
                if (lives > 0 || hasMonthlyExtraLife) {
                    livesIcon.setImageResource(R.drawable.ic_heart_lives_new);
                    livesCard.setVisibility(View.VISIBLE);
                    livesMoreIcon.setImageResource(R.drawable.ic_heart_lives_new);
                    clanLivesIcon.setImageResource(R.drawable.ic_heart_lives_new);
                    livesMoreCard.setVisibility(View.VISIBLE);
                    clanLivesCard.setVisibility(View.VISIBLE);
                    return;
                }
                if (lives > 0) {
                    return;
                }
            }
        } else {
            if (!hasAnswered) {
                watchOnlyEye.setVisibility(View.VISIBLE);
                watchOnlyEye.setImageResource(R.mipmap.ic_watch_only_eye_yellow);
                return;
            }
            if (lives > 0) {
                return;
            }
            watchOnlyEye.setVisibility(View.GONE);
        }
        // Reached whenever no earlier branch returned: every lives card shows the no-lives icon.
        livesIcon.setImageResource(R.drawable.ic_no_lives_new);
        livesCard.setVisibility(View.VISIBLE);
        livesMoreIcon.setImageResource(R.drawable.ic_no_lives_new);
        clanLivesIcon.setImageResource(R.drawable.ic_no_lives_new);
        livesMoreCard.setVisibility(View.VISIBLE);
        clanLivesCard.setVisibility(View.VISIBLE);
    }

    private void onEndEvent(Object[] args) {
        runOnUiThread(() -> handleEnd());
    }

    /**
     * Same rules as addChatMessage, applied to the clan page's dots, hint and fade.
     */
    private void addClanMessage(Player message) {
        if (clanChatAdapter.getItemCount() >= 1) {
            dotsThird.setVisibility(View.GONE);
            clanMessageInfo.setVisibility(View.GONE);
        }
        clanChatAdapter.addMessage(message);
        if (clanChatAdapter != null && clanChatAdapter.getItemCount() >= 5)
            clanFadingEdge.setFadeSizes(MobistarUtils.dpToPx(60), 0, 0, 0);
    }

    /**
     * Each question event marks the fragment ready, arms openingTitlesPending, reads is_free,
     * clears transition overlays and shows the question. A missing is_free key throws
     * JSONException, which is only logged and skips the question.
     */
    private void handleQuestion(Object[] args) {
        JSONObject questionData = (JSONObject) args[0];
        try {
            openingTitlesPending = true;
            questionFragmentReady = true;
            isFree = questionData.getBoolean("is_free");
            resetQuestionState();

            showQuestion(questionData);
            // Background music starts only when nothing plays, so it does not restart on every
            // question.
            boolean needsMusic = !bgMusicPlayer.isAnyPlaying();
            if (needsMusic) {
                bgMusicPlayer.stopAll();
                bgMusicPlayer.playSound(this, R.raw.live_bg_music_without_extra_life, 0, true);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Looks up and configures every view, the fragments and the chat pager. Runs after the intent
     * extras are read in onCreate, since it uses gameCover, gameTitle, gamePromoter, teamName,
     * battleType and streamingUrl.
     */
    private void initViews() {
        videoView = findViewById(R.id.vv);
        timeAndText = findViewById(R.id.rlTimeAndText);
        lottieView = findViewById(R.id.vLottie);
        animatedText = findViewById(R.id.textviewAnimation);
        animatedText.setDuration(1000);
        animatedText.setIsVisible(true);

        tvTime = findViewById(R.id.tvTime);
        tvTime.setVisibility(View.GONE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        watchOnlyEye = findViewById(R.id.ic_watch_only_eye);

        appIcon = findViewById(R.id.show_app_icon);

        livesIcon = findViewById(R.id.iv_lives);
        livesMoreIcon = findViewById(R.id.iv_lives_more);
        clanLivesIcon = findViewById(R.id.clan_iv_lives);
        livesCard = findViewById(R.id.card_lives);
        livesMoreCard = findViewById(R.id.card_lives_more);
        clanLivesCard = findViewById(R.id.clan_card_lives);

        mainChat = findViewById(R.id.rlMainChat);
        dotsSecond = findViewById(R.id.llDotsSecond);
        dotsThird = findViewById(R.id.llDotsThird);
        messageInfo = findViewById(R.id.messageInfoTextView);
        clanMessageInfo = findViewById(R.id.clanMessageInfoTextView);

        mainChat.setOnClickListener(v -> onMainChatClick(v));

        // The popup reports keyboard height changes to moveChatForKeyboard; it is kept in
        // keyboardPopup so onStop can dismiss it.
        KeyboardHeightPopup popup = new KeyboardHeightPopup(this);
        popup.showPopup();
        popup.setListener(height -> moveChatForKeyboard(height));
        keyboardPopup = popup;

        teamButton = findViewById(R.id.team_name);
        teamButton.setCustomTextFont(R.font.sf_pro_text_bold);

        nestedScroll = findViewById(R.id.nestedScroll);
        LinearLayout showDescription = findViewById(R.id.viewShowDesc);
        gameTitleView = findViewById(R.id.txtShowTitle);
        gameAvatar = findViewById(R.id.game_avatar_show);
        offeredByView = findViewById(R.id.txtShowOffedBy);
        gameTitleView.setTypeface(boldFont);
        offeredByView.setTypeface(mediumFont);

        Glide.with(this).load(gameCover).placeholder(R.drawable.avatar_yellow).into(gameAvatar);

        gameTitleView.setText(gameTitle);

        // The span starts at the prefix length and runs to the end, so with a 20-character prefix
        // and promoter "abc" the characters 20 to 24, " @abc", turn yellow. Any error is ignored
        // and the plain text stays.
        String offered_by = getString(R.string.this_game_is_an_offering);
        offeredByView.setText(offered_by + " @" + gamePromoter);

        try {
            Spannable wordToSpan = new SpannableString(offeredByView.getText());
            wordToSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.yellow)), offered_by.length(), offeredByView.getText().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            offeredByView.setText(wordToSpan);
        } catch (Exception ignored) {
        }

        // Battle games (battleType 1) show the team pill, with the team name for verified players
        // and the watching-only label otherwise; other games hide it.
        if (battleType == 1) {
            if (!isPrivate && !isSpecial && battleType != 1 || isVerified) {
                teamButton.setText(teamName);
            } else {
                teamButton.setText(getString(R.string.tr_watching_only));
            }
            teamButton.setVisibility(View.VISIBLE);
        } else {
            teamButton.setVisibility(View.GONE);
        }

        // Both fades start at zero; addChatMessage and addClanMessage turn on a 60 dp top fade
        // once five messages exist.
        chatFadingEdge = findViewById(R.id.fading_edge_layout);
        chatFadingEdge.setFadeEdges(true, false, false, false);
        chatFadingEdge.setFadeSizes(0, 0, 0, 0);

        clanFadingEdge = findViewById(R.id.clan_fading_edge_layout);
        clanFadingEdge.setFadeEdges(true, false, false, false);
        clanFadingEdge.setFadeSizes(0, 0, 0, 0);

        viewersContainer = findViewById(R.id.activity_show_viewers_container);
        viewersContainer.addOnLayoutChangeListener(new PillBackgroundListener());

        // Draws the starting lives icons from the lives and monthly pass values read in onCreate.
        updateLivesUi(false);
        findViewById(R.id.llClose).setOnClickListener(v -> hideOptionMenu(v));
        avatarView = findViewById(R.id.img_avatar);
        watchOnlyClose = findViewById(R.id.watch_only_alert_bt_close);
        watchOnlyInput = findViewById(R.id.watchonly_input_container);
        watchOnlyInput.setVisibility(View.GONE);
        MobistarUtils.getCurrentPlayer().loadAvatar(avatarView);
        watchOnlyClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                watchOnlyInput.setVisibility(View.GONE);
            }
        });

        fabDisableStream = findViewById(R.id.fab_disable_streaming);
        fabDisableStream.setOnClickListener(v -> toggleStream(v));

        ((TextView) findViewById(R.id.tvDisableStream)).setTypeface(boldFont);

        sendFab = findViewById(R.id.fab_send_message);
        sendFab.setOnClickListener(v -> onChatButtonClick(v));
        clanSendFab = findViewById(R.id.clan_fab_send_message);
        clanSendFab.setOnClickListener(v -> onClanChatClick(v));
        appIcon.setOnClickListener(v -> onAppIconClick(v));
        viewersCount = findViewById(R.id.show_lb_viewers);
        viewersCount.setTypeface(boldFont);
        viewersCount.setText("0");

        questionLayout = findViewById(R.id.question);
        questionFrame = findViewById(R.id.question_framelayout);
        // Both fragments are created with the streaming URL and committed into their containers;
        // the question panel stays hidden until the first question event.
        questionFragment = QuestionFragment.newInstance(streamingUrl);
        getFragmentManager().beginTransaction().replace(R.id.question_framelayout, questionFragment).commit();
        questionLayout.setVisibility(View.GONE);

        videoFrame = findViewById(R.id.video_framelayout);
        videoFragment = VideoFragment.newInstance(streamingUrl);
        getFragmentManager().beginTransaction().replace(R.id.video_framelayout, videoFragment).commit();

        chatPager = findViewById(R.id.chat);
        chatPager.setPageTransformer(false, new ScrollPageTransformer());

        final ChatPagerAdapter chatPagerAdapter = new ChatPagerAdapter();
        chatPager.setAdapter(chatPagerAdapter);

        // On each page change both lists are hidden and the dots and hints shown; 700 ms later
        // only the selected list is revealed, and page 0 keeps both lists hidden.
        chatPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            private void showPage(int position) {
                switch (position) {
                    case 1:
                        chatList.setVisibility(View.VISIBLE);
                        dotsSecond.setVisibility(View.GONE);
                        messageInfo.setVisibility(View.GONE);
                        break;
                    case 2:
                        clanChatList.setVisibility(View.VISIBLE);
                        dotsThird.setVisibility(View.GONE);
                        clanMessageInfo.setVisibility(View.GONE);
                        break;
                }
            }

            @Override
            public void onPageSelected(final int position) {
                chatPagerAdapter.notifyDataSetChanged();
                chatList.setVisibility(View.GONE);
                clanChatList.setVisibility(View.GONE);
                dotsSecond.setVisibility(View.VISIBLE);
                messageInfo.setVisibility(View.VISIBLE);
                dotsThird.setVisibility(View.VISIBLE);
                clanMessageInfo.setVisibility(View.VISIBLE);
                new Handler().postDelayed(() -> showPage(position), 700);
            }

            @Override
            public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(final int state) {
            }
        });

        ConstraintLayout message = findViewById(R.id.message);
        RelativeLayout swipeInfoll = findViewById(R.id.swipeInfoll);
        showFrame = findViewById(R.id.show_framelayout);
        showFrame.setVisibility(View.GONE);
        // Created once so handler.removeCallbacks can match the same instance in onAnswerSelected
        // and finishQuestion.
        questionTimeout = () -> onQuestionTimeout();
        initChat();
    }

    /**
     * A false first ack value counts as a rejected answer, and for paid games hasAnswered drops to
     * FALSE as if time had run out.
     */
    private void onAnswerAck(final Object[] args) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!(Boolean) args[0]) {
                    stopAnswerTimer();
                }
            }
        });
    }

    /**
     * Formats in the default locale: 999 gives "999", 1234 gives "1.2K", 99999 gives "100.0K"
     * after rounding, and 250000 gives "250K".
     */
    private String formatCount(int count) {
        if (count < 1000) {
            return String.format("%d", count);
        }
        if (count < 100000) {
            return String.format("%.1fK", count / 1000.0f);
        }
        return String.format("%.0fK", count / 1000.0f);
    }

    /**
     * For free games args[0] is not read and 0 is passed as the correct answer; args[1] carries
     * the answer data. showWatchEye is re-enabled and transition overlays cleared before the
     * reveal.
     */
    private void handleCorrect(Object[] args) {
        try {
            int correctAnswer = 0;
            if (!isFree) {
                correctAnswer = (Integer) args[0];
            }
            JSONObject answerData = (JSONObject) args[1];
            showWatchEye = true;
            resetQuestionState();
            showCorrectAnswer(correctAnswer, answerData);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Hides the keyboard and the chat overlay, clears the text, then restores the list and option
     * rows.
     */
    private void closeChatInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(chatInput.getWindowToken(), 0);
        hideChatViews();
        chatInput.setText("");
        showChatInputs();
    }

    /**
     * Puts the player back in the round, as after an accepted extra life, and redraws the icons.
     */
    private void resetAnswerTimer() {
        hasAnswered = Boolean.TRUE;
        updateLivesUi(false);
    }

    /**
     * Expects the prize per winner as an Integer, the winners as a JSONArray and an optional third
     * JSONArray of battle winners; a bad third value is logged and left null. Clearing
     * questionFragmentReady stops pause and play events from touching the timer.
     */
    private void handleWinners(Object[] args) {
        AnalyticsEvents.logEvent(AnalyticsEvents.calledSocketWinners, null);
        questionFragmentReady = false;
        winnersActive = true;
        prizePerWinner = (Integer) args[0];
        winnersArray = (JSONArray) args[1];
        extraWinners = null;
        try {
            if (args.length > 2) {
                extraWinners = (JSONArray) args[2];
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (!winnersShowing) {
            showWinners(prizePerWinner, winnersArray, extraWinners);
        }
    }

    /**
     * Free games ignore timeouts. Paid games mark the question as missed; spectators skip the
     * redraw since their red eye is already set.
     */
    private void markTimerExpired() {
        if (!isFree) {
            hasAnswered = Boolean.FALSE;
            if (!watchOnly) {
                updateLivesUi(true);
            }
        }
    }

    private void setupSendButton() {
        sendButton.setOnClickListener(v -> onSendClick(v));
    }

    /**
     * Only the IME done action sends; other actions return false so the input keeps its default
     * handling.
     */
    private boolean onChatEditorAction(TextView view, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            sendChatMessage(chatInput.getText().toString());
            chatInput.setText("");
            closeChatInput();
            return true;
        }
        return false;
    }

    /**
     * The end event leaves the screen and then drops the socket.
     */
    private void handleEnd() {
        AnalyticsEvents.logEvent(AnalyticsEvents.calledSocketEnd, null);
        exitShow();
        disconnectSocket();
    }

    /**
     * Tells the player the account is already in use elsewhere; OK closes the screen.
     */
    private void showAlreadyUsingDialog() {
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setMessage(getString(R.string.already_using_app));
        dialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.tr_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface di, int which) {
                        di.dismiss();
                        AppUtils.hideKeyboard(ShowActivity.this);
                        ShowActivity.this.finish();
                        exitRequested = true;
                    }
                });
        // The dialog is not shown once the activity is finishing.
        if (!isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Hides the keyboard and finishes the activity, also setting MobistarUtils.isSyncing.
     */
    private void exitShow() {
        MobistarUtils.isSyncing = true;
        AppUtils.hideKeyboard(this);
        finish();
        exitRequested = true;
    }

    /**
     * Gaining focus, as showChatViews requests, raises the keyboard; losing it collapses the chat
     * and restores the option rows.
     */
    private void onChatFocusChanged(View view, boolean hasFocus) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (hasFocus) {
            imm.showSoftInput(chatInput, InputMethodManager.SHOW_IMPLICIT);
        } else {
            imm.hideSoftInputFromWindow(chatInput.getWindowToken(), 0);
            hideChatViews();
            showChatInputs();
        }
    }

    /**
     * Shows the answer result on the question panel, replacing the video, and animates the panel
     * into place with an overshoot.
     */
    private void showCorrectAnswer(int answer, JSONObject answerData) throws JSONException {
        QuestionFragment questionFragment = this.questionFragment;
        // Nothing is revealed when the fragment has no options to mark.
        if (questionFragment != null && !questionFragment.hasOptions()) {
            return;
        }
        questionLayout.setVisibility(View.VISIBLE);
        videoFrame.setVisibility(View.GONE);
        this.questionFragment.showResult(answer, answerData, correctAnswerTime, totalQuestions, gameOrder, livesDepleted, isFree);
        ChangeBounds transition = new ChangeBounds();
        transition.setInterpolator(new AnticipateOvershootInterpolator());
        transition.setDuration(300);
        TransitionManager.beginDelayedTransition(questionLayout, transition);
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(questionLayout);
        constraintSet.clear(R.id.question_framelayout, ConstraintSet.TOP);
        constraintSet.clear(R.id.question_framelayout, ConstraintSet.BOTTOM);
        // This pins the frame's bottom to the parent and its top under spacer_show, animated by
        // the ChangeBounds started just above.
        constraintSet.connect(R.id.question_framelayout, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        constraintSet.connect(R.id.question_framelayout, ConstraintSet.TOP, R.id.spacer_show, ConstraintSet.BOTTOM);
        constraintSet.applyTo(questionLayout);
    }

    /**
     * Only a lost connection matters, and only while the screen is not finishing; the rest is
     * handled by showNoInternetDialogThenHome.
     */
    private void onConnectionChanged(int type, boolean connected, boolean changed) {
        if (!connected && !isFinishing()) {
            showNoInternetDialogThenHome();
        }
    }

    /**
     * Makes the player a spectator first; the popup itself needs a positive eliminatePopupSetting
     * and gets the stored question text, the answer, the votes and eliminatePopupSeconds.
     */
    private void showEliminatePopup(int votes, String answer, int total) {
        watchOnly = true;
        if (eliminatePopupSetting <= 0) {
            return;
        }
        showFrame.setVisibility(View.VISIBLE);
        AnalyticsEvents.logEvent(AnalyticsEvents.displayedEliminatedPopup, null);
        getFragmentManager().beginTransaction().replace(R.id.show_framelayout, EliminatePopupFragment.newInstance(questionText, answer, votes, total, eliminatePopupSeconds)).commit();
    }

    private void onMainChatClick(View v) {
        closeChatInput();
    }

    /**
     * isByLoss comes from onAnswerRevealed's unanswered flag: an unanswered question marks lives
     * as depleted, a wrong answer makes the player a spectator until the popup is accepted.
     */
    private void showExtraLifePopup(boolean isByLoss) {
        extraLifeOffered = true;
        if (isByLoss) {
            livesDepleted = Boolean.TRUE;
        } else {
            watchOnly = true;
        }
        if (extraLifePopupSetting <= 0) {
            return;
        }
        AnalyticsEvents.logEvent(AnalyticsEvents.displayedExtraLifePopup, null);
        showFrame.setVisibility(View.VISIBLE);
        Fragment fragment = ExtraPopupFragment.newInstance(extraLifePopupSeconds);
        getFragmentManager().beginTransaction().replace(R.id.show_framelayout, fragment).commit();
    }

    /**
     * Restores the list and option rows of both chat pages while chat is enabled.
     */
    private void showChatInputs() {
        if (chatEnabled) {
            chatList.setVisibility(View.VISIBLE);
            findViewById(R.id.llBottomOptions).setVisibility(View.VISIBLE);
            clanChatList.setVisibility(View.VISIBLE);
            findViewById(R.id.clanLLBottomOptions).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Raises the chat block by the keyboard height, so 800 px sets translationY to -800 and a
     * height of 0 puts it back.
     */
    private void moveChatForKeyboard(int keyboardHeight) {
        if (!isFinishing()) {
            mainChat.setTranslationY(-keyboardHeight);
        }
    }

    /**
     * Swaps the video for the question panel, resets the selection, reads game_order, question and
     * islast, hands everything to the fragment and animates the panel under spacer_show.
     */
    private void showQuestion(JSONObject questionData) throws JSONException {
        questionLayout.setVisibility(View.VISIBLE);
        videoFrame.setVisibility(View.GONE);
        selectedAnswer = -1;
        gameOrder = questionData.getString("game_order");
        String questionDesc = questionData.getString("question");
        isLastQuestion = questionData.optBoolean("islast", false);
        questionText = questionDesc;
        questionFragment.showQuestion(questionData, hasAnswered, answerTime, totalQuestions, gameOrder, isFree, watchOnly, viewersCount.getText() + "", livesDepleted);
        ChangeBounds transition = new ChangeBounds();
        transition.setDuration(300);
        TransitionManager.beginDelayedTransition(questionLayout, transition);
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(questionLayout);
        constraintSet.clear(R.id.question_framelayout, ConstraintSet.TOP);
        constraintSet.clear(R.id.question_framelayout, ConstraintSet.BOTTOM);
        constraintSet.connect(R.id.question_framelayout, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        constraintSet.connect(R.id.question_framelayout, ConstraintSet.TOP, R.id.spacer_show, ConstraintSet.BOTTOM);
        constraintSet.applyTo(questionLayout);
        // The question's own question_time wins when positive: with answerTime 10 and
        // question_time 15 the timeout fires after 15300 ms, and with question_time 0 or absent
        // after 10300 ms.
        int questionTimeSeconds = answerTime;
        if (questionData.has("question_time") && questionData.getInt("question_time") > 0) {
            questionTimeSeconds = questionData.getInt("question_time");
        }
        // The timeout is armed only for players still in the round; onAnswerSelected and
        // finishQuestion cancel it.
        if (hasAnswered) {
            handler.postDelayed(questionTimeout, (questionTimeSeconds * 1000) + 300);
        }
        updateLivesUi(false);
    }

    /**
     * No fragment work is done once the activity is finishing.
     */
    private void showWinners(int prizePerWinner, JSONArray winners, JSONArray battleWinners) {
        if (isFinishing()) {
            return;
        }
        winnersShowing = true;
        chatPager.setVisibility(View.GONE);
        // Any eliminate or extra-life popup is removed and the music stopped before the winner
        // fragment takes the container.
        Fragment frag = getFragmentManager().findFragmentById(R.id.show_framelayout);
        if (frag != null) {
            getFragmentManager().beginTransaction().remove(frag).commit();
        }
        bgMusicPlayer.stopAll();
        getFragmentManager().beginTransaction().replace(R.id.show_framelayout,
                WinnerFragment.newInstance(winnersTime, winners, prizePerWinner, winnersPopupSeconds, winnerPopupSeconds, battleType, battleWinners, viewersCount.getText() + "")).commit();
        showFrame.setVisibility(View.VISIBLE);
    }

    private void hideOptionMenu(View view) {
        findViewById(R.id.llOptionMenu).setVisibility(View.GONE);
    }

    /**
     * Builds the socket from the JSON in socketData, attaches every event listener and connects.
     */
    private void connectSocket() {
        try {
            JSONObject data = new JSONObject(socketData);

            IO.Options opts = new IO.Options();
            // The player token and device id travel in the handshake query string.
            opts.query = "token=" + MobistarUtils.getCurrentPlayer().token + "&device_uuid=" + MobistarUtils.getUniqueId(ShowActivity.this);
            opts.reconnection = true;
            // Reconnects after 3000 ms, gives up a connection try after 5000 ms, and uses only the
            // websocket transport.
            opts.reconnectionDelay = 3000L;
            opts.timeout = 5000L;
            opts.reconnectionAttempts = 0;
            opts.transports = new String[]{"websocket"};

            // An empty "url" falls back to app_host followed by ":" and the given port.
            String url = data.getString("url");
            if (TextUtils.isEmpty(url))
                url = getString(R.string.app_host) + ":" + data.getString("port");
            socketClient = IO.socket(url, opts);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // A parse or URI failure is only logged and leaves socketClient null, so the method
        // returns without connecting.
        if (socketClient == null) return;
        // Listeners are attached before connect() so no early event is missed; each only forwards
        // to a UI-thread handler.
        socketClient.on("connect", os -> onConnect(os));
        socketClient.on("reconnect_attempt", os -> onReconnectAttempt(os));
        socketClient.on("watch", os -> onWatchEvent(os));
        socketClient.on("chat", os -> onChatEvent(os));
        // The clan topic is built from the clan id in onCreate.
        socketClient.on(clanChatTopic, os -> onClanChatEvent(os));
        socketClient.on("life_used", os -> onLifeUsed(os));
        socketClient.on("opening-tiles-time", os -> onOpeningTitlesTime(os));
        socketClient.on("opening-titles-new", os -> onOpeningTitles(os));
        socketClient.on("close-titles", os -> onClosingTitles(os));
        socketClient.on("stats", os -> onStats(os));
        socketClient.on("socket-exists", os -> onSocketExistsEvent(os));
        socketClient.on("play-game", os -> onPlayGame(os));
        socketClient.on("pause-game", os -> onPauseGame(os));
        socketClient.on("question", os -> onQuestionEvent(os));
        socketClient.on("correct", os -> onCorrectEvent(os));
        socketClient.on("winners", os -> onWinnersEvent(os));
        socketClient.on("winners-popup", os -> onWinnersPopupEvent(os));
        socketClient.on("end", os -> onEndEvent(os));

        socketClient.connect();
    }

    /**
     * Sends the typed text, then collapses the chat.
     */
    private void onSendClick(View view) {
        sendChatMessage(chatInput.getText().toString());
        closeChatInput();
    }

    private void onSocketConnected() {
    }

    /**
     * Flips streamVisible and relabels the menu item; onQuestionClosed reads streamVisible, so a
     * hidden stream stays hidden after each question.
     */
    private void toggleStream(View v) {
        findViewById(R.id.llOptionMenu).setVisibility(View.GONE);
        if (streamVisible) {
            streamVisible = false;
            videoFrame.setVisibility(View.GONE);
            ((TextView) findViewById(R.id.tvDisableStream)).setText(getString(R.string.enable_stream));
        } else {
            streamVisible = true;
            videoFrame.setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.tvDisableStream)).setText(getString(R.string.disable_stream));
        }
    }

    /**
     * Nulling the field lets onResume open a fresh socket later.
     */
    private void disconnectSocket() {
        if (socketClient == null) return;
        socketClient.disconnect();
        socketClient = null;
    }

    private void onConnect(Object[] args) {
        runOnUiThread(() -> onConnectUi());
    }

    private boolean isSocketConnected() {
        return socketClient != null && socketClient.connected();
    }

    /**
     * Opens the public chat, targets it for sending and hides its bottom options; with chat
     * disabled only a toast appears.
     */
    private void onChatButtonClick(View v) {
        if (chatEnabled) {
            clanChatSelected = false;
            showChatViews();
            chatList.setVisibility(View.VISIBLE);
            findViewById(R.id.llBottomOptions).setVisibility(View.GONE);
        } else {
            Toast.makeText(this, getString(R.string.enable_chat_msg), Toast.LENGTH_SHORT).show();
        }
    }

    private void clearReconnectState() {
    }

    private void onReconnectAttempt(Object[] args) {
        runOnUiThread(() -> onReconnectUi());
    }

    /**
     * Emits the chosen option on "answer" with an ack handled by onAnswerAck; nothing is sent
     * while disconnected.
     */
    private void sendAnswer() {
        if (isSocketConnected()) {
            socketClient.emit("answer", selectedAnswer, (Ack) os -> onAnswerAck(os));
        }
    }

    /**
     * Opens the clan chat and makes it the send target.
     */
    private void onClanChatClick(View v) {
        clanChatSelected = true;
        showChatViews();
        clanChatList.setVisibility(View.VISIBLE);
        findViewById(R.id.clanLLBottomOptions).setVisibility(View.GONE);
    }

    /**
     * Clan messages go on the same "chat" event as a JSON object with message and clan_id, public
     * ones as a bare string. Empty text or no connection drops the message silently, and a JSON
     * error is ignored.
     */
    private void sendChatMessage(String message) {
        if (isSocketConnected() && !TextUtils.isEmpty(message)) {
            if (clanChatSelected) {
                try {
                    JSONObject payload = new JSONObject();
                    payload.put("message", message);
                    payload.put("clan_id", clanId);
                    socketClient.emit("chat", payload);
                } catch (Exception ignored) {
                }
            } else {
                socketClient.emit("chat", message);
            }
        }
    }

    private void onWatchEvent(Object[] args) {
        runOnUiThread(() -> handleWatch());
    }

    /**
     * Emits the player id as a string on "life"; nothing is sent while disconnected.
     */
    private void sendLifeUsed() {
        if (isSocketConnected()) {
            try {
                JSONObject payload = new JSONObject();
                payload.put("player_id", String.valueOf(MobistarUtils.getCurrentPlayer().id));
                socketClient.emit("life", payload);
                AnalyticsEvents.logEvent(AnalyticsEvents.calledSocketLifeUsed, null);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
    }

    private void onAppIconClick(View view) {
        showLeaveDialog();
    }

    /**
     * Stops the title loop and sound effects and hides the video, animation and timer, so a
     * question or correct event always replaces any transition on screen; clearing
     * transitionPlaying lets the next playTransition run.
     */
    private void resetQuestionState() {
        transitionPlaying = false;
        viewersContainer.setVisibility(View.VISIBLE);
        videoView.setVisibility(View.GONE);
        lottieView.setVisibility(View.GONE);
        animatedText.setText(" ");
        tvTime.setVisibility(View.GONE);
        titles.clear();
        titleHandler.removeCallbacks(titleRunnable);
        videoView.stopPlayback();
        sfxPlayer.stopAll();
    }

    private void onChatEvent(Object[] args) {
        runOnUiThread(() -> addChatFromSocket(args));
    }

    private void showExtraLife(boolean unanswered) {
        showExtraLifePopup(unanswered);
    }

    /**
     * Fires 300 ms after the question time unless an answer cancelled it.
     */
    private void onQuestionTimeout() {
        stopAnswerTimer();
    }

    /**
     * Free games never lose the round; paid ones mark the player as out of the question.
     */
    private void stopAnswerTimer() {
        if (!isFree) {
            hasAnswered = Boolean.FALSE;
        }
    }

    private void onClanChatEvent(Object[] args) {
        runOnUiThread(() -> addClanChatFromSocket(args));
    }

    /**
     * With true, as onResume uses it for spectators, the timer is marked expired and the question
     * timeout cancelled. With false, as from a watch event, the title loop, animation and sounds
     * also stop and the watch-only notice appears.
     */
    private void finishQuestion(boolean wasCorrect) {
        markTimerExpired();
        getString(R.string.tr_already_started);
        handler.removeCallbacks(questionTimeout);
        if (!wasCorrect) {
            AnalyticsEvents.logEvent(AnalyticsEvents.displayedWatchingOnlyPopup, null);
            titleHandler.removeCallbacks(titleRunnable);
            animatedText.setText("");
            lottieView.setVisibility(View.GONE);
            watchOnlyInput.setVisibility(View.VISIBLE);
            sfxPlayer.stopAll();
        }
    }

    private void onConnectUi() {
        onSocketConnected();
    }

    private void onLifeUsed(Object[] args) {
        runOnUiThread(() -> handleLifeUsed(args));
    }

    private void onReconnectUi() {
        clearReconnectState();
    }

    private void onOpeningTitlesTime(Object[] args) {
        runOnUiThread(() -> handleOpeningTitlesTime(args));
    }

    /**
     * Ignored once winners arrived or while hideShowFrame is set; otherwise the player's lives
     * count as depleted and the watch-only notice is shown.
     */
    private void handleWatch() {
        if (!winnersActive && !hideShowFrame) {
            hideShowFrame = false;
            livesDepleted = Boolean.TRUE;
            finishQuestion(false);
        }
    }

    private void onOpeningTitles(Object[] args) {
        runOnUiThread(() -> handleOpeningTitles(args));
    }

    /**
     * Expects the sender in args[0] and the message JSON in args[1].
     */
    private void addChatFromSocket(Object[] args) {
        String sender = args[0].toString();
        JSONObject data = (JSONObject) args[1];
        addChatMessage(new Player(sender, data));
    }

    private void onClosingTitles(Object[] args) {
        runOnUiThread(() -> handleClosingTitles(args));
    }

    private void addClanChatFromSocket(Object[] args) {
        String sender = args[0].toString();
        JSONObject data = (JSONObject) args[1];
        addClanMessage(new Player(sender, data));
    }

    private void onStats(Object[] args) {
        runOnUiThread(() -> handleStats(args));
    }

    /**
     * Any reply uses up lifeUsable. On success the player is back in the round and the background
     * track switches to the extra-life version.
     */
    private void handleLifeUsed(Object[] args) {
        lifeUsable = false;
        if ((Boolean) args[0]) {
            AnalyticsEvents.logEvent(AnalyticsEvents.calledSocketLife, null);
            resetAnswerTimer();
            bgMusicPlayer.stopAll();
            bgMusicPlayer.playSound(this, R.raw.live_bg_music_with_extra_life, 0, true);
        } else {
            Log.d("", "life usage failed");
        }
    }

    private void onSocketExistsEvent(Object[] args) {
        runOnUiThread(() -> handleSocketExists());
    }

    /**
     * Starts the opening countdown when opening titles are enabled and the server's elapsed
     * seconds are still below openingTitlesTime.
     */
    private void handleOpeningTitlesTime(Object[] args) {
        AnalyticsEvents.logEvent(AnalyticsEvents.socketOpeningTilesTime, null);
        int elapsedSeconds = (Integer) args[0];
        if (openingTitlesSetting > 0) {
            int openingTitlesTime = this.openingTitlesTime;
            if (elapsedSeconds < openingTitlesTime) {
                // With openingTitlesTime 60 and 20 seconds elapsed the countdown lasts 40000 ms;
                // with 60 or more elapsed nothing starts.
                countdownMillis = (openingTitlesTime - elapsedSeconds) * 1000;
                openingTimer = new CountDownTimer(countdownMillis, 1000L) {
                    @Override
                    public void onFinish() {
                    }

                    @Override
                    public void onTick(long millisUntilFinished) {
                        TimeUnit unit = TimeUnit.MILLISECONDS;
                        // Splits the remainder into minutes within the hour and seconds within the
                        // minute, so 75000 ms shows "01 : 15".
                        long minutes = unit.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(unit.toHours(millisUntilFinished));
                        long seconds = unit.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(unit.toMinutes(millisUntilFinished));
                        String remaining = String.format("%02d : %02d", minutes, seconds);
                        tvTime.setText(remaining);
                        tvTime.setVisibility(View.VISIBLE);
                    }
                }.start();
                // Seek into the intro track so that it ends together with the countdown.
                int introPosition = 192000 - countdownMillis;
                sfxPlayer.playSound(this, R.raw.live_intro_with_countdown, introPosition, false);
                // Only countdowns above 15 s get the last-seconds animation. Example: 40000 ms
                // swaps to it at 29000 ms and back to the looping background 14000 ms later.
                if (countdownMillis > 15000) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            lottieView.cancelAnimation();
                            lottieView.setAnimation("last10_seconds_animation.json");
                            lottieView.playAnimation();
                            timeAndText.setVisibility(View.GONE);
                            lottieView.loop(false);
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    timeAndText.setVisibility(View.VISIBLE);
                                    lottieView.cancelAnimation();
                                    lottieView.setAnimation("back_ground_lottie.json");
                                    lottieView.playAnimation();
                                    animatedText.setText("");
                                    lottieView.loop(true);
                                }
                            }, 14000L);
                        }
                    }, countdownMillis - 11000);
                }
            }
        }
    }

    private void onPlayGame(Object[] args) {
        runOnUiThread(() -> resumeGame());
    }

    /**
     * Fills titles from a JSON array of objects with index, title and duration, then starts a loop
     * that shows each title in turn.
     */
    private void handleOpeningTitles(Object[] args) {
        try {
            String json = args[0].toString();
            JSONArray labels = new JSONArray(json);
            for (int index = 0; index < labels.length(); index++) {
                JSONObject label = new JSONObject(labels.optString(index));
                titles.add(new LabelValue(label.optInt("index"), label.optString("title"), label.optString("duration")));
            }
            titleIndex = 0;
            titleDelayMs = 0;
            titleRunnable = new Runnable() {
                @Override
                public void run() {
                    if (titles.size() != 0) {
                        if (titleIndex >= titles.size()) {
                            titleIndex = 0;
                        }
                        // The delay is the parsed duration times 1000 plus 2000 ms: a parsed value
                        // of 3 keeps the title for 5000 ms and hides it at 4000 ms.
                        titleDelayMs = AppUtils.parseTimeToMinutes(titles.get(titleIndex).getValue()) * 1000 + 2000;
                        animatedText.setText(titles.get(titleIndex).getLabel());
                        animatedText.show();
                        titleIndex++;
                        titleHandler.postDelayed(titleRunnable, titleDelayMs);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                animatedText.hide();
                            }
                        }, titleDelayMs - 1000);
                    }
                }
            };
            // The first title shows at once; the runnable reposts itself until resetQuestionState
            // or onDestroy removes it or titles is emptied.
            titleHandler.postDelayed(titleRunnable, 0);
        } catch (JSONException ex) {
            Log.e("Exception", ex.toString());
            ex.printStackTrace();
        }
    }

    private void onPauseGame(Object[] args) {
        runOnUiThread(() -> pauseGame());
    }

    /**
     * Shows the animation layer, starts the looping closing sound after 1000 ms and replaces the
     * titles with the closing set.
     */
    private void handleClosingTitles(Object[] args) {
        lottieView.setVisibility(View.VISIBLE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                sfxPlayer.playSound(ShowActivity.this, R.raw.live_closing, 0, true);
            }
        }, 1000L);
        titles.clear();
        titleIndex = 0;
        titleDelayMs = 0;
        try {
            String json = args[0].toString();
            JSONArray labels = new JSONArray(json);
            titles.clear();
            for (int index = 0; index < labels.length(); index++) {
                JSONObject label = new JSONObject(labels.optString(index));
                titles.add(new LabelValue(label.optInt("index"), label.optString("title"), label.optString("duration")));
            }
            // titleDelayMs was reset to 0 above, so the first closing title appears about one
            // second after the event, then follows the same timing as the opening loop.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    titleRunnable = new Runnable() {
                        @Override
                        public void run() {
                            if (titles.size() != 0) {
                                if (titleIndex >= titles.size()) {
                                    titleIndex = 0;
                                }
                                titleDelayMs = AppUtils.parseTimeToMinutes(titles.get(titleIndex).getValue()) * 1000 + 2000;
                                animatedText.setText(titles.get(titleIndex).getLabel());
                                animatedText.show();
                                titleIndex++;
                                titleHandler.postDelayed(titleRunnable, titleDelayMs);
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        animatedText.hide();
                                    }
                                }, titleDelayMs - 1000);
                            }
                        }
                    };
                    titleHandler.postDelayed(titleRunnable, titleDelayMs);
                }
            }, 1000L);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Cancel only dismisses; the yes button leaves the show through exitShow.
     */
    public void showLeaveDialog() {
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setTitle(getString(R.string.tr_close));
        dialog.setMessage(getString(R.string.tr_leave_game));
        dialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.tr_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface di, int which) {
                        di.dismiss();
                    }
                });
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.tr_yes),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface di, int which) {
                        exitShow();
                        di.dismiss();
                    }
                });
        dialog.show();
    }

    /**
     * Example: with totalQuestions "10", gameOrder "9" plays the last-question transition and
     * gameOrder "3" the next-question one; nothing plays after the last question.
     */
    public void showNextQuestionIntro() {
        if (!isLastQuestion) {
            int currentOrder = !gameOrder.isEmpty() ? Integer.parseInt(gameOrder) : 0;
            if ((!totalQuestions.isEmpty() ? Integer.parseInt(totalQuestions) : 0) - 1 == currentOrder) {
                playTransition(3, 0);
            } else {
                playTransition(2, 0);
            }
        }
    }

    // Plays a transition between game segments: type 2 announces the next question,
    // type 3 the last one and type 6 follows the answer collection.
    public void playTransition(int type, int seekSeconds) {
        // Returns early while another transition runs or when the matching time setting is off;
        // otherwise marks a transition as playing and shows the animation layer after 500 ms.
        try {
            if (transitionPlaying) {
                return;
            }
            if (type == 2 && questionsBetweenTime <= 0 || type == 3 && questionsBetweenTime <= 0) {
                return;
            }
            if (type == 6 && answerCollectTime <= 0) {
                return;
            }
            transitionPlaying = true;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    lottieView.setVisibility(View.VISIBLE);
                }
            }, 500L);
            // Type 1 stops here once the game order is above 0; an unparsable order is logged and
            // treated as the first segment.
            if (type == 1) {
                try {
                    String order = gameOrder;
                    if (order != null && Integer.parseInt(order) > 0) {
                        return;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            if (type == 1) {
                viewersContainer.setVisibility(View.VISIBLE);
                livesMoreCard.setVisibility(View.VISIBLE);
                clanLivesCard.setVisibility(View.VISIBLE);
                livesCard.setVisibility(View.VISIBLE);
            } else if (type == 2) {
                // Shows "next question" with the following number, so game order 3 of 10 reads as
                // question 4 of 10.
                final int nextQuestion = Integer.parseInt(gameOrder) + 1;
                sfxPlayer.playSound(this, R.raw.live_next_question, 0, false);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        animatedText.setText(R.string.next_questions);
                        animatedText.setText(getResources().getString(R.string.next_questions) + " \n "
                                + String.format(getString(R.string.questions_of), "" + nextQuestion, "" + totalQuestions));
                        animatedText.show();
                    }
                }, 500L);
            } else if (type == 3) {
                sfxPlayer.playSound(this, R.raw.live_last_question, 0, false);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        animatedText.setText(getResources().getString(R.string.last_questions) + " \n "
                                + String.format(getString(R.string.questions_of), "" + totalQuestions, "" + totalQuestions));
                        animatedText.show();
                    }
                }, 500L);
            } else if (type == 5) {
                chatPager.setVisibility(View.VISIBLE);
                viewersContainer.setVisibility(View.VISIBLE);
            } else if (type == 6) {
                chatPager.setVisibility(View.VISIBLE);
                sendFab.setVisibility(View.VISIBLE);
            }
            // With seekSeconds above 0 playback jumps to (seekSeconds + 2) s, so 5 seeks to 7000
            // ms and starts once the seek completes; otherwise it starts at once, looping only for
            // type 4.
            videoView.setOnPreparedListener(player -> {
                if (seekSeconds > 0) {
                    player.seekTo((seekSeconds + 2) * 1000);
                    player.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
                    player.setScreenOnWhilePlaying(true);
                    player.setOnSeekCompleteListener(seekedPlayer -> seekedPlayer.start());
                } else {
                    if (type == 4) {
                        player.setLooping(true);
                    }
                    player.start();
                }
            });
            videoView.setOnErrorListener((player, what, extra) -> {
                Log.d("close", "Video play error");
                return false;
            });
            videoView.setOnCompletionListener(player -> Log.d("close", "completed video"));
        } catch (Exception ex) {
            transitionPlaying = false;
            videoView.setVisibility(View.GONE);
            lottieView.setVisibility(View.GONE);
            animatedText.setText(" ");
            tvTime.setVisibility(View.GONE);
            titleHandler.removeCallbacks(titleRunnable);
        }
    }

    /**
     * The fragment's own timer end counts like a socket timeout.
     */
    @Override
    public void onAnswerTimeExpired() {
        markTimerExpired();
    }

    /**
     * Slides the question panel away; when the transition ends it restores chat, hides the panel,
     * shows the video if the stream is on and clears the popup container unless winners are up.
     */
    @Override
    public void onQuestionClosed() {
        ChangeBounds transition = new ChangeBounds();
        transition.setDuration(300);
        transition.addListener(new Transition.TransitionListener() {
            @Override
            public void onTransitionCancel(Transition transition) {
            }

            @Override
            public void onTransitionEnd(Transition transition) {
                showChatInputs();
                questionLayout.setVisibility(View.GONE);
                if (streamVisible) {
                    videoFrame.setVisibility(View.VISIBLE);
                }
                // showFrame stays visible while the winners popup is up.
                if (showFrame.getVisibility() == View.VISIBLE && !winnersShowing) {
                    showFrame.setVisibility(View.GONE);
                }
                // A winner fragment is left in place; an eliminate or extra-life popup is removed.
                Fragment frag = getFragmentManager().findFragmentById(R.id.show_framelayout);
                if (frag != null && !(frag instanceof WinnerFragment)) {
                    getFragmentManager().beginTransaction().remove(frag).commit();
                }
            }

            @Override
            public void onTransitionPause(Transition transition) {
            }

            @Override
            public void onTransitionResume(Transition transition) {
            }

            @Override
            public void onTransitionStart(Transition transition) {
            }
        });
        TransitionManager.beginDelayedTransition(questionLayout, transition);
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(questionLayout);
        // Here the frame's bottom is tied to spacer_show's top, so it slides above the spacer over
        // the 300 ms ChangeBounds.
        constraintSet.clear(R.id.question_framelayout, ConstraintSet.TOP);
        constraintSet.clear(R.id.question_framelayout, ConstraintSet.BOTTOM);
        constraintSet.connect(R.id.question_framelayout, ConstraintSet.BOTTOM, R.id.spacer_show, ConstraintSet.TOP);
        constraintSet.applyTo(questionLayout);
        if (openingTitlesPending) {
            playTransition(6, 0);
            openingTitlesPending = false;
        }
    }

    /**
     * Cancels the question timeout, so an answered question does not also expire.
     */
    @Override
    public void onAnswerSelected(int answer) {
        selectedAnswer = answer;
        sendAnswer();
        handler.removeCallbacks(questionTimeout);
    }

    @Override
    public void onTimerStarted() {
    }

    /**
     * exit true leaves the show; either way the popup is hidden. commitAllowingStateLoss keeps the
     * removal from throwing if state was already saved.
     */
    @Override
    public void onEliminateClosed(boolean exit) {
        if (exit) {
            exitShow();
        }
        showFrame.setVisibility(View.GONE);
        Fragment frag = getFragmentManager().findFragmentById(R.id.show_framelayout);
        if (!isFinishing() && frag != null) {
            getFragmentManager().beginTransaction().remove(frag).commitAllowingStateLoss();
        }
    }

    /**
     * Decides after each reveal in paid games whether the player is eliminated, offered an extra
     * life or already spectating, then redraws the icons.
     */
    @Override
    public void onAnswerRevealed(int total, int votes, String answerTitle, boolean unanswered) {
        if (!isFree) {
            // Reads as (no lives and no monthly pass) or last question or life already used or
            // extra life already offered. Example: lives 1, question 3 of 10, life usable and not
            // yet offered goes to the extra-life branch instead.
            if (lives <= 0 && !hasMonthlyExtraLife || isLastQuestion || !lifeUsable || extraLifeOffered) {
                // An unanswered question marks lives as depleted and shows the yellow eye without
                // the elimination popup.
                if (unanswered && !watchOnly) {
                    livesDepleted = Boolean.TRUE;
                    watchOnlyEye.setVisibility(View.VISIBLE);
                    watchOnlyEye.setImageResource(R.mipmap.ic_watch_only_eye_yellow);
                } else {
                    // The elimination popup is shown only in non-battle games (battleType 0), for
                    // players not already spectating or depleted, in public or verified games.
                    if (!watchOnly && battleType == 0 && !livesDepleted && (isVerified || !isPrivate)) {
                        showEliminatePopup(votes, answerTitle, total);
                    }
                    // The player becomes a spectator unless lives were already marked depleted
                    // before an unanswered round.
                    if (hasAnswered || !livesDepleted) {
                        watchOnly = true;
                    }
                    watchOnlyEye.setVisibility(View.VISIBLE);
                    watchOnlyEye.setImageResource(R.mipmap.ic_watch_only_eye_red);
                }
                if (questionFragment != null) {
                    questionFragment.updateWatchIcon(watchOnly, hasAnswered, livesDepleted);
                }
            } else if (!livesDepleted) {
                showExtraLife(unanswered);
            }
            updateLivesUi(false);
        }
    }

    /**
     * winnersShowing stays true, so the winners popup does not come back.
     */
    @Override
    public void onWinnerClosed(boolean isAutoClose) {
        showFrame.setVisibility(View.GONE);
        chatPager.setVisibility(View.VISIBLE);
    }

    /**
     * An accepted extra life emits it, clears watchOnly and livesDepleted, puts the player back in
     * and shows the fragment's welcome; either way the icons are redrawn and the popup removed.
     */
    @Override
    public void onExtraResult(boolean result) {
        if (result) {
            sendLifeUsed();
            watchOnly = false;
            livesDepleted = Boolean.FALSE;
            resetAnswerTimer();
            if (questionFragment != null) {
                questionFragment.showWelcome();
            }
        }
        updateLivesUi(false);
        if (questionFragment != null) {
            questionFragment.updateWatchIcon(watchOnly, hasAnswered, livesDepleted);
        }
        showFrame.setVisibility(View.GONE);
        Fragment frag = getFragmentManager().findFragmentById(R.id.show_framelayout);
        if (frag != null) {
            getFragmentManager().beginTransaction().remove(frag).commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Stops the title loop and all sounds after the default back handling finishes the screen.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        exitRequested = true;
        titleHandler.removeCallbacks(titleRunnable);
        bgMusicPlayer.stopAll();
        sfxPlayer.stopAll();
    }

    /**
     * Reads the game settings from the intent, resets the static flags for this show and builds
     * the views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps the window out of screenshots and non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_show);
        exitRequested = false;
        winnersActive = false;
        hideShowFrame = false;
        Intent intent = getIntent();
        totalQuestions = intent.getStringExtra("totalQuestions");
        lives = intent.getIntExtra("lives", 0);
        hasMonthlyExtraLife = intent.getBooleanExtra("is_monthly_extra_life_package_active", false);
        socketData = intent.getStringExtra("socket");
        streamingUrl = intent.getStringExtra("streaming");
        // Defaults used when an extra is absent: 10 s to answer, 8 s to show the correct answer
        // and 5 s for each popup.
        answerTime = intent.getIntExtra("answerTime", 10);
        correctAnswerTime = intent.getIntExtra("correctAnswerTime", 8);
        winnersPopupSeconds = intent.getIntExtra("winnersPopupTime", 5);
        winnerPopupSeconds = intent.getIntExtra("winnerPopupTime", 5);
        eliminatePopupSeconds = intent.getIntExtra("eliminatePopupTime", 5);
        extraLifePopupSeconds = intent.getIntExtra("extraLifePopupTime", 5);
        gameCover = intent.getStringExtra("game_cover");
        teamName = intent.getStringExtra("team_name");
        gameTitle = intent.getStringExtra("game_title");
        gamePromoter = intent.getStringExtra("game_promoter");
        battleType = intent.getIntExtra("is_battle_game", 0);
        openingTitlesTime = intent.getIntExtra("opening_titles_time", 0);
        isPrivate = intent.getBooleanExtra("isPrivate", false);
        isSpecial = intent.getBooleanExtra("isSpecial", false);
        isVerified = intent.getBooleanExtra("isVerified", false);
        clanAvatarUrl = intent.getStringExtra("clanAvatarUrlForLiveGameChat");
        clanId = intent.getIntExtra("clanIdForLiveGameChat", 0);
        // Clan id 42 gives "chat_clan_42", the event subscribed in connectSocket; with no clan the
        // topic is "chat_clan_0".
        clanChatTopic = "chat_clan_" + clanId;
        // Without a clan (id 0) the pager keeps two pages and the llDotsFirstNo3 and
        // llDotsSecondNo3 rows are hidden; any other id adds the clan chat page.
        if (clanId == 0) {
            pageCount = 2;
            findViewById(R.id.llDotsFirstNo3).setVisibility(View.GONE);
            findViewById(R.id.llDotsSecondNo3).setVisibility(View.GONE);
        } else {
            pageCount = 3;
            findViewById(R.id.llDotsFirstNo3).setVisibility(View.VISIBLE);
            findViewById(R.id.llDotsSecondNo3).setVisibility(View.VISIBLE);
        }

        AnalyticsEvents.logEvent(AnalyticsEvents.comeToLiveShowScreen, null);

        // Each time value is parsed only when present and not "00:00", so a missing or zero entry
        // leaves its field at 0 and turns the matching transition or popup off.
        if (intent.getExtras().containsKey("video_timer_setting")) {
            try {
                JSONObject timeObj = new JSONObject(intent.getExtras().getString("video_timer_setting"));

                if (timeObj.has("questions-between-time") && !timeObj.getString("questions-between-time").equalsIgnoreCase("00:00")) {
                    questionsBetweenTime = AppUtils.parseTimeToMinutes(timeObj.getString("questions-between-time"));
                }

                if (timeObj.has("opening-titles-time") && !timeObj.getString("opening-titles-time").equalsIgnoreCase("00:00")) {
                    openingTitlesSetting = AppUtils.parseTimeToMinutes(timeObj.getString("opening-titles-time"));
                }

                if (timeObj.has("closing-titles-time") && !timeObj.getString("closing-titles-time").equalsIgnoreCase("00:00")) {
                    AppUtils.parseTimeToMinutes(timeObj.getString("closing-titles-time"));
                }

                if (timeObj.has("eliminate-popup-time") && !timeObj.getString("eliminate-popup-time").equalsIgnoreCase("00:00")) {
                    AppUtils.parseTimeToMinutes(timeObj.getString("eliminate-popup-time"));
                }

                if (timeObj.has("extra-life-popup-time") && !timeObj.getString("extra-life-popup-time").equalsIgnoreCase("00:00")) {
                    AppUtils.parseTimeToMinutes(timeObj.getString("extra-life-popup-time"));
                }

                if (timeObj.has("answer-collect-time") && !timeObj.getString("answer-collect-time").equalsIgnoreCase("00:00")) {
                    answerCollectTime = AppUtils.parseTimeToMinutes(timeObj.getString("answer-collect-time"));
                }

                if (timeObj.has("winners-time") && !timeObj.getString("winners-time").equalsIgnoreCase("00:00")) {
                    winnersTime = AppUtils.parseTimeToMinutes(timeObj.getString("winners-time"));
                }

                if (timeObj.has("extra-life-popup-time") && !timeObj.getString("extra-life-popup-time").equalsIgnoreCase("00:00")) {
                    extraLifePopupSetting = AppUtils.parseTimeToMinutes(timeObj.getString("extra-life-popup-time"));
                }

                if (timeObj.has("eliminate-popup-time") && !timeObj.getString("eliminate-popup-time").equalsIgnoreCase("00:00")) {
                    eliminatePopupSetting = AppUtils.parseTimeToMinutes(timeObj.getString("eliminate-popup-time"));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Runs last because it reads the fields filled above.
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        sfxPlayer.stopAll();
        bgMusicPlayer.stopAll();
        titleHandler.removeCallbacks(titleRunnable);
        // The opening countdown and the delayed steps on handler stop with the screen.
        if (openingTimer != null) {
            openingTimer.cancel();
        }
        handler.removeCallbacksAndMessages(null);
        AnalyticsEvents.logEvent(AnalyticsEvents.exitFromLiveShowScreen, null);
        // questionFragment was created in initViews, so it is set here.
        questionFragment.releaseOnPause();
    }

    /**
     * Leaving the foreground ends the show for this client: the socket is dropped and exitShow
     * finishes the activity.
     */
    @Override
    protected void onPause() {
        super.onPause();
        disconnectSocket();
        exitShow();
        sfxPlayer.stopAll();
        bgMusicPlayer.stopAll();
    }

    /**
     * Watches network changes through Tovuti and hands losses to onConnectionChanged before any
     * other resume work.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Tovuti.from(this).monitor((type, connected, changed) -> onConnectionChanged(type, connected, changed));
        // winnersActive is static and reset in onCreate. Once winners have arrived, the next
        // resume is let through only when skipNextResume is set; any other resume closes the
        // screen.
        if (winnersActive && skipNextResume) {
            skipNextResume = false;
            return;
        }
        if (winnersActive) {
            AppUtils.hideKeyboard(this);
            finish();
            exitRequested = true;
            return;
        }
        if (hideShowFrame) {
            showFrame.setVisibility(View.GONE);
        }
        // isNetworkBusy, set by a socket-exists event, blocks reconnection and shows the
        // already-using dialog; otherwise a socket is opened only when none exists, so a repeat
        // resume does not open a second one.
        if (!MobistarUtils.isNetworkBusy) {
            if (socketClient == null) {
                connectSocket();
            }
        } else {
            showAlreadyUsingDialog();
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 1000);
        // Unverified players in private, special or battle games spectate: finishQuestion(true)
        // marks the timer expired and drops any pending timeout, and livesDepleted keeps them out.
        if ((isPrivate || isSpecial || battleType == 1) && !isVerified) {
            finishQuestion(true);
            livesDepleted = Boolean.TRUE;
        }
    }

    /**
     * Stops all sounds and dismisses the keyboard-height popup while the screen is hidden; a
     * failed dismiss is ignored.
     */
    @Override
    protected void onStop() {
        sfxPlayer.stopAll();
        bgMusicPlayer.stopAll();
        try {
            PopupWindow popup = keyboardPopup;
            if (popup != null && popup.isShowing()) {
                keyboardPopup.dismiss();
            }
        } catch (Exception ignored) {
        }
        super.onStop();
    }

    /**
     * Pages are views already in activity_show: instantiateItem only looks them up and destroyItem
     * leaves them in place, so the chat lists and their adapters stay alive across swipes.
     */
    public class ChatPagerAdapter extends PagerAdapter {
        @Override
        public void destroyItem(final ViewGroup container, final int position, final Object object) {
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        /**
         * Position 0 is swipeInfoll, 1 the public chat and 2 the clan chat, which exists only when
         * pageCount is 3.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            int id = 0;
            switch (position) {
                case 0:
                    id = R.id.swipeInfoll;
                    break;
                case 1:
                    id = R.id.message;
                    break;
                case 2:
                    id = R.id.clanMessage;
                    break;
            }
            return findViewById(id);
        }

        @Override
        public boolean isViewFromObject(final View view, final Object object) {
            return view == object;
        }
    }
}
