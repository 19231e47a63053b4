/*
 * Reports a caught exception to Firebase Crashlytics as a non-fatal event instead of rethrowing
 * it.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.common;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class CommonException {
    public static void crash(Throwable e) {
        FirebaseCrashlytics.getInstance().recordException(e);
    }
}
