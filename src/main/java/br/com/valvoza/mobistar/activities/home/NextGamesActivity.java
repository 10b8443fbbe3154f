/*
 * Lists games in two tabs, upcoming and past. Each tab has its own list, page counter, loading
 * flag, all-loaded flag and paginated RecyclerView. For the next page, the paginator's onLoadMore
 * moves the page forward, appends a null placeholder row and sends a request. The matching
 * callback then removes the placeholder, clears the loading flag, and either appends the rows or
 * marks the list complete. Tapping a private upcoming game opens an inline password panel; a
 * successful join reloads upcoming games from page 1 and may briefly show a team panel. A global
 * layout listener lifts the password panel above the soft keyboard, and onDestroy removes that
 * listener.
 */
package br.com.valvoza.mobistar.activities.home;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.valvoza.mobistar.AppUtils;
import br.com.valvoza.mobistar.R;
import br.com.valvoza.mobistar.activities.base.ErrorDialogActivity;
import br.com.valvoza.mobistar.helpers.ApiCallback;
import br.com.valvoza.mobistar.helpers.ApiClient;
import br.com.valvoza.mobistar.helpers.MobistarUtils;
import br.com.valvoza.mobistar.helpers.NextGamesAdapter;
import br.com.valvoza.mobistar.helpers.PillBackgroundListener;
import br.com.valvoza.mobistar.model.GamesResponse;
import br.com.valvoza.mobistar.model.GamesResponse.Game;

import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import com.google.gson.Gson;
import com.paginate.Paginate;
import com.paginate.recycler.RecyclerPaginate;

import java.util.ArrayList;

import mehdi.sakout.fancybuttons.FancyButton;

import org.json.JSONException;
import org.json.JSONObject;

public class NextGamesActivity extends ErrorDialogActivity implements NextGamesAdapter.OnGameSelectedListener {

    RecyclerView upcomingList;
    RecyclerView pastList;
    FancyButton nextGamesButton;
    FancyButton pastGamesButton;
    AppCompatButton privateDoneButton;
    ConstraintLayout privateInputContainer;
    ConstraintLayout privateCloseButton;
    TextView privateAlertText;
    EditText privateInput;

    //Battle mode views
    ConstraintLayout teamInputContainer;
    ConstraintLayout teamCloseButton;
    TextView battleModeTitle;
    TextView teamAlertText;
    TextView noGamesText;
    FancyButton teamDoneButton;

    /**
     * Filled in onCreate from intent extras, each defaulting to 5 when the extra is absent.
     */
    int correctAnswerTime;
    int answerCollectTime;
    int questionsBetweenTime;

    /**
     * These lists hold the data behind the two adapters. A trailing null entry is the loading
     * placeholder row, added by onLoadMore and removed by the callbacks.
     */
    ArrayList<Game> upcomingGames = new ArrayList<>();
    ArrayList<Game> pastGames = new ArrayList<>();
    /**
     * These are 1-based numbers of the last page requested. Page 1 also marks a fresh load, which
     * clears the list first.
     */
    int upcomingPage = 1;
    int pastPage = 1;
    /**
     * These start true and are cleared by the API callbacks. The paginator's isLoading() reports them
     * back.
     */
    boolean upcomingLoading = true;
    boolean pastLoading = true;
    /**
     * Set when a page comes back with no rows and reported to the paginator through
     * hasLoadedAllItems. A page-1 load clears them again.
     */
    boolean upcomingAllLoaded;
    boolean pastAllLoaded;



    NextGamesAdapter upcomingAdapter;
    NextGamesAdapter pastAdapter;

    RecyclerPaginate.Builder upcomingPaginator;
    RecyclerPaginate.Builder pastPaginator;

    /**
     * Chooses between the upcoming list and the no-games text from the size of upcomingGames. Zero
     * rows shows the text; one or more rows shows the list.
     */
    private void updateEmptyState() {
        // On the past tab a late upcoming page leaves the past list on screen.
        if (pastList.getVisibility() == View.VISIBLE)
            return;
        if (upcomingGames.size() <=0) {
            upcomingList.setVisibility(View.GONE);
            noGamesText.setVisibility(View.VISIBLE);
        } else {
            upcomingList.setVisibility(View.VISIBLE);
            noGamesText.setVisibility(View.GONE);
        }
    }

    /**
     * Handles the reply for one upcoming page. Both paths clear the loading flag and remove the
     * placeholder, so the paginator can trigger another load.
     */
    private ApiCallback upcomingGamesCallback = new ApiCallback() {
        @Override
        public void onError(int errorCode, String[] errors) {
            // The failed page is asked for again by the next load.
            if (upcomingPage > 1) upcomingPage--;
            upcomingLoading = false;
            removeUpcomingLoadingItem();
            AppUtils.dismissProgress();
            // Only the first error string is checked for the connection marker. Every other case,
            // including a null array, goes to showErrorDialogs.
            if (errors != null && errors.length > 0 && errors[0].equalsIgnoreCase("connectionError"))
                showNoInternetDialog(NextGamesActivity.this);
            else
                showErrorDialogs(errors);
        }

        @Override
        public void onSuccess(JSONObject response) {
            // As for past games: the loading row goes while still loading, so an empty page
            // starts no further page.
            removeUpcomingLoadingItem();
            upcomingLoading = false;
            AppUtils.dismissProgress();

            if (response != null) {
                try {
                    // Any exception during parsing, such as malformed JSON, is caught below and
                    // only logged. The list is then left as it was, with loading already cleared.
                    GamesResponse gamesResponse = new Gson().fromJson(response.toString(), GamesResponse.class);
                    if(gamesResponse.getGames() != null &&
                            gamesResponse.getGames().size() > 0) {
                        upcomingGames.addAll(gamesResponse.getGames());
                        // The adapter always receives the whole accumulated list, not just the new
                        // page.
                        upcomingAdapter.setItems(upcomingGames);
                        updateEmptyState();

                    } else {
                        // A page with no rows is past the last one.
                        upcomingAllLoaded = true;
                        updateEmptyState();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    private void openLeaderboard(View view) {
        Intent intent = new Intent(this, LeadboardActivity.class);
        startActivity(intent);
    }

    private void closePrivateInput(View view) {
        privateInputContainer.setVisibility(View.GONE);
        AppUtils.hideKeyboard(this);
    }

    /**
     * Hides the past list and swaps the two tab colours so the upcoming button is highlighted.
     * updateEmptyState then picks either the list or the empty text.
     */
    private void showUpcomingTab(View view) {
        pastList.setVisibility(View.GONE);
        nextGamesButton.setBackgroundColor(Color.parseColor("#FFFFFF"));
        pastGamesButton.setBackgroundColor(Color.parseColor("#9D3FBD"));
        nextGamesButton.setTextColor(Color.parseColor("#9D3FBD"));
        pastGamesButton.setTextColor(Color.parseColor("#FFFFFF"));
        updateEmptyState();
    }

    /**
     * Shows the past list and hides both upcoming views directly. The guard in updateEmptyState
     * stops a late upcoming page from undoing this.
     */
    private void showPastTab(View view) {
        pastList.setVisibility(View.VISIBLE);
        nextGamesButton.setBackgroundColor(Color.parseColor("#9D3FBD"));
        pastGamesButton.setBackgroundColor(Color.parseColor("#FFFFFF"));
        nextGamesButton.setTextColor(Color.parseColor("#FFFFFF"));
        pastGamesButton.setTextColor(Color.parseColor("#9D3FBD"));
        noGamesText.setVisibility(View.GONE);
        upcomingList.setVisibility(View.GONE);

        // The first switch to this tab fetches past page 1. While pastGames stays empty, for
        // example after an empty or failed page, each later switch asks again.
        if (pastGames.size() == 0)
            loadPastGames();
    }

    private void onBackClick(View v) {
        finish();
    }

    /**
     * Page 1 is a fresh load: it clears the rows and the all-loaded flag and shows a blocking
     * progress dialog. Later pages rely on the placeholder row instead. The page number is sent as
     * a string.
     */
    private void loadUpcomingGames() {
        if(upcomingPage == 1) {
            upcomingGames.clear();
            upcomingAllLoaded = false;

            AppUtils.showProgress(this, getString(R.string.please_wait));
        }

        ApiClient.loadUpcomingShows(this, upcomingGamesCallback, String.valueOf(upcomingPage) );
    }

    /**
     * Works the same way as loadUpcomingGames, but calls the archive endpoint and uses the
     * past-list state.
     */
    private void loadPastGames() {
        if(pastPage == 1) {
            AppUtils.showProgress(this, getString(R.string.please_wait));
            pastGames.clear();
            pastAllLoaded = false;
        }
        ApiClient.loadArchiveShows(this, pastGamesCallback, String.valueOf(pastPage) );
    }

    /* Remove the loading item at the end of recyclerview */
    private void removeUpcomingLoadingItem() {
        // Only a trailing null is removed, so a list without a placeholder is left alone. The
        // adapter is notified at that index before the element is dropped.
        if (upcomingGames.size() > 0 && upcomingGames.get(upcomingGames.size() -1) == null) {
            upcomingAdapter.notifyItemRemoved(upcomingGames.size() -1);
            upcomingGames.remove(upcomingGames.size() -1);
        }
    }

    private void removePastLoadingItem() {
        if (pastGames.size() > 0 && pastGames.get(pastGames.size() -1) == null) {
            pastAdapter.notifyItemRemoved(pastGames.size() -1);
            pastGames.remove(pastGames.size() -1);
        }
    }

    /**
     * Handles the reply for one past page, using the same page rollback and cleanup as the
     * upcoming callback, applied to the past-list state.
     */
    private ApiCallback pastGamesCallback = new ApiCallback() {
        @Override
        public void onError(int errorCode, String[] errors) {
            if (pastPage > 1) pastPage--;
            pastLoading = false;
            removePastLoadingItem();
            AppUtils.dismissProgress();
            if (errors != null && errors.length > 0 && errors[0].equalsIgnoreCase("connectionError"))
                showNoInternetDialog(NextGamesActivity.this);
            else
                showErrorDialogs(errors);
        }

        @Override
        public void onSuccess(JSONObject response) {
            removePastLoadingItem();

            pastLoading = false;
            AppUtils.dismissProgress();
            if (response != null) {
                GamesResponse gamesResponse = new Gson().fromJson(response.toString(), GamesResponse.class);
                if(gamesResponse != null && gamesResponse.getGames() != null &&
                        gamesResponse.getGames().size() > 0) {
                    pastGames.addAll(gamesResponse.getGames());
                    pastAdapter.setItems(pastGames);
                    // A non-empty page shows the past list and hides the empty text directly,
                    // rather than going through updateEmptyState, whose logic covers only the
                    // upcoming list.
                    pastList.setVisibility(View.VISIBLE);
                    noGamesText.setVisibility(View.GONE);
                } else {
                    // A page with no rows is past the last one.
                    pastAllLoaded = true;
                }
            }
        }
    };
    /**
     * Fills the password panel with the game's promoter, formatted amount and date, loads the
     * cover with the avatar drawable as placeholder, and shows the panel. If the panel is already
     * visible the call returns at once, so a second tap cannot switch the game being unlocked.
     */
    private void showPrivateGame(final Game game) {
        if (privateInputContainer.getVisibility() == View.VISIBLE)
            return;
        CircleImageView imgAvatar = findViewById(R.id.promotor_img_avatar);
        TextView promotorName = findViewById(R.id.promotorName);
        TextView promotorPrice = findViewById(R.id.promotorPrice);
        TextView promotorDate = findViewById(R.id.promotorDate);
        promotorName.setText("@" + game.getPromoter());
        String moneyString = MobistarUtils.formatCurrencyInt(game.getAmount());
        promotorPrice.setText(moneyString);
        promotorDate.setText(game.getFormattedDate());
        Glide.with(this).load(game.getCover()).placeholder(R.drawable.avatar)
                .into(imgAvatar);


        privateInputContainer.setVisibility(View.VISIBLE);
        privateAlertText.setText(R.string.insert_password_to_unlock_game_xxx);


        // A new click listener is set on every show and captures this game, so the done button
        // always joins the game shown last.
        privateDoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.hideKeyboard(NextGamesActivity.this);

                // An empty password shows a toast and sends nothing. Otherwise the password is
                // sent with the game id, and the field is cleared as soon as the request is
                // issued, before any reply.
                if (TextUtils.isEmpty(privateInput.getText().toString())) {
                    Toast.makeText(NextGamesActivity.this, R.string.enter_passowrd, Toast.LENGTH_SHORT).show();
                    return;
                }

                ApiClient.joinGame(NextGamesActivity.this, String.valueOf(game.getGameId()), privateInput.getText().toString(), privateGameCallback);
                privateInput.setText("");
            }
        });


    }

    /**
     * Handles the reply to a join request. Both the error path and the success path hide the
     * password panel at the end.
     */
    private ApiCallback privateGameCallback = new ApiCallback() {
        @Override
        public void onError(int errorCode, String[] errors) {
            if (errors != null && errors.length > 0 && errors[0].equalsIgnoreCase("connectionError"))
                showNoInternetDialog(NextGamesActivity.this);
            else
                showErrorDialogs(new String[]{getString(R.string.wrong_password_private_game)});
            privateInputContainer.setVisibility(View.GONE);
        }

        @Override
        public void onSuccess(JSONObject response) {

            if (response != null) {
                // Reloads the list from page 1, which clears it first; the adapter is told of the
                // clear while loading, so no layout reads the old rows and no page is fetched.
                upcomingPage = 1;
                upcomingLoading = true;
                loadUpcomingGames();
                upcomingAdapter.notifyDataSetChanged();
                try {


                    // If limit_exceeded is 0 and team_name is non-empty, the team panel shows that
                    // name on its button. If limit_exceeded is 1, the player-limit error is shown.
                    // A missing key or any other value adds nothing, and a JSON type error is only
                    // logged.
                    if (response.has("limit_exceeded")) {
                        if (response.getInt("limit_exceeded") == 0) {
                            if (response.has("team_name")  && !TextUtils.isEmpty(response.getString("team_name") )) {
                                teamDoneButton.setText(response.getString("team_name") );
                                teamInputContainer.setVisibility(View.VISIBLE);
                                // new Handler() binds to the looper of the thread running this
                                // callback, and the panel is hidden again after 3000 ms.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        teamInputContainer.setVisibility(View.GONE);
                                    }
                                }, 3000);
                            }
                        } else if( response.getInt("limit_exceeded") == 1) {
                            showErrorDialogs(new String[]{getString(R.string.battle_player_limit_reached)});
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            privateInputContainer.setVisibility(View.GONE);

        }
    };

    @Override
    public void onGameSelected(Game game, boolean isUnlocked) {
        showPrivateGame(game);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_next_games);

        correctAnswerTime = getIntent().getIntExtra("tutorialCorrectAnswerTime", 5);
        answerCollectTime = getIntent().getIntExtra("tutorialAnswerCollectTime", 5);
        questionsBetweenTime = getIntent().getIntExtra("tutorialQuestionsBetweenTime", 5);

        // The PillBackgroundListener runs on every layout change of this view, as does the one on
        // the password input container below.
        findViewById(R.id.tutorial_bt_next).addOnLayoutChangeListener(new PillBackgroundListener());


        findViewById(R.id.tutorial_bt_next).setOnClickListener(this::openLeaderboard);
        upcomingList = findViewById(R.id.rlGamesNext);
        pastList = findViewById(R.id.rlGamesPast);
        privateInputContainer = findViewById(R.id.private_input_container);
        privateCloseButton = findViewById(R.id.private_alert_bt_close);
        privateCloseButton.setOnClickListener(this::closePrivateInput);

        findViewById(R.id.private_alert_input_container).addOnLayoutChangeListener(new PillBackgroundListener());

        ((TextView)findViewById(R.id.privateTitle)).setTypeface(boldFont);
        ((TextView)findViewById(R.id.leadboard_nav_header)).setTypeface(boldFont);
        ((TextView)findViewById(R.id.tutorial_lb_next)).setTypeface(mediumFont);

        ((TextView)findViewById(R.id.promotorName)).setTypeface(boldFont);
        ((TextView)findViewById(R.id.promotorPrice)).setTypeface(boldFont);
        ((TextView)findViewById(R.id.promotorDate)).setTypeface(regularFont);
        nextGamesButton = findViewById(R.id.games_next);
        pastGamesButton = findViewById(R.id.games_past);
        nextGamesButton.setCustomTextFont(R.font.sf_pro_text_bold);
        pastGamesButton.setCustomTextFont(R.font.sf_pro_text_bold);
        nextGamesButton.setOnClickListener(this::showUpcomingTab);
        pastGamesButton.setOnClickListener(this::showPastTab);
        findViewById(R.id.leadboard_bt_back).setOnClickListener(this::onBackClick);


        privateAlertText = findViewById(R.id.private_alert_txt);
        privateAlertText.setTypeface(boldFont);
        privateInput = findViewById(R.id.private_alert_input);
        privateInput.setTypeface(regularFont);
        privateDoneButton = findViewById(R.id.private_alert_bt_done);
        privateDoneButton.setTypeface(boldFont);

        // setHasFixedSize tells RecyclerView that adapter changes never alter the list's own size,
        // so it can skip a full relayout when items change.
        upcomingList.setHasFixedSize(true);
        upcomingList.setLayoutManager(new LinearLayoutManager(this));

        pastList.setHasFixedSize(true);
        pastList.setLayoutManager(new LinearLayoutManager(this));


        // In the upcoming list, a private game opens the password panel, and otherwise a special
        // game opens the verification screen with its id. Any other game does nothing when tapped.
        upcomingAdapter = new NextGamesAdapter(this, new NextGamesAdapter.OnGameSelectedListener() {
            @Override
            public void onGameSelected(Game game, boolean isUnlocked) {
                if (game.getPrivateFlag() == 1) {
                    showPrivateGame(game);
                } else if (game.getSpecialFlag() == 1) {
                    startActivity(new Intent(NextGamesActivity.this, SpecialGameVerificationActivity.class)
                            .putExtra("game_id", game.getGameId()));
                }
            }
        }, false);
        upcomingList.setAdapter(upcomingAdapter);
        // The paginator calls onLoadMore when the list scrolls near its end, but only while
        // isLoading and hasLoadedAllItems both return false.
        upcomingPaginator = Paginate.with(upcomingList, new Paginate.Callbacks() {
            @Override
            public void onLoadMore() {
                // Sets the loading flag before the request, so isLoading() returns true until a callback
                // clears it. A null row is appended only if the last row is not already one, so
                // repeated calls do not stack placeholders.
                upcomingLoading = true;
                upcomingPage++;

                if (upcomingGames.get(upcomingGames.size() - 1) != null)
                    upcomingGames.add(null);
                upcomingAdapter.notifyItemInserted(upcomingGames.size() - 1);

                loadUpcomingGames();
            }

            @Override
            public boolean hasLoadedAllItems() {
                return upcomingAllLoaded;
            }

            @Override
            public boolean isLoading() {
                return upcomingLoading;
            }
        });
        upcomingPaginator.build();
        upcomingPaginator.addLoadingListItem(true);
        upcomingPaginator.setLoadingTriggerThreshold(2);


        // Past games ignore selection, because this listener is empty.
        pastAdapter = new NextGamesAdapter(this, new NextGamesAdapter.OnGameSelectedListener() {
            @Override
            public void onGameSelected(Game game, boolean isUnlocked) {

            }
        }, true);
        pastList.setAdapter(pastAdapter);
        // Works the same way as the upcoming paginator, but drives the past list, its page counter
        // and its flags.
        pastPaginator = Paginate.with(pastList, new Paginate.Callbacks() {
            @Override
            public void onLoadMore() {
                pastLoading = true;
                pastPage++;

                if (pastGames.get(pastGames.size() - 1) != null)
                    pastGames.add(null);
                pastAdapter.notifyItemInserted(pastGames.size() - 1);

                loadPastGames();
            }

            @Override
            public boolean hasLoadedAllItems() {
                return pastAllLoaded;
            }

            @Override
            public boolean isLoading() {
                return pastLoading;
            }
        });
        pastPaginator.build();
        pastPaginator.addLoadingListItem(true);
        pastPaginator.setLoadingTriggerThreshold(2);
        teamInputContainer = findViewById(R.id.team_input_container);
        teamCloseButton = findViewById(R.id.team_alert_bt_close);
        battleModeTitle = findViewById(R.id.tv_battle_mode_title);
        battleModeTitle.setTypeface(boldFont);
        teamAlertText = findViewById(R.id.team_alert_txt);
        teamAlertText.setTypeface(mediumFont);
        noGamesText = findViewById(R.id.txtNoScheduledGame);
        noGamesText.setTypeface(boldFont);

        teamDoneButton = findViewById(R.id.team_alert_bt_done);
        teamDoneButton.setCustomTextFont(R.font.sf_pro_text_bold);


        // With its close button hidden, the team panel is normally dismissed by the 3000 ms
        // delayed hide after a join.
        teamCloseButton.setVisibility(View.GONE);

        teamCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                teamInputContainer.setVisibility(View.GONE);
            }
        });
        // The first upcoming load runs only after every view, adapter and paginator is set up,
        // because the callbacks write to all of them.
        loadUpcomingGames();
        registerKeyboardListener();
    }

    /**
     * Keyboard tracking state: keyboardLayout is the password panel, lastVisibleHeight is the
     * visible frame height from the previous layout pass (0 before the first), and visibleFrame is
     * a reused Rect.
     */
    ConstraintLayout keyboardLayout;
    private int lastVisibleHeight;
    private boolean keyboardListenerAdded = false;
    private final Rect visibleFrame = new Rect();
    /**
     * The guard flag makes repeated calls add the listener only once. onDestroy reads the same
     * flag to decide whether there is a listener to remove.
     */
    protected void registerKeyboardListener() {

        if (keyboardListenerAdded)
            return;

        keyboardLayout = findViewById(R.id.private_input_container);
        keyboardLayout.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);

        keyboardListenerAdded = true;
    }

    protected void resetBottomMargin(ConstraintLayout layout) {
        // The cast requires the panel's parent to be a RelativeLayout; with any other parent it
        // throws ClassCastException.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layout.getLayoutParams();
        params.bottomMargin = 0;
        layout.setLayoutParams(params);
    }

    /**
     * Lifts the panel by the keyboard height through its bottom margin. setLayoutParams requests a
     * new layout, which runs the global layout listener again.
     */
    protected void setBottomMargin(int bottom, ConstraintLayout layout) {
        Log.d("keyboard height", "" + bottom);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layout.getLayoutParams();
        params.bottomMargin = bottom;
        layout.setLayoutParams(params);
    }


    /**
     * Compares the visible window height with the height from the previous layout pass. A shrink
     * of more than 150 px counts as the keyboard opening; a growth of more than 150 px counts as
     * it closing. The first pass only records a value, because lastVisibleHeight starts at 0.
     */
    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            keyboardLayout.getWindowVisibleDisplayFrame(visibleFrame);

            int visibilityHeight = visibleFrame.height();

            if (lastVisibleHeight != 0) {
                // Example: if the previous height was 1800 and the current one is 1000, the drop
                // of 800 is more than 150, so the keyboard counts as opening.
                if (lastVisibleHeight > visibilityHeight + 150) {
                    // Example: a panel height of 2000 and a visible frame bottom of 1200 give a
                    // bottom margin of 800.
                    int keyboardHeight = keyboardLayout.getHeight() - visibleFrame.bottom;
                    setBottomMargin(keyboardHeight, keyboardLayout);
                } else if (lastVisibleHeight + 150 < visibilityHeight) {
                    resetBottomMargin(keyboardLayout);
                }
            }

            // This is recorded on every pass, so each comparison is against the layout just before
            // it, not the height from before the keyboard opened.
            lastVisibleHeight = visibilityHeight;
        }
    };


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The listener is an inner class holding the activity, so it is removed here. The removal
        // is skipped when registration never happened, since keyboardLayout would then still be
        // null.
        if (keyboardListenerAdded) {
            keyboardLayout.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardLayoutListener);
        }
    }


}
