/*
 * Holds shared constants: the key strings for song tag fields from title to year, folder names, a
 * text extension, an image MIME wildcard and one integer code. Nothing here computes anything;
 * other code only reads these values.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.tag.util;

public class TagConstants {

    public static final String TITLE = "title";
    public static final String ARTIST = "artist";
    public static final String COMPOSER = "composer";
    public static final String ALBUM = "album";
    public static final String TRACK = "track";
    public static final String DISC = "disc";
    public static final String YEAR = "year";

    public static final int PICK_IMAGE = 10001;

    public static final String PHOTO_DIR = "Phone";

    public static final String AUDIO_DIR = "Audio";

    public static final String PARSE_DIR = "Parse";

    public static final String TXT = "txt";

    public static final String IMAGE_MIME_TYPE = "image/*";
}
