/*
 * Stores DBBlockRoom records, each a chat room id, a user chat id and a state, in the
 * CHATBLOCKROOM table for greenDAO. createTable declares four NOT NULL columns, and their order
 * fixes the Property ordinals, the bind indexes 1 to 4 and the cursor offsets 0 to 3 used by
 * bindValues and readEntity. The Long id is the key and is bound only when set, while chatroomid,
 * userchatid and state are always bound.
 */
package com.obvalia.base.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.obvalia.base.bean.dbbean.DBBlockRoom;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class ChatBlockRoomDao extends AbstractDao<DBBlockRoom, Long> {

    public static final String TABLENAME = "CHATBLOCKROOM";

    /**
     * Properties of entity DBBlockRoom.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property id = new Property(0, Integer.class, "id", true, "ID");
        public final static Property chatroomid = new Property(1, String.class, "chatroomid", false, "CHATROOMID");
        public final static Property userchatid = new Property(2, String.class, "userchatid", false, "USERCHATID");
        public final static Property state = new Property(3, Integer.class, "state", false, "STATE");
    }


    public ChatBlockRoomDao(DaoConfig config) {
        super(config);
    }
    
    public ChatBlockRoomDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // With ifNotExists true the SQL starts CREATE TABLE IF NOT EXISTS "CHATBLOCKROOM", so a
        // repeated call does nothing. ID is INTEGER PRIMARY KEY, SQLite's rowid alias.
        db.execSQL("CREATE TABLE " + constraint + "\"CHATBLOCKROOM\" (" + //
                "\"ID\" INTEGER NOT NULL PRIMARY KEY ," + // 0: id
                "\"CHATROOMID\" TEXT NOT NULL," + // 1: chatroomid
                "\"USERCHATID\" TEXT NOT NULL," + // 2: userchatid
                "\"STATE\" INTEGER NOT NULL);"); // 3: state
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CHATBLOCKROOM\"";
        db.execSQL(sql);
    }

    @Override
    protected DBBlockRoom readEntity(Cursor cursor, int offset) {
        // Uses the four-argument constructor so the id read from the row is kept on the entity.
        DBBlockRoom entity = new DBBlockRoom( //
            cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // chatroomid
            cursor.getString(offset + 2), // userchatid
            cursor.getLong(offset + 3) // state
        );
        return entity;
    }
     
    @Override
    protected void readEntity(Cursor cursor, DBBlockRoom entity, int offset) {
        // Refreshes an existing object in place, reading the same four offsets as the constructor
        // path.
        entity.setId(cursor.getLong(offset + 0));
        entity.setChatroomid(cursor.getString(offset + 1));
        entity.setUserchatid(cursor.getString(offset + 2));
        entity.setState(cursor.getLong(offset + 3));
     }
    
    @Override
    protected void bindValues(DatabaseStatement stmt, DBBlockRoom entity) {
        stmt.clearBindings();
 
        // Bound only when set; with no id, parameter 1 stays unbound after clearBindings.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindString(2, entity.getChatroomid());
        stmt.bindString(3, entity.getUserchatid());
        // getState() returns a Long that is unboxed for bindLong, so an entity whose state is null
        // throws NullPointerException here instead of binding.
        stmt.bindLong(4, entity.getState());
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, DBBlockRoom entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindString(2, entity.getChatroomid());
        stmt.bindString(3, entity.getUserchatid());
        // Same unboxing as the DatabaseStatement version: a null state throws NullPointerException
        // before the statement runs.
        stmt.bindLong(4, entity.getState());
    }
    
    @Override
    protected Long updateKeyAfterInsert(DBBlockRoom entity, long rowId) {
        // rowId is not used; the result is whatever id the entity already holds, null included.
        return entity.getId();
    }
    
    @Override
    protected Long getKey(DBBlockRoom entity) {
        return entity.getId();
    }

    @Override
    protected boolean hasKey(DBBlockRoom entity) {
        return false;
    }

    @Override
    protected boolean isEntityUpdateable() {
        // true lets greenDAO update existing CHATBLOCKROOM rows through this DAO.
        return true;
    }
    
    @Override
    protected Long readKey(Cursor cursor, int offset) {
        return null;
    }

}
