/*
 * Maps CharacterWord to CHARACTER_WORD for greenDAO. The row key is a nullable Long id, wordId,
 * isMastered and score come from primitive fields with NOT NULL columns, and word is nullable
 * text. bindValues writes these in ordinal order, readEntity rebuilds them, and
 * updateKeyAfterInsert copies the assigned row id back. Primitives are bound on every call, so
 * only id and word can be NULL in a row.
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
 * DAO for table "CHARACTER_WORD". Property ordinals 0..4 must match the column order in
 * createTable, the bind indexes minus one in bindValues and the offsets in readEntity.
 */
public class CharacterWordDao extends AbstractDao<CharacterWord, Long> {

    public static final String TABLENAME = "CHARACTER_WORD";

    /**
     * Properties of entity CharacterWord.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property WordId = new Property(1, long.class, "wordId", false, "WORD_ID");
        public final static Property Word = new Property(2, String.class, "word", false, "WORD");
        public final static Property IsMastered = new Property(3, boolean.class, "isMastered", false, "IS_MASTERED");
        public final static Property Score = new Property(4, int.class, "score", false, "SCORE");
    }


    public CharacterWordDao(DaoConfig config) {
        super(config);
    }

    public CharacterWordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // NOT NULL on the three primitive columns matches fields that can never be null. If such a
        // column is new, MigrationHelper fills it with 0 for old rows.
        db.execSQL("CREATE TABLE " + constraint + "\"CHARACTER_WORD\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"WORD_ID\" INTEGER NOT NULL ," + // 1: wordId
                "\"WORD\" TEXT," + // 2: word
                "\"IS_MASTERED\" INTEGER NOT NULL ," + // 3: isMastered
                "\"SCORE\" INTEGER NOT NULL );"); // 4: score
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CHARACTER_WORD\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, CharacterWord entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        // id holds the question_unique_id parsed by Gson, so a set id becomes the row key. Only a
        // null id lets SQLite pick one.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // wordId is a primitive long, so it is bound with no null check.
        stmt.bindLong(2, entity.getWordId());

        String word = entity.getWord();
        if (word != null) {
            stmt.bindString(3, word);
        }
        // Booleans are stored as 1 or 0.
        stmt.bindLong(4, entity.getIsMastered() ? 1L : 0L);
        // score is widened from int to long for binding.
        stmt.bindLong(5, entity.getScore());
    }

    /**
     * Same binding as the DatabaseStatement overload, so keep the two in step.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, CharacterWord entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getWordId());

        String word = entity.getWord();
        if (word != null) {
            stmt.bindString(3, word);
        }
        stmt.bindLong(4, entity.getIsMastered() ? 1L : 0L);
        stmt.bindLong(5, entity.getScore());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public CharacterWord readEntity(Cursor cursor, int offset) {
        // Any non-zero IS_MASTERED reads back as true, which mirrors the 1 or 0 that bindValues
        // stores. wordId and score skip the isNull check because their NOT NULL columns never hold
        // NULL.
        CharacterWord entity = new CharacterWord(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.getLong(offset + 1), // wordId
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // word
                cursor.getShort(offset + 3) != 0, // isMastered
                cursor.getInt(offset + 4) // score
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, CharacterWord entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setWordId(cursor.getLong(offset + 1));
        entity.setWord(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        // Reads with the same rules as the constructor-based readEntity, so keep the two in step.
        entity.setIsMastered(cursor.getShort(offset + 3) != 0);
        entity.setScore(cursor.getInt(offset + 4));
    }

    @Override
    protected final Long updateKeyAfterInsert(CharacterWord entity, long rowId) {
        // Stores the assigned row id as the question id, so after insert the id field and _id
        // agree.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(CharacterWord entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(CharacterWord entity) {
        // A CharacterWord parsed with a question_unique_id already counts as having a key before
        // it is ever stored.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
