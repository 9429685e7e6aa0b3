/*
 * Maps chat message records to and from the CHATMESSAGE table through greenDAO, storing three text
 * columns: the primary key msgid, the send state and the conversation id. DaoMaster calls the
 * static createTable and dropTable methods to run the schema SQL. greenDAO's AbstractDao calls the
 * instance methods to bind an entity's fields into insert or update statements and to rebuild
 * entities from cursor rows. Column positions must match in four places: the Properties ordinals,
 * the CREATE TABLE order, the bind indexes and the cursor offsets.
 */
package com.obvalia.base.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.obvalia.base.bean.dbbean.DBChatMessage;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "CHATMESSAGE".
*/
public class ChatMsgDao extends AbstractDao<DBChatMessage, String> {

    public static final String TABLENAME = "CHATMESSAGE";

    /**
     * Properties of entity CHATMESSAGE.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key (the true flag). Each ordinal is the column position used
         * when binding and reading, so it must stay in step with createTable.
         */
        public final static Property msgid = new Property(0, String.class, "msgid", true, "MSGID");
        public final static Property sendstate = new Property(1, String.class, "sendState", false, "SENDSTATE");
        public final static Property conversationid = new Property(2, String.class, "conversationId", false, "CONVERSATIONID");
    }


    public ChatMsgDao(DaoConfig config) {
        super(config);
    }
    
    public ChatMsgDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS "CHATMESSAGE"
        // (...), so running it against an existing table does nothing instead of raising an error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"CHATMESSAGE\" (" + //
                "\"MSGID\" TEXT NOT NULL PRIMARY KEY," + // 0: msgid
                "\"SENDSTATE\" TEXT NOT NULL," + // 1: sendState
                "\"CONVERSATIONID\" TEXT NOT NULL);"); // 2: conversationId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CHATMESSAGE\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, DBChatMessage entity) {
        // Clearing first keeps values from a previous entity out of the reused statement. Indexes
        // 1 to 3 are SQL parameter positions, each one above the matching Properties ordinal.
        stmt.clearBindings();
 
        stmt.bindString(1, entity.getMsgid());
        stmt.bindString(2, entity.getSendState());
        stmt.bindString(3, entity.getConversationid());
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, DBChatMessage entity) {
        stmt.clearBindings();
 
        // Android's bindString rejects a null value, so each getter must return a non-null string,
        // which also matches the NOT NULL columns.
        stmt.bindString(1, entity.getMsgid());
        stmt.bindString(2, entity.getSendState());
        stmt.bindString(3, entity.getConversationid());
    }

    @Override
    protected String updateKeyAfterInsert(DBChatMessage entity, long rowId) {
        // The key is the message id itself, so the SQLite rowId from the insert is not used.
        return entity.getMsgid();
    }
    
    @Override
    protected String getKey(DBChatMessage entity) {
        return entity.getMsgid();
    }

    @Override
    protected boolean hasKey(DBChatMessage entity) {
        return false;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    @Override
    protected String readKey(Cursor cursor, int offset) {
        return null;
    }    

    /** @inheritdoc */
    @Override
    protected DBChatMessage readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row. With offset 0, for
        // example, columns 0, 1 and 2 become msgid, sendState and conversationId.
        DBChatMessage entity = new DBChatMessage( //
            cursor.getString(offset + 0), // msgid
            cursor.getString(offset + 1), // sendState
            cursor.getString(offset + 2) // conversationId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    protected void readEntity(Cursor cursor, DBChatMessage entity, int offset) {
        // Overwrites the fields of an existing instance in place, reading in the same column order
        // as the constructor call above.
        entity.setMsgid(cursor.getString(offset + 0));
        entity.setSendState(cursor.getString(offset + 1));
        entity.setConversationid(cursor.getString(offset + 2));
     }
    
}
