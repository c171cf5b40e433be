/*
 * Maps PrintHis objects to the PRINT_HIS table for greenDAO. The table has an auto-increment _id
 * key and four nullable, unconstrained text columns. Each field is therefore bound only when
 * non-null and read back with an isNull check. Bind indexes equal the property ordinal plus one,
 * cursor reads use offset plus ordinal, and the generated row id is copied into the entity after
 * insert.
 */
package com.brirevan.tdprinter.generator.bean;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class PrintHisDao extends AbstractDao<PrintHis, Long> {

    public static final String TABLENAME = "PRINT_HIS";

    /**
     * Ordinals 0 to 4 must match the CREATE TABLE column order, the bind indexes (ordinal plus
     * one) and the cursor offsets; queries built from these properties use the column names given
     * last.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property PrinterID = new Property(1, String.class, "printerID", false, "PRINTER_ID");
        public final static Property PrintFileName = new Property(2, String.class, "printFileName", false, "PRINT_FILE_NAME");
        public final static Property PrintFileId = new Property(3, String.class, "printFileId", false, "PRINT_FILE_ID");
        public final static Property PrintTime = new Property(4, String.class, "printTime", false, "PRINT_TIME");
    }


    public PrintHisDao(DaoConfig config) {
        super(config);
    }
    
    public PrintHisDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // There is no constraint beyond the key, so the same printer and file can appear in many
        // rows, one per insert.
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
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PRINT_HIS\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, PrintHis entity) {
        // Clearing the reused statement makes every field skipped below as null bind as NULL
        // rather than keep the last entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Bound only when present; on a plain insert, a null id leaves _id for SQLite to
            // assign.
            stmt.bindLong(1, id);
        }
 
        String printerId = entity.getPrinterId();
        if (printerId != null) {
            stmt.bindString(2, printerId);
        }
 
        String printFileName = entity.getPrintFileName();
        if (printFileName != null) {
            stmt.bindString(3, printFileName);
        }
 
        String printFileId = entity.getPrintFileId();
        if (printFileId != null) {
            stmt.bindString(4, printFileId);
        }
 
        String printTime = entity.getPrintTime();
        if (printTime != null) {
            // Example: a null printTime leaves index 5 unbound, so the stored PRINT_TIME is NULL
            // and reads back as null.
            stmt.bindString(5, printTime);
        }
    }

    /**
     * Raw Android statement variant with identical bindings; keep it in step with the overload
     * above.
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, PrintHis entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String printerId = entity.getPrinterId();
        if (printerId != null) {
            stmt.bindString(2, printerId);
        }
 
        String printFileName = entity.getPrintFileName();
        if (printFileName != null) {
            stmt.bindString(3, printFileName);
        }
 
        String printFileId = entity.getPrintFileId();
        if (printFileId != null) {
            stmt.bindString(4, printFileId);
        }
 
        String printTime = entity.getPrintTime();
        if (printTime != null) {
            stmt.bindString(5, printTime);
        }
    }
    @Override
    protected Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    protected PrintHis readEntity(Cursor cursor, int offset) {
        // Each column is guarded by isNull, and the arguments follow the constructor order id,
        // printerId, printFileName, printFileId, printTime; a mismatch would silently swap values.
        PrintHis entity = new PrintHis( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // printerId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // printFileName
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // printFileId
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // printTime
        );
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, PrintHis entity, int offset) {
        // Refreshes an existing instance in place with the same offsets as the constructor path.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPrinterId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPrintFileName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPrintFileId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPrintTime(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
    }

    @Override
    protected Long updateKeyAfterInsert(PrintHis entity, long rowId) {
        // rowId equals the _id of the new row because _id is INTEGER PRIMARY KEY; writing it back
        // lets later updates and deletes target this row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    protected Long getKey(PrintHis entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean hasKey(PrintHis entity) {
        // greenDAO's save chooses an update when this is true and an insert when it is false.
        return entity.getId() != null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
