/*
 * Displays mix tracks as list rows, each with cover art, name, a duration/size/type line, a fade
 * and offset summary and a volume slider, and reports row taps, slider moves and menu choices to
 * one MixTrackListener. The owner supplies tracks through setItems and the highlighted row through
 * setSelectedIndex. Each bind reads that index to pick the row background and the more-button
 * tint. Row callbacks ask the holder for its current adapter position when they fire, so they
 * report where the row sits at that moment rather than where it was bound.
 */
package com.welteno.audio.editor.adapter;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.welteno.audio.editor.R;
import com.welteno.audio.editor.databinding.ItemMixTrackBinding;
import com.welteno.audio.editor.model.MixTrack;
import com.welteno.audio.editor.ui.mixer.MixTrackMoreDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import com.jalrazo.audioeditor.mp3editor.musiceditor.common.DurationFormatter;
import app.files.MediaUtils;

public class MixTrackAdapter extends RecyclerView.Adapter<MixTrackAdapter.ViewHolder> {
    /**
     * Action codes passed to MixTrackListener.onAction from the per-row menu.
     */
    public static final int ACTION_TRIM = 1;
    public static final int ACTION_DELETE = 2;

    /**
     * Volume arrives in the 0 to 1 range, as the slider percentage divided by 100.
     */
    public interface MixTrackListener {
        void onItemSelected(int position);
        void onVolumeChanged(int position, float volume);
        void onAction(int position, int action);
    }

    /**
     * Holds the adapter's own list: setItems copies the caller's tracks into it instead of keeping
     * the caller's list.
     */
    private final List<MixTrack> items = new ArrayList<>();
    private MixTrackListener listener;
    /**
     * A value of -1 means no row is highlighted; any index outside the list highlights nothing.
     */
    private int selectedIndex = -1;

    public void setListener(MixTrackListener listener) {
        this.listener = listener;
    }

    /**
     * A null list just empties the adapter, and all rows are redrawn because any row may have
     * changed.
     */
    public void setItems(List<MixTrack> tracks) {
        items.clear();
        if (tracks != null) items.addAll(tracks);
        notifyDataSetChanged();
    }

    /**
     * Only the previously and newly highlighted rows are redrawn; out-of-range indices such as -1
     * are skipped, so moving from -1 to 2 repaints row 2 alone.
     */
    public void setSelectedIndex(int index) {
        if (selectedIndex == index) return;
        int old = selectedIndex;
        selectedIndex = index;
        if (old >= 0 && old < items.size()) notifyItemChanged(old);
        if (index >= 0 && index < items.size()) notifyItemChanged(index);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemMixTrackBinding binding = ItemMixTrackBinding.inflate(
                LayoutInflater.from(parent.getContext()), parent, false);
        return new ViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bind(items.get(position), position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private final ItemMixTrackBinding binding;

        ViewHolder(ItemMixTrackBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        void bind(MixTrack track, int position) {
            // The bind position is compared with the highlight here, so a row repaints correctly
            // only when setSelectedIndex has told the adapter to rebind it.
            boolean selected = position == selectedIndex;
            binding.itemRoot.setBackgroundResource(selected
                    ? R.drawable.bg_selected_emphasis
                    : R.drawable.bg_card_surface);
            loadCover(track);
            binding.tvName.setText(track.getFileName());
            binding.tvInfo.setText(String.format(Locale.US, "%s | %s | %s",
                    DurationFormatter.format(track.getEffectiveDurationMs()),
                    formatFileSize(track.getFileSize()),
                    getFileType(track)));
            bindParams(track);
            binding.btnMore.setColorFilter(selected ? Color.WHITE : Color.parseColor("#999999"));

            // Volume is shown as a whole percent, for example 0.755 rounds to 76.
            int progress = Math.round(track.getVolume() * 100f);
            binding.seekVolume.setProgress(progress);
            binding.tvVolume.setText(progress + "%");
            // The listener is replaced on every bind because recycled rows would otherwise report
            // changes for the track they showed before.
            binding.seekVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
                    // Skips changes made by setProgress during bind, so binding a row never sends
                    // a volume change back to the listener.
                    if (!fromUser) return;
                    binding.tvVolume.setText(value + "%");
                    int pos = getAdapterPosition();
                    if (pos != RecyclerView.NO_POSITION && listener != null) {
                        listener.onVolumeChanged(pos, value / 100f);
                    }
                }
                @Override public void onStartTrackingTouch(SeekBar seekBar) {}
                @Override public void onStopTrackingTouch(SeekBar seekBar) {}
            });

            // Tapping a row only reports it; the highlight moves only when the owner calls
            // setSelectedIndex.
            binding.itemRoot.setOnClickListener(v -> {
                int pos = getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION && listener != null) listener.onItemSelected(pos);
            });
            // The tapped row is reported as selected first, then the menu opens.
            binding.btnMore.setOnClickListener(v -> {
                int pos = getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) return;
                if (listener != null) listener.onItemSelected(pos);
                // Menu actions report the position read when the button was tapped, not a position
                // read again when the action is chosen.
                new MixTrackMoreDialog(v.getContext(), new MixTrackMoreDialog.OnTrackActionListener() {
                    @Override public void onTrim() {
                        if (listener != null) listener.onAction(pos, ACTION_TRIM);
                    }
                    @Override public void onDelete() {
                        if (listener != null) listener.onAction(pos, ACTION_DELETE);
                    }
                }).show();
            });
        }

        // Shows the embedded artwork when the file has one, else the default icon.
        private void loadCover(MixTrack track) {
            // The default icon is set first so a recycled row does not keep the previous track's
            // artwork when this file has none.
            binding.ivCover.setImageResource(R.drawable.ic_music_note);
            Bitmap bitmap = MediaUtils.loadAlbumArtFromPath(track.getFilePath());
            if (bitmap != null) {
                binding.ivCover.setImageBitmap(bitmap);
            }
        }

        /**
         * Builds a summary of only the positive values, for example fade-in 1500 ms and offset
         * 2000 ms give "FI:1.5s | Offset:2.0s".
         */
        private void bindParams(MixTrack track) {
            List<String> parts = new ArrayList<>();
            if (track.getFadeInMs() > 0) {
                parts.add(String.format(Locale.US, "FI:%.1fs", track.getFadeInMs() / 1000f));
            }
            if (track.getFadeOutMs() > 0) {
                parts.add(String.format(Locale.US, "FO:%.1fs", track.getFadeOutMs() / 1000f));
            }
            if (track.getOffsetMs() > 0) {
                parts.add(String.format(Locale.US, "Offset:%.1fs", track.getOffsetMs() / 1000f));
            }
            // With no values to show, the text view is hidden and cleared so it takes no space in
            // the row.
            if (parts.isEmpty()) {
                binding.tvParams.setVisibility(View.GONE);
                binding.tvParams.setText("");
            } else {
                binding.tvParams.setVisibility(View.VISIBLE);
                binding.tvParams.setText(joinParams(parts));
            }
        }

        /**
         * Uses the stored type first, then the path's extension, uppercased so "mp3" shows as
         * "MP3".
         */
        private String getFileType(MixTrack track) {
            String type = track.getFileType();
            if (type == null || type.isEmpty()) {
                type = MediaUtils.getExtension(track.getFilePath());
            }
            // When neither source gives a type, the lowercase word "audio" is shown as is.
            if (type == null || type.isEmpty()) return "audio";
            return type.toUpperCase(Locale.US);
        }

        /**
         * Each unit step divides by 1024 and keeps one decimal, for example 1536 bytes gives
         * "1.5K" and 5242880 gives "5.0M".
         */
        private String formatFileSize(long bytes) {
            // Values under 1024 are shown as whole bytes, for example "1023B".
            if (bytes < 1024) return bytes + "B";
            float kb = bytes / 1024f;
            if (kb < 1024) return String.format(Locale.US, "%.1fK", kb);
            float mb = kb / 1024f;
            if (mb < 1024) return String.format(Locale.US, "%.1fM", mb);
            return String.format(Locale.US, "%.1fG", mb / 1024f);
        }

        /**
         * Puts " | " only between parts, never before the first one.
         */
        private String joinParams(List<String> parts) {
            StringBuilder builder = new StringBuilder();
            for (String part : parts) {
                if (builder.length() > 0) builder.append(" | ");
                builder.append(part);
            }
            return builder.toString();
        }
    }
}
