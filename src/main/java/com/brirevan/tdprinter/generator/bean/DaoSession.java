/*
 * Builds one greenDAO DAO per entity from the config map DaoMaster passes in, then registers each
 * DAO under its entity class. Each config is cloned before its identity scope is set, so this
 * session's entity cache is separate from the map and from other sessions. The db package wrappers
 * reach their DAO through the getters here via AppContext.getDaoSession().
 */
package com.brirevan.tdprinter.generator.bean;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * One DAO per table of DaoMaster, all on the session's database.
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig lanPrinterDaoConfig;
    private final DaoConfig netPrinterDaoConfig;
    private final DaoConfig newSliceParamsDaoConfig;
    private final DaoConfig printHisDaoConfig;
    private final DaoConfig slicParamsDaoConfig;

    private final LanPrinterDao lanPrinterDao;
    private final NetPrinterDao netPrinterDao;
    private final NewSliceParamsDao newSliceParamsDao;
    private final PrintHisDao printHisDao;
    private final SlicParamsDao slicParamsDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The clone keeps initIdentityScope from changing the shared config in the map; a class
        // missing from the map makes get return null, and clone then throws a
        // NullPointerException.
        lanPrinterDaoConfig = daoConfigMap.get(LanPrinterDao.class).clone();
        // With IdentityScopeType.Session, loading the same key twice in this session gives back
        // the same entity object; with None, nothing is cached.
        lanPrinterDaoConfig.initIdentityScope(type);

        netPrinterDaoConfig = daoConfigMap.get(NetPrinterDao.class).clone();
        netPrinterDaoConfig.initIdentityScope(type);

        newSliceParamsDaoConfig = daoConfigMap.get(NewSliceParamsDao.class).clone();
        newSliceParamsDaoConfig.initIdentityScope(type);

        printHisDaoConfig = daoConfigMap.get(PrintHisDao.class).clone();
        printHisDaoConfig.initIdentityScope(type);

        slicParamsDaoConfig = daoConfigMap.get(SlicParamsDao.class).clone();
        slicParamsDaoConfig.initIdentityScope(type);

        // The DAOs are built only after every config has its identity scope, and each DAO gets
        // this session so it can reach the others.
        lanPrinterDao = new LanPrinterDao(lanPrinterDaoConfig, this);
        netPrinterDao = new NetPrinterDao(netPrinterDaoConfig, this);
        newSliceParamsDao = new NewSliceParamsDao(newSliceParamsDaoConfig, this);
        printHisDao = new PrintHisDao(printHisDaoConfig, this);
        slicParamsDao = new SlicParamsDao(slicParamsDaoConfig, this);

        // registerDao ties each entity class to its DAO, so the base session's insert, update,
        // delete and load calls on an entity object find the right DAO.
        registerDao(LanPrinter.class, lanPrinterDao);
        registerDao(NetPrinter.class, netPrinterDao);
        registerDao(NewSliceParams.class, newSliceParamsDao);
        registerDao(PrintHis.class, printHisDao);
        registerDao(SlicParams.class, slicParamsDao);
    }

    public LanPrinterDao getLanPrinterDao() {
        return lanPrinterDao;
    }

    public NetPrinterDao getNetPrinterDao() {
        return netPrinterDao;
    }

    public NewSliceParamsDao getNewSliceParamsDao() {
        return newSliceParamsDao;
    }

    public PrintHisDao getPrintHisDao() {
        return printHisDao;
    }
}
