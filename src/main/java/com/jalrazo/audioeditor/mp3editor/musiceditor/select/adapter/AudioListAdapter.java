/*
 * Feeds a ListView with rows built from a list of Audio items, reusing each inflated row through a
 * ViewHolder stored as the view's tag. setData swaps the backing list and refreshes. getView
 * either inflates a new row or reuses a recycled one, then bindView fills in the cover, the title
 * and a size/duration/extension line, and sets the play controls from the item's state. Taps on
 * the play and playing icons are passed to an AudioPlayListener that the owner sets, and the
 * adapter changes no item state on a tap.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.select.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrazo.audioeditor.mp3editor.musiceditor.MusicEditorApplication;
import com.jalrazo.audioeditor.mp3editor.musiceditor.R;
import com.jalrazo.audioeditor.mp3editor.musiceditor.common.DurationFormatter;
import com.jalrazo.audioeditor.mp3editor.musiceditor.common.SizeFormatter;
import com.jalrazo.audioeditor.mp3editor.musiceditor.glide.AudioCover;
import com.jalrazo.audioeditor.mp3editor.musiceditor.select.bean.Audio;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

public class AudioListAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<Audio> audioList;

    /**
     * Null until setAudioPlayListener is called, and row taps do nothing while it stays null.
     */
    private AudioPlayListener audioPlayListener;

    public AudioListAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public void setData(List<Audio> audioList) {
        // The caller's list is kept by reference, so the rows read it directly, and a null list
        // counts as zero rows.
        this.audioList = audioList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return audioList == null ? 0 : audioList.size();
    }

    @Override
    public Audio getItem(int position) {
        // A position outside the list throws from List.get, and a null list yields null, which
        // bindView skips.
        return audioList == null ? null : audioList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return audioList == null ? 0 : 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        final int viewType = getItemViewType(position);
        // Inflates only when nothing is recycled; passing false lets the ListView attach the row
        // itself, while the parent still supplies the layout params.
        if (null == convertView) {
            switch (viewType) {
                case 0:
                default:
                    convertView = inflater.inflate(R.layout.select_audio_list_item, parent, false);
                    break;
            }
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            // A recycled row already carries its holder in the tag set above, so the findViewById
            // lookups run once per inflated row.
            holder = (ViewHolder) convertView.getTag();
        }
        holder.bindView(getItem(position));
        return convertView;
    }

    public void setAudioPlayListener(AudioPlayListener audioPlayListener) {
        this.audioPlayListener = audioPlayListener;
    }

    private class ViewHolder {

        ImageView coverView;
        TextView titleView;
        TextView descriptionView;
        ImageView playView;
        ImageView playingView;

        public ViewHolder(View view) {
            coverView = view.findViewById(R.id.cover_view);
            titleView = view.findViewById(R.id.title_view);
            descriptionView = view.findViewById(R.id.description_view);
            playView = view.findViewById(R.id.play_view);
            playingView = view.findViewById(R.id.playing_view);
        }

        /**
         * Both click listeners are reassigned on every bind and capture this audio, so a recycled
         * row's taps refer to the item it now shows.
         */
        public void bindView(final Audio audio) {
            if (audio == null) {
                return;
            }
            // Glide loads the cover from an AudioCover built on the file path and shows the
            // default cover until it arrives; loading into the same ImageView replaces any request
            // left over from the row's previous item.
            Glide.with(MusicEditorApplication.applicationContext()).load(new AudioCover(audio.getPath())).apply(new RequestOptions().placeholder(R.mipmap.select_audio_cover_default)).into(coverView);
            titleView.setText(audio.getTitle());
            // Joins the formatted size, the formatted duration and the extension, with three
            // spaces between each.
            String description = String.format("%s   %s   %s", SizeFormatter.format(audio.getSize()), DurationFormatter.format(audio.getDuration()), audio.getExtension());
            descriptionView.setText(description);
            // State 2 shows the animated playing icon and starts it, and state 1 shows the play
            // icon and stops the animation; any other state leaves both icons as the recycled row
            // had them.
            switch (audio.getState()) {
                case 2:
                    playView.setVisibility(View.GONE);
                    playingView.setVisibility(View.VISIBLE);
                    getPlayingDrawable().start();
                    break;
                case 1:
                    playView.setVisibility(View.VISIBLE);
                    playingView.setVisibility(View.GONE);
                    getPlayingDrawable().stop();
                    break;
            }
            playView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (audioPlayListener != null) {
                        audioPlayListener.startPlay(audio);
                    }
                }
            });
            playingView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (audioPlayListener != null) {
                        audioPlayListener.stopPlay(audio);
                    }
                }
            });
        }

        /**
         * The playing_view image must hold an AnimationDrawable, or this cast throws
         * ClassCastException.
         */
        private AnimationDrawable getPlayingDrawable() {
            return (AnimationDrawable) playingView.getDrawable();
        }
    }

    /**
     * Row callbacks: startPlay comes from the play icon and stopPlay from the playing icon, each
     * with that row's item.
     */
    public interface AudioPlayListener {
        void startPlay(Audio audio);
        void stopPlay(Audio audio);
    }
}
