package com.welteno.audio.editor.model;

import java.util.List;

/**
 * Access to the {@code projects} table; ProjectDao_Impl holds the SQL.
 */
public interface ProjectDao {
    long insert(AudioProject project);

    void delete(AudioProject project);

    void update(AudioProject project);

    void deleteById(int id);

    List<AudioProject> getAll();

    AudioProject getById(int id);
}
