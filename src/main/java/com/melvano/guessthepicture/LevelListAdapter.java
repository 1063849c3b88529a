/*
 * Feeds a RecyclerView from a mixed list of level items and native ads, giving ads view type 1 and
 * everything else type 0. onCreateViewHolder inflates either the ad layout or a level row, and
 * each level row's ViewHolder installs its own click handler. onBindViewHolder fills a level row
 * with image, name, progress and lock state, or fills the ad view's assets. The click handler
 * casts the listener to LevelClickListener and reads the activity's adapter and objList. Locked
 * levels get a vibration, sound and shake; unlocked ones open the sub-level screen for that level
 * number.
 */
package com.melvano.guessthepicture;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.melvano.quizflags.R;

import java.util.ArrayList;

public class LevelListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Holds LevelItem and UnifiedNativeAd objects side by side; adapter positions index straight
     * into it.
     */
    public ArrayList<Object> levelItemList;

    /**
     * Declares no methods; holders cast the stored instance to LevelClickListener, so the object
     * assigned must be one.
     */
    public interface OnItemClickListener {

    }

    /**
     * Read only when a level ViewHolder is created, so each holder keeps the value this field had
     * at that moment; a null value makes that row ignore clicks.
     */
    public OnItemClickListener listener;

    public LevelListAdapter(ArrayList<Object> levelItemList) {
        this.levelItemList = levelItemList;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView imageView;
        public TextView textView;
        public ProgressBar progressBar;
        public TextView progressPercent;
        public TextView progress;
        public TextView unlockTextView;

        /**
         * Looks up the row's views once and wires a click handler that captures the listener
         * passed in here, not the adapter field.
         */
        public ViewHolder(final View itemView, final OnItemClickListener listener) {
            super(itemView);

            imageView = itemView.findViewById(R.id.levelItemImageView);
            textView = itemView.findViewById(R.id.levelTextView);
            progressBar = itemView.findViewById(R.id.progressBar);
            progressPercent = itemView.findViewById(R.id.progress_percent);
            progress = itemView.findViewById(R.id.progress_txv);
            unlockTextView = itemView.findViewById(R.id.unlock_text);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        // getAdapterPosition gives NO_POSITION while the row is being removed or
                        // the layout is not yet updated, and the check below skips such clicks.
                        int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            LevelClickListener clickListener = (LevelClickListener) listener;
                            LevelsActivity activity = clickListener.activity;
                            // Ads are not clickable as levels
                            if (activity.adapter.getItemViewType(position) != 1) {
                                // activity.objList is the same list object this adapter was built
                                // with, so the position indexes the same item shown in the row.
                                LevelItem item = (LevelItem) activity.objList.get(position);
                                int levelNo = item.getLevelNo();
                                // Locked levels only give error feedback and never start the
                                // sub-level screen.
                                if (item.isLocked()) {
                                    activity.app.vibrate();
                                    activity.app.playSound(activity.app.getIncorrectSound());
                                    itemView.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.shake_horizontal));
                                } else if (!clickListener.blocker.block()) {
                                    // Reached only when the blocker does not block this click; the
                                    // static position lets LevelsActivity scroll back to this row
                                    // on its next resume.
                                    LevelsActivity.itemPosition = position;
                                    Log.i("LevelsActivity", "onItemClick: position = " + LevelsActivity.itemPosition);
                                    Intent intent = new Intent(activity, SubLevelsActivity.class);
                                    intent.putExtra("GAME_TYPE", activity.gameType);
                                    intent.putExtra("LEVEL_NO", levelNo);
                                    activity.startActivity(intent);
                                    // Zero animation resources turn off the screen transition.
                                    activity.overridePendingTransition(0, 0);
                                    itemView.setEnabled(true);
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Any ad object gives type 1; every other entry, assumed to be a LevelItem, gives type 0.
        return (levelItemList.get(position) instanceof UnifiedNativeAd) ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        switch (viewType) {
            case 1: {
                // Inflated without attaching, as RecyclerView attaches the view itself.
                View adLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.ad_unified, parent, false);
                return new UnifiedNativeAdViewHolder(adLayout);
            }
            default: {
                //default is assumed to be case 0
                View layoutView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.level_item, parent, false);
                // Hands the listener current at creation time to the new holder.
                return new ViewHolder(layoutView, listener);
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // Type 0 rows are cast to LevelItem and the adapter's own ViewHolder.
        if (getItemViewType(position) != 1) {
            LevelItem levelItem = (LevelItem) levelItemList.get(position);
            Resources resources = App.instance.context.getResources();
            String puzzleType = resources.getString(R.string.puzzle_type);
            // Glide loads the level image asynchronously into the recycled ImageView.
            Glide.with(App.instance).load(levelItem.imageResource).into(((ViewHolder)holder).imageView);
            ((ViewHolder)holder).textView.setText(levelItem.name);

            ((ViewHolder)holder).unlockTextView.setVisibility(View.INVISIBLE);
            ((ViewHolder)holder).progressBar.setMax(levelItem.totalLevels);
            // Progress bar max is totalLevels, so the bar fills as completedLevels reaches it.
            int completion = levelItem.completedLevels;
            ((ViewHolder)holder).progressBar.setProgress(completion);
            // Divides as double to avoid integer division truncating to 0, then truncates the
            // percentage; e.g. 1 of 3 completed gives 33.33, shown as 33%. With totalLevels 0 the
            // result is NaN or infinity, which the int cast turns into 0 or Integer.MAX_VALUE.
            int percentProgress = (int)((double)completion/levelItem.totalLevels*100);
            ((ViewHolder)holder).progressPercent.setText(percentProgress + "%");
            ((ViewHolder)holder).progress.setText(completion + "/" + levelItem.totalLevels);
            ((ViewHolder)holder).unlockTextView.setTag("UNLOCKED");

            ((ViewHolder)holder).progressBar.setVisibility(View.VISIBLE);
            ((ViewHolder)holder).progressPercent.setVisibility(View.VISIBLE);
            ((ViewHolder)holder).progress.setVisibility(View.VISIBLE);
            ((ViewHolder)holder).unlockTextView.setVisibility(View.INVISIBLE);
            ((ViewHolder)holder).textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

            // Before this branch, every bind restores the unlocked look (progress shown, no icon,
            // tag UNLOCKED), because a recycled holder may still show a previous locked row; this
            // branch then overrides it for locked levels.
            if (levelItem.isLocked()) {
                // The lock icon goes on the left of the level name.
                Drawable icon = resources.getDrawable(R.drawable.aaa_lock);
                ((ViewHolder)holder).textView.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
                ((ViewHolder)holder).progressBar.setVisibility(View.INVISIBLE);
                ((ViewHolder)holder).progressPercent.setVisibility(View.INVISIBLE);
                ((ViewHolder)holder).progress.setVisibility(View.INVISIBLE);
                ((ViewHolder)holder).unlockTextView.setVisibility(View.VISIBLE);
                // Remaining count is the level's requirement minus the game's solved total; e.g.
                // requirement 30 with 12 solved gives 18.
                int questionsToAns = (levelItem.requirement - levelItem.game.getSolvedCount());
                // The puzzle word comes from a string resource, e.g. "Answer 18 <puzzle_type> to
                // unlock."
                String unlockText = "Answer " + questionsToAns + " " + puzzleType + " to unlock.";
                ((ViewHolder)holder).unlockTextView.setText(unlockText);
                ((ViewHolder)holder).unlockTextView.setTag("LOCKED");
            }
        } else {
            // Type 1 entries are ads and use the ad holder's UnifiedNativeAdView.
            UnifiedNativeAd nativeAd = (UnifiedNativeAd) levelItemList.get(position);
            UnifiedNativeAdView adView = ((UnifiedNativeAdViewHolder) holder).adView;

            // Set other ad assets.
            ((TextView)adView.getHeadlineView()).setText(nativeAd.getHeadline());
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

            // Optional assets may be null, so each one's view is hidden when its value is missing.
            NativeAd.Image icon = nativeAd.getIcon();

            if (icon == null) {
                // INVISIBLE keeps the view's space in the layout, so the ad layout does not shift.
                adView.getIconView().setVisibility(View.INVISIBLE);
            } else {
                ((ImageView) adView.getIconView()).setImageDrawable(icon.getDrawable());
                adView.getIconView().setVisibility(View.VISIBLE);
            }

            if (nativeAd.getPrice() == null) {
                adView.getPriceView().setVisibility(View.INVISIBLE);
            } else {
                adView.getPriceView().setVisibility(View.VISIBLE);
                ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
            }

            if (nativeAd.getStore() == null) {
                adView.getStoreView().setVisibility(View.INVISIBLE);
            } else {
                adView.getStoreView().setVisibility(View.VISIBLE);
                ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
            }

            // Star rating is a Double; floatValue converts it for the RatingBar.
            if (nativeAd.getStarRating() == null) {
                adView.getStarRatingView().setVisibility(View.INVISIBLE);
            } else {
                ((RatingBar) adView.getStarRatingView())
                        .setRating(nativeAd.getStarRating().floatValue());
                adView.getStarRatingView().setVisibility(View.VISIBLE);
            }

            if (nativeAd.getAdvertiser() == null) {
                adView.getAdvertiserView().setVisibility(View.INVISIBLE);
            } else {
                ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
                adView.getAdvertiserView().setVisibility(View.VISIBLE);
            }

            // Registers the ad with the view after its asset views are filled.
            adView.setNativeAd(nativeAd);
        }
    }

    @Override
    public int getItemCount() {
        // Counts ads and levels together.
        return levelItemList.size();
    }
}
