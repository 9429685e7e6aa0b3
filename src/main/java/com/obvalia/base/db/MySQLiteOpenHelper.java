/*
 * Opens the database and, on upgrade, passes it to MigrationHelper once for each of eleven DAO
 * classes in a fixed order. oldVersion and newVersion are never read, so every listed table goes
 * through the same migration on any version change.
 */
package com.obvalia.base.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class MySQLiteOpenHelper extends DaoMaster.OpenHelper{

    public MySQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    /**
     * A DAO class left out of this list gets no migration call when the version changes.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        //把需要管理的数据库表DAO作为最后一个参数传入到方法中
        MigrationHelper.migrate(db, AccountDao.class);
        MigrationHelper.migrate(db, SchoolDao.class);
        MigrationHelper.migrate(db, DistrictDao.class);
        MigrationHelper.migrate(db, UserInfoDao.class);
        MigrationHelper.migrate(db, RedPacketDao.class);
        MigrationHelper.migrate(db, ChatAtUserDao.class);
        MigrationHelper.migrate(db, TemperatureDao.class);
        MigrationHelper.migrate(db, ChatMsgDao.class);
        MigrationHelper.migrate(db, NewSchoolDao.class);
        MigrationHelper.migrate(db, ChatBlockRoomDao.class);
        MigrationHelper.migrate(db, DownloadFileDao.class);
    }
}
