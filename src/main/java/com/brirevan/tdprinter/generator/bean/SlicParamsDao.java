/*
 * Maps SlicParams objects to the SLIC_PARAMS table for greenDAO without a primary key. The key
 * type is Void: readKey, getKey and updateKeyAfterInsert all return null, and hasKey is false.
 * greenDAO therefore cannot load, update or delete these rows by key, so reads go through queries
 * and writes through inserts. SQLite keeps the string ID column unique instead, which lets
 * insertOrReplace, through its INSERT OR REPLACE statement, swap out the row holding the same ID.
 */
package com.brirevan.tdprinter.generator.bean;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class SlicParamsDao extends AbstractDao<SlicParams, Void> {

    public static final String TABLENAME = "SLIC_PARAMS";

    public static class Properties {
        /**
         * The primary-key flag is false, which is why the DAO's key type is Void.
         */
        public final static Property Id = new Property(0, String.class, "id", false, "ID");
        public final static Property BedType = new Property(1, String.class, "bedType", false, "BED_TYPE");
        public final static Property SupportType = new Property(2, String.class, "supportType", false, "SUPPORT_TYPE");
        public final static Property MainBoard = new Property(3, String.class, "mainBoard", false, "MAIN_BOARD");
    }


    public SlicParamsDao(DaoConfig config) {
        super(config);
    }
    
    public SlicParamsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // ID is NOT NULL UNIQUE, so a plain insert with an existing ID fails with a constraint
        // error, while INSERT OR REPLACE deletes the old row and writes the new one. The table
        // keeps SQLite's hidden rowid, which nothing here maps.
        db.execSQL("CREATE TABLE " + constraint + "\"SLIC_PARAMS\" (" +
                "\"ID\" TEXT NOT NULL UNIQUE ," + // 0: id
                "\"BED_TYPE\" TEXT," + // 1: bedType
                "\"SUPPORT_TYPE\" TEXT," + // 2: supportType
                "\"MAIN_BOARD\" TEXT);"); // 3: mainBoard
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SLIC_PARAMS\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, SlicParams entity) {
        stmt.clearBindings();
        // Id is bound at index 1 without a null check, so it must be non-null before any write.
        stmt.bindString(1, entity.getId());
 
        String bedType = entity.getBedType();
        if (bedType != null) {
            stmt.bindString(2, bedType);
        }
 
        String supportType = entity.getSupportType();
        if (supportType != null) {
            stmt.bindString(3, supportType);
        }
 
        String mainBoard = entity.getMainBoard();
        if (mainBoard != null) {
            stmt.bindString(4, mainBoard);
        }
    }

    /**
     * Same binding for the raw Android statement; keep both overloads identical.
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, SlicParams entity) {
        stmt.clearBindings();
        stmt.bindString(1, entity.getId());
 
        String bedType = entity.getBedType();
        if (bedType != null) {
            stmt.bindString(2, bedType);
        }
 
        String supportType = entity.getSupportType();
        if (supportType != null) {
            stmt.bindString(3, supportType);
        }
 
        String mainBoard = entity.getMainBoard();
        if (mainBoard != null) {
            stmt.bindString(4, mainBoard);
        }
    }
    @Override
    protected Void readKey(Cursor cursor, int offset) {
        // No key column exists, so greenDAO gets null as the key of every row.
        return null;
    }

    @Override
    protected SlicParams readEntity(Cursor cursor, int offset) {
        // Id is read without an isNull check because its column is NOT NULL; the other three
        // fields may come back null.
        SlicParams entity = new SlicParams( //
            cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // bedType
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // supportType
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // mainBoard
        );
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, SlicParams entity, int offset) {
        entity.setId(cursor.getString(offset + 0));
        entity.setBedType(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSupportType(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMainBoard(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    }

    /**
     * The new row id is ignored because the entity has no numeric key field to hold it.
     */
    @Override
    protected Void updateKeyAfterInsert(SlicParams entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }

    @Override
    protected Void getKey(SlicParams entity) {
        return null;
    }

    @Override
    protected boolean hasKey(SlicParams entity) {
        // Always false, so greenDAO's save treats every SlicParams as new and inserts it; saving
        // one whose ID already exists hits the UNIQUE constraint.
        return false;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
