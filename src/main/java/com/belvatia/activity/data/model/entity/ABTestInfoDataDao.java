/*
 * Stores ABTestInfoData in one SQLite table through greenDAO's AbstractDao, with groupId as the
 * Long primary key. The static createTable and dropTable methods manage the schema. bindValues
 * copies an entity into a statement, and readEntity and readKey read it back from a cursor.
 * updateKeyAfterInsert stores the new row id on the entity. The Properties ordinals, the bind
 * positions (ordinal plus one) and the cursor offsets share one column order, so all three must
 * change together.
 */
package com.belvatia.activity.data.model.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class ABTestInfoDataDao extends AbstractDao<ABTestInfoData, Long> {

    public static final String TABLENAME = "ABTEST_INFO_DATA";

    /**
     * Properties of entity ABTestInfoData.
     */
    public static class Properties {
        /**
         * Ordinal 0 with the primary-key flag maps groupId onto the _id column.
         */
        public final static Property GroupId = new Property(0, Long.class, "groupId", true, "_id");
        public final static Property TestId = new Property(1, int.class, "testId", false, "TEST_ID");
        public final static Property Param = new Property(2, int.class, "param", false, "PARAM");
    }


    public ABTestInfoDataDao(DaoConfig config) {
        super(config);
    }

    public ABTestInfoDataDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS, so running it on
        // an existing table does nothing instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"" + TABLENAME + "\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: groupId
                "\"TEST_ID\" INTEGER NOT NULL ," + // 1: testId
                "\"PARAM\" INTEGER NOT NULL );"); // 2: param
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true, dropping a table that is absent does nothing instead of failing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"" + TABLENAME + "\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ABTestInfoData entity) {
        // Clearing first resets every parameter to NULL, so a reused statement cannot keep a
        // previous entity's id when this entity's groupId is null.
        stmt.clearBindings();

        Long groupId = entity.getGroupId();
        // A null groupId leaves parameter 1 NULL, and SQLite then assigns a new rowid to the
        // INTEGER PRIMARY KEY column.
        if (groupId != null) {
            stmt.bindLong(1, groupId);
        }
        stmt.bindLong(2, entity.getTestId());
        stmt.bindLong(3, entity.getParam());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ABTestInfoData entity) {
        // Same bindings as the DatabaseStatement overload, for the raw Android statement type.
        stmt.clearBindings();

        Long groupId = entity.getGroupId();
        if (groupId != null) {
            stmt.bindLong(1, groupId);
        }
        stmt.bindLong(2, entity.getTestId());
        stmt.bindLong(3, entity.getParam());
    }

    @Override
    public Long getKey(ABTestInfoData entity) {
        // A null entity gives a null key rather than an exception.
        if (entity != null) {
            return entity.getGroupId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ABTestInfoData entity) {
        // True only once a key is present, for example after updateKeyAfterInsert.
        return entity.getGroupId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    @Override
    protected final Long updateKeyAfterInsert(ABTestInfoData entity, long rowId) {
        // Example: an insert that returns rowId 7 sets groupId to 7, and 7 is also returned as the
        // key.
        entity.setGroupId(rowId);
        return rowId;
    }

    @Override
    public ABTestInfoData readEntity(Cursor cursor, int offset) {
        // Reads columns offset, offset+1 and offset+2, so the offset lets these columns start
        // later in a wider row; only groupId can come back null.
        ABTestInfoData entity = new ABTestInfoData(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // groupId
                cursor.getInt(offset + 1), // testId
                cursor.getInt(offset + 2) // param
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ABTestInfoData entity, int offset) {
        // Refills an existing object in place, using the same column positions as the constructing
        // overload.
        entity.setGroupId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTestId(cursor.getInt(offset + 1));
        entity.setParam(cursor.getInt(offset + 2));
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column; a NULL there gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }
}
