/*
 * Implements the abstract database for Room. The open delegate creates the projects table plus a
 * master table that records an identity hash, checks on each open that the live projects table
 * matches the expected columns, and then starts change tracking. The invalidation tracker watches
 * only projects, and clearing empties only that table. The project DAO is created on first request
 * and cached in a volatile field. The DAO declares no type converters, and no auto-migrations or
 * migration specs are listed.
 */
package com.welteno.audio.editor.model;

import androidx.annotation.NonNull;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenDelegate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.SQLite;
import androidx.sqlite.SQLiteConnection;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Volatile so that the unlocked fast-path read in projectDao sees a fully constructed DAO.
  private volatile ProjectDao _projectDao;

  @Override
  @NonNull
  protected RoomOpenDelegate createOpenDelegate() {
    // The first argument is schema version 1, and the two strings are the identity hashes Room
    // compares with the one stored in room_master_table.
    final RoomOpenDelegate _openDelegate = new RoomOpenDelegate(1, "bc8e732c9f23ab2ae11cfce4a9a20daf", "8315e7caeaec7b38135f8d89820a6d8c") {
      @Override
      public void createAllTables(@NonNull SQLiteConnection db) {
        // Columns that back primitive fields are NOT NULL, while the text columns accept NULL,
        // which matches the null checks in the DAO's bind code; ids come from AUTOINCREMENT.
        SQLite.execSQL(db, "CREATE TABLE IF NOT EXISTS `projects` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `filePath` TEXT, `duration` INTEGER NOT NULL, `format` TEXT, `fileSize` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL)");
        SQLite.execSQL(db, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // OR REPLACE keeps one fixed row, so recreating the tables overwrites the stored hash
        // instead of failing on the primary key.
        SQLite.execSQL(db, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'bc8e732c9f23ab2ae11cfce4a9a20daf')");
      }

      @Override
      public void dropAllTables(@NonNull SQLiteConnection db) {
        // Drops only the entity table; the master table is left in place.
        SQLite.execSQL(db, "DROP TABLE IF EXISTS `projects`");
      }

      @Override
      public void onCreate(@NonNull SQLiteConnection db) {
      }

      @Override
      public void onOpen(@NonNull SQLiteConnection db) {
        // Sets up change tracking on every open, so writes to projects notify observers.
        internalInitInvalidationTracker(db);
      }

      @Override
      public void onPreMigrate(@NonNull SQLiteConnection db) {
        // Removes full-text-search sync triggers before migrating.
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(@NonNull SQLiteConnection db) {
      }

      @Override
      @NonNull
      public RoomOpenDelegate.ValidationResult onValidateSchema(@NonNull SQLiteConnection db) {
        // The expected shape uses Column(name, type, notNull, primaryKeyPosition, default,
        // createdFrom): id is the only primary key, at position 1, and only id, duration,
        // fileSize, createdAt and updatedAt are NOT NULL.
        final HashMap<String, TableInfo.Column> _columnsProjects = new HashMap<String, TableInfo.Column>(8);
        _columnsProjects.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsProjects.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, 1));
        _columnsProjects.put("filePath", new TableInfo.Column("filePath", "TEXT", false, 0, null, 1));
        _columnsProjects.put("duration", new TableInfo.Column("duration", "INTEGER", true, 0, null, 1));
        _columnsProjects.put("format", new TableInfo.Column("format", "TEXT", false, 0, null, 1));
        _columnsProjects.put("fileSize", new TableInfo.Column("fileSize", "INTEGER", true, 0, null, 1));
        _columnsProjects.put("createdAt", new TableInfo.Column("createdAt", "INTEGER", true, 0, null, 1));
        _columnsProjects.put("updatedAt", new TableInfo.Column("updatedAt", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysProjects = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesProjects = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoProjects = new TableInfo("projects", _columnsProjects, _foreignKeysProjects, _indicesProjects);
        // Reads the table as it actually exists on the open connection, for comparison with the
        // expected shape.
        final TableInfo _existingProjects = TableInfo.read(db, "projects");
        // Any difference in columns, foreign keys or indices fails validation, and the message
        // prints both shapes so the mismatch can be seen.
        if (!_infoProjects.equals(_existingProjects)) {
          return new RoomOpenDelegate.ValidationResult(false, "projects(com.welteno.audio.editor.model.AudioProject).\n"
                  + " Expected:\n" + _infoProjects + "\n"
                  + " Found:\n" + _existingProjects);
        }
        return new RoomOpenDelegate.ValidationResult(true, null);
      }
    };
    return _openDelegate;
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Projects is the only observed table, and there are no shadow or view mappings.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "projects");
  }

  @Override
  public void clearAllTables() {
    // The false flag says that no foreign keys are involved, which matches the empty foreign-key
    // set used in validation.
    super.performClear(false, "projects");
  }

  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(ProjectDao.class, ProjectDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  @Override
  public ProjectDao projectDao() {
    // Double-checked locking: the common path returns without locking, and the second check under
    // the lock stops two threads from each creating a DAO.
    if (_projectDao != null) {
      return _projectDao;
    } else {
      synchronized(this) {
        if(_projectDao == null) {
          _projectDao = new ProjectDao_Impl(this);
        }
        return _projectDao;
      }
    }
  }
}
