/*
 * Runs CreationModel's listing of one folder through AsyncSource's background step.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.creation.source;

import com.jalrazo.audioeditor.mp3editor.musiceditor.base.source.AsyncSource;
import com.jalrazo.audioeditor.mp3editor.musiceditor.creation.model.CreationModel;
import com.jalrazo.audioeditor.mp3editor.musiceditor.select.bean.Audio;

import java.util.List;

/**
 * Lists the saved audios of one creations folder in the background.
 */
public class CreationSource extends AsyncSource<Void, List<Audio>> {

    /**
     * The folder is fixed when the source is built, so onBackground needs no input.
     */
    private String path;

    public CreationSource(String path) {
        this.path = path;
    }

    @Override
    protected List<Audio> onBackground(Void... data) {
        return new CreationModel().getAudioListBy(path);
    }
}
