package com.brirevan.tdprinter.generator.bean;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

/**
 * Maps NewSliceParams to the NEW_SLICE_PARAMS table, with a Long key stored in "_id".
 */
public class NewSliceParamsDao extends AbstractDao<NewSliceParams, Long> {

    public static final String TABLENAME = "NEW_SLICE_PARAMS";

    /**
     * Each ordinal must equal the position of its column in createTable. Only Id is marked as the
     * key.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property PrinterId = new Property(1, String.class, "printerId", false, "PRINTER_ID");
        public final static Property BedType = new Property(2, String.class, "bedType", false, "BED_TYPE");
        public final static Property SupportType = new Property(3, String.class, "supportType", false, "SUPPORT_TYPE");
        public final static Property MainBoard = new Property(4, String.class, "mainBoard", false, "MAIN_BOARD");
    }


    protected NewSliceParamsDao() {
        super(null);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Apart from "_id", no column has NOT NULL or UNIQUE. Rows with the same PRINTER_ID are
        // all accepted, so finding one per printer must be handled by the caller.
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
        // With ifExists false, this throws when the table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"NEW_SLICE_PARAMS\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, NewSliceParams entity) {
        throw new AbstractMethodError();
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, NewSliceParams entity) {
        throw new AbstractMethodError();
    }
    @Override
    protected Long readKey(Cursor cursor, int offset) {
        throw new AbstractMethodError();
    }

    @Override
    protected NewSliceParams readEntity(Cursor cursor, int offset) {
        throw new AbstractMethodError();
    }

    @Override
    protected void readEntity(Cursor cursor, NewSliceParams entity, int offset) {
        throw new AbstractMethodError();
    }

    @Override
    protected Long updateKeyAfterInsert(NewSliceParams entity, long rowId) {
        throw new AbstractMethodError();
    }

    @Override
    protected Long getKey(NewSliceParams entity) {
        throw new AbstractMethodError();
    }

    @Override
    protected boolean hasKey(NewSliceParams entity) {
        throw new AbstractMethodError();
    }

    @Override
    protected boolean isEntityUpdateable() {
        throw new AbstractMethodError();
    }
}
