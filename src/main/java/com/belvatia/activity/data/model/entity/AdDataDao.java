/*
 * Maps AdData to the AD_DATA table for greenDAO. createTable and dropTable manage the schema,
 * bindValues writes an entity's eight fields into insert and update statements, and readKey and
 * readEntity rebuild entities from cursor rows. The id key is a nullable Long, so a null id lets
 * SQLite assign the row id on insert, and updateKeyAfterInsert then copies it back into the
 * entity. Every other column is nullable TEXT, so each field maps NULL to null in both directions.
 */
package com.belvatia.activity.data.model.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "AD_DATA". Property ordinals 0..7 must match the column order in createTable, the
 * bind indexes minus one in bindValues and the offsets in readEntity.
 */
public class AdDataDao extends AbstractDao<AdData, Long> {

    /**
     * createTable and dropTable hard-code the same quoted name, so a rename has to change all
     * three places.
     */
    public static final String TABLENAME = "AD_DATA";

    /**
     * Properties of entity AdData.
     */
    public static class Properties {
        /**
         * Id is the primary key (the fourth argument is true) on column _id. The field and column
         * names given here are what query conditions on these properties use.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ImgUrl = new Property(1, String.class, "imgUrl", false, "IMG_URL");
        public final static Property JumpUrl = new Property(2, String.class, "jumpUrl", false, "JUMP_URL");
        public final static Property StartTime = new Property(3, String.class, "startTime", false, "START_TIME");
        public final static Property EndTime = new Property(4, String.class, "endTime", false, "END_TIME");
        public final static Property Params = new Property(5, String.class, "params", false, "PARAMS");
        public final static Property ContentID = new Property(6, String.class, "contentID", false, "CONTENT_ID");
        public final static Property ContentDetailId = new Property(7, String.class, "contentDetailId", false, "CONTENT_DETAIL_ID");
    }


    public AdDataDao(DaoConfig config) {
        super(config);
    }

    public AdDataDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, calling this again on an existing table does nothing instead of
        // raising an SQL error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // INTEGER PRIMARY KEY makes _id an alias of the SQLite row id, so an insert that leaves it
        // unbound gets the next free row id.
        db.execSQL("CREATE TABLE " + constraint + "\"AD_DATA\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"IMG_URL\" TEXT," + // 1: imgUrl
                "\"JUMP_URL\" TEXT," + // 2: jumpUrl
                "\"START_TIME\" TEXT," + // 3: startTime
                "\"END_TIME\" TEXT," + // 4: endTime
                "\"PARAMS\" TEXT," + // 5: params
                "\"CONTENT_ID\" TEXT," + // 6: contentID
                "\"CONTENT_DETAIL_ID\" TEXT);"); // 7: contentDetailId
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // Without ifExists, dropping a table that is not there raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"AD_DATA\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, AdData entity) {
        // Cleared first so that a null field leaves its column NULL instead of the previous
        // entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves parameter 1 unbound, which is NULL, so SQLite assigns a new row id on
        // insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        // Parameters are 1-based, so the field with ordinal n binds at n + 1. For example, imgUrl
        // has ordinal 1 and goes to parameter 2.
        String imgUrl = entity.getImgUrl();
        if (imgUrl != null) {
            stmt.bindString(2, imgUrl);
        }

        String jumpUrl = entity.getJumpUrl();
        if (jumpUrl != null) {
            stmt.bindString(3, jumpUrl);
        }

        String startTime = entity.getStartTime();
        if (startTime != null) {
            stmt.bindString(4, startTime);
        }

        String endTime = entity.getEndTime();
        if (endTime != null) {
            stmt.bindString(5, endTime);
        }

        String params = entity.getParams();
        if (params != null) {
            stmt.bindString(6, params);
        }

        String contentID = entity.getContentID();
        if (contentID != null) {
            stmt.bindString(7, contentID);
        }

        String contentDetailId = entity.getContentDetailId();
        if (contentDetailId != null) {
            stmt.bindString(8, contentDetailId);
        }
    }

    /**
     * Same binding as the DatabaseStatement overload, so keep the two in step.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, AdData entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String imgUrl = entity.getImgUrl();
        if (imgUrl != null) {
            stmt.bindString(2, imgUrl);
        }

        String jumpUrl = entity.getJumpUrl();
        if (jumpUrl != null) {
            stmt.bindString(3, jumpUrl);
        }

        String startTime = entity.getStartTime();
        if (startTime != null) {
            stmt.bindString(4, startTime);
        }

        String endTime = entity.getEndTime();
        if (endTime != null) {
            stmt.bindString(5, endTime);
        }

        String params = entity.getParams();
        if (params != null) {
            stmt.bindString(6, params);
        }

        String contentID = entity.getContentID();
        if (contentID != null) {
            stmt.bindString(7, contentID);
        }

        String contentDetailId = entity.getContentDetailId();
        if (contentDetailId != null) {
            stmt.bindString(8, contentDetailId);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row, which is 0 for a plain
        // select of this table. Without the isNull check, getLong would read a NULL id as 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public AdData readEntity(Cursor cursor, int offset) {
        // Each column is read at offset plus its ordinal. With offset 3, for example, imgUrl comes
        // from cursor column 4. The isNull checks keep NULL columns null in the new entity.
        AdData entity = new AdData(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // imgUrl
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // jumpUrl
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // startTime
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // endTime
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // params
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // contentID
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7) // contentDetailId
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, AdData entity, int offset) {
        // Refreshes an existing object in place. Every field is overwritten, and a field whose
        // column is NULL is set to null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setImgUrl(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setJumpUrl(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setStartTime(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setEndTime(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setParams(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setContentID(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setContentDetailId(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
    }

    @Override
    protected final Long updateKeyAfterInsert(AdData entity, long rowId) {
        // Receives the row id SQLite assigned on insert. Writing it back lets a later update or
        // delete of the same object find its row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(AdData entity) {
        // A null entity yields a null key here, whereas hasKey needs a non-null entity.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(AdData entity) {
        // An AdData counts as stored once its id is set, so save inserts an entity with a null id
        // and updates one whose id is set.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true allows update calls through this DAO.
        return true;
    }
}
