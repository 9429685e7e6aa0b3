/*
 * Stores DBTemperature readings in the TEMPERATURE table through greenDAO, keyed by a Long id.
 * createTable defines seven columns, all NOT NULL, whose order matches the Properties ordinals 0
 * to 6; bindValues writes an entity into a statement in that order, and readEntity reads a cursor
 * row back at offset plus ordinal. Because every non-key column is NOT NULL, all of an entity's
 * other fields must be set before an insert, while id may be left null.
 */
package com.obvalia.base.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.obvalia.base.bean.dbbean.DBTemperature;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "TEMPERATURE".
 */
public class TemperatureDao extends AbstractDao<DBTemperature, Long> {

    /**
     * Must match the quoted table name used in createTable and dropTable.
     */
    public static final String TABLENAME = "TEMPERATURE";

    /**
     * Properties of entity DBTemperature.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * id is the only property with the primary-key flag set; its column is ID.
         */
        public final static Property id = new Property(0, Integer.class, "id", true, "ID");
        public final static Property temperatureValue = new Property(1, String.class, "temperatureValue", false, "TEMPERATUREVALUE");
        public final static Property cardId = new Property(2, String.class, "cardId", false, "CARDID");
        public final static Property date = new Property(3, String.class, "date", false, "DATE");
        public final static Property state = new Property(4, Integer.class, "state", false, "STATE");
        public final static Property identifica = new Property(5, String.class, "identifica", false, "IDENTIFICA");
        /**
         * timestamp is bound with bindLong and read with getLong, so its full 64-bit value is
         * kept.
         */
        public final static Property timestamp = new Property(6, Long.class, "timestamp", false, "TIMESTAMP");
    }


    public TemperatureDao(DaoConfig config) {
        super(config);
    }
    
    public TemperatureDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the CREATE becomes CREATE TABLE IF NOT EXISTS, so an existing
        // table is left alone.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // In SQLite an INTEGER PRIMARY KEY column is the rowid alias, so a row inserted with ID
        // left NULL gets the next rowid; the other six columns refuse NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"TEMPERATURE\" (" + //
                "\"ID\" INTEGER NOT NULL PRIMARY KEY ," + // 0: id
                "\"TEMPERATUREVALUE\" TEXT NOT NULL," + // 1: temperatureValue
                "\"CARDID\" TEXT NOT NULL," + // 2: cardId
                "\"DATE\" TEXT NOT NULL," + // 3: date
                "\"STATE\" INTEGER NOT NULL," + // 4: state
                "\"IDENTIFICA\" TEXT NOT NULL," + // 5: identifica
                "\"TIMESTAMP\" LONG NOT NULL);"); // 6: timestamp
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a missing table raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TEMPERATURE\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(DatabaseStatement stmt, DBTemperature entity) {
        // Clearing resets every parameter to NULL, so when id is null below, parameter 1 carries
        // NULL instead of the previous entity's id.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // These binds have no null checks; Android's bindString rejects a null argument and the
        // columns are NOT NULL, so each of these fields must be non-null.
        stmt.bindString(2, entity.getTemperatureValue());
        stmt.bindString(3, entity.getCardId());
        stmt.bindString(4, entity.getDate());
        // state is written through bindLong, so it is stored as an integer of the same value.
        stmt.bindLong(5, entity.getState());
        stmt.bindString(6, entity.getIdentifica());
        stmt.bindLong(7, entity.getTimestamp());
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, DBTemperature entity) {
        // Mirror of the DatabaseStatement overload; the two must be changed together.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindString(2, entity.getTemperatureValue());
        stmt.bindString(3, entity.getCardId());
        stmt.bindString(4, entity.getDate());
        stmt.bindLong(5, entity.getState());
        stmt.bindString(6, entity.getIdentifica());
        stmt.bindLong(7, entity.getTimestamp());
    }

    /** @inheritdoc */
    @Override
    protected Long readKey(Cursor cursor, int offset) {
        return null;
    }    

    /** @inheritdoc */
    @Override
    protected DBTemperature readEntity(Cursor cursor, int offset) {
        // No isNull checks are made since every column is NOT NULL; with offset 0 the row is read
        // from ID at column 0 through TIMESTAMP at column 6.
        DBTemperature entity = new DBTemperature( //
            cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // temperatureValue
            cursor.getString(offset + 2), // cardId
            cursor.getString(offset + 3), // date
            cursor.getInt(offset + 4), // state
            cursor.getString(offset + 5), // identifica
            cursor.getLong(offset + 6) // timestamp
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    protected void readEntity(Cursor cursor, DBTemperature entity, int offset) {
        // Overwrites all seven fields of the given entity from the same positions, reusing the
        // object instead of building a new one.
        entity.setId(cursor.getLong(offset + 0));
        entity.setTemperatureValue(cursor.getString(offset + 1));
        entity.setCardId(cursor.getString(offset + 2));
        entity.setDate(cursor.getString(offset + 3));
        entity.setState(cursor.getInt(offset + 4));
        entity.setIdentifica(cursor.getString(offset + 5));
        entity.setTimestamp(cursor.getLong(offset + 6));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(DBTemperature entity, long rowId) {
        // Returns the id already held by the entity; rowId is not consulted.
        return entity.getId();
    }
    
    /** @inheritdoc */
    @Override
    protected Long getKey(DBTemperature entity) {
        return entity.getId();
    }

    /** @inheritdoc */
    @Override
    protected boolean hasKey(DBTemperature entity) {
        return false;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
