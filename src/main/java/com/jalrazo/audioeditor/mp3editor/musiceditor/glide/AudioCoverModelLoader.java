/*
 * Factory builds the loader, and buildLoadData pairs each AudioCover with a cache key and a
 * fetcher. The fetcher does all its work inside loadData and reports through the callback before
 * returning, with either the picture bytes or an error. This is why cleanup and cancel are left
 * empty.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.glide;

import android.media.MediaMetadataRetriever;

import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;

import java.io.FileNotFoundException;
import java.nio.ByteBuffer;

/**
 * Lets Glide load an AudioCover: the fetcher reads the picture embedded in the audio file, and
 * Glide decodes those bytes like any image. A file with no picture fails the load, so the
 * request's placeholder stays.
 */
public class AudioCoverModelLoader implements ModelLoader<AudioCover, ByteBuffer> {

    @Override
    public LoadData<ByteBuffer> buildLoadData(@NonNull AudioCover audioCover, int width, int height, @NonNull Options options) {
        // The key is the AudioCover itself, whose equals and hashCode go by path, so requests for
        // one file share this key whatever width, height or options they ask for.
        return new LoadData<>(new ObjectKey(audioCover), new AudioCoverFetcher(audioCover));
    }

    @Override
    public boolean handles(@NonNull AudioCover audioCover) {
        // Every AudioCover is accepted, so a bad path shows up only later as a failed load.
        return true;
    }

    static class AudioCoverFetcher implements DataFetcher<ByteBuffer> {

        private final AudioCover audioCover;

        AudioCoverFetcher(AudioCover audioCover) {
            this.audioCover = audioCover;
        }

        @Override
        public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super ByteBuffer> callback) {
            // A new retriever is made for each load and freed in the finally block on every path.
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(audioCover.getPath());
                // getEmbeddedPicture gives null when the file has no picture, and the branch below
                // turns that into a failure.
                byte[] picture = retriever.getEmbeddedPicture();
                if (picture == null) {
                    callback.onLoadFailed(new FileNotFoundException("No cover in " + audioCover.getPath()));
                } else {
                    // wrap shares the array rather than copying it. The bytes stay in the
                    // picture's encoded form for Glide's decoders.
                    callback.onDataReady(ByteBuffer.wrap(picture));
                }
            } catch (Exception e) {
                callback.onLoadFailed(e);
            } finally {
                try {
                    retriever.release();
                } catch (Exception e) {
                    // Nothing is left to free when release itself fails.
                }
            }
        }

        @Override
        public void cleanup() {

        }

        /**
         * Left empty because loadData runs straight through, so a started load cannot be stopped
         * here.
         */
        @Override
        public void cancel() {

        }

        @NonNull
        @Override
        public Class<ByteBuffer> getDataClass() {
            return ByteBuffer.class;
        }

        @NonNull
        @Override
        public DataSource getDataSource() {
            return DataSource.LOCAL;
        }
    }

    public static class Factory implements ModelLoaderFactory<AudioCover, ByteBuffer> {

        @NonNull
        @Override
        public ModelLoader<AudioCover, ByteBuffer> build(@NonNull MultiModelLoaderFactory multiFactory) {
            return new AudioCoverModelLoader();
        }

        @Override
        public void teardown() {

        }
    }
}
