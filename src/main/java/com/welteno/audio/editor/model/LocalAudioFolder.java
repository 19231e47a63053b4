package com.welteno.audio.editor.model;

import java.util.ArrayList;
import java.util.List;

/** A device folder in the picker's Folders tab with the audio files found in it. */
public class LocalAudioFolder {

    private final String name;
    private final String path;
    private final List<LocalAudioItem> audios = new ArrayList<>();

    public LocalAudioFolder(String name, String path) {
        this.name = name;
        this.path = path;
    }

    public String getName() { return name; }
    public String getPath() { return path; }
    public List<LocalAudioItem> getAudios() { return audios; }

    public void addAudio(LocalAudioItem item) {
        audios.add(item);
    }
}
