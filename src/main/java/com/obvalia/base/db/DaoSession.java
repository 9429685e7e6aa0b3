/*
 * Holds one DAO instance per table for a single greenDAO session, built from the configuration map
 * that DaoMaster registers. For each DAO, the constructor clones its DaoConfig and gives the clone
 * an identity scope of the requested type. It then creates the DAO with that config and registers
 * it under its entity class, so each session gets its own entity caches. DBHelper reads the DAOs
 * through the getters, and clear empties the caches so that later loads come from the database
 * again.
 */
package com.obvalia.base.db;

import com.obvalia.base.bean.dbbean.DBAccount;
import com.obvalia.base.bean.dbbean.DBBlockRoom;
import com.obvalia.base.bean.dbbean.DBChatAtUser;
import com.obvalia.base.bean.dbbean.DBChatMessage;
import com.obvalia.base.bean.dbbean.DBDistrict;
import com.obvalia.base.bean.dbbean.DBDownloadFile;
import com.obvalia.base.bean.dbbean.DBNewSchool;
import com.obvalia.base.bean.dbbean.DBRedPacket;
import com.obvalia.base.bean.dbbean.DBSchool;
import com.obvalia.base.bean.dbbean.DBTemperature;
import com.obvalia.base.bean.dbbean.DBUserInfo;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    /**
     * Each config and DAO pair is set once in the constructor and is final, so a getter always
     * hands back the same DAO for this session.
     */
    private final DaoConfig accoundDaoConfig;
    private final AccountDao accountDao;
    private final DaoConfig schoolDaoConfig;
    private final SchoolDao schoolDao;
    private final DaoConfig newSchoolDaoConfig;
    private final NewSchoolDao newSchoolDao;
    private final DaoConfig districtDaoConfig;
    private final DistrictDao districtDao;
    private final DaoConfig userInfoDaoConfig;
    private final UserInfoDao userInfoDao;
    private final DaoConfig redPacketDaoConfig;
    private final RedPacketDao redPacketDao;
    private final DaoConfig chatAtUserDaoConfig;
    private final ChatAtUserDao chatAtUserDao;
    private final DaoConfig temperatureDaoConfig;
    private final TemperatureDao temperatureDao;
    private final DaoConfig chatMsgDaoConfig;
    private final ChatMsgDao chatMsgDao;
    private final DaoConfig chatBlockRoomDaoConfig;
    private final ChatBlockRoomDao chatBlockRoomDao;
    private final DaoConfig downloadFileDaoDaoConfig;
    private final DownloadFileDao downloadFileDao;

    /**
     * type selects the caching: Session keeps one object per key for this session, while None
     * keeps no cache. daoConfigMap must hold an entry for every DAO class used below, or the
     * get(...).clone() call fails.
     */
    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning leaves the master's shared config untouched, so this session's identity scope is
        // its own. initIdentityScope must run before the DAO is constructed, because the DAO reads
        // the scope from its config.
        accoundDaoConfig = daoConfigMap.get(AccountDao.class).clone();
        accoundDaoConfig.initIdentityScope(type);

        accountDao = new AccountDao(accoundDaoConfig, this);

        // Registering maps the entity class to its DAO, letting the session's generic insert, load
        // and delete methods find the right table from the entity alone.
        registerDao(DBAccount.class, accountDao);

        schoolDaoConfig = daoConfigMap.get(SchoolDao.class).clone();
        schoolDaoConfig.initIdentityScope(type);

        schoolDao = new SchoolDao(schoolDaoConfig, this);

        registerDao(DBSchool.class, schoolDao);

        newSchoolDaoConfig = daoConfigMap.get(NewSchoolDao.class).clone();
        newSchoolDaoConfig.initIdentityScope(type);

        newSchoolDao = new NewSchoolDao(newSchoolDaoConfig, this);

        registerDao(DBNewSchool.class, newSchoolDao);

        districtDaoConfig = daoConfigMap.get(DistrictDao.class).clone();
        districtDaoConfig.initIdentityScope(type);

        districtDao = new DistrictDao(districtDaoConfig, this);

        registerDao(DBDistrict.class, districtDao);

        userInfoDaoConfig = daoConfigMap.get(UserInfoDao.class).clone();
        userInfoDaoConfig.initIdentityScope(type);

        userInfoDao = new UserInfoDao(userInfoDaoConfig, this);

        registerDao(DBUserInfo.class, userInfoDao);

        redPacketDaoConfig = daoConfigMap.get(RedPacketDao.class).clone();
        redPacketDaoConfig.initIdentityScope(type);

        redPacketDao = new RedPacketDao(redPacketDaoConfig, this);

        registerDao(DBRedPacket.class, redPacketDao);

        chatAtUserDaoConfig = daoConfigMap.get(ChatAtUserDao.class).clone();
        chatAtUserDaoConfig.initIdentityScope(type);

        chatAtUserDao = new ChatAtUserDao(chatAtUserDaoConfig, this);

        registerDao(DBChatAtUser.class, chatAtUserDao);

        temperatureDaoConfig = daoConfigMap.get(TemperatureDao.class).clone();
        temperatureDaoConfig.initIdentityScope(type);

        temperatureDao = new TemperatureDao(temperatureDaoConfig, this);

        registerDao(DBTemperature.class, temperatureDao);

        chatMsgDaoConfig = daoConfigMap.get(ChatMsgDao.class).clone();
        chatMsgDaoConfig.initIdentityScope(type);

        chatMsgDao = new ChatMsgDao(chatMsgDaoConfig, this);

        registerDao(DBChatMessage.class, chatMsgDao);

        chatBlockRoomDaoConfig = daoConfigMap.get(ChatBlockRoomDao.class).clone();
        chatBlockRoomDaoConfig.initIdentityScope(type);

        chatBlockRoomDao = new ChatBlockRoomDao(chatBlockRoomDaoConfig, this);

        registerDao(DBBlockRoom.class, chatBlockRoomDao);

        downloadFileDaoDaoConfig = daoConfigMap.get(DownloadFileDao.class).clone();
        downloadFileDaoDaoConfig.initIdentityScope(type);

        downloadFileDao = new DownloadFileDao(downloadFileDaoDaoConfig, this);

        registerDao(DBDownloadFile.class, downloadFileDao);
    }

    /**
     * Empties every DAO's identity scope, so objects loaded earlier are no longer served from
     * cache and the next load reads fresh rows. Stored data is not touched.
     */
    public void clear() {
        accoundDaoConfig.getIdentityScope().clear();
        schoolDaoConfig.getIdentityScope().clear();
        districtDaoConfig.getIdentityScope().clear();
        userInfoDaoConfig.getIdentityScope().clear();
        redPacketDaoConfig.getIdentityScope().clear();
        chatAtUserDaoConfig.getIdentityScope().clear();
        temperatureDaoConfig.getIdentityScope().clear();
        chatMsgDaoConfig.getIdentityScope().clear();
        newSchoolDaoConfig.getIdentityScope().clear();
        chatBlockRoomDaoConfig.getIdentityScope().clear();
        downloadFileDaoDaoConfig.getIdentityScope().clear();
    }

    public AccountDao getAccountDao() {
        return accountDao;
    }

    public SchoolDao getSchoolDao() {
        return schoolDao;
    }

    public NewSchoolDao getNewSchoolDao() {
        return newSchoolDao;
    }

    public DistrictDao getDistrictDao() {
        return districtDao;
    }

    public UserInfoDao getUserInfoDao() {
        return userInfoDao;
    }

    public RedPacketDao getRedPacketDao() {
        return redPacketDao;
    }

    public ChatAtUserDao getChatAtUserDao() {
        return chatAtUserDao;
    }

    public TemperatureDao getTemperatureDao() {
        return temperatureDao;
    }

    public ChatMsgDao getChatMsgDao() {
        // Returns the ChatMsgDao built in the constructor; DBHelper keeps this reference for all
        // of its chat message calls.
        return chatMsgDao;
    }

    public ChatBlockRoomDao getChatBlockRoomDao() {
        return chatBlockRoomDao;
    }

    public DownloadFileDao getDownloadFileDao() {
        return downloadFileDao;
    }
}
