/*
 * Gives the rest of the app one shared entry point for local storage. A lazily created singleton
 * takes each table's DAO from the DaoSession returned by BaseApplication.getDaoSession. It wraps
 * each DAO in plain load, insert-or-replace, delete and update methods. getInstance must run
 * before any other method, since it is the only place the DAO fields are set. Each wrapper
 * forwards straight to greenDAO on the calling thread with no extra locking or error handling, so
 * callers get the library's exceptions and blocking behaviour.
 */
package com.obvalia.base.db;

import android.content.Context;

import com.obvalia.base.BaseApplication;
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

import java.util.ArrayList;
import java.util.List;

/**
 * db的帮助类
 */

public class DBHelper {

    /**
     * volatile lets the double-checked locking in getInstance publish the reference across threads
     * without taking a lock on every call.
     */
    private static volatile DBHelper instance;
    /**
     * Holds the application context rather than the caller's context, so the singleton does not
     * keep an Activity alive. It is set only during the first getInstance call.
     */
    private static Context mContext;
    private AccountDao accountDao;
    private SchoolDao schoolDao;
    private DistrictDao districtDao;
    private UserInfoDao userInfoDao;
    private RedPacketDao redPacketDao;
    private ChatAtUserDao chatAtUserDao;
    private TemperatureDao temperatureDao;
    private ChatMsgDao chatMsgDao;
    private NewSchoolDao newSchoolDao;
    private ChatBlockRoomDao chatBlockRoomDao;
    private DownloadFileDao downloadFileDao;

    private DBHelper() {
    }

    /**
     * Only the first call's context is used; later calls ignore the argument and return the same
     * instance. The DAO references are captured once, so they stay bound to the session obtained
     * at that moment.
     */
    public static DBHelper getInstance(final Context context) {
        // The outer check skips the lock once the instance exists. The inner check, made while
        // holding the lock, stops two threads that both saw null from each building an instance.
        if (instance == null) {
            synchronized (DBHelper.class) {
                if (instance == null) {
                    instance = new DBHelper();
                    if (mContext == null) {
                        mContext = context.getApplicationContext();
                    }
                    DaoSession session = BaseApplication.getDaoSession(mContext);
                    instance.accountDao = session.getAccountDao();
                    instance.schoolDao = session.getSchoolDao();
                    instance.districtDao = session.getDistrictDao();
                    instance.userInfoDao = session.getUserInfoDao();
                    instance.redPacketDao = session.getRedPacketDao();
                    instance.chatAtUserDao = session.getChatAtUserDao();
                    instance.temperatureDao = session.getTemperatureDao();
                    instance.chatMsgDao = session.getChatMsgDao();
                    instance.newSchoolDao = session.getNewSchoolDao();
                    instance.chatBlockRoomDao = session.getChatBlockRoomDao();
                    instance.downloadFileDao = session.getDownloadFileDao();
                }
            }
        }
        return instance;
    }

    public List<DBUserInfo> getAllUserInfo() {
        // loadAll returns every row of the table as a list, which is empty when the table has no
        // rows.
        List<DBUserInfo> users = userInfoDao.loadAll();
        return users;
    }

    public void addUserInfo(final DBUserInfo user) {
        // insertOrReplace runs SQL INSERT OR REPLACE, so a user whose primary key already exists
        // overwrites that row instead of failing.
        userInfoDao.insertOrReplace(user);
    }

    public void deleteUserInfo(final DBUserInfo user) {
        // delete removes the row matching the entity's key, so the entity must carry its key.
        userInfoDao.delete(user);
    }

    public void deleteAllUserInfo() {
        userInfoDao.deleteAll();
    }

    public void updateUserInfo(final DBUserInfo user) {
        // update writes all columns to the row found by the entity's key. If no row matches,
        // nothing is added.
        userInfoDao.update(user);
    }

    public List<DBAccount> getAllAccount() {
        List<DBAccount> accounts = accountDao.loadAll();
        return accounts;
    }

    public void addAccount(final DBAccount user) {
        accountDao.insertOrReplace(user);
    }

    public void deleteAccount(final DBAccount user) {
        accountDao.delete(user);
    }

    public void deleteAllAccount() {
        accountDao.deleteAll();
    }

    public void updateAccount(final DBAccount user) {
        accountDao.update(user);
    }

    public List<DBSchool> getAllSchool() {
        List<DBSchool> schools = schoolDao.loadAll();
        return schools;
    }

    public void addSchool(final DBSchool school) {
        schoolDao.insertOrReplace(school);
    }

    public void deleteSchool(final DBSchool school) {
        schoolDao.delete(school);
    }

    public void deleteAllSchool() {
        schoolDao.deleteAll();
    }

    public void updateSchool(final DBSchool school) {
        schoolDao.update(school);
    }

    public List<DBNewSchool> getAllNewSchool() {
        List<DBNewSchool> schools = newSchoolDao.loadAll();
        return schools;
    }
    
    /**
     * queryRaw appends where to a SELECT of all columns, so the text should start with WHERE and
     * use ? placeholders, which are filled in order from params.
     */
    public List<DBNewSchool> getNewSchoolByWhere(String where, String... params) {
        List<DBNewSchool> schools = newSchoolDao.queryRaw(where, params);
        return schools;
    }

    public void addNewSchool(final DBNewSchool school) {
        newSchoolDao.insertOrReplace(school);
    }

    public void deleteNewSchool(final DBNewSchool school) {
        newSchoolDao.delete(school);
    }

    public void deleteAllNewSchool() {
        newSchoolDao.deleteAll();
    }

    public void updateNewSchool(final DBNewSchool school) {
        newSchoolDao.update(school);
    }

    public List<DBDistrict> getAllDistrict() {
        List<DBDistrict> districts = districtDao.loadAll();
        return districts;
    }

    public void addDistrict(final DBDistrict district) {
        districtDao.insertOrReplace(district);
    }

    public void deleteDistrict(final DBDistrict district) {
        districtDao.delete(district);
    }

    public void deleteAllDistrict() {
        districtDao.deleteAll();
    }

    public void updateDistrict(final DBDistrict district) {
        districtDao.update(district);
    }

    public List<DBRedPacket> getAllRedPacket() {
        List<DBRedPacket> redPackets = redPacketDao.loadAll();
        return redPackets;
    }

    public void addRedPacket(final DBRedPacket redPacket) {
        redPacketDao.insertOrReplace(redPacket);
    }

    public void deleteRedPacket(final DBRedPacket redPacket) {
        redPacketDao.delete(redPacket);
    }

    public void deleteAllRedPacket() {
        redPacketDao.deleteAll();
    }

    public void updateRedPacket(final DBRedPacket redPacket) {
        redPacketDao.update(redPacket);
    }

    public List<DBTemperature> getAllTemperature() {
        List<DBTemperature> temperatures = temperatureDao.loadAll();
        return temperatures;
    }

    public long addTemperature(final DBTemperature temperature) {
        // Returns the SQLite row id that insertOrReplace reports for the inserted or replaced row.
        return temperatureDao.insertOrReplace(temperature);
    }

    public void deleteTemperatureList(final ArrayList<DBTemperature> temperatures) {
        // deleteInTx removes all the given entities inside one transaction, so the deletes commit
        // together or roll back together.
        temperatureDao.deleteInTx(temperatures);
    }

    public void deleteTemperature(final DBTemperature temperature) {
        temperatureDao.delete(temperature);
    }

    public void deleteAllTemperature() {
        temperatureDao.deleteAll();
    }

    public void updateTemperature(final DBTemperature temperature) {
        temperatureDao.update(temperature);
    }

    public void updateTemperature(List<DBTemperature> temperatureList) {
        // This batch overload runs every update in one updateInTx transaction instead of one
        // transaction per row.
        temperatureDao.updateInTx(temperatureList);
    }

    public List<DBChatMessage> getAllChatMsg() {
        List<DBChatMessage> msgs = chatMsgDao.loadAll();
        return msgs;
    }

    public void addChatMsg(final DBChatMessage chatMsg) {
        // ChatMsgDao's key is msgid, so saving a message whose id already exists replaces that
        // row's send state and conversation id.
        chatMsgDao.insertOrReplace(chatMsg);
    }

    public void deleteChatMsg(final DBChatMessage chatMsg) {
        chatMsgDao.delete(chatMsg);
    }

    public void deleteAllChatMsg() {
        chatMsgDao.deleteAll();
    }

    public void updateChatMsg(final DBChatMessage chatMsg) {
        // The row is matched on msgid, the column ChatMsgDao uses as its primary key.
        chatMsgDao.update(chatMsg);
    }

    public List<DBChatAtUser> getAllChatAtUser() {
        List<DBChatAtUser> atUsers = chatAtUserDao.loadAll();
        return atUsers;
    }

    public void addChatAtUser(final DBChatAtUser chatAtUser) {
        chatAtUserDao.insertOrReplace(chatAtUser);
    }

    public void deleteChatAtUser(final DBChatAtUser chatAtUser) {
        chatAtUserDao.delete(chatAtUser);
    }

    public void deleteAllChatAtUser() {
        chatAtUserDao.deleteAll();
    }

    public void updateChatAtUser(final DBChatAtUser chatAtUser) {
        chatAtUserDao.update(chatAtUser);
    }

    public List<DBBlockRoom> getAllBlockRoom() {
        List<DBBlockRoom> rooms = chatBlockRoomDao.loadAll();
        return rooms;
    }

    public List<DBBlockRoom> getBlockRoomByWhere(String where, String... params) {
        // Same raw WHERE form as getNewSchoolByWhere: the clause text is followed by one param per
        // ? placeholder.
        List<DBBlockRoom> rooms = chatBlockRoomDao.queryRaw(where, params);
        return rooms;
    }

    public void addBlockRoom(final DBBlockRoom room) {
        chatBlockRoomDao.insertOrReplace(room);
    }

    public void deleteBlockRoom(final DBBlockRoom room) {
        chatBlockRoomDao.delete(room);
    }

    public void deleteAllBlockRoom() {
        chatBlockRoomDao.deleteAll();
    }

    public void updateBlockRoom(final DBBlockRoom room) {
        chatBlockRoomDao.update(room);
    }

    public List<DBDownloadFile> getAllDownloadFile() {
        // Returns the DAO's list directly, with the same result as the other getAll methods.
        return downloadFileDao.loadAll();
    }

    public void addDownloadFile(final DBDownloadFile downloadFile) {
        downloadFileDao.insertOrReplace(downloadFile);
    }

    public void deleteDownloadFile(final DBDownloadFile downloadFile) {
        downloadFileDao.delete(downloadFile);
    }

    public void deleteAllDownloadFile() {
        downloadFileDao.deleteAll();
    }
}
