/*
 * Lists clans from a paged search and shows the user's own clan in a separate header row, taking
 * it out of the list. onResume and the search action reset to page 1 and call searchClans.
 * responseCallback appends each page to loadedClans, rebuilds clans from it, picks the user's clan
 * with updateMyClan and passes the list to ClansAdapter. Near the list end, the paginator calls
 * onLoadMore, which appends a null placeholder row and asks for the next page. The loading and
 * allLoaded flags stop it from asking twice or past the end. Tapping a clan, the header row or the
 * new-clan button opens another screen for a result, and cancelling a join request reloads from
 * page 1.
 */
package br.com.valvoza.mobistar.activities.clans;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;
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
import br.com.valvoza.mobistar.model.GroupsResponse;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;

import de.hdodenhof.circleimageview.CircleImageView;

import com.paginate.Paginate;
import com.paginate.recycler.RecyclerPaginate;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ClansHomeActivity extends ErrorDialogActivity {
    /**
     * Used for every screen this activity starts. Coming back here runs onResume, which searches
     * again from page 1.
     */
    public static int requestCode = 1624;
    @BindView(R.id.leadboard_bt_back)
    LinearLayout leadboardBtBack;
    @BindView(R.id.leadboard_nav_header)
    TextView leadboardNavHeader;
    @BindView(R.id.rlClans)
    RecyclerView rlClans;
    @BindView(R.id.txt)
    TextView txt;
    @BindView(R.id.edKeyword)
    AppCompatEditText edKeyword;
    @BindView(R.id.clans_amount_view)
    RelativeLayout clansAmountView;
    @BindView(R.id.clans_amount_bg)
    RelativeLayout clansAmountBg;
    @BindView(R.id.clans_lb_amount)
    TextView clansLbAmount;
    @BindView(R.id.clans_avatar_view)
    RelativeLayout clansAvatarView;
    @BindView(R.id.clans_img_avatar)
    CircleImageView clansImgAvatar;
    @BindView(R.id.clans_lb_name)
    TextView clansLbName;
    @BindView(R.id.ivLock)
    ImageView ivLock;
    @BindView(R.id.clans_lb_members)
    TextView clans_lb_members;
    @BindView(R.id.llMyClan)
    RelativeLayout llMyClan;
    @BindView(R.id.new_clan)
    ConstraintLayout newClan;
    @BindView(R.id.tv1)
    TextView tv1;
    @BindView(R.id.tv2)
    TextView tv2;
    /**
     * The last parsed response. onLoadMore reads its total to decide whether more pages exist.
     */
    GroupsResponse clanData;
    ClansAdapter adapter;
    /**
     * The displayed rows: rebuilt from loadedClans after each page, without the user's clan, and
     * with a trailing null while a page loads.
     */
    ArrayList<GroupsResponse.Group> clans = new ArrayList<>();
    /**
     * Every clan received since the last reset, in page order.
     */
    ArrayList<GroupsResponse.Group> loadedClans = new ArrayList<>();
    /**
     * Holds the user's clan, or is empty when the user belongs to none or to more than one.
     */
    ArrayList<GroupsResponse.Group> myClans = new ArrayList<>();
    RecyclerPaginate.Builder paginator;
    /**
     * Number of the page most recently requested, starting at 1.
     */
    int page = 1;
    boolean loading = false;
    boolean allLoaded;
    /**
     * Shared by the first-page search and by every later page.
     */
    private ApiCallback responseCallback = new ApiCallback() {
        @Override
        public void onError(int errorCode, String[] errorKeys) {
            removeLoadingItem();
            loading = false;
            // The failed page is asked for again on the next load.
            if (page > 1)
                page--;
            AppUtils.dismissProgress();

            try {
                // A null errorKeys throws inside this try, so only a stack trace is printed and no
                // dialog appears.
                if ((errorKeys.length > 0) && errorKeys[0].equalsIgnoreCase("connectionError")) {
                    showNoInternetDialog(ClansHomeActivity.this);
                } else {
                    showErrorDialogs(errorKeys);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onSuccess(JSONObject resonseData) {
            removeLoadingItem();
            AppUtils.dismissProgress();
            loading = false;
            try {
                Log.d("res : ", resonseData.toString());
                clanData = new Gson().fromJson(resonseData.toString(), GroupsResponse.class);
                // Pages pile up in loadedClans, so clans is rebuilt from the whole set each time
                // rather than appended to.
                loadedClans.addAll(clanData.getPage().getItems());
                clans.clear();
                clans.addAll(loadedClans);
                // Must run before the removal below, because it looks for the user's clan in the
                // full list.
                updateMyClan();
                // If myClans is empty, get(0) throws and this catch leaves the list as it is.
                try {
                    for (int i = 0; i < clans.size(); i++) {
                        GroupsResponse.Group clan = clans.get(i);
                        if (clan != null && clan.getGroupId() == myClans.get(0).getGroupId())
                            clans.remove(i);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // A page with no rows is past the last one, and a list that, with the user's own
                // clan, reaches the server's total (the test onLoadMore makes) is complete.
                if (clanData.getPage().getItems().isEmpty() || clanData.getPage().getTotal() <= clans.size() + myClans.size())
                    allLoaded = true;
                // Any parse or null error above skips this update and allLoaded, and is only
                // logged.
                adapter.setItems(clans);
            } catch (Exception exc) {
                exc.printStackTrace();
            }

        }
    };

    /**
     * Asks the server to withdraw the join request for clanId. On success it shows the server's
     * message and reloads from page 1 with the current keyword. A response without a message field
     * throws JSONException before the reset, so the list is not reloaded.
     */
    private void cancelJoinRequest(String clanId) {
        AppUtils.showProgress(this, getString(R.string.please_wait));
        ApiClient.cancelClanMemberRequest(this, clanId, new ApiCallback() {
            @Override
            public void onError(int errorCode, String[] errorKeys) {
                AppUtils.dismissProgress();
                if ((errorKeys != null) && (errorKeys.length > 0) && errorKeys[0].equalsIgnoreCase("connectionError")) {
                    showNoInternetDialog(ClansHomeActivity.this);
                } else {
                    showErrorDialogs(errorKeys);
                }
            }

            @Override
            public void onSuccess(JSONObject JsonResponse) {
                AppUtils.dismissProgress();
                Log.d("", "");
                try {
                    Toast.makeText(ClansHomeActivity.this, JsonResponse.getString("message"), Toast.LENGTH_SHORT).show();
                    page = 1;
                    allLoaded = false;
                    clans.clear();
                    adapter.notifyDataSetChanged();
                    loadedClans.clear();
                    loadClans();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Scans the displayed list for clans where the user is admin or has joined. Exactly one match
     * fills the header row. Zero or several matches hide the row and leave myClans empty, so no
     * clan is taken out of the list. Example: a private clan with 12 members shows 12, the members
     * label and a trailing dash, plus the lock icon.
     */
    private void updateMyClan() {
        myClans.clear();
        for (GroupsResponse.Group t : clans) {
            if (t.isAdmin() == 1 || t.isJoined() == 1) {
                myClans.add(t);
            }
        }
        if (myClans.size() == 1) {
            llMyClan.setVisibility(View.VISIBLE);
            clansLbName.setText("#" + myClans.get(0).getName());
            MobistarUtils.loadAvatar(myClans.get(0).getAvatarUrl(), clansImgAvatar);
            if (myClans.get(0).getType().equalsIgnoreCase("private")) {
                clans_lb_members.setText(myClans.get(0).getTotalMember() + " " + getString(R.string.clan_members) + " - ");
                ivLock.setVisibility(View.VISIBLE);
            } else {
                clans_lb_members.setText(myClans.get(0).getTotalMember() + " " + getString(R.string.clan_members));
                ivLock.setVisibility(View.GONE);
            }
        } else {
            myClans.clear();
            llMyClan.setVisibility(View.GONE);
        }
    }

    private void loadClans() {

        // The page number is sent as text together with whatever keyword is currently in the
        // search field.
        ApiClient.searchClans(this, responseCallback, String.valueOf(page), edKeyword.getText().toString());

    }

    /**
     * Only the Done key starts a search and consumes the event; other editor actions fall through
     * to default handling.
     */
    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            onSearch();
            return true;
        }
        return false;
    }

    /**
     * Drops the trailing null placeholder if there is one. Example: 11 rows with a null last
     * become 10, and the removal is reported at index 10, the old last index.
     */
    private void removeLoadingItem() {
        if (clans.size() > 0 && clans.get(clans.size() - 1) == null) {
            clans.remove(clans.size() - 1);
            adapter.notifyItemRemoved(clans.size());
        }
    }

    private void openClan(GroupsResponse.Group item) {
        Intent intent = new Intent(ClansHomeActivity.this, MyClansActivity.class);
        intent.putExtra("clan", new Gson().toJson(item));
        startActivityForResult(intent, requestCode);

    }

    @OnClick({R.id.leadboard_bt_back, R.id.new_clan, R.id.llMyClan})
    public void onViewClicked(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.leadboard_bt_back:
                finish();
                break;
            case R.id.new_clan:
                intent = new Intent(ClansHomeActivity.this, NewClanActivity.class);
                startActivityForResult(intent, requestCode);
                break;
            case R.id.llMyClan:
                intent = new Intent(ClansHomeActivity.this, MyClansActivity.class);
                // The header row is visible only when updateMyClan has left exactly one clan, so
                // get(0) has an entry when it is tapped.
                intent.putExtra("clan", new Gson().toJson(myClans.get(0)));
                startActivityForResult(intent, requestCode);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The keyboard stays hidden when the screen opens, even though the screen holds a text
        // field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        setContentView(R.layout.activity_clans_home);
        ButterKnife.bind(this);

        Typeface sfProTextBold = ResourcesCompat.getFont(this, R.font.sf_pro_text_bold);
        Typeface sfProTextMedium = ResourcesCompat.getFont(this, R.font.sf_pro_text_medium);
        Typeface sfProTextLight = ResourcesCompat.getFont(this, R.font.sf_pro_text_light);
        leadboardNavHeader.setTypeface(sfProTextBold);
        clansLbName.setTypeface(sfProTextBold);
        clans_lb_members.setTypeface(sfProTextBold);
        clansLbAmount.setTypeface(sfProTextBold);
        txt.setTypeface(sfProTextMedium);
        edKeyword.setTypeface(sfProTextLight);

        newClan.addOnLayoutChangeListener(new PillBackgroundListener());
        clansAmountView.addOnLayoutChangeListener(new PillBackgroundListener());


        rlClans.setLayoutManager(new LinearLayoutManager(this.getApplicationContext()));
        rlClans.setItemAnimator(new DefaultItemAnimator());

        adapter = new ClansAdapter(ClansHomeActivity.this, new ClansAdapter.ClanActionListener() {
            @Override
            public void onClanAction(GroupsResponse.Group item, int action) {
                // Action 4 cancels the join request, and any other action opens the clan.
                if (action == 4)
                    cancelJoinRequest(String.valueOf(item.getGroupId()));
                else
                    openClan(item);
            }

            @Override
            public void onClanClick(GroupsResponse.Group item) {
                openClan(item);
            }

        });
        rlClans.setAdapter(adapter);
        edKeyword.setOnEditorActionListener((v, actionId, event) -> onEditorAction(v, actionId, event));
        // Paginate watches rlClans and calls onLoadMore near the end of the list, but only while
        // isLoading and hasLoadedAllItems both return false.
        paginator = Paginate.with(rlClans, new Paginate.Callbacks() {
            @Override
            public void onLoadMore() {
                try {
                    // Waits for the first page of a search, then stops once the listed clans plus the
                    // user's own clan reach the server's total.
                    if (clans.isEmpty() || (clanData.getPage().getTotal() <= clans.size() + myClans.size())) {
                        return;
                    }
                    // Example: a total of 25, with 19 listed and one own clan, gives 20 < 25, so
                    // page 2 is requested. loading is cleared by either callback, and onError
                    // moves page back.
                    loading = true;
                    page++;
                    // The placeholder is added only once, even if onLoadMore runs again before the
                    // reply arrives.
                    if (clans.get(clans.size() - 1) != null)
                        clans.add(null);
                    adapter.notifyItemInserted(clans.size() - 1);
                    loadClans();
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
        });
        paginator.addLoadingListItem(true);
        // Loading starts when the user scrolls to within 3 items of the end of the list.
        paginator.setLoadingTriggerThreshold(3);
        paginator.build();

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Progress is shown here and again inside onSearch; each response or error dismisses it.
        AppUtils.showProgress(this, getString(R.string.please_wait));
        onSearch();
    }

    @OnClick
    public void onSearch() {
        AppUtils.hideKeyboard(this);
        AppUtils.showProgress(this, getString(R.string.please_wait));
        // A new search resets paging and both lists before the first page is fetched.
        page = 1;
        allLoaded = false;
        clans.clear();
        adapter.notifyDataSetChanged();
        loadedClans.clear();
        loadClans();
    }


}
