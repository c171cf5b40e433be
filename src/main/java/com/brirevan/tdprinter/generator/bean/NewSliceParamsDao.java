/*
 * Maps NewSliceParams objects to the NEW_SLICE_PARAMS table for greenDAO. Apart from the
 * auto-increment _id key, every column is nullable and unconstrained. Each field therefore gets a
 * null check on write and an isNull check on read, and nothing stops several rows from sharing one
 * printerId. Bind indexes are the property ordinal plus one, cursor reads use offset plus ordinal,
 * and updateKeyAfterInsert copies the generated id back into the entity.
 */
package com.brirevan.tdprinter.generator.bean;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class NewSliceParamsDao extends AbstractDao<NewSliceParams, Long> {

    public static final String TABLENAME = "NEW_SLICE_PARAMS";

    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property PrinterId = new Property(1, String.class, "printerId", false, "PRINTER_ID");
        public final static Property BedType = new Property(2, String.class, "bedType", false, "BED_TYPE");
        public final static Property SupportType = new Property(3, String.class, "supportType", false, "SUPPORT_TYPE");
        public final static Property MainBoard = new Property(4, String.class, "mainBoard", false, "MAIN_BOARD");
    }


    public NewSliceParamsDao(DaoConfig config) {
        super(config);
    }
    
    public NewSliceParamsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // PRINTER_ID has no NOT NULL or UNIQUE, so inserting twice for the same printer makes two
        // rows, and a lookup by printerId may return several.
        db.execSQL("CREATE TABLE " + constraint + "\"NEW_SLICE_PARAMS\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"PRINTER_ID\" TEXT," + // 1: printerId
                "\"BED_TYPE\" TEXT," + // 2: bedType
                "\"SUPPORT_TYPE\" TEXT," + // 3: supportType
                "\"MAIN_BOARD\" TEXT);"); // 4: mainBoard
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"NEW_SLICE_PARAMS\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, NewSliceParams entity) {
        // The statement is reused, so clearing makes each field skipped below for being null bind
        // as NULL rather than as a leftover from the previous entity.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        // Example: printerId "A" binds at index 2 (ordinal 1 plus one), while a null printerId
        // leaves index 2 unbound and the column NULL.
        String printerId = entity.getPrinterId();
        if (printerId != null) {
            stmt.bindString(2, printerId);
        }
 
        String bedType = entity.getBedType();
        if (bedType != null) {
            stmt.bindString(3, bedType);
        }
 
        String supportType = entity.getSupportType();
        if (supportType != null) {
            stmt.bindString(4, supportType);
        }
 
        String mainBoard = entity.getMainBoard();
        if (mainBoard != null) {
            stmt.bindString(5, mainBoard);
        }
    }

    /**
     * Same binding for the raw Android statement; a change to the columns must go into both
     * overloads.
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, NewSliceParams entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String printerId = entity.getPrinterId();
        if (printerId != null) {
            stmt.bindString(2, printerId);
        }
 
        String bedType = entity.getBedType();
        if (bedType != null) {
            stmt.bindString(3, bedType);
        }
 
        String supportType = entity.getSupportType();
        if (supportType != null) {
            stmt.bindString(4, supportType);
        }
 
        String mainBoard = entity.getMainBoard();
        if (mainBoard != null) {
            stmt.bindString(5, mainBoard);
        }
    }
    @Override
    protected Long readKey(Cursor cursor, int offset) {
        // Checks isNull first so a NULL key comes back as null rather than as a number.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    protected NewSliceParams readEntity(Cursor cursor, int offset) {
        // Every column is checked with isNull, so NULL comes back as a Java null; the argument
        // order follows the constructor, from id through mainBoard.
        NewSliceParams entity = new NewSliceParams( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // printerId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // bedType
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // supportType
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // mainBoard
        );
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, NewSliceParams entity, int offset) {
        // Refills an existing instance in place; greenDAO uses this form when refreshing an entity
        // it already holds.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPrinterId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setBedType(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSupportType(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setMainBoard(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
    }

    @Override
    protected Long updateKeyAfterInsert(NewSliceParams entity, long rowId) {
        // _id is INTEGER PRIMARY KEY, so the row id of the insert equals the key; storing it lets
        // later updates and deletes find the row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    protected Long getKey(NewSliceParams entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean hasKey(NewSliceParams entity) {
        // greenDAO's save uses this to insert when id is null and update when it is not.
        return entity.getId() != null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        // true because the bean has setters, so greenDAO may write into existing instances.
        return true;
    }
}
