/*
 * Runs the projects table's SQL for the DAO. Three statement adapters, built once in the
 * constructor, bind an AudioProject's fields into the insert, delete and update statements, while
 * deleteById, getAll and getById prepare their own SQL. Each method goes through
 * DBUtil.performBlocking on the shared database: writes ask for a writable transaction, and reads
 * ask for a read-only call with no transaction. Reads map each row back, column by column, into a
 * new AudioProject, turning SQL NULL into null for the three text fields.
 */
package com.welteno.audio.editor.model;

import androidx.annotation.NonNull;
import androidx.room.EntityDeleteOrUpdateAdapter;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteStatement;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ProjectDao_Impl implements ProjectDao {
  // The shared database that every method hands to performBlocking.
  private final RoomDatabase db;

  // Binds all eight columns for insert; it is reused by insert.
  private final EntityInsertAdapter<AudioProject> insertAdapter;

  // Binds only the id, so the other field values of the passed project do not affect what is
  // deleted.
  private final EntityDeleteOrUpdateAdapter<AudioProject> deleteAdapter;

  // Binds all eight columns plus the id again as the WHERE key.
  private final EntityDeleteOrUpdateAdapter<AudioProject> updateAdapter;

  public ProjectDao_Impl(@NonNull final RoomDatabase __db) {
    this.db = __db;
    this.insertAdapter = new EntityInsertAdapter<AudioProject>() {
      @Override
      @NonNull
      protected String createQuery() {
        // nullif(?, 0) turns id 0 into NULL, so an unsaved project gets a fresh AUTOINCREMENT id.
        // For example, id 0 is stored under the next free id, while id 5 replaces any existing row
        // 5 because of OR REPLACE.
        return "INSERT OR REPLACE INTO `projects` (`id`,`name`,`filePath`,`duration`,`format`,`fileSize`,`createdAt`,`updatedAt`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          final AudioProject entity) {
        // Parameter positions 1 to 8 follow the column order listed in the INSERT.
        statement.bindLong(1, entity.getId());
        // Null text is bound as SQL NULL, which the nullable name, filePath and format columns
        // accept.
        if (entity.getName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getName());
        }
        if (entity.getFilePath() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getFilePath());
        }
        // Primitive long fields have no null case and are bound directly.
        statement.bindLong(4, entity.getDuration());
        if (entity.getFormat() == null) {
          statement.bindNull(5);
        } else {
          statement.bindText(5, entity.getFormat());
        }
        statement.bindLong(6, entity.getFileSize());
        statement.bindLong(7, entity.getCreatedAt());
        statement.bindLong(8, entity.getUpdatedAt());
      }
    };
    this.deleteAdapter = new EntityDeleteOrUpdateAdapter<AudioProject>() {
      @Override
      @NonNull
      protected String createQuery() {
        return "DELETE FROM `projects` WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          final AudioProject entity) {
        statement.bindLong(1, entity.getId());
      }
    };
    this.updateAdapter = new EntityDeleteOrUpdateAdapter<AudioProject>() {
      @Override
      @NonNull
      protected String createQuery() {
        // Both SET id and WHERE id take the entity's id, so the key is written back to itself; OR
        // ABORT makes a constraint failure abort the statement.
        return "UPDATE OR ABORT `projects` SET `id` = ?,`name` = ?,`filePath` = ?,`duration` = ?,`format` = ?,`fileSize` = ?,`createdAt` = ?,`updatedAt` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          final AudioProject entity) {
        statement.bindLong(1, entity.getId());
        if (entity.getName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getName());
        }
        if (entity.getFilePath() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getFilePath());
        }
        statement.bindLong(4, entity.getDuration());
        if (entity.getFormat() == null) {
          statement.bindNull(5);
        } else {
          statement.bindText(5, entity.getFormat());
        }
        statement.bindLong(6, entity.getFileSize());
        statement.bindLong(7, entity.getCreatedAt());
        statement.bindLong(8, entity.getUpdatedAt());
        // The ninth parameter is the WHERE key, so an id that matches no row changes nothing.
        statement.bindLong(9, entity.getId());
      }
    };
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // The entity uses only column types SQLite maps directly, so no converters are needed.
    return Collections.emptyList();
  }

  @Override
  public long insert(final AudioProject project) {
    // Returns the row id reported for the inserted row, which is the new AUTOINCREMENT value when
    // the id was 0.
    return DBUtil.performBlocking(db, false, true, (__db) -> {
      final long _result = insertAdapter.insertAndReturnId(__db, project);
      return _result;
    });
  }

  @Override
  public void delete(final AudioProject project) {
    DBUtil.performBlocking(db, false, true, (__db) -> {
      // The row is matched only by id, so a project with an unsaved id of 0 matches no row.
      deleteAdapter.handle(__db, project);
      return null;
    });
  }

  @Override
  public void update(final AudioProject project) {
    DBUtil.performBlocking(db, false, true, (__db) -> {
      updateAdapter.handle(__db, project);
      return null;
    });
  }

  @Override
  public void deleteById(final int id) {
    DBUtil.performBlocking(db, false, true, (__db) -> {
      // Deletes by raw id without building an entity, and an id with no row removes nothing.
      final String _sql = "DELETE FROM projects WHERE id = ?";
      final SQLiteStatement _stmt = __db.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, id);
        // One step runs the DELETE, which returns no rows to iterate.
        _stmt.step();
      } finally {
        // Closed in finally so that a failed bind or step still releases the prepared statement.
        _stmt.close();
      }
      return null;
    });
  }

  @Override
  @NonNull
  public List<AudioProject> getAll() {
    // Orders by the most recent updatedAt first.
    final String _sql = "SELECT * FROM projects ORDER BY updatedAt DESC";
    return DBUtil.performBlocking(db, true, false, (__db) -> {
      final SQLiteStatement _stmt = __db.prepare(_sql);
      try {
        // Column indexes are looked up by name once before the loop, so the column order from
        // SELECT * does not matter, and a missing column throws.
        final int _cursorIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _cursorIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
        final int _cursorIndexOfFilePath = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "filePath");
        final int _cursorIndexOfDuration = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "duration");
        final int _cursorIndexOfFormat = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "format");
        final int _cursorIndexOfFileSize = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "fileSize");
        final int _cursorIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdAt");
        final int _cursorIndexOfUpdatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "updatedAt");
        final List<AudioProject> _result = new ArrayList<AudioProject>();
        // step returns false after the last row, so an empty table gives an empty list rather than
        // null.
        while (_stmt.step()) {
          final AudioProject _item;
          _item = new AudioProject();
          final int _tmpId;
          // The stored long is narrowed by a cast to the entity's int id.
          _tmpId = (int) (_stmt.getLong(_cursorIndexOfId));
          _item.setId(_tmpId);
          final String _tmpName;
          // A text column is read only when it is non-NULL; otherwise the field is set to null.
          if (_stmt.isNull(_cursorIndexOfName)) {
            _tmpName = null;
          } else {
            _tmpName = _stmt.getText(_cursorIndexOfName);
          }
          _item.setName(_tmpName);
          final String _tmpFilePath;
          if (_stmt.isNull(_cursorIndexOfFilePath)) {
            _tmpFilePath = null;
          } else {
            _tmpFilePath = _stmt.getText(_cursorIndexOfFilePath);
          }
          _item.setFilePath(_tmpFilePath);
          final long _tmpDuration;
          // The numeric columns are NOT NULL by schema, so they are read without a null check.
          _tmpDuration = _stmt.getLong(_cursorIndexOfDuration);
          _item.setDuration(_tmpDuration);
          final String _tmpFormat;
          if (_stmt.isNull(_cursorIndexOfFormat)) {
            _tmpFormat = null;
          } else {
            _tmpFormat = _stmt.getText(_cursorIndexOfFormat);
          }
          _item.setFormat(_tmpFormat);
          final long _tmpFileSize;
          _tmpFileSize = _stmt.getLong(_cursorIndexOfFileSize);
          _item.setFileSize(_tmpFileSize);
          final long _tmpCreatedAt;
          _tmpCreatedAt = _stmt.getLong(_cursorIndexOfCreatedAt);
          _item.setCreatedAt(_tmpCreatedAt);
          final long _tmpUpdatedAt;
          _tmpUpdatedAt = _stmt.getLong(_cursorIndexOfUpdatedAt);
          _item.setUpdatedAt(_tmpUpdatedAt);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public AudioProject getById(final int id) {
    final String _sql = "SELECT * FROM projects WHERE id = ?";
    // Read-only and outside a transaction, the same as getAll.
    return DBUtil.performBlocking(db, true, false, (__db) -> {
      final SQLiteStatement _stmt = __db.prepare(_sql);
      try {
        int _argIndex = 1;
        // The single placeholder takes the requested id.
        _stmt.bindLong(_argIndex, id);
        final int _cursorIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _cursorIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
        final int _cursorIndexOfFilePath = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "filePath");
        final int _cursorIndexOfDuration = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "duration");
        final int _cursorIndexOfFormat = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "format");
        final int _cursorIndexOfFileSize = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "fileSize");
        final int _cursorIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdAt");
        final int _cursorIndexOfUpdatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "updatedAt");
        final AudioProject _result;
        // Only the first row is read, and since id is the primary key, at most one row can match.
        if (_stmt.step()) {
          _result = new AudioProject();
          final int _tmpId;
          _tmpId = (int) (_stmt.getLong(_cursorIndexOfId));
          _result.setId(_tmpId);
          final String _tmpName;
          if (_stmt.isNull(_cursorIndexOfName)) {
            _tmpName = null;
          } else {
            _tmpName = _stmt.getText(_cursorIndexOfName);
          }
          _result.setName(_tmpName);
          final String _tmpFilePath;
          if (_stmt.isNull(_cursorIndexOfFilePath)) {
            _tmpFilePath = null;
          } else {
            _tmpFilePath = _stmt.getText(_cursorIndexOfFilePath);
          }
          _result.setFilePath(_tmpFilePath);
          final long _tmpDuration;
          _tmpDuration = _stmt.getLong(_cursorIndexOfDuration);
          _result.setDuration(_tmpDuration);
          final String _tmpFormat;
          if (_stmt.isNull(_cursorIndexOfFormat)) {
            _tmpFormat = null;
          } else {
            _tmpFormat = _stmt.getText(_cursorIndexOfFormat);
          }
          _result.setFormat(_tmpFormat);
          final long _tmpFileSize;
          _tmpFileSize = _stmt.getLong(_cursorIndexOfFileSize);
          _result.setFileSize(_tmpFileSize);
          final long _tmpCreatedAt;
          _tmpCreatedAt = _stmt.getLong(_cursorIndexOfCreatedAt);
          _result.setCreatedAt(_tmpCreatedAt);
          final long _tmpUpdatedAt;
          _tmpUpdatedAt = _stmt.getLong(_cursorIndexOfUpdatedAt);
          _result.setUpdatedAt(_tmpUpdatedAt);
        } else {
          // A missing id returns null, so callers must check the result.
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }
}
