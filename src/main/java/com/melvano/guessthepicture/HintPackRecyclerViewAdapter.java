/*
 * Lists store products, sorted from cheapest to dearest, in a RecyclerView. Each row shows the
 * product title up to its first "(" and an image picked by matching the product id against the
 * configured hintPacks. Tapping a row starts the purchase flow through the billingClient of the
 * hosting HintStoreActivity. A failed launch shows a toast, and the activity is asked to query
 * purchases again when the item is already owned.
 */
package com.melvano.guessthepicture;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.melvano.quizflags.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class HintPackRecyclerViewAdapter extends RecyclerView.Adapter {

    /**
     * Sorted in place by the constructor, so a row position indexes straight into this list, both
     * when binding and when clicking.
     */
    public List<SkuDetails> skuDetailsList;
    public List<HintPackProduct> hintPacks;
    public OnItemClickListener listener;
    public interface OnItemClickListener {
    }

    /**
     * The caller's list is reordered, because Collections.sort mutates it; hintPacks is only read
     * to choose row images.
     */
    public HintPackRecyclerViewAdapter(List<SkuDetails> skuDetailsList, Context ctx, List<HintPackProduct> hintPacks) {
        this.skuDetailsList = skuDetailsList;
        this.hintPacks = hintPacks;
        // sort list based on price
        Collections.sort(this.skuDetailsList, new Comparator<SkuDetails>() {
            @Override
            public int compare(SkuDetails hp1, SkuDetails hp2) {
                // Long.compare avoids the overflow a subtraction of micros could cause; 990000
                // (0.99) sorts before 1990000 (1.99).
                return Long.compare(hp1.getPriceAmountMicros(), hp2.getPriceAmountMicros());
            }
        });
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView imgHintPack;
        public TextView tvHintPackValue;

        /**
         * The listener is captured as it was when the holder was created, not read again later.
         */
        public ViewHolder(final View itemView, final OnItemClickListener listener) {
            super(itemView);
            imgHintPack = itemView.findViewById(R.id.img_hint_pack);
            tvHintPackValue = itemView.findViewById(R.id.tv_hint_pack_value);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Taps are ignored when the adapter had no listener at the time the holder was
                    // created.
                    if (listener == null) {
                        return;
                    }

                    // The position can be NO_POSITION while a layout is pending or after the item
                    // is removed; without this check, get(-1) would throw.
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }

                    // launch the purchase flow for the clicked hint pack
                    SkuDetails skuDetails = skuDetailsList.get(position);
                    // The row's context must be HintStoreActivity; any other host would throw
                    // ClassCastException here.
                    HintStoreActivity activity = (HintStoreActivity) view.getContext();
                    BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                            .setSkuDetails(skuDetails)
                            .build();
                    BillingResult result = activity.billingClient.launchBillingFlow(activity, flowParams);

                    int responseCode = result.getResponseCode();
                    // Only a failed launch is reported here; on OK the billing UI takes over.
                    if (responseCode != BillingClient.BillingResponseCode.OK) {
                        if (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                            Toast.makeText(activity,
                                    "You have a pending purchase. Please make sure your payments are settled before you make another purchase.",
                                    Toast.LENGTH_LONG).show();
                            // Refreshes the activity's view of purchases so the one already owned
                            // can be picked up.
                            activity.queryPurchases();
                        } else {
                            Toast.makeText(activity,
                                    "Something went wrong. " + result.getDebugMessage(),
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                }
            });
        }
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.hint_pack_item, parent, false);
        // The listener field is passed as it stands now, so setting it later does not affect
        // holders that already exist.
        ViewHolder viewHolder = new ViewHolder(view, listener);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder vh = (ViewHolder) holder;
        // Every title must contain "("; "Book of 10 (USD 1.01)" becomes "Book of 10 " with a
        // trailing space, and a title without "(" would make substring(0, -1) throw.
        SkuDetails sku = skuDetailsList.get(position);

        // set text of full string only till the first instance of "(" eg: Book of 10 (USD 1.01)
        vh.tvHintPackValue.setText( sku.getTitle().substring(0, sku.getTitle().indexOf("(")) );

        // default is hint_pack_50, then loop through all configured hint packs to find a productId match
        // for image file path
        int imgResId = R.drawable.aaa_hint_pack_50;
        // There is no break, so if two packs share a productId the last one wins; if none match,
        // the default image stays.
        for (HintPackProduct hpp : this.hintPacks) {
            if ( sku.getSku().equals( hpp.productId ) ) {
                imgResId = hpp.imgResId;
            }
        }
        vh.imgHintPack.setImageResource(imgResId);
    }

    @Override
    public int getItemCount() {
        // The row count follows the product list, not hintPacks.
        return this.skuDetailsList.size();
    }

}
