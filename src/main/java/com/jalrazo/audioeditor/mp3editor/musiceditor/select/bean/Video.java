package com.jalrazo.audioeditor.mp3editor.musiceditor.select.bean;

import java.io.Serializable;

/**
 * One video file. It travels between screens as an intent extra, so it is Serializable.
 */
public class Video implements Serializable {

    private String title;
    private String path;
    /**
     * In milliseconds.
     */
    private int duration;
    private long size;
    /**
     * Never null, because callers lower-case it for the output name.
     */
    private String extension = "";
    /**
     * 1 idle, 2 playing; the lists draw only these two states.
     */
    private int state = 1;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
