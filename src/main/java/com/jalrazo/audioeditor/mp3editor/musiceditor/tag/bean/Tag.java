/*
 * Plain holder with one getter and one setter per field and no checks. Each field starts null
 * until it is set, so a tag that the file lacks can stay null.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.tag.bean;

/**
 * The tags read from one audio file, all as text; path is the file they were read from.
 */
public class Tag {

    private String title;
    private String artist;
    private String album;
    private String composer;
    /**
     * Year, disc and track are strings like the rest, so whatever text the file holds is kept
     * without parsing.
     */
    private String year;
    private String disc;
    private String track;
    private String path;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getComposer() {
        return composer;
    }

    public void setComposer(String composer) {
        this.composer = composer;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getDisc() {
        return disc;
    }

    public void setDisc(String disc) {
        this.disc = disc;
    }

    public String getTrack() {
        return track;
    }

    public void setTrack(String track) {
        this.track = track;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
