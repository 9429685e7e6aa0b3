/*
 * Maps DBSchool objects to rows of the SCHOOL table for greenDAO: createTable and dropTable manage
 * the table, bindValues writes an entity's four strings into a statement, and the readEntity
 * overloads turn a cursor row back into an entity. Column order is fixed by the Properties
 * ordinals 0 to 3, and each of these steps relies on that same order, with SQL parameters counted
 * from 1 and cursor columns from the given offset. The table has no primary key, so the key type
 * is Void and every key hook returns null or false.
 */
package com.obvalia.base.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.obvalia.base.bean.dbbean.DBSchool;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "SCHOOL".
 */

public class SchoolDao extends AbstractDao<DBSchool, Void> {

    /**
     * Must stay equal to the quoted table name used in createTable and dropTable.
     */
    public static final String TABLENAME = "SCHOOL";

    protected boolean isEntityUpdateable(){
        return false;
    };

    /**
     * Properties of entity DBSchool.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property holds ordinal, Java type, property name, primary-key flag and column name;
         * the ordinal is the column's position, so cs_district is read at offset + 0 and bound at
         * parameter 1.
         */
        public final static Property cs_district = new Property(0, String.class, "cs_district", false, "CS_DISTRICT");
        public final static Property cs_name = new Property(1, String.class, "cs_name", false, "CS_NAME");
        public final static Property cs_show = new Property(2, String.class, "cs_show", false, "CS_SHOW");
        /**
         * sl_id has the primary-key flag false, matching a table that declares no key at all.
         */
        public final static Property sl_id = new Property(3, String.class, "sl_id", false, "SL_ID");
    }


    public SchoolDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Both constructors pass straight to AbstractDao; this one also hands over the owning session.
     */
    public SchoolDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS "SCHOOL" (...), so
        // running it on an existing table does nothing instead of raising an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // All four columns are nullable TEXT with no key or unique constraint, so duplicate rows
        // are accepted.
        db.execSQL("CREATE TABLE " + constraint + "\"SCHOOL\" (" + //
                "\"CS_DISTRICT\" TEXT," + // 0: cs_district
                "\"CS_NAME\" TEXT," + // 1: cs_name
                "\"CS_SHOW\" TEXT," + // 2: cs_show
                "\"SL_ID\" TEXT);"); // 3: sl_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SCHOOL\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(DatabaseStatement stmt, DBSchool entity) {
        // Clearing first matters because the binds below are skipped for null fields; a cleared
        // parameter is inserted as NULL, so nothing from the previous entity is written again.
        stmt.clearBindings();
 
        String cs_district = entity.getCs_district();
        if (cs_district != null) {
            // SQL parameters are 1-based, so the property with ordinal 0 goes to index 1.
            stmt.bindString(1, cs_district);
        }
 
        String cs_name = entity.getCs_name();
        if (cs_name != null) {
            stmt.bindString(2, cs_name);
        }
 
        String cs_show = entity.getCs_show();
        if (cs_show != null) {
            stmt.bindString(3, cs_show);
        }
 
        String sl_id = entity.getSl_id();
        if (sl_id != null) {
            stmt.bindString(4, sl_id);
        }
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, DBSchool entity) {
        // Same binding as the DatabaseStatement overload, for the raw Android statement; a column
        // change must be made in both.
        stmt.clearBindings();
 
        String cs_district = entity.getCs_district();
        if (cs_district != null) {
            stmt.bindString(1, cs_district);
        }
 
        String cs_name = entity.getCs_name();
        if (cs_name != null) {
            stmt.bindString(2, cs_name);
        }
 
        String cs_show = entity.getCs_show();
        if (cs_show != null) {
            stmt.bindString(3, cs_show);
        }
 
        String sl_id = entity.getSl_id();
        if (sl_id != null) {
            stmt.bindString(4, sl_id);
        }
    }

    @Override
    protected Void readKey(Cursor cursor, int offset) {
        // There is no key column, so nothing is read.
        return null;
    }    

    /** @inheritdoc */
    @Override
    public DBSchool readEntity(Cursor cursor, int offset) {
        // offset is the index of this entity's first column in the cursor row, 0 for a plain
        // query; each column is read at offset plus its ordinal, and an SQL NULL becomes a null
        // field.
        DBSchool entity = new DBSchool( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // cs_district
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // cs_name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // cs_show
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // sl_id
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DBSchool entity, int offset) {
        // Fills an existing entity from the same columns instead of creating one, overwriting all
        // four fields, with null where the column is NULL.
        entity.setCs_district(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setCs_name(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCs_show(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSl_id(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected Void updateKeyAfterInsert(DBSchool entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    

    @Override
    protected Void getKey(DBSchool entity) {
        return null;
    }

    @Override
    protected boolean hasKey(DBSchool entity) {
        return false;
    }

}
