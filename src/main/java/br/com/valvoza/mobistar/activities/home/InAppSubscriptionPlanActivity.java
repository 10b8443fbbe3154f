/*
 * Shows subscription plans from Play Billing in a horizontal carousel and sends bought
 * subscriptions to the server for verification. onCreate connects a BillingClient; once connected,
 * it uses the cached plan names from MobistarUtils, or first loads them from the server, and then
 * queries subscription details. That response fills skuDetailsList, checks for pending purchases
 * and rebuilds the carousel. Tapping a plan starts the billing flow, and the results arrive in
 * onPurchasesUpdated, where the server verifies each purchase before it is acknowledged and marked
 * joined. billingClient is built only when the Play billing service is found, and the later
 * billing calls use it.
 */
package br.com.valvoza.mobistar.activities.home;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import br.com.valvoza.mobistar.R;
import br.com.valvoza.mobistar.activities.carouselview.BannerRecyclerView;
import br.com.valvoza.mobistar.activities.carouselview.CarouselAdapter;
import br.com.valvoza.mobistar.activities.carouselview.CarouselPager;
import br.com.valvoza.mobistar.activities.base.ErrorDialogActivity;
import br.com.valvoza.mobistar.AppUtils;
import br.com.valvoza.mobistar.model.PackagesResponse;
import br.com.valvoza.mobistar.helpers.ApiClient;
import br.com.valvoza.mobistar.helpers.ApiCallback;
import br.com.valvoza.mobistar.helpers.MobistarUtils;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class InAppSubscriptionPlanActivity extends ErrorDialogActivity {

    /**
     * Stays null if isBillingAvailable returns false, because setupBillingClient returns before
     * building it.
     */
    private BillingClient billingClient;
    /**
     * Refilled in place by onSkuDetailsResponse and handed to each new CarouselAdapter.
     */
    ArrayList<SkuDetails> skuDetailsList = new ArrayList<>();
    /**
     * Rebuilt on each details response; verifyPurchase refreshes it after the server confirms a
     * purchase.
     */
    CarouselAdapter planAdapter;

    /**
     * Receives every purchase result from the billing flow launched in onPlanClicked.
     */
    private PurchasesUpdatedListener purchaseListener = (billingResult, purchases) -> onPurchasesUpdated(billingResult, purchases);

    private void initBackButton() {
        findViewById(R.id.imgBack).setOnClickListener(view -> onBackClicked(view));
    }


    /**
     * planServerCallback closes the progress dialog on both success and error.
     */
    private void fetchPlansFromServer() {
        AppUtils.showProgress(InAppSubscriptionPlanActivity.this, getString(R.string.please_wait));
        ApiClient.loadBanners(InAppSubscriptionPlanActivity.this, planServerCallback);
    }


    /**
     * The game names are used as subscription product ids; the answer arrives asynchronously in
     * onSkuDetailsResponse.
     */
    private void querySubscriptions(ArrayList<String> gameNames) {
        List<String> skuList = new ArrayList<>();
        skuList.addAll(gameNames);
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList);
        params.setType("subs");
        billingClient.querySkuDetailsAsync(params.build(), (billingResult, skuDetailsList) -> onSkuDetailsResponse(billingResult, skuDetailsList));
    }

    private void handlePurchase(Purchase purchase) {
        // verify purchases
        verifyPurchase(purchase);
    }

    /**
     * Needs the Play billing service; without it a toast is shown and nothing else on the screen
     * loads. On a successful connection, an empty cached name list triggers a server fetch, and
     * otherwise the cached names are queried directly. enablePendingPurchases lets purchases
     * arrive in the pending state that checkPendingPurchases looks for.
     */
    private void setupBillingClient() {
        if (!isBillingAvailable()) {
            Toast.makeText(this, "Billing not available.", Toast.LENGTH_SHORT).show();
            return;
        }
        BillingClient.Builder params = BillingClient.newBuilder(this);
        params.setListener(purchaseListener);
        params.enablePendingPurchases();
        billingClient = params.build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    if (MobistarUtils.getGameNames().size() == 0) {
                        fetchPlansFromServer();
                    } else {
                        querySubscriptions(MobistarUtils.getGameNames());
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {

            }
        });
    }

    /**
     * Stores the server's packages in MobistarUtils before querying, so querySubscriptions reads
     * names from this response. A null response or package list leaves the screen without plans,
     * and parse errors are only logged.
     */
    private ApiCallback planServerCallback = new ApiCallback() {
        @Override
        public void onError(int code, String[] message) {
            AppUtils.dismissProgress();
        }

        @Override
        public void onSuccess(JSONObject success) {
            AppUtils.dismissProgress();
            try {

                String server = success.getJSONObject("data").toString();
                Gson gson = new Gson();

                PackagesResponse bannerResponse = gson.fromJson(server, PackagesResponse.class);

                if (bannerResponse != null && bannerResponse.getPackages() != null) {
                    MobistarUtils.setGames(bannerResponse.getPackages());
                    querySubscriptions(MobistarUtils.getGameNames());
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private void onBackClicked(View view) {
        onBackPressed();
    }

    /**
     * Each pending purchase goes through the same server verification as a new one.
     */
    private void onPendingConfirmed(List finalPendingPurchases, DialogInterface dialog, int which) {
        dialog.dismiss();
        for (Purchase purchase : (List<Purchase>) finalPendingPurchases) {
            handlePurchase(purchase);
        }
    }

    /**
     * Replaces the stored details with this response, then checks for pending purchases and
     * rebuilds the carousel.
     */
    private void onSkuDetailsResponse(BillingResult billingResult, List skuDetailsList) {
        this.skuDetailsList.clear();
        this.skuDetailsList.addAll(skuDetailsList);
        checkPendingPurchases(false);

        setupPlanList();
    }

    /**
     * Handles only OK with a non-null list; a user cancel and every other code do nothing.
     */
    private void onPurchasesUpdated(BillingResult billingResult, List purchases) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : (List<Purchase>) purchases) {
                handlePurchase(purchase);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            // the user cancelled the purchase flow; nothing to do
        }
    }

    /**
     * Reads the plan from the view's tag; a view without one is ignored, and any exception is
     * swallowed.
     */
    private void onPlanClicked(View view) {
        try {
            SkuDetails skuDetails = (SkuDetails) view.getTag();
            if (skuDetails != null) {
                BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
                builder.setSkuDetails((SkuDetails) view.getTag());
                BillingFlowParams flowParams = builder.build();
                billingClient.launchBillingFlow(InAppSubscriptionPlanActivity.this, flowParams).getResponseCode();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Shows progress while the server checks the sku and the purchase token. The purchase is
     * acknowledged with Play and the game marked joined only after the server reports success, so
     * an error leaves the purchase unacknowledged and unmarked.
     */
    private void verifyPurchase(final Purchase purchase) {

        AppUtils.showProgress(InAppSubscriptionPlanActivity.this, getString(R.string.please_wait));

        ApiClient.verifyPurchase(this, purchase.getSku(), purchase.getPurchaseToken(), new ApiCallback() {
            @Override
            public void onError(int code, String[] message) {
                AppUtils.dismissProgress();
            }

            @Override
            public void onSuccess(JSONObject success) {

                AppUtils.dismissProgress();
                acknowledgePurchase(purchase);
                MobistarUtils.markGameJoined(purchase.getSku());
                planAdapter.notifyDataSetChanged();
            }
        });
    }


    /**
     * Creates a new adapter on each call, pairing the Play details with the stored games, and
     * makes the horizontal list snap with CarouselPager.
     */
    private void setupPlanList() {

        BannerRecyclerView recyclerView = (BannerRecyclerView) findViewById(R.id.rcPlanList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        planAdapter = new CarouselAdapter(this, skuDetailsList, MobistarUtils.getGames(), planView -> {
            onPlanClicked(planView);
        });


        recyclerView.setAdapter(planAdapter);


        CarouselPager snapHelperStart = new CarouselPager();
        snapHelperStart.attachTo(recyclerView);
    }

    /**
     * Reads owned subscriptions from the billing client and collects those in the pending state.
     * With retry true and no purchases at all it returns early; with at least one pending purchase
     * it asks the user to confirm before verifying them.
     */
    public void checkPendingPurchases(boolean retry) {
        Purchase.PurchasesResult purchasesResponse = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
        if (retry && purchasesResponse.getPurchasesList().size() == 0) {
            // If there are no purchases at the request of retry, then you don't need to retry
            return;
        }
        List<Purchase> pendingPurchases = new ArrayList<>();
        for (Purchase purchase : purchasesResponse.getPurchasesList()) { // the subscriptions the user currently owns
            if (purchase.getPurchaseState() == 2) {
                pendingPurchases.add(purchase); // a purchase state of 2 means the purchase is pending
            }
        }
        if (pendingPurchases.size() > 0) {
            AlertDialog alertDialog = new AlertDialog.Builder(InAppSubscriptionPlanActivity.this).create();
            alertDialog.setTitle("Alert");

            // The back key can close the dialog, but a tap outside it does not.
            alertDialog.setCancelable(true);
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.setMessage("You have pending transactions, Click Ok to proceed");

            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                    (dialog, which) -> onPendingConfirmed(pendingPurchases, dialog, which));

            alertDialog.show();
        }
    }

    /**
     * True when the Play Store package exposes the in-app billing bind service on this device.
     */
    public boolean isBillingAvailable() {
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        List<ResolveInfo> resolveInfoList = getPackageManager().queryIntentServices(serviceIntent, 0);
        return resolveInfoList != null && !resolveInfoList.isEmpty();
    }

    /**
     * Acknowledges by purchase token; the listener reads the response code but does not act on it.
     */
    public void acknowledgePurchase(Purchase purchase) {
        AcknowledgePurchaseParams acknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
        billingClient.acknowledgePurchase(acknowledgePurchaseParams, billingResult -> billingResult.getResponseCode());
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inapp_subscription_plan);

        initBackButton();
        // Billing setup starts the whole chain that fills the plan carousel.
        setupBillingClient();

    }
}
