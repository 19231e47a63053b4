/*
 * Activity for editing an audio file's tags; it implements ITagView and passes every click,
 * activity result and selected-audio event to a TagPresenter. initUI binds the layout's views and
 * sends clicks through one shared listener keyed by view id. initData creates the presenter from
 * the launching intent and only then registers with the event bus. The presenter fills the form
 * through onInitFinish and later reads the edited values back through the getters. onDestroy
 * unregisters from the bus before releasing the presenter.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.tag;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.jalrazo.audioeditor.mp3editor.musiceditor.MusicEditorApplication;
import com.jalrazo.audioeditor.mp3editor.musiceditor.R;
import com.jalrazo.audioeditor.mp3editor.musiceditor.base.BaseActivity;
import com.jalrazo.audioeditor.mp3editor.musiceditor.base.event.Bus;
import com.jalrazo.audioeditor.mp3editor.musiceditor.common.CommonException;
import com.jalrazo.audioeditor.mp3editor.musiceditor.glide.AudioCover;
import com.jalrazo.audioeditor.mp3editor.musiceditor.select.bean.Audio;
import com.jalrazo.audioeditor.mp3editor.musiceditor.tag.bean.Tag;
import com.jalrazo.audioeditor.mp3editor.musiceditor.tag.event.TagSelectAudioEvent;
import com.jalrazo.audioeditor.mp3editor.musiceditor.tag.presenter.TagPresenter;
import com.bumptech.glide.Glide;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TagActivity extends BaseActivity implements ITagView {

    private TagPresenter tagPresenter;

    private ImageView backView;
    private ImageView saveView;
    private EditText titleView;
    private EditText artistView;
    private EditText albumView;
    private EditText composerView;
    private EditText yearView;
    private EditText diskNoView;
    private EditText trackNoView;
    private ImageView previewView;
    private ImageView galleryView;
    private ImageView removeView;
    private ImageView myCreationsView;
    private ImageView selectAudioView;

    /**
     * One listener for all clickable views; the presenter tells them apart by view id.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            tagPresenter.onViewClicked(v.getId());
        }
    };

    /**
     * Text fields get no click listener, since their values are read only through the getters.
     */
    @Override
    protected void initUI() {
        setContentView(R.layout.activity_tag);
        backView = findViewById(R.id.back_view);
        backView.setOnClickListener(onClickListener);
        saveView = findViewById(R.id.save_view);
        saveView.setOnClickListener(onClickListener);
        titleView = findViewById(R.id.title_view);
        artistView = findViewById(R.id.artist_view);
        albumView = findViewById(R.id.album_view);
        composerView = findViewById(R.id.composer_view);
        yearView = findViewById(R.id.year_view);
        diskNoView = findViewById(R.id.disk_no_view);
        trackNoView = findViewById(R.id.track_no_view);
        previewView = findViewById(R.id.preview_view);
        previewView.setOnClickListener(onClickListener);
        galleryView = findViewById(R.id.gallery_view);
        galleryView.setOnClickListener(onClickListener);
        removeView = findViewById(R.id.remove_view);
        removeView.setOnClickListener(onClickListener);
        myCreationsView = findViewById(R.id.my_creations_view);
        myCreationsView.setOnClickListener(onClickListener);
        selectAudioView = findViewById(R.id.select_audio_view);
        selectAudioView.setOnClickListener(onClickListener);
    }

    /**
     * The presenter is created and given the intent before the bus registration, so an incoming
     * event always finds it set.
     */
    @Override
    protected void initData() {
        tagPresenter = new TagPresenter(this);
        tagPresenter.initData(getIntent());
        Bus.registerEventFor(this);
    }

    /**
     * Delivered on the main thread, so the presenter may update views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTagSelectAudioEvent(TagSelectAudioEvent event) {
        tagPresenter.onTagSelectAudioEvent(event);
    }

    @Override
    public void doFinish() {
        finish();
    }

    /**
     * Fills the form from the tag and places the cursor at the end of the title.
     */
    @Override
    public void onInitFinish(Tag tag) {
        titleView.setText(tag.getTitle());
        titleView.setSelection(titleView.getText().length());
        artistView.setText(tag.getArtist());
        albumView.setText(tag.getAlbum());
        composerView.setText(tag.getComposer());
        // Each number field is converted separately; an exception goes to CommonException.crash
        // and leaves only that field unchanged, and the remaining fields are still filled.
        try {
            yearView.setText(String.valueOf(Integer.valueOf(tag.getYear())));
        } catch (Exception e) {
            CommonException.crash(e);
        }
        try {
            diskNoView.setText(String.valueOf(Integer.valueOf(tag.getDisc())));
        } catch (Exception e) {
            CommonException.crash(e);
        }
        try {
            trackNoView.setText(String.valueOf(Integer.valueOf(tag.getTrack())));
        } catch (Exception e) {
            CommonException.crash(e);
        }

        // The cover is loaded through Glide from an AudioCover built from the tag's path.
        Glide.with(MusicEditorApplication.applicationContext()).load(new AudioCover(tag.getPath())).into(previewView);
    }

    @Override
    public void setCover(String url) {
        Glide.with(MusicEditorApplication.applicationContext()).load(url).into(previewView);
    }

    @Override
    public void removeCover() {
        previewView.setImageDrawable(null);
    }

    /**
     * Text getters trim leading and trailing whitespace, so a field holding only spaces returns an
     * empty string.
     */
    @Override
    public String getName() {
        return titleView.getText().toString().trim();
    }

    @Override
    public String getArtist() {
        return artistView.getText().toString().trim();
    }

    @Override
    public String getAlbum() {
        return albumView.getText().toString().trim();
    }

    @Override
    public String getComposer() {
        return composerView.getText().toString().trim();
    }

    /**
     * An empty or non-numeric field makes Integer.valueOf throw; the exception goes to
     * CommonException.crash and Integer.MIN_VALUE is returned instead. getDisc and getTrack work
     * the same way.
     */
    @Override
    public int getYear() {
        try {
            return Integer.valueOf(yearView.getText().toString().trim());
        } catch (Exception e) {
            CommonException.crash(e);
        }
        return Integer.MIN_VALUE;
    }

    @Override
    public int getDisc() {
        try {
            return Integer.valueOf(diskNoView.getText().toString().trim());
        } catch (Exception e) {
            CommonException.crash(e);
        }
        return Integer.MIN_VALUE;
    }

    @Override
    public int getTrack() {
        try {
            return Integer.valueOf(trackNoView.getText().toString().trim());
        } catch (Exception e) {
            CommonException.crash(e);
        }
        return Integer.MIN_VALUE;
    }

    /**
     * Only the request code and the data go to the presenter; resultCode is not passed on.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        tagPresenter.onActivityResult(requestCode, data);
    }

    /**
     * Unregisters from the bus before the presenter's onDestroy, so no event reaches it during
     * teardown.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Bus.unregisterEventFor(this);
        tagPresenter.onDestroy();
    }

    public static void start(Context context, Audio audio) {
        Intent intent = new Intent(context, TagActivity.class);
        // Android requires FLAG_ACTIVITY_NEW_TASK when starting an activity from a non-Activity
        // context, such as the application context used elsewhere in this code.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("AUDIO", audio);
        context.startActivity(intent);
    }

    @Override
    public Activity getActivity() {
        return this;
    }
}
