/*
 * Keeps an in-memory map from random UUID job ids to render jobs, each pairing a track with the
 * listeners to call when its render is done. A caller creates a job and passes its id around.
 * Other code adds or removes listeners by that id, notifyJob calls them with the job's track, and
 * removeJob drops the entry. Calls with a null or unknown id do nothing, because getJob returns
 * null for them.
 */
package com.welteno.audio.editor.ui.multitrack.fx;

import com.welteno.audio.editor.model.TrackData;

public final class TrackFxRegistry {

    /**
     * Entries stay in the map until removeJob is called for their id.
     */
    private static final java.util.Map<String, RenderJob> jobs = new java.util.HashMap<>();

    public interface RenderListener {
        void onRendered(TrackData trackData);
    }

    public static final class RenderJob {
        public final TrackData data;
        private final java.util.List<RenderListener> listeners = new java.util.ArrayList<>();

        RenderJob(TrackData data, RenderListener listener) {
            this.data = data;
            if (listener != null) {
                listeners.add(listener);
            }
        }

        void addListener(RenderListener listener) {
            // Skipping duplicates gives one registration a single callback per notify.
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
        }

        void removeListener(RenderListener listener) {
            if (listener != null) {
                listeners.remove(listener);
            }
        }

        void notifyListeners() {
            // Looping over a copy lets a listener add or remove listeners from inside onRendered
            // without a ConcurrentModificationException.
            for (RenderListener listener : new java.util.ArrayList<>(listeners)) {
                listener.onRendered(data);
            }
        }
    }

    public static String createJob(TrackData trackData, RenderListener listener) {
        String id = java.util.UUID.randomUUID().toString();
        jobs.put(id, new RenderJob(trackData, listener));
        return id;
    }

    public static RenderJob getJob(String jobId) {
        return jobId != null ? jobs.get(jobId) : null;
    }

    public static void addListener(String jobId, RenderListener listener) {
        RenderJob job = getJob(jobId);
        if (job != null) {
            job.addListener(listener);
        }
    }

    public static void removeListener(String jobId, RenderListener listener) {
        RenderJob job = getJob(jobId);
        if (job != null) {
            job.removeListener(listener);
        }
    }

    public static void notifyJob(String jobId) {
        RenderJob job = getJob(jobId);
        if (job != null) {
            job.notifyListeners();
        }
    }

    public static void removeJob(String jobId) {
        if (jobId != null) {
            jobs.remove(jobId);
        }
    }
}
