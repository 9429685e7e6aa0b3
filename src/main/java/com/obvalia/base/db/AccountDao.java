/*
 * Maps DBAccount objects to the ACCOUNT table for greenDAO. Properties names the fourteen columns,
 * createTable and dropTable manage the schema, bindValues copies an entity into a prepared
 * statement, and readEntity copies a cursor row back. Column position is the shared contract:
 * Property ordinal n, CREATE TABLE column n, bind index n+1 and cursor offset+n must all refer to
 * the same field, or values land in the wrong columns. The key is the LOCALHUANXINID string that
 * the entity carries itself, so no generated row id is written back after insert.
 */
package com.obvalia.base.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.obvalia.base.bean.dbbean.DBAccount;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class AccountDao extends AbstractDao<DBAccount, String> {

    public static final String TABLENAME = "ACCOUNT";

    /**
     * Properties of entity DBAccount.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 with the primary-key flag set, so this string column is the table's key. The
         * property name passed here is huanxinID, while the column name is LOCALHUANXINID.
         */
        public final static Property localHuanxinID = new Property(0, String.class, "huanxinID", true, "LOCALHUANXINID");
        public final static Property userID = new Property(1, String.class, "userID", false, "USERID");
        public final static Property schoolID = new Property(2, String.class, "schoolID", false, "SCHOOLID");
        public final static Property userPassword = new Property(3, String.class, "userPassword", false, "USERPASSWORD");
        public final static Property schoolName = new Property(4, String.class, "schoolName", false, "SCHOOLNAME");
        public final static Property userName = new Property(5, String.class, "userName", false, "USERNAME");
        public final static Property userHead = new Property(6, String.class, "userHead", false, "USERHEAD");
        /**
         * Ordinals 7 and 10 to 13 are the nullable columns; every other property maps to a NOT
         * NULL column.
         */
        public final static Property phoneNo = new Property(7, String.class, "phoneNo", false, "PHONENO");
        public final static Property userType = new Property(8, String.class, "userType", false, "USERTYPE");
        public final static Property loginStyle = new Property(9, String.class, "loginStyle", false, "LOGINSTYLE");
        public final static Property ext = new Property(10, String.class, "ext", false, "EXT");
        public final static Property loginInputID = new Property(11, String.class, "loginInputID", false, "LOGININPUTID");
        public final static Property loginInterfaceIP = new Property(12, String.class, "loginInterfaceIP", false, "LOGININTERFACEIP");
        public final static Property encryptedPassword = new Property(13, String.class, "encryptedPassword", false, "ENCRYPTEDPASSWORD");
    }


    /**
     * Builds the DAO without a session; the two-argument form below attaches it to a DaoSession.
     */
    public AccountDao(DaoConfig config) {
        super(config);
    }
    
    public AccountDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the SQL becomes CREATE TABLE IF NOT EXISTS "ACCOUNT" (...), so
        // running it against a database that already has the table does nothing instead of
        // failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The columns without NOT NULL (PHONENO, EXT, LOGININPUTID, LOGININTERFACEIP,
        // ENCRYPTEDPASSWORD) are exactly the ones bindValues binds only when non-null. The other
        // nine are bound unconditionally.
        db.execSQL("CREATE TABLE " + constraint + "\"ACCOUNT\" (" + //
                "\"LOCALHUANXINID\" TEXT NOT NULL PRIMARY KEY," + // 0: localHuanxinID
                "\"USERID\" TEXT NOT NULL," + // 1: userID
                "\"SCHOOLID\" TEXT NOT NULL," + // 2: schoolID
                "\"USERPASSWORD\" TEXT NOT NULL," + // 3: userPassword
                "\"SCHOOLNAME\" TEXT NOT NULL," + // 4: schoolName
                "\"USERNAME\" TEXT NOT NULL," + // 5: userName
                "\"USERHEAD\" TEXT NOT NULL," + // 6: userHead
                "\"PHONENO\" TEXT," + // 7: phoneNo
                "\"USERTYPE\" TEXT NOT NULL," + // 8: userType
                "\"LOGINSTYLE\" TEXT NOT NULL," + // 9: loginStyle
                "\"EXT\" TEXT," + // 10: ext
                "\"LOGININPUTID\" TEXT," + // 11: loginInputID
                "\"LOGININTERFACEIP\" TEXT," + // 12: loginInterfaceIP
                "\"ENCRYPTEDPASSWORD\" TEXT);"); // 13: encryptedPassword
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false this yields DROP TABLE "ACCOUNT", which fails when the table is
        // absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ACCOUNT\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, DBAccount entity) {
        // Clears first because the statement can be reused. An optional value skipped below must
        // end up as NULL, not as the value left over from the previously bound entity.
        stmt.clearBindings();
        // SQLite parameters start at 1, so each bind index is the Property ordinal plus one; for
        // example, ordinal 0 (LOCALHUANXINID) goes to index 1 and ordinal 13 goes to index 14.
        stmt.bindString(1, entity.getLocalHuanxinID());
        // The unconditional binds need non-null strings. Android's SQLiteStatement.bindString
        // throws IllegalArgumentException for null, so a DBAccount missing any of these nine
        // values cannot be bound.
        stmt.bindString(2, entity.getUserID());
        stmt.bindString(3, entity.getSchoolID());
        stmt.bindString(4, entity.getUserPassword());
        stmt.bindString(5, entity.getSchoolName());
        stmt.bindString(6, entity.getUserName());
        stmt.bindString(7, entity.getUserHead());
 
        // Bound only when present. Left unbound after clearBindings, parameter 8 is inserted as
        // SQL NULL, which the nullable PHONENO column accepts.
        String phoneNo = entity.getPhoneNo();
        if (phoneNo != null) {
            stmt.bindString(8, phoneNo);
        }
        stmt.bindString(9, entity.getUserType());
        stmt.bindString(10, entity.getLoginStyle());
 
        String ext = entity.getExt();
        if (ext != null) {
            stmt.bindString(11, ext);
        }
 
        String loginInputID = entity.getLoginInputID();
        if (loginInputID != null) {
            stmt.bindString(12, loginInputID);
        }
 
        String loginInterfaceIP = entity.getLoginInterfaceIP();
        if (loginInterfaceIP != null) {
            stmt.bindString(13, loginInterfaceIP);
        }
 
        String encryptedPassword = entity.getEncryptedPassword();
        if (encryptedPassword != null) {
            stmt.bindString(14, encryptedPassword);
        }
    }

    /**
     * Same bindings as the SQLiteStatement version, but through greenDAO's Database statement
     * wrapper. Keep the two methods identical so a row is written the same way by either path.
     */
    @Override
    protected void bindValues(DatabaseStatement stmt, DBAccount entity) {
        stmt.clearBindings();
        stmt.bindString(1, entity.getLocalHuanxinID());
        stmt.bindString(2, entity.getUserID());
        stmt.bindString(3, entity.getSchoolID());
        stmt.bindString(4, entity.getUserPassword());
        stmt.bindString(5, entity.getSchoolName());
        stmt.bindString(6, entity.getUserName());
        stmt.bindString(7, entity.getUserHead());
 
        String phoneNo = entity.getPhoneNo();
        if (phoneNo != null) {
            stmt.bindString(8, phoneNo);
        }
        stmt.bindString(9, entity.getUserType());
        stmt.bindString(10, entity.getLoginStyle());
 
        String ext = entity.getExt();
        if (ext != null) {
            stmt.bindString(11, ext);
        }
 
        String loginInputID = entity.getLoginInputID();
        if (loginInputID != null) {
            stmt.bindString(12, loginInputID);
        }
 
        String loginInterfaceIP = entity.getLoginInterfaceIP();
        if (loginInterfaceIP != null) {
            stmt.bindString(13, loginInterfaceIP);
        }
 
        String encryptedPassword = entity.getEncryptedPassword();
        if (encryptedPassword != null) {
            stmt.bindString(14, encryptedPassword);
        }
    }

    @Override
    protected String readKey(Cursor cursor, int offset) {
        return null;
    }    

    @Override
    public DBAccount readEntity(Cursor cursor, int offset) {
        // Column values are passed in ordinal order, so the DBAccount constructor's parameter
        // order must match offsets 0 to 13. offset is where this entity's columns begin in the
        // cursor row, which lets the same code read a row where these columns do not start at 0.
        DBAccount entity = new DBAccount( //
            cursor.getString(offset + 0), // localHuanxinID
            cursor.getString(offset + 1), // userID
            cursor.getString(offset + 2), // schoolID
            cursor.getString(offset + 3), // userPassword
            cursor.getString(offset + 4), // schoolName
            cursor.getString(offset + 5), // userName
            cursor.getString(offset + 6), // userHead
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // phoneNo
            cursor.getString(offset + 8), // userType
            cursor.getString(offset + 9), // loginStyle
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // ext
            cursor.getString(offset + 11), // loginInputID
            cursor.getString(offset + 12), // loginInterfaceIP
            cursor.getString(offset + 13) // encryptedPassword
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, DBAccount entity, int offset) {
        // Refills an existing entity in place rather than creating a new one, using the same
        // offsets as the constructor path.
        entity.setLocalHuanxinID(cursor.getString(offset + 0));
        entity.setUserID(cursor.getString(offset + 1));
        entity.setSchoolID(cursor.getString(offset + 2));
        entity.setUserPassword(cursor.getString(offset + 3));
        entity.setSchoolName(cursor.getString(offset + 4));
        entity.setUserName(cursor.getString(offset + 5));
        entity.setUserHead(cursor.getString(offset + 6));
        // Each nullable column (offsets 7, 10, 11, 12 and 13) is checked with isNull first, so SQL
        // NULL becomes a Java null.
        entity.setPhoneNo(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setUserType(cursor.getString(offset + 8));
        entity.setLoginStyle(cursor.getString(offset + 9));
        entity.setExt(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setLoginInputID(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setLoginInterfaceIP(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setEncryptedPassword(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
     }
    
    @Override
    protected String updateKeyAfterInsert(DBAccount entity, long rowId) {
        // The key is the caller-supplied LOCALHUANXINID string, so rowId is not used and the
        // entity's own id is returned unchanged.
        return entity.getLocalHuanxinID();
    }
    
    @Override
    protected String getKey(DBAccount entity) {
        if(entity.getLocalHuanxinID() != null) {
            return entity.getLocalHuanxinID();
        } else {
            return null;
        }
    }

    @Override
    protected boolean hasKey(DBAccount entity) {
        return false;
    }

    @Override
    protected boolean isEntityUpdateable() {
        // true lets greenDAO update existing DBAccount rows through this DAO.
        return true;
    }
    
}
