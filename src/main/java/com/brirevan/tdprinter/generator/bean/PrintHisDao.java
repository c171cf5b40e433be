package com.brirevan.tdprinter.generator.bean;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

/**
 * Maps PrintHis to the PRINT_HIS table, with a Long key stored in "_id".
 */
public class PrintHisDao extends AbstractDao<PrintHis, Long> {

    public static final String TABLENAME = "PRINT_HIS";

    /**
     * Each ordinal must equal the position of its column in createTable. Only Id is marked as the
     * key.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property PrinterID = new Property(1, String.class, "printerID", false, "PRINTER_ID");
        public final static Property PrintFileName = new Property(2, String.class, "printFileName", false, "PRINT_FILE_NAME");
        public final static Property PrintFileId = new Property(3, String.class, "printFileId", false, "PRINT_FILE_ID");
        public final static Property PrintTime = new Property(4, String.class, "printTime", false, "PRINT_TIME");
    }


    protected PrintHisDao() {
        super(null);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Every column except "_id" is nullable and none is unique. Printing the same file twice
        // therefore adds two history rows.
        db.execSQL("CREATE TABLE " + constraint + "\"PRINT_HIS\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"PRINTER_ID\" TEXT," + // 1: printerID
                "\"PRINT_FILE_NAME\" TEXT," + // 2: printFileName
                "\"PRINT_FILE_ID\" TEXT," + // 3: printFileId
                "\"PRINT_TIME\" TEXT);"); // 4: printTime
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, this throws when the table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PRINT_HIS\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, PrintHis entity) {
        throw new AbstractMethodError();
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, PrintHis entity) {
        throw new AbstractMethodError();
    }
    @Override
    protected Long readKey(Cursor cursor, int offset) {
        throw new AbstractMethodError();
    }

    @Override
    protected PrintHis readEntity(Cursor cursor, int offset) {
        throw new AbstractMethodError();
    }

    @Override
    protected void readEntity(Cursor cursor, PrintHis entity, int offset) {
        throw new AbstractMethodError();
    }

    @Override
    protected Long updateKeyAfterInsert(PrintHis entity, long rowId) {
        throw new AbstractMethodError();
    }

    @Override
    protected Long getKey(PrintHis entity) {
        throw new AbstractMethodError();
    }

    @Override
    protected boolean hasKey(PrintHis entity) {
        throw new AbstractMethodError();
    }

    @Override
    protected boolean isEntityUpdateable() {
        throw new AbstractMethodError();
    }
}
