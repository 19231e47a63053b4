/*
 * Holds one mixer entry: the fixed source identity and colour, plus the editable trim, gain,
 * fades, timeline offset and an optional waveform. The trim end starts at the full duration, so a
 * new track plays the whole file from its offset. copy() duplicates every field, and
 * getEffectiveDurationMs() derives the played length from the trim.
 */
package com.welteno.audio.editor.model;

/**
 * One file of the mixer: placed at its own offset on the timeline, trimmed, with its own gain and fades. Times are
 * milliseconds (trim in the source file, offset on the timeline).
 */
public class MixTrack {

    private final String filePath;
    private final String fileName;
    private final long durationMs;
    private final int color;
    private String fileType;
    private long fileSize;
    private long trimStartMs;
    private long trimEndMs;
    private float volume = 1f;
    private long fadeInMs;
    private long fadeOutMs;
    /**
     * Where the trimmed range starts on the mixer timeline. Unlike a merger track, it does not
     * depend on the previous track.
     */
    private long offsetMs;
    /**
     * Precomputed waveform samples for drawing. The field stays null until setWaveformData is
     * called.
     */
    private float[] waveformData;

    public MixTrack(String filePath, String fileName, long durationMs, int color) {
        this.filePath = filePath;
        this.fileName = fileName;
        this.durationMs = durationMs;
        this.color = color;
        // The default trim covers the whole file, for example 0..45000 for a 45000 ms file.
        this.trimEndMs = durationMs;
    }

    // Same colour sequence as the merger's rows.
    public static int getTrackColor(int index) {
        // The colour cycle is delegated, so a mixer row and a merger row at the same index get the
        // same colour.
        return MergeTrack.getTrackColor(index);
    }

    public MixTrack copy() {
        MixTrack c = new MixTrack(filePath, fileName, durationMs, color);
        c.fileType = fileType;
        c.fileSize = fileSize;
        c.trimStartMs = trimStartMs;
        c.trimEndMs = trimEndMs;
        c.volume = volume;
        c.fadeInMs = fadeInMs;
        c.fadeOutMs = fadeOutMs;
        c.offsetMs = offsetMs;
        // The array reference is copied, not the array itself, so the copy and the original share
        // one waveform buffer.
        c.waveformData = waveformData;
        return c;
    }

    public String getFilePath() { return filePath; }
    public String getFileName() { return fileName; }
    public long getDurationMs() { return durationMs; }
    public int getColor() { return color; }
    public String getFileType() { return fileType; }
    public void setFileType(String fileType) { this.fileType = fileType; }
    public long getFileSize() { return fileSize; }
    public void setFileSize(long fileSize) { this.fileSize = fileSize; }
    public long getTrimStartMs() { return trimStartMs; }
    public void setTrimStartMs(long trimStartMs) { this.trimStartMs = trimStartMs; }
    public long getTrimEndMs() { return trimEndMs; }
    public void setTrimEndMs(long trimEndMs) { this.trimEndMs = trimEndMs; }
    public float getVolume() { return volume; }
    public void setVolume(float volume) { this.volume = volume; }
    public long getFadeInMs() { return fadeInMs; }
    public void setFadeInMs(long fadeInMs) { this.fadeInMs = fadeInMs; }
    public long getFadeOutMs() { return fadeOutMs; }
    public void setFadeOutMs(long fadeOutMs) { this.fadeOutMs = fadeOutMs; }
    public long getOffsetMs() { return offsetMs; }
    public void setOffsetMs(long offsetMs) { this.offsetMs = offsetMs; }
    public void setWaveformData(float[] waveformData) { this.waveformData = waveformData; }

    /** The trimmed length. */
    public long getEffectiveDurationMs() {
        // Unlike a multitrack clip, speed does not apply here. A trim of 1500..9500 plays for 8000
        // ms.
        return trimEndMs - trimStartMs;
    }
}
