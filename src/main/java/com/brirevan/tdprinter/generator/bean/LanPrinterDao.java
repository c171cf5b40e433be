/*
 * Maps LanPrinter objects to the LAN_PRINTER SQLite table for greenDAO. Properties gives each
 * field an ordinal and a column name. The ordinal is the column's zero-based position: the cursor
 * reads use it directly and the statement binds use it plus one. Writing goes through bindValues
 * and reading through readEntity and readKey; after an insert, updateKeyAfterInsert copies the
 * generated row id back into the entity. createTable and dropTable are static so DaoMaster can run
 * them without a DAO instance.
 */
package com.brirevan.tdprinter.generator.bean;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class LanPrinterDao extends AbstractDao<LanPrinter, Long> {

    /**
     * Table name greenDAO uses when it builds its own SQL; it must equal the name quoted in
     * createTable and dropTable.
     */
    public static final String TABLENAME = "LAN_PRINTER";

    /**
     * Ordinals 0 to 16 must stay in step with the column list in createTable, the bind indexes
     * (ordinal plus one) and the cursor offsets in readEntity. Only Id is flagged as the primary
     * key, mapped to the _id column.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserId = new Property(1, String.class, "userId", false, "USER_ID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property Number = new Property(3, String.class, "number", false, "NUMBER");
        public final static Property IpAddress = new Property(4, String.class, "ipAddress", false, "IP_ADDRESS");
        public final static Property Port = new Property(5, int.class, "port", false, "PORT");
        public final static Property IndicatorAmount = new Property(6, Integer.class, "indicatorAmount", false, "INDICATOR_AMOUNT");
        public final static Property IsHaveHotBed = new Property(7, Boolean.class, "isHaveHotBed", false, "IS_HAVE_HOT_BED");
        public final static Property IsPrinting = new Property(8, Boolean.class, "isPrinting", false, "IS_PRINTING");
        public final static Property IsTFT28or32 = new Property(9, Boolean.class, "isTFT28or32", false, "IS_TFT28OR32");
        public final static Property IsPause = new Property(10, Boolean.class, "isPause", false, "IS_PAUSE");
        public final static Property PrintingFile= new Property(11, String.class, "printingFile", false, "PRINTING_FILE");
        public final static Property PreHeatETemp= new Property(12, String.class, "preHeatETemp", false, "PRE_HEAT_ETEMP");
        public final static Property PreHeatBTemp= new Property(13, String.class, "preHeatBTemp", false, "PRE_HEAT_BTEMP");
        public final static Property HighHeatETemp= new Property(14, String.class, "highHeatETemp", false, "HIGH_HEAT_ETEMP");
        public final static Property HighHeatBTemp= new Property(15, String.class, "highHeatBTemp", false, "HIGH_HEAT_BTEMP");
        public final static Property DefaultCamSerial= new Property(16, String.class, "defaultCamSerial", false, "DEFAULT_CAM_SERIAL");
    }


    public LanPrinterDao(DaoConfig config) {
        super(config);
    }
    
    public LanPrinterDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement does nothing on an existing table; with false it
        // throws if the table is already there.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // NOT NULL is declared on USER_ID, NAME, IP_ADDRESS and PORT, so those fields must be set
        // before writing. AUTOINCREMENT on _id makes SQLite never reuse the id of a deleted row.
        db.execSQL("CREATE TABLE " + constraint + "\"LAN_PRINTER\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"USER_ID\" TEXT NOT NULL ," + // 1: userId
                "\"NAME\" TEXT NOT NULL ," + // 2: name
                "\"NUMBER\" TEXT UNIQUE ," + // 3: number
                "\"IP_ADDRESS\" TEXT NOT NULL ," + // 4: ipAddress
                "\"PORT\" INTEGER NOT NULL ," + // 5: port
                "\"INDICATOR_AMOUNT\" INTEGER," + // 6: indicatorAmount
                "\"IS_HAVE_HOT_BED\" INTEGER," + //7: isHaveHotBed
                "\"IS_PRINTING\" INTEGER," + //8: isPrinting
                "\"IS_TFT28OR32\" INTEGER," + //9: isTFT28or32
                "\"IS_PAUSE\" INTEGER," + //10: isPause
                "\"PRINTING_FILE\" TEXT," + //11: printingFile
                "\"PRE_HEAT_ETEMP\" TEXT," + //12: preHeatETemp
                "\"PRE_HEAT_BTEMP\" TEXT," + //13: preHeatBTemp
                "\"HIGH_HEAT_ETEMP\" TEXT," + //14: highHeatETemp
                "\"HIGH_HEAT_BTEMP\" TEXT," + //15: highHeatBTemp
                "\"DEFAULT_CAM_SERIAL\" TEXT);"); // 16: defaultCamSerial
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true, a missing table is skipped instead of raising an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LAN_PRINTER\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, LanPrinter entity) {
        // The compiled statement is reused across entities, so old values must be cleared. Any
        // parameter skipped below because its field is null then stays unbound, which SQLite
        // stores as NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Leaving _id unbound when null lets SQLite assign the next row id on insert.
            stmt.bindLong(1, id);
        }
        // Bound without a null check; userId and name must be non-null, in line with their NOT
        // NULL columns.
        stmt.bindString(2, entity.getUserId());
        stmt.bindString(3, entity.getName());
 
        String number = entity.getNumber();
        if (number != null) {
            stmt.bindString(4, number);
        }
        stmt.bindString(5, entity.getIpAddress());
        // port is a primitive int, so it is always bound; an entity built with the no-argument
        // constructor stores 0.
        stmt.bindLong(6, entity.getPort());
 
        Integer indicatorAmount = entity.getIndicatorAmount();
        if (indicatorAmount != null) {
            stmt.bindLong(7, indicatorAmount);
        }
 
        Boolean isHaveHotBed = entity.getIsHaveHotBed();
        if (isHaveHotBed != null) {
            // Example: isHaveHotBed true binds 1 at index 8 (ordinal 7 plus one), while null binds
            // nothing and leaves IS_HAVE_HOT_BED as NULL.
            stmt.bindLong(8, isHaveHotBed ? 1L: 0L);
        }
 
        Boolean isPrinting = entity.getIsPrinting();
        if (isPrinting != null) {
            stmt.bindLong(9, isPrinting ? 1L: 0L);
        }
 
        Boolean isTFT28or32 = entity.getIsTFT28or32();
        if (isTFT28or32 != null) {
            stmt.bindLong(10, isTFT28or32 ? 1L: 0L);
        }
 
        Boolean isPause = entity.getIsPause();
        if (isPause != null) {
            stmt.bindLong(11, isPause ? 1L: 0L);
        }
 
        String printingFile = entity.getPrintingFile();
        if (printingFile != null) {
            stmt.bindString(12, printingFile);
        }
 
        String preHeatETemp = entity.getPreHeatETemp();
        if (preHeatETemp != null) {
            stmt.bindString(13, preHeatETemp);
        }
 
        String preHeatBTemp = entity.getPreHeatBTemp();
        if (preHeatBTemp != null) {
            stmt.bindString(14, preHeatBTemp);
        }
 
        String highHeatETemp = entity.getHighHeatETemp();
        if (highHeatETemp != null) {
            stmt.bindString(15, highHeatETemp);
        }
 
        String highHeatBTemp = entity.getHighHeatBTemp();
        if (highHeatBTemp != null) {
            stmt.bindString(16, highHeatBTemp);
        }
 
        String defaultCamSerial = entity.getDefaultCamSerial();
        if (defaultCamSerial != null) {
            stmt.bindString(17, defaultCamSerial);
        }
    }

    /**
     * Same binding as the DatabaseStatement overload, but for the raw Android statement type; any
     * column change must be made identically in both methods.
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, LanPrinter entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // SQLiteStatement.bindString throws IllegalArgumentException for a null value, so a
        // LanPrinter missing userId, name or ipAddress fails here before reaching SQLite.
        stmt.bindString(2, entity.getUserId());
        stmt.bindString(3, entity.getName());
 
        String number = entity.getNumber();
        if (number != null) {
            stmt.bindString(4, number);
        }
        stmt.bindString(5, entity.getIpAddress());
        stmt.bindLong(6, entity.getPort());
 
        Integer indicatorAmount = entity.getIndicatorAmount();
        if (indicatorAmount != null) {
            stmt.bindLong(7, indicatorAmount);
        }
 
        Boolean isHaveHotBed = entity.getIsHaveHotBed();
        if (isHaveHotBed != null) {
            stmt.bindLong(8, isHaveHotBed ? 1L: 0L);
        }
 
        Boolean isPrinting = entity.getIsPrinting();
        if (isPrinting != null) {
            stmt.bindLong(9, isPrinting ? 1L: 0L);
        }
 
        Boolean isTFT28or32 = entity.getIsTFT28or32();
        if (isTFT28or32 != null) {
            stmt.bindLong(10, isTFT28or32 ? 1L: 0L);
        }
 
        Boolean isPause = entity.getIsPause();
        if (isPause != null) {
            stmt.bindLong(11, isPause ? 1L: 0L);
        }
 
        String printingFile = entity.getPrintingFile();
        if (printingFile != null) {
            stmt.bindString(12, printingFile);
        }
 
        String preHeatETemp = entity.getPreHeatETemp();
        if (preHeatETemp != null) {
            stmt.bindString(13, preHeatETemp);
        }
 
        String preHeatBTemp = entity.getPreHeatBTemp();
        if (preHeatBTemp != null) {
            stmt.bindString(14, preHeatBTemp);
        }
 
        String highHeatETemp = entity.getHighHeatETemp();
        if (highHeatETemp != null) {
            stmt.bindString(15, highHeatETemp);
        }
 
        String highHeatBTemp = entity.getHighHeatBTemp();
        if (highHeatBTemp != null) {
            stmt.bindString(16, highHeatBTemp);
        }
 
        String defaultCamSerial = entity.getDefaultCamSerial();
        if (defaultCamSerial != null) {
            stmt.bindString(17, defaultCamSerial);
        }
    }
    @Override
    protected Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row, so the same code can read
        // rows where other columns come first; the key sits at offset + 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    protected LanPrinter readEntity(Cursor cursor, int offset) {
        // Columns read without an isNull check (userId, name, ipAddress, port) back NOT NULL
        // columns. Example: a row with IS_PAUSE = 0 yields isPause false, and a NULL there yields
        // null.
        LanPrinter entity = new LanPrinter( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // userId
            cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // number
            cursor.getString(offset + 4), // ipAddress
            cursor.getInt(offset + 5), // port
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // indicatorAmount
            cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0, // isHaveHotBed
            cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0, // isPrinting
            cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0, // isTFT28or32
            cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0, // isPause
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // printingFile
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // preHeatETemp
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // preHeatBTemp
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // highHeatETemp
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // highHeatBTemp
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16) // defaultCamSerial
        );
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, LanPrinter entity, int offset) {
        // Refills an existing instance in place, field by field with the same offsets as the
        // constructor path; greenDAO uses this form when refreshing an entity it already holds.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.getString(offset + 1));
        entity.setName(cursor.getString(offset + 2));
        entity.setNumber(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setIpAddress(cursor.getString(offset + 4));
        entity.setPort(cursor.getInt(offset + 5));
        entity.setIndicatorAmount(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setIsHaveHotBed(cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0);
        entity.setIsPrinting(cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0);
        entity.setIsTFT28or32(cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0);
        entity.setIsPause(cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0);
        entity.setPrintingFile(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setPreHeatETemp(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setPreHeatBTemp(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setHighHeatETemp(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setHighHeatBTemp(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setDefaultCamSerial(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
    }

    @Override
    protected Long updateKeyAfterInsert(LanPrinter entity, long rowId) {
        // rowId is the SQLite row id of the new row, and because _id is INTEGER PRIMARY KEY it is
        // the same value, so storing it makes the entity match its row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    protected Long getKey(LanPrinter entity) {
        // Returns null for a null entity; hasKey below calls getId directly and needs a non-null
        // entity.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean hasKey(LanPrinter entity) {
        // greenDAO's save uses this to choose between an update (id present) and an insert (id
        // null).
        return entity.getId() != null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        // true because LanPrinter has setters, so greenDAO may write values such as the generated
        // id into existing instances.
        return true;
    }
}
