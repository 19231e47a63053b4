package com.jalrazo.audioeditor.mp3editor.musiceditor.select.cache;

import com.jalrazo.audioeditor.mp3editor.musiceditor.select.bean.Audio;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The audios picked so far on the selection screen, in order. One instance is shared by the
 * selection screen, its lists and the selected-audio fragment; the screen clears it when it opens
 * and closes.
 */
public class AudioSelectedCache {

    private static AudioSelectedCache instance;

    private final List<Audio> audioList = new ArrayList<>();

    private AudioSelectedCache() {
    }

    public static AudioSelectedCache instance() {
        if (instance == null) {
            instance = new AudioSelectedCache();
        }
        return instance;
    }

    public void clear() {
        audioList.clear();
    }

    public int size() {
        return audioList.size();
    }

    public Audio getItem(int position) {
        return audioList.get(position);
    }

    public void addItem(Audio audio) {
        audioList.add(audio);
    }

    public void removeItem(Audio audio) {
        audioList.remove(audio);
    }

    /**
     * Moves one item to a new position after a drag; the items between shift by one.
     */
    public void moveItem(int fromPosition, int toPosition) {
        if (fromPosition == toPosition) {
            return;
        }
        Audio audio = audioList.remove(fromPosition);
        audioList.add(toPosition, audio);
    }

    public Collection<Audio> getAllItem() {
        return audioList;
    }
}
