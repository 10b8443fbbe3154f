package br.com.valvoza.mobistar.activities.home;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.valvoza.mobistar.AppUtils;
import br.com.valvoza.mobistar.R;
import br.com.valvoza.mobistar.activities.base.ErrorDialogActivity;
import br.com.valvoza.mobistar.helpers.ApiCallback;
import br.com.valvoza.mobistar.helpers.ApiClient;
import br.com.valvoza.mobistar.helpers.LeaderboardAdapter;
import br.com.valvoza.mobistar.helpers.MobistarUtils;
import br.com.valvoza.mobistar.helpers.PillBackgroundListener;
import br.com.valvoza.mobistar.model.UserProfile;
import br.com.valvoza.mobistar.utils.TimerTextView;

import de.hdodenhof.circleimageview.CircleImageView;

import com.paginate.Paginate;
import com.paginate.recycler.RecyclerPaginate;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Leaderboard for one game: a header with game info, the current player's bar at the bottom, and a
 * list of top players.
 */
public class TimerListActivity extends ErrorDialogActivity {
    LeaderboardAdapter adapter;

    RecyclerPaginate.Builder scrollHelper;
    TextView navHeaderText, playerNameText, rankText, answersText, timeText, prizeText, clanText, questionText, pointsText, noDataText;
    TimerTextView timerText;
    RelativeLayout rankLayout, bottomLayout, amountBackground;
    CircleImageView avatarImage;
    String gameId;

    LinearLayout bottomTimeView;
    int page = 1;
    boolean loading = false;
    boolean allLoaded;
    JSONObject playerJson;
    /**
     * The last element may be null, marking the loading row at the end of the list.
     * removeLoadingItem drops it.
     */
    ArrayList<JSONObject> entries = new ArrayList<>();
    boolean isMoneyPrize = false;

    private ApiCallback responseListener = new ApiCallback() {
        @Override
        public void onError(int status, String[] errors) {
            // Both outcomes drop the loading row and clear loading, so the scroll listener can ask
            // for more; after an error it asks for the failed page again.
            if (page > 1) page--;
            removeLoadingItem();
            loading = false;
            AppUtils.dismissProgress();
            if (errors != null && errors.length > 0 && errors[0].equalsIgnoreCase("connectionError")) {
                showNoInternetDialog(TimerListActivity.this);
            } else {
                showErrorDialogs(errors);
            }
        }

        @Override
        public void onSuccess(JSONObject response) {
            removeLoadingItem();
            AppUtils.dismissProgress();
            loading = false;
            try {
                // Each bind runs in order, so playerJson is set before updatePrizeView reads it. A
                // missing "game", "player" or "top_players" key throws and skips every step after
                // it.
                if (response != null) {
                    JSONObject gameInfo = response.getJSONObject("game");
                    bindGameInfo(gameInfo);
                    JSONObject pl = response.getJSONObject("player");
                    bindPlayerInfo(pl);
                    updatePrizeView(false);
                    JSONArray players = response.getJSONArray("top_players");
                    bindTopPlayers(players);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private void bindGameInfo(JSONObject gameInfo) {
        try {
            int questionCnt = gameInfo.getInt("total_question");
            questionText.setText(String.format(getString(R.string.questions), questionCnt + ""));

            // Only the value 1 marks a money prize. A missing key or any other value means points.
            isMoneyPrize = gameInfo.optInt("is_money_prize") == 1;
            adapter.setShowPrizeAmount(isMoneyPrize);
            if (isMoneyPrize) {
                String prizeAmt = MobistarUtils.formatCurrency(gameInfo.optInt("amount"));
                pointsText.setText(buildRelativeSpan(prizeAmt, ',', 0.7f));
            } else {
                int pts = gameInfo.getInt("points");
                pointsText.setText(pts + " pts");
                // The text from the first space on is drawn at 70%, e.g. "120 pts" shrinks " pts".
                pointsText.setText(buildRelativeSpan(pts + " pts", ' ', 0.7f));
            }
            String name = gameInfo.getString("game_title");
            navHeaderText.setText(name);
            String endDate = gameInfo.getString("end_date");

            // When the countdown ends, the timer text is reset to zeros.
            long expiryTime = parseEndDate(endDate);
            timerText.startCountdown(expiryTime, () -> resetTimer());
        } catch (Exception e) {

        }
    }

    private void bindPlayerInfo(JSONObject playerData) {
        try {
            UserProfile player = new UserProfile(playerData);
            playerJson = playerData;
            playerNameText.setText(player.username);
            player.loadAvatar(avatarImage);

            if (playerJson.has("ranking")) {
                int rank = playerJson.getInt("ranking");
                rankLayout.setVisibility(View.VISIBLE);
                // Rank 0 is shown as "-".
                if (rank != 0) {
                    rankText.setText(rank + "");
                } else {
                    rankText.setText("-");

                }
            }

            String clan = "-";
            // The clan counts as absent when the key is missing, empty or holds the text "null" in
            // any case. A real clan is shown with a "#" prefix.
            if (playerData.has("clan_name") && !TextUtils.isEmpty(playerData.getString("clan_name"))
                    && !playerData.getString("clan_name").equalsIgnoreCase("null")) {
                clan = playerData.getString("clan_name");
            }
            String ans = playerData.getString("total_correct_answer");

            String time = playerData.getString("elapsed_time_text");
            clanText.setText(clan.equalsIgnoreCase("-") ? clan : "#" + clan);
            answersText.setText(ans);
            timeText.setText(time);
        } catch (Exception e) {
        }
    }

    private void bindTopPlayers(JSONArray players) {
        // A page with no rows is past the last one.
        if (players.length() == 0)
            allLoaded = true;
        for (int i = 0; i < players.length(); i++) {
            try {
                // Rows are appended to entries, never replaced. A row that fails to read is
                // skipped with a logged trace.
                JSONObject data = players.getJSONObject(i);
                entries.add(data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (entries.size() > 0) {
            adapter.setItems(entries, TimerListActivity.this);
            noDataText.setVisibility(View.GONE);
        } else {
            noDataText.setVisibility(View.VISIBLE);
        }

    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        pointsText = findViewById(R.id.tvPts);
        playerNameText = findViewById(R.id.leadboard_player_lb_name);
        avatarImage = findViewById(R.id.leadboard_player_img_avatar);
        rankLayout = findViewById(R.id.rrMainRank);
        answersText = findViewById(R.id.leadboard_cell_ans);
        timeText = findViewById(R.id.leadboard_cell_time);
        prizeText = findViewById(R.id.leadboard_cell_point);
        clanText = findViewById(R.id.leadboard_player_clan);
        navHeaderText = findViewById(R.id.leadboard_nav_header);
        timerText = findViewById(R.id.textCounter);
        bottomLayout = findViewById(R.id.llBottom);
        bottomTimeView = findViewById(R.id.llBottomTimeView);
        noDataText = findViewById(R.id.txtNoTimeDataFound);
        noDataText.setTypeface(boldFont);
        questionText = findViewById(R.id.tvQuestion);
        rankText = findViewById(R.id.leadboard_player_lb_rank);
        rankText.addOnLayoutChangeListener(new PillBackgroundListener());
        amountBackground = findViewById(R.id.leadboard_player_amount_bg);
        amountBackground.addOnLayoutChangeListener(new PillBackgroundListener());
        findViewById(R.id.leadboard_player_amount_view).addOnLayoutChangeListener(new PillBackgroundListener());
        // Every touch on the bottom bar is consumed and passed to onBottomTouch.
        bottomLayout.setOnTouchListener((v, ev) -> {
            onBottomTouch(v, ev);
            return true;
        });
        requestLeaderboard(gameId);
        setupList();

    }

    /**
     * Parses an end time whose zone offset appears in the text, such as "+0000". Text that fails
     * to parse gives the current time instead.
     */
    public static long parseEndDate(String date) {
        long expiryTime = new Date().getTime();
        try {
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZ");
            df.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date endDate = df.parse(date);
            expiryTime = endDate.getTime();
        } catch (Exception e) {

        }
        return expiryTime;
    }

    private void setupList() {
        adapter = new LeaderboardAdapter(new ArrayList<>(),
                TimerListActivity.this);
        RecyclerView recyclerView = findViewById(R.id.timer_list);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        Paginate.Callbacks scrollListener = new Paginate.Callbacks() {
            @Override
            public void onLoadMore() {
                try {
                    loading = true;
                    // The null loading row is added only when the last element is not one already.
                    // On an empty list get(-1) throws, and the catch skips the page and the request.
                    if (entries.get(entries.size() - 1) != null)
                        entries.add(null);
                    page++;
                    adapter.notifyItemInserted(entries.size() - 1);
                    requestLeaderboard(gameId);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public boolean hasLoadedAllItems() {
                return allLoaded;
            }

            @Override
            public boolean isLoading() {
                return loading;
            }
        };
        scrollHelper = Paginate.with(recyclerView, scrollListener);
        scrollHelper.build();
        scrollHelper.addLoadingListItem(true);
        scrollHelper.setLoadingTriggerThreshold(2);
    }

    private void resetTimer() {
        timerText.setText("00:00:00");
    }

    // Shows the prize while the bottom bar is pressed and the answers/time otherwise.
    private boolean onBottomTouch(View v, MotionEvent event) {
        // Any press shows the prize and any release or cancel shows answers and time again. The
        // adapter switches between prize mode and timer mode along with it.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN: {
                if (adapter != null) {
                    adapter.setTimerMode(false, this);
                }
                updatePrizeView(true);
                break;
            }

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP: {
                if (adapter != null) {
                    adapter.setTimerMode(true, this);
                }
                updatePrizeView(false);
            }
        }
        return true;
    }

    private void requestLeaderboard(String gameId) {
        if (page == 1) {
            AppUtils.showProgress(this, getString(R.string.please_wait));
        }
        ApiClient.loadTimedGameLeaderboard(this, responseListener, gameId, String.valueOf(page));
    }

    private void removeLoadingItem() {
        // Only a trailing null, the loading row, is removed. The adapter is told its index before
        // the list shrinks.
        if (entries.size() > 0 && entries.get(entries.size() - 1) == null) {
            adapter.notifyItemRemoved(entries.size() - 1);
            entries.remove(entries.size() - 1);
        }
    }

    private void updatePrizeView(boolean isPrizeVisible) {
        try {
            if (isPrizeVisible) {
                // The prize is shown only when the player has "prize_points" or "prize_amount".
                // Which key is read depends on isMoneyPrize.
                if (playerJson.has("prize_points") || playerJson.has("prize_amount")) {

                    bottomTimeView.setVisibility(View.GONE);
                    prizeText.setVisibility(View.VISIBLE);

                    if (isMoneyPrize) {
                        int prizeAmt = playerJson.optInt("prize_amount");
                        prizeText.setText(MobistarUtils.formatCurrency(prizeAmt));
                    } else {
                        int pts = playerJson.getInt("prize_points");
                        prizeText.setText(getResources().getString(R.string.label_pts_with_plus, String.valueOf(pts)));

                    }

                }

                bottomTimeView.setVisibility(View.INVISIBLE);
            } else {
                // The answers and time view returns only when "total_correct_answer" is present. A
                // null time string becomes empty text.
                if (playerJson.has("total_correct_answer")) {
                    String totalCorrectAnsTxt = playerJson.getString("total_correct_answer");
                    String timeString = playerJson.getString("elapsed_time_text");
                    bottomTimeView.setVisibility(View.VISIBLE);

                    prizeText.setVisibility(View.GONE);
                    answersText.setText(totalCorrectAnsTxt);
                    timeText.setText(!TextUtils.isEmpty(timeString) ? timeString : "");
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Scales the text from the first occurrence of ch through the end by size. Text before ch
     * keeps its size.
     */
    private SpannableStringBuilder buildRelativeSpan(String txt, char ch, float size) {
        // Span to scale the text size relative to the rest
        RelativeSizeSpan sizeSpan = new RelativeSizeSpan(size);

        // Initialize a new SpannableStringBuilder instance
        SpannableStringBuilder ssBuilder = new SpannableStringBuilder(txt);

        // Apply the size span from the given character to the end
        ssBuilder.setSpan(
                sizeSpan, // Span to add
                txt.indexOf(ch), // Start of the span (inclusive)
                txt.length(), // End of the span (exclusive)
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE // Do not extend the span when text add later
        );

        return ssBuilder;
    }


    public void onBack(View v) {
        onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timer_list);
        Bundle extras = getIntent().getExtras();
        // Without extras gameId stays null and is passed to the request as it is.
        if (extras != null) {
            gameId = extras.getString("id");
        }
        initViews();
    }

}
