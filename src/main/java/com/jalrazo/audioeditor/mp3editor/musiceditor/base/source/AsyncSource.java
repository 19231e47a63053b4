/*
 * Wraps an AdvancedAsyncTask so a subclass only supplies the background work in onBackground,
 * while start, progress, finish and error events reach one optional listener. Each execute call
 * first cancels and drops any task still held, so one AsyncSource runs at most one task at a time.
 * The task's callbacks go to the protected hooks onStart, onProgress and onFinish, and each hook
 * forwards to the listener if one is set. onError fires only when building or launching the task
 * throws, not for failures inside onBackground.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.base.source;

import com.jalrazo.audioeditor.mp3editor.musiceditor.common.CommonException;

import net.sjava.advancedasynctask.AdvancedAsyncTask;
import net.sjava.advancedasynctask.AdvancedAsyncTaskStatus;

public abstract class AsyncSource<P, R> {
    private AsyncSourceListener<R> asyncSourceListener;
    private AdvancedAsyncTask<P, Integer, R> asyncTask;

    @SuppressWarnings("unchecked")
    public void execute(P... data) {
        try {
            cancel();
            asyncTask = new AdvancedAsyncTask<P, Integer, R>() {
                @Override
                protected void onPreExecute() {
                    AsyncSource.this.onStart();
                }

                @Override
                protected R doInBackground(P... params) {
                    return AsyncSource.this.onBackground(params);
                }

                @Override
                protected void onProgressUpdate(Integer... values) {
                    AsyncSource.this.onProgress(values);
                }

                @Override
                protected void onPostExecute(R result) {
                    AsyncSource.this.onFinish(result);
                }
            };
            asyncTask.executeOnExecutor(AdvancedAsyncTask.getThreadPoolExecutor(), data);
        } catch (Exception e) {
            onError();
            CommonException.crash(e);
        }
    }

    /**
     * cancel(true) asks for interruption of a running task; clearing the field afterwards makes
     * isFinished report true and makes repeated calls do nothing.
     */
    public void cancel() {
        try {
            if (asyncTask != null) {
                asyncTask.cancel(true);
                asyncTask = null;
            }
        } catch (Exception e) {
            CommonException.crash(e);
        }
    }

    /**
     * True when no task is held (never started, or cancelled) or the held task has reached
     * FINISHED.
     */
    public boolean isFinished() {
        return asyncTask == null || AdvancedAsyncTaskStatus.FINISHED == asyncTask.getStatus();
    }

    protected void onStart() {
        if (asyncSourceListener != null) {
            asyncSourceListener.onStart();
        }
    }

    protected abstract R onBackground(P... data);

    /**
     * Only the first progress value is forwarded; an empty or null array is ignored, so publishing
     * several values passes just the first.
     */
    protected void onProgress(Integer... values) {
        try {
            if (asyncSourceListener != null && values != null && values.length > 0) {
                int progress = values[0];
                asyncSourceListener.onProgress(progress);
            }
        } catch (Exception e) {
            CommonException.crash(e);
        }
    }

    protected void onFinish(R result) {
        if (asyncSourceListener != null) {
            asyncSourceListener.onFinish(result);
        }
    }

    protected void onError() {
        if (asyncSourceListener != null) {
            asyncSourceListener.onError();
        }
    }

    public void setAsyncSourceListener(AsyncSourceListener<R> asyncSourceListener) {
        this.asyncSourceListener = asyncSourceListener;
    }

    /**
     * Every method is an empty default, so listeners override only the events they need.
     */
    public static abstract class AsyncSourceListener<R> {
        public void onStart() {

        }

        public void onProgress(int progress) {

        }

        public void onFinish(R result) {

        }

        public void onError() {

        }
    }
}
