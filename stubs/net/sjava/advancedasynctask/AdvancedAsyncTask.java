// Stand-in for net.sjava.advancedasynctask.AdvancedAsyncTask (AdvancedAsyncTask library, not served by a Maven
// registry), with the members the music editor's base/source/AsyncSource calls: AsyncTask's contract on an
// executor of its own. onPreExecute runs on the calling thread, doInBackground on the executor, onProgressUpdate and
// onPostExecute (or onCancelled after cancel) on the main thread; getStatus() reports PENDING, RUNNING or FINISHED.
package net.sjava.advancedasynctask;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs doInBackground once on the given executor through a FutureTask, after calling onPreExecute
 * on the caller's thread; a second executeOnExecutor throws because status has left PENDING. When
 * the future completes, its result or its cancellation is posted to the main looper, which calls
 * onPostExecute or onCancelled and then sets FINISHED. publishProgress posts to the same looper
 * and is dropped once cancel has been called. The shared pool's daemon threads number the
 * processor count, at least two, and time out after 30 idle seconds.
 */
public abstract class AdvancedAsyncTask<Params, Progress, Result> {

    private static final int POOL_SIZE = Math.max(2, Runtime.getRuntime().availableProcessors());

    private static final ThreadPoolExecutor THREAD_POOL_EXECUTOR;

    static {
        ThreadFactory threadFactory = new ThreadFactory() {
            private final AtomicInteger count = new AtomicInteger(1);

            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "AdvancedAsyncTask #" + count.getAndIncrement());
                thread.setDaemon(true);
                return thread;
            }
        };
        THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(POOL_SIZE, POOL_SIZE, 30, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), threadFactory);
        THREAD_POOL_EXECUTOR.allowCoreThreadTimeOut(true);
    }

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private volatile AdvancedAsyncTaskStatus status = AdvancedAsyncTaskStatus.PENDING;
    private final AtomicBoolean cancelled = new AtomicBoolean();
    private FutureTask<Result> future;

    public static Executor getThreadPoolExecutor() {
        return THREAD_POOL_EXECUTOR;
    }

    protected void onPreExecute() {
    }

    @SuppressWarnings("unchecked")
    protected abstract Result doInBackground(Params... params);

    @SuppressWarnings("unchecked")
    protected void onProgressUpdate(Progress... values) {
    }

    protected void onPostExecute(Result result) {
    }

    protected void onCancelled() {
    }

    public final AdvancedAsyncTaskStatus getStatus() {
        return status;
    }

    public final boolean isCancelled() {
        return cancelled.get();
    }

    @SafeVarargs
    public final AdvancedAsyncTask<Params, Progress, Result> executeOnExecutor(Executor executor, final Params... params) {
        if (status != AdvancedAsyncTaskStatus.PENDING) {
            throw new IllegalStateException("Cannot execute task: the task is " + status);
        }
        status = AdvancedAsyncTaskStatus.RUNNING;
        onPreExecute();
        future = new FutureTask<Result>(new Callable<Result>() {
            @Override
            public Result call() {
                return doInBackground(params);
            }
        }) {
            @Override
            protected void done() {
                Result result = null;
                try {
                    result = get();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                } catch (ExecutionException e) {
                    // As AsyncTask does: a failure in doInBackground is not a result; it is thrown on the worker.
                    throw new RuntimeException("An error occurred while executing doInBackground()", e.getCause());
                } catch (CancellationException e) {
                    // cancel() was called: finish() reports onCancelled
                }
                postFinish(result);
            }
        };
        executor.execute(future);
        return this;
    }

    public final boolean cancel(boolean mayInterruptIfRunning) {
        cancelled.set(true);
        return future != null && future.cancel(mayInterruptIfRunning);
    }

    @SafeVarargs
    protected final void publishProgress(final Progress... values) {
        if (isCancelled()) {
            return;
        }
        MAIN_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                onProgressUpdate(values);
            }
        });
    }

    private void postFinish(final Result result) {
        MAIN_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                if (isCancelled()) {
                    onCancelled();
                } else {
                    onPostExecute(result);
                }
                status = AdvancedAsyncTaskStatus.FINISHED;
            }
        });
    }
}
