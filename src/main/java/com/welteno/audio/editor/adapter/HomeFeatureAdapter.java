/*
 * Binds feature cards three to a row: each FeatureRow fills one row view holding three
 * MaterialCardViews. The constructor works out a square card size from the screen width once.
 * onBindViewHolder hides cards for missing items and the spacers between them, sets the row's
 * bottom margin and forces each card's height. Tapping a card starts the item's target activity
 * from the application context, adding picker extras only when they are set. setRows replaces the
 * whole list and redraws every row.
 */
package com.welteno.audio.editor.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.welteno.audio.editor.databinding.ItemFeatureRowBinding;

import java.util.ArrayList;
import java.util.List;

public class HomeFeatureAdapter extends RecyclerView.Adapter<HomeFeatureAdapter.ViewHolder> {

    private static final int FEATURE_CARD_BACKGROUND_COLOR = Color.parseColor("#252536");

    private final Context context;
    private final List<FeatureRow> rows = new ArrayList<>();
    private final int itemSizePx; // size for each square card
    private final int rowSpacingPx;

    public HomeFeatureAdapter(Context context) {
        // Keeps the application context, which outlives any one activity; starting an activity
        // from it needs FLAG_ACTIVITY_NEW_TASK, which bindCard adds.
        this.context = context != null ? context.getApplicationContext() : null;
        if (context != null) {
            float density = context.getResources().getDisplayMetrics().density;
            int screenWidthPx = context.getResources().getDisplayMetrics().widthPixels;
            // outer horizontal padding: 16dp on each side
            int totalHorizontalPaddingPx = Math.round(16f * density) * 2;
            // spaces between 3 items: 2 gaps * 8dp each
            int totalSpacingPx = Math.round(8f * density) * 2;
            // Example: 1080 px wide at density 3 gives padding 48*2 = 96 and gaps 24*2 = 48, so
            // (1080 - 96 - 48) / 3 = 312 px per card.
            this.itemSizePx = (screenWidthPx - totalHorizontalPaddingPx - totalSpacingPx) / 3;
            this.rowSpacingPx = Math.round(8f * density);
        } else {
            // With no context the size stays 0, and setCardSize then leaves card heights as the
            // layout defines them.
            this.itemSizePx = 0;
            this.rowSpacingPx = 0;
        }
    }

    public void setRows(List<FeatureRow> newRows) {
        rows.clear();
        // A null list just empties the adapter; the items are copied into rows, so later changes
        // to newRows are not seen.
        if (newRows != null) rows.addAll(newRows);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemFeatureRowBinding binding = ItemFeatureRowBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        return new ViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        FeatureRow row = rows.get(position);
        // A null row or item list returns before binding, so the recycled view keeps what it
        // showed before.
        if (row == null || row.items == null) return;

        // Add spacing between rows except last one
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        if (lp instanceof RecyclerView.LayoutParams) {
            RecyclerView.LayoutParams mlp = (RecyclerView.LayoutParams) lp;
            // Set on every bind because views are recycled across positions; with 4 rows,
            // positions 0 to 2 get rowSpacingPx and position 3 gets 0.
            int bottomMargin = (position == rows.size() - 1) ? 0 : rowSpacingPx;
            mlp.bottomMargin = bottomMargin;
            holder.itemView.setLayoutParams(mlp);
        }

        // Items past the third are ignored; absent ones become null, which hides their card.
        FeatureItem first = row.items.size() > 0 ? row.items.get(0) : null;
        FeatureItem second = row.items.size() > 1 ? row.items.get(1) : null;
        FeatureItem third = row.items.size() > 2 ? row.items.get(2) : null;

        bindCard(holder.card1, holder.icon1, holder.name1, first);
        bindCard(holder.card2, holder.icon2, holder.name2, second);
        bindCard(holder.card3, holder.icon3, holder.name3, third);

        // toggle spacing visibility based on items count
        holder.space1.setVisibility(row.items.size() > 1 ? View.VISIBLE : View.GONE);
        holder.space2.setVisibility(row.items.size() > 2 ? View.VISIBLE : View.GONE);

        // enforce square size
        setCardSize(holder.card1);
        setCardSize(holder.card2);
        setCardSize(holder.card3);
    }

    private void bindCard(MaterialCardView card, ImageView icon, TextView title, FeatureItem item) {
        if (item == null) {
            card.setVisibility(View.GONE);
            return;
        }
        card.setVisibility(View.VISIBLE);
        String displayTitle = item.title;
        title.setText(displayTitle);
        icon.setImageResource(item.iconResId);
        card.setCardBackgroundColor(FEATURE_CARD_BACKGROUND_COLOR);
        card.setOnClickListener(v -> {
            // Nothing happens without a target activity or context, and any exception thrown by
            // the launch is caught and ignored.
            if (item.targetActivity != null && context != null) {
                try {
                    Intent intent = new Intent(context, item.targetActivity);
                    // Each picker extra is added only when its field is non-null.
                    if (item.pickerMode != null) {
                        intent.putExtra("audio_picker_mode", item.pickerMode);
                    }
                    if (item.pickerTarget != null) {
                        intent.putExtra("audio_picker_target", item.pickerTarget);
                    }
                    if (item.pickerTargetClassName != null) {
                        intent.putExtra("audio_picker_target_class", item.pickerTargetClassName);
                    }
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } catch (Exception e) {
                }
            }
        });
    }

    private void setCardSize(View card) {
        // Only the height is forced; the width comes from the row layout.
        if (itemSizePx <= 0) return;
        ViewGroup.LayoutParams lp = card.getLayoutParams();
        lp.height = itemSizePx;
        card.setLayoutParams(lp);
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final MaterialCardView card1;
        final MaterialCardView card2;
        final MaterialCardView card3;
        final ImageView icon1;
        final ImageView icon2;
        final ImageView icon3;
        final TextView name1;
        final TextView name2;
        final TextView name3;
        final View space1;
        final View space2;

        ViewHolder(ItemFeatureRowBinding binding) {
            super(binding.getRoot());
            card1 = binding.card1;
            card2 = binding.card2;
            card3 = binding.card3;
            icon1 = binding.ivIcon1;
            icon2 = binding.ivIcon2;
            icon3 = binding.ivIcon3;
            name1 = binding.tvName1;
            name2 = binding.tvName2;
            name3 = binding.tvName3;
            space1 = binding.space1;
            space2 = binding.space2;
        }
    }

    public static class FeatureRow {
        public final List<FeatureItem> items;

        public FeatureRow(List<FeatureItem> items) {
            this.items = items;
        }
    }

    public static class FeatureItem {
        public final String title;
        public final int iconResId;
        public final String subtitle;
        public final Class<?> targetActivity;
        public final String pickerMode;
        public final String pickerTarget;
        public final String pickerTargetClassName;

        /**
         * The shorter constructors pass null for the picker fields they omit.
         */
        public FeatureItem(String title, int iconResId, String subtitle, Class<?> targetActivity) {
            this(title, iconResId, subtitle, targetActivity, null, null);
        }

        public FeatureItem(String title, int iconResId, String subtitle, Class<?> targetActivity, String pickerMode, String pickerTarget) {
            this(title, iconResId, subtitle, targetActivity, pickerMode, pickerTarget, null);
        }

        public FeatureItem(String title, int iconResId, String subtitle, Class<?> targetActivity, String pickerMode, String pickerTarget, Class<?> pickerTargetClass) {
            this.title = title;
            this.iconResId = iconResId;
            this.subtitle = subtitle;
            this.targetActivity = targetActivity;
            this.pickerMode = pickerMode;
            this.pickerTarget = pickerTarget;
            // Kept as the class name string so it can travel as an Intent extra.
            this.pickerTargetClassName = pickerTargetClass != null ? pickerTargetClass.getName() : null;
        }
    }
}
