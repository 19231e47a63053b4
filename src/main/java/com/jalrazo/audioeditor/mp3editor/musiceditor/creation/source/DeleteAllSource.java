package com.jalrazo.audioeditor.mp3editor.musiceditor.creation.source;

import com.jalrazo.audioeditor.mp3editor.musiceditor.base.source.AsyncSource;
import com.jalrazo.audioeditor.mp3editor.musiceditor.creation.model.CreationModel;

/**
 * Deletes the files of one creations folder in the background.
 */
public class DeleteAllSource extends AsyncSource<Void, Void> {

    private String path;

    public DeleteAllSource(String path) {
        this.path = path;
    }

    @Override
    protected Void onBackground(Void... data) {
        // Void has no instances, so this result can only be null and only signals that the work is
        // done.
        return new CreationModel().deleteAllAudioBy(path);
    }
}
