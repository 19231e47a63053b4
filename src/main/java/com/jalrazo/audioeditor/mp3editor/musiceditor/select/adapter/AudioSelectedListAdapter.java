/*
 * Drives a RecyclerView of selected audio items that the user can reorder by dragging, through the
 * advrecyclerview draggable API. The adapter keeps no list of its own: the item count and the
 * items are read on each call from the AudioSelectedCache singleton, so moves and removals act on
 * that shared cache. A drag begins only when the touch lands on a row's drag handle. The library
 * then reports the move, which is applied to the cache, and the whole list is rebound when a drag
 * starts and when it ends. Tapping a row's remove icon deletes that audio from the cache and sends
 * a SelectAudioEvent with false.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.select.adapter;

import android.content.Context;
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
import com.jalrazo.audioeditor.mp3editor.musiceditor.merge.util.ViewUtils;
import com.jalrazo.audioeditor.mp3editor.musiceditor.select.bean.Audio;
import com.jalrazo.audioeditor.mp3editor.musiceditor.select.cache.AudioSelectedCache;
import com.jalrazo.audioeditor.mp3editor.musiceditor.select.event.SelectAudioEvent;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder;

public class AudioSelectedListAdapter extends RecyclerView.Adapter<AudioSelectedListAdapter.ViewHolder>
        implements DraggableItemAdapter<AudioSelectedListAdapter.ViewHolder> {

    private LayoutInflater inflater;

    public AudioSelectedListAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        // Stable ids are turned on, but getItemId returns the position, so a row's id follows its
        // place in the list and not the audio it shows.
        setHasStableIds(true);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.select_audio_selected_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Audio audio = getItem(position);
        if (audio != null) {
            Glide.with(MusicEditorApplication.applicationContext()).load(new AudioCover(audio.getPath())).apply(new RequestOptions().placeholder(R.mipmap.select_audio_cover_default)).into(holder.coverView);
            holder.titleView.setText(audio.getTitle());
            String description = String.format("%s   %s   %s", SizeFormatter.format(audio.getSize()), DurationFormatter.format(audio.getDuration()), audio.getExtension());
            holder.descriptionView.setText(description);
            // The listener is replaced on each bind and captures this position's audio; no notify
            // call is made here, so this adapter does not redraw on its own after a removal.
            holder.removeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AudioSelectedCache.instance().removeItem(audio);
                    new SelectAudioEvent(false).send();
                }
            });
        }
    }

    public Audio getItem(int position) {
        return AudioSelectedCache.instance().getItem(position);
    }

    @Override
    public int getItemCount() {
        return AudioSelectedCache.instance().size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Extends the library's draggable holder, as DraggableItemAdapter requires, and its fields are
     * public so the adapter reads them directly.
     */
    public class ViewHolder extends AbstractDraggableItemViewHolder {

        public LinearLayout rootLayout;
        public ImageView dragView;
        public ImageView coverView;
        public TextView titleView;
        public TextView descriptionView;
        public ImageView removeView;

        public ViewHolder(View view) {
            super(view);
            rootLayout = view.findViewById(R.id.root_layout);
            dragView = view.findViewById(R.id.drag_view);
            coverView = view.findViewById(R.id.cover_view);
            titleView = view.findViewById(R.id.title_view);
            descriptionView = view.findViewById(R.id.description_view);
            removeView = view.findViewById(R.id.remove_view);
        }
    }

    @Override
    public boolean onCheckCanStartDrag(ViewHolder viewHolder, int position, int x, int y) {
        // x, y --- relative from the itemView's top-left
        final View containerView = viewHolder.rootLayout;
        final View dragHandleView = viewHolder.dragView;

        // The library gives x and y relative to the item view, but the handle's bounds are
        // relative to rootLayout, so rootLayout's position, translation included, is subtracted.
        // Adding 0.5 and then truncating rounds the translation: a left of 10 with translationX
        // 2.6 gives 10 + (int) 3.1 = 13, so a touch at x 40 is tested at 27.
        final int offsetX = containerView.getLeft() + (int) (containerView.getTranslationX() + 0.5f);
        final int offsetY = containerView.getTop() + (int) (containerView.getTranslationY() + 0.5f);

        // True only when the shifted point hits the drag handle, so a touch anywhere else on the
        // row never starts a drag.
        return ViewUtils.hitTest(dragHandleView, x - offsetX, y - offsetY);
    }

    @Override
    public ItemDraggableRange onGetItemDraggableRange(ViewHolder holder, int position) {
        // Returning null sets no range, so an item may be dragged across the whole list.
        return null;
    }

    @Override
    public void onMoveItem(int fromPosition, int toPosition) {
        // Reorders the shared cache, which getItem and getItemCount read, so the new order appears
        // on the next bind.
        AudioSelectedCache.instance().moveItem(fromPosition, toPosition);
    }

    @Override
    public void onItemDragStarted(int position) {
        // Rebinds every row when a drag starts and when it ends, so the content matches the
        // cache's current order.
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
}
