/*
 * Plain holder for one stored output, with a getter and a setter per column. The five-argument
 * constructor is for a new output. The empty constructor leaves every field at zero or null, to be
 * filled through the setters.
 */
package com.welteno.audio.editor.model;

/**
 * One saved output, a row of the Room table {@code projects} (see AppDatabase_Impl for the schema).
 */
public class AudioProject {
    private int id;
    private String name;
    private String filePath;
    private long duration;
    private String format;
    private long fileSize;
    /**
     * Milliseconds since the epoch, as System.currentTimeMillis gives.
     */
    private long createdAt;
    /**
     * Starts equal to createdAt; nothing in this class moves it later, so it changes only through
     * a setUpdatedAt call.
     */
    private long updatedAt;

    public AudioProject() {
    }

    // A new output: id 0 lets the insert assign the next id; both times start now.
    public AudioProject(String name, String filePath, long duration, String format, long fileSize) {
        this.name = name;
        this.filePath = filePath;
        this.duration = duration;
        this.format = format;
        this.fileSize = fileSize;
        this.createdAt = System.currentTimeMillis();
        this.updatedAt = this.createdAt;
    }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getFilePath() { return filePath; }
    public void setFilePath(String filePath) { this.filePath = filePath; }
    public long getDuration() { return duration; }
    public void setDuration(long duration) { this.duration = duration; }
    public String getFormat() { return format; }
    public void setFormat(String format) { this.format = format; }
    public long getFileSize() { return fileSize; }
    public void setFileSize(long fileSize) { this.fileSize = fileSize; }
    public long getCreatedAt() { return createdAt; }
    public void setCreatedAt(long createdAt) { this.createdAt = createdAt; }
    public long getUpdatedAt() { return updatedAt; }
    public void setUpdatedAt(long updatedAt) { this.updatedAt = updatedAt; }
}
