/*
 * Writes a copy of an audio file with new tag values by passing an ffmpeg argument list to the
 * inherited execute(String[]). The cover flag and the cover path pick one of three argument lists.
 * All three copy streams with -c copy and set the same seven -metadata keys, and Java string
 * concatenation turns a null field into the text null.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.tag.command;

import android.text.TextUtils;

import com.jalrazo.audioeditor.mp3editor.musiceditor.base.command.BaseCommand;

public class TagCommand extends BaseCommand {

    private final String title;
    private final String artist;
    private final String album;
    private final String composer;
    private final String date;
    private final String disc;
    private final String track;
    private final String coverPath;
    private final String inputPath;
    private final String outputPath;
    /**
     * When false, the cover fields are ignored and the input streams go through ffmpeg's default
     * stream selection, changed only in their tags.
     */
    private final boolean isCoverChanged;

    public TagCommand(String title, String artist, String album, String composer, String date, String disc,
                      String track, String coverPath, String inputPath, String outputPath, boolean isCoverChanged) {
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.composer = composer;
        this.date = date;
        this.disc = disc;
        this.track = track;
        this.coverPath = coverPath;
        this.inputPath = inputPath;
        this.outputPath = outputPath;
        this.isCoverChanged = isCoverChanged;
    }

    @Override
    public void execute() {
        if (isCoverChanged) {
            // An empty cover path means the cover was removed: -vn drops video streams, where an
            // embedded picture is held, so only audio is written.
            if (TextUtils.isEmpty(coverPath)) {
                execute(new String[]{
                        "ffmpeg", "-i", inputPath, "-vn", "-c", "copy",
                        "-metadata", "title=" + title, "-metadata", "artist=" + artist, "-metadata", "album=" + album,
                        "-metadata", "composer=" + composer, "-metadata", "date=" + date, "-metadata", "disc=" + disc,
                        "-metadata", "track=" + track, outputPath});
            } else {
                // -map 0:0 takes the first stream of the audio input and -map 1:0 the first stream
                // of the cover image, so the new picture replaces any old one.
                execute(new String[]{
                        "ffmpeg", "-i", inputPath, "-i", coverPath, "-map", "0:0", "-map", "1:0", "-c", "copy",
                        "-metadata", "title=" + title, "-metadata", "artist=" + artist, "-metadata", "album=" + album,
                        "-metadata", "composer=" + composer, "-metadata", "date=" + date, "-metadata", "disc=" + disc,
                        "-metadata", "track=" + track, outputPath});
            }
        } else {
            execute(new String[]{
                    "ffmpeg", "-i", inputPath, "-c", "copy",
                    "-metadata", "title=" + title, "-metadata", "artist=" + artist, "-metadata", "album=" + album,
                    "-metadata", "composer=" + composer, "-metadata", "date=" + date, "-metadata", "disc=" + disc,
                    "-metadata", "track=" + track, outputPath});
        }
    }

}
