package com.belvatia.activity.data.db;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Upgrades the schema while keeping the rows of the given DAOs' tables. Each existing table is
 * copied to a temporary table, the callback drops and recreates the whole schema, and the columns
 * that exist both in the copy and in the new table are copied back before the copy is dropped.
 * Tables of DAOs not passed in come back empty.
 */
public final class MigrationHelper {

    private static final String TEMP_SUFFIX = "_TEMP";

    /**
     * Drops and creates every table of the current schema.
     */
    public interface SchemaCallback {
        void dropTables(Database db, boolean ifExists);

        void createTables(Database db, boolean ifNotExists);
    }

    private MigrationHelper() {
    }

    @SafeVarargs
    public static void migrate(Database db, SchemaCallback callback, Class<? extends AbstractDao<?, ?>>... daoClasses) {
        List<String> copiedTables = new ArrayList<>();
        for (Class<? extends AbstractDao<?, ?>> daoClass : daoClasses) {
            String tableName = new DaoConfig(db, daoClass).tablename;
            // A table new in this version has no rows to keep.
            if (!tableExists(db, tableName)) {
                continue;
            }
            String tempTable = "temp." + quote(tableName + TEMP_SUFFIX);
            db.execSQL("DROP TABLE IF EXISTS " + tempTable);
            db.execSQL("CREATE TEMPORARY TABLE " + quote(tableName + TEMP_SUFFIX)
                    + " AS SELECT * FROM main." + quote(tableName));
            copiedTables.add(tableName);
        }

        callback.dropTables(db, true);
        callback.createTables(db, false);

        for (String tableName : copiedTables) {
            restoreTable(db, tableName);
        }
    }

    /**
     * Copies the kept columns back from the temporary copy, then drops the copy. A new column that
     * is NOT NULL without a default (a primitive field added in this version) is filled with 0,
     * because leaving it out would fail the insert.
     */
    private static void restoreTable(Database db, String tableName) {
        String tempName = tableName + TEMP_SUFFIX;
        List<String> oldColumns = new ArrayList<>();
        Cursor oldInfo = db.rawQuery("PRAGMA temp.table_info(" + quote(tempName) + ")", null);
        try {
            int nameIndex = oldInfo.getColumnIndex("name");
            while (oldInfo.moveToNext()) {
                oldColumns.add(oldInfo.getString(nameIndex));
            }
        } finally {
            oldInfo.close();
        }

        StringBuilder targetColumns = new StringBuilder();
        StringBuilder sourceColumns = new StringBuilder();
        List<Object> fillValues = new ArrayList<>();
        Cursor newInfo = db.rawQuery("PRAGMA main.table_info(" + quote(tableName) + ")", null);
        try {
            int nameIndex = newInfo.getColumnIndex("name");
            int notNullIndex = newInfo.getColumnIndex("notnull");
            int defaultIndex = newInfo.getColumnIndex("dflt_value");
            int pkIndex = newInfo.getColumnIndex("pk");
            while (newInfo.moveToNext()) {
                String column = newInfo.getString(nameIndex);
                String source;
                if (oldColumns.contains(column)) {
                    source = quote(column);
                } else if (newInfo.getInt(notNullIndex) != 0 && newInfo.isNull(defaultIndex)
                        && newInfo.getInt(pkIndex) == 0) {
                    source = "?";
                    fillValues.add(0L);
                } else {
                    continue;
                }
                if (targetColumns.length() > 0) {
                    targetColumns.append(',');
                    sourceColumns.append(',');
                }
                targetColumns.append(quote(column));
                sourceColumns.append(source);
            }
        } finally {
            newInfo.close();
        }

        if (targetColumns.length() > 0) {
            db.execSQL("INSERT INTO main." + quote(tableName) + " (" + targetColumns + ") SELECT "
                    + sourceColumns + " FROM temp." + quote(tempName), fillValues.toArray());
        }
        db.execSQL("DROP TABLE temp." + quote(tempName));
    }

    private static boolean tableExists(Database db, String tableName) {
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM main.sqlite_master WHERE type = ? AND name = ?",
                new String[]{"table", tableName});
        try {
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        } finally {
            cursor.close();
        }
    }

    private static String quote(String identifier) {
        return "\"" + identifier + "\"";
    }
}
