package com.belvatia.activity.data.model.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "VIDEO_RECORD", keyed by the video id. Property ordinals 0..2 must match the
 * column order in createTable, the bind indexes minus one in bindValues and the offsets in
 * readEntity.
 */
public class VideoRecordDao extends AbstractDao<VideoRecord, Long> {

    public static final String TABLENAME = "VIDEO_RECORD";

    /**
     * Properties of entity VideoRecord.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Seconds = new Property(1, int.class, "seconds", false, "SECONDS");
        public final static Property ActualSeconds = new Property(2, int.class, "actualSeconds", false, "ACTUAL_SECONDS");
    }


    public VideoRecordDao(DaoConfig config) {
        super(config);
    }

    public VideoRecordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"VIDEO_RECORD\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"SECONDS\" INTEGER NOT NULL ," + // 1: seconds
                "\"ACTUAL_SECONDS\" INTEGER NOT NULL );"); // 2: actualSeconds
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"VIDEO_RECORD\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, VideoRecord entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getSeconds());
        stmt.bindLong(3, entity.getActualSeconds());
    }

    /**
     * Same binding as the DatabaseStatement overload, so keep the two in step.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, VideoRecord entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getSeconds());
        stmt.bindLong(3, entity.getActualSeconds());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public VideoRecord readEntity(Cursor cursor, int offset) {
        VideoRecord entity = new VideoRecord(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.getInt(offset + 1), // seconds
                cursor.getInt(offset + 2) // actualSeconds
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, VideoRecord entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSeconds(cursor.getInt(offset + 1));
        entity.setActualSeconds(cursor.getInt(offset + 2));
    }

    @Override
    protected final Long updateKeyAfterInsert(VideoRecord entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(VideoRecord entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(VideoRecord entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
