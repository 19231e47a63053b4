/*
 * Shows the clips to be merged as a reorderable list whose rows can be dragged by a handle, moved
 * through a per-row options dialog, or removed. The adapter keeps the list reference it is given,
 * and setAudioList, addAudioList, onMoveItem and onRemoveItem change it and rebind every row.
 * Changes other than moves also tell Listener whether the list or the empty view should show. Play
 * and stop taps go to AudioPlayListener, which sets each Audio's state; the adapter only draws
 * states 1 and 2. The options dialog reports back through mergeMoreListener, which sends all four
 * move kinds into onMoveItem.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.merge.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalrazo.audioeditor.mp3editor.musiceditor.MusicEditorApplication;
import com.jalrazo.audioeditor.mp3editor.musiceditor.R;
import com.jalrazo.audioeditor.mp3editor.musiceditor.common.DurationFormatter;
import com.jalrazo.audioeditor.mp3editor.musiceditor.common.SizeFormatter;
import com.jalrazo.audioeditor.mp3editor.musiceditor.glide.AudioCover;
import com.jalrazo.audioeditor.mp3editor.musiceditor.merge.presenter.MergeMorePresenter;
import com.jalrazo.audioeditor.mp3editor.musiceditor.merge.util.ViewUtils;
import com.jalrazo.audioeditor.mp3editor.musiceditor.merge.view.MergeMoreDialog;
import com.jalrazo.audioeditor.mp3editor.musiceditor.select.bean.Audio;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder;

import java.util.ArrayList;

public class MergeListAdapter extends RecyclerView.Adapter<MergeListAdapter.ViewHolder> implements DraggableItemAdapter<MergeListAdapter.ViewHolder> {
    private LayoutInflater inflater;
    /**
     * Assigned by reference in setAudioList, so moves and removals here change the caller's list
     * object as well.
     */
    private ArrayList<Audio> audioList;
    private Listener listener;
    /**
     * May be null, in which case taps on the play and playing icons do nothing, and a removed
     * playing clip is not stopped.
     */
    private AudioPlayListener audioPlayListener;
    private Context context;

    public MergeListAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // With getItemId returning the position, an id names a slot in the list rather than a
        // particular clip.
        this.setHasStableIds(true);
    }

    /**
     * A null list counts as empty, so the listener is told to show the empty view.
     */
    public void setAudioList(ArrayList<Audio> audioList) {
        this.audioList = audioList;
        notifyDataSetChanged();
        showUI();
    }

    /**
     * Does nothing without a listener, so setListener must be called before the first setAudioList
     * or addAudioList for the first state to be shown.
     */
    private void showUI() {
        if (listener != null) {
            if (getItemCount() > 0) {
                listener.showMergeList();
            } else {
                listener.showEmpty();
            }
        }
    }

    /**
     * The argument must not be null, because addAll reads it in both branches.
     */
    public void addAudioList(ArrayList<Audio> audioList) {
        if (this.audioList != null) {
            this.audioList.addAll(audioList);
        } else {
            this.audioList = new ArrayList<>();
            this.audioList.addAll(audioList);
        }
        notifyDataSetChanged();
        showUI();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.merge_list_item, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The position is captured as index for the options dialog. Every change calls
        // notifyDataSetChanged, so rows are rebound and index follows the row's current slot.
        final Audio audio = getItem(position);
        final int index = position;
        if (audio == null) {
            return;
        }
        // The cover is requested with the application context, and the placeholder shows until it
        // loads or if it fails.
        RequestOptions requestOptions = new RequestOptions().placeholder(R.mipmap.select_audio_cover_default);
        Glide.with(MusicEditorApplication.applicationContext())
                .load(new AudioCover(audio.getPath()))
                .apply(requestOptions)
                .into(holder.coverView);
        holder.titleView.setText(audio.getTitle());
        // The size, duration and extension are joined by three spaces each.
        String description = String.format("%s   %s   %s", SizeFormatter.format(audio.getSize()), DurationFormatter.format(audio.getDuration()), audio.getExtension());
        holder.descriptionView.setText(description);
        // state 1: idle, state 2: playing
        switch (audio.getState()) {
            // Other state values change neither icon, so a recycled row keeps what its previous
            // binding showed.
            case 1:
                holder.playView.setVisibility(View.VISIBLE);
                holder.playingView.setVisibility(View.GONE);
                // The holder may be recycled from a playing row, so its animation is stopped here
                // or it would keep running on an idle row.
                holder.getPlayingDrawable().stop();
                break;
            case 2:
                holder.playView.setVisibility(View.GONE);
                holder.playingView.setVisibility(View.VISIBLE);
                holder.getPlayingDrawable().start();
                break;
        }
        // Each click listener captures this row's Audio object, so a tap acts on the clip bound at
        // bind time.
        holder.playView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (audioPlayListener != null) {
                    audioPlayListener.startPlay(audio);
                }
            }
        });
        holder.playingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (audioPlayListener != null) {
                    audioPlayListener.stopPlay(audio);
                }
            }
        });
        holder.moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog gets the row index and current count so it can clamp moves to the
                // list bounds. Its choice comes back through mergeMoreListener.
                MergeMoreDialog dialog = new MergeMoreDialog(context, index, getItemCount());
                dialog.setMergeMoreListener(mergeMoreListener);
                dialog.show();
            }
        });

    }

    /**
     * All four move callbacks receive positions already worked out and clamped by the presenter,
     * so they share onMoveItem.
     */
    private MergeMorePresenter.MergeMoreListener mergeMoreListener = new MergeMorePresenter.MergeMoreListener() {
        @Override
        public void onMoveToDown(int fromPosition, int toPosition) {
            onMoveItem(fromPosition, toPosition);
        }

        @Override
        public void onMoveToUp(int fromPosition, int toPosition) {
            onMoveItem(fromPosition, toPosition);
        }

        @Override
        public void onMoveToBottom(int fromPosition, int toPosition) {
            onMoveItem(fromPosition, toPosition);
        }

        @Override
        public void onMoveToTop(int fromPosition, int toPosition) {
            onMoveItem(fromPosition, toPosition);
        }

        @Override
        public void onRemove(int position) {
            onRemoveItem(position);
        }
    };

    public Audio getItem(int position) {
        // Returns null only when no list is set. An out-of-range position still throws from
        // ArrayList.get.
        return audioList == null ? null : audioList.get(position);
    }

    @Override
    public int getItemCount() {
        return audioList == null ? 0 : audioList.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean onCheckCanStartDrag(ViewHolder holder, int position, int x, int y) {
        // Drag may start only when the touch falls on the handle view. The point is moved into
        // rootLayout's frame by subtracting its left and top plus its translation, rounded to the
        // nearest pixel. For example, top 12 and translationY 3.6 give offsetY 12 + (int)(4.1) =
        // 16.
        View container = holder.rootLayout;
        View dragView = holder.dragView;
        final int offsetX = container.getLeft() + (int) (container.getTranslationX() + 0.5f);
        final int offsetY = container.getTop() + (int) (container.getTranslationY() + 0.5f);
        return ViewUtils.hitTest(dragView, x - offsetX, y - offsetY);
    }

    @Override
    public ItemDraggableRange onGetItemDraggableRange(ViewHolder holder, int position) {
        // No range is returned, so a row may be dragged to any position.
        return null;
    }

    /**
     * Serves both drag-and-drop and the options dialog. The item is removed and then inserted at
     * toPosition in the shortened list: A,B,C,D moved from 0 to 2 gives B,C,A,D. Equal positions,
     * as when the first row is moved up, leave the list unchanged.
     */
    @Override
    public void onMoveItem(int fromPosition, int toPosition) {
        if (fromPosition == toPosition) {
            return;
        }
        if (audioList == null) {
            return;
        }
        Audio audio = this.audioList.remove(fromPosition);
        this.audioList.add(toPosition, audio);
        // A full refresh rebinds every row, so the index each row gives its dialog matches its new
        // slot.
        notifyDataSetChanged();
    }

    /**
     * A removed clip in state 2 is stopped through the play listener so its playback does not
     * outlive its row. showUI then switches to the empty view if this was the last clip.
     */
    private void onRemoveItem(int position) {
        if (audioList == null) {
            return;
        }
        Audio audio = this.audioList.remove(position);
        if (audio != null) {
            if (audio.getState() == 2) {
                if (audioPlayListener != null) {
                    audioPlayListener.stopPlay(audio);
                }
            }
        }
        notifyDataSetChanged();
        showUI();
    }

    @Override
    public void onItemDragStarted(int position) {
        // Rebinds all rows at drag start and again at drag end, matching the position-based ids.
        notifyDataSetChanged();
    }

    @Override
    public void onItemDragFinished(int fromPosition, int toPosition, boolean result) {
        notifyDataSetChanged();
    }

    @Override
    public boolean onCheckCanDrop(int draggingPosition, int dropPosition) {
        // Every drop position is accepted.
        return true;
    }

    /**
     * Looks up the row's views once. Each id must exist in merge_list_item, or the field is null
     * and binding throws.
     */
    public class ViewHolder extends AbstractDraggableItemViewHolder {
        public LinearLayout rootLayout;
        public ImageView dragView;
        public ImageView coverView;
        public TextView titleView;
        public TextView descriptionView;
        public ImageView playView;
        public ImageView playingView;
        public ImageView moreView;

        public ViewHolder(View itemView) {
            super(itemView);
            rootLayout = (LinearLayout) itemView.findViewById(R.id.root_layout);
            dragView = (ImageView) itemView.findViewById(R.id.drag_view);
            coverView = (ImageView) itemView.findViewById(R.id.cover_view);
            titleView = (TextView) itemView.findViewById(R.id.title_view);
            descriptionView = (TextView) itemView.findViewById(R.id.description_view);
            playView = (ImageView) itemView.findViewById(R.id.play_view);
            playingView = (ImageView) itemView.findViewById(R.id.playing_view);
            moreView = (ImageView) itemView.findViewById(R.id.more_view);
        }

        public AnimationDrawable getPlayingDrawable() {
            // The playing icon's drawable must be an AnimationDrawable, or this cast throws when a
            // row is bound.
            return (AnimationDrawable) playingView.getDrawable();
        }

    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setAudioPlayListener(AudioPlayListener audioPlayListener) {
        this.audioPlayListener = audioPlayListener;
    }

    public interface Listener {
        void showMergeList();

        void showEmpty();
    }

    public interface AudioPlayListener {
        void startPlay(Audio audio);

        void stopPlay(Audio audio);
    }
}
