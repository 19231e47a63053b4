/*
 * Loads the audio list for one directory through a CreationSource and reports start, success or
 * failure to the view. initData starts the load. The listener is registered in the constructor, so
 * it is in place before the load begins.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.creation.presenter;

import com.jalrazo.audioeditor.mp3editor.musiceditor.base.source.AsyncSource;
import com.jalrazo.audioeditor.mp3editor.musiceditor.creation.IAudioListView;
import com.jalrazo.audioeditor.mp3editor.musiceditor.creation.source.CreationSource;
import com.jalrazo.audioeditor.mp3editor.musiceditor.select.bean.Audio;

import java.util.List;

public class AudioListPresenter {

    private IAudioListView audioListView;
    private CreationSource creationSource;

    public AudioListPresenter(IAudioListView audioListView, String path){
        this.audioListView = audioListView;
        this.creationSource = new CreationSource(path);
        // The listener field uses an instance initializer, which Java runs before this constructor
        // body, so the field is already non-null here.
        this.creationSource.setAsyncSourceListener(audioSourceListener);
    }

    public void initData(){
        creationSource.execute();
    }

    private AsyncSource.AsyncSourceListener<List<Audio>> audioSourceListener = new AsyncSource.AsyncSourceListener<List<Audio>>() {
        @Override
        public void onStart() {
            audioListView.onInitStart();
        }

        @Override
        public void onFinish(List<Audio> audioList) {
            // Null or empty shows the empty message, not a blank list.
            if (audioList == null || audioList.size() <= 0){
                audioListView.onInitFailure();
                return;
            }
            audioListView.onInitSuccess(audioList);
        }

        @Override
        public void onError() {
            // An error reaches the view the same way as an empty result, through onInitFailure.
            audioListView.onInitFailure();
        }
    };
}
