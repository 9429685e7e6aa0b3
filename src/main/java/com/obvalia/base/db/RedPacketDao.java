/*
 * Maps DBRedPacket records to the seven-column REDPACKET table through greenDAO. The table has an
 * INTEGER primary key ID plus msgid, rpid, money, state, userid and schoolid, all NOT NULL.
 * bindValues writes the fields to slots 1–7 and the readEntity pair reads columns offset through
 * offset+6 in the same order. The entity's own id is returned as its key, including after insert,
 * and entities are marked updatable.
 */
package com.obvalia.base.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.obvalia.base.bean.dbbean.DBRedPacket;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class RedPacketDao extends AbstractDao<DBRedPacket, Long> {

    public static final String TABLENAME = "REDPACKET";

    /**
     * Ordinals 0–6 fix both the column order in createTable and the cursor offsets in readEntity.
     * money is a String stored as TEXT, so it reads back as exactly the string written.
     */
    public static class Properties {
        public final static Property id = new Property(0, Integer.class, "id", true, "ID");
        public final static Property msgid = new Property(1, String.class, "msgid", false, "MSGID");
        public final static Property rpid = new Property(2, String.class, "rpid", false, "RPID");
        public final static Property money = new Property(3, String.class, "money", false, "MONEY");

        public final static Property state = new Property(4, Integer.class, "state", false, "STATE");
        public final static Property userid = new Property(5, String.class, "userid", false, "USERID");
        public final static Property schoolid = new Property(6, String.class, "schoolid", false, "SCHOOLID");
    }


    public RedPacketDao(DaoConfig config) {
        super(config);
    }

    public RedPacketDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"REDPACKET\" (" + //
                "\"ID\" INTEGER NOT NULL PRIMARY KEY ," + // 0: id
                "\"MSGID\" TEXT NOT NULL," + // 1: msgid
                "\"RPID\" TEXT NOT NULL," + // 2: rpid
                "\"MONEY\" TEXT NOT NULL," + // 3: money
                "\"STATE\" INTEGER NOT NULL," + // 4: state
                "\"USERID\" TEXT NOT NULL," + // 5: userid
                "\"SCHOOLID\" TEXT NOT NULL);"); // 6: schoolid
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"REDPACKET\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, DBRedPacket entity) {
        // After clearBindings a null id leaves slot 1 NULL. The five string fields are bound with
        // no null check, so each must be non-null, and state is bound with bindLong into slot 5.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindString(2, entity.getMsgid());
        stmt.bindString(3, entity.getRpid());
        stmt.bindString(4, entity.getMoney());
        stmt.bindLong(5, entity.getState());
        stmt.bindString(6, entity.getUserid());
        stmt.bindString(7, entity.getSchoolid());
    }

    /**
     * Same binding as above for Android's SQLiteStatement, whose bindString rejects null; the two
     * overloads must stay identical.
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, DBRedPacket entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindString(2, entity.getMsgid());
        stmt.bindString(3, entity.getRpid());
        stmt.bindString(4, entity.getMoney());
        stmt.bindLong(5, entity.getState());
        stmt.bindString(6, entity.getUserid());
        stmt.bindString(7, entity.getSchoolid());
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        return null;
    }
    /**
     * Reads without isNull checks because every column is NOT NULL. With offset 0, the id comes
     * from column 0, state from column 4 (boxed as Long) and schoolid from column 6.
     */
    @Override
    protected DBRedPacket readEntity(Cursor cursor, int offset) {
        DBRedPacket entity = new DBRedPacket( //
            Long.valueOf(cursor.getLong(offset + 0)), // id
                cursor.getString(offset + 1), // msgid
                cursor.getString(offset + 2), // rpid
                cursor.getString(offset + 3), // money
                Long.valueOf(cursor.getLong(offset + 4)), // state
                cursor.getString(offset + 5), // userid
                cursor.getString(offset + 6) // schoolid
        );
        return entity;
    }
     
    /**
     * In-place variant of the read above, with the same offsets.
     */
    @Override
    protected void readEntity(Cursor cursor, DBRedPacket entity, int offset) {
        entity.setId(cursor.getLong(offset + 0));
        entity.setMsgid(cursor.getString(offset + 1));
        entity.setRpid(cursor.getString(offset + 2));
        entity.setMoney(cursor.getString(offset + 3));
        entity.setState(cursor.getLong(offset + 4));
        entity.setUserid(cursor.getString(offset + 5));
        entity.setSchoolid(cursor.getString(offset + 6));
     }
    
    /**
     * Ignores rowId and returns the id the entity held when it was inserted.
     */
    @Override
    protected Long updateKeyAfterInsert(DBRedPacket entity, long rowId) {
        return entity.getId();
    }
    
    @Override
    protected Long getKey(DBRedPacket entity) {
        return entity.getId();
    }

    /**
     * Reports no key for any entity, whatever getId returns.
     */
    @Override
    protected boolean hasKey(DBRedPacket entity) {
        return false;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
