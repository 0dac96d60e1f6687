/*
 * Maps Account objects to rows of the SQLite table ACCOUNT through greenDAO's AbstractDao, keyed
 * by a nullable Long _id. Each entry in Properties fixes a column's ordinal, and that ordinal ties
 * the whole class together: property i is read from cursor column offset + i in both readEntity
 * methods and bound to SQL parameter i + 1 in both bindValues methods. createTable declares the
 * columns in the same order. Adding, removing or moving a column therefore means changing
 * Properties, createTable, both bindValues and both readEntity methods together. After an insert,
 * the base class hands over the new rowid, and updateKeyAfterInsert stores it in the entity.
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
 * DAO for table "ACCOUNT".
*/
public class AccountDao extends AbstractDao<Account, Long> {

    /**
     * Name of the table without quotes; createTable and dropTable write the quoted name out
     * literally instead of building it from this constant.
     */
    public static final String TABLENAME = "ACCOUNT";

	/**
     * Properties of entity Account.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */

    public static class Properties {
        /**
         * Ordinal 0 is the only property flagged as primary key. Every ordinal is both the cursor
         * offset used in readEntity and one less than the bind position, so UserId at ordinal 2
         * binds at parameter 3 and reads from offset + 2.
         */
        public final static Property _id = new Property(0, Long.class, "_id", true, "_id");
        /**
         * boolean properties live in INTEGER NOT NULL columns holding 1 or 0, because SQLite has
         * no boolean column type.
         */
        public final static Property IsRegistered = new Property(1, boolean.class, "isRegistered", false, "IS_REGISTERED");
        /**
         * String properties map to plain TEXT columns, which may hold NULL, and a null field
         * round-trips as SQL NULL.
         */
        public final static Property UserId = new Property(2, String.class, "userId", false, "USER_ID");
        public final static Property HjzId = new Property(3, String.class, "hjzId", false, "HJZ_ID");
        /**
         * int properties map to INTEGER NOT NULL columns and are always bound, so they can never
         * read back as NULL.
         */
        public final static Property GradeInt = new Property(4, int.class, "gradeInt", false, "GRADE_INT");
        public final static Property GradeStr = new Property(5, String.class, "gradeStr", false, "GRADE_STR");
        public final static Property IsVip = new Property(6, boolean.class, "isVip", false, "IS_VIP");
        public final static Property IsExpVip = new Property(7, boolean.class, "isExpVip", false, "IS_EXP_VIP");
        public final static Property UserName = new Property(8, String.class, "userName", false, "USER_NAME");
        public final static Property Avatar = new Property(9, String.class, "avatar", false, "AVATAR");
        public final static Property Gender = new Property(10, String.class, "gender", false, "GENDER");
        public final static Property Phone = new Property(11, String.class, "phone", false, "PHONE");
        public final static Property ThirdPlatform = new Property(12, String.class, "thirdPlatform", false, "THIRD_PLATFORM");
        public final static Property ThirdId = new Property(13, String.class, "thirdId", false, "THIRD_ID");
        public final static Property ThirdName = new Property(14, String.class, "thirdName", false, "THIRD_NAME");
        public final static Property ThirdGender = new Property(15, String.class, "thirdGender", false, "THIRD_GENDER");
        public final static Property ChineseVersion = new Property(16, String.class, "chineseVersion", false, "CHINESE_VERSION");
        public final static Property MathVersion = new Property(17, String.class, "mathVersion", false, "MATH_VERSION");
        public final static Property EnglishVersion = new Property(18, String.class, "englishVersion", false, "ENGLISH_VERSION");
        public final static Property ShowDiandu = new Property(19, boolean.class, "showDiandu", false, "SHOW_DIANDU");
        public final static Property ExpVipDays = new Property(20, int.class, "expVipDays", false, "EXP_VIP_DAYS");
        public final static Property ExpVipDate = new Property(21, String.class, "expVipDate", false, "EXP_VIP_DATE");
        public final static Property VipDays = new Property(22, int.class, "vipDays", false, "VIP_DAYS");
        public final static Property VipDate = new Property(23, String.class, "vipDate", false, "VIP_DATE");
        public final static Property Province = new Property(24, String.class, "province", false, "PROVINCE");
        public final static Property City = new Property(25, String.class, "city", false, "CITY");
        public final static Property LoginToken = new Property(26, String.class, "loginToken", false, "LOGIN_TOKEN");
        public final static Property Admin = new Property(27, boolean.class, "admin", false, "ADMIN");
        public final static Property IsNewUser = new Property(28, boolean.class, "isNewUser", false, "IS_NEW_USER");
    }


    public AccountDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Both constructors only forward to AbstractDao; this one also hands the base class the
     * DaoSession the DAO belongs to.
     */
    public AccountDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS "ACCOUNT" (...), so
        // running it against a database that already has the table does nothing instead of
        // failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is INTEGER PRIMARY KEY, so in SQLite it aliases the rowid, and a NULL bound there on
        // insert gets a fresh id assigned.
        db.execSQL("CREATE TABLE " + constraint + "\"ACCOUNT\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: _id
                "\"IS_REGISTERED\" INTEGER NOT NULL ," + // 1: isRegistered
                "\"USER_ID\" TEXT," + // 2: userId
                "\"HJZ_ID\" TEXT," + // 3: hjzId
                "\"GRADE_INT\" INTEGER NOT NULL ," + // 4: gradeInt
                "\"GRADE_STR\" TEXT," + // 5: gradeStr
                "\"IS_VIP\" INTEGER NOT NULL ," + // 6: isVip
                "\"IS_EXP_VIP\" INTEGER NOT NULL ," + // 7: isExpVip
                "\"USER_NAME\" TEXT," + // 8: userName
                "\"AVATAR\" TEXT," + // 9: avatar
                "\"GENDER\" TEXT," + // 10: gender
                "\"PHONE\" TEXT," + // 11: phone
                "\"THIRD_PLATFORM\" TEXT," + // 12: thirdPlatform
                "\"THIRD_ID\" TEXT," + // 13: thirdId
                "\"THIRD_NAME\" TEXT," + // 14: thirdName
                "\"THIRD_GENDER\" TEXT," + // 15: thirdGender
                "\"CHINESE_VERSION\" TEXT," + // 16: chineseVersion
                "\"MATH_VERSION\" TEXT," + // 17: mathVersion
                "\"ENGLISH_VERSION\" TEXT," + // 18: englishVersion
                "\"SHOW_DIANDU\" INTEGER NOT NULL ," + // 19: showDiandu
                "\"EXP_VIP_DAYS\" INTEGER NOT NULL ," + // 20: expVipDays
                "\"EXP_VIP_DATE\" TEXT," + // 21: expVipDate
                "\"VIP_DAYS\" INTEGER NOT NULL ," + // 22: vipDays
                "\"VIP_DATE\" TEXT," + // 23: vipDate
                "\"PROVINCE\" TEXT," + // 24: province
                "\"CITY\" TEXT," + // 25: city
                "\"LOGIN_TOKEN\" TEXT," + // 26: loginToken
                "\"ADMIN\" INTEGER NOT NULL ," + // 27: admin
                "\"IS_NEW_USER\" INTEGER NOT NULL );"); // 28: isNewUser
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist makes execSQL fail; true
        // yields DROP TABLE IF EXISTS "ACCOUNT".
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ACCOUNT\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt,Account entity) {
        // The statement object is reused across entities, and null Strings below are skipped
        // rather than bound. Without this clear, a value left over from the previous entity would
        // be written in their place; cleared parameters bind as NULL.
        stmt.clearBindings();
 
        // A null _id leaves parameter 1 as NULL, so an insert lets SQLite choose the rowid, which
        // updateKeyAfterInsert then copies back into the entity.
        Long _id = entity.get_id();
        if (_id != null) {
            stmt.bindLong(1, _id);
        }
        // true is stored as 1 and false as 0; readEntity turns any nonzero value back into true.
        stmt.bindLong(2, entity.getIsRegistered() ? 1L: 0L);
 
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(3, userId);
        }
 
        String hjzId = entity.getHjzId();
        if (hjzId != null) {
            stmt.bindString(4, hjzId);
        }
        // Primitive ints are bound directly with no null check; parameter 5 here pairs with
        // GradeInt at ordinal 4.
        stmt.bindLong(5, entity.getGradeInt());
 
        String gradeStr = entity.getGradeStr();
        if (gradeStr != null) {
            stmt.bindString(6, gradeStr);
        }
        stmt.bindLong(7, entity.getIsVip() ? 1L: 0L);
        stmt.bindLong(8, entity.getIsExpVip() ? 1L: 0L);
 
        String userName = entity.getUserName();
        if (userName != null) {
            stmt.bindString(9, userName);
        }
 
        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(10, avatar);
        }
 
        String gender = entity.getGender();
        if (gender != null) {
            stmt.bindString(11, gender);
        }
 
        String phone = entity.getPhone();
        if (phone != null) {
            stmt.bindString(12, phone);
        }
 
        String thirdPlatform = entity.getThirdPlatform();
        if (thirdPlatform != null) {
            stmt.bindString(13, thirdPlatform);
        }
 
        String thirdId = entity.getThirdId();
        if (thirdId != null) {
            stmt.bindString(14, thirdId);
        }
 
        String thirdName = entity.getThirdName();
        if (thirdName != null) {
            stmt.bindString(15, thirdName);
        }
 
        String thirdGender = entity.getThirdGender();
        if (thirdGender != null) {
            stmt.bindString(16, thirdGender);
        }
 
        String chineseVersion = entity.getChineseVersion();
        if (chineseVersion != null) {
            stmt.bindString(17, chineseVersion);
        }
 
        String mathVersion = entity.getMathVersion();
        if (mathVersion != null) {
            stmt.bindString(18, mathVersion);
        }
 
        String englishVersion = entity.getEnglishVersion();
        if (englishVersion != null) {
            stmt.bindString(19, englishVersion);
        }
        stmt.bindLong(20, entity.getShowDiandu() ? 1L: 0L);
        // expVipDays and vipDays at parameters 21 and 23 are ints widened to long for binding, so
        // any int value fits.
        stmt.bindLong(21, entity.getExpVipDays());
 
        String expVipDate = entity.getExpVipDate();
        if (expVipDate != null) {
            stmt.bindString(22, expVipDate);
        }
        stmt.bindLong(23, entity.getVipDays());
 
        String vipDate = entity.getVipDate();
        if (vipDate != null) {
            stmt.bindString(24, vipDate);
        }
 
        String province = entity.getProvince();
        if (province != null) {
            stmt.bindString(25, province);
        }
 
        String city = entity.getCity();
        if (city != null) {
            stmt.bindString(26, city);
        }
 
        String loginToken = entity.getLoginToken();
        if (loginToken != null) {
            stmt.bindString(27, loginToken);
        }
        stmt.bindLong(28, entity.getAdmin() ? 1L: 0L);
        // The last parameter, 29, must stay in step with the 29 columns of createTable, since
        // ordinals run 0 to 28.
        stmt.bindLong(29, entity.getIsNewUser() ? 1L: 0L);
    }

    /**
     * Performs the same bindings on Android's SQLiteStatement. The base class may use either
     * overload, so both must keep identical positions, boolean encoding and null handling.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Account entity) {
        stmt.clearBindings();
 
        Long _id = entity.get_id();
        if (_id != null) {
            stmt.bindLong(1, _id);
        }
        stmt.bindLong(2, entity.getIsRegistered() ? 1L: 0L);
 
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(3, userId);
        }
 
        String hjzId = entity.getHjzId();
        if (hjzId != null) {
            stmt.bindString(4, hjzId);
        }
        stmt.bindLong(5, entity.getGradeInt());
 
        String gradeStr = entity.getGradeStr();
        if (gradeStr != null) {
            stmt.bindString(6, gradeStr);
        }
        stmt.bindLong(7, entity.getIsVip() ? 1L: 0L);
        stmt.bindLong(8, entity.getIsExpVip() ? 1L: 0L);
 
        String userName = entity.getUserName();
        if (userName != null) {
            stmt.bindString(9, userName);
        }
 
        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(10, avatar);
        }
 
        String gender = entity.getGender();
        if (gender != null) {
            stmt.bindString(11, gender);
        }
 
        String phone = entity.getPhone();
        if (phone != null) {
            stmt.bindString(12, phone);
        }
 
        String thirdPlatform = entity.getThirdPlatform();
        if (thirdPlatform != null) {
            stmt.bindString(13, thirdPlatform);
        }
 
        String thirdId = entity.getThirdId();
        if (thirdId != null) {
            stmt.bindString(14, thirdId);
        }
 
        String thirdName = entity.getThirdName();
        if (thirdName != null) {
            stmt.bindString(15, thirdName);
        }
 
        String thirdGender = entity.getThirdGender();
        if (thirdGender != null) {
            stmt.bindString(16, thirdGender);
        }
 
        String chineseVersion = entity.getChineseVersion();
        if (chineseVersion != null) {
            stmt.bindString(17, chineseVersion);
        }
 
        String mathVersion = entity.getMathVersion();
        if (mathVersion != null) {
            stmt.bindString(18, mathVersion);
        }
 
        String englishVersion = entity.getEnglishVersion();
        if (englishVersion != null) {
            stmt.bindString(19, englishVersion);
        }
        stmt.bindLong(20, entity.getShowDiandu() ? 1L: 0L);
        stmt.bindLong(21, entity.getExpVipDays());
 
        String expVipDate = entity.getExpVipDate();
        if (expVipDate != null) {
            stmt.bindString(22, expVipDate);
        }
        stmt.bindLong(23, entity.getVipDays());
 
        String vipDate = entity.getVipDate();
        if (vipDate != null) {
            stmt.bindString(24, vipDate);
        }
 
        String province = entity.getProvince();
        if (province != null) {
            stmt.bindString(25, province);
        }
 
        String city = entity.getCity();
        if (city != null) {
            stmt.bindString(26, city);
        }
 
        String loginToken = entity.getLoginToken();
        if (loginToken != null) {
            stmt.bindString(27, loginToken);
        }
        stmt.bindLong(28, entity.getAdmin() ? 1L: 0L);
        stmt.bindLong(29, entity.getIsNewUser() ? 1L: 0L);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column. The isNull check keeps a NULL key as null instead of relying
        // on what getLong returns for NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Account readEntity(Cursor cursor, int offset) {
        // Column offset + i holds property i. With offset 3, as when the ACCOUNT columns start
        // fourth in a joined row, userId comes from column 5 and isNewUser from column 31.
        // Nullable TEXT columns are checked with isNull first, while NOT NULL columns are read
        // directly.
        Account entity = new Account(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // _id
            cursor.getShort(offset + 1) != 0, // isRegistered
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // userId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // hjzId
            cursor.getInt(offset + 4), // gradeInt
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // gradeStr
            cursor.getShort(offset + 6) != 0, // isVip
            cursor.getShort(offset + 7) != 0, // isExpVip
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // userName
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // avatar
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // gender
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // phone
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // thirdPlatform
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // thirdId
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // thirdName
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // thirdGender
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // chineseVersion
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // mathVersion
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // englishVersion
            cursor.getShort(offset + 19) != 0, // showDiandu
            cursor.getInt(offset + 20), // expVipDays
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // expVipDate
            cursor.getInt(offset + 22), // vipDays
            cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23), // vipDate
            cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24), // province
            cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25), // city
            cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26), // loginToken
            cursor.getShort(offset + 27) != 0, // admin
            cursor.getShort(offset + 28) != 0 // isNewUser
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Account entity, int offset) {
        // Overwrites every field of an existing Account in place, using the same column mapping
        // and null handling as the constructing readEntity. Any field missing here would keep its
        // stale value when the base class reloads an entity.
        entity.set_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setIsRegistered(cursor.getShort(offset + 1) != 0);
        entity.setUserId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setHjzId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setGradeInt(cursor.getInt(offset + 4));
        entity.setGradeStr(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setIsVip(cursor.getShort(offset + 6) != 0);
        entity.setIsExpVip(cursor.getShort(offset + 7) != 0);
        entity.setUserName(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setAvatar(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setGender(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setPhone(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setThirdPlatform(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setThirdId(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setThirdName(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setThirdGender(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setChineseVersion(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setMathVersion(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setEnglishVersion(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setShowDiandu(cursor.getShort(offset + 19) != 0);
        entity.setExpVipDays(cursor.getInt(offset + 20));
        entity.setExpVipDate(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setVipDays(cursor.getInt(offset + 22));
        entity.setVipDate(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        entity.setProvince(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        entity.setCity(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
        entity.setLoginToken(cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26));
        entity.setAdmin(cursor.getShort(offset + 27) != 0);
        entity.setIsNewUser(cursor.getShort(offset + 28) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(Account entity, long rowId) {
        // rowId is the id SQLite assigned to the new row. Storing it makes hasKey true afterwards,
        // so later key-based updates and deletes find this row.
        entity.set_id(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Account entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.get_id();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Account entity) {
        // True once _id is set, whether the caller set it or updateKeyAfterInsert did after an
        // insert.
        return entity.get_id() != null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        // Declares Account objects mutable to the base class, in line with the setters that the
        // in-place readEntity and updateKeyAfterInsert depend on.
        return true;
    }
    
}
