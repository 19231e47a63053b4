package com.welteno.audio.editor.model;

import java.util.UUID;

/**
 * One clip on a multitrack lane: a trimmed range of a source file placed at a timeline position, with its own gain,
 * speed, pitch (a rate, 1 = unchanged) and fades. The id stays the same in copies, so a clip can be found again
 * after undo or an async edit.
 */
public class MultiTrackClip {

    private String id;
    private String filePath;
    private String fileName;
    private long durationMs;
    private long trimStartMs;
    private long trimEndMs;
    private long startPositionMs;
    private float volume = 1f;
    private float speed = 1f;
    private float pitch = 1f;
    private long fadeInMs;
    private long fadeOutMs;
    private float[] waveformData;

    public MultiTrackClip(String filePath, String fileName, long durationMs) {
        this.id = UUID.randomUUID().toString();
        this.filePath = filePath;
        this.fileName = fileName;
        this.durationMs = durationMs;
        this.trimEndMs = durationMs;
    }

    public MultiTrackClip copy() {
        MultiTrackClip c = new MultiTrackClip(filePath, fileName, durationMs);
        c.id = id;
        c.trimStartMs = trimStartMs;
        c.trimEndMs = trimEndMs;
        c.startPositionMs = startPositionMs;
        c.volume = volume;
        c.speed = speed;
        c.pitch = pitch;
        c.fadeInMs = fadeInMs;
        c.fadeOutMs = fadeOutMs;
        c.waveformData = waveformData;
        return c;
    }

    public String getId() { return id; }
    public String getFilePath() { return filePath; }
    public void setFilePath(String filePath) { this.filePath = filePath; }
    public String getFileName() { return fileName; }
    public void setFileName(String fileName) { this.fileName = fileName; }
    /** Length of the source file. */
    public long getDurationMs() { return durationMs; }
    public void setDurationMs(long durationMs) { this.durationMs = durationMs; }
    public long getTrimStartMs() { return trimStartMs; }
    public void setTrimStartMs(long trimStartMs) { this.trimStartMs = trimStartMs; }
    public long getTrimEndMs() { return trimEndMs; }
    public void setTrimEndMs(long trimEndMs) { this.trimEndMs = trimEndMs; }
    public long getStartPositionMs() { return startPositionMs; }
    public void setStartPositionMs(long startPositionMs) { this.startPositionMs = startPositionMs; }
    public float getVolume() { return volume; }
    public void setVolume(float volume) { this.volume = volume; }
    public float getSpeed() { return speed; }
    public void setSpeed(float speed) { this.speed = speed; }
    public float getPitch() { return pitch; }
    public void setPitch(float pitch) { this.pitch = pitch; }
    public long getFadeInMs() { return fadeInMs; }
    public void setFadeInMs(long fadeInMs) { this.fadeInMs = fadeInMs; }
    public long getFadeOutMs() { return fadeOutMs; }
    public void setFadeOutMs(long fadeOutMs) { this.fadeOutMs = fadeOutMs; }
    public float[] getWaveformData() { return waveformData; }
    public void setWaveformData(float[] waveformData) { this.waveformData = waveformData; }

    /** A semitone is a rate of 2^(1/12): +12 doubles the pitch. */
    public int getPitchSemitones() {
        return Math.round((float) (12 * Math.log(pitch) / Math.log(2)));
    }

    public void setPitchFromSemitones(int semitones) {
        pitch = (float) Math.pow(2, semitones / 12.0);
    }

    /** The trimmed length as played: speed 2 halves it. */
    public long getEffectiveDurationMs() {
        return (long) ((trimEndMs - trimStartMs) / speed);
    }

    public long getEndPositionMs() {
        return startPositionMs + getEffectiveDurationMs();
    }
}
