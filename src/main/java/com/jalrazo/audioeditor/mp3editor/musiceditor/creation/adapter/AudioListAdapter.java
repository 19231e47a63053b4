/*
 * Binds a list of Audio items to list rows. Each row shows a cover loaded through Glide, the
 * title, and a line of size, duration and extension. A row's play button sends a PlayEvent for its
 * audio. Its more button opens a CreationMoreDialog with the row position, the audio and the from
 * value supplied by the Listener. The adapter holds the caller's list by reference, so delete and
 * deleteAll change that same list and then tell the view to redraw.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.creation.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrazo.audioeditor.mp3editor.musiceditor.MusicEditorApplication;
import com.jalrazo.audioeditor.mp3editor.musiceditor.R;
import com.jalrazo.audioeditor.mp3editor.musiceditor.common.CommonException;
import com.jalrazo.audioeditor.mp3editor.musiceditor.common.DurationFormatter;
import com.jalrazo.audioeditor.mp3editor.musiceditor.common.SizeFormatter;
import com.jalrazo.audioeditor.mp3editor.musiceditor.creation.event.PlayEvent;
import com.jalrazo.audioeditor.mp3editor.musiceditor.creation.view.CreationMoreDialog;
import com.jalrazo.audioeditor.mp3editor.musiceditor.glide.AudioCover;
import com.jalrazo.audioeditor.mp3editor.musiceditor.select.bean.Audio;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

public class AudioListAdapter extends BaseAdapter {

    /**
     * Caches a row's child views so that recycled rows skip repeated findViewById lookups. The
     * holder is stored as the row's tag when the row is inflated.
     */
    public class ViewHolder {

        public ImageView       coverView;
        public TextView        titleView;
        public TextView        descriptionView;
        public ImageView       moreView;
        public ImageView       playView;

        public ViewHolder(View view){
            coverView = (ImageView) view.findViewById(R.id.cover_view);
            titleView = (TextView) view.findViewById(R.id.title_view);
            descriptionView = (TextView) view.findViewById(R.id.description_view);
            playView = (ImageView) view.findViewById(R.id.play_view);
            moreView = (ImageView) view.findViewById(R.id.more_view);
        }

    }

    /**
     * Supplies the from value handed to CreationMoreDialog. It must be set through setListener
     * before any more button is clicked, because the click calls it directly.
     */
    public interface Listener {
        int getFrom();
    }

    private Activity           activity;
    private LayoutInflater     inflater;
    private List<Audio>        audioList;
    private Listener           listener;

    public AudioListAdapter(Activity activity){
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
    }

    public void setData(List<Audio> audioList){
        this.audioList = audioList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // With no data yet the count is zero, so the list draws nothing until setData is called.
        return audioList == null ? 0 : audioList.size();
    }

    @Override
    public Audio getItem(int position) {
        return audioList == null ? null : audioList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they shift when an earlier row is deleted.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return audioList == null ? 2 : 2;
    }

    @Override
    public int getItemViewType(int position) {
        return audioList == null ? 0 : 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        ViewHolder holder;
        // A null convertView means no recycled row is available, so a row is inflated and given a
        // new holder. Otherwise the holder stored in the row's tag is reused.
        if(convertView == null){
            convertView = inflater.inflate(R.layout.creation_audio_list_item,parent,false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Audio audio = getItem(position);
        if (audio != null){
            // The application context ties the Glide request to the application's lifecycle rather
            // than the activity's. The placeholder shows until the cover loads, or stays if none
            // is found.
            Glide.with(MusicEditorApplication.applicationContext())
                    .load(new AudioCover(audio.getPath()))
                    .apply(new RequestOptions().placeholder(R.mipmap.select_audio_cover_default))
                    .into(holder.coverView);

            holder.titleView.setText(audio.getTitle());

            String size = SizeFormatter.format(audio.getSize());
            String duration = DurationFormatter.format(audio.getDuration());
            String extension = audio.getExtension();

            // Joins the three values in the order size, duration, extension, with three spaces
            // between each.
            String description = String.format("%s   %s   %s", size, duration, extension);
            holder.descriptionView.setText(description);

            //播放
            holder.playView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PlayEvent playEvent = new PlayEvent(audio);
                    playEvent.send();
                }
            });

            holder.moreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is the index at bind time. After a delete, notifyDataSetChanged
                    // rebinds the rows, so their handlers pick up the shifted indices.
                    CreationMoreDialog dialog = new CreationMoreDialog(activity, position, audio, listener.getFrom());
                    dialog.show();
                }
            });
        }

        return convertView;
    }

    public void delete(int position){
        try {
            // The size check skips positions past the end, for example position 5 in a list of 3.
            // Other exceptions from remove are reported through CommonException.
            if (audioList != null && audioList.size() > position){
                audioList.remove(position);
                notifyDataSetChanged();
            }
        } catch (Exception e){
            CommonException.crash(e);
        }
    }

    public void deleteAll(){
        // With no list yet, an empty one is created. getCount then returns 0, and later delete
        // calls find a list to check.
        if (audioList != null){
            audioList.clear();
        } else {
            audioList = new ArrayList<>();
        }

        notifyDataSetChanged();
    }

    public void setListener(Listener listener){
        this.listener = listener;
    }

}
