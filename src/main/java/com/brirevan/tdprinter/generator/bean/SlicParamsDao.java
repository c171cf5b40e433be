package com.brirevan.tdprinter.generator.bean;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

/**
 * The key type is Void because the table declares no primary key. ID is an ordinary TEXT column,
 * not the row key.
 */
public class SlicParamsDao extends AbstractDao<SlicParams, Void> {

    public static final String TABLENAME = "SLIC_PARAMS";

    /**
     * Each ordinal must equal the position of its column in createTable. No property is marked as
     * the key.
     */
    public static class Properties {
        /**
         * false: ID is not the primary key, even though its column is NOT NULL UNIQUE.
         */
        public final static Property Id = new Property(0, String.class, "id", false, "ID");
        public final static Property BedType = new Property(1, String.class, "bedType", false, "BED_TYPE");
        public final static Property SupportType = new Property(2, String.class, "supportType", false, "SUPPORT_TYPE");
        public final static Property MainBoard = new Property(3, String.class, "mainBoard", false, "MAIN_BOARD");
    }


    protected SlicParamsDao() {
        super(null);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // An insert with a null ID, or with one already stored, fails. The remaining columns
        // accept null.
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
        // With ifExists false, this throws when the table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SLIC_PARAMS\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, SlicParams entity) {
        throw new AbstractMethodError();
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, SlicParams entity) {
        throw new AbstractMethodError();
    }
    @Override
    protected Void readKey(Cursor cursor, int offset) {
        throw new AbstractMethodError();
    }

    @Override
    protected SlicParams readEntity(Cursor cursor, int offset) {
        throw new AbstractMethodError();
    }

    @Override
    protected void readEntity(Cursor cursor, SlicParams entity, int offset) {
        throw new AbstractMethodError();
    }

    @Override
    protected Void updateKeyAfterInsert(SlicParams entity, long rowId) {
        throw new AbstractMethodError();
    }

    @Override
    protected Void getKey(SlicParams entity) {
        throw new AbstractMethodError();
    }

    @Override
    protected boolean hasKey(SlicParams entity) {
        throw new AbstractMethodError();
    }

    @Override
    protected boolean isEntityUpdateable() {
        throw new AbstractMethodError();
    }
}
