package com.jalrazo.audioeditor.mp3editor.musiceditor.glide;

/**
 * Glide model for the cover picture embedded in an audio file. Two covers of the same path are
 * equal, so Glide's caches find them.
 */
public class AudioCover {

    private final String path;

    public AudioCover(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AudioCover)) {
            return false;
        }
        String otherPath = ((AudioCover) o).path;
        return path == null ? otherPath == null : path.equals(otherPath);
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }
}
