package com.brirevan.tdprinter.generator.bean;

import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Holds the schema: these five tables are the full set this class creates and drops.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * With ifNotExists false, CREATE throws on the first table that already exists, and the tables
     * created before it remain.
     */
    public static void createAllTables(Database db, boolean ifNotExists) {
        LanPrinterDao.createTable(db, ifNotExists);
        NetPrinterDao.createTable(db, ifNotExists);
        NewSliceParamsDao.createTable(db, ifNotExists);
        PrintHisDao.createTable(db, ifNotExists);
        SlicParamsDao.createTable(db, ifNotExists);
    }

    /**
     * With ifExists true, a missing table is skipped. With false, DROP throws on the first absent
     * table and leaves the remaining tables in place.
     */
    public static void dropAllTables(Database db, boolean ifExists) {
        LanPrinterDao.dropTable(db, ifExists);
        NetPrinterDao.dropTable(db, ifExists);
        NewSliceParamsDao.dropTable(db, ifExists);
        PrintHisDao.dropTable(db, ifExists);
        SlicParamsDao.dropTable(db, ifExists);
    }

    public static abstract class OpenHelper extends DatabaseOpenHelper {
        protected OpenHelper() {
            super(null, null, 0);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version 1");
            // false: onCreate expects a database that holds none of these tables yet.
            createAllTables(db, false);
        }
    }

    public static class DevOpenHelper extends OpenHelper {
        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Any version change discards every stored row. Nothing is migrated before the tables
            // are recreated.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    protected DaoMaster() {
        super(null, 0);
    }

    @Override
    public AbstractDaoSession newSession() {
        throw new AbstractMethodError();
    }

    @Override
    public AbstractDaoSession newSession(IdentityScopeType type) {
        throw new AbstractMethodError();
    }
}
