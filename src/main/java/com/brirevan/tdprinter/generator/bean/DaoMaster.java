/*
 * Builds and wires the SQLite schema for five entity tables through greenDAO. createAllTables and
 * dropAllTables call each DAO's static table method in a fixed order. OpenHelper runs the create
 * path when the database file is new. DevOpenHelper's upgrade drops and recreates every table, so
 * all stored rows are lost on a version change. A DaoMaster instance registers the five DAO
 * classes into daoConfigMap, which every DaoSession it hands out receives.
 */
package com.brirevan.tdprinter.generator.bean;

import android.content.Context;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to the open helper; raising it makes Android call onUpgrade on databases created at a
     * lower version.
     */
    public static final int SCHEMA_VERSION = 1;

    public static void createAllTables(Database db, boolean ifNotExists) {
        LanPrinterDao.createTable(db, ifNotExists);
        NetPrinterDao.createTable(db, ifNotExists);
        NewSliceParamsDao.createTable(db, ifNotExists);
        PrintHisDao.createTable(db, ifNotExists);
        SlicParamsDao.createTable(db, ifNotExists);
    }

    public static void dropAllTables(Database db, boolean ifExists) {
        LanPrinterDao.dropTable(db, ifExists);
        NetPrinterDao.dropTable(db, ifExists);
        NewSliceParamsDao.dropTable(db, ifExists);
        PrintHisDao.dropTable(db, ifExists);
        SlicParamsDao.dropTable(db, ifExists);
    }

    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version 1");
            // Uses a plain CREATE TABLE because onCreate runs only for a freshly created database,
            // so no table exists yet.
            createAllTables(db, false);
        }
    }

    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // IF EXISTS keeps the drop from failing when a table was never created; onCreate then
            // rebuilds an empty schema.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(LanPrinterDao.class);
        registerDaoClass(NetPrinterDao.class);
        registerDaoClass(NewSliceParamsDao.class);
        registerDaoClass(PrintHisDao.class);
        registerDaoClass(SlicParamsDao.class);
    }

    @Override
    public DaoSession newSession() {
        // With the Session identity scope, loading the same key twice in one session returns the
        // same cached entity object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
}
