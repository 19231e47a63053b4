/*
 * Presenter for the picker host screen. initData reads the caller code from the activity intent
 * and finishes on a missing intent or code. It clears the shared selection cache, shows the
 * selection panel for merge and mix, and builds two pages: a video or audio list, then a file
 * browser, both given the code. For the four multi-select codes, the Next button checks how many
 * audios are cached. It then starts the merge or mix editor, or sends an event with the selection,
 * and finishes. onDestroy clears the cache again.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.select.presenter;

import android.content.Intent;
import android.widget.Toast;

import com.jalrazo.audioeditor.mp3editor.musiceditor.MusicEditorApplication;
import com.jalrazo.audioeditor.mp3editor.musiceditor.R;
import com.jalrazo.audioeditor.mp3editor.musiceditor.base.BaseFragment;
import com.jalrazo.audioeditor.mp3editor.musiceditor.merge.MergeActivity;
import com.jalrazo.audioeditor.mp3editor.musiceditor.merge.event.MergeSelectAudioEvent;
import com.jalrazo.audioeditor.mp3editor.musiceditor.mix.MixActivity;
import com.jalrazo.audioeditor.mp3editor.musiceditor.mix.event.MixSelectAudioEvent;
import com.jalrazo.audioeditor.mp3editor.musiceditor.select.FileBrowserFragment;
import com.jalrazo.audioeditor.mp3editor.musiceditor.select.ISelectView;
import com.jalrazo.audioeditor.mp3editor.musiceditor.select.SelectAudioFragment;
import com.jalrazo.audioeditor.mp3editor.musiceditor.select.SelectVideoFragment;
import com.jalrazo.audioeditor.mp3editor.musiceditor.select.bean.Audio;
import com.jalrazo.audioeditor.mp3editor.musiceditor.select.cache.AudioSelectedCache;

import java.util.ArrayList;
import java.util.List;

public class SelectPresenter {
    private ISelectView selectView;
    /**
     * Caller code set by initData and exposed through getFrom; it stays 0 if initData returned
     * early.
     */
    private int from;

    public SelectPresenter(ISelectView selectView) {
        this.selectView = selectView;
    }

    public void initData(Intent intent) {
        if (intent == null) {
            selectView.doFinish();
            return;
        }

        from = intent.getIntExtra("FROM", 10001);

        // 10001: no caller given
        if (10001 == from) {
            selectView.doFinish();
            return;
        }

        // Emptied at the start so audios picked in an earlier picker session are not counted;
        // onDestroy empties it too.
        AudioSelectedCache.instance().clear();
        // merge and mix select several audios
        if (10003 == from
                || 20003 == from
                || 10006 == from
                || 20006 == from) {
            selectView.showAudioSelected();
        }

        List<BaseFragment> items = new ArrayList<>();
        // Only the video codes 10005 and 20005 get the video list, and every other code gets the
        // audio list. The file browser is always the second page.
        if (10005 == from
                || 20005 == this.from) {
            selectView.setTitle(MusicEditorApplication.applicationContext().getString(R.string.select_video_title));
            items.add(SelectVideoFragment.instance(this.from));
        } else {
            selectView.setTitle(MusicEditorApplication.applicationContext().getString(R.string.select_audio_title));
            items.add(SelectAudioFragment.instance(this.from));
        }

        items.add(FileBrowserFragment.instance(this.from));
        selectView.onInitDataFinish(items);
    }

    /**
     * Clicks on any other layout id are ignored.
     */
    public void onViewClicked(int layoutId) {
        switch (layoutId) {
            case R.id.back_view:
                onBackClicked();
                break;
            case R.id.next_view:
                onNextClicked();
                break;
        }
    }

    private void onBackClicked() {
        selectView.doFinish();
    }

    /**
     * Only codes 10003, 20003, 10006 and 20006 act here; for any other code Next does nothing.
     */
    private void onNextClicked() {
        if (10003 == from) {
            // The merge editor needs two or more audios. With zero cached, the no-selection toast
            // shows; with one, the needs-two toast shows; with two or more, the editor starts.
            if (AudioSelectedCache.instance().size() <= 0) {
                Toast.makeText(MusicEditorApplication.applicationContext(),
                        R.string.select_no_audio_selected, Toast.LENGTH_LONG).show();
                return;
            }

            if (AudioSelectedCache.instance().size() <= 1) {
                Toast.makeText(MusicEditorApplication.applicationContext(),
                        R.string.select_merge_requires_two_audio, Toast.LENGTH_LONG).show();
                return;
            }

            // Copies the cached items into a new list, so clearing the cache in onDestroy leaves
            // the list passed on unchanged.
            ArrayList<Audio> items = new ArrayList<>();
            items.addAll(AudioSelectedCache.instance().getAllItem());
            MergeActivity.start(MusicEditorApplication.applicationContext(), items);
            selectView.doFinish();
        } else if (20003 == from) {
            if (AudioSelectedCache.instance().size() <= 0) {
                Toast.makeText(MusicEditorApplication.applicationContext(),
                        R.string.select_no_audio_selected, Toast.LENGTH_LONG).show();
                return;
            }

            ArrayList<Audio> items = new ArrayList<>();
            items.addAll(AudioSelectedCache.instance().getAllItem());
            new MergeSelectAudioEvent(items).send();
            selectView.doFinish();
        } else if (10006 == from) {
            if (AudioSelectedCache.instance().size() <= 0) {
                Toast.makeText(MusicEditorApplication.applicationContext(),
                        R.string.select_no_audio_selected, Toast.LENGTH_LONG).show();
                return;
            }

            // The same as size <= 1. Since onAudioPicked refuses a third pick, a selection made
            // only through it holds exactly two audios past this check.
            if (AudioSelectedCache.instance().size() < 2) {
                Toast.makeText(MusicEditorApplication.applicationContext(),
                        R.string.select_mix_requires_two_audio, Toast.LENGTH_LONG).show();
                return;
            }

            ArrayList<Audio> items = new ArrayList<>();
            items.addAll(AudioSelectedCache.instance().getAllItem());
            MixActivity.start(MusicEditorApplication.applicationContext(), items);
            selectView.doFinish();
        } else if (20006 == from) {
            if (AudioSelectedCache.instance().size() <= 0) {
                Toast.makeText(MusicEditorApplication.applicationContext(),
                        R.string.select_no_audio_selected, Toast.LENGTH_LONG).show();
                return;
            }

            // The mix caller path also needs two audios, unlike the merge caller path above.
            if (AudioSelectedCache.instance().size() < 2) {
                Toast.makeText(MusicEditorApplication.applicationContext(),
                        R.string.select_mix_requires_two_audio, Toast.LENGTH_LONG).show();
                return;
            }

            ArrayList<Audio> items = new ArrayList<>();
            items.addAll(AudioSelectedCache.instance().getAllItem());
            new MixSelectAudioEvent(items).send();
            selectView.doFinish();
        }
    }

    public int getFrom() {
        return from;
    }

    /**
     * Clears the selection so it does not carry over into the next picker session.
     */
    public void onDestroy() {
        AudioSelectedCache.instance().clear();
    }
}
