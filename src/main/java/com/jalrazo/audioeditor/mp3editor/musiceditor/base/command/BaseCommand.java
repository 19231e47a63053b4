package com.jalrazo.audioeditor.mp3editor.musiceditor.base.command;

import android.os.Handler;
import android.os.Looper;

import com.arthenica.ffmpegkit.FFmpegKit;
import com.arthenica.ffmpegkit.FFmpegSession;
import com.arthenica.ffmpegkit.FFmpegSessionCompleteCallback;
import com.arthenica.ffmpegkit.Log;
import com.arthenica.ffmpegkit.LogCallback;
import com.arthenica.ffmpegkit.ReturnCode;
import com.arthenica.ffmpegkit.Statistics;
import com.arthenica.ffmpegkit.StatisticsCallback;
import com.jalrazo.audioeditor.mp3editor.musiceditor.common.CommonException;
import com.jalrazo.audioeditor.mp3editor.musiceditor.common.DurationFormatter;
import com.jalrazo.audioeditor.mp3editor.musiceditor.common.PreferenceManager;

import java.util.Arrays;

/**
 * Runs ffmpeg argument lists, written as on a command line with "ffmpeg" first, through FFmpegKit
 * off the main thread. Every Listener callback is delivered on the main thread, because callers
 * touch dialogs, toasts and views from them.
 */
public abstract class BaseCommand {

    private final Handler handler = new Handler(Looper.getMainLooper());

    private Listener listener;

    public BaseCommand() {
    }

    public abstract void execute();

    /**
     * Runs the lists one after the other; a command with several steps (e.g. cut, cut, join)
     * passes them all. It succeeds only when every step returns 0, and stops at the first step
     * that does not.
     */
    protected void execute(String[]... commands) {
        postStart();
        run(commands, 0);
    }

    private void run(final String[][] commands, final int index) {
        try {
            // FFmpegKit takes the arguments without the program name.
            String[] arguments = Arrays.copyOfRange(commands[index], 1, commands[index].length);
            FFmpegKit.executeWithArgumentsAsync(arguments, new FFmpegSessionCompleteCallback() {
                @Override
                public void apply(FFmpegSession session) {
                    if (!ReturnCode.isSuccess(session.getReturnCode())) {
                        postFailure();
                    } else if (index + 1 < commands.length) {
                        run(commands, index + 1);
                    } else {
                        postSuccess();
                    }
                }
            }, new LogCallback() {
                @Override
                public void apply(Log log) {

                }
            }, new StatisticsCallback() {
                @Override
                public void apply(Statistics statistics) {
                    // The progress text is the length of output written so far, e.g. "01:05".
                    postProgress(DurationFormatter.format((int) statistics.getTime()));
                }
            });
        } catch (Exception e) {
            CommonException.crash(e);
            postFailure();
        }
    }

    private void postStart() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onStart();
                }
            }
        });
    }

    private void postProgress(final String text) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onProgress(text);
                }
            }
        });
    }

    private void postSuccess() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The rating prompt on the main screen waits for the first finished process.
                PreferenceManager.getInstance().setFirstProcessFinish(true);
                if (listener != null) {
                    listener.onSuccess();
                }
            }
        });
    }

    private void postFailure() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onFailure();
                }
            }
        });
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        void onStart();

        void onProgress(String text);

        void onSuccess();

        void onFailure();
    }
}
