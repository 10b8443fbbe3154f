/*
 * Shows two paged three-column grids of games, open and past, filtered by a horizontal strip of
 * categories, and starts a game when one is tapped. Categories load first, and their reply starts
 * page 1 of the open games for the first category. After that, each list pages forward through its
 * own Paginate callbacks, page counter, loading flag and end flag. Every list request goes through
 * latest(), so only the reply to the newest request of a list reaches openGamesCallback or
 * pastGamesCallback. Tapping a game records it in selectedGame and fetches its questions;
 * playGameCallback then launches TutorialGameActivity, either directly or from the hint popup, and
 * the result removes the played game from the open list.
 */
package br.com.valvoza.mobistar.activities.home;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.valvoza.mobistar.AppUtils;
import br.com.valvoza.mobistar.R;
import br.com.valvoza.mobistar.activities.base.ErrorDialogActivity;
import br.com.valvoza.mobistar.helpers.ApiCallback;
import br.com.valvoza.mobistar.helpers.ApiClient;
import br.com.valvoza.mobistar.helpers.MobistarUtils;
import br.com.valvoza.mobistar.model.GameListResponse;
import br.com.valvoza.mobistar.model.QuizInfo;
import br.com.valvoza.mobistar.utils.CenterSmoothScroller;

import com.google.gson.Gson;
import com.paginate.Paginate;
import com.paginate.recycler.RecyclerPaginate;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import mehdi.sakout.fancybuttons.FancyButton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on inherited members not declared here: boldFont, showErrorDialogs, showErrorDialog and
 * showNoInternetDialog.
 */
public class NextOpenGamesActivity extends ErrorDialogActivity {

    RecyclerView categoriesList;
    RecyclerView openGamesList;
    RecyclerView pastGamesList;

    OpenGamesAdapter openGamesAdapter;
    OpenGamesAdapter pastGamesAdapter;
    GameCategoryAdapter categoriesAdapter;

    ConstraintLayout timerPopup;
    ConstraintLayout timerPopupClose;

    RelativeLayout popupLayout;

    AppCompatButton timedGamePlayButton;

    TextView pointsText;

    TextView pointsTitleText;

    /**
     * Set once a played game has been removed from the open list; back then goes through
     * MobistarUtils.openMainActivity instead of the default back handling.
     */
    boolean needsRefresh = false;
    /**
     * Tutorial timings read from the launching intent in onCreate, each defaulting to 5, and
     * passed unchanged to every TutorialGameActivity launch.
     */
    int correctAnswerTime;
    int answerCollectTime;
    int questionsBetweenTime;


    @Override
    public void onBackPressed() {
        if (needsRefresh) {
            MobistarUtils.openMainActivity();
        }else
            super.onBackPressed();
    }
    /**
     * The game whose questions were last requested; playGameCallback reads its prize, title and
     * promoter data, so each play method sets it before sending the request.
     */
    GameListResponse.GameEntry selectedGame = null;
    FancyButton nextGamesTab;
    FancyButton pastGamesTab;
    TextView emptyText;

    /**
     * Backing lists handed to the adapters; a null element at the end of a game list is the
     * loading row that onLoadMore adds.
     */
    ArrayList<GameListResponse.GameEntry> openGames = new ArrayList<>();
    ArrayList<GameListResponse.GameEntry> pastGames = new ArrayList<>();
    ArrayList<QuizInfo> categories = new ArrayList<>();

    RecyclerPaginate.Builder openGamesPaginator;
    RecyclerPaginate.Builder pastGamesPaginator;
    /**
     * Last page requested for each list, counted from 1. onLoadMore raises it before asking,
     * onError lowers it again, and a category tap or a played game resets it to 1.
     */
    int openGamesPage = 1;
    int pastGamesPage = 1;
    /**
     * Page size sent with every list request.
     */
    int pageSize = 20;
    /**
     * Each tab keeps its own category selection, so switching tabs does not change the other tab's
     * filter.
     */
    int selectedCategoryIndex = 0;
    int selectedPastCategoryIndex = 0;
    /**
     * Start true so that neither paginator asks for more before the first page is answered;
     * loadGames sets them and the callbacks clear them.
     */
    boolean openGamesLoading = true;
    boolean pastGamesLoading = true;
    /**
     * Set when a reply brings no rows, reported to Paginate through hasLoadedAllItems, and cleared
     * again when page 1 is reloaded.
     */
    boolean openGamesAllLoaded;
    boolean pastGamesAllLoaded;
    /**
     * Decides which list a category tap reloads.
     */
    boolean isNextTabSelected = true;
    /**
     * Number of each list's latest request. The answer to an earlier one (another category, or a
     * page asked for before the list restarted) is dropped.
     */
    int openGamesRequest;
    int pastGamesRequest;



    /**
     * Receives each open-games page reply that latest() lets through.
     */
    private ApiCallback openGamesCallback = new ApiCallback() {
        @Override
        public void onSuccess(JSONObject json) {
            // Drop the trailing loading row while still in flight, so its removal does not start
            // the next page before a page-1 reload has cleared the list.
            removeOpenGamesLoadingItem();
            openGamesLoading = false;
            AppUtils.dismissProgress();
            // Page 1 means a fresh start or a new category, so the old rows and the end flag are
            // dropped before new rows are appended. Example: page 1 of another category with 12
            // rows leaves exactly those 12.
            if (openGamesPage == 1) {
                openGames.clear();
                openGamesAllLoaded = false;
            }
            try {
                if (json != null) {
                    Gson mapper = new Gson();
                    GameListResponse response = mapper.fromJson(json.toString(), GameListResponse.class);
                    // Only a successful reply with at least one game adds rows. A failed or empty
                    // reply marks the list complete and, through updateEmptyState, shows the empty
                    // text if no rows are held.
                    if (response != null && response.getSuccess() && response.getGames() != null && response.getGames().size() > 0) {
                        openGames.addAll(response.getGames());
                        openGamesList.setVisibility(View.VISIBLE);
                        emptyText.setVisibility(View.GONE);
                    } else {
                        // A page with no rows is past the last one.
                        openGamesAllLoaded = true;
                        updateEmptyState();
                    }
                }
                // Runs even when json is null, so a page-1 reply that cleared the list still
                // redraws the grid as empty.
                openGamesAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onError(int errorCode, String[] errors) {
            // The failed page is asked for again by the next load.
            if (openGamesPage > 1) openGamesPage--;
            openGamesLoading = false;
            removeOpenGamesLoadingItem();
            AppUtils.dismissProgress();
            // A first error entry of connectionError gets the no-internet dialog; any other error
            // array goes to the shared error dialogs.
            if (errors != null && errors.length > 0 && errors[0].equalsIgnoreCase("connectionError")) {
                showNoInternetDialog(NextOpenGamesActivity.this);
            } else {
                showErrorDialogs(errors);

            }
        }
    };

    /**
     * Same handling as openGamesCallback for the past list, except that an empty reply does not
     * call updateEmptyState, which only checks the open list.
     */
    private ApiCallback pastGamesCallback = new ApiCallback() {
        @Override
        public void onSuccess(JSONObject json) {
            removePastGamesLoadingItem();
            pastGamesLoading = false;
            AppUtils.dismissProgress();
            if (pastGamesPage == 1) {
                pastGames.clear();
                pastGamesAllLoaded = false;
            }
            try {
                if (json != null) {
                    Gson mapper = new Gson();
                    GameListResponse response = mapper.fromJson(json.toString(), GameListResponse.class);
                    if (response != null && response.getSuccess() && response.getGames() != null && response.getGames().size() > 0) {
                        pastGames.addAll(response.getGames());
                        pastGamesList.setVisibility(View.VISIBLE);
                        emptyText.setVisibility(View.GONE);
                    } else {
                        // A page with no rows is past the last one.
                        pastGamesAllLoaded = true;
                    }
                }
                pastGamesAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(int errorCode, String[] errors) {
            // Example: a failed page 3 sets the counter back to 2, so the next onLoadMore asks for
            // page 3 again; page 1 is never lowered.
            if (pastGamesPage > 1) pastGamesPage--;
            pastGamesLoading = false;
            removePastGamesLoadingItem();
            AppUtils.dismissProgress();
            if (errors != null && errors.length > 0 && errors[0].equalsIgnoreCase("connectionError")) {
                showNoInternetDialog(NextOpenGamesActivity.this);
            } else {
                showErrorDialogs(errors);

            }
        }
    };

    /**
     * Shared by all three play actions; turns a question reply into a TutorialGameActivity launch
     * or a message dialog.
     */
    private ApiCallback playGameCallback = new ApiCallback() {
        @Override
        public void onSuccess(JSONObject json) {
            AppUtils.dismissProgress();

            // The progress is dismissed first, then a reply that arrives while the screen is
            // finishing is ignored.
            if (isFinishing()) {
                return;
            }
            try {
                // A reached limit is checked before anything else, including the success flag.
                if (json.has("is_limit_reached") && json.getBoolean("is_limit_reached")) {
                    if (json.has("message")) {
                        showMessageDialog(json.getString("message"));
                    } else {
                        showMessageDialog(getString(R.string.no_tutorial_questions));
                    }
                    return;
                }
                // When remaining equals question_limit, the saved points are reset to 0. If
                // remaining is present but question_limit is missing, getInt throws, and the outer
                // catch shows the exception message.
                if (json.has("remaining") && json.getInt("remaining") == json.getInt("question_limit"))
                    MobistarUtils.saveInt("points", 0);
                // A missing or false success flag ends here with the server message or the default
                // text.
                if (!json.has("success") || !json.getBoolean("success")) {
                    if (json.has("message")) {
                        showMessageDialog(json.getString("message"));
                    } else {
                        showMessageDialog(getString(R.string.no_tutorial_questions));
                    }
                    return;
                }
                JSONArray questionArray = null;
                int questionLimit = 0;
                int playerGameId = 0;
                boolean hintEnabled = false;
                String gameId = "0";
                String gamePromoter = "";
                String gamePromoterLogo = "";
                String points = "";
                String gameTitle = null;
                boolean timedGame = false;
                int type = 1;
                // The reply has one of two shapes. Questions at the top level keep type 1. A data
                // object gives type 2, plus the player game id, the hint flag, the title and a
                // timed flag derived from game_type. With neither shape, questionArray stays null.
                if (json.has("questions")) {

                    questionArray = json.getJSONArray("questions");
                    questionLimit = json.getInt("question_limit");
                    gameId = json.optString("game_id");
                    gamePromoter = json.optString("game_promoter");
                    gamePromoterLogo = json.optString("game_promoter_logo");
                    points = json.optString("points");

                } else if (json.has("data")) {
                    type = 2;
                    JSONObject data = json.getJSONObject("data");
                    questionArray = data.getJSONArray("questions");
                    questionLimit = data.getInt("question_limit");
                    if (data.has("player_game_id"))
                        playerGameId = data.getInt("player_game_id");
                    if (data.has("is_hint_enabled"))
                        hintEnabled = data.getBoolean("is_hint_enabled");

                    gameId = data.optString("game_id");
                    gamePromoter = data.optString("game_promoter");
                    gamePromoterLogo = data.optString("game_promoter_logo");
                    points = data.optString("points");
                    gameTitle = data.optString("game_title");
                    // getString throws if game_type is absent, which sends this reply to the outer
                    // catch and its message dialog.
                    timedGame = data.getString("game_type").equalsIgnoreCase("timed");
                }


                // These texts fill the hint popup: a money prize shows the formatted amount from
                // selectedGame, and any other game shows the reply's points in the label_pts
                // format.
                pointsTitleText.setText("#" + gameTitle);
                if (selectedGame.isMoneyPrize()) {
                    pointsText.setText(MobistarUtils.formatCurrency(selectedGame.getAmountValue()));
                } else {
                    pointsText.setText(String.format(getString(R.string.label_pts), points));
                }

                // With hints on, nothing launches yet. The popup slides up, the backdrop dims to
                // 0.8 alpha after 1200 ms, and the play button is rewired to launch with this
                // reply's values; the method then returns.
                if (hintEnabled) {

                    timerPopup.setVisibility(View.VISIBLE);
                    Animation slideAnimation = AnimationUtils.loadAnimation(NextOpenGamesActivity.this, R.anim.model_up);
                    timerPopup.startAnimation(slideAnimation);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            popupLayout.setAlpha(0.8f);
                        }
                    }, 1200);
                    // Copied into effectively final locals so the anonymous click listener can
                    // capture them.
                    JSONArray finalQuestionArray = questionArray;
                    int finalQuestionLimit = questionLimit;
                    boolean finalTimedGame = timedGame;
                    int finalType = type;
                    int finalPlayerGameId = playerGameId;
                    boolean finalHintEnabled = hintEnabled;
                    String finalGamePromoter = gamePromoter;
                    String finalGamePromoterLogo = gamePromoterLogo;
                    String finalPoints = points;
                    String finalGameId = gameId;
                    timedGamePlayButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (finalQuestionArray != null) {
                                Intent intent = new Intent(NextOpenGamesActivity.this, TutorialGameActivity.class);
                                try {

                                    intent.putExtra("questions", finalQuestionArray.toString());
                                    intent.putExtra("question_limit", finalQuestionLimit);
                                    intent.putExtra("player_game_id", finalPlayerGameId);
                                    intent.putExtra("is_hint_enabled", finalHintEnabled);
                                    intent.putExtra("tutorialCorrectAnswerTime", correctAnswerTime);
                                    intent.putExtra("tutorialQuestionsBetweenTime", questionsBetweenTime);
                                    intent.putExtra("tutorialAnswerCollectTime", answerCollectTime);


                                    intent.putExtra("game_id", finalGameId);
                                    intent.putExtra("game_type", finalType);
                                    intent.putExtra("game_promoter", finalGamePromoter);
                                    intent.putExtra("game_promoter_logo", finalGamePromoterLogo);
                                    intent.putExtra("points", finalPoints);
                                    intent.putExtra("isTimedGame", finalTimedGame);
                                    intent.putExtra("game_type", finalType);
                                    // A later put with the same key replaces the earlier value, so
                                    // when selectedGame is set, its promoter, logo and points
                                    // override the values from the reply.
                                    if (selectedGame != null) {
                                        intent.putExtra("game_promoter", selectedGame.getPromoter());
                                        intent.putExtra("game_promoter_logo", selectedGame.getPromoterLogo());
                                        intent.putExtra("points", selectedGame.getPoints());
                                        intent.putExtra("gameName", selectedGame.getTitle());
                                        intent.putExtra("isPastGame", selectedGame.isPlayed());
                                        intent.putExtra("is_money_prize", selectedGame.isMoneyPrize());
                                        intent.putExtra("amount", selectedGame.getAmountValue());
                                    }

                                    startActivityForResult(intent, 101);

                                    // The popup is hidden and the backdrop cleared right after the
                                    // launch, so the grid is in view on return.
                                    timerPopup.setVisibility(View.GONE);
                                    popupLayout.setAlpha(0f);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                try {
                                    if (json.has("message")) {
                                        showMessageDialog(json.getString("message"));
                                    } else {
                                        showMessageDialog(getString(R.string.no_tutorial_questions));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                    return;
                }

                // Without the hint popup, a reply with no questions ends in a message instead of a
                // launch.
                if (questionArray == null) {
                    if (json.has("message")) {
                        showMessageDialog(json.getString("message"));
                    } else {
                        showMessageDialog(getString(R.string.no_tutorial_questions));
                    }
                    return;
                }

                try {
                    // Same extras as the popup path, read straight from the locals. Request code
                    // 101 routes the result back to onActivityResult.
                    Intent intent = new Intent(NextOpenGamesActivity.this, TutorialGameActivity.class);
                    intent.putExtra("questions", questionArray.toString());
                    intent.putExtra("question_limit", questionLimit);
                    intent.putExtra("player_game_id", playerGameId);
                    intent.putExtra("is_hint_enabled", hintEnabled);
                    intent.putExtra("tutorialCorrectAnswerTime", correctAnswerTime);
                    intent.putExtra("tutorialQuestionsBetweenTime", questionsBetweenTime);
                    intent.putExtra("tutorialAnswerCollectTime", answerCollectTime);


                    intent.putExtra("game_id", gameId);
                    intent.putExtra("game_type", type);
                    intent.putExtra("game_promoter", gamePromoter);
                    intent.putExtra("game_promoter_logo", gamePromoterLogo);
                    intent.putExtra("points", points);
                    intent.putExtra("isTimedGame", timedGame);
                    intent.putExtra("game_type", type);
                    if (selectedGame != null){
                        intent.putExtra("game_promoter", selectedGame.getPromoter());
                        intent.putExtra("game_promoter_logo", selectedGame.getPromoterLogo());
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

            } catch (JSONException e) {
                e.printStackTrace();
                showMessageDialog(e.getMessage());
            }
        }

        @Override
        public void onError(int errorCode, String[] errors) {
            // Unlike the list callbacks, this returns before dismissing the progress while
            // finishing. An error array that is null, empty or has a blank first entry shows
            // nothing.
            if (isFinishing()) {
                return;
            }
            AppUtils.dismissProgress();
            if (errors != null && errors.length > 0) {
                if (errors[0].equalsIgnoreCase("connectionError")) {
                    showNoInternetDialog(NextOpenGamesActivity.this);
                    // A connection failure also reveals the empty text behind the dialog.
                    emptyText.setVisibility(View.VISIBLE);
                } else if (!TextUtils.isEmpty(errors[0])) {
                    showMessageDialog(errors[0]);
                }
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result from the tutorial request is handled; other codes and results
        // are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 101: // TUTORIAL
                    try {
                        boolean refresh = false;
                        // A true is_past_game leaves both lists untouched.
                        if (data.hasExtra("is_past_game")) {
                            refresh = data.getBooleanExtra("is_past_game", false);
                        }

                        if (!refresh) {
                            if (data.hasExtra("lastPlayedGameId")) {
                                // lastPlayedGameId arrives as a string and is parsed to compare
                                // with getGameIdNumber. A missing data intent or an unparsable id
                                // ends in the empty catch and changes nothing.
                                int id = Integer.parseInt(data.getStringExtra("lastPlayedGameId"));
                                for (GameListResponse.GameEntry gameEntry : openGames) {
                                    if (gameEntry.getGameIdNumber() == id) {
                                        // The break right after the removal keeps the for-each
                                        // from advancing its iterator over the changed list.
                                        // Clearing pastGames and resetting its page makes the past
                                        // tab reload from page 1 on its next visit, because
                                        // onPastTabClicked loads only when that list is empty.
                                        openGames.remove(gameEntry);
                                        needsRefresh = true;
                                        pastGames.clear();
                                        pastGamesPage = 1;
                                        break;
                                    }
                                }
                            }
                            openGamesAdapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                    }
                    break;
            }
        }

    }

    /**
     * Wires up the views, both game grids with their paginators, the category strip and the tabs,
     * and then starts the loading chain with loadCategories.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_next_games);

        correctAnswerTime = getIntent().getIntExtra("tutorialCorrectAnswerTime", 5);
        answerCollectTime = getIntent().getIntExtra("tutorialAnswerCollectTime", 5);
        questionsBetweenTime = getIntent().getIntExtra("tutorialQuestionsBetweenTime", 5);


        TextView txtTitle = findViewById(R.id.leadboard_nav_header);
        txtTitle.setTypeface(boldFont);

        emptyText = findViewById(R.id.txtNoOpenGameFound);
        emptyText.setTypeface(boldFont);

        pointsText = findViewById(R.id.txtPoints);
        pointsTitleText = findViewById(R.id.txtPointsTitle);
        timerPopup = findViewById(R.id.timer_game_popup);
        timerPopupClose = findViewById(R.id.timer_game_popup_close);
        popupLayout = findViewById(R.id.rLayout);
        timedGamePlayButton = findViewById(R.id.btnTimedGamePlay);
        timedGamePlayButton.setTypeface(boldFont);


        nextGamesTab = findViewById(R.id.games_next);
        pastGamesTab = findViewById(R.id.games_past);

        nextGamesTab.setCustomTextFont(R.font.sf_pro_text_bold);
        pastGamesTab.setCustomTextFont(R.font.sf_pro_text_bold);

        // The on-screen back button shares onBackPressed, including its needsRefresh handling.
        findViewById(R.id.leadboard_bt_back).setOnClickListener(v -> onBackClicked(v));
        timerPopupClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The backdrop clears at once, while the popup is hidden only after 1200 ms so the
                // slide-down animation can play.
                popupLayout.setAlpha(0f);
                Animation slideAnimation = AnimationUtils.loadAnimation(NextOpenGamesActivity.this, R.anim.model_down);
                timerPopup.startAnimation(slideAnimation);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        timerPopup.setVisibility(View.GONE);
                    }
                }, 1200);

            }
        });

        // NEXT GAMES
        openGamesList = findViewById(R.id.rcGamesNext);
        openGamesList.setHasFixedSize(true);
        openGamesList.setLayoutManager(new GridLayoutManager(this, 3));
        openGamesAdapter = new OpenGamesAdapter(this, openGames, false, new OpenGamesAdapter.OnGameClickListener() {

            @Override
            public void onPlayClick(GameListResponse.GameEntry info, int index) {
                // The type code picks the fetch: 1 asks for mock questions, 2 for an open game and
                // 3 for a timed game. All three answer through playGameCallback, and any other
                // code shows an error dialog.
                if (info.getTypeCode() == 1) {
                    playRandomGame(info);
                } else if (info.getTypeCode() == 2) {
                    playOpenGame(info);
                } else if (info.getTypeCode() == 3) {
                    playTimedGame(info);
                } else {
                    showErrorDialog("Unkown game");
                }
            }

            @Override
            public void onTimedClick(GameListResponse.GameEntry info, int index) {
                // The timed action opens TimerListActivity for the game id without fetching any
                // questions here.
                Intent intent = new Intent(getApplicationContext(), TimerListActivity.class);
                intent.putExtra("id", info.getGameId());
                startActivity(intent);
            }
        });
        openGamesList.setAdapter(openGamesAdapter);

        // With a trigger threshold of 2, Paginate calls onLoadMore when the grid scrolls near its
        // end, but only while isLoading and hasLoadedAllItems both return false.
        openGamesPaginator = Paginate.with(openGamesList, new Paginate.Callbacks() {
            @Override
            public void onLoadMore() {
                // Loading is marked first so that further scroll events do not request the same
                // page. Example: after page 1, the counter becomes 2 and page 2 of the selected
                // category is requested.
                openGamesLoading = true;
                openGamesPage++;
                // a null entry stands for the loading row
                if (openGames.get(openGames.size() - 1) != null) {
                    openGames.add(null);
                }
                openGamesAdapter.notifyItemInserted(openGames.size() - 1);
                loadGames(categories.get(selectedCategoryIndex).getId(), false, openGamesPage);


            }

            @Override
            public boolean hasLoadedAllItems() {
                return openGamesAllLoaded;
            }

            @Override
            public boolean isLoading() {
                return openGamesLoading;
            }
        });
        openGamesPaginator.addLoadingListItem(true);
        openGamesPaginator.setLoadingTriggerThreshold(2);
        openGamesPaginator.build();

        // PAST GAMES
        pastGamesList = findViewById(R.id.rcGamesPast);
        pastGamesList.setHasFixedSize(true);
        pastGamesList.setLayoutManager(new GridLayoutManager(this, 3));
        pastGamesAdapter = new OpenGamesAdapter(this, pastGames, true, new OpenGamesAdapter.OnGameClickListener() {

            @Override
            public void onPlayClick(GameListResponse.GameEntry info, int index) {
                if (info.getTypeCode() == 1) {
                    playRandomGame(info);
                } else if (info.getTypeCode() == 2) {
                    playOpenGame(info);
                } else if (info.getTypeCode() == 3) {
                    playTimedGame(info);
                } else {
                    showErrorDialog("Unkown game");
                }
            }

            @Override
            public void onTimedClick(GameListResponse.GameEntry info, int index) {
                Intent intent = new Intent(getApplicationContext(), TimerListActivity.class);
                intent.putExtra("id", info.getGameId());
                startActivity(intent);
            }
        });
        pastGamesList.setAdapter(pastGamesAdapter);

        // Same paging scheme for the past list, tied to selectedPastCategoryIndex and the past
        // counters and flags.
        pastGamesPaginator = Paginate.with(pastGamesList, new Paginate.Callbacks() {
            @Override
            public void onLoadMore() {
                pastGamesLoading = true;
                pastGamesPage++;
                if (pastGames.get(pastGames.size() - 1) != null) {
                    pastGames.add(null);
                }
                pastGamesAdapter.notifyItemInserted(pastGames.size() - 1);
                loadGames(categories.get(selectedPastCategoryIndex).getId(), true, pastGamesPage);
            }

            @Override
            public boolean hasLoadedAllItems() {
                return pastGamesAllLoaded;
            }

            @Override
            public boolean isLoading() {
                return pastGamesLoading;
            }
        });
        pastGamesPaginator.addLoadingListItem(true);
        pastGamesPaginator.setLoadingTriggerThreshold(2);
        pastGamesPaginator.build();

        categoriesList = findViewById(R.id.rcOpenGamesCategories);
        // One layout manager and one CenterSmoothScroller are shared by the category and tab
        // handlers through the lambdas below.
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        categoriesList.setLayoutManager(mLayoutManager);
        categoriesList.setHasFixedSize(true);
        RecyclerView.SmoothScroller smoothScroller = new CenterSmoothScroller(categoriesList.getContext());

        categoriesAdapter = new GameCategoryAdapter(this, categories, (info, index) -> onCategoryClicked(smoothScroller, mLayoutManager, info, index));
        categoriesList.setAdapter(categoriesAdapter);

        nextGamesTab.setOnClickListener(v -> onNextTabClicked(smoothScroller, mLayoutManager, v));
        pastGamesTab.setOnClickListener(v -> onPastTabClicked(smoothScroller, mLayoutManager, v));

        // Nothing else loads until the categories arrive; their reply starts the first open-games
        // page.
        loadCategories();
    }

    /**
     * Starts one page request for either list. The progress dialog appears only for page 1,
     * because later pages show the loading row instead.
     */
    private void loadGames(String categoryId, boolean isPastGames, int page) {
        if (!isPastGames) {
            if (openGamesPage == 1)
                AppUtils.showProgress(NextOpenGamesActivity.this, getString(R.string.please_wait));
            // Busy until answered, so no other page of this list starts meanwhile.
            openGamesLoading = true;
            // Example: the open list's third request captures 3. If a category tap raises the
            // counter to 4 before the reply, latest() drops the reply for request 3.
            int request = ++openGamesRequest;
            ApiClient.loadGamesByCategory(NextOpenGamesActivity.this, categoryId, false, page, pageSize, latest(openGamesCallback, () -> request == openGamesRequest));
        } else {
            if (pastGamesPage == 1)
                AppUtils.showProgress(NextOpenGamesActivity.this, getString(R.string.please_wait));
            pastGamesLoading = true;
            int request = ++pastGamesRequest;
            ApiClient.loadGamesByCategory(NextOpenGamesActivity.this, categoryId, true, page, pageSize, latest(pastGamesCallback, () -> request == pastGamesRequest));
        }
    }

    /**
     * Hands an answer on to the list's callback only while its request is still the latest.
     */
    private ApiCallback latest(ApiCallback callback, BooleanSupplier isLatest) {
        return new ApiCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                // The check runs when the answer arrives, not when it is sent, so it accounts for
                // any newer request made in between.
                if (isLatest.getAsBoolean())
                    callback.onSuccess(json);
            }

            @Override
            public void onError(int errorCode, String[] errors) {
                if (isLatest.getAsBoolean())
                    callback.onError(errorCode, errors);
            }
        };
    }

    /**
     * Hides the past grid and swaps the two tab colours. updateEmptyState then chooses between the
     * open grid and the empty text, and the strip scrolls back to this tab's category.
     */
    private void onNextTabClicked(RecyclerView.SmoothScroller smoothScroller, RecyclerView.LayoutManager mLayoutManager, View view) {

        isNextTabSelected = true;
        pastGamesList.setVisibility(View.GONE);
        nextGamesTab.setBackgroundColor(Color.parseColor("#FFFFFF"));
        pastGamesTab.setBackgroundColor(Color.parseColor("#9D3FBD"));
        nextGamesTab.setTextColor(Color.parseColor("#9D3FBD"));
        pastGamesTab.setTextColor(Color.parseColor("#FFFFFF"));
        updateEmptyState();
        scrollToCategory(selectedCategoryIndex, smoothScroller, mLayoutManager);
    }

    private void onPastTabClicked(RecyclerView.SmoothScroller smoothScroller, RecyclerView.LayoutManager mLayoutManager, View view) {
        // Hides the empty text and the open grid. Past games load only when that list is empty and
        // categories exist, using the past tab's own category and page.
        isNextTabSelected = false;
        pastGamesList.setVisibility(View.VISIBLE);
        nextGamesTab.setBackgroundColor(Color.parseColor("#9D3FBD"));
        pastGamesTab.setBackgroundColor(Color.parseColor("#FFFFFF"));
        nextGamesTab.setTextColor(Color.parseColor("#FFFFFF"));
        pastGamesTab.setTextColor(Color.parseColor("#9D3FBD"));
        emptyText.setVisibility(View.GONE);
        openGamesList.setVisibility(View.GONE);
        if (pastGames.size() == 0 && categories.size() != 0) {
            loadGames(categories.get(selectedPastCategoryIndex).getId(), true, pastGamesPage);
        }
        scrollToCategory(selectedPastCategoryIndex, smoothScroller, mLayoutManager);

    }

    /**
     * Checks only the open list: when it is empty, its grid is hidden and the empty text is shown.
     */
    private void updateEmptyState() {
        if (openGames.size() <= 0) {
            openGamesList.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
        } else {
            openGamesList.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
        }
    }

    /**
     * Reads response.data.data into QuizInfo entries holding name, total_question and id, with the
     * numbers as strings, and starts page 1 of the open list for the first category.
     */
    private void loadCategories() {
        AppUtils.showProgress(NextOpenGamesActivity.this, getString(R.string.please_wait));
        ApiClient.loadCategories(NextOpenGamesActivity.this, new ApiCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                if (response != null && response.has("data")) {
                    try {
                        // The list is cleared before parsing, so entries come only from this
                        // reply.
                        categories.clear();
                        JSONObject object = response.getJSONObject("data");
                        if (object != null && object.has("data")) {
                            JSONArray data = object.getJSONArray("data");
                            if (data != null && data.length() > 0) {
                                for (int i = 0; i < data.length(); i++) {
                                    JSONObject o = data.getJSONObject(i);
                                    categories.add(new QuizInfo(o.optString("name"), "" + o.optInt("total_question"), "" + o.optInt("id")));
                                }
                                // Resets to the first category. The progress dialog stays up for
                                // loadGames, whose callback dismisses it.
                                selectedCategoryIndex = 0;
                                openGamesPage = 1;
                                if (categories.size() > 0) {
                                    loadGames(categories.get(selectedCategoryIndex).getId(), false, openGamesPage);
                                } else {
                                    AppUtils.dismissProgress();
                                }
                            }
                        }
                    } catch (Exception e) {
                        AppUtils.dismissProgress();
                    }
                    // Any path that added no categories dismisses the progress here, because no
                    // games request will follow.
                    if (categories.isEmpty()) {
                        AppUtils.dismissProgress();
                    }

                    categoriesAdapter.notifyDataSetChanged();
                } else {
                    AppUtils.dismissProgress();
                }
            }

            @Override
            public void onError(int errorCode, String[] errors) {
                AppUtils.dismissProgress();
                showErrorDialogs(errors);

            }
        });
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    /**
     * The tab in view decides which list restarts at page 1 with the tapped category; the other
     * tab keeps its own selection and rows.
     */
    private void onCategoryClicked(RecyclerView.SmoothScroller smoothScroller, RecyclerView.LayoutManager mLayoutManager, QuizInfo info, int index) {
        scrollToCategory(index, smoothScroller, mLayoutManager);
        if (isNextTabSelected) {
            openGamesPage = 1;
            selectedCategoryIndex = index;
            loadGames(categories.get(index).getId(), false, openGamesPage);
        } else {
            pastGamesPage = 1;
            selectedPastCategoryIndex = index;
            loadGames(categories.get(index).getId(), true, pastGamesPage);
        }
    }

    /**
     * Removes a trailing null loading row if there is one, telling the adapter its position before
     * the element goes; a list with no loading row is left unchanged.
     */
    private void removeOpenGamesLoadingItem() {
        if (openGames.size() > 0 && openGames.get(openGames.size() - 1) == null) {
            openGamesAdapter.notifyItemRemoved(openGames.size() - 1);
            openGames.remove(openGames.size() - 1);
        }
    }

    private void removePastGamesLoadingItem() {
        if (pastGames.size() > 0 && pastGames.get(pastGames.size() - 1) == null) {
            pastGamesAdapter.notifyItemRemoved(pastGames.size() - 1);
            pastGames.remove(pastGames.size() - 1);
        }
    }

    /**
     * Marks the category as selected in the adapter and smooth-scrolls the strip to it with the
     * shared scroller.
     */
    private void scrollToCategory(int index, RecyclerView.SmoothScroller smoothScroller, RecyclerView.LayoutManager mLayoutManager) {
        categoriesAdapter.setSelectedPosition(index);
        smoothScroller.setTargetPosition(index);
        mLayoutManager.startSmoothScroll(smoothScroller);
    }


    /**
     * A plain dialog with a single OK button; it is skipped while finishing so no dialog is shown
     * for an activity that is closing.
     */
    private void showMessageDialog(String errorMessage) {
        if (isFinishing()) {
            return;
        }
        AlertDialog alertDialog = new AlertDialog.Builder(NextOpenGamesActivity.this).create();
        alertDialog.setMessage(errorMessage);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.tr_ok),
                (dialog, which) -> dialog.dismiss());

        alertDialog.show();
    }


    /**
     * Each play method records the tapped game, shows the progress and sends its request;
     * playGameCallback dismisses the progress when the reply comes.
     */
    private void playOpenGame(GameListResponse.GameEntry info) {
        selectedGame = info;
        AppUtils.showProgress(NextOpenGamesActivity.this, getString(R.string.please_wait));
        ApiClient.loadOpenGame(this, info, playGameCallback);
    }

    private void playRandomGame(GameListResponse.GameEntry info) {
        selectedGame = info;
        AppUtils.showProgress(NextOpenGamesActivity.this, getString(R.string.please_wait));
        ApiClient.loadMockQuestions(NextOpenGamesActivity.this, playGameCallback, info.getGameId());
    }

    private void playTimedGame(GameListResponse.GameEntry info) {
        selectedGame = info;
        AppUtils.showProgress(NextOpenGamesActivity.this, getString(R.string.please_wait));
        ApiClient.loadTimedGame(this, playGameCallback, info.getGameId());
    }
}
