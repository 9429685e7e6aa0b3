/*
 * Maps DBNewSchool objects to the two-column NEWSCHOOL table through greenDAO; SL_ID and CS_NAME
 * are both nullable text and there is no primary key. Fields are bound to statement slots 1 and 2
 * and read back from the cursor at offset and offset+1. With no key column, the key hooks return
 * null or false and entities are marked not updatable.
 */
package com.obvalia.base.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.obvalia.base.bean.dbbean.DBNewSchool;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class NewSchoolDao extends AbstractDao<DBNewSchool, Void> {

    public static final String TABLENAME = "NEWSCHOOL";

    public static class Properties {
        public static final Property sl_id = new Property(0, String.class, "sl_id", false, "SL_ID");
        public static final Property cs_name = new Property(1, String.class, "cs_name", false, "CS_NAME");
    }


    public NewSchoolDao(DaoConfig config) {
        super(config);
    }

    public NewSchoolDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"NEWSCHOOL\" (" + //
                "\"SL_ID\" TEXT," + // 0: sl_id
                "\"CS_NAME\" TEXT);"); // 1: cs_name
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"NEWSCHOOL\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, DBNewSchool entity) {
        // Clearing first makes a null sl_id or cs_name insert as NULL; otherwise a skipped slot
        // would keep the value bound for the previous entity.
        stmt.clearBindings();

        String sl_id = entity.getSl_id();
        if (sl_id != null) {
            stmt.bindString(1, sl_id);
        }

        String cs_name = entity.getCs_name();
        if (cs_name != null) {
            stmt.bindString(2, cs_name);
        }
    }

    /**
     * Same as the overload above, for greenDAO's DatabaseStatement wrapper.
     */
    @Override
    protected void bindValues(DatabaseStatement stmt, DBNewSchool entity) {
        stmt.clearBindings();

        String sl_id = entity.getSl_id();
        if (sl_id != null) {
            stmt.bindString(1, sl_id);
        }

        String cs_name = entity.getCs_name();
        if (cs_name != null) {
            stmt.bindString(2, cs_name);
        }
    }

    @Override
    protected Void readKey(Cursor cursor, int offset) {
        return null;
    }
    /**
     * Passes sl_id then cs_name to the constructor, so offset 0 reads columns 0 and 1.
     */
    @Override
    public DBNewSchool readEntity(Cursor cursor, int offset) {
        DBNewSchool entity = new DBNewSchool( //
            cursor.getString(offset + 0), // sl_id
            cursor.getString(offset + 1) // cs_name
        );
        return entity;
    }
     
    /**
     * Unlike the constructor path, this checks isNull before each getString and sets null for a
     * NULL column.
     */
    @Override
    public void readEntity(Cursor cursor, DBNewSchool entity, int offset) {
        entity.setSl_id(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setCs_name(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
     }
    
    @Override
    protected Void updateKeyAfterInsert(DBNewSchool entity, long rowId) {
        return null;
    }
    
    @Override
    protected Void getKey(DBNewSchool entity) {
        return null;
    }

    @Override
    protected boolean hasKey(DBNewSchool entity) {
        return false;
    }

    /**
     * Returns false, which fits getKey always returning null: rows have no key to update by.
     */
    @Override
    protected boolean isEntityUpdateable() {
        return false;
    }
    
}
