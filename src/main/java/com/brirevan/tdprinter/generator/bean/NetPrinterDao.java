/*
 * Maps NetPrinter objects to the NET_PRINTER table for greenDAO, using an auto-increment _id key.
 * Bind indexes equal the property ordinal plus one, and cursor reads use offset plus ordinal.
 * After an insert the generated row id is written back into the entity, and a non-null id makes
 * greenDAO treat the entity as stored. Only PRINTER_ID is constrained beyond the key.
 */
package com.brirevan.tdprinter.generator.bean;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class NetPrinterDao extends AbstractDao<NetPrinter, Long> {

    public static final String TABLENAME = "NET_PRINTER";

    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property PrinterId = new Property(1, String.class, "printerId", false, "PRINTER_ID");
        public final static Property DefaultCamSerial = new Property(2, String.class, "defaultCamSerial", false, "DEFAULT_CAM_SERIAL");
    }


    public NetPrinterDao(DaoConfig config) {
        super(config);
    }
    
    public NetPrinterDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // PRINTER_ID is NOT NULL UNIQUE, so inserting a second NetPrinter with an existing
        // printerId fails with a constraint error, and a null printerId is rejected.
        db.execSQL("CREATE TABLE " + constraint + "\"NET_PRINTER\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"PRINTER_ID\" TEXT NOT NULL UNIQUE ," + // 1: printerId
                "\"DEFAULT_CAM_SERIAL\" TEXT);"); // 2: defaultCamSerial
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"NET_PRINTER\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, NetPrinter entity) {
        // Clearing first matters because the statement is reused: a null defaultCamSerial skips
        // index 3, which must then be NULL rather than the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Always bound, so printerId must be non-null, in line with the NOT NULL column.
        stmt.bindString(2, entity.getPrinterId());
 
        String defaultCamSerial = entity.getDefaultCamSerial();
        if (defaultCamSerial != null) {
            stmt.bindString(3, defaultCamSerial);
        }
    }

    /**
     * Mirror of the DatabaseStatement overload for the raw Android statement; keep both in step.
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, NetPrinter entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindString(2, entity.getPrinterId());
 
        String defaultCamSerial = entity.getDefaultCamSerial();
        if (defaultCamSerial != null) {
            stmt.bindString(3, defaultCamSerial);
        }
    }
    @Override
    protected Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    protected NetPrinter readEntity(Cursor cursor, int offset) {
        // Example: a row (5, "P1", NULL) read at offset 0 gives id 5, printerId "P1" and
        // defaultCamSerial null.
        NetPrinter entity = new NetPrinter( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // printerId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // defaultCamSerial
        );
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, NetPrinter entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPrinterId(cursor.getString(offset + 1));
        entity.setDefaultCamSerial(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }

    @Override
    protected Long updateKeyAfterInsert(NetPrinter entity, long rowId) {
        // Copies the new row id into the entity so later updates and deletes address this row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    protected Long getKey(NetPrinter entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean hasKey(NetPrinter entity) {
        // A non-null id means the entity is stored, so greenDAO's save updates it instead of
        // inserting.
        return entity.getId() != null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
