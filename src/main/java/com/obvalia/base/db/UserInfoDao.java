/*
 * Persists DBUserInfo records (user id, name and image) in the ISUSERINFO table through greenDAO,
 * with the text user id as primary key. bindValues writes the three fields in Properties order,
 * readEntity reads them back from the cursor at offset plus ordinal, and getKey and
 * updateKeyAfterInsert hand back the entity's own user id as its key. All three columns are NOT
 * NULL, so each field must be set before an insert.
 */
package com.obvalia.base.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.obvalia.base.bean.dbbean.DBUserInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class UserInfoDao extends AbstractDao<DBUserInfo, String> {

    /**
     * The table name differs from the entity name; the DDL below and any query go through
     * ISUSERINFO.
     */
    public static final String TABLENAME = "ISUSERINFO";

    protected boolean isEntityUpdateable(){
        return true;
    };

    /**
     * Properties of entity DBUserInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The Java constant is userID while the property name is userid; its column USERID is the
         * only key property.
         */
        public final static Property userID = new Property(0, String.class, "userid", true, "USERID");
        public final static Property username = new Property(1, String.class, "username", false, "USERNAME");
        public final static Property userimage = new Property(2, String.class, "userimage", false, "USERIMAGE");
    }


    public UserInfoDao(DaoConfig config) {
        super(config);
    }
    
    public UserInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // USERID is a TEXT primary key, so a plain insert of a second row with the same user id
        // fails on the key constraint.
        db.execSQL("CREATE TABLE " + constraint + "\"ISUSERINFO\" (" + //
                "\"USERID\" TEXT NOT NULL PRIMARY KEY," + // 0: userID
                "\"USERNAME\" TEXT NOT NULL," + // 1: username
                "\"USERIMAGE\" TEXT NOT NULL);"); // 2: userimage
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ISUSERINFO\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(DatabaseStatement stmt, DBUserInfo entity) {
        // No null checks: bindString rejects null, so userid, username and userimage must all be
        // non-null.
        stmt.clearBindings();
 
        stmt.bindString(1, entity.getUserid());
        stmt.bindString(2, entity.getUsername());
        stmt.bindString(3, entity.getUserimage());
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, DBUserInfo entity) {
        // Mirror of the DatabaseStatement overload; the two must be changed together.
        stmt.clearBindings();
 
        stmt.bindString(1, entity.getUserid());
        stmt.bindString(2, entity.getUsername());
        stmt.bindString(3, entity.getUserimage());
    }

    /** @inheritdoc */
    @Override
    protected String readKey(Cursor cursor, int offset) {
        return null;
    }    

    /** @inheritdoc */
    @Override
    protected DBUserInfo readEntity(Cursor cursor, int offset) {
        // Plain getString reads suffice because no column can be NULL; with offset 0, userid,
        // username and userimage come from columns 0, 1 and 2.
        DBUserInfo entity = new DBUserInfo( //
            cursor.getString(offset + 0), // userID
            cursor.getString(offset + 1), // username
            cursor.getString(offset + 2) // userimage
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    protected void readEntity(Cursor cursor, DBUserInfo entity, int offset) {
        entity.setUserid(cursor.getString(offset + 0));
        entity.setUsername(cursor.getString(offset + 1));
        entity.setUserimage(cursor.getString(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(DBUserInfo entity, long rowId) {
        // Unsupported or missing PK type
        return entity.getUserid();
    }
    
    /** @inheritdoc */
    @Override
    protected String getKey(DBUserInfo entity) {
        // Returns the user id when set and null otherwise, which gives the same result as
        // returning getUserid() directly.
        if(entity.getUserid() != null) {
            return entity.getUserid();
        } else {
            return null;
        }
    }

    @Override
    protected boolean hasKey(DBUserInfo entity) {
        return false;
    }

}
