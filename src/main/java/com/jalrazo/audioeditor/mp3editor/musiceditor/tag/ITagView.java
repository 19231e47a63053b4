/*
 * Methods the tag-editing screen offers its presenter: it fills the fields from a Tag, sets or
 * clears the cover, returns the edited values and finishes.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.tag;

import android.app.Activity;

import com.jalrazo.audioeditor.mp3editor.musiceditor.tag.bean.Tag;

public interface ITagView {
    void onInitFinish(Tag tag);
    void setCover(String url);
    void removeCover();
    void doFinish();
    String getName();
    String getArtist();
    String getAlbum();
    String getComposer();
    int getYear();
    int getDisc();
    int getTrack();
    Activity getActivity();
    boolean isFinishing();
}
