/*
 * Holds one merger entry: the source file's path, name, full length and row colour, which are
 * fixed, plus the editable trim, gain, fades and overlap. A new track starts untrimmed, because
 * trimEndMs begins at the full duration. copy() builds an independent instance with the same
 * values. getEffectiveDurationMs() turns the trim bounds into a played length, and getTrackColor()
 * maps a row index onto the shared colour cycle.
 */
package com.welteno.audio.editor.model;

/**
 * One file of the merger: played after the previous track (pulled back by its overlap), trimmed, with its own gain
 * and fades. Times are milliseconds of the source file.
 */
public class MergeTrack {

    // Row and segment-bar colours, cycling.
    private static final int[] TRACK_COLORS = {
            0xFF14A3FF, 0xFF32C967, 0xFFEA5C33, 0xFF7B3CF0,
            0xFFF09C1E, 0xFFACD126, 0xFF1DCFCB, 0xFFDC6FED,
            0xFF557BF6, 0xFFFF527D
    };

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
     * How far this track is pulled back onto the previous one. The default of 0 places it right
     * after the previous track.
     */
    private long overlapWithPreviousMs;

    public MergeTrack(String filePath, String fileName, long durationMs, int color) {
        this.filePath = filePath;
        this.fileName = fileName;
        this.durationMs = durationMs;
        this.color = color;
        // An untrimmed track plays the whole file. For a 90000 ms file the trim is 0..90000, so
        // the effective length is 90000.
        this.trimEndMs = durationMs;
    }

    public static int getTrackColor(int index) {
        // Math.abs and then modulo wrap any index onto the ten colours. Index 12 gives slot 2, and
        // index -3 gives slot 3.
        return TRACK_COLORS[Math.abs(index) % TRACK_COLORS.length];
    }

    public MergeTrack copy() {
        // The constructor resets trimEndMs to the full duration, so the trim is copied only after
        // this call to overwrite that default.
        MergeTrack c = new MergeTrack(filePath, fileName, durationMs, color);
        c.fileType = fileType;
        c.fileSize = fileSize;
        c.trimStartMs = trimStartMs;
        c.trimEndMs = trimEndMs;
        c.volume = volume;
        c.fadeInMs = fadeInMs;
        c.fadeOutMs = fadeOutMs;
        c.overlapWithPreviousMs = overlapWithPreviousMs;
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
    public long getOverlapWithPreviousMs() { return overlapWithPreviousMs; }
    public void setOverlapWithPreviousMs(long overlapWithPreviousMs) { this.overlapWithPreviousMs = overlapWithPreviousMs; }

    /** The trimmed length. */
    public long getEffectiveDurationMs() {
        // With a trim of 2000..7000 this is 5000 ms. The overlap is not subtracted here.
        return trimEndMs - trimStartMs;
    }
}
