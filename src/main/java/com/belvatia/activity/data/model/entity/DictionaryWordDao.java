/*
 * Maps DictionaryWord to DICTIONARY_WORD. Ten plain fields go to TEXT columns unchanged, and the
 * two word lists pass through a StringListConverter to JSON text and back. The primitive id is
 * always bound, so the row key always comes from the entity. A plain insert of an id that is
 * already stored violates the primary key. Reads turn NULL columns into null and decode a list
 * column only when it holds text.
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
 * DAO for table "DICTIONARY_WORD". The key id is a primitive long, so every entity has a key and
 * it is always bound. Property ordinals 0..11 must match the column order in createTable, the bind
 * indexes minus one in bindValues and the offsets in readEntity. meaningList is not stored; it is
 * parsed from meanings on demand.
 */
public class DictionaryWordDao extends AbstractDao<DictionaryWord, Long> {

    /**
     * createTable and dropTable hard-code the same quoted name, so a rename has to change all
     * three places.
     */
    public static final String TABLENAME = "DICTIONARY_WORD";

    /**
     * Properties of entity DictionaryWord. The two list properties are declared as String because
     * their columns hold the lists as JSON text.
     */
    public static class Properties {
        /**
         * Id is declared with long.class, a primitive key. This matches the NOT NULL _id column
         * and the unconditional bindLong in bindValues.
         */
        public final static Property Id = new Property(0, long.class, "id", true, "_id");
        public final static Property Word = new Property(1, String.class, "word", false, "WORD");
        public final static Property Pinyin = new Property(2, String.class, "pinyin", false, "PINYIN");
        public final static Property Audio = new Property(3, String.class, "audio", false, "AUDIO");
        public final static Property Gif = new Property(4, String.class, "gif", false, "GIF");
        public final static Property Bushou = new Property(5, String.class, "bushou", false, "BUSHOU");
        public final static Property Bihua = new Property(6, String.class, "bihua", false, "BIHUA");
        public final static Property Structure = new Property(7, String.class, "structure", false, "STRUCTURE");
        public final static Property Bishun = new Property(8, String.class, "bishun", false, "BISHUN");
        public final static Property Meanings = new Property(9, String.class, "meanings", false, "MEANINGS");
        /**
         * Because the property is typed String, a query condition on SamePinyinWords or
         * SameRadicalWords has to compare against the stored JSON text, not against a list.
         */
        public final static Property SamePinyinWords = new Property(10, String.class, "samePinyinWords", false, "SAME_PINYIN_WORDS");
        public final static Property SameRadicalWords = new Property(11, String.class, "sameRadicalWords", false, "SAME_RADICAL_WORDS");
    }

    /**
     * There is one converter per list column. Both are instance fields, so bindValues and
     * readEntity reuse them for every row instead of creating new ones.
     */
    private final DictionaryWord.StringListConverter samePinyinWordsConverter = new DictionaryWord.StringListConverter();
    private final DictionaryWord.StringListConverter sameRadicalWordsConverter = new DictionaryWord.StringListConverter();

    public DictionaryWordDao(DaoConfig config) {
        super(config);
    }

    public DictionaryWordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _id is INTEGER PRIMARY KEY NOT NULL, so it is the SQLite row id and always takes the
        // entity's own id, bound on every insert.
        db.execSQL("CREATE TABLE " + constraint + "\"DICTIONARY_WORD\" (" +
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: id
                "\"WORD\" TEXT," + // 1: word
                "\"PINYIN\" TEXT," + // 2: pinyin
                "\"AUDIO\" TEXT," + // 3: audio
                "\"GIF\" TEXT," + // 4: gif
                "\"BUSHOU\" TEXT," + // 5: bushou
                "\"BIHUA\" TEXT," + // 6: bihua
                "\"STRUCTURE\" TEXT," + // 7: structure
                "\"BISHUN\" TEXT," + // 8: bishun
                "\"MEANINGS\" TEXT," + // 9: meanings
                "\"SAME_PINYIN_WORDS\" TEXT," + // 10: samePinyinWords
                "\"SAME_RADICAL_WORDS\" TEXT);"); // 11: sameRadicalWords
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // Without ifExists, dropping a table that is not there raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DICTIONARY_WORD\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DictionaryWord entity) {
        // Cleared first so that a null field leaves its column NULL instead of the previous
        // entity's value. An empty list is stored as NULL by the converter.
        stmt.clearBindings();
        // Bound unconditionally because the primitive id cannot be null. The row key is therefore
        // always the entity's id and never one SQLite picks.
        stmt.bindLong(1, entity.getId());

        String word = entity.getWord();
        if (word != null) {
            // Parameters are 1-based, so the field with ordinal n binds at n + 1. For example,
            // word has ordinal 1 and goes to parameter 2.
            stmt.bindString(2, word);
        }

        String pinyin = entity.getPinyin();
        if (pinyin != null) {
            stmt.bindString(3, pinyin);
        }

        String audio = entity.getAudio();
        if (audio != null) {
            stmt.bindString(4, audio);
        }

        String gif = entity.getGif();
        if (gif != null) {
            stmt.bindString(5, gif);
        }

        String bushou = entity.getBushou();
        if (bushou != null) {
            stmt.bindString(6, bushou);
        }

        String bihua = entity.getBihua();
        if (bihua != null) {
            stmt.bindString(7, bihua);
        }

        String structure = entity.getStructure();
        if (structure != null) {
            stmt.bindString(8, structure);
        }

        String bishun = entity.getBishun();
        if (bishun != null) {
            stmt.bindString(9, bishun);
        }

        String meanings = entity.getMeanings();
        if (meanings != null) {
            stmt.bindString(10, meanings);
        }

        // The list is converted to JSON text before binding. A null result leaves parameter 11
        // NULL, so an unset or empty list reads back as null rather than as an empty list.
        String samePinyinWordsValue = samePinyinWordsConverter.convertToDatabaseValue(entity.getSamePinyinWords());
        if (samePinyinWordsValue != null) {
            stmt.bindString(11, samePinyinWordsValue);
        }

        // sameRadicalWords has ordinal 11 and binds at parameter 12, the last one. It has its own
        // converter instance so that the two list columns never share state.
        String sameRadicalWordsValue = sameRadicalWordsConverter.convertToDatabaseValue(entity.getSameRadicalWords());
        if (sameRadicalWordsValue != null) {
            stmt.bindString(12, sameRadicalWordsValue);
        }
    }

    /**
     * Same binding as the DatabaseStatement overload, so keep the two in step.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, DictionaryWord entity) {
        stmt.clearBindings();
        // The id again binds without a null check, as in the DatabaseStatement overload.
        stmt.bindLong(1, entity.getId());

        String word = entity.getWord();
        if (word != null) {
            stmt.bindString(2, word);
        }

        String pinyin = entity.getPinyin();
        if (pinyin != null) {
            stmt.bindString(3, pinyin);
        }

        String audio = entity.getAudio();
        if (audio != null) {
            stmt.bindString(4, audio);
        }

        String gif = entity.getGif();
        if (gif != null) {
            stmt.bindString(5, gif);
        }

        String bushou = entity.getBushou();
        if (bushou != null) {
            stmt.bindString(6, bushou);
        }

        String bihua = entity.getBihua();
        if (bihua != null) {
            stmt.bindString(7, bihua);
        }

        String structure = entity.getStructure();
        if (structure != null) {
            stmt.bindString(8, structure);
        }

        String bishun = entity.getBishun();
        if (bishun != null) {
            stmt.bindString(9, bishun);
        }

        String meanings = entity.getMeanings();
        if (meanings != null) {
            stmt.bindString(10, meanings);
        }

        String samePinyinWordsValue = samePinyinWordsConverter.convertToDatabaseValue(entity.getSamePinyinWords());
        if (samePinyinWordsValue != null) {
            stmt.bindString(11, samePinyinWordsValue);
        }

        String sameRadicalWordsValue = sameRadicalWordsConverter.convertToDatabaseValue(entity.getSameRadicalWords());
        if (sameRadicalWordsValue != null) {
            stmt.bindString(12, sameRadicalWordsValue);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // No isNull check is needed because _id is NOT NULL, so the key column always holds a
        // value.
        return cursor.getLong(offset + 0);
    }

    @Override
    public DictionaryWord readEntity(Cursor cursor, int offset) {
        // Each column is read at offset plus its ordinal, so with offset 0 samePinyinWords comes
        // from column 10. A NULL list column yields null without calling the converter, and only
        // non-NULL text is decoded into a list.
        DictionaryWord entity = new DictionaryWord(
                cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // word
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // pinyin
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // audio
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // gif
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // bushou
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // bihua
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // structure
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // bishun
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // meanings
                cursor.isNull(offset + 10) ? null : samePinyinWordsConverter.convertToEntityProperty(cursor.getString(offset + 10)), // samePinyinWords
                cursor.isNull(offset + 11) ? null : sameRadicalWordsConverter.convertToEntityProperty(cursor.getString(offset + 11)) // sameRadicalWords
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, DictionaryWord entity, int offset) {
        // Refreshes the given object in place. Every field, including the id, is overwritten with
        // the row's values.
        entity.setId(cursor.getLong(offset + 0));
        entity.setWord(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPinyin(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAudio(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setGif(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setBushou(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setBihua(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setStructure(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setBishun(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setMeanings(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        // A NULL list column sets the field to null, which replaces any list the entity held
        // before.
        entity.setSamePinyinWords(cursor.isNull(offset + 10) ? null : samePinyinWordsConverter.convertToEntityProperty(cursor.getString(offset + 10)));
        entity.setSameRadicalWords(cursor.isNull(offset + 11) ? null : sameRadicalWordsConverter.convertToEntityProperty(cursor.getString(offset + 11)));
    }

    @Override
    protected final Long updateKeyAfterInsert(DictionaryWord entity, long rowId) {
        // _id is the bound id and an INTEGER PRIMARY KEY is the row id, so rowId equals the id the
        // entity already had. Setting it again leaves the value unchanged.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(DictionaryWord entity) {
        // A null entity yields a null key. A non-null entity always yields its primitive id,
        // including 0.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * A primitive key is always set, so "has a key" cannot tell a stored entity from a new one.
     * Use insertOrReplace or update instead of save.
     */
    @Override
    public boolean hasKey(DictionaryWord entity) {
        // Throws on every call, whatever the id, so a save of a DictionaryWord ends in this
        // exception.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true allows update calls through this DAO.
        return true;
    }
}
