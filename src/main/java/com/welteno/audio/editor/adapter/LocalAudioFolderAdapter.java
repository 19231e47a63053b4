/*
 * Lists audio folders as RecyclerView rows, each showing the folder name and a count formatted
 * from the size of the folder's audio list. Tapping a row passes that folder to the optional
 * listener. setItems copies the given list into the adapter's own list and rebinds every row.
 */
package com.welteno.audio.editor.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.welteno.audio.editor.R;
import com.welteno.audio.editor.databinding.ItemAudioPickerFolderBinding;
import com.welteno.audio.editor.model.LocalAudioFolder;

import java.util.ArrayList;
import java.util.List;

public class LocalAudioFolderAdapter extends RecyclerView.Adapter<LocalAudioFolderAdapter.FolderViewHolder> {

    public interface OnFolderClickListener {
        void onFolderClick(LocalAudioFolder folder);
    }

    private final List<LocalAudioFolder> folders = new ArrayList<>();
    /**
     * May be null, in which case folder taps do nothing.
     */
    private final OnFolderClickListener listener;

    public LocalAudioFolderAdapter(@Nullable OnFolderClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return folders.size();
    }

    /**
     * A null list empties the adapter. Entries are copied into the adapter's own list, so later
     * changes to the caller's list do not appear until setItems is called again.
     */
    public void setItems(List<LocalAudioFolder> items) {
        folders.clear();
        if (items != null) {
            folders.addAll(items);
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public FolderViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ItemAudioPickerFolderBinding binding = ItemAudioPickerFolderBinding.inflate(
                LayoutInflater.from(parent.getContext()),
                parent,
                false);
        return new FolderViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(@NonNull FolderViewHolder holder, int position) {
        holder.bind(folders.get(position));
    }

    class FolderViewHolder extends RecyclerView.ViewHolder {
        private final ItemAudioPickerFolderBinding binding;

        FolderViewHolder(@NonNull ItemAudioPickerFolderBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        void bind(LocalAudioFolder folder) {
            binding.tvFolderName.setText(folder.getName());
            // The count is the number of entries in getAudios(), passed as the format argument of
            // the string resource.
            binding.tvFolderCount.setText(binding.getRoot().getContext()
                    .getString(R.string.audioeditor_audio_folder_item_count, folder.getAudios().size()));
            // Reassigned on each bind so the lambda captures the folder now shown, not one from
            // before the holder was recycled.
            binding.getRoot().setOnClickListener(v -> {
                if (listener != null) {
                    listener.onFolderClick(folder);
                }
            });
        }
    }
}
