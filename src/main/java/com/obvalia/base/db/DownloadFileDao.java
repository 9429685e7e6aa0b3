/*
 * Maps DBDownloadFile records (id, url, path, file name) to the DOWNLOADFILE table through
 * greenDAO, with ID as an INTEGER primary key and every column NOT NULL. bindValues fills
 * statement slots 1–4 and readEntity reads them back in the same order. The entity's own id serves
 * as its key, both when read and after insert.
 */
package com.obvalia.base.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.obvalia.base.bean.dbbean.DBDownloadFile;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class DownloadFileDao extends AbstractDao<DBDownloadFile, Long> {

    public static final String TABLENAME = "DOWNLOADFILE";

    public static class Properties {
        /**
         * ID is the primary key column (fourth argument true); the other three are NOT NULL text
         * columns.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "ID");
        public final static Property url = new Property(1, String.class, "url", false, "URL");
        public final static Property path = new Property(2, String.class, "path", false, "PATH");
        public final static Property filename = new Property(3, String.class, "filename", false, "FILENAME");
    }


    public DownloadFileDao(DaoConfig config) {
        super(config);
    }

    public DownloadFileDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"DOWNLOADFILE\" (" + //
                "\"ID\" INTEGER NOT NULL PRIMARY KEY ," + // 0: id
                "\"URL\" TEXT NOT NULL," + // 1: url
                "\"PATH\" TEXT NOT NULL," + // 2: path
                "\"FILENAME\" TEXT NOT NULL);"); // 3: filename
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DOWNLOADFILE\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, DBDownloadFile entity) {
        // clearBindings resets every slot to NULL, so a null id leaves slot 1 NULL instead of a
        // previous row's id. url, path and file name are bound without null checks, so each must
        // be non-null.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindString(2, entity.getUrl());
        stmt.bindString(3, entity.getPath());
        stmt.bindString(4, entity.getFileName());
    }

    /**
     * Mirror of the DatabaseStatement overload for Android's SQLiteStatement, whose bindString
     * rejects a null value.
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, DBDownloadFile entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindString(2, entity.getUrl());
        stmt.bindString(3, entity.getPath());
        stmt.bindString(4, entity.getFileName());
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        return null;
    }
    /**
     * There are no isNull checks here because the schema forbids NULL. offset points at ID, and
     * offset+1 to offset+3 give url, path and file name.
     */
    @Override
    protected DBDownloadFile readEntity(Cursor cursor, int offset) {
        DBDownloadFile entity = new DBDownloadFile( //
            Long.valueOf(cursor.getLong(offset + 0)), // id
            cursor.getString(offset + 1), // url
            cursor.getString(offset + 2), // path
            cursor.getString(offset + 3) // filename
        );
        return entity;
    }
     
    @Override
    protected void readEntity(Cursor cursor, DBDownloadFile entity, int offset) {
        entity.setId(cursor.getLong(offset + 0));
        entity.setUrl(cursor.getString(offset + 1));
        entity.setPath(cursor.getString(offset + 2));
        entity.setFileName(cursor.getString(offset + 3));
     }
    
    /**
     * Does not write rowId into the entity; it returns the id the entity already holds, which is
     * null if it was inserted with a null id.
     */
    @Override
    protected Long updateKeyAfterInsert(DBDownloadFile entity, long rowId) {
        return entity.getId();
    }
    
    @Override
    protected Long getKey(DBDownloadFile entity) {
        return entity.getId();
    }

    @Override
    protected boolean hasKey(DBDownloadFile entity) {
        return false;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
