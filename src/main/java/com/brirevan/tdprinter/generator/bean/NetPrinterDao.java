package com.brirevan.tdprinter.generator.bean;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

/**
 * Maps NetPrinter to the NET_PRINTER table, with a Long key stored in "_id".
 */
public class NetPrinterDao extends AbstractDao<NetPrinter, Long> {

    public static final String TABLENAME = "NET_PRINTER";

    /**
     * Each ordinal must equal the position of its column in createTable.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property PrinterId = new Property(1, String.class, "printerId", false, "PRINTER_ID");
        public final static Property DefaultCamSerial = new Property(2, String.class, "defaultCamSerial", false, "DEFAULT_CAM_SERIAL");
    }


    protected NetPrinterDao() {
        super(null);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // An insert with a null printerId, or with one already stored, fails on PRINTER_ID.
        // DEFAULT_CAM_SERIAL may be null. AUTOINCREMENT keeps ids of deleted rows from being
        // reused.
        db.execSQL("CREATE TABLE " + constraint + "\"NET_PRINTER\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"PRINTER_ID\" TEXT NOT NULL UNIQUE ," + // 1: printerId
                "\"DEFAULT_CAM_SERIAL\" TEXT);"); // 2: defaultCamSerial
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, this throws when the table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"NET_PRINTER\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, NetPrinter entity) {
        throw new AbstractMethodError();
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, NetPrinter entity) {
        throw new AbstractMethodError();
    }
    @Override
    protected Long readKey(Cursor cursor, int offset) {
        throw new AbstractMethodError();
    }

    @Override
    protected NetPrinter readEntity(Cursor cursor, int offset) {
        throw new AbstractMethodError();
    }

    @Override
    protected void readEntity(Cursor cursor, NetPrinter entity, int offset) {
        throw new AbstractMethodError();
    }

    @Override
    protected Long updateKeyAfterInsert(NetPrinter entity, long rowId) {
        throw new AbstractMethodError();
    }

    @Override
    protected Long getKey(NetPrinter entity) {
        throw new AbstractMethodError();
    }

    @Override
    protected boolean hasKey(NetPrinter entity) {
        throw new AbstractMethodError();
    }

    @Override
    protected boolean isEntityUpdateable() {
        throw new AbstractMethodError();
    }
}
