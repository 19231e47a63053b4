/*
 * Holds one process-wide Room database, built lazily with double-checked locking on the volatile
 * field so that concurrent first callers share one instance; the project DAO is reached through
 * it.
 */
package com.welteno.audio.editor.model;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

public abstract class AppDatabase extends RoomDatabase {
    public abstract ProjectDao projectDao();

    private static volatile AppDatabase instance;

    public static AppDatabase getInstance(final Context context) {
        if (instance == null) {
            synchronized (AppDatabase.class) {
                if (instance == null) {
                    // Passing the application context keeps the singleton from holding an
                    // activity, and main-thread queries are allowed for this instance.
                    instance = Room.databaseBuilder(context.getApplicationContext(),
                            AppDatabase.class, "audio_editor_database")
                            .allowMainThreadQueries()
                            .build();
                }
            }
        }
        return instance;
    }
}
