/*
 * Maps DictionaryIndex entities to the DICTIONARY_INDEX table through greenDAO. The two strings go
 * to their own TEXT columns, and the Pinyin list goes to a third TEXT column as JSON through
 * DictionaryIndex.PinyinsConverter. The table has no key column, so every key method returns null
 * or false. Column order is shared by createTable, the 1-based bind indices, the 0-based cursor
 * offsets and Properties, and all four must change together.
 */
package com.belvatia.activity.data.model.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class DictionaryIndexDao extends AbstractDao<DictionaryIndex, Void> {

    public static final String TABLENAME = "DICTIONARY_INDEX";

    /**
     * Both bindValues variants and both readEntity variants reuse this one converter, so its Gson
     * object is created only once per DAO.
     */
    private final DictionaryIndex.PinyinsConverter pinyinConverter = new DictionaryIndex.PinyinsConverter();

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    public DictionaryIndexDao(DaoConfig config) {
        super(config);
    }

    public DictionaryIndexDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // No key column is declared, so SQLite's implicit rowid is the only row identity.
        db.execSQL("CREATE TABLE " + constraint + "\"DICTIONARY_INDEX\" (" +
                "\"BIAOTI\" TEXT," + // 0: biaoti
                "\"YINJIE\" TEXT," + // 1: yinjie
                "\"PINYIN\" TEXT);"); // 2: pinyin
    }

    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DICTIONARY_INDEX\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DictionaryIndex entity) {
        // A null field is simply left unbound. Clearing first ensures that such a field goes in as
        // NULL rather than keeping a value bound earlier on the same statement.
        stmt.clearBindings();
 
        String biaoti = entity.getBiaoti();
        if (biaoti != null) {
            stmt.bindString(1, biaoti);
        }
 
        String yinjie = entity.getYinjie();
        if (yinjie != null) {
            stmt.bindString(2, yinjie);
        }
 
        List<DictionaryIndex.Pinyin> pinyin = entity.getPinyin();
        if (pinyin != null) {
            // The list is stored as Gson JSON. An empty list is bound as [] and reads back as an
            // empty list, while a null list leaves column 3 NULL.
            stmt.bindString(3, pinyinConverter.convertToDatabaseValue(pinyin));
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DictionaryIndex entity) {
        stmt.clearBindings();
 
        String biaoti = entity.getBiaoti();
        if (biaoti != null) {
            stmt.bindString(1, biaoti);
        }
 
        String yinjie = entity.getYinjie();
        if (yinjie != null) {
            stmt.bindString(2, yinjie);
        }
 
        List<DictionaryIndex.Pinyin> pinyin = entity.getPinyin();
        if (pinyin != null) {
            stmt.bindString(3, pinyinConverter.convertToDatabaseValue(pinyin));
        }
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        return null;
    }

    @Override
    public DictionaryIndex readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row, so the columns are read
        // at offset, offset+1 and offset+2 in table order. A NULL PINYIN column skips the
        // converter and gives null.
        DictionaryIndex entity = new DictionaryIndex( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // biaoti
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // yinjie
            cursor.isNull(offset + 2) ? null : pinyinConverter.convertToEntityProperty(cursor.getString(offset + 2)) // pinyin
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, DictionaryIndex entity, int offset) {
        entity.setBiaoti(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setYinjie(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        // Refills an existing entity in place, with the same null handling as the
        // constructor-based variant above.
        entity.setPinyin(cursor.isNull(offset + 2) ? null : pinyinConverter.convertToEntityProperty(cursor.getString(offset + 2)));
     }

    @Override
    protected final Void updateKeyAfterInsert(DictionaryIndex entity, long rowId) {
        return null;
    }

    @Override
    public Void getKey(DictionaryIndex entity) {
        return null;
    }

    @Override
    public boolean hasKey(DictionaryIndex entity) {
        // Always false, which matches getKey and readKey returning null: the entity never reports
        // a key.
        return false;
    }

    /**
     * Ordinals 0 to 2 match the cursor offsets and the column order in createTable.
     */
    public static class Properties {

        public final static Property Biaoti = new Property(0, String.class, "biaoti", false, "BIAOTI");

        public final static Property Yinjie = new Property(1, String.class, "yinjie", false, "YINJIE");

        public final static Property Pinyin = new Property(2, String.class, "pinyin", false, "PINYIN");
    }

}
