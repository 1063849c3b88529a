/*
 * Tests HintStoreActivity against billing contents set with BillingClientImpl.setStore: listing
 * packs, buying and consuming them, pending purchases, and free hints from a video, a page like
 * and a gift spin. Helpers build SkuDetails and Purchase objects from JSON and read text from list
 * rows and snackbars. Tests replace the store contents between clicks to change what the billing
 * side returns next. Every test starts from 10 hints, which the sums below depend on.
 */
package com.melvano.guessthepicture;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClientImpl;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.melvano.quizflags.R;

import org.json.JSONException;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class HintStoreTest extends AppTest {

    /**
     * The productId carries the hint count; the price is a long because large currencies pass the
     * int range.
     */
    private static SkuDetails pack(int hints, long micros) throws JSONException {
        return new SkuDetails("{\"productId\":\"hint_pack_" + hints + "\",\"title\":\"" + hints
                + " Hints (Flags)\",\"price_amount_micros\":" + micros + "}");
    }

    /**
     * In these tests state 0 is a paid purchase and state 4 a pending one; each pack gets its own
     * token, tN.
     */
    private static Purchase purchase(int hints, int state) throws JSONException {
        return new Purchase("{\"productId\":\"hint_pack_" + hints + "\",\"purchaseToken\":\"t" + hints
                + "\",\"purchaseState\":" + state + "}", "sig");
    }

    /**
     * Replaces both the product list and the purchases; with no purchases given, the store has
     * none.
     */
    private void store(List<SkuDetails> products, Purchase... purchases) {
        BillingClientImpl.setStore(app, products, Arrays.asList(purchases));
    }

    private static View row(HintStoreActivity activity, int position) {
        return row(activity.rcvHintPacks, position).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String snackbar(HintStoreActivity activity, int id) {
        return text(activity.snackbar.getView(), id);
    }

    @Test
    public void unpaidStoreShowsHintsAndSetupFailure() {
        // With no store set, billing setup fails with response code 3, shown as a toast, while the
        // hint count still shows the starting 10.
        HintStoreActivity activity = start(HintStoreActivity.class, null);
        assertEquals("10 × ", activity.hintText.getText().toString());
        assertEquals("Something went wrong. Response code 3", ShadowToast.getTextOfLatestToast());
    }

    // A bought pack is consumed once and adds its hints.
    @Test
    public void packsSortedByPriceAndBuyingOneAddsItsHints() throws Exception {
        // Products are given out of order, 300 then 50 then 120; the list sorts them by price, so
        // rows 0 to 2 hold 50, 120 and 300, each with its own image.
        List<SkuDetails> products = Arrays.asList(pack(300, 4990000), pack(50, 990000), pack(120, 1990000));
        store(products);
        HintStoreActivity activity = start(HintStoreActivity.class, null);
        int[] hints = {50, 120, 300};
        int[] images = {R.drawable.aaa_hint_pack_50, R.drawable.aaa_hint_pack_120, R.drawable.aaa_hint_pack_300};
        for (int i = 0; i < 3; i++) {
            assertEquals(hints[i] + " Hints ", text(row(activity, i), R.id.tv_hint_pack_value));
            ImageView image = row(activity, i).findViewById(R.id.img_hint_pack);
            assertEquals(images[i], shadowOf(image.getDrawable()).getCreatedFromResId());
        }
        // The paid purchase is added only now, so the click finds it.
        store(products, purchase(120, 0));
        click(row(activity, 1));
        // The starting 10 plus the pack's 120 gives 130.
        assertEquals(130, app.getHintPts());
        assertEquals("130 × ", activity.hintText.getText().toString());
        assertEquals("You received 120 Hints", snackbar(activity, com.google.android.material.R.id.snackbar_text));

        // Clicking the same pack again leaves the count at 130 and reports a canceled purchase
        // instead.
        click(row(activity, 1));
        assertEquals(130, app.getHintPts());
        assertEquals("Something went wrong. The purchase was canceled.", ShadowToast.getTextOfLatestToast());
    }

    // Prices in micros pass the int range in currencies such as IDR (Rp 16.000 = 16e9 micros).
    @Test
    public void packsSortByLargePrices() throws Exception {
        // 16000000000 micros is over seven times Integer.MAX_VALUE of 2147483647, yet the cheapest
        // pack must still come first and the dearest last.
        store(Arrays.asList(pack(50, 16000000000L), pack(120, 32000000000L), pack(300, 79000000000L)));
        HintStoreActivity activity = start(HintStoreActivity.class, null);
        assertEquals("50 Hints ", text(row(activity, 0), R.id.tv_hint_pack_value));
        assertEquals("300 Hints ", text(row(activity, 2), R.id.tv_hint_pack_value));
    }

    @Test
    public void storeOpensWithAPendingPurchase() throws Exception {
        // A pending purchase that exists before the screen opens brings up the Check again
        // snackbar at once.
        store(Collections.singletonList(pack(50, 990000)), purchase(50, 4));
        HintStoreActivity activity = start(HintStoreActivity.class, null);
        assertEquals("Check again", snackbar(activity, com.google.android.material.R.id.snackbar_action));
    }

    @Test
    public void pendingPurchaseOffersCheckAgainUntilPaid() throws Exception {
        List<SkuDetails> products = Collections.singletonList(pack(50, 990000));
        store(products);
        HintStoreActivity activity = start(HintStoreActivity.class, null);
        // The pending purchase appears only after start, so the click is what finds it.
        store(products, purchase(50, 4));
        click(row(activity, 0));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("You have a pending purchase."));
        assertEquals("Check again", snackbar(activity, com.google.android.material.R.id.snackbar_action));
        // Nothing is credited while the purchase is pending, so the count stays at 10.
        assertEquals(10, app.getHintPts());

        // Once the payment completes, Check again queries the store again and credits the pack: 10
        // + 50 = 60.
        store(products, purchase(50, 0));
        click(activity.snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_action));
        assertEquals(60, app.getHintPts());
    }

    @Test
    public void videoLikeAndClaimRewardsGiveHints() throws Exception {
        HintStoreActivity activity = start(HintStoreActivity.class, null);
        // One video gives one hint and one score point: hints go from 10 to 11 and score from 0 to
        // 1.
        click(activity.watchVideo);
        assertEquals(11, app.getHintPts());
        assertEquals(1, app.getScore());

        // With no page app installed, the like button opens the web page and sets liked.
        click(activity.likePage);
        assertEquals("https://www.facebook.com/example", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(app.isLiked());
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        // Once the package is installed, a second like opens the page through the app's own scheme
        // instead.
        shadowOf(app.getPackageManager()).installPackage(facebook);
        click(activity.likePage);
        assertEquals("fb://page/000000000000000", shadowOf(activity).getNextStartedActivity().getDataString());

        // Only a rise in the count is checked, not the size of the gift.
        SpinTest.spin(SpinTest.openMenu(activity.claimRewards).findViewById(R.id.gift1_img));
        assertTrue(app.getHintPts() > 11);
        assertEquals(app.getHintPts() + " × ", activity.hintText.getText().toString());
    }
}
