/*
 * Defines schema version 14 and ties all eleven DAOs together. It creates or drops every table,
 * registers each DAO class so greenDAO builds its DaoConfig, and produces DaoSession objects from
 * those configs. The nested OpenHelper creates all tables when a database file is first made.
 * DevOpenHelper also handles version upgrades by dropping every table and recreating it, which
 * erases stored data. Typical use is to open a helper, wrap its writable database in a DaoMaster
 * and call newSession.
 */
package com.obvalia.base.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 14): knows all DAOs.
*/
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Raising this number makes the open helper call onUpgrade on devices holding an older
     * database; with DevOpenHelper that wipes every table.
     */
    public static final int SCHEMA_VERSION = 14;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // A table exists only if its DAO's createTable is listed here; dropAllTables must list the
        // same DAOs so an upgrade rebuilds them all.
        AccountDao.createTable(db, ifNotExists);
        SchoolDao.createTable(db, ifNotExists);
        NewSchoolDao.createTable(db, ifNotExists);
        DistrictDao.createTable(db, ifNotExists);
        UserInfoDao.createTable(db, ifNotExists);
        RedPacketDao.createTable(db, ifNotExists);
        ChatAtUserDao.createTable(db, ifNotExists);
        TemperatureDao.createTable(db, ifNotExists);
        ChatMsgDao.createTable(db, ifNotExists);
        ChatBlockRoomDao.createTable(db, ifNotExists);
        DownloadFileDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        AccountDao.dropTable(db, ifExists);
        SchoolDao.dropTable(db, ifExists);
        NewSchoolDao.dropTable(db, ifExists);
        DistrictDao.dropTable(db, ifExists);
        UserInfoDao.dropTable(db, ifExists);
        RedPacketDao.dropTable(db, ifExists);
        ChatAtUserDao.dropTable(db, ifExists);
        TemperatureDao.dropTable(db, ifExists);
        ChatMsgDao.dropTable(db, ifExists);
        ChatBlockRoomDao.dropTable(db, ifExists);
        DownloadFileDao.dropTable(db, ifExists);
    }
    
    /**
     * WARNING: Drops all table on Upgrade! Use only during development.
     * Convenience method using a {@link DevOpenHelper}.
     */
    public static DaoSession newDevSession(Context context, String name) {
        // Uses DevOpenHelper, so a schema version change drops and recreates all tables when the
        // database is opened.
        Database db = new DevOpenHelper(context, name).getWritableDb();
        DaoMaster daoMaster = new DaoMaster(db);
        return daoMaster.newSession();
    }

    public DaoMaster(SQLiteDatabase db) {
        // Wraps the raw Android database in greenDAO's Database interface and delegates to the
        // other constructor.
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        // Each registerDaoClass call adds a DaoConfig to daoConfigMap. DaoSession looks up every
        // one of these configs, so a DAO missing here makes session creation fail.
        super(db, SCHEMA_VERSION);
        registerDaoClass(AccountDao.class);
        registerDaoClass(DistrictDao.class);
        registerDaoClass(SchoolDao.class);
        registerDaoClass(NewSchoolDao.class);
        registerDaoClass(UserInfoDao.class);
        registerDaoClass(RedPacketDao.class);
        registerDaoClass(ChatAtUserDao.class);
        registerDaoClass(TemperatureDao.class);
        registerDaoClass(ChatMsgDao.class);
        registerDaoClass(ChatBlockRoomDao.class);
        registerDaoClass(DownloadFileDao.class);
    }
    
    @Override
    public DaoSession newSession() {
        // The Session identity scope caches loaded entities by key, so loading the same row twice
        // in one session returns the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // Passing false emits a plain CREATE TABLE, since a brand-new database has no tables
            // yet.
            createAllTables(db, false);
        }
    }

    /** 升级时删除所有表并重新创建。 */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // ifExists true avoids errors for tables absent from the old schema; onCreate then
            // rebuilds every table empty.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

}
