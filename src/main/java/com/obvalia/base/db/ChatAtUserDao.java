/*
 * Maps DBChatAtUser objects, each an id with a group id and a user id, to the CHATATUSER table for
 * greenDAO. bindValues writes an entity into statement parameters 1 to 3, and readEntity reads
 * cursor columns offset+0 to offset+2 back. Both depend on the column order declared in Properties
 * and createTable. The Long id is the key and is bound only when it is set.
 */
package com.obvalia.base.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.obvalia.base.bean.dbbean.DBChatAtUser;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class ChatAtUserDao extends AbstractDao<DBChatAtUser, Long> {

    public static final String TABLENAME = "CHATATUSER";

    /**
     * Properties of entity DBChatAtUser.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The three ordinals 0 to 2 must match the column order in createTable and the cursor
         * offsets used in readEntity.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "ID");
        public final static Property groupid = new Property(1, String.class, "groupid", false, "GROUPID");
        public final static Property userid = new Property(2, String.class, "userid", false, "USERID");
    }


    public ChatAtUserDao(DaoConfig config) {
        super(config);
    }
    
    public ChatAtUserDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ID is declared INTEGER PRIMARY KEY, which makes it SQLite's rowid alias. GROUPID and
        // USERID are NOT NULL, and bindValues binds both unconditionally.
        db.execSQL("CREATE TABLE " + constraint + "\"CHATATUSER\" (" + //
                "\"ID\" INTEGER NOT NULL PRIMARY KEY ," + // 0: id
                "\"GROUPID\" TEXT NOT NULL," + // 1: groupid
                "\"USERID\" TEXT NOT NULL);"); // 2: userid
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CHATATUSER\"";
        db.execSQL(sql);
    }

    @Override
    protected DBChatAtUser readEntity(Cursor cursor, int offset) {
        DBChatAtUser entity = new DBChatAtUser( //
            cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // groupid
            cursor.getString(offset + 2) // userid
        );
        return entity;
    }
     
    @Override
    protected void readEntity(Cursor cursor, DBChatAtUser entity, int offset) {
        // Overwrites all three fields of the given entity from the row starting at offset, in the
        // same order as the constructor path.
        entity.setId(cursor.getLong(offset + 0));
        entity.setGroupid(cursor.getString(offset + 1));
        entity.setUserid(cursor.getString(offset + 2));
     }
    
    @Override
    protected void bindValues(DatabaseStatement stmt, DBChatAtUser entity) {
        stmt.clearBindings();
 
        // Bound only when set; after clearBindings an unset id leaves parameter 1 unbound.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Group and user ids are bound without a null check. Android's SQLiteStatement.bindString
        // throws IllegalArgumentException for null, matching the NOT NULL columns.
        stmt.bindString(2, entity.getGroupid());
        stmt.bindString(3, entity.getUserid());
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, DBChatAtUser entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindString(2, entity.getGroupid());
        stmt.bindString(3, entity.getUserid());
    }
    
    @Override
    protected Long updateKeyAfterInsert(DBChatAtUser entity, long rowId) {
        // rowId is not used; the result is the id already held by the entity.
        return entity.getId();
    }
    
    @Override
    protected Long getKey(DBChatAtUser entity) {
        return entity.getId();
    }

    @Override
    protected boolean hasKey(DBChatAtUser entity) {
        return false;
    }

    @Override
    protected boolean isEntityUpdateable() {
        // true lets greenDAO run updates against CHATATUSER rows through this DAO.
        return true;
    }
    
    @Override
    protected Long readKey(Cursor cursor, int offset) {
        return null;
    }

}
