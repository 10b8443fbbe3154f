/*
 * Shows a leaderboard for challenges. It loads the challenge list for the chosen status (ongoing
 * or completed), selects the first challenge, then loads its ranking one page at a time. On page
 * one, the first three rows fill the podium views; every other row goes into the players list
 * shown by PlayersAdapter, and Paginate asks for more pages as the list scrolls. The network
 * callbacks and UI handlers share players, currentPage, isLoading, allLoaded, challengeId and the
 * podium and player JSON rows. Holding a touch on the bottom area swaps the shown amounts from
 * points to balance until release, and tapping the prizes view opens the challenge's HTML page or
 * shows a no-challenge panel.
 */
package br.com.valvoza.mobistar.activities.home;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.valvoza.mobistar.AppUtils;
import br.com.valvoza.mobistar.R;
import br.com.valvoza.mobistar.activities.WebViewActivity;
import br.com.valvoza.mobistar.activities.base.ErrorDialogActivity;
import br.com.valvoza.mobistar.helpers.ApiCallback;
import br.com.valvoza.mobistar.helpers.ApiClient;
import br.com.valvoza.mobistar.helpers.Challenge;
import br.com.valvoza.mobistar.helpers.MobistarUtils;
import br.com.valvoza.mobistar.helpers.PillBackgroundListener;
import br.com.valvoza.mobistar.helpers.PlayersAdapter;
import br.com.valvoza.mobistar.model.UserProfile;
import br.com.valvoza.mobistar.utils.CenterSmoothScroller;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.hdodenhof.circleimageview.CircleImageView;

import com.paginate.Paginate;
import com.paginate.recycler.RecyclerPaginate;

import java.lang.reflect.Type;
import java.util.ArrayList;

import mehdi.sakout.fancybuttons.FancyButton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on ErrorDialogActivity for boldFont, semiboldFont, mediumFont, showNoInternetDialog and
 * showErrorDialogs.
 */
public class LeadboardActivity extends ErrorDialogActivity {

    /**
     * dataLayout holds the ranking content, and its visibility is always set opposite to
     * txtNoRankingDataFound.
     */
    LinearLayout firstView, secondView, thirdView, dataLayout;
    @BindView(R.id.imgAvatarInHome)
    CircleImageView imgAvatar;
    CircleImageView firstAvatar;
    CircleImageView secondAvatar;
    CircleImageView thirdAvatar;
    CircleImageView playerAvatar;
    @BindView(R.id.tvNoRankingDataFound)
    TextView txtNoRankingDataFound;
    @BindView(R.id.tvPrizes)
    TextView prizes;
    @BindView(R.id.leadboard_second_clan)
    TextView leadboard_second_clan;
    @BindView(R.id.leadboard_first_clan)
    TextView leadboard_first_clan;
    @BindView(R.id.leadboard_third_clan)
    TextView leadboard_third_clan;
    @BindView(R.id.leadboard_player_clan)
    TextView leadboard_player_clan;
    @BindView(R.id.llBottom)
    RelativeLayout llBottom;
    /**
     * Tabs that switch the challenge list between ongoing and completed; their colours swap to
     * mark the selected one.
     */
    FancyButton nextButton, pastButton;
    @BindView(R.id.noChallengeTitle)
    TextView noChallengeTitle;
    @BindView(R.id.noChallengeDesc)
    TextView noChallengeDesc;
    @BindView(R.id.btnLeadboardClose)
    LinearLayout noChallengeBtClose;
    RelativeLayout mainRankLayout;
    RelativeLayout firstRankBg;
    RelativeLayout secondRankBg;
    RelativeLayout thirdRankBg;
    RelativeLayout playerAmountBg;
    @BindView(R.id.viewPrizes)
    ConstraintLayout viewPrizes;
    @BindView(R.id.consNoChallenge)
    ConstraintLayout consNoChallenge;
    TextView firstAmount;
    TextView secondAmount;
    TextView thirdAmount;
    TextView playerRank;
    TextView firstName, secondName, thirdName, playerName, playerAmount;
    ChallengeCategoryAdapter categoryAdapter;
    /**
     * Raw JSON rows kept after rendering so the touch handler can redraw their amounts as balance
     * or points; null until a ranking page supplies them.
     */
    JSONObject player, firstPlayer, secondPlayer, thirdPlayer;
    PlayersAdapter playersAdapter;
    RecyclerPaginate.Builder paginator;
    /**
     * Rows below the podium, handed to the adapter by setPlayers. A trailing null entry marks the
     * loading row while a next page is requested.
     */
    ArrayList<JSONObject> players = new ArrayList<>();
    /**
     * Page number sent with the next leaderboard request; 1 means the first page, whose first
     * three rows go to the podium.
     */
    int currentPage = 1;
    /**
     * Set by onLoadMore and cleared by either players or challenges callback, so Paginate does not
     * fire a second request while one is pending.
     */
    boolean isLoading = false;
    /**
     * Set once an empty page arrives; Paginate then stops calling onLoadMore. resetViews sets it
     * back to false.
     */
    boolean allLoaded;
    /**
     * Shared with categoryAdapter, so clearing or filling it changes the category strip after the
     * adapter is notified.
     */
    ArrayList<Challenge> challenges = new ArrayList<>();
    boolean showCompleted = false;
    /**
     * Replaced by selectChallenge; checkChallenge sends whatever value it holds, including this
     * initial "0" when no challenge has been selected.
     */
    String challengeId = "0";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leadboard);
        // Must run before bindViews, which uses the @BindView fields such as txtNoRankingDataFound
        // and noChallengeTitle.
        ButterKnife.bind(LeadboardActivity.this);

        // Besides wiring views, this starts the first network load through setupCategories and
        // loadChallenges.
        bindViews();
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    /**
     * Clears all ranking views.
     */
    private void resetViews(){
        // Podium slots are hidden until showPlayers fills them for the new challenge.
        firstView.setVisibility(View.INVISIBLE);
        secondView.setVisibility(View.INVISIBLE);
        thirdView.setVisibility(View.INVISIBLE);

        // The player row falls back to the signed-in user until the leaderboard response supplies
        // the ranked player.
        playerName.setText(MobistarUtils.getCurrentPlayer().username);
        MobistarUtils.getCurrentPlayer().loadAvatar(playerAvatar);
        playerAmount.setText("0 pts");

        // The adapter was given this same list, so it is notified after clearing to drop the old
        // rows.
        players.clear();
        playersAdapter.notifyDataSetChanged();
        // Returning to page 1 makes the next loadPlayers show the progress dialog and route the
        // first three rows to the podium again.
        currentPage = 1;
        allLoaded = false;
        mainRankLayout.setVisibility(View.GONE);
        // With these nulls, a touch before new data arrives shows zero balance or "0  pts" in the
        // podium amounts.
        firstPlayer = null;
        secondPlayer = null;
        thirdPlayer = null;
        player = null;
    }

    //Shows the current player's rank, name, avatar and clan.
    private void showPlayer(JSONObject jPlayer){
        try {
            // The profile is built before player is assigned, so if its constructor throws, the
            // catch leaves player unchanged.
            UserProfile profile = new UserProfile(jPlayer);

            player = jPlayer;

            playerName.setText(profile.username);

            profile.loadAvatar(playerAvatar);
            // mainRankLayout was hidden by resetViews and only becomes visible when the response
            // carries rank_in_challenge.
            if (player.has("rank_in_challenge")) {
                int rank_in_challenge = player.getInt("rank_in_challenge");
                mainRankLayout.setVisibility(View.VISIBLE);

                // A rank of 0 is shown as "-".
                if (rank_in_challenge != 0) {
                    playerRank.setText(rank_in_challenge + "");
                } else {
                    playerRank.setText("-");
                }
            }
            // A missing, empty or literal "null" (any case) clan name shows "-"; any other name
            // gets a '#' prefix, so "Wolves" becomes "#Wolves".
            String userClanText = "-";
            if(jPlayer.has("clan_name") && !TextUtils.isEmpty(jPlayer.getString("clan_name")) && !jPlayer.getString("clan_name").equalsIgnoreCase("null"))
                userClanText = jPlayer.getString("clan_name");
            leadboard_player_clan.setText(userClanText.equalsIgnoreCase("-") ? userClanText:'#'+userClanText);

        }catch (Exception ignore){

        }
    }

    //show players
    private void showPlayers(JSONArray jPlayers, int cPage){

        // A row that fails to parse is logged and skipped, and the loop continues with the next
        // index.
        for (int i = 0; i < jPlayers.length(); i++){
            try {
                JSONObject jp = jPlayers.getJSONObject(i);
                UserProfile profile = new UserProfile(jp);

                // cPage is the server's current_page. With 10 rows on page 1, rows 0 to 2 fill the
                // podium and 7 go to players; every row of page 2 is appended to players.
                if (cPage == 1){
                    if (i == 0){
                        firstPlayer = jp;

                        firstView.setVisibility(View.VISIBLE);
                        firstName.setText(profile.username);

                        profile.loadAvatar(firstAvatar);
                        showClan(firstPlayer,leadboard_first_clan,firstAmount);

                    }else if (i == 1){
                        secondPlayer = jp;

                        secondView.setVisibility(View.VISIBLE);
                        secondName.setText(profile.username);

                        profile.loadAvatar(secondAvatar);
                        showClan(secondPlayer,leadboard_second_clan,secondAmount);

                    }else if (i == 2){
                        thirdPlayer = jp;
                        thirdView.setVisibility(View.VISIBLE);
                        thirdName.setText(profile.username);

                        profile.loadAvatar(thirdAvatar);
                        showClan(thirdPlayer,leadboard_third_clan,thirdAmount);

                    }else {
                        players.add(jp);
                    }
                }else{
                    players.add(jp);
                }
            }catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Three outcomes: rows below the podium show the list; only podium rows (for example 2
        // rows on page 1) still show the data layout; no rows at all show the empty message.
        if (players.size() > 0){
            txtNoRankingDataFound.setVisibility(View.GONE);
            dataLayout.setVisibility(View.VISIBLE);
            playersAdapter.setPlayers(players);
        }else if(jPlayers.length() > 0) {
            dataLayout.setVisibility(View.VISIBLE);
            txtNoRankingDataFound.setVisibility(View.GONE);
        }else{
            dataLayout.setVisibility(View.GONE);
            txtNoRankingDataFound.setVisibility(View.VISIBLE);
        }

    }

    @SuppressLint("ClickableViewAccessibility")
    private void bindViews(){
        txtNoRankingDataFound.setTypeface(boldFont);
        noChallengeTitle.setTypeface(boldFont);
        noChallengeDesc.setTypeface(semiboldFont);

        // The close button hides the no-challenge panel through onCloseNoChallenge.
        noChallengeBtClose.setOnClickListener(this::onCloseNoChallenge);

        MobistarUtils.getCurrentPlayer().loadAvatar(imgAvatar);


        //first
        firstView = findViewById(R.id.leadboard_first_view);
        firstAvatar = findViewById(R.id.leadbard_first_img_avatar);
        firstRankBg = findViewById(R.id.leadboard_first_rank_bg);
        // Each rank, amount, prize and player view gets its own PillBackgroundListener, which runs
        // on every layout change of that view.
        firstRankBg.addOnLayoutChangeListener(new PillBackgroundListener());
        firstName = findViewById(R.id.leadboard_first_lb_name);
        firstAmount = findViewById(R.id.leadboard_first_lb_amount);
        RelativeLayout firstAmountBg = findViewById(R.id.leadboard_first_amount_bg);
        firstAmount.addOnLayoutChangeListener(new PillBackgroundListener());
        dataLayout=findViewById(R.id.layoutData);
        //second
        secondView = findViewById(R.id.leadboard_second_view);
        secondAvatar = findViewById(R.id.leadbard_second_img_avatar);
        secondRankBg = findViewById(R.id.leadboard_second_rank_bg);
        secondRankBg.addOnLayoutChangeListener(new PillBackgroundListener());
        secondName = findViewById(R.id.leadboard_second_lb_name);
        secondAmount = findViewById(R.id.leadboard_second_lb_amount);
        RelativeLayout secondAmountBg = findViewById(R.id.leadboard_second_amount_bg);
        secondAmount.addOnLayoutChangeListener(new PillBackgroundListener());
        viewPrizes.addOnLayoutChangeListener(new PillBackgroundListener());

        //third
        thirdView = findViewById(R.id.leadboard_third_view);
        thirdAvatar = findViewById(R.id.leadbard_third_img_avatar);
        thirdRankBg = findViewById(R.id.leadboard_third_rank_bg);
        thirdRankBg.addOnLayoutChangeListener(new PillBackgroundListener());
        thirdName = findViewById(R.id.leadboard_third_lb_name);
        thirdAmount = findViewById(R.id.leadboard_third_lb_amount);
        RelativeLayout thirdAmountBg = findViewById(R.id.leadboard_third_amount_bg);
        thirdAmount.addOnLayoutChangeListener(new PillBackgroundListener());


        //Player
        playerAvatar = findViewById(R.id.leadboard_player_img_avatar);
        playerRank = findViewById(R.id.leadboard_player_lb_rank);
        mainRankLayout = findViewById(R.id.rrMainRank);
        playerRank.addOnLayoutChangeListener(new PillBackgroundListener());
        playerName = findViewById(R.id.leadboard_player_lb_name);
        playerAmount = findViewById(R.id.leadboard_player_lb_amount);
        playerAmountBg = findViewById(R.id.leadboard_player_amount_bg);
        playerAmountBg.addOnLayoutChangeListener(new PillBackgroundListener());

        View playerAmountView = findViewById(R.id.leadboard_player_amount_view);
        playerAmountView.addOnLayoutChangeListener(new PillBackgroundListener());


        // Every podium and player label gets the bold font from the base activity; the prizes
        // label gets the medium font.
        firstName.setTypeface(boldFont);
        firstAmount.setTypeface(boldFont);
        TextView tv = findViewById(R.id.leadboard_first_lb_rank);
        tv.setTypeface(boldFont);

        secondName.setTypeface(boldFont);
        secondAmount.setTypeface(boldFont);
        tv = findViewById(R.id.leadboard_second_lb_rank);
        tv.setTypeface(boldFont);

        thirdName.setTypeface(boldFont);
        thirdAmount.setTypeface(boldFont);
        tv = findViewById(R.id.leadboard_third_lb_rank);
        tv.setTypeface(boldFont);

        playerName.setTypeface(boldFont);
        playerAmount.setTypeface(boldFont);
        playerRank.setTypeface(boldFont);

        tv = findViewById(R.id.leadboard_nav_header);
        tv.setTypeface(boldFont);

        prizes.setTypeface(mediumFont);
        leadboard_second_clan.setTypeface(boldFont);
        leadboard_first_clan.setTypeface(boldFont);
        leadboard_third_clan.setTypeface(boldFont);
        leadboard_player_clan.setTypeface(boldFont);

        // Runs after all podium and player views are assigned, because setupCategories writes to
        // them and creates the players recycler.
        setupCategories();

        findViewById(R.id.leadboard_bt_back).setOnClickListener((v) -> finish());
        // onListTouch returns true for every action, so llBottom consumes the whole gesture and
        // keeps receiving its move and up events.
        llBottom.setOnTouchListener((view, motionEvent) -> onListTouch(view,motionEvent));
        nextButton = findViewById(R.id.games_next);
        pastButton = findViewById(R.id.games_past);
        // Both tabs share one font resource, applied by FancyButton's setCustomTextFont.
        nextButton.setCustomTextFont(R.font.sf_pro_text_bold);
        pastButton.setCustomTextFont(R.font.sf_pro_text_bold);
        nextButton.setOnClickListener(this::onOngoingClicked);
        pastButton.setOnClickListener(this::onCompletedClicked);
    }



    /**
     * Opens the selected challenge's HTML page, or shows the no-challenge view if it has none.
     */
    private void checkChallenge(){
        // Only an empty id skips the request.
        if (TextUtils.isEmpty(challengeId)){
            return;
        }

        // Both callbacks dismiss this progress dialog before doing anything else.
        AppUtils.showProgress(this, getString(R.string.please_wait));

        ApiClient.loadChallengeHtml(challengeId, this, new ApiCallback() {
            @Override
            public void onError(int status, String[] msgs) {
                AppUtils.dismissProgress();
                Log.d("","");
                // A first message of "connectionError" (any case) shows the no-internet dialog;
                // anything else, including null messages, goes to the generic error dialogs.
                if(msgs != null && msgs.length > 0 && msgs[0].equalsIgnoreCase("connectionError")){
                    showNoInternetDialog(LeadboardActivity.this);
                }else{
                    showErrorDialogs(msgs);
                }
            }

            @Override
            public void onSuccess(JSONObject jBody) {
                AppUtils.dismissProgress();

                try{
                    Log.d("","");

                    // data must be present and not a JSON null, whose string form is "null".
                    if (jBody != null && jBody.has("data")
                            && jBody.get("data") != null && !jBody.get("data").toString().equalsIgnoreCase("null")){


                        JSONObject jData = jBody.getJSONObject("data");

                        // Only a non-empty challenge_html_file opens the page. The title falls
                        // back to an empty string when challenge_name is missing or empty.
                        if (jData.has("challenge_html_file") && !TextUtils.isEmpty(jData.getString("challenge_html_file"))){
                            String docUrl = jData.getString("challenge_html_file");
                            String docTitle = "";

                            if (jData.has("challenge_name") && !TextUtils.isEmpty(jData.getString("challenge_name"))){
                                docTitle = jData.getString("challenge_name");
                            }

                            Intent intent = new Intent(LeadboardActivity.this, WebViewActivity.class);
                            intent.putExtra("docTitle", docTitle);
                            intent.putExtra("docUrl", docUrl);
                            startActivity(intent);
                            // Returning here keeps the no-challenge panel from also being shown.
                            return;
                        }

                    }

                    // Reached when data or the HTML file is missing; a JSONException skips this
                    // and is only logged.
                    showNoChallenge();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void selectChallenge(int position) {
        // The reset comes first, so the previous challenge's podium and rows are gone and the page
        // counter is back at 1 before the new request.
        resetViews();

        // position must be a valid index into challenges.
        Challenge challenge = challenges.get(position);
        challengeId = challenge.getId();

        loadPlayers(challengeId);
    }

    //Called once to setup players recycler view.
    private void setupRecycler(){
        // The adapter starts with an empty list and receives the players list later through
        // setPlayers.
        playersAdapter = new PlayersAdapter(new ArrayList<>());

        RecyclerView rv = findViewById(R.id.leadboard_lb_list);
        rv.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        rv.setItemAnimator(new DefaultItemAnimator());
        rv.setAdapter(playersAdapter);

        // Paginate calls onLoadMore as the list nears its end, but only while isLoading() is false
        // and hasLoadedAllItems() is false.
        paginator = Paginate.with(rv, new Paginate.Callbacks() {
            @Override
            public void onLoadMore() {
                try{

                    // Nothing more is asked for while no row is below the podium.
                    if (players.isEmpty()) return;
                    // isLoading stays true until either players callback clears it. The
                    // isLoading() override below reports this flag.
                    isLoading = true;
                    currentPage++;
                    // The null marker is added only once, so repeated triggers never stack several
                    // loading rows; removeLoadingItem takes it out when a response arrives.
                    if (players.get(players.size()-1) != null){
                        players.add(null);
                    }

                    playersAdapter.notifyItemInserted(players.size() - 1);
                    // currentPage was already incremented, so this requests the next page; for
                    // example, page 2 after the first page.
                    loadPlayers(challengeId);

                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public boolean hasLoadedAllItems() {
                return allLoaded;
            }

            @Override
            public boolean isLoading() {
                return isLoading;
            }
        });
        // The settings go to the builder returned by Paginate.with before it is built.
        paginator.addLoadingListItem(true);
        // A further page is requested when the list is within two items of its end.
        paginator.setLoadingTriggerThreshold(2);

        paginator.build();

        // The podium views are still filled from the layout, so they are blanked until the first
        // page arrives.
        clearTopThree();
    }

    private void clearTopThree(){
        firstName.setText("");
        firstAmount.setText("");
        // Each podium avatar goes back to the default avatar drawable until loadAvatar replaces
        // it.
        firstAvatar.setImageResource(R.drawable.avatar);

        secondName.setText("");
        secondAmount.setText("");
        secondAvatar.setImageResource(R.drawable.avatar);

        thirdName.setText("");
        thirdAmount.setText("");
        thirdAvatar.setImageResource(R.drawable.avatar);
    }

    private void setupCategories(){
        // Repeats resetViews' view defaults but leaves the players list alone, because
        // playersAdapter does not exist until setupRecycler runs below.
        firstView.setVisibility(View.INVISIBLE);
        secondView.setVisibility(View.INVISIBLE);
        thirdView.setVisibility(View.INVISIBLE);

        playerName.setText(MobistarUtils.getCurrentPlayer().username);
        MobistarUtils.getCurrentPlayer().loadAvatar(playerAvatar);
        playerAmount.setText("0 pts");

        RecyclerView rv = findViewById(R.id.rcRankingCategories);
        // The category strip scrolls horizontally, and its layout manager is captured by the
        // selection callback for scrolling.
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        rv.setLayoutManager(layoutManager);
        rv.setHasFixedSize(true);

        // A single CenterSmoothScroller is created here and reused for every category selection.
        RecyclerView.SmoothScroller smoothScroller = new CenterSmoothScroller(rv.getContext());
        categoryAdapter = new ChallengeCategoryAdapter(this, challenges, (obj, position) -> onCategorySelected(smoothScroller, layoutManager, obj, position));
        rv.setAdapter(categoryAdapter);

        // The recycler must exist before loadChallenges, because a successful response reaches
        // resetViews, which notifies playersAdapter.
        setupRecycler();

        loadChallenges();
    }

    private void onCloseNoChallenge(View view){
        consNoChallenge.setVisibility(View.GONE);
    }

    private boolean onListTouch(View view, MotionEvent event){
        // Pressing shows balances everywhere, and releasing or cancelling restores points; every
        // branch returns true.
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:

                if (playersAdapter != null){
                    playersAdapter.showBalance();
                }

                // Null podium rows are handled inside showPoints, so a touch before any data
                // arrives is allowed.
                showPoints(firstPlayer,firstAmount,true);
                showPoints(secondPlayer,secondAmount,true);
                showPoints(thirdPlayer,thirdAmount,true);
                showBalance(true);
                return true;

            // Touch has ended: switch back to points
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_CANCEL:

                if (playersAdapter != null){
                    playersAdapter.showTotalPoints();
                }
                showPoints(firstPlayer,firstAmount,false);
                showPoints(secondPlayer,secondAmount,false);
                showPoints(thirdPlayer,thirdAmount,false);
                showBalance(false);
                return true;

            case MotionEvent.ACTION_OUTSIDE:
            default:
                return true;
        }
    }

    //switches the list to ongoing challenges
    private void onOngoingClicked(View view){

        // The list is cleared before the reload, so the strip no longer offers challenges of the
        // other status.
        challenges.clear();
        // The two tabs swap background and text colours; onCompletedClicked applies the mirrored
        // pair.
        nextButton.setBackgroundColor(Color.parseColor("#FFFFFF"));
        pastButton.setBackgroundColor(Color.parseColor("#9D3FBD"));
        nextButton.setTextColor(Color.parseColor("#9D3FBD"));
        pastButton.setTextColor(Color.parseColor("#FFFFFF"));

        // Read by loadChallenges to choose the status string.
        showCompleted = false;
        loadChallenges();
    }

    //switches the list to completed challenges
    private void onCompletedClicked(View view){

        challenges.clear();
        nextButton.setBackgroundColor(Color.parseColor("#9D3FBD"));
        pastButton.setBackgroundColor(Color.parseColor("#FFFFFF"));
        nextButton.setTextColor(Color.parseColor("#FFFFFF"));
        pastButton.setTextColor(Color.parseColor("#9D3FBD"));

        showCompleted = true;
        loadChallenges();
    }

    private void onCategorySelected(RecyclerView.SmoothScroller smoothScroller,
                                    RecyclerView.LayoutManager layoutManager,
                                    Challenge challenge,
                                    int position){

        // Selection works by position alone; scrollToCategory highlights, scrolls and then loads
        // that challenge.
        scrollToCategory(position, smoothScroller, layoutManager);
    }

    // load challenges
    private void loadChallenges(){

        AppUtils.showProgress(this, getString(R.string.please_wait));
        // showCompleted maps to "completed", otherwise to "on_going".
        String status = showCompleted ? "completed" : "on_going";
        // On a non-empty list the callback leaves this dialog to the players request that follows;
        // otherwise it dismisses the dialog itself.
        ApiClient.loadChallenges(this, status, challengesCallback);
    }

    // load a page of the challenge ranking
    private void loadPlayers(String cId){

        // Later pages show the null loading row in the list instead of a blocking dialog.
        if (currentPage == 1){
            AppUtils.showProgress(this, getString(R.string.please_wait));
        }

        // The page number is sent as a string, for example "3".
        ApiClient.loadChallengeLeaderboard(this, playersCallback, cId, String.valueOf(currentPage));
    }

    private void removeLoadingItem(){

        // Only a trailing null marker is removed; a list whose last entry is a real row is left
        // untouched.
        if (players.size() > 0){
            if (players.get(players.size()-1) == null){
                // Both calls use the same index, size minus one, worked out before the entry is
                // removed.
                playersAdapter.notifyItemRemoved(players.size() - 1);
                players.remove(players.size()-1);
            }
        }
    }

    private ApiCallback playersCallback = new ApiCallback() {
        @Override
        public void onError(int status, String[] msgs) {
            // Clearing the marker and the flag lets Paginate request again after a failure.
            removeLoadingItem();
            isLoading = false;
            // The failed page is asked for again on the next load.
            if (currentPage > 1){
                // For example, a failed request for page 3 sets currentPage back to 2, and the
                // next onLoadMore increment returns it to 3.
                currentPage--;
            }
            AppUtils.dismissProgress();

            if(msgs != null && msgs.length > 0 && msgs[0].equalsIgnoreCase("connectionError")){
                showNoInternetDialog(LeadboardActivity.this);
            }else{
                showErrorDialogs(msgs);
            }
        }

        @Override
        public void onSuccess(JSONObject jBody) {
            // The marker is removed before showPlayers appends new rows, so the null never ends up
            // between real rows.
            removeLoadingItem();
            AppUtils.dismissProgress();
            isLoading = false;

            if (jBody != null){
                try {


                    // Both "player" and "top_players" are required; if either is missing, the
                    // catch skips all rendering for this page.
                    JSONObject jPlayer = jBody.getJSONObject("player");

                    showPlayer(jPlayer);
                    // Right after a load, the player row shows points_in_challenge rather than
                    // balance.
                    showBalance(false);

                    JSONObject jTopPlayers = jBody.getJSONObject("top_players");

                    // The podium choice in showPlayers uses this server page number, not the local
                    // counter.
                    int cPage = jTopPlayers.getInt("current_page");
                    JSONArray jPlayers = jTopPlayers.getJSONArray("data");
                    // A page with no rows is past the last one.
                    if (jPlayers.length() == 0){
                        allLoaded = true;
                    }

                    showPlayers(jPlayers, cPage);



                } catch (Exception ignore) {
                    ignore.printStackTrace();
                }
            }
        }
    };

    private ApiCallback challengesCallback = new ApiCallback() {
        @Override
        public void onError(int status, String[] msgs) {
            // A challenge failure also clears any loading row and loading flag left by the players
            // list.
            removeLoadingItem();
            isLoading = false;
            AppUtils.dismissProgress();

            if(msgs != null && msgs.length > 0 && msgs[0].equalsIgnoreCase("connectionError")){
                showNoInternetDialog(LeadboardActivity.this);
            }else{
                showErrorDialogs(msgs);
            }
        }

        @Override
        public void onSuccess(JSONObject jBody) {
            // The list is replaced on each success, never appended to.
            challenges.clear();
            try {

                if (jBody != null){

                    // The challenges sit in a nested array, data.data, inside the response body.
                    JSONObject jDataObj = jBody.getJSONObject("data");
                    JSONArray dataArray = jDataObj.getJSONArray("data");

                    if (dataArray.length() > 0){
                        Gson gson = new Gson();
                        Type listType = new TypeToken<ArrayList<Challenge>>() {}.getType();
                        // Gson maps each JSON object in the array to a Challenge.
                        ArrayList<Challenge> objs = gson.fromJson(dataArray.toString(), listType);
                        challenges.addAll(objs);

                        // The first challenge is highlighted and its ranking loaded straight away.
                        categoryAdapter.setSelectedPosition(0);
                        selectChallenge(0);
                    }else{
                        // With no challenges there is no players request to follow, so the
                        // progress dialog is dismissed here and the empty message is shown.
                        removeLoadingItem();
                        isLoading = false;
                        AppUtils.dismissProgress();

                        txtNoRankingDataFound.setVisibility(View.VISIBLE);
                        dataLayout.setVisibility(View.GONE);
                    }
                }

                // Also runs after a null body, which leaves the strip empty. An exception thrown
                // earlier skips this notify.
                categoryAdapter.notifyDataSetChanged();
            } catch (Exception ignore) {
                ignore.printStackTrace();
            }
        }
    };

    private void showPoints(JSONObject jPlayer, TextView txt, boolean isBalance){

        // In balance mode, a null row or missing "balance" key gives 0, passed to formatCurrency.
        // In points mode, total_point 150 gives "150  pts", and a null row or missing key gives "0
        // pts".
        String points = "";
        if(isBalance){
            int balance = 0;
            try {
                if (jPlayer != null && jPlayer.has("balance")){
                    balance = jPlayer.getInt("balance");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            points = MobistarUtils.formatCurrency(balance);
        } else{
            if(jPlayer != null && jPlayer.has("total_point")){
                int totalPoints = 0;
                try { totalPoints = jPlayer.getInt("total_point");
                } catch (Exception e) { e.printStackTrace(); }
                points = totalPoints + "  pts";
            } else {
                txt.setText("0  pts");
                return;
            }
        }
        txt.setText(points);
    }

    private void showBalance(boolean shouldShowBalance){
        try {
            if (shouldShowBalance) {
                // A missing key leaves the text as it was; before any player row arrives, player
                // is null and the exception is caught, leaving the text unchanged.
                if (!player.has("balance")){ return;}
                int balance = player.getInt("balance");
                playerAmount.setText(MobistarUtils.formatCurrency(balance));

            } else {
                if (!player.has("points_in_challenge")){ return;}
                int pts = player.getInt("points_in_challenge");
                playerAmount.setText(pts + "  pts");
            }
        } catch (Exception e) { }
    }

    private void scrollToCategory(int position, RecyclerView.SmoothScroller smoothScroller, RecyclerView.LayoutManager layoutManager){
        // The highlight is set before the scroll, and setTargetPosition must run before
        // startSmoothScroll uses the scroller.
        categoryAdapter.setSelectedPosition(position);
        smoothScroller.setTargetPosition(position);
        layoutManager.startSmoothScroll(smoothScroller);

        // Loading the ranking follows the scroll, so a tap always reloads, even on the challenge
        // already shown.
        selectChallenge(position);
    }

    private void showClan(JSONObject jPlayer, TextView clanView, TextView amount){
        try {
            String userClanText = "-";
            // Applies the same clan rules as showPlayer: "-" for missing, empty or literal "null",
            // otherwise a '#' prefix.
            if(jPlayer.has("clan_name") && !TextUtils.isEmpty(jPlayer.getString("clan_name")) && !jPlayer.getString("clan_name").equalsIgnoreCase("null"))
                userClanText = jPlayer.getString("clan_name");
            clanView.setText(userClanText.equalsIgnoreCase("-") ? userClanText:'#'+userClanText);
            // A missing total_point throws after the clan text is already set, so the amount keeps
            // its previous text.
            amount.setText(jPlayer.getInt("total_point")+"  pts");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showNoChallenge(){
        // Stays visible until the close button calls onCloseNoChallenge.
        consNoChallenge.setVisibility(View.VISIBLE);
    }


    /**
     * ButterKnife wires this click for viewPrizes; the id check routes only that view to
     * checkChallenge.
     */
    @OnClick({R.id.viewPrizes})
    public void onViewClicked(View view) {
        if(view.getId() == R.id.viewPrizes){
            checkChallenge();
        }
    }
}
