/*
 * Shows a store where the player gains hint points. Points come from buying consumable hint packs
 * through the Play Billing library, or from watching a rewarded video, opening a social page, or
 * spinning a daily reward. onCreate builds the fixed list of four packs and connects the billing
 * client. Once connected, it loads product details into a grid and replays owned purchases through
 * handlePurchase. Every purchase, whether reported by the update listener, found at start-up or
 * found by a manual re-check, is consumed first and only then credited to the shared App hint
 * total. Each path that changes hints then calls buildActionBar to refresh the counter.
 */
package com.melvano.guessthepicture;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientImpl;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.games.Games;
import com.google.android.material.snackbar.Snackbar;
import com.melvano.quizflags.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class HintStoreActivity extends AppCompatActivity {
    /**
     * Local catalogue that maps each product id to its hint value and image; handlePurchase looks
     * up a purchase's sku here to decide how many hints to grant, so every id queried from the
     * store must also appear in this list.
     */
    public List<HintPackProduct> hintPacks;
    /**
     * Created in onCreate, but usable only after the setup callback in startServiceConnection
     * reports OK.
     */
    public BillingClient billingClient;
    public RecyclerView rcvHintPacks;

    public LinearLayout watchVideo;
    public LinearLayout likePage;
    public LinearLayout claimRewards;

    public App app;
    /**
     * Kept as a field so the action click handlers can dismiss the snackbar that is currently
     * showing; each new message replaces the reference.
     */
    public Snackbar snackbar;

    public TextView hintText;

    public AppCompatImageButton backImb;

    /**
     * Only a successful result with a non-null list is processed; any other response code is
     * dropped without feedback to the player.
     */
    public PurchasesUpdatedListener purchaseUpdateListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
            int responseCode = billingResult.getResponseCode();
            if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
                for (Purchase purchase : purchases) {
                    handlePurchase(purchase);
                }
            }
        }
    };

    /**
     * Installs the toolbar, wires the back button and rewrites the hint counter from the stored
     * total; it is called again after every change to hints so the counter never shows a stale
     * number, e.g. a total of 12 is shown as 12 followed by a separator symbol.
     */
    public final void buildActionBar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        backImb = findViewById(R.id.back_btn);
        backImb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        hintText = findViewById(R.id.hint_text);
        hintText.setText(app.getHintPts() + " " + (char) 215 + " ");
    }

    /**
     * Purchased items that are not yet acknowledged are consumed, and hints are granted only
     * inside the consume callback, so a failed consume grants nothing and leaves the purchase
     * owned for the next queryPurchases. Already acknowledged purchases are passed over. Any state
     * other than PURCHASED shows a persistent snackbar whose action re-queries owned purchases and
     * re-enters this method for the matching token.
     */
    public final void handlePurchase(final Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            // Grant entitlement to the user: DONE IN onConsumeResponse

            // Consume the purchase if it hasn't already been acknowledged.
            if (!purchase.isAcknowledged()) {
                // Consuming needs the token; a missing one aborts with an exception instead of
                // quietly skipping the purchase.
                String purchaseToken = purchase.getPurchaseToken();
                if (purchaseToken == null) {
                    throw new IllegalArgumentException("Purchase token must be set");
                }
                ConsumeParams consumeParams =
                        ConsumeParams.newBuilder()
                                .setPurchaseToken(purchaseToken)
                                .build();
                ConsumeResponseListener listener = new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(BillingResult billingResult, String s) {

                        // Only an OK consume grants hints; the purchase sku is matched against
                        // hintPacks by productId, e.g. a consumed hint_pack_120 adds 120 to the
                        // stored total.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            // grant hint packs: find the corresponding hint pack product
                            HintPackProduct foundProduct = null;
                            String productId = purchase.getSku();
                            for (HintPackProduct pp : hintPacks) {
                                if (pp.productId.equals(productId)) {
                                    foundProduct = pp;
                                    break;
                                }
                            }

                            // add hints
                            app.setHintPts(app.getHintPts() + foundProduct.hintValue);
                            buildActionBar();

                            // Indefinite length keeps the confirmation on screen until the player
                            // taps Dismiss.
                            snackbar = Snackbar.make(rcvHintPacks
                                    , "You received " + foundProduct.hintValue + " Hints"
                                    , Snackbar.LENGTH_INDEFINITE);
                            snackbar.setAction("Dismiss", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    snackbar.dismiss();
                                }
                            });
                            snackbar.show();
                        } else {
                            // Handle error Toast
                            Toast.makeText(HintStoreActivity.this, "Something went wrong. " + billingResult.getDebugMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                };
                // Asynchronous, because the outcome arrives later in the listener above; nothing
                // after this call may assume the hints were granted.
                billingClient.consumeAsync(consumeParams, listener);
            }
        } else {
            // Reached for non-purchased states such as pending, where no hints are granted and
            // nothing is consumed yet.
            snackbar = Snackbar.make(rcvHintPacks
                    , "Your purchase is pending. Please wait until we verify it with Google Play."
                    , Snackbar.LENGTH_INDEFINITE);
            snackbar.setAction("Check again", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    snackbar.setAction("Checking...", null);
                    // The token is captured from the original pending purchase so that it can be
                    // matched against the freshly queried list.
                    String purchaseToken = purchase.getPurchaseToken();
                    Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(
                            BillingClient.SkuType.INAPP);
                    for (Purchase purchase : purchasesResult.getPurchasesList()) {
                        // Re-entering with the refreshed purchase object means a now-completed
                        // purchase is consumed and credited, while a still-pending one simply
                        // shows a new snackbar.
                        if (purchase.getPurchaseToken().equals(purchaseToken)) {
                            handlePurchase(purchase);
                        }
                    }
                }
            });
            snackbar.show();
        }
    }

    /**
     * Replays every owned in-app purchase through handlePurchase, so purchases completed while
     * this screen was closed, or whose earlier consume failed, are consumed and credited now;
     * requireNonNull turns a missing list into an immediate exception.
     */
    public final void queryPurchases() {
        Purchase.PurchasesResult result = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
        for (Purchase purchase : Objects.requireNonNull(result.getPurchasesList())) {
            handlePurchase(purchase);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hint_store);
        // A purchase found at start-up may report on this list before the products arrive.
        rcvHintPacks = findViewById(R.id.rcv_hint_packs);

        // All hint, score, ad and account state is read from and written to this shared App
        // object.
        app = App.instance;

        // These ids are what loadInAppProducts asks the store about, and the number is the hints
        // granted on consume, e.g. hint_pack_300 credits 300.
        hintPacks = new ArrayList<>();
        hintPacks.add(new HintPackProduct("hint_pack_50", 50, R.drawable.aaa_hint_pack_50));
        hintPacks.add(new HintPackProduct("hint_pack_120", 120, R.drawable.aaa_hint_pack_120));
        hintPacks.add(new HintPackProduct("hint_pack_300", 300, R.drawable.aaa_hint_pack_300));
        hintPacks.add(new HintPackProduct("hint_pack_800", 800, R.drawable.aaa_hint_pack_800));

        if (purchaseUpdateListener == null) {
            throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
        }
        // Purchase results from this client are delivered to purchaseUpdateListener.
        billingClient = new BillingClientImpl(true, this, purchaseUpdateListener);
        // Products are loaded and owned purchases replayed only after setup succeeds; on failure a
        // toast shows the response code and neither step runs.
        startServiceConnection(new Runnable() {
            @Override
            public void run() {
                // The billing client is ready. You can query purchases here.
                loadInAppProducts();   // LOAD AVAILABLE IN APP PRODUCTS
                // Readiness is checked again before replaying purchases, since the connection
                // state can change after setup.
                BillingClient billingClient2 = billingClient;
                if (billingClient2 != null && billingClient2.isReady()) {
                    queryPurchases();
                }
            }
        });

        // Must run after app is assigned, because it reads the hint total from it.
        buildActionBar();

        // custom hint providers
        watchVideo = findViewById(R.id.watch_video);
        likePage = findViewById(R.id.like_page);
        claimRewards = findViewById(R.id.claim_reward);

        // The App's preloaded rewarded ad is shown only once it has loaded; the reward of one hint
        // and one score point is granted in onUserEarnedReward, not when the ad is closed.
        watchVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!app.getRewardedAd().isLoaded()) {
                    Toast toast = Toast.makeText(HintStoreActivity.this, "Video not yet available. Please try again later.", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else {
                    app.getRewardedAd().show(HintStoreActivity.this, new RewardedAdCallback() {
                        @Override
                        public void onUserEarnedReward(RewardItem rewardItem) {
                            Toast toast = Toast.makeText(HintStoreActivity.this, "You earned 1 hint and 1 score.", Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();

                            app.setHintPts(app.getHintPts() + 1);
                            app.setScore(app.getScore() + 1);
                            app.incrementAchievement(R.string.achievement_smart, 1);
                            buildActionBar();
                        }

                        @Override
                        public void onRewardedAdClosed() {
                            // A shown rewarded ad cannot be shown again, so a fresh one is created
                            // and loaded for the next tap.
                            app.setRewardedAd(app.createAndLoadRewardedAd());
                        }
                    });
                }
            }
        });

        // Tries the native app deep link to the page id first; if that package is not installed or
        // no activity handles the link, it falls back to a browser selector with the web URL.
        likePage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String facebookUrl = getResources().getString(R.string.fb_page_url);
                String facebookPageId = getResources().getString(R.string.fb_page_id);
                try {
                    // getPackageInfo throws NameNotFoundException when the package is absent,
                    // which sends control to the browser fallback.
                    getPackageManager().getPackageInfo("com.facebook.katana", 0);
                    Uri uri = Uri.parse("fb://page/" + facebookPageId);
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } catch (PackageManager.NameNotFoundException | ActivityNotFoundException ignored) {
                    Uri uri = Uri.parse(facebookUrl);
                    try {
                        Intent intent = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_BROWSER);
                        intent.setData(uri);
                        startActivity(intent);
                    } catch (ActivityNotFoundException exception) {
                        // Handle scenario when no Browser app is found.
                        Toast.makeText(HintStoreActivity.this, "No browser app found.", Toast.LENGTH_SHORT).show();
                    }
                }
                // The flag is set on every tap, whichever route opened the page and even when no
                // browser was found.
                app.setLiked(true);
            }
        });

        // The dialog applies its own reward; this listener ignores hintAmount and only rereads the
        // stored total to refresh the counter.
        claimRewards.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DailyRewardDialog dailyRewardDialog = new DailyRewardDialog(HintStoreActivity.this);
                dailyRewardDialog.listener = new DailyRewardDialog.OnSpinCompletedListener() {
                    @Override
                    public void onSpinCompleted(int hintAmount) {
                        buildActionBar();
                    }
                };
                dailyRewardDialog.show();
            }
        });

        // Game-service popups are anchored to this screen's view only when a signed-in account
        // exists.
        if (app.getAccount() != null) {
            Games.getGamesClient(this, app.getAccount()).setViewForPopups(findViewById(R.id.gps_popup));
        }
    }

    /**
     * Asks the store for details of every pack id. On success, it builds the four-column grid from
     * those details plus hintPacks. On an error code or a null list, the grid is left without an
     * adapter.
     */
    public final void loadInAppProducts() {
        List skuList = new ArrayList<>();
        for (HintPackProduct x : hintPacks)
            skuList.add(x.productId);
        ArrayList skuListCopy = new ArrayList<>(skuList);
        SkuDetailsResponseListener listener = new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult,
                                             List<SkuDetails> skuDetailsList) {
                // Process the result.
                if (skuDetailsList != null && billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    rcvHintPacks = findViewById(R.id.rcv_hint_packs);
                    rcvHintPacks.setLayoutManager(new GridLayoutManager(HintStoreActivity.this, 4));
                    HintPackRecyclerViewAdapter adapter = new HintPackRecyclerViewAdapter(skuDetailsList, HintStoreActivity.this, hintPacks);
                    rcvHintPacks.setAdapter(adapter);
                    adapter.listener = new HintPackRecyclerViewAdapter.OnItemClickListener() {
                    };
                }
            }
        };

        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(skuListCopy)
                .setType(BillingClient.SkuType.INAPP)
                .build();
        billingClient.querySkuDetailsAsync(params, listener);
    }

    /**
     * Runs the given task only after billing setup reports OK; the disconnection callback takes no
     * action.
     */
    private void startServiceConnection(final Runnable executeOnSuccess) {
        BillingClientStateListener listener = new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // execute on success
                    executeOnSuccess.run();
                } else {
                    // Handle error Toast Here
                    Toast.makeText(HintStoreActivity.this, "Something went wrong. Response code " + billingResult.getResponseCode(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        };
        billingClient.startConnection(listener);
    }

    @Override
    public void onDestroy() {
        app.freeMemory();
        super.onDestroy();
    }
    @Override
    public void onResume() {
        app.freeMemory();
        super.onResume();
        // Rebuilds the toolbar on every return, so hints earned on other screens show up here.
        buildActionBar();
    }
}
