package com.welteno.audio.editor.model;

import android.net.Uri;

/**
 * One audio file offered by the picker: a MediaStore row, or a document picked through the system
 * file picker (negative id).
 */
public class LocalAudioItem {

    private final long id;
    private final Uri uri;
    /** File path from the media store's data column; the picker does not fill it (null). */
    private final String path;
    private final String name;
    private final long durationMs;
    private final long sizeBytes;
    private final String format;
    private final String folderName;
    private final String folderPath;
    private final long dateAddedSeconds;

    public LocalAudioItem(long id, Uri uri, String path, String name, long durationMs, long sizeBytes,
                          String format, String folderName, String folderPath, long dateAddedSeconds) {
        this.id = id;
        this.uri = uri;
        this.path = path;
        this.name = name;
        this.durationMs = durationMs;
        this.sizeBytes = sizeBytes;
        this.format = format;
        this.folderName = folderName;
        this.folderPath = folderPath;
        this.dateAddedSeconds = dateAddedSeconds;
    }

    public long getId() { return id; }
    public Uri getUri() { return uri; }
    public String getPath() { return path; }
    public String getName() { return name; }
    public long getDurationMs() { return durationMs; }
    public long getSizeBytes() { return sizeBytes; }
    public String getFormat() { return format; }
    public String getFolderName() { return folderName; }
    public String getFolderPath() { return folderPath; }
    public long getDateAddedSeconds() { return dateAddedSeconds; }
}
