/*
 * Opens one greenDAO database through a process-wide DaoManager that builds its open helper,
 * DaoMaster and DaoSession lazily and then reuses them. setContext must run before the first
 * getSession or getDaoMaster call, because the context is read only when the DaoMaster is first
 * built. On a schema upgrade, the nested helper hands the entity DAOs to MigrationHelper and then
 * drops tables that are no longer used, depending on the new version number. Other managers in the
 * package call getSession for each operation and handle a null result themselves.
 */
package com.belvatia.activity.data.db

import android.annotation.SuppressLint
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.belvatia.activity.data.model.entity.AccountDao
import com.belvatia.activity.data.model.entity.AdDataDao
import com.belvatia.activity.data.model.entity.CharacterWordDao
import com.belvatia.activity.data.model.entity.DaoMaster
import com.belvatia.activity.data.model.entity.DaoSession
import com.belvatia.activity.data.model.entity.DictionaryWordDao
import com.belvatia.activity.data.model.entity.LearnTaskTimeDao
import com.belvatia.activity.data.model.entity.VideoRecordDao
import com.belvatia.activity.utils.Logger
import kotlin.LazyThreadSafetyMode
import kotlin.lazy
import org.greenrobot.greendao.database.Database

class DaoManager private constructor(){

    companion object {
        private val lazyInstance: DaoManager by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            DaoManager()
        }

        val instance: DaoManager
            @Synchronized get() = lazyInstance
    }


    private val dbName: String = "xxb_db"
    private var context: Context? = null

    private var openHelper: DatabaseOpenHelper? = null
    private var daoMaster: DaoMaster? = null
    private var daoSession: DaoSession? = null

    fun setContext(context: Context) {
        this.context = context
    }


    /**
     * Both this method and getDaoMaster are synchronized on the same instance, so concurrent first
     * calls create a single session that every later caller shares.
     */
    @Synchronized
    fun getSession(): DaoSession? {
        if (daoSession == null) {
            daoSession = getDaoMaster()?.newSession()
        }
        return daoSession
    }

    @Synchronized
    fun getDaoMaster(): DaoMaster? {
        // The helper, the writable database and the DaoMaster are created together on the first
        // call only, so a later setContext has no effect on the open database.
        if (daoMaster == null) {
            openHelper = DatabaseOpenHelper.getHelper(context, dbName, null)
            val db = openHelper!!.writableDatabase
            daoMaster = DaoMaster(db)
        }
        return daoMaster
    }

    /**
     * Subclasses the generated greenDAO helper so that a version change migrates the listed entity
     * tables instead of only running the base upgrade.
     */
    class DatabaseOpenHelper private constructor(context: Context?, name: String?, factory: SQLiteDatabase.CursorFactory?)
        : DaoMaster.OpenHelper(context, name, factory) {
        override fun onUpgrade(db: Database?, oldVersion: Int, newVersion: Int) {
            super.onUpgrade(db, oldVersion, newVersion)

            // MigrationHelper gets the six DAO classes and a callback that drops or creates all
            // tables through DaoMaster. This call sits outside the try block, so its exceptions
            // propagate.
            db?.let {
                MigrationHelper.migrate(db, DefaultSchemaCallback(),
                        AdDataDao::class.java, AccountDao::class.java, LearnTaskTimeDao::class.java,
                        CharacterWordDao::class.java, DictionaryWordDao::class.java, VideoRecordDao::class.java)
            }

            // The thresholds are cumulative. For example, a newVersion of 28 runs the blocks for
            // 24, 26 and 27 but not the one for 32. If a statement fails, the error is logged and
            // the statements after it in this block are skipped.
            try {
                if (newVersion > 24) {
                    db?.execSQL("DROP TABLE IF EXISTS DICTATION_BOOK_DATA")
                    db?.execSQL("DROP TABLE IF EXISTS DICTATION_CLASS_DATA")
                    db?.execSQL("DROP TABLE IF EXISTS DICTATION_WORD_DATA")
                }
                if (newVersion > 26) {
                    db?.execSQL("DROP TABLE IF EXISTS FINGER_READER_BOOK_DATA")

                    db?.execSQL("DROP TABLE IF EXISTS DICTATION_WORD")
                    db?.execSQL("DROP TABLE IF EXISTS RECITE_WORD")
                    db?.execSQL("DROP TABLE IF EXISTS RECITE_WORD_DATA")
                    db?.execSQL("DROP TABLE IF EXISTS RECITE_WORD_UNIT")

                    db?.execSQL("DROP TABLE IF EXISTS SUBJECT_QUESTION_LOG")
                    db?.execSQL("DROP TABLE IF EXISTS SUBJECT_CONTENT_LOG")
                    db?.execSQL("DROP TABLE IF EXISTS COURSE_GOLD_RECORD_BEAN")
                }
                if (newVersion > 27) {
                    db?.execSQL("DROP TABLE IF EXISTS SECTION_BEAN")
                }
                if (newVersion > 32) {
                    db?.execSQL("DROP TABLE IF EXISTS BANNER_AD_DATA")
                }
            } catch (e: Exception) {
                Logger.logError(e.localizedMessage)
            }

        }

        companion object {
            @SuppressLint("StaticFieldLeak")
            private var instance: DatabaseOpenHelper? = null

            /**
             * Whichever context, name and factory arrive first build the helper; later arguments
             * are ignored and the same instance is returned.
             */
            fun getHelper(context: Context?, name: String?, factory: SQLiteDatabase.CursorFactory?): DatabaseOpenHelper {
                synchronized(this) {
                    if (instance == null) {
                        instance = DatabaseOpenHelper(context, name, factory)
                    }
                    return instance!!
                }
            }
        }

        /**
         * Lets MigrationHelper drop and recreate every table that DaoMaster knows about.
         */
        class DefaultSchemaCallback : MigrationHelper.SchemaCallback {
            override fun dropTables(db: Database, ifExists: Boolean) {
                DaoMaster.dropAllTables(db, ifExists)
            }

            override fun createTables(db: Database, ifNotExists: Boolean) {
                DaoMaster.createAllTables(db, ifNotExists)
            }

        }
    }

}
