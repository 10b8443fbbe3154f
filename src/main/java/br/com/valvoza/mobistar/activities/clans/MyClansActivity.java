/*
 * Shows one clan passed in as a JSON extra, with its header, a join, leave or edit button, and two
 * paged lists: approved members and pending join requests. onCreate parses the clan, then starts
 * the clan-details fetch and the first page of each list. Every server call goes through ApiClient
 * with a callback that updates shared fields when it returns. Each list keeps its own page number,
 * loading flag, all-loaded flag and last response; the Paginate callbacks read these to decide
 * whether to ask for another page, and a null entry serves as the in-list loading row. Member,
 * request and membership actions reset the lists to page 1 and refetch, and loadClanDetails sets
 * the button label that later clicks dispatch on.
 */
package br.com.valvoza.mobistar.activities.clans;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.valvoza.mobistar.AppUtils;
import br.com.valvoza.mobistar.R;
import br.com.valvoza.mobistar.activities.base.ErrorDialogActivity;
import br.com.valvoza.mobistar.helpers.ApiCallback;
import br.com.valvoza.mobistar.helpers.ApiClient;
import br.com.valvoza.mobistar.helpers.MobistarUtils;
import br.com.valvoza.mobistar.helpers.PillBackgroundListener;
import br.com.valvoza.mobistar.model.ClanMembersResponse;
import br.com.valvoza.mobistar.model.GroupsResponse;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;

import de.hdodenhof.circleimageview.CircleImageView;

import com.paginate.Paginate;
import com.paginate.recycler.RecyclerPaginate;

import java.util.ArrayList;

import mehdi.sakout.fancybuttons.FancyButton;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every list and detail request passes clan.getGroupId(), so the clan field must be set before any
 * of them runs.
 */
public class MyClansActivity extends ErrorDialogActivity {
    @BindView(R.id.clan_bt_share_name)
    ImageView clanBtShareName;
    @BindView(R.id.user_img_avatar)
    CircleImageView userImgAvatar;
    @BindView(R.id.clan_header_txt)
    TextView clanHeaderTxt;
    @BindView(R.id.clan_desc)
    TextView clanDesc;
    @BindView(R.id.btn_clan_members)
    FancyButton btnClanMembers;
    @BindView(R.id.btn_clan_requests)
    FancyButton btnClanRequests;
    @BindView(R.id.rlClansMembers)
    RecyclerView rlClansMembers;
    @BindView(R.id.rlClansRequests)
    RecyclerView rlClansRequests;
    /**
     * Both adapters receive the same list objects, members and requests, through setItems after
     * each page arrives.
     */
    ClanMembersAdapter membersAdapter;
    ClanRequestsAdapter requestsAdapter;
    @BindView(R.id.leadboard_bt_back)
    LinearLayout leadboardBtBack;
    /**
     * The selected tab gets tabSelectedColor and the other tab gets tabUnselectedColor; these are
     * static, so all instances share them.
     */
    static int tabSelectedColor = Color.parseColor("#FFBC3A");
    static int tabUnselectedColor = Color.parseColor("#9D3FBD");
    @BindView(R.id.clan_desc_container)
    RelativeLayout clanDescContainer;
    @BindView(R.id.join_clan)
    ConstraintLayout joinClan;
    @BindView(R.id.clanOptions)
    LinearLayout clanOptions;
    @BindView(R.id.tvjoin)
    TextView tvjoin;
    /**
     * Only the builders are kept; build() in onCreate attaches the paging behaviour to each
     * RecyclerView.
     */
    RecyclerPaginate.Builder membersPaginator, requestsPaginator;
    /**
     * The last parsed page response of each list. onLoadMore reads its total, and it stays null
     * until the first page of that list succeeds.
     */
    ClanMembersResponse membersResponse, requestsResponse;
    /**
     * Loaded members in display order. A trailing null stands for the loading row that onLoadMore
     * adds and removeMembersLoadingItem removes.
     */
    ArrayList<ClanMembersResponse.ClanMember> members = new ArrayList<>();
    /**
     * One-based page number sent with the next loadMembers call; onLoadMore increments it and
     * onError rolls it back.
     */
    int membersPage = 1;
    /**
     * Set when a scroll-triggered page request starts and cleared in both callbacks of
     * loadMembers. isLoading() in the members paginator callback returns it.
     */
    boolean isLoadingMembers = false;
    /**
     * Set to true once the server has nothing more. It is reset to false whenever page 1 is
     * requested, so hasLoadedAllItems lets a reloaded list page again.
     */
    boolean membersAllLoaded;

    /**
     * Same structure as the members fields above, used for pending join requests.
     */
    ArrayList<ClanMembersResponse.ClanMember> requests = new ArrayList<>();
    int requestsPage = 1;
    boolean isLoadingRequests = false;
    boolean requestsAllLoaded;
    /**
     * The current clan: parsed from the intent, then replaced by each loadClanDetails success and
     * by each edit result.
     */
    GroupsResponse.Group clan;
    /**
     * Request code for the edit screen, matched in onActivityResult.
     */
    public static int requestEditClan = 1924;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the edit screen that carries extras is handled; any other result
        // is ignored.
        if (requestCode == requestEditClan && resultCode == RESULT_OK && data != null && data.getExtras() != null) {

            // An edit returns the updated clan as JSON, which bindClanInfo shows at once without a
            // server round trip.
            if (data.getExtras().containsKey("isEdit") && data.getExtras().containsKey("clan")) {
                clan = new Gson().fromJson(data.getExtras().getString("clan"), GroupsResponse.Group.class);
                bindClanInfo();
            } else if (data.getExtras().containsKey("isDelete")) {
                setResult(RESULT_OK);
                finish();
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_clans);
        ButterKnife.bind(this);
        // The clan arrives as a JSON string under "clan". Without it the activity finishes before
        // any request is made.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("clan")) {
            clan = new Gson().fromJson(getIntent().getExtras().getString("clan"), GroupsResponse.Group.class);
        }
        if (clan == null) {
            finish();
            return;
        }
        Typeface sfBold = ResourcesCompat.getFont(this, R.font.sf_pro_text_bold);
        Typeface sfMedium = ResourcesCompat.getFont(this, R.font.sf_pro_text_medium);


        clanHeaderTxt.setTypeface(sfBold);
        clanDesc.setTypeface(sfBold);
        tvjoin.setTypeface(sfMedium);
        bindClanInfo();
        // Owner-only options stay hidden until loadClanDetails confirms that the current player
        // owns the clan.
        clanOptions.setVisibility(View.GONE);
        btnClanMembers.setCustomTextFont(R.font.sf_pro_text_bold);
        btnClanRequests.setCustomTextFont(R.font.sf_pro_text_bold);


        joinClan.addOnLayoutChangeListener(new PillBackgroundListener());
        // Details load alongside the lists; their result sets the lock icon and the join button.
        loadClanDetails(String.valueOf(clan.getGroupId()));
        rlClansMembers.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        rlClansMembers.setItemAnimator(new DefaultItemAnimator());
        // clan.isOwner() is passed to the adapter. Action type 1 toggles the role ("member"
        // becomes "admin", any other role becomes "member"), 0 removes the member, and any other
        // value does nothing.
        membersAdapter = new ClanMembersAdapter(this, clan.isOwner(), new ClanMembersAdapter.MemberActionListener() {
            @Override
            public void onMemberAction(ClanMembersResponse.ClanMember member, int actionType) {
                if (actionType == 1)//change role
                    changeMemberRole(String.valueOf(member.getClanId()), String.valueOf(member.getMemberId()), member.getRole().equalsIgnoreCase("member") ? "admin" : "member");
                else if (actionType == 0)//remove
                    MyClansActivity.this.removeMember(String.valueOf(member.getMemberId()));
            }
        });


        rlClansMembers.setAdapter(membersAdapter);
        //setupPaginator
        membersPaginator = Paginate.with(rlClansMembers, new Paginate.Callbacks() {
            @Override
            public void onLoadMore() {
                // Waits for the first page (also after a reload empties the list), then stops once
                // the loaded count reaches the server total. For example, total 45 with
                // 20 loaded asks for page 2; total 20 with 20 loaded does nothing. The count
                // includes a trailing loading row if one is present.
                if (members.isEmpty() || membersResponse.getPage().getTotal() <= members.size())
                    return;
                // The flag is set before the request so that isLoading() blocks repeat triggers
                // while this page is in flight.
                isLoadingMembers = true;
                membersPage++;

                // Prevents a second loading row if onLoadMore fires again before the previous page
                // returns.
                if (members.get(members.size() - 1) != null) {
                    members.add(null);
                    membersAdapter.notifyItemInserted(members.size() - 1);
                }

                loadMembers();
            }

            @Override
            public boolean hasLoadedAllItems() {
                return membersAllLoaded;
            }

            @Override
            public boolean isLoading() {
                return isLoadingMembers;
            }
        });
        // With a threshold of 3, the load-more event fires when the user scrolls within 3 items of
        // the end of the list.
        membersPaginator.addLoadingListItem(true);
        membersPaginator.setLoadingTriggerThreshold(3);
        membersPaginator.build();

        //requests
        rlClansRequests.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        rlClansRequests.setItemAnimator(new DefaultItemAnimator());
        // The action type from the adapter is sent unchanged as the new status string.
        requestsAdapter = new ClanRequestsAdapter(this, new ClanRequestsAdapter.RequestActionListener() {
            @Override
            public void onRequestAction(ClanMembersResponse.ClanMember member, int actionType) {
                handleJoinRequest(String.valueOf(member.getMemberId()), String.valueOf(actionType));
            }
        });
        rlClansRequests.setAdapter(requestsAdapter);
//setupPaginator
        requestsPaginator = Paginate.with(rlClansRequests, new Paginate.Callbacks() {
            @Override
            public void onLoadMore() {
                // Same gate as the members paginator: no request until page 1 has arrived, and
                // none once the total is reached.
                if (requests.isEmpty() || requestsResponse.getPage().getTotal() <= requests.size())
                    return;
                // As with members, this flag keeps isLoading() true until loadRequests answers.
                isLoadingRequests = true;
                requestsPage++;

                if (requests.get(requests.size() - 1) != null) {
                    requests.add(null);
                    requestsAdapter.notifyItemInserted(requests.size() - 1);
                }

                loadRequests();
            }

            @Override
            public boolean hasLoadedAllItems() {
                return requestsAllLoaded;
            }

            @Override
            public boolean isLoading() {
                return isLoadingRequests;
            }
        });
        requestsPaginator.addLoadingListItem(true);
        requestsPaginator.setLoadingTriggerThreshold(3);
        requestsPaginator.build();
        // The members tab is shown and its page 1 fetched under a progress dialog. Requests page 1
        // is fetched without switching tabs, which fills in the count on the requests button.
        showMembersTab();
        showRequestsTab(false);

    }

    /**
     * Drops the trailing null loading row if there is one. Notifying at members.size() after the
     * removal targets the old last index: with 21 entries the null sits at index 20, the list
     * shrinks to 20, and position 20 is reported as removed.
     */
    private void removeMembersLoadingItem() {
        if (members.size() > 0)
            if (members.get(members.size() - 1) == null) {
                members.remove(members.size() - 1);
                membersAdapter.notifyItemRemoved(members.size());
            }
    }

    /**
     * Requests counterpart of removeMembersLoadingItem, with the same index arithmetic.
     */
    private void removeRequestsLoadingItem() {
        if (requests.size() > 0)
            if (requests.get(requests.size() - 1) == null) {
                requests.remove(requests.size() - 1);
                requestsAdapter.notifyItemRemoved(requests.size());
            }
    }

    /**
     * Switches to members and always reloads from page 1, so tapping the tab again refreshes the
     * list. Clearing before the fetch lets onLoadMore's isEmpty check block paging until the new
     * first page arrives.
     */
    private void showMembersTab() {
        btnClanMembers.setBackgroundColor(tabSelectedColor);
        btnClanRequests.setBackgroundColor(tabUnselectedColor);
        btnClanMembers.setSelected(true);
        btnClanRequests.setSelected(false);
        rlClansMembers.setVisibility(View.VISIBLE);
        rlClansRequests.setVisibility(View.GONE);
        members.clear();
        membersPage = 1;
        AppUtils.showProgress(this, getString(R.string.please_wait));
        loadMembers();
    }

    /**
     * With loadData true it mirrors showMembersTab for requests. With false it only fetches the
     * current requestsPage, leaving visibility, colours and the list untouched.
     */
    private void showRequestsTab(boolean loadData) {
        if (loadData) {
            btnClanMembers.setBackgroundColor(tabUnselectedColor);
            btnClanRequests.setBackgroundColor(tabSelectedColor);
            btnClanMembers.setSelected(false);
            btnClanRequests.setSelected(true);
            rlClansMembers.setVisibility(View.GONE);
            rlClansRequests.setVisibility(View.VISIBLE);
            requests.clear();
            requestsPage = 1;
            AppUtils.showProgress(this, getString(R.string.please_wait));
        }
        loadRequests();
    }

    @OnClick({R.id.leadboard_bt_back, R.id.btn_clan_members, R.id.btn_clan_requests, R.id.join_clan, R.id.clan_bt_share_name})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.leadboard_bt_back:
                finish();
                break;
            case R.id.btn_clan_members:
                showMembersTab();
                break;
            case R.id.btn_clan_requests:
                showRequestsTab(true);
                break;
            case R.id.clan_bt_share_name:
                shareClan();
                break;
            case R.id.join_clan:
                // The join button's action is chosen by the label loadClanDetails last set,
                // compared case-insensitively with the string resources.
                if (tvjoin.getText().toString().equalsIgnoreCase(getString(R.string.edit_option))) {
                    // The edit screen opens only when the clan's player id matches the saved
                    // player's id, the same test loadClanDetails uses to show the edit label.
                    if (!TextUtils.isEmpty(clan.getPlayerId()) && clan.getPlayerId().equalsIgnoreCase(String.valueOf(MobistarUtils.loadPlayerFromPrefs().id))) {
                        Intent i = new Intent(this, NewClanActivity.class);
                        i.putExtra("isEdit", true);
                        i.putExtra("clan", new Gson().toJson(clan));
                        startActivityForResult(i, requestEditClan);
                    }

                } else if (tvjoin.getText().toString().equalsIgnoreCase(getString(R.string.clan_join))) {
                    sendJoinRequest(clan);

                } else
                    leaveClan(String.valueOf(clan.getGroupId()));
                break;
        }

    }

    /**
     * Builds a Branch short link that carries the group id both as its canonical identifier and as
     * the clan_id control parameter. Generation is asynchronous, and the result arrives in
     * onShareLinkReady.
     */
    private void shareClan() {
        io.branch.indexing.BranchUniversalObject branchObject = new io.branch.indexing.BranchUniversalObject();
        branchObject.setCanonicalIdentifier(String.valueOf(clan.getGroupId()));
        io.branch.referral.util.LinkProperties lp = new io.branch.referral.util.LinkProperties();
        lp.addControlParameter("clan_id", String.valueOf(clan.getGroupId()));
        lp.setFeature("Sharing");
        branchObject.generateShortUrl(this, lp, (link, error) -> onShareLinkReady(link, error));

    }

    /**
     * On success, sends a plain-text ACTION_SEND intent holding the share text, a space and the
     * link. If link generation fails, nothing is shown to the user.
     */
    private void onShareLinkReady(String url, io.branch.referral.BranchError error) {
        if (error == null) {
            Log.i("BRANCH SDK", "got my Branch link to share: " + url);
            String shareMsg = getString(R.string.clan_share_text) + " " + url;
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, shareMsg
            );
            sendIntent.setType("text/plain");
            startActivity(sendIntent);
        }
    }

    /**
     * On success both lists and their pages are reset
     * and the members list and clan details are fetched again, so the button label follows the new
     * state.
     */
    private void leaveClan(String clanId) {
        // The progress dialog is dismissed in both callbacks before anything else.
        AppUtils.showProgress(this, getString(R.string.please_wait));
        ApiClient.cancelClanMemberRequest(this, clanId, new ApiCallback() {
            @Override
            public void onError(int code, String[] errors) {
                AppUtils.dismissProgress();
                // A first error of "connectionError" shows the no-internet dialog; every other
                // case, including null or empty errors, goes to showErrorDialogs. The other
                // callbacks in this class repeat this dispatch.
                if (errors != null && errors.length > 0 && errors[0].equalsIgnoreCase("connectionError")) {
                    showNoInternetDialog(MyClansActivity.this);
                } else
                    showErrorDialogs(errors);
            }

            @Override
            public void onSuccess(JSONObject json) {
                AppUtils.dismissProgress();

                Log.d("", "");
                // If the response has no "message", the JSONException skips every refresh step
                // below, leaving the lists as they were.
                try {
                    Toast.makeText(MyClansActivity.this, json.getString("message"), Toast.LENGTH_SHORT).show();
                    requestsPage = 1;
                    requests.clear();
                    membersPage = 1;
                    members.clear();
                    loadMembers();
                    loadClanDetails(String.valueOf(clan.getGroupId()));

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Afterwards only the members list is refreshed; the clan details are not fetched again here.
     */
    private void changeMemberRole(String clanId, String playerId, String role) {
        AppUtils.showProgress(this, getString(R.string.please_wait));
        ApiClient.setClanMemberRole(this, clanId, playerId, role, new ApiCallback() {
            @Override
            public void onError(int code, String[] errors) {
                AppUtils.dismissProgress();
                if (errors != null && errors.length > 0 && errors[0].equalsIgnoreCase("connectionError")) {
                    showNoInternetDialog(MyClansActivity.this);
                } else
                    showErrorDialogs(errors);
            }

            @Override
            public void onSuccess(JSONObject json) {
                AppUtils.dismissProgress();

                Log.d("", "");
                try {
                    Toast.makeText(MyClansActivity.this, json.getString("message"), Toast.LENGTH_SHORT).show();
                    requestsPage = 1;
                    requests.clear();
                    membersPage = 1;
                    members.clear();
                    loadMembers();

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Only the member id is sent; no clan id is part of this request.
     */
    private void removeMember(String memberId) {
        AppUtils.showProgress(this, getString(R.string.please_wait));
        ApiClient.deleteClanMember(this, memberId, new ApiCallback() {
            @Override
            public void onError(int code, String[] errors) {
                AppUtils.dismissProgress();
                if (errors != null && errors.length > 0 && errors[0].equalsIgnoreCase("connectionError")) {
                    showNoInternetDialog(MyClansActivity.this);
                } else
                    showErrorDialogs(errors);
            }

            @Override
            public void onSuccess(JSONObject json) {
                AppUtils.dismissProgress();

                Log.d("", "");
                try {
                    Toast.makeText(MyClansActivity.this, json.getString("message"), Toast.LENGTH_SHORT).show();
                    requestsPage = 1;
                    requests.clear();
                    membersPage = 1;
                    members.clear();
                    loadMembers();
                    loadClanDetails(String.valueOf(clan.getGroupId()));

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * The header shows the name prefixed with "#". The null check covers an edit result whose clan
     * string is null, because Gson returns null for null input.
     */
    private void bindClanInfo() {
        if (clan == null)
            return;
        clanHeaderTxt.setText("#" + clan.getName());
        MobistarUtils.loadAvatar(clan.getAvatarUrl(), userImgAvatar);
        clanDesc.setText(clan.getDescription());
    }

    /**
     * Runs without a progress dialog. It replaces the clan field with the server's "data" object,
     * so later clicks and refreshes use the fresh copy.
     */
    private void loadClanDetails(String clanId) {
        ApiClient.loadClan(this, clanId, new ApiCallback() {

            @Override
            public void onError(int code, String[] errors) {
                if (errors != null && errors.length > 0 && errors[0].equalsIgnoreCase("connectionError")) {
                    showNoInternetDialog(MyClansActivity.this);
                } else
                    showErrorDialogs(errors);
            }

            @Override
            public void onSuccess(JSONObject json) {

                Log.d("", "");
                try {
                    clan = new Gson().fromJson(json.getJSONObject("data").toString(), GroupsResponse.Group.class);
                    // The lock icon is visible only when the type is "private", compared
                    // case-insensitively.
                    if (clan.getType().equalsIgnoreCase("private"))
                        findViewById(R.id.ivLock).setVisibility(View.VISIBLE);
                    else
                        findViewById(R.id.ivLock).setVisibility(View.GONE);
                    // For the owner, the button becomes the edit option and the owner options
                    // appear. Otherwise the label follows the membership state, checked in order:
                    // pending approval (1) gives cancel, joined 1 gives leave, joined 0 gives
                    // join, and any other joined value hides the button.
                    if (!TextUtils.isEmpty(clan.getPlayerId()) && clan.getPlayerId().equalsIgnoreCase(String.valueOf(MobistarUtils.loadPlayerFromPrefs().id))) {

                        joinClan.setVisibility(View.VISIBLE);
                        tvjoin.setText(getString(R.string.edit_option));
                        clanOptions.setVisibility(View.VISIBLE);
                    } else {
                        joinClan.setVisibility(View.VISIBLE);
                        if (clan.isWaitingApproval() == 1) {
                            tvjoin.setText(getString(R.string.tc_cancel));
                            joinClan.setBackgroundColor(Color.parseColor("#4DFF0000"));

                        } else if (clan.isJoined() == 1) {
                            tvjoin.setText(getString(R.string.clan_leave));
                            joinClan.setBackgroundColor(Color.parseColor("#33FFFFFF"));

                        } else if (clan.isJoined() == 0) {
                            tvjoin.setText(getString(R.string.clan_join));
                            joinClan.setBackgroundColor(Color.parseColor("#33FFFFFF"));

                        } else joinClan.setVisibility(View.GONE);
                        clanOptions.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * The parameter shadows the field. The refresh at the end reads the field through
     * MyClansActivity.this, which may hold a newer copy from loadClanDetails.
     */
    private void sendJoinRequest(GroupsResponse.Group clan) {
        AppUtils.showProgress(this, getString(R.string.please_wait));
        ApiClient.requestClanMembership(this, String.valueOf(clan.getGroupId()), new ApiCallback() {

            @Override
            public void onError(int code, String[] errors) {
                Log.d("", "");
                AppUtils.dismissProgress();
                if (errors != null && errors.length > 0 && errors[0].equalsIgnoreCase("connectionError")) {
                    showNoInternetDialog(MyClansActivity.this);
                } else
                    showErrorDialogs(errors);
            }

            @Override
            public void onSuccess(JSONObject json) {
                AppUtils.dismissProgress();

                Log.d("", "");
                try {

                    Toast.makeText(MyClansActivity.this, json.getString("message"), Toast.LENGTH_SHORT).show();
                    requestsPage = 1;
                    requests.clear();
                    membersPage = 1;
                    members.clear();
                    loadMembers();
                    loadClanDetails(String.valueOf(MyClansActivity.this.clan.getGroupId()));

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        });
    }

    /**
     * Fetches one page of approved members for membersPage. For a reload, callers set the page to
     * 1 and clear the list first; onLoadMore increments the page to get the next one.
     */
    private void loadMembers() {
        if (membersPage == 1)
            membersAllLoaded = false;
        ApiClient.loadApprovedClanMembers(this, String.valueOf(membersPage), String.valueOf(clan.getGroupId()), new ApiCallback() {

            @Override
            public void onError(int code, String[] errors) {
                // The loading row and the loading flag are cleared first, so isLoading() lets the
                // paginator trigger again.
                removeMembersLoadingItem();
                isLoadingMembers = false;
                // The failed page is asked for again on the next scroll.
                if (membersPage > 1)
                    membersPage--;
                AppUtils.dismissProgress();
                if (errors != null && errors.length > 0 && errors[0].equalsIgnoreCase("connectionError")) {
                    showNoInternetDialog(MyClansActivity.this);
                } else
                    showErrorDialogs(errors);
            }

            @Override
            public void onSuccess(JSONObject json) {
                AppUtils.dismissProgress();
                // Removing the loading row before addAll keeps the null from ending up between the
                // old and new rows.
                removeMembersLoadingItem();
                isLoadingMembers = false;
                try {
                    membersResponse = new Gson().fromJson(json.toString(), ClanMembersResponse.class);
                    // The tab label shows the server total; for example, a total of 45 gives the
                    // members string followed by "(45)".
                    btnClanMembers.setText(getString(R.string.clan_members) + "(" + membersResponse.getPage().getTotal() + ")");
                    members.addAll(membersResponse.getPage().getItems());
                    // A page with no rows is past the last one, and a list that reaches the server
                    // total (the test onLoadMore makes) is complete.
                    if (membersResponse.getPage().getItems().isEmpty() || membersResponse.getPage().getTotal() <= members.size())
                        membersAllLoaded = true;
                    membersAdapter.setItems(members);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Requests counterpart of loadMembers: it fetches pending members for requestsPage, with the
     * same flag and page handling.
     */
    private void loadRequests() {
        if (requestsPage == 1)
            requestsAllLoaded = false;
        ApiClient.loadPendingClanMembers(this, String.valueOf(requestsPage), String.valueOf(clan.getGroupId()), new ApiCallback() {

            @Override
            public void onError(int code, String[] errors) {
                removeRequestsLoadingItem();
                isLoadingRequests = false;
                // As with members, the failed page is requested again on the next scroll.
                if (requestsPage > 1)
                    requestsPage--;
                AppUtils.dismissProgress();
                if (errors != null && errors.length > 0 && errors[0].equalsIgnoreCase("connectionError")) {
                    showNoInternetDialog(MyClansActivity.this);
                } else
                    showErrorDialogs(errors);
            }

            @Override
            public void onSuccess(JSONObject json) {
                AppUtils.dismissProgress();
                removeRequestsLoadingItem();
                isLoadingRequests = false;
                try {
                    // Logs the raw response before it is parsed.
                    Log.d("res : ", json.toString());
                    requestsResponse = new Gson().fromJson(json.toString(), ClanMembersResponse.class);
                    btnClanRequests.setText(getString(R.string.clan_requests) + "(" + requestsResponse.getPage().getTotal() + ")");
                    requests.addAll(requestsResponse.getPage().getItems());
                    // A page with no rows is past the last one, and a list that reaches the server
                    // total (the test onLoadMore makes) is complete.
                    if (requestsResponse.getPage().getItems().isEmpty() || requestsResponse.getPage().getTotal() <= requests.size())
                        requestsAllLoaded = true;
                    requestsAdapter.setItems(requests);

                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        });
    }

    /**
     * status is the adapter's action type as a string. After success the requests list is rebuilt
     * from page 1; the members list is cleared and reset to page 1 but not fetched in this
     * callback.
     */
    private void handleJoinRequest(String memberId, String status) {
        AppUtils.showProgress(this, getString(R.string.please_wait));
        ApiClient.updateClanMemberStatus(this, memberId, status, new ApiCallback() {

            @Override
            public void onError(int code, String[] errors) {
                AppUtils.dismissProgress();
                if (errors != null && errors.length > 0 && errors[0].equalsIgnoreCase("connectionError")) {
                    showNoInternetDialog(MyClansActivity.this);
                } else
                    showErrorDialogs(errors);
            }

            @Override
            public void onSuccess(JSONObject json) {
                AppUtils.dismissProgress();

                Log.d("", "");
                try {
                    Toast.makeText(MyClansActivity.this, json.getString("message"), Toast.LENGTH_SHORT).show();
                    requestsPage = 1;
                    requests.clear();
                    loadRequests();
                    membersPage = 1;
                    members.clear();


                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }
}
