/*
 * Shows local audio files as RecyclerView rows, each with a name, a "duration | size | format"
 * line, cover art loaded through Glide, a check mark in multi-select mode and a play/pause button.
 * The host pushes state in through setItems, setSelectedIds and setPlayingId. The first two rebind
 * every row, while setPlayingId sends a payload so only the old and new playing rows redraw their
 * icon. Row and check taps go to onItemClick and button taps to onPlayPause. The adapter never
 * changes selection or playing state on its own, so the listener has to call the setters back.
 */
package com.welteno.audio.editor.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.files.MediaUtils;
import com.welteno.audio.editor.R;
import com.welteno.audio.editor.databinding.ItemAudioPickerAudioBinding;
import com.welteno.audio.editor.model.LocalAudioItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class LocalAudioAdapter extends RecyclerView.Adapter<LocalAudioAdapter.AudioViewHolder> {

    /**
     * Marker sent with notifyItemChanged; the partial-bind path checks only that the payload list
     * is non-empty, not which object it holds.
     */
    private static final Object PAYLOAD_PLAYING = new Object();

    public interface OnAudioActionListener {
        void onItemClick(LocalAudioItem item);
        void onPlayPause(LocalAudioItem item);
    }

    private final List<LocalAudioItem> items = new ArrayList<>();
    /**
     * Selection is kept by item id rather than position, and setItems does not clear it, so an id
     * stays checked across list reloads.
     */
    private final Set<Long> selectedIds = new HashSet<>();
    private final boolean multiSelect;
    private final OnAudioActionListener listener;
    /**
     * -1 means nothing is playing; notifyAudioChanged ignores negative ids, so clearing to -1
     * notifies only the row that was playing.
     */
    private long playingId = -1L;

    public LocalAudioAdapter(boolean multiSelect, @Nullable OnAudioActionListener listener) {
        this.multiSelect = multiSelect;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setItems(List<LocalAudioItem> audios) {
        items.clear();
        if (audios != null) {
            items.addAll(audios);
        }
        notifyDataSetChanged();
    }

    public void setPlayingId(long id) {
        long oldPlayingId = playingId;
        playingId = id;
        // The old row is notified first so its icon reverts to play; passing the current id again
        // just notifies that one row twice.
        notifyAudioChanged(oldPlayingId);
        notifyAudioChanged(id);
    }

    public void setSelectedIds(@Nullable Set<Long> ids) {
        selectedIds.clear();
        if (ids != null) {
            selectedIds.addAll(ids);
        }
        // Any row's check mark may change, so every row is rebound.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public AudioViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ItemAudioPickerAudioBinding binding = ItemAudioPickerAudioBinding.inflate(
                LayoutInflater.from(parent.getContext()),
                parent,
                false);
        return new AudioViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(@NonNull AudioViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public void onBindViewHolder(@NonNull AudioViewHolder holder, int position, @NonNull List<Object> payloads) {
        // Payload updates only refresh the play/pause state
        if (!payloads.isEmpty()) {
            holder.bindPlayingState(items.get(position));
            return;
        }
        // With no payload the base class falls through to the two-argument onBindViewHolder, which
        // does the full bind.
        super.onBindViewHolder(holder, position, payloads);
    }

    class AudioViewHolder extends RecyclerView.ViewHolder {
        private final ItemAudioPickerAudioBinding binding;

        AudioViewHolder(@NonNull ItemAudioPickerAudioBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        void bind(LocalAudioItem item) {
            binding.tvName.setText(item.getName());
            binding.tvInfo.setText(toDurationText(item.getDurationMs())
                    + " | " + toSizeText(item.getSizeBytes())
                    + " | " + item.getFormat());
            com.bumptech.glide.Glide.with(binding.ivCover)
                    .load(MediaUtils.loadAlbumArt(binding.ivCover.getContext(), item.getUri()))
                    .placeholder(R.drawable.audioeditor_ic_audio_placeholder)
                    .error(R.drawable.audioeditor_ic_audio_placeholder)
                    .into(binding.ivCover);

            // The check icon is set even when hidden, so a recycled holder never shows a stale
            // state if multi-select is on.
            boolean selected = selectedIds.contains(item.getId());
            bindPlayingState(item);
            binding.ivCheck.setVisibility(multiSelect ? View.VISIBLE : View.GONE);
            binding.ivCheck.setImageResource(selected
                    ? R.drawable.audioeditor_ic_check_circle
                    : R.drawable.audioeditor_ic_circle_unchecked);

            // Listeners are reassigned on every bind so each lambda captures the item now shown; a
            // recycled holder would otherwise report the item it held before.
            binding.getRoot().setOnClickListener(v -> {
                if (listener != null) {
                    listener.onItemClick(item);
                }
            });
            binding.ivCheck.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onItemClick(item);
                }
            });
            binding.btnPlayPause.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onPlayPause(item);
                }
            });
        }

        void bindPlayingState(LocalAudioItem item) {
            boolean playing = playingId == item.getId();
            binding.btnPlayPause.setImageResource(playing
                    ? R.drawable.audioeditor_ic_audio_pause
                    : R.drawable.audioeditor_ic_audio_play);
        }
    }

    /**
     * Scans linearly for the first row with this id and notifies only that row with the play-state
     * payload; an id not in the list notifies nothing.
     */
    private void notifyAudioChanged(long id) {
        if (id < 0) {
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getId() == id) {
                notifyItemChanged(i, PAYLOAD_PLAYING);
                return;
            }
        }
    }

    private static String toDurationText(long durationMs) {
        // Sub-second parts are dropped and negative input clamps to zero. For example, 3,725,000
        // ms gives 3725 s, which is "01:02:05"; 65,000 ms gives "01:05"; 5,000 ms gives "00:05".
        long totalSeconds = Math.max(0L, durationMs / 1000L);
        long hour = totalSeconds / 3600L;
        long minute = (totalSeconds % 3600L) / 60L;
        long second = totalSeconds % 60L;
        if (hour > 0L) {
            return String.format(Locale.US, "%02d:%02d:%02d", hour, minute, second);
        }
        if (minute > 0L) {
            return String.format(Locale.US, "%02d:%02d", minute, second);
        }
        return String.format(Locale.US, "00:%02d", second);
    }

    private static String toSizeText(long sizeBytes) {
        // Zero or negative sizes read "0 B", while anything positive starts in KB, so 500 bytes
        // shows "0.5 KB", 1536 shows "1.5 KB" and 5,242,880 shows "5.0 MB".
        if (sizeBytes <= 0L) {
            return "0 B";
        }
        double kb = sizeBytes / 1024D;
        if (kb < 1024D) {
            return String.format(Locale.US, "%.1f KB", kb);
        }
        double mb = kb / 1024D;
        if (mb < 1024D) {
            return String.format(Locale.US, "%.1f MB", mb);
        }
        return String.format(Locale.US, "%.1f GB", mb / 1024D);
    }
}
