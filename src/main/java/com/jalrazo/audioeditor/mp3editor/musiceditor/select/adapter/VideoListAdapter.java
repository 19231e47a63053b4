/*
 * Feeds a ListView with rows for a list of Video items, reusing each inflated row through a
 * ViewHolder kept in its tag, and fills in the cover, the title, a size/duration/extension line
 * and the play controls from each item's state. A tap on the play icon first tries to open the
 * video in an external app through an ACTION_VIEW intent, and falls back to the VideoPlayListener
 * only when that attempt throws. playVideo remembers the last video whose play icon was tapped.
 * When an external player does open, an earlier video in state 2 is moved to state 1 and the rows
 * are redrawn. A tap on the playing icon goes to the listener's stopPlay.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.select.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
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
import com.jalrazo.audioeditor.mp3editor.musiceditor.select.bean.Video;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

public class VideoListAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<Video> videoList;

    private VideoPlayListener videoPlayListener;

    /**
     * The last video whose play icon was tapped, set whether or not an external player opened, and
     * shared by the listeners of every row.
     */
    private Video playVideo;

    public VideoListAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public void setData(List<Video> videoList) {
        this.videoList = videoList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return videoList == null ? 0 : videoList.size();
    }

    @Override
    public Video getItem(int position) {
        return videoList == null ? null : videoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return videoList == null ? 0 : 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        final int viewType = getItemViewType(position);
        // Inflates only for a fresh row; a recycled row already holds its ViewHolder in the tag,
        // so the view lookups run once per inflated row.
        if (null == convertView) {
            switch (viewType) {
                case 0:
                default:
                    convertView = inflater.inflate(R.layout.select_video_list_item, parent, false);
                    break;
            }
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.bindView(getItem(position));
        return convertView;
    }

    public void setVideoPlayListener(VideoPlayListener videoPlayListener) {
        this.videoPlayListener = videoPlayListener;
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
         * Listeners are reassigned on each bind and capture this video, so a recycled row acts on
         * the item it now shows; a null video returns before any view is touched.
         */
        public void bindView(final Video video) {
            if (video == null) {
                return;
            }
            // Glide is given the file path itself and shows the default audio cover as a
            // placeholder while loading.
            Glide.with(MusicEditorApplication.applicationContext()).load(video.getPath()).apply(new RequestOptions().placeholder(R.mipmap.select_audio_cover_default)).into(coverView);
            titleView.setText(video.getTitle());
            String description = String.format("%s   %s   %s", SizeFormatter.format(video.getSize()), DurationFormatter.format(video.getDuration()), video.getExtension());
            descriptionView.setText(description);
            // State 2 shows and starts the playing animation, and state 1 shows the play icon and
            // stops it; other states leave the icons as the recycled row had them.
            switch (video.getState()) {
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
                    boolean play = false;
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // The intent starts from the application context, which is not an
                        // Activity, so Android needs FLAG_ACTIVITY_NEW_TASK here.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // The path is parsed as a URI and offered to any app that handles video
                        // MIME types.
                        intent.setDataAndType(Uri.parse(video.getPath()), "video/*");
                        // Throws ActivityNotFoundException when no app can handle the intent, and
                        // the catch below then leaves play false.
                        MusicEditorApplication.applicationContext().startActivity(intent);
                        play = true;

                        // After a successful external launch, a previously tapped video still in
                        // state 2 is set to state 1 and all rows are redrawn, so its playing icon
                        // switches back.
                        if (playVideo != null && playVideo.getState() == 2) {
                            playVideo.setState(1);
                            notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        // Any exception thrown in the try block, not only a failed launch, clears
                        // the flag and leads to the listener path below.
                        play = false;
                    }

                    // Fall back to in-app playback when no external player could be used
                    if (!play) {
                        if (videoPlayListener != null) {
                            videoPlayListener.startPlay(video);
                        }
                    }
                    // Recorded after both paths, so the next successful external launch checks
                    // this video's state.
                    playVideo = video;
                }
            });
            playingView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ignored while no listener is set.
                    if (videoPlayListener != null) {
                        videoPlayListener.stopPlay(video);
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
     * In this adapter startPlay is reached only when the external launch failed, and stopPlay only
     * from the playing icon.
     */
    public interface VideoPlayListener {
        void startPlay(Video video);
        void stopPlay(Video video);
    }
}
