/*
 * Lists audio projects, each with cover, name and a duration/size/format line, and switches every
 * row between normal mode and selection mode. In normal mode a tap opens the project and a more
 * button is shown; in selection mode a tap toggles a check mark instead. Selection is tracked by
 * project id in a set the owner replaces through setSelectedIds, so it does not depend on row
 * positions. Every setter redraws all rows, and each click is forwarded to one
 * ProjectActionListener; the adapter itself never changes the selection.
 */
package com.welteno.audio.editor.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.welteno.audio.editor.R;
import com.welteno.audio.editor.databinding.ItemProjectBinding;
import com.welteno.audio.editor.model.AudioProject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import com.jalrazo.audioeditor.mp3editor.musiceditor.common.DurationFormatter;
import app.files.MediaUtils;

public class ProjectAdapter extends RecyclerView.Adapter<ProjectAdapter.ProjectViewHolder> {
    public interface ProjectActionListener {
        void onToggleSelect(AudioProject project);
        void onOpen(AudioProject project);
        void onMoreClick(AudioProject project);
    }

    private final List<AudioProject> items = new ArrayList<>();
    /**
     * Holds project ids rather than positions, and is only ever filled from setSelectedIds.
     */
    private final Set<Integer> selectedIds = new HashSet<>();
    private boolean selectionMode;
    private ProjectActionListener listener;

    public void setOnProjectActionListener(ProjectActionListener listener) {
        this.listener = listener;
    }

    public void setItems(List<AudioProject> projects) {
        items.clear();
        if (projects != null) {
            items.addAll(projects);
        }
        notifyDataSetChanged();
    }

    /**
     * The given set is copied, so changes the caller later makes to its own set are not seen until
     * it calls this again.
     */
    public void setSelectedIds(Set<Integer> ids) {
        selectedIds.clear();
        if (ids != null) {
            selectedIds.addAll(ids);
        }
        notifyDataSetChanged();
    }

    /**
     * Redraws every row because both the check icon and the more button change visibility in all
     * of them.
     */
    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
        notifyDataSetChanged();
    }

    @Override
    public ProjectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemProjectBinding binding = ItemProjectBinding.inflate(
                LayoutInflater.from(parent.getContext()), parent, false);
        return new ProjectViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(ProjectViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class ProjectViewHolder extends RecyclerView.ViewHolder {
        private final ItemProjectBinding binding;

        ProjectViewHolder(ItemProjectBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        void bind(AudioProject project) {
            binding.tvProjectName.setText(project.getName());
            binding.tvInfo.setText(formatInfo(project));
            bindCover(project);

            // The check icon is always set to its selected or unselected form, even while hidden
            // outside selection mode.
            boolean selected = selectedIds.contains(project.getId());
            binding.btnMore.setVisibility(selectionMode ? View.GONE : View.VISIBLE);
            binding.ivCheck.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
            binding.ivCheck.setImageResource(selected ? R.drawable.ic_check_circle : R.drawable.ic_circle_outline);

            // A row tap means toggle in selection mode and open otherwise, while the check icon
            // always toggles.
            itemView.setOnClickListener(v -> {
                if (listener != null) {
                    if (selectionMode) {
                        listener.onToggleSelect(project);
                    } else {
                        listener.onOpen(project);
                    }
                }
            });
            binding.ivCheck.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onToggleSelect(project);
                }
            });
            binding.btnMore.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onMoreClick(project);
                }
            });
        }

        // Video files keep their placeholder icon; audio files show embedded artwork if present.
        private void bindCover(AudioProject project) {
            // The placeholder is set first so a recycled row never keeps another project's
            // artwork.
            binding.ivCover.setImageResource(isVideo(project) ? R.drawable.ic_video_file : R.drawable.ic_music_note);
            // Video projects and projects without a path skip the metadata read and keep the
            // placeholder.
            if (isVideo(project) || project.getFilePath() == null) {
                return;
            }
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(project.getFilePath());
                byte[] picture = retriever.getEmbeddedPicture();
                if (picture != null && picture.length > 0) {
                    Bitmap bitmap = BitmapFactory.decodeByteArray(picture, 0, picture.length);
                    if (bitmap != null) {
                        binding.ivCover.setImageBitmap(bitmap);
                    }
                }
            } catch (Exception ignored) {
            } finally {
                try {
                    // The retriever is released on every path, and a failure while releasing is
                    // ignored too.
                    retriever.release();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * A null or blank stored format, such as "  ", falls back to the file path's extension.
     */
    private String formatInfo(AudioProject project) {
        String duration = DurationFormatter.format(project.getDuration());
        String size = MediaUtils.formatSize(project.getFileSize());
        String type = project.getFormat();
        if (type == null || type.trim().isEmpty()) {
            type = MediaUtils.getExtension(project.getFilePath());
        }
        return duration + " | " + size + " | " + type.toUpperCase(Locale.US);
    }

    /**
     * The extension is lowercased first, so "MP4" and "mp4" both count as video.
     */
    private boolean isVideo(AudioProject project) {
        String ext = MediaUtils.getExtension(project.getFilePath()).toLowerCase(Locale.US);
        return ext.equals("mp4") || ext.equals("mov") || ext.equals("mkv")
                || ext.equals("avi") || ext.equals("webm") || ext.equals("3gp");
    }
}
