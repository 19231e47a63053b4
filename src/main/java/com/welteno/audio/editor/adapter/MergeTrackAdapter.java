/*
 * Shows merge tracks as RecyclerView rows, each with a file name, a "duration | size | type" line,
 * an optional summary of volume, fades and overlap, cover art, a colored block, and a highlight
 * for the one selected position. Tapping a row reports its position through onItemClick. Tapping
 * the more button reports onMoreClick, selects that row and opens MergeTrackMoreDialog, whose
 * move, trim and delete actions reach the listener with the same position. Every callback carries
 * the position captured when the row was bound. The adapter never reorders or removes tracks
 * itself, so the host changes the list and hands it back through setTracks.
 */
package com.welteno.audio.editor.adapter;

import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.files.MediaUtils;
import com.welteno.audio.editor.R;
import com.welteno.audio.editor.databinding.ItemMergeTrackBinding;
import com.welteno.audio.editor.model.MergeTrack;
import com.welteno.audio.editor.ui.merger.MergeTrackMoreDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MergeTrackAdapter extends RecyclerView.Adapter<MergeTrackAdapter.ViewHolder> {

    public interface OnMergeTrackListener {
        void onItemClick(int position);
        void onMoreClick(int position);
        void onMoveUp(int position);
        void onMoveDown(int position);
        void onTrim(int position);
        void onRemove(int position);
    }

    private final List<MergeTrack> tracks = new ArrayList<>();
    /**
     * Optional and settable at any time; each callback checks it for null before use.
     */
    private OnMergeTrackListener listener;
    /**
     * Holds a position, not a track, and NO_POSITION means none; setTracks does not reset it, so
     * the highlight stays on the same index after a new list.
     */
    private int selectedIndex = RecyclerView.NO_POSITION;

    public void setTracks(List<MergeTrack> list) {
        tracks.clear();
        if (list != null) {
            tracks.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void setOnMergeTrackListener(OnMergeTrackListener l) {
        this.listener = l;
    }

    public void setSelectedIndex(int position) {
        // Repeating the current index is a no-op. Otherwise only in-range rows are rebound: moving
        // from 2 to 5 rebinds rows 2 and 5, and moving to NO_POSITION rebinds just the old row.
        if (selectedIndex == position) {
            return;
        }
        int oldSelectedIndex = selectedIndex;
        selectedIndex = position;
        if (oldSelectedIndex >= 0 && oldSelectedIndex < tracks.size()) {
            notifyItemChanged(oldSelectedIndex);
        }
        if (selectedIndex >= 0 && selectedIndex < tracks.size()) {
            notifyItemChanged(selectedIndex);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ItemMergeTrackBinding binding = ItemMergeTrackBinding.inflate(
                LayoutInflater.from(parent.getContext()), parent, false);
        return new ViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The position is passed so bind can compare it with selectedIndex and capture it in the
        // click callbacks.
        holder.bind(tracks.get(position), position);
    }

    @Override
    public int getItemCount() {
        return tracks.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private final ItemMergeTrackBinding binding;

        ViewHolder(@NonNull ItemMergeTrackBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        void bind(MergeTrack track, int position) {
            binding.tvName.setText(track.getFileName());
            binding.tvInfo.setText(String.format(Locale.US, "%s | %s | %s",
                    formatDuration(track.getEffectiveDurationMs()),
                    formatFileSize(track.getFileSize()),
                    getFileType(track)));
            bindParams(track);

            loadCover(track);
            binding.colorBlock.setBackground(createColorBlockDrawable(
                    binding.getRoot().getContext(), track.getColor()));

            boolean selected = position == selectedIndex;
            binding.itemRoot.setBackgroundResource(selected
                    ? com.welteno.audio.editor.R.drawable.audioeditor_bg_merge_track_selected
                    : com.welteno.audio.editor.R.drawable.audioeditor_bg_merge_track_item);
            // ARGB colors: opaque white on the selected row, opaque gray otherwise.
            binding.btnMore.setColorFilter(selected ? 0xFFFFFFFF : 0xFF999999);

            binding.itemRoot.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onItemClick(position);
                }
            });
            binding.btnMore.setOnClickListener(v -> {
                // A disabled more button ignores the tap entirely, with no callback, selection or
                // dialog.
                if (!binding.btnMore.isEnabled()) {
                    return;
                }
                if (listener != null) {
                    listener.onMoreClick(position);
                }
                // The listener hears onMoreClick before the highlight moves to this row and the
                // dialog opens.
                setSelectedIndex(position);
                showPopupMenu(v, position);
            });
        }

        private void bindParams(MergeTrack track) {
            List<String> params = new ArrayList<>();
            // A volume within 0.001 of 1.0 counts as unchanged, absorbing float error; 0.75 shows
            // "75%". Fades and overlap show in seconds, so a 1500 ms fade-in reads "FI:1.5s".
            if (Math.abs(track.getVolume() - 1f) > 0.001f) {
                params.add(String.format(Locale.US, "%d%%", Math.round(track.getVolume() * 100f)));
            }
            if (track.getFadeInMs() > 0L) {
                params.add(String.format(Locale.US, "FI:%.1fs", track.getFadeInMs() / 1000f));
            }
            if (track.getFadeOutMs() > 0L) {
                params.add(String.format(Locale.US, "FO:%.1fs", track.getFadeOutMs() / 1000f));
            }
            if (track.getOverlapWithPreviousMs() > 0L) {
                params.add(String.format(Locale.US, "OL:%.1fs", track.getOverlapWithPreviousMs() / 1000f));
            }
            if (params.isEmpty()) {
                // The text is cleared as well as hidden, so a recycled row does not keep the
                // previous track's summary.
                binding.tvParams.setVisibility(View.GONE);
                binding.tvParams.setText("");
                return;
            }
            binding.tvParams.setVisibility(View.VISIBLE);
            binding.tvParams.setText(joinParams(params));
        }

        private void showPopupMenu(View anchor, int position) {
            // The two flags are position > 0 and position < size - 1; with three tracks, position
            // 2 yields true and false.
            new MergeTrackMoreDialog(anchor.getContext(), position > 0,
                    position < tracks.size() - 1, new MergeTrackMoreDialog.OnTrackActionListener() {
                @Override
                public void onMoveUp() {
                    if (listener != null) {
                        listener.onMoveUp(position);
                    }
                }

                @Override
                public void onMoveDown() {
                    if (listener != null) {
                        listener.onMoveDown(position);
                    }
                }

                @Override
                public void onTrim() {
                    if (listener != null) {
                        listener.onTrim(position);
                    }
                }

                @Override
                public void onDelete() {
                    if (listener != null) {
                        listener.onRemove(position);
                    }
                }
            }).show();
        }

        private void loadCover(MergeTrack track) {
            // The placeholder is set first so a recycled row never keeps the last cover when this
            // track has no art. The art is decoded on the binding thread.
            binding.ivCover.setImageResource(R.drawable.audioeditor_ic_audio_placeholder);
            Bitmap bitmap = MediaUtils.loadAlbumArtFromPath(track.getFilePath());
            if (bitmap != null) {
                binding.ivCover.setImageBitmap(bitmap);
            }
        }

        private String formatDuration(long ms) {
            // Minutes are not folded into hours: 125,000 ms gives "2:05" and 3,725,000 ms gives
            // "62:05".
            long seconds = Math.max(0, ms) / 1000L;
            long minute = seconds / 60L;
            long second = seconds % 60L;
            return String.format(Locale.US, "%d:%02d", minute, second);
        }

        private String formatFileSize(long fileSize) {
            // Sizes under 1024 stay in bytes ("500B"), including negatives ("-1B"). Larger sizes
            // use one decimal, so 1536 gives "1.5K".
            if (fileSize < 1024L) {
                return fileSize + "B";
            }
            float kb = fileSize / 1024f;
            if (kb < 1024f) {
                return String.format(Locale.US, "%.1fK", kb);
            }
            float mb = kb / 1024f;
            if (mb < 1024f) {
                return String.format(Locale.US, "%.1fM", mb);
            }
            return String.format(Locale.US, "%.1fG", mb / 1024f);
        }

        private String getFileType(MergeTrack track) {
            String fileType = track.getFileType();
            // A missing type falls back to the extension from the file path, and then to "audio".
            // Only a real type is upper-cased, so "mp3" becomes "MP3".
            if (fileType == null || fileType.isEmpty()) {
                fileType = MediaUtils.getExtension(track.getFilePath());
            }
            return fileType == null || fileType.isEmpty() ? "audio" : fileType.toUpperCase(Locale.US);
        }

        /**
         * Joins the parts with " | " and no separator at either end.
         */
        private String joinParams(List<String> params) {
            StringBuilder result = new StringBuilder();
            for (String param : params) {
                if (result.length() > 0) {
                    result.append(" | ");
                }
                result.append(param);
            }
            return result.toString();
        }

        private GradientDrawable createColorBlockDrawable(android.content.Context context, int color) {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.RECTANGLE);
            // A 4 dp radius converted to pixels, so a density of 2.75 gives 11 px. The radii go
            // top-left, top-right, bottom-right, bottom-left in x/y pairs, so only the right-hand
            // corners are rounded.
            float radius = 4f * context.getResources().getDisplayMetrics().density;
            drawable.setCornerRadii(new float[]{0f, 0f, radius, radius, radius, radius, 0f, 0f});
            drawable.setColor(color);
            return drawable;
        }

    }
}
