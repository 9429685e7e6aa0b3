package com.obvalia.base.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.internal.DaoConfig;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * 数据库升级时迁移表: 旧表改名为临时表, 按 DAO 当前的结构建新表,
 * 把两表共有的列复制回新表, 再删掉临时表。旧表里已删除的列被丢弃,
 * 新增的 NOT NULL 列填空串或 0。
 */
public final class MigrationHelper {

    /**
     * Appended to the table name for the copy, e.g. USER becomes USER_TEMP.
     */
    private static final String TEMP_SUFFIX = "_TEMP";

    private MigrationHelper() {
    }

    /**
     * 迁移给定 DAO 对应的表。在 onUpgrade 中调用, 升级本身已在一个事务里,
     * 出错时异常抛出, 整个升级回滚。
     */
    @SafeVarargs
    public static void migrate(SQLiteDatabase sqliteDb, Class<? extends AbstractDao<?, ?>>... daoClasses) {
        // Wraps the raw database once so the queries and createTable calls below share it.
        Database db = new StandardDatabase(sqliteDb);
        for (Class<? extends AbstractDao<?, ?>> daoClass : daoClasses) {
            // Only tablename is read from the DaoConfig here.
            DaoConfig config = new DaoConfig(db, daoClass);
            String table = config.tablename;
            try {
                if (!tableExists(db, table)) {
                    createTable(db, daoClass);
                } else {
                    String tempTable = table + TEMP_SUFFIX;
                    // Removes a leftover copy of the same name; otherwise the rename below fails
                    // because the target name is taken.
                    db.execSQL("DROP TABLE IF EXISTS \"" + tempTable + "\"");
                    db.execSQL("ALTER TABLE \"" + table + "\" RENAME TO \"" + tempTable + "\"");
                    // The new table takes the original name, so it can only be created after the
                    // rename frees it.
                    createTable(db, daoClass);
                    copyCommonColumns(db, tempTable, table);
                    db.execSQL("DROP TABLE \"" + tempTable + "\"");
                }
            } catch (ReflectiveOperationException e) {
                // Only the reflective createTable throws a checked exception here. It is rethrown
                // unchecked, so migrate needs no throws clause and the error still reaches the
                // caller.
                throw new IllegalStateException("createTable failed for " + daoClass.getName(), e);
            }
        }
    }

    private static boolean tableExists(Database db, String table) {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
                    new String[]{table});
            // A COUNT query returns one row, so the answer is whether that count is above zero.
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private static void createTable(Database db, Class<? extends AbstractDao<?, ?>> daoClass) throws ReflectiveOperationException {
        // Looks up the DAO's static createTable(Database, boolean); invoking it with a null target
        // works because the method is static.
        Method method = daoClass.getDeclaredMethod("createTable", Database.class, boolean.class);
        method.invoke(null, db, false);
    }

    /**
     * 一列: 名字, 类型, 是否 NOT NULL
     */
    private static final class Column {
        final String name;
        final String type;
        final boolean notNull;

        Column(String name, String type, boolean notNull) {
            this.name = name;
            // Upper-cased so the checks in copyCommonColumns match "integer" as well as "INTEGER";
            // a missing type becomes empty and so is filled like text.
            this.type = type == null ? "" : type.toUpperCase();
            this.notNull = notNull;
        }
    }

    private static List<Column> columns(Database db, String table) {
        List<Column> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("PRAGMA table_info(\"" + table + "\")", null);
            int nameIndex = cursor.getColumnIndex("name");
            int typeIndex = cursor.getColumnIndex("type");
            int notNullIndex = cursor.getColumnIndex("notnull");
            while (cursor.moveToNext()) {
                list.add(new Column(cursor.getString(nameIndex), cursor.getString(typeIndex),
                        cursor.getInt(notNullIndex) != 0));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    private static void copyCommonColumns(Database db, String fromTable, String toTable) {
        List<Column> oldColumns = columns(db, fromTable);
        List<String> oldNames = new ArrayList<>();
        for (Column c : oldColumns) {
            oldNames.add(c.name);
        }
        List<String> targets = new ArrayList<>();
        List<String> sources = new ArrayList<>();
        // Walks the new table's columns, so the copy follows the new column order. Example: old
        // (A, B, C), new (A, B, D INTEGER NOT NULL, E TEXT) gives targets A, B, D and sources A,
        // B, 0. C is dropped, and E is left to the table's default.
        for (Column c : columns(db, toTable)) {
            String quoted = "\"" + c.name + "\"";
            // Names are compared exactly, so a renamed column counts as one removed plus one
            // added.
            if (oldNames.contains(c.name)) {
                targets.add(quoted);
                sources.add(quoted);
            } else if (c.notNull) {
                // 新增的 NOT NULL 列没有旧值, 填默认值以满足约束
                targets.add(quoted);
                // Any type containing INT or REAL, such as INTEGER, gets 0; every other type,
                // including an empty one, gets an empty string.
                sources.add(c.type.contains("INT") || c.type.contains("REAL") ? "0" : "''");
            }
        }
        // With no shared or required columns there is nothing to copy, and an INSERT with an empty
        // column list is not valid SQL.
        if (targets.isEmpty()) {
            return;
        }
        // A single INSERT ... SELECT copies every row of the old table.
        db.execSQL("INSERT INTO \"" + toTable + "\" (" + TextUtils.join(",", targets) + ") SELECT "
                + TextUtils.join(",", sources) + " FROM \"" + fromTable + "\"");
    }
}
