/*
 * Binds SubLevelItem entries to grid cells. Each cell shows the item's image, dimmed and marked
 * with a check once the item is completed, and a tap opens GameActivity for that sub-level. The
 * click listener is a public field that the owning activity sets, and each view holder reads it
 * when the holder is created. The holder casts that listener to SubLevelClickListener and uses its
 * activity and list to build the launch intent.
 */
package com.melvano.guessthepicture;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.melvano.quizflags.R;

import java.util.ArrayList;

public class SubLevelGridAdapter
extends RecyclerView.Adapter {

    public ArrayList<SubLevelItem> subLevelList;
    public Context context;

    public SubLevelGridAdapter(ArrayList<SubLevelItem> subLevelList, Context context) {
        this.subLevelList = subLevelList;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return subLevelList.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        SubLevelViewHolder subLevelViewHolder = (SubLevelViewHolder) holder;
        SubLevelItem itemSelected = subLevelList.get(position);
        int imageResource = itemSelected.imageResource;

        // The item's drawable is passed to Glide as the placeholder for this request.
        Glide.with(context).asDrawable()
                .load("")
                .placeholder(imageResource)
                .into(subLevelViewHolder.imageView);
        // Both branches set the check mark and alpha because holders are reused. Without the else
        // branch, a recycled cell could keep the dimmed look of a completed item.
        if (itemSelected.completed) {
            subLevelViewHolder.imvCheck.setVisibility(View.VISIBLE);
            subLevelViewHolder.imageView.setAlpha(0.6f);
        } else {
            subLevelViewHolder.imvCheck.setVisibility(View.INVISIBLE);
            subLevelViewHolder.imageView.setAlpha(1f);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(
            ViewGroup viewGroup, int position) {

        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.sub_level_item, viewGroup, false);
        // The listener is captured here, so a holder created while the field is null ignores taps
        // for its whole life, even after the field is set.
        return new SubLevelViewHolder(v, listener);
    }

    public static class SubLevelViewHolder extends RecyclerView.ViewHolder {

        public ImageView imageView;
        public ImageView imvCheck;

        public SubLevelViewHolder(View itemView, final OnItemClickListener listener) {

            super(itemView);
            imageView = itemView.findViewById(R.id.subLevelImageView);
            imvCheck = itemView.findViewById(R.id.check_imv);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // getAdapterPosition returns NO_POSITION while the item is being removed
                        // or a layout is pending, and such taps are dropped.
                        int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            // Only a SubLevelClickListener listener works here. Any other
                            // implementation throws ClassCastException.
                            SubLevelClickListener clickListener = (SubLevelClickListener) listener;
                            // Ignore taps while the blocker is active
                            if (!clickListener.blocker.block()) {
                                // position indexes the listener's own subLevelList, not the
                                // adapter's, so both lists must hold the same items in the same
                                // order.
                                int subLevelNo = clickListener.subLevelList.get(position).subLevelNo;
                                Intent intent = new Intent(clickListener.activity, GameActivity.class);
                                intent.putExtra("GAME_TYPE", clickListener.activity.gameType);
                                intent.putExtra("LEVEL_NO", clickListener.activity.levelNo);
                                intent.putExtra("SUB_LEVEL_NO", subLevelNo);
                                clickListener.activity.startActivity(intent);
                                // Passing 0 for both animations turns off the transition into the
                                // game screen.
                                clickListener.activity.overridePendingTransition(0, 0);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * This interface has no methods. The click behavior depends on the cast to
     * SubLevelClickListener.
     */
    public interface OnItemClickListener {
    }

    /**
     * Must be set before any holder is created, since each holder copies it once.
     */
    public OnItemClickListener listener;

}
