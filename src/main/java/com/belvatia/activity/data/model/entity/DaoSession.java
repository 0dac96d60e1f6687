/*
 * Builds a session over one database. For each of the eight DAO classes it takes the config
 * registered by DaoMaster, clones it, gives the clone an identity scope of the requested type, and
 * constructs the DAO with that config and this session. It then registers each DAO under its
 * entity class. The getters hand out these instances, which live as long as the session.
 */
package com.belvatia.activity.data.model.entity;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Holds one DAO per entity, each with its own copy of the master's config and identity scope, and
 * registers them so that entity-class calls (loadAll(Class), insert(entity), ...) find them.
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session copies of the master's configs. Each one holds the identity scope set up in the
     * constructor.
     */
    private final DaoConfig aBTestInfoDataDaoConfig;
    private final DaoConfig accountDaoConfig;
    private final DaoConfig adDataDaoConfig;
    private final DaoConfig characterWordDaoConfig;
    private final DaoConfig dictionaryIndexDaoConfig;
    private final DaoConfig dictionaryWordDaoConfig;
    private final DaoConfig learnTaskTimeDaoConfig;
    private final DaoConfig videoRecordDaoConfig;

    /**
     * One DAO per entity, created once when the session is built.
     */
    private final ABTestInfoDataDao aBTestInfoDataDao;
    private final AccountDao accountDao;
    private final AdDataDao adDataDao;
    private final CharacterWordDao characterWordDao;
    private final DictionaryIndexDao dictionaryIndexDao;
    private final DictionaryWordDao dictionaryWordDao;
    private final LearnTaskTimeDao learnTaskTimeDao;
    private final VideoRecordDao videoRecordDao;

    /**
     * daoConfigMap needs an entry for each of the eight DAO classes. If one is missing, get
     * returns null and the clone call throws a NullPointerException.
     */
    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        aBTestInfoDataDaoConfig = daoConfigMap.get(ABTestInfoDataDao.class).clone();
        // The scope type comes from the caller. DaoMaster.newSession() passes
        // IdentityScopeType.Session, under which a repeated load of the same key returns the same
        // object within this session.
        aBTestInfoDataDaoConfig.initIdentityScope(type);

        accountDaoConfig = daoConfigMap.get(AccountDao.class).clone();
        accountDaoConfig.initIdentityScope(type);

        adDataDaoConfig = daoConfigMap.get(AdDataDao.class).clone();
        adDataDaoConfig.initIdentityScope(type);

        characterWordDaoConfig = daoConfigMap.get(CharacterWordDao.class).clone();
        characterWordDaoConfig.initIdentityScope(type);

        dictionaryIndexDaoConfig = daoConfigMap.get(DictionaryIndexDao.class).clone();
        dictionaryIndexDaoConfig.initIdentityScope(type);

        dictionaryWordDaoConfig = daoConfigMap.get(DictionaryWordDao.class).clone();
        dictionaryWordDaoConfig.initIdentityScope(type);

        learnTaskTimeDaoConfig = daoConfigMap.get(LearnTaskTimeDao.class).clone();
        learnTaskTimeDaoConfig.initIdentityScope(type);

        videoRecordDaoConfig = daoConfigMap.get(VideoRecordDao.class).clone();
        videoRecordDaoConfig.initIdentityScope(type);

        // The DAOs are built only after every config has its scope, and each one gets this session
        // as its owner.
        aBTestInfoDataDao = new ABTestInfoDataDao(aBTestInfoDataDaoConfig, this);
        accountDao = new AccountDao(accountDaoConfig, this);
        adDataDao = new AdDataDao(adDataDaoConfig, this);
        characterWordDao = new CharacterWordDao(characterWordDaoConfig, this);
        dictionaryIndexDao = new DictionaryIndexDao(dictionaryIndexDaoConfig, this);
        dictionaryWordDao = new DictionaryWordDao(dictionaryWordDaoConfig, this);
        learnTaskTimeDao = new LearnTaskTimeDao(learnTaskTimeDaoConfig, this);
        videoRecordDao = new VideoRecordDao(videoRecordDaoConfig, this);

        registerDao(ABTestInfoData.class, aBTestInfoDataDao);
        registerDao(Account.class, accountDao);
        registerDao(AdData.class, adDataDao);
        registerDao(CharacterWord.class, characterWordDao);
        registerDao(DictionaryIndex.class, dictionaryIndexDao);
        registerDao(DictionaryWord.class, dictionaryWordDao);
        registerDao(LearnTaskTime.class, learnTaskTimeDao);
        registerDao(VideoRecord.class, videoRecordDao);
    }

    /**
     * Each getter returns the session's single instance, so callers get the same DAO on every
     * call.
     */
    public ABTestInfoDataDao getABTestInfoDataDao() {
        return aBTestInfoDataDao;
    }

    public AccountDao getAccountDao() {
        return accountDao;
    }

    public AdDataDao getAdDataDao() {
        return adDataDao;
    }

    public CharacterWordDao getCharacterWordDao() {
        return characterWordDao;
    }

    public DictionaryIndexDao getDictionaryIndexDao() {
        return dictionaryIndexDao;
    }

    public DictionaryWordDao getDictionaryWordDao() {
        return dictionaryWordDao;
    }

    public LearnTaskTimeDao getLearnTaskTimeDao() {
        return learnTaskTimeDao;
    }

    public VideoRecordDao getVideoRecordDao() {
        return videoRecordDao;
    }
}
