/*
 * Shows the player's balance history as a scrolling list, filled page by page from
 * ApiClient.loadPlayerBalances. onCreate wires the RecyclerView and a Paginate callback and
 * requests page 1. Each later page is requested by onLoadMore as scrolling nears the end. The
 * items list is shared with the adapter, and a null at its end stands for the loading row that
 * onLoadMore adds and each response removes. The loading and allLoaded flags answer Paginate's
 * isLoading and hasLoadedAllItems.
 */
package br.com.valvoza.mobistar.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.valvoza.mobistar.AppUtils;
import br.com.valvoza.mobistar.R;
import br.com.valvoza.mobistar.activities.base.ErrorDialogActivity;
import br.com.valvoza.mobistar.activities.home.BalanceAdapter;
import br.com.valvoza.mobistar.helpers.ApiCallback;
import br.com.valvoza.mobistar.helpers.ApiClient;
import br.com.valvoza.mobistar.model.ListItem;

import com.paginate.Paginate;
import com.paginate.recycler.RecyclerPaginate;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("UnnecessaryLocalVariable")
public class CashOutBalanceExtractActivity extends ErrorDialogActivity {

    /**
     * Backing list of the adapter; a null as the last entry marks the loading row.
     */
    ArrayList<ListItem> items = new ArrayList<>();
    BalanceAdapter adapter;
    RecyclerView recyclerView;
    RecyclerPaginate.Builder paginator;
    /**
     * Last page requested. It starts at 1, onLoadMore raises it, and a failed later page lowers it
     * again.
     */
    int page = 1;
    boolean loading;
    boolean allLoaded;
    TextView emptyView;

    private void onBackClicked(View sender) {
        onBackPressed();
    }

    /**
     * Removes the last entry only when it is the null loading row, notifying the adapter of that
     * position first. An empty list, or one ending in a real row, is left unchanged.
     */
    private void removeLoadingItem() {
        if (items.size() > 0) {
            if (items.get(items.size() - 1) == null) {
                adapter.notifyItemRemoved(items.size() - 1);
                items.remove(items.size() - 1);
            }
        }
    }

    /**
     * Page 1 shows the progress dialog and clears the list so a reload starts empty; later pages
     * append to it.
     */
    private void loadPage(int page) {
        if (page == 1) {
            AppUtils.showProgress(CashOutBalanceExtractActivity.this, getString(R.string.please_wait));
            items.clear();
        }

        ApiClient.loadPlayerBalances(this, "" + page,
                new ApiCallback() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        AppUtils.dismissProgress();
                        removeLoadingItem();
                        loading = false;
                        try {
                            // Rows come from result.data.data. A missing or empty inner array sets
                            // allLoaded, while a missing outer data object leaves every flag
                            // unchanged.
                            if (result != null && result.has("data")) {
                                JSONObject dataItem = result.optJSONObject("data");
                                if (dataItem != null) {
                                    if (dataItem.optJSONArray("data") != null && dataItem.getJSONArray("data").length() > 0) {
                                        JSONArray entries = dataItem.getJSONArray("data");
                                        for (int i = 0; i < entries.length(); i++) {
                                            JSONObject entry = entries.getJSONObject(i);

                                            items.add(
                                                    new ListItem(
                                                            entry.optInt("balance"),
                                                            entry.getString("type"),
                                                            entry.getString("name"),
                                                            entry.optString("created_at_as_date"),
                                                            entry.optString("balance_as_format")
                                                    )
                                            );
                                        }
                                    } else {
                                        // A page with no rows is past the last one.
                                        allLoaded = true;
                                    }
                                }
                            }

                            // Checks the whole list, so the empty view appears only when no rows
                            // have loaded at all.
                            if (items.size() == 0) {
                                emptyView.setVisibility(View.VISIBLE);
                            } else {
                                emptyView.setVisibility(View.GONE);
                            }

                            adapter.notifyDataSetChanged();
                        } catch (Exception ex) {
                        }
                    }

                    @Override
                    public void onError(int errorId, String[] errorMessages) {
                        AppUtils.dismissProgress();
                        // The loading row goes while still loading, so its removal starts no load.
                        removeLoadingItem();
                        // Cleared so isLoading() reports idle again.
                        loading = false;
                        // The failed page is asked for again on the next scroll.
                        if (page > 1) {
                            // The condition reads the loadPage parameter, which shadows the field,
                            // and the decrement changes the field. If page 3 fails, the field goes
                            // back to 2, so the next onLoadMore requests page 3 again.
                            CashOutBalanceExtractActivity.this.page--;
                        }

                        // A first message of connectionError, in any letter case, gets the
                        // no-internet dialog; every other failure shows its messages.
                        if (errorMessages != null && errorMessages.length > 0
                                && errorMessages[0].equalsIgnoreCase("connectionError")) {
                            showNoInternetDialog(CashOutBalanceExtractActivity.this);
                        } else {
                            showErrorDialogs(errorMessages);
                        }
                    }
                }
        );
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cashout_balance_extract);

        TextView title = findViewById(R.id.tvTitle);
        title.setTypeface(boldFont);

        emptyView = findViewById(R.id.txtNoDataFound);
        emptyView.setTypeface(boldFont);

        findViewById(R.id.btbBack).setOnClickListener(view -> onBackClicked(view));

        adapter = new BalanceAdapter(this, items, (item, position) -> {

        });
        recyclerView = findViewById(R.id.rcExtractBalances);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(CashOutBalanceExtractActivity.this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(adapter);

        // Paginate calls onLoadMore when the list scrolls near its end, but only while isLoading
        // and hasLoadedAllItems both return false.
        paginator = Paginate.with(recyclerView, new Paginate.Callbacks() {
            @Override
            public void onLoadMore() {
                // Nothing more is asked for before the first page has rows. The null loading
                // row is added only when one is not already last.
                if (items.isEmpty()) return;
                // Set before the request so repeated scroll triggers are refused until a response
                // clears it. The first scroll-triggered load moves page from 1 to 2.
                loading = true;
                page++;
                if (items.get(items.size() - 1) != null) {
                    items.add(null);
                    adapter.notifyItemInserted(items.size() - 1);
                }

                loadPage(page);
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
        paginator.build();
        paginator.addLoadingListItem(true);
        // A load is triggered when scrolling comes within two items of the end of the list.
        paginator.setLoadingTriggerThreshold(2);

        // Requests page 1, which also shows the progress dialog and clears the list.
        loadPage(page);
    }


}
