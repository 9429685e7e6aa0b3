/*
 * Maps DBDistrict objects to the DISTRICT table through greenDAO. The table has four nullable
 * columns (text dt_id, dt_name and dt_pid, and integer dt_order) and no primary key. createTable
 * and dropTable issue the DDL, the bindValues pair copies fields into statement slots 1–4, and the
 * readEntity pair copies cursor columns back in the same order. With no key, the key hooks return
 * null or false and entities are marked not updatable.
 */
package com.obvalia.base.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.obvalia.base.bean.dbbean.DBDistrict;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class DistrictDao extends AbstractDao<DBDistrict, Void> {

    public static final String TABLENAME = "DISTRICT";

    /**
     * Ordinals 0–3 here match the column order in createTable and the cursor offsets used by
     * readEntity, so changing one means changing all three.
     */
    public static class Properties {
        public static final Property dt_id = new Property(0, String.class, "dt_id", false, "DT_ID");
        public static final Property dt_name = new Property(1, String.class, "dt_name", false, "DT_NAME");
        public static final Property dt_order = new Property(2, Long.class, "dt_order", false, "DT_ORDER");
        public static final Property dt_pid = new Property(3, String.class, "dt_pid", false, "DT_PID");
    }


    public DistrictDao(DaoConfig config) {
        super(config);
    }

    public DistrictDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the SQL becomes CREATE TABLE IF NOT EXISTS "DISTRICT" (...), so
        // calling it on an existing table does nothing instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"DISTRICT\" (" + //
                "\"DT_ID\" TEXT," + // 0: dt_id
                "\"DT_NAME\" TEXT," + // 1: dt_name
                "\"DT_ORDER\" INTEGER," + // 2: dt_order
                "\"DT_PID\" TEXT);"); // 3: dt_pid
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DISTRICT\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, DBDistrict entity) {
        // A statement keeps its bindings between executions. Clearing first makes any field
        // skipped below for being null go in as NULL rather than as the previous entity's value.
        stmt.clearBindings();

        String dt_id = entity.getDt_id();
        if (dt_id != null) {
            stmt.bindString(1, dt_id);
        }

        String dt_name = entity.getDt_name();
        if (dt_name != null) {
            stmt.bindString(2, dt_name);
        }

        Long dt_order = entity.getDt_order();
        if (dt_order != null) {
            stmt.bindLong(3, dt_order);
        }

        String dt_pid = entity.getDt_pid();
        if (dt_pid != null) {
            stmt.bindString(4, dt_pid);
        }
    }

    /**
     * Same binding as the SQLiteStatement overload but through greenDAO's DatabaseStatement
     * wrapper; keep the two in step.
     */
    @Override
    protected void bindValues(DatabaseStatement stmt, DBDistrict entity) {
        stmt.clearBindings();

        String dt_id = entity.getDt_id();
        if (dt_id != null) {
            stmt.bindString(1, dt_id);
        }

        String dt_name = entity.getDt_name();
        if (dt_name != null) {
            stmt.bindString(2, dt_name);
        }

        Long dt_order = entity.getDt_order();
        if (dt_order != null) {
            stmt.bindLong(3, dt_order);
        }

        String dt_pid = entity.getDt_pid();
        if (dt_pid != null) {
            stmt.bindString(4, dt_pid);
        }
    }

    @Override
    protected Void readKey(Cursor cursor, int offset) {
        return null;
    }
    /**
     * offset is the cursor index of dt_id, so offset 0 reads columns 0–3 and offset 4 reads 4–7.
     * Each NULL column gives null, so a missing dt_order stays null rather than 0.
     */
    @Override
    public DBDistrict readEntity(Cursor cursor, int offset) {
        DBDistrict entity = new DBDistrict( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // dt_id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // dt_name
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // dt_order
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // dt_pid
        );
        return entity;
    }
     
    /**
     * Refills an existing entity in place, using the same column mapping and null handling as the
     * constructor path above.
     */
    @Override
    public void readEntity(Cursor cursor, DBDistrict entity, int offset) {
        entity.setDt_id(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setDt_name(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDt_order(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setDt_pid(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
     }
    
    @Override
    protected Void updateKeyAfterInsert(DBDistrict entity, long rowId) {
        return null;
    }
    
    @Override
    protected Void getKey(DBDistrict entity) {
        return null;
    }

    @Override
    protected boolean hasKey(DBDistrict entity) {
        return false;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return false;
    }
    
}
