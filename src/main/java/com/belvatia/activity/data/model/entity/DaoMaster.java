package com.belvatia.activity.data.model.entity;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO: knows every DAO class of the schema and creates or drops all of their tables.
 * DaoManager's onUpgrade drops the last retired table (BANNER_AD_DATA) once newVersion exceeds 32,
 * so the current schema is version 33.
 */
public class DaoMaster extends AbstractDaoMaster {
    public static final int SCHEMA_VERSION = 33;

    /**
     * Creates underlying database table using DAOs.
     */
    public static void createAllTables(Database db, boolean ifNotExists) {
        ABTestInfoDataDao.createTable(db, ifNotExists);
        AccountDao.createTable(db, ifNotExists);
        AdDataDao.createTable(db, ifNotExists);
        CharacterWordDao.createTable(db, ifNotExists);
        DictionaryIndexDao.createTable(db, ifNotExists);
        DictionaryWordDao.createTable(db, ifNotExists);
        LearnTaskTimeDao.createTable(db, ifNotExists);
        VideoRecordDao.createTable(db, ifNotExists);
    }

    /**
     * Drops underlying database table using DAOs.
     */
    public static void dropAllTables(Database db, boolean ifExists) {
        ABTestInfoDataDao.dropTable(db, ifExists);
        AccountDao.dropTable(db, ifExists);
        AdDataDao.dropTable(db, ifExists);
        CharacterWordDao.dropTable(db, ifExists);
        DictionaryIndexDao.dropTable(db, ifExists);
        DictionaryWordDao.dropTable(db, ifExists);
        LearnTaskTimeDao.dropTable(db, ifExists);
        VideoRecordDao.dropTable(db, ifExists);
    }

    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(ABTestInfoDataDao.class);
        registerDaoClass(AccountDao.class);
        registerDaoClass(AdDataDao.class);
        registerDaoClass(CharacterWordDao.class);
        registerDaoClass(DictionaryIndexDao.class);
        registerDaoClass(DictionaryWordDao.class);
        registerDaoClass(LearnTaskTimeDao.class);
        registerDaoClass(VideoRecordDao.class);
    }

    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Opens the database at SCHEMA_VERSION and creates all tables for a new file. Upgrades are
     * left to the subclass's onUpgrade.
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            createAllTables(db, false);
        }
    }
}
