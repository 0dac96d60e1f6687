package com.belvatia.activity.data.model.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "LEARN_TASK_TIME". Property ordinals 0..4 must match the column order in
 * createTable, the bind indexes minus one in bindValues and the offsets in readEntity.
 */
public class LearnTaskTimeDao extends AbstractDao<LearnTaskTime, Long> {

    public static final String TABLENAME = "LEARN_TASK_TIME";

    /**
     * Properties of entity LearnTaskTime.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Type = new Property(1, int.class, "type", false, "TYPE");
        public final static Property Module = new Property(2, int.class, "module", false, "MODULE");
        public final static Property Length = new Property(3, long.class, "length", false, "LENGTH");
        public final static Property Date = new Property(4, String.class, "date", false, "DATE");
    }


    public LearnTaskTimeDao(DaoConfig config) {
        super(config);
    }

    public LearnTaskTimeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"LEARN_TASK_TIME\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"TYPE\" INTEGER NOT NULL ," + // 1: type
                "\"MODULE\" INTEGER NOT NULL ," + // 2: module
                "\"LENGTH\" INTEGER NOT NULL ," + // 3: length
                "\"DATE\" TEXT);"); // 4: date
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LEARN_TASK_TIME\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, LearnTaskTime entity) {
        // Cleared first so that a null id or date leaves its column NULL instead of the previous
        // entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getType());
        stmt.bindLong(3, entity.getModule());
        stmt.bindLong(4, entity.getLength());

        String date = entity.getDate();
        if (date != null) {
            stmt.bindString(5, date);
        }
    }

    /**
     * Same binding as the DatabaseStatement overload, so keep the two in step.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, LearnTaskTime entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getType());
        stmt.bindLong(3, entity.getModule());
        stmt.bindLong(4, entity.getLength());

        String date = entity.getDate();
        if (date != null) {
            stmt.bindString(5, date);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public LearnTaskTime readEntity(Cursor cursor, int offset) {
        LearnTaskTime entity = new LearnTaskTime(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.getInt(offset + 1), // type
                cursor.getInt(offset + 2), // module
                cursor.getLong(offset + 3), // length
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // date
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, LearnTaskTime entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setType(cursor.getInt(offset + 1));
        entity.setModule(cursor.getInt(offset + 2));
        entity.setLength(cursor.getLong(offset + 3));
        entity.setDate(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
    }

    @Override
    protected final Long updateKeyAfterInsert(LearnTaskTime entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(LearnTaskTime entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(LearnTaskTime entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
