/*
 * Holds one multitrack lane: its clips, mute, solo and gain, and a TrackFxSettings object that
 * owns the effect flags. The is/set methods for the effect flags only forward to that object, so
 * copying the settings carries them along. copy() duplicates the clips and the settings, keeping
 * each clip's id so it can be matched by findClipById. getTrackEndMs() scans the clips for the
 * latest end.
 */
package com.welteno.audio.editor.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One lane of the multitrack editor: its clips, gain, mute/solo and FX settings. The FX enable flags live in the
 * settings, which the renderers read.
 */
public class TrackData {

    private final String name;
    private final int color;
    /**
     * The list is final but handed out live by getClips(), so callers can reorder or edit it in
     * place.
     */
    private final List<MultiTrackClip> clips = new ArrayList<>();
    private boolean muted;
    private boolean solo;
    private float volume = 1f;
    private TrackFxSettings fxSettings = new TrackFxSettings();

    public TrackData(String name, int color) {
        this.name = name;
        this.color = color;
    }

    /** Deep copy: the clips keep their ids. */
    public TrackData copy() {
        TrackData c = new TrackData(name, color);
        // Each clip is copied, so edits to the copy do not reach the original's clips. The ids
        // stay equal.
        for (MultiTrackClip clip : clips) c.clips.add(clip.copy());
        c.muted = muted;
        c.solo = solo;
        c.volume = volume;
        // The settings are copied too, so effect edits on a snapshot leave the original lane
        // untouched.
        c.fxSettings = fxSettings.copy();
        return c;
    }

    public String getName() { return name; }
    public int getColor() { return color; }
    public List<MultiTrackClip> getClips() { return clips; }
    public void addClip(MultiTrackClip clip) { clips.add(clip); }
    public void removeClip(MultiTrackClip clip) { clips.remove(clip); }

    public MultiTrackClip findClipById(String id) {
        for (MultiTrackClip clip : clips) {
            // Returns the first clip whose id matches. A copied lane can hold clips with the same
            // ids as the original.
            if (clip.getId().equals(id)) return clip;
        }
        return null;
    }

    /** The end of the last clip on the timeline, 0 without clips. */
    public long getTrackEndMs() {
        long end = 0;
        // Clips ending at 5000 and 12000 ms give 12000. Clip order does not matter.
        for (MultiTrackClip clip : clips) end = Math.max(end, clip.getEndPositionMs());
        return end;
    }

    public boolean isMuted() { return muted; }
    public void setMuted(boolean muted) { this.muted = muted; }
    public boolean isSolo() { return solo; }
    public void setSolo(boolean solo) { this.solo = solo; }
    public float getVolume() { return volume; }
    public void setVolume(float volume) { this.volume = volume; }
    public TrackFxSettings getFxSettings() { return fxSettings; }

    public boolean isEqualizerEnabled() { return fxSettings.isEqualizerEnabled(); }
    public void setEqualizerEnabled(boolean enabled) { fxSettings.setEqualizerEnabled(enabled); }
    public boolean isReverbEnabled() { return fxSettings.isReverbEnabled(); }
    public void setReverbEnabled(boolean enabled) { fxSettings.setReverbEnabled(enabled); }
    public boolean isVocalEffectsEnabled() { return fxSettings.isVocalEffectsEnabled(); }
    public void setVocalEffectsEnabled(boolean enabled) { fxSettings.setVocalEffectsEnabled(enabled); }
}
